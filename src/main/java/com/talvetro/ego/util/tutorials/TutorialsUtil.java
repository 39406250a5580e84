/*
 * Loads a scenic spot's guide map into the database. parserTutorials downloads and unpacks the
 * package through downMap when map.xml is missing, then reads the file as UTF-8 text. It pulls the
 * sections out of that text itself and hands the same text to XmlUtil.getDaoLanTuData for the
 * points, then saves both through TutorialsBiz. copy is the shared stream loop, also used by
 * TutorialsAsync.
 */
package com.talvetro.ego.util.tutorials;

import android.content.Context;
import android.util.Xml;

import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.db.tutorials.TutorialsBiz;
import com.talvetro.ego.model.DaoLanTuData;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.modle.tutorials.TutorialsSection;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.util.guide.UnZip;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 导览图：景点的导览图包（zip，内含 <景点id>.xml 和切片图片）解压在 TUTORIALS_PATH/<景点id>/，
 * xml 改名为 map.xml。map.xml 的根 <tutorials map_id="" map_name=""> 下有切片
 * <section>（indexes、x、y、with、hight、pic_url）和讲解点 <map>（同 XmlUtil.getDaoLanTuData）
 */
public class TutorialsUtil {
	private Context context;

	public TutorialsUtil(Context context) {
		this.context = context;
	}

	/**
	 * 解析 map.xml 存入数据库；还没有 map.xml 时先下载导览图包
	 */
	public void parserTutorials(String scenicId) throws Exception {
		String dir = GlobalStatic.TUTORIALS_PATH + scenicId + "/";
		File xmlFile = new File(dir, "map.xml");
		if (!xmlFile.exists()) {
			downMap(scenicId, dir);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(xmlFile);
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		// The whole document is kept as a string because it is parsed twice: here and by
		// XmlUtil.getDaoLanTuData.
		String xml = new String(bytes.toByteArray(), "UTF-8");

		List<TutorialsSection> sections = new ArrayList<TutorialsSection>();
		TutorialsSection section = null;
		String mapId = null;
		String mapName = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("tutorials".equals(tag)) {
					mapId = parser.getAttributeValue(null, "map_id");
					// The root's attributes are read before any section starts, so every section
					// gets the same map id and name.
					mapName = parser.getAttributeValue(null, "map_name");
				} else if ("section".equals(tag)) {
					section = new TutorialsSection();
					section.setScenery_id(scenicId);
					section.setMap_id(mapId);
					section.setMap_name(mapName);
				} else if (section != null) {
					// nextText moves the parser to the child's end tag. A non-numeric value in a
					// numeric tag makes parseInt throw out of this method.
					String text = parser.nextText().trim();
					if ("indexes".equals(tag)) {
						section.setIndexes(Integer.parseInt(text));
					} else if ("x".equals(tag)) {
						section.setX(Integer.parseInt(text));
					} else if ("y".equals(tag)) {
						section.setY(Integer.parseInt(text));
					} else if ("with".equals(tag)) {
						section.setWith(Integer.parseInt(text));
					} else if ("hight".equals(tag)) {
						section.setHight(Integer.parseInt(text));
					} else if ("pic_url".equals(tag)) {
						// 包里的切片直接用；网络地址的切片由 TutorialsAsync 下载到同一目录
						section.setPic_url(text);
						// The local file is the last path segment placed in the package directory,
						// so tiles/5.png becomes dir + 5.png.
						section.setLoc_pic_url(dir + text.substring(text.lastIndexOf('/') + 1));
						if (text.startsWith("http://")) {
							section.setRemote_pic_url(text);
						}
					}
				}
			} else if (event == XmlPullParser.END_TAG && "section".equals(parser.getName())) {
				// A section is stored only when its end tag is seen.
				sections.add(section);
				section = null;
			}
		}
		List<DaoLanTuData> points = XmlUtil.getDaoLanTuData(xml);
		new TutorialsBiz(context).saveTutorials(scenicId, sections, points);
	}

	// 下载景点的导览图包并解压
	private void downMap(String scenicId, String dir) throws IOException {
		String mapUrl = new ExplainBiz(context).getMapUrl(scenicId);
		new File(dir).mkdirs();
		File zip = new File(dir, scenicId + "lxg.zip");
		HttpURLConnection conn = (HttpURLConnection) new URL(mapUrl).openConnection();
		try {
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(zip);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		UnZip.Unzip(zip.getPath(), dir);
		// If the package has no <scenicId>.xml, the rename does nothing, and opening map.xml in
		// parserTutorials then fails.
		new File(dir, scenicId + ".xml").renameTo(new File(dir, "map.xml"));
	}

	/**
	 * Copies in 4 KB chunks until the end of the stream. It closes neither stream, so callers must
	 * close them.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
