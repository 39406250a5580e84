/*
 * Static helpers used across the app: IDs built from a timestamp plus random digits, a request
 * timer held in two static fields, a cached screen density, builders for alert, toast and progress
 * dialogs, a connectivity check, SharedPreferences read and write through a Map, process shutdown,
 * an email pattern test and a count of pending download tasks. Timing needs setStartTime, then
 * setEndTime, then getResponseTime or getResponseFormatTime. The dialog builders return created
 * but unshown dialogs, while toasts are shown at once. getTaskCount adds in-memory queue sizes to
 * database counts chosen by three static flags on the download list activities.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.talvetro.ego.db.DatabaseOpeation;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.UserData;
import com.talvetro.ego.util.DownManagerUtil;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.wdep.SceneryDownListActivity;
import com.talvetro.ego.view.wdep.StrategyDownListActivity;
import com.talvetro.ego.view.wdep.TrackDownListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	工具类，获取唯一ID、获取系统时间
 */
public class Util {

	public static final boolean DEBUG_V = true;
	
	/**
	 * One shared formatter; its pattern yields 17 digits, so getUID returns 20 characters once
	 * three random digits are appended.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private static Random random = new Random();
	
	/**
	 * 获取唯一ID：当前时间加三位随机数字
	 */
	public static String getUID(){
		
		// Each nextInt(10) gives one digit from 0 to 9, so IDs made in the same millisecond differ
		// only by one of 1000 possible three-digit suffixes.
		return new StringBuilder(sdf.format(new Date())).append(random.nextInt(10)).append(random.nextInt(10)).append(random.nextInt(10)).toString();
	}
	
	public static long getCurrentTime(){
		return System.currentTimeMillis();
	}

	/**
	 * Static, so the whole process keeps a single timing window; every setStartTime or setEndTime
	 * call replaces the earlier value.
	 */
	public static long requestStartTime = 0L;
	public static long requestEndTime = 0L;
	
	public static void setStartTime(){
		requestStartTime = System.currentTimeMillis();
	}

	public static void setEndTime(){
		requestEndTime = System.currentTimeMillis();
	}

	public static float millisToScecond(long times){
		// Example: 1500 ms gives 1.5.
		return (float) times /1000;
	}
	
	/**
	 * Example: start 1000 and end 3250 give 2250 ms, so 2.25 seconds; if setEndTime has not run
	 * since the last setStartTime, the result is negative or belongs to an earlier request.
	 */
	public static float getResponseTime(){
		return (float) (requestEndTime - requestStartTime)/1000;
	}
	
	public static String getResponseFormatTime(){
		// Five decimal places, so 2.25 becomes "2.25000"; String.format uses the default locale,
		// so the decimal separator can be a comma.
		return String.format("%.05f", getResponseTime());
	}
	
	
	/**
	 * -1 marks "not read yet"; the first getDensity call fills it, and later calls return the
	 * cached value without using their context.
	 */
	private static float sDensity = -1f;
	
	public static float getDensity(Context context){
		if(-1f == sDensity){
			Log.v("Configuration", "retrieve density...");
			
			Resources r = context.getResources();
			DisplayMetrics dm = r.getDisplayMetrics();
			
			sDensity = dm.density;
		}
		
		return sDensity;
	}
	
