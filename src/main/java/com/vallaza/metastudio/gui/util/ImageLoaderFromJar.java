/*
 * Loads icons as class-path resources through the class loader and logs any path that cannot be
 * found or decoded. A missing resource yields an empty icon rather than null, so the getImage
 * methods return null for it.
 */
package com.vallaza.metastudio.gui.util;

import com.vallaza.metastudio.MetaLogging;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class ImageLoaderFromJar {
	protected static final String PROPERTY_WORK_DIR = "user.dir";
	protected static final String ICON_PATH = File.separatorChar + "images"	+ File.separatorChar;

	static HashMap<String,ImageIcon> imageIconMap = new HashMap<String, ImageIcon>();
	private static String workingDir = System.getProperty(PROPERTY_WORK_DIR);

	private static ImageIcon getIconForPath(String path) {
		System.out.println("getIconForPath():"+path);
		ImageLoaderFromJar dummy = new ImageLoaderFromJar();
		// An instance is created only to reach this class's loader. Resource paths are taken from
		// the class-path root and are separated by forward slashes.
		URL url = dummy.getClass().getClassLoader().getResource(path);
		if (url == null) {
			MetaLogging.error("Could not load image: " + path);
			// An empty icon keeps callers free of null checks on the icon itself, though its image
			// is null.
			return new ImageIcon();
		}
		ImageIcon icon = new ImageIcon(url);

		// The URL constructor waits for loading to finish, so the status is final here. A failed
		// load is logged, but the icon is still returned.
		int loadStatus = icon.getImageLoadStatus();

		if ((loadStatus == MediaTracker.ABORTED) || (loadStatus == MediaTracker.ERRORED)) {
			MetaLogging.error("Could not load image: " + path);
		}

		return icon;
	}

	public static ImageIcon getImageIcon(String folder, String name) {
		return getIconForPath(name);
	}

	public static ImageIcon getImageIcon(String name) {
		// Example: name "a.gif" gives "images/a.gif",
		// which is then looked up as a class-path resource.
		return getIconForPath("images/" + name);
	}

	public static Image getImage(String folder, String name) {
		return getImageIcon(folder, name).getImage();
	}

	public static Image getImage(String name) {
		return getImageIcon(name).getImage();
	}

}
