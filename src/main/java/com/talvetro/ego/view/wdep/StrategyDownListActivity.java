/*
 * Builds the strategy guide download screen: a downloading header, one row per position already in
 * Utils.listrow, rows for unfinished strategy records whose positions are not yet rows, a
 * downloaded header, and a row for each finished record that opens GuideActivity in mode 2. Rows
 * and tasks are keyed by the record position, and each row's tag is that position as a string.
 * Utils.listTask holds one single-entry table per task, so lookups scan that list for the tag. The
 * static strategyUpload flag limits the database pass, and the LoadDbAdapter opened in onCreate is
 * closed in onDestroy.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.db.guide.LoadDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.guide.Async;
import com.talvetro.ego.view.guide.GuideActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StrategyDownListActivity extends Activity {
	private Context context;
	public static boolean strategyUpload = true;
	/**
	 * Holds at most one instance, because onCreate adds only when the list is empty and onDestroy
	 * clears it.
	 */
	public static List<StrategyDownListActivity> strategydown = new ArrayList<StrategyDownListActivity>();
	private LoadDbAdapter loadadapter;
	private LinearLayout linearLayout;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final StrategyListBiz dlb = new StrategyListBiz(this);
		setContentView(R.layout.strategy_guide_load);
		if (strategydown.size() == 0) {
			strategydown.add(this);
		}
		loadadapter=new LoadDbAdapter(this);
		loadadapter.open();
		linearLayout = (LinearLayout) this.findViewById(R.id.loadlayout);
		Utils.listLayout.put("strategy", linearLayout);

		// 获得一个LayoutInflater的实例
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.downing, null);
		linearLayout.addView(view);
		// Rebuilds the rows from earlier visits. For each existing position key, a new view is
		// created and stored back under the same key further down.
		Iterator<Map.Entry<Integer, View>> iter = Utils.listrow.entrySet().iterator();
		while (iter.hasNext()) {
			view = inflater.inflate(R.layout.guide_load_row, null);
			Map.Entry<Integer, View> entry = iter.next();
			Integer postions = entry.getKey();
			view.setTag(String.valueOf(postions));
			// 没网时登记而未开始的任务，有网时在这里开始
			for (int i = 0; i < Utils.listTask.size(); i++) {
				Async pending = Utils.listTask.get(i).get(String.valueOf(postions));
				if (pending != null) {
					if (StartEgo.mIsNetworkAvailable && pending.getStatus() == AsyncTask.Status.PENDING) {
						pending.execute(String.valueOf(postions));
					}
					// Stops at the first table that holds this position, whether or not its task
					// was started.
					break;
				}
			}
			// 每行按自己任务的状态暂停或继续
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the first task registered under the row's tag. With no task found, the
					// click does nothing.
					Async task = null;
					for (int i = 0; i < Utils.listTask.size(); i++) {
						task = Utils.listTask.get(i).get(String.valueOf(v.getTag()));
						if (task != null) break;
					}
					if (task != null && !task.isPaused()) {
						if (task != null) {
							task.pause();
							Toast.makeText(StrategyDownListActivity.this, "暂停下载！", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (task != null) {
							task.continued();
							Toast.makeText(StrategyDownListActivity.this, "继续下载！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			TextView name = (TextView) view.findViewById(R.id.loading_name);
			// The label comes from GuideDates.guidennames, which the offline branch fills for the
			// rows it registers.
			name.setText(GuideDates.guidennames.get(postions));
			TextView size = (TextView) view.findViewById(R.id.loading_size);
			Utils.listsize.put(postions, size);
			ProgressBar progree = (ProgressBar) view.findViewById(R.id.progressBar);
			// listsize, listPb and listrow are rebound to this visit's widgets so progress shows
			// on the visible rows.
			Utils.listPb.put(postions, progree);
			Utils.listrow.put(postions, view);
			linearLayout.addView(view);
		}
		List<DownInfoData> unDownList = dlb.getStrategyItemes(null, DownListBiz.undone);
		if (strategyUpload) {
			if (StartEgo.mIsNetworkAvailable) {
				if (unDownList != null && unDownList.size() > 0) {
					for (DownInfoData d : unDownList) {
						// 本次运行中正在下载的已在上面列出，不再重新开始
						if (Utils.listrow.containsKey(Integer.valueOf(d.getPosition()))) continue;
						view = inflater.inflate(R.layout.guide_load_row, null);
						TextView name = (TextView) view.findViewById(R.id.loading_name);
						name.setText(d.getResource_name());
						// The position is stored as text and must parse as an integer. It keys
						// every shared map and, as a string, the row tag and the task table.
						int postions = Integer.valueOf(d.getPosition());
						TextView size = (TextView) view.findViewById(R.id.loading_size);
						Utils.listsize.put(postions, size);
						ProgressBar progree = (ProgressBar) view.findViewById(R.id.progressBar);
						Utils.listPb.put(postions, progree);
						Utils.listrow.put(postions, view);
						linearLayout.addView(view);
						view.setTag(String.valueOf(postions));
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Async task = null;
								for (int i = 0; i < Utils.listTask.size(); i++) {
									task = Utils.listTask.get(i).get(String.valueOf(v.getTag()));
									if (task != null) break;
								}
								if (task != null && !task.isPaused()) {
									if (task != null) {
										task.pause();
										Toast.makeText(StrategyDownListActivity.this, "暂停下载！", Toast.LENGTH_SHORT).show();
									}
								} else {
									if (task != null) {
										task.continued();
										Toast.makeText(StrategyDownListActivity.this, "继续下载！", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						// Each task gets its own one-entry table in listTask, so the row-click and
						// row-loop scans can find it by position. liststr keeps the keys in
						// registration order.
						Async startTask=new Async(this, 3, null, null);
						Utils.map = new Hashtable<String, Async>();
						Utils.map.put(String.valueOf(postions), startTask);
						Utils.listTask.add(Utils.map);
						Utils.liststr.add(String.valueOf(postions));
						startTask.execute(String.valueOf(postions));
					}
					// Cleared only when there were records, so an empty result leaves the flag set
					// for the next visit.
					strategyUpload = false;
				}
			} else {
				if (unDownList != null && unDownList.size() > 0) {
					for (DownInfoData d : unDownList) {
						// 本次运行中正在下载的已在上面列出，不再重新开始
						if (Utils.listrow.containsKey(Integer.valueOf(d.getPosition()))) continue;
						// Offline rows get no click listener on this visit. The row loop adds one
						// when it rebuilds them on a later visit.
						view = inflater.inflate(R.layout.guide_load_row, null);
						TextView name = (TextView) view.findViewById(R.id.loading_name);
						name.setText(d.getResource_name());
						int postions = Integer.valueOf(d.getPosition());
						// Saved because the row loop reads row names only from guidennames and
						// will need this one on later visits.
						GuideDates.guidennames.put(postions, d.getResource_name());
						TextView size = (TextView) view.findViewById(R.id.loading_size);
						Utils.listsize.put(postions, size);
						ProgressBar progree = (ProgressBar) view.findViewById(R.id.progressBar);
						Utils.listPb.put(postions, progree);
						Utils.listrow.put(postions, view);
						linearLayout.addView(view);
						view.setTag(String.valueOf(postions));
						Async startTask=new Async(this, 3, null, null);
						Utils.map = new Hashtable<String, Async>();
						Utils.map.put(String.valueOf(postions), startTask);
						Utils.listTask.add(Utils.map);
						Utils.liststr.add(String.valueOf(postions));
					}
				}
				Toast toast = new Toast(this);
				toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
				// Cleared offline too: the tasks registered above start from the row loop on a
				// later visit once the network returns.
				strategyUpload = false;
			}
		}
		view = inflater.inflate(R.layout.downloaded, null);
		linearLayout.addView(view);
		// Finished records are listed on every visit. Each one opens GuideActivity in mode 2 and
		// closes this screen.
		List<DownInfoData> downList = dlb.getStrategyItemes(null, DownListBiz.done);
		for (DownInfoData downInfoData : downList) {
			view = inflater.inflate(R.layout.down_list, null);
			TextView textView = (TextView) view.findViewById(R.id.downs_name);
			textView.setText(downInfoData.getResource_name());
			linearLayout.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					Intent intent=new Intent(StrategyDownListActivity.this,GuideActivity.class);
					intent.putExtra("mode", 2);
					startActivity(intent);
					StrategyDownListActivity.this.finish();
				}
			});
		}

	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Emptying the list lets the next onCreate register its own instance.
		strategydown.clear();
		// Closes the adapter that onCreate opened.
		loadadapter.close();
	}
}
