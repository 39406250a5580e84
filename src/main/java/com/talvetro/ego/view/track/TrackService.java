/*
 * Records a location track as a started service. On start it opens the locate tables and an
 * append-mode text file for the track id, checks that a location provider and a network are
 * available, and registers network and GPS listeners. Each accepted fix flows from
 * MyLocationListner through isBetterLocation1 into showLocation. showLocation draws segments and a
 * position marker on TrackMapActivity's static map, adds to the distance in dis, and stores the
 * point in the database and in the file. onDestroy unregisters the listeners and, if recording
 * went ahead, writes the final distance and photo summary into the track row.
 */
package com.talvetro.ego.view.track;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.talvetro.ego.adapter.track.DrawLine;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.track.DeviateLocateDbAdapter;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.modle.track.TakePhotoGeoPointData;
import com.talvetro.ego.util.track.TrackUtil;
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

public class TrackService extends Service {

	
	/**
	 * Counts fixes handled by showLocation; only its zero value matters, selecting the first-fix
	 * branch.
	 */
	int number = 0;
	private MyOverlay myOverlay;
	MapView.LayoutParams screenLP = null;
	ImageView icon = null;
	Thread t = null;
	/**
	 * fw, bw and pw form one writer chain onto the track's file; pw stays null when opening fails,
	 * and every write checks for that.
	 */
	FileWriter fw;
	BufferedWriter bw;
	GeoPoint startPoint;
	GeoPoint endPoint;
    public PrintWriter pw;
    /**
     * Distance of this session in kilometres; each segment's metres are rounded to a whole number
     * before dividing by 1000.
     */
    double dis; 
    int track_id;
    LocateDbAdapter mlcDbHelper;
    DeviateLocateDbAdapter mlcDlbHelper;
    
    /**
     * Taken from the start intent. A value of 1 deletes the track row when recording cannot start
     * and draws a single starting mark. A value of 3 adds the previously stored distance on stop.
     * Any value other than 1 joins the first fix to TakePhotoGeoPointData.lastpoint.
     */
    int mode;
    
    /**
     * Thirty seconds in milliseconds: the window isBetterLocation uses to call a fix significantly
     * newer or older.
     */
    private static final int CHECK_INTERVAL = 1000 * 30;
    /**
     * lm is used only to pick the best provider and read the last known fix; locationManager
     * carries the listener registrations.
     */
    private LocationManager lm;
    private LocationManager locationManager;
    private LocationListener gpsListener = null;
    private LocationListener networkListner = null;
    /**
     * Cleared when recording cannot start, so onDestroy skips the track summary update.
     */
    private boolean existGPS = true;
    
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be driven by start and stop requests.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		 locationManager = (LocationManager) this
	                .getSystemService(Context.LOCATION_SERVICE);
	        mlcDbHelper = new LocateDbAdapter(this);
	        mlcDbHelper.open();
	        
	        mlcDlbHelper = new DeviateLocateDbAdapter(this);
	        mlcDlbHelper.open();
	        
