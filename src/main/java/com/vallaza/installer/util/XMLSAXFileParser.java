/*
 * Loads table data from an XML file into a database over JDBC, acting as a SAX handler that reacts
 * to table, tnam, key_columns, cnam, where_clause, row and col elements. runInsertParsing or
 * runUpdateParsing sets the mode and parseDocument starts the parse. On the first row of each
 * table the handler reads the table's column metadata and prepares one statement. In insert mode
 * it first deletes rows matching the where clause, then inserts; in update mode it matches rows by
 * the key columns. Rows are queued in JDBC batches and committed each time the row limit is
 * passed, then once more when the table closes. On SQL Server, explicit identity inserts are
 * switched on at tnam and off at the table's end.
 */
package com.vallaza.installer.util;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps all parse state in instance fields, so one instance handles one parse at a time and the
 * caller keeps ownership of the connection, which this class never closes.
 */
public class XMLSAXFileParser extends DefaultHandler{

	/**
	 * Table name taken from the tnam element; it is placed straight into every SQL string built
	 * for the table.
	 */
	private String lstrTableName;
	private String lstrFilePath;
	/**
	 * Text placed after the table name in the DELETE run before inserts; left blank, no delete
	 * runs.
	 */
	private String lstrWhereClause;
	/**
	 * TableColumn entries in the order of the cnam elements, which is also the order col values
	 * must follow in each row.
	 */
	private ArrayList lobjColumnList;
	/**
	 * Rows queued in the current batch, kept so update row counts can be matched back to their row
	 * by index; cleared after each mid-table flush.
	 */
	private ArrayList lobjValueList;
	/**
	 * Key column names from key_columns, in file order; that order sets the WHERE placeholders of
	 * the update statement.
	 */
	private ArrayList lobjKeyNamesList;
	private File lobjXMLFile;
	/**
	 * Values of the row being read, one string per col element.
	 */
	private ArrayList larrTempValues;
	/**
	 * Batch limit: a flush happens once more than this many rows are queued, so a limit of 2
	 * executes batches of 3.
	 */
	private int gintMaxRows;
	/**
	 * True between a start tag and its end tag, so text split over several characters() calls is
	 * joined rather than replaced.
	 */
	private boolean tagOpen = false;
	/**
	 * Set at each table start so statement setup happens once, on that table's first row.
	 */
	private boolean firstRow = false;
	/**
	 * Whether the current SQL Server table has an identity column; set by the ON step and read by
	 * the OFF step for the same table.
	 */
	private boolean hasIdentity = false;
	/**
	 * Set when the driver reports a batch entry as done without a row count, so the table's end
	 * logs a warning.
	 */
	private boolean updateMissingRowsWarning = false;
	/**
	 * Chooses insert or update for the whole parse; set by runInsertParsing or runUpdateParsing
	 * before parsing.
	 */
	private boolean isInsert;
	/**
	 * Text of the element being read; reset at each start tag and read at the matching end tag.
	 */
	private String tempVal;
	
    private Connection conn = null;
    /**
     * Statement for the current table; reused briefly for the DELETE before the INSERT replaces
     * it.
     */
    private PreparedStatement pstmt = null;
    /**
     * Plain statement used only on SQL Server for identity queries and settings; it lives for the
     * length of one parse.
     */
    private Statement stmt = null;
    /**
     * Stays null when the driver name matches neither database, which turns off both the Oracle
     * date mapping and the identity handling.
     */
    private String gstrDBType;
    
    
    /**
     * used to store character data found in between xml tags
     */
	private String	midVal = "";
	private final AMLogging gobjLogger = AMLogManager.createLogger("Installer");
	private static final String DBTYPE_ORACLE = "ORACLE";
	private static final String DBTYPE_SQLSERVER = "SQLSERVER";

	
    /**
     * Reads the file from a path at parse time; the database type is looked up once here from the
     * given connection.
     */
    public XMLSAXFileParser(String istrFilePath, int iintMaxRows, Connection conn) {
        super();
        lstrTableName = "";
        lstrWhereClause = "";
        lobjColumnList = new ArrayList();
        lobjValueList = new ArrayList();
        larrTempValues = new ArrayList();
        lobjKeyNamesList = new ArrayList();
        tagOpen = false;
        firstRow = false;
        updateMissingRowsWarning = false;
    	this.conn = conn;
    	lstrFilePath = istrFilePath;    	
    	gintMaxRows = iintMaxRows;
    	getDBType(conn);
    }
    
