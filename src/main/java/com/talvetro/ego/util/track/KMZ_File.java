/*
 * Exports one stored track as a KMZ archive and then starts SendEmailActivity with the archive
 * path. The constructor reads the track row on the calling thread and shows a progress dialog. A
 * worker thread then fills a staging folder named by the track id with bundled images, a script
 * and copies of the track's photos. It writes a KML document built from the track point lines, the
 * deviation segments and an HTML album for each photo, and zips the folder into "<name>.kmz".
 * readPhotos fills the four photo maps and writeXML reads and then clears them, so they must run
 * in that order. The worker's final message makes the handler dismiss the dialog and delete the
 * staging folder.
 */
package com.talvetro.ego.util.track;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.talvetro.ego.db.track.DeviateLocateDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.view.track.SendEmailActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

/**
 * Each instance handles one export, and all of the work starts from its constructor.
 */
public class KMZ_File {

	private Context context;
	private long track_id;
	private String name;
	private String desc;
	private String dist;
	private String created;
	private String ended;
	/**
	 * Holds the picture cursor only while readPhotos runs; readPhotos closes it before returning.
	 */
	private Cursor mLocatesCursor;
	/**
	 * Assigned on the worker thread to "<track_id>/<track_id>.kml" inside the staging folder.
	 */
	private File file;

	/**
	 * The four photo maps share the same dense keys 0..n-1 for the photos whose files exist, and
	 * writeXML and album loop from 0 to size()-1, so a gap in the keys would give null lookups.
	 */
	private HashMap<Integer, String> picname = new HashMap<Integer, String>();
	private HashMap<Integer, String> picpoint = new HashMap<Integer, String>();
	private HashMap<Integer, String> picdesc = new HashMap<Integer, String>();
	private HashMap<Integer, String> pictime = new HashMap<Integer, String>();

	private ProgressDialog pd;

