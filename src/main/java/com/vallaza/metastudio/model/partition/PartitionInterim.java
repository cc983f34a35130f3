/*
 * Models one interim table of a partition entity: it owns lists of entity tables, business rules,
 * default columns, indexes and SQL cross-references, and keeps removed children in parallel
 * deleted lists. Constructors register the new interim with its parent entity. Entity tables move
 * between the parent entity and this interim through addEntityTable and removeEntityTable, which
 * tell the parent about each move. Columns come only from the default columns, and generateIndex
 * turns the primary-key default columns into one unique index statement. Name helpers build or
 * rewrite interim names from the parent entity id and application name, and setDeleted cascades
 * removal to every child list.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbInterim;
import com.vallaza.metastudio.event.DiagramChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.ITable;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PartitionInterim extends OrderedChangeableObject
  implements ITable
{
  /**
   * Type id returned by getTypeId for every interim.
   */
  public static final Integer DIAGRAM_TYPE = new Integer(2);
  /**
   * Shared database-access object, created on the first call to getPartitionDbInterim and then
   * handed to all instances.
   */
  private static PartitionDbInterim gobjPartitionDbInterim = null;
  private String createDefaultColumns;
  private String insertDefaultColumns;
  private String sourceSelectClause;
  private String sourceFromClause;
  private String sourceWhereClause;
  private String primaryKeyColumns;
  private boolean useDistinct = false;

  private ArrayList<PartitionEntityTable> entityTables = new ArrayList();
  private ArrayList<PartitionEntityBusinessRule> businessRules = new ArrayList();
  private ArrayList<PartitionInterimDefaultColumn> defaultColumns = new ArrayList();
  private ArrayList<PartitionInterimIndex> indexes = new ArrayList();
  private ArrayList<PartitionInterimSqlXRef> sqlXRefMappings = new ArrayList();
  /**
   * Children removed through the remove methods are kept in these deleted lists rather than
   * dropped; each list is created on demand if null.
   */
  private ArrayList<PartitionEntityBusinessRule> deletedBusinessRules = new ArrayList();
  private ArrayList<PartitionInterimDefaultColumn> deletedDefaultColumns = new ArrayList();
  private ArrayList<PartitionInterimIndex> deletedIndexes = new ArrayList();
  private ArrayList<PartitionInterimSqlXRef> deletedSqlXRefMappings = new ArrayList();

  /**
   * Creates a new interim. defaultColumns must already hold a fresh list before
   * PartitionInterimDefaultColumn.createDefaultColumns runs, because each created column adds
   * itself through addDefaultColumn. That helper also reads the product family through getParent,
   * which super has already set. The interim registers with its parent as the last step.
   */
  public PartitionInterim(PartitionEntity parent, String name, String interimDescr, int order, boolean createDefaultColumns)
  {
    super(parent, name, interimDescr, order);
    this.entityTables = new ArrayList();
    this.defaultColumns = new ArrayList();
    if (createDefaultColumns) {
      PartitionInterimDefaultColumn.createDefaultColumns(this);
    }
    this.businessRules = new ArrayList();
    this.indexes = new ArrayList();

    parent.addInterim(this);
  }

  /**
   * Rebuilds an interim that already has an id. It registers with the parent and then sets the
   * blocked flag from checkBlockCondition, which returns false in this class.
   */
  public PartitionInterim(PartitionEntity parent, long id, String name, String interimDescr, int order, String sourceFromClause, String sourceWhereClause, boolean useDistinct)
  {
    super(parent, id, name, interimDescr, order);
    this.createDefaultColumns = createDefaultColumns;
    this.insertDefaultColumns = insertDefaultColumns;
    this.sourceSelectClause = sourceSelectClause;
    this.sourceFromClause = sourceFromClause;
    this.sourceWhereClause = sourceWhereClause;
    this.primaryKeyColumns = primaryKeyColumns;
    this.useDistinct = useDistinct;

    parent.addInterim(this);
    setBlocked(checkBlockCondition());
  }

  public PartitionEntity getParentPartitionEntity()
  {
    return (PartitionEntity)getParent();
  }

  /**
   * Follows the parent chain: the partition entity, then its product family version, then that
   * version's product family.
   */
  public ProductFamily getSuperParentProductFamily()
  {
    return getParentPartitionEntity().getSuperParentProductFamilyVersion().getParentProductFamily();
  }

  protected boolean checkBlockCondition()
  {
    return false;
  }

  public void setName(String name)
  {
  }

  private void replaceInterimName(String oldName, String name)
  {
  }

  /**
   * Copies only name, description and order into a new interim under cloneParent, with no default
   * columns created. The constructor itself registers the copy with cloneParent, and none of the
   * child lists are carried over.
   */
  public PartitionInterim clone(PartitionEntity cloneParent)
    throws MetaException
  {
    PartitionInterim clonedInterim = new PartitionInterim(cloneParent, 
      getName(), 
      getDescription(), 
      getOrder(), 
      false);

    return clonedInterim;
  }

  public static PartitionDbInterim getPartitionDbInterim()
  {
    if (gobjPartitionDbInterim == null)
    {
      gobjPartitionDbInterim = new PartitionDbInterim();    }
    return gobjPartitionDbInterim;
  }

  public DbObject getDbObject()
  {
    return getPartitionDbInterim();
  }

  public void loadDependents()
    throws MetaException
  {
  }

  public void save2Db() throws MetaException
  {
  }

  private void checkValues() throws MetaException
  {
  }

  /**
   * Marks this interim deleted, then empties each child list by removing index 0 until the list is
   * empty, so every child goes through its own remove method. Entity tables are handed back to the
   * parent entity; the other children move to the deleted lists and are marked deleted. Null lists
   * are skipped.
   */
  public void setDeleted() {
    super.setDeleted();

    if (this.entityTables != null) {
      while (this.entityTables.size() > 0) {
        removeEntityTable(0);
      }
    }
    if (this.defaultColumns != null) {
      while (this.defaultColumns.size() > 0) {
        removeDefaultColumn(0);
      }
    }
    if (this.businessRules != null) {
      while (this.businessRules.size() > 0) {
        removeBusinessRule(0);
      }
    }
    if (this.indexes != null) {
      while (this.indexes.size() > 0) {
        removeIndex(0);
      }
    }
    if (this.sqlXRefMappings != null)
      while (this.sqlXRefMappings.size() > 0)
        removeSqlXRef(0);
  }

  public ArrayList<PartitionInterimSqlXRef> getSqlXRefMappings()
  {
    return this.sqlXRefMappings;
  }
  public void setSqlXRefMappings(ArrayList<PartitionInterimSqlXRef> sqlXRefMappings) {
    this.sqlXRefMappings = sqlXRefMappings;
  }
  public String getCreateDefaultColumns() {
    return this.createDefaultColumns;
  }
  public void setCreateDefaultColumns(String createDefaultColumns) {
    this.createDefaultColumns = createDefaultColumns;
  }
  public String getInsertDefaultColumns() {
    return this.insertDefaultColumns;
  }
  public void setInsertDefaultColumns(String insertDefaultColumns) {
    this.insertDefaultColumns = insertDefaultColumns;
  }
  public ArrayList<PartitionEntityBusinessRule> getBusinessRules() {
    return this.businessRules;
  }
  public void setBusinessRules(ArrayList<PartitionEntityBusinessRule> businessRules) {
    this.businessRules = businessRules;
  }
  public String getPrimaryKeyColumns() {
    return this.primaryKeyColumns;
  }
  public void setPrimaryKeyColumns(String primaryKeyColumns) {
    this.primaryKeyColumns = primaryKeyColumns;
  }

  public String getSourceFromClause() {
    return this.sourceFromClause;
  }
  public void setSourceFromClause(String sourceFromClause) {
    this.sourceFromClause = sourceFromClause;
  }
  public String getSourceSelectClause() {
    return this.sourceSelectClause;
  }

  public String getSourceWhereClause()
  {
    return this.sourceWhereClause;
  }

  public void setSourceWhereClause(String sourceWhereClause) {
    this.sourceWhereClause = sourceWhereClause;
  }

  public boolean isUseDistinct() {
    return this.useDistinct;
  }

  public void setDistinct(boolean distinct) {
    this.useDistinct = distinct;
  }

  public ArrayList<PartitionInterimDefaultColumn> getDefaultColumns() {
    return this.defaultColumns;
  }
  public void setDefaultColumns(ArrayList<PartitionInterimDefaultColumn> defaultColumns)
  {
    this.defaultColumns = defaultColumns;
  }

  /**
   * Links the table to this interim before adding it, then tells the parent entity the table was
   * connected and records it among the parent's interim tables; removeEntityTable performs the
   * reverse steps.
   */
  public void addEntityTable(PartitionEntityTable iobjEntityTable) {
    if (this.entityTables == null) {
      this.entityTables = new ArrayList();
    }

    iobjEntityTable.setInterim(this);
    this.entityTables.add(iobjEntityTable);
    getParentPartitionEntity().entityTableConnected(iobjEntityTable);
    getParentPartitionEntity().addInterimEntityTable(iobjEntityTable);
  }

  /**
   * Detaches the entity table at index and clears its delete, insert-archive and select-count
   * statements. The table is returned to the parent entity's own table list and dropped from the
   * parent's interim-table list, then both the table and this interim's children are flagged as
   * changed. An index out of range throws IndexOutOfBoundsException before the table lists change.
   */
  public void removeEntityTable(int index) {
    PartitionEntityTable lobjEntityTable = 
      this.entityTables.remove(index);
    lobjEntityTable.setDeleteAppsStmt(null);
    lobjEntityTable.setInsertArchiveStmt(null);
    lobjEntityTable.setSelectCountStmt(null);
    lobjEntityTable.setInterim(null);

    getParentPartitionEntity().addEntityTable(lobjEntityTable);
    getParentPartitionEntity().removeInterimEntityTable(lobjEntityTable);

    lobjEntityTable.setChangedItself(true);

    setChangedChildren(true);
  }

  public ArrayList<PartitionEntityTable> getEntityTables() {
    return this.entityTables;
  }
  public void setEntityTables(ArrayList<PartitionEntityTable> tables) {
    this.entityTables = tables; }

  /**
   * Adding a rule also fires a diagram create event for it; the other add methods fire no event.
   */
  public void addBusinessRule(PartitionEntityBusinessRule iobjBusinessRule) {
    if (this.businessRules == null) {
      this.businessRules = new ArrayList();
    }
    this.businessRules.add(iobjBusinessRule);
    EventManager.fireEvent(new DiagramChangeEvent(iobjBusinessRule, ModelChangeEvent.TYPE_CREATE));
  }

  /**
   * Moves the rule at index into deletedBusinessRules and marks it deleted; an index out of range
   * throws before the rule lists change.
   */
  public void removeBusinessRule(int index) {
    if (this.deletedBusinessRules == null) {
      this.deletedBusinessRules = new ArrayList();
    }
    PartitionEntityBusinessRule lobjBusinessRule = 
      this.businessRules.remove(index);
    this.deletedBusinessRules.add(lobjBusinessRule);
    lobjBusinessRule.setDeleted();
  }

  public void addDefaultColumn(PartitionInterimDefaultColumn iobjDefaultColumn)
  {
    if (this.defaultColumns == null) {
      this.defaultColumns = new ArrayList();
    }
    this.defaultColumns.add(iobjDefaultColumn);
  }

  /**
   * Same pattern as removeBusinessRule: the column leaves defaultColumns, is kept in
   * deletedDefaultColumns and is marked deleted.
   */
  public void removeDefaultColumn(int index) {
    if (this.deletedDefaultColumns == null) {
      this.deletedDefaultColumns = new ArrayList();
    }
    PartitionInterimDefaultColumn lobjInterimDefaultColumn = 
      this.defaultColumns.remove(index);
    this.deletedDefaultColumns.add(lobjInterimDefaultColumn);
    lobjInterimDefaultColumn.setDeleted();
  }

  public void addIndex(PartitionInterimIndex iobjPartitionInterimIndex) {
    if (this.indexes == null) {
      this.indexes = new ArrayList();
    }
    this.indexes.add(iobjPartitionInterimIndex);
  }

  /**
   * Same pattern for indexes, kept in deletedIndexes.
   */
  public void removeIndex(int index) {
    if (this.deletedIndexes == null) {
      this.deletedIndexes = new ArrayList();
    }
    PartitionInterimIndex lobjIndex = 
      this.indexes.remove(index);
    this.deletedIndexes.add(lobjIndex);
    lobjIndex.setDeleted();
  }

  public void addSqlXRef(PartitionInterimSqlXRef iobjSqlXRef) {
    if (this.sqlXRefMappings == null) {
      this.sqlXRefMappings = new ArrayList();
    }
    this.sqlXRefMappings.add(iobjSqlXRef);
  }

  /**
   * Same pattern for cross-references, kept in deletedSqlXRefMappings.
   */
  public void removeSqlXRef(int index) {
    if (this.deletedSqlXRefMappings == null) {
      this.deletedSqlXRefMappings = new ArrayList();
    }
    PartitionInterimSqlXRef lobjXRefMappings = 
      this.sqlXRefMappings.remove(index);
    this.deletedSqlXRefMappings.add(lobjXRefMappings);
    lobjXRefMappings.setDeleted();
  }

  public ArrayList<PartitionInterimIndex> getIndexes() {
    return this.indexes;
  }
  public void setIndexes(ArrayList<PartitionInterimIndex> indexes) {
    this.indexes = indexes;
  }

  /**
   * Reports the dependents as loaded whenever the entity table list exists; the field initializer
   * creates that list at construction.
   */
  public boolean isDependentsLoaded() {
    return this.entityTables != null;
  }

  /**
   * The columns are just the default columns, copied into a new list, so callers can change the
   * returned list without touching defaultColumns.
   */
  public List<IColumn> getColumns() {
    ArrayList allColumns = new ArrayList();
    allColumns.addAll(getDefaultColumns());
    return allColumns;
  }

  public Integer getTypeId() {
    return DIAGRAM_TYPE;
  }

  /**
   * Names follow the order of getColumns.
   */
  public List<String> getAllColumnNames() {
    ArrayList allColumnNames = new ArrayList();
    for (IColumn column : getColumns()) {
      allColumnNames.add(column.getName());
    }
    return allColumnNames;
  }

  /**
   * Builds a comma-separated list of the primary-key default columns in list order; for example,
   * PURGEABLE_FLAG and ORG_ID flagged give "PURGEABLE_FLAG, ORG_ID". With none flagged it throws
   * before touching the indexes, so the existing indexes stay in place.
   */
  public void generateIndex()
    throws MetaException
  {
    String pkColumnNames = "";
    for (PartitionInterimDefaultColumn col : this.defaultColumns) {
      if (col.isPrimaryKey()) {
        if (pkColumnNames.length() > 0)
        {
          pkColumnNames = pkColumnNames + ", ";
        }
        pkColumnNames = pkColumnNames + col.getName();
      }
    }
    if (pkColumnNames.length() == 0) {
      throw new MetaException("You must define at least one default column as primary key.");
    }

    // Every current index is moved to deletedIndexes before the single new one is made.
    while (this.indexes.size() > 0) {
      removeIndex(0);
    }

    // Index number 1 gets a unique-index statement named after the interim plus _U1. For interim
    // XA_42_ORD this gives CREATE UNIQUE INDEX XA_42_ORD_U1 ON XA_42_ORD(PURGEABLE_FLAG, ORG_ID)
    // followed by the fixed storage clause.
    PartitionInterimIndex defaultIndex = new PartitionInterimIndex(this, 1);
    defaultIndex.setCreateIndexStmt(
      "CREATE UNIQUE INDEX " + 
      getName() + "_U1" + 
      " ON " + getName() + 
      "(" + pkColumnNames + ") " + 
      "PCTFREE 5 " + 
      "STORAGE (INITIAL 1M NEXT 5M PCTINCREASE 0)");
  }

  /**
   * The TreeSet sorts and removes duplicates: rules with update subsets 3, 1, 3 give [1, 3], and
   * no rules give an empty set.
   */
  public TreeSet<Integer> getOrderedUpdateSubsets() {
    TreeSet updateSubsetIntegers = new TreeSet();

    for (PartitionEntityBusinessRule busRule : this.businessRules) {
      updateSubsetIntegers.add(new Integer(busRule.getUpdateSubSet()));
    }
    return updateSubsetIntegers;
  }

  /**
   * Puts null in front of the sorted subsets, so [1, 3] becomes [null, 1, 3] and no rules give
   * [null].
   */
  public List<Integer> getAllUpdateSubsets() {
    ArrayList all = new ArrayList(getOrderedUpdateSubsets());

    all.add(0, null);
    return all;
  }

  public String generateInterimCloneDesc(String originalDesc, String entityId)
  {
    return null;
  }

  public String generateInterimCloneName(String origInterimName)
  {
    // rewrite the type letter and entity id of a known interim name pattern for the new parent entity
    if (origInterimName.matches("[X|x][a|A|c|C][0-9]{5}_[a-zA-Z_0-9]*"))
    {
      // Take a name like XA00007_ORD under parent id -42. The second character becomes C because
      // the id is negative, and the absolute id is zero-padded to 00042 and replaces characters 2
      // to 6, giving XC00042_ORD.
      StringBuilder name = new StringBuilder(origInterimName);
      name.replace(1, 2, getParentPartitionEntity().getIdAsInt() < 0L ? "C" : "A");

      StringBuilder entIdStr = new StringBuilder(5);
      entIdStr.append(Math.abs(getParentPartitionEntity().getIdAsInt()));
      while (entIdStr.length() < 5) {
        entIdStr.insert(0, "0");
      }

      name.replace(2, 7, entIdStr.toString());

      return name.toString();
    }
    if (origInterimName.matches("[X|x][a|A|c|C]_[0-9]+_[a-zA-Z_0-9]*"))
    {
      // Take a name like XA_7_MY_ORD under parent id 123. The type letter stays A, and the result
      // joins the first two characters, an underscore, the unpadded id and only the text from the
      // last underscore on, giving XA_123_ORD.
      StringBuilder name = new StringBuilder(origInterimName);
      name.replace(1, 2, getParentPartitionEntity().getIdAsInt() < 0L ? "C" : "A");

      StringBuilder entIdStr = new StringBuilder(5);
      entIdStr.append(Math.abs(getParentPartitionEntity().getIdAsInt()));

      String xac = name.substring(0, 2);
      String appName = name.substring(name.lastIndexOf("_"));

      return xac + "_" + entIdStr.toString() + appName;
    }

    // A name matching neither pattern is logged and replaced by a freshly generated name.
    MetaLogging.warn(getClass(), "generateInterimCloneName", 
      "interim name (" + origInterimName + ") does not match default pattern. Use default name instead.");

    return generateInterimName(getParentPartitionEntity());
  }

  /**
   * Joins the prefix, the absolute entity id and the first word of the application name cut to 8
   * characters; for example, id -42 and application "Order Mgmt" give XC_42_Order. That base is
   * then passed with the parent's interims and 18 to MetaUtil.createUniqueName. If the trimmed
   * application name starts with a non-word character, the first word is empty.
   */
  public static String generateInterimName(PartitionEntity parentEntity) {
    StringBuilder entIdStr = new StringBuilder(5);
    entIdStr.append(Math.abs(parentEntity.getIdAsInt()));

    String appName = parentEntity.getSuperParentApplication().getName().trim();
    String[] appParts = appName.split("[^a-zA-Z_0-9]");
    String appNamePart = appParts[0].substring(0, Math.min(appParts[0].length(), 8));

    String prefix = parentEntity.getIdAsInt() < 0L ? "XC_" : "XA_";

    String nameBase = prefix + entIdStr + '_' + appNamePart;
    return MetaUtil.createUniqueName(nameBase, null, true, parentEntity.getInterims(), 18);
  }

  /**
   * Matches names case-insensitively and returns the first match, or null when none matches.
   */
  public PartitionInterimDefaultColumn getDefaultColumnByName(String defColumnName) {
    for (PartitionInterimDefaultColumn interimColumn : getDefaultColumns()) {
      if (interimColumn.getName().equalsIgnoreCase(defColumnName)) {
        return interimColumn;
      }
    }
    return null;
  }

  /**
   * Shows the name, plus a space and the description when the description is non-empty.
   */
  public String toString() {
    return getName() + ((getDescription() == null) || (getDescription().length() == 0) ? "" : new StringBuilder().append(" ").append(getDescription()).toString());
  }

  public String getMetaTreeName()
  {
    return super.getMetaTreeName() + ((getDescription() == null) || (getDescription().length() == 0) ? "" : new StringBuilder().append(" ").append(getDescription()).toString());
  }

  /**
   * Orders by name only. When this interim's name is null it returns -1, even against another null
   * name, and an argument that is not a ModelObject throws ClassCastException.
   */
  public int compareTo(Object o) {
    if (!(o instanceof ModelObject)) {
      throw new ClassCastException("Not a ModelObject!");
    }
    if (getName() == null) {
      return -1;
    }
    return getName().compareTo(((ModelObject)o).getName());
  }

  /**
   * Returns true as soon as any non-null entity table in the given list reports a change; a null
   * list, or one with no changed table, gives false.
   */
  private boolean setDeleteOrder(ArrayList<PartitionEntityTable> enTabls) {
    if (enTabls != null) {
      for (ModelObject entTable : enTabls) {
        if ((entTable != null) && 
          (entTable.isChanged())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Turns off the parent entity's steps named DROP INTERIM TABLE, CREATE INTERIM TABLE or INSERT
   * INTO INTERIM TABLE, compared case-insensitively. Other steps are left as they are, and no step
   * is re-enabled.
   */
  public void disableSteps() {
    List<PartitionEntityStep> steps = getParentPartitionEntity().getSteps();
    for (PartitionEntityStep step : steps) {
      String stepName = step.getName();
      if ((stepName.equalsIgnoreCase("DROP INTERIM TABLE")) || 
        (stepName.equalsIgnoreCase("CREATE INTERIM TABLE")) || 
        (stepName.equalsIgnoreCase("INSERT INTO INTERIM TABLE")))
        step.setEnabled(false);
    }
  }
}
