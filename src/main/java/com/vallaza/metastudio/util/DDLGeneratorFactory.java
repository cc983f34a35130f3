/*
 * Prepares a DdlGenerator from connection parameters and an option map, then fills it with the
 * names of the tables and sequences to script. getDdlGenerator copies the driver, URL, user and
 * password and resolves the database type. It then loads the matching EdmDBUtilsDAO implementation
 * by reflection and reads the output file, package source and object type from the map. Finally it
 * calls getAllTables and getAllSequences, which build a catalog query for the database type and
 * collect one name per row.
 */
package com.vallaza.metastudio.util;

import com.vallaza.ddlgenerator.DdlGenerator;
import com.vallaza.ddlgenerator.EdmDBUtilsDAO;
import com.vallaza.metastudio.db.ConnectionParams;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DDLGeneratorFactory {

    private static final String CLASS_NAME_SUFFIX = "DAOImpl";

    private static final String FOR = "For";

    private static final String CLASS_NAME_PREFIX = "com.vallaza.ddlgenerator.EdmDBUtils";

	/**
	 * The map keys read are DB_TYPE, OUTPUT_FILE, PACKAGE_SOURCE, OBJECT_TYPE, GENERATE_OPTION,
	 * TABLE and SEQUENCE, and only OUTPUT_FILE is required. Any exception is caught below and
	 * printed. The caller then gets the generator with every field set after the failing step left
	 * unset.
	 */
	public static DdlGenerator getDdlGenerator(ConnectionParams params, Connection connection, Map ddlMap) {

		DdlGenerator ddlGen = new DdlGenerator();

		try {
			// get driver type from connection params
            ddlGen.setConnection(connection);
            String driver = params.getDriverType();
            ddlGen.setDriver(driver);

			// get dbUrl
            String url = params.getUrl();
            ddlGen.setUrl(url);

			// get dbUserName
            String userName = params.getUser();
            ddlGen.setUserName(userName);

			// get dbPassword
            String password = params.getPassword();
            ddlGen.setPassword(password);

			System.out.println("driver=" + driver);
			System.out.println("url=" + url);
			System.out.println("userName=" + userName);
			System.out.println("schema==" + params.getSchema());
			System.out.println("dbName=" + params.getDbName());

			if (ddlMap.containsKey("DB_TYPE")) {
				String dbType = (String) ddlMap.get("DB_TYPE");
				// A DB_TYPE key that is present but null falls back to ORACLE, as a missing key
				// does. The value is upper-cased so the later equality checks match.
				if (dbType == null)
					dbType = "ORACLE";
				ddlGen.setDbtype(dbType.toUpperCase());
				// The dialog offers SQLSERVER; the SQL Server DAO and the branches below use SQL.
				if (ddlGen.getDbtype().equals(EdmDBUtilsDAO.SQLSERVER))
					ddlGen.setDbtype("SQL");
			} else {
				ddlGen.setDbtype("ORACLE");
			}

            // DB2, for example, loads com.vallaza.ddlgenerator.EdmDBUtilsForDB2DAOImpl, while
            // ORACLE uses the plain EdmDBUtilsDAOImpl name. The class needs a public no-argument
            // constructor and must implement EdmDBUtilsDAO.
            String className = CLASS_NAME_PREFIX + FOR + ddlGen.getDbtype() + CLASS_NAME_SUFFIX;
			
			// ORACLE and DB2 take the connecting user as the schema name, and SQL uses dbo. Other
			// types get no schema name here.
			if(ddlGen.getDbtype().equalsIgnoreCase("ORACLE")){
				className = CLASS_NAME_PREFIX + CLASS_NAME_SUFFIX;
				ddlGen.setSchemaName(userName);
			}
			if(ddlGen.getDbtype().equalsIgnoreCase("DB2")){
				ddlGen.setSchemaName(userName);
			}
			if(ddlGen.getDbtype().equalsIgnoreCase("SQL")){
				ddlGen.setSchemaName("dbo");
			}
			
			
			// Class.forName fails for a type that has no matching class, and the cast fails if the
			// class is not an EdmDBUtilsDAO. Either exception ends the setup at this point.
			Class object = Class.forName(className);
			Object[] args = null;
			Constructor constructor = object.getConstructor();
            ddlGen.setDaoInstance((EdmDBUtilsDAO) constructor.newInstance(args));

			// The output file is checked only after the DAO is loaded. A missing OUTPUT_FILE
			// therefore leaves the package source, the object type and both name lists unset.
			if (!ddlMap.containsKey("OUTPUT_FILE"))
				throw new Exception("The OUTPUT_FILE parameter is mandatory.");
			String oFile = (String) ddlMap.get("OUTPUT_FILE");
			ddlGen.setOutputfile(oFile);

			if (ddlMap.containsKey("PACKAGE_SOURCE")) {
				String pSource = (String) ddlMap.get("PACKAGE_SOURCE");
				// Any value other than AM_STATEMENTS, in any case, becomes DATA_DICTIONARY, and a
				// null value is passed on as null.
				if (pSource != null) {
					if (pSource.equalsIgnoreCase("AM_STATEMENTS"))
						pSource = "AM_STATEMENTS";
					else
						pSource = "DATA_DICTIONARY";
				}
				ddlGen.setPSource(pSource);
            } else {
                ddlGen.setPSource("DATA_DICTIONARY");
            }

			if (ddlMap.containsKey("OBJECT_TYPE")) {
				String objectType = (String) ddlMap.get("OBJECT_TYPE");
				if (objectType == null)
					ddlGen.setObjectType("ALL");
				else
					ddlGen.setObjectType(objectType.toUpperCase());
			} else {
				ddlGen.setObjectType("ALL");
			}

			// An object type other than TABLES, SEQUENCES or ALL loads neither list, while ALL
			// loads both.
			if (ddlGen.getObjectType().equalsIgnoreCase("TABLES")
					|| ddlGen.getObjectType().equalsIgnoreCase("ALL")) {

				String table = null;
				String option = (String) ddlMap.get("GENERATE_OPTION");
				// With GENERATE_OPTION set to ONE, only the named table is looked up. If TABLE is
				// absent, the name is null and all tables are listed.
				if ("ONE".equalsIgnoreCase(option)) {
					table = ((String) ddlMap.get("TABLE"));
				}
				List tabNameList = getAllTables(params, connection, ddlGen.getDbtype(), table);
				ddlGen.setTabNameList(tabNameList);
			}

			if (ddlGen.getObjectType().equalsIgnoreCase("SEQUENCES")
					|| ddlGen.getObjectType().equalsIgnoreCase("ALL")) {

				String seqName = null;
				String option = (String) ddlMap.get("GENERATE_OPTION");
				if ("ONE".equalsIgnoreCase(option)) {
					seqName = ((String) ddlMap.get("SEQUENCE"));
					System.out.println("seqName=" + seqName);
					ddlGen.setSeqName(seqName);
				} else {
					seqName = null;
					ddlGen.setSeqName(seqName);
				}

				List seqNameList = getAllSequences(params, connection, ddlGen.getDbtype(), seqName);
				ddlGen.setSeqNameList(seqNameList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ddlGen;
    }

    /**
     * Returns table names for the given database type, limited to one name when table is non-null.
     * ORACLE and DB2 list the tables owned by the upper-cased user, while SQL and SQLSERVER list
     * user tables from sysobjects. For any other type the query text stays empty. A failing query
     * is printed and yields only the rows read before it, so both an error and no match can return
     * an empty list.
     */
    public static List<String> getAllTables(ConnectionParams params, Connection connection, String dbType, String table) throws Exception {
        String sql = "";
        String tName = "";
        String schemaName = "";
        Statement stmt = null;
        ResultSet resSet = null;
        List<String> tabNameList = new ArrayList<String>();
        // escape quotes so the name stays inside its SQL literal
        if (table != null)
            table = table.replace("'", "''");
        if (dbType.equalsIgnoreCase("ORACLE")) {
            schemaName = params.getUser().toUpperCase();
            tName = "TABLE_NAME";
            if (table == null) {
                sql = "select " + tName + " from all_tables where owner = '" + schemaName + "' order by " + tName;
            } else {
                sql = "select " + tName + " from all_tables where owner = '" + schemaName + "' and " + tName + "='" + table + "'";
            }
			
		} else if (dbType.equalsIgnoreCase("DB2")) {
			
            schemaName = params.getUser().toUpperCase();
            tName = "TABNAME";
            if (table == null) {
                sql = "SELECT " + tName + " FROM SYSCAT.TABLES WHERE TABSCHEMA ='" + schemaName + "' order by " + tName;
            } else {
                sql = "SELECT " + tName + " FROM SYSCAT.TABLES WHERE TABSCHEMA ='" + schemaName + "' and " + tName + "='" + table + "'";
            }
			
		} else if (dbType.equalsIgnoreCase("SQL") || dbType.equalsIgnoreCase(EdmDBUtilsDAO.SQLSERVER)) {
			schemaName = "dbo";
            tName = "name";
            if (table == null) {
                // The join yields one row per column of each table, and distinct reduces this to
                // one row per table name.
                sql = "select distinct B." + tName + " From syscolumns A, sysobjects B "
                        + "Where A.id=B.id and B.type ='U' and A. "
                        + "number=0 and B.Status > 0 Order by "
                        + "B.name";
            } else {
                sql = "select distinct B." + tName + " From syscolumns A, sysobjects B "
                        + "Where A.id=B.id and B.type ='U' and A. "
                        + "number=0 and B.Status > 0 and B." + tName + "=" + "'" + table + "' "
                        + "Order by B.name";
            }
		}
		try {
			stmt = connection.createStatement();
			System.out.println("dbtype:" + dbType + ":" + "SQL statenent " + sql);
			resSet = stmt.executeQuery(sql);
			while (resSet.next()) {
				// tName is also used as the result column label, so it must match the selected
				// column.
				tabNameList.add(resSet.getString(tName));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null)
				stmt.close();
			if (resSet != null)
				resSet.close();
		}
		return tabNameList;

	}

	/**
	 * Follows the same pattern as getAllTables. ORACLE reads SEQUENCE_NAME from ALL_SEQUENCES for
	 * the upper-cased user, DB2 reads INDNAME from SYSCAT.INDEXES, and SQL reads NAME from
	 * dbo.SYSINDEXES. A non-null seqName restricts the result to that name.
	 */
	public static List<String> getAllSequences(ConnectionParams params, Connection connection, String dbType, String seqName)
			throws Exception {

        Statement stmt = null;
        ResultSet rs = null;
        List<String> seqNameList = new ArrayList<String>();

        String sql = "";
        String seq = "";
        String schemaName = "";

        // escape quotes so the name stays inside its SQL literal
        if (seqName != null)
            seqName = seqName.replace("'", "''");

        if (seqName != null) {
            sql = sql + "' AND SEQUENCE_NAME='" + seqName + "'";
        }

		if (dbType.equalsIgnoreCase("ORACLE")) {
			schemaName = params.getUser().toUpperCase();
			seq = "SEQUENCE_NAME";
			if (seqName == null)
				sql = "SELECT " + seq + " FROM ALL_SEQUENCES where SEQUENCE_OWNER='" + schemaName + "' ORDER BY " + seq;
			else
				sql = "SELECT " + seq + " FROM ALL_SEQUENCES where SEQUENCE_OWNER='" + schemaName + "' AND " + seq + "='"
						+ seqName + "'";
		} else if (dbType.equalsIgnoreCase("DB2")) {
			schemaName = params.getUser().toUpperCase();
			seq = "INDNAME";
			if (seqName == null)
				sql = "SELECT " + seq + " FROM SYSCAT.INDEXES WHERE TABSCHEMA ='" + schemaName + "' ORDER BY " + seq;
			else
				sql = "SELECT " + seq + " FROM SYSCAT.INDEXES WHERE TABSCHEMA ='" + schemaName + "' AND " + seq + "='"
						+ seqName + "'";
		} else if (dbType.equalsIgnoreCase("SQL") || dbType.equalsIgnoreCase(EdmDBUtilsDAO.SQLSERVER)) {
			schemaName = "dbo";
            seq = "NAME";
            if (seqName == null) {
                sql = "select " + seq + " from dbo.SYSINDEXES ORDER BY " + seq;
            } else {
                sql = "select " + seq + " from dbo.SYSINDEXES where " + seq + "='" + seqName + "'";
            }
		}

		try {

			stmt = connection.createStatement(); 
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				seqNameList.add(rs.getString(seq));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null)
				stmt.close();
			if (rs != null)
				rs.close();
		}
		return seqNameList;

	}

}
