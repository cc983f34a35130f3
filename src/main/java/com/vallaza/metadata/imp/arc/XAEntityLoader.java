package com.vallaza.metadata.imp.arc;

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
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* Extends the <b>AbstractLoader</b> class for the purpose of parsing an entity XML export
* and inserting its records into a database.
*/
public class XAEntityLoader extends AbstractLoader
{
  //This class intends to improve performance by creating one prepared statement for a given element
  //and then re-using the same prepared statement when iterating through table attributes.
  //the hashtable below will contain a map of prepared statement objects for each element.
  private String   gstrStatementLabel;  //this string holds the element name used as key of the current prepared statement.
  private String   gstrCurrentElement;  //this string holds the parsed element that needs to maintain statefulness,
                                        //so that nested <element>_<attribute> children can be assigned to it.
  private Hashtable gobjPstmtStructureTable; //a table will map all prepared statements on a per element basis.
  private ArrayList gobjElementAttributes; //holds attributes for current statement.
  private boolean isFileArchive = false;

  private static ArrayList<String> tablesToBeTracked = new ArrayList<String>();
  private static HashMap<String, String> keyColumnsMap = new HashMap<String, String>();

  private ArrayList removedStartElements = new ArrayList();
  private ArrayList removedEndElements = new ArrayList();

  //this will have the mappings for tables which needs to be tracked to
  //key tracking column values. Only the table which has the same value in these columns
  //in different records of the same table will be tracked, ie insertion will be skipped
  private HashMap<String, ArrayList<String>> existingKeysMap = new HashMap<String, ArrayList<String>>();
  
  /**
  * Initializes this class by passing the XML document that needs to be parsed and
  * a logger to log any messages.  This constructor also creates the prepared statement
  * table that is used for all statements inserted into the DB.
  * @param istrFilePath XML file to parse.
  * @param iobjLogger  Logger used to log messages.
  */
  public XAEntityLoader( String istrFilePath, AMLogging iobjLogger, Connection conn)
  {
    
    super( istrFilePath, iobjLogger, conn);
    gobjPstmtStructureTable = new Hashtable();
    try 
    {
    	deleteExistingPfvData(istrFilePath,iobjLogger,conn);
    } 
    catch (Exception e) 
    {
    	throw new RuntimeException(e);
    }
    disableImport();
  }
  
