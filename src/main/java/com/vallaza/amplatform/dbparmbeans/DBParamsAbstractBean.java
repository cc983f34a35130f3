package com.vallaza.amplatform.dbparmbeans;

import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.util.AppliAssert;
import com.vallaza.constant.JDBCDBTYPES;

/**
 * DBParamsAbstractBean : bean class to keep all DB related information for a specific
 * DB connection
 */
public abstract class DBParamsAbstractBean implements Cloneable {
    /**
     * URL given to the JDBC class/driver for making connection
     */
    private String DBURL = "";

    /**
     * Host name of the machine where DB Server is running
     */
    private String DBHost = "";

    /**
     * port number used by the DB Server
     */
    private String DBPort = "";
    /**
     * name of the database which clients wants to get connectd to.
     */
    private String DBName = "";

    /**
     * user id to get connected to the database
     */
    private String DBUserid = "";

    /**
     * password of DBUserid
     */
    private String DBPswd = "";

    /**
     * type of database, well known as vendor name like "Oracle","Sybase" etc..
     */
    private String DBType = "";


    /**
     * JDBC diver class name
     */
    private String DBDriver = "";

    /**
     * Alias name for combo box
     */
    private String DBCommonName = "";

    /**
     * release of DB
     */
    private String DBRelease = "";


    /**
     * releaseNumber of DB
     */
    private String DBReleaseNum = "";


    /**
     * Driver type of DB
     */

    private String DBDriverType = "";

    /**
     * schema name of DB
     */
    private String DBSchemaName = "";

    /**
     * database type object
     */
    private AMDatabaseType dbKBObj = null;

    /**
     * toString() for debugging.
     *
     * @return String for internal variables.
     */
    public String toString() {
        // Each entry starts with a newline and ends with ';', for example "\nDBPort=1521;".
        StringBuffer sb = new StringBuffer();
        sb.append("\nDBURL=" + DBURL + ";");
        sb.append("\nDBHost=" + DBHost + ";");
        sb.append("\nDBPort=" + DBPort + ";");
        sb.append("\nDBName=" + DBName + ";");
        sb.append("\nDBUserid=" + DBUserid + ";");
        // The password is always masked so the text can be logged; DBCommonName and the
        // knowledge-base object are left out entirely.
        sb.append("\nDBPswd=xxxxxx;");
        sb.append("\nDBType=" + DBType + ";");
        sb.append("\nDBDriver=" + DBDriver + ";");
        sb.append("\nDBRelease=" + DBRelease + ";");
        sb.append("\nDBReleaseNum=" + DBReleaseNum + ";");
        sb.append("\nDBDriverType=" + DBDriverType + ";");
        sb.append("\nDBSchemaName=" + DBSchemaName + ";");
        return sb.toString();
    }

    /**
     * Method equals
     *
     * @param obj Object
     * @return boolean true or false
     */
    public boolean equals(Object obj) {
        // Only a bean of exactly the same runtime class can be equal; a subclass instance never
        // equals an instance of its parent type.
        if (obj == null || obj.getClass().equals(this.getClass()) == false) {
            return false;
        }
        DBParamsBean iobjBean = (DBParamsBean) obj;
        // Each string field except the schema name is compared with equals(), so those getters must
        // return non-null here; fields start as empty strings. The password and common name take part
        // even though toString masks or omits them, and the schema name and knowledge-base object
        // are compared null-safely.
        return (getURL().equals(iobjBean.getURL()) &&
                getDBHost().equals(iobjBean.getDBHost()) &&
                getDBPort().equals(iobjBean.getDBPort()) &&
                getDBName().equals(iobjBean.getDBName()) &&
                getDBUserid().equals(iobjBean.getDBUserid()) &&
                getDBPswd().equals(iobjBean.getDBPswd()) &&
                getDBType().equals(iobjBean.getDBType()) &&
                getDBDriver().equals(iobjBean.getDBDriver()) &&
                getDBCommonName().equals(iobjBean.getDBCommonName()) &&
                getDBRelease().equals(iobjBean.getDBRelease()) &&
                getDBReleaseNum().equals(iobjBean.getDBReleaseNum()) &&
                getDBDriverType().equals(iobjBean.getDBDriverType()) &&
                (getDBSchemaName() == null
                        ? iobjBean.getDBSchemaName() == null
                        : getDBSchemaName().equals(iobjBean.getDBSchemaName())) &&
                (getDbKnowledgeBaseObj() == null
                        ? iobjBean.getDbKnowledgeBaseObj() == null
                        : getDbKnowledgeBaseObj().equals(iobjBean.getDbKnowledgeBaseObj())));


    }

    /**
     * Returns the hash code for the bean.
     *
     * @return hash code for the bean
     */
    public int hashCode() {
        // A constant keeps hashCode consistent with equals no matter which fields change after the
        // bean is placed in a hash-based collection, at the cost of every bean landing in the same
        // bucket.
        return 0;
    }

    /**
     * Get alies name which is shown in combo box
     *
     * @return alies name
     */
    public String getDBCommonName() {
        return (DBCommonName);
    }

    /**
     * Set alies name for combo box
     *
     * @param commonName
     */
    public void setDBCommonName(String commonName) {
        AppliAssert.ASSERT(commonName);
        DBCommonName = commonName;
    }

