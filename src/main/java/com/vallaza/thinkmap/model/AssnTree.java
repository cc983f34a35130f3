package com.vallaza.thinkmap.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * AssnTree builds a hierarchy of objects and their constraints
 * Note that the condition is bounded by "...LEVEL n OR LEVEL = 0"
 * This allows for parent or child hierarchies based on a single table
 *
 */
public class AssnTree {

	private Connection connection;
	
	private int amHomePlatformId;
	private String statement;
	private List<AssnTreeTableBean> assnTreeList;
	private List<AssnTreeParentBean> parentList;
	private List<Long> dcTableList;
	private List<Long> lstTablesProcessed;
	private List<Long> lstParentTablesProcessed;

	
	/**
	 * Finds tables whose constraints reference the given table. Bind 1 is the product family
	 * version, bind 2 the referenced table's META_TABLE_ID. Self-references and tables without a
	 * DATA_LEVEL_CODE are left out.
	 */
	private final static 	String SELECT_CHILD_TABLES_SQL = 
										"SELECT A.R_TABLE_NAME, B.META_TABLE_ID, B.META_TABLE_NAME, " +
										            "A.META_CONSTRAINT_ID," +
										            "A.META_CONSTRAINT_NAME, A.STATUS, C.META_SCHEMA_NAME, " +
										            "B.DATA_LEVEL_CODE, A.CONCAT_CONS_COLS, A.R_CONCAT_CONS_COLS  " +
										            "FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_SCHEMAS C, " +
										            " AM_META_TABLES D " +
										            "WHERE A.PRODUCT_FAMILY_VERSION_ID = ? " +
										            "AND D.META_TABLE_ID = ? " +
										            "AND A.R_TABLE_NAME = D.META_TABLE_NAME "		+
										            "AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID " +
										            "AND A.META_TABLE_NAME <> A.R_TABLE_NAME " +
										            "AND B.DATA_LEVEL_CODE IS NOT NULL "	+
										            "AND B.META_TABLE_NAME = A.META_TABLE_NAME " +
										            "AND B.META_SCHEMA_ID = C.META_SCHEMA_ID "	;

	/**
	 * Finds the tables that the given table's constraints reference. Binds as in the child lookup:
	 * 1 the product family version, 2 the referencing table's META_TABLE_ID.
	 */
	private final static 	String SELECT_PARENT_TABLES_SQL = 
										"SELECT B.META_TABLE_ID, B.META_TABLE_NAME " +
										            "FROM AM_META_CONSTRAINTS A, AM_META_TABLES B, AM_META_TABLES D " +
										            "WHERE A.PRODUCT_FAMILY_VERSION_ID = ? " +
										            "AND D.META_TABLE_ID = ? " +
										            "AND A.META_TABLE_NAME = D.META_TABLE_NAME "		+
										            "AND B.PRODUCT_FAMILY_VERSION_ID = A.PRODUCT_FAMILY_VERSION_ID " +
										            "AND A.META_TABLE_NAME <> A.R_TABLE_NAME " +
										            "AND B.DATA_LEVEL_CODE IS NOT NULL "	+
										            "AND B.META_TABLE_NAME = A.R_TABLE_NAME ";

		
	// CONSTRUCTOR
	public AssnTree(Connection connection) {
  	// Initialise array list for tables to be processed and return objects
  	 this.connection = connection;
  	 // Each AssnTree keeps its own processed-ID lists, so instances do not share visit history.
  	 lstTablesProcessed = new ArrayList<Long>();
  	 assnTreeList = new ArrayList<AssnTreeTableBean>();
  	 parentList = new ArrayList<AssnTreeParentBean>();
  	 lstParentTablesProcessed = new ArrayList<Long>();
  	 dcTableList = new ArrayList<Long>();
  	 statement = null;

		}
	
	
    /**
     * Explore childen of the table up to the specified level.
     *
     * @return a List of AssnTreeTableBeans
     */

	// ###################################################################
	//  CHILD FOCUS ... getChildHierarchy
	// ###################################################################
    
	public List<AssnTreeTableBean> getChildHierarchy(long pfv, long tableId, int maxLevel, int theLevel)
                                          throws Exception {

        List<AssnTreeTableBean> lstChildren = new ArrayList<AssnTreeTableBean>();

        // maxLevel 0 means no depth limit. Otherwise, with maxLevel 2, calls at theLevel 0 and 1
        // query the database and a call at theLevel 2 finds nothing.
        if ((theLevel < maxLevel) || (maxLevel == 0))
             lstChildren = getListOfChildTableNames(pfv, tableId, theLevel);

        // mark this parent ID as processed
        lstTablesProcessed.add(tableId);
        

        // Incremented only when rows came back, so the level passed down tracks depth below the
        // starting table.
        if (!lstChildren.isEmpty()) theLevel++;	// if there's any children, then they will be one level deeper from this parent

        for (AssnTreeTableBean assnTreeTableBean : lstChildren) {
            long childTableId = assnTreeTableBean.getTableId();
            assnTreeTableBean.getTableOwner();

            
           // A table is marked processed when its own call starts, so a table reached again
           // through another path or a cycle is neither listed twice nor explored again.
           if (!lstTablesProcessed.contains(childTableId)) {
            	
                assnTreeList.add(assnTreeTableBean);
  
                // recurse the child
                getChildHierarchy (pfv, childTableId, maxLevel, theLevel);
           }

        }
        // Returns the instance-wide list, which keeps growing across calls on the same AssnTree.
        return assnTreeList;


    }

