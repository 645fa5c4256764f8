package com.norratro.utils;

import java.io.File;

public final class FileUtils {
	/** Deletes the file, or the folder with all it holds. */
	public static void delete(File file) {
		final File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
