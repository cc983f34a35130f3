package com.vallaza.installer.db;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads Oracle instance parameters from v$parameter through the resource's DatabaseDef.
 */
public class OracleParams {
	private DatabaseDef iobjDbDef;
	private Manifest iobjPkgManifest;

	public OracleParams( Manifest manifest, String resource) {
		iobjPkgManifest = manifest;
		// An unknown resource leaves the definition null. getValue then returns null and
		// compareValue returns false.
		iobjDbDef = iobjPkgManifest.getDatabaseDef( resource);
	}
	
	// condition codes: 1 equals, 2 not equals, 3 less than, 4 less or equal,
	// 5 greater than, 6 greater or equal
	
	private boolean testCondition( boolean op1, int condition, boolean op2) {
		
		// Condition codes 1 and 2 only. Ordering codes 3 to 6 make a boolean comparison false.
		switch (condition) {
			case 1:
				return op1 == op2;
			case 2:
				return op1 != op2;
			default:
				return false;
		}
	}
	
	private boolean testCondition( String op1, int condition, String op2) {
		// Case-insensitive and lexicographic: "ABC" equals "abc", and "10" is less than "9".
		int compare = op1.compareToIgnoreCase( op2);
		switch (condition) {
			case 1:
				return compare == 0;
			case 2:
				return compare != 0;
			case 3:
				return compare < 0;
			case 4:
				return compare <= 0;
			case 5:
				return compare > 0;
			case 6:
				return compare >= 0;
			default:
				return false;
		}
	}

	private boolean testCondition( int op1, int condition, int op2) {
		
		switch (condition) {
			case 1:
				return op1 == op2;
			case 2:
				return op1 != op2;
			case 3:
				return op1 < op2;
			case 4:
				return op1 <= op2;
			case 5:
				return op1 > op2;
			case 6:
				return op1 >= op2;
			default:
				return false;
		}
	}

	/*
	 * This method connects to DB and returns the connection if valid, null otherwise
	 *  @param None
	 *  @return java.sql.Connection - as described
	 */
	private java.sql.Connection getDBConnection() {
		if (iobjDbDef == null) {
			return null;
		}
		return iobjDbDef.getConnection();
	}
	
	/**
	 * The parameter name is bound, not concatenated. On SQL error this returns null, and the
	 * callers' rset.next() then fails into their catch, which returns null or false.
	 */
	private ResultSet getParamRecs( Connection conn, String param) {
		PreparedStatement stmt = null;
		try {
			String lstrQuery = "select name, type, value from v$parameter where name = ?";
			stmt = conn.prepareStatement( lstrQuery);
			stmt.setString( 1, param);
			return stmt.executeQuery();
		} catch (SQLException se) {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException ce) { }
			}
			return null ;
		}
	}

	/** Closes the statement behind the result set, which also closes the result set. */
	private void closeRecs( ResultSet rset) {
		if (rset == null) return;
		try {
			rset.getStatement().close();
		} catch (SQLException se) {
		}
	}
	/*
	 * This method retrieves the value of a parameter for the user's database
	 *  as defined by its data source. If more than one record is returned, null
	 *  is populated.
	 * @param param - String, the Oracle parameter name to be looked up
	 * @return String - the value of the parameter or null if an error occurred
	 * 		or if the parameter wasn't found or multiple values were found.
	 */
	public String getValue( String param) {
		int rowCount = 0;
		String name = null;
		String value = null;

		Connection conn = getDBConnection();
		ResultSet rset = null;
		
		try {
			if (conn == null) return null;
			
			rset = getParamRecs( conn, param) ;
			
			// Every row is counted so that a duplicated name is detected; value holds the last row
			// read.
			while (rset.next()) {
				rowCount++;
				name = rset.getString(1);
				rset.getInt(2);
				value = rset.getString(3);
			}
			if (rowCount == 0) {
				// no record?
				return null ;
			} else if (rowCount > 1) {
				// multiple recs? the value is ambiguous
				return null ;
			} 

			return value ;
			
		} catch (Exception ex) {
			return null;
		} finally {
			closeRecs( rset);
		}
    }
	
	  /**
	   * The database value is the left operand: condition 3 tests value < inputValue. The type
	   * column picks the comparison: 1 is boolean, 3 is integer, anything else tries integer and
	   * then string. Any exception gives false.
	   */
	  public boolean compareValue( String param, int condition, String inputValue) {
		  int type=0;
		  int rowCount = 0;
	      String name = null;
	      String value = null;

	      Connection conn = getDBConnection();
	      ResultSet rset = null;
	      
	      try {
	         if (conn == null) return false;
	         rset = getParamRecs( conn, param) ;
		      
	         while (rset.next()) {
	        	 rowCount++;
		         name = rset.getString(1);
		         type = rset.getInt(2);
		         value = rset.getString(3);
		     }
	         if (rowCount == 0) {
	        	 // no record?
	        	 return false ;
	         } else if (rowCount > 1) {
	        	 // multiple recs? the value is ambiguous
	        	 return false ;
	         } 
	         
	         switch (type) {
	         	case 1: {
	         		// Only "true", in any case, counts as true. "1" or "yes" count as false.
	         		return testCondition( inputValue.compareToIgnoreCase("true") == 0, condition, value.compareToIgnoreCase("true") == 0); 
	         	}
	         	case 3: {
	         		// A non-integer value or input throws NumberFormatException, which the outer
	         		// catch turns into false.
	         		return testCondition( Integer.parseInt(value),condition, Integer.parseInt(inputValue)); 
	         	}
	         	default: {
	        	 	try {
		         	 // Example: value "512", input "1024", condition 3 gives true. If either side
		         	 // is not an integer, the case-insensitive string comparison is used instead.
		         	 int valueInt = Integer.parseInt(value) ;
		              int inputvalueInt = Integer.parseInt(inputValue) ;
		            return testCondition( valueInt, condition, inputvalueInt);
	        		} catch (NumberFormatException nfe) {
	        			return testCondition( value, condition, inputValue);
	        		}
	         	}
	         
	         }
	      } catch (Exception ex) {
	         return false;
	      } finally {
	         closeRecs( rset);
	      }
	   }
	public static String getVersion() throws Exception
	{
		return "8";
	}

}
