/*
 * Builds the app's home screen, a grid of feature tiles, and at start-up works out the current
 * city before checking for an update and sending a usage record. Start-up asks whether to locate
 * by GPS: accepting shows a progress dialog and moves through handler messages 8, then 7, then 2,
 * while a 12-second timer opens a province-then-city picker if no location has arrived. Declining
 * runs messages 9 and 5, which read the saved city and check for an update. Handler messages,
 * shared dialog fields and static stores in GlobalStatic and StartEgo link these steps, and a
 * confirmed Back press cancels pending downloads before the app closes.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.flurry.android.FlurryAgent;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.FileUtil;
import com.talvetro.ego.common.ImgUtil;
import com.talvetro.ego.common.UpdateApplication;
import com.talvetro.ego.db.route.ProvinceBiz;
import com.talvetro.ego.db.route.ScenicCityBiz;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.MainGridViewData;
import com.talvetro.ego.model.ProvinceData;
import com.talvetro.ego.model.route.DestinationData;
import com.talvetro.ego.service.player.PlayerEngineService;
import com.talvetro.ego.util.Async;
import com.talvetro.ego.util.DownManagerUtil;
import com.talvetro.ego.util.ScenicUtil;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.util.track.TrackAsync;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.guide.GuideActivity;
import com.talvetro.ego.view.scenic.MainScenicActivity;
import com.talvetro.ego.view.track.MainMenuActivity;
import com.mobclick.android.MobclickAgent;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 主界面
 *
 */
public class MainActivity extends Activity {

	
	/**
	 * Menu item ids, used both to add the items and to dispatch clicks in onMenuItemSelected.
	 */
	private final static int MENU_RIGISTER=0;
	private final static int MENU_LOGIN=1;
	
	
	/**下载区正要转向的景区id**/
	public static String downGoToScenicId;
	
	/**
	 * Locating progress dialog, shared by showDialog, the 12-second timer thread and handler case
	 * 2, each of which dismisses it.
	 */
	private ProgressDialog p;
	
