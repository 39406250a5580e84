/*
 * Full-screen popup for editing the description of one picture, keyed by its file path. The
 * constructor builds the whole popup at once. Its title is the file name plus a fixed suffix, and
 * its field starts with the current description. Save writes the text through PictureDbAdapter,
 * copies it into the caller's TextView, and closes the popup. show_PictureDescEditPopupWindow
 * toggles visibility.
 */
package com.talvetro.ego.view.track;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;

public class PictureDescEditPopupWindow {
	
	private Context context;
	private PopupWindow muenpopup;	
	private View view;	
	private String picname;
	private String desccontent;
	private TextView desctext;
	
	public PictureDescEditPopupWindow(Context context, View view,String picname,String desccontent,TextView desc) {
		this.context = context;
		this.view = view;
		this.picname = picname;
	    this.desctext = desc;
	    this.desccontent = desccontent;
		initMuenPopupMenu();
	}
	
	private void initMuenPopupMenu() {
		LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = lInflater.inflate(
				R.layout.track_picture_desc, null);
		TextView title = (TextView) v.findViewById(R.id.picdesc_title);
		// With no slash, lastIndexOf gives -1, so index1 + 1 is 0 and the cut starts at the
		// beginning of the name.
		int index1 = picname.lastIndexOf("/");
		// The test looks for ".jpg" or ".png" anywhere in the path, then cuts at the first dot
		// after the last slash. "/sdcard/a.b.jpg" gives "a", while "/sdcard/p1.jpeg" matches
		// neither and keeps "p1.jpeg".
		if(picname.contains(".jpg") || picname.contains(".png")){
		   int index = picname.indexOf(".", index1 + 1);
		   title.setText(picname.substring(index1+1, index)+"照片标题编辑");
		}else{
		   title.setText(picname.substring(index1+1, picname.length())+"照片标题编辑");	
		}		
		final EditText desc = (EditText) v.findViewById(R.id.picdesc);
		desc.setText(desccontent);
		Button save = (Button) v.findViewById(R.id.picdesc_save);
		Button cancel = (Button) v.findViewById(R.id.picdesc_cancel);
		
        muenpopup = new PopupWindow(v, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		muenpopup.setBackgroundDrawable(context.getResources()
				.getDrawable(
						R.drawable.ll));
		// Focus lets the EditText inside the popup take keyboard input.
		muenpopup.setFocusable(true);
		muenpopup.update();
		
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PictureDbAdapter mpcDbHelper;
				// A fresh helper is opened and closed for each save, so no database connection is
				// held while the popup is open.
				mpcDbHelper = new PictureDbAdapter(context);
				mpcDbHelper.open();
				mpcDbHelper.updatePicture(picname, desc.getText().toString());
				mpcDbHelper.close();
				// The caller's TextView gets the same text that was written, so the screen matches
				// the database without a reload.
				desctext.setText(desc.getText().toString());
				TrackUtil.photosactivitys.size();
				
				muenpopup.dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				muenpopup.dismiss();
			}
		});
	}
	
	/**
	 * A second call while the popup is showing dismisses it. The popup is shown at the top of the
	 * anchor view's window.
	 */
	public void show_PictureDescEditPopupWindow() {
		if (muenpopup != null) {
			if (muenpopup.isShowing()) {
				muenpopup.dismiss();
			} else {		
				muenpopup.showAtLocation(view, Gravity.TOP, 0, 0);
			}
		}
	}

}
