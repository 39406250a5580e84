/*
 * Builds the scenic download screen as one vertical list: a downloading header, a row for each
 * task already in DownManagerUtil.listTask, rows for unfinished scenic records that are not yet
 * tasks, a downloaded header, and a row for each finished record that opens MainScenicActivity.
 * Each downloading row's progress bar and percent text are given to its Async task. The bar's tag
 * is the resource name, which onClick uses to find the task and toggle pause. The static
 * sceneryUpload flag limits how often the database pass for unfinished records runs.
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

import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.Down;
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.util.Async;
import com.talvetro.ego.util.DownManagerUtil;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.scenic.MainScenicActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneryDownListActivity extends Activity implements View.OnClickListener {
	private Context context;
	/**
	 * Static, so once cleared it stays false for every later instance in the process. Online, it
	 * is cleared only when there were unfinished records to register.
	 */
	public static boolean sceneryUpload = true;
	public static List<SceneryDownListActivity> sceneryDown = new ArrayList<SceneryDownListActivity>();

	private LinearLayout linearLayout;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenery_guide_load);
		// Each instance is registered here and removed again in onDestroy, so index 0 is the
		// oldest instance still alive.
		if (!sceneryDown.contains(this)) {
			sceneryDown.add(this);
		}
		linearLayout = (LinearLayout) this.findViewById(R.id.loadlayout);
		// Stored under "scenery" in a shared map so the list layout can be reached from outside
		// this activity.
		Utils.listLayout.put("scenery", linearLayout);

		// 获得一个LayoutInflater的实例
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		DownListBiz dlb = new DownListBiz(this);

		view = inflater.inflate(R.layout.downing, null);
		linearLayout.addView(view);
		Iterator<Map.Entry<String, Async>> iter = DownManagerUtil.listTask.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Async> entry = iter.next();
			String expName = entry.getKey();
			Async async = entry.getValue();

			view = inflater.inflate(R.layout.guide_load_row, null, false);

			TextView textView = (TextView) view.findViewById(R.id.loading_name);
			TextView textPercent = (TextView) view.findViewById(R.id.loading_size);
			textView.setText(expName);

			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			// The tag is the task's key in listTask, and onClick reads it back to find the task.
			progressBar.setTag(expName);
			progressBar.setOnClickListener(this);

			Utils.listView.put(expName, view);
			linearLayout.addView(view);
			// Points the existing task at this instance's new widgets, so its progress updates
			// land on the rows shown now.
			async.listPb.put(expName, progressBar);
			async.listPercent.put(expName, textPercent);
			// 没网时登记而未开始的任务，有网时在这里开始
			if (StartEgo.mIsNetworkAvailable && async.getStatus() == AsyncTask.Status.PENDING) {
				async.setContext(this);
				async.setFillLayout(linearLayout);
				async.execute(expName);
			}
		}
		List<DownInfoData> unDownList = dlb.getItemes(DownListBiz.scenic_Type, DownListBiz.undone, "");
		if (sceneryUpload) {
			if (StartEgo.mIsNetworkAvailable) {
				// With nothing unfinished, sceneryUpload stays true and the next visit queries
				// again.
				if (unDownList != null && unDownList.size() > 0) {
					for (DownInfoData d : unDownList) {
						String expName = d.getResource_name();
						// 本次运行中正在下载的已在上面列出，不再重新开始
						if (DownManagerUtil.listTask.containsKey(expName)) continue;
						Async async = new Async();

						view = inflater.inflate(R.layout.guide_load_row, null, false);

						TextView textView = (TextView) view.findViewById(R.id.loading_name);
						TextView textPercent = (TextView) view.findViewById(R.id.loading_size);
						textView.setText(expName);

						ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
						progressBar.setTag(expName);
						progressBar.setOnClickListener(this);

						Utils.listView.put(expName, view);
						linearLayout.addView(view);
						async.listPb.put(expName, progressBar);
						async.scenicIdMap.put(expName, d.getScenicId());
						async.listPercent.put(expName, textPercent);
						// Stores the record's URL under the same name that is passed to execute.
						Down.url.put(expName, d.getUrl());
						async.execute(expName);
						async.setContext(this);
						async.setFillLayout(linearLayout);

						// Once registered, the task is listed by the first loop on later visits,
						// and the containsKey check skips its record.
						DownManagerUtil.listTask.put(expName, async);
					}
					sceneryUpload = false;
				}
			} else {
				// Offline, rows and tasks are registered but not executed. A later visit re-attaches
				// them in the loop above and starts them once the network returns.
				if (unDownList != null && unDownList.size() > 0) {
					for (DownInfoData d : unDownList) {
						String expName = d.getResource_name();
						// 本次运行中正在下载的已在上面列出，不再重新开始
						if (DownManagerUtil.listTask.containsKey(expName)) continue;
						System.out.println("真理的id " + d.getScenicId());
						Async async = new Async();
						view = inflater.inflate(R.layout.guide_load_row, null, false);
						TextView textView = (TextView) view.findViewById(R.id.loading_name);
						TextView textPercent = (TextView) view.findViewById(R.id.loading_size);
						textView.setText(expName);
						ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
						progressBar.setTag(expName);
						progressBar.setOnClickListener(this);
						Utils.listView.put(expName, view);
						linearLayout.addView(view);
						async.listPb.put(expName, progressBar);
						async.scenicIdMap.put(expName, d.getScenicId());
						async.listPercent.put(expName, textPercent);
						Down.url.put(expName, d.getUrl());
						DownManagerUtil.listTask.put(expName, async);
						
					}
				}
				Toast toast = new Toast(this);
				toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
				sceneryUpload = false;
			}
		}
		view = inflater.inflate(R.layout.downloaded, null);
		linearLayout.addView(view);
		// Finished records are listed on every visit, whatever the value of sceneryUpload.
		List<DownInfoData> downList = dlb.getItemesByType(DownListBiz.scenic_Type, DownListBiz.done);
		for (final DownInfoData downInfoData : downList) {
			view = inflater.inflate(R.layout.down_list, null);
			TextView textView = (TextView) view.findViewById(R.id.downs_name);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.lineLayout);
			textView.setText(downInfoData.getResource_name());
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads index 0 of the static list. When that entry is non-null, this screen
					// is replaced by MainScenicActivity with downFlag 1 and this record's scenic
					// id.
					if (sceneryDown.get(0) != null) {
						Intent intent = new Intent(SceneryDownListActivity.this, MainScenicActivity.class);
						intent.putExtra("downFlag", 1);
						intent.putExtra("downGoToScenicId", downInfoData.getScenicId());
						startActivity(intent);
						finish();
					}
				}

			});
			linearLayout.addView(view);
		}

	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void onDestroy() {
		// Keeps the static list from holding destroyed instances, which keeps index 0 pointing at
		// a live one.
		sceneryDown.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only progress bar clicks are handled. A tag with no registered task is ignored, and
		// otherwise each click flips the task between paused and continued.
		switch (v.getId()) {
		case R.id.progressBar:
			Async asyncTask = DownManagerUtil.listTask.get(v.getTag());
			if (asyncTask != null) {
				if (asyncTask.isPaused()) {
					asyncTask.continued();
					Toast.makeText(this, "继续", Toast.LENGTH_SHORT).show();
				} else {
					asyncTask.pause();
					Toast.makeText(this, "暂停", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
}
