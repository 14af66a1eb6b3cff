/*
 * Passes a message when its payload's text contains a match for the regex.
 */
package com.zalroren.esb.processor.filter;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.message.MessageContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayloadRegexFilter extends Filter {

    private String _regexString;

    public PayloadRegexFilter(String regexString) {
        _regexString = regexString;
    }

    @Override
    public boolean filterMessage(MessageContext messageContext) throws ResFlowException {
        // The pattern is compiled on each call, so a bad pattern fails here with
        // PatternSyntaxException, not in the constructor.
        Pattern pattern = Pattern.compile(_regexString);
        Object payload = messageContext.getPayload();
        String queryString = payload.toString();
        Matcher matcher = pattern.matcher(queryString);
        // find matches anywhere in the text: regex ADT passes the payload MSH|ADT^A01.
        return matcher.find();
    }

    @Override
    public String toString() {
        return "[RegexFilter (" + _regexString + ")]";
    }
}