  /**
   * Removes the existing data of the entities contained in the passed file
   * before they are imported again.
   * @param istrFilePath XML file to read the entity ids from.
   * @param lobjLogger Logger used to log messages.
   * @param conn Connection used for the deletes.
   * @throws Exception if reading the file or a delete fails.
   */
  private void deleteExistingPfvData(String istrFilePath, AMLogging lobjLogger, Connection conn) throws Exception 
  {
	  boolean isArchiveEntity = false,
	              isSubsetEntity = true,
	              isPrivacyEntity = false;
	    // read the file and get the entityId. 
	    FileReader fo = null;
	    BufferedReader bfo = null;
	    ArrayList<Long> entityIds = new ArrayList<Long>();
	    File file = new File(istrFilePath);
	    isFileArchive = checkIfFileAchive(file);
	    try 
	    {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null;
			int lineCount = 0;
			while (((line = bfo.readLine()) != null) && (lineCount <= 36)) 
			{
				if(line.contains("<entities db_table_name=\"xs_entities\"") )
				{
		              isArchiveEntity       = false;
		              isPrivacyEntity = true;
		              isSubsetEntity = false;
		              break;
				}
				else if (line.contains("<entities db_table_name=\"xa_entities\"") ) 
				{
		              isArchiveEntity = true;
		              isPrivacyEntity = false;
		              isSubsetEntity = false;
				}
				if (line.startsWith("<entity entity_id=")) 
				{
					entityIds.add(Long.parseLong(line.substring(19, line.indexOf("\" entity_name="))));
				}
			}
		} 
		finally 
		{
			if (bfo != null) 
			{
				bfo.close();
			}
			if (fo != null) 
			{
				fo.close();
			}

		}
	    AMConnection amConn = new AMConnection(conn);
	    XAEntityRemover xer = new XAEntityRemover(file.getAbsolutePath(), lobjLogger, amConn);
	    ArrayList<String> deleteSqlList = new ArrayList<String>();
	    if(isFileArchive)
	    {
	        deleteSqlList.add("DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID = ?");
	        deleteSqlList.add("DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_ID = ?");
	        lobjLogger.debug("Invoking XML EntityRemover for delete on file "+file.getName());
	        xer.xaXMLEntityRemove();
	        PreparedStatement pstmt = null;
	        String deleteSql = "";
	        try 
	        {
	    	  for (Long l : entityIds) 
	    	  {
	    	    long entityId = l;
	    	    lobjLogger.debug("Deleting records for entityId=" + entityId);
	    	    for (String deleteSqltemp : deleteSqlList) {
	    	      deleteSql = deleteSqltemp;
	    	      pstmt = conn.prepareCall(deleteSql);
	    	      pstmt.setLong(1, entityId);
	    	      pstmt.executeUpdate();
	    	      pstmt.close();
	    	    }
	    	  }
	    	} catch (Exception e) 
	    	{
	    	  if (deleteSql != null) 
	    	  {
	    	    lobjLogger.debug("Error occured while executing " + deleteSql);
	    	  }
	    	  throw e;
	    	} finally 
	    	{
	    	  if (pstmt != null) {
	    	    pstmt.close();
	    	  }
	    	}
	    } else
	    {
	    	deleteSqlList.add("DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_XREF_MAPPING_ID IN (SELECT SQL_XREF_MAPPING_ID FROM XA_SQL_XREF_MAPPINGS xsxm, XA_INTERIMS xi WHERE xsxm.INTERIM_ID = xi.INTERIM_ID AND xi.ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_SQL_XREF_MAPPINGS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_INTERIM_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_INTERIMS WHERE ENTITY_ID = ?");
	    	deleteSqlList.add("DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE ENTITY_PARAM_ID IN (SELECT ENTITY_PARAM_ID FROM XA_ENTITY_PARAMS XEP WHERE XEP.ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_ENTITY_STEP_API_PARAMS WHERE ENTITY_STEP_ID IN (SELECT ENTITY_STEP_ID FROM XA_ENTITY_STEPS XES WHERE XES.ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_ENTITY_TABLES WHERE ENTITY_ID = ?");
	    	deleteSqlList.add("DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_ID = ?");
	    	deleteSqlList.add("DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID = ?");
	    	deleteSqlList.add("DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_ID IN (SELECT EXT_COL_ID FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = ?)");
	    	deleteSqlList.add("DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = ?");
	    	deleteSqlList.add("DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID = ?");
	    	deleteSqlList.add("DELETE FROM XA_ENTITIES WHERE ENTITY_ID = ?");
	    	lobjLogger.debug("Invoking EntityRemover for delete on file "+file.getName());
	        if(isArchiveEntity)
	    	  xer.xaEntityRemove();
	        PreparedStatement pstmt = null;
	        String deleteSql = "";
	        try 
	        {
	    	  for (Long l : entityIds) 
	    	  {
	    	    long entityId = l;
	    	    lobjLogger.debug("Deleting records for entityId=" + entityId);
	    	    for (String deleteSqltemp : deleteSqlList) {
	    	      deleteSql = deleteSqltemp;
	    	      pstmt = conn.prepareCall(deleteSql);
	    	      pstmt.setLong(1, entityId);
	    	      pstmt.executeUpdate();
	    	      pstmt.close();
	    	    }
	    	  }
	    	  deleteSql=null;
	    	  
	    	  if(isSubsetEntity)
		          {
		              SubsetRemover ser = new SubsetRemover(file.getAbsolutePath(),lobjLogger,amConn);
		              ser.xaEntityRemove();
		          }
	    	  if(isPrivacyEntity)
	              {
	    		  XsEntityRemover xsr = new XsEntityRemover(file.getAbsolutePath(),lobjLogger,amConn);
	    		  xsr.xaEntityRemove();
	              }
	    	} catch (Exception e) 
	    	{
	    	  if (deleteSql != null) 
	    	  {
	    	    lobjLogger.debug("Error occured while executing " + deleteSql);
	    	  }
	    	  throw e;
	    	} finally 
	    	{
	    	  if (pstmt != null) {
	    	    pstmt.close();
	    	  }
	    	}
		}
	  }
  
  
  /**
  * Retrieves the absolute path of the component_format.xsd file
  * used to validate the XML.
  * @return Absolute path of the component_format.xsd file.
  */
  protected String getSchemaFilePath( )
  {
    return (SCHEMA_DIR + File.separatorChar + "component_format.xsd");
  }
  
