/*
 * Imports an XML metadata export into database tables through a SAX parse, after first deleting
 * the rows that the same file's entities already have. The constructor scans the file's raw lines
 * for entity ids and for markers that choose archive, subset or privacy handling, then runs the
 * matching delete statements and remover classes. parseDocument then drives startElement and
 * endElement, which collect each record's column values from XML attributes or from child elements
 * named after the record plus an underscore. The target table comes from db_table_name attributes
 * or from the stack of enclosing container tags, and each record becomes one row through an insert
 * statement cached per element name. Rows for a few metadata tables are skipped when their key
 * value was already inserted earlier in the same run, and on a parse or insert failure
 * parseDocument rolls the connection back and returns false.
 */
package com.vallaza.metadata.imp.partition;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;
import com.vallaza.metadata.imp.AbstractLoader;
import com.vallaza.metadata.imp.secure.XsEntityRemover;
import com.vallaza.metadata.imp.subset.SubsetRemover;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XPEntityLoader extends AbstractLoader
    {
    /**
     * Key into gobjPstmtStructureTable for the record being inserted; set to the record's element
     * name and reset to an empty string after each insert.
     */
    private String gstrStatementLabel;
    /**
     * Name of the record element whose children named "<name>_<column>" are read as column values
     * instead of as new records.
     */
    private String gstrCurrentElement;
    /**
     * Cached insert statements keyed by element name, so each record element name is prepared once
     * per parse and closed in closePstmtStructures.
     */
    private Hashtable<String, PreparedStatementStructure> gobjPstmtStructureTable;
    /**
     * Column name and value pairs for the current record, in binding order; null until
     * setAttributes first runs, then cleared after each insert.
     */
    private List<Attribute> gobjElementAttributes;
    /**
     * Set by checkIfFileAchive in the constructor; picks the reduced delete path and makes
     * startElement ignore attributes of records while the table is xp_entities.
     */
    private boolean isFileArchive = false;


    private static ArrayList<String> tablesToBeTracked ;
    private static HashMap<String, String> keyColumnsMap;
    private static HashMap<String, String> tagTableMap ;
    private ArrayList<String> removedStartElements = new ArrayList<String>();
    private ArrayList<String> removedEndElements = new ArrayList<String>();
    /**
     * Per-instance map from upper-cased table name to key values inserted so far, so duplicates
     * are only detected within one loader's run, not against rows already in the database.
     */
    private HashMap<String,ArrayList<String>> existingKeysMap = new HashMap<String, ArrayList<String>>();


    /**
     * Initalize the parser and other main objects.
     */
    public XPEntityLoader(final String istrFilePath, final AMLogging iobjLogger, final Connection iobjConn)
        {
        // The superclass sets up the connection fields the deletes below use, so it must run
        // before deleteExistingPfvData.
        super(istrFilePath, iobjLogger, iobjConn);
        gobjPstmtStructureTable = new Hashtable<String, PreparedStatementStructure>();
            try
            {
                // Old rows are deleted while the loader is being built, so constructing this
                // object already changes the database even if parsing is never run.
                deleteExistingPfvData(istrFilePath,iobjLogger,iobjConn);
            }
            catch(Exception ex)
            {
                // Checked exceptions from the delete phase reach the caller as an unchecked
                // RuntimeException wrapping the cause.
                throw new RuntimeException(ex);
            }
            disableImport();
        }


    private void disableImport()
    {
    }






    /**
     * Reads the XML file as plain text to find the entity ids and the entity kind, then deletes
     * existing rows for those ids before any insert runs. Whether the rollback in parseDocument
     * also undoes these deletes depends on the connection's auto-commit state when the constructor
     * runs; main turns it off first.
     */
    private void deleteExistingPfvData(String istrFilePath,AMLogging lobjLogger,Connection conn) throws Exception
        {
                // Defaults: a file with neither the xs_entities nor the xa_entities marker is
                // treated as a subset entity.
                boolean isArchiveEntity=false;
                boolean isSubsetEntity=true;
                boolean isPrivacyEntity=false;

                FileReader fo=null;
                BufferedReader bfo=null;
                ArrayList<Long> entityIds=new ArrayList<Long>();
                File file = new File(istrFilePath);
                isFileArchive = checkIfFileAchive(file);
            try
            {
                fo=new FileReader(file);
                bfo=new BufferedReader(fo);
                String line=null;

                int lineCount = 0;
                while((line=bfo.readLine()) !=null)
                {

                // A privacy marker stops the scan at once, so entity ids on later lines are never
                // collected; only ids seen before the marker are deleted.
                if(line.contains("<entities db_table_name=\"xs_entities\""))
                    {
                    isArchiveEntity=false;
                    isPrivacyEntity=true;
                    isSubsetEntity=false;
                    break;
                    }
                else if(line.contains("<entities db_table_name=\"xa_entities\""))
                    {
                    // Unlike the privacy case, the scan continues after the archive marker so that
                    // every entity id in the file is still gathered.
                    isArchiveEntity=true;
                    isPrivacyEntity=false;
                    isSubsetEntity=false;
                    }

                // Matches only lines starting exactly with the tag, so an indented entity line is
                // not picked up.
                if(line.startsWith("<entity entity_id="))
                    {
                    // The prefix "<entity entity_id=\"" is 19 characters, so the id is the text
                    // between the opening quote and the entity_name attribute; for <entity
                    // entity_id="42" entity_name="X"> this yields 42. A matching line without "
                    // entity_name= directly after the id makes substring throw, which aborts the
                    // constructor.
                    entityIds.add(Long.parseLong(line.substring(19,line.indexOf("\" entity_name="))));
                    }

                }
            }
            finally
                {
                if (bfo != null)
                    bfo.close();
                if (fo!= null)
                    fo.close();
                }

        // The remover classes take the platform connection wrapper around the same JDBC
        // connection, so their deletes share its transaction state.
        AMConnection amConn =new AMConnection(conn);

            XPEntityRemover xer=new XPEntityRemover(file.getAbsolutePath(),lobjLogger,amConn);
            ArrayList<String>deleteSqlList=new ArrayList<String>();
        // Files holding entityRefTables only have their constraint rows removed here, after the
        // XML remover runs, and the other XP_ tables are left in place.
        if(isFileArchive)
            {
            deleteSqlList.add("DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_ID = ?");
            lobjLogger.debug("Invoking XML EntityRemover for delete on file "+file.getName());
            xer.xaXMLEntityRemove();
            PreparedStatement pstmt=null;
            String deleteSql="";
            try
            {
            for(long entityId:entityIds)
                {
                lobjLogger.debug("Deleting records for entityId="+entityId);
                for(String deleteSqltemp:deleteSqlList)
                    {
                    deleteSql=deleteSqltemp;
                    // Each delete is prepared, bound to the entity id and closed per id, so no
                    // statement stays open between iterations.
                    pstmt=conn.prepareCall(deleteSql);
                    pstmt.setLong(1, entityId);
                    pstmt.executeUpdate();
                    pstmt.close();
                    }
                }
            }
            catch(Exception ex)
            {
            // deleteSql names the last statement started, which helps locate which table's delete
            // failed before the exception is rethrown.
            if(deleteSql!=null)
                lobjLogger.debug("Error occured while executing "+deleteSql);
            throw ex;
            }
            finally
            {
            if(pstmt!=null)
            pstmt.close();
            }
        }
        else
            {
            // Detail tables are listed before XP_ENTITIES, so every entity's detail rows are
            // deleted before its own XP_ENTITIES row.
            deleteSqlList.add("DELETE FROM XP_ENTITY_OPTIMIZATION_IDX WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XP_ENTITY_TABLES WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XP_ENTITY_BUSINESS_RULES WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XP_ENTITY_DIMENSION_RULES WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XP_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XP_ENTITIES WHERE ENTITY_ID = ?");



            lobjLogger.debug("Invoking EntityRemover for delete on file "+file.getName());
            // Archive entities get the extra xa_ cleanup before the XP_ rows are deleted; subset
            // and privacy cleanup run after them.
            if(isArchiveEntity)
                {
                xer.xaEntityRemove();
                }
            PreparedStatement pstmt=null;
            String deleteSql="";
            try
            {
            for(long entityId:entityIds)
                {
                lobjLogger.debug("Deleting records for entityId="+entityId);
                for(String deleteSqltemp:deleteSqlList)
                    {
                    deleteSql=deleteSqltemp;
                    pstmt=conn.prepareCall(deleteSql);
                    pstmt.setLong(1, entityId);
                    int count = pstmt.executeUpdate();
                    System.out.println("Entity id "+entityId +"count of deleted records by "+deleteSql+" = "+count);

                    pstmt.close();
                    }
                }
            // Cleared so that a failure in the remover calls below is not logged as a failure of
            // the last delete statement.
            deleteSql=null;
            // isSubsetEntity and isPrivacyEntity are never both true, so at most one of these
            // removers runs; archive files run neither.
            if(isSubsetEntity)
                {
                SubsetRemover ser=new SubsetRemover(file.getAbsolutePath(),lobjLogger,amConn);
                ser.xaEntityRemove();
                }
            if(isPrivacyEntity)
                {
                XsEntityRemover xsr=new XsEntityRemover(file.getAbsolutePath(),lobjLogger,amConn);
                xsr.xaEntityRemove();
                }
            }
            catch(Exception ex)
            {
            if(deleteSql!=null)
                lobjLogger.debug("Error occured while executing "+deleteSql);
            throw ex;
            }
            finally
            {
            if(pstmt!=null)
            pstmt.close();
            }
            }
        }

    /*
     * @see AbstractLoader#getSchemaFilePath()
     */
    protected String getSchemaFilePath()
        {
        // SCHEMA_DIR comes from AbstractLoader; the schema file name is fixed for every file this
        // loader handles.
        return SCHEMA_DIR + File.separatorChar + "component_format.xsd";
        }

    /**
     * Parses the file.
     * @return boolean true if successful, else false
     */
    protected boolean parseDocument(final SAXParser sp)
        {
            try
            {
            // create identity statement
            createSQLIdentityStatement();
            // Auto-commit is turned off before the first insert, so every row from this parse can
            // be rolled back together; this method never commits.
            conn.setAutoCommit(false);

            // parse file
            if (lobjXMLFile != null)
                {
                // A file object already held by the superclass takes precedence over the path
                // given to the constructor.
                sp.parse(lobjXMLFile, this);
                }
            else
                {
                sp.parse(new File(gstrFilePath), this);
                }

            // close identity statement
            closeSQLIdentityStatement();

            // closePstmtStructures returns true in every case, so close errors are only logged and
            // do not send the parse down the failure path.
            if (!closePstmtStructures())
                {
                throw new Exception("Failed to close prepared Statements.");
                }
            }
        catch (Exception E)
            {
            // Any exception, including the SAXException thrown by updateRecords on a failed
            // insert, ends up here and turns into a rollback and a false result.
            gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + E.getMessage(), E);

            try
                {
                conn.rollback();
                }
            catch (Exception rollexc)
                {
                gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument():Rollback failed. " + E.getMessage());
                return false;
                }
            return false;
            }

        return true;
        }

    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
        {
        // reset current value string
        tempVal = "";
        // tempVal collects the text of the element being opened; endElement reads it when a column
        // child closes.
        tagOpen = true;
        // skip child elements that carry attribute values of the current element
        if (!qName.startsWith(gstrCurrentElement + "_"))
            {
            // A new record or container element; its name becomes the prefix for column children,
            // so for current element entity a child entity_description is skipped here and read as
            // column description in endElement.
            gstrCurrentElement = qName;
            // Every new element is pushed, but endElement only pops when the closing tag is a key
            // of tagTableMap.
            tableNamestack.push(qName);
            // Container elements carry db_table_name, which switches the table for all records
            // nested under them; getTableName returns null otherwise.
            String lstrTableName = getTableName(attributes);
            System.out.println("TableName:"+lstrTableName);
            if (lstrTableName != null)
                {
                gstrTableName = lstrTableName;
                }
            else if(gstrTableName.equalsIgnoreCase("am_product_family") ||gstrTableName.equalsIgnoreCase("am_product_family_versions"))
                {

                }
            else if(gstrTableName.equalsIgnoreCase("am_meta_applications"))
                {

                }
            else if(isFileArchive && gstrTableName.equalsIgnoreCase("xp_entities"))
                {

                }
            else if (attributes != null && attributes.getLength() > 0)
                {
                // Records carried as XML attributes are keyed by their element name and their
                // attributes replace the column list, ready for the insert below.
                gstrStatementLabel = qName;
                setAttributes(attributes);
                }

            // Reached for records whose columns came from XML attributes; records built from child
            // elements are inserted in endElement instead.
            if (gobjElementAttributes != null && gobjElementAttributes.size() > 0)
                {
                 // Logs each constraint record's columns at info level, so the exact values sent
                 // to am_meta_constraints appear in the log.
                 if(gstrTableName.equals("am_meta_constraints"))
                     {
                         String logString = "Tag: "+ qName + " Attributes: ";
                         for(Attribute attr : gobjElementAttributes)
                     {
                         logString = logString + attr.getName() +"="+attr.getValue()+" ";
                     }
                     gobjLogger.info(logString);
                     }
                // When the element is not itself a container tag for the current table, the table
                // is re-derived from the enclosing containers, in case gstrTableName still holds
                // an inner container's table.
                if(!gstrTableName.equalsIgnoreCase(tagTableMap.get(qName)))
                    {
                    // peek returns the name just pushed, and indexOf finds its first occurrence
                    // counting from the bottom, so the walk starts at the lowest copy of that
                    // name.
                    String topObj  = tableNamestack.peek();
                    int topIndex = tableNamestack.indexOf(topObj);
                    String lastTableName = tagTableMap.get(tableNamestack.peek());
                    // Walks down the stack until a name maps to a table; for the stack entities,
                    // entity the top entity has no mapping, so the walk reaches entities and
                    // yields xp_entities. With no mapped name, the index drops to -1 and
                    // lastTableName stays null.
                    while ( lastTableName == null && topIndex != -1)
                        {
                        lastTableName = tagTableMap.get(tableNamestack.get(topIndex));
                        topIndex--;
                        }
                    // A null result leaves gstrTableName unchanged.
                    if(lastTableName != null && !gstrTableName.equals(lastTableName))
                        {
                        gstrTableName = lastTableName;
                        }
                    }
                // One row is inserted per record, using the columns gathered by setAttributes
                // above.
                updateRecords();
                }
            }
        }

    public void endElement(final String uri, final String localName, final String qName) throws SAXException
        {
        // tagOpen marks that no element is open, once this one closes.
        tagOpen = false;

        // Only container tags pop the stack; the isEmpty check keeps an unmatched close from
        // throwing EmptyStackException.
        if(tagTableMap.get(qName) != null && !tableNamestack.isEmpty())
            {
            tableNamestack.pop();
            }
        // Attribute Name
        if (qName.startsWith(gstrCurrentElement + "_"))
            {
            // The column name is the text after the record name and underscore: closing
            // entity_description with text abc under record entity adds column description with
            // value abc.
            String lstrAttrName = qName.substring(gstrCurrentElement.length() + 1);
            gobjElementAttributes.add(new Attribute(lstrAttrName, tempVal));
            }
        // Table Name
        else if (qName.equals(gstrCurrentElement))
            {
            // A record whose columns all came from child elements is only complete at its own
            // closing tag, so it is inserted here.
            if (gobjElementAttributes != null && gobjElementAttributes.size() > 0)
                {
                // a record of child elements: its statement is kept under its element name too
                gstrStatementLabel = qName;
                updateRecords();
                }
            }
        }

    /**
     * Adds attributes to list for current element
     * @param iAttributes Attributes object
     */
    private void setAttributes(final Attributes iAttributes)
        {
        // A new list is created, so any values left from an earlier record are discarded; columns
        // keep the attributes' document order.
        gobjElementAttributes = new ArrayList<Attribute>();

        for (int i = 0; i < iAttributes.getLength(); i++)
            {
            gobjElementAttributes.add(new Attribute(iAttributes.getQName(i), iAttributes.getValue(i)));
            }
        }

    /**
     * Pulls out the table name
     * @param iAttributes
     * @return String database table name
     */
    private String getTableName(final Attributes iAttributes)
        {
        String lstrTableName = null;

        if (iAttributes != null && iAttributes.getLength() > 0)
            {
            // Returns the db_table_name value, or null when the element has attributes but none by
            // that name.
            lstrTableName = iAttributes.getValue("db_table_name");
            }
        return lstrTableName;
        }

    /**
     * Close all of the prepared statements in the hashtable.
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    private boolean closePstmtStructures()
        {
        // Closes every cached statement even if one fails, logging each failure and continuing
        // with the rest.
        Enumeration lobjPstmtStructures = gobjPstmtStructureTable.elements();

        while (lobjPstmtStructures.hasMoreElements())
            {
            try
                {
                ((PreparedStatementStructure) lobjPstmtStructures.nextElement()).getPreparedStatement().close();
                }
            catch (SQLException E)
                {
                gobjLogger.error("Failed to close all prepared statements: " + E.getMessage());
                }
            }

        // The result is true even when some closes failed.
        return true;
        }

    /**
     * Update and insert records into table.
     * @throws SAXException when update fails.
     */
    private void updateRecords() throws SAXException
        {
        try
            {
            // A null structure from a failed prepare makes executeStructure throw, which is
            // reported below as a failed update.
            PreparedStatementStructure lobjPstmtStructure = getPreparedStatementStructure();

            executeStructure(lobjPstmtStructure);
            // Clearing the columns and label after a successful insert stops endElement from
            // inserting the same record a second time and gives the next record an empty list.
            gobjElementAttributes.clear();
            gstrStatementLabel = "";
            }
        catch (Exception e)
            {
            e.printStackTrace();
            gobjLogger.error("update failed with exception: " + e.getMessage());
            // Throwing a SAXException stops the SAX parse, and parseDocument then rolls back the
            // whole import.
            throw new SAXException("update failed");
            }
        }

    /**
     * Gets PreparedStatementStructure. If the statement is not found in the hashtable, a new one is created.
     * @return PreparedStatementStructure
     */
    private PreparedStatementStructure getPreparedStatementStructure()
        {
        // Builds and caches an INSERT whose column order matches gobjElementAttributes. Because
        // the cache key is only the element name, every later record with that name must supply
        // the same columns in the same order, since values are bound by position.
        PreparedStatementStructure lobjPstmtStructure = null;
        String lstrColNames = "";
        String lstrColValues = "";

        // return if exists
        if ((lobjPstmtStructure = gobjPstmtStructureTable.get(gstrStatementLabel)) != null)
            {
            // A cached statement keeps the table and columns of the first record with this label,
            // even if gstrTableName has since changed.
            return lobjPstmtStructure;
            }

        try
            {
            ArrayList<TableColumn> lobjTableColumns = new ArrayList<TableColumn>();

            for (int i = 0; i < gobjElementAttributes.size(); i++)
                {
                // Attributes entity_id and entity_name on table xp_entities yield INSERT INTO
                // XP_ENTITIES(ENTITY_ID,ENTITY_NAME) VALUES (?,?).
                lobjTableColumns.add(new TableColumn(gobjElementAttributes.get(i).getName()));

                if (lstrColNames.equals(""))
                    {
                    lstrColNames = gobjElementAttributes.get(i).getName();
                    }
                else
                    {
                    lstrColNames += ("," + gobjElementAttributes.get(i).getName());
                    }

                if (lstrColValues.equals(""))
                    {
                    lstrColValues = "?";
                    }
                else
                    {
                    lstrColValues += ",?";
                    }
                }
            System.out.println("ColumNames:"+lstrColNames);
            System.out.println("Columvalues:"+lstrColValues);
            // The column list is handed to getTableColumnData before the statement is built;
            // executeStructure relies on each column's class name and SQL type when binding.
            getTableColumnData(lobjTableColumns);

            lobjPstmtStructure =
                    new PreparedStatementStructure(conn.prepareStatement("INSERT INTO " + gstrTableName.toUpperCase() + "(" +
                                                                         lstrColNames.toUpperCase() + ") VALUES (" + lstrColValues + ")"),
                                                   lobjTableColumns, gstrTableName);
            // Only successfully prepared statements are cached, so a failed prepare is tried again
            // for the next record with the same label.
            gobjPstmtStructureTable.put(gstrStatementLabel, lobjPstmtStructure);

            return lobjPstmtStructure;
            }
        catch (Exception e)
            {
            gobjLogger.error("Exception in getPreparedStatementStructure: " + e.getMessage());
            }
        // Returns null after logging when the statement could not be prepared or the column data
        // could not be read.
        return null;
        }


    /**
     * Inserts data into table
     * @param iobjPstmtStructure Prepared statement and table specific data.
     * @throws Exception if executing sql fails.
     */
    private void executeStructure(final PreparedStatementStructure iobjPstmtStructure) throws Exception
        {
        int keyColumnValue = Integer.MIN_VALUE;
        String keyColumnName = "";

        if (gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER"))
            {
            // On SQL Server, explicit values for identity columns need IDENTITY_INSERT on; the
            // finally block turns it off again on every path, including the early returns.
            setExplicitIdentityInsertON(iobjPstmtStructure.getTableName());
            }



        try
            {
            ArrayList<TableColumn> lobjColumnList = iobjPstmtStructure.getTableColumns();
            PreparedStatement pstmt = iobjPstmtStructure.getPreparedStatement();
            String applicationTableId = "";
            for (int i = 0; i < lobjColumnList.size(); i++)
                {
                TableColumn tableColumn = lobjColumnList.get(i);
                // The value at index i is bound to column i, so the record's column order must
                // match the cached statement's.
                String lstrColumnValue = gobjElementAttributes.get(i).getValue();
                if(gstrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES"))
                {
                    // AM_META_APPLICATION_TABLES is tracked by a composite key: application id 7
                    // and table id 12 give 7_12. This relies on META_APPLICATION_ID coming before
                    // META_TABLE_ID in the record.
                    if(tableColumn.getColumnName().equalsIgnoreCase("META_APPLICATION_ID"))
                        {
                        applicationTableId = lstrColumnValue;
                        }
                    if(tableColumn.getColumnName().equalsIgnoreCase("META_TABLE_ID"))
                        {
                        applicationTableId += "_" + lstrColumnValue;
                        // A key already seen in this run makes the method return before
                        // executeUpdate, so the duplicate row is not inserted.
                        if(!trackTable(gstrTableName,tableColumn,applicationTableId))
                            return;
                        }
                }
                else
                if(gstrTableName != null && i == 0)
                    {
                    // For every other table the first column's value is the tracking key, so
                    // records of tracked tables must list their key column first; for two
                    // AM_META_TABLES records both starting with 12, the second is skipped.
                    if(!trackTable(gstrTableName,tableColumn,lstrColumnValue))
                        {
                        return;
                        }
                    }

                System.out.println("TableColumn:"+tableColumn.getColumnName()+" "+ lstrColumnValue);
                // null, the literal text null in any case and an empty value are all stored as SQL
                // NULL; string columns use VARCHAR, others the column's own SQL type.
                if (lstrColumnValue == null || lstrColumnValue.equalsIgnoreCase("null") || lstrColumnValue.equals(""))
                    {
                    if (tableColumn.getColumnClassName().equals("java.lang.String"))
                        {
                        pstmt.setNull((i + 1), Types.VARCHAR);
                        }
                    else
                        {
                        pstmt.setNull(i + 1, tableColumn.getColumnDataType());
                        }

                    continue;
                    }

                // Each value is converted from the column's Java class name; a value that does not
                // parse throws here and fails the insert.
                if (tableColumn.getColumnClassName().equals("java.math.BigDecimal"))
                    {
                    pstmt.setBigDecimal(i + 1, new BigDecimal(lstrColumnValue));
                    }
                else if (tableColumn.getColumnClassName().equals("java.lang.Integer"))
                    {
                    pstmt.setInt(i + 1, Integer.parseInt(lstrColumnValue));
                    }
                else if (tableColumn.getColumnClassName().equals("java.lang.Short"))
                    {
                    pstmt.setShort(i + 1, Short.parseShort(lstrColumnValue));
                    }
                else if (tableColumn.getColumnClassName().equals("java.lang.Long"))
                    {
                    pstmt.setLong(i + 1, Long.parseLong(lstrColumnValue));
                    }
                else if (tableColumn.getColumnClassName().equals("java.lang.Float"))
                    {
                    pstmt.setFloat(i + 1, Float.parseFloat(lstrColumnValue));
                    }
                else if (tableColumn.getColumnClassName().equals("java.lang.String"))
                    {
                    pstmt.setString(i + 1, lstrColumnValue);
                    }
                else if (tableColumn.getColumnClassName().equals("java.sql.Date"))
                    {
                    // Date and timestamp values are both read as day-month-year text in the
                    // dd-MMM-yyyy pattern.
                    pstmt.setDate(i + 1, AMUtil.getSQLDate(lstrColumnValue, "dd-MMM-yyyy"));
                    }
                else if (tableColumn.getColumnClassName().equals("java.sql.Timestamp"))
                    {
                    pstmt.setTimestamp(i + 1, new Timestamp(AMUtil.getDate(lstrColumnValue, "dd-MMM-yyyy").getTime()));
                    }
                else
                    {
                    // A column class not handled above fails the record instead of binding it as a
                    // string.
                    throw new Exception("Type of the column '" + tableColumn.getColumnName() + "'" + " for class '" +
                                        tableColumn.getColumnClassName() + "'" + " for table '" + gstrTableName + "' is not found.");
                    }

                }
            pstmt.executeUpdate();

            }
        catch (Exception e)
            {
            System.out.println("Error:"+e.getMessage());
            // A unique violation on one of these four tables is skipped with a warning only when a
            // row with the same id and name already exists; the check looks for the lowercase text
            // unique in the driver's message.
            if ((e.getMessage().indexOf("unique") != -1 && (gstrTableName.equals("xa_schemas") || gstrTableName.equals("xa_tables") ||
                                                gstrTableName.equals("xp_dimensions") ||
                                                gstrTableName.equals("xp_dimension_parameters")) &&
                                isXARecordValid(iobjPstmtStructure.getTableColumns())))
                {
                gobjLogger.warn("Record in " + gstrTableName + " already exists. Skipping record.");
                }
            else
                {
                gobjLogger.error("Exception in executeStructure for table '" + gstrTableName + "': " + e.getMessage());
                throw e;
                }
            }
        finally
            {
            // if sqlserver, turn off explicit insert, also when a record already inserted is skipped
            if (gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER"))
                {
                // Runs after a successful insert, a skipped duplicate and a failure alike.
                setExplicitIdentityInsertOFF(iobjPstmtStructure.getTableName());
                }
            }
        }

    /**
     * Determines whether XA records are valid
     * @param iobjColumnList A list of table columns.
     * @return boolean whether records exists.
     * @throws SQLException
     */
    private boolean isXARecordValid(final ArrayList iobjColumnList) throws SQLException
        {
        boolean result = false;

        if (!gstrTableName.equals("xa_tables") && !gstrTableName.equals("xa_schemas") && !gstrTableName.equals("xp_dimensions") &&
            !gstrTableName.equals("xp_dimension_parameters"))
            {
            return result;
            }

        String id = "";
        String name = "";

        // get id and name from attribute structure
        for (int i = 0; i < iobjColumnList.size(); i++)
            {
            TableColumn tableColumn = (TableColumn) iobjColumnList.get(i);
            String lstrColumnValue = gobjElementAttributes.get(i).getValue();

            if (gstrTableName.equals("xa_tables"))
                {
                if (tableColumn.getColumnName().equals("table_id"))
                    {
                    id = lstrColumnValue;
                    }
                else if (tableColumn.getColumnName().equals("table_name"))
                    {
                    name = lstrColumnValue;
                    }
                }
            else if (gstrTableName.equals("xa_schemas"))
                {
                if (tableColumn.getColumnName().equals("schema_id"))
                    {
                    id = lstrColumnValue;
                    }
                else if (tableColumn.getColumnName().equals("schema_name"))
                    {
                    name = lstrColumnValue;
                    }
                }

            else if (gstrTableName.equals("xp_dimensions"))
                {
                if (tableColumn.getColumnName().equals("dimension_id"))
                    {
                    id = lstrColumnValue;
                    }
                else if (tableColumn.getColumnName().equals("dimension_name"))
                    {
                    name = lstrColumnValue;
                    }
                }
            else if (gstrTableName.equals("xp_dimension_parameters"))
                {
                if (tableColumn.getColumnName().equals("parameter_id"))
                    {
                    id = lstrColumnValue;
                    }
                else if (tableColumn.getColumnName().equals("parameter_name"))
                    {
                    name = lstrColumnValue;
                    }
                }
         }

        // Without both an id and a name the record cannot be matched, so the violation is treated
        // as a real error.
        if (id.equals("") || name.equals(""))
            {
            return false;
            }

        //test if id with name exists, if exists, then record is valid
        PreparedStatement lobjPstmt = null;

        if (gstrTableName.equals("xa_tables"))
            {
            lobjPstmt = conn.prepareStatement("select table_id from xa_tables where table_id = ? and table_name = ?");
            }
        else if (gstrTableName.equals("xa_schemas"))
            {
            lobjPstmt = conn.prepareStatement("select schema_id from xa_schemas where schema_id = ? and schema_name = ?");
            }
        else if (gstrTableName.equals("xp_dimensions"))
            {
            lobjPstmt = conn.prepareStatement("select dimension_id from xp_dimensions where dimension_id = ?" +
                                              " and dimension_name = ?");
            }
        else if (gstrTableName.equals("xp_dimension_parameters"))
            {
            lobjPstmt =
                    conn.prepareStatement("select parameter_id from xp_dimension_parameters where parameter_id = ?" +
                                          " and parameter_name = ?");
            }


        if (lobjPstmt == null)
            {
            return false;
            }

        // Both values are bound as strings; for xa_tables with table_id 5 and table_name ORDERS
        // the query returns a row only when that exact pair exists.
        lobjPstmt.setString(1, id);
        lobjPstmt.setString(2, name);
        ResultSet rs = lobjPstmt.executeQuery();

        if (rs.next())
            {
            result = true;
            }

        rs.close();
        lobjPstmt.close();

        // The id is logged only when a matching row was found and the record is about to be
        // skipped.
        if (result)
            {
            gobjLogger.warn("ID: " + id);
            }

        return result;
        }

    /**
     * Remembers the key value inserted for a tracked table.
     * @param tableName Table name
     * @param tableColumn Key Column
     * @param lstrColumnValue Key Value
     * @return false if the key was already inserted, else true
     */

     private boolean trackTable(String tableName, TableColumn tableColumn, String lstrColumnValue)throws Exception
     {
         if(isTableToBeTracked(gstrTableName.toUpperCase()))
             {
             if(isKeyAlreadyInserted(gstrTableName,tableColumn,lstrColumnValue))
                 {
                 return false;
                 }
             // The key is recorded before the insert runs, so a record whose insert then fails
             // still counts as seen.
             if(existingKeysMap.get(gstrTableName.toUpperCase()) == null)
                 {
                 existingKeysMap.put(gstrTableName.toUpperCase(),new ArrayList<String>());
                 existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
                 }
             else
                 {
                 existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
                 }
             }
         return true;
     }


    private boolean isTableToBeTracked(String tableName)
        {
        // Names are compared exactly, so callers pass the upper-cased table name to match the
        // static list.
        return tablesToBeTracked.contains(tableName);
        }

    //function returns true if key exists
    private boolean isKeyAlreadyInserted(String tableName,TableColumn tableColObj,String keyValue)
        {
        // Returns true only when this run has already recorded keyValue for the table; a table
        // with no recorded keys yet gives false.
        String key = getKeyForTable(gstrTableName);

        ArrayList<String> keyList = existingKeysMap.get(tableName.toUpperCase());
        if(keyList != null)
            {
            return keyList.contains(keyValue);
            }
        return false;
        }

    private String getKeyForTable(String gstrTableName)
    {
            // Returns null for tables without an entry, such as AM_META_APPLICATION_TABLES, which
            // is keyed by its composite value instead.
            return keyColumnsMap.get(gstrTableName.toUpperCase());
    }


    /**
     * Runs the loader standalone against an Oracle database over the thin JDBC driver, printing
     * failures to the console.
     */
    public static void main(final String[] iastrArgs)
        {
        Connection conn = null;

        try
            {
            Class.forName("oracle.jdbc.OracleDriver");
            conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ORCL", "DB_USER",
                                               "DB_PASSWORD");
            AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");

            lobjLogger.addConsoleWriter();
            // Auto-commit is off before the loader is built, so the constructor's deletes share
            // one transaction with the later inserts.
            conn.setAutoCommit(false);
           XPEntityLoader parser = new XPEntityLoader("c://Users/jdoe/Desktop/TEST/Copy Of 1DEM.xml", lobjLogger, conn);
            lobjLogger.info("running parse...");
            // runInsertParsing comes from AbstractLoader; construction has already deleted the
            // file's existing entity rows by this point.
            parser.runInsertParsing();
            lobjLogger.info("parse finished.");
        }
        catch (Exception E)
            {
            System.out.println("parse Failed..." + E.getMessage());
            }
        finally
            {
            if (conn != null)
                {
                try
                    {
                    // The connection is closed in every outcome, with close errors only printed.
                    conn.close();
                    }
                catch (Exception ex)
                    {
                    System.out.println("Error closing connection.");
                    }
                }

            }
        }

    // PreparedStatementStructure is a container for a prepared statement,
    // column metadata and the statement's table name.
    class PreparedStatementStructure
        {
        private PreparedStatement gobjPstmt;
        private ArrayList<TableColumn> gobjTableColumns;
        private String gstrTableName;

        public PreparedStatementStructure(final PreparedStatement iobjPstmt, final ArrayList<TableColumn> iobjTableColumns,
                                          final String istrTableName)
            {
            gobjPstmt = iobjPstmt;
            gobjTableColumns = iobjTableColumns;
            gstrTableName = istrTableName;
            }

        public PreparedStatement getPreparedStatement()
            {
            return gobjPstmt;
            }

        public ArrayList<TableColumn> getTableColumns()
            {
            return gobjTableColumns;
            }

        public String getTableName()
            {
            return gstrTableName;
            }
        }

    /**
     * Inner class used for storing an element's attribute.
     */
    class Attribute
        {
        private String gstrAttributeName;
        private String gstrAttributeValue;

        public Attribute(final String iastrAttributeName, final String iastrAttributeValue)
            {
            gstrAttributeName = iastrAttributeName;
            gstrAttributeValue = iastrAttributeValue;
            }

        public String getName()
            {
            return gstrAttributeName;
            }

        public String getValue()
            {
            return gstrAttributeValue;
            }
        }

    /**
     * Stack of element names used to find the nearest enclosing container tag that maps to a
     * table; pushed in startElement and popped in endElement.
     */
    Stack<String> tableNamestack = new Stack<String>();
    
    /**
     * Fills the static lookup tables once per class load; tracked tables and key columns are
     * upper-case, while the container tag to table names are lower-case.
     */
    static 
    {

        // Tables whose records are de-duplicated by key within a run; names must be upper-case
        // because lookups upper-case the table name first.
        tablesToBeTracked = new ArrayList<String>();
        tablesToBeTracked.add("AM_META_SCHEMAS");
        tablesToBeTracked.add("AM_META_TABLES");
        tablesToBeTracked.add("AM_META_COLUMNS");
        tablesToBeTracked.add("AM_META_CONSTRAINTS");
        tablesToBeTracked.add("AM_META_CONS_COLUMNS");
        tablesToBeTracked.add("AM_META_APPLICATION_TABLES");
        
        keyColumnsMap = new HashMap<String, String>();
        keyColumnsMap.put("AM_META_SCHEMAS","META_SCHEMA_ID");
        keyColumnsMap.put("AM_META_TABLES","META_TABLE_ID");
        keyColumnsMap.put("AM_META_COLUMNS","META_COLUMN_ID");
        keyColumnsMap.put("AM_META_CONSTRAINTS","META_CONSTRAINT_ID");
        keyColumnsMap.put("AM_META_CONS_COLUMNS","META_CONS_COLUMN_ID");
        
        // Maps container element names to the table their nested records go to; startElement
        // compares these ignoring case, while the stack walk compares exactly.
        tagTableMap = new HashMap<String, String>();
        tagTableMap.put("annotations","am_annotations");
        tagTableMap.put("entities","xp_entities");
        tagTableMap.put("entityTables","xp_entity_tables");       
        tagTableMap.put("entityOptimizationIndexes","xp_entity_optimization_idx");
        tagTableMap.put("entityConstraints","xp_entity_constraints");     
        tagTableMap.put("businessRules","xp_entity_business_rules");         
        tagTableMap.put("entityDimensions","xp_entity_dimension_rules");         
        tagTableMap.put("additionalDrivingTables","xp_entity_driving_tables_ext");
        tagTableMap.put("lovTables","am_lov_tables");
        tagTableMap.put("lovs","am_lovs");
        tagTableMap.put("metaApplicationTables","am_meta_application_tables");
        tagTableMap.put("metaApplications","am_meta_applications");
        tagTableMap.put("metaSchemas","am_meta_schemas");
        tagTableMap.put("metaTableColumns","am_meta_columns");
        tagTableMap.put("metaTableConstraintColumns","am_meta_cons_columns");
        tagTableMap.put("metaTableConstraintProducts","am_meta_constraint_products");
        tagTableMap.put("metaTableConstraints","am_meta_constraints");
        tagTableMap.put("metaTables","am_meta_tables");
        tagTableMap.put("productFamilies","am_product_family");
        tagTableMap.put("productFamilyVersions","am_product_family_versions");
        tagTableMap.put("statements","am_meta_sql_statements");
        tagTableMap.put("dimensions","xp_dimensions");
        tagTableMap.put("xpdimensionParams","xp_dimension_parameters");


    }


    
    /**
     * Returns true as soon as a line starting with the entityRefTables tag is found, and false
     * when the file has no such line; the readers are closed in every case.
     */
    private boolean checkIfFileAchive(File files) throws Exception
    {
    
            FileReader fo=null;
            BufferedReader bfo=null;
            boolean isFileArchive=false;

    try{
        fo=new FileReader(files);
        bfo=new BufferedReader(fo);
        String line=null;

        int lineCount = 0;
        while((line=bfo.readLine()) !=null && lineCount <=20)
                    {
                // The tag must begin the line exactly, so an indented entityRefTables element is
                // not detected.
                if(line.startsWith("<entityRefTables"))
                    {
                    isFileArchive = true;
                    break;
                    }
                 }
    }
        finally
        {
        if (bfo != null)
            bfo.close();
        if (fo!= null)
            fo.close();
        }
              return isFileArchive;
    }

    }
