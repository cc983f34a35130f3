/*
 * Delegates icon and image lookups to ImageLoaderFromJar, so images come from the class path. The
 * one-argument forms pass the images folder. getImage returns the image held by the icon that was
 * looked up.
 */
package com.vallaza.metastudio.gui.util;

import com.vallaza.metastudio.MetaLogging;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;

import javax.swing.ImageIcon;

public class ImageLoader {
    protected static final String PROPERTY_WORK_DIR = "user.dir";
    protected static final String ICON_PATH = File.separatorChar+"images"+File.separatorChar;

    private static String workingDir = System.getProperty(PROPERTY_WORK_DIR);

    /**
     * Loads an icon from a file path. If the load is aborted or fails, it logs the path and still
     * returns the icon.
     */
    private static ImageIcon getIconForPath(String path) {
        ImageIcon icon = new ImageIcon(path);

        int loadStatus = icon.getImageLoadStatus();

        if ((loadStatus == MediaTracker.ABORTED) ||
                (loadStatus == MediaTracker.ERRORED)) {
        	MetaLogging.error("Could not load image: " + path);
        }

        return icon;
    }

    public static ImageIcon getImageIcon(String folder, String name) {
    	return ImageLoaderFromJar.getImageIcon(folder, name);
    }

    public static ImageIcon getImageIcon(String name) {
    	return ImageLoaderFromJar.getImageIcon("images", name);
    }

    public static Image getImage(String folder, String name) {
        return getImageIcon(folder, name).getImage();
    }

    public static Image getImage(String name) {
        return getImageIcon(name).getImage();
    }

}
