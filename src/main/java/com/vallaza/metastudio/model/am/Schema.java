/*
 * Models a database schema that belongs to a ProductFamilyVersion. Its tables are kept as the
 * children of the inherited ChangeableObject tree, and two lazily created lists hold profiled
 * relationships and uniqueness results. Tables are read from the database on the first getTables
 * call, with the tablesLoaded flag guarding this. A schema built by the name-only constructor is
 * new, so it counts as already loaded. Both constructors register the schema with its product, and
 * all instances persist through one shared DbSchema.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbSchema;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Schema extends ChangeableObject {

  /**
   * One DbSchema shared by every Schema instance, created on first request by getDbSchema.
   */
  private static DbSchema gobjDb = null;

  private Application metaApplication = null;

  private long metaApplicationId;
  private String targetSchemaExpectedName;
  private String developmentSchema;
  private int rowSyncId;
  private boolean tablesLoaded = false;
  private ArrayList<ProfiledRelationship> profiledRelationShips;
  private ArrayList<ProfiledUniqueness> uniquenessResults;

  public Schema(ProductFamilyVersion product, long id, String name, String description, String targetSchemaName,
      String developmentSchema, int rowSyncId) {
    // Constructor for a schema read from storage: tables stay unloaded until getTables is first
    // called.
    super(product, id, name, description);
    targetSchemaExpectedName = targetSchemaName;
    this.developmentSchema = developmentSchema;
    this.rowSyncId = rowSyncId;
    product.addSchema(this);
  }

  public Schema(ProductFamilyVersion product, String name, String description) throws MetaException {
    super(product, name, description);
    // A schema created here has no stored tables, so it is marked loaded and getTables never
    // queries the database for it.
    tablesLoaded = true;
    targetSchemaExpectedName = name;
    developmentSchema = name;
    // The database row is created before the schema is registered with the product.
    singleCreateInDb();
    product.addSchema(this);
  }

  public static DbSchema getDbSchema() {
    if (gobjDb == null) {
      gobjDb = new DbSchema();
    }
    return gobjDb;
  }

  @Override
  public DbObject getDbObject() {
    return getDbSchema();
  }

  @Override
  public void loadDependents() throws MetaException {
  }

  // Public methods:
  public Table getTableByName(String name) {
    try {
      return ModelObject.getObjectByName(name, getTables());
    } catch (MetaException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Table getTableById(long longId) {
    // Unlike getTableByName, a load failure here is rethrown unchecked as IllegalStateException.
    try {
      return ModelObject.getObjectById(longId, getTables());
    } catch (MetaException e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public List<Table> getTables() throws MetaException {
    if (!tablesLoaded) {
      // re-add tables that were added before loading
      ArrayList<Table> storedTables = null;
      if (super.getChildren() != null && !super.getChildren().isEmpty()) {
        storedTables = (ArrayList<Table>) super.getChildren();
      }
      Table.getDbTable().load(this);
      // The flag is set before the re-adding loop, so a later call skips the loader and returns
      // the children as they are.
      tablesLoaded = true;

      if (storedTables != null) {
        Iterator<Table> iter = storedTables.iterator();
        for (Table table; iter.hasNext();) {
          table = iter.next();
          super.addChild(table);
        }
      }
    }
    return (List<Table>) super.getChildren();
  }

  // return tables depending upon data level
  @SuppressWarnings("unchecked")
  public List<Table> getTables(String[] datalevelCode) throws MetaException {
    // The same lazy load as getTables(), repeated so that filtering always works on the full child
    // list.
    if (!tablesLoaded) {
      // re-add tables that were added before loading
      ArrayList<Table> storedTables = null; 
      if (super.getChildren() != null && !super.getChildren().isEmpty()) {
        storedTables = (ArrayList<Table>) super.getChildren();
      }
      Table.getDbTable().load(this);
      tablesLoaded = true;
      
      if (storedTables != null) {
        Iterator<Table> iter = storedTables.iterator();
        for (Table table; iter.hasNext();) {
          table = iter.next();
          super.addChild(table);
        }
      }
    }
    // fetch only those tables whose data level code matches one of the given codes
    List<Table> tablesList = (List<Table>) super.getChildren();
    List<Table> filteredTablesList = new ArrayList<Table>();
    // Matching ignores case, and the break adds each table at most once even if several codes
    // match, keeping child order. For example, codes {"A","a"} and a table with code "A" yield
    // that table once. An empty code array gives an empty list, and a table whose code is null
    // never matches.
    for (int i = 0; i < tablesList.size(); i++) {
      for (int j = 0; j < datalevelCode.length; j++) {
        if (datalevelCode[j].equalsIgnoreCase(tablesList.get(i).getDataLevelCode())) {
          filteredTablesList.add(tablesList.get(i));
          break;
        }
      }
    }
    return filteredTablesList;
  }

  public ProductFamilyVersion getParentProductFamilyVersion() {
    return (ProductFamilyVersion) getParent();
  }

  public void addTable(Table iobjTable) {
    super.addChild(iobjTable);
  }

  public void setTables(ArrayList<Table> tables) {
    super.setChildren(tables);
  }

  public void removeTable(int index) {
    removeChild(index);
  }

  public void removeTable(Table table) {
    removeChild(table);
  }

  public String getDevelopmentSchema() {
    return developmentSchema;
  }

  public void setDevelopmentSchema(String developmentSchema) {
    this.developmentSchema = developmentSchema;
  }

  public long getMetaApplicationId() {
    // A linked Application takes precedence over the stored id.
    if (metaApplication != null) {
      return metaApplication.getIdAsInt();
    }
    return metaApplicationId;
  }

  public void setMetaApplication(Application metaApplication) {
    this.metaApplication = metaApplication;
  }

  public int getRowSyncId() {
    return rowSyncId;
  }

  public void setRowSyncId(int rowSyncId) {
    this.rowSyncId = rowSyncId;
  }

  public String getTargetSchemaExpectedName() {
    return targetSchemaExpectedName;
  }

  public void setTargetSchemaExpectedName(String targetSchemaExpectedName) {
    this.targetSchemaExpectedName = targetSchemaExpectedName;
  }

  // Version Handling:
  public static String getVersion() throws Exception {
    return "0";
  }

  public Schema clone(ProductFamilyVersion parentPfv) throws MetaException {
    Schema clonedSchema = null;
    String name = null;
    // make sure dependents of both versions are loaded
    if (!getParentProductFamilyVersion().isDependentsLoaded()) {
      getParentProductFamilyVersion().loadDependents();
    }
    if (!parentPfv.isDependentsLoaded()) {
      parentPfv.loadDependents();
    }
    // A new name is generated when cloning into the same product or when the target already has a
    // schema of this name; otherwise the name is kept.
    if (getParentProductFamilyVersion().equals(parentPfv)
        || ModelObject.getObjectByName(getName(), parentPfv.getSchemas()) != null) {
      name = MetaUtil.createCloneName(parentPfv, this, 50);
    } else {
      name = getName();
    }
    // Only the name and description are carried over. The constructor creates the row and
    // registers the clone with parentPfv, while tables and profiling results are not copied.
    clonedSchema = new Schema(parentPfv, name, getDescription());
    return clonedSchema;
  }

  public void loadProfiledRelationships() throws MetaException {
    // The list is emptied before this schema is handed to the loader.
    getProfiledRelationShips().clear();
    ProfiledRelationship.getDbProfilingRelationships().load(this);
  }

  public void loadProfiledUniquenessResults() throws MetaException {
    getUniquenessResults().clear();
    ProfiledUniqueness.getDbProfiledUniqueness().load(this);
  }

  public ArrayList<ProfiledRelationship> getProfiledRelationShips() {
    if (profiledRelationShips == null) {
      profiledRelationShips = new ArrayList<ProfiledRelationship>();
    }
    return profiledRelationShips;
  }

  public void setProfiledRelationShips(ArrayList<ProfiledRelationship> profiledRelationShips) {
    this.profiledRelationShips = profiledRelationShips;
  }

  public void addRelationship(ProfiledRelationship rel) {
    if (profiledRelationShips == null) {
      profiledRelationShips = new ArrayList<ProfiledRelationship>();
    }
    profiledRelationShips.add(rel);

  }

  public ArrayList<ProfiledUniqueness> getUniquenessResults() {
    if (uniquenessResults == null) {
      uniquenessResults = new ArrayList<ProfiledUniqueness>();
    }
    return uniquenessResults;
  }

  public void addUniqueness(ProfiledUniqueness uniqueness) {
    getUniquenessResults().add(uniqueness);
  }

  public void removeUniqueness(ProfiledUniqueness uniqueness) {
    // The entry is taken out of the list and then flagged as deleted.
    getUniquenessResults().remove(uniqueness);
    uniqueness.setDeleted();
  }
}
