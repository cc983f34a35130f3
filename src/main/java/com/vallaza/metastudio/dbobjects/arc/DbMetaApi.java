/*
 * Maps MetaApi objects to rows of AM_META_API through the create, update, delete and select hooks
 * inherited from DbChangeableObject, binding every value by position. Writes store the API type in
 * upper case and stamp the current Model user as creator or updater. The date columns take the
 * database keyword from getDateKeyword rather than a bound value. Reading goes through load, which
 * runs the select for one MetaApiType, joins each row to its platform, and builds one MetaApi per
 * row with a display label for the platform.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.arc.MetaApiType;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbMetaApi extends DbChangeableObject {

	@Override public String getTableName(){
		return "AM_META_API";
	}

	@Override protected String getIdentityColumnName(){
		return "META_API_ID";
	}

	/**
	 * Column order here must match getInsertValues and the parameter indexes in
	 * setCreateStmtParams; the identity column META_API_ID is not in the list.
	 */
	@Override protected String getInsertColumnNames(){
		StringBuilder				lstrStringBuf;

		lstrStringBuf = new StringBuilder();
	
		lstrStringBuf.append(" PLATFORM_ID,          ");
		lstrStringBuf.append(" PRODUCT_ID,           ");
		lstrStringBuf.append(" API_NAME,             ");
		lstrStringBuf.append(" API_DESC,             ");
		lstrStringBuf.append(" API_TYPE,              ");
		lstrStringBuf.append(" CREATION_DATE,        ");
		lstrStringBuf.append(" CREATED_BY_AMUID,     ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,     ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID "); 

		return lstrStringBuf.toString();
	}

	@Override protected String getInsertValues(){
		// Seven placeholders: the five API fields, then the creator and the last updater; the two
		// dates are written inline as the current-date keyword, so they take no parameter index.
		return " ?, ?, ?, ?, ? , "+getDateKeyword()+", ?, "+getDateKeyword()+", ? ";
	}

	@Override protected void setCreateStmtParams(Object pobjNewObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		MetaApi				lobjAPI;
	
		lobjAPI = (MetaApi)pobjNewObject;

		pstmtPreparedStatement.clearParameters();
		
		pstmtPreparedStatement.setLong(1,lobjAPI.getPlatformId());
		pstmtPreparedStatement.setLong(2,lobjAPI.getProductId());
		pstmtPreparedStatement.setString(3,lobjAPI.getName());
		pstmtPreparedStatement.setString(4,lobjAPI.getDescription());
		// Upper-casing on write pairs with UPPER(?) in the select, so a type saved as "rest" is
		// stored as "REST" and is found again by any casing; a null type throws
		// NullPointerException before the insert runs.
		pstmtPreparedStatement.setString(5,lobjAPI.getApiType().toUpperCase());
		// Index 6 fills CREATED_BY_AMUID and index 7 fills LAST_UPDATED_BY_AMUID, both with the
		// same current user.
		pstmtPreparedStatement.setLong(6,Model.getUserId());
		pstmtPreparedStatement.setLong(7,Model.getUserId());
 	}

	@Override protected String getUpdateStmtSQLString(){
		StringBuilder				stmtStringBuf;

		stmtStringBuf = new StringBuilder();
		
		stmtStringBuf.append(" UPDATE AM_META_API     ");
		stmtStringBuf.append(" SET                    ");
		stmtStringBuf.append("   PLATFORM_ID = ?,     ");
		stmtStringBuf.append("   PRODUCT_ID = ?,      ");
		stmtStringBuf.append("   API_NAME = ?,        ");
		stmtStringBuf.append("   API_DESC = ?,        ");
		stmtStringBuf.append("   API_TYPE = ?,         ");
		stmtStringBuf.append(" 	 LAST_UPDATED_BY_AMUID = ?, ");
		stmtStringBuf.append("   LAST_UPDATE_DATE = " + getDateKeyword());
		stmtStringBuf.append(" WHERE                  ");
		stmtStringBuf.append("   META_API_ID = ?      ");

		return stmtStringBuf.toString();
	}

	@Override protected void setUpdateStmtParams(Object pobjChangedObject, PreparedStatement pstmtPreparedStatement) throws SQLException{
		MetaApi				lobjAPI;

		lobjAPI = (MetaApi)pobjChangedObject;

		pstmtPreparedStatement.clearParameters();

		pstmtPreparedStatement.setInt(1,lobjAPI.getPlatformId());
		pstmtPreparedStatement.setLong(2,lobjAPI.getProductId());
		pstmtPreparedStatement.setString(3,lobjAPI.getName());
		pstmtPreparedStatement.setString(4,lobjAPI.getDescription());
		pstmtPreparedStatement.setString(5,lobjAPI.getApiType().toUpperCase());
		// Index 6 is the updater and index 7 is the row key in the WHERE clause; the update date
		// is inlined, so it takes no index.
		pstmtPreparedStatement.setLong(6,Model.getUserId());
		pstmtPreparedStatement.setLong(7,lobjAPI.getIdAsInt());
	}	

	@Override protected String getDeleteStmtSQLString(){
		return "DELETE FROM AM_META_API WHERE META_API_ID = ?";
	}

	@Override protected String getSelectStmtSQLString(){
		StringBuilder				lstrStringBuf;

		lstrStringBuf = new StringBuilder();
		
		lstrStringBuf.append(" SELECT                               ");
		lstrStringBuf.append("   AMA.META_API_ID,                   ");
		lstrStringBuf.append("   AMA.PLATFORM_ID,                   ");
		lstrStringBuf.append("   AMA.API_NAME,                      ");
		lstrStringBuf.append("   AMA.API_DESC,                      ");
		lstrStringBuf.append("   AP.PLATFORM_NAME,                  ");
		lstrStringBuf.append("   AP.VERSION                         ");
		lstrStringBuf.append(" FROM                                 ");
		lstrStringBuf.append("   AM_META_API AMA,AM_PLATFORMS AP    ");
		lstrStringBuf.append(" WHERE                                ");
		lstrStringBuf.append("   AMA.PRODUCT_ID = ?                 ");
		lstrStringBuf.append(" AND                                  ");
		lstrStringBuf.append("   AMA.API_TYPE = UPPER(?)            ");
		lstrStringBuf.append(" AND                                  ");
		// Inner join: an API whose platform has no row in AM_PLATFORMS is not returned.
		lstrStringBuf.append("   AP.PLATFORM_ID = AMA.PLATFORM_ID   ");
		lstrStringBuf.append(" ORDER BY                             ");
		lstrStringBuf.append("   AMA.PRODUCT_ID, AMA.PLATFORM_ID    ");

		return lstrStringBuf.toString();
	}

	@Override protected void setSelectStmtParams(Object pobjParent, PreparedStatement pstmtPreparedStatement) throws SQLException{
		MetaApiType 			lobjAPIType;

		lobjAPIType = (MetaApiType)pobjParent;

		pstmtPreparedStatement.clearParameters();
		
		// Index 1 is the id of the type's parent, compared with PRODUCT_ID; index 2 is the type's
		// own name, compared with API_TYPE.
		pstmtPreparedStatement.setLong(1,lobjAPIType.getParent().getIdAsInt());
		pstmtPreparedStatement.setString(2,lobjAPIType.getName());
	}

	public void load(MetaApiType pobjParent) throws MetaException {
		ResultSet 				rs;
		String 					lstrPlatform;

		rs = null;
		lstrPlatform = "";
		
		try{
			rs = selectObjects(pobjParent);
			
			while(rs.next()){
				// A platform named ANY, in any casing, gets its bare name as the label; every
				// other platform gets its name, a space and its version, so "X" with version "2.0"
				// becomes "X 2.0".
				if ( rs.getString("PLATFORM_NAME").equalsIgnoreCase("ANY")  )
					lstrPlatform = rs.getString("PLATFORM_NAME");
				else
					lstrPlatform = rs.getString("PLATFORM_NAME")+" "+rs.getString("VERSION");
					
				// The new MetaApi is not kept in a local; the parent is handed to its constructor
				// together with the row's key, platform id, name, description and platform label.
				new MetaApi(pobjParent,
												rs.getLong("META_API_ID"),
												rs.getInt("PLATFORM_ID"),
												rs.getString("API_NAME"),
												rs.getString("API_DESC"),
												lstrPlatform);
			}
		}catch (SQLException e){
			// Failures are logged with the method name and then rethrown wrapped in MetaException;
			// the finally block closes the result set on both paths.
			MetaLogging.error(this.getClass(), "load", e);
			throw new MetaException(e, "Error loading APIs");
		}finally{
			closeRS(rs);
		}

	}
	
}
