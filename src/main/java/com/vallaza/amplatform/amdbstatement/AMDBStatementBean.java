package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;

/**
 * What a statement lookup is made for: the connection and the database type and release the
 * statement text must suit. Type and release come from the connection's params bean unless given.
 */
public class AMDBStatementBean {
	private final AMConnection amConnection;
	private final String dbType;
	private final String dbRelease;

	public AMDBStatementBean(AMConnection conn) {
		this(conn, conn.getDBParamsBean() == null ? null : conn.getDBParamsBean().getDBType(),
				conn.getDBParamsBean() == null ? null : conn.getDBParamsBean().getDBRelease());
	}

	public AMDBStatementBean(AMConnection conn, String dbType, String dbRelease) {
		this.amConnection = conn;
		this.dbType = dbType;
		this.dbRelease = dbRelease;
	}

	public AMConnection getAMConnection() {
		return amConnection;
	}

	public String getDBType() {
		return dbType;
	}

	public String getDBRelease() {
		return dbRelease;
	}
}