  /**
  * Parses the passed XML file and maps each XML tag to
  * a database table so that an insert can be created.
  * @param sp Configured SAXParser used to parse the component information.
  * @return boolean indicating if the parse was successful.
  */
  protected boolean parseDocument( SAXParser sp )
  {           
    try
    {
      createSQLIdentityStatement( );
      conn.setAutoCommit(false);
      if( lobjXMLFile != null )
        sp.parse( lobjXMLFile, this);
      else
        sp.parse( new File( gstrFilePath ), this);
        
      closeSQLIdentityStatement( );
      if( !closePstmtStructures( ) ) //close these statements after parsing
        throw new Exception( "Failed to close prepared Statements." );
    }
    catch( Exception e )
    {
      gobjLogger.error("Error in " + this.getClass( ).getName( ) + ".parseDocument(): " + e.getMessage(),e);
      try
      {
        conn.rollback();
      }
      catch( Exception e2 )
      {
        gobjLogger.error("Error in " + this.getClass( ).getName( ) + ".parseDocument():Rollback failed. " + e.getMessage());
      }
      return (false);
    }
      
    return( true );
  }
 
  /**
  * @see org.xml.sax.helpers.DefaultHandler#startElement(String,String,String,Attributes)
  */
  public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
  {

	  // reset current value string
	  tempVal = "";
	  tagOpen = true; // The tag is open
	  
	  // Elements named <currentElement>_<attribute> carry attribute values of the current
	  // element; they are collected in endElement and do not start a new record here.
	  if ( !qName.startsWith(
			    gstrCurrentElement + "_" ) )
	  {
		  // a record still pending from its start tag is inserted before a new element begins
		  if( gobjElementAttributes != null && gobjElementAttributes.size( ) > 0 )
			  updateRecords( );
		  gstrCurrentElement = qName;
		  // the table in effect outside this element; endElement restores it
		  tableNamestack.push(gstrTableName);
		  String lstrTableName = getTableName( attributes );
		  
		  if( lstrTableName != null )
		  {
			  gstrTableName = lstrTableName;
		  }
		  else if(!gstrTableName.equalsIgnoreCase("am_product_family") && 
				  !gstrTableName.equalsIgnoreCase("am_product_family_versions") && 
				  !gstrTableName.equalsIgnoreCase("am_meta_applications") &&
				  !(isFileArchive && gstrTableName.equalsIgnoreCase("xa_entities"))
				  && (attributes != null && attributes.getLength()>0)
			  )
		  {          
			  //only elements with attributes start a new statement
			  gstrStatementLabel = qName;
			  setAttributes(attributes);
		  }
		  
		  if( gobjElementAttributes != null && gobjElementAttributes.size( ) > 0 ) {
			  
			  if (gstrTableName.equals("am_meta_constraints"))
			  {
				  String logString = "Tag: " +qName + " Attributes: ";
				  for (Iterator it = gobjElementAttributes.iterator(); it.hasNext();){
					  Attribute attr = (Attribute)it.next();
					  logString += (attr.getName() + "=" + attr.getValue() + (" "));
				  }
				  gobjLogger.info(logString);
			  }	              
		  }
	  }
  }
  
  /**
  * This method is invoked when the end of an element is reached.  
  * <ul>
  *   <li>If the element is the end of the current element context,
  *       the insert is executed and the current element context is cleared.</li>
  *   <li>If the element is a qualified form of the current context (ie, it is a 
  *       sub attribute of the current context, 'parent_child') then the attribute is added
  *       to the current element context.  No insert is done here because the insert
  *       only occurs at the end of the element context.</li>
  * </ul>
  * @see org.xml.sax.helpers.DefaultHandler#endElement(String,String,String)
  */
  public void endElement( String uri, String localName, String qName ) throws SAXException
  { 
	    
	  tagOpen = false;
	
    // This deals with a tag that is the end of a qualified form of another tag.
    // See comment in startElement.
    if( qName.startsWith( gstrCurrentElement + "_" ) )
    {
      String lstrAttrName = qName.substring( gstrCurrentElement.length()+1 ); 
                          //strip the parent name and the underscore to get the column name
      gobjElementAttributes.add( new Attribute( lstrAttrName, tempVal ) );
    }
    else if( qName.equals( gstrCurrentElement ) )
    {
      if( gobjElementAttributes != null && gobjElementAttributes.size( ) > 0 )
      {
        // a record of child elements: its statement is kept under its element name too
        gstrStatementLabel = qName;
        updateRecords( );
      }
    }

    // an element that startElement pushed ends: the table of the enclosing list applies again
    if( !qName.startsWith( gstrCurrentElement + "_" ) && !tableNamestack.isEmpty() )
      gstrTableName = tableNamestack.pop();
  }
  
