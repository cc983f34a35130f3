/*
 * Implements the DDL generator against Oracle data-dictionary views and result-set metadata
 * through plain JDBC. Reader methods turn catalog rows into DdlGeneratorBean lists or an
 * index-to-columns map. Writer methods open outputFile in append mode and build each statement in
 * a StringBuffer from the interface's fragments. They echo each statement to standard output and
 * write it between a marker line and the [EOS] separator. Most methods print and swallow SQL
 * errors and return whatever they collected; createTableScript rethrows instead. No writer
 * truncates the file, so output from repeated runs accumulates.
 */
package com.vallaza.ddlgenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class EdmDBUtilsDAOImpl implements EdmDBUtilsDAO {

	private static final String CLOB = "CLOB";
	private static final String BLOB = "BLOB";
	private static final String DATE = "DATE";
	private static final String NUMBER = "NUMBER";
	/**
	 * With WHERE 1=2 the query returns no rows but still exposes full column metadata.
	 */
	private static final String SELECT = "SELECT * FROM ";
	private static final String WHERECLAUSE = " WHERE 1=2";

	private static final String SELECTUNIQUENESS = "select UNIQUENESS from USER_INDEXES";
	private static final String WHEREUNIQUENESS = " where INDEX_NAME=?";

	private static final String UNIQUENESS = "UNIQUENESS";
	private static final String PLATFORM_ID = "5";

	@Override
	public List<DdlGeneratorBean> getTableDetails(String tableName, String dbOwner, Connection conn) throws Exception {
		// tableName is spliced into the SQL unquoted, so it must be an identifier the connection
		// can resolve as written.
		String sqlStr = SELECT + tableName + WHERECLAUSE;
		List<DdlGeneratorBean> columns = new ArrayList<>();
		PreparedStatement pstmt = null;
		DdlGeneratorBean columnBean = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareCall(sqlStr);
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();

			int columnCount = rsmd.getColumnCount();
			for (int i = 1; i <= columnCount; i++) {
				columnBean = new DdlGeneratorBean();
				columnBean.setColumnName(rsmd.getColumnName(i));
				columnBean.setColumnType(rsmd.getColumnTypeName(i));
				int length = rsmd.getColumnDisplaySize(i);
				// LOB and DATE columns get length 0 so createTableScript writes no size clause for
				// them.
				if (CLOB.equals(rsmd.getColumnTypeName(i)) || BLOB.equals(rsmd.getColumnTypeName(i))
						|| DATE.equals(rsmd.getColumnTypeName(i))) {
					length = 0;
					columnBean.setLength(length);
				} else if (NUMBER.equalsIgnoreCase(rsmd.getColumnTypeName(i)) || length <= 0) {

					// This branch handles NUMBER or any type reporting no display size. Precision
					// becomes the length and a positive scale is stored, so NUMBER(10,2) gives
					// length 10 and scale 2, later written as (10,2). An unknown precision gives
					// length 0.
					int dataPrecision = rsmd.getPrecision(i);
					if (dataPrecision > 0) {
						length = dataPrecision;
						columnBean.setLength(length);
					} else {
						length = 0;
						columnBean.setLength(length);
					}

					int dataScale = rsmd.getScale(i);
					if (dataScale > 0) {
						length = dataScale;
						columnBean.setScale(length);
					}
				} else {
					columnBean.setLength(length);
				}

				// Only columnNullable (1) counts as nullable; columnNullableUnknown also becomes
				// false, so such columns are written NOT NULL.
				boolean isNullable = (rsmd.isNullable(i) == 1) ? true : false;
				columnBean.setNullable(isNullable);

				columns.add(columnBean);
			}
		} catch (Exception e) {
			// Errors are printed, not thrown, so callers receive the columns read before the
			// failure, possibly none.
			e.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return columns;
	}

	@Override
	public void createTableScript(String tableName, String dbOwner, List<DdlGeneratorBean> columnList,
			String outputFile) throws Exception {

		String createFirststmt = "";
		File dataFile = new File(outputFile);
		// Append mode: the statement goes after whatever the file already holds.
		FileOutputStream amTrasactionFileOutputStream = new FileOutputStream(dataFile, true);
		if (tableName != null) {
			createFirststmt = STARTTABLE + tableName + NEWLINE;
		}

		StringBuffer createStatementBuffer = new StringBuffer(CREATETABLE);
		createStatementBuffer.append(tableName);
		createStatementBuffer.append(OPENBRACE);
		createStatementBuffer.append(NEWLINE);

		try {

			// Each column renders as name, type, an optional (length[,scale]) group, optional NOT
			// NULL, then a comma and a newline.
			for (Iterator<DdlGeneratorBean> iterator = columnList.iterator(); iterator.hasNext();) {
				DdlGeneratorBean columnBean = iterator.next();
				createStatementBuffer.append(columnBean.getColumnName());
				createStatementBuffer.append(SPACE);
				createStatementBuffer.append(columnBean.getColumnType());
				long length = columnBean.getLength();
				if (length > 0) {
					createStatementBuffer.append(SPACE + OPENBRACE);
					createStatementBuffer.append(length);
				}

				int scale = columnBean.getScale();
				if (scale > 0) {
					createStatementBuffer.append(COMMA);
					createStatementBuffer.append(scale);
				}

				if (length > 0 || scale > 0) {
					createStatementBuffer.append(CLOSEBRACE);
				}
				if (!columnBean.isNullable()) {
					createStatementBuffer.append(SPACE);
					createStatementBuffer.append(NOT_NULL);
				}
				createStatementBuffer.append(COMMA);
				createStatementBuffer.append(NEWLINE);

			}
			// Cutting at the last comma drops the final ",\n", e.g. NAME VARCHAR2 (50),\n becomes
			// NAME VARCHAR2 (50). An empty columnList has no comma, so lastIndexOf gives -1 and
			// substring throws, which the catch prints and rethrows.
			String createStatement = createStatementBuffer.substring(0, createStatementBuffer.lastIndexOf(COMMA));

			createStatement = createStatement + CLOSEBRACE + DATATABLESPACE1 + NEWLINE + DATATABLESPACE2 + NEWLINE
					+ DATATABLESPACE3 + NEWLINE + DATATABLESPACE4;

			System.out.println(createStatement);
			// Per table the file receives the marker line, the statement, a newline, [EOS] and a
			// blank line.
			amTrasactionFileOutputStream.write(createFirststmt.getBytes());
			amTrasactionFileOutputStream.write(createStatement.getBytes());
			amTrasactionFileOutputStream.write(NEWLINE.getBytes());
			amTrasactionFileOutputStream.write(LINESEPERATOR.getBytes());
			amTrasactionFileOutputStream.write(NEWLINE.getBytes());
			amTrasactionFileOutputStream.flush();
			amTrasactionFileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			amTrasactionFileOutputStream.close();
		}

	}

	@Override
	public void createIndexScript(String tableName, String dbOwner, Map<String, List> indexColumnList, Connection conn,
			String outputFile) throws Exception {
		dbOwner = dbOwner.toUpperCase();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		File dataFile = new File(outputFile);
		FileOutputStream amTrasactionFileOutputStream = new FileOutputStream(dataFile, true);
		String indexName = "";
		String colName = "";
		String createStatement = "";
		String createFirstStmt = "";
		String sqlQuery = "";
		StringBuffer createStatementBuffer = null;
		// One statement is written per map key, in the map's iteration order.
		Set indexNames = indexColumnList.keySet();
		Iterator it = indexNames.iterator();
		ListIterator li = null;
		List list = null;
		while (it.hasNext()) {
			indexName = (String) it.next();
			createFirstStmt = STARTINDEX + indexName + NEWLINE;

			try {
				// Uniqueness is looked up in USER_INDEXES, the connected user's indexes, not
				// filtered by dbOwner.
				sqlQuery = SELECTUNIQUENESS + WHEREUNIQUENESS;
				pstmt = conn.prepareCall(sqlQuery);
				pstmt.setString(1, indexName);
				rs = pstmt.executeQuery();

				// Any UNIQUENESS other than UNIQUE (ignoring case) gives a plain CREATE INDEX. The
				// buffer is only assigned here, so the index must have a USER_INDEXES row.
				while (rs.next()) {

					if (rs.getString(UNIQUENESS).equalsIgnoreCase("UNIQUE")) {
						createStatementBuffer = new StringBuffer(CREATEUNIQUEINDEX);

					} else {
						createStatementBuffer = new StringBuffer(CREATEINDEX);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			}

			createStatementBuffer.append(indexName);
			createStatementBuffer.append(ON);
			createStatementBuffer.append(tableName);
			createStatementBuffer.append(SPACE + OPENBRACE);

			list = indexColumnList.get(indexName);
			li = list.listIterator();
			// With several columns each is followed by a comma and the last is deleted below: [A,
			// B] gives "A,B," then "A,B". A single column gets no comma.
			while (li.hasNext()) {
				colName = (String) li.next();
				createStatementBuffer.append(colName);
				if (list.size() > 1) {
					createStatementBuffer.append(COMMA);
				}
			}
			if (list.size() > 1) {
				createStatementBuffer.deleteCharAt(createStatementBuffer.length() - 1);
				createStatement = createStatementBuffer.substring(0, createStatementBuffer.lastIndexOf(COMMA));
			}

			amTrasactionFileOutputStream.write(createFirstStmt.getBytes());

			// The statement is built from the buffer, then closed and given the index tablespace
			// clauses.
			createStatement = createStatementBuffer + CLOSEBRACE + INDEXTABLESPACE1 + NEWLINE + INDEXTABLESPACE2
					+ NEWLINE + INDEXTABLESPACE3 + NEWLINE + INDEXTABLESPACE4;

			System.out.println(createStatement);

			amTrasactionFileOutputStream.write(createStatement.getBytes());
			amTrasactionFileOutputStream.write(NEWLINE.getBytes());
			amTrasactionFileOutputStream.write(LINESEPERATOR.getBytes());
			amTrasactionFileOutputStream.write(NEWLINE.getBytes());
		}

		amTrasactionFileOutputStream.flush();
		amTrasactionFileOutputStream.close();
	}

	@Override
	public Map<String, List> getIndexDetails(String tableName, String dbOwner, String indexName, Connection conn)
			throws Exception {
		dbOwner = dbOwner.toUpperCase();

		ResultSet indexInfo = null;
		PreparedStatement pstmt = null;
		Map<String, List> indexDetails = new HashMap<>();

		List list = new ArrayList();
		// Owner and table are upper-cased to match the dictionary's storage of unquoted names.
		String sqlStr = "select INDEX_NAME,COLUMN_NAME from ALL_IND_COLUMNS where INDEX_OWNER=? and TABLE_NAME=?";
		String owner = dbOwner.toUpperCase();
		String table = tableName.toUpperCase();

		try {
			pstmt = conn.prepareCall(sqlStr);
			pstmt.setString(1, owner);
			pstmt.setString(2, table);
			indexInfo = pstmt.executeQuery();
			// Only rows for the requested index are kept, matched ignoring case. All its columns
			// share one list, stored under the name as the dictionary spells it. A null or absent
			// indexName leaves the map empty.
			while (indexInfo.next()) {
				if (((indexInfo.getString("INDEX_NAME")).equalsIgnoreCase(indexName))) {
					list.add(indexInfo.getString("COLUMN_NAME"));
					indexDetails.put((indexInfo.getString("INDEX_NAME")), list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (indexInfo != null) {
				indexInfo.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return indexDetails;
	}

	@Override
	public List<DdlGeneratorBean> getSequenceDetails(String dbOwner, String seqName, Connection conn)
			throws Exception {
		List<DdlGeneratorBean> listSeqDetails = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long minValue = 0;
		String owner = dbOwner.toUpperCase();
		String sql = "SELECT SEQUENCE_NAME,MIN_VALUE,INCREMENT_BY FROM ALL_SEQUENCES where SEQUENCE_OWNER=?";
		// A null seqName fetches every sequence of the owner; otherwise a second bind value
		// restricts the query to that name, upper-cased.
		if (seqName != null) {
			sql = sql + " AND SEQUENCE_NAME=?";
		}
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, owner);
			if (seqName != null) {
				stmt.setString(2, seqName.toUpperCase());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DdlGeneratorBean cbean = new DdlGeneratorBean();
				cbean.setSequenceName(rs.getString("SEQUENCE_NAME"));
				cbean.setIncrementBy((rs.getInt("INCREMENT_BY")));
				// MIN_VALUE is read as a double and truncated to long. Any negative minimum
				// becomes -1, so -999 is later written as START WITH -1.
				minValue = (long) (rs.getDouble("MIN_VALUE"));
				if (minValue < 0) {
					minValue = -1;
				}
				cbean.setMinValue(minValue);
				listSeqDetails.add(cbean);

			}
			if (listSeqDetails.size() == 0) {
				System.out.println("No sequences found in this schema!!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return listSeqDetails;

	}

	@Override
	public void createSeqScript(List seqList, Connection conn, String outputFile) throws Exception {
		File dataFile = new File(outputFile);
		FileOutputStream amTrasactionFileOutputStream = new FileOutputStream(dataFile, true);
		ListIterator it = seqList.listIterator();
		StringBuffer createStatementBuffer = null;
		String createStatement = "";
		String seqName = "";
		String createFirstStmt = "";

		try {
			while (it.hasNext()) {
				DdlGeneratorBean cbean = (DdlGeneratorBean) it.next();
				// Each sequence starts at its minimum value: name S1, min 1, increment 1 gives
				// CREATE SEQUENCE S1 START WITH 1 INCREMENT BY 1.
				createStatementBuffer = new StringBuffer(CREATESEQ);
				seqName = cbean.getSequenceName();
				createFirstStmt = STARTSEQ + seqName + NEWLINE;
				createStatementBuffer.append(seqName);
				createStatementBuffer.append(STARTWITH);
				long minValue = cbean.getMinValue();
				createStatementBuffer.append(minValue);
				createStatementBuffer.append(INCREMENTBY);
				int incrementBy = cbean.getIncrementBy();
				createStatementBuffer.append(incrementBy);
				createStatement = createStatementBuffer + "";
				amTrasactionFileOutputStream.write(createFirstStmt.getBytes());
				System.out.println(createStatement);
				amTrasactionFileOutputStream.write(createStatement.getBytes());
				amTrasactionFileOutputStream.write(NEWLINE.getBytes());
				amTrasactionFileOutputStream.write(LINESEPERATOR.getBytes());
				amTrasactionFileOutputStream.write(NEWLINE.getBytes());
				// Flushing per sequence keeps earlier statements in the file if a later write
				// fails; such errors are printed, not rethrown.
				amTrasactionFileOutputStream.flush();
			}
			createStatement = createStatementBuffer + " ";
			amTrasactionFileOutputStream.flush();
			amTrasactionFileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			amTrasactionFileOutputStream.close();
		}

	}

	@Override
	public List getCreateObjectDetails(String dbOwner, String objectType, Connection conn) throws Exception {
		List listObjNames = new ArrayList<>();
		String sql = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String owner = dbOwner.toUpperCase();
		// TYPE is bound as given, without upper-casing, so objectType must match all_source
		// spelling such as PACKAGE BODY. DISTINCT collapses the one-row-per-source-line layout to
		// one name per object.
		sql = "select distinct name from all_source where TYPE=? and OWNER=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, objectType);
			stmt.setString(2, owner);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DdlGeneratorBean cbean = new DdlGeneratorBean();
				cbean.setObjectName((rs.getString("NAME")));
				listObjNames.add(cbean);
			}
			if (listObjNames.size() == 0) {
				System.out.println("No " + objectType + " found in this schema!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return listObjNames;

	}

	@Override
	public void createObjectScript(List objNamesList, String pkgSource, String objectType, Connection conn,
			String outputFile) throws Exception {
		String objName = "";
		String sql = "";
		String createFirstStmt = "";
		File dataFile = new File(outputFile);
		FileOutputStream amTrasactionFileOutputStream = new FileOutputStream(dataFile, true);
		ListIterator it = objNamesList.listIterator();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			while (it.hasNext()) {
				DdlGeneratorBean cbean = (DdlGeneratorBean) it.next();
				objName = cbean.getObjectName();
				// DATA_DICTIONARY (any case) reads the object's source lines from all_source in
				// LINE order for the connected user. Any other pkgSource runs the parameterless AM
				// statements query, so every object yields the same rows.
				boolean byName = pkgSource.equalsIgnoreCase("DATA_DICTIONARY");
				if (byName) {
					sql = "select text from all_source where NAME =? and TYPE=? and OWNER=USER order by LINE";
				} else {
					sql = AM_STATEMENTS_QUERY1 + PLATFORM_ID + AM_STATEMENTS_QUERY2 + PLATFORM_ID + AM_STATEMENTS_QUERY3
							+ PLATFORM_ID + AM_STATEMENTS_QUERY4;
				}

				// The previous statement is closed before a new one is prepared; closing it also
				// closes its result set.
				if (stmt != null) {
					stmt.close();
				}
				stmt = conn.prepareStatement(sql);
				if (byName) {
					stmt.setString(1, objName);
					stmt.setString(2, objectType);
				}
				// The marker carries the object type, not the object name.
				createFirstStmt = STARTOBJECT + objectType + NEWLINE;
				amTrasactionFileOutputStream.write(createFirstStmt.getBytes());
				rs = stmt.executeQuery();

				// Every returned text row gets a newline and its own [EOS] line, so each row
				// becomes a separate statement when the file is split.
				while (rs.next()) {
					amTrasactionFileOutputStream.write((rs.getString("text")).getBytes());
					amTrasactionFileOutputStream.write(NEWLINE.getBytes());

					amTrasactionFileOutputStream.write(LINESEPERATOR.getBytes());

				}

			}
			amTrasactionFileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			amTrasactionFileOutputStream.close();
		}

	}

}
