/*
 * Accepts the files whose name ends with the given extension (case ignored), e.g. "_1.txt".
 */
package com.evsazo.commons.util;

import java.io.File;
import java.io.FileFilter;

public class BasicFileFilter implements FileFilter {

	private final String extension;

	public BasicFileFilter(String extension) {
		this.extension = extension.toLowerCase();
	}

	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(extension);
	}
}
