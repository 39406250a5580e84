/*
 * Shows a list of downloadable tracks and starts a download for the one the user picks. The rows
 * come from the shared map TrackUtil.value, which links each trip name to its download URL.
 * readData fills that map from remote XML only while it is empty. A tap checks, in turn, the local
 * NetTrackDbAdapter table, the in-memory TrackUtil.listTask entries and DownListBiz's unfinished
 * records. Only if all three are clear does it offer the confirm dialog, which starts a TrackAsync
 * and registers it in the shared TrackUtil maps. The database adapter is opened in onCreate and
 * closed in onDestroy.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.Util;
import com.talvetro.ego.db.track.NetTrackDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.modle.track.NetTrip;
import com.talvetro.ego.modle.track.NetTripList;
import com.talvetro.ego.util.track.ImportNetTrackxml;
import com.talvetro.ego.util.track.TrackAsync;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImportNetTrack extends Activity {

	private ListView list;
	/**
	 * Adapter rows, each a map holding one trip name under "title"; onItemClick and the dialog
	 * read names back by list position, so this order must match the adapter's.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private HashMap<String, Object> map;
	/**
	 * Opened in onCreate and closed in onDestroy; the click handler queries it on every tap.
	 */
	private NetTrackDbAdapter nettrackdb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_egotracklist);

		nettrackdb = new NetTrackDbAdapter(this);
		nettrackdb.open();

		// Fetches only while the shared map is empty, so later openings reuse the names already
		// loaded; if the fetch fails or there is no network, the map stays empty and the list has
		// no rows.
		if (TrackUtil.value.size() == 0) {
			readData();
		}

		list = (ListView) findViewById(R.id.track_egolist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				boolean isload = true;
				// The row position maps straight to the trip name, which is the key for every
				// check below and for TrackUtil.value.
				String name = (String) listItem.get(position).get("title");
				
				// A non-empty cursor means the track is already stored locally, so no download is
				// offered; the cursor is closed at the end of every branch.
				Cursor cur=nettrackdb.getNetTrack(name);
				
				if(cur.getCount()==0)
				{
					if (TrackUtil.listTask.size() != 0) {
						// Each entry in listTask is a map keyed by trip name; any entry with a
						// value for this name marks a download already running in this process.
						for (int i = 0; i < TrackUtil.listTask.size(); i++) {
							if (TrackUtil.listTask.get(i).get(name) != null) {
								isload = false;
								Toast.makeText(ImportNetTrack.this, "此轨迹正在下载中！", Toast.LENGTH_LONG).show();
								break;
							}
						}
						if (isload) {
							DownListBiz dlb = new DownListBiz(ImportNetTrack.this);
							// Even when no in-memory task matches, an unfinished track record in
							// DownListBiz also blocks a second download.
							boolean isDownLoad = dlb.existDownRecord(name, DownListBiz.track_type, DownListBiz.undone);
							if (isDownLoad) {
								Toast.makeText(ImportNetTrack.this, "此轨迹正在下载中！", Toast.LENGTH_LONG).show();
							} else
								importAlertDialog(position);
						}
					} else {
						DownListBiz dlb = new DownListBiz(ImportNetTrack.this);
						boolean isDownLoad = dlb.existDownRecord(name, DownListBiz.track_type, DownListBiz.undone);
						if (isDownLoad) {
							Toast.makeText(ImportNetTrack.this, "此轨迹正在下载中！", Toast.LENGTH_LONG).show();
						} else
							importAlertDialog(position);
					}
				}else
				{
					Toast.makeText(ImportNetTrack.this, "此轨迹已经在本地轨迹类表中！", Toast.LENGTH_LONG).show();
				}				
				
				cur.close();
			}
		});

		try {
			// Rows are built after the listener is set; taps cannot arrive before setAdapter, so
			// listItem is always assigned when onItemClick reads it.
			listItem = new ArrayList<HashMap<String, Object>>();
			Set<Map.Entry<String, String>> keyValues = TrackUtil.value.entrySet();
			// Row order follows the iteration order of TrackUtil.value's entry set, and row
			// positions index into listItem.
			for (Object kv : keyValues) {
				Map.Entry me = (Map.Entry) kv;
				map = new HashMap<String, Object>();
				map.put("title", me.getKey());
				listItem.add(map);
			}
			renderListView(listItem);	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void renderListView(ArrayList<HashMap<String, Object>> listItem) throws Exception {

		// Binds each row's "title" value to the egotrackname text view in the track_egotrackitem
		// layout.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.track_egotrackitem, new String[] { "title" },
				new int[] { R.id.egotrackname });
		list.setAdapter(listItemAdapter);
	}

	private void readData() {
		try {
			// Stores the network check in the shared StartEgo flag as well as using it here.
			StartEgo.mIsNetworkAvailable = CommonUtil.checkNetwork(this);
			if (StartEgo.mIsNetworkAvailable) {
				NetTripList nettracks = ImportNetTrackxml.ReadNetTracks(TrackUtil.importnettrckurl);
				for (NetTrip nettrip : nettracks.getTriplist()) {
					nettrip.getTrip_id();
					String trip_name = nettrip.getTrip_name();
					String download_url = nettrip.getDownload_url();
					// A duplicate trip name overwrites the earlier URL, so it shows up as a single
					// row; any parse or network exception is printed and leaves whatever entries
					// were already added.
					TrackUtil.value.put(trip_name, download_url);
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void importAlertDialog(final int position) {
		// Allows at most six concurrent tasks, for example a count of 5 opens the dialog and a
		// count of 6 only shows a toast.
		int count = Util.getTaskCount(this);
		if (count >= 6) {
			Toast.makeText(ImportNetTrack.this, "为了保证下载速度更快、更流畅，此软件只支持六个同时下载！", Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(this)
			.setTitle("下载提示")
			.setMessage(
					"为了节省您的流量,使您的体验更好,强烈建议使用WiFi下载！")
			.setPositiveButton("继续下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Checks the network again on confirm, since it may have changed while
							// the dialog was open.
							StartEgo.mIsNetworkAvailable = CommonUtil.checkNetwork(ImportNetTrack.this);
							if (StartEgo.mIsNetworkAvailable) {									
								
								String name = (String) listItem.get(position).get("title");
								String url = TrackUtil.value.get(name);
			
								// Puts the name with null values into the shared row, progress-bar
								// and size maps before the task starts.
								TrackUtil.listrow.put(name, null);
								TrackUtil.listPb.put(name, null);
								TrackUtil.listsize.put(name, null);

								final TrackAsync startTask = new TrackAsync(ImportNetTrack.this, url);
								// Stores the task under its name so the scan in onItemClick finds
								// it for later taps on this row.
								TrackUtil.map.put(name, startTask);
								TrackUtil.listTask.add(TrackUtil.map);
								// The trip name is the task's execute argument; the URL was given
								// to the constructor.
								startTask.execute(name);
			
								Toast.makeText(ImportNetTrack.this, "已添加到我的收藏->我的下载！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ImportNetTrack.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
							}
						}

					})
			.setNegativeButton("取消下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// listItem is always assigned in onCreate, so clearing it here cannot hit null.
		listItem.clear();
		nettrackdb.close();
	}

}
