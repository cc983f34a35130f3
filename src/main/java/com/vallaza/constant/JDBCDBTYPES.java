package com.vallaza.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the names given for a database type to the type codes of the knowledge base
 * (AMDBKnowledgeBase). Names without a mapping are returned unchanged.
 */
public class JDBCDBTYPES {
	private static final Map<String, String> MAPPED = new HashMap<String, String>();
	static {
		MAPPED.put("SQLSERVER", "MICROSOFT_SQL_SERVER");
		MAPPED.put("SQL SERVER", "MICROSOFT_SQL_SERVER");
		MAPPED.put("SQL_SERVER", "MICROSOFT_SQL_SERVER");
		MAPPED.put("MSSQL", "MICROSOFT_SQL_SERVER");
		MAPPED.put("MICROSOFT SQL SERVER", "MICROSOFT_SQL_SERVER");
		MAPPED.put("ORACLE CORP.", "ORACLE");
	}

	private JDBCDBTYPES() {
	}

	/** @param dbType upper-case type name */
	public static String getDBTypeMappedValue(String dbType) {
		String mapped = MAPPED.get(dbType.trim());
		return mapped != null ? mapped : dbType;
	}
}
