/*
 * Wizard page for a rule in a secure rule set, with names capped at 50 characters. On command 4
 * from page 1 it stores the entered name and description on the wizard dialog as client properties
 * so later pages can read them. createObject builds the SecureRule and places it after the rules
 * the parent already holds.
 */
package com.vallaza.metastudio.gui.wizard.panel.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class SecureRulePanel extends ObjectPanel {
	
    private static final long serialVersionUID = 1L;

	protected static final String OBJECT_TYPE_NAME = "Rule";
	
	public SecureRulePanel(IWizardMgr wizardMgr) {
		this(wizardMgr, null);
		
	}

	public SecureRulePanel(IWizardMgr wizardMgr, SecureRuleSet parentObj) {
		super(wizardMgr, parentObj);
		maxNameLength = 50;
	}		

	public ChangeableObject createObject(ModelObject moParentObj) throws MetaException {
		// The last argument is the parent's current rule count, so with three existing rules it
		// passes 3. A null parent throws NullPointerException here.
		return new SecureRule((SecureRuleSet)moParentObj, getNameText(), getDescriptionText(),((SecureRuleSet)moParentObj).getRules().size());
	}
	
	
	protected String getObjectTypeName() {
		return OBJECT_TYPE_NAME;
	}  
	
	/**
	 * No name validation happens here, and the method always returns true.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		if (command == 4) {
			if (curPageNumber == 1) {
				MetaLogging.info("Rule Name : " + getName());
				List<SecureRule> listSecureRules = new ArrayList<SecureRule>();
				// name from this page has to be stored for the following pages
				wizardDlg.putClientProperty("PAGE_VALUE1_1", getNameText());
				// description from this page has to be stored for the following pages
				wizardDlg.putClientProperty("PAGE_VALUE1_2", getDescriptionText());

			}
		}

		return true;
	}
    
}
