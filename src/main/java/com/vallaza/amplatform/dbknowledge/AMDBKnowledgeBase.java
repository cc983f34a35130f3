/*
 * Holds a fixed, in-memory table of the database types the platform can connect to, and answers
 * lookups against it. Each AMDatabaseType entry pairs a database name and release with a JDBC URL
 * template, a driver class and driver type, a default admin name and port, and a bit mask built
 * from the KB_ constants that says which connection fields a caller must supply. Callers find an
 * entry by name, release and driver type, by name and release, or by display text. Every lookup
 * scans the table in declaration order and returns the first match or null. parseDatabaseRelease
 * reduces a vendor release string to the short release key used in the table.
 */
package com.vallaza.amplatform.dbknowledge;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.exception.AMException;

/**
 * All members except getAllDisplayNames are static, so the table is used without creating an
 * instance.
 */
public class AMDBKnowledgeBase
{

    /**
     * Each KB_ flag is a distinct power of two, so several can be OR-ed into one required-fields
     * mask and tested with a bitwise AND; for example KB_PORT | KB_HOST | KB_SID | KB_USER |
     * KB_PSWD is 1 + 2 + 4 + 8 + 16 = 31.
     */
    public static final int KB_PORT   = 1;
    public static final int KB_HOST   = 2;
    public static final int KB_SID    = 4;
    public static final int KB_USER   = 8;
    public static final int KB_PSWD   = 16;
    public static final int KB_SCHEMA = 32;
    /**
     * Only the AS400 DB2 entry adds this flag, giving a mask of 31 + 64 = 95.
     */
    public static final int KB_AS400FILES = 64;

    /**
     * These are the release keys that parseDatabaseRelease returns and that the Oracle entries
     * store, so a parsed release can be passed straight to getDatabaseType(product, release).
     */
    public static final String ORACLE8I  = "8i";
    public static final String ORACLE9I  = "9i";
    public static final String ORACLE10G = "10g";
    public static final String ORACLE11G = "11g";

