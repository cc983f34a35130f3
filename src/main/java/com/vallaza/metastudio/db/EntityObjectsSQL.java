/*
 * Reads and writes metadata about tables, constraints, aliases, dimensions and indexes of entities
 * through plain JDBC, turning result rows into strings, maps, arrays and model beans. A typical
 * method asks DatabaseConnection.getAmHomeConn() for a connection, prepares one statement, walks
 * its rows and closes the statement in a finally block. Most methods catch failures, print or log
 * them, and return what was gathered so far: an empty or partial collection, 0, an empty string or
 * null. Creating logical constraints starts in createLogicalConstraints, which first has
 * createUniqueConstraints2 give each parent table a key, then checks, resolves and inserts each
 * new reference constraint with its column row.
 */
package com.vallaza.metastudio.db;

import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.model.arc.XMLConstraint;
import com.vallaza.metastudio.model.arc.XMLConstraintColumn;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTable;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTblConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityTableIndex;
import com.vallaza.metastudio.model.partition.XPConstraint;
import com.vallaza.thinkmap.model.ConstraintBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and keeps no connection in a field. Each database method fetches its
 * connection from DatabaseConnection.getAmHomeConn() when it runs, so commits and rollbacks act on
 * whatever connection that call returns.
 */
public class EntityObjectsSQL {

	/**
	 * Finds the top tables of one schema at one data level. These are the distinct names of tables
	 * linked to an application that have no type 'R' constraint pointing, by R_TABLE_NAME, at a
	 * table of the same data level, the same PRODUCT_FAMILY_VERSION_ID and the same application.
	 * Reference constraints to tables outside that application or level do not stop a table from
	 * counting as top. Needs three binds: schema id, the outer data level, then the inner data
	 * level.
	 */
	private static String ENTITY_CREATION_TOP_TABLES_SQL = "SELECT distinct(AMT.META_TABLE_NAME) "
		+ "FROM AM_META_TABLES AMT " 
		+ ",AM_META_APPLICATION_TABLES AMAT "
		+ "WHERE AMT.META_SCHEMA_ID= ? and AMT.DATA_LEVEL_CODE= ? "
		+ "AND AMAT.META_TABLE_ID = AMT.META_TABLE_ID "
		+ "AND (SELECT COUNT(INNER_AMT.META_TABLE_ID) FROM AM_META_CONSTRAINTS AMC "
		+ ", AM_META_TABLES INNER_AMT,AM_META_APPLICATION_TABLES INNER_AMAT "
		+ "WHERE AMC.META_TABLE_ID=AMT.META_TABLE_ID "
		+ "AND AMC.META_CONSTRAINT_TYPE='R' "
		+ "AND INNER_AMT.META_TABLE_NAME=amc.R_TABLE_NAME "
		+ "AND INNER_AMT.DATA_LEVEL_CODE=? "
		+ "AND INNER_AMT.PRODUCT_FAMILY_VERSION_ID=AMT.PRODUCT_FAMILY_VERSION_ID "
		+ "AND INNER_AMAT.META_TABLE_ID = INNER_AMT.META_TABLE_ID "
		+ "AND INNER_AMAT.META_APPLICATION_ID=AMAT.meta_application_id) <=0" ;

	//Select the tables of the schema which don't have any foreign key constraints
	private static String ENTITY_CREATION_ALL_TOP_TABLES_SQL = 
		"SELECT AMT.META_TABLE_NAME  " 
		+ " FROM  AM_META_TABLES AMT   " 
		+ " WHERE AMT.META_SCHEMA_ID = ? "  
		+ "  AND (SELECT COUNT(*) FROM AM_META_CONSTRAINTS  "
		+ " WHERE META_TABLE_ID=AMT.META_TABLE_ID  "
		+ " AND META_CONSTRAINT_TYPE='R')<=0 ";
	
	

	/**
	 * Takes two binds, entity id first and meta table id second, which is the order
	 * loadWhereClauseForRefTable sets them in.
	 */
	private static String REF_TABLE_WHERE_CLAUSE_SQL = "SELECT WHERE_CLAUSE "
			+ "FROM XA_ENTITY_REF_TABLES "
			+ "WHERE ENTITY_ID = ? "
			+ "AND META_TABLE_ID = ?";
	
	/**
	 * Reverses insert order into delete order within one entity and driving interim id: each row
	 * gets (MAX(INSERT_ORDER) + 1) minus its own INSERT_ORDER. With insert orders 1, 2 and 3 the
	 * maximum is 3, so the rows get delete orders 3, 2 and 1. Entity id and interim id are bound
	 * twice, first for the subquery and then for the outer WHERE.
	 */
	private static String UPDATE_DELETE_ORDER_SQL = "UPDATE XA_ENTITY_TABLES " +
			"SET XA_ENTITY_TABLES.DELETE_ORDER" +
			" =(SELECT( MAX(D.INSERT_ORDER)+1)-XA_ENTITY_TABLES.INSERT_ORDER " +
			"FROM XA_ENTITY_TABLES D " +
			"WHERE D.ENTITY_ID = ? " +
			"AND D.DRIVING_INTERIM_ID = ?)  " +
			"WHERE XA_ENTITY_TABLES.ENTITY_ID = ? " +
			"AND XA_ENTITY_TABLES.DRIVING_INTERIM_ID = ?";
	
	/**
	 * Returns the names of the top tables of a schema. A null dataCodes picks the query with no
	 * data level or application filter. Any other value picks ENTITY_CREATION_TOP_TABLES_SQL and
	 * binds the code for both the outer and the inner table. A query failure is printed and the
	 * names read up to that point are returned.
	 */
	public static List<String> loadTopTablesForEntity(ConnectionParams params, Long schema, String dataCodes) throws Exception{
		List<String> resultList = new ArrayList<String>();
		PreparedStatement stmt = null;
		if(dataCodes == null){
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ENTITY_CREATION_ALL_TOP_TABLES_SQL);
			stmt.setLong(1,schema);
		}else{
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ENTITY_CREATION_TOP_TABLES_SQL);
			int index = 1;
			stmt.setLong(index++, schema);
			stmt.setString(index++, dataCodes);
			stmt.setString(index++, dataCodes);
		}
		ResultSet schemaResult = null;
		try{
			
			schemaResult = stmt.executeQuery();
			while (schemaResult.next()) {
				resultList.add(schemaResult.getString("META_TABLE_NAME"));
			} 
		}catch(Exception e){
			
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(schemaResult!=null)schemaResult.close();
		}
		schemaResult.close();

		return resultList;

	}
	
	
	/**
	 * Lists the tables of one pfv that are not in entityTblMetaTblIds, ordered by schema id and
	 * table id. It returns a raw two-element list: element 0 is a HashMap from table name to its
	 * id as a String, and element 1 is the ordered list of names. Both are added only after every
	 * row is read, so a failed query leaves the returned list empty.
	 */
	public static List loadPFVTables(long pfv, List<Long> entityTblMetaTblIds) throws Exception {
		List<String> namesList = new ArrayList<String>();
		List finalList = new ArrayList();
		HashMap namesIds = new HashMap();

		
		PreparedStatement stmt = null;
		String tblParam = "";
		for(Long i :entityTblMetaTblIds)
			tblParam+=i+",";
		// Turns the ids into a comma list: [5, 9] becomes "5,9," and then "5,9". The list must
		// hold at least one id, because for an empty list lastIndexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		tblParam = tblParam.substring(0, tblParam.lastIndexOf(","));
		String ALl_TABLES_FOR_A_PFV_SQL = "SELECT META_TABLE_ID,META_TABLE_NAME FROM AM_META_TABLES  " +
				"WHERE PRODUCT_FAMILY_VERSION_ID = " + pfv +" AND META_TABLE_ID NOT IN (" + tblParam +")" + " ORDER BY META_SCHEMA_ID,META_TABLE_ID";
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALl_TABLES_FOR_A_PFV_SQL);
		ResultSet schemaResult = null;
		try{
			
			schemaResult = stmt.executeQuery();
			while (schemaResult.next()) {
				namesList.add(schemaResult.getString("META_TABLE_NAME"));
				// Names are the map keys, so when two rows share a name, as tables in different
				// schemas can, the map keeps the id of the later row while namesList keeps both
				// names.
				namesIds.put(schemaResult.getString("META_TABLE_NAME"), schemaResult.getString("META_TABLE_ID")+"");
			} 
			finalList.add(namesIds);
			finalList.add(namesList);
		}catch(Exception e){
			
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(schemaResult!=null)schemaResult.close();
		}
		schemaResult.close();

		return finalList;

	}
	
	/**
	 * Returns the names of constraints of one pfv whose R_TABLE_NAME is in tablesList and that the
	 * entity has not yet recorded in XA_ENTITY_CONSTRAINTS; no constraint type filter is applied.
	 * tablesList goes into the IN clause as written, so it must already be a quoted comma list
	 * such as 'A','B'.
	 */
	public static List<String> loadConstraintsForTables(long pfv,String tablesList,long entityId) throws Exception {
		
		String sql = "SELECT AMC.META_CONSTRAINT_NAME FROM AM_META_CONSTRAINTS AMC WHERE AMC.PRODUCT_FAMILY_VERSION_ID = " 
				+ pfv 
				+ " AND  AMC.R_TABLE_NAME IN ("
				+ tablesList 
				+ ") AND AMC.META_CONSTRAINT_ID NOT IN ("
				+ " SELECT XEC.META_CONSTRAINT_ID FROM XA_ENTITY_CONSTRAINTS XEC WHERE "
				+ " XEC.ENTITY_ID = " + entityId + ")";
		
		List<String> constraints = new ArrayList<String>();
					
		PreparedStatement stmt = null;
			
		
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		
		ResultSet schemaResult = null;
		try{
			
			schemaResult = stmt.executeQuery();
			while (schemaResult.next()) {
				constraints.add(schemaResult.getString("META_CONSTRAINT_NAME"));
			} 
		}catch(Exception e){
			
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(schemaResult!=null)schemaResult.close();
		}
		schemaResult.close();

		return constraints;

	}
	
/**
 * Loads full constraint records for a comma list of constraint ids and keys them by referenced
 * table name. R_TABLE_ID comes from the AM_META_TABLES row that has the referenced table's name in
 * the same PRODUCT_FAMILY_VERSION_ID, and the inner join drops a constraint without such a row.
 * Each row costs two more queries through getConsCols.
 */
public static HashMap<String,XMLConstraint> loadConstraintsData(String constraintIdsList) throws Exception {
		
		String sql = " SELECT " 
			+ " MC.META_CONSTRAINT_ID,MC.META_CONSTRAINT_NAME,MC.CONSTRAINT_CONDITION, "
			+ "  MC.R_TABLE_NAME,MC.META_TABLE_ID,MC.META_TABLE_NAME,MC.R_CONCAT_CONS_COLS ,MC.CONCAT_CONS_COLS,MC.OWNER,MC.R_OWNER, " 
			+ "  MC.R_META_CONSTRAINT_ID,AMT.META_TABLE_ID R_TABLE_ID "
			+ "  FROM  AM_META_CONSTRAINTS MC,AM_META_TABLES AMT "
			+ "  WHERE MC.META_CONSTRAINT_ID in("
			+ constraintIdsList 
			+ ") AND AMT.META_TABLE_NAME = MC.R_TABLE_NAME" 
			+ "  AND AMT.PRODUCT_FAMILY_VERSION_ID = MC.PRODUCT_FAMILY_VERSION_ID" 
			+ " ORDER BY MC.R_TABLE_NAME";
		
		HashMap<String,XMLConstraint> constraints = new HashMap<String,XMLConstraint>();
					
		PreparedStatement stmt = null;
			

			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		
		ResultSet schemaResult = null;
		XMLConstraint cons = null;
		try{
			
			schemaResult = stmt.executeQuery();
			while (schemaResult.next()) {
				cons = new XMLConstraint();
				List<String> createCons = new ArrayList<String>();
				
				cons.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
				cons.setConstraintName(schemaResult.getString("META_CONSTRAINT_NAME"));
				cons.setConstraintCondition(schemaResult.getString("CONSTRAINT_CONDITION"));
				cons.setRTableName(schemaResult.getString("R_TABLE_NAME"));
				cons.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
				cons.setMetaTableName(schemaResult.getString("META_TABLE_NAME"));
				cons.setRefTableId(schemaResult.getLong("R_TABLE_ID"));
				cons.setRConcatCols(schemaResult.getString("R_CONCAT_CONS_COLS"));
				cons.setConcatCols(schemaResult.getString("CONCAT_CONS_COLS"));
				cons.setChildSchemaName(schemaResult.getString("OWNER"));
				cons.setParentSchemaName(schemaResult.getString("R_OWNER"));
				ArrayList<XMLConstraintColumn> childConsCols = getConsCols(cons.getConstraintId());
				// The parent column list belongs to the constraint that R_META_CONSTRAINT_ID
				// points at. A null there reads as 0 through getLong and gives an empty list.
				ArrayList<XMLConstraintColumn> parentConsCols = getConsCols(schemaResult.getLong("R_META_CONSTRAINT_ID"));
				cons.setConsColumnsList(childConsCols);
				cons.setParentConsColumnsList(parentConsCols);
				
				// Keying by R_TABLE_NAME keeps one constraint per referenced table: if two
				// constraints point at the same table, the row read later replaces the earlier
				// one. A RuntimeException from getConsCols lands in the catch below, so the map
				// comes back holding only the rows finished before it.
				constraints.put(cons.getRTableName(), cons);
			} 
		}catch(Exception e){
			
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(schemaResult!=null)schemaResult.close();
		}
		schemaResult.close();

		return constraints;

	}


/**
 * Looks constraints up by name within one pfv instead of by id. It returns them in a list ordered
 * by referenced table name, so no row is lost to a shared key. constraintsSQL goes into the IN
 * clause as written and must be a quoted name list. Unlike the id-based overload, it sets neither
 * the referenced table id nor the two schema names.
 */
