/*
 * Reads a stream into a UTF-8 string and pull-parses guide XML into one Strategy, which holds a
 * list of StrategyData, each holding a list of Content. The parser keeps the current strategy
 * entry, content list and content in local variables. Start tags create these objects or fill
 * their fields, and end tags attach each finished object to its parent. The nesting strategy_list
 * > strategy > content_list > content must be kept, because each end tag adds to the list opened
 * by the enclosing start tag.
 */
package com.talvetro.ego.util.guide;

import android.util.Xml;

import com.talvetro.ego.modle.guide.Content;
import com.talvetro.ego.modle.guide.Strategy;
import com.talvetro.ego.modle.guide.StrategyData;
import com.talvetro.ego.util.ReNameFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ReadXmlDatesUtils {
	/**
	 * Collects every byte in 1024-byte chunks and returns the decoded text; if an IOException
	 * occurs before decoding, null is returned and neither stream is closed here.
	 */
	public static String encode(InputStream fis) {

		byte[] buffer = new byte[1024];
		int len = -1;
		String strXML = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			byte[] data = bos.toByteArray();
			// Decoding happens only after all bytes are collected, so a multi-byte UTF-8 character
			// split across two buffer reads still decodes correctly.
			strXML = new String(data, "utf-8");

			bos.close();
			fis.close();
		} catch (IOException e) {
		}

		return strXML;
	}

	/**
	 * 使用Pull解析器解析
	 */
	public static Strategy getStrategy(String inStream) throws Exception {

		// Parser state: strategyData, contents and content point at the element currently open at
		// their level and are null between elements.
		Strategy strategy = null;
		List<StrategyData> strategys = null;
		StrategyData strategyData = null;
		Content content = null;
		List<Content> contents = null;
		// 获取Pull的解析器
		XmlPullParser pullParser = Xml.newPullParser();
		// Whitespace ahead of an XML declaration is not well-formed XML, so the input is trimmed
		// before parsing.
		pullParser.setInput(new StringReader(inStream.trim()));

		// 获取事件的类型
		int event = pullParser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// Created at START_DOCUMENT, so the top-level setters below always have a target
				// and an input with no matching tags still returns an empty Strategy.
				strategy = new Strategy();
				break;
			case XmlPullParser.START_TAG:
				if ("zyt".equals(pullParser.getName())) {
				}
				if ("strategy".equals(pullParser.getName())) {
					strategyData = new StrategyData();
					contents = null;
				}
				if ("strategy_list".equals(pullParser.getName())) {
					strategys = new ArrayList<StrategyData>();
				}
				if ("content".equals(pullParser.getName())) {
					content = new Content();
				}
				if ("content_list".equals(pullParser.getName())) {
					contents = new ArrayList<Content>();
					// Clearing content means content-level tags are only captured after a content
					// start tag opens a new object.
					content = null;
				}
				// These tags are matched by name at any depth, so a repeated name such as version
				// overwrites the strategy field, and the last one wins; nextText leaves the parser
				// on the element's end tag.
				if ("city_id".equals(pullParser.getName())) {
					strategy.setCityid(pullParser.nextText());
				}
				if ("city_name".equals(pullParser.getName())) {
					strategy.setCityname(pullParser.nextText());
				}
				if ("strategy_name".equals(pullParser.getName())) {
					strategy.setStrategyname(pullParser.nextText());
				}
				if ("strategy_date".equals(pullParser.getName())) {
					strategy.setStrategydate(pullParser.nextText());
				}
				if ("version".equals(pullParser.getName())) {
					strategy.setVersion(pullParser.nextText());
				}
				if ("introduction".equals(pullParser.getName())) {
					strategy.setIntroduction(pullParser.nextText());
				}
				if ("star_code".equals(pullParser.getName())) {
					strategy.setStarcode(pullParser.nextText());
				}
				if ("pic_url".equals(pullParser.getName())) {
					// Image paths are passed through ReNameFile.renameFileName before being
					// stored.
					String picUrl = ReNameFile
							.renameFileName(pullParser.nextText());
					strategy.setPicurl(picUrl);
				}
				// Entry-level tags must appear inside a strategy element, because strategyData is
				// null outside one.
				if ("content_id".equals(pullParser.getName())) {
					strategyData.setContentid(pullParser.nextText());
				}
				if ("content_pic_url".equals(pullParser.getName())) {
					String contentPicUrl = ReNameFile
							.renameFileName(pullParser.nextText());
					strategyData.setContentpicurl(contentPicUrl);
				}
				if ("indexes".equals(pullParser.getName())) {
					strategyData.setIndexes(pullParser.nextText());
				}
				if ("content_name".equals(pullParser.getName())) {
					strategyData.setContentname(pullParser.nextText());
				}
				if ("is_show".equals(pullParser.getName())) {
					strategyData.setIs_Show(pullParser.nextText());
				}
				// Content-level tags are recorded only while a content element is open and are
				// ignored elsewhere.
				if (null != content) {
					if ("content_info".equals(pullParser.getName())) {
						content.setContentinfo(pullParser.nextText());
					}
					if ("content_color".equals(pullParser.getName())) {
						content.setContentColor(pullParser.nextText());
					}
					if ("info_pic_url".equals(pullParser.getName())) {
						String infoPicUrl = ReNameFile
								.renameFileName(pullParser.nextText());
								
						content.setInfopicurl(infoPicUrl);
					}
					if ("info_indexes".equals(pullParser.getName())) {
						content.setInfoindexes(pullParser.nextText());
					}
					if ("info_title".equals(pullParser.getName())) {
						content.setInfotitle(pullParser.nextText());
					}
					if ("down_pic_url".equals(pullParser.getName())) {
						String downPicUrl = ReNameFile
								.renameFileName(pullParser.nextText());
						// The down_pic_url value is stored through setContentpicurl.
						content.setContentpicurl(downPicUrl);
					}
					if ("page_type".equals(pullParser.getName())) {
						content.setContenttype(pullParser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("strategy".equals(pullParser.getName())) {
					// The end tags attach finished objects upward: a content goes into contents,
					// contents into the entry, the entry into strategys, and strategys into the
					// strategy.
					strategys.add(strategyData);
					strategyData = null;
				}
				if ("zyt".equals(pullParser.getName())) {
				}
				if ("content".equals(pullParser.getName())) {
					contents.add(content);
					content = null;
				}
				if ("content_list".equals(pullParser.getName())) {
					strategyData.setContents(contents);
					contents = null;
				}
				if ("strategy_list".equals(pullParser.getName())) {
					// The entry list reaches the Strategy only when strategy_list closes.
					strategy.setStrategyDatas(strategys);
				}
				break;

			}
			// After nextText the parser sits on that element's end tag, so next() moves past it
			// and the end tag never reaches the switch.
			event = pullParser.next();
		}

		return strategy;
	}
}
