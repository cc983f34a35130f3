/*
 * Reads database catalog information over one shared JDBC connection from DatabaseConnection:
 * schemas, tables, columns, primary keys, constraints, and tables linked by foreign keys. Each
 * public method branches on the type string in ConnectionParams. It then either runs a catalog
 * query through a prepared statement or calls DatabaseMetaData, and turns the rows into lists of
 * names or string maps keyed by column-style names. Every getConnection call reassigns the static
 * conn, and closeDB commits, closes and clears it so a later call reconnects. Child-table
 * discovery collects its results in the static childTableList, which initChildTablesList seeds
 * before loadChildTables walks the foreign keys.
 */
package com.vallaza.metastudio.db;

import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.metastudio.MetaLogging;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static except loadConstraintsForPWX, loadConstraintsGeneric and
 * loadChildTablesGeneric, which the static methods reach through a fresh instance created for each
 * call.
 */
public class MetaData implements IConstraintSQL {
	/**
	 * Holds the connection most recently returned by getConnection. closeDB tests it only to see
	 * whether anything is open, and loadPk reads it directly for POWER_EXCHANGE_ADAPTER.
	 */
	private static Connection conn;
	/**
	 * The type filter passed to getTables. loadTables overwrites it on every call according to
	 * showViews, so the value left here reflects the last call.
	 */
	private static String TABLE_TYPES[] = { "TABLE" };

	/**
	 * Fetches the mining connection for these params and caches it in conn. Every query and
	 * metadata call goes through here, so each one refreshes the cached value.
	 */
	private static Connection getConnection(ConnectionParams params) throws AMConnectionException {
		conn = DatabaseConnection.getAmMiningConn(params).getConnection();
		return conn;
	}

	/**
	 * Does nothing when conn is null. On an exception the message is printed rather than thrown,
	 * and conn keeps its value because the reset below is skipped.
	 */
	public static void closeDB() {
		if (conn != null) {
			try {

				// The commit runs before the close, so pending work is committed rather than left
				// to whatever closing does with it.
				DatabaseConnection.commit(DatabaseConnection.getAmMiningConn(null));
				DatabaseConnection.closeConnection(DatabaseConnection.getAmMiningConn(null));
				// the next call connects with its own params, e.g. the home's keys after a mining
				DatabaseConnection.setAmMiningConn(null);
				conn = null;
			} catch (Exception e) {
				System.out.println("Exception in MetaData.closeDB: " + e.getMessage());
			}
		}
	}

	/**
	 * Obtains a connection on every call and returns its DatabaseMetaData, so metadata lookups
	 * also update conn.
	 */
	private static DatabaseMetaData getMetaData(ConnectionParams params) throws AMConnectionException, SQLException {
		DatabaseMetaData meta = null;
		meta = getConnection(params).getMetaData();
		return meta;
	}

	/*
	 * This method access the database and distinct Schemas to show in the initial
	 * selection for Meta Data
	 * 
	 */
	public static List<String> loadSchemas(ConnectionParams params) throws Exception {
		ArrayList<String> schemaList = new ArrayList<String>();
		String dbType = params.getType();
		// Rows from getSchemas carry the name in TABLE_SCHEM. For types other than LEGACY_ADAPTER
		// each row adds one entry, so the driver's order and any duplicates pass through
		// unchanged.
		ResultSet schemaResult = getMetaData(params).getSchemas();
		while (schemaResult.next()) {

			// For LEGACY_ADAPTER, the user name is added on the first row from getSchemas only, so
			// the list holds it once, and is empty when none is reported.
			if (dbType.equals("LEGACY_ADAPTER")) {
				if (!schemaList.contains(params.getUser()))
					schemaList.add(params.getUser());
			} else
				schemaList.add(schemaResult.getString("TABLE_SCHEM"));

		}
		// Only the result set is closed here; the connection stays open for later calls.
		schemaResult.close();
		return schemaList;
	}

	/**
	 * Lists distinct owner ids from PSRECDEFN, leaving out the single-space value. This is a plain
	 * query rather than a metadata call, so it raises an SQLException on a database without that
	 * table.
	 */
	public static List<String> loadPSSchemas(ConnectionParams params) throws Exception {
		ArrayList<String> schemaList = new ArrayList<String>();
		PreparedStatement stmt = getConnection(params).prepareStatement("SELECT DISTINCT OBJECTOWNERID FROM PSRECDEFN WHERE OBJECTOWNERID <> ' '");
		ResultSet schemaResult = stmt.executeQuery();
		while (schemaResult.next()) {
			schemaList.add(schemaResult.getString("OBJECTOWNERID"));
		}
		schemaResult.close();
		stmt.close();
		return schemaList;
	}

