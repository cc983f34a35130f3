/*
 * Maps virtual-view query text to rows of AM_META_VIRTUAL_VIEW_QRY, supplying the SQL fragments
 * and parameter bindings that the DbChangeableObject base class uses for insert, update, delete
 * and select. Delete matches rows by VIEW_ID, while update and select match them by the parent
 * table's META_TABLE_ID. The text column is written and read as a character stream. load runs the
 * select for one parent table and builds a VirtualViewQryText from each row it returns.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.VirtualViewQryText;
import com.vallaza.metastudio.util.MetaException;

import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbVirtualViewQryText extends DbChangeableObject {
	protected String getIdentityColumnName() {
		return "VIEW_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" META_TABLE_ID,             ");
		lstrStringBuf.append(" VIEW_TEXT           ");

		return lstrStringBuf.toString();
	}

	/**
	 * Two placeholders, matching the two insert columns in order: the parent table id first, then
	 * the query text.
	 */
	protected String getInsertValues() {
		return " ?, ? ";
	}

	protected void setCreateStmtParams(Object iobjObject, PreparedStatement iStmt) throws SQLException {
		VirtualViewQryText lobjVView = (VirtualViewQryText)iobjObject;

		iStmt.clearParameters();

		/*** META_TABLE_ID ***/
		iStmt.setLong(1, lobjVView.getParentTable().getId()); /* META_TABLE_ID */

		// The stream length is the string's char count, so the driver reads the whole text; a null
		// query text fails here with a NullPointerException from the StringReader constructor.
		StringReader reader = new StringReader(lobjVView.getQryText());
		iStmt.setCharacterStream(2, reader, lobjVView.getQryText().length());
	}

	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_META_VIRTUAL_VIEW_QRY WHERE VIEW_ID = ?";
	}

	protected String getUpdateStmtSQLString(){
		StringBuilder stmtStringBuf =  new StringBuilder();

		stmtStringBuf.append(" UPDATE AM_META_VIRTUAL_VIEW_QRY  ");
		stmtStringBuf.append(" SET                              ");
		stmtStringBuf.append("   VIEW_TEXT = ?                  ");
		// The update matches on META_TABLE_ID rather than VIEW_ID, so every row of the parent
		// table receives the new text; parameter 1 is the text and parameter 2 is the table id.
		stmtStringBuf.append(" WHERE META_TABLE_ID = ?\t\t\t");

		return stmtStringBuf.toString();
	}


	protected void setUpdateStmtParams(Object iobjObject, PreparedStatement iStmt) throws SQLException {
		VirtualViewQryText lobjVVQry = (VirtualViewQryText)iobjObject;
		Table table = lobjVVQry.getParentTable();

		iStmt.clearParameters();

		StringReader reader = new StringReader(lobjVVQry.getQryText());
		iStmt.setCharacterStream(1, reader, lobjVVQry.getQryText().length());

		iStmt.setLong(2, table.getId());

	}

	public String getTableName() {
		return "AM_META_VIRTUAL_VIEW_QRY";
	}

	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                 ");
		lstrStringBuf.append("   VIEW_ID,\t          ");
		lstrStringBuf.append("   VIEW_TEXT            ");
		// The padding spaces keep FROM, the appended table name and WHERE as separate tokens once
		// the fragments are concatenated.
		lstrStringBuf.append(" FROM\t\t\t\t  \t  ");
		lstrStringBuf.append(getTableName());
		lstrStringBuf.append(" WHERE\t\t\t\t  ");
		lstrStringBuf.append("   META_TABLE_ID = ?    ");

		return lstrStringBuf.toString();
	}


	public void load(Table parentTable) throws MetaException {
		ResultSet rs = null;
		long viewId;
		StringBuffer viewText;
		try {
			rs = selectObjects(parentTable);
			while (rs.next()) {


				viewId = rs.getLong("VIEW_ID");


		        viewText = new StringBuffer();
		        // The text is copied one char at a time until read returns -1; for a SQL NULL
		        // column JDBC returns a null reader, and the resulting exception goes to the catch
		        // below.
		        Reader reader = rs.getCharacterStream("VIEW_TEXT");
		        int chr;
		        while (true) {
		            chr = reader.read();
		            if (chr == -1) {
		                break;
		            }
		            viewText.append((char)chr);
		        }
		        reader.close();

		        VirtualViewQryText txt = new VirtualViewQryText(parentTable, viewId,viewText.toString());
			}
		} catch (Exception e) {
			// Any failure, SQL or I/O, is logged with the parent table's string form and rethrown
			// wrapped in MetaException, and the finally still closes the result set.
			String msg = "Error loading Virtual View Query Text for table: " + parentTable;
			MetaLogging.error(getClass(), "load", msg + ": " + e.getMessage());
			throw new MetaException(e, msg);
		} finally {
			closeRS(rs);
		}
	}

}
