/*
 * Subset table picker set up for one selected table with one visible row, and it overrides the
 * optional-component hook with an empty body so nothing is added under the lists.
 */
package com.vallaza.metastudio.gui.wizard.panel.subset;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.util.List;

public class AssociationTreeWizardPanel extends SubsetPanel {
	private static final long serialVersionUID = 1L;
	
	public AssociationTreeWizardPanel(IWizardMgr wizardMgr, List tables) {
		super(wizardMgr, tables);
	}
	
	public AssociationTreeWizardPanel(IWizardMgr wizardMgr, boolean showTitle) {
		super(wizardMgr, showTitle);
	}
	
	public void initialize() {
		super.initialize();
				
		// only a single table may be selected
		lstSelected.getListModel().restrictLengthTo(1);
		lstSelected.setVisibleRowCount(1);
	}

	
	protected void addOptionalComponent(){
	}

}
