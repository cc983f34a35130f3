package com.vallaza.amplatform.dbparmbeans;

import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.metastudio.MetaLogging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * DBParamsBean : bean class to keep all DB related information for sigle DB connection
 */
public class DBParamsBean extends DBParamsAbstractBean {
    /**
     * Locator Id of the connection
     */
    private String gstrHomeLocatorId = "HomeBase";


    /**
     * Default Constructor for DBPraramsBean
     */
    public DBParamsBean() {
    }

    /**
     * Method to construct DBParamsBean internally
     *
     * @param is           stream to read the properties from
     * @param iintTargetId Id of the conenction for few different properties
     * @throws Exception if problem in reading the file
     */
    public DBParamsBean(InputStream is, int iintTargetId) throws Exception {

        Properties p = new Properties();
        // Properties.load reads the stream as ISO 8859-1 and consumes it to the end.
        p.load(is);

        // Keys are the target id, a dot and the field name, e.g. target 2 reads "2.DBHost". A
        // missing key yields null, which is passed on unchanged.
        String lstrDBHost = p.getProperty(iintTargetId + "." + "DBHost");
        String lstrDBName = p.getProperty(iintTargetId + "." + "DBName");
        String lstrDBPort = p.getProperty(iintTargetId + "." + "DBPort");
        String lstrDBPswd = p.getProperty(iintTargetId + "." + "DBPswd");
        String lstrDBUserid = p.getProperty(iintTargetId + "." + "DBUserid");
        String lstrDBType = p.getProperty(iintTargetId + "." + "DBType");
        String lstrDBRelease = p.getProperty(iintTargetId + "." + "DBRelease");
        String lstrDBDriverType = p.getProperty(iintTargetId + "." + "DBDriverType");

        // No schema key is read for numeric targets, so the schema name is always set to the empty
        // string.
        setDBInfo(lstrDBType, lstrDBRelease, lstrDBUserid, lstrDBPswd, lstrDBHost,
                lstrDBPort, lstrDBName, lstrDBDriverType);
    }

    /**
     * Method to construct DBParamsBean
     *
     * @param istrPropertieFilePath path to gel a properties
     * @param iintTargetId          Id for the conenction
     * @throws Exception if problem in reading the file
     */
    public DBParamsBean(String istrPropertieFilePath, int iintTargetId)
            throws Exception {
        // The file is read fully and closed here, and its contents are handed to the stream
        // constructor.
        this(readFile(istrPropertieFilePath), iintTargetId);
    }

    /**
     * Method to set HomeLocatorId
     *
     * @param istrHomeLocatorId
     */
    public void setHomeLocatorId(String istrHomeLocatorId) {
        // The locator id defaults to "HomeBase"; none of the constructors change it.
        gstrHomeLocatorId = istrHomeLocatorId;
    }

    /**
     * Method to get the HomeLocatorId
     *
     * @return String HomeLocatorId
     */
    public String getHomeLocatorId() {
        return gstrHomeLocatorId;
    }

    /**
     * Method to construct DBParamsBean internally
     *
     * @param is           stream to read the properties from
     * @param istrHomeName prefix of the property keys
     * @throws Exception if problem in reading the file
     */
    public DBParamsBean(InputStream is, String istrHomeName) throws Exception {
        Properties p = new Properties();
        p.load(is);

        String lstrDBHost = p.getProperty(istrHomeName + "." + "DBHost");
        String lstrDBName = p.getProperty(istrHomeName + "." + "DBName");
        String lstrDBPort = p.getProperty(istrHomeName + "." + "DBPort");
        String lstrDBPswd = p.getProperty(istrHomeName + "." + "DBPswd");
        String lstrDBUserid = p.getProperty(istrHomeName + "." + "DBUserid");
        String lstrDBType = p.getProperty(istrHomeName + "." + "DBType");
        String lstrDBRelease = p.getProperty(istrHomeName + "." + "DBRelease");
        String lstrDBDriverType = p.getProperty(istrHomeName + "." + "DBDriverType");
        // The schema key is optional: prefix "HomeBase" reads "HomeBase.DBSchema", and when it is
        // absent the schema becomes the empty string.
        String lstrDBSchema = p.getProperty(istrHomeName + "." + "DBSchema");
        if (lstrDBSchema == null) {
            setDBInfo(lstrDBType, lstrDBRelease, lstrDBUserid, lstrDBPswd, lstrDBHost,
                    lstrDBPort, lstrDBName, lstrDBDriverType);
        } else {
            setDBInfo(lstrDBType, lstrDBRelease, lstrDBUserid, lstrDBPswd, lstrDBHost,
                    lstrDBPort, lstrDBName, lstrDBDriverType, lstrDBSchema);
        }
    }

