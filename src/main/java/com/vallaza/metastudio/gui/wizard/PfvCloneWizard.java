/*
 * Shows a one-page picker for choosing which objects of a ProductFamilyVersion are to be cloned,
 * and stores the choice on that version when the wizard finishes. productId selects the kind of
 * object: 4 lists driving classes and 20 lists secure entities. isFinishSelected tells the caller
 * whether finish was reached.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPickerPanel;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class PfvCloneWizard implements IWizardMgr {
    private static final String WIZARD_TITLE = "Product Family Version Clone Wizard";
    private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
    private boolean isFinishSelected = false;

    private JPanel[] wfPanels;
    private ProductFamilyVersion pfv;

    int productId = 0;

    public PfvCloneWizard(MetaMainFrame parentFrame, ProductFamilyVersion pfv, int productId) {      
    	this.productId = productId;
        this.pfv = pfv;

        isFinishSelected = false;
        this.wfPanels = new JPanel[1];
        
        // Any other productId leaves slot 0 null.
        if (productId == 4) {
            this.wfPanels[0] = new ObjectPickerPanel(this, "Driving Classes", pfv.getDrivingClasses());
        } else if (productId == 20) {
            this.wfPanels[0] = new ObjectPickerPanel(this, "Secure Entities", pfv.getSecureEntities());
        }
       
        WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        dlg.setResizable(true);
        dlg.setVisible(true);

    }


    @Override
    public void finishAction(int currentPage) {
        List selectedObjects = ((ObjectPickerPanel) wfPanels[0]).getSelectedObjects();
        
        if (productId == 4) {
            // The picker's result must be an ArrayList for these casts to succeed.
            this.pfv.setClonableDrivingClasses((ArrayList) selectedObjects);
        } else if (productId == 20) {
        	this.pfv.setClonableSecureEntities((ArrayList) selectedObjects);
        }
        
        // Becomes true only through finishAction; the constructor resets it to false.
        isFinishSelected = true;
    }
    
    public boolean isFinishSelected() {
    	return this.isFinishSelected;
    }
 }
