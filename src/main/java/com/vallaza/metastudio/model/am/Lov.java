package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbLov;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MessageEvent;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * This class is lov
 */

public class Lov extends ChangeableObject {

	private static DbLov dbLov;

	/** LOV comments */
	private String comments;

	/** LOV where clause */
	private String whereClause;

	/**
	 * If this is null that means that the LOV is supported on all platforms
	 */
	private Platform platform;

	/** LOV tables collection */
	private ArrayList<LovTable> lovTables;

	/** LOV columns collection */
	private ArrayList<LovColumn> lovColumns;

	private ArrayList<LovTable> delTables;

	private ArrayList<LovColumn> delColumns;

	private boolean loadedDependents = false;

	public Lov(ProductInVersion parentProductInVersion, long id, String name,
			String description, String comments, String whereClause,
			int dbPlatformId) {
		// With this load constructor, lovTables and lovColumns stay null until addLovTable or
		// addLovColumn creates them.
		this(parentProductInVersion, id, name, description, comments,
				whereClause, dbPlatformId, null);
		parentProductInVersion.addLov(this);
	}

	/**
	 * Construcitor
	 * 
	 * @param id
	 * @param name
	 * @param description
	 */
	protected Lov(ModelObject parent, long id, String name, String description,
			String comments, String whereClause, int dbPlatformId, Object nothing) {
		super(parent, id, name, description);

		this.comments = comments;

		this.whereClause = whereClause;

		// getPlatformId reports 1 for a null platform, so an unresolved id of 1 is the expected
		// "all platforms" case and is not logged.
		platform = ModelObject.getObjectById(dbPlatformId, Model
				.getPlatforms());
		if (null == platform && 1 != dbPlatformId) {
			MetaLogging.error(this.getClass(),
					"Could not find db platform entry for id=" + dbPlatformId
							+ " used in LOV with id=" + id);
		}


	}

