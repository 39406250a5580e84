/*
 * Full-screen popup for naming and starting a new track. The constructor seeds a Trip_id counter
 * in the "SETTING_Infos" preferences and builds the popup, whose name field defaults to "Trip"
 * plus that counter. On submit, it picks the map activity and inserts the track row through the
 * caller's TrackDbAdapter. It then marks a session as in progress, advances the counter and opens
 * the map in mode 1 with the new row id and name. Finally it finishes the hosting Activity.
 * show_NewTrack toggles the popup's visibility.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

/**
 * 轨迹主界面中的"新建轨迹".
 */
public class NewTrackPopupWindow {
	private PopupWindow muenpopup;
	private Context context;
	private View view;
	private ViewFlipper mViewFlipper;
	private TrackDbAdapter mDbHelper;
	private SharedPreferences settings;
	/**
	 * Read when the view is built; a successful submit stores trip_id + 1, so after "Trip3" the
	 * next default name is "Trip4".
	 */
	private int trip_id;

	/**
	 * context must be an Activity, because submit casts it and finishes it; mDbHelper must already
	 * be open, because submit inserts through it and then closes it.
	 */
	public NewTrackPopupWindow(Context context, View v, TrackDbAdapter mDbHelper) {
		this.context = context;
		this.view = v;
		this.mDbHelper = mDbHelper;

		settings = context.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
		// Seeds the counter at 1, so the first default name is "Trip1" and the 0 fallback below is
		// not reached.
		if (!settings.contains("Trip_id")) {
			settings.edit().putInt("Trip_id", 1).commit();
		}
		initMuenPopupMenu();
	}

	
	private void initMuenPopupMenu() {
		mViewFlipper = new ViewFlipper(context);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.menu_out));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.new_track, null);

		final EditText field_new_name = (EditText) v.findViewById(R.id.new_name);
		trip_id = settings.getInt("Trip_id", 0);
		field_new_name.setText("Trip" + trip_id);
		final EditText field_new_desc = (EditText) v.findViewById(R.id.new_desc);
		final Button button_new = (Button) v.findViewById(R.id.new_submit);

		mViewFlipper.addView(v);
		// 1200000 ms is twenty minutes per flip; with a single child view, flipping keeps showing
		// the same form.
		mViewFlipper.setFlipInterval(1200000);

		muenpopup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ll));
		// A focusable popup lets the EditText fields receive key input.
		muenpopup.setFocusable(true);
		muenpopup.update();

		button_new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					String name = field_new_name.getText().toString();
					String desc = field_new_desc.getText().toString();

					// Only an exactly empty name is rejected; a name of spaces passes.
					if (name.equals("")) {
						Toast.makeText(context, context.getString(R.string.new_name_null), Toast.LENGTH_SHORT).show();
					} else {
						try {
							Intent intent = null;
							// Google needs both StartEgo flags; otherwise BaiDu is used if
							// BMapApiDemoApp.isBaiDuApi is set. With neither, the method returns
							// before any row is created.
							if (StartEgo.mISGoogleMapAvailable&&StartEgo.mISGoogleGPSAvailable) {
								intent = new Intent(context, TrackMapActivity.class);
							} else if (BMapApiDemoApp.isBaiDuApi) {
								intent = new Intent(context,BaiDuTrackMapActivity.class);
							} else {
								Toast.makeText(context, "地图不可用！", Toast.LENGTH_SHORT).show();
								return;
							}
							// The row is inserted only after a map activity is chosen; the
							// returned id goes to the map screen as the "id" extra.
							Long row_id = mDbHelper.createTrack(name, desc, 1,null);
							muenpopup.dismiss();

							// Sets IS_Track and IS_RenderList to 1 and advances the counter, all
							// in one commit.
							settings.edit().putInt("IS_Track", 1).putInt("IS_RenderList", 1)
									.putInt("Trip_id", trip_id + 1)
									.commit();
							intent.putExtra("mode", 1);
							intent.putExtra("id", row_id);
							intent.putExtra("name", name);
							context.startActivity(intent);
							// Any exception in this block, including a failed cast of a
							// non-Activity context, only dismisses the popup.
							Activity ac = (Activity) context;
							ac.finish();
							mDbHelper.close();
							TrackUtil.isTrack = true;
						} catch (Exception e) {
							muenpopup.dismiss();
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.new_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void show_NewTrack() {
		// Toggles visibility: a showing popup is dismissed, otherwise it is shown at the top of
		// the anchor view's window and flipping starts.
		if (muenpopup != null) {
			if (muenpopup.isShowing()) {
				muenpopup.dismiss();
			} else {
				muenpopup.showAtLocation(view, Gravity.TOP, 0, 0);
				mViewFlipper.startFlipping();
			}
		}
	}

}
