/*
 * Subset table picker that can add a checkbox through the addOptionalComponent hook. The
 * three-argument constructor sets the flag only after the two-argument constructor has finished,
 * so the flag is false during superclass construction and takes effect only if the hook runs after
 * that.
 */
package com.vallaza.metastudio.gui.wizard.panel.subset;

import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JCheckBox;

public class SubsetPanel extends TablePickerPanel {

	boolean showCheckBox = false;
	JCheckBox 	cbShowApplicationTables = null; 
	
	private static final long serialVersionUID = 1L;

	public SubsetPanel(IWizardMgr wizardMgr, List tables) {
		super(wizardMgr, tables,"Select Table(s)");
	}

	public SubsetPanel(IWizardMgr wizardMgr, boolean showTitle) {
		super(wizardMgr, showTitle);
		
	}
	
	/**
	 * Constructor that accepts a flag to display the "show only application tables" checkbox
	 * @param wizardMgr
	 * @param tables
	 * @param showCheckBox
	 */
	public SubsetPanel(IWizardMgr wizardMgr, List tables, boolean showCheckBox) {
		this(wizardMgr, tables);
		this.showCheckBox = showCheckBox;
	}

	protected void addOptionalComponent(){
		if (showCheckBox) {
			cbShowApplicationTables  =new JCheckBox("Show only application's tables");
			cbShowApplicationTables.setSelected(true);
			// Unticking the box never leaves it unticked. Page-change callback 4 is sent to the
			// dialog, and then the box is ticked again. Re-ticking fires this listener once more,
			// but the box is then selected, so no second callback follows.
			cbShowApplicationTables.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (!cbShowApplicationTables.isSelected()) {
						wizardDlg.pageChangeCallback(4);
					}
					cbShowApplicationTables.setSelected(true);
				}
			});
			add(cbShowApplicationTables, GridBagFactory.getTextConstraints());
		}
	}

}