	/*
	 * This method get the tables for a specific schema based on Database Type from
	 * from Database MetaData
	 */
	public static ArrayList<String> loadTables(ConnectionParams params, String schema, boolean showViews) throws Exception {
		ArrayList<String> tableList = new ArrayList<String>();
		String dbType = params.getType();
		boolean physicalFile = params.getPhysical();
		boolean logicalFile = params.getLogical();

		// The quoted type codes are used only by the two adapter queries further down. For
		// example, showViews true with physical set and logical unset gives 'T', 'V', 'P'.
		String inClause = "'T'";; // add the views only if selected
		if (showViews) {
			inClause = inClause + ", 'V'";
		}
		if (physicalFile) {
			inClause = inClause + ", 'P'";
		}
		if (logicalFile) {
			inClause = inClause + ", 'L'";
		}

		ResultSet tableResult = null;

		// The getTables branches filter through this array instead of inClause; views are added
		// only when showViews is set.
		if (showViews)
			TABLE_TYPES = new String[] { "TABLE", "VIEW" };
		else
			TABLE_TYPES = new String[] { "TABLE" };

		// Each branch chooses the catalog and the schema pattern. MICROSOFT_SQL_SERVER passes the
		// database name as the catalog with no schema filter. AS400_DB and DB2 append % so the
		// schema works as a prefix, and SALES also matches SALES2. LEGACY_ADAPTER matches every
		// schema.
		if (dbType.equals("MICROSOFT_SQL_SERVER"))
			tableResult = getMetaData(params).getTables(params.getDbName(), null, "%", TABLE_TYPES);
		else if (dbType.equals("AS400_DB"))
			tableResult = getMetaData(params).getTables(null, schema + "%", "%", TABLE_TYPES);
		else if (dbType.equals("LEGACY_ADAPTER"))
			tableResult = getMetaData(params).getTables(null, "%", "%", TABLE_TYPES);
		else if (dbType.equals("ORACLE"))

		{
			// ORACLE leaves through loadOracleTables, which does not use the physical and logical
			// flags.
			return loadOracleTables(params,schema,showViews);
		
		} else if (dbType.equals("DB2") || dbType.equals("DB2ZOS"))
			tableResult = getMetaData(params).getTables(null, schema + "%", "%", TABLE_TYPES);

		else if (dbType.equals("TERADATA") || dbType.equals("SYBASE_ADAPTER") || dbType.equals("INFORMIX_ADAPTER") || dbType.equals("MSSQL_ADAPTER")
				|| dbType.equals("NETEZZA_ADAPTER") || dbType.equals("CUSTOM_JDBC") || dbType.equals("POWER_EXCHANGE_ADAPTER") ) {
			// These types pass the schema as given, with no wildcard appended.
			tableResult = getMetaData(params).getTables(null, schema, "%", TABLE_TYPES);
		} else if (dbType.equals("DB2_ADAPTER") || dbType.equals("DB2_ADAPTER")) {
			// Both adapter branches query the system table directly, binding the schema as the
			// only parameter, with the IN list taken from inClause.
			String sql = "";
			sql = "SELECT NAME TABLE_NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = ?  AND TYPE IN  (" + inClause + ")";

			PreparedStatement ps = getConnection(params).prepareStatement(sql);
			ps.setString(1, schema);

			tableResult = ps.executeQuery();
		} else if (dbType.equals("DB2_AS400_ADAPTER")) {
			String sql = "";
			sql = "SELECT TABLE_NAME TABLE_NAME FROM QSYS2.SYSTABLES WHERE TABLE_SCHEMA = ?  AND TYPE IN (" + inClause + ")";

			PreparedStatement ps = getConnection(params).prepareStatement(sql);
			ps.setString(1, schema);

			tableResult = ps.executeQuery();
		}

		// Names are trimmed because fixed-width catalog columns can pad them with blanks.
		while (tableResult.next())
			tableList.add(tableResult.getString("TABLE_NAME").trim());
		tableResult.close();
		return tableList;
	}

	/*
	 * This method gets the tables (and optionally views) of a specific Oracle
	 * schema from the Oracle dictionary views
	 */
	public static ArrayList<String> loadOracleTables(ConnectionParams params, String schema, boolean showViews) throws Exception {
		// With views included, the two selects are joined by UNION ALL, so a table and a view with
		// the same name both appear. The owner is bound once for each half.
		ArrayList<String> tableList = new ArrayList<String>();
		PreparedStatement ps = null;

		if (showViews) {
			ps = getConnection(params).prepareStatement(" select a.table_name from all_tables a where owner = ?  union all select a.view_name from all_views a where owner = ? ");
			ps.setString(1, schema);
			ps.setString(2, schema);

		} else {
			ps = getConnection(params).prepareStatement("select a.table_name from all_tables a where owner = ?");
			ps.setString(1, schema);
		}

		// The name is read by position because the union takes its column name from the first
		// select.
		ResultSet tableResult = ps.executeQuery();

		while (tableResult.next())
			tableList.add(tableResult.getString(1));

		tableResult.close();
		return tableList;
	}

	/*
	 * This method gets the PeopleSoft record tables of a specific owner id based on
	 * Database Type from the PSRECDEFN table
	 */
	public static ArrayList<String> loadPSTables(ConnectionParams params, String schema) throws Exception {
		ArrayList<String> tableList = new ArrayList<String>();
		PreparedStatement ps = null;
		String dbType = params.getType();

		// Every branch derives the physical name of each RECTYPE 0 record for the owner id: 'PS_'
		// plus RECNAME when SQLTABLENAME is blank, otherwise SQLTABLENAME itself. For example,
		// record ABC with a blank SQLTABLENAME yields PS_ABC. Only names that exist as tables are
		// kept; MICROSOFT_SQL_SERVER checks this against INFORMATION_SCHEMA.TABLES and
		// concatenates with +.
		if (dbType.equals("MICROSOFT_SQL_SERVER")) {
			ps = getConnection(params).prepareStatement(
					" SELECT TNAME  FROM "
							+ " ( SELECT 'PS_' + A.RECNAME AS TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ?  AND COALESCE(A.SQLTABLENAME,' ') = ' ' UNION "
							+ " SELECT SQLTABLENAME TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND  A.OBJECTOWNERID = ?  AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) AS PS_REC_DEFINITIONS"
							+ " WHERE EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = TNAME)");
			ps.setString(1, schema);
			ps.setString(2, schema);
		} else if (dbType.equals("ORACLE"))
		{
			ps = getConnection(params).prepareStatement(
					" SELECT TNAME  FROM "
							+ " ( SELECT 'PS_' || A.RECNAME AS TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ?  AND COALESCE(A.SQLTABLENAME,' ') = ' ' UNION "
							+ " SELECT SQLTABLENAME TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ?  AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) "
							+ "  WHERE  EXISTS (SELECT 1 FROM ALL_TABLES WHERE TABLE_NAME = TNAME AND OWNER = ?)");
			ps.setString(1, schema);
			ps.setString(2, schema);
			// The owner of the existence check is the connecting user, upper-cased, not the owner
			// id bound in the first two parameters.
			ps.setString(3, params.getUser().toUpperCase());
		} else {
			// Every other type gets the same text as ORACLE, so it relies on ALL_TABLES and on the
			// || operator.
			ps = getConnection(params).prepareStatement(
					" SELECT TNAME  FROM "
							+ " ( SELECT 'PS_' || A.RECNAME AS TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ?  AND COALESCE(A.SQLTABLENAME,' ') = ' ' UNION "
							+ " SELECT SQLTABLENAME TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ?  AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) "
							+ "  WHERE  EXISTS (SELECT 1 FROM ALL_TABLES WHERE TABLE_NAME = TNAME AND OWNER = ?)");
			ps.setString(1, schema);
			ps.setString(2, schema);
			ps.setString(3, params.getUser().toUpperCase());
		}
		ResultSet tableResult = ps.executeQuery();

		while (tableResult.next())
			tableList.add(tableResult.getString(1));
		tableResult.close();
		ps.close();
		System.out.println("returning from loadPSTables,size of returned tablelist--" + tableList.size());
		return tableList;
	}