	/**
	 * Same as the path constructor but takes a File, which parseDocument uses ahead of any path.
	 */
	public XMLSAXFileParser(File iobjXMLFile, int iintMaxRows, Connection conn) {
		super();
        lstrTableName = "";
        lstrWhereClause = "";
        lobjColumnList = new ArrayList();
        lobjValueList = new ArrayList();
        larrTempValues = new ArrayList();
        lobjKeyNamesList = new ArrayList();
        tagOpen = false;
        firstRow = false;
        updateMissingRowsWarning = false;
        this.conn = conn;
        lobjXMLFile = iobjXMLFile;
    	gintMaxRows = iintMaxRows;    
    	getDBType(conn);
    }

	
	
	/**
	 * creates a sql server statement used for turning identity explicit inserts on/off
	 *
	 */
	private void createSQLIdentityStatement()
	{
		//if db is sql server, create statement for use for setting explicit identity settings on table		
		if(gstrDBType != null && gstrDBType.equalsIgnoreCase(DBTYPE_SQLSERVER))
		{
			// A failure here leaves stmt null, so the first tnam on SQL Server then fails in
			// setExplicitIdentityInsertON and ends the parse.
			try
			{
				stmt=conn.createStatement();			
			}
			catch(SQLException e)
			{
				gobjLogger.error("Error in "+this.getClass().getName()+" createSQLIdentityStatement()" +
						"failed to create statement for sql server used to set table identity columns " +
						"to accept explicit values: "+e.getMessage(), e);
				stmt = null;
			}
		}		
	}
	
	
	/**
	 * closes the sql server statement used for turning identity explicit inserts on/off
	 *
	 */
	private void closeSQLIdentityStatement()
	{
		// Close errors are logged and not rethrown, so they never change the parse result.
		if(stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch(SQLException e)
			{
				gobjLogger.error("Error in "+this.getClass().getName()+" closeSQLIdentityStatement()" +
						"failed to close statement for sql server used to set table identity columns " +
						"to accept explicit values: "+e.getMessage(), e);
				//swallow error
				stmt = null;
			}
		}		
	}
	
	/**
	 * Matches on the upper-cased driver name: a name containing ORACLE gives Oracle, one
	 * containing SQL SERVER gives SQL Server, and a failure only logs, leaving the type null.
	 */
	private void getDBType(Connection conn)
	{
		try
		{
			DatabaseMetaData dbmd = conn.getMetaData();
			//check if oracle
			if(dbmd.getDriverName().toUpperCase().indexOf(DBTYPE_ORACLE) != -1)
			{
				gstrDBType = DBTYPE_ORACLE;
			}
			else if(dbmd.getDriverName().toUpperCase().indexOf("SQL SERVER") != -1)
			{
				gstrDBType = DBTYPE_SQLSERVER;
			}
			
		}
		catch(Exception e)
		{
			gobjLogger.error("Error in "+this.getClass().getName()+"getDBType() " +
					"failed to get DB Type: "+e.getMessage(),e);
		}
	}
	
	
	/**
	 * Returns 0 when the whole file loaded and 1 when any step failed; the elapsed time is only
	 * logged.
	 */
	public int runInsertParsing()
	{
		isInsert = true;
		long startTime = new Date().getTime(); 
		int lintResult = parseDocument();		
		long endTime = new Date().getTime();
		gobjLogger.debug("File processed. Time elapsed: " + (endTime - startTime) + " milliseconds.");
		return lintResult;
	}
	
	/**
	 * Same as runInsertParsing but rows update existing records by key instead of being inserted.
	 */
	public int runUpdateParsing()
	{
		isInsert = false;
		long startTime = new Date().getTime(); 
		int lintResult = parseDocument();		
		long endTime = new Date().getTime();
		gobjLogger.debug("File processed. Time elapsed: " + (endTime - startTime) + " milliseconds.");
		return lintResult;
	}
	
