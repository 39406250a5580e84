/*
 * Static helpers used across the app: device checks (GPS provider, active network, mounted
 * external storage, whether the maps library class can be loaded), a direct phone-call intent,
 * conversion of degrees to map microdegrees, and bitmap handling. getBitmap downloads and decodes
 * an image over HTTP, saveToSDcard writes a bitmap as PNG, and drawableToBitmap draws any Drawable
 * into a bitmap. The class holds no state.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.google.android.maps.GeoPoint;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 公共工具
 */
public class CommonUtil {

	/**
	 * GPS 是否打开
	 */
	public static boolean isGpsAvailable(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means there is no connection. A network that exists but is not yet
		// connected also counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 是否装有谷歌地图库
	 */
	public static boolean checkGoogleMapAvailable() {
		try {
			// Loading the class by name checks whether the maps add-on library is on the class
			// path. A missing class makes the method return false instead of throwing.
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * SD 卡是否可用
	 */
	public static boolean checkSDCard() {
		// Only the read/write mounted state counts, so read-only or unmounted storage returns
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 拨打电话
	 */
	public static void makeCall(String number, Activity activity) {
		// ACTION_CALL dials at once instead of opening the dialer, so the app needs the call-phone
		// permission for this to start.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		activity.startActivity(intent);
	}

	/**
	 * 经纬度转换为地图坐标
	 */
	public static GeoPoint convertToGeoPoint(double lat, double lon) {
		// GeoPoint takes integer microdegrees, e.g. 30.25 becomes 30250000. The cast truncates
		// toward zero, dropping anything past the sixth decimal.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable already holds a bitmap, and that same instance is returned, so the
		// caller shares it with the drawable.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 没有固有尺寸的图形按 1 像素画
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the canvas size so the drawable fills the whole bitmap, whatever
		// bounds it had before.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 把图片保存到 dirPath + fileName
	 */
	public static void saveToSDcard(String dirPath, String fileName, Bitmap bitmap)
			throws IOException {
		// A null bitmap is reported as an IOException so that callers handle it together with
		// write failures.
		if (bitmap == null) {
			throw new IOException("没有图片");
		}
		// The mkdirs result is ignored; if the folder can't be made, the FileOutputStream below
		// throws. The path is plain concatenation, so dirPath must end with a separator.
		new File(dirPath).mkdirs();
		FileOutputStream out = new FileOutputStream(dirPath + fileName);
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * 从网络取图片
	 */
	public static Bitmap getBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect timeout of 30 seconds, given in milliseconds.
		conn.setConnectTimeout(30 * 1000);
		InputStream in = conn.getInputStream();
		// decodeStream returns null for data it cannot decode, so callers can get null without an
		// exception.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		conn.disconnect();
		return bitmap;
	}

	/**
	 * 关闭流；关闭出错只打印
	 */
	public static void closeQuietly(Closeable c) {
		// Null is accepted so callers can pass streams that were never opened.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
