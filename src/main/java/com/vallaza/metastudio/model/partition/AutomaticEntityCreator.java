/*
 * Builds or extends a partition entity around a selected table. When no entity is held,
 * addChildTables creates one: an interim that reads the table under alias A, default columns for
 * its primary-key columns, and a driving entity table. If child tables are requested, it fetches
 * them, orders them with sortTables, and adds each under the parent's interim with an IN-subquery
 * statement. That statement is parsed from the parent's insert statement and then built by
 * formWhereClause, which joins the parent table, or by the optimized builder, which reads only the
 * interim. The partitionEntity field carries the entity across calls, and consColumns carries the
 * current constraint's columns to the SQL builders.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.XMLConstraint;
import com.vallaza.metastudio.model.arc.XMLConstraintColumn;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class AutomaticEntityCreator {
	/**
	 * Used for dialogs, cursor changes, the model tree lookup and refreshing the entity tree. Only
	 * the three-argument constructor sets it, so the UI-driven methods below need that
	 * constructor.
	 */
	private MetaMainFrame mainFrame;
	/**
	 * When null, addChildTables builds a new entity around the selected table. Otherwise tables
	 * are appended to this entity. Either way, later calls keep working on the same object.
	 */
	private PartitionEntity partitionEntity;
	/**
	 * Reassigned by addChildTables for each foreign-key constraint before any SQL is built.
	 * formWhereClause and the optimized builder read it to emit constant values bare rather than
	 * as alias-qualified columns. While it is null, checkIfConstant finds no constants.
	 */
	private List<ConstraintColumn> consColumns;

	/**
	 * The table argument is not stored; only the frame and the entity are kept.
	 */
	public AutomaticEntityCreator(MetaMainFrame mainFrame,
			PartitionEntity partitionEntity, ModelObject tableObject) {
		this.mainFrame = mainFrame;
		this.partitionEntity = partitionEntity;
	}

	/**
	 * Leaves both fields null; setPartitionEntity can supply an entity afterwards.
	 */
	public AutomaticEntityCreator() {
	}

	/**
	 * Asks the shared Table database helper for the children of parentTable, filtered by data
	 * level codes and optionally by module. As a side effect, it turns the helper's entity
	 * constraint names into XML constraints on partitionEntity, so partitionEntity must already be
	 * set.
	 */
	private List<Table> getChildTables(Table parentTable, boolean acrossModFlag, List<String> dataLevelCodes, String applicationName)
			throws MetaException {

		List<Table> tablesList = new ArrayList<Table>();
		tablesList.add(parentTable);
		List<Table> childTablesList = null;
		// On success the wait cursor is left in place; only the failure path below restores it.
		mainFrame.setWaitCursor();

		try {
			Table.getDbTable().initChildTablesList(tablesList);
			Table.getDbTable().initEntityConstraintsList();

			// Example: ["ALL", "X"] gives ALL, and any codes after the first are ignored. ["A",
			// "B"] gives 'A','B',. An empty list fails at get(0) and surfaces as the MetaException
			// below.
			StringBuffer dataLevelCode = new StringBuffer("");
			if (dataLevelCodes.get(0).equalsIgnoreCase("ALL")) {
				dataLevelCode = new StringBuffer("ALL");
			} else {
				for (String tableType : dataLevelCodes) {
					dataLevelCode.append("'" + tableType + "',");
				}
				// Drops the trailing comma, turning 'A','B', into 'A','B'.
				dataLevelCode = new StringBuffer(dataLevelCode.substring(0,
						dataLevelCode.lastIndexOf(",")));
			}

			MetaLogging.info(getClass(), "In getChildTables,dataLevelCodes are-" + dataLevelCode);
			// Across modules searches every schema; otherwise the search is limited to
			// applicationName.
			if (acrossModFlag) {
				childTablesList = Table.getDbTable().getChildTables(tablesList,
						dataLevelCode.toString());
			} else {
				childTablesList = Table
						.getDbTable()
						.getChildTablesWithinModule(tablesList,
								dataLevelCode.toString(), applicationName);
			}

			List<String> entityConstraints = Table.getDbTable()
					.getEntityConstraintsList();
			if (entityConstraints != null && entityConstraints.size() > 0) {
				// Constraint names reported by the helper are loaded for the parent table's
				// product family version and attached to the entity; createXMLConstraintsForEntity
				// logs its own failures instead of throwing.
				createXMLConstraintsForEntity(entityConstraints,
						parentTable.getSuperParentProductFamilyVersion()
								.getIdAsInt());

			}
		} catch (Exception ex) {
			// Any failure, including an empty dataLevelCodes list, ends here: the cursor is
			// restored, the cause is only printed, and a generic MetaException is thrown.
			mainFrame.setDefaultCursor();
			ex.printStackTrace();
			throw new MetaException(
					"There was an error while fetching child tables");
		}

		return childTablesList;
	}

	/**
	 * The addChildTables method add the child tables based on the parameter
	 * sent.
	 * 
	 * @param currentObject
	 *            - ModelObject based on which the child tables are added
	 * @param childTblsFlag
	 *            - "NO" to add no child tables, "Yes - Across Module" to
	 *            search child tables across modules, otherwise within the
	 *            module
	 * @param dataLevelCodes
	 *            - List of Data level Codes for the Child Tables to be added
	 * @throws MetaException
	 */
	public void addChildTables(ModelObject currentObject, String childTblsFlag,
			List<String> dataLevelCodes, boolean expressEntityCreation)
			throws MetaException {

		// globalcontinue records that the user has already answered Yes to a WHERE-clause failure
		// prompt. Later failures in the same call then continue without asking again.
		WhereClause whereClauseObj = null;
		boolean globalcontinue = false;
		int insertOrder = 0;
		int option = 0;
		boolean includeChildTablesFlag = false;
		// childTblsFlag must be non-null. Any value other than NO (case ignored) asks for child
		// tables.
		if (!childTblsFlag.equalsIgnoreCase("NO")) {
			includeChildTablesFlag = true;
		}

		// currentObject must be a Table; anything else fails this cast.
		Table parentTable = (Table) currentObject;
		String tabType = parentTable.getTableType();
		Application parentApplication = null;
		// if partition entity is null, create one with the selected parent table.
		if (partitionEntity == null) {

			// The product family version is found through the model tree node of the schema's
			// parent. The application is then looked up by the schema name.
			HashMap<ModelObject, DefaultMutableTreeNode> nodesByModelObjects = mainFrame
					.getModelTree().getNodesByModelObjects();
			DefaultMutableTreeNode pfvNode = nodesByModelObjects.get(parentTable
					.getParentSchema().getParent());

			String appName = parentTable.getParentSchema().getName();
			ProductFamilyVersion pfv = (ProductFamilyVersion) pfvNode
					.getUserObject();
			parentApplication = pfv.getApplicationByName(appName);
			//If application is not found, get the application using Id
			if(parentApplication == null){
				// Fallback by id: getApplicationId returns 0 unless exactly one application id is
				// found for the table.
				long applicationId = getApplicationId(parentTable);
				parentApplication = pfv.getApplicationById(applicationId);
			}
			
			if(parentApplication == null){
				// Without an application nothing is created; the message is shown only outside
				// express mode.
				if (!expressEntityCreation) {
					JOptionPane
							.showMessageDialog(
									mainFrame,
									"The selected table has no valid application associated with it",
									"Create Entity", JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}
			// The application's children are loaded so that generatePartitionEntityName can count
			// them.
			if (parentApplication.getChildren() == null) {
				parentApplication.loadDependents();
			}
			long time = System.currentTimeMillis();
			time = time % 10000;
			String entityName = generatePartitionEntityName(parentApplication,
					parentTable.getName());

			partitionEntity = new PartitionEntity(parentApplication, entityName,
					"", "A");

			PartitionInterim partitionInterim = new PartitionInterim(
					partitionEntity,
					PartitionInterim.generateInterimName(partitionEntity), "", 0,
					true);

			// A view-type table (V) gets 1=1 as its source FROM text. Otherwise the FROM is the
			// quoted table with alias A, for example HR."EMP" A, or "EMP" A when there is no
			// schema name. The alias A is what the primary-key source selects below refer to.
			if(null != tabType && tabType.equalsIgnoreCase("V")){
				partitionInterim.setSourceFromClause("1=1");
			}else if (null != appName
					&& appName.trim().length() > 0) {
				partitionInterim.setSourceFromClause(appName + ".\""
						+ parentTable.getName() + "\" A");
			} else {
				partitionInterim.setSourceFromClause("\"" + parentTable.getName()
						+ "\" A");
			}
			
			// 1=1 selects every row of the driving table.
			partitionInterim.setSourceWhereClause("1=1");
			
			// The driving table sits at order 0. Its statements start null and are filled by
			// setDefaultStatements below.
			PartitionEntityTable partitionEntityTable = new PartitionEntityTable(
					partitionEntity, parentTable, 0);
			partitionEntityTable.setInsertArchiveStmt(null);
			partitionEntityTable.setDeleteAppsStmt(null);
			partitionEntityTable.setXaTableId(parentTable.getIdAsInt());
			partitionEntityTable.setChangedItself(true);
			partitionInterim.addEntityTable(partitionEntityTable);
			
			// Columns of every constraint with lookup code P are gathered in constraint order. A
			// table with several such constraints contributes all their columns.
			ArrayList<Constraint> constraintList = parentTable.getConstraints();
			List<ConstraintColumn> pkConstraintColumns= new ArrayList<>();
			
			for (Constraint constraint : constraintList) {
				if (constraint.getType().getLookupCode().equals("P") && constraint.getColumns() != null) {
						pkConstraintColumns.addAll(constraint.getColumns());
				}
				
			}
			// Create interim default columns for the primary key columns
			if (pkConstraintColumns.size() > 0) {
				// Numbering continues after the interim's existing columns; with 3 columns already
				// present, the key columns get orders 3, 4 and so on.
				int order=partitionInterim.getAllColumnNames().size();
				for (ConstraintColumn constraintColumn : pkConstraintColumns) {
					 Column column = parentTable.getColumnByName(constraintColumn.getColumnName());
					 // If a key column is not found, the table's dependents are loaded once and
					 // the lookup retried. Each key column name must resolve, because its data
					 // type and length are read next.
					 if (column == null && !parentTable.isDependentsLoaded()) {
						 parentTable.loadDependents();
						 column = parentTable.getColumnByName(constraintColumn.getColumnName());
					 }
					 // Each key column becomes an interim default column whose source select is
					 // A."COLUMN".
					 PartitionInterimDefaultColumn.createDefaultColumn(partitionInterim,constraintColumn.getColumnName(), order++, 
								column.getDataType(),column.getDataLength()+"",true,"A.\""+constraintColumn.getColumnName()+"\"");  
				}
			}
			
			List<PartitionInterimDefaultColumn> PartitionInterimAllColumsList =partitionInterim.getDefaultColumns();
			int k=0;
			List<PartitionInterimDefaultColumn>  PartitionInterimPrimaryKeyColumsList = new ArrayList<>();
			Iterator<PartitionInterimDefaultColumn> colItr = PartitionInterimAllColumsList.iterator();
			// Primary-key default columns are collected in list order. A non-key column named
			// PURGEABLE_FLAG (case ignored) is set to select the literal 'Y'.
			while(colItr.hasNext()) {
				PartitionInterimDefaultColumn column = colItr.next();
				if(column instanceof PartitionInterimDefaultColumn) {
					
					if(column.isPrimaryKey()) {
						PartitionInterimPrimaryKeyColumsList.add(column);
					}
					else {
						
						if(column.getName().equalsIgnoreCase("PURGEABLE_FLAG")) {
							column.setSourceSelect("'Y'");
						}
					}
						
				}

			}

			// Pairs the k-th key constraint column with the k-th primary-key default column by
			// index. The first pair sets the driving table's statements and each later pair
			// extends them. So the interim's key columns must follow the order of
			// pkConstraintColumns and must not outnumber it.
			for(k=0;k<PartitionInterimPrimaryKeyColumsList.size();k++) {
				if(k==0) {
					partitionEntityTable.setDefaultStatements(pkConstraintColumns.get(k).getColumnName(), PartitionInterimPrimaryKeyColumsList.get(k));
				}else {
					partitionEntityTable.updateDefaultStatements(pkConstraintColumns.get(k).getColumnName(),PartitionInterimPrimaryKeyColumsList.get(k).getName());
				}
			}
			
			// Ties the entity to the selected table and marks the entity and its children changed.
			partitionEntity.setEntityDrivingTableId(parentTable.getId());
			partitionEntity.setChangedItself(true);
			partitionEntity.setChangedChildren(true);
			
			// A view-type table only gets virtual-view steps; child tables are not added even when
			// requested.
			if("V".equalsIgnoreCase(tabType)){
				partitionEntity.generateStepsForVirtualView();
				// refresh the entity tree
				mainFrame.selectEntityTree();
				EventManager.fireEvent(new ModelChangeEvent(partitionEntity,
						ModelChangeEvent.TYPE_ACTIVATE));
				return;
			}

			// No child tables were requested, so the new entity is finished here with its driving
			// table alone.
			if (!includeChildTablesFlag) {
				partitionEntity.generateSteps();
				// refresh the entity tree
				mainFrame.selectEntityTree();
				EventManager.fireEvent(new ModelChangeEvent(partitionEntity,
						ModelChangeEvent.TYPE_ACTIVATE));

				return;
			}

		}

		boolean acrossModulesFlag = false;
		// Only the exact text Yes - Across Module (case ignored) searches across modules; any
		// other non-NO value searches within the module.
		if (childTblsFlag != null && childTblsFlag.equalsIgnoreCase("Yes - Across Module")) {
			acrossModulesFlag = true;
		}

		System.out.println("Fetched child tables:");

		// The module name is the application found above or, when the entity already existed and
		// parentApplication stayed null, the table's schema name.
		List<Table> childTablesList = getChildTables(parentTable,
				acrossModulesFlag, dataLevelCodes, parentApplication != null ? parentApplication.getName()
						: parentTable.getParentSchema().getName());
	
		
		// In express mode no dialog appears here and processing continues even with an empty list.
		if (!expressEntityCreation && 
				(childTablesList == null || childTablesList.size() == 0)) {
			JOptionPane
					.showMessageDialog(mainFrame,
							"There are no child tables for the selected parent table",
							"Add Child Tables", JOptionPane.INFORMATION_MESSAGE);
			partitionEntity.generateSteps();
			mainFrame.selectEntityTree();
			EventManager.fireEvent(new ModelChangeEvent(partitionEntity,
					ModelChangeEvent.TYPE_ACTIVATE));
			return;
		}

		// This is the same list object, so the removals below also change childTablesList.
		List<Table> finalTablesList = childTablesList;

		ArrayList<Table> existingTablesInEntity = new ArrayList<Table>();

		// Null entries in the entity's table list are dropped before comparison.
		Iterator<Table> tablesItr = partitionEntity.getTables().iterator();
		// Remove all nulls from the list
		while (tablesItr.hasNext()) {
			Table t = tablesItr.next();
			if (t != null) {
				existingTablesInEntity.add(t);
			}
		}

		// Tables already in the entity are not added again. The comparison uses Table.equals, and
		// remove takes out only the first matching entry.
		for (Table table : existingTablesInEntity) {
			if (finalTablesList.contains(table)) {
				finalTablesList.remove(table);
			}
		}

		if (!expressEntityCreation && 
				(finalTablesList == null || finalTablesList.size() == 0)) {
			JOptionPane.showMessageDialog(mainFrame,
					"There are no child tables to be added for  - "
							+ parentTable.getName(), "Add Child Tables",
					JOptionPane.INFORMATION_MESSAGE);
			partitionEntity.generateSteps();
			mainFrame.selectEntityTree();
			EventManager.fireEvent(new ModelChangeEvent(partitionEntity,
					ModelChangeEvent.TYPE_ACTIVATE));
			return;
		}

		PartitionInterim associatedInterimForParentTable = null;
		PartitionEntityTable associatPartitionEntityTableForParentTable = null;

		// Find interim for the parent table
		boolean interimFound = false;
		// Finds the first interim holding an entity table whose table id equals the selected
		// table's. That entity table is kept as the parent entity table.
		for (PartitionInterim interim : partitionEntity.getInterims()) {
			ArrayList<PartitionEntityTable> entityTablesList = interim
					.getEntityTables();
			for (PartitionEntityTable entityTable : entityTablesList) {
				if (entityTable.getMetaTable().getIdAsInt() == parentTable
						.getIdAsInt()) {
					interimFound = true;
					associatPartitionEntityTableForParentTable = entityTable;
					break;
				}
			}
			if (interimFound) {
				associatedInterimForParentTable = interim;
				break;
			}
		}

		// When no interim holds the parent table, the message is shown even in express mode.
		// Children are then appended straight to the entity, right after the parent's order, with
		// no interim and no statements. The parent must be among the entity's tables, because its
		// order is read from the match found below.
		if (!interimFound) {
			System.out
					.println("The selected parent table is not associated with any interim");
			JOptionPane
					.showMessageDialog(
							mainFrame,
							"The selected parent table is not associated with any interim, \n child tables will be added to the entity.",
							"Add Child Tables", JOptionPane.INFORMATION_MESSAGE);

			List<PartitionEntityTable> entityTablesList = partitionEntity
					.getEntityTables();
			for (PartitionEntityTable entityTable : entityTablesList) {
				if (entityTable.getMetaTable().getIdAsInt() == parentTable
						.getIdAsInt()) {
					associatPartitionEntityTableForParentTable = entityTable;
					break;
				}
			}

			insertOrder = associatPartitionEntityTableForParentTable.getOrder() + 1;

			// Skips the parent itself by id. Each child gets the next order, so for a parent at
			// order 2 the children get 3, 4 and so on.
			for (Table table : finalTablesList) {
				if (table.getIdAsInt() == parentTable.getIdAsInt()) {
					continue;
				}

				PartitionEntityTable entityTable = new PartitionEntityTable(
						partitionEntity, table, insertOrder++);
				entityTable.setInterimId(null);
				entityTable.setInsertArchiveStmt(null);
				entityTable.setDeleteAppsStmt(null);
				entityTable.setXaTableId(table.getIdAsInt());
				entityTable.setChangedItself(true);
				partitionEntity.addEntityTable(entityTable);
			}

			// This branch restores the cursor and returns without generating steps or firing an
			// activation event.
			mainFrame.setDefaultCursor();
			return;
		}

		// get the where clause for the selected table
		if (associatPartitionEntityTableForParentTable
				.getInsertArchiveStmt() != null
				&& !associatPartitionEntityTableForParentTable
						.getInsertArchiveStmt().trim().equals("")) {

			try {

				whereClauseObj = parseParentWhereClause(
						associatPartitionEntityTableForParentTable
								.getInsertArchiveStmt(), parentTable);
				whereClauseObj.setParentTableName(parentTable
						.getParentSchema().getName()
						+ "."
						+ parentTable.getName());
			} catch (Exception ex) {

				ex.printStackTrace();
				if (!globalcontinue) {
					// No aborts the whole call. Yes sets globalcontinue, so later failures in this
					// call are not prompted again.
					option = JOptionPane
							.showConfirmDialog(
									mainFrame,
									"Unable to parse parent table's WHERE clause, \nFailed to create WHERE clause for child table,  \nDo you want to continue adding child tables? ",
									"WHERE Clause Generation",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.NO_OPTION) {
						throw new MetaException(
								"Unable to parse parent table's WHERE clause. Failed to create WHERE clause for child table");
					}
					
					globalcontinue = true;
				}

			}

		} else {
			System.out
					.println("Parent table's where clause is null, hence can't create WHERE clause for child tables  ");
			// No closes the entity with its current tables. Yes continues, but a child whose
			// parent entity table has no statement is added with a null statement.
			option = JOptionPane
					.showConfirmDialog(
							mainFrame,
							"Parent Table does not have WHERE clause, \nUnable to generate WHERE clause for child tables,  \nDo you want to continue? ",
							"WHERE Clause Generation",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
			if (option == JOptionPane.NO_OPTION) {
				partitionEntity.generateSteps();
				mainFrame.selectEntityTree();
				EventManager.fireEvent(new ModelChangeEvent(partitionEntity,
						ModelChangeEvent.TYPE_ACTIVATE));
				return;
			}

		}

		ArrayList<String> childConsColumns = new ArrayList<String>();
		ArrayList<String> parentConsColumns = new ArrayList<String>();
		// Every child entity table added in the loop gets this same order, one after the parent's.
		insertOrder = associatPartitionEntityTableForParentTable.getOrder() + 1;
		// Referenced tables are moved ahead of the tables that reference them. This lets a child
		// find its parent's entity table already in the interim through findAssociatedEntityTable.
		finalTablesList = sortTables(finalTablesList);

		// These keep the selected table and its entity table, because parentTable and the parent
		// entity table variable are reassigned for each constraint.
		Table topTable = parentTable;
		PartitionEntityTable topPartitionEntityTable = associatPartitionEntityTableForParentTable;

		for (Table table : finalTablesList) {
			if (table.getIdAsInt() == parentTable.getIdAsInt()) {
				continue;
			}

			try {
				// Dependents are loaded so the table's constraints are available. A load failure
				// aborts the whole call; tables added before it stay in the interim.
				table.loadDependents();
			} catch (Exception ex) {
				MetaLogging
						.error("AutomaticEntityCreator", "addChildTables",
								"ModelObject, String, List<String>, boolean",
								ex);
				throw new MetaException(ex.getMessage());
			}

			ArrayList<Constraint> constraintList = table.getConstraints();
			if (constraintList.size() == 0) {
				System.out.println("No constraints present in Table:"
						+ table.getName());
				continue;
			}

			String whereClauseStr = null;

			// Only referential constraints (lookup code R) that name a referenced table can
			// produce a clause.
			for (Constraint constraint : constraintList) {

				if (!constraint.getType().getLookupCode().equals("R")
						|| constraint.getRefTable() == null) {
					continue;
				}

				List<PartitionEntityTable> associatedPartitionEntityParentTables = new ArrayList<PartitionEntityTable>();
				boolean optimizeQueryFlag = false;

				// A referenced table from the fetched list contributes every entity table it
				// already has in the interim, which can be none, one or several. The selected
				// table contributes its own entity table and is flagged for the optimized query. A
				// constraint that matches neither adds nothing.
				int index = finalTablesList.indexOf(constraint.getRefTable());
				if (index != -1) {
					parentTable = finalTablesList.get(index);
					associatedPartitionEntityParentTables = findAssociatedEntityTable(parentTable,
							associatedInterimForParentTable);
					
				} else if (topTable.getIdAsInt() == constraint.getRefTable()
						.getIdAsInt()) {
					parentTable = topTable;
					associatedPartitionEntityParentTables
							.add(topPartitionEntityTable);
					optimizeQueryFlag = true;
				}

				// One child entity table is added per parent entity table, so a child referencing
				// a parent that occurs twice is added twice.
				for (int num = 0; num < associatedPartitionEntityParentTables
						.size(); num++) {
					consColumns = null;
					// Published to the field so the SQL builders treat this constraint's constant
					// columns as constants.
					consColumns = constraint.getConstraintColumns();

					associatPartitionEntityTableForParentTable = associatedPartitionEntityParentTables
							.get(num);

					try {
						// On failure the exception is printed and whereClauseObj is cleared, so no
						// value from an earlier parse is reused.
						whereClauseObj = parseParentWhereClause(
								associatPartitionEntityTableForParentTable
										.getInsertArchiveStmt(),
								parentTable);
						whereClauseObj.setParentTableName(parentTable
								.getParentSchema().getName()
								+ "."
								+ parentTable.getName());
					} catch (Exception e) {
						e.printStackTrace();
						whereClauseObj = null;
					}

					
					String childConsColsStr;
					
					if (constraint.getRefTable().getIdAsInt() == parentTable
							.getIdAsInt()) {
						
						// Both column lists come from the constraint's concatenated strings; a
						// blank child or referenced list skips the constraint.
						childConsColsStr = constraint.getConcatColumns();
						if (childConsColsStr == null
								|| childConsColsStr.trim().length() == 0) {
							continue;
						}
						childConsColumns = getConsColumnNames(childConsColsStr);

						String parentConsColsStr = constraint
								.getConcatRefColumns();
						if (parentConsColsStr == null
								|| parentConsColsStr.trim().length() == 0) {
							continue;
						}

						parentConsColumns = getConsColumnNames(parentConsColsStr);
					} else {
						continue;
					}

					// Child and parent columns are paired by position, so unequal counts cannot be
					// paired and the constraint is skipped.
					if (childConsColumns.size() != parentConsColumns.size()) {
						// Do nothing
						continue;
					}

					try {

						// if parent table at level 1, try to optimize query by
						// removing select from parent table
						String whereClauseForConstraint = null;
						try {
							// A clause is built only when the parent entity table has a statement;
							// otherwise the child gets a null statement.
							if (associatPartitionEntityTableForParentTable
									.getInsertArchiveStmt() != null
									&& !associatPartitionEntityTableForParentTable
											.getInsertArchiveStmt()
											.trim().equals("")) {

								// For a level-1 table, or for a child of the selected table, the
								// interim alone may be queried. This works when every referenced
								// parent column appears in the parent's IN subquery; the check
								// result replaces optimizeQueryFlag, and a false result falls back
								// to formWhereClause.
								if (table.getLevel() == 1 || optimizeQueryFlag) {
									HashMap<String, String> parentToInterimColumnsMap = createParentToInterimColumnsMap(associatPartitionEntityTableForParentTable
											.getInsertArchiveStmt());
									HashMap<String, String> childToParentColumnsMap = createChildToParentColumnsMap(
											childConsColumns,
											parentConsColumns);
									optimizeQueryFlag = canGenerateOptimizedQuery(
											parentToInterimColumnsMap,
											childToParentColumnsMap);
									if (optimizeQueryFlag) {
										whereClauseForConstraint = generateOptimizedWhereClauseForChildTable(
												whereClauseObj,
												childToParentColumnsMap,
												parentToInterimColumnsMap,
												constraint
														.getConstraintCondition());
									}
								}
								if (!optimizeQueryFlag) {
									whereClauseForConstraint = formWhereClause(
											whereClauseObj, childConsColumns,
											parentConsColumns,
											constraint.getConstraintCondition());
								}
							}

							// Adds this constraint's clause to whereClauseStr when it is
							// non-blank, joining with AND if text is already there.
							if (whereClauseStr != null
									&& whereClauseStr.trim().length() > 0) {
								if (whereClauseForConstraint != null
										&& whereClauseForConstraint.trim()
												.length() > 0) {
									whereClauseStr = whereClauseStr
											+ " AND "
											+ whereClauseForConstraint;
								}
							} else {
								if (whereClauseForConstraint != null
										&& whereClauseForConstraint.trim()
												.length() > 0) {
									whereClauseStr = whereClauseForConstraint;
								}
							}

						} catch (Exception x) {
							x.printStackTrace();
							// The first failure in this call prompts. No throws, but the outer
							// catch turns that into its own generic MetaException. Yes continues
							// silently, and the child is still added with whatever whereClauseStr
							// holds.
							if (!globalcontinue) {
								option = JOptionPane
										.showConfirmDialog(
												mainFrame,
												"Unable to parse parent table's WHERE clause, \nFailed to create WHERE clause for child table,  \nDo you want to continue adding child tables? ",
												"WHERE Clause Generation",
												JOptionPane.YES_NO_OPTION,
												JOptionPane.QUESTION_MESSAGE);
								if (option == JOptionPane.NO_OPTION) {
									throw new MetaException(
											"Unable to parse parent table's WHERE clause. Failed to create WHERE clause for child table");
								}
								
								globalcontinue = true;
							}

						}
					} catch (Exception x) {
						// Any exception escaping the inner block, including a No answer, restores
						// the cursor and becomes a generic MetaException.
						x.printStackTrace();
						mainFrame.setDefaultCursor();

						throw new MetaException(
								"Failed to create WHERE clause for child table");
					}

					PartitionEntityTable entityTable = null;
					// The child joins the parent's interim. The same text serves as both its
					// insert-archive and delete-apps statement.
					entityTable = new PartitionEntityTable(partitionEntity,
							table, insertOrder);
					entityTable.setInterimId(associatedInterimForParentTable
							.getId());
					entityTable.setInsertArchiveStmt(whereClauseStr);
					entityTable.setDeleteAppsStmt(whereClauseStr);
					entityTable.setXaTableId(table.getIdAsInt());
					associatedInterimForParentTable.addEntityTable(entityTable);

					partitionEntity.setChangedItself(true);
					partitionEntity.setChangedChildren(true);
					// Cleared so that the next entity table starts from its own constraint's
					// clause.
					whereClauseStr = null;
				}
			}
		}

		// Normal completion: steps are regenerated, the entity tree is shown, and an activation
		// event is fired for the entity.
		partitionEntity.generateSteps();
		mainFrame.selectEntityTree();
		EventManager.fireEvent(new ModelChangeEvent(partitionEntity,
				ModelChangeEvent.TYPE_ACTIVATE));

	}

	/**
	 * Reorders tablesList in place and returns it; the copy only fixes the visiting order. A
	 * visited table that precedes a table it references is moved right after that table; for
	 * example, [ORDERS, CUSTOMERS] with ORDERS referencing CUSTOMERS becomes [CUSTOMERS, ORDERS].
	 * Passes are repeated until no table moves, at most one pass per table, and self-references
	 * are skipped by identity.
	 */
	protected List<Table> sortTables(List<Table> tablesList) {
		List<Table> copy = new ArrayList<Table>(tablesList);
		for (int pass = 0; pass < copy.size(); pass++) {
		boolean moved = false;
		for (Table tempTable : copy) {

			try {
				// A load failure is only printed; the table is still examined with whatever
				// constraints it has.
				tempTable.loadDependents();
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<Constraint> constraintsList = tempTable
					.getReferentialConstraints();
			for (Constraint tempCons : constraintsList) {
				if (tempCons.getRefTable() != tempTable) {
					if (tablesList.contains(tempCons.getRefTable())) {
						// Positions are read from the live list, which earlier moves may already
						// have changed.
						int baseTableIndex = tablesList.indexOf(tempTable);
						int refTableIndex1 = tablesList.indexOf(tempCons
								.getRefTable());

						if (baseTableIndex < refTableIndex1) {
							tablesList.remove(baseTableIndex);

							// The referenced table's index is read again because removing the
							// earlier table shifted it down by one. For example, with the base at
							// 1 and the reference at 4, the reference moves to 3 and the base is
							// inserted at 4.
							int refTableIndex2 = tablesList.indexOf(tempCons
									.getRefTable());

							tablesList.add(refTableIndex2 + 1, tempTable);
							moved = true;
						}
					}
				}
			}

		}
		// A pass with no moves means every checked reference already comes after its target, so
		// further passes would change nothing.
		if (!moved) {
			break;
		}
		}
		return tablesList;
	}

	/**
	 * Splits a constraint's column list and keeps the even positions: mined constraints store
	 * C1@##@1@##@C2@##@2, the xls import C1#1#C2#2; both give [C1, C2].
	 */
	protected ArrayList<String> getConsColumnNames(String childConsCols) {

		ArrayList<String> consColumns = new ArrayList<String>();

		// @##@ is listed first, so at a position where it matches, the four-character separator is
		// consumed whole instead of as single # pieces.
		Pattern pattern = Pattern.compile("@##@|#");
		String elements[] = pattern.split(childConsCols);

		if (elements == null) {
			return consColumns;
		}

		for (int i = 0; i < elements.length; i++) {
			if (i % 2 == 0) {
				consColumns.add(elements[i]);
			}
		}

		return consColumns;
	}

	/**
	 * Expects a statement shaped like (P.ID) IN (SELECT X.PK_ID FROM INTERIM X WHERE ...) and maps
	 * each parent column to the interim column at the same position, here ID to PK_ID. Text
	 * missing IN, FROM or SELECT fails with an array index error.
	 */
	HashMap<String, String> createParentToInterimColumnsMap(
			String insertArchiveStmt) throws Exception {
		ArrayList<String> keysOnLeftOfParentIN = null;
		ArrayList<String> keysOnRightOfParentIN = null;

		if (insertArchiveStmt == null) {
			MetaLogging.error("WHERE clause of parent table is null");
			throw new MetaException("WHERE clause of parent table is null");
		}

		Pattern pattern = Pattern.compile(" IN ");
		// Only the text before the first IN and the text between the first and second IN are used.
		String inSplit[] = pattern.split(insertArchiveStmt);

		// Get the left IN string
		String leftOfParentIN = inSplit[0];
		String rightOfParentIN = inSplit[1];

		// remove parentheses
		leftOfParentIN = leftOfParentIN.replaceAll("\\(", "");
		leftOfParentIN = leftOfParentIN.replaceAll("\\)", "");

		keysOnLeftOfParentIN = extractKeys(leftOfParentIN);

		pattern = Pattern.compile(" FROM ");
		String rightOfParentINSplitElements[] = pattern.split(rightOfParentIN);
		String leftOfFROM = rightOfParentINSplitElements[0];

		pattern = Pattern.compile("SELECT");
		String leftOfFROMSplitElements[] = pattern.split(leftOfFROM);

		pattern = Pattern.compile(" WHERE ");
		pattern = Pattern.compile("\\s");

		// The piece after SELECT holds the interim columns; their alias prefixes are dropped as
		// well.
		keysOnRightOfParentIN = extractKeys(leftOfFROMSplitElements[1]);

		if (keysOnLeftOfParentIN == null || keysOnRightOfParentIN == null) {
			throw new Exception(
					" Invalid sql, inequal number of keys on both sides of IN operator ");
		}

		// key on parent table and its corresponding key on interim table
		HashMap<String, String> parentInterimColumnsMap = new HashMap<String, String>();

		// The columns are paired by position, so both sides must have the same count.
		if (keysOnLeftOfParentIN.size() != keysOnRightOfParentIN.size()) {
			throw new Exception(
					" Invalid sql, inequal number of keys on both sides of IN operator ");
		}

		for (int i = 0; i < keysOnLeftOfParentIN.size(); i++) {
			// Parent table's column
			String parentColumn = keysOnLeftOfParentIN.get(i);
			// Interim column
			String interimColumn = keysOnRightOfParentIN.get(i);

			parentInterimColumnsMap.put(parentColumn, interimColumn);
		}

		return parentInterimColumnsMap;
	}

	/**
	 * Pairs by position, so parentConsColumns must be at least as long as childConsColumns. A
	 * repeated child name keeps its last parent column. The HashMap does not keep insertion order.
	 */
	HashMap<String, String> createChildToParentColumnsMap(
			ArrayList<String> childConsColumns,
			ArrayList<String> parentConsColumns) throws Exception {

		// key on child table and its corresponding key on parent table
		HashMap<String, String> childToParentColumnsMap = new HashMap<String, String>();

		for (int i = 0; i < childConsColumns.size(); i++) {
			String childColumn = childConsColumns.get(i);
			String parentColumn = parentConsColumns.get(i);
			childToParentColumnsMap.put(childColumn, parentColumn);
		}

		return childToParentColumnsMap;
	}

	// if every parent column referenced by the child maps to an interim
	// column, optimized query can be generated
	boolean canGenerateOptimizedQuery(
			HashMap<String, String> parentToInterimColumnsMap,
			HashMap<String, String> childToParentColumnsMap) {

		for (Map.Entry<String, String> childColumn : childToParentColumnsMap
				.entrySet()) {
			String parentColumn = childColumn.getValue();
			String interimColumn = parentToInterimColumnsMap.get(parentColumn);
			if (interimColumn == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds (A."C1" , A."C2") IN ( SELECT P."K1" , P."K2" FROM <parsed FROM> , SCHEMA.TABLE P
	 * WHERE <parsed WHERE> ). The parent table is joined back under alias P to its rows selected
	 * through the interim. whereClauseObj must be non-null, as parsed by parseParentWhereClause.
	 */
	private String formWhereClause(WhereClause whereClauseObj,
			ArrayList<String> childConsColumns,
			ArrayList<String> parentConsColumns, String constraintCondition)
			throws Exception {

		// The parsed WHERE still ends with the parent subquery's closing parenthesis, for example
		// P.ID=X.PK_ID AND X.FLAG = 'Y' ).
		String whereClauseStr = " WHERE " + whereClauseObj.getWhereClause();
		if (constraintCondition != null
				&& !constraintCondition.trim().equals("")) {
			// The condition is placed before that inherited parenthesis: ...'Y' ) becomes ...'Y'
			// AND cond ).
			whereClauseStr = removeLastClosingParen(whereClauseStr);
			whereClauseStr = whereClauseStr + " AND " + constraintCondition;
			whereClauseStr = whereClauseStr + ")";
		}

		// Remove the last closing parenthesis
		whereClauseStr = removeLastClosingParen(whereClauseStr);
		String selectClause = createSelectClause("P", parentConsColumns);
		String fromClause = createFromClause(whereClauseObj.getFromClause(),
				whereClauseObj.getParentTableName(), "P");
		String leftOfIN = createLeftOfIN("A", childConsColumns, this.consColumns);

		String fullSql = leftOfIN + " IN   " + " ( " + selectClause + " "
				+ fromClause + "  " + whereClauseStr + " ) ";

		System.out.println(" WHERE clause : " + fullSql);
		return fullSql;
	}

	/**
	 * Removes only the last ) in the string, wherever it is: a)b)c becomes a)bc. A string without
	 * ) is returned unchanged.
	 */
	private static String removeLastClosingParen(String str) {
		int idx = str.lastIndexOf(')');
		if (idx < 0) {
			return str;
		}
		return str.substring(0, idx) + str.substring(idx + 1);
	}

	private ArrayList<String> extractKeysWithAliases(String keysStr) {
		ArrayList<String> keysInLeftOfParentIN = new ArrayList<String>();

		keysStr = removeHints(keysStr);

		Pattern pattern = Pattern.compile(",");
		String keyElements[] = pattern.split(keysStr);
		for (int i = 0; i < keyElements.length; i++) {
			keysInLeftOfParentIN.add(keyElements[i].trim());
		}

		return keysInLeftOfParentIN;
	}

	/**
	 * Like extractKeysWithAliases, but each dotted key keeps only its second dot-separated piece,
	 * so P.ID becomes ID and a bare ID stays ID.
	 */
	private ArrayList<String> extractKeys(String keysStr) {
		ArrayList<String> keysInLeftOfParentIN = new ArrayList<String>();
		ArrayList<String> revisedKeysInLeftOfParentIN = new ArrayList<String>();

		keysStr = removeHints(keysStr);

		Pattern pattern = Pattern.compile(",");
		String keyElements[] = pattern.split(keysStr);
		for (int i = 0; i < keyElements.length; i++) {
			keysInLeftOfParentIN.add(keyElements[i].trim());
		}

		String keySplitElements[] = null;

		for (String key : keysInLeftOfParentIN) {
			if (key.indexOf(".") != -1) {
				pattern = Pattern.compile("\\.");
				keySplitElements = pattern.split(key);
				revisedKeysInLeftOfParentIN.add(keySplitElements[1]);
			} else {
				revisedKeysInLeftOfParentIN.add(key);
			}

		}

		return revisedKeysInLeftOfParentIN;
	}

	private String createWhereClause(ArrayList<String> keysInLeftOfParentIN,
			ArrayList<String> keysInRightOfParentIN, String interimAlias,
			String parentTableAlias, String whereClause,
			String constraintCondition) {
		StringBuffer whereClauseBuf = new StringBuffer(
				" WHERE X.PURGEABLE_FLAG = 'Y' AND ");
		int i;
		for (i = 0; i < keysInLeftOfParentIN.size() - 1; i++) {
			whereClauseBuf.append(interimAlias + "."
					+ keysInRightOfParentIN.get(i) + " = ");
			whereClauseBuf.append(parentTableAlias + "."
					+ keysInLeftOfParentIN.get(i) + " AND ");
		}

		whereClauseBuf.append(interimAlias + "."
				+ keysInRightOfParentIN.get(i) + " = ");
		whereClauseBuf.append(parentTableAlias + "."
				+ keysInLeftOfParentIN.get(i));

		if (constraintCondition != null && !constraintCondition.trim().equals("")) {
			whereClauseBuf.append(" AND " + constraintCondition);

		}

		return whereClause;
	}

	/**
	 * Example: alias P with [ID, TYPE] gives SELECT P."ID" , P."TYPE". The list must be non-empty,
	 * because the last column is read after the loop.
	 */
	private String createSelectClause(String parentTableAlias,
			ArrayList<String> parentConsColumns) {
		StringBuffer selectClauseBuf = new StringBuffer();
		selectClauseBuf.append(" SELECT ");
		int i;
		for (i = 0; i < parentConsColumns.size() - 1; i++) {
			selectClauseBuf.append(parentTableAlias + ".\""
					+ parentConsColumns.get(i) + "\" , ");
		}
		selectClauseBuf.append(parentTableAlias + ".\""
				+ parentConsColumns.get(i) + "\"");

		return selectClauseBuf.toString();
	}

	/**
	 * Appends the parent table after the parsed FROM text: FROM INTERIM X , HR.EMP P.
	 */
	private String createFromClause(String fromClause, String parentTableName,
			String parentTableAlias) {
		StringBuffer fromClauseBuf = new StringBuffer(" FROM  ");
		fromClauseBuf.append(fromClause + " , ");
		fromClauseBuf.append(parentTableName + " " + parentTableAlias);
		return fromClauseBuf.toString();
	}

	/**
	 * Example: A with [CUST_ID, 'N'], where 'N' is a constant of consColumns, gives (A."CUST_ID" ,
	 * 'N' ). Constants go in bare and columns are quoted under the alias. Every item except a lone
	 * single one gets a trailing comma, and the last comma is cut before ) is appended.
	 */
	protected String createLeftOfIN(String childTableAlias,
			ArrayList<String> childConsColumns,List<ConstraintColumn> consColumns) {
		StringBuffer leftOfInBuf = new StringBuffer();
		leftOfInBuf.append("(");

		int numChildCols = childConsColumns.size();
		// If the column is a constant, it is not enclosed in double quotes
		boolean isConstant = false;
		for (int i = 0; i < numChildCols; i++) {
			isConstant =  checkIfConstant(consColumns, childConsColumns.get(i));
			if(isConstant){
				if(numChildCols == 1		)
					leftOfInBuf.append(childConsColumns.get(i));
				else
					leftOfInBuf.append(childConsColumns.get(i)+" , ");
			}else{
				if(numChildCols == 1)
					leftOfInBuf.append(childTableAlias + ".\""
							+ childConsColumns.get(i) + "\"");
				else
					leftOfInBuf.append(childTableAlias + ".\""
							+ childConsColumns.get(i) + "\" , ");
			}
		}

		String retValue = leftOfInBuf.toString();
		if (retValue.lastIndexOf(",") > -1) {
			retValue = retValue.substring(0, retValue.lastIndexOf(","));
		}

		retValue = retValue + ")";

		return retValue;
	}

	private String removeHints(String keysStr) {
		String tempStr = keysStr;
		int hintStartIndex = tempStr.indexOf("/*+");
		if (hintStartIndex == -1) {
			return keysStr;
		}
		int hintEndIndex = tempStr.indexOf("*/", hintStartIndex);

		// add length of */
		hintEndIndex += 2;

		StringBuffer buf = new StringBuffer(tempStr);
		buf = buf.delete(hintStartIndex, hintEndIndex);

		return buf.toString();
	}

	/**
	 * Parses a parent statement such as (P.ID) IN (SELECT X.PK_ID FROM INTERIM X WHERE X.FLAG =
	 * 'Y' ). It records the interim name and alias (the first two words after FROM) and the FROM
	 * text. The WHERE text becomes P.ID=X.PK_ID AND X.FLAG = 'Y' ), pairing parent keys without
	 * aliases against interim keys with aliases.
	 */
	private WhereClause parseParentWhereClause(String insertArchiveStmt, Table parentTable)
			throws Exception {
		ArrayList<String> keysOnLeftOfParentIN = null;
		ArrayList<String> keysOnRightOfParentIN = null;

		if (insertArchiveStmt == null) {
			throw new MetaException("WHERE clause of parent table is null");
		}

		Pattern pattern = Pattern.compile(" IN ");
		String inSplit[] = pattern.split(insertArchiveStmt);

		// Get the left IN string
		String leftOfParentIN = inSplit[0];
		String rightOfParentIN = inSplit[1];

		// remove parentheses
		leftOfParentIN = leftOfParentIN.replaceAll("\\(", "");
		leftOfParentIN = leftOfParentIN.replaceAll("\\)", "");

		keysOnLeftOfParentIN = extractKeys(leftOfParentIN);

		pattern = Pattern.compile(" FROM ");
		String rightOfParentINSplitElements[] = pattern.split(rightOfParentIN);
		String leftOfFROM = rightOfParentINSplitElements[0];
		String rightOfFROM = rightOfParentINSplitElements[1];

		pattern = Pattern.compile("SELECT");
		String leftOfFROMSplitElements[] = pattern.split(leftOfFROM);

		pattern = Pattern.compile("\\s");
		// The FROM-onward text is split on whitespace so replaceAliases can rename the alias P
		// token by token. That array is updated in place, so the interim name and alias read below
		// come from the rewritten tokens.
		String leftOfWhereSplitElements[] = pattern.split(rightOfFROM);
		List<Object> tempAL = replaceAliases(leftOfWhereSplitElements,leftOfFROMSplitElements);
		leftOfFROMSplitElements = (String[]) tempAL.get(0);
		StringBuffer sb = (StringBuffer) tempAL.get(1);
		rightOfFROM = sb.toString();

		pattern = Pattern.compile(" WHERE ");
		String rightOfFROMSplitElements[] = pattern.split(rightOfFROM);

		String leftOfWhere = rightOfFROMSplitElements[0];
		String rightOfWhere = rightOfFROMSplitElements[1];

		String interimName = leftOfWhereSplitElements[0].trim();
		String interimAlias = leftOfWhereSplitElements[1].trim();

		// Interim keys keep their alias here, so X.PK_ID can be compared directly with P.ID.
		keysOnRightOfParentIN = extractKeysWithAliases(leftOfFROMSplitElements[1]);

		if (keysOnLeftOfParentIN == null || keysOnRightOfParentIN == null) {
			throw new Exception(
					" Invalid sql, inequal number of keys on both sides of IN operator ");
		}

		if (keysOnLeftOfParentIN.size() != keysOnRightOfParentIN.size()) {
			throw new Exception(
					" Invalid sql, inequal number of keys on both sides of IN operator ");
		}

		StringBuffer whrClause = new StringBuffer("");
		for (int i = 0; i < keysOnLeftOfParentIN.size(); i++) {
			// A key that is a constant of one of the parent table's constraints is written without
			// the P. prefix.
			if(checkIfConstant(parentTable, keysOnLeftOfParentIN.get(i))){
				whrClause.append(" " + keysOnLeftOfParentIN.get(i) + "=" + keysOnRightOfParentIN.get(i)
						+ " AND ");
			}else{
				whrClause.append(" P." + keysOnLeftOfParentIN.get(i) + "=" + keysOnRightOfParentIN.get(i)
						+ " AND ");
			}
		}
		// Cuts the text from the last AND onward, so the trailing AND appended after the final key
		// pair is dropped.
		int lastIndex = whrClause.lastIndexOf("AND ");
		whrClause = new StringBuffer(whrClause.substring(0, lastIndex));

		WhereClause whereClause = new WhereClause();
		whereClause.setParentTableAlias("P");
		whereClause.setInterimName(interimName);
		whereClause.setInterimAlias(interimAlias);
		whereClause.setKeysOnLeftOfParentIN(keysOnLeftOfParentIN);
		whereClause.setKeysOnRightOfIN(keysOnRightOfParentIN);
		whereClause.setFromClause(leftOfWhere);
		whereClause.setWhereClause(whrClause.toString() + " AND "
				+ rightOfWhere);

		return whereClause;
	}

	/**
	 * Builds (A.CUST_ID ) IN ( SELECT X.PK_ID FROM INTERIM X  WHERE X.PURGEABLE_FLAG = 'Y' ),
	 * reading keys straight from the interim's flagged rows. The parent table is not joined, and
	 * the parent's other conditions are not carried over. Both column lists are built in the same
	 * loop, so they stay aligned whatever order the HashMap yields.
	 */
	String generateOptimizedWhereClauseForChildTable(
			WhereClause whereClauseObj,
			HashMap<String, String> childToParentColumnsMap,
			HashMap<String, String> parentToInterimColumnsMap,
			String constraintCondition) {

		StringBuffer optimizedSql = new StringBuffer("");

		StringBuffer leftOfIN = new StringBuffer("(");
		StringBuffer selectColumns = new StringBuffer("");

		for (Map.Entry<String, String> childEntry : childToParentColumnsMap
				.entrySet()) {
			String parentKey = childEntry.getValue();
			String interimKey = parentToInterimColumnsMap.get(parentKey);
			
			// A child column that is a constant of the current constraint is written without the
			// A. prefix.
			if (checkIfConstant(consColumns, childEntry.getKey())) {
				leftOfIN.append(childEntry.getKey() + ",");
			} else {
				leftOfIN.append("A." + childEntry.getKey() + ",");
			}
			
			selectColumns.append("X." + interimKey + ",");
		}

		// Remove last comma
		int index = leftOfIN.lastIndexOf(",");
		leftOfIN = new StringBuffer(leftOfIN.substring(0, index));

		index = selectColumns.lastIndexOf(",");
		selectColumns = new StringBuffer(selectColumns.substring(0, index));

		optimizedSql.append(leftOfIN);
		optimizedSql.append(" ) IN ( SELECT ");
		optimizedSql.append(selectColumns + " FROM ");
		optimizedSql.append(whereClauseObj.getInterimName() + " ");
		optimizedSql.append(whereClauseObj.getInterimAlias() + " ");
		optimizedSql.append(" WHERE ").append(
				whereClauseObj.getInterimAlias()).append(".PURGEABLE_FLAG = 'Y'");
		
		if ((constraintCondition != null)
				&& !(constraintCondition.trim().equals(""))) {
			optimizedSql.append(" AND " + constraintCondition);
		}
		optimizedSql.append(" )");
		
		return optimizedSql.toString();
	}

	/**
	 * Holds the pieces parsed from a parent statement: the interim name and alias, the FROM text
	 * after alias renaming, and the key-pair WHERE text. formWhereClause also reads the parent
	 * table name, which the caller sets after parsing.
	 */
	private static class WhereClause {
		String parentTableName;
		String parentTableAlias;
		String interimName;
		String interimAlias;
		String whereClause;
		String fromClause;
		ArrayList<String> keysOnLeftOfParentIN = new ArrayList<String>();
		ArrayList<String> keysOnRightOfParentIN = new ArrayList<String>();

		public String getInterimAlias() {
			return interimAlias;
		}

		public void setInterimAlias(String interimAlias) {
			this.interimAlias = interimAlias;
		}

		public String getInterimName() {
			return interimName;
		}

		public void setInterimName(String interimName) {
			this.interimName = interimName;
		}

		public ArrayList<String> getKeysOnLeftOfIN() {
			return keysOnLeftOfParentIN;
		}

		public void setKeysOnLeftOfParentIN(
				ArrayList<String> keysOnLeftOfParentIN) {
			this.keysOnLeftOfParentIN = keysOnLeftOfParentIN;
		}

		public ArrayList<String> getKeysOnRightOfParentIN() {
			return keysOnRightOfParentIN;
		}

		public void setKeysOnRightOfIN(
				ArrayList<String> keysOnRightOfParentIN) {
			this.keysOnRightOfParentIN = keysOnRightOfParentIN;
		}

		public String getParentTableAlias() {
			return parentTableAlias;
		}

		public void setParentTableAlias(String parentTableAlias) {
			this.parentTableAlias = parentTableAlias;
		}

		public String getParentTableName() {
			return parentTableName;
		}

		public void setParentTableName(String parentTableName) {
			this.parentTableName = parentTableName;
		}

		public String getWhereClause() {
			return whereClause;
		}

		public void setWhereClause(String whereClause) {
			this.whereClause = whereClause;
		}

		public String getFromClause() {
			return fromClause;
		}

		public void setFromClause(String fromClause) {
			this.fromClause = fromClause;
		}

	}

	/**
	 * Returns every entity table in the interim for the given table id, in interim order; the list
	 * is empty when there is none.
	 */
	private List<PartitionEntityTable> findAssociatedEntityTable(Table table,
			PartitionInterim interim) {
		
		List<PartitionEntityTable> entityTbls = new ArrayList<PartitionEntityTable>();
		ArrayList<PartitionEntityTable> entityTablesList = interim
				.getEntityTables();
		for (PartitionEntityTable entityTable : entityTablesList) {
			if (entityTable.getMetaTable().getIdAsInt() == table.getIdAsInt()) {
				entityTbls.add(entityTable);
			}
		}

		return entityTbls;
	}
	/**
	 * Returns the select pieces and the rebuilt FROM-onward text, both with the parent alias
	 * renamed. A token P takes the preceding token with dots turned into underscores, so HR.EMP P
	 * becomes HR.EMP HR_EMP. Tokens starting P. are then prefixed with that name. A token P must
	 * not come first, because its name is read from the token before it.
	 */
	private List<Object>  replaceAliases(String[] rightOfFrom , String[] leftOfFrom) {
		String tableName = null;
		
		StringBuffer sb = new StringBuffer();
		List<Object> returnList = new ArrayList<Object>();
		StringTokenizer st = null;
		String alias = "";
		for(int i = 0; i < rightOfFrom.length; i++) {
    		 
			 if(rightOfFrom[i].equalsIgnoreCase("P")) {
				 
				 alias = rightOfFrom[i-1];
				 alias =  alias.replace(".","_");
				 rightOfFrom[i] = alias;
				 tableName = alias;
				 
			 }
			 else if(rightOfFrom[i].startsWith("P.")) {
				// Keeps the dot, so P.ID becomes .ID and then HR_EMP.ID.
				String str  = rightOfFrom[i].substring(rightOfFrom[i].indexOf("P.")+1, rightOfFrom[i].length());
				str = tableName + str;
				rightOfFrom[i] = str; 
			 }
			
			 // Blank tokens from repeated whitespace are dropped, and each kept token is padded
			 // with spaces.
			 if(rightOfFrom[i].trim().length() > 0) {
				 sb.append(" " + rightOfFrom[i] + " ");
			 }
			 System.out.println(sb.toString());
			
		 }
		
		// Each select-list column containing P. becomes the renamed alias, a dot and its text after
		// the last dot, so this runs only after the loop above has set tableName.
		for(int i=0;  i < leftOfFrom.length; i++) {
			if(leftOfFrom[i].indexOf("P.") > -1) {
				String[] cols = leftOfFrom[i].split(",");
				StringBuffer colBuf = new StringBuffer();
				for (int j = 0; j < cols.length; j++) {
					if (cols[j].indexOf("P.") > -1) {
						st = new StringTokenizer(cols[j], ".");
						while(st.hasMoreTokens()) {
							cols[j] = tableName + "." + st.nextToken(".");
						}
					}
					colBuf.append(j > 0 ? "," : "").append(cols[j]);
				}
				leftOfFrom[i] = colBuf.toString();
			}
		}
		returnList.add(leftOfFrom);
		returnList.add(sb);
		return returnList;
	}
	
	/**
	 * The method checks if the field in the sql statement is a constant
	 */
	protected boolean checkIfConstant(List<ConstraintColumn> consColumns, String value){
		Object col = null;
		
		if(consColumns != null){
			for (int i = 0; i < consColumns.size(); i++) {
				col = consColumns.get(i);

				if (col instanceof ConstraintColumn) {
					if (((ConstraintColumn) col).getColumnId() == null && value.equalsIgnoreCase(((ConstraintColumn)col).getConstantValue())) {
						return true;
					}
				} else if (col instanceof XMLConstraintColumn) {
					if (((XMLConstraintColumn) col).getColumnId() == 0 && value.equalsIgnoreCase(((XMLConstraintColumn)col).getConstantValue())) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/*
	 * Returns true if the value matches a constant constraint column, or if it
	 * is not one of the constraint columns; returns false if it names a
	 * constraint column.
	 */
	protected boolean checkIfIsConstant(List<ConstraintColumn> consColumns, String value){
		Object col = null;
		boolean isColFound = false;
		
		if(consColumns != null){
			for (int i = 0; i < consColumns.size(); i++) {
				col = consColumns.get(i);

				if (col instanceof ConstraintColumn) {
					if(((ConstraintColumn) col).getColumnName().equalsIgnoreCase(value)){
						isColFound = true;
					}
					if (((ConstraintColumn) col).getColumnId() == null && value.equalsIgnoreCase(((ConstraintColumn)col).getConstantValue())) {
						return true;
					}
				} else if (col instanceof XMLConstraintColumn) {
					if(((XMLConstraintColumn) col).getColumnName().equalsIgnoreCase(value)){
						isColFound = true;
					}
					if (((XMLConstraintColumn) col).getColumnId() == 0 && value.equalsIgnoreCase(((XMLConstraintColumn)col).getConstantValue())) {
						return true;
					}
				}
			}
		}
		if(isColFound){
			return false;
		}else{
			return true;
		}
		
	}

	/**
	 * True when any constraint of the table has a constant column whose value matches, ignoring
	 * case.
	 */
	private boolean checkIfConstant(Table parentTable, String value) {
		List<Constraint> constraints = parentTable.getConstraints();
		for (Constraint constrt : constraints) {
			if (checkIfConstant(constrt.getConstraintColumns(), value)) {
				return true;
			}
		}

		return false;
	}

	public void createEntity(ModelObject currentObject) throws MetaException {

	}

	public PartitionEntity getPartitionEntity() {
		return partitionEntity;
	}

	public void setPartitionEntity(PartitionEntity partitionEntity) {
		this.partitionEntity = partitionEntity;
	}

	private String generatePartitionEntityName(Application parentApplication,
			String parentTable) {

		// The name is the table name, cut to 47 characters, plus an underscore and the child count
		// plus one, zero-padded to three digits. For example, 4 children give _005, 9 give _010,
		// and a missing child list counts as 1, giving _002.
		int entityCount = parentApplication.getChildren() == null ? 1
				: parentApplication.getChildren().size();
		// Math.log10 of the next count plus one gives its digit count. For example, 99 children
		// give a next count of 100, three digits and no padding.
		int digitCount = (int) Math.log10(entityCount + 1) + 1;
		StringBuffer entityCountStr = new StringBuffer("");

		// A count of zero is forced to one digit.
		if (entityCount == 0) {
			digitCount = 1;
		}

		// Pads only up to three digits; a count of 999 gives _1000 with no padding.
		while ((3 - digitCount) > 0) {
			entityCountStr.append("0");
			digitCount++;
		}
		entityCountStr.append(String.valueOf(entityCount + 1));

		String entityName = parentTable;

		// Names longer than 47 characters are cut to 47 before the suffix is added.
		if (entityName.length() > (50 - 3)) {
			entityName = entityName.substring(0, 50 - 3);
			entityName += "_" + entityCountStr;
		} else {
			entityName += "_" + entityCountStr;
		}

		return entityName;
	}

	/**
	 * Returns the table's only application id. No id, or more than one, gives 0. A database
	 * failure restores the cursor and throws a MetaException.
	 */
	private long getApplicationId(Table parentTable) throws MetaException {
		List<Long> applicationIds = null;
		long applicationId = 0;
		
		try {
			applicationIds = Table.getDbTable().getApplicationId(parentTable.getIdAsInt());
		} catch (Exception ex) {
			mainFrame.setDefaultCursor();
			ex.printStackTrace();
			throw new MetaException("There was an error querying Application Id");
		}
		
		if(applicationIds.size() == 1){
			applicationId = applicationIds.get(0);
		}
		
		return applicationId;
	}
	
	/*
	 * The method creates the XMLConstraints for the entity to which tables are
	 * being added
	 */
	private void createXMLConstraintsForEntity(
			List<String> entityConstraintNames, long pfvId) {

		// Example: [FK_A, FK_B] becomes 'FK_A','FK_B' for the constraint query.
		StringBuffer sql = new StringBuffer("");
		for (String constraintName : entityConstraintNames) {
			sql.append("'" + constraintName + "',");
		}
		if (sql.toString().endsWith(",")) {
			sql = new StringBuffer(sql.substring(0, sql.lastIndexOf(",")));
		}

		try {

			List<XMLConstraint> constraintsList = EntityObjectsSQL
					.loadConstraintsData(sql.toString(), pfvId);

			// Each loaded constraint becomes an entity constraint with id 0 under the current
			// entity. The entity is marked as having changed children.
			for (XMLConstraint constraint : constraintsList) {
				PartitionEntityConstraint constr = new PartitionEntityConstraint(
						partitionEntity, 0);
				constr.setEntityId(partitionEntity.getIdAsInt());
				constr.setConstraintId(constraint.getConstraintId());
				constr.setConstraintName(constraint.getConstraintName());
				constr.setMetaTableName(constraint.getMetaTableName());
				constr.setRTableName(constraint.getRTableName());
				constr.setId(0L);
				partitionEntity.addXMLEntityConstraint(constr);
				partitionEntity.setChangedChildren(true);
			}

		} catch (Exception e) {
			// Failures are only logged, so the caller's child-table fetch goes on without these
			// constraints.
			MetaLogging.error(getClass(), "run",
					(e.getMessage() + "\n" + AMException.getStackTrace(e)));
		}

	}
}
