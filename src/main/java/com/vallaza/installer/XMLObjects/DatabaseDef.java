package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.sql.Connection;

/**
 * Definition of a database and its connection settings
 *
 */
public class DatabaseDef extends InstXMLObject {

    private AMConnection amConnection = null;
    private boolean bAutoConnect = true;

    private String istrName,
                   istrHost,
                   istrPort,
                   istrSystemId,
                   istrPassword,
                   istrSchema,
                   istrUser,
                   istrDisplayName,
                   istrRelease,
                   istrType,
                   istrDriverType;

    /**
     * Attribute names are positional. Each index must match its case in setAttribute, so
     * reordering breaks the mapping.
     */
    private static final String[] iDbAttrs = { "name",
                                               "type",
                                               "host",
                                               "sid",
                                               "port",
                                               "user",
                                               "password",
                                               "autoconnect",
                                               "displayname",
                                               "release",
                                               "schema"
                                             };

    /**
     * Constructor
     */
    public DatabaseDef() {

    }

    public void setAttribute(int iiNum, String lstrValue) {
        switch (iiNum) {
        case 0:
            setName(lstrValue);
            break;
        case 1:
            setType(lstrValue);
            break;
        case 2:
            setHost(lstrValue);
            break;
        case 3:
            setSystemId(lstrValue);
            break;
        case 4:
            setPort(lstrValue);
            break;
        case 5:
            setUser(lstrValue);
            break;
        case 6:
            setUserPassword(lstrValue);
            break;
        case 7:
            // Autoconnect is on only for "yes" in any case, and the value must not be null. If the
            // attribute is absent, the field keeps its default of true.
            setAutoConnect(lstrValue.compareToIgnoreCase("yes") == 0);
            break;
        case 8:
            setDisplayName(lstrValue);
            break;
        case 9:
            setRelease(lstrValue);
            break;
        case 10:
            setSchema(lstrValue);
            break;
        }
    }

    public String[] getValidAttributes() {
        return iDbAttrs;
    }

    public boolean isComplete() {
        String displayName = getDisplayName();

        // If a display name is provided, we've got enough
        // information to create a connection to the
        // database, otherwise, we need a type and a release.
        // Special case - Oracle without a release gets a default one.
        if (displayName == null)
        {
            // This check has a side effect. A type of "oracle" in any case with no release gets
            // release "8i" stored on the object. Any other missing type or release fails the
            // check.
            if (istrType == null || istrRelease == null)
            {
                if (istrType == null || !istrType.equalsIgnoreCase("ORACLE"))
                {
                    return false;
                }
                else
                {
                    setRelease("8i");
                }
            }
        }

        // These five values are required even when a display name is present. Schema and system id
        // stay optional.
        if (istrName == null || istrHost == null || istrPort == null ||
            istrUser == null || istrPassword == null) {
            return false;
        }

        return true;
    }

    public void addToList() {
        Manifest lobjManifest = Manifest.getInstance();
        lobjManifest.addDatabase(this);
    }

    /**
     * Get the port number of the database
     *
     * @return - the port number
     */
    public String getPort() {
        return istrPort;
    }

    /**
     * Set the port number of the database
     *
     * @param istrPort -
     *            port number
     */
    public void setPort(String istrPort) {
        this.istrPort = istrPort;
    }

    /**
     * Get the hostname of the database
     *
     * @return - the hostname
     */
    public String getHost() {
        return istrHost;
    }

    /**
     * Set the hostname of the database
     *
     * @param istrHost -
     *            hostname
     */
    public void setHost(String istrHost) {
        this.istrHost = istrHost;
    }

    /**
     * Get the password for the database
     *
     * @return - the password
     */
    public String getUserPassword() {
        return istrPassword;
    }

    /**
     * Set the password for the database
     *
     * @param istrPassword -
     *            password
     */
    public void setUserPassword(String istrPassword) {
        this.istrPassword = istrPassword;
    }

    /**
     * Get the user for the database
     *
     * @return - the user
     */
    public String getUser() {
        return istrUser;
    }

    /**
     * Set the user for the database
     *
     * @param istrUser -
     *            user
     */
    public void setUser(String istrUser) {
        this.istrUser = istrUser;
    }

