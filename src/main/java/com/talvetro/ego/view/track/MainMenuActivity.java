/*
 * Main track menu with four image buttons: new track, continue, archive list and exit. It reads
 * the persisted IS_Track flag from the "SETTING_Infos" preferences once in onCreate, where 1 means
 * a tracking session is in progress. That value decides what each button and the Back key do. Each
 * launch picks the Google map classes only when both StartEgo Google flags are true, and the BaiDu
 * classes otherwise. The activity registers with MyApplication so that exit() can close it,
 * brackets a Flurry session around onStart and onStop, and releases its drawables in onDestroy.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.util.track.MyApplication;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

/**
 * 轨迹主界面. 
 */
public class MainMenuActivity extends Activity {
	/**
	 * Drawables are kept as fields so onDestroy can detach their callbacks and drop the
	 * references.
	 */
	private Drawable mainbg;
	private Drawable newbg;
	private Drawable archivebg;
	private Drawable cancelbg;
	private Drawable continuetripbg;
	private Drawable uncontinuetripbg;
	private RelativeLayout mainview;
	private ImageView newtrip;
	private ImageView archive;
	private ImageView cancel;
	private SharedPreferences settings;
	private TrackDbAdapter mDbHelper;	
	public static ImageView continuetrip;	
	/**
	 * A snapshot of IS_Track taken in onCreate; the click handlers use this value and do not
	 * re-read the preferences, so changes made elsewhere apply only on the next onCreate.
	 */
	private int isTrack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 判断手机是否支持google地图.
		StartEgo.mISGoogleMapAvailable = CommonUtil.checkGoogleMapAvailable();
		setContentView(R.layout.track_mainview);

		settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		// Seeds the flag with 0 the first time, so later reads always find the key.
		if (!settings.contains("IS_Track")) {
			settings.edit().putInt("IS_Track", 0).commit();
		}
		isTrack = settings.getInt("IS_Track", 0);

		// Registers this activity so that MyApplication.exit() from the cancel button or Back
		// closes it too.
		MyApplication.getInstance().addActivity(this);

		mainbg = this.getResources().getDrawable(R.drawable.bg_main);
		newbg = this.getResources().getDrawable(R.drawable.track_newmenu);
		archivebg = this.getResources().getDrawable(R.drawable.track_listsmenu);
		cancelbg = this.getResources().getDrawable(R.drawable.track_cancelmenu);
		continuetripbg = this.getResources().getDrawable(R.drawable.track_continuemenu);
		uncontinuetripbg = this.getResources().getDrawable(R.drawable.track_uncontintent);

		mainview = (RelativeLayout) findViewById(R.id.track_mainviewbg);
		mainview.setBackgroundDrawable(mainbg);

