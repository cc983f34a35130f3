package com.vallaza.amplatform.amdbstatement;

import java.util.ArrayList;

/**
 * Looks up SQL statement texts by label for a database type and release.
 */
public interface AMDBStatementRepositoryI {
	ArrayList getStatementText(String istrLabels[], AMDBStatementBean iobjAMDBSB) throws AMDBException;

	String getStatementText(String istrLabel, AMDBStatementBean iobjAMDBSB) throws AMDBException;

	/** Text of the label for the target database, looked up through the home connection. */
	String getStatementText(String istrLabel, AMDBStatementBean iobjAMDBSB, AMDBStatementBean iobjAMDBTSB)
			throws AMDBException;
}
