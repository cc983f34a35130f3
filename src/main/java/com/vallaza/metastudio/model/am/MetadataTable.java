package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * View an archive case table, as an extension of the standard database table.
 * @see Table
 * 
 */
public class MetadataTable extends ModelObject {
	/**
	 * The wrapped table; the id, name and description are copied from it at construction, but
	 * toString reads the table directly.
	 */
	Table table;

	public MetadataTable(Table table) {
		// The table and its parent schema must be non-null, since both are used here and again in
		// toString.
		super(table.getParentSchema(), table.getId(), table.getName(), table.getDescription());
		this.table = table;
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#getDbObject()
	 */
	@Override
	public DbObject getDbObject() {
		// There is no database manager, so callers of getDbObject get null here.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException {
	}
	
	@Override
	public String toString() {
		// Qualified name of the form schema.table, for example HR.EMPLOYEES.
		return table.getParentSchema().getName() + "." + table.getName();
	}
	
	
	/**
	 * Convert a list of database tables obtained from the database to the type used for archive metadata.
	 * 
	 * @param tables List of database tables
	 * @return List of archive metadata objects for which settings are stored
	 */
	public static List<MetadataTable> getMetadataTables(List<Table> tables) {
		// One wrapper per table, in input order; an empty list gives an empty list.
		List<MetadataTable> metadataTables = new ArrayList<MetadataTable>();
		for (Table table : tables) {
			metadataTables.add(new MetadataTable(table));
		}
		return metadataTables;
	}

}
