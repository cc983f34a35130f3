/*
 * Builds a multi-step Swing wizard that creates secure-model objects below the node it was opened
 * on, in the chain product family, version, application, secure entity, rule set. Each constructor
 * picks the first panel for its node type and the total panel count. initSecureWizard and
 * addPanels fill the panel array, and callWizard shows it. On finish, finishAction walks the
 * panels in order; each panel creates its object under the one made by the panel before it, and
 * the last rule set made is kept.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.ApplicationPanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyVersionPanel;
import com.vallaza.metastudio.gui.wizard.panel.secure.SecureDynamicDataSetPanel;
import com.vallaza.metastudio.gui.wizard.panel.secure.SecureEntityPanel;
import com.vallaza.metastudio.gui.wizard.panel.secure.SecureRulePanel;
import com.vallaza.metastudio.gui.wizard.panel.secure.SecureRuleSetPanel;
import com.vallaza.metastudio.gui.wizard.secure.AddRuleWizard;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SecureWizard implements IWizardMgr{
	/** Title text	 */
    private static final String WIZARD_TITLE = "Informatica MetaStudio Wizard";
    /** Panel size */ 
    private static final Dimension WIZARD_SIZE = new Dimension( 350, 280 );

    protected IWizardMgr wizardMgr;
  //wizard panels
    private javax.swing.JPanel[] wfPanels;
    /**
     * Node the wizard was opened on; finishAction passes it as the parent to the first panel's
     * createObject.
     */
    private ModelObject parentObject;
    MetaMainFrame mainFrame;
    
    /**
     * Rule set produced during finishAction, readable through getRuleset.
     */
    protected SecureRuleSet ruleset;
    
    /**
     * Starting from the model root, five panels are needed, one per level from product family down
     * to rule set.
     */
    public SecureWizard (Model obj,MetaMainFrame parentFrame) {
    	initSecureWizard(obj,new ProductFamilyPanel(this,obj), 5,parentFrame);
	}


	public SecureWizard (ProductFamily obj,MetaMainFrame parentFrame) {
		initSecureWizard(obj,new ProductFamilyVersionPanel(this,obj), 4,parentFrame);
	}



	public SecureWizard (ProductFamilyVersion obj,MetaMainFrame parentFrame) {
		initSecureWizard(obj,new ApplicationPanel(this,obj), 3,parentFrame);
	}

	public SecureWizard (Application application,MetaMainFrame parentFrame) {
		parentObject=application;
		initSecureWizard(application,new SecureEntityPanel(this,application), 2,parentFrame);
	}

	/**
	 * Only the rule set panel is shown, because addPanels gets panelsToAdd 1 - 1 = 0 and adds
	 * nothing.
	 */
	public SecureWizard (SecureEntity entity,MetaMainFrame parentFrame) {
		initSecureWizard(entity,new SecureRuleSetPanel(this,entity), 1,parentFrame);
	}

	/**
	 * isRule chooses between a rule panel and a dynamic data set panel; either way the wizard has
	 * a single panel.
	 */
	public SecureWizard (SecureRuleSet set,MetaMainFrame parentFrame,boolean isRule) {
		if(isRule){
			initSecureWizard(set,new SecureRulePanel(this,set), 1,parentFrame);
			// Runs after initSecureWizard has returned, so mainFrame already holds parentFrame
			// here.
			new AddRuleWizard(mainFrame,set);
		}
		
		else
			initSecureWizard(set,new SecureDynamicDataSetPanel(this,set), 1,parentFrame);
	}



	/**
	 * panelNumber is the total panel count including comp; comp always takes slot 0, and addPanels
	 * fills the remaining panelNumber - 1 slots.
	 */
	private void initSecureWizard(ModelObject moParentObj,ObjectPanel comp, int panelNumber,MetaMainFrame parentFrame) {
		this.parentObject = moParentObj;
		MetaLogging.info ("Initializing Secure Wizard.. " + parentObject.getIdAsInt() );
		// count the number panel
		wfPanels = new javax.swing.JPanel[ panelNumber ];
    	int panelIndex=0;
	    wfPanels[ panelIndex++ ] = comp;
		addPanels(panelNumber, panelIndex,wfPanels);    			    		
		// The frame is stored before callWizard shows the wizard.
		this.mainFrame=parentFrame;
    	callWizard( wfPanels,parentFrame );		
	}	


   /**
	* Purpose: fill the remaining panel slots, falling through from the first missing level down to the rule set panel
	*/                                        

    private void addPanels( int panelNumber,int arrayItem,JPanel[] wfPanelsArr ) {
       // The switch depends on fall-through: it starts at the case equal to the number of empty
       // slots, and every later case runs as well. For example, panelNumber 5 with slot 0 filled
       // gives panelsToAdd 4, which adds the version, application, entity and rule set panels in
       // slots 1 to 4. A panelsToAdd of 0 matches no case.
       int panelsToAdd=panelNumber-arrayItem;
       MetaLogging.info(" panelsToAdd : " + panelsToAdd );
		switch (panelsToAdd) {
		case 4: {
	          wfPanelsArr[ arrayItem++ ] = new ProductFamilyVersionPanel(this);
		}
		case 3: {
			wfPanelsArr[ arrayItem++ ] = new ApplicationPanel(this);
		}
		case 2: {
			wfPanelsArr[ arrayItem++ ] = new SecureEntityPanel(this);
		}
		case 1: {
			wfPanelsArr[ arrayItem++ ] = new SecureRuleSetPanel(this);
			break;
		}
		}    		
	}


  /**
    * Purpose: Launch the wizard
    */ 
    private void callWizard (  javax.swing.JPanel[] wfPanelsArr,JFrame parentFrame ) {
		WizardFrame dlg = new WizardFrame( 
					wfPanelsArr, //WizardPanel[ ] panelsArray
		            0, //PRECONDITION int panelSequence
		            3, //int enablingControl
		            WIZARD_TITLE, //String title 
		            WIZARD_SIZE, //Dimension frameSize
		            1,  //1-hide, 2-dispose
		            false, //notSaveModified
				parentFrame  // parent frame
		);
        dlg.setVisible( true );   
	}
	


	public void finishAction(int currentPage) {
    	MetaLogging.info("Inside Finish Action .. ");
    	ModelObject moParentObject=parentObject;
    	//construct the model objects from the panels, and add them
        try{
        	// Panels 0 through currentPage inclusive each receive the object made by the previous
        	// panel, so later panels build children of earlier ones; panels after the current page
        	// create nothing.
        	for (int i = 0; i < currentPage+1; i++) {
        		ObjectPanel panel = (ObjectPanel)wfPanels[i];
        		moParentObject=panel.createObject(moParentObject);
        		if(moParentObject instanceof SecureRuleSet)
        			setRuleset((SecureRuleSet)moParentObject);
        		// One activate event is fired for each created object, as soon as it exists.
        		EventManager.fireEvent( new ModelChangeEvent( moParentObject,ModelChangeEvent.TYPE_ACTIVATE ) );
			}
        	
        }catch(MetaException e){
        	// A MetaException ends the loop; objects from earlier panels stay created, and their
        	// events have already been fired.
        	MetaLogging.error(getClass(),"finishAction",e);
        }
	}

    public static String getVersion() throws Exception {
      return "14";
    }
        
    public MetaMainFrame getMainFrame(){
    	return mainFrame;
    }
	

    public void setMainFrame(MetaMainFrame mainFrame){
    	this.mainFrame=mainFrame;
    }


	public SecureRuleSet getRuleset() {
		return ruleset;
	}


	public void setRuleset(SecureRuleSet ruleset) {
		this.ruleset = ruleset;
	}

}
