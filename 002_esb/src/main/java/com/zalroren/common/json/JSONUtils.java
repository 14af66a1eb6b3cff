/*
 * Converts between JSON, Java beans and XML. json-lib maps JSON objects to and from beans, XStream
 * copies Jettison's mapped-JSON reader into pretty-printed XML, and json-lib's XMLSerializer reads
 * XML into JSON. The methods share no state.
 */
package com.zalroren.common.json;

import com.zalroren.common.system.ESBUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.xml.XMLSerializer;

import com.thoughtworks.xstream.io.copy.HierarchicalStreamCopier;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

/**
 * JSON helpers over json-lib and XStream with Jettison.
 */
public class JSONUtils {

	public static Object JsonToObject(String json, String className) throws ClassNotFoundException {
		// The class is found through ESBUtils.loadClass, so the thread's context class loader is
		// tried first; a class found by neither loader throws ClassNotFoundException.
		return JSONObject.toBean(JSONObject.fromObject(json), ESBUtils.loadClass(className));
	}

	public static String ObjectToJson(Object object) {
		return JSONSerializer.toJSON(object).toString();
	}

	public static String JsonToXML(String json) throws IOException {
		StringWriter writer = new StringWriter();
		new HierarchicalStreamCopier().copy(new JettisonMappedXmlDriver().createReader(new StringReader(json)),
				new PrettyPrintWriter(writer));
		writer.close();
		return writer.toString();
	}

	public static String XMLToJson(String xml) {
		return new XMLSerializer().read(xml).toString();
	}
}
