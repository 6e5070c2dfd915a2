/*
 * Stand-in site: replaces, on 127.0.0.1:80, the city traffic police site (jxj.wuxi.gov.cn), the
 * licence lookup site (www.anyangdx.com) and the violation code service (m.dmquery.example) that
 * the app queries. It is written from the app's callers; its records are in stubs/records.txt.
 * Start it on its own with `java stubs/site.java` from the project's root (port 80 needs root).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class site {
	static final String HOST = "http://jxj.wuxi.gov.cn";
	// 3x5 digit glyphs, one bit a cell, read from the top left
	static final int[] GLYPHS = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7292, 0x7BEF, 0x7BCF };
	static final Random random = new Random();
	static final Map<String, session> sessions = new ConcurrentHashMap<String, session>();
	static List<String[]> records;
	static HttpServer server;

	static class session {
		String code = String.format("%04d", random.nextInt(10000));
		List<Long> logins = new ArrayList<Long>();
		boolean in = false;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in site on 127.0.0.1:80");
	}

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		records = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/records.txt"), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && line.trim().length() > 0)
				records.add(line.split("\\|"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex.close();
		});
		server.start();
	}

	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	/** The code drawn for the first session named in a Cookie header, or null. */
	public static String code(String cookie) {
		for (String pair : cookie.split(";")) {
			session s = sessions.get(pair.substring(pair.indexOf('=') + 1).trim());
			if (s != null)
				return s.code;
		}
		return null;
	}

	static void handle(HttpExchange ex) throws Exception {
		String host = ex.getRequestHeaders().getFirst("Host").split(":")[0];
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery(), "GBK");
		Map<String, String> f = new HashMap<String, String>();
		if (ex.getRequestMethod().equals("POST")) {
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "GBK";
			f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset);
		}
		String zjhm = q.containsKey("zjhm") ? q.get("zjhm") : f.getOrDefault("UcLeft1$txtZjhm", "");
		if (host.equals("m.dmquery.example") && path.equals("/android/qwfdm.asp")) {
			String[] c = find("C", 1, q.get("dm"));
			send(ex, 200, "text/plain; charset=utf-8", (c == null ? "没有找到代码" + q.get("dm")
					: c[1] + " " + c[2] + " 记" + points(c[1]) + "分") + "\n", "UTF-8");
		} else if (host.equals("www.anyangdx.com") && path.equals("/Web_Asking.aspx")) {
			asking(ex, q);
		} else if (!host.equals("jxj.wuxi.gov.cn")) {
			send(ex, 404, "text/html", "<html><body>404</body></html>", "GBK");
		} else if (path.equals("/vCodas1.aspx") || path.equals("/CheckCode.asp")) {
			// a session named by the request's cookie gets a new code and no cookie; else a new session
			String name = path.equals("/CheckCode.asp") ? "ASPSESSIONIDSTAND" : "ASP.NET_SessionId";
			session s = session(ex, name);
			if (s != null)
				s.code = new session().code;
			else {
				String id = token();
				sessions.put(id, s = new session());
				ex.getResponseHeaders().add("Set-Cookie", name + "=" + id + "; path=/");
			}
			send(ex, 200, "image/png", png(s.code, 72, 28), null);
		} else if (path.equals("/homepage.aspx") && f.containsKey("UcLeft1$txtValationNo")) {
			login(ex, f);
		} else if ((path.equals("/homepage.aspx") || path.equals("/wfxw_dah.aspx")) && f.size() > 0 && zjhm.length() > 0) {
			session s = session(ex, "ASP.NET_SessionId");
			if (s == null || !s.in)
				page(ex, "<script language=JavaScript>alert('请先登录');</script>");
			else if (find("D", 1, zjhm) == null)
				page(ex, "<script language=JavaScript>alert('当前本系统未发现您有违法信息');</script>");
			else
				redirect(ex, "/jsy_dah.aspx?zjhm=" + zjhm);
		} else if (path.equals("/homepage.aspx") && f.size() > 0) {
			page(ex, "<a href=\"my_dzjc_resul.aspx?hpzl=" + f.get("UcLeft1$Select1") + "&amp;hm=" + f.get("UcLeft1$Text1")
					+ "&amp;sqq=" + token() + "\" id=\"UcLeft1_link\">查询结果</a>");
		} else if (path.equals("/homepage.aspx")) {
			page(ex, "<form method=\"post\" action=\"homepage.aspx\">验证码<input name=\"UcLeft1$txtValationNo\" /></form>");
		} else if (path.equals("/jsy_dah.aspx") && f.size() > 0) {
			String[] d = find("D", 1, zjhm);
			if (d != null && d[2].equals(f.get("tbFDJ")))
				redirect(ex, "/jsy_jf.aspx?zjhm=" + d[1]);
			else
				page(ex, "<script language=JavaScript>alert('档案编号不正确');</script>");
		} else if (path.equals("/jsy_dah.aspx")) {
			page(ex, "<form method=\"post\">档案编号<input name=\"tbFDJ\" /></form>");
		} else if (path.equals("/jsy_jf.aspx")) {
			String[] d = find("D", 1, zjhm);
			page(ex, d == null ? "<span>没有此驾驶证</span>"
					: d[3].equals("0") ? "<span>您 没 被 扣 分 ！</span>" : "<span>累积记分：" + d[3] + "分</span>");
		} else if (path.equals("/dzjc_fdj_b.asp")) {
			session s = session(ex, "ASPSESSIONIDSTAND");
			String[] v = vehicle(q);
			if (s == null || !s.code.equals(f.get("CheckCode")))
				send(ex, 200, "text/html", "<html><script>alert(\"错误：请完整输入验证码\");</script></html>\n", "GBK");
			else if (v == null || !v[3].equals(f.get("fdjh")))
				page(ex, "<script language=JavaScript>alert('号牌号码或发动机号不正确');</script>");
			else
				page(ex, table(v));
		} else if (path.equals("/my_dzjc_resul.aspx")) {
			page(ex, table(vehicle(q)));
		} else if (path.equals("/record/zp.aspx")) {
			page(ex, "<div><img src=\"" + HOST + "/zpimg.aspx?id=" + q.get("id") + "&amp;t=" + System.currentTimeMillis()
					+ "\" /></div>");
		} else if (path.equals("/zpimg.aspx") && String.valueOf(q.get("id")).matches("\\d+") && Integer.parseInt(q.get("id")) < records.size()
				&& records.get(Integer.parseInt(q.get("id")))[0].equals("W")) {
			send(ex, 200, "image/png", png(q.get("id"), 320, 240), null);
		} else {
			send(ex, 404, "text/html", "<html><body>404</body></html>", "GBK");
		}
	}

	// 登录: the code drawn for the session, at most two logins a minute
	static void login(HttpExchange ex, Map<String, String> f) throws Exception {
		session s = session(ex, "ASP.NET_SessionId");
		if (s == null || !s.code.equals(f.get("UcLeft1$txtValationNo"))) {
			page(ex, "<script language=JavaScript>alert('验证码错误');</script>");
			return;
		}
		long now = System.currentTimeMillis();
		s.logins.removeIf(t -> now - t > 60000);
		if (s.logins.size() >= 2) {
			page(ex, "<script language=JavaScript>alert('每分钟只能查询2次');</script>");
			return;
		}
		s.logins.add(now);
		s.in = true;
		page(ex, "<span>用户名：" + f.get("UcLeft1$txtUser") + "</span>");
	}

	static void asking(HttpExchange ex, Map<String, String> q) throws Exception {
		ex.getResponseHeaders().add("Set-Cookie", "AskingSession=" + token() + "; path=/");
		StringBuilder sb = new StringBuilder("<html><body>\n<table><tr><td id=\"ctl00_ContentPlaceHolder1_ACInf_Btn\">查询</td>"
				+ "<td>数据更新:" + LocalDate.now() + "</td></tr></table>\n");
		if (q.containsKey("zjhm")) {
			String[] d = find("D", 1, q.get("zjhm"));
			if (d == null || !d[2].equals(q.get("dabh")))
				sb.append("<span>无法获取您的信息!请确保您的信息填写正确</span>\n");
			else
				sb.append("<table id=\"Asking_R_BJL\"><tr><td>驾驶证号 " + d[1] + "</td><td>准驾车型</td><td>" + d[4]
						+ "</td><td>初次领证日期</td><td>" + d[5] + "</td><td>有效期止</td><td>" + d[6] + "</td></tr><tr><td>累积记分</td><td>"
						+ d[3] + "</td><td>状态</td><td>" + d[7] + "</td><td>档案编号 " + d[2] + "</td></tr></table>\n");
		} else if (q.containsKey("hm")) {
			sb.append(table(vehicle(q)) + "\n");
		}
		send(ex, 200, "text/html", sb + "<div>版权所有</div>\n</body></html>\n", "GBK");
	}

	/** The vehicle row for ?hpzl=&hm=, hm being the plate without its first two characters. */
	static String[] vehicle(Map<String, String> q) {
		for (String[] r : records)
			if (r[0].equals("V") && r[1].equals(q.get("hpzl")) && r[2].substring(2).equals(q.get("hm")))
				return r;
		return null;
	}

	static String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	static String[] find(String kind, int col, String value) {
		for (String[] r : records)
			if (r[0].equals(kind) && r[col].equals(value))
				return r;
		return null;
	}

	static int points(String code) {
		int p = code.charAt(1) - '0';
		return p == 7 ? 12 : p;
	}

	// 违法记录表, one row a record, its photo page by the record's index
	static String table(String[] v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v != null && i < records.size(); i++) {
			String[] r = records.get(i);
			if (r[0].equals("W") && r[1].equals(v[1]) && r[2].equals(v[2])) {
				String[] c = find("C", 1, r[5]);
				sb.append("<tr class=\"row\"><td align=\"center\">" + r[3] + "</td><td>" + r[4] + "</td><td>" + r[5] + " "
						+ (c == null ? "" : c[2]) + "</td><td>" + r[6] + "</td><td><a href=\"" + HOST + "/record/zp.aspx?id=" + i
						+ "\" target=\"_blank\">查看</a></td></tr>\n");
			}
		}
		if (sb.length() == 0)
			return "<span>没 有 违 法 信 息！</span>";
		return "<table class=\"list\"><tr><th>违法时间</th><th>违法地点</th><th>违法行为</th><th>罚款金额</th><th>查看照片</th></tr>\n"
				+ sb + "</table>";
	}

	static session session(HttpExchange ex, String name) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		for (String pair : String.valueOf(cookie).split(";"))
			if (pair.trim().startsWith(name + "="))
				return sessions.get(pair.substring(pair.indexOf('=') + 1).trim());
		return null;
	}

	static Map<String, String> form(String s, String charset) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s == null ? new String[0] : s.trim().split("&"))
			if (pair.contains("="))
				m.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), charset),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), charset));
		return m;
	}

	// ASP.NET page with fresh hidden fields around the given content
	static void page(HttpExchange ex, String content) throws Exception {
		StringBuilder sb = new StringBuilder("<html>\n<head><title>无锡交警</title></head>\n<body>\n");
		for (String name : new String[] { "__VIEWSTATE", "__VIEWSTATEGENERATOR", "__EVENTARGUMENT", "__EVENTVALIDATION" })
			sb.append("<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"/wE"
					+ token() + "+=\" />\n");
		send(ex, 200, "text/html", sb + content + "\n<div>版权所有 无锡市公安局交通警察支队</div>\n</body>\n</html>\n", "GBK");
	}

	static void redirect(HttpExchange ex, String location) throws Exception {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/html", "<html><body>Object moved</body></html>\n", "GBK");
	}

	static void send(HttpExchange ex, int status, String type, Object body, String charset) throws Exception {
		byte[] b = charset == null ? (byte[]) body : body.toString().getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", charset == null || type.contains("charset") ? type : type + "; charset=gb2312");
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}

	/** The digits drawn dark on light, in 3x5 cells scaled to fit. */
	static byte[] png(String digits, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xE8EEF4));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x1A2A6C));
		int cell = Math.min(w / (digits.length() * 4 + 1), h / 7);
		for (int i = 0; i < digits.length(); i++)
			for (int bit = 0; bit < 15; bit++)
				if ((GLYPHS[digits.charAt(i) - '0'] >> (14 - bit) & 1) == 1)
					g.fillRect((i * 4 + 1 + bit % 3) * cell, (1 + bit / 3) * cell, cell, cell);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
