/*
 * Imports a trip from an unpacked folder under the import directory by reading its first XML file
 * into memory, pull-parsing it into a Trip, and copying that trip into the track, locate, picture
 * and note tables. readDatas drives the whole flow: encode turns the stream into a UTF-8 string,
 * getTrip builds the model, and format shortens the distance. After the database rows, the route's
 * coordinate segments are written one point per line to a text file named after the new track id.
 * Any failure closes the adapters and yields null rather than an id.
 */
package com.talvetro.ego.util.track;

import android.content.Context;
import android.util.Xml;

import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.modle.track.Coordinates;
import com.talvetro.ego.modle.track.Location;
import com.talvetro.ego.modle.track.Note;
import com.talvetro.ego.modle.track.Photo;
import com.talvetro.ego.modle.track.Route;
import com.talvetro.ego.modle.track.Trip;
import com.talvetro.ego.modle.track.Waypoint;
import com.talvetro.ego.util.ReNameFile;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no state; every helper is static, and readDatas is the only public entry besides format.
 */
public class ReadImportData_Util {

	/**
	 * xml解析
	 * 
	 * @param type
	 *            类型，为 1 时使用 xml 中的行程名称
	 * @param ct
	 *            上下文
	 * @param filename
	 *            文件名
	 * @param mode
	 *            模式，为 1 时距离和坐标按原样保存
	 * @param trackname
	 *            type 不为 1 时使用的轨迹名称
	 * @return 导入后的ID
	 */
	public static Long readDatas(int type, Context ct, String filename,
			int mode, String trackname) {

		// All four adapters are opened up front and closed on both the success and the exception
		// path, so any new adapter must be closed in both places.
		TrackDbAdapter mDbHelper = new TrackDbAdapter(ct);
		PictureDbAdapter mpcDbHelper = new PictureDbAdapter(ct);
		LocateDbAdapter mlcDbHelper = new LocateDbAdapter(ct);
		NoteDbAdapter noteDb = new NoteDbAdapter(ct);
		Long track_id = null;
		try {
			mDbHelper.open();
			mlcDbHelper.open();
			mpcDbHelper.open();
			noteDb.open();

			// 查找到路径对应文件夹下的xml文件
			File Fi = new File("/sdcard/ego/My_Trip/Import_Track/" + filename);
			// The first entry ending in ".xml" wins, in whatever order listFiles returns. A
			// missing folder makes listFiles return null, and no XML file leaves xmlFile null;
			// either way an exception lands in the catch and null is returned.
			File xmlFile = null;
			for (File xml : Fi.listFiles()) {
				if (xml.getPath().endsWith(".xml")) {
					xmlFile = xml;
					break;
				}
			}

			Trip trip = getTrip(encode(new FileInputStream(xmlFile)));
			// type 1 keeps the XML's own name with flag 0, while any other type uses the caller's
			// trackname with flag 1. Both store the folder path.
			if (type == 1) {
				track_id = mDbHelper.createTrack(trip.getName(), trip.getDesc(),
						0, Fi.getPath());
			} else {
				track_id = mDbHelper.createTrack(trackname, trip.getDesc(), 1,
						Fi.getPath());
			}
			if (trip.getPhotos().size() == 0) {
				String distance = "";
				if (mode == 1) {
					distance = trip.getRoute().getDistancecovered();
				} else {
					// Outside mode 1 the covered distance is read as meters and shown in km with
					// up to five decimals, e.g. "12345.6" becomes 12.3456 and then "12.3456Km".
					double dist = Double.parseDouble(trip.getRoute()
							.getDistancecovered()) / 1000.0;
					distance = format(5, dist) + "Km";
				}
				// 没有照片
				mDbHelper.updateTrack3(track_id, "nophoto", 0, distance,
						trip.getStartdate(), trip.getEnddate());
			} else {
				// The first photo is the cover. Its file name is the part after the last "//" of
				// the renamed URL, joined to the import folder.
				String picture = trip.getPhotos().get(0).getLargesrcurl();
				int index = picture.lastIndexOf("//");
				String distance = "";
				if (mode == 1) {
					distance = trip.getRoute().getDistancecovered();
				} else {
					double dist = Double.parseDouble(trip.getRoute()
							.getDistancecovered()) / 1000.0;
					distance = format(5, dist) + "Km";
				}
				// 有照片
				mDbHelper
						.updateTrack3(
								track_id,
								TrackUtil.filepath + "/My_Trip/Import_Track/"
										+ filename + "/"
										+ picture.substring(index + 2),
								trip.getPhotos().size(), distance, trip
										.getStartdate(), trip.getEnddate());
			}

			// Only photos that carry a coordinate get rows; the rest are skipped without error.
			for (Photo photo : trip.getPhotos()) {
				String url = photo.getLargesrcurl();
				int index = url.lastIndexOf("//");
				String coordinate = photo.getCoordinate();
				if (coordinate != null) {
					// The coordinate is cut at the last comma, then split at the first two, e.g.
					// "116.4,39.9,1,234,5" gives "116.4,39.9,1,234": lon 116.4, lat 39.9, altitude
					// text "1,234".
					int index1 = coordinate.lastIndexOf(",");
					String photo_coordinate = coordinate.substring(0, index1);
					int s = photo_coordinate.indexOf(",");
					double log = Double.parseDouble(photo_coordinate.substring(
							0, s));
					String tex = photo_coordinate.substring(s + 1,
							photo_coordinate.length());
					int e = tex.indexOf(",");
					double lat = Double.parseDouble(tex.substring(0, e));
					String alt = tex.substring(e + 1, tex.length()).trim();
					double altitude = 0;
					// "NA" stands for no altitude and is stored as 0. Otherwise commas are dropped
					// before parsing, so "1,234" becomes 1234.
					if (alt.equals("NA")) {
						altitude = 0;
					} else {
						if (!alt.contains(",")) {
							altitude = Double.parseDouble(alt);
						} else {
							String replace = alt.replace(",", "");
							altitude = Double.parseDouble(replace);
						}
					}
					// Each located photo yields a locate row and a picture row with the same path
					// and position; only the picture row gets the description.
					mlcDbHelper
							.createLocate(
									track_id.intValue(),
									log,
									lat,
									altitude,
									TrackUtil.filepath
											+ "/My_Trip/Import_Track/"
											+ filename + "/"
											+ url.substring(index + 2), null);
					mpcDbHelper.createPicture(track_id.intValue(),
							TrackUtil.filepath + "/My_Trip/Import_Track/"
									+ filename + "/"
									+ url.substring(index + 2), log, lat,
							altitude, null, photo.getDesc());
				}
			}

			// Each note is inserted by text and then updated with its creation date, so both calls
			// must stay in this order.
			for (Note note : trip.getNotes()) {
				noteDb.createNote(track_id.intValue(), note.getText());
				noteDb.updateNote(track_id.intValue(), note.getText(), note
						.getCreationdate());
			}

			File fil = new File(TrackUtil.filepath + "/My_Trip/Trip_Track/");
			if (!fil.exists()) {
				fil.mkdirs();
			}
			// The file is named by the freshly created track id. Despite the .xml suffix, it holds
			// plain lines with one point each, ended by "\r\n".
			File file = new File(TrackUtil.filepath + "/My_Trip/Trip_Track/"
					+ track_id + ".xml");
			if (!file.exists()) {
				file.createNewFile();
			}
			// The writer opens in append mode, so an existing file of the same name keeps its
			// earlier lines.
			FileWriter fw = new FileWriter(file, true);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);
			try {
			for (int i = 0; i < trip.getRoute().getCoordinates().getSegments()
					.size(); i++) {
				String context = trip.getRoute().getCoordinates().getSegments()
						.get(i);
				// In mode 1 a segment with four or more comma fields keeps the first two and joins
				// the rest with commas removed, e.g. "116.4,39.9,1,234" becomes "116.4,39.9,1234".
				// Shorter segments are written unchanged.
				if (mode == 1) {
					String[] contexts = context.split(",");
					if (contexts.length < 4) {
						pw.write(context + "\r\n");
					} else {
						int index = context.indexOf(",");
						String log = context.substring(0, index);
						String tex = context.substring(index + 1, context
								.length());
						int index1 = tex.indexOf(",");
						String lat = tex.substring(0, index1);
						String alt = tex.substring(index1 + 1, tex.length())
								.trim().replace(",", "");
						pw.write(log + "," + lat + "," + alt + "\r\n");
					}
					pw.flush();
				} else {// 去掉每个坐标的最后一项
					// A segment may hold several space-separated points; each loses its part after
					// the last comma, e.g. "116.4,39.9,50,3 116.5,40.0,51,4" gives two lines
					// ending in ",50" and ",51".
					if (context.contains(" ")) {
						String[] contexts = context.split(" ");
						for (int j = 0; j < contexts.length; j++) {
							int index = contexts[j].lastIndexOf(",");
							pw.write(contexts[j].substring(0, index) + "\r\n");
							pw.flush();
						}

					} else {
						int index = context.lastIndexOf(",");
						pw.write(context.substring(0, index) + "\r\n");
						pw.flush();
					}

				}

			}
			} finally {
			// Closed outermost-last so buffered text reaches the file even when a segment fails to
			// parse.
			pw.close();
			bw.close();
			fw.close();
			}

			// The id is returned only after every row and the point file are written.
			mDbHelper.close();
			mlcDbHelper.close();
			mpcDbHelper.close();

			noteDb.close();
			return track_id;
		} catch (Exception e) {
			// Any exception during import ends here. Rows inserted before the failure are left in
			// place, and the method returns null.
			mDbHelper.close();
			mlcDbHelper.close();
			mpcDbHelper.close();

			noteDb.close();
		}
		return null;

	}

	/**
	 * 数字格式化处理
	 * 
	 * @param size
	 *            保留的位数
	 * @param number
	 *            double类型数字
	 * @return String 格式化处理后的数字
	 */
	public static String format(int size, double number) {
		// The pattern keeps one integer digit and up to size optional decimals, e.g. size 5 gives
		// "0.#####", so format(5, 1.5) is "1.5". Size 0 gives "0", which rounds to a whole number.
		StringBuffer formatString = new StringBuffer("0");
		if (size > 0) {
			formatString.append(".");
		}
		for (int i = 0; i < size; i++) {
			formatString.append("#");
		}
		// DecimalFormat uses the default locale's symbols and HALF_EVEN rounding, so the decimal
		// separator can differ by device.
		DecimalFormat df = new DecimalFormat(formatString.toString());
		return df.format(number);
	}

	/**
	 * 读取输入流为字符串并关闭输入流
	 * 
	 * @param fis
	 *            输入流
	 * @return 返回字符串
	 * @throws Exception
	 */
	private static String encode(InputStream fis) throws Exception {
		// The stream is drained in 1024-byte chunks and decoded only once at the end, so
		// multi-byte UTF-8 characters split across chunks stay intact.
		byte[] b = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (true) {
			int len = fis.read(b);
			if (len == -1) {
				break;
			}
			bos.write(b, 0, len);
		}
		byte[] data = bos.toByteArray();
		String strXML = new String(data, "utf-8");
		bos.close();
		fis.close();
		return strXML;
	}

	/**
	 * 
	 * @param inStream
	 *            解析的xml内容
	 * @return 返回解析后的东西
	 * @throws Exception
	 */
	private static Trip getTrip(String inStream) throws Exception {
		// Each non-null holder below marks that the parser is inside that element; child tags fill
		// whichever holders are set, and END_TAG attaches and clears them.
		Trip trip = null;
		Waypoint waypoint = null;
		List<Waypoint> waypoints = null;
		Photo photo = null;
		List<Photo> photos = null;
		Route route = null;
		Location location = null;
		Coordinates coordinates = null;
		Note note = null;
		List<Note> notes = null;
		// One shared list collects segments from every coordinates element in the document.
		List<String> segment = new ArrayList<String>();
		// This becomes false once a photos element opens inside a waypoint. It is reset when that
		// waypoint closes, so only a waypoint's own photos list is not attached to the trip.
		boolean istrue = true;
		// 1.获得解析器
		XmlPullParser pullParser = Xml.newPullParser();
		// 2.指定解析的内容
		pullParser.setInput(new StringReader(inStream.trim()));
		// 3.读取解析的数据
		int event = pullParser.getEventType();
		// 4.挨着挨着解析
		while (event != XmlPullParser.END_DOCUMENT) {
			// 5.开始解析
			switch (event) {
			// The Trip exists from the first event on, so tags anywhere can fill it.
			case XmlPullParser.START_DOCUMENT:
				trip = new Trip();
				break;
			// Every check below runs on each start tag. nextText() leaves the parser on the
			// matching end tag, so a second nextText() in the same pass would throw; each tag name
			// must reach at most one such call.
			case XmlPullParser.START_TAG:
				// nextText()之后解析器停在同名的结束标签上，照片和路标的name不当作行程名称
				if (waypoint != null && photo == null) {
					if ("name".equals(pullParser.getName())) {
						waypoint.setName(pullParser.nextText());
					}
					if ("creation-date".equals(pullParser.getName())) {
						waypoint.setCreationdate(pullParser.nextText());
					}
					if ("photos".equals(pullParser.getName())) {
						istrue = false;
					}
					if ("coordinate".equals(pullParser.getName())) {
						waypoint.setCoordinate(pullParser.nextText());
					}

				}
				if (photo != null) {
					if ("name".equals(pullParser.getName())) {
						photo.setName(pullParser.nextText());
					}
					if ("large-src-url".equals(pullParser.getName())) {
						String renamedUrl = ReNameFile.renameFileName(pullParser
								.nextText());
						photo.setLargesrcurl(renamedUrl);
					}
					if ("small-src-url".equals(pullParser.getName())) {
						String renamedUrl = ReNameFile.renameFileName(pullParser
								.nextText());
						photo.setSmallsrcurl(renamedUrl);
					}
					if ("date-taken".equals(pullParser.getName())) {
						photo.setDatetaken(pullParser.nextText());
					}
					if ("coordinate".equals(pullParser.getName())) {
						photo.setCoordinate(pullParser.nextText());
					}
					if ("pic-desc".equals(pullParser.getName())) {
						photo.setDesc(pullParser.nextText());
					}
					if ("comment".equals(pullParser.getName())) {
						photo.setDesc(pullParser.nextText());
					}

				}

				// id, desc, start-date and end-date are written to the trip wherever they appear,
				// even inside a waypoint.
				if ("id".equals(pullParser.getName())) {
					trip.setId(pullParser.nextText());
				}
				if (photo == null && waypoint == null && "name".equals(pullParser.getName())) {
					trip.setName(pullParser.nextText());
				}
				if ("desc".equals(pullParser.getName())) {
					trip.setDesc(pullParser.nextText());
				}
				if ("start-date".equals(pullParser.getName())) {
					trip.setStartdate(pullParser.nextText());
				}
				if ("end-date".equals(pullParser.getName())) {
					trip.setEnddate(pullParser.nextText());
				}

				// A new list is made for every photos element. The trip keeps only the list it was
				// handed at its own closing tag.
				if ("photos".equals(pullParser.getName())) {
					photos = new ArrayList<Photo>();
				}
				if ("photo".equals(pullParser.getName())) {
					photo = new Photo();
				}
				if ("location".equals(pullParser.getName())) {
					location = new Location();
				}
				// A location is filled only between its tags; once closed it is attached or
				// dropped.
				if (location != null) {
					if ("time-from-start-waypoint".equals(pullParser
							.getName())) {
						location.setTimefromstartwaypoint(pullParser.nextText());
					}
					if ("country-city".equals(pullParser.getName())) {
						location.setCountrycity(pullParser.nextText());
					}
					if ("street-number".equals(pullParser.getName())) {
						location.setStreetnumber(pullParser.nextText());
					}
					if ("distance-from-star-waypoint"
							.equals(pullParser.getName())) {
						location.setDistancefromstarwaypoint(pullParser
								.nextText());
					}
				}

				if ("route".equals(pullParser.getName())) {
					route = new Route();
				}
				// The route holder is not cleared at its end tag, so later route-named tags still
				// write into it.
				if (route != null) {
					if ("distance-covered"
							.equals(pullParser.getName())) {
						route.setDistancecovered(pullParser.nextText());
					}
					if ("average-speed".equals(pullParser.getName())) {
						route.setAveragespeed(pullParser.nextText());
					}
					if ("min-altitude".equals(pullParser.getName())) {
						route.setMinaltitude(pullParser.nextText());
					}
					if ("max-altitude".equals(pullParser.getName())) {
						route.setMaxaltitude(pullParser.nextText());
					}
					if ("elapsed-time".equals(pullParser.getName())) {
						route.setElapsedtime(pullParser.nextText());
					}
				}

				if ("coordinates".equals(pullParser.getName())) {
					coordinates = new Coordinates();
				}
				// Segment text is only collected after a coordinates element has opened.
				if (coordinates != null) {
					if ("segment".equals(pullParser.getName())) {
						segment.add(pullParser.nextText());
					}
				}

				if ("waypoints".equals(pullParser.getName())) {
					waypoints = new ArrayList<Waypoint>();
				}
				if ("waypoint".equals(pullParser.getName())) {
					waypoint = new Waypoint();
				}

				if ("notes".equals(pullParser.getName())) {
					notes = new ArrayList<Note>();
				}
				if ("note".equals(pullParser.getName())) {
					note = new Note();
				}

				// Note fields are read only while a note is open; a waypoint's creation-date is
				// taken by the branch above.
				if (note != null) {
					if ("creation-date".equals(pullParser.getName())) {
						note.setCreationdate(pullParser.nextText());
					}
					if ("text".equals(pullParser.getName())) {
						note.setText(pullParser.nextText());
					}
				}
				break;
			// Text elements never reach here, since nextText() already consumed their end tags;
			// only container elements are closed in this branch.
			case XmlPullParser.END_TAG:
				if ("photos".equals(pullParser.getName()) && istrue) {
					trip.setPhotos(photos);
				}
				if ("photo".equals(pullParser.getName())) {
					photos.add(photo);
					photo = null;
				}
				if ("location".equals(pullParser.getName())) {
					// The location goes to whichever photo or waypoint is still open; with neither
					// open it is discarded.
					if (photo != null) {
						photo.setLocation(location);
					}
					if (waypoint != null) {
						waypoint.setLocation(location);
					}
					location = null;
				}
				if ("route".equals(pullParser.getName())) {
					trip.setRoute(route);
				}
				if ("coordinates".equals(pullParser.getName())) {
					// The coordinates element needs an enclosing route already created, because
					// the segments are attached to it here.
					coordinates.setSegments(segment);
					route.setCoordinates(coordinates);
				}
				// Closing a waypoint files it and re-enables attaching photos lists to the trip.
				if ("waypoint".equals(pullParser.getName())) {
					waypoints.add(waypoint);
					waypoint = null;
					istrue = true;

				}
				if ("waypoints".equals(pullParser.getName())) {
					trip.setWaypoints(waypoints);
				}
				if ("notes".equals(pullParser.getName())) {
					trip.setNotes(notes);
				}
				if ("note".equals(pullParser.getName())) {
					notes.add(note);
					note = null;
				}

				break;
			case XmlPullParser.COMMENT:

				break;
			}
			// 6.进行下一次的解析
			event = pullParser.next();
		}
		// The trip is returned with only the parts whose closing tags were seen; anything never
		// closed stays unset.
		return trip;
	}
}
