/*
 * Only opens the Umeng feedback SDK when created; the activity sets no layout and has no other
 * behavior.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.os.Bundle;

import com.feedback.UMFeedbackService;

/**
 * 这里只起到用来启用意见反馈sdk的作用。
 *
 */
public class FeekBackActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//友盟的意见反馈sdk
		UMFeedbackService.openUmengFeedbackSDK(this);

	}
	

}