	/**
	 * Must be called on a thread with a Looper, because the handler field is built in the
	 * initializer that runs before this body and binds to the current thread's Looper.
	 */
	public KMZ_File(final long track_id, final Context context) {
		this.context = context;
		this.track_id = track_id;
		pd = new ProgressDialog(context);
		pd.setMessage("请稍等......");
		// Runs before the worker starts, so name is already set when the worker builds the archive
		// path from it.
		readDatas();
		// This try covers only showing the dialog and starting the thread; an exception inside the
		// worker never reaches its catch.
		try {
			pd.show();

			new Thread() {
				@Override
				public void run() {
					/* 判断文件夹是否存在 */
					File dir = new File(TrackUtil.filepath
							+ "/My_Trip/Tacks_KMZ/" + track_id + "/");
					// The whole build runs only when the staging folder is absent. If a leftover
					// folder exists, the code shows a toast but still sends message 1 below, and
					// the handler deletes the folder, so the next attempt starts clean.
					if (!dir.exists()) {
						dir.mkdirs();

						// The images subfolder has to exist before the loop below, since most
						// asset targets are under "/images".
						File file1 = new File(TrackUtil.filepath
								+ "/My_Trip/Tacks_KMZ/" + track_id + "/images");
						if (!file1.exists()) {
							file1.mkdirs();
						}

						/* 将打包需要的素材读出并写到新建的文件夹中 */
						String[] picnames = { "takepicture.png", "logo.png",
								"logo1.png", "bg.png", "circular.png",
								"close.png", "current.png", "detailed.png",
								"left.png", "listbg.png", "right.png" };
						// Matches picnames by index: asset picnames[i] is copied to dir +
						// picpath[i]. For example "logo1.png" goes to "<dir>/images/logo1.png",
						// while "takepicture.png" and "logo.png" stay in the root, where the KML
						// hrefs point.
						String[] picpath = { "/takepicture.png", "/logo.png",
								"/images/logo1.png", "/images/bg.png",
								"/images/circular.png", "/images/close.png",
								"/images/current.png", "/images/detailed.png",
								"/images/left.png", "/images/listbg.png",
								"/images/right.png" };
						for (int i = 0; i < picnames.length; i++) {
							copePic(dir, picnames[i], picpath[i]);
						}

						// The album script tag in album loads ScrollPic.js by a relative name, so
						// it is copied to the folder root.
						try {
							InputStream instream = context.getAssets().open(
									"ScrollPic.js");
							OutputStream out = new FileOutputStream(dir
									+ "/ScrollPic.js");
							int bytes_read;
							// Copies and flushes one byte per call, and any failure is only
							// printed, so the export goes on without the script.
							while ((bytes_read = instream.read()) != -1) {
								out.write(bytes_read);
								out.flush();
							}
							instream.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						file = new File(TrackUtil.filepath
								+ "/My_Trip/Tacks_KMZ/" + track_id + "/"
								+ track_id + ".kml");
						if (!file.exists()) {
							try {
								file.createNewFile();

								// Each element is one raw line of the track file. If the file is
								// missing the list is empty, tracks.get(0) throws, and the catch
								// below ends the build with no archive and no toast.
								ArrayList<String> tracks = readTracks(track_id);
								// Drops the last comma-separated field of the first and last
								// lines. For example "116.3,39.9,50.0" gives "116.3,39.9" for the
								// start and end placemarks.
								int s = tracks.get(0).lastIndexOf(",");
								int e = tracks.get(tracks.size() - 1)
										.lastIndexOf(",");

								String start = tracks.get(0).substring(0, s);
								String end = tracks.get(tracks.size() - 1)
										.substring(0, e);
								// Must run before writeXML, because it fills the photo maps that
								// writeXML reads and copies the photo files into the folder before
								// it is zipped.
								readPhotos(track_id, context);
								HashMap<String, String> dtracks = readDeviateTracks(
										track_id, context);

								// After serializing, every '"' followed by '\'' and every '\''
								// followed by '"' in the whole text is collapsed into a single
								// '\''.
								String text = writeXML(track_id, desc, start,
										tracks, end, dtracks)
										.replace("\"'", "'")
										.replace("'\"", "'");
								// Nothing is zipped unless the KML write succeeds. The archive is
								// written beside the staging folder, not inside it, so deleting
								// the folder in the handler leaves the archive in place.
								if (Write(file, text)) {
									/* 打包为kmz */
									new Zip_File(TrackUtil.filepath
											+ "/My_Trip/Tacks_KMZ/" + track_id,
											TrackUtil.filepath
													+ "/My_Trip/Tacks_KMZ/"
													+ name + ".kmz", null, null);

									// The "Email" extra carries the absolute path of the archive
									// just created.
									Intent send_email = new Intent(context,
											SendEmailActivity.class);
									send_email.putExtra("Email",
											TrackUtil.filepath
													+ "/My_Trip/Tacks_KMZ/"
													+ name + ".kmz");
									context.startActivity(send_email);
								} else {
									showToast("导出失败！");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						showToast("文件已经存在！");
					}
					// Reached on every path through run, including after caught exceptions, so the
					// dialog is always dismissed and the folder removed.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles message 1 from the worker on the Looper thread the object was built on, and also
	 * runs the toasts posted by showToast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Deleting here, after the zip step, means the staging folder never outlives the
				// export. It also means a failed export leaves nothing behind to trigger the
				// "already exists" branch.
				pd.dismiss();
				/* 删除缓存文件夹中的内容 */
				File f = new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"
						+ track_id);
				if (f.exists()) {
					delFolder(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"
							+ track_id);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 工作线程没有 Looper，提示交给 handler 所在的线程显示
	 */
	private void showToast(final String text) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 复制素材
	 * 
	 * @param file
	 *            目标文件夹
	 * @param picname
	 *            图片名
	 * @param path
	 *            图片路径
	 */
	private void copePic(File file, String picname, String path) {
		// The target is built by string concatenation of the folder and path, so path must start
		// with "/". A missing asset is printed and skipped, and the export goes on.
		try {
			InputStream instream = context.getAssets().open(picname);
			OutputStream out = new FileOutputStream(file + path);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = instream.read(buffer)) != -1) {
				out.write(buffer, 0, byteCount);
				out.flush();
			}
			instream.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从数据库读取轨迹信息
	 */
	private void readDatas() {
		// Reads columns 1, 2, 5, 6 and 7 without moving the cursor, so it relies on getTrack
		// returning a cursor already on the track's row.
		TrackDbAdapter trackdb = new TrackDbAdapter(context);
		trackdb.open();
		Cursor mTrackCursor = trackdb.getTrack(track_id);
		name = mTrackCursor.getString(1);
		desc = mTrackCursor.getString(2);
		dist = mTrackCursor.getString(5);
		created = mTrackCursor.getString(6);
		ended = mTrackCursor.getString(7);
		mTrackCursor.close();
		trackdb.close();
	}

	/**
	 * 读取轨迹点
	 * 
	 * @param track_id
	 *            轨迹集Id
	 */
	private ArrayList<String> readTracks(long track_id) {

		// The file is read as plain lines with no XML parsing. writeXML later writes each line
		// verbatim as one coordinate tuple of the track line.
		ArrayList<String> tracks = new ArrayList<String>();
		File file = new File(TrackUtil.filepath + "/My_Trip/Trip_Track/"
				+ track_id + ".xml");
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String message = br.readLine();

			while (message != null) {
				tracks.add(message);
				message = br.readLine();
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tracks;
	}

	/**
	 * 读取偏离轨迹点
	 * 
	 * @param track_id
	 *            轨迹集Id
	 * @return 偏离轨迹点集
	 */
	private HashMap<String, String> readDeviateTracks(long track_id,
			Context context) {

		// Maps each segment's start point to its end point, each made of three doubles joined by
		// commas, e.g. "116.3,39.9,0.0". A second row with the same start replaces the first, and
		// HashMap order decides the placemark order, not row order.
		HashMap<String, String> dtracks = new HashMap<String, String>();

		DeviateLocateDbAdapter mlcDlbHelper = new DeviateLocateDbAdapter(context);
		mlcDlbHelper.open();
		Cursor dLocatesCursor = mlcDlbHelper
				.getAllDeviateLocates((int) track_id);

		// Checking the count first means an empty result skips moveToFirst and returns an empty
		// map, so no deviation placemarks are written.
		if (dLocatesCursor.getCount() != 0) {
			dLocatesCursor.moveToFirst();

			String start = dLocatesCursor.getDouble(2) + ","
					+ dLocatesCursor.getDouble(3) + ","
					+ dLocatesCursor.getDouble(4);
			String end = dLocatesCursor.getDouble(5) + ","
					+ dLocatesCursor.getDouble(6) + ","
					+ dLocatesCursor.getDouble(7);
			dtracks.put(start, end);

			while (dLocatesCursor.moveToNext()) {

				start = dLocatesCursor.getDouble(2) + ","
						+ dLocatesCursor.getDouble(3) + ","
						+ dLocatesCursor.getDouble(4);
				end = dLocatesCursor.getDouble(5) + ","
						+ dLocatesCursor.getDouble(6) + ","
						+ dLocatesCursor.getDouble(7);
				dtracks.put(start, end);
			}
		}
		dLocatesCursor.close();
		mlcDlbHelper.close();

		return dtracks;
	}

	/**
	 * 读取照片
	 * 
	 * @param track_id
	 *            轨迹集Id
	 */
	private void readPhotos(long track_id, Context context) {
		// Uses column 2 for the photo path, columns 3–5 for the point, column 7 for the time and
		// column 8 for the description. Rows whose file no longer exists are skipped.
		int i = 0;
		PictureDbAdapter mlcDbHelper = new PictureDbAdapter(context);
		mlcDbHelper.open();
		mLocatesCursor = mlcDbHelper.getPictures((int) track_id);
		if (mLocatesCursor.getCount() != 0) {
			mLocatesCursor.moveToFirst();

			String p_f = mLocatesCursor.getString(2);
			File file = new File(p_f);
			if (file.exists()) {
				// The archive name is the last path segment. ".jpg" is added only when the name
				// contains neither ".png" nor ".jpg" anywhere, e.g. "/x/IMG_7" becomes "IMG_7.jpg"
				// but "a.jpg.bak" stays as it is.
				int index = p_f.lastIndexOf("/");
				String picture = p_f.substring(index + 1, p_f.length());
				if (!picture.contains(".png") && !picture.contains(".jpg")) {
					picture += ".jpg";
				}

				String gp = mLocatesCursor.getDouble(3) + ","
						+ mLocatesCursor.getDouble(4) + ","
						+ mLocatesCursor.getDouble(5);

				picname.put(0, picture);
				picpoint.put(0, gp);
				picdesc.put(0, mLocatesCursor.getString(8));
				pictime.put(0, mLocatesCursor.getString(7));

				cope_Photos(p_f, track_id, picture);
			}

			while (mLocatesCursor.moveToNext()) {
				// 照片索引保持连续，跳过不存在的文件
				i = picname.size();
				String p_f1 = mLocatesCursor.getString(2);
				File file1 = new File(p_f1);
				if (file1.exists()) {
					int index1 = p_f1.lastIndexOf("/");
					String picture1 = p_f1.substring(index1 + 1, p_f1.length());
					if (!picture1.contains(".png")
							&& !picture1.contains(".jpg")) {
						picture1 += ".jpg";
					}
					String gp1 = mLocatesCursor.getDouble(3) + ","
							+ mLocatesCursor.getDouble(4) + ","
							+ mLocatesCursor.getDouble(5);

					picname.put(i, picture1);
					picpoint.put(i, gp1);
					picdesc.put(i, mLocatesCursor.getString(8));
					pictime.put(i, mLocatesCursor.getString(7));

					cope_Photos(p_f1, track_id, picture1);
				}
			}

		}
		mLocatesCursor.close();
		mlcDbHelper.close();
	}

	/**
	 * 复制图片
	 * 
	 * @param path
	 *            原图片路径
	 * @param track_id
	 *            轨迹ID
	 * @param name
	 *            目标文件名
	 */
	private void cope_Photos(String path, long track_id, String name) {
		// Copies the photo into the staging root under its derived name, which is the relative src
		// the album HTML uses. Two photos with the same file name end up in one file.
		File f = new File(path);
		File f1 = new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"
				+ track_id + "/" + name);
		try {
			InputStream instream = new FileInputStream(f);
			OutputStream out = new FileOutputStream(f1);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = instream.read(buffer)) != -1) {
				out.write(buffer, 0, byteCount);
				out.flush();
			}
			instream.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件夹及其文件夹下所有文件
	 * 
	 * @param folderPath
	 *            文件夹完整绝对路径
	 */
	private static void delFolder(String folderPath) {
		// The contents are removed before the folder itself, because File.delete does not remove a
		// directory that still has entries.
		try {
			delAllFile(folderPath);
			File myFilePath = new File(folderPath.toString());
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 * @return 是否删除过子文件夹
	 */
	private static boolean delAllFile(String path) {
		// Returns true if at least one subdirectory was found. A missing path or a plain file
		// returns false without deleting anything.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Joins names with a separator only when the path lacks a trailing one, so "a/" and
			// "a" both give "a/x".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// A subfolder is first emptied by recursion and then removed through delFolder.
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);
				delFolder(path + "/" + tempList[i]);
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 写入至文件
	 * 
	 * @param path
	 *            文件路径
	 * @param txt
	 *            文件内容
	 * @return 是否写入成功
	 */
	public boolean Write(File path, String txt) {
		// Because the writer appends, the caller passes a file it has just created empty, so the
		// KML is not added after older content.
		try {
			// Opened in append mode. Closing the PrintWriter flushes and closes the wrapped
			// writers. Returns false on an IOException or a write error.
			FileWriter fw = new FileWriter(path, true);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);

			pw.write(txt);

			pw.close();
			// PrintWriter swallows its own IOExceptions, so checkError is the only way to detect a
			// failed write or close here.
			if (pw.checkError()) {
				return false;
			}
			bw.close();
			fw.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 生成Kml
	 * 
	 * @param track_id
	 *            轨迹集Id
	 * @param desc
	 *            轨迹描述
	 * @param start
	 *            轨迹第一个点
	 * @param lists
	 *            轨迹集
	 * @param end
	 *            轨迹最后一个点
	 * @param dtracks
	 *            偏离轨迹点集
	 * @return 返回Kml文件内容
	 */
	private String writeXML(long track_id, String desc, String start,
			ArrayList<String> lists, String end, HashMap<String, String> dtracks) {

		// Builds the whole KML in memory, in this order: overlay, author, styles, start point,
		// track line, end point, one line per deviation and one point per photo. The finally block
		// clears the photo maps and the caller's list even on failure, so a second call without
		// readPhotos writes no photos.
		XmlSerializer serilizer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serilizer.setOutput(writer);
			serilizer.startDocument("UTF-8", true);
			// The serializer adds no indentation, so explicit "\r\n" text nodes provide the line
			// breaks between elements.
			serilizer.text("\r\n");

			serilizer.startTag("", "kml");
			serilizer.attribute("", "xmlns", "http://earth.google.com/kml/2.0");
			serilizer.attribute("", "xmlns:atom",
					"http://www.w3.org/2005/Atom");
			serilizer.text("\r\n");

			serilizer.startTag("", "Document");
			serilizer.text("\r\n");
			serilizer.startTag("", "ScreenOverlay");
			serilizer.text("\r\n");

			serilizer.startTag("", "name");
			serilizer.text("ego");
			serilizer.endTag("", "name");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer.text("logo.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "overlayXY");
			serilizer.attribute("", "x", "0");
			serilizer.attribute("", "y", "0");
			serilizer.attribute("", "xunits", "fraction");
			serilizer.attribute("", "yunits", "fraction");
			serilizer.endTag("", "overlayXY");
			serilizer.text("\r\n");

			serilizer.startTag("", "screenXY");
			serilizer.attribute("", "xx", "9");
			serilizer.attribute("", "y", "30");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "screenXY");
			serilizer.text("\r\n");

			serilizer.endTag("", "ScreenOverlay");

			serilizer.startTag("", "atom:author");
			serilizer.text("\r\n");

			serilizer.startTag("", "atom:name");
			serilizer.text("My Tracks running on Pulse");
			serilizer.endTag("", "atom:name");
			serilizer.text("\r\n");

			serilizer.endTag("", "atom:author");
			serilizer.text("\r\n");

			serilizer.startTag("", "name");
			serilizer.text(track_id + ".kml");
			serilizer.endTag("", "name");
			serilizer.text("\r\n");

			serilizer.startTag("", "description");
			// A null description is written as two spaces, so the element is never written without
			// text.
			if (desc == null) {
				serilizer.text("  ");
			} else {
				serilizer.text(desc);
			}
			serilizer.endTag("", "description");
			serilizer.text("\r\n");

			// Placemarks below pick a Style through a styleUrl of "#" plus its id, e.g. "#track"
			// for the main line.
			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "track");
			serilizer.text("\r\n");

			serilizer.startTag("", "LineStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "color");
			serilizer.text("7f0000ff");
			serilizer.endTag("", "color");
			serilizer.text("\r\n");

			serilizer.startTag("", "width");
			serilizer.text("4");
			serilizer.endTag("", "width");
			serilizer.text("\r\n");

			serilizer.endTag("", "LineStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "dtrack");
			serilizer.text("\r\n");

			serilizer.startTag("", "LineStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "color");
			serilizer.text("BF000000");
			serilizer.endTag("", "color");
			serilizer.text("\r\n");

			serilizer.startTag("", "width");
			serilizer.text("4");
			serilizer.endTag("", "width");
			serilizer.text("\r\n");

			serilizer.endTag("", "LineStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "sh_green-circle");
			serilizer.text("\r\n");

			serilizer.startTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "scale");
			serilizer.text("1.3");
			serilizer.endTag("", "scale");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer
					.text("http://maps.google.com/mapfiles/kml/paddle/grn-circle.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "hotSpot");
			serilizer.attribute("", "x", "32");
			serilizer.attribute("", "y", "1");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "hotSpot");
			serilizer.text("\r\n");

			serilizer.endTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "sh_red-circle");
			serilizer.text("\r\n");

			serilizer.startTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "scale");
			serilizer.text("1.3");
			serilizer.endTag("", "scale");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer
					.text("http://maps.google.com/mapfiles/kml/paddle/red-circle.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "hotSpot");
			serilizer.attribute("", "x", "32");
			serilizer.attribute("", "y", "1");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "hotSpot");
			serilizer.text("\r\n");

			serilizer.endTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "sh_ylw-pushpin");
			serilizer.text("\r\n");

			serilizer.startTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "scale");
			serilizer.text("1.3");
			serilizer.endTag("", "scale");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer
					.text("http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "hotSpot");
			serilizer.attribute("", "x", "20");
			serilizer.attribute("", "y", "2");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "hotSpot");
			serilizer.text("\r\n");

			serilizer.endTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "sh_blue-pushpin");
			serilizer.text("\r\n");

			serilizer.startTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "scale");
			serilizer.text("1.3");
			serilizer.endTag("", "scale");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer
					.text("http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "hotSpot");
			serilizer.attribute("", "x", "20");
			serilizer.attribute("", "y", "2");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "hotSpot");
			serilizer.text("\r\n");

			serilizer.endTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "sh_green-pushpin");
			serilizer.text("\r\n");

			serilizer.startTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "scale");
			serilizer.text("1.3");
			serilizer.endTag("", "scale");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer
					.text("http://maps.google.com/mapfiles/kml/pushpin/grn-pushpin.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "hotSpot");
			serilizer.attribute("", "x", "20");
			serilizer.attribute("", "y", "2");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "hotSpot");
			serilizer.text("\r\n");

			serilizer.endTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "sh_red-pushpin");
			serilizer.text("\r\n");

			serilizer.startTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "scale");
			serilizer.text("1.3");
			serilizer.endTag("", "scale");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer
					.text("http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "hotSpot");
			serilizer.attribute("", "x", "20");
			serilizer.attribute("", "y", "2");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "hotSpot");
			serilizer.text("\r\n");

			serilizer.endTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Style");
			serilizer.attribute("", "id", "photoSpot");
			serilizer.text("\r\n");

			serilizer.startTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.startTag("", "scale");
			serilizer.text("1.3");
			serilizer.endTag("", "scale");
			serilizer.text("\r\n");

			serilizer.startTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "href");
			serilizer.text("takepicture.png");
			serilizer.endTag("", "href");
			serilizer.text("\r\n");

			serilizer.endTag("", "Icon");
			serilizer.text("\r\n");

			serilizer.startTag("", "hotSpot");
			serilizer.attribute("", "x", "40");
			serilizer.attribute("", "y", "2");
			serilizer.attribute("", "xunits", "pixels");
			serilizer.attribute("", "yunits", "pixels");
			serilizer.endTag("", "hotSpot");
			serilizer.text("\r\n");

			serilizer.endTag("", "IconStyle");
			serilizer.text("\r\n");

			serilizer.endTag("", "Style");
			serilizer.text("\r\n");

			serilizer.startTag("", "Placemark");
			serilizer.text("\r\n");

			serilizer.startTag("", "name");
			serilizer.text("起点");
			serilizer.endTag("", "name");
			serilizer.text("\r\n");

			serilizer.startTag("", "description");
			serilizer.text("这是起点");
			serilizer.endTag("", "description");
			serilizer.text("\r\n");

			serilizer.startTag("", "styleUrl");
			serilizer.text("#sh_green-circle");
			serilizer.endTag("", "styleUrl");
			serilizer.text("\r\n");

			serilizer.startTag("", "Point");
			serilizer.text("\r\n");

			serilizer.startTag("", "coordinates");
			// The first track point with its last field dropped, as worked out in the constructor.
			serilizer.text(start);
			serilizer.endTag("", "coordinates");
			serilizer.text("\r\n");

			serilizer.endTag("", "Point");
			serilizer.text("\r\n");

			serilizer.endTag("", "Placemark");
			serilizer.text("\r\n");

			serilizer.startTag("", "Placemark");
			serilizer.text("\r\n");

			serilizer.startTag("", "name");
			serilizer.text("![CDATA[2011-05-20 18:43]");
			serilizer.endTag("", "name");
			serilizer.text("\r\n");

			serilizer.startTag("", "description");
			serilizer.text("![CDATA[" + "hcdg" + "]]");
			serilizer.endTag("", "description");
			serilizer.text("\r\n");

			serilizer.startTag("", "styleUrl");
			serilizer.text("#track");
			serilizer.endTag("", "styleUrl");
			serilizer.text("\r\n");

			serilizer.startTag("", "MultiGeometry");
			serilizer.text("\r\n");

			serilizer.startTag("", "LineString");
			serilizer.text("\r\n");

			serilizer.startTag("", "coordinates");
			serilizer.text("\r\n");

			// Each track line becomes one coordinate tuple of the LineString, kept in file order.
			for (int i = 0; i < lists.size(); i++) {
				serilizer.text(lists.get(i));
				serilizer.text("\r\n");
			}

			serilizer.endTag("", "coordinates");
			serilizer.text("\r\n");

			serilizer.endTag("", "LineString");
			serilizer.text("\r\n");

			serilizer.endTag("", "MultiGeometry");
			serilizer.text("\r\n");

			serilizer.endTag("", "Placemark");
			serilizer.text("\r\n");

			serilizer.startTag("", "Placemark");
			serilizer.text("\r\n");

			serilizer.startTag("", "name");
			serilizer.text("终点");
			serilizer.endTag("", "name");
			serilizer.text("\r\n");

			serilizer.startTag("", "description");
			serilizer.text("这是终点");
			serilizer.endTag("", "description");
			serilizer.text("\r\n");

			serilizer.startTag("", "styleUrl");
			serilizer.text("#sh_red-circle");
			serilizer.endTag("", "styleUrl");
			serilizer.text("\r\n");

			serilizer.startTag("", "Point");
			serilizer.text("\r\n");

			serilizer.startTag("", "coordinates");
			serilizer.text(end);
			serilizer.endTag("", "coordinates");
			serilizer.text("\r\n");

			serilizer.endTag("", "Point");
			serilizer.text("\r\n");

			serilizer.endTag("", "Placemark");
			serilizer.text("\r\n");

			// Each deviation becomes its own two-point line, from the key point to the value
			// point, drawn with the "dtrack" style.
			Set<Map.Entry<String, String>> keyValues1 = dtracks.entrySet();
			for (Map.Entry<String, String> me : keyValues1) {
				serilizer.startTag("", "Placemark");
				serilizer.text("\r\n");

				serilizer.startTag("", "name");
				serilizer.text("![CDATA[2011-05-20 18:43]");
				serilizer.endTag("", "name");
				serilizer.text("\r\n");

				serilizer.startTag("", "description");
				serilizer.text("![CDATA[" + "hcdg" + "]]");
				serilizer.endTag("", "description");
				serilizer.text("\r\n");

				serilizer.startTag("", "styleUrl");
				serilizer.text("#dtrack");
				serilizer.endTag("", "styleUrl");
				serilizer.text("\r\n");

				serilizer.startTag("", "MultiGeometry");
				serilizer.text("\r\n");

				serilizer.startTag("", "LineString");
				serilizer.text("\r\n");

				serilizer.startTag("", "coordinates");
				serilizer.text("\r\n");

				serilizer.text(me.getKey().toString());
				serilizer.text("\r\n");

				serilizer.text(me.getValue().toString());
				serilizer.text("\r\n");

				serilizer.endTag("", "coordinates");
				serilizer.text("\r\n");

				serilizer.endTag("", "LineString");
				serilizer.text("\r\n");

				serilizer.endTag("", "MultiGeometry");
				serilizer.text("\r\n");

				serilizer.endTag("", "Placemark");
				serilizer.text("\r\n");
			}

			for (int i = 0; i < picname.size(); i++) {
				serilizer.startTag("", "Placemark");
				serilizer.text("\r\n");

				if (picdesc.get(i) == null) {
					serilizer.startTag("", "name");
					serilizer.text(" ");
					serilizer.endTag("", "name");
				} else {
					serilizer.startTag("", "name");
					serilizer.text(" ");
					serilizer.endTag("", "name");
				}
				serilizer.text("\r\n");

				serilizer.startTag("", "description");
				serilizer.text("\r\n");

				// Splits the stored point at its first and last commas: "116.3,39.9,50.0" gives
				// lon "116.3 °E" and lat "39.9 °N"; the suffixes are fixed whatever the sign.
				String point = picpoint.get(i);
				int ind1 = point.indexOf(",");
				int ind2 = point.lastIndexOf(",");
				String lon = point.substring(0, ind1) + " °E";
				String lat = point.substring(ind1 + 1, ind2) + " °N";
				point.substring(ind2 + 1, point.length());

				String des = " ";
				// The literal text "null" is treated like a missing description, so des stays a
				// single space.
				if (picdesc.get(i) == null || picdesc.get(i).equals("null")) {
				} else {
					des = picdesc.get(i);
				}

				// Cuts two characters before the first ':', e.g. "DAY 12:30" gives data "DAY " and
				// time "12:30". A value with no ':' makes substring throw, and the build then ends
				// through the RuntimeException below.
				String datas = pictime.get(i);
				int ind3 = datas.indexOf(":");
				String data = datas.substring(0, ind3 - 2);
				String time = datas.substring(ind3 - 2, datas.length());

				// The album HTML goes in as a CDATA section so its markup is kept as is rather
				// than escaped. Each photo's album shows that photo as the large image.
				serilizer.cdsect(album(i, picname.get(Integer.valueOf(i)),
						picname, picpoint, pictime, data, time, lat, lon, des));
				serilizer.text("\r\n");
				serilizer.endTag("", "description");
				serilizer.text("\r\n");

				serilizer.startTag("", "styleUrl");
				serilizer.text("#photoSpot");
				serilizer.endTag("", "styleUrl");
				serilizer.text("\r\n");

				serilizer.startTag("", "Point");
				serilizer.text("\r\n");

				serilizer.startTag("", "coordinates");
				serilizer.text(picpoint.get(Integer.valueOf(i)));
				serilizer.endTag("", "coordinates");
				serilizer.text("\r\n");

				serilizer.endTag("", "Point");
				serilizer.text("\r\n");

				serilizer.endTag("", "Placemark");
				serilizer.text("\r\n");
			}

			serilizer.endTag("", "Document");
			serilizer.endTag("", "kml");
			serilizer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			picname.clear();
			picpoint.clear();
			picdesc.clear();
			pictime.clear();
			lists.clear();
		}
	}

	/**
	 * 生成照片相册的网页内容
	 * 
	 * @param id
	 *            当前照片索引
	 * @param picname
	 *            当前照片名
	 * @param albums
	 *            照片名集
	 * @param points
	 *            照片坐标集
	 * @param datas
	 *            照片时间集
	 * @return 网页内容
	 */
	private String album(int id, String picname,
			HashMap<Integer, String> albums, HashMap<Integer, String> points,
			HashMap<Integer, String> datas, String data, String time,
			String lat, String lon, String desc) {
		// The returned panel holds the selected photo in large size, a thumbnail strip, a details
		// list and an inline script. Clicking a thumbnail calls the script's function a, which
		// rewrites the details and the large image.
		StringBuffer s = new StringBuffer();

		s.append("<div class=\"box\" style=\"width:798px; height:540px; background-image:url(images/bg.png); background-repeat:no-repeat; overflow:hidden; margin:auto;\">"
				+ "\r\n");
		s.append("<div class=\"left\" style=\"width:395px; overflow:hidden; float:left;\">"
				+ "\r\n");

		s.append("<div class=\"big\" id=\"main\" style=\"border:1px solid #d5d4d2; width:332px; height:392px; overflow:hidden; margin:47px 0 0 50px; \">"
				+ "\r\n");
		s.append("<img src=\""
				+ TextUtils.htmlEncode(picname)
				+ "\" " + " style=\"width:332px;height:392px;\"/>"
				+ "\r\n");
		s.append("</div>" + "\r\n");

		s.append("<div class=\"line\" style=\"border-bottom-width: 1px;border-bottom-style: solid;border-bottom-color: #000000; width:342px; margin:10px 0 0 45px; *margin:0 0 0 45px;\"></div>"
				+ "\r\n");
		s.append("<div class=\"title\" style=\"margin-left:50px;color:#0067ac;font-size:12px; width:300px;overflow:hidden;\"><span id=\"title\">"
				+ TextUtils.htmlEncode(desc) + "</span></div>" + "\r\n");
		s.append("<div class=\"current\" style=\" float:right;\">" + "\r\n");
		s.append("<ul>" + "\r\n");
		s.append("</ul>" + "\r\n");
		s.append("</div>" + "\r\n");

		s.append("</div>" + "\r\n");

		s.append("<div class=\"right\" style=\" width:355px; float:left;\">"
				+ "\r\n");
		s.append("<div class=\"list\" style=\"background-image:url(images/listbg.png); background-repeat:no-repeat; overflow:hidden; width:347px; height:147px; margin:auto; margin-top:47px;\">"
				+ "\r\n");
		s.append("<div class=\"rolling_left\" style=\" float:left; margin:12px 0 0 2px; width:32px; overflow:hidden;\"><a href=\"#\" ><img src=\"images/left.png\" border=\"0\" id=\"LeftArr\"/></a></div>"
				+ "\r\n");
		s.append("<div class=\"rolling\" id=\"ISL_Cont_1\" style=\"width:300px;float:left;margin-top:18px;\">"
				+ "\r\n");

		// The strip starts at the current photo and wraps around. With 4 photos and id 2 the
		// thumbnails are in the order 2, 3, 0, 1.
		int lo = id;
		for (int i = lo; i < albums.size(); i++) {
			String point = points.get(i);
			int ind1 = point.indexOf(",");
			int ind2 = point.lastIndexOf(",");
			String lon1 = point.substring(0, ind1) + " °E";
			String lat1 = point.substring(ind1 + 1, ind2) + " °N";

			String des = " ";
			if (picdesc.get(i) == null || picdesc.get(i).equals("null")) {

			} else {
				des = picdesc.get(i);
			}

			String times = datas.get(i);
			int ind3 = times.indexOf(":");
			String data1 = times.substring(0, ind3 - 2);
			String time1 = times.substring(ind3 - 2, times.length());

			// Each field is HTML-encoded because function a inserts it with innerHTML. A '|'
			// inside a description would add a split field, so only the part before it would reach
			// the title.
			String text = TextUtils.htmlEncode(data1) + "|"
					+ TextUtils.htmlEncode(time1) + "|"
					+ TextUtils.htmlEncode(lat1) + "|"
					+ TextUtils.htmlEncode(lon1) + "|"
					+ TextUtils.htmlEncode(des);
			// The onclick value is encoded in layers: escapeJs keeps the joined text inside the
			// single-quoted JS literal, and the outer htmlEncode keeps it inside the double-quoted
			// attribute.
			s.append("<div style=\"width:90px;height:92px;float:left;\"><img src=\""
					+ TextUtils.htmlEncode(albums.get(Integer.valueOf(i))) + "\" " +
					"style=\"width:90px;height:92px;float:left;margin-left:4px;width:86px;height:92px;overflow:hidden; border:1px solid #636363;\" "
					+ "onclick=\"a(\'" + TextUtils.htmlEncode(escapeJs(text))
					+ "\',\'" + TextUtils.htmlEncode(escapeJs(albums.get(i)))
					+ "\')\" id=\"tupian\"/></div>" + "\r\n");
		}

		// Adds the photos before the current one after the rest, which completes the wrap-around
		// order.
		for (int i = 0; i < lo; i++) {
			String point = points.get(i);
			int ind1 = point.indexOf(",");
			int ind2 = point.lastIndexOf(",");
			String lon1 = point.substring(0, ind1) + " °E";
			String lat1 = point.substring(ind1 + 1, ind2) + " °N";

			String des = " ";
			if (picdesc.get(i) == null || picdesc.get(i).equals("null")) {

			} else {
				des = picdesc.get(i);
			}

			String times = datas.get(i);
			int ind3 = times.indexOf(":");
			String data1 = times.substring(0, ind3 - 2);
			String time1 = times.substring(ind3 - 2, times.length());

			String text = TextUtils.htmlEncode(data1) + "|"
					+ TextUtils.htmlEncode(time1) + "|"
					+ TextUtils.htmlEncode(lat1) + "|"
					+ TextUtils.htmlEncode(lon1) + "|"
					+ TextUtils.htmlEncode(des);
			s.append("<div style=\"width:90px;height:92px;float:left;\"><img src=\""
					+ TextUtils.htmlEncode(albums.get(Integer.valueOf(i))) + "\" " +
					"style=\"width:90px;height:92px;float:left;margin-left:4px;width:86px;height:92px;overflow:hidden; border:1px solid #636363;\" "
					+ "onclick=\"a(\'" + TextUtils.htmlEncode(escapeJs(text))
					+ "\',\'" + TextUtils.htmlEncode(escapeJs(albums.get(i)))
					+ "\')\" id=\"tupian\"/></div>" + "\r\n");
		}

		s.append("</div>" + "\r\n");
		s.append("<div class=\"rolling_right\"  style=\"margin:-4px 0 0 3px; *margin:12px 0 0 3px; float:left;margin-top:10px;\"><a href=\"#\" ><img src=\"images/right.png\" border=\"0\"  id=\"RightArr\"/></a></div>"
				+ "\r\n");
		s.append("</div>" + "\r\n");

		s.append("<script src=\"ScrollPic.js\" type=text/javascript></script>"
				+ "\r\n");
		s.append("<script language=javascript type=text/javascript>" + "\r\n");
		s.append("var scrollPic_02 = new ScrollPic();" + "\r\n");
		s.append("scrollPic_02.scrollContId   = \"ISL_Cont_1\";" + "\r\n");
		s.append("scrollPic_02.arrLeftId      = \"LeftArr\";" + "\r\n");
		s.append("scrollPic_02.arrRightId     = \"RightArr\";" + "\r\n");
		s.append("scrollPic_02.frameWidth     = 272;" + "\r\n");
		s.append("scrollPic_02.pageWidth      = 90;" + "\r\n");
		s.append("scrollPic_02.speed          = 30;" + "\r\n");
		s.append("scrollPic_02.space          = 10;" + "\r\n");
		s.append("scrollPic_02.autoPlay       = false;" + "\r\n");
		s.append("scrollPic_02.autoPlayTime   = 3;" + "\r\n");
		s.append("scrollPic_02.initialize();" + "\r\n");
		// Splits its first argument on '|' into date, time, latitude, longitude and description.
		// It writes them into the spans with ids date, time, n, e and title, then replaces the
		// large image with url.
		s.append("function a(s,url){" + "\r\n");
		s.append("var main = document.getElementById(\"main\");" + "\r\n");
		s.append("var strAry = s.split('|');" + "\r\n");
		s.append("var a1 = strAry[0];" + "\r\n");
		s.append("var a2 = strAry[1];" + "\r\n");
		s.append("var a3 = strAry[2];" + "\r\n");
		s.append("var a4 = strAry[3];" + "\r\n");
		s.append("var a5 = strAry[4];" + "\r\n");
		s.append("var date = document.getElementById(\"date\");" + "\r\n");
		s.append("var time = document.getElementById(\"time\");" + "\r\n");
		s.append("var n = document.getElementById(\"n\");" + "\r\n");
		s.append("var e = document.getElementById(\"e\");" + "\r\n");
		s.append("var title = document.getElementById(\"title\");" + "\r\n");
		s.append("date.innerHTML='<span class=\"content\" id=\"date\">'+a1+'</span>';"
				+ "\r\n");
		s.append("time.innerHTML='<span class=\"content\" id=\"time\">'+a2+'</span>';"
				+ "\r\n");
		s.append("n.innerHTML='<span class=\"content\" id=\"n\">'+a3+'</span>';"
				+ "\r\n");
		s.append("e.innerHTML='<span class=\"content\" id=\"e\">'+a4+'</span>';"
				+ "\r\n");
		s.append("title.innerHTML='<span id=\"title\">'+a5+'</span>';" + "\r\n");
		s.append("main.innerHTML='<img id=\"main\" style=\"width:332px;height:392px;\"/>';"
				+ "\r\n");
		s.append("main.firstChild.src=url;" + "\r\n");
		s.append("}" + "\r\n");
		s.append("</script>" + "\r\n");

		s.append("<div class=\"detailed\" style=\"background-image:url(images/detailed.png); background-repeat:no-repeat; overflow:hidden; width:295px; height:199px; margin:auto; padding:55px 0 0 8px;*padding:70px 0 0 8px;}\">"
				+ "\r\n");

		// Fills the details list with the current photo's values, using the same span ids that
		// function a later rewrites.
		s.append("<ul>"
				+ "\r\n"
				+ "<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">日期:</span><span class=\"content\" id=\"date\">"
				+ TextUtils.htmlEncode(data) + "</span></li>" + "\r\n");

		s.append("<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">时间:</span><span class=\"content\" id=\"time\">"
				+ TextUtils.htmlEncode(time) + "</span></li>" + "\r\n");

		s.append("<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">纬度:</span><span class=\"content\" id=\"n\">"
				+ TextUtils.htmlEncode(lat) + "</span></li>" + "\r\n");
		s.append("<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">经度:</span><span class=\"content\" id=\"e\">"
				+ TextUtils.htmlEncode(lon) + "</span></li>" + "\r\n");
		s.append("</ul>" + "\r\n");

		s.append("</div>" + "\r\n");

		s.append("<div class=\"logo\" style=\"float:right; margin:28px 8px 0 0; *margin:8px 8px 0 0;\"><img src=\"images/logo1.png\" /></div>"
				+ "\r\n");

		s.append("</div>" + "\r\n");
		s.append("</div>" + "\r\n");

		String str = s.toString();
		s.delete(0, s.length());
		return str;
	}

	private static String escapeJs(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
