/*
 * Shows one explanation item: its HTML text, an optional picture and an audio player that is
 * driven only by broadcasts. onCreate takes the text from the intent, the local store or a remote
 * XML reply parsed by ExplainHandler. It then starts a timer that asks the player service for an
 * "update" every 200 ms after a 2 s delay. The service answers with "playerClientBroadcast_2"
 * broadcasts. UpdatePlayerViewReceiver copies their values into the duration, position, download
 * and playing fields and posts messages to playerHandler, which redraws the play button and seek
 * bar. The button listeners send play, pause, seek and stop commands back under
 * "playerServiceReceiver_2".
 */
package com.talvetro.ego.view.scenic;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.ImgUtil;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.service.player.PlayerEngineService;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.ViewUitil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AudioScenicActivity extends BaseScenicActivity {
	ExplainData explainData = null;
	ImageView scenicImageView = null;
	/**
	 * True once playback for this item has been requested (service started, or tutorial mode), so
	 * the audio button then toggles the player instead of starting the service again; cleared on
	 * stop, on a playback error and when the loading dialog is cancelled.
	 */
	boolean isLoad = false;
	/**
	 * Last playing state reported by the service; only the receiver sets it.
	 */
	boolean isPlay;
	LinearLayout scenicMediaPlayer;
	/**
	 * Download percentage from the service, shown directly as the seek bar's secondary progress;
	 * it is 100 when a broadcast carries none.
	 */
	int loadDuration;
	private int playDuration; // 播放的总时间
	private int playCurrent; // 播放的位置
	/**
	 * False while the user drags the seek bar, so position updates from the service don't move the
	 * thumb under the finger.
	 */
	private boolean flaSeebar = true;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton backButton;
	private ImageButton nextButton;
	ProgressDialog proDialog;
	private LinearLayout playerView;
	LayoutInflater inflater;
	private UpdatePlayerViewReceiver updateReceiver;
	
	//是否为指导页面
	private boolean isFromTutorial;
	/**
	 * Intent flag; when set, the player panel is kept hidden during setup.
	 */
	boolean fla;
	ProgressBar loadProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * 调用提示信息
		 */
		
		showProgressDialog(getApplicationContext().getResources().getString(R.string.loading));
		
		setContentView(R.layout.audio_scenic_detail);
		explainData = (ExplainData) this.getIntent().getSerializableExtra(
				"explainData");
		
		isFromTutorial = getIntent().getBooleanExtra("isFromTutorial", false);
		
		loadProgressBar = (ProgressBar) findViewById(R.id.load_image);

		Button backToListButton = (Button) findViewById(R.id.backToListButton);
		backToListButton.setOnClickListener(this.myOnClickListener);
		fla = this.getIntent().getBooleanExtra("fla", false);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		scenicMediaPlayer = (LinearLayout) findViewById(R.id.ScenicMediaPlayer_div);
		// Content lookup may touch the database and the network; any failure is only logged, so
		// the page still opens with whatever content explainData already had.
		try {
			getScenicContent();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView title_scenic_name = (TextView) findViewById(R.id.title_name);
		title_scenic_name.setText(explainData.getExplainName());
		scenicImageView = (ImageView) findViewById(R.id.scenic_image);
		// A cached picture lives at the resource path plus ".icon"; without it a placeholder is
		// shown and the image becomes clickable to download it.
		if (new File(explainData.getResourcePath() + ".icon").exists()) {
			scenicImageView.setImageBitmap(ImgUtil.zoomImg(
					explainData.getResourcePath() + ".icon", 340, 220));
		} else {
			scenicImageView.setBackgroundResource(R.drawable.bg_iamge2);
			scenicImageView.setOnClickListener(this.myOnClickListener);
		}
		ImageButton scenic_audio_buttom = (ImageButton) findViewById(R.id.scenic_audio_buttom);
		scenic_audio_buttom.setOnClickListener(this.myOnClickListener);
		// No mp3 URL means no audio, so both the audio button and the player panel are hidden.
		if (explainData.getMp3Url() == null
				|| "".equals(explainData.getMp3Url())) {
			scenic_audio_buttom.setVisibility(View.GONE);
			scenicMediaPlayer.setVisibility(View.GONE);
		} else {
			scenic_audio_buttom.setVisibility(View.VISIBLE);
		}
		if (fla) {
			scenicMediaPlayer.setVisibility(View.GONE);
		}
		WebView scenic_detail = (WebView) findViewById(R.id.scenic_detail);
		scenic_detail.loadDataWithBaseURL(null, explainData.getScenicContent(),
				"text/html", "UTF-8", null);
		// Starts polling the service: first request after 2000 ms, then every 200 ms until
		// onDestroy cancels the timer.
		timer.schedule(task, 2000, 200);
		// Needs scenicMediaPlayer and inflater, both set above.
		initPlayerView();
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在加载数据，请稍候!");
		proDialog.setCancelable(true);
		// Cancelling the loading dialog resets isLoad, so the next tap on the audio button starts
		// the service again.
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isLoad = false;
			}
		});
		updateReceiver = new UpdatePlayerViewReceiver();
		IntentFilter currentcityFilter = new IntentFilter();
		currentcityFilter.addAction("playerClientBroadcast_2");
		registerReceiver(updateReceiver, currentcityFilter);
		 // Message 4 shows proDialog; message 5 dismisses it once the service reports playing, and
		 // message 6 dismisses it on an error.
		 mySuperHandler.sendEmptyMessage(4);
		

	}

	/**
	 * 讲解内容
	 * 
	 * @throws ProtocolException
	 * @throws IOException
	 * @throws Exception
	 */
	private void getScenicContent() throws ProtocolException, IOException,
			Exception {
		// Content is looked for in order: already on explainData, then through ScenicBiz, then the
		// remote XML service; only the remote result is saved back through ExplainBiz.
		if (explainData.getScenicContent() == null
				|| "".equals(explainData.getScenicContent().trim())) {
			ScenicBiz sb = new ScenicBiz(AudioScenicActivity.this);
			String content = sb.getAudioExplainContent(explainData
					.getExplainId());
			if (content == null || "".equals(content)) {
				String xml = XmlUtil.HttpURlConn(
						new URL("http://mobile.guide.example/searchExplainXML.do?explainId="
										+ explainData.getExplainId()+"&flag=0"), true);
				// This local shadows the field; only its content is copied into this.explainData
				// before saving.
				ExplainData explainData = getRoutes(xml);
				ExplainBiz biz = new ExplainBiz(AudioScenicActivity.this);
				this.explainData.setScenicContent(explainData
						.getScenicContent());
				biz.Update(this.explainData);
			} else {
				explainData.setScenicContent(content);
			}
		}

	}

	/**
	 * 非UI线程取得图片
	 */
	private Handler mHandler = new Handler() {
		// Runs on the UI thread with results from the image download thread: 1 means the download
		// finished and the .icon file should now exist, 2 means it threw.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 显示图片
				if (new File(explainData.getResourcePath() + ".icon").exists()) {
					scenicImageView.setImageBitmap(ImgUtil.zoomImg(
							explainData.getResourcePath() + ".icon", 340, 220));
					// Drops the placeholder background and disables clicks so the image isn't
					// fetched again.
					scenicImageView.setBackgroundDrawable(null);
					scenicImageView.setClickable(false);
				} else {
					Toast.makeText(AudioScenicActivity.this, "没有数据", Toast.LENGTH_LONG)
							.show();
				}
				loadProgressBar.setVisibility(View.GONE);
				break;
			case 2:
				scenicImageView.setImageResource(R.drawable.bg_iamge2);
				loadProgressBar.setVisibility(View.GONE);
				Toast.makeText(AudioScenicActivity.this, "网络异常，稍后重试...",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * 接口返回数据处理
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public ExplainData getRoutes(String inStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		ExplainHandler handler = new ExplainHandler();
		// The reply is trimmed first, since a SAX parser rejects any text before the XML
		// declaration.
		parser.parse(new InputSource(new StringReader(inStream.trim())),
				handler);
		return handler.getRs();
	}

	/**
	 * 
	 * @ClassName: ExplainHandler
	 * @Description: 解析返回的信息
	 * 
	 */
	static class ExplainHandler extends DefaultHandler {
		ExplainData rs;
		/**
		 * Name of the element currently open; text is only recorded while it is set, so whitespace
		 * between elements is ignored.
		 */
		private String tag = null;
		/**
		 * Starts with a fixed prefix; each characters() chunk of explain_content is appended and
		 * the whole string stored again, because SAX may split one element's text into several
		 * calls. Example: chunks "ab" and "cd" leave content = prefix + "abcd".
		 */
		private String s = "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;";

		public ExplainData getRs() {
			return rs;
		}

		@Override
		public void startDocument() throws SAXException {
			rs = new ExplainData();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("explain".equals(localName)) {

			}
			tag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tag != null) {
				String data = new String(ch, start, length);
				if ("explain_id".equals(tag)) {
					rs.setExplainId(data);
				} else if ("explain_content".equals(tag)) {
					s=s + data;
					rs.setScenicContent(s);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("explain".equals(localName)) {

			}
			// Text that follows a closing tag is no longer attributed to that element.
			tag = null;
		}
	}

	private void initPlayerView() {

		// Coming from the tutorial (and without fla), the panel is shown at once and isLoad is
		// set, treating playback as already requested; otherwise the panel starts hidden.
		if (isFromTutorial && !fla){
			this.isLoad = true;
			scenicMediaPlayer.setVisibility(View.VISIBLE);
		}else{
			scenicMediaPlayer.setVisibility(View.GONE);
		}
		
		playerView = (LinearLayout) inflater.inflate(R.layout.mediaplayer_mian,
				null);

		seekBar = (SeekBar) playerView.findViewById(R.id.progress_bar);
		playButton = (ImageButton) playerView.findViewById(R.id.playButton);
		backButton = (ImageButton) playerView.findViewById(R.id.backButton);
		nextButton = (ImageButton) playerView.findViewById(R.id.nextButton);
		// The inflated controls live inside the panel; onDestroy removes them.
		scenicMediaPlayer.addView(playerView);

		playButton.setOnClickListener(playListener);
		backButton.setOnClickListener(playListener);
		nextButton.setOnClickListener(playListener);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int max = seekBar.getMax();
				int p = seekBar.getProgress();
				// Converts the bar position back to a play position. Example: playDuration 200000,
				// progress 25 of max 100 gives a seek to 50000.
				playCurrent = playDuration * p / max;
				Intent intent = new Intent("playerServiceReceiver_2");
				intent.putExtra("clientAction", "seek");
				intent.putExtra("seek", playCurrent);
				AudioScenicActivity.this.sendBroadcast(intent);
				// Automatic bar updates resume only after the seek command has been sent.
				flaSeebar = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				flaSeebar = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	/**
	 * Sends one command per button: play, or a seek 10000 back or forward from the last reported
	 * position; the value is not clamped here, so it can be below zero or past the duration.
	 */
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("playerServiceReceiver_2");
			int id = v.getId();
			switch (id) {
			case R.id.playButton:
				intent.putExtra("clientAction", "play");
				break;
			case R.id.backButton:
				intent.putExtra("clientAction", "seek");
				intent.putExtra("seek", playCurrent - 10000);
				break;
			case R.id.nextButton:
				intent.putExtra("clientAction", "seek");
				intent.putExtra("seek", playCurrent + 10000);
				break;
			}
			AudioScenicActivity.this.sendBroadcast(intent);

		}
	};

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.backToListButton: {
				Intent intent = AudioScenicActivity.this.getIntent();
				// Hands the starting intent back with result code 2 before closing.
				AudioScenicActivity.this.setResult(2,intent);
				AudioScenicActivity.this.finish();
				break;
			}
			case R.id.scenic_image:

				loadProgressBar.setVisibility(View.VISIBLE);
				// An image URL of 20 characters or fewer counts as missing.
				if (explainData.getExplainImg() == null
						|| explainData.getExplainImg().length() <= 20) {

					Toast.makeText(AudioScenicActivity.this, "没有数据",
							Toast.LENGTH_LONG).show();
					break;
				}

				if (new File(explainData.getResourcePath() + ".icon").exists()) {
					scenicImageView.setBackgroundResource(R.drawable.bg_iamge3);
					scenicImageView.setImageBitmap(ImgUtil.zoomImg(explainData
							.getResourcePath() + ".icon", 340, 220));
					loadProgressBar.setVisibility(View.GONE);
					v.setClickable(false);
					break;
				} else {
					// The download runs off the UI thread; results come back through mHandler,
					// with a 100 ms delay on success.
					new Thread() {

						@Override
						public void run() {
							try {
								ViewUitil.getImage(
										explainData.getExplainImg(),
										explainData.getResourcePath());

								mHandler.sendEmptyMessageDelayed(1, 100);

							} catch (Exception e) {
								mHandler.sendEmptyMessage(2);
								e.printStackTrace();
							}
						}
					}.start();
				}

				break;
			// scenic_audio_buttom
			case R.id.scenic_audio_buttom: {
				// With playback already requested, a tap acts on panel visibility and play state:
				// hidden and not playing shows the panel and plays; shown and playing hides it and
				// pauses; shown and not playing only hides it; hidden and playing refreshes the
				// button and sends play.
				if (isLoad) {
					if (scenicMediaPlayer.getVisibility() == View.GONE
							&& !isPlay) {
						scenicMediaPlayer.setVisibility(View.VISIBLE);
						Intent intent = new Intent("playerServiceReceiver_2");
						intent.putExtra("clientAction", "play");
						AudioScenicActivity.this.sendBroadcast(intent);
					} else if (scenicMediaPlayer.getVisibility() == View.VISIBLE
							&& isPlay) {
						scenicMediaPlayer.setVisibility(View.GONE);
						Intent intent = new Intent("playerServiceReceiver_2");
						intent.putExtra("clientAction", "pause");
						AudioScenicActivity.this.sendBroadcast(intent);
					} else if (scenicMediaPlayer.getVisibility() == View.VISIBLE
							&& !isPlay) {
						scenicMediaPlayer.setVisibility(View.GONE);
					} else {
						playerHandler.sendEmptyMessage(1);
						Intent intent = new Intent("playerServiceReceiver_2");
						intent.putExtra("clientAction", "play");
						AudioScenicActivity.this.sendBroadcast(intent);
					}
					break;
				}
				// On the first tap: show the loading dialog, start PlayerEngineService with the
				// explain id, and set isLoad so later taps toggle instead.
				playerHandler.sendEmptyMessage(4);
				Intent intent = new Intent(AudioScenicActivity.this,
						PlayerEngineService.class);
				intent.putExtra("eld_id", explainData.getExplainId());
				AudioScenicActivity.this.startService(intent);
				isLoad = true;
				break;
			}
			}
		}
	};

	/**
	 * 停止播放
	 */
	public void onStopPlay() {
		// Clears isLoad and hides the panel before telling the service to stop.
		isLoad = false;
		scenicMediaPlayer.setVisibility(View.GONE);
		Intent i = new Intent("playerServiceReceiver_2");
		i.putExtra("clientAction", "stop");
		sendBroadcast(i);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer must be cancelled here, or its thread keeps broadcasting update requests after
		// the activity is gone.
		timer.cancel();
		unregisterReceiver(updateReceiver);
		// In tutorial mode, playback keeps running after this screen closes.
		if (!isFromTutorial){
			onStopPlay();
		}
		scenicMediaPlayer.removeAllViews();
	}

	/** 刷新播放界面 */
	class UpdatePlayerViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast overwrites duration, position, download percent and playing state,
			// using defaults of 0, -2, 100 and false for missing extras. Then message 5 closes the
			// loading dialog when playing, message 6 handles an error, and messages 2 and 1 always
			// redraw the seek bar and the play button.
			String action = intent.getStringExtra("action");
			String error_msg = intent.getStringExtra("error_msg");
			int seek = intent.getIntExtra("seek", -1);
			playDuration = intent.getIntExtra("playDuration", 0);
			playCurrent = intent.getIntExtra("playCurrent", -2);
			loadDuration = intent.getIntExtra("downloadPercent", 100);
			isPlay = intent.getBooleanExtra("isPaly", false);
			if (isPlay) {
				playerHandler.sendEmptyMessage(5);
			}
			if (error_msg.equals("error")) {
				playerHandler.sendEmptyMessage(6);
			}
			playerHandler.sendEmptyMessage(2);
			playerHandler.sendEmptyMessage(1);
		}
	}

	Timer timer = new Timer();
	/**
	 * Each tick asks the service for an update; the answer arrives through
	 * UpdatePlayerViewReceiver.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Intent intent = new Intent("playerServiceReceiver_2");
			intent.putExtra("clientAction", "update");
			AudioScenicActivity.this.sendBroadcast(intent);
		}
	};

	/**
	 * Messages: 1 sets the play button image, 2 updates the seek bar, 3 sets panel visibility from
	 * isPlay, 4 shows the loading dialog, 5 closes it and shows the panel, 6 handles an error by
	 * hiding the panel, closing the dialog and resetting isLoad.
	 */
	Handler playerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更改按钮
			case 1:
				if (isPlay) {
					playButton.setBackgroundResource(R.drawable.btn_sound_b11);
				} else {
					playButton.setBackgroundResource(R.drawable.btn_sound_b01);
				}
				break;
			// 处理seabar
			case 2:
				if (flaSeebar) {
					int max = seekBar.getMax();
					int p = 0;
					if (playDuration > 0) {
						// Scales the position to the bar's range; a zero duration leaves it at 0.
						// Example: position 50000 of 200000 with max 100 gives 25.
						p = (playCurrent * max) / playDuration;
					}
					seekBar.setProgress(p);
				}
				seekBar.setSecondaryProgress(loadDuration);
				break;
			case 3:
				if (isPlay) {
					scenicMediaPlayer.setVisibility(View.VISIBLE);
				} else {
					scenicMediaPlayer.setVisibility(View.GONE);
				}
				break;
			case 4:
				if (proDialog != null && !proDialog.isShowing())
					proDialog.show();
				break;
			case 5:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
					// The panel is shown only while the dialog is still open, which means the
					// first playing report.
					playerHandler.sendEmptyMessage(3);
				}
				break;
			case 6:
				scenicMediaPlayer.setVisibility(View.GONE);
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// Resetting isLoad makes the next audio tap start the service again.
				isLoad = false;
				break;
			}

		}
	};
}