public static List<XMLConstraint> loadConstraintsData(String constraintsSQL, long pfv) throws Exception {

	String sql = " SELECT " 
		+ " MC.META_CONSTRAINT_ID,MC.META_CONSTRAINT_NAME,MC.CONSTRAINT_CONDITION, "
		+ "  MC.R_TABLE_NAME,MC.META_TABLE_ID,MC.META_TABLE_NAME,MC.R_CONCAT_CONS_COLS ,MC.CONCAT_CONS_COLS, " 
		+ "  MC.R_META_CONSTRAINT_ID "
		+ "  FROM  AM_META_CONSTRAINTS MC "
		+ "  WHERE MC.META_CONSTRAINT_NAME in("
		+ constraintsSQL 
		+ ")" 
		+ "   AND MC.PRODUCT_FAMILY_VERSION_ID =" +pfv +" "
		+ " ORDER BY MC.R_TABLE_NAME";
	
	List<XMLConstraint> constraints = new ArrayList<XMLConstraint>();
				
	PreparedStatement stmt = null;
		

		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
	
	ResultSet schemaResult = null;
	XMLConstraint cons = null;
	try{
		
		schemaResult = stmt.executeQuery();
		while (schemaResult.next()) {
			cons = new XMLConstraint();
			List<String> createCons = new ArrayList<String>();
			
			cons.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
			cons.setConstraintName(schemaResult.getString("META_CONSTRAINT_NAME"));
			cons.setConstraintCondition(schemaResult.getString("CONSTRAINT_CONDITION"));
			cons.setRTableName(schemaResult.getString("R_TABLE_NAME"));
			cons.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
			cons.setMetaTableName(schemaResult.getString("META_TABLE_NAME"));
			cons.setRConcatCols(schemaResult.getString("R_CONCAT_CONS_COLS"));
			cons.setConcatCols(schemaResult.getString("CONCAT_CONS_COLS"));
			ArrayList<XMLConstraintColumn> childConsCols = getConsCols(cons.getConstraintId());
			ArrayList<XMLConstraintColumn> parentConsCols = getConsCols(schemaResult.getLong("R_META_CONSTRAINT_ID"));
			cons.setConsColumnsList(childConsCols);
			cons.setParentConsColumnsList(parentConsCols);
			constraints.add(cons);
		} 
	}catch(Exception e){
		
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(schemaResult!=null)schemaResult.close();
	}
	schemaResult.close();

	return constraints;

}

	/**
	 * Returns the columns of one constraint ordered by POSITION, taking data type and column name
	 * from AM_META_COLUMNS. An id with no rows, such as 0, yields an empty list. Unlike most
	 * methods here, a failure is rethrown as a RuntimeException after printing, and the callers in
	 * this class then leave their row loop early.
	 */
	public static ArrayList<XMLConstraintColumn> getConsCols(long metaConstraintId) {
		ArrayList<XMLConstraintColumn> consCols = new ArrayList<XMLConstraintColumn>();
		String META_CONS_COLS = "SELECT AMCC.CONSTANT_VALUE,AMCC.META_COLUMN_ID,AMCC.POSITION,AMC.DATA_TYPE,AMC.META_COLUMN_NAME "
					+ " FROM AM_META_CONS_COLUMNS AMCC,AM_META_COLUMNS AMC"
					+" WHERE META_CONSTRAINT_ID = ? "
					+ " AND AMC.META_COLUMN_ID = AMCC.META_COLUMN_ID"
					+" ORDER BY AMCC.POSITION ";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		XMLConstraintColumn consCol = null;
		try{
			pstmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(META_CONS_COLS);
			pstmt.setLong(1, metaConstraintId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				consCol = new XMLConstraintColumn(rs.getString("CONSTANT_VALUE"), rs.getLong("META_COLUMN_ID"), metaConstraintId, 
								rs.getString("DATA_TYPE"), rs.getString("META_COLUMN_NAME"), rs.getInt("POSITION"));
				consCols.add(consCol);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(pstmt!=null)
					pstmt.close();
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}
		
		return consCols;
	}
	/**
	 * Returns the WHERE_CLAUSE recorded for the entity and reference table. With several rows the
	 * last one read wins; with none, or after a printed failure, the result is null.
	 */
	public static String loadWhereClauseForRefTable(long refTableId, long entityId) throws Exception {
		String whereClause = null;
					
		PreparedStatement stmt = null;
			
		
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(REF_TABLE_WHERE_CLAUSE_SQL);
		
			stmt.setLong(1, entityId);
			stmt.setLong(2, refTableId);
		ResultSet schemaResult = null;
		try{
			
			schemaResult = stmt.executeQuery();
			while (schemaResult.next()) {
				whereClause = schemaResult.getString("WHERE_CLAUSE");
			} 
		}catch(Exception e){
			
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(schemaResult!=null)schemaResult.close();
		}
		schemaResult.close();

		return whereClause;
	}
	
/**
 * Returns the enabled type 'R' constraints of the given tables in pfv that XA_ENTITY_CONSTRAINTS
 * does not yet hold for the entity, each with child and parent column lists. R_TABLE_ID is taken
 * from the table owning the constraint that R_META_CONSTRAINT_ID points at, through the PK alias,
 * not by matching names. A constraint whose referenced constraint row is missing is therefore left
 * out.
 */
public static List<XMLConstraint> loadAllEntityConstraints(List<Long> metaTables, 
			long pfv, long entityId) throws Exception{
		
		String tablesList = "";
		for(Long i :metaTables)
			tablesList+=i+",";
		// Follows the same comma-list rule as loadPFVTables: ids [3, 7] give "3,7", and an empty
		// metaTables makes substring throw before any query runs.
		tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
		
		String ALL_REF_CONSTRAINTS_SQL = 
			"SELECT AMC.META_CONSTRAINT_ID,AMC.META_CONSTRAINT_NAME , AMC.META_TABLE_NAME,AMC.R_TABLE_NAME, " +
			"AMC.META_TABLE_ID,AMT.META_TABLE_ID R_TABLE_ID ," +
			"AMC.R_CONCAT_CONS_COLS ,AMC.CONCAT_CONS_COLS,AMC.R_META_CONSTRAINT_ID"
		    +" \t FROM AM_META_CONSTRAINTS AMC , AM_META_TABLES AMT,  AM_META_CONSTRAINTS PK" +
						" WHERE AMC.META_TABLE_ID IN (" +
						tablesList +
						") AND AMC.META_CONSTRAINT_TYPE = 'R'" +
						" AND AMC.STATUS ='ENABLED' AND AMC.PRODUCT_FAMILY_VERSION_ID = " +pfv+" AND" +
						" AMC.META_CONSTRAINT_ID NOT IN (" +
						" SELECT XEC.META_CONSTRAINT_ID FROM XA_ENTITY_CONSTRAINTS XEC WHERE XEC.ENTITY_ID = " +entityId+") AND " +
						" PK.META_CONSTRAINT_ID = AMC.R_META_CONSTRAINT_ID  AND " +
						" AMT.META_TABLE_ID = PK.META_TABLE_ID";
		
		PreparedStatement stmt = null;
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_REF_CONSTRAINTS_SQL);
		XMLConstraint constraint = null;
		List<XMLConstraint> retList = new ArrayList<XMLConstraint>();
		ResultSet schemaResult = null;
		try{
			
			schemaResult = stmt.executeQuery();
			while (schemaResult.next()) {
				constraint = new XMLConstraint();

				constraint.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
				constraint.setConstraintName(schemaResult.getString("META_CONSTRAINT_NAME"));
				constraint.setMetaTableName(schemaResult.getString("META_TABLE_NAME"));
				constraint.setRTableName(schemaResult.getString("R_TABLE_NAME"));
				constraint.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
				constraint.setRefTableId(schemaResult.getLong("R_TABLE_ID"));
				constraint.setRConcatCols(schemaResult.getString("R_CONCAT_CONS_COLS"));
				constraint.setConcatCols(schemaResult.getString("CONCAT_CONS_COLS"));
				ArrayList<XMLConstraintColumn> childConsCols = getConsCols(constraint.getConstraintId());
				ArrayList<XMLConstraintColumn> parentConsCols = getConsCols(schemaResult.getLong("R_META_CONSTRAINT_ID"));
				constraint.setConsColumnsList(childConsCols);
				constraint.setParentConsColumnsList(parentConsCols);
				retList.add(constraint);
			} 
		}catch(Exception e){
			
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(schemaResult!=null)schemaResult.close();
		}
		return retList;
	}

/**
 * Returns the enabled type 'R' constraints of pfv that both start on one of the listed tables and
 * point at a key owned by one of them. Constraints the entity already records in
 * XA_ENTITY_CONSTRAINTS are left out. Only ids, names and the concatenated column strings are set;
 * column lists are not loaded.
 */
public static List<XMLConstraint> loadConstraintsWithinEntity(List<Long> metaTables, 
		List<String> entityTables, long pfv, long entityId) throws Exception{
	
	String tablesList = "";
	String rTablesList = "";
	for(int i=0;i<metaTables.size();i++){
		tablesList+=metaTables.get(i)+",";
		// Reads entityTables at the same indexes as metaTables, so it must be at least as long.
		// Each name is wrapped in single quotes, so T1 becomes 'T1'.
		rTablesList+="'"+entityTables.get(i)+"',";
	}
	tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
	rTablesList = rTablesList.substring(0, rTablesList.lastIndexOf(","));
	
	String ALL_REF_CONSTRAINTS_SQL = 
		"SELECT AMC.META_CONSTRAINT_ID,AMC.META_CONSTRAINT_NAME , AMC.META_TABLE_NAME,AMC.R_TABLE_NAME," +
		"AMC.META_TABLE_ID,AMT.META_TABLE_ID R_TABLE_ID , " +
		"AMC.R_CONCAT_CONS_COLS ,AMC.CONCAT_CONS_COLS "
	    +"FROM AM_META_CONSTRAINTS AMC , AM_META_TABLES AMT, AM_META_CONSTRAINTS PK " +
					"WHERE AMC.META_TABLE_ID IN (" +
					tablesList +
					") AND " +
					" AMC.META_CONSTRAINT_TYPE = 'R' AND AMC.STATUS ='ENABLED' AND PK.META_TABLE_ID IN ("+
					tablesList+ ") AND AMC.PRODUCT_FAMILY_VERSION_ID = " +pfv+" AND" +
					" AMC.META_CONSTRAINT_ID NOT IN (" +
					" SELECT XEC.META_CONSTRAINT_ID FROM XA_ENTITY_CONSTRAINTS XEC WHERE XEC.ENTITY_ID = " +entityId+") AND " +
					" PK.META_CONSTRAINT_ID = AMC.R_META_CONSTRAINT_ID  AND " +
					" AMT.META_TABLE_ID = PK.META_TABLE_ID ";
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_REF_CONSTRAINTS_SQL);
	XMLConstraint constraint = null;
	List<XMLConstraint> retList = new ArrayList<XMLConstraint>();
	ResultSet schemaResult = null;
	try{
		
		schemaResult = stmt.executeQuery();
		while (schemaResult.next()) {
			constraint = new XMLConstraint();

			constraint.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
			constraint.setConstraintName(schemaResult.getString("META_CONSTRAINT_NAME"));
			constraint.setMetaTableName(schemaResult.getString("META_TABLE_NAME"));
			constraint.setRTableName(schemaResult.getString("R_TABLE_NAME"));
			constraint.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
			constraint.setRefTableId(schemaResult.getLong("R_TABLE_ID"));
			constraint.setRConcatCols(schemaResult.getString("R_CONCAT_CONS_COLS"));
			constraint.setConcatCols(schemaResult.getString("CONCAT_CONS_COLS"));
			retList.add(constraint);
		} 
	}catch(Exception e){
		
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(schemaResult!=null)schemaResult.close();
	}
	schemaResult.close();

	return retList;
}

/**
 * Maps each constraint recorded for the entity in XA_ENTITY_CONSTRAINTS, by its id, to a bean
 * holding the child table id, constraint id, R_TABLE_NAME and R_TABLE_ID. The referenced table
 * must match both R_TABLE_NAME and the table owning the referenced constraint, in the same
 * PRODUCT_FAMILY_VERSION_ID. A constraint failing either test is absent from the map.
 */
public static HashMap<Long,XMLConstraint> getConstraintsForAnEntity(long entityId) throws Exception{
	
	String ALL_XML_CONSTRAINTS_SQL = 
		"SELECT XEC.META_CONSTRAINT_ID,AMC.META_TABLE_ID,AMC.R_TABLE_NAME,AMT.META_TABLE_ID R_TABLE_ID " +
		 "FROM XA_ENTITY_CONSTRAINTS XEC ,AM_META_CONSTRAINTS AMC , AM_META_TABLES AMT " +
		"WHERE XEC.ENTITY_ID IN (?)  AND AMC.META_CONSTRAINT_ID = XEC.META_CONSTRAINT_ID " +
		"AND AMT.META_TABLE_NAME = AMC.R_TABLE_NAME AND AMT.META_TABLE_ID in (SELECT META_TABLE_ID FROM AM_META_CONSTRAINTS SAMC WHERE AMC.R_META_CONSTRAINT_ID=SAMC.META_CONSTRAINT_ID) " +
		"AND AMT.PRODUCT_FAMILY_VERSION_ID = AMC.PRODUCT_FAMILY_VERSION_ID ";
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_XML_CONSTRAINTS_SQL);
	stmt.setLong(1,entityId);
	XMLConstraint constraint = null;
	HashMap<Long,XMLConstraint> retMap = new HashMap<Long,XMLConstraint>();
	ResultSet schemaResult = null;
	try{
		
		schemaResult = stmt.executeQuery();
		while (schemaResult.next()) {
			constraint = new XMLConstraint();
			constraint.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
			constraint.setRefTableId(schemaResult.getLong("R_TABLE_ID"));
			constraint.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
			constraint.setRTableName(schemaResult.getString("R_TABLE_NAME"));
			retMap.put(new Long(schemaResult.getLong("META_CONSTRAINT_ID")), constraint);
		} 
	}catch(Exception e){
		
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(schemaResult!=null)schemaResult.close();
	}
	schemaResult.close();

	return retMap;
}

/**
 * Maps a display name to PLATFORM_ID for each platform whose DRIVER_TYPE is not 0. Names that
 * collide overwrite each other, leaving the id of the last row read.
 */
public static HashMap<String,Integer> loadPlatForms() throws Exception{
	String ALL_PLATFORMS = "SELECT PLATFORM_ID,PLATFORM_NAME,VERSION FROM AM_PLATFORMS WHERE DRIVER_TYPE <> 0";
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_PLATFORMS);
	
	HashMap<String,Integer> retMap = new HashMap<String,Integer>();
	ResultSet schemaResult = null;
	try{
		
		schemaResult = stmt.executeQuery();
		String platformname = "";
		while (schemaResult.next()) {
			// A platform named ANY, in any letter case, keeps its bare name. Any other gets a
			// space and its VERSION appended, so name P with version 2 becomes "P 2". A null
			// PLATFORM_NAME throws NullPointerException here, which the catch prints, ending the
			// loop.
			if (schemaResult.getString("PLATFORM_NAME").equalsIgnoreCase("ANY"))
			{
				platformname = schemaResult.getString("PLATFORM_NAME");
			}
			else
			{
				platformname = schemaResult.getString("PLATFORM_NAME")+" "+schemaResult.getString("VERSION");
				
			}
			retMap.put(platformname, new Integer(schemaResult.getInt("PLATFORM_ID")));
		} 
	}catch(Exception e){
		
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(schemaResult!=null)schemaResult.close();
	}
	schemaResult.close();

	return retMap;
}

