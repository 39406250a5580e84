/*
 * Downloads one guide package as an AsyncTask whose single parameter is the list position. The
 * position serves both as an index into the GuideDates tables and Utils lists and as the key of
 * the download record. A record is marked undone before the transfer and replaced by a done record
 * on success. The transfer loop publishes byte counts, stops on cancel, and blocks on this
 * object's monitor while paused; continued and cancel wake it with notifyAll. finish runs on the
 * UI thread from onPostExecute or onCancelled. It updates the shelf database, broadcasts the
 * button state and removes this task's row, progress views and task entry from the shared Utils
 * lists.
 */
package com.talvetro.ego.view.guide;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.guide.LibraryDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.modle.guide.ProvinceStrategy;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 攻略包下载任务，execute(位置)。mode 1：首页的九本攻略；mode 2：省份攻略 strategy；
 * mode 3：续传未完成的下载记录。下载到 baseSaveUrl/guide/，完成后加入书架（librarys）并记为已下载
 */
public class Async extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	private int mode;
	private ProvinceStrategy strategy;
	private String imagePath;
	/**
	 * Stays -1 until doInBackground runs; onCancelled uses it to tell whether the task ever
	 * started.
	 */
	private int position = -1;
	private String name;
	private String url;
	private File file;
	private boolean paused = false;

	public Async(Context context, int mode, ProvinceStrategy strategy, String imagePath) {
		this.context = context;
		this.mode = mode;
		this.strategy = strategy;
		this.imagePath = imagePath;
	}

	public boolean isPaused() {
		return paused;
	}

	// 暂停下载
	public void pause() {
		// Not synchronized; the loop sees the flag after the current chunk has been written.
		paused = true;
	}

	// 继续下载
	public synchronized void continued() {
		paused = false;
		notifyAll();
	}

	// 取消下载，暂停中的任务也会结束
	public synchronized void cancel() {
		// cancel(false) does not interrupt the thread, so notifyAll is needed to wake a paused
		// loop and let it see isCancelled and exit.
		cancel(false);
		notifyAll();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The same text is parsed as an index and reused unchanged as the record key.
		position = Integer.parseInt(params[0]);
		StrategyListBiz biz = new StrategyListBiz(context);
		if (mode == 3) {
			// Only the first undone record for this position is used to resume.
			List<DownInfoData> records = biz.getStrategyItemes(params[0], DownListBiz.undone);
			if (records.size() > 0) {
				name = records.get(0).getResource_name();
				url = records.get(0).getUrl();
			}
		} else {
			name = mode == 2 ? strategy.getStrategy_name() : GuideDates.strs[position];
			url = GuideDates.url.get(position);
			// The record is stored as undone before any bytes arrive, so an interrupted download
			// can be resumed later through mode 3.
			biz.addStrategy(params[0], name, url, DownListBiz.undone);
		}
		// A mode 3 call with no undone record falls back to the tables for this position.
		if (url == null) {
			url = GuideDates.url.get(position);
		}
		if (name == null) {
			name = GuideDates.guidennames.get(position);
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// The file is named after the last path segment of the url; a url ending in
			// /books/x.zip is saved as baseSaveUrl/guide/x.zip.
			file = new File(GlobalStatic.baseSaveUrl + "/guide/" + url.substring(url.lastIndexOf('/') + 1));
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// This can be -1 when the server sends no length; onProgressUpdate treats a
			// non-positive total as 0%.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count, loaded = 0;
			// Cancellation is checked before each read of up to 4096 bytes.
			while (!isCancelled() && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				loaded += count;
				publishProgress(loaded, total);
				synchronized (this) {
					// Blocks while paused; continued clears the flag, and cancel ends the wait
					// through the isCancelled check.
					while (paused && !isCancelled()) {
						wait();
					}
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// A cancel during the loop makes the result false even though the streams closed
			// normally.
			return !isCancelled();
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
		// A long multiply keeps large files from overflowing: 31457280 bytes * 100 exceeds int
		// range. For example, 3145728 of 6291456 gives 50.
		int percent = values[1] > 0 ? (int) (values[0] * 100L / values[1]) : 0;
		if (position < Utils.progress.length) {
			Utils.progress[position] = percent;
		}
		ProgressBar pb = Utils.listPb.get(position);
		if (pb != null) {
			pb.setProgress(percent);
		}
		TextView size = Utils.listsize.get(position);
		if (size != null) {
			// There are 1048576 bytes per MB, so 5242880 shows as 5.0M. An unknown total shows
			// 0.0M.
			size.setText(String.format("%.1fM/%.1fM", values[0] / 1048576f, Math.max(values[1], 0) / 1048576f));
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		finish(result);
	}

	@Override
	protected void onCancelled() {
		// 没有执行过的任务没有要清理的
		if (position >= 0) {
			finish(false);
		}
	}

	private void finish(boolean success) {
		String p = String.valueOf(position);
		StrategyListBiz biz = new StrategyListBiz(context);
		// The undone record is removed on both success and failure.
		biz.deleteStrategy(DownListBiz.undone, p);
		if (success) {
			// 内置的九本攻略（位置0~8）用资源图标，其他用下载的封面图
			LibraryDbAdapter library = new LibraryDbAdapter(context);
			library.open();
			// Positions inside the bundled list store type 1 with the GuideDates text. Others
			// store type 2 with the strategy introduction and cover image, or a temp path when
			// strategy is null.
			if (position < GuideDates.strs.length) {
				String desc = GuideDates.contents.get(position);
				library.createLibrary(position, name, file.getPath(), desc == null ? GuideDates.texts[position] : desc,
						String.valueOf(position + 1), null, 1);
			} else {
				library.createLibrary(position, name, file.getPath(), strategy == null ? "" : strategy.getIntroduction(),
						String.valueOf(position + 1), strategy == null ? GlobalStatic.baseSaveUrl + "/temp/" + (position + 1)
								: imagePath, 2);
			}
			library.close();
			biz.addStrategy(p, name, url, DownListBiz.done);
		} else if (file != null) {
			// A partial file is deleted after failure or cancel.
			file.delete();
		}
		// 通知下载按钮：1 已下载，2 可重新下载
		if (Utils.listbutton.get(position) != null) {
			Intent intent = new Intent(context, LoadedSuccessReceiver.class);
			intent.putExtra("type", success ? 1 : 2);
			intent.putExtra("position", position);
			context.sendBroadcast(intent);
		}
		// The row is detached from its parent so it disappears from the download list.
		View row = Utils.listrow.remove(position);
		if (row != null && row.getParent() != null) {
			((ViewGroup) row.getParent()).removeView(row);
		}
		Utils.listsize.remove(position);
		Utils.listPb.remove(position);
		// Only the first task map holding this task is removed, together with the liststr entry at
		// the same index, so the two lists stay aligned.
		for (int i = 0; i < Utils.listTask.size(); i++) {
			if (Utils.listTask.get(i).containsValue(this)) {
				Utils.listTask.remove(i);
				Utils.liststr.remove(i);
				break;
			}
		}
		if (success && Utils.librarys.size() > 0) {
			try {
				Utils.librarys.get(0).renderListView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
