/*
 * Models one interim table of an archive entity. It holds the source from and where clauses,
 * default columns, business rules, indexes, SQL cross-references and the entity tables assigned to
 * it, and keeps them consistent with its parent ArcEntity. Children are loaded lazily by
 * loadDependents, and a null entityTables list marks the not-yet-loaded state. Removed rules,
 * default columns, indexes and cross-references move into deleted lists, while removed entity
 * tables go back to the parent entity; save2Db validates, saves the interim itself, then writes
 * changed and deleted children in a fixed order. Renaming rewrites the old name inside the SQL
 * text of every interim of the same entity, and helpers derive interim and clone names from the
 * parent entity id.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbInterim;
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

public class ArcInterim extends OrderedChangeableObject implements ITable {
  /**
   * Constant type id 2, returned by getTypeId for every interim.
   */
  public static final Integer DIAGRAM_TYPE = new Integer(2);
  /**
   * Shared database accessor, created by getArcDbInterim on first use and reused by all instances.
   */
  private static ArcDbInterim gobjArcDbInterim = null;
  private String createDefaultColumns, insertDefaultColumns, sourceSelectClause,
      sourceFromClause, sourceWhereClause, primaryKeyColumns;
  private boolean useDistinct = false;
  /**
   * Stays null until loadDependents runs for interims built from stored data, and
   * isDependentsLoaded reads null as not loaded; the creating constructor sets an empty list, so
   * new interims count as loaded.
   */
  private ArrayList<ArcEntityTable> entityTables = null;
  private ArrayList<ArcInterimBusinessRule> businessRules = new ArrayList<ArcInterimBusinessRule>();
  private ArrayList<ArcInterimDefaultColumn> defaultColumns = new ArrayList<ArcInterimDefaultColumn>();
  private ArrayList<ArcInterimIndex> indexes = new ArrayList<ArcInterimIndex>();
  private ArrayList<ArcInterimSqlXRef> sqlXRefMappings = new ArrayList<ArcInterimSqlXRef>();
  /**
   * Removed children wait in these deleted lists until save2Db writes them. save2Db then sets each
   * list to null, and the matching remove method builds a new list on its next use.
   */
  private ArrayList<ArcInterimBusinessRule> deletedBusinessRules = new ArrayList<ArcInterimBusinessRule>();
  ;
  private ArrayList<ArcInterimDefaultColumn> deletedDefaultColumns = new ArrayList<ArcInterimDefaultColumn>();
  ;
  private ArrayList<ArcInterimIndex> deletedIndexes = new ArrayList<ArcInterimIndex>();
  private ArrayList<ArcInterimSqlXRef> deletedSqlXRefMappings = new ArrayList<ArcInterimSqlXRef>();


  /**
   * Creates a new interim. When createDefaultColumns is true it calls
   * ArcInterimDefaultColumn.createDefaultColumns(this) after defaultColumns is reset and before
   * businessRules and indexes are reset. The interim then registers itself with the parent entity.
   */
  public ArcInterim(ArcEntity parent, java.lang.String name, String interimDescr, int order, boolean createDefaultColumns) {
    super(parent, name, interimDescr, order);
    this.entityTables = new ArrayList<ArcEntityTable>();
    this.defaultColumns = new ArrayList<ArcInterimDefaultColumn>();
    if (createDefaultColumns)
      ArcInterimDefaultColumn.createDefaultColumns(this);
    this.businessRules = new ArrayList<ArcInterimBusinessRule>();
    this.indexes = new ArrayList<ArcInterimIndex>();
    parent.addInterim(this);
  }

  /**
   * Rebuilds an interim from stored values with an existing id. entityTables stays null so
   * dependents load later, and the blocked flag is computed only after the interim has registered
   * with its parent.
   */
  public ArcInterim(ArcEntity parent, long id, java.lang.String name, String interimDescr, int order, String sourceFromClause, String sourceWhereClause, boolean useDistinct) {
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

  public ArcEntity getParentArcEntity() {
    return (ArcEntity) this.getParent();
  }

  public ProductFamily getSuperParentProductFamily() {
    return this.getParentArcEntity().getSuperParentProductFamilyVersion().getParentProductFamily();
  }

  /**
   * Delegates to ArchiveProduct with the parent entity and its id, so the result depends only on
   * the parent.
   */
  protected boolean checkBlockCondition() {
    return ArchiveProduct.checkBlockCondition(this.getParentArcEntity().getId(), this.getParentArcEntity());
  }

  /**
   * Renames the interim, then rewrites everything that refers to the old name.
   */
  public void setName(String name) {
    String METHOD_NAME = "setName";
    String PARAMETERS = name;
    String oldName = this.getName();
    super.setName(name);
    MetaLogging.info(this.getClass(), new StringBuffer().append("Interim name changed from <").append(oldName).append("> to <").append(name).append("> for interim id=").append(this.getIdAsInt()).toString());
    if (this.indexes != null) {
      MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS, new StringBuffer().append("Check for auto-update indexes of interim id=").append(this.getIdAsInt()).toString());
      // Indexes already renamed collect here, so each new index name is made unique against the
      // earlier ones. Each base is the new name plus an underscore and the index type code, e.g.
      // XA_42_APP gives XA_42_APP_ followed by that code.
      ArrayList<ArcInterimIndex> namedIndexes = new ArrayList<ArcInterimIndex>();
      for (ArcInterimIndex interimIndex : this.indexes) {
        String indexName = MetaUtil.createUniqueName(name, new StringBuffer().append("_").append(interimIndex.getTypeCode()).toString(),
            true, namedIndexes, 18);
        interimIndex.replaceInterimName(indexName, name);
        interimIndex.setName(indexName);
        interimIndex.setChangedItself(true);
        namedIndexes.add(interimIndex);
      }
    }
    // Every interim of the parent entity is scanned, this one included, because entity table
    // statements, default column clauses, source clauses and business rules may name any sibling
    // interim. Each touched child is marked changed so the next save writes it.
    List<ArcInterim> interims = this.getParentArcEntity().getInterims();
    for (ArcInterim interim : interims) {
      if (interim.entityTables != null) {
        MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS, new StringBuffer().append("Check for auto-update entity table statements of interim id=").append(interim.getIdAsInt()).toString());
        for (ArcEntityTable entTable : interim.entityTables) {
          entTable.replaceInterimName(oldName, name);
          entTable.setChangedItself(true);
        }
      }
      if (interim.defaultColumns != null) {
        MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS, new StringBuffer().append("Check for auto-update default column clauses of interim id=").append(interim.getIdAsInt()).toString());
        for (ArcInterimDefaultColumn defCol : interim.defaultColumns) {
          defCol.replaceInterimName(oldName, name);
          defCol.setChangedItself(true);
        }
      }
      MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS, new StringBuffer().append("Check for auto-update interim clauses of interim id=").append(interim.getIdAsInt()).toString());
      interim.replaceInterimName(oldName, name);
      if (interim.businessRules != null) {
        MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS, new StringBuffer().append("Check for auto-update business rule clauses of interim id=").append(interim.getIdAsInt()).toString());
        for (ArcInterimBusinessRule businRule : interim.businessRules) {
          businRule.replaceInterimName(oldName, name);
          businRule.setChangedItself(true);
        }
      }
    }
  }

  /**
   * Replaces the old name as an identifier in the from and where clauses. A clause is reassigned,
   * logged and the interim marked changed only when the replacement actually altered its text.
   */
  private void replaceInterimName(String oldName, String name) {
    String METHOD_NAME = "replaceInterimName";
    String PARAMETERS = new StringBuffer().append(oldName).append(", ").append(name).toString();
    String stmt = MetaUtil.replaceIdentifier(this.sourceFromClause, oldName, name, true, true);
    if (!MetaUtil.equals(stmt, this.sourceFromClause)) {
      MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS, new StringBuffer().append("auto-update from sourceFromClause: ").append(this.sourceFromClause).append(" to: ").append(stmt).append(" for interim id=").append(this.getIdAsInt()).toString());
      this.sourceFromClause = stmt;
      this.setChangedItself(true);
    }
    stmt = MetaUtil.replaceIdentifier(this.sourceWhereClause, oldName, name, true, true);
    if (!MetaUtil.equals(stmt, this.sourceWhereClause)) {
      MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS, new StringBuffer().append("auto-update sourceWhereClause from: ").append(this.sourceWhereClause).append(" to: ").append(stmt).append(" for interim id=").append(this.getIdAsInt()).toString());
      this.sourceWhereClause = stmt;
      this.setChangedItself(true);
    }
  }

  /**
   * Copies this interim under another entity. Passing false skips generating default columns,
   * since the source's own default columns are cloned below.
   */
  public ArcInterim clone(ArcEntity cloneParent) throws MetaException {
    ArcInterim clonedInterim = new ArcInterim(cloneParent, this.getName(), this.getDescription(), this.getOrder(), false);
    clonedInterim.createDefaultColumns = this.createDefaultColumns;
    clonedInterim.insertDefaultColumns = this.insertDefaultColumns;
    clonedInterim.sourceSelectClause = this.sourceSelectClause;
    clonedInterim.sourceFromClause = this.sourceFromClause;
    clonedInterim.sourceWhereClause = this.sourceWhereClause;
    clonedInterim.primaryKeyColumns = this.primaryKeyColumns;
    clonedInterim.useDistinct = this.useDistinct;
    // The source's dependents must be in memory before its child lists are walked.
    if (!this.isDependentsLoaded())
      this.loadDependents();
    clonedInterim.entityTables = new ArrayList<ArcEntityTable>();
    for (ArcEntityTable origTable : this.entityTables) {
      ArcEntityTable clonedTable = origTable.clone(cloneParent, clonedInterim);
      // An entity table clone may come back null; such tables are skipped.
      if (clonedTable != null)
        clonedInterim.entityTables.add(clonedTable);
    }
    // Default columns, rules and indexes are cloned with the new interim as parent, and their
    // return values are not kept here.
    for (ArcInterimDefaultColumn defaultCol : this.defaultColumns) {
      defaultCol.clone(clonedInterim);
    }
    for (ArcInterimBusinessRule interimCol : this.businessRules) {
      interimCol.clone(clonedInterim);
    }
    for (ArcInterimIndex interimIndex : this.indexes) {
      interimIndex.clone(clonedInterim);
    }
    // Cross-references are copied only when both entities sit under the very same product family
    // version object, compared by reference; otherwise they are dropped with a warning.
    if (this.getParentArcEntity().getSuperParentProductFamilyVersion() == cloneParent.getSuperParentProductFamilyVersion()) {
      for (ArcInterimSqlXRef xRefmapping : this.sqlXRefMappings) {
        xRefmapping.clone(clonedInterim);
      }
    } else
      MetaLogging.warn(this.getClass(), "clone", "Cannot clone interim statement xrefs from different pfv.");
    return clonedInterim;
  }

  public static ArcDbInterim getArcDbInterim() {
    if (gobjArcDbInterim == null)
      gobjArcDbInterim = new ArcDbInterim();
    return gobjArcDbInterim;
  }

  public DbObject getDbObject() {
    return getArcDbInterim();
  }

  /**
   * Loads rules, default columns, indexes and cross-references through their shared database
   * accessors and loads each cross-reference's own dependents. It then rebuilds entityTables from
   * the parent entity.
   */
  public void loadDependents() throws MetaException {
    ArcInterimBusinessRule.getArcDbBusinessRule().load(this);
    ArcInterimDefaultColumn.getArcDbDefaultColumn().load(this);
    ArcInterimIndex.getArcDbInterimIndex().load(this);
    ArcInterimSqlXRef.getArcDbInterimSqlXRef().load(this);
    for (ArcInterimSqlXRef xRef : this.sqlXRefMappings) {
      xRef.loadDependents();
    }
    this.entityTables = new ArrayList<ArcEntityTable>();
    ArrayList<ArcEntityTable> parentEntityTables = this.getParentArcEntity().getEntityTables();
    int origSize = parentEntityTables.size();
    // Walks the parent's list from the last index down and takes each table whose interim id
    // equals this id. Walking backwards keeps the loop correct even if the calls made by
    // addEntityTable shrink that list.
    for (int i = origSize - 1; i >= 0; i--) {
      ArcEntityTable entityTable = parentEntityTables.get(i);
      if (entityTable.getInterimId() != null && entityTable.getInterimId().equals(this.getId())) {
        this.addEntityTable(entityTable);
      }
    }
  }

  /**
   * Invalid interims are not saved at all; for the rest, checkValues must pass before anything is
   * written.
   */
  public void save2Db() throws MetaException {
    if (!this.isValid())
      return;
    // The changed-children flag is read before the interim itself is saved.
    boolean hasChangedChildren = this.hasChangedChildren();
    try {
      checkValues();
    } catch (MetaException e) {
      throw e;
    }
    super.save2Db();
    if (hasChangedChildren) {
      // Entity tables are saved first. If any of them had changed, the delete order of this
      // interim under its parent entity is updated in the database, and any failure there is
      // rethrown as a MetaException.
      boolean updateDeleteOrder = setDeleteOrder(this.entityTables);
      saveChangedObjects(this.entityTables);
      if (updateDeleteOrder) {
        try {
          EntityObjectsSQL.updateDeleteOrder(this.getParentArcEntity().getIdAsInt(), this.getIdAsInt());
        } catch (Exception e) {
          e.printStackTrace();
          System.out.println("In ArcInterim,error updating delete_order" + e.getMessage());
          throw new MetaException("In ArcInterim,error updating delete_order" + e.getMessage());

        }
      }
      // Each child kind is saved as its live list, then its deleted list, and the deleted list is
      // released afterwards.
      saveChangedObjects(this.businessRules);
      saveChangedObjects(this.deletedBusinessRules);
      this.deletedBusinessRules = null;
      saveChangedObjects(this.defaultColumns);
      saveChangedObjects(this.deletedDefaultColumns);
      this.deletedDefaultColumns = null;
      saveChangedObjects(this.indexes);
      saveChangedObjects(this.deletedIndexes);
      this.deletedIndexes = null;
      saveChangedObjects(this.sqlXRefMappings);
      saveChangedObjects(this.deletedSqlXRefMappings);
      this.deletedSqlXRefMappings = null;
      this.setChangedChildren(false);
    }
  }

  /**
   * Validation is skipped for deleted interims. The from and where clauses are judged empty by
   * length, so a clause of only spaces passes, while entity table statements are trimmed before
   * their check.
   */
  private void checkValues() throws MetaException {
    String tableType = "";
    if (!this.isDeleted()) {
      //test Mandatory columns:                               
      if ((this.getSourceFromClause() == null) || (this.getSourceFromClause() != null && this.getSourceFromClause().length() == 0)) {
        throw new MetaException(new StringBuffer().append("In ").append(this.getName()).append(" From clause in default Columns is mandatory").toString());
      } else if ((this.getSourceWhereClause() == null) || (this.getSourceWhereClause() != null && this.getSourceWhereClause().length() == 0)) {
        throw new MetaException(new StringBuffer().append("In ").append(this.getName()).append(" Where clause in default Columns is mandatory").toString());
      } else if (entityTables != null) {
        ArrayList<ArcEntityTable> entityTbls = this.entityTables;
        for (ArcEntityTable entityTbl : entityTbls) {
          tableType = entityTbl.getMetaTable().getTableType();
          // tables with a select count statement are not checked any further
          if (entityTbl.getSelectCountStmt() != null && (entityTbl.getSelectCountStmt() == null || entityTbl.getSelectCountStmt().trim().length() > 0)) {
            continue;
          }

          // For table type V, in any case, the insert statement is forced to 1=1 and the delete
          // statement to 1=0, whether or not they were set. Any other type with a null or blank
          // insert or delete statement makes the save fail with the interim and table names.
          if ((entityTbl.getInsertArchiveStmt() == null) || (entityTbl.getInsertArchiveStmt() != null && entityTbl.getInsertArchiveStmt().trim().length() <= 0)) {
            if ((null != tableType) && (tableType.equalsIgnoreCase("V"))) {
              if ("V".equalsIgnoreCase(tableType)) {
                entityTbl.setInsertArchiveStmt("1=1");
              }
            } else
              throw new MetaException(new StringBuffer().append("In ").append(this.getName()).append(",Insert statement is mandatory for table ").append(entityTbl.getName()).toString());
          } else {
            if ("V".equalsIgnoreCase(tableType)) {
              entityTbl.setInsertArchiveStmt("1=1");
            }
          }
          if ((entityTbl.getDeleteAppsStmt() == null) || (entityTbl.getDeleteAppsStmt() != null && entityTbl.getDeleteAppsStmt().trim().length() <= 0)) {
            if ((null != tableType) && (tableType.equalsIgnoreCase("V"))) {
              if ("V".equalsIgnoreCase(tableType)) {
                entityTbl.setDeleteAppsStmt("1=0");
              }
            } else
              throw new MetaException(new StringBuffer().append("In ").append(this.getName()).append(",Delete statement is mandatory for table ").append(entityTbl.getName()).toString());
          } else {
            if ("V".equalsIgnoreCase(tableType)) {
              entityTbl.setDeleteAppsStmt("1=0");
            }
          }

        }
      }
    }

  }

  /**
   * Marks the interim deleted and empties every child list from index 0. Entity tables go back to
   * the parent entity, while the other children are marked deleted and queued for the next save.
   */
  public void setDeleted() {
    super.setDeleted();
    if (this.entityTables != null)
      while (entityTables.size() > 0)
        removeEntityTable(0);
    if (this.defaultColumns != null)
      while (defaultColumns.size() > 0)
        removeDefaultColumn(0);
    if (this.businessRules != null)
      while (businessRules.size() > 0)
        removeBusinessRule(0);
    if (this.indexes != null)
      while (indexes.size() > 0)
        removeIndex(0);
    if (this.sqlXRefMappings != null)
      while (sqlXRefMappings.size() > 0)
        removeSqlXRef(0);
  }

  public ArrayList<ArcInterimSqlXRef> getSqlXRefMappings() {
    return sqlXRefMappings;
  }

  public void setSqlXRefMappings(ArrayList<ArcInterimSqlXRef> sqlXRefMappings) {
    this.sqlXRefMappings = sqlXRefMappings;
  }

  public String getCreateDefaultColumns() {
    return createDefaultColumns;
  }

  public void setCreateDefaultColumns(String createDefaultColumns) {
    this.createDefaultColumns = createDefaultColumns;
  }

  public String getInsertDefaultColumns() {
    return insertDefaultColumns;
  }

  public void setInsertDefaultColumns(String insertDefaultColumns) {
    this.insertDefaultColumns = insertDefaultColumns;
  }

  public ArrayList<ArcInterimBusinessRule> getBusinessRules() {
    return businessRules;
  }

  public void setBusinessRules(ArrayList<ArcInterimBusinessRule> businessRules) {
    this.businessRules = businessRules;
  }

  public String getPrimaryKeyColumns() {
    return primaryKeyColumns;
  }

  public void setPrimaryKeyColumns(String primaryKeyColumns) {
    this.primaryKeyColumns = primaryKeyColumns;
  }

  public String getSourceFromClause() {
    return sourceFromClause;
  }

  public void setSourceFromClause(String sourceFromClause) {
    this.sourceFromClause = sourceFromClause;
  }

  public String getSourceSelectClause() {
    return sourceSelectClause;
  }

  public String getSourceWhereClause() {
    return sourceWhereClause;
  }

  public void setSourceWhereClause(String sourceWhereClause) {
    this.sourceWhereClause = sourceWhereClause;
  }

  public boolean isUseDistinct() {
    return useDistinct;
  }

  public void setDistinct(boolean distinct) {
    this.useDistinct = distinct;
  }

  public ArrayList<ArcInterimDefaultColumn> getDefaultColumns() {
    return defaultColumns;
  }

  public void setDefaultColumns(ArrayList<ArcInterimDefaultColumn> defaultColumns) {
    this.defaultColumns = defaultColumns;
  }

  /**
   * Creates the list on demand and links the table to this interim. It then calls the parent
   * entity twice: once to report the table as connected and once to record it as an interim table.
   */
  public void addEntityTable(ArcEntityTable iobjEntityTable) {
    if (entityTables == null)
      entityTables = new ArrayList<ArcEntityTable>();
    iobjEntityTable.setInterim(this);
    entityTables.add(iobjEntityTable);
    this.getParentArcEntity().entityTableConnected(iobjEntityTable);
    this.getParentArcEntity().addInterimEntityTable(iobjEntityTable);
  }

  /**
   * Detaches the table: its insert, delete and select count statements are cleared, and it is
   * handed back to the parent entity as a free table. Both the table and this interim's children
   * are marked changed. Unlike the other children, it is not queued as deleted.
   */
  public void removeEntityTable(int index) {
    ArcEntityTable lobjEntityTable = entityTables.remove(index);
    lobjEntityTable.setDeleteAppsStmt(null);
    lobjEntityTable.setInsertArchiveStmt(null);
    lobjEntityTable.setSelectCountStmt(null);
    lobjEntityTable.setInterim(null);
    this.getParentArcEntity().addEntityTable(lobjEntityTable);
    this.getParentArcEntity().removeInterimEntityTable(lobjEntityTable);
    lobjEntityTable.setChangedItself(true);
    this.setChangedChildren(true);
  }

  public ArrayList<ArcEntityTable> getEntityTables() {
    return entityTables;
  }

  public void setEntityTables(ArrayList<ArcEntityTable> tables) {
    this.entityTables = tables;
  }

  /**
   * Besides storing the rule, fires a DiagramChangeEvent of create type through EventManager.
   */
  public void addBusinessRule(ArcInterimBusinessRule iobjBusinessRule) {
    if (businessRules == null)
      businessRules = new ArrayList<ArcInterimBusinessRule>();
    businessRules.add(iobjBusinessRule);
    EventManager.fireEvent(new DiagramChangeEvent(iobjBusinessRule, ModelChangeEvent.TYPE_CREATE));
  }

  /**
   * A bad index makes remove throw IndexOutOfBoundsException, and then nothing is queued or marked
   * deleted.
   */
  public void removeBusinessRule(int index) {
    if (deletedBusinessRules == null)
      deletedBusinessRules = new ArrayList<ArcInterimBusinessRule>();
    ArcInterimBusinessRule lobjBusinessRule = businessRules.remove(index);
    deletedBusinessRules.add(lobjBusinessRule);
    lobjBusinessRule.setDeleted();
  }

  public void addDefaultColumn(ArcInterimDefaultColumn iobjDefaultColumn) {
    if (defaultColumns == null)
      defaultColumns = new ArrayList<ArcInterimDefaultColumn>();
    defaultColumns.add(iobjDefaultColumn);
  }

  public void removeDefaultColumn(int index) {
    if (deletedDefaultColumns == null)
      deletedDefaultColumns = new ArrayList<ArcInterimDefaultColumn>();
    ArcInterimDefaultColumn lobjInterimDefaultColumn = defaultColumns.remove(index);
    deletedDefaultColumns.add(lobjInterimDefaultColumn);
    lobjInterimDefaultColumn.setDeleted();
  }

  public void addIndex(ArcInterimIndex iobjArcInterimIndex) {
    if (indexes == null)
      indexes = new ArrayList<ArcInterimIndex>();
    indexes.add(iobjArcInterimIndex);
  }

  public void removeIndex(int index) {
    if (deletedIndexes == null)
      deletedIndexes = new ArrayList<ArcInterimIndex>();
    ArcInterimIndex lobjIndex = indexes.remove(index);
    deletedIndexes.add(lobjIndex);
    lobjIndex.setDeleted();
  }

  public void addSqlXRef(ArcInterimSqlXRef iobjSqlXRef) {
    if (sqlXRefMappings == null)
      sqlXRefMappings = new ArrayList<ArcInterimSqlXRef>();
    sqlXRefMappings.add(iobjSqlXRef);
  }

  public void removeSqlXRef(int index) {
    if (deletedSqlXRefMappings == null)
      deletedSqlXRefMappings = new ArrayList<ArcInterimSqlXRef>();
    ArcInterimSqlXRef lobjXRefMappings = sqlXRefMappings.remove(index);
    deletedSqlXRefMappings.add(lobjXRefMappings);
    lobjXRefMappings.setDeleted();
  }

  public ArrayList<ArcInterimIndex> getIndexes() {
    return indexes;
  }

  public void setIndexes(ArrayList<ArcInterimIndex> indexes) {
    this.indexes = indexes;
  }

  /**
   * True once entityTables exists; see the field comment for when that happens.
   */
  public boolean isDependentsLoaded() {
    return entityTables != null;
  }


  /**
   * Default columns come first, then business rules, each in list order; getAllColumnNames keeps
   * that same order.
   */
  public List<IColumn> getColumns() {
    ArrayList<IColumn> allColumns = new ArrayList<IColumn>();
    allColumns.addAll(this.getDefaultColumns());
    allColumns.addAll(this.getBusinessRules());
    return allColumns;
  }

  public Integer getTypeId() {
    return DIAGRAM_TYPE;
  }

  public List<String> getAllColumnNames() {
    ArrayList<String> allColumnNames = new ArrayList<String>();
    for (IColumn column : this.getColumns()) {
      allColumnNames.add(column.getName());
    }
    return allColumnNames;
  }

  /**
   * Joins the names of the primary key default columns with a comma and a space, and fails when
   * none is marked. It then drops all existing indexes and creates index number 1 as a unique
   * index on those columns. E.g. interim XA_42_APP with keys ID and ORG gets CREATE UNIQUE INDEX
   * XA_42_APP_U1 ON XA_42_APP(ID, ORG), followed by the storage clause.
   */
  public void generateIndex() throws MetaException {
    String pkColumnNames = "";
    for (ArcInterimDefaultColumn col : this.defaultColumns) {
      if (col.isPrimaryKey()) {
        if (pkColumnNames.length() > 0)
          pkColumnNames += ", ";
        pkColumnNames += col.getName();
      }
    }
    if (pkColumnNames.length() == 0)
      throw new MetaException("You must define at least one default column as primary key.");
    while (this.indexes.size() > 0)
      this.removeIndex(0);
    ArcInterimIndex defaultIndex = new ArcInterimIndex(this, 1);
    defaultIndex.setCreateIndexStmt("CREATE UNIQUE INDEX " + this.getName() + "_U1 ON " + this.getName() + "(" + pkColumnNames + ") " + "PCTFREE 5 STORAGE (INITIAL 1M NEXT 5M PCTINCREASE 0)");
  }

  /**
   * Distinct update subset numbers of the business rules, kept in ascending order by the TreeSet.
   */
  public TreeSet<Integer> getOrderedUpdateSubsets() {
    TreeSet<Integer> updateSubsetIntegers = new TreeSet<Integer>();
    for (ArcInterimBusinessRule busRule : this.businessRules) {
      updateSubsetIntegers.add(new Integer(busRule.getUpdateSubSet()));
    }
    return updateSubsetIntegers;
  }

  /**
   * The same subsets with a null entry put in front; rules with subsets 3, 1 and 3 give [null, 1,
   * 3].
   */
  public List<Integer> getAllUpdateSubsets() {
    ArrayList<Integer> all = new ArrayList<Integer>(this.getOrderedUpdateSubsets());
    all.add(0, null);
    return all;
  }

  public String generateInterimCloneDesc(String originalDesc, String entityId) {
    return null;
  }

  /**
   * For a name of the form X, then A or C, five digits, an underscore and the rest: the letter
   * becomes C for a negative parent id or A otherwise, and the digits become the absolute parent
   * id padded with zeros. XA00123_FOO under entity -42 becomes XC00042_FOO. An id longer than five
   * digits replaces the five digits with all of its digits.
   */
  public String generateInterimCloneName(String origInterimName) {
    if (origInterimName.matches("[X|x][a|A|c|C][0-9]{5}_[a-zA-Z_0-9]*")) {
      StringBuilder name = new StringBuilder(origInterimName);
      name.replace(1, 2,
          this.getParentArcEntity().getIdAsInt() < 0 ? "C" : "A");
      StringBuilder entIdStr = new StringBuilder(5);
      entIdStr.append(Math.abs(this.getParentArcEntity().getIdAsInt()));
      while (entIdStr.length() < 5) {
        entIdStr.insert(0, "0");
      }
      name.replace(2, 7, entIdStr.toString());
      return name.toString();
    } else if (origInterimName.matches("[X|x][a|A|c|C]_[0-9]+_[a-zA-Z_0-9]*")) {
      StringBuilder name = new StringBuilder(origInterimName);
      name.replace(1, 2,
          this.getParentArcEntity().getIdAsInt() < 0 ? "C" : "A");
      StringBuilder entIdStr = new StringBuilder(5);
      entIdStr.append(Math.abs(this.getParentArcEntity().getIdAsInt()));
      String xac = name.substring(0, 2);
      String appName = name.substring(name.lastIndexOf("_"));
      return xac + "_" + entIdStr.toString() + appName;
    } else {
      // Any other name falls back to a freshly generated name.
      MetaLogging.warn(this.getClass(), "generateInterimCloneName", "interim name (" + origInterimName + ") does not match default pattern. Use default name instead.");
      return ArcInterim.generateInterimName(this.getParentArcEntity());
    }
  }

  /**
   * Builds a base of XC_ for a negative entity id or XA_ otherwise, then the unpadded absolute id,
   * an underscore and up to eight leading characters of the application name, cut at its first
   * non-word character. The base is passed with the entity's interims and 18 to
   * MetaUtil.createUniqueName. Id -7 and application Order Mgmt give the base XC_7_Order.
   */
  public static String generateInterimName(ArcEntity parentEntity) {
    StringBuilder entIdStr = new StringBuilder(5);
    entIdStr.append(Math.abs(parentEntity.getIdAsInt()));
    String appName = parentEntity.getSuperParentApplication().getName().trim();
    String[] appParts = appName.split("[^a-zA-Z_0-9]");
    String appNamePart = appParts[0].substring(0, Math.min(appParts[0].length(), 8));
    String prefix = (parentEntity.getIdAsInt() < 0) ? "XC_" : "XA_";
    String nameBase = prefix + entIdStr + "_" + appNamePart;
    return MetaUtil.createUniqueName(nameBase, null, true, parentEntity.getInterims(), 18);
  }

  /**
   * Case-insensitive lookup that returns the first matching default column, or null when none
   * matches.
   */
  public ArcInterimDefaultColumn getDefaultColumnByName(
      String defColumnName) {
    for (ArcInterimDefaultColumn interimColumn : this.getDefaultColumns()) {
      if (interimColumn.getName().equalsIgnoreCase(defColumnName))
        return interimColumn;
    }
    return null;
  }

  public String toString() {
    // Appends the description after a space only when it is non-empty, e.g. XA_7_APP Orders.
    return this.getName() + ((this.getDescription() != null && this.getDescription().length() != 0) ? (" " + this.getDescription()) : "");
  }

  public String getMetaTreeName() {
    return super.getMetaTreeName() + ((this.getDescription() != null && this.getDescription().length() != 0) ? (" " + this.getDescription()) : "");
  }

  /**
   * Compares this object with the specified object for order.
   * <p/>
   * Parameters:
   * o the ModelObject to be compared.
   * Return Value:
   * a negative integer, zero, or a positive integer
   * as this object is less than, equal to, or greater than the specified object.
   **/
  public int compareTo(Object o) {
    // Orders by name only; a null name sorts first and yields -1, even against another null name.
    if (!(o instanceof ModelObject)) {
      throw new ClassCastException("Not a ModelObject!");
    }
    if (this.getName() == null) {
      return -1;
    }
    return this.getName().compareTo(((ModelObject) o).getName());
  }

  /**
   * Returns true as soon as any non-null table in the list reports a change. It sets nothing
   * itself; its result only decides whether save2Db updates the delete order.
   */
  private boolean setDeleteOrder(ArrayList<ArcEntityTable> enTabls) {
    boolean updateOrder = false;
    if (enTabls != null) {
      for (ModelObject mo : enTabls) {
        if (mo != null && mo.isChanged()) {
          updateOrder = true;
          break;
        }
      }
    }
    return updateOrder;
  }


  /**
   * Disables the parent entity's steps whose names match, ignoring case, dropping, creating or
   * inserting into the interim table; other steps keep their state.
   */
  public void disableSteps() {
    ArrayList<ArcEntityStep> steps = getParentArcEntity().getSteps();
    for (ArcEntityStep step : steps) {
      String stepName = step.getName();
      if (stepName.equalsIgnoreCase("DROP INTERIM TABLE") || stepName.equalsIgnoreCase("CREATE INTERIM TABLE")
          || stepName.equalsIgnoreCase("INSERT INTO INTERIM TABLE")) {
        step.setEnabled(false);
      }
    }
  }
}
