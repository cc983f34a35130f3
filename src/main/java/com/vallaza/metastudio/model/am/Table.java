/*
 * Models a table in the metadata model, holding its columns, constraints, child tables, profiling
 * results and, for type "V" tables, a view query text. Most of these are read lazily through
 * shared database-access objects, and edits are tracked for a later save. Every constructor
 * registers the table with its parent Schema; the name-and-description constructor also inserts
 * the row at once. Removals move items into pending-delete lists, which save2Db saves after the
 * table itself and then resets. generateAssociationTree walks child-table links recursively,
 * sharing the currentTreeLevel field as its counter.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ITable;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Table extends ChangeableObject implements ITable {

	/**
	 * Returned by getTypeId for every table.
	 */
	public static final Integer DIAGRAM_TYPE = new Integer(1);
	
	/**
	 * Shared by all Table instances and created on the first call to getDbTable.
	 */
	private static DbTable gobjDb = null;   
	
	/**
	 * Kept as an int: isArcManaged treats only 1 as true, and the boolean setter writes 1 or 0.
	 */
	private int arcManagedFlag;
	private int subManagedFlag;
	
	
	
	/**
	 * Null until the first load or add; loadDependents reads null as "not yet fetched" and leaves
	 * a non-null list, even an empty one, as it is.
	 */
	private ArrayList<Column> columns;
	private ArrayList<Constraint>  constraints;
	/**
	 * Columns taken out of columns but not yet deleted in the database; save2Db saves them and
	 * then sets this back to null.
	 */
	private ArrayList<Column> delColumns;
	private ArrayList<Constraint> delConstraints;
	
	
	/**
	 * getChildTables never hands out null; it substitutes an empty list.
	 */
	private ArrayList<Table> childTables;
	
	/**
	 * Set only at the very end of loadDependents; clone also checks it before copying.
	 */
	private boolean loadedDependents = false;
	private boolean areChildTablesLoaded = false;
	
	private String seededRowsRule;
	private String dataLevelCode;
	/**
	 * Counter shared by the recursive getTableMap calls; generateAssociationTree resets it to 0
	 * each time.
	 */
	int currentTreeLevel = 0;
	/**
	 * Backs both the tableLevel and the level accessor pairs.
	 */
	int tableLevel = 0;
	
	/**
	 * "V", in any case, marks a table whose view query text is loaded and saved with it.
	 */
	private String tableType = null;
	
	private VirtualViewQryText virtualViewText ;
	
	private ArcEntityTable entityTbl;
	private PartitionEntityTable partitionEntityTbl;
	
	private ArrayList<ArcEntityTableExtColumn> extColumns = new ArrayList<ArcEntityTableExtColumn>();
	private ArrayList<ProfiledRelationship> profiledRelationShips;
	private ArrayList<ProfiledUniqueness> uniquenessResults;
	
	/**
	 * Constructor for a table already stored with an id; columns and constraints stay null, so
	 * loadDependents fetches them.
	 */
	public Table(Schema parent, long id, String name, String metaTableDescription, int arcManagedFlag, int subManagedFlag){
		super(parent, id, name, metaTableDescription);
		this.arcManagedFlag = arcManagedFlag;
		this.subManagedFlag = subManagedFlag;
		parent.addTable(this);
		
	}
	
	/**
	 * Constructor without an id; it records the table type, and its lists also stay null until
	 * loaded.
	 */
	public Table(Schema parent, String name, String metaTableDescription, String tableType){
		super(parent, name, metaTableDescription);
		this.tableType = tableType;
		parent.addTable(this);
	}
	
	
	public Table(Schema parent, long id, String name, String metaTableDescription, int arcManagedFlag, int subManagedFlag, String seededRule, String dataCode){
		// Delegating first means the table is already registered with the schema before the
		// seeded-rows rule and data level code are set.
		this(parent, id, name, metaTableDescription, arcManagedFlag, subManagedFlag);
		this.seededRowsRule = seededRule;
		this.dataLevelCode = dataCode;	
	}
	
	/**
	 * Starts with empty lists and both flags at 0, inserts the row at once, then marks the table
	 * unchanged itself but with changed children, so a later save2Db saves only child objects.
	 * Registration comes after the insert, so if the insert throws, the schema never sees the
	 * table.
	 */
	public Table(Schema parent, String name, String description) throws MetaException{
			super(parent, name,description);
			this.arcManagedFlag = 0;
			this.subManagedFlag =0;
			columns = new ArrayList<Column>();
			constraints = new ArrayList<Constraint>();
			singleCreateInDb();
			setChangedItself(false);
			setChangedChildren(true);
			
			parent.addTable(this);
	}
	public ProductFamilyVersion getSuperParentProductFamilyVersion(){
		return getParentSchema().getParentProductFamilyVersion();
		
	}
	
	/**
	 * Returns the shared DbTable, creating it on first use.
	 */
	public static DbTable getDbTable(){
		if (gobjDb == null){
			gobjDb = new DbTable();
		}
		return gobjDb;
	}
	
	public DbObject getDbObject(){
		return getDbTable();
	}
	
	/**
	 * @return true once the dependents have been loaded
	 */
	public boolean isDependentsLoaded(){
		return loadedDependents;
	}
	public Schema getParentSchema(){
		return (Schema) getParent();		
	}
	
	/**
	 * Sorts tables before any other ModelObject and tables among themselves by case-sensitive
	 * name, e.g. "ORDERS" precedes "ORDER_ITEMS" because 'S' is less than '_', and "Zeta" precedes
	 * "alpha".
	 */
	public int compareTo(Object object) {
        //if we got something that isn't even a ModelObject
        //we can't do any sort of comparison, so we throw a ClassCastException
        if (!(object instanceof ModelObject))
            throw new ClassCastException("Not a ModelObject!");

        //Tables cannot be greater than Tables so they must be Before then
        if (!(object instanceof Table)) return -1;

        //If they're both ModelObjects return name comparison
        return getName().compareTo(((ModelObject) object).getName());
    }
	
	public Column getColumnByName(String name){
		// Searches the current list as it stands; nothing is loaded here, so call loadDependents
		// first.
		return getObjectByName(name, getColumns());
	}
	
	public Column getColumnById(int colId){
		return getObjectById(colId, getColumns());
	}

	public Constraint getConstraintByName(String colName){
		return getObjectByName(colName, getConstraints());
	}
	
	/**
	 * Returns the first constraint whose name matches exactly and that has a column named colName,
	 * or null; constraints must already be loaded.
	 */
	public Constraint getConstraintByNameAndColumn(String conName, String colName){
		for(Constraint constraint: getConstraints()){
			if(constraint.getName().equals(conName)){
				if(constraint.getConstraintColumnByName(colName) != null){
					return constraint;
				}
			}
		}
		return null;
	}
	
	public Constraint getConstraintById(long colId){
		return getObjectById(colId, getConstraints());
	}
	
	public void loadDependents() throws MetaException {
		System.out.println("Table Load Dependents");
		// The flag is set only after every step succeeds, so if a load throws, the next call runs
		// again and refetches only the lists still null.
		if(loadedDependents)
			return;
		
		
		if (columns == null) {
			Column.getDbColumn().load(this);
		}
		// Every column loads its own dependents, while the constraint loop below skips those
		// already loaded.
		List<Column> columnsCopy = getColumns();
		for(Column column : columnsCopy) { 
			column.loadDependents();
		}
		
		if(constraints == null){
			Constraint.getDbConstraint().load(this);
		}
		ArrayList<Constraint> constraintsCopy = getConstraints();
		for (Constraint constraint : constraintsCopy) {
			if(!constraint.isDependentsLoaded()){
				constraint.loadDependents();
			}
		}
		
		// Only view-type tables read their query text; calling equalsIgnoreCase on the literal
		// also copes with a null tableType.
		if("V".equalsIgnoreCase( tableType)){
			VirtualViewQryText.getDbVirtualVewQryText().load(this);
		}
		loadedDependents = true;
	}
	
	
	public void loadChildTables() throws MetaException{
		// The flag is set only when the load returns normally, so a failed load is retried on the
		// next call.
		if(!areChildTablesLoaded){
			getDbTable().loadChildTables(this);
			areChildTablesLoaded = true;
		}
	}
	
	/**
	 * Variant of loadDependents that loads a referential constraint's dependents only when its
	 * referenced table is among diagramTables. It skips column dependents and the view text and
	 * leaves loadedDependents false, so a later loadDependents still does the full load.
	 */
	public void loadDependentsForDiagram(Collection<Table> diagramTables) throws MetaException {
		
		if (columns == null) {
			Column.getDbColumn().load(this);
		}
	
		if(constraints == null){
			Constraint.getDbConstraint().load(this);
		}
		ArrayList<Constraint> constraintsCopy = getConstraints();
		for (Constraint constraint : constraintsCopy) {
			if(!constraint.isDependentsLoaded()){
				
				if(constraint.isReferential()){
					//If the referred table is not on this diagram ignore it
					Table foundTable = getObjectByName(constraint.getRefTableName(), diagramTables);
					if(foundTable != null){
						constraint.loadDependents();
					}
				}
				else{
					constraint.loadDependents();
				}
			}
		}
	}
	
	
	
	public void save2Db() throws MetaException { 
		
		// An invalid table is silently not saved, nor are its children.
		if(!isValid())
			return;
		// Captured before the inherited save runs; children are saved only if this was set.
		boolean hasChangedChildren = hasChangedChildren();
		
		super.save2Db();
		if(hasChangedChildren) {
			// Order is columns, deleted columns, constraints, deleted constraints, then view text.
			// Each pending-delete list is nulled right after its save, so a later removal starts a
			// fresh list.
			saveChangedObjects(columns);			
			saveChangedObjects(delColumns);
			delColumns = null;
			
			saveChangedObjects(constraints);
			saveChangedObjects(delConstraints);
			delConstraints = null;
			
			// The view text is saved only for type "V" tables that have one.
			if("V".equalsIgnoreCase(tableType) && virtualViewText != null){
				virtualViewText.save2Db();
			}
			// Reached only when every child save returns normally; if one throws, the flag and any
			// unsaved pending lists remain for the next attempt.
			setChangedChildren(false);
		}
	}	
	
	public void setDeleted() {
		// After marking itself deleted, it keeps removing index 0 until each list is empty, so
		// every column and constraint ends up in its pending-delete list, marked deleted.
		super.setDeleted();
		if(columns != null) { 
			while(columns.size() > 0) { 
				 removeColumn(0);
			} 
		}
		if(constraints != null) { 
			while(constraints.size() > 0) { 
				 removeConstraint(0);
			} 
		}
		if(virtualViewText != null){
			virtualViewText.setDeleted();
		}
	}
	
	/**
	 * Moves the column at index into delColumns and marks it deleted; ArrayList.remove throws
	 * IndexOutOfBoundsException for an index outside the list.
	 */
	public void removeColumn(int index) {
		if(delColumns == null)
			delColumns = new ArrayList<Column>();
		Column lobjColumn = columns.remove(index);
		delColumns.add(lobjColumn);
		lobjColumn.setDeleted();
	}
	
	/**
	 * Creates the list on first add; duplicates are not checked.
	 */
	public void addColumn(Column column) {
		if(columns == null)
			columns = new ArrayList<Column>();
		columns.add(column);
	}
	
	/**
	 * Gets the names of all the columns for this Table
	 * @return
	 */
	public List<String> getColumnNames(){
		// Names come out in column order.
		ArrayList<String> names = new ArrayList<String>();
		for(Column col : columns){
			names.add(col.getName());
		}
		
		return names;
	}
	
	/**
	 * Returns the live list rather than a copy, and null before any load or add.
	 */
	public List<Column> getColumns() {
		return columns;
	}
	
	/**
	 * @param columns the columns to set
	 */
	public void setColumns(ArrayList<Column> columns) {
		this.columns = columns;
	}
	
	/**
	 * Creates the list on first add; duplicates are not checked.
	 */
	public void addConstraint(Constraint iobjConst) {
		if(constraints == null) {
			constraints = new ArrayList<Constraint>();
		}
		constraints.add(iobjConst);
	}
	
	/**
	 * Same bookkeeping as removeColumn, for constraints.
	 */
	public void removeConstraint(int index) {
		if(delConstraints == null)
			delConstraints = new ArrayList<Constraint>();
		Constraint lobjConstr = constraints.remove(index);
		delConstraints.add(lobjConstr);
		lobjConstr.setDeleted();
	}
	
	public ArrayList<Constraint> getConstraints() {
		return constraints;
	}
	
	/**
	 * @param constraints the constraints to set
	 */
	public void setConstraints(ArrayList<Constraint> constraints) {
		this.constraints = constraints;
	}
	
	/**
	 * Primary key and unique constraints in list order; empty when constraints is null.
	 */
	public List<Constraint> getBasicConstraints() {
		List<Constraint> basicConstraints = new ArrayList<Constraint>();
		if (constraints != null) {
			for (int i = 0; i < constraints.size(); i++) {
				Constraint constraint = constraints.get(i);
				if(constraint.isPrimaryKey() || constraint.isUnique()) {
					basicConstraints.add(constraint);
				}
			}
		}
		return basicConstraints;
	}
	
	/**
	 * Referential constraints in list order; empty when constraints is null.
	 */
	public List<Constraint> getReferentialConstraints() {
		List<Constraint> referentialConstraints = new ArrayList<Constraint>();
		if (constraints != null) {
			for (int i = 0; i < constraints.size(); i++) {
				Constraint constraint = constraints.get(i);
				if(constraint.isReferential()) {
					referentialConstraints.add(constraint);
				}
			}
		}
		return referentialConstraints;
	}
	
	public Integer getTypeId() {
		return DIAGRAM_TYPE;
	}

	/**
	 * @return the arcManagedFlag
	 */
	public int getArcManagedFlag() {
		return arcManagedFlag;
	}

	public boolean isArcManaged() { 
		// Any stored value other than 1, such as 2, reads as not managed.
		return arcManagedFlag == 1;
	}
	
	/**
	 * Marks the table changed only when the value actually differs, e.g. passing true when the
	 * flag is already 1 does nothing.
	 */
	public void setArcManagedFlag(boolean managed) { 
		int updFlag = managed ? 1 : 0;
		if(arcManagedFlag != updFlag) { 
			arcManagedFlag = updFlag;
			setChangedItself(true);
		}
	}
	/**
	 * @param managedFlag the arcManagedFlag to set
	 */
	public void setArcManagedFlag(int managedFlag) 
	{
		// Unlike the boolean overload, this sets the value without marking the table changed.
		arcManagedFlag = managedFlag;
	}

	/**
	 * @return the subManagedFlag
	 */
	public int getSubManagedFlag() {
		return subManagedFlag;
	}

	/**
	 * @param managed whether the table is sub managed
	 */
	public void setSubManagedFlag(boolean managed) {
		// Does not mark the table changed.
		this.subManagedFlag = managed ? 1 : 0;
	}

	/**
	 * @return the dataLevelCode
	 */
	public String getDataLevelCode() {
		return dataLevelCode;
	}

	/**
	 * @param dataLevelCode the dataLevelCode to set
	 */
	public void setDataLevelCode(String dataLevelCode) {
		this.dataLevelCode = dataLevelCode;
	}

	/**
	 * @return the seededRowsRule
	 */
	public String getSeededRowsRule() {
		return seededRowsRule;
	}

	/**
	 * @param seededRowsRule the seededRowsRule to set
	 */
	public void setSeededRowsRule(String seededRowsRule) {
		this.seededRowsRule = seededRowsRule;
	}

	
	
	/**
	 * @return the childTables
	 */
	public ArrayList<Table> getChildTables() {
		
		// A load failure is logged, not thrown, and the flag stays false, so the next call tries
		// again.
		if(!areChildTablesLoaded){
			try {
				loadChildTables();
			} catch (MetaException e) {
				MetaLogging.error(AMException.getStackTrace(e));
			}
		}
		
		if(childTables == null){
			childTables = new ArrayList<Table>();
		}
		return childTables;
	}

	/**
	 * @param childTables the childTables to set
	 */
	public void setChildTables(ArrayList<Table> childTables) {
		this.childTables = childTables;
		
	}

	/**
	 * Returns a map from each reached table to its child list. With level 0 only this table is
	 * mapped; with level 1, for A with children B and C, A maps to [B, C], and B and C are each
	 * added with their own children but not expanded further.
	 */
	public  Map<Table,ArrayList<Table>> generateAssociationTree(int level) throws MetaException{
		Map<Table,ArrayList<Table>> tree = new HashMap<Table,ArrayList<Table>>();
		currentTreeLevel = 0; 
		tree = getTableMap(this, tree, level);
		return tree;
	}
	/**
	 * Reloads children from the database for every visited table, even one already loaded. Tables
	 * already in the map are skipped, so a cycle of child links ends.
	 */
	private Map<Table,ArrayList<Table>> getTableMap(Table table, Map<Table,ArrayList<Table>> existingTree, int level) throws MetaException{
		
		//load table children
		getDbTable().loadChildTables(table);		
		ArrayList<Table> tablesChildTables = table.getChildTables();
		
		
		// The stored value is the table's live child list, so nulls removed below also vanish from
		// that table's childTables.
		existingTree.put(table, tablesChildTables);
		
		
		// The table stays in the map with its children; they just are not expanded.
		if(currentTreeLevel  == level){
			return existingTree; 
		}
		
		
		
		currentTreeLevel ++;
		for(Iterator<Table> iterator = tablesChildTables.iterator(); iterator.hasNext();){
			Table childTable = iterator.next();
			if(childTable == null){
				iterator.remove();
				continue;
			}
			if(!existingTree.containsKey(childTable)){
				existingTree = getTableMap(childTable,existingTree,level);
			}
		}
		
		return existingTree;
	}
	
	/**
	 *  Gets the constraints of the table that can be referenced by another table
	 * @return
	 */
	public ArrayList<Constraint> getReferrableConstraints() throws MetaException {
		// Loads dependents only if constraints is still null, then keeps primary key, unique and
		// conditional constraints in list order; the loop's null check covers a load that leaves
		// the list null.
		ArrayList<Constraint> refConstraints = new ArrayList<Constraint>();
		
		ArrayList<Constraint> constraints = getConstraints();
		if(constraints == null) {
			loadDependents();
			constraints = getConstraints();
		}
		
		for (int i = 0; constraints != null && i < constraints.size(); i++) {
			Constraint constraint = constraints.get(i);
			
			if(constraint.isPrimaryKey() || constraint.isUnique()
					|| constraint.isConditionalConstraint()){
				refConstraints.add(constraint);
			}
			
		}
		return refConstraints;
	}
	 /**
	  * Loads dependents first, then returns null when the id as an int is 0. Otherwise it builds a
	  * new table in the given schema through the constructor that inserts immediately, and each
	  * column and constraint clones itself onto that table.
	  */
	 public Table clone(Schema schema) throws MetaException {
		Table table = null;
		String name = getName();
		if(!loadedDependents) { 
			loadDependents();
		}
		if(getIdAsInt() == 0) {
			return table;
		}
		table = new Table(schema, name, getDescription());
		for(int i = 0; getColumns() != null && i < getColumns().size(); i++) { 
			Column col = getColumns().get(i);
			col.clone(table);
		}
		for(int i = 0; getConstraints() != null && i < getConstraints().size(); i++) {
			Constraint con = getConstraints().get(i);
			con.clone(table);
		}
		return table;
	}
	
	public void loadConstraints(){
		// Replacing the list first drops any constraints already held, pending changes included; a
		// failure is only logged, leaving the list empty or partly filled.
		constraints = new ArrayList<Constraint>();
		try {
			Constraint.getDbConstraint().load(this);
		} catch (MetaException e) {
			MetaLogging.error(getClass(), "loadConstraints", e);
		}
	}
	/**
	 * The given constraint is recorded and marked deleted even if it was not in the list.
	 */
	public void removeConstraint(Constraint constraint) {
		if(delConstraints == null)
			delConstraints = new ArrayList<Constraint>();
		constraints.remove(constraint);
		delConstraints.add(constraint);
		constraint.setDeleted();
	}
	/**
	 * @return the tableLevel
	 */
	public int getTableLevel() {
		return tableLevel;
	}

	/**
	 * @param tableLevel the tableLevel to set
	 */
	public void setTableLevel(int tableLevel) {
		this.tableLevel = tableLevel;
	}
	/**
	 * @return the tableLevel
	 */
	public int getLevel() {
		// Same field as getTableLevel.
		return tableLevel;
	}
	/**
	 * @param tableLevel the tableLevel to set
	 */
	public void setLevel(int tableLevel) {
		this.tableLevel = tableLevel;
	}
	/**
	 * @return the entityTbl
	 */
	public ArcEntityTable getEntityTbl() {
		return entityTbl;
	}

	/**
	 * @param entityTbl the entityTbl to set
	 */
	public void setEntityTbl(ArcEntityTable entityTbl) {
		this.entityTbl = entityTbl;
	}
	
	public PartitionEntityTable getPartitionEntityTbl() {
		return partitionEntityTbl;
	}
	
	public void setPartitionEntityTbl(PartitionEntityTable partitionEntityTbl) {
		this.partitionEntityTbl = partitionEntityTbl;
	}
	
	/**
	 * @param iobjColumn the iobjColumn to set
	 */
	public void addExtColumn(ArcEntityTableExtColumn iobjColumn) {
		if(extColumns == null)
			extColumns = new ArrayList<ArcEntityTableExtColumn>();
		
		extColumns.add(iobjColumn);
	}
	
	/**
	 * Clears and reloads the profiled relationships of this table
	 * @throws MetaException
	 */
	public void loadProfiledRelationships() throws MetaException{
		// Clearing first keeps repeated loads from duplicating entries.
		getProfiledRelationShips().clear();
		ProfiledRelationship.getDbProfilingRelationships().load(this);
	}
	
	public void loadProfiledUniquenessResults() throws MetaException{
		// Clearing first keeps repeated loads from duplicating entries.
		getUniquenessResults().clear();
		ProfiledUniqueness.getDbProfiledUniqueness().load(this);
	}
	
	public ArrayList<ProfiledRelationship> getProfiledRelationShips() {
		// Created on first access so callers always get a list.
		if(profiledRelationShips == null) { 
			profiledRelationShips = new ArrayList<ProfiledRelationship>();
		}
		return profiledRelationShips;
	}
	/**
	 * @param profiledRelationShips the profiledRelationShips to set
	 */
	public void setProfiledRelationShips(ArrayList<ProfiledRelationship> profiledRelationShips) {
		this.profiledRelationShips = profiledRelationShips;
	}
	
	public void addRelationship(ProfiledRelationship rel) { 
		if(profiledRelationShips == null) {
			profiledRelationShips = new ArrayList<ProfiledRelationship>();
		}
		profiledRelationShips.add(rel);
	}
	
	public ArrayList<ProfiledUniqueness> getUniquenessResults() {
		if(uniquenessResults == null) { 
			uniquenessResults = new ArrayList<ProfiledUniqueness>();
		}
		return uniquenessResults;
	}
	
	public void addUniqueness(ProfiledUniqueness uniqueness) { 
		getUniquenessResults().add(uniqueness);
	}
	
	public void removeUniqueness(ProfiledUniqueness uniqueness) { 
		// Unlike columns and constraints, the removed result is marked deleted but not kept in a
		// pending-delete list.
		getUniquenessResults().remove(uniqueness);
		uniqueness.setDeleted();
	}
	/**
	 * @return the virtualViewText
	 */
	public VirtualViewQryText getVirtualViewText() {
		return virtualViewText;
	}

	/**
	 * @param virtualViewText the virtualViewText to set
	 */
	public void setVirtualViewText(VirtualViewQryText virtualViewText) {
		this.virtualViewText = virtualViewText;
	}

	/**
	 * @return the tableType
	 */
	public String getTableType() {
		return tableType;
	}

	/**
	 * @param tableType the tableType to set
	 */
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

}