  /**
  * Creates a list from the passed <code>Attributes</code>
  * and assigns it to gobjElementAttributes. This is used to
  * store the column names and values to create the insert.
  * @param iAttributes attribute parameter passed from startElement call.
  */
  private void setAttributes( Attributes iAttributes )
  {
    gobjElementAttributes = new ArrayList( );
    
    for( int i = 0; i < iAttributes.getLength(); i++ )
    {
      gobjElementAttributes.add( new Attribute( iAttributes.getQName( i ), iAttributes.getValue( i ) ) );
    }
  }
  
  /**
  * Retrieves the value of db_table_name which is the name of the table that record should be
  * inserted into. 
  * @param iAttributes attribute parameter passed from startElement call.
  */
  private String getTableName( Attributes iAttributes )
  {
    String lstrTableName = null;

    if( iAttributes != null && iAttributes.getLength( ) > 0 )
    {
      lstrTableName = iAttributes.getValue("db_table_name");
    }
    
    return( lstrTableName );
  }
      
  private boolean closePstmtStructures( )
  {
    Enumeration lobjPstmtStructures = gobjPstmtStructureTable.elements( );
    while( lobjPstmtStructures.hasMoreElements( ) )
    {
      try
      {
        ((PreparedStatementStructure) lobjPstmtStructures.nextElement( )).getPreparedStatement( ).close( );
      }
      catch( SQLException e )
      {
        gobjLogger.error("Failed to close all prepared statements: " + e.getMessage());
      }
    }
    
    return( true );
  }
  
  private void updateRecords( ) throws SAXException
  {
    PreparedStatementStructure lobjPstmtStructure;
    
    try
    {
      lobjPstmtStructure = getPreparedStatementStructure( );
      executeStructure( lobjPstmtStructure );
      gobjElementAttributes.clear( );
      gstrStatementLabel = "";
    }
    catch( Exception e )
    {
      gobjLogger.error("update failed with exception: " + e.getMessage());
      throw new SAXException("update failed");
    }
    
    return;
  }
  
  private PreparedStatementStructure getPreparedStatementStructure( )
  {
    PreparedStatementStructure lobjPstmtStructure = null;
    String lstrColNames = "";
    String lstrColValues = "";
    
    if( ( lobjPstmtStructure = (PreparedStatementStructure) gobjPstmtStructureTable.get( gstrStatementLabel ) ) != null )
    {
      return lobjPstmtStructure;
    }
    
    try
    {
      ArrayList lobjTableColumns = new ArrayList( );
      
      for( int i = 0; i < gobjElementAttributes.size( ); i++ )
      {
        lobjTableColumns.add( new TableColumn( ((Attribute)gobjElementAttributes.get( i )).getName( ) ) );
        if( lstrColNames.equals( "") )
        {
          lstrColNames = ((Attribute)gobjElementAttributes.get( i )).getName( );
        }
        else
        {
          lstrColNames = lstrColNames + "," + ((Attribute)gobjElementAttributes.get( i )).getName( );
        }
        if( lstrColValues.equals( "" ) )
        {
          lstrColValues = "?";
        }
        else
        {
          lstrColValues = lstrColValues + ",?";
        }
      }
      
      getTableColumnData( lobjTableColumns );
      lobjPstmtStructure = new PreparedStatementStructure( conn.prepareStatement( "INSERT INTO " + gstrTableName.toUpperCase( ) + "(" + lstrColNames.toUpperCase( ) + ") VALUES (" + lstrColValues + ")" ), lobjTableColumns , gstrTableName );
      gobjPstmtStructureTable.put( gstrStatementLabel, lobjPstmtStructure );
      
      return lobjPstmtStructure;
    }
    catch( Exception e )
    {
      gobjLogger.error("Exception in getPreparedStatementStructure: " + e.getMessage() );
      return null;
    }
  }
  
