/*
 * Reads id values from an XML metadata file through FileScanner and deletes the matching database
 * rows over the AMConnection, after turning autocommit off so that a failure can be rolled back.
 * xaEntityRemove registers element and attribute pairs, parses the file, then deletes table by
 * table in a fixed order, batching ids into IN lists. xaXMLEntityRemove deletes only
 * XP_ENTITY_CONSTRAINTS rows by entity id. Every statement goes through executeDelete, which
 * rethrows errors so the public method can roll back and return false. The shown methods issue no
 * commit, so after a true result the deletes are still pending on the connection.
 */
package com.vallaza.metadata.imp.partition;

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
 * Holds one file path, logger and connection for its whole life, so each instance works on a
 * single file.
 */
public class XPEntityRemover {
	
	private AMLogging gobjLogger;
	private String gstrFilePath;
	private AMConnection gobjAMConn;
	
	/**
	 * Closed by closeStatement after a successful remove; executeDelete opens and closes its own
	 * local Statement instead.
	 */
	private Statement gobjStmt = null;
	
	private boolean isXMLEntity = false;
	
	
	/**
	 * Only stores the references; no file is read and no SQL runs until a remove method is called.
	 */
	public XPEntityRemover(String istrFilePath, AMLogging iobjLogger, AMConnection iobjAMConn) {
		
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		gobjAMConn = iobjAMConn;
		
	}
	
	// Joins the elements into comma separated lists of at most 1000 entries each
	private ArrayList getWhereClauses(ArrayList iobjElements, boolean isNumbers) {
		// Empty input yields an empty list, so callers issue no statement. For example, 2500 ids
		// give three strings holding 1000, 1000 and 500 values.
		Iterator lobjElements = iobjElements.iterator();
		ArrayList result = new ArrayList();
		String whereClause = "";
		// Holds a single quote in text mode and stays empty in number mode, so numbers go out
		// unquoted.
		String devidor = "";
		if (!isNumbers) {
			devidor = "'";
		}
		int counter = 0;
		
		while (lobjElements.hasNext()) {
			counter++;
			String element = (String)lobjElements.next();
			if (isNumbers) {
				// Non-numeric text throws NumberFormatException here, which the public remove
				// methods turn into a rollback.
				element = toNumericLiteral(element);
			}
			else {
				// Doubling quotes keeps a value such as O'Brien inside its literal as 'O''Brien'.
				element = element.replace("'", "''");
			}
			if (whereClause.equals("")) {
				whereClause = devidor + element + devidor;
			}
			else {
				whereClause = whereClause + "," + devidor + element + devidor;
			}
			// The counter is raised before the value is appended, so the flush happens right after
			// the 1000th value and the next chunk starts fresh.
			if (counter > 999) {
				result.add(whereClause);
				whereClause = "";
				counter = 0;
			}
		}
		// Adds the last, partly filled chunk, if there is one.
		if (!whereClause.equals("")) {
			result.add(whereClause);
		}
		return result;
	}
	
	// Renders a numeric id as a plain numeric SQL literal
	private String toNumericLiteral(String istrValue) {
		// Trimming and BigDecimal parsing give a plain number, so " 007 " becomes 7 and 1E3
		// becomes 1000, with no exponent form.
		return new BigDecimal(istrValue.trim()).toPlainString();
	}
	
	/**
	 * Issues one DELETE per chunk of up to 1000 ids; a null or empty list runs nothing. Table and
	 * column names are upper-cased, so the lower-case names passed by xaEntityRemove give the same
	 * SQL as upper-case ones.
	 */
	private void executeDeleteStatement(ArrayList iobjElementIds, String istrTableName, String istrTableId) 
		throws Exception {
			
		if ((iobjElementIds != null) && (iobjElementIds.size() != 0)) {
			
			//create whereclauses
			ArrayList whereClauses = getWhereClauses(iobjElementIds, true);
			
			for (int i = 0; i < whereClauses.size(); i++) {
			
				//perform delete
				String lstrDeleteSql = "DELETE FROM " + istrTableName.toUpperCase() 
														+ " WHERE " + istrTableId.toUpperCase() + " IN (" 
														+ (String)whereClauses.get(i) + ")";
				// Each statement is echoed to standard output; the logger sees it only if it
				// fails.
				System.out.println("DELETE SQL: " + lstrDeleteSql);
				executeDelete(lstrDeleteSql);
				
			}
			
		}
	
	}
	
