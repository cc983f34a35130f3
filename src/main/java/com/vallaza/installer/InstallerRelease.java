/*
 * Keeps the installer's release number in one eagerly created instance. compareRelease delegates
 * the ordering to AMTypeUtil.releaseCompare.
 */
package com.vallaza.installer;

import com.vallaza.amplatform.util.AMTypeUtil;

public class InstallerRelease {

	private static final InstallerRelease rel;
	private static final String releaseNumber;

	static {
		rel = new InstallerRelease();
		releaseNumber = "1.3";
	}

	private InstallerRelease() {
		return;
	}

	static public InstallerRelease getInstance() {
		return rel;
	}

	public int compareRelease(String otherRelease) throws Exception {
		return AMTypeUtil.releaseCompare(releaseNumber, otherRelease);
	}

	public String getRelease() {
		return releaseNumber;
	}

	public static String getVersion() throws Exception {
		return "2";
	}
} // end InstallerRelease
