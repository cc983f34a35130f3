package com.vallaza.amplatform.dbknowledge;

import com.vallaza.metastudio.MetaLogging;

/**
 Title: AMPlatform. <br>
 Desc this class describes the databases the AMPlatform knows
*/
public class AMDatabaseType 
{
    private String databaseVendor;
    private String databaseName;
    private String databaseDescription;
    private String databaseDisplayText;
    private String databaseRelease;
    private String databaseUrlFormat;
    private String databaseDriverName;
    private String databaseDriverType;
    private int databaseDefaultPortNumber;
    /**
     * Bit mask of the KB_* flags in AMDBKnowledgeBase.
     */
    private int databaseRequiredFields;
    private String databaseDefaultAdminName;

    public String toString( )
    {
        String strReturn="{databaseName=" + databaseName;
        strReturn += ", databaseVendor=" + databaseVendor;
        strReturn += ", databaseDescription=" + databaseDescription;
        strReturn += ", databaseDisplayText=" + databaseDisplayText;
        strReturn += ", databaseRelease=" + databaseRelease;
        strReturn += ", databaseUrlFormat=" + databaseUrlFormat;
        strReturn += ", databaseDriverName=" + databaseDriverName;
        strReturn += ", databaseDriverType=" + databaseDriverType;
        strReturn += ", databaseDefaultPortNumber=" + databaseDefaultPortNumber;
        strReturn += ", databaseDefaultAdminName=" + databaseDefaultAdminName;
        strReturn += "}";
        return strReturn;
    }
    /**
    * Default constructor - creates an AMDatabaseType
    */
    public AMDatabaseType( )
    {

    }

    /**
    * Creates a database type 
    * @param vendor String
    * @param dbName String
    * @param desc String
    * @param displayText String
    * @param release String
    * @param urlFormat String
    * @param driverClass String
    * @param driverType String
    * @param requiredFields int
    * @param adminName String
    * @param defaultPort int
    */
    public AMDatabaseType( String vendor,
            String dbName,
            String desc,
            String displayText,
            String release,
            String urlFormat,
            String driverClass,
            String driverType,
            int requiredFields,
            String adminName,
            int defaultPort )
    {
        // Argument order differs from field order: requiredFields comes before adminName and the
        // port comes last, matching the table in AMDBKnowledgeBase.
        setDatabaseVendor( vendor );
        setDatabaseName( dbName );
        setDatabaseDescription( desc );
        setDatabaseDisplayText( displayText );
        setDatabaseRelease( release );
        setDatabaseUrlFormat( urlFormat );
        setDatabaseDriverName( driverClass );
        setDatabaseDriverType( driverType );
        setDatabaseRequiredFields( requiredFields );
        setDatabaseDefaultAdminName( adminName );
        setDatabaseDefaultPortNumber( defaultPort );
    }

    /**
    * compares this database type with another one field by field
    * @param obj Object
    * @return boolean whether it's equal or not
    */
    public boolean equals( Object obj )
    {
        // Only objects of exactly the same class can be equal. All eleven fields are compared.
        // String fields call equals on this object's values, so those must be non-null here, while
        // a null only on obj gives false.
        if ( obj == null || !obj.getClass( ).equals( getClass( ) ) )
        {
            return false;
        } 
        else
        {
            AMDatabaseType iobjBean = ( ( AMDatabaseType )obj );

            return ( ( getDatabaseVendor( ).equals( iobjBean
                    .getDatabaseVendor( ) ) )
                    && ( getDatabaseName( ).equals( iobjBean.getDatabaseName( ) ) )
                    && ( getDatabaseDescription( ).equals( iobjBean
                            .getDatabaseDescription( ) ) )
                    && ( getDatabaseDisplayText( ).equals( iobjBean
                            .getDatabaseDisplayText( ) ) )
                    && ( getDatabaseRelease( ).equals( iobjBean.getDatabaseRelease( ) ) )
                    && ( getDatabaseUrlFormat( ).equals( iobjBean
                            .getDatabaseUrlFormat( ) ) )
                    && ( getDatabaseDriverName( ).equals( iobjBean
                            .getDatabaseDriverName( ) ) )
                    && ( getDatabaseDriverType( ).equals( iobjBean
                            .getDatabaseDriverType( ) ) )
                    && ( getDatabaseRequiredFields( ) == iobjBean
                            .getDatabaseRequiredFields( ) )
                    && ( getDatabaseDefaultAdminName( ).equals( iobjBean
                            .getDatabaseDefaultAdminName( ) ) ) && ( getDatabaseDefaultPortNumber( ) == iobjBean
                    .getDatabaseDefaultPortNumber( ) ) );
        }
    }

    /**
     * @return int, the hash code
     */
    public int hashCode( ) {
        // shall be implemented
        return 0;
    }

    /**
    * get the database's description
    * @return databaseDescription String
    */
    public String getDatabaseDescription( )
    {
        return databaseDescription;
    }

    /**
    * set the database's description
    * @param description String
    */
    public void setDatabaseDescription( String description )
    {
        this.databaseDescription = description;
    }

    /**
    * get the JDBC driver name
    * @return databaseDriverName String
    */
    public String getDatabaseDriverName( )
    {
        return databaseDriverName;
    }

    /**
    * set the JDBC driver name
    * @param driverName String
    */
    public void setDatabaseDriverName( String driverName )
    {
        this.databaseDriverName = driverName;
    }

