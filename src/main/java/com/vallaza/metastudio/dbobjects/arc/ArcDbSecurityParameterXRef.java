/*
 * Maps ArcSecurityParameterXRef objects to rows of XA_SECURITY_PARAMETER_XREF. These rows carry no
 * audit columns, so every column is a plain placeholder. Writes take the entity parameter id from
 * the parent ArcEntityParameter, and the application id from getSuperParentApplication of that
 * parameter's entity. load queries by entity parameter and attaches at most one cross-reference to
 * it.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.arc.ArcEntityParameter;
import com.vallaza.metastudio.model.arc.ArcSecurityParameterXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArcDbSecurityParameterXRef extends DbChangeableObject {
	public ArcDbSecurityParameterXRef() {
	}

	public String getTableName() {
		return "XA_SECURITY_PARAMETER_XREF";
	}

	protected String getIdentityColumnName() {
		return "XREF_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder	lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " ENTITY_PARAM_ID,          " );
		lstrStringBuf.append( " SECURITY_ELEMENT_TYPE_ID, " );
		lstrStringBuf.append( " META_APPLICATION_ID,      " );
		lstrStringBuf.append( " XREF_DESC                 " );
		return lstrStringBuf.toString();
	}

	protected String getInsertValues() {
		// One placeholder per column; setCreateStmtParams fills them 1 to 4 in the order listed
		// above.
		return " ?, ?, ?, ? ";
	}

	protected void setCreateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int			lintIndex;
		ArcSecurityParameterXRef lobjArcParamSecType;

		lintIndex = 1;
		lobjArcParamSecType = (ArcSecurityParameterXRef) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setLong(lintIndex++, lobjArcParamSecType.getParentArcParameter().getIdAsInt());
		istmtPreparedStatement.setLong(lintIndex++, lobjArcParamSecType.getSecurityElementTypeId());
		// META_APPLICATION_ID is derived from the chain parameter, entity, application, so all
		// three must be set before writing.
		istmtPreparedStatement.setLong(lintIndex++, lobjArcParamSecType.getParentArcParameter().getParentArcEntity().
				getSuperParentApplication().getIdAsInt());
		istmtPreparedStatement.setString(lintIndex++, lobjArcParamSecType.getDescription());
	}

	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " UPDATE XA_SECURITY_PARAMETER_XREF  " );
		lstrStringBuf.append( " SET                                " );
		// The fragments embed tab characters, which count as whitespace in the SQL. Of the five
		// placeholders, XREF_ID is the last and serves as the WHERE key.
		lstrStringBuf.append( " \t   ENTITY_PARAM_ID = ?,           " );
		lstrStringBuf.append( " \t   SECURITY_ELEMENT_TYPE_ID = ?,  " );
		lstrStringBuf.append( " \t   META_APPLICATION_ID = ?,       " );
		lstrStringBuf.append( " \t   XREF_DESC = ?                  " );
		lstrStringBuf.append( " WHERE                              " );
		lstrStringBuf.append( " \t   XREF_ID = ?                    " );
		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int			lintIndex;
		ArcSecurityParameterXRef lobjArcParamSecType;

		lintIndex = 1;
		lobjArcParamSecType = (ArcSecurityParameterXRef) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setLong(lintIndex++, lobjArcParamSecType.getParentArcParameter().getIdAsInt());
		istmtPreparedStatement.setLong(lintIndex++, lobjArcParamSecType.getSecurityElementTypeId());
		istmtPreparedStatement.setLong(lintIndex++, lobjArcParamSecType.getParentArcParameter().getParentArcEntity().
				getSuperParentApplication().getIdAsInt()); 
		istmtPreparedStatement.setString(lintIndex++, lobjArcParamSecType.getDescription());
		// Position 5 binds the WHERE key; positions 1 to 4 mirror the SET list and the insert
		// order.
		istmtPreparedStatement.setLong(lintIndex++, lobjArcParamSecType.getIdAsInt());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE XREF_ID = ?";
	}

	protected String getSelectStmtSQLString() {
		StringBuilder	lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " SELECT \t\t\t      \t\t  " );
		lstrStringBuf.append( " \t   XREF_ID,                   " );
		lstrStringBuf.append( " \t   SECURITY_ELEMENT_TYPE_ID,  " );
		lstrStringBuf.append( " \t   META_APPLICATION_ID,       " );
		lstrStringBuf.append( " \t   XREF_DESC                  " );
		lstrStringBuf.append( " FROM                           " );
		lstrStringBuf.append( " \t   XA_SECURITY_PARAMETER_XREF " );
		lstrStringBuf.append( " WHERE                          " );
		// ENTITY_PARAM_ID is filtered on but not selected; the constructor receives the parent
		// parameter instead.
		lstrStringBuf.append( " \t   ENTITY_PARAM_ID = ?        " );
		return lstrStringBuf.toString();
	}

	public void load(ArcEntityParameter iobjArcParam) throws MetaException {
		ResultSet                   	lrs;
		ArcSecurityParameterXRef	lobjParamSecType;

		lrs = null;
		try {
			lrs = selectObjects(iobjArcParam);
			// Only the first row is used, and any further matches are ignored. With no match,
			// setSecurityXRef is not called, so whatever cross-reference the parameter already
			// held is kept.
			if (lrs.next()) {
				lobjParamSecType = new ArcSecurityParameterXRef(	iobjArcParam, 
						lrs.getLong("XREF_ID"),
						lrs.getString("XREF_DESC"),
						lrs.getLong("SECURITY_ELEMENT_TYPE_ID"),
						lrs.getLong("META_APPLICATION_ID"));

				iobjArcParam.setSecurityXRef(lobjParamSecType);
			}
		}
		catch (SQLException e) {
			// Only SQLException is wrapped; other exceptions pass through, and the finally block
			// closes the result set either way.
			throw new MetaException(e,getClass(),"Error loading parameter security type");
		}
		finally {
			closeRS(lrs);
		}
	}
}
