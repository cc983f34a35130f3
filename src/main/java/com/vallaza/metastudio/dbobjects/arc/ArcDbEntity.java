/*
 * Persists archive entities in XA_ENTITIES, supplying DbChangeableObject with the SQL and bindings
 * for insert, update, delete and select, and offering two load paths. load(Application) selects
 * the application's entities except those of type 'X', ordered by name. Each row also carries a
 * correlated count of legal-hold objects, and load builds an ArcEntity from each row.
 * load(XmlEntity) prepares its own statement keyed by entity id, excluding type 'A', and hands
 * each matching ArcEntity to the XML entity as its embedded archive entity. Both paths use the
 * inherited selectStmt field and set it back to null when done; audit columns take dates from
 * getDateKeyword() and the user from Model.getUserId().
 */
package com.vallaza.metastudio.dbobjects.arc;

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
import java.util.ArrayList;

public class ArcDbEntity extends DbChangeableObject {
	public String getTableName() {
		return "XA_ENTITIES";
	}

	protected String getIdentityColumnName() {
		return "ENTITY_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" ENTITY_NAME,               ");
		lstrStringBuf.append(" ENTITY_DESC,               ");
		lstrStringBuf.append(" ENTITY_DRIVING_TABLE_ID,   ");
		lstrStringBuf.append(" META_APPLICATION_ID,            ");
		lstrStringBuf.append(" EXCLUDE_FROM_RESTORE_FLAG, ");
		lstrStringBuf.append(" CREATION_DATE,             ");
		lstrStringBuf.append(" CREATED_BY_AMUID,          ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,          ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID,     ");
		lstrStringBuf.append(" ENTITY_TYPE\t\t\t      ");

		return lstrStringBuf.toString();
	}

	/**
	 * Ten columns but eight placeholders: the two date columns take the date keyword inline, so
	 * placeholders 6 and 7 bind CREATED_BY_AMUID and LAST_UPDATED_BY_AMUID, and placeholder 8
	 * binds ENTITY_TYPE.
	 */
	protected String getInsertValues() {
		return " ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ?, ? ";
	}

	protected void setCreateStmtParams(Object iobjObject,
			PreparedStatement iStmt) throws SQLException {
		ArcEntity lobjEntity = (ArcEntity)iobjObject;

		// Binding order must match getInsertColumnNames; the application id is the parent module's
		// getIdAsInt(), and the restore flag is written through DbUtil.setBoolean.
		iStmt.clearParameters();

		/*** ENTITY_NAME ***/
		iStmt.setString(1, lobjEntity.getName());

		/*** ENTITY_DESC ***/
		iStmt.setString(2, lobjEntity.getDescription());

		/*** ENTITY_DRIVING_TABLE_ID ***/
		iStmt.setLong(3, lobjEntity.getEntityDrivingTableId());

		/*** META_APPLICATION_ID ***/
		iStmt.setLong(4, lobjEntity.getParentModule().getIdAsInt());

		/*** EXCLUDE_FROM_RESTORE_FLAG ***/
		DbUtil.setBoolean(iStmt, 5, lobjEntity.getExcludeFromRestore());

		/*** CREATED_BY_AMUID***/
		iStmt.setLong(6, Model.getUserId());

		/*** LAST_UPDATED_BY_AMUID ***/
		iStmt.setLong(7, Model.getUserId());

		/*** ENTITY_TYPE ***/
		iStmt.setString(8, lobjEntity.getEntityType());
	}

