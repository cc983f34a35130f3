package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
* The ObjectPanel is a base class for a Wizard Panel for adding an Object
* containing name and description.
* 
*
* @see    AbstractWizardPanel
**/
public abstract class ObjectPanel extends AbstractWizardPanel {

   /***************************************************************************
    *
    * Members
    * 
   **************************************************************************/
   
   /** Text String for wizard dialog title and headline. */
   protected final static String TITLE = "New ";

   /** Maximum Length for Name. */
   protected int maxNameLength = 30;
   
   /** Maximum Length for Description */
   protected int maxDescriptionLength = 240;

   /** Parent ModelObject. */
   protected ModelObject parentObj;

   /** Named Layout for labels. */
   protected static final GridBagConstraints cLabel = 
                                       GridBagFactory.getLabelConstraints();

   /** Named Layout for text fields. */
   protected static final GridBagConstraints cText = 
                                       GridBagFactory.getTextConstraints();

   /** Name Object. */
   protected JTextField tName;

   /** Description Object. */
   protected JTextField tDescription;
   
   /** Secure Rule Set. */
   public SecureRuleSet ruleset;
   
   /** ObjectPanel objects fields listener. */
   protected MandatoryField nameListener;

   /***************************************************************************
    *
    * Abstract methods, must be implemented by every instance of ObjectPanel.
    * 
    * Create new Object.
    * 
    * @param parentObj parent ModelObject.
    *
    **************************************************************************/
   public abstract ChangeableObject createObject(ModelObject parentObj)
                                                 throws MetaException;

   /***************************************************************************
    *
    * Get/return name of object type added through this panel.
    * 
    * @result name of object type
    *
    **************************************************************************/

   protected abstract String getObjectTypeName();

   /***************************************************************************
    *
    * Constructor
    * 
    * @param wizardMgr manager for display.
    * @param parentObj parent Object for this WizardPanel.
    * 
    **************************************************************************/
   
   public ObjectPanel(final IWizardMgr wizardMgr, final ModelObject parentObj) {
      // Only stores references; components are built later in initialize().
      this.wizardMgr = wizardMgr;
      this.parentObj = parentObj;
   }

   /***************************************************************************
    *
    * Initialize the Wizard Panel.
    * 
   **************************************************************************/
   public void initialize() {
      // Building is skipped once bInitialized is set, so the fields below exist only after a first
      // call with it false.
      if (!bInitialized) {

         JPanel controlPanel = new JPanel();
         controlPanel.setLayout(new GridBagLayout());
         controlPanel.setBorder(
            new CompoundBorder(
               new EmptyBorder(2, 2, 2, 2),
               new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), 
                                TITLE + getObjectTypeName() )
            )
         );

         // name
         JLabel lName = new JLabel("Name");
         controlPanel.add(lName, cLabel);

         tName = new JTextField();
         controlPanel.add(tName, cText);

         // description
         JLabel lDescription = new JLabel("Description");
         controlPanel.add(lDescription, cLabel);

         tDescription = new JTextField();
         controlPanel.add(tDescription, cText);

         setLayout(new BorderLayout());
         add(controlPanel, BorderLayout.NORTH);
         
         // Needs tName to exist. display() uses nameListener, so initialize() must run before
         // display().
         nameListener = new MandatoryField(tName);
         tName.getDocument().addDocumentListener(nameListener);
          
