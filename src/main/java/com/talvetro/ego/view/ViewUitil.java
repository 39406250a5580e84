/*
 * Builds the scenic-spot screens and the location lookups behind them. showScenicAudioListView
 * fills a detail view from a ScenicData and its ExplainData list, hooks playback, download,
 * comment and guide-map buttons, and posts results of background image fetches to the caller's
 * Handler. daoLanTu and loadMap download, unzip and parse a guide-map archive on a worker thread,
 * then open the tutorials screen unless the progress dialog was cancelled. getCurrentCity tries
 * the platform Geocoder, then a web JSON geocoder, then the map SDK's reverse geocode, which
 * writes the static city asynchronously. Shared static state includes elist, city, canclefla, the
 * three-thread executorService and fields on MusicService and GlobalStatic.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.talvetro.ego.common.ImgUtil;
import com.talvetro.ego.common.Music;
import com.talvetro.ego.common.MusicService;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.db.tutorials.TutorialsBiz;
import com.talvetro.ego.model.DaoLanTuData;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ReviewData;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.modle.tutorials.Tutorials;
import com.talvetro.ego.service.request.CommentOfScenic;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.util.guide.UnZip;
import com.talvetro.ego.util.tutorials.TutorialsUtil;
import com.talvetro.ego.view.tutorials.TutorialsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ViewUitil {
	/**
	 * Read by the handler's case 1; the entry of map type "1" is removed from it there, so the
	 * list is mutated when consumed.
	 */
	static List<DaoLanTuData> list;// 全局地图list

	static String city;
	static ScenicData atag;
	static LinearLayout root;
	/**
	 * Set to 1 only when the travel-card image added in showScenicAudioListView is clicked.
	 */
	public static int titlechage = 0;
	static LinearLayout l;
	/**
	 * Set to true by the guide-map progress dialog's cancel listener and reset to false in
	 * daoLanTu before loading; loadMap reads it at the end to decide whether to open the tutorials
	 * screen.
	 */
	private static boolean canclefla = false;// 中断loading
	static ProgressDialog p;
	/**
	 * Shared by the explain-image download and getExplainDatabyExplainId; with three threads busy,
	 * further tasks wait in the queue.
	 */
	public static ExecutorService executorService = Executors
			.newFixedThreadPool(3);
	static OnClickListener OnClickListener;
	static Activity aactivity;
	static LocationListener mLocationListener = null;
	/**
	 * Filled by both down overloads, which skip an entry already present according to its equals.
	 */
	public static List<ScenicData> elist = new ArrayList<ScenicData>();
	private ListView mScenicListView;
	/**
	 * Only what == 1 is handled; it reads the static list, atag, l, aactivity, root and p, so all
	 * of them must be set before that message is sent.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String img = "";
				// The first entry of map type "1" supplies the background image. It is removed and
				// the loop breaks at once, because continuing a for-each after remove would throw
				// ConcurrentModificationException. The remaining entries are the ones turned into
				// marker buttons below.
				for (DaoLanTuData daoLanTuData : list) {
					if (daoLanTuData.getMapType().equals("1")) {
						img = daoLanTuData.getPicurl();
						list.remove(daoLanTuData);
						break;
					}
				}
				// An empty img means no background entry was found, and the layout keeps its
				// current background.
				if (!img.equals("")) {
					// The image is read from baseSaveUrl + "/zip/" + scenicId + "/" + picurl and
					// scaled to 320x480 through ImgUtil.zoomImg.
					Drawable bmpDrawable = new BitmapDrawable(ImgUtil.zoomImg(GlobalStatic.baseSaveUrl + "/zip/" + atag.getScenicId() + "/" + img, 320, 480));
					l.setBackgroundDrawable(bmpDrawable);
				}
				for (DaoLanTuData daoLanTuData : list) {
					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					DisplayMetrics dm = new DisplayMetrics();
					aactivity.getWindowManager().getDefaultDisplay().getMetrics(
							dm);
					// Entries with an empty xHeight get no button. The value of xHeight is used as
					// the horizontal margin and yCoordinate as the vertical one.
					if (!daoLanTuData.getxHeight().equals("")) {
						// Coordinates are scaled by screen height. At 480 px a stored (200,300) is
						// halved to (100,150). At 800 px it becomes (150,249) from the factors
						// 0.75 and 0.83. Any other height uses the raw values.
						if (dm.heightPixels == 480) {
							params.leftMargin = Integer.parseInt(daoLanTuData.getxHeight()) / 2;
							params.topMargin = Integer.parseInt(daoLanTuData.getyCoordinate()) / 2;
						} else if (dm.heightPixels == 800) {
							params.leftMargin = (int) (Integer.parseInt(daoLanTuData.getxHeight()) * 0.75);
							params.topMargin = (int) (Integer.parseInt(daoLanTuData.getyCoordinate()) * 0.83);
						} else {
							params.leftMargin = Integer.parseInt(daoLanTuData.getxHeight());
							params.topMargin = Integer.parseInt(daoLanTuData.getyCoordinate());
						}
						Button i = new Button(aactivity);
						i.setBackgroundResource(R.drawable.map_backegroup);
						i.setText(daoLanTuData.getSceneryName());
						// Every marker button shares id 5 and the same listener, so they differ
						// only by the explain id in the tag.
						i.setId(5);
						i.setTag(daoLanTuData.getExplainId());
						i.setOnClickListener(OnClickListener);
						// A colour int of 0 is fully transparent, so the marker's name text is not
						// drawn visibly.
						i.setTextColor(0);
						i.setLayoutParams(params);
						l.addView(i);
					}
					// The listener is set again on every iteration, and the last one set stays in
					// effect. On drag it re-lays the view centred on the raw touch point, shifted
					// up 50 px. Returning true consumes every touch event.
					l.setOnTouchListener(new View.OnTouchListener() {
						private int mx;
						private int my;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_MOVE:
								mx = (int) event.getRawX();
								my = (int) (event.getRawY() - 50);
								// 横纵坐标,左上，右下取决于控件宽高
								v.layout(mx - l.getWidth() / 2, my
										- l.getHeight() / 2, mx + l.getWidth()
										/ 2, my + l.getHeight() / 2);
								break;
							}
							return true;
						}
					});
				}
				// The view is shown and the dialog closed only after all markers have been added.
				aactivity.setContentView(root);
				p.dismiss();
				break;
			}
		}
	};

	/**
	 * 显示音频列表信息
	 * 
	 * @param context
	 */
	public static void showSpecificScenicAudioListView(final Activity context,
			final ExplainData data, final OnClickListener mClickListener,
			final Music music, final Handler myHandler) {
		// Only context and the data's explain id are used. The screen is delegated to
		// SmallSecnicActivity through the "explain_id" extra.
		Intent intent = new Intent(context, SmallSecnicActivity.class);
		intent.putExtra("explain_id", data.getExplainId());
		context.startActivity(intent);
	}

	/**
	 * Streams the GET response in 1024-byte chunks to savePath + ".icon", the same suffix
	 * showScenicAudioListView checks for a cached image. A connect timeout of 10 seconds is set.
	 * The nested finally closes the input even if closing the output throws, and any failure is
	 * passed on to the caller.
	 */
	public static void getImage(String imageUrl, String savePath)
			throws Exception {
		URL urlo = new URL(imageUrl);
		HttpURLConnection urlConnection = (HttpURLConnection) urlo
				.openConnection();
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(false);
		urlConnection.setRequestMethod("GET");
		urlConnection.setConnectTimeout(10 * 1000);
		InputStream is = urlConnection.getInputStream();
		OutputStream out = null;
		try {
			out = new FileOutputStream(savePath + ".icon");
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer, 0, 1024)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} finally {
				is.close();
			}
		}
	}

	/**
	 * 显示音频列表信息
	 * 
	 * @param context
	 */
	public static void showScenicAudioListView(final Activity context,
			final ScenicData data, List<ExplainData> explainData,// 景点list
			final OnClickListener mClickListener, final Handler myHandler) {
		// 如果当前有音频文件在播放那么就要停止播放音频文件
		if (MusicService.music != null) {
			// Stopping the service first keeps the previous track from playing over the new
			// screen. This happens even when the method later returns early.
			context.stopService(new Intent(context, MusicService.class));
		}
		// The entry with flag 1 becomes the main explain record and is removed from explainData,
		// so only the remaining entries become audio rows below. Without such an entry the current
		// screen is left unchanged.
		final ExplainData dataExplainData = getBigScenicData(explainData);
		if (dataExplainData == null) {
			return;
		}
		// These values are copied onto the ScenicData because that object becomes the tag of the
		// download, guide-map and comment buttons and is stored in GlobalStatic.data.
		data.setDownurl(dataExplainData.getDownurl());
		data.setLat(dataExplainData.getLat());
		data.setLongs(dataExplainData.getLongs());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.scenic_audio_list, null, false);// 大view
		root.setId(1);
		TextView name = (TextView) root.findViewById(R.id.scenic_name);
		name.setText(data.getScenicName());
		TextView title_name = (TextView) root.findViewById(R.id.title_name);
		title_name.setText(data.getScenicName());
		LinearLayout linFree = (LinearLayout) root.findViewById(R.id.linFree);
		// It is pointed at linFree here but replaced by the whole root before the method returns.
		MusicService.root = linFree;
		// Gratis type "1" adds a travel-card image sized by screen height: 800 or 854 px gives
		// 150x56, 960 gives 206x77, and any other height gives 103x38.
		if (data.getGratis_type() != null
				&& data.getGratis_type().trim().equals("1")) {
			ImageView to_free = new ImageView(context);
			int hightpix = context.getResources().getDisplayMetrics().heightPixels;
			int with, high;
			if (hightpix == 854 || hightpix == 800) {
				with = 150;
				high = 56;
			} else if (hightpix == 960) {
				with = 206;
				high = 77;
			} else {
				with = 103;
				high = 38;
			}
			RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(
					with, high);
			to_free.setLayoutParams(downParams);
			to_free.setBackgroundResource(R.drawable.travel_card);
			to_free.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, CardMainActivity.class);
					context.startActivity(i);
					titlechage = 1;
				}
			});
			linFree.addView(to_free);
		}
		TextView ticket = (TextView) root.findViewById(R.id.scenic_ticket);
		String ticketS = data.getScenic_ticket();
		// A null ticket price or "0" shows only the label text.
		if (ticketS == null || ticketS.trim().equals("0")) {
			ticketS = "";
		}
		ticket.setText(context.getResources().getString(R.string.ticket_price)
				+ " " + ticketS);
		TextView phone = (TextView) root.findViewById(R.id.scenic_phone);
		phone.setText(data.getScenic_phone());
		TextView address = (TextView) root.findViewById(R.id.scenic_adress);
		address.setText(data.getScenic_address());

		TextView scenic_preferential = (TextView) root
				.findViewById(R.id.scenic_preferential);
		// The preferential text is shown only when it is longer than two characters; otherwise the
		// placeholder is used.
		scenic_preferential
				.setText(dataExplainData.getExplain_preferential().length() > 2 ? dataExplainData
						.getExplain_preferential() : "暂无");
		final WebView detail = (WebView) root.findViewById(R.id.scenic_detail);
		// The explain content is HTML and is rendered with a null base URL.
		detail.loadDataWithBaseURL(null, dataExplainData.getScenicContent(),
				"text/html", "UTF-8", null);
		ImageView daolantu_buttom = (ImageView) root.findViewById(R.id.dlu);
		ExplainBiz eb = new ExplainBiz(context);
		String mapUrl = eb.getMapUrl(data.getScenicId());
		// INVISIBLE keeps the button's space in the layout. The listener is still attached below.
		if (mapUrl == null || "".equals(mapUrl)) {
			daolantu_buttom.setVisibility(View.INVISIBLE);
		}
		daolantu_buttom.setTag(data);
		daolantu_buttom.setOnClickListener(mClickListener);

		final ImageView scenicImage = (ImageView) root
				.findViewById(R.id.scenic_image);
		// A cached icon is scaled to 330x220. The view is then disabled, so its click listener no
		// longer starts a download.
		File file = new File(dataExplainData.getResourcePath() + ".icon");
		if (file.exists()) {
			scenicImage.setBackgroundResource(R.drawable.bg_iamge2);
			scenicImage.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap bm = ImgUtil.zoomImg(dataExplainData.getResourcePath()
					+ ".icon", 330, 220);
			scenicImage.setImageBitmap(bm);
			scenicImage.setEnabled(false);
		} else {
			scenicImage.setBackgroundResource(R.drawable.bg_iamge2);
		}
		scenicImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A download starts only when the image URL is longer than 20 characters and no
				// cached file exists. The worker posts what 6 with the decoded bitmap, or an empty
				// what 9 on any exception, so myHandler must handle both. A file that cannot be
				// decoded posts nothing.
				if (dataExplainData.getExplainImg().length() > 20) {
					File file = new File(dataExplainData.getResourcePath()
							+ ".icon");
					if (file.exists()) {
						scenicImage.setBackgroundResource(R.drawable.bg_iamge3);
						scenicImage.setScaleType(ImageView.ScaleType.FIT_XY);
						Bitmap bm = ImgUtil.zoomImg(dataExplainData
								.getResourcePath() + ".icon", 330, 220);
						scenicImage.setImageBitmap(bm);
						scenicImage.setEnabled(false);
					} else {
						executorService.submit(new Runnable() {
							@Override
							public void run() {
								try {
									getImage(dataExplainData.getExplainImg(),
											dataExplainData.getResourcePath());
									Bitmap bm = BitmapFactory
											.decodeFile(dataExplainData
													.getResourcePath()
													+ ".icon");
									if (bm != null) {
										Message msg = Message.obtain(myHandler,
												6, bm);
										myHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									myHandler
											.sendEmptyMessage(9);
								}
							}
						});
					}
				}
			}
		});

		final ImageButton audioButtom = (ImageButton) root
				.findViewById(R.id.scenic_audio_buttom);// 音频播放按钮

		final View down = root.findViewById(R.id.down_mp3_buttom);// 下载按钮
		down.setTag(data);
		down.setOnClickListener(mClickListener);
		audioButtom.setTag(dataExplainData);
		audioButtom.setOnClickListener(new OnClickListener() {// 音频播放按钮
					@Override
					public void onClick(View arg0) {
						// Reuses the running player when there is one; otherwise the service is
						// started with this button.
						if (MusicService.music != null) {
							MusicService.music.clickPlay();
						} else {
							MusicService.musicServiceStart(context, audioButtom);
						}
					}
				});
		// The play button is hidden when the audio type is null or "0", or when the main entry has
		// an empty mp3 URL.
		if (data.getScenicAudioType() == null
				|| data.getScenicAudioType().trim().equals("0")
				|| dataExplainData.getMp3Url().equals("")) {
			audioButtom.setVisibility(View.INVISIBLE);
		} else {
			audioButtom.setVisibility(View.VISIBLE);
		}
		// A null or "0" flag shows the download button. "3" shows the finished drawable and makes
		// it unclickable. Other values leave it as the layout defines.
		if (data.getScenicDownFlag() != null
				&& !"0".equals(data.getScenicDownFlag())) {
			if ("3".equals(data.getScenicDownFlag())) {
				down.setBackgroundResource(R.drawable.scenic_name_audio4);
				down.setVisibility(View.VISIBLE);
				down.setClickable(false);
			}
		} else {
			down.setVisibility(View.VISIBLE);
		}
		final Button moreButton = (Button) root
				.findViewById(R.id.contentMoreButton);
		final Button lessButton = (Button) root
				.findViewById(R.id.contentLessButton);
		// Expanding lets the WebView wrap its full content height.
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lessButton.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				detail.setLayoutParams(params);
			}
		});
		lessButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				RelativeLayout.LayoutParams params = null;
				moreButton.setVisibility(View.VISIBLE);
				lessButton.setVisibility(View.GONE);
				// Collapsing restores a fixed height chosen by screen width: 320 px gives 48, 480
				// px gives 70, and any other width gives 94.
				if (dm.widthPixels == 320) {
					params = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 48);
				} else if (dm.widthPixels == 480) {
					params = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 70);
				} else {
					params = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 94);
				}
				detail.setLayoutParams(params);
			}
		});

		// 卡卡的点击跳转
		ImageButton audioButtom1 = (ImageButton) root
				.findViewById(R.id.scenic_audio_buttom1);// 音频播放按钮
		// Gratis "2" or null shows the card1 image, "1" shows the button with its layout image,
		// and any other value hides it.
		if (data.getGratis_type() != null
				&& !data.getGratis_type().trim().equals("2")) {
			if (data.getGratis_type() != null
					&& !data.getGratis_type().trim().equals("1")) {
				audioButtom1.setVisibility(View.INVISIBLE);
			} else {
				audioButtom1.setVisibility(View.VISIBLE);
			}
		} else {
			audioButtom1.setImageResource(R.drawable.card1);
			audioButtom1.setVisibility(View.VISIBLE);
		}
		ImageButton commentButtom = (ImageButton) root
				.findViewById(R.id.login_comment_buttom);// 登陆和去留言
		commentButtom.setOnClickListener(mClickListener);
		commentButtom.setTag(data);
		GlobalStatic.data = data;// 当前选中的景区信息
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_content_title05, options);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				options.outWidth, options.outHeight);
		layoutParams.topMargin = 10;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout pLayout = (LinearLayout) root.findViewById(R.id.parent);
		LinearLayout pLayouta = (LinearLayout) root
				.findViewById(R.id.scenic_imagea);
		// Rows are inserted from child index 7 in list order. This needs the parent to hold at
		// least seven children already, or addView throws.
		int index = 7;
		for (final ExplainData dataOneData : explainData) {
			pLayouta.setVisibility(View.VISIBLE);
			LinearLayout audioV = (LinearLayout) inflater.inflate(
					R.layout.audio_item, null, false);
			TextView tAudioView = (TextView) audioV
					.findViewById(R.id.scenic_name_audio);
			tAudioView.setText(dataOneData.getExplainName());
			audioV.setTag(dataOneData);
			audioV.setOnClickListener(mClickListener);
			pLayout.addView(audioV, index++);
		}
		LinearLayout linearComment = (LinearLayout) root
				.findViewById(R.id.linearCommentContent);
		// Comments are fetched on the calling thread and only while the network flag is set.
		if (StartEgo.mIsNetworkAvailable) {
			initComment(data.getScenicId(), linearComment, inflater);
		}
		// Set just before the view is shown, so MusicService works against the full screen.
		MusicService.root = root;
		MusicService.flag = true;
		context.setContentView(root);
	}

	/**
	 * Returns the first non-null entry with flag 1 and removes it from the caller's list. For
	 * [a(0), b(1), c(1)] it returns b and leaves [a, c]. It returns null for a null or empty list
	 * or when nothing matches.
	 */
	private static ExplainData getBigScenicData(
			List<ExplainData> explainData) {
		if (explainData == null || explainData.size() == 0)
			return null;
		for (int i = 0; i < explainData.size(); i++) {
			ExplainData data = explainData.get(i);
			if (data != null && data.getFlag() == 1) {
				explainData.remove(data);
				return data;
			}
		}
		return null;

	}

	/**
	 * Adds one inflated row per review in list order, with the user name prefixed by the label. An
	 * empty list adds nothing.
	 */
	private static void initComment(String scenicId,
			LinearLayout linearComment, LayoutInflater inflater) {
		List<ReviewData> reviewDatas = CommentOfScenic.getReviewData(scenicId);
		if (reviewDatas.size() != 0) {
			for (ReviewData r : reviewDatas) {
				View commentView = inflater.inflate(
						R.layout.scenicdetailcommentlist_item, null);
				TextView userName = (TextView) commentView
						.findViewById(R.id.userName);
				TextView commentDate = (TextView) commentView
						.findViewById(R.id.commentDate);
				TextView commentContent = (TextView) commentView
						.findViewById(R.id.commentContent);
				userName.setText("用户名:" + r.getUsername());
				commentDate.setText(r.getCreateTime());
				commentContent.setText(r.getContent());
				linearComment.addView(commentView);
			}
		}
	}

	/**
	 * 更新定位
	 * 
	 * @param activity
	 */
	public static String getCurrentCity(Activity activity) {
		Location location = null;
		// A cached location records 1 under "googlegps" in the "GPS_Infos" preferences. Without
		// one it records 0 and starts map-SDK location updates through getAddress(1), returning
		// whatever city a previous lookup left.
		if (GlobalStatic.location != null) {
			location = GlobalStatic.location;
			StartEgo.mISGoogleGPSAvailable = true;
			Editor sharedata = activity.getSharedPreferences("GPS_Infos", Context.MODE_PRIVATE)
					.edit();
			sharedata.putInt("googlegps", 1);
			sharedata.commit();
		} else {
			Editor sharedata = activity.getSharedPreferences("GPS_Infos", Context.MODE_PRIVATE)
					.edit();
			sharedata.putInt("googlegps", 0);
			sharedata.commit();
			StartEgo.mISGoogleGPSAvailable = false;
			return getAddress(1, activity, location);
		}

		// On IOException from the Geocoder, the web JSON lookup is tried with up to 5 results. If
		// both return nothing, the map SDK reverse-geocodes this location. Otherwise the locality
		// of the first address is returned.
		Geocoder ge = new Geocoder(activity);
		List<Address> addList;
		try {
			addList = ge.getFromLocation(location.getLatitude(), location
					.getLongitude(), 1);
		} catch (IOException e) {
			addList = getaddressLocation(location.getLatitude(), location
					.getLongitude(), 5);
		}
		if (addList == null || addList.size() == 0) {
			return getAddress(2, activity, location);// 百度定位
		} else {
			StartEgo.mISGoogleGPSAvailable = true;
			Address address = addList.get(0);
			return address.getLocality();// 当前city
		}
	}

	/**
	 * Asks for the best enabled provider for coarse, low-power fixes and returns its last known
	 * location. Any exception is printed and null is returned.
	 */
	public static Location getCurrentLocation(LocationManager lm) {
		Location retLocation = null;
		try {
			Criteria mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(false);
			mCriteria.setCostAllowed(true);
			mCriteria.setPowerRequirement(Criteria.POWER_LOW);
			String mProvider = lm.getBestProvider(mCriteria, true);
			retLocation = lm.getLastKnownLocation(mProvider);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retLocation;
	}

	/**
	 * 百度反Geo搜索当前城市，结果在回调中异步写入 city，返回的是调用时已有的值
	 */
	public static String getAddress(final int type, Activity activity,
			final Location location) {
		// The map manager is created and initialised once on the application object and started on
		// every call. Its callback stops it again.
		final BMapApiDemoApp app = (BMapApiDemoApp) activity.getApplication();

		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(activity.getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
		}
		app.mBMapMan.start();

		/**
		 * 由地理坐标点搜索地址，启动周边搜索，在回调中处理搜索结果
		 */
		final MKSearch mSearch = new MKSearch();

		// The listener and request are set up on a new thread. Type 1 subscribes to location
		// updates and reverse-geocodes each fix, storing it in GlobalStatic.location. Any other
		// type reverse-geocodes the given location once. Degrees become integer microdegrees, so a
		// latitude of 39.9 becomes 39900000.
		new Thread() {
			@Override
			public void run() {
				mSearch.init(app.mBMapMan, new MKSearchListener() {

					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
						// Writes both city fields. For type 1 it also unsubscribes the shared
						// mLocationListener so updates stop after the first answer.
						city = res.addressComponents.city;// 当前city
						GlobalStatic.cityname = city;
						if (type == 1) {
							app.mBMapMan.getLocationManager()
									.removeUpdates(mLocationListener);
						}
						app.mBMapMan.stop();
					}

					// 以下为暂不实现的
					public void onGetDrivingRouteResult(MKDrivingRouteResult res,
							int error) {
					}

					public void onGetPoiResult(MKPoiResult res, int type,
							int error) {
					}

					public void onGetTransitRouteResult(MKTransitRouteResult res,
							int error) {
					}

					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult res, int error) {

					}
				});
				if (type == 1) {
					mLocationListener = new LocationListener() {

						@Override
						public void onLocationChanged(Location location) {
							if (location != null) {
								// 坐标
								GlobalStatic.location = location;
								GeoPoint startPoint = new GeoPoint(
										(int) (location.getLatitude() * 1E6),
										(int) (location.getLongitude() * 1E6));
								// 反Geo搜索
								mSearch.reverseGeocode(startPoint);
							}
						}
					};
					app.mBMapMan.getLocationManager().requestLocationUpdates(
							mLocationListener);
				} else {
					GeoPoint startPoint = new GeoPoint((int) (location
							.getLatitude() * 1E6), (int) (location
							.getLongitude() * 1E6));
					mSearch.reverseGeocode(startPoint);
				}
			}
		}.start();
		// The search runs asynchronously, so this is the city from an earlier completed lookup, or
		// null if none has finished yet.
		return city;
	}

	/**
	 * GOOGLE API
	 * 
	 * @param lat
	 * @param lon
	 * @param maxResults
	 * @return
	 */
	public static List<Address> getaddressLocation(double lat, double lon,
			int maxResults) {
		// The response body is joined line by line without separators. An IOException leaves it
		// partial or empty. An empty string fails JSON parsing, so an empty list is returned.
		String url = "http://maps.google.com/maps/geo?q=" + lat + ","
				+ lon + "&output=json&sensor=false";
		String response = "";
		List<Address> results = new ArrayList<Address>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		BufferedReader br = null;
		try {
			HttpEntity entity = httpClient.execute(request).getEntity();
			br = new BufferedReader(new InputStreamReader(entity.getContent()));
			String buff;
			while ((buff = br.readLine()) != null)
				response += buff;
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray responseArray = jsonObject.getJSONArray("Placemark");
			// At most maxResults placemarks are read. The address line is cut at its first comma,
			// so "Main Road, Town" becomes "Main Road". A placemark missing any field is skipped
			// rather than added half-filled.
			for (int i = 0; i < responseArray.length() && i < maxResults; i++) {
				Address addy = new Address(Locale.getDefault());
				try {
					JSONObject jsl = responseArray.getJSONObject(i);
					String addressLine = jsl.getString("address");
					if (addressLine.contains(",")) {// 如果包含，去掉，
						addressLine = addressLine.split(",")[0];
					}
					addy.setAddressLine(0, addressLine);
					JSONObject jc = jsl.getJSONObject("AddressDetails").getJSONObject("Country");
					addy.setCountryName(jc.getString("CountryName"));
					addy.setCountryCode(jc.getString("CountryNameCode"));

					JSONObject tempa = jc.getJSONObject("AdministrativeArea");
					addy.setAdminArea(tempa.getString("AdministrativeAreaName"));

					JSONObject templ = tempa.getJSONObject("Locality");
					addy.setLocality(templ.getString("LocalityName"));
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				results.add(addy);
			}
		} catch (JSONException e) {
			return results;
		}
		return results;
	}

	/**
	 * Returns the live shared list, so callers see and cause later changes.
	 */
	public static List<ScenicData> getElist() {
		return elist;
	}

	/**
	 * Adds the ScenicData tagged on the view to elist unless it is already present.
	 */
	public static void down(final Activity activity, View v) throws Exception {
		ScenicData data = (ScenicData) v.getTag();
		if (!elist.contains(data)) {
			elist.add(data);
		}
	}

	/**
	 * Adds the tagged ScenicData to elist in the same way as the two-argument overload.
	 */
	public static void down(final Activity activity, View v, int flag) throws Exception {
		ScenicData data = (ScenicData) v.getTag();
		if (!elist.contains(data)) {
			elist.add(data);
		}
	}

	public static void getExplainDatabyExplainId(final ExplainData data,
			final Handler handler, final Activity activity) throws Exception {
		// On the shared pool it fetches the explain XML with flag=0, parses it, updates the
		// database row, rereads it and posts what 10 with the result. Any failure is printed and
		// no message is sent.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String xml = XmlUtil.HttpURlConn(new URL(
							"http://api.scenic-guide.example/searchExplainXML.do?explainId="
									+ data.getExplainId() + "&flag=0"), true);
					ExplainData data1 = getRoutes(xml);
					ExplainBiz biz = new ExplainBiz(activity);
					biz.Update(data1);
					ExplainData data2 = biz.getOneExplainData(data);
					Message msg = Message.obtain(handler, 10, data2);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Disables external entities where the parser supports the features, then parses the trimmed
	 * text with a new ExplainHandler and returns the record it built.
	 */
	public static ExplainData getRoutes(String inStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持这些特性时沿用默认设置
		}
		SAXParser parser = factory.newSAXParser();
		ExplainHandler handler = new ExplainHandler();
		parser.parse(new InputSource(new StringReader(inStream.trim())), handler);
		return handler.getRs();
	}

	/**
	 * Shows a toast when no map URL is stored. Otherwise it shows a cancelable progress dialog,
	 * and a stored state of "1" only closes it. Any other state hands off to loadMap.
	 */
	public static void daoLanTu(final Activity activity, final String ScenicId, OnClickListener onClickListener) {
		ExplainBiz eb = new ExplainBiz(activity);
		String mapUrl = eb.getMapUrl(ScenicId);
		if (mapUrl == null || "".equals(mapUrl)) {
			Toast.makeText(activity, "这个景点导览图正在制作中...", Toast.LENGTH_LONG).show();
		} else {
			final ProgressDialog mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("数据加载中...请稍后");
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					canclefla = true;
				}
			});
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			// Resetting after show keeps a cancel from an earlier load from suppressing this one's
			// navigation.
			canclefla = false;
			TutorialsBiz tb = new TutorialsBiz(activity);
			tb.getTutState(ScenicId);
			if (tb.getTutState(ScenicId).equals("1")) {
				mProgressDialog.dismiss();
				if (canclefla) {

				}
			} else {
				loadMap(mapUrl, ScenicId, activity, mProgressDialog);
			}
		}
	}

	/**
	 * Uses stored states "1" for loading and "2" for ready. An existing record, an existing
	 * map.xml and state "2" skip the download. Otherwise the state is set to "1" and the zip is
	 * fetched; an IOException restores the earlier state and closes the dialog. The archive is
	 * then unzipped and its map file renamed and parsed.
	 */
	private static void loadMap(final String mapUrl, final String id, final Activity context,
								final ProgressDialog mProgressDialog) {
		new Thread() {
			@Override
			public void run() {
				TutorialsBiz biz = new TutorialsBiz(context);
				File dir = new File(GlobalStatic.TUTORIALS_PATH + id
						+ "/");
				InputStream in = null;
				OutputStream output = null;
				HttpURLConnection httpConnection = null;
				String state = biz.getTutState(id);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File xmlFile = new File(GlobalStatic.TUTORIALS_PATH + id + "/"
						+ "map.xml");
				Tutorials tut = biz.getTutorialsByScenery_id(id);
				boolean fla = true;
				if (tut == null) {
					fla = false;
				} else if (!xmlFile.exists()) {
					fla = false;
				} else if (!state.equals("2")) {
					fla = false;
				}
				if (!fla) {
					biz.updateTutFinish(id, "1");
					String name = id + "lxg" + ".zip";
					try {
						File file = new File(GlobalStatic.TUTORIALS_PATH + id,
								name);
						// An existing archive from a previous attempt is replaced by an empty file
						// before the new download is written.
						if (file.exists()) {
							file.delete();
							file.createNewFile();
						}
						URL url = new URL(mapUrl);
						httpConnection = (HttpURLConnection) url.openConnection();
						httpConnection.getContentLength();
						in = httpConnection.getInputStream();
						output = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int temp = 0;
						while ((temp = in.read(buffer)) != -1) {
							output.write(buffer, 0, temp);
							output.flush();
						}
					} catch (IOException e) {
						e.printStackTrace();
						biz.updateTutFinish(id, state);
						mProgressDialog.dismiss();
						return;
					} finally {
						try {
							if (httpConnection != null) {
								httpConnection.disconnect();
							}
							if (in != null) {
								in.close();
							}
							if (output != null) {
								output.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					UnZip.Unzip(GlobalStatic.TUTORIALS_PATH + id + "/" + name,
							GlobalStatic.TUTORIALS_PATH + id + "/");
					name = id + ".xml";// 解压完成后重命名为 map.xml
					File file = new File(GlobalStatic.TUTORIALS_PATH + id,
							name);
					if (file.exists()) {
						File file2 = new File(GlobalStatic.TUTORIALS_PATH + id,
								"map.xml");
						// The old map.xml is deleted first so the rename has a free target.
						if (file2.exists()) {
							file2.delete();
						}
						file.renameTo(file2);
					}
					TutorialsUtil util = new TutorialsUtil(context);
					try {
						util.parserTutorials(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached both after a fresh download and on the reuse path. A parse failure above
				// still marks the map as ready.
				biz.updateTutFinish(id, "2");
				mProgressDialog.dismiss();
				if (!canclefla) {
					Intent i = new Intent(context, TutorialsActivity.class);
					i.putExtra("scenic_id", id);
					context.startActivity(i);
				}
			}
		}.start();

	}

	/**
	 * Builds one ExplainData per document. tag holds the current element's local name and is
	 * cleared at each end tag, so text between elements is ignored. A new handler is made for
	 * every parse, so the indentation prefix in s does not accumulate across documents.
	 */
	static class ExplainHandler extends DefaultHandler {
		ExplainData rs;
		private String tag = null;
		private String s = "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;";// 缩进用的不换行空格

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
					// SAX may deliver one text node in several chunks, so content is appended to s
					// and the whole string is stored each time. explain_id is set per chunk
					// instead, so only its last chunk survives.
					s += data;
					rs.setScenicContent(s);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("explain".equals(localName)) {
			}
			tag = null;
		}
	}
}
