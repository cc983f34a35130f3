/*
 * Maps ArcSchema objects to rows of XA_SCHEMAS, pairing each SQL string with a method that binds
 * its placeholders in column order. On write, the schema's product family version comes from its
 * parent, and the current Model user fills the audit user columns. load selects all schemas of a
 * ProductFamilyVersion and rebuilds that version's schema list from the rows.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.ArcSchema;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbSchema extends DbChangeableObject {
	public ArcDbSchema() {
	}

	public String getTableName() {

		return "XA_SCHEMAS";
	}

	protected String getIdentityColumnName() {

		return "SCHEMA_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " PRODUCT_FAMILY_VERSION_ID, " );
		lstrStringBuf.append( " SCHEMA_NAME,               " );
		lstrStringBuf.append( " CREATION_DATE,             " );
		lstrStringBuf.append( " CREATED_BY_AMUID,          " );
		lstrStringBuf.append( " LAST_UPDATE_DATE,          " );
		lstrStringBuf.append( " LAST_UPDATED_BY_AMUID      " );
		return lstrStringBuf.toString();
	}

	protected String getInsertValues() {
		// Six columns but four placeholders: the dates are spliced in as the date keyword, so the
		// bindings run version 1, name 2, creator 3, updater 4.
		return " ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}

	protected void setCreateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int         lintIndex;
		ArcSchema lobjSchema;

		lintIndex = 1;
		lobjSchema = (ArcSchema) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setLong(lintIndex++, lobjSchema.getParentProductFamilyVersion().getIdAsInt());
		istmtPreparedStatement.setString(lintIndex++, lobjSchema.getName());
		istmtPreparedStatement.setLong(lintIndex++, Model.getUserId());
		istmtPreparedStatement.setLong(lintIndex++, Model.getUserId());
	}

	protected String getUpdateStmtSQLString() {
		StringBuilder stmtStringBuf;
		
		stmtStringBuf = new StringBuilder();
		stmtStringBuf.append( " UPDATE XA_SCHEMAS                " );
		stmtStringBuf.append( " SET                              " );
		stmtStringBuf.append( "   PRODUCT_FAMILY_VERSION_ID = ?, " );
		stmtStringBuf.append( "   SCHEMA_NAME = ?,               " );
		// The date keyword is followed by a comma because LAST_UPDATED_BY_AMUID comes after it.
		// The statement has four placeholders, and the last is the WHERE key.
		stmtStringBuf.append( "   LAST_UPDATE_DATE = " + getDateKeyword() + ", " );
		stmtStringBuf.append( "   LAST_UPDATED_BY_AMUID = ?      " );
		stmtStringBuf.append( " WHERE                            " );
		stmtStringBuf.append( "   SCHEMA_ID = ?                  " );
		return stmtStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int         lintIndex;
		ArcSchema lobjSchema;

		lintIndex = 1;
		lobjSchema = (ArcSchema) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setLong(lintIndex++, lobjSchema.getParentProductFamilyVersion().getIdAsInt());
		istmtPreparedStatement.setString(lintIndex++, lobjSchema.getName());
		istmtPreparedStatement.setLong(lintIndex++, Model.getUserId());
		// Position 4 binds the WHERE key on SCHEMA_ID, after the version, name and updater at 1 to
		// 3.
		istmtPreparedStatement.setLong(lintIndex++, lobjSchema.getIdAsInt());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_SCHEMAS WHERE SCHEMA_ID = ?";
	}

	protected String getSelectStmtSQLString() {
		StringBuilder stmtStringBuf;
		
		stmtStringBuf = new StringBuilder();
		stmtStringBuf.append( " SELECT                            " );
		stmtStringBuf.append( "   S.SCHEMA_ID,                    " );
		stmtStringBuf.append( "   S.SCHEMA_NAME,                  " );
		// The audit columns are selected, but load reads only SCHEMA_ID and SCHEMA_NAME from each
		// row.
		stmtStringBuf.append( "   S.CREATION_DATE,                " );
		stmtStringBuf.append( "   S.CREATED_BY_AMUID,             " );
		stmtStringBuf.append( "   S.LAST_UPDATE_DATE,             " );
		stmtStringBuf.append( "   S.LAST_UPDATED_BY_AMUID         " );
		stmtStringBuf.append( " FROM                              " );
		stmtStringBuf.append( "   XA_SCHEMAS S                    " );
		stmtStringBuf.append( " WHERE                             " );
		stmtStringBuf.append( "   S.PRODUCT_FAMILY_VERSION_ID = ? " );
		return stmtStringBuf.toString();
	}

	public void load(ProductFamilyVersion iobjArcPFV) throws MetaException {
		ResultSet   lrs;
		ArcSchema lobjSchema;

		lrs = null;
		// The version's schema list is replaced before the query, so schemas from an earlier load
		// are dropped and the list is empty when no row matches.
		iobjArcPFV.setXaSchemas(new ArrayList<>());
		try {
			lrs = selectObjects(iobjArcPFV);
			while (lrs.next()) {
				// the constructor registers the schema with its parent
				lobjSchema = new ArcSchema(
						iobjArcPFV, 
						lrs.getLong("SCHEMA_ID"),
						lrs.getString("SCHEMA_NAME"));
			}
		}
		catch (Exception e) {
			// Every exception, including runtime ones from the constructor, is wrapped in a
			// MetaException; the finally block still closes the result set.
			throw new MetaException(e,getClass(),"Error loading schemas");
		}
		finally {
			closeRS(lrs);
		}
	}
}
