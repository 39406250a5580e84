/*
 * Full-screen reader for one guide e-book, whose pages, catalogue and bookmark come from three
 * database adapters and whose images are files unpacked under the guide folder. Creation shows a
 * progress dialog and posts to a main-thread Handler, which builds the views, wires the listeners
 * and then closes the dialog. Every page turn, whether from the bottom buttons, a horizontal
 * fling, the menu button or a catalogue tap, appends a view to a ViewFlipper, animates to it and
 * removes the old one. The counter pageid, mirrored in Utils.id, and menupageid decide which
 * cursor row is loaded and whether the menu page with its bars is showing.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.guide.BookMarkerDbAdapter;
import com.talvetro.ego.db.guide.EbookCatelogDbAdapter;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 指南电子书
 * 
 * @ClassName: TravelbookActivityTwo
 */
public class TravelbookActivityTwo extends Activity implements
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener {
	/** 电子书主题名称 */
	private String titletext;
	/** 电子书主题在指南中的位置 */
	private int position;
	/** 电子书当前页的pageid */
	private int pageid;

	/** 小标题背景textbg，背景图片photo，封面图片pic */
	private Bitmap textbg, photo, pic;
	/** 解压文件的主路径 */
	private String path;
	/** 电子书zip存放路径名称 */
	private String zipfile;

	/** 电子书主题目录数据库 */
	private EbookCatelogDbAdapter ebookcatalogDb;
	/** 电子书主题页面数据库 */
	private EbookPagesDbAdapter ebookpageDb;
	/** 书签管理数据库 */
	private BookMarkerDbAdapter bookmarkerDb;
	/** 分享按钮 */
	private ImageButton share;
	/** layout是主活动的主布局 */
	private ViewFlipper layout;
	/**
	 * Top and bottom bars. They stay hidden on content pages until a tap on the page toggles them,
	 * and they are shown whenever a turn lands on the menu page.
	 */
	private RelativeLayout top, bottom;
	/** 电子书的主页menu */
	private GridView menu;
	/**
	 * Text and image path of the page last loaded as content, or the cover's image path; both are
	 * handed to the share popup.
	 */
	private String currentpagedesc, currentpagephotopath;
	/** 电子书的顶部栏 */
	private TextView title;
	/** 布局所用的LayoutInflater */
	private LayoutInflater inflater;
	int currentLayoutState = 0;
	/**
	 * Minimum horizontal travel, in pixels, between the start and end of a fling before onFling
	 * turns the page.
	 */
	int fling_distance = 100;
	/**
	 * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it.
	 */
	int fling_velocity = 200;
	/**
	 * Created in initView and fed every touch from the flipper, the menu grid and the page text
	 * through onTouch.
	 */
	GestureDetector myGesture;
	/** 电子书的顶部栏的返回书架 */
	private ImageView ebook_shujia;
	/** 电子书的顶部栏的返回到电子书主页 */
	private ImageView ebook_menu;
	/** 电子书的顶部栏的添加书签 */
	private ImageView ebook_shuqian;
	/** 电子书的底部栏的电子书向前翻页 */
	private ImageView ebook_back;
	/** 电子书的底部栏的电子书向后翻页 */
	private ImageView ebook_front;
	/** ProgressDialog实例 */
	private ProgressDialog pd;
	/** 界面状态标志 */
	private boolean isVISIBLE = true, isSELECTMENU = true, isOnCLICK = true;
	/** 定时机制所用的分钟分量，秒分量 */
	private int minute, second;
	/** 电子书菜单页的pageid */
	private int menupageid;
	/** 采用Handler机制实现多线程操作 */
	Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs there even
		// though message 1 is posted from a worker thread. View setup therefore happens after
		// onCreate returns, and message 2, queued only once setup is done, closes the loading
		// dialog.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initView();
				initListener();
				handler.sendEmptyMessage(2);
				break;
			// Message 3 also closes the dialog, and adds a publish-success toast.
			case 3:
				pd.dismiss();
				Toast.makeText(TravelbookActivityTwo.this, "发布成功！",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				pd.dismiss();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Recently decoded page bitmaps. They are kept so that the oldest can be recycled on later
	 * turns; gofront and goback cap the list.
	 */
	private ArrayList<Bitmap> oldphotos = new ArrayList<Bitmap>();
	/**
	 * Processed page text keyed by cursor row. It is filled when a row is first decoded and read
	 * when that row becomes the current page.
	 */
	private HashMap<Integer, String> currentpagedescs = new HashMap<Integer, String>();
	/**
	 * Parallel lists behind the catalogue grid: icon (a resource id as text, or an image file
	 * path), label and target page. Index i in each matches grid position i, which onItemClick
	 * relies on.
	 */
	private ArrayList<String> catalogs = new ArrayList<String>();
	private ArrayList<Integer> catalogpages = new ArrayList<Integer>();
	private ArrayList<String> catalognames = new ArrayList<String>();
	/**
	 * Menu views cached by cursor row. Only mode 0 loads store here, so content pages are rebuilt
	 * on every visit.
	 */
	private HashMap<Integer, View> pageviews = new HashMap<Integer, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With the extras absent, position defaults to 1 and pageid to 1. Any pageid other than 0
		// makes isBookMarker jump past the first view.
		titletext = getIntent().getStringExtra("title");
		position = getIntent().getIntExtra("position", 1);
		pageid = getIntent().getIntExtra("pageid", 1);

		path = GlobalStatic.baseSaveUrl + "/guide";
		// zipfile is the zip name up to its first dot, e.g. "book.zip" gives "book", and names the
		// unpacked folder under path.
		String zipName = GuideDates.zipfile1.get(position);
		int index = zipName.indexOf(".");
		zipfile = zipName.substring(0, index);

		inflater = (LayoutInflater) TravelbookActivityTwo.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.guide_travebook1);

		// Shown before the post below and closed only by message 2, so it covers the whole setup.
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中，请稍等......");
		pd.show();

		// The thread only posts message 1; all database and view work then runs on the main thread
		// through the handler.
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	/** 加载数据库和相关操作 */
	private void initView() {

		// 建立连接
		ebookcatalogDb = new EbookCatelogDbAdapter(this);
		ebookpageDb = new EbookPagesDbAdapter(this);
		bookmarkerDb = new BookMarkerDbAdapter(this);
		// The adapters must be open before addEbookPage and the menu builders query them.
		ebookcatalogDb.open();
		ebookpageDb.open();
		bookmarkerDb.open();

		layout = (ViewFlipper) findViewById(R.id.ebook1);
		layout.setClickable(true);

		myGesture = new GestureDetector(this);

		top = (RelativeLayout) this.findViewById(R.id.guidebook_top1);
		bottom = (RelativeLayout) this
				.findViewById(R.id.guide_ebookbottommenu1);

		// Both bars start hidden, so the reader opens on the page alone.
		top.setClickable(true);
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);

		title = (TextView) this.findViewById(R.id.travel_title1);
		title.setText(titletext);
		share = (ImageButton) this.findViewById(R.id.guide_share1);
		ebook_shujia = (ImageView) this.findViewById(R.id.guide_ebook_shujia1);
		ebook_menu = (ImageView) this.findViewById(R.id.guide_ebook_menu1);
		ebook_shuqian = (ImageView) this.findViewById(R.id.guide_ebook_shuqian1);
		ebook_back = (ImageView) this.findViewById(R.id.guide_ebook_back1);
		ebook_front = (ImageView) this.findViewById(R.id.guide_ebook_front1);

		// Row 0 in mode 0 becomes the first view and sets menupageid: 1 for a cover row, 0
		// otherwise. isBookMarker reads menupageid next, so this call must come first.
		addEbookPage(0, 0);

		// 判断是否有书签，并跳转
		isBookMarker();

	}

	/** 监听器 */
	private void initListener() {
		// The activity handles touch on the flipper. Its gesture detector turns flings into page
		// turns, while plain clicks toggle the bars.
		layout.setOnTouchListener(this);
		layout.setOnClickListener(isvisiblelistener);
		share.setOnClickListener(sharelistener);
		ebook_shujia.setOnClickListener(ebook_shujialistener);
		ebook_menu.setOnClickListener(ebook_menulistener);
		ebook_shuqian.setOnClickListener(ebook_shuqianlistener);
		ebook_back.setOnClickListener(gobacklistener);
		ebook_front.setOnClickListener(gofrontlistener);
	}

	/** 添加封面页面 */
	private View addCoverView() {
		// Builds the cover from page 1's image column, decoded at half width and height, as the
		// background of the whole view. pic keeps the bitmap so onDestroy can recycle it.
		View coverview = inflater.inflate(R.layout.guide_ebook_cover, null);
		BitmapDrawable draw;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Cursor c = ebookpageDb.getEbookPage(titletext, 1 + "");
		// Managed by the activity, which is why the cursor is not closed here.
		startManagingCursor(c);
		pic = BitmapFactory.decodeFile(path + "/" + zipfile + "/"
				+ c.getString(3), options);
		draw = new BitmapDrawable(pic);
		coverview.setBackgroundDrawable(draw);
		return coverview;
	}

	/** 添加电子书菜单页面 */
	private View addEbookMenuView() {
		View ebookmenuview = inflater
				.inflate(R.layout.guide_ebookmain, null);
		ebookmenuview.setBackgroundResource(R.color.white);
		menu = (GridView) ebookmenuview.findViewById(R.id.travel_menu);
		String icon, menuname, name, is_show;
		// A catalogue row whose column 8 is null or "1" adds one grid entry; any other value hides
		// that row.
		Cursor catalogcur = ebookcatalogDb.getEbookCatelogs(titletext);
		// With no catalogue rows, the grid gets no adapter and no listeners.
		if (catalogcur.getCount() != 0) {
			menu.setNumColumns(1);
			menu.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			menu.setVerticalSpacing(3); // GridView网格的纵向间
			for (int i = 0; i < catalogcur.getCount(); i++) {
				catalogcur.moveToPosition(i);
				is_show = catalogcur.getString(8);
				if (is_show == null) {
					is_show = "1";
				}
				if (is_show.equals("1")) {
					menuname = catalogcur.getString(2).trim();
					name = menuname;
					// Known section names use a bundled drawable id, stored as text because
					// SimpleAdapter binds a numeric string to an ImageView as a resource id.
					// Column 4 is the page that the entry jumps to.
					if (name.equals("印象")) {
						icon = String.valueOf(R.drawable.ebook_impressionsmenu);
						catalogs.add(icon);
						catalognames.add("印象");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("景点")) {
						icon = String.valueOf(R.drawable.ebook_scenicmenu);
						catalogs.add(icon);
						catalognames.add("景点");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("推荐线路")) {
						icon = String.valueOf(R.drawable.ebook_circuitmenu);
						catalogs.add(icon);
						catalognames.add("推荐线路");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("酒店")) {
						icon = String.valueOf(R.drawable.ebook_hotelmenu);
						catalogs.add(icon);
						catalognames.add("酒店");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("美食")) {
						icon = String.valueOf(R.drawable.ebook_foodmenu);
						catalogs.add(icon);
						catalognames.add("美食");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("交通")) {
						icon = String.valueOf(R.drawable.ebook_trafficmenu);
						catalogs.add(icon);
						catalognames.add("交通");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("娱乐")) {
						icon = String.valueOf(R.drawable.ebook_amusementmenu);
						catalogs.add(icon);
						catalognames.add("娱乐");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("购物")) {
						icon = String.valueOf(R.drawable.ebook_shopping);
						catalogs.add(icon);
						catalognames.add("购物");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("区内交通")) {
						icon = String.valueOf(R.drawable.ebook_trafficmenu);
						catalogs.add(icon);
						catalognames.add("区内交通");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("封面")) {
						icon = String.valueOf(R.drawable.ebook_cover1);
						catalogs.add(icon);
						catalognames.add("封面");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("解读")) {
						icon = String.valueOf(R.drawable.ebook_explain);
						catalogs.add(icon);
						catalognames.add("解读");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("最佳旅游时间")) {
						icon = String.valueOf(R.drawable.ebook_time);
						catalogs.add(icon);
						catalognames.add("最佳旅游时间");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("特产")) {
						icon = String.valueOf(R.drawable.ebook_product);
						catalogs.add(icon);
						catalognames.add("特产");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else if (name.equals("文化")) {
						icon = String.valueOf(R.drawable.ebook_culture);
						catalogs.add(icon);
						catalognames.add("文化");
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					} else {
						// Any other name uses an image file from the unpacked book folder, named
						// in column 3. Before that, the base folder is resolved again from SD card
						// availability and stored globally.
						GlobalStatic.sdfla = CommonUtil.checkSDCard();
						if (GlobalStatic.sdfla) {
							GlobalStatic.baseSaveUrl = "/sdcard/ego";
						} else {
							GlobalStatic.baseSaveUrl = getApplicationInfo().dataDir
									+ "/ego";
						}
						icon = GlobalStatic.baseSaveUrl + "/guide/" + zipfile
								+ "/" + catalogcur.getString(3);
						catalogs.add(icon);
						catalognames.add(name);
						catalogpages.add(Integer.parseInt(catalogcur
								.getString(4)));
					}
				}
			}
			// The grid also gets this activity as its touch listener, so flings on the menu turn
			// pages too.
			menu.setAdapter(getCatelogMenuAdapter(catalogs, catalognames));
			menu.setOnItemClickListener(this);
			menu.setOnTouchListener(this);
		}
		// Closed here because, unlike the cover cursor, it is not managed by the activity.
		catalogcur.close();

		return ebookmenuview;
	}

	/** 添加电子书正常页面 */
	private View addEbookPageView(int type, int mode, Drawable pagebackground,
			String maintext, Drawable textbg, String main_title, int textcolor) {
		View pageview = null;
		TextView title = null;
		TextView main = null;
		// Type 1 with mode 1 uses the explain layout: a picture plus scrollable text. Type 1 with
		// any other mode shows only the background, with the title and text hidden.
		if (type == 1) {
			if (mode == 1) {
				pageview = inflater.inflate(R.layout.guide_ebook_explain,
						null);
				ImageView pic = (ImageView) pageview
						.findViewById(R.id.ebook_explainpic);
				TextView scrollmaintext = (TextView) pageview
						.findViewById(R.id.ebook_explaintext);
				scrollmaintext.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				pic.setBackgroundDrawable(pagebackground);
				scrollmaintext.setText(maintext);
				scrollmaintext.setTextSize(MoreGuide.textsize);
				scrollmaintext.setTextColor(textcolor);
				// Text views forward touches to the gesture detector, so a fling over scrolling
				// text still turns the page.
				scrollmaintext.setOnTouchListener(this);
			} else {
				pageview = inflater.inflate(R.layout.guide_ebook, null);
				title = (TextView) pageview
						.findViewById(R.id.ebook_text_title);
				main = (TextView) pageview.findViewById(R.id.ebook_text);
				main.setMovementMethod(ScrollingMovementMethod.getInstance());
				pageview.setBackgroundDrawable(pagebackground);
				main.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
			}
		} else if (type == 2) {
			// Type 2 puts the text over its own background and the page image on the inner
			// ebook_imagebg layout.
			pageview = inflater.inflate(R.layout.guide_ebook, null);
			RelativeLayout layout = (RelativeLayout) pageview
					.findViewById(R.id.ebook_imagebg);
			title = (TextView) pageview.findViewById(R.id.ebook_text_title);
			main = (TextView) pageview.findViewById(R.id.ebook_text);
			main.setMovementMethod(ScrollingMovementMethod.getInstance());
			main.setBackgroundDrawable(textbg);
			main.setText(maintext);
			main.setTextSize(MoreGuide.textsize);
			main.setTextColor(textcolor);
			main.setOnTouchListener(this);
			layout.setBackgroundDrawable(pagebackground);
			title.setText(main_title);
		}else if(type == 3){
			// Type 3 matches type 2, except that the page image fills the whole view.
			pageview = inflater.inflate(R.layout.guide_ebook, null);
			title = (TextView) pageview.findViewById(R.id.ebook_text_title);
			main = (TextView) pageview.findViewById(R.id.ebook_text);
			main.setMovementMethod(ScrollingMovementMethod.getInstance());
			main.setBackgroundDrawable(textbg);
			main.setText(maintext);
			main.setTextSize(MoreGuide.textsize);
			main.setTextColor(textcolor);
			main.setOnTouchListener(this);
			pageview.setBackgroundDrawable(pagebackground);
			title.setText(main_title);
		}
		// Any other type returns null.
		return pageview;
	}

	/** 电子书主页目录菜单的跳转监听器 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Utils.id takes the target page of the tapped entry; catalogpages is indexed by grid
		// position.
		Utils.id = catalogpages.get(position);

		// isSELECTMENU is false after a turn away from the menu page; a click that arrives then
		// only sets it back instead of jumping.
		if (isSELECTMENU) {
			// Forward jump: row target-1 is loaded as content, keeping the rule that pageid p
			// shows row p-1. For example, target 5 loads row 4 and pageid becomes 5.
			if (Utils.id > pageid) {
				addEbookPage(Utils.id - 1, 1);
				layout.setInAnimation(inFromRight());
				layout.setOutAnimation(outToLeft());
				layout.showNext();
				layout.removeViewAt(0);
			} else if (Utils.id == pageid) {
				addEbookPage(0, 0);
				layout.setInAnimation(inFromLeft());
				layout.setOutAnimation(outToRight());
				layout.showNext();
				layout.removeViewAt(0);
				Utils.id--;
			}
			pageid = Utils.id;
			// After a jump the bars hide and the flipper takes clicks again.
			top.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			isVISIBLE = true;
			layout.setClickable(true);
		} else {
			isSELECTMENU = true;
		}
	}

	/** 创建目录菜单适配器 */
	private SimpleAdapter getCatelogMenuAdapter(ArrayList<String> catalogs,
			ArrayList<String> catalognames) {
		// One map per entry. Its keys match the from array, binding the icon to menu_icon and the
		// label to ebook_menu_text.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < catalogs.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", catalogs.get(i));
			map.put("itemname", catalognames.get(i));
			data.add(map);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.guide_menu_row, new String[] { "itemImage",
						"itemname" }, new int[] { R.id.menu_icon,
						R.id.ebook_menu_text });
		return simperAdapter;
	}

	/** 添加书签的事件监听 */
	private View.OnClickListener ebook_shuqianlistener = new View.OnClickListener() {
		public void onClick(View v) {
			Add_BookMarker_AlertDialog();
		}
	};

	/**
	 * Toggles both bars on a tap. gofront and goback clear isOnCLICK, so the first click after a
	 * page turn only re-arms the flag.
	 */
	private View.OnClickListener isvisiblelistener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isOnCLICK) {
				if (isVISIBLE) {
					top.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					isVISIBLE = false;
				} else {
					top.setVisibility(View.GONE);
					bottom.setVisibility(View.GONE);
					isVISIBLE = true;
				}
			}

			isOnCLICK = true;
		}
	};
	private View.OnClickListener sharelistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Shares the current page's text and image path, anchored to the share button.
			ShareGuidePopupWindow shareguide = new ShareGuidePopupWindow(
					TravelbookActivityTwo.this, share, currentpagedesc,
					currentpagephotopath);
			shareguide.show_ShareGuidePopupWindow();
		}

	};

	private View.OnClickListener ebook_shujialistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes the reader; onDestroy then releases the databases and bitmaps.
			finish();
		}

	};
	private View.OnClickListener ebook_menulistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Does nothing when already on the menu page. Otherwise it loads the menu row (row 0
			// or row 1, per menupageid) in mode 0 and slides it in from the side that matches its
			// place relative to the current page.
			if (pageid != menupageid) {
				if (menupageid == 0) {
					addEbookPage(0, 0);
				} else if (menupageid == 1) {
					addEbookPage(1, 0);
				}

				if (pageid < menupageid) {
					layout.setInAnimation(inFromRight());
					layout.setOutAnimation(outToLeft());

				} else {
					layout.setInAnimation(inFromLeft());
					layout.setOutAnimation(outToRight());
				}
				// showNext moves to the view just appended, and removeViewAt(0) drops the old one,
				// leaving a single child. Without the removal, the flipper would grow on every
				// turn.
				layout.showNext();
				layout.removeViewAt(0);
				pageid = menupageid;
				Utils.id = pageid;
				// On the menu page the flipper stops taking clicks, so taps there leave the bars
				// as they are.
				layout.setClickable(false);
				isSELECTMENU = true;
			}
		}

	};

	private View.OnClickListener gobacklistener = new View.OnClickListener() {
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			// Debounce shared with every page-turn path. The first press, or one made while the
			// stored minute or second is 0, always turns the page. Otherwise, in the same clock
			// minute it turns only if the clock second has risen. For example, after a press at
			// 15:30, a press at 15:31 or 16:10 turns but one at 15:20 does not. In any other
			// clock minute, including after the hour rolls over, it turns. The stored time is
			// refreshed even when a press is ignored.
			if (minute == 0 || second == 0) {
				goback();
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			} else {
				if (minute == c.get(Calendar.MINUTE)) {
					if (second < c.get(Calendar.SECOND)) {
						goback();
					}
				} else {
					goback();
				}
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			}
		}

	};
	private View.OnClickListener gofrontlistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same minute/second debounce as the back button, calling gofront.
			Calendar c = Calendar.getInstance();
			if (minute == 0 || second == 0) {
				gofront();
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			} else {
				if (minute == c.get(Calendar.MINUTE)) {
					if (second < c.get(Calendar.SECOND)) {
						gofront();
					}
				} else {
					gofront();
				}
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			}
		}
	};

	/**
	 * 添加电子书页
	 * 
	 * @param id
	 *            要加载的页面编号
	 * @param mode
	 *            mode=0加载菜单页（缓存于pageviews中），mode=1加载内容页
	 */
	private void addEbookPage(int id, int mode) {
		// The cursor lists every page of this book, and position id picks the row.
		Cursor cursor = ebookpageDb.getEbookPages(titletext);
		cursor.moveToPosition(id);
		int type = 1;
		Drawable pagebackground = null;
		Drawable textbg = null;
		String maintext = null, main_title = null;
		int textcolor = Color.BLACK;
		View pageview;
		String menuname;
		// Mode 0 looks up the cache by id and mode 1 by id+1; only mode 0 loads store entries,
		// under id.
		if (mode == 0) {
			pageview = pageviews.get(id);
		} else {
			pageview = pageviews.get(id + 1);
		}
		if (pageview == null) {
			// Column 8 is the layout type, taken as 1 when it is null or empty.
			if (cursor.getString(8) == null || cursor.getString(8).equals("")) {
				type = 1;
			} else {
				type = Integer.parseInt(cursor.getString(8).trim());
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
			options.inSampleSize = 2;
			photo = BitmapFactory.decodeFile(path + "/" + zipfile + "/"
					+ cursor.getString(3), options);
			pagebackground = new BitmapDrawable(photo);
			// In column 4's text, "#-#-#-" must be replaced before "#-#-", or it would leave a
			// stray "#-". "#+" becomes four spaces. For example, "a#-#-#-b#+c" becomes "a", a
			// newline, then "b    c".
			String text1 = cursor.getString(4);
			if (text1.contains("#-#-#-")) {
				text1 = text1.replace("#-#-#-", "\n");
			}
			if (text1.contains("#-#-")) {
				text1 = text1.replace("#-#-", "\n");
			}
			maintext = text1.replace("#+", "    ");
			currentpagedescs.put(id, maintext);
			main_title = cursor.getString(5);

			// Column 7 names an optional text background image; when it is empty, the local textbg
			// stays null.
			if (cursor.getString(7) == null || cursor.getString(7).equals(""))
				;
			else {
				this.textbg = BitmapFactory.decodeFile(path + "/" + zipfile + "/"
						+ cursor.getString(7), options);
				textbg = new BitmapDrawable(this.textbg);
			}
			// Column 9 holds a colour inside a CDATA wrapper, and the wrapper is stripped, e.g.
			// "![CDATA[#FFFFFF]]" gives "FFFFFF" and white text. Only 000000, FFFFFF and AAAAAA
			// are recognised; anything else keeps black.
			String textcolor2 = cursor.getString(9) == null ? null : cursor.getString(9).trim()
					.replace("![CDATA[#", "").replace("]]", "");
			if (textcolor2 == null || textcolor2.equals("")) {

			} else {
				if (textcolor2.equals("000000")) {
					textcolor = Color.BLACK;
				} else if (textcolor2.equals("FFFFFF")) {
					textcolor = Color.WHITE;
				} else if (textcolor2.equals("AAAAAA")) {
					textcolor = Color.GRAY;
				}
			}
		}
		// Column 6 is the section name. It is read for cached and uncached rows alike and decides
		// how the row is shown.
		menuname = cursor.getString(6).trim();
		// A cover is never cached. It sets menupageid to 1, so the menu is loaded from row 1, one
		// view after the cover.
		if (menuname.equals("封面")) {
			if (pageview == null) {
				pageview = addCoverView();
			}
			layout.addView(pageview);
			menupageid = 1;
			currentpagephotopath = path + "/" + zipfile + "/"
					+ cursor.getString(3);
			// photo is the bitmap decoded above, or the previous one if this row came from the
			// cache.
			oldphotos.add(photo);
		} else if (menuname.equals("解读")) {
			// A 解读 row in mode 0 is the menu, and only row 0 sets menupageid to 0. In mode 1 it is
			// a content page built with mode 1, so type 1 uses the explain layout.
			if (mode == 0) {
				if (pageview == null) {
					pageview = addEbookMenuView();
					pageviews.put(id, pageview);
				}
				if (id == 0) {
					menupageid = 0;
					oldphotos.add(photo);
				}

				layout.addView(pageview);

			} else if (mode == 1) {
				if (pageview == null) {
					pageview = addEbookPageView(type, 1, pagebackground,
							maintext, textbg, main_title, textcolor);
				}
				layout.addView(pageview);
				currentpagephotopath = path + "/" + zipfile + "/"
						+ cursor.getString(3);

				currentpagedesc = currentpagedescs.get(id);
			}
		} else {
			// Rows with other names also build the menu in mode 0. In mode 1 they build a content
			// page with mode 2, so type 1 shows only its background.
			if (mode == 0) {
				if (pageview == null) {
					pageview = addEbookMenuView();
					pageviews.put(id, pageview);
				}
				if (id == 0) {
					menupageid = 0;
					oldphotos.add(photo);
				}

				layout.addView(pageview);
			} else if (mode == 1) {
				if (pageview == null) {
					pageview = addEbookPageView(type, 2, pagebackground,
							maintext, textbg, main_title, textcolor);
				}
				layout.addView(pageview);
				currentpagephotopath = path + "/" + zipfile + "/"
						+ cursor.getString(3);
				currentpagedesc = currentpagedescs.get(id);
			}

		}
		cursor.close();
	}

	// 前进
	private void gofront() {
		Cursor cur = ebookpageDb.getEbookPages(titletext);
		// pageid p shows cursor row p-1 on content pages, and 0 is the first view, so going
		// forward loads row p. With 10 rows, pageid 9 loads row 9 and becomes 10; after that, the
		// last-page toast shows.
		if (pageid < cur.getCount()) {
			if (pageid > 0) {
				addEbookPage(pageid, 1);
			} else {
				// From pageid 0: without a cover, row 0 is shown again as content; with a cover,
				// row 1 is shown as the menu.
				if (menupageid == 0) {
					addEbookPage(0, 1);
				} else if (menupageid == 1) {
					addEbookPage(1, 0);
				}
			}
			layout.setInAnimation(inFromRight());
			layout.setOutAnimation(outToLeft());
			layout.showNext();
			// pageid and Utils.id move together, and the bookmark dialog saves Utils.id.
			pageid++;
			Utils.id = pageid;
			layout.removeViewAt(0);
			// oldphotos holds at most three bitmaps. Past two, the oldest is recycled unless it
			// already is, and replaced by the new photo.
			if (oldphotos.size() > 2) {
				Bitmap oldphoto = oldphotos.get(0);
				if (!oldphoto.isRecycled()) {
					oldphoto.recycle();
				}
				oldphotos.remove(0);
				oldphotos.add(photo);
			} else {
				oldphotos.add(photo);
			}

		} else {
			Toast.makeText(TravelbookActivityTwo.this, "已经是最后一页了！",
					Toast.LENGTH_SHORT).show();
		}

		// Runs even when no turn happened. Landing on the menu page shows both bars, marks the
		// menu as selectable and stops flipper clicks; any other page re-enables clicks.
		if (pageid == menupageid) {
			isSELECTMENU = true;
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			layout.setClickable(false);
		} else {
			isSELECTMENU = false;
			layout.setClickable(true);
		}
		// Makes the next flipper click only re-arm the flag; see isvisiblelistener.
		isOnCLICK = false;
		cur.close();
	}

	// 倒退
	private void goback() {
		Cursor cur = ebookpageDb.getEbookPages(titletext);
		// Going back from pageid p loads the view for p-1. Pageid 1 returns to the first view, and
		// pageid 2 goes to row 0 as content or to the menu row 1. Higher values load row p-2, e.g.
		// pageid 5 loads row 3 and becomes 4.
		if (pageid > 0) {
			if (pageid == 1) {
				addEbookPage(0, 0);
			} else if (pageid == 2) {
				if (menupageid == 0) {
					addEbookPage(0, 1);
				} else if (menupageid == 1) {
					addEbookPage(1, 0);
				}
			} else {
				addEbookPage(pageid - 2, 1);
			}

			layout.setInAnimation(inFromLeft());
			layout.setOutAnimation(outToRight());
			layout.showNext();
			pageid--;
			Utils.id = pageid;
			layout.removeViewAt(0);
			if (oldphotos.size() > 2) {
				Bitmap oldphoto = oldphotos.get(0);
				if (!oldphoto.isRecycled()) {
					oldphoto.recycle();
				}
				oldphotos.remove(0);
				oldphotos.add(photo);
			} else {
				oldphotos.add(photo);
			}
		} else {
			Toast.makeText(TravelbookActivityTwo.this, "已经是第一页了！",
					Toast.LENGTH_SHORT).show();
		}

		if (pageid == menupageid) {
			isSELECTMENU = true;
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			layout.setClickable(false);
		} else {
			isSELECTMENU = false;
			layout.setClickable(true);
		}
		isOnCLICK = false;
		cur.close();
	}

	/** 判断是否有书签的方法 */
	private void isBookMarker() {
		// A nonzero pageid jumps straight to that page with the same numbering: row pageid-1 as
		// content, or, for pageid 1 when a cover exists, the menu row. This depends on menupageid
		// being set by the first addEbookPage call.
		if (pageid != 0) {
			Utils.id = pageid;
			if (pageid == 1) {
				if (menupageid == 0) {
					addEbookPage(0, 1);
				} else if (menupageid == 1) {
					addEbookPage(1, 0);
					// As in gofront, the menu page shows its bars right away and stops flipper
					// clicks.
					isSELECTMENU = true;
					top.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					layout.setClickable(false);
				}
			} else {
				addEbookPage(pageid - 1, 1);
			}

			layout.setInAnimation(inFromRight());
			layout.setOutAnimation(outToLeft());
			layout.showNext();
			layout.removeViewAt(0);
		}

	}

	/** 添加书签的方法 */
	private void Add_BookMarker_AlertDialog() {
		new AlertDialog.Builder(TravelbookActivityTwo.this)
				.setTitle("添加书签")
				.setMessage("你确定把此页添加为书签吗！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// One bookmark row per title. The first save creates it with the
								// guide position; later saves only update its page.
								Cursor cur1 = bookmarkerDb
										.getBookMarker(titletext);
								if (cur1.getCount() == 0) {
									bookmarkerDb.createBookMarker(titletext, position
											+ "", Utils.id + "");
								} else {
									bookmarkerDb.updateBookMarker(titletext, Utils.id + "");
								}
								cur1.close();

								// Refreshes the first registered bookmark list so it shows the new
								// page; any failure there is only logged.
								if (Utils.bookmarkers.size() != 0) {
									try {
										Utils.bookmarkers.get(0).renderListView();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Only onFling acts; each of these other callbacks returns false or does nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// 前进
		if (e1.getX() - e2.getX() > fling_distance
				&& Math.abs(velocityX) > fling_velocity) {
			Calendar c = Calendar.getInstance();
			if (minute == 0 || second == 0) {
				gofront();
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			} else {
				if (minute == c.get(Calendar.MINUTE)) {
					if (second < c.get(Calendar.SECOND)) {
						gofront();
					}
				} else {
					gofront();
				}
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			}
		}
		// 倒退
		else if (e2.getX() - e1.getX() > fling_distance
				&& Math.abs(velocityX) > fling_velocity) {
			Calendar c = Calendar.getInstance();
			if (minute == 0 || second == 0) {
				goback();
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			} else {
				if (minute == c.get(Calendar.MINUTE)) {
					if (second < c.get(Calendar.SECOND)) {
						goback();
					}
				} else {
					goback();
				}
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
			}
		}
		// Returning false lets the touched view run its own handling, including the click that
		// isvisiblelistener receives.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, which is false for flings, so the view still processes
		// the event.
		return myGesture.onTouchEvent(event);
	}

	/** 翻页动画实现和实例方法 */
	public Animation inFromRight() {
		// Slides in from one parent width to the right over 400 ms, accelerating. Forward turns
		// pair this with outToLeft, and back turns pair inFromLeft with outToRight.
		TranslateAnimation inFromRight = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, +1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(400);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public Animation outToRight() {
		TranslateAnimation outToRight = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, +1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		outToRight.setDuration(400);
		outToRight.setInterpolator(new AccelerateInterpolator());
		return outToRight;
	}

	public Animation inFromLeft() {
		TranslateAnimation inFromLeft = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(400);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	public Animation outToLeft() {
		TranslateAnimation outtoLeft = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(400);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Utils.id is shared across screens, so it is reset to 0 when this reader closes.
		Utils.id = 0;
		ebookcatalogDb.close();
		ebookpageDb.close();
		bookmarkerDb.close();
		catalogs.clear();
		catalogpages.clear();
		catalognames.clear();
		pageviews.clear();
		currentpagedescs.clear();
		// Recycles the cover, the last page photo and the last text background to free their pixel
		// memory.
		if (pic != null && !pic.equals("")) {
			pic.recycle();
		}
		if (photo != null && !photo.equals("")) {
			photo.recycle();
		}
		if (textbg != null && !textbg.equals("")) {
			textbg.recycle();
		}
		// Walks backwards so that removing index i does not shift entries still to be visited.
		for (int i = oldphotos.size() - 1; i >= 0; i--) {
			oldphotos.get(i).recycle();
			oldphotos.remove(i);
		}
		// Only requests a collection after the bitmaps have been released.
		System.gc();
	}

}
