/*
 * Models one application inside a product family version and owns its child collections:
 * application tables, driving classes, secure, XML, archive and partition entities, plus cloned
 * product copies. Each child kind is loaded on demand through that child type's static database
 * helper, added through add methods (some of which fire a create event), and removed by moving it
 * into a matching deleted list and marking it deleted. save2Db saves the application row first and
 * then, when children changed, saves each live list followed by its deleted list. Cloning and
 * pasting copy the application or single entities into another parent, and pasting logs its steps
 * to a report.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbApplication;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.event.SubsetChangeEvent;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

public class Application extends ChangeableObject {
  /*
  @nameForMetaStudio:Application
   */

  private static DbApplication gobjDb = null;

  private int oaApplicationId;
  private String metaApplicationVersion;
  private Boolean enabledFlag;
  private int rowSyncId;

  /**
   * Left null by the loading constructor so the loader can fill it; addApplicationTable creates it
   * on first use.
   */
  private ArrayList<ApplicationTable> applicationTables; //###[PERSISTENT] 0-N
  /**
   * Filled by removeApplicationTables and setDeleted; save2Db writes it and then resets it to
   * null, so the next removal starts a new list.
   */
  private ArrayList<ApplicationTable> deletedApplicationTables;

  /**
   * Filled only by loadProducts with copies cloned for this application; null until the first
   * product is added.
   */
  private ArrayList<Product> informiaProducts;        //###[READ-ONLY] 0-N

  private ArrayList<SubDrivingClass> drivingClasses; //###0-N
  private ArrayList<SubDrivingClass> deletedDrivingClasses;
  /**
   * Guards loadDrivingClasses so the database load and the per-class dependent loading run once
   * per instance.
   */
  private boolean isDrivingClassesLoaded = false;

  private ArrayList<SecureEntity> secureEntities; //###[PERSISTENT] 0-N
  private ArrayList<SecureEntity> deletedSecureEntities;

  private ArrayList<XmlEntity> xmlEntities; //###[PERSISTENT] 0-N
  /**
   * Starts empty, but save2Db sets it to null, which is why every removal path checks for null
   * before adding.
   */
  private ArrayList<XmlEntity> deletedXmlEntities = new ArrayList<XmlEntity>();

  private ArrayList<ArcEntity> arcEntities; //###[PERSISTENT] 0-N
  private ArrayList<ArcEntity> deletedArcEntities = new ArrayList<ArcEntity>();

  /**
   * Starts as an empty list, so getPartitionEntities returns a list until setPartitionEntities
   * replaces it.
   */
  private ArrayList<PartitionEntity> partitionEntities = new ArrayList<PartitionEntity>();
  private ArrayList<PartitionEntity> deletedpartitionEntities = new ArrayList<PartitionEntity>();

  /**
   * Set by the first getApplicationTables call; nothing in this class resets it, so later calls
   * return the cached list.
   */
  private boolean areApplicationTablesLoaded = false;

  /**
   * Builds a new application: the generic children list is cleared, empty table and XML lists are
   * created, and the application registers itself with its product family version.
   */
  public Application(ProductFamilyVersion product, String name, String description) throws MetaException {
    /*
    @generateMethodDeclaration:Application
     */
    super(product, name, description);
    setChildren(null);
    applicationTables = new ArrayList<>();
    xmlEntities = new ArrayList<>();
    product.addApplication(this);
  }

  /**
   * Builds an application from stored values; tables are left null for the loader, and XML
   * entities start as an empty list.
   */
  public Application(ProductFamilyVersion product, long id, String name, String description, int oaApplicationId, String metaApplicationVersion, Boolean enabledFlag, int rowSyncId) {
    /*
    @generateMethodDeclaration_TWO:Application
     */
    super(product, id, name, description);

    this.oaApplicationId = oaApplicationId;
    this.metaApplicationVersion = metaApplicationVersion;
    this.enabledFlag = enabledFlag;
    this.rowSyncId = rowSyncId;
    xmlEntities = new ArrayList<>();
    applicationTables = null; //###created on loading

    product.addApplication(this);

    // Computes the blocked state once here through the overridden isBlocked, so it reflects the
    // user's assignments at the moment of construction.
    setBlocked(isBlocked());
  }

  /**
   * Creates the DbApplication helper on first call and hands the same instance to every
   * Application afterwards.
   */
  public static DbApplication getDbApplication() {
    if(gobjDb == null) {
      gobjDb = new DbApplication();
    }
    
    return gobjDb;
  }

  @Override
  public DbObject getDbObject() {
    return getDbApplication();
  }

  public List<Product> getProducts() {
    return informiaProducts;
  }

  private void addProducts(ArrayList<Product> products) {
    for(Product product : products) {
      addProduct(product);
    }
  }

  /**
   * Clones the product with this application as parent, logs its name and id, and appends the
   * clone, creating the list on first use.
   */
  private void addProduct(Product product) {
    Product clone = product.cloneForParent(this);
    MetaLogging.info("product = " + clone.getName() + " - " + clone.getIdAsInt());

    if(informiaProducts == null) {
      informiaProducts = new ArrayList<Product>();
    }

    informiaProducts.add(clone);
  }

  public ProductFamilyVersion getParentProductFamilyVersion() {
    /*
    @methodMetaReference:Application^ProductFamilyVersion
    @newWithDBId:
     */
    return (ProductFamilyVersion) getParent();
  }

  /**
   * Matches on the id of the wrapped Table, not of the ApplicationTable link: tableId 42 returns
   * the link whose table has id 42. Loads tables first; a load failure is printed and null is
   * returned.
   */
  public ApplicationTable getApplicationTableById(long tableId) {
    try {
      for(ApplicationTable appTable : getApplicationTables()) {
        if(appTable.getTable().getIdAsInt() == tableId) {
          return appTable;
        }
      }
    } catch(MetaException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Archive children are validated only when some child changed; otherwise the result is true
   * without checking anything.
   */
  public boolean validateObject() throws MetaException {
    /*
    Validate non Meta member object and then validate Meta member objects in case needed:
     */
    boolean process;
    if(hasChangedChildren()) {
      process = doValidateObject(getEntities());
    } else {
      process = true;
    }
    List<ArcEntity> children = getEntities();
    return process;
  }

  /**
   * Returns without saving anything when the object is invalid.
   */
  public void save2Db() throws MetaException {
    if(!isValid()) return;
    /*
     following Logic for child save, object save, child cleanup
     */
    boolean hasChangedChildren = hasChangedChildren();
    super.save2Db();
    if(hasChangedChildren) {
      // For each child kind the live list is saved before its deleted list, and the deleted list
      // is then dropped so it is not written again.
      saveChangedObjects(applicationTables);
      saveChangedObjects(deletedApplicationTables);
      deletedApplicationTables = null;

      saveChangedObjects(drivingClasses);
      saveChangedObjects(deletedDrivingClasses);
      deletedDrivingClasses = null;

      saveChangedObjects(secureEntities);
      saveChangedObjects(deletedSecureEntities);
      deletedSecureEntities = null;

      saveChangedObjects(xmlEntities);
      saveChangedObjects(deletedXmlEntities);
      deletedXmlEntities = null;

      saveChangedObjects(arcEntities);
      saveChangedObjects(deletedArcEntities);
      deletedArcEntities = null;

      saveChangedObjects(partitionEntities);
      saveChangedObjects(deletedpartitionEntities);
      deletedpartitionEntities = null;
      // Cleared only after every child kind has been saved.
      setChangedChildren(false);
    }
  }

  /**
   * Cascades deletion: for each child kind, all live children move to the deleted list, the live
   * list is emptied, and every entry in the deleted list is marked deleted.
   */
  public void setDeleted() {
    super.setDeleted();

    if(drivingClasses != null) {
      if(deletedDrivingClasses == null) {
        deletedDrivingClasses = new ArrayList<>();
      }
      deletedDrivingClasses.addAll(drivingClasses);
      drivingClasses.removeAll(deletedDrivingClasses);
      for(SubDrivingClass driClass : deletedDrivingClasses) {
        driClass.setDeleted();
      }
    }

    if(xmlEntities != null) {
      if(deletedXmlEntities == null) {
        deletedXmlEntities = new ArrayList<XmlEntity>();
      }
      deletedXmlEntities.addAll(xmlEntities);
      xmlEntities.removeAll(deletedXmlEntities);
      for(XmlEntity xmlEntity : deletedXmlEntities) {
        xmlEntity.setDeleted();
      }
    }

    if(secureEntities != null) {
      if(deletedSecureEntities == null) {
        deletedSecureEntities = new ArrayList<SecureEntity>();
      }
      deletedSecureEntities.addAll(secureEntities);
      secureEntities.removeAll(deletedSecureEntities);
      for(SecureEntity secureEntity : deletedSecureEntities) {
        secureEntity.setDeleted();
      }
    }

    if(arcEntities != null) {
      if(deletedArcEntities == null) {
        deletedArcEntities = new ArrayList<ArcEntity>();
      }
      deletedArcEntities.addAll(arcEntities);
      arcEntities.removeAll(deletedArcEntities);
      for(ArcEntity arcEntity : deletedArcEntities) {
        arcEntity.setDeleted();
      }
    }

    if(partitionEntities != null) {
      if(deletedpartitionEntities == null) {
        deletedpartitionEntities = new ArrayList<PartitionEntity>();
      }
      deletedpartitionEntities.addAll(partitionEntities);
      partitionEntities.removeAll(deletedpartitionEntities);
      for(PartitionEntity partitionEntity : deletedpartitionEntities) {
        partitionEntity.setDeleted();
      }
    }
    // Application tables are loaded first so that stored links are also moved to the deleted list.
    try {
      List<ApplicationTable> appTableList = getApplicationTables();

      if(appTableList != null) {
        // removeApplicationTables(0) shrinks the same list on each call, so three tables take
        // exactly three calls and the loop stops when the list is empty.
        while(appTableList.size() > 0) {
          removeApplicationTables(0);
        }
      }

    } catch(MetaException ex) {
      // A load failure is logged, and the other child kinds above stay deleted.
      MetaLogging.error(getClass(), "setDeleted", ex);
    }

  }

  public void addApplicationTable(ApplicationTable iobjAppTable) {
    if(applicationTables == null) {
      applicationTables = new ArrayList<ApplicationTable>();
    }
    applicationTables.add(iobjAppTable);
  }

  /**
   * On the first call asks DbApplicationTable to load the links for this application; the result
   * can be null for an application built by the loading constructor when no link was added.
   */
  public ArrayList<ApplicationTable> getApplicationTables() throws MetaException {
    if(areApplicationTablesLoaded == false) {
      ApplicationTable.getDbApplicationTable().load(this);
      areApplicationTablesLoaded = true;
    }
    return applicationTables;
  }

  public void setApplicationTables(ArrayList<ApplicationTable> applicationTables) {
    this.applicationTables = applicationTables;
  }

  /**
   * Removes by index from the live list, moves the link to the deleted list, and marks it deleted;
   * the index must be valid for the loaded list.
   */
  public void removeApplicationTables(int index) {
    if(deletedApplicationTables == null) {
      deletedApplicationTables = new ArrayList<ApplicationTable>();
    }
    ApplicationTable iobjAppTable = applicationTables.remove(index);
    deletedApplicationTables.add(iobjAppTable);
    iobjAppTable.setDeleted();
  }

  /**
   * Returns the wrapped tables in the same order as the links.
   */
  public ArrayList<Table> getTablesByApplication() throws MetaException {
    ArrayList<Table> tables = new ArrayList<Table>();
    for(ApplicationTable appTable : getApplicationTables()) {
      tables.add(appTable.getTable());
    }
    return tables;
  }

  /**
   * Keeps a table when its data level code equals any given code, ignoring case; the break adds it
   * once even if codes repeat, so {"A","a"} still yields each matching table once. An empty array
   * yields an empty list.
   */
  public ArrayList<Table> getTablesByApplication(String[] dataLevelCodes) throws MetaException {
    ArrayList<Table> tables = new ArrayList<Table>();

    for(ApplicationTable appTable : getApplicationTables()) {
      for(int i = 0; i < dataLevelCodes.length; i++) {
        if(dataLevelCodes[i].equalsIgnoreCase(appTable.getTable().getDataLevelCode())) {
          tables.add(appTable.getTable());
          break;
        }
      }

    }

    return tables;
  }

  /**
   * Loads archive entities, the same load as loadArcEntities.
   */
  public void loadDependents() throws MetaException {
    ArcEntity.getArcDbEntity().load(this);
  }

  /**
   * Walks up from product family version to family to model and clones each model product into
   * this application.
   */
  public void loadProducts() throws MetaException {
    addProducts(getParentProductFamilyVersion().getParentProductFamily().getParentModel().getModelProducts());
  }

  /**
   * After the one-time load, each loaded driving class loads its own dependents.
   */
  public void loadDrivingClasses() throws MetaException {
    if(isDrivingClassesLoaded == false) {
      SubDrivingClass.getDbDrivingClass().load(this);
      isDrivingClassesLoaded = true;
      if(drivingClasses != null) {
        for(SubDrivingClass dc : drivingClasses) {
          dc.loadDependents();
        }
      }
    }
  }

  public void loadXmlEntities() throws MetaException {
    XmlEntity.getDbXmlEntity().load(this);
  }

  public void loadArcEntities() throws MetaException {
    ArcEntity.getArcDbEntity().load(this);
  }

  public void loadPartitionEntities() throws MetaException {
    PartitionEntity.getPartitionDbEntity().load(this);
  }

  /**
   * Moves the class to the deleted list, marks it deleted, and flags changed children so save2Db
   * writes the deletion.
   */
  public void removeDrivingClass(SubDrivingClass driclass) {
    if(deletedDrivingClasses == null) {
      deletedDrivingClasses = new ArrayList<SubDrivingClass>();
    }
    drivingClasses.remove(driclass);
    deletedDrivingClasses.add(driclass);
    driclass.setDeleted();
    setChangedChildren(true);
  }

  /**
   * A null class is ignored. The changed-children flag is set to the given value, so passing false
   * also clears an earlier true; a subset create event follows.
   */
  public void addDrivingClass(SubDrivingClass objDrivingClass, boolean setChanged) {
    if(objDrivingClass == null) {
      return;
    }

    if(drivingClasses == null) {
      drivingClasses = new ArrayList<SubDrivingClass>();
    }

    drivingClasses.add(objDrivingClass);
    setChangedChildren(setChanged);
    EventManager.fireEvent(new SubsetChangeEvent(objDrivingClass, ModelChangeEvent.TYPE_CREATE));
  }

  public ArrayList<SubDrivingClass> getDrivingClasses() {
    /*
    @listMethodMetaReference:Application^DrivingClass
     */
    return drivingClasses;
  }

  /**
   * Appends a space and the description when it is non-empty: name "Billing" with description
   * "Core" gives "Billing Core".
   */
  public String getMetaTreeName() {
    return super.getMetaTreeName() + ((getDescription() == null || getDescription().length() == 0) ? "" : " " + getDescription());
  }

  public Boolean getEnabledFlag() {
    return enabledFlag;
  }

  public void setEnabledFlag(Boolean enabledFlag) {
    this.enabledFlag = enabledFlag;
  }

  public String getMetaApplicationVersion() {
    return metaApplicationVersion;
  }

  public void setMetaApplicationVersion(String metaApplicationVersion) {
    this.metaApplicationVersion = metaApplicationVersion;
  }

  public int getOaApplicationId() {
    return oaApplicationId;
  }

  public void setOaApplicationId(int oaApplicationId) {
    this.oaApplicationId = oaApplicationId;
  }

  public int getRowSyncId() {
    return rowSyncId;
  }

  public void setRowSyncId(int rowSyncId) {
    this.rowSyncId = rowSyncId;
  }

  /**
   * Creates the list on first use and fires a create event for the added entity.
   */
  public void addSecureEntity(SecureEntity se) {
    if(secureEntities == null) {
      secureEntities = new ArrayList<SecureEntity>();
    }
    secureEntities.add(se);
    EventManager.fireEvent(new ModelChangeEvent(se, ModelChangeEvent.TYPE_CREATE));
  }

  public List<ArcEntity> getArcEntities() {
    return arcEntities;
  }

  public void addArcEntity(ArcEntity ae) {
    if(arcEntities == null) {
      arcEntities = new ArrayList<ArcEntity>();
    }
    arcEntities.add(ae);
    EventManager.fireEvent(new ModelChangeEvent(ae, ModelChangeEvent.TYPE_CREATE));
  }

  public List<SecureEntity> getSecureEntities() {
    return secureEntities;
  }

  /**
   * Loads only while the list is null, so once any secure entity has been added the database load
   * is skipped.
   */
  public void loadSecureDependents() throws MetaException {
    if(secureEntities == null) {
      SecureEntity.getSecureDbEntity().load(this);
    }
  }

  public ArrayList<PartitionEntity> getPartitionEntities() {
    return partitionEntities;
  }

  public void setPartitionEntities(ArrayList<PartitionEntity> partitionEntities) {
    this.partitionEntities = partitionEntities;
  }

  public ArrayList<PartitionEntity> getDeletedpartitionEntities() {
    return deletedpartitionEntities;
  }

  /**
   * Creates the list if it was set to null and fires a create event for the added entity.
   */
  public void addPartitionEntity(PartitionEntity pe) {
    if(partitionEntities == null) {
      partitionEntities = new ArrayList<PartitionEntity>();
    }

    partitionEntities.add(pe);
    EventManager.fireEvent(new ModelChangeEvent(pe, ModelChangeEvent.TYPE_CREATE));
  }

  public ArrayList<XmlEntity> getXmlEntities() {
    return xmlEntities;
  }

  public void setXmlEntities(ArrayList<XmlEntity> xmlEntities) {
    this.xmlEntities = xmlEntities;
  }

  public ArrayList<XmlEntity> getDeletedXmlEntities() {
    return deletedXmlEntities;
  }

  /**
   * Moves the entity to the deleted list, takes it out of the live list, marks it deleted, and
   * flags changed children.
   */
  public void removeXmlEntity(XmlEntity entity) {
    if(deletedXmlEntities == null) {
      deletedXmlEntities = new ArrayList<XmlEntity>();
    }
    deletedXmlEntities.add(entity);
    xmlEntities.remove(entity);
    entity.setDeleted();
    setChangedChildren(true);
  }

  public void addXmlEntity(XmlEntity entity) {
    xmlEntities.add(entity);
  }

  public void setArcEntities(ArrayList<ArcEntity> arcEntities) {
    this.arcEntities = arcEntities;
  }

  public ArrayList<ArcEntity> getDeletedArcEntities() {
    return deletedArcEntities;
  }

  /**
   * Takes the entity out of the generic children list returned by getEntities, then records and
   * marks it deleted and flags changed children.
   */
  public void removeArcEntity(ArcEntity entity) {
    if(deletedArcEntities == null) {
      deletedArcEntities = new ArrayList<ArcEntity>();
    }
    deletedArcEntities.add(entity);
    getChildren().remove(entity);
    entity.setDeleted();
    setChangedChildren(true);
  }

  public void removePartitionEntity(PartitionEntity entity) {
    if(deletedpartitionEntities == null) {
      deletedpartitionEntities = new ArrayList<PartitionEntity>();
    }
    deletedpartitionEntities.add(entity);
    partitionEntities.remove(entity);
    entity.setDeleted();
    setChangedChildren(true);
  }

  /**
   * Linear search comparing each entity's int id, widened to long, with the given id; null when
   * the list is null or nothing matches.
   */
  public XmlEntity getXmlEntityById(long id) {

    if(xmlEntities == null) return null;

    for(XmlEntity entity : xmlEntities) {
      if(entity.getIdAsInt() == id) {
        return entity;
      }
    }
    return null;
  }

  public void removeSecureEntity(SecureEntity entity) {
    if(deletedSecureEntities == null) {
      deletedSecureEntities = new ArrayList<SecureEntity>();
    }
    deletedSecureEntities.add(entity);
    secureEntities.remove(entity);
    entity.setDeleted();
    setChangedChildren(true);
  }

  /**
   * Dispatches on the runtime type in the order shown; types not listed are only removed from the
   * generic children list, with no deleted tracking.
   */
  public void removeChild(ChangeableObject entity) {
    if(entity instanceof SubDrivingClass) {
      removeDrivingClass((SubDrivingClass) entity);
    } else if(entity instanceof XmlEntity) {
      removeXmlEntity((XmlEntity) entity);
    } else if(entity instanceof ArcEntity) {
      removeArcEntity((ArcEntity) entity);
    } else if(entity instanceof SecureEntity) {
      removeSecureEntity((SecureEntity) entity);
    } else if(entity instanceof PartitionEntity) {
      removePartitionEntity((PartitionEntity) entity);
    } else {
      getChildren().remove(entity);
    }
  }

  /**
   * Any exception from the name lookup is printed and null is returned.
   */
  public XmlEntity getXmlEntityByName(String name) {
    try {
      return ModelObject.getObjectByName(name, getXmlEntities());

    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Makes sure dependents of both product family versions and the driving classes are loaded
   * before copying.
   */
  public Application clone(ProductFamilyVersion parentPfv) throws MetaException {
    /*
    Clones the application with its tables and clonable driving classes into the given project version:
     */
    Application clonedApplication = null;

    if(!getParentProductFamilyVersion().isDependentsLoaded()) {
      getParentProductFamilyVersion().loadDependents();
    }
    if(!parentPfv.isDependentsLoaded()) {
      parentPfv.loadDependents();
    }
    if(!isDrivingClassesLoaded) {
      loadDrivingClasses();
    }
    String name = null;
    // A new name is generated (limited to 50) when cloning into the same parent or when the target
    // already has an application of this name; otherwise the name is kept.
    if(getParentProductFamilyVersion().equals(parentPfv) || ModelObject.getObjectByName(getName(), parentPfv.getApplications()) != null) {
      name = MetaUtil.createCloneName(parentPfv, this, 50);
    } else {
      name = getName();
    }
    clonedApplication = new Application(parentPfv, name, getDescription());
    // The clone's row is created before its tables are cloned into it.
    clonedApplication.singleCreateInDb();
    
    for(ApplicationTable appTable : getApplicationTables()) {
      ApplicationTable clonedAppTable = appTable.clone(clonedApplication);

      // Looks up a driving class whose id equals the table's id, so a driving class is copied only
      // alongside the table with the same id.
      SubDrivingClass dClass = ModelObject.getObjectById(appTable.getTable().getIdAsInt(), drivingClasses);
      ProductFamilyVersion pfv = getParentProductFamilyVersion();
      // The class is copied only if the source product family version lists it as clonable.
      if(dClass != null && pfv.getClonableDrivingClasses() != null && getParentProductFamilyVersion().getClonableDrivingClasses().contains(dClass)) {
        dClass.clone(clonedApplication, clonedAppTable.getTable());
      }

    }

    return clonedApplication;
  }

  public void singleCreateInDb() throws MetaException {
    super.singleCreateInDb();
  }

  /**
   * The archive entity list is stored as the generic children of this object.
   */
  public void setEntities(ArrayList<ArcEntity> iobjEntities) {
    /*
    @listMethodMetaReference:Application^Entity
     */
    setChildren(iobjEntities);
  }

  public void addEntity(ArcEntity entity) {
    addChild(entity);
  }

  private void addEntities(ArrayList<ArcEntity> entities) {
    for(ArcEntity entity : getEntities()) {
      addEntity(entity);
    }
  }

  /**
   * Returns the generic children list cast to archive entities.
   */
  public List<ArcEntity> getEntities() {
    return (List<ArcEntity>) getChildren();
  }

  /**
   * Opens a static copy-paste report, logs source and target, and clones the entity into this
   * application. Any exception is printed and rethrown as a MetaException with its message; the
   * report is shut down on both paths.
   */
  public ArcEntity pasteEntity(ArcEntity entityToCopy) throws MetaException {
    MetaReport.createStaticReport("MetaStudio_CopyPaste_");
    try {
      MetaReport.info("");
      MetaReport.info("Started pasting of Archive entity <name=" + entityToCopy.getName() + ", id=" + entityToCopy.getIdAsInt() + ">");
      MetaReport.info("From pfv <" + entityToCopy.getSuperParentProductFamilyVersion().getName() + ", " + entityToCopy.getSuperParentProductFamilyVersion().getIdAsInt() + ">, application <" + entityToCopy.getSuperParentApplication().getName() + ", " + entityToCopy.getSuperParentApplication().getIdAsInt() + ">, module <" + entityToCopy.getParentModule().getName() + ", " + entityToCopy.getParentModule().getIdAsInt() + ">");
      Application pApp = this;
      MetaReport.info("To pfv <" + pApp.getParentProductFamilyVersion().getName() + ", " + pApp.getParentProductFamilyVersion().getIdAsInt() + ">, application <" + pApp.getName() + ", " + pApp.getIdAsInt() + ">, module <" + this.getName() + ", " + this.getIdAsInt() + ">.");

      return entityToCopy.clone(this);

    } catch(Exception e) {
      e.printStackTrace();
      throw new MetaException(e.getMessage());
    } finally {
      MetaReport.shutdown();
    }
  }
  
  /**
   * Same flow as the archive variant, but the exception is rethrown without printing its stack
   * trace.
   */
  public PartitionEntity pasteEntity(PartitionEntity entityToCopy) throws MetaException {
    MetaReport.createStaticReport("MetaStudio_CopyPaste_");
    try {
      MetaReport.info("");
      MetaReport.info("Started pasting of Partition entity <name=" + entityToCopy.getName() + ", id=" + entityToCopy.getIdAsInt() + ">");
      MetaReport.info("From pfv <" + entityToCopy.getSuperParentProductFamilyVersion().getName() + ", " + entityToCopy.getSuperParentProductFamilyVersion().getIdAsInt() + ">, application <" + entityToCopy.getSuperParentApplication().getName() + ", " + entityToCopy.getSuperParentApplication().getIdAsInt() + ">, module <" + entityToCopy.getParentModule().getName() + ", " + entityToCopy.getParentModule().getIdAsInt() + ">");
      Application pApp = this;
      MetaReport.info("To pfv <" + pApp.getParentProductFamilyVersion().getName() + ", " + pApp.getParentProductFamilyVersion().getIdAsInt() + ">, application <" + pApp.getName() + ", " + pApp.getIdAsInt() + ">, module <" + this.getName() + ", " + this.getIdAsInt() + ">.");

      return entityToCopy.clone(this);

    } catch(Exception e) {
    	throw new MetaException(e.getMessage());
    } finally {
      MetaReport.shutdown();
    }
  }

  /**
   * Any exception from the lookup is printed and null is returned.
   */
  public ArcEntity getEntityByName(String name) {

    try {
      return ModelObject.getObjectByName(name, getEntities());

    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Any exception from the lookup is printed and null is returned.
   */
  public ArcEntity getEntityById(long id) {

    try {
      return ModelObject.getObjectById(id, getEntities());

    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Never blocked in the internal version or when the current user is assigned to this
   * application; otherwise the inherited rule decides.
   */
  public boolean isBlocked() {
    if(MetaStudio.isInternalVersion()){
      return false;
    }
    else if(User.getInstance().isApplicationAssignedToUser(this)) {
      return false;
    }
    return super.isBlocked();
  }
  
  /*
  @newGetAccessMethod:Application^ProductFamilyVersion
  @listGetAccessMethod:Application^Table
  @listGetAccessMethod:Application^Product
  @listGetAccessMethod:Application^Parent
  @listGetAccessMethod:Application^DrivingClass
  @listGetAccessMethod:Application^Entity
  @listGetAccessMethod:Application^ProjectVersion
   */
  public boolean isAppAssigned() {
    // Asks the current user singleton whether this application is assigned to it.
    return User.getInstance().isApplicationAssignedToUser(this);
  }

}
