/*
 * Shows the tracks read from the track database as a list, one row per track with a thumbnail,
 * name, description, times, distance and media count. Tapping a row opens a popup menu to view,
 * edit, continue or delete that track. onCreate opens the track and net-track adapters, then
 * renderListView binds a cursor to the inner TrackList adapter. As getView binds each row it
 * records that row's track id in datas, which onListItemClick reads to build the menu. Thumbnails
 * are cached by position in dateCache, and other code can reload the list by sending message 1 to
 * the handler registered in TrackUtil.tracklistactivity.
 */
package com.talvetro.ego.view.track;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvetro.ego.adapter.track.ImportTrackAlertDialog;
import com.talvetro.ego.db.track.DeviateLocateDbAdapter;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.NetTrackDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.util.track.BitmapDecoder;
import com.talvetro.ego.util.track.DeleteFile;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TrackListActivity extends ListActivity implements Runnable {

	private TrackDbAdapter mDbHelper;
	private Cursor mTrackCursor;
	/**
	 * Maps list position to the track id from cursor column 0; an entry is filled only when
	 * getView binds that row.
	 */
	private HashMap<Integer, Integer> datas = new HashMap<Integer, Integer>();
	private ViewFlipper mViewFlipper;
	/**
	 * Decoded thumbnails keyed by list position, so the map must be cleared whenever rows shift,
	 * as after a deletion.
	 */
	private HashMap<Integer, Bitmap> dateCache = new HashMap<Integer, Bitmap>();
	private Bitmap photo, noPhoto;
	private PopupWindow muenpopup;
	NetTrackDbAdapter nettrackdb;
	RelativeLayout top;
	ImageView importmenu;
	/**
	 * Shown when a track is opened for viewing and dismissed by run() on a worker thread about two
	 * seconds later.
	 */
	private static ProgressDialog pd;
	private int mode;
	private BitmapDecoder bitmapDecoder = new BitmapDecoder(this);
	View v;
	LocateDbAdapter mlcDbHelper;
	DeviateLocateDbAdapter mlcDlbHelper;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_main);
		// Only one handler is registered at a time; onDestroy clears the list so that a later
		// instance can register its own.
		if (TrackUtil.tracklistactivity.size() == 0)
			TrackUtil.tracklistactivity.add(handler);
		mode = getIntent().getIntExtra("mode", 1);
		pd = new ProgressDialog(this);
		pd.setMessage("loading......");

		top = (RelativeLayout) findViewById(R.id.track_list_title);
		mDbHelper = new TrackDbAdapter(this);
		mDbHelper.open();
		nettrackdb = new NetTrackDbAdapter(this);
		nettrackdb.open();

		noPhoto = TrackUtil.readBitMap(this, R.drawable.tracknophoto);
		// A failure while loading the list shows a toast instead of ending the activity.
		try {
			renderListView();
		} catch (Exception e1) {
			Toast.makeText(this, "网络异常！", Toast.LENGTH_LONG).show();
		}

		importmenu = (ImageView) findViewById(R.id.track_importmenu);
		importmenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				new ImportTrackAlertDialog(TrackListActivity.this);
			}
		});
	}

	public void renderListView() throws Exception {
		// The "id" extra, defaulting to 1, selects the rows returned by getAllTracks; this method
		// also runs after a deletion and on handler message 1, and each call replaces the adapter.
		long id = getIntent().getLongExtra("id", 1);
		mTrackCursor = mDbHelper.getAllTracks(id);
		startManagingCursor(mTrackCursor);

		setListAdapter(new TrackList(mTrackCursor));
	}

	/**
	 * Row count comes straight from the cursor; getItem and getItemId both return the position
	 * itself.
	 */
	class TrackList extends BaseAdapter {

		private Cursor mTrackCursor;

		public TrackList(Cursor mTrackCursor2) {
			this.mTrackCursor = mTrackCursor2;
		}

		public int getCount() {
			return mTrackCursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView != null)
				view = convertView;
			else
				view = LayoutInflater.from(TrackListActivity.this).inflate(
						R.layout.track_row, parent, false);

			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			TextView created = (TextView) view.findViewById(R.id.created);
			TextView ended = (TextView) view.findViewById(R.id.ended);
			TextView distance = (TextView) view.findViewById(R.id.distance);
			TextView media = (TextView) view.findViewById(R.id.media);

			try {
				mTrackCursor.moveToPosition(position % getCount());
				// Column use as read here: 0 id, 1 name, 2 description, 3 icon path, 4 media
				// count, 5 distance, 6 created, 7 ended.
				String iconpath = mTrackCursor.getString(3);
				// The placeholder is set first so a recycled row view does not keep the previous
				// row's picture when the path is null or the file is gone.
				icon.setImageBitmap(noPhoto);
				if (iconpath != null) {
					if (iconpath.equals("nophoto")) {
						icon.setImageBitmap(noPhoto);
					} else {
						File file = new File(iconpath);
						if (file.exists()) {
							// Cache hit avoids decoding again; on a miss the file is decoded
							// through getPhotoItem with 4 and stored under this position.
							photo = dateCache.get(position % getCount());
							if (photo == null) {
								photo = bitmapDecoder.getPhotoItem(iconpath, 4);
								dateCache.put(position, photo);
							}
							icon.setImageBitmap(photo);
						} else
							Toast.makeText(TrackListActivity.this, "照片已删除！",
									Toast.LENGTH_LONG).show();
					}
				}
				name.setText(mTrackCursor.getString(1));

				desc.setText(mTrackCursor.getString(2));
				created.setText(mTrackCursor.getString(6));

				ended.setText(mTrackCursor.getString(7));
				distance.setText(mTrackCursor.getString(5));

				media.setText(String.valueOf(mTrackCursor.getInt(4)));
				datas.put(position, mTrackCursor.getInt(0));
			} catch (Exception e) {
				Toast.makeText(TrackListActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
			return view;
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The menu is rebuilt on every click so its actions carry this row's position and track
		// id; a second click while it is showing dismisses it.
		initViewPopupMenu(position, datas.get(position));

		if (muenpopup != null) {
			if (muenpopup.isShowing()) {
				muenpopup.dismiss();
			} else {
				muenpopup.showAtLocation(top, Gravity.CENTER, 0, 0);
				mViewFlipper.startFlipping();
			}
		}

	}

	/**
	 * Started by the "view" menu action: waits two seconds, then hides the progress dialog shown
	 * before the map activity opens.
	 */
	public void run() {
		try {
			Thread.sleep(2000);
			pd.dismiss();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Builds a flipper holding one list of four actions; the icon and text arrays share the order
	 * of switch cases 0 to 3 below.
	 */
	private void initViewPopupMenu(final int position, final long id) {

		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.menu_out));

		ListView list = new ListView(this);

		list.setCacheColorHint(getResources().getColor(R.color.wuse));
		final int icon1[] = new int[] { R.drawable.see_track_icon,
				R.drawable.edit_track_icon, R.drawable.continer_track_icon,
				R.drawable.delete_track_icon };
		final String text1[] = new String[] { "查看轨迹", "编辑详细信息", "继续跟踪",
				"删除轨迹" };
		list.setAdapter(getTrackMenuAdapter(icon1, text1));

		mViewFlipper.addView(list);
		// Interval is 600000 ms, ten minutes.
		mViewFlipper.setFlipInterval(600000);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Size is picked by exact screen size: 960 high and not 540 wide gives 580x450; 854 or 800
		// high gives 440x345; 540 wide (including 960x540) gives 490x370; other heights of 1000 or
		// more give 580x450; anything else gives 280x174.
		if (dm.heightPixels == 960 && dm.widthPixels != 540)
			muenpopup = new PopupWindow(mViewFlipper, 580, 450);
		else if (dm.heightPixels == 854)
			muenpopup = new PopupWindow(mViewFlipper, 440, 345);
		else if (dm.heightPixels == 800)
			muenpopup = new PopupWindow(mViewFlipper, 440, 345);
		else if (dm.widthPixels == 540)
			muenpopup = new PopupWindow(mViewFlipper, 490, 370);
		else if (dm.heightPixels >= 1000)
			muenpopup = new PopupWindow(mViewFlipper, 580, 450);
		else
			muenpopup = new PopupWindow(mViewFlipper, 280, 174);
		muenpopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.track_list_menubg));

		// A focusable popup with a background drawable closes on the back key or a touch outside
		// it.
		muenpopup.setFocusable(true);
		muenpopup.update();

		list.setOnItemClickListener(new OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int positions, long arg3) {
				// The shared cursor is moved to the clicked track's row so that the "name" reads
				// below belong to that track.
				mTrackCursor.moveToPosition(position);
				switch (positions) {
				case 0: // 查看
					// Progress is shown before starting the map in mode 2; the worker thread
					// started here hides it.
					pd.show();
					new Thread(TrackListActivity.this).start();
					Intent i = new Intent(TrackListActivity.this,
							TrackMapActivity.class);
					i.putExtra("mode", 2);
					i.putExtra("id", id);
					i.putExtra("name", mTrackCursor.getString(mTrackCursor
							.getColumnIndexOrThrow("name")));
					startActivity(i);
					break;
				case 1: // 修改详细信息
					ReviseTrackPopupWindow re = new ReviseTrackPopupWindow(
							TrackListActivity.this, top, id);
					re.show_ReviseTrack();
					break;
				case 2: // 继续跟踪
					// IS_Track in SETTING_Infos marks a track being recorded; only when it is not
					// 1 does this set IS_Track and IS_RenderList to 1, open the map in mode 3,
					// close this list, set TrackUtil.isTrack and call updateTrack4(id, 1).
					SharedPreferences settings = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);
					int isTrack = settings.getInt("IS_Track", 0);
					if (isTrack != 1) {
						SharedPreferences.Editor edit = settings.edit();
						edit.putInt("IS_Track", 1);
						edit.putInt("IS_RenderList", 1);
						edit.commit();
						final Intent in = new Intent(TrackListActivity.this,
								TrackMapActivity.class);
						in.putExtra("mode", 3);
						in.putExtra("id", id);
						in.putExtra("name", mTrackCursor.getString(mTrackCursor
								.getColumnIndexOrThrow("name")));
						startActivity(in);
						finish();
						TrackUtil.isTrack = true;
						TrackDbAdapter mtrachDbHelper = new TrackDbAdapter(
								TrackListActivity.this);
						mtrachDbHelper.open();
						mtrachDbHelper.updateTrack4(id, 1);
						mtrachDbHelper.close();
					} else {
						Toast.makeText(TrackListActivity.this,
								"你还有一个轨迹还没有结束，所以现在不能用继续跟踪功能！",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 3: // 删除轨迹
					// Deletion runs in order: net track row and its file, the file at track column
					// 8, the track row, locate points, deviate points, pictures, the exported XML,
					// then the download-list entry. The name is read first because it is needed
					// after the track row is gone.
					try {
						String track_name = mTrackCursor
								.getString(
										mTrackCursor
												.getColumnIndexOrThrow("name"))
								.trim();
						Cursor nettracknettrackcur = nettrackdb
								.getNetTrack(id);
						if (nettracknettrackcur.getCount() != 0) {
							// Column 3 of the net track row holds a file path, deleted only when
							// the file exists.
							String filepath = nettracknettrackcur.getString(3);
							if (filepath != null && new File(filepath).exists()) {
								new DeleteFile(filepath);
							}
							nettrackdb.deleteNetTrack(id);
						}
						nettracknettrackcur.close();
						Cursor mDbHelpercur = mDbHelper.getTrack(id);

						String path = mDbHelpercur.getString(8);
						if (path != null && new File(path).exists()) {
							new DeleteFile(path);
						}
						mDbHelpercur.close();

						mDbHelper.deleteTrack(id);

						// 删除所有定位点信息
						mlcDbHelper = new LocateDbAdapter(TrackListActivity.this);
						mlcDbHelper.open();
						// Locates are deleted only when some exist; every branch closes the
						// adapter before the cursor is closed.
						Cursor cu = mlcDbHelper
								.getTrackAllLocates((int) id);
						if (cu.getCount() != 0) {
							if (mlcDbHelper.deleteTrackAllLocates(id)) {
								mlcDbHelper.close();
							}
							else
								mlcDbHelper.close();
						}
						else
							mlcDbHelper.close();
						cu.close();
						
						
						// 删除偏轨信息
						mlcDlbHelper = new DeviateLocateDbAdapter(
								TrackListActivity.this);
						mlcDlbHelper.open();
						Cursor cu1 = mlcDlbHelper
								.getAllDeviateLocates((int) id);
						if (cu1.getCount() != 0) {
							mlcDlbHelper.deleteAllDeviateLocates(id);
						}
						cu1.close();
						mlcDlbHelper.close();

						// 删除所有的照片
						PictureDbAdapter mpcDbHelper = new PictureDbAdapter(
								TrackListActivity.this);
						mpcDbHelper.open();
						Cursor cu2 = mpcDbHelper.getPictures((int) id);
						if (cu2.getCount() != 0) {
							if (mpcDbHelper.deletePictures(id)) {
								mpcDbHelper.close();
							}
							else
								mpcDbHelper.close();
						}
						else
							mpcDbHelper.close();
						cu2.close();

						// Exported track file lives at TrackUtil.filepath +
						// "/My_Trip/Trip_Track/<id>.xml"; e.g. id 12 gives
						// ".../My_Trip/Trip_Track/12.xml".
						File file = new File(TrackUtil.filepath
								+ "/My_Trip/Trip_Track/" + id + ".xml");
						if (file.exists())
							file.delete();
						DownListBiz dlb = new DownListBiz(TrackListActivity.this);
						dlb.delete(DownListBiz.track_type, DownListBiz.done,
								track_name);
						// Positions shift once a row is removed, so cached thumbnails would show
						// against the wrong tracks unless cleared before reloading.
						dateCache.clear();
						renderListView();
						Toast.makeText(TrackListActivity.this, "删除成功！",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {

						Toast.makeText(TrackListActivity.this, "网络异常！",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					break;
				}
				// Every menu choice closes the popup, including after finish() in case 2.
				muenpopup.dismiss();
			}
		});

	}

	/**
	 * When TrackUtil.isEmailTrack is set, opens the map in view mode 2 for the "emailid" extra
	 * (default 0) with an empty name.
	 */
	private void emailTrack() {

		if (TrackUtil.isEmailTrack) {
			Long emailid = getIntent().getLongExtra("emailid", 0);
			Intent i = new Intent(TrackListActivity.this,
					TrackMapActivity.class);
			i.putExtra("mode", 2);
			i.putExtra("id", emailid);
			i.putExtra("name", "");
			startActivity(i);
		}
	}

	/**
	 * Pairs each icon with the text at the same index under keys itemImage and itemname, which the
	 * SimpleAdapter binds to the row icon and name views; the text array must be at least as long
	 * as the icon array.
	 */
	private SimpleAdapter getTrackMenuAdapter(int[] icon, String[] string) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < icon.length; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", icon[i]);
			map.put("itemname", string[i]);
			data.add(map);
		}

		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.track_listmenu_row, new String[] { "itemImage",
						"itemname" }, new int[] { R.id.track_list_row_icon,
						R.id.track_list_row_name });
		simperAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return simperAdapter;
	}

	/**
	 * Keeps thumbnails within three rows of the visible range; e.g. visible rows 10 to 15 give
	 * start 7 and end 18, so positions 0 to 6 and above 18 are recycled and removed.
	 */
	private void releaseBitmap() {
		int start = getListView().getFirstVisiblePosition() - 3;
		int end = getListView().getLastVisiblePosition() + 3;
		for (int del = 0; del < start; del++) {
			Bitmap delBitmap = dateCache.get(del);
			if (delBitmap != null) {
				dateCache.remove(del);
				delBitmap.recycle();
				System.gc();
			}
		}
		freeBitmapFromIndex(end);
	}

	private void freeBitmapFromIndex(int end) {
		for (Integer del : new ArrayList<Integer>(dateCache.keySet())) {
			Bitmap delBitmap = del > end ? dateCache.get(del) : null;
			if (delBitmap != null) {
				dateCache.remove(del);
				delBitmap.recycle();
				System.gc();
			}
		}
	}

	/**
	 * Cache trimming runs only on trackball events; returning false leaves the event unconsumed.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		releaseBitmap();
		return false;
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Closes both database adapters, recycles the shared bitmaps and clears the handler registry
	 * and the thumbnail cache.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
		if (noPhoto != null && !noPhoto.isRecycled()) {
			noPhoto.recycle();
			noPhoto = null;
		}
		TrackUtil.tracklistactivity.clear();
		nettrackdb.close();
		dateCache.clear();
		System.gc();
	}

	/**
	 * Message 1 reloads the list from the database; other codes are passed to the base handler.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					renderListView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
