package com.vallaza.metastudio.db;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.util.MetaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
  * SQL which gets us next unique id for a specific table.
  * Based on inputs of DB type and table name.
  *
  */
public class IdManager
{
  private static final String classname = "IdManager";

/**
  * Following keywords are used to determine the next value
  * for a database IDENTITY field.
  *
  */
  private static final String DB2_NEXTID_KEYWORD = "DEFAULT";

/**
  * Following keywords are used to determine the next value 
  * for an ORACLE "_s" sequence.
  *
  */
  private static final String ORACLE_NEXTID_KEYWORD = "_S.nextval";
  private static final String ORACLE_NEXTID_PRE_SQL =
                                  "SELECT ";
  private static final String ORACLE_NEXTID_POST_SQL =
                                  "_S.nextval FROM DUAL";

/**
  * Following keywords are used to determine the value likely
  * returned by JDBC call when getting next value of an IDENTITY
  * field.
  *
  */
  private static final String DB2_CURRID_SQL =
                                "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1";

  /**
   * This statement is shared by all callers. It is prepared again only when DbUtil.isValid rejects
   * it for the given connection, and used only under the class lock of getCurrentIdValue.
   */
  private static PreparedStatement db2Stmt = null;

/**
  * Following keywords are used to determine the value 
  * currently in an ORACLE "_s" sequence.
  *
  */
  private static final String ORACLE_CURRID_PRE_SQL =
                                  "SELECT ";
  private static final String ORACLE_CURRID_POST_SQL =
                                  "_S.currval FROM DUAL";
                                  
  
  
  
  /**
   * For example, "SELECT PREVVAL FOR EMP_S FROM SYSIBM.SYSDUMMY1".
   */
  private static final String DB2_ADAPTER_CURRID_PRE_SQL =
    "SELECT PREVVAL FOR ";
private static final String DB2_ADAPTER_CURRID_POST_SQL =
  "_S FROM SYSIBM.SYSDUMMY1";

/**
  * Following keywords are used to determine the value
  * returned by JDBC call when getting next value of
  * SQL Server IDENTITY field.
  *
  */
  private static final String SQLSERVER_CURRID_SQL =
                                "SELECT @@identity";

  private static PreparedStatement sqlserverStmt = null;



  /**
   * Holds the last value handed out. It is read and written only under the class lock of
   * getUniqueMillis.
   */
  private static long usedTimeMillis = 0;
  
  /**
   * Method returns guaranteed unique system time in milliseconds.
   * When consecutive calls are made within the same millisecond it
   * increments the value it returns to guarantie uniqueness. If clock is
   * turned back then system time will be ignored until system time is
   * again greater than the last used time.
   */
  public synchronized static long getUniqueMillis()
  {
    // Math.max keeps the result from going below the last value when the clock moves back. For
    // example, with a used value of 1000 and a clock reading of 999, this yields 1000 and the
    // method returns 1001.
    long currentMillis = Math.max(usedTimeMillis, System.currentTimeMillis());
    if(currentMillis == usedTimeMillis)
    {
      currentMillis++;
    }
    MetaLogging.debug(classname, "getUniqueMillis","", ": "+currentMillis);
    usedTimeMillis = currentMillis;
    return currentMillis;
  }  

/**
  * Returns key word for getting next ID value for given table.
  * 
  */
  public static String getNextIdValueKeyword (String pstrTableName
                                              
                                            , String dbType)
  {
    // The dbType comparison is case-sensitive. A null dbType throws NullPointerException.
    if (dbType.equals("DB2"))  //DB2 Identity Fields
    {
      return DB2_NEXTID_KEYWORD;
    }
    else if (dbType.equals("DB2_ADAPTER"))
    {
      // For example, "NEXTVAL FOR EMP_S".
      return "NEXTVAL FOR " + pstrTableName + "_S";
    }
    else  // ORACLE Sequences.
    {
      // Every other type gets the Oracle form, for example "EMP_S.nextval" for table EMP.
      return pstrTableName + ORACLE_NEXTID_KEYWORD;
    }
  }


/*
* Gets the Next ID Value for Oracle only.
*
*/

