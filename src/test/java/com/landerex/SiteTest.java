/*
 * Calls http directly against site, which SiteCase starts, with no activity involved. SiteCase's
 * query and driver helpers supply the cookies and codes read from site. The results depend on the
 * plates, licences and codes in site's records. One test stops and restarts the server.
 */
package com.landerex;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

import stubs.site;

/** Each call of http against the stand-in site, as the app makes it. */
public class SiteTest extends SiteCase {

	@Test
	public void getwfinfoListsRecordsWithFinesAndPoints() {
		vehicle v = query("02", "苏B66666", "E888888");
		http h = new http();
		h.getwfinfo(v);
		List<wfinfo> l = h.getbswfs();
		// The 12 points come from site.points, which turns a second digit of 7 into 12.
		assertEquals(2, l.size());
		assertEquals("2000", l.get(0).getvalue("违法金额"));
		assertEquals("12", l.get(0).getvalue("违法记分"));
		assertEquals("3", l.get(1).getvalue("违法记分"));
		assertEquals("苏B66666", l.get(1).getvalue("号牌号码"));
	}

	@Test
	public void getwfinfoRefusesWrongCodesAndAThirdLoginInAMinute() {
		vehicle v = query("02", "苏B12345", "E123456");
		v.yzm2 = "x";
		new http().getwfinfo(v);
		assertEquals("验证码错误，请重新输入。", v.info);
		v.yzm1 = "x";
		new http().getwfinfo(v);
		// With both codes wrong the login message appears, so the login code is checked first.
		assertEquals("验证码错误,请返回重新输入.", v.info);
		v = query("02", "苏B12345", "E123456");
		new http().getwfinfo(v);
		new http().getwfinfo(v);
		assertEquals(0, v.state);
		new http().getwfinfo(v);
		assertEquals(8, v.state);
		// site allows two logins a minute per session, so the third getwfinfo in this fresh
		// session gets state 8.
		assertEquals("每分钟只能查询2次,请稍候再次查询.", v.info);
	}

	@Test
	public void getdriverjfGivesScoreOrInfo() {
		driver d = driver("320200198001010011", "320200000011");
		new http().getdriverjf(d);
		assertEquals("0分", d.ljjf);
		d = driver("320200190001010000", "1");
		new http().getdriverjf(d);
		// A licence missing from the records gets site's alert text in info instead of a score.
		assertEquals("当前本系统未发现您有违法信息", d.info);
	}

	@Test
	public void getresultReadsRecordsAndPhotoAddress() {
		http h = new http();
		h.getvehicle().hpzl = "02";
		h.getvehicle().号牌号码 = "苏B12345";
		h.getresult("/my_dzjc_resul.aspx?hpzl=02&hm=12345");
		assertEquals(3, h.getbswfs().size());
		vehicle p = new vehicle();
		p.imageUrl = h.getbswfs().get(1).getvalue("URL");
		// The photo address comes from the record's photo page, with its &amp; entity left
		// unchanged.
		assertTrue(h.getImgUrl(p).startsWith("http://jxj.wuxi.gov.cn/zpimg.aspx?id=2&amp;"));
		h.getresult("/my_dzjc_resul.aspx?hpzl=01&hm=00001");
		// site's spaced text 没 有 违 法 信 息！ arrives without the spaces and without the mark.
		assertEquals("没有违法信息", h.getvehicle().info);
	}

	@Test
	public void plainCallsReachTheSite() {
		http h = new http();
		h.getvehicle().hpzl = "02";
		h.getvehicle().hphm = "12345";
		h.getsqq();
		// site builds sqq with Long.toHexString, so it is lower-case hex.
		assertTrue(h.getvehicle().sqq.matches("[0-9a-f]+"));
		// The second digit, 3, gives 记3分 through site.points.
		assertEquals("13450 机动车违反禁止标线指示的 记3分", h.getdm("dm=13450"));
		assertTrue(h.get("http://jxj.wuxi.gov.cn/jsy_jf.aspx?zjhm=320200198502020022", "GBK").contains("累积记分：6分"));
		assertTrue(h.post("http://jxj.wuxi.gov.cn/homepage.aspx", "UcLeft1%24Select1=02&UcLeft1%24Text1=12345").contains("&amp;sqq="));
	}

	@Test
	public void anyangFillsTheLastDriverAndListsRecords() throws Exception {
		http h = new http();
		driver d = driver("320200198502020022", "320200000022");
		h.getdriverjf(d);
		d.cookie = h.getcookie2();
		// updateDataTime is static and takes the date the licence site prints, which is today.
		assertEquals(LocalDate.now().toString(), http.updateDataTime);
		// driverread receives only a path, yet it fills the driver last passed to getdriverjf.
		h.driverread("/Web_Asking.aspx?zjhm=320200198502020022&dabh=320200000022");
		assertEquals("B2", d.zjcx);
		assertEquals("6", d.ljjf);
		assertEquals("正常", d.zt);
		site.stop();
		h.driverread("/Web_Asking.aspx?zjhm=320200198502020022&dabh=320200000022");
		// The server is restarted before the assertion so that later calls and tests can reach it.
		site.start();
		assertEquals("连接服务器出现错误，请稍候再试。。。", d.info);
		h.getvehicle().hpzl = "02";
		h.getvehicle().号牌号码 = "苏B12345";
		h.getwfinfo2("/Web_Asking.aspx?hpzl=02&hm=12345");
		assertEquals(3, h.getbswfs().size());
	}
}
