/*
 * Exercises the DB processor against an in-memory H2 database. Setup creates and seeds a customer
 * table and writes a global DBConnector named orders. It then starts four HTTP flows: a mapped
 * select, two inserts under one flow transaction, an insert with no transaction, and a user
 * component. Tests post XML requests and check either the mapped reply or the row counts, which
 * they read through a separate connection.
 */
package com.zalroren.esb.processor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.esb.engine.FlowTestSupport;

public class DatabaseFlowTest extends FlowTestSupport {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database until the JVM ends instead of dropping it
	 * when the last connection closes.
	 */
	private static final String URL = "jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1";

	/**
	 * This connection stays open for the whole class; customers() uses it to see rows the flows
	 * committed.
	 */
	private static Connection keeper;

	/**
	 * Builds one SQLStatement element, always with index 1; insertTwice rewrites the second
	 * statement's index to 2.
	 */
	private static String statement(String name, String type, String sql, String in, String out) {
		return "<SQLStatement name=\"" + name + "\" index=\"1\" type=\"" + type + "\"><SQL>" + sql + "</SQL><inputMappings>"
				+ in + "</inputMappings><outputMappings>" + out + "</outputMappings></SQLStatement>";
	}

	/**
	 * For input mappings the index is the position of the ? it fills, so id 1 and name 2 match
	 * "insert into customer values (?, ?)".
	 */
	private static String mapping(String column, String xpath, int index) {
		return "<Mapping columnName=\"" + column + "\" xpath=\"" + xpath + "\" index=\"" + index + "\"/>";
	}

	@BeforeClass
	public static void database() throws Exception {
		keeper = DriverManager.getConnection(URL, "sa", "");
		keeper.createStatement().execute("create table customer(id int primary key, name varchar(40))");
		keeper.createStatement().execute("insert into customer values (1, 'Alice'), (2, 'Bob')");
		// The orders connector defined here is the one every DB element below names in its
		// database_ref.
		File global = new File("config/global.xml").getAbsoluteFile();
		global.getParentFile().mkdirs();
		Files.write(global.toPath(), ("<global-configuration><global-element name=\"orders\" type=\"DBConnector\">"
				+ "<property name=\"JDBCDriver\"><propertyvalue>org.h2.Driver</propertyvalue></property>"
				+ "<property name=\"URL\"><propertyvalue>" + URL + "</propertyvalue></property>"
				+ "<property name=\"userName\"><propertyvalue>sa</propertyvalue></property>"
				+ "<property name=\"password\"><propertyvalue></propertyvalue></property>"
				+ "</global-element></global-configuration>").getBytes("UTF-8"));
		// The flows differ in transaction mode: single for select and component, flow for
		// insertTwice and none for plain. Every insert targets the table's primary key, so a
		// duplicate id makes a statement fail.
		run("db", "<flow name=\"select\">" + httpInbound("/select", "d1")
				+ "<DB id=\"d1\" target=\"null\" database_ref=\"orders\" transaction=\"single\"><SQLStatements>"
				+ statement("q", "SELECT", "select id, name, name as nickname from customer where id = ?", mapping("id", "/req/id", 1),
						mapping("id", "/rows/row/id", 1) + mapping("nickname", "/rows/row/nick", 2) + mapping("name", "/rows/row/name", 3))
				+ "</SQLStatements></DB></flow>"
				+ "<flow name=\"insertTwice\">" + httpInbound("/insert", "d1")
				+ "<DB id=\"d1\" target=\"null\" database_ref=\"orders\" transaction=\"flow\"><SQLStatements>"
				+ statement("i1", "INSERT", "insert into customer values (?, ?)", mapping("id", "/req/id", 1)
						+ mapping("name", "/req/name", 2), "")
				+ statement("i2", "INSERT", "insert into customer values (?, ?)", mapping("id", "/req/other", 1)
						+ mapping("name", "/req/name", 2), "").replace("index=\"1\" type", "index=\"2\" type")
				+ "</SQLStatements></DB></flow>"
				+ "<flow name=\"plain\">" + httpInbound("/plain", "d1")
				+ "<DB id=\"d1\" target=\"null\" database_ref=\"orders\" transaction=\"none\"><SQLStatements>"
				+ statement("i", "INSERT", "insert into customer values (?, ?)", mapping("id", "/req/id", 1)
						+ mapping("name", "/req/name", 2), "")
				+ "</SQLStatements></DB></flow>"
				+ "<flow name=\"component\">" + httpInbound("/count", "c1")
				+ "<DBComponent id=\"c1\" target=\"null\" className=\"demo.CustomerCount\" database_ref=\"orders\""
				+ " transaction=\"single\"/></flow>");
	}

	private static int customers(int id) throws Exception {
		// Counting one id at a time lets each test look only at its own ids (10, 11, 12, 20),
		// clear of the seeded rows 1 and 2 and of the other tests.
		PreparedStatement count = keeper.prepareStatement("select count(*) from customer where id = ?");
		count.setInt(1, id);
		ResultSet rows = count.executeQuery();
		rows.next();
		return rows.getInt(1);
	}

	@Test
	public void selectMapsTheRowsToXml() throws Exception {
		String answer = post("/select", "<req><id>2</id></req>", null);
		// The nickname column is the name under an alias, so row 2 shows Bob as both name and
		// nick.
		assertTrue(answer, answer.startsWith("200:") && answer.contains("<id>2</id>") && answer.contains("<name>Bob</name>")
				&& answer.contains("<nick>Bob</nick>"));
	}

	@Test
	public void aFailingStatementRollsBackWhatTheFlowWrote() throws Exception {
		assertTrue(post("/insert", "<req><id>10</id><other>11</other><name>Carol</name></req>", null).startsWith("200:"));
		assertEquals(2, customers(10) + customers(11));
		// Here other equals id, so the second insert repeats key 12 and fails, and the flow
		// answers 417.
		String failed = post("/insert", "<req><id>12</id><other>12</other><name>Dave</name></req>", null);
		assertTrue(failed, failed.startsWith("417:"));
		// A count of zero shows that the first insert of 12, which had succeeded, was rolled back
		// along with the flow.
		assertEquals(0, customers(12));
	}

	@Test
	public void aStatementOutsideATransactionIsCommitted() throws Exception {
		assertTrue(post("/plain", "<req><id>20</id><name>Erin</name></req>", null).startsWith("200:"));
		// With transaction none, the row is visible through the separate connection as soon as the
		// flow answers.
		assertEquals(1, customers(20));
	}

	@Test
	public void userComponentQueriesTheDatabase() throws Exception {
		assertEquals("200:1", post("/count", "Ali", null));
	}
}
