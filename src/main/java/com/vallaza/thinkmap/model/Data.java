/*
 * Builds and caches an in-memory association tree of tables under one driving table, read from a
 * metadata database, and answers lookups on it. The static settings (pfv, driving class, driving
 * table id, across-modules flag) must be set before getInstance, because the private constructor
 * reads them to fetch the child hierarchy, puts a root bean at index 0 and links each bean to its
 * children one level deeper. Entity ids such as "12#3" are parsed into a table id and level to
 * find a bean. Constraint methods format a bean's constraints as strings, mark them disabled in
 * memory, or disable one in the database through a JNDI data source and then rebuild the cached
 * tree.
 */
package com.vallaza.thinkmap.model;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.db.DatabaseConnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.swing.JFrame;

public class Data {
	
	/**
	 * Shared cached tree; while it is null the next getInstance builds a new one from the current
	 * static settings.
	 */
	public static Data instance = null;
	private static int pfv = 0;
	private static String drivingClass = "";
	private static int drivingTableId = 0;
	private static boolean acrossModulesFlag = false;
	private DataSource ds;
	private AssnTree assnTree;
	private AMConnection amConnection = null;
	/**
	 * Beans already expanded by getChildTables, so a bean reached a second time is listed again
	 * but its children are not walked again.
	 */
	private Set <AssnTreeTableBean> shownTables = new HashSet<AssnTreeTableBean>();
	/**
	 * Holds "bean:level" strings in depth-first order, filled by getChildTables.
	 */
	private List childTablesList  = new ArrayList();

	Connection connection = null;
	private List<AssnTreeTableBean> assnTreeTableList;
	private boolean loadFailed = false;
	/**
	 * Separates table id from level in an entity id, e.g. "12#3" is table 12 at level 3.
	 */
	public static final String TABLE_LEVEL_DELIMITER = "#";
	
	public static final Data getInstance() {
		
        // A failed build is handed back but not cached, so the next call tries the database again;
        // the failing constructor has also cleared instance.
        if (instance == null) {
            Data data = new Data();
            if (data.loadFailed) {
                return data;
            }
            instance = data;
        }
        return instance;
    }
	
