package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.steps.Step;

import java.util.ArrayList;

/**
 * This class abstracts the differences between a PRODUCT component
 * and a STEALTH component.  Among the various differences, a StealthBlk
 * will not register and will not display any information to the user
 * while a PRODUCT component will.
 */
public abstract class ProgramBlk extends InstXMLObject
{
   // list for holding each of the installation steps for this particular component
   private ArrayList stepsToDo = new ArrayList();
      
   // Manifest reference available to subclasses.
   protected Manifest 		iobjManifest = Manifest.getInstance();
   
   //  Set up the abstract methods that are needed by this type of data.
   public abstract boolean shouldRegister();
   
   public abstract boolean shouldDisplay();
   
   public abstract int getOnFailCode();
   
   public abstract String getName();
   
   public abstract String getDescription();
   
   /* The following methods are shared across both product components and
    * out of band processing blocks.
    */
   public void addStep(Step installStep )
   {
      stepsToDo.add(installStep);
   }
   
   public ArrayList getSteps()
   {
      // Returns the live list, so a caller that changes it changes this block's steps.
      return( stepsToDo );
   }
   
   //  Number of steps currently in the list.
   public int countSteps()
   {
      return stepsToDo.size();
   }
   
   /* Adds this block to the current manifest: error blocks go to the
    * component error block list, all others become install components.
    */
   @Override
   public void addToList()
   {
      // Re-read here so the block goes to the manifest current at add time, not the one current at
      // construction.
      iobjManifest = Manifest.getInstance();
      // CompErrorBlock instances go only to the error block list and never become install
      // components.
      if( this instanceof CompErrorBlock )
         iobjManifest.addComponentErrorBlk( (CompErrorBlock) this );
      else
         iobjManifest.addInstallComponent(this);
   }
   
   private String getClassName()
   {
      return( this.getClass().getName() );
   }

   public static String getVersion() throws Exception
   {
      return("26");
   }
}
