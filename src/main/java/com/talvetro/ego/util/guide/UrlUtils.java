/*
 * Fetches guide XML from a URL through XmlUtil.HttpURlConn and SAX-parses it to return the
 * download_url text. While parsing, it stores the strategy id, update date, introduction, download
 * count and data size in GuideDates maps keyed by the position passed in. Those maps are shared
 * static state, and a key that already has a value keeps it.
 */
package com.talvetro.ego.util.guide;

import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UrlUtils {
	/**
	 * Set by each getDownURL call before parsing and read by the handler as the GuideDates key.
	 */
	private int postion;

	public String getDownURL(String dataUrl, int postion) throws Exception {
		this.postion = postion;
		String xml = XmlUtil.HttpURlConn(new URL(dataUrl), true);
		return getRoutes(xml);
	}

	private String getRoutes(String inStream) throws Exception {
		// 获取一个SAXParserFactory的实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 从factory获取SAXParser实例
		SAXParser parser = factory.newSAXParser();
		// Create the handler to handle each of the XML tags.
		DownloadUrlHandler downloadUrlHandler = new DownloadUrlHandler();
		// 设置inStream为要解析的xml字符串数据来源
		InputSource is = new InputSource(new StringReader(inStream));
		// The parse runs the handler callbacks synchronously, so rs is complete when it is read on
		// the next line.
		parser.parse(is, downloadUrlHandler);
		// Returns null when there is no download_url element; with several, the text of the last
		// one.
		return downloadUrlHandler.getRs();
	}

	/**
	 * As an inner class, the handler reads the enclosing postion field.
	 */
	private class DownloadUrlHandler extends DefaultHandler {

		String rs;
		private String tag = null;
		private StringBuilder urlChunks;

		public String getRs() {
			return rs;
		}

		// external entities are never fetched
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if ("strategy".equals(localName)) {
			}
			// A fresh builder for each download_url keeps text from an earlier element out of the
			// result.
			if ("download_url".equals(localName)) {
				urlChunks = new StringBuilder();
			}
			// Any end tag clears tag, so text that follows a closed child element is ignored.
			tag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may deliver one element's text in several calls. rs joins all chunks of its element,
			// while the maps keep the first, because they are only written while empty.
			if (tag != null) {
				String data = new String(ch, start, length);

				// rs is rebuilt after every chunk: chunks "ab" then "cd" leave rs as "abcd".
				if ("download_url".equals(tag)) {
					urlChunks.append(data);
					rs = urlChunks.toString();
				} else if ("strategy_name".equals(tag)) {

				} else if ("strategy_id".equals(tag)) {
					String strategy_id = GuideDates.strategyIds.get(postion);
					if (strategy_id == null) {
						GuideDates.strategyIds.put(postion, data);
					}
				} else if ("update_date".equals(tag)) {
					String time = GuideDates.times.get(postion);
					if (time == null) {
						GuideDates.times.put(postion, data);
					}
				} else if ("version".equals(tag)) {
				} else if ("introduction".equals(tag)) {
					String content = GuideDates.contents.get(postion);
					if (content == null) {
						// Markers are expanded: "A#-#-#+#+B" becomes "A", a newline, eight spaces,
						// then "B".
						String strs = data.replace("#-#-", "\n").replace("#+#+", "        ");
						GuideDates.contents.put(postion, strs);
					}
				} else if ("android_download_count".equals(tag)) {
					String downloads = GuideDates.downloads.get(postion);
					if (downloads == null) {
						GuideDates.downloads.put(postion, data);
					}
				} else if ("android_data_size".equals(tag)) {
					String downloadsize = GuideDates.downloadsizes.get(postion);
					if (downloadsize == null) {
						GuideDates.downloadsizes.put(postion, data);
					}
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			tag = null;
		}
	}
}
