/*
 * Runs a wizard that either creates a new Lov under a ProductInVersion or adds tables to an
 * existing Lov. Each constructor fills the panel array and opens the dialog at once. The dialog
 * later calls finishAction with the last page reached. finishAction walks the same array with a
 * running index, creates or reuses the Lov, turns the picked tables into LovTables and fires an
 * activate event for the Lov.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.LovChangeEvent;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.LovAliasPanel;
import com.vallaza.metastudio.gui.wizard.panel.LovPanel;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovTable;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LovWizard implements IWizardMgr {
	private static final String WIZARD_TITLE = "List Of Values Creation Wizard";
	private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
	private JPanel[] wfPanels;

	private ModelObject parentObject;
	/**
	 * Position given to the first new LovTable; it stays 0 when a new Lov is being created.
	 */
	private int startIndex;

	public LovWizard(MetaMainFrame parentFrame, ProductInVersion piv) {
		this.parentObject = piv;
		// Four pages: LovPanel, schema picker, table picker and alias panel; initLovWizard fills
		// slots 1 to 3.
		this.wfPanels =  new JPanel[4];
		this.wfPanels[0] = new LovPanel(this, piv);		
		initLovWizard(parentFrame, piv, 1, 0);
	}

	public LovWizard(MetaMainFrame parentFrame, Lov lov, int tableIndex) {
		this.parentObject = lov;
		this.startIndex = tableIndex;
		// Three pages and no LovPanel, since the Lov already exists, so the schema picker goes in
		// slot 0.
		this.wfPanels =  new JPanel[3];
		initLovWizard(parentFrame, lov.getParentProductInVersion(), 0, tableIndex);
	}

	private void initLovWizard(MetaMainFrame parentFrame, ProductInVersion piv, int panelIndex, int tableIndex) {
		this.wfPanels[panelIndex++] = new SchemaPickerPanel(this, piv.getParentProductFamilyVersion(), true, false);
		this.wfPanels[panelIndex++] = new TablePickerPanel(this, true);
		this.wfPanels[panelIndex++] = new LovAliasPanel(this);
		callWizard(this.wfPanels, parentFrame);		
	}

	private void callWizard(JPanel[] wfPanels, MetaMainFrame parentFrame) {
		WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE,
				1, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}

	@Override
	public void finishAction(int currentPage) {
		int index = 0;
		Lov parentLov = null;
		try {
			if (parentObject instanceof ProductInVersion) {
				parentLov = (Lov)((LovPanel) wfPanels[index++]).createObject(parentObject);
			} else {
				parentLov = (Lov)parentObject;
			}
	
			// skip the schema picker page
			if (++index <= currentPage) {
				List<LovTable> lovTables = new ArrayList<LovTable>();
				List<Table> selectedTableList =	(List<Table>) ((TablePickerPanel) wfPanels[index++]).getSelectedObjects();
				for (int i = 0; i < selectedTableList.size(); i++) {
					Table table = selectedTableList.get(i);
					// Positions run on from startIndex; for example, startIndex 3 with two tables
					// gives 3 and 4.
					lovTables.add(new LovTable(parentLov, table, this.startIndex + i));
				}
				// For a new Lov finished on page 3, index is 1 after the LovPanel and 2 for the
				// table picker, then 3. That is still within page 3, so the alias panel sets the
				// aliases. Finished on page 2, the tables get default aliases instead.
				if (index <= currentPage) {
					((LovAliasPanel)this.wfPanels[index++]).setAliases(lovTables);
				} else {
					LovAliasPanel.setDefaultAliases(lovTables);
				}
			}
		} catch(MetaException e) {
			MetaLogging.error(getClass(), "finishAction", e);
			JOptionPane.showMessageDialog(null, e.getMessage(), WIZARD_TITLE, JOptionPane.ERROR_MESSAGE);
		}
		// This fires even when creation threw, as long as a Lov exists.
		if (parentLov != null) {
			EventManager.fireEvent(new LovChangeEvent(parentLov, ModelChangeEvent.TYPE_ACTIVATE));
		}
	}
}
