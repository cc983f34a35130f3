/*
 * Attaches tables picked in a wizard to an interim of an ArcEntity and keeps the entity's steps
 * and clauses consistent. The constructor loads the application's tables, builds display names for
 * the entity's interims and shows four pages: an interim picker, an application-table picker, a
 * schema picker and a table picker. finishAction uses the first picked interim and the tables on
 * the page where the wizard ended. For each table it reuses an existing entity table or adds the
 * table to the entity, first registering it through PublishEntityDAO when the entity has access
 * roles. Once a table is added it regenerates the entity's steps, then fills any empty source
 * clause of the interim with "1=1".
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.InterimPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.util.MetaException;
import com.valmeto.jasper.dao.PublishEntityDAO;
import com.valmeto.jasper.dao.impl.PublishEntityDAOImpl;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class InterimEntityTableWizard implements IWizardMgr
{
	//	//////////////////////////////////////////////////////////////////////////
	//	Dialog Related Data
	//	//////////////////////////////////////////////////////////////////////////
	private static final String WIZARD_TITLE = "Entity Table Wizard";
	private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
	private JPanel[] wfPanels;
	private ArcEntity parentEntity;
	/**
	 * Keys are the trimmed display names shown on the interim page; finishAction trims the picked
	 * name the same way before looking it up.
	 */
	private HashMap<String, ArcInterim> interims = new HashMap<String, ArcInterim>();
	private MetaMainFrame parentFrame;


	public InterimEntityTableWizard(MetaMainFrame parentFrame, ArcEntity entity)
	{
		parentEntity = entity;
		this.parentFrame=parentFrame;
		List applicationTables ;
		try
		{
			// On MetaException the wizard still opens, with an empty application-table page.
			applicationTables = entity.getSuperParentApplication().getTablesByApplication();
		} catch (MetaException e)
		{
			applicationTables = new ArrayList<Table>();
			MetaLogging.error(this.getClass(), "init", "Could not load application tables: "+e);
		}
		ArrayList<String> interimNames = new ArrayList<String>();
		for (ArcInterim interim: entity.getInterims())
		{
			// Name plus description, or plus a space when the description is null or blank:
			// interim "I1" with no description gives "I1  ", stored under the key "I1"; an interim
			// with the same trimmed name replaces the earlier map entry.
			String interimDisplayName = interim.getName()+" "+(interim.getDescription()!=null && interim.getDescription().trim().length()>0?interim.getDescription():" ");
			interims.put(interimDisplayName.trim(), interim);
			interimNames.add(interimDisplayName);
		}

		// Pages 1 and 3 are both TablePickerPanels, which finishAction relies on when it reads the
		// table page by index.
		this.wfPanels = new JPanel[4];
		this.wfPanels[0] = new InterimPickerPanel(this, interimNames);
		this.wfPanels[1] = new TablePickerPanel(this, applicationTables, "Select associated entity table(s)");
		this.wfPanels[2] = new SchemaPickerPanel(this, entity.getSuperParentProductFamilyVersion(),false,true);
		this.wfPanels[3] = new TablePickerPanel(this,false);

		final WizardFrame dlg = new WizardFrame(this.wfPanels,  0,3, WIZARD_TITLE, WIZARD_SIZE, JFrame.HIDE_ON_CLOSE, false, parentFrame);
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

		// Only the first selected interim is used.
		List<String> selInterims = ((InterimPickerPanel) this.wfPanels[0]).getSelectedObjects();
		// The wizard must end on a table page, 1 or 3, since this page is cast to
		// TablePickerPanel.
		List selectedTableList = ((TablePickerPanel) this.wfPanels[currentPage]).getSelectedObjects();
		ArcInterim interim = interims.get(selInterims.get(0).trim());
		boolean addedTables = false;
		ArcEntityTable entityTable=null;
		for (int i = 0; i < selectedTableList.size(); i++)
		{

			Table table = (Table) selectedTableList.get(i);
			//Get entity Table from interim
			//If already in this interim then no need to add
			//If in another interim then we would add it as another table in interim
			//If not found in entity, then get from application.  Found on the entity table
			//insert and insert in entity tables and interim
			entityTable =
				ArcEntityTable.getEntityTableByName(table.getName(),
													table.getParentSchema().getName(),
													interim.getEntityTables());
			// A table already linked to this interim is skipped and leaves addedTables unchanged.
			if (entityTable != null)
			{
				System.out.println("table already connected to the interim");
			}
			else
			{
				// Looks for the table among the entity's own tables, so a table used by another
				// interim is reused rather than added again.
				entityTable = interim.getParentArcEntity().getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
				boolean successFlag =true;				
				if (entityTable == null)
				{
					PublishEntityDAO publishEntityDao = new PublishEntityDAOImpl();
					ArrayList<String>  accessRoles =  publishEntityDao.getAccessRoleForEntity(parentEntity.getId());
					// Only entities with access roles need the table registered through the DAO;
					// without roles successFlag stays true.
					if(accessRoles!=null && accessRoles.size()>0)
					{  // if the entity has access roles then associate this table back to access core  and get the reference archive table id list
						successFlag  = publishEntityDao.addTableToAccessEntity(parentEntity.getSuperParentProductFamilyVersion().getId(),parentEntity.getId(),table.getName(), table.getParentSchema().getName());
					}
					if(successFlag){
					parentEntity.addTable(table);
					// Also creates an ApplicationTable for the application when it has none with
					// this table's id.
					if (parentEntity.getSuperParentApplication().getApplicationTableById(table.getIdAsInt()) == null)
					{
						new ApplicationTable(parentEntity.getSuperParentApplication(), table);
					}
					//pull the new entity table from the interim's entity
					entityTable = interim.getParentArcEntity().getEntityTableByNameLocal(table.getName(), table.getParentSchema().getName());
					}
					else{
						parentFrame.showErrorMessage("Unable to add table into visualization because of an internal error");	
					}
				}
				// After a DAO failure the table is neither added nor linked and the loop moves on
				// to the next table.
				if(successFlag){
				interim.addEntityTable(entityTable);
				// New links get the always-true condition 1=1 for inserts into the archive and the
				// always-false condition 1=0 for deletes from the application.
				entityTable.setInsertArchiveStmt("1=1");
				entityTable.setDeleteAppsStmt("1=0");
				entityTable.setChangedItself(true);
				interim.setChangedItself(true);
				addedTables = true;
				}
			}
		}//for
		// Steps are regenerated once after the loop, and only if at least one table was linked.
		if (addedTables)
		{
			try
			{
				String tableType = null;
				if(null != entityTable)
				{
					tableType = entityTable.getMetaTable().getTableType();
				}
				
					// Steps are generated for the whole entity before this interim's steps are
					// disabled; reversing the order would disable the steps before they are
					// regenerated.
					parentEntity.generateSteps();
					interim.disableSteps();
				
			}catch (MetaException me){
				System.out.println("In InterimEntityTableWizard,error generating steps"+me.getMessage());
				// A step failure is reported, but the tables stay linked and the clause defaults
				// below still run.
				parentFrame.showErrorMessage("Unable to generate steps for the interim: "+me.getMessage());
				me.printStackTrace();
			}
		}//if added tables

		//		ASSURE THAT THERE IS SOME DEFAULT INTERIM CONE CONDITIONS
		if (interim.getSourceFromClause() == null || 
			(interim.getSourceFromClause()!=null && interim.getSourceFromClause().trim().length()<=0))
		{
			// Runs even when no table was added, so the interim never keeps a null or blank source
			// from clause.
			interim.setSourceFromClause("1=1");
			interim.setChangedItself(true);
		}

		if (interim.getSourceWhereClause() == null || 
			(interim.getSourceWhereClause()!=null && interim.getSourceWhereClause().trim().length()<=0))
		{
			// The where clause gets the same default, and marking the interim changed records the
			// edit.
			interim.setSourceWhereClause("1=1");
			interim.setChangedItself(true);
		}

	}

}
