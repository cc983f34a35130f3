/*
 * Checks that a partition entity definition is complete and connected before it is used. It first
 * requires at least one entity table, one driving table and one dimension rule. It then builds one
 * XPTable bean per entity table and loads that table's constraints from the metadata database
 * through populateTableBean. Starting from the tables whose alias matches a driving table, it
 * follows referential constraints through getChildTableSet and fails if any table is not reached.
 * Last, it compares the child aliases reported by EntityObjectsSQL with the aliases of the
 * entity's stored constraints and names any alias that has no constraint.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Validates the entity tables and respective constraint
 * information for Partition
 */
public class ValidatePartitionEntity {

	/**
	 * The entity being validated; every check reads its tables, driving tables, dimensions and
	 * interims.
	 */
	private PartitionEntity parentEntity;

	private MetaMainFrame parentFrame;

	/**
	 * Filled lazily by getEntityTablesList together with entityMetaTblIds, so index i of both
	 * lists refers to the same table.
	 */
	private List<String> entityTblNames;
	private List<Long> entityMetaTblIds;
	private ProductFamilyVersion pfv;

	/** Creates a new instance of ValidatePartitionEntity */
	public ValidatePartitionEntity(MetaMainFrame mainFrame, PartitionEntity entity) {
		parentFrame = mainFrame;

		parentEntity = entity;
	}

