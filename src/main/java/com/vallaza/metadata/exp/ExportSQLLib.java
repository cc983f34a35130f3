/*
 * Maps lower-case labels, mostly table names, to SELECT prefixes that are built once in a static
 * block. getStatement(String) returns the prefix for a caller to append a filter to, or falls back
 * to a SELECT * of the table. getStatement(String, AMConnection) instead asks the database for the
 * column names of a table through a query that returns no rows.
 */
package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;

/**
 * The export queries, by label. Each is a SELECT without its filter, ending in a space; the
 * callers append their WHERE (or AND, where the statement has its own WHERE) and ORDER BY.
 * Columns that the callers read by position come first; "alias.*" then adds every other column
 * (AbstractExtractor.getEntries keeps a repeated column once).
 */
public class ExportSQLLib
{
	/**
	 * Keys must be lower case, because getStatement lowercases its argument before the lookup.
	 */
	private static final HashMap<String, String> gobjStatements = new HashMap<String, String>();

	/**
	 * The column order matters: writeList and printTable take element 0 of each row as its id, so
	 * each id column comes first.
	 */
	static
	{
		put("am_product_family", "SELECT apf.PRODUCT_FAMILY_ID, apf.* FROM AM_PRODUCT_FAMILY apf ");
		put("am_product_family_versions", "SELECT apfv.PRODUCT_FAMILY_VERSION_ID, apfv.PRODUCT_FAMILY_VERSION_NAME, apfv.PRODUCT_FAMILY_ID, apfv.* FROM AM_PRODUCT_FAMILY_VERSIONS apfv ");
		put("am_products", "SELECT ap.PRODUCT_ID, ap.DISPLAYED_NAME, ap.* FROM AM_PRODUCTS ap ");
		put("am_meta_applications", "SELECT ama.META_APPLICATION_ID, ama.PRODUCT_FAMILY_VERSION_ID, ama.* FROM AM_META_APPLICATIONS ama ");
		put("am_meta_application_tables", "SELECT amat.META_APPLICATION_ID, amat.META_TABLE_ID, amat.* FROM AM_META_APPLICATION_TABLES amat ");
		put("am_meta_schemas", "SELECT ams.META_SCHEMA_ID, ams.* FROM AM_META_SCHEMAS ams ");
		put("am_meta_tables", "SELECT amt.META_TABLE_ID, amt.META_SCHEMA_ID, amt.* FROM AM_META_TABLES amt ");
		put("am_meta_columns", "SELECT amc.META_COLUMN_ID, amc.* FROM AM_META_COLUMNS amc ");
		put("am_meta_constraints", "SELECT amcn.META_CONSTRAINT_ID, amcn.* FROM AM_META_CONSTRAINTS amcn ");
		put("am_meta_cons_columns", "SELECT amcc.META_CONS_COLUMN_ID, amcc.* FROM AM_META_CONS_COLUMNS amcc ");
		put("am_meta_constraint_products", "SELECT amcp.META_CONSTRAINT_PRODUCT_ID, amcp.* FROM AM_META_CONSTRAINT_PRODUCTS amcp ");
		put("am_meta_sql_statements", "SELECT amss.META_SQL_STATEMENT_ID, amss.* FROM AM_META_SQL_STATEMENTS amss ");
		put("am_lovs", "SELECT al.LOV_ID, al.* FROM AM_LOVS al ");
		put("am_lov_tables", "SELECT alt.LOV_TABLE_ID, alt.* FROM AM_LOV_TABLES alt ");
		put("am_lov_columns", "SELECT alc.LOV_COLUMN_ID, alc.* FROM AM_LOV_COLUMNS alc ");
		put("am_annotations", "SELECT ann.ANNOTATION_ID, ann.* FROM AM_ANNOTATIONS ann ");
		// Has no leading id column, so the first column is whatever the table lists first.
		// AMMetaDataExtractor writes this table with no key columns, so its key is that first
		// column.
		put("am_security_element_types", "SELECT aset.* FROM AM_SECURITY_ELEMENT_TYPES aset ");
		put("xa_applications", "SELECT xa.APPLICATION_ID, xa.* FROM XA_APPLICATIONS xa ");
		put("xa_schemas", "SELECT xs.SCHEMA_ID, xs.* FROM XA_SCHEMAS xs ");
		// Lists two tables with no join condition and no WHERE. The appended WHERE has to relate
		// xt to xet, and DISTINCT removes rows that the join repeats.
		put("xa_tables", "SELECT DISTINCT xt.* FROM XA_TABLES xt, XA_ENTITY_TABLES xet ");
		put("xa_schema_id", "SELECT DISTINCT xs.SCHEMA_ID FROM XA_ENTITY_TABLES xet, XA_TABLES xt, XA_SCHEMAS xs, XA_ENTITIES xe, XA_APPLICATIONS xa ");
		// ENTITY_ID and ENTITY_NAME come ahead of the rest, so they sit at positions 0 and 1 of
		// each row.
		put("xa_entities", "SELECT xe.ENTITY_ID, xe.ENTITY_NAME, xe.* FROM XA_ENTITIES xe ");
		put("xa_entity_tables", "SELECT xet.ENTITY_TABLE_ID, xet.ENTITY_ID, xet.META_TABLE_ID, xet.* FROM XA_ENTITY_TABLES xet ");
		put("xa_entity_params", "SELECT xep.ENTITY_PARAM_ID, xep.* FROM XA_ENTITY_PARAMS xep ");
		put("xa_security_parameter_xref", "SELECT xspx.XREF_ID, xspx.* FROM XA_SECURITY_PARAMETER_XREF xspx ");
		put("xa_entity_steps", "SELECT xes.ENTITY_STEP_ID, xes.* FROM XA_ENTITY_STEPS xes ");
		put("xa_entity_step_api_params", "SELECT xesap.ENTITY_STEP_API_ID, xesap.* FROM XA_ENTITY_STEP_API_PARAMS xesap ");
		put("xa_interims", "SELECT xi.INTERIM_ID, xi.* FROM XA_INTERIMS xi ");
		put("xa_interim_columns", "SELECT xic.INTERIM_COLUMN_ID, xic.* FROM XA_INTERIM_COLUMNS xic ");
		put("xa_interim_default_columns", "SELECT xidc.DEFAULT_COLUMN_ID, xidc.* FROM XA_INTERIM_DEFAULT_COLUMNS xidc ");
		put("xa_interim_indexes", "SELECT xii.INTERIM_INDEX_ID, xii.* FROM XA_INTERIM_INDEXES xii ");
		put("xa_sql_xref_mappings", "SELECT xsxm.SQL_XREF_MAPPING_ID, xsxm.* FROM XA_SQL_XREF_MAPPINGS xsxm ");
		put("xa_sql_param_mapping", "SELECT xspm.SQL_PARAM_MAPPING_ID, xspm.* FROM XA_SQL_PARAM_MAPPING xspm ");
		put("xa_entity_table_ext_cols", "SELECT xetec.EXT_COL_ID, xetec.* FROM XA_ENTITY_TABLE_EXT_COLS xetec ");
		put("xa_entity_table_ext_col_par", "SELECT xetecp.EXT_COL_PAR_ID, xetecp.* FROM XA_ENTITY_TABLE_EXT_COL_PAR xetecp ");
		put("xa_entity_driving_tables_ext", "SELECT xedte.DRIVING_TABLE_EXT_ID, xedte.* FROM XA_ENTITY_DRIVING_TABLES_EXT xedte ");
		put("xa_entity_ref_tables", "SELECT xert.ENTITY_REF_ID, xert.* FROM XA_ENTITY_REF_TABLES xert ");
		put("xa_entity_constraints", "SELECT xec.ENTITY_CONS_ID, xec.* FROM XA_ENTITY_CONSTRAINTS xec ");
		put("xa_ref_columns", "SELECT xrc.REF_COLUMN_ID, xrc.* FROM XA_REF_COLUMNS xrc ");
		put("xa_ref_display_columns", "SELECT xrdc.REF_DISPLAY_COLUMN_ID, xrdc.* FROM XA_REF_DISPLAY_COLUMNS xrdc ");
		put("xml_entities", "SELECT xmle.ENTITY_ID, xmle.* FROM XML_ENTITIES xmle ");
		put("xml_entity_params", "SELECT xmlep.ENTITY_PARAM_ID, xmlep.* FROM XML_ENTITY_PARAMS xmlep ");
		put("xml_lookups", "SELECT xl.LOOKUP_ID, xl.* FROM XML_LOOKUPS xl ");
		put("xml_lookup_display_columns", "SELECT xldc.LOOKUP_COLUMN_ID, xldc.* FROM XML_LOOKUP_DISPLAY_COLUMNS xldc ");
		// Reuses the aliases xe and xet from the XA statements. Each string is a separate query,
		// so the names never meet.
		put("xp_entities", "SELECT xe.ENTITY_ID, xe.ENTITY_NAME, xe.* FROM XP_ENTITIES xe ");
		put("xp_entity_tables", "SELECT xet.ENTITY_TABLE_ID, xet.ENTITY_ID, xet.META_TABLE_ID, xet.* FROM XP_ENTITY_TABLES xet ");
		put("xp_entity_constraints", "SELECT xec.ENTITY_CONS_ID, xec.* FROM XP_ENTITY_CONSTRAINTS xec ");
		put("xp_entity_business_rules", "SELECT xebr.DRIVING_BUSINESS_RULE_ID, xebr.* FROM XP_ENTITY_BUSINESS_RULES xebr ");
		put("xp_entity_dimension_rules", "SELECT xedr.DRIVING_DIMENSION_RULE_ID, xedr.* FROM XP_ENTITY_DIMENSION_RULES xedr ");
		put("xp_entity_driving_tables_ext", "SELECT xedte.DRIVING_TABLE_EXT_ID, xedte.* FROM XP_ENTITY_DRIVING_TABLES_EXT xedte ");
		put("xp_entity_optimization_idx", "SELECT xeoi.ENTITY_INDEX_ID, xeoi.* FROM XP_ENTITY_OPTIMIZATION_IDX xeoi ");
		// the dimensions of an entity are those its dimension rules name; callers add "AND ENTITY_ID in (..)"
		put("xp_dimensions", "SELECT DISTINCT XD.DIMENSION_ID, XD.* FROM XP_DIMENSIONS XD, (SELECT DISTINCT DIMENSION_ID DIM_ID, ENTITY_ID FROM XP_ENTITY_DIMENSION_RULES) XEDR WHERE XEDR.DIM_ID = XD.DIMENSION_ID ");
		// WHERE 1 = 1 lets a caller append AND conditions, in the same way as for xp_dimensions,
		// which has a WHERE of its own.
		put("xp_dimension_parameters", "SELECT XDP.PARAMETER_ID, XDP.* FROM XP_DIMENSION_PARAMETERS XDP WHERE 1 = 1 ");
	}