		// 设置轨迹主菜单(主界面)中的按钮(新建轨迹、列表、取消,继续轨迹)
		newtrip = (ImageView) findViewById(R.id.new_trip);
		newtrip.setBackgroundDrawable(newbg);
		newtrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new track can start only when no session is in progress. The helper opened
				// here is passed to the popup, which closes it after a successful start.
				if(isTrack!=1)
				{
					mDbHelper = new TrackDbAdapter(MainMenuActivity.this);
					mDbHelper.open();
					NewTrackPopupWindow newtrack = new NewTrackPopupWindow(MainMenuActivity.this, newtrip, mDbHelper);
					newtrack.show_NewTrack();
				}else
				{
					Toast.makeText(MainMenuActivity.this, "请先按继续轨迹按钮，回到跟踪界面结束轨迹！", Toast.LENGTH_LONG).show();
				}
				
			}
		});

		continuetrip = (ImageView) findViewById(R.id.continue_trip);
		// The continue button is enabled only during a session and gets the matching background.
		if(isTrack==1){			
			continuetrip.setBackgroundDrawable(continuetripbg);
			continuetrip.setEnabled(true);
		}else{
			continuetrip.setBackgroundDrawable(uncontinuetripbg);
			continuetrip.setEnabled(false);
		}
		continuetrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTrack ==1){
					// When the in-memory flag is already set, the menu just finishes. Otherwise
					// the session is rebuilt from the database.
					if (TrackUtil.isTrack) {
						finish();
					} else {
						TrackDbAdapter mtrackDbHelper = new TrackDbAdapter(MainMenuActivity.this);
						mtrackDbHelper.open();
						// Takes the last row returned by getAllTracks(1) as the track to resume,
						// using column 0 as its id and the "name" column as its title; with no
						// rows, nothing happens.
						Cursor cur = mtrackDbHelper.getAllTracks(1);
						if (cur.getCount() != 0) {
							cur.moveToLast();
							// Re-commits both session flags as 1 before launching the map screen.
							settings.edit().putInt("IS_Track", 1).putInt("IS_RenderList", 1).commit();
							Intent in;
							if (StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable) {
								in = new Intent(MainMenuActivity.this, TrackMapActivity.class);
							} else {
								in = new Intent(MainMenuActivity.this,BaiDuTrackMapActivity.class);
							}
							// Mode 3 resumes a track, while the new-track popup uses mode 1 with
							// the freshly created row id.
							in.putExtra("mode", 3);
							long id = cur.getInt(0);
							in.putExtra("id", id);
							in.putExtra("name", cur.getString(cur.getColumnIndexOrThrow("name")));
							startActivity(in);
							finish();
							// Set after launching, so a later tap in this process only finishes
							// the menu.
							TrackUtil.isTrack = true;
						}
						cur.close();
						mtrackDbHelper.close();
					}
				}else
				{
					Toast.makeText(MainMenuActivity.this, "现在还没有轨迹跟踪！", Toast.LENGTH_LONG).show();
				}			
			}
		});

		archive = (ImageView) findViewById(R.id.archive);
		archive.setBackgroundDrawable(archivebg);
		archive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTrack != 1) {
					Intent intent;
					if (StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable) {
						intent = new Intent(MainMenuActivity.this, TrackListActivity.class);
					} else {
						intent = new Intent(MainMenuActivity.this,BaiDuTrackListActivity.class);
					}
					intent.putExtra("mode", 1);
					startActivity(intent);
				} else {
					// During a session, the list gets mode 2 and the id from the intent that
					// opened this menu, or 1 if that extra is missing.
					long id = getIntent().getLongExtra("id", 1);
					Intent intent;
					if (StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable) {
						intent = new Intent(MainMenuActivity.this, TrackListActivity.class);
					} else {
						intent = new Intent(MainMenuActivity.this,BaiDuTrackListActivity.class);
					}

					intent.putExtra("mode", 2);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});

		cancel = (ImageView) findViewById(R.id.cancal_trip);
		cancel.setBackgroundDrawable(cancelbg);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no session the app exits at once; otherwise a confirm dialog first ends the
				// session.
				if (isTrack != 1) {
					MyApplication.getInstance().exit();
				} else {
					new AlertDialog.Builder(MainMenuActivity.this)
							.setTitle("退出程序")
							.setMessage("还有一个轨迹跟踪没结束，是否结束它！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Clears both session flags, then stops the tracking
											// service for the active map variant. setPackage keeps
											// the action-based service intent inside this app,
											// which Android 5.0 and later require for service
											// intents.
											settings.edit().putInt("IS_Track", 0).putInt("IS_RenderList", 0).commit();
											if (StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable) {
												stopService(new Intent("com.trackserver").setPackage(getPackageName()));
											} else {
												stopService(new Intent("com.baidutrackserver").setPackage(getPackageName()));
											}
											MyApplication.getInstance().exit();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).show();
				}
			}
		});
		
		// A "position" extra of 1 opens the track list in mode 1 straight away, whatever the
		// session state; without the extra the default 0 skips this.
		int position=getIntent().getIntExtra("position", 0);
		if(position==1)
		{
			Intent intent;
			if (StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable) {
				intent = new Intent(MainMenuActivity.this, TrackListActivity.class);
			} else {
				intent = new Intent(MainMenuActivity.this,BaiDuTrackListActivity.class);
			}
			intent.putExtra("mode", 1);
			startActivity(intent);
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either exits or, during a session, asks first; other keys go on as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same logic as the cancel button: exit directly with no session, confirm first during
			// one.
			if (isTrack != 1) {
				MyApplication.getInstance().exit();
			} else {
				new AlertDialog.Builder(MainMenuActivity.this)
						.setTitle("退出程序")
						.setMessage("还有一个轨迹跟踪没结束，是否结束它！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										settings.edit().putInt("IS_Track", 0).putInt("IS_RenderList", 0).commit();
										if (StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable) {
											stopService(new Intent("com.trackserver").setPackage(getPackageName()));
										} else {
											stopService(new Intent("com.baidutrackserver").setPackage(getPackageName()));
										}
										MyApplication.getInstance().exit();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
			}
			// Back is always consumed here, so the default finish never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 使用flurry统计产品信息。
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the callbacks detaches each drawable from the view it was set on, so the
		// drawables no longer point back into this activity; the fields are then nulled and a
		// collection is requested.
		mainbg.setCallback(null);
		newbg.setCallback(null);
		archivebg.setCallback(null);
		cancelbg.setCallback(null);
		continuetripbg.setCallback(null);
		uncontinuetripbg.setCallback(null);
		mainbg = null;
		newbg = null;
		archivebg = null;
		cancelbg = null;
		continuetripbg = null;
		uncontinuetripbg = null;
		System.gc();
	}
}
