/*
 * Builds a popup showing one track photo with its title, time and coordinates, taken from the
 * picture row that matches the track id and file path. The constructor measures the screen and
 * builds the popup at once; show_TrackPhoto then toggles it, with a top offset chosen by screen
 * height. The photo is decoded at reduced size, and tapping it opens Photo_ViewPopupWindow. The
 * bitmap is recycled when the popup is dismissed.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.view.R;

public class TrackPhotoPopopWindow {
	private Context context;
	private PopupWindow muenpopup;
	private Bitmap photo;
	private View view;
	private int track_id;
	private String picfile;
	private DisplayMetrics dm;
	/**
	 * Set only from the picture row's name column and passed on to the full-size view.
	 */
	private String title="";
	public TrackPhotoPopopWindow(final Context context,View view,int track_id,String picfile) {
		this.context = context;
		this.view = view;
		this.track_id = track_id;
		this.picfile = picfile;
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
				dm);
		initMuenPopupMenu();
	}

	private void initMuenPopupMenu() {

		PictureDbAdapter picDb = new PictureDbAdapter(context);
		picDb.open();
		// Every field read below is guarded by the same row-count check, so a missing row leaves
		// the text views unset.
		Cursor cur = picDb.getPictures(track_id,picfile);
		if(cur.getCount() !=0){
			cur.moveToFirst();
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.track_photoview_row, null);
		TextView name = (TextView) v.findViewById(R.id.track_photoview_name);
		TextView time = (TextView) v.findViewById(R.id.track_photoview_time);
		TextView lon = (TextView) v.findViewById(R.id.track_photoview_lon);
		TextView lat = (TextView) v.findViewById(R.id.track_photoview_lat);
		if(cur.getCount() !=0){
			// Column 8 is the title; names longer than 7 characters become the first 6 plus "...",
			// e.g. "Morning walk" gives "Mornin...", while a 7-character name is shown whole.
			String trackname = cur.getString(8);
			if(trackname !=null && !trackname.equals("") && !trackname.equals("null")){
				if(trackname.length()>7)
					title =trackname.substring(0, 6)+"...";
				else
					title = trackname;
				name.setText("标题:"+title);
			}
			else{
				// Fallback title is the file name from the column 2 path; "/sd/pics/a.jpg" gives
				// "a", and the extension is stripped only when the path contains ".png" or ".jpg".
				String photopath = cur.getString(2);
				if(photopath != null && !photopath.equals("null") && !photopath.equals("") && photopath.contains("/")){
					int index1 = photopath.lastIndexOf("/");
				if(photopath.contains(".png") || photopath.contains(".jpg")){
					int index2 = photopath.lastIndexOf(".");
					name.setText("标题:"+photopath.substring(index1+1, index2));
				}
				else	
					name.setText("标题:"+photopath.substring(index1+1, photopath.length()));
			}else{name.setText("标题:");}
			}
			time.setText(cur.getString(7));
		 
			// Columns 3 and 4 are shown as longitude and latitude with °E and °N suffixes.
			lon.setText(String.valueOf(cur.getString(3))+"°E");
			lat.setText(String.valueOf(cur.getString(4))+"°N");
		}
		ImageView pic = (ImageView) v.findViewById(R.id.track_photoview_pic);
        BitmapFactory.Options opts = new BitmapFactory.Options();                                            
        // Subsampling keeps the decoded bitmap much smaller than the file.
        opts.inSampleSize = 3;	
        photo = BitmapFactory.decodeFile(picfile, opts);
       
		Drawable drawable = new BitmapDrawable(photo);
		pic.setBackgroundDrawable(drawable);
		pic.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Drawable drawable = new BitmapDrawable(photo);
				Photo_ViewPopupWindow ph = new Photo_ViewPopupWindow(context,view,title,drawable);
				ph.show_Photo();
			}
		});
		muenpopup = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		muenpopup.setFocusable(true);
		muenpopup.update();
		// Recycles the bitmap once the popup closes, so a dismissed popup cannot show its photo
		// again.
		muenpopup.setOnDismissListener(new OnDismissListener() {
			
			public void onDismiss() {
				if (photo != null && !photo.isRecycled() && !photo.equals("")) {
					photo.recycle();
					photo = null;
				}
				
			}
		});
		cur.close();
		picDb.close();
	}

	/**
	 * Toggles the popup: a second call dismisses it and recycles the photo. Otherwise it is shown
	 * at the top, offset 40 px for 960-high screens, 32 px for 854 or 800, and 20 px for any other
	 * height.
	 */
	public void show_TrackPhoto() {
		if (muenpopup != null) {
			if (muenpopup.isShowing()){
				muenpopup.dismiss();
				if(photo != null && !photo.isRecycled()){
					photo.recycle();
				}
			}
			else{
				if(dm.heightPixels == 960){
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 40);
				}
				else if(dm.heightPixels == 854){
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 32);
				}
				else if(dm.heightPixels == 800){
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 32);
				}
				else
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 20);
			}
		}
	}

}
