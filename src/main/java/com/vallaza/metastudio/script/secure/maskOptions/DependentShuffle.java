/*
 * Generates the database script for a dependent shuffle mask, in which replacement values for the
 * masked column come only from rows that share the same values in one to four dependent columns.
 * The constructor reads the dependent column names and builds the cursor and the procedural
 * variables. getRunSetupSQL copies the source rows into a temporary ordering table, gives each row
 * a random position within its group, and records each group's row count in a second temporary
 * table. For each masked row, getRuleProcessSQL looks up the group's next position, reads the
 * value stored there, and advances that group's counter. getRunCleanupSQL truncates and drops both
 * temporary tables.
 */
package com.vallaza.metastudio.script.secure.maskOptions;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.script.SQLObject.ScriptCursor;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.secure.ScriptMaskOption;
import com.vallaza.metastudio.script.secure.ScriptRule;
import com.vallaza.metastudio.script.secure.ScriptSecureProceduralObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DependentShuffle extends ScriptMaskOption {
	/**
	 * Name of the cursor declared in the run-setup block. scMapRowNumInsert walks the ordering
	 * table in group-then-random order so that each row can be given its position.
	 */
	final String CUR_NAME = "cur_dshf_MRN";
	ScriptCursor scMapRowNumInsert;

	// Table names as they will exist on the database during script execution
	String sTmpOrderTableName = null;
	String sTmpMapCountTableName = null;
	
	// These indexes are created on global temp tables, not on permanent tables,
	// and are dropped with those tables at run cleanup
	String sTmpRndNumDSIndexName = null;
	String sTmpRowNumDSIndexName = null;
	String sTmpMapCountIndexName = null;

	// The Dependent columns for this option.
	String sMaskColName1 = null;
	String sMaskColName2 = null;
	String sMaskColName3 = null;
	String sMaskColName4 = null;


	/**
	 * Names of the procedural variables declared in the generated blocks. They must not clash with
	 * other variables declared in the same block.
	 */
	final String N_TMP_RAND_NUM = "i_t_rnd_num";
	final String I_TMP_MAP_ROW_NUM = "i_t_mrow";
	final String I_MAP_COUNTER = "i_m_count";

	/**
	 * The new map column variables hold the dependent values of the row just fetched. In run setup
	 * the ordering cursor fills them; during rule processing the mask cursor fills them through
	 * getCursorArrayList.
	 */
	final String X_NEW_MAP_COL1 = "x_new_mc1";
	final String X_NEW_MAP_COL2 = "x_new_mc2";
	final String X_NEW_MAP_COL3 = "x_new_mc3";
	final String X_NEW_MAP_COL4 = "x_new_mc4";

	/**
	 * The previous map column variables hold the dependent values of the last fetched row. They
	 * are only used in run setup, to detect where one group ends and the next begins.
	 */
	final String X_PREV_MAP_COL1 = "x_prev_mc1";
	final String X_PREV_MAP_COL2 = "x_prev_mc2";
	final String X_PREV_MAP_COL3 = "x_prev_mc3";
	final String X_PREV_MAP_COL4 = "x_prev_mc4";
	
	ScriptVariable svN_Tmp_RandNum;

	/**
	 * In run setup this receives the fetched map_rownum. In rule processing it holds the group's
	 * current position, which is read from cur_mcount and then incremented.
	 */
	ScriptVariable svI_Tmp_Map_RowNum;

	/**
	 * Counts rows within the current group during run setup. It is reset to 0 whenever a group
	 * changes, so it is both the next row's position and the finished group's size.
	 */
	ScriptVariable svI_Map_Counter;

	ScriptVariable svX_NewMapCol1;
	ScriptVariable svX_NewMapCol2;
	ScriptVariable svX_NewMapCol3;
	ScriptVariable svX_NewMapCol4;

	ScriptVariable svX_PrevMapCol1;
	ScriptVariable svX_PrevMapCol2;
	ScriptVariable svX_PrevMapCol3;
	ScriptVariable svX_PrevMapCol4;
	

	/**
	 * Parameter values 0 to 3 are the four dependent column names, and at least one must be
	 * non-blank. All SQL text and variables are built here once and reused by the getters, so the
	 * parameter list must have at least four entries.
	 */
	public DependentShuffle(ScriptRule scRuleObj, ModelObject moOptionObject, ArrayList<SecureMaskParamValue> arrListParameterValues, String consSDBType, HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception {
		super(scRuleObj, moOptionObject, arrListParameterValues, consSDBType, hmGlobalVariables);
		bHasRunSetup = true;
		bHasRuleSetup = true;

		// Set temp table names
		sTmpOrderTableName = "XSdshfDSDUMMY_JOB_ID_" + getRuleOrderNum();
		// Every temporary object name ends with the rule order number, so two dependent shuffles
		// in the same run create distinct tables and indexes.
		sTmpMapCountTableName = "XSdshfMCDUMMY_JOB_ID_" + getRuleOrderNum();
		sTmpRndNumDSIndexName = "XSIdshfRNDDUMMY_JOB_ID_" + getRuleOrderNum();
		sTmpRowNumDSIndexName = "XSIdshfROWDUMMY_JOB_ID_" + getRuleOrderNum();
		sTmpMapCountIndexName = "XSIdshfMCNTDUMMY_JOB_ID_" + getRuleOrderNum();

		// Get the Dependent Columns for this option
		sMaskColName1 = arrListStrParamValues.get(0);
		// A null or whitespace-only name becomes null, and null is what every later branch tests
		// to leave that column out of all generated SQL. Non-blank names are trimmed before they
		// are spliced into SQL.
		if (sMaskColName1 == null || sMaskColName1.trim().equals("")) {
			sMaskColName1 = null;
		} else {
			sMaskColName1 = sMaskColName1.trim();
		}

		sMaskColName2 = arrListStrParamValues.get(1);
		if (sMaskColName2 == null || sMaskColName2.trim().equals("")) {
			sMaskColName2 = null;
		} else {
			sMaskColName2 = sMaskColName2.trim();
		}

		sMaskColName3 = arrListStrParamValues.get(2);
		if (sMaskColName3 == null || sMaskColName3.trim().equals("")) {
			sMaskColName3 = null;
		} else {
			sMaskColName3 = sMaskColName3.trim();
		}

		sMaskColName4 = arrListStrParamValues.get(3);
		if (sMaskColName4 == null || sMaskColName4.trim().equals("")) {
			sMaskColName4 = null;
		} else {
			sMaskColName4 = sMaskColName4.trim();
		}


		// With no dependent column there would be no grouping columns, and the generated WHERE
		// clauses and index column lists would be empty.
		if (sMaskColName1 == null && sMaskColName2 == null && sMaskColName3 == null && sMaskColName4 == null) {
			throw new Exception("All Dependent Columns are empty. Can not create a dependent Shuffle.");
		}

		//Create cursor for looping over Tmp Ordering Table to get Relative RowNum
		//select mc1, ..., mc4, rand_num, map_rownum from tmpordering order by mc1, ..., mc4, rand_num;
		StringBuilder sbSelStmtWOsc = new StringBuilder("SELECT ");
		// The select list order (map columns, rand_num, map_rownum) must match the variable list
		// built in getRunSetupSQL, because fetched values are bound by position.
		if (sMaskColName1 != null) {
			sbSelStmtWOsc.append("map_col1, ");
		}
		if (sMaskColName2 != null) {
			sbSelStmtWOsc.append("map_col2, ");
		}
		if (sMaskColName3 != null) {
			sbSelStmtWOsc.append("map_col3, ");
		}
		if (sMaskColName4 != null) {
			sbSelStmtWOsc.append("map_col4, ");
		}
		sbSelStmtWOsc.append("rand_num, ");
		sbSelStmtWOsc.append("map_rownum");

		sbSelStmtWOsc.append(" FROM ").append(getTmpOrderingTableName());

		// Sorting by the map columns first keeps each group's rows contiguous, which the change
		// test in run setup relies on. Sorting by rand_num second gives a random order inside each
		// group.
		sbSelStmtWOsc.append(" ORDER BY ");
		if (sMaskColName1 != null) {
			sbSelStmtWOsc.append("map_col1, ");
		}
		if (sMaskColName2 != null) {
			sbSelStmtWOsc.append("map_col2, ");
		}
		if (sMaskColName3 != null) {
			sbSelStmtWOsc.append("map_col3, ");
		}
		if (sMaskColName4 != null) {
			sbSelStmtWOsc.append("map_col4, ");
		}
		sbSelStmtWOsc.append("rand_num");
		scMapRowNumInsert =
		new ScriptCursor(CUR_NAME, sbSelStmtWOsc, consSDBType);

		/* Declare variables for this option */

		if (sMaskColName1 != null) {
			//Map col1
			String sMapColType1 = getMaskTableName() + "." + sMaskColName1 + "%TYPE";
			// Anchoring the type to the mask table column with %TYPE lets the variable hold the
			// dependent column's values with their original type. Previous and new variables share
			// the same type so they can be compared and assigned.
			svX_PrevMapCol1 =
			new ScriptVariable(
			X_PREV_MAP_COL1,
			120,
			sMapColType1,
			0,
			0,
			consSDBType);

			svX_NewMapCol1 =
			new ScriptVariable(
			X_NEW_MAP_COL1,
			120,
			sMapColType1,
			0,
			0,
			consSDBType);
		}

		if (sMaskColName2 != null) {
			// map col2
			String sMapColType2 = getMaskTableName() + "." + sMaskColName2 + "%TYPE";
			svX_PrevMapCol2 =
			new ScriptVariable(
			X_PREV_MAP_COL2,
			120,
			sMapColType2,
			0,
			0,
			consSDBType);

			svX_NewMapCol2 =
			new ScriptVariable(
			X_NEW_MAP_COL2,
			120,
			sMapColType2,
			0,
			0,
			consSDBType);
		}
	
		if (sMaskColName3 != null) {
			// map col3
			String sMapColType3 = getMaskTableName() + "." + sMaskColName3 + "%TYPE";
			svX_PrevMapCol3 =
			new ScriptVariable(
			X_PREV_MAP_COL3,
			120,
			sMapColType3,
			0,
			0,
			consSDBType);

			svX_NewMapCol3 =
			new ScriptVariable(
			X_NEW_MAP_COL3,
			120,
			sMapColType3,
			0,
			0,
			consSDBType);
		}

		if (sMaskColName4 != null) {
			// map col4
			String sMapColType4 = getMaskTableName() + "." + sMaskColName4 + "%TYPE";
			svX_PrevMapCol4 =
			new ScriptVariable(
			X_PREV_MAP_COL4,
			120,
			sMapColType4,
			0,
			0,
			consSDBType);

			svX_NewMapCol4 =
			new ScriptVariable(
			X_NEW_MAP_COL4,
			120,
			sMapColType4,
			0,
			0,
			consSDBType);
		}

		//rand_num
		svN_Tmp_RandNum =
		new ScriptVariable(
		N_TMP_RAND_NUM,
		101,
		"0",
		12,
		10,
		consSDBType);

		////////////////////
		// TMP_MAP_ROW_NUM
		svI_Tmp_Map_RowNum =
		new ScriptVariable(
		I_TMP_MAP_ROW_NUM,
		100,
		"0",
		0,
		0,
		consSDBType);
		
		////////////////////
		// Map_Counter
		svI_Map_Counter =
		new ScriptVariable(
		I_MAP_COUNTER,
		100,
		"0",
		0,
		0,
		consSDBType);

	}

	/**
	 * These getters are the only readers of the name fields, so every generated statement names
	 * the same objects.
	 */
	protected String getTmpOrderingTableName() {
		return sTmpOrderTableName;
	}

	protected String getTmpMapCountTableName() {
		return sTmpMapCountTableName;
	}

	protected String getTmpRndDSIndexName() {
		return sTmpRndNumDSIndexName;
	}

	protected String getTmpRowDSIndexName() {
		return sTmpRowNumDSIndexName;
	}

	protected String getTmpMapCountIndexName() {
		return sTmpMapCountIndexName;
	}

	// Differs test that also treats a change to or from NULL as a difference.
	private String hasMapColChangedSQL(ScriptVariable svPrev, ScriptVariable svNew) {
		String sPrev = svPrev.accessSQL();
		String sNew = svNew.accessSQL();
		// On its own, <> yields NULL when either side is NULL, which an IF treats as not true. The
		// two IS NULL clauses make a switch between NULL and a value count as a change.
		return "(" + sPrev + " <> " + sNew
		+ " OR (" + sPrev + " IS NULL AND " + sNew + " IS NOT NULL)"
		+ " OR (" + sPrev + " IS NOT NULL AND " + sNew + " IS NULL))";
	}

	// Equality test that also matches NULL to NULL, so a NULL group finds its own rows.
	private String mapColMatchSQL(String sCol, ScriptVariable svNew) {
		String sNew = svNew.accessSQL();
		// A plain = would never match NULL, so rows whose dependent value is NULL would find
		// neither their count row nor their ordering rows.
		return "(" + sCol + " = " + sNew + " OR (" + sCol + " IS NULL AND " + sNew + " IS NULL))";
	}

	/**
	 * Each statement gets its own blockExec, so every TRUNCATE and DROP runs as a separate
	 * execution. Both tables use ON COMMIT PRESERVE ROWS, and Oracle will not drop a global
	 * temporary table while a session still holds rows in it, so each truncate comes before its
	 * drop.
	 */
	protected ScriptText dropTmpDepShfTableIndexesBlockExec() {
		stCurrent
		.addInLn("TRUNCATE TABLE " + getTmpOrderingTableName() + ";");
		blockExec();
		stCurrent
		.addInLn("DROP TABLE " + getTmpOrderingTableName() + ";");
		blockExec();
		stCurrent
		.addInLn("TRUNCATE TABLE " + getTmpMapCountTableName() + ";");
		blockExec();
		stCurrent
		.addInLn("DROP TABLE " + getTmpMapCountTableName() + ";");
		blockExec();
		return stCurrent;
	}

	@Override
	public boolean hasRunSetup() {
		//Yes this option does amount to a run setup
		return true;
	}

	/**
	 * Must run before any rule processing: it creates and fills both temporary tables that
	 * getRuleProcessSQL queries. Every statement is run with blockExec, and the numbering loop
	 * runs as one declared block.
	 */
	@Override
	public ScriptText getRunSetupSQL(ScriptText stNewScriptText) {
		setScriptTextObj(stNewScriptText);

		//Create Shuffling Temporary Table
		stCurrent.addInLn(
		"CREATE GLOBAL TEMPORARY TABLE "
		+ getTmpOrderingTableName());

		stCurrent.incIndentCount();

		// keep the rows across commits
		stCurrent.addInLn("ON COMMIT PRESERVE ROWS");

		// Selecting from the mask table with WHERE 1 = 2 creates an empty table whose map columns
		// and mask_cname take their types from the source columns.
		stCurrent.addInd("AS SELECT ");

		if (sMaskColName1 != null) {
			stCurrent.add(sMaskColName1).add(" AS map_col1, ");
		}

		if (sMaskColName2 != null) {
			stCurrent.add(sMaskColName2).add(" AS map_col2, ");
		}
		if (sMaskColName3 != null) {
			stCurrent.add(sMaskColName3).add(" AS map_col3, ");
		}
		if (sMaskColName4 != null) {
			stCurrent.add(sMaskColName4).add(" AS map_col4, ");
		}

		// rand_num gives each row its random sort key. The cursor and the first index order rows
		// by it within a group.
		stCurrent
		.add(randFN() + " AS " + "rand_num" + ", ");
		// map_rownum starts at 0 for every row and is overwritten by the numbering loop below.
		stCurrent.add("0 AS map_rownum, ");

		// mask_cname keeps the original masked column value. These stored values are what
		// getRuleProcessSQL hands out as replacements.
		stCurrent
		.addln(getMaskColumnName() + " AS " + "mask_cname");

		stCurrent.addInLn("FROM " + getMaskTableName());
		stCurrent.addInLn("WHERE 1 = 2;");

		stCurrent.decIndentCount();

		blockExec();

		//ordering by mc1, ..., mc4, rand_num
		stCurrent.addInLn(
		"CREATE INDEX " + getTmpRndDSIndexName() + " ON " + getTmpOrderingTableName());
		stCurrent.incIndentCount();
		stCurrent.addInd("(");
		if (sMaskColName1 != null) {
			stCurrent.add("map_col1, ");
		}
		if (sMaskColName2 != null) {
			stCurrent.add("map_col2, ");
		}
		if (sMaskColName3 != null) {
			stCurrent.add("map_col3, ");
		}
		if (sMaskColName4 != null) {
			stCurrent.add("map_col4, ");
		}
		// This index matches the cursor's ORDER BY column for column.
		stCurrent.addln("rand_num ASC);");
		stCurrent.decIndentCount();
		blockExec();

		//ordering by mc1, ..., mc4, map_rownum
		stCurrent.addInLn(
		"CREATE INDEX " + getTmpRowDSIndexName() + " ON " + getTmpOrderingTableName());
		stCurrent.incIndentCount();
		stCurrent.addInd("(");
		if (sMaskColName1 != null) {
			stCurrent.add("map_col1, ");
		}
		if (sMaskColName2 != null) {
			stCurrent.add("map_col2, ");
		}
		if (sMaskColName3 != null) {
			stCurrent.add("map_col3, ");
		}
		if (sMaskColName4 != null) {
			stCurrent.add("map_col4, ");
		}
		// This index serves the rule-process lookup by group plus map_rownum.
		stCurrent.addln("map_rownum ASC);");
		stCurrent.decIndentCount();

		blockExec();

		//Populate Shuffling Temporary Table

		stCurrent.addInLn("INSERT INTO " + getTmpOrderingTableName());

		stCurrent.incIndentCount();
		stCurrent.addInd("SELECT ");

		if (sMaskColName1 != null) {
			stCurrent.add(sMaskColName1).add(" AS map_col1, ");
		}
		if (sMaskColName2 != null) {
			stCurrent.add(sMaskColName2).add(" AS map_col2, ");
		}
		if (sMaskColName3 != null) {
			stCurrent.add(sMaskColName3).add(" AS map_col3, ");
		}
		if (sMaskColName4 != null) {
			stCurrent.add(sMaskColName4).add(" AS map_col4, ");
		}
		stCurrent
		.add(randFN() + " AS " + "rand_num" + ", ");
		stCurrent.add("0 AS map_rownum, ");
		stCurrent
		.addln(getMaskColumnName() + " AS " + "mask_cname");

		stCurrent.addInd("FROM " + getMaskTableName());

		//If a qualifier was passed put it in.
		if (getSRowQualifier() != null) {
			// With a qualifier, only qualifying rows enter the ordering table, so only their
			// values can be used as replacements.
			stCurrent.addln().addInd("WHERE ").add(getSRowQualifier());
		}
		stCurrent.addln(";");
		stCurrent.decIndentCount();

		// The insert is committed before the PL block runs. Its rows survive the commit because of
		// ON COMMIT PRESERVE ROWS.
		commitEndOfDML();
		blockExec();

		//Create Final Map Counter
		stCurrent.addInLn(
		"CREATE GLOBAL TEMPORARY TABLE "
		+ getTmpMapCountTableName());

		stCurrent.incIndentCount();

		// keep the rows across commits
		stCurrent.addInLn("ON COMMIT PRESERVE ROWS");

		// The map count table has one row per group. cur_mcount is the next position to hand out
		// in that group, and fin_mcount is the group's size.
		stCurrent.addInd("AS SELECT ");

		if (sMaskColName1 != null) {
			stCurrent.add(sMaskColName1).add(" AS map_col1, ");
		}

		if (sMaskColName2 != null) {
			stCurrent.add(sMaskColName2).add(" AS map_col2, ");
		}
		if (sMaskColName3 != null) {
			stCurrent.add(sMaskColName3).add(" AS map_col3, ");
		}
		if (sMaskColName4 != null) {
			stCurrent.add(sMaskColName4).add(" AS map_col4, ");
		}
		
		stCurrent.add("0 AS cur_mcount, "); // cur max map_count for the set
		stCurrent.addln("0 AS fin_mcount"); // final map_count for the set

		stCurrent.addInLn("FROM " + getMaskTableName());
		stCurrent.addInLn("WHERE 1 = 2;");

		stCurrent.decIndentCount();

		blockExec();

		//ordering by mc1, ..., mc4
		stCurrent.addInLn(
		"CREATE INDEX " + getTmpMapCountIndexName() + " ON " + getTmpMapCountTableName());
		stCurrent.incIndentCount();
		stCurrent.addInd("(");
		
		// Unlike the other column lists, nothing follows the last column here, so commas go only
		// between columns. The flag marks whether a column has already been written.
		boolean bIsFirstNonNullCol = true;

		if (sMaskColName1 != null) {
			bIsFirstNonNullCol = false;
			stCurrent.add("map_col1");
		}

		if (sMaskColName2 != null) {
			if (!bIsFirstNonNullCol) {
				stCurrent.add(", ");
			} else {
				bIsFirstNonNullCol = false;
			}
			stCurrent.add("map_col2");
		}

		if (sMaskColName3 != null) {
			if (!bIsFirstNonNullCol) {
				stCurrent.add(", ");
			} else {
				bIsFirstNonNullCol = false;
			}
			stCurrent.add("map_col3");
		}

		if (sMaskColName4 != null) {
			if (!bIsFirstNonNullCol) {
				stCurrent.add(", ");
			}
			stCurrent.add("map_col4");
		}
		
		stCurrent.addln(");");
		stCurrent.decIndentCount();
		blockExec();

		// Everything from here to blockEnd forms one procedural block that numbers the ordering
		// rows and fills the map count table.
		blockDeclare();

		/* Declare variables for this option */

		if (sMaskColName1 != null) {
			svX_PrevMapCol1.declarationSQL(stCurrent);
			svX_NewMapCol1.declarationSQL(stCurrent);
		}
		if (sMaskColName2 != null) {
			svX_PrevMapCol2.declarationSQL(stCurrent);
			svX_NewMapCol2.declarationSQL(stCurrent);
		}
		if (sMaskColName3 != null) {
			svX_PrevMapCol3.declarationSQL(stCurrent);
			svX_NewMapCol3.declarationSQL(stCurrent);
		}
		if (sMaskColName4 != null) {
			svX_PrevMapCol4.declarationSQL(stCurrent);
			svX_NewMapCol4.declarationSQL(stCurrent);
		}
		
		// i_Current_Row_Num is a shared variable from ScriptSecureProceduralObject.VS. Here it
		// only counts fetched rows so that the first row can be told apart.
		ScriptSecureProceduralObject.VS.i_Current_Row_Num.declarationSQL(stCurrent); 

		////////////////
		//n_Tmp_Rand_Num
		svN_Tmp_RandNum.declarationSQL(stCurrent);
		
		svI_Map_Counter.declarationSQL(stCurrent);
		svI_Tmp_Map_RowNum.declarationSQL(stCurrent);
		
		scMapRowNumInsert.declarationSQL(stCurrent);

		blockBegin();

		/* Initialize variables for this option */

		////////////////
		// map_counter
		svI_Map_Counter.initalizeSQL(stCurrent);
		
		// Starting the row count at 0 makes the change test false on the first fetch, when the
		// previous map variables hold nothing yet.
		ScriptSecureProceduralObject.VS.i_Current_Row_Num.assignValueExpression(stCurrent, "0");
		////////////////////
		
		ArrayList<ScriptVariable> arrListMapCountProcess = new ArrayList<ScriptVariable>();
		// The variable list must follow the cursor's select list order exactly: map columns, then
		// rand_num, then map_rownum.
		if (sMaskColName1 != null) {
			arrListMapCountProcess.add(svX_NewMapCol1);
		}
		if (sMaskColName2 != null) {
			arrListMapCountProcess.add(svX_NewMapCol2);
		}
		if (sMaskColName3 != null) {
			arrListMapCountProcess.add(svX_NewMapCol3);
		}
		if (sMaskColName4 != null) {
			arrListMapCountProcess.add(svX_NewMapCol4);
		}
		
		arrListMapCountProcess.add(svN_Tmp_RandNum); //rand_num
		arrListMapCountProcess.add(svI_Tmp_Map_RowNum); //map_rownum

		// The statements generated from here until closeCursorLoopCommitCloseCursor form the loop
		// body, which runs once per fetched row.
		openCursorAndLoop(scMapRowNumInsert, arrListMapCountProcess);

		// start main_body_of_cursor
		
		//Check if Map Columns have changed
		boolean bIsFirstComparator = true;
		// The body runs on the first row of each group except the first group. Example with one
		// dependent column fetching A, A, B: the row count is 0 on the first A, the second A
		// matches, and at B the test is true, so A is flushed with size 2 and the counter is
		// reset.
		StringBuilder sbHasMapSetChanged = new StringBuilder(ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL())
		.append(" > 0 AND (");
		if (sMaskColName1 != null) {
			sbHasMapSetChanged.append(hasMapColChangedSQL(svX_PrevMapCol1, svX_NewMapCol1));
			bIsFirstComparator = false;
		}
		if (sMaskColName2 != null) {
			if (bIsFirstComparator) {
				bIsFirstComparator = false;
			} else {
				sbHasMapSetChanged.append(" OR ");
			}
			sbHasMapSetChanged.append(hasMapColChangedSQL(svX_PrevMapCol2, svX_NewMapCol2));
		}
		if (sMaskColName3 != null) {
			if (bIsFirstComparator) {
				bIsFirstComparator = false;
			} else {
				sbHasMapSetChanged.append(" OR ");
			}
			sbHasMapSetChanged.append(hasMapColChangedSQL(svX_PrevMapCol3, svX_NewMapCol3));
		}
		if (sMaskColName4 != null) {
			if (bIsFirstComparator) {
				bIsFirstComparator = false;
			} else {
				sbHasMapSetChanged.append(" OR ");
			}
			sbHasMapSetChanged.append(hasMapColChangedSQL(svX_PrevMapCol4, svX_NewMapCol4));
		}
		sbHasMapSetChanged.append(")");
		
		
		// On a group change, the finished group is written to the map count table before the
		// counter is reset, so the flushed size is the finished group's row count.
		if_stmt(sbHasMapSetChanged);
			
			//Insert Old Map & max map_count in the Tmp Map Counter Table
			stCurrent.addInd("INSERT INTO ")
				.add(getTmpMapCountTableName()).add("(");

			if (sMaskColName1 != null) {
				stCurrent.add("map_col1, ");
			}
			if (sMaskColName2 != null) {
				stCurrent.add("map_col2, ");
			}
			if (sMaskColName3 != null) {
				stCurrent.add("map_col3, ");
			}
			if (sMaskColName4 != null) {
				stCurrent.add("map_col4, ");
			}
			stCurrent.add("cur_mcount, ");
			stCurrent.addln("fin_mcount)");
			stCurrent.addInd("VALUES (");
			
			if (sMaskColName1 != null) {
				stCurrent.add(svX_PrevMapCol1.accessSQL()).add(", ");
			}
			if (sMaskColName2 != null) {
				stCurrent.add(svX_PrevMapCol2.accessSQL()).add(", ");
			}
			if (sMaskColName3 != null) {
				stCurrent.add(svX_PrevMapCol3.accessSQL()).add(", ");
			}
			if (sMaskColName4 != null) {
				stCurrent.add(svX_PrevMapCol4.accessSQL()).add(", ");
			}
			// cur_mcount starts at 0 so the group's first masked row takes position 0. fin_mcount
			// is the counter, which at this point equals the number of rows in the finished group.
			stCurrent.add("0, "); // cur_mcount
			stCurrent.add(svI_Map_Counter.accessSQL()).addln(");");
			
			
			//Reset Map Counter
			svI_Map_Counter.assignValueExpression(stCurrent, "0");
			// The counter is reset inside the IF before the map_rownum update below, so the first
			// row of a new group gets position 0.
			endif_stmt();
			
			stCurrent.addln();
			
			//Update Map Row Num
			//Update Tmp_Ordering_Table SET map_rownum = Map_Counter
			StringBuilder sbUpdateAndSetPartStmt = new StringBuilder("UPDATE ")
			.append(getTmpOrderingTableName())
			.append(" SET ")
			.append("map_rownum").append(" = ").append(svI_Map_Counter.accessSQL());
			// Stores the counter in the fetched row's map_rownum, giving the row its 0-based
			// position within its group. In the A, A, B example the positions are 0, 1, 0.
			updateWithCurrent(scMapRowNumInsert, sbUpdateAndSetPartStmt);

			//Update Previous Map
			stCurrent.addln();
			// The current values become the previous values only after the change test and the
			// update, so the next fetch compares against this row.
			if (sMaskColName1 != null) {
				svX_PrevMapCol1.assignValueExpression(stCurrent, svX_NewMapCol1.accessSQL()); // prevmaps (map_cols)
			}
			if (sMaskColName2 != null) {
				svX_PrevMapCol2.assignValueExpression(stCurrent, svX_NewMapCol2.accessSQL()); // prevmaps (map_cols)
			}
			if (sMaskColName3 != null) {
				svX_PrevMapCol3.assignValueExpression(stCurrent, svX_NewMapCol3.accessSQL()); // prevmaps (map_cols)
			}
			if (sMaskColName4 != null) {
				svX_PrevMapCol4.assignValueExpression(stCurrent, svX_NewMapCol4.accessSQL()); // prevmaps (map_cols)
			}

			//Increment Map_Counter
			svI_Map_Counter.assignValueExpression(stCurrent, svI_Map_Counter.accessSQL() + " + 1");	
			
			//Increment the Current Row_Num
			ScriptSecureProceduralObject.VS.i_Current_Row_Num.assignValueExpression(stCurrent,
			ScriptSecureProceduralObject.VS.i_Current_Row_Num.accessSQL() + " + 1");
		
		// Ends the per-row loop, commits the map_rownum updates, and closes the cursor.
		closeCursorLoopCommitCloseCursor(scMapRowNumInsert ,arrListMapCountProcess);

		//Insert Final (max) Map_counter associated with the Final sequence of the ordering table
		stCurrent.addInd("INSERT INTO ")
				.add(getTmpMapCountTableName()).add("(");

			// The last group never meets a following change, so it is flushed here once after the
			// loop with the final counter. In the A, A, B example this writes B with size 1.
			if (sMaskColName1 != null) {
				stCurrent.add("map_col1, ");
			}
			if (sMaskColName2 != null) {
				stCurrent.add("map_col2, ");
			}
			if (sMaskColName3 != null) {
				stCurrent.add("map_col3, ");
			}
			if (sMaskColName4 != null) {
				stCurrent.add("map_col4, ");
			}
			stCurrent.add("cur_mcount, ");
			stCurrent.addln("fin_mcount)");
			stCurrent.addInd("VALUES (");
	
			if (sMaskColName1 != null) {
				stCurrent.add(svX_PrevMapCol1.accessSQL()+ ", ");
			}
			if (sMaskColName2 != null) {
				stCurrent.add(svX_PrevMapCol2.accessSQL()+ ", ");
			}
			if (sMaskColName3 != null) {
				stCurrent.add(svX_PrevMapCol3.accessSQL()+ ", ");
			}
			if (sMaskColName4 != null) {
				stCurrent.add(svX_PrevMapCol4.accessSQL()+ ", ");
			}
			
			stCurrent.add("0, "); // cur_mcount
			stCurrent.add(svI_Map_Counter.accessSQL()).addln(");");

			// Commits the final map count row inside the block.
			commit();

		blockEnd();
		blockExec();
		return stCurrent;
	}

	/**
	 * This override is final, and since it returns false the run is told no per-rule setup SQL is
	 * needed.
	 */
	@Override
	public final boolean hasRuleSetup() {
		return false;
	}

	/**
	 * Returns the given text unchanged without calling setScriptTextObj, so stCurrent keeps
	 * pointing at its earlier text object.
	 */
	@Override
	public ScriptText getRuleSetupSQL(ScriptText stNewScriptText) {
		// leave stCurrent as is
		return stNewScriptText;
	}

	/**
	 * Only the new map variables and the position variable are needed per masked row. The previous
	 * map variables belong to run setup alone.
	 */
	@Override
	public ScriptText getRuleProcessDeclarations(ScriptText stNewScriptText) {
		setScriptTextObj(stNewScriptText);
		/* Declare variables for this option */
		if (sMaskColName1!= null) {
			svX_NewMapCol1.declarationSQL(stCurrent);
		}
		if (sMaskColName2!= null) {
			svX_NewMapCol2.declarationSQL(stCurrent);
		}
		if (sMaskColName3!= null) {
			svX_NewMapCol3.declarationSQL(stCurrent);
		}
		if (sMaskColName4!= null) {
			svX_NewMapCol4.declarationSQL(stCurrent);
		}

		//Tmp_Map_RowNum
		svI_Tmp_Map_RowNum.declarationSQL(stCurrent);

		return stCurrent;
	}

	/**
	 * There is no per-rule process setup, so the text is returned as given.
	 */
	@Override
	public ScriptText getRuleProcessSetup(ScriptText stNewScriptText) {
		
		return stNewScriptText;
	}

	/**
	 * Each name is preceded by ", " so the result can be appended directly after an existing
	 * select list. The column order must match getCursorArrayList so the fetched values land in
	 * the right variables.
	 */
	@Override
	public StringBuilder getSelectCursorVariables() {
		//Adds the dependent columns to the select list of the mask cursor.
		StringBuilder sbMapColSelect = new StringBuilder("");

		if (sMaskColName1 != null) {
			sbMapColSelect.append(", ").append(sMaskColName1);
			
		}
		if (sMaskColName2 != null) {
			sbMapColSelect.append(", ").append(sMaskColName2);
		}
		if (sMaskColName3 != null) {
			sbMapColSelect.append(", ").append(sMaskColName3);
		}
		if (sMaskColName4 != null) {
			sbMapColSelect.append(", ").append(sMaskColName4);
		}
		
		return sbMapColSelect;
	}

	/**
	 * These are the variables that receive the columns added by getSelectCursorVariables, in the
	 * same order, so each masked row fetch fills the new map variables.
	 */
	@Override
	public ArrayList<ScriptVariable> getCursorArrayList() {
		ArrayList<ScriptVariable> arrListMapCol = new ArrayList<ScriptVariable>(4);

		if (sMaskColName1 != null) {
			arrListMapCol.add(svX_NewMapCol1);
		}
		if (sMaskColName2 != null) {
			arrListMapCol.add(svX_NewMapCol2);
		}
		if (sMaskColName3 != null) {
			arrListMapCol.add(svX_NewMapCol3);
		}
		if (sMaskColName4 != null) {
			arrListMapCol.add(svX_NewMapCol4);
		}

		return arrListMapCol;
	}

	/**
	 * Hands out ordering values in position order, one per masked row in a group. Example: if
	 * group A has cur_mcount 0, the first A row reads cur_mcount 0, takes the mask_cname whose
	 * map_rownum is 0, and sets cur_mcount to 1; the next A row takes position 1.
	 */
	@Override
	public ScriptText getRuleProcessSQL(ScriptText stNewScriptText) {
		setScriptTextObj(stNewScriptText);
		//Determine the current map row number for the combination of map values
		//select cur_mcount from map count table where map_col1 = new_mc1 and ... and map_col4 = new_mc4

		StringBuilder sbSelPart = new StringBuilder("SELECT cur_mcount");
		// The map count table has one row per group, because the ORDER BY in run setup keeps each
		// group contiguous and flushes it exactly once. This lookup therefore expects a single
		// row.
		StringBuilder sbRestOfTermSel = new StringBuilder("FROM " + getTmpMapCountTableName() + " WHERE ");
		boolean bIsFirstSelectComponent = true;
		
		if (sMaskColName1!= null) {
			bIsFirstSelectComponent = false;
			sbRestOfTermSel.append(mapColMatchSQL("map_col1", svX_NewMapCol1));
		}
		if (sMaskColName2!= null) {
			if (bIsFirstSelectComponent){
				bIsFirstSelectComponent = false;
			} else {
				sbRestOfTermSel.append(" AND ");
			}
			sbRestOfTermSel.append(mapColMatchSQL("map_col2", svX_NewMapCol2));
		}
		if (sMaskColName3!= null) {
			if (bIsFirstSelectComponent){
				bIsFirstSelectComponent = false;
			} else {
				sbRestOfTermSel.append(" AND ");
			}
			sbRestOfTermSel.append(mapColMatchSQL("map_col3", svX_NewMapCol3));
		}
		if (sMaskColName4!= null) {
			if (bIsFirstSelectComponent){
				bIsFirstSelectComponent = false;
			} else {
				sbRestOfTermSel.append(" AND ");
			}
			sbRestOfTermSel.append(mapColMatchSQL("map_col4", svX_NewMapCol4));
		}
		sbRestOfTermSel.append(";");
		// Loads the group's next position into the position variable.
		svI_Tmp_Map_RowNum.selectInto(stCurrent, sbSelPart, sbRestOfTermSel);
		
		stCurrent.addln();
		
		
		//Set New Col Value to the replacement value in tmp_ordering_table on (map_rownum & combination of map values)
		//select mask_cname from tmp ordering table where map_col1 = new_mc1 and ... and map_rownum = tmp map rownum
		sbSelPart = new StringBuilder("SELECT mask_cname");
		// Every non-null map column is followed by AND, because the map_rownum condition always
		// comes last.
		sbRestOfTermSel = new StringBuilder("FROM " + getTmpOrderingTableName() + " WHERE ");
		
		if (sMaskColName1!= null) {
			sbRestOfTermSel.append(mapColMatchSQL("map_col1", svX_NewMapCol1)).append(" AND ");
		}
		if (sMaskColName2!= null) {
			sbRestOfTermSel.append(mapColMatchSQL("map_col2", svX_NewMapCol2)).append(" AND ");
		}
		if (sMaskColName3!= null) {
			sbRestOfTermSel.append(mapColMatchSQL("map_col3", svX_NewMapCol3)).append(" AND ");
		}
		if (sMaskColName4!= null) {
			sbRestOfTermSel.append(mapColMatchSQL("map_col4", svX_NewMapCol4)).append(" AND ");
		}			
		
		// Group plus position picks out one ordering row, because run setup numbered each group's
		// rows from 0 without gaps.
		sbRestOfTermSel.append("map_rownum = ").append(svI_Tmp_Map_RowNum.accessSQL());
		sbRestOfTermSel.append(";");
		// The selected original value from another row of the same group becomes the replacement
		// held in the shared x_New_Col_Value variable.
		ScriptSecureProceduralObject.VS.x_New_Col_Value.selectInto(stCurrent, sbSelPart, sbRestOfTermSel);
		
		stCurrent.addln();
		// Advances the position and writes it back to cur_mcount, so the next row in this group
		// takes the following value.
		svI_Tmp_Map_RowNum.assignValueExpression(stCurrent, svI_Tmp_Map_RowNum.accessSQL() + " + 1");
		
		// The WHERE clause uses the same NULL-aware matching as the lookups, so a NULL group
		// advances its own counter.
		stCurrent.addInd("UPDATE ").add(getTmpMapCountTableName()) ;
		stCurrent.add(" SET cur_mcount = ").addln(svI_Tmp_Map_RowNum.accessSQL());
		stCurrent.addInd("WHERE "); 		
		bIsFirstSelectComponent = true;
		
		if (sMaskColName1!= null) {
			bIsFirstSelectComponent = false;
			stCurrent.add(mapColMatchSQL("map_col1", svX_NewMapCol1));
		}
		if (sMaskColName2!= null) {
			if (bIsFirstSelectComponent){
				bIsFirstSelectComponent = false;
			} else {
				stCurrent.add(" AND ");
			}
			stCurrent.add(mapColMatchSQL("map_col2", svX_NewMapCol2));
		}
		if (sMaskColName3!= null) {
			if (bIsFirstSelectComponent){
				bIsFirstSelectComponent = false;
			} else {
				stCurrent.add(" AND ");
			}
			stCurrent.add(mapColMatchSQL("map_col3", svX_NewMapCol3));
		}
		if (sMaskColName4!= null) {
			if (bIsFirstSelectComponent){
				bIsFirstSelectComponent = false;
			} else {
				stCurrent.add(" AND ");
			}
			stCurrent.add(mapColMatchSQL("map_col4", svX_NewMapCol4));
		}
		
		stCurrent.addln(";");
		
		return stCurrent;
	}

	/**
	 * There is no per-rule cleanup; the temporary tables are removed only at run cleanup.
	 */
	@Override
	public ScriptText getRuleCleanupSQL(ScriptText stNewScriptText) {
		// leave stCurrent as is
		return stNewScriptText;
	}

	/**
	 * This override is final. It drops both temporary tables once per run, after all rule
	 * processing has used them.
	 */
	@Override
	public final ScriptText getRunCleanupSQL(ScriptText stNewScriptText) {
		setScriptTextObj(stNewScriptText);
		return dropTmpDepShfTableIndexesBlockExec();
	}
}
