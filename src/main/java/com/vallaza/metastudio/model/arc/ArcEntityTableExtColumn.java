/*
 * Models an extended column on an archive entity table, holding the entity id, meta-table id,
 * column name, description and API name, plus an ordered list of parameter objects. The order-only
 * constructor creates the database row at once through singleCreateInDb, while the id-taking
 * constructor rebuilds a column already stored; both then register the column with its parent
 * table through addExtColumn. loadDependents asks the parameter DB object to load parameters only
 * once per instance. Removed parameters move to a second list, and save2Db writes both lists only
 * when children are flagged as changed.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbEntityTableExtColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class ArcEntityTableExtColumn extends OrderedChangeableObject
{
/**
 * Shared DB helper for every extended column, created on the first getDbExtColumn call and reused
 * after that.
 */
private static ArcDbEntityTableExtColumn gobjDb = null;

//The owner is the table that it is applied to

private Long entityId; //The table's entity (denormalized)
private Long metaTblId; //The meta table the owning table refers to
private String APIName; //The column entity name
private String columnName;
private String columnDesc;
/**
 * Kept apart from the inherited change tracking; in this class it is only written by setModified
 * and read by isModified.
 */
private boolean isModified = false;

/**
 * Live parameters in list order; removeExtColumnParam moves entries from here into
 * deletedExtColParams so save2Db can still persist their deletion.
 */
private ArrayList<ArcEntityTblExtColParam> extColParams;
private ArrayList<ArcEntityTblExtColParam> deletedExtColParams;
/**
 * Guards loadDependents so the parameter load runs only once.
 */
private boolean isExtColParamsLoaded = false;

//--------------------------------- constructors---------------------------------------------
public ArcEntityTableExtColumn(ArcEntityTable parent, int order) throws MetaException
{
  super(parent, order);
  extColParams = new ArrayList<ArcEntityTblExtColParam>();
  deletedExtColParams = new ArrayList<ArcEntityTblExtColParam>();

  // Copied from the parent table's owning entity, so the parent must already have a parent entity.
  this.setEntityId(parent.getParentArcEntity().getId());
  this.setMetaTblId(parent.getMetaTable().getId());

  // The row is created before the column registers with its parent, so a MetaException here leaves
  // the parent table without this column.
  this.singleCreateInDb();

  parent.addExtColumn(this);
}

//----------------------- ArcEntityTableExtColumn (ArcEntityTable parent, long id, metaTblId, colName, coldesc, apiName) --------------------------
public ArcEntityTableExtColumn(ArcEntityTable parent, long id, long metaTblId, String colName, String coldesc, String apiName) throws MetaException
{
  // Loaded rows take the column name as the object name and order 0.
  super(parent, id, colName,0);
  extColParams = new ArrayList<ArcEntityTblExtColParam>();
  deletedExtColParams = new ArrayList<ArcEntityTblExtColParam>();
  this.setEntityId(parent.getParentArcEntity().getId());
  this.setMetaTblId(metaTblId);
  setColumnName(colName);
  setColumnDesc(coldesc);
  setAPIName(apiName);

  parent.addExtColumn(this);
}

//-----------------------getDbObject()-------------------------------------------

