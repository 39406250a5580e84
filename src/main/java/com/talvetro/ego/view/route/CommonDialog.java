/*
 * Wraps one ProgressDialog that is created on the first show and reused after that, so callers can
 * show it with a new message and dismiss it; a cancelable choice made before that first show is
 * kept and applied when the dialog is created.
 */
package com.talvetro.ego.view.route;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonDialog {
	
	private ProgressDialog progressDialog;
	private Context context;
	private String message;
	private Boolean cancelable;
	public CommonDialog(Context context){
		this.context = context;
	}
	public void show(String msg){
		if(progressDialog ==null){
			progressDialog = new ProgressDialog(context);
			if(cancelable != null){
				progressDialog.setCancelable(cancelable);
			}
		}
		message = msg;
		progressDialog.setMessage(msg);
		progressDialog.show();
		
	}
	public void miss(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	public void setCancelable(boolean bool){
		cancelable = bool;
		if(progressDialog!=null){
			progressDialog.setCancelable(bool);
		}
	}
}
