/*
 * Scrapes vehicle-violation and driving-licence results from two query sites by posting their web
 * forms and reading the HTML replies line by line. Each query follows a fixed chain. getcookie
 * fetches the login page, and getpostref copies its hidden __VIEWSTATE, __VIEWSTATEGENERATOR and
 * __EVENTVALIDATION values into the vehicle object. login posts them back, and later steps resend
 * the refreshed values, some over hand-built requests on raw sockets so that Location redirects
 * can be followed by hand. The multi-step queries are void and write results or failures into the
 * shared vehicle and currentDriver objects, where a failure sets state to 8 and a message in info.
 */
package com.landerex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds per-query state. The vehicle object carries the hidden form fields and cookies passed
 * between steps, and currentDriver carries the licence numbers and receives licence results. Each
 * step reads what the previous one stored, so one instance should serve one query at a time.
 */
public class http {
	/**
	 * Static, so all instances share it. getcookie2 stores the data-update text from the second
	 * site's page here, and driverinforead copies it into the driver's updateTime, so getcookie2
	 * must run first for that field to be filled.
	 */
	public static String updateDataTime = "";
	private int serialNumber = 0;
	private int retest = 0;
	/**
	 * getwfinfo replaces this with the caller's vehicle. getcookie, login, getsqq and getpostref
	 * read and write its hidden-field values and cookie. The licence flow also uses it, after
	 * copying the driver's captcha and cookie into it.
	 */
	private vehicle vehicle = new vehicle();
	/**
	 * Set by the licence entry points. getdriverinfo2, getdriverjfvalue and getdriverinforesult
	 * take no driver parameter and work on this object, so they only make sense after one of those
	 * entry points has run.
	 */
	private driver currentDriver = new driver();
	List<wfinfo> wdwfs = new ArrayList<wfinfo>();
	List<driverwfinfo> driverwfobjs = new ArrayList<driverwfinfo>();
	/**
	 * Collects the violation rows parsed by wfdo. Rows are only appended, so repeated queries on
	 * one instance add to the same list.
	 */
	List<wfinfo> bswfs = new ArrayList<wfinfo>();
	List<NameValuePair> nvpsref = new ArrayList<NameValuePair>();

