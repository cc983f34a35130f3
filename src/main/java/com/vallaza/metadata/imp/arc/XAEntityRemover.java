/*
 * Deletes metadata rows from the database for the ids found in one XML export file. Each public
 * remove method builds a FileScanner over the stored path, registers the element names and id
 * attributes to collect, reads the collected id lists and issues DELETE statements through the
 * shared AMConnection with autocommit switched off. Ids are either batched into IN lists by
 * getWhereClauses and executeDeleteStatement, or deleted one entity at a time with statements
 * ordered so that rows found through a subquery go before the rows that subquery reads. Any
 * failure is logged, the connection is rolled back and the method returns false.
 */
package com.vallaza.metadata.imp.arc;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.FileScanner;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance is bound to one file and one connection, and each remove method creates its own
 * scanner, so the methods share no parsed state.
 */
public class XAEntityRemover
{
	private AMLogging gobjLogger;
	/**
	 * Path of the XML file handed to every FileScanner this instance creates.
	 */
	private String gstrFilePath;
	/**
	 * Supplies the JDBC connection for every delete and is rolled back when a remove method fails.
	 */
	private AMConnection gobjAMConn;
	/**
	 * Only read by closeStatement; executeDelete uses its own local statement instead.
	 */
	private Statement gobjStmt = null; 
	/**
	 * Exposed through isXMLEntity and setXMLEntity; no other method here reads it.
	 */
	private boolean isXMLEntity = false;
  /**Constructor for XAEntityRemover class 
  *
  * @param String istrFilePath
  * @param AMLogging iobjLogger
  * @param AMConnection iobjAMConn
  */

	public XAEntityRemover(String istrFilePath, AMLogging iobjLogger, AMConnection iobjAMConn)
	{
		// Only stores the references; no file is read and no SQL runs until a remove method is
		// called.
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		gobjAMConn = iobjAMConn;
	}
	/**Method that generates where clause for delete statement 
	*
	* @param ArrayList iobjElements
  * @param boolean isNumbers
  * @return ArrayList
	*/
	private ArrayList getWhereClauses(ArrayList iobjElements, boolean isNumbers) {
		// Splits the values into comma-separated IN-list bodies of at most 1000 entries each, so
		// 2500 ids give three strings holding 1000, 1000 and 500 values, and an empty input gives
		// an empty list.
		Iterator lobjElements = iobjElements.iterator();
		ArrayList result = new ArrayList();   
		String whereClause = ""; 
		String devidor = "";
		if(!isNumbers){
			 // In string mode each value is wrapped in single quotes; in number mode it is written
			 // bare.
			 devidor = "'";
		}
	  int counter = 0; 
		while (lobjElements.hasNext()) {
	    counter ++;  
	    String lstrValue = (String)lobjElements.next();
	    if (isNumbers){
	    	// Normalizing through toNumericLiteral means a non-numeric value throws here instead
	    	// of reaching the SQL text.
	    	lstrValue = toNumericLiteral(lstrValue);
	    }else{
	    	// Doubling embedded quotes keeps a value inside its literal, so O'Neil becomes
	    	// 'O''Neil'.
	    	lstrValue = lstrValue.replace("'", "''");
	    }
	    if (whereClause.equals("")){
	    	whereClause = devidor + lstrValue + devidor;
	    }else{
	    	whereClause = whereClause + "," + devidor + lstrValue + devidor ;
	    }
	   
	    // The counter passes 999 on the thousandth value, so the batch is flushed and restarted,
	    // keeping each IN list within Oracle's limit of 1000 expressions.
	    if(counter > 999){
	      result.add(whereClause);
	      whereClause = ""; 
	      counter = 0;
	    }
		}
		// Adds the last partial batch, which holds between 1 and 999 values.
		if (!whereClause.equals("")){
			result.add(whereClause);
		}
		return result;
 }

