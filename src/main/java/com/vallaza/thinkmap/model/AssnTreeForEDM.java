/*
 * Walks the referential constraints stored in the meta tables to build a flat, depth-first list of
 * the child tables reachable from a starting table. getChildHierarchy resets the instance's shared
 * state and hands off to getChildHierarchyRecurse. For each table, that method fetches the
 * immediate children through getListOfChildTableNames, marks the table as visited, and recurses
 * into each child. getListOfChildTableNames picks either the across-applications query or the
 * single-application query, then calls createAssnTreeList to fold the rows (one per constraint)
 * into one bean per child table. The visit list and the result list are instance fields, so every
 * recursive call in a walk reads and appends to the same lists.
 */
package com.vallaza.thinkmap.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generates the association hierarchy of child tables, following the
 * referential constraints held in the meta tables.
 *
 */
public class AssnTreeForEDM
{
	/**
	 * Every query method uses this connection, and only the one-argument constructor sets it.
	 */
	private Connection connection;
	private String statement;
	/**
	 * Accumulates the whole walk. Each recursive call appends here and returns this same list, so
	 * the top-level return holds every entry added at any depth.
	 */
	private List<AssnTreeTableBean> assnTreeList;
	private List<AssnTreeParentBean> parentList;
	private List<Integer> dcTableList;
	/**
	 * Each instance keeps its own list, so instances do not share visit history.
	 */
	private List<String> lstTablesProcessed;
	private List<String> lstParentTablesProcessed;
	private Log				logger	= LogFactory.getLog(getClass());

	public AssnTreeForEDM()
	{
		lstTablesProcessed = new ArrayList<String>();
		assnTreeList = new ArrayList<AssnTreeTableBean>();
		parentList = new ArrayList<AssnTreeParentBean>();
		lstParentTablesProcessed = new ArrayList<String>();
		dcTableList = new ArrayList<Integer>();
		statement = null;
	}
	
	/**
	 * Both constructors start with empty lists, but only this one supplies the connection that the
	 * queries need.
	 */
	public AssnTreeForEDM(Connection connection)
	{
		this.connection = connection;
		lstTablesProcessed = new ArrayList<String>();
		assnTreeList = new ArrayList<AssnTreeTableBean>();
		parentList = new ArrayList<AssnTreeParentBean>();
		lstParentTablesProcessed = new ArrayList<String>();
		dcTableList = new ArrayList<Integer>();
		statement = null;
	}

	/*
	 * Getting the child hierarchy
	 */
	public List<AssnTreeTableBean> getChildHierarchy(int pfv,
			String theTableName, int maxLevel, int theLevel, int DCMetaTableId, boolean acrossModules, int metaApplicationID, String mode)
			throws Exception
	{
		logger.info("AssnTree.getChildHierarchy() called.");
		// Clearing the shared lists lets one instance serve several walks. Without it, tables seen
		// in an earlier call would count as processed, and their subtrees would be skipped.
		lstTablesProcessed.clear();
		lstParentTablesProcessed.clear();
		assnTreeList.clear();
		logger.debug("Calling the recursive method getChildHierarchyRecurse().");
		logger.info("AssnTree.getChildHierarchy() returning.");
		return getChildHierarchyRecurse(pfv, theTableName, maxLevel, theLevel, DCMetaTableId, acrossModules, metaApplicationID, mode);
	}

