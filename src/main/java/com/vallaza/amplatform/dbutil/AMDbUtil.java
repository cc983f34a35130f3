package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBException;
import com.vallaza.amplatform.amdbstatement.AMDBStatementBean;
import com.vallaza.amplatform.amdbstatement.AMDBStatementRepositoryFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Runs labelled statements of the statement repository on a connection.
 */
public class AMDbUtil {
	private final AMConnection amConnection;

	public AMDbUtil(AMConnection conn) throws AMDBException {
		if (conn == null || conn.getDBParamsBean() == null)
			throw new AMDBException("AMDbUtil needs a connection made from connection parameters");
		amConnection = conn;
	}

	/**
	 * Looks up the statement of the label for the connection's database type and release, binds
	 * the parameters in order and runs the query.
	 */
	public ResultSet getResultSet(String label, ArrayList params) throws AMDBException {
		PreparedStatement ps = null;
		try {
			String sql = AMDBStatementRepositoryFactory.getStatementRepository().getStatementText(label,
					new AMDBStatementBean(amConnection));
			ps = amConnection.getConnection().prepareStatement(sql);
			if (params != null)
				for (int i = 0; i < params.size(); i++)
					ps.setObject(i + 1, params.get(i));
			ResultSet rs = ps.executeQuery();
			ps.closeOnCompletion();
			return rs;
		} catch (AMDBException e) {
			throw e;
		} catch (Exception e) {
			if (ps != null)
				try {
					ps.close();
				} catch (Exception ignored) {
				}
			throw new AMDBException(e, "AMDbUtil: statement " + label + " failed");
		}
	}
}