    /**
     * Get the schema for the database
     *
     * @return - the schema
     */
    public String getSchema() {
        return istrSchema;
    }

    /**
     * Set the schema for the database
     *
     * @param istrSchema -
     *            schema
     */
    public void setSchema(String istrSchema) {
        this.istrSchema = istrSchema;
    }

    /**
     * Get the "identifier" for the database
     *
     * @return - the database 'identifier'
     */
    public String getName() {
        return istrName;
    }

    /**
     * Set the "identifier" for the database
     *
     * @param istrName -
     *            'identifier'
     */
    public void setName(String istrName) {
        this.istrName = istrName;
    }

    /**
     * Get the database display name
     *
     * @return - the display name
     */
    public String getDisplayName() {
        try {
            if (istrDisplayName != null) {
                // Display names may refer to constants. If resolution throws
                // UnknownConstantException, the raw unresolved name is returned instead.
                return Manifest.getInstance().getNameResolver().Resolve(istrDisplayName);
            }
        } catch (UnknownConstantException uce) {
            // Since the display name is optional, there is no need to throw
            // an exception.
        }
        return istrDisplayName;
    }

    /**
     * Set the display name of the database
     *
     * @param istrDisplayName -
     *            display name
     */
    public void setDisplayName(String istrDisplayName) {
        this.istrDisplayName = istrDisplayName;
    }

    /**
     * Get the system id
     *
     * @return - the system id
     */
    public String getSystemId() {

        // If the system id hasn't been defined, and we have a valid connection,
        // use the host name as an identifier.
        if ((istrSystemId == null || istrSystemId.length() == 0) && amConnection != null) {

            // When the system id is empty and the current connection is open, the host stands in
            // as the identifier. If the check throws, the error is logged and the stored system
            // id, which may be null or empty, is returned.
            Connection c;

            try {
                c = amConnection.getConnection();
                if (!c.isClosed()) {
                    return istrHost;
                }
            } catch (Exception ex) {
                Manifest m = Manifest.getInstance();
                AMLogging log = m.getLogger();
                log.error("Exception thrown while retrieving system identifier via connection.", ex);
            }
        }

        return istrSystemId;
    }

    /**
     * Set the system id
     *
     * @param istrSystemId - the system id
     */
    public void setSystemId(String istrSystemId) {
        this.istrSystemId = istrSystemId;
    }

    public void setAutoConnect(boolean bAuto) {
        bAutoConnect = bAuto;
    }

    public boolean getAutoConnect() {
        return bAutoConnect;
    }

    public void setType(String istrType) {
        this.istrType = istrType;
    }

    public String getType() {
        // An explicit type wins. Otherwise the type comes from the live connection's parameters,
        // or from a freshly built parameter bean when there is no connection. The fallback is ""
        // if neither yields one.
        if (istrType != null && istrType.length() > 0) {
            return istrType;
        } else {
            DBParamsBean dbp = (DBParamsBean)
                (amConnection != null ? amConnection.getDBParamsBean() :
                 getDisplayName() != null ? this.getParamsBean() : null);
            if (dbp != null) {
                return dbp.getDBType();
            }
        }
        return ("");
    }

    public void setRelease(String istrRelease) {
        this.istrRelease = istrRelease;
    }

    public String getRelease() {
        // Follows the same fallback order as getType, ending at "".
        if (istrRelease != null && istrRelease.length() > 0) {
            return istrRelease;
        } else {
            DBParamsBean dbp = (DBParamsBean)
                (amConnection != null ? amConnection.getDBParamsBean() :
                 getDisplayName() != null ? this.getParamsBean() : null);
            if (dbp != null) {
                return dbp.getDBRelease();
            }
        }
        return ("");
    }

    public void setDriverType(String istrDriverType) {
        this.istrDriverType = istrDriverType;
    }

    public String getDriverType() {
        if (istrDriverType != null && istrDriverType.length() > 0) {
            return istrDriverType;
        } else {
            // The driver type is never derived from a freshly built bean, only from an existing
            // connection. Otherwise the result is "".
            if (amConnection != null) {
                DBParamsBean dbp = (DBParamsBean)amConnection.getDBParamsBean();
                if (dbp != null)
                    return dbp.getDBDriverType();
                else
                    return "";
            }

            return "";
        }
    }

