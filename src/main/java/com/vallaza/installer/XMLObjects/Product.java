/*
 * Holds the top-level product entry of the manifest, of which only the description is kept. The
 * type and db attributes are still accepted but only log a deprecation warning. addToList
 * registers the object with the shared Manifest and keeps that manifest, so getDescription can
 * pass the description through its name resolver. Before registration, or if resolution throws,
 * getDescription falls back to the raw text.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;

public class Product extends InstXMLObject
{
   private Manifest iobjManifest;
   private String   istrDescription;
   private static final String[] iProductAttrs;

   public Product()
   {
      iobjManifest    = null;
      istrDescription = null;
   }

   @Override
   public void setAttribute(int iiNum, String lstrValue)
   {
      // Indexes follow iProductAttrs: 0 is type, 1 is description and 2 is db; other indexes are
      // ignored.
      switch(iiNum)
      {
         case 0:   // Type
            setType(lstrValue);
            break;
         case 1:   // Description
            setDescription(lstrValue);
            break;
         case 2:   // Database
            setDB(lstrValue);
            break;
      }
   }

   @Override
   public String[] getValidAttributes()
   {
      return( iProductAttrs );
   }

   @Override
   public boolean isComplete()
   {
      return( true );
   }

   @Override
   public void addToList()
   {
      Manifest lobjManifest = Manifest.getInstance();
      // Saved before registering so that getDescription can resolve names afterwards.
      iobjManifest = lobjManifest;
      lobjManifest.addProduct(this);
   }

   // Deprecated attribute: the value is accepted but not stored; only a
   // warning is logged.
   private void setType( String lstrText )
   {
      AMLogging log = AMLogManager.getLogger("Installer");
      log.info("Product: Tag Warning: Attribute \"Type\" has been deprecated.");
   }   

   private void setDescription( String lstrText )
   {
      istrDescription = lstrText;
   }

   public String getDescription()
   {
      if( iobjManifest != null )
      {
         try
         {
            NameResolver nr = iobjManifest.getNameResolver();
            return( nr.Resolve(istrDescription) );
         }
         catch( Exception iobjException )
         {
         }
      }
      return( istrDescription );
   }

   // Deprecated attribute: the value is accepted but not stored; only a
   // warning is logged.
   private void setDB( String lstrText )
   {
      AMLogging log = AMLogManager.getLogger("Installer");
      log.info("Product: Tag Warning: Attribute \"db\" has been deprecated.");
   }   

   /* No-op */
   @Override
   public void ProcessData(String lstrData) {}

   private String getClassName()
   {
      return( this.getClass().getName() );
   }

   public static String getVersion() throws Exception
   {
      return("26");
   }
   static
   {
      iProductAttrs = (new String[] { "type", "description", "db" });
   }
}
