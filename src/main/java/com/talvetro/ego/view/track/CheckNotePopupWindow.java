/*
 * Builds a full-screen popup showing one note of a track, with the note's time as title and its
 * text as body, and toggles it over the anchor view. The constructor does all loading: it takes
 * the track id from the hosting Activity's intent, reads that track's notes through NoteDbAdapter
 * and copies the row matching noteId into the layout. show_CheckNote then only shows or dismisses
 * the finished popup.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.view.R;

/**
 * 查看一条日志的全文，标题为日志的时间
 */
public class CheckNotePopupWindow {
	private Context context;
	private View view;
	private int noteId;
	private PopupWindow muenpopup;

	/**
	 * context为NoteListActivity，从它的"id"取轨迹ID
	 */
	public CheckNotePopupWindow(Context context, View view, int noteId) {
		this.context = context;
		this.view = view;
		this.noteId = noteId;
		initMuenPopupMenu();
	}

	private void initMuenPopupMenu() {
		View v = LayoutInflater.from(context).inflate(R.layout.track_checknote, null);
		TextView title = (TextView) v.findViewById(R.id.track_checknote_toptitle);
		TextView text = (TextView) v.findViewById(R.id.check_note);
		// Requires context to be an Activity, or the cast throws; a missing "id" extra falls back
		// to track 1.
		long track_id = ((Activity) context).getIntent().getLongExtra("id", 1);
		NoteDbAdapter noteDb = new NoteDbAdapter(context);
		noteDb.open();
		Cursor cursor = noteDb.getNotes((int) track_id);
		// Scans every note of the track; with no row whose first column equals noteId, title and
		// text keep their layout defaults, and with several matches the last one wins.
		while (cursor.moveToNext()) {
			if (cursor.getInt(0) == noteId) {
				title.setText(cursor.getString(3));
				text.setText(cursor.getString(2));
			}
		}
		cursor.close();
		noteDb.close();
		muenpopup = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ll));
		// 可获得焦点，按返回键关闭
		muenpopup.setFocusable(true);
		muenpopup.update();
	}

	public void show_CheckNote() {
		if (muenpopup.isShowing()) {
			muenpopup.dismiss();
		} else {
			muenpopup.showAtLocation(view, Gravity.TOP, 0, 0);
		}
	}
}