    /**
     * The table is built once when the class loads and is shared by every caller, and entry order
     * decides which entry a lookup returns when several match. URL templates carry $HOST, $PORT
     * and $SID placeholders that AMDatabaseType.getFormattedURL replaces. The CUSTOM_JDBC template
     * is just $HOST, so the host argument becomes the whole URL. Entries with a null template and
     * driver carry only naming, port and field data.
     */
    private static AMDatabaseType[ ] databases = new AMDatabaseType[ ] {
        new AMDatabaseType("Oracle corp.",
                "ORACLE",
                "Oracle's 8i DB product",
                "Oracle 8i - Oracle Type 4 Driver",
                AMDBKnowledgeBase.ORACLE8I,
                "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$HOST)(PORT=$PORT)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$SID)))",
                "oracle.jdbc.driver.OracleDriver",
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "system",
                1521),
        new AMDatabaseType("Oracle corp.",
                "ORACLE",
                "Oracle's 9i DB product",
                "Oracle 9i - Oracle Type 4 Driver",
                AMDBKnowledgeBase.ORACLE9I,
                "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$HOST)(PORT=$PORT)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$SID)))",
                "oracle.jdbc.OracleDriver",
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "system",
                1521),
        new AMDatabaseType("Oracle corp.",
                "ORACLE",
                "Oracle's 10g DB product",
                "Oracle 10g - Oracle Type 4 Driver",
                AMDBKnowledgeBase.ORACLE10G,
                "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$HOST)(PORT=$PORT)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$SID)))",
                "oracle.jdbc.OracleDriver",
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "system",
                1521),
        new AMDatabaseType("Oracle corp.",
                "ORACLE",
                "Oracle's 11g DB product",
                "Oracle 11g - Oracle Type 4 Driver",
                AMDBKnowledgeBase.ORACLE11G,
                "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=$HOST)(PORT=$PORT)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=$SID)))",
                "oracle.jdbc.OracleDriver",
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "system",
                1521),
        new AMDatabaseType("Power Exchange Adapter",
                "POWER_EXCHANGE_ADAPTER",
                "POWER_EXCHANGE_ADAPTER",
                "POWER_EXCHANGE_ADAPTER",
                "1",
                "jdbc:odbc:$HOST",
                "sun.jdbc.odbc.JdbcOdbcDriver",
                "4",
                KB_HOST | KB_USER | KB_PSWD,
                "admin",
                0),
        new AMDatabaseType("Custom JDBC Connector",
                "CUSTOM_JDBC",
                "CUSTOM_JDBC",
                "CUSTOM_JDBC",
                "CUSTOM_JDBC",
                "$HOST",
                "$SID",
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "admin",
                1111),
        new AMDatabaseType("DB2 Adapter",
                "DB2_ADAPTER",
                "DB2 Adapter for z/OS",
                "DB2_ADAPTER zOS",
                "zOS",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "admin",
                446),
        new AMDatabaseType("DB2 Adapter",
                "DB2_ADAPTER",
                "DB2 Adapter for UDB",
                "DB2_ADAPTER UDB",
                "UDB",
                "jdbc:informatica:db2://$HOST:$PORT;databaseName=$SID",
                "com.valmeto.jdbc.db2.DB2Driver",
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "db2inst1",
                50000),
        new AMDatabaseType("DB2 Adapter",
                "DB2_AS400_ADAPTER",
                "DB2 Adapter for AS400",
                "DB2_AS400_ADAPTER V4",
                "V4",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD | KB_AS400FILES,
                "admin",
                446),
        new AMDatabaseType("Informix Adapter",
                "INFORMIX_ADAPTER",
                "Informix Adapter",
                "Informix Adapter",
                "1",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "admin",
                0),
        new AMDatabaseType("Netezza Adapter",
                "NETEZZA_ADAPTER",
                "Netezza Adapter",
                "Netezza Adapter",
                "1",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "admin",
                0),
        new AMDatabaseType("Legacy Application Adapter",
                "LEGACY_ADAPTER",
                "Legacy DB",
                "Legacy Application Adapter",
                "1.0",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "admin",
                1111),
        new AMDatabaseType("MicroSoft corp.",
                "MICROSOFT_SQL_SERVER",
                "MS-SQL Server 2008",
                "MicroSoft SQL Server 2008 - Type 4 Driver",
                "2008",
                "jdbc:informatica:sqlserver://$HOST:$PORT",
                "com.valmeto.jdbc.sqlserver.SQLServerDriver",
                "4",
                KB_PORT | KB_HOST | KB_USER | KB_PSWD,
                "sa",
                1433),
        new AMDatabaseType("MicroSoft corp.",
                "MICROSOFT_SQL_SERVER",
                "MS-SQL Server 2012",
                "MicroSoft SQL Server 2012 - Type 4 Driver",
                "2012",
                "jdbc:informatica:sqlserver://$HOST:$PORT",
                "com.valmeto.jdbc.sqlserver.SQLServerDriver",
                "4",
                KB_PORT | KB_HOST | KB_USER | KB_PSWD,
                "sa",
                1433),
        new AMDatabaseType("MicroSoft corp.",
                "MICROSOFT_SQL_SERVER",
                "MS-SQL Server 2005",
                "MicroSoft SQL Server 2005 - Type 4 Driver",
                "2005",
                "jdbc:informatica:sqlserver://$HOST:$PORT",
                "com.valmeto.jdbc.sqlserver.SQLServerDriver",
                "4",
                KB_PORT | KB_HOST | KB_USER | KB_PSWD,
                "sa",
                1433),
        new AMDatabaseType("MicroSoft corp.",
                "MICROSOFT_SQL_SERVER",
                "MS-SQL Server 2000",
                "MicroSoft SQL Server 2000 - Type 4 Driver",
                "2000",
                "jdbc:informatica:sqlserver://$HOST:$PORT",
                "com.valmeto.jdbc.sqlserver.SQLServerDriver",
                "4",
                KB_PORT | KB_HOST | KB_USER | KB_PSWD,
                "sa",
                1433),
        new AMDatabaseType("MsSQL Adapter",
                "MSSQL_ADAPTER",
                "MsSQL Adapter",
                "MsSQL Adapter",
                "1",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "admin",
                0),
        new AMDatabaseType("MySql corp.",
                "MYSQL",
                "Open Source DB product",
                "MySQL 5.0 - Type 4 Driver",
                "5.0",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "root",
                3306),
        new AMDatabaseType("MySql corp.",
                "MYSQL",
                "Open Source DB product",
                "MySQL 4.1 - Type 4 Driver",
                "4.1",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "root",
                3306),
        new AMDatabaseType("Sybase Adapter",
                "SYBASE_ADAPTER",
                "Sybase Adapter",
                "Sybase Adapter",
                "1",
                null,
                null,
                "4",
                KB_PORT | KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "admin",
                0),
        new AMDatabaseType("Teradata Connector",
                "TERADATA",
                "Teradata 1.3.1",
                "Teradata 1.3.1 Type 4 Driver",
                "1.0",
                null,
                null,
                "4",
                KB_HOST | KB_SID | KB_USER | KB_PSWD,
                "dbc",
                0),
        new AMDatabaseType("File Archive Service Connector",
                "FILE_ARCHIVE_SERVICE",
                "FILE_ARCHIVE_SERVICE",
                "File Archive Service",
                "6.1.1",
                "jdbc:odbc:$SID",
                "sun.jdbc.odbc.JdbcOdbcDriver",
                "4",
                KB_SID | KB_USER | KB_PSWD,
                "dba",
                0)
    };

