/*
 * Keeps one product family version in memory and writes it back to the database: its products, its
 * applications (held as the inherited children), SQL statements, schemas, PFV entries, profiles
 * and the subset settings such as filter columns, truncate tables and exclude constraints. Lists
 * fill lazily, either when a getter finds the field null or behind a loaded flag that the matching
 * load method sets. Most remove methods move the item into a matching deleted list and mark it
 * deleted. save2Db then writes live and deleted lists and resets the deleted ones to null, so
 * edits have to go through these methods before save2Db. Truncate-table selection is gathered in a
 * separate modified list that save2Db reconciles before writing.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbProductFamilyVersion;
import com.vallaza.metastudio.dbobjects.am.DbTable;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.event.StatementChangeEvent;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.arc.ArcSchema;
import com.vallaza.metastudio.model.partition.PartitionSchema;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.model.subset.SubExcludeConstraints;
import com.vallaza.metastudio.model.subset.SubFilterColumn;
import com.vallaza.metastudio.model.subset.SubTruncateTable;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Lists named deleted* start null, are created by the first matching remove call, and are written
 * and reset to null by save2Db; live lists may also be null until a getter or loader fills them.
 */
public class ProductFamilyVersion extends ChangeableObject
{
	/* added to identify the platform pfv */
	public static final int PLATFORM_ID = 0;
	
	/**
	 * One loader is shared by every instance; getDbProductFamilyVersion creates it on first call
	 * and getDbObject returns it.
	 */
	private static DbProductFamilyVersion dbProductFamilyVersion;
	private int oaCompatibilityId; // THE OA COMPATIBILITY ID BECAUSE
	// APPLICATIONS IN DIFFERENT VERSIONS CAN HAVE THIS ID
	// TO IDENTIFY THEM
	private String targetName;
	/**
	 *  Products active in this product family version
	 */
	private ArrayList<ProductInVersion> products;
	/**
	 * Holds PFV entries taken out by removePfv until save2Db writes their deletion and sets this
	 * back to null.
	 */
	private ArrayList<PFV> deletedPfvs;
	/**
	 * The SQL statements of this product family version
	 */
	private ArrayList<SqlStatement> sqlStatements;
	/**
	 * Schemas defined on this product.
	 */
	private ArrayList<Schema> schemas;
	/**
	 * Null means not yet loaded: getXaSchemas then calls the ArcSchema loader with this version
	 * and returns the field afterwards.
	 */
	private ArrayList<ArcSchema> xaSchemas;

	/**
	 * Null means not yet loaded, as for xaSchemas; deletePartitionSchemas collects entries removed
	 * by removePartitionSchema until the next save.
	 */
	private ArrayList<PartitionSchema> partitionSchemas;
	private ArrayList<PartitionSchema> deletePartitionSchemas;
	/**
	 * Filter objects for subset feature
	 */
	private ArrayList<SubFilterColumn> filterColumns;

	/**
	 * Built by addTruncateTable, which skips a table already present by equals.
	 */
	private ArrayList<SubTruncateTable> truncateTables;
	/**
	 * Maps a table id written as a decimal string, such as "42", to that table's name;
	 * loadTruncateTables fills it once from getTables and addTruncateTable reads it.
	 */
	private HashMap<String, String> truncateTableMappings;
	
	private ArrayList<SqlStatement> deletedSqlStatements;
	private ArrayList<Schema> deletedSchemas;
	private ArrayList<ArcSchema> deletedXaSchemas;
	private ArrayList<Application> apps;
	private ArrayList<Application> deletedApps;
	private ArrayList<SubFilterColumn> deletedFilterColumns;
	private ArrayList<SubTruncateTable> deletedTruncateTables;
	
	/**
	 * save2Db writes this list and its deleted counterpart on every save, not only when children
	 * changed.
	 */
	private ArrayList<SubExcludeConstraints> subExcludeConstraints;
	private ArrayList<PFV> productFamilyVersions;
	private ArrayList<SubExcludeConstraints> deletedSubExcludeConstraints;
	/**
	 * Cache for getTables holding the tables of all schemas in one sorted list; it is built once
	 * and replaced only through setTables.
	 */
	private ArrayList<Table> pfvTables;
	private ArrayList<Profile> profiles;
	/**
	 * Tables selected or unselected for truncation since the last save; it may hold
	 * SubTruncateTable objects and plain Table objects, which analyzeModifiedTables turns into new
	 * SubTruncateTable entries. save2Db resets it to null after processing.
	 */
	private Vector<ModelObject> modifiedTruncateTables;
	/**
	 * Each loaded flag is set by its load method only after the loader returns, so a thrown
	 * MetaException leaves it false and the next call tries again.
	 */
	private boolean isFilterColumnsLoaded;
	private boolean isDependentsLoaded;
	private boolean isTruncateTablesLoaded;
	private boolean arePfvsLoaded;
	private boolean areExcludeConstraintsLoaded=false;

	/**
	 * Tables whose arc-managed flag must be rewritten at the next save; it is a set, so adding one
	 * table twice queues one update.
	 */
	private Set<Table> checkArcManagedTables;
	 
	
	 private ArrayList<SubDrivingClass> clonableDrivingClasses;  
	 private ArrayList<SecureEntity> clonableSecureEntities;  
		
	
	//--------------------------------------------------
	public ProductFamilyVersion(ProductFamily parent, String name, String description) throws MetaException
	//--------------------------------------------------
	{
		// Builds a brand-new version. The live lists are set to empty here, so getSchemas and the
		// other lazy getters do not go to the database for it.
		super(parent, name, description);
		loadProducts();
		
		sqlStatements = new ArrayList<SqlStatement>();
		schemas = new ArrayList<Schema>();
		xaSchemas = new ArrayList<ArcSchema>();
		partitionSchemas = new ArrayList<PartitionSchema>();
		filterColumns = new ArrayList<SubFilterColumn>();
		subExcludeConstraints = new ArrayList<SubExcludeConstraints>();
		productFamilyVersions = new ArrayList<PFV>();
				
		// The database write runs before the PFV loop and before the parent registration.
		singleCreateInDb();
		// Only for a parent family with id 100, 70 or a negative id, a PFV is built for each pair
		// of a tool product with non-zero id and a rep type. For example, tool products with ids
		// 0, 1 and 2 and two rep types give 2 × 2 = 4 PFV objects. The loop keeps no reference to
		// them and does not add them to productFamilyVersions itself.
		if (parent.getIdAsInt() == 100 || parent.getIdAsInt() < 0	|| parent.getIdAsInt() == 70) {
			ArrayList<Product> products = ((ProductFamily)getParent()).getParentModel().getToolProducts();
			ArrayList<RepType> repTypes = RepType.getDbRepType().load();
			for (Product product : products) {
				if (product.getIdAsInt() != 0) {
					for(RepType repType : repTypes) {
						new PFV(this, product.getIdAsInt(), repType.getIdAsInt());
					}
				}
			}
		}
			
		// Registration with the parent comes last, after every list is set up.
		parent.addProductFamilyVersion(this);
	}

