package com.vallaza.metastudio.script.SQLObject;

import com.vallaza.metastudio.script.ScriptObject;
import com.vallaza.metastudio.script.ScriptText;

/**
 * ScriptVariable<br>
 * 
 * some functionalities:<br>
 * {@link #assignValueSnippet(ScriptText)}<br>
 * {@link #assignValueExpression(ScriptText ,String)}<br>
 * {@link #declarationSQL(ScriptText)}<br>
 * 
 *
 */
public class ScriptVariable extends ScriptObject {

	/**
	 * Stored trimmed. SQL Server output adds the "@" prefix.
	 */
	String sVName	= null;
	/**
	 * int type of ScriptVariable. Constant values {@link DT}
	 * for cross DB variables
	 */
	int iVType		= -1;
	/**
	 * Default value of variable - if value is null, then it is omitted in initialization
	 */
	String sVDefValue= null;
	int iVLen		= -1;
	int iVScale		= -1;							//TODO (Scripting) Exceptions
	
	/**
	 * Concrete type name for current database<br>
	 */
	String sVTypeNameDB = null;
	
	/**
	 * A script variable whose type is one of the predefined constants {@link DT}.<br><br>
	 * 
	 * For {@code DT.OTHER} the default value is used as the database type name.<br>
	 * @param sVarSQL_Name - valid variable name for sql-script creating
	 * @param iVarType - type constant from {@link DT}
	 * @param sVarDefaultValue - default value of the variable
	 * @param iVarLen - length, must not be negative
	 * @param iVarScale - scale, must not be negative for {@code DT.NUMBER}
	 * @param sConsDBType - database type name
	 * @throws Exception 
	 */
	public ScriptVariable(String sVarSQL_Name, int iVarType, String sVarDefaultValue, int iVarLen, int iVarScale, String sConsDBType) throws Exception {
		super(sConsDBType);
		
		sVName = sVarSQL_Name.trim();

		// The length is checked for every type. Zero means no size clause in the declaration.
		if(iVarLen < 0)
			throw new Exception("Invalid length - " + iVarLen);
		iVLen = iVarLen;
		
		if((iVarType == DT.NUMBER) && (iVarScale < 0))
			throw new Exception("Invalid scale - " + iVarScale);

		// NUMBER falls through on purpose: it stores the scale, then shares the common setup.
		// Other types keep the scale at -1.
		switch(iVarType){
		case DT.NUMBER:
			iVScale = iVarScale;
		case DT.INTEGER:
		case DT.BOOLEAN:
		case DT.DATE:
		case DT.CHAR:
		case DT.VARCHAR:
			iVType = iVarType;
			// getTypeNameByDB reads iVType, so iVType must be set first. An unsupported type and
			// database pair makes the constructor throw.
			sVTypeNameDB = this.getTypeNameByDB();
			sVDefValue = sVarDefaultValue;
			break;
			
		case DT.OTHER:
			iVType = iVarType;
			// For OTHER, the default-value argument is the database type name itself. No default
			// is kept, so initalizeSQL writes nothing.
			sVTypeNameDB = sVarDefaultValue;
			sVDefValue = null;
			break;

		default:							//TODO (Scripting) Type checking - exception
			throw new Exception("Invalid Variable Type - " + iVarType);
		}
	}
	
