/*
 * The constructor does all the work. It counts the regular files under srcDir, then writes each
 * one into a new zip with names relative to srcDir and / as the separator. Directories produce no
 * entries of their own, so empty ones are left out.
 */
package com.talvetro.ego.util.track;

import android.app.Notification;
import android.app.NotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把文件夹中的内容打包成zip文件(kmz、ego)，条目名相对于该文件夹，不含文件夹本身。
 * 有通知时在通知栏显示打包进度(TrackUtil.progress 到 50)。
 */
public class Zip_File {
	private Notification notification;
	private NotificationManager nm;
	private int total;
	private int count;

	public Zip_File(String srcDir, String zipPath, Notification notification, NotificationManager nm) throws IOException {
		this.notification = notification;
		this.nm = nm;
		File src = new File(srcDir);
		// The file count is the denominator for progress; an empty tree never reaches the
		// division.
		total = countFiles(src);
		int start = TrackUtil.progress;
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			zip(zos, src, "", start);
		} finally {
			zos.close();
		}
	}

	private int countFiles(File dir) {
		int n = 0;
		for (File f : dir.listFiles()) {
			n += f.isDirectory() ? countFiles(f) : 1;
		}
		return n;
	}

	private void zip(ZipOutputStream zos, File dir, String base, int start) throws IOException {
		byte[] buf = new byte[4096];
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				zip(zos, f, base + f.getName() + "/", start);
				continue;
			}
			zos.putNextEntry(new ZipEntry(base + f.getName()));
			FileInputStream in = new FileInputStream(f);
			try {
				int len;
				while ((len = in.read(buf)) != -1) {
					zos.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			zos.closeEntry();
			if (notification != null) {
				count++;
				// Progress moves from its starting value up to 50. Starting at 10 with 4 files,
				// the second file gives 10 + 40 * 2 / 4 = 30.
				TrackUtil.progress = start + (50 - start) * count / total;
				UpDateTrackAsync.showProgress(notification, nm, "正在打包");
			}
		}
	}
}
