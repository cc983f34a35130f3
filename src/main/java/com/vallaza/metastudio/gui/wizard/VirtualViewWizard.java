/*
 * Runs a four-panel wizard that builds a virtual view, held as a Table, under a schema of a
 * product family version. Each panel is given this wizard, and the shared state is kept here
 * behind setters: view name, description, the Table being built and a validated flag. On finish,
 * if a view is set, the version, its schema and the view are flagged as having changed children
 * and the version is saved to the database. On cancel, those flags are cleared and the partly
 * built table is removed from its schema.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.CreateVirtualView;
import com.vallaza.metastudio.gui.wizard.panel.VirtualViewColumnsPanel;
import com.vallaza.metastudio.gui.wizard.panel.VirtualViewPanel;
import com.vallaza.metastudio.gui.wizard.panel.VirtualViewSQLPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.VirtualViewSchemaPickerPanel;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

public class VirtualViewWizard implements IWizardMgr {
	/** Title text	 */
	private static final String WIZARD_TITLE = EdmResourceBundle.getMessage("virtual_view_wizard");
	/** Panel size */ 
	private static final Dimension WIZARD_SIZE = new Dimension( 760, 600 );
	
	/**
	 * Array order is the order in which the wizard steps appear.
	 */
	public javax.swing.JPanel[] wfPanels;
	private WizardFrame dlg;
	
	// fields
	private ProductFamilyVersion pfv;
	private String viewName;
	private String viewDesc;
	
	/**
	 * Table being built; stays null until setView is called, and finishAction does nothing while
	 * it is null.
	 */
	private Table view;

	private MetaMainFrame parentFrame;
	/**
	 * Starts false; only setValidated changes it.
	 */
	private boolean validated=false;
    
	public VirtualViewWizard (MetaMainFrame parentFrame,List<Schema> schemas,ProductFamilyVersion pfv, CreateVirtualView createVView) {

        this.pfv = pfv;   
        this.parentFrame = parentFrame;
        
		wfPanels = new javax.swing.JPanel[4];
		wfPanels[0]=new VirtualViewPanel(this, pfv);
		wfPanels[1]=new VirtualViewSchemaPickerPanel(this, schemas, "Select Schema for Virtual View", pfv);
		wfPanels[2]=new VirtualViewColumnsPanel(this, pfv);
		wfPanels[3]=new VirtualViewSQLPickerPanel(this, pfv);
		

		// The frame is created and shown inside the constructor, so all four panels must already
		// be in wfPanels.
		WizardFrame dlg = new WizardFrame( 
			wfPanels, // WizardPanel[] panelsArray. 
			0, //PRECONDITION int panelSequence
			25, //int enablingControl
			WIZARD_TITLE, //String title 
			WIZARD_SIZE, //Dimension frameSize
			1,  //1-hide, 2-dispose
			false, //notSaveModified
            parentFrame  // parent frame
        );
        this.dlg = dlg;
        dlg.setResizable(true);
        dlg.setVisible( true );   
	
    }
	
	
    public void finishAction(int currentPage) {    
    	try{
        	// With no view there is nothing to save, so finish returns quietly with no message.
        	if( view != null)
        	{
        		// dirty the parents
        		pfv.setChangedChildren( true);
                Schema schema = view.getParentSchema();
                schema.setChangedChildren(true);
                view.setChangedChildren(true);
                pfv.save2Db();
                MetaStudio.getMetaMainFrame().showInfoMessage(EdmResourceBundle.getMessage("virtualView.create") + " \"" + view.getName() + "\" " + EdmResourceBundle.getMessage("create.successful")); 
        	}

        
        }catch (MetaException e){
            // On failure the error is logged and shown to the user; the changed-children flags set
            // above stay set.
            MetaLogging.error("VirtualViewWizard", "finishAction", null, e);
            parentFrame.showErrorMessage( e.getMessage() );
        }
	}
	

    
    /**
     * @return Returns the viewName.
     */
    public String getViewName() {
        return viewName;
    }
    /**
     * @param viewName The viewName to set.
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
    /**
     * @return Returns the viewDesc.
     */
    public String getViewDesc() {
        return viewDesc;
    }
    /**
     * @param viewDesc The viewDesc to set.
     */
    public void setViewDesc(String viewDesc) {
        this.viewDesc = viewDesc;
    }
    /**
     * @return Returns the view.
     */
    public Table getView() {
        return view;
    }
    /**
     * @param view The view to set.
     */
    public void setView(Table view) {        
        this.view=view;
    }
    
//  cleanup partial table if wizard cancelled
    public void wizardCancel(){
    	Table table = getView();
    	// might be null
        pfv.setChangedChildren( false );
        if(null != table)
        {
        	Schema schema = table.getParentSchema();
        	try {
        		// have to unlink it if dirty
				schema.getTables().remove(table);
				schema.setChangedChildren( false);
		        table.setChangedChildren( false);
			} catch (MetaException e) {
	            // If getTables or remove throws, the schema and table flags are not cleared; the
	            // error is logged and shown to the user.
	            MetaLogging.error("VirtualViewWizard", "wizardCancel", null, e);
	            parentFrame.showErrorMessage( e.getMessage() );
			}
        }
    }
	public boolean isValidated() {
		return validated;
	}
	public void setValidated(boolean validated) {
		this.validated = validated;
	}
	
}