	/*
	 * This method get the columns for a specific schema,table and based on Database
	 * type from Database MetaData
	 */
	public static List<HashMap<String, String>> loadColumns(ConnectionParams params, String schema, String table) throws AMConnectionException, SQLException {
		ArrayList<HashMap<String, String>> columnList = new ArrayList<HashMap<String, String>>();
		String dbType = params.getType();
		ResultSet columnResult = null;
		// Primary keys are loaded first, through their own metadata call, so each column can be
		// tagged PK below.
		List<String> primaryKeys = loadPk(params, schema, table);
		String tTable = table;
		// A slash in the name is doubled before it reaches getColumns; for example, A/B becomes
		// A//B. The POWER_EXCHANGE_ADAPTER branch passes the original name instead.
		if (tTable.indexOf('/') > -1) {
			tTable = tTable.replace("/", "//");
		}

		if (dbType.equals("MICROSOFT_SQL_SERVER"))
			columnResult = getMetaData(params).getColumns(params.getDbName(), null, tTable, "%");
		else if (dbType.equals("LEGACY_ADAPTER") || dbType.equals("CUSTOM_JDBC") || dbType.equals("NETEZZA_ADAPTER"))
			columnResult = getMetaData(params).getColumns(null, "%", tTable, "%");
		else if (dbType.equals("POWER_EXCHANGE_ADAPTER"))
			columnResult = getMetaData(params).getColumns(null, schema, table, "%");
		else
			columnResult = getMetaData(params).getColumns(null, schema, tTable, "%");
		
		
		// Fallback counter, starting at 1 and used only when a row has no usable ORDINAL_POSITION.
		// It advances once for each row that needed it.
		int ordinalPosition = 1;
		while (columnResult.next()) {
			// getColumns matches by pattern, where _ stands for any single character, and some
			// branches search every schema. A pattern such as A_B can therefore return AXB, and
			// this check keeps only rows whose trimmed TABLE_NAME equals the requested name
			// ignoring case.
			if (columnResult.getString("TABLE_NAME") != null && table.equalsIgnoreCase(columnResult.getString("TABLE_NAME").trim())) {

				HashMap<String, String> columnTable = new HashMap<String, String>();
				try {
					// A null or blank position takes the next counter value, so if the first two
					// rows report none they get 1 and 2. A non-numeric value falls into the catch
					// below, which also takes the counter. Parsing turns 07 into 7.
					String ordPositionStr = columnResult.getString("ORDINAL_POSITION") == null || columnResult.getString("ORDINAL_POSITION").trim().length() == 0 ? ordinalPosition++ + ""
							: columnResult.getString("ORDINAL_POSITION").trim();

					int ordPosition = Integer.parseInt(ordPositionStr);
					columnTable.put("ORDINAL_POSITION", ordPosition + "");
				} catch (NumberFormatException ex) {

					columnTable.put("ORDINAL_POSITION", ordinalPosition++ + "");

				}
				columnTable.put("COLUMN_NAME", columnResult.getString("COLUMN_NAME").trim());

				// An IDENTITY marker is removed and the rest upper-cased and trimmed, so 'int
				// identity' becomes INT. Other types keep their case, trimmed, and a null type
				// becomes an empty string.
				String typeName = columnResult.getString("TYPE_NAME");
				typeName = typeName == null ? null : typeName.toUpperCase();
				if (null != typeName && typeName.contains("IDENTITY")) {
					typeName = typeName.replace("IDENTITY", "");
					columnTable.put("TYPE_NAME", typeName.trim());
				} else
					columnTable.put("TYPE_NAME", columnResult.getString("TYPE_NAME") == null ? "" : columnResult.getString("TYPE_NAME")
							.trim());
				try {

					// A null size becomes an empty string, which fails to parse, so missing and
					// non-numeric sizes are both stored as 0.
					String colSizeStr = columnResult.getString("COLUMN_SIZE") == null ? "" : columnResult.getString("COLUMN_SIZE").trim();
					int colSize = Integer.parseInt(colSizeStr);
					columnTable.put("COLUMN_SIZE", colSize + "");
				} catch (NumberFormatException ex) {
					columnTable.put("COLUMN_SIZE", "0");
				}

				// Decimal digits are stored as trimmed text without parsing, and null becomes an
				// empty string.
				columnTable.put("DECIMAL_DIGITS", columnResult.getString("DECIMAL_DIGITS") == null ? "" : columnResult.getString("DECIMAL_DIGITS").trim());

				columnTable.put("REMARKS", columnResult.getString("REMARKS") == null ? "" : columnResult.getString("REMARKS").trim());

				// NO maps to false and YES to true. Any other value, such as the empty string JDBC
				// uses for unknown nullability, is stored as null.
				if (columnResult.getString("IS_NULLABLE").equals("NO")) {
					columnTable.put("NULLABLE", Boolean.FALSE.toString());
				} else if (columnResult.getString("IS_NULLABLE").equals("YES")) {
					columnTable.put("NULLABLE", Boolean.TRUE.toString());
				} else {
					columnTable.put("NULLABLE", null);
				}

				// Add primary key tag
				if (primaryKeys.contains(columnTable.get("COLUMN_NAME"))) {
					columnTable.put("PK", "Y");
				} else {
					columnTable.put("PK", "N");
				}

				columnList.add(columnTable);
			}
		}
		columnResult.close();
		return columnList;
	}

	/**
	 * Uses the schema held in params, upper-cased, in place of a schema from the caller.
	 */
	public static List<HashMap<String, String>> loadPSColumns(ConnectionParams params, String table) throws Exception {
		String schema = params.getSchema().toUpperCase();
		return loadColumns(params, schema, table);
	}