	/**
	 * A failure to close is logged, not thrown, so a remove that has already succeeded still
	 * returns true.
	 */
	private void closeStatement() {
		try {
			if  (gobjStmt != null) {
				gobjStmt.close();
			}
		}
		catch (Exception e) {
			gobjLogger.error("Error closing Statement: " + e.getMessage());
		}
	}
	
	/**
	 * Monitors only the entity_id attribute of entity elements and runs one DELETE per id.
	 */
	public boolean xaXMLEntityRemove() {
		
		try {
			gobjLogger.info("processing file: " + gstrFilePath);
			
			String lstrDeleteSql = null;
			long lintEntityId = 0;
			
			// Autocommit is switched off so that every delete in this call belongs to one
			// transaction that the catch block can roll back.
			if (gobjAMConn.getConnection().getAutoCommit()) {
				gobjAMConn.getConnection().setAutoCommit(false);
			}

			FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);
			aefs.addElementToMonitor("entity", "entity_id");
			ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");
			
			for (int i = 0; i < lobjEntityIds.size(); i++) {
				// A value that is not a whole number throws here, rolling back the deletes already
				// run in this call.
				lintEntityId = Long.parseLong((String)lobjEntityIds.get(i));

				lstrDeleteSql = "DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_ID = " + lintEntityId;
				executeDelete(lstrDeleteSql);

			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			gobjLogger.error("Remove failed. " + e.getMessage());
			
			//Rollback any commands
			try {
				gobjAMConn.rollback();
			} catch (Exception f) {
				gobjLogger.error("Rollback failed in XAEntityRemover. " + f.getMessage());
			}
			
			return false;
		}
		
		closeStatement();
		
		return true;

	}
	
