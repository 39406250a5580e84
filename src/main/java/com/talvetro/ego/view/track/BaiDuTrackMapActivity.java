/*
 * Shows one recorded trip on a Baidu map in one of several modes read from the launching intent:
 * live recording (1), viewing a saved track (2), resuming a recording over the drawn track (3),
 * and any other value, which draws the track for a screenshot. draw_Track reads locate, deviate
 * and picture cursors for the track and hands them to addOverlays, which parses the track file
 * into GeoPoints and builds the item overlay. Mapping and recording state is kept in
 * SharedPreferences flags, static fields and a background service. Zoom changes are routed through
 * MapZoomThread to a main-thread handler that hides photo icons drawn too close together.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.talvetro.ego.adapter.track.BaiDuDrawLine;
import com.talvetro.ego.adapter.track.BaiDuMapItemizedOverlay;
import com.talvetro.ego.adapter.track.ShareTrackToEgo;
import com.talvetro.ego.db.track.DeviateLocateDbAdapter;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.PictureNameDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.modle.track.BaiduTakePhotoGeoPointData;
import com.talvetro.ego.util.track.MyApplication;
import com.talvetro.ego.util.track.Rotate3d;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also a Runnable: run() is started on a new thread by the back key in mode 2 so the activity
 * finishes after the closing rotation.
 */
public class BaiDuTrackMapActivity extends MapActivity implements Runnable {

	private View v;
	private static final int PZ_1 = 11;
	private int p_name=1;
	private String picture_name = null;	
	/**
	 * Static, so these hold the map and controller of the most recently created instance; every
	 * zoom and overlay call in this class goes through them.
	 */
	public static MapView map = null;
	public static MapController mc = null;

	LocateDbAdapter mlcDbHelper;
    DeviateLocateDbAdapter mlcDlbHelper;
    PictureDbAdapter mpcDbHelper;
    Cursor mcursor,dcursor,pcursor;
    private Intent intent;
    
	private BMapApiDemoApp app;

	private static ProgressDialog pd;

	/**
	 * Pivot of the Rotate3d animations used in mode 2, in pixels: x 160, y 0.
	 */
	private int mCenterX = 160;

	private int mCenterY = 0;

	private ViewGroup layout;
	
	/**
	 * Track points parsed from the track file in addOverlays, in file order; null until
	 * addOverlays runs.
	 */
	private ArrayList<GeoPoint> geoList=null;
	
	/**
	 * Marker bitmap from R.drawable.trackpicturebg, shared by the item overlay and by each photo
	 * icon added after a capture.
	 */
	private Bitmap bitmap3;
	
	/**
	 * Display mode from the intent extra "mode", default 1; it picks the menus built in onCreate
	 * and the overlay kind in addOverlays.
	 */
	private int mode;
	private LinearLayout maptop;
	private LinearLayout mapbottom;
	private Long id;
	private int track_id;
	private String name;
	
	private View track_title;
	
	private BaiDuMapItemizedOverlay itemizedoverlay=null;
	
	/**
	 * Zoom level at the end of the last mapZoomLevel pass; starts at 0, so the first pass runs
	 * unless the map is also at 0.
	 */
	private int zoomLevel;
	
	/**
	 * Indices of photo icons found within 8 pixels of an earlier icon in the current pass; cleared
	 * at the end of each pass.
	 */
	private List<Integer> distances=new ArrayList<Integer>();
	
	/**
	 * Posts to this static handler run on the thread that loaded the class: what 1 shows the
	 * shared progress dialog, what 2 dismisses it. pd must already be set, which onCreate does
	 * only in modes 1 and 3.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {			
			switch(msg.what)
        	{
        	case 1:
        		pd.show();
        		break;
        	case 2:
        		pd.dismiss();
        		break;
        	}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Required by MapActivity; no route is shown, so it reports false.
	 */
	@Override
	protected boolean isRouteDisplayed() {	
		return false;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_baidumap);
		app = (BMapApiDemoApp)this.getApplication();
		// The map manager lives on the application object, so it is built and initialised with the
		// app key only once and reused by later activities; it is started on every create before
		// initMapActivity receives it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		Intent i=getIntent();
		mode=i.getIntExtra("mode", 1);
		id=i.getLongExtra("id", 1);
		// The long id is narrowed with intValue for the database and service calls, so an id above
		// Integer.MAX_VALUE wraps.
		track_id=id.intValue();
		name=i.getStringExtra("name");
		
		
		maptop=(LinearLayout)findViewById(R.id.track_maptop);
		mapbottom=(LinearLayout)findViewById(R.id.track_mapbottom);
		
