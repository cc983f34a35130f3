/*
 * Holds one column entry of a metadata constraint: either a real column (id, name and data type)
 * or a constant value, plus the owning constraint's id and the column's position within that
 * constraint. All values come from the constructor and can later be changed through setters.
 */
package com.vallaza.metastudio.model.partition;

public class XPConstraintColumn {

	String constantValue;
	long columnId;
	long metaConstraintId;
	String dataType;
	String columnName;
	int position;

	/**
	 * The arguments run constant value, column id, constraint id, data type, column name,
	 * position, which differs from the field order in the class, so callers must pass them in that
	 * exact order.
	 */
	public XPConstraintColumn(String constVal, long columnId,
			long metaConstraintId, String dataType, String columnName, int position) {
		this.constantValue = constVal;
		this.columnId = columnId;
		this.metaConstraintId = metaConstraintId;
		this.dataType = dataType;
		this.columnName = columnName;
		this.position = position;
	}

	public String getConstantValue() {
		return constantValue;
	}

	public void setConstantValue(String constantValue) {
		this.constantValue = constantValue;
	}

	public void setColumnId(long columnId) {
		this.columnId = columnId;
	}

	public long getMetaConstraintId() {
		return metaConstraintId;
	}

	public void setMetaConstraintId(long metaConstraintId) {
		this.metaConstraintId = metaConstraintId;
	}

	public long getColumnId() {
		return columnId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	/**
	 * The column's place within its constraint, as supplied by the caller.
	 */
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

}
