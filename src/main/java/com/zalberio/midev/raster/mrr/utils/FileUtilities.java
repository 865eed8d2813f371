package com.zalberio.midev.raster.mrr.utils;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Existence checks for files whose name case or separators may not match the local file system.
 */
final class FileUtilities {

	private FileUtilities() {
	}

	/**
	 * Normalises separators to the running OS, then accepts an exact match or any sibling whose
	 * name differs only in case.
	 */
	static boolean requiredActualFileExists(File file) {
		return fixCase(convertFileSeparatorsToSystemOS(file));
	}

	private static File convertFileSeparatorsToSystemOS(File file) {
		return new File(FilenameUtils.separatorsToSystem(file.toString()));
	}

	private static boolean fixCase(File file) {

		// if file exists in current case then return
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent == null) {
			// no parent directory to search
			return false;
		}
		// read all files that match the provided name, ignoring case
		File[] children = parent.listFiles(new CaseInsensitiveFilenameFilter(file.getName()));
		// does the file we are looking for exist (no need to check multiples)
		if (children != null && children.length != 0) {
			return true;
		}
		return false;
	}

	private static class CaseInsensitiveFilenameFilter implements FilenameFilter {

		private final String m_fileName;

		CaseInsensitiveFilenameFilter(String fileName) {
			m_fileName = fileName;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.equalsIgnoreCase(m_fileName);
		}
	}

}
