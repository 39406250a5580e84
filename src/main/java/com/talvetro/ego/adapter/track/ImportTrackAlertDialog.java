/*
 * Shows a two-choice dialog: one choice starts ImportNetTrack, the other opens a file browser at
 * the parent folder of TrackUtil.filepath. Each browser level is a new Dialog whose rows live in
 * two parallel lists, row maps for the SimpleAdapter and Files for the click handler, so a row's
 * position picks its file. A folder click reopens the browser there. A track file click unzips the
 * file, reads it through ReadImportData_Util and reports the result.
 */
package com.talvetro.ego.adapter.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talvetro.ego.util.guide.UnZip;
import com.talvetro.ego.util.track.ReadImportData_Util;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.track.BaiDuTrackListActivity;
import com.talvetro.ego.view.track.ImportNetTrack;
import com.talvetro.ego.view.track.TrackListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 导入轨迹：从社区下载，或从SD卡选择.ego/.zyt/.tjz轨迹文件导入，导入后刷新轨迹列表
 */
public class ImportTrackAlertDialog {
	private Context context;

	public ImportTrackAlertDialog(final Context context) {
		this.context = context;
		new AlertDialog.Builder(context).setTitle("导入轨迹")
				.setItems(new String[] { "从社区导入", "从SD卡导入" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							context.startActivity(new Intent(context, ImportNetTrack.class));
						} else {
							showFiles(new File(TrackUtil.filepath).getParentFile());
						}
					}
				}).show();
	}

	/**
	 * 文件浏览：第一行回到根目录，第二行回到上一级，然后是文件夹和轨迹文件
	 */
	private void showFiles(File dir) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.fileManage);
		View v = LayoutInflater.from(context).inflate(R.layout.track_file_list, null);
		ListView list = (ListView) v.findViewById(R.id.track_file_itemlist);
		final ArrayList<File> files = new ArrayList<File>();
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		addRow(data, files, new File("/"), R.drawable.file_root, "/", "返回根目录");
		// At the file system root the parent is null, so the up row points back to the same
		// folder.
		addRow(data, files, dir.getParentFile() == null ? dir : dir.getParentFile(), R.drawable.file_paranet, "..", "返回上一级");
		// listFiles returns null for an unreadable folder, and then only the two navigation rows
		// show.
		File[] children = dir.listFiles();
		if (children != null) {
			// Sorted by path, which within one folder means by name, with folders and files mixed
			// together.
			Arrays.sort(children);
			for (File f : children) {
				String name = f.getName();
				if (f.isDirectory()) {
					addRow(data, files, f, R.drawable.directory, name, "文件夹");
				} else if (name.endsWith(".ego") || name.endsWith(".zyt") || name.endsWith(".tjz")) {
					// Size is shown in whole kilobytes rounded down, e.g. 2047 bytes shows 1KB.
					addRow(data, files, f, R.drawable.file_doc, name, f.length() / 1024 + "KB");
				}
			}
		}
		list.setAdapter(new SimpleAdapter(context, data, R.layout.trackfile_item, new String[] { "img", "name", "desc" },
				new int[] { R.id.track_file_img, R.id.track_file_name, R.id.track_file_desc }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The current dialog closes before the next level opens, so only one browser
				// dialog shows at a time.
				dialog.dismiss();
				File f = files.get(position);
				if (f.isDirectory()) {
					showFiles(f);
				} else {
					importFile(f);
				}
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * Adds the display map and its File at the same index of the two lists.
	 */
	private void addRow(ArrayList<HashMap<String, Object>> data, ArrayList<File> files, File f, int img, String name, String desc) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("img", img);
		map.put("name", name);
		map.put("desc", desc);
		data.add(map);
		files.add(f);
	}

	/**
	 * 解压到Import_Track/<文件名>/，.ego和.zyt按原样读取(模式1)，其他按模式2
	 */
	private void importFile(File f) {
		String name = f.getName();
		// The folder name is the file name without its last extension, e.g. trip.v1.ego gives
		// trip.v1.
		String folder = name.substring(0, name.lastIndexOf("."));
		UnZip.Unzip(f.getPath(), TrackUtil.filepath + "/My_Trip/Import_Track/" + folder + "/");
		int mode = name.endsWith(".tjz") ? 2 : 1;
		// Success is judged by readDatas returning a non-null result.
		if (ReadImportData_Util.readDatas(1, context, folder, mode, null) != null) {
			Toast.makeText(context, "导入成功！", Toast.LENGTH_LONG).show();
			// Only the two track list activities get refresh message 1; from any other context the
			// toast is the only feedback.
			if (context instanceof TrackListActivity) {
				((TrackListActivity) context).handler.sendEmptyMessage(1);
			} else if (context instanceof BaiDuTrackListActivity) {
				((BaiDuTrackListActivity) context).handler.sendEmptyMessage(1);
			}
		} else {
			Toast.makeText(context, "导入失败！", Toast.LENGTH_LONG).show();
		}
	}
}
