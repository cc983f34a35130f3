/*
 * Models a SQL statement owned by a ProductFamilyVersion. When the text is saved, it is split into
 * pieces by MetaUtil.parseString with MAX_STMT_LENGTH, and each piece is stored as its own row
 * with sqlOrder 1, 2, 3 and so on. depIds records the row ids of those pieces in order, and
 * save2Db creates, resizes or deletes the rows together. The pieces are built as temporary
 * SqlStatement objects with isDep set, so they are never registered with the product.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbSqlStatement;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

public class SqlStatement extends ChangeableObject {
  public static final int MAX_STMT_LENGTH = 4000;
  public static final String INTERIM_VALUE_TYPE = "INTERIM_VALUE";

  private static DbSqlStatement gobjDb = null;
  /**
   * Id of the first piece, kept separately from the id passed to the superclass, which is always
   * 0L here.
   */
  private Long id;
  private List<Long> depIds; // helps to identify sql stmts related to
  // different dependant sqlstmts

  private int origin;
  private int sqlOrder;
  private String sqlStatement;

  public String tempStatement;
  Annotation annotation;

  public SqlStatement(ProductFamilyVersion product, Long id, int origin, String name, int sqlOrder,
      String sqlStatement, boolean isDep) {
    super(product, 0L, name);
    this.id = id;
    this.origin = origin;
    // Blocking applies only outside the internal version and depends on the origin.
    setBlocked(!MetaStudio.isInternalVersion() && checkBlockCondition(origin));
    this.sqlOrder = sqlOrder;
    this.sqlStatement = sqlStatement;
    // Piece objects built during saving pass isDep true so they stay out of the product's
    // statement list.
    if (!isDep) {
      product.addSqlStatement(this);
    }
  }

  public SqlStatement(ProductFamilyVersion product, long id, int origin, String name, int sqlOrder, String sqlStatement) {
    this(product, new Long(id), origin, name, sqlOrder, sqlStatement, false);
    // A statement loaded this way starts with its own id as the first piece; addStatement appends
    // the rest.
    depIds = new ArrayList<Long>();
    depIds.add(this.id);
  }

  public SqlStatement(ProductFamilyVersion product, String name, String sqlStatement) {
    super(product, name, null);
    this.origin = getOriginCode();
    this.sqlOrder = 1;
    this.sqlStatement = sqlStatement;
    product.addSqlStatement(this);
  }

  public ProductFamilyVersion getParentProductFamilyVersion() {
    return (ProductFamilyVersion) getParent();
  }

  public static DbSqlStatement getDbSqlStatement() {
    if (gobjDb == null) {
      gobjDb = new DbSqlStatement();
    }
    return gobjDb;
  }

  @Override
  public DbObject getDbObject() {
    return getDbSqlStatement();
  }

  /**
   * A SQL statement longer than the allowed character length is stored as several dependent SQL statements. These
   * dependent statements are created, updated and deleted together with this statement; when the text changes, the
   * number of dependent statements is adjusted.
   */
  @Override
  public void save2Db() throws MetaException {
    // A statement that was created and then deleted before any save has no rows, so nothing is
    // deleted for it.
    if (isChangedItself()) {
      if (this.isDeleted()) {
        if (!isCreated()) {
          deleteDepStmts();
        }
      } else if (this.isCreated()) {
        createDepStmts();
        // createDepStmts has already written every row, including the first, so the created flag
        // is cleared.
        created = false; // deps handled above
      } else { // updated
        updateDepStmts();
      }
      this.setChangedItself(false);
    }
    annotation = getAnnotation();
    if (this.hasChangedChildren()) {
      if (getAnnotation() != null) {
        annotation.save2Db();
      }
      this.setChangedChildren(false);
    }
  }

  @SuppressWarnings("unchecked")
  private void deleteDepStmts() throws MetaException {
    if (depIds != null) {
      DbSqlStatement dbObject = getDbSqlStatement();
      SqlStatement depStmtObj;
      // Each row is deleted through a throwaway piece object carrying only its id, origin, name
      // and order.
      for (int i = 0; i < depIds.size(); i++) {
        depStmtObj = new SqlStatement(getParentProductFamilyVersion(), depIds.get(i), this.getOrigin(), this.getName(),
            i + 1, null, true);
        dbObject.deleteObject(depStmtObj);
      }
      depIds = null;
    }
  }

  private void createDepStmts() throws MetaException {
    ArrayList<String> stmtStringList = MetaUtil.parseString(this.getSqlStatement(), MAX_STMT_LENGTH);
    DbSqlStatement dbObject = getDbSqlStatement();
    SqlStatement depStmtObj;
    depIds = new ArrayList<Long>();
    for (int i = 0; i < stmtStringList.size(); i++) {
      // The first piece reuses this statement's id and the others start at 0L. The id read back
      // from each piece after createObject is recorded. For example, three pieces create rows with
      // orders 1, 2 and 3.
      depStmtObj = new SqlStatement(getParentProductFamilyVersion(), i == 0 ? id : new Long(0L), this.getOrigin(), this
          .getName(), i + 1, stmtStringList.get(i), true);
      dbObject.createObject(depStmtObj);
      depIds.add(new Long(depStmtObj.getIdAsLong()));
    }
    // A new statement takes the id of its first piece.
    id = depIds.get(0);
  }

  @SuppressWarnings("unchecked")
  private void updateDepStmts() throws MetaException {
    ArrayList<String> stmtStringList = MetaUtil.parseString(this.getSqlStatement(), MAX_STMT_LENGTH);
    DbSqlStatement dbObject = getDbSqlStatement();
    SqlStatement depStmtObj;

    if (depIds == null) {
      depIds = new ArrayList<Long>();
    }
    // The loop covers the longer of the old and new piece lists. For example, 3 stored ids and 2
    // new pieces update rows 1 and 2 and delete row 3. With 1 stored id and 3 pieces, row 1 is
    // updated and rows 2 and 3 are created, and their ids are appended.
    final int maxSize = Math.max(stmtStringList.size(), depIds.size());
    for (int i = 0; i < maxSize; i++) {
      depStmtObj = new SqlStatement(getParentProductFamilyVersion(), i < depIds.size() ? depIds.get(i) : new Long(0L),
          this.getOrigin(), this.getName(), i + 1, i < stmtStringList.size() ? stmtStringList.get(i) : null, true);
      if (i >= stmtStringList.size()) {
        dbObject.deleteObject(depStmtObj);
      } else if (i >= depIds.size()) {
        dbObject.createObject(depStmtObj);
        depIds.add(new Long(depStmtObj.getIdAsLong()));
      } else {
        dbObject.updateObject(depStmtObj);
      }
    }
    // Ids of rows deleted in the loop are dropped from the tail, so depIds again matches the
    // number of pieces.
    while (stmtStringList.size() < depIds.size()) { // remove extra items from
      // list without deleting from DB
      depIds.remove(depIds.size() - 1);
    }
  }

  @Override
  public void loadDependents() throws MetaException {
    // not needed for sql statements
  }

  // Public methods:
  public void addStatement(long id, String stmt) {
    if (depIds == null) {
      depIds = new ArrayList<Long>();
    }
    // Appends the next piece's row id and concatenates its text onto the statement.
    depIds.add(new Long(id));
    sqlStatement += stmt;
  }

  public Long getIdLong() {
    return id;
  }

  public long getIdAsLong() {
    // A statement with no id yet reports 0.
    return id == null ? 0 : id.longValue();
  }

  @Override
  public void setId(long id) {
    this.id = new Long(id);
  }

  public int getOrigin() {
    return origin;
  }

  public int getSqlOrder() {
    return sqlOrder;
  }

  public void setSqlOrder(int sqlOrder) {
    this.sqlOrder = sqlOrder;
  }

  public String getSqlStatement() {
    return sqlStatement;
  }

  public void setSqlStatement(String sqlStatement) {
    this.sqlStatement = sqlStatement;
  }

  public boolean isInterimValueType() {
    return isInterimValueType(getSqlStatement());
  }

  public static boolean isInterimValueType(String statementText) {

    // Null counts as empty text; the rest is trimmed and compared ignoring case, so "
    // interim_value " matches.
    String stmtText = (statementText != null) ? statementText.trim() : "";
    return INTERIM_VALUE_TYPE.equalsIgnoreCase(stmtText);

  }

  // Version Handling:
  public static String getVersion() throws Exception {
    return "20";
  }

}
