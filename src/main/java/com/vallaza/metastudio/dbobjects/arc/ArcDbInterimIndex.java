/*
 * Maps interim index definitions, each a stored CREATE INDEX statement text, to rows of
 * XA_INTERIM_INDEXES for the inherited DbChangeableObject insert, update, delete and select flow.
 * Audit user columns are bound from Model.getUserId, while the date columns get getDateKeyword
 * spliced into the SQL text instead of a bound value. load fetches the rows for one interim and
 * numbers them 1, 2, 3 in the order they are read, since no order column is selected.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimIndex;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbInterimIndex extends DbChangeableObject {
  public ArcDbInterimIndex() {
    super();
  }

  @Override
  public String getTableName() {
    return "XA_INTERIM_INDEXES";
  }

  @Override
  protected String getIdentityColumnName() {
    return "INTERIM_INDEX_ID";
  }

  @Override
  protected String getInsertColumnNames() {
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" INTERIM_ID,           ");
    lstrStringBuf.append(" CREATE_INDEX_STMT,    ");
    lstrStringBuf.append(" CREATION_DATE,        ");
    lstrStringBuf.append(" CREATED_BY_AMUID,     ");
    lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
    lstrStringBuf.append(" LAST_UPDATED_BY_AMUID ");
    return lstrStringBuf.toString();
  }

  @Override
  protected String getInsertValues() {
    // There are only four placeholders because both date columns take getDateKeyword inline. Bind
    // indexes 1 to 4 therefore map to INTERIM_ID, CREATE_INDEX_STMT, CREATED_BY_AMUID and
    // LAST_UPDATED_BY_AMUID.
    return " ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
  }

  @Override
  protected void setCreateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    ArcInterimIndex lobjIndex = (ArcInterimIndex) object;

    stmt.clearParameters();
    stmt.setLong  (1, lobjIndex.getParentArcInterim().getIdAsInt());
    stmt.setString(2, lobjIndex.getCreateIndexStmt());
    // The current user fills both the creator column and the last-updater column on insert.
    stmt.setLong  (3, Model.getUserId());
    stmt.setLong  (4, Model.getUserId());
  }


  @Override
  protected String getUpdateStmtSQLString() {
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" UPDATE XA_INTERIM_INDEXES      ");
    lstrStringBuf.append(" SET                            ");
    lstrStringBuf.append(" \t   INTERIM_ID = ?,            ");
    lstrStringBuf.append(" \t   CREATE_INDEX_STMT = ?,     ");
    // CREATION_DATE and CREATED_BY_AMUID are not in the SET list, so updates keep the original
    // creation audit values.
    lstrStringBuf.append(" \t   LAST_UPDATE_DATE = " + getDateKeyword() + ", ");
    lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID = ?  ");
    lstrStringBuf.append(" WHERE \t\t\t\t          ");
    lstrStringBuf.append("     INTERIM_INDEX_ID = ?       ");
    return lstrStringBuf.toString();
  }

  @Override
  protected void setUpdateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    ArcInterimIndex lobjIndex = (ArcInterimIndex) object;

    stmt.clearParameters();
    stmt.setLong  (1, lobjIndex.getParentArcInterim().getIdAsInt());
    stmt.setString(2, lobjIndex.getCreateIndexStmt());
    stmt.setLong  (3, Model.getUserId());
    // Index 4 is the row id used by the WHERE clause.
    stmt.setLong  (4, lobjIndex.getIdAsInt());
  }

  @Override
  protected String getDeleteStmtSQLString() {
    return "DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_INDEX_ID = ?";
  }

  @Override
  protected String getSelectStmtSQLString() {
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" SELECT                        ");
    lstrStringBuf.append(" \t   INTERIM_INDEX_ID,         ");
    lstrStringBuf.append(" \t   CREATE_INDEX_STMT,        ");
    // The audit columns are selected, but load reads only the id and the statement text.
    lstrStringBuf.append(" \t   CREATION_DATE,            ");
    lstrStringBuf.append(" \t   CREATED_BY_AMUID,         ");
    lstrStringBuf.append(" \t   LAST_UPDATE_DATE,         ");
    lstrStringBuf.append(" \t   LAST_UPDATED_BY_AMUID     ");
    lstrStringBuf.append(" FROM\t\t\t\t\t\t\t ");
    lstrStringBuf.append("     XA_INTERIM_INDEXES    \t ");
    lstrStringBuf.append(" WHERE\t\t\t\t    \t ");
    lstrStringBuf.append("     INTERIM_ID = ?\t    \t ");
    return lstrStringBuf.toString();
  }

  public void load(ArcInterim iobjArcInterim) throws MetaException {
    ResultSet rs;
    // A fresh list replaces any earlier one before the query, so a failed load leaves the interim
    // with an empty list.
    iobjArcInterim.setIndexes(new ArrayList<ArcInterimIndex>());
    rs = null;
    int order = 0;
    try {
      rs = selectObjects(iobjArcInterim);
      while (rs.next()) {
        long interimIndexId = rs.getLong("INTERIM_INDEX_ID");
        String createStmt = rs.getString("CREATE_INDEX_STMT");
        // order is incremented before use, so the first row gets 1. The query has no ORDER BY, so
        // the numbering follows the order in which the database returns rows.
        order++;
        new ArcInterimIndex(iobjArcInterim, interimIndexId, order, createStmt);
      }
    } catch (SQLException e) {
      // Only SQLException is wrapped; runtime exceptions from the constructor propagate unchanged.
      throw new MetaException(e, getClass(), "Error loading indexes");
    } finally {
      closeRS(rs);
    }
  }

}
