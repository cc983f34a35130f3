package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.InstXMLObject;
import com.vallaza.installer.XMLObjects.ProgramBlk;
import com.vallaza.installer.processors.ConditionEval;

/********************************************************************************
 * 	Module Name:	com.vallaza.installer.XMLObjects.steps.Step.java
 *	Purpose:		This class serves as a base class definition for all of the
 *					steps that can be executed in the Installer.
 ********************************************************************************/

public abstract class Step extends InstXMLObject
{

   private int iiStepType;

   /**
    * 0 is also what TranslateOnFailCode returns for null or unknown text.
    */
   private int iiOnFailCode = 0;

   private int iiRC;

   /**
    * Set only in addToList; subclasses dereference it in Execute, so a step must be added before
    * it runs.
    */
   protected Manifest iobjManifest;

   // Properties that commonly occur across all Steps
   private String istrDescription = null;

   private String istrErrorText = null;

   // This is the error text defined in the manifest file for that particular
   // step.
   private String istrManifestErrorText = null;

   private String istrCondition = null;

   // This class serves as a base class definition for all of the
   // steps in which to instantiate this and other classes from.
   /**
    *	This class servers as a base class definition for all of the
    *	steps in which to instantiate this and other classes from. 
    */
   public Step()
   {
   } // Step

   /**
    * **********************************************************************
    * Method: TranslateOnfailCode Parameters: String lstrValue - valid
    * values (ignore, log, stop, retry) Description: Simple function which
    * translates the string to an int Return: 1 - ignore 2 - log 8 - stop
    * 4 - retry 0 - any other value ***********************************************************************
    * @param lstrValue string to be translated
    * @return Translated string
    */
   public static int TranslateOnFailCode( String lstrValue )
   {
      // Case-insensitive; the codes are distinct bits: ignore 1, log 2, retry 4, stop 8.
      if( lstrValue != null )
      {
         if( lstrValue.compareToIgnoreCase( "ignore" ) == 0 )
            return (Manifest.STEP_FAIL_IGNORE);
         if( lstrValue.compareToIgnoreCase( "log" ) == 0 )
            return (Manifest.STEP_FAIL_LOG);
         if( lstrValue.compareToIgnoreCase( "stop" ) == 0 )
            return (Manifest.STEP_FAIL_STOP);
         if( lstrValue.compareToIgnoreCase( "retry" ) == 0 )
            return (Manifest.STEP_FAIL_RETRY);
      }

      return (Manifest.STEP_FAIL_UNDEFINED);

   } // end TranslateOnFailCode

   /**
    * This method adds the object to the installer steps list
    */
   @Override
   public void addToList()
   {
      // This is the special tag which gets added to the Post/Pre install lists.
      // Find that item.
      iobjManifest = Manifest.getInstance();
      ProgramBlk comp = iobjManifest.getInstallComponent( -1 );
      comp.addStep( this );

   }

   public abstract int Execute( String payloadDir );

   /**
    * This method returns a string describing
    * this step in the manifest
    * @return report line
    */
   public abstract String reportConfig();

   public int getStepType()
   {
      return (iiStepType);
   }

   public void setStepType( int iiStepType )
   {
      this.iiStepType = iiStepType;
   }

   public String getDescription()
   {
      // Without a manifest, or if resolution throws, the raw description is returned.
      if( iobjManifest != null )
      {
         try
         {
            NameResolver nr = iobjManifest.getNameResolver();

            return (nr.Resolve( istrDescription ));
         }
         catch( Exception ex )
         {
         }
      }
      return (istrDescription);
   }

   public void setDescription( String istrDescription )
   {
      this.istrDescription = istrDescription;
   }

   public void setManifestErrorText( String text )
   {
      istrManifestErrorText = text;
   }

   public String getManifestErrorText()
   {
      return (istrManifestErrorText);
   }

   public int getRC()
   {
      return (iiRC);
   }

   public void setRC( int iiRC )
   {
      this.iiRC = iiRC;
   }

   public String getErrorText()
   {
      return (istrErrorText);
   }

   public void setErrorText( String istrErrorText )
   {
      this.istrErrorText = istrErrorText;
   }

   public int getOnFailCode()
   {
      return (iiOnFailCode);
   }

   public void setOnFailCode( int iiOnFailCode )
   {
      this.iiOnFailCode = iiOnFailCode;
   }

   public void setCondition( String lstrCondition )
   {
      istrCondition = lstrCondition;
   }

   public String getCondition()
   {
      return (istrCondition);
   }

   /**
    * An empty or null condition always runs the step; a condition that fails to parse never does.
    */
   public boolean evaluateCondition()
   {
      // Get the condition from the object.
      if( istrCondition == null || istrCondition.length() == 0 )
         return (true);

      ConditionEval condProcessor = new ConditionEval( iobjManifest );
      if( condProcessor.parseCondition( istrCondition ) )
         return (condProcessor.evaluateCondition());
      else
         return (false);
   }

} // end of class Step
