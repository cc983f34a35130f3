/*
 * Models a driving class: one table of an application, the columns that drive subsetting on it,
 * and its process entries. The five-argument constructor builds a new class from the table's
 * metadata. It picks DATE columns, columns named in the product family version's filter list, and
 * primary key columns found by a database query, then adds entries for processes 7 and 8. Columns
 * and entries sit in live lists; removals move them to deleted lists. save2Db writes every list
 * before the class itself, and loadDependents fills the lists from the database once for classes
 * that were not built here.
 */
package com.vallaza.metastudio.model.subset;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBException;
import com.vallaza.amplatform.dbutil.AMDbUtil;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.subset.SubDbDrivingClass;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SubDrivingClass extends ChangeableObject
{

	/**
	 * One database object shared by all driving classes, created on the first call to
	 * getDbDrivingClass.
	 */
	private static SubDbDrivingClass gobjDb = null;
	/**
	 * Process ids given to the two process entries that the creating constructor adds.
	 */
	public static final int SELECT_AND_REMOVE = 7;
	public static final int SELECT_AND_INSERT = 8;	
	private long tableid;
	private String tableOwner;
	private String tableName;
	private Table metaTable;
	private ArrayList<SubDrivingColumn> drivingColumns;
	private ArrayList<SubDrivingColumn> deletedDrivingColumns;
	private ArrayList<SubProcessDrivingTable> metaProcessDrivingTbls;
	private ArrayList<SubProcessDrivingTable> deletedMetaProcessDrivingTbls;
	/**
	 * Set once the matching list has been read from the database, or when the creating constructor
	 * builds the list itself, so loadDependents never reads it again.
	 */
	private boolean isDrivingColumnsLoaded = false;
	private boolean isProcessDrivingTblsLoaded = false;


	/**
	 * Builds a class with empty lists, which loadDependents fills on demand; a null parent skips
	 * the registration with the application.
	 */
	public SubDrivingClass(Application parent, long tableid, String tableOwner, String tableName)
	{
		super(parent, tableid, tableName);
		setChildren(null);
		this.tableid = tableid;
		this.tableOwner = tableOwner;
		this.tableName = tableName;
		if(parent !=null)
			parent.addDrivingClass(this,false);
		
	
	}
	
	// Creates the driving class and adds the table's date, filter and primary key columns
	// as new driving columns, along with the two supported process entries
	
	public SubDrivingClass(Application parent, long tableid, String tableOwner, String tableName,boolean copying)
	{
		super(parent, tableName, tableOwner);
		AMConnection conn = null;
		setChildren(null);
		this.tableid = tableid;
		// This super constructor gets no id, so the table id is set here and later serves as the
		// drivingTableId of the process entries.
		setId(tableid);
		// a new class: its columns and process entries are the ones made here, none in the database
		isDrivingColumnsLoaded = isProcessDrivingTblsLoaded = true;
		this.tableOwner = tableOwner;
		this.tableName = tableName;
		try
		{
			// The connection is used only by the isPrimaryKey checks below and is closed in the
			// finally block.
			conn = DatabaseConnection.getAmHomeConn();
			Table table = getTable();
			table.loadDependents();
			List<Column> columns = table.getColumns();
			Column col;
			ArrayList<Column> drivingColumns =new ArrayList<Column>();
			// The parent must be non-null here, unlike in the four-argument constructor.
			List<String> filterColumnNames = parent.getParentProductFamilyVersion().getFilterColumnNames();
			// The else-if chain adds each column at most once and runs the database query only for
			// columns that are neither DATE nor filter-named; e.g. CREATED (DATE), STATUS (filter
			// name), ID (primary key) and NOTES give three driving columns.
			for(int i=0;i<columns.size();i++)
			{
				col = columns.get(i);
				
				if(col.getDataType().equalsIgnoreCase("DATE"))
				{	                                    
					drivingColumns.add(col);
				}
				else if(filterColumnNames.contains(col.getName()))
				{
					drivingColumns.add(col);
				}
				else if(isPrimaryKey(conn,table.getId(),col.getId()))
				{
					drivingColumns.add(col);
				}
				
			}
			SubDrivingColumn dColumn;
			for(Column column:drivingColumns)
			{
				// DATE columns get the data type "T"; other columns keep their table data type.
				if(column.getDataType().equalsIgnoreCase("DATE"))
				{
					dColumn = new SubDrivingColumn(this,column.getIdAsInt(),column.getName(),"T");
				}
                else
                {
                     dColumn = new SubDrivingColumn(this,column.getIdAsInt(),column.getName(),column.getDataType());
                     System.out.println(column.getName());
                     System.out.println(column.getDataType());
                }
	            
				dColumn.setCreated();
				dColumn.setChangedItself(true);
				addDrivingColumn(dColumn);
			}			
		
			// Each entry registers itself with this class in its constructor, so the local
			// variables are needed only to set the flags.
			SubProcessDrivingTable entry1 = new SubProcessDrivingTable(this,this.getIdAsInt(),SELECT_AND_REMOVE,true);
			SubProcessDrivingTable entry2 = new SubProcessDrivingTable(this,this.getIdAsInt(),SELECT_AND_INSERT,true);
		    entry1.setCreated();
			entry1.setChangedItself(true);
			entry2.setCreated();
			entry2.setChangedItself(true);  
			
		}
		catch(MetaException metaException)
		{
			// The error is logged and not rethrown, so the class may be left with only part of its
			// columns, and it is still registered at the end.
			MetaLogging.error("MetaException"+ metaException.getMessage());
			metaException.printStackTrace();
		}
	
		finally
		{
			try
			{
				if(conn!=null)
				{
					DatabaseConnection.closeConnection(conn);
				}
			}
			catch(Exception e)
			{
				MetaLogging.error("Unable to close the connection"+ e.getMessage());
			}
		}
		// Runs after the finally block, so the class is registered with the application even when
		// column selection failed.
		parent.addDrivingClass(this, true);
		
	}
	
	
	
/**
 * Returns true when the named statement yields at least one row for the table and column ids; a
 * null connection, a failure to build AMDbUtil or any query error all give false.
 */
public boolean isPrimaryKey(AMConnection conn, Long tableId, Long colId)
	

{
	
		boolean flag = false;
		String sqlStmt = "SUB#EDM_ISPK#SELECT";
				
		if ( conn != null )
		{
			AMDbUtil amdbutil = null;
			try
			{
				amdbutil = new AMDbUtil(conn);
			}
			catch(AMDBException amException)
			{
				MetaLogging.error("Unable to obtain home connection"+ amException.getMessage());
				amException.printStackTrace();
				return false;
			}
			
			// The statement's parameters are bound in this order: table id first, then column id.
			ArrayList alParams =  new ArrayList();
			alParams.add(tableId);
			alParams.add(colId);
			ResultSet rs = null;
			try
			{

				rs = amdbutil.getResultSet(sqlStmt, alParams);
		
				if (rs.next ()) 
				{
					flag = true;
				}
				rs.close();

			}
			catch(Exception e)
			{
				
				MetaLogging.error("error while fetching the statement " + sqlStmt + " Details : " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				if (rs != null)
				{
					try
					{
						// The statement closes with its result set (closeOnCompletion).
						rs.close();
					}
					catch(Exception e)
					{
						MetaLogging.error("Unable to close the result set" + e.getMessage());
					}
				}
			}
			
	    }
		return flag;
	}

	public ProductFamilyVersion getParentProductFamilyVersion()
	{
		return ((Application)getParent()).getParentProductFamilyVersion();
	}
	
	public Application getParentApplication()
	{
		return (Application)getParent();
	}

	/**
	 * The shared instance is created on first use and returned by getDbObject for every driving
	 * class.
	 */
	public static SubDbDrivingClass getDbDrivingClass()
	{
		if(gobjDb ==null)
			gobjDb = new SubDbDrivingClass();
		return gobjDb;
	}

	
	public DbObject getDbObject()
	{
		return getDbDrivingClass();
	}

	
	/**
	 * Each flag is set only after its load returns, so if a load throws, the next call tries
	 * again.
	 */
	public void loadDependents()
	throws MetaException
	{
		if(!isDrivingColumnsLoaded)
		{
			SubDrivingColumn.getDbDrivingColumn().load(this);
			isDrivingColumnsLoaded = true;
		}
		if(!isProcessDrivingTblsLoaded)
		{
			
			SubProcessDrivingTable.getSubDbProcessDrivingTable().load(this);
			isProcessDrivingTblsLoaded = true;
			
		}
	}
	public boolean isDependentsLoaded()
	{
		return (isDrivingColumnsLoaded && isProcessDrivingTblsLoaded);
	}
	/**
	 * Returns the same value as getTableIdAsLong.
	 */
	public long getTableId()
	{
		return tableid;
	}

	public long getTableIdAsLong()
	{
		return this.tableid;
	}
	public void setTableId(int tableid)
	{
		this.tableid = tableid;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableOwner()
	{
		return tableOwner;
	}

	public void setTableOwner(String tableOwner)
	{
		this.tableOwner = tableOwner;
	}

	/**
	 * Gets the meta table associated with this subset driving class object
	 * returns Table object
	 */
	public Table getTable()
	{
		// Looks first among the product family version's tables by id, then falls back to the
		// application's table entry; a null result is not cached, so a later call looks again.
		if(metaTable == null)
		{
			try
			{
				metaTable = ModelObject.getObjectById(tableid,getParentProductFamilyVersion().getTables());
				if(metaTable == null)
				{
					ApplicationTable at = getParentApplication().getApplicationTableById(tableid);
					if(at !=null)
					{
						metaTable = at.getTable();
					}
				}
			}
			catch (MetaException e)
			{
				MetaLogging.error("Error fetching table for Driving Class" + e.getMessage());
			}
		}
		return metaTable;
	}

	/**
	 * Adds a subset driving column object
	 * SubDrivingColumn ojbect is responsible for representing subset driving column
	 * an outline class of subDrivingClass.
	 * @param SubDrivingColumn object
	 * @return void
	 */
	public void addDrivingColumn(SubDrivingColumn column)
	{
		// The list is created on first add; until then getDrivingColumns returns null.
		if(drivingColumns ==null)
			drivingColumns = new ArrayList<SubDrivingColumn>();
		drivingColumns.add(column);
	}
	/**
	 * Removes a subset driving column object
	 * @param SubDrivingColumn object
	 * @return void
	 */
	public void removeDrivingColumn(SubDrivingColumn column)
	{
		// The live list must already exist; it is created by addDrivingColumn.
		if(deletedDrivingColumns ==null)
			deletedDrivingColumns = new ArrayList<SubDrivingColumn>();
		column.setDeleted();
		deletedDrivingColumns.add(column);
		drivingColumns.remove(column);	
	}
	/**
	 * Sets the subset driving columns
	 * @param ArrayList<SubDrivingColumn> collection
	 * @return void
	 */
	public void setDrivingColumns(ArrayList<SubDrivingColumn> drivingColumns)
	{
		this.drivingColumns = drivingColumns;
	}
	/**
	 * Gets the collection of subset driving column objects this subset driving class is having
	 * @return ArrayList<SubDrivingColumn>
	 */
	public ArrayList<SubDrivingColumn> getDrivingColumns()
	{
		return drivingColumns;
	}
	/**
	 * Gets the column objects a subset driving class is removed
	 * @return ArrayList<SubDrivingColumn>
	 */
	public ArrayList<SubDrivingColumn> getDeletedDrivingColumns()
	{
		return deletedDrivingColumns;
	}
	/**
	 * Gets the subset driving column object for the given id from the collection
	 * @param long id
	 * @return SubDrivingColumn
	 */
	public SubDrivingColumn getDrivingColumnById(long columnId)
	{
		// Searches only the live list, so a removed column is not found.
		return ModelObject.getObjectById(columnId, drivingColumns);
	}
	/**
	 * Save the subset driving class
	 * @return void
	 */
	public void save2Db()
	throws MetaException
	{
		// An invalid class saves nothing and keeps its deleted lists for the next attempt.
		if(!isValid())
			return;
		// Children are written before the class's own row: live columns, deleted columns, live
		// entries, then deleted entries.
		saveChangedObjects(drivingColumns);
		saveChangedObjects(deletedDrivingColumns);
		
		saveChangedObjects(metaProcessDrivingTbls);
		saveChangedObjects(deletedMetaProcessDrivingTbls);
		
		// The lists are cleared after saving so that the same deletions are not written again.
		deletedDrivingColumns = null;
		deletedMetaProcessDrivingTbls = null;
		super.save2Db();
	}
	/**
	 * Clones the subset driving class for the newly cloned
	 * applications
	 * SubDrivingClass object
	 * @return SubDrivingClass 
	 */
	public SubDrivingClass clone(Application clonedApp,Table clonedTable)
	throws MetaException
	{
		SubDrivingClass clonedDrivingClass = null;

		// Only the columns flag is tested, but loadDependents loads both lists.
		if(!isDrivingColumnsLoaded)
			loadDependents();
		
		// This constructor registers the clone with clonedApp; the flags below mark it as new.
		clonedDrivingClass = new SubDrivingClass(clonedApp,clonedTable.getIdAsInt(),clonedTable.getParentSchema().getName(),clonedTable.getName());
		clonedDrivingClass.created =true;
		clonedDrivingClass.setChangedItself(true);

		SubDrivingColumn dColumn = null;
		// Each column clone attaches itself to the new class through its constructor.
		for(int i=0;drivingColumns!=null && i< drivingColumns.size();i++)
		{
			dColumn = drivingColumns.get(i);
			dColumn.clone(clonedDrivingClass);
		}

		return clonedDrivingClass;
	}
	/**
	 * Gives "ORDERS (Sales)" for class ORDERS in application Sales, or just the name without a
	 * parent application.
	 */
	public String toString()
	{
		if(getParentApplication() !=null)
			return getName() + " (" + getParentApplication().getName() + ")";
		return getName();
	}
	
	public ArrayList<SubProcessDrivingTable> getMetaProcessDrivingTbls() {
		return metaProcessDrivingTbls;
	}

	public void setMetaProcessDrivingTbls(
			ArrayList<SubProcessDrivingTable> metaProcessDrivingTbls) {
		this.metaProcessDrivingTbls = metaProcessDrivingTbls;
	}

	/**
	 * Creates the list on first add.
	 */
	public void addMetaProcessDrivingTbl(SubProcessDrivingTable mpdt)
	{
		if(metaProcessDrivingTbls == null)
			metaProcessDrivingTbls = new ArrayList<SubProcessDrivingTable>();
		metaProcessDrivingTbls.add(mpdt);
	}
	
	/**
	 * The live list must already exist; removal moves the entry to the deleted list and marks it
	 * deleted.
	 */
	public void removeMetaProcessDrivingTbl(SubProcessDrivingTable mpdt)
	{
		if(deletedMetaProcessDrivingTbls == null)
			deletedMetaProcessDrivingTbls = new ArrayList<SubProcessDrivingTable>();
		mpdt.setDeleted();
		deletedMetaProcessDrivingTbls.add(mpdt);
		metaProcessDrivingTbls.remove(mpdt);
	}
	
	/*
	 * Deleting the driving class also marks its driving columns and its first two
	 * supported process entries as deleted.
	 */
	
	public void setDeleted()
	{
		super.setDeleted();
		// removeDrivingColumn shrinks the list, so always taking index 0 empties it.
		while (drivingColumns != null && drivingColumns.size() > 0)
			removeDrivingColumn(drivingColumns.get(0));
		ArrayList<SubProcessDrivingTable> processTblsList = getMetaProcessDrivingTbls();
		// Takes index 0 each pass and stops after two passes or when the list runs out.
		for (int i = 0; processTblsList != null && i < 2 && processTblsList.size() > 0; i++)
			removeMetaProcessDrivingTbl(processTblsList.get(0));
	}
	
	
	
}
