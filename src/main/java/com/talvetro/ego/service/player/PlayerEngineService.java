package com.talvetro.ego.service.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.model.ExplainData;

/**
 * 讲解播放服务：startService 带 eld_id（讲解 id）播放该讲解的录音；
 * 界面发 "playerServiceReceiver_2"（clientAction：play、pause、seek、stop、update）控制播放，
 * 每次都以 "playerClientBroadcast_2" 回报播放状态
 */
public class PlayerEngineService extends Service {
	private MediaPlayer mediaPlayer;
	private String explainId;
	private boolean prepared;
	private boolean error;
	private int downloadPercent;
	private int seek = -1;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("clientAction");
			if (prepared && "play".equals(action)) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
			} else if (prepared && "pause".equals(action)) {
				mediaPlayer.pause();
			} else if (prepared && "seek".equals(action)) {
				seek = Math.max(0, Math.min(intent.getIntExtra("seek", 0), mediaPlayer.getDuration()));
				mediaPlayer.seekTo(seek);
			} else if ("stop".equals(action)) {
				stopSelf();
			}
			sendState(action);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter("playerServiceReceiver_2"));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String id = intent == null ? null : intent.getStringExtra("eld_id");
		if (id == null || id.equals(explainId) && mediaPlayer != null) {
			return;
		}
		release();
		explainId = id;
		ExplainData data = new ExplainBiz(this).getExplainByExplainId(id);
		try {
			String mp3Url = data.getMp3Url();
			// 讲解包里的录音是本地文件，不用缓冲
			downloadPercent = mp3Url.startsWith("/") ? 100 : 0;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(mp3Url);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.start();
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					downloadPercent = percent;
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					release();
					error = true;
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			error = true;
		}
	}

	/**
	 * 回报播放状态；出错只报一次
	 */
	private void sendState(String action) {
		Intent intent = new Intent("playerClientBroadcast_2");
		intent.putExtra("action", action);
		intent.putExtra("error_msg", error ? "error" : "");
		intent.putExtra("seek", seek);
		intent.putExtra("playDuration", prepared ? mediaPlayer.getDuration() : 0);
		intent.putExtra("playCurrent", prepared ? mediaPlayer.getCurrentPosition() : 0);
		intent.putExtra("downloadPercent", downloadPercent);
		intent.putExtra("isPaly", prepared && mediaPlayer.isPlaying());
		sendBroadcast(intent);
		error = false;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		prepared = false;
		explainId = null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
