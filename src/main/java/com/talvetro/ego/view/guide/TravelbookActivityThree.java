/*
 * Shows a downloaded travel guide as a horizontally paged book. Every page row for the title
 * becomes a view added to MyScrollLayout up front, while page pictures are decoded only for a
 * small window of pages around the one on screen. Maps are keyed by 1-based page numbers and the
 * scroll layout reports 0-based screen indices, so page = screen + 1 throughout. OnViewChange
 * slides the window one page per swipe, goPageId rebuilds it for jumps, and setBackgroundDrawable
 * loads or whitens a single page. onCreate must run its init steps in order, because the pages,
 * the menu and the bookmark jump all depend on the opened adapters and on zipfile.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.guide.BookMarkerDbAdapter;
import com.talvetro.ego.db.guide.EbookCatelogDbAdapter;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.MyScrollLayout;
import com.talvetro.ego.util.guide.OnViewChangeListener;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives page changes and taps from MyScrollLayout through OnViewChangeListener; taps toggle the
 * top and bottom bars.
 */
public class TravelbookActivityThree extends Activity implements
		OnViewChangeListener {
	private EbookCatelogDbAdapter ebookcatalogDb;
	private EbookPagesDbAdapter ebookpageDb;
	private BookMarkerDbAdapter bookmarkerDb;

	private MyScrollLayout mScrollLayout;
	/**
	 * 0-based screen index of the page on screen; the page number is currentPage + 1.
	 */
	private int currentPage = 0;
	private RelativeLayout top;
	private RelativeLayout bottom;
	/**
	 * True while the top and bottom bars are hidden, so the next tap shows them.
	 */
	private boolean isVISIBLE = true;
	/**
	 * Cleared by each page change so that the next OnViewClick skips its toggle.
	 */
	private boolean isOnCLICK = true;
	/**
	 * Holds only the bitmap most recently decoded by setBackgroundDrawable.
	 */
	private Bitmap photo;
	private Bitmap textbg;
	/**
	 * Page number to the decoded background bitmap currently loaded; a page missing here has no
	 * picture in memory.
	 */
	private HashMap<Integer, Bitmap> values = new HashMap<Integer, Bitmap>();
	/**
	 * Page number to the view that receives the page picture as background, which is not always
	 * the page root; see addEbookPageView.
	 */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();
	/**
	 * Page texts, photo paths and menu names by page number, filled once by addEbookPage and read
	 * by sharing and the header labels.
	 */
	private HashMap<Integer, String> currentpagedescs = new HashMap<Integer, String>();
	private HashMap<Integer, String> currentpagephotopaths = new HashMap<Integer, String>();
	private HashMap<Integer, String> currentpagetitles = new HashMap<Integer, String>();
	/**
	 * Parallel menu lists filled by initMenuData: an icon (a resource id written as a decimal
	 * string, or an icon file path), a target page number and a label share each index.
	 */
	private ArrayList<String> catalogs = new ArrayList<String>();
	private ArrayList<Integer> catalogpages = new ArrayList<Integer>();
	private ArrayList<String> catalognames = new ArrayList<String>();
	private Animation mtopShowAction = null;
	private Animation mtopHiddenAction = null;
	private Animation mbottomShowAction = null;
	private Animation mbottomHiddenAction = null;
	private TextView titleText;
	private TextView menunameText;
	private TextView pageidText;
	private ImageButton share;
	private ImageView ebook_menu;
	private ImageView ebook_shuqian;
	/**
	 * Guide index from the intent; it picks the zip name from GuideDates.zipfile1 and is stored
	 * with bookmarks.
	 */
	private int position;
	/**
	 * 1-based page to open on start; 0 and 1 keep the first page.
	 */
	private int pageid;
	private String titletext;
	private String currentpagephotopath;
	private int pageCount;
	private LayoutInflater inflater;
	private String path;
	private String zipfile;
	/**
	 * Screen index before a jump, passed to goPageIdTool as the position of the old window.
	 */
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		titletext = this.getIntent().getStringExtra("title");
		position = this.getIntent().getIntExtra("position", 1);
		pageid = this.getIntent().getIntExtra("pageid", 1);
		// path is fixed from baseSaveUrl here; initMenuData may later reassign baseSaveUrl, but
		// path keeps this value.
		path = GlobalStatic.baseSaveUrl + "/guide";
		// zipfile is the zip name up to its first dot, e.g. "city.zip" gives "city"; it names the
		// folder that holds this guide's pictures and icons.
		String zipName = GuideDates.zipfile1.get(position);
		int index = zipName.indexOf(".");
		zipfile = zipName.substring(0, index);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.guide_travebook2);
		// initView opens the adapters and builds every page, so it must run before the menu query
		// and before isBookMarker, which jumps using pageCount and the views map.
		initView();
		initListener();
		initMenuData();
		initAnimation();
		isBookMarker();
	}

	private void initView() {
		// 加载数据库
		ebookcatalogDb = new EbookCatelogDbAdapter(this);
		ebookpageDb = new EbookPagesDbAdapter(this);
		bookmarkerDb = new BookMarkerDbAdapter(this);

		ebookcatalogDb.open();
		ebookpageDb.open();
		bookmarkerDb.open();

		top = (RelativeLayout) findViewById(R.id.guidebook_top2);
		bottom = (RelativeLayout) findViewById(R.id.guide_ebookbottommenu2);
		// Bars start hidden, matching isVISIBLE = true.
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);

		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		// addAllEbookPage sets pageCount, which the page label below reads.
		addAllEbookPage();
		titleText = (TextView) findViewById(R.id.travel_title2);
		titleText.setText(titletext);
		menunameText = (TextView) findViewById(R.id.travel_menuname);
		// The header starts on the cover, page 1.
		menunameText.setText("封面");
		pageidText = (TextView) findViewById(R.id.travel_pageid);
		pageidText.setText("1" + "/" + pageCount);
		share = (ImageButton) findViewById(R.id.guide_share2);
		ebook_menu = (ImageView) findViewById(R.id.guide_ebook_menu2);
		ebook_shuqian = (ImageView) findViewById(R.id.guide_ebook_shuqian2);
	}

	private void initListener() {
		mScrollLayout.SetOnViewChangeListener(this);
		share.setOnClickListener(sharelistener);
		ebook_menu.setOnClickListener(ebook_menulistener);
		ebook_shuqian.setOnClickListener(ebook_shuqianlistener);
	}

	private void initAnimation() {
		// The top bar slides in from one of its own heights above and slides back out; the bottom
		// bar does the same from below; each animation lasts 500 ms. OnViewClick pairs them with
		// the visibility change.
		mtopShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mtopShowAction.setDuration(500);

		mtopHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mtopHiddenAction.setDuration(500);

		mbottomShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mbottomShowAction.setDuration(500);

		mbottomHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		mbottomHiddenAction.setDuration(500);
	}

	/**
	 * The whole cover view is recorded in views, so the page picture becomes its full background.
	 */
	private View addCoverView(int position) {
		View coverview = inflater.inflate(R.layout.guide_ebook_cover, null);
		views.put(position, coverview);
		return coverview;
	}

	/**
	 * Builds one page by type. Type 1 with mode 1 (the explain page) puts text beside an image
	 * view that takes the picture. Type 1 otherwise hides both texts, so the root shows only the
	 * picture. Types 2 and 3 show the title and text over textdrawable, with the picture on the
	 * inner ebook_imagebg layout for type 2 and on the root for type 3. Mode only matters for type
	 * 1. Any other type returns null and records no view.
	 */
	private View addEbookPageView(int type, int mode, String context,
			Drawable textdrawable, String title, int color, int position) {
		View pageView = null;
		if (type == 1) {
			if (mode == 1) {
				pageView = inflater.inflate(R.layout.guide_ebook_explain, null);
				ImageView image = (ImageView) pageView
						.findViewById(R.id.ebook_explainpic);
				TextView text = (TextView) pageView
						.findViewById(R.id.ebook_explaintext);
				text.setMovementMethod(ScrollingMovementMethod.getInstance());
				// The picture goes on the image, not on the page root.
				views.put(position, image);
				text.setText(context);
				text.setTextSize(MoreGuide.textsize);
				text.setTextColor(color);
			} else {
				pageView = inflater.inflate(R.layout.guide_ebook, null);
				TextView texttitle = (TextView) pageView
						.findViewById(R.id.ebook_text_title);
				TextView text = (TextView) pageView.findViewById(R.id.ebook_text);
				text.setMovementMethod(ScrollingMovementMethod.getInstance());
				views.put(position, pageView);
				text.setVisibility(View.GONE);
				texttitle.setVisibility(View.GONE);
			}
		} else if (type == 2) {
			pageView = inflater.inflate(R.layout.guide_ebook, null);
			RelativeLayout imagebg = (RelativeLayout) pageView
					.findViewById(R.id.ebook_imagebg);
			TextView texttitle = (TextView) pageView
					.findViewById(R.id.ebook_text_title);
			TextView text = (TextView) pageView.findViewById(R.id.ebook_text);
			text.setMovementMethod(ScrollingMovementMethod.getInstance());
			text.setBackgroundDrawable(textdrawable);
			text.setText(context);
			text.setTextSize(MoreGuide.textsize);
			text.setTextColor(color);
			views.put(position, imagebg);
			texttitle.setText(title);
		} else if (type == 3) {
			pageView = inflater.inflate(R.layout.guide_ebook, null);
			TextView texttitle = (TextView) pageView
					.findViewById(R.id.ebook_text_title);
			TextView text = (TextView) pageView.findViewById(R.id.ebook_text);
			text.setMovementMethod(ScrollingMovementMethod.getInstance());
			text.setBackgroundDrawable(textdrawable);
			text.setText(context);
			text.setTextSize(MoreGuide.textsize);
			text.setTextColor(color);
			views.put(position, pageView);
			texttitle.setText(title);
		}
		return pageView;
	}

	/**
	 * Reads the catalog rows for this title and fills the three parallel menu lists in row order.
	 * Column 8 decides visibility, with null counting as shown. Column 2 is the label, and column
	 * 4 is the page number, which must parse as an int or parseInt throws. Known labels use
	 * built-in drawables; all others use an icon file named in column 3.
	 */
	private void initMenuData() {
		Cursor catalogcur = ebookcatalogDb.getEbookCatelogs(titletext);
		if (catalogcur.getCount() != 0) {
			for (int i = 0; i < catalogcur.getCount(); i++) {
				catalogcur.moveToPosition(i);
				String is_show = catalogcur.getString(8);
				if (is_show == null) {
					is_show = "1";
				}
				if (is_show.equals("1")) {
					String menuname = catalogcur.getString(2).trim();
					String name = menuname;
					if (name.equals("印象")) {
						String icon = String.valueOf(R.drawable.ebook_impressionsmenu);
						catalogs.add(icon);
						catalognames.add("印象");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("景点")) {
						String icon = String.valueOf(R.drawable.ebook_scenicmenu);
						catalogs.add(icon);
						catalognames.add("景点");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("推荐线路")) {
						String icon = String.valueOf(R.drawable.ebook_circuitmenu);
						catalogs.add(icon);
						catalognames.add("推荐线路");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("酒店")) {
						String icon = String.valueOf(R.drawable.ebook_hotelmenu);
						catalogs.add(icon);
						catalognames.add("酒店");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("美食")) {
						String icon = String.valueOf(R.drawable.ebook_foodmenu);
						catalogs.add(icon);
						catalognames.add("美食");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("交通")) {
						String icon = String.valueOf(R.drawable.ebook_trafficmenu);
						catalogs.add(icon);
						catalognames.add("交通");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("娱乐")) {
						String icon = String.valueOf(R.drawable.ebook_amusementmenu);
						catalogs.add(icon);
						catalognames.add("娱乐");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("购物")) {
						String icon = String.valueOf(R.drawable.ebook_shopping);
						catalogs.add(icon);
						catalognames.add("购物");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("区内交通")) {
						String icon = String.valueOf(R.drawable.ebook_trafficmenu);
						catalogs.add(icon);
						catalognames.add("区内交通");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("封面")) {
						String icon = String.valueOf(R.drawable.ebook_cover1);
						catalogs.add(icon);
						catalognames.add("封面");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("解读")) {
						String icon = String.valueOf(R.drawable.ebook_explain);
						catalogs.add(icon);
						catalognames.add("解读");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("最佳旅游时间")) {
						String icon = String.valueOf(R.drawable.ebook_time);
						catalogs.add(icon);
						catalognames.add("最佳旅游时间");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("特产")) {
						String icon = String.valueOf(R.drawable.ebook_product);
						catalogs.add(icon);
						catalognames.add("特产");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else if (name.equals("文化")) {
						String icon = String.valueOf(R.drawable.ebook_culture);
						catalogs.add(icon);
						catalognames.add("文化");
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					} else {
						// For labels without a built-in icon, the storage base is chosen again
						// from the SD card state and written back to GlobalStatic.baseSaveUrl
						// before the icon path is built.
						GlobalStatic.sdfla = CommonUtil.checkSDCard();
						if (GlobalStatic.sdfla) {
							GlobalStatic.baseSaveUrl = "/sdcard/ego";
						} else {
							GlobalStatic.baseSaveUrl = getApplicationInfo().dataDir
									+ "/ego";
						}
						String icon = GlobalStatic.baseSaveUrl + "/guide/"
								+ zipfile + "/" + catalogcur.getString(3);// 图标
						catalogs.add(icon);
						catalognames.add(name);
						catalogpages
								.add(Integer.parseInt(catalogcur.getString(4)));
					}
				}
			}
		}
		catalogcur.close();
	}

	private void addAllEbookPage() {
		Cursor cursor = ebookpageDb.getEbookPages(titletext);
		pageCount = cursor.getCount();
		// 将所有的View添加到ScrollLayout中
		for (int i = 1; i < cursor.getCount() + 1; i++) {
			// Page numbers run from 1 to pageCount, so screen i-1 holds page i.
			mScrollLayout.addView(addEbookPage(i));
		}

		// 只为前三页设置背景图
		if (cursor.getCount() > 2) {
			setBackgroundDrawable(1, 1);
			setBackgroundDrawable(1, 2);
			setBackgroundDrawable(1, 3);
		} else {
			// With fewer than three pages, e.g. two, pages 1 and 2 are loaded; with more, the
			// window starts as pages 1 to 3 around screen 0.
			for (int i = 1; i < cursor.getCount() + 1; i++) {
				setBackgroundDrawable(1, i);
			}
		}
		cursor.close();
	}

	/**
	 * Builds the view for one 1-based page from its page row and records the page's text, photo
	 * path and menu name in the per-page maps; returns null when no row matches.
	 */
	private View addEbookPage(int position) {
		View view = null;
		Cursor cursor = ebookpageDb.getEbookPage(titletext, position + "");
		if (cursor.getCount() != 0) {
			int type = 1;
			Drawable textdrawable = null;
			int color = Color.BLACK;
			if (cursor.getString(8) != null && !cursor.getString(8).equals("")) {
				// Column 8 is the page type passed to addEbookPageView; a blank value keeps type
				// 1.
				type = Integer.parseInt(cursor.getString(8).trim());
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and half height, a quarter of the pixels.
			options.inSampleSize = 2;
			String strs;
			String context = cursor.getString(4);
			// Text markers: "#-#-#-", or "#-#-" when the first is absent, become line breaks, then
			// "#+" becomes four spaces. E.g. "a#-#-b#+c" gives "a", a newline, then "b    c". Only
			// one of the two break markers is replaced, so in "a#-#-#-b#-#-c" the later "#-#-"
			// stays.
			if (context.contains("#-#-#-")) {
				strs = context.replace("#-#-#-", "\n");
			} else if (context.contains("#-#-")) {
				strs = context.replace("#-#-", "\n");
			} else {
				strs = context;
			}
			strs = strs.replace("#+", "    ");
			currentpagedescs.put(position, strs);
			// Overwritten for each page, so after setup the field holds the last page's path.
			currentpagephotopath = path + "/" + zipfile + "/"
					+ cursor.getString(3);
			currentpagephotopaths.put(position, currentpagephotopath);
			currentpagetitles.put(position, cursor.getString(6));
			String title = cursor.getString(5);
			if (cursor.getString(7) != null && !cursor.getString(7).equals("")) {
				// textbg keeps only the latest decoded text background; earlier ones are reachable
				// only through their drawables.
				textbg = BitmapFactory.decodeFile(path + "/" + zipfile + "/"
						+ cursor.getString(7), options);
				textdrawable = new BitmapDrawable(textbg);
			}
			// Column 9 holds a colour such as "![CDATA[#FFFFFF]]", stripped here to "FFFFFF"; only
			// 000000, FFFFFF and AAAAAA are mapped, and any other value stays black.
			String textcolor2 = cursor.getString(9) == null ? null : cursor.getString(9).trim()
					.replace("![CDATA[#", "").replace("]]", "");
			if (textcolor2 != null && !textcolor2.equals("")) {
				if (textcolor2.equals("000000")) {
					color = Color.BLACK;
				} else if (textcolor2.equals("FFFFFF")) {
					color = Color.WHITE;
				} else if (textcolor2.equals("AAAAAA")) {
					color = Color.GRAY;
				}
			}
			// Cover rows get the cover layout, explain rows use mode 1, and all others use mode 2;
			// each branch closes the cursor before the view is built.
			String menuname = cursor.getString(6).trim();
			if (menuname.equals("封面")) {
				cursor.close();
				view = addCoverView(position);
			} else if (menuname.equals("解读")) {
				cursor.close();
				view = addEbookPageView(type, 1, strs, textdrawable, title,
						color, position);
			} else {
				cursor.close();
				view = addEbookPageView(type, 2, strs, textdrawable, title,
						color, position);
			}
		}

		return view;
	}

	// type 1 loads the page picture as background, type 2 resets it to white
	private void setBackgroundDrawable(int type, int position) {
		if (type == 1) {
			Cursor cursor = null;
			try {
				cursor = ebookpageDb.getEbookPage(titletext, position + "");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 2;
				// Column 3 names the picture inside the guide folder; a missing file leaves both
				// the page and values unchanged.
				File f = new File(path + "/" + zipfile + "/"
						+  cursor.getString(3));
				if (f.exists()) {
					InputStream is = new FileInputStream(f);
					photo = BitmapFactory.decodeStream(is, null, options);
					Drawable drawable0 = new BitmapDrawable(photo);
					is.close();
					// Stored so that later visits reuse this bitmap instead of decoding it again.
					values.put(position, photo);
					// views has no entry when addEbookPageView received an unknown type.
					if (views.get(position) != null) {
						views.get(position).setBackgroundDrawable(drawable0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else if (type == 2) {
			// Only whitens the view; callers recycle the bitmap and remove it from values
			// afterwards.
			views.get(position).setBackgroundResource(R.color.white);
		}
	}

	/**
	 * Slides the window one step: page x gets its picture (reused from values or decoded), and
	 * page y is whitened, with its bitmap recycled and removed. E.g. swiping forward to screen 3
	 * (page 4) calls changePage(5, 2), which leaves pages 3 to 5 loaded.
	 */
	private void changePage(int x, int y) {
		if (values.get(x) == null) {
			setBackgroundDrawable(1, x);
		} else {
			Drawable drawable0 = new BitmapDrawable(values.get(x));
			views.get(x).setBackgroundDrawable(drawable0);
		}
		setBackgroundDrawable(2, y);
		if (values.get(y) != null) {
			values.get(y).recycle();
			values.remove(y);
		}
	}

	/**
	 * Rebuilds the window for a jump. firstValue is the target page, secondValue its neighbour on
	 * the side of the old page, and thirdValue the old screen index. The target and its neighbour
	 * get pictures, and either end of the book loads three pages. The layout then snaps, and
	 * old-window pages more than one away from the new centre are whitened and recycled.
	 */
	private void goPageIdTool(int firstValue, int secondValue, int thirdValue) {
		if (firstValue == 1) {
			if (values.get(1) == null) {
				setBackgroundDrawable(1, 1);
			} else {
				Drawable drawable0 = new BitmapDrawable(values.get(1));
				views.get(1).setBackgroundDrawable(drawable0);
			}
			if (values.get(2) == null) {
				setBackgroundDrawable(1, 2);
			} else {
				Drawable drawable1 = new BitmapDrawable(values.get(2));
				views.get(2).setBackgroundDrawable(drawable1);
			}
			if (values.get(3) == null) {
				setBackgroundDrawable(1, 3);
			} else {
				Drawable drawable2 = new BitmapDrawable(values.get(3));
				views.get(3).setBackgroundDrawable(drawable2);
			}
		} else if (firstValue == pageCount) {
			if (values.get(pageCount) == null) {
				setBackgroundDrawable(1, pageCount);
			} else {
				Drawable drawable0 = new BitmapDrawable(values.get(pageCount));
				views.get(pageCount).setBackgroundDrawable(drawable0);
			}
			if (values.get(pageCount - 1) == null) {
				setBackgroundDrawable(1, pageCount - 1);
			} else {
				Drawable drawable1 = new BitmapDrawable(values.get(pageCount - 1));
				views.get(pageCount - 1).setBackgroundDrawable(drawable1);
			}
			if (values.get(pageCount - 2) == null) {
				setBackgroundDrawable(1, pageCount - 2);
			} else {
				Drawable drawable2 = new BitmapDrawable(values.get(pageCount - 2));
				views.get(pageCount - 2).setBackgroundDrawable(drawable2);
			}
		} else {
			if (values.get(firstValue) == null) {
				setBackgroundDrawable(1, firstValue);
			} else {
				Drawable drawable0 = new BitmapDrawable(values.get(firstValue));
				views.get(firstValue).setBackgroundDrawable(drawable0);
			}
			if (values.get(secondValue) == null) {
				setBackgroundDrawable(1, secondValue);
			} else {
				Drawable drawable1 = new BitmapDrawable(values.get(secondValue));
				views.get(secondValue).setBackgroundDrawable(drawable1);
			}
		}
		mScrollLayout.snapToScreen(firstValue - 1, 2);
		// Pages of the new window are kept: the target and the pages on either side of it, or
		// the three edge pages at either end. From screen 0 the old window is pages 1-3.
		int centre = firstValue == 1 ? 2 : (firstValue == pageCount ? pageCount - 1 : firstValue);
		// E.g. jumping from screen 0 to page 4: the centre is 4, so pages 1 and 2 are released and
		// page 3, the target's neighbour, is kept.
		if (thirdValue == 0) {
			if (centre > 2) {
				setBackgroundDrawable(2, 1);
				if (values.get(1) != null) {
					values.get(1).recycle();
					values.remove(1);
				}
			}
			if (centre > 3) {
				setBackgroundDrawable(2, 2);
				if (values.get(2) != null) {
					values.get(2).recycle();
					values.remove(2);
				}
				if (centre > 4) {
					setBackgroundDrawable(2, 3);
					if (values.get(3) != null) {
						values.get(3).recycle();
						values.remove(3);
					}
				}
			}
		} else if (thirdValue == pageCount - 1) {
			// The old page is the last one, so the old window is the last three pages,
			// thirdValue-1 to thirdValue+1.
			if (Math.abs(thirdValue - centre) > 1) {
				setBackgroundDrawable(2, thirdValue);
				if (values.get(thirdValue) != null) {
					values.get(thirdValue).recycle();
					values.remove(thirdValue);
				}
			}
			if (Math.abs(thirdValue - 1 - centre) > 1) {
				setBackgroundDrawable(2, thirdValue - 1);
				if (values.get(thirdValue - 1) != null) {
					values.get(thirdValue - 1).recycle();
					values.remove(thirdValue - 1);
				}
			}
			if (Math.abs(thirdValue + 1 - centre) > 1) {
				setBackgroundDrawable(2, thirdValue + 1);
				if (values.get(thirdValue + 1) != null) {
					values.get(thirdValue + 1).recycle();
					values.remove(thirdValue + 1);
				}
			}
		} else {
			// Otherwise the old page is thirdValue+1 and its window is thirdValue to thirdValue+2.
			// E.g. jumping from page 10 (screen 9) to page 15 gives centre 15 and releases pages
			// 9, 10 and 11.
			if (Math.abs(thirdValue - centre) > 1) {
				setBackgroundDrawable(2, thirdValue);
				if (values.get(thirdValue) != null) {
					values.get(thirdValue).recycle();
					values.remove(thirdValue);
				}
			}
			if (Math.abs(thirdValue + 1 - centre) > 1) {
				setBackgroundDrawable(2, thirdValue + 1);
				if (values.get(thirdValue + 1) != null) {
					values.get(thirdValue + 1).recycle();
					values.remove(thirdValue + 1);
				}
			}
			if (Math.abs(thirdValue + 2 - centre) > 1) {
				setBackgroundDrawable(2, thirdValue + 2);
				if (values.get(thirdValue + 2) != null) {
					values.get(thirdValue + 2).recycle();
					values.remove(thirdValue + 2);
				}
			}
		}
	}

	/**
	 * Jumps to a 1-based page. The page already on screen does nothing. An adjacent page only
	 * snaps, since its picture is normally already in the window. Anything farther goes through
	 * goPageIdTool with the neighbour toward the old page; e.g. currentPage 9 (page 10) with
	 * target 8 calls goPageIdTool(8, 9, 9).
	 */
	public void goPageId(int position) {
		id = currentPage;
		if (position != currentPage + 1) {
			if (position == currentPage || position == currentPage + 2) {
				mScrollLayout.snapToScreen(position - 1, 2);
			} else if (position > currentPage + 1) {
				goPageIdTool(position, position - 1, id);
			} else if (position < currentPage + 1) {
				goPageIdTool(position, position + 1, id);
			}
		}
	}

	/**
	 * Shares the text and photo path of the page on screen; the maps are keyed by page number,
	 * hence currentPage + 1.
	 */
	private OnClickListener sharelistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareGuidePopupWindow shareguide = new ShareGuidePopupWindow(
					TravelbookActivityThree.this, share,
					currentpagedescs.get(currentPage + 1),
					currentpagephotopaths.get(currentPage + 1));
			shareguide.show_ShareGuidePopupWindow();
		}
	};

	private OnClickListener ebook_menulistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hands the three parallel menu lists to the menu popup.
			TravelBookMenuPopupWindow menupopwin = new TravelBookMenuPopupWindow(
					TravelbookActivityThree.this, v, catalogs, catalogpages,
					catalognames);
			menupopwin.show_MenuPopupWindow();
		}
	};

	// 添加书签
	private OnClickListener ebook_shuqianlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Add_BookMarker_AlertDialog();
		}
	};

	/**
	 * Asks before saving. On confirm, one bookmark row per title is kept: it is created with the
	 * guide index and current page when absent, otherwise its page is updated. The stored page is
	 * 1-based, the numbering goPageId takes.
	 */
	private void Add_BookMarker_AlertDialog() {
		new AlertDialog.Builder(TravelbookActivityThree.this).setTitle("添加书签")
				.setMessage("你确定把此页添加为书签吗！").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Cursor c = bookmarkerDb
										.getBookMarker(titletext);
								if (c.getCount() == 0) {
									bookmarkerDb.createBookMarker(titletext,
											position + "", (currentPage + 1)
													+ "");
								} else {
									bookmarkerDb.updateBookMarker(titletext,
											(currentPage + 1) + "");
								}
								c.close();
								// If a bookmark list is registered in Utils.bookmarkers, the first
								// one is re-rendered to show the change; failures are only
								// printed.
								if (Utils.bookmarkers.size() != 0) {
									try {
										Utils.bookmarkers.get(0)
												.renderListView();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	public void isBookMarker() {
		// Page 1 is already on screen after setup, so only other pages trigger a jump.
		if (pageid != 0 && pageid != 1) {
			goPageId(pageid);
		}
	}

	@Override
	public void OnViewChange(int view) {
		// Called with the new 0-based screen. A forward step to screen view loads page view+2 and
		// drops page view-1, keeping the current page and its two neighbours. A backward step
		// loads page view and drops page view+3. The bounds, taken from the photo path count, skip
		// steps whose pages would fall outside 1..pageCount, and they skip forward steps to
		// screens 0 and 1, whose pages 1 to 3 were loaded at start. E.g. with 10 pages, moving
		// forward to screen 8 loads page 10, and screen 9 changes nothing.
		System.out.println(">>>>>>>>>>>>>>>>>>view=" + view);
		System.out.println(">>>>>>>>>>>>>>>>>>values=" + values.size());
		isOnCLICK = false;
		if (currentPage < view && view > 1 && view < currentpagephotopaths.size() - 1) {
			changePage(view + 2, view - 1);
		} else if (currentPage > view && view > 0 && view < currentpagephotopaths.size() - 2) {
			changePage(view, view + 3);
		}
		currentPage = view;
		menunameText.setText(currentpagetitles.get(currentPage + 1));
		pageidText.setText(String.valueOf(currentPage + 1) + "/" + pageCount);
	}

	@Override
	public void OnViewClick() {
		// Toggles the bars with their slide animations unless a page change has happened since the
		// last call; the flag is re-armed on every call.
		if (isOnCLICK) {
			if (isVISIBLE) {
				top.startAnimation(mtopShowAction);
				bottom.startAnimation(mbottomShowAction);
				top.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				isVISIBLE = false;
			} else {
				top.startAnimation(mtopHiddenAction);
				bottom.startAnimation(mbottomHiddenAction);
				top.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
				isVISIBLE = true;
			}
		}
		isOnCLICK = true;
	}

	@Override
	protected void onDestroy() {
		// Closes the three adapters opened in initView and drops all per-page state; of the
		// bitmaps, only photo and textbg, the last ones decoded, are recycled here.
		super.onDestroy();
		ebookcatalogDb.close();
		ebookpageDb.close();
		bookmarkerDb.close();
		values.clear();
		views.clear();
		currentpagedescs.clear();
		currentpagephotopaths.clear();
		currentpagetitles.clear();
		catalogs.clear();
		catalogpages.clear();
		catalognames.clear();
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
		if (textbg != null && !textbg.isRecycled()) {
			textbg.recycle();
			textbg = null;
		}
		System.gc();
	}
}
