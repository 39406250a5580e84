/*
 * Loads every picture row recorded for one track from the picture database, lists them in a
 * horizontal gallery inside a popup, and marks the selected picture's position on the map. The
 * constructor fills parallel lists (path, title, time, address, longitude, latitude, map point) in
 * cursor order and then builds the popup. The adapter, the click and selection listeners and the
 * arrow buttons all read those lists by the same index. Selecting an item moves the map and swaps
 * the single marker overlay, and clicking opens a full-screen Photo_ViewPopupWindow. Decoded
 * thumbnails are cached by position and pruned around the visible range on each selection, and
 * dismissing empties the lists and recycles the marker bitmaps.
 */
package com.talvetro.ego.view.track;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.util.track.BitmapDecoder;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Photo_AlbumPopupWindow implements ViewSwitcher.ViewFactory
{
	private Context context;
	private PopupWindow muenpopup;
	private View view;
    private MapView map;
	public MyOverlay photoOverlay;
	private String picfile;
	/**
	 * Parallel lists where index i in each list comes from the same cursor row; altitudes is only
	 * cleared here, never filled.
	 */
	private ArrayList<String> names,photos,times,address,lons,lats,altitudes;
	private ArrayList<GeoPoint> picturegeos;
	/**
	 * bitmap is the marker MyOverlay draws, bitmap1 is read only for its height, and photo holds
	 * the most recently decoded or fetched thumbnail.
	 */
	private Bitmap bitmap,bitmap1,photo;
	private Gallery gallery;
	/**
	 * Index of the picture whose path equals picfile; it stays 0 when no path matches, and the
	 * arrow buttons overwrite it later.
	 */
	private int position=0;
	@SuppressWarnings("unused")
	private int track_id;
	private ImageView btnLeft,btnRight;

	/**
	 * Decoded thumbnails keyed by gallery position; the adapter and click handler fill it,
	 * releaseBitmap prunes it and dismissing empties it.
	 */
	private HashMap<Integer, Bitmap> dateCache=new HashMap<Integer, Bitmap>();
	private BitmapDecoder bitmapDecoder;
	
	/**
	 * 
	 * @param context		上下文
	 * @param view			弹出窗口依附的视图
	 * @param map			地图
	 * @param picfile		照片的名称
	 * @param track_id		轨迹的ID
	 */
	public Photo_AlbumPopupWindow(Context context, View view, MapView map,String picfile,int track_id)
	{
		this.context=context;
		this.view=view;
		this.map=map;
		this.picfile=picfile;
		this.track_id=track_id;
		bitmapDecoder = new BitmapDecoder(context);
		photos=new ArrayList<String>();
		picturegeos=new ArrayList<GeoPoint>();
		names=new ArrayList<String>();
		times=new ArrayList<String>();
		address=new ArrayList<String>();
		lons=new ArrayList<String>();
		lats=new ArrayList<String>();
		altitudes=new ArrayList<String>();
		PictureDbAdapter Pdb = new PictureDbAdapter(context);
		Pdb.open();
		// Columns read below: 2 path, 3 longitude, 4 latitude, 6 address, 7 time, 8 title.
		Cursor cursor=Pdb.getPictures(track_id);
		
		if(cursor.getCount()==0)
		{
			
		}
		else
		{
			// The first row is read here, and the loop below repeats the same steps from the
			// second row on.
			cursor.moveToFirst();
			photos.add(cursor.getString(2));
			String tracktitle=cursor.getString(8);
			if(tracktitle==null)
			{
				// A null title is stored as an empty string so the later trim() calls always get a
				// string.
				names.add("");
			}
			else
			{
				names.add(tracktitle);
			}
			
			times.add(cursor.getString(7));
			address.add(cursor.getString(6));
			lons.add(cursor.getString(3));
			lats.add(cursor.getString(4));
			if(map.isSatellite())
			{
				// GeoPoint takes microdegrees, so latitude 30.5 becomes 30500000.
				GeoPoint point = new GeoPoint((int)(cursor.getDouble(4) * 1E6), (int) (cursor.getDouble(3) * 1E6));
				picturegeos.add(point);
			}
			else
			{
				// Outside satellite mode the point is shifted before conversion: latitude 30.5 and
				// longitude 114.3 become (30497500, 114304500).
				GeoPoint point = new GeoPoint((int)((cursor.getDouble(4)-0.0025) * 1E6), (int) ((cursor.getDouble(3)+0.0045) * 1E6));
				picturegeos.add(point);
			}
			while (cursor.moveToNext()) 
			{
				photos.add(cursor.getString(2));
				tracktitle=cursor.getString(8);
				if(tracktitle==null)
				{
					names.add("");
				}
				else
				{
					names.add(tracktitle);
				}
				times.add(cursor.getString(7));
				address.add(cursor.getString(6));
				lons.add(cursor.getString(3));
				lats.add(cursor.getString(4));
				if(map.isSatellite())
				{
					GeoPoint point = new GeoPoint((int)(cursor.getDouble(4) * 1E6), (int) (cursor.getDouble(3) * 1E6));
					picturegeos.add(point);
				}
				else
				{
					GeoPoint point = new GeoPoint((int)((cursor.getDouble(4)-0.0025) * 1E6), (int) ((cursor.getDouble(3)+0.0045) * 1E6));
					picturegeos.add(point);
				}
			}
		}
		cursor.close();
		Pdb.close();
		// Both marker bitmaps must be loaded before any MyOverlay draws, because draw reads both
		// of them.
		bitmap = TrackUtil.readBitMap(context,R.drawable.track_pictureposition);
		bitmap1=TrackUtil.readBitMap(context,R.drawable.mps_foto_wp_big);
		initMuenPopupMenu();
	}

	/**
	 * 初始化相册
	 */
	private void initMuenPopupMenu()
	{
		// Linear search for an exact path match; with duplicate paths the first match wins.
		for(int i=0;i<photos.size();i++)
		{
			if(picfile.equals(photos.get(i)))
			{
				position=i;
				break;
			}
		}
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imageChooseView=inflater.inflate(R.layout.track_imageswitch,null);
		gallery=(Gallery)imageChooseView.findViewById(R.id.gallery);
		btnLeft=(ImageView) imageChooseView.findViewById(R.id.track_albumLeft);
		btnRight=(ImageView) imageChooseView.findViewById(R.id.track_albumRight);
		// The adapter is set only when there is at least one picture, so with none the gallery
		// stays empty and its listeners never fire.
		if(photos.size()!=0)
		{
			gallery.setAdapter(new ImageAdapter(context));
			gallery.setSelection(position);
		}
		
		// Full width, with height wrapping the layout; focusable so the popup takes key and touch
		// focus.
		muenpopup = new PopupWindow(imageChooseView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		muenpopup.setFocusable(true);
		muenpopup.update();
		
		muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{

			@Override
			public void onDismiss() 
			{
				// After this the lists are empty, so the adapter reports zero items and the marker
				// bitmaps are gone; the window is not meant to be shown again.
				map.getOverlays().remove(photoOverlay);
				photos.clear();
				picturegeos.clear();
				names.clear();
				times.clear();
				address.clear();
				 lons.clear();
				lats.clear();
				altitudes.clear();
				dateCache.clear();
				if(bitmap!=null && !bitmap.isRecycled() && !bitmap.equals(""))
				{
					bitmap.recycle();
					bitmap=null;
				}
				if(bitmap1!=null && !bitmap1.isRecycled() && !bitmap1.equals(""))
				{
					bitmap1.recycle();
					bitmap1=null;
				}
				
			}
			
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemview, int position,
					long id) {
				try 
				{
					BitmapFactory.Options bitmapOps = new BitmapFactory.Options();
					bitmapOps.inSampleSize = 4;
					// Checks the cache first, and on a miss decodes with getPhotoItem(path, 2) and
					// stores the result.
					photo = dateCache.get(position%photos.size());
					if(photo==null)
					{
						photo=bitmapDecoder.getPhotoItem(photos.get(
								position % photos.size()), 2); 
						dateCache.put(position, photo);
					}
					
					Drawable drawable = new BitmapDrawable(photo);
					String texttitle="";
					String picname=names.get(position%photos.size());
					picname=picname.trim();
					// Titles longer than seven characters are cut to seven plus "...", so
					// "Mountain view" becomes "Mountai..."; an empty title becomes a single space.
					if(picname.length()>7)
					{
						texttitle=picname.substring(0, 7)+"...";
					}
					else if(picname==null ||picname.equals("")|| picname.equals("null"))
					{
						texttitle=" ";
					}
					else
					{
						texttitle=picname;
					}
					
					// Opens the full-screen viewer with the thumbnail and the short title; any
					// exception is printed and swallowed, so a failed decode leaves the album
					// open.
					Photo_ViewPopupWindow ph=new Photo_ViewPopupWindow(context,view,texttitle,drawable);
					ph.show_Photo();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
				
		
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The cache is pruned before the overlay swap, and the old overlay is removed so
				// only one marker shows at a time.
				releaseBitmap();
				map.getOverlays().remove(photoOverlay);
				// Centres the map on the selected picture's point, where the new overlay then
				// draws the marker.
				map.getController().animateTo(picturegeos.get(position%photos.size()));
				photoOverlay=new MyOverlay(picturegeos.get(position%photos.size()));
				map.getOverlays().add(photoOverlay);
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}

        }); 
        
        btnLeft.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				if(photos.size()!=0)
				{
					// Left moves back one unless already at index 0, and right moves forward
					// unless at the last index; with 5 pictures, right at position 4 does nothing.
					position=gallery.getSelectedItemPosition();
					if(position%photos.size()!=0)
					gallery.setSelection((position-1)%photos.size());
				}
				
			}
		});
        btnRight.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				if(photos.size()!=0)
				{
					position=gallery.getSelectedItemPosition();
					if(position%photos.size()!=photos.size()-1)
					gallery.setSelection((position+1)%photos.size());
				}
				
			}
        	
        });

        
	}
	
	/**
	 * 显示或关闭相册弹出窗口
	 */
	public void show_NewAlbum()
	{
		// Toggles the album. If it is showing, it dismisses (the dismiss listener also runs),
		// empties the lists and recycles the last thumbnail. Otherwise it shows at the top with a
		// y offset chosen by screen height in pixels: 960 gives 60, 854 or 800 give 50, and any
		// other height gives 25.
		if(muenpopup!=null)
		{
			if(muenpopup.isShowing())
			{
				muenpopup.dismiss();
				photos.clear();
				picturegeos.clear();
				times.clear();
				address.clear();
				lons.clear();
				lats.clear();
				altitudes.clear();
				map.getOverlays().remove(photoOverlay);
				if(photo!=null && !photo.isRecycled() && !photo.equals(""))
				{
					photo.recycle();
				}
			}
			else
			{
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				if(960==dm.heightPixels)
				{
						muenpopup.showAtLocation(view,Gravity.TOP, 0, 60);
				}
				else if(854==dm.heightPixels)
				{
					muenpopup.showAtLocation(view,Gravity.TOP, 0, 50);
				}
				else if(800==dm.heightPixels)
				{
					muenpopup.showAtLocation(view,Gravity.TOP, 0, 50);
				}
				else
				{
						muenpopup.showAtLocation(view,Gravity.TOP, 0, 25);
				}
				
			}
		}
	}
	
	/**
	 * Draws the marker centred horizontally on the point, with its bottom raised above the point
	 * by bitmap1's height. For a point at (200,300), a 20x30 marker and bitmap1 40 high, it draws
	 * at (190,230).
	 */
	class MyOverlay extends Overlay
	{
		private GeoPoint geoPoint;
		public MyOverlay (GeoPoint geoPoint) 
		{
			this.geoPoint = geoPoint;
		}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) 
		{
			Point p = new Point();
			mapView.getProjection().toPixels(geoPoint, p);
			
			Paint paint=new Paint();
			paint.setColor(Color.BLUE);
			canvas.drawBitmap(bitmap, p.x-bitmap.getWidth()/2, p.y-bitmap.getHeight()-bitmap1.getHeight(), paint);
			super.draw(canvas, mapView, shadow);
		}
	}
    /**
     * Count is the number of pictures, and both item and id are the position itself.
     */
    class ImageAdapter extends BaseAdapter
	{
		private Context context;
		
		public ImageAdapter(Context context)
		{
			this.context=context;
		}
		@Override
		public int getCount() 
		{
			return photos.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Inflates a fresh row on each call instead of using convertView.
			View v ;
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v=inflater.inflate(R.layout.track_photoview_row,null);
			TextView name=(TextView)v.findViewById(R.id.track_photoview_name);
			TextView time=(TextView)v.findViewById(R.id.track_photoview_time);
			TextView lon=(TextView)v.findViewById(R.id.track_photoview_lon);
			TextView lat=(TextView)v.findViewById(R.id.track_photoview_lat);
			ImageView pic=(ImageView)v.findViewById(R.id.track_photoview_pic);
			photo=dateCache.get(position%photos.size());
			if(photo==null)
			{
				photo=bitmapDecoder.getPhotoItem(photos.get(
						position % photos.size()), 2); 
				dateCache.put(position, photo);
			}
			Drawable drawable = new BitmapDrawable(photo);
			pic.setBackgroundDrawable(drawable);
			String texttitle="";
			String trackname=names.get(position%photos.size()).trim();
			// Titled rows longer than seven characters show six characters plus "...". Untitled
			// rows show the last path segment, with the text after the last dot dropped for .png
			// or .jpg paths, so "/sdcard/a/pic01.jpg" becomes "pic01".
			if(trackname!=null && !trackname.equals("") && !trackname.equals("null"))
			{
			    if(trackname.length()>7)
				{
					texttitle=trackname.substring(0, 6)+"...";
				}
			    else
				{
					texttitle=trackname;
				}
			    name.setText("标题:"+texttitle);
			}
			else
			{
				String photopath=photos.get(position%photos.size());
				if(photopath!=null && !photopath.equals("null") &&!photopath.equals("") && photopath.contains("/"))
				{
					int index1=photopath.lastIndexOf("/");
					if(photopath.contains(".png") || photopath.contains(".jpg"))
					{
						int index2=photopath.lastIndexOf(".");
						photopath=photopath.substring(index1+1, index2);
						name.setText("标题:"+photopath);
					}
					else
					{
						photopath=photopath.substring(index1+1, photopath.length());
						name.setText("标题:"+photopath);
					}
				}
				else
				{
					name.setText("标题:");
				}
					
			}
					
			time.setText(times.get(position%photos.size()));
			// The stored strings get fixed °E and °N suffixes whatever their sign.
			lon.setText(lons.get(position%photos.size())+"°E");
			lat.setText(lats.get(position%photos.size())+"°N");
			return v;
		}
			
	}
	
	@Override
	public View makeView() {
		ImageView iView = new ImageView(context);
		iView.setBackgroundColor(0xff000000);
		iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return iView;
	}
	/**
	 * 释放图片资源
	 */
	private void releaseBitmap(){
		
		// Keeps cache entries within three positions of the visible range. When 10 to 12 are
		// visible, keys 7 to 15 survive, keys below 7 are recycled here, and keys from 16 up are
		// recycled by freeBitmapFromIndex(15).
		int tempforstart=gallery.getFirstVisiblePosition();
		int tempforend=gallery.getLastVisiblePosition();
		tempforstart=tempforstart-3;
		tempforend=tempforend+3;
		//free bitmap from 0 to tempforstart
		for(int i=0;i<tempforstart;i++)
		{
			Bitmap mbitmap=dateCache.get(i);
			if(
					mbitmap!=null)
			{
				dateCache.remove(i);
				mbitmap.recycle();
				mbitmap=null;
				// Each recycled bitmap is followed by an explicit garbage-collection request.
				System.gc();
			}
		}
		//free bitmap from tempforend to end
		freeBitmapFromIndex(tempforend);
		
	}
	/**
	 * 释放id值大于index之后的bitmap
	 */
	private void freeBitmapFromIndex(int index){
		
		// Keys are scanned from index+1 up to the last photo position.
		int start=index+1;
		// Only keys below the picture count are scanned, so cache entries stored under larger keys
		// are left alone.
		for(int i=start;i<photos.size();i++)
		{
			Bitmap mbitmap=dateCache.get(i);
			if(mbitmap!=null)
			{
				dateCache.remove(i);
				mbitmap.recycle();
				mbitmap=null;
				System.gc();
			}
		}
	}
}
