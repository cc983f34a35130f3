/*
 * Turns a statement label into SQL text. It queries statement and platform tables over a home
 * connection, picks the row for the wanted platform and release, and joins that row's text pieces
 * in sequence order. For SQL Server the concatenation operator is then rewritten. Results go into
 * a static map keyed by label, upper-cased DB type and release, and that map is shared by every
 * caller of the singleton. The array overload calls the one-bean overload once per label. The
 * two-bean overload reads the platform name and release from its second bean, while the one-bean
 * overload reads them from its only bean.
 */
package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Database backed repository of SQL statements, cached per label and platform.
 */

public class AMDBStatementRepository implements AMDBStatementRepositoryI {

	/**
	 * Shared cache from label+TYPE+release key to finished SQL text. Each lookup synchronizes on
	 * this map, and only non-empty text is ever stored in it.
	 */
	private static HashMap gobjHM;

	// return the version
	public static String getVersion() throws Exception {
		// Fixed string; nothing in this class reads it.
		return "31";
	}

	
	private static String gstrLoggerName = "platLog"; // platLog by default
	/**
	 * One logger shared by the static validateSQL methods and both lookups.
	 */
	private static AMLogging gobjStatementLogger = AMLogManager
			.createLogger(gstrLoggerName);

	/**
	 * Private variable which contains the reference of the class
	 */
	private static AMDBStatementRepository gobjAMDbStatementRepository; // NOPMD

	/**
	 * Default constructor
	 */
	private AMDBStatementRepository() {

		// The field is static, so building an instance replaces the shared cache;
		// createStatementRepository keeps this to a single construction.
		gobjHM = new HashMap();
		
	}
	
	/**
	 * Creates/returns the instance of this class Uses Factory pattern and
	 * Singleton
	 */
	public static synchronized AMDBStatementRepository createStatementRepository() {
		// Lazy creation under the class lock, so concurrent first calls get one instance and one
		// cache.
		if (gobjAMDbStatementRepository == null) {
			gobjAMDbStatementRepository = new AMDBStatementRepository();
		}
		return gobjAMDbStatementRepository;
	}

	 /**
     * Get the SQL for each of the given labels.
     * @param String[]
     *            istrLabels[]
     * @Return ArrayList of Strings of SQL
     * @throws AMDBException
     */
    @Override
    public ArrayList getStatementText(String istrLabels[],
                                           AMDBStatementBean iobjAMDBSB) throws AMDBException {
        
    	// Index i of the result holds the SQL for istrLabels[i]. An empty array gives an empty
    	// list, and the first label that fails throws, so no partial list is returned.
    	ArrayList larrSqls = new ArrayList();

        for (int i = 0; i < istrLabels.length; i++) {
            larrSqls.add(i, getStatementText (istrLabels[i], iobjAMDBSB));
        }
       

        return larrSqls;

    }
    
    /**
     * If the bean's DB type equals MICROSOFT_SQL_SERVER in any case, the text goes through
     * AMStringUtil.replaceAll to turn "||" into "+", for example "A || B" becomes "A + B". Any
     * other type gets the text back unchanged. A null type throws NullPointerException.
     */
    public static String validateSQL(String istrSql, DBParamsBean iobjBean) {
    	
    	if(iobjBean.getDBType().equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
    		gobjStatementLogger.debug("Original query:" + istrSql);
    		String lstrSql = AMStringUtil.replaceAll(istrSql, "||", "+");
    		gobjStatementLogger.debug("SQL Server query:" + lstrSql);
        	return lstrSql;
    	}
    	else {
        	return istrSql;
    	}
    }
    
