/*
 * Stores free-text annotations for any changeable model object. Each row is keyed by the parent's
 * table name plus the parent's id, so one table, AM_ANNOTATIONS, serves every annotatable type.
 * load reads a parent's annotations and builds one Annotation per row. The create, update and
 * delete parameter setters bind a single Annotation against the SQL fragments returned by the
 * other overrides.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.Annotation;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbAnnotation
extends DbChangeableObject {

    public DbAnnotation() {
    }

    @Override
    protected String getIdentityColumnName() {
        return "ANNOTATION_ID";
    }

    /**
     * ANNOTATION_ID is left out of the insert list, since it is the identity column. The tabs are
     * only whitespace. The column order must match the parameter indexes in setCreateStmtParams:
     * table name, then parent id, then text.
     */
    @Override
    protected String getInsertColumnNames() {
        StringBuilder insertColumns = new StringBuilder();
        insertColumns.append("PARENT_TABLE_NAME,");
        insertColumns.append("PARENT_ID, \t\t");
        insertColumns.append("ANNOTATION\t\t");
        return insertColumns.toString();
    }

    @Override
    protected String getInsertValues() {
        return " ?, ?, ? ";
    }

    @Override
    protected void setCreateStmtParams(Object object, PreparedStatement stmt)
    throws SQLException {
        // Takes the table name from the parent's own DbObject, so a parent with no DbObject fails
        // here with a null dereference. The select path instead checks for that case and reports
        // it.
        Annotation annotation = (Annotation) object;
        stmt.clearParameters();
        stmt.setString(1, annotation.getParent().getDbObject()
                .getTableName());
        stmt.setLong(2, annotation.getParent().getIdAsInt());
        stmt.setString(3, annotation.getDescription());
    }

	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_ANNOTATIONS WHERE ANNOTATION_ID = ?";
	}

	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder updateString = new StringBuilder();
		updateString.append("UPDATE AM_ANNOTATIONS SET ");
		updateString.append("ANNOTATION = ? ");
		updateString.append("WHERE ANNOTATION_ID = ?");
		return updateString.toString();
	}

	@Override
	protected void setUpdateStmtParams(Object object, PreparedStatement stmt)
	throws SQLException {
		// Only the text can change. Parameter 1 is ANNOTATION and parameter 2 is the ANNOTATION_ID
		// in the WHERE clause.
		Annotation annotation = (Annotation) object;
		stmt.clearParameters();
		stmt.setString(1, annotation.getDescription());
		stmt.setLong(2, annotation.getIdAsInt());
	}




    @Override
    public String getTableName() {
        return "AM_ANNOTATIONS";
    }

    /**
     * The two placeholders select every annotation attached to one parent. For example, a parent
     * whose DbObject table is AM_META_APPLICATIONS and whose id is 12 binds
     * ('AM_META_APPLICATIONS', 12).
     */
    @Override
    protected String getSelectStmtSQLString() {
        StringBuilder selectSQL = new StringBuilder();
        selectSQL.append("SELECT \t\t\t\t");
        selectSQL.append("ANNOTATION_ID,\t\t");
        selectSQL.append("ANNOTATION\t\t\t");
        selectSQL.append("FROM\t\t\t\t\t");
        selectSQL.append(getTableName() + " \t");
        selectSQL.append("WHERE \t\t\t\t");
        selectSQL.append("PARENT_TABLE_NAME = ? ");
        selectSQL.append("AND PARENT_ID = ?\t\t");
        return selectSQL.toString();
    }

    @Override
    protected void setSelectStmtParams(Object object, PreparedStatement stmt)
    throws SQLException {
        stmt.clearParameters();
        ChangeableObject parentObject = (ChangeableObject) object;
        // A parent whose DbObject is null has no table name to key annotations by, so it is
        // rejected as an SQLException, which load then catches.
        if (parentObject.getDbObject() == null)
            throw new SQLException("Object cannot be annotated");
        stmt.setString(1, parentObject.getDbObject().getTableName());
        stmt.setLong(2, parentObject.getIdAsInt());
    }

    /**
     * The Annotation built for each row is not stored by this method; anything done with it
     * happens in its constructor, which receives the parent. On SQLException, load logs the
     * parent's class and value with the driver message, then rethrows as a MetaException with an
     * empty message.
     */
    public void load(ChangeableObject parentObject)
    throws MetaException {
        ResultSet rs = null;
        try {
            rs = selectObjects(parentObject);
            while (rs.next()) {
                new Annotation(parentObject, rs.getLong("ANNOTATION_ID"),
                        rs.getString("ANNOTATION"));


            }
        } catch (SQLException e) {
            String mesg = "Error loading Annotation for "
                + parentObject.getClass().getName() + " "
                + parentObject;
            MetaLogging.error(getClass(), "load", mesg + ":"
                    + e.getMessage());
            throw new MetaException(e, "");
        } finally {
            closeRS(rs);
        }
    }


}
