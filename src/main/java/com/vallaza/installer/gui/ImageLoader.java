/*
 * Loads an ImageIcon by relative name, trying three sources in turn. It first tries a file under
 * the working directory; if that load errors or aborts, it looks for the name as a resource from
 * the classpath root, reading the class's resource stream into bytes, or falling back to the
 * system class loader when no stream is found. Every step is logged at debug level.
 */
package com.vallaza.installer.gui;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageLoader {
  
    private ImageLoader() {
    }
    
    /**
     * Private single instance, used only to reach this class's class loader and resource stream.
     */
    private static ImageLoader image_loader = new ImageLoader();
    private static Toolkit toolkit;
    
    public static ImageIcon getImage(String name) {
    	AMLogging log = AMLogManager.createLogger("Installer");
    	
    	ImageIcon image = null;
        
        // Reset on each call; getToolkit returns it, so it stays null until getImage has run once.
        toolkit = Toolkit.getDefaultToolkit();
        
        //debug--
    	log.debug("ImageLoader: Starting to load " + name + ".");
		
      InputStream in = null;
      ClassLoader cl = image_loader.getClass().getClassLoader();
      

      //try using file path first
      String uri = "./" + name;
     
      
      // For "images/logo.gif" on Windows, File.getPath turns "./images/logo.gif" into
      // ".\images\logo.gif".
      File normalizeName = new File(uri);	//deal with Windows/Unix file separator issues
	 
		try {
			uri = normalizeName.getPath();
		
		} catch (Exception ex) ////ignore exception and just use original URI		
		{ ; 
		}
		
		//debug--
		log.debug("ImageLoader: uri =" + uri );
		
    	image = new ImageIcon(uri);

    	
    	int loadStat = image.getImageLoadStatus();
    	// ImageIcon loads synchronously, so an ERRORED or ABORTED status here means the file
    	// attempt failed.
    	if ((image != null) && (loadStat != MediaTracker.ERRORED) && (loadStat != MediaTracker.ABORTED))
    		return image;
    	
    	//else try again    
    	uri = "/" + name;    	
    	// Resource paths need forward slashes: on Windows "\images\logo.gif" is turned back into
    	// "/images/logo.gif", and the leading slash looks the name up from the classpath root.
    	normalizeName = new File(uri);	//deal with Windows/Unix file separator issues
    	 
		try {
			uri = normalizeName.getPath();
			
			//normalize URI to *nix conventions
			if (File.separatorChar=='\\') 
				uri = uri.replace('\\', '/');		
		} 
		
		catch (Exception ex) ////ignore exception and just use original URI		
		{ ; 
		}
		
		log.debug("Looking for: " + uri);
      
      // This URL lookup only feeds the debug log; the image returned is built below.
      URL url = ImageLoader.class.getResource(uri);      
      Image img = Toolkit.getDefaultToolkit().getImage( url );
      if ( img == null )
      {
      	log.debug("URL based look up failed.");
      }
      
      in  = image_loader.getClass().getResourceAsStream(uri);
  		
  		//debug--
  		log.debug("ImageLoader: InputStream " + ((in == null) ? "not found" : "found"));
  		 
      if (in == null) {
	  	   // With no stream found, the system class loader's resource for the same path is tried
	  	   // instead.
	  	   Image t = toolkit.createImage(ClassLoader.getSystemResource(uri));
	  	  if ( t== null )
	  	  {
	  		log.debug("Still unable to access image.");
	  	  }
	  	  image = new ImageIcon(t);
	  	  
	  	  return image;	
      }
      
      else                      // read data from classloader
      { 	
    	  // Reads the stream in 1024-byte chunks until read returns -1, then builds the image from
    	  // the collected bytes.
    	  java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    	  int bufferSize = 1024;
    	  byte[] buffer = new byte[bufferSize];
    	   try
    	   {
    	      if (in != null)
    	      { 
    	      	//debug--
    	        log.debug("ImageLoader: reading image source");
    	        
    	        int bytesRead;
    	        while( (bytesRead=in.read(buffer,0,bufferSize) ) > -1) 
    	          bytes.write(buffer,0,bytesRead); 
    	        bytes.close();  		
    	        buffer = bytes.toByteArray();
    	        in.close();
    	      }
    	   }
    	   catch( java.io.IOException e )
    	   {
    	   	log.debug(e.getMessage() );
    	    image = new ImageIcon();
    	    // A read error returns null rather than an empty icon.
    	    return null;
    	   }
    	  Image t = toolkit.createImage(buffer);
    	  image = new ImageIcon(t);	
    	  return image;
      }
    }
    
    /**
     * Null until getImage has been called at least once.
     */
    public static Toolkit getToolkit() {
    	return toolkit;
    }
    
  private String getClassName() {
		return getClass().getName();
	}
	
	public static String getVersion() throws Exception {
		return("7");
	}
  
}
