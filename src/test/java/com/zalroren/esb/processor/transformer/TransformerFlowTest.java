/*
 * Starts HTTP flows for XSLT, DataMapper, JSON, object (class demo.Order), HL7 and filter
 * processing, then posts bodies and checks the replies. The setup writes two stylesheets under
 * xslt/ before run starts the flows. The mapped flow combines an all_router, an ARRAY merge and a
 * DataMapper, so it checks that merged documents can be mapped as one. Filter tests cover a
 * message that passes and, for three filters, one that is stopped with a 417.
 */
package com.zalroren.esb.processor.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.esb.engine.FlowTestSupport;

public class TransformerFlowTest extends FlowTestSupport {

	/**
	 * In XSLT 1.0, value-of on //id takes the first id, so an order with id 7 gives
	 * <receipt>7</receipt>.
	 */
	private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><receipt><xsl:value-of select=\"//id\"/></receipt></xsl:template></xsl:stylesheet>";

	/**
	 * The for-each joins the text of every id in document order with no separator, so ids X and Y
	 * give <ids>XY</ids>.
	 */
	private static final String IDS = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><ids><xsl:for-each select=\"//id\"><xsl:value-of select=\".\"/></xsl:for-each></ids>"
			+ "</xsl:template></xsl:stylesheet>";

	/**
	 * The id serves as both the processor id and the order id, so order("X", "m") sets the payload
	 * to a full document with its own XML declaration and <id>X</id>, then hands it to m.
	 */
	private static String order(String id, String target) {
		return "<set_payload_transformer id=\"" + id + "\" target=\"" + target + "\" value=\"&lt;?xml version=&quot;1.0&quot;?&gt;"
				+ "&lt;order&gt;&lt;id&gt;" + id + "&lt;/id&gt;&lt;/order&gt;\"/>";
	}

	/**
	 * HL7 v2 segments end in a carriage return; the Java escape \\& yields the encoding characters
	 * ^~\&.
	 */
	private static final String HL7 = "MSH|^~\\&|SEND|FAC|RECV|FAC|20260101120000||ADT^A01^ADT_A01|MSG0001|P|2.5\r"
			+ "PID|1||4711^^^HOSP^MR||Doe^John\r";

	private static String flow(String name, String processors) {
		return "<flow name=\"" + name + "\">" + httpInbound("/" + name, "p1") + processors + "</flow>";
	}

	@BeforeClass
	public static void flows() throws Exception {
		// The stylesheets are resolved against the working directory and must exist before the
		// flows start.
		File file = new File("xslt/receipt.xslt").getAbsoluteFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), XSL.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(file.getParentFile(), "ids.xslt").toPath(), IDS.getBytes(StandardCharsets.UTF_8));
		// The regex filter checks for a leading ORD. The property filter passes orders whose
		// amount is above 100, written &gt; inside the attribute.
		run("transformers", flow("xslt", "<XSLT_transformer id=\"p1\" target=\"null\" xslFilePath=\"xslt/receipt.xslt\" encoding=\"UTF-8\"/>")
				+ flow("mapper", "<DataMapper id=\"p1\" target=\"null\" mapperFilePath=\"receipt.mapping\"/>")
				+ flow("mapped", "<all_router id=\"p1\" target=\"FFFFFFFF\" timeout=\"10\"><sub_process target=\"X\"/>"
						+ "<sub_process target=\"Y\"/></all_router>" + order("X", "m") + order("Y", "m")
						+ "<MergeAggregation id=\"m\" target=\"d\" mergeStrategy=\"ARRAY\"/>"
						+ "<DataMapper id=\"d\" target=\"null\" mapperFilePath=\"ids.mapping\"/>")
				+ flow("json", "<XML2JSON_transformer id=\"p1\" target=\"p2\"/><JSON2XML_transformer id=\"p2\" target=\"null\"/>")
				+ flow("xstream", "<XML2Object_transformer id=\"p1\" target=\"p2\" includeNS=\"false\" className=\"demo.Order\"/>"
						+ "<Object2JSON_transformer id=\"p2\" target=\"p3\"/>"
						+ "<JSON2Object_transformer id=\"p3\" target=\"p4\" className=\"demo.Order\"/>"
						+ "<Object2XML_transformer id=\"p4\" target=\"null\" includeNS=\"true\"/>")
				+ flow("hl7", "<HL7ToXML_transformer id=\"p1\" target=\"p2\"/><XMLToHL7_transformer id=\"p2\" target=\"null\"/>")
				+ flow("regex", "<Regex_filter id=\"p1\" target=\"p2\" regexString=\"^ORD\"/>"
						+ "<set_payload_transformer id=\"p2\" target=\"null\" value=\"passed\"/>")
				+ flow("type", "<PayloadType_filter id=\"p1\" target=\"p2\" className=\"java.lang.String\"/>"
						+ "<set_payload_transformer id=\"p2\" target=\"null\" value=\"passed\"/>")
				+ flow("property", "<Property_filter id=\"p1\" target=\"p2\" filterExpression=\"@{/order[amount&gt;100]}\"/>"
						+ "<set_payload_transformer id=\"p2\" target=\"null\" value=\"passed\"/>")
				+ flow("custom", "<customer_filter id=\"p1\" target=\"p2\" className=\"demo.OnlyBigOrders\"/>"
						+ "<set_payload_transformer id=\"p2\" target=\"null\" value=\"passed\"/>"));
	}

	@Test
	public void xsltAndDataMapperTransform() throws Exception {
		assertTrue(post("/xslt", "<order><id>7</id></order>", null).contains("<receipt>7</receipt>"));
		assertEquals("200:<?xml version=\"1.0\" encoding=\"UTF-8\"?><receipt>7</receipt>",
				post("/mapper", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><order><id>7</id></order>", null));
		// each merged document keeps its own declaration
		String both = post("/mapped", "<o/>", null);
		// The two all_router branches merge in either order, so both joins are accepted.
		assertTrue(both, both.contains("<ids>XY</ids>") || both.contains("<ids>YX</ids>"));
	}

	@Test
	public void xmlToJsonAndBack() throws Exception {
		String answer = post("/json", "<order><id>7</id></order>", null);
		assertTrue(answer, answer.contains("<id>7</id>"));
	}

	@Test
	public void xmlToObjectToJsonAndBackToXml() throws Exception {
		String answer = post("/xstream", "<demo.Order><id>A7</id><quantity>3</quantity></demo.Order>", null);
		assertTrue(answer, answer.startsWith("200:") && answer.contains("<id>A7</id>") && answer.contains("<quantity>3</quantity>"));
	}

	@Test
	public void hl7ToXmlAndBack() throws Exception {
		String answer = post("/hl7", HL7, null);
		assertTrue(answer, answer.startsWith("200:MSH|") && answer.contains("Doe^John"));
	}

	@Test
	public void filtersPassOrStopTheMessage() throws Exception {
		assertEquals("200:passed", post("/regex", "ORD-1", null));
		assertEquals("200:passed", post("/type", "anything", null));
		assertEquals("200:passed", post("/property", "<order><amount>150</amount></order>", null));
		assertEquals("200:passed", post("/custom", "<order><amount>150</amount></order>", null));
		// The /type filter is left out because its String check passes any text body, so it cannot
		// be made to stop this message.
		for (String path : new String[] { "/regex", "/property", "/custom" }) {
			String answer = post(path, "<order><amount>50</amount></order>", null);
			// A stopped message answers 417 with the filter's own message text, matched exactly as
			// written.
			assertTrue(path + " " + answer, answer.startsWith("417:") && answer.contains("has been filted"));
		}
	}
}