	        // Defaults to 1 when the extra is absent.
	        track_id = intent.getIntExtra("track_id", 1 );
	        // 判断是是开始记录轨迹 还是继续记录轨迹
	        mode = intent.getIntExtra("mode", 1);
	        try {
	        	// The directory tree is created first so that createNewFile does not fail on a
	        	// missing parent.
	        	File te = new File(TrackUtil.filepath+"/My_Trip/Trip_Track/");
				if(!te.exists()){
					te.mkdirs();
				}
				File file =new File(TrackUtil.filepath+"/My_Trip/Trip_Track/"+track_id+".xml");
				if(!file.exists()){
					file.createNewFile();
				}
				// Opened in append mode, so continuing a track adds lines after its existing
				// points.
				fw = new FileWriter(file, true);    
				bw = new BufferedWriter(fw);   
				pw = new PrintWriter(bw);   
			} catch (IOException e1) {
				// On failure the writers stay null and points go only to the database.
				e1.printStackTrace();
			}
	    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 粗略精度
		criteria.setAltitudeRequired(true);// 获取海拔
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
		// With enabledOnly true this returns null when no switched-on provider meets the criteria,
		// which selects the branch that abandons recording.
		String provider = lm.getBestProvider(criteria, true);
	if(provider==null){
		existGPS = false;
		TrackDbAdapter mDbHelper = new TrackDbAdapter(this);
		mDbHelper.open();
		// Only a new track is deleted; a continued track keeps its row.
		if(mode==1)
			mDbHelper.deleteTrack(track_id);
		mDbHelper.close();
		// what 2 is the same signal showLocation sends after the first fix.
		Message tomessage=new Message();		
    	tomessage.what=2;		
    	TrackMapActivity.handler.sendMessage(tomessage);
		Toast.makeText(this, "\u8fd8\u6ca1\u6709\u6253\u5f00GPS\uff0c\u8bf7\u6253\u5f00\u518d\u7528\uff01", Toast.LENGTH_LONG).show();
	}else{
		// Without a network a new track is likewise deleted and abandoned.
		StartEgo.mIsNetworkAvailable=CommonUtil.checkNetwork(this);
		if(!StartEgo.mIsNetworkAvailable){
			existGPS = false;
          	TrackDbAdapter mDbHelper = new TrackDbAdapter(this);
      		mDbHelper.open();
      		if(mode==1)
      			mDbHelper.deleteTrack(track_id);
      		mDbHelper.close();
      		Message tomessage=new Message();		
	    	tomessage.what=2;		
	    	TrackMapActivity.handler.sendMessage(tomessage);
      		Toast.makeText(this, this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}else{
	// Centers the map on the last known fix, if there is one, before live updates arrive; the
	// first fix in showLocation overwrites startPoint.
	Location location = lm.getLastKnownLocation(provider);
	if (location != null){
		 // GeoPoint takes integer microdegrees, e.g. 31.2304 degrees becomes 31230400.
		 startPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		 TrackMapActivity.mc.animateTo(startPoint);
         TrackMapActivity.mc.setCenter(startPoint);
	}
	 registerLocationListener();
	}
	}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	try{	
		
	        // Both listeners are removed here. The network listener may already have removed
	        // itself once it delivered a fix.
	        if(gpsListener !=null){
	        	
	        locationManager.removeUpdates(gpsListener); 
	        gpsListener = null;
	        }
	        if(networkListner !=null){
	        locationManager.removeUpdates(networkListner);
	        networkListner = null;
	        }
		            if(existGPS){
		            	 TrackDbAdapter mDbHelper = new TrackDbAdapter(this);
		            	 // update track
		 			        	mDbHelper.open();
		 			        	// Calls deleteTrackAllLocates before the summary is written; the
		 			        	// track's text file is not touched.
		 			        	mlcDbHelper.deleteTrackAllLocates();
PictureDbAdapter mpcDbHelper = new PictureDbAdapter(this);		 			        	
 		mpcDbHelper.open();
 		ArrayList<String> photos = new ArrayList<String>();		 		
 		// Column 2 of each picture row is collected; the first entry becomes the cover passed to
 		// updateTrack2 and the list size becomes the photo count.
 		Cursor cursor =  mpcDbHelper.getPictures(track_id);
 		if(cursor.getCount() !=0 ){
 			cursor.moveToFirst();
	        photos.add(cursor.getString(2));
 	        while(cursor.moveToNext()){
 	        	photos.add(cursor.getString(2));	
 	        }	        
 		}
 		double dist =  dis;
    	 // Continuing a track: the stored distance string, such as "12.5Km", loses its
    	 // two-character suffix and is parsed with the default locale, so 12.5 is added to this
    	 // session's distance.
    	 if(mode == 3){
    		Cursor mTrackCursor;
 			mTrackCursor =  mDbHelper.getTrack(track_id);
           String s=  mTrackCursor.getString(5);
           mTrackCursor.close();
           double olddistance;
           
			if(s!=null){
 				olddistance = NumberFormat.getInstance().parse(s.substring(0, s.length()-2)).doubleValue();
				dist =  dist+olddistance;
 			}
    	} 
    	 // Keeps up to five decimals, e.g. 3.1415926 becomes "3.14159Km", the suffix that the
    	 // continue branch strips.
    	 String distance = format(5,dist) + "Km";
		 if(photos.size()!=0){
		 		 mDbHelper.updateTrack2(track_id, photos.get(0),photos.size() ,distance,0);
		 }else{
					 mDbHelper.updateTrack2(track_id, "nophoto",0 ,distance,0);
				 }
		 cursor.close();
		 mDbHelper.close();
		 mpcDbHelper.close();
		            }
			       
		   
			        // The locate adapters are closed whether or not the summary was written.
			        mlcDbHelper.close();
			        mlcDlbHelper.close();
			        
			      //关闭写文件	        
			    			try
			    	        {
			    				// Closing the PrintWriter also closes the writers beneath it.
			    				if(pw != null){
			    				 pw.close();
			    	                bw.close();
			    	                fw.close();
			    				}
			    	        }catch (IOException e){
			    	        	 e.printStackTrace();
			    	        }
			                // Reset only on the normal path; the catch below instead zeroes the
			                // IS_Track and IS_RenderList preferences.
			                TrackUtil.isTrack = false;
			          
}catch(Exception e){
	// Any exception during teardown lands here, including a ParseException from the stored
	// distance.
	SharedPreferences settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE); 
	SharedPreferences.Editor edit = settings.edit(); 
	edit.putInt("IS_Track", 0); 
	edit.putInt("IS_RenderList", 0); 
	edit.commit();          
	e.printStackTrace();
}
	}
	/*
	* 画出点到点之间的线 start,end
	*/
