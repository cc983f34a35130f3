/*
 * Static helpers for JDBC work: converting numbers where zero stands for SQL NULL, mapping
 * booleans to "Y"/"N" text, binding nullable values to a PreparedStatement with the right SQL
 * type, choosing the current-date keyword per database type, and checking that a prepared
 * statement belongs to a given connection.
 */
package com.vallaza.metastudio.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DbUtil {

  public static boolean isValid(PreparedStatement stmt, Connection connection) {

    try {
      // The check is by identity, and any exception from getConnection, such as on a closed
      // statement, is treated as not valid.
      if (stmt == null || stmt.getConnection() != connection) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }


  public static Long convertToLong(long value) {

    // Zero maps to null, so a stored zero cannot be told apart from no value: convertToLong(0)
    // gives null, convertToLong(5) gives 5.
    return (value == 0) ? null : new Long(value);
  }


  public static Integer convertToInteger(int value) {

    return (value == 0) ? null : new Integer(value);
  }


  public static Integer convertToInteger(String value) {

    // A non-numeric or empty string makes the Integer constructor throw NumberFormatException.
    return (value == null) ? null : new Integer(value);
  }


  public static Integer convertToInteger(Integer value, boolean wasNull) {

    // Zero becomes null only when wasNull is true; otherwise a zero stays 0 and any other value is
    // returned unchanged. The value itself must not be null.
    return (value.intValue() == 0) ? (wasNull ? null : Integer.valueOf(0)) : value;
  }


  public static Boolean convertToBoolean(String value) {

    // Only "Y" in either case gives TRUE; every other non-null string gives FALSE.
    return (value == null) ? null
                           : (value.equalsIgnoreCase("Y") ? Boolean.TRUE
                                                          : Boolean.FALSE);
  }


  public static boolean convertToboolean(String value) {

    // The value must not be null, since equalsIgnoreCase is called on it.
    return value.equalsIgnoreCase("Y");
  }


  public static String convertFromBoolean(Boolean value) {

    return (value == null) ? null
                           : (value.equals(Boolean.TRUE) ? "Y"
                                                         : "N");
  }


  public static String convertFromBoolean(boolean value) {

    return (value == true) ? "Y" : "N";
  }


  public static void setLong(PreparedStatement stmt, int column, Long value) throws SQLException {

    if (value != null) {
      stmt.setLong(column, value.longValue());
    } else {
      stmt.setNull(column, java.sql.Types.NUMERIC);
    }
  }


  public static void setInteger(PreparedStatement stmt, int column,
                                Integer value) throws SQLException {

    if (value != null) {
      // The int is bound with setLong; a null is bound as INTEGER.
      stmt.setLong(column, value.intValue());
    } else {
      stmt.setNull(column, java.sql.Types.INTEGER);
    }
  }


  public static void setBoolean(PreparedStatement stmt, int column,
                                Boolean value) throws SQLException {

    if (value != null) {
      // Booleans are stored as "Y"/"N" text, so a null is bound as VARCHAR to match.
      stmt.setString(column, convertFromBoolean(value.booleanValue()));
    } else {
      stmt.setNull(column, java.sql.Types.VARCHAR);
    }
  }


  public static String getCurrentDateKeyword( String dbType ) {

    // "ORACLE" and "MICROSOFT_SQL_SERVER" must match exactly, while any type beginning with "DB2"
    // matches; other types get an empty string, and a null dbType throws.
    if (dbType.equals("ORACLE"))
      return ("SYSDATE");
    if (dbType.startsWith("DB2"))
      return ("CURRENT TIMESTAMP");
    if (dbType.equals("MICROSOFT_SQL_SERVER"))
      return ("GETDATE()");
    return ("");
  }


  public static void setNullableString(PreparedStatement stmt, int column,
                                       String value) throws SQLException {

    if (value == null) {
      stmt.setNull(column, java.sql.Types.VARCHAR);
    } else {
      stmt.setString(column, value);
    }
  }

}
