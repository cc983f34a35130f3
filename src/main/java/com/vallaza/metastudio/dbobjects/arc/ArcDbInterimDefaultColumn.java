/*
 * Maps interim default column model objects to rows of XA_INTERIM_DEFAULT_COLUMNS. It supplies the
 * table name, identity column, SQL text and parameter binding that the inherited
 * DbChangeableObject flow runs for insert, update, delete and select. Insert and update bind the
 * same seven values in the same order, taking INTERIM_ID and ENTITY_ID from the column's parent
 * interim and that interim's parent entity rather than from the column itself. load reads the rows
 * for one interim, splits each stored type string into a base type and a length, and builds a
 * column object bound to that interim.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimDefaultColumn;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbInterimDefaultColumn extends DbChangeableObject {

  @Override
  public String getTableName() {
    return "XA_INTERIM_DEFAULT_COLUMNS";
  }

  @Override
  protected String getIdentityColumnName() {
    return "DEFAULT_COLUMN_ID";
  }

  @Override
  protected String getInsertColumnNames() {
    // Column order here must line up with the positional setters in setCreateStmtParams and
    // setUpdateStmtParams; the trailing spaces only pad the SQL text.
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" INTERIM_ID,             ");
    lstrStringBuf.append(" COLUMN_NAME,            ");
    lstrStringBuf.append(" COLUMN_TYPE,            ");
    lstrStringBuf.append(" SOURCE_SELECT_VALUE,    ");
    lstrStringBuf.append(" ENTITY_ID,              ");
    lstrStringBuf.append(" COLUMN_ORDER,           ");
    lstrStringBuf.append(" PRIMARY_KEY_COLUMN_FLAG ");
    return lstrStringBuf.toString();
  }

  @Override
  protected String getInsertValues() {
    // There is one placeholder per column in getInsertColumnNames, so adding a column needs both a
    // name there and another ? here.
    return " ?, ?, ?, ?, ?, ?, ? ";
  }

  @Override
  protected void setCreateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    ArcInterimDefaultColumn lobjArcDefaultColumn = (ArcInterimDefaultColumn) object;

    stmt.clearParameters();
    // Ids come from getIdAsInt and are widened to long for setLong.
    stmt.setLong  (1, lobjArcDefaultColumn.getParentArcInterim().getIdAsInt());
    stmt.setString(2, lobjArcDefaultColumn.getName());
    // The full type string is written as one value, and load splits it back into base type and
    // length.
    stmt.setString(3, lobjArcDefaultColumn.getFullType());
    stmt.setString(4, lobjArcDefaultColumn.getSourceSelect());
    // ENTITY_ID is reached through the parent interim's parent entity, so a null interim or entity
    // fails here with a NullPointerException.
    stmt.setLong  (5, lobjArcDefaultColumn.getParentArcInterim().getParentArcEntity().getIdAsInt());
    stmt.setInt   (6, lobjArcDefaultColumn.getOrder());
    // The flag is stored as the string DbUtil.convertFromBoolean produces, and load reads it back
    // with DbUtil.convertToboolean.
    stmt.setString(7, DbUtil.convertFromBoolean(lobjArcDefaultColumn.isPrimaryKey()));
  }

  @Override
  protected String getUpdateStmtSQLString() {
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" UPDATE XA_INTERIM_DEFAULT_COLUMNS ");
    lstrStringBuf.append(" SET                               ");
    lstrStringBuf.append("     INTERIM_ID = ?,               ");
    lstrStringBuf.append("     COLUMN_NAME = ?,              ");
    lstrStringBuf.append("     COLUMN_TYPE = ?,              ");
    lstrStringBuf.append("     SOURCE_SELECT_VALUE = ?,      ");
    lstrStringBuf.append("     ENTITY_ID = ?,                ");
    lstrStringBuf.append("     COLUMN_ORDER = ?,             ");
    lstrStringBuf.append("     PRIMARY_KEY_COLUMN_FLAG = ?   ");
    lstrStringBuf.append(" WHERE                             ");
    lstrStringBuf.append("     DEFAULT_COLUMN_ID = ?         ");
    return lstrStringBuf.toString();
  }

  @Override
  protected void setUpdateStmtParams(final Object object, final PreparedStatement stmt) throws SQLException {
    ArcInterimDefaultColumn lobjArcDefaultColumn = (ArcInterimDefaultColumn) object;

    stmt.clearParameters();
    stmt.setLong  (1, lobjArcDefaultColumn.getParentArcInterim().getIdAsInt());
    stmt.setString(2, lobjArcDefaultColumn.getName());
    stmt.setString(3, lobjArcDefaultColumn.getFullType());
    stmt.setString(4, lobjArcDefaultColumn.getSourceSelect());
    stmt.setLong  (5, lobjArcDefaultColumn.getParentArcInterim().getParentArcEntity().getIdAsInt());
    stmt.setInt   (6, lobjArcDefaultColumn.getOrder());
    stmt.setString(7, DbUtil.convertFromBoolean(lobjArcDefaultColumn.isPrimaryKey()));
    // Index 8 binds the row's own id for the WHERE clause; indexes 1 to 7 match
    // setCreateStmtParams.
    stmt.setLong  (8, lobjArcDefaultColumn.getIdAsInt());
  }

  @Override
  protected String getDeleteStmtSQLString() {
    return "DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE DEFAULT_COLUMN_ID = ?";
  }

  @Override
  protected String getSelectStmtSQLString() {
    StringBuilder lstrStringBuf = new StringBuilder();
    lstrStringBuf.append(" SELECT                             ");
    lstrStringBuf.append("     IDC.DEFAULT_COLUMN_ID,         ");
    lstrStringBuf.append("     IDC.COLUMN_NAME,               ");
    lstrStringBuf.append("     IDC.COLUMN_TYPE,               ");
    lstrStringBuf.append("     IDC.SOURCE_SELECT_VALUE,       ");
    lstrStringBuf.append("     IDC.ENTITY_ID,                 ");
    lstrStringBuf.append("     IDC.COLUMN_ORDER,              ");
    lstrStringBuf.append("     IDC.PRIMARY_KEY_COLUMN_FLAG    ");
    lstrStringBuf.append(" FROM                               ");
    lstrStringBuf.append("     XA_INTERIM_DEFAULT_COLUMNS IDC ");
    lstrStringBuf.append(" WHERE                              ");
    // INTERIM_ID is the only filter and is not selected, because load already holds the interim.
    // This class does not override the select parameter setter, so the inherited code binds this
    // placeholder.
    lstrStringBuf.append("     IDC.INTERIM_ID = ?             ");
    return lstrStringBuf.toString();
  }

  public void load(ArcInterim iobjArcInterim) throws MetaException {
    // A fresh list replaces any earlier one before the query runs, so a reload does not keep old
    // entries and a failed load leaves the interim with an empty list.
    iobjArcInterim.setDefaultColumns(new ArrayList<ArcInterimDefaultColumn>());
    ResultSet rs = null;

    try {
      rs = selectObjects(iobjArcInterim);
      while (rs.next()) {
        // A null COLUMN_TYPE makes toUpperCase throw, and the catch below wraps that in a
        // MetaException.
        String columnTypeData = rs.getString("COLUMN_TYPE").toUpperCase();
        String columnType = null;
        String length     = null;
        // Example: "varchar(30)" becomes "VARCHAR(30)", giving columnType "VARCHAR" and length
        // "30". "NUMBER(10,2)" gives length "10,2", and "DATE" has no parenthesis, so length stays
        // null. A "(" with no ")" makes substring throw, because indexOf returns -1.
        if (columnTypeData.indexOf("(") != -1) {
          columnType = columnTypeData.substring(0, columnTypeData.indexOf("("));
          length     = columnTypeData.substring(columnTypeData.indexOf("(") + 1,
                                                columnTypeData.indexOf(")"));
        } else
          columnType = columnTypeData;

        // The new object is not kept here; the interim is passed as the first argument, so any
        // attachment to it happens in the constructor.
        new ArcInterimDefaultColumn(iobjArcInterim, 
                                    rs.getLong      ("DEFAULT_COLUMN_ID"),
                                    rs.getString    ("COLUMN_NAME"),
                                    rs.getInt       ("COLUMN_ORDER"),
                                    columnType,
                                    length,
                                    DbUtil.convertToboolean(rs.getString("PRIMARY_KEY_COLUMN_FLAG")), 
                                    rs.getString    ("SOURCE_SELECT_VALUE"));
      }
    } catch (Exception e) {
      // Every exception, from SQL or from type parsing, is wrapped with this class as context.
      throw new MetaException(e, this.getClass(), "Error loading interim default columns");
    } finally {
      // closeRS runs on success and on failure; rs is still null if selectObjects threw.
      closeRS(rs);
    }
  }



}
