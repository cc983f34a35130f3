package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.ImportXMLConstraintsWizard;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.thinkmap.model.AssnTreeForEntityCreation;
import com.vallaza.thinkmap.model.AssnTreeTableBeanForXMLEntity;
import com.vallaza.thinkmap.model.ConstraintBeanForXMLEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @class ImportXMLEntityConstraints
 * @description Class responsible for importing entity constraints
 */
public class ImportXMLEntityConstraints {

	/**
	 * Created by both obtainRefTableData variants with this object as an argument; the ref tables
	 * they return come from its getRefTables.
	 */
	private ImportXMLConstraintsWizard wzrd;

	private ProductFamilyVersion pfv;

	/**
	 * Maps a table name to its meta table id, held as a String, taken from the first element that
	 * loadPFVTables returns; it stays null until an obtainRefTableData variant loads it, and
	 * importConstraintsFromRefTablesTab reads it.
	 */
	private HashMap namesIds;

	/**
	 * Entity whose reference tables and constraints are edited; most public entry points set it,
	 * and importXMLConstraints relies on an earlier call having done so.
	 */
	private ArcEntity parentEntity;

	/**
	 * Meta table ids of the entity's tables and interim tables, appended in the same steps as
	 * entityTblNames so equal indexes describe the same table.
	 */
	private List<Long> entityMetaTblIds;

	/**
	 * Names used throughout to decide whether a table belongs to the entity; once filled they are
	 * not rebuilt, even if parentEntity later changes.
	 */
	private List<String> entityTblNames;

	/**
	 * Supplies column-name parsing, constant checks and left-of-IN text; each import path makes a
	 * new one before building fragments, and the builders fail on null if none was made.
	 */
	private AutomaticEntityCreator entityCreator;

	private MetaMainFrame mainFrame;

	/**
	 * Parent-to-child edges for the meta table now being expanded; processConstraintsForWCCreation
	 * sets it, getDirectChilds reads it and clearClassObjects empties it.
	 */
	private List<WhereClause> whereClauseObjects;

	/**
	 * Static, so shared by every instance; only cleanupUnSavedFileArchiveWhereClauseData reassigns
	 * it.
	 */
	private static HashMap<Long, List<XMLConstraint>> retMap = new HashMap<Long, List<XMLConstraint>>();

	/**
	 * Static list of constraint names grouped by sortConstraintsListPerTable, shared across
	 * instances with repeats kept, until the cleanup method replaces it.
	 */
	private static List<String> currentSessionConstraints = new ArrayList<String>();

	/**
	 * Accumulator that the recursive getSql extends and returns; generateWhereClausePerTable
	 * empties it before each non-entity child.
	 */
	String sql = "";

	/**
	 * Every alias written into a fragment (schema_table) is registered here mapped to itself;
	 * createAliases later replaces the values with short names, and entries persist for the
	 * lifetime of the instance.
	 */
	HashMap<String, String> aliasMap = new HashMap<String, String>();

	/**
	 * Loads the version's tables for the entity, then opens the import wizard. A loading failure
	 * is logged and printed, namesIds keeps its previous value (null on a first call), and the
	 * wizard is still created.
	 */
	public List<ArcEntityRefTable> obtainRefTableData(MetaMainFrame parentFrame,
			ArcEntity entity) {
		mainFrame = parentFrame;
		parentEntity = entity;
		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();
		List listOfTables = null;
		// Must run before loadPFVTables because it fills entityMetaTblIds, which is passed there.
		getEntityTablesList();
		try {
			listOfTables = EntityObjectsSQL.loadPFVTables(pfv.getIdAsInt(),
					entityMetaTblIds);
			namesIds = (HashMap) listOfTables.get(0);
		} catch (Exception e) {
			MetaLogging.error(getClass(), "Error obtaining constraints:" + e.getMessage());
			System.out.println("Error loading tables in obtainRefTableData:"
					+ e.getMessage());
		}
		wzrd = new ImportXMLConstraintsWizard(parentFrame, pfv, this, new ArrayList<Table>(entity.getTables()));
		return wzrd.getRefTables();
	}

	/**
	 * Same setup as obtainRefTableData; the only difference is the extra true argument given to
	 * the wizard constructor.
	 */
	public List<ArcEntityRefTable> obtainRefTableDataForThinkmap(
			MetaMainFrame parentFrame, ArcEntity entity) {
		mainFrame = parentFrame;
		parentEntity = entity;
		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();
		List listOfTables = null;
		getEntityTablesList();
		try {
			listOfTables = EntityObjectsSQL.loadPFVTables(pfv.getIdAsInt(),
					entityMetaTblIds);
			namesIds = (HashMap) listOfTables.get(0);
		} catch (Exception e) {
			MetaLogging.error(getClass(), "Error obtaining constraints:" + e.getMessage());
			System.out.println("Error loading tables in obtainRefTableData:"
					+ e.getMessage());
		}
		wzrd = new ImportXMLConstraintsWizard(parentFrame, pfv, this, true, new ArrayList<Table>(entity
				.getTables()));
		return wzrd.getRefTables();
	}

	/**
	 * Joins the names as quoted SQL literals, for example A and B give 'A','B', and loads their
	 * constraints for this entity; pfv and parentEntity must already be set. An empty list leaves
	 * no comma, so substring(0, -1) throws, and a loading failure returns null.
	 */
	public List<String> getConstraintsForTables(List<String> tables) {
		String tablesStr = "";
		for (String name : tables) {
			tablesStr += "'" + name + "',";
		}
		tablesStr = tablesStr.substring(0, tablesStr.lastIndexOf(","));
		List<String> constraints = null;
		try {
			constraints = EntityObjectsSQL.loadConstraintsForTables(pfv.getIdAsInt(),
					tablesStr, parentEntity.getIdAsInt());
		} catch (Exception e) {
			MetaLogging.error(getClass(),
					"Error obtaining constraints in getConstraintsForTables:"
							+ e.getMessage());
			System.out.println("Error obtaining constraints in getConstraintsForTables:"
					+ e.getMessage());
		}
		return constraints;
	}

	/**
	 * For each ref table name, resolves its meta id, picks the loaded constraints whose R table
	 * name matches ignoring case, builds a where clause from them and merges it with any stored
	 * clause into a ref table object. Needs namesIds and pfv from an obtainRefTableData variant,
	 * and a non-empty constraints list for the same substring reason as getConstraintsForTables.
	 */
	public List<ArcEntityRefTable> importConstraintsFromRefTablesTab(
			List<String> rTables, List<String> constraints) throws Exception {
		String sql = "";
		List<XMLConstraint> constraintsList = null;
		for (String name : constraints) {
			sql += "'" + name + "',";
		}
		sql = sql.substring(0, sql.lastIndexOf(","));
		try {
			constraintsList = EntityObjectsSQL
					.loadConstraintsData(sql, pfv.getIdAsInt());
		} catch (Exception e) {
			throw e;
		}
		List<ArcEntityRefTable> retArcRefTables = new ArrayList<ArcEntityRefTable>();
		List<XMLConstraint> allConsForATable = null;
		for (String tableName : rTables) {
			// Holds -1 only until the lookup below succeeds; a failed lookup skips the table.
			long rMetaTableId = -1;
			try {
				// A name missing from namesIds yields a null String, which makes the Long
				// constructor throw; that, or a null namesIds, is logged and the table is skipped.
				rMetaTableId = new Long((String) namesIds.get(tableName)).longValue();
			} catch (Exception ex) {
				MetaLogging
						.error(
								getClass(),
								"importConstraintsFromRefTablesTab()",
								"meta table Id "
										+ "for table name " + tableName + " not found");
				continue;
			}
			allConsForATable = new ArrayList<XMLConstraint>();
			for (XMLConstraint constraint : constraintsList) {
				if (constraint.getRTableName().equalsIgnoreCase(tableName)) {
					allConsForATable.add(constraint);
				}
			}
			// A load failure surfaces here as a RuntimeException that ends the whole import.
			String existingWhereClause = getWhereClauseForRefTable(rMetaTableId);
			WhereClause existingWCObj = null;
			if (existingWhereClause != null) {
				existingWCObj = new WhereClause();
				existingWCObj.setFullSQL(existingWhereClause);
			}
			// Yields an empty string when no constraint matched this table or none produced a
			// clause; the ref table is still created or extended with it.
			String generatedWhereClause = processConstraintsForWCCreation(allConsForATable);
			ArcEntityRefTable refTbl = createRefTableObject(existingWCObj,
					generatedWhereClause, rMetaTableId, tableName, allConsForATable);
			if (refTbl != null) {
				retArcRefTables.add(refTbl);
			}
		}
		// Runs after all tables are built, so one alias assignment covers every clause in the
		// result.
		createAliases(retArcRefTables);
		return retArcRefTables;
	}