         // The limits are read once here, so subclasses must set maxNameLength and
         // maxDescriptionLength in their constructors. For example, ModulePanel caps names at 50
         // characters and descriptions at 240.
         ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(
        		 new DocumentValidationFilter(maxNameLength));
         
         ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(
        		 new DocumentValidationFilter(maxDescriptionLength));
      }
   }

   /***************************************************************************
    *
    * Check if name is valid: it must not be empty, and it is checked
    * against the direct children siblings.
    * 
    *
    **************************************************************************/
   protected boolean nameCheck() {
      String nameText = getNameText();
      // The name is trimmed, so a name of only spaces counts as empty.
      if (nameText.length() == 0) {
         JOptionPane.showMessageDialog(wizardDlg,
                                       "The name field can not be empty or blank.",
                                       "Informatica Enterprise Data Manager",
                                       JOptionPane.ERROR_MESSAGE);
         return false;
      }

     // Duplicate names are checked only among the parent's children, and only when there is a
     // parent.
     if (parentObj != null) {
     	List siblings = parentObj.getChildren();
     	if (!MetaUtil.checkName(nameText, siblings, getObjectTypeName(), wizardDlg)) {
        	return false;
     	}
     }
     return true;
   }
   
   /***************************************************************************
    * 
    * Check the description field
    * 
    * @return true if the description check is ok.
    * 
    **************************************************************************/
   protected boolean descriptionCheck() {
	   return true;
   }
   /***************************************************************************
    *
    * Do things that need to be done directly before the Panel is shown. 
    * Overwrites the method in Abstract Wizard Panel.
    * 
   **************************************************************************/
   
   public void display () {
	   
	   // Handle the mandatory name field
	   
	   /* The check has to be performed once at the beginning, 
	    * as an insert update is not always received
	    */
	   nameListener.switchButtonsOnTextLength(true, true);
   }

   /***************************************************************************
    *
    * Return user response that should be sent to the parent dialog.
    * Set initial focus to the name field.
    *
    * @result user response that should be sent to the parent dialog
    * 
    **************************************************************************/
   public int run() {
      // Focus is requested before super.run(), which returns the user response.
      tName.requestFocusInWindow();
      return super.run();
   }

   /***************************************************************************
    *
    * Implement pageChange() in order to call wizardMgr.finishAction().
    * 
    * Overwrites the pageChange in the AbstractWizard Panel.
    * 
    **************************************************************************/
   public boolean pageChange (int command, int direction, int curPageNumber, int totalPages) {

      // Only commands 4 and 8 validate. Any other command passes without checks.
      if (command == 4 || command == 8) {

         // Focus goes back to the failing field and the page change is refused.
         if (!nameCheck()) {
            tName.requestFocusInWindow();
            return false;
         }

         if (!descriptionCheck()) {
        	 tDescription.requestFocusInWindow();
        	 return false;
         }
         
         // Command 8 also finishes the wizard, but only after both checks pass.
         if (command == 8) {
            wizardMgr.finishAction(curPageNumber);
         }
      } 

      return true;
   }

   /***************************************************************************
    *
    * Get text from text field Name.
    * 
    * @return entered name, trimmed
    * 
    **************************************************************************/
   protected String getNameText() {
      // createObject() receives the trimmed name, which is the same value nameCheck() tested.
      return tName.getText().trim();
   }

   /***************************************************************************
    *
    * Get text from text field Description.
    * 
    * @return entered description
    * 
    **************************************************************************/
   protected String getDescriptionText() {
      // Also trimmed, so leading and trailing spaces are never stored.
      return tDescription.getText().trim();
   }
   
   // Class to Enable/Disable finish button when a mandatory field is empty
   protected class MandatoryField implements DocumentListener {
	   
	   JTextField textField;
	   
	   /** 
	    * Constructor class MandatoryField
	    * 
	    * @param textField
	    */
	   public MandatoryField(JTextField textField) {
		   this.textField = textField;
	   }
	    
	   /**
	    * Attribute changes leave the text as it is, so they cannot change the empty/filled state.
	    */
	   public void changedUpdate(DocumentEvent e) {
	   }
	   
	   public void insertUpdate(DocumentEvent e) {
		   // An insert can only make the field non-empty, so only the filled check is made.
		   switchButtonsOnTextLength(false, true);
      }
	   
	    public void removeUpdate(DocumentEvent e) {
	     // A removal can only make the field empty, so only the empty check is made.
	     switchButtonsOnTextLength(true, false);
      }

		/**  
		 * Enable or disable the next button on wizard, depending on how many
		 * characters the textfield contains.
		 *    	 
		 * @param checkEmpty Check if text field is empty 
		 * @param checkFilled Check if text field is filled
		 * 
		 */
	    public void switchButtonsOnTextLength(boolean checkEmpty, boolean checkFilled) {		
			// Whitespace-only text counts as empty. The state goes to 3 when empty and to 21 when
			// filled. When the filled check is off and the text is non-empty, nothing is sent.
			if (checkEmpty && textField.getText().trim().length() == 0){
				wizardDlg.setStateCallback(3);
			}
            else if (checkFilled && textField.getText().trim().length() > 0) {
            	wizardDlg.setStateCallback(21);
            }
		}

	}
	
	/**
	 * Always returns the constant "15" and never throws.
	 */
	public static String getVersion() throws Exception {
		return "15";
	}
}
