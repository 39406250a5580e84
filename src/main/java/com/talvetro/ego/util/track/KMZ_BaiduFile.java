/*
 * Exports one recorded track as a KMZ package. Constructing the object reads the track row, shows
 * a progress dialog and starts a worker thread. The worker fills a per-track staging folder with
 * bundled assets and copies of the track's photos. It reads the track points from a per-track XML
 * file and the deviation segments from the database, and serializes a KML document with an HTML
 * photo album embedded in each photo description. It writes that document into the folder, passes
 * the folder and a .kmz path to Zip_File, and opens SendEmailActivity with that path. Photo data
 * passes between readPhotos, writeXML and album through four index-keyed maps that writeXML
 * clears, and a final handler message dismisses the dialog and deletes the staging folder.
 */
package com.talvetro.ego.util.track;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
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

public class KMZ_BaiduFile {

	/**
	 * Picture rows for the track; opened and closed within readPhotos and not read anywhere else.
	 */
	private Cursor mLocatesCursor;
	private long track_id;
	/**
	 * Track name from column 1; it names the .kmz file, so two tracks with the same name target
	 * the same .kmz path.
	 */
	private String name;
	private String desc;
	private String dist;
	private String created;
	private String ended;
	/**
	 * Scratch holder for the line readTracks is currently reading and shifting.
	 */
	private String str;
	/**
	 * The .kml target inside the staging folder, assigned by the worker thread before it is
	 * created and written.
	 */
	private File file;
	/**
	 * The four maps share keys 0..n-1, one key per exported photo, filled by readPhotos; writeXML
	 * and album look entries up by those keys, and writeXML clears all four when it finishes.
	 */
	private HashMap<Integer, String> picname = new HashMap<Integer, String>();
	private HashMap<Integer, String> picpoint = new HashMap<Integer, String>();
	private HashMap<Integer, String> picdesc = new HashMap<Integer, String>();
	private HashMap<Integer, String> pictime = new HashMap<Integer, String>();
	private Context context;
	/**
	 * Shown on the constructing thread and dismissed by the handler when the worker reports
	 * completion.
	 */
	private ProgressDialog pd;
	/**
	 * Created as a field initializer during construction, so it binds to the constructing thread's
	 * Looper; the object must therefore be built on a thread that has one, such as the UI thread.
	 */
	Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			// The worker sends what == 1 exactly once as its last step, whether the export
			// succeeded, failed or was skipped.
			switch (msg.what)
			{
			case 1:
				pd.dismiss();
				// The staging folder is removed after packing, while the .kmz sits beside it in
				// Tacks_KMZ, so only the packed file is left. The folder is also removed after the
				// "already exists" branch, which lets the next export for this track run.
				File kmz = new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"+ track_id);
				if(kmz.exists())
					delFolder(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"+ track_id);
				break;
			}
			// Passes the message on to the default Handler handling after the switch.
			super.handleMessage(msg);
		}
	};

	/**
	 * 工作线程没有 Looper，提示交给 handler 所在的线程显示
	 */
	private void showToast(final String text) {
		// The Runnable runs on the handler's thread, so the worker thread can raise toasts without
		// a Looper of its own.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}


	/**
	 * Control order: read the track row synchronously, show the dialog, then run the export on a
	 * new thread. The constructor returns right away, and all the remaining work and its outcome
	 * are reported only through toasts, the email activity and the handler message.
	 */
	public KMZ_BaiduFile(final long track_id, final Context context) {
		this.context = context;
		this.track_id = track_id; 
		pd = new ProgressDialog(context);
		pd.setMessage("请稍等......");

		// Runs before the worker starts, so name is already set when the worker builds the .kmz
		// path.
		readDatas();
		try{
		pd.show();

		// File I/O, database reads and XML building all happen on this thread.
		new Thread() {
			public void run() {			

				// The folder's existence is the guard. An export runs only when the folder is
				// absent, and the handler deletes the folder afterwards.
				File file = new File(TrackUtil.filepath+ "/My_Trip/Tacks_KMZ/"+ track_id + "/");
				if (!file.exists()) {
					file.mkdirs();
					File images = new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/" + track_id +"/images");
				if(!images.exists()){
					images.mkdirs();
				}
				// Parallel arrays, both of length 11: asset pics[i] is copied to the folder plus
				// picpath[i]. Two files go to the folder root, where the KML icon hrefs point, and
				// the rest go under images/, where the album HTML looks for them.
				String[] pics = new String[] { "takepicture.png", "logo.png",  "logo1.png",  "bg.png",  "circular.png",  "close.png",  "current.png",  "detailed.png",  "left.png",  "listbg.png",  "right.png"};
				String[] picpath = new String[] { "/takepicture.png", "/logo.png",  "/images/logo1.png",  "/images/bg.png",  "/images/circular.png",  "/images/close.png",  "/images/current.png",  "/images/detailed.png",  "/images/left.png",  "/images/listbg.png",  "/images/right.png"};

				for (int i = 0; i < pics.length; i++) {
					copePic(file,pics[i],picpath[i]);
				}
				// copy ScrollPic.js from assets
				try {
		            // Copies the scroller script to the folder root, where the album's script tag
		            // loads it, one byte per read, flushing after each byte.
		            InputStream instream = context.getAssets().open("ScrollPic.js");
		            OutputStream out = new FileOutputStream(file +"/ScrollPic.js");
		            int len=0;
		            while (true) {          
		                len = instream.read();
		                if (len == -1) {
		                    instream.close();
		                    out.close();
		                    break;
		                }
		                out.write(len);
		                out.flush();
		            }            
		        } catch (Exception e) {
		            e.printStackTrace();
		        }

				// The KML file is named after the track id and sits inside the staging folder, so
				// it is packed together with the assets and photos.
				KMZ_BaiduFile.this.file = new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/" + track_id + "/" + track_id +".kml");
				if (!KMZ_BaiduFile.this.file.exists()) {
				
					try {

						KMZ_BaiduFile.this.file.createNewFile();

						// The points come back already shifted, one "lon,lat,rest" string per
						// line. If the list is empty, get(0) below throws, the catch prints it,
						// and nothing is written or packed.
						ArrayList<String> tracks = readTracks(track_id);
						// Cutting at the last comma drops the final field. For example,
						// "120.488492,30.197217,15.0" becomes "120.488492,30.197217" for the start
						// placemark.
						int s = tracks.get(0).lastIndexOf(",");
						int e = tracks.get(tracks.size() - 1).lastIndexOf(",");

						String start = tracks.get(0).substring(0, s);
						String end = tracks.get(tracks.size() - 1).substring(0,e);

						// 获取照片信息
						readPhotos(track_id, context);

						// readPhotos must run first because writeXML reads the photo maps it
						// fills. writeXML also empties the tracks list and those maps before it
						// returns.
						String datas = writeXML(track_id, desc, start, tracks, end, readDeviateTracks(track_id, context
										));
						// The serializer escapes < and > in text, so the CDATA-wrapped HTML from
						// album would come out as &lt; and &gt;. These replaces turn it back into
						// markup. They run over the whole document, so a track or photo
						// description containing those escapes is unescaped too. Only &lt; and
						// &gt; are undone; other entities stay escaped. The first two replaces
						// turn the pairs "' and '" into a single quote.
						datas=datas.replace("\"'", "'");
						datas=datas.replace("'\"", "'");
						datas=datas.replace("&lt;", "<");
						datas=datas.replace("&gt;", ">");
						// The KML file was just created, so Write's append mode writes into an
						// empty file.
						if (Write(KMZ_BaiduFile.this.file, datas)) {
							// The .kmz is named after the track name, not the id, and lands in
							// Tacks_KMZ outside the staging folder that the handler deletes.
							new Zip_File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"+ track_id, TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"+ name + ".kmz", null, null);
							// Started from the worker thread with the caller's context, and the
							// .kmz path is passed in the "Email" extra.
							Intent send_email = new Intent(context, SendEmailActivity.class);
							send_email.putExtra("Email", TrackUtil.filepath + "/My_Trip/Tacks_KMZ/"+ name + ".kmz");
							context.startActivity(send_email);
						} else {
							showToast("导出失败！");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				} else {
				// No export happens in this case, and the handler then deletes the existing
				// folder.
				showToast("文件已经存在！");
				}
				// Sent on every path, so the dialog is dismissed and cleanup runs even after a
				// failure.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a bundled asset to the path formed by concatenating the folder's path string with
	 * path, so path must begin with "/". Errors are printed and the copy is skipped.
	 */
	private void copePic(File file,String picname,String path){
		try {
            InputStream instream = context.getAssets().open(picname);
            OutputStream out = new FileOutputStream(file + path);
            byte[] buffer = new byte[1024];
            int len;
            
            while ((len = instream.read(buffer)) != -1) {          
                out.write(buffer,0,len);
                out.flush();
            }
            instream.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Reads columns 1, 2, 5, 6 and 7 of the track row. The cursor is read without moving it, so
	 * this relies on getTrack returning it already positioned on the row.
	 */
	private void readDatas() {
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
	 * Reads the per-track XML file as plain lines, one point per line, and shifts the first two
	 * comma-separated fields of each line. Lines without a comma, and lines whose fields are empty
	 * or the text "null", are kept unchanged.
	 */
	private ArrayList<String> readTracks(long track_id) {
		ArrayList<String> tracks = new ArrayList<String>();
		// 从xml读取轨迹
		File file = new File(TrackUtil.filepath + "/My_Trip/Trip_Track/" + track_id + ".xml");
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// The first line is processed before the loop because the loop adds the current line
			// and only then reads and shifts the next one. An empty file gives null here, the
			// contains call throws, and an empty list is returned.
			str = br.readLine();

			if(str.contains(",")){
				int startIndex = str.indexOf(",");
				int endIndex = str.lastIndexOf(",");

				// Longitude is the text before the first comma, and latitude is the text between
				// the first and last commas.
				String longitude = str.substring(0, startIndex);
				String latitude = str.substring(startIndex + 1, endIndex);

				// shift the stored coordinates by a fixed offset
				if (longitude != null && !longitude.equals("") && !longitude.equals("null")
						&& latitude != null && !latitude.equals("") && !latitude.equals("null")) {
					// The same two fixed offsets are subtracted from every coordinate written by
					// this class: track points, deviation segments and photos.
					double lon = Double.valueOf(longitude) - 0.011508;
					double lat = Double.valueOf(latitude) - 0.002783;
					// Keeps the text from the last comma onward. For example, "120.5,30.2,15.0"
					// becomes roughly "120.488492,30.197217,15.0", and the exact digits depend on
					// double-to-string conversion.
					str = lon + "," + lat + str.substring(endIndex, str.length());
				}
			}
			// Each line is added once, already shifted, and the loop ends when readLine returns
			// null.
			while (str != null) {
				tracks.add(str);
				str = br.readLine();
				if (str != null) {
					if(str.contains(",")){
						int startIndex = str.indexOf(",");
						int endIndex = str.lastIndexOf(",");
						String longitude = str.substring(0, startIndex);
						String latitude = str.substring(startIndex + 1, endIndex);
						if (longitude != null && !longitude.equals("") && !longitude.equals("null")
								&& latitude != null && !latitude.equals("") && !latitude.equals("null")) {
							double lon = Double.valueOf(longitude) - 0.011508;
							double lat = Double.valueOf(latitude)- 0.002783;
							str = lon + "," + lat + str.substring(endIndex,	str.length());
						}
					}
				}
			}
			br.close();
		} catch (Exception e) {
			// On any error, the lines collected so far are returned.
			e.printStackTrace();
		}
		return tracks;
	}

	/**
	 * Builds one start-to-end pair per deviation row. Columns 2 to 4 hold the start and columns 5
	 * to 7 hold the end; the first two of each are shifted like track points and the third is
	 * kept.
	 */
	private HashMap<String, String> readDeviateTracks(long track_id,
			Context context) {
		HashMap<String, String> dtracks = new HashMap<String, String>();

		DeviateLocateDbAdapter mlcDlbHelper = new DeviateLocateDbAdapter(
				context);
		mlcDlbHelper.open();
		Cursor dLocatesCursor = mlcDlbHelper
				.getAllDeviateLocates((int) track_id);
		// With no rows the map stays empty and writeXML writes no deviation placemarks.
		if (dLocatesCursor.getCount() != 0) {
			dLocatesCursor.moveToFirst();

			String start = (dLocatesCursor.getDouble(2) - 0.011508) + ","
					+ (dLocatesCursor.getDouble(3) - 0.002783) + ","
					+ dLocatesCursor.getDouble(4);
			String end = (dLocatesCursor.getDouble(5) - 0.011508) + ","
					+ (dLocatesCursor.getDouble(6) - 0.002783) + ","
					+ dLocatesCursor.getDouble(7);

			// The key is the start string, so rows sharing a start point keep only the last end.
			// HashMap iteration order also decides the order of the placemarks in the KML.
			dtracks.put(start, end);
			while (dLocatesCursor.moveToNext()) {

				start = (dLocatesCursor.getDouble(2) - 0.011508) + ","
						+ (dLocatesCursor.getDouble(3) - 0.002783) + ","
						+ dLocatesCursor.getDouble(4);
				end = (dLocatesCursor.getDouble(5) - 0.011508) + ","
						+ (dLocatesCursor.getDouble(6) - 0.002783) + ","
						+ dLocatesCursor.getDouble(7);

				dtracks.put(start, end);
			}
		}
		dLocatesCursor.close();
		mlcDlbHelper.close();

		return dtracks;
	}

	/**
	 * Fills the four photo maps from the picture rows and copies each existing photo into the
	 * staging folder. Column 2 is the file path, columns 3 to 5 the point, column 7 the time and
	 * column 8 the description.
	 */
	private void readPhotos(long track_id, Context context) {
		int j = 0;
		PictureDbAdapter mlcDbHelper = new PictureDbAdapter(context);
		mlcDbHelper.open();
		mLocatesCursor = mlcDbHelper.getPictures((int) track_id);
		if (mLocatesCursor.getCount() != 0) {

			mLocatesCursor.moveToFirst();
			String p_f = mLocatesCursor.getString(2);
			File file = new File(p_f);
			// A row whose file no longer exists is skipped entirely, so it gets no map entry and
			// no copy.
			if (file.exists()) {

				// The stored name is the text after the last slash. ".jpg" is appended when
				// neither ".png" nor ".jpg" appears anywhere in it, so "IMG_1" becomes "IMG_1.jpg"
				// and "a.jpeg" becomes "a.jpeg.jpg".
				int index = p_f.lastIndexOf("/");
				String picture = p_f.substring(index + 1, p_f.length());
				if (!(picture.contains(".png")) && !(picture.contains(".jpg"))) {
					picture += ".jpg";
				}
				String gp = (mLocatesCursor.getDouble(3) - 0.011508) + ","
						+ (mLocatesCursor.getDouble(4) - 0.002783) + ","
						+ mLocatesCursor.getDouble(5);

				picname.put(0, picture);
				picpoint.put(0, gp);
				picdesc.put(0, mLocatesCursor.getString(8));
				pictime.put(0, mLocatesCursor.getString(7));
				// Copied under the stored name, which is also the album's img src. Two photos with
				// the same file name share one copy in the folder, while each keeps its own map
				// entry.
				cope_Photos(p_f,track_id,picture);
			}

			// Example: if the first row's file is missing and the next two exist, those two get
			// keys 0 and 1.
			while (mLocatesCursor.moveToNext()) {
				// 照片文件不在的行不占下标，四个map的键连续
				j = picname.size();
				p_f = mLocatesCursor.getString(2);
				file = new File(p_f);
				if (file.exists()) {
					int index = p_f.lastIndexOf("/");
					String picture = p_f.substring(index + 1, p_f.length());
					if (!(picture.contains(".png"))&& !(picture.contains(".jpg"))) {
						picture += ".jpg";
					}

					String gp = (mLocatesCursor.getDouble(3) - 0.011508) + ","
							+ (mLocatesCursor.getDouble(4) - 0.002783) + ","
							+ mLocatesCursor.getDouble(5);
					picname.put(j, picture);
					picpoint.put(j, gp);
					picdesc.put(j, mLocatesCursor.getString(8));
					pictime.put(j, mLocatesCursor.getString(7));
					cope_Photos(p_f,track_id,picture);
				}
			}
		}
		mLocatesCursor.close();
		mlcDbHelper.close();
	}
	
	/**
	 * Copies a photo from its absolute path to the root of the track's staging folder under the
	 * given name, 1024 bytes at a time; errors are printed and the copy is skipped.
	 */
	private void  cope_Photos(String path,long track_id,String name){
		
		File f = new File(path);
		File f1 = new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/" + track_id+ "/" + name);
		try {
		InputStream instream = new FileInputStream(f);			
		OutputStream out = new FileOutputStream(f1);
		byte[] buffer = new byte[1024];
		int len;
		
		while ((len = instream.read(buffer)) != -1) {
		        out.write(buffer,0,len);
		        out.flush();
		 }	  
		  instream.close();
          out.close();
		} catch (Exception e) {
		            e.printStackTrace();
		}	
 } 
	
	 /**
	  * Empties the folder recursively and then deletes it. File.delete reports failure only
	  * through its return value, which is ignored here.
	  */
	 private static void delFolder(String folderPath) {
		  try {
		       delAllFile(folderPath); //删除完里面所有内容
		       String filePath = folderPath;
		       filePath = filePath.toString();
		       java.io.File myFilePath = new java.io.File(filePath);
		       myFilePath.delete(); //删除空文件夹
		     } catch (Exception e) {
		       e.printStackTrace(); 
		     }
		  }
	/**
	 * Deletes the files in path and recurses into subdirectories. It returns false for a missing
	 * path or a non-directory, and true only if at least one subdirectory was found.
	 */
	private static boolean delAllFile(String path) {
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
	        // Adds a separator only when path does not already end with one.
	        for (int i = 0; i < tempList.length; i++) {
	            if (path.endsWith(File.separator)) {
	                temp = new File(path + tempList[i]);
	            } else {
	                temp = new File(path + File.separator + tempList[i]);
	            }
	            if (temp.isFile()) {
	                temp.delete();
	            }
	            // A subdirectory is emptied and then removed through delFolder, which empties it
	            // again before deleting it.
	            if (temp.isDirectory()) {
	                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
	                delFolder(path + "/" + tempList[i]);//再删除空文件夹
	                flag = true;
	            }
	        }
	        return flag;
	    }

	/**
	 * Opens the file in append mode. FileNotFoundException, other IOExceptions and write errors all give false.
	 */
	public boolean Write(File path, String txt) {
		boolean isClean = true;

		try {
			// Append mode; on the freshly created KML file this behaves like a plain write.
			FileWriter fw = new FileWriter(path, true);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);
			pw.write(txt);
			pw.close();
			// PrintWriter swallows IOExceptions, so a failed write is seen only through
			// checkError.
			if (pw.checkError()) {
				isClean = false;
			}
			bw.close();
			fw.close();

		} catch (FileNotFoundException e) {
			isClean = false;
		} catch (IOException e) {
			isClean = false;
		}
		return isClean;
	}

	/**
	 * Serializes the KML in a fixed order: overlay and author, name and description, line and icon
	 * styles, start point, track line, end point, one line per deviation pair, then one placemark
	 * per photo. The "\r\n" text calls only add line breaks to the output.
	 */
	private String writeXML(long track_id, String desc, String start,
			ArrayList<String> lists, String end, HashMap<String, String> dtracks) {

		XmlSerializer serilizer = Xml.newSerializer(); // 获得XmlSerializer对象
		StringWriter writer = new StringWriter(); // StringWriter作为 serilizer的输出

		try {
			serilizer.setOutput(writer); // 设置serilizer的输出
			// Declares UTF-8 with standalone="yes".
			serilizer.startDocument("UTF-8", true);
			serilizer.text("\r\n");

			serilizer.startTag("", "kml");
			serilizer.attribute("", "xmlns", "http://earth.google.com/kml/2.0");
			serilizer.attribute("", "xmlns:atom", "http://www.w3.org/2005/Atom");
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
			// A null description is written as two spaces instead of being omitted.
			if (desc == null) {
				serilizer.text("  ");
			} else {
				serilizer.text(desc);
			}
			serilizer.endTag("", "description");
			serilizer.text("\r\n");

			// The "track", "dtrack", "sh_green-circle", "sh_red-circle" and "photoSpot" styles are
			// referenced by the styleUrl elements below.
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

			serilizer.text("http://maps.google.com/mapfiles/kml/paddle/grn-circle.png");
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
			serilizer.text("http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png");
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
			//照片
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

			// Relative href; takepicture.png is one of the assets copied to the folder root, so it
			// resolves inside the package, as does logo.png in the overlay.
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
			// The start is the first track point with its last field cut off in the constructor.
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
			serilizer.text("![CDATA[hcdg]]");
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
			// Each track line becomes one whitespace-separated tuple in the coordinates text.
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
			
			// Each entry becomes a two-point line from its start to its end string, drawn with the
			// dtrack style.
			Set<Map.Entry<String, String>> keyValues1 = dtracks.entrySet();
			for (Object kv : keyValues1) {
				Map.Entry me = (Map.Entry) kv;
				serilizer.startTag("", "Placemark");
				serilizer.text("\r\n");
				serilizer.startTag("", "name");
				serilizer.text("![CDATA[2011-05-20 18:43]");
				serilizer.endTag("", "name");
				serilizer.text("\r\n");
				
				serilizer.startTag("", "description");
				serilizer.text("![CDATA[hcdg]]");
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

			// Loops over keys 0..size-1, which works because readPhotos assigns keys without gaps.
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
				// The point is "lon,lat,rest". n takes the first field with " °E" and e takes the
				// middle field with " °N"; they are passed to album as lon and lat respectively.
				String point = picpoint.get(i);
				int ind1 = point.indexOf(",");
				int ind2 = point.lastIndexOf(",");
				String n = point.substring(0, ind1) + " °E";
				String e = point.substring(ind1 + 1, ind2) + " °N";
				String p = point.substring(ind2 + 1, point.length());
				String des = " ";
				if (picdesc.get(i) != null) {
					if (!picdesc.get(i).equals("null"))
						des = picdesc.get(i);
				}
				// The date part ends two characters before the first colon and the time starts
				// there. For "X 09:30" the colon is at 4, so the date is "X " and the time is
				// "09:30".
				String datas = pictime.get(i);
				int ind3 = datas.indexOf(":");
				String data = datas.substring(0,ind3-2);
				String time = datas.substring(ind3-2, datas.length());

				// Passing i as the start index makes this photo's album list it first.
				String dateStr = album(i, picname.get(i) ,picname,picpoint,pictime ,data ,time ,e ,n ,des);
				// The serializer escapes the album's markup here; the constructor's replaces turn
				// &lt; and &gt; back afterwards.
				serilizer.text(dateStr);

				serilizer.endTag("", "description");
				serilizer.text("\r\n");

				serilizer.startTag("", "styleUrl");
				serilizer.text("#photoSpot");
				serilizer.endTag("", "styleUrl");
				serilizer.text("\r\n");
				serilizer.startTag("", "Point");
				serilizer.text("\r\n");

				serilizer.startTag("", "coordinates");
				serilizer.text(picpoint.get(i));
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
			return (writer.toString());
		} catch (Exception ex) {
			// Wrapped so the constructor's catch receives it.
			throw new RuntimeException(ex);
		}
		finally{
			picname.clear();
			picpoint.clear();
			picdesc.clear();
			pictime.clear();
			lists.clear();
		}		
	}
	/**
	 * Builds the HTML album for one photo placemark, wrapped in CDATA: a large image of photo id,
	 * its description, a scrolling thumbnail strip of all photos, a script that swaps the large
	 * image on click, and a detail box. Names, points and times come from the arguments, while
	 * descriptions are read from the picdesc field.
	 */
	private String album(int id,String picname,HashMap<Integer, String> albums,HashMap<Integer, String> points,HashMap<Integer, String> datas, String data,String time,String lat, String lon,String desc){	
		StringBuffer s = new StringBuffer();
		
		s.append("<![CDATA[<div class=\"box\" style=\"width:798px; height:540px; background-image:url(images/bg.png); background-repeat:no-repeat; overflow:hidden; margin:auto;\">\r\n");
		s.append("<div class=\"left\" style=\"width:395px; overflow:hidden; float:left;\">\r\n");
		s.append("<div class=\"big\" id=\"main\" style=\"border:1px solid #d5d4d2; width:332px; height:392px; overflow:hidden; margin:47px 0 0 50px; \">\r\n");
		// The src is the bare file name, which matches the copy cope_Photos placed at the folder
		// root.
		s.append("<img src=\""+picname+"\"  style=\"width:332px;height:392px;\"/>\r\n");
		s.append("</div>\r\n");
		s.append("<div class=\"line\" style=\"border-bottom-width: 1px;border-bottom-style: solid;border-bottom-color: #000000; width:342px; margin:10px 0 0 45px; *margin:0 0 0 45px;\"></div>\r\n");
		// The description is inserted as raw markup text.
		s.append("<div class=\"title\" style=\"margin-left:50px;color:#0067ac;font-size:12px; width:300px;overflow:hidden;\"><span id=\"title\">"+desc+"</span></div>\r\n");
		s.append("<div class=\"current\" style=\" float:right;\">\r\n");
		s.append("<ul>\r\n");
		s.append("</ul>\r\n");
		s.append("</div>\r\n");
		s.append("</div>\r\n");
		s.append("<div class=\"right\" style=\" width:355px; float:left;\">\r\n");
		s.append("<div class=\"list\" style=\"background-image:url(images/listbg.png); background-repeat:no-repeat; overflow:hidden; width:347px; height:147px; margin:auto; margin-top:47px;\">\r\n");
		s.append("<div class=\"rolling_left\" style=\" float:left; margin:12px 0 0 2px; width:32px; overflow:hidden;\"><a href=\"#\" ><img src=\"images/left.png\" border=\"0\" id=\"LeftArr\"/></a></div>\r\n");
		s.append("<div class=\"rolling\" id=\"ISL_Cont_1\" style=\"width:300px;float:left;margin-top:18px;\">\r\n");
		// The thumbnails go from id to the end and then wrap round from 0 to id-1. With three
		// photos and id 1, the order is 1, 2, 0.
		for(int i=id;i<albums.size();i++){
			String point = points.get(i);
			int ind1 = point.indexOf(",");
			int ind2 = point.lastIndexOf(",");
			String lon1 = point.substring(0, ind1) + " °E";
			String lat1 = point.substring(ind1 + 1, ind2) + " °N";		
			String des =" ";
			if (picdesc.get(i) != null) {
				if (!picdesc.get(i).equals("null"))
					des = picdesc.get(i);
			}
			String times = datas.get(i);
			int ind3 = times.indexOf(":");
			String data1 = times.substring(0,ind3-2);
			String time1 = times.substring(ind3-2, times.length());
			// Packs five pipe-separated fields (date, time, lat, lon, description) that the
			// script's a() splits back on '|'.
			String text = data1+"|"+time1+"|"+lat1+"|"+lon1+"|"+des;//date,time,lat,lon,des
			s.append(new StringBuilder("<div style=\"width:90px;height:92px;float:left;\">" +
					"<img src=\"").append(albums.get(i)).append("\" style=\"width:90px;height:92px;float:left;margin-left:4px;width:86px;height:92px;" +
					"overflow:hidden; border:1px solid #636363;\" onclick=\"a('"+text+"','"+albums.get(i)+"')\" id=\"tupian\"/></div>\r\n").toString());
		}
		for(int i=0;i<id;i++){
			String point = points.get(i);
			int ind1 = point.indexOf(",");
			int ind2 = point.lastIndexOf(",");
			String lon1 = point.substring(0, ind1) + " °E";
			String lat1 = point.substring(ind1 + 1, ind2) + " °N";		
			String des =" ";
			if (picdesc.get(i) != null) {
				if (!picdesc.get(i).equals("null"))
					des = picdesc.get(i);
			}
			String times = datas.get(i);
			int ind3 = times.indexOf(":");
			String data1 = times.substring(0,ind3-2);
			String time1 = times.substring(ind3-2, times.length());
			String text = data1+"|"+time1+"|"+lat1+"|"+lon1+"|"+des;//date,time,lat,lon,des
			s.append(new StringBuilder("<div style=\"width:90px;height:92px;float:left;\">" +
					"<img src=\"").append(albums.get(i)).append("\" style=\"width:90px;height:92px;float:left;margin-left:4px;width:86px;height:92px;" +
					"overflow:hidden; border:1px solid #636363;\" onclick=\"a('"+text+"','"+albums.get(i)+"')\" id=\"tupian\"/></div>\r\n").toString());
		}
		s.append("</div>\r\n");
		s.append("<div class=\"rolling_right\"  style=\"margin:-4px 0 0 3px; *margin:12px 0 0 3px; float:left;margin-top:10px;\"><a href=\"#\" ><img src=\"images/right.png\" border=\"0\"  id=\"RightArr\"/></a></div>\r\n");
		s.append("</div>\r\n");
		// Loads the ScrollPic.js that the constructor copied to the folder root; the lines after
		// it configure the scroller on the ISL_Cont_1 strip and the LeftArr and RightArr arrows.
		s.append("<script src=\"ScrollPic.js\" type=text/javascript></script>\r\n");
		s.append("<script language=javascript type=text/javascript>\r\n");
		s.append("var scrollPic_02 = new ScrollPic();\r\n");
		s.append("scrollPic_02.scrollContId   = \"ISL_Cont_1\";\r\n" );//滚动内容ID
		s.append("scrollPic_02.arrLeftId      = \"LeftArr\";\r\n");//左箭头ID
		s.append("scrollPic_02.arrRightId     = \"RightArr\";\r\n");
		s.append("scrollPic_02.frameWidth     = 272;\r\n");//显示框宽度
		s.append("scrollPic_02.pageWidth      = 90;\r\n");//翻页宽度
		s.append("scrollPic_02.speed          = 30;\r\n");//移动速度
		s.append("scrollPic_02.space          = 10;\r\n");//每次移动像素
		s.append("scrollPic_02.autoPlay       = false;\r\n");//自动播放
		s.append("scrollPic_02.autoPlayTime   = 3;\r\n");//自动播放间隔时间
		s.append("scrollPic_02.initialize();\r\n");//初始化
		// On a thumbnail click, a() rewrites the date, time, n, e and title spans and the main
		// image using the clicked photo's packed fields and file name.
		s.append("function a(s,url){\r\n");
		s.append("var main = document.getElementById(\"main\");\r\n");
		s.append("var strAry = s.split('|');\r\n");
		s.append("var a1 = strAry[0];\r\n");
		s.append("var a2 = strAry[1];\r\n");
		s.append("var a3 = strAry[2];\r\n");
		s.append("var a4 = strAry[3];\r\n");
		s.append("var a5 = strAry[4];\r\n");
		s.append("var date = document.getElementById(\"date\");\r\n");
		s.append("var time = document.getElementById(\"time\");\r\n");
		s.append("var n = document.getElementById(\"n\");\r\n");
		s.append("var e = document.getElementById(\"e\");\r\n");
		s.append("var title = document.getElementById(\"title\");\r\n");
		s.append("date.innerHTML='<span class=\"content\" id=\"date\">'+a1+'</span>';\r\n");
		s.append("time.innerHTML='<span class=\"content\" id=\"time\">'+a2+'</span>';\r\n");
		s.append("n.innerHTML='<span class=\"content\" id=\"n\">'+a3+'</span>';\r\n");
		s.append("e.innerHTML='<span class=\"content\" id=\"e\">'+a4+'</span>';\r\n");
		s.append("title.innerHTML='<span id=\"title\">'+a5+'</span>';\r\n");
		s.append("main.innerHTML='<img src= '+url+ ' id=\"main\" style=\"width:332px;height:392px;\"/>';\r\n");
		s.append("}\r\n");
		s.append("</script>\r\n");
		s.append("<div class=\"detailed\" style=\"background-image:url(images/detailed.png); background-repeat:no-repeat; overflow:hidden; width:295px; height:199px; margin:auto; padding:55px 0 0 8px;*padding:70px 0 0 8px;}\">\r\n");
		s.append("<ul>\r\n");
		// The detail box starts with the current photo's values, which a() later replaces.
		s.append("<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">日期:</span><span class=\"content\" id=\"date\">"+data+"</span></li>\r\n");
		s.append("<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">时间:</span><span class=\"content\" id=\"time\">"+time+"</span></li>\r\n");
		s.append("<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">纬度:</span><span class=\"content\" id=\"n\">"+lat+"</span></li>\r\n");
		s.append("<li style=\"list-style-type: none; font-family:\"宋体\"; font-size:14px; color:#424242; line-height:26px;\"><span class=\"d_title\" style=\"font-weight:bold; margin-right:5px; letter-spacing:0.2em;\">经度:</span><span class=\"content\" id=\"e\">"+lon+"</span></li>\r\n");
		s.append("</ul>\r\n");
		s.append("</div>\r\n");
		s.append("<div class=\"logo\" style=\"float:right; margin:28px 8px 0 0; *margin:8px 8px 0 0;\"><img src=\"images/logo1.png\" /></div>\r\n");
		s.append("</div>\r\n");
		s.append("</div>\r\n");
		s.append("]]>\r\n");
		
		String str = s.toString();
		s.delete(0,s.length());
		
		return str;		
	}

}
