package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.ArcModule;
import com.vallaza.metastudio.model.arc.ArchiveProduct;
import com.vallaza.metastudio.util.MetaException;

/**
* The ModulePanel is a Wizard Panel for adding a Module Object
* containing name and description.
* 
*
* @see     ObjectPanel
**/
public class ModulePanel extends ObjectPanel {

   /***************************************************************************
    *
    * Members
    * 
   **************************************************************************/

   private static final long serialVersionUID = 1L;

   /** Name of Object Type. */
   protected final static String OBJECT_TYPE_NAME = "Module";

   /***************************************************************************
    *
    * Constructor
    *
    * @param wizardMgr manager for display.
    *
    **************************************************************************/
   public ModulePanel(final IWizardMgr wizardMgr) {
      // With a null parent, nameCheck skips the sibling duplicate check.
      this(wizardMgr, null);
   }

   /***************************************************************************
    *
    * Constructor
    *
    * @param wizardMgr manager for display.
    * @param parentObj parent Object for this WizardPanel.
    *
    **************************************************************************/
   public ModulePanel(final IWizardMgr wizardMgr, final ArchiveProduct parentObj) {
      super(wizardMgr, parentObj);
      // Set after super() and before initialize(), because the name length filter is built in
      // initialize() from this value; the base default is 30.
      maxNameLength = 50;
   }

   /***************************************************************************
    * 
    * Create new Object from parent Object and text fields in GUI.
    * 
    * @param parentObj parent ModelObject.
    *
    **************************************************************************/
   public ChangeableObject createObject(final ModelObject parentObj) throws MetaException {
      // Uses the parentObj argument, not the field. It must be an ArchiveProduct or null, since
      // any other ModelObject fails the cast.
      return new ArcModule((ArchiveProduct)parentObj, getNameText(), getDescriptionText());
   }

   /***************************************************************************
    *
    * Get/return name of object type added through this panel.
    * 
    * @result name of object type
    *
    **************************************************************************/
   protected String getObjectTypeName() {
      return OBJECT_TYPE_NAME;
   }
}