    /**
    * this method returns all Databases the AM platform understands.
    * @return AMDatabaseType[] an array of all databases 
    */
    public static AMDatabaseType[ ] getAllDatabaseTypes( )
    {
        // Returns the shared array itself, not a copy, so a caller that writes into it changes
        // what every lookup in this class sees.
        return databases;
    }

    /**
    * this method returns Database release parsed -  
    * @return String the parsed release
    */

   public static String parseDatabaseRelease(String istrDBType,String istrRelease) throws Exception{
   	// Holds the index of the matched release token; it is set inside the Oracle condition below.
   	int strloc =0;
   	// This debug output is written only when the connection-wide flag AMConnection.gboolSystemOut
   	// is set.
   	if (AMConnection.gboolSystemOut){
   		System.out.println("<------DBINFO------>") ;
   		System.out.println("istrDBType: "+istrDBType+ " istrRelease: "+istrRelease);
   		System.out.println("<------DBINFO------>") ;
   	}

   	if (istrDBType.equalsIgnoreCase("ORACLE")){
	        // The assignments inside the condition leave strloc at the position of "8i" when it is
	        // present, otherwise at "9i". Because || short-circuits, "8i" wins when both occur.
	        // The search is case-sensitive, so "Oracle8i Enterprise Edition" gives index 6 and
	        // returns "8i".
	        if(((strloc=istrRelease.indexOf("8i"))!=-1)||(strloc=istrRelease.indexOf("9i"))!=-1){
		     	System.out.println("Release String -: "+istrRelease);
	     		// Taking two characters from the match yields exactly the token, so the result
	     		// equals ORACLE8I or ORACLE9I.
	     		return istrRelease.substring(strloc, strloc+2);
	        }	        		     
	        else{
		        // 11g is tested before 10g. For example, "Oracle Database 11g Enterprise Edition"
		        // contains neither 8i nor 9i but does contain 11g, so it yields the three
		        // characters "11g".
		        if (istrRelease.indexOf("11g")!= -1) {
	        	System.out.println("Release String 11g: "+istrRelease);
		        return istrRelease.substring(istrRelease.indexOf("11g"), (istrRelease.indexOf("11g")+3) ) ;
		        }
		        else {
		     	System.out.println("Release String 10g: "+istrRelease);
		        return istrRelease.substring(istrRelease.indexOf("10g"), (istrRelease.indexOf("10g")+3) ) ;
		        
		        }
	        }
   	} 
   	else if (istrDBType.indexOf("MICROSOFT")!=1 ){
         	// Returns the fixed release "2005"; nothing is parsed from istrRelease here.
         	return "2005";
    	}


    	else throw new AMException("Driver "+istrDBType+" not supported!");
      
   }


