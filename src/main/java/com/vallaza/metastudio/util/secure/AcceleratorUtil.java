/*
 * Reads optional typed fields from CSV rows and turns names in those rows into database ids over a
 * JDBC connection, for importing masking rules. Each lookup runs one prepared statement from
 * SQLConstants and upper-cases the name, so matching ignores case. It returns the first id found,
 * or null when there is none. The two checks behave differently: isValidEntityName reports a name
 * clash as false, while hasValidParent throws when a parent id is unknown. createLogFile writes a
 * summary of the rules that failed.
 */
package com.vallaza.metastudio.util.secure;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;

public class AcceleratorUtil {
	
	public static String getNullableString(CsvParser parser, int col) throws Exception {
		String ret = null;
		// col is 1-based, so column 3 reads parser.get(2).
		col--;
		String str = parser.get(col).trim();
		// After trimming, blank text and the literal word null both give null.
		if (!str.equals("") && !str.equals("null")) ret = str; 
		return ret;
	}
	
	public static Long getNullableLong(CsvParser parser, int col) throws Exception {
		String ret = null;
		col--;
		String str = parser.get(col).trim();
		if (!str.equals("") && !str.equals("null")) ret = str; 
		if (ret == null) return null;
		// A non-numeric field such as "12a" makes Long.parseLong throw NumberFormatException.
		return Long.parseLong(ret);
	}
	
	public static Long getTableId(Connection con,String tname,long pfvId) throws Exception {
		Long id = null;
		PreparedStatement tps = con.prepareStatement(SQLConstants.GET_TABLE_ID);
		tps.setString(1, tname.toUpperCase());
		tps.setLong(2,pfvId);
		ResultSet rs = tps.executeQuery();
		if (rs.next()) {
			id = rs.getLong(1);
		}
		rs.close();
		tps.close();
		
		return id;
	}
	
	public static Long getColumnId(Connection con,Long colId,String cname) throws Exception {
		Long id = null;
		PreparedStatement tps = con.prepareStatement(SQLConstants.GET_COLUMN_ID);
		tps.setString(1, cname.toUpperCase());
		// colId fills the META_TABLE_ID placeholder of GET_COLUMN_ID, so the column name is
		// searched within one table.
		tps.setLong(2,colId);
		ResultSet rs = tps.executeQuery();
		if (rs.next()) {
			id = rs.getLong(1);
		}
		rs.close();
		tps.close();
		
		return id;
	}
	
	public static Long getMaskingId(Connection con,String ename,String etype) throws Exception {
		Long id = null;
		PreparedStatement tps = null;
		// "TYPE" searches mask type names and "OPTION" searches mask option short descriptions.
		if (etype.equals("TYPE")) {
			tps = con.prepareStatement(SQLConstants.GET_MASK_TYPE_ID);
		} else if (etype.equals("OPTION")) {
			tps = con.prepareStatement(SQLConstants.GET_MASK_OPTION_ID);
		}
		tps.setString(1, ename.toUpperCase());
		ResultSet rs = tps.executeQuery();
		if (rs.next()) {
			id = rs.getLong(1);
		}
		rs.close();
		tps.close();
		
		return id;
	}
	
	/**
	 * sql must take the name first and a Long id second, as GET_ENTITY_NAME does with an
	 * application id. True means no row has that name under that id. id must not be null, because
	 * setLong unboxes it.
	 */
	public static boolean isValidEntityName(Connection con,String sql,String name,Long id) throws Exception {
		boolean valid = true;
		PreparedStatement tps = con.prepareStatement(sql);
		tps.setString(1, name.toUpperCase());
		tps.setLong(2,id);
		ResultSet rs = tps.executeQuery();
		if (rs.next()) {
			valid = false;
		}
		rs.close();
		tps.close();
		return valid;
	}
	
	/**
	 * sql takes a single id, as GET_ENTITY_BY_ID does. The method returns normally only when a row
	 * exists.
	 */
	public static void hasValidParent(Connection con,String sql,Long id) throws Exception {
		boolean valid = false;
		PreparedStatement tps = con.prepareStatement(sql);
		tps.setLong(1, id);
		ResultSet rs = tps.executeQuery();
		if (rs.next()) {
			valid = true;
		}
		rs.close();
		tps.close();
		if (!valid) throw new Exception("Wrong Parent ID given in CSV");
	}
	
	public static void createLogFile(String fileName,String erroredRules) throws Exception {
		File f = new File(fileName);
		File parent = f.getParentFile();
		String dir = parent == null ? null : parent.toString();
		if (dir == null) dir = System.getProperty("user.dir");
		// log.txt is written next to fileName, or in the working directory when fileName has no
		// parent, and it replaces any earlier log there.
		PrintWriter pw = new PrintWriter(new FileWriter(dir+"/"+"log.txt"));
		// StringTokenizer treats each '#' as a delimiter, so every run of '#' separates two lines
		// and empty pieces are skipped: "a###b" prints a and b.
		StringTokenizer st = new StringTokenizer(erroredRules == null ? "" : erroredRules,"###");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			pw.println(token);
		}
		// The success line is added only when erroredRules is null or shorter than two characters.
		if (erroredRules == null || erroredRules.length() < 2) {
			pw.println("All rules are successfully imported.");
		}
		pw.close();
	}
	
}
