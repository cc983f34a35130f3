/*
 * Links one Table to an owning Application, and each constructor registers the new link in that
 * application's table list. Database access goes through one DbApplicationTable created on first
 * use and shared by all links. save2Db writes only links marked deleted, so new links are stored
 * through singleCreateInDb, as clone does.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbApplicationTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

public class ApplicationTable extends ChangeableObject {
  /*
  @nameForMetaStudio:Application Table
   */

  private static DbApplicationTable gobjDb = null;

  private Table table; //###[PERSISTENT] 1-1
  private int origin;

  /**
   * Derives origin from the inherited origin code instead of taking it as an argument.
   */
  public ApplicationTable(Application parent, Table table) {
    /*
    @generateMethodDeclaration:ApplicationTable
     */
    super(parent, null, null);
    this.table = table;
    origin = getOriginCode();
    parent.addApplicationTable(this);
  }

  /**
   * Takes origin as given and passes id 0 to the parent constructor.
   */
  public ApplicationTable(Application parent, Table table, int origin) {
    super(parent, 0L, null);
    this.table = table;
    this.origin = origin;
    parent.addApplicationTable(this);
  }

  public static DbApplicationTable getDbApplicationTable() {
    if(gobjDb == null) {
      gobjDb = new DbApplicationTable();
    }
    
    return gobjDb;
  }

  @Override
  public DbObject getDbObject() {
    return getDbApplicationTable();
  }

  public Application getParentApplication() {
    /*
    @methodMetaReference:ApplicationTable^Application
    @newWithDBId:
     */
    return (Application) getParent();
  }

  public Table getTable() {
    return table;
  }

  public void setTable(Table table) {
    this.table = table;
  }

  public int getOrigin() {
    /*
    @property:
     */
    return origin;
  }

  public void loadDependents() throws MetaException {
  }

  public static String getVersion() throws Exception {
    return "0";
  }

  /**
   * Finds the table with the same name in the target application's product family version, creates
   * the row at once, and then clears the changed flag so a later save does not write it again.
   */
  public ApplicationTable clone(Application parentApp) throws MetaException {

    ApplicationTable clonedAppTable = null;
    Table clonedParentTable = ModelObject.getObjectByName(getTable().getName(), parentApp.getParentProductFamilyVersion().getTables());

    clonedAppTable = new ApplicationTable(parentApp, clonedParentTable);
    clonedAppTable.singleCreateInDb();
    clonedAppTable.setChangedItself(false);
    return clonedAppTable;
  }

  /**
   * Only deleted links are saved; changes to live links are not written by this method.
   */
  public void save2Db() throws MetaException {
    if(isDeleted()) {
      super.save2Db();
    }
  }

  public void setCreated() {
    created = true;
  }

  public void unsetCreated() {
    created = false;
  }

  public void singleCreateInDb() throws MetaException {
    super.singleCreateInDb();
  }

  /*
   @getAccessMethod:ApplicationTable^Table
  */
}
