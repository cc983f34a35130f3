/*
 * Holds the SQL text used to import and export masking metadata, in two dialects. The Oracle
 * statements stamp dates with SYSDATE, insert by table column order with no column list, and take
 * new ids from sequences through dual. The SQL Server statements stamp dates with GETDATE() and
 * name their columns. The plain variants leave out the id column, and the _IDENTITY variants put
 * it first. Callers bind parameters by position, so the order of the ? placeholders is the
 * contract.
 */
package com.vallaza.metastudio.util.secure;

public class SQLConstants {
	
	/**
	 * Has six placeholders and two SYSDATE stamps for the eight table columns, so the bind order
	 * must follow the column order of XS_ENTITIES.
	 */
	public static final String INSERT_ENTITIES = "INSERT INTO XS_ENTITIES " +
												 "values (?,?,?,SYSDATE,?,SYSDATE,?,?)";
	/**
	 * Has five placeholders: name, description, creator, last updater and application id.
	 * ENTITY_ID is left out, so the database supplies it.
	 */
	public static final String INSERT_ENTITIES_SQLSERV =  "INSERT INTO XS_ENTITIES(ENTITY_NAME, ENTITY_DESC, CREATION_DATE, CREATED_BY_AMUID, " + 
														  "LAST_UPDATE_DATE, LAST_UPDATE_BY_AMUID, APPLICATION_ID) values (?,?,GETDATE(),?,GETDATE(),?,?)";
	/**
	 * The same as INSERT_ENTITIES_SQLSERV, with ENTITY_ID bound first, for six placeholders.
	 */
	public static final String INSERT_ENTITIES_SQLSERV_IDENTITY =  "INSERT INTO XS_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC, CREATION_DATE, " +
																   "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATE_BY_AMUID, " + 
																   "APPLICATION_ID) VALUES (?,?,?,GETDATE(),?,GETDATE(),?,?)";
	/**
	 * Has seven placeholders, bound in the table's column order, with the id first when it comes
	 * from GET_RULE_SET_SEQUENCE.
	 */
	public static final String INSERT_RULE_SETS = "INSERT INTO XS_MASK_RULE_SETS values (?,?,?,SYSDATE,?,SYSDATE,?,?,?)";
	public static final String INSERT_RULE_SETS_SQLSERV = "INSERT INTO XS_MASK_RULE_SETS " +
														  "(MASK_RULE_SET_NAME,MASK_RULE_SET_DESC,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID,ENTITY_ID,PUBLISHED_FLAG) " +
														  "values (?,?,GETDATE(),?,GETDATE(),?,?,?)";
	public static final String INSERT_RULE_SETS_SQLSERV_IDENTITY = "INSERT INTO XS_MASK_RULE_SETS " +
																   "(MASK_RULE_SET_ID,MASK_RULE_SET_NAME,MASK_RULE_SET_DESC,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID,ENTITY_ID,PUBLISHED_FLAG) "+
																   "values (?,?,?,GETDATE(),?,GETDATE(),?,?,?)";
	/**
	 * The upper() comparison expects an upper-cased name. The name-then-parent-id order fits
	 * isValidEntityName; a returned row means the name is taken.
	 */
	public static final String GET_ENTITY_NAME = "SELECT ENTITY_NAME FROM XS_ENTITIES WHERE upper(ENTITY_NAME)=? and APPLICATION_ID=?";
	public static final String GET_RULE_SET_NAME = "SELECT MASK_RULE_SET_NAME FROM XS_MASK_RULE_SETS WHERE upper(MASK_RULE_SET_NAME)=? and ENTITY_ID=?";
	public static final String GET_RULE_NAME = "SELECT MASK_RULE_NAME FROM XS_MASK_RULES WHERE upper(MASK_RULE_NAME)=? and  MASK_RULE_SET_ID=?";
	/**
	 * These single-id lookups fit hasValidParent, which checks that a parent row exists.
	 */
	public static final String GET_ENTITY_BY_ID = "SELECT ENTITY_NAME FROM XS_ENTITIES WHERE ENTITY_ID=?";
	public static final String GET_RULE_SET_BY_ID = "SELECT MASK_RULE_SET_NAME FROM XS_MASK_RULE_SETS WHERE MASK_RULE_SET_ID=?";
	public static final String GET_APP_BY_ID = "SELECT META_APPLICATION_NAME FROM AM_META_APPLICATIONS WHERE META_APPLICATION_ID=?";
	/**
	 * Has fourteen placeholders and two SYSDATE stamps, filling sixteen columns by position.
	 */
	public static final String INSERT_RULE = "INSERT INTO XS_MASK_RULES values (?,?,?,?,?,SYSDATE,?,SYSDATE,?,?,?,?,?,?,?,?)";
	/**
	 * Has thirteen placeholders for fifteen named columns. MASK_RULE_ID is left out and generated.
	 */
	public static final String INSERT_RULE_SQLSERV = "INSERT INTO XS_MASK_RULES " +
												"(MASK_RULE_NAME, MASK_RULE_DESC, ROW_QUALIFIER, COL_IS_UNIQUE, " +
												"CREATION_DATE, CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID," + 
												"MASK_OPTION_ID, MASK_TYPE_ID, MASK_RULE_SET_ID, META_TABLE_ID, META_COLUMN_ID, MASK_RULE_ORDER_NUM, GROUP_BY) " +
												" values (?,?,?,?,GETDATE(),?,GETDATE(),?,?,?,?,?,?,?,?)";
	/**
	 * Adds MASK_RULE_ID as the first of fourteen placeholders.
	 */
	public static final String INSERT_RULE_SQLSERV_IDENTITY = "INSERT INTO XS_MASK_RULES " +
															  "(MASK_RULE_ID,MASK_RULE_NAME, MASK_RULE_DESC, ROW_QUALIFIER, COL_IS_UNIQUE, " +
															  "CREATION_DATE, CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID," + 
															  "MASK_OPTION_ID, MASK_TYPE_ID, MASK_RULE_SET_ID, META_TABLE_ID, META_COLUMN_ID, MASK_RULE_ORDER_NUM, GROUP_BY) " +
															  " values (?,?,?,?,?,GETDATE(),?,GETDATE(),?,?,?,?,?,?,?,?)";
	public static final String INSERT_PARAM_VALUE = "INSERT INTO XS_MASK_OPTION_PARAM_VALUES values (?,?,?)";
	/**
	 * Has nine positional placeholders. The SQL Server forms name eight columns, or nine when the
	 * _IDENTITY form supplies MASK_CASCADE_ID.
	 */
	public static final String INSERT_CASCADE = "INSERT INTO XS_MASK_CASCADES values (?,?,?,?,?,?,?,?,?)";
	public static final String INSERT_CASCADE_SQLSERV = "INSERT INTO XS_MASK_CASCADES " +
												"(MASK_RULE_ID, META_TABLE_ID, META_COLUMN_ID," +
												"JOIN_CONDITION,CASCADE_ORDER,IS_DATABASE_CASCADE, " +
												"VALUE_FORMATTER,CASCADE_TYPE) " +
												"values (?,?,?,?,?,?,?,?)";
	public static final String INSERT_CASCADE_SQLSERV_IDENTITY =  "INSERT INTO XS_MASK_CASCADES " +
																  "(MASK_CASCADE_ID, MASK_RULE_ID, META_TABLE_ID, META_COLUMN_ID," +
																  "JOIN_CONDITION,CASCADE_ORDER,IS_DATABASE_CASCADE, " +
																  "VALUE_FORMATTER,CASCADE_TYPE) " +
																  "values (?,?,?,?,?,?,?,?,?)";
	public static final String DELETE_ENTITY = "DELETE FROM XS_ENTITIES WHERE ENTITY_ID=?";
	public static final String DELETE_RULE_SET = "DELETE FROM XS_MASK_RULE_SETS WHERE MASK_RULE_SET_ID=?";
	public static final String DELETE_RULE = "DELETE FROM XS_MASK_RULES WHERE MASK_RULE_ID=?";
	/**
	 * Keyed by MASK_RULE_ID rather than its own id, so it removes every parameter value of one
	 * rule at once.
	 */
	public static final String DELETE_PARAM_VALUE = "DELETE FROM XS_MASK_OPTION_PARAM_VALUES WHERE MASK_RULE_ID=?";
	public static final String DELETE_CASCADE = "DELETE FROM XS_MASK_CASCADES WHERE MASK_CASCADE_ID=?";
	/**
	 * Oracle reserves the next id before the insert so it can be bound as the first value.
	 */
	public static final String GET_ENT_SEQUENCE = "SELECT XS_ENTITIES_S.nextval from dual";
	/**
	 * SQL Server reads a generated id back by parent id and exact name. It can find the row only
	 * after the insert, and it may match more than one row if names repeat under one parent.
	 */
	public static final String GET_ENT_SEQUENCE_SQLSERV = "select ENTITY_ID from XS_ENTITIES WHERE APPLICATION_ID=? AND ENTITY_NAME=?";
	public static final String GET_RULE_SET_SEQUENCE = "SELECT XS_MASK_RULE_SETS_S.nextval from dual";
	public static final String GET_RULE_SET_SEQUENCE_SQLSRV = "SELECT MASK_RULE_SET_ID from XS_MASK_RULE_SETS WHERE ENTITY_ID=? AND MASK_RULE_SET_NAME=?";
	public static final String GET_RULE_SEQUENCE = "SELECT XS_MASK_RULES_S.nextval from dual";
	public static final String GET_RULE_SEQUENCE_SQLSRV = "SELECT MASK_RULE_ID from XS_MASK_RULES WHERE MASK_RULE_SET_ID=? AND MASK_RULE_NAME=?";
	public static final String GET_CASCADE_SEQUENCE = "SELECT XS_MASK_CASCADES_S.nextval from dual";
	/**
	 * The table name is matched case-insensitively within one product family version. getTableId
	 * binds it.
	 */
	public static final String GET_TABLE_ID = "SELECT META_TABLE_ID FROM AM_META_TABLES WHERE UPPER(META_TABLE_NAME)=? AND PRODUCT_FAMILY_VERSION_ID=?";
	public static final String GET_COLUMN_ID = "SELECT META_COLUMN_ID FROM AM_META_COLUMNS WHERE UPPER(META_COLUMN_NAME)=? AND META_TABLE_ID=?";
	public static final String GET_MASK_TYPE_ID = "SELECT MASK_TYPE_ID FROM XS_MASK_TYPES WHERE UPPER(MASK_TYPE_NAME)=?";
	/**
	 * Mask options are found by upper-cased short description, not by a name column.
	 */
	public static final String GET_MASK_OPTION_ID = "SELECT MASK_OPTION_ID FROM XS_MASK_OPTIONS WHERE UPPER(MASK_OPTION_SHORT_DESC)=?";
	/**
	 * Ascending id order gives the same parameter order on every call.
	 */
	public static final String GET_MASK_OPTION_PARAM_IDS = "SELECT MASK_OPTION_PARAM_ID FROM XS_MASK_OPTION_PARAMS WHERE MASK_OPTION_ID=? ORDER BY MASK_OPTION_PARAM_ID";
}
