package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbLovColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for lov column
 */

public class LovColumn extends OrderedChangeableObject {

	private static DbLovColumn dbLovColumn;

	public static final String DATA_TYPE_LOOKUP_TYPE = "COLUMN_DATA_TYPE";
	/**
	 * Loaded once on first use and shared by all LOV columns.
	 */
	private static ArrayList<Lookup> DATA_TYPES = null;

	private String type;

	private Lookup dataType;

	/** Construcitor */
	public LovColumn(Lov parentLov, long id, String name, String description,
			int columnOrder, String type, String dataType) {
		super(parentLov, id, name, description, columnOrder);
		this.type = type;

		// An unknown or null code leaves dataType null and logs a warning.
		this.dataType = getDataTypeLookup(dataType);

		// add itself to lov's collection
		parentLov.addLovColumn(this);

	}

	/**
	 * Constructor with order and type
	 * 
	 * @param parentLov
	 * @param order
	 * @param type
	 */
	public LovColumn(Lov parentLov, int order, String type) {
		super(parentLov, order);
		this.type = type;

		// add itself to lov's collection
		parentLov.addLovColumn(this);
	}

	public LovColumn clone(Lov parentLov) {
		// The new-object constructor gives no id and adds the copy to parentLov. The data type
		// Lookup object is shared, not copied.
		LovColumn lovColumn = new LovColumn(parentLov, getOrder(),this.getType());
		lovColumn.setName(this.getName());
		lovColumn.setDescription(this.getDescription());
		lovColumn.setDataType(this.getDataType());

		return lovColumn;
	}

	public static DbLovColumn getDbLovColumn() {
		if (dbLovColumn == null)
			dbLovColumn = new DbLovColumn();

		return dbLovColumn;
	}

	public DbObject getDbObject() {
		return getDbLovColumn();
	}

	public Lookup getDataTypeLookup(String code) {
		return Lookup.getLookupByCode(code, getAllDataTypes());
	}

	public void loadDependents() throws MetaException {

		// The LovColumn does not have any dependents
	}

	/**
	 * @return Returns the parentLov.
	 */
	public Lov getParentLov() {
		return (Lov) getParent();
	}

	/**
	 * @return Returns the dataType.
	 */
	public Lookup getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            The dataType to set.
	 */
	public void setDataType(Lookup dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public static List<Lookup> getAllDataTypes() {
		// If getAll returns null, the query is run again on the next call.
		if (DATA_TYPES == null)
			DATA_TYPES = Lookup.getDbLookup().getAll(DATA_TYPE_LOOKUP_TYPE);
		return DATA_TYPES;
	}
}
