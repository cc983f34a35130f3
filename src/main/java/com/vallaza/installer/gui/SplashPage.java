/*
 * Shows the installer's splash screen: the work page picks one banner image from the page's banner
 * text, or falls back to image files named by the page's fields, and a problem page shows a
 * message in a wrapped text area. The constructor only checks for the Arial font and logs; it
 * changes no font.
 */
package com.vallaza.installer.gui;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.XMLObjects.SplashImage;
import com.vallaza.installer.XMLObjects.UIComponent;
import com.vallaza.installer.exceptions.FormValidateException;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SplashPage extends JPanel implements PageInterface {
	private static final int MAX_COLS_PER_TEXTAREA = 75;

	/**
	 * Scans every installed font family for Arial, case-insensitively; when none is found, or on
	 * SunOS, only a debug line is written.
	 */
	SplashPage() {		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font[] fonts = ge.getAllFonts();
		AMLogging log = AMLogManager.createLogger("Installer");
		int entries = fonts.length;
		boolean bFound = false;
		for (int i=0; i<entries; i++) {
			if (fonts[i].getFamily().equalsIgnoreCase("Arial"))
					bFound = true;
		}
		if (!bFound || AMSysProperties.isSunOS()) {
			log.debug("Substituiting Arial Font for Helvetica");
		}
	}

	/**
	 * Adds a read-only text area 75 columns wide that wraps at word boundaries; it is placed by
	 * the panel's current layout, which is JPanel's default FlowLayout unless BuildWorkPage has
	 * run.
	 */
	public void buildProblemPage(String message) {
		
	    JTextArea textPane = new JTextArea("", 0, MAX_COLS_PER_TEXTAREA);
	    textPane.setBackground(this.getBackground());
	    textPane.setFont(new Font("monospaced", Font.PLAIN, 16));
	    textPane.setEditable(false);
	    textPane.setLineWrap(true);
	    textPane.setWrapStyleWord(true);
	    textPane.setText(message);
	    add(textPane);
	}
	
	public void BuildWorkPage(Page page) throws Exception {
		setLayout(new BorderLayout());
        JPEGPanel progressImage = new JPEGPanel();
        int fieldCount = page.getFieldCount();
		String bannerText = page.getBannerText();
		AMLogging log = AMLogManager.createLogger("Installer");
		log.debug("banner text is " + bannerText);
        String imageName = "";
        for (int i=0; i<fieldCount; i++) {
        	UIComponent currfield = page.getPageField(i);
        	// Banner tests run once per field, case-insensitively and in this order, so a banner
        	// holding both EDM and another key picks EDM. Example: a banner containing Standard
        	// Archive adds DataArchiveStandardSplash.jpg once for each field. Only when no key
        	// matches are SplashImage fields opened from their file names.
        	if(bannerText.toUpperCase().contains("EDM")){
        		imageName = "EDMSplash.jpg";
        		ImageIcon image = ImageLoader.getImage("images" + File.separator +imageName);
        		progressImage.addImageIcon(image);
        	}else if(bannerText.toUpperCase().contains("ENTERPRISE ARCHIVE")){
        		log.debug("inside enterprise archive banner text " + bannerText);
        		imageName = "DataArchiveEnterpriseSplash.jpg";
        		ImageIcon image = ImageLoader.getImage("images" + File.separator+imageName);
        		progressImage.addImageIcon(image);
        	}else if(bannerText.toUpperCase().contains("STANDARD ARCHIVE")){
        		imageName = "DataArchiveStandardSplash.jpg";
        		ImageIcon image = ImageLoader.getImage("images" + File.separator+imageName);
        		progressImage.addImageIcon(image);
        	}else if(bannerText.toUpperCase().contains("ENTERPRISE SUBSET")){
        		imageName = "DataSubsetSplash.jpg";
        		ImageIcon image = ImageLoader.getImage("images" + File.separator+imageName);
        		progressImage.addImageIcon(image);
        	}else if(currfield != null  && (currfield instanceof SplashImage)){
        		SplashImage img = (SplashImage) currfield;
        		File file = new File(img.getFileName());
        		progressImage.openImage(file);
        	        }
        }
       
		add(progressImage, BorderLayout.CENTER);
        setVisible(true);
				repaint();
	}
	
	
	public void setCursorPlacement() {
	}
	
	/**
	 * The page holds no input, so validation never throws.
	 */
	public void validateFormData() throws FormValidateException {
	}
	
	public static String getVersion() throws Exception {
		return "2";
	}
}