	/**
	 * A later put of the same key replaces the earlier statement.
	 */
	private static void put(String istrKey, String istrSql)
	{
		gobjStatements.put(istrKey, istrSql);
	}

	/**
	 * The export query of a label; a label not listed above is a table name and gets all of its
	 * columns.
	 */
	public static String getStatement(String istrKey)
	{
		// The label is lowercased for the lookup, so "AM_LOVS" and "am_lovs" find the same entry.
		// The conversion uses the default locale, which AMMetaDataExtractor.extractMetaData sets
		// to US while it runs.
		String lstrSql = gobjStatements.get(istrKey.toLowerCase());
		// An unlisted label such as "am_notes" gives "SELECT * FROM AM_NOTES ". The trailing space
		// lets a WHERE be appended directly.
		return lstrSql != null ? lstrSql : "SELECT * FROM " + istrKey.toUpperCase() + " ";
	}

	/**
	 * A SELECT of every column of a table, named one by one as the database reports them.
	 */
	public static String getStatement(String istrTableName, AMConnection iobjAMConn) throws Exception
	{
		Statement lobjStmt = iobjAMConn.getConnection().createStatement();
		try
		{
			// The condition 1 > 2 is never true, so no rows come back, but the metadata still
			// lists every column.
			ResultSet rs = lobjStmt.executeQuery("SELECT * FROM " + istrTableName + " WHERE 1 > 2");
			ResultSetMetaData rsmd = rs.getMetaData();
			StringBuilder lobjSql = new StringBuilder("SELECT ");
			for (int i = 1; i <= rsmd.getColumnCount(); i++)
			{
				// Builds a comma list: for columns A, B and C of table T, the result is "SELECT A,
				// B, C FROM T ".
				lobjSql.append(i > 1 ? ", " : "").append(rsmd.getColumnName(i));
			}
			// If an exception is thrown before this line, the close in finally closes the
			// statement, and under JDBC that also closes its open result set.
			rs.close();
			return lobjSql.append(" FROM ").append(istrTableName).append(" ").toString();
		}
		finally
		{
			lobjStmt.close();
		}
	}
}
