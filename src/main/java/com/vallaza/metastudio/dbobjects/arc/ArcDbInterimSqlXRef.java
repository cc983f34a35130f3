/*
 * Maps ArcInterimSqlXRef objects to rows of XA_SQL_XREF_MAPPINGS. Each method supplies either the
 * SQL text for one operation or the parameter bindings for it, and the two must agree in
 * placeholder count and order. Writes take the product family version id and the interim id from
 * the object's parents, not from its own fields, and stamp the current Model user into the audit
 * columns. load runs the inherited selectObjects for an ArcInterim and turns each returned row
 * into a mapping under that interim.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimSqlXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbInterimSqlXRef extends DbChangeableObject {
	public ArcDbInterimSqlXRef() {
	}

	public String getTableName() {
		return "XA_SQL_XREF_MAPPINGS";
	}

	protected String getIdentityColumnName() {
		return "SQL_XREF_MAPPING_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder	lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " ORIGIN,                    " );
		lstrStringBuf.append( " PRODUCT_FAMILY_VERSION_ID, " );
		lstrStringBuf.append( " META_SQL_STATEMENT_ID,     " );
		lstrStringBuf.append( " INTERIM_ID,                " );
		lstrStringBuf.append( " ORDER_NO,                  " );
		lstrStringBuf.append( " LITERAL,                   " );
		lstrStringBuf.append( " PRIMARY_SECONDARY_FLAG,    " );
		lstrStringBuf.append( " CREATED_BY_AMUID,          " );
		lstrStringBuf.append( " CREATION_DATE,             " );
		lstrStringBuf.append( " LAST_UPDATED_BY_AMUID,     " );
		lstrStringBuf.append( " LAST_UPDATED_DATE          " );
		return lstrStringBuf.toString();
	}

	protected String getInsertValues() {
		// Eleven columns but only nine placeholders: both dates are filled by the date keyword
		// spliced into the text. So setCreateStmtParams binds positions 1 to 9, with the creating
		// user at 8 and the updating user at 9.
		return " ?, ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword();
	}

	protected void setCreateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int				lintIndex;
		ArcInterimSqlXRef	lobjXRef;

		lintIndex = 1;
		lobjXRef = (ArcInterimSqlXRef) iobjObj;

		// Parameters are cleared first so no binding from an earlier use of the statement
		// survives; the index then walks 1 to 9 in the column order of getInsertColumnNames.
		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setInt(lintIndex++, lobjXRef.getOrigin());
		// The version id comes from getSuperParentProductFamilyVersion and the interim id from the
		// direct parent, so both parents must be set before the mapping is written.
		istmtPreparedStatement.setLong(lintIndex++, lobjXRef.getSuperParentProductFamilyVersion().getIdAsInt());
		istmtPreparedStatement.setLong(lintIndex++, lobjXRef.getSqlStmtId());
		istmtPreparedStatement.setLong(lintIndex++, lobjXRef.getParentArcInterim().getIdAsInt());
		istmtPreparedStatement.setInt(lintIndex++, lobjXRef.getOrder());
		// The name is stored in LITERAL and the group in PRIMARY_SECONDARY_FLAG; load reads them
		// back from the same columns.
		istmtPreparedStatement.setString(lintIndex++, lobjXRef.getName());
		istmtPreparedStatement.setInt(lintIndex++, lobjXRef.getGroup());
		istmtPreparedStatement.setLong(lintIndex++, Model.getUserId());
		istmtPreparedStatement.setLong(lintIndex++, Model.getUserId());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_SQL_XREF_MAPPINGS WHERE SQL_XREF_MAPPING_ID = ?";
	}

	protected void setDeleteStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int				lintIndex;
		ArcInterimSqlXRef	lobjXRef;

		lintIndex = 1;
		lobjXRef = (ArcInterimSqlXRef) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setLong(lintIndex++, lobjXRef.getIdAsLong());
	}

	protected String getUpdateStmtSQLString() {
		StringBuilder	lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " UPDATE XA_SQL_XREF_MAPPINGS      " );
		lstrStringBuf.append( " SET                              " );
		lstrStringBuf.append( "   ORIGIN = ?,                    " );
		lstrStringBuf.append( "   PRODUCT_FAMILY_VERSION_ID = ?, " );
		lstrStringBuf.append( "   META_SQL_STATEMENT_ID = ?,     " );
		lstrStringBuf.append( "   INTERIM_ID = ?,                " );
		lstrStringBuf.append( "   ORDER_NO = ?,                  " );
		lstrStringBuf.append( "   LITERAL = ?,                   " );
		lstrStringBuf.append( "   PRIMARY_SECONDARY_FLAG = ?,    " );
		lstrStringBuf.append( "   LAST_UPDATED_BY_AMUID = ?,     " );
		// Each fragment is padded with spaces, so the date keyword and the following WHERE stay
		// separate tokens. The statement has nine placeholders, and the last is the row id.
		lstrStringBuf.append( "   LAST_UPDATED_DATE = " + getDateKeyword() );
		lstrStringBuf.append( " WHERE                            " );
		lstrStringBuf.append( "   SQL_XREF_MAPPING_ID = ?        " );

		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int				lintIndex;
		ArcInterimSqlXRef	lobjXRefMappings;

		lintIndex = 1;
		lobjXRefMappings = (ArcInterimSqlXRef) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setInt(lintIndex++, lobjXRefMappings.getOrigin());
		istmtPreparedStatement.setLong(lintIndex++, lobjXRefMappings.getSuperParentProductFamilyVersion().getIdAsInt());
		istmtPreparedStatement.setLong(lintIndex++, lobjXRefMappings.getSqlStmtId());
		istmtPreparedStatement.setLong(lintIndex++, lobjXRefMappings.getParentArcInterim().getIdAsInt());
		istmtPreparedStatement.setInt(lintIndex++, lobjXRefMappings.getOrder());
		istmtPreparedStatement.setString(lintIndex++, lobjXRefMappings.getName());
		istmtPreparedStatement.setInt(lintIndex++, lobjXRefMappings.getGroup());
		istmtPreparedStatement.setLong(lintIndex++, Model.getUserId());
		// Position 9 is the WHERE key and positions 1 to 8 follow the SET list; the creator
		// columns are not touched on update.
		istmtPreparedStatement.setLong(lintIndex++, lobjXRefMappings.getIdAsLong());
	}

	public void load(ArcInterim iobjParent) throws MetaException {
		ResultSet			lrs;
		ArcInterimSqlXRef	lobjXref;

		lrs = null;
		// The parent's list is replaced before the query, so a reload keeps no earlier mappings.
		// The list is empty when no row matches.
		iobjParent.setSqlXRefMappings(new ArrayList<>());
		try {
			lrs = selectObjects(iobjParent);
			while (lrs.next()) {
				// the constructor registers the mapping with its parent
				lobjXref = new ArcInterimSqlXRef(	iobjParent,
						lrs.getLong("SQL_XREF_MAPPING_ID"),
						lrs.getInt("ORIGIN"),
						lrs.getString("LITERAL"),
						lrs.getInt("ORDER_NO"),
						lrs.getInt("PRIMARY_SECONDARY_FLAG"),
						lrs.getLong("META_SQL_STATEMENT_ID"));
			}
		}
		catch (Exception e) {
			// Any exception, not only SQL errors, is logged with its message and rethrown wrapped
			// in a MetaException that names the table.
			MetaLogging.error(getClass(), "load", e.getMessage());
			throw new MetaException(e,"Error loading " + getTableName());
		}
		finally {
			// Runs on success and on failure, so the result set is closed even when a row fails to
			// convert.
			closeRS(lrs);
		}
	}

	/**
	 * Only the columns that load passes to the ArcInterimSqlXRef constructor are read; the rows
	 * are chosen by INTERIM_ID, the single placeholder.
	 */
	protected String getSelectStmtSQLString() {
		StringBuilder	lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " SELECT                   " );
		lstrStringBuf.append( "   SQL_XREF_MAPPING_ID,   " );
		lstrStringBuf.append( "   ORIGIN,                " );
		lstrStringBuf.append( "   META_SQL_STATEMENT_ID, " );
		lstrStringBuf.append( "   ORDER_NO,              " );
		lstrStringBuf.append( "   LITERAL,               " );
		lstrStringBuf.append( "   PRIMARY_SECONDARY_FLAG " );
		lstrStringBuf.append( " FROM                     " );
		lstrStringBuf.append( "   XA_SQL_XREF_MAPPINGS   " );
		lstrStringBuf.append( " WHERE                    " );
		lstrStringBuf.append( "   INTERIM_ID = ?         " );
		return lstrStringBuf.toString();
	}
	/**
	 * Returns a fixed string; nothing in the body throws, despite the declared exception.
	 */
	public static String getVersion() throws Exception {
		String	rstrVersion;

		rstrVersion = "10";
		return rstrVersion;
	}
}
