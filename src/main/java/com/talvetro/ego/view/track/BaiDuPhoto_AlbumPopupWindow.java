/*
 * Shows the photos of one track in a pop-up gallery over a map and marks the selected photo's
 * position on the map. The constructor reads every picture row for the track into parallel lists
 * that share one index, loads two marker bitmaps, and then builds the pop-up. After that the
 * pop-up's listeners do the work: selecting an item pans the map and replaces the marker overlay,
 * clicking an item opens a larger view, and the arrow buttons step the selection. Decoded
 * thumbnails are kept in a cache keyed by gallery position, which is trimmed around the visible
 * range on each selection. show_NewAlbum toggles the pop-up, and dismissing it clears the lists
 * and recycles the marker bitmaps.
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

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.util.track.BitmapDecoder;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaiDuPhoto_AlbumPopupWindow implements ViewSwitcher.ViewFactory{

	private Bitmap bitmap,bitmap1;
	private MapView map;
	public MyOverlay photoOverlay;
	/**
	 * Photo file paths. photos, names, times, address, lons, lats and picturegeos are filled
	 * together row by row, so index i in each list describes the same picture.
	 */
	private ArrayList<String> photos;
	private ArrayList<GeoPoint> picturegeos;
	private ArrayList<String> names;// 名称
	private ArrayList<String> times;// 时间
	private ArrayList<String> lons;// 经度
	private ArrayList<String> lats;// 纬度
	private ArrayList<String> altitudes;// 海拔
	private ArrayList<String> address;// 地址
	private BitmapDecoder bitmapDecoder;
	/**
	 * Thumbnails keyed by gallery position, filled lazily by getView and the click handler and
	 * trimmed by releaseBitmap.
	 */
	private HashMap<Integer, Bitmap> dateCache = new HashMap<Integer, Bitmap>();
	private Gallery gallery;
	private PopupWindow muenpopup;
	private Context context;
	private View view;
	private ImageView btnLeft, btnRight;
	/**
	 * Index of picfile within photos, found in initMuenPopupMenu and used as the starting
	 * selection; the arrow buttons later overwrite it with the current selection.
	 */
	private int position = 0;
	private String picfile;
	private int track_id;
	/**
	 * Most recently decoded thumbnail, shared by getView and the click handler; show_NewAlbum
	 * recycles it when hiding the pop-up.
	 */
	private Bitmap photo;
	public BaiDuPhoto_AlbumPopupWindow(Context context, View view, MapView map,
			String picfile, int track_id) {

		this.context = context;
		this.view = view;
		this.map = map;
		this.picfile = picfile;
		this.track_id = track_id;
		this.bitmapDecoder = new BitmapDecoder(context);

		// 数据库查找照片，将GeoPoint经纬度，名字等信息添加到相应ArrayList中
		photos = new ArrayList<String>();
		picturegeos = new ArrayList<GeoPoint>();
		names = new ArrayList<String>();
		times = new ArrayList<String>();
		address = new ArrayList<String>();
		lons = new ArrayList<String>();
		lats = new ArrayList<String>();
		altitudes = new ArrayList<String>();

		PictureDbAdapter picDb = new PictureDbAdapter(context);
		picDb.open();
		// Column indices read below: 2 is the path, 3 longitude, 4 latitude, 6 address, 7 time and
		// 8 title.
		Cursor cursor = picDb.getPictures(track_id);

		// The first row is read before the loop because moveToFirst already positions the cursor
		// on it, and moveToNext then walks the rest; an empty result leaves every list empty.
		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			photos.add(cursor.getString(2));// 照片路径
			String tracktitle = cursor.getString(8);
			// A null title is stored as an empty string, so the later trim calls on names never
			// see null.
			if (tracktitle == null) {
				names.add("");// 标题
			} else {
				names.add(tracktitle);// 标题
			}

			times.add(cursor.getString(7));
			address.add(cursor.getString(6));
			lons.add(cursor.getString(3));
			lats.add(cursor.getString(4));

			// GeoPoint takes latitude first, then longitude, in millionths of a degree, so a
			// latitude of 39.9 becomes 39900000.
			GeoPoint gpt = new GeoPoint((int) (cursor.getDouble(4) * 1E6),
					(int) (cursor.getDouble(3) * 1E6));
			picturegeos.add(gpt);

			while (cursor.moveToNext()) {
				photos.add(cursor.getString(2));// 照片路径

				String nexttitle = cursor.getString(8);
				if (nexttitle == null) {
					names.add("");// 标题
				} else {
					names.add(nexttitle);// 标题
				}

				times.add(cursor.getString(7));
				address.add(cursor.getString(6));
				lons.add(cursor.getString(3));
				lats.add(cursor.getString(4));

				GeoPoint gpt1 = new GeoPoint(
						(int) (cursor.getDouble(4) * 1E6),
						(int) (cursor.getDouble(3) * 1E6));
				picturegeos.add(gpt1);
			}
		}
		cursor.close();
		picDb.close();

		// 尖
		bitmap = TrackUtil.readBitMap(context, R.drawable.track_pictureposition);// 尖
		//小方框
		bitmap1 = TrackUtil.readBitMap(context,
				R.drawable.mps_foto_wp_big);// 图片
		// Must run after the lists are filled, because it searches photos for picfile and the
		// adapter sizes itself from that list.
		initMuenPopupMenu();
	}

	/**
	 * 初始化菜单
	 */
	private void initMuenPopupMenu() {
		// If picfile is not among the paths, position stays 0 and the gallery opens on the first
		// photo.
		for (int i = 0; i < photos.size(); i++) {
			if (picfile.equals(photos.get(i))) {
				position = i;
				break;
			}
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imageChooseView = inflater.inflate(R.layout.track_imageswitch,
				null);

		gallery = (Gallery) imageChooseView.findViewById(R.id.gallery);
		btnLeft = (ImageView) imageChooseView
				.findViewById(R.id.track_albumLeft);
		btnRight = (ImageView) imageChooseView
				.findViewById(R.id.track_albumRight);

		// The adapter is set only when there are photos, so getView never takes a modulo by zero.
		if (photos.size() != 0) {

			gallery.setAdapter(new ImageAdapter(context));

			gallery.setSelection(position);

		}
		muenpopup = new PopupWindow(imageChooseView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.white));
		muenpopup.setFocusable(true);
		muenpopup.update();
		// Clearing the lists empties the adapter's data source. The recycled bitmaps are the ones
		// MyOverlay draws, which is why the overlay is removed first.
		muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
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

				if (!bitmap.isRecycled() && bitmap != null
						&& !bitmap.equals("")) {
					bitmap.recycle();
				}
				if (!bitmap1.isRecycled() && bitmap1 != null
						&& !bitmap1.equals("")) {
					bitmap1.recycle();
				}
			}

		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;

					// Reuses the cached thumbnail for this position or decodes and caches a new
					// one, then shows it in a separate pop-up with a shortened title.
					photo = dateCache.get(position % photos.size());
					if (photo == null) {
						photo = bitmapDecoder.getPhotoItem(
								photos.get(position % photos.size()), 2);
						dateCache.put(position, photo);
					}
					Drawable drawable = new BitmapDrawable(photo);

					String picname = names.get(position % photos.size()).trim();
					String title;
					// Names longer than seven characters keep their first seven plus "...", so
					// ABCDEFGHI becomes ABCDEFG...; a blank name or the literal "null" gives a
					// single space.
					if (picname.length() > 7) {
						title = picname.substring(0, 7) + "...";
					} else {
						if (picname == null || picname.equals("")
								|| picname.equals("null")) {
							title = " ";
						} else {
							title = picname;
						}
					}

					Photo_ViewPopupWindow ph = new Photo_ViewPopupWindow(
							context, view, title, drawable);
					ph.show_Photo();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		// Each selection first drops cached thumbnails far from the visible range, then replaces
		// the single marker overlay with one at the selected photo and pans the map there.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				releaseBitmap();
				map.getOverlays().remove(photoOverlay);
				map.getController().animateTo(
						picturegeos.get(position % photos.size()));
				photoOverlay = new MyOverlay(picturegeos.get(position
						% photos.size()));
				map.getOverlays().add(photoOverlay);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ------------------------------
		btnLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (photos.size() != 0) {
					position = gallery.getSelectedItemPosition();
					// Stepping stops at the ends instead of wrapping: on the first item the left
					// button does nothing, and on the last item the right button does nothing.
					if (!((position % photos.size()) == 0)) {
						gallery.setSelection((position - 1) % photos.size());
					}
				}
			}
		});
		// ------------------------------
		// ------------------------------
		btnRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (photos.size() != 0) {
					position = gallery.getSelectedItemPosition();
					if (!((position % photos.size()) == photos.size() - 1)) {
						gallery.setSelection((position + 1) % photos.size());
					}

				}
			}
		});
		// ------------------------------
	}

	/**
	 * 滚动相册的显示或者隐藏
	 * 
	 */
	public void show_NewAlbum() {
		// Works as a toggle: hides and clears when the pop-up is showing, otherwise shows it near
		// the top of the anchor view.
		if (muenpopup != null) {
			if (muenpopup.isShowing()) {
				muenpopup.dismiss();

				photos.clear();
				picturegeos.clear();
				times.clear();
				address.clear();
				lons.clear();
				lats.clear();
				altitudes.clear();
				map.getOverlays().remove(photoOverlay);
				if (photo != null && !photo.isRecycled() && !photo.equals("")) {
					photo.recycle();
				}
			} else {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// The vertical offset depends on the exact screen height in pixels: 960 gives 60,
				// 854 and 800 give 50, and any other height gives 25.
				if (dm.heightPixels == 960) {
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 60);
				} else if (dm.heightPixels == 854) {
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 50);
				} else if (dm.heightPixels == 800) {
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 50);
				} else {
					muenpopup.showAtLocation(view, Gravity.TOP, 0, 25);
				}
			}
		}
	}

	// ----------------------------------------------------------
	// ImageAdapter
	class ImageAdapter extends BaseAdapter {
		/**
		 * 相册的内容适配器
		 */
		private Context context;

		public ImageAdapter(Context context) {

			this.context = context;
		}

		/**
		 * The count follows the photos list, so each position passed to getView is below its size
		 * and the modulo there leaves it unchanged.
		 */
		public int getCount() {

			return photos.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.track_photoview_row, null);

			TextView name = (TextView) v.findViewById(R.id.track_photoview_name);
			TextView time = (TextView) v.findViewById(R.id.track_photoview_time);
			TextView lon = (TextView) v.findViewById(R.id.track_photoview_lon);
			TextView lat = (TextView) v.findViewById(R.id.track_photoview_lat);
			ImageView pic = (ImageView) v.findViewById(R.id.track_photoview_pic);

			photo = dateCache.get(position % photos.size());
			if (photo == null) {
				photo = bitmapDecoder.getPhotoItem(
						photos.get(position % photos.size()), 2);
				dateCache.put(position, photo);
			}
			Drawable drawable = new BitmapDrawable(photo);
			pic.setBackgroundDrawable(drawable);

			// Without a usable title, the label falls back to the file name taken from the path:
			// "/sdcard/a/trip.jpg" gives "trip", and a path with no slash gives only the prefix.
			String trackname = names.get(position % photos.size()).trim();
			if (trackname == null || trackname.equals("")
					|| trackname.equals("null")) {
				String photopath = photos.get(position % photos.size());
				if (photopath == null || photopath.equals("null")
						|| photopath.equals("") || !photopath.contains("/")) {
					name.setText("标题:");
				} else {

					int index1 = photopath.lastIndexOf("/");
					if (photopath.contains(".png") || photopath.contains(".jpg")) {
						int index2 = photopath.lastIndexOf(".");
						name.setText("标题:"
								+ photopath.substring(index1 + 1, index2));
					} else {
						name.setText("标题:"
								+ photopath.substring(index1 + 1,
										photopath.length()));
					}
				}
			} else {
				String texttitle;
				if (trackname.length() > 7) {
					// Long titles keep six characters here, so ABCDEFGHI shows as ABCDEF..., one
					// character fewer than the click handler keeps.
					texttitle = trackname.substring(0, 6) + "...";
				} else {
					texttitle = trackname;
				}
				name.setText("标题:" + texttitle);
			}

			time.setText(times.get(position % photos.size()));

			// Coordinates are shown with fixed E and N suffixes whatever their sign.
			lon.setText(lons.get(position % photos.size()) + "°E");
			lat.setText(lats.get(position % photos.size()) + "°N");
			return v;
		}
	}

	// -------------------------------------------------------------------------
	/*
	 * 图片
	 */
	class MyOverlay extends Overlay {

		/**
		 * The single map point this overlay marks, fixed at construction.
		 */
		private GeoPoint geoPoint;

		public MyOverlay(GeoPoint geoPoint) {
			this.geoPoint = geoPoint;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			Point p = new Point();
			mapView.getProjection().toPixels(this.geoPoint, p);

			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			// The pin is centred horizontally and raised by its own height plus bitmap1's height.
			// For example, a 20x30 pin with bitmap1 40 pixels tall at pixel (100,200) is drawn
			// from (90,130).
			canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y
					- bitmap.getHeight() - bitmap1.getHeight(), paint);

			super.draw(canvas, mapView, shadow);
		}
	}

	// --------------------------------------------------------------------------
	@Override
	public View makeView() {

		// Builds a black, fit-centred ImageView that fills the width, as ViewSwitcher.ViewFactory
		// requires of makeView.
		ImageView view = new ImageView(context);
		view.setBackgroundColor(Color.BLACK);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	// -----------------------------------------------------------------------------------
	// 图片的内存释放
	private void releaseBitmap() {
		// Keeps a margin of three positions on each side of the visible items. With positions 10
		// to 12 visible, startID is 7 and endID is 15, so cached entries 0 to 6 and 16 onward are
		// removed and recycled.
		int startID = gallery.getFirstVisiblePosition() - 3;
		int endID = gallery.getLastVisiblePosition() + 3;
		for (int i = 0; i < startID; i++) {
			Bitmap bitmap = dateCache.get(i);
			if (bitmap != null) {
				dateCache.remove(i);
				bitmap.recycle();
				System.gc();
			}
		}

		// The helper starts one past endID, so the entry at endID itself stays cached.
		freeBitmapFromIndex(endID);
	}

	private void freeBitmapFromIndex(int endID) {
		int i = endID + 1;
		while (true) {
			// The scan stops once i reaches the number of photos, so every gallery position above
			// endID is checked.
			if (i < photos.size()) {
				Bitmap bitmap = dateCache.get(i);
				if (bitmap != null) {
					// The entry is removed before recycling, so later cache lookups return null
					// and trigger a fresh decode instead of returning a recycled bitmap.
					dateCache.remove(i);
					bitmap.recycle();
					System.gc();
				}
				i++;
			} else {
				break;
			}
		}
	}
	// -----------------------------------------------------------------------------------
}
