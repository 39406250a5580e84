package com.talvetro.ego.service.biz.impl;

import android.util.Xml;

import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.ScenicTotal;
import com.talvetro.ego.view.StartEgo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析服务器返回的城市景点 XML（&lt;scenerys city_id total&gt;&lt;scenery&gt;…），存入数据库
 */
public class ScenicUpdateBiz {
	private ScenicBiz scenicBiz;
	private ScenicOfCityDataReadyInterface scenicOfCityDataReadyInterface;

	public void setDBBiz(ScenicBiz scenicBiz) {
		this.scenicBiz = scenicBiz;
	}

	public void setScenicOfCityDataReadyInterface(ScenicOfCityDataReadyInterface scenicOfCityDataReadyInterface) {
		this.scenicOfCityDataReadyInterface = scenicOfCityDataReadyInterface;
	}

	/**
	 * @param xml 解开后的 XML，"0" 或 null 表示没有新数据
	 * @param isSave true 存入数据库（旅游卡页面时存入免费景点表）；false 只把景点交给回调
	 */
	public void parseXml(String xml, boolean isSave) throws Exception {
		if (xml == null || "0".equals(xml)) {
			return;
		}
		Map<String, String> root = new HashMap<String, String>();
		List<ScenicData> list = new ArrayList<ScenicData>();
		for (Map<String, String> m : parseRecords(xml, "scenery", root)) {
			ScenicData s = new ScenicData();
			s.setScenicId(m.get("scenery_id"));
			s.setScenicName(m.get("scenery_name"));
			s.setCityId(m.get("city_id"));
			s.setCityName(m.get("city_name"));
			s.setProvinceId(m.get("province_id"));
			s.setScenicImg(m.get("scenery_img"));
			s.setScenic_ticket(m.get("scenic_ticket"));
			s.setScenicAudioType(m.get("audio_type"));
			s.setScenic_address(m.get("scenery_address"));
			s.setScenic_phone(m.get("scenery_phone"));
			s.setDownurl(m.get("downurl"));
			s.setGratis_type(m.get("gratis_type"));
			s.setLongs(m.get("longs"));
			s.setLat(m.get("lat"));
			s.setUpdateDateTimes(m.get("update_date"));
			s.setIdx(m.get("idx") == null ? list.size() : Integer.valueOf(m.get("idx")));
			list.add(s);
		}
		if (isSave) {
			ScenicTotal total = new ScenicTotal();
			total.setCityId(root.get("city_id"));
			total.setTotle(Integer.parseInt(root.get("total")));
			scenicBiz.saveScenicList(list, total, StartEgo.isfree);
		} else if (scenicOfCityDataReadyInterface != null) {
			scenicOfCityDataReadyInterface.nofifyWhenCityScenicDataReady(list);
		}
	}

	/**
	 * 取出每个 tag 元素的子元素（名 -> 文本）；根元素的属性放进 rootAttributes
	 */
	static List<Map<String, String>> parseRecords(String xml, String tag, Map<String, String> rootAttributes) throws Exception {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		Map<String, String> record = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml.trim()));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getDepth() == 1) {
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					rootAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
			} else if (tag.equals(parser.getName())) {
				record = new HashMap<String, String>();
				records.add(record);
			} else if (record != null) {
				record.put(parser.getName(), parser.nextText());
			}
		}
		return records;
	}
}
