/*
 * Points an open JDBC connection at the schema or database named in its DBParamsBean, and keeps a
 * shared registry of DB2 connections so they can later be committed, or committed and closed, in
 * bulk. setSchema does nothing for ORACLE types or when no schema applies. For DB2 types it issues
 * schema, SQL ID and function-path statements and records the connection in db2Set; for SQL Server
 * types it switches database with a use statement. commitDB2, resetDB2 and resetDB2Exc work on
 * that registry under the class lock, the same lock setSchema takes when adding to it. The quoting
 * helpers escape names before they are spliced into SQL.
 */
package com.vallaza.amplatform.dbknowledge;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 Title: AMPlatform. <br>
 Desc sets schema or owner for supported databases
*/
public class AMDBSetting
{
    private static ArrayList garr = new ArrayList( );
    /**
     * Holds the connections registered by setSchema; a null set turns registration and the bulk
     * commit and reset methods into no-ops.
     */
    private static HashSet db2Set = new HashSet( );
    /**
     * Prefix for the DB2 function path; it is either empty or, after setUdfSchema, ends in a comma
     * so it can sit in front of the fixed path list.
     */
    private static String udfSchema = "";

    /**
    * set schema or owner for supported databases - 
    * @param iobjConn     AMConnection
    * @param conn     Connection
    */
    public static void setSchema(AMConnection iobjConn, Connection conn) throws AMConnectionException
    {
        DBParamsBean lobjDBBean=(DBParamsBean)iobjConn.getDBParamsBean();

    //first check if oracle database skip
    if (lobjDBBean.getDBType( ).equalsIgnoreCase( "ORACLE" )) {
        return;
    }
    else if (lobjDBBean.getDBType( ).equalsIgnoreCase( "MICROSOFT_SQL_SERVER" )) {
        // An empty SQL Server schema falls back to the database name, so the later use statement
        // still has a target.
        String lstrSchemaName=lobjDBBean.getDBSchemaName( );
        if (lstrSchemaName == null || lstrSchemaName.equals( "" )) {
            lobjDBBean.setDBSchemaName(lobjDBBean.getDBName( ));
        }
    }

    String lstrSchemaName  = lobjDBBean.getDBSchemaName( );
    String lstrDBType=lobjDBBean.getDBType( );
        // With no schema there is nothing to run, so the connection is left as it is.
        if (lstrSchemaName ==null || lstrSchemaName.equals( "" )) return;


        lstrSchemaName=lstrSchemaName.trim( );

            Statement ps=null;
        try
        {
             try
             {
                 String lstrSql="";
                 

                 // Any type containing DB2, in any case, takes this branch, which covers both
                 // DB2_ADAPTER and DB2_AS400_ADAPTER. One statement is reused for all three
                 // commands below, each in its own try, so a failing command is rolled back
                 // without stopping the rest.
                 if (lstrDBType.toLowerCase( ).indexOf( "DB2".toLowerCase( ) )!=-1) {
                        String dbTypeVer=AMConnection.getDBTypeVersion( conn ) ;
                        ps=conn.createStatement( );
                        // Set schema is skipped when the string from AMConnection.getDBTypeVersion
                        // starts with DB2.7. The schema is upper-cased and double-quoted, so sales
                        // becomes "SALES".
                        if (!dbTypeVer.startsWith( "DB2.7" )) {
                            lstrSql="set schema "+quoteDB2Identifier( lstrSchemaName );
                            try
                            {
                                ps.execute( lstrSql );
                            }
                            catch(Exception e2) {
                                conn.rollback( );
                            }
                        }

                        // Here the name keeps its case and goes in as a string literal, so o'neil
                        // becomes 'o''neil'.
                        lstrSql="set current sqlid= "+quoteSqlLiteral( lstrSchemaName );
                        try
                        {
                            ps.execute( lstrSql );
                            conn.commit( );
                        }
                        catch(Exception e3) {
                            conn.rollback( );
                        }
                        try {
                            // With udfSchema set to "udf," the path becomes
                            // udf,amadmin,sysfun,sysproc,sysibm; with the default empty prefix it
                            // starts at amadmin.
                            lstrSql="set current function path ="+udfSchema+"amadmin,sysfun,sysproc,sysibm";
                            ps.execute( lstrSql );
                            conn.commit( );
                        } catch(Exception ex){
                            conn.rollback( );
                        }
                        // The connection is registered even when the commands above failed and
                        // were rolled back, so later bulk calls still see it.
                        synchronized (AMDBSetting.class) {
                            if (db2Set != null) db2Set.add( conn );
                        }

                 } else if (lstrDBType.toLowerCase( ).indexOf( "MICROSOFT_SQL_SERVER".toLowerCase( ) )!=-1) {
                         // Uses square-bracket quoting, so a]b becomes [a]]b]. Unlike the DB2
                         // commands, an error here aborts the method through the catch below.
                         lstrSql="use "+quoteSqlServerIdentifier( lstrSchemaName );
                         ps=conn.createStatement( );
                         ps.execute( lstrSql );
                         conn.commit( );
                 }
             }
             catch(Exception ex) {
                // Any failure is rolled back and rethrown wrapped. The finally block closes the
                // statement either way, and an SQLException from the rollback or close is wrapped
                // by the outer catch.
                conn.rollback( );
                throw new AMConnectionException(ex, "AMDBSetting throws error!");
             }
             finally {
             	if (ps!=null) ps.close();
         	 }

        }
        catch(SQLException ex) {
            throw new AMConnectionException(ex);
        }
    }

    
    
