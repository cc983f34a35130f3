package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbConstraintColumn;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * This class is for storing constraint columns/constant
 */

public class ConstraintColumn extends OrderedChangeableObject {

	/** Instance of DbConstraintColumn */
	private static DbConstraintColumn gobjDb;

	private String constantValue;

	private String columnName;

	private Long columnId;

	private Long refConsColumnId;

	private Integer rowSyncId;

	private Integer position;

	/** by default "Column" or "Constant" will be returned by getType() */
	private String type;

	public static final String COLUMN_TYPE = "Column";

	public static final String CONSTANT_TYPE = "Constant";

	/** Constraint column's Referenced column name */
	private String refConstColmName;

	public ConstraintColumn(Constraint parentConstraint, String columnName,
			int order) throws MetaException {
		super(parentConstraint, order);

		// Null is kept as null. A given name is trimmed here, but the load constructor stores
		// names exactly as read.
		this.columnName = columnName != null ? columnName.trim() : columnName;
		this.position = order;

		// The row is created before the column is registered with its parent, so if this throws,
		// the parent's collections are left unchanged.
		singleCreateInDb();

		/**
		 * Add to all columns and constraint columns of constraint
		 */
		parentConstraint.addColumn(this);
		parentConstraint.addConstraintColumn(this); // need to save constraint
													// columns
	}

	/** Load constructor */
	public ConstraintColumn(Constraint parentConstraint, long id,
			String columnName, int order, String constantValue, Long columnId,
			Long refConsColumnId, Integer rowSyncId) {
		super(parentConstraint, id, null, order);

		this.constantValue = constantValue;
		this.columnName = columnName;
		this.columnId = columnId;
		this.refConsColumnId = refConsColumnId;
		this.rowSyncId = rowSyncId;
		this.position = order;

		/**
		 * Add to all columns and constraint columns of constraint
		 */
		parentConstraint.addColumn(this);
		parentConstraint.addConstraintColumn(this); // need to save constraint
													// columns
	}

	/**
	 * returns columnName ; if it is of Constant type then returns constantValue
	 */
	public String getName() {
		// Whether columnId is set decides the kind. A column with a null columnId returns
		// constantValue even if it also has a columnName.
		return columnId != null ? columnName : constantValue;
	}

	/**
	 * One instance is shared by all constraint columns and is created on first use.
	 */
	public static DbConstraintColumn getDbConstraintColumn() {
		if (gobjDb == null) {
			gobjDb = new DbConstraintColumn();
		}
		return gobjDb;
	}

	public DbObject getDbObject() {
		return getDbConstraintColumn();
	}

	public void loadDependents() throws MetaException {

		// not for ConstraintColumn
	}

	/**
	 * 
	 * @return parent constraint
	 */
	public Constraint getParentConstraint() {
		return (Constraint) getParent();
	}

	/**
	 * @return super parent(parentConstraint si parent) ProductFamilyVersion.
	 */
	public ProductFamilyVersion getSuperParentProductFamilyVersion() {
		return getParentConstraint().getSuperParentProductFamilyVersion();
	}

	/**
	 * @return Returns the constantValue.
	 */
	public String getConstantValue() {
		return constantValue;
	}

	/**
	 * @param constantValue
	 *            The constantValue to set.
	 */
	public void setConstantValue(String constantValue) {
		this.constantValue = constantValue;
	}

	/**
	 * @return Returns the column_name.
	 */
	public String getColumnName() {
		return this.columnName;
	}

	/**
	 * @param columnName
	 *            The column name to set.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * A type set explicitly takes precedence. Otherwise the type is derived from whether columnId
	 * is set, matching getName().
	 */
	public String getType() {
		return type != null ? type : columnId != null ? COLUMN_TYPE
				: CONSTANT_TYPE;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getColumnId() {
		return columnId;
	}

	public void setColumnId(Long columnId) {
		this.columnId = columnId;
	}

	public Long getRefConsColumnId() {
		return refConsColumnId;
	}

	public void setRefConsColumnId(Long refConsColumnId) {
		this.refConsColumnId = refConsColumnId;
	}

	public Integer getRowSyncId() {
		return rowSyncId;
	}

	public void setRowSyncId(Integer rowSyncId) {
		this.rowSyncId = rowSyncId;
	}

	public String getRefConstColmName() {

		/**
		 * Lazily resolve the referenced column name from the referenced
		 * constraint's columns.
		 */
		if (refConstColmName == null && getParentConstraint().isReferential()
				&& refConsColumnId != null) {
			Constraint refConstraint = getParentConstraint()
					.getRefConstraint();
			if (refConstraint != null && refConstraint.getColumns() != null) {
				ConstraintColumn refConColumn = ModelObject
						.getObjectById(refConsColumnId, refConstraint
								.getColumns());
				if (refConColumn != null) {
					refConstColmName = refConColumn.getColumnName();
				}
			}
		}

		return refConstColmName;
	}

	public void setRefConstColmName(String refConstColmName) {
		this.refConstColmName = refConstColmName;
	}

	public ConstraintColumn clone(Constraint con) throws MetaException {
		ConstraintColumn conColumn = null;

		// For a constant this is the constant value. Line 215 then replaces the name with the
		// untrimmed columnName.
		String name = getName();// same as cloned constraint

		// This constructor creates the database row and adds the copy to both collections of con.
		conColumn = new ConstraintColumn(con, name, getOrder());
		conColumn.setType(getType());

		conColumn.setColumnName(this.columnName);
		conColumn.setConstantValue(this.constantValue);
		conColumn.setColumnId(this.columnId);
		conColumn.setRowSyncId(this.rowSyncId);

		// The getter is called first so the referenced name is resolved against this column's own
		// constraint. Only the name is copied, not refConsColumnId.
		if (con.isReferential() && getRefConstColmName() != null) {
			conColumn.setRefConstColmName(this.refConstColmName);
		}

		// Marks the copy as changed so that its fields are saved.
		conColumn.setChangedItself(true);
		return conColumn;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

}
