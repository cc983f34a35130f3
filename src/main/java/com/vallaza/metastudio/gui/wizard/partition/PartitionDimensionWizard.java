package com.vallaza.metastudio.gui.wizard.partition;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.DimensionChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.partition.PartitionDimensionPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Single-panel wizard that adds a partition Dimension to a PartitionDimensionProduct. Constructing
 * it opens the dialog.
 */
public class PartitionDimensionWizard implements IWizardMgr {
    private String WIZARD_TITLE = "Add New Dimension";
    private static final Dimension WIZARD_SIZE = new Dimension(350, 180);
    private JPanel[] wfPanels;
    private ModelObject parentObject;

    /**
     * constructor to initialize Dimension Wizard
     */
    public PartitionDimensionWizard( MetaMainFrame parentFrame,
                                     PartitionDimensionProduct parentObj ) {

        // set parent
        parentObject = parentObj;

        // create array of JPanels
        wfPanels = new JPanel[1];

        // Dimension Wizard offer only one panel, so its single
        wfPanels[0] = new PartitionDimensionPanel( this, parentObj );

        // initialize Dimension Wizard
        initDimensionWizard( parentFrame, parentObj, 1, 0 );
    }

    /**
     * Initialization of the WizardFrame
     */
    private void initDimensionWizard( MetaMainFrame parentFrame,
                                      PartitionDimensionProduct parentObj,
                                      int panelIndex, int tableIndex ) {
        // call wizard
        callWizard( wfPanels, parentFrame );
    } // end method initDimensionWizard

    /**
     * Creation and initializing of the WizardFrame - main part of the Wizard
     */
    private void callWizard( JPanel[] wfPanels, MetaMainFrame parentFrame ) {

            WizardFrame dlg = new WizardFrame( wfPanels,
                                               0,
                                               3,
                                               WIZARD_TITLE, WIZARD_SIZE, 1,
                                               false, parentFrame );
                                               
            dlg.setResizable( true );
            dlg.setAutoResize( true );
            dlg.setVisible( true );

    } // end method callWizard

    /**
     * Action performed when user click Finish Button
     */
    public void finishAction( int currentPage ) {

        // currentPage is not used, since there is only one panel.
        com.vallaza.metastudio.model.partition.Dimension dimension = null;

        // A failure is logged and reported to the user, and no change events are fired.
        try {

            // instanceof is false for null, so a null parent skips creation and dimension stays
            // null.
            if ( parentObject instanceof PartitionDimensionProduct ) {
                dimension = (com.vallaza.metastudio.model.partition.Dimension) 
                    ( (PartitionDimensionPanel) wfPanels[0] ).createObject( parentObject );
            }

        } catch ( MetaException e ) {
            // log exception
            MetaLogging.error( this.getClass(), "finishAction", e );
            JOptionPane.showMessageDialog( null, e.getMessage(), WIZARD_TITLE,
                                           JOptionPane.ERROR_MESSAGE );
            return;
        }

        // mark model as changed
        EventManager.fireEvent( new ModelChangeEvent( parentObject, ModelChangeEvent.TYPE_ACTIVATE ) );
        // Both events fire only when creation did not fail; a skipped creation leaves the
        // dimension event carrying null.
        EventManager.fireEvent( new DimensionChangeEvent( dimension, ModelChangeEvent.TYPE_ACTIVATE ) );
    }

} // end PartitionDimensionWizard class