	/**
	 * The dialog is created but not shown; the caller must call show(). The empty listener only
	 * lets the button appear, and AlertDialog dismisses itself on button clicks.
	 */
	public static Dialog showDialog(int msg,Context context){
		Dialog dialog  = new AlertDialog.Builder(context)
		 			.setTitle(R.string.msgTitle)
		 			.setMessage(msg)
		 			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
		return dialog;
	}
	/**
	 * Shown immediately and centred; the returned Toast lets the caller cancel it early.
	 */
	public static Toast showToast(String text, Context context) {
		android.widget.Toast toast=Toast.makeText(context, text, Toast.LENGTH_SHORT);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();
		return toast;
	
	
	}
	/**
	 * Same as the String version, but the text is a string resource id.
	 */
	public static Toast showToast(int text, Context context) {
		android.widget.Toast toast=Toast.makeText(context, text, Toast.LENGTH_SHORT);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();
		return toast;
	
	
	}
	/**
	 * Both buttons only dismiss, so the caller cannot tell from this dialog which one was pressed.
	 */
	public static Dialog showNDialog(int msg,Context context){
		Dialog dialog  = new AlertDialog.Builder(context)
		 			.setTitle(R.string.msgTitle)
		 			.setMessage(msg)
		 			.setNegativeButton(R.string.btn_reset, new DialogInterface.OnClickListener() {
		 				
		 				@Override
		 				public void onClick(DialogInterface dialog, int which) {
		 					
		 				}
		 			})
		 			.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
		return dialog;
	}
	public static Dialog showDialog(String msg,Context context){
		Dialog dialog  = new AlertDialog.Builder(context)
		 			.setTitle(R.string.msgTitle)
		 			.setMessage(msg)
		 			.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
		return dialog;
	}
	
	/**
	 * Only the version title triggers a database read; every other title gives a plain message
	 * dialog.
	 */
	public static Dialog showDialog(int title,int msg,Context context){
		Dialog dialog ;
		if(title==R.string.version_title){
			DatabaseOpeation dop=new DatabaseOpeation(context);
			SQLiteDatabase sld=dop.getWritableDatabase();
			// Parameterised lookup of the "version" key; only the first matching row is read.
			String sql="select sysValue from sysparameter where syskey=?";
			String[] params={"version"};
			// Stays null when no row matches or the query throws, and the message then shows the
			// text "null".
			String version=null;
			Cursor cursor=null;
			try{
			cursor=sld.rawQuery(sql, params);
			if(cursor.moveToNext()){
				version=cursor.getString(cursor.getColumnIndex("sysValue"));
			}
			}catch(Exception e){
				e.printStackTrace();
				
			}finally{
				// The cursor and database are closed whether or not the query succeeded.
				if(cursor!=null)cursor.close();
				if(sld!=null)sld.close();
			}
		

			 // The message is the version line, a newline, then the resolved msg string.
			 dialog  = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage("软件版本："+version+" \n"+context.getString(msg))
					.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		}else{
			 dialog  = new AlertDialog.Builder(context)
		 			.setTitle(title)
		 			.setMessage(msg)
		 			.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
		}
		return dialog;
	}
	public static Dialog showDialog(String title,String msg,Context context){
		Dialog dialog  = new AlertDialog.Builder(context)
		 			.setTitle(title)
		 			.setMessage(msg)
		 			.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
		return dialog;
	}
	