private void paintLocates(GeoPoint start,GeoPoint end) throws Exception{
	DrawLine dline;

	 // GetDistance gives metres and format(double) rounds them. A segment under 20000 m is drawn
	 // as type 2. A longer jump is drawn as type 3 and also saved as a deviation row with both
	 // endpoints and zero altitudes.
	 if(Integer.parseInt(format(GetDistance(start, end)))<20000){
		dline = new DrawLine(2,start,end);
		TrackMapActivity.map.getOverlays().add(dline);
		
		 }else{
			dline = new DrawLine(3,start,end);
			TrackMapActivity.map.getOverlays().add(dline);
	
			double s_lat = (double)start.getLatitudeE6()/1000000;
			double s_lon = (double)start.getLongitudeE6()/1000000;
			double e_lat = (double)end.getLatitudeE6()/1000000;
			double e_lon = (double)end.getLongitudeE6()/1000000;
			mlcDlbHelper.createDeviateLocate(track_id, s_lon, s_lat,0.0, e_lon, e_lat, 0.0);
			 }
	
}
  /**
   * Spherical law of cosines on a 6371 km sphere, returned in metres. Math.min clamps a rounding
   * result just above 1 so that acos does not yield NaN for identical points. For example, points
   * 0.01 degree of latitude apart give about 1112 m.
   */
  private double GetDistance(GeoPoint gp1 ,GeoPoint gp2){
		double lat1 = ConvertDegreeToRadians((double)gp1.getLatitudeE6()/1000000);
		double lat2 = ConvertDegreeToRadians((double)gp2.getLatitudeE6()/1000000);
		double log1 = ConvertDegreeToRadians((double)gp1.getLongitudeE6()/1000000);
		double log2 = ConvertDegreeToRadians((double)gp2.getLongitudeE6()/1000000);
		
		double R = 6371;//地球半径   
		double d =  Math.acos(Math.min(1.0, Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(log2-log1)))*R; 
		return d*1000;
	}
	    private double ConvertDegreeToRadians(double degree) { 
		     return Math.PI/180*degree; 
		} 
	    /**
	     * The pattern ### rounds to a whole number with DecimalFormat's half-even rounding and no
	     * grouping, e.g. 1234.6 gives "1235". Callers parse the result back.
	     */
	    private String format(double num){
	    	NumberFormat formatter=new DecimalFormat("###");
	    	String s=formatter.format(num);
	    	return s;
	    }
		/**
		 * Builds "0" followed by size optional decimals, e.g. size 5 gives 0.##### and size 0
		 * gives a plain rounded integer.
		 */
		public String format(int size,double number) {
			StringBuffer formatString = new StringBuffer("0");
			if (size > 0)
				formatString.append(".");
			for (int i = 0; i < size; i++) {
				formatString.append("#");
			}
			DecimalFormat df = new DecimalFormat(formatString.toString());
			return df.format(number);
		}