	private String getTypeNameByDB() throws Exception{
		// Supported pairs: INTEGER on Oracle, SQL Server and DB2; NUMBER, CHAR and VARCHAR on
		// Oracle and SQL Server; BOOLEAN and DATE on Oracle only. UDB matches none of them, and
		// every other pair throws.
		switch(iVType){
		case DT.INTEGER:
			switch(idbType){
			case DB.ORACLE:
				return "INTEGER";
			case DB.SQL_SERVER:
			case DB.DB2:
				return "INT";
			default:
				throw new Exception("Invalid DB Type: " + idbType + " for given DataType: " + iVType);
			}
		
		case DT.BOOLEAN:
			switch(idbType){
			case DB.ORACLE:
				return "BOOLEAN";
			default:
				throw new Exception("Invalid DB Type: " + idbType + " for given DataType: " + iVType);
			}
			
		case DT.NUMBER:
			switch(idbType){
			case DB.ORACLE:
				return "NUMBER";
			case DB.SQL_SERVER:
				return "NUMERIC";
			default:
				throw new Exception("Invalid DB Type: " + idbType + " for given DataType: " + iVType);
			}
		
		case DT.CHAR:
			switch(idbType){
			case DB.ORACLE:
			case DB.SQL_SERVER:
				return "CHAR";
			default:
				throw new Exception("Invalid DB Type: " + idbType + " for given DataType: " + iVType);
			}
			
		case DT.VARCHAR:
			switch(idbType){
			case DB.ORACLE:
				return "VARCHAR2";
			case DB.SQL_SERVER:
				return "VARCHAR";
			default:
				throw new Exception("Invalid DB Type: " + idbType + " for given DataType: " + iVType);
			}
			
			
		case DT.DATE:
			switch(idbType){
			case DB.ORACLE:
				return "DATE";
			default:
				throw new Exception("Invalid DB Type: " + idbType + " for given DataType: " + iVType);
			}
			
			
		default:
			throw new Exception("Invalid DB Type: " + idbType + " and invalid DataType: " + iVType);
		}
	}
	
	public ScriptText declarationSQL(ScriptText stScript){
		switch(idbType){
			case DB.ORACLE:{
				stScript.addInd(sVName + " " + sVTypeNameDB);
				break;
			} // End Oracle-----------------------------------------
				
			case DB.SQL_SERVER:{
				stScript.addInd("DECLARE @" + sVName + " " + sVTypeNameDB);
				break;
			} // End SQL_SERVER-----------------------------------------

			case DB.DB2:{
				stScript.addInd("DECLARE " + sVName + " " + sVTypeNameDB);
				break;
			} 
		
			default:
				return stScript.addErr(this.getClass().getName() + "declarationSQL(stO) - Invalid DBType - " + idbType);
		
		}
		
		// The size applies only to VARCHAR, NUMBER and CHAR with a positive length. The scale is
		// added only for NUMBER with a positive scale: length 10 and scale 2 give "(10,2)", scale
		// 0 gives "(10)".
		if(((iVType == DT.VARCHAR) ||(iVType == DT.NUMBER) || (iVType == DT.CHAR)) && iVLen > 0){
			stScript.add("(" + iVLen);
			if(iVType == DT.NUMBER && iVScale > 0)
				stScript.add("," + iVScale);
			stScript.add(")");
		}
			
		// Oracle and DB2 end the declaration with ";", SQL Server with just a newline.
		switch(idbType){
			case DB.ORACLE:
			case DB.DB2:
			stScript.addln(";");
			break;
			
			case DB.SQL_SERVER:
				stScript.addln();
			break;
		
			default:
		}
		
		return stScript;
	}
	
	
	/**
	 * assignValueSnippet - ends with a single space so it can be appended by any parameterized snippet.
	 * For example:
	 * <br> For oracle:
	 * <br> v_1 := ... ;
	 * <br> For SQL Server:
	 * <br> SET @v_1 = ... ;      	 
	 * 
	 * @return
	 */
	public ScriptText assignValueSnippet(ScriptText stScript){
		switch(idbType){
		case DB.ORACLE:
			// The snippet is indented and has no newline. The caller appends the value and the
			// terminator.
			return stScript.addInd(sVName + " := ");

		case DB.SQL_SERVER:
			return stScript.addInd("SET @" + sVName + " = ");
			
		case DB.DB2:
			return stScript.addInd("SET " + sVName + " = ");

		default:
			return stScript.addErr(this.getClass().getName() + "assignValueSnippet(stO) - Invalid DBType - " + idbType); 
		}
	}
		
