/*
 * Launches the camera to write a photo to My_Trip/My_Photos/<name>.jpg under TrackUtil.filepath,
 * then returns. The path goes back in "picFile" only when the camera reports success and the file
 * exists.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.talvetro.ego.util.track.TrackUtil;

import java.io.File;

/**
 * 拍照：用相机把照片存为My_Trip/My_Photos/<name>.jpg，成功时在"picFile"中返回照片路径
 */
public class CameraActivity extends Activity {
	private File picFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(TrackUtil.filepath + "/My_Trip/My_Photos/");
		dir.mkdirs();
		picFile = new File(dir, getIntent().getStringExtra("name") + ".jpg");
		// The camera is launched only on first creation, so recreating the activity does not open
		// it a second time.
		if (savedInstanceState == null) {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image straight to this file.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(i, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Otherwise no result is set, so the caller receives RESULT_CANCELED.
		if (resultCode == RESULT_OK && picFile.exists()) {
			Intent intent = new Intent();
			intent.putExtra("picFile", picFile.getPath());
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
