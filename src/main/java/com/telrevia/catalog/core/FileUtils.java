/*
 * Deletes depth first. listFiles is null for a plain file, and a folder is deleted only after its
 * children.
 */
package com.telrevia.catalog.core;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}
}
