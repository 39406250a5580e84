// Stand-in for the UMeng analytics SDK com.mobclick.android.MobclickAgent: nothing is reported.
package com.mobclick.android;

import android.content.Context;

public final class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
