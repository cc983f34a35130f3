/*
 * Maps XmlEntity objects to rows of XML_ENTITIES, which record an entity's average row size, an
 * optional archive entity, its owning application and an enabled flag. ENTITY_ID is taken from the
 * object rather than generated. The audit columns get the current user id, and their dates come
 * from the base class's getDateKeyword() text. load replaces an Application's XML entity list and
 * then builds an XmlEntity for each row belonging to that application.
 */
package com.vallaza.metastudio.dbobjects.xml;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public class DbXmlEntity extends DbChangeableObject {

	@Override
	public String getTableName() {
		return( "XML_ENTITIES" );
	}

	/**
	 * No identity column: ENTITY_ID is supplied from the object's own id as insert parameter 1.
	 */
	@Override
	protected String getIdentityColumnName() {
		return( null );
	}

	@Override
	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " ENTITY_ID,               " );
		lstrStringBuf.append( " AVG_ROW_SIZE,            " );
		lstrStringBuf.append( " ARCHIVE_ENTITY_ID,    \t" );
		lstrStringBuf.append( " META_APPLICATION_ID, \t" );
		lstrStringBuf.append( " ENABLED_FLAG,            " );
		lstrStringBuf.append( " CREATION_DATE,           " );
		lstrStringBuf.append( " CREATED_BY_AMUID,        " );
		lstrStringBuf.append( " LAST_UPDATE_DATE,        " );
		lstrStringBuf.append( " LAST_UPDATED_BY_AMUID    " );
		return( lstrStringBuf.toString() );
	}

	/**
	 * Nine columns but only seven placeholders, because both date columns take getDateKeyword()
	 * text in place of "?". Parameter 6 is therefore CREATED_BY_AMUID and parameter 7 is
	 * LAST_UPDATED_BY_AMUID.
	 */
	@Override
	protected String getInsertValues() {
		return( " ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? " );
	}

	@Override
	protected void setCreateStmtParams(Object iobjEntity, PreparedStatement istmtCreate ) throws SQLException {
		XmlEntity lobjEntity;
		ArcEntity parentArcEntity;

		lobjEntity = (XmlEntity)iobjEntity;
		istmtCreate.clearParameters();
		istmtCreate.setLong(   1, lobjEntity.getIdAsInt() );
		istmtCreate.setInt(    2, lobjEntity.getAverageRowSize() );
		// ARCHIVE_ENTITY_ID is optional: with no parent arc entity it is bound as a NUMERIC NULL,
		// otherwise as that entity's id.
		parentArcEntity = lobjEntity.getParentArcEntity();
		if (parentArcEntity == null) {
			istmtCreate.setNull( 3, Types.NUMERIC );
		} else {
			istmtCreate.setLong( 3, parentArcEntity.getIdAsInt() );
		}
		// The parent application is dereferenced directly, so it must be non-null here.
		istmtCreate.setLong( 4, lobjEntity.getParentApplication().getIdAsInt() );
		istmtCreate.setString(  5, DbUtil.convertFromBoolean(lobjEntity.getEnabledFlag()) );
		// On insert, the same user id fills both the creator and last-updater columns.
		istmtCreate.setLong(   6, Model.getUserId() );
		istmtCreate.setLong(   7, Model.getUserId() );
	}

	/**
	 * Six placeholders in text order: row size, archive entity, application, enabled flag,
	 * updater, and ENTITY_ID in WHERE. LAST_UPDATE_DATE takes the date keyword and so has no
	 * placeholder.
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " UPDATE XML_ENTITIES             " );
		lstrStringBuf.append( " SET                             " );
		lstrStringBuf.append( "   AVG_ROW_SIZE = ?,             " );
		lstrStringBuf.append( "   ARCHIVE_ENTITY_ID = ?,  " );
		lstrStringBuf.append( "   META_APPLICATION_ID = ?,     " );
		lstrStringBuf.append( " \t ENABLED_FLAG = ?,             " );
		lstrStringBuf.append( "   LAST_UPDATE_DATE = " + getDateKeyword() + ", " );
		lstrStringBuf.append( "   LAST_UPDATED_BY_AMUID = ?     " );
		lstrStringBuf.append( " WHERE                           " );
		lstrStringBuf.append( "   ENTITY_ID = ?                 " );
		return( lstrStringBuf.toString() );
	}

	@Override
	protected void setUpdateStmtParams(Object iobjEntity, PreparedStatement istmtUpdate) throws SQLException {
		XmlEntity lobjEntity;
		ArcEntity parentArcEntity;
		
		lobjEntity = (XmlEntity)iobjEntity;
		istmtUpdate.clearParameters();
		istmtUpdate.setInt( 1, lobjEntity.getAverageRowSize() );
		// Same NULL-or-id rule for the archive entity as on insert, here at parameter 2.
		parentArcEntity = lobjEntity.getParentArcEntity();
		if (parentArcEntity == null) {
			istmtUpdate.setNull( 2, Types.NUMERIC );
		} else {
			istmtUpdate.setLong( 2, parentArcEntity.getIdAsInt() );
		}
		istmtUpdate.setLong( 3, lobjEntity.getParentApplication().getIdAsInt() );
		istmtUpdate.setString( 4, DbUtil.convertFromBoolean(lobjEntity.getEnabledFlag()) );
		istmtUpdate.setInt(   5, Model.getUserId().intValue() );
		// The entity's own id goes last to fill the WHERE placeholder.
		istmtUpdate.setLong( 6, lobjEntity.getIdAsInt() );
	}

	@Override
	protected String getDeleteStmtSQLString() {
		return( "DELETE FROM XML_ENTITIES WHERE ENTITY_ID = ?" );
	}

	/**
	 * Selects one application's entities. META_APPLICATION_ID is fixed by the filter and not read
	 * back; load gives each entity the application object itself.
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " SELECT                     " );
		lstrStringBuf.append( "   ENTITY_ID,     \t\t  " );
		lstrStringBuf.append( "   AVG_ROW_SIZE,            " );
		lstrStringBuf.append( "   ARCHIVE_ENTITY_ID, \t  " );
		lstrStringBuf.append( "   ENABLED_FLAG,            " );
		lstrStringBuf.append( "   CREATION_DATE,           " );
		lstrStringBuf.append( "   CREATED_BY_AMUID,        " );
		lstrStringBuf.append( "   LAST_UPDATE_DATE,        " );
		lstrStringBuf.append( "   LAST_UPDATED_BY_AMUID    " );
		lstrStringBuf.append( " FROM                       " );
		lstrStringBuf.append( "   XML_ENTITIES             " );
		lstrStringBuf.append( " WHERE                      " );
		lstrStringBuf.append( "   META_APPLICATION_ID = ?  " );
		return( lstrStringBuf.toString() );
	}

	public void load( Application iobjApplication ) throws MetaException {
		ResultSet lrstResultSet;

		// The list is replaced with a fresh empty ArrayList before querying, so earlier entries
		// are dropped even if the query then fails.
		iobjApplication.setXmlEntities( new ArrayList<XmlEntity>() );
		lrstResultSet = null;
		try {
			lrstResultSet = selectObjects( iobjApplication );
			while (lrstResultSet.next()) {
				// JDBC getLong returns 0 for SQL NULL, so an entity with no archive entity arrives
				// here with 0 rather than null. The Y/N text is converted through
				// DbUtil.convertToboolean.
				new XmlEntity( iobjApplication, 
						lrstResultSet.getLong(	"ENTITY_ID" ),
						lrstResultSet.getInt(	"AVG_ROW_SIZE" ), 
						lrstResultSet.getLong(	"ARCHIVE_ENTITY_ID" ), 						
						DbUtil.convertToboolean( lrstResultSet.getString( "ENABLED_FLAG" )) );
			}
		} catch (SQLException e) {
			throw new MetaException( e, getClass(), "Error loading ilm entities" );
		} finally {
			closeRS( lrstResultSet );
		}
	}
}