	public ProductFamilyVersion(ProductFamily parent, long id, String name, String description, int oaCompatibilityId, String pTargetName)
	{
		// Builds a version read from storage. Only products are set up; the other lists stay null,
		// so their getters or loaders fetch them on first use.
		super(parent, id, name, description);
		this.oaCompatibilityId = oaCompatibilityId;
		this.targetName = pTargetName;
		loadProducts();

		// REGISTER PRODUCT FAMILY VERSION IN PRODUCT FAMILY
		parent.addProductFamilyVersion(this);
		
		// Runs the isBlocked override below once, with its mode, id and user checks, and stores
		// the result through setBlocked.
		setBlocked(isBlocked());
	}

	
	
	/**
	 * @param copiedPFV
	 * @throws MetaException 
	 */
	public String pasteArchiveModules(ProductFamilyVersion copiedPFV) throws MetaException  {
        // Opens the static report that every MetaReport call below writes into; the finally block
        // shuts it down whether the loop ends normally or throws.
        MetaReport.createStaticReport("MetaStudio_CopyPaste_");
        
		try {
			MetaReport.info("");
			MetaReport.info("Started pasting of Archive modules");
			MetaReport.info("From pfv <name="+copiedPFV.getName()+", id="+copiedPFV.getIdAsInt()+">");
			MetaReport.info("To pfv <name="+this.getName()+", id="+this.getIdAsInt()+">.");
			Application targetApp; 
			// Applications are matched by name, not id. For each source application that has a
			// same-named one here, products are loaded on both sides if not loaded yet; a source
			// application without a match is counted as skipped in the report.
			for (Application copiedApp : copiedPFV.getApplications()) {
				targetApp = getApplicationByName(copiedApp.getName());
				if (targetApp != null) {
					if(!copiedApp.isDependentsLoaded()) {
						copiedApp.loadProducts();
					}
					if(!targetApp.isDependentsLoaded()) {
						targetApp.loadProducts();
					}
				} else {
					MetaReport.skippedApplication(copiedApp.getName() + ". Application not found in pfv " + getName());
				}
			}
		} catch (Exception e) {
        	// Any exception, checked or not, is rethrown as a MetaException carrying only the
        	// message text, so the summary below is then not built.
        	throw new MetaException(e.getMessage());
        } finally {
            MetaReport.shutdown();
        }

        String msg = "Successfully finished pasting of Archive Modules.";
        // The summary comes from the report's counters. For example, 2 skipped applications and 0
        // skipped tables give the success line, a "Skipped 2 Application(s)" line and the log file
        // hint, which is added when either count is above zero.
        int skippedApps = MetaReport.getSkippedApplicationCount();
        if (skippedApps > 0) msg = msg + "\n Skipped " + skippedApps + " Application(s)";
        int skippedTbls = MetaReport.getSkippedTableCount();
        if (skippedTbls > 0) msg = msg + "\n Skipped " + skippedTbls + " Table(s)";
        if (Math.max(skippedApps, skippedTbls) > 0) msg = msg + "\n See log file (" + MetaReport.getLogFileName() + ") for details.";
        return msg;
	}
	//--------------------------------------------------
	public void loadProducts()
	//--------------------------------------------------
	{
		// Replaces the list with a fresh one holding one ProductInVersion per tool product of the
		// model, so a second call drops the earlier entries instead of adding to them.
		products = new ArrayList<ProductInVersion>();
		addProducts(((ProductFamily) getParent()).getParentModel().
				getToolProducts());
	}

	//--------------------------------------------------
	public static DbProductFamilyVersion getDbProductFamilyVersion()
	//--------------------------------------------------
	{
		// Created on first use; every later call returns the same loader.
		if (dbProductFamilyVersion == null)
		{
			dbProductFamilyVersion = new DbProductFamilyVersion();
		}
		return dbProductFamilyVersion;
	}
    public DbObject getDbObject()
    {
        return getDbProductFamilyVersion();
    }

	//--------------------------------------------------
	public void loadDependents()
	//--------------------------------------------------
		throws MetaException
	{
		// Has no loaded flag of its own: each call loads applications and then SQL statements
		// again.
		Application.getDbApplication().load(this);
		SqlStatement.getDbSqlStatement().load(this);
	}

	//--------------------------------------------------
	public void loadSchemas()
	//--------------------------------------------------
		throws MetaException
	{
		// loadPfvs keeps a flag of its own, so each of the two loads its data once.
		if (!isDependentsLoaded)
		{
			Schema.getDbSchema().load(this);
			isDependentsLoaded = true;
		}
	}
	
	//--------------------------------------------------
	public void loadPfvs()
	//--------------------------------------------------
		throws MetaException
	{
		if (!arePfvsLoaded)
		{
			// Asks the PFV loader to read the entries of this version; loadFilterColumns and
			// loadExcludeConstraints follow the same once-only pattern, each with its own flag.
			PFV.getArcDbPfv().load(this);
			arePfvsLoaded = true;
		}
	}
	
	//--------------------------------------------------
	public void loadFilterColumns()
	//--------------------------------------------------
		throws MetaException
	{
		if (!isFilterColumnsLoaded) 
		{
			SubFilterColumn.getSubDbFilterColumn().load(this);
			isFilterColumnsLoaded = true;
		}
	}
	
