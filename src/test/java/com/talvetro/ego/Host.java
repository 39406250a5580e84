/*
 * Puts the test process into a known device state and pumps the main looper for work done on other
 * threads. device starts and resets the stub server, mounts external storage and empties
 * /sdcard/ego; run and texts are used after screens are built.
 */
package com.talvetro.ego;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowEnvironment;

import com.talvetro.ego.server.StubServer;

/** 测试与启动共用：做设备的那一份——存储卡、联网、服务器 */
public class Host {

	/** 启动替身服务器并让应用的 HTTP 走它；挂上存储卡并清空 /sdcard/ego */
	public static void device() {
		StubServer.start();
		StubServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File("/sdcard/ego"));
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete; listFiles returns null
	 * for plain files and missing paths, which ends the recursion, and failed deletes are ignored.
	 */
	public static void delete(File f) {
		File[] list = f.listFiles();
		if (list != null)
			for (File c : list)
				delete(c);
		f.delete();
	}

	/** 等工作线程 ms 毫秒，其间不断空转主线程 */
	public static void run(long ms) {
		// Idles at least once and sleeps in 50 ms steps so other threads can post results, and
		// idles once more after the deadline for anything posted during the last sleep. Example:
		// run(100) idles about three times.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 视图里显示着的各段文字，以“|”相连 */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden view adds nothing and its children are not visited. Example: a visible layout
		// holding texts "A" and "B" gives "A|B|".
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
