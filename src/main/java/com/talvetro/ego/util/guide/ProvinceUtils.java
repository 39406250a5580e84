/*
 * Fetches an XML document over HTTP and turns it into a ProvinceStrategyList. ReadProvinceUtils
 * builds a URL, gets the text from XmlUtil.HttpURlConn and passes it to getProvinceStrategyList,
 * which walks it with an XmlPullParser. The parser keeps one current ProvinceStrategy: a strategy
 * start tag creates it, field tags fill it, and the strategy end tag appends it to a list and
 * clears it. That list is attached to the result when strategy_list closes.
 */
package com.talvetro.ego.util.guide;

import android.util.Xml;

import com.talvetro.ego.modle.guide.ProvinceStrategy;
import com.talvetro.ego.modle.guide.ProvinceStrategyList;
import com.talvetro.ego.util.XmlUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ProvinceUtils {

    /**
     * Propagates whatever URL construction, the fetch or the parse throws. For example, a
     * malformed path raises MalformedURLException before any network access.
     */
    public static ProvinceStrategyList ReadProvinceUtils(String path) throws Exception {
        URL url = new URL(path);
        String xml = XmlUtil.HttpURlConn(url, true);
        ProvinceStrategyList provincelist = getProvinceStrategyList(xml);
        return provincelist;

    }

    /**
     * Takes the XML text itself, not a stream, and trims its ends before parsing. A null argument
     * fails at trim() with NullPointerException.
     */
    public static ProvinceStrategyList getProvinceStrategyList(String inStream) throws Exception {
        // Stays null until the START_DOCUMENT event, which is always the parser's first event, so
        // any document that parses yields a non-null list object.
        ProvinceStrategyList provincestrategylist = null;
        ProvinceStrategy provincestrategy = null;
        List<ProvinceStrategy> strategyDatas = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(inStream.trim()));
        int type = parser.getEventType();

        // Each pass handles the current event, then next() advances. The nextText() calls inside
        // the switch already move past the text to the end tag of leaf elements, so the following
        // next() steps over those END_TAG events.
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    provincestrategylist = new ProvinceStrategyList();
                    strategyDatas = new ArrayList<ProvinceStrategy>();
                    break;

                case XmlPullParser.START_TAG:

                    if ("zyt".equals(parser.getName())) {

                    }
                    if ("type".equals(parser.getName())) {

                    }

                    if ("strategy_list".equals(parser.getName())) {

                    }
                    // A strategy start tag replaces the current entry. The field tags below assume
                    // an entry exists, so a field tag outside any strategy element throws
                    // NullPointerException.
                    if ("strategy".equals(parser.getName())) {
                        provincestrategy = new ProvinceStrategy();
                    }

                    // nextText() returns the element's text and leaves the parser on that
                    // element's end tag. Nested markup inside a field makes it throw
                    // XmlPullParserException.
                    if ("city_id".equals(parser.getName())) {
                        provincestrategy.setCityid(parser.nextText());
                    }
                    if ("strategy_name".equals(parser.getName())) {
                        provincestrategy.setStrategy_name(parser.nextText());
                    }
                    if ("strategy_id".equals(parser.getName())) {
                        provincestrategy.setStrategy_id(parser.nextText());
                    }
                    if ("strategy_date".equals(parser.getName())) {
                        provincestrategy.setStrategy_date(parser.nextText());
                    }
                    if ("version".equals(parser.getName())) {
                        provincestrategy.setVersion(parser.nextText());
                    }
                    if ("introduction".equals(parser.getName())) {
                        provincestrategy.setIntroduction(parser.nextText());
                    }
                    if ("update_date".equals(parser.getName())) {
                        provincestrategy.setUpdate_date(parser.nextText());
                    }
                    // The download count comes from android_download_count and the size from
                    // android_data_size; tags with other names are ignored.
                    if ("android_download_count".equals(parser.getName())) {
                        provincestrategy.setDownloads(parser.nextText());
                    }
                    if ("android_data_size".equals(parser.getName())) {
                        provincestrategy.setBownloadSize(parser.nextText());
                    }
                    if ("strategy_img_path".equals(parser.getName())) {
                        provincestrategy.setStrategy_img_path(parser.nextText());
                    }
                    if ("download_url".equals(parser.getName())) {
                        provincestrategy.setDownload_url(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("zyt".equals(parser.getName())) {

                    }
                    if ("type".equals(parser.getName())) {

                    }
                    if ("strategy_list".equals(parser.getName())) {

                        // The collected entries are attached only when strategy_list closes. A
                        // document without that element returns a ProvinceStrategyList whose data
                        // was never set.
                        provincestrategylist.setStrategyDatas(strategyDatas);
                    }
                    if ("strategy".equals(parser.getName())) {

                        // Appends the finished entry in document order. Resetting to null stops
                        // later field tags from writing into an entry that is already in the list.
                        strategyDatas.add(provincestrategy);
                        provincestrategy = null;
                    }
                    if ("city_id".equals(parser.getName())) {

                    }
                    if ("strategy_name".equals(parser.getName())) {

                    }
                    if ("strategy_id".equals(parser.getName())) {

                    }
                    if ("strategy_date".equals(parser.getName())) {

                    }
                    if ("version".equals(parser.getName())) {

                    }
                    if ("introduction".equals(parser.getName())) {

                    }
                    if ("update_date".equals(parser.getName())) {

                    }
                    if ("download_count".equals(parser.getName())) {

                    }
                    if ("strategy_img_path".equals(parser.getName())) {

                    }
                    if ("download_url".equals(parser.getName())) {

                    }
                    break;

            }
            // Malformed XML surfaces here, or in nextText(), as an exception, so no partial list
            // is returned.
            type = parser.next();
        }

        // For example, two strategy elements inside strategy_list give a list of two
        // ProvinceStrategy objects in source order.
        return provincestrategylist;
    }
}
