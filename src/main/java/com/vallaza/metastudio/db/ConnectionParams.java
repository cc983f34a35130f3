package com.vallaza.metastudio.db;

import com.vallaza.metastudio.util.MetaUtil;

/**
 * ConnectionParms stores parameters for connecting to a database.
 * 
 * The host and port fields (e.g. "localhost" and "1521") are combined
 * to get a URL ("localhost:1521"), which is used as the destinationURL
 * to make a database connection.  No builder methods exists for this class yet.
 *
 */
public class ConnectionParams
{

	 /**
	  * Which fields are filled depends on the constructor. The host and port forms leave the JDBC
	  * URL and driver name null. The URL form leaves host and port null and always sets the
	  * profile name to null.
	  */
	 private String description;
     private String type;
     private String release;
     private String driverType;
     private String host;
     private String port;
     private String dbName;
     private String user;
     
     // JDBC connection URL
     private String connectionURL;
	 // JDBC driver name
     private String driverName;

     private String password;
     private String schema; // just for mining profile
     private String appUserName; 
     private String appPasswd;
     private boolean physical = false;
     private boolean logical  = false;
     
     private String profileName;

     /**
      * Zero by default; the setter accepts any int without a range check.
      */
     private int samplingPercentage = 0;
     
     // optional connection string, null when blank
     private String connectionString;
	
	/**
	 * Construct connection parameters with the specified values.
	 * @param desc
	 * @param type
	 * @param release
	 * @param driverType
	 * @param m_host
	 * @param m_port
	 * @param m_dbName
	 * @param m_user
	 * @param m_password
     * @param m_schema
     * @param m_appUserName
     * @param m_appPasswd
     * @param profileName     The profile name which this object is a part of
	 */
	public ConnectionParams(
                    String desc,
                    String type,
                    String release,
                    String driverType,
                    String m_host,
                    String m_port,
                    String m_dbName,
                    String m_user,
                    String m_password,
                    String m_schema,
                    String m_appUserName,
                    String m_appPasswd,
                    String profileName)
    {
        description = desc;
        this.type = type;
        this.release = release;
        this.driverType = driverType;
        host = m_host;
        port = m_port;
        dbName = m_dbName;
        user = m_user;
        password = m_password;
        schema = m_schema;
        appUserName = m_appUserName;
        appPasswd   = m_appPasswd;
        this.profileName = profileName;
    }
    
        /*Constructor with a connection string.
         * 
         */
        public ConnectionParams(
                    String desc,
                    String type,
                    String release,
                    String driverType,
                    String m_host,
                    String m_port,
                    String m_dbName,
                    String m_user,
                    String m_password,
                    String connectionString,
                    String profileName)
    {
        description = desc;
        this.type = type;
        this.release = release;
        this.driverType = driverType;
        host = m_host;
        port = m_port;
        dbName = m_dbName;
        user = m_user;
        password = m_password;
        this.profileName = profileName;
        // A blank string is stored as null, so equals and toString treat blank and absent alike,
        // and getConnectionString returns "" for both.
        if(connectionString!=null && connectionString.trim().isEmpty()){
            this.connectionString = null;
        }else{
            this.connectionString = connectionString;
        }   
    }
       
     /*Constructor with a JDBC connection URL and driver name.
     */
    public ConnectionParams(
                    String desc,
                    String type,
                    String release,
                    String driverType,
                    String connURL,
                    String dbName,
                    String m_user,
                    String m_password,
                    String m_schema,
                    String m_appUserName,
                    String m_appPasswd,
                    String driverNames)  
   {
        description = desc;
        this.type = type;
        this.release = release;
        this.driverType = driverType;
        connectionURL = connURL;
        this.dbName = dbName;
        user = m_user;
        password = m_password;
        schema = m_schema;
        appUserName = m_appUserName;
        appPasswd   = m_appPasswd;
        // Only this constructor sets the driver name.
        this.profileName = null;
        driverName = driverNames;
    }
	
    /**
	 * Construct connection parameters with the specified values.
	 * @param desc
	 * @param type
	 * @param release
	 * @param driverType
	 * @param m_host
	 * @param m_port
	 * @param m_dbName
	 * @param m_user
	 * @param m_password
	 * @param physical
	 * @param logical
	 */
	public ConnectionParams(
							String desc,
							String type,
							String release,
							String driverType,
							String m_host,
							String m_port,
							String m_dbName,
							String m_user,
							String m_password,
							boolean physical,
							boolean logical  
		)
	{
		// Schema, application credentials, profile name and connection string stay null in this
		// form.
		this.description = desc;
		this.type = type;
		this.release 	 = release;
		this.driverType  = driverType;
		this.host = m_host;
		this.port = m_port;
		this.dbName = m_dbName;
		this.user = m_user;
		this.password = m_password;
		this.physical = physical;
		this.logical = logical;
	}
	

