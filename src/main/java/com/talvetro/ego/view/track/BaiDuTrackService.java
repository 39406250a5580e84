/*
 * Records a GPS track as a started service. On start it opens the locate and deviation tables and
 * an append-mode text file named after the track id. If both GPS and network are available, it
 * registers a Baidu location listener on a background thread. Each fix that passes
 * isBetterLocation goes to showLocation, which draws segments, an accuracy circle and a marker
 * through the static map, mc and handler fields of BaiDuTrackMapActivity, stores the point and
 * adds to the kilometre total dis. onDestroy unregisters the listener, writes the distance and
 * photo summary into the track row, and closes the databases and the writer.
 */
package com.talvetro.ego.view.track;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.talvetro.ego.adapter.track.BaiDuDrawLine;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.track.DeviateLocateDbAdapter;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.modle.track.BaiduTakePhotoGeoPointData;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class BaiDuTrackService extends Service{
	/**
	 * 30000 ms: isBetterLocation judges a fix by age alone when its time differs from the current
	 * best by more than this.
	 */
	private static final int CHECK_INTERVAL=1000*30;
	/**
	 * Only ever goes from 0 to 1; zero means the next accepted fix becomes the first point of this
	 * run.
	 */
	int number=0;
	/**
	 * The last stored point; each later fix that differs from it ends a segment and then replaces
	 * it.
	 */
	GeoPoint startPoint;
	GeoPoint endPoint;
	/**
	 * Kilometres for this run; each segment is rounded to whole metres before dividing by 1000.
	 */
	double dis;
	private MyOverlay myOverlay;
	MapView.LayoutParams screenLP=null;
	ImageView icon=null;
	Thread t=null;
	LocateDbAdapter mlcDbHelper ;
	DeviateLocateDbAdapter mlcDlbHelper;
	int track_id;
	/**
	 * Cleared when GPS or network is missing, so onDestroy skips the track summary.
	 */
	private boolean existGPS=true;
	/**
	 * Defaults to 1. Mode 1 draws a start marker and deletes the track row when locating can't
	 * start; mode 3 adds the previously stored distance in onDestroy; other values link the first
	 * fix to BaiduTakePhotoGeoPointData.lastpoint.
	 */
	int mode;
	public PrintWriter pw;
	FileWriter fw;
    BufferedWriter bw;
	private BMapApiDemoApp app;
	private LocationListener mLocationListener;
	/**
	 * Read and written only under the service's monitor, so the registration thread and onDestroy
	 * see a consistent value.
	 */
	private boolean destroyed;
 	
	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service; binding returns null.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		mlcDbHelper = new LocateDbAdapter(this);
		mlcDbHelper.open();
		mlcDlbHelper = new DeviateLocateDbAdapter(this);
		mlcDlbHelper.open();
		
		// track_id falls back to 1 when the extra is missing.
		track_id=intent.getIntExtra("track_id", 1);
		mode=intent.getIntExtra("mode",1);
		try {
			File myfile=new File(TrackUtil.filepath+"/My_Trip/Trip_Track/");
			if(!myfile.exists()){
				myfile.mkdirs();
			}
			File file=new File(TrackUtil.filepath+"/My_Trip/Trip_Track/"+track_id+".xml");
			if(!file.exists()){
				file.createNewFile();
	        }
		
			// Opened in append mode, so restarting the same track id continues the existing file.
			// If any step throws, pw stays null and showLocation skips its file writes.
			fw = new FileWriter(file,true);
	        bw = new BufferedWriter(fw);
	        pw = new PrintWriter(bw);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//开启GPS
		if(StartEgo.mIsGpsAvailable){
			// Network is rechecked here because listener registration only happens when it is
			// available.
			StartEgo.mIsNetworkAvailable=CommonUtil.checkNetwork(this);
			//有网络注册监听
			if(StartEgo.mIsNetworkAvailable){
				registerLocationListener();
			}else{
				existGPS=false;
				TrackDbAdapter mDbHelper = new TrackDbAdapter(this);
				mDbHelper.open();
				if(mode==1)
					mDbHelper.deleteTrack(track_id);
				mDbHelper.close();
				Message tomessage = new Message();
				// what=2 is the same refresh message showLocation sends to the map activity's
				// handler.
				tomessage.what = 2;
				BaiDuTrackMapActivity.handler.sendMessage(tomessage);
				Toast.makeText(this,this.getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
			}
		}else{//如果gps不可用，提示打开GPS
			existGPS=false;
			TrackDbAdapter mDbHelper = new TrackDbAdapter(this);
			mDbHelper.open();
			if(mode==1)
				mDbHelper.deleteTrack(track_id);
			mDbHelper.close();
			Message tomessage = new Message();
			tomessage.what = 2;
			BaiDuTrackMapActivity.handler.sendMessage(tomessage);
			Toast.makeText(this, "还没有打开GPS，请打开再用！", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the flag under the lock means a registration thread that has not yet requested
		// updates will see it and skip requesting them.
		synchronized(this){
			destroyed=true;
		}
		try{
			if(app!=null&&app.mBMapMan!=null){
				if(mLocationListener!=null)
				{
					// Removal, stopping the manager and app.onTerminate all run only when a
					// listener was created; otherwise the shared BMapManager is left as it is.
					app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
				    app.mBMapMan.stop();
					mLocationListener=null;
					app.onTerminate();
				}
			}

		if(existGPS){
			TrackDbAdapter mDbHelper = new TrackDbAdapter(this);
			mDbHelper.open();
			mlcDbHelper.deleteTrackAllLocates();
			PictureDbAdapter mpcDbHelper = new PictureDbAdapter(this);
	     	mpcDbHelper.open();
	     	ArrayList<String> photos=new ArrayList<String>();
	     	
			//读取该轨迹的照片
		    Cursor cursor=mpcDbHelper.getPictures(track_id);
			// Column 2 of every picture row is collected; the first value becomes the cover passed
			// to updateTrack2, and the list size becomes the photo count.
			if (cursor.getCount()!=0) {
				cursor.moveToFirst();
				photos.add(cursor.getString(2));
				  while (cursor.moveToNext()) {
						photos.add(cursor.getString(2));
					}
		    }
		    
			double mdis=dis;
			// Mode 3 continues a stored track. The saved distance string, e.g. "1.234Km", loses
			// its last two characters, is parsed with the default-locale NumberFormat and added:
			// 1.234 + 0.5 gives 1.734.
			if(mode==3){
				Cursor mTrackCursor = mDbHelper.getTrack(track_id);
				//先从数据库中读取距离信息
				String s=mTrackCursor.getString(5);
				if(s!=null)
				{
				  double olddistance=NumberFormat.getInstance().parse(s.substring(0, s.length()-2)).doubleValue();
				  mdis+=olddistance;
				}
				mTrackCursor.close();
			}
			// format(5, ...) keeps at most five decimals and drops trailing zeros, e.g. 1.7340001
			// becomes "1.734Km".
			String distance=format(5, mdis)+"Km";
			if(photos.size()!=0){
				mDbHelper.updateTrack2(track_id, photos.get(0), photos.size(), distance,0);
			}else{
				mDbHelper.updateTrack2(track_id, "nophoto", 0, distance,0);
			}
			cursor.close();
			mDbHelper.close();
			mpcDbHelper.close();
		}
		
		mlcDbHelper.close();
		mlcDlbHelper.close();
		

		try{
		if(pw!=null){
		pw.close();
		bw.close();
		fw.close();
		}
	    }
	    catch (IOException e2) {
		e2.printStackTrace();
	    }
		// isTrack is cleared only when the whole cleanup succeeds; any exception instead resets
		// IS_Track and IS_RenderList in the SETTING_Infos preferences.
		TrackUtil.isTrack=false;
	}catch(Exception e){
		SharedPreferences settings = getSharedPreferences("SETTING_Infos",MODE_PRIVATE);
		SharedPreferences.Editor edit=settings.edit();
		edit.putInt("IS_Track",0);
		edit.putInt("IS_RenderList",0);
		edit.commit();
		e.printStackTrace();
	}
	}
  
	/**
	 * Segments under 20000 m are drawn as BaiDuDrawLine type 2. Longer ones are drawn as type 3
	 * and stored in the deviation table with both endpoints and zero altitudes. The distance is
	 * first rounded half-even to an integer, so 19999.6 becomes 20000 and counts as a deviation.
	 */
	private void paintLocates(GeoPoint startPoint,GeoPoint endPoint) throws Exception{
	    if (Integer.parseInt(format(GetDistance(startPoint, endPoint)))<20000) {//两点相距的距离小于20000米
	    	BaiDuDrawLine dline=new BaiDuDrawLine(2,startPoint,endPoint);
			BaiDuTrackMapActivity.map.getOverlays().add(dline);
		} else {
			BaiDuDrawLine dline=new BaiDuDrawLine(3,startPoint,endPoint);
			BaiDuTrackMapActivity.map.getOverlays().add(dline);
			   //把偏离移动路线的定位信息记录到数据库
	    	double s_lat=startPoint.getLatitudeE6()/1E6;
   			double s_lon=startPoint.getLongitudeE6()/1E6;
   			double e_lat=endPoint.getLatitudeE6()/1E6;
   			double e_lon=endPoint.getLongitudeE6()/1E6;
   			mlcDlbHelper.createDeviateLocate(track_id, s_lon, s_lat,0, e_lon, e_lat, 0);
		}
	}
	
	/**
	 * Spherical law of cosines with R = 6371 km, returned in metres. Math.min keeps rounding from
	 * pushing the acos argument above 1, which would give NaN for identical points. Example: 0.001
	 * degrees of latitude on one meridian is 0.001*π/180*6371 ≈ 0.111 km, about 111 m.
	 */
	private double GetDistance(GeoPoint gp1,GeoPoint gp2)
	{ 
	        double lat1 = ConvertDegreeToRadians(gp1.getLatitudeE6()/1E6); 
	        double lat2 = ConvertDegreeToRadians(gp2.getLatitudeE6()/1E6); 
	        double log1 = ConvertDegreeToRadians(gp1.getLongitudeE6()/1E6); 
	        double log2 = ConvertDegreeToRadians(gp2.getLongitudeE6()/1E6);
	        double R=6371;//地球半径   

	        double d=Math.acos(Math.min(1.0,Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(log2-log1)))*R;

	        return d*1000;

       }
	// 将角度转为弧度 
	   private double ConvertDegreeToRadians(double degrees) 
	   { 
	            return (Math.PI/180)*degrees; 
	   }
	   
	   /**
       * 格式化为整数
       * @param num
       * @return
       */
      private String format(double num){
              // The pattern "###" rounds half-even to a whole number with no grouping separators,
              // so Integer.parseInt and Double.parseDouble can read the result, e.g. 111.19
              // becomes "111".
              NumberFormat formatter = new DecimalFormat("###");
              String s = formatter.format(num);
              return s;
     }
      
    /*
	 * 实现数字格式化
	 */
	public String format(int size,double number){
		// For size 5 this builds "0.#####": at least one integer digit and up to size optional
		// decimals; size 0 or less gives "0".
		StringBuffer formatString=new StringBuffer("0");
		if(size>0)
			formatString.append(".");
		for(int i=0;i<size;i++)
			formatString.append("#");
		DecimalFormat df=new DecimalFormat(formatString.toString());
		return df.format(number);
	}
 
	private void getMyLocation(GeoPoint endPoint) throws Exception {
		// The previous marker view is removed and its animation thread interrupted before a new
		// one is added; icon and t are assigned together, so t is set whenever icon is.
		if(icon!=null){
			t.interrupt();
			BaiDuTrackMapActivity.map.removeView(icon);
		}
		// A 20x30 px view anchored bottom-centre on the point.
		screenLP=new MapView.LayoutParams(20,30,endPoint,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		icon=new ImageView(this.getApplicationContext());
		icon.setBackgroundResource(R.anim.mylocation);
		final AnimationDrawable ad=(AnimationDrawable) icon.getBackground();
		
		BaiDuTrackMapActivity.map.addView(icon, screenLP);
		t=new Thread(){
			@Override
				public void run() {
				try {
					// Sleeps 10 ms before starting the frame animation; an interrupt during the
					// sleep is caught and the animation still starts.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ad.start();
			}
		};
		t.start();
	}
	
	private void showLocation(Location location) throws Exception{
		Log.v("GPSTEST", "Latitude:" + location.getLatitude());
		Log.v("GPSTEST", "Longitude:" + location.getLongitude());
		Log.v("GPSTEST", "Accuracy:" + location.getAccuracy());
		// The first accepted fix becomes startPoint. Mode 1 marks it with type 1. Other modes draw
		// a segment from lastpoint and add that distance, or draw a zero-length segment when
		// lastpoint is null.
		if(number==0){
			startPoint=new GeoPoint((int) (location.getLatitude()*1E6),(int)(location.getLongitude()*1E6));
			if(mode==1){//如果是手动启动GPS
				 //以百度坐标记录起点
				BaiDuDrawLine dline=new BaiDuDrawLine(1,startPoint,startPoint);
				BaiDuTrackMapActivity.map.getOverlays().add(dline);
			}else{//如果是自动启动GPS
				if(BaiduTakePhotoGeoPointData.lastpoint!=null){
					paintLocates(BaiduTakePhotoGeoPointData.lastpoint, startPoint);
					dis+=Double.parseDouble(format(GetDistance(BaiduTakePhotoGeoPointData.lastpoint, startPoint)))/1000;
				}else{
					paintLocates(startPoint, startPoint);
				}
			}
			//以百度经纬度保存数据
			double lat=startPoint.getLatitudeE6()/1E6;
			double lon=startPoint.getLongitudeE6()/1E6;
			// Stored as longitude, latitude, altitude, tag "a" and null; the file gets the same
			// values as one "lon,lat,alt" line ending in CRLF.
			mlcDbHelper.createLocate(track_id, lon, lat, location.getAltitude(),"a",null);
			if(pw!=null){
				pw.write(lon+","+lat+","+location.getAltitude()+"\r\n");
				pw.flush();
			}
			BaiDuTrackMapActivity.mc.animateTo(startPoint);//设置地图中心点为当前位置
			number++;
			//绘制精度圈
			myOverlay = new MyOverlay(startPoint,location.getAccuracy());
			BaiDuTrackMapActivity.map.getOverlays().add(myOverlay);
			//移除已经再次绘制当前位置图标
			getMyLocation(startPoint);
			//设置刷新地图
			Message tomessage = new Message();
			tomessage.what = 2;
			BaiDuTrackMapActivity.handler.sendMessage(tomessage);
		}else{
			endPoint=new GeoPoint((int) (location.getLatitude()*1E6),(int)(location.getLongitude()*1E6));
			// A fix whose E6 coordinates equal startPoint adds no point, distance or drawing.
			if(endPoint!=null&&(!endPoint.equals(startPoint))){//移除精度
				BaiDuTrackMapActivity.map.getOverlays().remove(myOverlay);
				//绘制精度圈
				myOverlay = new MyOverlay(endPoint,location.getAccuracy());
				BaiDuTrackMapActivity.map.getOverlays().add(myOverlay);
				//移除已经再次绘制当前位置图标
				getMyLocation(endPoint);
				// Metres are rounded to an integer string before conversion, e.g. 111.19 m becomes
				// "111", which adds 0.111 km.
				dis+=Double.parseDouble(format(GetDistance(startPoint, endPoint)))/1000;
				//修改地图中心点
				BaiDuTrackMapActivity.mc.animateTo(endPoint);
				//路线距离太远的给它离差
				paintLocates(startPoint, endPoint);		
				// Advanced only after painting, so the next segment starts at this point.
				startPoint=endPoint;
				//保存坐标
				double lat=startPoint.getLatitudeE6()/1E6;
				double lon=startPoint.getLongitudeE6()/1E6;
				mlcDbHelper.createLocate(track_id, lon, lat, location.getAltitude(),"a",null);
				if(pw!=null){
					pw.write(lon+","+lat+","+location.getAltitude()+"\r\n"); 
					pw.flush();
				}
			}
		}
	}
	
	private Location currentLocation;		
	/**
	 * Age is checked first: more than 30 s newer wins and more than 30 s older loses. Otherwise a
	 * smaller accuracy radius wins; a newer fix that is not less accurate wins; a newer fix from
	 * the same provider wins if it is at most 200 m worse (delta truncated to int). Example: 10 s
	 * newer and 150 m worse from the same provider returns true; 250 m worse returns false.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	    return true;
	    }

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
	    boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
	    boolean isNewer = timeDelta > 0;

	    // If it's been more than thirty seconds since the current location, use the new location
	    if (isSignificantlyNewer){
	       return true;
	    // If the new location is more than thirty seconds older, it must be worse
	    }else if (isSignificantlyOlder) {
	    	return false;
	    }

	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	       boolean isLessAccurate = accuracyDelta > 0;
	       boolean isMoreAccurate = accuracyDelta < 0;
	       boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

	    // Determine location quality using a combination of timeliness and accuracy
	       if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	                 return true;
	    }
	       return false;
	}
	
	/**
	 * Requires all three: a time not earlier than the current best, accuracy that truncates to 50
	 * m or less, and speed that truncates to a non-negative value.
	 */
	protected boolean isBetterLocation1(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isNewer = timeDelta >= 0;

        // Check whether the new location fix is accurate enough
        int accuracyDelta = (int) location.getAccuracy();
        boolean isMoreAccurate = accuracyDelta <= 50;
        
        // Check whether the new location fix has a non-negative speed
        int speedDelta = (int) location.getSpeed();
        boolean isFaster = speedDelta >= 0;        
        
        return (isNewer && isMoreAccurate && isFaster);
    }

	private void registerLocationListener(){
		getCurrentPosition();
	}
	
	/**
	 * Null-safe comparison: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	/**
	 * 注册联网的定位监听
	 */
	private void getCurrentPosition(){
		//获取全局变量中的自定义的BMapManager
		app = (BMapApiDemoApp)getApplication();
		// The shared manager is created, initialised with the app key and started only when
		// absent; later starts reuse it.
		if(app.mBMapMan==null){
			//初始化
			app.mBMapMan=new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,new BMapApiDemoApp.MyGeneralListener());
			app.mBMapMan.start();
		}
		
		new Thread() {
			@Override
			public void run() {
				// Every non-null fix recentres the map before filtering, so rejected fixes still
				// move the view. The first fix always reaches showLocation, and currentLocation
				// changes only on accepted fixes.
				mLocationListener=new LocationListener(){
					//当定位位置变化时，执行的函数
						@Override
						public void onLocationChanged(Location location) {
							if(location!=null)
							{
								//将当前位置的百度坐标传给地图控制器
								GeoPoint startPoint=new GeoPoint((int) (location.getLatitude()*1E6),(int)(location.getLongitude()*1E6));
								BaiDuTrackMapActivity.mc.animateTo(startPoint);//设置地图中心点为当前位置
								BaiDuTrackMapActivity.mc.setCenter(startPoint);
								if(currentLocation!=null){
									if(isBetterLocation(location, currentLocation)){
										currentLocation=location;
										try {
											showLocation(location);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else{
										Log.v("GPSTEST", "Not very good!");
									}
								}else{
									Log.v("GPSTEST", "It's first location");
									currentLocation=location;
									try {
										showLocation(location);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						
				};
				// Same lock as onDestroy: requestLocationUpdates is skipped if destruction has
				// already been flagged; if registration wins the race, onDestroy removes the
				// listener.
				synchronized(BaiDuTrackService.this){
					if(!destroyed)
						app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
				}
			}
		}.start();
	}
	
	//绘制当前位置精度圈
	class MyOverlay extends Overlay {
	  /**
	   * Accuracy radius of the fix in metres.
	   */
	  private float part;
	  private GeoPoint geoPoint;
	  public MyOverlay(GeoPoint geoPoint,float part) {
		  this.geoPoint=geoPoint;  
		  this.part=part;
	  }
	  
	  @Override
	  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		  // The radius scales linearly with zoom level rather than projecting metres, e.g. 50 m
		  // accuracy at zoom 15 gives 50*15*0.04 = 30 px.
		  float ss=(float) (part*(BaiDuTrackMapActivity.map.getZoomLevel()*0.04));
		  Point p = new Point();
		  mapView.getProjection().toPixels(geoPoint, p);
		  Paint paint = new Paint();
		  paint.setColor(Color.BLUE);
		  // Alpha 16 of 255 gives a faint fill that leaves the map visible beneath.
		  paint.setAlpha(16);
		  canvas.drawCircle(p.x, p.y,ss, paint);
		  super.draw(canvas, mapView, shadow);
	  }
	}
}
