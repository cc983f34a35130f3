/*
 * Holds one AM_DATA_REPOSITORY row as a mutable bean, with one getter and one setter for each
 * column field. PublishEntityDAOImpl.getRepositoryTargets fills every field from a result set row
 * and uses REP_NAME as the map key. The fields are boxed, so they stay null until set, and each
 * setter accepts null. The getters return the stored references without copying, so a caller that
 * changes a returned Timestamp changes this object too.
 */
package com.valmeto.jasper.model;

import java.sql.Timestamp;

public class AMDataRepository {
	private Integer REP_ID;
	private Integer PLATFORM_ID;
	private Integer PRODUCT_FAMILY_VERSION_ID;
	private Integer REP_TYPE_ID;
	private Integer PRODUCT_ID;
	/**
	 * Used by getRepositoryTargets as the key of the returned map, so changing it after insertion
	 * does not move the entry.
	 */
	private String REP_NAME;
	private String REP_DESC;
	/**
	 * Read with getTimestamp and set from it, so it is null when the column is NULL.
	 */
	private Timestamp CREATION_DATE;
	private Integer CREATED_BY_AMUID;
	private Timestamp LAST_UPDATE_DATE;
	/**
	 * Filled with getInt, so a NULL column arrives here as 0, not null.
	 */
	private Integer LAST_UPDATED_BY_AMUID;

	public Integer getREP_ID() {
		return REP_ID;
	}

	public Integer getPLATFORM_ID() {
		return PLATFORM_ID;
	}

	public Integer getPRODUCT_FAMILY_VERSION_ID() {
		return PRODUCT_FAMILY_VERSION_ID;
	}

	public Integer getREP_TYPE_ID() {
		return REP_TYPE_ID;
	}

	public Integer getPRODUCT_ID() {
		return PRODUCT_ID;
	}

	public String getREP_NAME() {
		return REP_NAME;
	}

	public String getREP_DESC() {
		return REP_DESC;
	}

	public Timestamp getCREATION_DATE() {
		return CREATION_DATE;
	}

	public Integer getCREATED_BY_AMUID() {
		return CREATED_BY_AMUID;
	}

	public Timestamp getLAST_UPDATE_DATE() {
		return LAST_UPDATE_DATE;
	}

	public Integer getLAST_UPDATED_BY_AMUID() {
		return LAST_UPDATED_BY_AMUID;
	}

	public void setREP_ID(Integer REP_ID) {
		this.REP_ID = REP_ID;
	}

	public void setPLATFORM_ID(Integer PLATFORM_ID) {
		this.PLATFORM_ID = PLATFORM_ID;
	}

	public void setPRODUCT_FAMILY_VERSION_ID(Integer PRODUCT_FAMILY_VERSION_ID) {
		this.PRODUCT_FAMILY_VERSION_ID = PRODUCT_FAMILY_VERSION_ID;
	}

	public void setREP_TYPE_ID(Integer REP_TYPE_ID) {
		this.REP_TYPE_ID = REP_TYPE_ID;
	}

	public void setPRODUCT_ID(Integer PRODUCT_ID) {
		this.PRODUCT_ID = PRODUCT_ID;
	}

	public void setREP_NAME(String REP_NAME) {
		this.REP_NAME = REP_NAME;
	}

	public void setREP_DESC(String REP_DESC) {
		this.REP_DESC = REP_DESC;
	}

	public void setCREATION_DATE(Timestamp CREATION_DATE) {
		this.CREATION_DATE = CREATION_DATE;
	}

	public void setCREATED_BY_AMUID(Integer CREATED_BY_AMUID) {
		this.CREATED_BY_AMUID = CREATED_BY_AMUID;
	}

	public void setLAST_UPDATE_DATE(Timestamp LAST_UPDATE_DATE) {
		this.LAST_UPDATE_DATE = LAST_UPDATE_DATE;
	}

	public void setLAST_UPDATED_BY_AMUID(Integer LAST_UPDATED_BY_AMUID) {
		this.LAST_UPDATED_BY_AMUID = LAST_UPDATED_BY_AMUID;
	}

}
