/*
 * Builds a flat, depth-first list of the child tables reachable from a root table through
 * referential (type R) constraints recorded in the AM_META_* metadata tables. Each list entry is
 * one bean per table, carrying the constraints that link it to its parent. Each getChildHierarchy
 * overload clears the shared visited list and result list, stores its filter in fields, and starts
 * one of two recursions: getChildHierarchyRecurse, or getChildHierarchyForWCCreation. The filter
 * is either a comma-separated id string, or an entity's table-id list and entity id. Both
 * recursions read child rows, turn them into table beans through createAssnTreeList and
 * getConstraintBean, and append children to assnTreeList, descending only into tables not yet
 * visited. Results, visited names and repeats all live in fields, so each new build on an instance
 * empties the list returned by the previous one.
 */
package com.vallaza.thinkmap.model;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.model.arc.XMLConstraintColumn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssnTreeForEntityCreation {
	/**
	 * Used by every query method. The no-argument constructor leaves it null, so any build needs
	 * an instance made with the Connection constructor. The class closes only the statements and
	 * result sets it opens, never this connection.
	 */
	private java.sql.Connection connection;
	private String statement;
	private List<AssnTreeTableBeanForXMLEntity> assnTreeList;
	private List<AssnTreeParentBean> parentList;
	private List<Long> dcTableList;
	private List<String> lstTablesProcessed;
	private List<String> lstParentTablesProcessed;
    private Log logger = LogFactory.getLog(this.getClass());
    /**
     * Collects the beans of children found again after their table was already visited. Unlike the
     * other lists, getChildHierarchy does not clear it, so it keeps growing across builds on one
     * instance until it is replaced through the setter.
     */
    private List<AssnTreeTableBeanForXMLEntity> repeateTablesList = new ArrayList<AssnTreeTableBeanForXMLEntity>();

    /**
     * Selects the SQL in getStatement. It is 1 after the String overload of getChildHierarchy, 0
     * after the List overload, and 0 by default before either runs.
     */
    private int flow ;
    /**
     * Comma-separated table ids, for example "12, 15", parsed in getStatement when flow is 1. Only
     * the String overload of getChildHierarchy sets it.
     */
    private String metaTblIds;
    /**
     * Ids written into the IN list of getEntityChildren. It must hold at least one id before
     * getChildHierarchyForWCCreation runs.
     */
    private List<Long> entityMetaTblIds;
    /**
     * Entity whose rows in XA_ENTITY_REF_TABLES decide which children getRefTableChildren returns.
     */
    private long entityId;
	
	/**
	 * Returns query text with two placeholders: the product family version id, then the parent
	 * table name. Unlike the queries in getStatement, it requires a non-null DATA_LEVEL_CODE and
	 * does not select R_META_CONSTRAINT_ID.
	 */
	private String getChildTablesAcrossApp() {
		 return " SELECT A.R_TABLE_NAME,B.META_TABLE_ID,B.META_TABLE_NAME, A.STATUS,C.META_SCHEMA_NAME,"+ 
			  "  B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, A.META_CONSTRAINT_ID, "+
			  " B.SEEDED_ROWS_RULE, A.CONSTRAINT_CONDITION,A.META_CONSTRAINT_NAME,A.META_CONSTRAINT_TYPE "+ 
			  " FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C "+ 
			  " WHERE A.PRODUCT_FAMILY_VERSION_ID = ? "+ 
			  " AND A.R_TABLE_NAME = ? "+ 
			  " AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID "+ 
			  " AND A.META_TABLE_NAME <> A.R_TABLE_NAME "+ 
			  " AND A.META_CONSTRAINT_TYPE = 'R' "+ 
			  " AND B.DATA_LEVEL_CODE IS NOT NULL "+ 
			  " AND B.META_TABLE_NAME = A.META_TABLE_NAME AND B.META_SCHEMA_ID = C.META_SCHEMA_ID " ;
	
	}

	/**
	 * Creates the working lists but no connection, so any method that runs SQL needs an instance
	 * from the other constructor.
	 */
	public AssnTreeForEntityCreation() {
		this.lstTablesProcessed = new ArrayList<String>();
		this.assnTreeList = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		this.parentList = new ArrayList<AssnTreeParentBean>();
		this.lstParentTablesProcessed = new ArrayList<String>();
		this.dcTableList = new ArrayList<Long>();
		this.statement = null;
	}

	/**
	 * The connection is kept as given and shared by every query in every build on this instance.
	 */
	public AssnTreeForEntityCreation(Connection Conn) {
		this.connection = Conn;
		this.lstTablesProcessed = new ArrayList<String>();
		this.assnTreeList = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		this.parentList = new ArrayList<AssnTreeParentBean>();
		this.lstParentTablesProcessed = new ArrayList<String>();
		this.dcTableList = new ArrayList<Long>();
		this.statement = null;
	}

	/**
	 * Entry for entity-based creation: clears the visited names and the result list, records the
	 * entity's table ids and id, sets flow to 0, and runs getChildHierarchyForWCCreation. The
	 * returned list is the assnTreeList field itself, so the next getChildHierarchy call on this
	 * instance clears a list the caller may still hold. maxLevel is handed on, but that recursion
	 * never compares levels against it.
	 */
	public List<AssnTreeTableBeanForXMLEntity> getChildHierarchy(long pfv,String theTableName, int maxLevel,	int theLevel , long DCMetaTableId, boolean acrossModules, long metaApplicationID, String mode, List<Long> entityMetaTblIds, long entityId) throws Exception {
	    flow = 0;
		logger.info("AssnTree.getChildHierarchy() called.");
		this.entityMetaTblIds = entityMetaTblIds;
		this.entityId = entityId;
	    lstTablesProcessed.clear();
	    lstParentTablesProcessed.clear();
		assnTreeList.clear();
		logger.debug("Calling the recursive method getChildHierarchyRecurse().");
		logger.info("AssnTree.getChildHierarchy() returning.");
		return getChildHierarchyForWCCreation(pfv, theTableName, maxLevel, theLevel , DCMetaTableId, acrossModules, metaApplicationID, mode);
	}

	/**
	 * Entry for id-filtered creation: sets flow to 1 so the across-application query in
	 * getStatement limits children to metaTblIds, clears the same state, and runs
	 * getChildHierarchyRecurse. The filter only matters when that recursion ends up with
	 * metaApplicationID 0. That happens when acrossModules is true and 0 was passed, or when the
	 * application lookup finds nothing.
	 */
	public List<AssnTreeTableBeanForXMLEntity> getChildHierarchy(long pfv,String theTableName, int maxLevel,	int theLevel , long DCMetaTableId, boolean acrossModules, long metaApplicationID, String mode, String metaTblIds) throws Exception {
	    flow = 1;
	    this.metaTblIds = metaTblIds;
		logger.info("AssnTree.getChildHierarchy() called.");
	    lstTablesProcessed.clear();
	    lstParentTablesProcessed.clear();
		assnTreeList.clear();
		logger.debug("Calling the recursive method getChildHierarchyRecurse().");
		logger.info("AssnTree.getChildHierarchy() returning.");
		return getChildHierarchyRecurse(pfv, theTableName, maxLevel, theLevel , DCMetaTableId, acrossModules, metaApplicationID, mode);
	}
	
	
	/**
	 * Depth-first walk from theTableName that appends each newly seen child to assnTreeList before
	 * descending into it, so a parent always precedes its subtree. Every level returns the same
	 * shared list, which is why the recursive call's result is ignored.
	 */
	public List<AssnTreeTableBeanForXMLEntity> getChildHierarchyRecurse(long pfv,String theTableName, int maxLevel, int theLevel, long DCMetaTableId, boolean acrossModules, long metaApplicationID, String mode) throws Exception {
		logger.debug("GLOBAL LIST SIZE : " + lstTablesProcessed.size());
		List<AssnTreeTableBeanForXMLEntity> lstChildren = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		//is the code for individual dc tables or all the dc tables
		if (!acrossModules && metaApplicationID == 0) {
			logger.debug("Querying for meta application id . ");
			metaApplicationID = getMetaApplicationId(DCMetaTableId);
		}
		
		logger.debug("Max Level " + maxLevel);
		logger.debug("The Level " + theLevel);
		logger.debug("theTableName " + theTableName);
		logger.debug("DCMetaTableId " + DCMetaTableId);
		logger.debug("metaApplicationId " + metaApplicationID);
		logger.debug("mode " + mode);
		
		// maxLevel 0 means no limit. With maxLevel 2 and a root at level 0, the root's children
		// get level 1 and their children level 2. The call made at level 2 fetches nothing, so the
		// tree stops two levels below the root.
		if (theLevel < maxLevel || maxLevel == 0) {
			lstChildren = getListOfChildTableNames(pfv, theTableName, DCMetaTableId, metaApplicationID, mode);
		}
		// Marking the current table before looping makes any child that leads back to it count as
		// a repeat, which ends cycles.
		lstTablesProcessed.add(theTableName);
		// increase the level
		if (!lstChildren.isEmpty()){
			theLevel++;
		}
		for (AssnTreeTableBeanForXMLEntity assnTreeTableBean : lstChildren) {

			assnTreeTableBean.setLevel(theLevel);

			String childTableName = assnTreeTableBean.getTableName();
			assnTreeTableBean.getTableOwner();
			boolean isProcessedTable = false;

			// has the child been processed already false - not yet - true - yes
			for (String tabName : lstTablesProcessed) {
				if (tabName.equals(childTableName)) {
					isProcessedTable = true;
					break;
				}
			}
			if (isProcessedTable == false) {
				assnTreeList.add(assnTreeTableBean);
				// recurse with next child
				getChildHierarchyRecurse(pfv, childTableName, maxLevel, theLevel,DCMetaTableId, acrossModules, metaApplicationID, mode);
			}else{
			
				// A repeat is recorded but not descended into; its constraints are merged into
				// every tree entry with the same table id. The root table is visited but never
				// added to assnTreeList, so a repeat of the root finds no entry and keeps its
				// constraints only in repeateTablesList.
				repeateTablesList.add(assnTreeTableBean);
				
				System.out.println("Adding thread again "+assnTreeTableBean.getTableName());
				
				
				for(AssnTreeTableBeanForXMLEntity existingEntryInTree:assnTreeList) {
					
					if (existingEntryInTree.getTableId()==assnTreeTableBean.getTableId()){
					
						// The merge changes the existing bean's constraint list in place;
						// assigning the loop variable has no other effect.
						existingEntryInTree=updateConstraints(existingEntryInTree,assnTreeTableBean);

							
					}
				}
				
				
				
			}
		}

		return assnTreeList;
	}
	
	
	/**
	 * Appends to existingBean each constraint of newAssnTableBean whose id it lacks, then returns
	 * existingBean. Example: existing ids {10, 11} and new ids {11, 12} leave existing as {10, 11,
	 * 12}. Constraints added earlier in the same call are scanned too, so a duplicate id within
	 * the new list is added only once.
	 */
	private AssnTreeTableBeanForXMLEntity updateConstraints(AssnTreeTableBeanForXMLEntity existingBean, AssnTreeTableBeanForXMLEntity newAssnTableBean){
		for(ConstraintBeanForXMLEntity newConBean:newAssnTableBean.getConstraintBeanList()){
			boolean constraintExists=false;
			for(ConstraintBeanForXMLEntity existingConBean:existingBean.getConstraintBeanList()){
				if (newConBean.getConstraintId()==existingConBean.getConstraintId()){
					constraintExists=true;
					break;
				}
			
			}
			
			if (!constraintExists){
				logger.info("Adding Constraint "+newConBean.getDescription()+" to the table "+existingBean.getTableName());
				existingBean.getConstraintBeanList().add(newConBean);
			}
			
		}
		
		return existingBean;
		
	}

	/**
	 * Picks the query by metaApplicationID. With 0 it uses getChildTablesAcrossApplications, whose
	 * SQL depends on flow; any other value limits children to that application. The rows are then
	 * grouped into one bean per child table.
	 */
	public List<AssnTreeTableBeanForXMLEntity> getListOfChildTableNames(long productFamilyVersionId, String theTableName, long dcTableId, long metaApplicationID, String mode) throws Exception {
		List<AssnTreeChildBeanForXMLEntity> lstAssnTreeChildBeans = null;
		if (metaApplicationID == 0) {
			lstAssnTreeChildBeans = getChildTablesAcrossApplications(productFamilyVersionId, theTableName);
		} else {
			lstAssnTreeChildBeans = getChildTablesForAnApplication(productFamilyVersionId, metaApplicationID, theTableName);
		}
		return createAssnTreeList(lstAssnTreeChildBeans, productFamilyVersionId, dcTableId, mode);
	}

	/**
	 * Groups child rows by table name into one bean per table, keeping the rows' order, so output
	 * from ORDER BY queries is alphabetical. Example: rows (T1, constraint 5 enabled), (T1, 6
	 * disabled), (T2, 7 enabled) give T1 with [5] and T2 with [7]. In ALLOW_DISABLED_CONSTRAINTS
	 * mode they give T1 with [5, 6]. Rows with a null data level code are kept.
	 */
	private List<AssnTreeTableBeanForXMLEntity> createAssnTreeList(List<AssnTreeChildBeanForXMLEntity> lstAssnTreeChildBeans, long PFV, long dcTableId, String mode) throws Exception {
		List<AssnTreeTableBeanForXMLEntity> lstAssnTreeTableBeans = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		for (AssnTreeChildBeanForXMLEntity assnTreeChildBean : lstAssnTreeChildBeans) {
			// Don't include global tables in the the branch.
			if (assnTreeChildBean.getDataLevelCode() != null
					&& assnTreeChildBean.getDataLevelCode().equals("G")) {
				continue;
			}

			boolean skipTable = false;
			if (skipTable) {
				logger.info("Skipping table "
						+ assnTreeChildBean.getMetaTableName()
						+ " With data level code "
						+ assnTreeChildBean.getDataLevelCode()
						+ " while creating association tree");
				continue;
			}

			// Built for every kept row, even when the row is later discarded as disabled or as a
			// duplicate.
			ConstraintBeanForXMLEntity conBean = getConstraintBean(assnTreeChildBean, PFV, dcTableId);
			boolean tableFound = false;
			boolean isConstraintPresent = false;
			// Table names in the output list are unique, so at most one bean matches and receives
			// this row's constraint.
			for (AssnTreeTableBeanForXMLEntity assnTreeTableBean : lstAssnTreeTableBeans) {
				if (assnTreeTableBean.getTableName().equals(
						assnTreeChildBean.getMetaTableName())) {
					tableFound = true;
					List<ConstraintBeanForXMLEntity> existingConstraints = assnTreeTableBean
							.getConstraintBeanList();
					for (ConstraintBeanForXMLEntity constraint : existingConstraints) {
						if (constraint.getConstraintId() == assnTreeChildBean
								.getMetaConstraintId()) {
							isConstraintPresent = true;
							break;
						}
					}
					// Only constraints not already on the bean are appended, if enabled or in
					// ALLOW_DISABLED_CONSTRAINTS mode, and duplicates are matched by constraint id.
					if ((!isConstraintPresent)
							&& (conBean.isEnabled() || "ALLOW_DISABLED_CONSTRAINTS"
									.equalsIgnoreCase(mode))) {
						assnTreeTableBean.getConstraintBeanList().add(conBean);
					}

				}
			}

			if (!tableFound) {
				AssnTreeTableBeanForXMLEntity assnTreeTableBean = new AssnTreeTableBeanForXMLEntity();
				// The first accepted row for a table supplies its id, owner, parent, seeded-rows
				// rule and level code; later rows for that table only add constraints.
				assnTreeTableBean.setTableId(assnTreeChildBean.getMetaTableId());
				assnTreeTableBean.setTableName(assnTreeChildBean.getMetaTableName());
				assnTreeTableBean.setTableOwner(assnTreeChildBean.getMetaSchemaName());
				assnTreeTableBean.setParentTable(assnTreeChildBean.getParentTable());
				assnTreeTableBean.setSeededRowsRule(assnTreeChildBean.getSeededRowsRule());
				assnTreeTableBean.setDataLevelCode(assnTreeChildBean
						.getDataLevelCode());
				// A row whose parent is its own table aborts the whole build. The child queries,
				// getEntityChildren included, drop such rows with META_TABLE_NAME <> R_TABLE_NAME.
				if(assnTreeTableBean.getParentTable().equalsIgnoreCase(assnTreeTableBean.getTableName())) {
					throw new Exception("Parent and Child are the Same");
				}
				List<ConstraintBeanForXMLEntity> conBeanList = new ArrayList<ConstraintBeanForXMLEntity>();
				// A new table is added only if this row's constraint is enabled or the mode is
				// ALLOW_DISABLED_CONSTRAINTS. When its first row is skipped, a later enabled row
				// for the same table creates the bean instead.
				if (conBean.isEnabled()
						|| "ALLOW_DISABLED_CONSTRAINTS".equalsIgnoreCase(mode)) {
					conBeanList.add(conBean);
					assnTreeTableBean.setConstraintBeanList(conBeanList);
					lstAssnTreeTableBeans.add(assnTreeTableBean);
				}
			}
		}
		return lstAssnTreeTableBeans;
	}

	/**
	 * Copies one row into a constraint bean. Null strings become empty strings, a null constraint
	 * type becomes R, and null column lists stay null.
	 */
	private ConstraintBeanForXMLEntity getConstraintBean(AssnTreeChildBeanForXMLEntity assnTreeChildBean, long PFV, long dcTableId) {
		ConstraintBeanForXMLEntity bean = new ConstraintBeanForXMLEntity();
		if (assnTreeChildBean.getConcatConsCols() == null) {
			bean.setChildConsCols("");
		} else {
			bean.setChildConsCols(assnTreeChildBean.getConcatConsCols());
		}
		if (assnTreeChildBean.getRConcatConsCols() == null) {
			bean.setParentConsCols("");
		} else {
			bean.setParentConsCols(assnTreeChildBean.getRConcatConsCols());
		}
		if (assnTreeChildBean.getMetaTableName() == null) {
			bean.setTblName("");
		} else {
			bean.setTblName(assnTreeChildBean.getMetaTableName());
		}
		if (assnTreeChildBean.getMetaSchemaName() == null) {
			bean.setSchemaName("");
		} else {
			bean.setSchemaName(assnTreeChildBean.getMetaSchemaName());
		}
		bean.setConstraintId(assnTreeChildBean.getMetaConstraintId());
		if (assnTreeChildBean.getConstraintCondition() == null) {
			bean.setConstraintCondition("");
		} else {
			bean.setConstraintCondition(assnTreeChildBean.getConstraintCondition());
		}
		if (assnTreeChildBean.getDescription() == null) {
			bean.setDescription("");
		} else {
			bean.setDescription(assnTreeChildBean.getDescription());
		}
		if (assnTreeChildBean.getConstraintType() == null) {
			bean.setConstraintType("R");
		} else {
			bean.setConstraintType(assnTreeChildBean.getConstraintType());
		}
		bean.setEnabled(true);
		if (assnTreeChildBean.getParentTable() == null) {
			bean.setParentTableName("");
		} else {
			bean.setParentTableName(assnTreeChildBean.getParentTable());
		}
		if (assnTreeChildBean.getConsColumns() == null) {
			bean.setConsCols(null);
		} else {
			bean.setConsCols(assnTreeChildBean.getConsColumns());
		}

		if (assnTreeChildBean.getParentConsColumns() == null) {
			bean.setRMetaConsCols(null);
		} else {
			bean.setRMetaConsCols(assnTreeChildBean.getParentConsColumns());
		}

		// Enabled stays true only when the trimmed status equals ENABLED ignoring case, so "
		// enabled " counts but DISABLED or any other text does not. A null status would throw
		// NullPointerException here.
		if (!assnTreeChildBean.getStatus().trim().equalsIgnoreCase("ENABLED")) {
			bean.setEnabled(false);
		}
		return bean;
	}


	/**
	 * Returns META_APPLICATION_ID from the first row for metaTableId, or 0 when there is no row or
	 * any exception is raised; exceptions are printed, not rethrown. With several rows and no
	 * ORDER BY, the database decides which row comes first.
	 */
	long getMetaApplicationId(long metaTableId) {
		long applicationId;
		java.sql.PreparedStatement stmt = null;
		ResultSet rs = null;
		String GET_META_APPLICATION_ID ="SELECT META_APPLICATION_ID FROM AM_META_APPLICATION_TABLES WHERE META_TABLE_ID = ?";

		try {
			stmt = connection.prepareStatement(GET_META_APPLICATION_ID);
			stmt.setLong(1, metaTableId);
			rs=stmt.executeQuery();
			if (rs.next()) {
				applicationId = rs.getLong("META_APPLICATION_ID");
				return applicationId;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * The SQL depends on flow. With 0 it queries all children of rTableName; with 1 it also limits
	 * A.META_TABLE_ID to the ids in metaTblIds. Any exception is printed and rethrown unchecked with
	 * its cause, and any other flow value returns null. The caller closes the statement.
	 */
	private java.sql.PreparedStatement getStatement(long pfv,String rTableName){
		String PLATFORM_META_DC_TABLES_CHILD_HIERARCHY="";
		java.sql.PreparedStatement pstmt = null;
		try {
			// The flow 0 query has no DATA_LEVEL_CODE condition and no ORDER BY, so children with
			// a null level code are returned, in database order.
			if(this.flow==0){
				
				PLATFORM_META_DC_TABLES_CHILD_HIERARCHY =  " SELECT A.R_TABLE_NAME,B.META_TABLE_ID,B.META_TABLE_NAME, A.STATUS,C.META_SCHEMA_NAME,"+ 
																								  "  B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, A.META_CONSTRAINT_ID, "+
																								  " B.SEEDED_ROWS_RULE, A.CONSTRAINT_CONDITION,A.META_CONSTRAINT_NAME,A.META_CONSTRAINT_TYPE,A.R_META_CONSTRAINT_ID "+ 
																								  " FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C "+ 
																								  " WHERE A.PRODUCT_FAMILY_VERSION_ID = ? "+ 
																								  " AND A.R_TABLE_NAME = ? "+ 
																								  " AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID "+ 
																								  " AND A.META_TABLE_NAME <> A.R_TABLE_NAME "+ 
																								  " AND A.META_CONSTRAINT_TYPE = 'R' "+ 
																								  " AND B.META_TABLE_NAME = A.META_TABLE_NAME AND B.META_SCHEMA_ID = C.META_SCHEMA_ID " ;
				
				pstmt = connection.prepareStatement(PLATFORM_META_DC_TABLES_CHILD_HIERARCHY);
				pstmt.setLong(1, pfv);
				pstmt.setString(2, rTableName);
			}else if(this.flow==1){
				// Each token becomes one bound parameter. "12, 15" gives ids 12 and 15 and
				// placeholders "?,?", bound at positions 3 and 4 after the version id and table
				// name. An empty or non-numeric token raises NumberFormatException, and a null
				// metaTblIds raises NullPointerException; the catch wraps both.
				String[] tblIdTokens = this.metaTblIds.split(",");
				long[] tblIds = new long[tblIdTokens.length];
				StringBuilder tblIdPlaceholders = new StringBuilder();
				for (int i = 0; i < tblIdTokens.length; i++) {
					tblIds[i] = Long.parseLong(tblIdTokens[i].trim());
					if (i > 0) {
						tblIdPlaceholders.append(",");
					}
					tblIdPlaceholders.append("?");
				}
				PLATFORM_META_DC_TABLES_CHILD_HIERARCHY =  " SELECT A.R_TABLE_NAME,B.META_TABLE_ID,B.META_TABLE_NAME, A.STATUS,C.META_SCHEMA_NAME,"+ 
				  "  B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, A.META_CONSTRAINT_ID, "+
				  " B.SEEDED_ROWS_RULE, A.CONSTRAINT_CONDITION,A.META_CONSTRAINT_NAME,A.META_CONSTRAINT_TYPE,A.R_META_CONSTRAINT_ID "+ 
				  " FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C "+ 
				  " WHERE A.PRODUCT_FAMILY_VERSION_ID = ? "+ 
				  " AND A.R_TABLE_NAME = ? "+ 
				  " AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID "+ 
				  " AND A.META_TABLE_ID IN ("+tblIdPlaceholders+") "+ 
				  " AND A.META_TABLE_NAME <> A.R_TABLE_NAME "+ 
				  " AND A.META_CONSTRAINT_TYPE = 'R' "+ 
				  " AND B.META_TABLE_NAME = A.META_TABLE_NAME AND B.META_SCHEMA_ID = C.META_SCHEMA_ID " ;
				pstmt = connection.prepareStatement(PLATFORM_META_DC_TABLES_CHILD_HIERARCHY);
				pstmt.setLong(1, pfv);
				pstmt.setString(2, rTableName);				
				for (int i = 0; i < tblIds.length; i++) {
					pstmt.setLong(3 + i, tblIds[i]);
				}
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} 
		
		return pstmt;
	}
	
	
	
	// get a list of tables that are children to the selected table.
	List<AssnTreeChildBeanForXMLEntity> getChildTablesAcrossApplications(long pfv, String rTableName) {
		List<AssnTreeChildBeanForXMLEntity> lstAssnTreeChildBeans = new ArrayList<AssnTreeChildBeanForXMLEntity>();
		// Maps each row of the flow-dependent statement to a child bean, closing the result set
		// and statement even on failure. If getStatement returned null, executeQuery throws
		// NullPointerException, which is wrapped in an unchecked RuntimeException like any other
		// error.
		java.sql.PreparedStatement pstmt = getStatement(pfv, rTableName);
		ResultSet rs=null;
		
		String PLATFORM_META_DC_TABLES_CHILD_HIERARCHY="";
		
		try {
			rs = pstmt.executeQuery();
			while (rs.next()) {
				AssnTreeChildBeanForXMLEntity assnTreeChildBean = new AssnTreeChildBeanForXMLEntity();
				
				assnTreeChildBean.setParentTable(rs.getString("R_TABLE_NAME"));
				assnTreeChildBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				assnTreeChildBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				assnTreeChildBean.setStatus(rs.getString("STATUS"));
				assnTreeChildBean.setMetaSchemaName(rs
						.getString("META_SCHEMA_NAME"));
				assnTreeChildBean.setDataLevelCode(rs
						.getString("DATA_LEVEL_CODE"));
				assnTreeChildBean.setConcatConsCols(rs
						.getString("CONCAT_CONS_COLS"));
				assnTreeChildBean.setRConcatConsCols(rs
						.getString("R_CONCAT_CONS_COLS"));
				assnTreeChildBean.setMetaConstraintId(rs
						.getLong("META_CONSTRAINT_ID"));
				assnTreeChildBean.setSeededRowsRule(rs
						.getString("SEEDED_ROWS_RULE"));
				assnTreeChildBean.setConstraintCondition(rs
						.getString("CONSTRAINT_CONDITION"));
				assnTreeChildBean.setDescription(rs
						.getString("META_CONSTRAINT_NAME"));
				
				// Two getConsCols calls per row: one for this row's constraint id, and one for the
				// referenced constraint named by R_META_CONSTRAINT_ID, which both getStatement
				// queries select.
				ArrayList<XMLConstraintColumn> consCols= EntityObjectsSQL.getConsCols(assnTreeChildBean.getMetaConstraintId());
				ArrayList<XMLConstraintColumn> parentConsCols= EntityObjectsSQL.getConsCols(rs.getLong("R_META_CONSTRAINT_ID"));
				
				assnTreeChildBean.setConsColumns(consCols);
				assnTreeChildBean.setParentConsColumns(parentConsCols);
				
				
				lstAssnTreeChildBeans.add(assnTreeChildBean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			try {
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return lstAssnTreeChildBeans;
	}


	
	/**
	 * Like the across-application query, but joined to AM_META_APPLICATION_TABLES, so only
	 * children registered under metaApplicationId are returned. It also requires a non-null
	 * DATA_LEVEL_CODE and orders by table name. Errors are printed and rethrown unchecked.
	 */
	List<AssnTreeChildBeanForXMLEntity> getChildTablesForAnApplication(long pfv, long metaApplicationId, String rTableName) {
		List<AssnTreeChildBeanForXMLEntity> lstAssnTreeChildBeans = new ArrayList<AssnTreeChildBeanForXMLEntity>();
		
		String PLATFORM_META_DC_TABLES_CHILD_HIERARCHY_ID =" SELECT A.R_TABLE_NAME,B.META_TABLE_ID,B.META_TABLE_NAME, A.STATUS,C.META_SCHEMA_NAME,  "
																									+" B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, A.META_CONSTRAINT_ID,A.R_META_CONSTRAINT_ID, "
																									+" A.META_CONSTRAINT_NAME,  "
																									+" B.SEEDED_ROWS_RULE, A.CONSTRAINT_CONDITION  "
																									+" FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C,AM_META_APPLICATION_TABLES D  "
																									+" WHERE A.PRODUCT_FAMILY_VERSION_ID = ?  "
																									+" AND A.R_TABLE_NAME = ?  "
																									+" AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID  "
																									+" AND A.META_TABLE_NAME <> A.R_TABLE_NAME  "
																									+" AND A.META_CONSTRAINT_TYPE = 'R'  "
																									+" AND B.META_TABLE_NAME = A.META_TABLE_NAME  "
																									+" AND B.DATA_LEVEL_CODE IS NOT NULL  "
																									+" AND B.META_SCHEMA_ID = C.META_SCHEMA_ID  "
																									+" AND B.META_TABLE_ID=D.META_TABLE_ID  "
																									+" AND D.META_APPLICATION_ID = ?  "
																									+" ORDER BY B.META_TABLE_NAME ";
		java.sql.PreparedStatement pstmt = null;
		ResultSet rs = null;
		
	
		try {
			pstmt = connection.prepareStatement(PLATFORM_META_DC_TABLES_CHILD_HIERARCHY_ID);
			pstmt.setLong(1, pfv);
			pstmt.setString(2, rTableName);
			pstmt.setLong(3, metaApplicationId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				AssnTreeChildBeanForXMLEntity assnTreeChildBean = new AssnTreeChildBeanForXMLEntity();
				assnTreeChildBean.setParentTable(rs.getString("R_TABLE_NAME"));
				assnTreeChildBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				assnTreeChildBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				assnTreeChildBean.setStatus(rs.getString("STATUS"));
				assnTreeChildBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME"));
				assnTreeChildBean.setDataLevelCode(rs.getString("DATA_LEVEL_CODE"));
				assnTreeChildBean.setConcatConsCols(rs.getString("CONCAT_CONS_COLS"));
				assnTreeChildBean.setRConcatConsCols(rs.getString("R_CONCAT_CONS_COLS"));
				assnTreeChildBean.setMetaConstraintId(rs.getLong("META_CONSTRAINT_ID"));
				assnTreeChildBean.setSeededRowsRule(rs.getString("SEEDED_ROWS_RULE"));
				assnTreeChildBean.setConstraintCondition(rs.getString("CONSTRAINT_CONDITION"));
				assnTreeChildBean.setDescription(rs.getString("META_CONSTRAINT_NAME"));
				
				ArrayList<XMLConstraintColumn> childConsCols= EntityObjectsSQL.getConsCols(assnTreeChildBean.getMetaConstraintId());
				ArrayList<XMLConstraintColumn> parentConsCols= EntityObjectsSQL.getConsCols(rs.getLong("R_META_CONSTRAINT_ID"));
				
				assnTreeChildBean.setConsColumns(childConsCols);
				assnTreeChildBean.setParentConsColumns(parentConsCols);
				
				lstAssnTreeChildBeans.add(assnTreeChildBean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			try {
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return lstAssnTreeChildBeans;
	}
	
	
	public static void main(){
		
	}

	/**
	 * Returns the live list, not a copy, so the caller also sees repeats added by later builds.
	 */
	public List<AssnTreeTableBeanForXMLEntity> getRepeateTablesList() {
		return repeateTablesList;
	}

	/**
	 * Replaces the list; later repeats are appended to the supplied list, which therefore must be
	 * modifiable.
	 */
	public void setRepeateTablesList(
			List<AssnTreeTableBeanForXMLEntity> repeateTablesList) {
		this.repeateTablesList = repeateTablesList;
	}

/**
 * Entity-based variant of the walk. For each table it first appends the children whose ids are in
 * entityMetaTblIds, with no visited check, no level and no descent. It then walks the children
 * registered for entityId the same way getChildHierarchyRecurse walks its children. An entity
 * table that references several tables in the tree is appended once per such table. No level limit
 * applies here; the visited list alone ends the recursion.
 */
public List<AssnTreeTableBeanForXMLEntity> getChildHierarchyForWCCreation(long pfv, String theTableName, int maxLevel, int theLevel, long DCMetaTableId, boolean acrossModules, long metaApplicationID, String mode) throws Exception{
		logger.debug("GLOBAL LIST SIZE : " + lstTablesProcessed.size());
		List<AssnTreeTableBeanForXMLEntity> lstChildren = new ArrayList<AssnTreeTableBeanForXMLEntity>();
		//is the code for individual dc tables or all the dc tables
		if (!acrossModules && metaApplicationID == 0) {
			logger.debug("Querying for meta application id . ");
			metaApplicationID = getMetaApplicationId(DCMetaTableId);
		}
		
		logger.debug("Max Level " + maxLevel);
		logger.debug("The Level " + theLevel);
		logger.debug("theTableName " + theTableName);
		logger.debug("DCMetaTableId " + DCMetaTableId);
		logger.debug("metaApplicationId " + metaApplicationID);
		logger.debug("mode " + mode);
		
		List<AssnTreeTableBeanForXMLEntity> lstEntityChildren = this.getEntityChildren(pfv, theTableName, DCMetaTableId,metaApplicationID, mode);
		// Entity children go in ahead of this table's reference children and their subtrees. They
		// are not added to lstTablesProcessed, so a reference child with the same name is still
		// descended into.
		assnTreeList.addAll(lstEntityChildren);
		
		lstChildren = this.getRefTableChildren(pfv, theTableName, DCMetaTableId, metaApplicationID, mode);
		
		
		lstTablesProcessed.add(theTableName);
		// increase the level
		if (!lstChildren.isEmpty()){
			theLevel++;
		}
		for (AssnTreeTableBeanForXMLEntity assnTreeTableBean : lstChildren) {

			assnTreeTableBean.setLevel(theLevel);

			String childTableName = assnTreeTableBean.getTableName();
			assnTreeTableBean.getTableOwner();
			boolean isProcessedTable = false;

			// has the child been processed already false - not yet - true - yes
			for (String tabName : lstTablesProcessed) {
				if (tabName.equals(childTableName)) {
					isProcessedTable = true;
					break;
				}
			}
			if (isProcessedTable == false) {
				assnTreeList.add(assnTreeTableBean);
				// recurse with next child
				getChildHierarchyForWCCreation(pfv, childTableName, maxLevel, theLevel,DCMetaTableId, acrossModules, metaApplicationID, mode);
			}else{
			
				// The tree entries matched by table id include entity children appended earlier,
				// so their constraint lists can also receive merged constraints.
				repeateTablesList.add(assnTreeTableBean);
				
				System.out.println("Adding thread again "+assnTreeTableBean.getTableName());
				
				
				for(AssnTreeTableBeanForXMLEntity existingEntryInTree:assnTreeList) {
					
					if (existingEntryInTree.getTableId()==assnTreeTableBean.getTableId()){
					
						existingEntryInTree=updateConstraints(existingEntryInTree,assnTreeTableBean);

							
					}
				}
				
				
				
			}
		}

		return assnTreeList;
}

	
	/**
	 * Returns the tables among entityMetaTblIds that reference theTableName, grouped by
	 * createAssnTreeList. Unlike the across-application and per-application readers, it rethrows
	 * the original exception instead of wrapping it.
	 */
	public List<AssnTreeTableBeanForXMLEntity> getEntityChildren(long productFamilyVersionId, String theTableName, long dcTableId, long metaApplicationID, String mode) throws Exception {
		String entityTblIds = "";
		// Ids 101 and 205 produce "101,205,", and the substring below drops the trailing comma to
		// give "101,205". An empty list has no comma, so lastIndexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException. A null list throws NullPointerException in the
		// loop.
		for (Long id : entityMetaTblIds){
			entityTblIds += id.longValue()+",";
		}
		entityTblIds = entityTblIds.substring(0,entityTblIds.lastIndexOf(","));
		
		List<AssnTreeChildBeanForXMLEntity> lstAssnTreeChildBeans = new ArrayList<AssnTreeChildBeanForXMLEntity>();
		
		// The ids are written into the SQL text as digits from long values, while the version id
		// and table name are bound as parameters 1 and 2.
		String ENTITY_TABLE_CHILDREN = " SELECT A.R_TABLE_NAME,B.META_TABLE_ID,B.META_TABLE_NAME, A.STATUS,C.META_SCHEMA_NAME,  "
									  + " B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, A.META_CONSTRAINT_ID,A.R_META_CONSTRAINT_ID, "
									  + " A.META_CONSTRAINT_NAME,  "
									  + " B.SEEDED_ROWS_RULE, A.CONSTRAINT_CONDITION  "
									  + " FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C "
									  + " WHERE A.PRODUCT_FAMILY_VERSION_ID = ?  "
									  + " AND A.META_TABLE_ID IN (" + entityTblIds +")"
									  + "  AND A.R_TABLE_NAME = ? "
									  + "  AND A.META_TABLE_NAME <> A.R_TABLE_NAME "
									  + "  AND A.META_CONSTRAINT_TYPE = 'R' "
									  + "  AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID "
									  + "  AND B.META_TABLE_NAME = A.META_TABLE_NAME "
									  + "  AND B.DATA_LEVEL_CODE IS NOT NULL "
									  + "  AND B.META_SCHEMA_ID = C.META_SCHEMA_ID "
									  + "  ORDER BY B.META_TABLE_NAME ";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
	
		try {
			pstmt = connection.prepareStatement(ENTITY_TABLE_CHILDREN);
			pstmt.setLong(1, productFamilyVersionId);
			pstmt.setString(2, theTableName);
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				AssnTreeChildBeanForXMLEntity assnTreeChildBean = new AssnTreeChildBeanForXMLEntity();
				assnTreeChildBean.setParentTable(rs.getString("R_TABLE_NAME"));
				assnTreeChildBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				assnTreeChildBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				assnTreeChildBean.setStatus(rs.getString("STATUS"));
				assnTreeChildBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME"));
				assnTreeChildBean.setDataLevelCode(rs.getString("DATA_LEVEL_CODE"));
				assnTreeChildBean.setConcatConsCols(rs.getString("CONCAT_CONS_COLS"));
				assnTreeChildBean.setRConcatConsCols(rs.getString("R_CONCAT_CONS_COLS"));
				assnTreeChildBean.setMetaConstraintId(rs.getLong("META_CONSTRAINT_ID"));
				assnTreeChildBean.setSeededRowsRule(rs.getString("SEEDED_ROWS_RULE"));
				assnTreeChildBean.setConstraintCondition(rs.getString("CONSTRAINT_CONDITION"));
				assnTreeChildBean.setDescription(rs.getString("META_CONSTRAINT_NAME"));
				
				ArrayList<XMLConstraintColumn> childConsCols= EntityObjectsSQL.getConsCols(assnTreeChildBean.getMetaConstraintId());
				ArrayList<XMLConstraintColumn> parentConsCols= EntityObjectsSQL.getConsCols(rs.getLong("R_META_CONSTRAINT_ID"));
				
				assnTreeChildBean.setConsColumns(childConsCols);
				assnTreeChildBean.setParentConsColumns(parentConsCols);
				
				lstAssnTreeChildBeans.add(assnTreeChildBean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		
		return createAssnTreeList(lstAssnTreeChildBeans, productFamilyVersionId,dcTableId, mode);
	}
	
	/**
	 * Returns the children of theTableName that XA_ENTITY_REF_TABLES lists for entityId, grouped
	 * by createAssnTreeList. Exceptions are printed and rethrown unchanged.
	 */
	public List<AssnTreeTableBeanForXMLEntity> getRefTableChildren(long productFamilyVersionId, String theTableName, long dcTableId, long metaApplicationID, String mode) throws Exception {
		
		List<AssnTreeChildBeanForXMLEntity> lstAssnTreeChildBeans = new ArrayList<AssnTreeChildBeanForXMLEntity>();

		// entityId is a long, so the concatenated text is only digits; the version id and table
		// name are bound as parameters 1 and 2. With no matching rows the result is empty and the
		// walk stops at this table.
		String REF_TABLE_CHILDREN = " SELECT A.R_TABLE_NAME,B.META_TABLE_ID,B.META_TABLE_NAME, A.STATUS,C.META_SCHEMA_NAME,  "
									  + " B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, A.META_CONSTRAINT_ID,A.R_META_CONSTRAINT_ID, "
									  + " A.META_CONSTRAINT_NAME,  "
									  + " B.SEEDED_ROWS_RULE, A.CONSTRAINT_CONDITION  "
									  + " FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C ,XA_ENTITY_REF_TABLES E "
									  + " WHERE A.PRODUCT_FAMILY_VERSION_ID = ?  "
									  + " AND A.R_TABLE_NAME = ?  "
									  + " AND A.META_CONSTRAINT_TYPE = 'R'  " 
									  + " AND A.META_TABLE_NAME <> A.R_TABLE_NAME  "
									  + " AND E.META_TABLE_ID = A.META_TABLE_ID  "
									  + " AND E.ENTITY_ID = " + entityId
									  + "  AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID "
									  + "  AND B.META_TABLE_NAME = A.META_TABLE_NAME "
									  + "  AND B.DATA_LEVEL_CODE IS NOT NULL "
									  + "  AND B.META_SCHEMA_ID = C.META_SCHEMA_ID "
									  + "  ORDER BY B.META_TABLE_NAME ";

		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
	
		try {
			pstmt = connection.prepareStatement(REF_TABLE_CHILDREN);
			pstmt.setLong(1, productFamilyVersionId);
			pstmt.setString(2, theTableName);
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				AssnTreeChildBeanForXMLEntity assnTreeChildBean = new AssnTreeChildBeanForXMLEntity();
				assnTreeChildBean.setParentTable(rs.getString("R_TABLE_NAME"));
				assnTreeChildBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				assnTreeChildBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				assnTreeChildBean.setStatus(rs.getString("STATUS"));
				assnTreeChildBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME"));
				assnTreeChildBean.setDataLevelCode(rs.getString("DATA_LEVEL_CODE"));
				assnTreeChildBean.setConcatConsCols(rs.getString("CONCAT_CONS_COLS"));
				assnTreeChildBean.setRConcatConsCols(rs.getString("R_CONCAT_CONS_COLS"));
				assnTreeChildBean.setMetaConstraintId(rs.getLong("META_CONSTRAINT_ID"));
				assnTreeChildBean.setSeededRowsRule(rs.getString("SEEDED_ROWS_RULE"));
				assnTreeChildBean.setConstraintCondition(rs.getString("CONSTRAINT_CONDITION"));
				assnTreeChildBean.setDescription(rs.getString("META_CONSTRAINT_NAME"));
				
				ArrayList<XMLConstraintColumn> childConsCols= EntityObjectsSQL.getConsCols(assnTreeChildBean.getMetaConstraintId());
				ArrayList<XMLConstraintColumn> parentConsCols= EntityObjectsSQL.getConsCols(rs.getLong("R_META_CONSTRAINT_ID"));
				
				assnTreeChildBean.setConsColumns(childConsCols);
				assnTreeChildBean.setParentConsColumns(parentConsCols);
				
				lstAssnTreeChildBeans.add(assnTreeChildBean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return createAssnTreeList(lstAssnTreeChildBeans, productFamilyVersionId,dcTableId, mode);
	}
}
