/*
 * Models one column of an XML lookup: each instance belongs to a parent XmlLookup and adds itself
 * to that lookup's list as soon as it is built. A column either holds a resolved Column object or,
 * when built from stored data, only a stored meta column id and name, and the getters prefer the
 * Column when one is set. getMetaColumn resolves a missing Column by name from the table that the
 * parent lookup's constraint points to. A single DbXmlLookupColumn is shared by all instances and
 * is created on first request.
 */
package com.vallaza.metastudio.model.xml;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.xml.DbXmlLookupColumn;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

public class XmlLookupColumn extends OrderedChangeableObject {
    /**
     * Shared by every instance and created lazily by getDbXmlLookupColumn, which getDbObject also
     * goes through.
     */
    private static DbXmlLookupColumn gobjDb  = null;
    /**
     * Read only while metaColumn is null; the constructor that takes only a parent and position
     * sets neither, so getMetaColumnId then returns 0.
     */
    private long                     metaColumnId;
    private Column                   metaColumn;

    //-----------------------------------------------------------------------

    public XmlLookupColumn(XmlLookup parent,
                           Column    metaColumn,
                           int       position) {
        super(parent, position);
        this.metaColumn = metaColumn;
        
        // Registration happens inside the constructor, so the parent lists the column even if the
        // caller later drops it.
        parent.addLookupColumn(this);
    }
    
    public XmlLookupColumn(XmlLookup parent,
                           int       position) {
        super(parent, position);
        
        parent.addLookupColumn(this);
    }

    //-----------------------------------------------------------------------

    public XmlLookupColumn(XmlLookup parent,
                           long      lookupColumnId,
                           long      metaColumnId,
                           String    columnName,
                           int       columnPosition) {

        // The stored column name becomes this object's name, which getColumnName returns when no
        // Column is set.
        super(parent, lookupColumnId, columnName, columnPosition);
        this.metaColumnId = metaColumnId;
        
        parent.addLookupColumn(this);
    }
    
    //-----------------------------------------------------------------------

    public XmlLookup getParentLookup() {
        return (XmlLookup)getParent();
    }

    @Override
    public DbObject getDbObject() {
        return getDbXmlLookupColumn();
    }
    
    public static DbXmlLookupColumn getDbXmlLookupColumn() {
        if (gobjDb == null) {
            gobjDb = new DbXmlLookupColumn();
        }
        return gobjDb;
    }

    @Override
    public void loadDependents() throws MetaException {
        // Column is leaf
    }

    //-----------------------------------------------------------------------
    
    public void setMetaColumn(Column col) {
        this.metaColumn = col;
    }
    
    // This might force a load from the database.
    public Column getMetaColumn() throws MetaException {
        if (metaColumn != null) {
            return metaColumn;
        }
        
        // The referenced table is found by name among the tables of the product family version
        // that owns the parent lookup's own column.
        String refTableName = getParentLookup().getMetaConstraint().getRefTableName();
        ModelObject    objTmp = ModelObject.getObjectByName(refTableName, 
                getParentLookup().getParentMetaColumn().getParentTable().getSuperParentProductFamilyVersion().getTables());
        Table refTable = (Table)objTmp;
        // Dependents are loaded first so the table's columns are present before the lookup by
        // name.
        refTable.loadDependents();
        
        // The result is not stored in metaColumn, so every call repeats the table search and load.
        return refTable.getColumnByName(getColumnName());
    }
    
    public long getMetaColumnId() {
        if (metaColumn != null) {
            // getIdAsInt yields an int that widens to the long return type.
            return metaColumn.getIdAsInt();
        } else {
            return metaColumnId;
        }
    }
    
    public String getColumnName() {
        if (metaColumn != null) {
            return metaColumn.getName();
        } else {
            return getName();
        }
    }
}
