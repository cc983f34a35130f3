/*
 * Maps MetaApiText objects, the text entries of one MetaApi, to rows of AM_META_API_TEXT through
 * the positional SQL hooks of DbChangeableObject. Inserts take the owning API's id from the
 * object's parent and stamp the current Model user as creator and updater, with dates written as
 * the database keyword. load selects every text row for one MetaApi and builds one MetaApiText per
 * row with that API as parent.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.arc.MetaApiText;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbMetaApiText extends DbChangeableObject {

	@Override public String getTableName(){
		return "AM_META_API_TEXT";
	}

	@Override protected String getIdentityColumnName(){
		return "META_API_TEXT_ID";
	}

	@Override protected String getInsertColumnNames(){
		StringBuilder				lstrStringBuf;

		lstrStringBuf = new StringBuilder();
	
		lstrStringBuf.append(" META_API_ID,          ");
		lstrStringBuf.append(" API_TEXT,             ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID "); 

		return lstrStringBuf.toString();
	}

	@Override protected String getInsertValues(){
		// Four placeholders: the owning API id, the text, the creator and the last updater; both
		// dates are inline keywords.
		return " ?, ?, "+getDateKeyword()+", ?, "+getDateKeyword()+", ? ";
	}

	@Override protected void setCreateStmtParams(Object pobjNewObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		MetaApiText				lobjAPIText;
	
		lobjAPIText = (MetaApiText)pobjNewObject;

		pstmtPreparedStatement.clearParameters();
		
		// The foreign key comes from the parent MetaApi, so the parent must already hold its
		// database id when the text is inserted.
		pstmtPreparedStatement.setLong(1,lobjAPIText.getParent().getIdAsInt());
		pstmtPreparedStatement.setString(2,lobjAPIText.getApiText());
		pstmtPreparedStatement.setLong(3,Model.getUserId());
		pstmtPreparedStatement.setLong(4,Model.getUserId());
 	}

	@Override protected String getUpdateStmtSQLString(){
		StringBuilder				stmtStringBuf;

		stmtStringBuf = new StringBuilder();
		
		stmtStringBuf.append(" UPDATE AM_META_API_TEXT   ");
		stmtStringBuf.append(" SET                       ");
		stmtStringBuf.append("   API_TEXT = ?,            ");
		stmtStringBuf.append(" 	 LAST_UPDATED_BY_AMUID = ?, ");
		stmtStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword());
		stmtStringBuf.append(" WHERE                     ");
		stmtStringBuf.append("   META_API_TEXT_ID = ?    ");

		return stmtStringBuf.toString();
	}

	@Override protected void setUpdateStmtParams(Object pobjChangedObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		MetaApiText				lobjAPIText;

		lobjAPIText = (MetaApiText)pobjChangedObject;

		pstmtPreparedStatement.clearParameters();

		// Only the text and the updater change; META_API_ID is not in the SET list, so an update
		// never moves a text to another API.
		pstmtPreparedStatement.setString(1,lobjAPIText.getApiText());
		pstmtPreparedStatement.setLong(2,Model.getUserId());
		pstmtPreparedStatement.setLong(3,lobjAPIText.getIdAsInt());
	}	

	@Override protected String getDeleteStmtSQLString(){
		return "DELETE FROM AM_META_API_TEXT WHERE META_API_TEXT_ID = ?";
	}

	@Override protected String getSelectStmtSQLString(){
		StringBuilder				lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" SELECT                ");
		lstrStringBuf.append("   META_API_TEXT_ID,   ");
		lstrStringBuf.append("   API_TEXT            ");
		lstrStringBuf.append(" FROM                  ");
		lstrStringBuf.append("   AM_META_API_TEXT    ");
		lstrStringBuf.append(" WHERE                 ");
		// There is no ORDER BY, so the texts of an API come back in whatever order the database
		// returns them.
		lstrStringBuf.append("   META_API_ID = ?     ");

		return lstrStringBuf.toString();
	}

	@Override protected void setSelectStmtParams(Object pobjParent, PreparedStatement pstmtPreparedStatement) throws SQLException{
		MetaApi 				lobjAPI;

		lobjAPI = (MetaApi)pobjParent;

		pstmtPreparedStatement.clearParameters();

		// The single placeholder is the MetaApi's own id, matched against META_API_ID.
		pstmtPreparedStatement.setLong(1,lobjAPI.getIdAsInt());
	}

	public void load(MetaApi pobjParent) throws MetaException {
		ResultSet 				rs;

		rs = null;
		
		try{
			rs = selectObjects(pobjParent);
			
			while(rs.next()){
				// Each row becomes a MetaApiText built with the given API as parent; this method
				// collects nothing itself.
				new MetaApiText(pobjParent,
																rs.getInt("META_API_TEXT_ID"),
																rs.getString("API_TEXT"));
			}
		}catch (SQLException e){
			// SQL failures are logged and then rethrown as MetaException; the result set is closed
			// in finally either way.
			MetaLogging.error(this.getClass(), "load", e);
			throw new MetaException(e, "Error loading base LOVs");
		}finally{
			closeRS(rs);
		}

	}
	
}
