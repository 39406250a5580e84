/*
 * Shows the free-card page. onCreate opens a loading dialog, wires the phone view and two card
 * buttons to one click listener, and starts a thread that fetches a FreeCardData from
 * PriceOfFreeCard. The thread sends the result to myHandler as message 0, or sends message 1 if
 * the fetch throws, so the text is updated on the UI thread. Back brings MainActivity forward
 * instead of finishing this page.
 */
package com.talvetro.ego.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.FreeCardData;
import com.talvetro.ego.service.request.PriceOfFreeCard;

/**
 * 申请免费卡
 */
public class MoreActivity extends CommonActivity {
	
	ImageButton card_activation1,card_activation;
	TextView view1;
	private ProgressDialog progressDialog;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog is shown before super.onCreate and the layout so it is visible while the
		// fetch runs; it is made cancelable further down.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.loading));
		progressDialog.show();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_card);
		View view = findViewById(R.id.phone);
		view.setOnClickListener(mediaListener);
		// The phone view carries its number as a tag, which the listener reads back and passes to
		// CommonUtil.makeCall.
		view.setTag(getResources().getString(R.string.get_free_card_phone));
		progressDialog.setCancelable(true);
		card_activation1=(ImageButton)findViewById(R.id.card_activation1);
		card_activation=(ImageButton)findViewById(R.id.card_activation);
		card_activation1.setOnClickListener(mediaListener);
		card_activation.setOnClickListener(mediaListener);

		view1 = (TextView) findViewById(R.id.free_scenic_exression);
		new Thread(){
			public void run(){
				try {
					FreeCardData  data = PriceOfFreeCard.getPrice();
					// A null result is replaced by fallback count and sum values, so message 0
					// never carries a null object.
					if(data == null){
						data = new FreeCardData();
						data.setCount("1000");
						data.setSum("50000");
					}
					Message msg  = Message.obtain(myHandler, 0,data);
					myHandler.sendMessage(msg);
					progressDialog.dismiss();
				} catch (Exception e) {
					myHandler.sendEmptyMessage(1);
					progressDialog.dismiss();
				}
			}

		}.start();
	}
    Handler myHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case 0:
				FreeCardData data = (FreeCardData)msg.obj;
				 TextView view = (TextView)findViewById(R.id.free_scenic_exression);
				 String txtString = view.getText().toString();
				 if(data.getCount() != null){
					 // Occurrences of "1200" and "60000" in the layout text are swapped for the
					 // fetched count and sum. If the count is null, the text is left unchanged.
					 txtString = txtString.replace("1200", data.getCount());
					 txtString = txtString.replace("60000", data.getSum());
				 }
				 view.setText(txtString);	
				break;
			case 1:
				Toast.makeText(MoreActivity.this, "没有可用的网络", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    private View.OnClickListener mediaListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone:
				CommonUtil.makeCall((String)v.getTag(),MoreActivity.this);
				break;
			case R.id.card_activation:
				// Card activation opens Cardjihuo only when StartEgo reports a network; otherwise
				// a no-network toast is shown.
				if(StartEgo.mIsNetworkAvailable){
					Intent cardjihuoIntent = new Intent(MoreActivity.this,
							Cardjihuo.class);
					MoreActivity.this.startActivity(cardjihuoIntent);
				}else{
					Toast.makeText(MoreActivity.this, MoreActivity.this.getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.card_activation1:
				CommonUtil.makeCall("4005550100",MoreActivity.this);
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK==keyCode){
        	Intent intent=new Intent();
        	intent.setClass(MoreActivity.this, MainActivity.class);
        	// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
        	// stacking a new one. Returning true skips the default back handling, so this activity
        	// is not finished.
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        	return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void stopPayAudio() {
		
	}
	
	

}