	/**
	 * Returns key column names in the driver's order. The default branch passes a null schema,
	 * which JDBC treats as not narrowing the search by schema.
	 */
	public static List<String> loadPk(ConnectionParams params, String schema, String table) throws AMConnectionException, SQLException {
		ArrayList<String> pkList = new ArrayList<String>();
		ResultSet pkResult = null;
		String dbType = params.getType();
		// POWER_EXCHANGE_ADAPTER reads metadata from the cached conn instead of calling
		// getMetaData(params), so an earlier call must already have set it.
		if (dbType.equals("MICROSOFT_SQL_SERVER"))
			pkResult = getMetaData(params).getPrimaryKeys(params.getDbName(), null, table);
		else if (dbType.equals("POWER_EXCHANGE_ADAPTER"))
			pkResult = conn.getMetaData().getPrimaryKeys(null, schema, table);
		else
			pkResult = getMetaData(params).getPrimaryKeys(null, null, table);

		while (pkResult.next()) {
			pkList.add(pkResult.getString("COLUMN_NAME"));
		}
		pkResult.close();
		return pkList;
	}

	/*
	 * This method get the Constraints for a specific schema,table and based on
	 * Database type from Database MetaData
	 */
	public static ArrayList<HashMap<String, String>> loadConstraints(ConnectionParams params, String schema, String table) throws Exception {

		ArrayList<HashMap<String, String>> constraintList = new ArrayList<HashMap<String, String>>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		String dbType = params.getType();

		try {
			// The ORACLE query is the union of three parts: primary and unique key columns,
			// foreign key columns with the referenced table found through the parent constraint,
			// and O/V constraints with no columns. Owner and table are bound once for each part,
			// which gives six parameters.
			if (dbType.equals("ORACLE")) {
				ps = getConnection(params).prepareStatement(
						"select a.owner, a.table_name, a.constraint_name, a.constraint_type,b.column_name, b.position, a.r_owner,a.r_constraint_name, a.status, to_char(null)  r_table_name, to_char(null)   r_column_name from ALL_CONSTRAINTS a, ALL_CONS_COLUMNS b where a.owner =  ? and a.table_name = ? and a.owner = b.owner and a.constraint_name = b.constraint_name and a.constraint_type in ('P','U') union all select a.owner, a.table_name, a.constraint_name, a.constraint_type,b.column_name, b.position, a.r_owner, a.r_constraint_name, a.status, (select c.table_name from ALL_CONSTRAINTS c  where c.owner = a.r_owner and c.constraint_name = a.r_constraint_name and c.constraint_type IN ( 'P','U' ))  r_table_name, b.column_name   r_column_name from ALL_CONSTRAINTS a, ALL_CONS_COLUMNS b where a.owner = ? and a.table_name = ? and a.owner = b.owner and a.constraint_name = b.constraint_name and a.constraint_type = 'R' union all select a.owner, a.table_name, a.constraint_name, a.constraint_type, to_char(null) column_name, to_number(null) position, a.r_owner, a.r_constraint_name, a.status, to_char(null)  r_table_name, to_char(null)  r_column_name from ALL_CONSTRAINTS a where a.owner = ? and a.table_name = ?  and a.constraint_type in ('O','V')order by owner, table_name, constraint_name, position");

				ps.setString(1, schema);
				ps.setString(2, table);
				ps.setString(3, schema);
				ps.setString(4, table);
				ps.setString(5, schema);
				ps.setString(6, table);

			} else if (dbType.equals("DB2") && params.getRelease().equals("7")) {
				ps = getConnection(params).prepareStatement(
						"select A.creator as OWNER, A.TBNAME as TABLE_NAME, B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, COL.COLNAME as COLUMN_NAME, COL.COLSEQ as POSITION, A.REFTBCREATOR as R_OWNER, A.RELNAME as R_CONSTRAINT_NAME, A.REFTBNAME as R_TABLE_NAME, COL.COLNAME as R_COLUMN_NAME, 'Y' as STATUS from SYSIBM.SYSRELS A, SYSIBM.SYSTABCONST B, SYSIBM.SYSKEYCOLUSE COL where B.CONSTNAME = COL.CONSTNAME and A.creator = ? and B.TBNAME = ? and B.TBNAME = A.TBNAME and B.TYPE = 'F' union all select B.creator as OWNER, B.TBNAME as TABLE_NAME, B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, COL.COLNAME as COLUMN_NAME, COL.COLSEQ as POSITION,  ' ' as R_OWNER, ' ' as R_CONSTRAINT_NAME, ' ' as R_TABLE_NAME, ' ' as R_COLUMN_NAME, 'Y' as STATUS from SYSIBM.SYSTABCONST B, SYSIBM.sysKEYCOLUSE COL where B.CONSTNAME = COL.CONSTNAME and B.CREATOR = ? and B.TBNAME = ?");

				ps.setString(1, schema);
				ps.setString(2, table);
				ps.setString(3, schema);
				ps.setString(4, table);

			} else if (dbType.equals("DB2") && params.getRelease().equals("8")) {
				ps = getConnection(params).prepareStatement(
						"select A.TABSCHEMA as OWNER, A.TABNAME as TABLE_NAME, B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, COL.COLNAME AS COLUMN_NAME, COL.COLSEQ as POSITION, A.REFTABSCHEMA as R_OWNER, A.REFKEYNAME as R_CONSTRAINT_NAME, A.REFTABNAME as R_TABLE_NAME, COL.COLNAME as R_COLUMN_NAME, B.ENFORCED as STATUS from SYSCAT.REFERENCES A, SYSCAT.TABCONST B, SYSCAT.KEYCOLUSE COL where B.CONSTNAME = COL.CONSTNAME and A.TABSCHEMA = ? and B.TABNAME = ? and B.TABNAME = A.TABNAME and B.TYPE = 'F' union all select B.TABSCHEMA as OWNER, B.TABNAME as TABLE_NAME, B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, COL.COLNAME AS COLUMN_NAME, COL.COLSEQ as POSITION,  ' ' as R_OWNER, ' ' as R_CONSTRAINT_NAME, ' ' as R_TABLE_NAME, ' ' as R_COLUMN_NAME, B.ENFORCED as STATUS from SYSCAT.TABCONST B, SYSCAT.KEYCOLUSE COL where B.CONSTNAME = COL.CONSTNAME and B.TABSCHEMA = ? and B.TABNAME = ? and B.TYPE in ('P','U')");

				ps.setString(1, schema);
				ps.setString(2, table);
				ps.setString(3, schema);
				ps.setString(4, table);

			} else if (dbType.equals("MICROSOFT_SQL_SERVER")) {
				ps = getConnection(params).prepareStatement(
						"select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' WHEN 'UQ' THEN 'U'  WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D'  END, c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION', rc.CONSTRAINT_CATALOG as 'R_OWNER', rc.UNIQUE_CONSTRAINT_NAME as 'R_CONSTRAINT_NAME','Y' as 'STATUS', tc.TABLE_NAME as 'R_TABLE_NAME', col.name AS 'R_COLUMN_NAME'  from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj, INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc,INFORMATION_SCHEMA.COLUMNS sc, INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc, dbo.syscolumns col, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? and c.CONSTRAINT_NAME = obj.name and sc.COLUMN_NAME = c.COLUMN_NAME and sc.TABLE_NAME = c.TABLE_NAME and rc.CONSTRAINT_NAME = c.CONSTRAINT_NAME and rc.UNIQUE_CONSTRAINT_NAME = tc.CONSTRAINT_NAME and col.id = obj.parent_obj and col.colorder = sc.ORDINAL_POSITION and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME and kc.TABLE_NAME = c.TABLE_NAME and kc.COLUMN_NAME = c.COLUMN_NAME  union select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D' END, c.COLUMN_NAME, null as 'POSITION',null as 'R_OWNER',  null as 'R_CONSTRAINT_NAME', 'Y' as 'STATUS', null as 'R_TABLE_NAME',  null AS 'R_COLUMN_NAME' from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj, INFORMATION_SCHEMA.COLUMNS sc where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? and c.CONSTRAINT_NAME = obj.name and sc.COLUMN_NAME = c.COLUMN_NAME and sc.TABLE_NAME = c.TABLE_NAME and obj.xtype not in ('F','PK','UQ')   union select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D' END, c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION',null as 'R_OWNER',  null as 'R_CONSTRAINT_NAME', 'Y' as 'STATUS', null as 'R_TABLE_NAME',  null AS 'R_COLUMN_NAME' from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj, INFORMATION_SCHEMA.COLUMNS sc, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? and c.CONSTRAINT_NAME = obj.name and sc.COLUMN_NAME = c.COLUMN_NAME and sc.TABLE_NAME = c.TABLE_NAME and obj.xtype in ('PK','UQ') and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME and kc.TABLE_NAME = c.TABLE_NAME and kc.COLUMN_NAME = c.COLUMN_NAME order by c.CONSTRAINT_NAME, POSITION");
				ps.setString(1, params.getDbName());
				ps.setString(2, table);

				ps.setString(3, params.getDbName());
				ps.setString(4, table);

				ps.setString(5, params.getDbName());
				ps.setString(6, table);

			} else if (dbType.equals("POWER_EXCHANGE_ADAPTER")){

				return new MetaData().loadConstraintsForPWX(params, schema, table);
			
			} else if (dbType.equals("MYSQL")) {
				ps = getConnection(params).prepareStatement("select a.table_schema as OWNER, a.table_name as TABLE_NAME, a.constraint_name AS CONSTRAINT_NAME, a.constraint_type as CONSTRAINT_TYPE, b.column_name as COLUMN_NAME, b.ordinal_position as POSITION, b.referenced_table_schema as R_OWNER, b.referenced_table_name as R_TABLE_NAME, b.referenced_column_name AS R_COLUMN_NAME from information_schema.table_constraints a, information_schema.key_column_usage b where a.table_schema = ? and a.table_name = ? and a.table_schema = b.table_schema and a.table_name = b.table_name and a.constraint_name = b.constraint_name");
				ps.setString(1, params.getDbName());
				ps.setString(2, table);
			} else {

				// Types without a dedicated query use the standard DatabaseMetaData lookups.
				return new MetaData().loadConstraintsGeneric(params, schema, table);
			}

			// Each row becomes a map with the same eleven keys that the two metadata paths build,
			// so callers get one shape whatever the type.
			rs = ps.executeQuery();
			while (rs.next()) {
				HashMap<String, String> constrtTable = new HashMap<String, String>();
				constrtTable.put("OWNER", rs.getString("OWNER"));
				constrtTable.put("TABLE_NAME", rs.getString("TABLE_NAME"));
				constrtTable.put("CONSTRAINT_NAME", rs.getString("CONSTRAINT_NAME"));
				constrtTable.put("COLUMN_NAME", rs.getString("COLUMN_NAME"));
				constrtTable.put("R_CONSTRAINT_NAME", rs.getString("R_CONSTRAINT_NAME"));

				// The DB2 queries return a single blank for non-foreign rows, and trimming turns
				// that into an empty string; null stays null.
				String rOwner = rs.getString("R_OWNER");
				rOwner = (rOwner == null) ? rOwner : rOwner.trim();
				constrtTable.put("R_OWNER", rOwner);

				constrtTable.put("R_TABLE_NAME", rs.getString("R_TABLE_NAME"));
				constrtTable.put("R_COLUMN_NAME", rs.getString("R_COLUMN_NAME"));
				// foreign keys ("F") are reported as referential constraints ("R")
				if (rs.getString("CONSTRAINT_TYPE").equals("F"))
					constrtTable.put("CONSTRAINT_TYPE", "R");
				else
					constrtTable.put("CONSTRAINT_TYPE", rs.getString("CONSTRAINT_TYPE"));

				// A null POSITION, as on the ORACLE O/V rows or the MICROSOFT_SQL_SERVER non-key
				// rows, is stored as 0.
				if (dbType.equals("TERADATA"))
					constrtTable.put("POSITION", "0");
				else
				if (rs.getString("POSITION") != null)
					constrtTable.put("POSITION", rs.getString("POSITION"));
				else
					constrtTable.put("POSITION", "0");

				// STATUS is translated only for ORACLE and DB2_ADAPTER, with ENABLED becoming Y
				// and anything else N. DB2 release 8 passes its ENFORCED value through unchanged.
				if (dbType.equals("ORACLE") || dbType.equals("DB2_ADAPTER"))
					if (rs.getString("STATUS").equals("ENABLED"))
						constrtTable.put("STATUS", "Y");
					else
						constrtTable.put("STATUS", "N");
				else
					constrtTable.put("STATUS", rs.getString("STATUS"));

				constraintList.add(constrtTable);
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			MetaLogging.error("SQLException in MetaData.loadConstraints: " + sqle.getMessage());
			throw new Exception("Error: " + sqle.getMessage() + " Check user permissions.");
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}

		return constraintList;
	}

	/**
	 * Builds rows from getPrimaryKeys and getImportedKeys: one P row for each key column, then one
	 * R row for each imported foreign key column, in driver order. The primary key owner is read
	 * from a TABLE_OWNER column.
	 */
	private ArrayList<HashMap<String, String>> loadConstraintsForPWX(ConnectionParams params, String schema, String table) throws Exception {

		ArrayList<HashMap<String, String>> constraintList = new ArrayList<HashMap<String, String>>();
		ResultSet rsFK = null;
		ResultSet rs = null;

		// Both result sets are opened before the try, and the second lookup obtains the connection
		// again through getMetaData.
		rs = getConnection(params).getMetaData().getPrimaryKeys(null, schema, table);
		rsFK = getMetaData(params).getImportedKeys(null, schema, table);
		try {
			while (rs.next()) {
				HashMap<String, String> constrtTable = new HashMap<String, String>();

				constrtTable.put("OWNER", rs.getString("TABLE_OWNER") != null ? rs.getString("TABLE_OWNER").trim() : rs.getString("TABLE_OWNER"));
				constrtTable.put("TABLE_NAME", rs.getString("TABLE_NAME") != null ? rs.getString("TABLE_NAME").trim() : rs.getString("TABLE_NAME"));
				constrtTable.put("COLUMN_NAME", rs.getString("COLUMN_NAME") != null ? rs.getString("COLUMN_NAME").trim() : rs.getString("COLUMN_NAME"));
				constrtTable.put("POSITION", rs.getString("KEY_SEQ") != null ? rs.getString("KEY_SEQ").trim() : rs.getString("KEY_SEQ"));
				String constraintName = rs.getString("PK_NAME");

				// A null or blank key name is replaced by the trimmed table name plus _pk, for
				// example ORDERS_pk.
				if (constraintName != null && constraintName.trim().length() > 0)
					constrtTable.put("CONSTRAINT_NAME", constraintName);
				else
					constrtTable.put("CONSTRAINT_NAME", constrtTable.get("TABLE_NAME") + "_pk");

				constrtTable.put("R_CONSTRAINT_NAME", null);
				constrtTable.put("R_OWNER", null);
				constrtTable.put("R_TABLE_NAME", null);
				constrtTable.put("R_COLUMN_NAME", null);

				constrtTable.put("CONSTRAINT_TYPE", "P");

				constrtTable.put("STATUS", "Y");

				constraintList.add(constrtTable);
			}

			while (rsFK.next()) {
				HashMap<String, String> constrtTable = new HashMap<String, String>();

				constrtTable.put("OWNER", rsFK.getString("FKTABLE_SCHEM"));
				constrtTable.put("TABLE_NAME", rsFK.getString("FKTABLE_NAME"));
				String constraintName = rsFK.getString("FK_NAME");

				// An unnamed foreign key is named from both tables, so ITEMS referencing ORDERS
				// gives ITEMS_ORDERS_fk.
				if (constraintName != null && constraintName.trim().length() > 0)
					constrtTable.put("CONSTRAINT_NAME", constraintName);
				else
					constrtTable.put("CONSTRAINT_NAME", rsFK.getString("FKTABLE_NAME") + "_" + rsFK.getString("PKTABLE_NAME") + "_fk");

				constrtTable.put("COLUMN_NAME", rsFK.getString("FKCOLUMN_NAME"));

				constrtTable.put("R_OWNER", rsFK.getString("PKTABLE_SCHEM"));
				constrtTable.put("R_TABLE_NAME", rsFK.getString("PKTABLE_NAME"));
				constrtTable.put("R_COLUMN_NAME", rsFK.getString("PKCOLUMN_NAME"));

				constrtTable.put("CONSTRAINT_TYPE", "R");

				if (null != rsFK.getString("KEY_SEQ")) {
					constrtTable.put("POSITION", rsFK.getString("KEY_SEQ"));
				} else {
					constrtTable.put("POSITION", "0");
				}

				// The referenced constraint normally comes from PK_NAME, falling back to the
				// parent table plus _pk. NETEZZA_ADAPTER instead looks it up by key sequence and
				// by the parent's owner, table and column, keeps the last matching row, and keeps
				// PK_NAME unchanged when nothing matches.
				String rConstraintName = rsFK.getString("PK_NAME");
				String dbType = params.getType();
				if (dbType.equals("NETEZZA_ADAPTER")) {
					ResultSet tableResult = null;
					String sql = "";
					sql = "select a.constraintname R_CONSTRAINT from _v_relation_keydata a, _v_relation_keydata b  where a.contype = 'p' and a.OBJID = b.pkobjid and a.conseq = b.conseq and b.contype = 'f'  and b.pkowner = a.owner and b.pkrelation = a.relation and a.attname = b.pkattname  and b.conseq = ? and b.pkowner = ? and b.pkrelation = ? and b.pkattname = ?";
					PreparedStatement ps = getConnection(params).prepareStatement(sql);
					ps.setString(1, rsFK.getString("KEY_SEQ"));
					ps.setString(2, rsFK.getString("PKTABLE_SCHEM"));
					ps.setString(3, rsFK.getString("PKTABLE_NAME"));
					ps.setString(4, rsFK.getString("PKCOLUMN_NAME"));

					tableResult = ps.executeQuery();

					while (tableResult.next()) {
						rConstraintName = tableResult.getString("R_CONSTRAINT").trim();

					}
					tableResult.close();
					constrtTable.put("R_CONSTRAINT_NAME", rConstraintName);
				} else if (rConstraintName != null && rConstraintName.trim().length() > 0)
					constrtTable.put("R_CONSTRAINT_NAME", rConstraintName);
				else
					constrtTable.put("R_CONSTRAINT_NAME", rsFK.getString("PKTABLE_NAME") + "_pk");

				constrtTable.put("STATUS", "Y");

				constraintList.add(constrtTable);
			}

		} finally {
			if (rs != null)
				rs.close();
			if (rsFK != null)
				rsFK.close();
		}

		return constraintList;
	}

	/**
	 * Builds the same rows as loadConstraintsForPWX, except that the primary key owner comes from
	 * the standard TABLE_SCHEM column.
	 */
	private ArrayList<HashMap<String, String>> loadConstraintsGeneric(ConnectionParams params, String schema, String table) throws Exception {

		ArrayList<HashMap<String, String>> constraintList = new ArrayList<HashMap<String, String>>();
		ResultSet rsFK = null;
		ResultSet rs = null;

		rs = getConnection(params).getMetaData().getPrimaryKeys(null, schema, table);
		rsFK = getMetaData(params).getImportedKeys(null, schema, table);
		try {
			while (rs.next()) {
				HashMap<String, String> constrtTable = new HashMap<String, String>();

				// Primary key fields are trimmed when present, and nulls stay null.
				constrtTable.put("OWNER", rs.getString("TABLE_SCHEM") != null ? rs.getString("TABLE_SCHEM").trim() : rs.getString("TABLE_SCHEM"));
				constrtTable.put("TABLE_NAME", rs.getString("TABLE_NAME") != null ? rs.getString("TABLE_NAME").trim() : rs.getString("TABLE_NAME"));
				constrtTable.put("COLUMN_NAME", rs.getString("COLUMN_NAME") != null ? rs.getString("COLUMN_NAME").trim() : rs.getString("COLUMN_NAME"));
				constrtTable.put("POSITION", rs.getString("KEY_SEQ") != null ? rs.getString("KEY_SEQ").trim() : rs.getString("KEY_SEQ"));
				String constraintName = rs.getString("PK_NAME");

				if (constraintName != null && constraintName.trim().length() > 0)
					constrtTable.put("CONSTRAINT_NAME", constraintName);
				else
					constrtTable.put("CONSTRAINT_NAME", constrtTable.get("TABLE_NAME") + "_pk");

				constrtTable.put("R_CONSTRAINT_NAME", null);
				constrtTable.put("R_OWNER", null);
				constrtTable.put("R_TABLE_NAME", null);
				constrtTable.put("R_COLUMN_NAME", null);

				constrtTable.put("CONSTRAINT_TYPE", "P");

				constrtTable.put("STATUS", "Y");

				constraintList.add(constrtTable);
			}

			// Foreign key fields are stored untrimmed, unlike the primary key fields above.
			while (rsFK.next()) {
				HashMap<String, String> constrtTable = new HashMap<String, String>();

				constrtTable.put("OWNER", rsFK.getString("FKTABLE_SCHEM"));
				constrtTable.put("TABLE_NAME", rsFK.getString("FKTABLE_NAME"));
				String constraintName = rsFK.getString("FK_NAME");

				if (constraintName != null && constraintName.trim().length() > 0)
					constrtTable.put("CONSTRAINT_NAME", constraintName);
				else
					constrtTable.put("CONSTRAINT_NAME", rsFK.getString("FKTABLE_NAME") + "_" + rsFK.getString("PKTABLE_NAME") + "_fk");

				constrtTable.put("COLUMN_NAME", rsFK.getString("FKCOLUMN_NAME"));

				constrtTable.put("R_OWNER", rsFK.getString("PKTABLE_SCHEM"));
				constrtTable.put("R_TABLE_NAME", rsFK.getString("PKTABLE_NAME"));
				constrtTable.put("R_COLUMN_NAME", rsFK.getString("PKCOLUMN_NAME"));

				constrtTable.put("CONSTRAINT_TYPE", "R");

				if (null != rsFK.getString("KEY_SEQ")) {
					constrtTable.put("POSITION", rsFK.getString("KEY_SEQ"));
				} else {
					constrtTable.put("POSITION", "0");
				}

				String rConstraintName = rsFK.getString("PK_NAME");
				String dbType = params.getType();
				// Same NETEZZA_ADAPTER lookup as in loadConstraintsForPWX: the last matching row
				// wins, and PK_NAME is kept when there is no match.
				if (dbType.equals("NETEZZA_ADAPTER")) {
					ResultSet tableResult = null;
					String sql = "";
					sql = "select a.constraintname R_CONSTRAINT from _v_relation_keydata a, _v_relation_keydata b  where a.contype = 'p' and a.OBJID = b.pkobjid and a.conseq = b.conseq and b.contype = 'f'  and b.pkowner = a.owner and b.pkrelation = a.relation and a.attname = b.pkattname  and b.conseq = ? and b.pkowner = ? and b.pkrelation = ? and b.pkattname = ?";
					PreparedStatement ps = getConnection(params).prepareStatement(sql);
					ps.setString(1, rsFK.getString("KEY_SEQ"));
					ps.setString(2, rsFK.getString("PKTABLE_SCHEM"));
					ps.setString(3, rsFK.getString("PKTABLE_NAME"));
					ps.setString(4, rsFK.getString("PKCOLUMN_NAME"));

					tableResult = ps.executeQuery();

					while (tableResult.next()) {
						rConstraintName = tableResult.getString("R_CONSTRAINT").trim();

					}
					tableResult.close();
					constrtTable.put("R_CONSTRAINT_NAME", rConstraintName);
				} else if (rConstraintName != null && rConstraintName.trim().length() > 0)
					constrtTable.put("R_CONSTRAINT_NAME", rConstraintName);
				else
					constrtTable.put("R_CONSTRAINT_NAME", rsFK.getString("PKTABLE_NAME") + "_pk");

				constrtTable.put("STATUS", "Y");

				constraintList.add(constrtTable);
			}

		} finally {
			if (rs != null)
				rs.close();
			if (rsFK != null)
				rsFK.close();
		}

		return constraintList;
	}

	/**
	 * Shared {schema, table} accumulator for loadChildTables and loadChildTablesGeneric, including
	 * their recursive calls. Entries are unique by table name only, and both methods return this
	 * same list.
	 */
	static ArrayList<String[]> childTableList = new ArrayList<String[]>();

	/**
	 * Resets the list of child tables so that it contains only the given tables.
	 * 
	 * @param tables
	 *            The parent tables
	 */
	public static void initChildTablesList(List<String> tables) {
		// Parents are seeded with null schemas so that listContains treats them as already seen
		// and the search never adds them again.
		childTableList.clear();
		for (String t : tables) {
			childTableList.add(new String[] { null, t });
		}
	}

	/**
	 * Load a list of child tables for the specified tables.
	 * 
	 * @param table
	 *            The parent tables
	 */
	public static List<String[]> loadChildTables(ConnectionParams params, List<String> table, String schema) throws Exception {

		ResultSet rs = null;
		ResultSet rsFK = null;
		PreparedStatement ps = null;
		String dbType = params.getType();
		// Copy of the inputs with null schemas, returned only for LEGACY_ADAPTER, which has no
		// child lookup.
		List<String[]> schtable = new ArrayList<String[]>();
		for (String t : table) {
			schtable.add(new String[] { null, t });
		}
		try {
			// For each parent, a type-specific lookup finds the tables whose foreign keys point at
			// it. Each new child is appended to childTableList and then searched by a recursive
			// call, depth first, so the result holds all descendants. The seen check in
			// listContains also ends cycles such as A to B to A.
			for (String tableName : table) {
				String lschemaName = "";

				// Children are the owners of R constraints that reference the parent's primary key
				// in the given schema, and each child's own owner is returned as its schema.
				if (dbType.equals("ORACLE")) {
					ps = getConnection(params).prepareStatement("SELECT TABLE_NAME, OWNER AS SCHEMA from ALL_CONSTRAINTS where CONSTRAINT_TYPE = 'R' and R_CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME from ALL_CONSTRAINTS where CONSTRAINT_TYPE = 'P' and TABLE_NAME = ? and OWNER = ?  )");

					ps.setString(1, tableName); 
					ps.setString(2, schema);

				} else if (dbType.equals("MICROSOFT_SQL_SERVER")) {
					ps = getConnection(params).prepareStatement("SELECT TABLE_NAME, TABLE_CATALOG AS 'SCHEMA' FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS WHERE UNIQUE_CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = ?  ) )");
					ps.setString(1, tableName);
				} else if (dbType.equals("LEGACY_ADAPTER"))
					return schtable;
				else if (dbType.equals("DB2_ADAPTER")) {
					// The schema is upper-cased here, and the parent must have a primary index in
					// SYSIBM.SYSINDEXES.
					ps = getConnection(params).prepareStatement("SELECT DISTINCT CREATOR AS SCHEMA, TBNAME AS TABLE_NAME FROM SYSIBM.SYSRELS WHERE REFTBNAME IN (SELECT TBNAME from SYSIBM.SYSINDEXES WHERE UNIQUERULE = 'P' and TBNAME = ? AND TBCREATOR = ?)");

					ps.setString(1, tableName);
					ps.setString(2, schema.toUpperCase());

				} else if (dbType.equals("DB2_AS400_ADAPTER") || dbType.equals("INFORMIX_ADAPTER") || dbType.equals("MSSQL_ADAPTER")) {
					// These adapters return right away with loadChildTablesGeneric's result for
					// the current table, the first one in the list.
					return new MetaData().loadChildTablesGeneric(params, schema, tableName);
				} else {

					// This branch walks getExportedKeys for every table in the list on each outer
					// pass, and listContains keeps repeated finds from being added twice.
					MetaLogging.debug("Loading Child tables using Database Metadata ");
					for (int i = 0; i < table.size(); i++) {
						String tName = table.get(i);
						rsFK = getMetaData(params).getExportedKeys(null, schema, tName);
						while (rsFK.next()) {
							String childTable = rsFK.getString("FKTABLE_NAME");
							String fschema = rsFK.getString("FKTABLE_SCHEM");
							// The child's schema is trimmed before it is stored.
							if (fschema != null)
								fschema = fschema.trim();
							if (!listContains(childTableList, childTable)) {
								childTableList.add(new String[] { fschema, childTable });
								List<String> temp = new ArrayList<String>();
								temp.add(childTable);

								// The recursion keeps the caller's schema rather than the child's,
								// so deeper lookups search that same schema.
								loadChildTables(params, temp, schema);

							}
							System.out.println("no of children=" + childTableList.size());
						}

						if (rsFK != null) {
							rsFK.close();
							rsFK = null;
						}
					}
				}

				// The metadata branch never sets ps, so this part runs only for the query
				// branches.
				if (null != ps) {
					rs = ps.executeQuery();
					while (rs.next()) {
						String ltableName = rs.getString("TABLE_NAME");
						lschemaName = rs.getString("SCHEMA");

						if (lschemaName != null)
							lschemaName = lschemaName.trim();

						if (!listContains(childTableList, ltableName)) {
							childTableList.add(new String[] { lschemaName, ltableName });
							List<String> temp = new ArrayList<String>();
							temp.add(ltableName);

							// As above, the recursion reuses the caller's schema, which the ORACLE
							// and DB2_ADAPTER queries bind as the parent's owner.
							loadChildTables(params, temp, schema);
						}
					}
				}

				// Closes the objects used for this parent before the next one is processed.
				if (rs != null)
					rs.close();
				if (rsFK != null) {
					rsFK.close();
					rsFK = null;
				}
				if (ps != null)
					ps.close();

			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// These objects may already have been closed in the loop; JDBC treats closing them
			// again as a no-op.
			if (ps != null)
				ps.close();
			if (rs != null)
				rs.close();
			if (rsFK != null)
				rsFK.close();
		}
		// Returns the shared static list itself, so later calls keep changing what earlier callers
		// hold.
		return childTableList;

	}

	/**
	 * Returns the version of this class.
	 */
	public static String getVersion() throws Exception {
		return "38";
	}

	/**
	 * Load a list of child tables for the specified table using the Database
	 * Metadata object. This method is used when we don't want to fire a database
	 * specific query for the special adapter types.
	 * 
	 * @param tableName
	 *            The table for which child tables are loaded
	 */
	private List<String[]> loadChildTablesGeneric(ConnectionParams params, String schema, String tableName) throws Exception {
		// Walks getExportedKeys depth first, appending each unseen child with its schema untrimmed
		// and recursing on it. The schema argument stays the caller's throughout.
		ResultSet rs = null;
		try {
			rs = getMetaData(params).getExportedKeys(null, schema, tableName);
			while (rs.next()) {
				String ltableName = rs.getString("FKTABLE_NAME");
				String lschemaName = rs.getString("FKTABLE_SCHEM");
				if (!listContains(childTableList, ltableName)) {
					childTableList.add(new String[] { lschemaName, ltableName });
					List<String> temp = new ArrayList<String>();
					temp.add(ltableName);
					loadChildTablesGeneric(params, schema, ltableName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}

		return childTableList;
	}

	/**
	 * Compares by table name only, case-sensitively, and ignores the schema, so {S1, ORDERS} stops
	 * {S2, ORDERS} from being added.
	 */
	private static boolean listContains(List<String[]> list, String table) {
		for (String[] schTab : list) {
			if (table.equals(schTab[1])) {
				return true;
			}
		}
		return false;
	}

}
