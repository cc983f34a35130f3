/*
 * Holds the settings for one database connection profile and converts them to and from a single
 * comma-separated "key:value" string. The String constructor reads the name, profile type and
 * every connection field from that text through parseParam, and serialize writes the text back in
 * a fixed key order. Passwords are stored plain in ConnectionParams but are passed through
 * AMEncryption on the way in and out of the text. Apart from name and profile type, every getter
 * and setter delegates to the ConnectionParams object, so changes made through this class are seen
 * by anyone holding getParams().
 */
package com.vallaza.metastudio.db;

import com.vallaza.amplatform.encrypt.AMEncryption;
import com.vallaza.metastudio.MetaLogging;

public class ConnectionProfile {
  /**
   * Profile type codes; any profile text whose type cannot be read as an integer gets
   * REGULAR_PROFILE.
   */
  public static final int REGULAR_PROFILE = 0;
  public static final int HOME_PROFILE = 1;
  public static final int ID_PROFILE = 2;
 
  private String name;
  private int profileType;
  private ConnectionParams params;
  

  /**
   * Each key includes its trailing colon, so parseParam's value starts right after the colon.
   */
  public static final String PARAM_NAME = "profilename:";
  public static final String PARAM_TYPE = "profiletype:";
  public static final String PARAM_DESC = "description:";
  public static final String PARAM_DB_TYPE = "dbtype:";
  public static final String PARAM_DB_RELEASE = "dbrelease:";
  public static final String PARAM_DRIVER_TYPE = "drivertype:";
  public static final String PARAM_HOST = "host:";
  public static final String PARAM_DB_NAME = "dbname:";
  public static final String PARAM_PORT = "port:";
  public static final String PARAM_USER = "user:";
  public static final String PARAM_PASSWORD = "password:";
  public static final String PARAM_SCHEMA = "schema:";
  public static final String APP_USER_NAME = "appuser:";
  public static final String APP_PASSWD = "app_passwd:";
  public static final boolean PARAM_PHYSICAL = false;
  public static final boolean PARAM_LOGICAL = false;
  public static final String CONN_STRING = "connectionString:";
 

  public ConnectionProfile(String name, ConnectionParams params, int profileType) {    
    this.name = name;
    this.params = params;
    this.profileType = profileType;
  }
  
  /**
   * Each field is found by its own scan of the whole text, so the keys may appear in any order as
   * long as no key text occurs earlier inside another key.
   */
  public ConnectionProfile(String profile) {
    this.name = parseName(profile);
    this.params = parseParams(profile);
    this.profileType = parseProfileType(profile);
  }

  /**
   * Compares field by field with equals on this profile's values; schema, driver type, app user,
   * app password and connection string play no part, so two profiles differing only there count as
   * the same connection.
   */
  public boolean isSameConnection(ConnectionParams conParms) {
    if (params.getDbName().equals(conParms.getDbName()) &&
        params.getDescription().equals(conParms.getDescription()) &&
        params.getType().equals(conParms.getType()) &&
        params.getHost().equals(conParms.getHost()) &&
        params.getPort().equals(conParms.getPort()) &&
        params.getUser().equals(conParms.getUser()) &&
        params.getDbName().equals(conParms.getDbName()) &&
        params.getRelease().equals(conParms.getRelease()) &&
        params.getPassword().equals(conParms.getPassword()) &&
        (params.getPhysical() == conParms.getPhysical()) &&
        (params.getLogical() == conParms.getLogical()) ) {
        
        return true;
    }
    return false;
  }

  private static ConnectionParams parseParams(String profile) {
    // The profile name is passed to ConnectionParams as its last argument, so the params carry the
    // same name as the profile.
    ConnectionParams params = new ConnectionParams(
        parseDescription(profile), parseDbType(profile),
        parseDbRelease(profile), parseDriverType(profile),
        parseHost(profile), parsePort(profile), parseDbName(profile),
        parseUser(profile), parsePassword(profile), parseSchema(profile),
        parseAppUser(profile), parseAppPasswd(profile),
        parseName(profile) );   
   
    // The connection string is set after construction because the ConnectionParams constructor
    // does not take it.
    String connectionString = parseConnectionString(profile);
    params.setConnectionString(connectionString);
    return params;
  }
  public ConnectionParams getParams() {
    return this.params;
  }

  private static String parseDescription(String profile) {
    return parseParam(profile, PARAM_DESC);
  }

  private static String parseName(String profile) {
    return parseParam(profile, PARAM_NAME);
  }
  
  private static String parseConnectionString(String profile) {
    return parseParam(profile, CONN_STRING);
  }

  /**
   * A missing key yields "" from parseParam, which makes parseInt throw and falls back to
   * REGULAR_PROFILE; any integer is accepted as is, without checking it against the three type
   * codes.
   */
  private static int parseProfileType(String profile) {
    int type = 0;
    try {
      type = Integer.parseInt( parseParam(profile, PARAM_TYPE) );
    } catch (NumberFormatException ne) {

      return REGULAR_PROFILE;
    }
    return type;
  }

  private static String parseDbType(String profile) {
    return parseParam(profile, PARAM_DB_TYPE);
  }

  private static String parseDbRelease(String profile) {
    return parseParam(profile, PARAM_DB_RELEASE);
  }
  
  private static String parseDriverType(String profile) {
    String drType =  parseParam(profile, PARAM_DRIVER_TYPE);
    // A missing or empty driver type becomes "4".
    return "".equals(drType) ? "4" : drType;
  }

