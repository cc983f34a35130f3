/*
 * Data-access contract for publishing entities. It keeps SQL text as constants and declares
 * lookups for repository targets and an entity's access roles, plus calls that add or remove a
 * table from an access entity, each returning a boolean.
 */
package com.valmeto.jasper.dao;

import com.valmeto.jasper.model.AMDataRepository;

import java.util.ArrayList;
import java.util.Map;

public interface PublishEntityDAO {
	public static final String SUPPORT_SOURCE_STRUCTURE = "SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE ATTR_ID=1344 AND REP_ID = ?";
	
	/**
	 * Joins entity constraints to meta constraints through the entity's tables and keeps type 'R'
	 * rows. For one entity id it returns the owner, the table, the referenced table and both
	 * concatenated column lists.
	 */
	public static final String SEL_REFERENCES = "SELECT"
            + " AMC.OWNER, AMC.META_TABLE_NAME,"
            + " AMC.R_TABLE_NAME, AMC.R_CONCAT_CONS_COLS, AMC.CONCAT_CONS_COLS"
            + " FROM XA_ENTITY_CONSTRAINTS XAC,"
            + " AM_META_CONSTRAINTS AMC, AM_META_TABLES AMT,XA_ENTITY_TABLES XAT"
            + " WHERE XAC.ENTITY_ID=XAT.ENTITY_ID AND XAT.META_TABLE_ID=AMT.META_TABLE_ID AND"
            + " AMC.META_TABLE_ID=AMT.META_TABLE_ID AND"
            + " XAC.ENTITY_ID = ?"
            + " AND XAC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID"
            + "    AND  AMC.META_CONSTRAINT_TYPE = 'R'";
	public static final String GETDATAREPCOL = "SELECT DATA_TYPE,META_COLUMN_NAME from AM_REP_TABLE_COLUMNS where meta_table_id= ?";
	public Map<String,AMDataRepository> getRepositoryTargets(long repositoryId) throws Exception;
	public ArrayList<String> getAccessRoleForEntity(Long entityId);
	
	public boolean deleteTableFromAccessEntity(long repID, long tableId,String ownerName, String tableName);
	public boolean addTableToAccessEntity(long repID, long tableId,String ownerName, String tableName);
}
