/*
 * Checks for a newer build of the app and installs it. downFile runs on a worker thread: it
 * downloads a version XML, parses it with SAXVersionXML, compares its code with the installed
 * versionCode, and posts showUpdateDialog to the main thread only when the server's code is
 * higher. Accepting the dialog calls downApk, which shows a progress dialog and downloads the
 * package on another thread. Back on the main thread it dismisses the progress dialog and then
 * either opens the package installer or shows a failure toast. Both downloads go through download.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.Version;
import com.talvetro.ego.view.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * 自动升级：下载版本文件，服务器上的版本号比已安装的高时提示下载新版本并安装。
 * 网络操作都在后台线程，对话框在主线程显示。
 */
public class UpdateApplication {
	private Activity mContext;
	/**
	 * Bound to the main looper so that results from worker threads can show dialogs and toasts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public UpdateApplication(Activity context) {
		mContext = context;
	}

	/**
	 * 下载版本文件并检查版本
	 */
	public void downFile(final URL url, final String fileName) {
		new Thread() {
			public void run() {
				try {
					File file = download(url, fileName);
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXVersionXML handler = new SAXVersionXML();
					factory.newSAXParser().parse(file, handler);
					final Version version = handler.getVersion();
					int versionCode = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					// A missing version code means no prompt. For example, server "12" against
					// installed 11 prompts, and "11" does not. A code that is not a number throws
					// and is only logged.
					if (version.getVersionCode() != null
							&& Integer.parseInt(version.getVersionCode().trim()) > versionCode) {
						mHandler.post(new Runnable() {
							public void run() {
								showUpdateDialog(version);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 提示更新，force 为 1 时必须更新
	private void showUpdateDialog(final Version version) {
		// Only the exact string "1" forces the update; null or any other value makes it optional.
		boolean force = "1".equals(version.getForce());
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.updatePrompt)
				.setMessage(mContext.getString(R.string.discoveredNewVersion)
						+ version.getAppName() + " " + version.getVersionName() + "\n"
						+ mContext.getString(force ? R.string.must : R.string.isUpdate))
				.setCancelable(!force)
				.setPositiveButton(R.string.conUpdate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downApk(version.getAppPath());
					}
				});
		// A forced update has no cancel button and cannot be dismissed with back, so updating is
		// the only way out.
		if (!force) {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}

	// 下载新版本并安装
	private void downApk(final String appPath) {
		progressDialog = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.downing));
		new Thread() {
			public void run() {
				// Stays null on any IO failure, which the main-thread runnable reports as a failed
				// download.
				File apk = null;
				try {
					// The saved file is named after the last path segment of the address, e.g.
					// ".../app.apk" is saved as app.apk.
					apk = download(new URL(appPath),
							appPath.substring(appPath.lastIndexOf("/") + 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
				final File file = apk;
				mHandler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (file == null) {
							Toast.makeText(mContext, R.string.downloadFail, Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(mContext, R.string.downloadComplete, Toast.LENGTH_LONG).show();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The package-archive MIME type lets the system installer open the
						// downloaded file.
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						mContext.startActivity(intent);
					}
				});
			}
		}.start();
	}

	// 下载到 baseSaveUrl/temp/ 下
	private File download(URL url, String fileName) throws IOException {
		// Files go into a temp subfolder, and an existing file of the same name is overwritten.
		File dir = new File(GlobalStatic.baseSaveUrl + "/temp/");
		dir.mkdirs();
		File file = new File(dir, fileName);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn.setConnectTimeout(30 * 1000);
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The nested finally blocks make sure the output close, the input close and the
			// disconnect each run, even if an earlier one throws.
			try {
				if (out != null) {
					out.close();
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
		}
		return file;
	}
}