/*
 * 动态画出当前位置
 */
private void getMyLocation(GeoPoint point) throws Exception{
    
    // Replaces the previous marker: its animation thread is interrupted and its view removed
    // before the new one is added.
    if (icon != null){
    	t.interrupt();
        TrackMapActivity.map.removeView(icon);
    }
    // A 20 by 30 pixel view whose bottom center sits on the geographic point, so it follows the
    // map.
    screenLP = new MapView.LayoutParams(20, 30,point,MapView.LayoutParams.BOTTOM_CENTER);
    icon = new ImageView(getApplicationContext());    
    icon.setBackgroundResource(R.anim.mylocation);    
    final AnimationDrawable ad = (AnimationDrawable) icon.getBackground();    
    TrackMapActivity.map.addView(icon,screenLP);     
    // The animation is started from a separate thread after a 10 ms sleep rather than directly
    // here.
    t=new Thread(  ){    
           public void run( ){      
            try{    
             Thread.sleep( 10 );      
            }catch ( InterruptedException e ){    
             e.printStackTrace( );   
            }    
            ad.start();    
           }    
          };    
      t.start();     
}
  /*
   * 接收新位置
   */
  private void showLocation(Location location) throws Exception {
	  Log.v("GPSTEST", "Latitude:"+location.getLatitude());
	  Log.v("GPSTEST", "Longitude:"+location.getLongitude());
	 Log.v("GPSTEST", "Accuracy:"+location.getAccuracy());
		if (number == 0) {
			startPoint = new GeoPoint( (int) (location.getLatitude() * 1E6),(int) (location.getLongitude() * 1E6));
			// A new track gets a single-point mark. Otherwise the first fix is joined to the last
			// photographed point when one exists.
			if(mode ==1){
				DrawLine dline = new DrawLine(1,startPoint,startPoint);
				TrackMapActivity.map.getOverlays().add(dline);
    		}else{
    			if(TakePhotoGeoPointData.lastpoint!=null){
    		   paintLocates(TakePhotoGeoPointData.lastpoint,startPoint);
    		   // The gap from the last photographed point is also counted in dis.
    		   dis +=  Double.parseDouble((format(GetDistance(TakePhotoGeoPointData.lastpoint, startPoint))))/1000;/*自己的加上轨迹的总距离*/
    			}else{
    				paintLocates(startPoint,startPoint);
    			}
    		}
    		double lat = (double)startPoint.getLatitudeE6()/1000000;
    		double lon = (double)startPoint.getLongitudeE6()/1000000;
    		// Stored as decimal degrees with longitude first, plus the fix's altitude; the same
    		// triple is appended to the file as one comma-separated line.
    		mlcDbHelper.createLocate(track_id, lon, lat,location.getAltitude(), "a", null);
    		
    		if(pw != null){
    		pw.write(lon+","+lat+","+location.getAltitude()+"\r\n");
			pw.flush();
    		}
    		TrackMapActivity.mc.animateTo(startPoint);
    		number ++;
    		// The accuracy circle is replaced on later fixes by removing this instance from the
    		// overlays.
    		myOverlay = new MyOverlay(startPoint,location.getAccuracy());
    		TrackMapActivity.map.getOverlays().add(myOverlay);
    		getMyLocation(startPoint);
    		// Sent only on the first fix, because number is nonzero afterwards.
    		Message tomessage=new Message();		
	    	tomessage.what=2;		
	    	TrackMapActivity.handler.sendMessage(tomessage);
		}else{
    		endPoint = new GeoPoint( (int) (location.getLatitude() * 1E6),(int) (location.getLongitude() * 1E6));
    		if(endPoint!=null){
    		// A fix at the same microdegree position as the previous one is ignored entirely:
    		// nothing is drawn, counted or stored.
    		if(!endPoint.equals(startPoint)){
    			TrackMapActivity.map.getOverlays().remove(myOverlay);
    			myOverlay = new MyOverlay(endPoint,location.getAccuracy());    			
    	    	TrackMapActivity.map.getOverlays().add(myOverlay);
    	    	getMyLocation(endPoint); 
    	    	// E.g. a 1234.6 m step is rounded to 1235 and adds 1.235 km.
    	    	dis +=  Double.parseDouble((format(GetDistance(startPoint, endPoint))))/1000;
    			TrackMapActivity.mc.animateTo(endPoint);
    	    	paintLocates(startPoint,endPoint);
    	    	// The new point starts the next segment, and the database row below is built from
    	    	// it.
    	    	startPoint = endPoint;           
                
                /* 存入数据库 */
                double lat = (double)startPoint.getLatitudeE6()/1000000;
        		double lon = (double)startPoint.getLongitudeE6()/1000000;
                mlcDbHelper.createLocate(track_id, lon, lat,location.getAltitude(), "a", null);
               
                if(pw != null){
                pw.write(lon+","+lat+","+location.getAltitude()+"\r\n");
    			pw.flush();
                }
    		}
    		}
    	}
  }
  /**
   * Compares a new fix with the current one, and a null current fix always loses. A fix more than
   * 30 s newer wins, and one more than 30 s older loses. Within that window, a more accurate fix
   * wins, and a newer one wins if it is not less accurate. A newer fix from the same provider also
   * wins unless it is over 200 m less accurate.
   */
  protected boolean isBetterLocation(Location location,
          Location currentBestLocation) {
  boolean isBetter = false;
  if (currentBestLocation == null) {
	  isBetter = true;
  } else{
  
          long timeDelta = location.getTime() - currentBestLocation.getTime();
          boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
          boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
          boolean isNewer = timeDelta > 0;
          if (isSignificantlyNewer) {
              isBetter = true;
          } else if (isSignificantlyOlder) {
              isBetter = false;
          } else {
              // Accuracy is a radius in metres, so a positive delta means the new fix is less
              // precise; the cast truncates, e.g. 12.9 m worse counts as 12.
              int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
              boolean isLessAccurate = accuracyDelta > 0;
              boolean isMoreAccurate = accuracyDelta < 0;
              boolean isSignificantlyLessAccurate = accuracyDelta > 200;
              boolean isFromSameProvider = isSameProvider(location.getProvider(),
                      currentBestLocation.getProvider());
              if (isMoreAccurate) {
                  isBetter = true;
              } else if (isNewer && !isLessAccurate) {
                  isBetter = true;
              } else if (isNewer && !isSignificantlyLessAccurate
                      && isFromSameProvider) {
                  isBetter = true;
              }
          }
  }
  return isBetter;
}
  /**
   * The test the listener applies. Against a current fix, the new one must be no older, show
   * accuracy of 50 m or better after truncation, and have a non-negative speed. With no current
   * fix it is accepted.
   */
  protected boolean isBetterLocation1(Location location, Location currentBestLocation) {
      boolean b = true;
      if (currentBestLocation != null) {
          boolean moreRecent = (location.getTime() - currentBestLocation.getTime() >= 0);
          boolean moreAccurate = ((int) location.getAccuracy() <= 50);
          boolean comefrom = (((int) location.getSpeed() >= 0));
          b = moreRecent && moreAccurate && comefrom;
      }
      return b;
  }
	  /**
	   * Network updates every 1 s and GPS updates every 3 s, both with no minimum distance, and
	   * both feed the same showLocation path.
	   */
	  private void registerLocationListener() {
	            // 注册监听函数
		  		    	networkListner = new MyLocationListner();
						locationManager.requestLocationUpdates(
						    LocationManager.NETWORK_PROVIDER, 1000, 0,
						    networkListner);
	            
	            gpsListener = new MyLocationListner();
	            locationManager.requestLocationUpdates(
	            		LocationManager.GPS_PROVIDER, 3000, 0, gpsListener);
	            
	    }
