/*
 * Reads the jar manifest of the archive holding Install.class to supply its build number, and
 * takes a snapshot of the packages known to the class loader. loadSpecs must run before
 * getBuildNumber or dumpPackages, because both read the fields it sets.
 */
package com.vallaza.installer;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class JarSpecs {
	private Package[]   p;
	private Manifest mf;
	
	public JarSpecs() {
		
	}
	
	public boolean loadSpecs() {
		AMLogging log = AMLogManager.getLogger(Install.loggerName); 
		// The snapshot is taken before the jar lookup, so dumpPackages still works when reading
		// the manifest fails.
		p = Package.getPackages() ;
		try {
			URL jarURL = this.getClass().getResource("/com/vallaza/installer/Install.class");
			// When the class is loaded from a directory rather than a jar, the connection is not a
			// JarURLConnection. The cast then throws and loadSpecs quietly returns false.
			JarURLConnection jurlConn = (JarURLConnection)jarURL.openConnection();

			mf = jurlConn.getManifest();
		}
		catch (ClassCastException cce) {
			// This should be a JarURLConnection.  If not, don't bother reporting.
			return false;
		} catch (Exception ex) {
			log.debug("JarSpecs: " + ex.getMessage());
			return false;
		}

		return true;		
	}
	
	public String getBuildNumber() {
		Attributes    attr = mf.getMainAttributes();
		// Yields null when the manifest has no Build-Number attribute.
		return attr.getValue("Build-Number");
	}

	/**
	 * Routine to log all packages known to the class loader.
	 * This will be usefull for Debugging.
	 */
	public void dumpPackages() {
		AMLogging log = AMLogManager.getLogger(Install.loggerName);
		for(int i = 0; i < p.length; i++) {
			log.info("" + (i+1) + ": " + p[i].getName() + ": " + p[i].getImplementationTitle() + ", version: " + p[i].getImplementationVersion());
		}
	}

	public static String getVersion() throws Exception {
		return "2";
	}
}