	/** 查询代码信息 **/
	public String getdm(String ref) {
		// ref is appended as given, so the caller must pass it already URL-encoded. Only the first
		// line of the UTF-8 reply is returned, and an empty body makes readLine yield null. Any
		// exception, such as a timeout after the 10-second limits or a network error, yields the
		// empty string.
		String url = "http://m.dmquery.example/android/qwfdm.asp?" + ref;
		new system().p(url);
		try {
			String response = "";
			HttpGet httpget = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 设置连接超时
			HttpConnectionParams.setSoTimeout(httpParams, 10000);// 设置请求超时
			HttpResponse httpresponse = httpclient.execute(httpget);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
			response = bufferedreader.readLine();
			new system().p("查询返回信息:" + response);
			bufferedreader.close();
			inputstream.close();
			return response;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the whole body in the charset named by encode and joins the lines with no separator,
	 * so line breaks are lost; a reply "a\r\nb" gives "ab". Connection and read limits are 20
	 * seconds each. Any failure, including an unknown charset name, gives the empty string rather
	 * than partial text.
	 */
	public String get(String geturl, String encode) {
		StringBuilder sb = new StringBuilder();
		try {
			HttpGet httpget = new HttpGet(geturl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000); // 设置连接超时
			HttpConnectionParams.setSoTimeout(httpParams, 20000);// 设置请求超时
			HttpResponse httpresponse = httpclient.execute(httpget);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, encode));
			String line;
			while ((line = bufferedreader.readLine()) != null)
				sb.append(line);

		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * Sends poststr unchanged as the body under a form-urlencoded Content-Type, so the caller
	 * supplies an already encoded name=value&... string. No charset is given to the reader, so the
	 * reply is decoded with the platform default; lines are joined without separators, and
	 * failures give the empty string.
	 */
	public String post(String posturl, String poststr) {
		StringBuilder sb = new StringBuilder();
		try {
			HttpPost httppost = new HttpPost(posturl);
			httppost.setEntity(new StringEntity(poststr));
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000); // 设置连接超时
			HttpConnectionParams.setSoTimeout(httpParams, 20000);// 设置请求超时
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
			String line;
			while ((line = bufferedreader.readLine()) != null)
				sb.append(line);

		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * Logs in first with whatever hidden values the vehicle object already holds. It then posts a
	 * form whose __VIEWSTATE and __EVENTVALIDATION are fixed literals, with only the licence
	 * number jszh varying. A header line starting with Location closes the socket and restarts the
	 * flow through getdriverjf, which fetches fresh hidden values. A line containing </body> ends
	 * the read.
	 */
	public void getdriverjf1(driver driver) {
		this.currentDriver = driver;
		this.login(); // 第一次登陆
		StringBuilder sb = new StringBuilder();
		StringBuilder httpstr = new StringBuilder();
		// Everything except jszh is already percent-encoded, and jszh is appended raw. It must
		// therefore contain no &, = or non-ASCII characters for the field, and the Content-Length
		// below, to stay right. The .x/.y pairs stand in for a click position on the submit image.
		String postStr = "__EVENTTARGET=&__EVENTARGUMENT=&__VIEWSTATE=%2FwEPDwUKMTQxMDcyMDMzNw9kFgICAw9kFgICAQ9kFgICAw8PZBYCHgdvbmNsaWNrBRlqYXZhc2NyaXB0OnJlZnJlc2hsZWZ0KCk7ZBgBBR5fX0NvbnRyb2xzUmVxdWlyZVBvc3RCYWNrS2V5X18WBQUPVWNMZWZ0MSRpYkxvZ2luBRBVY0xlZnQxJGliTG9nb3V0BQ5VY0xlZnQxJEltYWdlMgUOVWNMZWZ0MSRJbWFnZTMFDlVjTGVmdDEkSW1hZ2UxYwE7uKfPHh2dnntZpTG8TvZjDXU%3D&__EVENTVALIDATION=%2FwEWCQLA9f3HBQLJprDhCQKG68eUAgKJmsf4DgKL9eSeBgL9i8msDgKJmsv4DgLJjPqQDQKJmsP4Di1ED20xbhFH2pVjN5Xthd1uN0Ql&UcLeft1%24txtWfcx=&UcLeft1%24Select1=%3D%3D%3D%3D%BA%C5%C5%C6%D6%D6%C0%E0%3D%3D%3D%3D&UcLeft1%24Text1=&UcLeft1%24txtZjhm="
				+ this.currentDriver.jszh + "&UcLeft1%24Image1.x=7&UcLeft1%24Image1.y=7";
		try {
			// 第二次登陆
			Socket socket = new Socket("jxj.wuxi.gov.cn", 80);
			// Writing the request on a raw socket means the reply's status line and headers arrive
			// as ordinary lines. That is how the Location check below sees the redirect.
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("POST /homepage.aspx HTTP/1.1\r\n");
			sb.append("Host: jxj.wuxi.gov.cn\r\n");
			sb.append("Connection: keep-alive\r\n");
			// Content-Length counts the chars of postStr. It matches the bytes sent only while the
			// body is all ASCII, which the percent-encoded parts are.
			sb.append("Content-Length: " + postStr.length() + "\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("Origin: http://jxj.wuxi.gov.cn\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://jxj.wuxi.gov.cn/homepage.aspx\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			// The doubled CRLF after the Cookie header ends the header block, so the body must
			// follow immediately.
			sb.append("Cookie: " + driver.cookie + "\r\n\r\n");
			sb.append(postStr);
			new system().p(sb.toString());
			out.println(sb.toString());
			// Headers and body are both decoded as GBK. readLine splits on CR, LF or CRLF, so each
			// header arrives as one line.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String readStr;
			while ((readStr = in.readLine()) != null) {
				new system().p(readStr);
				// indexOf(...) == 0 matches only a line that begins with Location, that is, the
				// redirect header, not the word appearing inside the page.
				if (readStr.indexOf("Location") == 0) {
					// 第二次转向
					socket.close();
					// The restart goes through getdriverjf, which refetches the login page and
					// reposts with current hidden values instead of the fixed literals above.
					this.getdriverjf(this.currentDriver);
					return;
				} else if (readStr.indexOf("</body>") > -1) {
					in.close();
					socket.close();
					return;
				} else {
					httpstr.append(readStr);
				}
			}
			socket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// An unknown host gets a message asking to check the phone's network, and any other
			// failure gets a try-later message. Both mark the driver with state 8.
			driver.state = 8;
			driver.info = "连接服务器出现错误，请确认手机联网是否正常。";
		} catch (Exception e) {
			e.printStackTrace();
			driver.state = 8;
			driver.info = "连接服务器出现错误，请稍候再试。。。";

		}
	}

	/* 驾驶证积分信息查询 */
	public void getdriverjf(driver driver) {
		// Copies the driver's captcha yzm and cookie into the vehicle object first, because
		// getcookie and login read these from vehicle, not from the driver. The order getcookie
		// then login matters: getcookie loads the hidden fields that login posts back, and login's
		// reply refreshes them again for the post below.
		this.currentDriver = driver;
		this.vehicle.yzm1 = driver.yzm;
		this.vehicle.cookie = driver.cookie;
		new system().p("获取登录参数");
		this.getcookie(); // 先取得登录参数
		new system().p("获取登录参数-完成,开始登录.");
		this.login(); // 再登陆
		new system().p("登录结束");
		// login marks a wrong captcha or the per-minute limit by setting currentDriver.state to 8.
		// In that case no query is posted and the driver keeps login's message.
		if (this.currentDriver.state != 8) {
			StringBuilder sb = new StringBuilder();
			StringBuilder httpstr = new StringBuilder();
			String postStr = "";
			String encodeStr = "";
			String __VIEWSTATE = "";
			String __EVENTVALIDATION = "";
			try {
				// URL-encoding in GBK turns +, / and = in the hidden values into %2B, %2F and %3D,
				// so the values survive inside the hand-built form body. If encoding failed, the
				// fields would stay empty strings.
				__VIEWSTATE = URLEncoder.encode(this.vehicle.VIEWSTATE, "GBK");// 由于存在特殊字符，对其进行转码
				encodeStr = URLEncoder.encode(this.vehicle.VIEWSTATEGENERATOR, "GBK"); // 由于存在特殊字符，对其进行转码
				__EVENTVALIDATION = URLEncoder.encode(this.vehicle.EVENTVALIDATION, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Same form as getdriverjf1, but with the freshly encoded hidden values. jszh appears
			// in the body, the request line and the Referer.
			postStr = "__EVENTTARGET=&__EVENTARGUMENT=&__VIEWSTATE=" + __VIEWSTATE + "&__EVENTVALIDATION="
					+ __EVENTVALIDATION
					+ "&UcLeft1%24txtWfcx=&UcLeft1%24Select1=%3D%3D%3D%3D%BA%C5%C5%C6%D6%D6%C0%E0%3D%3D%3D%3D&UcLeft1%24Text1=&UcLeft1%24txtZjhm="
					+ this.currentDriver.jszh + "&UcLeft1%24Image1.x=9&UcLeft1%24Image1.y=4";
			try {
				// 第二次登陆
				Socket socket = new Socket("jxj.wuxi.gov.cn", 80);
				OutputStream outstr = socket.getOutputStream();
				PrintWriter out = new PrintWriter(outstr, true);
				sb.append("POST /homepage.aspx?zjhm=" + driver.jszh + " HTTP/1.1\r\n");
				sb.append("Host: jxj.wuxi.gov.cn\r\n");
				sb.append("Connection: keep-alive\r\n");
				sb.append("Content-Length: " + postStr.length() + "\r\n");
				sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
				sb.append("Origin: http://jxj.wuxi.gov.cn\r\n");
				sb.append(
						"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
				sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
				sb.append("Referer: http://jxj.wuxi.gov.cn/jsy_dah.aspx?zjhm=" + driver.jszh + "\r\n");
				sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
				sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
				sb.append("Cookie: " + driver.cookie + "\r\n\r\n");
				sb.append(postStr);
				new system().p(sb.toString());
				out.println(sb.toString());
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
				String readStr;

				// The no-violation alert ends the read with that text as info. A Location header
				// closes the socket and follows the redirect through getdriverinfo2. A </body>
				// line ends the read, and other lines are gathered.
				while ((readStr = in.readLine()) != null) {
					new system().p(readStr);
					if (readStr.indexOf(">alert('当前本系统未发现您有违法信息") > -1) {
						this.currentDriver.info = "当前本系统未发现您有违法信息";
						break;
					} else if (readStr.indexOf("Location") == 0) {
						// 第二次转向
						socket.close();
						// substring(10) drops the 10 chars of "Location: ". For example,
						// "Location: /a.aspx?x=1" leaves "/a.aspx?x=1", the path getdriverinfo2
						// sends as its GET target.
						this.getdriverinfo2(readStr.substring(10));
						return;
					} else if (readStr.indexOf("</body>") > -1) {
						in.close();
						socket.close();
						return;
					} else {
						httpstr.append(readStr);
					}
				}
				socket.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				driver.state = 8;
				driver.info = "连接服务器出现错误，请确认手机联网是否正常。";

			} catch (Exception e) {
				e.printStackTrace();
				driver.state = 8;
				driver.info = "连接服务器出现错误，请稍候再试。。。";
			}
		}

	}

	/**
	 * Third step of the licence chain, run by getdriverinfo2 after getpostref has loaded the
	 * hidden values of the page just shown. It posts the file number dabh in tbFDJ along with
	 * those values and follows a Location header through getdriverinforesult. If no redirect
	 * comes, the method ends without writing a result.
	 */
	public void getdriverjfvalue() {
		StringBuilder sb = new StringBuilder();
		StringBuilder httpstr = new StringBuilder();
		String postStr = "";
		String encodeStr = "";
		String __VIEWSTATE = "";
		String __EVENTVALIDATION = "";
		try {
			__VIEWSTATE = URLEncoder.encode(this.vehicle.VIEWSTATE, "GBK");// 由于存在特殊字符，对其进行转码
			encodeStr = URLEncoder.encode(this.vehicle.VIEWSTATEGENERATOR, "GBK"); // 由于存在特殊字符，对其进行转码
			__EVENTVALIDATION = URLEncoder.encode(this.vehicle.EVENTVALIDATION, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postStr = "__EVENTTARGET=&__EVENTARGUMENT=&__VIEWSTATE=" + __VIEWSTATE + "&__EVENTVALIDATION="
				+ __EVENTVALIDATION
				+ "&UcLeft1%24txtWfcx=&UcLeft1%24Select1=%3D%3D%3D%3D%BA%C5%C5%C6%D6%D6%C0%E0%3D%3D%3D%3D&UcLeft1%24Text1=&UcLeft1%24txtZjhm=&tbFDJ="
				+ this.currentDriver.dabh + "&Image1.x=50&Image1.y=19";
		try {
			Socket socket = new Socket("jxj.wuxi.gov.cn", 80);
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("POST /jsy_dah.aspx?zjhm=" + this.currentDriver.jszh + " HTTP/1.1\r\n");
			sb.append("Host: jxj.wuxi.gov.cn\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: " + postStr.length() + "\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("Origin: http://jxj.wuxi.gov.cn\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://jxj.wuxi.gov.cn/jsy_dah.aspx?zjhm=" + this.currentDriver.jszh + "\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Cookie: " + this.currentDriver.cookie + "\r\n\r\n");
			sb.append(postStr);
			new system().p(sb.toString());
			out.println(sb.toString());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String readStr;

			while ((readStr = in.readLine()) != null) {
				new system().p(readStr);
				httpstr.append(readStr);
				// Unlike the earlier steps, this loop has no </body> stop. It reads until the
				// server closes the connection or a Location header appears.
				if (readStr.indexOf("Location") == 0) {
					socket.close();
					this.getdriverinforesult(readStr.substring(10));
					return; // 第3次转向
				}
			}
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			this.currentDriver.state = 8;
			this.currentDriver.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * Final step: a GET on the redirect path from getdriverjfvalue, using the driver's cookie.
	 * When the page shows the no-deduction message, ljjf is set to "0分" and reading stops.
	 * Otherwise lines are only gathered into httpstr, and no score is written here.
	 */
	public void getdriverinforesult(String geturl) {
		new system().p("最后的结果");
		StringBuilder sb = new StringBuilder();
		StringBuilder httpstr = new StringBuilder();
		try {
			Socket socket = new Socket("jxj.wuxi.gov.cn", 80);
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("GET " + geturl + " HTTP/1.1\r\n");
			sb.append("Host: jxj.wuxi.gov.cn\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Referer: http://jxj.wuxi.gov.cn/jsy_dah.aspx\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Cookie: " + this.currentDriver.cookie + "\r\n\r\n");
			new system().p(sb.toString());
			out.println(sb.toString());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String readStr;

			while ((readStr = in.readLine()) != null) {
				new system().p(readStr);
				httpstr.append(readStr);
				if (readStr.indexOf(">您 没 被 扣 分 ！<") > -1) {
					currentDriver.ljjf = "0分";
					socket.close();
					return;
				}
			}
			socket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			this.currentDriver.state = 8;
			this.currentDriver.info = "连接服务器出现错误，请确认手机联网是否正常。";
		} catch (Exception e) {
			e.printStackTrace();
			this.currentDriver.state = 8;
			this.currentDriver.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * Violation query for a driver. It logs in, then posts to the violation page with dabh in
	 * tbFDJ and jszh in the URL, using fixed literal hidden values rather than ones read from a
	 * page. Reply handling matches getdriverjf: the no-violation alert sets info, a Location
	 * header leads to getdriverinfo2, and </body> stops the read.
	 */
	public void getdriverinfo(driver driver) {
		this.currentDriver = driver;
		this.login(); // 第一次登陆
		StringBuilder sb = new StringBuilder();
		StringBuilder httpstr = new StringBuilder();
		String postStr = "__EVENTTARGET=&__EVENTARGUMENT=&__VIEWSTATE=%2FwEPDwUKMTU0MDkwMDU1Nw9kFgICAw9kFgICAQ9kFgICAw8PZBYCHgdvbmNsaWNrBRpqYXZhc2NyaXB0OnJlZnJlc2hsZWZ0MigpO2QYAQUeX19Db250cm9sc1JlcXVpcmVQb3N0QmFja0tleV9fFgYFD1VjTGVmdDEkaWJMb2dpbgUQVWNMZWZ0MSRpYkxvZ291dAUOVWNMZWZ0MSRJbWFnZTIFDlVjTGVmdDEkSW1hZ2UzBQ5VY0xlZnQxJEltYWdlMQUGSW1hZ2UxSPIBjewNfh3746fmOFPV%2FBpg8Tc%3D&__EVENTVALIDATION=%2FwEWCwK8lZNBAsmmsOEJAobrx5QCAomax%2FgOAov15J4GAv2LyawOAomay%2FgOAsmM%2BpANAomaw%2FgOAqi6sbsBAt%2FZ6oYD9CnDI%2BEIawYkOA9YwPuXG7F4ua0%3D&UcLeft1%24txtWfcx=&UcLeft1%24Select1=%3D%3D%3D%3D%BA%C5%C5%C6%D6%D6%C0%E0%3D%3D%3D%3D&UcLeft1%24Text1=&UcLeft1%24txtZjhm=&tbFDJ="
				+ driver.dabh + "&Image1.x=46&Image1.y=11";
		try {
			// 第二次登陆
			Socket socket = new Socket("jxj.wuxi.gov.cn", 80);
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("POST /wfxw_dah.aspx?zjhm=" + driver.jszh + " HTTP/1.1\r\n");
			sb.append("Host: jxj.wuxi.gov.cn\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: " + postStr.length() + "\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("Origin: http://jxj.wuxi.gov.cn\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://jxj.wuxi.gov.cn/wfxw_dah.aspx?zjhm=" + driver.jszh + "\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: " + driver.cookie + "\r\n\r\n");
			sb.append(postStr);
			new system().p(sb.toString());
			out.println(sb.toString());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String readStr;
			while ((readStr = in.readLine()) != null) {
				new system().p(readStr);
				if (readStr.indexOf(">alert('当前本系统未发现您有违法信息") > -1) {
					this.currentDriver.info = "当前本系统未发现您有违法信息";
					return;
				} else if (readStr.indexOf("Location") == 0) {
					// 第二次转向
					socket.close();
					this.getdriverinfo2(readStr.substring(10));
					return;
				} else if (readStr.indexOf("</body>") > -1) {
					in.close();
					socket.close();
					return;
				} else {
					httpstr.append(readStr);
				}
			}
			socket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			driver.state = 8;
			driver.info = "连接服务器出现错误，请确认手机联网是否正常。";
		} catch (Exception e) {
			e.printStackTrace();
			driver.state = 8;
			driver.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/* 第2次转向 */
	public void getdriverinfo2(String geturl) {
		// Follows a redirect with a GET on the given path and gathers the page up to, but not
		// including, the </body> line. The gathered text feeds getpostref, so getdriverjfvalue
		// then posts this page's hidden values. This makes the method the bridge between the first
		// query post and the score lookup.
		StringBuilder sb = new StringBuilder();
		StringBuilder httpstr = new StringBuilder();
		try {
			Socket socket = new Socket("jxj.wuxi.gov.cn", 80);
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("GET " + geturl + " HTTP/1.1\r\n");
			sb.append("Host: jxj.wuxi.gov.cn\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Referer: http://jxj.wuxi.gov.cn/jsy_dah.aspx\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Cookie: " + this.currentDriver.cookie + "\r\n\r\n");
			new system().p(sb.toString());
			out.println(sb.toString());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String readStr;

			while ((readStr = in.readLine()) != null) {
				new system().p(readStr);
				// A closed-query notice sets state 8 and stops reading early. The steps after the
				// loop still run with whatever was gathered before it.
				if (readStr.indexOf("本查询暂时关闭") > -1) {
					this.currentDriver.state = 8;
					this.currentDriver.info = "驾驶证违章查询暂时关闭.";
					break;
				}
				if (readStr.indexOf("</body>") > -1)
					break;
				else
					httpstr.append(readStr);
			}
			socket.close();
			this.getpostref(httpstr.toString());
			this.getdriverjfvalue(); // 第3次获取分值

		} catch (UnknownHostException e) {
			e.printStackTrace();
			this.currentDriver.state = 8;
			this.currentDriver.info = "连接服务器出现错误，请确认手机联网是否正常。";
		} catch (Exception e) {
			e.printStackTrace();
			this.currentDriver.state = 8;
			this.currentDriver.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * Reassembles a chunked HTTP response read straight from the stream. Up to 20240 bytes are
	 * buffered, header lines are scanned until the blank line, then each hex size line is followed
	 * by that many payload bytes, which are copied into use. The result is the filled part of use
	 * decoded as GBK, or
	 * an empty string if the zero-size chunk line is never reached.
	 */
	public String getchunck(InputStream inputstream) {
		// buff holds the raw reply, use the joined chunk payloads, and buffer one read of up to
		// 512 bytes. buffpos and usepos are their fill levels, startline is where the line being
		// scanned begins, and b becomes true once the header block has ended.
		byte[] buff = new byte[20240];
		byte[] use = new byte[20240];
		byte[] buffer = new byte[512];
		int len = 0, buffpos = 0, usepos = 0, linenum = 0, buffpos1 = 0, startline = 0, num1;
		boolean b = false, encodechunked = false;
		StringBuilder sb = new StringBuilder();
		String line = "";
		try {
			while ((len = inputstream.read(buffer)) != -1) {
				// Clamps each copy to the room left in buff, so a reply over 20240 bytes is cut
				// off rather than overflowing. The loop stops once buff is full.
				if (len > buff.length - buffpos)
					len = buff.length - buffpos;
				for (int i = 0; i < len; i++) {
					buff[buffpos++] = buffer[i];
				}
				buffpos1 += len;
				// Stops reading when a read ends with the bytes '0' CR LF CR LF, the zero-size
				// chunk with an empty trailer. Without this, read would block until the server
				// closes the connection.
				if (len >= 5 && buffer[len - 5] == '0' && buffer[len - 4] == 13 && buffer[len - 3] == 10
						&& buffer[len - 2] == 13 && buffer[len - 1] == 10)
					break;
				new system().p("读取:" + buffpos1);
				if (buffpos >= buff.length)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("test1", "获取到的数量:" + buffpos1);
		// Second pass: splits buff at every CR LF, and the bytes from startline up to the CR form
		// one line, decoded as GBK. Starting at 1 and stopping before buffpos-1 keeps buff[i + 1]
		// in range.
		for (int i = 1; i + 1 < buffpos; i++) { // 查找换行
			if (buff[i] == 13 && buff[i + 1] == 10) {
				linenum += 1;
				byte[] readbuff = new byte[i - startline];
				line = "";
				for (int i2 = startline; i2 < i; i2++) {
					readbuff[i2 - startline] = buff[i2];
				}
				try {
					line = new String(readbuff, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A line of just "0" is the zero-size chunk. At that point the payload collected
				// in use[0..usepos) is decoded as GBK, and its lines are joined without breaks and
				// returned.
				if (line.equals("0")) {
					Log.d("test1", "第" + linenum + "行退出");
					try {
						BufferedReader bufferedreader = new BufferedReader(
								new InputStreamReader(new ByteArrayInputStream(use, 0, usepos), "GBK"));
						while ((line = bufferedreader.readLine()) != null) {
							new system().p(line);
							sb.append(line);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return sb.toString();
				}
				Log.d("test1", "第" + linenum + "行" + line);
				// A header line containing Content-Length: 43 is treated as the captcha-error
				// reply: the vehicle gets state 8 and a message, and the empty string is returned.
				if (line.indexOf("Content-Length: 43") > -1) {
					vehicle.state = 8;
					vehicle.info = "验证码有误,请返回重新查询。";
					return "";
				}
				if (line.indexOf("Transfer-Encoding: chunked") > -1)
					encodechunked = true;
				// Once b is set, every line is a hex chunk size. For example, "1a" gives 26: i
				// skips the CR LF after it, 26 payload bytes are copied into use, and i skips them
				// plus the closing CR LF. A non-hex line, or a size beyond what buff holds or use
				// can take, ends the scan.
				if (b) {
					try {
						num1 = Integer.parseInt(line, 16);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						break;
					}
					Log.d("test1", "分段数量" + num1);
					i = i + 2; // 去除换行
					if (num1 < 0 || num1 > buffpos - i || num1 > use.length - usepos)
						break;
					Log.d("test1", "第分段读取开始:" + usepos);
					for (int i2 = i; i2 < i + num1; i2++)
						use[usepos++] = buff[i2];
					i = i + num1 + 2; // 去除换行
				}
				// The header block ends where the CR LF just found is followed by another CR LF. i
				// moves past all four bytes, so the next line scanned is the first chunk size.
				// This switch happens only after a Transfer-Encoding: chunked header has been
				// seen.
				if (encodechunked && !b && i + 3 < buffpos && buff[i] == 13 && buff[i + 1] == 10
						&& buff[i + 2] == 13 && buff[i + 3] == 10) { // 头部结束后进入分段读取
					b = true;
					i += 4;
				}
				// Marks where the next line begins. The for loop's i++ resumes the search one byte
				// later, which is enough because a size line has at least one digit.
				startline = i;
			}
		}
		// Reached when no "0" line was found: the reply was not chunked, was cut off, or had a bad
		// size line. sb is still empty here.
		return sb.toString();
	}

	/**
	 * Formats each byte as two upper-case hex digits followed by a space; {0x0A, (byte) 0xFF}
	 * gives "0A FF ". Masking with 0xFF stops negative bytes from printing as ffffff.... A null or
	 * empty array returns null, not an empty string.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv.toUpperCase());
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}

	/** 驾驶证信息读取 **/
	public void driverinforead(String htmlStr) {

		// Cuts the page from the Asking_R_BJL marker to the next </table>, simplifies it with
		// getSimpleStr and splits it into <td> cell texts. At least 12 cells are required, and the
		// values come from the even positions 2 to 10. Fewer cells count as a bad reply: state 8
		// and a retry message.
		String scorestr = new str().getStr(htmlStr, "Asking_R_BJL", "</table>");
		htmlStr = new str().getSimpleStr(scorestr);
		List<String> tds = new str().getArrayStr(htmlStr, "<td>", "</td>");
		for (int i = 0; i < tds.size(); i++) {
			new system().p(i + ":" + tds.get(i));
		}

		if (tds.size() > 11) {
			this.currentDriver.updateTime = updateDataTime;
			this.currentDriver.zjcx = tds.get(2);
			this.currentDriver.syrq = tds.get(4);
			this.currentDriver.yxqz = tds.get(6);
			this.currentDriver.ljjf = tds.get(8);
			this.currentDriver.zt = tds.get(10);

		} else {
			this.currentDriver.state = 8;
			this.currentDriver.info = "服务器返回数据有误,请重新查询..";
		}
	}

	/*** js 的 escape 与 unicode */
	public String getunicode(String str) {
		// Builds an escape-style %uXXXX string. The text is encoded as UTF-16LE, each byte becomes
		// two hex digits, and each 4-digit group has its pairs swapped back to big-endian order.
		// For example, "中" (U+4E2D) gives bytes 2D 4E, hex "2D4E" and output "%u4E2D", while "A"
		// gives "%u0041". Every char is escaped, ASCII included.
		String s = "";
		try {
			for (byte b : str.getBytes("UTF-16LE"))
				s += String.format("%02X", b);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length() - 3; i = i + 4) {
				sb.append("%u");
				sb.append(s.substring(i + 2, i + 4));
				sb.append(s.substring(i, i + 2));
			}
			s = sb.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return s;
	}

	/** 登陆处理 **/
	public void login() {
		// Posts the login form: the hidden values now in vehicle, fixed account fields, the
		// captcha from vehicle.yzm1 and the vehicle cookie, form-encoded as UTF-8. Unless an
		// exception occurs, the text read so far then goes to getpostref. The hidden values are
		// therefore replaced by those of the page just returned.
		StringBuilder sb = new StringBuilder();
		StringBuilder httpstr = new StringBuilder();
		try {
			BasicNameValuePair i01 = new BasicNameValuePair("__EVENTTARGET", "");
			BasicNameValuePair i02 = new BasicNameValuePair("__EVENTARGUMENT", "");
			BasicNameValuePair i03 = new BasicNameValuePair("__VIEWSTATE", this.vehicle.VIEWSTATE);
			BasicNameValuePair i04 = new BasicNameValuePair("__VIEWSTATEGENERATOR", this.vehicle.VIEWSTATEGENERATOR);
			BasicNameValuePair i05 = new BasicNameValuePair("__EVENTVALIDATION", this.vehicle.EVENTVALIDATION);
			BasicNameValuePair i07 = new BasicNameValuePair("UcLeft1$txtUser", "sample_user");
			BasicNameValuePair i08 = new BasicNameValuePair("UcLeft1$txtPwd", "YOUR_PASSWORD");
			BasicNameValuePair i09 = new BasicNameValuePair("UcLeft1$txtValationNo", this.vehicle.yzm1);
			BasicNameValuePair i10 = new BasicNameValuePair("UcLeft1$ibLogin.x", "30");
			BasicNameValuePair i11 = new BasicNameValuePair("UcLeft1$ibLogin.y", "10");
			BasicNameValuePair i12 = new BasicNameValuePair("UcLeft1$txtWfcx", "");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(i01);
			nvps.add(i02);
			nvps.add(i03);
			nvps.add(i04);
			nvps.add(i05);
			nvps.add(i07);
			nvps.add(i08);
			nvps.add(i09);
			nvps.add(i10);
			nvps.add(i11);
			nvps.add(i12);
			HttpEntity requesthttpentity = new UrlEncodedFormEntity(nvps, "UTF-8");
			HttpPost httppost = new HttpPost("http://jxj.wuxi.gov.cn/homepage.aspx");
			httppost.setHeader("Referer", "http://jxj.wuxi.gov.cn/homepage.aspx");
			httppost.setHeader("Cookie", this.vehicle.cookie);
			httppost.setEntity(requesthttpentity);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "GBK"));
			String s = "";
			while ((s = bufferedreader.readLine()) != null) {
				sb.append(s);
				// A captcha-error or two-per-minute alert marks both vehicle and currentDriver
				// with state 8 and its message, then stops reading. A </html> line also stops the
				// read.
				if (s.indexOf("JavaScript>alert('验证码错误") > -1) {
					this.vehicle.state = 8;
					this.vehicle.info = "验证码错误,请返回重新输入.";
					this.currentDriver.state = 8;
					this.currentDriver.info = "验证码错误,请返回重新输入.";
					break;
				}
				// The logged-in name is only printed. Callers such as getdriverjf and getwfinfo
				// treat login as successful when state is not 8.
				if (s.indexOf(">用户名：sample_user") > -1) {
					new system().p("登录成功:============================");
				}
				if (s.indexOf("</html>") > -1)
					break;
				if (s.indexOf("JavaScript>alert('每分钟只能查询2次") > -1) {
					this.vehicle.state = 8;
					this.vehicle.info = "每分钟只能查询2次,请稍候再次查询.";
					this.currentDriver.state = 8;
					this.currentDriver.info = "每分钟只能查询2次,请稍候再次查询.";
					break;
				}
			}

			this.getpostref(sb.toString());
		} catch (Exception exception) {
			// Network failures here set state 8 on the vehicle object only.
			exception.printStackTrace();
			this.vehicle.state = 8;
			this.vehicle.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * Posts the plate-type and plate-number search form with the current hidden values. The reply
	 * is scanned for a link carrying &amp;sqq=, and the text from there to the closing '" id' is
	 * stored in vehicle.sqq; a later matching line overwrites an earlier one. Reading stops at
	 * </html>, and the page then refreshes the hidden values through getpostref.
	 */
	public void getsqq() { // 取得SQQ参数
		StringBuilder sb = new StringBuilder();
		try {
			BasicNameValuePair i01 = new BasicNameValuePair("__EVENTTARGET", "");
			BasicNameValuePair i02 = new BasicNameValuePair("__EVENTARGUMENT", "");
			BasicNameValuePair i03 = new BasicNameValuePair("__VIEWSTATE", this.vehicle.VIEWSTATE);
			BasicNameValuePair i04 = new BasicNameValuePair("__VIEWSTATEGENERATOR", this.vehicle.VIEWSTATEGENERATOR);
			BasicNameValuePair i05 = new BasicNameValuePair("__EVENTVALIDATION", this.vehicle.EVENTVALIDATION);
			BasicNameValuePair i12 = new BasicNameValuePair("UcLeft1$Select1", this.vehicle.hpzl);
			BasicNameValuePair i13 = new BasicNameValuePair("UcLeft1$Text1", this.vehicle.hphm);
			BasicNameValuePair i14 = new BasicNameValuePair("UcLeft1$Image3.x", "10");
			BasicNameValuePair i15 = new BasicNameValuePair("UcLeft1$Image3.y", "7");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(i01);
			nvps.add(i02);
			nvps.add(i03);
			nvps.add(i04);
			nvps.add(i05);
			nvps.add(i12);
			nvps.add(i13);
			nvps.add(i14);
			nvps.add(i15);
			HttpEntity requesthttpentity = new UrlEncodedFormEntity(nvps, "UTF-8");
			HttpPost httppost = new HttpPost("http://jxj.wuxi.gov.cn/homepage.aspx");
			httppost.setHeader("Referer", "http://jxj.wuxi.gov.cn/homepage.aspx");
			httppost.setHeader("Cookie", this.vehicle.cookie);
			httppost.setEntity(requesthttpentity);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "GBK"));
			String s;
			while ((s = bufferedreader.readLine()) != null) {
				new system().p(s);
				sb.append(s);
				if (s.indexOf("&amp;sqq=") > -1) {
					this.vehicle.sqq = new str().getStr(s, "&amp;sqq=", "\" id"); // 取得SQQ
				}
				if (s.indexOf("</html>") > -1)
					break;
			}
			this.getpostref(sb.toString());
		} catch (Exception exception) {
			exception.printStackTrace();
			this.vehicle.state = 8;
			this.vehicle.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * Vehicle violation query. It takes the caller's vehicle as shared state, loads the hidden
	 * values with getcookie and logs in. Only if login did not set state 8 does it post the engine
	 * number and the second captcha yzm2 to the violation page. That post uses cookie2 rather than
	 * cookie, with GBK form encoding. A captcha alert sets state 8 and returns; otherwise the page
	 * up to </html> goes to wfdo.
	 */
	public void getwfinfo(vehicle vehicle) {
		this.vehicle = vehicle;
		this.getcookie();
		this.login(); // 登陆
		if (this.vehicle.state != 8) {
			new system().p("获取SQQ信息");
			new system().p("获取sqq信息" + this.vehicle.sqq);
			new system().p("验证码:" + this.vehicle.yzm2);
			new system().p("查询使用的COOKIE:" + this.vehicle.cookie);
			StringBuilder sb = new StringBuilder();
			try {
				BasicNameValuePair i01 = new BasicNameValuePair("fdjh", this.vehicle.engine);
				BasicNameValuePair i02 = new BasicNameValuePair("CheckCode", this.vehicle.yzm2);
				BasicNameValuePair i12 = new BasicNameValuePair("Image1.x", "55");
				BasicNameValuePair i13 = new BasicNameValuePair("Image1.y", "11");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(i01);
				nvps.add(i02);
				nvps.add(i12);
				nvps.add(i13);
				HttpEntity requesthttpentity = new UrlEncodedFormEntity(nvps, "GBK");
				// The plate number loses its first two characters, so a 号牌号码 of "AB12345" sends
				// hm=12345. The value must be at least two chars long; otherwise substring throws
				// and the catch reports a connection error.
				String url = "http://jxj.wuxi.gov.cn/dzjc_fdj_b.asp?hpzl=" + this.vehicle.hpzl + "&hm="
						+ this.vehicle.号牌号码.substring(2) + "&ip=" + stat.ip;
				new system().p(url);
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Referer", url);
				httppost.setHeader("Cookie", this.vehicle.cookie2);
				httppost.setEntity(requesthttpentity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);
				HttpEntity httpentity = httpresponse.getEntity();
				InputStream inputstream = httpentity.getContent();
				BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "GBK"));
				String s;
				while ((s = bufferedreader.readLine()) != null) {
					new system().p(s);
					if (s.indexOf("alert(\"错误：请完整输入验证码") > -1) {
						this.vehicle.state = 8;
						this.vehicle.info = "验证码错误，请重新输入。";
						return;
					}
					sb.append(s);
					if (s.indexOf("</html>") > -1)
						break;
				}
				this.wfdo(sb.toString());
			} catch (Exception exception) {
				exception.printStackTrace();
				this.vehicle.state = 8;
				this.vehicle.info = "连接服务器出现错误，请稍候再试。。。";
			}
		}
	}

	/**
	 * 获取车辆违章信息
	 * 
	 * @param geturl
	 */
	public void getresult(String geturl) {
		// GETs the given path over a raw socket with the vehicle cookie. A no-violation line sets
		// info and returns without parsing. Otherwise the lines up to and including the </html>
		// line are joined and passed to wfdo.
		StringBuilder sb = new StringBuilder();
		try {
			Socket socket = new Socket("jxj.wuxi.gov.cn", 80);
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("GET " + geturl + " HTTP/1.1\r\n");
			sb.append("Host: jxj.wuxi.gov.cn\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://jxj.wuxi.gov.cn\r\n");
			sb.append("Accept-Encoding: deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Cookie: " + this.vehicle.cookie + "\r\n\r\n");
			out.println(sb.toString());
			new system().p(sb.toString());
			StringBuilder content = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String str;
			while ((str = in.readLine()) != null) {
				content.append(str);
				new system().p(str);
				if (str.indexOf(">没 有 违 法 信 息！<") > -1) {
					this.vehicle.info = "没有违法信息";
					socket.close();
					return;
				}
				if (str.indexOf("</html>") > -1)
					break;
			}
			socket.close();
			this.wfdo(content.toString());
		} catch (Exception exception) {
			exception.printStackTrace();
			this.vehicle.state = 8;
			this.vehicle.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * 驾驶证信息查询
	 * 
	 * @param geturl
	 */
	public void driverread(String geturl) {
		// Licence lookup on the second site: a GET with the driver's cookie that stops at the
		// first line containing </body> or 版权所有, leaving that line out. The site's
		// cannot-get-your-information message sets state 8 and returns. Otherwise the gathered
		// HTML goes to driverinforead, which fills the driver fields.
		StringBuilder sb = new StringBuilder();
		try {
			Socket socket = new Socket("www.anyangdx.com", 80);
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("GET " + geturl + " HTTP/1.1\r\n");
			sb.append("Host: www.anyangdx.com\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: 0\r\n");
			sb.append("Cache-control: max-age=0\r\n");

			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Origin: http://www.anyangdx.com\r\n");
			sb.append("Referer: http://www.anyangdx.com/Web_Asking.aspx\r\n");
			sb.append("Accept-Encoding: deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: " + this.currentDriver.cookie + "\r\n\r\n");
			out.println(sb.toString());
			new system().p(sb.toString());
			StringBuilder content = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String str;
			while ((str = in.readLine()) != null) {
				if (str.indexOf("无法获取您的信息!请确保您的信息填写正确") > -1) {
					this.currentDriver.state = 8;
					this.currentDriver.info = "无法获取您的信息!请确保您的信息填写正确";
					socket.close();
					return;
				}
				if (str.indexOf("</body>") > -1 || str.indexOf("版权所有") > -1) {
					break;
				} else {
					content.append(str);
					new system().p(str);

				}
			}
			socket.close();
			driverinforead(content.toString());
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
			this.currentDriver.state = 8;
			this.currentDriver.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * 查询网站违章信息
	 * 
	 * @param geturl
	 */
	public void getwfinfo2(String geturl) {
		// Same request shape as driverread, but with the vehicle cookie. The gathered HTML goes to
		// wfdo, which appends violation rows to bswfs; there is no site error check here.
		StringBuilder sb = new StringBuilder();
		try {
			Socket socket = new Socket("www.anyangdx.com", 80);
			OutputStream outstr = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outstr, true);
			sb.append("GET " + geturl + " HTTP/1.1\r\n");
			sb.append("Host: www.anyangdx.com\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: 0\r\n");
			sb.append("Cache-control: max-age=0\r\n");

			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append(
					"User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.27 (KHTML, like Gecko) Chrome/26.0.1386.0 Safari/537.27\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Origin: http://www.anyangdx.com\r\n");
			sb.append("Referer: http://www.anyangdx.com/Web_Asking.aspx\r\n");
			sb.append("Accept-Encoding: deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: " + this.vehicle.cookie + "\r\n\r\n");
			out.println(sb.toString());
			new system().p(sb.toString());
			StringBuilder content = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String str;
			while ((str = in.readLine()) != null) {
				if (str.indexOf("</body>") > -1 || str.indexOf("版权所有") > -1) {
					break;
				} else {
					content.append(str);
					new system().p(str);

				}
			}
			socket.close();
			this.wfdo(content.toString());
		} catch (Exception exception) {
			exception.printStackTrace();
			this.vehicle.state = 8;
			this.vehicle.info = "连接服务器出现错误，请稍候再试。。。";
		}
	}

	/**
	 * Fetches the login page with the vehicle cookie and passes the text up to the </body> or 版权所有
	 * line to getpostref, which loads the hidden values login needs. That is the useful result.
	 * The returned cookiestr stays the empty string it starts as.
	 */
	public String getcookie() { // 取得页面登录参数
		String cookiestr = "";
		StringBuilder sb = new StringBuilder();

		try {
			String url = "http://jxj.wuxi.gov.cn/homepage.aspx";
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Referer", "http://jxj.wuxi.gov.cn/homepage.aspx");
			httpget.setHeader("Cookie", this.vehicle.cookie);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpresponse = httpclient.execute(httpget);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "GBK"));
			String s = "";

			while ((s = bufferedreader.readLine()) != null) {

				if (s.indexOf("</body>") > -1 || s.indexOf("版权所有") > -1)
					break;
				else
					sb.append(s);
			}
			this.getpostref(sb.toString());
		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}
		return cookiestr;
	}

	/**
	 * Pulls the value attributes of the hidden __VIEWSTATE, __VIEWSTATEGENERATOR, __EVENTARGUMENT
	 * and __EVENTVALIDATION inputs out of the page text into vehicle, replacing earlier values.
	 * The markers require id before value with one space between, as in id="__VIEWSTATE"
	 * value="...".
	 */
	private void getpostref(String responstr) {
		this.vehicle.VIEWSTATE = new str().getStr(responstr, "id=\"__VIEWSTATE\" value=\"", "\"");
		this.vehicle.VIEWSTATEGENERATOR = new str().getStr(responstr, "id=\"__VIEWSTATEGENERATOR\" value=\"", "\"");
		this.vehicle.EVENTARGUMENT = new str().getStr(responstr, "id=\"__EVENTARGUMENT\" value=\"", "\"");
		this.vehicle.EVENTVALIDATION = new str().getStr(responstr, "id=\"__EVENTVALIDATION\" value=\"", "\"");
		new system().p("VIEWSTATE=" + this.vehicle.VIEWSTATE);
		new system().p("PREVIOUSPAGE=" + this.vehicle.PREVIOUSPAGE);
		new system().p("EVENTVALIDATION=" + this.vehicle.EVENTVALIDATION);
	}

	/* 取得网站的 cookie */
	public String getcookie2() {
		// Fetches the second site's query page and builds a cookie string from the client's cookie
		// store as name=value; pairs, so cookies a=1 and b=2 give "a=1;b=2;". The store can be
		// read before the body because execute has already handled the Set-Cookie headers. The
		// page is then read up to the </body> or 版权所有 line to pull the data-update text into
		// updateDataTime. Any failure returns the empty string.
		StringBuilder sb = new StringBuilder();

		try {
			String url = "http://www.anyangdx.com/Web_Asking.aspx";
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Referer", "http://www.anyangdx.com/Web_Asking.aspx");
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpresponse = httpclient.execute(httpget);
			HttpEntity httpentity = httpresponse.getEntity();
			InputStream inputstream = httpentity.getContent();

			CookieStore mCookieStore = ((AbstractHttpClient) httpclient).getCookieStore();
			List<Cookie> cookies = mCookieStore.getCookies();
			String cookiestr = "";
			for (int i = 0; i < cookies.size(); i++) {
				cookiestr += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";
			}
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "GBK"));
			String readstr = "";
			while ((readstr = bufferedreader.readLine()) != null) {
				if (readstr.indexOf("</body>") > -1 || readstr.indexOf("版权所有") > -1)
					break;
				else
					sb.append(readstr);
			}

			String url2 = new str().getStr(sb.toString(), "ctl00_ContentPlaceHolder1_ACInf_Btn", "</table>");
			updateDataTime = new str().getStr(url2, ">数据更新:", "</td>");
			return cookiestr;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return "";
	}

	/**
	 * A reply under 100 chars is treated as the server sending nothing, and the vehicle gets state
	 * 8. Otherwise the part from 机动车基本信息 to the next </table> goes to getvehinfo. A null userStr
	 * throws at the length check.
	 */
	public void getinfo(String userStr) {
		new system().p("接收到的信息:" + userStr);
		if (userStr.length() < 100) {
			this.vehicle.state = 8;
			this.vehicle.info = "交警查询服务器出现故障，服务器未返回任何数据。请稍候再试。";
		} else {
			String tmp = new str().getStr(userStr, "机动车基本信息", "</table>");
			getvehinfo(tmp); // 读取基本信息
		}
	}

	/**
	 * Strips line breaks, tabs and &nbsp;, and rewrites each <td ...> tag that has attributes as a
	 * bare <td> so getArrayStr can split on the plain tag. The pattern needs at least two chars
	 * after td, so a bare <td> is left alone. With at least 20 cells, odd positions 1 to 17 and
	 * position 19 fill the vehicle fields. Fewer cells leave the vehicle unchanged, with no error
	 * state.
	 */
	public void getvehinfo(String userStr) {
		String s = userStr.replace("\n", "").replace("\t", "").replace("\r", "").replace("&nbsp;", "");
		Pattern p = Pattern.compile("<td[^>]+.>");
		Matcher m = p.matcher(s);
		s = m.replaceAll("<td>").trim();
		List<String> tds = new str().getArrayStr(s, "<td>", "</td>");
		if (tds.size() > 19) {
			this.vehicle.机动车所有人 = tds.get(19);
			this.vehicle.号牌种类 = tds.get(1);
			this.vehicle.号牌号码 = tds.get(3);
			this.vehicle.中文品牌 = tds.get(5);
			this.vehicle.车辆型号 = tds.get(7);
			this.vehicle.车辆类型 = tds.get(9);
			this.vehicle.车身颜色 = tds.get(11);
			this.vehicle.检验有效期止 = tds.get(13);
			this.vehicle.强制报废期止 = tds.get(15);
			this.vehicle.机动车状态 = tds.get(17);
		}
	}

	/**
	 * These getters return the live lists and vehicle, not copies, so callers see later changes
	 * and can alter this instance's data.
	 */
	public List<wfinfo> getwdwfs() {
		return this.wdwfs;
	}

	public List<wfinfo> getbswfs() {
		return this.bswfs;
	}

	public vehicle getvehicle() {
		return this.vehicle;
	}

	/** 对服务器的返回进行处理 **/
	public void wfdo(String userStr) {
		// Takes the violation table that follows the 查看照片 header cell and strips it with
		// getSimpleStr. Each <tr> with exactly five <td> cells counts as one violation, and other
		// rows are skipped. The record is joined with <#> separators as plate type, plate number,
		// the first four cells, a points value and the photo link. It is added to bswfs only if
		// wfinfo.setvalue accepts it.
		String tempstr = new str().getStr(userStr, "<th>查看照片</th>", "</table>");
		tempstr = new str().getSimpleStr(tempstr); // 去除HTML字符
		new system().p("获取到的违法数据:" + tempstr);
		List<String> trs = new str().getArrayStr(tempstr, "<tr>", "</tr>");
		for (int i = 0; i < trs.size(); i++) { // 行数
			tempstr = trs.get(i);
			List<String> td = new str().getArrayStr(tempstr, "<td>", "</td>");
			for (int a = 0; a < td.size(); a++) { // 诊断字符串
				new system().p(a + ":" + td.get(a));
			}
			if (td.size() == 5) {
				wfinfo info = new wfinfo();
				StringBuilder sb = new StringBuilder();
				sb.append(this.vehicle.hpzl + "<#>");
				sb.append(this.vehicle.号牌号码 + "<#>");
				sb.append(td.get(0) + "<#>");
				sb.append(td.get(1) + "<#>");
				sb.append(td.get(2) + "<#>");
				sb.append(td.get(3) + "<#>");
				// Points come from the second character of the third cell, so only one digit is
				// read, and a "7" is recorded as 12. For example, a second char of "3" yields "3".
				// A cell shorter than two chars throws into the calling query's catch, which
				// reports a connection error.
				String jf = td.get(2).substring(1, 2);
				if (jf.equals("7"))
					jf = "12";
				sb.append(jf + "<#>");
				// The photo link is the href value of the fifth cell, and a space is added before
				// its separator.
				String imgurl = new str().getStr(td.get(4), "href=\"", "\""); // 图片的URL
				new system().p(imgurl);
				sb.append(imgurl + " <#>");
				if (info.setvalue(sb.toString()))
					this.bswfs.add(info);
			}
		}
	}

	public String getImgUrl(vehicle vehicle) {// 取得图片的URL
		return this.getImgServer(vehicle);
	}

	/*** 获取图片的HTTP连接地址 ***/
	public String getImgServer(vehicle vehicle) {
		// Opens the violation's imageUrl with the result page as Referer and looks for the first
		// <img src=... in the reply. A src longer than 10 chars is taken as the direct picture
		// address and returned. Otherwise, a failed fetch included, the starting imageUrl comes
		// back unchanged. The cookie is taken from this instance's vehicle, not from the argument.
		new system().p("获取服务器信息");
		urlobj urlobj = new urlobj();
		urlobj.endTitle = "版权所有";
		urlobj.Referer = "http://jxj.wuxi.gov.cn/my_dzjc_resul.aspx";
		urlobj.openUrl = vehicle.imageUrl; // 初始时的URl
		urlobj.Cookie = this.vehicle.cookie;
		urlobj.encode = "gbk";
		this.getHttpStr(urlobj);
		String showpic = new str().getStr(urlobj.Result, "><img src=\"", "\"");
		if (showpic.length() > 10) {
			urlobj.Referer = urlobj.openUrl;
			urlobj.openUrl = showpic;
		}
		return urlobj.openUrl;
	}

	/**
	 * Removes CR, LF and spaces from openUrl before the GET, so breaks carried over from HTML do
	 * not spoil the address; only a Referer header is added. Lines before the first one containing
	 * </body> are joined into Result. The inner catch only prints a failed request, so Result then
	 * holds whatever was read, possibly nothing, and state is left unchanged.
	 */
	public void getHttpStr(urlobj urlobj) { // http请求处理
		new system().p(urlobj.openUrl);
		try {
			StringBuilder sb = new StringBuilder();
			try {
				HttpGet httpget = new HttpGet(
						urlobj.openUrl.replace("\r", "").replace("\n", "").replace(" ", ""));
				httpget.setHeader("Referer", urlobj.Referer);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httpget);
				HttpEntity httpentity = httpresponse.getEntity();
				InputStream inputstream = httpentity.getContent();
				BufferedReader bufferedreader = new BufferedReader(
						new InputStreamReader(inputstream, urlobj.encode));
				String s;
				while ((s = bufferedreader.readLine()) != null) {
					new system().p(s);
					if (s.indexOf("</body>") > -1)
						break;
					else
						sb.append(s);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			urlobj.Result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			urlobj.state = 8;
			urlobj.detail = "连接服务器失败";
		}
	}

}