/**
 * Null-safe equality: two null providers count as the same.
 */
private boolean isSameProvider(String provider1, String provider2) {
    if (provider1 == null) {
      return provider2 == null;
    }
    return provider1.equals(provider2);
}
/**
 * Last fix accepted by either listener, so network and GPS fixes are compared against each other.
 */
private Location currentLocation;
private class MyLocationListner implements LocationListener {

	          @Override
	      public void onLocationChanged(Location location) {
	              Log.v("GPSTEST", "Got New Location of provider:"+location.getProvider());
	  		if(currentLocation != null){
	  			boolean isBetter = isBetterLocation1(location, currentLocation);
	  			if(isBetter){
	  			Log.v("GPSTEST", "It\'s a better location");
	
	  			// Saved before drawing, so a fix whose showLocation throws still becomes the
	  			// reference; such exceptions are discarded.
	  			currentLocation = location;
	
	  			try {
	                  // 显示定位地点
	                  showLocation(location);
	              } catch (Exception e) {
	              }
	              
	  			}else{
	  				Log.v("GPSTEST", "Not very good!");	
	  			}
	  		}else{
	  			Log.v("GPSTEST", "It\'s first location");
	  			currentLocation = location;
	  			try {
	               // 显示定位地点
	               showLocation(location);
	           } catch (Exception e) {
	           }
			      }
		  // The network listener unregisters itself after its first callback, accepted or not,
		  // leaving GPS as the ongoing source.
		  if("network".equals(location.getProvider())){
			  locationManager.removeUpdates(this);  
		   }
	       
	      }

