package com.vallaza.amplatform.metadata.partition;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Merges the metadata rows of the tables named &lt;srcPrefix&gt;&lt;table&gt; into the tables
 * &lt;destPrefix&gt;&lt;table&gt; of the same connection: rows whose key is missing are inserted, rows
 * whose key exists are updated in update mode and left alone otherwise. The key is the primary
 * key of the destination table (all shared columns when it has none); only the columns both
 * tables have are copied. Each table is committed on success and rolled back on failure.
 */
public class MetaDataPartition {
	private final AMLogging log = AMLogManager.getLogger("Installer");
	private Connection conn;

	public void PrepareConnection(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Merges one table; table may be given with or without the source prefix.
	 * @return false when the merge failed
	 */
	public boolean ProcessTable(String table, String destPrefix, String srcPrefix, boolean updateMode) {
		String src = nvl(srcPrefix);
		String dest = nvl(destPrefix);
		String base = table.toUpperCase().startsWith(src.toUpperCase()) ? table.substring(src.length()) : table;
		try {
			boolean auto = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try {
				int n = merge(dest + base, src + base, updateMode);
				conn.commit();
				log.info("MetaDataPartition: " + src + base + " -> " + dest + base + ": " + n + " rows");
				return true;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(auto);
			}
		} catch (Exception e) {
			log.error("MetaDataPartition: merge of " + base + " failed: " + e.getMessage());
			log.debug(AMException.getStackTrace(e));
			return false;
		}
	}

	/**
	 * Merges every source-prefixed table that has a destination-prefixed twin.
	 * @return names of the merged destination tables; empty when none was merged
	 */
	public Vector moveProductTablesToPlatform(String destPrefix, String srcPrefix, boolean updateMode) {
		Vector merged = new Vector();
		String src = nvl(srcPrefix);
		String dest = nvl(destPrefix);
		try {
			List<String> all = new ArrayList<String>();
			ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
			while (rs.next())
				all.add(rs.getString("TABLE_NAME"));
			rs.close();
			for (String t : all) {
				if (src.isEmpty() || !t.toUpperCase().startsWith(src.toUpperCase()))
					continue;
				String base = t.substring(src.length());
				if (containsIgnoreCase(all, dest + base) && ProcessTable(base, dest, src, updateMode))
					merged.add(dest + base);
			}
		} catch (SQLException e) {
			log.error("MetaDataPartition: cannot list the tables: " + e.getMessage());
		}
		return merged;
	}

	private int merge(String destTable, String srcTable, boolean updateMode) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		String destName = tableName(md, destTable);
		String srcName = tableName(md, srcTable);
		if (destName == null || srcName == null)
			throw new SQLException("Table not found: " + (destName == null ? destTable : srcTable));
		List<String> destCols = columns(md, destName);
		List<String> cols = new ArrayList<String>();
		for (String c : columns(md, srcName))
			if (destCols.contains(c))
				cols.add(c);
		List<String> keys = new ArrayList<String>();
		ResultSet rs = md.getPrimaryKeys(null, null, destName);
		while (rs.next())
			if (cols.contains(rs.getString("COLUMN_NAME")))
				keys.add(rs.getString("COLUMN_NAME"));
		rs.close();
		if (keys.isEmpty())
			keys.addAll(cols);
		List<String> others = new ArrayList<String>(cols);
		others.removeAll(keys);

		String colList = String.join(", ", cols);
		String where = String.join(" = ? AND ", keys) + " = ?";
		String insert = "INSERT INTO " + destName + " (" + colList + ") VALUES ("
				+ String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
		String exists = "SELECT COUNT(*) FROM " + destName + " WHERE " + where;
		String update = others.isEmpty() ? null
				: "UPDATE " + destName + " SET " + String.join(" = ?, ", others) + " = ? WHERE " + where;

		int n = 0;
		try (PreparedStatement sel = conn.prepareStatement("SELECT " + colList + " FROM " + srcName);
				PreparedStatement psExists = conn.prepareStatement(exists);
				PreparedStatement psInsert = conn.prepareStatement(insert);
				PreparedStatement psUpdate = update == null ? null : conn.prepareStatement(update);
				ResultSet src = sel.executeQuery()) {
			while (src.next()) {
				for (int i = 0; i < keys.size(); i++)
					psExists.setObject(i + 1, src.getObject(keys.get(i)));
				boolean found;
				try (ResultSet e = psExists.executeQuery()) {
					found = e.next() && e.getInt(1) > 0;
				}
				if (!found) {
					for (int i = 0; i < cols.size(); i++)
						psInsert.setObject(i + 1, src.getObject(cols.get(i)));
					psInsert.executeUpdate();
					n++;
				} else if (updateMode && psUpdate != null) {
					int p = 1;
					for (String c : others)
						psUpdate.setObject(p++, src.getObject(c));
					for (String k : keys)
						psUpdate.setObject(p++, src.getObject(k));
					n += psUpdate.executeUpdate();
				}
			}
		}
		return n;
	}

	/** The name of the table as the database stores it, or null. */
	private static String tableName(DatabaseMetaData md, String name) throws SQLException {
		for (String n : new String[] { name, name.toUpperCase(), name.toLowerCase() }) {
			try (ResultSet rs = md.getTables(null, null, n, new String[] { "TABLE" })) {
				if (rs.next())
					return rs.getString("TABLE_NAME");
			}
		}
		return null;
	}

	private static List<String> columns(DatabaseMetaData md, String table) throws SQLException {
		List<String> cols = new ArrayList<String>();
		try (ResultSet rs = md.getColumns(null, null, table, "%")) {
			while (rs.next())
				cols.add(rs.getString("COLUMN_NAME"));
		}
		return cols;
	}

	private static boolean containsIgnoreCase(List<String> list, String s) {
		for (String x : list)
			if (x.equalsIgnoreCase(s))
				return true;
		return false;
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
