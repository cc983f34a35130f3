/*
 * Masks a column by assigning a fixed SQL expression, the option's first parameter, to the new
 * column value for each row. The constructor also makes one variable for each other column of the
 * rule's table, typed with %TYPE so it matches that column. getRuleProcessDeclarations declares
 * these variables, and getCursorArrayList and getSelectCursorVariables hand them to the caller for
 * its cursor. The setup and cleanup generators emit nothing and return the text they were given.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptMaskOption;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// ----------------------------------------
// ---- CustomSQL Mask Option Type Class Start
// ----------------------------------------
public class CustomSQL
extends ScriptMaskOption 
{
	// ====================================================
	// Common declarations specific section
	// ====================================================
	ArrayList<ScriptVariable> arrListColVars = null;
	
	String sSQL_FunctionCall = null; // stores the string used for masking the information
	
	public CustomSQL(ScriptRule scRuleObj, ModelObject moOptionObject,
			ArrayList<SecureMaskParamValue> paramValues, String consSDBType,
			HashMap<String, ScriptVariable> hmGlobalVariables)	
	throws Exception
	{
		super(scRuleObj, moOptionObject, paramValues, consSDBType, hmGlobalVariables);
		
		sSQL_FunctionCall = arrListStrParamValues.get(0);
		if(sSQL_FunctionCall == null || sSQL_FunctionCall.trim().equals("")) {
			// A missing or blank expression masks every value to NULL.
			sSQL_FunctionCall = "NULL";
		}
		
		// You have to set what parts of the masking rule are required by the option
		// class.
		bHasRunSetup = true;
		bHasRuleSetup = false;
		
		// Holds one variable per column except the masked one, so the initial capacity is an upper
		// bound.
		List<Column> listCols = (scRuleObj.getSecureRule().getSecureTable().getMetaTable().getColumns());
		arrListColVars = new ArrayList<ScriptVariable>(listCols.size());
		
		for(Column colObj : listCols)
		{	
			// The masked column is skipped, matched by its trimmed name.
			if( colObj.getName().trim().equals( getMaskColumnName() ) )
				continue;
			
			// For a column SAL in table EMP this gives EMP.SAL%TYPE, so the variable takes the
			// column's declared type.
			String sColType = getMaskTableName() + "." + colObj.getName().trim() + "%TYPE";
			
			ScriptVariable svObj = new ScriptVariable(colObj.getName(), 120, sColType, 0, 0, consSDBType);
			arrListColVars.add(svObj);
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
		
		for(ScriptVariable svO : arrListColVars)
			svO.declarationSQL(stCurrent);
		
		return stCurrent;
	}
	
	// SETUP
	@Override
	public ScriptText getRuleProcessSetup(ScriptText stNewScriptText)
	{
		return stNewScriptText;
	}
	
	// PROCESS SQL
	@Override
	public ScriptText getRuleProcessSQL(ScriptText stNewScriptText)
	{
		setScriptTextObj(stNewScriptText);
		// This class passes the expression text on unchanged, so it must be SQL that is valid on
		// the right of an assignment.
		ScriptSecureProceduralObject.VS.x_New_Col_Value.assignValueExpression(stCurrent, sSQL_FunctionCall);
		stCurrent.addln();
		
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
		// Matches the bHasRunSetup flag set in the constructor.
		return true;
	}
	@Override
	public boolean hasRuleSetup()
	{
		// Matches the bHasRuleSetup flag set in the constructor.
		return false;
		
	}
	
	// ====================================================
	// Other specific functions
	// ====================================================
	@Override
	public ArrayList<ScriptVariable> getCursorArrayList()
	{
		// Returns the field itself, so a caller that changes the list also changes later
		// declarations and select lists.
		return arrListColVars;
	}
	
	@Override
	public StringBuilder getSelectCursorVariables()
	{
		// Each variable is preceded by ', ' so the result can follow an existing select list. With
		// no other columns the result is empty.
		StringBuilder sbCursorVariables = new StringBuilder("");
		for(ScriptVariable svO : arrListColVars)
			sbCursorVariables.append(", ").append(svO.accessSQL());
		
		return sbCursorVariables;
	}
}
// ----------------------------------------
// ---- CustomSQL Mask Option Type Class End
// ----------------------------------------
