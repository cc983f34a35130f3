/*
 * Models one default column of an interim table: a name and order, a column type taken from a
 * cached lookup list, a length, a primary-key flag and a source select expression. Each
 * constructor adds the column to its parent interim, so the static factory and clone fill in
 * fields after the column is already in the parent's list. createDefaultColumns seeds a new
 * interim with three standard columns, and getFullType renders the type together with its length.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbInterimDefaultColumn;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

public class PartitionInterimDefaultColumn extends OrderedChangeableObject
  implements IColumn
{
  private static PartitionDbInterimDefaultColumn gobjPartitionDbDefaultColumn = null;
  public static final String COLUMN_TYPE_LOOKUP_TYPE = "DEF_COLUMN_DATA_TYPE";
  /**
   * Loaded once from the DEF_COLUMN_DATA_TYPE lookup on the first getAllColumnTypes call and
   * shared by all columns.
   */
  private static ArrayList<Lookup> COLUMN_TYPES = null;
  private Lookup columnType;
  private String length;
  private boolean primaryKey;
  private String sourceSelect;

  public PartitionInterimDefaultColumn(PartitionInterim parent, int order)
  {
    super(parent, order);

    parent.addDefaultColumn(this);
  }

  public PartitionInterimDefaultColumn(PartitionInterim parent, long id, String name, int order, String columnType, String length, boolean primaryKey, String sourceSelect)
  {
    super(parent, id, name, order);
    this.columnType = getColumnTypeLookup(columnType);
    this.length = length;
    this.primaryKey = primaryKey;
    this.sourceSelect = sourceSelect;

    parent.addDefaultColumn(this);
  }

  public PartitionInterim getParentPartitionInterim()
  {
    return (PartitionInterim)getParent();
  }

  /**
   * The column type code must be found in the lookup list, since its code is read without a null
   * check. DATE, INTEGER and any code starting with TIMESTAMP get an empty length whatever was
   * passed; for example, DATE with "7" is stored with length "".
   */
  public static PartitionInterimDefaultColumn createDefaultColumn(PartitionInterim parent, String name, int order, String columnType, String length, boolean primaryKey, String sourceSelect)
  {
    PartitionInterimDefaultColumn defCol = new PartitionInterimDefaultColumn(parent, order);
    defCol.setName(name);
    defCol.setOrder(order);
    defCol.columnType = defCol.getColumnTypeLookup(columnType);
    if ((defCol.columnType.getLookupCode().equals("DATE")) || 
      (defCol.columnType.getLookupCode().equals("INTEGER")) || 
      (defCol.columnType.getLookupCode().equals("TIMESTAMP") || 
      (defCol.columnType.getLookupCode().startsWith("TIMESTAMP"))))
      defCol.length = "";
    else
      defCol.length = length;
    defCol.primaryKey = primaryKey;
    defCol.sourceSelect = sourceSelect;

    return defCol;
  }

  /**
   * Product family id 3 or 5 selects the non-DECIMAL type code for ORG_ID, and the length is "5"
   * only for id 5, otherwise "15". So id 3 gives that code with 15, and id 7 gives DECIMAL with
   * 15. None of the three columns is a primary key.
   */
  public static void createDefaultColumns(PartitionInterim parent)
  {
    long pfId = parent.getSuperParentProductFamily().getIdAsInt();
    String orgIdType = (pfId != 3L) && (pfId != 5L) ? "DECIMAL" : "VPartitionHAR";
    String orgIdLength = pfId == 5L ? "5" : "15";

    createDefaultColumn(parent, "PURGEABLE_FLAG", 1, "CHAR", "1", false, "");
    createDefaultColumn(parent, "STATS_DATE", 2, "DATE", "", false, "");
    createDefaultColumn(parent, "ORG_ID", 3, orgIdType, orgIdLength, false, "");
  }

  /**
   * Copies every field into a new column under cloneParent, sharing the same Lookup object; the
   * constructor adds the new column to cloneParent.
   */
  public PartitionInterimDefaultColumn clone(PartitionInterim cloneParent)
  {
    PartitionInterimDefaultColumn clonedDefaultColumn = new PartitionInterimDefaultColumn(cloneParent, getOrder());
    clonedDefaultColumn.setName(getName());
    clonedDefaultColumn.setDescription(getDescription());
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
  public Lookup getColumnType() {
    return this.columnType;
  }
  public void setColumnType(Lookup columnType) {
    this.columnType = columnType;
  }
  public boolean isPrimaryKey() {
    return this.primaryKey;
  }
  public void setPrimaryKey(boolean primaryKey) {
    this.primaryKey = primaryKey;
  }
  public String getSourceSelect() {
    return this.sourceSelect;
  }
  public void setSourceSelect(String sourceSelect) {
    this.sourceSelect = sourceSelect;
  }
  public static PartitionDbInterimDefaultColumn getPartitionDbDefaultColumn() {
    if (gobjPartitionDbDefaultColumn == null) {
      gobjPartitionDbDefaultColumn = new PartitionDbInterimDefaultColumn();
    }
    return gobjPartitionDbDefaultColumn;
  }

  public DbObject getDbObject() {
    return getPartitionDbDefaultColumn();
  }

  public void loadDependents()
    throws MetaException
  {
  }

  /**
   * Rewrites the identifier oldTableName to tableName in the source select through
   * MetaUtil.replaceIdentifier, and only logs and stores the result when it differs from the
   * current text.
   */
  public void replaceInterimName(String oldTableName, String tableName) {
    String METHOD_NAME = "replaceInterimName";
    String PARAMETERS = oldTableName + ", " + tableName;

    String stmt = MetaUtil.replaceIdentifier(this.sourceSelect, oldTableName, tableName, true, true);
    if (!MetaUtil.equals(stmt, this.sourceSelect)) {
      MetaLogging.debug(getClass(), "replaceInterimName", PARAMETERS, 
        "auto-update select clause from: " + this.sourceSelect + " to: " + stmt + " for default column id=" + 
        getIdAsInt());
      this.sourceSelect = stmt;
    }
  }

  public static List<Lookup> getAllColumnTypes()
  {
    if (COLUMN_TYPES == null) {
      COLUMN_TYPES = Lookup.getDbLookup().getAll("DEF_COLUMN_DATA_TYPE");
    }
    return COLUMN_TYPES;
  }
  public String getLength() {
    return this.length;
  }
  public void setLength(String length) {
    this.length = length; }

  /**
   * Appends the length in parentheses when it is non-empty: CHAR with length 1 gives CHAR(1), and
   * DATE with an empty length gives DATE. A missing type code starts from an empty string.
   */
  public String getFullType() { String type = Lookup.getLookupCode(getColumnType());
    if (type == null) {
      type = "";
    }
    if ((getLength() != null) && (getLength().length() > 0)) {
      type = type + "(" + getLength() + ")";
    }
    return type;
  }
}
