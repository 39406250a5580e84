/*
 * Exports one recorded track as a package. Everything runs from the constructor. It reads the
 * track row, the track's point lines, its photo rows and its note rows. Photo files are copied
 * into a staging folder named by the track id, and an XML description is written into that folder.
 * A background thread then passes the folder and a .ego path named after the track to Zip_File.
 * Mode 1 then opens SendEmailActivity, and mode 2 builds a notification and starts
 * UpDateTrackAsync. The handler's message 1 dismisses the dialog and deletes the staging folder.
 */
package com.talvetro.ego.util.track;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Xml;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.util.DateUtil;
import com.talvetro.ego.view.R;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class TJZ_File {
	private Context context;
	/**
	 * Only 1 and 2 do anything in the background thread; any other value still writes the staging
	 * folder and starts the thread, which then does nothing.
	 */
	private int mode;
	private long track_id;
	/**
	 * Used only inside readPhotos and closed before that method returns.
	 */
	private Cursor mLocatesCursor;
	/**
	 * Created for every mode, but given a message and shown only in mode 1; it is dismissed from
	 * the handler.
	 */
	private ProgressDialog pd;
	/**
	 * Filled with name, desc, dist, created and ended by readDatas from columns 1, 2, 5, 6 and 7
	 * of the track row; name also becomes the .ego file name.
	 */
	private String name;
	private String desc;
	private String dist;
	private String created;
	private String ended;
	/**
	 * The XML file inside the staging folder, set only when that folder is newly made.
	 */
	private File file;
	
	
	/**
	 * The handler field is initialised before this body runs, so it binds to the Looper of the
	 * thread doing the construction; that thread must have one.
	 */
	public TJZ_File(int mode,long track_id,Context context){
		this.mode = mode;
		this.context = context;
		this.track_id = track_id;
		pd = new ProgressDialog(context);
		if(mode == 1){
			pd.setMessage("请稍等......");
		}
		// Must run first, because writeXML and the .ego path both use the fields it fills.
		readDatas();
		try{
			File ffile = new File(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id+"/");
			// The folder's existence is the guard: if it is already there, nothing is exported and
			// only the toast below is shown.
			if(!ffile.exists()){
				ffile.mkdirs();
				file = new File(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id+"/"+track_id+".xml");
				if(!file.exists()){
					file.createNewFile();
					// Order matters: readPhotos copies photo files into the folder made just
					// above, and writeXML empties all three collections in its finally block.
					ArrayList<String> tracks = readTracks(track_id);
					HashMap<String,String> photos = readPhotos(track_id,context);
					HashMap<String,String> notes = readNotes(track_id,context);
					String text = writeXML(track_id,name,desc,dist,created,ended,photos,tracks,notes);
					if(Write(file,text)){	//将解析好的xml文件写入到file下
						if(mode == 1){
							pd.show();
						}
						// Zipping and the follow-up steps run off the calling thread; dismissing
						// the dialog and deleting the folder go back through the handler.
						new Thread(){
							public void run(){
								try{
									if(mode == 1){
										// The two null arguments mean no notification is updated
										// in this mode.
										new Zip_File(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id+"",
												TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+name+".ego",null,null);	
										Intent send_email = new Intent(context,SendEmailActivity.class);
										send_email.putExtra("Email", TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+name+".ego");
										context.startActivity(send_email);
										// Message 1 dismisses the dialog and deletes the staging
										// folder, on the handler's thread.
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}else if(mode == 2){
										TrackUtil.progress = 10;
										NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
										Intent intent = new Intent();
										PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
										RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.track_notification);
										// Determinate bar with a maximum of 100, starting at 0.
										rv.setProgressBar(R.id.trackupdate_progress, 100, 0, false);
										Notification notification = new Notification(R.drawable.app_icon,TrackUtil.name+"正在上传到自游e派社区",SystemClock.uptimeMillis());
										notification.defaults=Notification.DEFAULT_SOUND;
										notification.flags=Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONLY_ALERT_ONCE|Notification.FLAG_ONGOING_EVENT;
										notification.contentIntent = pIntent;
										notification.contentView = rv;
										new Zip_File(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id+"",
												TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+name+".ego",notification,nm);
										File ffile = new File(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+name+".ego");
										// UpDateTrackAsync receives these in this order: context,
										// notification, manager, archive file.
										Object[] objects = new Object[] {context,notification,nm,ffile}; 
										new UpDateTrackAsync().execute(objects);
										// Sent as soon as execute returns, so the dialog is
										// dismissed and the staging folder removed without waiting
										// on anything more.
										handler.sendEmptyMessage(1);
									}
								}catch(Exception e){
									e.printStackTrace();
									// On any failure the message is still sent, so the dialog
									// closes and the staging folder is removed.
									handler.sendEmptyMessage(1);
								}
							}
						}.start();
					}else{
						Toast.makeText(context, "导出失败！", Toast.LENGTH_LONG).show();
						// Removing the partial folder lets a later export pass the existence check
						// above.
						delFolder(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id);
					}
				}
			}else{
				Toast.makeText(context, "文件已经存在！", Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			e.printStackTrace();
			// Database, file-creation or XML errors on the calling thread also remove the folder,
			// so the export can be retried.
			delFolder(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id);
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
				pd.dismiss();
				// The folder is checked before deleting, because a message 1 can arrive after
				// another path has already removed it.
				File file = new File(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id);
				if(file.exists()){
					delFolder(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+track_id);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void readDatas(){
		TrackDbAdapter trackdb = new TrackDbAdapter(context);
		trackdb.open();
		// Columns are read without moving the cursor first, so this depends on getTrack returning
		// it already on the row.
		Cursor mTrackCursor = trackdb.getTrack(track_id);
		name = mTrackCursor.getString(1);	//从数据库中读到基本数据信息
		desc = mTrackCursor.getString(2);
		dist = mTrackCursor.getString(5);
		created = mTrackCursor.getString(6);
		ended = mTrackCursor.getString(7);
		mTrackCursor.close();
		trackdb.close();
	}

	/**
	 * Each line of the recorded track file becomes one entry, and later one segment element. A
	 * missing or unreadable file gives an empty or partial list, and the exception is only
	 * printed.
	 */
	private ArrayList<String> readTracks(long id){
		ArrayList<String> tracks = new ArrayList<String>();
		File file = new File(TrackUtil.filepath+"/My_Trip/Trip_Track/"+id+".xml");
		try{
			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String message = br.readLine();
			while(message != null){
				tracks.add(message);
				message = br.readLine();
			}
			br.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return tracks;
	}
	
	/**
	 * The key is the file name after the last '/'. The value is columns 3, 4 and 5 joined by
	 * commas, then '/', column 7, '*', column 8; for example "1.0,2.0,3.0/t*d". writeXML splits
	 * this on the first '/' and the first '*'. Rows whose file is missing are skipped.
	 */
	private HashMap<String,String> readPhotos(long id,Context context){
		HashMap<String,String> photos = new HashMap<String,String>();
		
		PictureDbAdapter mlcDbHelper = new PictureDbAdapter(context);
		mlcDbHelper.open();
		mLocatesCursor = mlcDbHelper.getPictures((int) id);
		if(mLocatesCursor.getCount() != 0){
			mLocatesCursor.moveToFirst();
			String p_f = mLocatesCursor.getString(2);
			File file = new File(p_f);
			if(file.exists()){
				int index = p_f.lastIndexOf("/");
				String picture = p_f.substring(index+1, p_f.length());
				cope_Photos(p_f,id,picture);
				String gp = mLocatesCursor.getDouble(3)+","+mLocatesCursor.getDouble(4)+","+mLocatesCursor.getDouble(5);
				String valve = gp+"/"+mLocatesCursor.getString(7)+"*"+mLocatesCursor.getString(8);
				// Two pictures with the same file name collapse to one entry, and the later copy
				// overwrites the earlier file in the folder.
				photos.put(picture,valve);
				cope_Photos(p_f,id,picture);
			}
			while(mLocatesCursor.moveToNext()){
				p_f = mLocatesCursor.getString(2);
				file = new File(p_f);
				if(file.exists()){
					int index = p_f.lastIndexOf("/");
					String picture = p_f.substring(index+1, p_f.length());
					String gp = mLocatesCursor.getDouble(3)+","+mLocatesCursor.getDouble(4)+","+mLocatesCursor.getDouble(5);
					String valve = gp+"/"+mLocatesCursor.getString(7)+"*"+mLocatesCursor.getString(8);
					photos.put(picture,valve);
					cope_Photos(p_f,id,picture);
				}
			}
		}
		mLocatesCursor.close();
		mlcDbHelper.close();
		return photos;
	}
	
	/**
	 * Keyed by column 3 with column 2 as the text, so notes sharing a column-3 value keep only the
	 * last one read.
	 */
	private HashMap<String,String> readNotes(long id,Context context){
		HashMap<String,String> notos = new HashMap<String,String>();
		NoteDbAdapter noteDbHelper = new NoteDbAdapter(context);
		noteDbHelper.open();
		Cursor notcur = noteDbHelper.getNotes((int)id);
		if(notcur.getCount() != 0){
			notcur.moveToFirst();
			String time = notcur.getString(3);
			String text = notcur.getString(2);
			notos.put(time,text);
			while(notcur.moveToNext()){
				time = notcur.getString(3);
				text = notcur.getString(2);
				notos.put(time,text);
			}
		}
		notcur.close();
		noteDbHelper.close();
		return notos;
	}
	
	/**
	 * Copies the bytes into the staging folder under the given name, in 1024-byte chunks. Errors
	 * are printed, and a partly written file may remain.
	 */
	private void cope_Photos(String path,long id,String name){
		File f = new File(path);
		File f1 = new File(TrackUtil.filepath+"/My_Trip/Tacks_ZYT/"+id+"/"+name);
		InputStream instream = null;
		OutputStream out = null;
		try{
			instream = new FileInputStream(f);
			out = new FileOutputStream(f1);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = instream.read(buffer))!=-1){
				 out.write(buffer,0,len);
				 out.flush();
				}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Each stream is closed in its own try, so a failure closing one still closes the
			// other.
			try{
				if(instream != null) instream.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			try{
				if(out != null) out.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties the folder, then removes it. File.delete fails quietly on a folder that is not
	 * empty.
	 */
	private static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	// param path 文件夹完整绝对路径
	private static boolean delAllFile(String path) {
		// Returns true only when at least one subfolder was found; deleting plain files never sets
		// it. A missing path or a plain file returns false at once.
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
			// Avoids a doubled separator when the caller's path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Nested folders are cleared recursively before the empty folder is removed;
				// delFolder clears them again, which finds nothing left.
				delAllFile(path+"/"+ tempList[i]);// 先删除文件夹里面的文件
				delFolder(path+"/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Opens in append mode. The file is created empty just before, so it ends up holding exactly
	 * txt. Returns false on an IOException or a write error.
	 */
	public boolean Write(File path,String txt){
		boolean flag = true;
		try{
			FileWriter fw = new FileWriter(path,true);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);
			pw.write(txt);
			pw.close();
			// PrintWriter swallows IOExceptions, so checkError is the only sign that the write
			// failed.
			if(pw.checkError()){
				flag = false;
			}
			bw.close();
			fw.close();
		}catch(FileNotFoundException e){
			flag =false;
		}catch(IOException ioe){
			flag =false;
		}
		return flag;
	}

	//将轨迹数据生成xml字符串
	private String writeXML(long id,String name,String desc,String dist,String created,String ended,
			HashMap<String,String> photos,ArrayList<String> lists,HashMap<String,String> notes) {
		// A timestamp containing 'T' is parsed with the ISO-style pattern and rewritten with a
		// space instead of the 'T'; any other value is used as it is.
		String starttime = created;
		String endtime = ended;
		if(starttime.contains("T")){
			Date startdate = DateUtil.parseToDate(created, "yyyy-MM-dd'T'HH:mm:ss");
			starttime = DateUtil.parseToString(startdate, "yyyy-MM-dd HH:mm:ss");
		}
		if(endtime.contains("T")){
			Date endtdate = DateUtil.parseToDate(ended, "yyyy-MM-dd'T'HH:mm:ss");
			endtime = DateUtil.parseToString(endtdate, "yyyy-MM-dd HH:mm:ss");
		}
		// The output has no automatic indentation; the "\r\n" text nodes written after each tag
		// give it line breaks.
		XmlSerializer serilizer = Xml.newSerializer();//获取一个序列化器
		StringWriter writer = new StringWriter();
		try {
			serilizer.setOutput(writer);//设置输出流
			serilizer.startDocument("UTF-8", true);//设置文档头
			serilizer.text("\r\n");
			
			serilizer.startTag("", "zyt");
			serilizer.text("\r\n");
			   
			serilizer.startTag("", "id");
			serilizer.text(id+"");
			serilizer.endTag("", "id");
			serilizer.text("\r\n");
			
			serilizer.startTag("", "name");
			serilizer.text(name);
			serilizer.endTag("", "name");
			serilizer.text("\r\n");
		   
			serilizer.startTag("", "desc");
			// A null description is written as a single space so the element still has text.
			if(desc == null){
				serilizer.text(" ");
			}else{
				serilizer.text(desc);
			}
			serilizer.endTag("", "desc");
			serilizer.text("\r\n");
		   
			serilizer.startTag("", "start-date");
			serilizer.text(starttime);
			serilizer.endTag("", "start-date");
			serilizer.text("\r\n");

			serilizer.startTag("", "end-date");
			serilizer.text(endtime);
			serilizer.endTag("", "end-date");
			serilizer.text("\r\n");
			
			// The photos element is left out when there are none. Photos are numbered "Photo 0",
			// "Photo 1" and so on in HashMap iteration order, not in database order.
			if(photos.size() != 0){
				serilizer.startTag("", "photos");
				serilizer.text("\r\n");
				int i = 0;
				Set<Map.Entry<String, String>> keyValues  = photos.entrySet();
				for(Object kv:keyValues){
					Map.Entry me = (Map.Entry)kv;
					String valve = me.getValue().toString();
					int index1 = valve.indexOf("/");
					int index2 = valve.indexOf("*");
					String points = valve.substring(0, index1);
					String time = valve.substring(index1+1, index2);
					String picdesc = valve.substring(index2+1, valve.length());
					serilizer.startTag("", "photo");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "name");
					serilizer.text("Photo "+i);
					serilizer.endTag("", "name");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "large-src-url");
					// Both URLs name the copied file by its bare name, which sits next to this XML
					// inside the archive.
					serilizer.text("file://"+me.getKey().toString());
					serilizer.endTag("", "large-src-url");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "small-src-url");
					serilizer.text("file://"+me.getKey().toString());
					serilizer.endTag("", "small-src-url");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "date-taken");
					serilizer.text(time);
					serilizer.endTag("", "date-taken");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "coordinate");
					// A ",0" is appended, so the three stored numbers become four.
					serilizer.text(points+","+0);
					serilizer.endTag("", "coordinate");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "pic-desc");
					serilizer.text(picdesc);
					serilizer.endTag("", "pic-desc");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "location");
					serilizer.text("\r\n");
					
					// The location fields are written as constants: "0" and single spaces.
					serilizer.startTag("", "time-from-start-waypoint");
					serilizer.text("0");
					serilizer.endTag("", "time-from-start-waypoint");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "country-city");
					serilizer.text(" ");
					serilizer.endTag("", "country-city");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "street-number");
					serilizer.text(" ");
					serilizer.endTag("", "street-number");
					serilizer.text("\r\n");
					serilizer.endTag("", "location");
					serilizer.text("\r\n");
					serilizer.endTag("", "photo");
					serilizer.text("\r\n");
					i++;
				}
				serilizer.endTag("", "photos");
				serilizer.text("\r\n");
			}
			
			// The route is always written. Only the distance comes from the track; the speed,
			// altitude and elapsed-time fields are constant "0".
			serilizer.startTag("", "route");
			serilizer.text("\r\n");
			
			serilizer.startTag("", "distance-covered");
			serilizer.text(dist);
			serilizer.endTag("", "distance-covered");
			serilizer.text("\r\n");
			
			serilizer.startTag("", "average-speed");
			serilizer.text("0");
			serilizer.endTag("", "average-speed");
			serilizer.text("\r\n");
			
			serilizer.startTag("", "min-altitude");
			serilizer.text("0");
			serilizer.endTag("", "min-altitude");
			serilizer.text("\r\n");
			
			serilizer.startTag("", "max-altitude");
			serilizer.text("0");
			serilizer.endTag("", "max-altitude");
			serilizer.text("\r\n");
			
			serilizer.startTag("", "elapsed-time");
			serilizer.text("0");
			serilizer.endTag("", "elapsed-time");
			serilizer.text("\r\n");
			
			serilizer.startTag("", "coordinates");
			serilizer.text("\r\n");
			// One segment per line of the track file, in file order; an empty list gives an empty
			// coordinates element.
			for(int i=0;i<lists.size();i++){
				serilizer.startTag("", "segment");
				serilizer.text(lists.get(i));
				serilizer.endTag("", "segment");
				serilizer.text("\r\n");
			}
			serilizer.endTag("", "coordinates");
			serilizer.text("\r\n");
			
			serilizer.endTag("", "route");
			serilizer.text("\r\n");
			
			if(notes.size() != 0){
				serilizer.startTag("", "notes");
				serilizer.text("\r\n");
				Set<Map.Entry<String, String>> keyValues  = notes.entrySet();
				for(Object kv:keyValues){
					Map.Entry me = (Map.Entry)kv;
					serilizer.startTag("", "note");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "creation-date");
					serilizer.text(me.getKey().toString());
					serilizer.endTag("", "creation-date");
					serilizer.text("\r\n");
					
					serilizer.startTag("", "text");
					serilizer.text(me.getValue().toString());
					serilizer.endTag("", "text");
					serilizer.text("\r\n");
					serilizer.endTag("", "note");
					serilizer.text("\r\n");
				}
				serilizer.endTag("", "notes");
				serilizer.text("\r\n");
			}

			serilizer.endTag("", "zyt");
			serilizer.endDocument();//设置结束
			return writer.toString();//返回字符串
		} catch (Exception ex) {
			// Wrapped unchecked, so the constructor's catch deletes the staging folder.
			throw new RuntimeException(ex);
		}finally{
			// Runs whether or not serialisation succeeds; the caller does not use the collections
			// afterwards.
			photos.clear();
			lists.clear();
			notes.clear();
		}
	}
}
