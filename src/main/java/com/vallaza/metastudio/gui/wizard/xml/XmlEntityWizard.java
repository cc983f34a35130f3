/*
 * Builds a wizard whose first page is an XmlEntityPanel for the given Application, shows it in a
 * WizardFrame, and on finish lets each visited panel create its model object under the object made
 * by the panel before it. The constructor passes a panel count of 1, so the array holds only the
 * XmlEntityPanel and addPanels adds nothing. After creation, an activate event is fired for the
 * last object made.
 */
package com.vallaza.metastudio.gui.wizard.xml;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ApplicationPanel;
import com.vallaza.metastudio.gui.wizard.panel.EntityPanel;
import com.vallaza.metastudio.gui.wizard.panel.InterimPanel;
import com.vallaza.metastudio.gui.wizard.panel.ModulePanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyVersionPanel;
import com.vallaza.metastudio.gui.wizard.panel.xml.XmlEntityPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class XmlEntityWizard implements IWizardMgr{

    private static final String WIZARD_TITLE = "Vallaza MetaStudio Wizard";
    private static final Dimension WIZARD_SIZE = new Dimension(350, 250);
    private JPanel[] wfPanels;
    private ModelObject parentObject;

    public XmlEntityWizard(Application obj, JFrame parentFrame) {
    	
        initXmlWizard(obj, new XmlEntityPanel(this,obj), 1, parentFrame);
    }

        /**
         * The first panel always goes at index 0 and panelNumber fixes the array length.
         * callWizard runs last so the frame receives the fully filled array.
         */
        private void initXmlWizard(ModelObject parentObject, ObjectPanel firstPanel, int panelNumber, JFrame parentFrame) {

        this.parentObject = parentObject;
        wfPanels = new JPanel[panelNumber];
        int panelIndex = 0;
        wfPanels[panelIndex++] = firstPanel;
        addPanels(panelNumber, panelIndex, wfPanels);
        callWizard(wfPanels, parentFrame);

    }

    @Override
    public void finishAction(int currentPage) {
        ModelObject parentObject = this.parentObject;
        try {
            ObjectPanel panel;
            // Pages 0 to currentPage are visited in order, and each createObject gets the object
            // returned by the previous panel. For example, currentPage 0 makes only the
            // XmlEntityPanel create its object under the Application. A MetaException stops the
            // chain, and the event below still fires for the last object reached, or for the
            // original parent if none was made.
            for (int i = 0; i < currentPage + 1; i++) {
                panel = (ObjectPanel) wfPanels[i];
                parentObject = panel.createObject(parentObject);
            }
        } catch (MetaException e) {
            MetaLogging.error(getClass(), "finishAction", e);
        }
        EventManager.fireEvent(new ModelChangeEvent(parentObject, ModelChangeEvent.TYPE_ACTIVATE));


    }

    private void addPanels(int panelNumber, int panelIndex, JPanel[] wfPanels) {
        // Cases fall through, so each count fills the remaining slots from panelIndex with the
        // tail of the sequence. For example, 3 adds ModulePanel, EntityPanel and InterimPanel. A
        // count of 0 or outside 1 to 5 adds nothing. The array parameter is the same array as the
        // field.
        int panelsToAdd = panelNumber - panelIndex;
        switch (panelsToAdd) {
        case 5:
            wfPanels[panelIndex++] = new ProductFamilyVersionPanel(this);
        case 4:
            wfPanels[panelIndex++] = new ApplicationPanel(this);
        case 3:
            wfPanels[panelIndex++] = new ModulePanel(this);
        case 2:
            wfPanels[panelIndex++] = new EntityPanel(this);
        case 1:
            wfPanels[panelIndex++] = new InterimPanel(this);
            break;
        }
    }

    private void callWizard(JPanel[] wfPanels,JFrame parentFrame) {
        WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE
                , 1, false, parentFrame);
        // The frame is made visible as part of construction, so creating the wizard displays it.
        dlg.setVisible(true);
    }

}
