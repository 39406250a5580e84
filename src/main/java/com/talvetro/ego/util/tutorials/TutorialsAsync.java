/*
 * doInBackground only queues work: each section that has a remote address and no local file
 * becomes a zero-delay task on the caller's Timer. down then runs later on that Timer's single
 * thread, one tile at a time. The result is the first parameter, passed through unchanged.
 */
package com.talvetro.ego.util.tutorials;

import android.content.Context;
import android.os.AsyncTask;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.modle.tutorials.TutorialsSection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 导览图切片的下载：本地还没有的网络切片（remote_pic_url）下载到 loc_pic_url，平面图下次刷新时画出。
 * 每片一个任务，排在导览图界面的 timerView 上，界面关闭（timerView.cancel()）后没开始的不再下载
 */
public class TutorialsAsync extends AsyncTask<String, Integer, String> {
	private List<TutorialsSection> sections;
	private Timer timerView;

	/**
	 * @param with  平面图宽
	 * @param hight 平面图高
	 */
	public TutorialsAsync(Context context, List<TutorialsSection> sections, int with, int hight, Timer timerView) {
		this.sections = sections;
		this.timerView = timerView;
	}

	@Override
	protected String doInBackground(String... params) {
		for (final TutorialsSection s : sections) {
			if (s.getRemote_pic_url() != null && !new File(s.getLoc_pic_url()).exists()) {
				try {
					// schedule throws IllegalStateException once the Timer is cancelled, so the
					// remaining tiles are not queued.
					timerView.schedule(new TimerTask() {
						public void run() {
							down(s);
						}
					}, 0);
				} catch (IllegalStateException e) {
					// 界面已关闭
					break;
				}
			}
		}
		return params[0];
	}

	private void down(TutorialsSection s) {
		File file = new File(s.getLoc_pic_url());
		// 先写临时文件，下载完整后才让平面图读到
		File temp = new File(file.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			in = new URL(s.getRemote_pic_url()).openStream();
			out = new FileOutputStream(temp);
			TutorialsUtil.copy(in, out);
			out.close();
			in.close();
			// Only a complete download is renamed to the final name. On failure, both streams are
			// closed quietly and the partial temp file is removed.
			temp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			CommonUtil.closeQuietly(out);
			CommonUtil.closeQuietly(in);
			temp.delete();
		}
	}
}
