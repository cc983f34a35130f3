package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.xml.AMXML;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AMXMLStatementRepository implements AMDBStatementRepositoryI {

	private static HashMap gobjHM;
	private static String gstrLoggerName = "platLog"; // platLog by default
	private static AMLogging gobjStatementLogger = AMLogManager
			.createLogger(gstrLoggerName);
	private static AMXMLStatementRepository gobjAMXMLStatementRepository; 

	private AMXMLStatementRepository() {
		gobjHM = new HashMap();
	}
	
    /**
     * Get the SQL for each of the given labels.
     * @param String[]
     *            istrLabels[]
     * @param AMDBStatementBean
     * @Return ArrayList of Strings of SQL
     * @throws AMDBException
     */
	@Override
	public ArrayList getStatementText(String istrLabels[], AMDBStatementBean iobjAMDBSB) throws AMDBException {
		ArrayList larrSqls = new ArrayList();

		for (int i = 0; i < istrLabels.length; i++) {
			larrSqls.add(i, getStatementText(istrLabels[i], iobjAMDBSB));
		}

		return larrSqls;
	}

	/**
	 * Get SQL messages
	 * 
	 * @param String
	 *            istrLabel - SQL statment label
	 * @return String of SQL
	 * @throws AMDBException
	 */
	@Override
	public String getStatementText(String istrLabel,
			 AMDBStatementBean iobjAMDBSB) throws AMDBException {
	    String lstrText = "";
		try {
			
			String lstrFilePath = AMDBStatementRepositoryFactory.getXMLFilePath();
		    // A null path throws NullPointerException, which is wrapped below like any other
		    // failure.
		    if (lstrFilePath.equals("")) {
			      throw new AMDBException("AMXMLStatementRepository getStatementText xml file path is empty!");
		    }

			// The file is opened and parsed on every call. No result is cached.
			AMXML lobjAMXML = new AMXML(new FileInputStream(lstrFilePath));
			
			// The label passes through toXPathLiteral so that quote characters stay part of the
			// value.
			lstrText = lobjAMXML.getCData(lobjAMXML.selectSingleNode("/sql/stat[@label=" + toXPathLiteral(istrLabel) + "]"));			
            return lstrText;
				
		} catch (Exception ex) {
	        throw new AMDBException(ex,"AMXMLStatementRepository getStatementText fail!");
		}
	}

	/**
	 * Quotes a value as an XPath 1.0 string literal, so that quotes in it
	 * cannot change the expression.
	 */
	private static String toXPathLiteral(String istrValue) {
		// For example, it's becomes "it's" in double quotes. a'b"c, which has both kinds of quote,
		// becomes concat('a', "'", 'b"c'). A null value yields the literal 'null'.
		if (istrValue == null || istrValue.indexOf('\'') == -1) {
			return "'" + istrValue + "'";
		}
		if (istrValue.indexOf('"') == -1) {
			return "\"" + istrValue + "\"";
		}
		return "concat('" + istrValue.replace("'", "', \"'\", '") + "')";
	}

	@Override
	public String getStatementText(String istrLabel,
			AMDBStatementBean iobjAMDBSB, AMDBStatementBean iobjAMDBTSB)
			throws AMDBException {
		return null;
	}

	/**
	 * Synchronized so that only one instance and one cache are ever built.
	 */
	public static synchronized AMXMLStatementRepository createStatementRepository() {
		if (gobjAMXMLStatementRepository == null) {
			gobjAMXMLStatementRepository = new AMXMLStatementRepository();
		}
		return gobjAMXMLStatementRepository;
	}
    
    /**
     * Getter for name of class
     *
     * @return String name of the class
     */
    private String getClassName () {
      return getClass().getName();
    }
    
    public static String getVersion() throws Exception {
        return "4";
      }

}
