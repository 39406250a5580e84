/*
 * Shows the notes of one track in a list, reading them through NoteDbAdapter, which is opened in
 * onCreate and closed in onDestroy. renderListView binds a cursor-backed adapter and copies each
 * row's column 0 into numbers, so a list position maps to a note key. Both the item-click popup
 * and each row's delete button look up that key. After a delete, numbers is cleared and the list
 * re-rendered so positions and keys stay in step.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.view.R;

import java.util.ArrayList;

/**
 * 计划备注列表显示页面。
 */
public class NoteListActivity extends Activity {
	
	private ListView notes;
	private int track_id;
	private NoteDbAdapter noteDb;
	/**
	 * Holds column 0 of each cursor row in cursor order, so index i is the key for list position
	 * i; renderListView only appends, so it must be cleared before every re-render.
	 */
	private ArrayList<Integer> numbers=new ArrayList<Integer>();
	private  Long id;
	
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        noteDb=new NoteDbAdapter(this);
	        noteDb.open();
	        super.setContentView(R.layout.track_notelist);
	        // Without an "id" extra the track defaults to 1; the long is narrowed to int for the
	        // query.
	        id=this.getIntent().getLongExtra("id", 1);
	        track_id=id.intValue();
	        notes=(ListView)findViewById(R.id.note_list);
	        	// Any exception while rendering is swallowed, leaving the list without an adapter
	        	// and numbers possibly partly filled.
	        	try {
					this.renderListView();
				} catch (Exception ex) {
					
				}
	        this.notes.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Relies on numbers having been filled in the same order as the cursor bound
					// to the adapter.
					CheckNotePopupWindow check=new CheckNotePopupWindow(NoteListActivity.this,notes,numbers.get(position));
					check.show_CheckNote();
				}
	        	
	        });
	}
	
	/**
	 * 把备注绑到ListView上，以显示备注内容和时间。
	 */
	public void renderListView() throws Exception{
		Cursor note=this.noteDb.getNotes(track_id);
		// Hands the cursor's deactivate and close calls to the activity lifecycle.
		startManagingCursor(note);
		this.notes.setAdapter(new noteList(note));
		// Walks every row once to record its key; with zero rows numbers stays empty and no clicks
		// can occur.
		for(int i=0;i<note.getCount();i++){
			note.moveToPosition(i);
			numbers.add(note.getInt(0));
		}
	}
	
	class noteList extends BaseAdapter{
		
		private Cursor cursor;
		public noteList(Cursor cursor){
			this.cursor=cursor;
		}

		@Override
		public int getCount() {
			
			return this.cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup parent) {
			// The modulo keeps the index in range, e.g. with 3 rows position 4 reads row 1.
			cursor.moveToPosition(position%getCount());
			View view=null;
			view=LayoutInflater.from(NoteListActivity.this).inflate(R.layout.track_note_row, parent, false);
			
			final TextView content=(TextView)view.findViewById(R.id.note_name);
			// Column 2 holds the note text and column 3 its time, while column 0 is the key used
			// for clicks and deletion.
			content.setText(cursor.getString(2));
			final TextView time=(TextView)view.findViewById(R.id.note_time);
			time.setText(cursor.getString(3));
			ImageButton deletenotemenu = (ImageButton) view.findViewById(R.id.track_deletenotemenu);
			deletenotemenu.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if(noteDb.deleteNote(numbers.get(position%getCount()))){
						try {
							// Cleared first because renderListView appends; otherwise old keys
							// would sit before the new ones and positions would map to deleted
							// notes.
							numbers.clear();
							renderListView();
						} catch (Exception ex) {
							
						}
						Toast.makeText(NoteListActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
		            }else{
		                Toast.makeText(NoteListActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
		            }
					
				} });
			
			return view;
		}
		
	}

	public void onDestroy(){
		super.onDestroy();
		// The database is closed last, after the list state is dropped.
		this.numbers.clear();
		this.noteDb.close();
		System.gc();
	}
}
