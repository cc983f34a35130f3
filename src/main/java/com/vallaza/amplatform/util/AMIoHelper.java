package com.vallaza.amplatform.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * File and directory operations of the installer steps.
 */
public class AMIoHelper {
	private static int tmpCounter = 0;

	private AMIoHelper() {
	}

	public static boolean checkFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** A new file name (no directory) starting with prefix, e.g. "Log20261217031500123_1.tmp". */
	public static synchronized String makeTmpFileName(String prefix) {
		return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date()) + "_"
				+ (++tmpCounter) + ".tmp";
	}

	public static String getCurrentDirectory() {
		return System.getProperty("user.dir");
	}

	public static boolean isDir(String path) {
		return new File(path).isDirectory();
	}

	/** Creates the directory with its missing parents. */
	public static boolean makeDirectory(String path) throws IOException {
		Files.createDirectories(new File(path).toPath());
		return true;
	}

	/** Deletes the directory with all its contents. */
	public static boolean delDir(String path) {
		File dir = new File(path);
		if (!dir.exists())
			return false;
		return delete(dir);
	}

	private static boolean delete(File f) {
		File[] children = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.listFiles() : null;
		boolean ok = true;
		if (children != null)
			for (File c : children)
				ok &= delete(c);
		return f.delete() && ok;
	}

	public static boolean delFile(String path) {
		File f = new File(path);
		return f.isFile() && f.delete();
	}

	/** Renames (moves) from to to, replacing an existing to. */
	public static boolean renameFile(String from, String to) throws IOException {
		Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	/** Copies a file to a file path, or into a directory under the same name. */
	public static void copyFile(String src, String dst) throws IOException {
		File s = new File(src);
		File d = new File(dst);
		if (d.isDirectory())
			d = new File(d, s.getName());
		Files.copy(s.toPath(), d.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	/** Copies the contents of src into dst; dst is created when createDir is set. */
	public static void copyDir(String src, String dst, boolean createDir) throws IOException {
		copyDir(src, dst, null, createDir);
	}

	/** As copyDir, taking only the files the filter accepts. */
	public static void copyDir(String src, String dst, AMIoFileFilter filter, boolean createDir) throws IOException {
		File s = new File(src);
		File d = new File(dst);
		if (!s.isDirectory())
			throw new IOException("Not a directory: " + src);
		if (!d.isDirectory()) {
			if (!createDir)
				throw new IOException("Destination directory does not exist: " + dst);
			Files.createDirectories(d.toPath());
		}
		copyTree(s, d, filter, true);
	}

	private static void copyTree(File s, File d, AMIoFileFilter filter, boolean top) throws IOException {
		File[] files = s.listFiles();
		if (files == null)
			throw new IOException("Cannot list " + s);
		boolean filtering = filter != null && (top || filter.isSubdirFiltering());
		for (File f : files) {
			File target = new File(d, f.getName());
			if (f.isDirectory()) {
				Files.createDirectories(target.toPath());
				copyTree(f, target, filter, false);
			} else if (!filtering || filter.accept(f)) {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	/** Copies the file to &lt;file&gt;.bak. */
	public static void backupFile(String path) throws IOException {
		copyFile(path, path + ".bak");
	}

	/**
	 * Paths of the files in dir that match filter (wildcards separated by ';'; null or empty =
	 * all), with the files of the subdirectories when recurse is set.
	 */
	public static String[] getDirFiles(String dir, String filter, boolean recurse) throws IOException {
		AMIoFileFilter ff = filter == null || filter.trim().isEmpty() ? null : new AMIoFileFilter(filter.split(";"));
		List<String> out = new ArrayList<String>();
		listFiles(new File(dir), ff, recurse, out);
		return out.toArray(new String[out.size()]);
	}

	private static void listFiles(File dir, AMIoFileFilter ff, boolean recurse, List<String> out) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			throw new IOException("Cannot list " + dir);
		for (File f : files) {
			if (f.isDirectory()) {
				if (recurse)
					listFiles(f, ff, recurse, out);
			} else if (ff == null || ff.accept(f)) {
				out.add(f.getPath());
			}
		}
	}

	/** Runs chmod mode file. */
	public static void chmod(String file, String mode) throws Exception {
		run(new String[] { "chmod", mode, file });
	}

	/** Runs chown owner[:group] file. */
	public static void chown(String file, String owner, String group) throws Exception {
		String who = group == null || group.trim().isEmpty() ? owner : owner + ":" + group;
		run(new String[] { "chown", who, file });
	}

	private static void run(String[] cmd) throws Exception {
		String[] response = new String[2];
		int rc = new AMOsExecute().executeCommand(cmd, response, false);
		if (rc != 0)
			throw new Exception(String.join(" ", cmd) + " failed (rc=" + rc + "): " + response[0] + response[1]);
	}
}
