/*
 * Loads rows from an XML data file into database tables, after first deleting rows tied to a
 * product family version. The constructor reads the first lines of the file to decide whether it
 * holds combined data or one split table, and runs the matching set of DELETE statements before
 * any parsing starts. parseDocument then hands the file to a SAX parser with this object as the
 * handler. For each table element, startElement and endElement collect the table name, key
 * columns, column names and row values, then build one DELETE-by-key and one INSERT statement.
 * Each row is added to both batches, and both are flushed and committed once the commit interval
 * is passed.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings ("unchecked" )
public class AMMetaDataLoader extends AbstractLoader {
	// Columns of the current table in cnam order; the insert placeholders and each row's values
	// follow this order.
	private ArrayList			lobjColumnList				= null;
	// Rows added since the last flush; its size is compared with gintMaxRows to decide when to
	// execute and commit the batches.
	private ArrayList 	 	lobjValueList 				= null;
	// Key column names from key_columns, in the order used for the WHERE clause of the delete
	// statement.
	private ArrayList 			lobjKeyNamesList 				= null;
	// Values of the row being read, one entry per c element, with blank values stored as the
	// string "null".
	private ArrayList 			larrTempValues				= null;
	// Commit interval: the system property commit.interval if set, otherwise the constructor
	// argument.
	private int						gintMaxRows					= 0;
	// Set when a table element opens so the statements are built only once, on that table's first
	// row.
	private boolean firstRow =false;
	private PreparedStatement pstmtInsert = null;
	private PreparedStatement pstmtDelete = null;

	// Number of flushes done for the current table; used only in the progress log and reset when
	// the table ends.
	private int		 counter  = 0 ;
	




	public AMMetaDataLoader(String istrFilePath, int iintMaxRows, AMLogging iobjLogger, Connection conn) {
		super(istrFilePath, iobjLogger, conn);

		lobjColumnList = new ArrayList();
		lobjValueList = new ArrayList();
		larrTempValues = new ArrayList();
		lobjKeyNamesList = new ArrayList();
		firstRow =false;

		// A set commit.interval property takes precedence over iintMaxRows, and a non-numeric
		// value stops construction.
		String interval = System.getProperty("commit.interval");

		if(interval!=null) {
			try {
				gintMaxRows = Integer.parseInt(interval);
			}catch(NumberFormatException nfe) {
				throw new RuntimeException("commit.interval should be a numeric value", nfe);
			}
		} else {
			gintMaxRows = iintMaxRows;
		}
		
		// check for combined file or split metadata data
		try{
			// The deletes run here, inside the constructor, so they happen before parsing and are
			// done even if parsing later fails.
			boolean  isCombinedDataFile = isCombinedDataFile(istrFilePath);
			
			if(isCombinedDataFile){
				deleteExistingPfvData(istrFilePath, iobjLogger, conn);
			}
			else{
				deletePfvDataForSplitMetaData(istrFilePath, iobjLogger, conn);
			}
		}
		catch (Exception e) {
			// Any I/O or SQL failure in the pre-delete is rethrown unchecked, so the loader is
			// never built after a failed delete.
			throw new RuntimeException(e);
		}
	}

	// Deletes all shared metadata and LOV rows for one product family version, found in the first
	// lines of a combined file.
	private void deleteExistingPfvData(String istrFilePath, AMLogging lobjLogger, Connection conn) throws Exception{

		lobjLogger.debug("Start method deleteExistingPfvData");

		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(istrFilePath);

		boolean isPfvData = false;

		long pfvId =-9999;

		try {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null;
			int lineCount = 0;
			// The body runs for at most 37 lines (lineCount 0 to 36), so a file with no version
			// row near the top is not scanned in full.
			while ((line = bfo.readLine()) != null && lineCount<=36) {

				if (line.contains("<tnam>AM_PRODUCT_FAMILY_VERSIONS</tnam>")) {
					isPfvData = true;
				}

				// Takes the first value of the first row after the version table's name. For
				// example, "<r><c>12</c><c>x</c>" gives substring(6, 8), which is "12".
				if (isPfvData && pfvId == -9999 && line.startsWith("<r><c>")) {
					pfvId = Long.parseLong(line.substring(6, line.indexOf("</c>")));
				}

				//prevent reading the whole file, if no pfv data 
				lineCount++;
			}
		}
		finally {
			if(bfo !=null)
				bfo.close();
			if(fo !=null)
				fo.close();
		}

		// run only for files of the known product families
		if((file.getName().toUpperCase().contains("ORACLE")
				|| file.getName().toUpperCase().contains("VALLAZA")
				|| file.getName().toUpperCase().contains("DELTEK")
				|| file.getName().toUpperCase().contains("PEOPLESOFT")
				|| file.getName().toUpperCase().contains("SIEBEL"))) {
			// Only file names containing one of the five family names are handled. Without a
			// version id found, nothing is deleted, and one family name forces the id to 0.
			if(pfvId == -9999){
				isPfvData = false;
			}
			if(file.getName().toUpperCase().contains("VALLAZA") ){
				pfvId=0; //for first product family version 
			}

		}
		else {
			isPfvData = false;
		}

		if(isPfvData == true){
			// Used only for the debug log; each entry lines up with deleteStmts at the same index.
			String[] tableNames = new String[] {"AM_META_APPLICATIONS", "AM_META_APPLICATION_TABLES",
					"AM_META_SCHEMAS", "AM_META_TABLES", "AM_META_COLUMNS", "AM_META_CONSTRAINTS",
					"AM_META_CONSTRAINT_PRODUCTS", "AM_META_CONS_COLUMNS", "AM_META_SQL_STATEMENTS",
					"AM_LOV_COLUMNS", "AM_LOV_TABLES", "AM_LOVS"
			};
			// The LOV column and LOV table deletes come before the AM_LOVS delete, because their
			// subqueries read AM_LOVS to find the LOV ids; in the reverse order they would match
			// nothing.
			String[] deleteStmts = new String[] {
					"DELETE FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0",
					"DELETE FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0",
					"DELETE FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SCHEMA_ID >= 0",
					"DELETE FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID >= 0",
					"DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_COLUMN_ID >= 0",
					"DELETE FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_ID >= 0",
					"DELETE FROM AM_META_CONSTRAINT_PRODUCTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_PRODUCT_ID >= 0",
					"DELETE FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONS_COLUMN_ID >= 0",
					"DELETE FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SQL_STATEMENT_ID >= 0",
					"DELETE FROM AM_LOV_COLUMNS WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)",
					"DELETE FROM AM_LOV_TABLES WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)",
					"DELETE FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0"
			};
			PreparedStatement pstmt = null;
			String deleteSql=null;
			try{

				lobjLogger.debug("Deleting shared data for pfvId="+pfvId);
				for(int i=0; i < tableNames.length; i++){
					deleteSql = deleteStmts[i];
					lobjLogger.debug("Deleting records from "+tableNames[i]+" for pfvId = "+pfvId);
					pstmt = conn.prepareCall(deleteSql);
					pstmt.setLong(1, pfvId);
					pstmt.executeUpdate();
					pstmt.close();
				}
			}
			catch (Exception e) {
				lobjLogger.debug("Error occured while executing statement " + deleteSql);
				// Rethrown after logging, so the constructor fails and deletes already executed
				// are left as they are.
				throw e;
			}
			finally {
				if (pstmt != null) {
					pstmt.close();
				}
			}
		}
		lobjLogger.debug("End method deleteExistingPfvData");
	}

	// Deletes version rows only for the single table held in a split metadata file, using the
	// pfvId element near the file's start.
	private void deletePfvDataForSplitMetaData(String istrFilePath, AMLogging lobjLogger, Connection conn) throws Exception{

		lobjLogger.debug("Start method deletePfvDataForSplitMetaData");

		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(istrFilePath);

		boolean isPfvData = false;

		long pfvId =-9999;

		HashMap<String,String> deleteStmtsMap = buildDeleteStatements();

		try {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null;
			int lineCount = 0;
			// Reads at most six lines. The line starting with <pfvId> is parsed at once, and the
			// loop then stops.
			while ((line = bfo.readLine()) != null && lineCount<=5) {

				if (line.startsWith("<pfvId>")) {
					isPfvData = true;
				}

				if (isPfvData && pfvId == -9999) {
					// Example: "<pfvId>7</pfvId>" gives substring(7, 8), which is "7". A line
					// missing the closing tag makes indexOf return -1 and substring throw.
					pfvId = Long.parseLong(line.substring(7, line.indexOf("</pfvId>")));
					break;
				}

				//prevent reading the whole file, if no pfv data 
				lineCount++;
			}
		} finally {
			if (bfo != null)
				bfo.close();
			if (fo != null)
				fo.close();
		}

		// run only for files of the known product families
		if((file.getName().toUpperCase().contains("ORACLE")
			|| file.getName().toUpperCase().contains("VALLAZA")
			|| file.getName().toUpperCase().contains("DELTEK")
			|| file.getName().toUpperCase().contains("PEOPLESOFT")
			|| file.getName().toUpperCase().contains("SIEBEL"))) {
			if (pfvId == -9999) {
				isPfvData = false;
			}
			if (file.getName().toUpperCase().contains("VALLAZA")) {
				pfvId=0; // for first product family
			}

		} else {
			isPfvData = false;
		}

		if (isPfvData) {
			// Holds up to three statements. Unused slots stay null and are skipped in the delete
			// loop.
			String[] deleteStatements = new String[3]; 

			try {
				fo = new FileReader(file);
				bfo = new BufferedReader(fo);
				String line = null;
				// The file is read again from the start, with counting from 1, so that lineCount 6
				// is the sixth physical line.
				int lineCount = 1;
				while ((line = bfo.readLine()) != null) {
					
					// the table name on the 6th line decides the delete statements
					if (lineCount == 6) {
						System.out.println(line);
						// The map key is the whole line, so it matches only when the table element
						// stands alone on the line with no indentation.
						if (deleteStmtsMap.containsKey(line)) {
							deleteStatements[0] = deleteStmtsMap.get(line);
							break;
						}
						else if (line.equals("<tnam>AM_LOVS</tnam>")) {
							deleteStatements[0]= "DELETE FROM AM_LOV_COLUMNS WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)";
							deleteStatements[1]= "DELETE FROM AM_LOV_TABLES WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)";
							deleteStatements[2]= "DELETE FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0";
						}
						
						// The loop stops on the sixth line whether or not a table matched. An
						// unknown table leaves every slot null, so nothing is deleted.
						break;
					}
					
					lineCount++;

				}
			} finally {
				if (bfo != null)
					bfo.close();
				if (fo != null)
					fo.close();
			}

			PreparedStatement pstmt = null;
			String deleteSql = null;
			try {

				lobjLogger.debug("Deleting shared data for pfvId=" + pfvId);
				for (int i = 0; i < deleteStatements.length; i++) {
					deleteSql = deleteStatements[i];
					if (deleteSql != null) {
						pstmt = conn.prepareCall(deleteSql);
						pstmt.setLong(1, pfvId);
						pstmt.executeUpdate();
						pstmt.close();
					}
				}
			} catch (Exception e) {
				lobjLogger.debug("Error occured while executing statement " + deleteSql);
				throw e;
			} finally {
				if (pstmt != null) {
					pstmt.close();
				}
			}
		}
		lobjLogger.debug("End method deletePfvDataForSplitMetaData");
	}

	// Schema file used to validate the shared-format XML, resolved under SCHEMA_DIR.
	protected String getSchemaFilePath() {
		return (SCHEMA_DIR + File.separatorChar + "shared_format.xsd");
	}

	/**
	 * Parses the document and loads its rows into the database.
	 */
	protected boolean parseDocument(SAXParser sp) {
		boolean lintResult = true;
		
		try {
			// Auto-commit is switched off before parsing, so rows reach the database only through
			// the commits in the batch helpers.
			createSQLIdentityStatement();

			conn.setAutoCommit(false);        
			if (lobjXMLFile != null) {
				sp.parse(lobjXMLFile, this);
			} else {
				sp.parse(new File(gstrFilePath), this);
			}
			// pstmtInsert is set only on the first row of a table, so it stays null when the file
			// has no rows at all.
			if(pstmtInsert == null) //if no data is present in file
			{
				gobjLogger.info("In "+this.getClass().getName()+" ------>No data found in file for Shared Import");
			}

		} catch (SAXException se) {
			// Every failure is logged and turned into a false result instead of being thrown to
			// the caller.
			gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + se.getMessage(), se);
			lintResult = false;
		} catch (IOException ie) {
			gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + ie.getMessage(), ie);
			lintResult = false;
		} catch (Exception e) {
			gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
			lintResult = false;
		} finally {
			try {
				closeSQLIdentityStatement();
			} catch (Exception e) {
				gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
				lintResult = false;
			}
			try {
				// Closes the last table's statements if parsing stopped before that table's end
				// element closed them.
				if(pstmtDelete != null) pstmtDelete.close();
				if(pstmtInsert != null) pstmtInsert.close();
			} catch (SQLException e) {
				gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
			}
		}

		return lintResult;
	}





	// ===================================================
	// SAX DocumentHandler methods
	// ===================================================
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	   throws SAXException {
		   // reset current value string
		   tempVal = "";
		   // The table element resets all per-table state, so values from the previous table never
		   // reach the next one's statements.
		   tagOpen = true;

		   if (qName.equalsIgnoreCase("table")) {
			   gstrTableName = "";
			   lobjColumnList = new ArrayList();
			   lobjValueList = new ArrayList();
			   larrTempValues = new ArrayList();
			   lobjKeyNamesList = new ArrayList();
			   firstRow =true;
		   } else if(qName.equalsIgnoreCase("r")) {
			   // Starts a fresh value list for each row, sized to the column count, so the list
			   // already stored in lobjValueList is not changed.
			   if(lobjColumnList != null && lobjColumnList.size() > 0) {
				   larrTempValues = new ArrayList(lobjColumnList.size());
			   }

			   // create the prepared statements once, on the first row of the table
			   if(firstRow==true) {
				   firstRow = false;

				   try {
					   // Runs before the prepares so that the column entries are filled in before
					   // any values are bound through them.
					   getTableColumnData(lobjColumnList);
					   prepareDeleteStatement();
					   prepareInsertStatement();

				   } catch (SQLException e) {
					   gobjLogger.error("Update failed, unable to create prepared statements for " + "table " + gstrTableName);
					   throw new SAXException(e);
				   }
			   }
		   }
	   }

	public void endElement(String uri, String localName, String qName) throws SAXException {
		tagOpen = false;

		if (qName.equalsIgnoreCase("table")) {

			// Executes the rows left over since the last flush. The delete batch runs first, so
			// old rows with the same keys are removed before the new ones are inserted.
			if(lobjValueList.size() > 0) {
				try {
					pstmtDelete.executeBatch();
					pstmtInsert.executeBatch();
					pstmtDelete.close();
					pstmtInsert.close();
				} catch (Exception e) {
					gobjLogger.error("Update failed, unable to commit  prepared statement for " + "table " + gstrTableName
							+ "; exception is " + e.getMessage());
					throw new SAXException(e);
				}
			} else {
				try {
					if(pstmtDelete != null) pstmtDelete.close();
					if(pstmtInsert != null) pstmtInsert.close();
				} catch (SQLException e) {
					throw new SAXException(e);
				}
			}

			// turn explicit identity ins OFF if db type is SQL Server
			if(gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
				try {
					setExplicitIdentityInsertOFF(gstrTableName);
				} catch (Exception e) {
					throw new SAXException(e);
				}
			}

			counter = 0 ;

		} else if (qName.equalsIgnoreCase("tnam")) {
			gstrTableName = tempVal;
			gobjLogger.info("Processing table " + gstrTableName);

			// turn explicit identity ins ON if db type is SQL Server
			if(gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
				try {
					setExplicitIdentityInsertON(gstrTableName);
				} catch (Exception e) {
					throw new SAXException(e);
				}
			}


		}
		else if (qName.equalsIgnoreCase("key_columns")) {
			// Splits on commas and trims each name; for example "ID, NAME" gives ID and NAME.
			StringTokenizer st = new StringTokenizer(tempVal,",");
			while(st.hasMoreTokens()) {
				lobjKeyNamesList.add(st.nextToken().trim());
			}
		}

		else if (qName.equalsIgnoreCase("cnam")) {
			lobjColumnList.add(new AbstractLoader.TableColumn(tempVal));
		} else if (qName.equalsIgnoreCase("r")) {
			// Each row goes into the delete batch and the insert batch, delete first. Once more
			// than gintMaxRows rows are held, both are executed and committed. With 500, row 501
			// triggers the first flush of 501 rows, and the list is cleared.
			lobjValueList.add(larrTempValues);
			try {
				if(lobjValueList.size() > gintMaxRows) {
					addToPreparedStatementDeleteBatch(larrTempValues, true);
					addToPreparedStatementBatch(larrTempValues, true);
					// The range is computed from counter and gintMaxRows, so it does not count the
					// extra row in each flush.
					gobjLogger.info("Executed Rows from "+counter*gintMaxRows+ " to "+(counter+1)*gintMaxRows);
					counter++;
					lobjValueList.clear();
				} else {
					addToPreparedStatementDeleteBatch(larrTempValues, false);
					addToPreparedStatementBatch(larrTempValues, false);
				}
			} catch (Exception e) {
				gobjLogger.error("Update failed, unable to add values to prepared statement for " + "table " + gstrTableName
						+ "; exception is " + e.getMessage());
				throw new SAXException(e);
			}
		} else if (qName.equalsIgnoreCase("c")) {
			// Blank or whitespace-only values become the marker "null", which later binds SQL
			// NULL. Literal text "null" in any case is treated the same way.
			if(tempVal != null && !tempVal.trim().equals(""))
			{
				larrTempValues.add(tempVal);
			}
			else
			{
				larrTempValues.add("null"); //empty values are stored as "null"
			}
			tempVal = "";
		} else if (qName.equals("where_clause")) {
		}
	}






	// Binds one row to the insert statement by column position and adds it to the batch, executing
	// and committing when executeFlag is set.
	private void addToPreparedStatementBatch(ArrayList lobjValues, boolean executeFlag) throws Exception {
		int i, count = 0;
		AbstractLoader.TableColumn tableColumn = null;
		String lstrColumnValue = null;
		int insertIndex = 0;

		// A row with more or fewer values than declared columns is rejected before anything is
		// bound.
		if (this.lobjColumnList.size() != lobjValues.size()) {
			throw (new SQLException("Columns for table '" + gstrTableName + "' missmatch their values."));
		}


		for(i = 0; i < lobjColumnList.size(); i++) {
			tableColumn = (AbstractLoader.TableColumn) lobjColumnList.get(i);
			lstrColumnValue = (String) lobjValues.get(i);
			insertIndex = i + 1;
			if(lstrColumnValue.equalsIgnoreCase("null")){

				// String columns get a VARCHAR null; other columns use the type from the column
				// entry.
				if(tableColumn.getColumnClassName().equals("java.lang.String")) {
					pstmtInsert.setNull(insertIndex, java.sql.Types.VARCHAR);
				}
				else{
					pstmtInsert.setNull(insertIndex, tableColumn.getColumnDataType());
				}
			}
			else {
				setValue(pstmtInsert,tableColumn,insertIndex,lstrColumnValue);
			}
		}
		pstmtInsert.addBatch();
		if(executeFlag == true) {
			pstmtInsert.executeBatch();
			conn.commit();
		}
	}

	// Binds the key values of one row into the delete statement and adds it to the batch,
	// executing and committing when executeFlag is set.
	private void addToPreparedStatementDeleteBatch(ArrayList lobjValues, boolean executeFlag) throws Exception {
		int i;
		AbstractLoader.TableColumn tableColumn = null;
		String lstrColumnValue = null;
		int insertIndex = 0;
		boolean columnValuesValid = true;

		if (this.lobjColumnList.size() != lobjValues.size()) {
			throw (new SQLException("Columns for table '" + gstrTableName + "' missmatch their values."));
		}

		insertIndex =0;
		for(i = 0; i < lobjColumnList.size(); i++) {
			tableColumn = (AbstractLoader.TableColumn) lobjColumnList.get(i);
			lstrColumnValue = (String) lobjValues.get(i);
			if(containsIgnoreCase(lobjKeyNamesList, tableColumn.getColumnName())) {
				// bound at the key's place in the WHERE clause, which lists the keys in key_columns order
				insertIndex = 1;
				// Finds the key's 1-based position in lobjKeyNamesList. For keys "A,B" and columns
				// B, C, A, column B binds at 2 and A at 1, while C is skipped.
				while(!((String) lobjKeyNamesList.get(insertIndex - 1)).equalsIgnoreCase(tableColumn.getColumnName())) {
					insertIndex++;
				}
				if(lstrColumnValue.equalsIgnoreCase("null")){
					// A null key value would give "= NULL", which matches no row, so the row is
					// left out of the delete batch. Its insert is still added.
					columnValuesValid = false;
					break;
				}
				else {
					setValue(pstmtDelete,tableColumn,insertIndex,lstrColumnValue);

				}
			}
		}

		if(columnValuesValid) {
			pstmtDelete.addBatch();
			if(executeFlag == true) {
				pstmtDelete.executeBatch();
				conn.commit();
			}
		}
	}


	// Converts the text value by the column's Java class name and binds it. Unparseable numbers
	// throw, and an unlisted class raises an exception naming the column and table.
	private void setValue(PreparedStatement lobjPStmt, TableColumn tableColumn, int insertIndex, String lstrColumnValue) throws Exception{
		String columnClassName = tableColumn.getColumnClassName();

		if(columnClassName.equals("java.math.BigDecimal")) {
			lobjPStmt.setBigDecimal(insertIndex, new BigDecimal(lstrColumnValue));
		} else if (columnClassName.equals("java.lang.Integer")) {
			lobjPStmt.setInt(insertIndex, Integer.parseInt(lstrColumnValue));
		} else if (columnClassName.equals("java.lang.Short")) {
			lobjPStmt.setShort(insertIndex, Short.parseShort(lstrColumnValue));
		}else if (columnClassName.equals("java.lang.Long")) {
			lobjPStmt.setLong(insertIndex, Long.parseLong(lstrColumnValue));
		}else if (columnClassName.equals("java.lang.Float")) {
			lobjPStmt.setFloat(insertIndex, Float.parseFloat(lstrColumnValue));
		}else if (columnClassName.equals("java.lang.String")) {
			lobjPStmt.setString(insertIndex, lstrColumnValue);
		} else if (columnClassName.equals("java.sql.Date")) {
			// dates are given in 'dd-MMM-yyyy' format
			lobjPStmt.setDate(insertIndex, AMUtil.getSQLDate(lstrColumnValue, "dd-MMM-yyyy"));
		} else if (columnClassName.equals("java.sql.Timestamp")) {
			// timestamps are given in 'dd-MMM-yyyy' format
			lobjPStmt.setTimestamp(insertIndex, new Timestamp(AMUtil.getDate(lstrColumnValue, "dd-MMM-yyyy").getTime()));
		} else {
			throw(new Exception("Type of the column '"+tableColumn.getColumnName()+"'"+" for class '"+columnClassName+"'"+" for table '"+gstrTableName+"' is not found." ));
		}
	}

	// Builds a statement with one placeholder per column, in list order; columns A and B give
	// "INSERT INTO T(A,B) VALUES (?,?)".
	private void prepareInsertStatement() throws SQLException {
		String lstrColNames = "";
		String lstrColValues = "";

		for(int i = 0; i < lobjColumnList.size(); i++) {
			if(lstrColNames.equals("")) {
				lstrColNames = ((AbstractLoader.TableColumn) lobjColumnList.get(i)).getColumnName();
			} else {
				lstrColNames += "," + ((AbstractLoader.TableColumn) lobjColumnList.get(i)).getColumnName();
			}
			if(lstrColValues.equals("")) {
				lstrColValues = "?";
			} else {
				lstrColValues += ",?";
			}
		}

		pstmtInsert = conn.prepareStatement("INSERT INTO "+gstrTableName+"("+ lstrColNames +") VALUES ("+ lstrColValues +")");
	}

	// Builds the key filter in key_columns order; keys A and B give "DELETE FROM T WHERE A = ? AND
	// B = ? ".
	private void prepareDeleteStatement() throws SQLException {
		String lstrWhere = "";
		String lstrColName = "";

		for(int i = 0; i < lobjKeyNamesList.size(); i++) {
			lstrColName = (String)lobjKeyNamesList.get(i);
			if(lstrWhere.equals("")) {
				lstrWhere = lstrColName +" = ? ";
			} else {
				lstrWhere +=" AND " + lstrColName +" = ? ";
			}
		}

		pstmtDelete = conn.prepareStatement("DELETE FROM "+gstrTableName+" WHERE "+ lstrWhere);
	}

	// Case-insensitive membership test; a null list gives false.
	private boolean containsIgnoreCase(List iobjStringList, String istrValue) {
		if(iobjStringList!=null) {
			for(int i=0;i<iobjStringList.size();i++) {
				if(((String)iobjStringList.get(i)).equalsIgnoreCase(istrValue)) {
					return true;
				}
			}
		}
		return false;
	}


	// Standalone run: opens a JDBC connection with auto-commit off, loads one file with a commit
	// interval of 500, prints the outcome and always closes the connection.
	public static void main(String args[]){
		Connection conn = null;
		try {
			Class.forName("oracle.jdbc.OracleDriver");

			String pass="<password>";
			String loginName="<user>";
			String userName = "jdbc:oracle:thin:@192.168.141.60:1521:ORCL1023";


			conn = DriverManager.getConnection(userName,loginName, pass);
			AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
			lobjLogger.addConsoleWriter();
			conn.setAutoCommit(false);

			AMMetaDataLoader parser = new AMMetaDataLoader("C:/Documents and Settings/user/Desktop/AM_PRODUCT_USER_ROLES.xml", 500, lobjLogger, conn);

			System.out.println("running parse...");

			parser.runInsertParsing();
			System.out.println("parse finished.");
		}catch(Exception e){
			System.out.println("parse Failed..." + e.getMessage());

		} finally {
			if (conn!=null) {
				try {conn.close();}catch (Exception e) {System.out.println("Error closing connection.");}
			}
		}
	}

	// Maps each table-name line of a split file to its version delete. AM_LOVS is handled
	// separately by the caller.
	private HashMap<String, String> buildDeleteStatements() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("<tnam>AM_META_APPLICATIONS</tnam>",
"DELETE FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0");
		hm.put("<tnam>AM_META_APPLICATION_TABLES</tnam>",
	"DELETE FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0");
		hm.put("<tnam>AM_META_SCHEMAS</tnam>",	
"DELETE FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SCHEMA_ID >= 0");
		hm.put("<tnam>AM_META_TABLES</tnam>",	
"DELETE FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID >= 0");
		hm.put("<tnam>AM_META_COLUMNS</tnam>",	
"DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_COLUMN_ID >= 0");
		hm.put("<tnam>AM_META_CONSTRAINTS</tnam>",	
"DELETE FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_ID >= 0");
		hm.put("<tnam>AM_META_CONSTRAINT_PRODUCTS</tnam>",	
"DELETE FROM AM_META_CONSTRAINT_PRODUCTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_PRODUCT_ID >= 0");
		hm.put("<tnam>AM_META_CONS_COLUMNS</tnam>",	
"DELETE FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONS_COLUMN_ID >= 0");
		hm.put("<tnam>AM_META_SQL_STATEMENTS</tnam>",	
"DELETE FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SQL_STATEMENT_ID >= 0");
		return hm;
	}

	// A file counts as combined only if the product family table name appears within its first
	// eleven lines and the security element types table name appears before the line counter
	// passes 40.
	private boolean isCombinedDataFile(String istrFilePath) throws Exception{

		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(istrFilePath);

		boolean isCombinedDataFile = false;
		boolean productFamilyTagFound = false;

		try {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null;
			int lineCount = 0;
			while ((line = bfo.readLine()) != null && lineCount <= 10) {

				if (line.contains("<tnam>AM_PRODUCT_FAMILY</tnam>")) {
					// The break skips the increment, so the second loop goes on from the same
					// reader and count rather than from the top of the file.
					productFamilyTagFound = true;
					break;
				}
				//prevent reading the whole file, if not combined
				lineCount++;
			}

			// Check for Security data. If present, it's combined data file
			if (productFamilyTagFound) {
				while ((line = bfo.readLine()) != null && lineCount <= 40) {

					if (line.contains("<tnam>AM_SECURITY_ELEMENT_TYPES</tnam>")) {
						isCombinedDataFile = true;
						break;
					}
					//prevent reading the whole file, if not combined
					lineCount++;
				}
			}
		} finally {
			if (bfo != null)
				bfo.close();
			if (fo != null)
				fo.close();
		}
		return isCombinedDataFile;
		
	}
}
