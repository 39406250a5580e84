/*
 * Shows the detail page for the ScenicData passed in the launching intent, fills it with
 * explanation rows, and controls audio playback for the page's main entry. onCreate takes one of
 * two paths to the rows. If a downloaded package is waiting to be parsed, the parse runs on a
 * worker thread. Otherwise ScenicService fetches the first page. Both paths end in
 * nofifyWhenInfoOfScenicDataReady, which merges the rows into explainDatalist, takes out the main
 * entry on the first call and posts to myHandler so initUI builds the page on the main thread.
 * Later pages only refresh the list. Playback commands go out as broadcasts with action
 * "playerServiceReceiver_2", state comes back on "playerClientBroadcast_2", a timer polls for
 * updates, and playerHandler redraws the control bar. onDestroy stops playback, cancels the timer
 * and unregisters the receiver.
 */
package com.talvetro.ego.view.scenic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.CommentDialog;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.ImgUtil;
import com.talvetro.ego.common.InfoOfScenicDataReadyInterface;
import com.talvetro.ego.common.LoginDialog;
import com.talvetro.ego.common.LoginFailureHandler;
import com.talvetro.ego.common.Util;
import com.talvetro.ego.db.DownZipBiz;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.db.tutorials.TutorialsBiz;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ReviewData;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.UserData;
import com.talvetro.ego.modle.tutorials.Tutorials;
import com.talvetro.ego.service.biz.impl.ExplainUpdateBiz;
import com.talvetro.ego.service.player.PlayerEngineService;
import com.talvetro.ego.service.request.CommentOfScenic;
import com.talvetro.ego.service.scenic.ScenicService;
import com.talvetro.ego.util.DownManagerUtil;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.util.tutorials.TutorialsUtil;
import com.talvetro.ego.view.CardMainActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.ViewUitil;
import com.talvetro.ego.view.tutorials.TutorialsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the data-ready callback, so both the network fetch and the package parser can hand
 * explanation rows back to the same method.
 */
public class DetailScenicActivity extends BaseScenicActivity implements InfoOfScenicDataReadyInterface{
	String action;
	ScenicData scenicData;
	/**
	 * Main entry, the row whose flag is 1, taken out of explainDatalist on the first callback. It
	 * stays null until then, and while it is null initUI builds nothing.
	 */
	ExplainData dataExplainData;
	ProgressBar loadProgressBar;
	// listView
	ListView listViewAudioList;
	/**
	 * Title/image maps filled by putDate; the list adapter reads explainDatalist, not this list.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	ImageView scenicImage;
	ImageButton audioButtom;
	/**
	 * what codes for myHandler. GET_PIC_EXCEPTION is 0 and is handled by the literal "case 0"
	 * there.
	 */
	private final int GET_PIC_EXCEPTION = 0;
	private final int GET_MAIN_PIC = 1;
	private final int GET_EXPLAIN_DATA_LIST = 2;
	private final int PASE_XML = 3;
	private final int DOWN_EXCEPTION = 4;
	private final int LOAD_AUDIO_EXPLAIN_DATA_LIST = 5;
	private final int REMOVE_FOOTERVIEW = 6;
	
	// View
	LayoutInflater inflater;
	
	//footView
	private LinearLayout list_footer;
	/**
	 * Footer text that requests the next page when tapped; it is swapped with the loading view
	 * while a page is in flight.
	 */
	TextView tv_msg;
	LinearLayout loading;
	/**
	 * Rows requested per fetch. A page shorter than this is taken as the last one and removes the
	 * footer.
	 */
	public int audioScenicPageSize = 5;
	/**
	 * Start index for the next fetch, recomputed in the data callback after each page.
	 */
	public int offset = 0;
	/**
	 * Becomes 1 after the first page, so later offsets also count the main entry that
	 * getMainScenicData removed from the list.
	 */
	private int offsetOne = 0;
	
	// 播放器
	UpdatePlayerViewReceiver updateReceiver;
	ProgressDialog proDialog;
	/**
	 * True once PlayerEngineService was started for this page. The audio button then toggles
	 * playback instead of starting the service. It is cleared on dialog cancel, on player error,
	 * in onStopPlay and in onDestroy.
	 */
	boolean isLoad = false;
	
	// 第一次加载时执行
	boolean isFirst = true;
	
	/**
	 * Created only in initUI when rows remain after the main entry is removed, so it stays null on
	 * pages without a list.
	 */
	AudioScenicAdapter adapter = null;
	
	// 是否展开
	boolean contentMoreFlag = true;
	
	String playLoad;
	
	/**
	 * 带回来的数据
	 */
	List<ExplainData> explainDatalist = new ArrayList<ExplainData>();
	
	/**
	 * Set when the tour dialog is cancelled; the loading thread checks it before opening
	 * TutorialsActivity.
	 */
	private boolean canclefla = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mySuperHandler.sendEmptyMessage(3);
		setContentView(R.layout.scenic_detail);
		// The intent must carry a ScenicData under "scenicData", because paseScenicXML and the
		// title setup below read it at once.
		scenicData = (ScenicData) getIntent().getSerializableExtra("scenicData");
		
		// The player container starts hidden; initPlayerView later adds the control bar into it.
		scenicMediaPlayer = (LinearLayout) findViewById(R.id.ScenicMediaPlayer_div);	
		scenicMediaPlayer.setVisibility(View.GONE);
		
