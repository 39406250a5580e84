/*
 * Extracts every entry of a zip archive into a target directory, creating folders as needed and
 * writing each file to the path returned by ReNameFile.reNameTo. Entries whose canonical path
 * falls outside the target are skipped. A failure on one entry is printed and extraction
 * continues; a failure opening the archive ends the call.
 */
package com.talvetro.ego.util.guide;

import android.util.Log;

import com.talvetro.ego.util.ReNameFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip {
	public static void Unzip(String zipFile, String targetDir) {
		int BUFFER = 4096;
		try {
			BufferedOutputStream dest = null;
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			// The canonical target is computed once and used as the prefix that every entry path
			// must start with.
			String targetPath = new File(targetDir).getCanonicalPath();
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				try {
					Log.i("Unzip: ", "=" + entry);
					int count;
					byte data[] = new byte[BUFFER];
					String strEntry = entry.getName();
					// The entry name is appended without a separator, so targetDir must end with
					// one: "/a/b/" plus "x/y.xml" gives "/a/b/x/y.xml", while "/a/b" gives
					// "/a/bx/y.xml", which fails the check below.
					File entryFile = new File(targetDir + strEntry);
					// skip entries that would land outside the target directory
					if (!entryFile.getCanonicalPath().startsWith(targetPath + File.separator)) {
						// Adding the separator to the prefix keeps a sibling such as /a/bc from
						// passing as inside /a/b.
						continue;
					}
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					// A name ending in "/" is a directory entry; it is created and has no data to
					// copy.
					if (strEntry.substring(strEntry.length() - 1).equals("/")) {
						File chiledfile = new File(targetDir + strEntry.substring(0, strEntry.length() - 1));
						if (!chiledfile.exists()) {
							chiledfile.mkdirs();
						}
						continue;
					} else {

						FileOutputStream fos = new FileOutputStream(ReNameFile.reNameTo(entryFile));
						dest = new BufferedOutputStream(fos, BUFFER);
						try {
							// read returns -1 at the end of the current entry, not at the end of
							// the archive.
							while ((count = zis.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
						} finally {
							// Closing in finally releases the file even when a write fails.
							dest.close();
						}
					}
				} catch (Exception ex) {
					// Per-entry errors are printed, and the loop goes on to the next entry.
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