  private static String parseDbName(String profile) {
    return parseParam(profile, PARAM_DB_NAME);
  }

  private static String parseHost(String profile) {
    return parseParam(profile, PARAM_HOST);
  }

  private static String parsePort(String profile) {
    return parseParam(profile, PARAM_PORT);
  }

  private static String parseUser(String profile) {
    return parseParam(profile, PARAM_USER);
  }

  private static String parsePassword(String profile) {
    // If decryption throws, the error is logged and null becomes the password instead of failing
    // the whole parse.
    try {
      return AMEncryption.unrestrictedAccess(parseParam(profile, PARAM_PASSWORD));
  } catch (Exception e) {
   MetaLogging.error("ConnectionProfile", "parsePassword", (Object)null, "Exception: "+ e.getMessage());
  }  
    return null;
  }

  private static String parseSchema(String profile) {
    // serialize writes a missing schema as the text "null"; it reads back as no schema.
    String schema = parseParam(profile, PARAM_SCHEMA);
    return "null".equals(schema) ? null : schema;
 }

  private static String parseAppUser(String profile) {
      return parseParam(profile, APP_USER_NAME);
   }

  private static String parseAppPasswd(String profile) {
      try {
          // Same handling as parsePassword: a decryption failure is logged and leaves the app
          // password null.
          return AMEncryption.unrestrictedAccess(parseParam(profile, APP_PASSWD));
      } catch (Exception e) {
       MetaLogging.error("ConnectionProfile", "parseAppPasswd", (Object)null, "Exception: "+  e.getMessage());
       
      } 
      return null;
  }

  /**
   * Returns the text following the given key up to the next comma,
   * or an empty string if the key is absent.
   */
  private static String parseParam(String profile, String param) {
    // The first occurrence wins, which matters because "appuser:" contains "user:"; serialize
    // writes "user:" first, so that key is found at its own position. Example: in
    // "profilename:dev,port:50000", "port:" is found at index 16, the text from index 21 is
    // "50000", and with no comma left all of it is returned.
    int index = profile.indexOf(param);
    if (index == -1) {
      return "";
    }

    String value = profile.substring(index + param.length());
    // A value is cut at its first comma, so values cannot themselves contain commas.
    int end = value.indexOf(',');
    if (end == -1) {
      return value;
    } else {
      return value.substring(0, end);
    }
  }

  public String getName() {
    return this.name;
  }

  public int getProfileType() {
    return this.profileType;
  }

  /**
   * These getters and setters go straight to the shared params object rather than keeping copies
   * here.
   */
  public String getDescription() {
    return params.getDescription();
  }

  public String getDbType() {
    return params.getType();
  }

  public String getDbRelease() {
    return params.getRelease();
  }

  public String getDriverType() {
    return params.getDriverType();
  }

  public String getDbName() {
    return params.getDbName();
  }

  public String getHost() {
    return params.getHost();
  }

  public String getPort() {
    return params.getPort();
  }

  public String getUser() {
    return params.getUser();
  }

  public String getPassword() {
    return params.getPassword();
  }

  public String getSchema() {
    return params.getSchema();
  }

  public String getAppUser() {
    return params.getAppUserName();
  }
  public String getAppPasswd() {
  return params.getAppPasswd();
}
  public void setAppUser(String user) {
    params.setAppUserName(user);
  }
  public void setAppPasswd(String passwd) {
   params.setAppPasswd(passwd);
  }

  public boolean getPhysical() {
    return params.getPhysical();
  }

  public boolean getLogical() {
    return params.getLogical();
  }

  public void setPhysical(boolean p) {
    params.setPhysical(p);
  }

  public void setLogical(boolean l) {
    params.setLogical(l);
  }

  /**
   * No range check is made, so any int is kept and later written by serialize.
   */
  public void setProfileType(int type) {
    this.profileType = type;
  }

  public void setConnectionString(String connectionString) {
   
    params.setConnectionString(connectionString);
  }
  
  public String getConnectionString() {
    return params.getConnectionString();
  }
  
  /**
   * Writes the comma-separated key:value text the String constructor parses. Keep the key order,
   * because parseParam takes the first match. A null field is written as the text "null" and
   * parses back as "null", not null (the schema excepted). Passwords go through restrictedAccess here and
   * unrestrictedAccess when parsed.
   */
  public String serialize() throws Exception {
    // The connection string comes last, so when it holds no comma parseParam reads it up to the
    // end of the text; the profile type is written as a plain int for parseProfileType to read
    // back.
    return PARAM_NAME + name + "," + PARAM_TYPE + this.profileType + "," +
        PARAM_DESC + getDescription() + "," +
        PARAM_DB_TYPE + getDbType() + "," +
        PARAM_DB_RELEASE + getDbRelease() + "," +
        PARAM_DRIVER_TYPE + getDriverType() + "," +
        PARAM_DB_NAME + getDbName() + "," +
        PARAM_HOST + getHost() + "," +
        PARAM_PORT + getPort() + "," +
        PARAM_USER + getUser() + "," +
        PARAM_PASSWORD + AMEncryption.restrictedAccess(getPassword()) + "," +
        PARAM_SCHEMA + getSchema() + "," +
        APP_USER_NAME + getAppUser() + "," + 
        APP_PASSWD + AMEncryption.restrictedAccess(getAppPasswd()) + "," +
        CONN_STRING + getConnectionString();        	
        
  }
}