	/**
	 * Builds the hierarchy on the given connection with the flag argument rather than the static
	 * flag, flattens it depth-first and shows a window; exceptions are only printed.
	 */
	public Data (Connection con, boolean acrossModulesFlag) {
		
		try {

			shownTables = new HashSet <AssnTreeTableBean>();
			childTablesList  = new ArrayList();			
			
			AssnTreeForEDM assnTreeForEDM = new AssnTreeForEDM (con);
			List <AssnTreeTableBean> tables = assnTreeForEDM.getChildHierarchy(pfv, drivingClass, 0, 0, drivingTableId, acrossModulesFlag, 0, "ALLOW_DISABLED_CONSTRAINTS");
			for (AssnTreeTableBean table: tables) {
				getChildTables (table);
			}
			createPrintWindow (childTablesList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Shows a fixed-size frame that is disposed when the user closes it.
	 */
	void createPrintWindow (final List childTablesList)  {
		final JFrame frame = new JFrame ("Association Tree Print Window");
	    frame.setResizable(false);
	    frame.addWindowListener(new WindowAdapter() {
	      public void windowClosing(WindowEvent e) {
	        frame.dispose();
	      }
	    });

		frame.pack();
	    frame.setVisible(true);

		
	}
	/**
	 * On any failure loadFailed is set, the table list is left empty rather than null, and the
	 * cached instance is cleared.
	 */
	private Data() {
		try {
			
			shownTables = new HashSet <AssnTreeTableBean>();
			childTablesList  = new ArrayList();
			amConnection = DatabaseConnection.getAmHomeConn();
			Connection con = amConnection.getConnection();
			long t1 = System.currentTimeMillis();
			System.out.println ("Fetching list of tabels for drivingClass : " + drivingClass + " and pfv" + pfv);
			AssnTreeForEDM assnTreeForEDM = new AssnTreeForEDM (con);
			assnTreeTableList = assnTreeForEDM.getChildHierarchy(pfv, drivingClass, 0, 0, drivingTableId, acrossModulesFlag, 0, "ALLOW_DISABLED_CONSTRAINTS");
			// The driving table gets a bean built here at level 0; only level-1 beans from the
			// fetch become its children.
			AssnTreeTableBean rootTable = new AssnTreeTableBean();
			
			rootTable.setTableName(drivingClass);
			rootTable.setLevel(0);
			rootTable.setTableId(drivingTableId);
			
			//adding its immediate child tables
			for (AssnTreeTableBean child: assnTreeTableList) {
				if (child.getLevel() == 1)
				rootTable.getChilds().add(child);
			}
			
			// Inserted after the level-1 scan so the root is not compared with itself, and placed
			// first so id lookups reach it before any other bean.
			assnTreeTableList.add(0, rootTable);
			
			// link every non-root table to its children one level below
			for (AssnTreeTableBean child: assnTreeTableList) {
				for (AssnTreeTableBean child1: assnTreeTableList) {
					// Compares every pair, so the cost grows with the square of the list size;
					// e.g. a level-2 bean named X gains each level-3 bean whose parent is X. Any
					// bean named like the driving class is skipped, since the root already has its
					// children.
					if (child.getTableId() != child1.getTableId() && child1.getLevel() == child.getLevel()+1 &&
					child1.getParentTable().equals(child.getTableName()) && !child.getTableName().equals(drivingClass)) {
						child.getChilds().add(child1);
					}
					
					
				}
				
			}
			// The size includes the root bean, and integer division reports whole seconds.
			System.out.println ("Fetching assoc tree for Driving Class " + drivingClass + " with " + assnTreeTableList.size() + " child tables took " + (System.currentTimeMillis() - t1)/1000 + " seconds");
			
		} catch (Exception ex) {
			loadFailed = true;
			assnTreeTableList = new ArrayList<AssnTreeTableBean>();
			inValidateInstance();
			ex.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Matches on id alone and returns the first hit, so a table that appears at several levels
	 * yields its earliest entry; null when absent.
	 */
	AssnTreeTableBean getTable (int id) {
		for (AssnTreeTableBean child: assnTreeTableList) {
			if (child.getTableId() == id)  {
				return child;
			}
		}
		return null;
	}

	public List<AssnTreeTableBean> getAssnTreeTableList() {
		return assnTreeTableList;
	}

	/**
	 * @return the pfv
	 */
	public static int getPfv() {
		return pfv;
	}

	/**
	 * @param _pfv the pfv to set
	 */
	public static void setPfv(int _pfv) {
		pfv = _pfv;
	}

	/**
	 * @return the drivingClass
	 */
	public static String getDrivingClass() {
		return drivingClass;
	}

	/**
	 * @param drivingClass the drivingClass to set
	 */
	public static void setDrivingClass(String drivingClass) {
		Data.drivingClass = drivingClass;
	}
	
	public static void inValidateInstance() {
		instance = null;
	}

	/**
	 * @return the drivingTableId
	 */
	public static int getDrivingTableId() {
		return drivingTableId;
	}

	/**
	 * @param drivingTableId the drivingTableId to set
	 */
	public static void setDrivingTableId(int drivingTableId) {
		Data.drivingTableId = drivingTableId;
	}
	
	/**
	 * Each id is followed by a colon, e.g. ids 4 and 9 give "4:9:"; an empty list gives "".
	 */
	public static String getConstraints (AssnTreeTableBean table) {
		for (int j = 0; j < table.getConstraintBeanList().size(); j++) {
		}
		StringBuffer constrBuf = new StringBuffer();
		for (int j = 0; j < table.getConstraintBeanList().size(); j++) {
			constrBuf.append (table.getConstraintBeanList().get(j).getConstraintId() + ":");
		}
		return constrBuf.toString();
	}
	/**
	 * Adds an entry only for enabled constraints and only when toTable's parent name equals
	 * fromTable's name. Fields are split by '|' and entries end with ':'; single quotes are
	 * stripped, and when the bean has exactly one constraint every colon is removed, including any
	 * inside values.
	 */
	public static String getConstraintsData (AssnTreeTableBean toTable,AssnTreeTableBean fromTable) {
		StringBuffer constrBuf = new StringBuffer();
		ConstraintBean constrBean = null;
		for (int j = 0; j < toTable.getConstraintBeanList().size(); j++) {
			 constrBean = toTable.getConstraintBeanList().get(j);
			 if (toTable.getParentTable().equals(fromTable.getTableName()) && constrBean.getEnabled()) {
				 constrBuf.append ("ConstraintId=" +constrBean.getConstraintId());
				 constrBuf.append ("|Enabled=" +constrBean.getEnabled());
				 constrBuf.append ("|ParentTable=" +constrBean.getParentTableName());
				 constrBuf.append ("|ParentColumns=" +constrBean.getParentConsCols());
				 constrBuf.append ("|ChildTable=" +constrBean.getTblName());
				 constrBuf.append ("|ChildColumns=" +constrBean.getChildConsCols());
			 
				constrBuf.append (":");
			 }
		}
		String constrStr = constrBuf.toString().replace("'","");		
		if (toTable.getConstraintBeanList().size() ==1) {
			return constrStr.replace(":","");
		}
		return constrStr;
	}
	/**
	 * Same filter and quote and colon handling as getConstraintsData, but each entry holds only
	 * the description.
	 */
	public static String getConstraintsInfo (AssnTreeTableBean toTable,AssnTreeTableBean fromTable) {
		StringBuffer constrBuf = new StringBuffer();
		ConstraintBean constrBean = null;
		for (int j = 0; j < toTable.getConstraintBeanList().size(); j++) {
			 constrBean = toTable.getConstraintBeanList().get(j);
			 if (toTable.getParentTable().equals(fromTable.getTableName()) && constrBean.getEnabled()) {
				 constrBuf.append ("ConstraintInfo=" +constrBean.getDescription() );
				 constrBuf.append (":");
			 }
		}
		String constrStr = constrBuf.toString().replace("'","");		
		if (toTable.getConstraintBeanList().size() ==1) {
			return constrStr.replace(":","");
		}
		return constrStr;
	}
	
	/**
	 * Changes only the in-memory beans; every constraint on this bean with the given id is marked
	 * disabled.
	 */
	void disableConstraint(AssnTreeTableBean table, int constraintId) {
		ConstraintBean constrBean = null;
		for (int j = 0; j < table.getConstraintBeanList().size(); j++) {
			
			constrBean = table.getConstraintBeanList().get(j);
			if (constraintId == constrBean.getConstraintId()) {
				constrBean.setEnabled(false);
			}
			
		}
	}

	/**
	 * Must run before disableConstraint(int), which reads ds; on failure the error is printed and
	 * the cached instance cleared.
	 */
	void initializeDataSource() {
		
		InitialContext cxt = null;
		try {
			cxt = new InitialContext();
			if ( cxt == null ) {
		        throw new RuntimeException("Error while initializing the context");
		    }

			ds = (DataSource) cxt.lookup( "java:/comp/env/jdbc/assoctree" );

		    if ( ds == null ) {
		        throw new RuntimeException( "Error while initializing the datasource");
		    }
		    
		} catch (Exception ex) {
			inValidateInstance();			
			ex.printStackTrace();
		}
	
	}
	
	public static void main(String args[]) {
	
	}
	
	/**
	 * Needs ds from initializeDataSource; any exception, including a missing ds, is printed and
	 * gives false.
	 */
	public boolean disableConstraint(int constraintId) {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			System.out.println ("before execute");
			conn = ds.getConnection();
		    stmt = conn.prepareStatement("update am_meta_constraints set status='DISABLED' where meta_constraint_id = ?");
		    stmt.setInt(1,constraintId);
	    	stmt.execute();
	    	// The update is committed explicitly before the tree is rebuilt so the rebuild reads
	    	// the new status.
	    	conn.commit();
	    	System.out.println ("after commit");
			inValidateInstance();
			// Called for its side effect of rebuilding the cache; if that build fails, instance
			// stays null and true is still returned.
			getInstance();
			return true;
		} catch (Exception ex) {
			System.out.println (ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			try {
		       if (conn != null)
		           conn.close();
		       if (stmt != null)
		           stmt.close();
		    } catch (Exception ex) {
		       ex.printStackTrace();
		    }
		}
		
	}
	
	/**
	 * Uses the first bean with this name and gathers the constraints of its children; returns null
	 * if no bean has the name and an empty list if nothing qualifies.
	 */
	List <ConstraintBean> getConstraints(String tableName) {
		ArrayList <ConstraintBean> constraintBeanList = new ArrayList <ConstraintBean>();
		
		AssnTreeTableBean tableBean = null;
		for (AssnTreeTableBean child: assnTreeTableList) {
			if (child.getTableName().equals(tableName)) {
				tableBean = child;
				break;
			}
		}
		
		
		System.out.println ("input tableName" + tableName);
		if (tableBean == null) {
			return null;
		}
		List <AssnTreeTableBean> childBeanList = tableBean.getChilds();
		
		List <ConstraintBean> tempConstraintBeanList = null;
	
		for (AssnTreeTableBean child: childBeanList) {
			System.out.println ("tablebean from child list size " + childBeanList.size());
			System.out.println ("tablebean from child list" + child.getTableName() + " parent table :" +child.getParentTable());
			tempConstraintBeanList = child.getConstraintBeanList();
			
			if (tempConstraintBeanList != null && tempConstraintBeanList.size() > 0) {
				for (ConstraintBean constraintBean: tempConstraintBeanList) {
				System.out.println ("constr Id=" + constraintBean.getConstraintId() + " tableName" + constraintBean.getTblName());
				// A child listed under this bean whose parent name differs contributes none of its
				// constraints.
				if (child.getParentTable().equals(tableName)) {
					constraintBeanList.add(constraintBean);
				}
			  }
			}
		}
		
		
		for (ConstraintBean constraintBean: constraintBeanList) {
			System.out.println ("constraint:" +constraintBean.getConstraintId());
		}
		
	return constraintBeanList;
		
	}
	
	/**
	 * Depth-first walk that records each visit using the bean's own string form; the shownTables
	 * check stops repeated descent and thus endless loops on cycles.
	 */
	private void getChildTables(AssnTreeTableBean table) {
		childTablesList.add(table + ":" +table.getLevel());
		if (!shownTables.contains(table)) {
			shownTables.add(table);
			for (AssnTreeTableBean tableBean: table.getChilds()) {
				getChildTables(tableBean);
			}
		}
	}
	/**
	 * @return the acrossModulesFlag
	 */
	public static boolean getAcrossModulesFlag() {
		return acrossModulesFlag;
	}

	/**
	 * @param acrossModulesFlag the acrossModulesFlag to set
	 */
	public static void setAcrossModulesFlag(boolean acrossModulesFlag) {
		Data.acrossModulesFlag = acrossModulesFlag;
	}
	/**
	 * E.g. "12#3" gives table 12 at level 3 and "12" gives level 0; for the driving table id the
	 * level is forced to 0, so "drivingId#2" still finds the root.
	 */
	public AssnTreeTableBean getTableEntityData(String entityId) {
		int tableId = getTableIdFromEntityId(entityId);
		int tabelLevel = getTableLevelFromEntityId(entityId);

		// Driving table data
		if(tableId == drivingTableId)
			tabelLevel = 0;

		return getTable(tableId, tabelLevel);
	}

	/**
	 * Needs both id and level to match; null when none does.
	 */
	AssnTreeTableBean getTable (int tableId, int level) {
		for (AssnTreeTableBean child: assnTreeTableList) {
			if (child.getTableId() == tableId && level==child.getLevel()  )  {
				return child;
			}
		}
		return null;
	}
	/**
	 * A key without the delimiter must be a plain integer, otherwise parseInt throws
	 * NumberFormatException.
	 */
	static int getTableIdFromEntityId(String key) {
		if(key.trim().contains(TABLE_LEVEL_DELIMITER)) {
			String tableId = getTableIdFromTableIdLevelStr(key.trim());
			return Integer.parseInt(tableId);
		} else {
			return Integer.parseInt(key);
		}
	}

	/**
	 * A key without the delimiter is taken as level 0.
	 */
	static int getTableLevelFromEntityId(String key) {
		if(key.contains(TABLE_LEVEL_DELIMITER)) {
			String tableId = getTableLevelFromTableIdLevelStr(key.trim());
			return Integer.parseInt(tableId);
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the text before the first '#', trimmed; the pattern is compiled on every call.
	 */
	static String getTableIdFromTableIdLevelStr(String key) {
		Pattern pattern = Pattern.compile(TABLE_LEVEL_DELIMITER);
		String[] elements = pattern.split(key);
		return elements[0].trim();
	}

	/**
	 * String splitting drops trailing empty parts, so a key like "12#" has no second element and
	 * this throws ArrayIndexOutOfBoundsException.
	 */
	static String getTableLevelFromTableIdLevelStr(String key) {
		Pattern pattern = Pattern.compile(TABLE_LEVEL_DELIMITER);
		String[] elements = pattern.split(key);
		return elements[1].trim();
	}
}
