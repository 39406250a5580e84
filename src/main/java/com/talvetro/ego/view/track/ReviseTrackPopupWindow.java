/*
 * Full-screen popup for renaming a track and changing its description. The constructor opens a
 * TrackDbAdapter and copies columns 1 and 2 of the track's row into two fields. That helper stays
 * open for the popup's life. Submit calls updateTrack and, on success, asks the hosting list
 * activity to redraw. A toast reports the outcome, and the helper is closed on dismissal.
 */
package com.talvetro.ego.view.track;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.view.R;

public class ReviseTrackPopupWindow {
	private Context context;
	private PopupWindow muenpopup;	
	private View view;
	private long id;
	private TrackDbAdapter mDbHelper;

    public ReviseTrackPopupWindow(Context context, View view,long id) {
		this.context = context;
		this.view = view;
		this.id = id;
		initMuenPopupMenu();
	}
	
	/*
     * 功能：创建一个菜单对象。
     */
	private void initMuenPopupMenu() {
		// The helper opened here is closed when the popup is dismissed.
		mDbHelper = new TrackDbAdapter(context);
		mDbHelper.open(); 
        // Columns are read with no move call, so this relies on getTrack returning a cursor
        // already positioned on the row.
        Cursor cursor = mDbHelper.getTrack(id);  

        LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = lInflater.inflate(
				R.layout.revise_track, null);
		final EditText field_revise_name = (EditText) v.findViewById(R.id.revise_name);
		field_revise_name.setText(cursor.getString(1));
		final EditText field_revise_desc = (EditText) v.findViewById(R.id.revise_desc);
		field_revise_desc.setText(cursor.getString(2));
		// The cursor is closed as soon as its values are copied; only the helper is still needed
		// for submit.
		cursor.close();
		Button button_dismiss = (Button) v.findViewById(R.id.revise_dismiss);
		Button button_submit = (Button) v.findViewById(R.id.revise_submit);
		
        muenpopup = new PopupWindow(v, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		muenpopup.setBackgroundDrawable(context.getResources()
				.getDrawable(
						R.drawable.ll));
		muenpopup.setFocusable(true);
		muenpopup.update();
		// The listener closes the helper on every dismissal, including one made through
		// show_ReviseTrack, so the helper never outlives the popup.
		muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mDbHelper.close();
			}
		});
		
		button_dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				muenpopup.dismiss();
				mDbHelper.close();
			}
		});
        button_submit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A false result skips the refresh and shows the failure toast.
				boolean is_revise = mDbHelper.updateTrack(id, field_revise_name.getText().toString(), field_revise_desc.getText().toString());
				if(is_revise){		
					try {
						// The context must be a BaiDuTrackListActivity or a TrackListActivity. Any
						// other context throws ClassCastException, which is caught and shown as
						// the busy-network toast, as is any exception from renderListView.
						if (context instanceof BaiDuTrackListActivity)
							((BaiDuTrackListActivity)context).renderListView();
						else
							((TrackListActivity)context).renderListView();
						Toast.makeText(context, "修改成功！", Toast.LENGTH_LONG).show();  
					} catch (Exception e) {
						Toast.makeText(context, "网络繁忙，请稍候再试！", Toast.LENGTH_LONG).show();  
					}
				}else{
					Toast.makeText(context, "修改失败！", Toast.LENGTH_LONG).show();
				}
				mDbHelper.close();
				muenpopup.dismiss();
			}
		});
		
	}
    /*
     * 功能：显示或隐藏菜单.
     */ 
	public void show_ReviseTrack() {
		if (muenpopup != null) {
			if (muenpopup.isShowing()) {
				muenpopup.dismiss();
			} else {				
				muenpopup.showAtLocation(view, Gravity.TOP, 0, 0);
			}
		}
	}
	

}
