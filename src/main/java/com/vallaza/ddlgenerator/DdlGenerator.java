/*
 * generateDdls works from fields that the setters fill in beforehand: the connection, dbtype,
 * schemaName, outputfile, objectType and the EdmDBUtilsDAO chosen for the type. objectType selects
 * a single group or ALL. Table names come from tabNameList, and each table's indexes are looked up
 * here and described one call per index. Sequences and code objects are listed by the DAO itself.
 * For ORACLE the code object group names are renamed to the type values that DAO expects.
 */
package com.vallaza.ddlgenerator;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the DDL script of one schema to the output file through the DAO of its database type:
 * each listed table with its indexes, then the sequences, then the views and stored code. The
 * DAOs append to the file, so it is emptied first.
 */
public class DdlGenerator {

	/**
	 * Sets the order of the code object groups in the script; each name is also an objectType
	 * value that a caller can select.
	 */
	private static final String[] CODE_OBJECT_TYPES = { "VIEWS", "FUNCTIONS", "PROCEDURES", "PACKAGES", "PACKAGEBODY" };

	private Connection connection;
	private String driver;
	private String url;
	private String userName;
	private String password;
	private String dbtype;
	private String schemaName;
	private EdmDBUtilsDAO daoInstance;
	private String outputfile;
	private String pSource;
	private String objectType;
	private List tabNameList;
	private String seqName;
	private List seqNameList;

	public void generateDdls() throws Exception {
		if (daoInstance == null) {
			throw new Exception("No DDL generator found for database type " + dbtype);
		}
		if (outputfile == null) {
			throw new Exception("No output file given for the DDL script");
		}
		// Opening and closing a FileOutputStream creates or truncates the file, so a rerun does
		// not append to the previous script.
		new FileOutputStream(outputfile).close();
		// objectType is compared case-insensitively; a null objectType matches no group and leaves
		// only the empty file.
		boolean all = "ALL".equalsIgnoreCase(objectType);

		// Without a tabNameList no table or index is written, even under ALL.
		if ((all || "TABLES".equalsIgnoreCase(objectType)) && tabNameList != null) {
			for (Object table : tabNameList) {
				String tableName = (String) table;
				List<DdlGeneratorBean> columns = daoInstance.getTableDetails(tableName, schemaName, connection);
				daoInstance.createTableScript(tableName, schemaName, columns, outputfile);
				for (String indexName : getIndexNames(tableName)) {
					Map<String, List> indexColumns = daoInstance.getIndexDetails(tableName, schemaName, indexName, connection);
					// An index for which the DAO returns no columns is skipped rather than passed
					// to createIndexScript.
					if (!indexColumns.isEmpty()) {
						daoInstance.createIndexScript(tableName, schemaName, indexColumns, connection, outputfile);
					}
				}
			}
		}
		if (all || "SEQUENCES".equalsIgnoreCase(objectType)) {
			List sequences = daoInstance.getSequenceDetails(schemaName, seqName, connection);
			daoInstance.createSeqScript(sequences, connection, outputfile);
		}
		for (String type : CODE_OBJECT_TYPES) {
			if (all || type.equalsIgnoreCase(objectType)) {
				String daoType = getDaoObjectType(type);
				List objects = daoInstance.getCreateObjectDetails(schemaName, daoType, connection);
				daoInstance.createObjectScript(objects, pSource, daoType, connection, outputfile);
			}
		}
	}

	/**
	 * The ORACLE DAO reads ALL_SOURCE by its TYPE values; the other DAOs take the names the
	 * dialog offers.
	 */
	private String getDaoObjectType(String type) {
		// Types other than ORACLE get the group name unchanged, e.g. "VIEWS".
		if (!EdmDBUtilsDAO.ORACLE.equalsIgnoreCase(dbtype)) {
			return type;
		}
		if ("VIEWS".equals(type)) {
			return "VIEW";
		} else if ("FUNCTIONS".equals(type)) {
			return EdmDBUtilsDAO.FUNCTION;
		} else if ("PROCEDURES".equals(type)) {
			return EdmDBUtilsDAO.PROCEDURE;
		} else if ("PACKAGES".equals(type)) {
			return EdmDBUtilsDAO.PACKAGE;
		}
		// Of the CODE_OBJECT_TYPES names, only PACKAGEBODY gets this far.
		return EdmDBUtilsDAO.PACKAGEBODY;
	}

	/**
	 * The DAOs describe one index at a time, so the names are listed here: for ORACLE from the
	 * ALL_IND_COLUMNS view the DAO reads, else from the driver's index information.
	 */
	private List<String> getIndexNames(String tableName) throws Exception {
		List<String> names = new ArrayList<String>();
		ResultSet rs;
		PreparedStatement pstmt = null;
		if (EdmDBUtilsDAO.ORACLE.equalsIgnoreCase(dbtype)) {
			pstmt = connection.prepareStatement("select distinct INDEX_NAME from ALL_IND_COLUMNS"
					+ " where INDEX_OWNER=? and TABLE_NAME=? order by INDEX_NAME");
			// The names are upper-cased because Oracle keeps unquoted identifiers in upper case in
			// its dictionary views.
			pstmt.setString(1, schemaName.toUpperCase());
			pstmt.setString(2, tableName.toUpperCase());
			rs = pstmt.executeQuery();
		} else {
			// unique=false lists every index and approximate=true lets the driver return cached
			// statistics; the rows repeat once per index column, hence the duplicate check below.
			rs = connection.getMetaData().getIndexInfo(null, schemaName, tableName, false, true);
		}
		try {
			while (rs.next()) {
				String name = rs.getString("INDEX_NAME");
				// Table statistics rows carry a null INDEX_NAME and are skipped; each name is kept
				// once, in the order first seen.
				if (name != null && !names.contains(name)) {
					names.add(name);
				}
			}
		} finally {
			// Closing in finally releases the cursor even when reading fails; a statement exists
			// only on the ORACLE path.
			rs.close();
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return names;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void setDaoInstance(EdmDBUtilsDAO daoInstance) {
		this.daoInstance = daoInstance;
	}

	public void setOutputfile(String outputfile) {
		this.outputfile = outputfile;
	}

	public void setPSource(String pSource) {
		this.pSource = pSource;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public void setTabNameList(List tabNameList) {
		this.tabNameList = tabNameList;
	}

	public void setSeqName(String seqName) {
		this.seqName = seqName;
	}

	public void setSeqNameList(List seqNameList) {
		this.seqNameList = seqNameList;
	}
}