    // FOR CHILD FOCUS - GET PARENT TABLE CHILDREN
    // theLevel just indicates that the child is n number of levels from the parent table
    // Note that LEVEL is relative to the ORIGINATING table - NOT the parent table NAME !!  
public List<AssnTreeTableBean> getListOfChildTableNames(long productFamilyVersionId, long tableId, int theLevel)
                                              throws Exception {

            List<AssnTreeChildBean> lstAssnTreeChildBeans = new ArrayList<AssnTreeChildBean>();

            PreparedStatement pstmt = null;
            ResultSet rset = null;

            try {
                pstmt = connection.prepareStatement(SELECT_CHILD_TABLES_SQL);
                pstmt.setLong(1, productFamilyVersionId);	// PRODUCT_FAMILY_VERSION_ID
                pstmt.setLong(2, tableId);	// TABLE_ID (The parent table)

                rset = pstmt.executeQuery();
                  
                while (rset.next()) {
                     AssnTreeChildBean assnTreeChildBean = new AssnTreeChildBean();

                     assnTreeChildBean.setParentTable(rset.getString("R_TABLE_NAME"));
                     assnTreeChildBean.setMetaConstraintName(rset.getString("META_CONSTRAINT_NAME"));
                     assnTreeChildBean.setMetaTableId(rset.getLong("META_TABLE_ID"));
                     assnTreeChildBean.setMetaTableName(rset.getString("META_TABLE_NAME"));
                     assnTreeChildBean.setStatus(rset.getString("STATUS"));
                     assnTreeChildBean.setMetaSchemaName(rset.getString("META_SCHEMA_NAME"));
                     assnTreeChildBean.setDataLevelCode(rset.getString("DATA_LEVEL_CODE"));
                     assnTreeChildBean.setMetaConstraintId(rset.getLong("META_CONSTRAINT_ID"));
                     assnTreeChildBean.setConcatConsCols(rset.getString("CONCAT_CONS_COLS"));
                     assnTreeChildBean.setRConcatConsCols(rset.getString("R_CONCAT_CONS_COLS"));

                     lstAssnTreeChildBeans.add(assnTreeChildBean);

                 }
               
               } catch (Exception e) {
                    // Query errors reach the caller, after the result set and statement are closed.
                    throw e;
               } finally {
                      try {
                      	if (rset != null) {
                            rset.close();
                      	}
                      	if (pstmt != null) {
                            pstmt.close();
                      	}

                      } catch (SQLException e) {
                      	e.printStackTrace();
                      }
                  }
               // Children are stamped with the caller's theLevel; getChildHierarchy raises the
               // level only for the recursive calls it makes afterwards. E.g. starting at theLevel
               // 0, direct children carry level 0 and grandchildren level 1.
               return createAssnTreeList(lstAssnTreeChildBeans, productFamilyVersionId, theLevel);

            }

	
	  /**
	   * Turns raw constraint rows into one bean per child table, keeping only enabled constraints.
	   */
	  private List<AssnTreeTableBean>	createAssnTreeList(List<AssnTreeChildBean> lstAssnTreeChildBeans, long PFV, int theLevel)
	                        throws Exception {
	
			List<AssnTreeTableBean> lstAssnTreeTableBeans = new ArrayList<AssnTreeTableBean>();
	
			// iterate through tables in child list
	          for (AssnTreeChildBean assnTreeChildBean : lstAssnTreeChildBeans) {
	                
	            	boolean tableFound = false;
	
	                ConstraintBean conBean = getConstraintBean(assnTreeChildBean, PFV);
	                
	                // Iterate through bean list to see if there is already a bean for the child table
		            for (AssnTreeTableBean assnTreeTableBean : lstAssnTreeTableBeans) {
		            	// Rows are grouped by table name, so several constraints from one child
		            	// table to the parent end up on a single bean.
		            	if (assnTreeTableBean.getTableName().equals(assnTreeChildBean.getMetaTableName())) {
		            		tableFound = true;
		            		if (conBean.isEnabled()) {
		            			// Add to existing bean
		            			assnTreeTableBean.getConstraintBeanList().add(conBean);
		            		}
		            		break;
		            	}
		            }
	
	                // if true child table not added to list, create new table bean and add to list
	                if (!tableFound && conBean.isEnabled()) {
	                	// A table bean is created only from an enabled constraint; disabled ones
	                	// are dropped. Rows T1 ENABLED, T1 DISABLED, T2 DISABLED give one bean,
	                	// T1, holding one constraint.
	                	AssnTreeTableBean assnTreeTableBean = new AssnTreeTableBean();
	                   	assnTreeTableBean.setTableId(assnTreeChildBean.getMetaTableId());
	                   	assnTreeTableBean.setTableName(assnTreeChildBean.getMetaTableName());
	                   	assnTreeTableBean.setTableOwner(assnTreeChildBean.getMetaSchemaName());
	                   	assnTreeTableBean.setParentTable(assnTreeChildBean.getParentTable());
	                   	assnTreeTableBean.setLevel(theLevel);
	                   
	                   	// save constraint in constraint list on bean
	                   	List<ConstraintBean> conBeanList = new ArrayList<ConstraintBean>();
	                   	conBeanList.add(conBean);
	                   	assnTreeTableBean.setConstraintBeanList(conBeanList);
	                   	lstAssnTreeTableBeans.add(assnTreeTableBean);
	                }
	            }
	            return lstAssnTreeTableBeans;
	       }	
	
	
	// #############################################################
	// PARENT FOCUS... getParentHierarchy
	// #############################################################
	
