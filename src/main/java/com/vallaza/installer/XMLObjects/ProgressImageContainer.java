/*
 * Collects image references for the manifest, together with a time interval and a page-switch
 * flag. Attribute index 0 parses the interval and index 1 sets the page-switch flag. Image paths
 * are appended through addReference and read back by index, either as names or as File objects.
 * addToList hands the container to the shared Manifest as its image container.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.io.File;
import java.util.ArrayList;

public class ProgressImageContainer extends InstXMLObject
{
   private static final String[] iAttrs;
   private int                   interval;
   private boolean               bPageSwitch; 
   private ArrayList             images;

   public ProgressImageContainer()
   {
      // -1 means no interval was set, and changeOnTimeInterval reports false for it.
      interval = -1;
      bPageSwitch = false;
   }

   @Override
   public void setAttribute(int iiNum, String lstrValue)
   {
      switch(iiNum)
      {
         case 0:
            setInterval(lstrValue);
            break;
         case 1:
            // Only yes, in any case, enables page switching.
            setPageSwitch(lstrValue.equalsIgnoreCase("yes"));
            break;
      }
   }

   @Override
   public String[] getValidAttributes()
   {
      return( iAttrs );
   }

   @Override
   public boolean isComplete()
   {
      return(true);
   }

   @Override
   public void addToList() throws UnknownConstantException
   {
      Manifest manifest = Manifest.getInstance();
      manifest.setImageContainer(this);
   }

   /**
    * This method is a no-op for ProgressImageContainers
    */
   @Override
   public void ProcessData(String lstrData){}

   private void setPageSwitch(boolean bValue)
   {
      bPageSwitch = bValue;
   }

   public int getImageCount()
   {
      // The list is created on the first addReference, so a container with no images reports 0.
      if( images != null )
         return( images.size() );
      else
         return( 0 );
   }

   public String getReferenceName(int i)
   {
      return( (String) images.get(i) );
   }

   public File getReference(int i)
   {
      // The File is built from the stored string as it is, with no check that the file exists.
      File file = new File( (String) images.get(i) );
      return( file );
   }

   public void addReference(String refName)
   {
      if( images == null )
         images = new ArrayList();
      images.add(refName);
   }

   public boolean changeOnTimeInterval()
   {
      return( interval != -1 );
   }

   public static String getVersion() throws Exception
   {
      return("3");
   }

   public boolean isBPageSwitch()
   {
      return bPageSwitch;
   }

   public void setBPageSwitch(boolean pageSwitch)
   {
      bPageSwitch = pageSwitch;
   }

   public int getInterval()
   {
      return interval;
   }

   private void setInterval( String lstrValue )
   {
      try
      {
         // Text that is not an integer, such as 5s, leaves interval as it was, which is -1 if it
         // was never set.
         interval = Integer.parseInt(lstrValue);
      }
      catch (Exception iobjException)
      {
         // keep the previous value
      }
   }

   public void setInterval(int interval)
   {
      this.interval = interval;
   }

   static
   {
      iAttrs = (new String[] { "time", "pageswitch" });
   }
}
