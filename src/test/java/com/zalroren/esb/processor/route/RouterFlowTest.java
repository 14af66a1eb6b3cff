/*
 * Starts one set of HTTP flows covering the choice, all and loop routers and a flow_ref to a sub
 * flow. Each flow's endpoint sits at /name and hands the message to p1. Router branches are
 * set_payload transformers or components that feed MergeAggregation m, and m either ends the flow
 * or passes on to a final step. The all_router branches may finish in either order, so those
 * assertions accept both orders.
 */
package com.zalroren.esb.processor.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.esb.engine.FlowTestSupport;

public class RouterFlowTest extends FlowTestSupport {

	/**
	 * Wraps processors in a flow whose HTTP path is the flow's own name.
	 */
	private static String flow(String name, String processors) {
		return "<flow name=\"" + name + "\">" + httpInbound("/" + name, "p1") + processors + "</flow>";
	}

	private static String payload(String id, String target, String value) {
		return "<set_payload_transformer id=\"" + id + "\" target=\"" + target + "\" value=\"" + value + "\"/>";
	}

	/**
	 * Builds a flow whose path is the strategy in lower case, for example ARRAY gives /array. Only
	 * JAVA gets a mergeClass, and only ARRAY turns the merge result to JSON; the rest echo it.
	 */
	private static String allRouter(String strategy) {
		return flow(strategy.toLowerCase(), "<all_router id=\"p1\" target=\"FFFFFFFF\" timeout=\"10\"><sub_process target=\"x1\"/>"
				+ "<sub_process target=\"y1\"/></all_router>" + payload("x1", "m", "X") + payload("y1", "m", "Y")
				+ "<MergeAggregation id=\"m\" target=\"j\" mergeStrategy=\"" + strategy + "\""
				+ (strategy.equals("JAVA") ? " mergeClass=\"demo.JoinWithPlus\"" : "") + "/>"
				+ (strategy.equals("ARRAY") ? "<Object2JSON_transformer id=\"j\" target=\"null\"/>" : "<echo_component id=\"j\" target=\"null\"/>"));
	}

	@BeforeClass
	public static void flows() throws Exception {
		// In the choice flow, the when clauses come before otherwise and the XPath test is listed
		// first. The count loop runs three times; the condition loop binds prefix c to urn:count
		// and escapes > as &gt; inside the attribute. The caller flow takes the receipt sub flow's
		// output and uses its /receipt text as the payload.
		assertNotNull(run("routers", flow("choice", "<java_component id=\"p1\" target=\"r\" className=\"demo.FlagRush\"/>"
				+ "<choice_router id=\"r\" name=\"r\" target=\"FFFFFFFF\"><when expression=\"@{/o/type='A'}\" target=\"a1\"/>"
				+ "<when expression=\"${rush}\" target=\"c1\"/><otherwise target=\"b1\"/></choice_router>"
				+ payload("a1", "m", "A") + payload("b1", "m", "B") + payload("c1", "m", "RUSH")
				+ "<MergeAggregation id=\"m\" target=\"null\"/>")
				+ flow("nootherwise", "<choice_router id=\"p1\" name=\"r\" target=\"FFFFFFFF\">"
						+ "<when expression=\"@{/o/type='A'}\" target=\"a1\"/></choice_router>" + payload("a1", "m", "A")
						+ "<MergeAggregation id=\"m\" target=\"null\"/>")
				+ allRouter("ARRAY") + allRouter("APPEND") + allRouter("JAVA") + allRouter("LAZY")
				+ flow("count", "<loop_router id=\"p1\" target=\"FFFFFFFF\" loopCount=\"3\"><loopProcess target=\"l1\"/></loop_router>"
						+ "<java_component id=\"l1\" target=\"m\" className=\"demo.Countdown\"/>"
						+ "<MergeAggregation id=\"m\" target=\"null\" mergeStrategy=\"APPEND\"/>")
				+ flow("condition", "<loop_router id=\"p1\" target=\"FFFFFFFF\" loopCondition=\"@{/c:n &gt; 0}\">"
						+ "<namespaces><namespace prefix=\"c\" url=\"urn:count\"/></namespaces><loopProcess target=\"l1\"/></loop_router>"
						+ "<java_component id=\"l1\" target=\"m\" className=\"demo.Countdown\"/>"
						+ "<MergeAggregation id=\"m\" target=\"null\" mergeStrategy=\"APPEND\"/>")
				+ flow("caller", "<flow_ref id=\"p1\" target=\"p2\" name=\"receipt\"/>" + payload("p2", "null", "@{/receipt}"))
				+ "<sub_flow name=\"receipt\"><XSLT_transformer id=\"s1\" target=\"null\" xslFilePath=\"receipt.xsl\"/></sub_flow>"));
	}

	@Test
	public void choiceRoutesByXPathByPropertyOrOtherwise() throws Exception {
		assertEquals("200:A", post("/choice", "<o><type>A</type></o>", null));
		assertEquals("200:RUSH", post("/choice", "<o><type>B</type><rush/></o>", null));
		// Type A with rush still gives A, so the first matching when wins over the ${rush} clause.
		assertEquals("200:A", post("/choice", "<o><type>A</type><rush/></o>", null));
		assertEquals("200:B", post("/choice", "<o><type>B</type></o>", null));
		// The flow without otherwise still routes a matching message.
		assertEquals("200:A", post("/nootherwise", "<o><type>A</type></o>", null));
	}

	@Test
	public void allRouterMergesItsBranches() throws Exception {
		String array = post("/array", "<o/>", null);
		assertTrue(array, array.equals("200:[\"X\",\"Y\"]") || array.equals("200:[\"Y\",\"X\"]"));
		String append = post("/append", "<o/>", null);
		assertTrue(append, append.equals("200:XY") || append.equals("200:YX"));
		String java = post("/java", "<o/>", null);
		assertTrue(java, java.equals("200:X+Y") || java.equals("200:Y+X"));
		// The LAZY strategy leaves an empty body by the time echo replies.
		assertEquals("200:", post("/lazy", "<o/>", null));
	}

	@Test
	public void loopRunsByCountAndByCondition() throws Exception {
		// With loopCount 3, a body of 10 yields three appended results 9, 8, 7. The condition loop
		// repeats while /c:n is above 0, so 3 yields 2, 1, 0 and then stops.
		assertEquals("200:<n>9</n><n>8</n><n>7</n>", post("/count", "<n>10</n>", null));
		assertEquals("200:<n xmlns=\"urn:count\">2</n><n xmlns=\"urn:count\">1</n><n xmlns=\"urn:count\">0</n>",
				post("/condition", "<n xmlns=\"urn:count\">3</n>", null));
	}

	@Test
	public void flowRefRunsTheSubFlow() throws Exception {
		// The stylesheet is written here, before the post, to the relative path the sub flow's
		// XSLT_transformer reads.
		java.nio.file.Files.write(new java.io.File("receipt.xsl").toPath(), ("<xsl:stylesheet version=\"1.0\""
				+ " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\"><receipt>"
				+ "<xsl:value-of select=\"//id\"/></receipt></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
		assertEquals("200:7", post("/caller", "<order><id>7</id></order>", null));
	}
}
