/*
 * Builds a ten-page rule wizard for a secure rule set and saves the finished rule. The constructor
 * loads the application's tables, creates each page panel in a fixed array slot and hands the
 * array to a WizardFrame, which it shows at once. The pages call back into this manager through
 * IWizardMgr. finishAction saves the rule held by the masking details page at slot 5 and announces
 * it with a model change event. The setters forward a rule or column to the pages at slots 6, 7
 * and 9, so those slots must keep their types.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ColumnPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This Class determines which panel has to be displayed
 */

public class AddRuleWizard implements IWizardMgr {

	private static final String  WIZARD_TITLE   = "Rule Wizard";
    private static final Dimension WIZARD_SIZE    = new Dimension(647,600);
    
	private Application app;
	private ProductFamilyVersion pfv;
	private JPanel[] rfPanels = null;
	private List<Column> filteredColumns = new ArrayList<Column>();
	public SecureRule rule = null;
	private MetaMainFrame mainFrame = null;
	private WizardFrame rfWrapperDlg = null;
	private boolean showCheckBox;
	private JCheckBox cbShowApplicationTables;
	
//----------------------------------------------------------------------		
/**
 * This is a constructor 
 * @param mainFrame
 * @param secureRuleSet
 */

	public AddRuleWizard(MetaMainFrame mainFrame, SecureRuleSet secureRuleSet) {
		// The array is fixed at ten slots. getPanelCount reports this length, and the casts in
		// finishAction and the setters below depend on which panel sits at which index.
		rfPanels = new JPanel[10];
		this.mainFrame = mainFrame;
		
		MetaLogging.info("Rule Set Name : " + secureRuleSet.getName());
		
		List thetables;
		
		// If the application's tables cannot be read, the failure is logged and the first table
		// picker gets an empty list, so the wizard still opens.
		try {
			thetables = secureRuleSet.getSecureEntity().getApplication().getTablesByApplication();
		} catch (MetaException e) {
			thetables = new ArrayList<>();
			MetaLogging.error(getClass(), "init", "Could not load application tables: " + e);
		}
		
		pfv = secureRuleSet.getSecureEntity().getApplication().getParentProductFamilyVersion();
		
		// create rule panels
		rfPanels[0] = new RuleDefinitionPanel(this, secureRuleSet);
		// Slots 1 and 3 both hold table pickers: the first is filled with the application's
		// tables, the second is built from a flag instead of a list.
		rfPanels[1] = new TablePickerPanel(this, thetables, mainFrame);
		rfPanels[2] = new SchemaPickerPanel(this, pfv, false, true, mainFrame);
		rfPanels[3] = new TablePickerPanel(this, true, mainFrame);
		rfPanels[4] = new ColumnPickerPanel(this, "Columns", mainFrame);		
		rfPanels[5] = new MaskingDetailsPanel(this, secureRuleSet);
		((MaskingDetailsPanel) rfPanels[5]).setMainFrame(mainFrame);
		rfPanels[6] = new SearchTablesPanel(this, null, mainFrame);
		rfPanels[7] = new ObjectPickerPanel(this,"Product Family Table", null, mainFrame );
		rfPanels[8] = new ColumnPickerPanel(this, "Columns", mainFrame);
		rfPanels[9] = new CascadeDetailsPanel(this, null, mainFrame);
		
		// The frame is made non-resizable and shown from inside the constructor, so the wizard is
		// already running as soon as this object exists.
		rfWrapperDlg = new WizardFrame(rfPanels, // array of panels
                0, 3,
                WIZARD_TITLE,
                WIZARD_SIZE,
                TitledBorder.LEFT, false, mainFrame);
		
		rfWrapperDlg.setResizable(false);
		rfWrapperDlg.setVisible(true);
	
	}
    	
//----------------------------------------------------------------------	
	/**
	 * This method gets the number of panels in the wizard
	 */
	public Integer getPanelCount()
	{
		// Always ten, the size of the array made in the constructor.
		return rfPanels.length;
	}
	
//----------------------------------------------------------------------	
/**
 * Saves the rule from the masking details panel when the wizard finishes on that page.
 * @param currentPage
 */
	public void finishAction(int currentPage)
	{
		MetaLogging.info("FinishAction.currentPage : " + currentPage);
		
		// Only page 5 is handled; finishing on any other page does nothing here.
		switch (currentPage)
		{
			case 5:
				try
				{
					// The rule is taken from the masking details page and kept in the public rule
					// field, which stays set even when the save below fails. A null rule throws on
					// the next call and reaches the catch block like any other failure.
					MaskingDetailsPanel ruleDetailsPanel = (MaskingDetailsPanel) rfPanels[5];
					rule = ruleDetailsPanel.getRule();
					// force a database update
					rule.setChangedItself(true);
					// The rule is saved before the change event is fired (a new rule's dependents
					// are already loaded). Any exception is logged and reported to the user, and the
					// event is not fired.
					rule.save2Db();
					rule.loadDependents();
					
					MetaLogging.info("Saving the rule details");
					EventManager.fireEvent(new ModelChangeEvent(rule, ModelChangeEvent.TYPE_ACTIVATE));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					MetaLogging.error(getClass(), "finishAction", "Could not save the rule: " + ex);
					JOptionPane.showMessageDialog(null, "The rule could not be saved: " + ex.getMessage(),
							WIZARD_TITLE, JOptionPane.ERROR_MESSAGE);
				}
			break;
		}
	}	

//getters and setters method		
//----------------------------------------------------------------------	

	public MetaMainFrame getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(MetaMainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	/**
	 * Reads the masking page's current rule rather than the rule field, so the result can differ
	 * from what finishAction or setRule stored.
	 */
	public SecureRule getRule() {
		return ((MaskingDetailsPanel)rfPanels[5]).getRule();
	}

	public void setRule(SecureRule rule) {
		this.rule = rule;
	}
	public void setRuleForCasc(SecureRule rule) {
		((SearchTablesPanel) rfPanels[6]).setRule(rule);
	}
	public void setRulecasc(SecureRule rule) {
		((CascadeDetailsPanel) rfPanels[9]).setParentRule(rule);
	}
	public void setObjectPickerCol(Column ruleCol) {
		((ObjectPickerPanel) rfPanels[7]).setMaskColumn(ruleCol);
	}
}