@Override
  public DbObject getDbObject()
  {
    return getDbExtColumn();
  }

  public static ArcDbEntityTableExtColumn getDbExtColumn()
  {
    if (gobjDb == null)
      gobjDb = new ArcDbEntityTableExtColumn();
    return gobjDb;
  }

  public void loadDependents() throws MetaException
  {
    if(!isExtColParamsLoaded)
    {
      ArcEntityTblExtColParam.getArcDbEntityTblExtColParam().load(this);
      // The flag is set only after load returns, so a load that throws leaves it false and a later
      // call tries again.
      isExtColParamsLoaded = true;
    }
  }
  
  public String getAPIName()
  {
    return APIName;
  }

  public String getColumnDesc()
  {
    return columnDesc;
  }

  public String getColumnName()
  {
    return columnName;
  }

  public Long getEntityId()
  {
    return entityId;
  }

  public Long getMetaTblId()
  {
    return metaTblId;
  }

  public void setAPIName(String name)
  {
    this.APIName = name;
  }

  public void setColumnDesc(String columnDesc)
  {
    this.columnDesc = columnDesc;
  }

  public void setColumnName(String columnName)
  {
    this.columnName = columnName;
  }

  public void setEntityId(Long entityId)
  {
    this.entityId = entityId;
  }

  public void setMetaTblId(Long metaTblId)
  {
    this.metaTblId = metaTblId;
  }

  public ArcEntityTable getParentTable()
  {
    return (ArcEntityTable) getParent();
  }

  public void setModified(boolean modifiedFlag)
  {
    isModified = modifiedFlag;
  }

  public boolean isModified()
  {
    return isModified;
  }

  public void setDeleted()
  {
    // Marks this column deleted, then removes index 0 until the list is empty; with 3 parameters
    // that is three removals, leaving extColParams empty and 3 entries in deletedExtColParams,
    // each marked deleted.
    super.setDeleted();
    List<ArcEntityTblExtColParam> paramList = getExtColParams();
    if (paramList != null)
    {
      //delete all parameters.  That will cascade the delete as well.
      while(paramList.size() > 0)
        removeExtColumnParam(0);
    }
  }

  public void addParam(ArcEntityTblExtColParam iobjExtColParam)
  {
    // The list is null only after setExtColParams(null).
    if (extColParams == null)
      extColParams = new ArrayList<ArcEntityTblExtColParam>();
    extColParams.add(iobjExtColParam);
  }

  /**
   * Remove the extended column parameter at the given index.
   */
  public void removeExtColumnParam(int index)
  {
    if (deletedExtColParams == null)
      deletedExtColParams = new ArrayList<ArcEntityTblExtColParam>();

    // An out-of-range index throws IndexOutOfBoundsException here, before anything is added to the
    // deleted list or marked changed.
    ArcEntityTblExtColParam deletedCol = extColParams.remove(index);
    deletedExtColParams.add(deletedCol);
    deletedCol.setDeleted();
    ((ArcEntityTable) getParent()).getMetaTable().setChangedChildren(true);
  }

  public ArrayList<ArcEntityTblExtColParam> getExtColParams()
  {
    return extColParams;
  }

  public void setExtColParams(ArrayList<ArcEntityTblExtColParam> extColParams)
  {
    this.extColParams = extColParams;
  }



  public void save2Db() throws MetaException
  {
    // Read before super.save2Db runs, so the decision to save children follows the state held on
    // entry.
    boolean hasChangedChildren = hasChangedChildren();
    super.save2Db();
    if (hasChangedChildren)
    {
      saveChangedObjects(extColParams);
      // Deleted parameters are saved too, so their removal reaches the database.
      saveChangedObjects(deletedExtColParams);
      setChangedChildren(false);
    }
  }

  /**
   * Returns a copy placed under entityTbl, or null after logging if creating the new row fails.
   */
  public ArcEntityTableExtColumn clone(ArcEntityTable entityTbl)
  {
    ArcEntityTableExtColumn arcExtCol = null;
    try
    {
      // This constructor already creates the DB row and adds the copy to entityTbl, before any
      // values are copied in.
      arcExtCol = new ArcEntityTableExtColumn(entityTbl, 0);
    }
    catch(MetaException me)
    {
      MetaLogging.error(getClass(), "Error cloning arc entity ext column - " + me.getMessage());
      return null;
    }
    arcExtCol.APIName = getAPIName();
    arcExtCol.columnDesc = getColumnDesc();
    arcExtCol.columnName = getColumnName();
    // The entity id comes from the target table, but metaTblId is copied from this column.
    arcExtCol.entityId = entityTbl.getParentArcEntity().getId();
    arcExtCol.metaTblId = getMetaTblId();
    // The row was created empty, so the copy is flagged as changed to make the next save write the
    // copied values.
    arcExtCol.setChangedItself(true);

    for(ArcEntityTblExtColParam colParam : extColParams)
    {
      // Each parameter clone attaches itself to arcExtCol through its own constructor, so the
      // return value is not needed.
      colParam.clone(arcExtCol);
    }
     return arcExtCol;
  }

}
