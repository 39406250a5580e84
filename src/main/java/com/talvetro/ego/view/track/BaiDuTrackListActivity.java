/*
 * Shows the stored tracks as a list and gives each row a pop-up menu to view, edit, resume or
 * delete that track. renderListView loads a cursor of tracks and wraps it in the TrackList
 * adapter. That adapter fills each row from fixed cursor columns, records the row's track id in
 * datas, and caches decoded photos in dateCache by list position. A click builds the menu with
 * initViewPopupMenu, and its handler works on the same cursor and track id. A Handler registered
 * in TrackUtil.tracklistactivity lets other code trigger a list refresh by sending message 1.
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
import java.util.Iterator;

public class BaiDuTrackListActivity extends ListActivity implements Runnable {
	private Cursor mTrackCursor;
	private TrackDbAdapter mDbHelper;
	RelativeLayout top;
	private PopupWindow muenpopup;
	private Bitmap photo;

	private Bitmap noPhoto;

	/**
	 * Maps a list position to the track id read from column 0 of the cursor; only positions that
	 * getView has already bound have an entry.
	 */
	private HashMap<Integer, Integer> datas = new HashMap<Integer, Integer>();

	NetTrackDbAdapter nettrackdb;

	LocateDbAdapter mlcDbHelper;

	DeviateLocateDbAdapter mlcDlbHelper;
	/**
	 * Holds decoded row photos keyed by list position so that scrolling back to a row does not
	 * decode its file again; releaseBitmap trims it.
	 */
	private HashMap<Integer, Bitmap> dateCache = new HashMap<Integer, Bitmap>();
	private ViewFlipper mViewFlipper;
	private BitmapDecoder bitmapDecoder;
	private int mode;
	private static ProgressDialog pd;
	View v;
	ImageView importmenu;
	/**
	 * BitmapDecoder gets the activity reference here, before onCreate has run.
	 */
	public BaiDuTrackListActivity() {
		bitmapDecoder = new BitmapDecoder(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_main);
		// The handler is added only while the shared list is empty, so a second instance does not
		// add its own; onDestroy empties the list again.
		if (TrackUtil.tracklistactivity.size() == 0)
			TrackUtil.tracklistactivity.add(handler);
		// Defaults to 1 when the caller passes no mode extra.
		mode = getIntent().getIntExtra("mode", 1);
		pd = new ProgressDialog(this);
		pd.setMessage("loading......");
		top = (RelativeLayout) findViewById(R.id.track_list_title);

		mDbHelper = new TrackDbAdapter(this);
		mDbHelper.open();

		nettrackdb = new NetTrackDbAdapter(this);
		nettrackdb.open();

		noPhoto = TrackUtil.readBitMap(this, R.drawable.tracknophoto);

		// A failure while building the list shows a toast instead of ending onCreate, so the
		// import button below is still wired up.
		try {
			renderListView();
		} catch (Exception e) {
			Toast.makeText(this, "网络异常！", Toast.LENGTH_LONG).show();
		}
		importmenu = (ImageView) findViewById(R.id.track_importmenu);
		importmenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new ImportTrackAlertDialog(BaiDuTrackListActivity.this);
			}
		});
	}

	/**
	 * Refreshes the list when it receives message 1 and ignores every other code; other classes
	 * reach it through TrackUtil.tracklistactivity.
	 */
	public Handler handler = new Handler() {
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

	public void renderListView() throws Exception {
		// The id extra defaults to 1 and selects which tracks getAllTracks returns.
		long id = getIntent().getLongExtra("id", 1);
		mTrackCursor = mDbHelper.getAllTracks(id);
		// Cached photos are keyed by position, so they would point to the wrong rows once the new
		// cursor's order differs.
		dateCache.clear();
		// Ties the cursor to the activity lifecycle, so it is deactivated and requeried along with
		// the activity.
		startManagingCursor(mTrackCursor);
		setListAdapter(new TrackList(mTrackCursor));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Looks up the track id stored by getView for this row and builds a fresh popup bound to
		// that position and id.
		initViewPopupMenu(position, datas.get(position));
		if (muenpopup != null)
			if (muenpopup.isShowing()) {
				muenpopup.dismiss();
			} else {
				// The popup is centred in the window that holds the title bar; the flipper is
				// started so its in/out animations run.
				muenpopup.showAtLocation(top, Gravity.CENTER, 0, 0);
				mViewFlipper.startFlipping();
			}
	}

	/**
	 * Runs on a separate thread started by the "view track" menu item and keeps the loading dialog
	 * up for about two seconds while the map activity opens.
	 */
	public void run() {
		try {
			Thread.sleep(2000);
			pd.dismiss();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void initViewPopupMenu(final int position, final long id) {

		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.menu_out));
		ListView list = new ListView(this);
		list.setCacheColorHint(getResources().getColor(R.color.wuse));
		// The icons and names arrays are parallel, and their order fixes the menu index checked in
		// the switch below: 0 view, 1 edit, 2 continue, 3 delete.
		int[] icons = new int[] { R.drawable.see_track_icon,
				R.drawable.edit_track_icon, R.drawable.continer_track_icon,
				R.drawable.delete_track_icon };
		String[] names = new String[] { "查看轨迹", "编辑详细信息", "继续跟踪", "删除轨迹" };
		list.setAdapter(getTrackMenuAdapter(icons, names));
		mViewFlipper.addView(list);
		// 600 * 1000 ms is a ten-minute flip interval, and the flipper holds only one child.
		mViewFlipper.setFlipInterval(600 * 1000);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup size is picked from exact screen pixel sizes. For example, a 960-high screen
		// that is not 540 wide gets 580x450, and a 540-wide screen of any other height gets
		// 490x370. Sizes not matched fall back to 280x174.
		if (dm.heightPixels == 960 && dm.widthPixels != 540) {
			muenpopup = new PopupWindow(mViewFlipper, 580, 450);
		} else if (dm.heightPixels == 854) {
			muenpopup = new PopupWindow(mViewFlipper, 440, 345);
		} else if (dm.heightPixels == 800) {
			muenpopup = new PopupWindow(mViewFlipper, 440, 345);
		} else if (dm.widthPixels == 540) {
			muenpopup = new PopupWindow(mViewFlipper, 490, 370);
		} else {
			muenpopup = new PopupWindow(mViewFlipper, 280, 174);
		}
		muenpopup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.track_list_menubg));
		// Focusable lets the popup's list take touch and key input, and a touch outside can then
		// close it.
		muenpopup.setFocusable(true);
		muenpopup.update();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView,
					int menuIndex, long menuId) {
				Cursor c = mTrackCursor;
				// Moves the shared activity cursor to the clicked row so that the name column
				// below belongs to the same track as id.
				c.moveToPosition(position);

				switch (menuIndex) {
				case 0:// 查看轨迹
					pd.show();
					// The thread dismisses the progress dialog after its sleep, while the map
					// activity is started straight away.
					new Thread(BaiDuTrackListActivity.this).start();
					Intent i = new Intent(BaiDuTrackListActivity.this,
							BaiDuTrackMapActivity.class);
					i.putExtra("mode", 2);
					i.putExtra("id", id);
					i.putExtra("name", c.getString(c.getColumnIndexOrThrow("name")));
					BaiDuTrackListActivity.this.startActivity(i);
					break;
				case 1:// 编辑
					new ReviseTrackPopupWindow(BaiDuTrackListActivity.this,
							top, id).show_ReviseTrack();
					break;
				case 2:// 继续跟踪
					SharedPreferences settings = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);
					// IS_Track equal to 1 means another track is still being recorded, so only one
					// track can be resumed at a time.
					int isTrack = settings.getInt("IS_Track", 0);
					if (isTrack == 1) {
						Toast.makeText(BaiDuTrackListActivity.this,
								"你还有一个轨迹还没有结束，所以现在不能用继续跟踪功能！",
								Toast.LENGTH_LONG).show();
					} else {
						SharedPreferences.Editor edit = settings.edit();
						edit.putInt("IS_Track", 1);
						// Both flags are committed before the map activity starts, so the new
						// activity can read them.
						edit.putInt("IS_RenderList", 1);
						edit.commit();
						Intent in = new Intent(BaiDuTrackListActivity.this,
								BaiDuTrackMapActivity.class);
						in.putExtra("mode", 3);
						in.putExtra("id", id);
						in.putExtra("name", c.getString(c.getColumnIndexOrThrow("name")));
						BaiDuTrackListActivity.this.startActivity(in);
						// finish() only schedules the close, so the statements after it still run
						// and mark the track as active in memory and in the database.
						finish();
						// 点击跟踪菜单项 进入跟踪状态
						TrackUtil.isTrack = true;
						// 根据点击的id开启跟踪
						TrackDbAdapter mtrachDbHelper = new TrackDbAdapter(
								BaiDuTrackListActivity.this);
						mtrachDbHelper.open();
						mtrachDbHelper.updateTrack4(id, 1);
						mtrachDbHelper.close();
					}
					break;
				case 3:// 删除
					try {
						String track_name = c
								.getString(c.getColumnIndexOrThrow("name"))
								.trim();
						// 删除网络轨迹
						Cursor nettracknettrackcur = nettrackdb
								.getNetTrack(id);
						if (nettracknettrackcur.getCount() != 0) {
							// Column 3 of the net-track cursor is read as a file path; the cursor
							// is read as returned, with no explicit move.
							String filepath = nettracknettrackcur.getString(3);
							if (filepath != null) {
								File file = new File(filepath);

								if (file.exists()) { // 判断文件是否存在
									new DeleteFile(filepath);
								}
							}
							nettrackdb.deleteNetTrack(id);
						}
						nettracknettrackcur.close();
						// 删除轨迹以及轨迹数据
						Cursor mDbHelpercur = mDbHelper.getTrack(id);
						// Column 8 of the track row holds the track's file path, and a null path
						// skips the file delete.
						String path = mDbHelpercur.getString(8);
						if (path != null) {
							File file = new File(path);

							if (file.exists()) { // 判断文件是否存在
								new DeleteFile(path);
							}
						}
						mDbHelpercur.close();
						mDbHelper.deleteTrack(id);
						// 删除轨迹下的所有轨迹定位点
						mlcDbHelper = new LocateDbAdapter(
								BaiDuTrackListActivity.this);
						mlcDbHelper.open();

						Cursor cu = mlcDbHelper
								.getTrackAllLocates((int) id);
						if (cu.getCount() != 0) {
							if (mlcDbHelper.deleteTrackAllLocates(id)) {
								mlcDbHelper.close();
							} else {
								mlcDbHelper.close();
							}
						} else {
							mlcDbHelper.close();
						}
						cu.close();
						// 删除掉每个轨迹的所有偏离点
						mlcDlbHelper = new DeviateLocateDbAdapter(
								BaiDuTrackListActivity.this);
						mlcDlbHelper.open();
						Cursor cu1 = mlcDlbHelper
								.getAllDeviateLocates((int) id);

						if (cu1.getCount() != 0) {
							mlcDlbHelper.deleteAllDeviateLocates(id);
						}
						cu1.close();
						mlcDlbHelper.close();

						// 删除轨迹下的所有图片库
						PictureDbAdapter mpcDbHelper = new PictureDbAdapter(
								BaiDuTrackListActivity.this);
						mpcDbHelper.open();
						Cursor cu2 = mpcDbHelper
								.getPictures((int) id);
						if (cu2.getCount() != 0) {
							if (mpcDbHelper.deletePictures(id)) {
								mpcDbHelper.close();
							} else {
								mpcDbHelper.close();
							}
						} else {
							mpcDbHelper.close();
						}
						cu2.close();
						// 删除大文件
						File file = new File(TrackUtil.filepath
								+ "/My_Trip/Trip_Track/" + id + ".xml");
						if (file.exists()) {
							file.delete();
						}
						// 改变下载的状态，就是下载删除
						DownListBiz dlb = new DownListBiz(
								BaiDuTrackListActivity.this);
						// Removes the finished download entry that matches the track name, trimmed
						// above, so the track can be downloaded again.
						dlb.delete(DownListBiz.track_type, DownListBiz.done,
								track_name);
						// Reloads the cursor so the deleted row disappears; this happens before
						// the menu is dismissed below.
						renderListView();
						Toast.makeText(BaiDuTrackListActivity.this, "删除成功！",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(BaiDuTrackListActivity.this, "网络异常！",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					break;
				}
				muenpopup.dismiss();
			}
		});
	}

	private void emailTrack() {
		if (TrackUtil.isEmailTrack) {
			Long emailid = this.getIntent().getLongExtra("emailid", 0);
			Intent i = new Intent(BaiDuTrackListActivity.this,
					BaiDuTrackMapActivity.class);
			i.putExtra("mode", 2);
			i.putExtra("id", emailid);
			i.putExtra("name", "");
			this.startActivity(i);
		}

	}

	/**
	 * Builds one map per icon, so texts must be at least as long as icons. The keys itemImage and
	 * itemname are bound to the row's icon and name views.
	 */
	private SimpleAdapter getTrackMenuAdapter(int[] icons, String[] texts) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", icons[i]);
			map.put("itemname", texts[i]);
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

	private void releaseBitmap() {
		// Keeps a margin of three rows on each side of the visible range. With rows 10 to 15
		// visible, entries 0 to 6 and every key above 18 are recycled and dropped.
		int start = this.getListView().getFirstVisiblePosition() - 3;
		int end = this.getListView().getLastVisiblePosition() + 3;

		for (int del = 0; del < start; del++) {
			Bitmap delBitmap = this.dateCache.get(del);
			if (delBitmap != null) {
				this.dateCache.remove(del);
				delBitmap.recycle();
				System.gc();
			}
		}
		this.freeBitmapFromIndex(end);
	}

	private void freeBitmapFromIndex(int end) {
		// Every cached key above end is visited, whatever the cache size.
		Iterator<Integer> it = this.dateCache.keySet().iterator();
		while (it.hasNext()) {
			int del = it.next();
			if (del > end) {
				Bitmap delBitmap = this.dateCache.get(del);
				it.remove();
				if (delBitmap != null) {
					delBitmap.recycle();
					System.gc();
				}
			}
		}
	}

	/**
	 * Trims the photo cache on each trackball event and returns false, so the event still gets its
	 * default handling.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		this.releaseBitmap();
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes the database helpers opened in onCreate after the superclass teardown; the cursor
		// itself is managed by the activity.
		mDbHelper.close();
		if (photo != null) {
			if (!photo.isRecycled()) {
				photo.recycle(); // 回收bitmap
				photo = null;
			}
		}
		if (noPhoto != null) {
			if (!noPhoto.isRecycled()) {
				noPhoto.recycle(); // 回收bitmap
				noPhoto = null;
			}
		}
		// Removes the handler registered in onCreate, so no refresh message reaches a destroyed
		// activity and a new instance can register again.
		TrackUtil.tracklistactivity.clear();
		nettrackdb.close();
		dateCache.clear();
		System.gc();
	}

	/**
	 * Adapts the track cursor to list rows. getItem and getItemId return only the position, so
	 * callers get the real track id from datas.
	 */
	class TrackList extends BaseAdapter {

		private Cursor mTrackCursor;

		public TrackList(Cursor mTrackCursor) {
			this.mTrackCursor = mTrackCursor;
		}

		public int getCount() {
			return this.mTrackCursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(BaiDuTrackListActivity.this).inflate(
						R.layout.track_row, parent, false);
			}
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			TextView created = (TextView) view.findViewById(R.id.created);
			TextView ended = (TextView) view.findViewById(R.id.ended);
			TextView distance = (TextView) view.findViewById(R.id.distance);
			TextView media = (TextView) view.findViewById(R.id.media);
			try {
				// The position is taken modulo the row count to keep the cursor move in range;
				// with no rows getCount is zero and the resulting ArithmeticException is caught
				// below.
				mTrackCursor.moveToPosition(position % this.getCount());

				String iconpath = mTrackCursor.getString(3);
				// Sets the placeholder first, so a recycled row view never keeps the photo of the
				// row it showed before.
				icon.setImageBitmap(noPhoto);
				if (iconpath != null) {
					// The literal nophoto marks a track without a picture and skips any file
					// lookup.
					if (iconpath.equals("nophoto")) {
						icon.setImageBitmap(noPhoto);
					} else {
						File file = new File(iconpath);
						if (file.exists()) { // 判断文件是否存在
							photo = dateCache.get(position % this.getCount());
							if (photo == null) {
								// Decodes the photo only when it is not cached and stores it under
								// this position for later binds.
								photo = bitmapDecoder.getPhotoItem(iconpath, 4);
								dateCache.put(position, photo);
							}
							icon.setImageBitmap(photo);
						} else {
							Toast.makeText(BaiDuTrackListActivity.this, "照片已删除！",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				name.setText(mTrackCursor.getString(1));
				desc.setText(mTrackCursor.getString(2));
				created.setText(mTrackCursor.getString(6));
				ended.setText(mTrackCursor.getString(7));
				distance.setText(mTrackCursor.getString(5));
				media.setText(mTrackCursor.getInt(4) + "");
				// Records the id for this position so that onListItemClick can pass it to the
				// menu.
				datas.put(position, mTrackCursor.getInt(0));
			} catch (Exception e) {
				Toast.makeText(BaiDuTrackListActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
			return view;
		}
	}

}
