/*
 * Checks text parsing without the network: str's marker cutting, wfinfo's record fields, and
 * http's page mapping, escape form, chunked reading and hex output. Each test builds its own
 * objects, so no state is shared between tests.
 */
package com.landerex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text rules the queries rest on: str, wfinfo and http's page and stream parsing. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

	@Test
	public void strCutsBetweenMarkers() {
		str s = new str();
		assertEquals("b", s.getStr("a[b]c[d]", "[", "]"));
		// A begin with no end after it gives "", the same as a missing begin.
		assertEquals("", s.getStr("a[b", "[", "]"));
		assertEquals("", s.getStr("abc", "[", "]"));
		// The unclosed trailing [f is dropped rather than returned.
		assertEquals(Arrays.asList("b", "d"), s.getArrayStr("a[b]c[d]e[f", "[", "]"));
		assertTrue(s.getArrayStr("abc", "[", "]").isEmpty());
		// Only tr, td and th lose their attributes; the a tag keeps its href, and \r, \n, \t and
		// &nbsp; disappear.
		assertEquals("<tr><td>1</td><th>x</th><a href=\"u\">p</a></tr>", s.getSimpleStr(
				"<tr class=\"r\">\r\n\t<td width=\"9\">1&nbsp;</td><th align=\"c\">x</th><a href=\"u\">p</a></tr>"));
	}

	@Test
	public void wfinfoTakesEightFieldsAndSharesAllButUrl() {
		wfinfo w = new wfinfo();
		// Seven fields are refused, because the eighth, the URL, is required; it is kept with its
		// trailing space.
		assertFalse(w.setvalue("02<#>苏B1<#>t<#>p<#>b<#>200<#>3"));
		assertTrue(w.setvalue("02<#>苏B1<#>t<#>p<#>b<#>200<#>3<#>http://u "));
		assertEquals("号牌类型:02;号牌号码:苏B1;违法时间:t;违法地点:p;违法行为:b;违法金额:200;违法记分:3;", w.allValue());
		assertEquals("http://u ", w.getvalue("URL"));
	}

	@Test
	public void getinfoMapsVehicleCells() {
		// Name cells and value cells alternate, so values sit at odd indexes: v1 is the plate
		// type, v3 the plate, v9 the vehicle type and v19 the owner.
		StringBuilder sb = new StringBuilder("<html>机动车基本信息<table><tr>");
		for (int i = 0; i < 20; i++)
			sb.append(i % 2 == 0 ? "<td class=\"l\">name" + i + "</td>" : "<td>v" + i + "</td>");
		sb.append("</tr></table></html>");
		http h = new http();
		h.getinfo(sb.toString());
		vehicle v = h.getvehicle();
		assertEquals("v1", v.号牌种类);
		assertEquals("v3", v.号牌号码);
		assertEquals("v9", v.车辆类型);
		assertEquals("v19", v.机动车所有人);
		h.getinfo("<html></html>");
		// A page without the marker sets state 8 on the same vehicle object that was returned
		// earlier.
		assertEquals(8, v.state);
	}

	@Test
	public void getunicodeGivesEscapeForm() {
		assertEquals("%u8FDD%u6CD5", new http().getunicode("违法"));
		assertEquals("%u82CF%u0042%u0031", new http().getunicode("苏B1"));
	}

	@Test
	public void getchunckJoinsChunks() throws Exception {
		// Chunk sizes count GBK bytes: 违法 is 4 bytes, and " record one" is 11, written as b.
		String resp = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\n违法\r\nb\r\n record one\r\n0\r\n\r\n";
		http h = new http();
		assertEquals("违法 record one", h.getchunck(new ByteArrayInputStream(resp.getBytes("GBK"))));
		String bad = "HTTP/1.1 200 OK\r\nContent-Length: 43\r\n\r\nx";
		// A body that is not chunked gives "" and sets state 8 on h's vehicle.
		assertEquals("", h.getchunck(new ByteArrayInputStream(bad.getBytes("GBK"))));
		assertEquals(8, h.getvehicle().state);
	}

	@Test
	public void bytesToHexStringPadsAndSpaces() {
		// Each byte becomes two upper-case hex digits and a space; an empty array gives null, not
		// "".
		assertEquals("0A FF ", http.bytesToHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertNull(http.bytesToHexString(new byte[0]));
	}
}
