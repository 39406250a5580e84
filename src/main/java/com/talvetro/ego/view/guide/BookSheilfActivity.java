/*
 * Shows a bookshelf of guide books in three three-column grids and, when a cover is tapped, swaps
 * the shelf for an introduction panel inside the same container. The first time a book's panel
 * opens, and only while the network flag is set, a download URL is fetched into the shared
 * GuideDates.url map. The panel's download button, back image and cover image all go to onClick.
 * Download records the book in the shared Utils tables and starts an Async task. The cover unzips
 * the book on a worker thread, loads its pages if none are stored, and posts to handler, which
 * opens TravelbookActivity. The position field is set by a grid tap and read by every later step,
 * so a tap must come first.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.Util;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.db.guide.LibraryDbAdapter;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.UnZip;
import com.talvetro.ego.util.guide.UrlUtils;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 
 * @Description:书架界面类
 * 
 */
public class BookSheilfActivity extends Activity implements View.OnClickListener {
	/** 书籍简介界面标识 **/
	private boolean isBookSheilfMenu = true;
	/** 浏览指南版面布局视图 **/
	private LinearLayout layout;
	/** 书籍目录界面视图 **/
	private View catalogueview;

	/** 书籍分布视图 **/
	private GridView books;
	/**
	 * The middle and bottom grids use index offsets of 3 and 6, so a book's shared index is its
	 * row offset plus the cell position the grid reports.
	 */
	private GridView centerbooks;
	private GridView bottombooks;

	/** 书籍简介界面 **/
	private View v;
	/** 封面视图 **/
	private ImageView icon;
	/** 标题视图 **/
	private TextView subject;
	/** 时间视图 **/
	private TextView time;
	/** 文本简介 **/
	private TextView text;
	/** 下载控件 **/
	private ImageButton loading;
	/** 返回按钮控件 **/
	private ImageView back;
	/** 打开电子书标识 **/
	private boolean openedTravelbook = false;
	private boolean ispause;
	/** 书籍ID号 **/
	private int position;
	/** 数据库对象 **/
	private LibraryDbAdapter libraryadapter;

