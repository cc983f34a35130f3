/*
 * Opens a four-page wizard for editing an existing masking rule: definition, table choice, column
 * choice and masking details. The constructor first prepares the rule, copying its mask parameter
 * values into a new duplicate list and loading its dependents, then builds the panels and shows
 * the wizard frame. When Finish is pressed on the last page, finishAction takes the rule back from
 * the masking details panel, flags it changed, saves it to the database and fires an activation
 * event. The rule and the main frame are shared with the panels through the getters.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ColumnPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.secure.SecureRule;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditRuleWizard implements IWizardMgr{

	private static final String WIZARD_TITLE = "Rule Wizard";

	private static final Dimension WIZARD_SIZE = new Dimension(647, 600);
	
	private Application app;
	
	/**
	 * Slot order is fixed: 0 definition, 1 tables, 2 columns, 3 masking details; finishAction
	 * casts slot 3 and getPanelCount reports 4.
	 */
	private JPanel[] wfPanels = new JPanel[4];
	
	private SecureRule rule= null;
	
	private MetaMainFrame mainFrame = null;
	
		
	public EditRuleWizard(MetaMainFrame mainFrame, SecureRule secureRule) {
		
		rule = secureRule;	
		// A new ArrayList is set, so adding or removing entries in the duplicate list leaves the
		// list returned by getMaskParamValues unchanged.
		rule.setDupParamValues(new ArrayList<>(rule.getMaskParamValues()));
		try {
			// If loading the dependents throws, the error is reported and the wizard does not
			// open.
			rule.loadDependents();
		} catch (Exception e) {
			MetaLogging.info("Could not load the dependents of rule " + secureRule.getName() + " : " + e);
			JOptionPane.showMessageDialog(null, "Could not load the rule details: " + e.getMessage(),
					WIZARD_TITLE, JOptionPane.ERROR_MESSAGE);
			return;
		}
        MetaLogging.info("Rule Set Name : "+secureRule.getName());
        // The application must be known before initPanels runs, because the table picker page is
        // built from it.
        app = secureRule.getSecureEntity().getApplication();	
        MetaLogging.info("EditRuleWizard App Id : "+app.getIdAsInt());
		
        this.mainFrame = mainFrame;
        
        initPanels(mainFrame, secureRule);
       
	}
	
	private void initPanels(MetaMainFrame parentFrame, SecureRule rule ) {
		
		wfPanels[0] = new RuleDefinitionPanel(this, rule);
		wfPanels[1] = new TablePickerPanel(this, "Tables", app, parentFrame);
		wfPanels[2] = new ColumnPickerPanel(this, "Columns",parentFrame);
		wfPanels[3]=new MaskingDetailsPanel(this, rule);
		((MaskingDetailsPanel) wfPanels[3]).setMainFrame(parentFrame);
				
		// Create wizard dialog
		WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);


	}

	public Integer getPanelCount() {
		return wfPanels.length;
	}

	/**
	 * Only page 3 does anything; Finish on any other page is ignored. The activation event is
	 * fired only after save2Db returns without throwing, and a failed save is printed, logged and
	 * shown in an error dialog.
	 */
	public void finishAction(int currentPage) {
		MetaLogging.info("FinishAction.currentPage : "+currentPage);
		switch (currentPage) {
		case 3:
			MetaLogging.info("In Page 3");
			try{
			
				MaskingDetailsPanel panel = (MaskingDetailsPanel)wfPanels[3];	
				// Replaces the field, so getRule afterwards returns the object that was saved.
				rule = panel.getRule();
				rule.setChangedItself(true);
				rule.save2Db();
				EventManager.fireEvent(new ModelChangeEvent(rule, ModelChangeEvent.TYPE_ACTIVATE));
				MetaLogging.info("Saving the rule details");
			}catch (Exception e) {
				e.printStackTrace();
				MetaLogging.info("Could not save the rule details : " + e);
				JOptionPane.showMessageDialog(null, "The rule could not be saved: " + e.getMessage(),
						WIZARD_TITLE, JOptionPane.ERROR_MESSAGE);
			}			
			break;
		}

	}


	public MetaMainFrame getMainFrame() {
		return mainFrame;
	}


	public void setMainFrame(MetaMainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}


	public SecureRule getRule() {
		return rule;
	}


	public void setRule(SecureRule rule) {
		this.rule = rule;
	}


	public JPanel[] getWfPanels() {
		return wfPanels;
	}


	public void setWfPanels(JPanel[] wfPanels) {
		this.wfPanels = wfPanels;
	}


	
		
		
}
