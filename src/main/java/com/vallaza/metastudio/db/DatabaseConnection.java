/*
 * Keeps process-wide static state for three connections: the home repository, the id server and a
 * mining connection, plus the params for the first two. Callers store params with setHomeParams or
 * setIdServerParams, and the matching getter creates a connection through makeConnection on first
 * use and caches it. If the params are unset or creation fails, the getter returns null after
 * logging and firing a StatusEvent instead of throwing. The setters replace a cached connection
 * without closing it, and the static commit, rollback and close helpers wrap AMConnection calls,
 * turning any failure into MetaException.
 */
package com.vallaza.metastudio.db;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.util.MetaException;

/**
 * This class is used to maintain the state between disconnects and connects
 * to the db. This class should not be instantiated; its methods are all static.
 */
public class DatabaseConnection {
  /**
   * Null means "not yet created"; each getter fills its field lazily, and setting it back to null
   * makes the next get build a fresh connection.
   */
  private static AMConnection amHomeConn = null;
  private static AMConnection amMiningConn = null;
  private static AMConnection amIdServerConn = null;
  private static ConnectionParams homeParams = null;
  private static ConnectionParams idServerParams = null;
  
 
  public static boolean isExternalIdServer() {
    // Uses ConnectionParams.equals, so home params must already be set; the result is true when
    // the id server params are not equal to the home params.
    return !homeParams.equals(idServerParams);
  }

  /**
   * If the connection to the home repository is not instantiated
   * instantiate it.
   * @return Connection - conn to home repository.
   */
  public static AMConnection getAmHomeConn() {
	  
	  // makeConnection has already logged the failure and fired a StatusEvent before throwing, so
	  // one failure here is reported twice and amHomeConn stays null, letting the next call try
	  // again.
	  try {
	      if (amHomeConn == null && homeParams != null) {
	          setAmHomeConn(makeConnection(homeParams));
	        }
	  } 
	   catch (Exception e) {
	     String msg = "Could not establish connection to database. " + e.getMessage();
	  
	  	 MetaLogging.error("DatabaseConnection", "getHomeParams",
	                        homeParams,e);
	  	
	  	EventManager.fireEvent(new StatusEvent(msg));
	  }
    // Null when home params were never set or the connection could not be made.
    return amHomeConn;
  }


  /**
   * Set the home connection.
   * @param amHomeConn AMConnection - the am connection.
   */
  public static void setAmHomeConn(AMConnection amHomeConn) {
	  // The previous connection is not closed here; callers close it first if needed.
	  DatabaseConnection.amHomeConn = amHomeConn;
  }

  /***
   * @return String - the db type of the home params.
   */
	public static String getHomeDbType() {
		return homeParams.getType();
	}

  /**
   * @return ConnectionParams - the home connection params.
   */
  public static ConnectionParams getHomeParams() {
    return homeParams;
  }


  /**
   * Sets the home params.
   * @param homeParams ConnectionParams - the home connection params.
   */
  public static void setHomeParams(ConnectionParams homeParams) {
    // Changing params does not drop a cached connection; getAmHomeConn keeps returning the old one
    // until setAmHomeConn(null) is called.
    DatabaseConnection.homeParams = homeParams;

  }


  public static String getIdServerDbType() {
    return idServerParams.getType();
  }


  public static ConnectionParams getIdServerParams() {
    return idServerParams;
  }


  public static void setIdServerParams(ConnectionParams idServerParams) {
    DatabaseConnection.idServerParams = idServerParams;
  }


  public static AMConnection getAmIdServerConn() {	  
	  try {
	      // Same lazy creation as the home connection, based on the id server params.
	      if (amIdServerConn == null && idServerParams != null) {
	          setAmIdServerConn(makeConnection(idServerParams));
	        }
	  } 
	   catch (Exception e) {
	     String msg = "Could not establish connection to database. " + e.getMessage();
	  
	  	 MetaLogging.error("DatabaseConnection", "getIdServerParams",
	                        idServerParams,e);
	  	
	  	EventManager.fireEvent(new StatusEvent(msg));
	  }
    return amIdServerConn;
  }


  public static void setAmIdServerConn(AMConnection idCon) {
    amIdServerConn = idCon;
  }
  
