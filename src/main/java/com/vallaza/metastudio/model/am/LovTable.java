package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbLovTable;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * This class is for lov table
 */

public class LovTable extends OrderedChangeableObject {

	private static DbLovTable dbLovTable;

	/**
	 * MetaTable can be <code>null</code> if
	 * not present in current product family version
	 */
	private Table metaTable;

	/** Id of the meta table, kept also when the table itself was not found at load */
	private long metaTableId;

	/** LOV Table alias. For example "street" */
	private String alias;

	/**
	 * if this flag is true that means that relative table should be printed out
	 * in from clause
	 */
	private Boolean fromClauseFlag;

	// variable to indicate name of lov table changed or not
	private boolean nameChanged = false;

	/** Construcitor */
	public LovTable(Lov parentLov, long id, String name, String description,
			int tableOrder, long pfv, long metaSchemaId, long metaTableId,
			String alias, Boolean fromClauseFlag) {
		super(parentLov, id, name, description, tableOrder);

		// getParentLov() already works here because super() has set the parent. The table is added
		// to the LOV only afterwards.
		metaTable = getMetaTable(pfv, metaSchemaId, metaTableId);
		this.metaTableId = metaTableId;
		// A missing table is tolerated. The entry is still created and added to the LOV.
		if (null == metaTable) {
			MetaLogging.warn(this.getClass(),
					"", "Cannot load table for diagram of LOV id=" + id);
		}

		this.alias = alias;
		this.fromClauseFlag = fromClauseFlag;

		// add itself to lov's collection
		parentLov.addLovTable(this);
	}

	/**
	 * Constructor
	 * 
	 * @param parentLov
	 * @param table
	 * @param order
	 */
	public LovTable(Lov parentLov, Table table, int order) {
		super(parentLov, table.getName(), table.getDescription(), order);

		// create new default fields
		metaTable = table;
		// New entries start with an empty alias and are included in the from clause.
		alias = "";
		fromClauseFlag = Boolean.TRUE;

		// add itself to lov's collection
		parentLov.addLovTable(this);

	}

	/** Constructor of a copy, named and described as the entry it copies */
	private LovTable(Lov parentLov, String name, String description, int order) {
		super(parentLov, name, description, order);

		// add itself to lov's collection
		parentLov.addLovTable(this);
	}

	// creates a copy of this lov table in the given LOV
	public LovTable clone(Lov parentLov) {
		// The copy shares the same Table object, which is null when it was not found at load, and
		// keeps its id. Its name and description come from this entry.
		LovTable lovTable = new LovTable(parentLov, this.getName(),
				this.getDescription(), this.getOrder());
		lovTable.metaTable = this.metaTable;
		lovTable.metaTableId = this.metaTableId;
		lovTable.setAlias(this.getAlias());
		lovTable.fromClauseFlag = this.isFromClauseFlag();
		return lovTable;
	}

	public static DbLovTable getDbLovTable() {
		if (dbLovTable == null)
			dbLovTable = new DbLovTable();

		return dbLovTable;
	}

	public DbObject getDbObject() {
		return getDbLovTable();
	}

	public Table getMetaTable(long pfv, long metaSchemaId, long metaTableId) {
		ProductFamilyVersion pfvItem = this.getParentLov()
				.getParentProductInVersion().getParentProductFamilyVersion();

		// Only when pfv is 0 and the LOV's own version id is not 0 is the table taken from the
		// platform version. Any other pfv value is searched in the LOV's own version.
		if (pfvItem != null && pfvItem.getIdAsInt() != pfv && pfv == 0) {
			Model pModel = pfvItem.getParentProductFamily().getParentModel();
			pfvItem = ProductFamilyVersion
					.getPlatformProductFamilyVersion(pModel);

			// Load the platform pfv if it is not loaded yet
			if (pfvItem != null && !pfvItem.isDependentsLoaded()) {
				try {
					// A load failure is logged, and the table is still looked up, so the result
					// may be null.
					pfvItem.loadDependents();
				} catch (MetaException e) {
					MetaLogging.error(this.getClass(), "getMetaTable", pfv
							+ ", " + metaSchemaId + ", " + metaTableId, e);
				}
			}
		}

		return pfvItem != null ? pfvItem.getTableById(metaTableId, metaSchemaId)
				: null;
	}
	
	public void loadDependents() throws MetaException {
		// LovTable does not have any dependents
	}
	
	public Table getMetaTable() {
		return metaTable;
	}

	/** @return the meta table's id, also when the table was not found at load */
	public long getMetaTableId() {
		return metaTable != null ? metaTable.getIdAsInt() : metaTableId;
	}

	public void setMetaTable(Table metaTable) {
		this.metaTable = metaTable;
	}

	/** Overridden method */
	public void setName(String name) {
		// This flag is set on every call, even when the name does not change, and nothing here
		// resets it.
		super.setName(name);

		// to indicate that the name has been
		// changed
		this.nameChanged = true;

	}

	/**
	 * @return Returns the parentLov.
	 */
	public Lov getParentLov() {
		return (Lov) getParent();
	}

	/**
	 * @return Returns the fromClauseFlag.
	 */
	public Boolean isFromClauseFlag() {
		// This can be null when the load constructor received null.
		return fromClauseFlag;
	}

	/**
	 * @param fromClauseFlag
	 *            The fromClauseFlag to set.
	 */
	public void setFromClauseFlag(boolean fromClauseFlag) {
		this.fromClauseFlag = fromClauseFlag;
	}

	/**
	 * @return Returns the alias.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias
	 *            The alias to set.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @return true, if name of the lov table is changed, false, otherwise
	 */
	public boolean isNameChanged() {
		return this.nameChanged;
	}

	public String toString() {
		// With the default empty alias this gives " (name)".
		return this.getAlias() + " (" + this.getName() + ")";
	}

}
