/*
 * Shows one scenic spot's explanation, looked up by the "explain_id" intent extra: its name as
 * title and heading, an HTML body in a WebView, and a cached icon image. Before building the
 * screen it stops any audio held in the shared MusicService.music, then loads the record through
 * ExplainBiz. If the stored content is blank, initData fetches it over HTTP, saves it and re-reads
 * it. Tapping the image shows the cached ".icon" file, or downloads it on
 * ViewUitil.executorService and posts message 1 so mHandler draws it on the main thread.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.ImgUtil;
import com.talvetro.ego.common.Music;
import com.talvetro.ego.common.MusicService;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.util.XmlUtil;

import java.io.File;
import java.net.URL;

/**
 * 国内小景点显示页面
 *
 */
public class SmallSecnicActivity extends Activity{
	Music music;
	LinearLayout root;
	ImageButton audioB;
	ExplainBiz ebz;
	View view;
	String explain_id;
	boolean isLoad = false;
	Bitmap bitmap;
	ExplainData data;
	TextView name;
	TextView title_name;
	LinearLayout scenicDetailMediaPlayer_div;
	ImageView imageView;
	boolean fla;
	/**
	 * Runs on the main thread after a background download. The ".icon" file is checked again
	 * because the download may not have produced it; if it is missing, a toast is shown instead of
	 * an image.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(new File(data.getResourcePath()+".icon").exists()){
					imageView.setBackgroundResource(R.drawable.bg_iamge3);
					imageView.setImageBitmap(ImgUtil.zoomImg((data.getResourcePath()+".icon"), 340, 220));
				}else{
					Toast.makeText(SmallSecnicActivity.this, "没有数据",Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//防止背景音乐和解说器同时播放
		if(MusicService.music !=null){
			MusicService.music.stopPayAudio();
			MusicService.music.scenicMediaPlayer.setVisibility(View.INVISIBLE);
			MusicService.music=null;
		}
		super.onCreate(savedInstanceState);
		explain_id=getIntent().getStringExtra("explain_id");
		fla=getIntent().getBooleanExtra("fla",false);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		root = (LinearLayout)inflater.inflate(R.layout.specific_scenic_detail, 
				null, false);
		setContentView(root);
		scenicDetailMediaPlayer_div=(LinearLayout)findViewById(R.id.ScenicDetailMediaPlayer_div);
		ebz=new ExplainBiz(SmallSecnicActivity.this);
		name=(TextView)findViewById(R.id.specific_scenic_name);
		title_name=(TextView)findViewById(R.id.title_name);
		imageView=(ImageView)findViewById(R.id.specific_scenic_image);
		// A null result means no local record for this id, which leads to the toast and finish
		// branch below.
		data=ebz.getExplainByExplainId(explain_id);
		if(data!=null){
			// Blank content means the local record has no details yet. Any failure in initData is
			// only printed, so the page still shows whatever data already holds.
			if(data.getScenicContent().trim().equals("")){
				try {
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			title_name.setText(data.getExplainName());
			name.setText(data.getExplainName());
			// The bg_iamge2 frame is used in both cases; the icon is only decoded, scaled to
			// 340x220, when it has already been cached next to the resource path.
			if(new File(data.getResourcePath()+".icon").exists()){
				imageView.setBackgroundResource(R.drawable.bg_iamge2);
				imageView.setImageBitmap(ImgUtil.zoomImg((data.getResourcePath()+".icon"), 340, 220));
			}else{
				imageView.setBackgroundResource(R.drawable.bg_iamge2);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An image URL of 20 characters or fewer counts as missing, so null or an
					// empty string shows the toast and starts no download.
					if(data.getExplainImg()==null||data.getExplainImg().length()<=20){
						Toast.makeText(SmallSecnicActivity.this, "没有数据",Toast.LENGTH_LONG).show();
					}else if(new File(data.getResourcePath()+".icon").exists()){
						imageView.setBackgroundResource(R.drawable.bg_iamge3);
						imageView.setImageBitmap(ImgUtil.zoomImg((data.getResourcePath()+".icon"), 340, 220));
					}else{
						// The download runs off the main thread. Message 1 is posted 100 ms later
						// so that the icon is drawn through mHandler rather than from this worker.
						ViewUitil.executorService.submit(new Runnable() {
							public void run() {
								try{
									ViewUitil.getImage(data.getExplainImg(),data.getResourcePath());
									mHandler.sendEmptyMessageDelayed(1, 100);
								}catch(Exception e){
									Toast.makeText(SmallSecnicActivity.this, "没有数据",Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
		}else{
			// With no record there is nothing to show. The return stops the rest of onCreate from
			// dereferencing the null data.
			Toast.makeText(SmallSecnicActivity.this, "没有数据",Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// This is a second pass over any player still registered: the streamer's and the local
		// MediaPlayer's playback is stopped, but only if they are currently playing.
		if(MusicService.music!=null){
			if(MusicService.music.scenicMediaPlayer!=null){
				MusicService.music.scenicMediaPlayer.setVisibility(View.GONE);
			}
			if(MusicService.music.audioStreamer!=null && MusicService.music.audioStreamer.getMediaPlayer()!=null){
				if(MusicService.music.audioStreamer.getMediaPlayer().isPlaying()){
					MusicService.music.audioStreamer.getMediaPlayer().stop();
				}
			}
			if(MusicService.music.mediaPlayer!=null){
				if(MusicService.music.mediaPlayer.isPlaying()){
					MusicService.music.mediaPlayer.stop();
				}
			}
		}
		WebView detail=(WebView)findViewById(R.id.scenic_detail);
		// With a null base URL, the content is rendered as UTF-8 HTML with no base for relative
		// links.
		detail.loadDataWithBaseURL(null, data.getScenicContent(), "text/html", "UTF-8",null);
		audioB=(ImageButton)findViewById(R.id.specific_scenic_audio_buttom);
		audioB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		// The tag carries the record, so code holding only the button can reach it.
		audioB.setTag(data);
		// A true "fla" hides the player area but leaves the audio button as set below.
		if(fla==true){
			scenicDetailMediaPlayer_div.setVisibility(View.INVISIBLE);
		}

		// A whitespace-only URL counts as none. In that case the button and the player area are
		// hidden whatever "fla" was.
		if(data.getMp3Url()==null||data.getMp3Url().trim().length()==0){
			audioB.setVisibility(View.INVISIBLE);
			scenicDetailMediaPlayer_div.setVisibility(View.INVISIBLE);
		}else{
			audioB.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces data twice: first with the record parsed by ViewUitil.getRoutes from the fetched
	 * XML, then with the stored copy re-read by its id after ebz.Update. The screen therefore
	 * shows what the database holds after the update. The call is synchronous on the calling
	 * thread.
	 */
	public void initData()throws Exception{
		URL url=new URL("http://app.example/searchExplainXML.do?explainId="+data.getExplainId()+"&flag=0");
		String xmlString=XmlUtil.HttpURlConn(url, true);
		data=ViewUitil.getRoutes(xmlString);
		ebz.Update(data);
		data=ebz.getExplainByExplainId(data.getExplainId());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        
	}
}
