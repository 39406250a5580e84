/*
 * Calls a travel service over HTTP and turns each XML reply into model objects. Public do* methods
 * build a URL or a form-field map, fetch the body through NetUtil.doPost or HttpURlConn, and hand
 * the text to a private parser that fills one model or a list. HttpURlConn(url, true) also runs
 * the download through parseXml, which reads a wrapper document and unzips the payload with
 * GZipUtil. Parsing has side effects on static state: doLoginGet sets
 * UserEditActivity.wdepUserData, and MenuHandler writes upgrade values into GlobalStatic.
 * getMenuData is the only instance method, because its SAX handler is a non-static inner class.
 */
package com.talvetro.ego.util;

import android.util.Log;
import android.util.Xml;

import com.talvetro.ego.model.DaoLanTuData;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.LoginData;
import com.talvetro.ego.model.MainGridViewData;
import com.talvetro.ego.model.MapInfoData;
import com.talvetro.ego.model.RegisterInfoData;
import com.talvetro.ego.model.order.Comments;
import com.talvetro.ego.model.order.ScenicOrder;
import com.talvetro.ego.util.wdep.WdepUserUtil;
import com.talvetro.ego.view.wdep.UserEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {

	/**
	 * 按更新时间更新景点数据
	 */
	 public static String doUpdateScenic(String updateTime) throws Exception {
		// Sends updateTime as the single form field and returns the reply text as it is, without
		// parsing.
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("updateTime", updateTime);
		MsgModel objMsgModel = NetUtil.doPost("http://api.travelapp.example/updateTicketByTime.do", map);
		return objMsgModel.getMsg();
	}
	 
	 
	/**
	 * 得到地图数据 MapInfoData
	 */
	public static List<MapInfoData> doGet(String secnicid) throws Exception {
		// 连接路径
		URL url = new URL("http://api.travelapp.example/searchSceneryMap.do?sceneryid="
				+ secnicid);
		// 连接，从网络上取得XML
		String xml = HttpURlConn(url, true);
		// A null here comes from parseXml when the reply is blank or "null" or lacks a single
		// nested xml element; an empty list is returned instead of passing null to the parser.
		if (xml == null) {
			return new ArrayList<MapInfoData>();
		}
		return getMapData(xml);
	}
	/**
	 * 注册 RegisterInfoData
	 */
	public static RegisterInfoData doRegisterGet(String username)
			throws Exception {
		// 连接路径
		URL url = new URL("http://api.travelapp.example/mobileRegister.do?userName="
				+ URLEncoder.encode(username, "UTF-8"));

		// 连接，从网络上取得XML
		String xml = HttpURlConn(url, false);

		// Fetches the plain reply with no unzip step; only the massage element's text is copied
		// into the result.
		return getRegisterData(xml);
	}
	
	/**
	 * 忘记密码 RegisterInfoData
	 */
	public static RegisterInfoData doForgetPasswordGet(String username) throws Exception {
		// 连接路径
		URL url = new URL("http://api.travelapp.example/forgetPassword.do?userName="
				+ URLEncoder.encode(username, "UTF-8"));
		// 连接，从网络上取得XML
		String xml = HttpURlConn(url, false);

		// Uses the same plain fetch and massage-only parsing as the one-argument registration.
		return getRegisterData(xml);
	}


	/**
	 * 添加订单 ScenicOrder
	 * 
	 * @throws Exception
	 * 
	 */
	public static ScenicOrder doAddOrder(ScenicOrder scenicOrder)
			throws Exception {
		// Most fields come from the order's getters; reserveMode is always "2" and the two code
		// fields are always sent empty.
		Map<String, String> map = new HashMap<String, String>(9);
		map.put("sceneryId", scenicOrder.getScenicId());
		map.put("userId", scenicOrder.getUserId());
		map.put("gotoDate", scenicOrder.getTime());
		map.put("getName", scenicOrder.getTakeUserName());
		map.put("getPhone", scenicOrder.getTakePhoneNumber());
		map.put("personalTicketId", scenicOrder.getTicketTypeId());
		map.put("personalTicketNum", scenicOrder.getCount());
		map.put("paywayId", scenicOrder.getPaywayId());
		map.put("reserveMode", "2");
		map.put("supperCode", "");
		map.put("superOrderCode", "");
		MsgModel objMsgModel = NetUtil.doPost("http://api.travelapp.example/sceneryReservations.do",
				map);
		// The reply fills a new ScenicOrder rather than the one passed in, so only returnFlag and
		// orderCode are set on the returned object.
		return getOrderResultData(objMsgModel.getMsg());
	}

	private static ScenicOrder getOrderResultData(String xml) throws Exception {
		ScenicOrder item = new ScenicOrder();
		XmlPullParser pullParser = Xml.newPullParser();
		// Trimming matters because whitespace before an XML declaration makes the parser reject
		// the document.
		pullParser.setInput(new StringReader(xml.trim()));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// nextText consumes the element's text and leaves the parser on its END_TAG, so
				// the following next() moves on to the next sibling.
				if ("result".equals(pullParser.getName())) {
					item.setReturnFlag(pullParser.nextText());
				} else if ("orderCode".equals(pullParser.getName())) {
					item.setOrderCode(pullParser.nextText());
				}
				break;
			}
			event = pullParser.next();
		}
		// If neither tag appears, the object comes back with both fields unset.
		return item;
	}

	/**
	 * 添加评论 Comments
	 */
	public static Comments doAddCommentGet(Comments comments) throws Exception {
		// Only these four fields go to the server; the reply is parsed for result, sceneryId and
		// content.
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("orderId", comments.getOrderId());
		map.put("userId", comments.getUserId());
		map.put("content", comments.getComments());
		map.put("satisfaction", comments.getSatisfaction());
		MsgModel objMsgModel = NetUtil.doPost("http://api.travelapp.example/addSceneryComment.do",
				map);
		return getCommentsData(objMsgModel.getMsg());
	}

	/**
	 * Returns null unless a sceneryComment element appears; matching tags before it are ignored,
	 * and if several appear, each one starts a fresh object, so the last one is returned.
	 */
	private static Comments getCommentsData(String xml) throws Exception {
		Comments comments = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml.trim()));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("sceneryComment".equals(pullParser.getName())) {
					comments = new Comments();
				}
				if (comments != null) {
					if ("result".equals(pullParser.getName())) {
						comments.setResult(pullParser.nextText());
					} else if ("sceneryId".equals(pullParser.getName())) {
						comments.setScenicId(pullParser.nextText());
					} else if ("content".equals(pullParser.getName())) {
						comments.setComments(pullParser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = pullParser.next();
		}
		return comments;
	}

	/**
	 * 连接网络并返回XML
	 */
	public static String HttpURlConn(URL url, boolean b) throws IOException,
			ProtocolException, Exception {

		// Only a connect timeout of 30 seconds is set; reading uses the connection's default read
		// timeout.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30 * 1000);// 设置连接超时时间
		conn.setRequestMethod("GET");// 设置请求方式

		conn.setDoInput(true);
		conn.setDoOutput(true);

		// 下载
		InputStream instream = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The finally block closes the stream and disconnects even when reading fails, and the
		// exception still reaches the caller, unlike the one-argument overload.
		try {
			instream = conn.getInputStream();

			int len;
			while (true) {
				// Reads one byte per call until -1 and keeps the whole body in memory.
				len = instream.read();
				if (len == -1) {
					break;
				}
				out.write(len);
				out.flush();
			}
		} finally {
			if (instream != null) {
				instream.close();
			}
			conn.disconnect();
		}
		byte[] b_set = out.toByteArray();
		out.close();
		// Decodes with the platform default charset, which is UTF-8 on Android.
		String xml = new String(b_set);// 下载完成后把数据转为xml

		// With b set, the body is treated as a wrapper, and the result becomes the unzipped
		// payload, "0", or null.
		if (b) {
			xml = XmlUtil.parseXml(xml);
		}

		return xml;
	}

	/**
	 * 注册 RegisterInfoData
	 */
	public static RegisterInfoData doRegisterGet(String username,
			String password, String emailaddress) throws Exception {
		// 连接路径
		URL url = new URL("http://api.travelapp.example/register.do?username="
				+ URLEncoder.encode(username, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8")
				+ "&emailaddress=" + emailaddress);
		// 连接，从网络上取得XML
		String xml = HttpURlConn(url, true);
		// Unlike the one-argument registration, this reply is unwrapped first; if parseXml returns
		// null, the trim call in getRegisterData throws a NullPointerException.
		return getRegisterData(xml);
	}

	/**
	 * 订单端登录 LoginData
	 */
	public static LoginData doOrderLoginGet(String username, String password)
			throws Exception {
		// 连接路径
		URL url = new URL("http://api.travelapp.example/mobileLogin.do?userName="
				+ URLEncoder.encode(username, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8"));
		// 连接，从网络上取得XML
		String xml = HttpURlConn(url, false);
		// The reply is fetched without unwrapping and parsed from the register element.
		return getOrderLoginData(xml);
	}

	/**
	 * 登录 LoginData
	 */
	public static LoginData doLoginGet(String username, String password)
			throws Exception {
		// 连接路径
		URL url = new URL("http://api.travelapp.example/login.do?username="
				+ URLEncoder.encode(username, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8"));
		// 连接，从网络上取得XML
		String xml = HttpURlConn(url, true);

		WdepUserUtil wdepUserUtil = new WdepUserUtil();

		// The same unwrapped text is parsed twice: first by WdepUserUtil into the static field on
		// UserEditActivity, then into LoginData. The static field is therefore assigned before the
		// login result is known.
		UserEditActivity.wdepUserData = wdepUserUtil.getData(xml);//解析用户信息
		
		// Returns null unless the reply contains a user element.
		return getLoginData(xml);
	}

	/**
	 * 解析XML字符串
	 */
	public static String parseXml(String xmlStr) throws Exception {
		String xml = null;

		// Null, blank, or the literal text "null" return null without invoking the DOM parser.
		if (xmlStr == null || xmlStr.trim().isEmpty()
				|| "null".equalsIgnoreCase(xmlStr.trim())) {
			return xml;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xmlStr.trim()));

		Document dt = db.parse(is);
		Element element = dt.getDocumentElement();

		// getElementsByTagName searches descendants only, so a root element named xml does not
		// count. Exactly one nested xml element is required, otherwise null is returned.
		NodeList downloadsNodeList = element.getElementsByTagName("xml");

		if (downloadsNodeList.getLength() == 1) {

			NodeList downloadNodeList = ((Element) downloadsNodeList.item(0))
					.getElementsByTagName("xml_file");

			// Each xml_file entry overwrites xml, so the last readable entry wins. For example,
			// entries "0" followed by a zipped payload return the unzipped payload.
			for (int i = 0; i < downloadNodeList.getLength(); i++) {
				try {
					Element downloadNode = (Element) downloadNodeList.item(i);

					if (downloadNode.getFirstChild().getNodeValue()
							.equals("0")) {
						xml = "0";
					} else {
						GZipUtil util = new GZipUtil();
						xml = util.unGZip(downloadNode.getFirstChild()
								.getNodeValue());
					}
				} catch (Exception e) {
					// An entry that fails, such as one with no text child, is logged and skipped,
					// and the value from an earlier entry is kept.
					Log.e("error", "解析XML" + xmlStr + "第" + (i + 1) + "个下载地址出错.");
				}
			}
		}
		return xml;
	}

	/**
	 * 加载主菜单 MainGridViewData
	 */
	public List<MainGridViewData> getMenuData(String xml) throws Exception {

		// 实例化SAX解析器工厂
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 通过工厂获取SAX解析器
		SAXParser parser = factory.newSAXParser();
		// A new handler is created per call, so menus from different parses never mix.
		MenuHandler dh = new MenuHandler();
		// 解析xml
		parser.parse(new InputSource(new StringReader(xml)), dh);

		return dh.getMenus();
	}

	/**
	 * 地图到览图 DaoLanTuData
	 */
	public static List<DaoLanTuData> getDaoLanTuData(String xml)
			throws Exception {
		// The list is created at the START_DOCUMENT event, which is the parser's initial event, so
		// the list is non-null by the time a map element closes.
		DaoLanTuData item = null;
		List<DaoLanTuData> list = null;

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				list = new ArrayList<DaoLanTuData>();
				break;
			case XmlPullParser.START_TAG:
				// Each map start tag begins a new item; field tags outside a map are ignored
				// because item is null there.
				if ("map".equals(pullParser.getName())) {
					item = new DaoLanTuData();
				}
				if (item != null) {
					// After nextText the parser sits on the matching END_TAG, whose name equals
					// this tag, so none of the later checks match it.
					if ("map_id".equals(pullParser.getName())) {
						item.setMapId(pullParser.nextText());
					}
					if ("explain_id".equals(pullParser.getName())) {
						item.setExplainId(pullParser.nextText());
					}
					if ("map_name".equals(pullParser.getName())) {
						item.setMapName(pullParser.nextText());
					}
					if ("scenery_id".equals(pullParser.getName())) {
						item.setSceneryId(pullParser.nextText());
					}
					if ("scenery_name".equals(pullParser.getName())) {
						item.setSceneryName(pullParser.nextText());
					}
					if ("map_type".equals(pullParser.getName())) {
						item.setMapType(pullParser.nextText());
					}
					if ("pic_url".equals(pullParser.getName())) {
						item.setPicurl(pullParser.nextText());
					}
					if ("x_height".equals(pullParser.getName())) {
						item.setxHeight(pullParser.nextText());
					}
					if ("y_coordinate".equals(pullParser.getName())) {
						item.setyCoordinate(pullParser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// A finished item is added at its closing tag, then cleared so stray field tags
				// after it are not applied to it.
				if ("map".equals(pullParser.getName())) {
					list.add(item);
					item = null;
				}
				break;
			}
			event = pullParser.next();
		}

		return list;
	}

	/**
	 * 得到地图数据 MapInfoData
	 */
	private static List<MapInfoData> getMapData(String xml) throws Exception {
		MapInfoData item = null;
		List<MapInfoData> list = null;

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				list = new ArrayList<MapInfoData>();
				break;
			case XmlPullParser.START_TAG:
				// Follows the same pattern as getDaoLanTuData, with scenery as the record element
				// and four fields.
				if ("scenery".equals(pullParser.getName())) {
					item = new MapInfoData();
				}
				if (item != null) {
					if ("scenery_id".equals(pullParser.getName())) {
						item.setSceneryId(pullParser.nextText());
					}
					if ("scenery_name".equals(pullParser.getName())) {
						item.setSceneryName(pullParser.nextText());
					}
					if ("longs".equals(pullParser.getName())) {
						item.setLongs(pullParser.nextText());
					}
					if ("lat".equals(pullParser.getName())) {
						item.setLat(pullParser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("scenery".equals(pullParser.getName())) {
					list.add(item);
					item = null;
				}
				break;
			}
			event = pullParser.next();
		}

		return list;
	}

	private static RegisterInfoData getRegisterData(String xml)
			throws Exception {
		RegisterInfoData item = new RegisterInfoData();
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml.trim()));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// Only the massage element is read; the returned object is never null, but its
				// message stays unset if that tag is absent.
				if ("massage".equals(pullParser.getName())) {
					item.setMessage(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = pullParser.next();
		}
		return item;
	}

	/**
	 * 解析XML到LoginData
	 */
	private static LoginData getLoginData(String xml) throws Exception {
		// Returns null unless a user element appears; fields are read only after that element
		// starts.
		LoginData item = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_TAG:
				if ("user".equals(pullParser.getName())) {
					item = new LoginData();
				}
				if (item != null) {
					if ("message".equals(pullParser.getName())) {
						item.setMessage(pullParser.nextText());
					}
					if ("user_id".equals(pullParser.getName())) {
						item.setUser_id(pullParser.nextText());
					}
					if ("user_name".equals(pullParser.getName())) {
						item.setUser_name(pullParser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = pullParser.next();
		}
		return item;
	}

	/**
	 * 解析XML到OrderLoginData
	 */
	private static LoginData getOrderLoginData(String xml) throws Exception {
		LoginData item = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_TAG:
				if ("register".equals(pullParser.getName())) {
					item = new LoginData();
				}
				if (item != null) {
					if ("result".equals(pullParser.getName())) {
						// Boolean.parseBoolean yields true only for "true" ignoring case; any
						// other text, including empty text, yields false.
						item.setResult(Boolean
								.parseBoolean(pullParser.nextText()));
					}
					if ("userId".equals(pullParser.getName())) {
						item.setUser_id(pullParser.nextText());
					}
					if ("userName".equals(pullParser.getName())) {
						item.setUser_name(pullParser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = pullParser.next();
		}
		return item;
	}

	/**
	 * 连接网络并返回XML，出错时返回"0"
	 */
	public static String HttpURlConn(URL url) throws IOException,
			ProtocolException, Exception {
		// Starts as "0" and keeps that value if anything throws, since the exception is swallowed.
		// The connect timeout here is 8 seconds.
		String s = "0";
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(8 * 1000);// 设置连接超时时间
			conn.setRequestMethod("GET");// 设置请求方式

			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 下载
			InputStream instream = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			int len;
			while (true) {
				len = instream.read();
				if (len == -1) {
					break;
				}
				out.write(len);
				out.flush();
			}
			byte[] b_set = out.toByteArray();
			out.close();

			// The streams are closed only on success; a failure part-way skips these calls.
			instream.close();
			String xml = new String(b_set);// 下载完成后把数据转为xml

			s = xml;

		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * Non-static, so it needs an enclosing XmlUtil instance, which is why getMenuData is an
	 * instance method.
	 */
	private class MenuHandler extends DefaultHandler {
		private List<MainGridViewData> menus;
		private MainGridViewData menu = null;
		/**
		 * Holds the name of the element currently open. It is cleared at each end tag so that
		 * whitespace between elements is not stored as a value.
		 */
		private String tag = null; // 记录解析标签

		public List<MainGridViewData> getMenus() {
			return menus;
		}

		// 接收文档的开始的通知。
		@Override
		public void startDocument() throws SAXException {
			menus = new ArrayList<MainGridViewData>();
		}

		// 接收元素开始的通知。
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("menu".equals(localName)) {
				menu = new MainGridViewData();
			}
			tag = localName;
		}

		// 获取节点的内容的。
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tag != null) {
				String data = new String(ch, start, length);
				// upgrade and upgrade_link go straight to GlobalStatic, whether or not they appear
				// inside a menu element.
				if ("upgrade".equals(tag)) {
					GlobalStatic.upgrade = data;
				} else if ("upgrade_link".equals(tag)) {
					GlobalStatic.upgrade_link = data;
				} else if ("menu_id".equals(tag)) {
					// These fields assume a menu element is open; menu is null between menu
					// elements.
					menu.setMenuid(data);
				} else if ("menu_name".equals(tag)) {
					menu.setGridViewName(data);
				} else if ("display".equals(tag)) {
					menu.setDisplay(data);
				}
			}
		}

		// 接收元素结尾的通知
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// A closing menu tag appends the finished item and clears it for the next menu
			// element.
			if ("menu".equals(localName)) {
				menus.add(menu);
				menu = null;
			}
			tag = null; // 结束一个标签后，要将tag清空
		}

	}

}