		// With a package awaiting parsing, the rows come from the parser. Otherwise the first page
		// (offset 0, size 5, isFirst true) is requested here, and an exception only prints its
		// stack trace.
		boolean isPase = paseScenicXML();
		if(!isPase){
			try {		
				ScenicService scenicService = new ScenicService(this);
				scenicService.getExplains(this.scenicData, this,offset, audioScenicPageSize,isFirst);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
		Button backToListButton = (Button) findViewById(R.id.backToListButton);
		backToListButton.setOnClickListener(myClickListener);
		
		// Must be set before initPlayerView, which inflates the control bar with this inflater.
		this.inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);	
		
		TextView titleNameTextView = (TextView) findViewById(R.id.title_name);
		titleNameTextView.setText(scenicData.getScenicName());
		
		TextView name = (TextView) findViewById(R.id.scenic_name);
		name.setText(scenicData.getScenicName());
		
		TextView ticket = (TextView) findViewById(R.id.scenic_ticket);	
		String tickets = scenicData.getScenic_ticket();
		// A missing price or "0" shows only the label followed by a space.
		if(tickets == null || tickets.trim().equals("0")) tickets ="";
		ticket.setText(getResources().getString(R.string.ticket_price)+" "+tickets);		
		TextView phone = (TextView) findViewById(R.id.scenic_phone);
		phone.setText(scenicData.getScenic_phone());

		TextView address = (TextView) findViewById(R.id.scenic_adress);		
		address.setText(scenicData.getScenic_address());
		
		// initPlayerView needs scenicMediaPlayer from above. regiterReceiver then starts polling
		// the player and prepares the loading dialog used by the audio button.
		initPlayerView();
		regiterReceiver();
	}
	
	
	/**
	 * Returns true only when DownZipBiz reports state "2" for this spot. In that case it posts
	 * PASE_XML carrying the stored file name, so myHandler starts the parse thread.
	 */
	private boolean paseScenicXML() {
		boolean isPase = false;
		DownZipBiz dzb = new DownZipBiz(this);
		// The first entry is read as the download state and the second as the package file name,
		// so the result is indexed at 0 and 1.
		String[]  downFlag = dzb.queryFlag(scenicData.getScenicId());
		// Flag "2" means the package is downloaded but not yet parsed. Returning true skips the
		// fetch here, and the rows arrive through the parser's callback instead (a failed parse
		// fetches them itself).
		if(downFlag[0]!=null &&  downFlag[0].equals("2")){//已下载，未解压
			isPase = true;
			Message msg = Message.obtain(myHandler,PASE_XML,downFlag[1]);
	     	myHandler.sendMessage(msg);
		}
		return isPase;
	}