	/**
	 * Compares two parameters for equality.
	 */
	@Override
	public boolean equals(Object object)
	{
		// A null argument or one of another class gives a null obj and returns false below.
		ConnectionParams obj = (object instanceof ConnectionParams) ? (ConnectionParams) object : null;
		if (obj == null)
		{
			return false;
		}
		
		// Description, schema, application credentials, profile name, JDBC URL, driver name and
		// sampling percentage are not compared. Params that differ only in those fields are equal.
		if (!MetaUtil.equals(type, obj.type) ||
		    !MetaUtil.equals(release, obj.release) ||			
		    !MetaUtil.equals(driverType, obj.driverType) ||
		    !MetaUtil.equals(host, obj.host) ||
			!MetaUtil.equals(port, obj.port) ||
		    !MetaUtil.equals(dbName, obj.dbName) ||
		    !MetaUtil.equals(user, obj.user) ||
		    !MetaUtil.equals(password, obj.password)		
		)
		{
			return false;
		}
		
		// The primitive flags are boxed so the same helper can compare them.
		if(!MetaUtil.equals(Boolean.valueOf(physical),Boolean.valueOf(obj.physical)) ||
		   !MetaUtil.equals(Boolean.valueOf(logical),Boolean.valueOf(obj.logical)))
		{
			return false;
		}
		
		// Null-safe comparison: two absent connection strings match, while one absent and one
		// present do not.
		if(connectionString==null){
			if(obj.connectionString!=null){
				return false;
			}
		}else if(!connectionString.equals(obj.connectionString)){
			return false;
		}

		return true;
	}

	/**
	 * Hash code built from the same fields that equals compares.
	 */
	@Override
	public int hashCode()
	{
		int result = 17;
		String[] parts = {type, release, driverType, host, port, dbName, user, password, connectionString};
		for (String s : parts)
		{
			result = 31 * result + (s == null ? 0 : s.hashCode());
		}
		result = 31 * result + (physical ? 1 : 0);
		result = 31 * result + (logical ? 1 : 0);
		return result;
	}

	public String getDescription()
	{
		return description;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * @return Returns the release.
	 */
	public String getRelease()
	{
		return release;
	}
	
	public String getDriverType()
	{
		return driverType;
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public String getDbName()
	{
		return dbName;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getSchema()
	{
		return schema;
	}
	
	/**
	 * @return the physical
	 */
	public boolean getPhysical()
	{
		return physical;
	}


	/**
	 * @return the logical
	 */
	public boolean getLogical()
	{
		return logical;
	}

	public String getAppPasswd()
	{
		return appPasswd;
	}

	public void setAppPasswd(String appPasswd)
	{
		this.appPasswd =  appPasswd;
	}


	public String getAppUserName()
	{
		return appUserName;
	}

	public void setAppUserName(String appUserName)
	{
		this.appUserName =  appUserName;
	}

	
	/**
	 * @param physical the physical to set
	 */
	public void setPhysical(boolean physical)
	{
		this.physical = physical;
	}
	/**
	 * @param logical the logical to set
	 */
	public void setLogical(boolean logical)
	{
		this.logical = logical;
	}
	

	/**
	 * Gets the URL (host:port) for making a database connection.
	 * @return  host:port
	 */
	public String getUrl()
	{
		// Plain concatenation, so "localhost" and "1521" give "localhost:1521". Params built from
		// a JDBC URL have no host or port and give "null:null".
		return host + ":" + port;
	}
	
	/**
	 * For debugging purpose, prints out database parameter in String format
	 */
	@Override
	public String toString()
	{
		// Both passwords are left out. The connection string is appended only when set.
		String returnStr = "descr: " + description + 
		", type: " + type +
		", rel: " + release +
		", driver: " + driverType +
		", host: " + host +
		", port: " + port +
		", db: " + dbName +
		", user: " + user +
		", schema: "   + schema +
		", physical: " + physical +
		", logical: " + logical +
		", jdbc url:" + connectionURL +
		", appUser: "  + appUserName;
		
		if(connectionString!=null){
			returnStr +=", connectionString: " + connectionString;
		}
		
		return returnStr;
	}

	public String getProfileName()
	{
		return this.profileName;
	}

	public void setProfileName(String s)
	{
		this.profileName = s;
	}

	
	public String getConnectionURL()
	{
		return this.connectionURL;
	}

	public void setConnectionURL(String s)
	{
		this.connectionURL = s;
	}

	
	public String getDriverName()
	{
		return this.driverName;
	}

	public void setDriverName(String s)
	{
		this.driverName = s;
	}

    /**
     * @return the samplingPercentage
     */
    public int getSamplingPercentage() {
        return samplingPercentage;
    }

    /**
     * @param samplingPercentage the samplingPercentage to set
     */
    public void setSamplingPercentage(int samplingPercentage) {
        this.samplingPercentage = samplingPercentage;
    }
    
    /**
     * Get the connection string, or an empty string if none is set
     * @return the connection string
     */
    public String getConnectionString(){
    	// Callers get "" rather than null when no connection string is set.
    	if(connectionString==null){
    		return "";
    	}
        return connectionString;
    }
    /*
     * Set the connection string; a blank value clears it
     */
    public void setConnectionString(String connectionString){
        // Applies the same blank-to-null rule as the constructor, so equals sees blank and absent
        // as the same.
        if(connectionString!=null && connectionString.trim().isEmpty()){
            this.connectionString = null;
        }else{
            this.connectionString = connectionString;
        }   
    }
    
}
