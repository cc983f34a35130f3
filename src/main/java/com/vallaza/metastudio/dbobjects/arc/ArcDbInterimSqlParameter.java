/*
 * Maps SQL parameter mappings, each owned by an interim SQL cross-reference, to rows of
 * XA_SQL_PARAM_MAPPING through the inherited DbChangeableObject statement flow. It also overrides
 * the delete and select parameter setters, binding ids with getIdAsLong. Insert and update write
 * the owning cross-reference id, the interim id reached through that cross-reference, and the
 * audit user and date columns. load reads one cross-reference's mappings sorted by POSITION and
 * builds a parameter object for each row, logging and wrapping any failure.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcInterimSqlParameter;
import com.vallaza.metastudio.model.arc.ArcInterimSqlXRef;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbInterimSqlParameter extends DbChangeableObject {
  public ArcDbInterimSqlParameter() {
    super();
  }

  @Override
  public String getTableName() {
    return "XA_SQL_PARAM_MAPPING";
  }

  @Override
  protected String getIdentityColumnName() {
    return "SQL_PARAM_MAPPING_ID";
  }

  @Override
  protected String getInsertColumnNames() {
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" ORIGIN,                ");
    lstrStringBuf.append(" SQL_XREF_MAPPING_ID,   ");
    lstrStringBuf.append(" INTERIM_ID,            ");
    lstrStringBuf.append(" POSITION,              ");
    lstrStringBuf.append(" COLUMN_NAME,           ");
    lstrStringBuf.append(" CREATED_BY_AMUID,      ");
    lstrStringBuf.append(" CREATION_DATE,         ");
    lstrStringBuf.append(" LAST_UPDATED_BY_AMUID, ");
    lstrStringBuf.append(" LAST_UPDATE_DATE       ");
    return lstrStringBuf.toString();
  }

  @Override
  protected String getInsertValues() {
    // There are nine columns but seven placeholders, because CREATION_DATE and LAST_UPDATE_DATE
    // take getDateKeyword inline. Bind index 6 is therefore CREATED_BY_AMUID and index 7 is
    // LAST_UPDATED_BY_AMUID.
    return " ?, ?, ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword();
  }

  @Override
  protected void setCreateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    ArcInterimSqlParameter lobjParam = (ArcInterimSqlParameter) object;

    stmt.clearParameters();
    // ORIGIN is stored as the int getOrigin returns, and load reads it back with getInt.
    stmt.setInt(1, lobjParam.getOrigin());
    stmt.setLong(2, lobjParam.getParentArcSqlXRef().getIdAsLong());
    // INTERIM_ID comes from the cross-reference's parent interim, so the parameter must be
    // attached to a cross-reference that has one, or this throws a NullPointerException.
    stmt.setLong(3, lobjParam.getParentArcSqlXRef().getParentArcInterim().getIdAsInt());
    // getOrder is stored in POSITION, which the select sorts on.
    stmt.setInt(4, lobjParam.getOrder());
    stmt.setString(5, lobjParam.getName());
    stmt.setLong(6, Model.getUserId());
    stmt.setLong(7, Model.getUserId());
  }

  @Override
  protected String getDeleteStmtSQLString() {
    return "DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_PARAM_MAPPING_ID = ?";

  }

  @Override
  protected void setDeleteStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    ArcInterimSqlParameter lobjParam = (ArcInterimSqlParameter) object;

    stmt.clearParameters();
    // The single placeholder in the delete SQL is bound to the mapping's own id.
    stmt.setLong(1, lobjParam.getIdAsLong());
  }

  @Override
  protected String getUpdateStmtSQLString() {
    StringBuilder stmtStringBuf = new StringBuilder();
    stmtStringBuf.append(" UPDATE XA_SQL_PARAM_MAPPING  ");
    stmtStringBuf.append(" SET                          ");
    stmtStringBuf.append("   ORIGIN = ?,                ");
    stmtStringBuf.append("   SQL_XREF_MAPPING_ID = ?,   ");
    stmtStringBuf.append("   INTERIM_ID = ?,            ");
    stmtStringBuf.append("   POSITION = ?,              ");
    stmtStringBuf.append("   COLUMN_NAME = ?,           ");
    stmtStringBuf.append("   LAST_UPDATED_BY_AMUID = ?, ");
    // The date keyword is inlined, and the next fragment starts with a space, which keeps it apart
    // from WHERE.
    stmtStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword());
    stmtStringBuf.append(" WHERE                        ");
    stmtStringBuf.append("   SQL_PARAM_MAPPING_ID = ?   ");
    return stmtStringBuf.toString();
  }

  @Override
  protected void setUpdateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    ArcInterimSqlParameter lobjParam = (ArcInterimSqlParameter) object;

    stmt.clearParameters();
    stmt.setInt(1, lobjParam.getOrigin());
    stmt.setLong(2, lobjParam.getParentArcSqlXRef().getIdAsLong());
    stmt.setLong(3, lobjParam.getParentArcSqlXRef().getParentArcInterim().getIdAsInt());
    stmt.setInt(4, lobjParam.getOrder());
    stmt.setString(5, lobjParam.getName());
    stmt.setLong(6, Model.getUserId());
    // Index 7 binds the WHERE id; the creation audit columns are not touched on update.
    stmt.setLong(7, lobjParam.getIdAsLong());
  }

  public void load(ArcInterimSqlXRef iobjParent) throws MetaException {
    // A fresh list replaces any earlier one before the query, so a failed load leaves the
    // cross-reference with an empty list.
    iobjParent.setArcInterimSqlParameters(new ArrayList<ArcInterimSqlParameter>());
    ResultSet rs = null;
    try {
      rs = selectObjects(iobjParent);
      while (rs.next()) {
        // The constructor takes the parent, id, origin, column name and position; the object is
        // not kept here.
        new ArcInterimSqlParameter(iobjParent,
                                   rs.getLong("SQL_PARAM_MAPPING_ID"),
                                   rs.getInt("ORIGIN"),
                                   rs.getString("COLUMN_NAME"),
                                   rs.getInt("POSITION"));
      }
    } catch (Exception e) {
      // The message is logged before wrapping, and the MetaException names the table rather than
      // this class.
      MetaLogging.error(getClass(), "load", e.getMessage());
      throw new MetaException(e, "Error loading table " + getTableName());
    } finally {
      closeRS(rs);
    }
  }

  @Override
  protected String getSelectStmtSQLString() {
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" SELECT                    ");
    lstrStringBuf.append("   SQL_PARAM_MAPPING_ID,   ");
    lstrStringBuf.append("   ORIGIN,                 ");
    lstrStringBuf.append("   COLUMN_NAME,            ");
    lstrStringBuf.append("   POSITION                ");
    lstrStringBuf.append(" FROM                      ");
    lstrStringBuf.append("   XA_SQL_PARAM_MAPPING    ");
    lstrStringBuf.append(" WHERE                     ");
    lstrStringBuf.append("   SQL_XREF_MAPPING_ID = ? ");
    // Sorting by POSITION hands rows to load in parameter position order.
    lstrStringBuf.append(" ORDER BY POSITION         ");
    return lstrStringBuf.toString();
  }

  @Override
  protected void setSelectStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    // The select is keyed by the cross-reference passed to selectObjects in load, not by an
    // interim.
    ArcInterimSqlXRef lobjSqlXRef = (ArcInterimSqlXRef) object;

    stmt.clearParameters();
    stmt.setLong(1, lobjSqlXRef.getIdAsLong());
  }

  /**
   * Returns a fixed string, yet callers must still handle the checked Exception the signature
   * declares.
   */
  public static String getVersion() throws Exception {
    return "15";
  }


}