    /**
     * Same rule as the bean overload, but it takes the DB type string directly.
     */
    public static String validateSQL(String istrSql, String istrDBType) {
    	
    	if(istrDBType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
    		gobjStatementLogger.debug("(String,String)Original query:" + istrSql);
    		String lstrSql = AMStringUtil.replaceAll(istrSql, "||", "+");
    		gobjStatementLogger.debug("SQL Server query:" + lstrSql);
    		return lstrSql;
    	}
    	else {
    		return istrSql;
    	}
    	
    }
	
    
    /** Get SQL
     * @param istrLabel - SQL statment label
     * @param iobjAMDBSB
     * @param iobjAMDBTSB
     * @return String of SQL
     * @throws AMDBException
     */
    @Override
    public String getStatementText(String istrLabel,
            AMDBStatementBean iobjAMDBSB, AMDBStatementBean iobjAMDBTSB)
            throws AMDBException {

// Declared outside the try so that the finally block can close whichever statements and result
// sets were opened.
Connection lobjHomeConnection = null;
PreparedStatement lobjPstmt = null;
PreparedStatement lobjPstmtText = null;
ResultSet lobjStatementTextRset = null;
ResultSet lobjStatementRset = null;

        // Every exception raised inside, including the AMDBExceptions thrown below, is wrapped by
        // the catch into a new AMDBException.
        try {

            // Look for the label key in the cache
        	String lstrLabel = istrLabel
        			+ iobjAMDBTSB.getDBType().toUpperCase()
        			+ iobjAMDBTSB.getDBRelease();

        	// Example key: label GET_USER, target type oracle, release 10 gives GET_USERORACLE10.
        	// The check and the database load both run while the map is locked, so a second caller
        	// for the same key waits and then finds the cached text.
        	synchronized (gobjHM) {
	            if (gobjHM.containsKey(lstrLabel)) {
	                // return value
	                String retStr = (String) gobjHM.get(lstrLabel);
	
	                // An empty cached value would fall through to a reload, but empty text is
	                // never stored because it throws before the put.
	                if (retStr.length() > 0) {
	                    return (retStr);
	
	                }
	
	            }
            String lstrStatementText = "";
            String lstrStatementSQL = "";
            String lstrStatementTextSQL = "";
            // The home bean supplies both the connection that runs the queries and the DB type and
            // release that pick the query dialect.
            AMConnection lobjAMHomeConnection = iobjAMDBSB
                    .getAMConnection();
            DBParamsBean lobjHomeBean = (DBParamsBean) lobjAMHomeConnection
                    .getDBParamsBean();

            DBParamsBean lobjTargetBean = (DBParamsBean) iobjAMDBTSB
                    .getAMConnection().getDBParamsBean();
            lobjHomeConnection = lobjAMHomeConnection.getConnection();

            String lstrRelease = lobjHomeBean.getDBRelease();

            // A null home release throws here before any query is prepared. The catch below wraps
            // this exception once more.
            if (lstrRelease == null) {
                throw new AMDBException("AMDBStatementRepository throws error! Release from DBParamsBean is null!");

            }

            // The dialect is chosen from the home DB type and the home release, since the query
            // runs on the home connection. Any release containing an 8, such as "8.1.7" or "18",
            // takes the DECODE form.
            if (lobjHomeBean.getDBType().equalsIgnoreCase("ORACLE")
                    && lstrRelease.indexOf("8") != -1) {
				// Oracle 8 releases order the platforms with DECODE
                lstrStatementSQL = " SELECT    STAT.STATEMENT_ID,PLAT.VERSION   FROM     AM_STATEMENTS STAT,    AM_PLATFORMS PLAT   WHERE     STAT.STATEMENT_LABEL = ?     and  STAT.PLATFORM_ID = PLAT.PLATFORM_ID          and  PLAT.PLATFORM_NAME in ( 'ANY',?)       order by decode(PLAT.PLATFORM_NAME,'ANY',2,1), decode(PLAT.VERSION,null,2,1), PLAT.VERSION desc ";

            } else {
				// Standard SQL CASE ordering
            	lstrStatementSQL = " SELECT STATEMENT_ID,PLAT.VERSION   FROM AM_STATEMENTS STAT, AM_PLATFORMS PLAT   WHERE STAT.STATEMENT_LABEL = ?   AND  STAT.PLATFORM_ID = PLAT.PLATFORM_ID       AND  PLAT.PLATFORM_NAME IN ( 'ANY',?)     ORDER BY CASE PLAT.PLATFORM_NAME WHEN 'ANY' THEN 2 ELSE 1 END,   CASE COALESCE(PLAT.VERSION,' ') WHEN ' ' THEN 2 ELSE 1 END, PLAT.VERSION DESC ";
            }

            // Pieces come back in TEXT_SEQUENCE order, which is the order they are joined in.
            lstrStatementTextSQL = "SELECT TEXT, TEXT_SEQUENCE  FROM AM_STATEMENT_TEXT  WHERE  STATEMENT_ID = ?  ORDER BY TEXT_SEQUENCE";

           
            // Get Statement Id Cursor 
            lobjPstmt = lobjHomeConnection.prepareStatement(lstrStatementSQL);
            // Binds the label and the upper-cased target DB type. Because the query also accepts
            // rows whose platform name is 'ANY', generic rows return too, sorted after the
            // specific ones and after versioned rows.
            lobjPstmt.setString(1, istrLabel);
            lobjPstmt.setString(2, iobjAMDBTSB.getDBType().toUpperCase());
            lobjStatementRset = lobjPstmt.executeQuery(); 
            
            // Keys are sorted as strings, not numbers: "10", "9" and "ANY" (from a null version)
            // sort in that order. The first row with a given version keeps its ID,
            // so the SQL ORDER BY decides which ID survives.
            TreeMap listVersion = new TreeMap();
            
            // Collects one statement ID per distinct version string.
            while (lobjStatementRset.next()) {
            	
            	String lstrId = lobjStatementRset.getString(1);
            	String strVersion = lobjStatementRset.getString(2);
            	
            	// A null version becomes the key ANY, so these rows can still be picked.
            	if (strVersion == null) {
            		strVersion = "ANY";
            	}
            	
            	// Only the first row for a version is kept; later rows with the same version are
            	// dropped.
            	if (!listVersion.containsKey(strVersion)) {
            		listVersion.put(strVersion, lstrId);
            	}
            }
            
            // Example: rows (5,'9'), (7,'10'), (3,null) give the keys 10, 9 and ANY. Target
            // release 9 matches exactly and picks 5. Release 11 has no match, so firstKey "10"
            // picks 7. If there are no rows, firstKey throws NoSuchElementException, which the
            // catch wraps.
            String lstrId = "";
            if (listVersion.containsKey(iobjAMDBTSB.getDBRelease())) {
            	lstrId = (String)listVersion.get(iobjAMDBTSB.getDBRelease());
            }
            else {
            	// Take the first version key
            	lstrId = (String)listVersion.get(listVersion.firstKey());
            }
           
            
            // Get Statement Text Cursor 
            lobjPstmtText = lobjHomeConnection.prepareStatement(lstrStatementTextSQL);
            // The ID is read as a string and bound as an int, so a non-numeric ID throws
            // NumberFormatException, which the catch wraps.
            lobjPstmtText.setInt(1,Integer.parseInt(lstrId));
            lobjStatementTextRset = lobjPstmtText.executeQuery(); 


          
            // Holds the sequence values already used, compared as strings.
            ArrayList lobjTextSequences = new ArrayList();

            // Pieces are joined with no separator, so each stored piece has to carry its own
            // spacing.
            while (lobjStatementTextRset.next()) {
                // Check for duplicate sequences
                if (!lobjTextSequences.contains(lobjStatementTextRset
                        .getString(2))) {
                    lstrStatementText += lobjStatementTextRset.getString(1);
                    lobjTextSequences.add(lobjStatementTextRset.getString(2));
                } else {
                        gobjStatementLogger.warn("SQL text is duplicated. Review the following label "
                                        + lstrLabel);
                }

            }
            // The SQL Server rewrite follows the target bean's DB type, not the home connection's.
            lstrStatementText = validateSQL(lstrStatementText, (DBParamsBean)iobjAMDBTSB
                    .getAMConnection().getDBParamsBean());
            // Empty text, whether from no pieces or only empty ones, logs a warning and throws,
            // and nothing is cached.
            if (lstrStatementText.length() < 1) {
                    gobjStatementLogger.warn("SQL length is null. Review the following label "
                                    + lstrLabel);
                throw new AMDBException("SQL Label: " + lstrLabel
                        + " Not found for "
                        + iobjAMDBTSB.getDBType().toUpperCase()
                        + iobjAMDBTSB.getDBRelease());

            }
            // Save this when requested again
            gobjHM.put(lstrLabel, lstrStatementText);

            // Returning from inside the synchronized block releases the map lock.
            return lstrStatementText;

        	}
        } catch (Exception sqlEx) {
            throw new AMDBException(sqlEx);
        } finally {
 		   // Statements are closed before result sets. A SQLException here skips the remaining
 		   // closes and throws an AMDBException that replaces any exception already leaving the
 		   // try.
 		   try {
 	        	if (lobjPstmt != null)
 	        		lobjPstmt.close();
 	   			if (lobjPstmtText != null) 
 	   				lobjPstmtText.close();
 	   			if (lobjStatementTextRset != null)
 	   				lobjStatementTextRset.close();
 	   			if (lobjStatementRset != null)
 	   				lobjStatementRset.close();
 		   }
        catch (SQLException ex)
         {
            throw new AMDBException(ex);
         } 		   	
        }

    }