    /**
     * Method to construct DBParamsBean
     *
     * @param istrPropertieFilePath path to gel a properties
     * @param istrHomeName          prefix of the property keys
     * @throws Exception if problem in reading the file
     */
    public DBParamsBean(String istrPropertieFilePath, String istrHomeName)
            throws Exception {
        this(readFile(istrPropertieFilePath), istrHomeName);
    }

    /**
     * Reads the whole file into memory and closes it.
     *
     * @param istrPath path of the file
     * @return stream over the file contents
     * @throws Exception if problem in reading the file
     */
    private static InputStream readFile(String istrPath) throws Exception {
        try (FileInputStream lobjFis = new FileInputStream(istrPath)) {
            ByteArrayOutputStream lobjOut = new ByteArrayOutputStream();
            byte[] lbytBuf = new byte[4096];
            int lintRead;
            while ((lintRead = lobjFis.read(lbytBuf)) != -1) {
                lobjOut.write(lbytBuf, 0, lintRead);
            }
            return new ByteArrayInputStream(lobjOut.toByteArray());
        }
    }

    /**
     * Method to construct DBParamsBean
     *
     * @param istrDisplayName display driver name like MS SQL Server etc.
     * @param istrUser        user name will be used to make connection DB or other datasource
     * @param istrPassword    password name for user to access the data source
     * @param istrDBHost      host name to Data source connection
     * @param istrDBPort      port number used by DB Server
     * @param istrDBName      name of data source
     */
    public DBParamsBean(String istrDisplayName, String istrUser,
                        String istrPassword, String istrDBHost, String istrDBPort, String istrDBName) {
        AMDatabaseType lobjAMDatabaseType;
        AMDBKnowledgeBase lobjAMDBKnowledgeBase = new AMDBKnowledgeBase();
        // The type is looked up by display name alone, and the schema is set to the empty string.
        lobjAMDatabaseType = lobjAMDBKnowledgeBase.getDatabaseType(istrDisplayName);
        setDBInfo(lobjAMDatabaseType, istrUser, istrPassword, istrDBHost,
                istrDBPort, istrDBName, "");
    }

