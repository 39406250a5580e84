/*
 * Lists the downloaded guides stored in the library table and lets the user open or delete one.
 * renderListView binds a cursor to LibraryList, whose getView fills titles and positions for each
 * row it draws, and both click handlers look rows up in those maps by row index. Opening runs on a
 * worker thread: it finds the zip name, unpacks the zip once into a folder of the same name, loads
 * page data if none exists yet, and then posts message 1. Deleting runs on a worker thread: it
 * removes the database rows, the files and the shared map entries, and then posts message 2. The
 * handler acts on both messages on the UI thread.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.guide.BookMarkerDbAdapter;
import com.talvetro.ego.db.guide.EbookCatelogDbAdapter;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.db.guide.LibraryDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.UnZip;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;

import java.io.File;
import java.util.HashMap;

public class LibraryActivity extends Activity {
	private ListView library;
	private String path;
	private ProgressDialog pd;
	/**
	 * Maps a row index to the title shown in that row; the title is the key for the library, page,
	 * catalog and bookmark tables.
	 */
	private HashMap<Integer, String> titles = new HashMap<Integer, String>();
	/**
	 * Maps a row index to the guide id from cursor column 1; the id is the key for the GuideDates
	 * maps, Utils.listbutton and the library lookup.
	 */
	private HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the shared Utils.librarys list, which onDestroy clears.
		Utils.librarys.add(this);
		// 判断是否有SD卡
		GlobalStatic.sdfla = CommonUtil.checkSDCard();
		// Every zip and unpacked folder lives under path: baseSaveUrl, which the start screen sets to
		// the SD card or, without one, to the app's data dir.
		path = GlobalStatic.baseSaveUrl + "/guide";
		initUI();
	}

	// 初始化用户UI
	private void initUI() {
		// initUI rebuilds the whole screen, and onRestart calls it again so the list re-reads the
		// table after returning from another screen.
		setContentView(R.layout.guide_library);
		pd = new ProgressDialog(this);
		pd.setMessage("请稍等......");
		library = (ListView) findViewById(R.id.lib);
		try {
			renderListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		library.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row index, so this works only for rows that getView has already
				// drawn and recorded in titles and positions.
				final int id = arg2;
				pd.show();
				new Thread() {
					public void run() {
						LibraryDbAdapter libDb = new LibraryDbAdapter(
								LibraryActivity.this);
						libDb.open();
						// zipfile1 caches the zip name for each guide id; on a miss, column 3 of
						// the library row holds a path, and only the part after the last '/' is
						// kept and cached, so "/a/guide/x.zip" gives "x.zip".
						String zipName = GuideDates.zipfile1
								.get(positions.get(id));
						if (zipName == null) {
							Cursor cur = libDb.getLibrary(positions.get(id));
							String path = cur.getString(3).toString();
							zipName = path.substring(path.lastIndexOf('/') + 1);
							GuideDates.zipfile1.put(positions.get(id), zipName);
							cur.close();
						}
						// The folder name is the zip name up to its first dot, so "x.zip" unpacks
						// into path/x.
						int index = zipName.indexOf(".");
						File file = new File(path + "/"
								+ zipName.substring(0, index));
						// 判断文件夹是否已经存在
						if (!file.exists()) {
							// 创建文件夹
							file.mkdirs();
							// 解压zip包
							UnZip.Unzip(path + "/" + zipName, path + "/"
									+ zipName.substring(0, index) + "/");
							// 删除zip包
							File zipfile = new File(path + "/" + zipName);
							if (zipfile.exists()) {
								zipfile.delete();
							}
						}
						EbookPagesDbAdapter ebookpageDb = new EbookPagesDbAdapter(
								LibraryActivity.this);
						ebookpageDb.open();
						Cursor cur = ebookpageDb.getEbookPages(titles.get(id));
						// Pages are parsed from the unpacked files only when the pages table has
						// no rows for this title, so the parse happens once per guide.
						if (cur.getCount() == 0) {
							// 文件解压完后,获取带有标签的数据
							Utils.readDatas(LibraryActivity.this,
									titles.get(id), zipName.substring(0, index));
						}
						cur.close();
						libDb.close();
						ebookpageDb.close();
						// The UI work is handed to the handler, which runs on the main thread; the
						// row index travels in the bundle under "id".
						Message tomessage = new Message();
						tomessage.what = 1;
						Bundle datas = new Bundle();
						datas.putInt("id", id);
						tomessage.setData(datas);
						handler.sendMessage(tomessage);
					};
				}.start();
			}
		});
		library.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				final int id = arg2;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LibraryActivity.this);
				builder.setTitle("删除攻略").setMessage("你确定删除此攻略吗！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										pd.show();
										new Thread() {
											public void run() {
												try {
													LibraryDbAdapter libraryadapter = new LibraryDbAdapter(
															LibraryActivity.this);
													libraryadapter.open();

													// Resolves the zip name the same way the open path
													// does, because the folder and zip names are derived
													// from it.
													String zipName = GuideDates.zipfile1
															.get(positions
																	.get(id));
													if (zipName == null) {
														Cursor c = libraryadapter
																.getLibrary(positions
																		.get(id));
														String path = c
																.getString(3)
																.toString();
														zipName = path
																.substring(path
																		.lastIndexOf('/') + 1);
														GuideDates.zipfile1
																.put(positions
																		.get(id),
																		zipName);
														c.close();
													}
													libraryadapter
															.deleteLibrary(titles
																	.get(id));
													libraryadapter.close();

													// When zipName holds no '/', as the lookup above
													// gives, lastIndexOf returns -1, so the substring
													// starts at 0 and names the same folder as the open
													// path.
													int index = zipName
															.lastIndexOf("/");
													int index1 = zipName
															.indexOf(".");
													File zipfile = new File(
															path
																	+ "/"
																	+ zipName
																			.substring(
																					index + 1,
																					index1));
													if (zipfile.exists()) {
														delFolder(path
																+ "/"
																+ zipName
																		.substring(
																				index + 1,
																				index1));
													}
													// The zip itself is also removed, which matters for
													// a guide that was never opened and so never
													// unpacked.
													File zipfile1 = new File(
															path + "/"
																	+ zipName);
													if (zipfile1.exists()) {
														zipfile1.delete();
													}
													// 更新全局变量数组对象
													if (Utils.listbutton
															.get(positions
																	.get(id)) != null) {
														Utils.listbutton.remove(positions
																.get(id));
													}
													if (GuideDates.url
															.get(positions
																	.get(id)) != null) {
														GuideDates.url
																.remove(positions
																		.get(id));
													}
													if (GuideDates.times
															.get(positions
																	.get(id)) != null) {
														GuideDates.times
																.remove(positions
																		.get(id));
													}
													if (GuideDates.contents
															.get(positions
																	.get(id)) != null) {
														GuideDates.contents
																.remove(positions
																		.get(id));
													}
													if (GuideDates.downloads
															.get(positions
																	.get(id)) != null) {
														GuideDates.downloads
																.remove(positions
																		.get(id));
													}
													if (GuideDates.downloadsizes
															.get(positions
																	.get(id)) != null) {
														GuideDates.downloadsizes
																.remove(positions
																		.get(id));
													}
													// 删除书签
													BookMarkerDbAdapter bookmarkerDb = new BookMarkerDbAdapter(
															LibraryActivity.this);
													bookmarkerDb.open();
													bookmarkerDb
															.deleteBookMarker(titles
																	.get(id));
													bookmarkerDb.close();
													// 重新加载书签
													if (Utils.bookmarkers.size() != 0) {
														try {
															Utils.bookmarkers
																	.get(0)
																	.renderListView();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													// 删除文件目录
													EbookCatelogDbAdapter ebookcata = new EbookCatelogDbAdapter(
															LibraryActivity.this);
													ebookcata.open();
													ebookcata
															.deleteEbookCatelogs(titles
																	.get(id));
													ebookcata.close();

													EbookPagesDbAdapter ebookpage = new EbookPagesDbAdapter(
															LibraryActivity.this);
													ebookpage.open();
													ebookpage
															.deleteEbookPages(titles
																	.get(id));
													ebookpage.close();
													// 从已下载数据库中删除该攻略
													StrategyListBiz dlb = new StrategyListBiz(
															LibraryActivity.this);
													// Removes the id, as a string, from the strategy
													// list under DownListBiz.done.
													dlb.deleteStrategy(
															DownListBiz.done,
															positions
																	.get(id)
																	+ "");
													// Message 2 makes the handler reset the maps and
													// reload this list.
													Message tomessage = new Message();
													tomessage.what = 2;
													handler.sendMessage(tomessage);
												} catch (Exception e) {
													e.printStackTrace();
												}
											};
										}.start();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				return true;
			}
		});
	}

	// 从数据库中加载数据
	@SuppressWarnings("deprecation")
	public void renderListView() throws Exception {
		LibraryDbAdapter libraryadapter = new LibraryDbAdapter(this);
		libraryadapter.open();
		final Cursor cursor = libraryadapter.getLibrarys();
		// startManagingCursor ties the cursor to the activity lifecycle, and the adapter keeps
		// reading from it after libraryadapter is closed.
		startManagingCursor(cursor);
		library.setAdapter(new LibraryList(cursor));
		libraryadapter.close();
		System.out.println("cursor-----" + cursor.getCount());
	}

	// Adapter
	class LibraryList extends BaseAdapter {
		private Cursor mCursor;

		public LibraryList(Cursor mCursor) {
			this.mCursor = mCursor;
		}

		public int getCount() {
			return mCursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// For positions below the count the modulo changes nothing; it just keeps the
				// cursor move in range.
				mCursor.moveToPosition(position % getCount());
				// A fresh row view is inflated on every call, so convertView is never reused.
				convertView = LayoutInflater.from(LibraryActivity.this).inflate(
						R.layout.guide_library_row, parent, false);
				ImageView icon = (ImageView) convertView.findViewById(R.id.lib_icon);
				TextView name = (TextView) convertView.findViewById(R.id.lib_title);
				TextView desc = (TextView) convertView.findViewById(R.id.lib_text);
				// Column 6 picks the icon source: 1 uses column 1 as an index into
				// GuideDates.images, 2 loads the URI in column 5, and any other value keeps the
				// layout's default icon.
				int mode = mCursor.getInt(6);
				if (mode == 1) {
					int id = mCursor.getInt(1);
					icon.setImageResource(GuideDates.images[id]);
				} else if (mode == 2) {
					Uri uri = Uri.parse(mCursor.getString(5));
					icon.setImageURI(uri);
				}
				name.setText(mCursor.getString(2));
				desc.setText(mCursor.getString(4));
				// Recording here is what lets the click handlers map a row index back to a title
				// and an id.
				titles.put(position % getCount(), mCursor.getString(2));
				positions.put(position % getCount(), mCursor.getInt(1));
			} catch (Exception e) {
	
			}
			return convertView;
		}

	}


	// 删除文件夹
	// param folderPath 文件夹完整绝对路径
	private void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	// param path 文件夹完整绝对路径
	private boolean delAllFile(String path) {
		// Returns false when the path is missing or is not a directory, and returns true only if
		// at least one subfolder was found.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Adds a separator only when path lacks a trailing one, so "a/" and "a" both give
			// "a/name".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// Subfolders are emptied and then removed; delFolder runs delAllFile again on the
			// now-empty folder before deleting it.
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this screen and drops the row maps.
		Utils.librarys.clear();
		titles.clear();
		positions.clear();
		System.gc();
	}

	/**
	 * The handler is created on the main thread, so handleMessage runs there even when worker
	 * threads send to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The row index defaults to 0 if it is missing; the guide opens at page 0.
				int id = msg.getData().getInt("id", 0);
				pd.dismiss();
				Intent intent = new Intent(LibraryActivity.this,
						TravelbookActivityThree.class);
				intent.putExtra("title", titles.get(id));
				intent.putExtra("position", positions.get(id));
				intent.putExtra("pageid", 0);
				startActivity(intent);
				break;
			case 2:
				try{
					pd.dismiss();
					// Deletion shifts the row indices, so the maps are cleared, and getView
					// refills them when the list is rebuilt.
					titles.clear();
					positions.clear();
					renderListView();
					Toast.makeText(LibraryActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

}