		map = (MapView) findViewById(R.id.map);
        mc = map.getController();
		map.setEnabled(true);
		map.setClickable(true);
		mc.setZoom(18);
		map.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch in modes 2 and 4 schedules a zoom check; mapZoomLevel itself returns
				// at once in mode 4 and does work only when the zoom level has changed.
				if(mode==2||mode==4){
					//监听地图放大缩小
                    new Thread(new MapZoomThread()).start();
				}
                return false;
			}
		});
		Resources resources = this.getResources();
	    BitmapDrawable bd = (BitmapDrawable)resources.getDrawable(R.drawable.trackpicturebg);
	    bitmap3=bd.getBitmap();
	    
        // Mode 1 records live: zoom controls, the recording title and bottom menu, a progress
        // dialog, and the tracking service; no stored track is drawn.
        if(mode==1){
        	map.setBuiltInZoomControls(true);
        	MyApplication.getInstance().addActivity(this);
        	//添加menu
    		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View titlemenu = inflater.inflate(R.layout.track_titlemenu, null);
    		TextView tiltle=(TextView)titlemenu.findViewById(R.id.track_tiltle);
    		tiltle.setText(name);
    		maptop.addView(titlemenu);
    		v=inflater.inflate(R.layout.track_map_bottommenu, null);
    		add_Menu();   		
    		mapbottom.addView(v);
        	
        	pd= new ProgressDialog(BaiDuTrackMapActivity.this);
        	pd.setMessage("正在定位中......");
			Message tomessage = new Message();
	        tomessage.what = 1;
	        // The dialog is shown through the handler queue, so it appears after onCreate returns
	        // rather than in the middle of layout.
	        handler.sendMessage(tomessage);
	        
	        
	        //启动后台服务获取实时位置信息
	        intent=new Intent("com.baidutrackserver").setPackage(getPackageName());
			intent.putExtra("track_id", track_id);
			intent.putExtra("mode", mode);
			// The service action is limited to this package with setPackage; it receives the track
			// id and the mode, and add_Menu stops it through the same intent field.
			startService(intent);

		}else if(mode==2){
			// Mode 2 views a saved track: the layout turns in from 90 to 0 degrees over 1500 ms,
			// the same length the back key waits for the reverse turn.
			layout = (ViewGroup) findViewById(R.id.layout);
            Rotate3d rightAnimation = new Rotate3d(90, 0, 0, 0, mCenterX, mCenterY);
            rightAnimation.setFillAfter(true);
            rightAnimation.setDuration(1500);
            layout.startAnimation(rightAnimation);
            
        	MyApplication.getInstance().addActivity(this);
        	//添加menu
    		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View titlemenu = inflater.inflate(R.layout.track_look_menu, null);
    		TextView tiltle=(TextView)titlemenu.findViewById(R.id.track_look_tiltle);
    		// Titles longer than seven characters are cut to seven plus an ellipsis, e.g.
    		// "ABCDEFGHIJ" shows as "ABCDEFG...".
    		if(name.length()>7){
    			tiltle.setText(name.substring(0, 7)+"...");
    		}else{
    			tiltle.setText(name);
    		}
    		
    		ImageView setting=(ImageView)titlemenu.findViewById(R.id.look_setting_track);
    		setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new popup is built on each click before it is shown, then placed by an
					// offset picked from the exact screen size; the order of tests matters, e.g.
					// 540x960 fails the first test and reaches the width-540 branch with offset
					// 115.
					initViewPopupMenu(2);
					if (viewpopup != null) {
						 if (viewpopup.isShowing()) {
						    viewpopup.dismiss();
						 }
						 else {
								// 根据不同的分辨率定位
								 
							 	DisplayMetrics dm = new DisplayMetrics();  
								getWindowManager().getDefaultDisplay().getMetrics(dm);
							 
							 if(dm.heightPixels==960&&dm.widthPixels!=540){
								 viewpopup.showAtLocation(setting, Gravity.TOP,  0, 137);
			   					 }
			 					else if(dm.heightPixels==854){
			 						viewpopup.showAtLocation(setting, Gravity.TOP,  0, 105);
			 					}
			 					else if(dm.heightPixels==800){
			 						viewpopup.showAtLocation(setting, Gravity.TOP,  0, 105);
			 					}
			 					else if(dm.widthPixels==540){
			 						viewpopup.showAtLocation(setting, Gravity.TOP,  0, 115);
			   				}
			 					else if(dm.heightPixels>=1000){
			 						viewpopup.showAtLocation(setting, Gravity.TOP,  0, 137);
			 					}
			   				else{
			   					viewpopup.showAtLocation(setting, Gravity.TOP,  0, 65);				
			 					}
							 mViewFlipper.startFlipping();
						 }
					  }
					}
			});	
    		
    		// A drawing failure is only logged and reported by toast, so the menus are still added
    		// and the screen stays usable.
    		try {
    			draw_Track();
    		}catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(this, "对不起，轨迹绘制失败！", Toast.LENGTH_LONG).show();
    		}	
    		
    		maptop.addView(titlemenu);
    		v=inflater.inflate(R.layout.track_see_bottommenu, null);
    		add_seetrackMenu();   		
    		mapbottom.addView(v);
		}else if(mode==3){
			MyApplication.getInstance().addActivity(this);
        	//添加menu
    		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View titlemenu = inflater.inflate(R.layout.track_titlemenu, null);
    		TextView tiltle=(TextView)titlemenu.findViewById(R.id.track_tiltle);
    		tiltle.setText(name);
    		maptop.addView(titlemenu);
    		v=inflater.inflate(R.layout.track_map_bottommenu, null);
    		add_Menu();   		
    		mapbottom.addView(v);
    		// draw_Track runs first, so if it throws the progress dialog is neither created nor
    		// shown.
    		try {
        		draw_Track();
        		pd= new ProgressDialog(BaiDuTrackMapActivity.this);
	        	pd.setMessage("正在定位中......");
				Message tomessage = new Message();
		        tomessage.what = 1;
		        handler.sendMessage(tomessage);
    		}catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(this, "对不起，轨迹绘制失败！", Toast.LENGTH_LONG).show();
    		}
		}
		else{
			// Any other mode builds the screenshot screen with its own title and bottom menu.
			MyApplication.getInstance().addActivity(this);
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			track_title= inflater.inflate(R.layout.track_titlemenu, null);
			TextView tiltle=(TextView)track_title.findViewById(R.id.track_tiltle);
			tiltle.setText("轨迹截图");
    		maptop.addView(track_title);
    		// The drawing cache is turned on now so the cut-picture button can copy the rendered
    		// map.
    		map.setDrawingCacheEnabled(true);
    		v=inflater.inflate(R.layout.track_weibocutpicture_bottommenu, null);
    		add_WeiBoMenu();
    		mapbottom.addView(v);
    		try {
        		draw_Track();
    		}catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(this, "对不起，轨迹绘制失败！", Toast.LENGTH_LONG).show();
    		}	
		}
	}	
	
	/**
	 * Sleeps 1500 ms, the duration of the back-key rotation in mode 2, then finishes, so the
	 * screen closes after the animation ends.
	 */
	@Override
	public void run() {
		try{
    		Thread.sleep(1500);
    		finish();
    	}catch(InterruptedException e){
    		e.printStackTrace();
    	}
		
	}
	
	/**
	 * Writes the bitmap as TrackUtil.filepath/My_Trip/My_Photos/map<bitName>.png, creating the
	 * folder first; the cut-picture button builds the same path from the track id for its result.
	 */
	public  void saveTrackMap(Bitmap mBitmap,String bitName) throws IOException{
		File file=new File(TrackUtil.filepath+"/My_Trip/My_Photos/");
		if(!file.exists()){
			file.mkdirs();			
		}
		File f = new File(TrackUtil.filepath+"/My_Trip/My_Photos/map"+bitName+".png");
		f.createNewFile();
	    FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    // PNG is lossless, so the quality value 70 has no effect on the output.
	    mBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
	    try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	

	/**
	 * Opens the three adapters, hands their cursors for this track to addOverlays, and closes the
	 * adapters after the overlay is built. It then runs one zoom pass so close photo icons are
	 * hidden from the start.
	 */
	private void draw_Track() throws Exception{
		//画Overlays
		mlcDbHelper=new LocateDbAdapter(this);
        mlcDbHelper.open();
        
        mlcDlbHelper=new DeviateLocateDbAdapter(this);
        mlcDlbHelper.open();
        
        mpcDbHelper=new PictureDbAdapter(this);
        mpcDbHelper.open();
        
		mcursor=mlcDbHelper.getTrackAllLocates(track_id);
		dcursor=mlcDlbHelper.getAllDeviateLocates(track_id);
		pcursor=mpcDbHelper.getPictures(track_id);
		addOverlays(mcursor,dcursor,pcursor);
		mlcDbHelper.close();
		mlcDlbHelper.close();
		mpcDbHelper.close();
		new Thread(new MapZoomThread()).start();
		
	}
	
	/**
	 * Wires the recording bottom menu used in modes 1 and 3: close, write note, take photo and map
	 * settings.
	 */
	private void add_Menu(){
		ImageView close_track=(ImageView) v.findViewById(R.id.close_track);
		close_track.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				TrackDbAdapter mtrachDbHelper=new TrackDbAdapter(BaiDuTrackMapActivity.this);
	        	mtrachDbHelper.open();
	        	// Marks the track as finished in the track table before the preference flags are
	        	// reset.
	        	mtrachDbHelper.updateTrack4(id, 0);//更新表示，说明轨迹结束了
	        	mtrachDbHelper.close();
	        	
	        	SharedPreferences settings = getSharedPreferences("SETTING_Infos",Activity.MODE_PRIVATE);		
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("IS_Track", 0);
				edit.putInt("IS_RenderList", 0);//关闭轨迹
				edit.commit();
				// Stops the service using the intent kept in the field: it is set in onCreate for
				// mode 1 and in addOverlays for mode 3 when the track file is there.
				if(BaiDuTrackMapActivity.this.intent!=null)
					BaiDuTrackMapActivity.this.stopService(BaiDuTrackMapActivity.this.intent);
				Intent intent=new Intent(BaiDuTrackMapActivity.this,MainMenuActivity.class);
	        	startActivity(intent);
	        	finish();
	        	
	        	// The shared photo GeoPoint list is cleared last, once the track is closed and the
	        	// main menu has been started.
	        	BaiduTakePhotoGeoPointData.geopoints.clear();
			}
        });

		ImageView write_note=(ImageView) v.findViewById(R.id.writenote_track);
		write_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteNotePopupWindow wrienote=new WriteNotePopupWindow(BaiDuTrackMapActivity.this,map,track_id);
        		wrienote.show_WriteNote();
			}
        
      });
		
		// A photo needs at least one stored locate for this track, because onActivityResult places
		// it at the last locate; otherwise a toast is shown.
		ImageView take_picture=(ImageView) v.findViewById(R.id.p_shoot_track);
		take_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mlcDbHelper=new LocateDbAdapter(BaiDuTrackMapActivity.this);
				mlcDbHelper.open();
				Cursor locates=mlcDbHelper.getTrackAllLocates(track_id);
				int locateCount=locates.getCount();
				locates.close();
				if(locateCount!=0){
					PictureNameDbAdapter pictureName_adapter=new PictureNameDbAdapter(BaiDuTrackMapActivity.this);
					pictureName_adapter.open();		
				    Cursor cursor=pictureName_adapter.getAllPictureName();
				    // The photo file name is a counter kept in the picture-name table at row 1: an
				    // empty table starts it at "1"; otherwise the stored value is read and
				    // incremented, e.g. "5" becomes "6" and is written back. If row 1 is missing,
				    // picture_name keeps its earlier value.
				    if(cursor.getCount()==0){
				    	picture_name=p_name+"";
				    	pictureName_adapter.createPictureName(picture_name);
				    }else{
				    	Cursor c=pictureName_adapter.getPictureName(1L);
				    	if(c.getCount()!=0){
				    	   int index=c.getColumnIndex("name");
				    	   p_name=Integer.parseInt(c.getString(index))+1;
				    	   picture_name=p_name+"";
				    	   pictureName_adapter.updatePictureName(1L, picture_name);
				    	}
				    	c.close();
				    }
				    cursor.close();
				    pictureName_adapter.close();
				    Intent i=new Intent(BaiDuTrackMapActivity.this,CameraActivity.class);
					i.putExtra("name", picture_name);
					// PZ_1 is the request code onActivityResult matches to handle the returned
					// photo.
					startActivityForResult(i, PZ_1);
				}else{
					Toast.makeText(BaiDuTrackMapActivity.this, "对不起，因为还没有取到当前位置，所以拍照不能用！", Toast.LENGTH_LONG).show();
				}
				mlcDbHelper.close();
			}
       });
		
		ImageView setting=(ImageView) v.findViewById(R.id.setting_track);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same show-or-dismiss logic as the mode 2 settings button, but anchored to the
				// bottom with offsets chosen by screen height alone.
				initViewPopupMenu(3);
				if (viewpopup != null) {
					  if (viewpopup.isShowing()) {
					    viewpopup.dismiss();
					   }
					  else {
						   DisplayMetrics dm = new DisplayMetrics();  
						   getWindowManager().getDefaultDisplay().getMetrics(dm);
						   if(dm.heightPixels==960){
							   viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 90);
							   mViewFlipper.startFlipping();
						   }
						   else if(dm.heightPixels==854){
								viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 78);
			 				   mViewFlipper.startFlipping();
							}
						   else if(dm.heightPixels==800){
								viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 75);
						 	    mViewFlipper.startFlipping();
					       }						
						   else{
							   viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 45);
							   mViewFlipper.startFlipping();
						   }
					   }
			      }
				}
       });
    }
	
	/**
	 * Wires the view-mode bottom menu of mode 2; each zoom button also schedules a zoom pass so
	 * close photo icons are re-checked.
	 */
	private void add_seetrackMenu(){
		ImageView track_zoopoutmenu=(ImageView) v.findViewById(R.id.see_track_mapzoopout);
		track_zoopoutmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.zoomOut();
				new Thread(new MapZoomThread()).start();
				
			}
        });
		
		ImageView track_notemenu=(ImageView) v.findViewById(R.id.see_track_notemenu);
		track_notemenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notes, photos and share screens all receive the long track id rather than the
				// int track_id.
				Intent note=new Intent(BaiDuTrackMapActivity.this,NoteListActivity.class);
				note.putExtra("id", id);
				startActivity(note);
			}
        });
		
		ImageView track_photomenu=(ImageView) v.findViewById(R.id.see_track_photos);
		track_photomenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BaiDuTrackMapActivity.this,TrackPhotosActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				startActivity(intent);
			}
        });
		
		ImageView track_sharemenu=(ImageView) v.findViewById(R.id.see_track_sharemenu);
		track_sharemenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaiduShareMenuPopupWindow sharemenu=new BaiduShareMenuPopupWindow(BaiDuTrackMapActivity.this,name,id,BaiDuTrackMapActivity.this.v);
				sharemenu.show_ShareMenu();
			}
        });
		
		ImageView track_zoopinmenu=(ImageView) v.findViewById(R.id.see_track_mapzoopin);
		track_zoopinmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.zoomIn();
				new Thread(new MapZoomThread()).start();
			}
        });
				
	}
	
	/**
	 * Wires the screenshot bottom menu. The button with id zoopin_track calls zoomOut and the one
	 * with id zoopout_track calls zoomIn; each then schedules a zoom pass.
	 */
	private void add_WeiBoMenu(){
		ImageView map_zoopin=(ImageView) v.findViewById(R.id.zoopin_track);
		map_zoopin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.zoomOut();
				new Thread(new MapZoomThread()).start();
				
			}
        });
		
		ImageView cut_pic=(ImageView) v.findViewById(R.id.cutpicture_track);
		cut_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title and bottom menu are removed before the drawing cache is copied.
				map.removeView(track_title);
				map.removeView(BaiDuTrackMapActivity.this.v);
				// The cache bitmap is copied before caching is turned off, since turning it off
				// releases the cache.
				Bitmap mBitmap =Bitmap.createBitmap(map.getDrawingCache());
				map.setDrawingCacheEnabled(false);
				try {
					saveTrackMap(mBitmap,track_id+"");
				} catch (IOException e) {
					e.printStackTrace();
				}	
				// The saved image path goes back to the caller as the result with RESULT_OK, and
				// the activity then finishes.
				Intent intent=new Intent(BaiDuTrackMapActivity.this,Send_WeiboActivity.class);
				intent.putExtra("imagepath", TrackUtil.filepath+"/My_Trip/My_Photos/map"+track_id+".png");
				setResult(RESULT_OK, intent);
				finish();
				
			}
        });
		
		ImageView map_setting=(ImageView) v.findViewById(R.id.cutpic_setting_track);
		map_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initViewPopupMenu(1);
				if (viewpopup != null) {
					  if (viewpopup.isShowing()) {
					    viewpopup.dismiss();
					   }
					  else {
						  DisplayMetrics dm = new DisplayMetrics();  
						  getWindowManager().getDefaultDisplay().getMetrics(dm);
						  if(dm.heightPixels==960){
							  viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 95);
							  mViewFlipper.startFlipping();
						  }
						  else if(dm.heightPixels==854){
							  viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 73);
							  mViewFlipper.startFlipping();
						  }
						  else if(dm.heightPixels==800){
							  viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 80);
							  mViewFlipper.startFlipping();
						  }
						  else{
							  viewpopup.showAtLocation(v,Gravity.BOTTOM, 0, 45);
							  mViewFlipper.startFlipping();
						  }
					   }
			      }
				}
        });
		
		ImageView map_zoopout=(ImageView) v.findViewById(R.id.zoopout_track);
		map_zoopout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.zoomIn();
				new Thread(new MapZoomThread()).start();
				
			}
        });
		
	}
	
	private ViewFlipper mViewFlipper;
	private PopupWindow viewpopup;
	/**
	 * Builds a fresh popup holding the map-state menu inside a ViewFlipper. Its pixel size is
	 * picked from the exact display size using the same order of tests as the mode 2 offsets, e.g.
	 * 480x854 gives 468x101.
	 */
	private void initViewPopupMenu(int mode) {
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.menu_out));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.track_mapstate, null);
		
		ImageView state1=(ImageView)v.findViewById(R.id.track_mapstate_menu1);
		state1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first and third items only show a toast; the second and fourth turn the
				// traffic layer on and off.
				Toast.makeText(BaiDuTrackMapActivity.this, "您好，此地图暂不支持卫星模式！", Toast.LENGTH_LONG).show();
				viewpopup.dismiss();
			}
        });
		
		ImageView state2=(ImageView)v.findViewById(R.id.track_mapstate_menu2);
		state2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				map.setTraffic(true);
				viewpopup.dismiss();
			}
        });
		
		ImageView state3=(ImageView)v.findViewById(R.id.track_mapstate_menu3);
		state3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(BaiDuTrackMapActivity.this, "您好，此地图暂不支持城市模式！", Toast.LENGTH_LONG).show();
				viewpopup.dismiss();
			}
        });
		
		ImageView state4=(ImageView)v.findViewById(R.id.track_mapstate_menu4);
		state4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				map.setTraffic(false);
				viewpopup.dismiss();
			}
        });
		
		mViewFlipper.addView(v);
		// The flipper holds one child, and the interval is 600000 ms, ten minutes.
		mViewFlipper.setFlipInterval(600000);
		// 根据不同的分辨率定位
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(dm.heightPixels==960&&dm.widthPixels!=540){
			viewpopup = new PopupWindow(mViewFlipper, 623, 124);
			}
		else if(dm.heightPixels==854){
			viewpopup = new PopupWindow(mViewFlipper, 468, 101);
		}
		else if(dm.heightPixels==800){
			viewpopup = new PopupWindow(mViewFlipper, 468, 101);
		}
		else if(dm.widthPixels==540){
			viewpopup = new PopupWindow(mViewFlipper, 526, 105);
		}
		else{
			viewpopup = new PopupWindow(mViewFlipper, 310, 63);	
		}
		viewpopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.track_list_menubg));
		viewpopup.setFocusable(true);
		viewpopup.update();
	}
	
	//画Overlays
	private void addOverlays(Cursor mLocatesCursor,Cursor dLocatesCursor,Cursor mPicturesCursor) throws Exception{
		// Reads TrackUtil.filepath/My_Trip/Trip_Track/<track_id>.xml line by line; a missing file
		// gives only a toast, and no overlay or service is added.
		geoList=new ArrayList<GeoPoint>();
		List<Overlay> mapOverlays = map.getOverlays();
		File file=new File(TrackUtil.filepath+"/My_Trip/Trip_Track/"+track_id+".xml");
        if(file.exists()){
        	BufferedReader br=null;
        	try{
    	        FileInputStream fis=new FileInputStream(file);
      		    br=new BufferedReader(new InputStreamReader(fis));
      		    String message;
      		    message=br.readLine();
      		    while(message!=null){
      		    	// Each line is split at its first and last comma: longitude before the first,
      		    	// latitude between them, the rest ignored. "116.4,39.9,5" gives
      		    	// GeoPoint(39900000, 116400000). A line with fewer than two commas or a
      		    	// non-number throws, and the catch below ends the read before any overlay is
      		    	// added.
      		    	int s=message.indexOf(",");
      		    	int e=message.lastIndexOf(",");
      			    String start=message.substring(0, s);
      			    String end=message.substring(s+1,e);
      			    double lon=Double.parseDouble(start);
      			    double lat=Double.parseDouble(end);
      			    GeoPoint toPoint = new GeoPoint((int) (lat * 1E6),(int) (lon * 1E6));
      			    geoList.add(toPoint);
      			    message=br.readLine();
      		    }
      		    br.close();
      		    
      		    // The overlay kind follows the mode: 2 for mode 3, 3 for mode 4, 1 otherwise; all
      		    // get the same cursors, points and marker bitmap.
      		    if(mode==3){
      		        itemizedoverlay = new BaiDuMapItemizedOverlay(2,
      		        getResources().getDrawable(R.drawable.track_overlaybg),
      		        mLocatesCursor,dLocatesCursor,mPicturesCursor,this,map,geoList,bitmap3,map,track_id);
      				mapOverlays.add(itemizedoverlay);	
      		    }
      		    else if(mode==4){
      		    	 itemizedoverlay = new BaiDuMapItemizedOverlay(3,
 	        		 getResources().getDrawable(R.drawable.track_overlaybg),
 	    	         mLocatesCursor,dLocatesCursor,mPicturesCursor,this,map,geoList,bitmap3,map,track_id);
 	    			 mapOverlays.add(itemizedoverlay);
      		    	
      		    }
      		    else{
      		         itemizedoverlay = new BaiDuMapItemizedOverlay(1,
      		         getResources().getDrawable(R.drawable.track_overlaybg),
      		         mLocatesCursor,dLocatesCursor,mPicturesCursor,this,map,geoList,bitmap3,map,track_id);
      				mapOverlays.add(itemizedoverlay);
                }
      		    
      		    // The map centres on the first recorded point; with no points it stays where it
      		    // was.
      		    if(geoList.size()!=0){
      		    	GeoPoint g=geoList.get(0);
      		        mc.animateTo(g);
      		    }
      		    
      		    // In mode 3 the last track point becomes the shared last point for photos, or null
      		    // for an empty track, and only then is the recording service started.
      		    if(mode==3){
      		    	if(geoList.size()!=0){
      		    		BaiduTakePhotoGeoPointData.lastpoint=geoList.get(geoList.size()-1);
      		    	}else{
      		    		BaiduTakePhotoGeoPointData.lastpoint=null;
      		    	}
      		    	
      		    	intent=new Intent("com.baidutrackserver").setPackage(getPackageName());
    				intent.putExtra("track_id", track_id);
    				intent.putExtra("mode", mode);
    				startService(intent);
      		    }
      		    
    		}catch(Exception e){
    			// Any read, parse or overlay error is only logged; the finally block still closes
    			// the reader.
    			e.printStackTrace();
    		}finally{
    			if(br!=null){
    				br.close();
    			}
    		}
        }else{
        	 Toast.makeText(this, "对不起，轨迹已经不存在！", Toast.LENGTH_LONG).show();
        }
	}
	
	
	/**
	 * Turns E6 coordinates back into degrees, e.g. latitudeE6 39900000 gives 39.9, asks the
	 * platform Geocoder for up to five addresses and returns the first. It returns null for a null
	 * point, no results or any exception.
	 */
	public Address getAddressbyGeoPoint(GeoPoint gp) throws Exception {
		if (gp != null) {
			try {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				double geoLatitude = gp.getLatitudeE6() / 1E6;
				double geoLongitude = gp.getLongitudeE6() / 1E6;
				List<Address> lstAddress = gc.getFromLocation(geoLatitude,geoLongitude, 5);
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					return adsLocation;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	switch(requestCode){
    	case PZ_1:
    		if(resultCode==RESULT_OK){
    			// Handles the camera result: the photo is pinned at the last stored locate, saved
    			// to the locate and picture tables, and then its description popup opens.
    			final String picFile=data.getStringExtra("picFile").toString();
    			File file=new File(picFile);
    			if(file.exists()){
    				try{
    					mlcDbHelper=new LocateDbAdapter(this);
    	        		mlcDbHelper.open();
    	        		
    	        		mpcDbHelper=new PictureDbAdapter(this);
    	        		mpcDbHelper.open();
    	        		
    	        		Cursor c=mlcDbHelper.getTrackAllLocates(track_id);
    	        		c.moveToLast();
    	        		// Column 3 is read as latitude and column 2 as longitude, matching
    	        		// GeoPoint(latE6, lonE6); the same two columns and column 4 go to
    	        		// createPicture.
    	        		GeoPoint gpt = new GeoPoint((int) (c.getDouble(3) * 1E6),(int) (c.getDouble(2) * 1E6));
    		 			// A mode 4 line from the point to itself marks the photo spot on the map.
    		 			BaiDuDrawLine dline=new BaiDuDrawLine(4,gpt,gpt);
    					map.getOverlays().add(dline);	
    					
    					// 81 = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
    					MapView.LayoutParams screenLP =new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            					ViewGroup.LayoutParams.WRAP_CONTENT, gpt, 81);	
            			ImageView icon=new ImageView(getApplicationContext());			
            			icon.setImageBitmap(bitmap3);
            			// The icon is anchored to the point by its bottom centre; tapping it opens
            			// the photo popup for this file.
            			map.addView(icon, screenLP);
            			
            			icon.setOnClickListener(new View.OnClickListener(){
            				@Override
            				public void onClick(View v) {
            					TrackPhotoPopopWindow trackphoto=new TrackPhotoPopopWindow(BaiDuTrackMapActivity.this,map,track_id,picFile);
                				trackphoto.show_TrackPhoto();	
            				}
            			});
            			
    					String address=null;
    					// The address is left null at save time.
    					mlcDbHelper.updateLocate(c.getInt(0), picFile, address);
    	        		mpcDbHelper.createPicture(track_id, picFile, c.getDouble(2), c.getDouble(3), c.getDouble(4), address, null);
    	        		c.close();
    	        		// Runs after the last locate has been read and its cursor closed, so the
    	        		// photo keeps its position.
    	        		mlcDbHelper.deleteTrackAllLocates();
    		 			mlcDbHelper.close();
    	        		mpcDbHelper.close();
    	        		
    	        		PictureDescPopupWindow picdesc=new PictureDescPopupWindow(this,map,picFile);
        				picdesc.show_PictureDesc();	
    	        		
    				}catch(Exception e){
    					e.printStackTrace();
    					Toast.makeText(this, "对不起，照片保存失败！", Toast.LENGTH_LONG).show();
    				}			
    			}else{
    				System.out.println("Error");
    			}	
    		}else if(resultCode==8){
    			// A result code of 8 from the camera screen starts the share flow for this
    			// activity.
    			new ShareTrackToEgo(this);
    		}
    	}
    }
	
	/**
	 * Only posts message 1 to mapzoophandler, so mapZoomLevel runs on the main thread, where view
	 * visibility may change.
	 */
	class MapZoomThread implements Runnable{
		@Override
        public void run() {
            mapzoophandler.sendEmptyMessage(1);
        }
		
	}
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there.
	 */
	private Handler mapzoophandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    
				case 1:
					mapZoomLevel();
					break;
			   }
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Projects each photo point to screen pixels and compares it with every later one. Points
	 * under 8 pixels apart mark the later index for hiding, e.g. (100,100) and (105,104) are
	 * sqrt(25+16) = 6.4 apart. picturegeos and TrackUtil.imageviewList are read with the same
	 * index, so they must stay the same length and order.
	 */
	private void mapZoomLevel(){
		if(mode!=4 && itemizedoverlay!=null){
		   // Skips the pass when the zoom has not changed since the last one, so repeated touches
		   // at one level do no work.
		   if(zoomLevel!=map.getZoomLevel()){
			   Projection projection=map.getProjection();
			   // Every pair (i, j) with j > i is compared, so the work grows with the square of
			   // the photo count. A close index j can be added more than once, and every index,
			   // the last included, is set VISIBLE here.
			   for(int i=0;i<itemizedoverlay.picturegeos.size();i++){
				   if(i==itemizedoverlay.picturegeos.size()-1){
					   TrackUtil.imageviewList.get(i).setVisibility(View.VISIBLE);
				   }
				   if(i!=itemizedoverlay.picturegeos.size()-1){
					   Point startPoint = projection.toPixels(itemizedoverlay.picturegeos.get(i),null);
					   int x1 = startPoint.x;
					   int y1 = startPoint.y;
					   for(int j=i+1;j<itemizedoverlay.picturegeos.size();j++){
						   Point endPoint = projection.toPixels(itemizedoverlay.picturegeos.get(j),null);
						   int x2 = endPoint.x;
						   int y2 = endPoint.y;
						   double distance= Math.sqrt(Math.pow(x1-x2,2)+Math.pow(y1-y2,2));
						   if(distance<8){
							  distances.add(j);
						   }
						   
					   }
					   TrackUtil.imageviewList.get(i).setVisibility(View.VISIBLE);
					   
				   }
			  }
			  // Close icons are hidden only below zoom 18, the level set in onCreate; at 18 or
			  // above each index is made visible again.
			  if(map.getZoomLevel()<18){
				   // Only later icons are hidden; the first of any close group stays visible.
				   for(int i=0;i<distances.size();i++){
					   TrackUtil.imageviewList.get(distances.get(i)).setVisibility(View.GONE);
				   }
			  }
				
			  distances.clear();
			  // Storing the level handled here is what lets the next call skip unchanged zooms.
			  zoomLevel=map.getZoomLevel();
		   }
		}
	}
	
	//返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Outside mode 2, if the IS_Track flag is 1 the main menu is opened with the track id
			// while this activity stays alive; otherwise it finishes.
			if(mode!=2){
		        SharedPreferences settings = getSharedPreferences("SETTING_Infos",Activity.MODE_PRIVATE);
		        int isTrack=settings.getInt("IS_Track", 0);
		        if(isTrack==1){
		        	Intent intent=new Intent(BaiDuTrackMapActivity.this,MainMenuActivity.class);
		        	intent.putExtra("id", id);
		        	startActivity(intent);
		        }else{  
		        	finish();
		        } 
			}else{
				 // In mode 2 the layout turns from 0 to 90 degrees, and run() finishes the
				 // activity once the 1500 ms turn is over.
				 Rotate3d leftAnimation = new Rotate3d(0, 90, 0, 0, mCenterX, mCenterY);
		         leftAnimation.setFillAfter(true);
		         leftAnimation.setDuration(1500);
		         layout.startAnimation(leftAnimation);
				 new Thread(this).start();
			}
			
			return true;
		}
		// Only the back key is consumed; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stops the shared map manager, resets the recording flags for modes 1 and 3, and clears the
	 * static lists this mode filled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", Activity.MODE_PRIVATE);		
		int isTrack=settings.getInt("IS_Track", 0);
		// Destroying a recording screen (mode 1 or 3) resets the recording flags if IS_Track is
		// still 1, matching the close button.
		if(isTrack==1&&(mode==1||mode==3)){
			SharedPreferences.Editor edit = settings.edit();
		    edit.putInt("IS_Track", 0);
		    edit.putInt("IS_RenderList", 0);
		    edit.commit();
		}
		
		// Mode 3 drops the shared last photo point, and modes 2 and 3 clear the shared icon list
		// so it starts empty for the next track.
		if(mode==3){
			BaiduTakePhotoGeoPointData.lastpoint=null;
			TrackUtil.imageviewList.clear();
		}else if(mode==2){
			geoList.clear();
			TrackUtil.imageviewList.clear();
		} 
		
		distances.clear();
		System.gc();	
	}
	
}