	private static String toNumericLiteral(String istrValue) {
		// Parsing through BigDecimal lets only numeric text through, written in plain form: " 42 "
		// becomes 42 and 1E+3 becomes 1000. Non-numeric text throws NumberFormatException, which
		// sends the calling remove method into its rollback.
		return new BigDecimal(istrValue.trim()).toPlainString();
	}
	
 /**Method that executes delete statement based on the where clause 
	*
	* @param ArrayList iobjElementIds
  * @param String istrTableName
  * @param String istrTableId
 */
	private void executeDeleteStatement(ArrayList iobjElementIds, String istrTableName, String istrTableId) throws Exception  {
		
		 // A null or empty id list is a no-op, so elements missing from the file issue no SQL.
		 if (iobjElementIds==null || iobjElementIds.size() == 0){return;}
		 ArrayList whereClauses = getWhereClauses(iobjElementIds,true);
		 for (int i=0;i<whereClauses.size();i++){
		 	// One DELETE runs per batch; table and column names are upper-cased, and the ids are
		 	// always numeric because getWhereClauses is called in number mode.
		 	String lstrDeleteSql="DELETE FROM " + istrTableName.toUpperCase() + " WHERE " + istrTableId.toUpperCase() + " IN (" + whereClauses.get(i) + ")";
		  executeDelete(lstrDeleteSql);
	 }
	}
 /**Method that executes for closing statement 
	*/
	private void closeStatement() {
		try {
			// Errors while closing are only logged, so a successful remove still returns true.
			if(gobjStmt != null){gobjStmt.close();}
		} catch (Exception e) {
			gobjLogger.error("Error closing Statement: " + e.getMessage());
		}
	}	
 /**Method that deletes XML entity 
	*
	* @return boolean
	*/
	public boolean xaXMLEntityRemove()
	{  
		try{
			gobjLogger.info("processing file: " + gstrFilePath);
			
			String lstrDeleteSql = null;
			// Turning autocommit off makes all deletes of this run one transaction that the
			// rollback in the catch block can undo.
			if (gobjAMConn.getConnection().getAutoCommit()) {gobjAMConn.getConnection().setAutoCommit(false);}
		
			FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);

			// Only entity elements with their entity_id attribute are collected for this method.
			aefs.addElementToMonitor("entity", "entity_id");
		
		  ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");

			for (int i = 0; i < lobjEntityIds.size(); i++){                                                                                                            	
				// A value that is not a whole number throws NumberFormatException, ending the loop
				// and rolling back any deletes already made.
				long lintEntityId = Long.parseLong((String)lobjEntityIds.get(i));
				
				// Reference tables and constraints are removed for each entity; the entity row
				// itself is not touched here.
				lstrDeleteSql = "DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID = " + lintEntityId;		
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_ID = " + lintEntityId;		
				executeDelete(lstrDeleteSql);
			
			
			}	
			
		}
		catch(Exception e)
		{ 
			// Every failure inside the try, whether parsing, an id conversion or a delete, lands
			// here.
			e.printStackTrace();
			gobjLogger.error("Remove failed. " + e.getMessage());
			try {
				gobjAMConn.rollback();
			} catch(Exception ex)
			{
				gobjLogger.error("Rollback failed in XAEntityRemover. " + ex.getMessage());
			}
			return false;
		}
		// Reached only on the success path; the failure path returns before it.
		closeStatement();
		return true;
	
	}
 /**Method that deletes data from xa_entities table 
	*
	* @return boolean
	*/
	public boolean xaEntityRemove()
	{  
		try{
			gobjLogger.info("processing file: " + gstrFilePath);
			
			String lstrDeleteSql = null;
			if (gobjAMConn.getConnection().getAutoCommit()) {gobjAMConn.getConnection().setAutoCommit(false);}
			FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);
			aefs.addElementToMonitor("schema", "schema_id");
			aefs.addElementToMonitor("table", "table_id");
			aefs.addElementToMonitor("entity", "entity_id");
			aefs.addElementToMonitor("lovTable", "lov_table_id");
			aefs.addElementToMonitor("lovColumn", "lov_column_id");
			aefs.addElementToMonitor("lov", "lov_id");
			aefs.addElementToMonitor("metaSqlStatement", "meta_sql_statement_id");
			aefs.addElementToMonitor("xaApplication","application_id");
			aefs.addElementToMonitor("productFamily","product_family_id");
			aefs.addElementToMonitor("productFamilyVersion","product_family_version_id");
			aefs.addElementToMonitor("metaApplication","meta_application_id");
			aefs.addElementToMonitor("metaSchema","meta_schema_id");
			aefs.addElementToMonitor("metaTable","meta_table_id");
			aefs.addElementToMonitor("metaTableColumn","meta_column_id");
			aefs.addElementToMonitor("metaTableConstraint","meta_constraint_id");
			aefs.addElementToMonitor("metaTableConstraintColumn","meta_cons_column_id");
			aefs.addElementToMonitor("metaTableConstraintProduct","meta_constraint_product_id");
			// metaApplicationTable reads the same meta_application_id attribute name as
			// metaApplication, but its values are kept in a separate list.
			aefs.addElementToMonitor("metaApplicationTable","meta_application_id");
			//Elements for XML entities.
			aefs.addElementToMonitor("xmlLookup","lookup_id");
			aefs.addElementToMonitor("xmlLookupDisplayColumn","lookup_column_id");
			aefs.addElementToMonitor("annotation","annotation_id");
			aefs.addElementToMonitor("xmlEntity","entity_id");
			aefs.addElementToMonitor("xmlEntityParam","entity_param_id");
			aefs.addElementToMonitor("refColumn","ref_column_id");
			aefs.addElementToMonitor("refDisplayColumn","ref_display_column_id");
		
			// All elements must be registered before parsing, since the lists read below are
			// filled by this call.
			aefs.parseDocument();

			// Each batched delete below stands alone; an element missing from the file just yields
			// an empty list and no statement.
			executeDeleteStatement(aefs.getElementAttributeValues("schema"), "XA_SCHEMAS", "schema_id");
			
		  executeDeleteStatement(aefs.getElementAttributeValues("table"), "XA_TABLES", "table_id");
			executeDeleteStatement(aefs.getElementAttributeValues("lovTable"), "AM_LOV_TABLES", "lov_table_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("lovColumn"), "AM_LOV_COLUMNS", "lov_column_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("lov"), "AM_LOVS", "lov_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("metaSqlStatement"), "AM_META_SQL_STATEMENTS", "meta_sql_statement_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("refColumn"), "xa_ref_columns", "ref_column_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("refDisplayColumn"), "xa_ref_display_columns", "ref_display_column_id");
			
			  
		  
			ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");

			for (int i = 0; i < lobjEntityIds.size(); i++){                                                                                                            	
				// Each entity gets its own chain of deletes, run in the order below.
				long lintEntityId = Long.parseLong((String)lobjEntityIds.get(i));
				
				// The innermost rows go first: param mappings are found through xref mappings
				// joined to interims, so both of those tables must still hold the entity's rows.
				lstrDeleteSql = "DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_XREF_MAPPING_ID IN (" +
												"SELECT SQL_XREF_MAPPING_ID FROM XA_SQL_XREF_MAPPINGS xsxm, XA_INTERIMS xi " +
												"WHERE xsxm.INTERIM_ID = xi.INTERIM_ID AND xi.ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_SQL_XREF_MAPPINGS WHERE INTERIM_ID IN (" +
												"SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_ID IN (" +
												"SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE INTERIM_ID IN (" +
												"SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_INTERIM_COLUMNS WHERE INTERIM_ID IN (" +
												"SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				// XA_INTERIMS is cleared only after its four dependent tables, whose subqueries
				// select INTERIM_ID from it and would find nothing afterwards.
				lstrDeleteSql = "DELETE FROM XA_INTERIMS WHERE ENTITY_ID =" + lintEntityId;
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLES WHERE ENTITY_ID =" + lintEntityId;
				executeDelete(lstrDeleteSql);
				
				// This goes through XA_ENTITY_STEPS, so it must precede the delete of XA_ENTITY_STEPS.
				lstrDeleteSql = "DELETE FROM XA_ENTITY_STEP_API_PARAMS WHERE ENTITY_STEP_ID IN " +
												"(SELECT ENTITY_STEP_ID FROM XA_ENTITY_STEPS XES WHERE XES.ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_ID =" + lintEntityId;
				executeDelete(lstrDeleteSql);
				
				// Security parameter rows are found through XA_ENTITY_PARAMS, so they are deleted
				// before the params themselves.
				lstrDeleteSql = "DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE ENTITY_PARAM_ID IN " +
												"(SELECT ENTITY_PARAM_ID FROM XA_ENTITY_PARAMS XEP WHERE XEP.ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID =" + lintEntityId;
				executeDelete(lstrDeleteSql);
				
				// Column parameters are located through XA_ENTITY_TABLE_EXT_COLS and must be
				// removed before those columns.
				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_ID IN " +
												"(SELECT EXT_COL_ID FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = " + lintEntityId + ")";
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID =  " + lintEntityId;
				executeDelete(lstrDeleteSql);
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID =  " + lintEntityId;
				executeDelete(lstrDeleteSql);
				// The XA_ENTITIES row is deleted last in the chain, after every table keyed by the
				// entity id.
				lstrDeleteSql = "DELETE FROM XA_ENTITIES WHERE ENTITY_ID = " + lintEntityId;
				
				executeDelete(lstrDeleteSql);
			

			}	
			
			// These batched deletes run after the per-entity loop has finished for all entities.
			executeDeleteStatement(aefs.getElementAttributeValues("xaApplication"), "xa_applications", "application_id");
			  
			//Deleting Entities in xml format
			executeDeleteStatement(aefs.getElementAttributeValues("xmlEntity"), "xml_entities", "entity_id");
			executeDeleteStatement(aefs.getElementAttributeValues("xmlEntityParam"), "xml_entity_params", "entity_param_id");
			//Deleting Lookups in xml format.
			executeDeleteStatement(aefs.getElementAttributeValues("xmlLookup"), "xml_lookups", "lookup_id");
			executeDeleteStatement(aefs.getElementAttributeValues("xmlLookupDisplayColumn"), "xml_lookup_display_columns", "lookup_column_id");
			
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintProduct"), "am_meta_constraint_products", "meta_constraint_product_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintColumn"), "am_meta_cons_columns", "meta_cons_column_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraint"), "am_meta_constraints", "meta_constraint_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("metaTableColumn"), "am_meta_columns", "meta_column_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("metaTable"), "am_meta_tables", "meta_table_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("metaSchema"), "am_meta_schemas", "meta_schema_id");
		  executeDeleteStatement(aefs.getElementAttributeValues("annotation"), "am_annotations", "annotation_id");
		  
		  // Defaults to "0" when the file has no productFamilyVersion element; with several, only
		  // the first value is used.
		  String lstrProductFamilyVersionId = "0";
		  
		  List  pfvs = aefs.getElementAttributeValues("productFamilyVersion");
		  if (pfvs.size() > 0){
				lstrProductFamilyVersionId = (String)pfvs.get(0);
		  }
		  
		  // If the file has no metaApplication element, get(0) throws and the whole run rolls back
		  // and returns false.
		  String lstrMetaApplicationId = (String)aefs.getElementAttributeValues("metaApplication").get(0);
		  // The metaTable ids are batched again here to restrict the application-table deletes
		  // below.
		  ArrayList lobjWhereClauses = getWhereClauses(aefs.getElementAttributeValues("metaTable"),true);
		  
		  
			// This value from metaApplication only gates the block; inside the loop it is replaced
			// by each metaApplicationTable id.
			if ((!lstrMetaApplicationId.equals("")) && !lstrProductFamilyVersionId.equals("") && lobjWhereClauses.size() > 0)
			{
				// j advances once per application id; i covers every where clause for each id
				for (int j = 0; j < aefs.getElementAttributeValues("metaApplicationTable").size(); j++){
					// Reassigning the variable drops the metaApplication value, so only
					// metaApplicationTable ids filter the delete.
					lstrMetaApplicationId = (String)aefs.getElementAttributeValues("metaApplicationTable").get(j);
					for (int i = 0; i < lobjWhereClauses.size();i++){
						// Two application ids and 1500 meta table ids give two batches each, so
						// four statements run. Both id values go through toNumericLiteral, so
						// non-numeric text throws before any SQL runs.
						lstrDeleteSql = "DELETE FROM AM_META_APPLICATION_TABLES " +
														"WHERE META_APPLICATION_ID = " + toNumericLiteral(lstrMetaApplicationId) + " " +
														"AND PRODUCT_FAMILY_VERSION_ID = " + toNumericLiteral(lstrProductFamilyVersionId) + " " +
														"AND META_TABLE_ID IN (" + lobjWhereClauses.get(i) + ")";
						
						executeDelete(lstrDeleteSql);
					}
				}
			}
			
			
		}
		catch(Exception e)
		{ 
			// Same handling as in xaXMLEntityRemove: log, roll back, return false.
			e.printStackTrace();
			gobjLogger.error("Remove failed. " + e.getMessage());
			try {
				gobjAMConn.rollback();
			} catch(Exception ex)
			{
				gobjLogger.error("Rollback failed in XAEntityRemover. " + ex.getMessage());
			}
			return false;
		}
		closeStatement();
		return true;
	}
	/**Method that  executes delete statement 
	*
	* @param String istrSQL
	* @throws Exception
	*/
	private void executeDelete(String istrSQL) throws Exception {	  
		Statement stmt = null;
		try {
			
			// A fresh statement per call keeps one failed delete from affecting the next.
			stmt = this.gobjAMConn.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		  stmt.executeUpdate(istrSQL);		
		} catch (Exception e) {
			gobjLogger.error("Error executing delete: " + e.getMessage());
			gobjLogger.error("Executed statement: " + istrSQL);
			gobjLogger.error("in file " + this.gstrFilePath);
			// Rethrowing after logging the SQL and file lets the calling remove method roll back.
			throw e;
		} finally {
			try {
				if (stmt != null){stmt.close();}
			} catch (Exception e) {
				gobjLogger.error("Error closing Statement: " + e.getMessage());
				// A close failure is also rethrown, so the caller treats it as a failed delete.
				throw e;
			}		
		}
	}
	
	public static void main(String[] args) {
		try 
		{
			// Loads the Oracle JDBC driver, connects, and runs xaEntityRemove on a fixed file
			// path, logging to the console.
			Class.forName("oracle.jdbc.OracleDriver");
			Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:1521:DEHOME","<username>","<password>");
		  AMConnection amConn = new AMConnection(conn);
		  AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
		  lobjLogger.addConsoleWriter();
		  XAEntityRemover  xer = new XAEntityRemover("C:\\EntityExtractor.xml", lobjLogger , amConn);
		  xer.xaEntityRemove(); 
			conn.close();
			System.out.println("Finished.");
		}
		catch (Exception e) {
			System.out.println("Error in Main AM EntityMover class. :" + e.getMessage());
		}
	}
	/**
	 * Reports the flag set through setXMLEntity.
	 */
	public boolean isXMLEntity() {
		return isXMLEntity;
	}
	public void setXMLEntity(boolean isXMLEntity) {
		this.isXMLEntity = isXMLEntity;
	}

}