	/**
	 * 
	 * @param stScript
	 * @param selectPart - select till reaching FROM.
	 * @param restOfSelectTerminatedStmt 
	 * 
	 * @return
	 */
	public ScriptText selectInto(ScriptText stScript, StringBuilder selectPart, StringBuilder restOfSelectTerminatedStmt){
		switch(idbType){
			case DB.ORACLE:
				// Oracle puts INTO between the select list and the rest, giving "SELECT x INTO  v
				// " with the rest on the next line. SQL Server and DB2 instead write "SET @v =
				// SELECT x" and indent the rest.
				stScript.addInd(selectPart).addln(" INTO " + this.accessSQL());
				stScript.addInLn(restOfSelectTerminatedStmt);
				return stScript;

			case DB.SQL_SERVER:
			case DB.DB2:
				this.assignValueSnippet(stScript).addln(selectPart);

				stScript.incIndentCount();
				stScript.addInLn(restOfSelectTerminatedStmt);
				stScript.decIndentCount();
				return stScript;
				
			default:
				stScript.addErr(this.getClass().getName() + " - selectInto(stO, sb, sb) - Invalid DBType - " + idbType);
				
		}
		return stScript;
	}
		
	public ScriptText assignValueExpression(ScriptText stScript, String sValueString){
		// The String overload needs a non-null value, since the StringBuilder constructor throws
		// on null.
		return assignValueExpression(stScript, new StringBuilder(sValueString));
	}
	
	public ScriptText assignValueExpression(ScriptText stScript, StringBuilder sbValueString){
		// A null value writes nothing.
		if(sbValueString == null)
			return stScript;
		
		// Only Oracle produces an assignment. Every other database gets an error line.
		switch(idbType){
			case DB.ORACLE:
				switch(iVType){
					case DT.INTEGER:
	
					case DT.NUMBER:
	
					case DT.BOOLEAN:
						// Blank INTEGER, NUMBER and BOOLEAN values are skipped, while DATE and
						// OTHER are written even when empty.
						if(sbValueString.toString().trim().equals(""))
							return stScript;
						assignValueSnippet(stScript).add(sbValueString);
						break;
	
					case DT.DATE:
	
					case DT.OTHER:				
						assignValueSnippet(stScript).add(sbValueString);
						break;

					case DT.CHAR:
						// Only the exact empty string is skipped, so whitespace is kept and
						// quoted. The value is placed between single quotes unchanged.
						if(sbValueString.toString().equals(""))
							return stScript;
						// CHAR is quoted like VARCHAR
					case DT.VARCHAR:
						assignValueSnippet(stScript).add("'").add(sbValueString).add("'");
						break;
					
					default:
						return stScript;
				}
				
				return stScript.addln(";");
				
			default:
				return stScript.addErr(this.getClass().getName() + "label_Stmt(s) - Invalid DBType - " + idbType);
		}
	}
		
	public ScriptText initalizeSQL(ScriptText stScript){
		// Without a default, no initialization is written.
		if(sVDefValue == null)
			return stScript;
		return assignValueExpression(stScript, sVDefValue);
	}
	
	public String accessSQL(){
		switch(idbType){
		case DB.ORACLE:
		case DB.DB2:
			return " " + sVName + " ";
		case DB.SQL_SERVER:
			return " @" + sVName + " ";
			
		default:
			// For an unknown database this returns an error text instead of a variable reference.
			return this.getClass().getName() + "label_Stmt(s) - Invalid DBType - " + idbType; 
		}
	}

	public String getSQLName() {
		return sVName;
	}

	public int getLength() {
		return iVLen;
	}

	/**
	 * Returns the scale.
	 */
	public int getScale() {
		return iVScale;
	}
	
	public String getTypeName() {
		return sVTypeNameDB;
	}
	
	public int getTypeCode() {
		return iVType;
	}
	
}