	          @Override
	      public void onProviderDisabled(String arg0) {
	      }

	          @Override
	      public void onProviderEnabled(String arg0) {
	      }

	          @Override
	      public void onStatusChanged(String provider, int status, Bundle extras) {
	      }
	  }
 
	
	 /**
	  * Translucent accuracy disc. The accuracy value is used directly as the radius in screen
	  * pixels, and alpha 0x10 makes it about 6 percent opaque.
	  */
	 class MyOverlay extends Overlay {    
	        private GeoPoint geoPoint;    
	        private float part;
	        public MyOverlay(GeoPoint geoPoint,float part){    
	            this.geoPoint = geoPoint;    
	            this.part = part; 
	        }    
	      
	        @Override  
	        public void draw(Canvas canvas, MapView mapView, boolean shadow) {                 	             
	            Point p = new Point();                 
	            // Projected on every draw so the circle stays on its point while the map pans or
	            // zooms.
	            mapView.getProjection().toPixels(geoPoint, p); 	            
	            Paint paint = new Paint();  
	            paint.setColor(Color.BLUE);                    
		            paint.setAlpha(0x10);                
		            canvas.drawCircle(p.x, p.y, part, paint);
	            super.draw(canvas, mapView, shadow);    
	     }    	
	  }      
	 
}
