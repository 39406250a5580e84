/*
 * Builds the playback control bar for one narration recording and drives a single MediaPlayer
 * behind it. A path that exists as a local file is played directly; anything else goes to
 * AudioStreamer, which streams it and records how much has buffered. The constructor sets
 * MusicService.flag before calling clickPlay, so the first play prepares asynchronously and starts
 * once prepared; later clicks switch between pause and start. A handler loop redraws the seek bar
 * every half second until stopPayAudio removes it and releases the player.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.talvetro.ego.view.R;

import java.io.File;

/**
 * 景点讲解录音的播放：讲解包里的本地录音用 mediaPlayer 播放，网络录音用 audioStreamer 边下边播；
 * 播放控制条 scenicMediaPlayer 放在 MusicService.root 里
 */
public class Music {
	public AudioStreamer audioStreamer;
	public MediaPlayer mediaPlayer;
	public View scenicMediaPlayer;
	private ImageButton playButton;
	private SeekBar seekBar;
	private Handler handler = new Handler();
	/**
	 * True between prepareAsync and onPrepared. clickPlay ignores clicks during that time because
	 * the player cannot start or pause while it is preparing.
	 */
	private boolean preparing;

	public Music(Activity activity, String mp3Url, LinearLayout root) {
		scenicMediaPlayer = activity.getLayoutInflater().inflate(R.layout.mediaplayer_mian, null);
		playButton = (ImageButton) scenicMediaPlayer.findViewById(R.id.playButton);
		seekBar = (SeekBar) scenicMediaPlayer.findViewById(R.id.progress_bar);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.playButton) {
					clickPlay();
				} else if (getMediaPlayer() != null) {
					// 后退、前进 10 秒
					int step = v.getId() == R.id.backButton ? -10000 : 10000;
					// Seeking is clamped at 0; e.g. at 4 s a back click seeks to 0 instead of -6
					// s.
					getMediaPlayer().seekTo(Math.max(0, getMediaPlayer().getCurrentPosition() + step));
				}
			}
		};
		playButton.setOnClickListener(listener);
		scenicMediaPlayer.findViewById(R.id.backButton).setOnClickListener(listener);
		scenicMediaPlayer.findViewById(R.id.nextButton).setOnClickListener(listener);
		if (root != null) {
			root.addView(scenicMediaPlayer);
		}
		try {
			// A string that names an existing file means a local recording; anything else is
			// treated as a network address.
			if (new File(mp3Url).exists()) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(mp3Url);
			} else {
				audioStreamer = new AudioStreamer(mp3Url);
			}
			MusicService.flag = true;
			clickPlay();
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.post(progress);
	}

	private MediaPlayer getMediaPlayer() {
		return mediaPlayer != null ? mediaPlayer : audioStreamer == null ? null : audioStreamer.getMediaPlayer();
	}

	/**
	 * 播放/暂停；停止过（MusicService.flag 为 true）时重新准备后从头播放
	 */
	public void clickPlay() {
		MediaPlayer player = getMediaPlayer();
		if (player == null || preparing) {
			return;
		}
		if (MusicService.flag) {
			MusicService.flag = false;
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					preparing = false;
					mp.start();
					playButton.setBackgroundResource(R.drawable.btn_sound_b11);
				}
			});
			player.prepareAsync();
			preparing = true;
		} else if (player.isPlaying()) {
			player.pause();
			playButton.setBackgroundResource(R.drawable.btn_sound_b01);
		} else {
			player.start();
			playButton.setBackgroundResource(R.drawable.btn_sound_b11);
		}
		scenicMediaPlayer.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止播放，释放播放器
	 */
	public void stopPayAudio() {
		MediaPlayer player = getMediaPlayer();
		// The fields are cleared before release so that the progress loop and the click handlers
		// find no player afterwards.
		mediaPlayer = null;
		audioStreamer = null;
		handler.removeCallbacks(progress);
		if (player != null) {
			player.release();
		}
	}

	// 每半秒刷新进度条
	private Runnable progress = new Runnable() {
		public void run() {
			MediaPlayer player = getMediaPlayer();
			// The duration must be positive to avoid dividing by zero; e.g. 30 s played of 120 s,
			// with a max of 100, gives 30000*100/120000 = 25.
			if (player != null && player.isPlaying() && player.getDuration() > 0) {
				seekBar.setProgress(player.getCurrentPosition() * seekBar.getMax() / player.getDuration());
			}
			// Local files count as fully loaded, so their secondary bar shows the max. Streams
			// show the last buffering percent as is, in the range 0 to 100.
			seekBar.setSecondaryProgress(audioStreamer == null ? seekBar.getMax() : audioStreamer.percent);
			// The runnable reposts itself, so it runs until stopPayAudio removes it.
			handler.postDelayed(this, 500);
		}
	};

	/**
	 * 网络录音：边缓冲边播放，记下缓冲的百分比
	 */
	public static class AudioStreamer implements MediaPlayer.OnBufferingUpdateListener {
		private MediaPlayer mediaPlayer = new MediaPlayer();
		int percent;

		public AudioStreamer(String url) throws Exception {
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnBufferingUpdateListener(this);
		}

		public MediaPlayer getMediaPlayer() {
			return mediaPlayer;
		}

		/**
		 * The player calls this as the stream buffers, and the progress loop reads the stored
		 * percent.
		 */
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			this.percent = percent;
		}
	}
}