	/**
	 * 解析已下载的xml文件
	 * @param fileName
	 * @param scenicId
	 */
	private void beforeParseXml(String fileName,String scenicId) {
		// Runs on the thread started by myHandler's PASE_XML case. On success it returns early;
		// any exception falls through to the normal fetch at the end.
		try {
			
			// The name must contain a dot. For example, "abc.zip" reads base/zip/abc/abc.xml. A
			// name without a dot throws, the flag stays "2", and the rows are fetched as if there
			// were no package.
			String strOnlyFileName = fileName.substring(0, fileName
					.indexOf("."));
			
			// Package folder is baseSaveUrl + "/zip/" + name + "/", and the XML inside it has the
			// same base name.
			String strMuLu = GlobalStatic.baseSaveUrl + "/zip/" + strOnlyFileName
					+ "/";
			
			FileInputStream inStream = new FileInputStream(new File(
					strMuLu + strOnlyFileName + ".xml"));
			
			// Reads the whole file in 1024-byte chunks into memory before decoding it.
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
			while (true) {
				int len = inStream.read(buffer, 0, 1024);
				if (len == -1) {
					break;
				}
				bOutputStream.write(buffer, 0, len);
			}

			byte[] s = bOutputStream.toByteArray();
			// The bytes are decoded with the platform default charset.
			String xml = new String(s);
			bOutputStream.close();
			inStream.close();
			
			// The text is trimmed and transformed by XmlUtil before ExplainUpdateBiz parses it,
			// with ExplainBiz as its store and this activity as the ready callback, so parsed rows
			// reach nofifyWhenInfoOfScenicDataReady.
			String xml1 = XmlUtil.parseXml(xml.trim());
			ExplainUpdateBiz explainUpdateBiz = new ExplainUpdateBiz();
			ExplainBiz explainBiz = new ExplainBiz(this);
			explainUpdateBiz.setDBBiz(explainBiz);
			explainUpdateBiz.setInfoOfScenicDataReadyInterface(this);
			explainUpdateBiz.parseXml(xml1);
			
			DownZipBiz dzb = new DownZipBiz(this);
			// State "3" marks the package as parsed. Later visits then fetch rows normally, and
			// the download button's handler reports the spot as already downloaded.
			dzb.updateFlag(scenicId, "3");
			return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}	
		// 解析失败：同没有下载包时一样取讲解，界面才有数据
		try {
			// Same request as onCreate's fetch path, using the current offset and isFirst values.
			new ScenicService(this).getExplains(this.scenicData, this,offset, audioScenicPageSize,isFirst);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 注册广播
	 */
	public void regiterReceiver() {
		//注册广播
		updateReceiver = new UpdatePlayerViewReceiver(); 
		// The receiver feeds player state into the fields read by playerHandler; onDestroy
		// unregisters it.
		IntentFilter currentcityFilter = new IntentFilter();
		currentcityFilter.addAction("playerClientBroadcast_2");
		registerReceiver(updateReceiver, currentcityFilter);
		// After 2000 ms the timer task asks the player for an update every 200 ms; the replies
		// arrive through updateReceiver.
		timer.schedule(task, 2000,200);
		
		// Loading dialog for audio. Case 4 of playerHandler shows it and case 5 or 6 dismisses it.
		// Cancelling it clears isLoad, so the next audio tap starts the service again.
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在加载数据，请稍候!");
		proDialog.setCancelable(true);
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isLoad = false;
			}
		});		
	}
	
	/**
	 * UI 部分
	 */
	private void initUI(){
		// Called on the main thread through GET_EXPLAIN_DATA_LIST after the first page. When no
		// main entry was found, only the final message is sent.
		if(dataExplainData != null){
			TextView scenic_preferential = (TextView) findViewById(R.id.scenic_preferential);
			String str56 = dataExplainData.getExplain_preferential();
			// Texts of two characters or less show the placeholder instead, for example "" or "无".
			// getExplain_preferential must not return null.
			scenic_preferential.setText((str56.length()>2?str56:"暂无"));
			// Copies the main entry's download URL onto scenicData, where the download button
			// branch below and its click handler look for it.
			scenicData.setDownurl(dataExplainData.getDownurl());
		
			
			// The description HTML is rendered with a null base URL, so only absolute links and
			// resources resolve.
			WebView detail = (WebView) findViewById(R.id.scenic_detail);
			detail.loadDataWithBaseURL(null,dataExplainData.getScenicContent(), "text/html", "UTF-8", null);

			scenicImage = (ImageView) findViewById(R.id.scenic_image);
			File fileImage = new File(dataExplainData.getResourcePath() + ".icon");
			// A cached ".icon" file next to the resource path is shown at once, scaled to 330x220,
			// and taps are disabled. Otherwise a tap calls getScenicImage, which needs the
			// loadProgressBar found in this branch.
			if (fileImage.exists()) {
				scenicImage.setBackgroundResource(R.drawable.bg_iamge2);
				scenicImage.setScaleType(ImageView.ScaleType.FIT_XY);
				scenicImage.setImageBitmap(ImgUtil.zoomImg(dataExplainData.getResourcePath() + ".icon", 330, 220));
				scenicImage.setEnabled(false);
			} else {
				loadProgressBar = (ProgressBar) findViewById(R.id.load_image);
				scenicImage.setBackgroundResource(R.drawable.bg_iamge2);
				scenicImage.setTag(dataExplainData);
				scenicImage.setOnClickListener(myClickListener);
				
			}

			ImageButton audioButtom = (ImageButton) findViewById(R.id.scenic_audio_buttom);			

			// The audio button shows only when the spot's audio type is set and not "0" and the
			// main entry's mp3 URL is not empty.
			if (scenicData.getScenicAudioType() == null 
					|| scenicData.getScenicAudioType().trim().equals("0")
					|| "".equals(dataExplainData.getMp3Url())) {
				audioButtom.setVisibility(View.INVISIBLE);
			} else {
				audioButtom.setVisibility(View.VISIBLE);
				audioButtom.setOnClickListener(myClickListener);
			}
			View down = findViewById(R.id.down_mp3_buttom);
			// A download flag that is set and neither "0" nor empty keeps the button as laid out.
			// Flag "3" switches it to the done icon and makes it unclickable. In every other case
			// the button is shown and carries scenicData in its tag for the click handler.
			if ((scenicData.getScenicDownFlag() != null && !"0".equals(scenicData.getScenicDownFlag())
					&& !"".equals(scenicData.getScenicDownFlag()) )
					|| (scenicData.getDownurl() == null && "".equals(scenicData.getDownurl()))) {				
				if("3".equals(scenicData.getScenicDownFlag())){
					down.setBackgroundResource(R.drawable.scenic_name_audio4);
					down.setVisibility(View.VISIBLE);
					down.setClickable(false);
				}
			} else {
				down.setVisibility(View.VISIBLE);
				down.setTag(scenicData);
				down.setOnClickListener(myClickListener);
			}
			
			// The tour icon carries scenicData and is hidden again below when ExplainBiz has no
			// map URL for this spot.
			ImageView dlu = (ImageView) findViewById(R.id.dlu);
			dlu.setVisibility(View.VISIBLE);
			dlu.setTag(scenicData);
			dlu.setOnClickListener(myClickListener);
			ExplainBiz eb = new ExplainBiz(this);
			String scenicId = scenicData.getScenicId();
			String mapUrl = eb.getMapUrl(scenicId);
			if(mapUrl == null || "".equals(mapUrl)){
				dlu.setVisibility(View.INVISIBLE);
			}
			
			// The WebView travels in the button's tag, so the click handler can resize it without
			// another lookup.
			Button moreButton = (Button) findViewById(R.id.contentMoreButton);
			moreButton.setTag(detail);
			moreButton.setOnClickListener(myClickListener);
			
			ImageButton freeButtom = (ImageButton) findViewById(R.id.scenic_audio_buttom1);
			freeButtom.setOnClickListener(myClickListener);
			// Gratis type "1" and "2" show two different card badges, and any other value hides
			// the button. Both badges open CardMainActivity.
			if (scenicData.getGratis_type() !=null 
					&& scenicData.getGratis_type().trim().equals("1")) {
				freeButtom.setVisibility(View.VISIBLE);
				Bitmap bitmap = CommonUtil.drawableToBitmap(getResources()
						.getDrawable(R.drawable.card));
				freeButtom.setImageBitmap(bitmap);
			}else if(scenicData.getGratis_type()!=null 
					&& scenicData.getGratis_type().trim().equals("2")){
				freeButtom.setVisibility(View.VISIBLE);
				Bitmap bitmap = CommonUtil.drawableToBitmap(getResources()
						.getDrawable(R.drawable.card_zhe));
				freeButtom.setImageBitmap(bitmap);
			}else{
				freeButtom.setVisibility(View.INVISIBLE);
			}
			 
			ImageButton commentButtom = (ImageButton)findViewById(R.id.login_comment_buttom);
			ImageButton phoneButtom = (ImageButton)findViewById(R.id.phoneButton);
			commentButtom.setOnClickListener(myClickListener);
			phoneButtom.setOnClickListener(myClickListener);
			commentButtom.setTag(scenicData);
			// The list section appears only when rows remain after the main entry was removed, so
			// the adapter and footer are never built for an empty list.
			if(explainDatalist.size()>0){
				((LinearLayout)findViewById(R.id.scenic_imagea)).setVisibility(View.VISIBLE);
				
				listViewAudioList = (ListView)findViewById(R.id.listViewAudioList);
				 adapter = new AudioScenicAdapter();
				 // The list gets an explicit height computed from its rows rather than scrolling
				 // within its own bounds.
				 setDefaultHight(adapter, listViewAudioList);
				 listViewAudioList.setOnItemClickListener(audioItemClickListener);			
				
					
				list_footer = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.footview, null);
				tv_msg = (TextView)list_footer.findViewById(R.id.tv_msg);
				loading = (LinearLayout)list_footer.findViewById(R.id.loading);
				
			     // The footer is added before setAdapter because older platform versions accept
			     // footers only in that order.
			     listViewAudioList.addFooterView(list_footer);
				listViewAudioList.setAdapter(adapter);
				tv_msg.setOnClickListener(new View.OnClickListener() {

					// Hides the tap text, shows the loading view and asks the local ScenicBiz for
					// the page at the current offset. The callback later posts
					// LOAD_AUDIO_EXPLAIN_DATA_LIST, which puts the text back.
					public void onClick(View v) {
						// 点击事件 
						tv_msg.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
						ScenicBiz scenicBiz = new ScenicBiz(DetailScenicActivity.this);
						try {
							scenicBiz.getExplainsByScenicId(DetailScenicActivity.this.scenicData,
									DetailScenicActivity.this, DetailScenicActivity.this.offset,
									DetailScenicActivity.this.audioScenicPageSize,
									DetailScenicActivity.this.isFirst);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			/**
			 *  * 点评区域
			 */
			LinearLayout linearComment = (LinearLayout) findViewById(R.id.linearCommentContent);
			// Reviews load only when StartEgo recorded a network, and
			// CommentOfScenic.getReviewData is called here on the main thread.
			if(StartEgo.mIsNetworkAvailable){
				initComment(scenicData.getScenicId(),linearComment);
			}
		}
		mySuperHandler.sendEmptyMessage(4);
				
	}

	
	/**
	 * 将数据填充到listItem中
	 * 
	 * @param explainDatalist
	 */
	private void putDate(List<ExplainData> explainDatalist) {
		// Appends to any existing listItem rather than replacing it, one map per row.
		if (listItem == null) {
			listItem = new ArrayList<HashMap<String, Object>>();
		}
		for (ExplainData explainData : explainDatalist) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", explainData.getExplainName());
			// Rows with a missing or blank mp3 URL get a null image; the others get the audio
			// icon.
			if(explainData.getMp3Url() == null|| explainData.getMp3Url().trim().length() == 0){
				map.put("ItemImage", null);
				listItem.add(map);
			}else{
			map.put("ItemImage", R.drawable.scenic_name_audio1);
			listItem.add(map);
		}
		}
	}

	/**
	 * 获取景区的主要内容
	 * @param explainDatalist
	 * @return
	 */
	private ExplainData getMainScenicData(List<ExplainData> explainDatalist) {
		// Returns the first row whose flag is 1 and removes it, so the list left behind holds only
		// the sub-entries. It returns null for an empty list or when no row matches. Every row
		// checked before the match needs a non-null flag.
		if (explainDatalist == null || explainDatalist.size() == 0) {
			return null;
		}
		for (ExplainData explainData : explainDatalist) {
			// The removal is followed at once by a return, so the for-each iterator never advances
			// over the changed list.
			if(explainData.getFlag().intValue() == 1){
				explainDatalist.remove(explainData);
				return explainData;
			}
		}
		return null;
	}
	

	/**
	 * Inflates one row per review into linearComment. An empty result adds nothing, and
	 * getReviewData must not return null.
	 */
	private void initComment(String scenicId, LinearLayout linearComment) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		List<ReviewData> reviewDatas = CommentOfScenic.getReviewData(scenicId);
		if(reviewDatas.size() == 0){
			return;
		}
		for(ReviewData r : reviewDatas){
			View commentView = inflater.inflate(R.layout.scenicdetailcommentlist_item, null);
			TextView userNameTextView = (TextView)commentView.findViewById(R.id.userName);
			TextView commentDate = (TextView) commentView.findViewById(R.id.commentDate);
			TextView commentContent = (TextView) commentView.findViewById(R.id.commentContent);
			String userName = r.getUsername();
			// Names of six or more characters keep only the first and last three, so "abcdefgh"
			// shows as "abc***fgh". Shorter names show in full.
			if(userName.length()>=6){
				String s1 = userName.substring(0, 3);
				String s2 = userName.substring(userName.length()-3,userName.length());
				userName = s1 + "***"+ s2;
			}
			userNameTextView.setText("用户名:" + userName);
			commentDate.setText(r.getCreateTime());
			commentContent.setText(r.getContent());
			linearComment.addView(commentView);
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param imageUrl
	 * @param savePath
	 * @throws Exception
	 */
	public void getImage(String imageUrl, String savePath) throws Exception {
		// getScenicImage calls this from a worker thread with the main entry's resource path as
		// the save path; the saved file is then read back as path + ".icon".
		ViewUitil.getImage(imageUrl, savePath);
	}

	/**
	 * 获取图片
	 */
	private void getScenicImage(final ImageView iv) {
		// An image URL of 20 characters or less counts as no picture, and only a toast is shown.
		if (dataExplainData.getExplainImg().length() > 20) {
			iv.setBackgroundDrawable(null);
			loadProgressBar.setVisibility(View.VISIBLE);
			// The file may have been saved since initUI checked, in which case it is shown
			// directly with no download.
			File fileImage = new File(dataExplainData.getResourcePath() + ".icon");
			if (fileImage.exists()) {
				
				iv.setBackgroundResource(R.drawable.bg_iamge3);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(ImgUtil.zoomImg(dataExplainData.getResourcePath() + ".icon", 330, 220));
				iv.setClickable(false);
			} else {
				// Downloads off the main thread, then decodes resourcePath + ".icon" and posts the
				// bitmap as GET_MAIN_PIC. Any exception posts GET_PIC_EXCEPTION, which restores
				// the placeholder and hides the progress bar.
				new Thread() {
					@Override
					public void run() {
						try {
							getImage(dataExplainData.getExplainImg(),
									dataExplainData.getResourcePath());
							Bitmap bitmap = BitmapFactory
									.decodeFile(dataExplainData
											.getResourcePath()
											+ ".icon");
							if (bitmap != null) {
								iv.setClickable(false);
								Message msg = Message.obtain(myHandler,GET_MAIN_PIC, bitmap);
								myHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(GET_PIC_EXCEPTION);
						}
					}
				}.start();
			}

		} else {
			Toast.makeText(this, "暂无图片！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 固定listView高度
	 * @param adapter
	 * @param listView
	 */
    private void setDefaultHight(BaseAdapter adapter , ListView listView){   
        // Measures the view for row 0 count+1 times with unspecified size and adds count+2 divider
        // heights. For example, 3 rows of 40 px with 1 px dividers give 4*40 + 5*1 = 165 px. Every
        // row is taken as tall as row 0, and at least one row must exist because getView(0) is
        // always called.
        int hotCount = adapter.getCount();   
       int hotHeight = 0;   
        for (int i = 0; i < hotCount+1; i++) {   
            View hotItem = adapter.getView(0, null, listView);   
            hotItem.measure(0, 0);   
            hotHeight += hotItem.getMeasuredHeight();
        }   
        ViewGroup.LayoutParams hotLayoutParams = listView.getLayoutParams();   
        hotLayoutParams.height = hotHeight + (listView.getDividerHeight() * (hotCount+2));   
        listView.setLayoutParams(hotLayoutParams); 
    }   
	
	/**
	 * 自定义适配器
	 */
	class AudioScenicAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AudioScenicAdapter() {
			this.inflater = LayoutInflater.from(DetailScenicActivity.this);
		}

		/**
		 * Reads explainDatalist directly, so after addData changes it the list must be notified,
		 * as LOAD_AUDIO_EXPLAIN_DATA_LIST does.
		 */
		public int getCount() {
			return (explainDatalist == null ? 0 : explainDatalist.size());
		}

		public Object getItem(int position) {
			return explainDatalist.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through ViewHolder. Rows without an mp3 URL clear the icon
		 * explicitly so a recycled view does not keep an earlier row's icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.audio_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
				.findViewById(R.id.scenicNameAudio);
				holder.imageView = (ImageView) convertView
				.findViewById(R.id.imageViewAudio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(explainDatalist.get(position).getExplainName());
			
			if(explainDatalist.get(position).getMp3Url() == null
					|| explainDatalist.get(position).getMp3Url().trim().length() == 0){
				holder.imageView.setImageBitmap(null);
			}else{
				holder.imageView.setImageResource(R.drawable.scenic_name_audio1);
			}	

			return convertView;
		}

		private class ViewHolder {
			TextView textView;
			ImageView imageView;
		}
	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// One listener serves every page button and dispatches on the view id. Several cases
			// read their data from the tag set in initUI.
			switch (v.getId()) {
			case R.id.backToListButton:
				// Returns result code 1 with the launching intent to the caller before closing.
				Intent backIntent = getIntent();
				setResult(1, backIntent);
				finish();
				break;
			case R.id.scenic_image:
				getScenicImage((ImageView) v);
				break;
			case R.id.scenic_audio_buttom:
				// After the service has started there are four cases. Hidden and idle shows the
				// player and sends play. Shown and playing hides it and sends pause. Shown and
				// idle only hides it. Hidden while playing refreshes the button and sends play.
				if (isLoad) {
					if (scenicMediaPlayer.getVisibility() == View.GONE && !isPlay) {
						scenicMediaPlayer.setVisibility(View.VISIBLE);
						Intent intent = new Intent("playerServiceReceiver_2");
						intent.putExtra("clientAction", "play");
						sendBroadcast(intent);
					} else if (scenicMediaPlayer.getVisibility() == View.VISIBLE && isPlay) {
						scenicMediaPlayer.setVisibility(View.GONE);
						Intent intent = new Intent("playerServiceReceiver_2");
						intent.putExtra("clientAction", "pause");
						sendBroadcast(intent);
					} else if (scenicMediaPlayer.getVisibility() == View.VISIBLE && !isPlay) {
						scenicMediaPlayer.setVisibility(View.GONE);
					} else {
						playerHandler.sendEmptyMessage(1);
						Intent intent = new Intent("playerServiceReceiver_2");
						intent.putExtra("clientAction", "play");
						sendBroadcast(intent);
					}
				} else {
					// 首次点击时启动播放服务
					playerHandler.sendEmptyMessage(4);
					Intent intent = new Intent(DetailScenicActivity.this, PlayerEngineService.class);
					intent.putExtra("eld_id", dataExplainData.getExplainId());
					startService(intent);
					isLoad = true;
				}
				break;
			case R.id.phoneButton:
				// ACTION_CALL dials at once, without a confirmation screen, and needs the
				// CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://4000000000"));
				startActivity(callIntent);
				break;
			case R.id.scenic_audio_buttom1:
				Intent cardIntent = new Intent(DetailScenicActivity.this, CardMainActivity.class);
				startActivity(cardIntent);
				break;
			case R.id.login_comment_buttom:
				// When LoginDialog has no stored user, the login dialog opens for this spot with
				// both flags set to "comment". Otherwise the comment dialog opens with the spot id
				// and user name.
				LoginDialog loginDialog = new LoginDialog(DetailScenicActivity.this);
				UserData userData = loginDialog.getUserData();
				ScenicData commentScenicData = (ScenicData) v.getTag();
				if (userData == null) {
					LoginFailureHandler.flag = "comment";
					loginDialog.flag = "comment";
					loginDialog.loginDialogStyle(commentScenicData.getScenicId()).show();
				} else {
					new CommentDialog(DetailScenicActivity.this, commentScenicData.getScenicId(),
							userData.getUserName()).CommentShowDialog().show();
				}
				break;
			case R.id.dlu:
				visitTutorials();
				break;
			case R.id.down_mp3_buttom:
				// At six or more running tasks in Util.getTaskCount, only a toast is shown and no
				// download starts.
				if (Util.getTaskCount(DetailScenicActivity.this) >= 6) {
					Toast.makeText(DetailScenicActivity.this,
							"为了保证下载速度更快、更流畅，此软件只支持六个同时下载！", Toast.LENGTH_SHORT).show();
					break;
				}
				try {
					final ScenicData mScenicData = (ScenicData) v.getTag();
					// An empty download URL posts DOWN_EXCEPTION. State "2" or "3" in DownZipBiz
					// means already downloaded. A spot name already in DownManagerUtil.nameList
					// means a download is in progress. Only otherwise does the WiFi prompt open.
					if (mScenicData.getDownurl() != null && !"".equals(mScenicData.getDownurl().trim())) {
						DownZipBiz dzb = new DownZipBiz(DetailScenicActivity.this);
						String[] downFlag = dzb.queryFlag(mScenicData.getScenicId());
						if (!"3".equals(downFlag[0]) && !"2".equals(downFlag[0])) {
							if (DownManagerUtil.nameList.contains(mScenicData.getScenicName())) {
								Toast.makeText(DetailScenicActivity.this, "此景点正在下载", Toast.LENGTH_LONG).show();
							} else {
								new AlertDialog.Builder(DetailScenicActivity.this)
										.setTitle("下载提示")
										.setMessage("为了节省您的流量,使您的体验更好,强烈建议使用WiFi下载！")
										.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												if (!CommonUtil.checkNetwork(DetailScenicActivity.this)) {
													Toast.makeText(DetailScenicActivity.this, "无网络", Toast.LENGTH_SHORT).show();
												} else {
													try {
														// On confirmation with a network, the tagged data's
														// flag is set to "3" before ViewUitil.down gets the
														// button view. The button then turns into the
														// unclickable done icon.
														mScenicData.setScenicDownFlag("3");
														ViewUitil.down(DetailScenicActivity.this, v);
														ImageButton downBtn = (ImageButton) findViewById(R.id.down_mp3_buttom);
														downBtn.setClickable(false);
														downBtn.setBackgroundResource(R.drawable.scenic_name_audio4);
														downBtn.setVisibility(View.VISIBLE);
														DownListBiz dlb = new DownListBiz(DetailScenicActivity.this);
														// DownManagerUtil.downing starts only when no
														// unfinished scenic download record exists under
														// this name. Both branches show the same toast.
														boolean isDownLoad = dlb.existDownRecord(mScenicData.getScenicName(),
																DownListBiz.scenic_Type, DownListBiz.undone);
														if (isDownLoad) {
															Toast.makeText(DetailScenicActivity.this,
																	"已添加到我的收藏->我的下载！", Toast.LENGTH_SHORT).show();
														} else {
															DownManagerUtil dmu = new DownManagerUtil();
															dmu.downing(DetailScenicActivity.this);
															Toast.makeText(DetailScenicActivity.this,
																	"已添加到我的收藏->我的下载！", Toast.LENGTH_SHORT).show();
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}).setNegativeButton("取消下载", null).show();
							}
						} else {
							Toast.makeText(DetailScenicActivity.this, "此景点已经下载", Toast.LENGTH_LONG).show();
						}
					} else {
						myHandler.sendEmptyMessage(DOWN_EXCEPTION);
					}
				} catch (Exception e) {
					// Any exception in the download path is reported through the picture-error
					// message.
					myHandler.sendEmptyMessage(GET_PIC_EXCEPTION);
				}
				break;
			case R.id.contentMoreButton: {
				WebView webView = (WebView) v.getTag();
				// True means the description is collapsed, so this tap expands it to WRAP_CONTENT.
				// Collapsing uses raw pixel heights picked by screen width, so a 720 px wide
				// screen gets 94.
				if (contentMoreFlag) {
					contentMoreFlag = false;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					webView.setLayoutParams(params);
				} else {
					contentMoreFlag = true;
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					RelativeLayout.LayoutParams params;
					// 按屏幕宽度收起内容
					if (dm.widthPixels == 320) {
						params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48);
					} else if (dm.widthPixels == 480) {
						params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
					} else {
						params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 94);
					}
					webView.setLayoutParams(params);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 讲解列表点击监听
	 */
	AdapterView.OnItemClickListener audioItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The check skips the footer row, whose position equals the list size. Playback is
			// stopped before the entry screen opens.
			if (explainDatalist.size() > position) {
				showProgressDialog(getApplicationContext().getResources().getString(R.string.loading));
				ExplainData explainData = explainDatalist.get(position);
				Intent intent = new Intent(DetailScenicActivity.this, AudioScenicActivity.class);
				intent.putExtra("explainData", explainData);
				// Request code 2. A result code of 2 from AudioScenicActivity also finishes this
				// page in onActivityResult.
				startActivityForResult(intent, 2);
				onStopPlay();
				mySuperHandler.sendEmptyMessage(4);
			}
		}
	};

	/**************************************************************************************************/
	/**
	 * 定义handler
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created during activity construction on the main thread, so worker threads pass all
			// UI updates through it.
			switch (msg.what) {
			// GET_PIC_EXCEPTION: restores the placeholder, hides the progress bar and reports that
			// there is no picture.
			case 0:
				scenicImage.setImageResource(R.drawable.bg_iamge2);
				loadProgressBar.setVisibility(View.GONE);
				Toast.makeText(DetailScenicActivity.this, "暂无图片",Toast.LENGTH_SHORT).show();
				break;
			//下载主图片
			case GET_MAIN_PIC:
				Bitmap bitmap = null;
				bitmap = (Bitmap) msg.obj;
				if (bitmap != null && scenicImage != null) {
					scenicImage.setScaleType(ImageView.ScaleType.FIT_XY);
					scenicImage.setImageBitmap(bitmap);
				}
				loadProgressBar.setVisibility(View.GONE);
				break;
			case GET_EXPLAIN_DATA_LIST:
				initUI();
				break;
			case PASE_XML:
				// The file name comes from paseScenicXML. The parse runs on a new thread, because
				// file reading and XML parsing stay off the main thread.
				final String fileName = (String)msg.obj;
				Thread pase = new Thread(){

					@Override
					public void run() {
						beforeParseXml(fileName,scenicData.getScenicId());
						
					}
					
				};
				pase.start();
				break;
			case DOWN_EXCEPTION:
				Toast.makeText(DetailScenicActivity.this, "网络异常，请稍后重试...", Toast.LENGTH_SHORT).show();
				break;
			// After a later page: refreshes the rows, recomputes the list height and swaps the
			// loading view back for the footer text.
			case LOAD_AUDIO_EXPLAIN_DATA_LIST:
				adapter.notifyDataSetChanged();
				setDefaultHight(adapter, listViewAudioList);
				tv_msg.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				break;
			case REMOVE_FOOTERVIEW:
				// Posted 500 ms after a short page. The list is null when initUI found no rows to
				// show.
				if(listViewAudioList != null){
					listViewAudioList.removeFooterView(list_footer);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** **************************************************************************************************/	
	class UpdatePlayerViewReceiver extends BroadcastReceiver{
		
	    /**
	     * Copies the player state out of each broadcast. playCurrent defaults to -2, the download
	     * percent to 100, and the playing flag is read under the key "isPaly". Each broadcast must
	     * carry an "error_msg" extra.
	     */
	    public void onReceive(Context context, Intent intent) {
	    	@SuppressWarnings("unused")
			String action = intent.getStringExtra("action");   	
	    	String error_msg = intent.getStringExtra("error_msg");
	    	@SuppressWarnings("unused")
			int seek= intent.getIntExtra("seek", -1);
	    	
	    	playDuration = intent.getIntExtra("playDuration", 0);
	    	playCurrent=intent.getIntExtra("playCurrent", -2);
	    	loadDuration = intent.getIntExtra("downloadPercent", 100);
	    	// Playing triggers case 5, which closes the loading dialog once. The error text
	    	// "error" triggers case 6. Progress and button always refresh after that.
	    	isPlay = intent.getBooleanExtra("isPaly", false);
	    	if(isPlay){
	    		playerHandler.sendEmptyMessage(5);
	    	}
	    	if(error_msg.equals("error")){
	    		playerHandler.sendEmptyMessage(6);
	    	}
	    	playerHandler.sendEmptyMessage(2); 
	    	playerHandler.sendEmptyMessage(1); 
	    }

	}
	
	/**
	 * Player state last reported by UpdatePlayerViewReceiver. It is written in onReceive and read
	 * by playerHandler, the seek bar and the click listeners.
	 */
	boolean isPlay;
	int playDuration ;
	int playCurrent;
	int loadDuration;
	/**
	 * 播放的处理器
	 */
	Handler playerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
           // Codes: 1 button icon, 2 progress, 3 show or hide the player, 4 show the loading
           // dialog, 5 dismiss it, 6 player error.
           switch(msg.what){
           case 1://播放标志
        	   if(isPlay){
        		   playButton.setBackgroundResource(R.drawable.btn_sound_b11);
        	   }else{
        		   playButton.setBackgroundResource(R.drawable.btn_sound_b01);
        	   } 
        	   break;
           case 2://进度
			// Maps the position into the bar's range, so 30000 of 120000 on a max of 100 gives 25.
			// The step is skipped while the user drags and when the duration is 0.
			int sMax = seekBar.getMax();
			int progress = 0;
        	if(flaSeebar){
        		if (playDuration>0) {
        			progress = (playCurrent *sMax) /playDuration;
        		}
        	seekBar.setProgress(progress);
        	}
		    // The download percent is used directly as secondary progress, which fits a bar whose
		    // max is 100.
		    int sSecondMax = loadDuration;
		    seekBar.setSecondaryProgress(sSecondMax);
             break;
           case 3://显示播放器
        	   if(isPlay){
        		   scenicMediaPlayer.setVisibility(View.VISIBLE);
        	   }else{
        	        scenicMediaPlayer.setVisibility(View.GONE);
        	   }
        	   break;
           case 4: // 显示popup窗口
			if (proDialog != null && !proDialog.isShowing()) {
				proDialog.show();
			}
			break;

		// The player is revealed only when a shown dialog is dismissed, so repeated playing
		// broadcasts do this once per load.
		case 5: // 隐藏popup窗口
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				playerHandler.sendEmptyMessage(3); // 显示播放器
			}
			break;
		// Hides the player and clears isLoad, so the next audio tap starts the service again.
		case 6:
			Toast.makeText(DetailScenicActivity.this, "网络繁忙或网络异常", Toast.LENGTH_LONG).show();
			scenicMediaPlayer.setVisibility(View.GONE);
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			isLoad = false;
			break;
           }
		}
		
	};
	
	//时时刷新
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread. It is scheduled in regiterReceiver and cancelled in
	 * onDestroy.
	 */
	TimerTask task = new TimerTask(){
		public void run() {
			Intent intent = new Intent("playerServiceReceiver_2");						
			intent.putExtra("clientAction", "update");		
			sendBroadcast(intent);
		}
	};
	
	/**
	 * 播放器的控制条
	 */
	SeekBar seekBar;
	ImageButton playButton;
	ImageButton backButton;
	ImageButton nextButton;
	LinearLayout playerView;
	LinearLayout scenicMediaPlayer;
	/**
	 * False while the user drags the seek bar, so incoming updates do not move the thumb under the
	 * finger.
	 */
	boolean flaSeebar =true;
	/**初始化播放器*/
	private void initPlayerView(){
		// Inflates the control bar into scenicMediaPlayer, which must already be found, and wires
		// the play, back and next buttons to playListener.
		playerView =(LinearLayout) inflater.inflate(R.layout.mediaplayer_mian, null);
		seekBar = (SeekBar) playerView.findViewById(R.id.progress_bar);
		playButton = (ImageButton) playerView.findViewById(R.id.playButton) ;
		backButton = (ImageButton) playerView.findViewById(R.id.backButton);
		nextButton = (ImageButton) playerView.findViewById(R.id.nextButton);
		scenicMediaPlayer.addView(playerView);
		playButton.setOnClickListener(playListener);
		backButton.setOnClickListener(playListener);
		nextButton.setOnClickListener(playListener);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				flaSeebar =false;
			
			}
			
			// Turns the thumb back into a position and sends it as a "seek" request. For example,
			// progress 50 of 100 on duration 120000 seeks to 60000. Updates are then re-enabled.
			public void onStopTrackingTouch(SeekBar seekBar) {
                /*距离*/
				int sMax = seekBar.getMax();
				int progress = seekBar.getProgress();
                playCurrent = playDuration * progress / sMax;
 				Intent intent = new Intent("playerServiceReceiver_2");			
	    		intent.putExtra("clientAction", "seek");
	    		intent.putExtra("seek", playCurrent);
	    		sendBroadcast(intent);
	    	    flaSeebar = true;
			}});
	}
	/** 播放监听*/
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Play always sends "play". Back and next seek 10000 below or above the last reported
			// position; the value is not limited here.
			Intent intent = new Intent("playerServiceReceiver_2");
			int buttonId = v.getId();
			switch (buttonId) {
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
			sendBroadcast(intent);
		}
	};
	
	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		// Stops playback, cancels the poll timer and unregisters the receiver before super. The
		// timer cannot be rescheduled after cancel.
		isLoad = false;
		Intent stop = new Intent("playerServiceReceiver_2");
		stop.putExtra("clientAction", "stop");
		sendBroadcast(stop);
		timer.cancel();
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		scenicMediaPlayer.removeAllViews();
		super.onDestroy();
	}
	
	/**
	 * 停止播放
	 */
	private void onStopPlay(){
		// Clears isLoad so the next audio tap starts the player service again.
		this.isLoad = false;
		scenicMediaPlayer.setVisibility(View.GONE);
		Intent i = new Intent("playerServiceReceiver_2");						
		i.putExtra("clientAction", "stop");		
		sendBroadcast(i);
	}
	/**
	 * 跳转到导览图
	 */
	private void visitTutorials() {
		// Without a map URL only a toast is shown. Tour state "1" only closes the dialog and opens
		// nothing. Any other state loads the tour on a thread and stops playback.
		ExplainBiz eb = new ExplainBiz(this);
		String scenicId = scenicData.getScenicId();
		String mapUrl = eb.getMapUrl(scenicId);
		if(mapUrl != null && !"".equals(mapUrl)){
			
			final ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("数据加载中...请稍后");
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					DetailScenicActivity.this.canclefla = true;
				}
			});
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
			
			
			// Reset after the dialog is shown, so a cancel from an earlier visit does not block
			// this one.
			canclefla = false;
			TutorialsBiz tb = new TutorialsBiz(this);
			String state = tb.getTutState(scenicId);
			if(state == null){
				state = "";
			}
			if(state.equals("1")){
				mProgressDialog.dismiss();
				if(canclefla){
					return;
				}
			}else{
				loadMap(mapUrl,scenicId,mProgressDialog);
				onStopPlay();
			}		
			
		}else{
			Toast.makeText(this, "这个景点导览图正在制作中...", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Parses the tour again unless a Tutorials row exists and the state is "2". During the parse
	 * the state is "1", and afterwards it is "2". TutorialsActivity opens unless the dialog was
	 * cancelled in the meantime.
	 */
	private void loadMap(final String mapUrl, final String id,final ProgressDialog mProgressDialog) {
		new Thread() {
			public void run() {
				TutorialsBiz biz = new TutorialsBiz(DetailScenicActivity.this);
				String state = biz.getTutState(id);
				Tutorials tut = biz.getTutorialsByScenery_id(id);
				boolean fla = true;
				if (tut == null) {
					fla = false;
				} else if (!state.equals("2")) {
					fla = false;
				}
				if (!fla) {
					biz.updateTutFinish(id, "1");
					TutorialsUtil util = new TutorialsUtil(
							DetailScenicActivity.this);
					try {
						util.parserTutorials(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				biz.updateTutFinish(id, "2");
				if(!canclefla){
					Intent i = new Intent(DetailScenicActivity.this,
						TutorialsActivity.class);
					i.putExtra("scenic_id", id);
					startActivity(i);
				}
				mProgressDialog.dismiss();
			}
		}.start();
	}
	/**
	 * 以下为接口部分
	 */
	@Override
	public void nofifyWhenInfoOfScenicDataReady(List<ExplainData> data) {
		// May run on the parse thread, so UI work goes through myHandler. With no network and no
		// rows it only reports that nothing could be loaded.
		if(!StartEgo.mIsNetworkAvailable && data == null || (!StartEgo.mIsNetworkAvailable && data.size()==0)){
			mySuperHandler.sendEmptyMessage(4);
			Toast.makeText(DetailScenicActivity.this, "无网络,无法获取数据。",Toast.LENGTH_LONG).show();
		}else{
			// offset = rows held before the merge + new rows + offsetOne. A first page of 5
			// including the main entry gives 0+5+0 = 5 and leaves 4 rows. A second page of 5 then
			// gives 4+5+1 = 10.
			offset = explainDatalist.size();
			offset = offset + data.size() + this.offsetOne;
			addData(data);
			
			// Fewer rows than the page size means no more pages, so the footer is removed after
			// 500 ms.
			if(data.size() < this.audioScenicPageSize ){
				myHandler.sendEmptyMessageDelayed(REMOVE_FOOTERVIEW, 500);
			}
			
			// The first page takes out the main entry and builds the whole page. Later pages only
			// refresh the list.
			if(isFirst){
				offsetOne = 1;
				isFirst = false;
				dataExplainData = getMainScenicData(explainDatalist);
				myHandler.sendEmptyMessage(GET_EXPLAIN_DATA_LIST);
			}else{
				myHandler.sendEmptyMessage(LOAD_AUDIO_EXPLAIN_DATA_LIST);
			}
		}
			
		
		
	}

	/**
	 * Skips rows already present by equals(), so a repeated page adds nothing while offset still
	 * counts it.
	 */
	private void addData(List<ExplainData> data) {
		for (ExplainData explainData : data) {
			if(explainDatalist.contains(explainData)){
				continue;
			}
			explainDatalist.add(explainData);
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Result code 2 from the entry screen finishes this page too and passes result 1 on to
		 // its own caller.
		 switch (resultCode)
		    {
		     case 2:
		    	 Intent intent = getIntent();
			    setResult(1, intent);
			    finish();
			  break;
		    } 
	}
}
