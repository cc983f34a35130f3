/*
 * Reads OS, Java runtime and user settings from the system properties, and sorts the OS into
 * families by the start of os.name. Every getter that goes through prop returns "" rather than
 * null for a missing property, so getOSShortName and the isX tests can call string methods on the
 * result without null checks.
 */
package com.vallaza.amplatform.util;

/**
 * System and Java runtime properties.
 */
public class AMSysProperties {
	private AMSysProperties() {
	}

	private static String prop(String key) {
		// A property the JVM does not set yields "" instead of null.
		return System.getProperty(key, "");
	}

	public static String getOSName() {
		return prop("os.name");
	}

	/** First word of the OS name in lower case, e.g. "windows", "linux", "sunos". */
	public static String getOSShortName() {
		String name = getOSName().trim().toLowerCase();
		int i = name.indexOf(' ');
		// Without a space the whole name is returned, so "Linux" gives "linux" and "Windows 10"
		// gives "windows".
		return i < 0 ? name : name.substring(0, i);
	}

	public static String getOSVersion() {
		return prop("os.version");
	}

	public static String getOSPatchLevel() {
		return prop("sun.os.patch.level");
	}

	public static String getCPUInfo() {
		// availableProcessors is read on each call, e.g. "amd64 (8 processors)".
		return prop("os.arch") + " (" + Runtime.getRuntime().availableProcessors() + " processors)";
	}

	public static String getJavaVersion() {
		return prop("java.version");
	}

	public static String getJavaHome() {
		return prop("java.home");
	}

	public static String getJavaVMName() {
		return prop("java.vm.name");
	}

	public static String getJVMVendor() {
		return prop("java.vm.vendor");
	}

	public static String getJREName() {
		return prop("java.runtime.name");
	}

	public static String getJREVersion() {
		return prop("java.runtime.version");
	}

	public static String getClassPath() {
		return prop("java.class.path");
	}

	public static String getLibPath() {
		return prop("java.library.path");
	}

	public static String getUserName() {
		return prop("user.name");
	}

	public static String getUserHome() {
		return prop("user.home");
	}

	public static String getUserLanguage() {
		return prop("user.language");
	}

	public static String getUserCountry() {
		return prop("user.country");
	}

	public static String getUserTimeZone() {
		return java.util.TimeZone.getDefault().getID();
	}

	public static boolean isWindows() {
		return getOSName().toLowerCase().startsWith("windows");
	}

	public static boolean isOS2() {
		return getOSName().toLowerCase().startsWith("os/2");
	}

	public static boolean isOSX() {
		return getOSName().toLowerCase().startsWith("mac");
	}

	public static boolean isSunOS() {
		String n = getOSName().toLowerCase();
		return n.startsWith("sunos") || n.startsWith("solaris");
	}

	public static boolean isUnix() {
		// Anything not matched as Windows, OS/2 or Mac counts as Unix, so Linux, SunOS and an
		// empty os.name all give true.
		return !isWindows() && !isOS2() && !isOSX();
	}
}
