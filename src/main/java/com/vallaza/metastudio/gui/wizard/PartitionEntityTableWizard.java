/*
 * Runs a wizard for adding tables to a PartitionEntity. The tables come either from its
 * application on the first page, or from a schema chosen on the second page and picked on the
 * third. finishAction reads the table picker the user finished on and adds each picked table the
 * entity lacks. It also creates an ApplicationTable link where the application has none for that
 * table id.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class PartitionEntityTableWizard implements IWizardMgr
{
	private static final String WIZARD_TITLE = "Entity Table Wizard";
	private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
	private JPanel[] wfPanels;
	private PartitionEntity parentEntity;
	private MetaMainFrame parentFrame;

	public PartitionEntityTableWizard(MetaMainFrame parentFrame, PartitionEntity entity)
	{
		this.parentEntity = entity;
		this.parentFrame = parentFrame;

		ArrayList<Table> applicationTables;

		try
		{
			applicationTables = entity.getSuperParentApplication().getTablesByApplication();
		}
		catch (MetaException e)
		{
			// If the application tables cannot be loaded, the first page shows an empty list
			// rather than the wizard aborting.
			applicationTables = new ArrayList<Table>();
			MetaLogging.error(getClass(), "init", "Could not load application tables: " + e);
		}

		this.wfPanels = new JPanel[3];
		this.wfPanels[0] = new TablePickerPanel(this, applicationTables, "Select Table(s)");
		this.wfPanels[1] = new SchemaPickerPanel(this, entity.getSuperParentProductFamilyVersion(), false, true);
		this.wfPanels[2] = new TablePickerPanel(this, false);

		WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}

	@Override
	public void finishAction(int currentPage)
	{
		// currentPage must be 0 or 2, the two TablePickerPanel pages; the schema picker on page 1
		// is not a table picker.
		List<?> selectedTableList = ((TablePickerPanel) wfPanels[currentPage]).getSelectedObjects();

		for (int i = 0; i < selectedTableList.size(); i++)
		{
			Table table = (Table) selectedTableList.get(i);

			// A table counts as present when both its name and its schema's name match an entity
			// table; such tables are skipped.
			PartitionEntityTable entityTable = parentEntity.getEntityTableByNameAll(table.getName(), table.getParentSchema().getName());

			if (entityTable == null)
			{
				parentEntity.addTable(table);

				if (parentEntity.getSuperParentApplication().getApplicationTableById(table.getIdAsInt()) == null)
				{
					new ApplicationTable(parentEntity.getSuperParentApplication(), table);
				}
			}
		}
	}
}