	/**
	 * Throws a plain Exception whose message starts with "Invalid Entity Definition" at the first
	 * failed check; the checks run in the order written, so an entity with no tables is never
	 * queried.
	 */
	public void validateEntity() throws Exception {
		if (parentEntity.getEntityTables() == null
				|| parentEntity.getEntityTables().size() == 0) {
			throw new Exception("Invalid Entity Definition: Entity doesn't have any table");
		}
		// Runs only after the empty-table check, because it iterates getEntityTables() without a
		// null test.
		getEntityTablesList();
		if (parentEntity.getPartitionAdditionalDrivingTbls() == null || parentEntity.getPartitionAdditionalDrivingTbls().size() == 0) {
			throw new Exception("Invalid Entity Definition: Atleast one driving table is required");
		}
		if (parentEntity.getPartitionEntityDimensions() == null
				|| parentEntity.getPartitionEntityDimensions().size() == 0) {
			throw new Exception("Invalid Entity Definition: Atleast one dimension rule is required");
		}
		long entityId = parentEntity.getId();
		List<PartitionEntityTable> entityTables = parentEntity.getEntityTables();

		// Each table is held once here, so its size can be compared with the reached list below.
		Set<XPTable> entityTableBeanList = new HashSet<XPTable>();
		XPTable tempTableBean = new XPTable();
		for (Iterator<PartitionEntityTable> iterator = entityTables.iterator(); iterator
				.hasNext();) {
			PartitionEntityTable entityTable = iterator.next();
			// A fresh bean is made on each pass so that no two set entries share state.
			tempTableBean = new XPTable();
			tempTableBean.setMetaTableId(entityTable.getMetaTable().getIdAsInt());
			tempTableBean.setMetaTableName(entityTable.getName());
			tempTableBean.setMetaTableAlias(entityTable.getTableAlias());
			tempTableBean.setMetaSchemaName(entityTable.getMetaSchemaName());
			// Constraints must be loaded before the reachability walk, because getChildTableSet
			// reads each bean's constraint list.
			populateTableBean(entityId, tempTableBean);
			entityTableBeanList.add(tempTableBean);
		}

		// Collects the entity tables reached from the driving tables (matched by alias), then
		// those referencing a reached table through a referential constraint, until none is added.
		Set<String> drivingTblAliasSet = new HashSet<String>();
		for (PartitionAdditionalDrivingTbl xpTable : parentEntity
				.getPartitionAdditionalDrivingTbls()) {
			// Driving tables are matched by alias, not by name, so a table used under two aliases
			// counts as two tables.
			drivingTblAliasSet.add(xpTable.getMetaTableAlias());
		}
		List<XPTable> reachedTableBeanList = new ArrayList<XPTable>();
		for (XPTable entityTableBean : entityTableBeanList) {
			if (drivingTblAliasSet.contains(entityTableBean.getMetaTableAlias())) {
				reachedTableBeanList.add(entityTableBean);
			}
		}
		// An index loop is used because the list grows while it is walked; a for-each loop would
		// throw ConcurrentModificationException. Example: driving table A, B references A and C
		// references B. At i=0 B is added, at i=1 C is added, at i=2 nothing new is found, and the
		// loop ends with size 3.
		for (int i = 0; i < reachedTableBeanList.size(); i++) {
			for (XPTable childTableBean : getChildTableSet(reachedTableBeanList.get(i), entityTableBeanList)) {
				// Skipping beans that are already listed keeps cyclic references from looping
				// forever.
				if (!reachedTableBeanList.contains(childTableBean)) {
					reachedTableBeanList.add(childTableBean);
				}
			}
		}
		// throw exception if there is atleast one disconnected table.
		if (entityTableBeanList.size() != reachedTableBeanList.size()) {
			// The reached list only ever holds distinct beans taken from entityTableBeanList, so a
			// smaller count means some table was never reached.
			throw new Exception("Invalid Entity Definition: All entity tables are not reachable from the driving table. Make sure that proper entity constraints exist");
		}

		// Check for all the child table alias for which constraint definitions
		// must exist
		List<String> childAliasList = EntityObjectsSQL.getTableAliasList(
				"CHILD", parentEntity.getId());
		List<String> existingChildAliasList = new ArrayList<String>();

		// The stored constraints of the entity, whose child aliases are compared below with the
		// aliases that need one.
		List<ConstraintBean> existingChildAliasConstraintsBeanList = EntityObjectsSQL.getEntityConstraints(parentEntity.getId());

		for (Iterator<ConstraintBean> existingConstIter = existingChildAliasConstraintsBeanList
				.iterator(); existingConstIter.hasNext();) {
			ConstraintBean existingConstraintBean = existingConstIter.next();
			existingChildAliasList.add(existingConstraintBean.getChildTableAlias());

		}
		// The argument is only an initial capacity, the larger of the two counts; the list itself
		// starts empty.
		List<String> unConnectedTables = new ArrayList<String>(childAliasList
				.size() > existingChildAliasConstraintsBeanList.size() ? childAliasList
				.size()
				: existingChildAliasConstraintsBeanList.size());
		// No alias comparison is made when the two counts are equal.
		if (childAliasList.size() != existingChildAliasConstraintsBeanList
				.size()) {
			String childtablesAliasList = "";
			unConnectedTables.addAll(childAliasList);
			// removeAll drops every occurrence of each covered alias. Example: child aliases [A,
			// B, C] and constraint aliases [A] leave [B, C], reported as "B,C".
			unConnectedTables.removeAll(existingChildAliasList);
			for (Iterator<String> childtablesAliasListIter = unConnectedTables
					.iterator(); childtablesAliasListIter.hasNext();) {
				String unconnTable = childtablesAliasListIter.next();
				childtablesAliasList += unconnTable + ",";

			}
			// When the counts differ but every child alias is covered (for example, extra
			// constraints on one alias), nothing is thrown.
			if (!unConnectedTables.isEmpty()) {
				// Cuts the trailing comma added after the last alias.
				childtablesAliasList = childtablesAliasList
						.substring(0, childtablesAliasList.lastIndexOf(","));
				throw new Exception("Invalid Entity Definition: Entity Constraints for the tablealias "
								+ childtablesAliasList + " are undefined");
			}
		}

	}

