/*
 * Shows the download list layout and keeps a LoadDbAdapter open while the activity is alive.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.talvetro.ego.db.guide.LoadDbAdapter;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;

public class LoadingListActivity extends Activity{
    
    private boolean ispause;
    private LinearLayout t;
    private LoadDbAdapter loadadapter;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_load);
		loadadapter = new LoadDbAdapter(this);
		loadadapter.open();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the load table has rows, each registered task is cancelled without interrupting it;
		// then every shared download list and map is cleared and isloading is reset, so a new
		// screen starts empty.
		Cursor cursor = loadadapter.getLoads();
		startManagingCursor(cursor);
		if (cursor.getCount() != 0) {
			for (int i = 0; i < Utils.listTask.size(); i++) {
				// Each map in listTask is looked up with the key stored at the same index in
				// liststr, so the two lists must stay parallel.
				Async cancleTask = Utils.listTask.get(i).get(Utils.liststr.get(i));
				if (cancleTask != null) {
					cancleTask.cancel(false);
				}
			}
		}
		Utils.liststr.clear();
		Utils.listTask.clear();
		Utils.listrow.clear();
		if (Utils.map != null) {
			Utils.map.clear();
		}
		GuideDates.isloading = false;
		Utils.lists.clear();
		Utils.listbutton.clear();
		cursor.close();
		loadadapter.close();
	}
}