  public static long getNextIdValueOracle ( String pstrTableName, Connection pobjCon)
                                     throws MetaException
  {
    Statement oracleStmt = null;
    ResultSet rs = null;
    String methodname = "getNextIdValueOracle";
    long lintResult = 0;

    try
    {
        // The table name goes straight into the SQL text, for example "SELECT EMP_S.nextval FROM
        // DUAL". It must name a sequence called table + "_S".
        String oracleSequenceSql = ORACLE_NEXTID_PRE_SQL // "SELECT "
                                          + pstrTableName
                                          + ORACLE_NEXTID_POST_SQL; // "_S.nextval FROM DUAL";

        oracleStmt = pobjCon.createStatement();
         rs = oracleStmt.executeQuery(oracleSequenceSql);

         // read the result set
         while (rs.next())
         {
           lintResult = rs.getLong(1);
         }

      // A result of 0 counts as no row, so a sequence that really returns 0 also fails here.
      if(lintResult == 0)
      {
        MetaLogging.error(classname, methodname, pstrTableName,
                     oracleSequenceSql + " returned no value.");
        throw new MetaException(
                 methodname + " returned no value for table: " + pstrTableName);
      }
      MetaLogging.debug(classname,methodname,pstrTableName,"= " + lintResult);
      return lintResult;
      }
    catch (Exception ex)
    {
      // Every exception, including the MetaException above, is replaced by this generic one. The
      // cause is only logged.
      MetaLogging.error(classname,methodname,pstrTableName,ex);
      throw new MetaException("Failed to get next id value.");
    }
    finally
    {
      try  // Close statement
      {
        if (oracleStmt != null) oracleStmt.close();
      }
      catch(Exception ex)
      {
        MetaLogging.error(classname,methodname,pstrTableName,ex);
        // An exception thrown from finally replaces the return value or exception of the try
        // block.
        throw new MetaException("Failed to close statement: " + ex );
      }
    }
  }



/**
  * Gets the Current ID Value for DB2 IDENTITY fields and Oracle Sequences.
  */
  public synchronized static long getCurrentIdValue (String pstrTableName, Connection pobjCon, String dbType)
                                     throws MetaException
  {
    ResultSet rs = null;
    Statement oracleSequenceStmt = null;
    PreparedStatement db2SequenceStmt = null;

    String methodname = "getCurrentIdValue";
    long lintResult = 0;

    try
    {
      if (dbType.equals("DB2"))  //DB2 Identity Fields
      {  
        if (!DbUtil.isValid(db2Stmt,pobjCon)){
    		  db2Stmt = pobjCon.prepareStatement(DB2_CURRID_SQL);
        }
        rs = db2Stmt.executeQuery();                
      }
      else if (dbType.equals("MICROSOFT_SQL_SERVER"))  //SQL Server Identity Fields
      {
        if(!DbUtil.isValid(sqlserverStmt, pobjCon)){
        	sqlserverStmt = pobjCon.prepareStatement(SQLSERVER_CURRID_SQL);
        }
        rs = sqlserverStmt.executeQuery();
      }
      else if (dbType.equals("ORACLE"))  // ORACLE Sequences.
      {
        String oracleSequenceSql = ORACLE_CURRID_PRE_SQL // "SELECT "
                                          + pstrTableName
                                          + ORACLE_CURRID_POST_SQL; // "_S.currval FROM DUAL";
        oracleSequenceStmt = pobjCon.createStatement();
         rs = oracleSequenceStmt.executeQuery(oracleSequenceSql);
      }
      else if (dbType.equals("DB2_ADAPTER"))  // IBM DB2 Adapter Sequences.
      {        
        String db2SequenceSql = DB2_ADAPTER_CURRID_PRE_SQL + pstrTableName +
        DB2_ADAPTER_CURRID_POST_SQL;
        // A new statement for this call, closed in finally; the shared db2Stmt stays open.
        db2SequenceStmt = pobjCon.prepareStatement(db2SequenceSql);
        rs = db2SequenceStmt.executeQuery();
      }
      else
      {
        MetaLogging.error(classname,methodname,dbType,"Unsupported database type");
        throw new MetaException("Unsupported database type: "+dbType);
      }

      // read the result set
      while (rs.next())
      {
        // The last row read wins.
        lintResult = rs.getLong(1);
      }
      if(lintResult == 0)
      {
        MetaLogging.error(classname, methodname, pstrTableName,
                          "no value returned for table: " + pstrTableName);
        throw new MetaException(
                 methodname + " returned no value for table: " + pstrTableName);
      }
      MetaLogging.debug(classname,methodname,pstrTableName,"= " + lintResult);
      return lintResult;
    }

    catch (Exception ex)
    {
      MetaLogging.error(classname,methodname,pstrTableName,ex);
      throw new MetaException("Failed to get current id value.");
    }
 
    finally
    {
      try
      {
        if (rs != null) rs.close();
        if (oracleSequenceStmt != null) oracleSequenceStmt.close();
        if (db2SequenceStmt != null) db2SequenceStmt.close();
      }
      catch (Exception ex)
      {
        // Close failures are only logged here, unlike in getNextIdValueOracle.
        MetaLogging.warn("Failed to close resultset or statement: " + ex);
      }
    }
  }

}