    /**
     * Gets DB release
     *
     * @return DB release
     */
    public String getDBRelease() {
        return (DBRelease);
    }

    /**
     * Sets DB release
     *
     * @param dbrelease
     */
    public void setDBRelease(String dbrelease) {
        AppliAssert.ASSERT(dbrelease);

        DBRelease = dbrelease;
    }

    /**
     * get DB release Number
     *
     * @return release number
     */
    public String getDBReleaseNum() {
        return (DBReleaseNum);
    }

    /**
     * Set Release number
     *
     * @param iobjDBreleaseNum
     */
    public void setDBReleaseNum(String iobjDBreleaseNum) {
        AppliAssert.ASSERT(iobjDBreleaseNum);

        DBReleaseNum = iobjDBreleaseNum;
    }

    /**
     * Get Host name
     *
     * @return host name
     */
    public String getDBHost() {
        return (DBHost);
    }

    /**
     * Set host name
     *
     * @param host
     */
    public void setDBHost(String host) {
        AppliAssert.ASSERT(host);
        DBHost = host;
    }

    /**
     * Get DB name
     *
     * @return DBName
     */
    public String getDBName() {
        return (DBName);
    }

    /**
     * set DB name, which client wants to connected to
     *
     * @param name
     */
    public void setDBName(String name) {
        AppliAssert.ASSERT(name);

        DBName = name;
    }

    /**
     * Get port number
     *
     * @return port number
     */
    public String getDBPort() {
        return (DBPort);
    }

    /**
     * Set port number
     *
     * @param port
     */
    public void setDBPort(String port) {
        AppliAssert.ASSERT(port);

        DBPort = port;
    }

    /**
     * get DB password
     *
     * @return password
     */
    public String getDBPswd() {
        return (DBPswd);
    }

    /**
     * set DB password
     *
     * @param pswd
     */
    public void setDBPswd(String pswd) {
        AppliAssert.ASSERT(pswd);

        DBPswd = pswd;
    }

    /**
     * get user id
     *
     * @return userid
     */
    public String getDBUserid() {
        return (DBUserid);
    }

    /**
     * set user id
     *
     * @param userid
     */
    public void setDBUserid(String userid) {
        AppliAssert.ASSERT(userid);

        DBUserid = userid;
    }

    /**
     * get DBURL
     *
     * @return URL
     */
    public String getURL() {
        return (DBURL);
    }

    /**
     * set DBURL
     *
     * @param url
     */
    public void setURL(String url) {
        AppliAssert.ASSERT(url);

        DBURL = url;
    }

    /**
     * get JDBC driver class
     *
     * @return DBDriver
     */
    public String getDBDriver() {
        return (DBDriver);
    }

    /**
     * set JDBC driver
     *
     * @param driver
     */
    public void setDBDriver(String driver) {
        AppliAssert.ASSERT(driver);

        DBDriver = driver;
    }

    /*
      * method setDBType(String type)
      * @param type which is the logical name of the db, e.g. Oracle, "SqlServer" etc.
      */
    public void setDBType(String type) {
        // type must be non-null, since toUpperCase runs before anything else; the stored value is
        // the mapped name, so getDBType can differ from the argument.
        DBType = JDBCDBTYPES.getDBTypeMappedValue(type.toUpperCase());
        // Spaces become underscores, so a mapped value such as "A B" is stored as "A_B".
        DBType = DBType.replaceAll(" ", "_");
    }

    /**
     * method getDBType()
     *
     * @return String dbtype e.g. Oracle,Sybase etc.
     */
    public String getDBType() {
        return DBType;
    }

    /**
     * method getDBDriverType()
     *
     * @return String driver type
     */
    public String getDBDriverType() {
        return DBDriverType;
    }

    public void setDBSchemaName(String istrSchemaName) {
        // Unlike the other setters, no AppliAssert check runs here, so any value, including null,
        // is stored as given.
        DBSchemaName = istrSchemaName;
    }

    /**
     * method getDBSchemaName()
     *
     * @return String schema name
     */
    public String getDBSchemaName() {
        return DBSchemaName;
    }

    public void setDBDriverType(String dbDriverType) {
        AppliAssert.ASSERT(dbDriverType);

        DBDriverType = dbDriverType;
    }

    /**
     * clones this object.
     *
     * @return Object A clone object.
     * @throws CloneNotSupportedException.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies every field by reference, so the clone shares the same
        // AMDatabaseType instance with this bean.
        DBParamsAbstractBean clone = (DBParamsAbstractBean) super.clone();

        clone.DBSchemaName = DBSchemaName;
        clone.DBURL = DBURL;

        return clone;
    }

    /**
     * Returns the version number for this class.
     *
     * @return the version number for this class
     * @throws Exception declared for callers
     */
    public static String getVersion() throws Exception {
        // Static, so DBParamsBean.getVersion hides rather than overrides it; the value returned
        // depends on the class named at the call.
        return "4";
    }

    /**
     * @return dbKBObj.
     */

    public AMDatabaseType getDbKnowledgeBaseObj() {
        return dbKBObj;
    }


    /**
     * @param dbKBObj dbKnowledgeBaseObj to set.
     */
    public void setDbKnowledgeBaseObj(AMDatabaseType dbKBObj) {
        // Stored by reference; equals compares it and clone shares it.
        this.dbKBObj = dbKBObj;
    }
}
