package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbInterimDefaultColumn;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Object that represents a interim default column.  A default column is one
 * that is defined at the interim table level so that all other non-default
 * columns can use it for the various piece parts such as data selection from
 * another source or a column in a WHERE clause in a purge phase.</p>
 *
 */
public class ArcInterimDefaultColumn extends OrderedChangeableObject implements IColumn
{
  private static ArcDbInterimDefaultColumn gobjArcDbDefaultColumn = null;

  public static final String COLUMN_TYPE_LOOKUP_TYPE = "DEF_COLUMN_DATA_TYPE";
  /**
   * Column types are read from the lookup table once and cached in this static list; later lookup
   * changes are not seen.
   */
  private static ArrayList<Lookup> COLUMN_TYPES = null;

  private Lookup columnType;
  private String length;
  private boolean primaryKey;
  private String sourceSelect;

  public ArcInterimDefaultColumn(ArcInterim parent, int order)
  {
    super(parent, order);
    parent.addDefaultColumn(this);
  }

  public ArcInterimDefaultColumn(ArcInterim parent, long id, String name, int order,
                           String columnType, String length, boolean primaryKey,
                           String sourceSelect)
  {
    super(parent, id, name, order);
    this.columnType = getColumnTypeLookup(columnType);
    this.length = length;
    this.primaryKey = primaryKey;
    this.sourceSelect = sourceSelect;
    parent.addDefaultColumn(this);
  }

  public ArcInterim getParentArcInterim()
  {
    return (ArcInterim) getParent();
  }

  /**
   * Create a default columns given the initializing data.
   *
   * @param parent the to parent table
   * @param name the column name
   * @param order the order the column is in
   * @param columnType type (string) for the column
   * @param length length for string type
   * @param primaryKey TRUE if it is a primary key
   * @param sourceSelect source select string
   * @return new default column
   */
  public static ArcInterimDefaultColumn createDefaultColumn(ArcInterim parent,
      String name, int order, String columnType, String length,
      boolean primaryKey, String sourceSelect)
  {
    // The constructor already registers the column with parent, so no further add is needed.
    ArcInterimDefaultColumn defCol = new ArcInterimDefaultColumn(parent, order);
    defCol.setName(name);
    defCol.setOrder(order);
    // The code must resolve to a lookup, since the result is dereferenced below without a null
    // check.
    defCol.columnType = defCol.getColumnTypeLookup(columnType);
    // Types with no size take an empty length whatever was passed: DATE, INT in any case, INTEGER,
    // and anything starting with TIMESTAMP, DATETIME or BIGINT. So DATE with "8" stores "", while
    // CHAR with "1" keeps "1".
    if (defCol.columnType.getLookupCode().equals("DATE")
        || defCol.columnType.getLookupCode().equalsIgnoreCase("INT")
        || defCol.columnType.getLookupCode().equals("INTEGER")
        || defCol.columnType.getLookupCode().equals("TIMESTAMP")
        || defCol.columnType.getLookupCode().startsWith("TIMESTAMP")
        || defCol.columnType.getLookupCode().startsWith("DATETIME")
        || defCol.columnType.getLookupCode().startsWith("BIGINT"))
    {
      defCol.length = "";
    }
    else
    {
      defCol.length = length;
    }

    defCol.primaryKey = primaryKey;
    defCol.sourceSelect = sourceSelect;
    return defCol;
  }

  /**
   * Create the default columns for the specified interim table.
   *
   * @param parent interim table to get the default columns
   */
  public static void createDefaultColumns(ArcInterim parent)
  {
    // The product family id picks the ORG_ID type: 3 gives VARCHAR(15), 5 gives VARCHAR(5), and
    // any other id gives DECIMAL(15).
    long pfId = parent.getSuperParentProductFamily().getIdAsInt();
    String orgIdType = pfId == 3L ||
        pfId == 5L ? "VARCHAR" : "DECIMAL";
    String orgIdLength = pfId == 5L ? "5" : "15";

    // Orders 1 to 3 are fixed, and each call registers its column with parent through the
    // constructor.
    createDefaultColumn(parent, "PURGEABLE_FLAG", 1, "CHAR", "1", false,
                        "");
    createDefaultColumn(parent, "STATS_DATE", 2, "DATE", "", false, "");
    createDefaultColumn(parent, "ORG_ID", 3, orgIdType, orgIdLength,
                        false, "");
  }

