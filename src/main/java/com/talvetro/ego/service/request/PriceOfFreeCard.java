package com.talvetro.ego.service.request;

import android.util.Xml;

import com.talvetro.ego.model.FreeCardData;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 旅游卡价格请求
 */
public class PriceOfFreeCard {

	/**
	 * 取旅游卡的景点数和总价值，服务器没有数据时返回 null
	 */
	public static FreeCardData getPrice() throws Exception {
		String xml = XmlUtil.HttpURlConn(new URL(
				"http://api.travelapp.example/searchCardPrice.do"), true);
		if (xml == null || "0".equals(xml)) {
			return null;
		}
		FreeCardData data = new FreeCardData();
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml.trim()));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if ("count".equals(pullParser.getName())) {
					data.setCount(pullParser.nextText());
				} else if ("sum".equals(pullParser.getName())) {
					data.setSum(pullParser.nextText());
				}
			}
			event = pullParser.next();
		}
		return data;
	}
}
