/*
 * Builds a MergeAggregation from a MergeAggregation element and registers it with the container
 * before reading its attributes; the merge strategy defaults to ARRAY, otherwise is looked up by
 * enum name, and only the JAVA strategy also reads mergeClass. No nested labels are parsed, so the
 * reader is returned on its current event.
 */
package com.zalroren.esb.parser.route;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.MergeAggregation;
import com.zalroren.esb.util.enums.MergeStrategy;

import javax.xml.stream.XMLStreamReader;

public class MergeAggregationParser implements Parser {

	public static final String ATTRIBUTE_MERGESTRATEGY_STRING = "mergeStrategy";

	public static final String ATTRIBUTE_MERGECLASS_STRING = "mergeClass";

	@Override
	public String getLabelName() {
		return "MergeAggregation";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer flowGroupContainer, Object partent)
			throws ParseDefinitionFlowException {

		MergeAggregation aggregation = new MergeAggregation();
		// Because registration comes first, the aggregation is already in the container if valueOf
		// or the mergeClass lookup then throws.
		flowGroupContainer.putMessageProcessor(reader, aggregation);

		String mergeType = ParseUtil.getOptionalAttribute(reader, ATTRIBUTE_MERGESTRATEGY_STRING);
		if (ESBUtils.isEmpty(mergeType)) {
			aggregation.setMergeMode(MergeStrategy.ARRAY);
		} else {
			// valueOf needs the exact constant name, case included; "array" instead of "ARRAY"
			// throws IllegalArgumentException.
			MergeStrategy mergeStrategy = MergeStrategy.valueOf(mergeType);
			aggregation.setMergeMode(mergeStrategy);
			if (mergeStrategy == MergeStrategy.JAVA) {
				// Only read for JAVA; with any other strategy a mergeClass attribute is ignored.
				String className = ParseUtil.getAttribute(reader, ATTRIBUTE_MERGECLASS_STRING);
				aggregation.setClassName(className);
			}
		}

		return reader.getEventType();
	}

}
