/*
 * Opens a chooser to send the file named by the "Email" extra as an application/octet-stream
 * attachment. The activity finishes when the chooser returns request code 1, whatever the result.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class SendEmailActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        
        String name = intent.getStringExtra("Email");

		// With no "Email" extra, name is null and the File constructor throws
		// NullPointerException.
		File email = new File(name);		
		Intent sendemail= new Intent(Intent.ACTION_SEND);
		sendemail.setType("application/octet-stream");
        sendemail.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(email));
        startActivityForResult(Intent.createChooser(sendemail, "EMail"), 1);

	}
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (requestCode == 1){
		    try {
		    	finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
}