    /** Get SQL
     * @param istrLabel - SQL statment label
     * @param iobjAMDBSB
     * @return String of SQL
     * @throws AMDBException
     */
    @Override
    public String getStatementText(String istrLabel,
                                   AMDBStatementBean iobjAMDBSB)
                            throws AMDBException {

// Same lookup as the two-bean overload, except that the label key, platform name and release all
// come from the one bean.
Connection lobjHomeConnection = null;
PreparedStatement lobjPstmt = null;
PreparedStatement lobjPstmtText = null;
ResultSet lobjStatementTextRset = null;
ResultSet lobjStatementRset = null;

           try {

            // Look for the label key in the cache
        	String lstrLabel = istrLabel
        			+ iobjAMDBSB.getDBType().toUpperCase()
        			+ iobjAMDBSB.getDBRelease();

        	// Key example: label GET_USER with the bean's type oracle and release 10 gives
        	// GET_USERORACLE10. The load runs while the map is locked.
        	synchronized (gobjHM) {
	            if (gobjHM.containsKey(lstrLabel)) {
	                // return value
	                String retStr = (String) gobjHM.get(lstrLabel);
	
	                // Only non-empty text is stored, so a cached hit here is always non-empty.
	                if (retStr.length() > 0) {
	                    return (retStr);
	
	                }
	
	            }
            String lstrStatementText = "";
            String lstrStatementSQL = "";
            String lstrStatementTextSQL = "";
            AMConnection lobjAMHomeConnection = iobjAMDBSB
                    .getAMConnection();
            DBParamsBean lobjHomeBean = (DBParamsBean) lobjAMHomeConnection
                    .getDBParamsBean();

            lobjHomeConnection = lobjAMHomeConnection.getConnection();

            // This release picks both the query dialect and the version match at 364.
            String lstrRelease = lobjHomeBean.getDBRelease();

            // A null release stops the lookup before any query runs.
            if (lstrRelease == null) {
                throw new AMDBException("AMDBStatementRepository throws error! Release from DBParamsBean is null!");

            }

            // Any release containing an 8, such as 8.1.7 or 18, takes the DECODE form.
            if (lobjHomeBean.getDBType().equalsIgnoreCase("ORACLE")
                    && lstrRelease.indexOf("8") != -1) {
				// Oracle 8 releases order the platforms with DECODE
                lstrStatementSQL = " SELECT    STAT.STATEMENT_ID,PLAT.VERSION   FROM     AM_STATEMENTS STAT,    AM_PLATFORMS PLAT   WHERE     STAT.STATEMENT_LABEL = ?     and  STAT.PLATFORM_ID = PLAT.PLATFORM_ID          and  PLAT.PLATFORM_NAME in ( 'ANY',?)       order by decode(PLAT.PLATFORM_NAME,'ANY',2,1), decode(PLAT.VERSION,null,2,1), PLAT.VERSION desc ";

            } else {
				// Standard SQL CASE ordering
            	lstrStatementSQL = " SELECT STATEMENT_ID,PLAT.VERSION   FROM AM_STATEMENTS STAT, AM_PLATFORMS PLAT   WHERE STAT.STATEMENT_LABEL = ?   AND  STAT.PLATFORM_ID = PLAT.PLATFORM_ID       AND  PLAT.PLATFORM_NAME IN ( 'ANY',?)     ORDER BY CASE PLAT.PLATFORM_NAME WHEN 'ANY' THEN 2 ELSE 1 END,   CASE COALESCE(PLAT.VERSION,' ') WHEN ' ' THEN 2 ELSE 1 END, PLAT.VERSION DESC ";
            }

            lstrStatementTextSQL = "SELECT TEXT, TEXT_SEQUENCE  FROM AM_STATEMENT_TEXT  WHERE  STATEMENT_ID = ?  ORDER BY TEXT_SEQUENCE";

           
            // Get Statement Id Cursor 
            lobjPstmt = lobjHomeConnection.prepareStatement(lstrStatementSQL);
            lobjPstmt.setString(1, istrLabel);
            // Platform rows are matched on this bean's upper-cased type or on 'ANY'.
            lobjPstmt.setString(2, iobjAMDBSB.getDBType().toUpperCase());
            lobjStatementRset = lobjPstmt.executeQuery(); 
            
            // Version keys sort as strings, and the first row per version keeps its ID.
            TreeMap listVersion = new TreeMap();
            
            while (lobjStatementRset.next()) {
            	
            	String lstrId = lobjStatementRset.getString(1);
            	String strVersion = lobjStatementRset.getString(2);
            	
            	if (strVersion == null) {
            		strVersion = "ANY";
            	}
            	
            	if (!listVersion.containsKey(strVersion)) {
            		listVersion.put(strVersion, lstrId);
            	}
            }
            
            String lstrId = "";
            // An exact release match wins; otherwise the smallest key in string order is used, for
            // example 10 before 9 before ANY.
            if (listVersion.containsKey(iobjAMDBSB.getDBRelease())) {
            	lstrId = (String)listVersion.get(iobjAMDBSB.getDBRelease());
            }
            else {
            	// Take the first version key
            	lstrId = (String)listVersion.get(listVersion.firstKey());
            }
           
            
            // Get Statement Text Cursor 
            lobjPstmtText = lobjHomeConnection.prepareStatement(lstrStatementTextSQL);
            // A non-numeric ID or an empty result set fails here or just above, and the failure is
            // wrapped as AMDBException.
            lobjPstmtText.setInt(1,Integer.parseInt(lstrId));
            lobjStatementTextRset = lobjPstmtText.executeQuery(); 


          
            ArrayList lobjTextSequences = new ArrayList();

            // Rows whose sequence has already been used are skipped with a warning rather than
            // joined twice.
            while (lobjStatementTextRset.next()) {
                // Check for duplicate sequences
                if (!lobjTextSequences.contains(lobjStatementTextRset
                        .getString(2))) {
                    lstrStatementText += lobjStatementTextRset.getString(1);
                    lobjTextSequences.add(lobjStatementTextRset.getString(2));
                } else {
                        gobjStatementLogger.warn("SQL text is dublicated. Review the following label "
                                        + lstrLabel);
                }

            }
            // The rewrite follows this same bean's DB type.
            lstrStatementText = validateSQL(lstrStatementText, (DBParamsBean)iobjAMDBSB
                    .getAMConnection().getDBParamsBean());
            // Empty text is never cached; the lookup throws instead.
            if (lstrStatementText.length() < 1) {
                    gobjStatementLogger.warn("SQL length is null. Review the following label "
                                    + lstrLabel);
                throw new AMDBException("SQL Label: " + lstrLabel
                        + " Not found for "
                        + iobjAMDBSB.getDBType().toUpperCase()
                        + iobjAMDBSB.getDBRelease());

            }
            // Save this when requested again
            gobjHM.put(lstrLabel, lstrStatementText);

            return lstrStatementText;

        	}
        } catch (Exception sqlEx) {
            throw new AMDBException(sqlEx);
        } finally {
 		   // If a close fails, the remaining closes are skipped and an AMDBException replaces any
 		   // pending exception.
 		   try {
 	        	if (lobjPstmt != null)
 	        		lobjPstmt.close();
 	   			if (lobjPstmtText != null) 
 	   				lobjPstmtText.close();
 	   			if (lobjStatementTextRset != null)
 	   				lobjStatementTextRset.close();
 	   			if (lobjStatementRset != null)
 	   				lobjStatementRset.close();
 		   }
        catch (SQLException ex)
         {
            throw new AMDBException(ex);
         } 		   	
        }

    }

}
