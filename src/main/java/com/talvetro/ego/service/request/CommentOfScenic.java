package com.talvetro.ego.service.request;

import android.util.Xml;

import com.talvetro.ego.model.ReviewData;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 景点评论请求
 */
public class CommentOfScenic {

	/**
	 * 取景点的评论，没有评论或取不到时返回空列表
	 */
	public static List<ReviewData> getReviewData(String scenicId) {
		List<ReviewData> list = new ArrayList<ReviewData>();
		try {
			String xml = XmlUtil.HttpURlConn(new URL(
					"http://api.travelapp.example/searchSceneryComment.do?sceneryid="
							+ scenicId), true);
			if (xml == null || "0".equals(xml)) {
				return list;
			}
			ReviewData item = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(xml.trim()));
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = pullParser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("comment".equals(name)) {
						item = new ReviewData();
					} else if (item != null && "user_name".equals(name)) {
						item.setUsername(pullParser.nextText());
					} else if (item != null && "create_time".equals(name)) {
						item.setCreateTime(pullParser.nextText());
					} else if (item != null && "content".equals(name)) {
						item.setContent(pullParser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG && "comment".equals(name)) {
					list.add(item);
					item = null;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
