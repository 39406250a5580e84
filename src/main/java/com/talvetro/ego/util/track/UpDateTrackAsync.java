/*
 * Uploads a packaged track file as the raw body of a POST, with the user and the URL-encoded
 * TrackUtil.name in the query. Progress runs from 50 to 100 because Zip_File's packaging fills the
 * first half. Both draw the same notification through showProgress, which reads
 * TrackUtil.progress. Success means an HTTP 200 reply only; any exception yields failure.
 */
package com.talvetro.ego.util.track;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.view.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 把打包好的.ego轨迹文件上传到社区，进度显示在通知栏(50%到100%)。
 * 参数依次为：Context、Notification、NotificationManager、.ego文件
 */
public class UpDateTrackAsync extends AsyncTask<Object, Integer, Boolean> {
	private static final String UPLOAD_URL = "http://mobile.travelguide.example/uploadTrack.do";
	private Context context;
	private Notification notification;
	private NotificationManager nm;

	@Override
	protected Boolean doInBackground(Object... params) {
		context = (Context) params[0];
		notification = (Notification) params[1];
		nm = (NotificationManager) params[2];
		File file = (File) params[3];
		try {
			URL url = new URL(UPLOAD_URL + "?userId=" + GlobalStatic.menu_orderUserId + "&trackName="
					+ URLEncoder.encode(TrackUtil.name, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Declaring the exact length lets the body stream out without being buffered in
			// memory.
			conn.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = conn.getOutputStream();
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				byte[] buf = new byte[4096];
				long done = 0;
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					// For a 1000-byte file with 400 bytes sent, the progress is 50 + 50 * 400 /
					// 1000 = 70. An empty file never enters the loop, so there is no division by
					// zero.
					publishProgress((int) (50 + 50 * done / file.length()));
				}
			} finally {
				if (in != null) {
					in.close();
				}
				out.close();
			}
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The notification is redrawn only when the whole percentage changes, not for every 4 KB
		// chunk.
		if (values[0] != TrackUtil.progress) {
			TrackUtil.progress = values[0];
			showProgress(notification, nm, "正在上传");
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		String text = result ? "上传成功！" : "上传失败！";
		// 结束后通知可以被清除
		notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		showProgress(notification, nm, text);
		Toast.makeText(context, TrackUtil.name + text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 在通知栏显示TrackUtil.progress的进度和文字
	 */
	static void showProgress(Notification notification, NotificationManager nm, String text) {
		notification.contentView.setProgressBar(R.id.trackupdate_progress, 100, TrackUtil.progress, false);
		notification.contentView.setTextViewText(R.id.trackupdate_text, TrackUtil.name + text + " " + TrackUtil.progress + "%");
		// Using the layout id as the notification id makes each call replace the same
		// notification.
		nm.notify(R.layout.track_notification, notification);
	}
}
