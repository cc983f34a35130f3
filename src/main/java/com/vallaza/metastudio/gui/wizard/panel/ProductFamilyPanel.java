/*
 * Wizard page that creates a ProductFamily under a Model from the entered name and description,
 * reporting its type name as "Application", requiring a description, and setting the description
 * limit to 100.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

/**
 * The panel for create a new ProductFamily
 */
public class ProductFamilyPanel extends ObjectPanel {
    private static final long serialVersionUID = 1L;
    protected static final String OBJECT_TYPE_NAME = "Application";

    public ProductFamilyPanel(IWizardMgr wizardMgr) {
        this(wizardMgr, null);
    }

    public ProductFamilyPanel(IWizardMgr wizardMgr, Model parentObj) {
        super(wizardMgr, parentObj);
        // Sets the superclass's maximum description length to 100 for this page.
        this.maxDescriptionLength = 100;
    }

	/**
	 * Replaces the inherited description check with a single call to MetaUtil.checkMandatoryField,
	 * which is given the field name and the dialog.
	 */
	protected boolean descriptionCheck() {
		
		String dsc = getDescriptionText();
		if (!MetaUtil.checkMandatoryField(dsc,"Description", wizardDlg)) {
		    return false;
		}
		
		return true;
	}

    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
        // The parent argument must be a Model; any other type fails the cast with
        // ClassCastException.
        return new ProductFamily((Model) parentObj, getNameText(), getDescriptionText());
    }

    protected String getObjectTypeName() {
        return OBJECT_TYPE_NAME;
    }
}
