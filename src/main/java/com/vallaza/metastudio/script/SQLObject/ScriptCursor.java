/*
 * Holds a cursor's SQL name and select text, both trimmed, and writes its declaration into a
 * ScriptText. Oracle gets a "CURSOR ... IS" form and SQL Server a "DECLARE ... CURSOR FOR" form,
 * each with the select on an indented line. Any other database type gets an error line in the
 * script instead of an exception.
 */
package com.vallaza.metastudio.script.SQLObject;

import com.vallaza.metastudio.script.ScriptObject;
import com.vallaza.metastudio.script.ScriptText;

public class ScriptCursor extends ScriptObject {

	String sCNameSQL	= null;

	String sSelectStmt = null;

	public ScriptCursor(String sCursorNameSQL, StringBuilder sbSelectStatementWOsemicolon, String consSDBType) throws Exception {
		super(consSDBType);

		sCNameSQL = sCursorNameSQL.trim();

		sSelectStmt = sbSelectStatementWOsemicolon.toString().trim();
	}

	
	public String getSQLName(){
		return sCNameSQL;
	}
	
	public String getSelectStmt(){
		return sSelectStmt;
	}
	
	/**
	 * Returns the new trimmed text, since an assignment expression yields the value assigned.
	 */
	public String changeSelectStmt(String sNewSelectStmtWOsemicolon){
		return this.sSelectStmt = sNewSelectStmtWOsemicolon.trim();
	}
	
	public String changeSelectStmt(StringBuilder sbNewSelectStmtWOsemicolon){
		return this.sSelectStmt = sbNewSelectStmtWOsemicolon.toString().trim();
	}

	public ScriptText declarationSQL(ScriptText stScript){
		switch(idbType){
		case DB.ORACLE:{
			stScript.addInLn("CURSOR " + getSQLName() + " IS ");
			stScript.incIndentCount();
			// Only the Oracle form appends FOR UPDATE and a semicolon; the SQL Server select line
			// gets neither.
			stScript.addInLn(getSelectStmt() + " FOR UPDATE ;" );
			stScript.decIndentCount();
			return stScript;
		} // End Oracle-----------------------------------------
				
		case DB.SQL_SERVER:{
			stScript.addInLn("DECLARE " + getSQLName() + " CURSOR");
			stScript.addInLn("FOR");
			stScript.incIndentCount();
			stScript.addInLn(getSelectStmt() );
			stScript.decIndentCount();
			return stScript;
		} // End SQL_SERVER-----------------------------------------
		
		default:
			// DB2 and DB2/NT pass the ScriptObject constructor but land here, so the error shows
			// up only in the generated text.
			return stScript.addErr(this.getClass().getName() + "declarationSQL(stO) - Invalid DBType - " + idbType);
		}
	} // End declarationSQL
	
}