	/**
	 * Eight placeholders: name, description, driving table id, application id, restore flag,
	 * updating user, entity type, then ENTITY_ID; the creation audit columns are left unchanged.
	 */
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" UPDATE XA_ENTITIES                 ");
		lstrStringBuf.append(" SET                                ");
		lstrStringBuf.append("     ENTITY_NAME = ?,               ");
		lstrStringBuf.append("     ENTITY_DESC = ?,               ");
		lstrStringBuf.append("     ENTITY_DRIVING_TABLE_ID = ?,   ");
		lstrStringBuf.append("     META_APPLICATION_ID = ?,            ");
		lstrStringBuf.append(" \t   EXCLUDE_FROM_RESTORE_FLAG = ?, ");
		lstrStringBuf.append("     LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
		lstrStringBuf.append("     LAST_UPDATED_BY_AMUID = ?,     ");
		lstrStringBuf.append("     ENTITY_TYPE = ?\t\t\t      ");
		lstrStringBuf.append(" WHERE                              ");
		lstrStringBuf.append("     ENTITY_ID = ?                  ");

		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobjObject,
			PreparedStatement iStmt) throws SQLException {
		ArcEntity lobjEntity = (ArcEntity)iobjObject;

		// Binding order follows the SET list with LAST_UPDATE_DATE skipped, since it has no
		// placeholder, which puts the user id at 6, the entity type at 7 and the key at 8.
		iStmt.clearParameters();

		/*** ENTITY_NAME ***/
		iStmt.setString(1, lobjEntity.getName());

		/*** ENTITY_DESC ***/
		iStmt.setString(2, lobjEntity.getDescription());

		/*** ENTITY_DRIVING_TABLE_ID***/
		iStmt.setLong(3, lobjEntity.getEntityDrivingTableId());

		/*** META_APPLICATION_ID***/
		iStmt.setLong(4, lobjEntity.getParentModule().getIdAsInt());

		/*** EXCLUDE_FROM_RESTORE_FLAG ***/
		DbUtil.setBoolean(iStmt, 5, lobjEntity.getExcludeFromRestore());

		/*** LAST_UPDATED_BY_AMUID ***/
		iStmt.setLong(6, Model.getUserId());

		/*** ENTITY_TYPE ***/
		iStmt.setString(7, lobjEntity.getEntityType());

		/*** PK ***/
		iStmt.setLong(8, lobjEntity.getIdAsInt());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM XA_ENTITIES WHERE ENTITY_ID = ?";
	}

	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                       ");
		lstrStringBuf.append("   ENTITY_ID,                 ");
		lstrStringBuf.append("   ENTITY_NAME,               ");
		lstrStringBuf.append("   ENTITY_DESC,               ");
		lstrStringBuf.append("   ENTITY_DRIVING_TABLE_ID,   ");
		lstrStringBuf.append("   META_APPLICATION_ID,       ");
		lstrStringBuf.append("   CREATION_DATE,             ");
		lstrStringBuf.append("   CREATED_BY_AMUID,          ");
		lstrStringBuf.append("   LAST_UPDATE_DATE,          ");
		lstrStringBuf.append("   LAST_UPDATED_BY_AMUID,     ");
		lstrStringBuf.append("   EXCLUDE_FROM_RESTORE_FLAG, ");
		lstrStringBuf.append("   ENTITY_TYPE,\t\t\t    ");
		// The correlated subquery counts AM_META_LEGALHOLD_OBJECTS rows for each entity through
		// alias E, so an entity with no holds gets 0 in LEGAL_HOLD_COUNT.
		lstrStringBuf.append("   (SELECT COUNT(LH_OBJECT_ID) FROM AM_META_LEGALHOLD_OBJECTS LHO WHERE LHO.ENTITY_ID = E.ENTITY_ID) LEGAL_HOLD_COUNT\t\t\t    ");
		lstrStringBuf.append(" FROM                         ");
		lstrStringBuf.append("   XA_ENTITIES E              ");
		lstrStringBuf.append(" WHERE                        ");
		lstrStringBuf.append("   META_APPLICATION_ID = ?         ");
		// Entities of type 'X' are left out of this list, and the rows come back sorted by
		// ENTITY_NAME; the single placeholder is the application id.
		lstrStringBuf.append("\t AND ENTITY_TYPE != 'X'\t\t");
		lstrStringBuf.append(" ORDER BY                     ");
		lstrStringBuf.append("   ENTITY_NAME                ");

		return lstrStringBuf.toString();
	}

	public void load(Application iobjArcModule) throws MetaException {
		// The entity list is reset before the query, so an application with no matching rows ends
		// with an empty list.
		iobjArcModule.setEntities(new ArrayList<>());

		ResultSet rs = null;

		try {
			// selectStmt is cleared before selectObjects runs, and it is closed and cleared again
			// in the finally block.
			selectStmt = null;
			rs = selectObjects(iobjArcModule);
			while (rs.next()) {
				ArcEntity entity = new ArcEntity(iobjArcModule
						,rs.getLong("ENTITY_ID")
						,rs.getString("ENTITY_NAME")
						,rs.getString("ENTITY_DESC")
						,DbUtil.convertToBoolean(rs.getString("EXCLUDE_FROM_RESTORE_FLAG"))
						,rs.getLong("ENTITY_DRIVING_TABLE_ID")
						,rs.getLong("META_APPLICATION_ID"));
				// The entity type and the subquery's legal-hold count are set on each new entity
				// after it is constructed.
				entity.setEntityType(rs.getString("ENTITY_TYPE"));
				entity.setLegalHoldCount(rs.getInt("LEGAL_HOLD_COUNT"));
			}
		} catch (SQLException se) {
			throw new MetaException(se, getClass(),
					"Error loading entities");
		} finally {
			closeRS(rs);
			// Closing and nulling selectStmt here means the next load or select does not reuse
			// this statement.
			closeStmt(selectStmt);
			rs = null;
			selectStmt = null;
		}

	}

    /**
     * Looks up one entity by ENTITY_ID while skipping type 'A'; unlike the application select it
     * has no legal-hold count and no ordering.
     */
    private String getXMLSelectSQL() {
        StringBuilder lstrStringBuf = new StringBuilder();

        lstrStringBuf.append(" SELECT                       ");
        lstrStringBuf.append("   ENTITY_ID,                 ");
        lstrStringBuf.append("   ENTITY_NAME,               ");
        lstrStringBuf.append("   ENTITY_DESC,               ");
        lstrStringBuf.append("   ENTITY_DRIVING_TABLE_ID,   ");
        lstrStringBuf.append("   META_APPLICATION_ID,            ");
        lstrStringBuf.append("   CREATION_DATE,             ");
        lstrStringBuf.append("   CREATED_BY_AMUID,          ");
        lstrStringBuf.append("   LAST_UPDATE_DATE,          ");
        lstrStringBuf.append("   LAST_UPDATED_BY_AMUID,     ");
        lstrStringBuf.append("   EXCLUDE_FROM_RESTORE_FLAG, ");
        lstrStringBuf.append("   ENTITY_TYPE\t\t\t    ");
        lstrStringBuf.append(" FROM                         ");
        lstrStringBuf.append("   XA_ENTITIES                ");
        lstrStringBuf.append(" WHERE                        ");
        lstrStringBuf.append("   ENTITY_ID = ?         \t\t");
        lstrStringBuf.append("   AND ENTITY_TYPE != 'A'\t\t");

        return lstrStringBuf.toString();
    }

    /**
     * load - overloaded
     * Load the archive entity for the passed XML entity
     * @param iobjXmlEntity the XML entity
     */
    public void load(XmlEntity iobjXmlEntity) throws MetaException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            // The statement is prepared here rather than through selectObjects, and it is copied
            // to stmt so the finally block can close it even after selectStmt has been set to
            // null.
            selectStmt = this.prepareStmt(getXMLSelectSQL());
            stmt = selectStmt;
            // The XML entity's own id is bound as ENTITY_ID, so the archive entity looked up
            // shares that id.
            selectStmt.setLong(1, iobjXmlEntity.getIdAsInt());

            rs = selectStmt.executeQuery();
            // The XML entity's application becomes the parent of each ArcEntity built from the
            // rows.
            Application parent = iobjXmlEntity.getParentApplication();
                while (rs.next()) {
                        ArcEntity entity = new ArcEntity(parent,
                                rs.getLong("ENTITY_ID"),
                                rs.getString("ENTITY_NAME"),
                                rs.getString("ENTITY_DESC"),
                                DbUtil.convertToBoolean(rs.getString("EXCLUDE_FROM_RESTORE_FLAG")),
                                rs.getLong("ENTITY_DRIVING_TABLE_ID"),
                        		rs.getLong("META_APPLICATION_ID"));
                        entity.setEntityType(rs.getString("ENTITY_TYPE"));
                        // Each row replaces the embedded entity; with no row, such as an id whose
                        // type is 'A', setEmbeddedArcEntity is never called and whatever the XML
                        // entity held before stays.
                        iobjXmlEntity.setEmbeddedArcEntity(entity);
            }

            selectStmt = null;
        } catch (Exception e) {
            // Any exception is wrapped with the XML entity's name; the finally closes the result
            // set and statement and clears selectStmt on every path.
            throw new MetaException(e, getClass(), "Error loading Embedded Archive Entity for XMLEntity: " + iobjXmlEntity.getName());
        } finally {
            closeRS(rs);
            closeStmt(stmt);
            selectStmt = null;
        }

    }

}