    /**
    * get the database name
    * @return databaseName String
    */
    public String getDatabaseName( )
    {
        return databaseName;
    }

    /**
    * set the database name
    * @param databaseName String
    */
    public void setDatabaseName( String databaseName )
    {
        this.databaseName = databaseName;
    }

    /**
    * get the database release
    * @return databaseRelease String
    */
    public String getDatabaseRelease( )
    {
        return databaseRelease;
    }

    /**
    * set the database release
    * @param databaseRelease String
    */
    public void setDatabaseRelease( String databaseRelease )
    {
        this.databaseRelease = databaseRelease;
    }

    /**
    * returns the URL format to use against the given JDBC driver
    * @return databaseUrlFormat String
    */
    public String getDatabaseUrlFormat( )
    {
        return databaseUrlFormat;
    }

    /**
    * set the URL format for JDBC access
    * @param databaseUrlFormat String
    */
    public void setDatabaseUrlFormat( String databaseUrlFormat )
    {
        this.databaseUrlFormat = databaseUrlFormat;
    }

    /**
    * the databases company or vendor
    * @return databaseVendor String
    */
    public String getDatabaseVendor( )
    {
        return databaseVendor;
    }

    /**
    * set the database vendor
    * @param databaseVendor String
    */
    public void setDatabaseVendor( String databaseVendor )
    {
        this.databaseVendor = databaseVendor;
    }

    /**
    * true when the URL format contains no $user or $password placeholder,
    * so the credentials are passed outside the URL
    * @return boolean
    */
    public boolean hasExternalCredentials( )
    {
        // The checks are case-sensitive, so "$USER" would not count. The format must be non-null.
        // No entry in AMDBKnowledgeBase contains either token, so every entry that has a format
        // returns true.
        return databaseUrlFormat.indexOf( "$user" ) == -1
                && databaseUrlFormat.indexOf( "$password" ) == -1;
    }

    /**
    * formats a JDBC URL for the given database type and the passed parameters
    * @param host String the host name
    * @param port String the host port number
    * @param sysId String the ID for an Oracle SID, an AS400 catalog or the DB2 database name
    * @param user String the user 
    * @param password String the password
    * @return String the formatted URL
    */
    public String getFormattedURL( String host,
            String port,
            String sysId,
            String user,
            String password )
    {
        String[ ] tokens = new String[ ] { "$HOST", "$PORT", "$SID", "$user",
                "$password", "$databaseName", };
        String[ ] values = new String[ ] { host, port, sysId, user, password,
                sysId };
        String url = databaseUrlFormat;
        for ( int i = 0; i < tokens.length; i++ )
        {
            int index;
            // The search restarts from the beginning after each replacement. A value containing
            // its own token keeps the loop from ending, and a value containing a later token gets
            // that token replaced too. A null value is inserted as the text "null".
            while ( ( index = url.indexOf( tokens[ i ] ) ) != -1 )
            {
                url = url.substring( 0, index )
                        + values[ i ]
                        + url.substring( index + tokens[ i ].length( ) );
            }
        }
        MetaLogging.info("Returning from getFormattedURL url=" + url);
        return url;
    }

    /**
    * get the version of this class
    * @return String the version
    * @throws Exception when an error ocurred
    */
    public static String getVersion( ) throws Exception
    {
        return "12";
    }

    /**
    * get the database driver type
    * @return databaseDriverType String
    */
    public String getDatabaseDriverType( )
    {
        return databaseDriverType;
    }

    /**
    * set the JDBC driver type
    * @param databaseDriverType String
    */
    public void setDatabaseDriverType( String databaseDriverType )
    {
        this.databaseDriverType = databaseDriverType;
    }

    /**
    * return the default port number
    * @return int
    */
    public int getDatabaseDefaultPortNumber( )
    {
        return databaseDefaultPortNumber;
    }

    /**
    * set the default port number
    * @param databaseDefaultPortNumber int
    */
    public void setDatabaseDefaultPortNumber( int databaseDefaultPortNumber )
    {
        this.databaseDefaultPortNumber = databaseDefaultPortNumber;
    }

    /**
    * return the default administrator name
    * @return String
    */
    public String getDatabaseDefaultAdminName( )
    {
        return databaseDefaultAdminName;
    }

    /**
    * set the default administrator name
    * @param defaultAdminName String
    */
    public void setDatabaseDefaultAdminName( String defaultAdminName )
    {
        this.databaseDefaultAdminName = defaultAdminName;
    }

    /**
    * return the database type displays text
    * @return String
    */
    public String getDatabaseDisplayText( )
    {
        return databaseDisplayText;
    }

    /**
    * set the database type displays text
    * @param displayText String
    */
    public void setDatabaseDisplayText( String displayText )
    {
        this.databaseDisplayText = displayText;
    }

    /**
    * get the list of fields described for a connection to the given database type
    * the fields are defined in AMDBKnowledgeBase
    * 
    * @return int
    * @see AMDBKnowledgeBase
    */
    public int getDatabaseRequiredFields( )
    {
        // Example: 31 means port, host, SID, user and password, and the AS400 entry adds 64 to
        // make 95.
        return databaseRequiredFields;
    }

    /**
    * set the list of fields described for a connection to the given database type
    * the fields are defined in AMDBKnowledgeBase
    * 
    * @param requiredFields int
    * @see AMDBKnowledgeBase
    */
    public void setDatabaseRequiredFields( int requiredFields )
    {
        this.databaseRequiredFields = requiredFields;
    }

}