	private final static int HANDLER_GETCITYNAME = 1;
	
	
	/**
	 * update info
	 */
	private static final String UPDATEPATH = GlobalStatic.upgrade_link;
	
	
	/**
	 * Registers this activity in ScenicUtil.mainActivitys only while isMainFrameFirst is false, so
	 * only the first instance is kept for the exit path to finish. It then sets the storage root
	 * and builds the grid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		if(!ScenicUtil.isMainFrameFirst){//保证首页只初始化一次
			ScenicUtil.isMainFrameFirst = true;   
			ScenicUtil.mainActivitys.add(this);
		}
		
		// Without an SD card, every save path is moved under the app's private data directory;
		// with one, only baseSaveUrl is set here.
		GlobalStatic.sdfla = CommonUtil.checkSDCard();
		if (GlobalStatic.sdfla) {
			GlobalStatic.baseSaveUrl = "/sdcard/ego";
		} else {
			GlobalStatic.baseSaveUrl = getApplicationInfo().dataDir+ "/ego";
			GlobalStatic.tempPicture = GlobalStatic.baseSaveUrl+ "/temp/img/";
			GlobalStatic.TUTORIALS_PATH = GlobalStatic.baseSaveUrl+ "/zip/";
			FileUtil.filepath = GlobalStatic.baseSaveUrl + "/zip";
			File destDir;
			try {
				destDir = new File(GlobalStatic.baseSaveUrl);
				if (!destDir.exists()) {
					destDir.mkdirs();
					// The directory gets mode 755 only when this call creates it; waitFor blocks
					// until chmod ends. Both failure kinds are printed and start-up goes on.
					Process p = Runtime.getRuntime().exec("chmod 755 "+ destDir);
					p.waitFor();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 堆利用最大75%
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		setContentView(R.layout.mainview);
		List<Activity> views = new ArrayList<Activity>();
		
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			//如果管家已经出来，不要显示定位
			if (!GuideDates.isGuide) {
				// Skipped while the guide screen is open, so the locate prompt does not cover it.
				showGpsDailog();
			}
		
			//首页按钮集合
			List<MainGridViewData> list = getGridMainView();
			// Each tile's click is matched by its label in clickListener, so labels in
			// getGridMainView and clickListener must stay identical.
			gridview = (GridView) findViewById(R.id.gridview);
			gridview.setAdapter(new ImageAdapter(this, list));
			gridview.setHorizontalSpacing(0);
			gridview.setVerticalSpacing(5);
			gridview.setOnItemClickListener(clickListener);
		
	}
	/******************************************下拉框选择城市   start***********************************************************************************/
	String[] sdata;
	/**
	 * Lists the provinces from the database as a plain list. Picking one closes the dialog and
	 * opens that province's city list. It is reached through handler message 4 and again whenever
	 * the city dialog is cancelled.
	 */
	private void getProvince() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("全  国");
		ProvinceBiz pro=new ProvinceBiz(MainActivity.this);
		final List<ProvinceData> proDatas=pro.getDafualProvinces();
		// sdata is a field shared with choseDefaultCity, which replaces it with city names.
		sdata=new String[proDatas.size()];
		for(int i=0;i<proDatas.size();i++){
			sdata[i]=proDatas.get(i).getProvideName();
		}
		builder.setItems(sdata,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (ad != null) {
									ad.dismiss();
								}
								choseDefaultCity(proDatas.get(arg1).getProvideId());
							}
						});
		// ad always holds the most recently shown picker, so each click listener dismisses the
		// current dialog.
		ad = builder.create();
		ad.show();
	}
	
	AlertDialog ad;

	// 点击省份后选择城市
	private void choseDefaultCity(String provinceId) {
		// A single-choice city list for one province. A tap only sets GlobalStatic.cityname, and
		// OK saves it under cityNameValue. If nothing was tapped, whatever cityname already holds
		// is saved. Cancel, or backing out, returns to the province list.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("选择一个默认城市");
		ScenicCityBiz xcb=new ScenicCityBiz(MainActivity.this);
		List<DestinationData> cityDatas = xcb.getCity(provinceId, "1");
		int size=cityDatas.size();
		sdata=new String[size];
		for(int i=0;i<cityDatas.size();i++){
			sdata[i]=cityDatas.get(i).getDestinationName();
		}
		// No item is preselected (index -1). The listener reads sdata when clicked, which at that
		// point holds these city names.
		builder.setSingleChoiceItems(sdata, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				GlobalStatic.cityname = sdata[arg1];
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (ad != null) {
					ad.dismiss();
				}
				// 保存文件
				SharedPreferences.Editor sharedata = getSharedPreferences(
						"CITYNAME_Infos", MODE_PRIVATE).edit();
				sharedata.putString("cityNameValue", GlobalStatic.cityname);
				sharedata.commit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 重新刷新
				getProvince();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// 重新刷新
				getProvince();
			}
		});
		ad = builder.create();
		ad.show();
	}
	
	/**************************************下拉框选择城市	***************************************************************************/
	
	//首页按钮集合
	private List<MainGridViewData> getGridMainView() {
		// Returns seven tiles in display order, each pairing an asset image name with a label.
		// Only the labels drive click handling.
		List<MainGridViewData> list=new ArrayList();
		//景点导游
		MainGridViewData data=new MainGridViewData();
		data.setGridViewImage("main1.png");
		data.setGridViewName("景点导游");	
		list.add(data);
		//门票打折
		MainGridViewData data2=new MainGridViewData();
		data2.setGridViewImage("main2.png");
		data2.setGridViewName("门票打折");	
		list.add(data2);
		//旅游攻略
		MainGridViewData data3=new MainGridViewData();
		data3.setGridViewImage("main3.png");
		data3.setGridViewName("旅游攻略");	
		list.add(data3);
		//添加旅游轨迹
		MainGridViewData data7=new MainGridViewData();
		data7.setGridViewImage("main7.png");
		data7.setGridViewName("旅游轨迹");	
		list.add(data7);
		//旅游卡
		MainGridViewData data8=new MainGridViewData();
		data8.setGridViewImage("main8.png");
		data8.setGridViewName("旅游卡");	
		list.add(data8);
		//我的收藏
		MainGridViewData data9=new MainGridViewData();
		data9.setGridViewImage("main9.png");
		data9.setGridViewName("我的收藏");	
		list.add(data9);
		//用户反馈
		MainGridViewData data10=new MainGridViewData();
		data10.setGridViewImage("main10.png");
		data10.setGridViewName("用户反馈");	
		list.add(data10);
		return list;
	}
	
	/**
	 * Set to false only when the user is sent to the location settings screen, so onRestart shows
	 * the GPS prompt again on return.
	 */
	public boolean isGPS=true;
	
	/**
	 * Cancelable, so the user can dismiss it before the timer or handler case 2 does.
	 */
	public void showDialog() {
		p = new ProgressDialog(MainActivity.this);
		p.setMessage("正在定位你当前的位置");
		p.setCancelable(true);
		p.show();
	}
	/*
	 * 获取当前城市
	 */
	@SuppressWarnings("deprecation")
	public void getCityName() {
		// Runs on the main thread via handler message 7. The city comes from the current location.
		// If that is null or blank it falls back to the saved CITYNAME value, and failing that to
		// the default_city string resource.
		GlobalStatic.cityname = ViewUitil.getCurrentCity(MainActivity.this);
		SharedPreferences settings = getSharedPreferences("CITYNAME_Infos", MODE_PRIVATE);
		// 查看当前城市是否存在
		if (GlobalStatic.cityname == null || GlobalStatic.cityname.trim().length() == 0) {
			if (settings.contains("CITYNAME")) {
				String cityname1 = settings.getString("CITYNAME", "北京");
				if (cityname1 != null) {
					GlobalStatic.cityname = cityname1;
				} else {
					GlobalStatic.cityname = getResources().getString(R.string.default_city).toString();
				}
			} else {
				GlobalStatic.cityname = getResources().getString(R.string.default_city).toString();
			}
		}
		
		// Drops one trailing character when the name ends with either of the two suffix characters
		// checked. A three-character name ending in one becomes two characters. The stripped name
		// is stored under CITYNAME only in that case.
		if((GlobalStatic.cityname.endsWith("市")) || GlobalStatic.cityname.endsWith("县")){
			GlobalStatic.cityname = GlobalStatic.cityname.substring(0, GlobalStatic.cityname.length()-1);
			// 设置当前城市名称
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("CITYNAME", GlobalStatic.cityname);
			edit.commit();
		}
		
		// 保存文件
		SharedPreferences.Editor sharedata = getSharedPreferences("CITYNAME_Infos", MODE_PRIVATE).edit();
		// The final name is always saved under cityNameValue, the key that handler case 9 and the
		// city picker also use.
		sharedata.putString("cityNameValue", GlobalStatic.cityname);
		sharedata.commit();
		// currentPageCityId is replaced only when the lookup by city name returns a non-empty
		// value; otherwise it keeps its earlier value.
		ScenicBiz sb = new ScenicBiz(this);
		String temp = sb.getScenicNameById(GlobalStatic.cityname);
		if (temp != null && !"".equals(temp)) {
			GlobalStatic.currentPageCityId = temp;
		}
		GlobalStatic.currentPageCityName = GlobalStatic.cityname;
		GlobalStatic.titelcityname = GlobalStatic.cityname;
		// Message 2 dismisses the locating dialog and starts the usage record and update check.
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Paired with the session end in onStop.
	 */
	@Override
	protected void onStart() {
		Log.i("MainActivity", "onStart");
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
	}

	/**
	 * Runs on return from another screen. After the location settings screen, GPS availability is
	 * re-read and the prompt shown again.
	 */
	@Override
	protected void onRestart() {
		// 判断GPS是否可用
		if (!isGPS) {
			StartEgo.mIsGpsAvailable = CommonUtil.isGpsAvailable(this);
			showGpsDailog();
		}
		Log.i("MainActivity", "onRestart");
		super.onRestart();
	}

	/**
	 * Paired with onPause for the usage-statistics agent.
	 */
	@Override
	protected void onResume() {
		Log.i("MainActivity", "onResume");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	/**
	 * 弹出定位对话框
	 */
	private void showGpsDailog() {
		// Positive button: if GPS is off and this is the first try, it opens the system location
		// settings. If GPS is on, it shows the progress dialog and starts locating. Negative
		// button: it uses the saved city instead.
		new AlertDialog.Builder(MainActivity.this)
				.setMessage(R.string.gpsTitle)
				.setPositiveButton(R.string.exit_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								
								// Clearing isGPS before leaving makes onRestart re-read GPS state
								// and reshow this dialog.
								if (isGPS && !StartEgo.mIsGpsAvailable) {
									isGPS = false;
									Intent gpsOptions = new Intent();
									gpsOptions
											.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									gpsOptions
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(gpsOptions);
								}
								if (StartEgo.mIsGpsAvailable) {
									// 显示定位对话框
									isGPS = true;
									showDialog();
									handler.sendMessage(Message.obtain(handler,8));
									// A 12-second timeout. The dialog is dismissed whether or not
									// locating finished, and message 4 opens the manual picker
									// only if GlobalStatic.location is still null.
									new Thread() {
										@Override
										public void run() {
											try {
												sleep(12000);
												p.dismiss();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if (null == GlobalStatic.location) {
												handler.sendMessage(Message
														.obtain(handler,4));
											}
										}

									}.start();
								}
							}
						})
				.setNegativeButton(R.string.exit_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Message 9 loads the saved city on a background thread; message 5
								// then checks the network and looks for an update.
								handler.sendEmptyMessage(9);
								handler.sendEmptyMessage(5);
							}
						}).show();
	}

	
	/**
	 * Back is consumed, returning true, so the activity is not closed directly. Only the confirm
	 * button cleans up and finishes; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean returnVal = false; 
	    if (KeyEvent.KEYCODE_BACK == keyCode) { 
	    	
	     new AlertDialog.Builder(MainActivity.this).setTitle(R.string.alert_close_app).setMessage(R.string.is_close_app)
	          .setPositiveButton(R.string.exit_confirm, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Finishes the first registered home instance and resets the flag, so a later
					// launch registers again.
					if (ScenicUtil.mainActivitys.size() != 0) {
						ScenicUtil.isMainFrameFirst=false;
						ScenicUtil.mainActivitys.get(0).finish();
						ScenicUtil.mainActivitys.clear();
					}
					// For each running scenic download, the unfinished record is deleted before
					// its task is cancelled. This runs only when the network is marked available
					// and the task map is non-empty.
					if (null != DownManagerUtil.listTask && DownManagerUtil.listTask.size() > 0 && StartEgo.mIsNetworkAvailable) {
						DownListBiz dlb = new DownListBiz(MainActivity.this);
						Set<String> key = DownManagerUtil.listTask.keySet();
						for (Iterator<String> it = key.iterator(); it.hasNext();) {
							String s = it.next();
							// 如果没有更新完,那么删除未下载完成的子类下载
							if (dlb.existDownRecord(s, DownListBiz.scenic_Type, DownListBiz.undone)) {
								dlb.delete(DownListBiz.scenic_Type,DownListBiz.undone, s);
							}

							Async cancleTask = DownManagerUtil.listTask.get(s);
							if (cancleTask != null) {
								cancleTask.cancel(s);// 组类取消
							}
						}
					}
					//景点攻略取消
					if (null != Utils.listTask && Utils.listTask.size() > 0 && StartEgo.mIsNetworkAvailable) {
						StrategyListBiz dlb = new StrategyListBiz(MainActivity.this);
						// Utils.listTask and Utils.liststr are read by the same index i: entry i's
						// map is keyed by liststr's entry i. Both lists must stay the same length
						// and order.
						int j=Utils.listTask.size();
						for(int i =0;i<j;i++){
							
							com.talvetro.ego.view.guide.Async cancle=Utils.listTask.get(i).get(Utils.liststr.get(i));
							if(dlb.strategyExistDownRecord(Utils.liststr.get(i), DownListBiz.undone)){
								dlb.deleteStrategy(DownListBiz.undone, Utils.liststr.get(i));
							}
							if(cancle !=null){
								cancle.cancel();
							}
						}
					}
					//取消轨迹下载
					if(null != TrackUtil.map && TrackUtil.map.size()>0 && StartEgo.mIsNetworkAvailable) {
						// Track downloads get the same treatment as scenic ones: the unfinished
						// record is removed, then the task is cancelled.
						DownListBiz dlb = new DownListBiz(MainActivity.this);
						Set<String> key  = TrackUtil.map.keySet();
						for(Iterator<String> it = key.iterator();it.hasNext();)
						{
							String s=it.next();
							if(dlb.existDownRecord(s, DownListBiz.track_type, DownListBiz.undone)){
								dlb.delete(DownListBiz.track_type,DownListBiz.undone,s);
							}
							TrackAsync tCancle = TrackUtil.map.get(s);
							if(tCancle!=null) {
								tCancle.cancle(s);
							}
						}
					}
				//导游界面销毁	
				if(GuideDates.guides.size() !=0 ){
					// Clears isGuide and all guide lists, so onCreate's guide check and the guide
					// screens start empty next time.
					GuideDates.isGuide=false;
					GuideDates.guides.get(0).finish();
					GuideDates.guides.clear();
					GuideDates.contents.clear();
					GuideDates.times.clear();
					GuideDates.guidennames.clear();
				}
				//关闭百度地图
				BMapApiDemoApp app = (BMapApiDemoApp)getApplication();
				// Calls the application object's terminate hook before this activity finishes.
				app.onTerminate();
				finish();
			}

	          }).setNegativeButton(R.string.exit_cancel, null).show(); 
	     
	     // Returned for Back whether the user later confirms or cancels.
	     returnVal = true; 
	    } 
	    else { 
	     returnVal = super.onKeyDown(keyCode, event); 
		} 
	
		return returnVal; 
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Login is added before Register, so it appears first even though its id is higher.
		menu.add(0, MENU_LOGIN, 0, "登录");
		menu.add(0, MENU_RIGISTER, 0, "注册");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		case MENU_RIGISTER: {
			Intent intent = new Intent(MainActivity.this, RigisterActivity.class);
			startActivity(intent);
			break;
		}
		case MENU_LOGIN: {
			// A non-null menu_orderUsername counts as logged in; a toast is shown and the login
			// screen is not opened.
			if (GlobalStatic.menu_orderUsername != null) {
				Toast.makeText(MainActivity.this, "你已经登录", Toast.LENGTH_LONG).show();
				break;
			}
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		}
		default:
			returnVal = super.onMenuItemSelected(featureId, item);
			break;
		}
		return returnVal;
	}
	
	@Override
	protected void onDestroy() {

		// Clears the static track lists, because they would otherwise outlive this screen.
		TrackUtil.value.clear();
		TrackUtil.listrow.clear();
		TrackUtil.listPb.clear();
		TrackUtil.listsize.clear();
		TrackUtil.listTask.clear();

		// Stops the player service before the process ends, so playback does not carry on.
		Intent intent = new Intent(MainActivity.this, PlayerEngineService.class);
		System.out.println("i stop myself");
		stopService(intent);

		Log.i("MainActivity", "onDestroy");
		super.onDestroy();
		// Killing the process after super.onDestroy discards all static state, so the next launch
		// starts from scratch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Ends the analytics session opened in onStart.
	 */
	@Override
	protected void onStop() {
		Log.i("MainActivity", "onStop");
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	/**
	 * Sends one usage record as an HTTP GET. Parameters are device and SIM identifiers from
	 * TelephonyManager plus fixed version, market and module values. It throws on any network
	 * failure; callers run it off the main thread and print the error.
	 */
	private static void sendGetRequest(final Context context, final String module) throws Exception {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each identifier can be null. StringBuilder then appends the text null into the query.
		final String imei = mTelephonyMgr.getDeviceId();
		String androidId = mTelephonyMgr.getDeviceSoftwareVersion();
		final String simCountryIso = mTelephonyMgr.getSimCountryIso();
		final String simSerialNumber = mTelephonyMgr.getSubscriberId();
		final String networkOperator = mTelephonyMgr.getSimOperator();

		// The software version, stored as androidid, has all whitespace removed.
		if (null != androidId) {
			Pattern p = Pattern.compile("\\s");
			androidId = p.matcher(androidId).replaceAll("");
		}

		String path = "http://stats.travelapp.example/egoRecord.do";

		// HashMap iteration order is not fixed, so the order of parameters in the query can vary.
		Map<String, String> params = new HashMap<String, String>();
		params.put("recordtype", "1");
		params.put("androidid", androidId);
		params.put("imei", imei);
		params.put("simCountryIso", simCountryIso);
		params.put("simSerialNumber", simSerialNumber);
		params.put("networkOperator", networkOperator);
		params.put("version", "2.1.1");
		params.put("module", module);
		params.put("marketIdentifie", "zytadmarket00013");

		final StringBuilder pathBuilder = new StringBuilder(path);

		pathBuilder.append('?');

		// Each pair is written as key=value&. Values are appended exactly as they are.
		for (final Map.Entry<String, String> entry : params.entrySet()) {
			pathBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		// Removes the final '&'. The map is never empty, so the last character is always that
		// separator.
		pathBuilder.deleteCharAt(pathBuilder.length() - 1);

		final URL url = new URL(pathBuilder.toString().trim());

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.setDoOutput(true);

		// A 1000 ms connect timeout keeps an unreachable server from stalling the caller for long.
		conn.setConnectTimeout(1000);

		// getResponseCode is what actually sends the request. The body is never read, and the
		// connection is released in every case.
		try {
			conn.getResponseCode();
		} finally {
			conn.disconnect();
		}

	}

	/**
	 * 自动升级
	 */

	private void searchUpdate() throws Exception {
		// Downloads the file at GlobalStatic.upgrade_link through UpdateApplication. Errors reach
		// the caller.
		UpdateApplication updateApplication = new UpdateApplication(
				MainActivity.this);
		URL url = new URL(UPDATEPATH);
		// The saved name is the text after the last '/'. A path ending in /x.apk gives x.apk.
		String fileName = UPDATEPATH.substring(UPDATEPATH.lastIndexOf("/") + 1);
		updateApplication.downFile(url, fileName);
	}

	/**
	 * Wraps sendGetRequest as a Runnable so the usage record is sent off the main thread. Failures
	 * are only printed.
	 */
	class SGRequestThread implements Runnable {

		public Context context;
		public String module;

		public SGRequestThread(final Context context, final String module) {
			this.context = context;
			this.module = module;
		}

		public void run() {
			try {
				sendGetRequest(context, module);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

	}

	private GridView gridview;
	
	// grid监听
		private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			// Every tap resets isGPS, so returning from a feature screen does not reshow the GPS
			// prompt. The tile is found by comparing its label; the scenic and card tiles set
			// StartEgo.isfree in opposite ways and clear GlobalStatic.map first.
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

				isGPS = true;
				MainGridViewData data = (MainGridViewData) parent.getAdapter().getItem(position);
				if(data.getGridViewName().equals("景点导游")){
					GlobalStatic.map.clear();
					StartEgo.isfree = false;
					Intent intent = new Intent(MainActivity.this, MainScenicActivity.class);
					startActivity(intent);
				}else if(data.getGridViewName().equals("门票打折")){
					Intent intent = new Intent(MainActivity.this, com.talvetro.ego.view.order.MainScenicActivity.class);
					startActivity(intent);
				}else if(data.getGridViewName().equals("旅游卡")){
					StartEgo.isfree = true;
					GlobalStatic.map.clear();
					Intent intent = new Intent(MainActivity.this, CardMainActivity.class);
					startActivity(intent);
				}else if(data.getGridViewName().equals("我的收藏")){
					GlobalStatic.temp_intent="wdep";
					Intent intent = new Intent(MainActivity.this,MyTabActivity.class);
					startActivityForResult(intent,1);
				}else if(data.getGridViewName().equals("旅游轨迹")){
					Intent intent = new Intent(MainActivity.this, MainMenuActivity.class);
					startActivity(intent);
				}else if(data.getGridViewName().equals("旅游攻略")){
					Intent intent = new Intent(MainActivity.this, GuideActivity.class);
					intent.putExtra("mode", 1);
					
					startActivity(intent);

				}else if(data.getGridViewName().equals("用户反馈")){
					UMFeedbackService.openUmengFeedbackSDK(MainActivity.this);

				}
			}
		};

		/**
		 * Feeds the seven home tiles to the grid, sizing each icon from the screen width.
		 */
		private final class ImageAdapter extends BaseAdapter {

			private MainActivity mContext;
			private LayoutInflater mLayoutInflater;
			private List<MainGridViewData> mainDataList;

			public ImageAdapter(MainActivity c, List<MainGridViewData> data) {
				mContext = c;
				mainDataList = data;
				mLayoutInflater = LayoutInflater.from(c);
			}

			public int getCount() {
				return mainDataList.size();
			}

			public MainGridViewData getItem(int position) {
				return mainDataList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Inflates the tile layout and stores a ViewHolder as its tag. It then sets the label
			 * and a scaled square icon.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				MainGridViewData data = getItem(position);
				View view = null;
				ViewHolder holder;
				if (null != view) {
					holder = (ViewHolder) view.getTag();
				} else {
					holder = new ViewHolder();
					view = mLayoutInflater.inflate(R.layout.main_gridview, null);
					holder.textView = (TextView) view.findViewById(R.id.mainGridView_name);
					holder.iamgeView = (ImageView) view.findViewById(R.id.mainGridView_image);
					view.setTag(holder);
				}

				// 赋值
				holder.textView.setText(data.getGridViewName());
				// Three icons per row after side margins that depend on screen width. At 640 px:
				// (640-160)/3 = 160. At 480 px: (480-120)/3 = 120. At any other width, such as 320
				// px: (320-80)/3 = 80.
				int width = mContext.getWindow().getWindowManager()
						.getDefaultDisplay().getWidth();
				if (mContext.getResources().getDisplayMetrics().widthPixels == 640) {
					width = (width - 80 * 2) / 3;
				} else {
					if (mContext.getResources().getDisplayMetrics().widthPixels == 480) {
						width = (width - 60 * 2) / 3;
					} else {
						width = (width - 40 * 2) / 3;
					}
				}
				// The icon is loaded by asset name and scaled to a width-by-width square.
				Bitmap imgbitMap = ImgUtil.zoomImg(mContext, data.getGridViewImage(), width, width);
				holder.iamgeView.setImageBitmap(imgbitMap);
				return view;
			}

			public class ViewHolder {
				private TextView textView;
				private ImageView iamgeView;
			}

		}

	
	
	//线程返回
	private Handler handler = new Handler() {

		// Handles all start-up steps on the main thread. Each case number is sent by one caller: 2
		// from getCityName, 4 from the timeout thread, 5 and 9 from the negative GPS button, and 8
		// from the positive one.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Dismisses the locating dialog. Only when online, it then sends the usage record on a
			// new thread and checks for an update.
			case 2:
				p.dismiss();
				if (StartEgo.mIsNetworkAvailable) {
					new Thread(new SGRequestThread(MainActivity.this, "")).start();
					try {
						searchUpdate();
					} catch (Exception e1) {
						handler.sendEmptyMessage(3);
					}
				}
				break;
			case 4:// 选择省份
				getProvince();
				break;
			// Re-checks the network first, because the GPS-declined path may run before
			// availability was updated.
			case 5:
				StartEgo.mIsNetworkAvailable = CommonUtil.checkNetwork(MainActivity.this);
				if (StartEgo.mIsNetworkAvailable) {
					try {
						searchUpdate();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			case 6:// 定位对话框
				showDialog();
				break;
			// getCityName ends by sending message 2, then new-reply notifications are turned on
			// for user feedback.
			case 7:
				getCityName();
				UMFeedbackService.enableNewReplyNotification(MainActivity.this, NotificationType.AlertDialog);
				break;
			case 8:
				// The thread field is used here only as a Runnable, so each message 8 starts a
				// fresh thread that posts message 7.
				new Thread(thread).start();// 线程定位获取城市名字
				break;
			// The saved city is read on a background thread, so there is no progress dialog for
			// handler case 2 to dismiss on this path.
			case 9:
				new Thread() {
					public void run() {
						// 判断GPS是否可用
						if (StartEgo.mISGoogleMapAvailable 
								&& StartEgo.mISGoogleGPSAvailable) {
							// A stored googlegps value of 0 turns off the Google GPS flag; a
							// missing value counts as 1.
							SharedPreferences settings = getSharedPreferences("GPS_Infos", MODE_PRIVATE);
							int GPS = settings.getInt("googlegps", 1);
							if (GPS == 0) {
								StartEgo.mISGoogleGPSAvailable = false;
							}
						}
						// Falls back to the built-in default name when no city was saved, and then
						// resolves the page city id as getCityName does.
						SharedPreferences settings = getSharedPreferences("CITYNAME_Infos", MODE_PRIVATE);
						GlobalStatic.cityname = settings.getString("cityNameValue","北京");
						ScenicBiz sb = new ScenicBiz(MainActivity.this);
						String temp = sb.getScenicNameById(GlobalStatic.cityname);
						if (temp != null && !"".equals(temp)) {
							GlobalStatic.currentPageCityId = temp;
						}
						GlobalStatic.currentPageCityName = GlobalStatic.cityname;

						// Sent directly from this background thread instead of through
						// SGRequestThread.
						if (StartEgo.mIsNetworkAvailable) {
							try {
								sendGetRequest(MainActivity.this, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
				// Runs at once on the main thread, without waiting for the background thread.
				UMFeedbackService.enableNewReplyNotification(MainActivity.this, NotificationType.AlertDialog);
				break;
			}
		}
	};

	public void close() {
		Intent intent = new Intent();
		// 设置Intentaction属性
		intent.setAction("OVER");
		// Broadcasts the OVER action so listening receivers can react, then finishes this
		// activity.
		sendBroadcast(intent);
		super.finish();
	}

	/**
	 * Only hops back to the main thread by posting message 7 to the handler, where getCityName
	 * runs.
	 */
	private Thread thread = new Thread() {
		public void run() {
			handler.sendEmptyMessage(7);
		}
	};
}
