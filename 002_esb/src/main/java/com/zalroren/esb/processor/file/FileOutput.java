package com.zalroren.esb.processor.file;

import com.zalroren.common.system.FileUtils;
import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.ResFlowRuntimeException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.FileOutputStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOutput extends MessageProcessor implements WithNamespaces {

    private Darnassian _targetPath;
    private FileOutputStrategy _strategy;

    /**
     * @param targetPath expression of absolute path of target file in darnassian.
     */
    public FileOutput(String targetPath) {
        _targetPath = new Darnassian(targetPath);
    }

    public void setStrategy(FileOutputStrategy strategy) {
        _strategy = strategy;
    }

    /**
     * Reads the target path expression with the element's namespaces.
     */
    public void completeExpressions() {
        _targetPath.read(_namespaces);
    }

    /**
     * Writes the payload's text to the file, making its folder, by the strategy: Create makes a
     * new file and fails if one exists, Replace overwrites, Append adds to the end, and Archive
     * moves an existing file aside with a timestamp first. The message goes on unchanged.
     */
    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        // The target path expression is evaluated per message, so each message can resolve to a
        // different file.
        String filePath = _targetPath.perform(messageContext);
        File file = new File(filePath);
        if (_strategy == FileOutputStrategy.Create && file.exists()) {
            throw new ResFlowRuntimeException("File " + filePath + " exists already.");
        }
        if (_strategy == FileOutputStrategy.Archive && file.exists()) {
            FileUtils.archiveBackup(filePath, file.getAbsoluteFile().getParent(), true);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        String encoding = messageContext.getEncoding() == null ? "UTF-8" : messageContext.getEncoding();
        try (FileOutputStream out = new FileOutputStream(file, _strategy == FileOutputStrategy.Append)) {
            out.write(String.valueOf(messageContext.getPayload()).getBytes(encoding));
        } catch (IOException e) {
            throw new ResFlowRuntimeException("Can't write file " + filePath, e);
        }
        return messageContext;
    }
}
