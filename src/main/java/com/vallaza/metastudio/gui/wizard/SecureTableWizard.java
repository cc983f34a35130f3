/*
 * Runs a wizard for adding tables to a SecureEntity. The first page offers the application's
 * tables that this entity does not yet secure, and pages two and three offer a schema and its
 * tables. finishAction adds each table picked on the page the user finished on. When the
 * application has no ApplicationTable for that table id, it links the table with a new one.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class SecureTableWizard implements IWizardMgr
{
	private static final String WIZARD_TITLE = "Entity Table Wizard";
	private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
	private JPanel[] wfPanels;
	private SecureEntity parentEntity;

	public SecureTableWizard(MetaMainFrame parentFrame, SecureEntity entity)
    {
        this.parentEntity = entity;

        List<Table> filteredTables = new ArrayList<Table>();
        List<Table> applicationTables;

        try
        {
            applicationTables = entity.getApplication().getTablesByApplication();

            List<SecureTable> secureTables = entity.getSecureTables();

            // offer only the application tables not yet secured by this entity
            for (Table tableObj : applicationTables)
            {
                boolean exists = false;

                for (SecureTable secureTable : secureTables)
                {
                    // Tables are matched by numeric id; for example, a table with id 7 is dropped
                    // when any SecureTable's meta table also has id 7. The inner loop keeps
                    // scanning after a match, which does not change the result.
                    if (tableObj.getIdAsInt() == secureTable.getMetaTable().getIdAsInt())
                    {
                        exists = true;
                    }
                }

                if (exists == false)
                {
                    filteredTables.add(tableObj);
                }
            }
        }
        catch (MetaException e)
        {
            // On a load failure filteredTables is left as it was, so the first page shows no
            // tables if either load call failed.
            applicationTables = new ArrayList<Table>();
            MetaLogging.error(getClass(), "init", "Could not load application tables: " + e);
        }

        this.wfPanels = new JPanel[3];
        this.wfPanels[0] = new TablePickerPanel(this, filteredTables, "Select Table(s)");
        this.wfPanels[1] = new SchemaPickerPanel(this, entity.getSuperParentProductFamilyVersion(), false, true);
        this.wfPanels[2] = new TablePickerPanel(this, false);

        WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        dlg.setResizable(true);
        dlg.setVisible(true);
    }

	@Override
	@SuppressWarnings("unchecked")
	public void finishAction(int currentPage)
	{
		// currentPage must be 0 or 2. Tables from page 2 are not checked against the entity's
		// existing secure tables; only the first page's list was filtered.
		List<Table> selectedTableList = (List<Table>) ((TablePickerPanel) wfPanels[currentPage]).getSelectedObjects();

		for (int i = 0; i < selectedTableList.size(); i++)
		{
			Table table = selectedTableList.get(i);

			parentEntity.addTable(table);

			if (parentEntity.getApplication().getApplicationTableById(table.getIdAsInt()) == null)
			{
				new ApplicationTable(parentEntity.getApplication(), table);
			}
		}
	}
}
