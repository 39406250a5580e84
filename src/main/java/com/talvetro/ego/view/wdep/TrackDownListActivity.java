/*
 * Builds the track download screen in one scrolling column. It first lists every task already held
 * in TrackUtil.map, starting any that have not run yet, and then adds unfinished track records
 * from DownListBiz that are not in the map yet. Last come the finished records, and tapping any of
 * them returns to MainMenuActivity. Each download row's name, size label, progress bar and view
 * are stored in TrackUtil's maps under the resource name. The static trackUpload flag makes the
 * unfinished-record pass run only while it is still true.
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
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.util.track.TrackAsync;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.track.MainMenuActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackDownListActivity extends Activity {
    /**
     * Holds at most one instance, because onCreate adds only when the list is empty and onDestroy
     * clears it so the next instance can register.
     */
    public static List<TrackDownListActivity> trackdown = new ArrayList<TrackDownListActivity>();
    private LinearLayout linearLayout;
    View view;
    /**
     * Assigned only in the offline branch; the online loops use their own final locals so each
     * click listener keeps its own task.
     */
    TrackAsync task = null;
    private Context context;
    public void setContext(Context mContext)
    {
        this.context = mContext;
    }
    /**
     * Starts true. The online branch clears it only after handling a non-empty list, so an empty
     * result leaves it true for the next onCreate. The offline branch clears it every time.
     */
    public static boolean trackUpload=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_guide_load);
        DownListBiz dlb = new DownListBiz(this);
        // Keeps the first registered instance until it is destroyed.
        if (this.trackdown.size() == 0) {
            this.trackdown.add(this);
        }
        linearLayout = (LinearLayout) findViewById(R.id.loadlayout);
        // Publishes this container under the key "track" so other code can reach the current
        // download layout.
        Utils.listLayout.put("track", linearLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.downing, null);
        linearLayout.addView(view);
        // Tasks survive in TrackUtil.map after earlier instances are destroyed, so their rows are
        // rebuilt here each time the screen is created.
        Iterator<Map.Entry<String, TrackAsync>> iter = TrackUtil.map.entrySet()
                .iterator();
        while (iter.hasNext()) {

            view = inflater.inflate(R.layout.guide_load_row, null);
            Map.Entry<String, TrackAsync> entry = iter
                    .next();
            String taskName = entry.getKey();
            final TrackAsync task = entry.getValue();
            // Only PENDING tasks are started, because calling execute a second time on an
            // AsyncTask throws IllegalStateException. This is how tasks created while offline
            // start on a later visit with the network up.
            if (StartEgo.mIsNetworkAvailable && task.getStatus() == AsyncTask.Status.PENDING) {
                task.execute(taskName);
            }
            // Each tap toggles between pause and continue, based on the task's current isPaused
            // state.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(!task.isPaused()){
                        if (task != null) {
                            task.pause();
                            Toast.makeText(TrackDownListActivity.this, "暂停下载！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }else{
                        if (task != null) {
                            task.continued();
                            Toast.makeText(TrackDownListActivity.this, "继续下载！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                }
            });
            TextView name = (TextView) view.findViewById(R.id.loading_name);
            name.setText(taskName);

            TextView size = (TextView) view.findViewById(R.id.loading_size);
            // Replaces the views stored by any earlier instance, so progress for this name goes to
            // the row shown now.
            TrackUtil.listsize.put(taskName, size);
            ProgressBar progree = (ProgressBar) view
                    .findViewById(R.id.progressBar);
            TrackUtil.listPb.put(taskName, progree);
            TrackUtil.listrow.put(taskName, view);
            linearLayout.addView(view);
        }

        List<DownInfoData> unDownList = dlb.getItemes(DownListBiz.track_type,
                DownListBiz.undone, "");

        /**
         * 有网络
         */
        if ((trackUpload)&&(StartEgo.mIsNetworkAvailable)) {
            // Runs only while trackUpload is true and the network is up. Each record gets a new
            // task that starts at once.
            if(unDownList!=null){
                if (unDownList.size() > 0) {
                    for (DownInfoData d : unDownList) {
                        // 本次运行中正在下载的已在上面列出，不再重新开始
                        if (TrackUtil.map.containsKey(d.getResource_name())) continue;
                        view = inflater.inflate(R.layout.guide_load_row, null);
                        TextView name = (TextView) view
                                .findViewById(R.id.loading_name);
                        String taskName = d.getResource_name();
                        final TrackAsync task = new TrackAsync(TrackDownListActivity.this, d.getUrl());
                        TrackUtil.map.put(taskName, task);
                        // Adds the whole TrackUtil.map object on every pass, so listTask gets one
                        // more reference to the same map per record.
                        TrackUtil.listTask.add(TrackUtil.map);
                        task.execute(taskName);
                        view.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                if(!task.isPaused()){
                                    if (task != null) {
                                        task.pause();
                                        Toast.makeText(TrackDownListActivity.this, "暂停下载！", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }else{
                                    if (task != null) {
                                        task.continued();
                                        Toast.makeText(TrackDownListActivity.this, "继续下载！", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }

                            }
                        });
                        name.setText(taskName);

                        TextView size = (TextView) view
                                .findViewById(R.id.loading_size);
                        TrackUtil.listsize.put(taskName, size);
                        ProgressBar progree = (ProgressBar) view
                                .findViewById(R.id.progressBar);
                        TrackUtil.listPb.put(taskName, progree);
                        TrackUtil.listrow.put(taskName, view);
                        linearLayout.addView(view);
                    }
                    trackUpload = false;
                }
            }

            /**
             * 无网络
             */
        }else if(trackUpload&&(!StartEgo.mIsNetworkAvailable)){
            // Offline variant: tasks are registered in the map but not started, and their rows get
            // no click listener. They stay PENDING until the loop near the top starts them.
            if (unDownList != null) {
                if (unDownList.size() > 0) {
                    for (DownInfoData d : unDownList) {
                        // 本次运行中正在下载的已在上面列出，不再重新开始
                        if (TrackUtil.map.containsKey(d.getResource_name())) continue;
                        view = inflater.inflate(R.layout.guide_load_row, null);
                        TextView name = (TextView) view
                                .findViewById(R.id.loading_name);
                        String taskName = d.getResource_name();
                        task = new TrackAsync(TrackDownListActivity.this, d.getUrl());
                        TrackUtil.map.put(taskName, task);
                        TrackUtil.listTask.add(TrackUtil.map);
                        name.setText(taskName);
                        TextView size = (TextView) view
                                .findViewById(R.id.loading_size);
                        TrackUtil.listsize.put(taskName, size);
                        ProgressBar progree = (ProgressBar) view
                                .findViewById(R.id.progressBar);
                        TrackUtil.listPb.put(taskName, progree);
                        TrackUtil.listrow.put(taskName, view);
                        linearLayout.addView(view);
                    }
                }
            }
            Toast toast = new Toast(this);
            // A duration of 0 is Toast.LENGTH_SHORT. The message and the flag reset happen even
            // when there are no unfinished records.
            toast.makeText(TrackDownListActivity.this,R.string.no_network, 0).show();
            trackUpload = false;

        }




        // Header for the finished section, followed by one row per done track record.
        view = inflater.inflate(R.layout.downloaded, null);
        linearLayout.addView(view);

        List<DownInfoData> downList = dlb.getItemesByType(
                DownListBiz.track_type, DownListBiz.done);
        for (DownInfoData downInfoData : downList) {
            view = inflater.inflate(R.layout.down_list, null);
            TextView textView = (TextView) view.findViewById(R.id.downs_name);
            textView.setText(downInfoData.getResource_name());
            linearLayout.addView(view);
            // Every finished row does the same thing: it opens MainMenuActivity with position 1
            // and closes this screen. Nothing about the chosen item is passed on.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(TrackDownListActivity.this,
                            MainMenuActivity.class);
                    intent.putExtra("position", 1);
                    startActivity(intent);
                    TrackDownListActivity.this.finish();
                }
            });

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the instance list is cleared; the TrackUtil maps and their tasks are kept, so
        // downloads keep running after this screen closes.
        trackdown.clear();
    }

}
