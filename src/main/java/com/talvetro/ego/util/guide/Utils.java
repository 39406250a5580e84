/*
 * Holds static collections of views, tasks, bitmaps and activities that are shared across the app,
 * plus readDatas. That method loads an unpacked guide into the database. It takes the first .xml
 * file in the guide folder named by titletext, passes it through XmlUtil.parseXml and
 * ReadXmlDatesUtils.getStrategy, then writes one catalog row per StrategyData and one page row per
 * Content under ebookname.
 */
package com.talvetro.ego.util.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvetro.ego.db.guide.EbookCatelogDbAdapter;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.modle.guide.Content;
import com.talvetro.ego.modle.guide.Strategy;
import com.talvetro.ego.modle.guide.StrategyData;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.view.guide.Async;
import com.talvetro.ego.view.guide.BookMarkerActivity;
import com.talvetro.ego.view.guide.LibraryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

	public static HashMap<Integer, ImageButton> listbutton = new HashMap<Integer, ImageButton>();
	public static HashMap<Integer, View> listrow = new HashMap<Integer, View>();
	public static HashMap<Integer, TextView> listsize = new HashMap<Integer, TextView>();
	public static List<Map<String, Async>> listTask = new ArrayList<Map<String, Async>>();
	public static Map<String, Async> map = null;
	public static List<String> liststr = new ArrayList<String>();
	public static List<LinearLayout> lists = new ArrayList<LinearLayout>();
	public static List<LibraryActivity> librarys = new ArrayList<LibraryActivity>();
	public static HashMap<Integer, ProgressBar> listPb = new HashMap<Integer, ProgressBar>();
	public static List<BookMarkerActivity> bookmarkers = new ArrayList<BookMarkerActivity>();
	public static int[] progress = new int[9];
	public static int id = 0;
	public static HashMap<Integer, Bitmap> bookpictures = new HashMap<Integer, Bitmap>();
	public static HashMap<Integer, String> booktexts = new HashMap<Integer, String>();
	public static HashMap<Integer, Bitmap> booktextpictures = new HashMap<Integer, Bitmap>();
	public static HashMap<String, View> listView = new HashMap<String, View>();
	public static HashMap<String, LinearLayout> listLayout = new HashMap<String, LinearLayout>();

	public static void readDatas(Context context, String ebookname, String titletext) {
		EbookCatelogDbAdapter ebookcatalogDb = new EbookCatelogDbAdapter(context);
		EbookPagesDbAdapter ebookpageDb = new EbookPagesDbAdapter(context);

		try {

			ebookcatalogDb.open();
			ebookpageDb.open();
			File files = new File(GlobalStatic.baseSaveUrl + "/guide/" + titletext);
			File xmlfile = null;
			// File.listFiles gives no fixed order, so with several .xml files, which one is used
			// is not fixed; a missing folder makes listFiles return null and the loop throw into
			// the catch below.
			for (File f : files.listFiles()) {
				if (f.getPath().endsWith(".xml")) {
					xmlfile = f;
					break;
				}
			}
			// When no .xml file is found, xmlfile stays null and opening it throws into the catch.
			String xml = ReadXmlDatesUtils.encode(new FileInputStream(xmlfile));
			new XmlUtil();
			Strategy strategy = ReadXmlDatesUtils.getStrategy(XmlUtil.parseXml(xml));
			List<StrategyData> strategydata = strategy.getStrategyDatas();
			for (StrategyData strategydatas : strategydata) {
				// An entry with no contents gets null for the four content columns; otherwise its
				// catalog row copies the indexes, picture, info and color of its first Content.
				if (strategydatas.getContents().size() == 0) {
					ebookcatalogDb.createEbookCatelog(ebookname, strategydatas.getContentname(), strategydatas.getContentpicurl(), null, null, null, null,
							strategydatas.getIs_Show());
				} else {
					ebookcatalogDb.createEbookCatelog(ebookname, strategydatas.getContentname(), strategydatas.getContentpicurl(), strategydatas.getContents()
							.get(0).getInfoindexes(), strategydatas.getContents().get(0).getInfopicurl(), strategydatas.getContents().get(0).getContentinfo(),
							strategydatas.getContents().get(0).getContentColor(), strategydatas.getIs_Show());
				}
				// Each page row also carries its entry's content name.
				for (Content content : strategydatas.getContents()) {
					ebookpageDb.createEbookPage(ebookname, content.getInfoindexes(), content.getInfopicurl(), content.getContentinfo(), content.getInfotitle(),
							strategydatas.getContentname(), content.getContentpicurl(), content.getContenttype(), content.getContentColor());
				}

			}
			ebookcatalogDb.close();
			ebookpageDb.close();
		} catch (Exception e) {
			// Both adapters are closed on any failure, including one thrown by open.
			ebookcatalogDb.close();
			ebookpageDb.close();
			e.printStackTrace();

		}

	};

}
