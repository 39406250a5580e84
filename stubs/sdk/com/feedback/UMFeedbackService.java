// Stand-in for the UMeng feedback SDK com.feedback.UMFeedbackService: no feedback screen, no reply notices.
package com.feedback;

import android.content.Context;

public final class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
