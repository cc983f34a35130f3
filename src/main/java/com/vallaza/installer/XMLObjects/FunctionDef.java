/*
 * Holds one function definition read from an installer XML element and evaluates it to a string on
 * demand. Attributes arrive by index through setAttribute, isComplete checks for a name, a
 * declaration and a known type, and addToList registers the object with the Manifest singleton and
 * caches that manifest. Process then dispatches on the type: builtins are matched by exact name in
 * processBuiltin, stored procedures and SQL run against the database definition named by the
 * resource, programs go to PgmProcessor, and plugin classes are loaded by reflection. Most helpers
 * read the cached manifest, so Process must come after addToList. Most failures are logged or
 * swallowed and come back as an empty string or null rather than an exception.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMEnvVar;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.amplatform.util.AMRuntimeEnv;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.db.ExecSQL;
import com.vallaza.installer.db.OracleParams;
import com.vallaza.installer.exceptions.UnknownConstantException;
import com.vallaza.installer.processors.PgmProcessor;
import com.vallaza.installer.processors.StoredProcProcessor;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.StringTokenizer;

public class FunctionDef extends InstXMLObject {
    /**
     * Set only by addToList; every helper that reaches the database definition, name resolver or
     * query results dereferences it.
     */
    private Manifest iobjManifest = null;
    private String fncName;
    /**
     * Filled from the "dest" attribute; it holds the builtin name, stored procedure, program, SQL
     * statement or plugin class name, depending on the type.
     */
    private String fncDecl;
    private String fncType;
    private String fncResource;
    private String fncArgs;
    private String fncClassName;


    /**
     * Order matters: each name's position is the index that setAttribute switches on, so inserting
     * a name here shifts every later case.
     */
    private static final String[] iFunctionAttrs = {
            "name", "dest", "type", "resource", "args", "class"
    };

    /**
     * Matched case-insensitively by isComplete and Process; the position of "sproc" must stay
     * equal to iintResourceReqNum.
     */
    private static final String[] iValidFncTypes = {
            "sproc", "builtin", "pgm", "class", "sql"
    };
    /**
     * Index into iValidFncTypes of the one type that also needs a resource attribute.
     */
    private static final int iintResourceReqNum = 0;

    /**
     * The index is the position of the attribute name in iFunctionAttrs;
     * InstXMLObject.ProcessAttrList finds it with a case-insensitive name match. Case 1 ("dest")
     * fills the declaration through setFunction.
     */
    public void setAttribute(int iiNum, String lstrValue) {
        switch (iiNum) {
            case 0:
                setName(lstrValue);
                break;
            case 1:
                setFunction(lstrValue);
                break;
            case 2:
                setType(lstrValue);
                break;
            case 3:
                setResource(lstrValue);
                break;
            case 4:
                setArgs(lstrValue);
                break;
            case 5:
                setClassName(lstrValue);
                break;
            default:
                /* unknown attribute index, ignored */
        }
    }

    public String[] getValidAttributes() {
        return iFunctionAttrs;
    }

    /**
     * Needs name, declaration and type to be non-null, and the type to be one of iValidFncTypes in
     * any case. For example, type "SPROC" with no resource gives false, while "builtin" with no
     * resource gives true.
     */
    public boolean isComplete() {
        // We only have a few valid types so this loop is acceptable.
        // check for correct attributes....
        if ((fncName != null) && (fncDecl != null) && (fncType != null)) {
            for (int i = 0; i < iValidFncTypes.length; i++) {
                if (fncType.compareToIgnoreCase(iValidFncTypes[i]) == 0) {
                    // stored procedures need a resource
                    if ((i == iintResourceReqNum) && (fncResource == null)) {
                        // Only the "sproc" entry reaches this check with a missing resource; every
                        // other valid type returns true on the next line.
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Caches the manifest used by every later evaluation, so a definition whose addToList has not
     * run cannot be processed.
     */
    public void addToList() {
        iobjManifest = Manifest.getInstance();
        iobjManifest.addFunction(this);
    }

    public String getName() {
        return fncName;
    }

    public void setName(String name) {
        this.fncName = name;
    }

    public String getType() {
        return fncType;
    }

    public void setType(String type) {
        this.fncType = type;
    }

    public String getFunction() {
        return fncDecl;
    }

    public void setFunction(String fnc) {
        this.fncDecl = fnc;
    }

    public String getResource() {
        return fncResource;
    }

    public void setResource(String resource) {
        this.fncResource = resource;
    }

    public void setArgs(String lstrValue) {
        fncArgs = lstrValue;
    }

    public String getArgs() {
        return fncArgs;
    }

    public String getClassName() {
        return fncClassName;
    }

    public void setClassName(String lstrValue) {
        fncClassName = lstrValue;
    }

    /**
     * Always null.
     */
    public String getErrorText() {
        return null;
    }

    private String getEnvVariable() {
        // The args attribute is the name of the environment variable to read.
        return AMEnvVar.getenv(getArgs());
    }

    private String getOracleParam() {
        // The resource selects the database definition, and the args attribute is the parameter
        // name to look up.
        OracleParams oraParm = new OracleParams(iobjManifest, getResource());
        return oraParm.getValue(getArgs());
    }


    /**
     * Moves the cursor of the manifest's shared query result to the given 1-based row and reads
     * one column as a string. It returns null when there is no result, the row is out of range, or
     * any JDBC call throws. The cursor is left on that row.
     */
    private String getResultSetValue(int row, int col) {
        try {
            ResultSet rset = (ResultSet) iobjManifest.getDBQueryResults();
            if ((rset == null) || !rset.absolute(row))
                return null;

            ResultSetMetaData rmeta = rset.getMetaData();
            rmeta.getColumnType(col);
            return rset.getString(col);
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Scans the shared result from its first row for the first row whose keyCol string equals
     * value, and returns that row's col string. It returns null when nothing matches or on any
     * exception. first() and the restart from the top need a scrollable result set.
     */
    private String getResultSetValue(int keyCol, String value, int col) {
        try {
            ResultSet rset = (ResultSet) iobjManifest.getDBQueryResults();
            if (rset == null)
                return null;
            if (rset.first()) {
                do {
                    String a = rset.getString(keyCol);
                    // Calling equals on value keeps a null column from matching and from throwing.
                    if (value.equals(a))
                        return rset.getString(col);
                } while (rset.next());
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Serves both sqlValue and sqlValueByKey, choosing the lookup from the number of
     * comma-separated args rather than from the function name.
     */
    private String getSQLResult() {
        AMLogging log = AMLogManager.getLogger("Installer");
        String logPrefix = "Functions: Builtin sqlValue: ";

        ResultSet rset = (ResultSet) iobjManifest.getDBQueryResults();
        if (rset == null) {
            log.error(logPrefix + "No result set to process");
            return null;
        }

        String args = getArgs();
        // Tokens are not trimmed, so a space after a comma stays part of the next key or number.
        StringTokenizer strTok = new StringTokenizer(args, ",");
        int tokens = strTok.countTokens();
        String parms[] = new String[3];
        // Two args mean row,column, for example "2,3" reads column 3 of row 2. Three args mean
        // keyColumn,key,column, for example "1,ABC,4" returns column 4 of the first row whose
        // column 1 is "ABC".
        if ((tokens < 2) || (tokens > 3)) {
            log.error(logPrefix + "Invalid arguments to sqlValue");
            return null;
        }

        int i = 0;
        while (strTok.hasMoreTokens()) {
            parms[i] = strTok.nextToken();
            i++;
        }

        if (tokens == 2)
            return getResultSetValue(Integer.parseInt(parms[0]), Integer.parseInt(parms[1]));
        else
            return getResultSetValue(Integer.parseInt(parms[0]), parms[1], Integer.parseInt(parms[2]));
    }

    /**
     * Returns the database's display name when its JDBC driver class loads, and an empty string
     * when loading fails or anything throws, including a resource with no database definition.
     */
    private String checkJDBCDriver() {
        DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
        try {
            if (!dbDef.loadJDBCDriverClass()) return ""; // failed to load
            return dbDef.getDisplayName();
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Builds "value:label" pairs, with the display name used for both halves, separated by
     * semicolons. Names that start with MYSQL in any case are skipped.
     */
    private String getDBDisplayNames() {
        String strDisplayNames = "";

        String[] aDisplayNames = (new AMDBKnowledgeBase()).getAllDisplayNames();
        for (int i = 0; i < aDisplayNames.length; i++) {
            //Never add MySQL names to the list.
            if (!aDisplayNames[i].toUpperCase().startsWith("MYSQL")) {
                strDisplayNames = strDisplayNames.concat(aDisplayNames[i] + ":");
                strDisplayNames = strDisplayNames.concat(aDisplayNames[i]);

                // Don't put a ; on the end
                if (i < aDisplayNames.length - 1)
                    strDisplayNames = strDisplayNames.concat(";");
            }
        }

        return strDisplayNames;
    }

    /**
     * Fixed list in the same "value:label;" pair format as getDBDisplayNames; it also serves
     * DBGetDestNames.
     */
    private String getDBSourceNames() {
        return ("ORACLE 8i:ORACLE 8i;" +
                "ORACLE 9i:ORACLE 9i;" +
				"ORACLE 10g:ORACLE 10g;" +
				"MICROSOFT_SQL_SERVER 2000:MICROSOFT_SQL_SERVER 2000;" +
                "MICROSOFT_SQL_SERVER 2005:MICROSOFT_SQL_SERVER 2005;" +
                "DB2 7:DB2 7;" +
                "DB2 8:DB2 8;" +
                "DB2 9:DB2 9");
    }

    /**
     * Fixed "code:label" pairs separated by semicolons.
     */
    private String getAppNames() {
        return (        "1:Oracle Applications;" +
                "5:PeopleSoft;" +
                "3:Siebel;" +
                "7:Deltek Costpoint;" +
                "100:Custom Apps Only"
        );
    }

    /**
     * Produces "value:label" pairs in the same style as the other list builtins, but every entry,
     * the last included, ends with a semicolon.
     */
    private String getAgentNames() {
        String lstrDeployAllS = "DeployAll_Same:Deploy all applications to a single server";
        String lstrDeployAllD = "DeployAll_Different:Deploy in a distributed model to multiple servers";
        String lstrDeployHome = "Deploy_Home:Deploy shared applications only";
        String lstrDeployAgent = "Deploy_Agent:Deploy component's application only";

        String[] resultArr = {lstrDeployAllS, lstrDeployAllD, lstrDeployHome, lstrDeployAgent};
        String result = "";

        for (int i = 0; i < resultArr.length; i++) {
            result += resultArr[i] + ";";
        }

        return result;
    }

    /**
     * Takes the type set on the database definition. When that is null, it looks the type up in
     * the knowledge base by display name. Any exception gives an empty string.
     */
    private String getDBType() {
        DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
        try {
            String lstrType = dbDef.getType();

            if (lstrType == null) {
                AMDBKnowledgeBase lobjKnowledgeBase = new AMDBKnowledgeBase();
                AMDatabaseType lobjAMDBType = lobjKnowledgeBase.getDatabaseType(dbDef.getDisplayName());
                lstrType = lobjAMDBType.getDatabaseName();
            }

            return lstrType;
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Same fallback as getDBType: use the release set on the definition, else the knowledge base
     * entry for its display name, else an empty string on any exception.
     */
    private String getDBRelease() {
        DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
        try {
            String lstrRelease = dbDef.getRelease();

            if (lstrRelease == null) {
                AMDBKnowledgeBase lobjKnowledgeBase = new AMDBKnowledgeBase();
                AMDatabaseType lobjAMDBType = lobjKnowledgeBase.getDatabaseType(dbDef.getDisplayName());
                lstrRelease = lobjAMDBType.getDatabaseRelease();
            }

            return lstrRelease;
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Same fallback as getDBType, applied to the driver type.
     */
    private String getDBDriverType() {
        DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
        try {
            dbDef.getDriverType();
            String lstrDriverType = dbDef.getDriverType();

            if (lstrDriverType == null) {
                AMDBKnowledgeBase lobjKnowledgeBase = new AMDBKnowledgeBase();
                AMDatabaseType lobjAMDBType = lobjKnowledgeBase.getDatabaseType(dbDef.getDisplayName());
                lstrDriverType = lobjAMDBType.getDatabaseDriverType();
            }

            return lstrDriverType;
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Unlike checkJDBCDriver, exceptions are not caught here and pass to the caller.
     */
    private boolean loadJDBCDriver() {
        DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
        return dbDef.loadJDBCDriverClass();
    }

    /**
     * Returns null when the resource names no database definition; connection errors propagate to
     * the caller.
     */
    private Connection getDbConnection() throws Exception {
        DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
        if (dbDef == null) return null;
        return dbDef.getConnection();
    }

    // display name of the database defined by the resource
    private String getDbDesc() {
        DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
        return dbDef.getDisplayName();
    }

    // check if the DB selected is on the Z/OS platform
    private boolean isZOS() {
        // Case-sensitive substring test on the display name.
        return getDbDesc().indexOf("z/OS") != -1;
    }

    /**
     * Expects exactly two tokens. Both are resolved through the name resolver, and the result is
     * true when the first resolved value contains the second. For example, args "a,b" resolve a
     * and b, then test a.indexOf(b). A wrong token count or a resolver failure is logged and gives
     * false.
     */
    private boolean processStringContains(String args) {
        AMLogging log = AMLogManager.getLogger("Installer");
        NameResolver nr = iobjManifest.getNameResolver();

        String errText = "Invalid program call to the \"contains\" builtin function";
        // Both spaces and commas separate tokens, so "a, b" and "a b" both yield two tokens.
        StringTokenizer strTok = new StringTokenizer(args, " ,");

        // check number of tokens
        if (strTok.countTokens() != 2) {
            log.error(errText);
            return false;
        }

        // resolve the input and the pattern
        try {
            String inputValue = nr.Resolve(strTok.nextToken());
            String pattern = nr.Resolve(strTok.nextToken());
            return (inputValue.indexOf(pattern) != -1);
        } catch (Exception ex) {
            log.error(errText);
        }

        return false;
    }

    /**
     * Matches the declaration against builtin names case-sensitively and returns the builtin's
     * value as a string. A null or empty declaration, or an unknown name, gives an empty string.
     */
    private String processBuiltin(String lstrPayloadDir) {
        String func = getFunction();
        // This defaulted copy of args is used only by getApp; the other builtins read getArgs
        // directly.
        String s2 = (getArgs() == null) ? "" : getArgs();
        if ((func == null) || (func.length() <= 0))
            return "";

        if (func.compareTo("getAgentType") == 0)
            return getAgentNames();

        if (func.compareTo("getJavaHome") == 0)
            return AMSysProperties.getJavaHome();

        if (func.compareTo("getCurrentDirectory") == 0)
            return AMIoHelper.getCurrentDirectory();

        if (func.compareTo("getJVMVendor") == 0)
            return AMSysProperties.getJVMVendor();

        if (func.compareTo("getClassPath") == 0)
            return AMRuntimeEnv.getClassPath();

        if (func.compareTo("getLibPath") == 0)
            return AMSysProperties.getLibPath();

        if (func.compareTo("getJavaVersion") == 0)
            return AMSysProperties.getJavaVersion();

        if (func.compareTo("getJavaVMName") == 0)
            return AMSysProperties.getJavaVMName();

        if (func.compareTo("getJREVersion") == 0)
            return AMSysProperties.getJREVersion();

        if (func.compareTo("getJREName") == 0)
            return AMSysProperties.getJREName();

        if (func.compareTo("getUserLanguage") == 0)
            return AMSysProperties.getUserLanguage();

        if (func.compareTo("getUserCountry") == 0)
            return AMSysProperties.getUserCountry();

        if (func.compareTo("getUserTimeZone") == 0)
            return AMSysProperties.getUserTimeZone();

        if (func.compareTo("getUserHome") == 0)
            return AMSysProperties.getUserHome();

        if (func.compareTo("getOSVersion") == 0)
            return AMSysProperties.getOSVersion();

        if (func.compareTo("getOSName") == 0)
            return AMSysProperties.getOSName();

        if (func.compareTo("getOSShortName") == 0)
            return AMSysProperties.getOSShortName();

        if (func.compareTo("getCPUInfo") == 0)
            return AMSysProperties.getCPUInfo();

        if (func.compareTo("getOSPatchLevel") == 0)
            return AMSysProperties.getOSPatchLevel();

        if (func.compareTo("getUserName") == 0)
            return AMSysProperties.getUserName();

        // The payload directory is passed in by Process, not taken from this definition.
        if (func.compareTo("getPayloadDir") == 0)
            return lstrPayloadDir;

        // Returns the resolved system id, or the resolved host when the system id resolves to
        // empty. The connection is opened only to test reachability, and a null connection or any
        // exception gives an empty string.
        if (func.compareTo("DBConnect") == 0) {
            DatabaseDef dbDef = iobjManifest.getDatabaseDef(getResource());
            NameResolver nr = iobjManifest.getNameResolver();
            try {
                String returnValue = nr.Resolve(dbDef.getSystemId());
                if (returnValue == null || returnValue.length() == 0)
                    returnValue = nr.Resolve(dbDef.getHost());
                return ((getDbConnection() == null) ? "" : returnValue);
            } catch (Exception ex) {
            }
            return "";
        }

        if (func.compareTo("DBCheckJDBCDriver") == 0)
            return checkJDBCDriver();

        if (func.compareTo("DBGetDisplayNames") == 0)
            return getDBDisplayNames();

        if (func.equals("DBGetSourceNames"))
            return getDBSourceNames();

        // Destination names use the same fixed list as source names.
        if (func.equals("DBGetDestNames"))
            return getDBSourceNames();

        if (func.equals("getAppNames"))
            return getAppNames();

        // Matches the args case-insensitively against three application names, so "siebel" gives
        // "sb". Anything else gives an empty string.
        if (func.equals("getApp")) {
            System.out.println("App Name=" + s2 + "++++++++++++");

            if (s2.equalsIgnoreCase("Oracle")) {
                return "oa";
            } else if (s2.equalsIgnoreCase("PeopleSoft")) {
                return "ps";
            } else if (s2.equalsIgnoreCase("Siebel")) {
                return "sb";
            } else {
                return "";
            }
        }

        // DBCheckDriver returns an empty string if the driver could be loaded, or
        // "true" if there was an issue loading the driver
        if (func.compareTo("DBCheckDriver") == 0)
            return (loadJDBCDriver() ? "" : "true");

        if (func.compareTo("DBGetDBType") == 0)
            return getDBType();

        if (func.compareTo("DBGetDBRelease") == 0)
            return getDBRelease();

        if (func.compareTo("DBGetDriverType") == 0)
            return getDBDriverType();

        // Requires the resource attribute to name the Oracle database definition.
        if (func.compareTo("OracleParam") == 0)
            return getOracleParam();

        if (func.compareTo("getEnvVariable") == 0)
            return getEnvVariable();

        // getSQLResult reads the manifest's current query results, so a query must already have
        // stored them there.
        if ((func.compareTo("sqlValue") == 0) || (func.compareTo("sqlValueByKey") == 0))
            return getSQLResult();

        if (func.compareTo("getHostName") == 0)
            return AMRuntimeEnv.getHostName();

        if (func.equals("getHostIP"))
            return AMRuntimeEnv.getIpAddr();

        // Returns "1" or "0" instead of a boolean string.
        if (func.equals("isLocalHost"))
            return (AMRuntimeEnv.isLocalHost(getArgs()) ? "1" : "0");

        // The args are resolved to a path first; if resolution throws, all three builtins give an
        // empty string. isFile and isDir answer "1" or "0", and getAbsolutePath returns the
        // absolute form of the resolved path.
        if (func.equals("getAbsolutePath") || func.equals("isFile") || func.equals("isDir")) {
            NameResolver nr = iobjManifest.getNameResolver();
            String filename = null;
            File userFile = null;
            try {
                filename = nr.Resolve(getArgs());
                userFile = new File(filename);
            } catch (Exception ex) {
                return "";
            }

            if (func.equals("isFile"))
                return userFile.isFile() ? "1" : "0";
            else if (func.equals("isDir"))
                return userFile.isDirectory() ? "1" : "0";
            else
                return userFile.getAbsolutePath();
        }

        // Returns "1" when the resolved first argument contains the resolved second, otherwise
        // "0".
        if (func.equals("contains")) return processStringContains(getArgs()) ? "1" : "0";

        // The checks run in order and the first match wins; an unrecognized platform gives an
        // empty string.
        if (func.equals("getOSType")) {
            if (AMSysProperties.isUnix())
                return "Unix";
            if (AMSysProperties.isWindows())
                return "Windows";
            if (AMSysProperties.isOS2())
                return "Os2";
            if (AMSysProperties.isOSX())
                return "Mac";

            return "";
        }

        // Concatenating with "" yields "true" or "false".
        if (func.equals("isZOS"))
            return isZOS() + "";

        return "";

    }

    /**
     * Loads the plugin class named in the declaration through the thread's context class loader.
     * It builds the class with its public constructor taking this FunctionDef, then calls its
     * public Run method with the resolved args as one String array and returns the result cast to
     * String. Class lookup, construction and invocation errors are logged and give an empty
     * string.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public String processMethodCall() {
        AMLogging log = AMLogManager.getLogger("Installer");
        NameResolver nr = iobjManifest.getNameResolver();
        // Parse up arguments.  Try to resolve any variables, but if it can't, pass it along to plugin
        // anyway.

        String istrArgs = (this.getArgs() == null) ? "" : this.getArgs();
        // A null args attribute gives a zero-length array, so Run still gets one argument.
        StringTokenizer lstokArgs = new StringTokenizer(istrArgs, ",");
        int arraySize = lstokArgs.countTokens();
        String[] lstrCmdArgs = new String[arraySize];

        int i = 0;
        while (lstokArgs.hasMoreTokens()) {
            String lstrTokString = lstokArgs.nextToken();
            try {
                lstrCmdArgs[i] = nr.Resolve(lstrTokString);
            } catch (UnknownConstantException uce) {
                log.error("In processMethodCall, Couldn't resolve " + lstrTokString);
                // An unresolved token is passed to the plugin as written.
                lstrCmdArgs[i] = lstrTokString;
            }
            i++;
        }

        String istrMethodName = "Run";  // Plugin classes should implement a Run method.
        String istrClassName = this.getFunction();
        if ((istrClassName == null) || (istrClassName.length() <= 0))
            return "";

        // The plugin's constructor must take exactly one FunctionDef parameter; any other
        // signature ends in NoSuchMethodException.
        Class[] cParamTypes = new Class[]{FunctionDef.class};
        Object[] oArgs = new Object[]{this};
        // The String array is wrapped so that invoke passes it as Run's single argument instead of
        // spreading its elements as separate arguments.
        Object[] oMethodArgs = new Object[]{lstrCmdArgs};

        try {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            Class c = Class.forName(istrClassName, true, contextClassLoader);
            Constructor constructor = c.getConstructor(cParamTypes);
            Object obj = constructor.newInstance(oArgs);
            Method[] methods = obj.getClass().getMethods();


            // Takes the first public method named Run in getMethods order, which is unspecified,
            // so overloads of Run are not told apart. With no Run method the index reaches
            // methods.length, the array access throws, and the final catch returns an empty
            // string.
            int mIndex = 0;
            while ((mIndex < methods.length) &&
                    (!methods[mIndex].getName().equals(istrMethodName)))
                mIndex++;

            return (String) methods[mIndex].invoke(obj, oMethodArgs);

        } catch (NoSuchMethodException nsme) {
            log.error("Unable to instantiate " + istrClassName +
                    " because it does not provide a proper constructor");
            return "";
        } catch (InstantiationException ie) {
            log.error("Unable to instantiate " + istrClassName + ": " + ie.getMessage());
            return "";
        } catch (ClassNotFoundException cnfe) {
            log.error("Unable to find class " + istrClassName + ": " + cnfe.getMessage());
            return "";
        } catch (IllegalAccessException iae) {
            log.error("Unable to access " + istrClassName + ": " + iae.getMessage());
            return "";
        } catch (Exception e) {
            log.error("Other exception occured while instantiating "
                    + istrClassName + " or running " + istrMethodName);
            log.error(e.getMessage());
            return "";
        }

    }

    /**
     * Dispatches on the type case-insensitively. A null type throws NullPointerException at the
     * first comparison; isComplete rejects definitions with a null type.
     */
    public String Process(String lstrPayloadDir) {
        AMLogging log = AMLogManager.getLogger("Installer");

        String lstrFncType = this.getType();

        if (lstrFncType.compareToIgnoreCase("builtin") == 0) {
            log.debug("Functions: Calling builtin:" + this.getFunction());
            return processBuiltin(lstrPayloadDir);
        }

        // Runs the stored procedure on a connection from the resource's database definition. A
        // missing connection is logged and thrown into the local catch, so every failure returns
        // null.
        if (lstrFncType.compareToIgnoreCase("sproc") == 0) {
            log.debug("Functions: Calling sproc:" + this.getFunction());
            StoredProcProcessor spp = new StoredProcProcessor(iobjManifest,
                    getFunction());
            try {
                Connection conn = getDbConnection();
                if (conn == null) {
                    String errText = "Unable to connect to resource defined on the "
                            + getName() + " function call";
                    log.error(errText);
                    throw new Exception(errText);
                }
                return spp.execute(conn);
            } catch (Exception ex) {
            }
            return null;
        }

        // The declaration is the program and args are its parameters. The returned value is
        // callPgm's integer status as a string.
        if (lstrFncType.compareToIgnoreCase("pgm") == 0) {
            PgmProcessor proc = new PgmProcessor(iobjManifest);
            // args: function=script, args=parameters
            int state = proc.callPgm(getFunction(), getArgs(), null, false);
            return Integer.toString(state);
        }

        // Runs the declaration as a SQL statement against the resource. It returns "1" when no
        // exception is thrown and an empty string otherwise; no query result is returned.
        if (lstrFncType.compareToIgnoreCase("sql") == 0) {
            try {
                ExecSQL sqlProcessor = new ExecSQL();
                sqlProcessor.ProcessSQLStatement(getResource(), getFunction());
                return "1";
            } catch (Exception e) {
                return "";
            }
        }

        if (lstrFncType.compareToIgnoreCase("class") == 0) {
            log.debug("Functions: Calling plugin class:" + this.getFunction());
            return this.processMethodCall();
        }

        // A type outside the handled ones gives null.
        return null;
    }

    public void ProcessData(String lstrData) {
        // A function definition has no element data.
    }

    public static String getVersion() throws Exception {
        return "28";
    }

}
