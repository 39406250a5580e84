/*
 * Shows the pictures of one track. onCreate queries PictureDbAdapter for the track id extra, and
 * getImages walks the cursor to build parallel lists of path, name, description, time, longitude
 * and latitude for files that exist on disk. A Gallery backed by PhotoAdapter shows the paths.
 * Selecting an item puts a bitmap, decoded or taken from PhotoAdapter.dateCache, into the
 * ImageSwitcher and fills the text views from the same index. The arrow buttons move the
 * selection, and tapping the image opens TrackBigPhotoActivity at the current index. onDestroy
 * releases the bitmap, cursor, database and the static lists.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talvetro.ego.adapter.track.PhotoAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.util.track.BitmapDecoder;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 
 * @description 图片列表视图
 * 
 */
public class TrackPhotosActivity extends Activity implements
		android.widget.AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	private Gallery gallery;
	private ImageView btnLeft;
	private ImageView btnRight;
	private ImageSwitcher imageSwitcher;
	/**
	 * Static and reassigned by getImages. Every list below is filled in step with it, so index i
	 * of each list describes the same picture.
	 */
	public static List<String> ImageList;
	private TextView picname;
	private TextView picdesc;
	private TextView pictime;
	private TextView piclon;
	private TextView piclat;
	private Bitmap newphoto;
	public static List<String> nameList=new ArrayList<String>();
	public static List<String> descList=new ArrayList<String>();
	public static List<String> timeList=new ArrayList<String>();
	private List<String> lonList=new ArrayList<String>();
	private List<String> latList=new ArrayList<String>();
	/**
	 * Index of the picture currently shown, passed to TrackBigPhotoActivity as "pic"; the arrow
	 * buttons and onItemSelected update it.
	 */
	private int id=0;
	private PhotoAdapter imageadapter;
	private int track_id;
	PictureDbAdapter mpcDbHelper;
	
	Cursor  cursor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_photos);
		
		Intent i=getIntent();
		// Defaults to 1 when the extra is missing; the long is narrowed to int for the query.
		Long  trackId=i.getLongExtra("id", 1);
		track_id=trackId.intValue();
		i.getStringExtra("name");
		mpcDbHelper = new PictureDbAdapter(this);
		mpcDbHelper.open();
		cursor=mpcDbHelper.getPictures(track_id);
		// Adds this activity to a shared list; onDestroy clears that whole list.
		TrackUtil.photosactivitys.add(this);
		ImageList=getImages(cursor);
		btnLeft = (ImageView) findViewById(R.id.track_BtnLeft);
		btnRight = (ImageView) findViewById(R.id.track_BtnRight);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The size check also protects gallery, which is assigned only when pictures
				// exist. At the first picture 0 % size == 0, so nothing happens; otherwise the
				// selection moves back one, so with size 5, position 3 selects 2.
				if (ImageList.size() != 0) {
					int currentPostion = gallery.getSelectedItemPosition();

					if (currentPostion % ImageList.size() == 0) {
					} else {
						gallery.setSelection(
								(currentPostion - 1) % ImageList.size());
						id=(currentPostion - 1) % ImageList.size();
					}
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (ImageList.size() != 0) {
					int currentPostion = gallery.getSelectedItemPosition();
					// At the last picture, for example size 5 and position 4, 4 % 5 == 4 == size -
					// 1, so nothing happens; otherwise position + 1 is selected.
					if (currentPostion % ImageList.size() == ImageList.size() - 1) {
					} else {
						gallery.setSelection(
								(currentPostion + 1) % ImageList.size());
						
						id=(currentPostion + 1) % ImageList.size();
					}

				}
			}
		});

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		imageSwitcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ImageList.size() != 0)
				{
				  Intent i=new Intent(TrackPhotosActivity.this, TrackBigPhotoActivity.class);
				  // Only the index is passed, not the path.
				  i.putExtra("pic", id);
				  startActivity(i);
				}
			}
		});
		
		// The gallery, adapter and text views are wired only when pictures were found; with none
		// they stay null, and the size checks in the click handlers keep those handlers from
		// touching them.
		if (ImageList!=null&&ImageList.size() != 0) {
			gallery = (Gallery) findViewById(R.id.track_gg);
			gallery.setOnItemSelectedListener(this);
			imageadapter=new PhotoAdapter(this, ImageList,gallery);
			gallery.setAdapter(imageadapter);
			picname = (TextView) findViewById(R.id.track_photos_name);
			picdesc = (TextView) findViewById(R.id.track_photos_desc);
			pictime = (TextView) findViewById(R.id.track_photos_creattime);
			piclon = (TextView) findViewById(R.id.track_photos_lon);
			piclat = (TextView) findViewById(R.id.track_photos_lat);
		
		}
  }
	
    //重新渲染视图
	public void renderView()
	{
		
		// The static lists are emptied first because getImages appends to them. getImages starts
		// with moveToFirst, so the cursor's earlier position does not matter. A new adapter makes
		// the Gallery drop views of the old list.
		ImageList.clear();
		nameList.clear();
		descList.clear();
		timeList.clear();
		lonList.clear();
		latList.clear();
		ImageList=getImages(cursor);
		//重新设置适配器,和重新加载画廊的图片视图
		imageadapter=new PhotoAdapter(this, ImageList,gallery);
		gallery.setAdapter(imageadapter);
	}
	
	
	/**
	 *@description:获得本地储存的照片
	 */
 private List<String> getImages(Cursor cursor) {

		List<String> imageList = new ArrayList<String>();
		 
		// Column 2 holds the file path, 3 the longitude, 4 the latitude, 7 the time and 8 the
		// description. Rows whose file is missing are skipped in all lists, so list indexes follow
		// existing files, not cursor rows. The first row is read right after moveToFirst, and the
		// loop then advances with moveToNext.
		if (cursor.getCount()!=0) {
			cursor.moveToFirst();
			File file=new File(cursor.getString(2));
			if(file.exists())
			{
			  imageList.add(cursor.getString(2));
			  //截取文件名称
			  String name=cursor.getString(2);
			  
			  // Paths containing .png or .jpg lose the directory and everything from the last dot,
			  // so "/sd/a/b.jpg" gives "b". Other paths keep only the text after the last slash,
			  // so "/sd/a/b.gif" gives "b.gif".
			  if(name.contains(".png")||name.contains(".jpg"))
			  {
				  int firstindex=name.lastIndexOf("/");
				  int lastindex=name.lastIndexOf(".");
				  nameList.add(name.substring(firstindex+1,lastindex));
			  }
			  else
			  {
				  int firstindex=name.lastIndexOf("/");
				  name=name.substring(firstindex+1,name.length());
				  nameList.add(name);
			  }
			  
				// The literal text "null" stored in column 8 becomes an empty description.
				if(!cursor.getString(8).equals("null"))
				{
					descList.add(cursor.getString(8));
				}
				else
				{
					descList.add("");
				}
				
			  timeList.add(cursor.getString(7));	  
			  lonList.add(cursor.getString(3));
			  latList.add(cursor.getString(4));
			}	  			
			while (cursor.moveToNext()) {
				
				File file0=new File(cursor.getString(2));
				if(file0.exists())
				{
				  imageList.add(cursor.getString(2));
				  //截取文件名称
				  String name=cursor.getString(2);
				  
				  if(name.contains(".png")||name.contains(".jpg"))
				  {
					  int firstindex=name.lastIndexOf("/");
					  int lastindex=name.lastIndexOf(".");
					  nameList.add(name.substring(firstindex+1,lastindex));
				  }
				  else
				  {
					  int firstindex=name.lastIndexOf("/");
					  name=name.substring(firstindex+1,name.length());
					  nameList.add(name);
				  }
				  if(!cursor.getString(8).equals("null"))
					{
						descList.add(cursor.getString(8));
					}
					else
					{
						descList.add("");
					}
				
				  timeList.add(cursor.getString(7));
				  lonList.add(cursor.getString(3));
				  latList.add(cursor.getString(4));
				}
			}
			

			return imageList;
		} else
			return imageList;
	}
 /**
  *@description: 图片画廊列表选中某项
  * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
  */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// The adapter's bitmaps are released first. The shown bitmap is then taken from
		// PhotoAdapter.dateCache by position, or decoded from the path with argument 2 and cached
		// under that position.
		imageadapter.releaseBitmap();
		newphoto=PhotoAdapter.dateCache.get(position);
		if(newphoto==null)
		{
		String PhotoURL=ImageList.get(position);
		BitmapDecoder b=new BitmapDecoder(this);
		 newphoto=b.getPhotoItem(PhotoURL, 2);
		 PhotoAdapter.dateCache.put(position,newphoto);
		}
		Drawable drawable = new BitmapDrawable(newphoto);
		imageSwitcher.setImageDrawable(drawable);
		picname.setText(nameList.get(position));
		if(descList.get(position)!=null)
		{
		   picdesc.setText(descList.get(position));	
		}
	
		pictime.setText(timeList.get(position));
	    // Longitude and latitude are shown with fixed E and N suffixes.
	    piclon.setText(lonList.get(position)+"°"+"E");
	    piclat.setText(latList.get(position)+"°"+"N");
        	
		
		// Stores the selected index for the image click handler.
		this.id=position % ImageList.size();
	
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
	}

   //ViewSwitcher 回调用视图
	public View makeView() {
		// Each view the ImageSwitcher asks for gets a black background and FIT_CENTER scaling, so
		// the whole picture shows inside the frame.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}
	

protected void onDestroy() {
	//调用父类的onDestroy
		super.onDestroy();
		//释放图片内存
		if(newphoto!=null&&!newphoto.isRecycled())
		{
		  // Only the last bitmap shown is recycled here; it is also held in
		  // PhotoAdapter.dateCache, which is cleared below.
		  newphoto.recycle();   
		}
		//关闭cursor
		cursor.close();
		//关闭打开的DB连接	   
		mpcDbHelper.close();
		//清空集合的数据
		ImageList.clear();
		// The static lists and the shared cache outlive this activity, so they are emptied here.
		nameList.clear();
	    descList.clear();
	    timeList.clear();
	    lonList.clear();
	    latList.clear();
	    PhotoAdapter.dateCache.clear();
	    //清空活动列表
	    TrackUtil.photosactivitys.clear();
	    //请求垃圾回收
		System.gc();
	}

}
