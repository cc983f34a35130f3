/*
 * Models one column mapping inside a secure dynamic data set. Each mapping registers itself with
 * that parent when constructed and resolves its target column against the parent's secure table.
 * All instances share one lazily created database object that handles persistence.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbDDSMappingColumn;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.util.MetaException;

public class SecureDDSMappingColumn extends OrderedChangeableObject {
	
	private static SecureDbDDSMappingColumn gobjSecureDbDDSMappingColumn = null;
	
	private Column column;

	public SecureDDSMappingColumn(SecureDynamicDataSet parent, long id, String name, int order) {
		super(parent, id, name, order);
		parent.addMappingColumn(this);
	}

	public SecureDDSMappingColumn(SecureDynamicDataSet parent, int order) {
		super(parent, order);
		parent.addMappingColumn(this);
		// A mapping built without an id has no stored row yet, so it is flagged as changed and
		// gets written on the next save.
		this.setChangedItself(true);
	}

	public SecureDDSMappingColumn(SecureDynamicDataSet parent, long id, String name, int order, long columnId) {
		super(parent, id, name, order);
		// Resolving by id reads the parent's secure table, so the parent must already have its
		// table set before this constructor runs.
		setColumn(columnId);
		parent.addMappingColumn(this);
	}

	public DbObject getDbObject() {
		return getSecureDbDDSMappingColumn();
	}
	
	public static SecureDbDDSMappingColumn getSecureDbDDSMappingColumn() {
		if(gobjSecureDbDDSMappingColumn == null) {
			gobjSecureDbDDSMappingColumn = new SecureDbDDSMappingColumn();
		}
		return gobjSecureDbDDSMappingColumn;
	}


	@Override
	public void loadDependents() throws MetaException {
	}
	
	public void setColumn(long columnId) {
		this.column = ModelObject.getObjectById(columnId, ((SecureDynamicDataSet)getParent()).getSecureTable().getMetaTable().getColumns());
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	public Column getColumn() {
		return column;
	}

	public long getColumnId() {
		// Requires a resolved column; the int id is widened to long.
		return this.getColumn().getIdAsInt();
	}
	
}
