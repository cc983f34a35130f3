/*
 * Wizard page for a dynamic data set under a secure rule set; it reuses ObjectPanel's name and
 * description handling, caps names at 50 characters and builds a SecureDynamicDataSet from the
 * entered text.
 */
package com.vallaza.metastudio.gui.wizard.panel.secure;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureDynamicDataSet;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

public class SecureDynamicDataSetPanel extends ObjectPanel {
	
    private static final long serialVersionUID = 1L;

	protected static final String OBJECT_TYPE_NAME = "Dynamic Data Set";
	
	public SecureDynamicDataSetPanel(IWizardMgr wizardMgr) {
		// The cast picks the two-argument constructor, leaving the panel with no parent.
		this(wizardMgr, (SecureRuleSet)null);
		
	}

	public SecureDynamicDataSetPanel(IWizardMgr wizardMgr, SecureRuleSet parentObj) {
		super(wizardMgr, parentObj);
		maxNameLength = 50;
	}		

	public ChangeableObject createObject(ModelObject moParentObj) throws MetaException {
		// The parent is cast to SecureRuleSet, so passing any other model type throws
		// ClassCastException.
		return new SecureDynamicDataSet((SecureRuleSet)moParentObj, getNameText(), getDescriptionText());
	}

	protected String getObjectTypeName() {
		return OBJECT_TYPE_NAME;
	}   
	
}
