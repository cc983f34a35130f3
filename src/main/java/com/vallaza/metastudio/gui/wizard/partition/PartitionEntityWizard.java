package com.vallaza.metastudio.gui.wizard.partition;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ApplicationPanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.gui.wizard.panel.PartitionEntityPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyVersionPanel;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This is the partition entity wizard. The user may specify a partition entity by
 * using panels offered by wizard
 */
public class PartitionEntityWizard implements IWizardMgr {
    /**
     * Static, so every constructor overwrites the title shared by all instances. Each dialog still
     * gets its own title because callWizard reads it right after the assignment.
     */
    private static String WIZARD_TITLE;
    private static final Dimension WIZARD_SIZE = new Dimension(350, 180);
    private JPanel[] wfPanels;
    private ModelObject parentObject;

    /**
     * The parent's type picks the first panel and the panel count: Model 4, ProductFamily 3,
     * ProductFamilyVersion 2, Application 1. Only the first panel receives the parent.
     */
    public PartitionEntityWizard( Model obj, JFrame parentFrame, String wizardTitle ) {
        this.WIZARD_TITLE = wizardTitle;
        initPartitionWizard( obj, new ProductFamilyPanel( this, obj ), 4, 
                             parentFrame );
    }

    public PartitionEntityWizard( ProductFamily obj, JFrame parentFrame, 
                                  String wizardTitle ) {
        this.WIZARD_TITLE = wizardTitle;
        initPartitionWizard( obj, new ProductFamilyVersionPanel( this, obj ), 3, 
                             parentFrame );
    }

    public PartitionEntityWizard( ProductFamilyVersion obj, JFrame parentFrame, 
                                  String wizardTitle ) {
        this.WIZARD_TITLE = wizardTitle;
        initPartitionWizard( obj, new ApplicationPanel( this, obj ), 2, 
                             parentFrame );
    }

    public PartitionEntityWizard( Application obj, JFrame parentFrame, 
                                  String wizardTitle ) {
        this.WIZARD_TITLE = wizardTitle;
        initPartitionWizard( obj, 
                             new PartitionEntityPanel( this, obj ), 1, 
                             parentFrame );
    }

    public PartitionEntityWizard( Model currentObject, MetaMainFrame mainFrame, 
                                  String wizardTitle ) {
        this( currentObject, (JFrame)mainFrame, wizardTitle );
    }

    /**
     * This private method initialize wizard panels
     * 
     * @param parentObject - parent object
     * @param firstPanel - first panel of the wizard
     * @param panelNumber - number of panels the wizard is going to have
     * @param parentFrame - frame to call wizard relative to
     */
    private void initPartitionWizard( ModelObject parentObject, 
                                      ObjectPanel firstPanel, int panelNumber, 
                                      JFrame parentFrame) {

        // set parent object
        this.parentObject = parentObject;

        // how many panels
        wfPanels = new JPanel[panelNumber];
        // Incremented past the first panel so addPanels fills from index 1.
        int panelIndex = 0;

        // the first panel
        wfPanels[panelIndex++] = firstPanel;

        // add other panels
        addPanels( panelNumber, panelIndex, wfPanels );

        // prepare the wizard
        callWizard( wfPanels, parentFrame );

    } // end method initPartitionWizard

    /**
     * Action performed when user click Finish Button.
     */
    public void finishAction( int currentPage ) {
        // Local copy, so the field keeps the original parent while the chain advances.
        ModelObject parentObject = this.parentObject;

        try {
            // Each panel's created object becomes the parent for the next. Only panels 0 to
            // currentPage are used, so finishing on page 1 creates two objects.
            for (int i = 0; i < currentPage + 1; i++) {
                ObjectPanel panel = (ObjectPanel)wfPanels[i];
                parentObject = panel.createObject( parentObject );
                
                // Fired once per level. On a failure, the objects already created keep their
                // events and the later panels are skipped.
                EventManager.fireEvent(new ModelChangeEvent( parentObject, ModelChangeEvent.TYPE_ACTIVATE ));
            }
        } catch ( MetaException e ) {
            MetaLogging.error(this.getClass(), "finishAction", e);
            JOptionPane.showMessageDialog( null, e.getMessage(), WIZARD_TITLE,
                                           JOptionPane.ERROR_MESSAGE );
        }
        
    }

    /**
     * Private method to add panels to the wizard
     * @param panelNumber - how many panels wizard has
     * @param panelIndex -  panel index
     * @param wfPanels - JPanel[] array which has to contain the wizard's panels
     */
    private void addPanels( int panelNumber, int panelIndex, 
                            JPanel[] wfPanels ) {
        // panelIndex is always 1 here, so a Model parent gives 4 - 1 = 3 and enters at case 3,
        // while an Application parent gives 0 and adds nothing.
        int panelsToAdd = panelNumber - panelIndex;

        // cases fall through so that all remaining panels are added
        switch (panelsToAdd) {
        case 4:
            // add product family panel
            wfPanels[panelIndex++] = new ProductFamilyPanel( this );
        case 3:
            // add product family version panel
            wfPanels[panelIndex++] = new ProductFamilyVersionPanel( this );
        case 2:
            // add application panel
            wfPanels[panelIndex++] = new ApplicationPanel( this );
        case 1:
            wfPanels[panelIndex++] = new PartitionEntityPanel( this );
        }

    }

    /**
     * Creation and initializing of the WizardFrame - main part of the Wizard
     * @param wfPanels - JPanel[] array with panels 
     * @param parentFrame - frame to call wizard relative to
     */
    private void callWizard( JPanel[] wfPanels, JFrame parentFrame ) {

        WizardFrame dlg = 
            new WizardFrame( wfPanels, 0, 
                             3, WIZARD_TITLE, 
                             WIZARD_SIZE, 1, false, parentFrame );

        dlg.setVisible( true );

    } // end method callWizard

}
