/*
 * Shows the stored photos of one track in a gallery strip with a large preview above it. onCreate
 * reads the track id from the "id" extra, queries PictureDbAdapter for that track's pictures, and
 * keeps only the paths whose files still exist on disk. ImageAdapter fills the Gallery from that
 * list, and each selection decodes the chosen file into the ImageSwitcher, whose views come from
 * makeView. The cursor, the database helper and the last decoded bitmap stay held until onDestroy
 * releases them.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.talvetro.ego.adapter.track.ImageAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.view.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends Activity implements AdapterView.OnItemSelectedListener,ViewSwitcher.ViewFactory {
	private Bitmap newphoto;	
	private ImageAdapter imageadapter;
	private ImageSwitcher mSwitcher;
	Cursor cursor;
	PictureDbAdapter mpcDbHelper;
	private List<String> ImageList;
	private int track_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_image);
		
		Intent i = this.getIntent();
		// With no "id" extra the default 1 is used, so some track is always queried.
		Long id = i.getLongExtra("id", (long) 1);
		// intValue keeps only the low 32 bits of the long id.
		track_id = id.intValue();
		i.getStringExtra("name");
		
		mpcDbHelper = new PictureDbAdapter(this);		
		mpcDbHelper.open();
		// The cursor is kept in a field and stays open until onDestroy.
		cursor = mpcDbHelper.getPictures(track_id);
		ImageList = getImages(cursor); 
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// ImageSwitcher calls makeView through this factory to build its two child views, so the
		// factory must be set before any drawable is shown.
		mSwitcher.setFactory(this); 
	    // Set the in and out animations
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.slide_in_left));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.slide_out_right));
		
		 Gallery g = (Gallery) findViewById(R.id.mygallery);
		 // When no file exists, the gallery gets no adapter and no listener, so onItemSelected
		 // never runs with imageadapter unset.
		 if (ImageList != null) {
			 if (ImageList.size() != 0) {
				imageadapter = new ImageAdapter(this,ImageList,g);
				g.setAdapter(imageadapter);
		        g.setOnItemSelectedListener(this);
		        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	
		        	}
		        });
			 }
		}
	 

	}
	
	/**
	 * Column 2 of each row holds a file path. Rows whose file is missing are skipped, so list
	 * positions can drift from cursor rows: rows A, B, C with B deleted give [A, C]. An empty
	 * cursor gives an empty list, not null.
	 */
	private List<String> getImages(Cursor cursor) {		
		List<String> imageList = new ArrayList<String>();
		if (cursor.getCount()!= 0) {
			// The first row is read before the loop because moveToNext advances past the current
			// row.
			cursor.moveToFirst();
			File file = new File(cursor.getString(2));
			if (file.exists()) {
				imageList.add(cursor.getString(2));	
			}			
			while (cursor.moveToNext()) {
				File file1 = new File(cursor.getString(2));
				if (file1.exists()) {
					imageList.add(cursor.getString(2));
				}				
			}
		return imageList;
		}  	    
	    return imageList;		
	}

	
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		imageadapter.releaseBitmap();
	    // The position indexes ImageList directly; this works because the adapter was built from
	    // the same list.
	    String photoURL = ImageList.get(position);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height, so a 2048x1536 photo
		// becomes 512x384, one sixteenth of the pixels.
		opts.inSampleSize = 4;	 
		// Each selection replaces this field, so only the most recent bitmap is recycled in
		// onDestroy.
		newphoto = BitmapFactory.decodeFile(photoURL,opts); 
		
	    Drawable drawable = new BitmapDrawable(newphoto);
	    mSwitcher.setImageDrawable(drawable); 
	}
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * FIT_XY stretches each photo to fill the switcher and ignores its aspect ratio; the black
	 * background fills the view while it has no image.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}
	
	/**
	 * Back closes the screen; other keys go on as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		}

	protected void onDestroy(){
		super.onDestroy();
		
		// The isRecycled check keeps recycle from being called twice on the same bitmap.
		if(newphoto != null && !newphoto.isRecycled())
         {
            newphoto.recycle();
            newphoto = null;
          }  
         if (cursor != null && !cursor.isClosed()) {
            cursor.close();
         }
         mpcDbHelper.close();
         System.gc();
	    }
}
