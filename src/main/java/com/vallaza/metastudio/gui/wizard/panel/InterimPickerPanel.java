/*
 * Lets the user pick an associated interim table from the given names, one at a time. Moving an
 * entry down locks the source list and disables custom button 8, and moving it back up unlocks the
 * list. The list is built only on the first initialization.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.util.List;

public class InterimPickerPanel extends ObjectPickerPanel {
    public static final String RESULT_LIST_PROPERTY_NAME = "InterimPickerPanel_SelectedList";


    /**
     * InterimPickerPanel constructor.
     * @param wizardMgr com.vallaza.metastudio.gui.wizard.IWizardMgr
     * @param interims interim tables offered for selection
     */
    public InterimPickerPanel(IWizardMgr wizardMgr, List<String> interims) {
        super(wizardMgr, "Select associated interim table(s)", interims);
    }

    public void initialize() {
        // Builds the list only on the first call, because bInitialized is set after initialize()
        // returns.
        if (this.bInitialized == false) {
            super.initialize();
        }
    }

    protected void moveDownAction() {
        super.moveDownAction();
        // After one entry is moved, the source list is locked and custom button 8 is disabled.
        this.lstObjects.setEnabled(false);
        this.wizardDlg.setCustomButtonStatus(8, false);
    }

    protected void moveUpAction() {
        super.moveUpAction();
        // Unlocks the source list once the choice has been moved back.
        this.lstObjects.setEnabled(true);
    }
}