	public void loadExcludeConstraints() throws MetaException{
		if(!areExcludeConstraintsLoaded) {
			SubExcludeConstraints.getSubDbExcludeConstaints().load(this);
			areExcludeConstraintsLoaded=true;
		}
	}
	/**
	 * Reloads the profiles of this product family version.
	 * @throws MetaException
	 */
	public void loadProfiles() throws MetaException{
		// Clearing first means the list afterwards holds only what this load brings in.
		getProfiles().clear();
		Profile.getDbProfile().load(this);
	}
	//--------------------------------------------------
	public boolean validateObject()
	//--------------------------------------------------
		throws MetaException
	{
		// Validation runs only when children changed, and then only over the applications;
		// otherwise the method returns true without checks.
		boolean hasChangedChildren = hasChangedChildren();
		boolean process = true;

		if (hasChangedChildren)
		{
			// NEW OR DELETED APPLICATIONS
			process = doValidateObject(getApplications());
		}

		return process;
	}

	//--------------------------------------------------
	public void save2Db()
	//--------------------------------------------------
		throws MetaException
	{
		// Captured before super.save2Db runs, so every section below uses the value as it was when
		// the save began; setChangedChildren(false) at the end resets it.
		boolean hasChangedChildren = hasChangedChildren();

		// New statements get their ids before super.save2Db saves the applications (this
		// version's children), whose interims store the ids of their report statements.
		if (hasChangedChildren && !isCreated())
			saveChangedObjects(sqlStatements);
		super.save2Db();

		if (hasChangedChildren)
		{
			// For each kind, the live list is written first and then its deleted list, which is
			// set to null afterwards. The next removal then starts a new list, and the same
			// deletions are not written twice.
			saveChangedObjects(products);
			saveChangedObjects(productFamilyVersions);
			saveChangedObjects(deletedPfvs);
			deletedPfvs = null; 
			
			// NEW OR DELETED APPLICATIONS
			saveChangedObjects(apps);
			saveChangedObjects(deletedApps);
			deletedApps = null;

			// NEW OR DELETED SCHEMAS
			saveChangedObjects(schemas);
			saveChangedObjects(deletedSchemas);
			deletedSchemas = null;

			// NEW OR DELETED SQLSTATEMENTS
			saveChangedObjects(sqlStatements);
			saveChangedObjects(deletedSqlStatements);
			deletedSqlStatements = null;

			// NEW OR DELETED FILTER COLUMNS
			saveChangedObjects(filterColumns);
			saveChangedObjects(deletedFilterColumns);
			deletedFilterColumns = null;

			// NEW OR DELETED TRUNCATE TABLES
			if (modifiedTruncateTables != null) {
				// Reconciliation runs only when the selection changed. analyzeModifiedTables may
				// add entries to deletedTruncateTables; those are taken out of truncateTables so a
				// table queued for deletion is not also saved as a live one.
				analyzeModifiedTables();
				if (deletedTruncateTables != null)
					truncateTables.removeAll(deletedTruncateTables);
				if (truncateTables != null && truncateTables.size() > 0) 
					saveChangedObjects(truncateTables);
				if (deletedTruncateTables != null && deletedTruncateTables.size() > 0) 
					saveChangedObjects(deletedTruncateTables);
				deletedTruncateTables = null;
				modifiedTruncateTables = null;
			}
		}
		// These lists are written on every save, whether or not children changed.
		saveChangedObjects(subExcludeConstraints);
		saveChangedObjects(deletedSubExcludeConstraints);
		deletedSubExcludeConstraints = null;
		saveChangedObjects(deletedXaSchemas);
		deletedXaSchemas = null;
		saveChangedObjects(deletePartitionSchemas);
		deletePartitionSchemas = null;
		
		//proceed table_arc_management switch
		if (checkArcManagedTables != null) {
			
			// Each queued table gets its arc-managed flag updated through the shared table loader,
			// and then the set is dropped.
			DbTable dbTable = Table.getDbTable();
			for(Table checkTable : checkArcManagedTables){
				dbTable.updateArcManagedFlag(checkTable);
			}
			checkArcManagedTables=null;
		}
		// Cleared last, after every list has been written.
		setChangedChildren(false);
	}
	
	/**
	 * If product family version is deleted, then we need to delete all sql
	 * statements, schemas and pfvs within the product family version. Call their
	 * setDeleted method.
	 */
	public void setDeleted() {
		// Marks this object first, then empties each child list by removing index 0 until it is
		// empty. Each removal moves the child into its deleted list and marks it deleted, so a
		// later save2Db can write it. A MetaException from getSchemas stops the cascade and is
		// only logged.
		super.setDeleted();
		try {
			List<Schema> schemaList = getSchemas();
			while(schemaList.size()>0){
				removeSchema(0);
			}
			List<SqlStatement> sqlStatmentList = getSqlStatements();
			// sqlStatements can be null on a version read from storage that never had its
			// statements set; the null check skips the loop then.
			while (sqlStatmentList != null && sqlStatmentList.size()>0){
				removeSqlStatement(0);
			}
			// getPFVersions never returns null because it creates an empty list on demand.
			List<PFV> pfvList = getPFVersions(); 
			while (pfvList.size()>0){
				removePfv(0);
			}
		} catch (MetaException ex) {
			MetaLogging.error(getClass(), "setDeleted", ex);
		}
	}
	
	//--------------------------------------------------
	public ProductFamily getParentProductFamily()
	//--------------------------------------------------
	{
		return (ProductFamily) getParent();
	}

	//--------------------------------------------------
	public void addApplication(Application pApplication)
	//--------------------------------------------------
	{
		// Applications live in the inherited child list: add, set, get and remove all delegate to
		// ChangeableObject.
		addChild(pApplication);
	}

	//--------------------------------------------------
	public void setApplications(ArrayList<Application> applications)
	//--------------------------------------------------
	{
		setChildren(applications);
	}

	//--------------------------------------------------
	public List<Application> getApplications()
	//--------------------------------------------------
	{
		// Unchecked cast: the inherited child list is taken to hold only Application objects.
		return (List<Application>) getChildren();
	}

	//--------------------------------------------------
	public void removeApplication(int pIndex)
	//--------------------------------------------------
	{
		removeChild(pIndex);
	}

	//--------------------------------------------------
	public void removeSchema(int pIndex)
	//--------------------------------------------------
	{
		// The index refers to the current schemas list. The removed schema goes into
		// deletedSchemas and is marked deleted, to be written by the next save2Db.
		if (deletedSchemas == null)
		{
			deletedSchemas = new ArrayList<Schema>();
		}
		Schema iobjSchema = schemas.remove(pIndex);
		deletedSchemas.add(iobjSchema);
		iobjSchema.setDeleted();
	} //--------------------------------------------------

