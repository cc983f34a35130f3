/*
 * Models a block of steps that neither registers nor displays, and whose on-fail code is fixed at
 * ignore. Alongside its description it takes a key holding a step count and a description length.
 * isComplete requires a non-empty description and both key numbers to be non-zero. hasValidKey
 * then checks the actual step count and description length against the key. The name defaults to a
 * fixed label unless setName changes it.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;

import java.util.StringTokenizer;

public class StealthBlk extends ProgramBlk
{
   private int     iiOnFailCode;
   private int iiKeyDescLen;
   private int iiKeyInstLen;
   private Manifest	iobjManifest;
   
   private String name;
   private String description;
   private static final String[] iProductAttrs;

   public StealthBlk()
   {
      iiOnFailCode  = 0;
      iiKeyDescLen = 0;
      iiKeyInstLen = 0;
      iobjManifest  = null;
      name = "Out of Band Processing";
   }

   @Override
   public void setAttribute(int iiNum, String lstrValue)
   {
      // Index 0 sets the description and index 1 the key, matching iProductAttrs.
      switch(iiNum)
      {
         case 0:   // Description
            setDescription(lstrValue);
            break;
         case 1:
            setKey(lstrValue);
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
      // A key that was never set, or that failed to parse, leaves both numbers at 0, which fails
      // this check.
      if( (description != null && description.length() > 0) &&
      	iiKeyInstLen != 0 && iiKeyDescLen != 0)
      {
        return( true );
      }
      return( false );
   }

   public void setDescription( String lstrValue )
   {
      description = lstrValue;
   }

   @Override
   public String getDescription()
   {
      return description;
   }

   // Key format: "<step count>,<description length>"
   public void setKey(String lstrValue)
   {
      StringTokenizer strTok = new StringTokenizer(lstrValue, ",");
      // Anything other than exactly two comma-separated parts is ignored, leaving the earlier
      // values in place.
      if( strTok.countTokens() != 2 )
      	return;
      try
      {
      	iiKeyInstLen = Integer.parseInt(strTok.nextToken().trim());
         // If the first number parses but the second does not, only the step count is updated.
         iiKeyDescLen = Integer.parseInt(strTok.nextToken().trim());
      }
      catch( Exception iobjException )
      {
      }
   }
   
   public boolean hasValidKey()
   {
   	// Depends on the steps having been added first. With key 3,12 this returns true only for
   	// exactly 3 steps and a 12-character description.
   	if( countSteps() != iiKeyInstLen )
   		return( false );
   	
   	if( description.length() != iiKeyDescLen )
   		return( false );
   	
   	return( true );
   }
   
   // These 2 methods exist in this class because this class is a ProgramBlk
   @Override
   public boolean shouldRegister()
   {
      return( false );
   }

   @Override
   public boolean shouldDisplay()
   {
      return( false );
   }

   @Override
   public String getName()
   {
      return name;
   }

   public void setName( String name )
   {
      this.name = name;
   }

   // 1 = ignore
   @Override
   public int getOnFailCode()
   {
      // Fixed at ignore, whatever iiOnFailCode holds.
      return( Manifest.STEP_FAIL_IGNORE );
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
      iProductAttrs = (new String[]
      {
          "Description", "key"
      });
   }
}
