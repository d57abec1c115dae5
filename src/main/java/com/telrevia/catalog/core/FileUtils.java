package com.telrevia.catalog.core;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes a file, or a folder with everything in it. A missing file is left alone.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory == null || !fileOrDirectory.exists()) {
			return;
		}
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		fileOrDirectory.delete();
	}
}