	public void removeSchema(Schema pSchema)
	//--------------------------------------------------
	{
		if (deletedSchemas == null)
		{
			deletedSchemas = new ArrayList<Schema>();
		}

		// ArrayList.remove with an object argument removes only the first entry equal to it.
		deletedSchemas.add(pSchema);
		pSchema.setDeleted();
		schemas.remove(pSchema);
	}

	//--------------------------------------------------
	public void removeSqlStatement(SqlStatement pSqlStatement)
	//--------------------------------------------------
	{
		if (deletedSqlStatements == null)
		{
			deletedSqlStatements = new ArrayList<SqlStatement>();
		}

		// Same queue-and-mark pattern as removeSchema, by object instead of by index.
		sqlStatements.remove(pSqlStatement);
		deletedSqlStatements.add(pSqlStatement);
		pSqlStatement.setDeleted();
	}

	//--------------------------------------------------
	public void removeSqlStatement(int pIndex)
	//--------------------------------------------------
	{
		if (deletedSqlStatements == null)
		{
			deletedSqlStatements = new ArrayList<SqlStatement>();
		}
		SqlStatement lobjSqlStatement = sqlStatements.remove(pIndex);
		deletedSqlStatements.add(lobjSqlStatement);
		lobjSqlStatement.setDeleted();
	}

	//--------------------------------------------------
	public void removeXaSchema(int pIndex)
	//--------------------------------------------------
	{
		if (deletedXaSchemas == null)
		{
			deletedXaSchemas = new ArrayList<ArcSchema>();
		}
		// The index refers to xaSchemas as it stands; this method does not call getXaSchemas, so
		// the list has to be loaded already.
		ArcSchema iobjArcSchema = xaSchemas.remove(pIndex);
		deletedXaSchemas.add(iobjArcSchema);
		iobjArcSchema.setDeleted();
	}

	//--------------------------------------------------
	public void removePartitionSchema(int pIndex)
	//--------------------------------------------------
	{
		if (deletePartitionSchemas == null)
		{
			deletePartitionSchemas = new ArrayList<PartitionSchema>();
		}
		// Same pattern for partition schemas: the list has to be loaded already, and the removed
		// entry waits in deletePartitionSchemas.
		PartitionSchema iobjArcSchema = partitionSchemas.remove(pIndex);
		deletePartitionSchemas.add(iobjArcSchema);
		iobjArcSchema.setDeleted();
	}

	//--------------------------------------------------
	public ArrayList<ProductInVersion> getProducts()
	//--------------------------------------------------
	{
		// Not null after construction, since both constructors call loadProducts.
		return products;
	}

	//--------------------------------------------------
	public void addProducts(ArrayList<Product> pProducts)
	//--------------------------------------------------
	{
		// Adds one ProductInVersion per product in iteration order, with no check for products
		// already present.
		Product lobjProduct;
		Iterator<Product> itProduct = pProducts.iterator();
		while (itProduct.hasNext())
		{
			lobjProduct = itProduct.next();
			addProduct(lobjProduct);
		}
	}

	//--------------------------------------------------
	public void addProduct(Product pProduct)
	//--------------------------------------------------
	{
		ProductInVersion productInVersion = new ProductInVersion(pProduct, this);
		products.add(productInVersion);
	}

	/**
	 * Method for creating and returning joint list of all schemas/tables for this product family version,
	 * used for e.g. filter specifications in subset.
	 * @return			Joint list of all schemas/tables
	 * @throws MetaException
	 */
	//--------------------------------------------------
	public ArrayList<Table> getTables() throws MetaException
	//--------------------------------------------------
	{
		// Built once: the tables of every schema are appended and the list re-sorted by Table's
		// natural order after each schema. Later schema changes do not reach the cache unless
		// setTables replaces it. getSchemas may load schemas from the database here.
		if (pfvTables == null) {
			pfvTables = new ArrayList<Table>();
			for (Schema schema : getSchemas()) {
				pfvTables.addAll(schema.getTables());
				Collections.sort(pfvTables);
			}
		}
		return pfvTables;
	}

	public void setTables(ArrayList<Table> pTables) throws MetaException{
		pfvTables = pTables;
	}
	
	public Application getApplicationByName(String name){
	   try {
	       // Lookup errors are printed and turned into null, so null means either no match or a
	       // failed lookup; getApplicationById works the same way.
	       return ModelObject.getObjectByName(name, getApplications());
	   } catch (Exception e) {
	       e.printStackTrace();
	   }
	   return null;
	}
	
	public Application getApplicationById(long id){
	   try {
	       return ModelObject.getObjectById(id, getApplications());
	   } catch (Exception e) {
	       e.printStackTrace();
	   }
	   return null;
	}

	//--------------------------------------------------
	public com.vallaza.metastudio.model.am.Table getTableByName(String pTableName, String pSchemaName)
	//--------------------------------------------------
	{
		Table table = null;
		try{
		// Both misses are thrown inside the try so one catch block reports them. The message goes
		// to the log, a status event and the message buffer, and null is returned.
		Schema schema = ModelObject.getObjectByName(pSchemaName, getSchemas());
		if (schema == null){
			throw new MetaException("no such schema in pfv");
		}
		table = schema.getTableByName(pTableName);
		if(table == null){
			throw new MetaException("no such table in schema");
		}
		} catch (Exception e){
			String msg = "Could not find table "+pTableName+" in schema "+pSchemaName+" for pfv id="+getId()+" ("+e.getMessage()+")";
			MetaLogging.error(getClass(), "getTableByName", msg);
			EventManager.fireEvent(new StatusEvent(msg));
			MessageBuffer.getInstance().addMsg(msg);
		}
		return table;
	}