/**
 * Maps table name to meta table id for each table the entity holds in XA_ENTITY_TABLES, except the
 * one stored as ENTITY_DRIVING_TABLE_ID in XA_ENTITIES. The entity id is bound twice, once for
 * each test.
 */
public static HashMap<String,Long> loadAddnlDrvngTblsTab(long entityId,long pfvId)throws Exception{
	String LOAD_ADDITIONAL_DRVNG_TBLS_SQL = "  SELECT T.META_TABLE_NAME , T.META_TABLE_ID FROM XA_ENTITY_TABLES ET, AM_META_TABLES T " +
			"  WHERE ET.ENTITY_ID = ? AND ET.META_TABLE_ID = T.META_TABLE_ID " +
			"  AND ET.META_TABLE_ID NOT IN " +
			"  (SELECT E.ENTITY_DRIVING_TABLE_ID FROM XA_ENTITIES E WHERE E.ENTITY_ID= ? ) " +
			" ORDER BY T.META_TABLE_NAME ";
			
	
	HashMap<String,Long> hm = new HashMap<String,Long>();
	
	PreparedStatement stmt = null;
	
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_ADDITIONAL_DRVNG_TBLS_SQL);
			stmt.setLong(1, entityId);
			stmt.setLong(2, entityId);
		
		 
		ResultSet rs = null;
		try{
			rs = stmt.executeQuery();
			// The ORDER BY does not carry over: a HashMap iterates in its own order, so a caller
			// that needs sorted names must sort the keys itself.
			while(rs.next())
				hm.put(rs.getString("META_TABLE_NAME"), new Long(rs.getLong("META_TABLE_ID")));
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}finally{
			if(stmt!=null)stmt.close();
			if(rs!=null)rs.close();
		}
	return hm;
	
	
}

/**
 * Recomputes DELETE_ORDER for one entity and interim id with UPDATE_DELETE_ORDER_SQL and commits.
 * Errors are printed and the method returns normally.
 */
public static void updateDeleteOrder(long entityId, long interimId) throws Exception{
			
	PreparedStatement stmt = null;
		
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(UPDATE_DELETE_ORDER_SQL);
	
		stmt.setLong(1, entityId);
		stmt.setLong(2, interimId);
		stmt.setLong(3, entityId);
		stmt.setLong(4, interimId);
	ResultSet schemaResult = null;
	try{
		
		stmt.executeUpdate();
		DatabaseConnection.getAmHomeConn().getConnection().commit();
	}catch(Exception e){
		e.printStackTrace();
	} finally{
		if(stmt!= null) stmt.close();
		if(null != schemaResult) schemaResult.close();
	}
}

/**
 * Reports whether pfv already has a type 'R' constraint from pr's table to its parent table with
 * the same child and parent column strings. pr.getTableId must already be filled;
 * createLogicalConstraints relies on createUniqueConstraints2 having run fetchTableDetails on each
 * bean first. Any failure prints and yields false, which lets the caller go on to insert.
 */
public static boolean doesConstraintExist(ConstraintBean pr, long pfvId){

	// Appends "#1" to both column strings because createLogicalConstraints stores CONCAT_CONS_COLS
	// and R_CONCAT_CONS_COLS with the same suffix, and the comparison is exact.
	String concatCols = pr.getChildConsCols() +"#1";
	String parentConcatCols = pr.getParentConsCols() + "#1";
	String sql = "SELECT COUNT(*) FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID =? AND  META_CONSTRAINT_TYPE ='R' AND META_TABLE_ID = ? AND R_TABLE_NAME =? AND CONCAT_CONS_COLS = ? AND  R_CONCAT_CONS_COLS = ?";
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean constraintExists = false;
	try{
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1, pfvId);
		stmt.setLong(2, pr.getTableId());
		stmt.setString(3, pr.getParentTableName());
		stmt.setString(4, concatCols);
		stmt.setString(5, parentConcatCols);
		rs = stmt.executeQuery();
		
		if(rs.next()){
			if(rs.getInt(1)>0){
				constraintExists =  true;
			}
		}
		
	}catch(Exception e){
		e.printStackTrace();
		
	}finally{
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	return constraintExists;
}

/**
 * Returns each 'P' or 'U' constraint of one table in pfvid as a name-to-id map. An empty map means
 * the table has none. A failed query also yields an empty map, which the create methods treat the
 * same as no key.
 */
public static HashMap<String,Long> checkPKExists(long pfvid,long tableId){
	String sql = "SELECT META_CONSTRAINT_ID,META_CONSTRAINT_NAME FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID =? AND  " +
			"META_CONSTRAINT_TYPE  IN ('P','U') AND META_TABLE_ID = ?  ";
	PreparedStatement stmt = null;
	ResultSet rs = null;
	HashMap<String,Long> constraint = new HashMap<String, Long>();
	
	try{
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1, pfvid);
		stmt.setLong(2, tableId);
		rs = stmt.executeQuery();
		
		while(rs.next()){
			constraint.put(rs.getString("META_CONSTRAINT_NAME"), rs.getLong("META_CONSTRAINT_ID"));
		}
		
	}catch(Exception e){
		e.printStackTrace();
		
	}finally{
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	return constraint;
}

/**
 * Fills pr with the ids of its table and its parent table by looking both names up in pr's schema
 * with one query. A name that is not found leaves the matching id as it was. Ids are read with
 * getInt before they are passed to the setters.
 */
private static void fetchTableDetails(ConstraintBean pr){
	
	String sql = "SELECT AMT.META_TABLE_NAME,AMT.META_TABLE_ID " +
			"FROM AM_META_TABLES AMT  " +
			"WHERE AMT.META_SCHEMA_ID = ? " +
			" AND AMT.META_TABLE_NAME IN (&&TABLES)";
	
	PreparedStatement stmt = null;
	ResultSet rs = null;
			
	// parent table name and table name are bound as parameters 2 and 3
	sql = sql.replace("&&TABLES", "?,?");
	
	try{
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1, pr.getSchemaId());
		stmt.setString(2, pr.getParentTableName());
		stmt.setString(3, pr.getTblName());
		rs = stmt.executeQuery();
		
		while(rs.next()){
			// The parent name is tested first. When the table and its parent share a name, the
			// query returns one row, only the parent id is set from it, and the table id stays as
			// it was.
			if(pr.getParentTableName().equals(rs.getString("META_TABLE_NAME"))){
				pr.setParentTableId(rs.getInt("META_TABLE_ID"));
			}else if(pr.getTblName().equals(rs.getString("META_TABLE_NAME"))){
				pr.setTableId(rs.getInt("META_TABLE_ID"));
			}
		}
		
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}


/**
 * Inserts a logical type 'R' constraint for each bean not already present, plus one
 * AM_META_CONS_COLUMNS row for its child column, then runs the batch and commits. A failure
 * anywhere prints, rolls back the home connection and is rethrown to the caller.
 */
public static void createLogicalConstraints(ArrayList<ConstraintBean> createCons, long pfvId)throws Exception{
	String insertSQL = "INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, " +
	"OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, R_OWNER, " +
	"R_TABLE_NAME, R_META_CONSTRAINT_NAME, R_META_CONSTRAINT_ID, R_CONCAT_CONS_COLS, SOURCE_TYPE_CODE, " +
	"CONSTRAINT_CONDITION, SEARCH_CONDITION, CONCAT_CONS_COLS, META_CONSTRAINT_SUBTYPE_CODE, " +
	"ROW_SYNC_ID, COMMENTS) " +
	"VALUES(?, ?, 'R', ?, ?, " +
	"?,?, 'ENABLED', ?,?,?,?,?, 'M', NULL, NULL, ?, NULL, NULL, NULL)";
	
	PreparedStatement stmt = null;
	try{
		
		Connection conn = DatabaseConnection.getAmHomeConn().getConnection();
		stmt = conn.prepareStatement(insertSQL);
		Long id = 0L;
		
		//Make sure the parent tables have a primary or unique key
		createUniqueConstraints2(createCons, pfvId);
		
		// Each bean already has its parent constraint id and name at this point.
		// createUniqueConstraints2 set them either from a new unique key or from an existing key
		// of the parent table.
		for(ConstraintBean cons : createCons){
			
			// This check sees only rows already written. Rows added to the batch earlier in this
			// loop have not been executed, so two equal beans in one call both pass.
			if(!doesConstraintExist(cons, pfvId)){
				
				
				fetchTableDetails(cons);
				
				// Takes the next AM_META_CONSTRAINTS id through IdManager. The id is needed before
				// the batch runs because createConsCols below stores it as META_CONSTRAINT_ID.
				id = IdManager.getNextIdValueOracle("AM_META_CONSTRAINTS",conn);
				int count = 1;
				stmt.setLong(count++, id);
				// The twelve binds follow the placeholders of insertSQL in order. The name joins
				// child and parent, so child T1 with parent T2 becomes T1_T2_FK.
				stmt.setString(count++, cons.getTblName()+"_"+cons.getParentTableName()+"_FK");
				stmt.setString(count++, cons.getSchemaName());
				stmt.setString(count++, cons.getTblName());
				stmt.setLong(count++, cons.getTableId());
				stmt.setLong(count++, pfvId);
				stmt.setString(count++, cons.getParentSchema());
				stmt.setString(count++, cons.getParentTableName());
				stmt.setString(count++, cons.getParentConstraintName());
				stmt.setLong(count++, cons.getParentConstraintId());
				// Parent columns fill R_CONCAT_CONS_COLS and child columns fill CONCAT_CONS_COLS,
				// each with the "#1" suffix that doesConstraintExist searches for.
				stmt.setString(count++, cons.getParentConsCols()+"#1");
				stmt.setString(count++, cons.getChildConsCols()+"#1");
				
				stmt.addBatch();
				
				
				
				// Finds the parent key's column row by parent column name and parent constraint
				// id, or 0 if there is none, and links the new child column row to it through
				// R_META_CONS_COLUMN_ID. createConsCols runs its insert at once, ahead of the
				// batched constraint row.
				long parentConsColId = getConsColId(cons.getParentConsCols(),cons.getParentConstraintId());
				createConsCols(parentConsColId,cons.getChildConsCols(), id,cons.getSchemaName(), cons.getTblName(), cons.getTableId(), pfvId);
			}else{
				System.out.println("This relationship already exists");
			}
		}
		
		// Executes all batched constraint rows together and commits. With no new beans the batch
		// is empty and only the commit happens.
		stmt.executeBatch();
		conn.commit();
	}catch(Exception e){
		e.printStackTrace();
		// The rollback covers work not yet committed. The unique keys that
		// createUniqueConstraints2 committed before the loop remain.
		DatabaseConnection.rollback(DatabaseConnection.getAmHomeConn());
		throw e;
	}finally{
		if(stmt!=null)stmt.close();
	}
}

/**
 * Loads the AM_UNIQUENESS rows of one schema, ordered by TABLE_UNIQUENESS then TABLE_NAME, as
 * ConstraintBeans whose child column string is COLUMN_NAME. A failure prints and returns the beans
 * read so far.
 */
public static ArrayList<ConstraintBean> fetchUniquenessData(int schemaId) throws Exception{

	String sql = "SELECT * FROM AM_UNIQUENESS WHERE META_SCHEMA_ID=? ORDER BY TABLE_UNIQUENESS,TABLE_NAME";

	PreparedStatement stmt = null;
	ResultSet schemaResult = null;
	ConstraintBean consBean = null;
	ArrayList<ConstraintBean> constraints = new ArrayList<ConstraintBean>();


	try {

		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1,schemaId);
		ResultSet rs = stmt.executeQuery();

		while(rs.next()){
			consBean = new ConstraintBean();
			consBean.setTblName(rs.getString("TABLE_NAME"));
			consBean.setChildConsCols(rs.getString("COLUMN_NAME"));		
			consBean.setUniqueness(rs.getString("TABLE_UNIQUENESS"));
			consBean.setSchemaName(rs.getString("META_SCHEMA_NAME"));
			consBean.setSchemaId(rs.getLong("META_SCHEMA_ID"));
			constraints.add(consBean);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}finally{
		if (stmt != null) {
			stmt.close();
		}
		if (schemaResult != null) {
			schemaResult.close();
		}
	}
	return constraints;
}

/**
 * For each bean whose own table has no 'P' or 'U' key in pfvId, adds a 'U' constraint named after
 * the table plus _UK on the bean's child column, and stores the new id on the bean. Tables that
 * already have a key are only reported on standard output. Failures print without a rollback, and
 * the list passed in is returned with whatever ids were set.
 */
