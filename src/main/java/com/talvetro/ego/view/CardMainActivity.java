/*
 * Card information screen that sends all of its buttons through one shared click listener. Back
 * closes the screen, and the activation button opens Cardjihuo only when a network check passes.
 * One image button and the phone view both place a call, and the other image button opens
 * TBActivity. A handler rewrites the free-scenic text with figures taken from a FreeCardData
 * message. An analytics session is opened in onStart and closed in onStop, so each visible period
 * counts as one session.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.FreeCardData;

public class CardMainActivity extends Activity {
	TextView view1;
	ImageButton card_activation;
	ImageButton card_activation1;
	ImageButton card_buy;
	Button travel_card_activation;
	Button backButton;

	private OnClickListener mediaListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.travel_card_activation:
				// The check result is written to the static StartEgo field, so any code that reads
				// it afterwards sees this latest value.
				StartEgo.mIsNetworkAvailable = CommonUtil
						.checkNetwork(CardMainActivity.this);
				if (StartEgo.mIsNetworkAvailable) {
					intent = new Intent(CardMainActivity.this,Cardjihuo.class);
					startActivity(intent);
				}
				else {
					Toast.makeText(
							CardMainActivity.this,
							getResources().getString(R.string.no_network),
							Toast.LENGTH_LONG).show();

				}
				break;

			case R.id.card_activation:
				// Dials the free card number taken directly from the string resource.
				CommonUtil.makeCall(
						getResources().getString(
								R.string.get_free_card_phone),
						CardMainActivity.this);
				break;

			case R.id.card_activation1:
				intent = new Intent();
				intent.setClass(CardMainActivity.this, TBActivity.class);
				startActivity(intent);
				break;

			// The number comes from the view's tag, which onCreate sets to the same free card
			// number string.
			case R.id.phone:
				String num = (String) view.getTag();
				CommonUtil.makeCall(num, CardMainActivity.this);
				break;
			}
		}
	};
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message with what 0 carries a FreeCardData in obj; a message with what 1 only
			// shows a no-network toast.
			switch (msg.what) {
			case 0:
				FreeCardData freeCardData = (FreeCardData) msg.obj;

				TextView view = (TextView) findViewById(R.id.free_scenic_exression);
				String txtString = view.getText().toString();
				// The literal substrings "1200" and "60000" in the displayed text are replaced by
				// the count and sum only when the count is non-null. Otherwise the text is set
				// back unchanged.
				if (freeCardData.getCount() != null) {
					txtString = txtString.replace("1200", freeCardData
							.getCount());
					txtString = txtString
							.replace("60000", freeCardData.getSum());
				}
				view.setText(txtString);
				break;
			case 1:
				Toast.makeText(CardMainActivity.this, "没有可用的网络",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.free_card);

		View phone = findViewById(R.id.phone);
		phone.setOnClickListener(mediaListener);
		// The tag is read only when the view is clicked, so setting it after the listener is
		// attached is enough.
		phone.setTag(getResources().getString(R.string.get_free_card_phone));

		card_activation1 = (ImageButton) findViewById(R.id.card_activation1);
		card_activation = (ImageButton) findViewById(R.id.card_activation);
		travel_card_activation = (Button) findViewById(R.id.travel_card_activation);
		backButton = (Button) findViewById(R.id.backButton);
		card_activation1.setOnClickListener(mediaListener);
		card_activation.setOnClickListener(mediaListener);
		travel_card_activation.setOnClickListener(mediaListener);

		backButton.setOnClickListener(mediaListener);

		view1 = (TextView) findViewById(R.id.free_scenic_exression);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, which keeps each start and stop paired.
		FlurryAgent.onStartSession(CardMainActivity.this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(CardMainActivity.this);
	}

}