	/**
	 * Builds one nested where clause by following a chain of constraints from the selected table
	 * down through child meta tables, then attaches it to the reference table named by the first
	 * bean. Each fragment ends in an open subquery followed by WHERE, so the next fragment becomes
	 * its condition.
	 */
	public List<ArcEntityRefTable> importConstraintsFromThinkMap(
			List<XMLConstraint> constraintBeans, ArcEntity parentEntity, String selectedTbl)
			throws Exception {
		List<ArcEntityRefTable> retArcRefTables = new ArrayList<ArcEntityRefTable>();
		entityCreator = new AutomaticEntityCreator();
		this.parentEntity = parentEntity;
		String finalSql = "";
		String constraintSql = "";
		HashMap<String, XMLConstraint> constraintsList = null;
		for (XMLConstraint xmlCons : constraintBeans) {
			// Ids are joined by commas, for example 12 and 15 give 12,15; an empty bean list makes
			// the substring below throw.
			constraintSql += xmlCons.getConstraintId() + ",";
		}
		constraintSql = constraintSql.substring(0, constraintSql.lastIndexOf(","));
		try {
			// The returned map is looked up by table name: first under selectedTbl, then each next
			// constraint under the previous constraint's meta table name.
			constraintsList = EntityObjectsSQL.loadConstraintsData(constraintSql);
		} catch (Exception e) {
			throw e;
		}
		// start from the constraint of the selected table
		XMLConstraint firstConstraint = constraintsList.get(selectedTbl);
		WhereClause retWc = null;
		// first is true only here, so the left side keeps the bare parent table name; later links
		// qualify it as schema_table.
		retWc = buildWCObjectForThinkMap(firstConstraint.getRConcatCols(),
				firstConstraint.getConcatCols(), firstConstraint.getMetaTableName(),
				firstConstraint.getRTableName(), firstConstraint.getChildSchemaName(),
				firstConstraint.getConsColumnsList(),
				firstConstraint.getParentConsColumnsList(), firstConstraint
						.getParentSchemaName(), true);
		// generateSQL leaves the subquery's parenthesis open, so appending WHERE makes the next
		// link a condition inside it.
		finalSql += retWc.getFullSQL() + " WHERE ";
		// follow the chain of constraints through each child meta table
		XMLConstraint constraint = constraintsList.get(firstConstraint.getMetaTableName());
		while (true) {
			// The chain stops at the first meta table name with no constraint stored under it.
			if (constraint == null) {
				break;
			}
			try {
				retWc = buildWCObjectForThinkMap(constraint.getRConcatCols(), constraint
						.getConcatCols(), constraint.getMetaTableName(), constraint
						.getRTableName(), constraint.getChildSchemaName(), constraint
						.getConsColumnsList(), constraint.getParentConsColumnsList(),
						constraint.getParentSchemaName(), false);
				if (retWc != null) {
					finalSql += retWc.getFullSQL() + " WHERE ";
				}
				constraint = constraintsList.get(constraint.getMetaTableName());
			} catch (Exception e) {
				MetaLogging.error(getClass(),
						"Error building whereclause in importConstraintsFromThinkMap:"
								+ e.getMessage());
				System.out
						.println("Error building whereclause in importConstraintsFromThinkMap:"
								+ e.getMessage());
				e.printStackTrace();
				throw e;
			}
		}

		// The last link leaves a dangling WHERE with nothing after it, which is cut here.
		if (finalSql.endsWith("WHERE ")) {
			finalSql = finalSql.substring(0, finalSql.lastIndexOf("WHERE "));
		}
		// Closes the open subqueries with one parenthesis per bean; the count matches when the
		// chain visited as many constraints as beans were passed.
		for (int i = 0; i < constraintBeans.size(); i++) {
			finalSql += ")";
		}
		// Only the first bean is recorded as a constraint, and its ref table id and R table name
		// pick the ref table that receives the clause.
		XMLConstraint refTblDirectChild = constraintBeans.get(0);
		List<XMLConstraint> xmlConstraints = new ArrayList<XMLConstraint>();
		xmlConstraints.add(refTblDirectChild);
		String existingWhereClause = getWhereClauseForRefTable(refTblDirectChild
				.getRefTableId());
		WhereClause existingWCObj = null;
		if (existingWhereClause != null) {
			existingWCObj = new WhereClause();
			existingWCObj.setFullSQL(existingWhereClause);
		}
		ArcEntityRefTable refTbl = createRefTableObject(existingWCObj, finalSql,
				refTblDirectChild.getRefTableId(), refTblDirectChild.getRTableName(),
				xmlConstraints);
		retArcRefTables.add(refTbl);
		createAliases(retArcRefTables);
		return retArcRefTables;
	}

