/*
 * Adds tables to an ArcEntity. The constructor loads the tables of the entity's top-level
 * application and shows three panels: a table picker over those tables, a schema picker for the
 * entity's product family version and a second table picker. finishAction takes the selection from
 * the page it is given and skips tables the entity already has. When the entity has access roles,
 * it registers each new table with the entity's access entity first. It then adds the table to the
 * entity and, if missing, to the application.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.util.MetaException;
import com.valmeto.jasper.dao.PublishEntityDAO;
import com.valmeto.jasper.dao.impl.PublishEntityDAOImpl;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class EntityTableWizard implements IWizardMgr {
    private static final String WIZARD_TITLE = "Entity Table Wizard";
    private static final Dimension WIZARD_SIZE = new Dimension(360, 600);

    private JPanel[] wfPanels;
    private ArcEntity parentEntity;
    private MetaMainFrame parentFrame;

    public EntityTableWizard(MetaMainFrame parentFrame, ArcEntity entity) {
        parentEntity = entity;
        this.parentFrame = parentFrame;

        List applicationTables;
        try {
            // A load failure is logged and replaced by an empty list, so the wizard still opens,
            // with nothing to pick on the first panel.
            applicationTables = entity.getSuperParentApplication().getTablesByApplication();
        } catch(MetaException e) {
            applicationTables = new ArrayList();
            MetaLogging.error(getClass(), "init", "Could not load application tables: " + e);
        }

		wfPanels = new JPanel[3];
        wfPanels[0] = new TablePickerPanel(this, applicationTables, "Select Table(s)");
        wfPanels[1] = new SchemaPickerPanel(this, entity.getSuperParentProductFamilyVersion(), false, true);
        wfPanels[2] = new TablePickerPanel(this, false);
        WizardFrame dlg =
            new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        dlg.setResizable(true);
        dlg.setVisible(true);
    }

    public void finishAction(int currentPage) {
        // currentPage is used directly as an index, so it must name a TablePickerPanel: page 0 or
        // 2.
        List selectedTableList = ((TablePickerPanel)wfPanels[currentPage]).getSelectedObjects();

        for (int i = 0; i < selectedTableList.size(); i++) {

            Table table = (Table)selectedTableList.get(i);
            ArcEntityTable entityTable =
                parentEntity.getEntityTableByNameAll(table.getName(),
                        table.getParentSchema().getName());
            if (entityTable == null) {// if the table does not exist then create it
            	// an entity with access roles also needs the table added to its access entity
            	PublishEntityDAO publishEntityDao = new PublishEntityDAOImpl();
            	ArrayList<String> accessRoles = publishEntityDao.getAccessRoleForEntity(parentEntity.getId());                    	
            	// Stays true when the entity has no access roles, so such tables are added without
            	// touching the access entity.
            	boolean successFlag = true;
            	if(accessRoles != null && accessRoles.size() > 0){
                	successFlag = publishEntityDao.addTableToAccessEntity(parentEntity.getSuperParentProductFamilyVersion().getId(), parentEntity.getId(), table.getName(), table.getParentSchema().getName());
                }
        		if(successFlag){
        			parentEntity.addTable(table);
        			if(parentEntity.getSuperParentApplication().getApplicationTableById(table.getIdAsInt()) == null){
        				// The new object is not kept here; only what its constructor does with the
        				// application takes effect.
        				new ApplicationTable(parentEntity.getSuperParentApplication(), table);
        			}
        		}else{
        			// The failure is reported for this table only, and the loop goes on with the
        			// remaining selections.
        			parentFrame.showErrorMessage("Unable to add table into visualization because of an internal error");
        		}
            }
        }
    }
}
