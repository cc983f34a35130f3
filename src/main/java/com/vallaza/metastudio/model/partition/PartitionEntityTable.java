/*
 * Models one table that takes part in a partition entity: its link to a metadata Table, an
 * optional interim table, its SQL fragments (insert-archive, delete, select-count), hints,
 * extension columns and indexes. Constructors either build a new object from a Table or rebuild a
 * stored row, and the rebuild resolves the Table by name and schema in the product family version
 * above the parent. Most constructors register the object with its parent entity or interim.
 * Removed indexes and extension columns move to separate deleted lists and are flagged there.
 * Persistence goes through one shared PartitionDbEntityTable, and clone copies the settings into
 * another entity and writes the copy at once.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityTable;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

public class PartitionEntityTable extends OrderedChangeableObject {

	/**
	 * Dependents count as loaded once loadDependents has read the extension columns; the flag
	 * belongs to each instance and is never reset here.
	 */
	@Override
	public boolean isDependentsLoaded() {
		return isExtColAPIsLoaded;
	}

	/**
	 * A linked interim object takes precedence over the stored id, so the result follows the
	 * interim's own id; setInterim clears the stored id so that only one source remains.
	 */
	public Long getInterimId() {
		if (interim != null)
			return interim.getId();
		else
			return interimId;
	}

	public void setInterimId(Long interimId) {
		this.interimId = interimId;
	}

	private String deleteAppsStmt;

	private Integer deleteOrder;

	private List<PartitionEntityTableExtColumn> delExtColumns = new ArrayList <>();

	private Boolean enabledFlag;

	private List<PartitionEntityTableExtColumn> extColumns = new ArrayList <>();

	private String hintText;

	private String insertArchiveStmt;
	
	private String insertUpdateHintText;

	/**
	 * interim and interimId are two sources for the same link; see getInterimId.
	 */
	private PartitionInterim interim;
	private Long interimId;

	private Table metaTable;

	private String selectCountStmt;

	private String tableAlias;

	private Lookup tableType;

	/**
	 * When this is true, isCreated reports false even for a new object.
	 */
	private Boolean updated = false;

	private Boolean useRowCountForSpaceAllocation;

	/**
	 * Reset to 0 whenever setTable picks a different table, and in clone.
	 */
	private long xaTableId;
	
    private String metaSchemaName;
    
    private String entityTableName ;
    
    private List<PartitionEntityTableIndex> entityTableIndexList;
    
    private List<PartitionEntityTableIndex> deletedEntityTableIndexList;
    
    

    private List<PartitionHDMLookup> indexUsageOptions;
    private List<PartitionHDMLookup> indexUniquenessOptions;

	public List<PartitionHDMLookup> getIndexUniquenessOptions() {
		return indexUniquenessOptions;
	}

	public void setIndexUniquenessOptions(List<PartitionHDMLookup> indexUniquenessOptions) {
		this.indexUniquenessOptions = indexUniquenessOptions;
	}

	public List<PartitionHDMLookup> getIndexUsageOptions() {
		return indexUsageOptions;
	}

	public void setIndexUsageOptions(List<PartitionHDMLookup> indexUsageOptions) {
		this.indexUsageOptions = indexUsageOptions;
	}

    

    /**
     * Indexes without a name are skipped without any message; the list is created on the first
     * accepted index, so it stays null until then.
     */
    public void addEntityTableIndex(PartitionEntityTableIndex index){
    	if(index.getIndexName()==null)
    		return;
    	
    	if (entityTableIndexList == null){
    		entityTableIndexList = new ArrayList<>();
    	}
    	
    	entityTableIndexList.add(index);
    }
    
    /**
     * Moves the index at the given position to the deleted list and flags it deleted; the list
     * must already exist and the position must be in range, or List.remove throws.
     */
    public void removeEntityTableIndex(int index){
    	
    	if (deletedEntityTableIndexList == null){
    		deletedEntityTableIndexList = new ArrayList<>();
    	}
    	
    	PartitionEntityTableIndex partitionEntityTableIndex = entityTableIndexList.remove(index);
    	deletedEntityTableIndexList.add(partitionEntityTableIndex);
    	
    	partitionEntityTableIndex.setDeleted(true);
    }

	public List<PartitionEntityTableIndex> getDeletedEntityTableIndexList() {
		return deletedEntityTableIndexList;
	}

	public void setDeletedEntityTableIndexList(List<PartitionEntityTableIndex> deletedEntityTableIndexList) {
		this.deletedEntityTableIndexList = deletedEntityTableIndexList;
	}

	public List<PartitionEntityTableIndex> getEntityTableIndexList() {
		return entityTableIndexList;
	}

	public void setEntityTableIndexList(List<PartitionEntityTableIndex> entityTableIndexList) {
		this.entityTableIndexList = entityTableIndexList;
	}

	/**
	 * The updated flag overrides created, so an updated table is never reported as created.
	 */
	@Override
	public boolean isCreated() {
		
		if (updated)
			return false;
		
		return created;
	}

	/**
	 * Registers with the interim rather than with the entity, and starts out marked as changed.
	 */
	public PartitionEntityTable(PartitionInterim connectedInterim, int order) {
		super(connectedInterim.getParentPartitionEntity(), order);
		System.out.println(" id:  " + getId());
		System.out.println(" xa table id: " + getXaTableId());
		
		connectedInterim.addEntityTable(this);
		setChangedItself(true);
	}

	/**
	 * setTable also names this object after the table and flags the table as managed; the order is
	 * fixed at 0.
	 */
	public PartitionEntityTable(PartitionEntity parentEntity, Table table) throws MetaException {
		super(parentEntity, 0);
		setTable(table);
		
		parentEntity.addEntityTable(this);
	}

	public PartitionEntityTable(PartitionEntity parentEntity, Table table, int order) {
		super(parentEntity, order);
		setTable(table);
		
		parentEntity.addEntityTable(this);
	}

	
	/**
	 * Rebuilds a stored row: the Table is looked up by name and schema in the product family
	 * version above the parent, and the type code is resolved among the XP_TABLE_TYPE lookups.
	 */
	public PartitionEntityTable(PartitionEntity parent, long id, String entityTableName,
			int order, Long interimId, long xaTableId, String schemaName,
		String insertUpdateHintText,String tableAlias,
		 String tableType,  String hintText, Boolean useRowCountForSpaceAllocation) {
		
		super(parent, id, entityTableName, order);
		this.interimId = interimId;
		this.xaTableId = xaTableId;
		
		this.metaTable = parent.getSuperParentProductFamilyVersion()
				.getTableByName(entityTableName, schemaName);

		
		
		this.tableAlias = tableAlias;
		
		this.tableType = getTableTypeLookup(tableType);

		this.insertUpdateHintText= insertUpdateHintText;
		this.hintText = hintText;
		
		this.useRowCountForSpaceAllocation = useRowCountForSpaceAllocation;
		
		this.entityTableName = entityTableName;
		
		parent.addEntityTable(this);
	}
	 

		/**
		 * Works like the constructor above, but it also keeps the schema name in metaSchemaName
		 * and sets no table type.
		 */
		public PartitionEntityTable(PartitionEntity parent, long id, String entityTableName,
				Long interimId, long xaTableId, String schemaName,
			String insertUpdateHintText,String tableAlias,
					String hintText,Boolean useRowCountForSpaceAllocation) {
			
			super(parent, id, entityTableName, 0);
			this.metaSchemaName = schemaName;
			this.interimId = interimId;
			this.xaTableId = xaTableId;
			
			this.metaTable = parent.getSuperParentProductFamilyVersion()
					.getTableByName(entityTableName, schemaName);

			this.tableAlias = tableAlias;
			
			this.insertUpdateHintText= insertUpdateHintText;
			this.hintText = hintText;
			
			this.useRowCountForSpaceAllocation = useRowCountForSpaceAllocation;
			
			this.entityTableName = entityTableName;
			this.entityTableIndexList = entityTableIndexList;
			
			parent.addEntityTable(this);
		}
		 
	 

	/**
	 * This variant leaves interimId, xaTableId and entityTableName unset.
	 */
	public PartitionEntityTable(PartitionEntity parent, long id, String tblName, int order,
			String tableAlias, String tableType, String schemaName, String hintText,String insertUpdateHintText,
			Boolean useRowCountForSpaceAllocation) {
		super(parent, id, tblName, order);

		this.metaTable = parent.getSuperParentProductFamilyVersion()
				.getTableByName(tblName, schemaName);

		this.useRowCountForSpaceAllocation = useRowCountForSpaceAllocation;
		
		this.hintText = hintText;
		this.insertUpdateHintText = insertUpdateHintText;
		
		this.tableAlias = tableAlias;

		this.tableType = getTableTypeLookup(tableType);
		parent.addEntityTable(this);
	}

	// does not register itself with the parent entity
	public PartitionEntityTable(PartitionEntity parentEntity, int order, boolean dummy) {
		super(parentEntity, order);
	}

	public PartitionEntityTable(PartitionEntity parentEntity, int order) {
		super(parentEntity, order);
		parentEntity.addEntityTable(this);
	}

	/**
	 * Stores the table directly instead of calling setTable, so the name comes from the name
	 * argument and the table's managed flag is left untouched.
	 */
	public PartitionEntityTable(PartitionEntity parentEntity, String name,
			String description, int order, Table table) {
		super(parentEntity, name, description, order);
		this.metaTable = table;
		
		parentEntity.addEntityTable(this);
	}

	 

	/**
	 * Holds the table-type lookups; getAllTableTypes refills it from the lookup store on every
	 * call.
	 */
	private static ArrayList<Lookup> DATA_TYPES = null;

	private static PartitionDbEntityTable gobjDb = null;
	public static final String TABLE_TYPE_LOOKUP_TYPE = "XP_TABLE_TYPE";
	
	public static List<Lookup> getAllTableTypes() {
		if (DATA_TYPES == null) {
			DATA_TYPES = new ArrayList<Lookup>();
		}
		DATA_TYPES = Lookup.getDbLookup().getAll(TABLE_TYPE_LOOKUP_TYPE);

		return DATA_TYPES;
	}

	// Get Current table Id For the Step
	
	 public static long getCurrentEntityTableIdWhileCloning(PartitionEntity parent)
	 {
		 // Returns the id of the last entity table whose name matches any of the parent's
		 // additional driving tables, ignoring case, or 0 when none matches. For tables A and B
		 // where only B has a matching driving table, B's id is returned. If reading an id fails,
		 // the stack trace is printed and the earlier value is kept.
		 long entityTableId  = 0;
		 for(PartitionEntityTable entTbl : parent.getEntityTables())
		 {
				 for(PartitionAdditionalDrivingTbl drvnTbl : parent.getPartitionAdditionalDrivingTbls() )
				 {
					 if(drvnTbl.getName().equalsIgnoreCase(entTbl.getName()))
					 { 
						 try{
							 entityTableId = entTbl.getIdAsInt();
						 }
						 catch (Exception e) {
							e.printStackTrace();
						}
					 }
				 }
			 
		 }
		 
		 return entityTableId;
	 }
	
	/**
	 * Returns the first table whose name and schema both equal the arguments exactly
	 * (case-sensitive). It returns null for a null list or no match, and a table with no linked
	 * Table never matches because its schema is null.
	 */
	public static PartitionEntityTable getEntityTableByName (String tableName, String schemaName, List<PartitionEntityTable> entityTables){
		
		
		if (entityTables!=null){
		
			for (PartitionEntityTable tbl : entityTables){
				if((tbl.getName()!=null) && tbl.getName().equals(tableName)){
					if	((tbl.getSchemaName()!=null) && tbl.getSchemaName().equals(schemaName))
						return tbl;						
				}					
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Works like getEntityTableByName, but the name comes from the given object and its order must
	 * also match, which tells apart repeated entries for the same table.
	 */
	public static PartitionEntityTable getEntityTableByObj(PartitionEntityTable entityTableObj, String schemaName, List<PartitionEntityTable> entityTables){
		
		
		if (entityTables!=null){
		
			for (PartitionEntityTable tbl : entityTables){
				if((tbl.getName()!=null) && tbl.getName().equals(entityTableObj.getName())){
					if	((tbl.getSchemaName()!=null) && tbl.getSchemaName().equals(schemaName)){
						if ((tbl.getOrder() == entityTableObj.getOrder()))
						return tbl;	
					}
				}					
			}
			
		}
		
		return null;
		
	}

	/**
	 * Created on the first call and then shared by every instance.
	 */
	public static PartitionDbEntityTable  getPartitionDbEntityTable() {
		
		
		if (gobjDb==null)
		{
			gobjDb = new PartitionDbEntityTable ();
		}
		
		return gobjDb;
		
	}

	/**
	 * With no existing statement, this builds the default filter from the interim column whose
	 * name matches camsBaseIdColName ignoring case, and returns empty text when there is no
	 * interim or no match. That path also writes both statements through setDefaultStatements.
	 * Otherwise it splices the new column pair into the existing text.
	 */
	private String addColumnToDefaultStatement(String camsBaseIdColName, String pcbTableColumnName,
			String defStmt) {
		
		StringBuilder updStmt = new StringBuilder((defStmt == null) ? "" : defStmt);

		if (updStmt.toString().equals("")) {

			if (getInterim() == null) {
				return "";
			}

			List<IColumn> iColumnsList = getInterim().getColumns();
			IColumn      matchingIColumn = null;

			// find matching interim column 
			for (IColumn iColumn : iColumnsList) {
				if (iColumn.getName().equalsIgnoreCase(camsBaseIdColName)) {
					matchingIColumn = iColumn;
					break;
				}
			}

			if (matchingIColumn == null) {
				return "";
			} else {
				setDefaultStatements(pcbTableColumnName, matchingIColumn);
				updStmt = new StringBuilder(this.getInsertArchiveStmt());
				return updStmt.toString();
			}

		} else {

			// Add A."column1" to select fields - missing column is added right there
			String insertKeyword = ") ";
			// Example: in ' (A."C1") IN ( SELECT X."I1"  FROM T X ...' the first ') ' closes the
			// column list, so inserting before it gives ' (A."C1", A.C2) IN ...'. If the keyword
			// is absent, indexOf returns -1 and insert throws.
			int index = updStmt.indexOf(insertKeyword);
			updStmt.insert(index, ", A." + pcbTableColumnName);

			//Add X."interim_column1" to filtering condition - missing column is added right there
			insertKeyword = " FROM ";
			// The first ' FROM ' ends the sub-select list, so X.I2 lands after X."I1" and both
			// lists keep the same length and order.
			index = updStmt.indexOf(insertKeyword);
			// append column name
			updStmt.insert(index, ", X." + camsBaseIdColName);

			return updStmt.toString();
		}
	}

	public void addExtColumn(PartitionEntityTableExtColumn iobjColumn) {
		if (extColumns == null) {
			extColumns = new ArrayList<>();
		}
		extColumns.add(iobjColumn);
	}

	/**
	 * Sets created directly, whereas isCreated also takes the updated flag into account.
	 */
	public void changeCreatedStatus (Boolean createdFlag) {
		this.created = createdFlag;
	}

	/**
	 * Returns null, after reporting a skipped table, when this object has no Table or the target
	 * product family version has no table with the same name and schema. The two versions are
	 * compared by reference, and when they are the same the original Table is reused.
	 */
	public PartitionEntityTable clone(PartitionEntity parent, PartitionInterim pInterim) throws MetaException {

		ProductFamilyVersion origPfv = getParentPartitionEntity().getSuperParentProductFamilyVersion();
		ProductFamilyVersion clonePfv = parent.getSuperParentProductFamilyVersion();
		
		if (this.metaTable == null) {
			MetaReport.skippedTable(this.getName() + " for entity " + parent.getName() + ". Table not found in pfv " + origPfv.getName());
			return null;
		}
		Table table = null;
		if (origPfv != clonePfv) {
			// - get cloned table from target PFV
			table = clonePfv.getTableByName(this.metaTable.getName(),this.metaTable.getParentSchema().getName());
			
			if (table == null) {
				MetaReport.skippedTable(this.metaTable.getName() + " for entity " + parent.getName() + ". Table not found in pfv " + clonePfv.getName());
				return null;
			}
		} else {
			table = this.metaTable;
		}

		PartitionEntityTable clonedEntityTable = new PartitionEntityTable(parent, this.getName(), this.getDescription(), this.getOrder(), table);
		
		// The interim comes from the caller, and xaTableId starts at 0 instead of being copied.
		clonedEntityTable.interimId = ((pInterim != null) ? pInterim.getId() : null);
		clonedEntityTable.interim = pInterim;
		
		clonedEntityTable.xaTableId = 0;

		clonedEntityTable.selectCountStmt = this.selectCountStmt;
		clonedEntityTable.insertArchiveStmt = this.insertArchiveStmt;
		clonedEntityTable.deleteAppsStmt = this.deleteAppsStmt;
		clonedEntityTable.enabledFlag = this.enabledFlag;
		clonedEntityTable.deleteOrder = this.deleteOrder;
		clonedEntityTable.insertUpdateHintText = this.insertUpdateHintText;
		clonedEntityTable.hintText = this.hintText;
		clonedEntityTable.useRowCountForSpaceAllocation = this.useRowCountForSpaceAllocation;
		clonedEntityTable.tableAlias = this.tableAlias;

		// The copy is written immediately and then marked neither created nor changed; its indexes
		// are cloned onto it only after this write.
		getPartitionDbEntityTable().createObject(clonedEntityTable);

		clonedEntityTable.created = false;

		clonedEntityTable.setChangedItself(false);
		
		List<PartitionEntityTableIndex> lstIndex = this.getEntityTableIndexList();
		
		if(lstIndex!=null && lstIndex.size()>0){
			for(PartitionEntityTableIndex index : lstIndex){
				index.clone(clonedEntityTable);
			}
		}
		
		return clonedEntityTable;
	}

	@Override
	public DbObject getDbObject() {
		return  getPartitionDbEntityTable();

	}

	public String getDeleteAppsStmt() {
		return deleteAppsStmt;
	}

	public Integer getDeleteOrder() {
		return deleteOrder;
	}

	public Boolean getEnabledFlag() {
		return enabledFlag;
	}

	public List<PartitionEntityTableExtColumn> getExtColumns() {
		return extColumns;
	}

	// EXT COLS MANAGEMENT ....
	private boolean isExtColAPIsLoaded = false;
	/**
	 * Loads the extension columns once per instance through their shared db object, then loads
	 * each column's own dependents. The flag is set before that loop, so a failure inside the loop
	 * does not trigger a second load.
	 */
	@Override
	public void loadDependents() throws MetaException {
		if (!isExtColAPIsLoaded) {
			PartitionEntityTableExtColumn.getDbExtColumn().load(this);
			isExtColAPIsLoaded = true;
			List<PartitionEntityTableExtColumn> externalCols= this.getExtColumns();
			for(PartitionEntityTableExtColumn col : externalCols){
			  col.loadDependents();
			  
			}
		}
	}

	public String getHintText() {
		return hintText;
	}

	public String getInsertArchiveStmt() {
		return insertArchiveStmt;
	}
	
	public String getInsertUpdateHintText() {
		return insertUpdateHintText;
	}

	public PartitionInterim getInterim() {
		return interim;
	}

	public Table getMetaTable() {
		return metaTable;
	}

	
	public PartitionEntity getParentPartitionEntity() {
		return (PartitionEntity) getParent();
	}

	/**
	 * Derived from the linked Table's schema, not from metaSchemaName, and null when no Table is
	 * linked.
	 */
	public String getSchemaName() {
		return (this.metaTable!=null)?this.metaTable.getParentSchema().getName():null;
		}
		
	public String getSelectCountStmt() {
		return selectCountStmt;
	}
	
	
	public String getTableAlias() {
		return tableAlias;
	}

	public Lookup getTableType() {
		return tableType;
	}

	/**
	 * Re-reads all XP_TABLE_TYPE lookups on each call and picks the one with the given code.
	 */
	private Lookup getTableTypeLookup(String tableType) {
		return Lookup.getLookupByCode(tableType, PartitionEntityTable.getAllTableTypes());
	}

	public Boolean getUpdated() {
		return updated;
	}

	public Boolean getUseRowCountForSpaceAllocation() {
		return useRowCountForSpaceAllocation;
	}

	public long getXaTableId() {
		return xaTableId;
	}

	/**
	 * The position must be valid and a Table must be linked, because the Table is marked as having
	 * changed children.
	 */
	public void removeExtColumn(int iintIDColIndex) {
		if (delExtColumns == null) {
			delExtColumns = new ArrayList<>();
		}
		PartitionEntityTableExtColumn deletedCol = extColumns.remove(iintIDColIndex);
		delExtColumns.add (deletedCol);
		deletedCol.setDeleted();
		
		this.getMetaTable().setChangedChildren(true);;
	}

	/**
	 * replaces the old interim name in the insert/delete/select count statements
	 * 
	 * @param iobjOldInterim
	 * @param iobjNewInterim
	 */
	public void replaceInterimName(String iobjOldInterim, String iobjNewInterim) {
		//--- DEBUG ------------------------------------------------------------
		final String METHOD_NAME="replaceInterimName";
		String PARAMETERS = iobjOldInterim + ", " + iobjNewInterim;
		
		// Each of the three statements is replaced and logged only when replaceIdentifier actually
		// changed its text.
		String stmt = MetaUtil.replaceIdentifier(this.insertArchiveStmt, iobjOldInterim, iobjNewInterim, true, true);
		if (!MetaUtil.equals(stmt, this.insertArchiveStmt)) {
			MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-update insert statement from: " + this.insertArchiveStmt + " to: " + stmt + 
				" for entity table id=" + this.getIdAsInt());
			this.insertArchiveStmt = stmt;			
		}

		stmt = MetaUtil.replaceIdentifier(this.deleteAppsStmt, iobjOldInterim, iobjNewInterim, true, true);
		if (!MetaUtil.equals(stmt, this.deleteAppsStmt)) {
			MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-update delete statement from: " + this.deleteAppsStmt + " to: " + stmt +
				" for entity table id=" + this.getIdAsInt());
			this.deleteAppsStmt = stmt;			
		}

		stmt = MetaUtil.replaceIdentifier(this.selectCountStmt, iobjOldInterim, iobjNewInterim, true, true);
		if (!MetaUtil.equals(stmt, this.selectCountStmt)) {
			MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-update update statement from: " + this.selectCountStmt + " to: " + stmt + 
				" for entity table id=" + this.getIdAsInt());
			this.selectCountStmt = stmt;			
		}
	}

	@Override
	public void setChangedItself(boolean changed) {
		super.setChangedItself(changed);
	}
	/**
	 * Both the insert and delete statements get the same filter. For example, column ID with
	 * interim column X_ID of table INT gives ' (A."ID") IN ( SELECT X."X_ID"  FROM INT X WHERE
	 * X.PURGEABLE_FLAG = 'Y' )'.
	 */
	public void setDefaultStatements(String pcbTableColumnName, 
			IColumn matchingIColumn) {

		String stmt = " (A.\"" + pcbTableColumnName + "\") " +
				"IN ( SELECT X.\"" + matchingIColumn.getName() + "\"  FROM " +
				matchingIColumn.getParent().getName() + " X WHERE X.PURGEABLE_FLAG = 'Y' )";

		// set insert stat.
		this.setInsertArchiveStmt(stmt);
		// set delete stat.
		this.setDeleteAppsStmt(stmt);
	}
	public void setDeleteAppsStmt(String deleteAppsStmt) {
		this.deleteAppsStmt = deleteAppsStmt;
	}
	public void setDeleteOrder(Integer deleteOrder) {
		this.deleteOrder = deleteOrder;
	}

	public void setEnabledFlag(boolean enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	public void setExtColumns(ArrayList<PartitionEntityTableExtColumn> extColumns) {
		this.extColumns = extColumns;
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

	public void setInsertArchiveStmt(String insertArchiveStmt) {
		this.insertArchiveStmt = insertArchiveStmt;
	}
	
	public void setInsertUpdateHintText(String insertUpdateHintText) {
		this.insertUpdateHintText = insertUpdateHintText;
	}

	public void setInterim(PartitionInterim interim) {
		this.interim = interim;
		interimId = null; 	
	}

	public void setSelectCountStmt(String selectCountStmt) {
		this.selectCountStmt = selectCountStmt;
	}

	/**
	 * Passing the same Table again does nothing. Otherwise the outgoing table is passed to its
	 * product family version's addCheckArcManagedTables, and the name follows the new table (empty
	 * for null). The new table is flagged as managed and xaTableId goes back to 0.
	 */
	public void setTable(Table table) {

		if (metaTable != table) {

			if (metaTable != null) {
				metaTable.getSuperParentProductFamilyVersion()
						.addCheckArcManagedTables(metaTable);
			}

			metaTable = table;

			if (table != null) {
				setName(table.getName());
				// mark new table as managed
				table.setArcManagedFlag(true);
			} else {
				setName("");
			}

			// new table, reset related values
			xaTableId = 0;
			

		}
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public void setTableType(Lookup tableType) {
		this.tableType = tableType;
	}

	public void setUpdated(Boolean updated) {
		this.updated = updated;
	}

	/**
	 * Unboxes the argument, so a null value throws NullPointerException.
	 */
	public void setUseRowCountForSpaceAllocation(Boolean useRowCountForSpaceAllocation) {
		this.useRowCountForSpaceAllocation = useRowCountForSpaceAllocation.booleanValue();
	}

	public void setXaTableId(long xaTableId) {
		this.xaTableId = xaTableId;
	}

	/**
	 * The delete statement is then overwritten with a copy of the updated insert statement, so any
	 * separate delete text is replaced.
	 */
	public void updateDefaultStatements(String pcbTableColumnName,
			String camsBaseIdColName) {

		this.setInsertArchiveStmt(addColumnToDefaultStatement(
				camsBaseIdColName, pcbTableColumnName,
				this.getInsertArchiveStmt()));

		this.setDeleteAppsStmt(this.getInsertArchiveStmt());

	}


	public String getEntityTableName() {
		return entityTableName;
	}

	public void setEntityTableName(String entityTableName) {
		this.entityTableName = entityTableName;
	}

	public String getMetaSchemaName() {
      return metaSchemaName;
    }

    public void setMetaSchemaName(String metaSchemaName) {
      this.metaSchemaName = metaSchemaName;
    }

    
    /**
     * Kept apart from deletedEntityTableIndexList: removeTableIndex fills this list and
     * removeEntityTableIndex fills the other.
     */
    private List<PartitionEntityTableIndex> deletedPartitionEntityTableIndex = new ArrayList <>();
    
    
	/**
	 * Follows the same rules as removeEntityTableIndex, but records the removed index in
	 * deletedPartitionEntityTableIndex.
	 */
	public void removeTableIndex(int index){
    	
	    	if (deletedPartitionEntityTableIndex == null){
	    		deletedPartitionEntityTableIndex = new ArrayList<>();
	    	}
	    	
	    	PartitionEntityTableIndex partitionEntityTableIndex = entityTableIndexList.remove(index);
	    	deletedPartitionEntityTableIndex.add(partitionEntityTableIndex);
	    	partitionEntityTableIndex.setDeleted();
	    	
	    	partitionEntityTableIndex.setDeleted(true);
    }
	
 
	public List<PartitionEntityTableIndex> getDeletedPartitionEntityTableIndex() {
		return deletedPartitionEntityTableIndex;
	}

}
