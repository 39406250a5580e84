/*
 * Background download of a shared track. doInBackground records an unfinished row in DownListBiz,
 * streams the file into Import_Track, unzips it and waits for a NetTrackInsertdbThreak thread to
 * import it, then marks the row done when end is true. The UI thread calls pause, continued and
 * cancle, which only set volatile flags that the copy loop polls. onProgressUpdate draws
 * percentages on the row widgets that TrackUtil holds under the track name, and onPostExecute
 * removes that name from the four TrackUtil maps.
 */
package com.talvetro.ego.util.track;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.util.guide.UnZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载社区轨迹：记下未完成的下载记录，下载压缩包到Import_Track，解压后导入数据库，
 * 完成后把记录改为已完成。进度显示在"我的下载"中该轨迹的行上，可暂停、继续和取消。
 */
public class TrackAsync extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	private String url;
	private String name;
	private volatile boolean pause;
	private volatile boolean cancle;
	/**
	 * 导入数据库成功后由NetTrackInsertdb置为true
	 */
	public boolean end;

	public TrackAsync(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		name = params[0];
		DownListBiz dlb = new DownListBiz(context);
		// A retried download reuses its existing unfinished record instead of inserting a second
		// one.
		if (!dlb.existDownRecord(name, DownListBiz.track_type, DownListBiz.undone)) {
			dlb.insert(name, DownListBiz.track_type, DownListBiz.undone, url);
		}
		try {
			String path = TrackUtil.filepath + "/My_Trip/Import_Track/";
			new File(path).mkdirs();
			String file = new URL(url).getPath();
			file = file.substring(file.lastIndexOf("/") + 1);
			File outFile = new File(path + file);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			InputStream in = null;
			FileOutputStream out = null;
			try {
				int total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(outFile);
				byte[] buf = new byte[4096];
				int len, done = 0;
				while (!cancle && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					// 100L keeps done * 100 in long arithmetic: with total 200000 and done 50000,
					// the bar shows 25. An unknown length (-1) always reports 0.
					publishProgress(total > 0 ? (int) (done * 100L / total) : 0);
					// While paused, the loop sleeps in 500 ms steps; cancelling also ends the
					// wait.
					while (pause && !cancle) {
						Thread.sleep(500);
					}
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					if (in != null) {
						in.close();
					}
					conn.disconnect();
				}
			}
			if (cancle) {
				// A cancelled download leaves no partial file behind and skips the unzip and
				// import.
				outFile.delete();
				return false;
			}
			// 解压到同名文件夹，如1.ego解压到Import_Track/1/，文件扩展名决定解析方式
			String zipName = file.substring(0, file.lastIndexOf("."));
			UnZip.Unzip(outFile.getPath(), path + zipName + "/");
			Thread insert = new Thread(new NetTrackInsertdbThreak(this, outFile.getPath(), context, zipName, name, outFile));
			insert.start();
			// join makes the end flag written by the import thread visible here before it is read.
			insert.join();
			if (end) {
				dlb.updateState(name, DownListBiz.track_type, DownListBiz.done);
			}
			return end;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		ProgressBar pb = TrackUtil.listPb.get(name);
		if (pb != null) {
			pb.setProgress(values[0]);
		}
		TextView size = TrackUtil.listsize.get(name);
		if (size != null) {
			size.setText(values[0] + "%");
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		TrackUtil.map.remove(name);
		TrackUtil.listrow.remove(name);
		TrackUtil.listPb.remove(name);
		TrackUtil.listsize.remove(name);
		if (!cancle) {
			Toast.makeText(context, name + (result ? "下载完成！" : "下载失败！"), Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isPaused() {
		return pause;
	}

	public void pause() {
		pause = true;
	}

	public void continued() {
		pause = false;
	}

	/**
	 * 只做标记，任务结束后才从TrackUtil.map中移除，调用者可以一边遍历map一边取消
	 */
	public void cancle(String name) {
		cancle = true;
	}
}