	/*
	 * Method for getting the child hierarchy which recurses itself
	 */
	public List<AssnTreeTableBean> getChildHierarchyRecurse(int pfv,
			String theTableName, int maxLevel, int theLevel, int DCMetaTableId, boolean acrossModules, int metaApplicationID, String mode)
			throws Exception
	{
		// lstChildren is local to this call, while the visit list and the result list are shared
		// with every recursive call.
		logger.debug("GLOBAL LIST SIZE : " + lstTablesProcessed.size());
		List<AssnTreeTableBean> lstChildren = new ArrayList<AssnTreeTableBean>();
		
		// The application lookup uses DCMetaTableId, which is passed down unchanged, so it always
		// refers to the starting table. Once an id is found it is passed on, and deeper calls skip
		// the lookup; if the lookup yields 0, deeper calls repeat it.
		if (!acrossModules && metaApplicationID == 0)
		{
			logger.debug("Querying for meta application id . ");
			metaApplicationID = this.getMetaApplicationId(DCMetaTableId);
		}
		
		logger.debug("Max Level " + maxLevel);
		logger.debug("The Level " + theLevel);
		logger.debug("theTableName " + theTableName);
		logger.debug("DCMetaTableId " + DCMetaTableId);
		logger.debug("metaApplicationId " + metaApplicationID);
		logger.debug("mode " + mode);
		
		// A maxLevel of 0 means no depth limit. For example, with maxLevel 2 and a root at level
		// 0, children found at level 0 are labelled 1 and those found at level 1 are labelled 2.
		// At level 2 the check fails, so level-2 tables list no children.
		if (theLevel < maxLevel || maxLevel == 0)
		{
			lstChildren = this.getListOfChildTableNames(pfv, theTableName,
					DCMetaTableId, metaApplicationID, mode);
		}
		// The table is marked before its children are visited, so a child that refers back to it
		// is seen as processed and is not walked again.
		lstTablesProcessed.add(theTableName);
		if (!lstChildren.isEmpty()) {
			// theLevel is a local copy, so this increment only labels this table's children;
			// sibling calls keep their own depth.
			theLevel++;
		}
		for (AssnTreeTableBean assnTreeTableBean : lstChildren)
		{

			assnTreeTableBean.setLevel(theLevel);
			String childTableName = assnTreeTableBean.getTableName();
			String childTableOwner = assnTreeTableBean.getTableOwner();

			boolean isProcessedTable = false;

			// The scan matches names exactly and is case-sensitive, unlike
			// AssnTreeTableBean.equals, which ignores case.
			for (String tabName : lstTablesProcessed)
			{
				if (tabName.equals(childTableName))
				{
					isProcessedTable = true;
					break;
				}
			}


			// An unvisited child is added and then walked at once, so its whole subtree follows it
			// in the list before the next sibling. lstChildren was fetched before any recursion,
			// so a later sibling may already have been visited inside an earlier sibling's subtree
			// and will take the else branch.
			if (!isProcessedTable)
			{
				assnTreeList.add(assnTreeTableBean);
				// The return value is not needed because this call appends to the same shared
				// list.
				getChildHierarchyRecurse(pfv, childTableName, maxLevel,
						theLevel, DCMetaTableId, acrossModules, metaApplicationID, mode);
			} else
			{
				
				
				
				System.out.println("Adding thread again "+assnTreeTableBean.getTableName());
				
				// Every earlier entry with the same table id receives the constraints it lacks.
				// The new bean is still appended, so one table can appear several times in the
				// result.
				for (AssnTreeTableBean existingEntryInTree : assnTreeList) {
					if (existingEntryInTree.getTableId() == assnTreeTableBean.getTableId()) {
						
						updateConstraints(existingEntryInTree, assnTreeTableBean);
					}
				}
				
				//The case where the table already has an entry in the tree. 
				assnTreeList.add(assnTreeTableBean);
			}

		}
		return assnTreeList;
	}
		

	/**
	 * Merges by constraint id, in place: each constraint of the new bean whose id is absent from
	 * the existing bean's list is appended to that list. For example, existing ids {10, 11} and
	 * new ids {11, 12} give {10, 11, 12}. The returned value is the existing bean itself.
	 */
	private AssnTreeTableBean updateConstraints(
			AssnTreeTableBean existingBean, AssnTreeTableBean newAssnTableBean) {

		for (ConstraintBean newConBean : newAssnTableBean
				.getConstraintBeanList()) {
			boolean constraintExists = false;
			for (ConstraintBean existingConBean : existingBean
					.getConstraintBeanList()) {
				if (newConBean.getConstraintId() == existingConBean
						.getConstraintId()) {
					constraintExists = true;
					break;

				}
			}

			if (!constraintExists) {
				logger.info("Adding Constraint " + newConBean.getDescription()
						+ " to the table " + existingBean.getTableName());
				existingBean.getConstraintBeanList().add(newConBean);
			}

		}
		return existingBean;
	}