    /**
    * 
    * @param product name from JDBC DatabaseMetaData.
    * @param release from JDBC DatabaseMetaData.
    * @param istrDriverType from JDBC Driver Information.
    * @return AMDatabaseType a bean that describes the databases the AMPlatform knows. if not found then null
    */
    public static AMDatabaseType getDatabaseType( String product,
            String release, String istrDriverType )
    {
        // A linear scan in table order returns the first entry whose name, release and driver type
        // all match, ignoring case. Only the arguments are trimmed, so a null product throws a
        // NullPointerException at the first comparison, unlike in the two-argument overload.
        // Example: ("oracle ", "10g", "4") matches the Oracle 10g entry.
        for ( int i = 0; i < databases.length; i++ )
        {
            if ( databases[ i ].getDatabaseName( ).equalsIgnoreCase( product.trim( ) ) )
            {
                if ( databases[ i ].getDatabaseRelease( ).equalsIgnoreCase( release.trim( ) ) )
                {
                    if ( databases[ i ].getDatabaseDriverType( ).equalsIgnoreCase( istrDriverType.trim( ) ) )
                    {
                        return databases[ i ];
                    }
                }
            }
        }
        return null; // not found
    }
    
    /**
    * 
    * @param product the database name.
    * @param release the database release.
    * @return AMDatabaseType a bean that describes the databases the AMPlatform knows. if not found then null
    */
    public static AMDatabaseType getDatabaseType( String product,
            String release)
    {
        // This is the same scan without trimming, and with the driver type fixed to "4". Every
        // entry in the table carries "4", so in effect this matches on name and release alone. A
        // null argument just fails equalsIgnoreCase and the method returns null. Example:
        // ("MICROSOFT_SQL_SERVER", "2005") returns the MS-SQL Server 2005 entry even though it is
        // listed after 2008 and 2012, because the release must match too.
        for ( int i = 0; i < databases.length; i++ )
        {
            if ( databases[ i ].getDatabaseName( ).equalsIgnoreCase( product ) )
            {
                if ( databases[ i ].getDatabaseRelease( ).equalsIgnoreCase( release ) )
                {
                    if ( databases[ i ].getDatabaseDriverType( ).equals( "4" ) )
                    {
                        return databases[ i ];
                    }
                }
            }
        }
        return null; // not found
    }

    /**
    * gets an AMDatabaseType by it's display name
    * @param istrDisplayName the display name
    * @return AMDatabaseType the matching bean 
    */
    public static AMDatabaseType getDatabaseType( String istrDisplayName )
    {
        // The display texts in the table are all distinct, so at most one entry can match. The
        // comparison ignores case but not surrounding spaces.
        for ( int i = 0; i < databases.length; i++ )
        {
            if ( databases[ i ].getDatabaseDisplayText( ).equalsIgnoreCase( istrDisplayName ) )
                return databases[ i ];
        }
        return null; // not found
    }

    /**
    * return all known databases displayText attributes in the system
    * @return String[] the display texts
    */
    public String[ ] getAllDisplayNames( )
    {
        // Unlike the other lookups, this is an instance method, so a caller needs an
        // AMDBKnowledgeBase object. The returned array is new and follows table order, so index i
        // names databases[i].
        String[ ] aDisplayNames = new String[ databases.length ];
        for ( int i = 0; i < databases.length; i++ )
        {
            aDisplayNames[ i ] = databases[ i ].getDatabaseDisplayText( );
        }
        return aDisplayNames;
    }

    /**
    * get the version of this class
    * @return String the version
    * @throws Exception when an error ocurred
    */
    public static String getVersion( ) throws Exception
    {
        return "58";
    }

}
