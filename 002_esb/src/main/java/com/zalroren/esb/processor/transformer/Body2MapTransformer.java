/*
 * Parses a query-string payload such as a=1&b=2 into a HashMap of String keys to String values; a
 * repeated key keeps its last value.
 */
package com.zalroren.esb.processor.transformer;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Body2MapTransformer extends Transformer {

	@Override
	public Object transform(final Object src) throws ResFlowException {
		
		
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		
		// The outer pattern only requires some run of non-& characters; its first match is then
		// split on &.
		Pattern pattern = Pattern.compile("([^&]+&?)+");

		String queryString = src.toString();	
		Matcher matcher = pattern.matcher(queryString);
		if(matcher.find()){
			String[] singleword = matcher.group().split("&");
			for(String string : singleword){
				// Each piece must hold key=value with non-empty sides, so a=1 puts a mapped to 1;
				// a piece without that form fails the whole transform.
				Pattern newPattern = Pattern.compile("(([^&=]+)=([^&=]+))+");
				Matcher newMatcher = newPattern.matcher(string);
				if(newMatcher.find()){
					String[] keyValue = string.split("=");
					parameterMap.put(keyValue[0], keyValue[1]);
				}else{
					throw new TranformFlowException("Querystring: "+queryString+" format error.");
				}
			}
			return parameterMap;
		}else{
			throw new TranformFlowException("Querystring: "+queryString+" format error.");
		}
	}

	@Override
	public boolean equals(Object messageProcessor) {
		return true;
	}
	
	@Override
	public String toString() {
		return "[Body2MapTransformer]";
	}
	
}
