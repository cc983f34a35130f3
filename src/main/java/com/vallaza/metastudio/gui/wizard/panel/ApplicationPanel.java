/*
 * Wizard page that creates an Application module under a product family version. It reuses
 * ObjectPanel's name and description fields and supplies only the object type label and the
 * factory method that builds the new object.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

public class ApplicationPanel extends ObjectPanel {
	private static final long serialVersionUID = 1L;
    
	protected static final String OBJECT_TYPE_NAME = "Application Module";

    public ApplicationPanel(IWizardMgr wizardMgr) {
        this(wizardMgr, (ProductFamilyVersion) null);
    }

    public ApplicationPanel(IWizardMgr wizardMgr, ProductFamilyVersion parentObj) {
        super(wizardMgr, parentObj);
    }

    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
        // The parent is cast to ProductFamilyVersion, so a parent of any other model type fails
        // here with a ClassCastException.
        return new Application((ProductFamilyVersion) parentObj, this.getNameText(), this.getDescriptionText());
    }

    protected String getObjectTypeName() {
        return OBJECT_TYPE_NAME;
    }
}
