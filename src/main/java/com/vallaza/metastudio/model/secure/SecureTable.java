package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

/**
 * The Class SecureTable links a secure entity to a meta table.
 *
 * @see Table
 */
public class SecureTable extends ChangeableObject
{
	/**
	 * One DB helper shared by every secure table, created on the first call to getSecureDbTable.
	 */
	private static SecureDbTable gobjSecureDbTable = null;
	
	private Table metaTable;

	/**
	 * Instantiates a new secure table.
	 *
	 * @param parent Secure Tables Object that is a parent of this entity
	 * @param table Table associated with this
	 */
	public SecureTable(SecureTablesObject parent, Table table)
	{
		super(parent);
		// The table and name are set before the parent registers this object, so the add event
		// sees a named table.
		setTable(table);
		parent.addSecureTable(this);
	}

	/**
	 * SecureTable instantiated based on the Id of the table.
	 *
	 * @param parent Secure Tables Object that is a parent of this entity
	 * @param tableId Unique Table Id
	 * @param schemaId the schema id
	 * @throws MetaException 
	 * 			the meta exception
	 */
	public SecureTable(SecureTablesObject parent, long tableId, long schemaId) throws MetaException
	{
		super(parent, tableId, "", "");
		// The table is looked up through the parent's application. schemaId is not used. If the
		// lookup gives null, the name becomes "".
		Table tbl = parent.getApplication().getParentProductFamilyVersion().getTableById(tableId);

		setTable(tbl);
		parent.addSecureTable(this);		
	}
	
	
	/**
	 * Instantiates a new secure table.
	 *
	 * @param parent Secure Tables Object that is a parent of this entity
	 * @param table Table associated with this
	 * @param schemaId the schema id
	 */
	public SecureTable(SecureTablesObject parent, Table table, long schemaId)
	{
		// A null table or a null table id throws NullPointerException. schemaId is not used.
		super(parent, table.getId().longValue(), "", "");
		setTable(table);
		parent.addSecureTable(this);
	}
	
	/**
	 * sets the table information for this entity
	 *
	 * @param table Table associated with this
	 */
	private void setTable(Table table)
	{
		// metaTable must be assigned before setName, because the overridden setName writes the
		// name back onto this Table. Here it writes the same name it already has.
		this.metaTable = table;
	
		if (table != null )
		{
			setName(table.getName());
		}
		else
		{
			setName("");
		}
	}

	/**
	 * Getter to return the metaTable associated to SecureTable 
	 * @return MetaTable object Table that is Associated with this Secure entity 
	 */
	public Table getMetaTable()
	{
		return metaTable;
	}	
	
	/**
	 * Getter method which returns SecureDbTable instances which is useful to to do DB related operations for this entity.
	 * @return DB object of SecureDbTable 
	 */
	@Override
	public DbObject getDbObject()
	{
		return getSecureDbTable();
	}
	
	/**
	 * SecureTables should be loaded separately from DB.
	 *
	 * @throws MetaException 
	 * 			the meta exception
	 *
	 * @see ChangeableObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException
	{
		// Everything is loaded manually
		// NO Auto loading of dependents
	}
	
	/**
	 * Gets the secure db table.
	 *
	 * @return SecureDbTable that will used to do DB operations for this entity
	 */
	public static SecureDbTable getSecureDbTable()
	{
		if (gobjSecureDbTable == null)
		{
			gobjSecureDbTable = new SecureDbTable();
		}
		return gobjSecureDbTable;
	}
	
	/**
	 * Gets the secure entity.
	 *
	 * @return the parent entity of this secureTable 
	 */
	public SecureEntity getSecureEntity()
	{
		return ((SecureTablesObject)this.getParent()).getSecureEntity();
	}
	
	/**
	 * Sets the name of the table. Name will be set to its underlying Table entity as well
	 *
	 * @param name the new name
	 */
	@Override
	public void setName(String name)
	{
		super.setName(name);
		// Renaming this object renames the underlying Table object too, so any holder of that
		// Table sees the new name.
		if (this.metaTable != null)
		{
			this.metaTable.setName(name);
		}
	}
	
	/**
	 * Sets the description.
	 *
	 * @param desc the new description
	 */
	@Override
	public void setDescription(String desc)
	{
		// The description is passed on to the underlying Table in the same way.
		super.setDescription(desc);
		if (this.metaTable != null)
		{
			this.metaTable.setDescription(desc);
		}
	}

	/**
	 * Equals.
	 *
	 * @param obj the obj
	 * @return true, if successful
	 */
	@Override
	public boolean equals(Object obj)
	{
		// A null argument or any other type is unequal. Otherwise equality depends only on the int
		// id, not the table or name.
		if (!(obj instanceof SecureTable))
		{
			return false;
		}
		
		SecureTable st = (SecureTable) obj;
		
		if (st.getIdAsInt() == getIdAsInt())
		{
			return true;
		}
		
		return false;
	}
}
