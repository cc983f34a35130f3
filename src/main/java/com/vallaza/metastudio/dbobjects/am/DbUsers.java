/*
 * Looks up a repository user by name and resolves a role for it, and lists the application, entity
 * and product family version ids that a user may reach through security groups. load first runs
 * the role join through the inherited selectObjects, and only if that yields no row does it run a
 * plain user query and assign the OPERATOR role. load stores the caller's connection in a field
 * that getConnection returns, so the fallback query and the three id-list queries run on the
 * connection from the latest load call. Before any load call that field is null. Each id-list
 * query binds the security element type id first and the user id second, and it keeps only groups
 * whose REP_ID is 0.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.MetaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
  * <pre>
  *  Class:          DbUsers.
  *  Module:         DbObjects
  *
  *  Purpose:        provides access to user definitions
  *                  within the repository. The service provided
  *                  is to returns a User instance for a
  *                  specified user name.
  *
  */
 public class DbUsers extends DbObject
 {
 	/**
 	 * Holds the connection passed to the most recent load call. It is null until load runs, and it
 	 * is replaced on each later call.
 	 */
 	private Connection m_connection;

 	/**
 	 * Returns the stored connection rather than opening one. The fallback query in load and all
 	 * three id-list methods prepare their statements through this method.
 	 */
 	@Override
 	protected Connection getConnection() throws MetaException{
 		return this.m_connection;
 	}
     /**
      * <pre>
      * Method:      getTableName().
      * Arguments:   None.
      * Returns:     Name of table for this object.
      */
     @Override
     public String getTableName()
     {
         String lstrTableName;
         lstrTableName = "AM_USERS";

         return(lstrTableName);
     }

     /**
      * <pre>
      * Method:      load()
      * Arguments:   astrUserName   - Name of the user.
      *              aobjConnection - Connection to use.
      * Returns:     The user, or null if none is found.
      * Description: load constructs a new user object for the given
      *              user name.
      *
      */
     public User load(String astrUserName, Connection aobjConnection)
     
 		throws MetaException
     {
         // Stays null when neither the role query nor the fallback query finds the user, and that
         // null is what load returns.
         User lobjDbUser = null;
		// Set before any query runs so that getConnection returns this connection for the rest of
		// this call and for later id-list calls.
		this.m_connection = aobjConnection;

         long llngId;

         String lstrFullName;
         String lstrEncPassword;
         String lstrRole;
             ResultSet lResultSet = null;
         ResultSet lResultSetTemp = null;

            PreparedStatement ioSelectStmt = null;
         try
         {
             // User names are compared in upper case
                lResultSet  = selectObjects(astrUserName.toUpperCase());
             // Only the first row is read. Because the role query sorts by ROLE_NAME ascending, a
             // user holding both DEVELOPER and SYSADMIN comes back as DEVELOPER, and one holding
             // OPERATOR and SYSADMIN comes back as OPERATOR.
             if (lResultSet.next())
             {
                 llngId            = lResultSet.getLong("USER_ID");
                 lstrFullName      = lResultSet.getString("FULL_NAME");
                 lstrEncPassword   = lResultSet.getString("ENCRYPTED_PASSWORD");
                 // The User keeps the name exactly as the caller passed it, not the upper-cased
                 // form used for matching.
                 lobjDbUser = new User(llngId, astrUserName, lstrFullName,
                                        lstrEncPassword);
                 lstrRole = lResultSet.getString("ROLE_NAME");
                 lobjDbUser.setRole(lstrRole);
             }
             else
             {
                 // User without a product role: load as plain operator
                 ioSelectStmt = getConnection().prepareStatement(getSelectStmtForUser());
                 // Upper-cased to match UPPER(A.USER_NAME) in the fallback query, as in the role
                 // query. A name differing only in case, such as jdoe versus JDoe, finds the same
                 // row.
                 ioSelectStmt.setString(1, astrUserName.toUpperCase());
                 lResultSetTemp = ioSelectStmt.executeQuery();
                 // This runs when the user has none of the three listed roles. A user found here
                 // always gets OPERATOR, and a user absent from AM_USERS leaves the result null.
                 if(lResultSetTemp.next())
                 {
                     llngId            = lResultSetTemp.getLong("USER_ID");
                     lstrFullName      = lResultSetTemp.getString("FULL_NAME");
                     lstrEncPassword   = lResultSetTemp.getString("ENCRYPTED_PASSWORD");
                     lobjDbUser = new User(llngId, astrUserName, lstrFullName, lstrEncPassword);
                     lobjDbUser.setRole("OPERATOR");
                    }
             }
         }
         catch (Exception aobjEx)
         {
             // Any exception in the try block is logged and then rethrown as MetaException with
             // this message. That includes SQL errors and the NullPointerException raised when
             // astrUserName is null.
             String lstrMsg = "Error loading DbUser object";
                MetaLogging.error(getClass(), "load", lstrMsg + ": " + aobjEx.getMessage());
             throw new MetaException(aobjEx, lstrMsg);
         }
         finally
         {
             // Both result sets and the fallback statement are released here whichever branch ran.
             // Objects from the branch not taken are still null at this point.
             closeRS(lResultSet);
						 closeRS(lResultSetTemp);
						 closeStmt(ioSelectStmt);
         }




         return lobjDbUser;
     }

     /**
      * Method:      getSelectStmtSQLString().
      * Arguments:   none
      * Returns:     SQL statement.
      * Description: Return a string with the SQL to select the objects from the
      *              database when loading the object from there.
      */
     @Override
     protected String getSelectStmtSQLString()
     {
         // Joins users to roles through AM_PRODUCT_USER_ROLES and returns one row per matching
         // role. The ORDER BY makes the first row, the only one load reads, predictable.
         StringBuilder lstrStringBuf = new StringBuilder();

         lstrStringBuf.append(" SELECT                ");
         lstrStringBuf.append("   A.USER_ID,            ");
         lstrStringBuf.append("   A.ENCRYPTED_PASSWORD, ");
         lstrStringBuf.append("   A.FULL_NAME,           ");
         lstrStringBuf.append("   B.ROLE_NAME           ");

         lstrStringBuf.append(" FROM AM_USERS A,AM_ROLES B,AM_PRODUCT_USER_ROLES AR");
         lstrStringBuf.append(" WHERE A.USER_ID=AR.USER_ID AND");
         lstrStringBuf.append(" AR.ROLE_ID=B.ROLE_ID");
         lstrStringBuf.append(" AND UPPER(A.USER_NAME) = ?");
         // Roles outside these three names are ignored entirely. A user holding only other roles
         // falls through to the fallback query and is loaded as OPERATOR.
         lstrStringBuf.append(" AND B.ROLE_NAME IN ('DEVELOPER','OPERATOR','SYSADMIN') ORDER BY B.ROLE_NAME ");
         return (lstrStringBuf.toString());
     }

     /**
      * <pre>
      * Method:      setSelectStmtParams().
      * Arguments:   iobjObject  - Object to set parms from.
      *              ioSelectStmt- Statement being processed.
      * Returns:     Nothing.
      * Description: Set parameters for the selection of objects.
      *
      * Exceptions:  SQLException - if a DB error occurs.
      */
     @Override
     protected void setSelectStmtParams(Object iobjObject, PreparedStatement ioSelectStmt)
         throws SQLException
     {
         // The select parameter is the upper-cased user name that load passes to selectObjects.
         // Any other argument type fails this cast with ClassCastException.
         String lstrUserName = (String)iobjObject;

         ioSelectStmt.clearParameters();

         // Binds the only placeholder in the role query, the comparison with UPPER(A.USER_NAME).
         ioSelectStmt.setString(1, lstrUserName);
     }

     /**
      * <pre>
      * Method:      getVersion().
      * Arguments:   None.
      * Returns:     version
      * Description: Version of this class in "MAJOR[.MINOR]" format.
      *
      * Exceptions: Exception - on error.
      */
     public static String getVersion() throws Exception
     {
         return("0");
     }

     // 703: security element type of applications
     public ArrayList<Long>  getAppsForUser(long userId)
    throws MetaException
    {
            // Delegates to the three-argument form with 0 for pfvId and the application security
            // element type.
            return getAppsForUser(userId, 0, 703L);
    }

    // 704: security element type of entities
    public ArrayList<Long> getEntitiesForUser(long userId) throws MetaException
    {
            // Delegates to the two-argument form with the entity security element type.
            return getEntitiesForUser (userId, 704L);
    }

    // 705: security element type of product family versions
    public ArrayList<Long> getPFVsForUser(long userId) throws MetaException
    {
            // Delegates to the two-argument form with the product family version security element
            // type.
            return getPFVSForUser(userId, 705L);
    }

    /**
     * Collects the ids of applications whose id appears as a security element value of the given
     * type in any REP_ID 0 security group the user belongs to. The list is empty when nothing
     * matches, and its order is whatever the database returns.
     */
    public ArrayList<Long> getAppsForUser(long userId, long pfvId, long securityElementTypeId)
             throws MetaException
     {
             ArrayList<Long> appIds  = new ArrayList<Long>();
             PreparedStatement ioSelectStmt = null;
             ResultSet lResultSet = null;
             try
            {
             String lstrSQL;
                 lstrSQL = getSelectStmtSQLAppsForUser();

                 ioSelectStmt = this.getConnection().prepareStatement(lstrSQL);
                   // Placeholder order must match the SQL. The element type id fills the first ?
                   // and the user id fills the second.
                   ioSelectStmt.setLong(1, securityElementTypeId);
                   ioSelectStmt.setLong(2, userId);
                   lResultSet = ioSelectStmt.executeQuery();
                   while (lResultSet.next())
                   {
                         long  appId = lResultSet.getLong(1);
                         appIds.add(appId);
                   }
                   closeRS(lResultSet);

            }
             catch (Exception e)
            {
                 // Any failure, including a null connection because load was never called,
                 // surfaces as MetaException.
                 throw new MetaException(e, getClass(),
                         "Error loading applications accessible to user");
            }
             finally
             {
                 closeRS(lResultSet);
                 closeStmt(ioSelectStmt);
             }
             return appIds;
     }

 /**
  * Compares META_APPLICATION_ID directly with SECURITY_ELEMENT_VALUE, with no trimming. This
  * differs from the entity and product family version queries, which trim both sides.
  */
 protected String getSelectStmtSQLAppsForUser ()
     {
         StringBuilder lstrStringBuf = new StringBuilder();

         lstrStringBuf.append("  SELECT                                            ");  // NO-NLS
         lstrStringBuf.append("   META_APPLICATION_ID                             ");
         lstrStringBuf.append("   FROM AM_META_APPLICATIONS                        ");
         // The tab characters inside these SQL fragments are only whitespace to the database.
         lstrStringBuf.append("   WHERE META_APPLICATION_ID\t IN (                 ");
         lstrStringBuf.append("   ( SELECT  SECURITY_ELEMENT_VALUE                 ");
             lstrStringBuf.append("             FROM AM_SECURITY_GROUP_ELEMENTS E ,    ");
            lstrStringBuf.append("             AM_USER_SECURITY_GROUPS U,             ");
            lstrStringBuf.append("             AM_SECURITY_GROUPS G                   ");
            lstrStringBuf.append("      WHERE E.SECURITY_ELEMENT_TYPE_ID = ?          ");
            lstrStringBuf.append("     AND  E.SECURITY_GROUP_ID = U.SECURITY_GROUP_ID ");
            lstrStringBuf.append("     AND  U.SECURITY_GROUP_ID = G.SECURITY_GROUP_ID ");
            lstrStringBuf.append("     AND U.USER_ID = ?                              ");
            // Only security groups with REP_ID 0 grant access in this query and in the two queries
            // below.
            lstrStringBuf.append("     AND G.REP_ID = 0                               ");
            // Group elements with no value are excluded, so an empty element never matches an id.
            lstrStringBuf.append("     AND E.SECURITY_ELEMENT_VALUE IS NOT NULL )     ");
         lstrStringBuf.append("   )                                                ");

         return lstrStringBuf.toString();
     }

    /**
     * Works exactly like getAppsForUser but reads entity ids from XA_ENTITIES. It binds the type
     * id first and the user id second, and returns an empty list when nothing matches.
     */
    public ArrayList<Long> getEntitiesForUser(long userId, long securityElementTypeId)
              throws MetaException
      {
              ArrayList<Long> entityIds  = new ArrayList<Long>();
              PreparedStatement ioSelectStmt = null;
              ResultSet lResultSet = null;
              try
             {
              String lstrSQL;
                  lstrSQL = getSelectStmtSQLEntitiesForUser();

                  ioSelectStmt = this.getConnection().prepareStatement(lstrSQL);
                    ioSelectStmt.setLong(1, securityElementTypeId);
                    ioSelectStmt.setLong(2, userId);
                    lResultSet = ioSelectStmt.executeQuery();
                    while (lResultSet.next())
                   {
                          long  entityId = lResultSet.getLong(1);
                          entityIds.add(entityId);
                    }
                    closeRS(lResultSet);

              }
              catch (Exception e)
             {
                  throw new MetaException(e, getClass(),
                          "Error loading applications accessible to user");
             }
              finally
              {
                  closeRS(lResultSet);
                  closeStmt(ioSelectStmt);
              }
              return entityIds;
      }

    protected String getSelectStmtSQLEntitiesForUser ()
     {
         StringBuilder lstrStringBuf = new StringBuilder();
         lstrStringBuf.append("  SELECT                                            ");  // NO-NLS
         lstrStringBuf.append("   ENTITY_ID         \t\t\t                      ");
         lstrStringBuf.append("   FROM XA_ENTITIES                                 ");
         // Concatenating with '' turns ENTITY_ID into text, and both sides are then trimmed before
         // comparison. For example, an element value stored as ' 42 ' still matches entity 42.
         lstrStringBuf.append("   WHERE ltrim(rtrim(ENTITY_ID || ''))\t IN (     ");
         lstrStringBuf.append("   ( SELECT  ltrim(rtrim(SECURITY_ELEMENT_VALUE))   ");
             lstrStringBuf.append("             FROM AM_SECURITY_GROUP_ELEMENTS E ,    ");
            lstrStringBuf.append("             AM_USER_SECURITY_GROUPS U,             ");
            lstrStringBuf.append("             AM_SECURITY_GROUPS G                   ");
            lstrStringBuf.append("      WHERE E.SECURITY_ELEMENT_TYPE_ID = ?          ");
            lstrStringBuf.append("     AND  E.SECURITY_GROUP_ID = U.SECURITY_GROUP_ID ");
            lstrStringBuf.append("     AND  U.SECURITY_GROUP_ID = G.SECURITY_GROUP_ID ");
            lstrStringBuf.append("     AND U.USER_ID = ?                              ");
            lstrStringBuf.append("     AND G.REP_ID = 0                               ");
            lstrStringBuf.append("     AND E.SECURITY_ELEMENT_VALUE IS NOT NULL )     ");
         lstrStringBuf.append("   )                                                ");

         return lstrStringBuf.toString();
     }


    /**
     * Same pattern as the entity lookup, returning ids from AM_PRODUCT_FAMILY_VERSIONS that the
     * user's REP_ID 0 groups list under the given type.
     */
    public ArrayList<Long> getPFVSForUser(long userId, long securityElementTypeId)
              throws MetaException
      {
              ArrayList<Long> pfvIds  = new ArrayList<Long>();
              PreparedStatement ioSelectStmt = null;
              ResultSet lResultSet = null;
              try
             {
              String lstrSQL;
                  lstrSQL = getSelectStmtSQLPFVsForUser();

                  ioSelectStmt = this.getConnection().prepareStatement(lstrSQL);
                    ioSelectStmt.setLong(1, securityElementTypeId);
                    ioSelectStmt.setLong(2, userId);
                    lResultSet = ioSelectStmt.executeQuery();
                    while (lResultSet.next())
                   {
                          long  pfvId = lResultSet.getLong(1);
                          pfvIds.add(pfvId);
                    }
                    closeRS(lResultSet);

              }
              catch (Exception e)
             {
                  throw new MetaException(e, getClass(),
                          "Error loading PFV accessible to user");
             }
              finally
              {
                  closeRS(lResultSet);
                  closeStmt(ioSelectStmt);
              }
              return pfvIds;
      }

    protected String getSelectStmtSQLPFVsForUser ()
     {
         StringBuilder lstrStringBuf = new StringBuilder();

         lstrStringBuf.append("  SELECT                                            ");  // NO-NLS
         lstrStringBuf.append("   PRODUCT_FAMILY_VERSION_ID                        ");
         lstrStringBuf.append("   FROM AM_PRODUCT_FAMILY_VERSIONS                    ");
         // Compares the product family version id as trimmed text against the trimmed element
         // value, the same way as the entity query.
         lstrStringBuf.append("   WHERE ltrim(rtrim(PRODUCT_FAMILY_VERSION_ID || '')) IN ( ");
         lstrStringBuf.append("   ( SELECT  ltrim(rtrim(SECURITY_ELEMENT_VALUE))    ");
             lstrStringBuf.append("             FROM AM_SECURITY_GROUP_ELEMENTS E ,    ");
            lstrStringBuf.append("             AM_USER_SECURITY_GROUPS U,             ");
            lstrStringBuf.append("             AM_SECURITY_GROUPS G                   ");
            lstrStringBuf.append("      WHERE E.SECURITY_ELEMENT_TYPE_ID = ?          ");
            lstrStringBuf.append("     AND  E.SECURITY_GROUP_ID = U.SECURITY_GROUP_ID ");
            lstrStringBuf.append("     AND  U.SECURITY_GROUP_ID = G.SECURITY_GROUP_ID ");
            lstrStringBuf.append("     AND U.USER_ID = ?                              ");
            lstrStringBuf.append("     AND G.REP_ID = 0                               ");
            lstrStringBuf.append("     AND E.SECURITY_ELEMENT_VALUE IS NOT NULL )     ");
         lstrStringBuf.append("   )                                                ");

         return lstrStringBuf.toString();
     }

   // Selects a user regardless of product roles
   protected String getSelectStmtForUser()
     {
        // Fallback query for load that matches only on the upper-cased user name and returns no
        // role column. With no ORDER BY, names differing only in case leave it to the database
        // which row load reads first.
        StringBuilder lstrStringBuf = new StringBuilder();

         lstrStringBuf.append(" SELECT                ");
         lstrStringBuf.append("   A.USER_ID,            ");
         lstrStringBuf.append("   A.ENCRYPTED_PASSWORD, ");
         lstrStringBuf.append("   A.FULL_NAME           ");

         lstrStringBuf.append(" FROM AM_USERS A ");
         lstrStringBuf.append(" WHERE UPPER(A.USER_NAME) = ?");

         return (lstrStringBuf.toString());
     }
 }
