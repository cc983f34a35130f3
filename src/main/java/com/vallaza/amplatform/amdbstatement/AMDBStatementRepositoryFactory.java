package com.vallaza.amplatform.amdbstatement;

/**
 * Chooses the statement repository: the XML file when its path is set, else the AM_STATEMENTS
 * tables of the repository database.
 */
public class AMDBStatementRepositoryFactory {
	private static String gstrXMLFilePath = null;

	private AMDBStatementRepositoryFactory() {
	}

	public static String getXMLFilePath() {
		return gstrXMLFilePath;
	}

	public static void setXMLFilePath(String path) {
		gstrXMLFilePath = path;
	}

	public static AMDBStatementRepositoryI getStatementRepository() {
		if (gstrXMLFilePath != null && gstrXMLFilePath.length() > 0)
			return AMXMLStatementRepository.createStatementRepository();
		return AMDBStatementRepository.createStatementRepository();
	}
}
