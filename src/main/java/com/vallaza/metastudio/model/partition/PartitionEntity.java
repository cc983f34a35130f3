package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntity;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MessageEvent;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.Entity;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SecurityElementType;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PartitionEntity extends Entity {
  public static final String PARTITION_ONLY_ENTITY = "C";

  /**
   * One database accessor shared by all partition entities, created on the first call.
   */
  public static PartitionDbEntity getPartitionDbEntity() {
    if (gobjPartitionDbEntity == null) {
      gobjPartitionDbEntity = new PartitionDbEntity();
    }
    return gobjPartitionDbEntity;
  }

  private static PartitionDbEntity gobjPartitionDbEntity = null;

  public static final String XML_ARCHIVE_ENTITY = "B";
  public static final String XML_ENTITY = "X";

  private List<PartitionEntityBusinessRule> businessRules = new ArrayList<PartitionEntityBusinessRule>();

  private List<PartitionEntityBusinessRule> deletedBusinessRules = new ArrayList<PartitionEntityBusinessRule>();

  private List<PartitionEntityRefTable> deletedEntityRefTables;

  private List<PartitionEntityTable> deletedEntityTables;

  private List<PartitionInterim> deletedInterims;

  private List<PartitionEntityParameter> deletedParameters;

  private List<PartitionEntityConstraint> deletedPartitionEntityConstraints = new ArrayList<PartitionEntityConstraint>();
  private List<PartitionEntityDimensions> deletedPartitionEntityDimensions = new ArrayList<PartitionEntityDimensions>();

  private List<PartitionEntityStep> deletedSteps;

  private List<PartitionAdditionalDrivingTbl> delPartitionAdditionalDrivingTbls = new ArrayList<PartitionAdditionalDrivingTbl>();

  private PartitionEntity embeddedPartitionEntity;

  private long entityDrivingTableId;

  // displayed entity reference tables
  private List<PartitionEntityRefTable> entityRefTables = new ArrayList<PartitionEntityRefTable>();

  private List<PartitionEntityTable> entityTables;

  private String entityType;

  private Boolean excludeFromRestore;

  public List<PartitionEntityTable> interimEntityTables;

  private List<PartitionInterim> interims;

  private Integer legalHoldCount;

  private List<PartitionEntityParameter> parameters;

  private List<PartitionAdditionalDrivingTbl> partitionAdditionalDrivingTbls = new ArrayList<PartitionAdditionalDrivingTbl>();

  private List<PartitionEntityConstraint> partitionEntityConstraints = new ArrayList<PartitionEntityConstraint>();
  private List<PartitionEntityDimensions> partitionEntityDimensions = new ArrayList<PartitionEntityDimensions>();

  private List<PartitionEntityStep> steps;

  // additional driving table for this entity
  private List<PartitionAdditionalDrivingTbl> drivingTables;

  private boolean fromPartitionTree = false;

  private List<PartitionHDMLookup> indexUsageOptions;

  /**
   * Load details for entity
   * 
   * @param parent
   *          Application parent
   * @param id
   * @param applicationId
   * @param name
   * @param description
   */
  public PartitionEntity(Application parent, long id, String name, String description, Boolean excludeFromRestore,
      long entityDrivingTableId, long applicationId) {
    // Load constructor. Entity tables, parameters, steps and reference tables stay null until they
    // are loaded or added. The entity registers with its parent and computes its blocked state
    // after its own fields are set.
    super(parent, id, name, description);
    this.excludeFromRestore = excludeFromRestore;
    this.entityDrivingTableId = entityDrivingTableId;

    parent.addPartitionEntity(this);
    setBlocked(checkBlockCondition());
  }

  public List<PartitionHDMLookup> getIndexUsageOptions() {
    return indexUsageOptions;
  }

  public void setIndexUsageOptions(List<PartitionHDMLookup> indexUsageOptions) {
    this.indexUsageOptions = indexUsageOptions;
  }

  public List<PartitionHDMLookup> getIndexUniquenessOptions() {
    return indexUniquenessOptions;
  }

  public void setIndexUniquenessOptions(List<PartitionHDMLookup> indexUniquenessOptions) {
    this.indexUniquenessOptions = indexUniquenessOptions;
  }

  private List<PartitionHDMLookup> indexUniquenessOptions;

  /**
   * Load details for entity
   * 
   * @param parent
   *          Application parent
   * @param id
   * @param applicationId
   * @param name
   * @param description
   */
  public PartitionEntity(Application parent, long id, String name, String description, long entityDrivingTableId,
      long applicationId) {
    // Like the constructor above, but excludeFromRestore stays null and the blocked state is not
    // computed.
    super(parent, id, name, description);

    this.entityDrivingTableId = entityDrivingTableId;

    parent.addPartitionEntity(this);
  }

  /**
   * <p>
   * Constructor for Entity.
   * </p>
   * 
   * @param parent the parent application of this entity object
   * @param name entity name
   * @param description entity description
   * @param entityType metadata entity type
   * @throws com.vallaza.metastudio.util.MetaException if any.
   */
  public PartitionEntity(Application parent, String name, String description, String entityType) throws MetaException {
    // Create constructor. singleCreateInDb writes the new row before the empty child lists are
    // made and before the entity is registered with its parent.
    super(parent, name, description);
    this.entityType = entityType;
    singleCreateInDb();
    parameters = new ArrayList<PartitionEntityParameter>();
    entityTables = new ArrayList<PartitionEntityTable>();
    steps = new ArrayList<PartitionEntityStep>();
    entityRefTables = new ArrayList<PartitionEntityRefTable>();

    parent.addPartitionEntity(this);
    setBlocked(checkBlockCondition());
  }

  /**
   * <p>
   * addBusinessRule.
   * </p>
   * 
   * @param iobjBusinessRule a {@link PartitionEntityBusinessRule} object.
   */
  public void addBusinessRule(PartitionEntityBusinessRule iobjBusinessRule) {
    if (businessRules == null) {
      businessRules = new ArrayList<PartitionEntityBusinessRule>();
    }
    businessRules.add(iobjBusinessRule);
    System.out.println("BusinessRule Size " + businessRules.size());
  }

  private int addBusinessRulesSteps(PartitionStep stepType, int stepNr, PartitionInterim interim) {
    // When stepType is null or the interim has no business rules, nothing is added and stepNr
    // comes back unchanged. Otherwise one step is made per ordered update subset, in that order,
    // each tagged with its subset id.
    if ((stepType != null) && (interim.getBusinessRules() != null)) {
      for (Integer oIntSubsetId : interim.getOrderedUpdateSubsets()) {
        PartitionEntityStep step = createStepWithDefaultAttributes(stepNr++, stepType, interim);
        step.setUpdateSubsetId(oIntSubsetId);
      }
    }
    return stepNr;
  }

  /**
   * <p>
   * addEntityDimensions.
   * </p>
   * 
   * @param iobjEntityDimensions a {@link PartitionEntityDimensions} object.
   */
  public void addEntityDimensions(PartitionEntityDimensions iobjEntityDimensions) {
    if (partitionEntityDimensions == null) {
      partitionEntityDimensions = new ArrayList<PartitionEntityDimensions>();
    }
    partitionEntityDimensions.add(iobjEntityDimensions);
  }

  /**
   * <p>
   * addEntityRefTable.
   * </p>
   * 
   * @param iobjEntityRefTable a {@link PartitionEntityRefTable} object.
   */
  public void addEntityRefTable(PartitionEntityRefTable iobjEntityRefTable) {
    if (entityRefTables == null) {
      entityRefTables = new ArrayList<PartitionEntityRefTable>();
    }
    entityRefTables.add(iobjEntityRefTable);
  }

  /**
   * <p>
   * addEntityRefTableOld.
   * </p>
   * 
   * @param iobjEntityRefTable a {@link PartitionEntityRefTable} object.
   */
  public void addEntityRefTableOld(PartitionEntityRefTable iobjEntityRefTable) {
    // Reference tables without an id are ignored.
    if (iobjEntityRefTable.getId() == null) {
      return;
    }
    if (entityRefTables == null) {
      entityRefTables = new ArrayList<PartitionEntityRefTable>();
    }
    entityRefTables.add(iobjEntityRefTable);
  }

  /**
   * <p>
   * addEntityTable.
   * </p>
   * 
   * @param iobjEntityTable a {@link PartitionEntityTable} object.
   */
  public void addEntityTable(PartitionEntityTable iobjEntityTable) {
    // Tables without a name are ignored. A ModelChangeEvent is fired after each add.
    if (iobjEntityTable.getName() == null) {
      return;
    }
    if (entityTables == null) {
      entityTables = new ArrayList<PartitionEntityTable>();
    }
    entityTables.add(iobjEntityTable);
    updateTableList(iobjEntityTable);
  }

  /**
   * <p>
   * addInterim.
   * </p>
   * 
   * @param iobjPartitionInterim a {@link PartitionInterim} object.
   */
  public void addInterim(PartitionInterim iobjPartitionInterim) {
    addChild(iobjPartitionInterim);
    if (interims == null) {
      interims = new ArrayList<PartitionInterim>();
    }
    interims.add(iobjPartitionInterim);
  }

  /**
   * <p>
   * addInterimEntityTable.
   * </p>
   * 
   * @param iobjEntityTable a {@link PartitionEntityTable} object.
   */
  public void addInterimEntityTable(PartitionEntityTable iobjEntityTable) {
    if (interimEntityTables == null) {
      interimEntityTables = new ArrayList<PartitionEntityTable>();
    }
    interimEntityTables.add(iobjEntityTable);
  }

  /**
   * @param reverse true if interim list shall be processed in reversed order
   */
  private int addInterimsEntityTablesSteps(PartitionStep stepType, int stepNr, boolean reverse) {
    // Creates one step per interim entity table, numbered consecutively from stepNr, and returns
    // the next free number. With two interims holding 2 and 1 tables and stepNr 1, steps 1 to 3
    // are created and 4 is returned. With reverse set, both the interims and each interim's tables
    // are walked last to first.
    if ((stepType != null) && (getInterims() != null)) {
      for (int i = 0; i < getInterims().size(); i++) {
        int interimIndex = reverse ? getInterims().size() - 1 - i : i;
        PartitionInterim interim = getInterims().get(interimIndex);
        if (interim.getEntityTables() != null) {
          // Sorts the interim's own table list in place by natural order, so later callers see the
          // new order too. The reverse walk therefore runs in descending order.
          Collections.sort(interim.getEntityTables());
          for (int j = 0; j < interim.getEntityTables().size(); j++) {
            int entityTableIndex = reverse ? interim.getEntityTables().size() - 1 - j : j;
            PartitionEntityTable entityTable = interim.getEntityTables().get(entityTableIndex);
            String tableType = entityTable.getMetaTable().getTableType();
            try {
              // A table of type V gets a step only when stepType is the step with id 100. For any
              // other step type the table is skipped and takes no number. If that lookup fails,
              // the error is logged and the table gets a step anyway.
              PartitionStep insertStepType = PartitionStep.getStepById(100L);
              if ("V".equalsIgnoreCase(tableType) && !insertStepType.equals(stepType)) {
                continue;
              }
            } catch (MetaException e) {
              MetaLogging.error(PartitionEntity.class, "addInterimsEntityTablesSteps", "PartitionStep, int, boolean", e);
              e.printStackTrace();
            }
            PartitionEntityStep step = createStepWithDefaultAttributes(stepNr++, stepType, interim);
            step.setEntityTable(entityTable);
          }
        }
      }
    }
    return stepNr;
  }

  /**
   * @param nestedStepType null if no nested steps have to generated
   */
  private int addInterimsSteps(PartitionStep stepType, int stepNr, PartitionStep nestedStepType) {
    // One step per interim, each followed directly by its business-rule steps when nestedStepType
    // is set. For an interim with two ordered update subsets, starting at 5, the interim step is
    // 5, the subset steps are 6 and 7, and 8 is returned.
    if ((stepType != null) && (getInterims() != null)) {
      for (PartitionInterim interim : getInterims()) {
        createStepWithDefaultAttributes(stepNr++, stepType, interim);
        if (nestedStepType != null) {
          stepNr = addBusinessRulesSteps(nestedStepType, stepNr, interim);
        }
      }
    }
    return stepNr;
  }

  /**
   * <p>
   * addParameter.
   * </p>
   * 
   * @param iobjParameter a {@link PartitionEntityParameter} object.
   */
  public void addParameter(PartitionEntityParameter iobjParameter) {
    if (parameters == null) {
      parameters = new ArrayList<PartitionEntityParameter>();
    }
    parameters.add(iobjParameter);
  }

  /**
   * <p>
   * addPartitionAddtnlDrivingTable.
   * </p>
   * 
   * @param iobjAddDrvngTable a {@link PartitionAdditionalDrivingTbl} object.
   */
  public void addPartitionAddtnlDrivingTable(PartitionAdditionalDrivingTbl iobjAddDrvngTable) {
    if (partitionAdditionalDrivingTbls == null) {
      partitionAdditionalDrivingTbls = new ArrayList<PartitionAdditionalDrivingTbl>();
    }
    partitionAdditionalDrivingTbls.add(iobjAddDrvngTable);
  }

  /**
   * <p>
   * addPartitionEntityConstraint.
   * </p>
   * 
   * @param entityConstraint a {@link PartitionEntityConstraint} object.
   */
  public void addPartitionEntityConstraint(PartitionEntityConstraint entityConstraint) {
    if (partitionEntityConstraints == null) {
      partitionEntityConstraints = new ArrayList<PartitionEntityConstraint>();
    }
    partitionEntityConstraints.add(entityConstraint);
  }

  /**
   * <p>
   * addStep.
   * </p>
   * 
   * @param iobjStep a {@link PartitionEntityStep} object.
   */
  public void addStep(PartitionEntityStep iobjStep) {
    if (steps == null) {
      steps = new ArrayList<PartitionEntityStep>();
    }
    steps.add(iobjStep);
  }

  /**
   * Add a new table
   * 
   * @param table table to add
   */
  @Override
  public void addTable(Table table) {
    entityTables.size();
    try {
      // The new entity table takes the source table's name as both alias and entity table name,
      // and it is marked changed. A MetaException is logged and swallowed, so the caller gets no
      // sign of failure.
      PartitionEntityTable partitionEntityTable = new PartitionEntityTable(this, table);
      partitionEntityTable.setTableAlias(table.getName());
      partitionEntityTable.setEntityTableName(table.getName());
      partitionEntityTable.setChangedItself(true);

    } catch (MetaException e) {
      MetaLogging.error(getClass(), "addTable", e);
      e.printStackTrace();
    }

  }

  /**
   * <p>
   * addXMLEntityConstraint. Does nothing.
   * </p>
   * 
   * @param iobjEntityConstraint a {@link PartitionEntityConstraint} object.
   */
  public void addXMLEntityConstraint(PartitionEntityConstraint iobjEntityConstraint) {
  }

  /**
   * Clone entity definition.
   * 
   * @return a new clone Entity
   * @param cloneParent a {@link Application} object.
   * @throws com.vallaza.metastudio.util.MetaException if any.
   */
  public PartitionEntity clone(Application cloneParent) throws MetaException {
    // The original keeps its name when it is cloned into a different product family version that
    // has no entity of that name yet. Otherwise a CopyOf name, capped at 13 characters, is built
    // against the target application's partition entities.
    ProductFamilyVersion origPFV = getSuperParentProductFamilyVersion();
    ProductFamilyVersion clonePFV = cloneParent.getParentProductFamilyVersion();

    // Both sides are loaded first. The collections copied below and the name check against
    // cloneParent depend on loaded dependents.
    if (!isDependentsLoaded()) {
      loadDependents();
    }
    if (!cloneParent.isDependentsLoaded()) {
      cloneParent.loadDependents();
    }

    String cloneName = null;
    if ((origPFV != clonePFV) && (cloneParent.getEntityByName(getName()) == null)) {
      cloneName = getName();
    }
    else {
      cloneName = createCloneName(cloneParent, this, 13);
    }
    // This constructor writes the new row through singleCreateInDb and registers the clone with
    // cloneParent before any child is cloned into it.
    PartitionEntity clonedEntity = new PartitionEntity(cloneParent, cloneName, getDescription(), getEntityType());

    System.out.println("Cloned Entity Id :" + clonedEntity.getId());

    clonedEntity.excludeFromRestore = this.excludeFromRestore;
    clonedEntity.entityDrivingTableId = this.entityDrivingTableId;
    for (PartitionInterim interim : getInterims()) {
      interim.clone(clonedEntity);
    }
    // The clone starts with an empty entity-table list before the original's tables are cloned
    // into it.
    clonedEntity.entityTables = new ArrayList<PartitionEntityTable>();
    clonedEntity
        .setIndexUsageOptions(PartitionHDMLookup.getPartitionDbHDMLookup().loadLookups("OPTZ_IDX_USAGE_OPTIONS"));

    for (PartitionEntityTable table : entityTables) {
      table.clone(clonedEntity, null);
    }

    for (PartitionAdditionalDrivingTbl addnDrivingTbl : partitionAdditionalDrivingTbls) {
      addnDrivingTbl.clone(clonedEntity);
    }

    for (PartitionEntityBusinessRule businessRule : businessRules) {
      businessRule.clone(clonedEntity);
    }
    for (PartitionEntityConstraint constraint : partitionEntityConstraints) {
      constraint.clone(clonedEntity);
    }
    for (PartitionEntityDimensions dimension : partitionEntityDimensions) {
      dimension.clone(clonedEntity);
    }

    // Both flags are set so that the next save2Db writes the clone and all of its cloned children.
    clonedEntity.setChangedItself(true);
    clonedEntity.setChangedChildren(true);
    return clonedEntity;
  }

  /**
   * Create a unique name to clone an object. The siblings are the children of cloneParent, or its partition
   * entities if obj is a partition entity.
   * 
   * @param cloneParent parent of obj
   * @param obj object to clone
   * @param maxLength maximum length for the clone name
   * @return a new clone name
   * @throws com.vallaza.metastudio.util.MetaException if any.
   */
  public static String createCloneName(ModelObject cloneParent, ModelObject obj, int maxLength) throws MetaException {
    String PREFIX = "CopyOf";
    String cloneName;
    // A name that already starts with "CopyOf" is not prefixed again. Cloning "CopyOfX" therefore
    // starts from "CopyOfX", and the counter makes it unique.
    if ((obj.getName().length() >= PREFIX.length()) && obj.getName().substring(0, PREFIX.length()).equals(PREFIX)) {
      cloneName = obj.getName();
    }
    else {
      cloneName = PREFIX + obj.getName();
    }
    if (!cloneParent.isDependentsLoaded()) {
      cloneParent.loadDependents();
    }
    List<? extends ModelObject> childList = cloneParent.getChildren();
    // For a partition entity the siblings are the application's partition entities, not its model
    // children. This assumes cloneParent is an Application.
    if (obj instanceof PartitionEntity) {
      childList = ((Application)cloneParent).getPartitionEntities();
    }
    return createUniqueName(cloneName, null, false, childList, maxLength);
  }

  /**
   * Create a name that is unique among the given siblings, appending a counter if needed.
   * 
   * @param baseName base part of the name
   * @param suffix suffix for the name
   * @param numberRequired a boolean.
   * @param siblings the siblings (=children of parent)
   * @param maxLength a int.
   * @return a new unique clone name
   */
  public static String createUniqueName(String baseName, String suffix, boolean numberRequired,
      Collection<? extends ModelObject> siblings, int maxLength) {
    // The suffix is never shortened; only the base is cut to fit. So the suffix must not be longer
    // than maxLength. A null suffix counts as empty.
    StringBuilder preName = new StringBuilder(baseName);
    if (suffix == null) {
      suffix = "";
    }
    if ((preName.length() + suffix.length()) > maxLength) {
      preName.delete(maxLength - suffix.length(), preName.length());
    }
    String name = preName.toString() + suffix;
    int counter = 0;

    // With numberRequired the first candidate already ends in "1", and the base loses one
    // character if that would exceed maxLength. For example, "ABC" with maxLength 3 becomes "AB1".
    // If "AB1" is taken, the loop goes on with "AB2".
    if (numberRequired) {
      if ((name.length() + 1) > maxLength) {
        preName.delete(preName.length() - 1, preName.length());
        name = preName.toString() + suffix;
      }
      name = name + "1";
      counter++;
    }

    // Example with baseName "CopyOfOrders", no suffix and maxLength 13. If a sibling already has
    // that name, counter 1 gives 12 + 1 = 13 characters, so the name is "CopyOfOrders1", then
    // "CopyOfOrders2", and so on. At counter 10 the size would be 14, so one character is cut from
    // preName and the name becomes "CopyOfOrder10". The cut stays for all later counters.
    while (!MetaUtil.checkName(name, siblings, null, null)) {
      counter++;
      int newNameSize = preName.length() + suffix.length() + String.valueOf(counter).length();
      if (newNameSize > maxLength) {
        preName.delete(preName.length() - (newNameSize - maxLength), preName.length());
      }
      name = preName.toString() + suffix + counter;
    }
    return name;
  }

  private PartitionEntityStep createStepWithDefaultAttributes(int order, PartitionStep stepType, PartitionInterim interim) {
    // Every generated step starts enabled and is bound to this entity, its step type and its
    // interim.
    PartitionEntityStep step = new PartitionEntityStep(this, order);
    step.setStep(stepType);
    step.setInterim(interim);
    step.setEnabled(true);
    return step;
  }

  public void deleteRefTblConstraint(PartitionEntityRefTable refTable, PartitionEntityConstraint constraint) {
    // The constraint is removed from the reference table by its position there, then from this
    // entity's list.
    ArrayList<PartitionEntityConstraint> constraints = refTable.getPartitionEntityConstraints();
    refTable.removeXMLConstraint(constraints.indexOf(constraint));
    partitionEntityConstraints.remove(constraint);

  }

  /**
   * entity table is changed after being connected
   * 
   * @param iobjEntityTable Description of the Parameter
   */
  public void entityTableConnected(PartitionEntityTable iobjEntityTable) {
    // Only removes the table from the list. Unlike removeEntityTable, it is not recorded in the
    // deleted list and not marked deleted.
    entityTables.remove(iobjEntityTable);
  }

  /**
   * entity table is changed after being disconnected
   * 
   * @param iobjEntityTable the entity table
   */
  public void entityTableDisconnected(PartitionEntityTable iobjEntityTable) {
    // The table is added back only when it still has a meta table and no table with the same name
    // and schema exists in the entity or its interims. Otherwise it is removed and marked deleted.
    if (iobjEntityTable.getMetaTable() != null
        && getEntityTableByNameAll(iobjEntityTable.getName(), iobjEntityTable.getSchemaName()) == null) {
      addEntityTable(iobjEntityTable);
    }
    else {
      removeEntityTable(iobjEntityTable, false);
    }
  }

  /**
   * extract the meta tables of the given entity tables
   * 
   * @param collEntityTables entity tables
   * @param tableSet receives the distinct meta tables
   */
  private void extractTablesToSet(Collection<PartitionEntityTable> collEntityTables, TreeSet<Table> tableSet) {
    // Each entity table is loaded first. A load failure is printed, and the table is still
    // examined. The TreeSet keeps one meta table per ordering key, and each meta table is linked
    // back to the entity table it was reached through.
    if (collEntityTables != null) {
      for (PartitionEntityTable entityTable : collEntityTables) {
        try {
          entityTable.loadDependents();
        }
        catch (MetaException e) {
          e.printStackTrace();
        }
        if (entityTable.getMetaTable() != null) {
          Table tempTbl = entityTable.getMetaTable();
          tempTbl.setPartitionEntityTbl(entityTable);
          tableSet.add(entityTable.getMetaTable());
        }
      }
    }
  }

  /**
   * Generates no steps; any existing steps are left as they are.
   */
  public void generateSteps() throws MetaException {
  }

  public void generateStepsForVirtualView() throws MetaException {
    // Existing steps are removed through removeStep, so they go to the deleted list and are marked
    // deleted rather than simply dropped. Numbering restarts at 1, and every interim table, type V
    // included, gets a step of the type with id 100.
    if (this.steps == null) {
      this.steps = new ArrayList<PartitionEntityStep>();
    }
    while (this.steps.size() > 0) {
      removeStep(0);
    }
    int stepNr = 1;
    PartitionStep stepType = PartitionStep.getStepById(100L);
    stepNr = addInterimsEntityTablesSteps(stepType, stepNr, false);
  }

  /**
   * Get all connected entity tables of this entity.
   * 
   * @return collection of connected entity tables.
   */
  public Collection<PartitionEntityTable> getAllConnectedEntityTables() {

    // Returns a new list, empty when no entity tables are set. Changing it does not change the
    // entity.
    ArrayList<PartitionEntityTable> allEntityTables = new ArrayList<PartitionEntityTable>();
    if (getEntityTables() != null) {
      allEntityTables.addAll(getEntityTables());
    }

    return allEntityTables;
  }

  /**
   * getAllEntityTables.
   * </p>
   * 
   * @return all entity tables
   */
  public List<PartitionEntityTable> getAllEntityTables() {
    return entityTables;
  }


  /**
   * <p>
   * getAllLovs.
   * </p>
   * 
   * @return a list of all LOVs
   */
  public ArrayList<Lov> getAllLovs() {
    ArrayList<Lov> lovs = new ArrayList<Lov>();
    // The list always starts with null, followed by the product's LOVs and then, when a platform
    // version exists, the platform's LOVs. Codes 3 and 0 are fetched in that order each time.
    lovs.add(null);
    ProductFamilyVersion parentVersion = this.getSuperParentProductFamilyVersion();
    lovs.addAll(parentVersion.getLovsForProduct(3));
    lovs.addAll(parentVersion.getLovsForProduct(0));
    Model pModel = parentVersion.getParentProductFamily().getParentModel();
    ProductFamilyVersion platformVersion = ProductFamilyVersion.getPlatformProductFamilyVersion(pModel);
    if (platformVersion != null) {
      lovs.addAll(platformVersion.getLovsForProduct(3));
      lovs.addAll(platformVersion.getLovsForProduct(0));
    }
    return lovs;
  }

  /**
   * <p>
   * getAllSecurityGroups.
   * </p>
   * 
   * @return a list of all security groups
   */
  public List<SecurityElementType> getAllSecurityGroups() {
    List<SecurityElementType> allSecurityGroups = (List<SecurityElementType>)getSuperParentProductFamilyVersion()
        .getParentProductFamily().getSecurityElementTypes().clone();
    // A null entry is put at position 0, ahead of the family's security element types.
    allSecurityGroups.add(0, null);
    return allSecurityGroups;
  }

  /**
   * <p>
   * getBusinessRules.
   * </p>
   * 
   * @return business rules
   */
  public List<PartitionEntityBusinessRule> getBusinessRules() {
    return businessRules;
  }

  @Override
  public DbObject getDbObject() {
    return getPartitionDbEntity();
  }

  /**
   * <p>
   * Getter for the field <code>deletedBusinessRules</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityBusinessRule> getDeletedBusinessRules() {
    return deletedBusinessRules;
  }

  /**
   * <p>
   * Getter for the field <code>deletedPartitionEntityDimensions</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityDimensions> getDeletedPartitionEntityDimensions() {
    return deletedPartitionEntityDimensions;
  }

  /**
   * <p>
   * Getter for the field <code>delPartitionAdditionalDrivingTbls</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionAdditionalDrivingTbl> getDelPartitionAdditionalDrivingTbls() {
    return delPartitionAdditionalDrivingTbls;
  }

  /**
   * getDistinctEntityTables.
   * </p>
   * 
   * @return all distinct tables connected to the entity tables
   */
  public Collection<Table> getDistinctEntityTables() {
    Collection<Table> tables = new ArrayList<Table>();

    // Unlike getTables, this keeps first-seen order, uses equals for distinctness and does not
    // load the entity tables. A missing meta table appears once, as null.
    for (PartitionEntityTable entityTable : entityTables) {
      if (!tables.contains(entityTable.getMetaTable())) {
        tables.add(entityTable.getMetaTable());
      }
    }

    return tables;
  }

  /**
   * <p>
   * getEmbeddedPartitionEntity.
   * </p>
   * 
   * @return embedded partition entity
   */
  public PartitionEntity getEmbeddedPartitionEntity() {
    return embeddedPartitionEntity;
  }

  /**
   * Getter for the field <code>entityDrivingTableId</code>.
   * </p>
   * 
   * @return a long.
   */
  public long getEntityDrivingTableId() {
    return entityDrivingTableId;
  }

  /**
   * <p>
   * Getter for the field <code>entityRefTables</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityRefTable> getEntityRefTables() {
    return entityRefTables;
  }

  /**
   * <p>
   * getEntityTableByNameAll.
   * </p>
   * 
   * @param tableName the name of the entity table
   * @return the table by name. This also contains interims.
   */
  public PartitionEntityTable getEntityTableByNameAll(String tableName, String schemaName) {
    // Check if the entity table with the given name already exists in the
    // entity
    PartitionEntityTable foundEntityTable = getEntityTableByNameLocal(tableName, schemaName);
    // The entity's own tables are searched before the interims, and the first match wins.
    // getInterims() must not return null when the loop below is reached.
    if (foundEntityTable != null) {
      return foundEntityTable;
    }
    // Check if the entity table with the given name already exists in the
    // interims
    for (PartitionInterim interim : getInterims()) {
      foundEntityTable = PartitionEntityTable.getEntityTableByName(tableName, schemaName, interim.getEntityTables());
      if (foundEntityTable != null) {
        return foundEntityTable;
      }
    }
    return null;
  }

  /**
   * <p>
   * getEntityTableByNameLocal.
   * </p>
   * 
   * @param tableName the name of the table
   * @return the entity table object of this Entity which has the given name
   */
  public PartitionEntityTable getEntityTableByNameLocal(String tableName, String schemaName) {
    // Check if the entity table with the given name already exists in the
    // entity
    return PartitionEntityTable.getEntityTableByName(tableName, schemaName, entityTables);

  }

  /**
   * <p>
   * getEntityTableByObjLocal.
   * </p>
   * 
   * @param entityTableObj the entity table
   * @return the entity table object of this Entity which is the same object
   */
  public PartitionEntityTable getEntityTableByObjLocal(PartitionEntityTable entityTableObj, String schemaName) {
    // Check if the given entity table already exists in the entity
    return PartitionEntityTable.getEntityTableByObj(entityTableObj, schemaName, entityTables);

  }

  /**
   * <p>
   * getEntityTables.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityTable> getEntityTables() {
    return entityTables;
  }

  /**
   * <p>
   * Getter for the field <code>entityType</code>.
   * </p>
   * 
   * @return entity type
   */
  public String getEntityType() {
    return entityType;
  }

  /**
   * <p>
   * Getter for the field <code>excludeFromRestore</code>.
   * </p>
   * 
   * @return a {@link Boolean} object.
   */
  public Boolean getExcludeFromRestore() {
    return excludeFromRestore;
  }

  /**
   * <p>
   * getInterimByName.
   * </p>
   * 
   * @param interimName the interim name
   * @return the interim by name
   */
  public PartitionInterim getInterimByName(String interimName) {
    if (getInterims() == null) {
      return null;
    }
    for (PartitionInterim partitionInterim : getInterims()) {
      // Exact, case-sensitive match. The first interim with that name wins.
      if (partitionInterim.getName().equals(interimName)) {
        return partitionInterim;
      }
    }
    return null;
  }

  /**
   * <p>
   * getInterims.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionInterim> getInterims() {
    // Interims are the model children of this entity. The separate interims field is kept in step
    // only by addInterim.
    return (List<PartitionInterim>)getChildren();
  }

  /**
   * <p>
   * Getter for the field <code>legalHoldCount</code>.
   * </p>
   * 
   * @return a {@link Integer} object.
   */
  public Integer getLegalHoldCount() {
    return legalHoldCount;
  }

  /**
   * <p>
   * getParameters.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityParameter> getParameters() {
    return parameters;
  }

  /**
   * @return the parent of type Application
   */
  public Application getParentApplication() {
    return (Application)getParent();
  }

  /**
   * <p>
   * Getter for the field <code>parentModule</code>.
   * </p>
   * 
   * @return a {@link Application} object.
   */
  public Application getParentModule() {
    // Gives the same result as getParentApplication.
    return (Application)getParent();
  }

  /**
   * <p>
   * Getter for the field <code>partitionAdditionalDrivingTbls</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionAdditionalDrivingTbl> getPartitionAdditionalDrivingTbls() {
    return partitionAdditionalDrivingTbls;
  }

  /**
   * <p>
   * Getter for the field <code>partitionEntityConstraints</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityConstraint> getPartitionEntityConstraints() {
    return partitionEntityConstraints;
  }

  /**
   * <p>
   * Getter for the field <code>partitionEntityDimensions</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityDimensions> getPartitionEntityDimensions() {
    return partitionEntityDimensions;
  }

  /**
   * <p>
   * getSteps.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityStep> getSteps() {
    return steps;
  }

  /**
   * <p>
   * getSuperParentApplication.
   * </p>
   * 
   * @return a {@link Application} object.
   */
  @Override
  public Application getSuperParentApplication() {
    return (getParentModule());
  }

  /**
   * <p>
   * getSuperParentProductFamily.
   * </p>
   * 
   * @return a {@link ProductFamily} object.
   */
  public ProductFamily getSuperParentProductFamily() {
    return (getSuperParentProductFamilyVersion().getParentProductFamily());
  }

  /**
   * <p>
   * getSuperParentProductFamilyVersion.
   * </p>
   * 
   * @return a {@link ProductFamilyVersion} object.
   */
  public ProductFamilyVersion getSuperParentProductFamilyVersion() {
    return (getParentModule().getParentProductFamilyVersion());
  }

  /**
   * <p>
   * getTableNamesInEntity.
   * </p>
   * 
   * @return a {@link java.util.List} object.
   */
  public List<String> getTableNamesInEntity() {
    // The entity's own table names come first, then each interim's names in interim order.
    // Duplicates are kept.
    List<String> tableNames = new ArrayList<String>();
    for (PartitionEntityTable entTab : entityTables) {
      tableNames.add(entTab.getName());
    }
    if (getInterims() != null) {
      for (PartitionInterim interim : getInterims()) {
        for (PartitionEntityTable entTab : interim.getEntityTables()) {
          tableNames.add(entTab.getName());
        }
      }
    }
    return tableNames;
  }

  /**
   * The distinct meta tables of the entity tables of this object are returned
   * 
   * @return all used tables
   */
  @Override
  public Collection<Table> getTables() {
    Collection<Table> tbls = new ArrayList<Table>();
    for (PartitionEntityTable entityTable : entityTables) {
      tbls.add(entityTable.getMetaTable());
    }
    // The result holds the sorted, distinct meta tables of the entity's own tables only; interims
    // are excluded. It is stored in the inherited tables field as well as returned.
    TreeSet<Table> tableSet = new TreeSet<Table>();
    extractTablesToSet(entityTables, tableSet);
    tables = new ArrayList<Table>(tableSet);
    System.out.println("Tables from getTables of PartitionEntity" + tables);
    return tables;
  }

  /**
   * <p>
   * Getter for the field <code>xmlConstraints</code>.
   * </p>
   * 
   * @return a {@link ArrayList} object.
   */
  public List<PartitionEntityConstraint> getXmlConstraints() {
    // xmlConstraints is another name for partitionEntityConstraints; both accessors share the same
    // list.
    return partitionEntityConstraints;
  }

  /**
   * <p>
   * hasEntityRefTable.
   * </p>
   * 
   * @param constraint a {@link PartitionEntityConstraint} object.
   * @return a {@link PartitionEntityRefTable} object.
   */
  public PartitionEntityRefTable hasEntityRefTable(PartitionEntityConstraint constraint) {
    // Returns the first reference table whose constraints contain the given one, or null.
    // entityRefTables must be set; the load constructors leave it null until a reference table is
    // added.
    for (PartitionEntityRefTable refTbl : entityRefTables) {
      if (refTbl.getPartitionEntityConstraints().contains(constraint)) {
        return refTbl;
      }
    }
    return null;
  }

  /**
   * <p>
   * isExcludeFromRestore.
   * </p>
   * 
   * @return a {@link Boolean} object.
   */
  public Boolean isExcludeFromRestore() {
    return excludeFromRestore;
  }

  /**
   * loadDependents.
   * </p>
   * 
   * @see com.vallaza.metastudio.model.ModelObject#loadDependents()
   */
  @Override
  public void loadDependents() throws MetaException {
    // The shared message buffer is cleared first, so only this load's errors are reported,
    // together in one MessageEvent at the end. getTables() runs after the entity tables are loaded
    // so that the table list reflects them.
    MessageBuffer msgBuffer = MessageBuffer.getInstance();
    msgBuffer.clear();
    PartitionEntityTable.getPartitionDbEntityTable().load(this);
    PartitionInterim.getPartitionDbInterim().load(this);
    PartitionEntityBusinessRule.getPartitionDbBusinessRule().load(this);
    getTables();
    PartitionEntityRefTable.getPartitionDbEntityRefTable().load(this);
    PartitionEntityConstraint.getPartitionEntityDbConstraint().load1(this);
    PartitionEntityDimensions.getPartitionDbEntityDimensions().load(this);
    PartitionAdditionalDrivingTbl.getPartitionDbAddnlDrivingTable().load(this);

    if (!msgBuffer.isEmpty()) {
      EventManager.fireEvent(new MessageEvent("Error(s) occurred while loading entity " + getName() + ":\n\n" + msgBuffer.getMsg(),
          MessageEvent.ERROR));
    }
  }

  /**
   * <p>
   * loadDependentsForDiagram.
   * </p>
   * 
   * @throws com.vallaza.metastudio.util.MetaException if any.
   */
  public void loadDependentsForDiagram() throws MetaException {
    // Each table that is not yet loaded is given the entity's full table list for its diagram
    // load.
    if (!isDependentsLoaded()) {
      loadDependents();
    }
    for (Table table : getTables()) {
      if (!table.isDependentsLoaded()) {
        table.loadDependentsForDiagram(getTables());
      }
    }
  }

  /**
   * <p>
   * removeBusinessRule.
   * </p>
   * 
   * @param index a int.
   */
  public void removeBusinessRule(int index) {
    // Every remove method follows the same rule: take the item out of the live list, add it to the
    // matching deleted list, and mark it deleted. The deleted list is recreated here because
    // save2Db sets it to null after writing it.
    if (deletedBusinessRules == null) {
      deletedBusinessRules = new ArrayList<PartitionEntityBusinessRule>();
    }
    PartitionEntityBusinessRule lobjBusinessRule = businessRules.remove(index);
    deletedBusinessRules.add(lobjBusinessRule);
    lobjBusinessRule.setDeleted();
  }

  /**
   * <p>
   * removeEntityDimensions.
   * </p>
   * 
   * @param index a int.
   */
  public void removeEntityDimensions(int index) {
    if (deletedPartitionEntityDimensions == null) {
      deletedPartitionEntityDimensions = new ArrayList<PartitionEntityDimensions>();
    }
    PartitionEntityDimensions lobjPartitionEntityDimensions = partitionEntityDimensions.remove(index);
    deletedPartitionEntityDimensions.add(lobjPartitionEntityDimensions);
    lobjPartitionEntityDimensions.setDeleted();
  }

  /**
   * <p>
   * removeEntityRefTable.
   * </p>
   * 
   * @param index a int.
   */
  public void removeEntityRefTable(int index) {
    if (deletedEntityRefTables == null) {
      deletedEntityRefTables = new ArrayList<PartitionEntityRefTable>();
    }
    // The reference table's XML constraints are removed before it is recorded as deleted.
    PartitionEntityRefTable lobjRefTable = entityRefTables.remove(index);
    lobjRefTable.removeAllXMLConstraints();
    deletedEntityRefTables.add(lobjRefTable);
    lobjRefTable.setDeleted();
  }

  /**
   * <p>
   * removeEntityTable.
   * </p>
   * 
   * @param index a int.
   */
  public void removeEntityTable(int index) {
    if (deletedEntityTables == null) {
      deletedEntityTables = new ArrayList<PartitionEntityTable>();
    }
    PartitionEntityTable lobjEntityTable = entityTables.remove(index);
    if (lobjEntityTable.getId() != null) {
    }
    deletedEntityTables.add(lobjEntityTable);
    lobjEntityTable.setDeleted();
  }

  /**
   * <p>
   * removeEntityTable. Removes entity table in this entity and marks it as deleted.
   * </p>
   * 
   * @param iobjEntityTable the entity table
   * @param removeAsTable a boolean.
   */
  public void removeEntityTable(PartitionEntityTable iobjEntityTable, boolean removeAsTable) {

    if (deletedEntityTables == null) {
      deletedEntityTables = new ArrayList<PartitionEntityTable>();
    }
    entityTables.remove(iobjEntityTable);
    deletedEntityTables.add(iobjEntityTable);
    iobjEntityTable.setDeleted();
  }

  /**
   * <p>
   * removeInterim.
   * </p>
   * 
   * @param index a int.
   */
  public void removeInterim(int index) {
    // Removes from the child list only; the interims field and the deleted list are not touched.
    removeChild(index);
  }

  public void removeInterim(PartitionInterim interim) {
    // The interim is taken out of the interims field, when that is set, and out of the child list
    // that getInterims returns.
    if (deletedInterims == null) {
      deletedInterims = new ArrayList<PartitionInterim>();
    }
    if (interims != null) {
      interims.remove(interim);
    }
    List<PartitionInterim> childInterims = getInterims();
    int childIndex = (childInterims != null) ? childInterims.indexOf(interim) : -1;
    if (childIndex >= 0) {
      removeChild(childIndex);
    }
    deletedInterims.add(interim);
    interim.setDeleted();
  }

  /**
   * <p>
   * removeInterimEntityTable.
   * </p>
   * 
   * @param iobjEntityTable the entity table object to remove
   */
  public void removeInterimEntityTable(PartitionEntityTable iobjEntityTable) {
    if (interimEntityTables != null) {
      interimEntityTables.remove(iobjEntityTable);
    }
  }

  /**
   * <p>
   * removeParameter.
   * </p>
   * 
   * @param index a int.
   */
  public void removeParameter(int index) {
    if (deletedParameters == null) {
      deletedParameters = new ArrayList<PartitionEntityParameter>();
    }
    PartitionEntityParameter lobjParameter = parameters.remove(index);
    deletedParameters.add(lobjParameter);
    lobjParameter.setDeleted();
  }

  /**
   * <p>
   * removePartitionAddtnlDrivingTable.
   * </p>
   * 
   * @param index a int.
   */
  public void removePartitionAddtnlDrivingTable(int index) {
    // This remove method writes to the database at once. When the driving table already has an id,
    // the business rules and dimension rules stored for this entity and its entity-table id are
    // deleted before save2Db runs. A driving table with no id is only moved to the deleted list.
    if (delPartitionAdditionalDrivingTbls == null) {
      delPartitionAdditionalDrivingTbls = new ArrayList<PartitionAdditionalDrivingTbl>();
    }
    PartitionAdditionalDrivingTbl lobjDrivingTable = partitionAdditionalDrivingTbls.remove(index);
    System.out.println("Entity ID:" + this.getId() + " Entity table Id:" + lobjDrivingTable.getEntityTableId());
    if (lobjDrivingTable.getId() != null) {
      EntityObjectsSQL.deleteBusinessRules(this.getId(), lobjDrivingTable.getEntityTableId());
      EntityObjectsSQL.deleteDimensionRules(this.getId(), lobjDrivingTable.getEntityTableId());
    }
    delPartitionAdditionalDrivingTbls.add(lobjDrivingTable);
    lobjDrivingTable.setDeleted();
  }

  /**
   * <p>
   * removeStep.
   * </p>
   * 
   * @param index a int.
   */
  public void removeStep(int index) {
    if (deletedSteps == null) {
      deletedSteps = new ArrayList<PartitionEntityStep>();
    }
    PartitionEntityStep lobjStep = steps.remove(index);
    deletedSteps.add(lobjStep);
    lobjStep.setDeleted();
  }

  /**
   * <p>
   * removePartitionEntityConstraint.
   * </p>
   * 
   * @param index a int.
   */
  public void removePartitionEntityConstraint(int index) {
    if (deletedPartitionEntityConstraints == null) {
      deletedPartitionEntityConstraints = new ArrayList<PartitionEntityConstraint>();
    }
    PartitionEntityConstraint iobjEntityConstraint = partitionEntityConstraints.remove(index);
    deletedPartitionEntityConstraints.add(iobjEntityConstraint);
    iobjEntityConstraint.setDeleted();
  }

  /**
   * <p>
   * save2Db.
   * </p>
   * 
   * @throws com.vallaza.metastudio.util.MetaException if any.
   */
  @Override
  public void save2Db() throws MetaException {
    if (!isValid()) {
      return;
    }

    System.out.println("In partition entity save2db method");
    // Read before the entity row is saved. Child collections are written only when this was true
    // beforehand, and the changed-children flag is cleared only at the end of that branch.
    boolean hasChangedChildren = hasChangedChildren();
    super.save2Db();
    if (hasChangedChildren) {

      // Entity table rows are written before their indexes are checked. A table whose indexes fail
      // the checks below is still saved, only its index rows are skipped, and the other tables
      // carry on.
      saveChangedObjects(entityTables);
      for (PartitionEntityTable table : entityTables) {
        boolean saveAllowed = true;
        List<String> indexNames = new ArrayList<String>();
        List<PartitionEntityTableIndex> indexList = table.getEntityTableIndexList();
        if (indexList != null && indexList.size() > 0) {
          // For each table, index names must be distinct, and a Pre-defined index may not have
          // usage All or Non Default. The first breach shows an error dialog and stops checking
          // that table. Usage and type are compared with equalsIgnoreCase on the index's own
          // values, so both must be non-null.
          for (PartitionEntityTableIndex partitionEntityTableIndex : indexList) {
            if (indexNames.contains(partitionEntityTableIndex.getIndexName())) {
              JOptionPane.showMessageDialog(null, "Two or more indexes cannot have same name", "Alert!", JOptionPane.ERROR_MESSAGE);
              saveAllowed = false;
              break;
            }
            if ((partitionEntityTableIndex.getIndexUsage().equalsIgnoreCase("All")
                || partitionEntityTableIndex.getIndexUsage().equalsIgnoreCase("Non Default"))
                && partitionEntityTableIndex.getIndexType().equalsIgnoreCase("Pre-defined")) {
              JOptionPane.showMessageDialog(null, "Pre Existing index cannot be registerd for \"All or Non Default\" index usage",
                  "Alert!", JOptionPane.ERROR_MESSAGE);
              saveAllowed = false;
              break;
            }
            indexNames.add(partitionEntityTableIndex.getIndexName());
          }
        }
        if (saveAllowed) {
          // Removed indexes of a live table go through the same save2db call as the live ones.
          List<PartitionEntityTableIndex> deletedIndexList = table.getDeletedEntityTableIndexList();
          if (indexList != null && indexList.size() > 0) {
            for (PartitionEntityTableIndex p : indexList) {
              p.save2db();
            }
          }
          if (deletedIndexList != null && deletedIndexList.size() > 0) {
            for (PartitionEntityTableIndex p : deletedIndexList) {
              p.save2db();
            }
          }
        }
      }
      saveChangedObjects(deletedEntityTables);
      // Saving indexes for deleted entity tables
      if (deletedEntityTables != null && deletedEntityTables.size() > 0) {
        for (PartitionEntityTable table : deletedEntityTables) {
          List<PartitionEntityTableIndex> deletedIndexList = table.getDeletedPartitionEntityTableIndex();
          if (deletedIndexList != null && deletedIndexList.size() > 0) {
            for (PartitionEntityTableIndex index : deletedIndexList) {
              index.save2db();
            }
          }
          List<PartitionEntityTableIndex> indexList = table.getEntityTableIndexList();
          if (indexList != null && indexList.size() > 0) {
            for (PartitionEntityTableIndex index : indexList) {
              index.setDeleted(true);
              index.save2db();
            }
          }
        }
      }
      // Each deleted list is dropped once it is written, so a later save does not write it again.
      // The remove methods recreate the list when they next need it.
      deletedEntityTables = null;
      saveChangedObjects(businessRules);
      saveChangedObjects(deletedBusinessRules);
      deletedBusinessRules = null;

      saveChangedObjects(entityRefTables);
      saveChangedObjects(deletedEntityRefTables);
      deletedEntityRefTables = null;

      saveChangedObjects(partitionEntityConstraints);
      saveChangedObjects(deletedPartitionEntityConstraints);
      deletedPartitionEntityConstraints = null;

      saveChangedObjects(partitionEntityDimensions);
      saveChangedObjects(deletedPartitionEntityDimensions);
      deletedPartitionEntityDimensions = null;

      saveChangedObjects(partitionAdditionalDrivingTbls);
      saveChangedObjects(delPartitionAdditionalDrivingTbls);
      delPartitionAdditionalDrivingTbls = null;

      // Only the collections listed above are written here. Steps, parameters and interims are
      // not saved by this method.
      setChangedChildren(false);
    }
  }

  /**
   * <p>
   * setChangedItself.
   * </p>
   * 
   * @param changed a boolean.
   */
  @Override
  public void setChangedItself(boolean changed) {
    super.setChangedItself(changed);
  }

  /**
   * <p>
   * setDeleted.
   * </p>
   * 
   * @see com.vallaza.metastudio.model.SaveableObject#setDeleted()
   */
  @Override
  public void setDeleted() {
    super.setDeleted();
    // Cascades the delete. Every child collection is emptied through its own remove method, so
    // each item moves to the matching deleted list and is marked deleted, ready for the next
    // save2Db. Index 0 is removed on each pass because removal shifts the rest down.
    List<PartitionEntityParameter> paramList = getParameters();
    if (paramList != null) {
      while (paramList.size() > 0) {
        removeParameter(0);
      }
    }

    List<PartitionEntityStep> stepList = getSteps();
    if (stepList != null) {
      while (stepList.size() > 0) {
        removeStep(0);
      }
    }

    List<PartitionEntityTable> entTableList = getEntityTables();
    if (entTableList != null) {
      while (entTableList.size() > 0) {
        PartitionEntityTable entTable = entTableList.get(0);
        // An entity table's indexes are removed before the table itself.
        List<PartitionEntityTableIndex> entTblIndxLst = entTable.getEntityTableIndexList();
        if (entTblIndxLst != null) {
          while (entTblIndxLst.size() > 0) {
            PartitionEntityTableIndex index = entTblIndxLst.get(0);
            entTable.removeTableIndex(0);
          }
        }
        removeEntityTable(entTable, true);
      }
    }

    List<PartitionEntityConstraint> entityConstraints = getPartitionEntityConstraints();
    if (entityConstraints != null) {
      while (entityConstraints.size() > 0) {
        PartitionEntityConstraint partitionEntityConstraint = entityConstraints.get(0);
        removePartitionEntityConstraint(0);
      }
    }

    // Each reference table goes with its constraints.
    List<PartitionEntityRefTable> refTableList = getEntityRefTables();
    if (refTableList != null) {
      while (refTableList.size() > 0) {
        removeEntityRefTable(0);
      }
    }

    List<PartitionEntityDimensions> entityDimensionList = getPartitionEntityDimensions();
    if (entityDimensionList != null) {
      while (entityDimensionList.size() > 0) {
        removeEntityDimensions(0);
      }
    }

    // Additional driving tables that already have an id also lose their business and dimension
    // rules in the database at this point.
    List<PartitionAdditionalDrivingTbl> addnDrvnTblList = getPartitionAdditionalDrivingTbls();
    if (addnDrvnTblList != null) {
      while (addnDrvnTblList.size() > 0) {
        removePartitionAddtnlDrivingTable(0);
      }
    }

    List<PartitionEntityBusinessRule> businessRuleList = getBusinessRules();
    if (businessRuleList != null) {
      while (businessRuleList.size() > 0) {
        removeBusinessRule(0);
      }
    }

  }

  /**
   * <p>
   * Setter for the field <code>deletedBusinessRules</code>.
   * </p>
   * 
   * @param deletedBusinessRules a {@link ArrayList} object.
   */
  public void setDeletedBusinessRules(ArrayList<PartitionEntityBusinessRule> deletedBusinessRules) {
    this.deletedBusinessRules = deletedBusinessRules;
  }

  /**
   * <p>
   * Setter for the field <code>deletedPartitionEntityDimensions</code>.
   * </p>
   * 
   * @param deletedPartitionEntityDimensions a {@link ArrayList} object.
   */
  public void setDeletedPartitionEntityDimensions(ArrayList<PartitionEntityDimensions> deletedPartitionEntityDimensions) {
    this.deletedPartitionEntityDimensions = deletedPartitionEntityDimensions;
  }

  /**
   * <p>
   * Setter for the field <code>delPartitionAdditionalDrivingTbls</code>.
   * </p>
   * 
   * @param delPartitionAdditionalDrivingTbls a {@link ArrayList} object.
   */
  public void setDelPartitionAdditionalDrivingTbls(ArrayList<PartitionAdditionalDrivingTbl> delPartitionAdditionalDrivingTbls) {
    this.delPartitionAdditionalDrivingTbls = delPartitionAdditionalDrivingTbls;
  }

  /**
   * <p>
   * Setter for the field <code>embeddedPartitionEntity</code>.
   * </p>
   * 
   * @param embeddedPartitionEntity a {@link PartitionEntity} object.
   */
  public void setEmbeddedPartitionEntity(PartitionEntity embeddedPartitionEntity) {
    this.embeddedPartitionEntity = embeddedPartitionEntity;
  }

  /**
   * <p>
   * Setter for the field <code>entityDrivingTableId</code>.
   * </p>
   * 
   * @param entityDrivingTableId a long.
   */
  public void setEntityDrivingTableId(long entityDrivingTableId) {
    this.entityDrivingTableId = entityDrivingTableId;
  }

  /**
   * <p>
   * Setter for the field <code>entityRefTables</code>.
   * </p>
   * 
   * @param entityRefTables a {@link ArrayList} object.
   */
  public void setEntityRefTables(ArrayList<PartitionEntityRefTable> entityRefTables) {
    this.entityRefTables = entityRefTables;
  }

  /**
   * <p>
   * Setter for the field <code>entityTables</code>.
   * </p>
   * 
   * @param entityTables a {@link ArrayList} object.
   */
  public void setEntityTables(ArrayList<PartitionEntityTable> entityTables) {
    this.entityTables = entityTables;
  }

  /**
   * <p>
   * Setter for the field <code>entityType</code>.
   * </p>
   * 
   * @param entityType a {@link String} object.
   */
  public void setEntityType(String entityType) {
    this.entityType = entityType;
  }

  /**
   * <p>
   * Setter for the field <code>excludeFromRestore</code>.
   * </p>
   * 
   * @param excludeFromRestore a {@link Boolean} object.
   */
  public void setExcludeFromRestore(Boolean excludeFromRestore) {
    this.excludeFromRestore = excludeFromRestore;
  }

  /**
   * <p>
   * Setter for the field <code>interims</code>.
   * </p>
   * 
   * @param interims a {@link ArrayList} object.
   */
  public void setInterims(ArrayList<PartitionInterim> interims) {
    // Replaces the child list, which is what getInterims returns. The interims field is not
    // touched.
    setChildren(interims);
  }

  public void setLegalHoldCount(Integer legalHoldCount) {
    this.legalHoldCount = legalHoldCount;
  }

  /**
   * <p>
   * Setter for the field <code>parameters</code>.
   * </p>
   * 
   * @param parameters a {@link ArrayList} object.
   */
  public void setParameters(ArrayList<PartitionEntityParameter> parameters) {
    this.parameters = parameters;
  }

  /**
   * <p>
   * Setter for the field <code>partitionAdditionalDrivingTbls</code>.
   * </p>
   * 
   * @param partitionAdditionalDrivingTbls a {@link ArrayList} object.
   */
  public void setPartitionAdditionalDrivingTbls(ArrayList<PartitionAdditionalDrivingTbl> partitionAdditionalDrivingTbls) {
    this.partitionAdditionalDrivingTbls = partitionAdditionalDrivingTbls;
  }

  /**
   * <p>
   * Setter for the field <code>partitionEntityConstraints</code>.
   * </p>
   * 
   * @param partitionEntityConstraints a {@link ArrayList} object.
   */
  public void setPartitionEntityConstraints(ArrayList<PartitionEntityConstraint> partitionEntityConstraints) {
    this.partitionEntityConstraints = partitionEntityConstraints;
  }

  /**
   * <p>
   * Setter for the field <code>partitionEntityDimensions</code>.
   * </p>
   * 
   * @param partitionEntityDimensions a {@link ArrayList} object.
   */
  public void setPartitionEntityDimensions(ArrayList<PartitionEntityDimensions> partitionEntityDimensions) {
    this.partitionEntityDimensions = partitionEntityDimensions;
  }

  /**
   * <p>
   * Setter for the field <code>businessRules</code>.
   * </p>
   * 
   * @param businessRules a {@link ArrayList} object.
   */
  public void setBusinessRules(ArrayList<PartitionEntityBusinessRule> businessRules) {
    this.businessRules = businessRules;
  }

  /**
   * <p>
   * setSteps.
   * </p>
   * 
   * @param steps a {@link ArrayList} object.
   */
  public void setSteps(ArrayList<PartitionEntityStep> steps) {
    this.steps = steps;
  }

  /**
   * <p>
   * Setter for the field <code>xmlConstraints</code>.
   * </p>
   * 
   * @param xmlConstraints a {@link ArrayList} object.
   */
  public void setXmlConstraints(ArrayList<PartitionEntityConstraint> xmlConstraints) {
    // Replaces the same list that getPartitionEntityConstraints returns.
    this.partitionEntityConstraints = xmlConstraints;
  }

  /**
   * <p>
   * updateTableList.
   * </p>
   * 
   * @param entityTable a {@link PartitionEntityTable} object.
   */
  public void updateTableList(PartitionEntityTable entityTable) {
    // Notifies listeners that this entity's table list changed, with the entity table passed
    // along.
    EventManager.fireEvent(new ModelChangeEvent(entityTable, this, ModelChangeEvent.TYPE_CREATE));
  }

  /**
   * @see com.vallaza.metastudio.model.DependentObject#validateObject()
   */
  @Override
  public boolean validateObject() throws MetaException {
    // Only answering No fails validation. Yes, or closing the dialog (CLOSED_OPTION), leaves
    // option different from NO_OPTION, and the entity passes.
    int option = JOptionPane.YES_OPTION;
    if ((isCreated()) || (!isCreated() && !isDeleted())) {
      boolean entityTblsExist = (entityTables != null && entityTables.size() > 0);
      boolean interimEntityTblsExist = (interimEntityTables != null && interimEntityTables.size() > 0);
      // An entityDrivingTableId of 0 means no driving table has been chosen. The question is asked
      // only when the entity or its interims already hold tables.
      if ((entityTblsExist || interimEntityTblsExist) && (entityDrivingTableId == 0)) {
        option = JOptionPane.showConfirmDialog(null, "The driving table for the entity has not been selected.\n"
            + "You will not be able to sePartitionh, view, and manage the retention of this entity properly.\n"
            + "Please select the driving table for the entity from the Online ARCHIVE tab. Do you want to continue?.",
            "Informatica Enterprise Data Manager", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      }
    }

    if (option == JOptionPane.NO_OPTION) {
      return false;
    }
    else {
      return true;
    }
  }

  public boolean isFromPartitionTree() {
    return fromPartitionTree;
  }

  public void setFromPartitionTree(boolean fromPartitionTree) {
    this.fromPartitionTree = fromPartitionTree;
  }

  public void deleteChildrenWithSameEntityTableId(long entityTableId) {
    // Delegates to the shared database accessor; no in-memory list of this entity is changed.
    getPartitionDbEntity().deleteChildrenWithSameEntityTableId(entityTableId);
  }

}
