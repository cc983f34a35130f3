package com.vallaza.metastudio.model.partition;

import java.util.List;

/**
 * Plain holder for one constraint on a driving table: id, name, type and column names.
 */
public class PartitionEntityDrivingTblConstraint {

	
    /** The id. **/
    private long metaConstraintId ;
 
    /** The name. **/
    private String metaConstraintName ;

    /** The constraint type. **/
    private String metaConstrainType ;

    /** The list of constraint Columns. **/
    private List<String> metaConstraintColumns ;
    
    
	/**
	 * @return the metaConstraintId
	 */
	public long getMetaConstraintId() {
		return metaConstraintId;
	}

	/**
	 * @param metaConstraintId the metaConstraintId to set
	 */
	public void setMetaConstraintId(long metaConstraintId) {
		this.metaConstraintId = metaConstraintId;
	}

	/**
	 * @return the metaConstraintName
	 */
	public String getMetaConstraintName() {
		return metaConstraintName;
	}

	/**
	 * @param metaConstraintName the metaConstraintName to set
	 */
	public void setMetaConstraintName(String metaConstraintName) {
		this.metaConstraintName = metaConstraintName;
	}

	/**
	 * @return the metaConstrainType
	 */
	public String getMetaConstrainType() {
		return metaConstrainType;
	}

	/**
	 * @param metaConstrainType the metaConstrainType to set
	 */
	public void setMetaConstrainType(String metaConstrainType) {
		this.metaConstrainType = metaConstrainType;
	}

	/**
	 * @return the metaConstraintColumns
	 */
	public List<String> getMetaConstraintColumns() {
		return metaConstraintColumns;
	}

	/**
	 * @param metaConstraintColumns the metaConstraintColumns to set
	 */
	public void setMetaConstraintColumns(List<String> metaConstraintColumns) {
		// Stores the caller's list reference, so later changes to that list show through this
		// object, and null is accepted.
		this.metaConstraintColumns = metaConstraintColumns;
	}    

    
}