	/**
	 * Loads the constraints linked to this entity on the bean's table, and the constraints they
	 * reference. On any exception the stack trace is printed and a RuntimeException is thrown.
	 */
	private void populateTableBean(long entityId, XPTable tableBean) {

		ResultSet rs = null;
		ResultSet rs1 = null;
		List<ConstraintBean> constraintList = new ArrayList<ConstraintBean>();
		// The first branch selects the entity's constraints on this table that are bound to real
		// columns, together with each column's data type. The second branch selects rows with no
		// column id and labels their type 'CONSTANT'. Ordering by constraint id and then position
		// makes all columns of one constraint arrive together.
		String sql = "(SELECT AMC.META_CONSTRAINT_ID META_CONSTRAINT_ID, META_CONSTRAINT_NAME ,  META_CONSTRAINT_TYPE , "
				+ "AMC.R_META_CONSTRAINT_ID REF_CONST_ID, AMCC.META_COLUMN_NAME, AMCC.META_COLUMN_ID , POSITION,R_OWNER,R_TABLE_NAME,CONSTRAINT_CONDITION ,  "
				+ "AMCOL.DATA_TYPE, CONSTANT_VALUE FROM AM_META_CONSTRAINTS AMC , AM_META_CONS_COLUMNS AMCC ,  AM_META_COLUMNS AMCOL , XP_ENTITY_CONSTRAINTS XEC "
				+ "WHERE  "
				+ "AMC.META_CONSTRAINT_ID = AMCC.META_CONSTRAINT_ID   "
				+ "AND XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID  "
				+ "AND XEC.ENTITY_ID =? "
				+ "AND AMCC.META_COLUMN_ID = AMCOL.META_COLUMN_ID "
				+ "AND AMC.META_TABLE_ID = ? "
				+ "UNION SELECT "
				+ " AMC.META_CONSTRAINT_ID META_CONSTRAINT_ID,  META_CONSTRAINT_NAME , META_CONSTRAINT_TYPE ,  "
				+ "AMC.R_META_CONSTRAINT_ID REF_CONST_ID, AMCC.META_COLUMN_NAME, AMCC.META_COLUMN_ID , POSITION,R_OWNER,R_TABLE_NAME,CONSTRAINT_CONDITION ,"
				+ "'CONSTANT', CONSTANT_VALUE  "
				+ "FROM AM_META_CONSTRAINTS AMC , AM_META_CONS_COLUMNS AMCC , XP_ENTITY_CONSTRAINTS XEC  "
				+ "WHERE AMC.META_CONSTRAINT_ID = AMCC.META_CONSTRAINT_ID  "
				+ "AND XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID "
				+ "AND XEC.ENTITY_ID = ? "
				+ "AND AMCC.META_COLUMN_ID IS NULL "
				+ "AND AMC.META_TABLE_ID = ? "
				+ ")  ORDER BY META_CONSTRAINT_ID,POSITION";

		// Same shape, but for the constraints referenced (R_META_CONSTRAINT_ID) by this table's
		// entity constraints; ORDER BY 1,7 sorts by constraint id and then position. It has no
		// CONSTANT_VALUE column.
		String sql1 = "( select AMC.META_CONSTRAINT_ID META_CONSTRAINT_ID, META_CONSTRAINT_NAME ,  META_CONSTRAINT_TYPE , "
				+ "AMC.R_META_CONSTRAINT_ID REF_CONST_ID, AMCC.META_COLUMN_NAME,AMCC.META_COLUMN_ID ,  POSITION,R_OWNER , R_TABLE_NAME,CONSTRAINT_CONDITION , AMCOL.DATA_TYPE "
				+ "from AM_META_CONSTRAINTS AMC ,  AM_META_CONS_COLUMNS AMCC ,  AM_META_COLUMNS AMCOL "
				+ "where AMC.META_CONSTRAINT_ID IN  ( "
				+ "SELECT  AMC.R_META_CONSTRAINT_ID "
				+ "from  AM_META_CONSTRAINTS AMC ,  XP_ENTITY_CONSTRAINTS XEC "
				+ "where XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID  "
				+ "AND XEC.ENTITY_ID = ? "
				+ "AND AMC.META_TABLE_ID = ?) "
				+ "AND AMC.META_CONSTRAINT_ID =  AMCC.META_CONSTRAINT_ID "
				+ "AND AMCC.META_COLUMN_ID = AMCOL.META_COLUMN_ID  "
				+ "UNION "
				+ "select AMC.META_CONSTRAINT_ID META_CONSTRAINT_ID, META_CONSTRAINT_NAME ,  META_CONSTRAINT_TYPE , AMC.R_META_CONSTRAINT_ID REF_CONST_ID, AMCC.META_COLUMN_NAME,AMCC.META_COLUMN_ID , POSITION,R_OWNER  , R_TABLE_NAME,CONSTRAINT_CONDITION , 'CONSTANT' "
				+ "from AM_META_CONSTRAINTS AMC ,  AM_META_CONS_COLUMNS AMCC "
				+ "where AMC.META_CONSTRAINT_ID IN ( "
				+ "select  AMC.R_META_CONSTRAINT_ID "
				+ "from   AM_META_CONSTRAINTS AMC , XP_ENTITY_CONSTRAINTS XEC "
				+ "where XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID  "
				+ "AND XEC.ENTITY_ID = ? "
				+ "AND AMC.META_TABLE_ID = ? ) "
				+ "AND AMC.META_CONSTRAINT_ID = AMCC.META_CONSTRAINT_ID  "
				+ "AND AMCC.META_COLUMN_ID IS NULL ) "
				+ "ORDER BY 1,7";

		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		try {
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
			stmt1 = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql1);
			// Each query has two UNION branches, and each branch needs the entity id and the table
			// id, so four parameters are bound in that order.
			stmt.setLong(1, entityId);
			stmt.setLong(2, tableBean.getMetaTableId());

			stmt.setLong(3, entityId);
			stmt.setLong(4, tableBean.getMetaTableId());

			stmt1.setLong(1, entityId);
			stmt1.setLong(2, tableBean.getMetaTableId());

			stmt1.setLong(3, entityId);
			stmt1.setLong(4, tableBean.getMetaTableId());
			rs = stmt.executeQuery();
			rs1 = stmt1.executeQuery();

			while (rs.next()) {
				ConstraintBean constraintBean = new ConstraintBean();
				constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
				constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
				constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
				constraintBean.setRefSchema(rs.getString("R_OWNER"));
				constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));