	//--------------------------------------------------
	public com.vallaza.metastudio.model.am.Table getTableById(long pTableId, long pSchemaId)
	//--------------------------------------------------
	{
		Table table = null;
		Object err_msg ="";
		try {
			// err_msg becomes the text "schema not found" or the caught exception, whose text is
			// appended to the report; a missing table in an existing schema is reported the same
			// way.
			Schema schema = ModelObject.getObjectById(pSchemaId, getSchemas());
			if(schema != null){
				table = schema.getTableById(pTableId);
			}else{
				err_msg="schema not found";
			}
		} catch (Exception e) {
			err_msg = e;
		} 
		if (table == null) {
			String msg = "Could not find table " + pTableId + " in schema "
					+ pSchemaId + " for pfv id=" + getId()+" ("+err_msg+")"; 
			MetaLogging.error(getClass(), "getTableById", msg);
			EventManager.fireEvent(new StatusEvent(msg));
			MessageBuffer.getInstance().addMsg(msg);
		}
		return table;
	}

	//--------------------------------------------------
	public Table getTableById(long pTableId)
	//--------------------------------------------------
	{
		Table table = null;
		Object err_msg ="";
		try {
			// Searches the cached list from getTables, so a table added after the cache was built
			// is not found here.
			table = ModelObject.getObjectById(pTableId, getTables());
		} catch (Exception e) {
			err_msg = e;
		} 
		if (table == null) {
			String msg = "Could not find table " + pTableId + " for pfv id="
					+ getId()+" ("+err_msg+")";
			MetaLogging.error(getClass(), "getTableById", msg);
			EventManager.fireEvent(new StatusEvent(msg));
			MessageBuffer.getInstance().addMsg(msg);
		}
		return table;
	}

