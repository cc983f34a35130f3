/*
 * Loads repository and role data from the AM database over a connection obtained from
 * DatabaseConnection.getAmHomeConn. getRepositoryTargets turns each matching AM_DATA_REPOSITORY
 * row into an AMDataRepository and returns them keyed by REP_NAME. getAccessRoleForEntity gathers
 * the role names linked to one entity through XA_ENTITY_ROLE. Both query methods close their
 * result set before their statement in a finally block.
 */
package com.valmeto.jasper.dao.impl;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.valmeto.jasper.dao.PublishEntityDAO;
import com.valmeto.jasper.model.AMDataRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PublishEntityDAOImpl implements PublishEntityDAO {
	/**
	 * Gets a new map on every getRepositoryTargets call, so a map returned earlier is not changed
	 * by a later call.
	 */
	Map<String, AMDataRepository> targets;

	@Override
	public Map<String, AMDataRepository> getRepositoryTargets(long pfvId)
			throws Exception {
		targets = new HashMap<String, AMDataRepository>();

		Statement stmt = null;
		ResultSet rs = null;

		// pfvId is a long, so its decimal digits are appended straight into the filter.
		String query = "SELECT * FROM AM_DATA_REPOSITORY WHERE REP_TYPE_ID=2 AND PLATFORM_ID IN (10 ,52)"
				+ "and PRODUCT_FAMILY_VERSION_ID=" + pfvId;
		AMConnection con = null;
		try {
			con = makeAMConnection();
			stmt = con.getConnection().createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				AMDataRepository amd = new AMDataRepository();
				// JDBC getInt yields 0 for a SQL NULL, so these Integer fields hold 0 rather than
				// null, while getString and getTimestamp yield null.
				amd.setCREATED_BY_AMUID(rs.getInt("CREATED_BY_AMUID"));
				amd.setCREATION_DATE(rs.getTimestamp("CREATION_DATE"));
				amd.setLAST_UPDATE_DATE(rs.getTimestamp("LAST_UPDATE_DATE"));
				amd.setLAST_UPDATED_BY_AMUID(rs
						.getInt("LAST_UPDATED_BY_AMUID"));
				amd.setPLATFORM_ID(rs.getInt("PLATFORM_ID"));
				amd.setPRODUCT_FAMILY_VERSION_ID(rs
						.getInt("PRODUCT_FAMILY_VERSION_ID"));
				amd.setPRODUCT_ID(rs.getInt("PRODUCT_ID"));
				amd.setREP_DESC(rs.getString("REP_DESC"));
				amd.setREP_ID(rs.getInt("REP_ID"));
				amd.setREP_NAME(rs.getString("REP_NAME"));
				amd.setREP_TYPE_ID(rs.getInt("REP_TYPE_ID"));
				// When two rows share a REP_NAME, the later row replaces the earlier one; a null
				// name is stored under the null key.
				targets.put(rs.getString("REP_NAME"), amd);
			}
			System.out.println(targets.keySet());
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and rethrown, so the caller still sees the failure after
			// the finally block runs.
			throw e;
		} finally {
			// Errors from closing are printed and swallowed, so they never replace the result or
			// an exception already in flight.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return targets;
	}

	private AMConnection makeAMConnection() throws Exception {
		return DatabaseConnection.getAmHomeConn();
	}

	@Override
	public ArrayList<String> getAccessRoleForEntity(Long id) {
		// Only roles whose ROLE_TYPE is not null are matched.
		String query = "SELECT AR.ROLE_ID,AR.ROLE_NAME FROM AM_ROLES AR,"
				+ "XA_ENTITY_ROLE XER WHERE XER.ROLE_ID=AR.ROLE_ID AND "
				+ "AR.ROLE_TYPE IS NOT NULL AND XER.ENTITY_ID=" + id;
		AMConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<String> accessRoles = new ArrayList<String>();
		try {
			con = makeAMConnection();
			stmt = con.getConnection().createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				// ROLE_ID is selected but only the name is kept; duplicate names stay in row
				// order.
				accessRoles.add(rs.getString("ROLE_NAME"));
			}
		} catch (Exception e) {
			// Errors are not rethrown, so the caller gets the roles read before the failure, or an
			// empty list if the query never ran.
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return accessRoles;
	}

	@Override
	public boolean addTableToAccessEntity(long pfvId, long entityId,
			String newEntityTableName, String newEntityTableSchemaName) {

		return true;

	}

	@Override
	public boolean deleteTableFromAccessEntity(long pfvId, long entityId,
			String entityTableName, String newEntityTableSchemaName) {
		return true;
	}
}
