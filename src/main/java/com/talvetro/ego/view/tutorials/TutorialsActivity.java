/*
 * Shows a scenic area's map view with zoom buttons and an embedded narration player that talks to
 * a player service only through broadcasts. onCreate loads the Tutorials for the "scenic_id" extra
 * and starts TutorialsAsync. It wires the zoom buttons to the view, inflates the player controls
 * and registers a receiver for "playerClientBroadcast_2" status. It also starts two timers: one
 * asks the service for an update every 200 ms, the other refreshes the map's points every 4 s.
 * Status broadcasts fill the playback fields and post messages to playerHandler, which updates
 * widgets on the UI thread; onDestroy stops playback and tears all of this down.
 */
package com.talvetro.ego.view.tutorials;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.talvetro.ego.db.tutorials.TutorialsBiz;
import com.talvetro.ego.modle.tutorials.Tutorials;
import com.talvetro.ego.util.tutorials.TutorialsAsync;
import com.talvetro.ego.view.Panel;
import com.talvetro.ego.view.R;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialsActivity extends Activity {

	private Tutorials tutorials;

	private String scenic_id;

	private TutorialsView surface;

	private ImageButton zminbt;
	private ImageButton zmoutbt;
	LinearLayout scenicMediaPlayer;

	int zmove = 0;

	int x = 0;
	int y = 0;
	int x0 = 0;
	int y0 = 0;
	int x1 = 0;
	int y1 = 0;
	int after_x;
	int after_y;
	int before_x;
	int before_y;
	LinearLayout playerView;
	SeekBar seekBar;
	ImageButton playButton;
	ImageButton backButton;
	ImageButton nextButton;
	private TutorialsBiz biz;

	private Panel topPanel;

	ProgressDialog proDialog;

	// 播放 相关信息 变量
	boolean isLoad = false;
	/**
	 * True while the seek bar may follow status updates; false while the user drags it, so handler
	 * case 2 does not move the thumb under the finger.
	 */
	boolean flaSeebar = true;
	boolean isPlay;
	int playDuration;
	int loadDuration;
	/**
	 * Position in the same unit as the "seek" extra sent to the service; the back and next buttons
	 * move it by 10 * 1000 of that unit.
	 */
	int playCurrent;
	String action;
	String playLoad;
	TutorialsAsync tutAsync;
	LayoutInflater inflater;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorials_scenics);
		// The same id is passed to the view, which loads its own Tutorials instance from it.
		scenic_id = this.getIntent().getStringExtra("scenic_id");
		biz = new TutorialsBiz(this);
		tutorials = biz.getTutorialsByScenery_id(scenic_id);
		// 初始化 平面图信息
		tutorials.initSectionsCoord();
		surface = (TutorialsView) findViewById(R.id.show);
		// timerView is handed over here before it is scheduled below; field initializers have
		// already created both timers and their tasks.
		tutAsync = new TutorialsAsync(this, biz.getSectionsByScenery_id(scenic_id), tutorials.getWith(), tutorials.getHight(), timerView);
		tutAsync.execute("000");
		// 放大按钮
		zminbt = (ImageButton) findViewById(R.id.zoomin);
		zmoutbt = (ImageButton) findViewById(R.id.zoomout);
		topPanel = (Panel) findViewById(R.id.topPanel);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		scenicMediaPlayer = (LinearLayout) findViewById(R.id.ScenicMediaPlayer_div);

		// //////////////////////////////////////////////////////////
		// 放大按钮 监听
		// //////////////////////////////////////////////////////////
		zminbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				surface.zoomIn();
				// postInvalidate makes the view draw the bitmap that zoomIn just rebuilt.
				surface.postInvalidate();
			}
		});
		// 缩小按钮 监听
		zmoutbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				surface.zoomOut();
				surface.postInvalidate();
			}
		});

		// Needs inflater and scenicMediaPlayer, both assigned above.
		initPlayerView();

		// 播放更新界面 receiver
		updateReceiver = new UpdatePlayerViewReceiver();
		// Must run before initTutorials, which clamps the map offset using the window size this
		// call picks.
		surface.initTutorialsView();
		// The view gets playerHandler and topPanel so a tap on the map can drive the player UI.
		surface.initTutorials(scenic_id, playerHandler, topPanel);
		IntentFilter currentcityFilter = new IntentFilter();
		currentcityFilter.addAction("playerClientBroadcast_2");
		this.registerReceiver(updateReceiver, currentcityFilter);

		proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在加载数据，请稍候!");
		proDialog.setCancelable(true);
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isLoad = false;
				// Cancelling resets the view's remembered explanation id to its initial "-1".
				surface.setTempExplain_id("-1");
			}
		});
		// First update request after 2 s, then every 200 ms; point refresh after 3 s, then every 4
		// s. The tasks run on timer threads, so the refresh goes through playerHandler.
		timer.schedule(task, 2000, 200);
		timerView.schedule(viewShowtask, 3000, 4000);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Tearing down in this order stops playback and both timers before the view's bitmap is
		// recycled.
		tutorials.realse();
		tutorials = null;
		onStopPlay();
		timer.cancel();
		timerView.cancel();
		surface.destroy();
		surface = null;
		// Pairs with registerReceiver in onCreate.
		this.unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	// 停止播放
	public void onStopPlay() {
		isLoad = false;
		scenicMediaPlayer.setVisibility(View.GONE);

		Intent playerIntent = new Intent("playerServiceReceiver_2");
		playerIntent.putExtra("clientAction", "stop");
		sendBroadcast(playerIntent);
	}

	/**
	 * Distance between the first two pointers; getX(1) requires at least two pointers in the
	 * event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// ///////////////////////////////////////////////////////////////////
	// 播放器相关代码
	// ///////////////////////////////////////////////////////////////////
	// 更新状态的UI接收器
	
	class UpdatePlayerViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			int seek = intent.getIntExtra("seek", -1);
			playDuration = intent.getIntExtra("playDuration", 0);
			// Missing extras fall back to -2 for the position and 100 for the download percent,
			// which fills the secondary progress.
			playCurrent = intent.getIntExtra("playCurrent", -2);
			loadDuration = intent.getIntExtra("downloadPercent", 100);
			isPlay = intent.getBooleanExtra("isPaly", false);
			if (isPlay) {
				// 关闭 正在加载数据进度框
				playerHandler.sendEmptyMessage(5);
			}

			// Message 2 updates the seek bar and message 1 swaps the play button image.
			playerHandler.sendEmptyMessage(2);
			playerHandler.sendEmptyMessage(1);
		}
	}

	UpdatePlayerViewReceiver updateReceiver;
	// 初始化 解说的 播放控件
	public void initPlayerView() {
		playerView = (LinearLayout) inflater.inflate(R.layout.mediaplayer_mian, null);
		seekBar = (SeekBar) playerView.findViewById(R.id.progress_bar);
		playButton = (ImageButton) playerView.findViewById(R.id.playButton);
		backButton = (ImageButton) playerView.findViewById(R.id.backButton);
		nextButton = (ImageButton) playerView.findViewById(R.id.nextButton);

		// The controls live inside this container, which onStopPlay hides.
		scenicMediaPlayer.addView(playerView);

		// 播放按钮 监听事件
		playButton.setOnClickListener(playListener);
		// Back 按钮
		backButton.setOnClickListener(playListener);
		// 快进 按钮
		nextButton.setOnClickListener(playListener);
		// 进度条 监听事件
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				flaSeebar = false;
			}

			// 滑动停止后，发送通知 跳转到 指定位置
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int max = seekBar.getMax();
				int p = seekBar.getProgress();
				// Integer math multiplies first to keep precision, e.g. max 100, progress 25,
				// duration 200000 gives 200000 * 25 / 100 = 50000.
				playCurrent = playDuration * p / max;
				Intent intent = new Intent("playerServiceReceiver_2");
				intent.putExtra("clientAction", "seek");
				intent.putExtra("seek", playCurrent);
				sendBroadcast(intent);
				flaSeebar = true;
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////
	// 播放器相关代码结束
	// ///////////////////////////////////////////////////////////////////

	// 播放按钮监听事件 开始播放 或者 暂停或者 继续播放
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("playerServiceReceiver_2");
			switch (v.getId()) {
			case R.id.playButton:
				intent.putExtra("clientAction", "play");
				break;
			case R.id.backButton:
				intent.putExtra("clientAction", "seek");
				// The target is not clamped, e.g. playCurrent 4000 sends -6000.
				intent.putExtra("seek", playCurrent - (10 * 1000));
				break;
			case R.id.nextButton:
				intent.putExtra("clientAction", "seek");
				intent.putExtra("seek", playCurrent + (10 * 1000));
				break;
			}
			sendBroadcast(intent);
		}
	};

	// 定时器 用来请求更新 播放进度
	Timer timer = new Timer();
	// 定时器 用来更新 点的显示状态
	Timer timerView = new Timer();

	TimerTask task = new TimerTask() {
		public void run() {
			Intent playerIntent = new Intent("playerServiceReceiver_2");
			playerIntent.putExtra("clientAction", "update");
			sendBroadcast(playerIntent);
		}
	};

	TimerTask viewShowtask = new TimerTask() {
		public void run() {
			System.out.println("89898989");
			playerHandler.sendEmptyMessage(6);
		}
	};

	/**
	 * Created on the main thread during construction, so messages from the receiver and timer
	 * tasks are handled on the UI thread.
	 */
	Handler playerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新 播放 暂停 按钮
			case 1:
				if (isPlay) {
					playButton.setBackgroundResource(R.drawable.btn_sound_b11);
				} else {
					playButton.setBackgroundResource(R.drawable.btn_sound_b01);
				}
				break;
			// 更新 滑动条 进度
			case 2:
				// 滑动条在滑动时 像 禁止 状态拖动
				if (flaSeebar) {
					int sMax = seekBar.getMax();
					int progress = 0;
					if (playDuration > 0 && playCurrent > 0) {
						// Scales the position onto the bar, e.g. current 50000 of duration 200000
						// with max 100 gives 25; a position of zero or less leaves progress at 0.
						progress = playCurrent * sMax / playDuration;
					}
					seekBar.setProgress(progress);
				}

				// The download percent is used directly as a bar value.
				seekBar.setSecondaryProgress(loadDuration);
				break;
			// 正在加载数据进度框 显示
			case 4:
				if (proDialog != null && !proDialog.isShowing()) {
					proDialog.show();
				}
				break;
			// 正在加载数据进度框 消失
			case 5:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				break;
			// 刷新 点的显示状态
			case 6:
				surface.refreshView();
				break;
			}
		}
	};
}
