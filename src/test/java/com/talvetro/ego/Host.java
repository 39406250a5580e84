package com.talvetro.ego;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.os.Environment;
import android.os.Looper;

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

	public static void delete(File f) {
		File[] list = f.listFiles();
		if (list != null)
			for (File c : list)
				delete(c);
		f.delete();
	}

	/** 等工作线程 ms 毫秒，其间不断空转主线程 */
	public static void run(long ms) {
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
}
