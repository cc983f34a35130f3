package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.installer.ProdPack;
import com.vallaza.installer.XML.NameResolver;

import java.io.File;

/********************************************************************************
 * 	Module Name:	com.vallaza.installer.XMLObjects.steps.Unzip
 *	Purpose:		This class encapsulates the XML object defined by the Unzip
 *					tag.  This class supports the interface definition required 
 *					for XMLObjects.
 ********************************************************************************/

public class Unzip extends Step
{

   private String istrZipFile;

   private String istrDest;

   /**
    * Array order must match the case numbers in setAttribute: zipfile 0, dest 1, description 2,
    * onfail 3, condition 4, errtext 5.
    */
   static final private String[] iStepAttrs = new String[]
   { "zipfile", "dest", "description", "onfail", "condition", "errtext" };

   // This class encapsulates the XML object defined by the Unzip
   // tag. This class supports the interface definition required
   // for XMLObjects.
   /**
    * This class encapsulates the XML object defined by the unzip tag. Ths
    * class supports the interface definition required for XMLObjects.
    */
   public Unzip()
   {
      istrZipFile = null;
      istrDest = null;

   } // Unzip

   /**
    * This method sets the attribute given between values
    * @param iiNum	int value
    * @param lstrValue string value
    */
   public void setAttribute( int iiNum, String lstrValue )
   {
      switch( iiNum )
      {
         case 0:
            setZipFile( lstrValue );
            return;
         case 1:
            setDest( lstrValue );
            return;
         case 2:
            setDescription( lstrValue );
            return;
         case 3:
            setOnFailCode( TranslateOnFailCode( lstrValue ) );
            return;
         case 4:
            setCondition( lstrValue );
            return;
         case 5:
            setManifestErrorText( lstrValue );
            return;
      }
   }

   /**
    * This method returns the valid attributes
    * @return String[]	array of valid attributes
    */
   public String[] getValidAttributes()
   {
      return (iStepAttrs);
   }

   /**
    * This method returns if the object is complete or not
    * @return boolean value
    */
   public boolean isComplete()
   {
      // Both the zip file and the destination are required.
      return (istrZipFile != null && istrZipFile.length() > 0 && istrDest != null
            && istrDest.length() > 0);
   }

   private void setZipFile( String lstrValue )
   {
      istrZipFile = lstrValue;
   }

   private String getZipFile()
   {
      return (istrZipFile);
   }

   private void setDest( String lstrValue )
   {
      istrDest = lstrValue;
   }

   private String getDest()
   {
      return (istrDest);
   }

   /**
    * This method returns a string describing this step
    * in the manifest
    * @return Report line
    */
   public String reportConfig()
   {
      return null;
   } // end of reportConfig()

   /**
    * This method executes the step
    * @param lstrPayloadDir - directory containing package
    * @return 0 if it executed successfully
    */
   public int Execute( String lstrPayloadDir )
   {
      // This step reports failure as 1, where the SQL steps use -1.
      String lstrSrcFile = getZipFile();
      String lstrDestFile = getDest();
      String lstrFileName = null;
      // resolve any vars in the source and dest
      try
      {
         NameResolver nr = iobjManifest.getNameResolver();
         lstrSrcFile = nr.Resolve( lstrSrcFile );
         lstrDestFile = nr.Resolve( lstrDestFile );
      }
      catch( Exception ex )
      {
         // Record the failure before returning 1.
         setErrorText( ex.getMessage() );
         setRC( 1 );
         return (1);
      }
      int lintColonPos, lintSlashPos;
      lintColonPos = lstrSrcFile.indexOf( ':' );
      lintSlashPos = lstrSrcFile.indexOf( File.separatorChar );
      int lintWindows = AMSysProperties.getOSName().indexOf( "Windows" );

      // To determine whether the path is relative or absolute
      // Case when dir is absolute on Windows
      if( lintWindows != -1 && lintColonPos == 1 )
      {
         // Its an Absolute file
      }
      else if( lintSlashPos == 0 ) // Will be true for UNIX Absolute path
      {
         // Its an absolute file
      }
      else if( lstrSrcFile.charAt( 0 ) == '.' ) // Check is for relative path
      {
         /*
          * Chain of checks for relative directory pathing. This code uses
          * DOS\UNIX pathing style. "." = Current Directory "./bip" = Current
          * Directory + bip ".." = Not allowed. Previous File Sep
          */
         if( lstrSrcFile.charAt( 1 ) == '.' )
         {
            // This will be ".." which is normally used to go back up
            // a directory level.
            setRC( 1 );
            setErrorText( "Relative directory pathing not allowed in manifest. File ="
                  + lstrSrcFile );
            return (1);
         }
         // Its a "." declares a relative path
         lstrSrcFile = lstrPayloadDir + lstrSrcFile.substring( 1 ); // Discards
                                                                     // the "."
                                                                     // character
      }
      else
      {
         // Plain relative name, taken from the payload directory
         lstrSrcFile = lstrPayloadDir + File.separator + lstrSrcFile;
      }
      int lintLastSlash = lstrSrcFile.lastIndexOf( File.separatorChar );
      lstrFileName = lstrSrcFile.substring( lintLastSlash + 1 );

      try
      {
         // The destination must already be a directory; it is not created.
         if( !AMIoHelper.isDir( lstrDestFile ) )
         {
            setRC( 1 );
            setErrorText( "Destination Directory does not exist.  Directory = "
                  + lstrDestFile );
            return (1);
         }

         ProdPack pkg = new ProdPack( lstrSrcFile, false );
         pkg.UnpackPayload( lstrDestFile );
      }
      catch( Exception ex )
      {
         // Log failed entry.
         // Log a Bad directory and File name and return 1.
         setErrorText( ex.getMessage() );
         setRC( 1 );
         return (1);
      }

      return (0);

   }

   /**
    * This method processes the data
    * @param lstrData String data to be processed
    */
   public void ProcessData( String lstrData )
   {

      return;

   }

   /**
    * This method returns the version number of the class implementation
    * @return version of the class impl
    * @throws Exception If one occurs.
    */
   public static String getVersion() throws Exception
   {
      return ("5");
   }

}
