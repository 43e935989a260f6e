/*
 * Checks how SoapCallResult turns text into numbers, booleans and dates, and how SoapDataTable
 * reads SoapObject rows by index and column name. It also checks how SoapClient.call turns the
 * local server's answers, SOAP faults and a refused connection into results.
 */
package obbetia.webservice.soap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Vector;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

import standin.WebServiceStandIn;

public class SoapResultRulesTest {

	@Test
	public void valuesConvertByTheirRules() throws Exception {
		assertEquals(42, new SoapCallResult("42").toInt());
		assertEquals(0, new SoapCallResult(null).toInt());
		assertTrue(new SoapCallResult("true").toBoolean());
		assertFalse(new SoapCallResult("").toBoolean());
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(full.parse("2026-03-04 05:06:07"), new SoapCallResult("2026-03-04 05:06:07").toDate());
		// A date alone reads as midnight, and text that is no date gives null.
		assertEquals(full.parse("2026-03-04 00:00:00"), new SoapCallResult("2026-03-04").toDate());
		assertNull(new SoapCallResult("not a date").toDate());
	}

	@Test
	public void tableReadsRowsAndColumns() throws Exception {
		Vector<SoapObject> rows = new Vector<SoapObject>();
		rows.add(new SoapObject(null, "return").addProperty("id", "7").addProperty("member", "true")
				.addProperty("since", "2025-12-01"));
		rows.add(new SoapObject(null, "return").addProperty("id", "8").addProperty("extra", "x"));
		SoapDataTable table = new SoapDataTable(rows);
		assertEquals(2, table.getRowCount());
		assertEquals(8, table.getIntData(1, "id"));
		assertTrue(table.getBoolData(0, "member"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2025-12-01"), table.getDateData(0, "since"));
		// Row 2 does not exist and row 1 has no member, so these lookups fall back to an empty
		// string and 0.
		assertEquals("", table.getStringData(2, "id"));
		assertEquals(0, table.getIntData(1, "member"));
		// Only row 0's names are expected, without row 1's extra.
		assertArrayEquals(new String[] { "id", "member", "since" }, table.getColumnNames());
		assertEquals(0, new SoapDataTable("one value").getRowCount());
	}

	@Test
	public void callsTurnAnswersFaultsAndFailuresIntoResults() throws Exception {
		WebServiceStandIn webService = new WebServiceStandIn(18092);
		webService.start();
		try {
			String url = "http://127.0.0.1:18092/soap";
			// A _line_number function returns one count, here the 3 families whose address
			// contains River.
			assertEquals(3, SoapClient.call(url, "search_family_by_address_line_number", "River").toInt());
			SoapDataTable one = (SoapDataTable) SoapClient.call(url, "search_family_by_name", "Stones").toDataTable();
			assertEquals(1, one.getRowCount());
			assertEquals("Cara Stone", one.getStringData(0, "realname"));
			assertEquals(0, SoapClient.call(url, "get_app_info", "no.such.app").toDataTable().getRowCount());
			// The server answers an unknown function with HTTP 500 and a Fault whose faultstring
			// is the exception message.
			SoapCallResult fault = (SoapCallResult) SoapClient.call(url, "no_such_function");
			assertTrue(fault.getErrorCode() > 0);
			assertEquals("no function no_such_function", fault.getErrorMessage());
		} finally {
			webService.stop();
		}
		// With the server stopped, the refused connection is expected to give a positive error
		// code rather than an exception.
		assertTrue(SoapClient.call("http://127.0.0.1:18092/soap", "search_family_by_name", "x").getErrorCode() > 0);
	}
}
