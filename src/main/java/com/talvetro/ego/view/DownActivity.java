/*
 * Lists downloadable scenic items, one row each with a name, a progress bar and a percent label,
 * and runs one Async download task per item. Tapping a progress bar pauses or continues that
 * item's task. onResume builds rows only for names not yet in the static nameList. It records each
 * download URL in Down.url and gives the widgets to the task before executing it. Static maps
 * keyed by scenic name hold the tasks and rows. onDestroy cancels unfinished tasks and removes
 * their names so those items are rebuilt on the next visit.
 */
package com.talvetro.ego.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.model.Down;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.util.Async;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownActivity extends CommonActivity implements View.OnClickListener {

	LinearLayout fill_layout;

	// 保存所有任务
	public static Map<String, Async> listTask = new HashMap<String, Async>();

	LayoutInflater inflater;

	private List<ScenicData> elist;

	public static HashMap<String, LinearLayout> downLayouts = new HashMap<String, LinearLayout>();

	public static List<String> nameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.yikatongdown);

	}

	@Override
	protected void onResume() {
		super.onResume();
		fill_layout = (LinearLayout) findViewById(R.id.up_fill);
		elist = ViewUitil.getElist();
		inflater = LayoutInflater.from(this);
		// 遍历景点数据
		for (ScenicData data : elist) {
			String scenicName = data.getScenicName();

			String scenicId = data.getScenicId();
			// nameList is static, so a name handled by this or an earlier instance gets no new
			// row. Repeated onResume calls, or duplicate names in elist, add only one row per
			// name.
			if (!nameList.contains(scenicName)) {
				nameList.add(scenicName);
				// 根据景点数据加载下载条目
				LinearLayout downLinearLayout = (LinearLayout) inflater.inflate(
						R.layout.yikatongdowncontent, null, false);

				TextView textView = (TextView) downLinearLayout
						.findViewById(R.id.up_textView);
				TextView textPercent = (TextView) downLinearLayout
						.findViewById(R.id.up_result);
				textView.setText(scenicName);

				ProgressBar progressBar = (ProgressBar) downLinearLayout
						.findViewById(R.id.up_progressBar);
				// The tag is the scenic name, which onClick uses as the key into listTask.
				progressBar.setTag(scenicName);
				progressBar.setOnClickListener(this);

				// 创建任务
				Async async = new Async();
				// 将任务放到任务集合中
				listTask.put(scenicName, async);
				// 记录下载地址
				Down.url.put(scenicName, data.getDownurl());
				// 添加LinearLayout到填充的LinearLayout
				fill_layout.addView(downLinearLayout);
				// 向任务中添加ProgressBar
				async.listPb.put(scenicName, progressBar);
				// 向任务中添加Percent
				async.listPercent.put(scenicName, textPercent);
				async.scenicIdMap.put(scenicName, scenicId);
				// 向任务中添加LinearLayout
				async.setFillLayout(fill_layout);
				// 向任务中添加Context
				async.setContext(this);

				downLayouts.put(scenicName, downLinearLayout);

				// 启动任务
				async.execute(scenicName);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消未下完的任务并释放对本界面的引用，再进来时重新下载
		for (String name : listTask.keySet()) {
			// Finished tasks keep their names in nameList, so they are not listed or downloaded
			// again on a later visit.
			if (listTask.get(name).getStatus() != AsyncTask.Status.FINISHED) {
				listTask.get(name).cancel(name);
				nameList.remove(name);
			}
		}
		listTask.clear();
		downLayouts.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_progressBar:
			final Async asyncTask = listTask.get(v.getTag());

			if (asyncTask != null) {
				// Each tap flips the task's state: a paused task continues and a running one
				// pauses, with a short toast either way.
				if (asyncTask.isPaused()) {
					// 继续任务
					asyncTask.continued();
					Toast toast = Toast.makeText(this,
							"继续", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					asyncTask.pause();
					Toast toast = Toast.makeText(this,
							"暂停", Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			break;

		default:
			break;
		}
	}

}