	/**
	 * This method is responsible for returning a list of Immediate Child Tables of a given parent table
	 * @param productFamilyVersionId
	 * @param theTableName
	 * @param dcTableId
	 * @param metaApplicationID 
	 * @param mode 
	 * @return
	 */
	
	public List<AssnTreeTableBean> getListOfChildTableNames(
			int productFamilyVersionId, String theTableName, int dcTableId, int metaApplicationID, String  mode)
			throws Exception
	{

		List<AssnTreeChildBean> lstAssnTreeChildBeans = null;
		// An application id of 0 means no application filter, either because acrossModules was set
		// or because no application was found for the table.
		if (metaApplicationID == 0) {
			lstAssnTreeChildBeans = getChildTablesAcrossApplications(productFamilyVersionId, theTableName);
		} else {
			lstAssnTreeChildBeans = getChildTablesForAnApplication(productFamilyVersionId, metaApplicationID, theTableName);
		}

		return createAssnTreeList(lstAssnTreeChildBeans,
				productFamilyVersionId, dcTableId,mode);
	}

	/**
	 * Create the assn tree from query result
	 * 
	 * @param lstAssnTreeChildBeans
	 * @return
	 */
	private List<AssnTreeTableBean> createAssnTreeList(
			List<AssnTreeChildBean> lstAssnTreeChildBeans, int PFV,
			int dcTableId,String mode) throws Exception
	{
		List<AssnTreeTableBean> lstAssnTreeTableBeans = new ArrayList<AssnTreeTableBean>();

		for (AssnTreeChildBean assnTreeChildBean : lstAssnTreeChildBeans)
		{
			// We shall exclude tables which have a data level code of G 
						
			if (assnTreeChildBean.getDataLevelCode().equals("G")) {
				// Rows with code G would also be dropped by the whitelist below; exiting here
				// avoids logging an info line for each of them.
				continue;
			}
			
				
			
			// The following block of logic decides which tables to take and
			// which tables to skip
			boolean skipTable = true;

			// Explicitly list the tables which will not be skipped
			if ("S".equals(assnTreeChildBean.getDataLevelCode())
					|| "T".equals(assnTreeChildBean.getDataLevelCode())
					|| "I".equals(assnTreeChildBean.getDataLevelCode())
					|| "P".equals(assnTreeChildBean.getDataLevelCode())) {
				skipTable = false;

			}

			// Skip the tables if the flag is true
			if (skipTable) {
				logger.info("Skipping table "
						+ assnTreeChildBean.getMetaTableName()
						+ " With data level code "
						+ assnTreeChildBean.getDataLevelCode()
						+ " while creating association tree");
				continue;
			}

			// The constraint bean is built for every kept row before the lookup below, since both
			// the existing-entry branch and the new-entry branch may need it.
			ConstraintBean conBean = getConstraintBean(assnTreeChildBean, PFV,
					dcTableId);

			boolean tableFound = false;
			boolean isConstraintPresent = false;
			// Entries are matched by exact table name only, so rows for tables with the same name
			// in different schemas fold into one entry.
			for (AssnTreeTableBean assnTreeTableBean : lstAssnTreeTableBeans)
			{
				// if a table has an entry already then add the constraint if
				// which is not present
				if (assnTreeTableBean.getTableName().equals(
						assnTreeChildBean.getMetaTableName()))
				{
					tableFound = true;

					// check if constraint id is present
					List<ConstraintBean> existingConstraints = assnTreeTableBean
							.getConstraintBeanList();
					// A repeated constraint id for the same table is ignored, so duplicate rows do
					// not add the same constraint twice.
					for (ConstraintBean constraint : existingConstraints)
					{
						if (constraint.getConstraintId() == assnTreeChildBean
								.getMetaConstraintId())
						{
							// This constraint is present
							isConstraintPresent = true;
							break;
						}
					}

					// If the constraint id is not present
					if (!isConstraintPresent) {
						// Add this constraint to the list of constraints

						if ((conBean.isEnabled() || "ALLOW_DISABLED_CONSTRAINTS".equalsIgnoreCase(mode))) {
							assnTreeTableBean.getConstraintBeanList().add(conBean);
						}
					}

				}
			}

			// A table is listed only once a constraint allowed by the mode is seen for it. If its first
			// row is not allowed, a later allowed row for the same table still creates the entry.
			if (!tableFound)
			{
				AssnTreeTableBean assnTreeTableBean = new AssnTreeTableBean();
				assnTreeTableBean.setTableId(assnTreeChildBean.getMetaTableId());
				assnTreeTableBean.setTableName(assnTreeChildBean.getMetaTableName());
				assnTreeTableBean.setTableOwner(assnTreeChildBean.getMetaSchemaName());
				assnTreeTableBean.setParentTable(assnTreeChildBean.getParentTable());
				assnTreeTableBean.setSeededRowsRule(assnTreeChildBean.getSeededRowsRule());
				assnTreeTableBean.setDataLevelCode(assnTreeChildBean.getDataLevelCode()); 

				// A child whose name equals its parent's, ignoring case, aborts the whole walk
				// with an exception rather than being skipped.
				if (assnTreeTableBean.getParentTable().equalsIgnoreCase(assnTreeTableBean.getTableName())) {
					throw new Exception("Parent and Child are the Same");
				}
				List<ConstraintBean> conBeanList = new ArrayList<ConstraintBean>();

				if ((conBean.isEnabled() || "ALLOW_DISABLED_CONSTRAINTS".equalsIgnoreCase(mode))) {
					conBeanList.add(conBean);
					assnTreeTableBean.setConstraintBeanList(conBeanList);
					lstAssnTreeTableBeans.add(assnTreeTableBean);
				}

			}

		}
		return lstAssnTreeTableBeans;
	}

