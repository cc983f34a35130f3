package com.vallaza.amplatform.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * File name filter with wildcard patterns ('*' any text, '?' one character). Directories are
 * always accepted, so that they can be walked. With subdirectory filtering off, files below the
 * top directory are taken unfiltered (AMIoHelper.copyDir).
 */
public class AMIoFileFilter implements FileFilter {
	private final Pattern[] patterns;
	private boolean subdirFiltering = true;

	public AMIoFileFilter(String[] wildcards) {
		patterns = new Pattern[wildcards.length];
		for (int i = 0; i < wildcards.length; i++) {
			StringBuilder re = new StringBuilder();
			for (char c : wildcards[i].trim().toCharArray()) {
				if (c == '*')
					re.append(".*");
				else if (c == '?')
					re.append('.');
				else
					re.append(Pattern.quote(String.valueOf(c)));
			}
			patterns[i] = Pattern.compile(re.toString());
		}
	}

	public void setSubdirFiltering(boolean subdirFiltering) {
		this.subdirFiltering = subdirFiltering;
	}

	public boolean isSubdirFiltering() {
		return subdirFiltering;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		for (Pattern p : patterns)
			if (p.matcher(file.getName()).matches())
				return true;
		return false;
	}
}
