/*
 * Holds a dynamic data set that belongs to a secure rule set: a secure table, a column of that
 * table's meta table, a where clause and a list of mapping columns. Mapping columns add themselves
 * through addMappingColumn when constructed. Removals move them to a deleted list that save2Db
 * writes after the live ones and then clears. Deleting the data set cascades the delete to every
 * mapping column.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbDynamicDataSet;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class SecureDynamicDataSet extends ChangeableObject {
	
	private static SecureDbDynamicDataSet gobjSecureDbDynamicDataSet = null;
	
	private SecureTable table;
	private Column column;
	private String whereClause;
	private ArrayList<SecureDDSMappingColumn> mappingColumns;
	private ArrayList<SecureDDSMappingColumn> deletedMappingColumns;

	public SecureDynamicDataSet (SecureRuleSet parent, String name, String description) {
		super(parent, name, description);
		mappingColumns = new ArrayList<SecureDDSMappingColumn>();
	}

	public SecureDynamicDataSet(SecureRuleSet parent, long id, String name, String description, long tableId, long columnId, String whereClause) {
		super(parent, id, name, description);
		// The table is looked up before setColumn runs, because the column id is resolved against
		// this table's meta table.
		this.table = getSecureEntity().getSecureTable(tableId);
		this.whereClause = whereClause;
		setColumn(columnId);
		mappingColumns = new ArrayList<SecureDDSMappingColumn>();
	}

	public DbObject getDbObject() {
		return getSecureDbDynamicDataSet();
	}
	
	public static SecureDbDynamicDataSet getSecureDbDynamicDataSet() {
		if(gobjSecureDbDynamicDataSet == null) {
			gobjSecureDbDynamicDataSet = new SecureDbDynamicDataSet();
		}
		return gobjSecureDbDynamicDataSet;
	}
	
	public SecureRuleSet getSecureRuleSet() {
		return (SecureRuleSet) getParent();
	}

	public SecureEntity getSecureEntity() {
		return getSecureRuleSet().getSecureEntity();
	}

	@Override
	public void loadDependents() throws MetaException {
		// Mapping columns are loaded by their shared database object, and each one created adds
		// itself to mappingColumns.
		SecureDDSMappingColumn.getSecureDbDDSMappingColumn().load(this);		
	}

	public void save2Db() throws MetaException {
		if(!isValid()) 
			return;

		super.save2Db();
		// Live columns are written after the data set's own row and deleted ones after them; the
		// deleted list is then dropped so the next save does not write them again.
		saveChangedObjects(mappingColumns);
		saveChangedObjects(deletedMappingColumns);
		deletedMappingColumns = null;
	}

	public void setDeleted() {
		super.setDeleted();
		List<SecureDDSMappingColumn> mappingColumns = getMappingColumns();
		if(mappingColumns != null) {
			// Each removeMappingColumn(0) call shrinks the list by one, so the loop ends; every
			// removed column lands in deletedMappingColumns and is marked deleted.
			while(mappingColumns.size() > 0) {
				this.removeMappingColumn(0);
			}
		}
	}
	

	public Column getColumn() {
		return column;
	}
	
	public void setColumn(Column column) {
		this.column = column;
	}

	public void setColumn(long columnId) {
		// Without a table there is nothing to resolve the id against, so the column is cleared.
		if(table == null) {
			this.column = null;
		} else {
			this.column = ModelObject.getObjectById(columnId, table.getMetaTable().getColumns());
		}
	}

	public long getMetaTableId() {
		// Needs the table to be set.
		return table.getMetaTable().getIdAsInt();
	}

	public void setSecureTable(int tableId) {
		this.table = getSecureEntity().getSecureTable(tableId);
	}

	public void setSecureTable(SecureTable table) {
		this.table = table;
	}

	public SecureTable getSecureTable() {
		return table;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	
	public void addMappingColumn(SecureDDSMappingColumn mappingColumn) {
		mappingColumns.add(mappingColumn);
	}
	
	public void removeMappingColumn(SecureDDSMappingColumn mappingColumn) {
		if(deletedMappingColumns == null) {
			deletedMappingColumns = new ArrayList<SecureDDSMappingColumn>();
		}
		// The column is added to the deleted list even when it was not in the live list.
		mappingColumns.remove(mappingColumn);
		deletedMappingColumns.add(mappingColumn);
		mappingColumn.setDeleted();
	}
	
	public void removeMappingColumn(int index) {
		if(deletedMappingColumns == null) {
			deletedMappingColumns = new ArrayList<SecureDDSMappingColumn>();
		}
		// An out-of-range index throws here, before anything is added to the deleted list.
		SecureDDSMappingColumn mappingColumn = mappingColumns.remove(index);
		deletedMappingColumns.add(mappingColumn);
		mappingColumn.setDeleted();
	}
	
	public ArrayList<SecureDDSMappingColumn> getMappingColumns() {
		return mappingColumns;
	}

	public void setMappingColumns(ArrayList<SecureDDSMappingColumn> mappingColumns) {
		this.mappingColumns = mappingColumns;
	}
}