	private ConstraintBean getConstraintBean(
			AssnTreeChildBean assnTreeChildBean, int PFV, int dcTableId)
	{
		// Copies one row into a ConstraintBean and turns null strings into empty ones, so later
		// string calls do not meet nulls.
		ConstraintBean bean = new ConstraintBean();
		if (assnTreeChildBean.getConcatConsCols() == null)
		{
			bean.setChildConsCols("");
		} else
		{
			bean.setChildConsCols(assnTreeChildBean.getConcatConsCols());
		}
		if (assnTreeChildBean.getRConcatConsCols() == null)
		{
			bean.setParentConsCols("");
		} else
		{
			bean.setParentConsCols(assnTreeChildBean.getRConcatConsCols());
		}

		if (assnTreeChildBean.getMetaTableName() == null)
		{
			bean.setTblName("");
		} else
		{
			bean.setTblName(assnTreeChildBean.getMetaTableName());
		}
		if (assnTreeChildBean.getMetaSchemaName() == null)
		{
			bean.setSchemaName("");
		} else
		{
			bean.setSchemaName(assnTreeChildBean.getMetaSchemaName());
		}

		bean.setConstraintId(assnTreeChildBean.getMetaConstraintId());

		if (assnTreeChildBean.getConstraintCondition() == null)
		{
			bean.setConstraintCondition("");
		} else
		{
			bean.setConstraintCondition(assnTreeChildBean
					.getConstraintCondition());
		}

		if (assnTreeChildBean.getDescription() == null)
		{
			bean.setDescription("");
		} else
		{
			bean.setDescription(assnTreeChildBean.getDescription());
		}

		// Neither query method sets a constraint type on the row bean, so for rows they build this
		// always yields R, which matches the queries' 'R' filter.
		if (assnTreeChildBean.getConstraintType() == null) {
			bean.setConstraintType("R");
		} else {
			bean.setConstraintType(assnTreeChildBean.getConstraintType());
		}
		// Enabled starts true and is cleared below unless the trimmed STATUS equals ENABLED,
		// ignoring case. For example, " enabled " counts as enabled and "DISABLED" does not.
		bean.setEnabled(true);
		if (assnTreeChildBean.getParentTable() == null) {
			bean.setParentTableName("");
		} else {
			bean.setParentTableName(assnTreeChildBean.getParentTable());
		}
		if (!assnTreeChildBean.getStatus().trim()
				.equalsIgnoreCase("ENABLED")) {
			bean.setEnabled(false);
		}

		return bean;
	}

	
	/**
	 * Returns the application id from the first row found for the table, or 0 when there is no row
	 * or the query throws. The query has no ORDER BY, so if a table belongs to several
	 * applications, which id comes back depends on the database.
	 */
	int getMetaApplicationId(int metaTableId) {
		String GET_META_APPLICATION_ID = "SELECT META_APPLICATION_ID FROM AM_META_APPLICATION_TABLES WHERE META_TABLE_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			

			stmt = connection.prepareStatement(GET_META_APPLICATION_ID);
			stmt.setInt(1, metaTableId);
			rs = stmt.executeQuery();
			if ( rs.next()	) {
				return rs.getInt("META_APPLICATION_ID");
				
			} else {
				return 0;
			}
			
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				// The result set is closed before its statement, and this block also runs after
				// either return in the try block.
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return 0;
	}
	
	
	/*
	 * Get the Child Table Details
	 * 
	 * @param pfv
	 * 
	 * @param rTableName
	 */
	List<AssnTreeChildBean> getChildTablesAcrossApplications(
			int pfv, String rTableName )
	{

		// If the query fails, the error is passed on to the caller instead of a partial list.
		List<AssnTreeChildBean> lstAssnTreeChildBeans = new ArrayList<AssnTreeChildBean>();
		// Selects one row per referential constraint that points at rTableName within the product
		// family version. Each row is joined to the child table's meta row and schema, and rows
		// for self-references or child tables without a data level code are left out.
		String PLATFORM_META_DC_TABLES_CHILD_HIERARCHY = " SELECT A.R_TABLE_NAME,"
				+ "B.META_TABLE_ID,"
				+ "B.META_TABLE_NAME, A.STATUS,"
				+ "C.META_SCHEMA_NAME, "
				+ " B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, "
				+ "A.META_CONSTRAINT_ID,  B.SEEDED_ROWS_RULE,"
				+ " A.CONSTRAINT_CONDITION,A.META_CONSTRAINT_NAME,A.META_CONSTRAINT_TYPE "
				+ " FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C "
				+ " WHERE A.PRODUCT_FAMILY_VERSION_ID = ? "
				+ " AND A.R_TABLE_NAME = ? "
				+ " AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID "
				+ " AND A.META_TABLE_NAME <> A.R_TABLE_NAME "
				+ " AND A.META_CONSTRAINT_TYPE = 'R' "
				+ " AND B.DATA_LEVEL_CODE IS NOT NULL "
				+ " AND B.META_TABLE_NAME = A.META_TABLE_NAME AND B.META_SCHEMA_ID = C.META_SCHEMA_ID ";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
				try
		{
			
			
			 pstmt = connection
					.prepareStatement(PLATFORM_META_DC_TABLES_CHILD_HIERARCHY);
			pstmt.setInt(1, pfv);
			pstmt.setString(2, rTableName);

			rs = pstmt.executeQuery();

			// Each row describes one constraint, so a child linked by two foreign keys yields two
			// beans here; createAssnTreeList merges them.
			while (rs.next())
			{

				AssnTreeChildBean assnTreeChildBean = new AssnTreeChildBean();
				assnTreeChildBean.setParentTable(rs.getString("R_TABLE_NAME"));
				assnTreeChildBean.setMetaTableId(rs.getInt("META_TABLE_ID"));
				assnTreeChildBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				assnTreeChildBean.setStatus(rs.getString("STATUS"));
				assnTreeChildBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME"));
				assnTreeChildBean.setDataLevelCode(rs.getString("DATA_LEVEL_CODE"));
				assnTreeChildBean.setConcatConsCols(rs.getString("CONCAT_CONS_COLS"));
				assnTreeChildBean.setRConcatConsCols(rs.getString("R_CONCAT_CONS_COLS"));
				assnTreeChildBean.setMetaConstraintId(rs.getInt("META_CONSTRAINT_ID"));
				assnTreeChildBean.setSeededRowsRule(rs.getString("SEEDED_ROWS_RULE"));
				assnTreeChildBean.setConstraintCondition(rs.getString("CONSTRAINT_CONDITION"));
				assnTreeChildBean.setDescription(rs.getString("META_CONSTRAINT_NAME")); 
				lstAssnTreeChildBeans.add(assnTreeChildBean);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally
		{
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return lstAssnTreeChildBeans;

	}

	List<AssnTreeChildBean> getChildTablesForAnApplication(int pfv, int metaApplicationId, String rTableName ) {
		List<AssnTreeChildBean> lstAssnTreeChildBeans = new ArrayList<AssnTreeChildBean>();
		// Same rows as the across-applications query, plus a join to AM_META_APPLICATION_TABLES.
		// Only children registered to metaApplicationId are returned, sorted by table name, and
		// that order fixes the order in which siblings are walked.
		String PLATFORM_META_DC_TABLES_CHILD_HIERARCHY_ID = " SELECT A.R_TABLE_NAME,"
			+ "B.META_TABLE_ID,"
			+ "B.META_TABLE_NAME, A.STATUS,"
			+ "C.META_SCHEMA_NAME,  "
			+ " B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS,A.R_CONCAT_CONS_COLS, "
			+ "A.META_CONSTRAINT_ID,  A.META_CONSTRAINT_NAME, "
			+ "  B.SEEDED_ROWS_RULE, A.CONSTRAINT_CONDITION "
			+ "  FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C,AM_META_APPLICATION_TABLES D "
			+ "  WHERE A.PRODUCT_FAMILY_VERSION_ID = ? "
			+ "  AND A.R_TABLE_NAME = ? "
			+ "  AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID "
			+ "  AND A.META_TABLE_NAME <> A.R_TABLE_NAME "
			+ "  AND A.META_CONSTRAINT_TYPE = 'R' "
			+ "  AND B.META_TABLE_NAME = A.META_TABLE_NAME "
			+ "  AND B.DATA_LEVEL_CODE IS NOT NULL "
			+ "  AND B.META_SCHEMA_ID = C.META_SCHEMA_ID "
			+ "  AND B.META_TABLE_ID=D.META_TABLE_ID "
			+ "  AND D.META_APPLICATION_ID = ? "
			+ "  ORDER BY B.META_TABLE_NAME ";
			
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{

			pstmt = connection
					.prepareStatement(PLATFORM_META_DC_TABLES_CHILD_HIERARCHY_ID);
			pstmt.setInt(1, pfv);
			pstmt.setString(2, rTableName);
			// The bind order follows the placeholders: version, referenced table name, then
			// application id.
			pstmt.setInt(3, metaApplicationId);

			rs = pstmt.executeQuery();

			while (rs.next())
			{

				AssnTreeChildBean assnTreeChildBean = new AssnTreeChildBean();
				assnTreeChildBean.setParentTable(rs.getString("R_TABLE_NAME"));
				assnTreeChildBean.setMetaTableId(rs.getInt("META_TABLE_ID"));
				assnTreeChildBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				assnTreeChildBean.setStatus(rs.getString("STATUS"));
				assnTreeChildBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME"));
				assnTreeChildBean.setDataLevelCode(rs.getString("DATA_LEVEL_CODE"));
				assnTreeChildBean.setConcatConsCols(rs.getString("CONCAT_CONS_COLS"));
				assnTreeChildBean.setRConcatConsCols(rs.getString("R_CONCAT_CONS_COLS"));
				assnTreeChildBean.setMetaConstraintId(rs.getInt("META_CONSTRAINT_ID"));
				assnTreeChildBean.setSeededRowsRule(rs.getString("SEEDED_ROWS_RULE"));
				assnTreeChildBean.setConstraintCondition(rs.getString("CONSTRAINT_CONDITION"));
				assnTreeChildBean.setDescription(rs.getString("META_CONSTRAINT_NAME"));
				lstAssnTreeChildBeans.add(assnTreeChildBean);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally
		{
			try
			{
				if (rs != null) rs.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return lstAssnTreeChildBeans;
	}

	
	
	
	public static void main() {

	}
}
