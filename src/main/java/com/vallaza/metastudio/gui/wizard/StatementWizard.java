/*
 * Shows a one-panel wizard that adds a SQL statement under a product family version. On finish,
 * the panel creates the statement and a statement change event announces it.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.event.StatementChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.StatementPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * statement wizard to create a sql statement
 */
public class StatementWizard implements IWizardMgr {
	/** Title text	 */
	private static final String WIZARD_TITLE = "Add Statement";
	/** Panel size */
	private static final Dimension WIZARD_SIZE = new Dimension(360, 400);
	/**
	 * Holds exactly one StatementPanel, built in the constructor.
	 */
	private javax.swing.JPanel[] wfPanels;
	private ModelObject parentObject;
	
	/**
	 * The panel array is filled before initStmtWizard runs, because callWizard hands that field's
	 * array to the frame.
	 */
	public StatementWizard(MetaMainFrame parentFrame,ProductFamilyVersion pfv) {
		this.parentObject = pfv;
		wfPanels = new javax.swing.JPanel[1];
		wfPanels[0]=new StatementPanel(this,pfv);
		initStmtWizard(parentFrame, pfv, 1, 0);
	}


	/**
	 * Of its arguments only parentFrame is used; the panels come from the wfPanels field.
	 */
	private void initStmtWizard(MetaMainFrame parentFrame, ProductFamilyVersion pfv, int panelNumber, int arrayItem) {

		callWizard(wfPanels,parentFrame);
	}

  
    private void callWizard (javax.swing.JPanel[] wfPanels,MetaMainFrame parentFrame ) {

		WizardFrame dlg = new WizardFrame( 
					wfPanels, //WizardPanel[ ] panelsArray
		            0, //PRECONDITION int panelSequence
		            3, //int enablingControl
		            WIZARD_TITLE, //String title 
		            WIZARD_SIZE, //Dimension frameSize
		            1,  //1-hide, 2-dispose
		            false, //notSaveModified
				parentFrame  // parent frame
		);
		// The frame is made resizable before it is shown.
		dlg.setResizable(true);	
		dlg.setAutoResize(true);
        dlg.setVisible( true );   
	}
	


	public void finishAction(int currentPage) {
		SqlStatement parentStmt=null;
    	try{
    		// parentObject is set only in the constructor, from the version argument, so this
    		// check passes unless that argument was null. currentPage is not consulted because
    		// there is only one panel.
    		if(parentObject instanceof ProductFamilyVersion){
    			parentStmt = (SqlStatement) ((StatementPanel)wfPanels[0]).createObject(parentObject);
    		}
         	
        }catch(MetaException e){
        	MetaLogging.error(getClass(),"finishAction",e);
        	return;
        }
           	// Fired outside the try; a failed creation returns before this point, so no
           	// event is sent for it.
           	EventManager.fireEvent( new StatementChangeEvent( parentStmt,ModelChangeEvent.TYPE_ACTIVATE ) );
    
	}



	
}