    /**
     * Take the supplied string and process the data contained within
     *
     * @param lstrData
     *            String containing the database definition
     */
    public void ProcessData(String lstrData) {
        // Not used
    }

    /*
     * Construct the InstallerParamsBean for use by a connection
     */
    private DBParamsAbstractBean getParamsBean() {
        // Every value is resolved through the manifest's constants before use.
        AMDBKnowledgeBase amdb = new AMDBKnowledgeBase();
        Manifest manifest = Manifest.getInstance();

        // Allow constants to be used within the db attributes
        NameResolver nr = manifest.getNameResolver();

        try {
            // With no usable display name, the database type is looked up by type and release.
            // Otherwise it is looked up by display name. Any exception, including one from these
            // lookups, makes this method return null.
            if (getDisplayName() == null ||
                nr.Resolve(getDisplayName()) == null) {
                amdb.getDatabaseType(nr.Resolve(getType()),
                                     nr.Resolve(getRelease()));
            } else {
                amdb.getDatabaseType(getDisplayName());
            }

            DBParamsAbstractBean lobjDbBean =
                    new DBParamsBean(nr.Resolve(getDisplayName()),
                                     nr.Resolve(getUser()),
                                     nr.Resolve(getUserPassword()),
                                     nr.Resolve(getHost()),
                                     nr.Resolve(getPort()),
                                     nr.Resolve(getSystemId()));

            return lobjDbBean;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Load the JDBC driver class
     */
    public boolean loadJDBCDriverClass() {
        // Any failure, including an unknown display name or a class not found, is logged at info
        // level and returns false instead of throwing.
        AMLogging log = AMLogManager.getLogger("Installer");

        try {
            AMDBKnowledgeBase amdbkb = new AMDBKnowledgeBase();

            // get the JDBC driver class name from the database knowledge base
            String strJDBCDriverClassName =
                amdbkb.getDatabaseType(this.getDisplayName()).getDatabaseDriverName();

            // load the JDBC driver
            log.info("Attempting to load JDBC driver class: " + strJDBCDriverClassName);
            // Loads the driver through this class's own loader.
            getClass().getClassLoader().loadClass(strJDBCDriverClassName);
        } catch (Exception ex) {
            log.info("Couldn't load JDBC driver class");
            return false;
        }

        log.info("Successfully loaded JDBC driver class");

        return true;
    }

    /**
     * Get the connection.
     *
     * @return the connection for the database
     */
    public Connection getConnection() {

        AMLogging log = AMLogManager.getLogger("Installer");
        Connection conn = null;
        // Parameters are rebuilt on every call, so changes to attributes or constants take effect
        // on the next connection.
        DBParamsAbstractBean lobjDbBean = this.getParamsBean();

        if (lobjDbBean == null) {
            log.error("DatabaseDef.getConnection:  Unable to construct ParamsBean");
            return null;
        }

        try {
            // Reuse the existing connection if its parameters match and it is still open
            if (amConnection != null &&
                lobjDbBean.equals(amConnection.getDBParamsBean())) {
                conn = amConnection.getConnection();

                if (!conn.isClosed())
                    return conn;
            }

            if (amConnection != null) {
                try {
                    amConnection.closeConnection();
                } catch (Exception closeEx) {
                    log.error("DatabaseDef.getConnection: " + closeEx.getMessage());
                }
            }

            amConnection =
                    new AMConnection(lobjDbBean,
                                     AMConnection.ConnectionType.singleConnection);

            if (amConnection != null) {
                conn = amConnection.getConnection();
            }
        } catch (Exception ex) {
            // Connection errors are logged and turned into a null return. Callers must check for
            // null.
            log.error("DatabaseDef.getConnection: Unable to connect");
            log.error("DatabaseDef.getConnection: " + ex.getMessage());

            // don't propogate the exception
            conn = null;
        }

        return conn;
    }

    /**
     * Get the version number of this class
     */
    public static String getVersion() throws Exception {
        return "21";
    }
}