public static ArrayList<ConstraintBean> createUniqueConstraints(ArrayList<ConstraintBean> createCons, long pfvId){
	String insertSQL = "INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, " +
	"META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, R_OWNER, R_TABLE_NAME, " +
	"R_META_CONSTRAINT_NAME, R_META_CONSTRAINT_ID, R_CONCAT_CONS_COLS, SOURCE_TYPE_CODE, " +
	"CONSTRAINT_CONDITION, SEARCH_CONDITION, CONCAT_CONS_COLS, META_CONSTRAINT_SUBTYPE_CODE, " +
	"ROW_SYNC_ID, COMMENTS) " +
	"VALUES(?, ?, 'U', ?, ?, " +
	"?,?, 'ENABLED', null,null,null,null,null, 'M', NULL, NULL, ?, NULL, NULL, NULL)";
	
	PreparedStatement stmt = null;
	long id = 0L;
	try{
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(insertSQL);
		
		for(ConstraintBean cons : createCons){
				
				fetchTableDetails(cons);
				//A logical unique key is added only if the table has no primary or unique key yet
				if(checkPKExists(pfvId, cons.getTableId()).size()==0){
				
					id = IdManager.getNextIdValueOracle("AM_META_CONSTRAINTS",DatabaseConnection.getAmHomeConn().getConnection());
					int count = 1;
					
					stmt.setLong(count++, id);
					stmt.setString(count++, cons.getTblName()+"_UK");
					stmt.setString(count++, cons.getSchemaName());
					stmt.setString(count++, cons.getTblName());
					stmt.setLong(count++, cons.getTableId());
					stmt.setLong(count++, pfvId);
					stmt.setString(count++, cons.getChildConsCols()+"#1");
					
					// The id goes on the bean before createConsCols so the column row below can
					// reference it through getConstraintId.
					cons.setConstraintId(id);
					
					// Uses parent column id 0 because a unique key refers to no other key. This
					// column insert runs at once, while the constraint row waits for executeBatch.
					createConsCols(0,cons.getChildConsCols(),cons.getConstraintId(), cons.getSchemaName(), cons.getTblName(), cons.getTableId(), pfvId);
					stmt.addBatch();
				}else{
					System.out.println("Primary/Unique key already exists for table" + cons.getTblName());
				}
		}
		
		stmt.executeBatch();
		DatabaseConnection.getAmHomeConn().getConnection().commit();
		
		
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try{
			if(stmt!=null)stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	return createCons;
}

/**
 * Works like createUniqueConstraints but on each bean's parent table. It makes sure the parent has
 * a key and records that key's id and name on the bean as its parent constraint.
 * createLogicalConstraints then uses these as R_META_CONSTRAINT_ID and for getConsColId. Failures
 * print without a rollback, and the beans passed in are returned.
 */
public static ArrayList<ConstraintBean> createUniqueConstraints2(ArrayList<ConstraintBean> createCons, long pfvId){
	String insertSQL = "INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, " +
	"META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, R_OWNER, R_TABLE_NAME, " +
	"R_META_CONSTRAINT_NAME, R_META_CONSTRAINT_ID, R_CONCAT_CONS_COLS, SOURCE_TYPE_CODE, " +
	"CONSTRAINT_CONDITION, SEARCH_CONDITION, CONCAT_CONS_COLS, META_CONSTRAINT_SUBTYPE_CODE, " +
	"ROW_SYNC_ID, COMMENTS) " +
	"VALUES(?, ?, 'U', ?, ?, " +
	"?,?, 'ENABLED', null,null,null,null,null, 'M', NULL, NULL, ?, NULL, NULL, NULL)";
	
	PreparedStatement stmt = null;
	long id = 0L;
	try{
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(insertSQL);
		
		for(ConstraintBean cons : createCons){
				
				// Besides the parent table id needed here, fetchTableDetails fills the child table
				// id that doesConstraintExist and the later insert use.
				fetchTableDetails(cons);
				//A logical unique key is added only if the parent table has no primary or unique key yet
				HashMap<String,Long> constraintMap = checkPKExists(pfvId, cons.getParentTableId());
				if(constraintMap.size()==0){
				
					id = IdManager.getNextIdValueOracle("AM_META_CONSTRAINTS",DatabaseConnection.getAmHomeConn().getConnection());
					int count = 1;
					
					stmt.setLong(count++, id);
					// Names the new key after the parent table, so T2 gets T2_UK. Its
					// CONCAT_CONS_COLS is the parent column string with the "#1" suffix.
					stmt.setString(count++, cons.getParentTableName()+"_UK");
					stmt.setString(count++, cons.getParentSchema());
					stmt.setString(count++, cons.getParentTableName());
					stmt.setLong(count++, cons.getParentTableId());
					stmt.setLong(count++, pfvId);
					stmt.setString(count++, cons.getParentConsCols()+"#1");
					
					// The new id and name go on the bean before createConsCols, so both the column
					// row and the later reference constraint point at this key.
					cons.setParentConstraintId(id);
					cons.setParentConstraintName(cons.getParentTableName() + "_UK");
					
					createConsCols(0,cons.getParentConsCols(),cons.getParentConstraintId(), cons.getParentSchema(), cons.getParentTableName(), cons.getParentTableId(), pfvId);
					stmt.addBatch();
				}else{
					//Use an existing key of the parent table
					for(String consName:constraintMap.keySet()){
						// When the parent has several keys, each pass overwrites the one before.
						// The bean ends with whichever key the HashMap iterates last, whether it
						// is 'P' or 'U'.
						cons.setParentConstraintId(constraintMap.get(consName));
						cons.setParentConstraintName(consName);
					}
					
					System.out.println("Primary/Unique key already exists for table" + cons.getParentTableName());
				}
		}
		
		// Runs the unique-key inserts and commits them, apart from the reference constraints that
		// createLogicalConstraints commits later.
		stmt.executeBatch();
		DatabaseConnection.getAmHomeConn().getConnection().commit();
		
		
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try{
			if(stmt!=null)stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	return createCons;
}

/**
 * Writes exactly one AM_META_CONS_COLUMNS row at position 1 for a constraint, with consCols as the
 * column name. It resolves the column id through getColIds, executes the insert immediately and
 * does not commit. Errors are printed, not thrown.
 */
public static void createConsCols(long parentColId, String consCols, long constraintId,
				String schemaName, String tableName,long tableId,long pfvId){
	// getColIds matches the whole consCols string against a single column name in tableId. A
	// string holding several names finds none, and the row gets META_COLUMN_ID 0.
	long colId = getColIds(consCols,tableId);
	String insertSQL = "INSERT INTO AM_META_CONS_COLUMNS(META_CONS_COLUMN_ID, META_COLUMN_NAME," +
			" POSITION, CONSTANT_VALUE, META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER," +
			" META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, R_META_CONS_COLUMN_ID, ROW_SYNC_ID) " +
			" VALUES(?,?,?,?,?,?,?,?,?,?,?)";
	PreparedStatement stmt = null;
	long id = 0L;
	try{
		
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(insertSQL);
		//AM Seq ID / COLUMN NAME / POSITION
		id = IdManager.getNextIdValueOracle("AM_META_CONS_COLUMNS",DatabaseConnection.getAmHomeConn().getConnection());
		stmt.setLong(1, id);
		stmt.setString(2, consCols);
		stmt.setInt(3,1);
		stmt.setString(4, null);
		stmt.setLong(5, colId);
		stmt.setLong(6, constraintId);
		stmt.setString(7, schemaName);
		stmt.setString(8, tableName);
		stmt.setLong(9, pfvId);
		// Fills R_META_CONS_COLUMN_ID with the parent key's column row for a reference constraint,
		// or with 0 when called for a unique key.
		stmt.setLong(10, parentColId);
		stmt.setString(11, null);
		stmt.executeUpdate();
		
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try{
			if(stmt!=null)stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/**
 * Returns the META_COLUMN_ID of the first column of tableId with exactly that name. It returns 0
 * when none matches or the query fails. The early return inside the try still runs the finally
 * block.
 */
public static long getColIds(String colName, long tableId){
	String sql = "SELECT AMC.META_COLUMN_ID FROM AM_META_COLUMNS AMC  WHERE AMC.META_TABLE_ID = ?  AND AMC.META_COLUMN_NAME =?";
	PreparedStatement stmt = null;
	ResultSet rs = null;
	long colId = 0;
	try{
			
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
			stmt.setLong(1, tableId);
			stmt.setString(2, colName);
			rs = stmt.executeQuery();
			
			if(rs.next()){
				return rs.getLong("META_COLUMN_ID");
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	return colId;
}

/**
 * Returns the META_CONS_COLUMN_ID of the row with that column name in constraintId, or 0 when none
 * matches or the query fails.
 */
public static long getConsColId(String colname, long constraintId){
	String sql = "SELECT AMC.META_CONS_COLUMN_ID FROM AM_META_CONS_COLUMNS AMC  WHERE AMC.META_CONSTRAINT_ID = ?  AND AMC.META_COLUMN_NAME =?";
	PreparedStatement stmt = null;
	ResultSet rs = null;
	long colId = 0;
	try{
			
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
			stmt.setLong(1, constraintId);
			stmt.setString(2, colname);
			rs = stmt.executeQuery();
			
			if(rs.next()){
				return rs.getLong("META_CONS_COLUMN_ID");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	return colId;
}


/**
 * Returns the aliases of the entity's tables. "PARENT" selects those whose table is listed in
 * XP_ENTITY_DRIVING_TABLES_EXT for the entity, and "CHILD" those whose table is not; both tests
 * ignore letter case. A null aliasType throws NullPointerException before the try.
 */
public static List<String> getTableAliasList(String aliasType, long entityId){
	List<String> tableAliasList =new ArrayList<String>();
	String sql ="";
	if(aliasType.equalsIgnoreCase("PARENT"))
		sql = "SELECT META_TABLE_ALIAS "+
		" FROM XP_ENTITY_TABLES WHERE META_TABLE_ID "+
		" IN (SELECT META_TABLE_ID FROM XP_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID="+entityId+") AND ENTITY_ID="+entityId;
	
	
	// Any other aliasType leaves sql empty. Executing it fails inside the try, the error is
	// printed and an empty list is returned.
	if(aliasType.equalsIgnoreCase("CHILD"))
		sql = "SELECT META_TABLE_ALIAS "+
		" FROM XP_ENTITY_TABLES WHERE META_TABLE_ID "+
		" NOT IN (SELECT META_TABLE_ID FROM XP_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID="+entityId+") AND ENTITY_ID="+entityId;
	
	
	Statement stmt = null;
	ResultSet rs = null;
	
	try{
		stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
		rs = stmt.executeQuery(sql);
    	while (rs.next())
    			tableAliasList.add(rs.getString("META_TABLE_ALIAS"));
    	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try{
			if (stmt != null)
			stmt.close();
			if(rs!=null)
				rs.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	return tableAliasList;
	
}

/**
 * The full name is spelled out because the imported ConstraintBean is a different class. Returns
 * the distinct constraints recorded for the entity in XP_ENTITY_CONSTRAINTS, with their type,
 * referenced schema and table, condition, and the alias of their child entity table.
 */
public static List<com.vallaza.metastudio.model.partition.ConstraintBean> getEntityConstraints(long entityId){
	List<com.vallaza.metastudio.model.partition.ConstraintBean> entityConstraintBeanList=new ArrayList<com.vallaza.metastudio.model.partition.ConstraintBean>();
	
	// The join to AM_META_TABLES only keeps constraints whose R_TABLE_NAME names a table in the
	// same PRODUCT_FAMILY_VERSION_ID, and no column of it is read. Since several such tables can
	// match, DISTINCT removes the repeats.
	String sql = "SELECT DISTINCT XEC.META_CONSTRAINT_ID, AMC.META_CONSTRAINT_NAME, AMC.META_CONSTRAINT_TYPE, AMC.R_OWNER, "
		+"AMC.R_TABLE_NAME, AMC.CONSTRAINT_CONDITION, XET.META_TABLE_ALIAS CHILD_TABLE_ALIAS FROM XP_ENTITY_CONSTRAINTS XEC ,AM_META_CONSTRAINTS AMC, "
		+"AM_META_TABLES AMT,XP_ENTITY_TABLES XET "
		+" WHERE XEC.ENTITY_ID = ? AND AMC.META_CONSTRAINT_ID = XEC.META_CONSTRAINT_ID AND XET.ENTITY_TABLE_ID=XEC.CHILD_ENTITY_TABLE_ID AND  AMT.META_TABLE_NAME = AMC.R_TABLE_NAME "
		+"AND AMT.PRODUCT_FAMILY_VERSION_ID = AMC.PRODUCT_FAMILY_VERSION_ID";
	
	PreparedStatement stmt = null;
	ResultSet rs = null;
	
	
	
	try{
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1,entityId);
		rs = stmt.executeQuery();
		while(rs.next()){
			com.vallaza.metastudio.model.partition.ConstraintBean constraintBean=new com.vallaza.metastudio.model.partition.ConstraintBean();
			constraintBean.setChildTableAlias(rs.getString("CHILD_TABLE_ALIAS"));
			constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
			constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
			constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
			constraintBean.setRefSchema(rs.getString("R_OWNER"));
			constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
			constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));
			entityConstraintBeanList.add(constraintBean);
		}
			
	}catch(Exception e){
		e.printStackTrace();
		
	}finally{
		try{
			if(stmt!=null)
				stmt.close();
			
			if(rs!=null)
				rs.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	return entityConstraintBeanList;
}

public static Map<String,Long []> loadXPAddnlDrvngTblsTab(long entityId,long pfvId)throws Exception{
	// everything after "--" is an SQL comment, so only the first parameter is used
	String LOAD_XP_ADDITIONAL_DRVNG_TBLS_SQL = 
		" SELECT A.META_TABLE_NAME, C.ENTITY_TABLE_ID , C.META_TABLE_ID " +
		"  FROM AM_META_TABLES A, XP_ENTITIES B, XP_ENTITY_TABLES C " +
		" WHERE A.META_TABLE_ID = C.META_TABLE_ID  AND B.ENTITY_ID =?  AND B.ENTITY_ID = C.ENTITY_ID " +
		" -- AND C.META_TABLE_ID NOT IN " +
		" (SELECT D.DRIVING_META_TABLE_ID FROM XP_ENTITIES D WHERE D.ENTITY_ID =?) " ;

	// Keys by table name, so when a table has several aliases in the entity only the last row read
	// survives, stored as [ENTITY_TABLE_ID, META_TABLE_ID].
	Map<String,Long []> hm = new HashMap<String,Long []>();
	
	PreparedStatement stmt = null;
	
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ADDITIONAL_DRVNG_TBLS_SQL);
	stmt.setLong(1, entityId);
		
		 
	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			hm.put(rs.getString("META_TABLE_NAME"), 
					new Long[]{rs.getLong("ENTITY_TABLE_ID"),rs.getLong("META_TABLE_ID")});
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	
	return hm;
}

/**
 * Maps table name to meta table id for all tables of the entity. DISTINCT also covers the alias,
 * but rows that differ only in alias collapse into one map key.
 */
public static Map<String,Long > getMetaTableDetailsForAnEntity(
		long pfvId, long entityId )throws Exception{
	String LOAD_ENTITY_META_TABLE_DETAILS = 
		" SELECT DISTINCT AMT.META_TABLE_NAME, AMT.META_TABLE_ID ,XET.META_TABLE_ALIAS FROM AM_META_TABLES AMT, " 
		+" XP_ENTITY_TABLES XET " 
		+" WHERE AMT.META_TABLE_ID=XET.META_TABLE_ID AND XET.ENTITY_ID = ? ";
				
	Map<String,Long > hm = new HashMap<String,Long>();
	
	PreparedStatement stmt = null;
	
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_ENTITY_META_TABLE_DETAILS);
	stmt.setLong(1, entityId);
	
	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			hm.put(rs.getString("META_TABLE_NAME"), 
					rs.getLong("META_TABLE_ID"));
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	return hm;
}


/**
 * Looks an alias up across every entity and returns [ENTITY_TABLE_ID, META_TABLE_ID] from the last
 * row read. All rows share the alias, so the ORDER BY does not decide which row comes last.
 */
public static Long[] getEntityTableIdMetaTableIdForAlias(String metaTableAlias){
	String LOAD_ENTITY_META_TABLE_ID_FOR_ALIAS = 
		" SELECT ENTITY_TABLE_ID,META_TABLE_ID FROM XP_ENTITY_TABLES " 
		+" WHERE META_TABLE_ALIAS=?  ORDER BY META_TABLE_ALIAS";
		
	Long longArr[] = new Long[2];
	
	PreparedStatement stmt = null;
	ResultSet rs = null;
	
	try{
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_ENTITY_META_TABLE_ID_FOR_ALIAS);
	stmt.setString(1, metaTableAlias);
	
	
		rs = stmt.executeQuery();
		// With no row both elements stay null, not 0, since the array holds Long objects.
		while(rs.next()){
			longArr[0]=rs.getLong("ENTITY_TABLE_ID");
			longArr[1]=rs.getLong("META_TABLE_ID");
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try {
			if(stmt!=null)stmt.close();
			if(rs!=null)rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return longArr;
}

/**
 * Does the same lookup restricted to one entity. An alias unique within the entity gives one row,
 * and no row leaves both elements null.
 */
public static Long[] getEntityTableIdMetaTableIdForAlias(long entityId, String metaTableAlias){
	String LOAD_ENTITY_META_TABLE_ID_FOR_ALIAS = 
		" SELECT ENTITY_TABLE_ID,META_TABLE_ID FROM XP_ENTITY_TABLES " 
		+" WHERE ENTITY_ID=? AND META_TABLE_ALIAS=?  ORDER BY META_TABLE_ALIAS";
		
	Long longArr[] = new Long[2];
	
	PreparedStatement stmt = null;
	ResultSet rs = null;
	
	try{
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_ENTITY_META_TABLE_ID_FOR_ALIAS);
		stmt.setLong(1, entityId);
		stmt.setString(2, metaTableAlias);
		rs = stmt.executeQuery();
		while(rs.next()){
			longArr[0]=rs.getLong("ENTITY_TABLE_ID");
			longArr[1]=rs.getLong("META_TABLE_ID");
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try {
			if(stmt!=null)stmt.close();
			if(rs!=null)rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return longArr;
}

/**
 * Maps each alias the entity gives to metaTableId to [ENTITY_TABLE_ID, META_TABLE_ID], one entry
 * per alias, since one table can appear under several aliases.
 */
public static Map<String,Long []> getEntityTableIdMetaTableIdForAlias(long pfvId, long entityId,
		long metaTableId)throws Exception{
	String LOAD_ENTITY_META_TABLE_ID_FOR_ALIAS = 
		" SELECT ENTITY_TABLE_ID,AMT.META_TABLE_ID,META_TABLE_ALIAS FROM XP_ENTITY_TABLES XET,AM_META_TABLES AMT"
		+" WHERE AMT.META_TABLE_ID=XET.META_TABLE_ID AND XET.ENTITY_ID=? AND AMT.META_TABLE_ID=? ORDER BY META_TABLE_ALIAS";
	
	Map<String,Long []> hm = new HashMap<String,Long []>();
	
	PreparedStatement stmt = null;
	
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_ENTITY_META_TABLE_ID_FOR_ALIAS);
	stmt.setLong(1, entityId);
	stmt.setLong(2, metaTableId);
	
	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			hm.put(rs.getString("META_TABLE_ALIAS"), new Long[]{rs.getLong("ENTITY_TABLE_ID"),rs.getLong("META_TABLE_ID")});
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	return hm;
}

/**
 * Maps every row of XP_DIMENSIONS from name to id. A repeated name keeps the last id read.
 */
public static Map<String,Long> loadXPDimensionNames(long entityId,long pfvId)throws Exception{
	String LOAD_DIMENSION_NAMES = "  SELECT DIMENSION_NAME,DIMENSION_ID FROM XP_DIMENSIONS";
		
	Map<String,Long> hm = new HashMap<String,Long>();
	
	PreparedStatement stmt = null;
	
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_DIMENSION_NAMES);
		
	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			hm.put(rs.getString("DIMENSION_NAME"), new Long(rs.getLong("DIMENSION_ID")));
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	return hm;
}

/**
 * Maps alias to meta table id for the entity's driving tables, found by joining
 * XP_ENTITY_DRIVING_TABLES_EXT on ENTITY_TABLE_ID. The map does not keep the alias order of the
 * query.
 */
public static Map<String,Long> loadXPDrivingTable(long entityId, long pfvId)throws Exception{
	String LOAD_DRVNG_TBLS_SQL = "SELECT T.META_TABLE_ID,META_TABLE_NAME,META_TABLE_ALIAS,ET.ENTITY_TABLE_ID " +
			" FROM XP_ENTITY_TABLES ET, AM_META_TABLES T,XP_ENTITY_DRIVING_TABLES_EXT EXT WHERE ET.META_TABLE_ID=T.META_TABLE_ID "+
			"AND ET.ENTITY_TABLE_ID=EXT.ENTITY_TABLE_ID AND EXT.ENTITY_ID=?  ORDER BY META_TABLE_ALIAS " ;


Map<String,Long> hm = new HashMap<String,Long>();

PreparedStatement stmt = null;

stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_DRVNG_TBLS_SQL);
stmt.setLong(1, entityId);
	 
ResultSet rs = null;
try{
	rs = stmt.executeQuery();
	while(rs.next()){
		hm.put(rs.getString("META_TABLE_ALIAS"), new Long(rs.getLong("META_TABLE_ID")));
	}
	
}catch(Exception e){
	e.printStackTrace();
	
}finally{
	if(stmt!=null)stmt.close();
	if(rs!=null)rs.close();
}
return hm;	
}

/**
 * Method to load all the driving tables of the given entity.
 * @param entityId
 * @param pfvId not used
 * @return listPartitionAdditionalDrivingTbl
 * @throws Exception
 */
public static List<PartitionEntityDrivingTable> loadXPDrivingTablesForEntity(long entityId, long pfvId) throws Exception {
	// Each row pairs an XP_ENTITY_DRIVING_TABLES_EXT entry of the entity with its entity table and
	// meta table. The list keeps the query's descending alias order. The entity id is set on every
	// bean from the argument, not read from the rows.
	String LOAD_DRVNG_TBLS_SQL = "SELECT XEDTE.DRIVING_TABLE_EXT_ID,XEDTE.META_CONSTRAINT_ID, XEDTE.USE_INTERIM_PROCESSING, "
	+"AMT.META_TABLE_ID, AMT.META_TABLE_NAME, XET.META_TABLE_ALIAS, XET.ENTITY_TABLE_ID " 
	+" FROM XP_ENTITY_TABLES XET, AM_META_TABLES AMT,XP_ENTITY_DRIVING_TABLES_EXT XEDTE " 
	+" WHERE XET.META_TABLE_ID=AMT.META_TABLE_ID AND XET.ENTITY_TABLE_ID=XEDTE.ENTITY_TABLE_ID AND XEDTE.ENTITY_ID=?" 
	+" ORDER BY XET.META_TABLE_ALIAS desc";

	List<PartitionEntityDrivingTable> listPartitionAdditionalDrivingTbl = new ArrayList<PartitionEntityDrivingTable>();
	Map<String,Long> hm = new HashMap<String,Long>();

	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_DRVNG_TBLS_SQL);
	stmt.setLong(1, entityId);
	
	ResultSet rs = null;
	try {
		rs = stmt.executeQuery();
		while(rs.next()) {
			PartitionEntityDrivingTable partitionEntityDrivingTable = new PartitionEntityDrivingTable();
			
			partitionEntityDrivingTable.setDrivingTableId(rs.getLong("DRIVING_TABLE_EXT_ID"));
			partitionEntityDrivingTable.setEntityTableId(rs.getLong("ENTITY_TABLE_ID"));
			partitionEntityDrivingTable.setEntityId(entityId);
			partitionEntityDrivingTable.setMetaTableId(rs.getLong("META_TABLE_ID"));
			partitionEntityDrivingTable.setMetaTableAlias(rs.getString("META_TABLE_ALIAS"));
			partitionEntityDrivingTable.setMetaTableName(rs.getString("META_TABLE_NAME"));
			partitionEntityDrivingTable.setUseInterimProcessingYesNo(rs.getString("USE_INTERIM_PROCESSING"));
			
			listPartitionAdditionalDrivingTbl.add(partitionEntityDrivingTable);
		}
	} catch(Exception e) {
		e.printStackTrace();
	} finally {
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	
	return listPartitionAdditionalDrivingTbl;	
}

/**
 * Returns the sorted names of the tables listed for the entity in XP_ENTITY_DRIVING_TABLES_EXT as
 * one comma-separated string. It returns an empty string when there are none or the query fails.
 */
public static String loadAllXPDrivingTables(long entityId, long pfvId) {
	
	String LOAD_ALL_DRVNG_TBLS_SQL = "SELECT META_TABLE_NAME , META_TABLE_ID FROM  AM_META_TABLES " +
									" WHERE META_TABLE_ID  IN  ( " +
									"SELECT DISTINCT XEDTE.META_TABLE_ID FROM XP_ENTITY_DRIVING_TABLES_EXT XEDTE WHERE ENTITY_ID=? ) " +
									"ORDER BY META_TABLE_NAME ";
	
	
	String str = "";
	PreparedStatement stmt = null;
	
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_ALL_DRVNG_TBLS_SQL);
	} catch (AMConnectionException e2) {
		e2.printStackTrace();
	} catch (SQLException e2) {
		e2.printStackTrace();
	}
	
	try {
		stmt.setLong(1, entityId);
	} catch (SQLException e1) {
		e1.printStackTrace();
	}
	
	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			str += rs.getString("META_TABLE_NAME").concat(",");
		}
		// Drops the trailing comma, so rows A and B build "A,B," and then "A,B". With no rows the
		// string stays empty and substring is skipped.
		str = str.isEmpty()?"":str.substring(0,str.length()-1);
		
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)try {
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(rs!=null)try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	return str;
		
}

/**
 * Returns the DATA_TYPE of every dimension in the order the query yields them, repeats included.
 */
public static List<String> loadXPEntityDimensions() throws Exception {
	List<String> dimensionsList = new ArrayList<String>();
	String LOAD_XP_ENTITY_DIMENSIONS_SQL = "SELECT DATA_TYPE FROM XP_DIMENSIONS";
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_DIMENSIONS_SQL);

	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
		dimensionsList.add(rs.getString("DATA_TYPE"));
	}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	
	
	
	return dimensionsList;
}

/**
 * Returns a one-element list holding the comma-joined PARAMETER_NAME values of the dimensions
 * whose DATA_TYPE is dimensionType, for example "P1,P2".
 */
public static List<String> loadXPEntityDimensionParameters( String dimensionType ) throws Exception {
	StringBuffer dimensionParameters = new StringBuffer();
	List<String> dpList = new ArrayList<String>();
	String LOAD_XP_ENTITY_DIMENSION_PARAMETERS_SQL = "SELECT PARAMETER_NAME FROM XP_DIMENSION_PARAMETERS WHERE DIMENSION_ID IN(SELECT DIMENSION_ID FROM XP_DIMENSIONS WHERE DATA_TYPE=?)";
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_DIMENSION_PARAMETERS_SQL);
	stmt.setString(1, dimensionType);
	
	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			dimensionParameters.append(rs.getString("PARAMETER_NAME")).append(",");
			dimensionParameters.substring(0, dimensionParameters.length()-1);
		}	
		// Cuts the last comma from "P1,P2,". When no parameter matches, the buffer is empty and
		// substring(0, -1) throws; the catch prints it and the list is returned empty.
		dpList.add(dimensionParameters.substring(0, dimensionParameters.length()-1).toString());
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	
	
	
	return dpList;
}

/**
 * Binds dimensionId twice, once for the LISTAGG subquery and once for the outer row. The result
 * maps the dimension's DATA_TYPE to its parameter names joined by commas in name order, and is
 * empty when the id is unknown.
 */
public static Map<String,String> loadXPDimensionDetailsBasedOnDimId( long entityId, long dimensionId ) throws AMConnectionException, SQLException {
	Map<String,String> dimensionMap = new HashMap<String,String>();
	String LOAD_XP_ENTITY_DIMENSION_DETAILS_SQL = "SELECT DATA_TYPE, (SELECT LISTAGG (PARAMETER_NAME , ',') WITHIN GROUP (ORDER BY PARAMETER_NAME ) "+
													" FROM XP_DIMENSION_PARAMETERS WHERE DIMENSION_ID=?)"+
												" PARAMETER_NAMES "+
													" FROM XP_DIMENSIONS WHERE DIMENSION_ID=? ";
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_DIMENSION_DETAILS_SQL);
	stmt.setLong(1,dimensionId);
	stmt.setLong(2,dimensionId);
	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			dimensionMap.put(rs.getString("DATA_TYPE"), rs.getString("PARAMETER_NAMES"));
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}	
	return dimensionMap;
}

/**
 * Returns the id of the dimension with that name, taking the last row if there are several, or 0
 * when none is found.
 */
public static long loadXPEntityDimensionIdString( String dimensionName ) {
	long dimensionId = 0;
	String LOAD_XP_ENTITY_DIMENSION_ID_SQL = "SELECT  DIMENSION_ID FROM XP_DIMENSIONS WHERE DIMENSION_NAME=?";
	
	PreparedStatement stmt = null;
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_DIMENSION_ID_SQL);
	} catch (AMConnectionException e2) {
		e2.printStackTrace();
	} catch (SQLException e2) {
		e2.printStackTrace();
	}
	
	try {
		stmt.setString(1,dimensionName);
	} catch (SQLException e1) {
		e1.printStackTrace();
	}

	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			dimensionId = rs.getLong("DIMENSION_ID");			
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)try {
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(rs!=null)try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}	
	return dimensionId;
}