	/**
	 * Registers the element and attribute pairs, parses once, then deletes row sets in the order
	 * written; the first failure stops the rest and rolls back.
	 */
	public boolean xaEntityRemove() {
		
		try {
			gobjLogger.info("processing file: " + gstrFilePath);
			
			String lstrDeleteSql = null;
			long lintEntityId = 0;
			
			if (gobjAMConn.getConnection().getAutoCommit()) {
				gobjAMConn.getConnection().setAutoCommit(false);
			}

			FileScanner aefs = new FileScanner(gstrFilePath, gobjLogger);
	
			//xa 
			aefs.addElementToMonitor("schema", "schema_id");
			aefs.addElementToMonitor("table", "table_id");
			aefs.addElementToMonitor("entity", "entity_id");
			aefs.addElementToMonitor("lovTable", "lov_table_id");
			aefs.addElementToMonitor("lovColumn", "lov_column_id");
			aefs.addElementToMonitor("lov", "lov_id");
			aefs.addElementToMonitor("metaSqlStatement", "meta_sql_statement_id");
			aefs.addElementToMonitor("xaApplication", "application_id");
			aefs.addElementToMonitor("productFamily", "product_family_id");
			aefs.addElementToMonitor("productFamilyVersion", "product_family_version_id");
			aefs.addElementToMonitor("metaApplication", "meta_application_id");
			aefs.addElementToMonitor("metaSchema", "meta_schema_id");
			aefs.addElementToMonitor("metaTable", "meta_table_id");
			aefs.addElementToMonitor("metaTableColumn", "meta_column_id");
			aefs.addElementToMonitor("metaTableConstraint", "meta_constraint_id");
			aefs.addElementToMonitor("metaTableConstraintColumn", "meta_cons_column_id");
			aefs.addElementToMonitor("metaTableConstraintProduct", "meta_constraint_product_id");
			// The values of this pair are used later as application ids in the
			// AM_META_APPLICATION_TABLES delete.
			aefs.addElementToMonitor("metaApplicationTable", "meta_application_id");
			aefs.addElementToMonitor("xmlLookup", "lookup_id");
			aefs.addElementToMonitor("xmlLookupDisplayColumn", "lookup_column_id");			
			aefs.addElementToMonitor("annotation", "annotation_id");
			
			//xp
			aefs.addElementToMonitor("xmlEntity", "entity_id");
			aefs.addElementToMonitor("xmlEntityParam", "entity_param_id");
			aefs.addElementToMonitor("refColumn", "ref_column_id");
			aefs.addElementToMonitor("refDisplayColumn", "ref_display_column_id");

			aefs.parseDocument();
			
			//delete common objects
			executeDeleteStatement(aefs.getElementAttributeValues("schema"), "XA_SCHEMAS", "schema_id");
			executeDeleteStatement(aefs.getElementAttributeValues("table"), "XA_TABLES", "table_id");
			executeDeleteStatement(aefs.getElementAttributeValues("lovTable"), "AM_LOV_TABLES", "lov_table_id");
			executeDeleteStatement(aefs.getElementAttributeValues("lovColumn"), "AM_LOV_COLUMNS", "lov_column_id");
			executeDeleteStatement(aefs.getElementAttributeValues("lov"), "AM_LOVS", "lov_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaSqlStatement"), "AM_META_SQL_STATEMENTS", "meta_sql_statement_id");

			
			ArrayList lobjEntityIds = aefs.getElementAttributeValues("entity");
			
			// One DELETE per entity id; Long.parseLong rejects non-integer values, which leads to
			// a rollback.
			for (int i = 0; i < lobjEntityIds.size(); i++) {
				lintEntityId = Long.parseLong((String)lobjEntityIds.get(i));

				// A segmentation entity's rows are XP_ rows; XA_ rows with the same id belong to an
				// archive entity and stay.
				lstrDeleteSql = "DELETE FROM XP_ENTITY_TABLES WHERE ENTITY_ID =" + lintEntityId;
				executeDelete(lstrDeleteSql);

			}
			
			//delete objects	
			executeDeleteStatement(aefs.getElementAttributeValues("xaApplication"), "xa_applications", "application_id");
			executeDeleteStatement(aefs.getElementAttributeValues("xmlEntity"), "xml_entities", "entity_id");
			executeDeleteStatement(aefs.getElementAttributeValues("xmlEntityParam"), "xml_entity_params", "entity_param_id");
			executeDeleteStatement(aefs.getElementAttributeValues("xmlLookup"), "xml_lookups", "lookup_id");
			executeDeleteStatement(aefs.getElementAttributeValues("xmlLookupDisplayColumn"), "xml_lookup_display_columns", "lookup_column_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintProduct"), "am_meta_constraint_products", "meta_constraint_product_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraintColumn"), "am_meta_cons_columns", "meta_cons_column_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableConstraint"), "am_meta_constraints", "meta_constraint_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTableColumn"), "am_meta_columns", "meta_column_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaTable"), "am_meta_tables", "meta_table_id");
			executeDeleteStatement(aefs.getElementAttributeValues("metaSchema"), "am_meta_schemas", "meta_schema_id");			
			executeDeleteStatement(aefs.getElementAttributeValues("annotation"), "am_annotations", "annotation_id");
			
			//Common Entities
			String lstrProductFamilyVersionId = "0";
			List pfvs = aefs.getElementAttributeValues("productFamilyVersion");
			if(pfvs.size()>0)
			{
			 lstrProductFamilyVersionId = (String)pfvs.get(0);
			}

			// Only the first metaApplication value is checked for emptiness; the loop below then
			// replaces this variable with each metaApplicationTable value.
			String lstrMetaApplicationId = (String)aefs.getElementAttributeValues("metaApplication").get(0);
			ArrayList lobjWhereClauses = getWhereClauses(aefs.getElementAttributeValues("metaTable"), true);
			
			// With 2 metaApplicationTable values and 1500 metaTable ids, the nested loops run 2 ×
			// 2 = 4 deletes.
			if (!lstrMetaApplicationId.equals("") 
						&& !lstrProductFamilyVersionId.equals("") 
						&& (lobjWhereClauses.size() > 0)) {
				
				for (int j = 0 ; j < aefs.getElementAttributeValues("metaApplicationTable").size(); j++) {
					lstrMetaApplicationId = (String)aefs.getElementAttributeValues("metaApplicationTable").get(j);
					
					for (int i = 0; i < lobjWhereClauses.size(); i++) {
						// Both ids go through toNumericLiteral, so non-numeric text throws and the
						// whole call rolls back.
						lstrDeleteSql = "DELETE FROM AM_META_APPLICATION_TABLES WHERE META_APPLICATION_ID = " + toNumericLiteral(lstrMetaApplicationId) 
												+ " AND PRODUCT_FAMILY_VERSION_ID = " + toNumericLiteral(lstrProductFamilyVersionId)
												+ " AND META_TABLE_ID IN (" + (String)lobjWhereClauses.get(i) + ")";
						executeDelete(lstrDeleteSql);
					}
				}
			}
		}
		catch (Exception e) {
			// Writes the stack trace to standard error as well as to the log. A failed rollback is
			// only logged, and the method still returns false.
			e.printStackTrace();
			gobjLogger.error("Remove failed. " + e.getMessage());
			
			//Rollback any commands
			try {
				gobjAMConn.rollback();
			} catch (Exception f) {
				gobjLogger.error("Rollback failed in XAEntityRemover. " + f.getMessage());
			}
			
			return false;
		}
		
		// Reached only when every delete succeeded.
		closeStatement();
		
		return true;

	}
	
	/**
	 * Each SQL string gets its own Statement, which is closed in the finally block. A failure is
	 * logged with the statement and the file path, then rethrown to the caller.
	 */
	private void executeDelete(String istrSQL) throws Exception
	{
		Statement stmt = null;
		try {
			stmt = gobjAMConn.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
							  ResultSet.CONCUR_READ_ONLY);
			
			stmt.executeUpdate(istrSQL);
		}
		catch (Exception e) {
			gobjLogger.error("Error executing delete: " + e.getMessage());
			gobjLogger.error("Executed statement: " + istrSQL);
			gobjLogger.error("in file " + gstrFilePath);
			throw e;
		}
		finally
		{
		try {
			if  (stmt != null) {
				stmt.close();
			}
		}
		catch (Exception e) {
			gobjLogger.error("Error closing Statement: " + e.getMessage());
			// A close failure is rethrown too, so it fails the remove call. If executeUpdate had
			// already thrown, this exception replaces that one.
			throw e;
		}
		}
	}
	
	/**
	 * Runs xaEntityRemove against a fixed file over a JDBC connection and ignores the boolean
	 * result; any exception is only printed.
	 */
	public static void main(String[] args) {
		try {
			//Configure drivers.
			Class.forName("oracle.jdbc.OracleDriver");
			
			Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:1521:DEHOME", "amtest","<password>");
			
			// Wraps the raw JDBC connection so the remover can use getConnection and rollback.
			AMConnection amConn = new AMConnection(conn);
			
			AMLogging lobjLogger=AMLogManager.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter();
			
			XPEntityRemover xer = new XPEntityRemover("C:\\EntityExtractor.xml", lobjLogger, amConn);
			
			xer.xaEntityRemove();
			
			conn.close();
			
			System.out.println("Finished.");
		} catch (Exception e) {
			System.out.println("Error in Main AM EntityMover class. :" + e.getMessage());
		}
		
		

	}

	/**
	 * Only these accessors read or write the flag; the remove methods do not consult it.
	 */
	public boolean isXMLEntity() {
		return isXMLEntity;
	}

	public void setXMLEntity(boolean isXMLEntity) {
		this.isXMLEntity = isXMLEntity;
	}

}
