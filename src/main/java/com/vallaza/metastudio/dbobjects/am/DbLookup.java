package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.am.Lookup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <pre>
 * This object will select out all of the lookups for a given type
 * </pre>
 */
public class DbLookup extends DbObject {

   /**
    * @return Name of the table within the database that will be accessed <br>
    *         This table name should not include the name of the schema
    */
   @Override
	public String getTableName() {
      return "AM_LOOKUPS";
   }

   /***
    * @param pstrType
    *           The lookup type to search for
    * @return An ArrayList of lookups, or null if loading failed
    */
   public ArrayList<Lookup> getAll(String pstrType) {
      Lookup                  lobjLookup;

      ResultSet               lResultSet  = null;
      try {
         // An empty list means no enabled lookups matched. null means the query or a row read
         // failed, so callers must check for both.
         lResultSet = selectObjects(pstrType);
         // The capacity of 10 is only an initial size; the list grows as rows are added.
         ArrayList<Lookup> lobjLookups = new ArrayList<Lookup>(10);

         while (lResultSet.next()) {
            // getInt returns 0 for a NULL PRODUCT_ID.
            lobjLookup = new Lookup(        pstrType, 
                                            lResultSet.getString ("LOOKUP_CODE"),
                                    (       lResultSet.getInt    ("PRODUCT_ID") ),
                                            lResultSet.getString ("MEANING"),
                                            lResultSet.getString ("DESCRIPTION"));
            
            lobjLookups.add(lobjLookup);
         }

         // An empty result is logged as a warning, not an error, and the empty list is still
         // returned.
         if (lobjLookups.size() == 0) {
           MetaLogging.warn( getClass(), 
                             "getAll", 
                             "Could not find any lookups for type: "+pstrType);
         }

         return lobjLookups;

      } catch (Exception ex) {
         MetaLogging.error( getClass(), 
                            "getAll", 
                            "Error loading lookups for type: "+pstrType+": "+ex.getClass() + ": " + ex.getMessage());
         // The exception is logged and swallowed here; callers only see the null.
         return null;
      } finally {
         closeRS (lResultSet);
      }
   }

   /**
    * @return A method to return a String instruction to be used when doing a
    *         SELECT instruction with the database
    */
   @Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf;

      lstrStringBuf = new StringBuilder();
      lstrStringBuf.append(" SELECT                ");
      lstrStringBuf.append("   LOOKUP_CODE,        ");
      lstrStringBuf.append("   PRODUCT_ID,         ");
      lstrStringBuf.append("   MEANING,            ");
      lstrStringBuf.append("   DESCRIPTION         ");
      lstrStringBuf.append(" FROM                  ");
      lstrStringBuf.append("   AM_LOOKUPS          ");
      lstrStringBuf.append(" WHERE                 ");
      lstrStringBuf.append("   LOOKUP_TYPE = ?  ");
      // Only rows with ENABLED_FLAG 'Y' are returned, sorted by MEANING.
      lstrStringBuf.append("  AND  ENABLED_FLAG = 'Y' ORDER BY MEANING ");

      return lstrStringBuf.toString();
   }

   /**
    * @param piObject
    *           The lookup type (a String) to select by
    * @param ipstmt
    *           The prepared statement to have the select values set
    * @throws SQLException
    *            If there is an error setting the preparedStatement an
    *            SQLException will be thrown
    */
   @Override
	protected void setSelectStmtParams(  Object          piObject, 
                                        PreparedStatement ipstmt)
   throws SQLException {
      String                  lobjModuleName;

      // piObject must be a String lookup type; any other type raises ClassCastException.
      lobjModuleName = (String)piObject;
      ipstmt.clearParameters();
      ipstmt.setString(1,lobjModuleName);
   }

   /**
    * @return Version number for the DB Package
    * @throws Exception declared for callers; not thrown by this implementation
    */
	public static String getVersion()
   throws Exception {
		// Always returns "0".
		return "0";
   }
}
