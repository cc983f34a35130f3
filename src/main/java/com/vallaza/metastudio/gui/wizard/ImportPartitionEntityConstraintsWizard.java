/*
 * Runs a WizardFrame whose pages and finish behaviour depend on which of three constructors built
 * it, and turns the user's picks into imported partition entity constraints. The reference-tables
 * constructor shows schema, table and constraint pickers. The constraint-list constructor shows
 * two constraint pickers and fills constraintsMap so picked strings can be mapped back to
 * XPConstraint objects. The third constructor shows schema and table pickers and defers to the
 * main frame's PartitionTree. finishAction, called with the page the wizard ended on, checks the
 * throughRefTablesTab and fromThinkmap flags to pick its path, and stores any import result in
 * refTables for getRefTables.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.wizard.panel.PartitionEntityConstraintsPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.partition.ImportPartitionEntityConstraints;
import com.vallaza.metastudio.model.partition.PartitionEntityConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityRefTable;
import com.vallaza.metastudio.model.partition.XPConstraint;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ImportPartitionEntityConstraintsWizard implements IWizardMgr
{
	private static final String WIZARD_TITLE = "Import Constraints Wizard";
	private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
	private JPanel[] wfPanels;
	private ImportPartitionEntityConstraints entityConstraints;
	/**
	 * Keys are the display strings built by processList. Only the constraint-list constructor
	 * creates the map, so it is null on the other two paths.
	 */
	private Map<String,XPConstraint> constraintsMap;
	/**
	 * Set only by the reference-tables constructor, and checked first in finishAction, so it takes
	 * priority over fromThinkmap.
	 */
	private boolean throughRefTablesTab;
	private boolean fromThinkmap;
	/**
	 * Stays null until finishAction imports something; the tree-based path never assigns it.
	 */
	private List<PartitionEntityRefTable> refTables;
	
	private List<String> schemasSelected=null;
	private List<Table> tableObjsSelected=null;
	private List<String> tableNamesSelected=null;
	private List<String> constraintsSelected=null;
	private List<Table> entityTbls;
	MetaMainFrame parentFrame;
	/**
	 * Importing constraints through reference tables tab
	 */
	public ImportPartitionEntityConstraintsWizard(MetaMainFrame parentFrame, ProductFamilyVersion pfv, ImportPartitionEntityConstraints entityConstraints,List<Table> entityTbls)
	{
		this.entityConstraints = entityConstraints;
		this.entityTbls = entityTbls;
		// finishAction casts wfPanels[0], [1] and [2] to schema, table and constraint pickers, so
		// this order must be kept.
		this.wfPanels = new JPanel[3];
		this.parentFrame=parentFrame;

		this.wfPanels[0] = new SchemaPickerPanel(this, pfv,false,false);
		this.wfPanels[1] = new TablePickerPanel(this,false);
		this.wfPanels[2] = new PartitionEntityConstraintsPickerPanel(this, entityConstraints);

		this.throughRefTablesTab=true;
		
		final WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 25, WIZARD_TITLE, WIZARD_SIZE, JFrame.HIDE_ON_CLOSE, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}

	public ImportPartitionEntityConstraintsWizard(MetaMainFrame parentFrame,ImportPartitionEntityConstraints entityConstraints, List<XPConstraint> constraints,List<XPConstraint> externalConstraintsList)
	{
		this.entityConstraints = entityConstraints;
		// Must exist before the processList calls below, which write into it.
		constraintsMap = new HashMap<String, XPConstraint>();
		List<String> entityCons = processList(constraints);
		// Both lists share one map, so a display string that appears in both ends up mapped to the
		// constraint from externalConstraintsList.
		List<String> allEntityCons = processList(externalConstraintsList);
	
		this.wfPanels = new JPanel[2];
		this.wfPanels[0] = new PartitionEntityConstraintsPickerPanel(this, entityConstraints, entityCons, true);
		this.wfPanels[1] = new PartitionEntityConstraintsPickerPanel(this, entityConstraints, allEntityCons, false);

		final WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, JFrame.HIDE_ON_CLOSE, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}
	public ImportPartitionEntityConstraintsWizard(MetaMainFrame parentFrame, ProductFamilyVersion pfv, ImportPartitionEntityConstraints entityConstraints, boolean fromThinkmap,List<Table> entityTbls)
	{
		this.entityConstraints = entityConstraints;
		this.entityTbls = entityTbls;
		this.wfPanels = new JPanel[2];
		this.parentFrame=parentFrame;
		this.wfPanels[0] = new SchemaPickerPanel(this, pfv,false,false);
		this.wfPanels[1] = new TablePickerPanel(this,false);
		
		// Set to true whatever the fromThinkmap argument is.
		this.fromThinkmap=true;
		final WizardFrame dlg = new WizardFrame(this.wfPanels, 0,25, WIZARD_TITLE, WIZARD_SIZE, JFrame.HIDE_ON_CLOSE, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}
	
	/**
	 * notification from the WizardMgr that the wizard has been
	 * completed successfully
	 */
	@Override
	public void finishAction(int currentPage)
	{
		try {
			if(throughRefTablesTab){
				try {
					// Finishing on the schema or table page only stores that page's selection and
					// imports nothing.
					if(currentPage == 0){
						schemasSelected=(List<String>)((SchemaPickerPanel) this.wfPanels[0]).getSelectedObjects();
						return;
					}
					else if(currentPage ==1){
						tableObjsSelected=(List<Table>)((TablePickerPanel)this.wfPanels[1]).getSelectedObjects();
						tableNamesSelected=getTableNamesList(tableObjsSelected);
						return;
		
					}
					else if(currentPage == 2)
					{
						// All three pages are read again here, so the import uses their current
						// state even if an earlier page changed after it was last stored.
						schemasSelected=(List<String>)((SchemaPickerPanel)this.wfPanels[0]).getSelectedObjects();
						tableObjsSelected=(List<Table>)((TablePickerPanel)this.wfPanels[1]).getSelectedObjects();
						tableNamesSelected=getTableNamesList(tableObjsSelected);
						constraintsSelected=(List<String>)((PartitionEntityConstraintsPickerPanel)this.wfPanels[2]).getSelectedObjects();				
						refTables=entityConstraints.importConstraintsFromRefTablesTab(tableNamesSelected, constraintsSelected);
						
						
					}
				// Returning here keeps the reference-tables path from falling into the branches
				// below.
				return;
					}
				catch (final Exception ex)
				{
					ex.printStackTrace();
					MetaLogging.error(this.getClass(), ex.getMessage());
					JOptionPane.showMessageDialog(null, "Error While Importing Constraints " + ex.getMessage());
					return;
				}
				
			}	
			if(fromThinkmap==false){
			// The constraint-list path reads the picker on the page where the wizard ended, which
			// can be either of the two constraint pages.
			List<String> constraints = (List<String>)((PartitionEntityConstraintsPickerPanel)this.wfPanels[currentPage]).getSelectedObjects();
			List<XPConstraint> processConstraintsList= new ArrayList<XPConstraint>();
			for(String name : constraints){
				// Each picked display string is turned back into its XPConstraint through the map
				// filled by processList.
				processConstraintsList.add(constraintsMap.get(name));
			}
			refTables=entityConstraints.importPartitionEntityConstraints(processConstraintsList);
		}else{
		
			// Tree-based path: passes the table picks to the PartitionTree and reads its
			// constraint beans, but imports nothing and only reports when no constraint is
			// selected.
			schemasSelected=(List<String>)((SchemaPickerPanel) this.wfPanels[0]).getSelectedObjects();
			tableObjsSelected=(List<Table>)((TablePickerPanel)this.wfPanels[1]).getSelectedObjects();
			tableNamesSelected=getTableNamesList(tableObjsSelected);
			((PartitionTree) parentFrame.getCurrentTree()).getSelectedTables(tableObjsSelected);
			System.out.println("TESTING---->");
			List<PartitionEntityConstraint> selectedConstraintsListFromThinkmap = ((PartitionTree) parentFrame.getCurrentTree()).getSelectedConstraintBeans();
			((PartitionTree) parentFrame.getCurrentTree()).getSelectedTables();
			((PartitionTree) parentFrame.getCurrentTree()).getSelectedEntity();
			System.out.println("TESTING2---->");
			if(selectedConstraintsListFromThinkmap == null || selectedConstraintsListFromThinkmap.size()==0){
				JOptionPane.showMessageDialog(parentFrame, "No Constraints Selected", "Where Clause Generation", JOptionPane.INFORMATION_MESSAGE);
			}
		}} catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(parentFrame,  ex.getMessage());
		}
	}
	
	/**
	 * Tables that are null or have a null name are skipped, so for [A, null, B] the result is
	 * ["A", "B"]; a null list throws NullPointerException.
	 */
	private List<String> getTableNamesList(final List<Table> tableObjList)
	{
		final List<String> tableNames = new ArrayList<String>();
		Table tab;
		final Iterator<Table> tabIter = tableObjList.iterator();
		while (tabIter.hasNext())
		{
			tab = tabIter.next();
			if ((tab != null) && (tab.getName() != null))
			{
				tableNames.add(tab.getName());
			}
		}
		return tableNames;
	}
	
	/**
	 * Builds one display string per constraint as meta table, constraint name and reference table
	 * joined by " -- ", e.g. "T1 -- C1 -- R1", and records each string in constraintsMap.
	 */
	private List<String> processList(List<XPConstraint> constraints){
		List<String> constraintNames = new ArrayList<String>();
		
		String name = "";
		for(XPConstraint cons : constraints){
			name = cons.getMetaTableName()+" -- "+cons.getConstraintName()+" -- "+cons.getRTableName();
			constraintNames.add(name);
			constraintsMap.put(name, cons);
		}
		
		return constraintNames;
	}

	public List<PartitionEntityRefTable> getRefTables() {
		return refTables;
	}

	public List<Table> getEntityTbls() {
		return entityTbls;
	}

	public void setEntityTbls(List<Table> entityTbls) {
		this.entityTbls = entityTbls;
	}
}
