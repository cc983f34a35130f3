package com.vallaza.amplatform.util;

import java.io.File;

/**
 * Checks of the text typed into form fields.
 */
public class AMTypeValidator {
	private AMTypeValidator() {
	}

	public static boolean isInteger(String s) {
		return s != null && s.trim().matches("[+-]?\\d+");
	}

	public static boolean isFloat(String s) {
		return s != null && s.trim().matches("[+-]?(\\d+([.]\\d*)?|[.]\\d+)([eE][+-]?\\d+)?");
	}

	public static boolean isEmailAddress(String s) {
		return s != null && s.trim().matches("[^@\\s]+@[^@\\s]+[.][^@\\s.]+");
	}

	/** An existing directory of this machine. */
	public static boolean isDirectory(String s) {
		return s != null && !s.trim().isEmpty() && new File(s.trim()).isDirectory();
	}

	/** A directory name in Windows or Unix syntax. */
	public static boolean isAnyDirectory(String s) {
		return isWindowsDirectory(s) || isUnixDirectory(s);
	}

	/** e.g. C:\dir\sub or \\server\share: no characters that Windows forbids in names */
	public static boolean isWindowsDirectory(String s) {
		return s != null && !s.trim().isEmpty() && s.matches("([a-zA-Z]:)?[^<>:\"|?*\\x00-\\x1f]*");
	}

	/** e.g. /opt/app, ./dir, dir/sub */
	public static boolean isUnixDirectory(String s) {
		return s != null && !s.trim().isEmpty() && s.indexOf('\0') < 0 && s.indexOf('\\') < 0 && !s.matches("[a-zA-Z]:.*");
	}
}
