/*
 * Applies an XSLT stylesheet to an XML payload. The constructor derives the stylesheet from a
 * mapping file path: it keeps only the file name, replaces everything from the last ".mapping"
 * onward with ".xslt", and prefixes the configured XSLT_PATH property. transform joins array
 * payloads into one string and wraps the text in a root element so that several fragments form one
 * document. It returns the XSLT output, with the input's XML header put back when there was one
 * and the output is not blank.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Strings;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;

import java.io.File;

public class DataMapper extends Transformer {

    private String _mappingFilePath;

    public DataMapper(String filePath) {
        File mappingFilePath = new File(filePath);
        String tempFilePath = mappingFilePath.getName();
        // Example: /conf/order.mapping gives order.xslt. The prefix is joined by plain
        // concatenation, so XSLT_PATH must carry its own trailing separator. A name without
        // .mapping makes lastIndexOf return -1 and substring throw.
        String mappingFile = tempFilePath.substring(0, tempFilePath.lastIndexOf(".mapping")).concat(".xslt");
        this._mappingFilePath = Environment.properties().getProperty(ExtProperty.XSLT_PATH) + mappingFile;
    }


    @Override
    public Object transform(Object payload) throws ResFlowException {
        String xml;
        String xmlHeader = null;
        // Array elements are concatenated in order and no header is kept; only a single payload's
        // XML header is remembered.
        if (payload instanceof Object[]) {
            StringBuilder xmlBuilder = new StringBuilder();
            for (Object obj : (Object[]) payload) {
                xmlBuilder.append(obj.toString());
            }
            xml = xmlBuilder.toString();
        } else {
            xml = payload.toString();
            xmlHeader = XMLUtils.getXmlHeader(xml);
        }
        String sourceXml = getSourceXml(xml);
        try {
            String result = XMLUtils.translateXML(sourceXml, _mappingFilePath);
            // The header is prepended only when the input had one and the result has content
            // beyond line breaks.
            return Strings.isNullOrEmpty(xmlHeader) || checkResultNull(result) ? result : xmlHeader + result;
        } catch (Exception e) {
            throw new TranformFlowException("Data mapping failed.", e.fillInStackTrace());
        }
    }

    /**
     * True for null, for empty text, or for text made only of CR and LF characters; spaces count
     * as content.
     */
    public boolean checkResultNull(String result) {
        if (Strings.isNullOrEmpty(result)) {
            return true;
        }
        String trimString = result.replaceAll("\r", "").replaceAll("\n", "");
        if (Strings.isNullOrEmpty(trimString)) {
            return true;
        }
        return false;
    }


    private String getSourceXml(String xml) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<");
        stringBuffer.append("root");
        stringBuffer.append(">");
        // Strips every XML declaration, since none may appear inside the wrapping root element.
        stringBuffer.append(xml.replaceAll("\\<\\?xml.*?\\?\\>", ""));
        stringBuffer.append("</");
        stringBuffer.append("root");
        stringBuffer.append(">");
        return stringBuffer.toString();
    }

    @Override
    public int hashCode() {
        return _mappingFilePath != null ? _mappingFilePath.hashCode() : 0;
    }


    @Override
    public String toString() {
        return "[" +
                "DataMapper_mappingFilePath='" + _mappingFilePath + '\'' +
                ']';
    }
}
