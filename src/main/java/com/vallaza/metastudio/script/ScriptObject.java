/*
 * Base for script pieces: the constructor turns the database type string into an int code once,
 * and subclasses switch on idbType to pick syntax. DB holds the database codes and DT the variable
 * data type codes used by subclasses. Null or unknown type strings are logged and thrown, so an
 * instance always carries one of the four mapped codes.
 */
package com.vallaza.metastudio.script;

import com.vallaza.metastudio.MetaLogging;

public class ScriptObject {
	// Only for SQL incorporated
	protected static class DB { // dbType	const. Val.
		public static final int ORACLE 			= 1; // 	'ORACLE'
		public static final int SQL_SERVER	 	= 2; // 	'MICROSOFT_SQL_SERVER'
		public static final int MYSQL 			= 3;
		public static final int DB2 			= 4; //	'DB2'
		public static final int UDB 			= 5; //	'DB2/NT'
	}

	// Only for SQL incorporated
	protected static class DT { //	data types const. Val.
		public static final int INTEGER = 100;
		public static final int NUMBER  = 101;
		public static final int BOOLEAN = 102;
		public static final int DATE 	= 103;
		public static final int CHAR    = 104;
		public static final int VARCHAR = 105;
		//TODO (Scripting) Add more datatypes...
		public static final int OTHER   = 120;
	}



	protected int indentCount = 0;

	protected String sdbType;		// String DB Type
	protected int idbType;		// int DB type

	/**
	 * Matching is exact and case-sensitive, so "oracle" is rejected.
	 */
	public ScriptObject(String consSDBType) throws Exception {
		// Assigned before the null check so the later error message can include the rejected
		// value.
		sdbType = consSDBType;

		if(consSDBType == null){
			Exception e = new Exception("Invalid DBType - null value passed.");
			MetaLogging.error(e);
			throw e;
		}

		if(consSDBType.equals("ORACLE"))
			idbType = DB.ORACLE;
		else if(consSDBType.equals("MICROSOFT_SQL_SERVER"))
			idbType = DB.SQL_SERVER;
		else if(consSDBType.equals("DB2"))
			idbType = DB.DB2;
		else if(consSDBType.equals("DB2/NT"))
			idbType = DB.UDB;
		else{
			Exception e = new Exception("Invalid dbType passed in constructor - dbType: " + sdbType);
			e.printStackTrace();
			MetaLogging.error(e);
			throw e;
		}
	}

	protected String getDBStringName(){
		return sdbType;
	}
}
