/*
 * Static state shared by the track screens and by the download, upload and packaging tasks. The
 * TrackAsync task and its row, progress bar and size label are looked up by track name in map,
 * listrow, listPb and listsize, and TrackAsync.onPostExecute removes all four entries. name and
 * progress carry the upload's title and percentage between Zip_File, which moves progress up to
 * 50, and UpDateTrackAsync.
 */
package com.talvetro.ego.util.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvetro.ego.view.track.TrackPhotosActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 轨迹模块共用的静态数据
 */
public class TrackUtil {
	public static String filepath = "/sdcard/ego";	//轨迹文件根目录
	public static boolean isTrack = false;		//本进程已打开轨迹跟踪界面
	public static boolean isEmailTrack = false;
	public static List<Handler> tracklistactivity = new ArrayList<Handler>();	//轨迹列表界面的handler
	public static List<TrackPhotosActivity> photosactivitys = new ArrayList<TrackPhotosActivity>();
	/**
	 * 地图上的照片图标，与itemizedoverlay.picturegeos下标一一对应
	 */
	public static List<ImageView> imageviewList = new ArrayList<ImageView>();
	/**
	 * 社区轨迹：轨迹名称 -> 下载地址，按服务器列表的顺序
	 */
	public static Map<String, String> value = new LinkedHashMap<String, String>();
	public static Map<String, TrackAsync> map = new HashMap<String, TrackAsync>();	//正在下载的任务
	public static List<Map<String, TrackAsync>> listTask = new ArrayList<Map<String, TrackAsync>>();
	public static HashMap<String, View> listrow = new HashMap<String, View>();
	public static HashMap<String, ProgressBar> listPb = new HashMap<String, ProgressBar>();
	public static HashMap<String, TextView> listsize = new HashMap<String, TextView>();
	public static String importnettrckurl = "http://mobile.travelguide.example/searchXml.do?xmlType=9";	//社区轨迹列表
	public static String name;		//正在上传的轨迹名称
	public static int progress;	//上传通知的进度

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory for images
		// without transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// The stream is closed whether decoding succeeds or not; a failure while closing is
			// ignored.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
