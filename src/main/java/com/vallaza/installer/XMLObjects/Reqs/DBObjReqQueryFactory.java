/*
 * Chooses the existence checker for a database from its DatabaseDef type, compared ignoring case:
 * ORACLE, DB2 or MICROSOFT_SQL_SERVER.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.installer.XMLObjects.DatabaseDef;

public class DBObjReqQueryFactory {
	
	private DBObjReqQueryFactory() {
	}
	
	public static AbstractDBObjReqQuery getQueryComponent(DatabaseDef dbObj) {
		if (dbObj.getType().equalsIgnoreCase("ORACLE"))	{
			return new DBOracleReq(dbObj);
		}
		if (dbObj.getType().equalsIgnoreCase("DB2"))	{
			return new DBDb2Req(dbObj);
		}
		if (dbObj.getType().equalsIgnoreCase("MICROSOFT_SQL_SERVER"))	{
			return new DBSqlServerReq(dbObj);
		}
		// Any other type returns null, which callers must check.
		return null;
	}
	
	public static String getVersion() throws Exception
	{
		return "1";
	}
}
