/*
 * Keeps one shared Music alive across screens through static fields. musicServiceStart builds the
 * player for the ExplainData tagged on a button and starts the service, and onDestroy stops and
 * hides that player. root must be set before starting for the control bar to be attached.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talvetro.ego.model.ExplainData;

/**
 * 景点讲解的背景播放服务：服务在时 music 播放，stopService 时停止
 */
public class MusicService extends Service {
	/** true：播放已停止，再播放时要重新准备 */
	public static boolean flag;
	public static Music music;
	/** 播放控制条放在这个布局里 */
	public static LinearLayout root;

	/**
	 * 播放按钮的 tag 是讲解（ExplainData），播放它的录音
	 */
	public static void musicServiceStart(Activity activity, ImageButton audioButton) {
		ExplainData data = (ExplainData) audioButton.getTag();
		music = new Music(activity, data.getMp3Url(), root);
		activity.startService(new Intent(activity, MusicService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started and stopped, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		if (music != null) {
			music.stopPayAudio();
			music.scenicMediaPlayer.setVisibility(View.GONE);
			music = null;
		}
		super.onDestroy();
	}
}