				constraintBean.setCheckCondition(rs
						.getString("CONSTRAINT_CONDITION"));

				// A placeholder holding only the referenced id; it is replaced after the second
				// query is read.
				ConstraintBean refConstraint = new ConstraintBean();
				refConstraint.setId(rs.getInt("REF_CONST_ID"));
				constraintBean.setRefConstraint(refConstraint);

				// For a constant row the name comes from CONSTANT_VALUE, and the last argument is
				// true when META_COLUMN_ID is null.
				ConstraintBean.ConstraintColumn constraintColum = new ConstraintBean.ConstraintColumn(
						(rs.getString("META_COLUMN_NAME") == null) ? rs
								.getString("CONSTANT_VALUE") : rs
								.getString("META_COLUMN_NAME"),
						rs.getString("DATA_TYPE"),
						(rs.getString("META_COLUMN_ID") == null ? true
								: false));
				boolean doesConstraintExist = false;
				for (Iterator<ConstraintBean> constraintIterator = constraintList
						.iterator(); constraintIterator.hasNext();) {
					ConstraintBean existingConstraint = constraintIterator
							.next();

					// When equals matches an earlier bean, the column goes into that bean's list
					// at POSITION-1, so position 2 lands at index 1.
					if (constraintBean.equals(existingConstraint)) {
						existingConstraint.getConstraintColumnList().add(
								rs.getInt("POSITION") - 1, constraintColum);
						doesConstraintExist = true;
						break;
					}
				}
				if (!doesConstraintExist) {
					// A non-empty list takes the column at POSITION-1; an empty list simply
					// appends it, since inserting at an index past the end would fail.
					if (!constraintBean.getConstraintColumnList()
							.isEmpty()) {
						constraintBean.getConstraintColumnList().add(
								rs.getInt("POSITION") - 1, constraintColum);
					} else {
						constraintBean.getConstraintColumnList().add(
								constraintColum);
					}
					constraintList.add(constraintBean);
				}
			}

			// Groups the rows of the second query by referenced constraint id, so each referenced
			// constraint becomes one bean holding all of its columns.
			Map<Long, ConstraintBean> refConstraintMap = new HashMap<Long, ConstraintBean>();

			rs1 = stmt1.executeQuery();

			while (rs1.next()) {
				ConstraintBean constraintBean = null;

				if (refConstraintMap.containsKey(rs1
						.getLong("META_CONSTRAINT_ID"))) {
					constraintBean = refConstraintMap.get(rs1
							.getLong("META_CONSTRAINT_ID"));
				} else {
					constraintBean = new ConstraintBean();
					constraintBean.setId(rs1.getInt("META_CONSTRAINT_ID"));
					constraintBean.setName(rs1
							.getString("META_CONSTRAINT_NAME"));
					constraintBean.setType(rs1
							.getString("META_CONSTRAINT_TYPE"));
					constraintBean.setRefSchema(rs1.getString("R_OWNER"));
					constraintBean.setRefTable(rs1.getString("R_TABLE_NAME"));
					constraintBean.setCheckCondition(rs1
							.getString("CONSTRAINT_CONDITION"));
					refConstraintMap.put(rs1.getLong("META_CONSTRAINT_ID"),
							constraintBean);
				}
				ConstraintBean.ConstraintColumn constraintColum = new ConstraintBean.ConstraintColumn(
						rs1.getString("META_COLUMN_NAME"), rs1
								.getString("DATA_TYPE"),
						(rs1.getString("META_COLUMN_ID") == null ? true
								: false));
				if (!constraintBean.getConstraintColumnList().isEmpty()) {
					constraintBean.getConstraintColumnList().add(
							rs1.getInt("POSITION") - 1, constraintColum);

				} else {
					constraintBean.getConstraintColumnList().add(
							constraintColum);

				}
			}
			// Swaps each placeholder reference for the full bean built from the second query,
			// looked up by its id.
			for (Iterator<ConstraintBean> constraintIterator = constraintList
					.iterator(); constraintIterator.hasNext();) {
				ConstraintBean constraint = constraintIterator.next();
				if (constraint.getRefConstraint() != null) {
					constraint.setRefConstraint(refConstraintMap
							.get(constraint
									.getRefConstraint().getId()));
				}
			}

			tableBean.setConstraintList(constraintList);
			// The constraint list is stored on the bean, and the children flag is set to false.
			tableBean.setHavingChildren(false);
		} catch (Exception e) {
			e.printStackTrace();
			// Any SQL or lookup failure reaches validateEntity unchecked, after its trace is
			// printed.
			throw new RuntimeException(e);
		} finally {
			try {
				if (stmt != null || stmt1 != null) {
					stmt.close();
				}
				stmt1.close();
				if (rs != null || rs1 != null) {
					rs.close();
				}
				rs1.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the beans in entityTableList that have a referential constraint whose referenced
	 * table name equals tableBean's table name, ignoring case. Matching is by name, not by alias.
	 * The inner loop stops at a table's first match because one match is enough to add it.
	 */
	public Set<XPTable> getChildTableSet(XPTable tableBean,
			Set<XPTable> entityTableList) {

		Set<XPTable> childTableSet = new HashSet<XPTable>();

		for (Iterator<XPTable> entityTableIter = entityTableList.iterator(); entityTableIter
				.hasNext();) {
			XPTable entityTable = entityTableIter.next();

			for (Iterator<ConstraintBean> constraintIter = entityTable
					.getConstraintList().iterator(); constraintIter.hasNext();) {
				ConstraintBean constraint = constraintIter.next();

				if (ConstraintBean.TYPE.REFERENTIAL
						.equalsIgnoreCase(constraint.getType())) {
					if (constraint.getRefTable().equalsIgnoreCase(
							tableBean.getMetaTableName())) {
						childTableSet.add(entityTable);
						break;
					}
				}
			}
		}
		return childTableSet;
	}

	/**
	 * Runs its body only while entityTblNames is null: it lists the entity's own tables first,
	 * then the tables of any interims, keeping names and meta table ids in step.
	 */
	private void getEntityTablesList() {

		if (entityTblNames == null) {
			List<PartitionEntityTable> eTablesList = parentEntity.getEntityTables();
			List<PartitionInterim> interims = parentEntity.getInterims();
			entityTblNames = new ArrayList<String>();
			entityMetaTblIds = new ArrayList<Long>();
			for (PartitionEntityTable entTab : eTablesList) {
				entityTblNames.add(entTab.getName());
				entityMetaTblIds.add(entTab.getMetaTable().getId());
			}
			if (interims != null) {
				for (PartitionInterim interim : interims) {
					for (PartitionEntityTable entTab : interim.getEntityTables()) {
						// Interim tables whose name is already listed are skipped, so each name
						// appears once.
						if (!entityTblNames.contains(entTab.getName())) {
							entityTblNames.add(entTab.getName());
							entityMetaTblIds.add(entTab.getMetaTable().getId());
						}
					}
				}
			}
		}
	}

}
