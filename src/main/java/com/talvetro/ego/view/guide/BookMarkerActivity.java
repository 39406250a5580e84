/*
 * Shows the saved bookmarks as a list, opens a bookmarked page on tap and deletes a bookmark after
 * a long press and a confirmation. renderListView binds a cursor from BookMarkerDbAdapter to the
 * inner BookMarkerList adapter. Each time the adapter draws a row, it copies that row's title,
 * position and page id into three maps keyed by row index. The click handlers read those maps, so
 * a row only works once it has been drawn. onRestart rebuilds the whole UI and switches the shared
 * GuideActivity tab host.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.db.guide.BookMarkerDbAdapter;
import com.talvetro.ego.db.guide.LibraryDbAdapter;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;

import java.io.Serializable;
import java.util.HashMap;

public class BookMarkerActivity extends Activity {

	private ListView bookmarkers;
	
	/**
	 * Maps keyed by list row index and filled in getView: the bookmark title (column 1), the key
	 * used for GuideDates.zipfile1 and LibraryDbAdapter.getLibrary (column 2), and the page id
	 * (column 3).
	 */
	private HashMap<Integer,String> titles = new HashMap<Integer,String>();
	private HashMap<Integer,Integer> positions = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> pageid = new HashMap<Integer,Integer>();
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this instance to the shared Utils.bookmarkers list; onDestroy empties that whole
		// list, not just this entry.
		Utils.bookmarkers.add(this);
		initUI();
	}
	
	private void initUI() {
		setContentView(R.layout.guide_bookmarker);
		bookmarkers = (ListView)this.findViewById(R.id.guide_bookmarker_list);
		
		// If rendering fails, the error is only logged and the listeners are still attached, so
		// the list is left empty but still usable.
		try {
			renderListView();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		bookmarkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				LibraryDbAdapter libDb = new LibraryDbAdapter(BookMarkerActivity.this);
				libDb.open();
				try {
					// Looks in the GuideDates.zipfile1 cache first, so the library database is
					// read only the first time a given key is opened.
					String zipName = GuideDates.zipfile1.get(positions.get(position));
				
					if (zipName == null) {
						Cursor libCursor = libDb.getLibrary(positions.get(position));
						try {
							String path = libCursor.getString(3).toString();
							// Keeps the text after the last '/', so "/a/b/book.zip" becomes
							// "book.zip"; a path with no '/' gives lastIndexOf -1, so the whole
							// string is kept.
							zipName = path.substring(path.lastIndexOf('/') + 1);
						} finally {
							libCursor.close();
						}
					
						GuideDates.zipfile1.put(positions.get(position),zipName);
					}
				} finally {
					libDb.close();
				}
				
				// The title, position and page id extras all come from the maps that getView
				// filled for this row.
				Intent intent = new Intent(BookMarkerActivity.this,TravelbookActivityThree.class);
				intent.putExtra("title", titles.get(position));
				intent.putExtra("position", (Serializable) positions.get(position));
				intent.putExtra("pageid", (Serializable) pageid.get(position));
				BookMarkerActivity.this.startActivity(intent);
			}
		});
		
		bookmarkers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Copies the row index into a final local so the dialog's click listener can read
				// it later.
				final int id = position;
				new AlertDialog.Builder(BookMarkerActivity.this)
					.setTitle("删除书签")
					.setMessage("你确定删除此书签吗！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try{
								BookMarkerDbAdapter bookmarkerDb = new BookMarkerDbAdapter(BookMarkerActivity.this);
								bookmarkerDb.open();
								// Deletes by the row's title rather than by row id. renderListView
								// then clears the maps and sets a new adapter so the rows match
								// the database.
								bookmarkerDb.deleteBookMarker(titles.get(id));
								bookmarkerDb.close();
								
								renderListView();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}})
					.show();
				
				// Returning true consumes the long press.
				return true;
			}
		});
	}
	
	/**
	 * Clears the row maps before binding a new cursor, so rows left over from an earlier list
	 * cannot point at deleted bookmarks.
	 */
	public void renderListView()throws Exception {
		titles.clear();
		positions.clear();
		pageid.clear();
		BookMarkerDbAdapter bookmarkerDb = new BookMarkerDbAdapter(this);
		bookmarkerDb.open();
		Cursor  cursor = bookmarkerDb.getBookMarkers();
		// Lets the activity manage the cursor's lifecycle, because the adapter keeps using it
		// after this method returns.
		startManagingCursor(cursor); 
		bookmarkers.setAdapter(new BookMarkerList(cursor));
		bookmarkerDb.close();
	}
	
	class BookMarkerList extends BaseAdapter {
		private Cursor mCursor;
		
		public BookMarkerList(Cursor cursor) {
			mCursor = cursor;
		}

		public int getCount() {
			return mCursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView. It also records the
		 * row's values in the activity maps as a side effect.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(BookMarkerActivity.this).inflate(R.layout.guide_bookmarker_row, parent, false);
			
			TextView name = (TextView)view.findViewById(R.id.guide_bookmarker_name);
			TextView time = (TextView)view.findViewById(R.id.guide_bookmarker_time);
			
			// The modulo keeps the index inside the cursor's range; with 5 rows, position 7 maps
			// to row 2.
			mCursor.moveToPosition(position % getCount());
			
			name.setText(mCursor.getString(1));
			time.setText(mCursor.getString(4));
			
			titles.put(position % getCount(), mCursor.getString(1));
			// Columns 2 and 3 are stored as text and parsed, so a non-numeric value throws
			// NumberFormatException here.
			positions.put(position % getCount(), Integer.valueOf(mCursor.getString(2)));
			pageid.put(position % getCount(), Integer.valueOf(mCursor.getString(3)));
			return view;
		}
		
	}
	
	/**
	 * Re-reads the bookmarks on return and selects tab index 1 of GuideActivity's static tab host,
	 * which is the LibraryActivity tab in the order GuideActivity adds them.
	 */
	protected void onRestart() {
		super.onRestart();
		
		initUI();
		
		GuideActivity.mTabHost.setCurrentTab(1);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		Utils.bookmarkers.clear();
		titles.clear();
		positions.clear();
		pageid.clear();
		System.gc();
	}
}
