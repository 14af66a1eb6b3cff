package com.zalroren.esb.processor.file;

import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.FileOutputStrategy;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileOutput extends MessageProcessor {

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

    @Override
    public MessageContext process(MessageContext messageContext) throws ResFlowException, ResFlowHandler {
        // The target path expression is evaluated per message, so each message can resolve to a
        // different file.
        String filePath = _targetPath.perform(messageContext);
        try {
            // Opening the stream creates or truncates the file; the stream is neither written nor
            // closed, and the strategy is not consulted.
            new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Returns null rather than the context.
        return null;
    }
}
