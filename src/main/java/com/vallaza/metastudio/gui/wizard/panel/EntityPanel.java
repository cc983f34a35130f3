/*
 * Wizard page that creates an ArcEntity under an Application from the entered name and
 * description. It uses ObjectPanel's fields, with the name length limited to 50 characters.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.util.MetaException;

public class EntityPanel extends ObjectPanel {
	private static final long serialVersionUID = 1L;
    
	protected static final String OBJECT_TYPE_NAME = "Entity";

    public EntityPanel(IWizardMgr wizardMgr) {
        this(wizardMgr, (Application) null);
    }

    public EntityPanel(IWizardMgr wizardMgr, Application parentObj) {
        super(wizardMgr, parentObj);
        // Overrides the inherited maximum name length.
        this.maxNameLength = 50;
    }

    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
        // The parent is cast to Application, and the fixed value "A" is passed as the fourth
        // constructor argument.
        return new ArcEntity((Application) parentObj, this.getNameText(), this.getDescriptionText(), "A");
    }

    protected String getObjectTypeName() {
        return OBJECT_TYPE_NAME;
    }
}
