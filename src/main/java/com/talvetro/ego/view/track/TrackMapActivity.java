/*
 * Shows one trip track on a Google MapView, in a mode taken from the launching intent: 1 starts
 * live recording through the track service, 2 views a saved track behind a 3D flip animation, 3
 * redraws stored points and then restarts recording, and any other value (4 is tested for) builds
 * a screenshot screen that saves the map as a PNG and returns its path. Drawing reads the track's
 * text file of comma-separated points plus locate, deviate-locate and picture cursors, and hands
 * them all to one MapItemizedOverlay. Static state lives in map, mc, handler and pd, and in
 * TrackUtil.imageviewList and TakePhotoGeoPointData. After a zoom change, mapZoomLevel hides
 * picture markers crowded near earlier ones.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.talvetro.ego.adapter.track.DrawLine;
import com.talvetro.ego.adapter.track.MapItemizedOverlay;
import com.talvetro.ego.adapter.track.ShareTrackToEgo;
import com.talvetro.ego.db.track.DeviateLocateDbAdapter;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.PictureNameDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.modle.track.TakePhotoGeoPointData;
import com.talvetro.ego.util.track.MyApplication;
import com.talvetro.ego.util.track.Rotate3d;
import com.talvetro.ego.util.track.TrackUtil;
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

// 轨迹图Activity
public class TrackMapActivity extends MapActivity implements Runnable
{
    /**
     * Static, so the map can be reached without an instance; onCreate reassigns it on every
     * creation, so it points at the map view of the most recently created screen.
     */
    public static MapView map;
    /**
     * Controller of map, replaced together with it in onCreate; used by the zoom buttons and to
     * center on the first track point.
     */
    public static MapController mc;
    /**
     * Track row id from the "id" extra, 1 when the extra is absent; the menus and onKeyDown pass
     * it on to other screens as a long.
     */
    private Long id;
    /**
     * Int form of id, used for database queries, the service extra and the track and screenshot
     * file names; the cast keeps only the low 32 bits of the long.
     */
    private int track_id;
    /**
     * Screen mode from the "mode" extra, default 1: 1 live recording, 2 viewing a saved track, 3
     * resumed recording, anything else the screenshot screen. It decides the menus built in
     * onCreate, whether touches trigger the marker check, the overlay kind and the cleanup in
     * onDestroy.
     */
    private int mode;
    /**
     * Track service intent, kept so the close button can stop the same service; assigned in
     * onCreate for mode 1 and in addOverlays for mode 3.
     */
    private Intent intent;
    private String name;
    /**
     * Photo name counter: starts at 1 and, when the picture name table already has row 1, is
     * replaced by that stored value plus one.
     */
    private int p_name = 1;
    private String picture_name = null;
    /**
     * Bottom menu view currently attached to the map; add_Menu, add_seetrackMenu and add_WeiBoMenu
     * look up their buttons in it, so it has to be inflated right before they are called.
     */
    private View v;
    /**
     * Settings popup and its flipper, rebuilt from scratch by initViewPopupMenu on each settings
     * click.
     */
    private PopupWindow viewpopup;
    private ViewFlipper mViewFlipper;
    private ViewGroup layout;
    /**
     * Pivot for the Rotate3d flip: x 160 (half of 320) and y 0, shared by the entry animation in
     * onCreate and the exit animation in onKeyDown.
     */
    private int mCenterX = 320 / 2;
    private int mCenterY = 0;
    LocateDbAdapter mlcDbHelper;
    PictureDbAdapter mpcDbHelper;
    DeviateLocateDbAdapter mlcDlbHelper;
    /**
     * Cursors opened by draw_Track and handed to the overlay; each redraw replaces them with fresh
     * queries.
     */
    Cursor mcursor, dcursor, pcursor;
    /**
     * Track points read by addOverlays, raw or shifted depending on the map type; recreated on
     * every addOverlays call and cleared in onDestroy for mode 2.
     */
    private ArrayList<GeoPoint> geoList = null;
    private boolean ishide = true;
    /**
     * Marker background image, passed to the overlay for picture markers and used for the marker
     * added after a new photo.
     */
    private Bitmap bitmap3;
    private MapItemizedOverlay itemizedoverlay = null;
    /**
     * Progress dialog driven through handler; this class creates it only in modes 1 and 3.
     */
    private static ProgressDialog pd;
    /**
     * Indices of picture markers that mapZoomLevel will hide; filled and cleared within one call,
     * and cleared again in onDestroy.
     */
    private List<Integer> distances = new ArrayList<Integer>();
    /**
     * Zoom level at the last marker check; it starts at 0, so the first check after the map is set
     * to zoom 18 does run.
     */
    private int zoomLevel;
    /**
     * Request code for the camera activity; onActivityResult handles results arriving under this
     * code.
     */
    private static final int PZ_1 = 11;
    /**
     * Title bar of the screenshot screen, kept in a field so it can be removed from the map before
     * capture.
     */
    private View track_title;

    /**
     * MapActivity requires this; returning false reports that no route is shown.
     */
    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    /**
     * Static handler that lets code outside the activity show (what 1) or dismiss (what 2) the
     * progress dialog; other values are ignored. pd has to exist before either message arrives,
     * which this class arranges in modes 1 and 3 by creating it before sending message 1.
     */
    public static Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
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
     * Reads mode, id and name from the intent, sets up the map at zoom 18, and then, per mode,
     * adds a title bar and a bottom menu as MapView children and either draws the stored track,
     * starts the service, or both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the Android framework throws if
        // the order is reversed.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.track_map);
        Intent i = getIntent();
        mode = i.getIntExtra("mode", 1);
        id = i.getLongExtra("id", 1);
        track_id = (int) (id + 0);
        name = i.getStringExtra("name");
        map = (MapView) findViewById(R.id.map);
        mc = map.getController();
        map.setEnabled(true);
        map.setClickable(true);
        // Zoom 18 is also the level at and above which mapZoomLevel leaves every picture marker
        // visible.
        mc.setZoom(18);
        // Returning false leaves panning and zooming to the map itself. In modes 2 and 4 each
        // touch event posts a marker check, which does nothing unless the zoom level changed since
        // the previous check.
        map.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (mode == 2 || mode == 4)
                {
                    new Thread(new MapZoomThread()).start();
                }
                return false;
            }
        });

        // The marker background bitmap is decoded once here and reused by the overlay and by new
        // photo markers.
        bitmap3 = ((BitmapDrawable) getResources().getDrawable(R.drawable.trackpicturebg)).getBitmap();
        if (mode == 1)
        {
            // Registers the activity with MyApplication; each of the four mode branches does this.
            MyApplication.getInstance().addActivity(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View titlemenu = inflater.inflate(R.layout.track_titlemenu, null);
            TextView tiltle = (TextView) titlemenu.findViewById(R.id.track_tiltle);
            tiltle.setText(name);
            // Title bar sits at map position (0, 0) with top gravity, above the map content.
            MapView.LayoutParams screenLP1 = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, Gravity.TOP);
            map.addView(titlemenu, screenLP1);
            v = inflater.inflate(R.layout.track_map_bottommenu, null);
            add_Menu();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The bottom menu is placed by an absolute y offset chosen from the screen height: 960
            // gives 920, 854 gives 820, 800 gives 770, 1000 or more subtracts 30, and any other
            // height subtracts 20, so 480 gives 460.
            if (dm.heightPixels == 960)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 40, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 854)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 34, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 800)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 30, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels >= 1000)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 30, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 20, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }

            // pd has to exist before handler receives message 1, because handleMessage calls
            // pd.show() on it.
            pd = new ProgressDialog(TrackMapActivity.this);
            pd.setMessage("正在定位中......");
            Message tomessage = new Message();
            tomessage.what = 1;
            TrackMapActivity.handler.sendMessage(tomessage);

            // Implicit action "com.trackserver" limited to this package by setPackage; the service
            // receives the track id and mode as extras. The same intent object is later passed to
            // stopService by the close button.
            intent = new Intent("com.trackserver").setPackage(getPackageName());
            intent.putExtra("track_id", track_id);
            intent.putExtra("mode", mode);
            startService(intent);
        }
        else if (mode == 2)
        {
            layout = (ViewGroup) findViewById(R.id.layout);
            // Flips the layout in from 90 to 0 degrees over 1500 ms; setFillAfter keeps the final
            // angle once the animation ends.
            Rotate3d rightAnimation = new Rotate3d(90, 0, 0.0f, 0.0f, mCenterX, mCenterY);
            rightAnimation.setFillAfter(true);
            rightAnimation.setDuration(1500);
            layout.startAnimation(rightAnimation);
            MyApplication.getInstance().addActivity(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View titlemenu = inflater.inflate(R.layout.track_look_menu, null);
            TextView tiltle = (TextView) titlemenu.findViewById(R.id.track_look_tiltle);
            String title;
            // Long names are cut to 7 characters plus "...", so a 10-character name shows its
            // first 7 characters and the dots; names of 7 or fewer are shown whole.
            if (name.length() > 7)
            {
                title = name.substring(0, 7) + "...";
            }
            else
            {
                title = name;
            }
            tiltle.setText(title);
            ImageView setting = (ImageView) titlemenu.findViewById(R.id.look_setting_track);
            setting.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passing 2 makes the map-type buttons clear and redraw the track, since
                    // draw_Track picks raw or shifted points by map.isSatellite().
                    initViewPopupMenu(2);
                    if (viewpopup != null)
                    {
                        if (viewpopup.isShowing())
                        {
                            viewpopup.dismiss();
                        }
                        else
                        {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Popup y offset by screen: a 540x960 screen fails the first test on
                            // width 540, skips the 854 and 800 tests, and lands on 115; other
                            // 960-high screens get 137, heights 854 and 800 get 105, heights of
                            // 1000 or more 137, and the rest 65.
                            if (dm.heightPixels == 960 && dm.widthPixels != 540)
                            {
                                viewpopup.showAtLocation(setting, Gravity.TOP, 0, 137);
                            }
                            else if (dm.heightPixels == 854)
                            {
                                viewpopup.showAtLocation(setting, Gravity.TOP, 0, 105);
                            }
                            else if (dm.heightPixels == 800)
                            {
                                viewpopup.showAtLocation(setting, Gravity.TOP, 0, 105);
                            }
                            else if (dm.widthPixels == 540)
                            {
                                viewpopup.showAtLocation(setting, Gravity.TOP, 0, 115);
                            }
                            else if (dm.heightPixels >= 1000)
                            {
                                viewpopup.showAtLocation(setting, Gravity.TOP, 0, 137);
                            }
                            else
                            {
                                viewpopup.showAtLocation(setting, Gravity.TOP, 0, 65);
                            }
                            mViewFlipper.startFlipping();
                        }
                    }

                }
            });

            // A drawing failure only shows a toast; the title bar and bottom menu below are still
            // added.
            try
            {
                draw_Track();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(this, "对不起，轨迹绘制失败！", Toast.LENGTH_LONG).show();
            }
            MapView.LayoutParams screenLP1 = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, Gravity.TOP);
            map.addView(titlemenu, screenLP1);
            v = inflater.inflate(R.layout.track_see_bottommenu, null);
            add_seetrackMenu();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Same offsets as mode 1, except that this branch has no case for heights of 1000 or
            // more, so those subtract 20.
            if (dm.heightPixels == 960)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 40, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 854)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 34, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 800)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 30, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 20, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
        }
        else if (mode == 3)
        {
            MyApplication.getInstance().addActivity(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View titlemenu = inflater.inflate(R.layout.track_titlemenu, null);
            TextView tiltle = (TextView) titlemenu.findViewById(R.id.track_tiltle);
            tiltle.setText(name);
            MapView.LayoutParams screenLP1 = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, Gravity.TOP);
            map.addView(titlemenu, screenLP1);
            v = inflater.inflate(R.layout.track_map_bottommenu, null);
            add_Menu();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.heightPixels == 960)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 40, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 854)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 34, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 800)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 30, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels >= 1000)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 30, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 20, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }

            try
            {
                // The progress dialog is created and shown only if draw_Track returns without
                // throwing; mode 3 starts the track service from addOverlays once the stored
                // points are loaded.
                draw_Track();
                pd = new ProgressDialog(TrackMapActivity.this);
                pd.setMessage("正在定位中......");
                Message tomessage = new Message();
                tomessage.what = 1;
                TrackMapActivity.handler.sendMessage(tomessage);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(this, "对不起，轨迹绘制失败！", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            MyApplication.getInstance().addActivity(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Kept in track_title rather than a local so the capture click can remove it from the
            // map.
            track_title = inflater.inflate(R.layout.track_titlemenu, null);
            TextView tiltle = (TextView) track_title.findViewById(R.id.track_tiltle);
            tiltle.setText("轨迹截图");
            MapView.LayoutParams screenLP1 = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, Gravity.TOP);
            map.addView(track_title, screenLP1);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Drawing cache is enabled here so the capture click can copy what the map has
            // rendered.
            map.setDrawingCacheEnabled(true);
            v = inflater.inflate(R.layout.track_weibocutpicture_bottommenu, null);
            add_WeiBoMenu();
            // Screenshot menu offsets differ from the other modes: 960 gives 913, 854 gives 816,
            // 800 gives 760, 1000 or more subtracts 30, and other heights subtract 25.
            if (dm.heightPixels == 960)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 47, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 854)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 38, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels == 800)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 40, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else if (dm.heightPixels >= 1000)
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 30, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }
            else
            {
                MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, dm.heightPixels - 25, Gravity.BOTTOM);
                map.addView(v, screenLP);
            }

            try
            {
                draw_Track();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(this, "对不起，轨迹绘制失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs on a background thread started by onKeyDown in mode 2: it waits 1500 ms, the length of
     * the reverse flip animation, before finishing so the animation can play out.
     */
    @Override
    public void run()
    {
        try
        {
            Thread.sleep(1500);
            finish();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to TrackUtil.filepath/My_Trip/My_Photos/map<bitName>.png, creating the
     * directory first; bitName "12" gives map12.png. An existing file is overwritten by the output
     * stream. The quality argument 70 does not change PNG output, which is lossless.
     */
    public void saveTrackMap(Bitmap mBitmap, String bitName) throws IOException
    {
        File file = new File(TrackUtil.filepath + "/My_Trip/My_Photos/");
        if (!file.exists())
        {
            file.mkdirs();
        }
        File f = new File(TrackUtil.filepath + "/My_Trip/My_Photos/map" + bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(f);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
        try
        {
            fOut.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            fOut.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the locate, deviate-locate and picture tables, queries all three for track_id, and
     * passes the cursors to addOverlays before closing the helpers. The overlay argument is 1 for
     * satellite view (raw coordinates) and 2 otherwise (shifted coordinates), so a redraw after a
     * map-type change swaps the point set. A marker check is posted at the end so crowded markers
     * are hidden for the current zoom.
     */
    private void draw_Track() throws Exception
    {
        mlcDbHelper = new LocateDbAdapter(this);
        mlcDbHelper.open();
        mlcDlbHelper = new DeviateLocateDbAdapter(this);
        mlcDlbHelper.open();
        mpcDbHelper = new PictureDbAdapter(this);
        mpcDbHelper.open();

        mcursor = mlcDbHelper.getTrackAllLocates(track_id);
        dcursor = mlcDlbHelper.getAllDeviateLocates(track_id);
        pcursor = mpcDbHelper.getPictures(track_id);
        if (map.isSatellite())
        {
            addOverlays(1, mcursor, dcursor, pcursor);
        }
        else
        {
            addOverlays(2, mcursor, dcursor, pcursor);
        }
        mlcDbHelper.close();
        mlcDlbHelper.close();
        mpcDbHelper.close();
        new Thread(new MapZoomThread()).start();
    }

    // 添加底部菜单
    private void add_Menu()
    {
        // 关闭轨迹
        ImageView close_track = (ImageView) v.findViewById(R.id.close_track);
        close_track.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TrackDbAdapter mtrachDbHelper = new TrackDbAdapter(TrackMapActivity.this);
                mtrachDbHelper.open();
                mtrachDbHelper.updateTrack4(id, 0);
                mtrachDbHelper.close();
                
                // Both flags go back to 0; onKeyDown reads IS_Track to choose between opening the
                // main menu and finishing, and onDestroy resets the same flags.
                SharedPreferences settings = TrackMapActivity.this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
                SharedPreferences.Editor edit =settings.edit();
                edit.putInt("IS_Track", 0);
                edit.putInt("IS_RenderList", 0);
                edit.commit();

                // add_Menu is only installed in modes 1 and 3: mode 1 assigns intent in onCreate,
                // mode 3 in addOverlays only when the track file is there.
                if (TrackMapActivity.this.intent != null)
                    stopService(TrackMapActivity.this.intent);
                // finish() does not stop this method, so the geopoints list is still cleared after
                // it.
                Intent intent = new Intent(TrackMapActivity.this, MainMenuActivity.class);
                startActivity(intent);
                TrackMapActivity.this.finish();
                TakePhotoGeoPointData.geopoints.clear();
            }
        });

        // 写足迹
        ImageView write_note = (ImageView) v.findViewById(R.id.writenote_track);
        write_note.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the note-writing popup over the map for this track.
                WriteNotePopupWindow wrienote = new WriteNotePopupWindow(TrackMapActivity.this, map, track_id);
                wrienote.show_WriteNote();
            }
        });

        // 拍照
        ImageView take_picture = (ImageView) v.findViewById(R.id.p_shoot_track);
        take_picture.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A photo is allowed only once at least one locate row exists for this track,
                // since onActivityResult pins the photo to the last locate row.
                mlcDbHelper = new LocateDbAdapter(TrackMapActivity.this);
                mlcDbHelper.open();
                Cursor locates = mlcDbHelper.getTrackAllLocates(track_id);
                int locateCount = locates.getCount();
                locates.close();
                if (locateCount != 0)
                {
                    PictureNameDbAdapter pictureName_adapter = new PictureNameDbAdapter(TrackMapActivity.this);
                    pictureName_adapter.open();
                    Cursor cursor = pictureName_adapter.getAllPictureName();
                    // The photo name comes from a counter kept in row 1 of the picture name table.
                    // With an empty table the name is "1" and a row is inserted; otherwise row 1's
                    // value is parsed and incremented, so a stored "7" becomes "8" and is written
                    // back. If rows exist but none has id 1, picture_name keeps its previous
                    // value, null on the first click.
                    if (cursor.getCount() == 0)
                    {
                        picture_name = String.valueOf(p_name);
                        pictureName_adapter.createPictureName(picture_name);
                    }
                    else
                    {
                        Cursor c = pictureName_adapter.getPictureName(1L);
                        if (c.getCount() != 0)
                        {
                            int index = c.getColumnIndex("name");
                            p_name = Integer.parseInt(c.getString(index));
                            p_name = p_name + 1;
                            picture_name = String.valueOf(p_name);
                            pictureName_adapter.updatePictureName(1L, picture_name);
                        }
                        c.close();
                    }
                    cursor.close();
                    pictureName_adapter.close();
                    Intent i = new Intent(TrackMapActivity.this, CameraActivity.class);
                    i.putExtra("name", picture_name);
                    // The camera's result comes back to onActivityResult under request code PZ_1
                    // (11).
                    startActivityForResult(i, PZ_1);
                }
                else
                {
                    Toast.makeText(TrackMapActivity.this, "对不起，因为还没有取到当前位置，所以拍照不能用！", Toast.LENGTH_LONG).show();
                }
                // Closed after both branches, whether or not the camera was started.
                mlcDbHelper.close();
            }
        });

        // 设置
        ImageView setting = (ImageView) v.findViewById(R.id.setting_track);
        setting.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passing 3 means the map-type buttons change the map type without redrawing the
                // track.
                initViewPopupMenu(3);
                if (viewpopup != null)
                {
                    if (viewpopup.isShowing())
                    {
                        viewpopup.dismiss();
                    }
                    else
                    {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Offsets from the bottom by height: 960 gives 90, 854 gives 78, 800 gives
                        // 75, above 1000 gives 90, and everything else 45, including a height of
                        // exactly 1000 because this test is strictly greater.
                        if (dm.heightPixels == 960)
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 90);
                            mViewFlipper.startFlipping();
                        }
                        else if (dm.heightPixels == 854)
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 78);
                            mViewFlipper.startFlipping();
                        }
                        else if (dm.heightPixels == 800)
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 75);
                            mViewFlipper.startFlipping();
                        }
                        else if (dm.heightPixels > 1000)
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 90);
                            mViewFlipper.startFlipping();
                        }
                        else
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 45);
                            mViewFlipper.startFlipping();
                        }
                    }
                }
            }
        });
    }

    // 添加查看轨迹底部菜单
    private void add_seetrackMenu()
    {

        // 地图缩小
        ImageView track_zoopoutmenu = (ImageView) v.findViewById(R.id.see_track_mapzoopout);
        track_zoopoutmenu.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Zooms out one level and posts a marker check for the new zoom.
                mc.zoomOut();
                new Thread(new MapZoomThread()).start();
            }
        });
        // 足迹列表
        ImageView track_notemenu = (ImageView) v.findViewById(R.id.see_track_notemenu);
        track_notemenu.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent note = new Intent(TrackMapActivity.this, NoteListActivity.class);
                // Passes id as a long extra.
                note.putExtra("id", id);
                startActivity(note);
            }
        });
        // 照片列表
        ImageView track_photomenu = (ImageView) v.findViewById(R.id.see_track_photos);
        track_photomenu.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(TrackMapActivity.this, TrackPhotosActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
        // 分享轨迹
        ImageView track_sharemenu = (ImageView) v.findViewById(R.id.see_track_sharemenu);
        track_sharemenu.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The share popup gets the activity's bottom menu (the field v), not the clicked
                // button.
                ShareMenuPopupWindow sharemenu = new ShareMenuPopupWindow(TrackMapActivity.this, name, id, TrackMapActivity.this.v);
                sharemenu.show_ShareMenu();
            }
        });
        // 地图放大
        ImageView track_zoopinmenu = (ImageView) v.findViewById(R.id.see_track_mapzoopin);
        track_zoopinmenu.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mc.zoomIn();
                new Thread(new MapZoomThread()).start();
            }
        });
    }

    // 添加轨迹截图底部菜单
    private void add_WeiBoMenu()
    {
        // Zooms the map out one level and posts a marker check.
        ImageView map_zoopin = (ImageView) v.findViewById(R.id.zoopin_track);
        map_zoopin.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mc.zoomOut();
                new Thread(new MapZoomThread()).start();
            }
        });

        ImageView cut_pic = (ImageView) v.findViewById(R.id.cutpicture_track);
        cut_pic.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The title bar and bottom menu are removed first so they do not appear in the
                // captured image.
                map.removeView(track_title);
                map.removeView(TrackMapActivity.this.v);

                // Reads the drawing cache enabled in onCreate; caching is turned off right after
                // the bitmap is created.
                Bitmap mBitmap = Bitmap.createBitmap(map.getDrawingCache());
                map.setDrawingCacheEnabled(false);
                try
                {
                    saveTrackMap(mBitmap, String.valueOf(track_id));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // The path matches the file saveTrackMap writes, map<track_id>.png. This intent is
                // not started; it is handed back as result data just before the activity finishes,
                // whether or not saving succeeded.
                Intent intent = new Intent(TrackMapActivity.this, Send_WeiboActivity.class);
                intent.putExtra("imagepath", TrackUtil.filepath + "/My_Trip/My_Photos/map" + TrackMapActivity.this.track_id + ".png");

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ImageView map_setting = (ImageView) v.findViewById(R.id.cutpic_setting_track);
        map_setting.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passing 1 means the map-type buttons change the map type without redrawing the
                // track.
                initViewPopupMenu(1);
                if (viewpopup != null)
                {
                    if (viewpopup.isShowing())
                    {
                        viewpopup.dismiss();
                    }
                    else
                    {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Offsets by height: 960 gives 95, 854 gives 73, 800 gives 80, and any
                        // other height 45; there is no separate case for large screens.
                        if (dm.heightPixels == 960)
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 95);
                            mViewFlipper.startFlipping();
                        }
                        else if (dm.heightPixels == 854)
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 73);
                            mViewFlipper.startFlipping();
                        }
                        else if (dm.heightPixels == 800)
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 80);
                            mViewFlipper.startFlipping();
                        }
                        else
                        {
                            viewpopup.showAtLocation(v, Gravity.BOTTOM, 0, 45);
                            mViewFlipper.startFlipping();
                        }
                    }
                }
            }
        });

        ImageView map_zoopout = (ImageView) v.findViewById(R.id.zoopout_track);
        map_zoopout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Zooms the map in one level and posts a marker check.
                mc.zoomIn();
                new Thread(new MapZoomThread()).start();
            }
        });
    }

    /**
     * Builds a fresh ViewFlipper holding the four map-type buttons and wraps it in a new
     * PopupWindow sized for the screen. The buttons select satellite, traffic, street view and
     * plain map, then dismiss the popup. The mode parameter, which shadows the field of the same
     * name, matters only when it is 2: each button then also removes the overlays and marker views
     * and calls draw_Track, which picks raw or shifted points for the new map type.
     */
    private void initViewPopupMenu(final int mode)
    {
        mViewFlipper = new ViewFlipper(this);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_out));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.track_mapstate, null);
        ImageView state1 = (ImageView) v.findViewById(R.id.track_mapstate_menu1);
        state1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                map.setSatellite(true);
                map.setStreetView(false);
                map.setTraffic(false);
                if (mode == 2)
                {
                    // Redraw order: clear overlays, remove the marker views listed in
                    // TrackUtil.imageviewList from the map, empty that list, then let draw_Track
                    // add fresh ones. A failing redraw is ignored so the popup still closes.
                    map.getOverlays().clear();
                    for (int i = 0; i < TrackUtil.imageviewList.size(); i++)
                    {
                        map.removeView(TrackUtil.imageviewList.get(i));
                    }
                    TrackUtil.imageviewList.clear();
                    try
                    {
                        draw_Track();
                    }
                    catch (Exception e)
                    {
                    }
                }
                viewpopup.dismiss();
            }
        });

        ImageView state2 = (ImageView) v.findViewById(R.id.track_mapstate_menu2);
        state2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Traffic layer on a non-satellite map.
                map.setSatellite(false);
                map.setStreetView(false);
                map.setTraffic(true);
                if (mode == 2)
                {
                    map.getOverlays().clear();
                    for (int i = 0; i < TrackUtil.imageviewList.size(); i++)
                    {
                        map.removeView(TrackUtil.imageviewList.get(i));
                    }
                    TrackUtil.imageviewList.clear();
                    try
                    {
                        draw_Track();
                    }
                    catch (Exception e)
                    {
                    }
                }
                viewpopup.dismiss();
            }
        });

        ImageView state3 = (ImageView) v.findViewById(R.id.track_mapstate_menu3);
        state3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Street view layer on a non-satellite map.
                map.setSatellite(false);
                map.setStreetView(true);
                map.setTraffic(false);
                if (mode == 2)
                {
                    map.getOverlays().clear();
                    for (int i = 0; i < TrackUtil.imageviewList.size(); i++)
                    {
                        map.removeView(TrackUtil.imageviewList.get(i));
                    }
                    TrackUtil.imageviewList.clear();
                    try
                    {
                        draw_Track();
                    }
                    catch (Exception e)
                    {
                    }
                }
                viewpopup.dismiss();
            }
        });

        ImageView state4 = (ImageView) v.findViewById(R.id.track_mapstate_menu4);
        state4.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Plain map: satellite, street view and traffic all off.
                map.setSatellite(false);
                map.setStreetView(false);
                map.setTraffic(false);
                if (mode == 2)
                {
                    map.getOverlays().clear();
                    for (int i = 0; i < TrackUtil.imageviewList.size(); i++)
                    {
                        map.removeView(TrackUtil.imageviewList.get(i));
                    }
                    TrackUtil.imageviewList.clear();
                    try
                    {
                        draw_Track();
                    }
                    catch (Exception e)
                    {
                    }
                }
                viewpopup.dismiss();
            }
        });

        mViewFlipper.addView(v);
        // 600000 ms is 10 minutes between flips.
        mViewFlipper.setFlipInterval(600000);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Popup size in pixels by screen: 540x960 takes the 540-wide branch (526x105), 720x1280
        // reaches the 1000-or-more branch (720x124), 480x800 gets 468x101, and screens matching
        // none get 310x63.
        if (dm.heightPixels == 960 && dm.widthPixels != 540)
        {
            viewpopup = new PopupWindow(mViewFlipper, 623, 124);
        }
        else if (dm.heightPixels == 854)
        {
            viewpopup = new PopupWindow(mViewFlipper, 468, 101);
        }
        else if (dm.heightPixels == 800)
        {
            viewpopup = new PopupWindow(mViewFlipper, 468, 101);
        }
        else if (dm.widthPixels == 540)
        {
            viewpopup = new PopupWindow(mViewFlipper, 526, 105);
        }
        else if (dm.heightPixels >= 1000)
        {
            viewpopup = new PopupWindow(mViewFlipper, 720, 124);
        }
        else
        {
            viewpopup = new PopupWindow(mViewFlipper, 310, 63);
        }
        viewpopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.track_list_menubg));
        // Focusable lets the popup take input focus; update applies the changed settings to the
        // shown window.
        viewpopup.setFocusable(true);
        viewpopup.update();
    }

    /**
     * Loads the track file line by line into geoList, creates one MapItemizedOverlay with the
     * cursors and points, centers on the first point and, in mode 3, restarts the track service.
     * The mode parameter chooses coordinates (1 raw, anything else shifted); the overlay kind
     * comes from the field this.mode instead. A missing file only shows a toast and leaves
     * itemizedoverlay unchanged.
     */
    private void addOverlays(int mode, Cursor mLocatesCursor, Cursor dLocatesCursor, Cursor mPicturesCursor) throws Exception
    {
        geoList = new ArrayList<GeoPoint>();
        List<Overlay> mapOverlays = map.getOverlays();

        File file = new File(TrackUtil.filepath + "/My_Trip/Trip_Track/" + this.track_id + ".xml");
        if (file.exists())
        {
            BufferedReader br = null;
            try
            {
                FileInputStream fis = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(fis));
                String message = br.readLine();
                GeoPoint last = null;
                while (message != null)
                {
                    // Each line is split at its first and last comma: text before the first is
                    // longitude, text between is latitude, the rest is ignored. For
                    // "116.4,39.9,5", s is 5 and e is 10, giving lon 116.4 and lat 39.9. A line
                    // with a single comma makes s equal e, substring throws, and the catch below
                    // stops reading with no overlay added.
                    int s = message.indexOf(",");
                    int e = message.lastIndexOf(",");
                    String start = message.substring(0, s);
                    String end = message.substring(s + 1, e);
                    double lon = Double.parseDouble(start);
                    double lat = Double.parseDouble(end);
                    // last keeps the unshifted point of the most recent line; mode 3 stores it as
                    // lastpoint.
                    last = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
                    GeoPoint toPoint;
                    if (mode == 1)
                    {
                        toPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
                        geoList.add(toPoint);
                    }
                    else
                    {
                        // Non-satellite maps get each point moved by -0.0025 degrees latitude and
                        // +0.0045 degrees longitude; lat 39.9, lon 116.4 becomes about (39897500,
                        // 116404500) in microdegrees, the int cast truncating.
                        toPoint = new GeoPoint((int) ((lat - 0.0025) * 1E6), (int) ((lon + 0.0045) * 1E6));
                        geoList.add(toPoint);
                    }
                    message = br.readLine();
                }
                br.close();

                // Overlay kind by screen mode: mode 3 uses 2, mode 4 uses 3, and modes 1, 2 and
                // any other value use 1.
                if (this.mode == 3)
                {
                    itemizedoverlay = new MapItemizedOverlay(2, getResources().getDrawable(R.drawable.icon), mLocatesCursor, dLocatesCursor, mPicturesCursor, this, map, geoList, bitmap3, map, track_id);
                    mapOverlays.add(itemizedoverlay);
                }
                else if (this.mode == 4)
                {
                    itemizedoverlay = new MapItemizedOverlay(3, getResources().getDrawable(R.drawable.icon), mLocatesCursor, dLocatesCursor, mPicturesCursor, this, map, geoList, bitmap3, map, track_id);
                    mapOverlays.add(itemizedoverlay);
                }
                else
                {
                    itemizedoverlay = new MapItemizedOverlay(1, getResources().getDrawable(R.drawable.icon), mLocatesCursor, dLocatesCursor, mPicturesCursor, this, map, geoList, bitmap3, map, track_id);
                    mapOverlays.add(itemizedoverlay);
                }
                // Centers on the first point, if any; an empty file leaves the map where it is.
                if (geoList.size() != 0)
                {
                    GeoPoint g = geoList.get(0);
                    mc.animateTo(g);
                }
                if (this.mode == 3)
                {
                    if (geoList.size() != 0)
                    {
                        TakePhotoGeoPointData.lastpoint = last;
                    }
                    else
                    {
                        TakePhotoGeoPointData.lastpoint = null;
                    }
                    // Mode 3 restarts the service only after the stored points are loaded, with
                    // lastpoint set to the final point as recorded (live fixes are not shifted
                    // either), or null when there are none.
                    intent = new Intent("com.trackserver").setPackage(getPackageName());
                    intent.putExtra("track_id", track_id);
                    intent.putExtra("mode", this.mode);
                    startService(intent);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
            }

        }
        else
        {
            Toast.makeText(this, "对不起，轨迹已经不存在！", Toast.LENGTH_LONG).show();
        }
    }

    // 根据地理位置信息查出当前的省市县信息
    public Address getAddressbyGeoPoint(GeoPoint gp) throws Exception
    {
        // Reverse-geocodes the point: E6 integers are divided back to degrees (39900000 becomes
        // 39.9), up to 5 addresses are requested and the first is returned. The result is null for
        // a null point, an empty result list, or a geocoder exception, which is printed and
        // swallowed.
        Address item = null;
        if (gp != null)
        {
            try
            {
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                double geoLatitude = gp.getLatitudeE6() / 1E6;
                double geoLongitude = gp.getLongitudeE6() / 1E6;
                List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 5);
                if (lstAddress.size() > 0)
                {
                    item = lstAddress.get(0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        return item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles the camera result. On RESULT_OK with an existing file, the photo is pinned at
        // the track's last locate row: columns 3 and 2 are read as latitude and longitude, a
        // DrawLine of kind 4 and a clickable marker are added there, the locate row (id in column
        // 0) gets the file path, a picture row is created, and a description popup opens. Result
        // code 8 instead constructs ShareTrackToEgo with this activity.
        switch (requestCode)
        {
            case PZ_1:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The camera activity returns the saved photo path in the "picFile" extra.
                    String picFile = data.getStringExtra("picFile").toString();
                    File file = new File(picFile);
                    if (file.exists())
                    {
                        Cursor c = null;
                        try
                        {
                            mlcDbHelper = new LocateDbAdapter(this);
                            mlcDbHelper.open();
                            mpcDbHelper = new PictureDbAdapter(this);
                            mpcDbHelper.open();
                            c = mlcDbHelper.getTrackAllLocates(track_id);
                            // On an empty cursor moveToLast returns false and the getDouble calls
                            // throw; the catch then shows the save-failed toast.
                            c.moveToLast();
                            GeoPoint gpt = new GeoPoint((int) (c.getDouble(3) * 1E6), (int) (c.getDouble(2) * 1E6));
                            // Start and end are the same point, so this draws a mark at one
                            // position rather than a segment.
                            DrawLine dline = new DrawLine(4, gpt, gpt);
                            map.getOverlays().add(dline);
                            // The marker is anchored by its bottom center to the photo's GeoPoint,
                            // so it moves with the map.
                            MapView.LayoutParams screenLP = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gpt, MapView.LayoutParams.BOTTOM_CENTER);
                            ImageView icon = new ImageView(getApplicationContext());
                            icon.setImageBitmap(bitmap3);
                            map.addView(icon, screenLP);
                            icon.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // picFile is captured by the listener, so each marker opens
                                    // the photo it was created for.
                                    TrackPhotoPopopWindow trackphoto = new TrackPhotoPopopWindow(TrackMapActivity.this, map, track_id, picFile);
                                    trackphoto.show_TrackPhoto();
                                }
                            });
                            String address = null;
                            mlcDbHelper.updateLocate(c.getInt(0), picFile, address);
                            mpcDbHelper.createPicture(track_id, picFile, c.getDouble(2), c.getDouble(3), c.getDouble(4), address, null);
                            // deleteTrackAllLocates is called with no track id once the photo and
                            // its locate link are stored.
                            mlcDbHelper.deleteTrackAllLocates();
                            PictureDescPopupWindow picdesc = new PictureDescPopupWindow(this, map, picFile);
                            picdesc.show_PictureDesc();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(this, "对不起，照片保存失败！", Toast.LENGTH_LONG).show();
                        }
                        finally
                        {
                            // Cursor and helpers are closed in finally so both the success path
                            // and the failure-toast path release them.
                            if (c != null)
                            {
                                c.close();
                            }
                            mlcDbHelper.close();
                            if (mpcDbHelper != null)
                            {
                                mpcDbHelper.close();
                            }
                        }
                    }
                    else
                    {
                        // A missing photo file is only printed to standard output; nothing is
                        // added to the map.
                        System.out.println("Error");
                    }
                }
                else if (resultCode == 8)
                {
                    new ShareTrackToEgo(TrackMapActivity.this);
                }
            break;
        }
    }

    /**
     * Its only job is to post message 1 to mapzoophandler, so the marker check runs on the
     * activity's main thread, where that handler was created as a field initializer, rather than
     * on the new thread.
     */
    class MapZoomThread implements Runnable
    {
        @Override
        public void run()
        {
            mapzoophandler.sendEmptyMessage(1);
        }
    }

    private Handler mapzoophandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    mapZoomLevel();
                break;
            }
            super.handleMessage(msg);
        }
    };

    // 缩放级别变化后，隐藏与其他图片标注过近的图片标注
    private void mapZoomLevel()
    {
        // Runs only when an overlay exists, the mode is not 4 and the zoom level changed since the
        // last run. For each pair of picture markers i < j it projects both to screen pixels; if
        // they are closer than 8 pixels, j is marked for hiding. Markers at (100,100) and
        // (104,103) are 5 pixels apart, so the second is hidden below zoom 18. A marker close to
        // several earlier ones is added more than once, which only hides it repeatedly.
        if (mode != 4 && itemizedoverlay != null)
        {
            if (zoomLevel != map.getZoomLevel())
            {
                Projection projection = map.getProjection();
                for (int i = 0; i < itemizedoverlay.picturegeos.size(); i++)
                {
                    // The last marker has no later partner, but the visibility reset below still
                    // covers it.
                    if (i != itemizedoverlay.picturegeos.size() - 1)
                    {
                        Point startPoint = projection.toPixels(itemizedoverlay.picturegeos.get(i), null);
                        int x1 = startPoint.x;
                        int y1 = startPoint.y;
                        for (int j = i + 1; j < itemizedoverlay.picturegeos.size(); j++)
                        {
                            Point endPoint = projection.toPixels(itemizedoverlay.picturegeos.get(j), null);
                            int x2 = endPoint.x;
                            int y2 = endPoint.y;
                            double distance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
                            if (distance < 8)
                            {
                                distances.add(j);
                            }
                        }
                    }
                    // Marker views are matched by index, so imageviewList must hold the view for
                    // picturegeos entry i at position i.
                    TrackUtil.imageviewList.get(i).setVisibility(View.VISIBLE);
                }
                // Markers are hidden only below zoom 18. At 18 or higher, the loop above has
                // already made every marker visible again.
                if (map.getZoomLevel() < 18)
                {
                    for (int i = 0; i < distances.size(); i++)
                    {
                        TrackUtil.imageviewList.get(distances.get(i)).setVisibility(View.GONE);
                    }
                }
                distances.clear();
                // Storing the level makes later touches at the same zoom skip the whole pass.
                zoomLevel = map.getZoomLevel();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key code 4 is the Back key. Only Back is consumed; other keys get the default handling.
        if (keyCode == 4)
        {
            // Outside mode 2, while IS_Track flags a recording the main menu is opened with the
            // track id and this screen is not finished; otherwise the screen finishes.
            if (mode != 2)
            {
                SharedPreferences settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
                int isTrack = settings.getInt("IS_Track", 0);
                if (isTrack == 1)
                {
                    Intent intent = new Intent(this, MainMenuActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                else
                {
                    finish();
                }
            }
            else
            {
                // Mode 2 plays the entry flip in reverse (0 to 90 degrees, 1500 ms) and lets run()
                // finish the activity after the same delay on a background thread.
                Rotate3d leftAnimation = new Rotate3d(0, 90, 0.0f, 0.0f, mCenterX, mCenterY);
                leftAnimation.setFillAfter(true);
                leftAnimation.setDuration(1500);
                layout.startAnimation(leftAnimation);
                new Thread(this).start();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Destroying a recording screen (mode 1 or 3) clears the recording flags if they were set.
        SharedPreferences settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
        int isTrack = settings.getInt("IS_Track", 0);
        if (isTrack == 1 && (mode == 1 || mode == 3))
        {
            SharedPreferences.Editor edit =settings.edit();
            edit.putInt("IS_Track", 0);
            edit.putInt("IS_RenderList", 0);
            edit.commit();
        }
        // Mode 3 drops the last recorded point and the shared marker view list; mode 2 drops its
        // loaded points and the same list.
        if (mode == 3)
        {
            TakePhotoGeoPointData.lastpoint = null;
            TrackUtil.imageviewList.clear();
        }
        else if (mode == 2)
        {
            geoList.clear();
            TrackUtil.imageviewList.clear();
        }
        distances.clear();
        // Asks the VM for a garbage collection once the shared lists are cleared.
        System.gc();
    }
}
