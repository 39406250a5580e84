/*
 * Displays one track photo at full size with its name, time and description, all read by index
 * from the static lists of TrackPhotosActivity, so those lists must be filled before this screen
 * starts. The edit button opens PictureDescEditPopupWindow on the description view. The share
 * button requests a Weibo authorize URL and passes it, the current description and the photo path
 * to TrackPhotoWeibologinActivity. The decoded bitmap is recycled when the screen is destroyed.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.weibo.net.WeiboException;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.util.track.BitmapDecoder;
import com.talvetro.ego.view.R;

/**
 * 照片大图：显示名称、时间和描述，可以编辑描述，也可以分享到新浪微博。
 * "pic"是TrackPhotosActivity中照片列表的下标
 */
public class TrackBigPhotoActivity extends Activity {
	private Bitmap photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_photos_imageview);
		// A missing "pic" extra means index 0; an index past the end of ImageList throws.
		int pic = getIntent().getIntExtra("pic", 0);
		final String path = TrackPhotosActivity.ImageList.get(pic);
		// Kept in a field so onDestroy can recycle it.
		photo = new BitmapDecoder(this).getPhotoItem(path, 2);
		((ImageView) findViewById(R.id.track_photos_imagerow)).setImageBitmap(photo);
		((TextView) findViewById(R.id.track_bigphoto_name)).setText(TrackPhotosActivity.nameList.get(pic));
		((TextView) findViewById(R.id.track_bigphoto_time)).setText(TrackPhotosActivity.timeList.get(pic));
		final TextView desc = (TextView) findViewById(R.id.track_bigphoto_desc);
		desc.setText(TrackPhotosActivity.descList.get(pic));

		findViewById(R.id.track_bigphoto_backmenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.track_bigphoto_editmenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new PictureDescEditPopupWindow(TrackBigPhotoActivity.this, v, path, desc.getText().toString(), desc)
						.show_PictureDescEditPopupWindow();
			}
		});
		// 分享到新浪微博：先授权，授权后在TrackPhotoWeibologinActivity中发送
		findViewById(R.id.trackphoto_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!CommonUtil.checkNetwork(TrackBigPhotoActivity.this)) {
					Toast.makeText(TrackBigPhotoActivity.this, R.string.no_network, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					Intent i = new Intent(TrackBigPhotoActivity.this, TrackPhotoWeibologinActivity.class);
					i.putExtra("url", ShareMenuPopupWindow.getAuthorizeUrl(TrackBigPhotoActivity.this));
					// Read at click time, so text changed through the edit popup is what gets
					// shared.
					i.putExtra("desc", desc.getText().toString());
					i.putExtra("path", path);
					startActivity(i);
				} catch (WeiboException e) {
					Toast.makeText(TrackBigPhotoActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips a bitmap that is null or was already recycled.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
		}
	}
}