    /**
     * Commits every registered connection, then rebuilds the set from only those whose commit
     * succeeded, so null entries and connections that throw are dropped from tracking.
     */
    public static synchronized void commitDB2() {
        System.out.println("AMDBSetting.commitDB2 is called ");
        HashSet newSet=new HashSet( );
        if (db2Set != null) {
            int cnt=1;
            for (Iterator it=db2Set.iterator( );it.hasNext( );) {
            	Connection conn=(Connection)it.next( );
            	System.out.println(cnt +")AMDBSetting.commitDB2 committing "+conn);
                cnt ++;
                if (conn != null) {
                    try {
                       System.out.println("commitDB2 commit "+conn);
                       conn.commit( );
                       newSet.add( conn );
                    }
                    catch(Exception ex) {
                        System.out.println("commitDB2 exc "+conn);
                    }
                }
            }
            db2Set=newSet;
        }
    }


    /**
     * Commits and closes each registered connection except myConn, compared by reference, and
     * ignores errors. It then empties the set, so myConn also stops being tracked while staying
     * open.
     */
    public static synchronized void resetDB2(Connection myConn) {
        System.out.println("AMDBSetting.resetDB2 is called ");
        if (db2Set != null) {
        	int cnt=1;
            for (Iterator it=db2Set.iterator( );it.hasNext( );) {
            	Connection conn=(Connection)it.next( );
            	System.out.println(cnt +")AMDBSetting.resetDB2 closing "+conn);
            	cnt ++;
                if (conn != null && conn != myConn) {
                    try {
                       conn.commit( );
                    }
                    catch(Exception ex) {
                    }
                    try {
                       conn.close( );
                    }
                    catch(Exception ex) {
                    }
                }
            }
            db2Set=new HashSet( );
        }
    }

    /**
     * Works like resetDB2 but spares every connection contained in the given set; all others are
     * committed and closed, and the registry is emptied.
     */
    public static synchronized void resetDB2Exc(HashSet set) {
        System.out.println("AMDBSetting.resetDB2 is called ");
        if (db2Set != null) {
        	int cnt=1;
            for (Iterator it=db2Set.iterator( );it.hasNext( );) {
                
            	Connection conn=(Connection)it.next( );
            	System.out.println(cnt +")AMDBSetting.resetDB2 closing "+conn);
            	cnt ++;
                if (!set.contains( conn )) {
                    try {
                       conn.commit( );
                    }
                    catch(Exception ex) {
                    }
                    try {
                       conn.close( );
                       
                    }
                    catch(Exception ex) {
                        
                    }
                }
            }
            db2Set=new HashSet( );
        }
    }

    /**
    * @return the db2Set
    */
    public static HashSet getDb2Set( ) {
        // Returns the live set, not a copy.
        return db2Set;
    }

    /**
    * @param db2Set the db2Set to set
    */
    public static void setDb2Set( HashSet db2Set ) {
        AMDBSetting.db2Set=db2Set;
    }

    private String getClassName( )
    {
        return this.getClass( ).getName( );
    }

    private static String quoteDB2Identifier( String name )
    {
        return "\"" + name.toUpperCase( Locale.ENGLISH ).replace( "\"", "\"\"" ) + "\"";
    }

    private static String quoteSqlLiteral( String value )
    {
        return "'" + value.replace( "'", "''" ) + "'";
    }

    private static String quoteSqlServerIdentifier( String name )
    {
        return "[" + name.replace( "]", "]]" ) + "]";
    }

    /**
    * returns the version of this class
    *
    * @return String the version
    * @throws Exception when an error ocurred
    */
    public static String getVersion( ) throws Exception
    {
        return "29";
    }

    /**
     * @return the udfSchema
     */
    public static String getUdfSchema( ) {
        return udfSchema;
    }

    /**
     * @param udfSchema the udfSchema to set
     */
    public static void setUdfSchema( String udfSchema ) {
        // Adds a trailing comma when it is missing, so udf becomes udf, while udf, stays
        // unchanged.
        AMDBSetting.udfSchema=udfSchema;
        if (!AMDBSetting.udfSchema.endsWith( "," ))
            AMDBSetting.udfSchema += ",";
    }
}