	/**
	 * Finds the entity's ref table with the given meta id or creates one, appends the clause with
	 * OR, and registers each constraint not yet on that ref table both there and on the entity.
	 * For example, a stored clause A and a new clause B give "A OR B". It never returns null.
	 */
	private ArcEntityRefTable createRefTableObject(WhereClause existingObj, String wc,
			long rMetaTableId, String rMetaTableName, List<XMLConstraint> xmlConstraints) {
		List<ArcEntityRefTable> entityRefTbls = parentEntity.getEntityRefTables();
		ArcEntityRefTable arcRefTable = null;
		for (ArcEntityRefTable refTbl : entityRefTbls) {
			if (refTbl.getMetaTableId() == rMetaTableId) { // found entity reference table
				arcRefTable = refTbl;
				break;
			}
		}
		// A new object starts from the stored clause when one exists, so the stored text comes
		// first.
		if (arcRefTable == null) { // not found, create ref table object
			arcRefTable = new ArcEntityRefTable(parentEntity, 0);
			arcRefTable.setEntityId(parentEntity.getIdAsInt());
			arcRefTable.setMetaTableId(rMetaTableId);
			arcRefTable.setMetaTableName(rMetaTableName);
			if (existingObj != null) {
				arcRefTable.setWhereClause(existingObj.getFullSQL() + " OR " + wc);
			} else {
				arcRefTable.setWhereClause(wc);
			}
		} else {
			// Both branches append the same way; only a ref table that already has an id is
			// flagged modified and changed-children.
			if (arcRefTable.getId() == null) {
				arcRefTable.setWhereClause(arcRefTable.getWhereClause() + " OR " + wc);
			} else {
				arcRefTable.setWhereClause(arcRefTable.getWhereClause() + " OR " + wc);
				arcRefTable.setModified(true);
				arcRefTable.setChangedChildren(true);
			}
		}
		// get constraints attached to this ref table
		List<ArcXMLConstraint> existingConstraints = arcRefTable.getXmlConstraints();
		for (XMLConstraint constraint : xmlConstraints) {
			// if constraint does not exist in reference table object
			if (!checkConstraintExists(existingConstraints, constraint.getConstraintId())) {
				ArcXMLConstraint constrt = new ArcXMLConstraint(arcRefTable, 0);
				constrt.setEntityId(parentEntity.getIdAsInt());
				constrt.setConstraintName(constraint.getConstraintName());
				constrt.setId(0L);
				constrt.setConstraintId(constraint.getConstraintId());
				constrt.setMetaTableName(constraint.getMetaTableName());
				constrt.setRTableName(constraint.getRTableName());
				arcRefTable.addXMLConstraints(constrt); // add to reference table object
				// create arc constraint object
				ArcXMLConstraint entityConstr = new ArcXMLConstraint(parentEntity, 0);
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
	 * Returns the clause stored for the ref table under the current entity, or null when none is
	 * stored; a load failure is printed and rethrown unchecked with the cause kept.
	 */
	private String getWhereClauseForRefTable(long refTableId) {
		String whereClause = null;
		try {
			whereClause = EntityObjectsSQL.loadWhereClauseForRefTable(refTableId,
					parentEntity.getIdAsInt());
		} catch (Exception e) {
			System.out.println("Error Loading Where clause for ref table "
					+ refTableId + ":" + e.getMessage());
			throw new RuntimeException("Error Loading Where clause for ref table "
					+ refTableId + ":" + e.getMessage(), e);
		}
		return whereClause;
	}

	/**
	 * Builds the where clause for one ref table from its constraints. Each constraint becomes a
	 * fragment; if its meta table is outside the entity, that table's stored hierarchy is expanded
	 * under WHERE, otherwise only the constraint condition is added. Fragments with the same left
	 * side are merged with UNION, and the groups are closed with ")" and joined with OR.
	 */
	private String processConstraintsForWCCreation(List<XMLConstraint> constraints)
			throws Exception {
		// Fills the entity table names if not cached yet; the branch below depends on them.
		getEntityTablesList();
		entityCreator = new AutomaticEntityCreator();
		WhereClause wcObj = null;
		StringBuffer strBuf = new StringBuffer(" ");
		HashMap<String, String> leftKeySQLMap = new HashMap<String, String>();
		for (XMLConstraint constraint : constraints) {
			List<WhereClause> listOfWCs = new ArrayList<WhereClause>();
			Table metaTable = pfv.getTableById(constraint.getMetaTableId());
			// R is passed as the parent table name for the left of IN, the same name createAliases
			// gives ref tables.
			WhereClause mainObject = buildWCObject(constraint.getRConcatCols(),
					constraint.getConcatCols(), metaTable.getName(), "R",
					metaTable.getParentSchema().getName(), constraint
							.getConsColumnsList(), constraint
							.getParentConsColumnsList());
			mainObject.setConstraintCondition(constraint.getConstraintCondition());
			if (!entityTblNames.contains(metaTable.getName())) {
				try {
					// A failure to load dependents is printed and ignored, and this constraint is
					// still processed.
					metaTable.loadDependents();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With a condition X = 1 this becomes " WHERE X = 1 AND ", so the generated child
				// clause is ANDed with it.
				String constraintCondition = " WHERE ";
				if (mainObject.getConstraintCondition() != null
						&& mainObject.getConstraintCondition().trim().length() > 0) {
					constraintCondition += mainObject.getConstraintCondition() + " AND ";
				}
				// processTable returns null when the table has no stored clause; the list then
				// stays empty, the generated clause is empty, and this constraint adds nothing.
				List<WhereClause> retList = processTable(metaTable);
				if (retList != null) {
					listOfWCs.addAll(retList);
				}
				// Must be set before generateWhereClausePerTable, since getDirectChilds reads it.
				whereClauseObjects = listOfWCs;
				String retWClause = generateWhereClausePerTable(mainObject);
				if (retWClause.trim().length() > 0) {
					// A repeated left side appends only select and from after UNION, because the
					// left of IN is shared with the earlier fragment.
					if (leftKeySQLMap.containsKey(mainObject.getLeftOfIn())) {
						String value = leftKeySQLMap.get(mainObject.getLeftOfIn());
						value += " UNION "
								+ createSQLInCaseOfUnion(mainObject)
								+ constraintCondition + retWClause;
						leftKeySQLMap.put(mainObject.getLeftOfIn(), value);
					} else {
						leftKeySQLMap.put(mainObject.getLeftOfIn(), mainObject.getFullSQL()
								+ constraintCondition + retWClause);
					}
				}
			} else {
				// An entity table needs no expansion, so the condition, if any, stands alone
				// without a trailing AND.
				String constraintCondition = "";
				if (mainObject.getConstraintCondition() != null
						&& mainObject.getConstraintCondition().trim().length() > 0) {
					constraintCondition += " WHERE "
							+ mainObject.getConstraintCondition();
				}
				if (leftKeySQLMap.containsKey(mainObject.getLeftOfIn())) {
					String value = leftKeySQLMap.get(mainObject.getLeftOfIn());
					value += " UNION " + createSQLInCaseOfUnion(mainObject)
							+ constraintCondition;
					leftKeySQLMap.put(mainObject.getLeftOfIn(), value);
				} else {
					leftKeySQLMap.put(mainObject.getLeftOfIn(), mainObject.getFullSQL()
							+ constraintCondition);
				}
			}
			// Resets recursion state so visited edges and the accumulator from one constraint do
			// not leak into the next.
			clearClassObjects();
		}
		String retSql = "";
		// HashMap iteration order is unspecified, so the order of the OR groups can differ between
		// runs.
		for (String leftKey : leftKeySQLMap.keySet()) {
			retSql += leftKeySQLMap.get(leftKey) + ") OR ";
		}
		// Removes only the last "OR", leaving the clause ending in ") "; with no groups the result
		// is the empty string.
		if (retSql.endsWith("OR ")) {
			retSql = retSql.substring(0, retSql.lastIndexOf("OR"));
		}
		return retSql;
	}

	/**
	 * Nulls the recursion fields as well as emptying them, so getSql may only run after
	 * generateWhereClausePerTable creates them again.
	 */
	private void clearClassObjects() {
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
	 * Maps a child table to the parent tables whose edge into it has already been expanded;
	 * checkifAlreadyExists reads it in both directions.
	 */
	HashMap<String, List<String>> alreadyExecutedChildren = null;

	/**
	 * Left-of-IN strings already written into the current accumulator, deciding between writing a
	 * new fragment and extending the previous one with UNION.
	 */
	List<String> sameLeftIn = null;

	/**
	 * Expands the children of the fragment's child table into one clause. Non-entity children are
	 * walked recursively through getSql, each with fresh visited state, and are dropped if that
	 * yields nothing; entity children contribute their fragment and condition only. Results
	 * sharing a left side are merged with UNION, then closed and ORed as in
	 * processConstraintsForWCCreation.
	 */
	private String generateWhereClausePerTable(WhereClause mainObject) {
		List<WhereClause> directChildren = getDirectChilds(mainObject.getChildTable());
		List<WhereClause> nonEntityChildren = new ArrayList<WhereClause>();
		List<WhereClause> entityChildren = new ArrayList<WhereClause>();
		HashMap<String, String> leftKeySQLMap = new HashMap<String, String>();
		String tableSQL = "";
		for (WhereClause child : directChildren) {
			if (!entityTblNames.contains(child.getChildTable())) {
				nonEntityChildren.add(child);
			} else {
				entityChildren.add(child);
			}
		}
		for (WhereClause object : nonEntityChildren) {
			this.sql = "";
			// Fresh state per child means an edge visited under one child can still be visited
			// under another.
			alreadyExecutedChildren = new HashMap<String, List<String>>();
			sameLeftIn = new ArrayList<String>();
			// The local sql shadows the field; getSql writes to the field and returns it.
			String sql = this.getSql(object);
			if (sql.trim().length() > 0) {

				// Drops the trailing "OR " left by getSql's last closing step.
				if (sql.endsWith("OR ")) {
					sql = sql.substring(0, sql.lastIndexOf("OR"));
				}
				if (leftKeySQLMap.containsKey(object.getLeftOfIn())) {// another child already
																		// uses the same left
																		// side of IN
					String value = leftKeySQLMap.get(object.getLeftOfIn());
					value += " UNION " + createSQLInCaseOfUnion(object) + " WHERE "
							+ sql;
					leftKeySQLMap.put(object.getLeftOfIn(), value);
				} else {
					leftKeySQLMap.put(object.getLeftOfIn(), object.getFullSQL()
							+ " WHERE " + sql);
				}
			}
		}
		for (WhereClause child : entityChildren) {
			String constraintCondition = "";
			if (child.getConstraintCondition() != null
					&& child.getConstraintCondition().trim().length() > 0) {
				constraintCondition += " WHERE " + child.getConstraintCondition();
			}
			if (leftKeySQLMap.containsKey(child.getLeftOfIn())) {// another child already
																	// uses the same left side
																	// of IN
				String value = leftKeySQLMap.get(child.getLeftOfIn());
				value += " UNION " + createSQLInCaseOfUnion(child) + constraintCondition;
				leftKeySQLMap.put(child.getLeftOfIn(), value);
			} else {
				leftKeySQLMap.put(child.getLeftOfIn(), child.getFullSQL()
						+ constraintCondition);
			}
		}
		for (String leftKey : leftKeySQLMap.keySet()) {
			tableSQL += leftKeySQLMap.get(leftKey) + ") OR ";
		}
		if (tableSQL.endsWith("OR ")) {
			tableSQL = tableSQL.substring(0, tableSQL.lastIndexOf("OR"));
		}
		return tableSQL;
	}

	/**
	 * Returns the edges whose parent table equals tblName ignoring case, in whereClauseObjects
	 * order.
	 */
	private List<WhereClause> getDirectChilds(String tblName) {
		List<WhereClause> children = new ArrayList<WhereClause>();
		for (WhereClause object : whereClauseObjects) {
			if (object.getParentTable().equalsIgnoreCase(tblName)) {
				children.add(object);
			}
		}
		return children;
	}

	/**
	 * Depth-first walk that appends each unvisited child edge to the sql field and recurses into
	 * it. A child is written as its full fragment plus WHERE, or, when its left side was used
	 * before, as a UNION of select and from spliced into the previous group. After recursion the
	 * group is closed; if nothing was added the dangling WHERE or AND is cut, so a leaf fragment F
	 * becomes "F  ) OR ".
	 */
	private String getSql(WhereClause wcObj) {
		List<WhereClause> children = getDirectChilds(wcObj.getChildTable());
		// Records the edge just entered (child table, parent table) before visiting its children.
		if (alreadyExecutedChildren.get(wcObj.getChildTable()) != null) {
			List<String> vals = alreadyExecutedChildren.get(wcObj.getChildTable());
			if (vals.contains(wcObj.getParentTable())) {
			} else {
				vals.add(wcObj.getParentTable());
				alreadyExecutedChildren.put(wcObj.getChildTable(), vals);
			}
		} else {
			List<String> vals = new ArrayList<String>();
			vals.add(wcObj.getParentTable());
			alreadyExecutedChildren.put(wcObj.getChildTable(), vals);
		}
		// Sorting puts children with equal left sides next to each other, so the UNION splice
		// follows right after the first of them.
		children = sortChildrenByLeftOfIn(children);
		for (WhereClause child : children) {
			// Skips an edge already expanded in either direction, which stops the recursion from
			// cycling.
			if (!checkifAlreadyExists(child)) {
				System.out.println(child.getChildTable());
				if (sameLeftIn.contains(child.getLeftOfIn())) {
					// Right after WHERE a new condition begins, so the full fragment is written
					// even though its left side was seen before.
					if (sql.endsWith("WHERE ")) {
						sql += child.getFullSQL();
					} else {
						// Cuts at the last ")" to reopen the previous group so the UNION below
						// joins inside it; for example "F  ) OR " becomes "F  " before " UNION
						// SELECT ... FROM ..." is added.
						if (sql.endsWith("OR ") || sql.endsWith(")")) {
							sql = sql.substring(0, sql.lastIndexOf(")"));
						}
						sql += " UNION " + createSQLInCaseOfUnion(child);
					}
				} else {
					sameLeftIn.add(child.getLeftOfIn());
					sql += child.getFullSQL();
				}
				if (child.getConstraintCondition() != null
						&& child.getConstraintCondition().trim().length() > 0) {
					sql += " WHERE " + child.getConstraintCondition() + " AND ";
				} else {
					sql += " WHERE ";
				}
				// Recurses with the field as accumulator; the returned value is that same field.
				sql = this.getSql(child);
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
		}
		return sql;
	}

	/**
	 * Sorts the given list in place by natural, case-sensitive String order of the left of IN; the
	 * list comes fresh from getDirectChilds, so whereClauseObjects keeps its order.
	 */
	private List<WhereClause> sortChildrenByLeftOfIn(List<WhereClause> childs) {
		Collections.sort(childs, new Comparator<WhereClause>() {

			@Override
			public int compare(WhereClause o1, WhereClause o2) {
				return o1.getLeftOfIn().compareTo(o2.getLeftOfIn());
			}
		});
		return childs;
	}

	/**
	 * Select and from parts without the left side and IN, the form appended after UNION.
	 */
	private String createSQLInCaseOfUnion(WhereClause searchWCObj) {
		String fullSql = searchWCObj.getSelectClause() + " "
				+ searchWCObj.getFromClause();
		return fullSql;
	}

	/**
	 * True when the edge between the two tables was already expanded in either direction.
	 */
	private boolean checkifAlreadyExists(WhereClause wcObj) {
		if (alreadyExecutedChildren.get(wcObj.getChildTable()) != null) {
			List<String> vals = alreadyExecutedChildren.get(wcObj.getChildTable());
			if (vals.contains(wcObj.getParentTable())) {
				return true;
			}
		}
		if (alreadyExecutedChildren.get(wcObj.getParentTable()) != null) {
			List<String> vals = alreadyExecutedChildren.get(wcObj.getParentTable());
			if (vals.contains(wcObj.getChildTable())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the table has no stored where clause. A loading failure is thrown to the
	 * caller.
	 */
	private List<WhereClause> processTable(Table metaTable) {
		List<WhereClause> wcObjs = new ArrayList<WhereClause>();
		try {
			// The meta table's id is used as a ref table id of the current entity; only tables
			// that already have a stored clause are expanded.
			String whereClause = getWhereClauseForRefTable(metaTable.getIdAsInt());
			if (whereClause != null) { // proceed only if table has a corresponding where
										// clause
				AssnTreeForEntityCreation assnTree = new AssnTreeForEntityCreation(
						DatabaseConnection.getAmHomeConn().getConnection());
				List<AssnTreeTableBeanForXMLEntity> tablesList = assnTree
						.getChildHierarchy(pfv.getIdAsInt(), metaTable.getName(), 0, 0,
								metaTable.getIdAsInt(), true, 0L,
								"ALLOW_DISABLED_CONSTRAINTS", entityMetaTblIds,
								parentEntity.getIdAsInt());
				wcObjs = processTreeList(tablesList, metaTable);
			} else {
				wcObjs = null;
				System.out
						.println(metaTable.getName()
								+ " - does not have an entry in xa_entity_ref_tables,hence where clause cannot be generated");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including the unchecked one from getWhereClauseForRefTable, is wrapped
			// again in a RuntimeException.
			throw new RuntimeException(e);
		}
		return wcObjs;
	}

	/**
	 * Turns a table hierarchy into parent-to-child WhereClause edges. Tables reachable only
	 * through entity tables are pruned first, and a root bean for the parent table is put at the
	 * front of both lists. Each remaining non-entity table is then paired with every other table
	 * whose constraint names it as parent; the edge is kept when the constraint's own table is an
	 * entity table or the child has a stored, non-blank clause. A repeated child:parent pair is
	 * merged into one edge by buildWhereClause.
	 */
	private List<WhereClause> processTreeList(
			List<AssnTreeTableBeanForXMLEntity> tablesList, Table parentTable)
			throws Exception {
		List<AssnTreeTableBeanForXMLEntity> nonEntityTbls = getNonEntityTables(tablesList);
		AssnTreeTableBeanForXMLEntity rootTable = new AssnTreeTableBeanForXMLEntity();
		rootTable.setTableName(parentTable.getName());
		rootTable.setLevel(0);
		rootTable.setTableId(parentTable.getIdAsInt());
		rootTable.setTableOwner(parentTable.getParentSchema().getName());
		// This inserts into the caller's list as well.
		tablesList.add(0, rootTable);
		nonEntityTbls.add(0, rootTable);
		String sql = "";
		List<WhereClause> wcObjs = new ArrayList<WhereClause>();
		HashMap<String, WhereClause> objectsMap = new HashMap<String, WhereClause>();
		// Counts outer iterations, so an edge's level is the 1-based position of its parent in
		// nonEntityTbls, with the root at 1.
		int level = 0;

		for (AssnTreeTableBeanForXMLEntity child1 : nonEntityTbls) {
			level++;
			for (AssnTreeTableBeanForXMLEntity child2 : tablesList) {
				// A table is never paired with itself, compared by id.
				if (child1.getTableId() == child2.getTableId()) {
					continue;
				}
				List<ConstraintBeanForXMLEntity> constraintsList = child2
						.getConstraintBeanList();
				for (ConstraintBeanForXMLEntity cons : constraintsList) {
					// Matches parent names case-sensitively, unlike the ignore-case checks
					// elsewhere.
					if (cons.getParentTableName().equals(child1.getTableName())) {
						if (entityTblNames.contains(cons.getTblName())) {
							WhereClause wcObj = buildWhereClause(
									cons.getParentConsCols(), cons.getChildConsCols(),
									objectsMap, child2.getTableName(), child1
											.getTableName(), wcObjs, child1
											.getTableOwner(), child2.getTableOwner(),
									cons.getConsCols(), cons.getRMetaConsCols());
							wcObj.setLevel(level);
							wcObj.setConstraintCondition(cons.getConstraintCondition());
							wcObjs.add(wcObj);
							// The child:parent key lets buildWhereClause find an earlier edge for
							// the same pair.
							objectsMap.put(child2.getTableName() + ":"
									+ child1.getTableName(), wcObj);
						} else {
							try {
								String retClause = EntityObjectsSQL
										.loadWhereClauseForRefTable(child2.getTableId(),
												parentEntity.getIdAsInt());
								if (retClause != null
										&& retClause.trim().length() > 0) {
									WhereClause wcObj = buildWhereClause(
											cons.getParentConsCols(), cons
													.getChildConsCols(), objectsMap, child2
													.getTableName(), child1.getTableName(),
											wcObjs, child1.getTableOwner(), child2
													.getTableOwner(), cons
													.getConsCols(), cons
													.getRMetaConsCols());
									wcObj.setLevel(level);
									wcObj.setConstraintCondition(cons
											.getConstraintCondition());
									wcObjs.add(wcObj);
									objectsMap.put(child2.getTableName() + ":"
											+ child1.getTableName(), wcObj);
								}
							} catch (Exception e) {
								// A load failure for one child is printed and that child is
								// skipped.
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return wcObjs;
	}

	/**
	 * Builds the edge for childTable under parentTable. When an edge for the same pair exists, it
	 * is removed from wcObjs and its SQL is parsed and widened: the new parent columns join the
	 * left side and the new child columns join the select list, giving a multi-column IN. For
	 * example a left side (S_P.A) plus parent column B becomes (S_P.A,S_P.B). Otherwise a new
	 * fragment is built with the parent qualified as schema_table.
	 */
	private WhereClause buildWhereClause(String parentConcatCols,
			String childConcatCols, HashMap<String, WhereClause> existingWCObjs,
			String childTable, String parentTable, List<WhereClause> wcObjs,
			String parentSchema, String childSchema, ArrayList consCols,
			ArrayList parentConsCols) throws Exception {
		WhereClause wcObj = existingWCObjs
				.get(childTable + ":" + parentTable);
		WhereClause builtObj = null;
		if (wcObj != null) {
			wcObjs.remove(wcObj);
			ArrayList<String> rColumns = entityCreator
					.getConsColumnNames(parentConcatCols);
			ArrayList<String> concatColumns = entityCreator
					.getConsColumnNames(childConcatCols);
			ArrayList consColumns = new ArrayList();
			ArrayList rconsColumns = new ArrayList();
			String whereClause = wcObj.getFullSQL();

			Pattern pattern = Pattern.compile(" IN ");
			// Needs " IN " in the previous SQL; element 0 is the left side and element 1 the
			// subquery.
			String[] inSplit = pattern.split(whereClause);
			String leftOfParentIN = inSplit[0];
			String rightOfParentIN = inSplit[1];

			// Parentheses are stripped so more columns can be appended before the left side is
			// wrapped again.
			leftOfParentIN = leftOfParentIN.replaceAll("\\(", "");
			leftOfParentIN = leftOfParentIN.replaceAll("\\)", "");

			pattern = Pattern.compile(" FROM ");
			String[] rightOfParentINSplitElements = pattern.split(rightOfParentIN);
			String leftOfFROM = rightOfParentINSplitElements[0];

			pattern = Pattern.compile("SELECT");
			// Element 1 is the previous select list, the text between SELECT and FROM.
			String[] leftOfFROMSplitElements = pattern.split(leftOfFROM);

			leftOfParentIN = leftOfParentIN + ",";
			for (int i = 0; i < rColumns.size(); i++) {
				leftOfParentIN += parentSchema + "_" + parentTable + "."
						+ rColumns.get(i) + ",";
				aliasMap.put(parentSchema + "_" + parentTable, parentSchema + "_"
						+ parentTable);
			}
			leftOfParentIN = leftOfParentIN.substring(0, leftOfParentIN
					.lastIndexOf(","));

			String fromColumns = leftOfFROMSplitElements[1] + ",";
			for (int i = 0; i < concatColumns.size(); i++) {
				// Constant columns go in as the value getConstantVal returns; others go through
				// getVarChar for type conversion.
				if (entityCreator.checkIfConstant(consCols, concatColumns.get(i))) {
					String val = getConstantVal(consCols, concatColumns.get(i));
					fromColumns += val + ",";
				} else {
					fromColumns += getVarChar(childSchema + "_" + childTable,
							concatColumns.get(i), consCols, parentConsCols) + ",";
					aliasMap.put(childSchema + "_" + childTable, childSchema + "_"
							+ childTable);
				}
			}
			fromColumns = fromColumns.substring(0, fromColumns.lastIndexOf(","));
			StringBuffer leftOfInBuf = new StringBuffer();
			leftOfInBuf.append("(");
			leftOfInBuf.append(leftOfParentIN);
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
			// New pair: the parent is qualified as schema_table, and that alias is registered
			// below.
			builtObj = buildWCObject(parentConcatCols, childConcatCols, childTable,
					parentSchema + "_" + parentTable, childSchema, consCols,
					parentConsCols);
			aliasMap.put(parentSchema + "_" + parentTable, parentSchema + "_"
					+ parentTable);
		}
		builtObj.setParentTable(parentTable);
		builtObj.setChildTable(childTable);
		return builtObj;
	}

	/**
	 * Builds " SELECT " followed by the child columns separated by " , ", quoting constants and
	 * passing others through getVarChar. The last comma and what follows it are cut, leaving a
	 * trailing space; an empty column list has no comma and throws.
	 */
	private String createSelectClause(String alias, ArrayList<String> consColumns,
			ArrayList consCols, ArrayList parentConsCols) throws Exception {
		StringBuffer selectClauseBuf = new StringBuffer();
		selectClauseBuf.append(" SELECT ");
		for (int i = 0; i < consColumns.size(); i++) {
			String column = consColumns.get(i);
			if (entityCreator.checkIfIsConstant(consCols, column)) {
				// Receives the name list rather than consCols; its String entries match neither
				// column type, so the value comes back unchanged and getQuotedVal quotes it once.
				String val = getConstantVal(consColumns, column);
				selectClauseBuf.append(getQuotedVal(val) + " , ");
			} else if (column.equalsIgnoreCase("")) {
				throw new Exception(" Column Name Empty, "
						+ "error while processing concat_cons_columns of ");
			} else {
				selectClauseBuf.append(getVarChar(alias, column, consCols, parentConsCols)
						+ " , ");
			}
		}
		String selectClause = selectClauseBuf.toString();
		selectClause = selectClause.substring(0, selectClause.lastIndexOf(","));
		return selectClause;
	}

	/**
	 * Returns value quoted when a constant entry matches it ignoring case: a ConstraintColumn with
	 * no column id, or an XMLConstraintColumn with column id 0. The first branch quotes the
	 * argument and the second the stored value, so their letter case can differ. No match, or a
	 * null list, returns value unchanged.
	 */
	protected String getConstantVal(ArrayList consColumns, String value) {
		Object col = null;
		if (consColumns != null) {
			for (int i = 0; i < consColumns.size(); i++) {
				col = consColumns.get(i);
				if (col instanceof ConstraintColumn) {
					if (((ConstraintColumn) col).getColumnId() == null
							&& value.equalsIgnoreCase(((ConstraintColumn) col)
									.getConstantValue())) {
						return getQuotedVal(value);
					}
				} else if (col instanceof XMLConstraintColumn) {
					XMLConstraintColumn xmlConsCol = (XMLConstraintColumn) col;
					if (xmlConsCol.getColumnId() == 0
							&& value.equalsIgnoreCase(xmlConsCol.getConstantValue())) {
						return getQuotedVal(xmlConsCol.getConstantValue());
					}
				}
			}
		}
		return value;
	}

	/**
	 * For example abc becomes 'abc'; null stays null.
	 */
	protected String getQuotedVal(String value) {
		if (value != null) {
			value = "'" + value + "'";
		}
		return value;
	}

	/**
	 * Builds a fresh fragment: the left of IN from the parent table and its columns, a select list
	 * on the child's schema_table alias, and the from clause, then assembles the full SQL.
	 * parentTable is used as given, so callers pass R, a schema_table alias or a plain table name.
	 */
	private WhereClause buildWCObject(String parentConcatCols, String childConcatCols,
			String childTable, String parentTable, String childSchema,
			ArrayList consCols, ArrayList parentConsCols) throws Exception {
		ArrayList<String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
		ArrayList<String> concatColumns = entityCreator
				.getConsColumnNames(childConcatCols);
		ArrayList consColumns = new ArrayList();
		WhereClause wcObj = new WhereClause();
		wcObj.setLeftOfIn(entityCreator.createLeftOfIN(parentTable, rColumns,
				consColumns));
		aliasMap.put(childSchema + "_" + childTable, childSchema + "_" + childTable);
		try {
			wcObj.setSelectClause(createSelectClause(childSchema + "_" + childTable,
					concatColumns, consCols, parentConsCols));
		} catch (Exception ex) {
			// Rethrows with the child table name appended to the message; only the message is
			// carried over.
			throw new Exception(ex.getMessage() + " " + childTable);
		}
		wcObj.setFromClause(createFromClause(childTable, childSchema));
		wcObj.setParentTable(parentTable);
		wcObj.setChildTable(childTable);
		wcObj = generateSQL(wcObj);
		return wcObj;
	}

	/**
	 * Same as buildWCObject except for the left side: when first is false every occurrence of
	 * parentTable in it is replaced by parentSchemaName_parentTable, for example ORDERS with
	 * schema APP becoming APP_ORDERS, the same form createFromClause gives aliases.
	 */
	private WhereClause buildWCObjectForThinkMap(String parentConcatCols,
			String childConcatCols, String childTable, String parentTable,
			String childSchema, ArrayList consCols, ArrayList parentConsCols,
			String parentSchemaName, boolean first) throws Exception {
		ArrayList<String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
		ArrayList<String> concatColumns = entityCreator
				.getConsColumnNames(childConcatCols);
		ArrayList consColumns = new ArrayList();
		WhereClause wcObj = new WhereClause();

		if (first) {
			wcObj.setLeftOfIn(entityCreator.createLeftOfIN(parentTable, rColumns,
					consColumns));
		} else {
			String leftOfIn = entityCreator.createLeftOfIN(parentTable, rColumns,
					consColumns);
			leftOfIn = leftOfIn.replace(parentTable, parentSchemaName + "_"
					+ parentTable);
			wcObj.setLeftOfIn(leftOfIn);
		}

		aliasMap.put(childSchema + "_" + childTable, childSchema + "_" + childTable);
		try {
			wcObj.setSelectClause(createSelectClause(childSchema + "_" + childTable,
					concatColumns, consCols, parentConsCols));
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
	 * Working list shared by getNonEntityTables, prune and removeChildren; rebuilt on each
	 * getNonEntityTables call.
	 */
	List<AssnTreeTableBeanForXMLEntity> nonEntityChildTblsList;

	/**
	 * Splits the tables by entity membership, then, starting at each entity table, removes from
	 * the non-entity list every table that hangs only under it, recursively. What remains is
	 * returned.
	 */
	private List<AssnTreeTableBeanForXMLEntity> getNonEntityTables(
			List<AssnTreeTableBeanForXMLEntity> tables) {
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
	 * Recurses through the removed children, so a whole branch below an entity table is dropped.
	 */
	private void prune(AssnTreeTableBeanForXMLEntity table) {
		List<AssnTreeTableBeanForXMLEntity> children = removeChildren(table);
		for (AssnTreeTableBeanForXMLEntity child : children) {
			prune(child);
		}
	}

	/**
	 * Removes and returns the non-entity tables whose parent table is this table and whose every
	 * constraint names this table as parent, ignoring case. A child with any other parent
	 * constraint, or with no constraints at all, is kept.
	 */
	private List<AssnTreeTableBeanForXMLEntity> removeChildren(
			AssnTreeTableBeanForXMLEntity table) {
		List<AssnTreeTableBeanForXMLEntity> removedChildren = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		for (AssnTreeTableBeanForXMLEntity child : nonEntityChildTblsList) {
			boolean remove = false;
			if ((table.getTableName().equalsIgnoreCase(child.getParentTable()))
					&& (!entityTblNames.contains(child.getTableName()))) {
				for (ConstraintBeanForXMLEntity cons : child.getConstraintBeanList()) {
					if (table.getTableName()
							.equalsIgnoreCase(cons.getParentTableName())) {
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
	 * For example schema APP and table ORDERS give ' FROM  APP."ORDERS" APP_ORDERS'; the alias is
	 * registered for createAliases.
	 */
	private String createFromClause(String metaTableName, String schemaName) {
		StringBuffer fromClauseBuf = new StringBuffer(" FROM  ");
		aliasMap.put(schemaName + "_" + metaTableName, schemaName + "_" + metaTableName);
		fromClauseBuf.append(schemaName + ".\"" + metaTableName + "\" " + schemaName
				+ "_" + metaTableName);
		return fromClauseBuf.toString();
	}

	/**
	 * Joins left side, IN, an opening parenthesis, select and from; the parenthesis is left open
	 * for callers to close with ")".
	 */
	private WhereClause generateSQL(WhereClause searchWCObj) {
		String fullSql = searchWCObj.getLeftOfIn() + " IN " + " ( "
				+ searchWCObj.getSelectClause() + " " + searchWCObj.getFromClause();
		searchWCObj.setFullSQL(fullSql);
		return searchWCObj;
	}

	private void insertConstraint(List<XMLConstraint> constraints) {
	}

	/**
	 * Runs its body only while entityTblNames is null, so the lists are built once per instance.
	 * The entity's own tables are added as they come; interim tables are added only when their
	 * name is not already present, with ids appended in the same steps.
	 */
	private void getEntityTablesList() {
		if (entityTblNames == null) {
			List<ArcEntityTable> eTablesList = parentEntity.getEntityTables();
			List<ArcInterim> interims = parentEntity.getInterims();
			entityMetaTblIds = new ArrayList<Long>();
			entityTblNames = new ArrayList<String>();
			for (ArcEntityTable entTab : eTablesList) {
				entityTblNames.add(entTab.getName());
				entityMetaTblIds.add(entTab.getMetaTable().getId());
			}
			if (interims != null) {
				for (ArcInterim interim : interims) {
					for (ArcEntityTable entTab : interim.getEntityTables()) {
						if (!entityTblNames.contains(entTab.getName())) {
							entityTblNames.add(entTab.getName());
							entityMetaTblIds.add(entTab.getMetaTable().getId());
						}
					}
				}
			}
		}
	}

	/**
	 * Pieces of one IN condition: left side, select and from parts, and the assembled fullSQL,
	 * which is set separately and not rebuilt when the parts change; parent and child table names
	 * make it an edge for getDirectChilds.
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

		/**
		 * Set by processTreeList from its outer loop counter.
		 */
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
	 * Returns two lists: constraints among the entity's own tables not yet on the entity, and
	 * reference constraints not yet on the entity or any of its ref tables. Also sets parentEntity
	 * and pfv for later calls. A failure is printed, and depending on where it happens an entry
	 * can be null or unfiltered.
	 */
	public List<List<XMLConstraint>> getEntityConstraints(ArcEntity entity) {
		parentEntity = entity;
		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();
		getEntityTablesList();
		List<XMLConstraint> constraintsWithinEntity = null;
		List<XMLConstraint> allRefConstraints = null;
		try {
			constraintsWithinEntity = EntityObjectsSQL.loadConstraintsWithinEntity(
					entityMetaTblIds, entityTblNames, pfv.getIdAsInt(), parentEntity
							.getIdAsInt());
			allRefConstraints = EntityObjectsSQL.loadAllEntityConstraints(
					entityMetaTblIds, pfv.getIdAsInt(), parentEntity.getIdAsInt());
			// The ids grow in two steps, so the second filter excludes both entity and ref-table
			// constraint ids.
			List<Long> constraintIds = new ArrayList<Long>();
			List<ArcXMLConstraint> entityConstraints = parentEntity.getXmlConstraints();
			for (ArcXMLConstraint constrt : entityConstraints) {
				// Boxed so List.contains compares by value.
				constraintIds.add(new Long(constrt.getConstraintId()));
			}
			constraintsWithinEntity = filterConstraints(constraintsWithinEntity,
					constraintIds);
			List<ArcEntityRefTable> refTables = parentEntity.getEntityRefTables();
			for (ArcEntityRefTable refTbl : refTables) {
				List<ArcXMLConstraint> arcXMLConstraints = refTbl.getXmlConstraints();
				for (ArcXMLConstraint constrt : arcXMLConstraints) {
					constraintIds.add(new Long(constrt.getConstraintId()));
				}
			}
			allRefConstraints = filterConstraints(allRefConstraints, constraintIds);
		} catch (Exception e) {
			System.out.println("Error obtaining constraints:" + e.getMessage());
		}
		List<List<XMLConstraint>> finalList = new ArrayList<List<XMLConstraint>>();
		finalList.add(constraintsWithinEntity);
		finalList.add(allRefConstraints);
		return finalList;
	}

	/**
	 * Keeps, in order, the constraints whose id is not in the list.
	 */
	private List<XMLConstraint> filterConstraints(List<XMLConstraint> constraints,
			List<Long> constraintIds) {
		List<XMLConstraint> retList = new ArrayList<XMLConstraint>();
		for (XMLConstraint constraint : constraints) {
			if (!constraintIds.contains(new Long(constraint.getConstraintId()))) {
				retList.add(constraint);
			}
		}
		return retList;
	}

	/**
	 * Loads the same two lists as getEntityConstraints but without filtering; a load failure is
	 * logged and leaves null entries. It also sets parentEntity and pfv for later calls.
	 */
	public List<List<XMLConstraint>> getEntityTableHierarchy(ArcEntity entity) {
		parentEntity = entity;
		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();
		getEntityTablesList();
		List<XMLConstraint> constraintsWithinEntity = null;
		List<XMLConstraint> allRefConstraints = null;
		try {
			constraintsWithinEntity = EntityObjectsSQL.loadConstraintsWithinEntity(
					entityMetaTblIds, entityTblNames, pfv.getIdAsInt(), parentEntity
							.getIdAsInt());
			allRefConstraints = EntityObjectsSQL.loadAllEntityConstraints(
					entityMetaTblIds, pfv.getIdAsInt(), parentEntity.getIdAsInt());
		} catch (Exception e) {
			MetaLogging.error(getClass(), "Error obtaining constraints:" + e.getMessage());
			System.out.println("Error obtaining constraints:" + e.getMessage());
		}
		List<List<XMLConstraint>> finalList = new ArrayList<List<XMLConstraint>>();
		finalList.add(constraintsWithinEntity);
		finalList.add(allRefConstraints);

		HashMap<String, ArrayList<Long>> parentChildMap = new HashMap<String, ArrayList<Long>>();
		HashMap<String, ArrayList<Long>> tableWithinEntityHierarchy = new HashMap<String, ArrayList<Long>>();
		ArrayList<Long> childTableIdList = null;

		// A null list from a failed load is iterated as empty.
		for (XMLConstraint xmlConstraint : constraintsWithinEntity != null
				? constraintsWithinEntity : Collections.<XMLConstraint> emptyList()) {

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

	/**
	 * Groups constraints by ref table id, keeping input order in each group; for example ids 7, 9,
	 * 7 give {7: [first, third], 9: [second]}. Every constraint name is also appended to the
	 * static session list.
	 */
	private HashMap<Long, List<XMLConstraint>> sortConstraintsListPerTable(
			List<XMLConstraint> consList) {
		HashMap<Long, List<XMLConstraint>> returnMap = new HashMap<Long, List<XMLConstraint>>();
		for (XMLConstraint constraint : consList) {
			// does not exist yet, create new list, add constraint and put in map
			if (returnMap.get(new Long(constraint.getRefTableId())) == null) {
				List<XMLConstraint> tempList = new ArrayList<XMLConstraint>();
				tempList.add(constraint);
				currentSessionConstraints.add(constraint.getConstraintName());
				returnMap.put(new Long(constraint.getRefTableId()), tempList);
			} else {
				List<XMLConstraint> tempList = returnMap.get(new Long(constraint
						.getRefTableId())); // get existing list
				tempList.add(constraint); // add current constraint into that list
				currentSessionConstraints.add(constraint.getConstraintName());
			}
		}
		return returnMap;
	}

	/**
	 * Accepts a list of XMLConstraint or ArcXMLConstraint; any other element counts as id 0, so a
	 * search for 0 matches it.
	 */
	private boolean checkConstraintExists(List constraintsList, long ConstraintId) {
		boolean constraintFound = false;
		for (int i = 0; i < constraintsList.size(); i++) {
			long existingConstraintId = 0;
			if (constraintsList.get(i) instanceof XMLConstraint) {
				existingConstraintId = ((XMLConstraint) constraintsList.get(i))
						.getConstraintId();
			} else if (constraintsList.get(i) instanceof ArcXMLConstraint) {
				existingConstraintId = ((ArcXMLConstraint) constraintsList.get(i))
						.getConstraintId();
			}
			if (existingConstraintId == ConstraintId) {
				constraintFound = true;
				break;
			}
		}
		return constraintFound;
	}

	/**
	 * Groups constraints by ref table. For a ref table outside the entity, builds a clause from
	 * all its constraints and merges it into the ref table object; for a ref table that is an
	 * entity table, only records the constraints on the entity. Relies on parentEntity, pfv and
	 * entityMetaTblIds from an earlier call such as getEntityConstraints.
	 */
	public List<ArcEntityRefTable> importXMLConstraints(List<XMLConstraint> consList)
			throws Exception {
		HashMap<Long, List<XMLConstraint>> tableConstraintsMap = sortConstraintsListPerTable(consList);
		List<ArcEntityRefTable> retList = new ArrayList<ArcEntityRefTable>();
		entityCreator = new AutomaticEntityCreator();
		for (Long rTable : tableConstraintsMap.keySet()) {
			List<XMLConstraint> constraintsList = tableConstraintsMap.get(rTable);
			// entityMetaTblIds holds Long values, so contains with the Long key compares by value.
			if (!entityMetaTblIds.contains(rTable)) { // this table has not yet been
														// included into entity as a table.
														// We need to import
				String existingWC = EntityObjectsSQL.loadWhereClauseForRefTable(rTable
						.intValue(), parentEntity.getIdAsInt());
				WhereClause existingWCObj = null;
				if (existingWC != null) {
					existingWCObj = new WhereClause();
					existingWCObj.setFullSQL(existingWC);
				}
				HashMap<String, String> leftKeySqlMap = new HashMap<String, String>();
				String rTableName = "";
				for (XMLConstraint constraint : constraintsList) {
					try {
						rTableName = constraint.getRTableName();
						Table metaTable = pfv.getTableById(constraint.getMetaTableId());
						// The R table name is passed as the parent table, so left sides carry that
						// name; createAliases later maps it to R before the dot.
						WhereClause wcObj = buildWCObject(constraint.getRConcatCols(),
								constraint.getConcatCols(), constraint.getMetaTableName(),
								constraint.getRTableName(), metaTable.getParentSchema()
										.getName(), constraint.getConsColumnsList(),
								constraint.getParentConsColumnsList());
						// Same left side: only select and from are appended after UNION.
						if (leftKeySqlMap.containsKey(wcObj.getLeftOfIn())) {
							String tempSQL = leftKeySqlMap.get(wcObj.getLeftOfIn());
							tempSQL += " UNION " + createSQLInCaseOfUnion(wcObj);
							leftKeySqlMap.put(wcObj.getLeftOfIn(), tempSQL);
						} else {
							leftKeySqlMap.put(wcObj.getLeftOfIn(), wcObj.getFullSQL());
						}
					} catch (Exception e) {
						// Aliases are still applied to the tables finished so far before the
						// wrapped error, which names the failing constraint, is thrown.
						createAliases(retList);
						Exception ex = new Exception(
								e
										.getMessage()
										+ ", \n "
										+ " Error while processing constraints "
										+ constraint.getConstraintName());
						MetaLogging.error(getClass(), ex.getMessage());
						ex.printStackTrace();
						throw ex;
					}
				}
				String retSql = "";
				// Each group is closed with ")" and ORed; HashMap order decides the group order.
				for (String leftKey : leftKeySqlMap.keySet()) {
					retSql += leftKeySqlMap.get(leftKey) + ") OR ";
				}
				if (retSql.endsWith("OR ")) {
					retSql = retSql.substring(0, retSql.lastIndexOf("OR"));
				}
				ArcEntityRefTable existingRefTable = null;
				ArrayList<ArcEntityRefTable> allEntRefTables = parentEntity
						.getEntityRefTables();
				// Every existing ref table with this meta id is marked visited.
				for (ArcEntityRefTable refTab : allEntRefTables) {
					if (refTab.getMetaTableId() == rTable.intValue()) {
						refTab.setVisited(true);
						existingRefTable = refTab;
					}
				}
				ArcEntityRefTable refTbl = null;
				try {
					refTbl = createRefTableObject(existingWCObj, retSql, rTable
							.intValue(), rTableName, constraintsList);
				} catch (Exception e) {
					throw new Exception(e.getMessage()
							+ " , Failed to create reference table ");
				}
				if (refTbl != null) {
					retList.add(refTbl);
				}
			} else {
				// Table already in the entity: no clause is built; new constraints go straight to
				// the entity, which is flagged changed-children.
				List<ArcXMLConstraint> entityConstraints = parentEntity
						.getXmlConstraints();
				for (XMLConstraint constrt : constraintsList) {
					if (!checkConstraintExists(entityConstraints, constrt
							.getConstraintId())) {
						ArcXMLConstraint arcXMLConstrt = new ArcXMLConstraint(
								parentEntity, 0);
						arcXMLConstrt.setEntityId(parentEntity.getIdAsInt());
						arcXMLConstrt.setConstraintName(constrt.getConstraintName());
						arcXMLConstrt.setId(0L);
						arcXMLConstrt.setConstraintId(constrt.getConstraintId());
						arcXMLConstrt.setMetaTableName(constrt.getMetaTableName());
						arcXMLConstrt.setRTableName(constrt.getRTableName());
						parentEntity.addXMLEntityConstraint(arcXMLConstrt);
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
	 * Drops ref tables with a null or zero id, removing them through the iterator of the list
	 * getEntityRefTables returns.
	 */
	private void clearEntityRefTables() {
		ArrayList<ArcEntityRefTable> refTableList = new ArrayList<ArcEntityRefTable>();
		refTableList = parentEntity.getEntityRefTables();
		if (refTableList == null || refTableList.size() == 0) {
			return;
		}
		ArcEntityRefTable refTab;
		Iterator<ArcEntityRefTable> refTabItr = refTableList.iterator();
		while (refTabItr.hasNext()) {
			refTab = refTabItr.next();
			// remove ref tables that have not been saved yet
			if (refTab != null
					&& (refTab.getId() == null || refTab.getId().longValue() == 0L)) {
				refTabItr.remove();
			}
		}
	}

	/**
	 * Gives every registered alias a short name and rewrites the returned tables' clauses. Short
	 * names follow HashMap iteration order, so which table gets which name is not fixed, and more
	 * keys than the 89 names in the array make the index run past its end. Ref table names are
	 * then mapped to R, and keys are replaced longest first so a key that is a prefix of a longer
	 * one does not cut into it.
	 */
	private void createAliases(List<ArcEntityRefTable> retList) {
		Iterator<String> aliasKeys = aliasMap.keySet().iterator();
		int size = aliasMap.size();
		String[] aliasArr = {	"Z", "Y", "W", "V", "U", "T", "S", "Q", "P", "O", "N", "M",
								"L", "K", "Z1", "Y1", "X1", "W1", "V1", "U1", "T1", "S1",
								"Q1", "P1", "O1", "N1", "M1", "L1", "K1", "Z2", "Y2", "X2",
								"W2", "V2", "U2", "T2", "S2", "Q2", "P2", "O2", "N2", "M2",
								"L2", "K2", "Z3", "Y3", "X3", "W3", "V3", "U3", "T3", "S3",
								"Q3", "P3", "O3", "N3", "M3", "L3", "K3", "Z4", "Y4", "X4",
								"W4", "V4", "U4", "T4", "S4", "Q4", "P4", "O4", "N4", "M4",
								"L4", "K4", "Z5", "Y5", "X5", "W5", "V5", "U5", "T5", "S5",
								"Q5", "P5", "O5", "N5", "M5", "L5", "K5" };
		int i = 0;
		while (aliasKeys.hasNext()) {
			String keyStr = aliasKeys.next();
			// Replacing the value of an existing key is not a structural change, so the keySet
			// iteration stays valid.
			aliasMap.put(keyStr, aliasArr[i]);
			i++;
		}
		for (ArcEntityRefTable tab : retList) {
			System.out.println("Alias for RefTable: " + tab.getMetaTableName()
					+ " changed to R ");
			aliasMap.put(tab.getMetaTableName(), "R");
		}
		List<String> sortedKeys = new ArrayList<String>(aliasMap.keySet());
		// Longest first; Collections.sort is stable, so keys of equal length keep keySet order.
		Collections.sort(sortedKeys, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return o2.length() - o1.length();
			}
		});
		for (ArcEntityRefTable tab : retList) {
			String wc = tab.getWhereClause();
			aliasKeys = sortedKeys.iterator();
			while (aliasKeys.hasNext()) {
				String keyStr = aliasKeys.next();
				// Keys mapped to "R" are replaced only where a dot follows, so only column
				// qualifiers change. Every other key is replaced at each occurrence, longest
				// key first.
				if ("R".equals(aliasMap.get(keyStr))) {
					wc = wc.replace(keyStr + ".", aliasMap.get(keyStr) + ".");
				} else {
					wc = wc.replace(keyStr, aliasMap.get(keyStr));
				}
			}
			tab.setWhereClause(wc);
		}
	}

	/**
	 * Static, so it resets the session lists for every instance.
	 */
	public static void cleanupUnSavedFileArchiveWhereClauseData() {
		retMap = new HashMap<Long, List<XMLConstraint>>();
		currentSessionConstraints = new ArrayList<String>();
	}

	/**
	 * Returns the child column as alias."column", wrapped in to_char when the parent side is
	 * VARCHAR2 and the child is NUMBER or DATE. It walks column pairs by index and stops at the
	 * first pair that decides, and the column argument only supplies the name. If no pair decides,
	 * or the lists are empty, the result is empty. Both lists must hold XMLConstraintColumn, and
	 * parentConsCols must be at least as long as consCols.
	 */
	private String getVarChar(String alias, String column, ArrayList consCols,
			ArrayList parentConsCols) {
		String retValue = "";
		for (int i = 0; i < consCols.size(); i++) {
			XMLConstraintColumn consCol = (XMLConstraintColumn) consCols.get(i);
			XMLConstraintColumn parentConsCol = (XMLConstraintColumn) parentConsCols
					.get(i);

			// Equal types, compared ignoring case, need no conversion.
			if (consCol.getDataType().equalsIgnoreCase(parentConsCol.getDataType())) {
				retValue = alias + ".\"" + column + "\"";
				break;
			}

			// This VARCHAR2 test is case-sensitive, unlike the other type comparisons.
			if (!parentConsCol.getDataType().equals("VARCHAR2")) {
				retValue = alias + ".\"" + column + "\"";
				break;
			} else {
				// For example alias APP_ORDERS, column ID, child NUMBER and parent VARCHAR2 give
				// to_char(APP_ORDERS."ID"); a DATE child uses the 'mm/dd/yyyy' format instead.
				if (consCol.getDataType().equalsIgnoreCase("NUMBER")) {
					retValue = "to_char(" + alias + ".\"" + column + "\")";
					break;
				} else if (consCol.getDataType().equalsIgnoreCase("DATE")) {
					retValue = "to_char(" + alias + ".\"" + column + "\", 'mm/dd/yyyy')";
					break;
				}
			}
		}
		return retValue;
	}

}