	/**
	 * Created in goto_Ebook and dismissed in handler, so handler relies on goto_Ebook having set
	 * it first.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_bookshelf);
		
		// Opened once here and closed in onDestroy; the three grid listeners query it for download
		// state.
		libraryadapter = new LibraryDbAdapter(BookSheilfActivity.this);
		libraryadapter.open();

		layout = (LinearLayout) findViewById(R.id.bookslayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The shelf view is inflated once and kept in a field, so back navigation re-adds the same
		// view instead of building a new one.
		catalogueview = inflater.inflate(R.layout.guide_catalogue, null);
		books = (GridView) catalogueview.findViewById(R.id.catalogue);
		// Each grid has three columns; the offsets 3 and 6 used below rely on each earlier grid
		// holding three books.
		books.setNumColumns(3);
		books.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		books.setGravity(Gravity.CENTER);
		books.setAdapter(getMenuAdapter(GuideDates.images1));

		centerbooks = (GridView) catalogueview
				.findViewById(R.id.center_catalogue);
		centerbooks.setNumColumns(3);
		centerbooks.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		centerbooks.setGravity(Gravity.CENTER);
		centerbooks.setAdapter(getMenuAdapter(GuideDates.images2));

		bottombooks = (GridView) catalogueview
				.findViewById(R.id.bottom_catalogue);
		bottombooks.setNumColumns(3);
		bottombooks.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		bottombooks.setGravity(Gravity.CENTER);
		bottombooks.setVerticalSpacing(15);
		bottombooks.setAdapter(getMenuAdapter(GuideDates.images3));

		layout.addView(catalogueview);

		// Clearing isBookSheilfMenu makes the back key and the back image return to the shelf
		// instead of closing the activity.
		books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				isBookSheilfMenu = false;
				position = arg2;
				
				try {
					// The URL is cached by book index and fetched only when absent; the request
					// uses a 1-based suffix, so position 0 asks for getURl + "1". If no network is
					// available or the fetch throws, the entry stays null, the panel still opens,
					// and onClick later reports the null as no network.
					if (GuideDates.url.get(position) == null) {
						if (StartEgo.mIsNetworkAvailable) {
							UrlUtils urlUtile = new UrlUtils();
							GuideDates.url.put(position, urlUtile
									.getDownURL(GuideDates.getURl
											+ (position + 1), position));
						} else {
							Toast.makeText(
									BookSheilfActivity.this,
									getResources().getString(R.string.no_network),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The shelf is removed and a freshly inflated introduction panel takes its place,
				// so every view field below points at the new panel.
				layout.removeAllViews();
				v = inflater.inflate(R.layout.guide_bookshelf_introduce, null);

				icon = (ImageView) v.findViewById(R.id.icon);
				subject = (TextView) v.findViewById(R.id.guide_sudject);
				time = (TextView) v.findViewById(R.id.guide_time);
				time.setText(GuideDates.times.get(BookSheilfActivity.this.position));
				text = (TextView) v.findViewById(R.id.guide_text);
				text.setMovementMethod(ScrollingMovementMethod.getInstance());

				// Utils.listbutton holds an entry only for books whose download has started (see
				// downloading), so null here means no download was begun in this process.
				loading = Utils.listbutton.get(arg2);
				Cursor cur = libraryadapter.getLibrarys();
				startManagingCursor(cur);
				Cursor cur1 = libraryadapter.getLibrary(arg2);
				startManagingCursor(cur1);
				// With no download started, the button is disabled and shown as loaded only when
				// the library table is non-empty and holds a row for this book; otherwise it keeps
				// the layout's enabled default.
				if (loading == null) {
					loading = (ImageButton) v.findViewById(R.id.loading);
					if (!(cur.getCount() == 0) && !(cur1.getCount() == 0)) {
						loading.setBackgroundResource(R.drawable.guide_loaded);
						loading.setEnabled(false);
					}
				} else {
					// A stored button means a download began: the new button is always disabled
					// and shows loaded if the book's row exists, or loading if not. It then
					// replaces the stored entry.
					loading = (ImageButton) v.findViewById(R.id.loading);
					if (cur.getCount() != 0) {
						if (!(cur1.getCount() == 0)) {
							loading
									.setBackgroundResource(R.drawable.guide_loaded);
						} else {
							loading
									.setBackgroundResource(R.drawable.guide_loading);
						}
					} else {
						loading.setBackgroundResource(R.drawable.guide_loading);
					}
					loading.setEnabled(false);
					Utils.listbutton
							.put(BookSheilfActivity.this.position, loading);
				}
				back = (ImageView) v.findViewById(R.id.back);
				layout.addView(v);
				icon.setImageResource(GuideDates.images[arg2]);
				subject.setText(GuideDates.strs[arg2]);
				// Text held in GuideDates.contents for this index takes precedence over the
				// built-in GuideDates.texts entry.
				if (GuideDates.contents.get(BookSheilfActivity.this.position) == null) {
					text.setText(GuideDates.texts[arg2]);
				}else{
					text.setText(GuideDates.contents.get(arg2));
				}
				// All three controls share the activity's onClick, which tells them apart by view
				// id.
				loading.setOnClickListener(BookSheilfActivity.this);
				back.setOnClickListener(BookSheilfActivity.this);
				icon.setOnClickListener(BookSheilfActivity.this);
			}

		});

		centerbooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				isBookSheilfMenu = false;
				// Same flow as the top grid, shifted by 3: the middle grid's second cell (arg2 =
				// 1) becomes position 4 and requests URL suffix 5.
				position = arg2 + 3;
				
				try {
					if (GuideDates.url.get(position) == null) {
						if (StartEgo.mIsNetworkAvailable) {
							UrlUtils urlUtile = new UrlUtils();
							GuideDates.url.put(position, urlUtile
									.getDownURL(GuideDates.getURl
											+ (position + 1), position));
						} else {
							Toast.makeText(
									BookSheilfActivity.this,
									getResources().getString(R.string.no_network),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				layout.removeAllViews();
				v = inflater.inflate(R.layout.guide_bookshelf_introduce, null);

				icon = (ImageView) v.findViewById(R.id.icon);
				subject = (TextView) v.findViewById(R.id.guide_sudject);
				time = (TextView) v.findViewById(R.id.guide_time);
				time.setText(GuideDates.times.get(BookSheilfActivity.this.position));
				text = (TextView) v.findViewById(R.id.guide_text);
				text.setMovementMethod(ScrollingMovementMethod.getInstance());
				loading = Utils.listbutton.get(arg2 + 3);
				Cursor cur = libraryadapter.getLibrarys();
				startManagingCursor(cur);
				Cursor cur1 = libraryadapter.getLibrary(arg2 + 3);
				startManagingCursor(cur1);
				if (loading == null) {
					loading = (ImageButton) v.findViewById(R.id.loading);
					if (!(cur.getCount() == 0) && !(cur1.getCount() == 0)) {
						loading.setBackgroundResource(R.drawable.guide_loaded);
						loading.setEnabled(false);
					}
				} else {
					loading = (ImageButton) v.findViewById(R.id.loading);
					if (cur.getCount() != 0) {
						if (!(cur1.getCount() == 0)) {
							loading
									.setBackgroundResource(R.drawable.guide_loaded);
						} else {
							loading
									.setBackgroundResource(R.drawable.guide_loading);
						}
					} else {
						loading.setBackgroundResource(R.drawable.guide_loading);
					}
					loading.setEnabled(false);
					Utils.listbutton
							.put(BookSheilfActivity.this.position, loading);
				}
				back = (ImageView) v.findViewById(R.id.back);

				layout.addView(v);
				icon.setImageResource(GuideDates.images[arg2 + 3]);
				subject.setText(GuideDates.strs[arg2 + 3]);
				if (GuideDates.contents.get(BookSheilfActivity.this.position) == null) {
					text.setText(GuideDates.texts[arg2 + 3]);
				}else{
					text.setText(GuideDates.contents.get(arg2 + 3));
				}
				loading.setOnClickListener(BookSheilfActivity.this);
				back.setOnClickListener(BookSheilfActivity.this);
				icon.setOnClickListener(BookSheilfActivity.this);
			}

		});

		bottombooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				isBookSheilfMenu = false;
				// Same flow shifted by 6: the bottom grid's first cell becomes position 6, with
				// URL suffix 7.
				position = arg2 + 6;
				
				try {
					if (GuideDates.url.get(position) == null) {
						if (StartEgo.mIsNetworkAvailable) {
							UrlUtils urlUtile = new UrlUtils();
							GuideDates.url.put(position, urlUtile
									.getDownURL(GuideDates.getURl
											+ (position + 1), position));
						} else {
							Toast.makeText(
									BookSheilfActivity.this,
									getResources().getString(R.string.no_network),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				layout.removeAllViews();
	
				v = inflater.inflate(
						R.layout.guide_bookshelf_introduce, null);
				icon = (ImageView) v.findViewById(R.id.icon);
				subject = (TextView) v.findViewById(R.id.guide_sudject);
				time = (TextView) v.findViewById(R.id.guide_time);
				time.setText(GuideDates.times.get(BookSheilfActivity.this.position));
				text = (TextView) v.findViewById(R.id.guide_text);
				text.setMovementMethod(ScrollingMovementMethod.getInstance());
				loading = Utils.listbutton.get(arg2 + 6);
				Cursor cur = libraryadapter.getLibrarys();
				startManagingCursor(cur);
				Cursor cur1 = libraryadapter.getLibrary(arg2 + 6);
				startManagingCursor(cur1);
				if (loading == null) {
					loading = (ImageButton) v.findViewById(R.id.loading);
					if (!(cur.getCount() == 0) && !(cur1.getCount() == 0)) {
						loading.setBackgroundResource(R.drawable.guide_loaded);
						loading.setEnabled(false);
					}
				} else {
					loading = (ImageButton) v.findViewById(R.id.loading);
					if (cur.getCount() != 0) {
						if (!(cur1.getCount() == 0)) {
							loading
									.setBackgroundResource(R.drawable.guide_loaded);
						} else {
							loading
									.setBackgroundResource(R.drawable.guide_loading);
						}
					} else {
						loading.setBackgroundResource(R.drawable.guide_loading);
					}
					loading.setEnabled(false);
					Utils.listbutton
							.put(BookSheilfActivity.this.position, loading);
				}
				back = (ImageView) v.findViewById(R.id.back);
				layout.addView(v);
				icon.setImageResource(GuideDates.images[arg2 + 6]);
				subject.setText(GuideDates.strs[arg2 + 6]);
				if (GuideDates.contents.get(BookSheilfActivity.this.position) == null) {
					text.setText(GuideDates.texts[arg2 + 6]);
				}else{
					text.setText(GuideDates.contents.get(arg2 + 6));
				}
				loading.setOnClickListener(BookSheilfActivity.this);
				back.setOnClickListener(BookSheilfActivity.this);
				icon.setOnClickListener(BookSheilfActivity.this);
			}

		});

	}

	/**
	 * 
	 * @Title: getMenuAdapter
	 * @Description:书架数据适配器
	 * @param imageResourceArray
	 * @return SimpleAdapter
	 */
	private SimpleAdapter getMenuAdapter(int[] imageResourceArray) {
		// Each cell gets a one-key map whose image id binds to menu_icon in the row layout; an
		// empty array gives an empty grid.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageResourceArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			data.add(map);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.guide_bookshelf_row, new String[] { "itemImage" },
				new int[] { R.id.menu_icon });

