package com.vallaza.amplatform.util;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Host and class path of the running program. Entries added to the class path go to a class loader
 * of this class, made the context class loader of the calling thread (the application class
 * loader cannot grow on Java 9+).
 */
public class AMRuntimeEnv {
	private static final List<String> added = new ArrayList<String>();
	private static AddableLoader loader;

	private AMRuntimeEnv() {
	}

	private static class AddableLoader extends URLClassLoader {
		AddableLoader(ClassLoader parent) {
			super(new URL[0], parent);
		}

		void add(URL url) {
			addURL(url);
		}
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	public static String getIpAddr() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/** Whether the host name or address is this machine. */
	public static boolean isLocalHost(String host) {
		if (host == null || host.trim().isEmpty())
			return false;
		try {
			InetAddress a = InetAddress.getByName(host.trim());
			return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The launch class path followed by the added entries. */
	public static synchronized String getClassPath() {
		StringBuilder sb = new StringBuilder(System.getProperty("java.class.path", ""));
		for (String s : added)
			sb.append(File.pathSeparator).append(s);
		return sb.toString();
	}

	public static synchronized boolean isOnClassPath(String entry) throws Exception {
		String canon = new File(entry).getCanonicalPath();
		for (String s : getClassPath().split(File.pathSeparator))
			if (!s.isEmpty() && new File(s).getCanonicalPath().equals(canon))
				return true;
		return false;
	}

	/** Adds a jar or directory; classes are then found through the thread's context loader. */
	public static synchronized void addToClassPath(String entry) throws Exception {
		if (isOnClassPath(entry))
			return;
		if (loader == null)
			loader = new AddableLoader(Thread.currentThread().getContextClassLoader());
		loader.add(new File(entry).toURI().toURL());
		added.add(entry);
		Thread.currentThread().setContextClassLoader(loader);
	}

	/** Adds the entries of the CLASSPATH environment variable. */
	public static void reloadClassPath() throws Exception {
		String cp = System.getenv("CLASSPATH");
		if (cp == null)
			return;
		for (String s : cp.split(File.pathSeparator))
			if (!s.trim().isEmpty())
				addToClassPath(s.trim());
	}
}
