/*
 * Downloads XML and reads it with an Android pull parser into a NetTripList. START_DOCUMENT
 * creates the result and an empty trip list. Each trip start tag opens a NetTrip, its trip_id,
 * trip_name and download_url children fill it, and its end tag adds it to the list. The list is
 * attached to the result only when trip_list closes.
 */
package com.talvetro.ego.util.track;

import android.util.Xml;

import com.talvetro.ego.modle.track.NetTrip;
import com.talvetro.ego.modle.track.NetTripList;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ImportNetTrackxml {

	public static NetTripList ReadNetTracks(String dataUrl) throws Exception {
		String xml = XmlUtil.HttpURlConn(new URL(dataUrl),true);
		return getNetTripList(xml);
	}

	public static NetTripList getNetTripList(String inStream) throws Exception {

		NetTripList triplist = null;
		NetTrip trip = null;
		List<NetTrip> trips = null;
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		// Trimming removes leading whitespace, which the parser rejects before an XML declaration.
		pullParser.setInput(new StringReader(inStream.trim()));// 设置输入
		int event = pullParser.getEventType(); // 产生第一个事件
		while (event != XmlPullParser.END_DOCUMENT) {
			
			
			switch (event) {
			case XmlPullParser.START_DOCUMENT: // 判断当前事件是否是文档开始事件
				triplist = new NetTripList(); // 初始化导入数据信息集合
				trips = new ArrayList<NetTrip>(); // 初始化导入数据信息
				break;
			case XmlPullParser.START_TAG: // 判断当前的事件是否是标签元素开始事件
				if ("zyt".equals(pullParser.getName())) {

				} else if ("type".equals(pullParser.getName())) {

				}else if ("trip_list".equals(pullParser.getName())) {
					
				}else if ("trip".equals(pullParser.getName())) {
				    trip=new NetTrip();
				}else if ("trip_id".equals(pullParser.getName())) {
				    // nextText leaves the parser on the child's end tag, which the next() at the
				    // loop bottom skips; a child outside a trip finds trip null.
				    trip.setTrip_id( pullParser.nextText());
				} else if ("trip_name".equals(pullParser.getName())) {
				    trip.setTrip_name( pullParser.nextText());
				} else if ("download_url".equals(pullParser.getName())) {
				    trip.setDownload_url( pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG: // 判断当前的事件是否是标签元素结束事件
				if ("zyt".equals(pullParser.getName())) {

				}else if ("type".equals(pullParser.getName())) {

				}else if ("trip_list".equals(pullParser.getName())) {
					triplist.setTriplist(trips);
				}else if ("trip".equals(pullParser.getName())) {
				    trips.add(trip);
				    trip = null;
				} else if ("trip_id".equals(pullParser.getName())) {

				} else if ("trip_name".equals(pullParser.getName())) {


				} else if ("download_url".equals(pullParser.getName())) {

				} 
				break;
			}

			if (event != XmlPullParser.END_DOCUMENT) { // 判断事件是否是文档结束事件
				event = pullParser.next(); // 获取下一个事件
			}
		}
		// Without a trip_list element the result is returned with no list set.
		return triplist;// 返回集合

	}


}
