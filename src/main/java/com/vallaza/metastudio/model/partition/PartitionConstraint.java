/*
 * Builds SQL filter text that ties a partition entity's reference tables to its entity tables,
 * using parent-child column constraints, and records the chosen constraints on the entity and its
 * PartitionEntityRefTable objects. An entry method such as obtainRefTableData or
 * getEntityConstraints must first bind pfv, parentEntity and the cached entity table lists,
 * because the import methods read them. The import methods load constraint data through
 * EntityObjectsSQL and turn each constraint into a WhereClause of the form "cols IN ( SELECT ...
 * FROM ...". They nest and UNION those pieces, merge the result with stored clauses in
 * createRefTableObject, and rewrite table aliases in createAliases. aliasMap persists across calls
 * on one instance, while sql, alreadyExecutedChildren, sameLeftIn and whereClauseObjects hold one
 * constraint's recursion and are reset by clearCachedObjects.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.XMLConstraint;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartitionConstraint {
	/**
	 * Product family version of the bound entity's application; table, constraint and clause
	 * lookups are scoped by its id, so it must be set by an entry method before any import method
	 * runs.
	 */
	private ProductFamilyVersion pfv;

	/**
	 * Map taken from the first element returned by EntityObjectsSQL.loadPFVTables;
	 * importConstraintsFromRefTablesTab reads it as table name to a numeric id held as a String.
	 */
	private HashMap namesIds;

	private PartitionEntity parentEntity;

	/**
	 * Meta table ids of the entity tables, filled by getEntityTablesList in the same order as
	 * entityTblNames, so index i of both lists describes one table.
	 */
	private List <Long> entityMetaTblIds;

	/**
	 * Membership in this list decides whether a table ends clause nesting (entity table) or is
	 * expanded further through its own child links.
	 */
	private List<String> entityTblNames;

	/**
	 * Parses concatenated column lists and builds the left side of IN; the import methods create a
	 * fresh one before building clauses.
	 */
	private AutomaticEntityCreator entityCreator;
	
	private MetaMainFrame mainFrame;
	
	/**
	 * Candidate child links for the constraint being processed, as built by processTable;
	 * getDirectChilds searches it and clearCachedObjects empties it after each constraint.
	 */
	private List <WhereClause> whereClauseObjects;

	// Constraint beans list per table
	private static HashMap <Long, List<XMLConstraint>> retMap = new HashMap <Long, List<XMLConstraint>> ();

	/**
	 * Names are appended without a contains check, so a constraint imported twice appears twice.
	 */
	private static List <String> currentSessionConstraints = new ArrayList <String> ();
	
	/**
	 * Accumulator shared by the recursive getSql calls: each call appends to it and returns it, so
	 * it must be empty before each top-level walk, as generateWhereClausePerTable and
	 * clearCachedObjects ensure.
	 */
	String sql = "";
	
	/**
	 * Keys are schema_table alias strings, plus ref table names once createAliases runs; values
	 * equal their keys until createAliases assigns short aliases. Entries persist across calls on
	 * the same instance, so later imports reuse and renumber them.
	 */
	HashMap<String, String> aliasMap = new HashMap<String, String> ();
	

	/*
	 * obtainRefTableData
	 * 
	 */
	public List <PartitionEntityRefTable> obtainRefTableData(MetaMainFrame parentFrame, PartitionEntity entity) {
		// Binds the frame and entity, caches the entity table lists and loads namesIds, which
		// importConstraintsFromRefTablesTab needs later; the return value is always null. A load
		// failure is only logged and leaves namesIds unchanged.
		mainFrame = parentFrame;
		this.parentEntity = entity;

		// The cast requires the entity's parent to be an Application; pfv is reached through it.
		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();

		getEntityTablesList();
		List listOfTables = null;

		try {
			listOfTables = EntityObjectsSQL.loadPFVTables(pfv.getIdAsInt(), entityMetaTblIds);
			namesIds = (HashMap) listOfTables.get(0);
		} catch (Exception exc) {
			MetaLogging.error(getClass(), "Error obtaining constraints:"+exc.getMessage());
			System.out.println("Error loading tables in obtainRefTableData:"+exc.getMessage());
		}
		
		return null;
	}

	/**
	 * Performs the same binding and namesIds load as obtainRefTableData and likewise always
	 * returns null.
	 */
	public List <PartitionEntityRefTable> obtainRefTableDataForThinkmap(MetaMainFrame parentFrame, PartitionEntity entity) {
		mainFrame = parentFrame;
		this.parentEntity = entity;

		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();

		getEntityTablesList();
		List listOfTables = null;

		try {
			listOfTables = EntityObjectsSQL.loadPFVTables(pfv.getIdAsInt(), entityMetaTblIds);
			namesIds = (HashMap) listOfTables.get(0);
		} catch (Exception exc) {
			MetaLogging.error(getClass(), "Error obtaining constraints:"+exc.getMessage());
			System.out.println("Error loading tables in obtainRefTableData:"+exc.getMessage());
		}
		

		return null;
	}


	/*
	 * getConstraintsForTables
	 * 
	 */
	public List <String> getConstraintsForTables(List <String> tables) {
		// Joins the names into a quoted list by appending a trailing comma and cutting at the last
		// one, e.g. [EMP, DEPT] gives 'EMP','DEPT'. An empty list leaves lastIndexOf at -1, so
		// substring throws. pfv and parentEntity must already be bound; a load failure is logged
		// and null is returned.
		String tablesStr = "";
		List <String> constraints = null;
		for (String name : tables) {
			tablesStr += "'" + name + "',";
		}
		tablesStr = tablesStr.substring(0, tablesStr.lastIndexOf(","));

		try {
			constraints = EntityObjectsSQL.loadConstraintsForTables(pfv.getIdAsInt(), tablesStr, this.parentEntity.getIdAsInt());
		} catch (Exception e) {
			MetaLogging.error(getClass(), "Error obtaining constraints in getConstraintsForTables:"+e.getMessage());
			System.out.println("Error obtaining constraints in getConstraintsForTables:"+e.getMessage());
		}
		
		return constraints;
	}


	/*
	 * importConstraintsFromRefTablesTab
	 * 
	 */
	public List <PartitionEntityRefTable> importConstraintsFromRefTablesTab(List <String> rTables, List <String> constraints) throws Exception {
		// Builds the quoted name list the same way as getConstraintsForTables, so an empty
		// constraints list throws here too. Unlike the per-table lookup failures below, a
		// constraint load failure propagates to the caller.
		String sql = "";
		List <XMLConstraint> constraintsList = null;
		for (String name : constraints) {
			sql += "'" + name + "',";
		}
		sql = sql.substring(0, sql.lastIndexOf(","));
		try {
			constraintsList = EntityObjectsSQL.loadConstraintsData(sql, pfv.getIdAsInt());
		} catch (Exception e) {
			throw e;
		}

		List <PartitionEntityRefTable> retPartitionRefTables = new ArrayList <PartitionEntityRefTable> ();
		List <XMLConstraint> allConsForATable = null;

		// Each selected table yields at most one ref table object; a table missing from namesIds
		// is logged and skipped. If namesIds was never loaded, the lookup throws inside the try,
		// so every table is skipped.
		for (String tableName : rTables) {
			long rMetaTableId = -1;
			try {
				rMetaTableId = new Long((String) namesIds.get(tableName));
			} catch (Exception exc) {
				MetaLogging.error(getClass(), "importConstraintsFromRefTablesTab()", "meta table Id for table name " + tableName + " not found");
				continue;
			}
			allConsForATable = new ArrayList <XMLConstraint> ();
			// Keeps only the loaded constraints whose referenced table matches this name, ignoring
			// case.
			for (XMLConstraint constraint : constraintsList) {
				if (constraint.getRTableName().equalsIgnoreCase(tableName)) {
					allConsForATable.add(constraint);
				}
			}

			// A clause already stored for this table and entity is passed on so
			// createRefTableObject can OR the new text onto it when no in-memory ref table exists.
			String existingWhereClause = getWhereClauseForRefTable(rMetaTableId);

			WhereClause existingWCObj = null;
			if (existingWhereClause != null) {
				existingWCObj = new WhereClause();
				existingWCObj.setFullSQL(existingWhereClause);
			}
			String generatedWhereClause = processConstraintsForWCCreation(allConsForATable);

			PartitionEntityRefTable refTbl = createRefTableObject(existingWCObj, generatedWhereClause, rMetaTableId, tableName, allConsForATable);

			if (refTbl != null)
				retPartitionRefTables.add(refTbl);
		}

		// Aliases are rewritten only after all tables are built, so every returned clause uses the
		// same alias assignment.
		createAliases(retPartitionRefTables);

		return retPartitionRefTables;
	}

	/*
	 * importConstraintsFromThinkMap
	 * 
	 */
	public List <PartitionEntityRefTable> importConstraintsFromThinkMap(List <XMLConstraint> constraintBeans, PartitionEntity parentEntity, String selectedTbl) throws Exception  {
		
		// Walks a chain of constraints starting at selectedTbl and nests their subqueries into one
		// clause for the first bean's referenced table. Constraint ids are joined without quotes,
		// e.g. ids 7 and 9 give 7,9; an empty bean list makes substring throw.
		List <PartitionEntityRefTable> retPartitionRefTables = new ArrayList <PartitionEntityRefTable> ();
		
		entityCreator = new AutomaticEntityCreator();
		this.parentEntity = parentEntity;
		String finalSql = "";
		
		String constraintSql = "";
		
		HashMap <String, XMLConstraint> constraintsList = null;
		for (XMLConstraint xmlCons : constraintBeans) {
			constraintSql += xmlCons.getConstraintId() + ",";
		}
		constraintSql = constraintSql.substring(0, constraintSql.lastIndexOf(","));

		try {
			// The returned map is looked up by table name: selectedTbl picks the first link, and
			// each link's child table name picks the next one.
			constraintsList = EntityObjectsSQL.loadConstraintsData(constraintSql);
		} catch (Exception e) {
			throw e;
		}
		
		XMLConstraint firstConstraint = constraintsList.get(selectedTbl);
		
		WhereClause retWc = null;
		// first is true only for this outermost link, which keeps the plain parent table name on
		// the left of IN; nested links use the schema-prefixed alias instead.
		retWc = buildWCObjectForThinkMap(firstConstraint.getRConcatCols(), 
		                                firstConstraint.getConcatCols(), 
		                                firstConstraint.getMetaTableName(), // childTable
		                                firstConstraint.getRTableName(), // parent Table
		                                firstConstraint.getChildSchemaName(),
		                 				firstConstraint.getConsColumnsList(), 
		                 				firstConstraint.getParentConsColumnsList(),
		                 				firstConstraint.getParentSchemaName(),
		                 				true);
		// Each link leaves its " ( " subquery open and ends in " WHERE ", so the next link's
		// condition becomes the filter of the previous subquery.
		finalSql += retWc.getFullSQL() + " WHERE ";
		
		XMLConstraint constraint = constraintsList.get(firstConstraint.getMetaTableName());
		// The walk ends only when a lookup returns null; any build failure is logged and rethrown,
		// so no partial clause is returned.
		while (constraint != null) {
			try {
				retWc = buildWCObjectForThinkMap(constraint.getRConcatCols(), 
												constraint.getConcatCols(), 
												constraint.getMetaTableName(), // childTable
												constraint.getRTableName(), // parent Table
												constraint.getChildSchemaName(),
												constraint.getConsColumnsList(), 
												constraint.getParentConsColumnsList(),
												constraint.getParentSchemaName(),
												false);
				if (retWc != null) {
					finalSql += retWc.getFullSQL() + " WHERE ";
				}
				constraint = constraintsList.get(constraint.getMetaTableName());
			} catch (Exception e) {
				MetaLogging.error(getClass(), "Error building whereclause in importConstraintsFromThinkMap:"+e.getMessage());
				System.out.println("Error building whereclause in importConstraintsFromThinkMap:"+e.getMessage());
				e.printStackTrace();
				throw e;
			}
		}
		// The last link leaves a dangling WHERE, which is cut here. For example, two links give "A
		// IN ( SELECT ... FROM x WHERE B IN ( SELECT ... FROM y " before the closing parentheses
		// are added.
		if (finalSql.endsWith("WHERE ")) {
			finalSql = finalSql.substring(0, finalSql.lastIndexOf("WHERE "));
		}

		// Appends one closing parenthesis per bean, which matches one open subquery per link when
		// the chain length equals the number of beans.
		for (int i = 0; i < constraintBeans.size(); i++) {
			finalSql += ")";		
		}
		
		// Only the first bean is recorded as a constraint of the ref table, and its referenced
		// table id and name identify which ref table receives the clause.
		XMLConstraint refTblDirectChild = constraintBeans.get(0);

		List <XMLConstraint>    xmlConstraints = new ArrayList <XMLConstraint>();
		xmlConstraints.add(refTblDirectChild);


		String existingWhereClause = getWhereClauseForRefTable(refTblDirectChild.getRefTableId());
		WhereClause existingWCObj = null;
		if (existingWhereClause != null) {
			existingWCObj = new WhereClause();
			existingWCObj.setFullSQL(existingWhereClause);
		}
		PartitionEntityRefTable refTbl = createRefTableObject(existingWCObj, finalSql, refTblDirectChild.getRefTableId(), refTblDirectChild.getRTableName(), xmlConstraints);

		retPartitionRefTables.add(refTbl);
		
		createAliases(retPartitionRefTables);
		
		return retPartitionRefTables;

	}
	   

	/*
	 * createRefTableObject
	 * 
	 */
	private PartitionEntityRefTable createRefTableObject(WhereClause existingObj, String wc, long rMetaTableId, String rMetaTableName, List <XMLConstraint> xmlConstraints) {
		// Finds the entity's ref table with this meta table id, or creates one. A new object takes
		// the stored clause OR the new one. An existing unsaved object (id null) gets " OR " plus
		// wc appended. A saved one also gets its modified and changed-children flags set. When an
		// in-memory object exists, existingObj is not used.
		List <PartitionEntityRefTable> entityRefTbls = this.parentEntity.getEntityRefTables();
		PartitionEntityRefTable PartitionRefTable = null;

		for (PartitionEntityRefTable refTbl : entityRefTbls) {
			if (refTbl.getMetaTableId() == rMetaTableId) {
				PartitionRefTable = refTbl;
				break;
			}
		}
		if (PartitionRefTable == null) {
			PartitionRefTable = new PartitionEntityRefTable(this.parentEntity, 0);
			PartitionRefTable.setEntityId(this.parentEntity.getIdAsInt());
			PartitionRefTable.setMetaTableId(rMetaTableId);
			PartitionRefTable.setMetaTableName(rMetaTableName);
			if (existingObj != null)
				PartitionRefTable.setWhereClause(existingObj.getFullSQL() + " OR " + wc);
			else
				PartitionRefTable.setWhereClause(wc);
		} else if (PartitionRefTable.getId() == null) {
			PartitionRefTable.setWhereClause(PartitionRefTable.getWhereClause() + " OR " + wc);
		} else {
			PartitionRefTable.setWhereClause(PartitionRefTable.getWhereClause() + " OR " + wc);
			PartitionRefTable.setModified(true);
			PartitionRefTable.setChangedChildren(true);
		}

		// Each constraint not yet on this ref table, by constraint id, is added twice: once under
		// the ref table and once on the entity itself through addXMLEntityConstraint. The
		// duplicate check reads only the ref table's list.
		List <PartitionEntityConstraint> existingConstraints = PartitionRefTable.getPartitionEntityConstraints();

		for (XMLConstraint constraint : xmlConstraints) {
			if (!checkConstraintExists(existingConstraints, constraint.getConstraintId())) {
				PartitionEntityConstraint constrt = new PartitionEntityConstraint(PartitionRefTable, 0);
				constrt.setEntityId(this.parentEntity.getIdAsInt());
				constrt.setConstraintName(constraint.getConstraintName());
				constrt.setId(0L);
				constrt.setConstraintId(constraint.getConstraintId());
				constrt.setMetaTableName(constraint.getMetaTableName());
				constrt.setRTableName(constraint.getRTableName());
				PartitionRefTable.addPartitionEntityConstraints(constrt);
				
				PartitionEntityConstraint entityConstr = new PartitionEntityConstraint(this.parentEntity, 0);
				entityConstr.setEntityId(this.parentEntity.getIdAsInt());
				entityConstr.setConstraintName(constraint.getConstraintName());
				entityConstr.setId(0L);
				entityConstr.setConstraintId(constraint.getConstraintId());
				entityConstr.setChangedItself(false);
				entityConstr.setMetaTableName(constraint.getMetaTableName());
				entityConstr.setRTableName(constraint.getRTableName());
				this.parentEntity.addXMLEntityConstraint(entityConstr);
			}
		}

		return PartitionRefTable;
	}

	/*
	 * getWhereClauseForRefTable
	 * 
	 */
	private String getWhereClauseForRefTable(long refTableId) {
		// Returns null when no clause is stored; a load failure is thrown to the caller.
		String whereClause = null;

		// The catch wraps any exception in a RuntimeException that keeps the cause, so callers
		// without a throws clause still pass the failure up.
		try {
			whereClause = EntityObjectsSQL.loadWhereClauseForRefTable(refTableId, this.parentEntity.getIdAsInt());
		} catch (Exception e) {
			System.out.println("Error Loading Where clause for ref table "+refTableId+":"+e.getMessage());
			throw new RuntimeException("Error Loading Where clause for ref table "+refTableId+":"+e.getMessage(), e);
		}

		return whereClause;
	}

	/**
	 * Builds the OR-joined clause for one referenced table from the constraints that point at it.
	 * Each constraint yields a subquery whose left side uses the alias R, and a child table
	 * outside the entity has its own stored links expanded beneath it. Subqueries sharing a left
	 * side are merged with UNION, so one IN test covers several child tables. Example: groups A
	 * and B yield "A) OR B) " after the trailing OR is cut.
	 */
	private String processConstraintsForWCCreation(List <XMLConstraint> constraints) throws Exception {
		
		String retSql = "";
		WhereClause wcObj = null;

		StringBuffer sqlBuf = new StringBuffer(" ");

		getEntityTablesList();
		entityCreator = new AutomaticEntityCreator();
		HashMap <String, String> leftKeySQLMap = new HashMap <String, String> ();
		
		for (XMLConstraint constraint : constraints) { //constraint specifies one way from child(metatable) to parent table(rtable) to self join
			List <WhereClause> listOfWCs = new ArrayList <WhereClause> ();
			// pfv must hold a table with this id; the child table's schema name becomes part of
			// its alias.
			Table metaTable = pfv.getTableById(constraint.getMetaTableId());

			WhereClause mainObject = buildWCObject(constraint.getRConcatCols(), constraint.getConcatCols(), metaTable.getName(), "R", metaTable.getParentSchema().getName(), constraint.getConsColumnsList(), constraint.getParentConsColumnsList());
			mainObject.setConstraintCondition(constraint.getConstraintCondition());
			// A child table outside the entity is itself filtered through its stored links: its
			// dependents are loaded, processTable builds candidate links, and
			// generateWhereClausePerTable nests them.
			if (!entityTblNames.contains(metaTable.getName())) {
				try {
					metaTable.loadDependents();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The WHERE prefix is always added here; when the constraint has a condition, that
				// condition is joined to the nested text with AND.
				String constraintCondition=" WHERE ";
 				if (mainObject.getConstraintCondition() != null && mainObject.getConstraintCondition().trim().length() > 0)
 					constraintCondition +=  mainObject.getConstraintCondition() + " AND ";
				List <WhereClause> retList = processTable(metaTable);
				if (retList != null)
					listOfWCs.addAll(retList);

				whereClauseObjects = listOfWCs;
				String retWClause = generateWhereClausePerTable(mainObject);
				// When the nested text is empty, nothing is stored for this constraint, so it adds
				// no term to the result.
				if (retWClause.trim().length() > 0) {
					// A second constraint with the same left side joins the earlier one as a UNION
					// of its SELECT and FROM parts, reusing the group's single IN.
					if (leftKeySQLMap.containsKey(mainObject.getLeftOfIn())) {
						String value = leftKeySQLMap.get(mainObject.getLeftOfIn());
						value += " UNION " + createSQLInCaseOfUnion(mainObject) + constraintCondition + retWClause;
						leftKeySQLMap.put(mainObject.getLeftOfIn(), value);
					} else {
						leftKeySQLMap.put(mainObject.getLeftOfIn(), mainObject.getFullSQL() + constraintCondition + retWClause);
					}
				}
			} else { // child table is itself an entity table
				// An entity-table child needs no expansion: its subquery is used as is, filtered
				// only by its condition when present.
				String constraintCondition="";
				if (mainObject.getConstraintCondition() != null && mainObject.getConstraintCondition().trim().length() > 0)
					constraintCondition=" WHERE "+ mainObject.getConstraintCondition();
				if (leftKeySQLMap.containsKey(mainObject.getLeftOfIn())) {
					String value = leftKeySQLMap.get(mainObject.getLeftOfIn());
					value += " UNION " + createSQLInCaseOfUnion(mainObject) + constraintCondition;
					leftKeySQLMap.put(mainObject.getLeftOfIn(), value);
				} else {
					leftKeySQLMap.put(mainObject.getLeftOfIn(), mainObject.getFullSQL() + constraintCondition);
				}
			}
			// Shared recursion state is reset after each constraint so one constraint's visited
			// links never suppress the next.
			clearCachedObjects();
		}
		// HashMap key order decides the order of the OR terms; each group closes its open subquery
		// with ")".
		for (String leftKey : leftKeySQLMap.keySet()) {
			retSql += leftKeySQLMap.get(leftKey) + ") OR ";
		}
		if (retSql.endsWith("OR "))
			retSql = retSql.substring(0, retSql.lastIndexOf("OR"));

		return retSql;
	}
	/**
	 * Empties and nulls the recursion state and resets sql; alreadyExecutedChildren and sameLeftIn
	 * are rebuilt by generateWhereClausePerTable before each getSql walk.
	 */
	private void clearCachedObjects() {
		if (alreadyExecutedChildren != null) {
			alreadyExecutedChildren.clear();
			alreadyExecutedChildren = null;
		}

		if(sameLeftIn != null) {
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
	 * Maps a child table name to the parent table names already expanded in the current getSql
	 * walk.
	 */
	HashMap <String, List <String> > alreadyExecutedChildren = null;
	
	/**
	 * Left-of-IN strings already emitted in the current walk; a repeat is merged into the previous
	 * subquery with UNION.
	 */
	List <String> sameLeftIn = null;
	
	/**
	 * Builds the nested filter for mainObject's child table from whereClauseObjects. Children
	 * outside the entity are expanded recursively through getSql, each with fresh visited state,
	 * while entity-table children are added as plain subqueries. As in
	 * processConstraintsForWCCreation, results are grouped by left side with UNION and joined with
	 * ") OR ".
	 */
	private String generateWhereClausePerTable(WhereClause mainObject) {
		List <WhereClause> directChildren = getDirectChilds(mainObject.getChildTable());
		List <WhereClause> nonEntityChildren = new ArrayList <WhereClause> ();
		List <WhereClause> entityChildren = new ArrayList <WhereClause> ();
		
		HashMap <String, String> leftKeySQLMap = new HashMap <String, String> ();

		String tableSQL = "";
		
		for (WhereClause child : directChildren) {
			if (!entityTblNames.contains(child.getChildTable())) {
				nonEntityChildren.add(child);
			} else {
				entityChildren.add(child);
			}
		}
		
		// The field sql is reset before each walk because getSql appends to it; the local sql
		// below only holds the returned text.
		for (WhereClause object : nonEntityChildren) {
			sql = "";
			alreadyExecutedChildren = new HashMap <String, List<String>> ();
			sameLeftIn = new ArrayList <String> ();

			String sql = getSql(object);
			if (sql.trim().length() > 0) {
				// A walk ends with "... ) OR "; cutting at the last OR leaves text that can follow
				// this child's WHERE.
				if (sql.endsWith("OR ")) {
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
			String constraintCondition="";
			if (child.getConstraintCondition() != null && child.getConstraintCondition().trim().length() > 0)
				constraintCondition=" WHERE "+ child.getConstraintCondition();
			if (leftKeySQLMap.containsKey(child.getLeftOfIn())) {
				String value = leftKeySQLMap.get(child.getLeftOfIn());
				value += " UNION " +createSQLInCaseOfUnion(child) + constraintCondition;
				leftKeySQLMap.put(child.getLeftOfIn(), value);
			} else {
				leftKeySQLMap.put(child.getLeftOfIn(), child.getFullSQL() + constraintCondition);
			}
		}
		for (String leftKey : leftKeySQLMap.keySet()) {
            tableSQL += leftKeySQLMap.get(leftKey) + ") OR ";
		}	
		
		if (tableSQL.endsWith("OR "))
			tableSQL = tableSQL.substring(0, tableSQL.lastIndexOf("OR"));
		
		
		return tableSQL;
	}

	/**
	 * Returns the links whose parent table matches tblName, ignoring case, in whereClauseObjects
	 * order; whereClauseObjects must be set, as processConstraintsForWCCreation does before
	 * calling generateWhereClausePerTable.
	 */
	private List <WhereClause> getDirectChilds(String tblName) {
		List <WhereClause> children = new ArrayList <WhereClause> ();

		for (WhereClause object : whereClauseObjects) {
			if (object.getParentTable().equalsIgnoreCase(tblName)) {
				children.add(object);
			}
		}

		return children;
	}

	/**
	 * Appends to the shared sql field the subqueries for every unvisited child of wcObj's child
	 * table, recursing into each child, and returns the field. It first records the
	 * child-to-parent pair, so checkifAlreadyExists stops any link from being expanded twice in
	 * either direction and the recursion ends even when links form cycles.
	 */
	private String getSql (WhereClause wcObj) {
		List <WhereClause> children = getDirectChilds(wcObj.getChildTable());
		
		if (alreadyExecutedChildren.get(wcObj.getChildTable()) != null) {
			List <String> vals = alreadyExecutedChildren.get(wcObj.getChildTable());
			if (!vals.contains(wcObj.getParentTable())) {
				vals.add(wcObj.getParentTable());
				alreadyExecutedChildren.put(wcObj.getChildTable(), vals);
			}
		} else {
			List <String> vals = new ArrayList <String> ();
			vals.add(wcObj.getParentTable());
			alreadyExecutedChildren.put(wcObj.getChildTable(), vals);
		}

		// Sorting puts equal left sides next to each other, which the UNION merge below needs: it
		// cuts sql back to its last ")", reopening the subquery just closed by the previous
		// sibling.
		children = sortChildrenByLeftOfIn(children);

		for (WhereClause child : children) {
			if (!checkifAlreadyExists(child)) {
				System.out.println(child.getChildTable());
				if (sameLeftIn.contains(child.getLeftOfIn())) {
					// sql ending in "WHERE " means no sibling has been emitted at this level yet,
					// so there is nothing to merge into and the full subquery is written.
					if (sql.endsWith("WHERE "))
						sql += child.getFullSQL();
					else {
						if (sql.endsWith("OR ") || sql.endsWith(")"))
							sql = sql.substring(0, sql.lastIndexOf(")"));
						sql += " UNION " + createSQLInCaseOfUnion(child);
					}
				} else {
					sameLeftIn.add(child.getLeftOfIn());
					sql += child.getFullSQL();
				}
				// The child's condition, when present, is written with a trailing AND so its own
				// children can follow; the checks after the recursive call remove a dangling WHERE
				// or AND.
				if (child.getConstraintCondition() != null && child.getConstraintCondition().trim().length() > 0)
					sql += " WHERE " +  child.getConstraintCondition() + " AND ";
				else
					sql += " WHERE ";
				// The recursive call appends into the same field and returns it, so this
				// assignment keeps the grown text.
				sql = getSql(child);
				// Each of the three possible endings is closed differently. Example: no
				// grandchildren leaves "... FROM  HR.EMP HR_EMP WHERE ", which becomes "... FROM
				// HR.EMP HR_EMP  ) OR ". Grandchildren leave "... ) OR ", whose OR is cut before
				// ") OR " closes this subquery too.
				if (sql.endsWith("WHERE ")) {
					sql = sql.substring(0, sql.lastIndexOf("WHERE"));
					sql += " ) OR ";
				} else if (sql.endsWith("AND ")) {
					sql = sql.substring(0, sql.lastIndexOf("AND"));
					sql += " ) OR ";
				} else
				{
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
	 * Sorts the list in place by the natural String order of leftOfIn and returns the same list.
	 */
	private List <WhereClause> sortChildrenByLeftOfIn(List <WhereClause> childs) {
		Collections.sort(childs, new Comparator <WhereClause> () {
			public int compare(WhereClause o1, WhereClause o2) {
				return o1.getLeftOfIn().compareTo(o2.getLeftOfIn());
			}
		});

		return childs;
	}

	/**
	 * Drops the left side and IN so the subquery can follow UNION inside an existing IN group; the
	 * result is not closed.
	 */
	private String createSQLInCaseOfUnion(WhereClause wcObj) {
		return wcObj.getSelectClause() + " " + wcObj.getFromClause();
	}

	/**
	 * True when the pair was recorded as child to parent or in reverse, so a link back to the
	 * table just left is not walked again.
	 */
	private boolean checkifAlreadyExists(WhereClause wcObj) {
		if (alreadyExecutedChildren.get(wcObj.getChildTable()) != null) {
			List <String> vals = alreadyExecutedChildren.get(wcObj.getChildTable());
			if (vals.contains(wcObj.getParentTable())) 
				return true;
		} 
		
		if (alreadyExecutedChildren.get(wcObj.getParentTable()) != null) {
			List <String> vals = alreadyExecutedChildren.get(wcObj.getParentTable());
			if (vals.contains(wcObj.getChildTable())) 
				return true;
		}
		
		return false;
	}

	/**
	 * Returns null when the table has no stored where clause for this entity; the caller then adds
	 * no children. Lookup or tree errors are printed and thrown to the caller.
	 */
	private List <WhereClause> processTable(Table metaTable) {
		List <WhereClause> wcObjs = new ArrayList <WhereClause> (); 

		try {
			// The stored clause text is not used here; its presence alone decides whether the
			// association tree is read.
			String whereClause = getWhereClauseForRefTable(metaTable.getIdAsInt());
						
			if (whereClause != null) { // should process children as well
				AssnTreeForEntityCreation assnTree = new AssnTreeForEntityCreation(DatabaseConnection.getAmHomeConn().getConnection());

				List <AssnTreeTableBeanForXMLEntity> tablesList = assnTree.getChildHierarchy(pfv.getIdAsInt(), metaTable.getName(), 0, 0, metaTable.getIdAsInt(), true, 0L, "ALLOW_DISABLED_CONSTRAINTS", entityMetaTblIds, this.parentEntity.getIdAsInt());

				wcObjs = processTreeList(tablesList, metaTable);
			} else {
				wcObjs = null;
				System.out.println(metaTable.getName() + " - does not have an entry in xa_entity_ref_tables,hence where clause cannot be generated");
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new RuntimeException(exc);
		}

		return wcObjs;
	}
	
	/**
	 * Working list that getNonEntityTables fills and that prune and removeChildren shrink; it is
	 * rebuilt on every getNonEntityTables call.
	 */
	List <AssnTreeTableBeanForXMLEntity> nonEntityChildTblsList;
	
	/**
	 * Turns the association tree into candidate links for getSql. The root table is inserted at
	 * index 0 of both lists, which also changes the caller's tablesList. For each non-entity table
	 * taken as parent, every other table's constraints naming it as parent become links. A link
	 * into an entity table is always kept, while a link into another table is kept only when that
	 * table has a stored nonblank clause for this entity.
	 */
	private List <WhereClause> processTreeList(List <AssnTreeTableBeanForXMLEntity> tablesList, Table parentTable) throws Exception {
		List <AssnTreeTableBeanForXMLEntity> nonEntityTbls = getNonEntityTables(tablesList);
		AssnTreeTableBeanForXMLEntity rootTable = new AssnTreeTableBeanForXMLEntity();
		rootTable.setTableName(parentTable.getName());
		rootTable.setLevel(0);
		rootTable.setTableId(parentTable.getIdAsInt());
		rootTable.setTableOwner(parentTable.getParentSchema().getName());
		tablesList.add(0, rootTable);
		nonEntityTbls.add(0, rootTable);

		String sql = "";

		List <WhereClause> wcObjs = new ArrayList <WhereClause> ();

		HashMap <String, WhereClause> objectsMap = new HashMap <String, WhereClause> (); // to handle
																								// multiple
																								// constraints
																								// for the
																								// same
																								// parent-child

		int level = 0;
		// level is the parent's position in nonEntityTbls, with the root at 1.
		for (AssnTreeTableBeanForXMLEntity child1 : nonEntityTbls) {
			level++;
			for (AssnTreeTableBeanForXMLEntity child2 : tablesList) {
				if (child1.getTableId() != child2.getTableId()) {
					List <ConstraintBeanForXMLEntity> constraintsList = child2.getConstraintBeanList();
					for (ConstraintBeanForXMLEntity cons : constraintsList) {
						if (cons.getParentTableName().equals(child1.getTableName())) {
							if (entityTblNames.contains(cons.getTblName())) {
								WhereClause wcObj = buildWhereClause(cons.getParentConsCols(), 
								                                     cons.getChildConsCols(), 
								                                     objectsMap, 
								                                     child2.getTableName(), 
								                                     child1.getTableName(),
								                                     wcObjs,
								                                     child1.getTableOwner(),
								                                     child2.getTableOwner(),
								                                     cons.getConsCols(),
								                                     cons.getRMetaConsCols());
								wcObj.setLevel(level);
								wcObj.setConstraintCondition(cons.getConstraintCondition());
								wcObjs.add(wcObj);
								// Keyed child:parent so that a second constraint between the same
								// tables is merged into this link by buildWhereClause instead of
								// adding a second link.
								objectsMap.put(child2.getTableName() + ":" + child1.getTableName(), wcObj);
							} else {
								try {
									String retClause = EntityObjectsSQL.loadWhereClauseForRefTable(child2.getTableId(), this.parentEntity.getIdAsInt());
									if (retClause != null && retClause.trim().length() > 0) {
										WhereClause wcObj = buildWhereClause(cons.getParentConsCols(), 
										                                     cons.getChildConsCols(), 
										                                     objectsMap, 
										                                     child2.getTableName(), 
										                                     child1.getTableName(), 
										                                     wcObjs,
										                                     child1.getTableOwner(),
										                                     child2.getTableOwner(),
										                                     cons.getConsCols(),
										                                     cons.getRMetaConsCols());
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
	 * Builds a link from parent to child, or widens an existing one for the same child:parent
	 * pair. Widening removes the old link from wcObjs, strips the parentheses from its left side,
	 * takes the SELECT list between SELECT and FROM, and appends the new parent and child columns.
	 * Example: "(X) IN ( SELECT HR_EMP.C1 FROM  HR.EMP HR_EMP" plus parent column B of HR.DEPT
	 * gives left side "(X,HR_DEPT.B)". The existing text must contain " IN " and " FROM ".
	 */
	private WhereClause buildWhereClause(String parentConcatCols, 
	                                     String childConcatCols, 
	                                     HashMap<String, 
	                                     WhereClause> existingWCObjs, 
	                                     String childTable, 
	                                     String parentTable, 
	                                     List <WhereClause> wcObjs,
	                                     String parentSchema,
	                                     String childSchema,
	                                     ArrayList consCols,
	                                     ArrayList parentConsCols) throws Exception {
		WhereClause wcObj = existingWCObjs.get(childTable + ":" + parentTable);
		WhereClause builtObj = null;
		if (wcObj != null) {
			// The caller adds the returned object again, so the old entry must leave wcObjs to
			// avoid two links for one pair.
			wcObjs.remove(wcObj);
			
			ArrayList <String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
			ArrayList <String> concatColumns = entityCreator.getConsColumnNames(childConcatCols);
			
			List <String> rConsColumns = new ArrayList <String> ();
			List <String> concatConsColumns = new ArrayList <String> ();
			
			String whereClause = wcObj.getFullSQL();
			Pattern pattern = Pattern.compile(" IN ");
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
				leftOfParentIN += parentSchema + "_"+ parentTable + "." + rColumns.get(i) + ",";
				aliasMap.put(parentSchema + "_"+ parentTable, parentSchema + "_"+ parentTable);
			}
			leftOfParentIN = leftOfParentIN.substring(0, leftOfParentIN.lastIndexOf(","));
			
			String fromColumns = leftOfFROMSplitElements[1] + ","; 
			for (int i = 0; i < concatColumns.size(); i++) {
				// A column that checkIfConstant reports as constant goes through getConstantVal,
				// which quotes it when a matching constant entry is found, instead of becoming a
				// column expression.
				if (entityCreator.checkIfConstant(consCols, concatColumns.get(i))) {
					String val = getConstantVal(consCols, concatColumns.get(i));
					fromColumns += val + ",";
				} else {
					fromColumns += getColumnExpression(childSchema + "_"+ childTable, concatColumns.get(i), consCols, parentConsCols) +  ",";
					aliasMap.put(childSchema + "_"+ childTable, childSchema + "_"+ childTable);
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
			
			String fullSql = leftOfInBuf.toString() +  " IN " + " (" + selectClauseBuf.toString() + createFromClause(childTable, childSchema); 
			
			builtObj = new WhereClause();
			builtObj.setLeftOfIn(leftOfInBuf.toString());
			builtObj.setSelectClause(selectClauseBuf.toString());
			builtObj.setFromClause(createFromClause(childTable, childSchema));
			builtObj.setFullSQL(fullSql);
		} else {
			// A new link qualifies the parent side with the schema_table alias and registers that
			// alias for createAliases.
			builtObj = buildWCObject(parentConcatCols, childConcatCols, childTable, parentSchema + "_"+ parentTable, childSchema, consCols, parentConsCols);
			aliasMap.put(parentSchema + "_"+ parentTable, parentSchema + "_"+ parentTable);
		}
		// Parent and child are set to plain table names, replacing the schema-prefixed parent that
		// buildWCObject stored, because getDirectChilds and checkifAlreadyExists compare plain
		// names.
		builtObj.setParentTable(parentTable);
		builtObj.setChildTable(childTable);
		
		return builtObj;
	}

	/**
	 * Builds " SELECT e1 , e2 " from the child columns and cuts the last comma. Example: column C1
	 * under alias HR_EMP with matching types gives " SELECT HR_EMP.C1 ". An empty column name
	 * throws, and buildWCObject appends the table name to the message.
	 */
	private String createSelectClause(String alias, ArrayList <String> consColumns, ArrayList consCols, ArrayList parentConsCols) throws Exception {
		StringBuffer selectClauseBuf = new StringBuffer();
		selectClauseBuf.append(" SELECT ");

		for (int i = 0; i < consColumns.size(); i++) {
			String column = consColumns.get(i);
			if (entityCreator.checkIfIsConstant(consCols, column)) {
				// consColumns holds column-name strings, so no element matches the type checks in
				// getConstantVal; the name comes back unchanged and is quoted once here.
				String val = getConstantVal(consColumns, column);
				selectClauseBuf.append(getQuotedVal(val) + " , ");
			} else {
				if(column.equalsIgnoreCase("")){
					throw new Exception(" Column Name Empty, error while processing concat_cons_columns of ");
				}
				selectClauseBuf.append(getColumnExpression(alias, column, consCols, parentConsCols) + " , ");
			}
		}

		String selectClause = selectClauseBuf.toString();
		selectClause = selectClause.substring(0, selectClause.lastIndexOf(","));

		return selectClause;
	}
	
	/**
	 * Returns value quoted when the list holds a matching constant entry (a ConstraintColumn with
	 * null column id or an XMLConstraintColumn with column id 0), and returns value unchanged
	 * otherwise. Example: a constant ACTIVE matched by value active gives 'ACTIVE' for an
	 * XMLConstraintColumn but 'active' for a ConstraintColumn.
	 */
	protected String getConstantVal(ArrayList consColumns, String value) {
		Object col = null;
		if ( consColumns != null ) {
			for ( int i = 0; i < consColumns.size(); i++ ) {
				col = consColumns.get(i);

				if ( col instanceof ConstraintColumn ) {
					if ((((ConstraintColumn) col).getColumnId() == null) && value.equalsIgnoreCase(((ConstraintColumn)col).getConstantValue())) {
						return getQuotedVal(value) ;
					}
				} else if ( col instanceof XMLConstraintColumn ) {
					XMLConstraintColumn xmlConsCol = (XMLConstraintColumn)col;

					if ((xmlConsCol.getColumnId() == 0) && value.equalsIgnoreCase(xmlConsCol.getConstantValue())) {
						return getQuotedVal(xmlConsCol.getConstantValue());
					}
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Example: EMP becomes 'EMP'; null stays null.
	 */
	protected String getQuotedVal(String value) {
		if (value != null) {
			value = "'" + value + "'";
		}
		
		return value;
	}

	/**
	 * Creates a new link: createLeftOfIN builds the left side from the parent columns, the SELECT
	 * reads the child columns through alias childSchema_childTable, and the FROM reads
	 * childSchema.childTable under that alias. generateSQL then joins the parts with IN and leaves
	 * the subquery open.
	 */
	private WhereClause buildWCObject(String parentConcatCols, String childConcatCols, String childTable, String parentTable, String childSchema, ArrayList consCols, ArrayList parentConsCols) throws Exception {
		ArrayList <String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
		ArrayList <String> concatColumns = entityCreator.getConsColumnNames(childConcatCols);

		WhereClause wcObj = new WhereClause();

		wcObj.setLeftOfIn(entityCreator.createLeftOfIN(parentTable, rColumns, new ArrayList <> ()));
		
		aliasMap.put(childSchema+ "_"+ childTable, childSchema+ "_"+ childTable);
		
		try{
			wcObj.setSelectClause(createSelectClause(childSchema+ "_"+ childTable, concatColumns,consCols, parentConsCols));
		}catch(Exception ex){
			// Appending the child table name gives the select builder's message the name of the
			// table that failed.
			throw new Exception(ex.getMessage() + " " +childTable);
		}

		wcObj.setFromClause(createFromClause(childTable, childSchema));

		wcObj.setParentTable(parentTable);
		wcObj.setChildTable(childTable);

		wcObj = generateSQL(wcObj);

		return wcObj;
	}


	/**
	 * Same as buildWCObject except for the left side of IN: nested links (first false) replace the
	 * parent table name with parentSchemaName_parentTable, the alias createFromClause gave that
	 * table in the enclosing subquery. String.replace rewrites every occurrence of the name in the
	 * left side.
	 */
	private WhereClause buildWCObjectForThinkMap(String parentConcatCols, String childConcatCols, String childTable, String parentTable, String childSchemaName, ArrayList consCols, ArrayList parentConsCols, String parentSchemaName, boolean first) throws Exception {
		ArrayList <String> rColumns = entityCreator.getConsColumnNames(parentConcatCols);
		ArrayList <String> concatColumns = entityCreator.getConsColumnNames(childConcatCols);

		WhereClause wcObj = new WhereClause();

		if (first) 
			wcObj.setLeftOfIn(entityCreator.createLeftOfIN(parentTable, rColumns, new ArrayList <> ()));
		else {
			String leftOfIn = entityCreator.createLeftOfIN(parentTable, rColumns, new ArrayList <> ());
			leftOfIn = leftOfIn.replace(parentTable, parentSchemaName + "_" + parentTable);
			wcObj.setLeftOfIn(leftOfIn);
		}
		
		aliasMap.put(childSchemaName+ "_"+ childTable, childSchemaName+ "_"+ childTable);
		
		try{
			wcObj.setSelectClause(createSelectClause(childSchemaName+ "_"+ childTable, concatColumns,consCols, parentConsCols));
		}catch(Exception ex){
			throw new Exception(ex.getMessage() + " " +childTable);
		}

		wcObj.setFromClause(createFromClause(childTable, childSchemaName));

		wcObj.setParentTable(parentTable);
		wcObj.setChildTable(childTable);

		wcObj = generateSQL(wcObj);

		return wcObj;
	}

	/**
	 * Splits the tables by membership in entityTblNames, then uses prune to remove non-entity
	 * tables that hang only under an entity table. It returns the rebuilt field
	 * nonEntityChildTblsList itself, not a copy.
	 */
	private List <AssnTreeTableBeanForXMLEntity> getNonEntityTables(List <AssnTreeTableBeanForXMLEntity> tables) {
		nonEntityChildTblsList = new ArrayList <AssnTreeTableBeanForXMLEntity> ();
		List <AssnTreeTableBeanForXMLEntity> entityTblsList = new ArrayList <AssnTreeTableBeanForXMLEntity> ();
		
		for (AssnTreeTableBeanForXMLEntity table : tables) {
			if (entityTblNames.contains(table.getTableName())) {
				entityTblsList.add(table);
			} else
				nonEntityChildTblsList.add(table);
		}
		
		for (AssnTreeTableBeanForXMLEntity table : entityTblsList) {
			prune(table);
		}
		
		return nonEntityChildTblsList;
	}
	
	
	/**
	 * Removes the qualifying children of table from nonEntityChildTblsList, then repeats for each
	 * removed child, so whole subtrees that hang only under an entity table are dropped.
	 */
	private void prune(AssnTreeTableBeanForXMLEntity table) {
		List <AssnTreeTableBeanForXMLEntity> children = removeChildren(table);
		
		for (AssnTreeTableBeanForXMLEntity child : children) {
			prune(child);
		}
	}

	/**
	 * A child is removed only when its parent table is this table and each of its constraints
	 * names this table as parent; a child with an empty constraint list keeps remove false and
	 * stays.
	 */
	private List <AssnTreeTableBeanForXMLEntity> removeChildren(AssnTreeTableBeanForXMLEntity table) {
		List <AssnTreeTableBeanForXMLEntity> removedChildren = new ArrayList <AssnTreeTableBeanForXMLEntity> ();
		
		for (AssnTreeTableBeanForXMLEntity child : nonEntityChildTblsList) {
			boolean remove = false;
			if (table.getTableName().equalsIgnoreCase(child.getParentTable()) && !entityTblNames.contains(child.getTableName())) {
				for (ConstraintBeanForXMLEntity cons : child.getConstraintBeanList()) {
					if (!table.getTableName().equalsIgnoreCase(cons.getParentTableName())) {
						remove = false;
						break;
					} else
						remove = true;
				}
			}

			if (remove)
				removedChildren.add(child);
		}
		
		nonEntityChildTblsList.removeAll(removedChildren);
		
		return removedChildren;
	}

	/**
	 * Example: schema HR and table EMP give " FROM  HR.EMP HR_EMP", and HR_EMP is registered in
	 * aliasMap for later renaming.
	 */
	private String createFromClause(String metaTableName, String schemaName) {
		StringBuffer fromClauseBuf = new StringBuffer(" FROM  ");

		aliasMap.put(schemaName + "_" + metaTableName, schemaName + "_" + metaTableName);
		fromClauseBuf.append(schemaName + "." + metaTableName + " " + schemaName + "_" + metaTableName);
		return fromClauseBuf.toString();
	}

	/**
	 * Joins the parts as left + " IN " + " ( " + select + " " + from and leaves the parenthesis
	 * open, so callers can append a WHERE and must close it themselves, as the ") OR " joins do.
	 */
	private WhereClause generateSQL(WhereClause wcObj) {
		String fullSql = wcObj.getLeftOfIn() +  " IN " + " ( " + wcObj.getSelectClause() + " " + wcObj.getFromClause() ; 
		wcObj.setFullSQL(fullSql);

		return wcObj;
	}

	private void insertConstraint(List <XMLConstraint> constraints) {

	}

	/**
	 * Runs its body only while entityTblNames is null, so the lists are computed once per instance
	 * and later changes to the entity's tables are not seen. Interim tables are added only when
	 * their name is not yet listed.
	 */
	private void getEntityTablesList() {
		if (entityTblNames == null) {
			List <PartitionEntityTable> eTablesList = this.parentEntity.getEntityTables();
			List <PartitionInterim> interims = this.parentEntity.getInterims();

			entityMetaTblIds = new ArrayList <Long> ();
			entityTblNames = new ArrayList <String> ();

			for (PartitionEntityTable entTab : eTablesList) {
				entityTblNames.add(entTab.getName());
				entityMetaTblIds.add(entTab.getMetaTable().getId());
			}

			if (interims != null) {
				for (PartitionInterim interim : interims) {
					for (PartitionEntityTable entTab : interim.getEntityTables()) {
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
	 * One parent-to-child link held as SQL parts. leftOfIn is the parent column tuple and also the
	 * grouping key for UNION merges, selectClause and fromClause form the subquery, and fullSQL
	 * joins them with IN and leaves the subquery open. The table names and level place the link in
	 * the tree. As an inner class, each instance belongs to a PartitionConstraint.
	 */
	public class WhereClause {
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
	 * Binds the entity and returns two lists. The first holds constraints between entity tables
	 * not yet recorded on the entity; the second holds constraints to outside tables not recorded
	 * on the entity or on any of its ref tables. The id list grows between the two filters, so the
	 * second filter excludes both sets. On a failure the error is printed, and unfiltered or null
	 * lists are returned.
	 */
	public List<List<XMLConstraint>> getEntityConstraints(PartitionEntity entity) {
		this.parentEntity = entity;

		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();

		getEntityTablesList();
		List <XMLConstraint> constraintsWithinEntity = null;
		List <XMLConstraint> allRefConstraints = null;

		try {
			constraintsWithinEntity = EntityObjectsSQL.loadConstraintsWithinEntity(entityMetaTblIds, entityTblNames, pfv.getIdAsInt(), parentEntity.getIdAsInt());
			allRefConstraints = EntityObjectsSQL.loadAllEntityConstraints(entityMetaTblIds, pfv.getIdAsInt(), parentEntity.getIdAsInt());

			List <Long> constraintIds = new ArrayList <Long> ();
			List <PartitionEntityConstraint> entityConstraints = this.parentEntity.getXmlConstraints();
			for (PartitionEntityConstraint constrt : entityConstraints) {
				constraintIds.add(new Long(constrt.getConstraintId()));
			}
			constraintsWithinEntity = filterConstraints(constraintsWithinEntity, constraintIds);

			List <PartitionEntityRefTable> refTables = this.parentEntity.getEntityRefTables();
			for (PartitionEntityRefTable refTbl : refTables) {
				List <PartitionEntityConstraint> PartitionXMLConstraints = refTbl.getPartitionEntityConstraints();
				for (PartitionEntityConstraint constrt : PartitionXMLConstraints) {
					constraintIds.add(new Long(constrt.getConstraintId()));
				}
			}

			allRefConstraints = filterConstraints(allRefConstraints, constraintIds);
		} catch (Exception exc) {
			System.out.println("Error obtaining constraints:"+exc.getMessage());
		}

		List <List<XMLConstraint>> finalList = new ArrayList <List<XMLConstraint>> ();
		finalList.add(constraintsWithinEntity);
		finalList.add(allRefConstraints);

		return finalList;
	}


	/**
	 * Keeps the constraints whose id is absent from constraintIds, in their original order; each
	 * id is boxed as Long so List.contains compares by value.
	 */
	private List <XMLConstraint> filterConstraints(List <XMLConstraint> constraints, List <Long> constraintIds) {
		List <XMLConstraint> retList = new ArrayList <XMLConstraint> ();

		for (XMLConstraint constraint : constraints) {
			if (!constraintIds.contains(new Long(constraint.getConstraintId()))) {
				retList.add(constraint);
			}
		}

		return retList;
	}


	public List<List<XMLConstraint>> getEntityTableHierarchy(PartitionEntity entity) {
		this.parentEntity = entity;

		pfv = ((Application) entity.getParent()).getParentProductFamilyVersion();

		getEntityTablesList();
		List <XMLConstraint> constraintsWithinEntity = null;
		List <XMLConstraint> allRefConstraints = null;

		try {
			constraintsWithinEntity = EntityObjectsSQL.loadConstraintsWithinEntity(entityMetaTblIds, entityTblNames, pfv.getIdAsInt(), parentEntity.getIdAsInt());
			allRefConstraints = EntityObjectsSQL.loadAllEntityConstraints(entityMetaTblIds, pfv.getIdAsInt(), parentEntity.getIdAsInt());
		} catch (Exception exc) {
			MetaLogging.error(getClass(), "Error obtaining constraints:"+exc.getMessage());
			System.out.println("Error obtaining constraints:"+exc.getMessage());
		}

		// The pair is built as in getEntityConstraints but without filtering; a list is null when
		// its load did not complete.
		List <List<XMLConstraint>> finalList = new ArrayList <List<XMLConstraint>> ();
		finalList.add(constraintsWithinEntity);
		finalList.add(allRefConstraints);
		HashMap <String, ArrayList <Long> > parentChildMap = new HashMap <String, ArrayList <Long> > (); 
		HashMap <Long, ArrayList<Long>>  tableHier = new HashMap <Long, ArrayList<Long>>();
		ArrayList <Long> childTableIdList = null;
		if (constraintsWithinEntity == null)
			return finalList;
		for(XMLConstraint xmlConstraint : constraintsWithinEntity) {
			long metaTableId = xmlConstraint.getMetaTableId();
			long rTableId = xmlConstraint.getRefTableId();
			
			if (parentChildMap.get(rTableId) == null) {
				childTableIdList = new  ArrayList <Long>();
			} else {
				parentChildMap.get(rTableId).add(metaTableId);
			}
			String tableKey = rTableId + "_" + metaTableId;
		}
		
		return finalList;
	}
	
	/**
	 * Groups the constraints by referenced table id and handles each group. A referenced table
	 * outside the entity gets a clause built from its constraints and merged into its ref table
	 * object; a referenced table inside the entity only has its constraints recorded on the
	 * entity. entityMetaTblIds, pfv and parentEntity must already be bound by an entry method such
	 * as getEntityConstraints.
	 */
	public List <PartitionEntityRefTable> importXMLConstraints(List <XMLConstraint> consList) throws Exception {
		HashMap<Long, List<XMLConstraint>> tableConstraintsMap = sortConstraintsListPerTable(consList);
		List <PartitionEntityRefTable> retList = new ArrayList <PartitionEntityRefTable> ();

		entityCreator = new AutomaticEntityCreator();

		for (Long rTable : tableConstraintsMap.keySet()) {
				List <XMLConstraint> constraintsList = tableConstraintsMap.get(rTable);

				if ( !entityMetaTblIds.contains(rTable)) {
					// Unlike getWhereClauseForRefTable, this direct load lets a failure propagate
					// unchanged.
					String existingWC = EntityObjectsSQL.loadWhereClauseForRefTable(rTable.intValue(), this.parentEntity.getIdAsInt());
					WhereClause existingWCObj = null;
					if (existingWC != null) {
						existingWCObj = new WhereClause();
						existingWCObj.setFullSQL(existingWC);
					}
	
					HashMap <String, String> leftKeySqlMap = new HashMap <String, String>();
					String rTableName="";
					for (XMLConstraint constraint : constraintsList) {
						try {
							rTableName = constraint.getRTableName();
							Table metaTable = pfv.getTableById(constraint.getMetaTableId());
	
							WhereClause wcObj = buildWCObject(constraint.getRConcatCols(), constraint.getConcatCols(), constraint.getMetaTableName(), constraint.getRTableName(), metaTable.getParentSchema().getName(), constraint.getConsColumnsList(), constraint.getParentConsColumnsList());
							
							// Constraints sharing a left side are merged with UNION into one IN
							// group, as in processConstraintsForWCCreation; here no nested links
							// are expanded.
							if (leftKeySqlMap.containsKey(wcObj.getLeftOfIn())) {
								String tempSQL = leftKeySqlMap.get(wcObj.getLeftOfIn());
								tempSQL += " UNION " + createSQLInCaseOfUnion(wcObj);
								leftKeySqlMap.put(wcObj.getLeftOfIn(), tempSQL);
							} else {
								leftKeySqlMap.put(wcObj.getLeftOfIn(), wcObj.getFullSQL());	
							}
						} catch (Exception ex) {							
							// Aliases are assigned to the ref tables already built before the
							// error is rethrown, so those objects carry consistent aliases.
							createAliases(retList);
							Exception e = new Exception(ex.getMessage() + ", \n " + " Error while processing constraints " + constraint.getConstraintName());
							MetaLogging.error(getClass(), e.getMessage());
							e.printStackTrace();
							throw e;
						}
					}
					String retSql = "";
					for (String leftKey : leftKeySqlMap.keySet()) {
						retSql += leftKeySqlMap.get(leftKey) + ") OR ";
					}
					if (retSql.endsWith("OR "))
						retSql = retSql.substring(0, retSql.lastIndexOf("OR"));

					List <PartitionEntityRefTable> allEntRefTables = this.parentEntity.getEntityRefTables();
					PartitionEntityRefTable existingRefTable = null;
					// Every matching ref table is marked visited; the last match is kept in
					// existingRefTable.
					for (PartitionEntityRefTable refTab : allEntRefTables) {
						if (refTab.getMetaTableId() == rTable.intValue()) {
							refTab.setVisited(true);

							existingRefTable = refTab;
						}
					}

					PartitionEntityRefTable refTbl = null;
					try {
						refTbl = createRefTableObject(existingWCObj, retSql, rTable.intValue(), rTableName, constraintsList);
					} catch (Exception e1) {
						throw new Exception(e1.getMessage() + " , Failed to create reference table ");
					}
					if (refTbl != null)
						retList.add(refTbl);
				} else {
					// Within-entity constraints need no clause: each new id is recorded on the
					// entity, and the entity is flagged as having changed children.
					List <PartitionEntityConstraint> entityConstraints = this.parentEntity.getXmlConstraints();

					for (XMLConstraint constrt : constraintsList) {
						if (!checkConstraintExists(entityConstraints, constrt.getConstraintId())) {
							PartitionEntityConstraint PartitionXMLConstrt = new PartitionEntityConstraint(this.parentEntity, 0);
							PartitionXMLConstrt.setEntityId(this.parentEntity.getIdAsInt());
							PartitionXMLConstrt.setConstraintName(constrt.getConstraintName());
							PartitionXMLConstrt.setId(0L);
							PartitionXMLConstrt.setConstraintId(constrt.getConstraintId());
							PartitionXMLConstrt.setMetaTableName(constrt.getMetaTableName());
							PartitionXMLConstrt.setRTableName(constrt.getRTableName());
							this.parentEntity.addXMLEntityConstraint(PartitionXMLConstrt);
							this.parentEntity.setChangedChildren(true);
						}
					}
				}

				MetaLogging.info(getClass(), "Processed table Id" + rTable);
		}
		createAliases(retList);

		return retList;
	}


	/**
	 * Removes, through the iterator, each ref table whose id is null or 0, while saved ref tables
	 * stay; a null or empty list returns at once.
	 */
	private void clearEntityRefTables() {
		List<PartitionEntityRefTable> refTableList = new ArrayList<PartitionEntityRefTable> ();
		refTableList = this.parentEntity.getEntityRefTables();
		if(refTableList==null || refTableList.size() ==0) return;
		Iterator refTabItr = refTableList.iterator();
		while (refTabItr.hasNext()) {
			PartitionEntityRefTable refTab = (PartitionEntityRefTable) refTabItr.next();
			if(refTab!=null && (refTab.getId()==null || refTab.getId().longValue() == 0)) {
				refTabItr.remove();
			}
		}
	}
		
	
	/**
	 * Renames aliases in each returned clause. Every aliasMap key gets the next entry of aliasArr
	 * in the map's iteration order, so the number of keys must not exceed the array length. Each
	 * returned ref table's name is then mapped to R, and every key is replaced in the clause text.
	 */
	private void createAliases(List <PartitionEntityRefTable> retList) {
		Iterator <String> aliasKeys = aliasMap.keySet().iterator();
		int size = aliasMap.size();

		String[] aliasArr = new String[] { "Z", "Y", "W", "V", "U", "T", "S", "Q", "P", "O", "N", "M", "L", "K",
                                           "Z1", "Y1", "X1", "W1", "V1", "U1", "T1", "S1", "Q1", "P1", "O1", "N1", "M1", "L1", "K1",
                                           "Z2", "Y2", "X2", "W2", "V2", "U2", "T2", "S2", "Q2", "P2", "O2", "N2", "M2", "L2", "K2",
                                           "Z3", "Y3", "X3", "W3", "V3", "U3", "T3", "S3", "Q3", "P3", "O3", "N3", "M3", "L3", "K3",
                                           "Z4", "Y4", "X4", "W4", "V4", "U4", "T4", "S4", "Q4", "P4", "O4", "N4", "M4", "L4", "K4",
                                           "Z5", "Y5", "X5", "W5", "V5", "U5", "T5", "S5", "Q5", "P5", "O5", "N5", "M5", "L5", "K5"};
           int i =0;
		while (aliasKeys.hasNext()) {
			String keyStr = aliasKeys.next();
			aliasMap.put(keyStr, aliasArr[i]);
			i++;
		}

		// This runs after numbering, so a ref table name that was already a key loses its numbered
		// alias to R.
		for (PartitionEntityRefTable tab : retList) {
			System.out.println("Alias for RefTable: " + tab.getMetaTableName() + " changed to R ");
			aliasMap.put(tab.getMetaTableName(), "R");
		}

		for (PartitionEntityRefTable tab : retList) {
			String wc = tab.getWhereClause();
			aliasKeys = aliasMap.keySet().iterator();
			while (aliasKeys.hasNext()) {
				String keyStr = aliasKeys.next();
				// Keys mapped to R are replaced only where they are followed by ".". Other keys
				// are replaced where they stand as a whole identifier; for example, with HR_EMP mapped to Z, "
				// FROM  HR.EMP HR_EMP" becomes " FROM  HR.EMP Z" and "HR_EMP.ID" becomes "Z.ID".
				if ("R".equals(aliasMap.get(keyStr))) {
					wc = wc.replaceAll("(?<![\\w$#])" + Pattern.quote(keyStr+"."), Matcher.quoteReplacement(aliasMap.get(keyStr)+"."));
				} else {
					wc = wc.replaceAll("(?<![\\w$#])" + Pattern.quote(keyStr) + "(?![\\w$#])", Matcher.quoteReplacement(aliasMap.get(keyStr)));
				}
			}
			tab.setWhereClause(wc);
		}
	}



	/*
	 *  Group constraints by referenced table
	 * 
	 */
	private HashMap <Long, List <XMLConstraint> > sortConstraintsListPerTable(List <XMLConstraint> consList) {
		// Also records each name in the static currentSessionConstraints, which is shared by all
		// instances until cleanupUnSavedFileArchiveWhereClauseData resets it. Key order of
		// the returned HashMap is unspecified.
		HashMap <Long, List <XMLConstraint> > returnMap = new HashMap <Long, List <XMLConstraint> > ();
		for (XMLConstraint constraint : consList) {
			if (returnMap.get(new Long(constraint.getRefTableId())) == null) {
				List <XMLConstraint> tempList1 = new ArrayList <XMLConstraint> ();
				tempList1.add(constraint);
				currentSessionConstraints.add(constraint.getConstraintName());
				returnMap.put(new Long(constraint.getRefTableId()), tempList1);
			} else {
				List <XMLConstraint> tempList = returnMap.get(new Long(constraint.getRefTableId()));
				tempList.add(constraint);
				currentSessionConstraints.add(constraint.getConstraintName());
			}
		}
		return returnMap;
	}

	/**
	 * Accepts a raw list holding XMLConstraint or PartitionEntityConstraint elements; any other
	 * element counts as id 0 and so matches when constraintId is 0. The loop stops at the first
	 * equal id.
	 */
	private boolean checkConstraintExists(List constraintsList, long constraintId) {
		long existingConstraintId = 0;
		boolean constraintFound = false;

		for (int i = 0; i < constraintsList.size(); i++) {
			existingConstraintId = 0;
			if (constraintsList.get(i) instanceof XMLConstraint) 
				existingConstraintId = ((XMLConstraint)constraintsList.get(i)).getConstraintId();
			else if (constraintsList.get(i) instanceof PartitionEntityConstraint)
				existingConstraintId = ((PartitionEntityConstraint)constraintsList.get(i)).getConstraintId();

			if (existingConstraintId == constraintId) {
				constraintFound = true;
				break;
			}
		}
		return constraintFound;
	}

	/**
	 * Assigns new empty collections to both static fields, dropping the entries recorded by every
	 * instance.
	 */
	public static void cleanupUnSavedFileArchiveWhereClauseData() {
		retMap = new HashMap <Long, List <XMLConstraint> > ();
		currentSessionConstraints = new ArrayList <String> ();
	}

	/**
	 * Chooses how to write alias.column from the data types of the child and parent constraint
	 * columns at the same index. The first pair decides, unless the parent is VARCHAR2 and the
	 * child type is neither equal, NUMBER nor DATE; then the next pair is tried, and if no pair
	 * decides the result is empty. Example: child NUMBER with parent VARCHAR2 gives
	 * to_char(HR_EMP.C1). parentConsCols must be at least as long as consCols.
	 */
	private String getColumnExpression(String alias, String column, ArrayList consCols,	ArrayList parentConsCols) {
		
		String retValue = "";
		
		for (int i = 0; i < consCols.size(); i++) {
			XMLConstraintColumn consCol = (XMLConstraintColumn) consCols.get(i);
			XMLConstraintColumn parentConsCol = (XMLConstraintColumn) parentConsCols.get(i);
			
			if (consCol.getDataType().equalsIgnoreCase(parentConsCol.getDataType())) {
				retValue = alias + "." + column;
				break;
			} else if (parentConsCol.getDataType().equals("VARCHAR2")) {
				// convert the child column to match a VARCHAR2 parent column
				if (consCol.getDataType().equalsIgnoreCase("NUMBER")) {
					retValue = "to_char(" + alias + "." + column + ")";
					break;
				} else if (consCol.getDataType().equalsIgnoreCase("DATE")) {
					// Example: alias HR_EMP and column D1 give to_char(HR_EMP.D1, 'mm/dd/yyyy').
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
