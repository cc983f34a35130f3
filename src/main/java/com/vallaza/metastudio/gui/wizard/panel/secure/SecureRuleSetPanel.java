/*
 * Wizard page for a rule set under a secure entity, with names capped at 100 characters. On
 * command 4 or 8 it validates the name and calls finishAction. It then takes the rule set built by
 * the SecureWizard, saves it, closes the dialog and opens an AddRuleWizard for that rule set.
 * createObject attaches the new rule set either to an entity's rule-sets object or directly to a
 * SecureRuleSetsObject parent.
 */
package com.vallaza.metastudio.gui.wizard.panel.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.SecureWizard;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.gui.wizard.secure.AddRuleWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.model.secure.SecureRuleSetsObject;
import com.vallaza.metastudio.util.MetaException;

public class SecureRuleSetPanel extends ObjectPanel {

    private static final long serialVersionUID = 1L;

	protected static final String OBJECT_TYPE_NAME = "Rule Set";
	
	/**
	 * Set from parentObj during pageChange; it stays null until the first validated command.
	 */
	SecureEntity entity;
	
	public SecureRuleSetPanel(IWizardMgr wizardMgr) {
		this(wizardMgr, (SecureEntity)null);
		
	}

	public SecureRuleSetPanel(IWizardMgr wizardMgr, SecureEntity parentObj) {
		super(wizardMgr, parentObj);
		maxNameLength = 100;
	}		

	public ChangeableObject createObject(ModelObject moParentObj) throws MetaException {
		if(moParentObj instanceof SecureEntity)
		{
			System.out.println("Model Object instanceof SecureEntity");
		}
		else if(moParentObj instanceof SecureRuleSetsObject)
		{
			System.out.println("Model Object instanceof SecureRuleSetsObject");
		}
	

		// An entity parent is resolved to its rule-sets object; any other parent is cast to
		// SecureRuleSetsObject, which throws ClassCastException for an unrelated type. Each new
		// rule set starts with 0 and "N".
		if(moParentObj instanceof SecureEntity)
			return new SecureRuleSet(((SecureEntity)moParentObj).getRuleSetsObject(), getNameText(), getDescriptionText(),
				0,"N");
		else
			return new SecureRuleSet((SecureRuleSetsObject)moParentObj, getNameText(), getDescriptionText(),
				0,"N");
		
	}

	protected String getObjectTypeName() {
		return OBJECT_TYPE_NAME;
	}    
	
	/**
	 * wizardMgr must be a SecureWizard, because it is cast to one to get the rule set and the main
	 * frame.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		boolean isValid = true;
		
		// Do name validation before continuing
		if (command == 4 || command == 8) {
			isValid = nameCheck();
			if (!isValid) return false;

		
			wizardMgr.finishAction(curPageNumber);
			
			// The parent is cast to SecureEntity, so a panel built with any other parent type
			// throws ClassCastException here.
			entity = (SecureEntity) parentObj;

			// get the rule set built by the wizard
			SecureRuleSet rset = ((SecureWizard)wizardMgr).getRuleset();
			
			// A failed save is logged and shown, and the dialog stays open; the add-rule wizard
			// is not opened with this rule set.
			try {
				// Save the rule set & proceed
				rset.save2Db();
			}
			catch( Exception e)
			{
				MetaLogging.info(e);
				((SecureWizard)wizardMgr).getMainFrame().showErrorMessage(String.valueOf(e.getMessage()));
				return false;
			}
			// The dialog is disposed only after a successful save, and the add-rule wizard opens
			// after that on the saved rule set.
			wizardDlg.dispose();
			
			// Open the add rule wizard
			
			new AddRuleWizard(((SecureWizard)wizardMgr).getMainFrame(), rset);
			
			System.out.println("finished");
		}		

		// Reaches here only with isValid still true, either after the add-rule wizard opens or
		// when the command is neither 4 nor 8.
		return isValid;
	}	


}
