/*
 * Opens a two-page wizard, tables then columns, for a rule set; nothing is shown when isRule is
 * false. finishAction reads the first selected table and the first selected column back from the
 * two pages.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ColumnPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Security Rule Wizard manager
 * 
 */
public class SecureAddRuleWizard implements IWizardMgr {

  //	 Wizard UI properties
	private static final String WIZARD_TITLE = "Rule Wizard";
	private static final Dimension WIZARD_SIZE = new Dimension(400, 600);
	
	/** Wizard panels */
	private JPanel[] wfPanels;	
	
	/** Parent */
	private SecureRuleSet parent;
	
	public SecureAddRuleWizard(SecureRuleSet set, MetaMainFrame parentFrame, boolean isRule) {
		if(isRule){
			// The rule set's application is three parent levels up; any other object at that level
			// makes the cast fail.
			Application app=(Application) set.getParent().getParent().getParent();
			app.getParentProductFamilyVersion().getId();
			
			List<JPanel> panels = new ArrayList<JPanel>();
			
			int size = 2;
			// Create array of panels					
			wfPanels = new JPanel[size];
			// finishAction reads the table page at 0 and the column page at 1.
			wfPanels[0] = new TablePickerPanel(this, "Tables", app, parentFrame);
			wfPanels[1] = new ColumnPickerPanel(this, "Columns", parentFrame);
									
			
			// Create wizard dialog
			WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
			dlg.setResizable(true);
			dlg.setVisible(true);
		}
	}


 
	/** @see IWizardMgr */
	public void finishAction(int currentPage) {
		// Page 1 is the column page. Reading the table is wrapped so that an empty selection is
		// only printed and leaves the table as an empty string.
		if (currentPage == 1) {
			// Selected table
			String selectedTable="";
			try{
				List selectedTableName=((TablePickerPanel)wfPanels[0]).getSelectedObjects();
				selectedTable=selectedTableName.get(0).toString();
			}catch (Exception e) {
				e.printStackTrace();
			}


		}
		
		
		// The page must hold a ColumnPickerPanel, which only index 1 does; an empty column
		// selection throws here, since this read is not caught.
		List selectedColumns = ((ColumnPickerPanel) wfPanels[currentPage]).getSelectedObjects();
		
		String selectedColumn = selectedColumns.get(0).toString();

		
	}
	
	
	

	
}
