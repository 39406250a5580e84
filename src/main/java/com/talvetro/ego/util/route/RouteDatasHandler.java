/*
 * Collects one RouteData per line element from SAX events: startElement opens a record and
 * remembers the tag, characters fills the field that tag names, and endElement appends the record
 * to the list returned by getRs. Text outside a line element, or between its child elements, is
 * skipped because routeData or tag is null at that point.
 */
package com.talvetro.ego.util.route;

import com.talvetro.ego.model.route.RouteData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 线路列表解析：每个 line 节点一条 RouteData
 */
class RouteDatasHandler extends DefaultHandler {
	private List<RouteData> rs = new ArrayList<RouteData>();
	private RouteData routeData;
	private String tag;
	private StringBuilder text = new StringBuilder();

	public List<RouteData> getRs() {
		return rs;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("line".equals(localName)) {
			routeData = new RouteData();
		}
		tag = localName;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tag == null || routeData == null) {
			return;
		}
		// A parser may split one element's text over several calls. The buffer keeps growing and
		// the field is set again on each call, so the last call leaves the whole value.
		text.append(ch, start, length);
		String data = text.toString();
		if ("line_id".equals(tag)) {
			routeData.setLine_id(data);
		} else if ("line_name".equals(tag)) {
			routeData.setLine_name(data);
		} else if ("line_phone".equals(tag)) {
			routeData.setLine_phone(data);
		} else if ("line_price".equals(tag)) {
			routeData.setLinePrice(data);
		} else if ("start_date".equals(tag)) {
			routeData.setStart_date(data);
		} else if ("start_city".equals(tag)) {
			routeData.setStart_city(data);
		} else if ("destination_city".equals(tag)) {
			routeData.setDestination_city(data);
		} else if ("scenery_name".equals(tag)) {
			routeData.setScenery_name(data);
		} else if ("characteristic".equals(tag)) {
			routeData.setCharacteristic(data);
		} else if ("update_type".equals(tag)) {
			routeData.setUpdate_type(data);
		} else if ("indexes".equals(tag)) {
			routeData.setIndexes(data);
		} else if ("mobile_img1".equals(tag)) {
			routeData.setMobile_img(data);
		} else if ("update_date".equals(tag)) {
			// A value ending in ".0" loses those two characters, so a 21-character value becomes
			// 19 characters.
			routeData.setUpdate_date(data.endsWith(".0") ? data.substring(0, data.length() - 2) : data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("line".equals(localName)) {
			rs.add(routeData);
			routeData = null;
		}
		// Clearing tag keeps the whitespace after this end tag out of the field that was just
		// closed.
		tag = null;
		text.setLength(0);
	}
}
