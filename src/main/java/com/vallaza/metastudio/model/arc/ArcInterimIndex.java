package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbInterimIndex;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * <p>Object that represents a interim index.  Indexes are simply a name and a
 * <code>CREATE INDEX</code> statement that is used for future manipulation
 * later in the interim phase or in the production phase.</p>
 *
 */
public class ArcInterimIndex extends OrderedChangeableObject
{
  private static ArcDbInterimIndex gobjDb = null;

  private String createIndexStmt;

  public ArcInterimIndex(ArcInterim parent, int order)
  {
    super(parent, order);
    parent.addIndex(this);
  }

  public ArcInterimIndex(ArcInterim parent,
      long id, int order, String createIndexStmt)
  {
    // Loaded indexes are named after their id, for example id=42.
    super(parent, id, "id=" + id, order);
    this.createIndexStmt = createIndexStmt;
    parent.addIndex(this);
  }

  public ArcInterim getParentArcInterim()
  {
    return (ArcInterim) getParent();
  }

  public ArcInterimIndex clone(ArcInterim cloneParent)
  {
    ArcInterimIndex clonedInterimIndex = new ArcInterimIndex(cloneParent, this.getOrder());
    // The clone's name gets a "cloned: " prefix, so it differs from the source's name.
    clonedInterimIndex.setName("cloned: " + this.getName());
    clonedInterimIndex.setDescription(this.getDescription());
    clonedInterimIndex.createIndexStmt = this.createIndexStmt;
    return clonedInterimIndex;
  }
    
  public String getCreateIndexStmt()
  {
    return createIndexStmt;
  }

  public void setCreateIndexStmt(String createIndexStmt)
  {
    this.createIndexStmt = createIndexStmt;
  }

  /**
   * Get the DB class for indexes.
   *
   * @return object of type ArcDbInterimIndex
   */
  public static ArcDbInterimIndex getArcDbInterimIndex()
  {
    if (gobjDb == null)
    {
      gobjDb = new ArcDbInterimIndex();
    }
    return gobjDb;
  }

  public DbObject getDbObject()

  {
    return getArcDbInterimIndex();
  }
  
  public void loadDependents() throws MetaException
  {
  }


  /**
   * Return the type of index.  This is used in the export logic so that
   * just the statement does not have to be parsed again to determine if it is
   * unique.
   *
   * @return U=unique, N=non-unique, <code>""</code> if cannot be determined
   */
  public String getTypeCode()
  {
    if (createIndexStmt == null || createIndexStmt.trim().length() == 0)
      return "";
    // Matches " unique " with a space on both sides, in any case. So "CREATE UNIQUE INDEX ..."
    // gives U, but a statement that begins with "unique" gives N.
    if (createIndexStmt.toLowerCase().indexOf(" unique ") != -1)
      return "U";
    else
      return "N";
  }

  /**
   * Replace the index and table names in the create index statement.
   *
   * @param indexName new index name
   * @param interimName new interim table name
   */
  public void replaceInterimName(String indexName, String interimName)
  {
    if (createIndexStmt == null)
      return;
    String METHOD_NAME = "replaceInterimName";
    String PARAMETERS = indexName + ", " + interimName;
    String INDEX_KEYWORD = " index ";
    String ON_KEYWORD = " on ";

    // The text between " index " and the next " on " is replaced by indexName, and the text
    // between that " on " and the first "(" by interimName. With NEW_IX and NEW_T, "create index
    // OLD_IX on OLD_T (a)" becomes "create index NEW_IX on NEW_T(a)"; the space before "(" is
    // dropped.
    int indexIdx = createIndexStmt.toLowerCase().indexOf(INDEX_KEYWORD);
    if (indexIdx == -1)
    {
      MetaLogging.warn(getClass(), METHOD_NAME, "Unable to replace index name; INDEX keyword not found in index statement: " + createIndexStmt + ", id=" + getIdAsInt());
      return;
    }

    // The search starts after the index keyword, so an " on " earlier in the statement is not
    // matched.
    int onIdx = createIndexStmt.toLowerCase().indexOf(ON_KEYWORD, indexIdx + INDEX_KEYWORD.length());
    if (onIdx == -1)
    {
      MetaLogging.warn(getClass(), METHOD_NAME, "Unable to replace index and table names; ON keyword not found in index statement: " + createIndexStmt + ", id=" + getIdAsInt());
      return;
    }

    StringBuilder sbStmt = new StringBuilder(createIndexStmt);
    sbStmt.replace(indexIdx + INDEX_KEYWORD.length(), onIdx, indexName);

    // Find the new ON keyword start index from the starting position from the possibly new index name.
    onIdx = sbStmt.toString().toLowerCase().indexOf(ON_KEYWORD, indexIdx + INDEX_KEYWORD.length());
    int bracketIdx = sbStmt.indexOf("(", onIdx + ON_KEYWORD.length());
    // Returning here discards sbStmt, so the index name is left unchanged too.
    if (bracketIdx == -1)
    {
      MetaLogging.warn(getClass(), METHOD_NAME, "Unable to replace table name; '(' not found in index statement: " + createIndexStmt + ", id=" + getIdAsInt());
      return;
    }
    sbStmt.replace(onIdx + ON_KEYWORD.length(), bracketIdx, interimName);
    MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-update index statement from: " + createIndexStmt + " to: " + sbStmt + " for index id=" + getIdAsInt());
    createIndexStmt = sbStmt.toString();
  }
}
