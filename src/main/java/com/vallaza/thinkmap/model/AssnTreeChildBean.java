/*
 * Holds one row of the child-table query in AssnTree.getListOfChildTableNames, which sets ten
 * fields from result columns of the same name. createAssnTreeList and getConstraintBean then read
 * those fields back to build table and constraint beans. The seeded rows rule, description,
 * constraint type and level are set only by callers of their setters. Beyond toString, the bean
 * has no logic or checks.
 */
package com.vallaza.thinkmap.model;

public class AssnTreeChildBean {

	long metaTableId;
	String metaTableName;
	/**
	 * AssnTree.getConstraintBean trims this value and compares it to "ENABLED" ignoring case, so
	 * it must not be null by then; any other value disables the constraint and keeps it out of the
	 * tree.
	 */
	String status;
	String metaSchemaName;
	String dataLevelCode;
	/**
	 * Set from CONCAT_CONS_COLS and becomes the child columns of the ConstraintBean;
	 * rConcatConsCols, from R_CONCAT_CONS_COLS, becomes its parent columns.
	 */
	String concatConsCols;
	String rConcatConsCols;
	/**
	 * Set from R_TABLE_NAME, the table the constraint refers to, and copied onto the
	 * AssnTreeTableBean.
	 */
	String parentTable;
	long metaConstraintId;
	String seededRowsRule;
	String constraintCondition;
	String description;
	String ConstraintType;
	String metaConstraintName;
	/**
	 * Stays -1 until setLevel is called.
	 */
	int level = -1;


	public String getConcatConsCols() {
		return concatConsCols;
	}

	public void setConcatConsCols(String concatConsCols) {
		this.concatConsCols = concatConsCols;
	}

	public String getDataLevelCode() {
		return dataLevelCode;
	}

	public void setDataLevelCode(String dataLevelCode) {
		this.dataLevelCode = dataLevelCode;
	}

	public String getMetaSchemaName() {
		return metaSchemaName;
	}

	public void setMetaSchemaName(String metaSchemaName) {
		this.metaSchemaName = metaSchemaName;
	}


	public long getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(long metaTableId) {
		this.metaTableId = metaTableId;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public String getMetaConstraintName() {
		return metaConstraintName;
	}

	public void setMetaConstraintName(String metaConstraintName) {
		this.metaConstraintName = metaConstraintName;
	}

	public String getRConcatConsCols() {
		return rConcatConsCols;
	}

	public void setRConcatConsCols(String concatConsCols) {
		this.rConcatConsCols = concatConsCols;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getMetaConstraintId() {
		return metaConstraintId;
	}

	public void setMetaConstraintId(long metaConstraintId) {
		this.metaConstraintId = metaConstraintId;
	}

	public String getParentTable() {
		return parentTable;
	}

	public void setParentTable(String parentTableName) {
		this.parentTable = parentTableName;
	}

	public String getSeededRowsRule() {
		return seededRowsRule;
	}

	public void setSeededRowsRule(String seededRowsRule) {
		this.seededRowsRule = seededRowsRule;
	}

	public String getConstraintCondition() {
		return constraintCondition;
	}

	public void setConstraintCondition(String constraintCondition) {
		this.constraintCondition = constraintCondition;
	}
	
    public String toString() { 
        // String concatenation prints null fields as "null"; a table T in schema S with code C
        // prints "T (S) C".
        return metaTableName + " (" + metaSchemaName + ") " + dataLevelCode; 
      } 
    
    public String getConstraintType() {
		return ConstraintType;
	}

	public void setConstraintType(String constraintType) {
		ConstraintType = constraintType;
	}
	


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int i) {
		this.level = i;
	}

	
}
