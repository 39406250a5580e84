/*
 * Shows a shelf of travel guides as rows of three-column grids, either the fixed catalogue from
 * GuideDates or the guides of one province picked in a dialog. From the shelf the user opens a
 * guide's detail page, starts a download, or opens a downloaded guide as an e-book. Detail pages
 * replace the root view v, push the previous root onto mIdStack, and their back buttons pop it.
 * Worker threads do not touch views; they post codes to mHandler, which shows or dismisses
 * progressDialog and builds the pages. The shared field position must be set by a changeDetail
 * overload first, because every later step keys GuideDates, Utils and library lookups by it.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.FileUtil;
import com.talvetro.ego.common.Util;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.db.guide.LibraryDbAdapter;
import com.talvetro.ego.db.guide.ProvinceStrategyDbAdapter;
import com.talvetro.ego.db.guide.UpdateTimeDbAdapter;
import com.talvetro.ego.db.route.ProvinceBiz;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ProvinceData;
import com.talvetro.ego.modle.guide.ProvinceStrategy;
import com.talvetro.ego.modle.guide.ProvinceStrategyList;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.ProvinceUtils;
import com.talvetro.ego.util.guide.UnZip;
import com.talvetro.ego.util.guide.UrlUtils;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

public class BookSheilfMainActivity extends Activity {

	private TextView subject;
	private TextView size;
	private TextView time;
	private TextView downloads;
	private TextView text;
	private TextView provincetitle ;
	/**
	 * Current root view passed to setContentView; item clicks push it onto mIdStack before a
	 * detail page replaces it, and back buttons restore it from there.
	 */
	View v;
	
	private ImageButton loading;
	private ImageView back;
	private ImageView icon;
	private Stack<View> mIdStack = new Stack<View>();

	/**
	 * Zero-based index of the guide being shown; catalogue taps give grid position plus 0, 3 or 6,
	 * and province guides give strategy id minus one.
	 */
	private int position;
	
	
	/**
	 * Set when message 3 starts the e-book screen, so that returning to this activity switches the
	 * host tab exactly once.
	 */
	private boolean is = false;
	private LinearLayout scr_lin;

	/**
	 * Province id chosen in the picker dialog; showBookShelf reads it when message 2 arrives.
	 */
	private String pId;
	
	private LayoutInflater mInflater;
	private ProvinceStrategyDbAdapter pd;
	private LibraryDbAdapter libraryadapter;

	private List<ProvinceStrategy> list;
	private ProgressDialog progressDialog;
	/**
	 * Strategy last tapped in a province grid; changeDetail's thread, the detail page's download
	 * button and goto_Ebook mode 2 all read it.
	 */
	private ProvinceStrategy tempStrategy;
	
	List<ProvinceData> provinceDatas;
	ProvinceBiz provinceBiz;

	/**
	 * Row id last chosen in the province picker, where 0 is the catalogue; picking the same row
	 * again skips the reload.
	 */
	private long provinceid = 0;

	/**
	 * Rows of the picker dialog: a fixed first entry, then province names in provinceDatas order,
	 * so row n maps to provinceDatas index n - 1.
	 */
	private List<String> adapter = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(this);
		// Both database adapters stay open for the activity's lifetime and are closed in
		// onDestroy.
		pd = new ProvinceStrategyDbAdapter(this);
		pd.open();
		libraryadapter = new LibraryDbAdapter(this);
		libraryadapter.open();
		changeMian();
	}

	/**
	 * Builds the start page with three catalogue rows; the column numbers 1 to 3 later become
	 * index offsets 0, 3 and 6 in the item click handler.
	 */
	private void changeMian() {
		v = mInflater.inflate(R.layout.guide_morebookshelf, null);
		scr_lin = (LinearLayout) v.findViewById(R.id.scr_lin);
		scr_lin.addView(getBookShelfView(1, 1, GuideDates.images1, null));
		scr_lin.addView(getBookShelfView(1, 2, GuideDates.images2, null));
		scr_lin.addView(getBookShelfView(1, 3, GuideDates.images3, null));
		provincetitle = (TextView) v.findViewById(R.id.btitle);
		ImageButton sback = (ImageButton) v.findViewById(R.id.sback);
		// The header button opens the province picker dialog.
		sback.setOnClickListener(new AlertClickListener());

		setContentView(v);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// is is true only after the e-book screen was started, so ordinary restarts leave the tab
		// unchanged.
		if(is){
			GuideActivity.mTabHost.setCurrentTab(1);
			is = false;
		}
	}
	
	/**
	 * Message codes: 1 shows a loading dialog, 2 loads and shows a province shelf, 3 opens the
	 * e-book, 4 and 5 show a detail page, 6 reports a timeout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Skips creating a second dialog while one is already visible.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(
							BookSheilfMainActivity.this, null, "数据加载中...", true,
							true);
				}
				break;
			case 2:
				// The province picker sends this code 200 ms after code 1, so the loading dialog
				// is queued before the shelf is fetched and built here.
				BookSheilfMainActivity.this.showBookShelf();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 3:
				// id is the guide position and name its title, both put into the bundle by
				// goto_Ebook; the e-book opens at page 0.
				int id = msg.getData().getInt("id", 0);
				String name = msg.getData().getString("name");
				progressDialog.dismiss();
				Intent intent = new Intent(BookSheilfMainActivity.this,
						TravelbookActivityThree.class);
				intent.putExtra("title", name);
				intent.putExtra("position", id);
				intent.putExtra("pageid", 0);
				BookSheilfMainActivity.this.startActivity(intent);
				is = true;
				break;
			case 4:
				BookSheilfMainActivity.this.addMainView();
				progressDialog.dismiss();
				break;
			case 5:
				BookSheilfMainActivity.this
						.addMoreView(BookSheilfMainActivity.this.tempStrategy);
				progressDialog.dismiss();
				break;
			case 6:
				progressDialog.dismiss();
				new Toast(BookSheilfMainActivity.this);
				Toast.makeText(BookSheilfMainActivity.this, "网络繁忙，请稍后再试！", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	/**
	 * Asks the server for the province's strategies, passing the stored update date when there is
	 * one, writes the results into the database, then rebuilds the shelf from the database.
	 */
	private void showBookShelf() {
		String updateDate = pd.getUpdateDate(pId);
		String url;
		// With no stored update date the request omits the updateDate parameter.
		if (updateDate == null || "".equals(updateDate)) {
			url = "http://mobile.guide-service.example/searchXml.do?xmlType=8&provinceId=" + pId;
		} else {
			url = "http://mobile.guide-service.example/searchXml.do?xmlType=8&provinceId=" + pId + "&updateDate="
					+ updateDate;
		}

		ProvinceStrategyList psl;
		try {
			psl = ProvinceUtils.ReadProvinceUtils(url);
			list = psl.getStrategyDatas();
			if (list != null) {
				for (ProvinceStrategy p : list) {
					// Only strategies with a non-empty download URL are tagged with the province
					// id and stored.
					if (p.getDownload_url() != null && !p.getDownload_url().equals("")) {

						p.setProvinceId(pId);
						pd.insertOrUpdate(p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads back from the database rather than using the response, so the shelf still shows
		// stored guides when the request throws.
		list = pd.getStrategyByProvinceId(pId);
		changeShelfView(pId, list);
	}

	/**
	 * 得到每一个省的listview
	 * 
	 * @param provinceId
	 *            省id
	 */
	private void changeShelfView(String provinceId,
			List<ProvinceStrategy> provinceStrategs) {
		// Splits the list into rows of three. Example: 7 items give h = 2 and rows [0,3), [3,6),
		// [6,7); 6 items give a third row built from an empty sublist.
		scr_lin.removeAllViews();
		int size = provinceStrategs.size();
		int h = size / 3;
		for (int i = 0; i < h + 1; i++) {
			int start = i * 3;
			int end;
			if ((size - start) < 3) {
				end = size;
			} else {
				end = start + 3;
			}
			View view = getBookShelfView(2, 0, null, provinceStrategs.subList(
					start, end));
			scr_lin.addView(view);
		}
		// Pads the shelf with empty rows up to three in total. Example: 2 items give h = 0, one
		// row and two empty rows; 9 or more items return here.
		int other = 3 - h - 1;
		if(other<=0)return;
		while(other-->0){
			View view = mInflater.inflate(R.layout.guide_morebookshelf_content, null);
			scr_lin.addView(view);
		}
	}

	/**
	 * Loads a catalogue guide's download URL on a worker thread, then message 4 builds the detail
	 * page from GuideDates data at position.
	 */
	private void changeDetail(int id) {
		isBookSheilfMenu = false;
		this.position = id;
		try {
			StartEgo.mIsNetworkAvailable = CommonUtil
					.checkNetwork(BookSheilfMainActivity.this);
			if (StartEgo.mIsNetworkAvailable) {
				progressDialog = new ProgressDialog(BookSheilfMainActivity.this);
				progressDialog.setMessage("正在加载数据,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				new Thread() {
					@Override
					public void run() {
						UrlUtils urlUtile = new UrlUtils();
						Message msg = new Message();
						try {
							// The request passes the one-based guide number, e.g. position 4 sends
							// 5. If it throws, no message 4 is sent and only the watchdog below
							// ends the dialog.
							GuideDates.url.put(position, urlUtile
									.getDownURL(GuideDates.getURl
											+ (position + 1), position));
							msg.what = 4;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							// Watchdog thread: after 30 seconds it posts message 6 if the loading
							// dialog is still open.
							sleep(30000);
							if (progressDialog.isShowing()) {
								msg.what = 6;
								mHandler.sendMessage(msg);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				Toast.makeText(BookSheilfMainActivity.this,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isBookSheilfMenu = true;

	/**
	 * Builds the detail page for a catalogue guide from the GuideDates tables at position and
	 * wires its download, back and cover buttons.
	 */
	public void addMainView() {
		v = mInflater.inflate(R.layout.guide_bookshelf_introduce, null);
		icon = (ImageView) v.findViewById(R.id.icon);
		subject = (TextView) v.findViewById(R.id.guide_sudject);
		size = (TextView) v.findViewById(R.id.guide_downloadsize);
		String sizetext = GuideDates.downloadsizes.get(position);
		if (sizetext != null && !sizetext.equals("")) {
			size.setText(sizetext + "M");
		}
		time = (TextView) v.findViewById(R.id.guide_time);
		String times = GuideDates.times.get(position);
		if (times != null && !times.equals("")) {
			time.setText(times + "更新");

			// Replaces the stored update time with this guide's; getMenuAdapter reads it back for
			// the label under every catalogue cover.
			UpdateTimeDbAdapter updateTimeDbAdapter = new UpdateTimeDbAdapter(
					this);
			updateTimeDbAdapter.deleteUpdateTime();
			updateTimeDbAdapter.insertUpdateTime(times);
		} else {
			time.setText(times);
		}
		downloads = (TextView) v.findViewById(R.id.guide_downloads);
		downloads.setText(GuideDates.downloads.get(position));
		text = (TextView) v.findViewById(R.id.guide_text);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Utils.listbutton holds a button only after downloading registered one for this position.
		// Without one, the button stays enabled unless the library has this guide or an unfinished
		// download record exists.
		loading = Utils.listbutton.get(position);
		// cur counts all library rows and cur1 the rows for this position; startManagingCursor
		// ties both to the activity's lifecycle.
		Cursor cur = libraryadapter.getLibrarys();
		startManagingCursor(cur);
		Cursor cur1 = libraryadapter.getLibrary(position);
		startManagingCursor(cur1);
		if (loading == null) {
			loading = (ImageButton) v.findViewById(R.id.loading);
			if (cur.getCount() != 0) {
				if (cur1.getCount() != 0) {
					loading.setBackgroundResource(R.drawable.guide_loaded);
					loading.setEnabled(false);
				} else {
					StrategyListBiz s = new StrategyListBiz(
							BookSheilfMainActivity.this);
					if (s.strategyExistDownRecord(position + "",
							DownListBiz.undone)) {
						loading.setBackgroundResource(R.drawable.guide_loading);
						loading.setEnabled(false);
					}
				}
			} else {
				StrategyListBiz s = new StrategyListBiz(
						BookSheilfMainActivity.this);
				if (s.strategyExistDownRecord(position + "",
						DownListBiz.undone)) {
					loading.setBackgroundResource(R.drawable.guide_loading);
					loading.setEnabled(false);
				}
			}
		} else {
			loading = (ImageButton) v.findViewById(R.id.loading);
			if (cur.getCount() != 0) {
				if (cur1.getCount() != 0) {
					loading.setBackgroundResource(R.drawable.guide_loaded);
				} else {
					loading.setBackgroundResource(R.drawable.guide_loading);
				}
			} else {
				loading.setBackgroundResource(R.drawable.guide_loading);
			}
			loading.setEnabled(false);
			// Stores the new page's button over the cached one, so later download updates change
			// the visible button.
			Utils.listbutton.put(position, loading);
		}
		back = (ImageView) v.findViewById(R.id.back);
		icon.setImageResource(GuideDates.images[position]);
		this.subject.setText(GuideDates.strs[position]);
		// Text in GuideDates.contents takes precedence over the static text for this position.
		if (GuideDates.contents.get(position) == null) {
			text.setText(GuideDates.texts[position]);
		} else {
			text.setText(GuideDates.contents.get(position));
		}

		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingButtonClick(1, null);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mIdStack.size() > 0) {
					v = mIdStack.pop();
					setContentView(v);
					isBookSheilfMenu = true;
				}
			}
		});
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mode 1 makes goto_Ebook take the title from the static GuideDates names.
				goto_Ebook(1);
			}
		});
		setContentView(v);
	}

	/**
	 * Sets position from the strategy id, e.g. "12" gives 11, and stores tempStrategy's download
	 * URL for that position before message 5 builds the page. A non-numeric id makes parseInt
	 * throw.
	 */
	private void changeDetail(ProvinceStrategy p) {
		isBookSheilfMenu = false;
		String strategy_id = p.getStrategy_id();
		position = Integer.parseInt(strategy_id) - 1;
		progressDialog = new ProgressDialog(BookSheilfMainActivity.this);
		progressDialog.setMessage("正在加载数据,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				GuideDates.url.put(position, tempStrategy.getDownload_url());
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds the detail page for a province strategy from the strategy's own fields; the cover
	 * comes from getBitmap.
	 */
	public void addMoreView(ProvinceStrategy strategy) {
		String strategy_id = strategy.getStrategy_id();
		v = mInflater.inflate(R.layout.guide_bookshelf_introduce, null);
		
		TextView introducetiltle = (TextView)v.findViewById(R.id.introduce_title);
		introducetiltle.setText(strategy.getStrategy_name());
		
		icon = (ImageView) v.findViewById(R.id.icon);
		dbitmap = getBitmap(strategy);
		icon.setImageBitmap(dbitmap);
		subject = (TextView) v.findViewById(R.id.guide_sudject);
		time = (TextView) v.findViewById(R.id.guide_time);
		String times = strategy.getUpdate_date();
		if (times != null && !times.equals("")) {
			time.setText(times + "更新");
		} else {
			time.setText(times);
		}
		size = (TextView) v.findViewById(R.id.guide_downloadsize);
		String sizetext = strategy.getBownloadSize();
		if (sizetext != null && !sizetext.equals("")) {
			size.setText(sizetext + "M");
		}
		downloads = (TextView) v.findViewById(R.id.guide_downloads);
		downloads.setText(strategy.getDownloads());
		text = (TextView) v.findViewById(R.id.guide_text);
		text.setText(strategy.getIntroduction());
		this.subject.setText(strategy.getStrategy_name());
		text.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The download button is configured only when the strategy has a non-empty id.
		if (strategy_id != null && !strategy_id.equals("")) {
			loading = Utils.listbutton.get(position);
			Cursor cur = libraryadapter.getLibrarys();
			startManagingCursor(cur);
			Cursor cur1 = libraryadapter.getLibrary(position);
			startManagingCursor(cur1);
			if (loading == null) {
				loading = (ImageButton) v.findViewById(R.id.loading);
				// In this branch a library that has rows but none for this position leaves the
				// button enabled without checking for an unfinished download.
				if (cur.getCount() != 0) {
					if (cur1.getCount() != 0) {
						loading.setBackgroundResource(R.drawable.guide_loaded);
						loading.setEnabled(false);
					}
				} else {
					StrategyListBiz s = new StrategyListBiz(
							BookSheilfMainActivity.this);
					if (s.strategyExistDownRecord(position + "",
							DownListBiz.undone)) {
						loading.setBackgroundResource(R.drawable.guide_loading);
						loading.setEnabled(false);
					}
				}
			} else {
				loading = (ImageButton) v.findViewById(R.id.loading);
				if (cur.getCount() != 0) {
					if (cur1.getCount() != 0) {
						loading.setBackgroundResource(R.drawable.guide_loaded);
					} else {
						loading.setBackgroundResource(R.drawable.guide_loading);
					}
				} else {
					loading.setBackgroundResource(R.drawable.guide_loading);
				}
				loading.setEnabled(false);
				Utils.listbutton.put(position, loading);
			}

			loading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty download URL shows a message instead of asking to download.
					if (tempStrategy.getDownload_url() == null
							|| tempStrategy.getDownload_url().equals("")) {
						Toast.makeText(BookSheilfMainActivity.this, "无网络",
								Toast.LENGTH_SHORT).show();
					} else {
						loadingButtonClick(2, tempStrategy);
					}
				}
			});
		}

		back = (ImageView) v.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mIdStack.size() > 0) {
					v = mIdStack.pop();
					setContentView(v);
					isBookSheilfMenu = true;
				}
			}
		});
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goto_Ebook(2);
			}
		});
		setContentView(v);
	}

	/**
	 * 
	 * @param mode
	 *            制定当前加载的是什么？1=静态数据，2=省份攻略列表
	 * @param column
	 *            mode=1时候有意义，确定位置
	 * @param imageResourceArray
	 *            确定图像来源
	 * @param list
	 *            加载的攻略列表
	 * @return 书架视图
	 */
	private View getBookShelfView(final int mode, final int column,
			int[] imageResourceArray, final List<ProvinceStrategy> list) {
		// Each call inflates one shelf row. Mode 1 fills it from a resource array through
		// getMenuAdapter; mode 2 fills it from a slice of province strategies.
		View v = mInflater.inflate(R.layout.guide_morebookshelf_content, null);
		GridView gv = (GridView) v.findViewById(R.id.catalogue);
		gv.setNumColumns(3);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setGravity(Gravity.CENTER);

		final BookShelfAdapter bookShelfAdapter;
		if (mode == 1) {
			gv.setAdapter(getMenuAdapter(imageResourceArray));
		} else if (mode == 2) {
			bookShelfAdapter = new BookShelfAdapter(this, list);
			gv.setAdapter(bookShelfAdapter);
		}
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Pushes the current root before the detail page replaces it. Column offsets turn
				// a tap into an index, e.g. column 2, item 1 gives changeDetail(4).
				if (mode == 1) {
					mIdStack.push(BookSheilfMainActivity.this.v);
					if (column == 1) {
						changeDetail(position);
					} else if (column == 2) {
						changeDetail(position + 3);
					} else if (column == 3) {
						changeDetail(position + 6);
					}
				} else if (mode == 2) {
					mIdStack.push(BookSheilfMainActivity.this.v);
					tempStrategy = list.get(position);
					changeDetail(tempStrategy);
				}
			}
		});
		return v;
	}

	/**
	 * Labels every cover with the same text: the stored update time cut at its first space, plus a
	 * suffix, e.g. "A B" gives "A" and the suffix.
	 */
	private SimpleAdapter getMenuAdapter(int[] imageResourceArray) {
		UpdateTimeDbAdapter updateTimeDbAdapter = new UpdateTimeDbAdapter(this);
		String updateTime = updateTimeDbAdapter.getUpdateTime().split(" ")[0]
				+ "更新";
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageResourceArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("updateTime", updateTime);
			data.add(map);
		}

		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.guide_bookshelf_row, new String[] { "itemImage",
						"updateTime" }, new int[] { R.id.menu_icon,
						R.id.update_time });
		return simperAdapter;
	}

	/**
	 * Grid adapter for one shelf row of province strategies; each cell shows the cover from
	 * getBitmap and the strategy's update date.
	 */
	class BookShelfAdapter extends BaseAdapter {
		Context context;
		List<ProvinceStrategy> provinceStrategy;
		LayoutInflater mLayoutInflater;

		BookShelfAdapter(Context context,
				List<ProvinceStrategy> provinceStrategy) {
			this.context = context;
			this.provinceStrategy = provinceStrategy;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return provinceStrategy.size();
		}

		@Override
		public ProvinceStrategy getItem(int position) {
			return provinceStrategy.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ProvinceStrategy provinceStrategy = getItem(position);
			// A recycled view is reused only when it carries a ViewHolder tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.guide_bookshelf_row, null);
				holder = new ViewHolder();
				holder.menu_icon = (ImageView) convertView
						.findViewById(R.id.menu_icon);
				holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// getBitmap may download the image on this thread when no local copy exists; a null
			// result leaves the previous image in the cell.
			Bitmap bitmap = getBitmap(provinceStrategy);
			if (bitmap != null) {
				holder.menu_icon.setImageBitmap(bitmap);
			}
			
			String updated = provinceStrategy.getUpdate_date().split(" ")[0] + "更新";
			holder.updateTime.setText(updated);
			return convertView;
		}

		class ViewHolder {
			private ImageView menu_icon;
			private TextView updateTime;
		}
	}

	/**
	 * getBitmap writes this field and its saving thread later reads it.
	 */
	Bitmap bitmap = null;
	private Bitmap dbitmap = null;

	private Bitmap getBitmap(final ProvinceStrategy s) {
		Bitmap b = null;
		// An image is produced only when a local path or a remote path is non-empty. A local
		// path whose file exists takes precedence over the remote one.
		if (((s.getLocImgPath() != null) && !("".equals(s.getLocImgPath())))
				|| ((s.getStrategy_img_path() != null) && !""
						.equals(s.getStrategy_img_path()))) {
			// The result comes from the shared bitmap field. A local path whose file is gone
			// falls back to the remote image.
			if (s.getLocImgPath() != null && new File(s.getLocImgPath()).exists()) {
				bitmap = BitmapFactory.decodeFile(s.getLocImgPath());
			} else {
				try {
					// The remote image is downloaded on the calling thread; only saving it runs in
					// the background.
					bitmap = FileUtil.downloadImgByImg(s.getStrategy_img_path());
					// Saves the image as baseSaveUrl/temp/<strategy id> and stores that path in
					// the strategy row, so later calls decode the local file, and downloading
					// passes this same path as the cover.
					new Thread() {
						String path = GlobalStatic.baseSaveUrl
								+ "/temp/";
						String name = s.getStrategy_id();

						@Override
						public void run() {
							try {
								// Saves whatever bitmap holds when this thread runs.
								CommonUtil.saveToSDcard(path, name, bitmap);
								ProvinceStrategyDbAdapter pro = new ProvinceStrategyDbAdapter(
										BookSheilfMainActivity.this);
								pro.open();
								s.setLocImgPath(path + name);
								pro.insertOrUpdate(s);
								pro.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} catch (IOException e1) {
					e1.printStackTrace();
					bitmap = null;
				}
			}
			b = bitmap;
		}
		return b;
	}

	/**
	 * Allows a new download only while fewer than six tasks are counted; confirmation re-checks
	 * the network and needs a URL already stored for position.
	 */
	private void loadingButtonClick(final int mode,
			final ProvinceStrategy tempStrategy) {
		int count = Util.getTaskCount(this);
		if (count < 6) {
			new AlertDialog.Builder(this)
					.setTitle("下载提示")
					.setMessage("为了节省您的流量,使您的体验更好,强烈建议使用WiFi下载！")
					.setPositiveButton("继续下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									StartEgo.mIsNetworkAvailable = CommonUtil
											.checkNetwork(BookSheilfMainActivity.this);
									if (StartEgo.mIsNetworkAvailable) {
										// A missing URL means the background fetch from
										// changeDetail has not finished or threw.
										if (GuideDates.url.get(position) == null) {
											Toast.makeText(
													BookSheilfMainActivity.this,
													getResources()
													.getString(
															R.string.no_network),
											Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													BookSheilfMainActivity.this,
													"已添加到我的收藏->我的下载！",
													Toast.LENGTH_SHORT)
													.show();
											downloading(mode, tempStrategy);

											// Increments the shown download count, e.g. "41"
											// becomes 42, and mirrors it into GuideDates.downloads
											// so the catalogue page shows it later.
											String counts = downloads.getText()
											.toString().trim();
											if (counts != null
													&& !counts.equals("")) {
												int count = Integer
														.valueOf(counts) + 1;
												downloads.setText(count + "");
												GuideDates.downloads.put(position, count
														+ "");
											}
											GuideDates.guidennames.put(position, subject.getText().toString());
										}
									} else {
										Toast.makeText(
												BookSheilfMainActivity.this,
												getResources().getString(
														R.string.no_network),
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton("取消下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		} else {
			Toast.makeText(BookSheilfMainActivity.this,
					"为了保证下载速度更快、更流畅，此软件只支持六个同时下载！",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Registers the download in the shared Utils tables keyed by position (button, progress row,
	 * size view, progress bar), then starts an Async task with position as its argument.
	 */
	private void downloading(int mode, ProvinceStrategy tempStrategy) {
		int postions = position;
		GuideDates.postions = postions;
		Utils.listbutton.put(position, loading);
		loading.setEnabled(false);
		loading.setBackgroundResource(R.drawable.guide_loading);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.guide_load_row, null);
		row.setTag(postions + "");
		Utils.listrow.put(postions, row);
		TextView view = (TextView) row.findViewById(R.id.loading_name);
		TextView size = (TextView) row.findViewById(R.id.loading_size);
		Utils.listsize.put(postions, size);
		ProgressBar progree = (ProgressBar) row
				.findViewById(R.id.progressBar);
		// Replaces any progress bar left from an earlier download of the same position.
		if (Utils.listPb.get(postions) != null) {
			Utils.listPb.remove(postions);
		}
		Utils.listPb.put(postions, progree);

		// 省份攻略的封面是书架存下的 temp/<攻略id>
		Async startTask = new Async(this, mode, tempStrategy, tempStrategy == null ? null
				: GlobalStatic.baseSaveUrl + "/temp/" + tempStrategy.getStrategy_id());
		// Each task gets its own single-entry table added to listTask; Utils.map ends up referring
		// to the latest one.
		Utils.map = new Hashtable<String, Async>();
		Utils.map.put(postions + "", startTask);
		Utils.listTask.add(Utils.map);
		Utils.liststr.add(postions + "");
		startTask.execute(String.valueOf(postions));
	}

	/**
	 * Opens a guide only when the library has a row for position. A worker thread unpacks its
	 * archive if needed, loads pages into the e-book database if missing, then message 3 starts
	 * the reader.
	 */
	private void goto_Ebook(final int mode) {
		final LibraryDbAdapter libDb = new LibraryDbAdapter(this);
		libDb.open();
		final Cursor c = libDb.getLibrary(position);
		boolean inLibrary = c.getCount() != 0;
		// 先关掉再开线程：关在线程重新打开之后会关掉线程的查询
		c.close();
		libDb.close();
		if (inLibrary) {
			progressDialog = new ProgressDialog(BookSheilfMainActivity.this);
			progressDialog.setMessage("请稍等......");
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					// Zip names are cached per position; otherwise column 3 of the library row is
					// cut after its last '/', e.g. "a/b/x.zip" gives "x.zip".
					String zipName = GuideDates.zipfile1.get(position);
					if (zipName == null) {
						// The outer method closes libDb before this thread starts, so the
						// thread has to reopen it.
						libDb.open();
						Cursor c = libDb.getLibrary(position);
						zipName = c.getString(3).toString();
						zipName = zipName.substring(zipName.lastIndexOf('/') + 1);
						GuideDates.zipfile1.put(position, zipName);
						c.close();
						libDb.close();
					}
					// The folder name is the zip name before its first dot; an existing folder
					// counts as already unpacked, so unzipping happens once and the archive is
					// deleted afterwards.
					int index = zipName.indexOf(".");
					File file = new File(GlobalStatic.baseSaveUrl + "/guide/"
							+ zipName.substring(0, index));
					if (!file.exists()) {
						file.mkdirs();
						UnZip.Unzip(GlobalStatic.baseSaveUrl + "/guide/"
								+ zipName, GlobalStatic.baseSaveUrl
								+ "/guide/" + zipName.substring(0, index)
								+ "/");
						File zipfile = new File(GlobalStatic.baseSaveUrl
								+ "/guide/" + zipName);
						if (zipfile.exists()) {
							zipfile.delete();
						}
					}
					EbookPagesDbAdapter ebookpageDb = new EbookPagesDbAdapter(
							BookSheilfMainActivity.this);
					ebookpageDb.open();
						
					String guidename;
					// Mode 1 takes the title from the static catalogue names; mode 2 takes it from
					// tempStrategy.
					if(mode == 1){
							guidename = GuideDates.strs[position];
					}else{
						guidename = tempStrategy.getStrategy_name();
					}
					Cursor c = ebookpageDb.getEbookPages(guidename);
					// Pages are read from the unpacked folder only when none are stored under this
					// guide title yet.
					if (c.getCount() == 0) {
						Utils.readDatas(BookSheilfMainActivity.this,guidename, zipName.substring(0, index));
					}
					c.close();
					ebookpageDb.close();
					
					Message tomessage = new Message();
					tomessage.what = 3;
					Bundle datas = new Bundle();
					datas.putInt("id", position);
					datas.putString("name", guidename);
					tomessage.setData(datas);
					mHandler.sendMessage(tomessage);
				}
			}.start();
		}
	}

	/**
	 * Closes the adapters opened in onCreate and empties the picker's row list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		pd.close();
		libraryadapter.close();
		adapter.clear();
		System.gc();
	}

	/**
	 * Opens the province picker: a dialog listing the catalogue row first and then every province
	 * loaded from ProvinceBiz.
	 */
	class AlertClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			StartEgo.mIsNetworkAvailable = CommonUtil
					.checkNetwork(BookSheilfMainActivity.this);
			if (StartEgo.mIsNetworkAvailable) {
				// Emptied first so that reopening the dialog does not append a second set of rows.
				adapter.clear();
				final AlertDialog dlg = new AlertDialog.Builder(
						BookSheilfMainActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.guide_morelist);
				ListView listview = (ListView) window
						.findViewById(R.id.guide_provinces_list);
				provinceBiz = new ProvinceBiz(BookSheilfMainActivity.this);
				provinceDatas = provinceBiz.getProvincesAndCity();
				
				adapter.add("主目录");
				for (ProvinceData p : provinceDatas) {
					adapter.add(p.getProvideName());
				}
				ProvinceAdapter provinceAdapter = new ProvinceAdapter(
						BookSheilfMainActivity.this, adapter);
				listview.setAdapter(provinceAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row id 0 rebuilds the three catalogue rows as in changeMian; other rows
						// map to provinceDatas at id - 1.
						if(id==0){
							if (provinceid != id) {
								scr_lin.removeAllViews();
								scr_lin.addView(getBookShelfView(1, 1,
										GuideDates.images1, null));
								scr_lin.addView(getBookShelfView(1, 2,
										GuideDates.images2, null));
								scr_lin.addView(getBookShelfView(1, 3,
										GuideDates.images3, null));
								provincetitle.setText("目录");
							}
						} else {
							if (provinceid != id) {
								pId = provinceDatas.get((int) id-1).getProvideId();
								System.out.println("pId=" + pId);
								// Shows the loading dialog now and loads the shelf 200 ms later
								// through mHandler.
								mHandler.sendEmptyMessage(1);
								mHandler.sendEmptyMessageDelayed(2, 200);
								provincetitle.setText(adapter.get(position));
							}
						}
						// Recorded even when nothing reloads, so the next pick is compared against
						// it.
						provinceid = id;
						dlg.cancel();
					}
				});
			} else {
				Toast.makeText(BookSheilfMainActivity.this,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * List adapter for the picker dialog; each row shows one string from the shared row list.
	 */
	class ProvinceAdapter extends BaseAdapter {
		Context context;
		List<String> provinceDatas;
		LayoutInflater mLayoutInflater;

		ProvinceAdapter(Context context, List<String> provinceDatas) {
			this.context = context;
			this.provinceDatas = provinceDatas;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return provinceDatas.size();
		}

		@Override
		public String getItem(int position) {
			return provinceDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String provinceData = getItem(position);

			if (convertView == null || convertView.getTag() == null) {
				convertView = mLayoutInflater.inflate(R.layout.guide_moreitem,
						null);
				holder = new ViewHolder();
				holder.province_name = (TextView) convertView
						.findViewById(R.id.guide_morename);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call because recycled rows are reused as well as new ones.
			convertView.setBackgroundResource(R.drawable.wdep_item2_select);
			holder.province_name.setText(provinceData);
			return convertView;
		}

		public class ViewHolder {
			private TextView province_name;
		}
	}
}
