package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AMClobDataLoader extends AbstractLoader {
   
    private ArrayList lobjColumnList;       // list of columns to be inserted
    private ArrayList lobjValueList;        // list of all the column values
    private ArrayList lobjKeyNamesList;     // list of key columns to be deleted
    private ArrayList larrTempValues;       // individual row inside a record
    
    private int gintMaxRows;                // maximum no. of rows to be commited in one go
    private boolean firstRow = false;       // flag indicating the first row in <table> element
                                            // and used to set up the preparedStatement for insert
    private PreparedStatement pstmtInsert = null;
    private PreparedStatement pstmtDelete = null;
    private int counter = 0 ;
    private HashMap<List<String>,String> clobMap = null;

    // constructor
    public AMClobDataLoader(String istrFilePath, int iintMaxRows, AMLogging iobjLogger, Connection conn) {
        super(istrFilePath, iobjLogger, conn);
        lobjColumnList = new ArrayList();
        lobjValueList = new ArrayList();
        larrTempValues = new ArrayList();
        lobjKeyNamesList = new ArrayList();
        firstRow = false;
        String interval = System.getProperty("commit.interval");
        if(interval!=null){
            try{
                gintMaxRows = Integer.parseInt(interval);
            }catch (NumberFormatException nfe)
            {
              throw new RuntimeException("commit.interval should be a numeric value",nfe);
            }
        }else{
                gintMaxRows = iintMaxRows;
        }
    }

    protected String getSchemaFilePath() {
        return SCHEMA_DIR + File.separatorChar + "shared_format" + ".xsd";
    }
  
    protected boolean parseDocument(SAXParser sp) {

      boolean lintResult = true;
      
      try {
          // Creating Identity statements
          createSQLIdentityStatement();
          
          // Turn on transactions
          conn.setAutoCommit(false);
          
          // Finally parse the XML file
          if (lobjXMLFile != null) {
              // Parse the content from an InputStream
              sp.parse(lobjXMLFile, this);
          }
          else {
              // Parse the contents of an XML file
              sp.parse(new File(gstrFilePath), this);
          }
          
          if(pstmtInsert == null){
               throw new Exception("No data found in file for Shared Import.");
          }
          
          // Closing Identity statements
          closeSQLIdentityStatement();
      } catch (SAXException se) {
          String lstrMessage = "Error in " + getClass().getName() + ".parseDocument(): " + se.getMessage();
          gobjLogger.error(lstrMessage, se);
          lintResult = false;
      } catch (IOException ie) {
          String lstrMessage = "Error in " + getClass().getName() + ".parseDocument(): " + ie.getMessage();
          gobjLogger.error(lstrMessage, ie);
          lintResult = false;
      }
      catch (Exception e) {
          String lstrMessage = "Error in " + getClass().getName() + ".parseDocument(): " + e.getMessage();
          gobjLogger.error(lstrMessage, e);
          lintResult = false;
      } finally {
          try {
              if (pstmtDelete != null) {
                  pstmtDelete.close();
              }
              if (pstmtInsert != null) {
                  pstmtInsert.close();
              }
              if (!lintResult) {
                  closeSQLIdentityStatement();
              }
          } catch (Exception e) {
              gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
          }
      }
      
      return lintResult;
  }
  
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException {

        tempVal = "";
        tagOpen = true;
      
        if (qName.equalsIgnoreCase("table")) {
            gstrTableName = "";
            lobjColumnList = new ArrayList();
            lobjValueList = new ArrayList();
            larrTempValues = new ArrayList();
            lobjKeyNamesList = new ArrayList();
            firstRow = true;
        }
        else if (qName.equalsIgnoreCase("r")) {
        
           if(lobjColumnList != null && ((lobjColumnList.size() > 0))){
               larrTempValues = new ArrayList(lobjColumnList.size()); 
           }
         
           if(firstRow){
              firstRow = false;
              try{
                  getTableColumnData(lobjColumnList);
                  prepareDeleteStatement();     
                  prepareInsertStatement();    
              }catch(SQLException e){
                   gobjLogger.error("Update failed, unable to create prepared statements for table " + gstrTableName);
                   throw new SAXException(e);
              }
           }     
        }
    
    }

   /*
     *    (non-Javadoc)
    * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
    */
    public void endElement(String uri, String localName, String qName) throws SAXException {
      tagOpen = false;
      
      if (qName.equalsIgnoreCase("table")) {
       
          // if there is pending row to be inserted ,close prepared statements .
          if(lobjValueList.size() > 0){
              try{
                  pstmtDelete.close();
                  pstmtInsert.close();
              }catch (Exception e) {
                   gobjLogger.error("Update failed, unable to commit  prepared statement for table " + gstrTableName);
                   throw new SAXException(e);
              }
          }
          //Variable gobjDBType would be initialized with ORACLE or SQLSERVER.
          if((gstrDBType != null) && (gstrDBType.equalsIgnoreCase("ORACLE"))){
              //clobMap != null means that there is clob data to write;
              //the map contains keys like tableName,columnName,key column values (in key_columns order)
              //and values being the associated character data.
              if((clobMap != null) && (clobMap.isEmpty() == false)){
                  Set<List<String>> keySet = clobMap.keySet();
                  for(List<String> key:keySet){                     
                      String tableName = key.get(0);
                      String columnName = key.get(1);
                      List<String> keyColumnValues = key.subList(2, key.size());
                      String clobString = clobMap.get(key);
                      updateClob(tableName,columnName,keyColumnValues,clobString);
                  }
                  clobMap = null;
              }
          }
          
          //For SQLSERVER, if identity is turned ON, it should be turned off during endElement of table.
          if((gstrDBType != null) && (gstrDBType.equalsIgnoreCase("SQLSERVER"))){
              try{
                   setExplicitIdentityInsertOFF(gstrTableName);
              }catch(Exception e){
                   throw new SAXException(e);
              }
          }
          counter = 0 ;
      }
        
      else if (qName.equalsIgnoreCase("tnam")) {
            gstrTableName = tempVal;
            gobjLogger.info("Processing table " + gstrTableName);
        
            //For SQLSERVER, identity of a table can be over written by explicity turning on before Insert.
            //& this identity should be turned off immidiatley after finished with insert of that table.
            if((gstrDBType != null) && (gstrDBType.equalsIgnoreCase("SQLSERVER"))){
                try{
                    setExplicitIdentityInsertON(gstrTableName);
                }catch (Exception e) {
                    throw new SAXException(e);
                }
            }
      }
      else if (qName.equalsIgnoreCase("key_columns")) {
            // Fill in a list with the names of the columns that make up the primary key
            StringTokenizer st = new StringTokenizer(tempVal, ",");
            while (st.hasMoreTokens()) {
              lobjKeyNamesList.add(st.nextToken().trim());
            }
      }
      
      else if (qName.equalsIgnoreCase("cnam")) {
            lobjColumnList.add(new TableColumn(tempVal));
      }
      else if (qName.equalsIgnoreCase("r")) {
            
            // Add values to List
            lobjValueList.add(larrTempValues);
            String lstrColumnValue = null;
            TableColumn tableColumn = null;
        
            // Add values to Prepared Statement.
            int deleteIndex = 0;
            try{
                for (int i = 0; i < lobjColumnList.size(); i++) {
                    
                    tableColumn = (TableColumn) lobjColumnList.get(i);
                    lstrColumnValue = ((String) larrTempValues.get(i));
                    int insertIndex = i + 1; 
                    String columnClassName = tableColumn.getColumnClassName();
                    Class columnClass = Class.forName(columnClassName);
                    Class clobInterface = Clob.class;
                    Boolean setDelete = false;  
                    if(containsIgnoreCase(lobjKeyNamesList,tableColumn.getColumnName())){
                        setDelete = true;
                        deleteIndex = indexOfIgnoreCase(lobjKeyNamesList, tableColumn.getColumnName()) + 1;
                    }     
                    if (lstrColumnValue == null) {
                        int sqlType = clobInterface.isAssignableFrom(columnClass) ? Types.CLOB : getSqlType(columnClassName);
                        pstmtInsert.setNull(insertIndex, sqlType);
                        if(setDelete){
                            pstmtDelete.setNull(deleteIndex, sqlType);
                        }
                    } else if (clobInterface.isAssignableFrom(columnClass)) {
                       
                        if(gstrDBType.equalsIgnoreCase("ORACLE")){
                            // for Oracle DB
                            Class clobClass = Class.forName("oracle.sql.CLOB");
                            Method emptyLobMethod = clobClass.getMethod("empty_lob", new Class[0]);
                            Object clob = emptyLobMethod.invoke((Object[])null, new Object[0]); 
                            pstmtInsert.setObject(insertIndex,clob);

                            // create a key field( a map ) for this particular set of character data
                            //, for later writing the CLOB field using this value for this key field .
                            if( clobMap == null ){
                                clobMap = new HashMap();
                            }
                            
                            // Create Key containing tableName, columnName and the values of the key columns.
                            List<String> mapKey = new ArrayList<String>();
                            mapKey.add(gstrTableName);
                            mapKey.add(tableColumn.getColumnName());
                            for (int k = 0; k < lobjKeyNamesList.size(); k++) {
                                for (int j = 0; j < lobjColumnList.size(); j++) {
                                    if (((TableColumn) lobjColumnList.get(j)).getColumnName().equalsIgnoreCase((String) lobjKeyNamesList.get(k))) {
                                        mapKey.add((String) larrTempValues.get(j));
                                    }
                                }
                            }
                            clobMap.put(mapKey,lstrColumnValue);
                        }else{
                            //for SQLSERVER
                            StringReader reader = new StringReader(lstrColumnValue);
                            pstmtInsert.setCharacterStream(insertIndex,reader,lstrColumnValue.length());
                        }
                    } 
                    else if (columnClassName.equals("java.math.BigDecimal")) {
                        pstmtInsert.setBigDecimal(insertIndex, new BigDecimal(lstrColumnValue));  
                        if(setDelete){
                            pstmtDelete.setBigDecimal(deleteIndex,new BigDecimal(lstrColumnValue));
                        }
                    
                    } else if (columnClassName.equals("java.lang.Integer")) {
                        pstmtInsert.setInt(insertIndex,Integer.parseInt(lstrColumnValue)); 
                        if(setDelete){
                            pstmtDelete.setInt(deleteIndex,Integer.parseInt(lstrColumnValue));
                        }
                         
                    } else if (columnClassName.equals("java.lang.Short")) {
                        pstmtInsert.setShort(insertIndex,Short.parseShort(lstrColumnValue)); 
                        if(setDelete){
                            pstmtDelete.setShort(deleteIndex,Short.parseShort(lstrColumnValue));
                        } 
                    
                    } else if (columnClassName.equals("java.lang.Long")) {
                        pstmtInsert.setLong(insertIndex,Long.parseLong(lstrColumnValue)); 
                        if(setDelete){
                            pstmtDelete.setLong(deleteIndex,Long.parseLong(lstrColumnValue)); 
                        } 
                    
                    } else if (columnClassName.equals("java.lang.Float")) {
                        pstmtInsert.setFloat(insertIndex,Float.parseFloat(lstrColumnValue)); 
                        if(setDelete){
                            pstmtDelete.setFloat(deleteIndex,Float.parseFloat(lstrColumnValue)); 
                        } 
                    
                    } else if (columnClassName.equals("java.lang.String")) {
                        pstmtInsert.setString(insertIndex, lstrColumnValue); 
                        if(setDelete){
                            pstmtDelete.setString(deleteIndex,lstrColumnValue); 
                        } 
                    
                    } else if (columnClassName.equals("java.sql.Date")) {
                        pstmtInsert.setDate(insertIndex,AMUtil.getSQLDate(lstrColumnValue,"dd-MMM-yyyy")); 
                        if(setDelete){
                            pstmtDelete.setDate(deleteIndex,AMUtil.getSQLDate(lstrColumnValue,"dd-MMM-yyyy")); 
                        } 
                    
                    } else if (columnClassName.equals("java.sql.Timestamp")) {
                        pstmtInsert.setTimestamp(insertIndex,new Timestamp(AMUtil.getDate(lstrColumnValue,"dd-MMM-yyyy").getTime())); 
                        if(setDelete){
                            pstmtDelete.setTimestamp(deleteIndex,new Timestamp(AMUtil.getDate(lstrColumnValue,"dd-MMM-yyyy").getTime())); 
                        } 
                    }else {
                        throw new Exception("Type of the column '" + tableColumn.getColumnName() + "'" + 
                              " for class '" + columnClassName + "'" + " for table '" + gstrTableName + 
                              "' is not found.");
                    }
                }
                
                //Delete the existing row, then insert the new one
                pstmtDelete.executeUpdate();
                pstmtInsert.executeUpdate();
                conn.commit();
           
            }catch (Exception e) {
                gobjLogger.error("Update failed, unable to add values to  prepared statement for table " + gstrTableName + "; exception is " + e.getMessage());
                try{
                    conn.rollback();
                }catch (SQLException se) {
                    gobjLogger.error("Rollback failed for table " + gstrTableName + "; exception is " + se.getMessage());
                }
                throw new SAXException(e);
            }
      }
      else if (qName.equalsIgnoreCase("c")) {
          //If there is no value for a particular coloumn  add a null value to coloumn value arraylist. 
          if((tempVal == null) || (tempVal.trim().equals(""))){
              larrTempValues.add(null);
          }else{
              larrTempValues.add(tempVal);
          }
          tempVal = "";
      }
        
    }
  


  /**
     * Prepare statement for insert
     * 
     * @throws SQLException
     */
    private void prepareInsertStatement() throws SQLException {
        String lstrColNames = "";
        String lstrColValues = "";
        
        // Create column names
        for (int i = 0; i < lobjColumnList.size(); i++) {
            if(lstrColNames.equals("")){
                lstrColNames = ((TableColumn) lobjColumnList.get(i)).getColumnName();
            }else{
                lstrColNames = lstrColNames + "," + ((TableColumn) lobjColumnList.get(i)).getColumnName();
            }

            if(lstrColValues.equals("")){
                lstrColValues = "?";
            }else{
                lstrColValues = lstrColValues + "," + "?";
            }
        }
        
        // Create insert statement
        pstmtInsert = conn.prepareStatement("INSERT INTO " + gstrTableName + 
                                            "(" + lstrColNames + ") VALUES (" + lstrColValues + ")");
    
    }
  /**
     * Prepare statement for delete
     * 
     * @throws SQLException
     */
    private void prepareDeleteStatement() throws SQLException {
        String lstrColName = "";
        String lstrWhere = "";

        // Create where clause using the key column names
        
        for(int i=0;i<lobjKeyNamesList.size();i++){
            lstrColName = (String) lobjKeyNamesList.get(i); 
            if(lstrWhere.equals("")){
                lstrWhere = lstrColName + " = ? ";
            }else{
                lstrWhere = lstrWhere + " AND "+ lstrColName + " = ? ";
            } 
        }
        pstmtDelete = conn.prepareStatement("DELETE FROM "+ gstrTableName +" WHERE "+lstrWhere);
    }
  
    private int indexOfIgnoreCase(List iobjStringList, String istrValue){
        for(int i=0; i<iobjStringList.size();i++){
            if(((String)iobjStringList.get(i)).equalsIgnoreCase(istrValue)){
                return(i);
            }
        }
        return(-1);
    }

    private int getSqlType(String columnClassName) throws Exception {
        if (columnClassName.equals("java.math.BigDecimal")) return Types.NUMERIC;
        if (columnClassName.equals("java.lang.Integer")) return Types.INTEGER;
        if (columnClassName.equals("java.lang.Short")) return Types.SMALLINT;
        if (columnClassName.equals("java.lang.Long")) return Types.BIGINT;
        if (columnClassName.equals("java.lang.Float")) return Types.REAL;
        if (columnClassName.equals("java.lang.String")) return Types.VARCHAR;
        if (columnClassName.equals("java.sql.Date")) return Types.DATE;
        if (columnClassName.equals("java.sql.Timestamp")) return Types.TIMESTAMP;
        throw new Exception("Type of the column class '" + columnClassName + "' for table '" + gstrTableName + "' is not found.");
    }

    private boolean containsIgnoreCase(List iobjStringList, String istrValue){
        if(iobjStringList != null){
           for(int i=0; i<iobjStringList.size();i++){
             if(((String)iobjStringList.get(i)).equalsIgnoreCase(istrValue)){
                 return(true);
             }
           }
         }
        return(false); 
    }
  
  /**
     * The main method sets up the parser and starts the process of
     * parsing and then calling apporapriate methods.
     */
    public static void main(String args[]) {
     
        Connection conn = null;
        try {
            Class.forName("oracle.jdbc.OracleDriver");
            conn = DriverManager.getConnection("jdbc:oracle:thin:@192.168.168.74:1521:ORA9I", "DB_USER" , "DB_PASSWORD");
            
            AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
            lobjLogger.addConsoleWriter();
            conn.setAutoCommit(false); 
            AMClobDataLoader parser = new AMClobDataLoader("C:/dev_workspace/src/xml/Copy of"
                            + " AM_META_API_TEXT.xml", 500, lobjLogger, conn);
            System.out.println("running parse...");
            parser.runInsertParsing();
            System.out.println("parse finished.");
            } catch (Exception e) {
                System.out.println("parse Failed..." + e.getMessage());   
            } finally {
                if (conn != null) {
                    try {
                    conn.close();
                    } catch (Exception en) {
                        System.out.println("Error closing connection.");
                    }
                }
            } 
        }
    
    /**
     * updateClob
     * 
     * @param tableName TableName into table where CLOB data has to be updated
     * @param columnName ColumnName into table where CLOB data has to be updated
     * @param keyColumnValues values of the row's key columns, in key_columns order
     * @param clobString String data that has to be updated into ColumnName
     */
    private void updateClob(String tableName,String columnName, List<String> keyColumnValues, String clobString) throws SAXException {
 
        // The row is found by its key columns, named in key_columns
        String lstrWhere = "";
        for(int i=0;i<lobjKeyNamesList.size();i++){
            if(lstrWhere.equals("")){
                lstrWhere = lobjKeyNamesList.get(i) + " = ? ";
            }else{
                lstrWhere = lstrWhere + " AND "+ lobjKeyNamesList.get(i) + " = ? ";
            } 
        }

        // The SELECT statement for each record in which field exists
        String selectStmt = "SELECT " + columnName + " FROM " + tableName + 
                            " WHERE " + lstrWhere + " FOR UPDATE ";
    
        // The UPDATE statement for each record
        String updateStmt = "UPDATE " + tableName + " SET " + columnName + 
                            " = ? WHERE " + lstrWhere ;  
    
   
        // following Oracle specific code is used to write the character stream
        // into the database  
        Object  obj;
        PreparedStatement pstmt = null;;
        ResultSet rset = null;
        try {
            // The row stays locked by FOR UPDATE until the commit.
            conn.setAutoCommit(false);
      
            //Prepare a statement to select the CLOB from the row that has been just inserted.
            pstmt = conn.prepareStatement(selectStmt);
            for(int i=0;i<keyColumnValues.size();i++){
                pstmt.setString(i + 1, keyColumnValues.get(i));
            }
            
            //Execute the select
            rset = pstmt.executeQuery();
            
            rset.next();
            //Get the oracle.sql.CLOB oracle object.
            obj = rset.getObject(1);
            Class clobClass = Class.forName("oracle.sql.CLOB");
            Method streamMethod = clobClass.getMethod("getCharacterOutputStream",new Class[0]);
            Writer writer = (Writer) streamMethod.invoke(obj,new Object[0]);
            //Get the writer.
            //Write the stringValue into the writer.             
            writer.write(clobString); 
            writer.close();
            
            rset.close();
            rset = null;
            pstmt.close();
            pstmt = null;
            
            //Prepare the update statement writing the CLOB back to the row.
            pstmt = conn.prepareStatement(updateStmt);
            pstmt.setObject(1,obj);
            for(int i=0;i<keyColumnValues.size();i++){
                pstmt.setString(i + 2, keyColumnValues.get(i));
            }
            pstmt.executeUpdate();      
            conn.commit();
            pstmt.close();
            pstmt = null;
           } catch (Exception e) {
               gobjLogger.error("Update failed, unable to write CLOB data for table " + tableName + "; exception is " + e.getMessage(), e);
            
               try{
                 if(rset != null)
                   rset.close();
                 rset=null;
                 if(pstmt != null)
                   pstmt.close();
                 pstmt=null;
               }catch(SQLException e1){
                   e1.printStackTrace();
               }
               throw new SAXException(e);
           }
    }
}
