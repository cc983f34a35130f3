/*
 * Turns constraints that link a partition entity's tables to outside reference tables into SQL
 * where clauses, and records those constraints on the reference tables or on the entity. The
 * obtain methods and getEntityConstraints set the entity, its product family version and the
 * cached entity table lists that the import methods read. Each import path builds WhereClause
 * links of the form "(left columns) IN ( SELECT ... FROM ...". Links with the same left key are
 * joined by UNION and different keys by OR, and the result is merged with any stored clause in
 * createRefTableObject. createAliases then rewrites the schema_table names gathered in aliasMap
 * into short aliases, and the reference table becomes R.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.ImportPartitionEntityConstraintsWizard;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcXMLConstraint;
import com.vallaza.metastudio.model.arc.XMLConstraintColumn;
import com.vallaza.thinkmap.model.AssnTreeForEntityCreation;
import com.vallaza.thinkmap.model.AssnTreeTableBeanForXMLEntity;
import com.vallaza.thinkmap.model.ConstraintBeanForXMLEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportPartitionEntityConstraints {
	/**
	 * Created by the obtain methods. It gets this object and the entity's tables, and its
	 * reference tables are what those methods return.
	 */
	private ImportPartitionEntityConstraintsWizard wizard;
	private ProductFamilyVersion productFamilyVersion;
	/**
	 * Maps a table name to its meta table id. The id is held as a String and parsed when read. It
	 * is filled from the first element of loadPFVTables and stays null if that load fails.
	 */
	private Map namesIds;
	/**
	 * The entity whose tables, reference tables and constraints are read and changed. Every import
	 * method and getWhereClauseForRefTable need it set first.
	 */
	private PartitionEntity parentEntity;
	/**
	 * Parallel to entityTblNames: the meta table id at each index belongs to the name at the same
	 * index. Both lists stay null until getEntityTablesList runs.
	 */
	private List<Long> entityMetaTblIds;
	private List<String> entityTblNames;
	/**
	 * Each import method creates this anew. buildWCObject, buildWCObjectForThinkMap and
	 * buildWhereClause call it, so it must be set before they run.
	 */
	private AutomaticEntityCreator entityCreator;
	private MetaMainFrame mainFrame;
	/**
	 * Hierarchy links for the table being processed. processConstraintsForWCCreation sets it
	 * before generateWhereClausePerTable, which reads it through getDirectChilds;
	 * clearClassObjects empties it after each constraint.
	 */
	private List<WhereClause> whereClauseObjects;
	/**
	 * Static, so one map is shared by every instance. cleanupUnSavedFilePartitionWhereClauseData
	 * replaces it.
	 */
	private static Map<Long, List<XPConstraint>> retMap = new HashMap<Long, List<XPConstraint>>();
	/**
	 * Static. sortConstraintsListPerTable appends the name of every constraint it groups,
	 * duplicates included, and cleanupUnSavedFilePartitionWhereClauseData resets the list.
	 */
	private static List<String> currentSessionConstraints = new ArrayList<String>();
	/**
	 * Accumulator shared by the recursive getSql calls. generateWhereClausePerTable resets it
	 * before each walk, and clearClassObjects resets it after each constraint.
	 */
	String sql = "";
	/**
	 * Collects every schema_table alias that a select or from clause uses, with the alias as its
	 * own value. createAliases later swaps each value for a short alias.
	 */
	HashMap<String, String> aliasMap = new HashMap<String, String>();
	private PartitionEntity partitionEntity;
	/**
	 * Cache for getPartitionEntityTablesList, built from partitionEntity in the same way that
	 * entityMetaTblIds is built from parentEntity.
	 */
	private List<Long> partitionEntityMetaTblIds;
	private List<String> partitionEntityTblNames;

	/**
	 * Sets the entity state, loads the product family version's tables for the entity's meta table
	 * ids, then opens the wizard on the entity's tables. A load failure is only logged. namesIds
	 * then keeps its earlier value, which is null on a first call.
	 */
	public List<PartitionEntityRefTable> obtainRefTableData(MetaMainFrame parentFrame, PartitionEntity entity) {
		mainFrame = parentFrame;
		parentEntity = entity;
		productFamilyVersion = ((Application) entity.getParent()).getParentProductFamilyVersion();
		// This must run before the load because entityMetaTblIds is passed to it. The lists are
		// built only while entityTblNames is null, so a later entity handled by the same instance
		// reuses the first entity's lists.
		getEntityTablesList();
		List listOfTables = null;
		try {
			listOfTables = EntityObjectsSQL.loadPFVTables(productFamilyVersion.getIdAsInt(), entityMetaTblIds);
			namesIds = (HashMap) listOfTables.get(0);
		} catch (Exception e) {
			MetaLogging.error(getClass(), "Error obtaining constraints:" + e.getMessage());
			System.out.println("Error loading tables in obtainRefTableData:" + e.getMessage());
		}
		// The wizard gets this object along with the product family version just set.
		wizard = new ImportPartitionEntityConstraintsWizard(parentFrame, productFamilyVersion, this, (List) entity
				.getTables());
		return wizard.getRefTables();
	}

	/**
	 * Same steps as obtainRefTableData. The only difference is the extra true argument passed to
	 * the wizard.
	 */
	public List<PartitionEntityRefTable> obtainRefTableDataForThinkmap(MetaMainFrame parentFrame,
			PartitionEntity entity) {
		mainFrame = parentFrame;
		parentEntity = entity;
		productFamilyVersion = ((Application) entity.getParent()).getParentProductFamilyVersion();
		getEntityTablesList();
		List listOfTables = null;
		try {
			listOfTables = EntityObjectsSQL.loadPFVTables(productFamilyVersion.getIdAsInt(), entityMetaTblIds);
			namesIds = (HashMap) listOfTables.get(0);
		} catch (Exception e) {
			MetaLogging.error(getClass(), "Error obtaining constraints:" + e.getMessage());
			System.out.println("Error loading tables in obtainRefTableData:" + e.getMessage());
		}
		wizard = new ImportPartitionEntityConstraintsWizard(parentFrame, productFamilyVersion, this, true, (List) entity
				.getTables());
		return wizard.getRefTables();
	}

	/**
	 * Quotes each table name for an SQL IN list. For example, A and B give 'A','B'. It then loads
	 * the constraints of those tables for this entity, which needs productFamilyVersion and
	 * parentEntity set first. On a load failure it returns null.
	 */
	public List<String> getConstraintsForTables(List<String> tables) {
		String tablesStr = "";
		for (String name : tables) {
			tablesStr += "'" + name + "',";
		}
		// Cuts the trailing comma. An empty list has no comma, so lastIndexOf returns -1 and
		// substring throws.
		tablesStr = tablesStr.substring(0, tablesStr.lastIndexOf(","));
		List<String> constraints = null;
		try {
			constraints = EntityObjectsSQL.loadConstraintsForTables(productFamilyVersion.getIdAsInt(), tablesStr,
					parentEntity.getIdAsInt());
		} catch (Exception e) {
			MetaLogging.error(getClass(), "Error obtaining constraints in getConstraintsForTables:" + e.getMessage());
			System.out.println("Error obtaining constraints in getConstraintsForTables:" + e.getMessage());
		}
		return constraints;
	}

	/**
	 * Keeps only the entity constraints named in constraints. For each reference table name, it
	 * takes those constraints that point at that table and are on no reference table yet,
	 * generates a clause, merges it with the stored one and creates or updates the reference
	 * table. The aliases of all returned tables are then rewritten.
	 */
	public List<PartitionEntityRefTable> importConstraintsFromRefTablesTab(List<String> rTables,
			List<String> constraints) throws Exception {
		// get all the constraints
		String sql = "";
		List<XPConstraint> constraintsList = null;
		for (String name : constraints) {
			sql += "'" + name + "',";
		}
		// An empty constraints list makes this substring throw before anything is loaded.
		sql = sql.substring(0, sql.lastIndexOf(","));
		constraintsList = new ArrayList<XPConstraint>();
		// Names are matched exactly through List.contains. Constraints whose names differ only in
		// case are not kept.
		for (XPConstraint constraint : EntityObjectsSQL.loadAllXPEntityConstraints(entityMetaTblIds,
				productFamilyVersion.getIdAsInt(), parentEntity.getIdAsInt())) {
			if (constraints.contains(constraint.getConstraintName())) {
				constraintsList.add(constraint);
			}
		}

		List<PartitionEntityRefTable> retArcRefTables = new ArrayList<PartitionEntityRefTable>();
		List<XPConstraint> allConsForATable = null;
		// keys already on a reference table, saved or not, get no second clause
		List<PartitionEntityConstraint> refTableConstraints = new ArrayList<PartitionEntityConstraint>();
		// Gathers the constraints of every existing reference table. The check below therefore
		// skips a constraint already on any of them, not just on the current table.
		for (PartitionEntityRefTable refTbl : parentEntity.getEntityRefTables()) {
			refTableConstraints.addAll(refTbl.getPartitionEntityConstraints());
		}
		for (String tableName : rTables) {
			long rMetaTableId = -1;
			try {
				// namesIds holds ids as strings. An unknown name, or a null map after a failed
				// load, throws here, and the table is logged and skipped.
				rMetaTableId = new Long((String) namesIds.get(tableName)).longValue();
			} catch (Exception ex) {
				MetaLogging.error(getClass(), "importConstraintsFromRefTablesTab()", "meta table Id for table name "
						+ tableName + " not found");
				continue;
			}
			allConsForATable = new ArrayList<XPConstraint>();
			for (XPConstraint constraint : constraintsList) {
				// Reference table names match regardless of case, while constraint ids must match
				// exactly.
				if (constraint.getRTableName().equalsIgnoreCase(tableName) == true
						&& checkConstraintExists(refTableConstraints, constraint.getConstraintId()) == false) {
					allConsForATable.add(constraint);
				}
			}
			// check for existing whereclause for RefTable and if found,
			// use
			String existingWhereClause = getWhereClauseForRefTable(rMetaTableId);
			WhereClause existingWCObj = null;
			if (existingWhereClause != null) {
				existingWCObj = new WhereClause();
				existingWCObj.setFullSQL(existingWhereClause);
			}
			// processConstraintsForWCCreation() returns a single sql string.
			String generatedWhereClause = processConstraintsForWCCreation(allConsForATable);
			// Create arcRefTables and arcRefConstraints
			// get PartitionEntityRefTable
			PartitionEntityRefTable refTbl = createRefTableObject(existingWCObj, generatedWhereClause, rMetaTableId,
					tableName, allConsForATable);
			if (refTbl != null) {
				retArcRefTables.add(refTbl);
			}
		}
		// Only the clauses of the returned tables are rewritten. Aliases collected by earlier
		// calls are reassigned here too.
		createAliases(retArcRefTables);
		return retArcRefTables;
	}

	/**
	 * Builds the where clause for the reference table by walking from the selected table down the constraint chain,
	 * linking each sub query to its parent with an IN clause.
	 */
	public List<PartitionEntityRefTable> importConstraintsFromThinkMap(List<XPConstraint> constraintBeans,
			PartitionEntity parentEntity, String selectedTbl) throws Exception {
		List<PartitionEntityRefTable> retArcRefTables = new ArrayList<PartitionEntityRefTable>();
		entityCreator = new AutomaticEntityCreator();
		this.parentEntity = parentEntity;
		String finalSql = "";
		String constraintSql = "";
		// Keyed by referenced table name. If two beans reference the same table, the later bean
		// replaces the earlier one and only it can join the chain.
		HashMap<String, XPConstraint> constraintsList = new HashMap<String, XPConstraint>();
		for (XPConstraint xmlCons : constraintBeans) {
			constraintSql += xmlCons.getConstraintId() + ",";
			constraintsList.put(xmlCons.getRTableName(), xmlCons);
		}
		// An empty bean list makes this substring throw before any clause is built.
		constraintSql = constraintSql.substring(0, constraintSql.lastIndexOf(","));
		// first build whereclause for the level 1 table
		XPConstraint firstConstraint = constraintsList.get(selectedTbl);
		WhereClause retWc = null;
		// With first true, the referenced table name is kept unprefixed in the left of IN.
		// createAliases later maps that name to R.
		retWc = buildWCObjectForThinkMap(firstConstraint.getRConcatCols(), firstConstraint.getConcatCols(),
				firstConstraint.getMetaTableName(), firstConstraint.getRTableName(), firstConstraint
						.getChildSchemaName(), firstConstraint.getConsColumnsList(), firstConstraint
						.getParentConsColumnsList(), firstConstraint.getParentSchemaName(), true);
		// Each level ends with " WHERE " so that the next level's IN sub query nests inside this
		// one's SELECT.
		finalSql += retWc.getFullSQL() + " WHERE ";
		// Walks down the chain: the next constraint is the one whose referenced table is the
		// current child table. Example: beans B→A and C→B with selectedTbl A give "(A cols) IN (
		// SELECT ... FROM s.B s_B WHERE (s_B cols) IN ( SELECT ... FROM s.C s_C". Then the lookup
		// for C finds nothing and the loop ends.
		XPConstraint constraint = constraintsList.get(firstConstraint.getMetaTableName());
		while (constraint != null) {
			try {
				retWc = buildWCObjectForThinkMap(constraint.getRConcatCols(), constraint.getConcatCols(), constraint
						.getMetaTableName(), constraint.getRTableName(), constraint.getChildSchemaName(), constraint
						.getConsColumnsList(), constraint.getParentConsColumnsList(), constraint
						.getParentSchemaName(), false);
				if (retWc != null) {
					finalSql += retWc.getFullSQL() + " WHERE ";
				}
				constraint = constraintsList.get(constraint.getMetaTableName());
			} catch (Exception e) {
				MetaLogging.error(getClass(), "Error building whereclause in importConstraintsFromThinkMap:"
						+ e.getMessage());
				System.out.println("Error building whereclause in importConstraintsFromThinkMap:" + e.getMessage());
				e.printStackTrace();
				throw e;
			}
		}
		// Drops the " WHERE " left after the last level, since nothing follows it.
		if (finalSql.endsWith("WHERE ") == true) {
			finalSql = finalSql.substring(0, finalSql.lastIndexOf("WHERE "));
		}
		// Adds one closing bracket per bean. The brackets balance only when every bean lies on the
		// chain walked above, because each level opens exactly one "(".
		for (int i = 0; i < constraintBeans.size(); i++) {
			finalSql += ")";
		}
		// The first bean decides which reference table gets the clause and which single constraint
		// is recorded on it, so the order of constraintBeans matters.
		XPConstraint refTblDirectChild = constraintBeans.get(0);
		// Create arcRefTables and arcRefConstraints
		// get
		// PartitionEntityRefTable
		// ArcXMLConstraint
		List<XPConstraint> xmlConstraints = new ArrayList<XPConstraint>();
		xmlConstraints.add(refTblDirectChild);
		// check for existing whereclause for RefTable and if found, use
		String existingWhereClause = getWhereClauseForRefTable(refTblDirectChild.getRefTableId());
		WhereClause existingWCObj = null;
		if (existingWhereClause != null) {
			existingWCObj = new WhereClause();
			existingWCObj.setFullSQL(existingWhereClause);
		}
		PartitionEntityRefTable refTbl = createRefTableObject(existingWCObj, finalSql, refTblDirectChild
				.getRefTableId(), refTblDirectChild.getRTableName(), xmlConstraints);
		retArcRefTables.add(refTbl);
		createAliases(retArcRefTables);

		return retArcRefTables;
	}

	private PartitionEntityRefTable createRefTableObject(WhereClause existingObj, String wc, long rMetaTableId,
			String rMetaTableName, List<XPConstraint> xmlConstraints) {
		// A reference table is matched by meta table id alone. The first match is used.
		List<PartitionEntityRefTable> entityRefTbls = parentEntity.getEntityRefTables();
		PartitionEntityRefTable arcRefTable = null;
		for (PartitionEntityRefTable refTbl : entityRefTbls) {
			if (refTbl.getMetaTableId() == rMetaTableId) {
				arcRefTable = refTbl;
				break;
			}
		}
		// New reference table: its clause is the generated text, or "stored OR generated" when a
		// stored clause exists. Example: stored X and generated Y give "X OR Y". The generated
		// text is not checked for emptiness on this branch.
		if (arcRefTable == null) {
			arcRefTable = new PartitionEntityRefTable(parentEntity, 0);
			arcRefTable.setEntityId(parentEntity.getIdAsInt());
			arcRefTable.setMetaTableId(rMetaTableId);
			arcRefTable.setMetaTableName(rMetaTableName);
			if (existingObj != null) {
				arcRefTable.setWhereClause(existingObj.getFullSQL() + " OR " + wc);
			} else {
				arcRefTable.setWhereClause(wc);
			}
		} else if (wc.trim().length() > 0) {
			// existing ref table: a newly generated clause is ORed to its own, nothing new keeps it
			if (arcRefTable.getId() == null) {
				arcRefTable.setWhereClause(arcRefTable.getWhereClause() + " OR " + wc);
			} else {
				arcRefTable.setWhereClause(arcRefTable.getWhereClause() + " OR " + wc);
				arcRefTable.setModified(true);
				arcRefTable.setChangedChildren(true);
			}
		}
		List<PartitionEntityConstraint> existingConstraints = arcRefTable.getPartitionEntityConstraints();
		for (XPConstraint constraint : xmlConstraints) {
			// Constraints are matched by id, so importing the same constraint twice adds it only
			// once. It is added to the reference table only: the entity's constraints need aliases.
			if (checkConstraintExists(existingConstraints, constraint.getConstraintId()) == false) {
				// The new constraint gets id 0 and the entity's id. Its constraint id is the one
				// checkConstraintExists compares on later imports.
				PartitionEntityConstraint constrt = new PartitionEntityConstraint(arcRefTable, 0);
				constrt.setEntityId(parentEntity.getIdAsInt());
				constrt.setConstraintName(constraint.getConstraintName());
				constrt.setId(0L);
				constrt.setConstraintId(constraint.getConstraintId());
				constrt.setMetaTableName(constraint.getMetaTableName());
				constrt.setRTableName(constraint.getRTableName());
				arcRefTable.addPartitionEntityConstraints(constrt);
				// the entity level copy is not registered, and addXMLEntityConstraint keeps nothing
				PartitionEntityConstraint entityConstr = new PartitionEntityConstraint(parentEntity, 0, "");
				entityConstr.setEntityId(parentEntity.getIdAsInt());
				entityConstr.setConstraintName(constraint.getConstraintName());
				entityConstr.setId(0L);
				entityConstr.setConstraintId(constraint.getConstraintId());
				entityConstr.setChangedItself(false);
				entityConstr.setMetaTableName(constraint.getMetaTableName());
				entityConstr.setRTableName(constraint.getRTableName());
				parentEntity.addXMLEntityConstraint(entityConstr);
			}
		}
		return arcRefTable;
	}

	/**
	 * Returns null when no where clause is stored. A loading failure is thrown to the caller.
	 */
	private String getWhereClauseForRefTable(long refTableId) {
		String whereClause = null;
		try {
			whereClause = EntityObjectsSQL.loadWhereClauseForRefTable(refTableId, parentEntity.getIdAsInt());
		} catch (Exception e) {
			System.out.println("Error Loading Where clause for ref table " + refTableId + ":" + e.getMessage());
			throw new RuntimeException("Error Loading Where clause for ref table " + refTableId + ":"
					+ e.getMessage(), e);
		}
		return whereClause;
	}

	/**
	 * Builds one clause for a reference table from the constraints that point at it, with R as the
	 * left qualifier. For a child table inside the entity, the sub query is used as is. For a
	 * child outside the entity, the sub query is nested with that child's own hierarchy. Sub
	 * queries with the same left key are joined by UNION, and the groups are joined by ") OR ".
	 */
	private String processConstraintsForWCCreation(List<XPConstraint> constraints) throws Exception {
		// Makes sure entityTblNames is filled, since the entity check below and the helpers depend
		// on it.
		getEntityTablesList();
		entityCreator = new AutomaticEntityCreator();
		WhereClause wcObj = null;
		StringBuffer fullSql = new StringBuffer(" ");
		HashMap<String, String> leftKeySQLMap = new HashMap<String, String>();

		for (XPConstraint constraint : constraints) {
			List<WhereClause> listOfWCs = new ArrayList<WhereClause>();
			Table metaTable = productFamilyVersion.getTableById(constraint.getMetaTableId());
			// Passing "R" as the parent table puts R into the left of IN. The child alias is the
			// schema_table form registered in aliasMap.
			WhereClause mainObject = buildWCObject(constraint.getRConcatCols(), constraint.getConcatCols(), metaTable
					.getName(), "R", metaTable.getParentSchema().getName(), constraint.getConsColumnsList(),
					constraint.getParentConsColumnsList());
			mainObject.setConstraintCondition(constraint.getConstraintCondition());
			// A child outside the entity can only be limited through the tables below it. Its
			// clause therefore needs that child's own hierarchy.
			if (entityTblNames.contains(metaTable.getName()) == false) {
				// Load the dependents for this table
				try {
					// A failure to load dependents is printed and ignored, and processing goes on
					// with whatever the table holds.
					metaTable.loadDependents();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any constraint condition comes first and is joined by AND to the nested clause,
				// giving " WHERE cond AND nested".
				String constraintCondition = " WHERE ";

				if (mainObject.getConstraintCondition() != null && mainObject.getConstraintCondition().trim().length() > 0) {
					constraintCondition += mainObject.getConstraintCondition() + " AND ";
				}
				// processTable returns null when the child has no stored clause for this entity.
				// Then no links are set, the nested text is "", and the constraint adds nothing to
				// the result.
				List<WhereClause> retList = processTable(metaTable);
				if (retList != null) {
					listOfWCs.addAll(retList);
				}
				// This must be assigned before generateWhereClausePerTable runs, because
				// getDirectChilds reads only this field.
				whereClauseObjects = listOfWCs;
				String retWClause = generateWhereClausePerTable(mainObject);
				if (retWClause.trim().length() > 0) {
					if (leftKeySQLMap.containsKey(mainObject.getLeftOfIn())) {
						String value = leftKeySQLMap.get(mainObject.getLeftOfIn());
						// A UNION member repeats only SELECT and FROM, because the shared left key
						// and its opening bracket already appear once at the start of the group.
						value += " UNION " + createSQLInCaseOfUnion(mainObject) + constraintCondition + retWClause;
						leftKeySQLMap.put(mainObject.getLeftOfIn(), value);
					} else {
						leftKeySQLMap.put(mainObject.getLeftOfIn(), mainObject.getFullSQL() + constraintCondition
								+ retWClause);
					}
				}
			} else {
				// An entity table needs no nesting. Only its constraint condition, if any, follows
				// the sub query.
				String constraintCondition = "";
				if (mainObject.getConstraintCondition() != null && mainObject.getConstraintCondition().trim().length() > 0) {
					constraintCondition += " WHERE " + mainObject.getConstraintCondition();
				}
				if (leftKeySQLMap.containsKey(mainObject.getLeftOfIn())) {
					String value = leftKeySQLMap.get(mainObject.getLeftOfIn());
					value += " UNION " + createSQLInCaseOfUnion(mainObject) + constraintCondition;
					leftKeySQLMap.put(mainObject.getLeftOfIn(), value);
				} else {
					leftKeySQLMap.put(mainObject.getLeftOfIn(), mainObject.getFullSQL() + constraintCondition);
				}
			}
			// Clears the walk state and links so that the next constraint's hierarchy does not mix
			// with this one.
			clearClassObjects();

		}
		String retSql = "";

		// HashMap iteration decides the order of the OR groups, so that order is unspecified.
		// Example: keys (R.A) and (R.B) give "... ) OR ... ) OR ".
		for (String leftKey : leftKeySQLMap.keySet()) {
			retSql += leftKeySQLMap.get(leftKey) + ") OR ";

		}
		// Removes the final "OR", which leaves the closing ") " of the last group.
		if (retSql.endsWith("OR ") == true) {
			retSql = retSql.substring(0, retSql.lastIndexOf("OR"));
		}
		return retSql;
	}

	private void clearClassObjects() {
		// The list cleared here is the same object that processConstraintsForWCCreation built, so
		// that list is emptied too.
		if (alreadyExecutedChildren != null) {
			alreadyExecutedChildren.clear();
			alreadyExecutedChildren = null;
		}
		if (sameLeftIn != null) {
			sameLeftIn.clear();
			sameLeftIn = null;
		}
		sql = "";
		if (whereClauseObjects != null) {
			whereClauseObjects.clear();
			whereClauseObjects = null;
		}
	}

	/**
	 * For the current walk, maps a child table to the parent tables it has already been reached
	 * from.
	 */
	HashMap<String, List<String>> alreadyExecutedChildren = null;
	/**
	 * Left keys already opened during the current walk. It is shared by all recursion depths of
	 * one getSql walk.
	 */
	List<String> sameLeftIn = null;
	/**
	 * Working list that getNonEntityTables fills and that removeChildren shrinks while pruning.
	 */
	List<AssnTreeTableBeanForXMLEntity> nonEntityChildTblsList;

	// Combines the sub queries of the direct children of the main table, joining those with the same left key by
	// UNION and the rest by OR.
	private String generateWhereClausePerTable(WhereClause mainObject) {
		// Direct children are links whose parent table equals the main object's child table,
		// compared regardless of case.
		List<WhereClause> directChildren = getDirectChilds(mainObject.getChildTable());
		List<WhereClause> nonEntityChildren = new ArrayList<WhereClause>();
		List<WhereClause> entityChildren = new ArrayList<WhereClause>();
		HashMap<String, String> leftKeySQLMap = new HashMap<String, String>();
		String tableSQL = "";
		for (WhereClause child : directChildren) {
			// Children outside the entity are walked recursively through getSql. Entity children
			// stop the nesting here.
			if (entityTblNames.contains(child.getChildTable()) == false) {
				nonEntityChildren.add(child);
			} else {
				entityChildren.add(child);
			}
		}
		for (WhereClause object : nonEntityChildren) {
			// Each non-entity child starts with an empty accumulator and fresh visit records.
			// Tables walked under one child can therefore appear again under another.
			this.sql = "";
			alreadyExecutedChildren = new HashMap<String, List<String>>();
			sameLeftIn = new ArrayList<String>();
			// The result covers only the child's descendants. A non-entity child with no links
			// below it yields "" and is left out of the clause.
			String sql = getSql(object);
			if (sql.trim().length() > 0) {
				// getSql ends each entry with ") OR ". Cutting at the last OR keeps the closing
				// bracket.
				if (sql.endsWith("OR ") == true) {
					sql = sql.substring(0, sql.lastIndexOf("OR"));
				}
				if (leftKeySQLMap.containsKey(object.getLeftOfIn())) {
					String value = leftKeySQLMap.get(object.getLeftOfIn());
					value += " UNION " + createSQLInCaseOfUnion(object) + " WHERE " + sql;
					leftKeySQLMap.put(object.getLeftOfIn(), value);
				} else {
					leftKeySQLMap.put(object.getLeftOfIn(), object.getFullSQL() + " WHERE " + sql);
				}
			}
		}
		for (WhereClause child : entityChildren) {
			String constraintCondition = "";
			// Same condition handling as for entity tables in processConstraintsForWCCreation: a
			// WHERE clause with no trailing AND.
			if (child.getConstraintCondition() != null && child.getConstraintCondition().trim().length() > 0) {
				constraintCondition += " WHERE " + child.getConstraintCondition();
			}
			if (leftKeySQLMap.containsKey(child.getLeftOfIn())) {
				String value = leftKeySQLMap.get(child.getLeftOfIn());
				value += " UNION " + createSQLInCaseOfUnion(child) + constraintCondition;
				leftKeySQLMap.put(child.getLeftOfIn(), value);
			} else {
				leftKeySQLMap.put(child.getLeftOfIn(), child.getFullSQL() + constraintCondition);
			}
		}

		// Groups are joined by OR in HashMap order. Each group closes its own bracket before the
		// OR.
		for (String leftKey : leftKeySQLMap.keySet()) {
			tableSQL += leftKeySQLMap.get(leftKey) + ") OR ";
		}
		if (tableSQL.endsWith("OR ") == true) {
			tableSQL = tableSQL.substring(0, tableSQL.lastIndexOf("OR"));
		}
		return tableSQL;
	}

	private List<WhereClause> getDirectChilds(String tblName) {
		List<WhereClause> children = new ArrayList<WhereClause>();
		// Reads whereClauseObjects, so it must not be called while that field is null.
		for (WhereClause object : whereClauseObjects) {
			if (object.getParentTable().equalsIgnoreCase(tblName)) {
				children.add(object);
			}
		}
		return children;
	}

	/**
	 * Recursively appends, into the sql field, the IN sub queries for every link below wcObj. Each
	 * child opens its own sub query, or is joined by UNION to the previous sibling with the same
	 * key. Its descendants follow after WHERE, and the entry is closed with ") OR ". Example:
	 * children C1 and C2 of P, both keyed (P.ID) and with no links below, give "(P.ID) IN ( SELECT
	 * ... s_C1 UNION SELECT ... s_C2 ) OR ".
	 */
	private String getSql(WhereClause wcObj) {
		List<WhereClause> children = getDirectChilds(wcObj.getChildTable());
		// Records that wcObj's child table was reached from its parent, so that
		// checkifAlreadyExists can skip this pair and its reverse.
		if (alreadyExecutedChildren.get(wcObj.getChildTable()) != null) {
			List<String> vals = alreadyExecutedChildren.get(wcObj.getChildTable());
			if (vals.contains(wcObj.getParentTable()) == false) {
				vals.add(wcObj.getParentTable());
				alreadyExecutedChildren.put(wcObj.getChildTable(), vals);
			}
		} else {
			List<String> vals = new ArrayList<String>();
			vals.add(wcObj.getParentTable());
			alreadyExecutedChildren.put(wcObj.getChildTable(), vals);
		}
		// Sorting puts siblings with equal keys next to each other. This is needed because the
		// UNION branch reopens only the last closed bracket.
		children = sortChildrenByLeftOfIn(children);
		for (WhereClause child : children) {
			if (checkifAlreadyExists(child)) {
				// already done
				continue;
			}
			System.out.println(child.getChildTable());

			if (sameLeftIn.contains(child.getLeftOfIn()) == true) {
				// Text ending in "WHERE " means this is the first entry under its parent, so the
				// full sub query with its left key starts here even if the key was used elsewhere.
				if (sql.endsWith("WHERE ")) {
					sql += child.getFullSQL();
				} else {
					if (sql.endsWith("OR ") == true || sql.endsWith(")") == true) {
						// drop the closing bracket of the last entry
						sql = sql.substring(0, sql.lastIndexOf(")"));
					}
					sql += " UNION " + createSQLInCaseOfUnion(child);
				}
			} else {
				sameLeftIn.add(child.getLeftOfIn());
				sql += child.getFullSQL();
			}
			if (child.getConstraintCondition() != null && child.getConstraintCondition().trim().length() > 0) {
				// The trailing AND joins the condition to whatever the recursion adds. If nothing
				// is added, the AND is cut off below.
				sql += " WHERE " + child.getConstraintCondition() + " AND ";
			} else {
				sql += " WHERE ";
			}
			// The recursion appends to the same field and returns it, so this assignment keeps the
			// two equal.
			sql = getSql(child);
			// A child with nothing below it leaves "WHERE " or "AND ". That dangling keyword is
			// cut off before the entry is closed.
			if (sql.endsWith("WHERE ")) {
				sql = sql.substring(0, sql.lastIndexOf("WHERE"));
				sql += " ) OR ";
			} else if (sql.endsWith("AND ")) {
				sql = sql.substring(0, sql.lastIndexOf("AND"));
				sql += " ) OR ";
			} else {
				if (sql.endsWith("OR ")) {
					sql = sql.substring(0, sql.lastIndexOf("OR"));
				}
				sql += ") OR ";
			}
		}
		return sql;
	}

	private List<WhereClause> sortChildrenByLeftOfIn(List<WhereClause> childs) {
		Collections.sort(childs, new Comparator<WhereClause>() {
			@Override
			public int compare(WhereClause o1, WhereClause o2) {
				// Plain String ordering, which is case-sensitive. A link with a null left key
				// would throw here.
				return o1.getLeftOfIn().compareTo(o2.getLeftOfIn());
			}
		});
		return childs;
	}

	private String createSQLInCaseOfUnion(WhereClause searchWCObj) {
		// Gives the sub query without its left key and opening bracket, so that it can follow
		// UNION inside an already open "( ".
		return searchWCObj.getSelectClause() + " " + searchWCObj.getFromClause();
	}

	private boolean checkifAlreadyExists(WhereClause wcObj) {
		// A link counts as done if its child was reached from its parent, or if the reverse pair
		// was seen. Example: after B is visited under A, a link with child A and parent B is
		// skipped too.
		if (alreadyExecutedChildren.get(wcObj.getChildTable()) != null) {
			List<String> vals = alreadyExecutedChildren.get(wcObj.getChildTable());
			if (vals.contains(wcObj.getParentTable()) == true) {
				// already executed
				return true;
			}
		}
		if (alreadyExecutedChildren.get(wcObj.getParentTable()) != null) {
			List<String> vals = alreadyExecutedChildren.get(wcObj.getParentTable());
			if (vals.contains(wcObj.getChildTable()) == true) {
				// already executed
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the hierarchy links for a table outside the entity, but only when that table has a
	 * stored clause for this entity. Otherwise it returns null. Any failure, including a failed
	 * clause load, is rethrown wrapped in a RuntimeException.
	 */
	private List<WhereClause> processTable(Table metaTable) {
		List<WhereClause> wcObjs = new ArrayList<WhereClause>();
		try {
			// get WhereClauses objects for ref table
			String whereClause = getWhereClauseForRefTable(metaTable.getIdAsInt());
			if (whereClause != null) {
				AssnTreeForEntityCreation assnTree = new AssnTreeForEntityCreation(DatabaseConnection.getAmHomeConn()
						.getConnection());
				// The hierarchy is read through the AM home connection and is given the entity's
				// meta table ids and entity id.
				List<AssnTreeTableBeanForXMLEntity> tablesList = assnTree.getChildHierarchy(productFamilyVersion
						.getIdAsInt(), metaTable.getName(), 0, 0, metaTable.getIdAsInt(), true, 0L,
						"ALLOW_DISABLED_CONSTRAINTS", entityMetaTblIds, parentEntity.getIdAsInt());
				wcObjs = processTreeList(tablesList, metaTable);
			} else {
				// This table does not have an entry in
				// xa_entity_ref_tables,hence where clause cannot be calculated.
				wcObjs = null;
				System.out
						.println(metaTable.getName()
								+ " - does not have an entry in xa_entity_ref_tables,hence where clause cannot be generated");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return wcObjs;
	}

	/**
	 * Adds the parent table as level-zero root, then for each remaining non-entity table looks for
	 * constraints in any other table that name it as parent. A link is always built when the
	 * constraint's table is in the entity. Otherwise it is built only when the child table has a
	 * stored clause. A second constraint between the same pair merges into the first link.
	 */
	private List<WhereClause> processTreeList(List<AssnTreeTableBeanForXMLEntity> tablesList, Table parentTable)
			throws Exception {
		// Runs before the root is inserted, so the root is never pruned. The returned list is the
		// nonEntityChildTblsList field itself.
		List<AssnTreeTableBeanForXMLEntity> nonEntityTbls = getNonEntityTables(tablesList);
		AssnTreeTableBeanForXMLEntity rootTable = new AssnTreeTableBeanForXMLEntity();
		rootTable.setTableName(parentTable.getName());
		rootTable.setLevel(0);
		rootTable.setTableId(parentTable.getIdAsInt());
		rootTable.setTableOwner(parentTable.getParentSchema().getName());
		tablesList.add(0, rootTable);
		nonEntityTbls.add(0, rootTable);
		String sql = "";
		List<WhereClause> wcObjs = new ArrayList<WhereClause>();
		HashMap<String, WhereClause> objectsMap = new HashMap<String, WhereClause>();
		int level = 0;
		for (AssnTreeTableBeanForXMLEntity child1 : nonEntityTbls) {
			// Counts the outer iterations, so the level is the parent's position in the list. The
			// root gets 1.
			level++;
			for (AssnTreeTableBeanForXMLEntity child2 : tablesList) {
				if (child1.getTableId() != child2.getTableId()) {
					List<ConstraintBeanForXMLEntity> constraintsList = child2.getConstraintBeanList();
					for (ConstraintBeanForXMLEntity cons : constraintsList) {
						// Unlike the other name comparisons in this class, this match is
						// case-sensitive.
						if (cons.getParentTableName().equals(child1.getTableName()) == true) {
							if (entityTblNames.contains(cons.getTblName())) {
								WhereClause wcObj = buildWhereClause(cons.getParentConsCols(), cons.getChildConsCols(),
										objectsMap, child2.getTableName(), child1.getTableName(), wcObjs, child1
												.getTableOwner(), child2.getTableOwner(), cons.getConsCols(), cons
												.getRMetaConsCols());
								wcObj.setLevel(level);
								wcObj.setConstraintCondition(cons.getConstraintCondition());
								wcObjs.add(wcObj);
								// The key is "child:parent". A later constraint between the same
								// two tables finds this link and goes through the merge branch of
								// buildWhereClause.
								objectsMap.put(child2.getTableName() + ":" + child1.getTableName(), wcObj);
							} else {
								// check for existing table data only if that
								// table is reftable
								try {
									// A failed lookup is printed and that link is skipped. Other
									// constraints go on.
									String retClause = EntityObjectsSQL.loadWhereClauseForRefTable(child2.getTableId(),
											parentEntity.getIdAsInt());
									if (retClause != null && retClause.trim().length() > 0) {
										WhereClause wcObj = buildWhereClause(cons.getParentConsCols(),
												cons.getChildConsCols(), objectsMap, child2.getTableName(), child1
														.getTableName(), wcObjs, child1.getTableOwner(), child2
														.getTableOwner(), cons.getConsCols(), cons.getRMetaConsCols());
										wcObj.setLevel(level);
										wcObj.setConstraintCondition(cons.getConstraintCondition());
										wcObjs.add(wcObj);
										objectsMap.put(child2.getTableName() + ":" + child1.getTableName(), wcObj);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return wcObjs;
	}

	/**
	 * For a new child-parent pair it builds a fresh link with the parent alias schema_parent. For
	 * a known pair it replaces the old link with one whose key and select list are extended by the
	 * new columns. Example: a link reading "(X) IN ( SELECT c1 FROM ..." and new columns p2 and c2
	 * give "(X,schema_parent.p2) IN ( SELECT c1,c2 FROM ...".
	 */
	private WhereClause buildWhereClause(String parentConcatCols, String childConcatCols,
			HashMap<String, WhereClause> existingWCObjs, String childTable, String parentTable,
			List<WhereClause> wcObjs, String parentSchema, String childSchema, ArrayList consCols,
			ArrayList parentConsCols) throws Exception {
		WhereClause wcObj = existingWCObjs.get(childTable + ":" + parentTable);
		WhereClause builtObj = null;
		if (wcObj != null) {
			// The old link is removed from the list. The caller adds the merged link in its place,
			// so each pair keeps one link.
			wcObjs.remove(wcObj);// REMOVE THE WhereClause item
			ArrayList<String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
			ArrayList<String> concatColumns = entityCreator.getConsColumnNames(childConcatCols);
			ArrayList<String> leftInColumns = new ArrayList<String>();
			ArrayList<String> selectClauseColumns = new ArrayList<String>();
			String whereClause = wcObj.getFullSQL();
			Pattern pattern = Pattern.compile(" IN ");
			// Splits the old SQL at its first " IN ". The left part loses all brackets and keeps
			// its columns, and the select columns are taken between "SELECT" and " FROM ".
			String[] inSplit = pattern.split(whereClause);
			String leftOfParentIN = inSplit[0];
			String rightOfParentIN = inSplit[1];
			leftOfParentIN = leftOfParentIN.replaceAll("\\(", "");
			leftOfParentIN = leftOfParentIN.replaceAll("\\)", "");
			pattern = Pattern.compile(" FROM ");
			String[] rightOfParentINSplitElements = pattern.split(rightOfParentIN);
			String leftOfFROM = rightOfParentINSplitElements[0];
			pattern = Pattern.compile("SELECT");
			String[] leftOfFROMSplitElements = pattern.split(leftOfFROM);
			leftOfParentIN += ",";
			for (int i = 0; i < rColumns.size(); i++) {
				leftOfParentIN += parentSchema + "_" + parentTable + "." + rColumns.get(i) + ",";
				aliasMap.put((parentSchema + "_" + parentTable), (parentSchema + "_" + parentTable)); // Add into
				// aliasMap
			}
			leftOfParentIN = leftOfParentIN.substring(0, leftOfParentIN.lastIndexOf(","));
			String fromColumns = leftOfFROMSplitElements[1] + ",";
			for (int i = 0; i < concatColumns.size(); i++) {
				// Constant child columns go in as their quoted value. Others go through
				// getVarChar, which may wrap them in to_char.
				if (entityCreator.checkIfConstant(consCols, concatColumns.get(i)) == true) {
					String val = getConstantVal(consCols, concatColumns.get(i));
					fromColumns += val + ",";
				} else {
					fromColumns += getVarChar((childSchema + "_" + childTable), concatColumns.get(i), consCols,
							parentConsCols) + ",";
					aliasMap.put((childSchema + "_" + childTable), (childSchema + "_" + childTable)); // Add into
					// aliasMap
				}
			}
			fromColumns = fromColumns.substring(0, fromColumns.lastIndexOf(","));
			// leftOfIn add parent parentRows also
			StringBuffer leftOfInBuf = new StringBuffer();
			leftOfInBuf.append("(");
			leftOfInBuf.append(leftOfParentIN.toString());
			leftOfInBuf.append(")");

			StringBuffer selectClauseBuf = new StringBuffer();
			selectClauseBuf.append(" SELECT ");
			selectClauseBuf.append(fromColumns);

			String fullSql = leftOfInBuf.toString() + " IN " + " (" + selectClauseBuf.toString()
					+ createFromClause(childTable, childSchema);
			builtObj = new WhereClause();
			builtObj.setLeftOfIn(leftOfInBuf.toString());
			builtObj.setSelectClause(selectClauseBuf.toString());
			builtObj.setFromClause(createFromClause(childTable, childSchema));
			builtObj.setFullSQL(fullSql);

		} else {
			// For the first link of a pair, the parent alias schema_parent is passed as the parent
			// table. The real names are then set below.
			builtObj = buildWCObject(parentConcatCols, childConcatCols, childTable,
					parentSchema + "_" + parentTable, childSchema, consCols, parentConsCols);
			aliasMap.put((parentSchema + "_" + parentTable), (parentSchema + "_" + parentTable));
		}
		// getDirectChilds and the visit records depend on these plain table names, which replace
		// the alias set by buildWCObject.
		builtObj.setParentTable(parentTable);
		builtObj.setChildTable(childTable);
		return builtObj;
	}

	/**
	 * Builds " SELECT col , col" from the child columns, quoting constants and converting the
	 * others with getVarChar. An empty column list has no comma to cut, so the substring throws.
	 */
	private String createSelectClause(String alias, ArrayList<String> consColumns, ArrayList consCols,
			ArrayList parentConsCols) throws Exception {
		StringBuffer selectClauseBuf = new StringBuffer();
		selectClauseBuf.append(" SELECT ");
		for (int i = 0; i < consColumns.size(); i++) {
			String column = consColumns.get(i);
			if (entityCreator.checkIfIsConstant(consCols, column)) {
				// getConstantVal gets the column-name list here. Its String elements match neither
				// column type, so the name itself comes back and is quoted once.
				String val = getConstantVal(consColumns, column);
				selectClauseBuf.append(getQuotedVal(val) + " , ");
			} else {
				if (column.equalsIgnoreCase("")) {
					// buildWCObject catches this and appends the table name to the message.
					throw new Exception(" Column Name Empty, error while processing concat_cons_columns of ");
				}
				selectClauseBuf.append(getVarChar(alias, column, consCols, parentConsCols) + " , ");
			}
		}
		String selectClause = selectClauseBuf.toString();
		selectClause = selectClause.substring(0, selectClause.lastIndexOf(","));
		return selectClause;
	}

	/**
	 * Finds a constant column, one with no column id: null for ConstraintColumn, 0 for
	 * XMLConstraintColumn. Its constant must equal value regardless of case, and then the quoted
	 * constant is returned. Otherwise, or for a null list, value comes back unquoted.
	 */
	protected String getConstantVal(ArrayList consColumns, String value) {
		Object col = null;
		if (consColumns != null) {
			for (int i = 0; i < consColumns.size(); i++) {
				col = consColumns.get(i);
				if (col instanceof ConstraintColumn) {
					if (((ConstraintColumn) col).getColumnId() == null
							&& value.equalsIgnoreCase(((ConstraintColumn) col).getConstantValue())) {
						return getQuotedVal(value);
					}
				} else if (col instanceof XMLConstraintColumn) {
					XMLConstraintColumn xmlConsCol = (XMLConstraintColumn) col;
					if (xmlConsCol.getColumnId() == 0 && value.equalsIgnoreCase(xmlConsCol.getConstantValue())) {
						return getQuotedVal(((XMLConstraintColumn) col).getConstantValue());
					}
				}
			}
		}
		return value;
	}

	protected String getQuotedVal(String value) {
		// A null value stays null. For example, abc becomes 'abc'.
		if (value != null) {
			value = "'" + value + "'";

		}
		return value;
	}

	/**
	 * Builds one link: a left key from the parent qualifier and parent columns, a select over the
	 * child's schema_table alias, and a from clause. It then assembles the full SQL. The parent
	 * table is "R" in processConstraintsForWCCreation, schema_parent in buildWhereClause, and the
	 * referenced table name in importPartitionEntityConstraints.
	 */
	private WhereClause buildWCObject(String parentConcatCols, String childConcatCols, String childTable,
			String parentTable, String childSchema, ArrayList consCols, ArrayList parentConsCols) throws Exception {
		ArrayList<String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
		ArrayList<String> concatColumns = entityCreator.getConsColumnNames(childConcatCols);
		WhereClause wcObj = new WhereClause();
		wcObj.setLeftOfIn(entityCreator.createLeftOfIN(parentTable, rColumns, new ArrayList<>()));
		aliasMap.put(childSchema + "_" + childTable, childSchema + "_" + childTable); // Add child table into
		// aliasMap
		try {
			wcObj.setSelectClause(createSelectClause(childSchema + "_" + childTable, concatColumns, consCols,
					parentConsCols));// This is alias name
		} catch (Exception ex) {
			// Re-throws with the child table name appended to the message, so the failing table
			// shows in the error.
			throw new Exception(ex.getMessage() + " " + childTable);
		}

		wcObj.setFromClause(createFromClause(childTable, childSchema));
		wcObj.setParentTable(parentTable);
		wcObj.setChildTable(childTable);
		wcObj = generateSQL(wcObj);
		return wcObj;
	}

	private WhereClause buildWCObjectForThinkMap(String parentConcatCols, String childConcatCols, String childTable,
			String parentTable, String childSchema, ArrayList consCols, ArrayList parentConsCols,
			String parentSchemaName, boolean first) throws Exception {
		ArrayList<String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
		ArrayList<String> concatColumns = entityCreator.getConsColumnNames(childConcatCols);
		WhereClause wcObj = new WhereClause();
		// The first level keeps the referenced table name, which createAliases turns into R.
		if (first)
			wcObj.setLeftOfIn(entityCreator.createLeftOfIN(parentTable, rColumns, new ArrayList<>()));
		else {
			// Deeper levels qualify their left key with schema_parent. That is the alias the
			// previous level's FROM gave this table through createFromClause.
			String leftOfIn = entityCreator.createLeftOfIN(parentTable, rColumns, new ArrayList<>());
			leftOfIn = leftOfIn.replace(parentTable, parentSchemaName + "_" + parentTable);
			wcObj.setLeftOfIn(leftOfIn);
		}
		aliasMap.put(childSchema + "_" + childTable, childSchema + "_" + childTable); // Add child table into
		// aliasMap
		try {
			wcObj.setSelectClause(createSelectClause(childSchema + "_" + childTable, concatColumns, consCols,
					parentConsCols));// This is alias name
		} catch (Exception ex) {
			throw new Exception(ex.getMessage() + " " + childTable);
		}

		wcObj.setFromClause(createFromClause(childTable, childSchema));
		wcObj.setParentTable(parentTable);
		wcObj.setChildTable(childTable);
		wcObj = generateSQL(wcObj);
		return wcObj;
	}

	/**
	 * Splits the tables into entity and non-entity ones. It then prunes, from the non-entity list,
	 * the tables that hang below an entity table.
	 */
	private List<AssnTreeTableBeanForXMLEntity> getNonEntityTables(List<AssnTreeTableBeanForXMLEntity> tables) {
		nonEntityChildTblsList = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		List<AssnTreeTableBeanForXMLEntity> entityTblsList = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		for (AssnTreeTableBeanForXMLEntity table : tables) {
			if (entityTblNames.contains(table.getTableName())) {
				entityTblsList.add(table);
			} else {
				nonEntityChildTblsList.add(table);
			}
		}
		for (AssnTreeTableBeanForXMLEntity table : entityTblsList) {
			prune(table);
		}
		return nonEntityChildTblsList;
	}

	/**
	 * Removes the qualifying children of table from the working list, then repeats for each
	 * removed child. A whole branch below an entity table is dropped this way.
	 */
	private void prune(AssnTreeTableBeanForXMLEntity table) {
		List<AssnTreeTableBeanForXMLEntity> children = removeChildren(table);
		for (AssnTreeTableBeanForXMLEntity child : children) {
			prune(child);
		}
	}

	private List<AssnTreeTableBeanForXMLEntity> removeChildren(AssnTreeTableBeanForXMLEntity table) {
		List<AssnTreeTableBeanForXMLEntity> removedChildren = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		for (AssnTreeTableBeanForXMLEntity child : nonEntityChildTblsList) {
			boolean remove = false;
			// A child is removed only if its parent is this table, it is not an entity table, and
			// every constraint bean on it names this table as parent. A child with no beans stays,
			// because remove is never set.
			if (table.getTableName().equalsIgnoreCase(child.getParentTable()) == true
					&& entityTblNames.contains(child.getTableName()) == false) {
				for (ConstraintBeanForXMLEntity cons : child.getConstraintBeanList()) {
					if (table.getTableName().equalsIgnoreCase(cons.getParentTableName()) == true) {
						remove = true;
					} else {
						remove = false;
						break;
					}
				}
			}
			if (remove) {
				removedChildren.add(child);
			}
		}
		nonEntityChildTblsList.removeAll(removedChildren);
		return removedChildren;
	}

	/**
	 * For table T in schema S the result is " FROM  S.T S_T". S_T is also registered in aliasMap
	 * for createAliases.
	 */
	private String createFromClause(String metaTableName, String schemaName) {
		StringBuffer fromClauseBuf = new StringBuffer(" FROM  ");
		aliasMap.put(schemaName + "_" + metaTableName, schemaName + "_" + metaTableName); // Add into aliasMap
		fromClauseBuf.append(schemaName + "." + metaTableName + " " + schemaName + "_" + metaTableName);
		return fromClauseBuf.toString();
	}

	private WhereClause generateSQL(WhereClause searchWCObj) {
		// The "( " is left open. Callers close it later with ")" or ") OR ".
		String fullSql = searchWCObj.getLeftOfIn() + " IN " + " ( " + searchWCObj.getSelectClause() + " "
				+ searchWCObj.getFromClause();
		searchWCObj.setFullSQL(fullSql);
		return searchWCObj;
	}

	private void insertConstraint(List<XPConstraint> constraints) {
	}

	/**
	 * Collects the entity's own table names and meta ids, then adds interim tables whose names are
	 * not in the list yet. It runs only while entityTblNames is null, so the lists are built once
	 * per instance.
	 */
	private void getEntityTablesList() {
		if (entityTblNames == null) {
			List<PartitionEntityTable> eTablesList = parentEntity.getEntityTables();
			List<PartitionInterim> interims = parentEntity.getInterims();
			entityMetaTblIds = new ArrayList<Long>();
			entityTblNames = new ArrayList<String>();
			for (PartitionEntityTable entTab : eTablesList) {
				entityTblNames.add(entTab.getName());
				entityMetaTblIds.add(entTab.getMetaTable().getId());
			}
			if (interims != null) {
				for (PartitionInterim interim : interims) {
					for (PartitionEntityTable entTab : interim.getEntityTables()) {
						// skip tables already added by name so their
						// metatable id is not loaded again
						if (entityTblNames.contains(entTab.getName()) == false) {
							entityTblNames.add(entTab.getName());
							entityMetaTblIds.add(entTab.getMetaTable().getId());
						}

					}
				}
			}
		}
	}

	/**
	 * Same as getEntityTablesList, but it reads partitionEntity, which must be set before it is
	 * called.
	 */
	private void getPartitionEntityTablesList() {
		if (partitionEntityTblNames == null) {
			List<PartitionEntityTable> eTablesList = partitionEntity.getEntityTables();
			List<PartitionInterim> interims = partitionEntity.getInterims();
			partitionEntityMetaTblIds = new ArrayList<Long>();
			partitionEntityTblNames = new ArrayList<String>();
			for (PartitionEntityTable entTab : eTablesList) {
				partitionEntityTblNames.add(entTab.getName());
				partitionEntityMetaTblIds.add(entTab.getMetaTable().getId());
			}
			if (interims != null) {
				for (PartitionInterim interim : interims) {
					for (PartitionEntityTable entTab : interim.getEntityTables()) {
						// skip tables already added by name so their
						// metatable id is not loaded again
						if (partitionEntityTblNames.contains(entTab.getName()) == false) {
							partitionEntityTblNames.add(entTab.getName());
							partitionEntityMetaTblIds.add(entTab.getMetaTable().getId());
						}

					}
				}
			}
		}
	}

	/**
	 * One IN sub query link. fullSQL combines the left key, the select and the from clause, with
	 * its opening bracket still unclosed. The parent and child table names drive the hierarchy
	 * walks, level is set by processTreeList, and constraintCondition is added after WHERE when
	 * present.
	 */
	class WhereClause {
		String leftOfIn;
		String selectClause;
		String whereClause;
		String fromClause;
		String fullSQL;
		String childTable;
		String parentTable;
		String constraintCondition;
		int level;

		public String getFromClause() {
			return fromClause;
		}

		public void setFromClause(String fromClause) {
			this.fromClause = fromClause;
		}

		public String getLeftOfIn() {
			return leftOfIn;
		}

		public void setLeftOfIn(String leftOfIn) {
			this.leftOfIn = leftOfIn;
		}

		public String getSelectClause() {
			return selectClause;
		}

		public void setSelectClause(String selectClause) {
			this.selectClause = selectClause;
		}

		public String getWhereClause() {
			return whereClause;
		}

		public void setWhereClause(String whereClause) {
			this.whereClause = whereClause;
		}

		public String getFullSQL() {
			return fullSQL;
		}

		public void setFullSQL(String fullSQL) {
			this.fullSQL = fullSQL;
		}

		public String getChildTable() {
			return childTable;
		}

		public void setChildTable(String childTable) {
			this.childTable = childTable;
		}

		public String getParentTable() {
			return parentTable;
		}

		public void setParentTable(String parentTable) {
			this.parentTable = parentTable;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getConstraintCondition() {
			return constraintCondition;
		}

		public void setConstraintCondition(String constraintCondition) {
			this.constraintCondition = constraintCondition;
		}
	}

	/**
	 * Returns the entity's internal constraints minus those already on the entity, and all its
	 * reference constraints minus those already on the entity or on any reference table. On a load
	 * failure the error is printed and either element may be null or unfiltered.
	 */
	public List<List<XPConstraint>> getEntityConstraints(PartitionEntity entity) {
		parentEntity = entity;
		productFamilyVersion = ((Application) entity.getParent()).getParentProductFamilyVersion();
		getEntityTablesList();
		List<XPConstraint> constraintsWithinEntity = null;
		List<XPConstraint> allRefConstraints = null;
		try {
			constraintsWithinEntity = EntityObjectsSQL.loadConstraintsWithinXPEntity(entityMetaTblIds,
					entityTblNames, productFamilyVersion.getIdAsInt(), parentEntity.getIdAsInt());
			allRefConstraints = EntityObjectsSQL.loadAllXPEntityConstraints(entityMetaTblIds, productFamilyVersion
					.getIdAsInt(), parentEntity.getIdAsInt());

			// remove the existing constraints
			List<Long> constraintIds = new ArrayList<Long>();
			List<PartitionEntityConstraint> entityConstraints = parentEntity.getPartitionEntityConstraints();
			for (PartitionEntityConstraint constrt : entityConstraints) {
				constraintIds.add(new Long(constrt.getConstraintId()));
			}
			constraintsWithinEntity = filterConstraints(constraintsWithinEntity, constraintIds);
			// add the constraints of the ref tables to the list of
			// constraint ids as well
			List<PartitionEntityRefTable> refTables = parentEntity.getEntityRefTables();
			for (PartitionEntityRefTable refTbl : refTables) {
				List<PartitionEntityConstraint> arcXMLConstraints = refTbl.getPartitionEntityConstraints();
				for (PartitionEntityConstraint constrt : arcXMLConstraints) {
					constraintIds.add(new Long(constrt.getConstraintId()));
				}
			}
			allRefConstraints = filterConstraints(allRefConstraints, constraintIds);
		} catch (Exception e) {
			System.out.println("Error obtaining constraints:" + e.getMessage());
		}
		List<List<XPConstraint>> finalList = new ArrayList<List<XPConstraint>>();
		finalList.add(constraintsWithinEntity);
		finalList.add(allRefConstraints);
		return finalList;
	}

	private List<XPConstraint> filterConstraints(List<XPConstraint> constraints, List<Long> constraintIds) {
		List<XPConstraint> retList = new ArrayList<XPConstraint>();
		for (XPConstraint constraint : constraints) {
			// Ids are compared as boxed Long values through equals. A null constraints list
			// throws.
			if (constraintIds.contains(new Long(constraint.getConstraintId())) == false) {
				retList.add(constraint);
			}
		}
		return retList;
	}

	/**
	 * Sets the same entity state as getEntityConstraints. It returns the internal constraints, an
	 * empty list on failure, with null as the second element.
	 */
	public List<List<XPConstraint>> getEntityTableHierarchy(PartitionEntity entity) {
		parentEntity = entity;
		productFamilyVersion = ((Application) entity.getParent()).getParentProductFamilyVersion();
		getEntityTablesList();
		List<XPConstraint> constraintsWithinEntity = null;
		try {
			constraintsWithinEntity = EntityObjectsSQL.loadConstraintsWithinXPEntity(entityMetaTblIds,
					entityTblNames, productFamilyVersion.getIdAsInt(), parentEntity.getIdAsInt());
		} catch (Exception e) {
			System.out.println("Error obtaining constraints:" + e.getMessage());
			constraintsWithinEntity = new ArrayList<XPConstraint>();
		}
		List<XPConstraint> allRefConstraints = null;
		List<List<XPConstraint>> finalList = new ArrayList<List<XPConstraint>>();
		finalList.add(constraintsWithinEntity);
		finalList.add(allRefConstraints);
		HashMap<String, ArrayList<Long>> parentChildMap = new HashMap<String, ArrayList<Long>>();
		HashMap<String, ArrayList<Long>> childParentMap = new HashMap<String, ArrayList<Long>>();
		ArrayList<Long> childTableIdList = null;
		for (XPConstraint xmlConstraint : constraintsWithinEntity) {
			long metaTableId = xmlConstraint.getMetaTableId();
			long rTableId = xmlConstraint.getRefTableId();
			if (parentChildMap.get(rTableId) == null) {
				childTableIdList = new ArrayList<Long>();
			} else {
				parentChildMap.get(rTableId).add(metaTableId);
			}
			String tableKey = rTableId + "_" + metaTableId;
		}
		return finalList;
	}

	private HashMap<Long, List<XPConstraint>> sortConstraintsListPerTable(List<XPConstraint> consList) {
		// Groups constraints by referenced table id, keeping input order within each group. It
		// also records every name in the static currentSessionConstraints.
		HashMap<Long, List<XPConstraint>> returnMap = new HashMap<Long, List<XPConstraint>>();
		for (XPConstraint constraint : consList) {
			if (returnMap.get(new Long(constraint.getRefTableId())) == null) {
				List<XPConstraint> tempList1 = new ArrayList<XPConstraint>();
				tempList1.add(constraint);
				currentSessionConstraints.add(constraint.getConstraintName());
				returnMap.put(new Long(constraint.getRefTableId()), tempList1);
			} else {
				List<XPConstraint> tempList = returnMap.get(new Long(constraint.getRefTableId()));
				tempList.add(constraint);
				currentSessionConstraints.add(constraint.getConstraintName());
			}
		}
		return returnMap;
	}

	/**
	 * Reads the ids of XPConstraint, ArcXMLConstraint and PartitionEntityConstraint elements.
	 * Elements of any other type count as id 0.
	 */
	private boolean checkConstraintExists(List constraintsList, long constraintId) {
		boolean constraintFound = false;
		for (int i = 0; i < constraintsList.size(); i++) {
			long existingConstraintId = 0;
			if (constraintsList.get(i) instanceof XPConstraint) {
				existingConstraintId = ((XPConstraint) constraintsList.get(i)).getConstraintId();
			} else if (constraintsList.get(i) instanceof ArcXMLConstraint) {
				existingConstraintId = ((ArcXMLConstraint) constraintsList.get(i)).getConstraintId();
			} else if (constraintsList.get(i) instanceof PartitionEntityConstraint) {
				existingConstraintId = ((PartitionEntityConstraint) constraintsList.get(i)).getConstraintId();
			}
			// With constraintId 0, an element of any other type matches, because it counts as id
			// 0.
			if (existingConstraintId == constraintId) {
				constraintFound = true;
				break;
			}
		}
		return constraintFound;
	}

	/**
	 * Groups constraints by referenced table. For a table outside the entity, it builds a sub
	 * query per constraint, joins them by UNION per left key and by OR across keys, and merges the
	 * result into a reference table. For a table inside the entity, it adds entity constraints
	 * instead. It needs parentEntity, productFamilyVersion and entityMetaTblIds set by an earlier
	 * call.
	 */
	public List<PartitionEntityRefTable> importPartitionEntityConstraints(List<XPConstraint> consList)
			throws Exception {
		HashMap<Long, List<XPConstraint>> tableConstraintsMap = sortConstraintsListPerTable(consList);
		List<PartitionEntityRefTable> retList = new ArrayList<PartitionEntityRefTable>();
		entityCreator = new AutomaticEntityCreator();
		for (Long rTable : tableConstraintsMap.keySet()) {
			List<XPConstraint> constraintsList = tableConstraintsMap.get(rTable);
			// Both sides are Long, so contains compares values through equals.
			if (entityMetaTblIds.contains(rTable) == false) {
				// Only load whereclause if table does not belong to the actual
				// entity
				String existingWC = EntityObjectsSQL.loadWhereClauseForRefTable(rTable.intValue(),
						parentEntity.getIdAsInt());
				WhereClause existingWCObj = null;
				if (existingWC != null) {
					existingWCObj = new WhereClause();
					existingWCObj.setFullSQL(existingWC);
				}
				HashMap<String, String> leftKeySqlMap = new HashMap<String, String>();
				// Every constraint in the group shares the same reference table, so the name from
				// any of them will do.
				String rTableName = "";
				for (XPConstraint constraint : constraintsList) {
					try {
						rTableName = constraint.getRTableName();

						// get the wherclause of each constraint and push it
						// into a map which sorts by leftkey

						Table metaTable = productFamilyVersion.getTableById(constraint.getMetaTableId());
						// The referenced table name qualifies the left key. createAliases maps
						// that name to R once the table is returned.
						WhereClause wcObj = buildWCObject(constraint.getRConcatCols(), constraint.getConcatCols(),
								constraint.getMetaTableName(), constraint.getRTableName(), metaTable
										.getParentSchema().getName(), constraint.getConsColumnsList(), constraint
										.getParentConsColumnsList());

						if (leftKeySqlMap.containsKey(wcObj.getLeftOfIn())) {
							String tempSQL = leftKeySqlMap.get(wcObj.getLeftOfIn());
							tempSQL += " UNION " + createSQLInCaseOfUnion(wcObj);
							leftKeySqlMap.put(wcObj.getLeftOfIn(), tempSQL);
						} else {
							leftKeySqlMap.put(wcObj.getLeftOfIn(), wcObj.getFullSQL());
						}
					} catch (Exception e) {
						// Reference tables finished before the failing constraint still get their
						// aliases rewritten. Then the error is thrown with the constraint name
						// appended.
						createAliases(retList);
						Exception ex = new Exception(
								(e.getMessage() + ", \n "
										+ " Error while processing constraints "
										+ constraint.getConstraintName()));
								MetaLogging.error(getClass(),ex.getMessage());
								ex.printStackTrace();
								throw ex;
					}
				}
				String retSql = "";
				for (String leftKey : leftKeySqlMap.keySet()) {
					// Example: keys (T.A) and (T.B) give "(T.A) IN ( ... ) OR (T.B) IN ( ... ) ".
					// The group order follows HashMap iteration.
					retSql += leftKeySqlMap.get(leftKey) + ") OR ";
				}
				if (retSql.endsWith("OR ") == true) {
					retSql = retSql.substring(0, retSql.lastIndexOf("OR"));
				}
				// Check if this reftable exists
				List<PartitionEntityRefTable> allEntRefTables = parentEntity.getEntityRefTables();
				PartitionEntityRefTable existingRefTable = null;
				for (PartitionEntityRefTable refTab : allEntRefTables) {
					if (refTab.getMetaTableId() == rTable.intValue()) {
						// Every reference table on the entity with this id is marked visited, not
						// just the first one.
						refTab.setVisited(true);// Mark the existing ref table as visited
						existingRefTable = refTab;
					}
				}
				// Existing where clause is combined with the new where clause.
				PartitionEntityRefTable refTbl = null;
				try {
					refTbl = createRefTableObject(existingWCObj, retSql, rTable.intValue(), rTableName, constraintsList);
				} catch (Exception e1) {
					throw new Exception(e1.getMessage()
							+ " , Failed to create reference table ");
				}
				if (refTbl != null) {
					retList.add(refTbl);
				}
			} else {
				// for entity we have to create XMLEntityConstraint objects
				List<PartitionEntityConstraint> entityConstraints = parentEntity.getPartitionEntityConstraints();
				for (XPConstraint constrt : constraintsList) {
					if (checkConstraintExists(entityConstraints, constrt.getConstraintId()) == false) {
						PartitionEntityConstraint arcXMLConstrt = new PartitionEntityConstraint(parentEntity, 0, "");
						arcXMLConstrt.setEntityId(parentEntity.getIdAsInt());
						arcXMLConstrt.setConstraintName(constrt.getConstraintName());
						arcXMLConstrt.setId(0L);
						arcXMLConstrt.setConstraintId(constrt.getConstraintId());
						arcXMLConstrt.setMetaTableName(constrt.getMetaTableName());
						arcXMLConstrt.setRTableName(constrt.getRTableName());
						arcXMLConstrt.setMetaTableId(constrt.getMetaTableId());
						arcXMLConstrt.setConstraintCondition(constrt.getConstraintCondition());
						arcXMLConstrt.setRefTableId(constrt.getRefTableId());
						// Both lookups must return at least one entry, or next() throws
						// NoSuchElementException. The first entry supplies the entity table id and
						// the alias.
						Map<Long, String>  childTableMap =  EntityObjectsSQL.loadXPEntityTableIdAndName(parentEntity.getIdAsInt(), constrt.getMetaTableId());  
						Map<Long, String>  parentTableMap =  EntityObjectsSQL.loadXPEntityTableIdAndName(parentEntity.getIdAsInt(), constrt.getRefTableId());  
						arcXMLConstrt.setChildEntityTableId(childTableMap.keySet().iterator().next());
						arcXMLConstrt.setParentEntityTableId(parentTableMap.keySet().iterator().next());
						arcXMLConstrt.setMetaTableAlias(childTableMap.values().iterator().next());
						arcXMLConstrt.setrTableAlias(parentTableMap.values().iterator().next());
						System.out.println("from import const checking table alias of child and parent"+arcXMLConstrt.getChildEntityTableId()+arcXMLConstrt.getMetaTableAlias());
						parentEntity.addPartitionEntityConstraint(arcXMLConstrt);
						// Flags the entity for each constraint added. Constraints already on the
						// entity are skipped by id.
						parentEntity.setChangedChildren(true);

					}
				}
			}
			MetaLogging.info(getClass(), "Processed table Id" + rTable);
		}
		createAliases(retList);
		return retList;
	}

	/**
	 * Through the list's iterator, removes reference tables whose id is null or 0, which marks
	 * them as unsaved. Null entries are skipped.
	 */
	private void clearEntityRefTables() {
		List<PartitionEntityRefTable> refTableList = new ArrayList<PartitionEntityRefTable>();
		refTableList = parentEntity.getEntityRefTables();
		if ((refTableList == null) || (refTableList.size() == 0))
			return;
		for (Iterator<PartitionEntityRefTable> refTabItr = refTableList.iterator(); refTabItr.hasNext();) {
			PartitionEntityRefTable refTab = refTabItr.next();
			if (refTab == null) {
				continue;
			}
			if (refTab.getId() == null || refTab.getId() == 0) {
				refTabItr.remove();
			}
		}
	}

	/**
	 * Gives each collected alias the next short name from aliasArr, in HashMap order. Each
	 * returned reference table's own name is mapped to R. Then all these replacements are applied
	 * to every returned table's clause. More keys than aliasArr holds make aliasArr[i++] throw.
	 */
	private void createAliases(List<PartitionEntityRefTable> retList) {
		Iterator<String> aliasKeys = aliasMap.keySet().iterator();
		int totalAliases = aliasMap.size();
		String[] aliasArr = { "Z", "Y", "W", "V", "U", "T", "S", "Q", "P", "O", "N", "M", "L", "K", "Z1", "Y1", "X1",
				"W1", "V1", "U1", "T1", "S1", "Q1", "P1", "O1", "N1", "M1", "L1", "K1", "Z2", "Y2", "X2", "W2", "V2",
				"U2", "T2", "S2", "Q2", "P2", "O2", "N2", "M2", "L2", "K2", "Z3", "Y3", "X3", "W3", "V3", "U3", "T3",
				"S3", "Q3", "P3", "O3", "N3", "M3", "L3", "K3", "Z4", "Y4", "X4", "W4", "V4", "U4", "T4", "S4", "Q4",
				"P4", "O4", "N4", "M4", "L4", "K4", "Z5", "Y5", "X5", "W5", "V5", "U5", "T5", "S5", "Q5", "P5", "O5",
				"N5", "M5", "L5", "K5" };
		int i = 0;
		while (aliasKeys.hasNext()) {
			String keyStr = aliasKeys.next();
			aliasMap.put(keyStr, aliasArr[i++]);

		}
		for (PartitionEntityRefTable tab : retList) {
			System.out.println("Alias for RefTable: " + tab.getMetaTableName() + " changed to R ");
			// Added after the lettering loop, so the reference table names get R in this call and
			// are not given a letter.
			aliasMap.put(tab.getMetaTableName(), "R");
		}
		for (PartitionEntityRefTable tab : retList) {
			String wc = tab.getWhereClause();
			aliasKeys = aliasMap.keySet().iterator();
			while (aliasKeys.hasNext()) {
				String keyStr = aliasKeys.next();
				// A name mapped to R is replaced only when followed by a dot and not preceded by a
				// word character, $ or #. Example: ORDERS.ID becomes R.ID, but S_ORDERS.ID is left
				// alone.
				if ("R".equals(aliasMap.get(keyStr))) {
					// For the ref table only qualified column references are replaced
					wc = wc.replaceAll("(?<![\\w$#])" + Pattern.quote(keyStr + "."),
							Matcher.quoteReplacement(aliasMap.get(keyStr) + "."));
				} else {
					// Other keys are replaced only where they stand as a whole identifier.
					wc = wc.replaceAll("(?<![\\w$#])" + Pattern.quote(keyStr) + "(?![\\w$#])",
							Matcher.quoteReplacement(aliasMap.get(keyStr)));
				}
			}
			tab.setWhereClause(wc);
		}
	}

	public static void cleanupUnSavedFilePartitionWhereClauseData() {
		// Both collections are static, so this reset affects every instance.
		retMap = new HashMap<Long, List<XPConstraint>>();
		currentSessionConstraints = new ArrayList<String>();
	}

	/**
	 * Gets the varchar.
	 * 
	 * @param alias
	 *            the alias
	 * @param column
	 *            the column
	 * @param consCols
	 *            the cons cols
	 * @param parentConsCols
	 *            the parent cons cols
	 * 
	 * @return the varchar
	 */
	private String getVarChar(String alias, String column, ArrayList consCols, ArrayList parentConsCols) {
		// Pairs consCols with parentConsCols by index, and the first pair that decides sets the
		// result. Equal types give alias.column. For a VARCHAR2 parent, a NUMBER child gives
		// to_char(alias.column) and a DATE child gives to_char(alias.column, 'mm/dd/yyyy'), while
		// any other child type moves on to the next pair. Any other parent type gives
		// alias.column. Empty lists return "".
		String retValue = "";
		for (int i = 0; i < consCols.size(); i++) {
			XMLConstraintColumn consCol = (XMLConstraintColumn) consCols.get(i);
			XMLConstraintColumn parentConsCol = (XMLConstraintColumn) parentConsCols.get(i);
			if (consCol.getDataType().equalsIgnoreCase(parentConsCol.getDataType())) {
				retValue = alias + "." + column;
				break;
			} else if (parentConsCol.getDataType().equals("VARCHAR2")) {
				if (consCol.getDataType().equalsIgnoreCase("NUMBER")) {
					retValue = "to_char(" + alias + "." + column + ")";
					break;
				} else if (consCol.getDataType().equalsIgnoreCase("DATE")) {
					retValue = "to_char(" + alias + "." + column + ", 'mm/dd/yyyy')";
					break;
				}
			} else {
				retValue = alias + "." + column;
				break;
			}
		}
		return retValue;
	}

}
