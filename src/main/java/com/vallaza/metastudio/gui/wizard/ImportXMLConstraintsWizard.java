/*
 * Runs a WizardFrame that imports XML archive entity constraints, with pages and finish behaviour
 * set by which of three constructors built it. The reference-tables constructor shows schema,
 * table and XML constraint pickers. The constraint-list constructor shows two constraint pickers
 * and keys each constraint in constraintsMap by a display string. The third constructor shows
 * schema and table pickers and takes constraints and the entity from the main frame's
 * XMLArchiveTree. finishAction uses the throughRefTablesTab and fromThinkmap flags to choose how
 * to read the selections and which import method of ImportXMLEntityConstraints to call. It keeps
 * the resulting ArcEntityRefTable list in refTables for getRefTables.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.tree.XMLArchiveTree;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.XMLConstraintsPickerPanel;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ImportXMLEntityConstraints;
import com.vallaza.metastudio.model.arc.XMLConstraint;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ImportXMLConstraintsWizard implements IWizardMgr
{
	private static final String WIZARD_TITLE = "Import Constraints Wizard";
	private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
	private JPanel[] wfPanels;
	private ImportXMLEntityConstraints entityConstraints;
	/**
	 * Filled only by the constraint-list constructor through processList; null on the other paths.
	 */
	private HashMap<String, XMLConstraint> constraintsMap;
	/**
	 * Set only by the reference-tables constructor; finishAction tests it before fromThinkmap.
	 */
	private boolean throughRefTablesTab;
	private boolean fromThinkmap;
	/**
	 * Null until an import in finishAction assigns it, so callers must handle null after a
	 * cancelled or failed run.
	 */
	private List<ArcEntityRefTable> refTables;

	private List<String> schemasSelected = null;
	private List<Table> tableObjsSelected = null;
	private List<String> tableNamesSelected = null;
	private List<String> constraintsSelected = null;
	private List<Table> entityTbls;

	MetaMainFrame		parentFrame;

	public ImportXMLConstraintsWizard(final MetaMainFrame parentFrame, final ProductFamilyVersion pfv, final ImportXMLEntityConstraints entityConstraints, final List<Table> entityTbls)
	{
		this.entityConstraints = entityConstraints;
		this.entityTbls = entityTbls;
		// The order schema, table, constraint picker matters because finishAction casts each index
		// to that type.
		this.wfPanels = new JPanel[3];
		this.parentFrame = parentFrame;

		this.wfPanels[0] = new SchemaPickerPanel(this, pfv, false, false);
		this.wfPanels[1] = new TablePickerPanel(this, false);
		this.wfPanels[2] = new XMLConstraintsPickerPanel(this, entityConstraints);

		this.throughRefTablesTab = true;

		final WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 25, WIZARD_TITLE, WIZARD_SIZE, JFrame.HIDE_ON_CLOSE, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}

	public ImportXMLConstraintsWizard(final MetaMainFrame parentFrame, final ImportXMLEntityConstraints entityConstraints,
		final List<XMLConstraint> constraints, final List<XMLConstraint> externalConstraintsList)
	{
		this.entityConstraints = entityConstraints;
		// Created before processList runs, since processList writes every display string into it.
		constraintsMap = new HashMap<String, XMLConstraint>();
		final List<String> entityCons = processList(constraints);
		// When the same display string is in both lists, the later put from
		// externalConstraintsList wins in the map.
		final List<String> allEntityCons = processList(externalConstraintsList);

		this.wfPanels = new JPanel[2];
		this.wfPanels[0] = new XMLConstraintsPickerPanel(this, entityConstraints, entityCons, true);
		this.wfPanels[1] = new XMLConstraintsPickerPanel(this, entityConstraints, allEntityCons, false);

		final WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, JFrame.HIDE_ON_CLOSE, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}

	public ImportXMLConstraintsWizard(final MetaMainFrame parentFrame, final ProductFamilyVersion pfv, final ImportXMLEntityConstraints entityConstraints,
		final boolean fromThinkmap, final List<Table> entityTbls)
	{
		this.entityConstraints = entityConstraints;
		this.entityTbls = entityTbls;
		this.wfPanels = new JPanel[2];
		this.parentFrame = parentFrame;
		this.wfPanels[0] = new SchemaPickerPanel(this, pfv, false, false);
		this.wfPanels[1] = new TablePickerPanel(this, false);

		// Always true here, regardless of the fromThinkmap argument.
		this.fromThinkmap = true;
		final WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 25, WIZARD_TITLE, WIZARD_SIZE, JFrame.HIDE_ON_CLOSE, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}

	/**
	 * notification from the WizardMgr that the wizard has been completed
	 * successfully
	 */
	@Override
	public void finishAction(final int currentPage)
	{
		try
		{
			if (throughRefTablesTab)
			{
				try
				{
					// Finishing on page 0 (where the schema page keeps Finish disabled) only stores
					// its selection. Finishing on page 1 imports the selected tables with all the
					// constraints that page 2 offers for them.
					if (currentPage == 0)
					{
						// Only records the schema selection and returns without importing.
						schemasSelected = ((SchemaPickerPanel) this.wfPanels[0]).getSelectedObjects();
						return;
					}
					else if (currentPage == 1)
					{
						tableObjsSelected = ((TablePickerPanel) this.wfPanels[1]).getSelectedObjects();
						tableNamesSelected = getTableNamesList(tableObjsSelected);
						// Page 2 is skipped here, so the constraints come from entityConstraints
						// for the chosen table names instead of from the constraint picker.
						constraintsSelected = entityConstraints.getConstraintsForTables(tableNamesSelected);
						refTables = entityConstraints.importConstraintsFromRefTablesTab(tableNamesSelected, constraintsSelected);
						return;

					}
					else if (currentPage == 2)
					{
						// Re-reads every page so the import reflects what is shown now, not what
						// an earlier finish stored.
						schemasSelected = ((SchemaPickerPanel) this.wfPanels[0]).getSelectedObjects();
						tableObjsSelected = ((TablePickerPanel) this.wfPanels[1]).getSelectedObjects();
						tableNamesSelected = getTableNamesList(tableObjsSelected);
						constraintsSelected = ((XMLConstraintsPickerPanel) this.wfPanels[2]).getSelectedObjects();
						refTables = entityConstraints.importConstraintsFromRefTablesTab(tableNamesSelected, constraintsSelected);

					}
					// Ends the reference-tables path so the code below never runs for it.
					return;
				}
				catch (final Exception ex)
				{
					ex.printStackTrace();
					MetaLogging.error(this.getClass(), ex.getMessage());
					// Errors on this path are logged and shown, and refTables keeps its previous
					// value.
					JOptionPane.showMessageDialog(null, "Error While Importing Constraints " + ex.getMessage());
					return;
				}

			}
			if (fromThinkmap == false)
			{
				// Reads whichever constraint picker page the wizard ended on; both hold strings
				// that are keys of constraintsMap.
				final List<String> constraints = ((XMLConstraintsPickerPanel) this.wfPanels[currentPage]).getSelectedObjects();
				final List<XMLConstraint> processConstraintsList = new ArrayList<XMLConstraint>();
				for (final String name : constraints)
				{
					// Maps each display string back to its XMLConstraint so the import gets model
					// objects.
					processConstraintsList.add(constraintsMap.get(name));
				}
				refTables = entityConstraints.importXMLConstraints(processConstraintsList);
			}
			else
			{

				// Tree-based path: page selections are read, the table picks are passed to the
				// XMLArchiveTree, and that tree's selected constraints and entity drive the
				// import.
				schemasSelected = ((SchemaPickerPanel) this.wfPanels[0]).getSelectedObjects();
				tableObjsSelected = ((TablePickerPanel) this.wfPanels[1]).getSelectedObjects();
				tableNamesSelected = getTableNamesList(tableObjsSelected);
				((XMLArchiveTree) parentFrame.getCurrentTree()).getSelectedTables(tableObjsSelected);
				System.out.println("TESTING---->");
				final List<XMLConstraint> selectedConstraintsListFromThinkmap = ((XMLArchiveTree) parentFrame.getCurrentTree()).getSelectedConstraintBeans();
				((XMLArchiveTree) parentFrame.getCurrentTree()).getSelectedTables();
				ArcEntity entityBean = ((XMLArchiveTree) parentFrame.getCurrentTree()).getSelectedEntity();
				System.out.println("TESTING2---->");
				if(selectedConstraintsListFromThinkmap != null && selectedConstraintsListFromThinkmap.size()!=0){
					// Only the first selected table name is passed, so with tables [A, B] the
					// import is made against A; an empty table selection throws
					// IndexOutOfBoundsException, which the outer catch shows as a dialog.
					refTables = entityConstraints.importConstraintsFromThinkMap(selectedConstraintsListFromThinkmap, entityBean, tableNamesSelected.get(0));
				} else {
					JOptionPane.showMessageDialog(parentFrame, "No Constraints Selected", "Where Clause Generation", JOptionPane.INFORMATION_MESSAGE);
				}

			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			// Any failure outside the reference-tables path is shown in a dialog, leaving
			// refTables unchanged.
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage());
		}
	}

	/**
	 * Collects the names of non-null tables that have a name, in iteration order; [A, null, B]
	 * gives ["A", "B"].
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
	 * Returns one "meta table -- constraint -- reference table" string per constraint, e.g. "T1 --
	 * C1 -- R1", and stores each one in constraintsMap.
	 */
	private List<String> processList(final List<XMLConstraint> constraints)
	{
		final List<String> constraintNames = new ArrayList<String>();

		String name = "";
		for (final XMLConstraint cons : constraints)
		{
			name = cons.getMetaTableName() + " -- " + cons.getConstraintName() + " -- " + cons.getRTableName();
			constraintNames.add(name);
			constraintsMap.put(name, cons);
		}

		return constraintNames;
	}

	public List<ArcEntityRefTable> getRefTables()
	{
		return refTables;
	}

	public List<Table> getEntityTbls()
	{
		return entityTbls;
	}

	public void setEntityTbls(final List<Table> entityTbls)
	{
		this.entityTbls = entityTbls;
	}

}
