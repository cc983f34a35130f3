/*
 * Picker for referential constraints when importing XML entity constraints, used in two flows. The
 * first constructor starts with an empty list. initialize then fills it from the tables chosen on
 * the table picker page, read from the wizard dialog's "TablePickerPanel_SelectedList" property,
 * and rebuilds it only when those table names change. The second constructor belongs to the
 * constraints wizard flow. It takes a ready list and adds a checkbox that switches between
 * constraints within the entity and the rest. The checkbox never stays toggled: it asks the wizard
 * for a page change and snaps back to the page's fixed state. setButtonStates adapts the wizard
 * buttons to the flow and the selection.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ImportXMLEntityConstraints;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class XMLConstraintsPickerPanel extends ObjectPickerPanel {

	private static final long serialVersionUID = 1L;
	public static final String RESULT_LIST_PROPERTY_NAME
										= "XMLConstraintsPickerPanel_SelectedList";
	/**
	 * Table names the current list was built from; null until the first build, so the first
	 * initialize always builds.
	 */
	private List<String> oldTablesList;
	private ImportXMLEntityConstraints entityConstraints;
	/**
	 * showCheckBox is only set by the second constructor, so the first flow never shows the
	 * checkbox.
	 */
	private boolean showCheckBox, constraintsWithinEntity;
	private JCheckBox cbShowConstraintsWithinEntity;
	//Constraint Wizard Flow
	private boolean constraintsWizardFlow;
	
	public XMLConstraintsPickerPanel(IWizardMgr wMgr
								,ImportXMLEntityConstraints entityConstraints
								) {
				super(wMgr
					,"Step 3: Referential Constraints"
					,new ArrayList<String>());
	
		this.entityConstraints = entityConstraints;
		resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
	}
	public XMLConstraintsPickerPanel(IWizardMgr wMgr
			,ImportXMLEntityConstraints entityConstraints
			,List<String> constraintsList
			,boolean constraintsWithinEntity
			) {

		super(wMgr
				,"Referential Constraints"
				,constraintsList);

		this.entityConstraints = entityConstraints;
		this.constraintsWizardFlow = true;
		showCheckBox = true;
		resultListPropertyName = RESULT_LIST_PROPERTY_NAME;

		this.constraintsWithinEntity = constraintsWithinEntity;
	}
	/**
	 * Runs after the base states. On the within-entity page with the checkbox, button 4 is off.
	 * Otherwise an empty selection sends state callback 3, and a non-empty one with the checkbox
	 * turns button 2 off.
	 */
	protected void setButtonStates(boolean emptySelection) {
		super.setButtonStates(emptySelection);
		if(constraintsWithinEntity) {
			if (showCheckBox) {
				wizardDlg.setCustomButtonStatus(4, false);
			}
		}
		else {
			if (emptySelection)
				wizardDlg.setStateCallback(3);
			else if (showCheckBox) {
				wizardDlg.setCustomButtonStatus(2, false);
			}
		}
	}
	public void initialize()	{
		if (! constraintsWizardFlow) {
			// The property must hold a list; each element is cast to Table, and null tables or
			// tables with no name are skipped.
			List tableObjs = (List)this.wizardDlg.getClientProperty("TablePickerPanel_SelectedList");
			List<String> tableNames = new ArrayList<String>();
			Iterator iter = tableObjs.iterator();
			while (iter.hasNext()) {
				Table tab = (Table)iter.next();
				if (tab != null && tab.getName() != null)
					tableNames.add(tab.getName());
			}
			// List.equals compares order too, so [A, B] followed by [B, A] counts as a change and
			// rebuilds the list, which resets the selection.
			if (! tableNames.equals(oldTablesList)) {
				List<String> constraints = null;
				// retrieve the constraints relevant to the selected tables
				constraints = this.entityConstraints.getConstraintsForTables(tableNames);
				// The new list is set before the base initialize, so the base builds its view from
				// the new constraints.
				super.setObjectList(constraints);
				super.initialize();
				oldTablesList = tableNames;
			}
		} else if (! bInitialized){
			super.initialize();
		}
	}
	
	protected void addOptionalComponent() {
		if (showCheckBox) {
			cbShowConstraintsWithinEntity = new JCheckBox("Show constraints within the entity");
			cbShowConstraintsWithinEntity.setSelected(constraintsWithinEntity);
			cbShowConstraintsWithinEntity.addItemListener
				(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The checkbox shows which page this is, not a setting. Unticking it on the
					// within-entity page asks for command 4 and then ticks it again. The reset
					// fires this listener a second time, but the state then matches the page, so
					// no second callback is made.
					if(XMLConstraintsPickerPanel.this.constraintsWithinEntity) {
						if (!cbShowConstraintsWithinEntity.isSelected()) {
							wizardDlg.pageChangeCallback(4);
						}
						cbShowConstraintsWithinEntity.setSelected(true);
					}
					else if (cbShowConstraintsWithinEntity.isSelected()) {
						// On the other page, ticking asks for command 2 and is then undone the
						// same way.
						wizardDlg.pageChangeCallback(2);
						cbShowConstraintsWithinEntity.setSelected(false);
					}
				}
			});
			add(cbShowConstraintsWithinEntity, GridBagFactory.getTextConstraints());
		}
	}
	/**
	 * Puts the find label and the find field on one row, using the given field constraints.
	 */
	protected void addFindLabel(GridBagConstraints cText) {
		JLabel lFind = new JLabel(findLabel);
		add(lFind, GridBagFactory.getLabelConstraints());
		add(tFind, cText);
	}

	public boolean pageChange(int command, int direction,int curPageNumber, int totalPages) {
		MetaLogging.info("Table Picker .... ");
		// The current page number is stored on the wizard dialog as "PAGE_NUM" before the base
		// handling runs.
		wizardDlg.putClientProperty("PAGE_NUM",
				Integer.valueOf(curPageNumber));
		MetaLogging.info("super pageChange");	
		super.pageChange(command, direction, curPageNumber, totalPages);
		// The base result is dropped, so this page never blocks a page change.
		return true;
	}
}