	//--------------------------------------------------
	public Schema getSchemaById(long pId)
	//--------------------------------------------------
	{
		try
		{
			// A MetaException, which can come from loading schemas, is printed and null is
			// returned; getSchemaByName does the same.
			return ModelObject.getObjectById(pId, getSchemas());
		}
		catch (MetaException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	//--------------------------------------------------
	public Schema getSchemaByName(String pName)
	//--------------------------------------------------
	{
		try
		{
			return ModelObject.getObjectByName(pName, getSchemas());
		}
		catch (MetaException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	//--------------------------------------------------
	public SqlStatement getSqlStatementById(long pId)
	//--------------------------------------------------
	{
		// Linear scan comparing long ids. Null entries are skipped, and null is returned when the
		// list is null or holds no match.
		if (sqlStatements != null)
		{
			SqlStatement current;
			for (int icount = 0; icount < sqlStatements.size(); icount++)
			{
				current = sqlStatements.get(icount);
				if (current != null && current.getIdAsLong() == pId)
				{
					return current;
				}
			}
		}
		return null;
	}

	//--------------------------------------------------
	public ArrayList<SqlStatement> getSqlStatements()
	//--------------------------------------------------
	{
		return sqlStatements;
	}


	public void setSqlStatements(ArrayList<SqlStatement> lSqlStatements)
	{
		sqlStatements = lSqlStatements;
	}
	
    //--------------------------------------------------
    public void addSqlStatement(SqlStatement iobjSqlStatement) 
	//--------------------------------------------------
    {
    	// The list is created on demand. The create event fires after the add, so listeners
    	// already find the statement in the list.
    	if (sqlStatements == null)
    	{
    		sqlStatements = new ArrayList<SqlStatement>();
    	}
    	sqlStatements.add(iobjSqlStatement);
    	EventManager.fireEvent(new StatementChangeEvent(iobjSqlStatement, ModelChangeEvent.TYPE_CREATE));	
   	}

	public void addFilterColumn(SubFilterColumn filColumn) {
		// Created on first use, so adding works before any filter-column load.
		if (filterColumns == null) {
			filterColumns = new ArrayList<SubFilterColumn>();
		}
		filterColumns.add(filColumn);
	}

	public void removeFilterColumn(int index) {
		if (deletedFilterColumns == null) {
			deletedFilterColumns = new ArrayList<SubFilterColumn>();
		}
		// The index refers to filterColumns. The removed column is queued in deletedFilterColumns
		// and marked deleted for the next save.
		SubFilterColumn iobjFColumn = filterColumns.remove(index);
		deletedFilterColumns.add(iobjFColumn);
		iobjFColumn.setDeleted();
	}

	public ArrayList<SubFilterColumn> getFilterColumns() {
		if (filterColumns == null)
		{
			filterColumns = new ArrayList<SubFilterColumn>();
		}

		return filterColumns;
	}

	public void setFilterColumns(ArrayList<SubFilterColumn> filterColumns) {
		this.filterColumns = filterColumns;
	}
	
	//--------------------------------------------------
    public void addSchema(Schema iobjSchema) 
	//--------------------------------------------------
    {
    	// Created on first use, so adding works before the schemas are loaded.
    	if (schemas == null)
    	{
    		schemas = new ArrayList<Schema>();
    	}
		schemas.add(iobjSchema);
    }

    public ArrayList<Schema> getSchemas() throws MetaException
    {
		// A null list triggers the schema loader for this version, and the field is read again
		// after the load.
		if (schemas == null)
		{
			Schema.getDbSchema().load(this);
		}

		return schemas;
    }

	//--------------------------------------------------
	public void setSchemas(ArrayList<Schema> iobjSchemas)
	//--------------------------------------------------
	{
		schemas = iobjSchemas;
	}

	//--------------------------------------------------
    public void addXaSchema(ArcSchema pSchema) 
	//--------------------------------------------------
    {
    	if (xaSchemas == null)
    	{
    		xaSchemas = new ArrayList<ArcSchema>();
    	}
		xaSchemas.add(pSchema);
    }

	//--------------------------------------------------
    public void addPartitionSchema(PartitionSchema pSchema) 
	//--------------------------------------------------
    {
    	if (partitionSchemas == null)
    	{
    		partitionSchemas = new ArrayList<PartitionSchema>();
    	}
		partitionSchemas.add(pSchema);
    }
    
    public ArrayList<ArcSchema> getXaSchemas() throws MetaException
    {
		if (xaSchemas == null)
		{
			ArcSchema.getArcDbSchema().load(this);
        }

		return xaSchemas;
    }
    
    public ArrayList<PartitionSchema> getPartitionSchemas() throws MetaException
    {
		if (partitionSchemas == null)
		{
			PartitionSchema.getPartitionDbSchema().load(this);
        }

		return partitionSchemas;
    }

	//--------------------------------------------------
	public void setPartitionSchemas(ArrayList<PartitionSchema> partitionSchemas)
	//--------------------------------------------------
	{
		this.partitionSchemas = partitionSchemas;
	}
    
	//--------------------------------------------------
	public void setXaSchemas(ArrayList<ArcSchema> pXaSchemas)
	//--------------------------------------------------
	{
		xaSchemas = pXaSchemas;
	}

	//--------------------------------------------------
	public int getOaCompatibilityId()
	//--------------------------------------------------
	{
		return oaCompatibilityId;
	}

	//--------------------------------------------------
	public void setOaCompatibilityId(int iOaCompatibilityId)
	//--------------------------------------------------
	{
		oaCompatibilityId = iOaCompatibilityId;
	}

	
	/**
	 * @return Returns the targetName.
	 */
	public String getTargetName() {
		return targetName;
	}
	/**
	 * @param pTargetName The targetName to set.
	 */
	public void setTargetName(String pTargetName) {
		targetName = pTargetName;
	}
	public  ArrayList<Lov> getLovsForProduct(int plovId)
	{
		// The lov list of a product is loaded on the first request and reused afterwards. A
		// product id not among the products gives null.
		ProductInVersion lobjPIV = ModelObject.getObjectById(plovId, products);

		if (lobjPIV != null)
		{
			if (lobjPIV.getLovs() == null)
			{
                lobjPIV.loadLovs();
			}
			return lobjPIV.getLovs();
		}
		return null;
	}

	/**
	 * For archive setting, tables on this array will have to be checked for arc_managed flag.
	 * @param pTable
	 */
	public void addCheckArcManagedTables(Table pTable){
		// The set is created on first use; save2Db processes it and then drops it.
		if (checkArcManagedTables==null){
			checkArcManagedTables = new HashSet<Table>();
		}
		checkArcManagedTables.add(pTable);
	}
	
	
	//--------------------------------------------------
	public static ProductFamilyVersion getPlatformProductFamilyVersion(Model pModel)
	//--------------------------------------------------
	{
		final String CLASS = "ProductFamilyVersion";
		final String METHOD = "getPlatformProductFamilyVersion";
		final String ARGS = "";

		ProductFamilyVersion platformVersion = null;
	
		// The platform family and the platform version both carry id 0. The family's dependents
		// are loaded if needed so its versions are available, and a load failure is logged while
		// the lookup goes on. Either miss is logged and yields null.
		ProductFamily pFamily = ModelObject.getObjectById(0, pModel.getProductFamilies());
		if( pFamily != null ){
			if ( !pFamily.isDependentsLoaded() ) {
				try {
					pFamily.loadDependents();
				} catch (MetaException e) {
					MetaLogging.error(CLASS, METHOD, ARGS, e);
				}
			}
			platformVersion = ModelObject.getObjectById(0, pFamily.getProductFamilyVersions());
			if(platformVersion == null){
				MetaLogging.error(CLASS, METHOD, ARGS, "Cannot find platform product family version; id=0 in pf id=0");
			}
		}else{
			MetaLogging.error(CLASS, METHOD, ARGS, "Cannot find platform product family; id=0");
		}
		return platformVersion;
	}
	/**
	 * method to find out if the pfv is platfom'
	 * id will always be '0' for platfom pfv
	 * @return
	 */
	public boolean isPlatform(){
		//only for platfom pfv id will be 0
		if(getId()!=null && getIdAsInt() == PLATFORM_ID){
			return true;
		}else{
			return false;
		}
	}
						
	
	
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#isBlocked()
	 */
    public boolean isBlocked() {
        // While running Studio in Internal mode, nothing is blocked
        if(MetaStudio.isInternalVersion()){
        	return false;
        }
        // The checks run in order and the first match wins: platform versions are blocked, ids 100
        // and 445 are open to admins, versions assigned to the current user are open, and anything
        // else falls back to the inherited rule.
        MetaLogging.info("In isblocked --isPlatform()"+isPlatform());
		if(isPlatform()) // the platform pfv is never editable
			return true;
		MetaLogging.info("In isblocked --getId()"+getId());
		// getId() returns a boxed value compared with numeric literals, so the null check has to
		// come first to avoid unboxing null.
		if ((getId()  != null) && ((getId()  == 100) || (getId() == 445)) && User.getInstance().isAdmin()) {
			return false;
		}
		boolean pfvAssigned = User.getInstance().isPFVAssignedToUser(this);
		MetaLogging.info("In isblocked --pfvAssigned"+pfvAssigned);
		if(pfvAssigned){
			return false;
		}
		return super.isBlocked();
    }
	
	public boolean isPFVAssigned()
	{
		// Same assignment check that isBlocked uses, without its other conditions.
		return User.getInstance().isPFVAssignedToUser(this);
	}

	public boolean isFilterColumnsLoaded(){
		return isFilterColumnsLoaded;
	}

    public void loadTruncateTables() 
    {
    	// The flag is set before loading and cleared again when the load throws, so a later call
    	// retries the load.
    	isTruncateTablesLoaded = true;
		try {
			
			// The id-to-name map is built once, before the loader runs; addTruncateTable reads it,
			// so it has to exist first.
			if (truncateTableMappings == null) {
				truncateTableMappings = new HashMap<String, String>();
				for(Table table: getTables() ) {
					truncateTableMappings.put("" + table.getIdAsInt(), table.getName());
				}
			}
			SubTruncateTable.getSubDbTruncateTable().load(this);
		} catch (MetaException e) {
			isTruncateTablesLoaded = false;
			e.printStackTrace();
		}
    }
    
    public void addTruncateTable(SubTruncateTable truncTable)
    {
    	if (truncateTables == null) {
    		truncateTables = new ArrayList<SubTruncateTable>();
    	}
    	// Needs truncateTableMappings from loadTruncateTables. A table already listed keeps its
    	// names, while a new one takes both its table name and object name from the map, which
    	// gives null for an id it does not hold. In both cases the table is recorded as modified.
    	if (!truncateTables.contains(truncTable)) {
			truncTable.setTableName(truncateTableMappings.get(truncTable.getTableId() + ""));
			truncTable.setName(truncateTableMappings.get(truncTable.getTableId() + ""));
			truncateTables.add(truncTable);
    	}
    	addModifiedTruncateTables(truncTable);
    }
    
    public void addModifiedTruncateTables(ModelObject object)
    {
    	if (modifiedTruncateTables == null) {
    		// The contains check keeps each object in the list at most once.
    		modifiedTruncateTables = new Vector<ModelObject>();
    	}
    	if (!modifiedTruncateTables.contains(object)) {
			modifiedTruncateTables.add(object);
    	}
    }
   
    /**
     * remove ttables which could suddenly have been created/selected from the list
     * @param object
     */
    public void removeModifiedTruncateTables(ModelObject object)
    {
    	// Creates the list even when only removing, so save2Db sees a non-null list and runs
    	// reconciliation.
    	if (modifiedTruncateTables == null) {
    		modifiedTruncateTables = new Vector<ModelObject>();
    	}
    	modifiedTruncateTables.remove(object);
    }

    /**
     * analyses modified tables and the subTruncateTables. if the modTTables < subTTables, the unselected subTTables are flagged as 'D'.
     * The only case that would happen is all unselection by the user of ttables where some of them might be newly created
     * and not in the existing list and therefore sometimes the number of selected ttables != number of existing subTTables.
     */
    private void analyzeModifiedTables() {
    	// Counts the selected SubTruncateTable objects and turns every plain Table in the
    	// selection into a new SubTruncateTable for this version.
    	int modTTables = 0;
    	// a copy: each new SubTruncateTable adds itself to modifiedTruncateTables
    	for (ModelObject mObj : new ArrayList<ModelObject>(modifiedTruncateTables)) {
    		if (mObj instanceof SubTruncateTable) {
    			modTTables++;
    		} else {
    			new SubTruncateTable(this, ((Table)mObj).getIdAsInt(), getIdAsInt(), ((Table)mObj).getIdAsInt(), ((Table)mObj).getName());
    		}
		}
    	// if unselections save them after checking which ones exist and thus have id's  
		if (modTTables != truncateTables.size()) {
			// Example: truncateTables holds A, B and C, and the selection holds A and C. The count
			// is 2 < 3, so B, which is not in the selection, is marked deleted and queued. A count
			// larger than the list is only logged.
			if (modTTables < truncateTables.size()) {
				for(SubTruncateTable subTTable : truncateTables) {
					if (!modifiedTruncateTables.contains(subTTable)) {
						subTTable.setDeleted(); 
						// Only adds to deletedTruncateTables, so truncateTables stays unchanged
						// while it is being iterated.
						removeTruncateTable(subTTable);
					}
				}
			} else if (modTTables > truncateTables.size()) {
	    		MetaLogging.error(getClass(), "analyzeModifiedTables", "Error in truncate tables logic.");
			}
		}
    }
    
    public Vector<ModelObject> getModifiedTTables() {
    	return modifiedTruncateTables;
    }
    
    /**
     * adds a subtruncatetable to the list of tables to be deleted.
     * @param truncTable
     */
    private void removeTruncateTable(SubTruncateTable truncTable)
    {
   		// The contains check keeps each table at most once in the deleted list.
   		if (deletedTruncateTables == null) {
   			deletedTruncateTables = new ArrayList<SubTruncateTable>();
    	}
   		if (!deletedTruncateTables.contains(truncTable)) {
   			deletedTruncateTables.add(truncTable);
    	}
    }

    /**
     * returns the truncate tables after removing those which are also to be deleted from both lists.
     * @return
     */
    public ArrayList<SubTruncateTable> getTruncateTablesTobeSaved() {
    	// Entries found in both lists cancel out. With truncateTables [A, B] and deleted [B, C],
    	// both lose B, leaving [A] to save and [C] to delete. Both lists have to be non-null.
    	ArrayList<SubTruncateTable> ttablesToBeRemoved = new ArrayList<SubTruncateTable>();
    	for(SubTruncateTable subTTable : truncateTables) {
    		if (deletedTruncateTables.contains(subTTable)) {
    			ttablesToBeRemoved.add(subTTable);
    		}
		}
		truncateTables.removeAll(ttablesToBeRemoved);
		deletedTruncateTables.removeAll(ttablesToBeRemoved);
		return truncateTables;
    }

    /**
     * returns the final list of truncatetables to be deleted in DB.
     * @return
     */
    public ArrayList<SubTruncateTable> getDeletedTruncateTables() {
    	// Marks each queued table deleted on every call and returns the list itself, which may be
    	// null.
    	if (deletedTruncateTables != null && deletedTruncateTables.size() > 0) {
    		for(SubTruncateTable subTTable : deletedTruncateTables) {
    			subTTable.setDeleted();
    		}
    	}
    	return deletedTruncateTables;
    }
	
	/**
	 * @return Returns the truncateTables.
	 */
	public ArrayList<SubTruncateTable> getTruncateTables() {
		return truncateTables;
	}

	/**
	 * @param truncateTables The truncateTables to set.
	 */
	public void setTruncateTables(ArrayList<SubTruncateTable> truncateTables) {
		this.truncateTables = truncateTables;
	}

	/**
	 * @return Returns the isTruncateTablesLoaded.
	 */
	public boolean isTruncateTablesLoaded() {
		return isTruncateTablesLoaded;
	}
    
	public boolean areExcludeConstraintsLoaded(){
		return areExcludeConstraintsLoaded;
	}
	/**
	 * @return Returns the subExcludeConstraints.
	 */
	public ArrayList<SubExcludeConstraints> getSubExcludeConstraints() {
		// Created on demand, so callers get an empty list instead of null.
		if (subExcludeConstraints == null) {
			subExcludeConstraints = new ArrayList<SubExcludeConstraints>();
		}
		return subExcludeConstraints;
	}
	/**
	 * @param subExcludeConstraints The subExcludeConstraints to set.
	 */
	public void setSubExcludeConstraints(
			ArrayList<SubExcludeConstraints> subExcludeConstraints) {
		this.subExcludeConstraints = subExcludeConstraints;
	}
	
	
	public void addSubExcludeConstraint(SubExcludeConstraints constraint){
		// Created on first use, so adding works before loadExcludeConstraints.
		if(subExcludeConstraints==null)
			subExcludeConstraints=new ArrayList<SubExcludeConstraints>();
		
		subExcludeConstraints.add(constraint);
			
	}
	/**
	 * @return Returns the deletedSubExcludeConstraints.
	 */
	public ArrayList<SubExcludeConstraints> getDeletedSubExcludeConstraints() {
		return deletedSubExcludeConstraints;
	}
	/**
	 * @param deletedSubExcludeConstraints The deletedSubExcludeConstraints to set.
	 */
	public void setDeletedSubExcludeConstraints(
			ArrayList<SubExcludeConstraints> deletedSubExcludeConstraints) {
		this.deletedSubExcludeConstraints = deletedSubExcludeConstraints;
	}
    
	/**
	 * @return list of all driving class modules in PFV
	 */
	public ArrayList<SubDrivingClass> getDrivingClasses() {
		
		// Gathers the driving classes of every application into a new list, loading applications
		// first if needed. A MetaException is printed, and the classes gathered before it are
		// returned.
		ArrayList<SubDrivingClass> drivingClasses = new ArrayList<SubDrivingClass>();
		
		try {
			if (!isDependentsLoaded()) loadDependents();
			for (Application app : getApplications()) {
				app.loadDrivingClasses();
				if (app.getDrivingClasses() != null) {
					drivingClasses.addAll(app.getDrivingClasses());
				}
			}
		} catch (MetaException e) {
			e.printStackTrace();
		}
		return drivingClasses;
		
	}
	
	/**
	 * @return list of all secure entities in PFV
	 */
	public ArrayList<SecureEntity> getSecureEntities() {
		
		ArrayList<SecureEntity> secureEntities = new ArrayList<SecureEntity>();
		
		try {
			// Same gathering pattern for secure entities, printing a progress line to standard
			// output for each application.
			if (!isDependentsLoaded()) loadDependents();
			for (Application app : getApplications()) {
				System.out.println("loading secure entities for application - " + app.getName());
				app.loadSecureDependents();
				if (app.getSecureEntities() != null) {
					secureEntities.addAll(app.getSecureEntities());
					System.out.println("secure entities added for application - " + app.getName());
				}
				
			}
		} catch (MetaException e) {
			e.printStackTrace();
		}
		return secureEntities;
	}
	/**
	 * @return the clonableDrivingClasses
	 */
	public ArrayList<SubDrivingClass> getClonableDrivingClasses() {
		return clonableDrivingClasses;
	}

	/**
	 * @param clonableDrivingClasses the clonableDrivingClasses to set
	 */
	public void setClonableDrivingClasses(ArrayList<SubDrivingClass> clonableDrivingClasses) {
		this.clonableDrivingClasses = clonableDrivingClasses;
	}

	
	/**
	 * @param clonableSecureEntities the clonableSecureEntities to set
	 */
	public void setClonableSecureEntities(ArrayList<SecureEntity> clonableSecureEntities) {
		this.clonableSecureEntities = clonableSecureEntities;
	}

	/**
	 * @param parentProductFamily the ProductFamily to set as parent
	 * @return cloned ProductFamilyVersion 
	 * @throws MetaException 
	 */
	public ProductFamilyVersion clone(ProductFamily parentProductFamily) throws MetaException {
    	ProductFamilyVersion clonedPfv = null;
    	String name = null;
    	// Dependents of the source family, the target family and this version are loaded first, so
    	// the name check sees every existing version.
    	if (!getParentProductFamily().isDependentsLoaded()) {
    		getParentProductFamily().loadDependents();
    	}

    	if (!parentProductFamily.isDependentsLoaded()) {
    		parentProductFamily.loadDependents();
    	}

    	if (!isDependentsLoaded()) {
    		loadDependents();
    	}
		// A new name is made when cloning into the same family or when the target family already
		// has a version with this name; otherwise the name is kept.
		if (getParentProductFamily().equals(parentProductFamily) || null != ModelObject.getObjectByName(getName(), parentProductFamily.getProductFamilyVersions())) {
			// name would clash, create a clone name
			name = MetaUtil.createCloneName(parentProductFamily, this, 50);
    	}else{
    		// name stays the same
    		name = getName();
    	}
		
		// The first constructor writes the new version to the database and registers it with the
		// target family; only the name and description are passed on.
		clonedPfv = new ProductFamilyVersion(parentProductFamily, name, getDescription());
    	
    	return clonedPfv;
    } 

	public List<String> getFilterColumnNames() {
		ArrayList<String> allColumnNames=new ArrayList<String>();
		// getFilterColumns never returns null, so an empty or unset list gives an empty list of
		// names.
		for(SubFilterColumn column : getFilterColumns()){
			allColumnNames.add(column.getName());
		}
		
		return allColumnNames;
	}

	public List<PFV> getPFVersions() {
		// Created on demand, so callers and setDeleted never see null here.
		if(productFamilyVersions == null) {
			productFamilyVersions = new ArrayList<PFV>();
		}
		return productFamilyVersions;
	}

	public void setPFVersions(ArrayList<PFV> productFamilyVersions) {
		this.productFamilyVersions = productFamilyVersions;
	}
	
	public void addPFVersion(PFV pfv) {
		if(productFamilyVersions == null) {
			productFamilyVersions = new ArrayList<PFV>();
		}
		productFamilyVersions.add(pfv);
	}

	public void removePfv(PFV pfv) {
		if (deletedPfvs == null) {
			deletedPfvs = new ArrayList<PFV>();
		}
		// Queued and marked deleted before it is taken out of the live list; save2Db writes
		// deletedPfvs.
		deletedPfvs.add(pfv);
		pfv.setDeleted();
		productFamilyVersions.remove(pfv);
	}

	public void removePfv(int index) {
		if (deletedPfvs == null) {
			deletedPfvs = new ArrayList<PFV>();
		}
		// The index refers to productFamilyVersions as it stands.
		PFV pfv = productFamilyVersions.remove(index);
		deletedPfvs.add(pfv);
		pfv.setDeleted();
	}


	public List<Profile> getProfiles(){
		// Created on demand; loadProfiles and addProfile both go through this getter.
		if(profiles== null) {
			profiles = new ArrayList<Profile>();
		}
		return profiles;
	}
	
	public void addProfile(Profile profile) {
		getProfiles().add(profile);
	}

	public void removeProfile(int index) {
		// Marked deleted after removal from the list; profiles have no deleted list in this class.
		Profile profile = getProfiles().remove(index);
		profile.setDeleted();
	}

	public void removeProfile(Profile profile) {
		getProfiles().remove(profile);
		profile.setDeleted();
	}

	public Profile getProfileById(String profileId){
		// Looks profileId up by name through getObjectByName, among the list from getProfiles.
		return getObjectByName(profileId, getProfiles());
	}
}
