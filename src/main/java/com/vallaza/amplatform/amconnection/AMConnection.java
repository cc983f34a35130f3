package com.vallaza.amplatform.amconnection;

import com.vallaza.amplatform.dbknowledge.AMDBSetting;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Holds one JDBC connection: either one handed in, or one opened from a DBParamsAbstractBean
 * through AMConnectionManager (single, pooled or XA). Connections opened from a bean are not in
 * auto-commit mode and get the schema setting of AMDBSetting.
 */
public class AMConnection {
	/** Debug switch for diagnostic output on the console. */
	public static boolean gboolSystemOut = false;

	/** How a connection is obtained from a params bean. */
	public enum ConnectionType {
		singleConnection, pooledConnection, xaConnection
	}

	private final DBParamsAbstractBean dbParamsBean;
	private final ConnectionType connectionType;
	private Connection connection;

	/** Wraps an already open connection; there is no params bean and no schema switch. */
	public AMConnection(Connection conn) {
		this.dbParamsBean = null;
		this.connectionType = null;
		this.connection = conn;
	}

	/** Opens a pooled connection from the bean. */
	public AMConnection(DBParamsAbstractBean bean) throws AMConnectionException {
		this(bean, ConnectionType.pooledConnection);
	}

	/** Opens a connection of the given type from the bean at once; fails if it cannot. */
	public AMConnection(DBParamsAbstractBean bean, ConnectionType type) throws AMConnectionException {
		this.dbParamsBean = bean;
		this.connectionType = type;
		open();
	}

	private void open() throws AMConnectionException {
		AMConnectionManager mgr = AMConnectionManager.newAMConnectionManager();
		Connection conn;
		try {
			switch (connectionType) {
			case singleConnection:
				conn = mgr.getSingleConnection(dbParamsBean);
				break;
			case xaConnection:
				conn = mgr.getXAConnection(dbParamsBean);
				break;
			default:
				conn = mgr.getConnection(dbParamsBean);
			}
			conn.setAutoCommit(false);
		} catch (Exception e) {
			throw new AMConnectionException(e, "AMConnection: cannot connect: " + e.getMessage());
		}
		connection = conn;
		try {
			AMDBSetting.setSchema(this, conn);
		} catch (AMConnectionException e) {
			closeConnection();
			throw e;
		}
	}

	/** The held connection; reopened from the bean if it was closed. */
	public Connection getConnection() throws AMConnectionException {
		try {
			if (dbParamsBean != null && (connection == null || connection.isClosed()))
				open();
		} catch (SQLException e) {
			throw new AMConnectionException(e);
		}
		return connection;
	}

	public DBParamsAbstractBean getDBParamsBean() {
		return dbParamsBean;
	}

	public void commit() throws AMConnectionException {
		try {
			getConnection().commit();
		} catch (SQLException e) {
			throw new AMConnectionException(e);
		}
	}

	public void rollback() throws AMConnectionException {
		try {
			getConnection().rollback();
		} catch (SQLException e) {
			throw new AMConnectionException(e);
		}
	}

	public void setAutoCommit(boolean autoCommit) throws AMConnectionException {
		try {
			getConnection().setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw new AMConnectionException(e);
		}
	}

	/** Closes the held connection (a pooled one goes back to its pool). */
	public void closeConnection() throws AMConnectionException {
		try {
			if (connection != null && !connection.isClosed())
				connection.close();
		} catch (SQLException e) {
			throw new AMConnectionException(e);
		} finally {
			connection = null;
		}
	}

	/** Product name and major version of the database, e.g. "DB2.7" or "H2.2". */
	public static String getDBTypeVersion(Connection conn) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		return md.getDatabaseProductName() + "." + md.getDatabaseMajorVersion();
	}
}
