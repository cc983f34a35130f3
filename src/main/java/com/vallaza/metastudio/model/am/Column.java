/*
 * Represents one column of a Table in the model: its key flag, data type, length, precision,
 * scale, nullability and quick-search flag, plus a chain of lookups and an optional filter column.
 * Every constructor registers the new object with its parent table. The middle constructor also
 * writes the column to the database at once through singleCreateInDb. Removing a lookup moves it
 * into a deletion list and flags changed children. save2Db later writes the column, its child
 * lookup, the lookup chain with its deletions and, when filterColumnState asks for it, a created
 * or deleted SubFilterColumn.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbColumn;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.subset.SubFilterColumn;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class Column
        extends OrderedChangeableObject
        implements IColumn {

    /**
     * One DbColumn shared by all Column instances, created on first use by getDbColumn.
     */
    private static DbColumn gobjDb = null;
    private boolean areDependentsLoaded = false;
    private boolean primaryKey;
    private String dataType;
    private Integer dataLength;
    private Integer dataPrecision;
    private Integer dataScale;
    private Boolean nullAllowed;
    private boolean quickSearchIndex;
    private boolean loadedDependents = false;
    private XmlLookup childLookup;
    /**
     * Lookups removed from this chain are moved into delIlmLookups, so that save2Db can write
     * their deletion; save2Db then resets that list to null.
     */
    private ArrayList<XmlLookup> ilmLookups;
    private ArrayList<XmlLookup> delIlmLookups;


    private ModelObject filterColumn;//filter column of this column
    public static final int FILTER_COLUMN = 0; //if filtercolumn is in normal state
    public static final int FILTER_COLUMN_CREATED = 1; //if filtercolumn is created
    public static final int FILTER_COLUMN_DELETED = 2; //if filtercolumn is deleted
    /**
     * Starts at -1, which matches none of the three constants, so save2Db writes no filter column
     * until setFilterColumnState sets CREATED or DELETED.
     */
    private int filterColumnState = -1;

    /**
     * Builds a column whose id is already known, without writing to the database. A null
     * quickSearchIndex becomes false. The column is added to the parent only after every field is
     * set.
     */
    public Column(Table parent,
                  long id,
                  String name,
                  String description,
                  int order,
                  boolean primaryKey,
                  String dataType,
                  Integer dataLength,
                  Integer dataPrecision,
                  Integer dataScale,
                  Boolean nullAllowed,
                  Boolean quickSearchIndex) {

        super(parent, id, name, description, order);

        this.primaryKey = primaryKey;
        this.dataType = dataType;
        this.dataLength = dataLength;
        this.dataPrecision = dataPrecision;
        this.dataScale = dataScale;
        this.nullAllowed = nullAllowed;
        this.quickSearchIndex = quickSearchIndex == null ? false : quickSearchIndex;

        parent.addColumn(this);
    }

    public Column(Table parent,
                  String name,
                  String description,
                  int order,
                  boolean primaryKey,
                  String dataType,
                  Integer dataLength,
                  Integer dataPrecision,
                  Boolean nullAllowed,
                  Boolean quickSearchIndex)
            throws MetaException {

        // Superclass constructor without an id: the column is new and gets written by
        // singleCreateInDb below.
        super(parent, name, description, order);

        this.primaryKey = primaryKey;
        this.dataType = dataType;
        this.dataLength = dataLength;
        this.dataPrecision = dataPrecision;
        this.nullAllowed = nullAllowed;
        // quickSearchIndex is unboxed here, so a null argument throws NullPointerException;
        // dataScale is not a parameter and stays null (clone sets it afterwards).
        this.quickSearchIndex = quickSearchIndex;

        // The chain starts empty here, while the other two constructors leave ilmLookups null
        // until addIlmLookup creates it.
        this.ilmLookups = new ArrayList<XmlLookup>();
        singleCreateInDb();
        // The row was just written from these fields, so the column is marked unchanged to keep
        // the next save2Db from writing it again.
        setChangedItself(false);
        parent.addColumn(this);
    }

    /**
     * Placeholder with null name and description; every other attribute keeps its Java default
     * (null or false).
     */
    public Column(Table parent, int order) {
        super(parent, null, null, order);
        parent.addColumn(this);
    }

    public DbObject getDbObject() {
        return getDbColumn();
    }

    public static DbColumn getDbColumn() {

        if (gobjDb == null) {
            gobjDb = new DbColumn();
        }
        return gobjDb;
    }

    public void loadDependents()
            throws MetaException {
    }

    private void sortLookupChain() {
        // Lists of zero or one lookup are left as they are; otherwise each position i in turn
        // receives the entry that XmlLookup.getLookupByParent returns for preLookupId, moved there
        // from its old place.
        if (ilmLookups.size() > 1) {
            Long preLookupId = null;
            XmlLookup preLookup = null;
            for (int i = 0; i < ilmLookups.size(); i++) {
                XmlLookup lookup = XmlLookup.getLookupByParent(preLookupId, ilmLookups);
                ilmLookups.remove(lookup);
                ilmLookups.add(i, lookup);
            }
        }
    }

    public void save2Db() throws MetaException {

        // Invalid columns are skipped entirely: nothing, not even the lookups, is written.
        if (!isValid()) {
            return;
        }

        // Read before super.save2Db runs, so the branch below uses the flag as it stood on entry.
        boolean hasChangedChildren = hasChangedChildren();

        super.save2Db();

        // The child lookup is saved whenever one is set, whether or not the children flag is on.
        if (childLookup != null) {
            childLookup.save2Db();
        }

        if (hasChangedChildren) {

            // Deletions are written only when the chain exists; clearing delIlmLookups afterwards
            // stops the same deleted lookups from being written again.
            if (ilmLookups != null) {
                saveChangedObjects(ilmLookups);
                saveChangedObjects(delIlmLookups);
                delIlmLookups = null;
            }
			
			// The children flag is reset only in this branch, so a save that wrote only lookup
			// changes leaves it set.
			if(filterColumnState == FILTER_COLUMN_CREATED || filterColumnState == FILTER_COLUMN_DELETED){
				saveChangedObjects(getFilterColumnList());
				setChangedChildren(false);
			}            
        }
    }

    /**
     * Builds a new list on each call: in CREATED state a new SubFilterColumn is constructed and
     * stored in filterColumn, in DELETED state the stored one is marked deleted, and in any other
     * state the list stays empty.
     */
    public ArrayList<ModelObject> getFilterColumnList(){
        ArrayList<ModelObject> filterColumnList = new ArrayList<ModelObject>();
		if(filterColumnState == FILTER_COLUMN_CREATED){ //if filter column needs to be created
	        filterColumn = new SubFilterColumn(this,22222L,this.getParentTable().getSuperParentProductFamilyVersion().getIdAsInt(),this.getParentTable().getIdAsInt(),this.getName(),1,true);
        }else if(filterColumnState == FILTER_COLUMN_DELETED && filterColumn != null){
			filterColumn.setDeleted();			
        }
		if(filterColumnState == FILTER_COLUMN_CREATED || filterColumnState == FILTER_COLUMN_DELETED){
			filterColumnList.add(filterColumn);
		}
        return filterColumnList;
    }

    /**
     * Each lookup is taken off through removeIlmLookup(0), so each one ends up in delIlmLookups,
     * marked deleted, with changed children flagged; the loop stops once the chain is empty.
     */
    public void setDeleted() {

        super.setDeleted();

        if (ilmLookups != null) {
            while (ilmLookups.size() > 0) {
                removeIlmLookup(0);
            }
        }
    }

    public String getDataType() {
        return dataType;
    }

    public Boolean isNullAllowed() {
        return nullAllowed;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public Integer getDataLength() {
        return dataLength;
    }

    public Integer getDataPrecision() {
        return dataPrecision;
    }

    public Table getParentTable() {
        return (Table) getParent();
    }

    public ProductFamilyVersion getSuperParentProductFamilyVersion() {
        return getParentTable().getSuperParentProductFamilyVersion();
    }

    public boolean isReferenced() {
        return childLookup != null;
    }

    public Boolean isTranslated() {
        // Never returns null: a missing chain and an empty chain both give false.
        return (ilmLookups != null && ilmLookups.size() > 0);
    }

    public void addIlmLookup(XmlLookup ilmLookup) {

        if (ilmLookups == null) {
            ilmLookups = new ArrayList<XmlLookup>();
        }

        ilmLookups.add(ilmLookup);
    }

    /**
     * ilmLookups must be non-null and index within its bounds; otherwise ArrayList or the
     * dereference throws before anything is moved.
     */
    public void removeIlmLookup(int index) {

        if (delIlmLookups == null) {
            delIlmLookups = new ArrayList<XmlLookup>();
        }

        XmlLookup removed = ilmLookups.remove(index);
        delIlmLookups.add(removed);
        removed.setDeleted();
        setChangedChildren(true);
    }

    public void removeIlmLookup(XmlLookup lookup) {

        if (delIlmLookups == null) {
            delIlmLookups = new ArrayList<XmlLookup>();
        }
        ilmLookups.remove(lookup);
        delIlmLookups.add(lookup);
        lookup.setDeleted();
        setChangedChildren(true);
    }

    public ArrayList<XmlLookup> getIlmLookups() {
        return ilmLookups;
    }

    /**
     * Replaces the chain reference itself; delIlmLookups and childLookup are left as they are.
     */
    public void setIlmLookups(ArrayList<XmlLookup> ilmLookups) {
        this.ilmLookups = ilmLookups;
    }

    /**
     * Same removal loop as setDeleted, but the column itself is not marked deleted.
     */
    public void removeIlmLookups() {
        if (ilmLookups != null) {
            while (ilmLookups.size() > 0) {
                removeIlmLookup(0);
            }
        }
    }

    public boolean isLoadedDependents() {
        return loadedDependents;
    }

    public void setLoadedDependents(boolean loadedDependents) {
        this.loadedDependents = loadedDependents;
    }

    /**
     * Takes the lookup columns of the last lookup in the chain. For example, a chain [A, B] in
     * which B has two columns returns B's list. A missing chain, an empty chain, or a last lookup
     * with no columns all give null, never an empty list.
     */
    public List<XmlLookupColumn> getIlmLookupColumns() {
        List<XmlLookup> ilmLookups = getIlmLookups();
        List lookupColumns = null;
        int lookupsCount = ilmLookups == null ? 0 : ilmLookups.size();
        if (ilmLookups == null || lookupsCount == 0) {
            //no ilm lookup chain available
        } else {
            XmlLookup lookup = ilmLookups.get(lookupsCount - 1);
            if (lookup.getLookupColumns().size() == 0) {
                //no lookup columns selected
            } else {
                lookupColumns = lookup.getLookupColumns();
            }
        }
        return (List<XmlLookupColumn>) lookupColumns;
    }

    public void setFilterColumn(SubFilterColumn filterObject) {
        this.filterColumn = filterObject;
    }

    public void setFilterColumnState(int state) {
        this.filterColumnState = state;
    }

    public int getFilterColumnState() {
        return this.filterColumnState;
    }    
    
    /**
     * The copy is built through the persisting constructor, so singleCreateInDb writes it to the
     * database at once. Lookups and the filter column are not copied.
     */
    public Column clone(Table table) throws MetaException{

        Column col = null;
		String name = this.getName();
            col = new Column(
                table,
                name,
                this.getDescription(),
                this.getOrder(),
                this.isPrimaryKey(),
                this.getDataType(),
                this.getDataLength(),
                this.getDataPrecision(),
                this.isNullAllowed(),
                this.isQuickSearchIndex());
            // dataScale is not a constructor parameter, so it is set afterwards; when it is
            // non-null the copy is marked changed, so the next save2Db writes the scale as well.
            col.setDataScale(this.getDataScale());
            if (col.getDataScale() != null) {
                col.setChangedItself(true);
            }

        

        return col;
    }

    public XmlLookup getChildLookup() {
        return childLookup;
    }

    /**
     * A non-null child lookup is also appended to the lookup chain, so isTranslated becomes true;
     * null clears childLookup but leaves the chain untouched.
     */
    public void setChildLookup(XmlLookup childLookup) {
        this.childLookup = childLookup;
        if (childLookup != null) {
            this.addIlmLookup(childLookup);
        }
    }

    public void setDataLength(Integer dataLength) {
        this.dataLength = dataLength;
    }

    public void setDataPrecision(Integer dataPrecision) {
        this.dataPrecision = dataPrecision;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Integer getDataScale() {
        return dataScale;
    }

    public void setDataScale(Integer dataScale) {
        this.dataScale = dataScale;
    }

    public Boolean isQuickSearchIndex() {
        return quickSearchIndex;
    }
    
    /**
     * The value is unboxed into a primitive field, so null throws NullPointerException.
     */
    public void setQuickSearchIndex(Boolean quickSearchIndex){
        this.quickSearchIndex = quickSearchIndex;
    }
}
