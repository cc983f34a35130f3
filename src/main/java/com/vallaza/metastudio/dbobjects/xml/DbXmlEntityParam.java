/*
 * Maps XmlEntityParam objects to rows of XML_ENTITY_PARAMS, the named, typed and ordered
 * parameters of one XmlEntity. The database generates ENTITY_PARAM_ID, and the parent entity's id
 * goes into ENTITY_ID. The LOV id, dependent parameter id and ref interim column id are bound
 * through DbUtil.setLong. The audit dates come from getDateKeyword() text, and the audit user
 * columns come from Model.getUserId(). load clears an entity's parameter list and then builds one
 * XmlEntityParam per row for that entity.
 */
package com.vallaza.metastudio.dbobjects.xml;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.model.xml.XmlEntityParam;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbXmlEntityParam extends DbChangeableObject {

	@Override
	public String getTableName() {
		return( "XML_ENTITY_PARAMS" );
	}

	/**
	 * ENTITY_PARAM_ID is named as the identity column and is left out of the insert columns, so
	 * the database supplies it.
	 */
	@Override
	protected String getIdentityColumnName() {
		return( "ENTITY_PARAM_ID" );
	}

	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " ENTITY_ID,            " );
		lstrStringBuf.append( " PARAM_NAME,           " );
		lstrStringBuf.append( " PARAM_DATA_TYPE,      " );
		lstrStringBuf.append( " LOV_ID,               " );
		lstrStringBuf.append( " SORT_ORDER,           " );
		lstrStringBuf.append( " PROMPT,               " );
		lstrStringBuf.append( " MANDATORY_FLAG,       " );
		lstrStringBuf.append( " DEPENDENT_ENTITY_PARAM_ID, " );
		lstrStringBuf.append( " CREATION_DATE,        " );
		lstrStringBuf.append( " CREATED_BY_AMUID,     " );
		lstrStringBuf.append( " LAST_UPDATE_DATE,     " );
		lstrStringBuf.append( " LAST_UPDATED_BY_AMUID, " );
		lstrStringBuf.append( " REF_INTERIM_COLUMN_ID " );
		return( lstrStringBuf.toString() );
	}

	/**
	 * Thirteen columns but eleven placeholders: CREATION_DATE and LAST_UPDATE_DATE take the date
	 * keyword. That shifts the creator to parameter 9, the updater to 10 and REF_INTERIM_COLUMN_ID
	 * to 11.
	 */
	@Override
	protected String getInsertValues() {
		return( " ?, ?, ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ?, ? " );
	}

	@Override
	protected void setCreateStmtParams(Object iobjIlmParam, PreparedStatement istmtCreate ) throws SQLException {
		XmlEntityParam lobjIlmParameter;

		lobjIlmParameter = (XmlEntityParam)iobjIlmParam;
		istmtCreate.clearParameters();
		// ENTITY_ID is filled from the parent entity's id, so the parent must be set before
		// insert.
		istmtCreate.setLong(    1, lobjIlmParameter.getParentIlmEntity().getIdAsInt() );
		istmtCreate.setString(  2, lobjIlmParameter.getName() );
		istmtCreate.setString(  3, lobjIlmParameter.getDataType() );
		// These three ids go through DbUtil.setLong with the statement and index instead of the
		// statement's own setter.
		DbUtil.setLong(         istmtCreate, 4, lobjIlmParameter.getLovId() );
		istmtCreate.setInt(     5, lobjIlmParameter.getOrder() );
		// The PROMPT column is filled from getDescription.
		istmtCreate.setString(  6, lobjIlmParameter.getDescription() );
		istmtCreate.setString(  7, DbUtil.convertFromBoolean(lobjIlmParameter.isMandatory()) );
		DbUtil.setLong(         istmtCreate, 8, lobjIlmParameter.getDependentParamId() );
		istmtCreate.setLong(    9, Model.getUserId() );
		istmtCreate.setLong(    10, Model.getUserId() );
		DbUtil.setLong(         istmtCreate, 11, lobjIlmParameter.getRefInterimColumnId() );
	}

	/**
	 * Eleven placeholders in text order. REF_INTERIM_COLUMN_ID is parameter 10 because it comes
	 * after LAST_UPDATED_BY_AMUID, and ENTITY_PARAM_ID in WHERE is 11. LAST_UPDATE_DATE uses the
	 * date keyword and has none. ENTITY_ID is rewritten too, so an update can move a parameter to
	 * another entity.
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " UPDATE XML_ENTITY_PARAMS     " );
		lstrStringBuf.append( " SET                          " );
		lstrStringBuf.append( " \t ENTITY_ID = ?,             " );
		lstrStringBuf.append( " \t PARAM_NAME = ?,            " );
		lstrStringBuf.append( " \t PARAM_DATA_TYPE = ?,       " );
		lstrStringBuf.append( " \t LOV_ID = ?,                " );
		lstrStringBuf.append( " \t SORT_ORDER = ?,            " );
		lstrStringBuf.append( " \t PROMPT = ?,                " );
		lstrStringBuf.append( " \t MANDATORY_FLAG = ?,        " );
		lstrStringBuf.append( " \t DEPENDENT_ENTITY_PARAM_ID = ?, " );
		lstrStringBuf.append( " \t LAST_UPDATED_BY_AMUID = ?, " );
		lstrStringBuf.append( " \t REF_INTERIM_COLUMN_ID = ?, " );
		lstrStringBuf.append( "   LAST_UPDATE_DATE = " + getDateKeyword() );
		lstrStringBuf.append( " WHERE                        " );
		lstrStringBuf.append( "   ENTITY_PARAM_ID = ?        " );
		return( lstrStringBuf.toString() );
	}

	@Override
	protected void setUpdateStmtParams(Object iobjIlmParam, PreparedStatement istmtUpdate) throws SQLException {
		XmlEntityParam lobjIlmParameter;

		lobjIlmParameter = (XmlEntityParam)iobjIlmParam;
		istmtUpdate.clearParameters();
		istmtUpdate.setLong(    1, lobjIlmParameter.getParentIlmEntity().getIdAsInt() );
		istmtUpdate.setString(  2, lobjIlmParameter.getName() );
		istmtUpdate.setString(  3, lobjIlmParameter.getDataType() );
		DbUtil.setLong(         istmtUpdate, 4, lobjIlmParameter.getLovId() );
		istmtUpdate.setInt(     5, lobjIlmParameter.getOrder() );
		istmtUpdate.setString(  6, lobjIlmParameter.getDescription() );
		istmtUpdate.setString(  7, DbUtil.convertFromBoolean(lobjIlmParameter.isMandatory()) );
		DbUtil.setLong(         istmtUpdate, 8, lobjIlmParameter.getDependentParamId() );
		// Only the updater is set on update; CREATION_DATE and CREATED_BY_AMUID keep their
		// inserted values.
		istmtUpdate.setLong(    9, Model.getUserId() );
		DbUtil.setLong(         istmtUpdate, 10, lobjIlmParameter.getRefInterimColumnId() );
		// The parameter's own id fills the WHERE placeholder last.
		istmtUpdate.setLong(    11, lobjIlmParameter.getIdAsInt() );
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return( "DELETE FROM XML_ENTITY_PARAMS WHERE ENTITY_PARAM_ID = ?" );
	}

	/**
	 * Reads every parameter of one entity. ENTITY_ID is fixed by the filter and not read back,
	 * because load passes the entity object itself.
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " SELECT                       " );
		lstrStringBuf.append( "   ENTITY_PARAM_ID,           " );
		lstrStringBuf.append( "   PARAM_NAME,                " );
		lstrStringBuf.append( "   PARAM_DATA_TYPE,           " );
		lstrStringBuf.append( "   LOV_ID,                    " );
		lstrStringBuf.append( "   SORT_ORDER,                " );
		lstrStringBuf.append( "   PROMPT,                    " );
		lstrStringBuf.append( "   MANDATORY_FLAG,            " );
		lstrStringBuf.append( "   DEPENDENT_ENTITY_PARAM_ID, " );
		lstrStringBuf.append( "   CREATION_DATE,             " );
		lstrStringBuf.append( "   CREATED_BY_AMUID,          " );
		lstrStringBuf.append( "   LAST_UPDATE_DATE,          " );
		lstrStringBuf.append( "   LAST_UPDATED_BY_AMUID,     " );
		lstrStringBuf.append( "   REF_INTERIM_COLUMN_ID \t\t" );
		lstrStringBuf.append( " FROM                         " );
		lstrStringBuf.append( "   XML_ENTITY_PARAMS          " );
		lstrStringBuf.append( " WHERE                        " );
		lstrStringBuf.append( "   ENTITY_ID = ?              " );
		return( lstrStringBuf.toString() );
	}

	public void load( XmlEntity iobjIlmEntity ) throws MetaException {
		ResultSet lrstResultSet;

		// The parameter list is reset to empty before the query runs, so old entries are gone even
		// if loading then fails.
		iobjIlmEntity.setParameters( new ArrayList<XmlEntityParam>() );
		lrstResultSet = null;
		try {
			lrstResultSet = selectObjects( iobjIlmEntity );
			while (lrstResultSet.next()) {
				// The constructor's argument order differs from the column order: id, name,
				// prompt, sort order, data type, mandatory, dependent id, then LOV id. The ref
				// interim column id is set on the new object afterwards. For SQL NULL, getLong
				// yields 0 before DbUtil.convertToLong receives it. A NULL MANDATORY_FLAG throws
				// NullPointerException, which the catch below does not wrap.
				new XmlEntityParam( iobjIlmEntity, 
						lrstResultSet.getLong( "ENTITY_PARAM_ID" ),  
						lrstResultSet.getString( "PARAM_NAME" ),
						lrstResultSet.getString( "PROMPT" ), 
						lrstResultSet.getInt( "SORT_ORDER" ), 
						lrstResultSet.getString( "PARAM_DATA_TYPE" ),
						lrstResultSet.getString( "MANDATORY_FLAG" ).equalsIgnoreCase( "Y" ), 
						DbUtil.convertToLong( lrstResultSet.getLong( "DEPENDENT_ENTITY_PARAM_ID" ) ), 
						DbUtil.convertToLong( lrstResultSet.getLong( "LOV_ID" ) )
				).setRefInterimColumnId( DbUtil.convertToLong( lrstResultSet.getLong( "REF_INTERIM_COLUMN_ID" ) ) );
			}
		} catch (SQLException e) {
			// A SQLException has its stack trace printed and is rethrown wrapped in MetaException;
			// the result set is closed in finally.
			e.printStackTrace();
			throw new MetaException( e, getClass(), "Error loading ilm parameters" );
		} finally {
			closeRS( lrstResultSet );
		}
	}
}