		return simperAdapter;
	}

	/**
	 * Every branch acts on the position left by the most recent grid tap.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading: {

			// New downloads are allowed only while Util.getTaskCount reports fewer than six;
			// otherwise a toast names that limit.
			if (Util.getTaskCount(BookSheilfActivity.this) < 6) {

				new AlertDialog.Builder(this).setTitle("下载提示").setMessage(
						"为了节省您的流量,使您的体验更好,强烈建议使用WiFi下载！").setPositiveButton(
						"继续下载", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								// The network is checked again when the user confirms, because the
								// flag read in the grid listener may be out of date.
								StartEgo.mIsNetworkAvailable = CommonUtil.checkNetwork(BookSheilfActivity.this);

								if (StartEgo.mIsNetworkAvailable) {
									// A null URL means the earlier fetch never succeeded, so the
									// user gets the same no-network toast instead of a download.
									if (GuideDates.url.get(position) == null) {
										Toast.makeText(
												BookSheilfActivity.this,
												getResources()
														.getString(
																R.string.no_network),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(BookSheilfActivity.this,
												"已添加到我的收藏->我的下载！",
												Toast.LENGTH_SHORT).show();
										downloading();
									}
								} else {
									Toast.makeText(
											BookSheilfActivity.this,
											getResources().getString(
													R.string.no_network),
											Toast.LENGTH_SHORT).show();
								}

							}
						}).setNegativeButton("取消下载",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();

			} else {
				Toast.makeText(BookSheilfActivity.this, "为了保证下载速度更快、更流畅，此软件只支持六个同时下载！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case R.id.back: {
			layout.removeAllViews();
			layout.addView(catalogueview);
			isBookSheilfMenu = true;
			break;
		}
		case R.id.icon: {
			goto_Ebook();
			break;
		}
		}
	}

	/**
	 * 
	 * @Title: downloading
	 * @Description: 添加下载行并启动下载任务
	 * @return void
	 */
	private void downloading() {
		// GuideDates.postions is a shared static copy of the current index, and every step below
		// keys the shared Utils tables by it.
		GuideDates.postions = position;
		// Storing the button lets a reopened panel show this book as disabled and in progress.
		Utils.listbutton.put(position, loading);
		loading.setEnabled(false);
		loading.setBackgroundResource(R.drawable.guide_loading);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is tagged with the index as a string and stored in Utils.listrow; its size label
		// and progress bar go into Utils.listsize and Utils.listPb under the same key.
		View row = inflater.inflate(R.layout.guide_load_row, null);
		row.setTag(String.valueOf(GuideDates.postions));
		Utils.listrow.put(GuideDates.postions, row);
		TextView name = (TextView) row.findViewById(R.id.loading_name);
		name.setText(GuideDates.strs[GuideDates.postions]);
		TextView size = (TextView) row.findViewById(R.id.loading_size);
		Utils.listsize.put(GuideDates.postions, size);
		ProgressBar progree = (ProgressBar) row.findViewById(R.id.progressBar);
		// The bar starts from the saved value in Utils.progress for this book, so a second
		// download row resumes showing earlier progress.
		progree.setProgress(Utils.progress[GuideDates.postions]);
		if (Utils.listPb.get(GuideDates.postions) != null) {
			Utils.listPb.remove(Integer.valueOf(GuideDates.postions));
		}

		Utils.listPb.put(GuideDates.postions, progree);

		// Utils.map is replaced by a new single-entry table on every call, so it refers only to
		// the latest task; Utils.listTask and Utils.liststr keep the history. The task runs with
		// the index string as its only argument.
		Async startTask = new Async(BookSheilfActivity.this,1, null, null);
		
		 Utils.map = new Hashtable<String, Async>();
		 
		 Utils.map.put(String.valueOf(GuideDates.postions), startTask);
		 Utils.listTask.add(Utils.map);
		 Utils.liststr.add(String.valueOf(GuideDates.postions));
		 startTask.execute(String.valueOf(GuideDates.postions));
	}

	private void goto_Ebook() {
		// A separate adapter is used because the worker thread closes it; it is closed at once
		// when the book has no library row.
		final LibraryDbAdapter libDb = new LibraryDbAdapter(this);
		libDb.open();
		final Cursor c = libDb.getLibrary(position);
		// With no library row the book has not been downloaded, so tapping the cover does nothing.
		if (c.getCount() == 0) {
			c.close();
			libDb.close();
			return;
		} else {
			pd = new ProgressDialog(BookSheilfActivity.this);
			pd.setMessage("请稍等......");
			pd.show();
			new Thread() {
				@Override
				public void run() {
					// The zip name is cached per book. Otherwise it is the text after the last
					// slash of column 3 in the library row, for example ".../guide/abc.zip" gives
					// "abc.zip".
					String zipName = GuideDates.zipfile1.get(position);
					if (zipName == null){
						Cursor pathCursor = libDb.getLibrary(position);
						String path = pathCursor.getString(3).toString();
						pathCursor.close();
						zipName = path.substring(path.lastIndexOf('/') + 1);
						GuideDates.zipfile1.put(position, zipName);
					}
					// The folder name is the zip name up to its first dot, so "abc.zip" gives
					// "abc". Extraction runs only when that folder is missing, and the archive is
					// then deleted, so later opens skip unzipping.
					int index = zipName.indexOf(".");
					File file = new File("/sdcard/ego/guide/"
							+ zipName.substring(0, index));
					if (!file.exists()) {
						file.mkdirs();
						UnZip.Unzip("/sdcard/ego/guide/" + zipName,
								"/sdcard/ego/guide/"
										+ zipName.substring(0, index) + "/");
						File zipfile = new File("/sdcard/ego/guide/" + zipName);
						if (zipfile.exists()) {
							zipfile.delete();
						}
					}

					EbookPagesDbAdapter ebookpageDb = new EbookPagesDbAdapter(
							BookSheilfActivity.this);
					ebookpageDb.open();
					// Pages are stored by book title; Utils.readDatas loads them from the
					// extracted folder only when none exist yet.
					Cursor pages = ebookpageDb.getEbookPages(GuideDates.strs[position]);
					int pageCount = pages.getCount();
					pages.close();
					if (pageCount == 0) {
						Utils.readDatas(BookSheilfActivity.this,
								GuideDates.strs[position], 
								zipName.substring(0, index));
					}
					ebookpageDb.close();

					// Views cannot be touched from this worker thread, so the result goes to
					// handler as message 1 with the book index under "id"; the cursor and adapter
					// opened in goto_Ebook are closed afterwards.
					Message tomessage = new Message();
					tomessage.what = 1;
					Bundle datas = new Bundle();
					datas.putInt("id", position);
					tomessage.setData(datas);
					handler.sendMessage(tomessage);
					c.close();
					libDb.close();
				}
			}.start();

		}
	}
	
	/**事件循环处理机制**/
	Handler handler = new Handler() {
		// Runs on the main thread. Message 1 closes the wait dialog and opens the reader at page 0
		// for the given index. Setting openedTravelbook makes onRestart change tabs when the user
		// comes back.
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch (msg.what) {
			case 1: {
				int id = msg.getData().getInt("id", 0);
				pd.dismiss();
				intent = new Intent(BookSheilfActivity.this,TravelbookActivity.class);
				intent.putExtra("title", GuideDates.strs[id]);
				intent.putExtra("position", id);
				intent.putExtra("pageid", 0);
				startActivity(intent);
				openedTravelbook = true;
				break;
			}
			}
		    super.handleMessage(msg);
		}
	};

	/*
	 * 响应返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		// On the introduction panel, the back key restores the shelf and consumes the event; on
		// the shelf it finishes the activity. Other keys get the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isBookSheilfMenu) {
				finish();
			} else {
				layout.removeAllViews();
				layout.addView(catalogueview);
				isBookSheilfMenu = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// After returning from the reader, GuideActivity's tab host switches to tab index 1 once,
		// and the flag is then cleared.
		if (openedTravelbook) {
			GuideActivity.mTabHost.setCurrentTab(1);
			openedTravelbook = false;
		}

	}

	protected void onDestroy() {
		super.onDestroy();

		// Closes the adapter opened in onCreate; the listeners' cursors were handed to
		// startManagingCursor and are left to the activity.
		libraryadapter.close();
		System.gc();
	}
	
}