    private void executeStructure( PreparedStatementStructure iobjPstmtStructure ) throws Exception
    {
        int keyColumnValue = Integer.MIN_VALUE;
        String keyColumnName = "";
        
        if(gstrDBType!=null && gstrDBType.equalsIgnoreCase("SQLSERVER"))
         {
            setExplicitIdentityInsertON(iobjPstmtStructure.getTableName());
         }
        try
        {
          
            ArrayList lobjColumnList = iobjPstmtStructure.getTableColumns( );
            PreparedStatement pstmt = iobjPstmtStructure.getPreparedStatement( );

    String applicationTableId = "";
            for( int i = 0; i < lobjColumnList.size( ); i++ )
            {
                TableColumn tableColumn = (TableColumn)lobjColumnList.get( i );
                String lstrColumnValue = ((Attribute)gobjElementAttributes.get( i )).getValue( );
                
                if (gstrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES"))
                {
                  if (tableColumn.getColumnName( ).equalsIgnoreCase("META_APPLICATION_ID"))
                  {
                    applicationTableId = lstrColumnValue;
                  }
                  if (tableColumn.getColumnName( ).equalsIgnoreCase("META_TABLE_ID"))
                  {
                    applicationTableId += "_" + lstrColumnValue;
                    if (!trackTable(gstrTableName, tableColumn, applicationTableId))
                      return;
                  }
                }
      
                else if(gstrTableName != null){
                        //Skip the record if a record with the same key was already imported.
                        if (i == 0) //only the first column is checked, it is assumed to be the key column
                        {
                                if (!trackTable(gstrTableName, tableColumn, lstrColumnValue))
                                {
                                        return; 
                                }
                        }
                }
      
                if( ( lstrColumnValue != null ) && ( !lstrColumnValue.equalsIgnoreCase("null") ) && ( !lstrColumnValue.equals( "" ) ) )
                {
      
      
                    if( tableColumn.getColumnClassName( ).equals( "java.math.BigDecimal" ) )
                    {
                        pstmt.setBigDecimal(i+1,new BigDecimal(lstrColumnValue));
                    }
                    else if( tableColumn.getColumnClassName( ).equals( "java.lang.Integer" ) )
                    {
                        pstmt.setInt(i+1,Integer.parseInt(lstrColumnValue));
                    }
                    else if( tableColumn.getColumnClassName( ).equals( "java.lang.Short" ) )
                    {
                        pstmt.setShort(i+1,Short.parseShort(lstrColumnValue));
                    }
                    else  if( tableColumn.getColumnClassName( ).equals( "java.lang.Long" ) )
                    {
                      pstmt.setLong(i+1,Long.parseLong(lstrColumnValue));
                    }
                    else if( tableColumn.getColumnClassName( ).equals( "java.lang.Float" ) )
                    {
                        pstmt.setFloat(i+1,Float.parseFloat(lstrColumnValue));
                    }
                    else if( tableColumn.getColumnClassName( ).equals( "java.lang.String" ) )
                    {
                        pstmt.setString( i+1, lstrColumnValue );
                    }
                    else if( tableColumn.getColumnClassName( ).equals( "java.sql.Date" ) )
                    {
                        pstmt.setDate(i+1, AMUtil.getSQLDate(lstrColumnValue,"dd-MMM-yyyy"));
                    }
                    else if( tableColumn.getColumnClassName( ).equals( "java.sql.Timestamp" ) )
                    {
                        pstmt.setTimestamp(i+1, new Timestamp(AMUtil.getDate(lstrColumnValue,"dd-MMM-yyyy").getTime()));
                    }
                    else
                        throw new Exception( "Type of the column '" + tableColumn.getColumnName( ) + "'" + " for class '" + tableColumn.getColumnClassName( ) + "'" + " for table '" + gstrTableName + "' is not found." );
                }
                else
                {
                    if( tableColumn.getColumnClassName( ).equals( "java.lang.String" ) )
                    pstmt.setNull( i+1, Types.VARCHAR );
                    else
                    pstmt.setNull(i+1,tableColumn.getColumnDataType());
                } //if-else
            }

            pstmt.executeUpdate( );
        }
        catch( Exception e )
        {
            if(e.getMessage() != null && e.getMessage().indexOf("unique") != -1  && (gstrTableName.equals("xa_schemas") || gstrTableName.equals("xa_tables"))) {
                if(isXARecordValid(iobjPstmtStructure.getTableColumns())) {
                    gobjLogger.warn("Record in " + gstrTableName +" already exists. Skipping record.");
                } else {
                    gobjLogger.error("Exception in executeStructure for table '" + gstrTableName + "': " + e.getMessage() );
                    throw e;
                }
            } else {
                gobjLogger.error("Exception in executeStructure for table '" + gstrTableName + "': " + e.getMessage() );
                throw e;
            }
        }

        finally
        {
            if(gstrDBType!=null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
                setExplicitIdentityInsertOFF(iobjPstmtStructure.getTableName());
            }
        }
    }
    
    private boolean isXARecordValid(ArrayList iobjColumnList) throws SQLException {
        boolean result = false;
    
    if(!gstrTableName.equals("xa_tables") && !gstrTableName.equals("xa_schemas")) {
            return false;
        }
    
    String id = "";
    String name = "";
    
        for( int i = 0; i < iobjColumnList.size( ); i++ )
        {
            TableColumn tableColumn = (TableColumn)iobjColumnList.get( i );
            String  lstrColumnValue = ((Attribute)gobjElementAttributes.get( i )).getValue( );
            
            if(gstrTableName.equals("xa_tables")) {
                if(tableColumn.getColumnName().equals("table_id")) {
                    id = lstrColumnValue;
                } else if(tableColumn.getColumnName().equals("table_name")) {
                    name = lstrColumnValue;
    }
            } else if(gstrTableName.equals("xa_schemas")) {
                if(tableColumn.getColumnName().equals("schema_id")) {
                    id = lstrColumnValue;
                } else if(tableColumn.getColumnName().equals("schema_name")) {
                    name = lstrColumnValue;
                }
            }
        }
        
        if(!id.equals("") && !name.equals("")) { //should have gathered both these details
            PreparedStatement lobjPstmt = null;
            
            if(gstrTableName.equals("xa_tables"))
                lobjPstmt = conn.prepareStatement("select table_id from xa_tables where table_id = ? and table_name = ?");
            else if(gstrTableName.equals("xa_schemas"))
                lobjPstmt = conn.prepareStatement("select schema_id from xa_schemas where schema_id = ? and schema_name = ?");
            
            if(lobjPstmt == null)
                return false;
            
            lobjPstmt.setBigDecimal(1, new BigDecimal(id));
            lobjPstmt.setString(2, name);
                
            ResultSet rs = lobjPstmt.executeQuery();   
            if(rs.next())
                result = true;
                
                rs.close();
                lobjPstmt.close();
        if(result == true)
            gobjLogger.warn("ID: " + id);
            
            return result;
        }
        
        return false;
    }
    

	private boolean trackTable(String tableName, TableColumn tableColumn,
			String lstrColumnValue) throws Exception {
		if (isTableToBeTracked(gstrTableName.toUpperCase()) == true) {
                            if (isKeyAlreadyInserted(gstrTableName, tableColumn, lstrColumnValue)) {
                                return false;
                            } else {

                        if(existingKeysMap.get(gstrTableName.toUpperCase()) == null) {
                            existingKeysMap.put(gstrTableName.toUpperCase(), new ArrayList<String>());
                            existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
                        } else {
                            existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
                        }
			            }                            
        }
	        else return true;
		return true;
	}

	private boolean isTableToBeTracked(String tableName) {
        return tablesToBeTracked.contains(tableName);
    }

	private boolean isKeyAlreadyInserted(String tableName, TableColumn tableColObj, String keyValue) {
        String tableColName = getKeyForTable(gstrTableName);
        ArrayList keyList = existingKeysMap.get(tableName.toUpperCase());
        
        if(keyList != null)
        {
            return keyList.contains(keyValue);
        }
        else
            return false;
    }

	private String getKeyForTable(String gstrTableName) {
        return keyColumnsMap.get(gstrTableName.toUpperCase());
    }


    static
    {
        tablesToBeTracked.add("AM_META_SCHEMAS");
        tablesToBeTracked.add("AM_META_TABLES");
        tablesToBeTracked.add("AM_META_COLUMNS");
        tablesToBeTracked.add("AM_META_CONSTRAINTS");
        tablesToBeTracked.add("AM_META_CONS_COLUMNS");
        tablesToBeTracked.add("AM_META_APPLICATION_TABLES");
      
        keyColumnsMap.put("AM_META_SCHEMAS","META_SCHEMA_ID");
        keyColumnsMap.put("AM_META_TABLES","META_TABLE_ID");
        keyColumnsMap.put("AM_META_COLUMNS","META_COLUMN_ID");
        keyColumnsMap.put("AM_META_CONSTRAINTS","META_CONSTRAINT_ID");
        keyColumnsMap.put("AM_META_CONS_COLUMNS","META_CONS_COLUMN_ID");

    }


    public static void main(String[] args) 
        {
        
        String istrFilePath = "c:/EntityExtractor.xml";
        
       Connection conn = null;
       try 
       {
           Class.forName("oracle.jdbc.OracleDriver");
           conn = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:DEHOME", "<user>", "<password>");
                      
           AMLogging lobjLogger = AMLogManager.createLogger( "METADATA_MOVER_LOGGER" );
           lobjLogger.addConsoleWriter( );
           
           boolean blnCommitEnabled = false;

           conn.setAutoCommit(blnCommitEnabled);
           XAEntityLoader parser = new XAEntityLoader (istrFilePath,lobjLogger,conn);
           lobjLogger.info("running parse...");
           parser.runInsertParsing();
           lobjLogger.info("parse finished.");
       }
       catch (Exception e)
       {
           System.out.println("parse Failed..." +e.getMessage());
       }
       finally
       {
           if(conn!=null)
           {
               try
               {
                   conn.close();
               }catch(Exception e){System.out.println("Error closing connection.");}
           }
       }
    }
     
  
  class Attribute
  {
    private String attributeName, attributeValue;
    
    public Attribute( String iattributeName, String iattributeValue )
    {
      attributeName = iattributeName;
      attributeValue = iattributeValue;
    }
    
    public String getName( )
    {
      return attributeName;
    }
    
    public String getValue( )
    {
      return attributeValue;
    }
  }
  
  class PreparedStatementStructure
  {
    private PreparedStatement gobjPstmt;
    private ArrayList gobjTableColumns;
    private String gstrTableName;
    
    public PreparedStatementStructure( PreparedStatement iobjPstmt, ArrayList iobjTableColumns, String istrTableName )
    {
      gobjPstmt = iobjPstmt;
      gobjTableColumns = iobjTableColumns;
      gstrTableName = istrTableName;
    }
    
    public PreparedStatement getPreparedStatement( )
    {
      return gobjPstmt;
    }
    
    public ArrayList getTableColumns( )
    {
      return gobjTableColumns;
    }

    public String getTableName( )
    {
      return gstrTableName;
    }
  }
  
      
    	Stack<String> tableNamestack = new Stack<String>();
  
  /**
   * Checks whether the passed file contains an entityRefTables element.
   * @param file XML file to check.
   * @return true if the element was found.
   * @throws Exception if the file cannot be read.
   */
  private boolean checkIfFileAchive(File file) throws Exception {
		FileReader fo = null;
		BufferedReader bfo = null;
		boolean isFileArchive = false;
		try 
		{
			fo = new FileReader (file);
			bfo = new BufferedReader(fo);
			String line = null;
			int lineCount = 0;
			while (((line = bfo.readLine()) != null) && (lineCount <= 20)) 
			{
				if (line.startsWith("<entityRefTables")) 
				{
					isFileArchive = true;
					break;
				} 
			}
		}
		finally 
		{
			if (bfo != null) 
			{
				bfo.close();
			}
			if (fo != null) 
			{
				fo.close();
			}

		}
		return isFileArchive;
	}
  private void disableImport(){
      removedStartElements.add("xa_ref_display_columns");
      removedStartElements.add("xa_ref_columns");
      removedEndElements.add("refColumn");
      removedEndElements.add("refColumns");
      removedEndElements.add("refDisplayColumn");
      removedEndElements.add("refDisplayColumns");
  }

  
}
