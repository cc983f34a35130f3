/*
 * Wizard page that creates a ProductFamilyVersion under a ProductFamily from the entered name and
 * description, reporting its type name as "Application Version" and setting the superclass's
 * description limit to 100.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

/**
 * The panel for create a new ProductFamilyVersion
 */
public class ProductFamilyVersionPanel extends ObjectPanel {
    private static final long serialVersionUID = 1L;
    protected static final String OBJECT_TYPE_NAME = "Application Version";

    public ProductFamilyVersionPanel(IWizardMgr wizardMgr) {
        // Passes a null parent, so the description limit is still set by the two-argument
        // constructor.
        this(wizardMgr, null);
    }

    public ProductFamilyVersionPanel(IWizardMgr wizardMgr, ProductFamily parentObj) {
        super(wizardMgr, parentObj);
        this.maxDescriptionLength = 100;
    }

    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
        // Casts the parent passed to this method, not the one given to the constructor, to
        // ProductFamily.
        return new ProductFamilyVersion((ProductFamily) parentObj, getNameText(), getDescriptionText());
    }

    protected String getObjectTypeName() {
        return OBJECT_TYPE_NAME;
    }
}
