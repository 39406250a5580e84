/*
 * Full-screen popup for adding a description to a picture, keyed by its file path. The constructor
 * builds the popup, titled with the file name cut at its first dot plus a fixed suffix. Save
 * stores the typed text through PictureDbAdapter.updatePicture and closes the popup. No view on
 * screen is updated. show_PictureDesc toggles visibility.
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
import com.talvetro.ego.view.R;

public class PictureDescPopupWindow {
	
	private Context context;
	private PopupWindow muenpopup;	
	private View view;	
	private String picname;
	
	public PictureDescPopupWindow(Context context, View view,String picname) {
		this.context = context;
		this.view = view;
		this.picname = picname;
		initMuenPopupMenu();
	}
	
	private void initMuenPopupMenu() {
		LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = lInflater.inflate(
				R.layout.track_picture_desc, null);
		TextView title = (TextView) v.findViewById(R.id.picdesc_title);
		int index1 = picname.lastIndexOf("/");
		// Any dot in the file name triggers the cut, not only .jpg or .png, e.g. "/sdcard/p1.jpeg" gives "p1".
		int index = picname.indexOf(".", index1 + 1);
		// Without a dot the whole file name is kept, so "/sdcard/p1" gives "p1".
		if(index >= 0){
		   title.setText(picname.substring(index1+1, index)+"照片标题");
		}else{
		   title.setText(picname.substring(index1+1, picname.length())+"照片标题");	
		}		
		// The field starts empty, so saving without typing stores an empty description.
		final EditText desc = (EditText) v.findViewById(R.id.picdesc);
		Button save = (Button) v.findViewById(R.id.picdesc_save);
		Button cancel = (Button) v.findViewById(R.id.picdesc_cancel);
		
        muenpopup = new PopupWindow(v, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		muenpopup.setBackgroundDrawable(context.getResources()
				.getDrawable(
						R.drawable.ll));
		muenpopup.setFocusable(true);
		muenpopup.update();
		
		
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PictureDbAdapter mpcDbHelper;
				// The helper lives only for this save: it is opened, used once, and closed.
				mpcDbHelper = new PictureDbAdapter(context);
				mpcDbHelper.open();
				mpcDbHelper.updatePicture(picname, desc.getText().toString());
				mpcDbHelper.close();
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
	 * Calling this again while the popup is showing dismisses it; otherwise the popup appears at
	 * the top of the anchor view's window.
	 */
	public void show_PictureDesc() {
		if (muenpopup != null) {
			if (muenpopup.isShowing()) {
				muenpopup.dismiss();
			} else {		
				muenpopup.showAtLocation(view, Gravity.TOP, 0, 0);
			}
		}
	}

}