/**
 * Returns the entity table id of the entity's table with that name, or 0. When the table has
 * several aliases, the last row read wins.
 */
public static long loadXPEntityTableIdForMetaTable( long entityId, String metaTableName ) {
	long entityTableId = 0;
	String LOAD_XP_ENTITY_TABLE_ID_SQL = "SELECT XET.ENTITY_TABLE_ID FROM XP_ENTITY_TABLES XET, XP_ENTITIES XE, AM_META_TABLES AMT WHERE XET.ENTITY_ID=XE.ENTITY_ID AND AMT.META_TABLE_ID=XET.META_TABLE_ID AND XE.ENTITY_ID=? AND AMT.META_TABLE_NAME=? ";
	PreparedStatement stmt = null;
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_TABLE_ID_SQL);
	} catch (AMConnectionException e2) {
		e2.printStackTrace();
	} catch (SQLException e2) {
		e2.printStackTrace();
	}
	
	try {
		stmt.setLong(1, entityId);
		stmt.setString(2, metaTableName);
	} catch (SQLException e1) {
		e1.printStackTrace();
	}

	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()) {
			entityTableId = rs.getLong("ENTITY_TABLE_ID");			
		}	
	} catch(Exception e) {
		e.printStackTrace();
	} finally {
		if(stmt!=null)try {
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(rs!=null)try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	return entityTableId;
}

/**
 * Returns the entity table id for the alias within the entity, taking the last row if there are
 * several, or 0 when none matches.
 */
public static long getXPEntityTableIdForMetaTableAlias( long entityId, String metaTableAlias ) {
	long entityTableId = 0;
	String LOAD_XP_ENTITY_TABLE_ID_SQL = "SELECT ENTITY_TABLE_ID FROM XP_ENTITY_TABLES WHERE ENTITY_ID=? AND META_TABLE_ALIAS=?";
	PreparedStatement stmt = null;
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_TABLE_ID_SQL);
	} catch (AMConnectionException e2) {
		e2.printStackTrace();
	} catch (SQLException e2) {
		e2.printStackTrace();
	}
	
	try {
		stmt.setLong(1, entityId);
		stmt.setString(2, metaTableAlias);
	} catch (SQLException e1) {
		e1.printStackTrace();
	}

	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()) {
			entityTableId = rs.getLong("ENTITY_TABLE_ID");			
		}	
	} catch(Exception e) {
		e.printStackTrace();
	} finally {
		if(stmt!=null)try {
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(rs!=null)try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	return entityTableId;
}


	/**
	 * Returns an entity table id of metaTableId in the entity, or 0 if there is none. With several
	 * aliases the last row read wins.
	 */
	public static long loadXPEntityTableIdForMetaTableId( long entityId, long metaTableId ) {
		long entityTableId = 0;
		String LOAD_XP_ENTITY_TABLE_ID_SQL = "SELECT XET.ENTITY_TABLE_ID FROM XP_ENTITY_TABLES XET,  AM_META_TABLES AMT" 
							+" WHERE  AMT.META_TABLE_ID=XET.META_TABLE_ID "
							+" AND XET.ENTITY_ID=? AND AMT.META_TABLE_ID=? ";
		PreparedStatement stmt = null;
		try {
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_TABLE_ID_SQL);
		} catch (AMConnectionException e2) {
			e2.printStackTrace();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
	
		try {
			stmt.setLong(1, entityId);
			stmt.setLong(2, metaTableId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			while(rs.next()) {
				entityTableId = rs.getLong("ENTITY_TABLE_ID");			
			}	
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(stmt!=null)try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(rs!=null)try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return entityTableId;
		}
	
	/**
	 * Maps each entity table id of metaTableId in the entity to the table name, one entry per
	 * alias.
	 */
	public static Map<Long,String> loadXPEntityTableIdAndName( long entityId, long metaTableId ) {
		Map<Long,String> entTblMap = new HashMap<Long,String>();
		// Text after -- is an SQL comment, so the test that the alias equals the table name is not
		// applied.
		String LOAD_XP_ENTITY_TABLE_ID_SQL = "SELECT XET.ENTITY_TABLE_ID,AMT.META_TABLE_NAME FROM XP_ENTITY_TABLES XET,  AM_META_TABLES AMT" 
							+" WHERE  AMT.META_TABLE_ID=XET.META_TABLE_ID "
							+" AND XET.ENTITY_ID=? AND AMT.META_TABLE_ID=? --AND AMT.META_TABLE_NAME=XET.META_TABLE_ALIAS";
		PreparedStatement stmt = null;
		try {
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_TABLE_ID_SQL);
		} catch (AMConnectionException e2) {
			e2.printStackTrace();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
	
		try {
			stmt.setLong(1, entityId);
			stmt.setLong(2, metaTableId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			while(rs.next()) {
				entTblMap.put(rs.getLong("ENTITY_TABLE_ID"), rs.getString("META_TABLE_NAME"));			
			}	
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(stmt!=null)try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(rs!=null)try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return entTblMap;
		}
	
	/**
	 * Maps name to id for each table of the entity that owns a type 'R' constraint whose
	 * R_TABLE_NAME matches a table in the same PRODUCT_FAMILY_VERSION_ID. Several constraints on
	 * one table give one entry.
	 */
	public static Map<String,Long> loadXPEntityConstriantTabChildTableList(long entityId)throws Exception{
		Map<String,Long> childTableList = new HashMap<String,Long>();
		String LOAD_XP_ENTITY_CONST_CHILDTABLE_SQL = "SELECT AMC.META_TABLE_NAME,AMC.META_TABLE_ID FROM AM_META_CONSTRAINTS AMC," +
				"XP_ENTITY_TABLES XET,AM_META_TABLES AMT WHERE XET.META_TABLE_ID = AMC.META_TABLE_ID AND AMC.R_TABLE_NAME=AMT.META_TABLE_NAME AND AMC.META_CONSTRAINT_TYPE='R' AND    AMC.PRODUCT_FAMILY_VERSION_ID = AMT.PRODUCT_FAMILY_VERSION_ID  AND XET.ENTITY_ID=?";
		PreparedStatement stmt = null;
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_CONST_CHILDTABLE_SQL);
		stmt.setLong(1, entityId);
		
		ResultSet rs = null;
		try{
			rs = stmt.executeQuery();
			while(rs.next()){
				childTableList.put(rs.getString("META_TABLE_NAME"), rs.getLong("META_TABLE_ID"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(rs!=null)rs.close();
		}
		return childTableList;
		
	}
	
	/**
	 * Returns the entity table id for the alias within the entity, taking the last row if there
	 * are several, or 0 otherwise.
	 */
	public static long getEntityTableIdForMetaAliasName(long entityId,String metaTableAliasName){
		long entityTableId = 0;
		String LOAD_CONSTRAINT_TYPE="SELECT ENTITY_TABLE_ID FROM XP_ENTITY_TABLES WHERE ENTITY_ID=? AND META_TABLE_ALIAS=?";
		PreparedStatement stmt = null;
		try {
			stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_CONSTRAINT_TYPE);
			stmt.setLong(1, entityId);
			stmt.setString(2, metaTableAliasName);
		} catch (AMConnectionException e2) {
			e2.printStackTrace();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			while(rs.next()) {
				entityTableId = rs.getLong("ENTITY_TABLE_ID");
			}	
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(stmt!=null)try {
				stmt.close();
				if(rs!=null)rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		return entityTableId;
	}
	
	/**
	 * Maps name to id for each table of the entity that owns a type 'P' constraint, matched to
	 * AM_META_TABLES by name in the same PRODUCT_FAMILY_VERSION_ID.
	 */
	public static Map<String,Long> loadXPEntityConstriantTabParentTableList(long entityId)throws Exception{
		Map<String,Long> parentTableList = new HashMap<String,Long>();
		String LOAD_XP_ENTITY_CONST_PARENTTABLE_SQL = "SELECT AMC.META_TABLE_NAME,AMC.META_TABLE_ID FROM AM_META_CONSTRAINTS AMC," +
				"XP_ENTITY_TABLES XET,AM_META_TABLES AMT WHERE XET.META_TABLE_ID = AMC.META_TABLE_ID AND AMC.META_TABLE_NAME=AMT.META_TABLE_NAME AND AMC.META_CONSTRAINT_TYPE='P' AND    AMC.PRODUCT_FAMILY_VERSION_ID = AMT.PRODUCT_FAMILY_VERSION_ID  AND XET.ENTITY_ID=?";
		PreparedStatement stmt = null;
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_CONST_PARENTTABLE_SQL);
		stmt.setLong(1, entityId);
		
		ResultSet rs = null;
		try{
			rs = stmt.executeQuery();
			while(rs.next()){
				parentTableList.put(rs.getString("META_TABLE_NAME"), rs.getLong("META_TABLE_ID"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(rs!=null)rs.close();
		}
		return parentTableList;
		
	}
	
	/**
	 * Maps the child table name to R_TABLE_NAME for every constraint with that name, in any
	 * PRODUCT_FAMILY_VERSION_ID. Rows with the same child name overwrite each other.
	 */
	public static Map<String,String> loadXPMetaAndRTableNames(String metaConstraintName)throws Exception{
		Map<String,String> parentTableList = new HashMap<String,String>();
		String LOAD_XP_ENTITY_CONST_PARENTTABLE_SQL = "SELECT META_TABLE_NAME,R_TABLE_NAME" +
				" FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_NAME=?";
		PreparedStatement stmt = null;
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_ENTITY_CONST_PARENTTABLE_SQL);
		stmt.setString(1, metaConstraintName);
		
		ResultSet rs = null;
		try{
			rs = stmt.executeQuery();
			while(rs.next()){
				parentTableList.put(rs.getString("META_TABLE_NAME"), rs.getString("R_TABLE_NAME"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(rs!=null)rs.close();
		}
		return parentTableList;
		
	}	
	
	/**
	 * Returns the entity's alias for the table, the last one read when several exist, or an empty
	 * string.
	 */
	public static String loadXPMetaTableAlias(long metaTableId,long entityId)throws Exception{
		String metaTableAlias = "";
		String LOAD_XP_METATABLE_ALIAS_SQL = "SELECT META_TABLE_ALIAS"+
				" FROM XP_ENTITY_TABLES WHERE META_TABLE_ID=? AND ENTITY_ID=?";
		PreparedStatement stmt = null;
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(LOAD_XP_METATABLE_ALIAS_SQL);
		stmt.setLong(1, metaTableId);
		stmt.setLong(2, entityId);
		
		ResultSet rs = null;
		try{
			rs = stmt.executeQuery();
			while(rs.next()){
				metaTableAlias = rs.getString("META_TABLE_ALIAS");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(stmt!=null)stmt.close();
			if(rs!=null)rs.close();
		}
		return metaTableAlias;
		
	}
	
/**
 * Returns the enabled type 'R' constraints of pfv whose referenced 'P' or 'U' key belongs to one
 * of the listed tables. Both the key's table and the constraint's own table must be tables of the
 * entity in XP_ENTITY_TABLES, though the child table need not be in metaTables. entityTables is
 * read at the same indexes, so it must be at least as long as metaTables.
 */
public static List<XPConstraint> loadConstraintsWithinXPEntity(List<Long> metaTables, 
		List<String> entityTables, long pfv, long entityId) throws Exception{
			System.out.println("PFV:"+pfv);
			String tablesList = "";
			String rTablesList = "";
			for(int i=0;i<metaTables.size();i++){
				tablesList+=metaTables.get(i)+",";
				rTablesList+="'"+entityTables.get(i)+"',";
			}
			tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
			rTablesList = rTablesList.substring(0, rTablesList.lastIndexOf(","));
			
			// pfv is written into the text, while the entity id fills both placeholders, for the
			// parent and the child entity tables. A table with several aliases joins once per
			// alias, so the same constraint can appear more than once.
			String ALL_REF_CONSTRAINTS_SQL = 
				"SELECT FK.META_CONSTRAINT_ID,FK.META_CONSTRAINT_NAME , FK.META_TABLE_NAME,FK.R_TABLE_NAME,FK.META_TABLE_ID,PK.META_TABLE_ID R_TABLE_ID, " +
				" FK.R_CONCAT_CONS_COLS , FK.CONCAT_CONS_COLS "
			    +"FROM   AM_META_CONSTRAINTS FK ,AM_META_CONSTRAINTS PK,XP_ENTITY_TABLES  PT, XP_ENTITY_TABLES  CT "
				+" WHERE  FK.META_CONSTRAINT_TYPE      = 'R'   "
				+"AND FK.STATUS  = 'ENABLED'  AND FK.PRODUCT_FAMILY_VERSION_ID = "+pfv+"AND PK.META_CONSTRAINT_ID = FK.R_META_CONSTRAINT_ID "
				+"  AND PK.META_TABLE_ID    IN ( "+tablesList+")  AND CT.META_TABLE_ID = FK.META_TABLE_ID   AND PT.META_TABLE_ID = PK.META_TABLE_ID "
				+" AND PK.META_CONSTRAINT_TYPE     IN ('P','U') AND PT.ENTITY_ID=? AND CT.ENTITY_ID=? ";
			
				PreparedStatement stmt = null;
				stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_REF_CONSTRAINTS_SQL);

				stmt.setLong(1, entityId);
				stmt.setLong(2, entityId);

				XPConstraint constraint = null;
				List<XPConstraint> retList = new ArrayList<XPConstraint>();
				ResultSet schemaResult = null;
				try {

					schemaResult = stmt.executeQuery();
					while (schemaResult.next()) {
						constraint = new XPConstraint();

						constraint.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
						constraint.setConstraintName(schemaResult.getString("META_CONSTRAINT_NAME"));
						constraint.setMetaTableName(schemaResult.getString("META_TABLE_NAME"));
						constraint.setRTableName(schemaResult.getString("R_TABLE_NAME"));
						constraint.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
						constraint.setRefTableId(schemaResult.getLong("R_TABLE_ID"));
						constraint.setRConcatCols(schemaResult.getString("R_CONCAT_CONS_COLS"));
						constraint.setConcatCols(schemaResult.getString("CONCAT_CONS_COLS"));
					retList.add(constraint);
					} 

				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(stmt!=null)stmt.close();
					if(schemaResult!=null)schemaResult.close();
				}
				schemaResult.close();
		return retList;
}

/**
 * Runs the same query as loadConstraintsWithinXPEntity, but with pfv as a bound parameter.
 */
public static List<XPConstraint> loadConstraintsForAliases(List<Long> metaTables, 
		List<String> entityTables, long pfv, long entityId) throws Exception{
			
			String tablesList = "";
			String rTablesList = "";
			for(int i=0;i<metaTables.size();i++){
				tablesList+=metaTables.get(i)+",";
				rTablesList+="'"+entityTables.get(i)+"',";
			}
			tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
			rTablesList = rTablesList.substring(0, rTablesList.lastIndexOf(","));
			
			String ALL_REF_CONSTRAINTS_SQL = 
				"SELECT FK.META_CONSTRAINT_ID,FK.META_CONSTRAINT_NAME , FK.META_TABLE_NAME,FK.R_TABLE_NAME,FK.META_TABLE_ID,PK.META_TABLE_ID R_TABLE_ID, " +
				" FK.R_CONCAT_CONS_COLS , FK.CONCAT_CONS_COLS "
			    +"FROM   AM_META_CONSTRAINTS FK ,AM_META_CONSTRAINTS PK,XP_ENTITY_TABLES  PT, XP_ENTITY_TABLES  CT "
				+" WHERE  FK.META_CONSTRAINT_TYPE      = 'R'   "
				+"AND FK.STATUS  = 'ENABLED'  AND FK.PRODUCT_FAMILY_VERSION_ID = ? AND PK.META_CONSTRAINT_ID = FK.R_META_CONSTRAINT_ID "
				+"  AND PK.META_TABLE_ID    IN ( "+tablesList+")  AND CT.META_TABLE_ID = FK.META_TABLE_ID   AND PT.META_TABLE_ID = PK.META_TABLE_ID "
				+" AND PK.META_CONSTRAINT_TYPE     IN ('P','U') AND PT.ENTITY_ID=? AND CT.ENTITY_ID=? ";
			
				PreparedStatement stmt = null;
				stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_REF_CONSTRAINTS_SQL);

				// Binds pfv first, then the entity id for the parent entity table and again for
				// the child entity table.
				stmt.setLong(1, pfv);
				stmt.setLong(2, entityId);
				stmt.setLong(3, entityId);

				XPConstraint constraint = null;
				List<XPConstraint> retList = new ArrayList<XPConstraint>();
				ResultSet schemaResult = null;
				try {

					schemaResult = stmt.executeQuery();
					while (schemaResult.next()) {
						constraint = new XPConstraint();

						constraint.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
						constraint.setConstraintName(schemaResult.getString("META_CONSTRAINT_NAME"));
						constraint.setMetaTableName(schemaResult.getString("META_TABLE_NAME"));
						constraint.setRTableName(schemaResult.getString("R_TABLE_NAME"));
						constraint.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
						constraint.setRefTableId(schemaResult.getLong("R_TABLE_ID"));
						constraint.setRConcatCols(schemaResult.getString("R_CONCAT_CONS_COLS"));
						constraint.setConcatCols(schemaResult.getString("CONCAT_CONS_COLS"));
					retList.add(constraint);
					} 

				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(stmt!=null)stmt.close();
					if(schemaResult!=null)schemaResult.close();
				}
				schemaResult.close();
		return retList;
}

		
		/**
		 * Returns XPConstraint beans for the enabled type 'R' constraints of the listed tables in
		 * pfv that XP_ENTITY_CONSTRAINTS does not yet hold for the entity, with child and parent
		 * column lists from getConsCols. R_TABLE_ID is the table owning the referenced constraint.
		 * An empty metaTables throws before the query runs.
		 */
		public static List<XPConstraint> loadAllXPEntityConstraints(List<Long> metaTables, 
					long pfv, long entityId) throws Exception{
				
				String tablesList = "";
				for(Long i :metaTables)
					tablesList+=i+",";
				tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
				
				String ALL_REF_CONSTRAINTS_SQL = 
					"SELECT AMC.META_CONSTRAINT_ID,AMC.META_CONSTRAINT_NAME , AMC.META_TABLE_NAME," +
					"AMC.R_TABLE_NAME, AMC.META_TABLE_ID,AMT.META_TABLE_ID R_TABLE_ID ,AMC.R_CONCAT_CONS_COLS ," +
					"AMC.CONCAT_CONS_COLS,AMC.R_META_CONSTRAINT_ID" 
				    +" \t FROM AM_META_CONSTRAINTS AMC , AM_META_TABLES AMT,  AM_META_CONSTRAINTS PK" +
								" WHERE AMC.META_TABLE_ID IN (" +
								tablesList +
								") AND AMC.META_CONSTRAINT_TYPE = 'R'" +
								" AND AMC.STATUS ='ENABLED' AND AMC.PRODUCT_FAMILY_VERSION_ID = " +pfv+" AND" +
								" AMC.META_CONSTRAINT_ID NOT IN (" +
								" SELECT XEC.META_CONSTRAINT_ID FROM XP_ENTITY_CONSTRAINTS XEC WHERE XEC.ENTITY_ID = " +entityId+") AND " +
								" PK.META_CONSTRAINT_ID = AMC.R_META_CONSTRAINT_ID  AND " +
								" AMT.META_TABLE_ID = PK.META_TABLE_ID";
				
				PreparedStatement stmt = null;
				stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_REF_CONSTRAINTS_SQL);
				XPConstraint constraint = null;
				List<XPConstraint> retList = new ArrayList<XPConstraint>();
				ResultSet schemaResult = null;
				try{
					schemaResult = stmt.executeQuery();
					while (schemaResult.next()) {
						constraint = new XPConstraint();
		
						constraint.setConstraintId(schemaResult.getLong("META_CONSTRAINT_ID"));
						constraint.setConstraintName(schemaResult.getString("META_CONSTRAINT_NAME"));
						constraint.setMetaTableName(schemaResult.getString("META_TABLE_NAME"));
						constraint.setRTableName(schemaResult.getString("R_TABLE_NAME"));
						constraint.setMetaTableId(schemaResult.getLong("META_TABLE_ID"));
						constraint.setRefTableId(schemaResult.getLong("R_TABLE_ID"));
						constraint.setRConcatCols(schemaResult.getString("R_CONCAT_CONS_COLS"));
						constraint.setConcatCols(schemaResult.getString("CONCAT_CONS_COLS"));
						ArrayList<XMLConstraintColumn> childConsCols = getConsCols(constraint.getConstraintId());
						ArrayList<XMLConstraintColumn> parentConsCols = getConsCols(schemaResult.getLong("R_META_CONSTRAINT_ID"));
						constraint.setConsColumnsList(childConsCols);
						constraint.setParentConsColumnsList(parentConsCols);
						retList.add(constraint);
						
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(stmt!=null)stmt.close();
					if(schemaResult!=null)schemaResult.close();
				}
				return retList;
			}
			
/**
 * Maps each constraint recorded for the entity in XP_ENTITY_CONSTRAINTS, by name, to its child and
 * parent tables. The parent table is the table named R_TABLE_NAME in the schema named R_OWNER,
 * with no PRODUCT_FAMILY_VERSION_ID match applied.
 */
public static Map<String,Object[]> loadXPConstraints(long pfv, long entityId) throws Exception{
	
	String ALL_REF_CONSTRAINTS_SQL = 
		" SELECT "+ 
		"  B.META_TABLE_NAME CHILD_TABLE_NAME, B.META_TABLE_ID CHILD_META_TABLE_ID, B.META_CONSTRAINT_NAME CONSTRAINT_NAME, B.META_CONSTRAINT_ID CONSTRAINT_ID,  "+
		"R_TABLE_NAME PARENT_TABLE_NAME, C.META_TABLE_ID PARENT_META_TABLE_ID "+
		" FROM XP_ENTITY_CONSTRAINTS A,  AM_META_CONSTRAINTS B , AM_META_TABLES C, AM_META_SCHEMAS D " +
		" WHERE A.META_CONSTRAINT_ID = B.META_CONSTRAINT_ID "+
		" AND B.R_OWNER = D.META_SCHEMA_NAME AND D.META_SCHEMA_ID = C.META_SCHEMA_ID "+
		"  AND C.META_TABLE_NAME = B.R_TABLE_NAME AND A.ENTITY_ID=?";
	
	Map<String,Object[]> constDetails = new HashMap<String,Object[]>();
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(ALL_REF_CONSTRAINTS_SQL);

	stmt.setLong(1, entityId);

	ResultSet rs = null;
	try{
		rs = stmt.executeQuery();
		while(rs.next()){
			// Lays the array out as [0] child meta table id, [1] parent meta table id and [2]
			// constraint id, each a boxed Long, then [3] child table name and [4] parent table
			// name as Strings.
			constDetails.put(rs.getString("CONSTRAINT_NAME"),
					new Object[]{rs.getLong("CHILD_META_TABLE_ID"),rs.getLong("PARENT_META_TABLE_ID"),
								rs.getLong("CONSTRAINT_ID"),rs.getString("CHILD_TABLE_NAME"),
								rs.getString("PARENT_TABLE_NAME")});
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(rs!=null)rs.close();
	}
	
	return constDetails;
}



/**
 * Maps each alias the entity gives to metaTableId to its ENTITY_TABLE_ID.
 */
public static Map<String,Long> loadXPMetaTableAlias(long entityId,
			long metaTableId, long pfv)throws Exception{
	String META_TABLE_ALIAS_SQL =
		 " SELECT ENTITY_TABLE_ID, META_TABLE_ID, META_TABLE_ALIAS FROM XP_ENTITY_TABLES WHERE ENTITY_ID = ? AND META_TABLE_ID = ?";
	Map<String,Long> tableAliasMap = new HashMap<String,Long>();
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(META_TABLE_ALIAS_SQL);
	stmt.setLong(1, entityId);
	stmt.setLong(2, metaTableId);
	ResultSet schemaResult = null;
	try{
		schemaResult = stmt.executeQuery();
		while(schemaResult.next()){
			tableAliasMap.put(schemaResult.getString("META_TABLE_ALIAS"), schemaResult.getLong("ENTITY_TABLE_ID"));
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(schemaResult!=null)schemaResult.close();
	}
	return tableAliasMap;
}

/**
 * Returns the alias of exactly one entity table, matched by entity, meta table and entity table
 * id, or an empty string when no row matches.
 */
public static String loadXPMetaTableAliasForEntityTableId(long entityId,
		long metaTableId, long entityTableId)throws Exception{
	String META_TABLE_ALIAS_SQL =
		 " SELECT META_TABLE_ALIAS FROM " +
		 "XP_ENTITY_TABLES WHERE ENTITY_ID = ? AND META_TABLE_ID = ? AND ENTITY_TABLE_ID=?";
	String tableAlias = "";
	
	PreparedStatement stmt = null;
	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(META_TABLE_ALIAS_SQL);
	stmt.setLong(1, entityId);
	stmt.setLong(2, metaTableId);
	stmt.setLong(3, entityTableId);
	
	ResultSet schemaResult = null;
	try{
		schemaResult = stmt.executeQuery();
		while(schemaResult.next()){
			tableAlias = schemaResult.getString("META_TABLE_ALIAS");
		}	
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(stmt!=null)stmt.close();
		if(schemaResult!=null)schemaResult.close();
	}
	return tableAlias;
}

/**
 * COUNT(*) returns one row, so the flag shows whether the entity already uses aliasName, and a
 * failed query leaves it false. The value is also printed to standard output.
 */
public static boolean doesAliasAlreadyExistForAnEntity( long entityId, String aliasName ){
	boolean doesAliasAlreadyExistForAnEntity = false;
	String CHECK_DUPLICATE_ALIAS_FOR_ENTITY_SQL = "SELECT COUNT(*) FROM XP_ENTITY_TABLES WHERE ENTITY_ID=? AND  "
								+"META_TABLE_ALIAS= ?";
	PreparedStatement stmt = null;
	ResultSet rs = null;

	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(CHECK_DUPLICATE_ALIAS_FOR_ENTITY_SQL);
		stmt.setLong(1,entityId);
		stmt.setString(2,aliasName);
		rs = stmt.executeQuery();
		while(rs.next()) {
			if(rs.getInt(1)>0) {
				doesAliasAlreadyExistForAnEntity = true;
			} else {
				doesAliasAlreadyExistForAnEntity = false;
			}
		}
	} catch(Exception e) {
		e.printStackTrace();
	} finally {
		if(stmt != null) {
			try {
				stmt.close();
				if(rs!=null)rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	System.out.println(doesAliasAlreadyExistForAnEntity);
	return doesAliasAlreadyExistForAnEntity;
}

/**
 * Removes the business rules of one driving entity table of the entity and commits. SQL errors are
 * logged through MetaLogging, other errors are printed, and neither is thrown.
 */
public static void deleteBusinessRules(long entityId, long entityTableId){
	String sql1 ="DELETE FROM XP_ENTITY_BUSINESS_RULES"+
	" WHERE ENTITY_ID="+entityId +" AND DRIVING_ENTITY_TABLE_ID="+entityTableId;
	Statement stmt1 = null;
	 try
	 {
	  stmt1 = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
	  stmt1.executeQuery(sql1);
	  DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
	 }
	 catch (SQLException e)
	 {
		 MetaLogging.error(e.getMessage());
		 
	 }
	 catch (Exception e)
	 {
	  	e.printStackTrace();
	 }
	 finally
	 {
		try{
			if(stmt1!=null)
				stmt1.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	 }
	 
}
/**
 * Follows the same pattern for XP_ENTITY_DIMENSION_RULES: it deletes the rows of the entity and
 * driving entity table, then commits. Failures are only logged or printed.
 */
public static void deleteDimensionRules(long entityId, long entityTableId){
	 String sql ="DELETE FROM XP_ENTITY_DIMENSION_RULES WHERE  ENTITY_ID="+entityId+" AND DRIVING_ENTITY_TABLE_ID="+entityTableId;
	 Statement stmt1 = null;
	 try
	 {
	  stmt1 = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
	  stmt1.executeQuery(sql);
	  DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
	 }
	 catch (SQLException e)
	 {
		 MetaLogging.error(e.getMessage());
		 
	 }
	 catch (Exception e)
	 {
	  e.printStackTrace();
	 }
	 finally
	 {
		try{
			if(stmt1!=null)
				stmt1.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	 }
}


/*****************************************************************************************
 	This method is used to check whether the Alias is a driving table or not. If yes, return true
*******************************************************************************************/
public static boolean WhetherAliasIsDrivingTbl(long entityId, String tableAlias){

	// Counts links between XP_ENTITY_DRIVING_TABLES_EXT and the entity table with this alias, and
	// any positive count means a driving table. Failures are logged and give false.
	int count = 0;
	boolean WhetherAliasIsDrivingTbl=false;
	String sql ="SELECT COUNT(*) CNT FROM XP_ENTITY_DRIVING_TABLES_EXT EXT,XP_ENTITY_TABLES XET"
				+" WHERE EXT.ENTITY_TABLE_ID=XET.ENTITY_TABLE_ID AND XET.ENTITY_ID=? AND XET.META_TABLE_ALIAS=?";
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try
	{
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1, entityId);
		// The alias may arrive quoted as an SQL literal, so aliasValue turns 'A''B' into A'B
		// before binding.
		stmt.setString(2, aliasValue(tableAlias));
		rs=stmt.executeQuery();
		if( rs.next())
		{
			count=rs.getInt(1);
		}
		if(count>0)
		{
			WhetherAliasIsDrivingTbl=true;
		}
	}
	catch (SQLException e)
	{
	  MetaLogging.error(e.getMessage());
	}
	catch (Exception e)
	{
	  	e.printStackTrace();
	}
	finally
	{
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	return WhetherAliasIsDrivingTbl;

}

/**
 * Unwraps an alias given as a single-quoted literal by stripping the outer quotes and turning each
 * doubled quote into one, so 'O''R' becomes O'R and 'ORD' becomes ORD. Null, a lone quote, or text
 * that does not both start and end with a quote is returned unchanged.
 */
private static String aliasValue(String tableAlias){
	if(tableAlias != null && tableAlias.length() >= 2
			&& tableAlias.startsWith("'") && tableAlias.endsWith("'")){
		return tableAlias.substring(1, tableAlias.length()-1).replace("''", "'");
	}
	return tableAlias;
}


/*************************************************************************************
    This method is used to get all the leaf Aliases (aliases that are not the parent of any entity constraint)
**************************************************************************************/
public static Map<Long,String> getAllLeafAliases(long entityId, String tableAlias){

	// Maps entity table id to alias for the entity's tables that are a child in some
	// XP_ENTITY_CONSTRAINTS row and never a parent. A table in no constraint at all is missing,
	// because the join on CHILD_ENTITY_TABLE_ID needs a row. Several constraints on one child
	// collapse into one map entry.
	Map<Long,String> allLeafAliasesMap=new HashMap<Long,String>();

	String sql ="SELECT XET.ENTITY_TABLE_ID,META_TABLE_ALIAS"
	+" FROM XP_ENTITY_TABLES XET ,XP_ENTITY_CONSTRAINTS EC " 
	+" WHERE    NOT  EXISTS (SELECT 1 FROM XP_ENTITY_CONSTRAINTS XEC,XP_ENTITY_TABLES WHERE XET.ENTITY_TABLE_ID=XEC.PARENT_ENTITY_TABLE_ID ) "
	+" AND XET.ENTITY_ID="+entityId+" AND XET.ENTITY_TABLE_ID=EC.CHILD_ENTITY_TABLE_ID";
	Statement stmt = null;
	ResultSet rs = null;
	try
	{
		stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
		rs=stmt.executeQuery(sql);
		while( rs.next())
		{
			 allLeafAliasesMap.put(rs.getLong("ENTITY_TABLE_ID"),rs.getString("META_TABLE_ALIAS"));
		}
		
	}
	catch (SQLException e)
	{
	  MetaLogging.error(e.getMessage());
	}
	catch (Exception e)
	{
	  	e.printStackTrace();
	}
	finally
	{
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	return allLeafAliasesMap;

}


/**************************************************************************************
   This method is used to determine whether the alias has any foreign key constraints. If yes, return true
***************************************************************************************/
public static boolean WhetherAliasHasFKConstriants(long entityId, String tableAlias){

	// Counts the XP_ENTITY_CONSTRAINTS rows whose child entity table has this alias in the entity.
	// A positive count gives true, and a failure is logged and gives false.
	int count = 0;
	boolean WhetherAliasHasFKConstriants=false;
	String sql =" SELECT COUNT(*) CNT"+
				" FROM XP_ENTITY_CONSTRAINTS XEC,XP_ENTITY_TABLES XET"+
				" WHERE XEC.CHILD_ENTITY_TABLE_ID=XET.ENTITY_TABLE_ID AND XET.ENTITY_ID=? AND XET.META_TABLE_ALIAS=?";
	try
	{
		PreparedStatement	stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1, entityId);
		stmt.setString(2, aliasValue(tableAlias));
		ResultSet rs = stmt.executeQuery();
		if( rs.next())
		{
			count=rs.getInt(1);
		}
		if(count>0)
		{
			WhetherAliasHasFKConstriants=true;
		}
	}
	catch (SQLException e)
	{
	  MetaLogging.error(e.getMessage());
	}
	catch (Exception e)
	{
	  	e.printStackTrace();
	}
	return WhetherAliasHasFKConstriants;
}


/**************************************************************************************
  This method is used to delete all foreign key constraints related to the given alias
******************************************************************************************/
public static void deleteFKConstraintsForAlias(long entityId, String tableAlias){

	// Deletes every XP_ENTITY_CONSTRAINTS row of the entity whose child entity table carries the
	// alias, then commits; rows where the alias is only the parent stay. Failures are logged or
	// printed, not thrown.
	String sql =" DELETE FROM XP_ENTITY_CONSTRAINTS XEC  "+
					  " WHERE EXISTS   (SELECT 1  FROM XP_ENTITY_TABLES XET "+
					 " WHERE XEC.CHILD_ENTITY_TABLE_ID = XET.ENTITY_TABLE_ID  "+
					 " AND XEC.ENTITY_ID=XET.ENTITY_ID  "+
					 " AND XET.ENTITY_ID=?  AND XET.META_TABLE_ALIAS=?)";
	
	PreparedStatement stmt = null;
	try
	{
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setLong(1, entityId);
		stmt.setString(2, aliasValue(tableAlias));
		stmt.executeQuery();
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
	}
	catch (SQLException e)
	{
	  MetaLogging.error(e.getMessage());
	}
	catch (Exception e)
	{
	  	e.printStackTrace();
	}
	finally
	{
		try{
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}


/**********************************************************************************************
 	This method is used to retreive entity table id of the leaf alias, that is an alias
 	which is not the parent of any entity constraint
***********************************************************************************************/
public static long getEntityTblIdForLeaf(long entityId, String tableAlias){

	// Returns the entity table id of the alias only when no XP_ENTITY_CONSTRAINTS row names it as
	// parent; otherwise, or when the alias is unknown, it returns 0. Unlike getAllLeafAliases, a
	// table in no constraint at all counts as a leaf here.
	long entityTblId=0;
	String sql ="SELECT ENTITY_TABLE_ID "+
					" FROM XP_ENTITY_TABLES XET "+
					" WHERE META_TABLE_ALIAS= ?  AND ENTITY_ID=?"+
					" AND NOT  EXISTS  "+  
					"(SELECT 1 " + 
					" FROM XP_ENTITY_CONSTRAINTS XEC "+
					" WHERE XET.ENTITY_TABLE_ID=XEC.PARENT_ENTITY_TABLE_ID  ) ";

	PreparedStatement stmt = null;
	ResultSet rs = null;
	try
	{
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setString(1, aliasValue(tableAlias));
		stmt.setLong(2, entityId);
		rs=stmt.executeQuery();
		while(rs.next())
		{
			entityTblId=rs.getLong(1);			
		}
		// Commits on the home connection even though this method only reads, so any work pending
		// there is committed along with it.
		DatabaseConnection.commit(DatabaseConnection.getAmHomeConn());
	}
	catch (SQLException e)
	{
	  MetaLogging.error(e.getMessage());
	}
	catch (Exception e)
	{
	  	e.printStackTrace();
	}
	finally
	{
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

return entityTblId;

}

/**********************************************************************************
  This method is used to get table alias for entityTblId
*************************************************************************************/

public static String getTableAliasForEntityTblId(long entityId,long entityTableId){

	// Returns the alias of the given entity table in the entity, or an empty string when none
	// matches. The outer try discards any error raised while closing.
	String tableAlias="";
	String sql ="SELECT META_TABLE_ALIAS " +
				" FROM XP_ENTITY_TABLES XET  WHERE ENTITY_ID= "+
				entityId+
				"  AND ENTITY_TABLE_ID="+entityTableId;
	Statement stmt = null;
	ResultSet rs = null;
	try {
		try {
			stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
			rs=stmt.executeQuery(sql);
			while(rs.next()){

				tableAlias=rs.getString(1);

			}
		} catch (SQLException e) {
			MetaLogging.error(e.getMessage());
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(stmt!=null){
				stmt.close();
			}
			if(rs!=null){
				rs.close();
			}
		}
	} catch (Exception e) {
	}

	return tableAlias;
}

/**
 * Method that gets the actual meta table ID based on the entity table ID
 */

public static long getMetaTableIdForEntityTableId(long entityTableId) throws Exception {
	// Returns the meta table id of an entity table, or 0 when the id is unknown. Unlike most
	// lookups here, failures are logged or printed and then rethrown to the caller.
	String sql = "SELECT META_TABLE_ID FROM XP_ENTITY_TABLES WHERE ENTITY_TABLE_ID = " + entityTableId;
	long metaTableId = 0;
	Statement stmt = null;
	ResultSet rs = null;
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
		rs = stmt.executeQuery(sql);
		while(rs.next()){
			metaTableId = rs.getLong("META_TABLE_ID");
		}
	} catch (SQLException e) {
		MetaLogging.error(e.getMessage());
		throw e;
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}finally{
		try {
			if(stmt!=null){
				stmt.close();
			}
			if(rs!=null){
				stmt.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	return metaTableId;

}

/*************************************************************************************************************
 	This method is used to get the next index id value from the sequence XP_ENTITY_OPTIMIZATION_IDX_S
 **************************************************************************************************************/
public static long getNextValForIndexId() throws Exception{

	// Each call advances the sequence by one, so a value that is fetched and not used is skipped
	// for good. Failures are rethrown.
	String sql = "SELECT XP_ENTITY_OPTIMIZATION_IDX_S.NEXTVAL NEXT_INDEX_ID FROM DUAL";
	Statement	stmt = null;
	ResultSet rs = null;
	long newIndexId = 0;
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
		rs =	stmt.executeQuery(sql);
		while(rs.next()){
			newIndexId = rs.getInt("NEXT_INDEX_ID");
		}
		return newIndexId;
	} catch (SQLException e) {
		e.printStackTrace();
		throw e;
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}finally{
		try {
			if(stmt!=null){
				stmt.close();
			}
			if(rs!=null){
				stmt.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
}

/*************************************************************************************************************
 	This method runs the given SQL that adds an index of an entity.
 **************************************************************************************************************/

public static void insertIndex(String sql) throws Exception {
	// Runs a complete statement built by the caller through executeQuery. Nothing is bound or
	// committed here, and failures are logged and rethrown.
	Statement stmt = null;
	ResultSet rs = null;
	
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
		System.out.println(stmt);
		rs = stmt.executeQuery(sql);
	} catch (SQLException e) {
		MetaLogging.error(e.getMessage());
		throw e;
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}finally{
		try {
			if(stmt!=null){
				stmt.close();
			}
			if(rs!=null){
				stmt.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
}

/*************************************************************************************************************
 	This method runs the given SQL that updates an index of an entity.
 **************************************************************************************************************/

public static void updateIndex(String sql, PartitionEntityTableIndex index) throws Exception{
	// The caller's SQL must take six placeholders in this order: index name, type, uniqueness,
	// columns, usage, and the index id last. The statement is printed before it runs, nothing is
	// committed here, and failures are rethrown.
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		stmt.setString(1, index.getIndexName());
		stmt.setString(2, index.getIndexType());
		stmt.setString(3, index.getUniqueness());
		stmt.setString(4, index.getIndexColumns());
		stmt.setString(5, index.getIndexUsage());
		stmt.setLong(6, index.getIndexId());
		System.out.println(stmt);
		stmt.execute();
	} catch (SQLException e) {
		MetaLogging.error(e.getMessage());
		throw e;
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}finally{
		try {
			if(stmt!=null){
				stmt.close();
			}
			if(rs!=null){
				stmt.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
}

/*************************************************************************************************************
 	This method runs the given SQL that deletes an index of an entity.
 **************************************************************************************************************/

public static void deleteIndex(String sql, long indexId) throws Exception {
	// The caller's SQL takes the index id as its only placeholder. Nothing is committed here, and
	// failures are printed, logged and rethrown.
	PreparedStatement pStmt = null;
	try {
		pStmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(sql);
		pStmt.setLong(1, indexId);
		System.out.println(pStmt);
		pStmt.execute();
	} catch (SQLException e) {
		e.printStackTrace();
		MetaLogging.error(e.getMessage());
		throw e;
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}finally{
		try {
			if(pStmt!=null){
				pStmt.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
}

/*****************************************************************
 	This method is used to get all the primary and unique key Constraints for a META_TABLE_ID
 *****************************************************************/
public static List<PartitionEntityDrivingTblConstraint> getMetaConstraintsForMetaTableId(long metaTableId) throws Exception {

	// Returns every 'P' or 'U' constraint of the table with its id, name and type, in any
	// PRODUCT_FAMILY_VERSION_ID. There is no catch block, so a query failure reaches the caller
	// after the finally closes the result set and statement.
	String metaConstraintSQL = "SELECT AMC.META_CONSTRAINT_ID, AMC.META_CONSTRAINT_NAME, AMC.META_CONSTRAINT_TYPE FROM AM_META_CONSTRAINTS AMC WHERE AMC.META_TABLE_ID = ? AND AMC.META_CONSTRAINT_TYPE IN ('U','P')";

	List<PartitionEntityDrivingTblConstraint> listOfConstraints = new ArrayList<PartitionEntityDrivingTblConstraint>();
	PartitionEntityDrivingTblConstraint partitionEntityDrivingTblConstraint = null;

	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(metaConstraintSQL);
		stmt.setLong(1,metaTableId);
		rs = stmt.executeQuery();

		while (rs.next()) {
			partitionEntityDrivingTblConstraint = new PartitionEntityDrivingTblConstraint();
			partitionEntityDrivingTblConstraint.setMetaConstraintId(rs.getLong("META_CONSTRAINT_ID"));
			partitionEntityDrivingTblConstraint.setMetaConstraintName(rs.getString("META_CONSTRAINT_NAME"));
			partitionEntityDrivingTblConstraint.setMetaConstrainType(rs.getString("META_CONSTRAINT_TYPE"));
			listOfConstraints.add(partitionEntityDrivingTblConstraint);
		}
	}
	finally
	{
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	return listOfConstraints;
}

public static String getSchemaForMetaTableId(long metaTableId) throws Exception {

	// Returns the name of the schema that owns the table, or an empty string when the table id is
	// unknown. Failures are printed and rethrown.
	String sql = "SELECT AMS.META_SCHEMA_ID, AMS.META_SCHEMA_NAME FROM AM_META_SCHEMAS AMS, AM_META_TABLES AMT WHERE AMS.META_SCHEMA_ID = AMT.META_SCHEMA_ID AND AMT.META_TABLE_ID = " + metaTableId; 
	Statement stmt = null;
	ResultSet rs = null;
	String metaSchemaName = "";
	try {
		stmt = DatabaseConnection.getAmHomeConn().getConnection().createStatement();
		rs = stmt.executeQuery(sql);
		while(rs.next()){
			metaSchemaName = rs.getString("META_SCHEMA_NAME");
		}
	} catch (SQLException e) {
		e.printStackTrace();
		throw e;
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}finally{
		try {
			if(stmt!=null){
				stmt.close();
			}
			if(rs!=null){
				stmt.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	return metaSchemaName;

}
}