    /**
     * Method to construct DBParamsBean
     *
     * @param istrDBtype          Name of the DB type e.g. Oracle,MS SQL Server,Sybase etc.
     * @param istrDBRelease       verison of DB type e.g.9R2,2005 etc
     * @param istrUser            user name will be used to make connection DB or other datasource
     * @param istrPassword        password name for user to access the data source
     * @param istrDBHost          host name to Data source connection
     * @param istrDBPort          port number used by DB Server
     * @param istrDBNameOrDataDir name of data source
     */
    public DBParamsBean(String istrDBtype, String istrDBRelease, String istrUser,
                        String istrPassword, String istrDBHost, String istrDBPort, String istrDBNameOrDataDir) {
        // Without an explicit driver type this overload always uses "4".
        setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost,
                istrDBPort, istrDBNameOrDataDir, "4");
    }

    /**
     * Method to construct DBParamsBean
     *
     * @param istrDBtype          Name of the DB type e.g. Oracle,MS SQL Server,Sybase etc.
     * @param istrDBRelease       verison of DB type e.g.9R2,2005 etc
     * @param istrUser            user name will be used to make connection DB or other datasource
     * @param istrPassword        password name for user to access the data source
     * @param istrDBHost          host name to Data source connection
     * @param istrDBPort          port number used by DB Server
     * @param istrDBNameOrDataDir name of data source
     * @param istrDBDriverType    driver type
     */
    public DBParamsBean(String istrDBtype, String istrDBRelease, String istrUser,
                        String istrPassword, String istrDBHost, String istrDBPort, String istrDBNameOrDataDir, String istrDBDriverType) {
        setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost,
                istrDBPort, istrDBNameOrDataDir, istrDBDriverType);
    }

    /**
     * Only the builder reaches this constructor; it goes through setDBInfoForJNLP, so host and
     * port are never set.
     */
    private DBParamsBean(DBParamBuilder paramBuilder) {
        setDBInfoForJNLP(paramBuilder.istrDBtype, paramBuilder.istrDBRelease, paramBuilder.istrUser,
                paramBuilder.istrPassword, paramBuilder.connectionURL, paramBuilder.schemaName, paramBuilder.istrDBName,
                paramBuilder.istrDBDriverType, paramBuilder.driverName);
    }

    /**
     * Fluent builder for beans made from a ready connection URL and driver class. Any setter not
     * called leaves its field null.
     */
    public static class DBParamBuilder {
        private String istrDBtype;
        private String istrDBRelease;
        private String istrUser;
        private String istrPassword;
        private String connectionURL;
        private String istrDBName;
        private String istrDBDriverType;
        private String driverName;
        private String schemaName;

        public DBParamBuilder driverName(String driverName) {
            this.driverName = driverName;
            return this;
        }

        public DBParamBuilder dbType(String istrDBtype) {
            this.istrDBtype = istrDBtype;
            return this;
        }

        public DBParamBuilder dBRelease(String istrDBRelease) {
            this.istrDBRelease = istrDBRelease;
            return this;
        }

        public DBParamBuilder user(String istrUser) {
            this.istrUser = istrUser;
            return this;
        }

        public DBParamBuilder password(String istrPassword) {
            this.istrPassword = istrPassword;
            return this;
        }

        public DBParamBuilder connectionURL(String connectionURL) {
            this.connectionURL = connectionURL;
            return this;
        }

        public DBParamBuilder dbDriverType(String istrDBDriverType) {
            this.istrDBDriverType = istrDBDriverType;
            return this;
        }

        public DBParamBuilder dbName(String istrDBName) {
            this.istrDBName = istrDBName;
            return this;
        }

        /**
         * Each call creates a new bean from the current values; later builder changes do not
         * affect beans already built.
         */
        public DBParamsBean build() {
            return new DBParamsBean(this);
        }

        public DBParamBuilder schemaName(String schemaName) {
            this.schemaName = schemaName;
            return this;
        }
    }

    /**
     * Method to construct DBParamsBean
     *
     * @param istrDBtype       Name of the DB type e.g. Oracle,MS SQL Server,Sybase etc.
     * @param istrDBRelease    verison of DB type e.g.9R2,2005 etc
     * @param istrUser         user name will be used to make connection DB or other datasource
     * @param istrPassword     password name for user to access the data source
     * @param istrDBHost       host name to Data source connection
     * @param istrDBPort       port number used by DB Server
     * @param istrDBName       name of data source
     * @param istrDBDriverType driver type
     * @param istrDBSchemaName schema name for DB
     */
    public DBParamsBean(String istrDBtype, String istrDBRelease, String istrUser,
                        String istrPassword, String istrDBHost, String istrDBPort, String istrDBName, String istrDBDriverType, String istrDBSchemaName) {
        setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost,
                istrDBPort, istrDBName, istrDBDriverType, istrDBSchemaName);
    }

    /**
     * Constructs a DBParamsBean object from a AMDatabaseType amd other paramters
     *
     * @param dbObj           DatabaseType object
     * @param istrUser        user name will be used to make connection DB or other datasource
     * @param istrPassword    password name for user to access the data source
     * @param istrDBHost      host name to Data source connection
     * @param istrDBPort      port number used by DB Server
     * @param istrDBNameOrDir name of data source
     * @param istrDBSchemaName schema name for DB
     */
    public DBParamsBean(AMDatabaseType dbObj, String istrUser,
                        String istrPassword, String istrDBHost, String istrDBPort, String istrDBNameOrDir,
                        String istrDBSchemaName) {

        // The type object is used directly, without a knowledge-base lookup.
        setDBInfo(dbObj, istrUser, istrPassword, istrDBHost, istrDBPort,
                istrDBNameOrDir, istrDBSchemaName);
    }

    /**
     * Method to set DB-URL info
     *
     * @param dbTypeObj    db Type object
     * @param istrUser     user name will be used to make connection DB or other datasource
     * @param istrPassword password name for user to access the data source
     * @param istrDBHost   host name to Data source connection
     * @param istrDBPort   port number used by DB Server
     * @param istrDBName   name of data source
     */
    public void setDBUrlInfo(AMDatabaseType dbTypeObj, String istrUser,
                             String istrPassword, String istrDBHost, String istrDBPort,
                             String istrDBName) {
        // The URL is built by the type object from host, port, name, user and password; dbTypeObj
        // must be non-null since it is dereferenced immediately.
        String lstrUrl = dbTypeObj.getFormattedURL(istrDBHost, istrDBPort,
                istrDBName, istrUser, istrPassword);
        setURL(lstrUrl);
        // For the CUSTOM_JDBC release the name argument carries the JDBC driver class, so it
        // becomes the driver instead of the knowledge-base driver name.
        if (dbTypeObj.getDatabaseRelease().equalsIgnoreCase("CUSTOM_JDBC")) {
            setDBDriver(istrDBName);
        } else
            setDBDriver(dbTypeObj.getDatabaseDriverName());

        // Release and driver type are written again here, overwriting what setDBInfo stored
        // earlier with values from the same type object, and the type object is kept for equals.
        setDBRelease(dbTypeObj.getDatabaseRelease());
        // The release number is the first character of the release, e.g. "9R2" gives "9"; an empty
        // release throws StringIndexOutOfBoundsException.
        setDBReleaseNum(dbTypeObj.getDatabaseRelease().substring(0, 1));
        setDBDriverType(dbTypeObj.getDatabaseDriverType());
        setDbKnowledgeBaseObj(dbTypeObj);

    }

    /**
     * Method to set the DBinfo of object
     *
     * @param dbTypeObj        db Type object
     * @param istrUser         user name will be used to make connection DB or other datasource
     * @param istrPassword     password name for user to access the data source
     * @param istrDBHost       host name to Data source connection
     * @param istrDBPort       port number used by DB Server
     * @param istrDBName       name of data source
     * @param istrDBSchemaName schema name for DB
     */
    public void setDBInfo(AMDatabaseType dbTypeObj, String istrUser,
                          String istrPassword, String istrDBHost, String istrDBPort,
                          String istrDBName, String istrDBSchemaName) {

        // Only the database name is logged; user and password are not.
        MetaLogging.info("setting DB Info for istrDBName--" + istrDBName);
        // setDBType upper-cases and maps this name, so getDatabaseName must be non-null.
        setDBType(dbTypeObj.getDatabaseName());
        setDBRelease(dbTypeObj.getDatabaseRelease());
        setDBUserid(istrUser);
        setDBPswd(istrPassword);
        setDBHost(istrDBHost);
        setDBPort(istrDBPort);
        setDBName(istrDBName);
        setDBDriverType(dbTypeObj.getDatabaseDriverType());
        setDBSchemaName(istrDBSchemaName);
        // Runs last because it derives URL, driver, release number and the knowledge-base object
        // from the same arguments; skipping it leaves those empty.
        setDBUrlInfo(dbTypeObj, istrUser, istrPassword, istrDBHost,
                istrDBPort, istrDBName);
    }

    /**
     * Method to set the DBinfo of object
     *
     * @param istrDBtype       Name of the DB type e.g. Oracle,MS SQL Server,Sybase etc.
     * @param istrDBRelease    verison of DB type e.g.9R2,2005 etc
     * @param istrUser         user name will be used to make connection DB or other datasource
     * @param istrPassword     password name for user to access the data source
     * @param istrDBHost       host name to Data source connection
     * @param istrDBPort       port number used by DB Server
     * @param istrDBName       name of data source
     * @param istrDBDriverType driver type
     */
    public void setDBInfo(String istrDBtype, String istrDBRelease, String istrUser,
                          String istrPassword, String istrDBHost, String istrDBPort, String istrDBName, String istrDBDriverType) {
        // Empty schema name for callers that do not supply one.
        setDBInfo(istrDBtype, istrDBRelease, istrUser, istrPassword, istrDBHost,
                istrDBPort, istrDBName, istrDBDriverType, "");
    }


    /**
     * Method to set the DBinfo of object from a ready connection URL and driver name
     *
     * @param istrDBtype        Name of the DB type e.g. Oracle,MS SQL Server,Sybase etc.
     * @param istrDBRelease     verison of DB type e.g.9R2,2005 etc
     * @param istrUser          user name will be used to make connection DB or other datasource
     * @param istrPassword      password name for user to access the data source
     * @param istrConnectionURL connection URL of the data source
     * @param istrSchemaName    schema name for DB
     * @param istrDBName        name of data source
     * @param istrDBDriverType  driver type
     * @param driverName        JDBC driver class name
     */
    private void setDBInfoForJNLP(String istrDBtype, String istrDBRelease, String istrUser,
                                  String istrPassword, String istrConnectionURL, String istrSchemaName, String istrDBName,
                                  String istrDBDriverType, String driverName) {
        MetaLogging.info("In DBInfo FORJNLP driverName" + driverName);
        AMDatabaseType lobjAMDatabaseType;
        AMDBKnowledgeBase lobjAMDBKnowledgeBase = new AMDBKnowledgeBase();
        lobjAMDatabaseType = lobjAMDBKnowledgeBase.getDatabaseType(istrDBtype, istrDBRelease, istrDBDriverType);
        // When no type matches, nothing is set and the bean keeps its empty-string defaults with a
        // null knowledge-base object.
        if (lobjAMDatabaseType != null) {
            setDBType(lobjAMDatabaseType.getDatabaseName());
            setDBRelease(lobjAMDatabaseType.getDatabaseRelease());
            setDBUserid(istrUser);
            setDBPswd(istrPassword);
            setDBSchemaName(istrSchemaName);
            setDBName(istrDBName);
            setDBDriverType(lobjAMDatabaseType.getDatabaseDriverType());
            // The URL and driver class are taken verbatim from the caller rather than formatted
            // from host and port; this path never sets host or port, so both stay empty.
            setURL(istrConnectionURL);
            setDBDriver(driverName);
            // Release and driver type are written a second time with the same values as above.
            setDBRelease(lobjAMDatabaseType.getDatabaseRelease());
            // As in setDBUrlInfo, an empty release throws StringIndexOutOfBoundsException here.
            setDBReleaseNum(lobjAMDatabaseType.getDatabaseRelease().substring(0, 1));
            setDBDriverType(lobjAMDatabaseType.getDatabaseDriverType());
            setDbKnowledgeBaseObj(lobjAMDatabaseType);
        }

    }


    /**
     * Method to set the DBinfo of object
     *
     * @param istrDBtype          Name of the DB type e.g. Oracle,MS SQL Server,Sybase etc.
     * @param istrDBRelease       verison of DB type e.g.9R2,2005 etc
     * @param istrUser            user name will be used to make connection DB or other datasource
     * @param istrPassword        password name for user to access the data source
     * @param istrDBHost          host name to Data source connection
     * @param istrDBPort          port number used by DB Server
     * @param istrDBNameOrDataDir name of data source
     * @param istrDBDriverType    driver type
     * @param istrDBSchemaName    schema name for DB
     */
    public void setDBInfo(String istrDBtype, String istrDBRelease, String istrUser,
                          String istrPassword, String istrDBHost, String istrDBPort, String istrDBNameOrDataDir, String istrDBDriverType, String istrDBSchemaName) {

        AMDatabaseType lobjAMDatabaseType;
        AMDBKnowledgeBase lobjAMDBKnowledgeBase = new AMDBKnowledgeBase();
        // Type, release and driver type together select the knowledge-base entry; the result goes
        // straight to setDBInfo, which dereferences it without a check.
        lobjAMDatabaseType = lobjAMDBKnowledgeBase.getDatabaseType(istrDBtype, istrDBRelease, istrDBDriverType);
        setDBInfo(lobjAMDatabaseType, istrUser, istrPassword, istrDBHost, istrDBPort,
                istrDBNameOrDataDir, istrDBSchemaName);
    }

    /**
     * Returns the version number for this class.
     *
     * @return the version number for this class
     * @throws Exception declared for callers
     */
    public static String getVersion() throws Exception {
        // Static, so it hides DBParamsAbstractBean.getVersion; each class reports its own value.
        return "17";
    }
}
