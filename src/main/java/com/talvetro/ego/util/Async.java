package com.talvetro.ego.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.DownZipBiz;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.Down;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.guide.UnZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 景点讲解包的下载任务：execute(景点名) 从 Down.url 取地址，下载到 baseSaveUrl/zip/，
 * 解压到 baseSaveUrl/zip/包名/，记下包状态 "2"（已下载未解析），下载记录改为已完成
 */
public class Async extends AsyncTask<String, Integer, Boolean> {
	// 各界面放进来的进度条和百分比，以景点名为键
	public Map<String, ProgressBar> listPb = new HashMap<String, ProgressBar>();
	public Map<String, TextView> listPercent = new HashMap<String, TextView>();
	public Map<String, String> scenicIdMap = new HashMap<String, String>();
	private LinearLayout fillLayout;
	private Context context;
	private String name;
	private volatile boolean paused;
	private volatile boolean cancelled;

	public void setFillLayout(LinearLayout fillLayout) {
		this.fillLayout = fillLayout;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		paused = true;
	}

	public void continued() {
		paused = false;
	}

	/**
	 * 取消下载（删掉下了一半的包）
	 */
	public void cancel(String name) {
		cancelled = true;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		name = params[0];
		String url = Down.url.get(name);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			File dir = new File(GlobalStatic.baseSaveUrl + "/zip/");
			dir.mkdirs();
			File zip = new File(dir, fileName);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			in = conn.getInputStream();
			long length = conn.getContentLength();
			out = new FileOutputStream(zip);
			byte[] buffer = new byte[4096];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1 && !cancelled) {
				while (paused && !cancelled) {
					Thread.sleep(500);
				}
				out.write(buffer, 0, len);
				done += len;
				if (length > 0) {
					publishProgress((int) (done * 100 / length));
				}
			}
			out.close();
			in.close();
			if (cancelled) {
				zip.delete();
				return false;
			}
			UnZip.Unzip(zip.getPath(), dir.getPath() + "/" + fileName.substring(0, fileName.indexOf(".")) + "/");
			zip.delete();
			new DownZipBiz(context).insert(scenicIdMap.get(name), "2", fileName);
			new DownListBiz(context).updateState(name, DownListBiz.scenic_Type, DownListBiz.done);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			CommonUtil.closeQuietly(out);
			CommonUtil.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listPb.get(name) != null) {
			listPb.get(name).setProgress(values[0]);
		}
		if (listPercent.get(name) != null) {
			listPercent.get(name).setText(values[0] + "%");
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		DownManagerUtil.listTask.remove(name);
		DownManagerUtil.nameList.remove(name);
		if (result) {
			// 下载完成的条目从下载中列表去掉
			if (fillLayout != null && listPb.get(name) != null) {
				fillLayout.removeView((View) listPb.get(name).getParent());
			}
			Toast.makeText(context, name + " 下载完成", Toast.LENGTH_SHORT).show();
		} else if (!cancelled) {
			Toast.makeText(context, name + " 下载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
