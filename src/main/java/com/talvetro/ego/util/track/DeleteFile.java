/*
 * Deletes a path on construction, removing a directory's contents depth-first before the directory
 * itself, because a non-empty directory cannot be deleted.
 */
package com.talvetro.ego.util.track;

import java.io.File;

/**
 * 删除文件，或连同其内容删除文件夹
 */
public class DeleteFile {

	public DeleteFile(String path) {
		delete(new File(path));
	}

	private void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
