/*
 * 替身：应用自己的各台服务器（代码里写死的 *.example 主机：统计、升级、账户、一卡通、景点、攻略、门票与"我的"、
 * 轨迹社区、网页支付）和新浪微博开放平台（OAuth 1.0 登录、发微博），在这里都拿不到。
 * 它是本机回环口上的一个进程内 HTTP 服务器（JDK 的 com.sun.net.httpserver）：start() 把 JVM 的代理
 * （http.proxyHost/http.proxyPort）指向它，代码里的网址一个不改；代理请求带着完整网址，这里按主机和路径应答。
 * 数据来自 stubs/server/data（db.xml 的记录、files/ 下的图片和录音、guide/ 攻略页、tracks/ 轨迹），
 * 在内存里查询和修改；reset() 重新载入。支付一律答"未付款"，只有测试自己调用 pay() 才记为已付。
 */
package com.talvetro.ego.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer implements HttpHandler {
	static final Charset UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
	/** 图片、录音、讲解包、导览图包所在的主机 */
	static final String RES = "http://res.travelapp.example/";
	static final String API = "api.travelapp.example", TRAVEL = "mobile.travelguide.example";
	static final String WEIBO = "api.weibo.example";
	/** 网页支付完成后转去的地址 */
	static final String PAY_RETURN = "http://api.travelapp.example/alipayReturn.do";
	static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));

	static HttpServer server;
	static final Map<String, List<Map<String, String>>> db = new HashMap<String, List<Map<String, String>>>();
	/** 上传的轨迹包、微博图片 */
	static final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
	static final Random random = new Random();

	/** 启动（只启动一次），把 JVM 的 HTTP 代理指向它，返回端口 */
	public static synchronized int start() {
		try {
			if (server == null) {
				reset();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", new StubServer());
				server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stub-server");
						t.setDaemon(true);
						return t;
					}
				}));
				// 在守护线程里启动，分派线程随之是守护线程，不拦着 JVM 退出
				Thread t = new Thread() {
					public void run() {
						server.start();
					}
				};
				t.setDaemon(true);
				t.start();
				t.join();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** 丢掉所有改动，重新载入 data/db.xml */
	public static synchronized void reset() {
		db.clear();
		blobs.clear();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new FileInputStream(new File(DATA, "db.xml"))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Map<String, String> r = new LinkedHashMap<String, String>();
					for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling())
						if (f instanceof Element)
							r.put(f.getNodeName(), f.getTextContent().trim());
					table(n.getNodeName()).add(r);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 一张表（user, card, shop, app, scenery, explain, map_section, map, comment, strategy, order, favourable, trip, weibo_user；运行中加入 sms, ping, weibo_request, weibo_access, weibo_post） */
	public static synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = db.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			db.put(name, t);
		}
		return t;
	}

	/** 表中 field 等于 value 的最后一条记录，没有时 null */
	public static synchronized Map<String, String> find(String table, String field, String value) {
		Map<String, String> found = null;
		for (Map<String, String> r : table(table))
			if (value != null && value.equals(r.get(field)))
				found = r;
		return found;
	}

	/** 只供测试调用：把订单记为已付款 */
	public static synchronized void pay(String orderCode) {
		Map<String, String> o = find("order", "orderCode", orderCode);
		o.put("flag", "1");
		o.put("trade_no", "T" + orderCode);
	}

	public void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost();
			if (host == null)
				host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(u.getRawQuery(), p);
			byte[] body = read(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p, files);
			else if (ct == null || ct.contains("form-urlencoded"))
				form(new String(body, ISO), p);
			else
				files.put("body", body);
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null) {
				Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
				while (m.find())
					p.put(m.group(1), dec(m.group(2)));
			}
			synchronized (StubServer.class) {
				r = answer(host.toLowerCase(), u.getRawPath(), p, files);
			}
			if (r == null)
				r = new Reply(404, "text/plain", "没有这个地址: " + host + u.getRawPath());
		} catch (Exception e) {
			r = new Reply(500, "text/plain", String.valueOf(e));
		}
		if (r.location != null)
			ex.getResponseHeaders().set("Location", r.location);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		OutputStream o = ex.getResponseBody();
		o.write(r.body);
		o.close();
	}

	static Reply answer(String host, String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String hp = host + path;
		// 使用统计
		if (hp.equals("stats.travelapp.example/egoRecord.do")) {
			Map<String, String> r = new LinkedHashMap<String, String>(p);
			r.put("time", now());
			table("ping").add(r);
			return new Reply(200, "text/plain", "1");
		}
		// 升级：版本文件和安装包
		if (hp.equals(API + "/upgrade.xml")) {
			Map<String, String> a = find("app", "id", "ego");
			return xml("<update><upgrade appName=\"" + esc(a.get("name")) + "\" appPath=\"http://" + API + "/apk/ego.apk\" versionName=\""
					+ esc(a.get("versionName")) + "\" versionCode=\"" + esc(a.get("versionCode")) + "\" force=\"" + esc(a.get("force")) + "\"/></update>");
		}
		if (host.equals(API) && path.startsWith("/apk/"))
			return apk(path.substring(5).replace(".apk", ""));
		if (hp.equals(TRAVEL + "/mobileDownloadScenic.do"))
			return apk("scenic");
		if (hp.equals(TRAVEL + "/mobileDownloadStrategy.do"))
			return apk("strategy");

		// 账户
		if (hp.equals(API + "/register.do")) {
			String n = p.get("username"), pw = p.get("password"), e = p.get("emailaddress"), m = "1";
			if (empty(n) || empty(pw))
				m = "0";
			else if (user(n) != null)
				m = "2";
			else if (!empty(e) && !"null".equals(e))
				newUser(n, pw).put("email_address", e);
			else
				newUser(n, pw);
			return wrapped("<register><massage>" + m + "</massage></register>");
		}
		if (hp.equals(API + "/mobileRegister.do")) {
			String phone = p.get("userName"), m = "1";
			if (phone == null || !phone.matches("1\\d{10}"))
				m = "0";
			else if (user(phone) != null)
				m = "2";
			else
				sms(newUser(phone, String.valueOf(100000 + random.nextInt(900000))));
			return xml("<register><massage>" + m + "</massage></register>");
		}
		if (hp.equals(API + "/forgetPassword.do")) {
			Map<String, String> u = user(p.get("userName"));
			if (u != null)
				sms(u);
			return xml("<register><massage>" + (u != null ? "1" : "2") + "</massage></register>");
		}
		if (hp.equals(API + "/mobileLogin.do")) {
			Map<String, String> u = login(p.get("userName"), p.get("password"));
			return xml(u == null ? "<register><result>false</result></register>" : "<register><result>true</result><userId>" + u.get("user_id")
					+ "</userId><userName>" + esc(u.get("user_name")) + "</userName></register>");
		}
		if (hp.equals(API + "/login.do")) {
			Map<String, String> u = login(p.get("username"), p.get("password"));
			return wrapped(u == null ? "<user><message>0</message></user>" : userXml(u, "<message>1</message>"));
		}
		if (hp.equals(TRAVEL + "/searchUser.do")) {
			Map<String, String> u = p.containsKey("userId") ? find("user", "user_id", p.get("userId")) : user(p.get("user_name"));
			return wrapped(u == null ? null : userXml(u, ""));
		}
		if (hp.equals(TRAVEL + "/updateUser.do")) {
			Map<String, String> u = find("user", "user_id", p.get("userId"));
			String[] names = { "userName", "user_name", "password", "password", "emailAddress", "email_address", "nickname", "nick_name",
					"mobilePhone", "mobile_phone", "card", "card" };
			for (int i = 0; u != null && i < names.length; i += 2)
				if (!empty(p.get(names[i])))
					u.put(names[i + 1], p.get(names[i]));
			return wrapped("<update><message>" + (u != null ? "1" : "0") + "</message></update>");
		}

		// 旅游一卡通
		if (path.equals("/active.do") && (host.equals("activation.example") || host.equals("mobile.cardservice.example"))) {
			Map<String, String> c = find("card", "member_num", p.get("memberNum"));
			String m;
			if (c == null)
				m = "此卡号未登记";
			else if (!empty(c.get("active_date")))
				m = "此卡号可能已被激活了";
			else if (!c.get("init_password").equals(p.get("initPassword")))
				m = "卡的初始密码输入不正确";
			else {
				c.put("active_date", now().substring(0, 10));
				c.put("nick_name", dec(p.get("nickName")));
				c.put("mobile", p.get("mobile"));
				Map<String, String> u = find("user", "mobile_phone", p.get("mobile"));
				if (u != null)
					u.put("card", c.get("member_num"));
				return new Reply(200, "text/html; charset=UTF-8", "激活成功");
			}
			return new Reply(200, "text/html; charset=UTF-8", m + "<script>alert('" + m + "')</script>");
		}
		if (hp.equals(API + "/searchCardPrice.do")) {
			int[] cs = cardPrice(null);
			return wrapped("<card_price><count>" + cs[0] + "</count><sum>" + cs[1] + "</sum></card_price>");
		}
		if (hp.equals("shop.travelapp.example/travelcard.html")) {
			Map<String, String> s = find("shop", "id", "card");
			StringBuilder names = new StringBuilder();
			int[] cs = cardPrice(names);
			return html("<h3>" + esc(s.get("name")) + "</h3><p>售价 " + s.get("price") + " 元，有效期一年</p><p>持卡可免费游览 " + cs[0]
					+ " 个景点，门票总值 " + cs[1] + " 元：" + names + "</p><p>订购电话 " + s.get("phone") + "</p>");
		}

		// 景点
		if (hp.equals("mobile.tourapp.example/searchXml.do")) {
			String t = p.get("xmlType");
			if ("3".equals(t) || "4".equals(t)) {
				StringBuilder sb = new StringBuilder();
				int total = 0;
				for (Map<String, String> s : table("scenery"))
					if (s.get("city_id").equals(p.get("cityid")) && ("3".equals(t) || "1".equals(s.get("gratis_type")) || "2".equals(s.get("gratis_type")))) {
						total++;
						if (after(s.get("update_date"), p.get("updateDate")))
							sb.append(rec("scenery", s));
					}
				return wrapped(sb.length() == 0 ? null : "<scenerys city_id=\"" + esc(p.get("cityid")) + "\" total=\"" + total + "\">" + sb + "</scenerys>");
			}
			if ("5".equals(t))
				return wrapped(explains(p.get("sceneryid"), false));
		}
		if (path.equals("/searchExplainXML.do")
				&& (host.equals("mobile.guide.example") || host.equals("api.scenic-guide.example") || host.equals("app.example"))) {
			Map<String, String> e = find("explain", "explain_id", p.get("explainId"));
			return wrapped(e == null ? null : "<explain><explain_id>" + e.get("explain_id") + "</explain_id><explain_content>"
					+ esc(e.get("explain_content")) + "</explain_content></explain>");
		}
		if (hp.equals(API + "/searchSceneryMap.do")) {
			Map<String, String> s = find("scenery", "scenery_id", p.get("sceneryid"));
			return wrapped(s == null ? null : "<scenerys>" + rec("scenery", s, "scenery_id", "scenery_name", "longs", "lat") + "</scenerys>");
		}
		if (hp.equals(API + "/updateTicketByTime.do")) {
			StringBuilder sb = new StringBuilder("<scenerys>");
			for (Map<String, String> s : table("scenery"))
				if (after(s.get("update_date"), p.get("updateTime")))
					sb.append(rec("scenery", s, "scenery_id", "scenery_name", "scenic_ticket", "member_ticket", "ego_price", "update_date"));
			return xml(sb + "</scenerys>");
		}
		if (hp.equals(API + "/addSceneryComment.do")) {
			// 点评框把景点 id 当 orderId、用户名当 userId 传来
			Map<String, String> o = find("order", "orderCode", p.get("orderId")), u = find("user", "user_id", p.get("userId"));
			u = u != null ? u : user(p.get("userId"));
			String sid = o != null ? o.get("scenery_id") : find("scenery", "scenery_id", p.get("orderId")) != null ? p.get("orderId") : null;
			if (sid == null || empty(p.get("content")))
				return xml("<sceneryComment><result>0</result></sceneryComment>");
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("comment_id", next("comment", "comment_id"));
			c.put("scenery_id", sid);
			c.put("user_id", u == null ? p.get("userId") : u.get("user_id"));
			c.put("user_name", u == null ? p.get("userId") : empty(u.get("nick_name")) ? u.get("user_name") : u.get("nick_name"));
			c.put("create_time", now());
			c.put("content", p.get("content"));
			c.put("satisfaction", p.get("satisfaction"));
			table("comment").add(c);
			return xml("<sceneryComment><result>1</result><sceneryId>" + sid + "</sceneryId><content>" + esc(p.get("content")) + "</content></sceneryComment>");
		}
		if (hp.equals(API + "/searchSceneryComment.do")) {
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> c : table("comment"))
				if (c.get("scenery_id").equals(p.get("sceneryid")))
					sb.append(rec("comment", c, "user_name", "create_time", "content", "satisfaction"));
			return wrapped(sb.length() == 0 ? null : "<comments>" + sb + "</comments>");
		}
		if (host.equals("res.travelapp.example")) {
			if (path.startsWith("/zip/"))
				return bin("application/zip", spotZip(path.substring(5).replace(".zip", "")));
			if (path.startsWith("/map/"))
				return bin("application/zip", mapZip(path.substring(5).replace(".zip", "")));
			return bin(path.endsWith(".mp3") ? "audio/mpeg" : "image/png", res(RES + path.substring(1)));
		}

		// 攻略
		if (host.equals("mobile.guideservice.example") || host.equals("mobile.guide-service.example")) {
			if (path.equals("/searchXml.do") && "8".equals(p.get("xmlType"))) {
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> g : table("strategy"))
					if (p.containsKey("strategyId") ? g.get("strategy_id").equals(p.get("strategyId"))
							: g.get("province_id").equals(p.get("provinceId")) && after(g.get("update_date"), p.get("updateDate")))
						sb.append(rec("strategy", g));
				return wrapped(sb.length() == 0 ? null : "<zyt><type>8</type><strategy_list>" + sb + "</strategy_list></zyt>");
			}
			if (path.startsWith("/guide/"))
				for (Map<String, String> g : table("strategy"))
					if (g.get("download_url").endsWith(path)) {
						g.put("android_download_count", String.valueOf(Integer.parseInt(g.get("android_download_count")) + 1));
						return bin("application/zip", guideZip(g, path.substring(7).replace(".zip", "")));
					}
		}

		// 门票订单、优惠、二维码、网页支付
		if (hp.equals(API + "/sceneryReservations.do")) {
			Map<String, String> s = find("scenery", "scenery_id", p.get("sceneryId"));
			int n = num(p.get("personalTicketNum"));
			if (s == null || find("user", "user_id", p.get("userId")) == null || n <= 0 || empty(p.get("getName")) || empty(p.get("getPhone"))
					|| empty(p.get("gotoDate")))
				return xml("<reservation><result>0</result></reservation>");
			Map<String, String> o = new LinkedHashMap<String, String>();
			String code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + table("order").size();
			o.put("order_id", next("order", "order_id"));
			o.put("order_type", "1");
			o.put("user_id", p.get("userId"));
			o.put("scenery_id", s.get("scenery_id"));
			o.put("scenicName", s.get("scenery_name"));
			o.put("orderCode", code);
			o.put("goToDate", p.get("gotoDate"));
			o.put("getName", p.get("getName"));
			o.put("getPhone", p.get("getPhone"));
			o.put("ticketId", p.get("personalTicketId"));
			o.put("count", String.valueOf(n));
			o.put("price", s.get("ego_price"));
			o.put("total", String.valueOf(n * num(s.get("ego_price"))));
			o.put("paywayId", p.get("paywayId"));
			o.put("flag", "2");
			o.put("create_time", now());
			table("order").add(o);
			return xml("<reservation><result>1</result><orderCode>" + code + "</orderCode></reservation>");
		}
		if (hp.equals(API + "/searchSceneryReservations.do"))
			return wrapped(orders(p.get("userId"), "1"));
		if (hp.equals("mobile.travel-app.example/searchOrder.do"))
			return wrapped(orders(p.get("userId"), p.get("orderType")));
		if (hp.equals("mobile.travel-app.example/searchFavourable.do")) {
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> f : table("favourable"))
				if (f.get("end_date").compareTo(now()) >= 0)
					sb.append(rec("favourable", f));
			return wrapped(sb.length() == 0 ? null : "<favourables>" + sb + "</favourables>");
		}
		if (hp.equals("mobile.travelapp.example/searchPlanar.do")) {
			Map<String, String> u = find("user", "user_id", p.get("userId"));
			return wrapped(u == null || empty(u.get("card")) ? null : "<planar><user_id>" + u.get("user_id") + "</user_id><card>" + u.get("card")
					+ "</card><pic_url>http://mobile.travelapp.example/planar/" + u.get("user_id") + ".png</pic_url></planar>");
		}
		if (host.equals("mobile.travelapp.example") && path.startsWith("/planar/")) {
			Map<String, String> u = find("user", "user_id", path.substring(8).replace(".png", ""));
			return u == null || empty(u.get("card")) ? null : bin("image/png", codePng(u.get("card")));
		}
		if (hp.equals(API + "/alipayWap.do")) {
			Map<String, String> o = find("order", "orderCode", p.get("orderCode"));
			if (o == null)
				return html("<p>订单不存在</p>");
			boolean paid = "1".equals(o.get("flag"));
			if (p.containsKey("confirm"))
				return new Reply(PAY_RETURN + "?result=" + (paid ? "success" : "fail") + "&out_trade_no=" + o.get("orderCode") + "&trade_no="
						+ (paid ? o.get("trade_no") : ""));
			return html("<h3>网页支付</h3><p>订单号 " + o.get("orderCode") + "</p><p>" + esc(o.get("scenicName")) + " × " + o.get("count") + "</p><p>应付 "
					+ o.get("total") + " 元</p><p>状态：" + (paid ? "已付款" : "未付款") + "</p><form action=\"/alipayWap.do\"><input type=\"hidden\" name=\"orderCode\" value=\""
					+ o.get("orderCode") + "\"/><input type=\"hidden\" name=\"confirm\" value=\"1\"/><input type=\"submit\" value=\"确认付款\"/></form>");
		}
		if (hp.equals(API + "/alipayReturn.do")) {
			Map<String, String> o = find("order", "orderCode", p.get("out_trade_no"));
			return html("<p>支付结果：" + (o != null && "1".equals(o.get("flag")) ? "已付款" : "未付款") + "</p>");
		}

		// 轨迹社区
		if (hp.equals(TRAVEL + "/searchXml.do") && "9".equals(p.get("xmlType"))) {
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> t : table("trip"))
				sb.append(rec("trip", t, "trip_id", "trip_name", "download_url"));
			return wrapped(sb.length() == 0 ? null : "<zyt><type>track</type><trip_list>" + sb + "</trip_list></zyt>");
		}
		if (host.equals(TRAVEL) && path.startsWith("/tracks/"))
			return bin("application/zip", trackZip(path.substring(8).replace(".ego", "")));
		if (hp.equals(TRAVEL + "/uploadTrack.do")) {
			String ok = upload(p, files);
			return new Reply("1".equals(ok) ? 200 : 400, "text/xml; charset=UTF-8", DECL + "<result>" + ok + "</result>");
		}

		// 新浪微博
		if (host.equals(WEIBO))
			return weibo(path, p, files);
		return null;
	}

	static Reply weibo(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		// Any consumer key gets a request token here, since neither the key nor oauth_signature is
		// checked, while an OAuth 1.0 provider verifies the signature with the consumer secret
		// before issuing one.
		if (path.equals("/oauth/request_token")) {
			Map<String, String> t = token("weibo_request", p.get("oauth_consumer_key"));
			t.put("callback", p.get("oauth_callback"));
			return text("oauth_token=" + t.get("token") + "&oauth_token_secret=" + t.get("secret") + "&oauth_callback_confirmed=true");
		}
		if (path.equals("/oauth/authorize")) {
			Map<String, String> t = find("weibo_request", "token", p.get("oauth_token"));
			if (t == null)
				return new Reply(401, "text/html; charset=UTF-8", "oauth_token 无效");
			String msg = "";
			if (p.containsKey("userId")) {
				Map<String, String> u = find("weibo_user", "name", p.get("userId"));
				if (u != null && u.get("password").equals(p.get("passwd"))) {
					t.put("user_id", u.get("user_id"));
					t.put("verifier", String.valueOf(100000 + random.nextInt(900000)));
					// The user is always sent back to the stored callback with token and verifier;
					// under OAuth 1.0a a callback of "oob" instead means the provider shows the
					// verifier to the user.
					String cb = t.get("callback");
					return new Reply(cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + t.get("token") + "&oauth_verifier=" + t.get("verifier"));
				}
				msg = "<p>帐号或密码错误</p>";
			}
			return html("<h3>授权应用访问你的微博帐号</h3>" + msg + "<form action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
					+ t.get("token") + "\"/>帐号<input name=\"userId\"/>密码<input type=\"password\" name=\"passwd\"/><input type=\"submit\" value=\"登录并授权\"/></form>");
		}
		if (path.equals("/oauth/access_token")) {
			// The request token is found by the verifier alone, and oauth_token is optional here;
			// OAuth 1.0a requires that token and a signature made with its secret, neither of
			// which is verified.
			Map<String, String> t = find("weibo_request", "verifier", p.get("oauth_verifier"));
			if (t == null || p.containsKey("oauth_token") && !t.get("token").equals(p.get("oauth_token")))
				return new Reply(401, "text/plain", "error_code=401&error=invalid_verifier");
			table("weibo_request").remove(t);
			Map<String, String> a = token("weibo_access", t.get("consumer"));
			a.put("user_id", t.get("user_id"));
			return text("oauth_token=" + a.get("token") + "&oauth_token_secret=" + a.get("secret") + "&user_id=" + a.get("user_id"));
		}
		if (path.equals("/statuses/update.json") || path.equals("/statuses/upload.json")) {
			// Only the presence of a known access token is checked, not the signature or the token
			// secret; the public API accepts only requests signed under OAuth 1.0.
			Map<String, String> a = find("weibo_access", "token", p.get("oauth_token"));
			byte[] pic = files.get("pic");
			String status = p.get("status") == null ? "" : p.get("status");
			if (a == null)
				return new Reply(401, "application/json", "{\"error_code\":401,\"error\":\"token invalid\"}");
			if (status.length() > 140 || status.length() == 0 && pic == null || path.contains("upload") && pic == null)
				return new Reply(400, "application/json", "{\"error_code\":400,\"error\":\"content is empty or too long\"}");
			Map<String, String> post = new LinkedHashMap<String, String>();
			post.put("id", next("weibo_post", "id"));
			post.put("user_id", a.get("user_id"));
			post.put("text", status);
			post.put("created_at", now());
			if (pic != null) {
				post.put("pic", p.get("pic.filename") + " (" + pic.length + " bytes)");
				blobs.put("pic" + post.get("id"), pic);
			}
			table("weibo_post").add(post);
			// The reply holds only id, created_at, text and the user's id, whereas the public
			// API's status object carries many more fields, such as the full user profile.
			return new Reply(200, "application/json; charset=UTF-8", "{\"id\":" + post.get("id") + ",\"created_at\":\"" + post.get("created_at")
					+ "\",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\",\"user\":{\"id\":"
					+ a.get("user_id") + "}}");
		}
		return null;
	}

	// ---- 各接口的实际工作 ----

	static Reply apk(String id) throws IOException {
		Map<String, String> a = find("app", "id", id);
		if (a == null)
			return null;
		a.put("downloads", String.valueOf(num(a.get("downloads")) + 1));
		Map<String, byte[]> z = new LinkedHashMap<String, byte[]>();
		z.put("AndroidManifest.xml", ("<manifest package=\"" + a.get("package") + "\" versionCode=\"" + a.get("versionCode") + "\" versionName=\""
				+ a.get("versionName") + "\" label=\"" + a.get("name") + "\"/>").getBytes(UTF8));
		return bin("application/vnd.android.package-archive", zip(z));
	}

	static Map<String, String> user(String name) {
		Map<String, String> u = find("user", "user_name", name);
		return u != null ? u : find("user", "mobile_phone", name);
	}

	static Map<String, String> login(String name, String password) {
		Map<String, String> u = user(name);
		// 登录页只收八位卡号或邮箱
		if (u == null && !empty(name))
			u = find("user", name.contains("@") ? "email_address" : "card", name);
		return u != null && u.get("password").equals(password) ? u : null;
	}

	static Map<String, String> newUser(String name, String password) {
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("user_id", next("user", "user_id"));
		u.put("user_name", name);
		u.put("password", password);
		u.put("nick_name", "");
		u.put("mobile_phone", name.matches("1\\d{10}") ? name : "");
		u.put("card", "");
		u.put("email_address", "");
		table("user").add(u);
		return u;
	}

	/** 短信：把密码发到用户手机（记在 sms 表里） */
	static void sms(Map<String, String> u) {
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("phone", empty(u.get("mobile_phone")) ? u.get("user_name") : u.get("mobile_phone"));
		s.put("text", "您的登录密码是" + u.get("password"));
		s.put("time", now());
		table("sms").add(s);
	}

	/** 用户信息；持卡用户加上卡的开卡、激活、到期日期和剩余次数 */
	static String userXml(Map<String, String> u, String extra) {
		StringBuilder sb = new StringBuilder("<user>" + extra);
		for (Map.Entry<String, String> e : u.entrySet())
			el(sb, e.getKey(), e.getValue());
		Map<String, String> c = find("card", "member_num", u.get("card"));
		if (c != null && !empty(c.get("active_date"))) {
			el(sb, "card_begin_date", c.get("begin_date"));
			el(sb, "card_active_date", c.get("active_date"));
			el(sb, "card_expire_date", c.get("expire_date"));
			el(sb, "count", c.get("count"));
		}
		return sb + "</user>";
	}

	/** 一卡通免费景点个数和门票总值 */
	static int[] cardPrice(StringBuilder names) {
		int[] cs = new int[2];
		for (Map<String, String> s : table("scenery"))
			if ("1".equals(s.get("gratis_type"))) {
				cs[0]++;
				cs[1] += num(s.get("scenic_ticket"));
				if (names != null)
					names.append(names.length() == 0 ? "" : "、").append(s.get("scenery_name"));
			}
		return cs;
	}

	/** 景点的讲解；texts 为 false 时（在线列表）只有主讲解（景点介绍）带正文，其余的正文由 searchExplainXML.do 取 */
	static String explains(String sceneryId, boolean texts) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> e : table("explain"))
			if (e.get("scenery_id").equals(sceneryId)) {
				Map<String, String> x = new LinkedHashMap<String, String>(e);
				if (!texts && !"1".equals(e.get("flag")))
					x.remove("explain_content");
				sb.append(rec("explain", x));
			}
		return sb.length() == 0 ? null : "<explains scenery_id=\"" + esc(sceneryId) + "\">" + sb + "</explains>";
	}

	static String orders(String userId, String type) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> o : table("order"))
			if (o.get("user_id").equals(userId) && o.get("order_type").equals(type))
				sb.append(rec("order", o));
		return sb.length() == 0 ? null : "<orders>" + sb + "</orders>";
	}

	/** 景点讲解包 <name>.zip：<name>.xml（讲解列表，包装后）和讲解用到的图片、录音 */
	static byte[] spotZip(String name) throws IOException {
		Map<String, String> main = find("explain", "downurl", RES + "zip/" + name + ".zip");
		if (main == null)
			return null;
		Map<String, byte[]> z = new LinkedHashMap<String, byte[]>();
		z.put(name + ".xml", (DECL + envelope(explains(main.get("scenery_id"), true))).getBytes(UTF8));
		for (Map<String, String> e : table("explain"))
			if (e.get("scenery_id").equals(main.get("scenery_id"))) {
				put(z, e.get("explain_img"));
				put(z, e.get("mp3_url"));
			}
		return zip(z);
	}

	/** 导览图包 <id>.zip：<id>.xml（<tutorials> 下的切片 <section> 和讲解点 <map>）和切片图片 */
	static byte[] mapZip(String id) throws IOException {
		StringBuilder sb = new StringBuilder();
		Map<String, byte[]> z = new LinkedHashMap<String, byte[]>();
		Map<String, String> first = null;
		for (Map<String, String> m : table("map_section"))
			if (m.get("scenery_id").equals(id)) {
				first = first == null ? m : first;
				sb.append(rec("section", m, "indexes", "x", "y", "with", "hight", "pic_url"));
				put(z, RES + "img/" + m.get("pic_url"));
			}
		if (first == null)
			return null;
		for (Map<String, String> m : table("map"))
			if (m.get("scenery_id").equals(id))
				sb.append(rec("map", m));
		z.put(id + ".xml", (DECL + "<tutorials map_id=\"" + first.get("map_id") + "\" map_name=\"" + esc(first.get("map_name")) + "\">" + sb
				+ "</tutorials>").getBytes(UTF8));
		return zip(z);
	}

	/**
	 * 攻略包（平铺：一个 XML 加图片）。第 1 页封面、第 2 页解读由攻略记录生成，其后是 data/guide/<name>.txt 的各页，
	 * 每行：栏目|栏目图标|页型|标题|图片|文字底图|文字颜色|正文；同一栏目连续的行归入一个栏目，页号 1..N 依次编排。
	 */
	static byte[] guideZip(Map<String, String> g, String name) throws IOException {
		String cover = g.get("strategy_img_path").substring(g.get("strategy_img_path").lastIndexOf('/') + 1);
		List<String[]> pages = new ArrayList<String[]>();
		pages.add(new String[] { "封面", "", "1", "", cover, "", "000000", "" });
		pages.add(new String[] { "解读", "", "1", g.get("strategy_name"), cover, "", "000000", g.get("introduction") });
		File f = new File(DATA, "guide/" + name + ".txt");
		if (f.exists())
			for (String l : new String(Files.readAllBytes(f.toPath()), UTF8).split("\r?\n"))
				if (l.contains("|"))
					pages.add(l.split("\\|", -1));
		StringBuilder sb = new StringBuilder("<zyt>");
		el(sb, "city_id", g.get("city_id"));
		el(sb, "strategy_name", g.get("strategy_name"));
		el(sb, "strategy_date", g.get("strategy_date"));
		el(sb, "version", g.get("version"));
		el(sb, "pic_url", cover);
		sb.append("<strategy_list>");
		Map<String, byte[]> z = new LinkedHashMap<String, byte[]>();
		String section = null;
		int c = 0;
		for (int i = 0; i < pages.size(); i++) {
			String[] x = pages.get(i);
			if (!x[0].equals(section)) {
				sb.append(section == null ? "" : "</content_list></strategy>").append("<strategy><content_id>" + ++c + "</content_id>");
				section = x[0];
				el(sb, "content_name", section);
				el(sb, "content_pic_url", x[1]);
				el(sb, "indexes", String.valueOf(c));
				el(sb, "is_show", c == 1 ? "0" : "1");
				sb.append("<content_list>");
			}
			sb.append("<content><info_indexes>" + (i + 1) + "</info_indexes>");
			el(sb, "info_title", x[3]);
			el(sb, "info_pic_url", x[4]);
			el(sb, "down_pic_url", x[5]);
			el(sb, "content_info", x[7]);
			el(sb, "content_color", x[6]);
			el(sb, "page_type", x[2]);
			sb.append("</content>");
			for (int k : new int[] { 1, 4, 5 })
				put(z, RES + "img/" + x[k]);
		}
		z.put(name + ".xml", (DECL + envelope(sb + "</content_list></strategy></strategy_list></zyt>")).getBytes(UTF8));
		return zip(z);
	}

	/** 轨迹包（.ego）：上传的原样返回；数据里的由 tracks/<id>.xml 和其中 large-src-url 指明的照片组成 */
	static byte[] trackZip(String id) throws IOException {
		if (blobs.containsKey("trip" + id))
			return blobs.get("trip" + id);
		File f = new File(DATA, "tracks/" + id + ".xml");
		if (find("trip", "trip_id", id) == null || !f.exists())
			return null;
		Map<String, byte[]> z = new LinkedHashMap<String, byte[]>();
		byte[] x = Files.readAllBytes(f.toPath());
		z.put(id + ".xml", x);
		Matcher m = Pattern.compile("<large-src-url>file://([^<]+)<").matcher(new String(x, UTF8));
		while (m.find())
			z.put(m.group(1), Files.readAllBytes(new File(DATA, "tracks/" + m.group(1)).toPath()));
		return zip(z);
	}

	/** 上传轨迹：须是含 <zyt> 轨迹 XML 的 zip；成功后出现在社区轨迹列表里 */
	static String upload(Map<String, String> p, Map<String, byte[]> files) throws IOException {
		byte[] b = null;
		for (Map.Entry<String, byte[]> e : files.entrySet())
			b = e.getValue();
		String name = null;
		if (b != null) {
			ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(b));
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				Matcher m = Pattern.compile("<zyt>[\\s\\S]*?<name>([^<]*)</name>").matcher(new String(read(in), UTF8));
				if (e.getName().endsWith(".xml") && m.find())
					name = m.group(1);
			}
		}
		if (name == null)
			return "0";
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("trip_id", next("trip", "trip_id"));
		t.put("trip_name", empty(p.get("trackName")) ? name : p.get("trackName"));
		t.put("user_id", p.get("userId"));
		t.put("download_url", "http://" + TRAVEL + "/tracks/" + t.get("trip_id") + ".ego");
		t.put("time", now());
		table("trip").add(t);
		blobs.put("trip" + t.get("trip_id"), b);
		return "1";
	}

	static Map<String, String> token(String table, String consumer) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("token", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		t.put("secret", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		t.put("consumer", consumer);
		table(table).add(t);
		return t;
	}

	/** 用户卡号的二维图形码（三个角的定位块，其余格子依次是卡号各字节的位），灰度 PNG */
	static byte[] codePng(String text) throws IOException {
		int m = 25, sc = 6, w = m * sc, k = 0;
		byte[] b = text.getBytes(UTF8), raw = new byte[w * (w + 1)];
		boolean[][] g = new boolean[m][m];
		for (int y = 0; y < m; y++)
			for (int x = 0; x < m; x++) {
				int fx = x < 8 ? x : x - (m - 7), fy = y < 8 ? y : y - (m - 7);
				if ((x < 8 || x >= m - 8) && (y < 8 || y >= m - 8) && !(x >= m - 8 && y >= m - 8)) {
					g[x][y] = fx >= 0 && fx < 7 && fy >= 0 && fy < 7 && (fx % 6 == 0 || fy % 6 == 0 || fx > 1 && fx < 5 && fy > 1 && fy < 5);
				} else {
					g[x][y] = k < b.length * 8 && (b[k / 8] >> (7 - k % 8) & 1) == 1;
					k++;
				}
			}
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++)
				raw[y * (w + 1) + 1 + x] = (byte) (g[x / sc][y / sc] ? 0 : 255);
		ByteArrayOutputStream o = new ByteArrayOutputStream(), d = new ByteArrayOutputStream();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 0, 0, 0, 0 });
		DeflaterOutputStream z = new DeflaterOutputStream(d);
		z.write(raw);
		z.close();
		chunk(o, "IDAT", d.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	static void chunk(OutputStream o, String type, byte[] d) throws IOException {
		DataOutputStream s = new DataOutputStream(o);
		CRC32 c = new CRC32();
		c.update(type.getBytes(ISO));
		c.update(d);
		s.writeInt(d.length);
		s.writeBytes(type);
		s.write(d);
		s.writeInt((int) c.getValue());
	}

	// ---- 小工具 ----

	/** 包装：<root><xml><xml_file>Base64(gzip(UTF-8))</xml_file></xml></root>，没有数据时为 0 */
	static String envelope(String inner) throws IOException {
		String t = "0";
		if (inner != null) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			GZIPOutputStream z = new GZIPOutputStream(b);
			z.write((DECL + inner).getBytes(UTF8));
			z.close();
			t = Base64.getEncoder().encodeToString(b.toByteArray());
		}
		return "<root><xml><xml_file>" + t + "</xml_file></xml></root>";
	}

	static Reply wrapped(String inner) throws IOException {
		return xml(envelope(inner));
	}

	static Reply xml(String s) {
		return new Reply(200, "text/xml; charset=UTF-8", DECL + s);
	}

	static Reply text(String s) {
		return new Reply(200, "text/plain; charset=UTF-8", s);
	}

	static Reply html(String body) {
		return new Reply(200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"/></head><body>" + body + "</body></html>");
	}

	static Reply bin(String type, byte[] b) {
		return b == null ? null : new Reply(200, type, b);
	}

	/** res 主机上某地址对应的数据文件内容，没有时 null */
	static byte[] res(String url) throws IOException {
		if (url == null || !url.startsWith(RES) || url.contains(".."))
			return null;
		File f = new File(DATA, "files/" + url.substring(RES.length()));
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	static void put(Map<String, byte[]> z, String url) throws IOException {
		byte[] b = res(url);
		if (b != null)
			z.put(url.substring(url.lastIndexOf('/') + 1), b);
	}

	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			z.putNextEntry(new ZipEntry(e.getKey()));
			z.write(e.getValue());
			z.closeEntry();
		}
		z.close();
		return b.toByteArray();
	}

	static String rec(String tag, Map<String, String> r, String... fields) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (String f : fields.length == 0 ? r.keySet().toArray(new String[0]) : fields)
			el(sb, f, r.get(f));
		return sb + "</" + tag + ">";
	}

	static void el(StringBuilder sb, String tag, String v) {
		sb.append('<').append(tag).append('>').append(esc(v)).append("</").append(tag).append('>');
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 下一个编号：表中最大编号加一 */
	static String next(String table, String field) {
		int n = 0;
		for (Map<String, String> r : table(table))
			n = Math.max(n, num(r.get(field)));
		return String.valueOf(n + 1);
	}

	/** 更新时间晚于 since（没给时算是） */
	static boolean after(String date, String since) {
		return empty(since) || "null".equals(since) || date.compareTo(since) > 0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 查询串的值：原字节按 UTF-8，再做 %XX 解码 */
	static String dec(String s) {
		if (s == null)
			return null;
		s = new String(s.getBytes(ISO), UTF8);
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s != null && s.length() > 0)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
	}

	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String s = new String(body, ISO), b = "--" + boundary;
		for (int i = s.indexOf(b), h, next; i >= 0; i = next + 2) {
			h = s.indexOf("\r\n\r\n", i);
			next = h < 0 ? -1 : s.indexOf("\r\n" + b, h);
			if (next < 0)
				break;
			String head = s.substring(i, h);
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!n.find())
				continue;
			byte[] v = Arrays.copyOfRange(body, h + 4, next);
			if (f.find()) {
				files.put(n.group(1), v);
				p.put(n.group(1) + ".filename", f.group(1));
			} else
				p.put(n.group(1), new String(v, UTF8));
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			o.write(buf, 0, n);
		return o.toByteArray();
	}

	/** 一个应答 */
	static class Reply {
		int code;
		String type, location;
		byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Reply(int code, String type, String body) {
			this(code, type, body.getBytes(UTF8));
		}

		/** 转向 */
		Reply(String location) {
			this(302, "text/plain", new byte[0]);
			this.location = location;
		}
	}
}
