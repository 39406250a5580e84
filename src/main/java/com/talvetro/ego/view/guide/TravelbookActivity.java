/*
 * Shows one guide e-book page by page in a full-screen activity. It reads catalog, page and
 * bookmark rows through three database adapters that onCreate opens and onDestroy closes. onCreate
 * builds a catalog grid, inflates the menu, cover and explanation views once and wires the
 * bottom-bar buttons, then draws through goto_Pase, the single rendering path. goto_Pase picks a
 * layout from the page row's catalog name and type column, and stores the text and photo path the
 * share button passes on. The static Utils.id holds the current page for buttons, catalog clicks,
 * bookmarks and goto_Pase, and it keys the Utils bitmap maps so left pages can be recycled.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.db.guide.BookMarkerDbAdapter;
import com.talvetro.ego.db.guide.EbookCatelogDbAdapter;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TravelbookActivity extends Activity implements OnClickListener,OnLongClickListener{
	/**
	 * Book title from the intent; every catalog, page and bookmark query is keyed by it.
	 */
	private String titletext;
	private TextView title;
	private RelativeLayout toptitle;
	private LinearLayout ebookbottommenu;
	/**
	 * Index into GuideDates.zipfile1, defaulting to 1; it is also written into a new bookmark row.
	 */
	private int position;
	/**
	 * True while the top and bottom bars are hidden, so the next tap shows them; it starts true to
	 * match the GONE state set in onCreate.
	 */
	private boolean isVISIBLE = true;
	private LayoutInflater inflater;
	private LinearLayout layout;
	private RelativeLayout imagebg;
	private TextView texttitle,text,text1;
	/**
	 * v (catalog menu), v2 (cover) and v3 (explanation) are inflated once and re-added as needed,
	 * while v1 is inflated again for every regular page.
	 */
	private View v,v1,v2,v3;
	private EbookCatelogDbAdapter ebookcatalogDb;
	private EbookPagesDbAdapter ebookpageDb;
	private BookMarkerDbAdapter bookmarkerDb;
	private ImageView ebook_back,ebook_shujia,ebook_menu,ebook_shuqian,ebook_front;
	private Bitmap photo;
	private ImageView image2;
	private GridView menu;
	/**
	 * Page to open from the intent, defaulting to 1; isBookMarker jumps to it unless it is 0.
	 */
	private int pageid;
	private ImageButton share;
	private String path;  
	/**
	 * Text and photo path of the last rendered page, read by the share button at click time rather
	 * than at creation.
	 */
	private String currentpagedesc;
	private String currentpagephotopath;  
	/**
	 * Archive name cut at its first dot, e.g. "city.zip" gives "city"; it names the folder under
	 * path that holds the page images.
	 */
	private String zipfile; 
	//存储目录图标集合
	private ArrayList<String> catalogs = new ArrayList<String>(); 
	//单子目录下的文件索引
	private ArrayList<Integer> catalogpages = new ArrayList<Integer>();
	//子目录名称
	private ArrayList<String> catalognames = new ArrayList<String>();
	
	/**
	 * Caches the decoded cover background under key 0 so returning to the cover does not decode
	 * the file again.
	 */
	private HashMap<Integer, Bitmap> explainbg = new HashMap<Integer, Bitmap>(); 
	 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this precedes the
		// layout inflation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		titletext=getIntent().getStringExtra("title");
		position=getIntent().getIntExtra("position", 1);
		pageid=getIntent().getIntExtra("pageid", 1);
		setContentView(R.layout.guide_travebook);

		ebookcatalogDb = new EbookCatelogDbAdapter(this);
		ebookpageDb = new EbookPagesDbAdapter(this);
		bookmarkerDb = new BookMarkerDbAdapter(this);
		// These adapters stay open for the activity's lifetime and are closed in onDestroy.
		ebookcatalogDb.open();
		ebookpageDb.open();		
		bookmarkerDb.open();
		path = GlobalStatic.baseSaveUrl+"/guide";
		title = (TextView)findViewById(R.id.travel_title);
		title.setText(titletext); 
		
		share = (ImageButton)findViewById(R.id.guide_share);
		// The listener reads currentpagedesc and currentpagephotopath when tapped, so it always
		// shares whatever goto_Pase rendered last.
		share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ShareGuidePopupWindow shareguide =
					new ShareGuidePopupWindow(TravelbookActivity.this,share,currentpagedesc,currentpagephotopath);
				shareguide.show_ShareGuidePopupWindow();
			}
		}); 
		
		toptitle = (RelativeLayout)findViewById(R.id.guidebook_top);
		toptitle.setClickable(true);
		ebookbottommenu = (LinearLayout)findViewById(R.id.guide_ebookbottom); 
		// Bars start hidden; a tap on the page layout calls onClick to show them.
		toptitle.setVisibility(View.GONE);
		ebookbottommenu.setVisibility(View.GONE);
		
		layout = (LinearLayout)this.findViewById(R.id.ebook);
		layout.setOnClickListener(this);

		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
		//目录菜单页
		v = inflater.inflate(R.layout.guide_ebookmain, null);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		String zipName = GuideDates.zipfile1.get(position);
		// A name with no dot gives index -1, and substring(0, -1) then throws
		// StringIndexOutOfBoundsException.
		int index = zipName.indexOf(".");
		zipfile = zipName.substring(0,index);
		//添加封面
		v2 = inflater.inflate(R.layout.guide_ebook_cover, null);
		
		//设置菜单
		menu = (GridView)v.findViewById(R.id.travel_menu);
		//获取每个电子书的子目录
		Cursor catalogcur = ebookcatalogDb.getEbookCatelogs(titletext);
		// The grid is only configured and filled when the title has catalog rows; otherwise the
		// cursor is just closed.
		if(catalogcur.getCount() != 0)
		{
			menu.setNumColumns(1); 
			menu.setStretchMode(GridView.STRETCH_COLUMN_WIDTH); 
			menu.setVerticalSpacing(3);
			for(int i = 0;i < catalogcur.getCount();i++)
			{
				catalogcur.moveToPosition(i);
				// Column 8 is a show flag: a null value counts as shown, and any value other than
				// "1" hides the entry.
				String is_show = catalogcur.getString(8);
				if(is_show == null)
					is_show = "1";
				if(is_show.equals("1"))
				{
					String menuname = catalogcur.getString(2);
					String name = menuname; 
					// Each recognised name adds a bundled drawable id as a string; SimpleAdapter
					// parses such a string as a resource id when binding an ImageView. Each shown
					// row appends once to catalogs, catalognames and catalogpages, keeping the
					// three lists parallel so a grid position indexes all of them.
					if(name.equals("印象")) 
					{
						String icon = String.valueOf(R.drawable.ebook_impressionsmenu);
							catalogs.add(icon);
							catalognames.add("印象");
							// Column 4 is the entry's first page id; a non-numeric value makes
							// parseInt throw NumberFormatException.
							catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("景点"))
					{
						String icon = String.valueOf(R.drawable.ebook_scenicmenu);
								catalogs.add(icon); 
								catalognames.add("景点");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("推荐线路"))
					{
						String icon = String.valueOf(R.drawable.ebook_circuitmenu);
								catalogs.add(icon);
								catalognames.add("推荐线路");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("酒店"))
					{
						String icon = String.valueOf(R.drawable.ebook_hotelmenu);
								catalogs.add(icon);
								catalognames.add("酒店");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("美食"))
					{
						String icon = String.valueOf(R.drawable.ebook_foodmenu);
								catalogs.add(icon);
								catalognames.add("美食");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("交通"))
					{
						String icon = String.valueOf(R.drawable.ebook_trafficmenu);
								catalogs.add(icon);
								catalognames.add("交通");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("娱乐"))
					{
						String icon = String.valueOf(R.drawable.ebook_amusementmenu);
								catalogs.add(icon);
								catalognames.add("娱乐");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("购物"))
					{
						String icon = String.valueOf(R.drawable.ebook_shopping);
								catalogs.add(icon);
								catalognames.add("购物");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("区内交通"))
					{
						String icon = String.valueOf(R.drawable.ebook_trafficmenu);
								catalogs.add(icon);
								catalognames.add("区内交通");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("封面"))
					{
						String icon = String.valueOf(R.drawable.ebook_cover1);
								catalogs.add(icon);
								catalognames.add("封面");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("解读"))
					{
						String icon = String.valueOf(R.drawable.ebook_explain);
								catalogs.add(icon);
								catalognames.add("解读");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("最佳旅游时间"))
					{
						String icon = String.valueOf(R.drawable.ebook_time);
								catalogs.add(icon);
								catalognames.add("最佳旅游时间");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("特产"))
					{
						String icon = String.valueOf(R.drawable.ebook_product);
								catalogs.add(icon);
								catalognames.add("特产");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else if(name.equals("文化"))
					{
						String icon = String.valueOf(R.drawable.ebook_culture);
								catalogs.add(icon);
								catalognames.add("文化");
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
					else
					{
						// Unrecognised names use an image file from the archive folder named by
						// column 3; SimpleAdapter treats a non-numeric string as a URI for the
						// icon.
						String icon = "/sdcard/ego/guide/"+zipfile+"/"+catalogcur.getString(3);
								catalogs.add(icon);
								catalognames.add(name);
								catalogpages.add(Integer.parseInt(catalogcur.getString(4)));
					}
				}
			} 
			catalogcur.close();
			menu.setAdapter(getCatelogMenuAdapter(catalogs,catalognames));
			menu.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					// The clicked grid position picks the entry's page from catalogpages; mode 3
					// lets cover and explanation pages render their content rather than the menu.
					Utils.id = catalogpages.get(arg2);
					goto_Pase(3,Utils.id);
				}
				
			});
		}  
		else
			catalogcur.close();
		//添加解读
		v3 = inflater.inflate(R.layout.guide_ebook_explain, null);
		// The explanation view's picture and text are looked up once and refilled by type-1
		// explanation pages in goto_Pase.
		image2 = (ImageView)v3.findViewById(R.id.ebook_explainpic);
		text1 = (TextView)v3.findViewById(R.id.ebook_explaintext);
		text1.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		ebook_back = (ImageView)findViewById(R.id.guide_ebook_back);
		ebook_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) { 
				// Page 0 stands for the cover, so back is refused there; stepping from 1 to 0
				// reloads page row 1 in mode 2, which shows the cover picture when that row is the
				// cover.
				if(Utils.id > 0)
				{
					Utils.id -- ; 
					if(Utils.id == 0)
						goto_Pase(2,1);
					else
						goto_Pase(1,Utils.id);
					// Runs after goto_Pase has removed the old views, then recycles and drops the
					// bitmaps stored under the page just left; e.g. going from 3 back to 2 frees
					// entries keyed 3, skipping missing or already recycled ones.
					if(Utils.bookpictures.get(Utils.id+1) != null)
						if(!Utils.bookpictures.get(Utils.id+1).isRecycled())
						{
							Utils.bookpictures.get(Utils.id+1).recycle();
							Utils.bookpictures.remove(Utils.id+1);
						}
					if(Utils.booktextpictures.get(Utils.id+1) != null)
						if(!Utils.booktextpictures.get(Utils.id+1).isRecycled())
						{
							Utils.booktextpictures.get(Utils.id+1).recycle();
							Utils.booktextpictures.remove(Utils.id+1);
						}
				}
				else
				{
					Toast.makeText(TravelbookActivity.this, "已经是第一页了！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//电子书书架
		ebook_shujia = (ImageView)findViewById(R.id.guide_ebook_shujia);
		ebook_shujia.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finishing triggers onDestroy, which resets the shared page state and caches.
				finish();
			}
		});
		
		//电子书菜单
		ebook_menu = (ImageView)findViewById(R.id.guide_ebook_menu);
		ebook_menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabling the layout's click stops taps on the menu from toggling the bars;
				// Utils.id becomes 1 so forward goes to page 2 and back to the cover.
				layout.setClickable(false); 
				layout.removeAllViews(); 
				layout.addView(TravelbookActivity.this.v);
				layout.setBackgroundResource(R.color.white);
				Utils.id = 1;
			} 
		});
		
		//电子书书签
		ebook_shuqian = (ImageView)findViewById(R.id.guide_ebook_shuqian);
		ebook_shuqian.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) { 
				Add_BookMarker_AlertDialog();
			}
		});
		
		//向后翻页
		ebook_front = (ImageView)findViewById(R.id.guide_ebook_front);
		ebook_front.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) { 
				// From the cover, forward always goes to page 1 without checking the page count.
				if(Utils.id == 0){
					 Utils.id++;
					 goto_Pase(1,Utils.id);
				}else{
					Cursor cur = ebookpageDb.getEbookPages(titletext);
					// Page ids are treated as running 1..count, so with 10 pages forward from page
					// 10 shows the last-page toast instead.
					if(Utils.id < cur.getCount())
					{
						Utils.id ++; 
						goto_Pase(1,Utils.id); 
						// Mirrors the back button: bitmaps keyed by the previous page are recycled
						// only after the new page is drawn.
						if(Utils.bookpictures.get(Utils.id-1) != null)
							if(!Utils.bookpictures.get(Utils.id-1).isRecycled())
							{
								Utils.bookpictures.get(Utils.id-1).recycle();
								Utils.bookpictures.remove(Utils.id-1);
							}
						if(Utils.booktextpictures.get(Utils.id-1) != null)
							if(!Utils.booktextpictures.get(Utils.id-1).isRecycled())
							{
								Utils.booktextpictures.get(Utils.id-1).recycle();
								Utils.booktextpictures.remove(Utils.id-1);
							}
					}
					else
					{
						Toast.makeText(TravelbookActivity.this, "已经是最后一页了！", Toast.LENGTH_SHORT).show();
					}
					// The count cursor is closed on both the move and the last-page paths.
					cur.close();
				}
			}
		});
		// First render of page row 1 in mode 2: a cover row shows the cover picture, an
		// explanation row shows the catalog menu.
		goto_Pase(2,1);
		//添加书签处理
		isBookMarker();
	} 

	@Override
	public void onClick(View v) {
		// Fires only while the page layout is clickable; goto_Pase re-enables that on every render
		// and the menu views disable it.
		if(isVISIBLE){
			toptitle.setVisibility(View.VISIBLE);
			ebookbottommenu.setVisibility(View.VISIBLE);
			isVISIBLE = false;
		}else{
			toptitle.setVisibility(View.GONE);
			ebookbottommenu.setVisibility(View.GONE);
			isVISIBLE = true;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Same toggle for long presses on page text, registered in goto_Pase; returning false
		// leaves the long press unconsumed.
		if(isVISIBLE){
			toptitle.setVisibility(View.VISIBLE);
			ebookbottommenu.setVisibility(View.VISIBLE);
			isVISIBLE = false;
		}else{
			toptitle.setVisibility(View.GONE);
			ebookbottommenu.setVisibility(View.GONE);
			isVISIBLE = true;
		}
		return false;
	}

	//获取目录菜单
	private SimpleAdapter getCatelogMenuAdapter(ArrayList<String> catalogs,ArrayList<String> catalognames)
	   {
		 	// Builds one row map per catalogs entry, reading catalognames at the same index, so
		 	// catalognames must be at least as long.
		 	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>(); 
			for(int i=0;i < catalogs.size();i++ ){
				HashMap<String, Object> map = new HashMap<String, Object>();  
				
				map.put("itemImage", catalogs.get(i));  
				map.put("itemname", catalognames.get(i));
				data.add(map);   
			} 
			// "itemImage" binds to R.id.menu_icon and "itemname" to R.id.ebook_menu_text in each
			// guide_menu_row.
			SimpleAdapter simperAdapter = new SimpleAdapter(this, data, R.layout.guide_menu_row, new String[] {"itemImage","itemname"}, new int[] {R.id.menu_icon,R.id.ebook_menu_text});
			return simperAdapter;  
	   }
	
	/*
	 * description:传过来的页码不为0时跳到该页
	 */ 
	private void isBookMarker(){
		// Sets the shared page number first because goto_Pase files the decoded photo under
		// Utils.id, not under its id argument.
		if(pageid != 0){ 
			Utils.id = pageid;
			goto_Pase(1,Utils.id);
 		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * description:跳到相应的页面
	 */
	private void goto_Pase(int mode,int id){
		// Re-enables tap toggling for page views; the branches that show the catalog menu turn it
		// off again.
		layout.setClickable(true);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes every image at half width and half height, a quarter of the
		// pixels.
		options.inSampleSize = 2;

		Cursor cursor = ebookpageDb.getEbookPage(titletext, String.valueOf(id)); 
		// The activity manages this cursor's lifecycle, so it is not closed here.
		startManagingCursor(cursor);
		photo = BitmapFactory.decodeFile(path+ "/" +zipfile+ "/" +cursor.getString(3), options); 
		// Stored under the current Utils.id, which callers update before calling, so the page
		// buttons can later recycle it by page number.
		Utils.bookpictures.put(Utils.id, photo); 
		Drawable drawable = new BitmapDrawable(photo);
		// Column 9 holds a colour like "![CDATA[#FFFFFF]]"; stripping the wrapper leaves "FFFFFF",
		// which selects white.
		String textcolor1 = cursor.getString(9) == null ? "" : cursor.getString(9).trim();
		String textcolor2 = textcolor1.replace("![CDATA[#", "").replace("]]", "");
		// Only "000000", "FFFFFF" and "AAAAAA" are recognised; any other value, or an empty one,
		// keeps black.
		int color = Color.BLACK;
		if(textcolor2 != null && !textcolor2.equals(""))
		{
			if(textcolor2.equals("000000"))
				color = Color.BLACK;
			else if(textcolor2.equals("FFFFFF"))
				color = Color.WHITE;
			else if(textcolor2.equals("AAAAAA"))
				color = Color.GRAY;
		}
		//封面
		if(cursor.getString(6).trim().equals("封面"))
		{
			layout.removeAllViews();   
			// Mode 1 (page buttons, bookmark jump) on the cover row shows the catalog menu with
			// both bars visible instead of the cover.
			if(mode == 1)
			{
				layout.setClickable(false); 
				layout.removeAllViews(); 
				layout.addView(v);
				layout.setBackgroundResource(R.color.white); 
				toptitle.setVisibility(View.VISIBLE);
				ebookbottommenu.setVisibility(View.VISIBLE);
			}
			else
			{
				layout.addView(v2);  
				Bitmap pic = null;
				// Decodes the cover image only the first time and reuses explainbg key 0
				// afterwards.
				if(explainbg.size() != 0)
					pic = explainbg.get(0);
				else
				{
					pic = BitmapFactory.decodeFile(path+ "/" +zipfile+ "/" +cursor.getString(3), options);
					explainbg.put(0, pic);
				}
				Drawable draw = new BitmapDrawable(pic); 
				layout.setBackgroundDrawable(draw);
				// The cover is always reported as page 0, whatever id row was queried, which is
				// how the back and forward buttons detect it.
				Utils.id = 0;
				currentpagephotopath = path+ "/" +zipfile+ "/" +cursor.getString(3);
			}
		}
		else
			//解读页面时
			if(cursor.getString(6).trim().equals("解读"))
			{
				layout.removeAllViews();
				layout.setBackgroundResource(R.color.white);
				// Mode 2 (first render and back-to-cover) on an explanation row shows the catalog
				// menu instead.
				if(mode == 2)
				{
					layout.setClickable(false);
					layout.addView(v);
					toptitle.setVisibility(View.VISIBLE);
					ebookbottommenu.setVisibility(View.VISIBLE);
				}
				else
				{
					// Column 8 selects the layout; explanation pages default to type 1, while
					// regular pages below default to type 2.
					int type = 1;
					if(cursor.getString(8) != null && !cursor.getString(8).equals(""))
						type = Integer.parseInt(cursor.getString(8).trim());
					if(type == 1){
						layout.addView(v3);  
						image2.setBackgroundDrawable(drawable);
						String context = cursor.getString(4);
						String texts;
						// Only one separator form is replaced, preferring "#-#-#-":
						// "a#-#-#-b#-#-c" becomes "a", newline, "b#-#-c"; "#+" then becomes four
						// spaces.
						if(context.contains("#-#-#-"))
							texts = context.replace("#-#-#-", "\n");
						else if(context.contains("#-#-"))
							texts = context.replace("#-#-", "\n");
						else
							texts = context;
						
						String strs = texts.replace("#+", "    ");
						text1.setText(strs);
						text1.setTextSize(MoreGuide.textsize);
						text1.setTextColor(color);
						text1.setOnLongClickListener(this);
						currentpagedesc = strs;
					}
					else if(type == 2)
					{
						// Type 2 keeps the photo behind the image area, shows column 5 as title
						// and puts the column 7 image behind the text.
						v1 = inflater.inflate(R.layout.guide_ebook, null);
						imagebg = (RelativeLayout)v1.findViewById(R.id.ebook_imagebg);
						texttitle = (TextView)v1.findViewById(R.id.ebook_text_title);
						text = (TextView)v1.findViewById(R.id.ebook_text);
						text.setMovementMethod(ScrollingMovementMethod.getInstance());
						layout.addView(v1);
						
						imagebg.setBackgroundDrawable(drawable);
						texttitle.setText(cursor.getString(5));

						Bitmap textbg = BitmapFactory.decodeFile(path+ "/" +zipfile+ "/" + cursor.getString(7), options);
						// The text background bitmap is filed by page number so the page buttons
						// can recycle it later.
						Utils.booktextpictures.put(Utils.id, textbg);
						Drawable textdrawable = new BitmapDrawable(textbg); 
						text.setBackgroundDrawable(textdrawable);
						
						String context = cursor.getString(4);
						String texts;
						if(context.contains("#-#-#-"))
							texts = context.replace("#-#-#-", "\n");
						else if(context.contains("#-#-"))
							texts = context.replace("#-#-", "\n");
						else
							texts = context;
						
						String strs = texts.replace("#+", "    ");
						text.setText(strs);
						text.setTextSize(MoreGuide.textsize);
						text.setTextColor(color);
						text.setOnLongClickListener(this);
						currentpagedesc = strs;
					}
					else if(type == 3)
					{
						v1 = inflater.inflate(R.layout.guide_ebook, null);
						imagebg = (RelativeLayout)v1.findViewById(R.id.ebook_imagebg);
						texttitle = (TextView)v1.findViewById(R.id.ebook_text_title);
						text = (TextView)v1.findViewById(R.id.ebook_text);
						text.setMovementMethod(ScrollingMovementMethod.getInstance());
						layout.addView(v1);
						
						v1.setBackgroundDrawable(drawable); 
						
						Resources rs = getResources();
						// This white is replaced by the column 9 colour set further down, so the
						// final text colour is that one.
						text.setTextColor(rs.getColor(R.color.white));
						
						texttitle.setText(cursor.getString(5));

						Bitmap  textbg = BitmapFactory.decodeFile(path+ "/" +zipfile+ "/" + cursor.getString(7), options);
						Utils.booktextpictures.put(Utils.id, textbg);
						Drawable textdrawable = new BitmapDrawable(textbg); 
						text.setBackgroundDrawable(textdrawable);
						
						String context = cursor.getString(4);
						String texts;
						if(context.contains("#-#-#-"))
							texts = context.replace("#-#-#-", "\n");
						else if(context.contains("#-#-"))
							texts = context.replace("#-#-", "\n");
						else
							texts = context;
						
						String strs = texts.replace("#+", "    ");
						text.setText(strs);
						text.setTextSize(MoreGuide.textsize);
						text.setTextColor(color);
						text.setOnLongClickListener(this);
						currentpagedesc = strs;
					}
					// Set for every non-menu explanation render, including type values other than
					// 1 to 3, which add no view and leave a white page.
					currentpagephotopath = path+ "/" +zipfile+ "/" +cursor.getString(3);
				}
			}
			else
			{
				layout.removeAllViews();
				layout.setBackgroundResource(R.color.white);
				
				// Regular pages always get a freshly inflated guide_ebook view so each page has
				// its own views.
				v1 = inflater.inflate(R.layout.guide_ebook, null);
				imagebg = (RelativeLayout)v1.findViewById(R.id.ebook_imagebg);
				texttitle = (TextView)v1.findViewById(R.id.ebook_text_title);
				text = (TextView)v1.findViewById(R.id.ebook_text);
				text.setMovementMethod(ScrollingMovementMethod.getInstance());
				
				layout.addView(v1);
				
				int type = 2;
				if(cursor.getString(8) != null && !cursor.getString(8).equals(""))
					type = Integer.parseInt(cursor.getString(8).trim());
				
				// Type 3 spreads the photo over the whole page, type 2 over the image area only,
				// and type 1 over the page with the text hidden; other values set no photo.
				if(type == 3){
					v1.setBackgroundDrawable(drawable); 
					Resources rs = getResources();
					text.setTextColor(rs.getColor(R.color.white));
				}else if(type == 2){
					imagebg.setBackgroundDrawable(drawable); 
				}else if(type == 1){
					v1.setBackgroundDrawable(drawable);
					text.setVisibility(View.GONE);
				}
				texttitle.setText(cursor.getString(5));  
				// The text background is decoded and filed even when type 1 hides the text.
				Bitmap  textbg = BitmapFactory.decodeFile(path+ "/" +zipfile+ "/" + cursor.getString(7), options);
				Utils.booktextpictures.put(Utils.id, textbg);
				Drawable textdrawable = new BitmapDrawable(textbg); 
				text.setBackgroundDrawable(textdrawable); 
				
				String context = cursor.getString(4);
				String texts;
				if(context.contains("#-#-#-"))
					texts = context.replace("#-#-#-", "\n");
				else if(context.contains("#-#-"))
					texts = context.replace("#-#-", "\n");
				else
					texts = context;
				
				String strs = texts.replace("#+", "    ");
				text.setText(strs);
				text.setTextSize(MoreGuide.textsize);
				// Overrides the white set for type 3 above with the parsed column 9 colour.
				text.setTextColor(color);
				text.setOnLongClickListener(this);
				currentpagedesc = strs; 
				currentpagephotopath = path+ "/" +zipfile+ "/" +cursor.getString(3);
			}
	}

	//添加书签 提示信息
	private void Add_BookMarker_AlertDialog(){
		// Keeps one bookmark per title: confirming creates the row if none exists, otherwise moves
		// it to the current page.
		new AlertDialog.Builder(this)
		.setTitle("添加书签")
		.setMessage("你确定把此页添加为书签吗！")
		.setPositiveButton("确定", 
		new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int whichButton){
			Cursor bookmarkcur = bookmarkerDb.getBookMarker(titletext);
			int count = bookmarkcur.getCount();
			bookmarkcur.close();
			if(count == 0){
				// position is written only when the row is first created; updates change just the
				// page.
				bookmarkerDb.createBookMarker(titletext,String.valueOf(position),String.valueOf(Utils.id));
			}else{
				bookmarkerDb.updateBookMarker(titletext,String.valueOf(Utils.id));
			}
			//刷新一次书签
			if(Utils.bookmarkers.size() != 0){
				try{
					Utils.bookmarkers.get(0).renderListView();
				}catch(Exception e){
					e.printStackTrace(); 
				}
			}
		}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton){
			dialog.dismiss();
		}
		}).show();
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static page number and bitmap maps shared with Utils, so the next book starts
		// on the cover with empty caches.
		Utils.id = 0;
		Utils.booktexts.clear(); 
		Utils.bookpictures.clear();
		Utils.booktextpictures.clear();
		ebookcatalogDb.close();
		ebookpageDb.close();
		bookmarkerDb.close();
		catalogs.clear();
		catalogpages.clear();
		catalognames.clear();
		explainbg.clear();
	}
}
