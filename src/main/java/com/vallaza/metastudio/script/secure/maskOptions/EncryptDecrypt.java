/*
 * Masks character columns by XOR-ing each value's bytes with a key through Oracle's UTL_RAW
 * package, so applying the same operation with the same key reverses it. The constructor limits
 * the option to CHAR, VARCHAR and VARCHAR2 columns no longer than VARCHAR_MAXLEN.
 * getRuleProcessDeclarations declares the key variable, and getRuleProcessSetup emits a loop that
 * lengthens the key by repeating the getDUMMY_ENC_DEC_KEY() text until it covers the column
 * length. getRuleProcessSQL then XORs each value with a key prefix of the same length; the run
 * setup and cleanup generators emit nothing.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptMaskOption;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.util.ArrayList;
import java.util.HashMap;

// ----------------------------------------
// ---- EncryptDecrypt Mask Option Type Class Start
// ----------------------------------------
public class EncryptDecrypt
extends ScriptMaskOption
{
	// ====================================================
	// Global variable section
	// ====================================================
	// Used for the Encrypt/Decrypt routine
	static final String ENC_DEC_KEY_VARNAME = "keyEncDec";
	/**
	 * Caps both the column length the constructor accepts and the key length built in
	 * getRuleProcessSetup.
	 */
	final static int VARCHAR_MAXLEN = 4000;
	
	ScriptVariable svEncDecKey = new ScriptVariable(ENC_DEC_KEY_VARNAME, 105, 
																	getDUMMY_ENC_DEC_KEY(), VARCHAR_MAXLEN, 0, getDBStringName());
	
	public EncryptDecrypt(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> paramValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables) 
	throws Exception
	{
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);
		
		// Only character types are accepted, because the XOR result is cast back to VARCHAR2.
		if(!getMaskColumnDataType().equals("CHAR") &&
			!getMaskColumnDataType().equals("VARCHAR") && 
				!getMaskColumnDataType().equals("VARCHAR2")) {
			throw new Exception( "Can only encrypt/decrypt data of type char and varchar." );
		}
		// Keeps the field no longer than the key can grow, so the exit length of the key loop
		// stays within the cap.
		if(getMaskColFieldLen() > VARCHAR_MAXLEN) {
			throw new Exception( "Can only encrypt/decrypt fields with length < " + VARCHAR_MAXLEN + "." );
		}
	}
	
	// ====================================================
	// RUN SETUP SECTION FUNCTIONS
	// ====================================================
	@Override
	public ScriptText getRunSetupSQL(ScriptText stNewScriptText)
	{
		return stNewScriptText;
	}
	
	// ====================================================
	// Set of functions pertaining to RULE SETUP SECTION
	// of a particular masking rule
	// ====================================================
	// SETUP
	@Override
	public ScriptText getRuleSetupSQL(ScriptText stNewScriptText)
	{
		return stNewScriptText;
	}
	
	// ====================================================
	// RULE PROCESS SQL SECTION FUNCTIONS
	// ====================================================
	// PROCESS DECLARATIONS
	@Override
	public ScriptText getRuleProcessDeclarations(ScriptText stNewScriptText)
	{
		setScriptTextObj(stNewScriptText);
		
		svEncDecKey.declarationSQL( stCurrent );
		return stCurrent;
	}
	
	// SETUP
	@Override
	public ScriptText getRuleProcessSetup(ScriptText stNewScriptText)
	{
		setScriptTextObj(stNewScriptText);
		
		// Generate the key
		stCurrent.addInLn("LOOP");
		stCurrent.incIndentCount();
		
		// The loop exits once the key is at least as long as the column, so every value can take a
		// key prefix of its own length.
		stCurrent.addInd("EXIT WHEN length(").add( svEncDecKey.accessSQL() ).add(") >= ").add( getMaskColFieldLen() ).addln(";");
		stCurrent.addln();
		
		StringBuilder sbConcatExpr = new StringBuilder( svEncDecKey.accessSQL() ).append(" || ");
		
		// n_Tmp holds the current key length for the cap test below.
		n_Tmp.assignValueExpression(stCurrent, "length(" + svEncDecKey.accessSQL() + ")");
		// If a full copy would pass VARCHAR_MAXLEN, only enough characters are appended to reach
		// it: with a key of 3990 characters and a 20-character piece, 10 are added for a length of
		// 4000.
		if_stmt( new StringBuilder( n_Tmp.accessSQL() ).append(" + length('").append( getDUMMY_ENC_DEC_KEY() ).append("') > ").append( VARCHAR_MAXLEN ).toString() );
		
		// assignValueSnippet begins the assignment and the next line supplies its right-hand side.
		svEncDecKey.assignValueSnippet( stCurrent );
		
		stCurrent.addln(sbConcatExpr.toString() + "substr('" + getDUMMY_ENC_DEC_KEY() + "', 1, " + VARCHAR_MAXLEN + " - " + n_Tmp.accessSQL() +");");
		else_stmt();
		svEncDecKey.assignValueSnippet( stCurrent );
		stCurrent.addln(sbConcatExpr.toString() + "'" + getDUMMY_ENC_DEC_KEY() + "';");
		endif_stmt();
		
		stCurrent.decIndentCount();
		stCurrent.addInLn("END LOOP;");
				
		return stCurrent;
	}
	
	// PROCESS SQL
	@Override
	public ScriptText getRuleProcessSQL(ScriptText stNewScriptText)
	{
		setScriptTextObj(stNewScriptText);
		// A NULL value stays NULL, since there are no bytes to XOR.
		if_stmt( ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL() + " IS NULL" );
		
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, "NULL");
		
		else_stmt();
		StringBuilder sbSymmExpr = new StringBuilder();
		// Casts the value and a key prefix of equal length to RAW, XORs them byte by byte and
		// casts the result back to VARCHAR2.
		sbSymmExpr.append("UTL_RAW.CAST_TO_VARCHAR2( UTL_RAW.BIT_XOR ( UTL_RAW.CAST_TO_RAW( ");
		sbSymmExpr.append( ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL() );
		sbSymmExpr.append(") , UTL_RAW.CAST_TO_RAW( SUBSTR( ");
		sbSymmExpr.append( svEncDecKey.accessSQL() ).append(", 1, LENGTH(").append( ScriptSecureProceduralObject.VS.x_Orig_Col_Value.accessSQL() ).append(") ) ) ) )");
	
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sbSymmExpr);
		
		endif_stmt();
			
		return stCurrent;
	}

	// ====================================================
	// RULE CLEANUP SECTION FUNCITONS
	// ====================================================
	@Override
	public ScriptText getRuleCleanupSQL(ScriptText stNewScriptText)
	{
		return stNewScriptText;
	}
	
	// ====================================================
	// Set of functions pertaining to RUN CLEANUP SECTION of
	// the script
	// ====================================================
	@Override
	public ScriptText getRunCleanupSQL(ScriptText stNewScriptText)
	{
		return stNewScriptText;
	}
	
	// ====================================================
	// Whether has setup sections
	// ====================================================
	@Override
	public boolean hasRunSetup()
	{
		return false;
	}
	@Override
	public boolean hasRuleSetup() 
	{
		return true;
	}

	// ====================================================
	// Other specific functions
	// ====================================================
	@Override
	public ArrayList<ScriptVariable> getCursorArrayList()
	{
		// No extra cursor variables are needed; callers receive null rather than an empty list.
		return null;
	}
	
	@Override
	public StringBuilder getSelectCursorVariables()
	{
		// Adds nothing to the cursor select list.
		return new StringBuilder("");
	}
}
// ----------------------------------------
// ---- EncryptDecrypt Mask Option Type Class End
// ----------------------------------------
