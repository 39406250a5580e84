/*
 * Shows the order user's QR code: onCreate opens a loading dialog and posts message 1 with a 200
 * ms delay, and the handler then runs init, which fetches the QR code data for
 * GlobalStatic.menu_orderUserId, loads its picture into the ImageView and finally closes the
 * dialog.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.wdep.QRCodeData;
import com.talvetro.ego.util.wdep.QRCodeUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.route.CommonDialog;

public class QRCodeActivity extends Activity{
	
	private QRCodeUtil qRCodeUtil;
	private QRCodeData qRCodeData;
	private ImageView pic;
	private Bitmap bitMap;

	private CommonDialog commonDialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.wdep_qrcode_detail);
	    
	    pic = (ImageView)findViewById(R.id.pic);
	    
	    commonDialog = new CommonDialog(this);
		commonDialog.show("数据加载中...");
		// Load the QR code shortly after the loading dialog is shown
		mHandler.sendEmptyMessageDelayed(1, 200);

	}

	/**
	 * Any exception, including the NullPointerException from a null data object, reaches the
	 * handler, which shows a toast instead of an image.
	 */
	public void init() throws Exception {
		if (qRCodeUtil == null) {
			qRCodeUtil = new QRCodeUtil();
		}
		// getQRCodeUrl appends the order user id to the request address, so the code shown is tied
		// to that user.
		qRCodeData = qRCodeUtil.getQRCodeData(getQRCodeUrl());
		bitMap = CommonUtil.getBitmap(qRCodeData.getPic_url());
		pic.setImageBitmap(bitMap);

	}
	
	private String getQRCodeUrl(){
		String requestURL = "http://mobile.travelapp.example/searchPlanar.do?userId=" + GlobalStatic.menu_orderUserId;
		return requestURL;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					init();
				} catch (Exception e) {
					Toast.makeText(QRCodeActivity.this, "您没有二维码", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// Runs after both success and failure, so the dialog never stays open once message
				// 1 is handled.
				commonDialog.miss();
				break;

			default:
				break;
			}
		}
	};
}