  /**
   * The params are used only when no mining connection is cached; later calls with different
   * params still return the first connection until setAmMiningConn(null) clears it.
   */
  public static AMConnection getAmMiningConn(ConnectionParams params) {
	  try {
	      if (amMiningConn == null && params != null) {
	          setAmMiningConn(makeConnection(params));
	        }
	  } 
	   catch (Exception e) {
	     String msg = "Could not establish connection to database. " + e.getMessage();
	  
	  	 MetaLogging.error("DatabaseConnection", "getAmMiningConn",
	                        params,e);
	  	
	  	EventManager.fireEvent(new StatusEvent(msg));
	  }
	  
	  return amMiningConn;
  }


public static void setAmMiningConn(AMConnection miningConn) {
	    amMiningConn = miningConn;
}
  
  /**
   * Creates a single connection from the given params, using the
   * connection URL when one is set and host/port otherwise.
   * @param params ConnectionParams - the connection params.
   * @return AMConnection - the connection obj.
   */
  public static AMConnection makeConnection(ConnectionParams params) throws MetaException {
      DBParamsAbstractBean lobjDBpb = null;
      AMConnection newAmConn = null;

      try {
    	  MetaLogging.info("In makeconnection,url value is---"+ params.getConnectionURL() );
    	  // A non-empty connection URL takes precedence and is built with the builder, which also
    	  // passes driver name and schema; otherwise host, port and database name form the
    	  // connection through the positional constructor.
    	  if (params.getConnectionURL() != null && !"".equalsIgnoreCase(params.getConnectionURL())) {
    	      lobjDBpb = new DBParamsBean.DBParamBuilder().dbType(params.getType())
    	              .dBRelease(params.getRelease()).user(params.getUser())
    	              .password(params.getPassword()).connectionURL(params.getConnectionURL())
    	              .dbName(params.getDbName()).dbDriverType(params.getDriverType())
    	              .driverName(params.getDriverName()).schemaName(params.getSchema()).build();
    	  } else {
    		  lobjDBpb = new DBParamsBean(params.getType(),
    	                  params.getRelease(),
    	                  params.getUser(),
    	                  params.getPassword(),
    	                  params.getHost(),
    	                  params.getPort(),
    	                  params.getDbName(),
    	                  params.getDriverType());
    		 
    	}

    	  MetaLogging.info("In makeconnection: params.getSchema() is " + params.getSchema() );
    	  // Applied on both paths, so a non-null schema is always set on the bean before the
    	  // connection is created.
    	  if (params.getSchema() != null) {
    		    lobjDBpb.setDBSchemaName(params.getSchema());
    	  }

    	  // Creates a single dedicated connection rather than one drawn from another connection
    	  // type.
    	  newAmConn = new AMConnection(lobjDBpb, AMConnection.ConnectionType.singleConnection);
      
     } catch (Exception e) {
      // Any failure, including from the bean setup, is logged, shown to the user as a status event
      // and rethrown as MetaException carrying the original message.
      String msg = "Could not establish connection to database. " + e.getMessage();
      MetaLogging.error("DatabaseConnection", "makeConnection",
                        params,e);
      EventManager.fireEvent(new StatusEvent(msg));
      throw new MetaException(msg);
    } 
    
    return newAmConn;
    
  } 
  
  
  
  /**
   * Closes the given connection if it is not null.
   */
  public static void closeConnection(AMConnection amConn) throws MetaException {
    try {
      // A null connection is silently ignored.
      if (amConn != null) {
		  amConn.closeConnection();
        amConn = null;
        
       }
    } 
    catch (Exception e) {
          throw new MetaException("Could not close connection to database. " + e.getMessage());
    }
  }
  
  public static void commit(AMConnection amConn) throws MetaException {
      try {
        // Null is a no-op; on failure the user sees a status event and the caller gets a
        // MetaException.
        if (amConn != null) {
          amConn.commit();
          }
      } 
      catch (Exception e) {
            EventManager.fireEvent(new StatusEvent( "Could not commit changes to database."));
          throw new MetaException("Could not commit changes to database in DatabaseConnection.commit. " + e.getMessage());
      }
  }
  
  public static void rollback(AMConnection amConn) throws MetaException {
      try {
        // Same pattern as commit: null is skipped and a failure both fires a status event and
        // throws.
        if (amConn != null) {
          amConn.rollback();
          }
      } 
      catch (Exception e) {
            EventManager.fireEvent(new StatusEvent( "Could not rollback changes to database."));
          throw new MetaException("Could not rollback changes to database in DatabaseConnection.rollback. " + e.getMessage());
      }
  }
    
}
