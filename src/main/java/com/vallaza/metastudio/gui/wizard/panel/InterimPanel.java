/*
 * Wizard page that creates an ArcInterim under an ArcEntity. The name is generated from the parent
 * instead of being typed, so the name field shows a fixed placeholder, cannot be edited and is
 * never checked. Only the entered description is taken from the user.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.util.MetaException;

public class InterimPanel extends ObjectPanel {
	private static final long serialVersionUID = 1L;
    
	protected static final String OBJECT_TYPE_NAME = "Interim Table";

    public InterimPanel(IWizardMgr wizardMgr) {
        this(wizardMgr, (ArcEntity) null);
    }

    public InterimPanel(IWizardMgr wizardMgr, ArcEntity parentObj) {
        super(wizardMgr, parentObj);
    }

    public void initialize() {
        super.initialize();
        
        // Runs only before the first initialization finishes, because bInitialized is set after
        // initialize() returns.
        if (this.bInitialized == false) {
            this.tName.setText("<will be generated>");
            this.tName.setEditable(false);
        }
    }

    /**
     * The name field is never used for the created object, so the inherited name check is always
     * passed.
     */
    protected boolean nameCheck() {
        return true;
    }


    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
        // The placeholder text is ignored here. The name comes from ArcInterim.generateInterimName
        // for the parent, and the fixed values 0 and true are passed on.
        return new ArcInterim((ArcEntity) parentObj, ArcInterim.generateInterimName((ArcEntity) parentObj),
                this.getDescriptionText(), 0, true);
    }

    protected String getObjectTypeName() {
        return OBJECT_TYPE_NAME;
    }
}
