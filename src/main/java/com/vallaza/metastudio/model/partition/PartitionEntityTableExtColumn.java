/*
 * Models one extended column of a partition entity table: its entity and meta table ids, name,
 * description and API name, plus an ordered list of parameter objects. Parameters are loaded on
 * the first loadDependents call through a shared database helper, and each one attaches itself
 * through addParam. Removing a parameter moves it to a separate deleted list and marks it deleted,
 * so save2Db can write both the live and the removed parameters after the column itself. Cloning
 * copies the column onto another table and clones each parameter under the copy.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityTableExtColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class PartitionEntityTableExtColumn extends OrderedChangeableObject {

    private Long entityId;

    private Long metaTblId;

    private String APIName;

    private String columnName;

    private String columnDesc;

    private boolean isModified = false;

    private ArrayList<PartitionEntityTblExtColParam> extColParams = new ArrayList<PartitionEntityTblExtColParam>();

    private ArrayList<PartitionEntityTblExtColParam> deletedExtColParams = new ArrayList<PartitionEntityTblExtColParam>();

    private boolean isExtColParamsLoaded = false;

    /**
     * One helper shared by every instance, created on the first getDbExtColumn call.
     */
    private static PartitionDbEntityTableExtColumn gobjDb;

    /**
     * Creates a new column at the given position, taking the entity and meta table ids from the
     * parent. singleCreateInDb runs before parent.addExtColumn, so if it throws MetaException the
     * parent never receives the column.
     */
    public PartitionEntityTableExtColumn(PartitionEntityTable parent, int order) throws MetaException
    {
        super(parent, order);
        setEntityId(parent.getParentPartitionEntity().getId());
        setMetaTblId(parent.getMetaTable().getId());
        singleCreateInDb();
        parent.addExtColumn(this);
    }

    /**
     * Rebuilds a column from stored values with order 0. It does not call singleCreateInDb.
     * colName is passed to the superclass as the object's name and is also kept in columnName.
     */
    public PartitionEntityTableExtColumn(PartitionEntityTable parent, long id, long metaTblId, String colName, String coldesc, String apiName) throws MetaException
    {
        super(parent, id, colName, 0);
        setEntityId(parent.getParentPartitionEntity().getIdAsInt());
        setMetaTblId(metaTblId);
        setColumnName(colName);
        setColumnDesc(coldesc);
        setAPIName(apiName);
        parent.addExtColumn(this);
    }

    public DbObject getDbObject() {
        return getDbExtColumn();
    }

    public static PartitionDbEntityTableExtColumn getDbExtColumn()
    {
        if (gobjDb == null)
            gobjDb = new PartitionDbEntityTableExtColumn();
        return gobjDb;
    }

    /**
     * Loads the parameters at most once per instance. The flag is set only after load returns, so
     * a MetaException leaves it false and a later call tries again.
     */
    public void loadDependents() throws MetaException
    {
         if (!isExtColParamsLoaded) {
             PartitionEntityTblExtColParam.getPartitionDbEntityTblExtColParam().load(this);
             isExtColParamsLoaded = true;
         }

    }

    public String getAPIName() {
        return APIName;
    }

    public String getColumnDesc() {
        return columnDesc;
    }

    public String getColumnName() {
        return columnName;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Long getMetaTblId() {
        return metaTblId;
    }

    public void setAPIName(String name) {
        APIName = name;
    }

    public void setColumnDesc(String columnDesc) {
        this.columnDesc = columnDesc;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setMetaTblId(Long metaTblId) {
        this.metaTblId = metaTblId;
    }

    public PartitionEntityTable getParentTable()
    {
        return (PartitionEntityTable) getParent();
    }

    public void setModified(boolean modifiedFlag)
    {
        isModified = modifiedFlag;
    }

    public boolean isModified() {
        return isModified;
    }

    /**
     * Marks the column deleted, then drains its parameters by always removing index 0, so each one
     * moves to the deleted list and is marked deleted; for example three parameters give three
     * removals and an empty live list.
     */
    public void setDeleted() {
        super.setDeleted();
        List<PartitionEntityTblExtColParam> paramList = getExtColParams();
        if(paramList != null) {
            while(paramList.size() > 0) {
                removeExtColumnParam(0);
            }
        }
    }

    public void addParam(PartitionEntityTblExtColParam iobjExtColParam) {
        if(extColParams == null) {
            extColParams = new ArrayList<PartitionEntityTblExtColParam>();
        }
        extColParams.add(iobjExtColParam);
    }

    /**
     * ArrayList.remove throws IndexOutOfBoundsException for a bad index. The removed parameter is
     * kept in deletedExtColParams so save2Db can still persist its deletion. The parent's meta
     * table is then flagged as having changed children, which requires the parent to be a
     * PartitionEntityTable.
     */
    public void removeExtColumnParam(int index) {

        if(deletedExtColParams == null) {
            deletedExtColParams = new ArrayList<PartitionEntityTblExtColParam>();
        }
        PartitionEntityTblExtColParam deletedCol = extColParams.remove(index);
        deletedExtColParams.add(deletedCol);

        deletedCol.setDeleted();
        ((PartitionEntityTable)getParent()).getMetaTable().setChangedChildren(true);
    }

    public ArrayList<PartitionEntityTblExtColParam> getExtColParams() {
        return extColParams;
    }

    /**
     * Replaces the live list outright; if null is passed, addParam creates a fresh empty list on
     * its next call.
     */
    public void setExtColParams(ArrayList<PartitionEntityTblExtColParam> extColParams) {
        this.extColParams = extColParams;
    }
    /**
     * Reads the changed-children flag before super.save2Db runs, so the parameter decision uses
     * the state from before the column was written. Live parameters are saved before deleted ones,
     * and the flag is cleared only when both calls return.
     */
    public void save2Db() throws MetaException
    {
        boolean hasChangedChildren = hasChangedChildren();
        super.save2Db();
        if (hasChangedChildren) {
                saveChangedObjects(extColParams);
                saveChangedObjects(deletedExtColParams);
                setChangedChildren(false);
        }
    }

    /**
     * Creates the copy in the database through the ordering constructor, then overwrites its
     * fields directly and flags it changed so the copied values are written later. Logs and
     * returns null if creation fails. Each parameter clone attaches itself to the copy through its
     * own constructor.
     */
    public PartitionEntityTableExtColumn clone(PartitionEntityTable entityTbl)
    {
        PartitionEntityTableExtColumn PartitionExtCol = null;
        try {
            PartitionExtCol= new PartitionEntityTableExtColumn(entityTbl, 0);
        } catch(MetaException me)
        {
             MetaLogging.error(getClass(), "Error cloning Partition entity ext column - " + me.getMessage());
             return null;
        }
        PartitionExtCol.APIName = getAPIName();
        PartitionExtCol.columnDesc = getColumnDesc();
        PartitionExtCol.columnName = getColumnName();
        PartitionExtCol.entityId = entityTbl.getParentPartitionEntity().getIdAsInt();
        PartitionExtCol.metaTblId = getMetaTblId();
        PartitionExtCol.setChangedItself(true);

        for(PartitionEntityTblExtColParam colParam: extColParams) {
            colParam.clone(PartitionExtCol);
        }

        return PartitionExtCol;
    }

}
