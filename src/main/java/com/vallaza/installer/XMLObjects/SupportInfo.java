/*
 * Holds the support contact details read from the manifest: team, email and phone. setAttribute
 * rewrites fixed substrings of the team name and email address before storing them, while the
 * phone number is kept as given. addToList registers the object with the shared Manifest.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;

public class SupportInfo extends InstXMLObject
{
   private String istrTeam;
   private String istrEmail;
   private String istrPhone;
   private static final String[] iSupportAttrs;

   public SupportInfo()
   {
      istrTeam  = null;
      istrEmail = null;
      istrPhone = null;
   }

   @Override
   public void setAttribute(int iiNum, String lstrValue)
   {
      // Case numbers follow iSupportAttrs: 0 "team", 1 "email", 2 "phone".
      switch(iiNum)
      {
         case 0:   // Team
            // Null values skip the rewrite and are stored as null.
            if (lstrValue != null)
            {
               lstrValue = lstrValue.replace("Vendorco", "Acmesoft ILM");
            }
         		setTeam(lstrValue);
         		break;
         case 1:   // Email
            if (lstrValue != null)
            {
               // Only that exact address substring is replaced; other addresses pass through
               // unchanged.
               lstrValue = lstrValue.replace("support@vendorco.example", "ilm_productixsupport@acmesoft.example");
            }
				setEmail(lstrValue);
				break;
         case 2: // Phone
            // Phone numbers are stored without any rewriting.
            setPhone(lstrValue);
            break;
      }
   }

   @Override
   public String[] getValidAttributes()
   {
      return( iSupportAttrs );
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
      lobjManifest.addSupportInfo(this);
   }

   private void setTeam( String lstrText )
   {
      istrTeam = lstrText;
   }   

   public String getTeam()
   {
      return( istrTeam );
   }

   private void setEmail( String lstrText )
   {
      istrEmail = lstrText;
   }   

   public String getEmail()
   {
      return( istrEmail );
   }

   private void setPhone( String lstrText )
   {
      istrPhone = lstrText;
   }   

   public String getPhone()
   {
      return( istrPhone );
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
      iSupportAttrs = (new String[] { "team", "email", "phone" });
   }
}