	/**
	 * Cancel only dismisses, and okbtnListener runs on the positive button; with a null listener
	 * that button still dismisses the dialog.
	 */
	public static Dialog showDialog(String title,String msg,Context context ,DialogInterface.OnClickListener okbtnListener){
		Dialog dialog  = new AlertDialog.Builder(context)
		 			.setTitle(title)
		 			.setMessage(msg)
		 			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		 				
		 				@Override
		 				public void onClick(DialogInterface dialog, int which) {
		 					
		 				}
		 			})
		 			.setPositiveButton(R.string.queding, okbtnListener).create();
		return dialog;
	}
	/**
	 * Not cancelable, so back or outside touches leave it open; the caller must show it and later
	 * dismiss it.
	 */
	public static ProgressDialog createProgressDialog(Activity ac){
		ProgressDialog pro = new ProgressDialog(ac);
		pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pro.setTitle("提示");  
		 pro.setMessage("加载中...");  
		 pro.setIndeterminate(false); 
		 pro.setCancelable(false);
		 
		 return pro;
	}
	/**
	 * 检测网络状态
	 */
	public static boolean hasInternet(Activity activity) {
		
		
		boolean isRoaming = false; // 判断当Active是wifi连接时，是否在漫游所用。
		
		// Only the active network is checked, whether it is Wi-Fi or mobile.
		ConnectivityManager conn = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 看当前连着的网络（WiFi 或手机网络）
		NetworkInfo mobileNI = conn.getActiveNetworkInfo();
		// When the active network is CONNECTED this block is skipped and true is returned; false
		// comes only when there is no active network, or when it is neither CONNECTED nor
		// isConnected().
		if (mobileNI == null || mobileNI.getState() != NetworkInfo.State.CONNECTED) {
		if (mobileNI != null && mobileNI.isConnected()) {
		// mobile network
			if (mobileNI.isRoaming()) {
			// roaming
				isRoaming = true;
			}
		} else {
			return false;
		}
		
		}
		return true;
	
	}
	

	
	
	/**
	 * Each map entry is written according to its runtime type; values of any other type, including
	 * null, are skipped. Keys go through String.valueOf, so a null key is stored as "null".
	 * commit() writes all entries at once and blocks until the write finishes.
	 */
	public static void setSharedData(Context mContext,String name,int mode,Map map)
	  {   
	    //通过实例化一个SharedPreferences对象来得到SharedPreferences对象 
	    SharedPreferences settings=mContext.getSharedPreferences(name,mode);   
	    //生成一个SharedPreferences.Editor接口对象，并用这个对象操作SharedPreferences对象。 
	    SharedPreferences.Editor data=settings.edit();
		

	    //要放入的值可以放到一个map中去    
	    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {   
	        Map.Entry entry = (Map.Entry) it.next();   
	        Object value = entry.getValue(); 
	        if (value instanceof Integer) {  
	        	// The toString and parse round trip gives back the same int; the same holds for
	        	// the Boolean, Float and Long branches below.
	        	data.putInt(String.valueOf(entry.getKey()), Integer.parseInt(value.toString()));
	        } else if (value instanceof Boolean) {  
	        	data.putBoolean(String.valueOf(entry.getKey()), Boolean.parseBoolean(value.toString()));
	        } else if (value instanceof String) {  
	        	data.putString(String.valueOf(entry.getKey()), value.toString());
	        } else if (value instanceof Float) {  
	        	data.putFloat(String.valueOf(entry.getKey()), Float.parseFloat(value.toString()));
	        } else if (value instanceof Long) {  
	        	data.putLong(String.valueOf(entry.getKey()), Long.parseLong(value.toString()));
	        } else if (value instanceof UserData) { 
	        	// UserData is stored only as its toString text, so reading it back gives a String,
	        	// not a UserData.
	        	data.putString(String.valueOf(entry.getKey()), value.toString());

	        }  
	    }   
	    //提交所有的修改							    
	    data.commit();   
		
	  } 

	/**
	 * Returns every stored key with the type it was written as, for example an Integer for keys
	 * written by putInt.
	 */
	public  static Map getDataByShared(Context mContext,String name,int mode){
		SharedPreferences sharedPre=mContext.getSharedPreferences(name,mode);   
		    return sharedPre.getAll(); 
		    
		   
	}
	

   public Map<Integer, Integer> getScreenSize(Activity ac){
	   DisplayMetrics dm = new DisplayMetrics();
	   ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
  return null;
	   
   }
  
	/**
	 * Asks the ActivityManager to restart this package, then ends the VM; System.exit never
	 * returns, so callers should save state first.
	 */
	public static void killApp(Activity activity) {

		ActivityManager activityMan = getActivityManager(activity);
		activityMan.restartPackage(activity.getPackageName());
		System.exit(0);
	}

   public static ActivityManager getActivityManager(Activity activity) {
		return (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
	}
  
   public static AssetManager getAssetsManger(Context context){
	  AssetManager assetsManager = context.getAssets();
	  return assetsManager;
   }
   
   /**
    * Walks the list of running processes and kills any whose name equals the fixed string; if none
    * match, nothing happens.
    */
   public static void killprocess(Context context) {

		ActivityManager activityMan = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();
	int len=	process.size();
		for(int i=0;i<len;i++){
			
			if(process.get(i).processName.equals("com.zyt.systravel.activity")){
				
				android.os.Process.killProcess(process.get(i).pid);
			}
		}
	}
  
   public static boolean isEmail(String strEmail) { 

       String strPattern = ".+@.+\\..+";
       Pattern p = Pattern.compile(strPattern);
       Matcher m = p.matcher(strEmail);
       return m.matches();

      }
   
   /**
    * The base is the sizes of the three in-memory task collections. Strategy records are added
    * only when strategyUpload is set. Download list items are added with every type when both
    * trackUpload and sceneryUpload are set, only the track type when trackUpload is set alone, and
    * only the scenic type when sceneryUpload is set alone. Example: sizes 2, 1 and 0, 3 strategy
    * records and only strategyUpload set give 6.
    */
   public static int getTaskCount(Context context){
	   int allCount = 0;
	   if(StrategyDownListActivity.strategyUpload && TrackDownListActivity.trackUpload && SceneryDownListActivity.sceneryUpload){
			DownListBiz dlb = new DownListBiz(context);
			StrategyListBiz slb = new StrategyListBiz(context);
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size()+
		   slb.strategyExistDownRecordCount(DownListBiz.undone)+dlb.getItemesCount(DownListBiz.undone);
	   }else if(StrategyDownListActivity.strategyUpload && TrackDownListActivity.trackUpload && !SceneryDownListActivity.sceneryUpload){
		   StrategyListBiz slb = new StrategyListBiz(context);
		   DownListBiz dlb = new DownListBiz(context);
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size()+
		   slb.strategyExistDownRecordCount(DownListBiz.undone)+dlb.getItemesCount(DownListBiz.undone,DownListBiz.track_type);
	   }else if(StrategyDownListActivity.strategyUpload && !TrackDownListActivity.trackUpload && SceneryDownListActivity.sceneryUpload){
		   StrategyListBiz slb = new StrategyListBiz(context);
		   DownListBiz dlb = new DownListBiz(context);
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size()+
		   slb.strategyExistDownRecordCount(DownListBiz.undone)+dlb.getItemesCount(DownListBiz.undone,DownListBiz.scenic_Type);
	   }else if(!StrategyDownListActivity.strategyUpload && TrackDownListActivity.trackUpload && SceneryDownListActivity.sceneryUpload){
		   DownListBiz dlb = new DownListBiz(context);
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size()+
		   dlb.getItemesCount(DownListBiz.undone);
	   }else if(!StrategyDownListActivity.strategyUpload && !TrackDownListActivity.trackUpload && SceneryDownListActivity.sceneryUpload){
		   DownListBiz dlb = new DownListBiz(context);
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size()+
		   dlb.getItemesCount(DownListBiz.undone,DownListBiz.scenic_Type);
	   }else if(!StrategyDownListActivity.strategyUpload && TrackDownListActivity.trackUpload && !SceneryDownListActivity.sceneryUpload){
		   DownListBiz dlb = new DownListBiz(context);
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size()+
		   dlb.getItemesCount(DownListBiz.undone,DownListBiz.track_type);
	   }else if(StrategyDownListActivity.strategyUpload && !TrackDownListActivity.trackUpload && !SceneryDownListActivity.sceneryUpload){
		   StrategyListBiz slb = new StrategyListBiz(context);
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size()+
		   slb.strategyExistDownRecordCount(DownListBiz.undone);
	   }else{
		   // All three flags are false, so no database is queried and only the in-memory tasks are
		   // counted.
		   allCount = DownManagerUtil.listTask.size()+Utils.listTask.size()+TrackUtil.map.size();
	   }
	   return allCount;
   }
}