    /**
     * Explore parenst and their parents etc of the table up to the specified level.
     *
     * @return a List of AssnTreeParentBeans
     */
    public List<AssnTreeParentBean> getParentHierarchy(long pfv, long tableId, int maxLevel, int theLevel)
                                           throws Exception {

        List<AssnTreeParentBean> lstParents = new ArrayList<AssnTreeParentBean>();

        // Same depth rule as the child walk: maxLevel 0 is unlimited.
        if ((theLevel < maxLevel) || (maxLevel == 0))
             lstParents = getListOfParentTableNames(pfv, tableId);

        // mark this parent ID as processed
        lstParentTablesProcessed.add(tableId);
        
        if (!lstParents.isEmpty()) theLevel++;	// if there's any parents, then they will be one level deeper from this parent child

        for (AssnTreeParentBean assnTreeParentBean : lstParents) {
        	
            // Parents are stamped after the increment, so with theLevel 0 the direct parents get
            // level 1.
            assnTreeParentBean.setLevel(theLevel);	// set the level for the parent
            // Every parent row is recorded, even for a table already visited; only the recursion
            // below is skipped, so one table can appear several times with different levels.
            parentList.add(assnTreeParentBean);
            long parentTableId = assnTreeParentBean.getMetaTableId();

            if (!lstParentTablesProcessed.contains(parentTableId)) {
            	
            	// recursively call this function
                getParentHierarchy(pfv, parentTableId, maxLevel, theLevel);
            }
        }

        return parentList;

    }


    public List<AssnTreeParentBean> getListOfParentTableNames(long pfvId, long tableId)
                                              throws Exception {

            List<AssnTreeParentBean> parentList = new ArrayList<AssnTreeParentBean>();

            PreparedStatement pstmt = null;
            ResultSet rs = null;

            try {
                // Keeps META_TABLE_ID and META_TABLE_NAME of each referenced table.
                pstmt = connection.prepareStatement(SELECT_PARENT_TABLES_SQL);
                pstmt.setLong(1, pfvId);
                pstmt.setLong(2, tableId);

                rs = pstmt.executeQuery();
                  
               while (rs.next()) {
                     AssnTreeParentBean assnTreeParentBean = new AssnTreeParentBean();

                     assnTreeParentBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
                     assnTreeParentBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
                     parentList.add(assnTreeParentBean);
                 }
               
               } catch (Exception e) {
                    // As in the child lookup, failures here reach the caller, after the result
                    // set and statement are closed.
                    throw e;
               } finally {
               try {
                      if (rs != null) {
                           rs.close();
                      	}
                      if (pstmt != null) {
                           pstmt.close();
                      	}
                } catch (SQLException e) {
                      	throw e;
                }


               }
            return parentList;

        }

    private ConstraintBean getConstraintBean(AssnTreeChildBean assnTreeChildBean,
                             long PFV) {

        ConstraintBean bean = new ConstraintBean();
        bean.setChildConsCols(assnTreeChildBean.getConcatConsCols());
        bean.setParentConsCols(assnTreeChildBean.getRConcatConsCols());
        bean.setTblName(assnTreeChildBean.getMetaTableName());
        bean.setConstraintId(assnTreeChildBean.getMetaConstraintId());
        bean.setConstraintCondition(assnTreeChildBean.getConstraintCondition());
        bean.setEnabled(true);
        // Status must not be null, since trim() is called on it. The match ignores case and
        // surrounding spaces, so " enabled " counts as enabled.
        if (!assnTreeChildBean.getStatus().trim().equalsIgnoreCase("ENABLED")) {
        	bean.setEnabled(false);
        }
        return bean;

    }

    void clearChildHierarchyList() {
      lstParentTablesProcessed.clear();
    }

}