	/**
	 * Every failure, including a SAXException wrapping an SQL error from the handler methods, is
	 * logged and turned into result 1; batches committed before the failure stay in the database.
	 */
	private int parseDocument() 
	{   

       int lintResult = 0;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
        	// The identity statement must exist before parsing, as tnam handling uses it
        	// mid-parse; the finally block closes it.
        	createSQLIdentityStatement();
        	// Commits are issued by the handler itself, after each batch, delete and identity
        	// step.
        	conn.setAutoCommit(false);
            //do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            // A File from the second constructor wins; otherwise the path from the first
            // constructor is opened.
            if(lobjXMLFile != null)
            {
            	gobjLogger.info("XMLFILE="+lobjXMLFile.getName());
            	sp.parse(lobjXMLFile, this);
            }
            else
            {
            	sp.parse(new File(lstrFilePath), this);
            }
           
        }catch(SAXException se) {
            gobjLogger.error("Error in "+this.getClass().getName()+".parseDocument(): "+se.getMessage(),se);
            lintResult = 1;
            
        }catch(ParserConfigurationException pce) {
            gobjLogger.error("Error in "+this.getClass().getName()+".parseDocument(): "+pce.getMessage(),pce);
            lintResult = 1;

        }catch (IOException ie) {
            gobjLogger.error("Error in "+this.getClass().getName()+".parseDocument(): "+ie.getMessage(),ie);
            lintResult = 1;
        }
        catch(Exception e)
        {
            gobjLogger.error("Error in "+this.getClass().getName()+".parseDocument(): "+e.getMessage(),e);
            lintResult = 1;
        }
        finally
        {
            closeSQLIdentityStatement();
        }
        return lintResult;
    }

    /**
     * The first row start needs tnam, key_columns, cnam and where_clause already read, since table
     * metadata and the statement are built then from those values.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) 
		throws SAXException 
	{
        // Clears text left over from earlier whitespace so only this element's text is collected.
        tempVal = "";
        tagOpen = true;
        // A new table drops all columns, keys and queued rows of the previous one.
        if(qName.equalsIgnoreCase("table")) {
            //reset state for a new table
            lstrTableName = "";
            lstrWhereClause = "";
            lobjColumnList = new ArrayList();
            lobjValueList = new ArrayList();
            larrTempValues = new ArrayList();
            lobjKeyNamesList = new ArrayList();
            firstRow = true;
            updateMissingRowsWarning = false;
        } else if(qName.equalsIgnoreCase("row")) {
            // New list per row, so each row queued in lobjValueList keeps its own values.
            if(lobjColumnList != null && lobjColumnList.size() > 0)
                larrTempValues = new ArrayList(lobjColumnList.size());
            if(firstRow)
            {
                firstRow = false;
                try
                {
                    // Fails with an SQLException if any listed column is not found in the table,
                    // which aborts the parse.
                    getTableColumnData();
                    if(isInsert)
                    {
                        // Delete runs before the insert statement is prepared because both use the
                        // pstmt field.
                        executeDeleteStatement();
                        prepareInsertStatement();
                    }
                    else
                        prepareUpdateStatement();
                }
                catch(SQLException e)
                {
                    gobjLogger.error("Update failed, unable to create prepared statement for table "
                        + lstrTableName);
                    throw new SAXException(e);
                }
            }
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {		 
    	 // A parser may hand one element's text over several calls; inside an open tag the pieces
    	 // are appended, outside it the text replaces tempVal.
    	 midVal = new String(ch, start, length);
    	 if(tagOpen)
    	 {
	         tempVal = tempVal + midVal;   
    	 }
    	 else
    	 {
    		 tempVal = midVal;    
    	 }
    }


    /**
     * Values are acted on when their element closes; a row is bound and batched when its row tag
     * ends.
     */
    public void endElement(String uri, String localName, String qName) 
		throws SAXException 
	{
        tagOpen = false;
        // Matched case-sensitively here, while startElement accepts any case for the same name.
        if(qName.equals("table"))
        {
        	//check to see if there are any left overs to execute
	        if(lobjValueList.size() > 0)
	        {
	            try
	            {
	                // Only updates check row counts; insert counts are not inspected.
	                if(!isInsert)
	                    checkUpdateResult(pstmt.executeBatch());
	                else
	                	pstmt.executeBatch();
	                // Commits the leftover batch, the rows queued since the last flush.
	                conn.commit();
	                pstmt.close();
	            }
	            catch(Exception e)
	            {
	                gobjLogger.error("Update failed, unable to commit " +
	                		" prepared statement for table "+lstrTableName);
	                throw new SAXException(e);
	            }
	            finally
	            {
	            	if(pstmt != null)
	            	{
	            		try 
	            		{
							pstmt.close();
						} 
	            		catch (SQLException e) 
						{
							e.printStackTrace();							
						}
	            	}
				}
	        }
	        else if(pstmt != null)
	        {
	            try
	            {
	                pstmt.close();
	            }
	            catch (SQLException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        // The driver reported updates without row counts, so rows that were
	        // missing from the table cannot be identified; log a warning instead
	        if(updateMissingRowsWarning)
	        {
	            // Built as one message so the warning appears as one log entry per table.
	            String lstrErrorMessage = null;
	            lstrErrorMessage =
	                "******************************************************************************\n";
	            lstrErrorMessage = lstrErrorMessage +
	                "*  WARNING: Information about missing rows \n";
	            lstrErrorMessage = lstrErrorMessage +
	                "*           in the table " + lstrTableName + " is not available.\n";
	            lstrErrorMessage = lstrErrorMessage +
	                "*           Rows that were present in the file but missing from the table\n";
	            lstrErrorMessage = lstrErrorMessage +
	                "*           got skipped.\n";
	            lstrErrorMessage = lstrErrorMessage +
	                "******************************************************************************\n";
	            gobjLogger.warn(lstrErrorMessage);
	        }
	        //if database is SQL Server, set insert explicit identity option to off after completing inserts into table
	        if(gstrDBType != null && gstrDBType.equalsIgnoreCase(DBTYPE_SQLSERVER))
	        {
	        	// Failure to switch identity inserts off aborts the parse.
	        	try
	        	{
	        		setExplicitIdentityInsertOFF(lstrTableName);
	        	}
	        	catch(Exception e)
	        	{
	        		throw new SAXException(e);
	        	}
	        }
	        
        }
        
        if(qName.equalsIgnoreCase("tnam"))
        {
	    	// On SQL Server the identity setting is applied as soon as the name is known, before
	    	// any row is inserted.
	    	lstrTableName = tempVal;
	    	//if database is SQL Server, set insert explicit identity option to on before starting inserts into table
	        if(gstrDBType != null && gstrDBType.equalsIgnoreCase(DBTYPE_SQLSERVER))
	        {
	        	try
	        	{
	        		setExplicitIdentityInsertON(lstrTableName);
	        	}
	        	catch(Exception e)
	        	{
	        		throw new SAXException(e);
	        	}
	        }
        }
        else if(qName.equalsIgnoreCase("key_columns")) 
        {
        	 // Splits on commas and trims each name, so "ID, CODE" gives the keys ID and CODE.
        	 StringTokenizer st = new StringTokenizer(tempVal,",");
             //loop through primary keys and add to key list. Need for update command row identifiers
		     while(st.hasMoreTokens()) 
		     {
		         String tempStr = st.nextToken().trim();
		         lobjKeyNamesList.add(tempStr);
		     }  
	    } 
        else if(qName.equalsIgnoreCase("cnam"))
        {
	            // Column type details stay empty until getTableColumnData fills them on the first
	            // row.
	            lobjColumnList.add(new TableColumn(tempVal));
	    }
        else if(qName.equalsIgnoreCase("row")) 
        {
           // Queued before binding so checkUpdateResult can find this row at the same index as its
           // batch result.
           lobjValueList.add(larrTempValues);
           try
           {
               //execute the batch if the row count given to the constructor is exceeded
	            if(lobjValueList.size() > gintMaxRows)
	            {
	                // Flushes with the current row included, then empties the queue so it mirrors
	                // the next batch.
	                addToPreparedStatementBatch(larrTempValues,true);
	                lobjValueList.clear();
	            }
	            else
	            {
	                addToPreparedStatementBatch(larrTempValues,false);
	            }
           }
           catch(Exception e)
           {
               gobjLogger.error("Update failed, unable to add values to " +
               		"prepared statement for table "+ lstrTableName);
               throw new SAXException(e);
           }
        } else if(qName.equalsIgnoreCase("col")) {
            // Blank or whitespace-only text is stored as the string null, which is later bound as
            // SQL NULL.
            if(tempVal != null && !tempVal.trim().equals(""))
	            larrTempValues.add(tempVal);
            else
	            larrTempValues.add("null");
	            
	        tempVal = "";
        } else if(qName.equals("where_clause")) {
            // Stored as returned by MetaDataWhereClauseFormatter.StringParser and later appended
            // after the table name in the DELETE.
            lstrWhereClause = MetaDataWhereClauseFormatter.StringParser(tempVal);
        }
    }

    /**
     * Binds one row's string values by each column's Java class name, adds the row to the batch
     * and, when executeFlag is set, runs and commits the batch.
     */
    private void addToPreparedStatementBatch(ArrayList lobjValues, boolean executeFlag) throws Exception
    {
	    // A row with more or fewer col elements than cnam elements aborts the table.
	    if(lobjColumnList.size() != lobjValues.size())
	        throw new SQLException("Columns for table '" +lstrTableName + "' missmatch their values.");
	    String lstrColumnValue = null;
	    TableColumn tableColumn = null;
	    int insertIndex = 0;
	    int insertPosition = 1;
	    boolean keyInserted = false;
	    // For inserts, placeholders follow column order; for updates, non-key columns fill the SET
	    // part in order and keys go to the WHERE part at the end.
	    for(int i = 0; i < lobjColumnList.size(); i++)
	    {
	        tableColumn = (TableColumn)  lobjColumnList.get(i);
	        lstrColumnValue = (String) lobjValues.get(i);
	        //adjust insert index depending on whether it is an update or an insert statement
	        //for inserts insert index is simply the order the column appears in the list.
	        //this is because an insert contains both the key and the rest of the columns
	        keyInserted = false;
	        if(!isInsert)
	        {
	            // Example: columns A, ID, B with key ID give size 3 and one key, so ID at j 0 goes
	            // to 3 minus 1 plus 1, index 3, while A and B take 1 and 2, matching SET A = ?, B
	            // = ? WHERE ID = ?.
	            for(int j = 0; j < lobjKeyNamesList.size(); j++)
	            {
	                //compare to see if current column is a key column
	                if(( (String) lobjKeyNamesList.get(j)).equalsIgnoreCase(tableColumn.getColumnName()))
	                {
	                    //if key column index in column list has to be equal total number of column list
	                    //minus the number of key columns remaining starting from the current column
	                    //plus one to account for ? position for primary key in where clause.
	                    insertIndex = lobjColumnList.size() - (lobjKeyNamesList.size() - j) + 1;
	                    //turn flag to true to indicate primary key has been inserted
	                    keyInserted = true;
	                }
	            }
	        }
	        // insertPosition advances only for non-key columns, keeping SET placeholders
	        // consecutive.
	        if(!keyInserted)
	            insertIndex = insertPosition++;
	        //a value of "null" is bound as SQL NULL for any data type
	        if(lstrColumnValue.equalsIgnoreCase("null"))
	        {
	            // The text null in any case also binds SQL NULL, so that word cannot be stored as
	            // a literal string.
	            if(tableColumn.getColumnClassName().equals("java.lang.String"))
	                pstmt.setNull(insertIndex, Types.VARCHAR);
	            else
	                pstmt.setNull(insertIndex,tableColumn.getColumnDataType());
	        }
	        else
	        {
	            // Parse errors from these conversions, such as letters in an integer column,
	            // propagate and abort the parse.
	            if(tableColumn.getColumnClassName().equals("java.math.BigDecimal"))
	            {
	                pstmt.setBigDecimal(insertIndex,new BigDecimal(lstrColumnValue));
	            }
	            else if(tableColumn.getColumnClassName().equals("java.lang.Integer"))
	            {
	                pstmt.setInt(insertIndex,Integer.parseInt(lstrColumnValue));
	            }
	            else if(tableColumn.getColumnClassName().equals("java.lang.Short"))
	            {
	                pstmt.setShort(insertIndex,Short.parseShort(lstrColumnValue));
	            }
	            else if(tableColumn.getColumnClassName().equals("java.lang.Long"))
	            {
	                pstmt.setLong(insertIndex,Long.parseLong(lstrColumnValue));
	            }
	            else if(tableColumn.getColumnClassName().equals("java.lang.Float"))
	            {
	                pstmt.setFloat(insertIndex,Float.parseFloat(lstrColumnValue));
	            }
	            else if(tableColumn.getColumnClassName().equals("java.lang.Double"))
	            {
	                pstmt.setDouble(insertIndex,Double.parseDouble(lstrColumnValue));
	            }
	            else if(tableColumn.getColumnClassName().equals("java.lang.String"))
	            {
	                pstmt.setString(insertIndex,lstrColumnValue);
	            }
	            else if(tableColumn.getColumnClassName().equals("java.sql.Date"))
	            {
	                 // On Oracle this branch also takes timestamp columns, because
	                 // getTableColumnData maps them to java.sql.Date.
	                 pstmt.setDate(insertIndex,AMUtil.getSQLDate(lstrColumnValue, "yyyy-MM-dd HH:mm:ss"));
	            }
	            else if(tableColumn.getColumnClassName().equals("java.sql.Timestamp"))
	            {
	                // Text is read with the pattern yyyy-MM-dd HH:mm:ss, as in 2001-02-03
	                // 04:05:06.
	                pstmt.setTimestamp(
	                    insertIndex,
	                     new Timestamp(AMUtil.getDate(
	                        		lstrColumnValue, "yyyy-MM-dd HH:mm:ss").getTime()));
	            }
	            else
	            {
	                // Any class name not listed above, such as a binary column, stops the load.
	                throw new Exception(
	                    "Type of the column '" + tableColumn.getColumnName() + "'" + " for class '"
	                    + tableColumn.getColumnClassName() +  "'" + " for table '" +
	                     lstrTableName + "' is not found.");
	            }
	        }
	    }

	    // The row joins the batch even when it is not executed now; leftovers run when the table
	    // closes.
	    pstmt.addBatch();
	    if(executeFlag)
	    {
	        if(!isInsert)
	            checkUpdateResult(pstmt.executeBatch());
	        else
	            pstmt.executeBatch();
	        conn.commit();
	    }
	}

    /**
     * Fills each listed column's Java class, SQL type and scale from the live table, matching
     * names exactly as the driver reports them.
     */
    private void getTableColumnData() throws SQLException 
    {
    
	    //we need the table meta data to check against the column names
	    //execute an empty select statement to get the meta data
	    PreparedStatement lobjPS = conn.prepareStatement ("SELECT * FROM " + lstrTableName +" WHERE 1 > 2");
	    // The condition 1 > 2 is never true, so the query returns no rows but still gives the
	    // metadata.
	    ResultSet rs = lobjPS.executeQuery();
	    ResultSetMetaData rsmd = rs.getMetaData();
	    int numcols = rsmd.getColumnCount();
	    TableColumn tableColumn = null;
	    for (int i=0;i < lobjColumnList.size();i++)
	    {
		    //flag to make set sure that current column in table listed is found
		    boolean foundColumn = false;
		    for(int j = 1; j <= numcols; j++)
		    {
			   tableColumn = (TableColumn) lobjColumnList.get(i);
			    // Case-sensitive match, so cnam values must use the case the driver reports.
			    if(tableColumn.getColumnName().equals(rsmd.getColumnName(j)))
			    {
	                //on oracle, timestamp columns are bound as java.sql.Date
	                if(gstrDBType != null && gstrDBType.equals(DBTYPE_ORACLE) &&
	                        rsmd.getColumnClassName(j) != null && rsmd.getColumnClassName(j).equals("java.sql.Timestamp"))
	                {
	                    // Oracle timestamp columns are bound with setDate instead of setTimestamp.
	                    tableColumn.setColumnClassName("java.sql.Date");
	                }
	                else
	                {
	                    tableColumn.setColumnClassName(rsmd.getColumnClassName(j));
				    }
			        tableColumn.setColumnDataType(rsmd.getColumnType(j));
			        tableColumn.setScale(rsmd.getScale(j));
			        //set flag to true to indicate match
			        foundColumn = true;
			    }
		    }
		    // Closes the metadata query before throwing, so a missing column does not leave it
		    // open.
		    if(!foundColumn)
	        {
	            rs.close();
	            lobjPS.close();
	            throw new SQLException("column name '"+tableColumn.getColumnName()+"' not found in the table '"
	                + lstrTableName +"'.");
	        }
	    }
	    rs.close();
	    lobjPS.close();
    }

    /**
     * executes delete prepared statement for delete statements
     *
     * @throws SQLException
     */
    private void executeDeleteStatement() throws SQLException
    {
        //create delete statement
	    if(lstrWhereClause == null || lstrWhereClause.trim().equals("")) return;
	    
	    // Runs and commits once per table, on its first row, before any insert is prepared.
	    pstmt = conn.prepareStatement("DELETE FROM " + lstrTableName + " " + lstrWhereClause);
	    pstmt.executeUpdate();
	    conn.commit();
	    pstmt.close();
    }
    
    /**
     * Asks SQL Server whether the table has an identity column and, if so, allows explicit values
     * for it, committing since parseDocument turned auto-commit off.
     */
    private void setExplicitIdentityInsertON(String istrTableName) throws SQLException
    {
    	if(stmt==null)
    		throw new SQLException("Error in setExplicitIdentityInsertON - Statement is null");
    	
    	try
    	{
        	ResultSet rs;
        	hasIdentity = false;
        	// The table name is placed in the quoted argument as is.
        	rs = stmt.executeQuery("Select OBJECTPROPERTY(OBJECT_ID('"+istrTableName+"'), 'TableHasIdentity')");
        	if(rs.next())
        	{
        		if(rs.getInt(1)==1)
        			hasIdentity = true;	
        	}
        	//close result set
        	rs.close();
        	// Tables without an identity column skip the setting, and hasIdentity tells the OFF
        	// step to skip it too.
        	if(hasIdentity)
        	{
        		stmt.execute("SET IDENTITY_INSERT "+istrTableName+" ON");
        	}
    		if(!conn.getAutoCommit()) conn.commit();
    	}
    	catch(SQLException e)
    	{
    		gobjLogger.error("Error in setExplicitIdentityInsertON. Failed to set identity " +
    				"cololumn explicit insert to on for table: "+istrTableName);
    		throw e;
    	}
    }
    /**
     * Reverses the ON step only when hasIdentity was set for this table, so it must follow the
     * matching tnam's ON call.
     */
    private void setExplicitIdentityInsertOFF(String istrTableName) throws SQLException
    {
    	if(stmt==null)
    		throw new SQLException("Error in setExplicitIdentityInsertOFF - Statement is null");
    	
    	try
    	{
        	
        	if(hasIdentity)
        	{
        		stmt.execute("SET IDENTITY_INSERT "+istrTableName+" OFF");
        	}
    		if(!conn.getAutoCommit()) conn.commit();
    	}
    	catch(SQLException e)
    	{
    		gobjLogger.error("Error in setExplicitIdentityInsertOFF. Failed to set identity " +
					"cololumn explicit insert to off for table: "+istrTableName);
    		throw e;
    	}
    }
    
    
    /**
     * prepares internal insert prepared statement for inserts
     *
     * @throws SQLException
     */
    private void prepareInsertStatement() throws SQLException
    {
    	
	    // Builds the column list and an equal number of placeholders; columns A, B give INSERT
	    // INTO T(A,B) VALUES (?,?).
	    String lstrColNames = "";
	    String lstrColValues = "";
	    for( int i=0; i< lobjColumnList.size(); i++)
	    {
		    if(lstrColNames.equals("")) lstrColNames = ((TableColumn) lobjColumnList.get(i)).getColumnName();
		    else lstrColNames = lstrColNames + "," +((TableColumn) lobjColumnList.get(i)).getColumnName();
		    if(lstrColValues.equals("")) lstrColValues = "?";
		    else lstrColValues = lstrColValues + "," + "?";
	    }
	    pstmt = conn.prepareStatement("INSERT INTO " + lstrTableName + "(" + lstrColNames + ")" +
		    " VALUES (" + lstrColValues + ")");

    }

    
    /**
     * prepares internal update prepared statement for updates
     *
     * @throws SQLException
     */
    private void prepareUpdateStatement() throws SQLException
    {
	    // Non-key columns go to SET in list order and keys to WHERE in key_columns order, the
	    // order addToPreparedStatementBatch binds them in.
	    String lstrSet = "";
	    String lstrWhere ="";
	    String lstrColName = "";
	    for( int i = 0; i < lobjColumnList.size(); i++)
	    {
		    
            lstrColName = ((TableColumn) lobjColumnList.get(i)).getColumnName();
		    
            // This check is case-sensitive, whereas the binding step compares key names ignoring
            // case.
            if(!lobjKeyNamesList.contains(lstrColName))
            {
                if(lstrSet.equals(""))
                    lstrSet = lstrColName + " = ? ";
                else
			    lstrSet = lstrSet + "," + lstrColName + " = ? ";
		    }
	    }
        for(int i=0;i<lobjKeyNamesList.size();i++)
        {
            lstrColName = (String) lobjKeyNamesList.get(i);
		    if(lstrWhere.equals(""))
	            lstrWhere = lstrColName + " = ? ";
		    else
		        lstrWhere = lstrWhere + " AND " + lstrColName + " = ? ";
	    }
	    // Columns A, ID, B with key ID give UPDATE T SET A = ? ,B = ? WHERE ID = ?.
	    pstmt = conn.prepareStatement("UPDATE " + lstrTableName + " SET " + lstrSet + " WHERE " + lstrWhere);
    }
    
	/**
	 * Returns the row value whose column name matches ignoring case; null when the lists are null
	 * or differ in size, or no name matches.
	 */
	private String getColumnValueByName(String istrColName,ArrayList iobjValues)
	{
	    if(lobjColumnList == null || iobjValues == null ||
	        (lobjColumnList.size() != iobjValues.size()) ) return null;
	    String lstrResult = null;
	    for( int i=0; i<lobjColumnList.size(); i++)
	    {
	       if(((TableColumn)lobjColumnList.get(i)).getColumnName().equalsIgnoreCase(istrColName))
	       {
	           lstrResult = (String) iobjValues.get(i);
	           break;
	       }
	    }
	    return lstrResult;
	}
	
    /**
     * Double checks each result to see if it has an unexpected return value
     * that does not match a valid range
     *
     * @param iarrResults integer array holding the result of the executeBatch operation
     */
	private void checkUpdateResult(int[] iarrResults) 
	{
	    // Result i belongs to row i of lobjValueList, which holds exactly the rows of the batch
	    // just run.
	    if(iarrResults == null) return;
	    for(int i = 0; i < iarrResults.length; i++)
	    {
            // A count of 0 means no row had the given keys, so the row is logged with its key
            // values and skipped.
            if(iarrResults[i] == 0)
		    {
		        if(i < lobjValueList.size())
		        {
			        ArrayList lobjRowValues = (ArrayList) lobjValueList.get(i);
			        //log the key values of the row that was not found
			        if(lobjRowValues.size() == lobjColumnList.size())
			        {
			            // Key pairs are joined with no separator, in column-list order.
			            String lstrErrorMessage = "Did not find row for keys ";
			            //loop through column list to find key columns and it's corresponding values
			            //to create the error message
			            for(int j = 0; j < lobjColumnList.size(); j++)
			            {
			                String colName = ((TableColumn)lobjColumnList.get(j)).getColumnName();
			                if( lobjKeyNamesList.contains(colName))
			                {
			                    lstrErrorMessage += colName + " = " + (String) lobjRowValues.get(j);
			                }
			            }
			            lstrErrorMessage += "in table " + lstrTableName;
			            gobjLogger.error(lstrErrorMessage);
			        }
		        }
		    }
		    else if(iarrResults[i] == -2)
	        {
	            //turn update missing flag warning to true
		        updateMissingRowsWarning = true;
	        }
		}
	}
	/**
	 * One cnam column: its name from the file plus class name, SQL type and scale copied from
	 * table metadata.
	 */
	class TableColumn
	{
	    private String columnName;
	    private String columnClassName;
	    private int columnDataType;
	    private int scale;
	    
	    public TableColumn(String columnName)
	    {
	
	        this.columnName = columnName;
	        // An empty class name until metadata is read; binding a row before then would match no
	        // type branch and throw.
	        this.columnClassName = "";
	        this.columnDataType = 0;
	        this.scale = 0;
	    }
	    public String getColumnClassName()
	    {
	        return columnClassName;
	    }
	    public void setColumnClassName(String columnClassName)
	    {
	        this.columnClassName = columnClassName;
	    }
	    public int getColumnDataType()
	    {
	        return columnDataType;
	    }
	    public void setColumnDataType(int columnDataType)
	    {
	        this.columnDataType = columnDataType;
	    }
	    public String getColumnName()
	    {
	        return columnName;
	    }
	    public void setColumnName(String columnName)
	    {
	        this.columnName = columnName;
	    }
		public String toString()
		{
			return getColumnName();
		}
		public int getScale() {
			return scale;
		}
		public void setScale(int scale) {
			this.scale = scale;
		}
	
	}
	/**
	 * Manual entry point that opens a DB2 connection, sets a schema, turns off auto-commit and
	 * runs one insert parse, printing progress to the console.
	 */
	public static void main(String args[])
	{
	    Connection conn = null;
	    try
	    {
	        Class.forName("COM.ibm.db2.jdbc.net.DB2Driver"); 
	        conn = DriverManager.getConnection ("jdbc:db2://dev-db.example:6789/ARC52", "<db-user>", "<db-password>"); 
	        Statement stmt = conn.createStatement();
	        stmt.execute("set schema DEVSCHEMA");
	        conn.setAutoCommit(false);
	        // With a limit of 5000, batches are executed once 5001 rows are queued.
	        XMLSAXFileParser parser = new XMLSAXFileParser("c:/xmlconverter/am_lovs.xml",5000,conn);
	        System.out.println("running parse...");
	        parser.runInsertParsing();
	        System.out.println("parse finished.");
	    }
	    catch(Exception e)
	    {
	        System.out.println("parse Failed..." + e.getMessage());
	    }
	    finally
	    {
	        if(conn != null)
	        {
	            try
	            {
	                conn.close();
	            }
	            catch (Exception e)
	            {
	                System.out.println("Error closing connection.");
	            }
	        }
	    }
	}
}
