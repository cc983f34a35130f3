package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.event.DiagramChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

/**
 * The Class SecureTablesObject is a list management object which is a child of SecureEntity.
 */
public class SecureTablesObject extends OrderedChangeableObject
{
	/** The is dependents loaded. */
	private boolean isDependentsLoaded = false;

	/**
	 * Instantiates a new secure tables object.
	 *
	 * @param parent the parent secure entity
	 * @param id the id
	 * @param name the name
	 * @param description the description
	 * @param order the order
	 */
	public SecureTablesObject(SecureEntity parent, long id, String name, String description, int order)
	{
		super(parent, id, name, description, order);
	}

	/**
	 * Gets the db object.
	 *
	 * @return the db object
	 */
	@Override
	public DbObject getDbObject() 
	{
		return null;
	}

	/**
	 * Save2 db.
	 *
	 * @throws MetaException the meta exception
	 */
	@Override
	public void save2Db() throws MetaException 
	{
		if (!isValid()) return;
		// Has no DB row of its own. The flag is cleared before super.save2Db so this container is
		// not treated as changed.
		setChangedItself(false); // Because this object is not going to exist in the DB
		super.save2Db();
	}

	/**
	 * Gets the secure entity.
	 *
	 * @return the secure entity
	 */
	public SecureEntity getSecureEntity()
	{
		return (SecureEntity)getParent();
	}
	
	/**
	 * Gets the application.
	 *
	 * @return the application
	 */
	public Application getApplication()
	{
		// Parent chain is tables object to SecureEntity to Application. Any other chain throws
		// ClassCastException.
		return (Application)getSecureEntity().getParent();
	}
	
	/**
	 * Gets the super parent product family version.
	 *
	 * @return the super parent product family version
	 */
	public ProductFamilyVersion getSuperParentProductFamilyVersion()
	{
		return this.getApplication().getParentProductFamilyVersion();
	}
	
	/**
	 * Adds the secure table.
	 *
	 * @param secureTable the secure table
	 */
	public void addSecureTable(SecureTable secureTable)
	{
		this.getSecureEntity().addSecureTable(secureTable);
		// The event carries both the table and this container, with TYPE_CREATE for add.
		EventManager.fireEvent(new ModelChangeEvent(secureTable, this, ModelChangeEvent.TYPE_CREATE));
	}
	
	/**
	 * Removes the secure table.
	 *
	 * @param iobjTable the iobj table
	 */
	public void removeSecureTable(SecureTable iobjTable)
	{
		this.getSecureEntity().removeSecureTable(iobjTable);
		// Removal fires a DiagramChangeEvent on the underlying Table with TYPE_DELETE, not a
		// ModelChangeEvent.
		EventManager.fireEvent(new DiagramChangeEvent(iobjTable.getMetaTable(), ModelChangeEvent.TYPE_DELETE));
	}
	
	/**
	 * Load dependents.
	 *
	 * @throws MetaException the meta exception
	 */
	@Override
	public void loadDependents() throws MetaException
	{
		if (!this.isDependentsLoaded)
		{
			// Rows are loaded first, then the entity loads its secure tables. If either throws,
			// the flag stays false.
			SecureTable.getSecureDbTable().load(this);
			this.getSecureEntity().loadSecureTables();
		}
		this.isDependentsLoaded = true;
	}

	/**
	 * Sets the secure tables.
	 *
	 * @param ardlStoredTables the new secure tables
	 */
	public void setSecureTables(ArrayList<SecureTable> ardlStoredTables)
	{
		// The list is handed to the entity. This object keeps no list of its own.
		this.getSecureEntity().setSecureTables(ardlStoredTables);			
	}	

	/**
	 * Adds the table.
	 *
	 * @param table the table
	 */
	public void addTable(Table table)
	{
		// The constructor registers the new SecureTable with this container and fires the add
		// event, so the result need not be kept.
		new SecureTable(this, table);		
	}
	
	/** The Constant NAME. */
	public static final String NAME = "Tables";
	
	/** The Constant DESCRIPTION. */
	public static final String DESCRIPTION = "Table List";
}