	/**
	 * Constructor
	 * 
	 * @param parentProductInVersion
	 * @param name
	 * @throws MetaException
	 */
	public Lov(ProductInVersion parentProductInVersion, String name,
			String description) throws MetaException {
		this(parentProductInVersion, name, description, null);
		// The database row is created before the LOV is added to its parent, so a failure leaves
		// the parent's list unchanged.
		singleCreateInDb();

		parentProductInVersion.addLov(this);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param name
	 * @param description
	 */
	protected Lov(ModelObject parent, String name, String description,
			Object nothing) {
		super(parent, name, description);

		// A new LOV starts with empty lists rather than null.
		this.lovTables = new ArrayList<LovTable>();
		this.lovColumns = new ArrayList<LovColumn>();

	}

	public LovVariant createVariant() {
		// The variant is attached to the base LOV. A variant made from another variant therefore
		// becomes a sibling, not a nested child.
		LovVariant variant = new LovVariant(getBaseLov(), getName(),
				getDescription());
		variant.setComments(this.getComments());
		variant.setWhereClause(this.getWhereClause());
		// The copy starts with no platform, so it applies to all platforms until one is set.
		variant.setPlatform(null);

		// Load new variant with tables and columns
		if (lovTables != null)
			for (LovTable lovTable : lovTables)
				lovTable.clone(variant);
		if (lovColumns != null)
			for (LovColumn lovColumn : lovColumns)
				lovColumn.clone(variant);

		return variant;
	}

	public static DbLov getDbLov() {
		if (dbLov == null)
			dbLov = new DbLov();

		return dbLov;
	}

	public DbObject getDbObject() {
		return getDbLov();
	}

	public boolean isDependentsLoaded() {
		return loadedDependents;
	}

	public void loadDependents() throws MetaException {

		// The shared buffer is cleared first, so only messages from this load are reported.
		MessageBuffer msgBuffer = MessageBuffer.getInstance();

		// Clear Message Buffer
		msgBuffer.clear();

		// just load children into parent's collection
		LovTable.getDbLovTable().load(this);
		LovColumn.getDbLovColumn().load(this);

		// Variants are loaded after the tables and columns.
		LovVariant.getDbLovVariant().load(this);

		// Fire error only if buffer is not empty
		if (!msgBuffer.isEmpty()) {
			EventManager.fireEvent(new MessageEvent("Error(s) occurred"
					+ " while loading LOV " + getName() + ":\n\n"
					+ msgBuffer.getMsg(), MessageEvent.ERROR));
		}

	}

	/**
	 * Loads the tables shown in the LOV diagram.
	 */
	public void loadDependentsForDiagram() throws MetaException {

		/** Retrieve the diagram Tables */
		Collection<Table> diagramTables = getDiagramTables();

		for (Table table : diagramTables)
			if (table != null && !table.isDependentsLoaded())
				table.loadDependentsForDiagram(diagramTables);

		// Only the diagram load sets this flag. loadDependents() leaves it unchanged.
		loadedDependents = true;
	}

	/**
	 * Save LOV's Table, Column collections
	 */
	public void save2Db() throws MetaException {

		// Called the save2db method of parent class
		boolean hasChangedChildren = hasChangedChildren();
		super.save2Db();

		// check if any children are changed
		if (hasChangedChildren) {

			// save all LOV Tables
			saveChangedObjects(this.lovTables);
			// save all LOV Columns
			saveChangedObjects(this.lovColumns);
			// delete all LOV Tables
			saveChangedObjects(this.delTables);
			// delete all LOV Columns
			saveChangedObjects(this.delColumns);

			// Clearing these lists stops the same deletions from being sent again on the next
			// save.
			this.delTables = null;
			this.delColumns = null;

			setChangedChildren(false);
		}
	}

	/**
	 * Set LOV as deleted
	 */
	public void setDeleted() {

		super.setDeleted();

		// make sure that dependent objects are loaded
		try {
			// Both lists must be present before they are emptied. A load failure is only logged,
			// and the LOV itself stays marked deleted.
			if (this.lovTables == null || this.lovColumns == null)
				loadDependents();

			// delete all LOV Tables
			if (this.lovTables != null)
				while (this.lovTables.size() > 0)
					removeLovTable(0);

			// delete all LOV Columns
			if (this.lovColumns != null)
				while (this.lovColumns.size() > 0)
					removeLovColumn(0);
		} catch (MetaException ex) {
			MetaLogging.error(this.getClass(), "setDeleted", ex);
		}
	}

	public void setName(String name) {

		super.setName(name);

		// Variants always carry the base name. Each one is marked changed so it is saved as well.
		List<LovVariant> children = getLovVariants();
		// synchronize if renamed
		if (children != null)
			for (LovVariant variant : children) {
				variant.setName(name);
				variant.setChangedItself(true);
			}
	}

	public void setDescription(String description) {

		super.setDescription(description);

		// synchronize if descripton changed
		List<LovVariant> children = getLovVariants();
		if (children != null)
			for (LovVariant variant : children) {
				variant.setDescription(description);
				variant.setChangedItself(true);
			}
	}

	public List<LovVariant> getLovVariants() {
		// Every child is taken to be a LovVariant.
		return (List<LovVariant>) getChildren();
	}

	public void addLovVariant(LovVariant lovVariant) {
		addChild(lovVariant);
	}

	public void removeLovVariant(LovVariant lovVariant) {
		removeChild(lovVariant);
	}

	public void addLovTable(LovTable lovTable) {
		if (this.lovTables == null) {
			this.lovTables = new ArrayList<LovTable>();
		}
		this.lovTables.add(lovTable);
	}

	public void removeLovTable(int idx) {
		if (this.delTables == null) {
			this.delTables = new ArrayList<LovTable>();
		}
		// storing in del variable for future reference
		LovTable lovTable = this.lovTables.remove(idx);
		this.delTables.add(lovTable);
		// set to deleted states
		lovTable.setDeleted();
	}

	public void addLovColumn(LovColumn lovColumn) {
		if (this.lovColumns == null) {
			this.lovColumns = new ArrayList<LovColumn>();
		}
		this.lovColumns.add(lovColumn);
	}

	public void removeLovColumn(int idx) {
		removeLovColumn(this.lovColumns.get(idx));
	}

	public void removeLovColumn(LovColumn lovColumn) {
		if (this.delColumns == null) {
			this.delColumns = new ArrayList<LovColumn>();
		}
		// storing in del variable for future reference
		this.lovColumns.remove(lovColumn);
		this.delColumns.add(lovColumn);

		// set to deleted states
		lovColumn.setDeleted();
	}

	/**
	 * Returns list of tables that are linked to current lov. Returned list is
	 * used for showing current lov diagram.
	 */
	public Collection<Table> getDiagramTables() {
		// A TreeSet drops duplicate tables and orders them by Table's natural ordering.
		TreeSet<Table> tables = new TreeSet<Table>();
		if (lovTables != null)
			for (LovTable lovTable : this.lovTables)
				if (lovTable.getMetaTable() != null)
					tables.add(lovTable.getMetaTable());

		return tables;
	}

	/**
	 * @return Returns the lov_columns.
	 */
	public ArrayList<LovColumn> getLovColumns() {
		return lovColumns;
	}

	/**
	 * @param lovColumns
	 *            The lov_columns to set.
	 */
	public void setLovColumns(ArrayList<LovColumn> lovColumns) {
		this.lovColumns = lovColumns;
	}

	/**
	 * @return Returns the lov_tables.
	 */
	public ArrayList<LovTable> getLovTables() {
		return lovTables;
	}

	/**
	 * @param lovTables
	 *            The lov_tables to set.
	 */
	public void setLovTables(ArrayList<LovTable> lovTables) {
		this.lovTables = lovTables;
	}

	/**
	 * @return Returns the comments.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            The comments to set.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return Returns the where_clause.
	 */
	public String getWhereClause() {
		return whereClause;
	}

	/**
	 * @param whereClause
	 *            The whereClause to set.
	 */
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	/**
	 * @return Returns the parentProductInVersion.
	 */
	public ProductInVersion getParentProductInVersion() {
		return (ProductInVersion) getParent();
	}

	/**
	 * @return Returns the platformId.
	 */
	public long getPlatformId() {
		// A null platform is reported as 1, the value the constructor treats as "all platforms".
		return null != platform ? platform.getIdAsInt() : 1L;
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {

		this.platform = platform;
	}

	/**
	 * A plain LOV is its own base. LovVariant overrides this to return its parent.
	 */
	public Lov getBaseLov() {
		return this;
	}

}