  /**
   * Copies every field; the columnType Lookup is shared with this column, not copied.
   */
  public ArcInterimDefaultColumn clone(ArcInterim cloneParent)
  {
    ArcInterimDefaultColumn clonedDefaultColumn = new ArcInterimDefaultColumn(cloneParent, this.getOrder());
    clonedDefaultColumn.setName(this.getName());
    clonedDefaultColumn.setDescription(this.getDescription());
    clonedDefaultColumn.columnType = this.columnType;
    clonedDefaultColumn.length = this.length;
    clonedDefaultColumn.sourceSelect = this.sourceSelect;
    clonedDefaultColumn.primaryKey = this.primaryKey;
    return clonedDefaultColumn;
  }
  
  public Lookup getColumnTypeLookup(String columnTypeCode)
  {
    return Lookup.getLookupByCode(columnTypeCode, getAllColumnTypes());
  }

  public Lookup getColumnType()
  {
    return columnType;
  }

  public void setColumnType(Lookup columnType)
  {
    this.columnType = columnType;
  }

  public boolean isPrimaryKey()
  {
    return primaryKey;
  }

  public void setPrimaryKey(boolean primaryKey)
  {
    this.primaryKey = primaryKey;
  }

  public String getSourceSelect()
  {
    return sourceSelect;
  }

  public void setSourceSelect(String sourceSelect)
  {
    this.sourceSelect = sourceSelect;
  }

  /**
   * Get the default columns DB class.
   *
   * @return object of type ArcDbInterimDefaultColumn
   */
  public static ArcDbInterimDefaultColumn getArcDbDefaultColumn()
  {
    if (gobjArcDbDefaultColumn == null)
    {
      gobjArcDbDefaultColumn = new ArcDbInterimDefaultColumn();
    }
    return gobjArcDbDefaultColumn;
  }

  public DbObject getDbObject()
  {
    return getArcDbDefaultColumn();
  }

  public void loadDependents() throws MetaException
  {
  }

  /**
   * Replace the table name in the source select clause.
   *
   * @param oldTableName existing table name
   * @param tableName new table name
   */
  public void replaceInterimName(String oldTableName, String tableName)
  {
    String METHOD_NAME = "replaceInterimName";
    String PARAMETERS = oldTableName + ", " + tableName;

    // sourceSelect is rewritten only if the replacement changes its text, and the change is
    // logged.
    String stmt = MetaUtil.replaceIdentifier(sourceSelect, oldTableName, tableName, true, true);
    if (!MetaUtil.equals(stmt, sourceSelect))
    {
      MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-update select clause from: " + sourceSelect + " to: " + stmt + " for default column id=" + getIdAsInt());
      sourceSelect = stmt;
    }
  }

  public static List<Lookup> getAllColumnTypes()
  {
    if (COLUMN_TYPES == null)
    {
      // The cast needs getAll() to return an ArrayList; any other List type throws
      // ClassCastException.
      COLUMN_TYPES = Lookup.getDbLookup().getAll(COLUMN_TYPE_LOOKUP_TYPE);
    }
    return COLUMN_TYPES;
  }

  public String getLength()
  {
    return length;
  }

  public void setLength(String length)
  {
    this.length = length;
  }

  /**
   * Get the column type with length for the default column.
   *
   * @return type with length
   */
  public String getFullType()
  {
    // Adds the length in brackets when one is set: CHAR with "1" gives CHAR(1), and DATE with ""
    // gives DATE. A missing type with length "15" gives just (15).
    String type = Lookup.getLookupCode(getColumnType());
    if (type == null)
      type = "";
    if (getLength() != null && getLength().length() > 0)
      type = type + "(" + getLength() + ")";
    return type;
  }
}
