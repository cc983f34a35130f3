/*
 * Generates the SQL script text for one masking rule on one table column, split into run setup,
 * rule setup, rule process, rule cleanup and run cleanup phases. The constructor reads the rule
 * model into fields once and builds the column-typed variables, plus a cursor that selects the
 * mask column filtered by the row qualifier. When the column has cascade constraints or rule
 * consistencies, rule setup emits statements that disable constraints and unique indexes and
 * create a temporary table mapping original to new values. The process loop fills that table, then
 * cascades the new values to dependent columns, and cleanup re-enables everything and drops the
 * table. Every phase method first calls setScriptTextObj, because all helpers append to the shared
 * stCurrent. Mask-type behaviour is delegated to the ScriptMaskOption returned by the factory.
 */
package com.vallaza.metastudio.script.secure;

import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.secure.SecureConstraintColumnTree;
import com.vallaza.metastudio.model.secure.SecureConstraintColumnTree.ColumnConstraint;
import com.vallaza.metastudio.model.secure.SecureConstraintColumnTree.ConstraintState;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;
import com.vallaza.metastudio.model.secure.SecureTable;
import com.vallaza.metastudio.script.SQLObject.ScriptCursor;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;
import com.vallaza.metastudio.script.ScriptText;
import com.vallaza.metastudio.script.ScriptUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class ScriptRule extends ScriptSecureProceduralObject
{
    private SecureTable           maskTable = null; 
    private String sMaskTableName = null;

    private Column                maskColumn = null;
    private String sMaskColumnName = null;
    private String  sMaskColDataType = null;
    private int     iMaskColFieldLen = 0;
    /**
     * Precision of the mask column, or 0 when the model reports none. When the rule has no column,
     * the name fields stay null and both lengths stay 0.
     */
    private int     iMaskColPrecisionLen = 0;
    
    /**
     * Built per rule by the factory. Run-setup, process and run-cleanup code checks it for null
     * before use.
     */
    private ScriptMaskOption scriptMaskOption = null; 

    /**
     * Optional WHERE text for the mask cursor. A blank value is stored as null, so no WHERE clause
     * is emitted.
     */
    private String sRowQualifier = null;

    /**
     * Rule order from the model, used only in the emitted script comments.
     */
    private int iRuleOrderNum;
    
    /**
     * Constraint tree over the rule's secure entity. It is queried for the cascade columns of the
     * mask column and of each dependent column.
     */
    SecureConstraintColumnTree oSecConstraintColTree;
    /**
     * Cascade constraints of the mask column. Never null after the constructor, and a non-empty
     * list turns on constraint handling.
     */
    List<ColumnConstraint> lAutoGenConstraints;
    /**
     * Consistencies declared on the rule. Never null after the constructor.
     */
    List<SecureRuleConsistency> lRuleConsistencies;

    private ScriptCursor scriptCursorMaskRun;
    /**
     * Fetch target for the cursor, named after the mask column and typed like it.
     */
    private ScriptVariable svCurCol = null;
    private static final String CURSOR_MASKRUN_NAME = "cur_mrun";

    public ScriptRule(SecureRule moRuleObject, String consSDBType,
    					HashMap<String, ScriptVariable> hmGlobalVariables) throws Exception
    {
      super(moRuleObject, consSDBType,hmGlobalVariables);
      
      iRuleOrderNum = moRuleObject.getOrder();
      maskTable = moRuleObject.getSecureTable();
      sMaskTableName = maskTable.getName().trim();
      maskColumn = moRuleObject.getColumn();
      if (maskColumn != null)
      {
        sMaskColumnName = maskColumn.getName().trim();
        iMaskColFieldLen = maskColumn.getDataLength();
        sMaskColDataType = maskColumn.getDataType().trim();
        Integer tmpInt = maskColumn.getDataPrecision();
        iMaskColPrecisionLen =  tmpInt == null? 0:tmpInt.intValue();
      }
      String sMaskTypeName = moRuleObject.getMaskType().getName();
      sRowQualifier = moRuleObject.getRowQualifier();
      // A qualifier holding only whitespace counts as absent.
      if(sRowQualifier != null && sRowQualifier.trim().equals(""))
      { sRowQualifier = null; }
      
      // Setup for related data constraint.
      oSecConstraintColTree = new SecureConstraintColumnTree(moRuleObject.getSecureEntity());
      // getCascadeColumns may return null, so an empty list stands in for it and the size checks
      // in getHasConstraints stay valid.
      lAutoGenConstraints = oSecConstraintColTree.getCascadeColumns(maskColumn);
      if (lAutoGenConstraints == null)
      { lAutoGenConstraints = new ArrayList<ColumnConstraint>(0); }
      
      lRuleConsistencies = moRuleObject.getRuleConsistencies();
      if (lRuleConsistencies == null)
      { lRuleConsistencies = new ArrayList<SecureRuleConsistency>(0); }

      // Anchored PL/SQL type, so the variables take the column's declared type. For example, table
      // EMP and column SALARY give "EMP.SALARY%TYPE".
      String MASK_COL_DATA_TYPE = getMaskTableName() + "." + getMaskColumnName() + "%TYPE";
      VS.x_Orig_Col_Value = new ScriptVariable("x_o_val", 120, MASK_COL_DATA_TYPE,  getMaskColFieldLen(), getMaskColPrecisionLen(), getDBStringName());
      VS.x_New_Col_Value = new ScriptVariable("x_n_val", 120, MASK_COL_DATA_TYPE, getMaskColFieldLen(), getMaskColPrecisionLen(), getDBStringName());
      svCurCol = new ScriptVariable(getMaskColumnName(), 120, MASK_COL_DATA_TYPE, getMaskColFieldLen(), getMaskColPrecisionLen(), getDBStringName());
      
      // Registered before the clone below, so the copy handed to the mask option already holds
      // x_o_val and x_n_val.
      hmPackageVariables.put("x_o_val", VS.x_Orig_Col_Value);
      hmPackageVariables.put("x_n_val", VS.x_New_Col_Value);
      
      // Work on a copy of the package variables from here on
      HashMap<String, ScriptVariable> hmClone =
        (HashMap<String, ScriptVariable>) hmPackageVariables.clone();
      hmPackageVariables = hmClone;
      scriptMaskOption = ScriptMaskOptionFactory.getNewScriptMaskOptionInstance( 
									this, 
									sMaskTypeName,
									moRuleObject.getMaskOption(), 
									moRuleObject.getMaskParamValues(), 
									consSDBType, hmPackageVariables);

      // Example with no run setup and qualifier DEPTNO = 10: "SELECT SALARY FROM EMP WHERE DEPTNO
      // = 10". With run setup, the option's cursor variables follow the column name.
      StringBuilder sbSelectStmtMaskRun = new StringBuilder(
      		"SELECT ").append(getMaskColumnName());
      if (scriptMaskOption != null && scriptMaskOption.hasRunSetup())
      { sbSelectStmtMaskRun.append(scriptMaskOption.getSelectCursorVariables()); }
      sbSelectStmtMaskRun.append(" FROM " + getMaskTableName());
      if(getSRowQualifier() != null)
      { sbSelectStmtMaskRun.append(" WHERE ").append(getSRowQualifier()); }
      scriptCursorMaskRun = new ScriptCursor(CURSOR_MASKRUN_NAME, 
      		sbSelectStmtMaskRun, getDBStringName());
    }
    
    
    /**
     * Sets stCurrent and lets the mask option add its run setup when it has one; otherwise the
     * text is returned unchanged.
     */
    @Override
    public ScriptText getRunSetupSQL(ScriptText stNewScriptText)
    {
      setScriptTextObj(stNewScriptText);

      if (scriptMaskOption != null && scriptMaskOption.hasRunSetup())
      {
        return scriptMaskOption.getRunSetupSQL(stCurrent); 
      }

      return stCurrent;
    }

    /**
     * Looks up, at generation time over the home connection, every unique index containing the
     * column. For each one it emits ALTER INDEX ... DISABLE followed by an execute. Names are
     * upper-cased to match unquoted names in the Oracle data dictionary. SQL and connection errors
     * are rethrown unchecked.
     */
    private ScriptText disableUniqueIndex(Column col)
    {
      try
      {
        Connection con = DatabaseConnection.getAmHomeConn().getConnection();
        System.out.println("Validating if unique indices exist for: " +
                col.getParentTable().getName()+" : "+ col.getName() );
        String sGetUniqueIndicesByColSQL = 
                new StringBuilder("SELECT b.INDEX_NAME ")
        .append("FROM user_indexes a, user_ind_columns b ")
        .append("WHERE a.table_name = b.table_name AND ")
        .append(        "a.index_name = b.index_name AND ")
        .append(        "b.table_name = ? ")
        .append(    "AND b.column_name = ? ")
        .append(    "AND a.uniqueness = 'UNIQUE'").toString();
        PreparedStatement psGetUniqueIndexNameByCol = 
          con.prepareStatement(sGetUniqueIndicesByColSQL);
        psGetUniqueIndexNameByCol.setString(1, col.getParentTable().getName().toUpperCase());
        psGetUniqueIndexNameByCol.setString(2, col.getName().toUpperCase());
        ResultSet rsUniqueIndexNames = psGetUniqueIndexNameByCol.executeQuery();

        // Index names are collected before anything is emitted, so the statement and result set
        // are closed before the script is extended.
        ArrayList<String> alUIndexNames = new ArrayList<String>();
        while (rsUniqueIndexNames.next())
        { alUIndexNames.add(rsUniqueIndexNames.getString(1)); }
        if(alUIndexNames.size() > 0)
        { System.out.println("Number of Unique indices for: " +
                col.getParentTable().getName()+" : "+ col.getName()+ " is : " + 
                alUIndexNames.size()); }

        psGetUniqueIndexNameByCol.close();
        rsUniqueIndexNames.close();


        for (String sIndexName: alUIndexNames)
        {
          stCurrent.addInd("ALTER INDEX ").add(sIndexName).addln(" DISABLE;");
          blockExec();
        }
      }
      catch(AMConnectionException eAMCE)
      {
        throw new RuntimeException(eAMCE);
      }
      catch(SQLException eSE)
      {
        throw new RuntimeException(eSE);
      }
      return stCurrent;
    }

    /**
     * This is to disable a constraint and all its dependent constraint.
     * @param col
     */
    private ScriptText disableConstraintTreeForColumn(Column col)
    {
      //Handling of Constraint Cascade NULL or Cascade Delete is left out.
      ArrayList<ColumnConstraint> lConstraintsForColumn = 
                                        oSecConstraintColTree.getCascadeColumns(col);
      // Walks the cascade list from last entry to first, the reverse of
      // enableConstraintTreeForColumn. For each entry it disables that column's unique indexes and
      // then its constraint.
      for (int i = lConstraintsForColumn.size()-1; i >= 0; i-- )
      {
        ColumnConstraint colConstObj = lConstraintsForColumn.get(i);
        disableUniqueIndex(colConstObj.getColumn());
        disableConstraint(colConstObj.getConstraint());

        // see if there are multi column constraints of this foreign column.
        Constraint dependentConstraint = colConstObj.getConstraint();
        List<ConstraintColumn> listOfConstraintColumns = dependentConstraint.getColumns();
        if(listOfConstraintColumns.size() > 1)
        {
          for (ConstraintColumn targetColConstObj : listOfConstraintColumns)
          {
            targetColConstObj.getColumnName();
            targetColConstObj.getRefConstColmName();
          }
        }
      }
      // The column's own unique indexes and primary or unique key are disabled only after all of
      // its dependents.
      disableUniqueIndex(col);
      disablePKnUKforColumn(col);

      return stCurrent;
    }

    /**
     * With constraints, disables the constraint trees of the mask column and of each non-database
     * consistency, then creates the mapping table and its index. Without constraints, only the
     * column's own keys are disabled. Mask-option rule setup is appended in both cases.
     */
    @Override
    public ScriptText getRuleSetupSQL(ScriptText stNewScriptText)
    {
      setScriptTextObj(stNewScriptText);

      if(getHasConstraints())
      {

        commentTillEndOfLine("Disabling generated constraints for Rule Number: " 
                                                      + getRuleOrderNum());

        disableConstraintTreeForColumn(maskColumn);

        for (SecureRuleConsistency srConsisObj : lRuleConsistencies)
        {
        	// If the consistency is a DATABASE consistency then the auto-cascade
        	// constraints have already been acquired. 
          if (srConsisObj.isDatabaseConsistency())
          { continue; }
          Column dependentColumn = srConsisObj.getColumn();
          disableConstraintTreeForColumn(dependentColumn);
        }

        commentTillEndOfLine("Finished disabling constraints for Rule Number: " 
                                                      + getRuleOrderNum());                                              
        
        stCurrent.addln();
        // WHERE 1 = 2 copies the mask column's type into orig_val and new_val with no rows.
        // PRESERVE ROWS keeps the mapping across the commits done in the row loop and after each
        // cascade update.
        stCurrent.addInLn("CREATE GLOBAL TEMPORARY TABLE XS_MTRKDUMMY_JOB_ID");
        stCurrent.incIndentCount();
        stCurrent.addInLn("ON COMMIT PRESERVE ROWS");
        stCurrent.addInd("AS SELECT ").add(sMaskColumnName).add(" AS orig_val, ");
        stCurrent.add(sMaskColumnName).add(" AS new_val");
        stCurrent.addInLn("FROM " + sMaskTableName);
        stCurrent.addInLn("WHERE 1 = 2;");
        stCurrent.decIndentCount();

        blockExec();
        stCurrent.addln();
        // The index on orig_val serves the lookups WHERE orig_val = column in cascadeUpdateToCol.
        stCurrent.addln("CREATE INDEX XSI_MTRKDUMMY_JOB_ID "+
                "ON XS_MTRKDUMMY_JOB_ID (orig_val);");
        blockExec();
      }
      else
      { disablePKnUKforColumn(maskColumn); }

      // The mask option's pre-process SQL is placed between start and finish comments.
      if (scriptMaskOption.hasRuleSetup())
      { 
        commentTillEndOfLine("Starting pre-process for rule number : " + getRuleOrderNum());
        scriptMaskOption.getRuleSetupSQL(stCurrent);
        commentTillEndOfLine("Finished pre-process for rule : " + getRuleOrderNum());
      }

      return stCurrent;
    }

    
    /**
     * Emits an UPDATE that sets the column to the new value whose orig_val equals the column's
     * current value. Without a join condition there is no outer WHERE, so every row is updated,
     * and the scalar subquery yields NULL for values missing from the mapping table. A commit
     * follows the statement.
     */
    private ScriptText cascadeUpdateToCol(Column colObj, String joinCond, String sExpression)
    {
      String sCascadeTableName = colObj.getParentTable().getName();
      String sCascadeColName = colObj.getName();

      stCurrent.addInd("UPDATE ").addln(sCascadeTableName);
      stCurrent.addInd("SET ").add(sCascadeColName).addln(" = (");
      stCurrent.incIndentCount();

      if (sExpression != null && !sExpression.trim().equals(""))
      {
        // Matches MaskTable.MaskColumn in any letter case. For example, with EMP.NAME, the
        // expression "upper(emp.name)" becomes "upper(new_val)".
        StringBuilder sbIgnoreCaseFQCNRegex =
                new StringBuilder(4 * (2 + sCascadeTableName.length() +
                                 sCascadeColName.length()));
        sbIgnoreCaseFQCNRegex.append(ScriptUtil.getCaseInsensitiveRegex(getMaskTableName()));
        sbIgnoreCaseFQCNRegex.append("\\.");
        sbIgnoreCaseFQCNRegex.append(ScriptUtil.getCaseInsensitiveRegex(getMaskColumnName()));
        String sModifiedString = sExpression.replaceAll(sbIgnoreCaseFQCNRegex.toString(),"new_val");

        stCurrent.addInd("SELECT ").addln(sModifiedString);
      }
      else
      { stCurrent.addInLn("SELECT new_val"); }

      stCurrent.addInLn("FROM XS_MTRKDUMMY_JOB_ID");
      stCurrent.addInd("WHERE orig_val = ").addln(sCascadeColName);
      stCurrent.decIndentCount();
      stCurrent.addInLn(")");

      // With a join condition, the update is limited to values selected through that condition,
      // and the FROM list is derived from the condition's dotted names.
      if (joinCond != null && !joinCond.trim().equals(""))
      {
        stCurrent.addInd("WHERE ").add(sCascadeColName).addln(" IN (");
        stCurrent.incIndentCount();
        stCurrent.addInd("SELECT ").add(sCascadeTableName).add(".").addln(sCascadeColName);
        stCurrent.addInd("FROM ");

        HashSet<String> hsUniqueTableName = new HashSet<String>();
        // Splits on blanks, tabs, parentheses and comparison or logic characters. Each dotted
        // token yields its second-to-last part as a table name: "EMP.DEPTNO" gives EMP and
        // "S.EMP.DEPTNO" also gives EMP.
        StringTokenizer stWordFetcher = new StringTokenizer(joinCond," \t()&|><!=");
        while(stWordFetcher.hasMoreTokens())
        {
          StringTokenizer stTableColBreaker = new StringTokenizer(stWordFetcher.nextToken(),".");
          if(stTableColBreaker.countTokens() > 1)
          {
            int numTokens = stTableColBreaker.countTokens();
            while(numTokens-- > 2)
            {
              stTableColBreaker.nextToken();
            }
            String sTableName = stTableColBreaker.nextToken().toUpperCase();
            // Only names that are secure tables of the rule's entity are kept, and the set drops
            // duplicates. Set order is unspecified, so the FROM list order may vary.
            if (((SecureRule)getModelObject()).getSecureEntity().getSecureTable(sTableName) != null)
            { hsUniqueTableName.add(sTableName); }
          }
        }

        // Joins the table names with commas, writing no separator before the first name.
        boolean bIsFirst = true;
        for (String sTName : hsUniqueTableName)
        {
          if (bIsFirst)
          { bIsFirst = false; }
          else
          { stCurrent.add(", "); }
          stCurrent.add(sTName);
        }
        stCurrent.addln();
        stCurrent.addInd("WHERE ").addln(joinCond);
        stCurrent.decIndentCount();
        stCurrent.addInLn(")");
      }
      stCurrent.addInLn(";");

      commit();
      return stCurrent;
    }


    /**
     * Emits one PL/SQL block. It declares variables and the cursor, then loops over the cursor
     * rows. For each row it copies the value to x_o_val, lets the mask option compute the new
     * value, optionally logs a sample, and in a real run updates the current row and records the
     * mapping. After the loop it cascades the updates and executes the block.
     */
    @Override
    public ScriptText getRuleProcessSQL(ScriptText stNewScriptText)
    {
      setScriptTextObj(stNewScriptText);

      commentTillEndOfLine("Starting process for RuleNumber: " + getRuleOrderNum());

    	// Declaring Global Variables
      declareBlockWithGlobalVariables();

      // Declarations for Mask Options
      if (scriptMaskOption != null)
      { scriptMaskOption.getRuleProcessDeclarations(stCurrent); }

      svCurCol.declarationSQL(stCurrent);
      scriptCursorMaskRun.declarationSQL(stCurrent);

      blockBegin();

      // simulation rate
      VS.i_Simulate_Rate.initalizeSQL(stCurrent);


      // The row counter starts at 0 and is raised after each fetched row.
      VS.i_Current_Row_Num.assignValueExpression(stCurrent,"0");

      if (scriptMaskOption != null)
      { scriptMaskOption.getRuleProcessSetup(stCurrent); }
      
      ArrayList<ScriptVariable> arrListCursorOutputVar =
        		new ArrayList<ScriptVariable>();
      arrListCursorOutputVar.add(svCurCol);
      // The cursor's fetch list must match its SELECT list: the mask column first, then any
      // run-setup variables.
      if (scriptMaskOption != null && scriptMaskOption.hasRunSetup())
      { arrListCursorOutputVar.addAll(scriptMaskOption.getCursorArrayList()); }

      // Open Cursor Select give the cursor a variable to assign the values to
      openCursorAndLoop(scriptCursorMaskRun, arrListCursorOutputVar);

      VS.x_Orig_Col_Value.assignValueExpression(stCurrent, svCurCol.accessSQL());

      stCurrent.addln();

      // A row is sampled for the simulation log when
      // iCurrentRowNumber mod (100/iSimulateSamplePercentage) == 0
      StringBuilder sbSimulateConditional = new StringBuilder(VS.i_Simulate_Rate.accessSQL());
      sbSimulateConditional.append(" > 0 AND (");
      sbSimulateConditional.append(modFN(
						new StringBuilder(VS.i_Current_Row_Num.accessSQL()), 
						roundFN("100/" + VS.i_Simulate_Rate.accessSQL())));
      sbSimulateConditional.append(" = 0)");
      // The mask option runs for every row in a real run (rate 0), but in simulation only for
      // sampled rows.
      if_stmt(VS.i_Simulate_Rate.accessSQL() + " = 0 OR (" + 
      		sbSimulateConditional.toString() +")");

      if (scriptMaskOption != null)
      { 
        scriptMaskOption.getRuleProcessSQL(stCurrent);
        stCurrent.addln();
      }

      // Nested inside the outer if. Its "> 0" test means nothing is logged when the rate is 0.
      if_stmt(sbSimulateConditional);

      stCurrent.addInLn(
      		"INSERT INTO " + 
      		"DUMMY_AGENT_SCHEMA_NAME.XS_SIMU_LOG" + " (job_id, rule_id, orig_val, new_val) ");
      stCurrent.addInd("VALUES (").add("DUMMY_JOB_ID, ");
      // The rule's model id is written into the log row as a literal.
      stCurrent.add(getModelObject().getId().toString().trim()).add(", ");
      stCurrent.add(VS.x_Orig_Col_Value.accessSQL()).add(", ");
      stCurrent.add(VS.x_New_Col_Value.accessSQL()).addln(");");

      endif_stmt();

      endif_stmt();

      stCurrent.addln();
      commentTillEndOfLine("if (iSimulateSamplePercentage == 0) then update value.");
      
      // Only a real run writes the table, updating the row at the cursor's current position.
      if_stmt(VS.i_Simulate_Rate.accessSQL() + " = 0");

      StringBuilder
              sbUpdNSetStmt = new StringBuilder("UPDATE " + getMaskTableName() +
                      " SET " + getMaskColumnName() + " = ");

      sbUpdNSetStmt.append(VS.x_New_Col_Value.accessSQL());

      // inserting update statement.
      updateWithCurrent(scriptCursorMaskRun,sbUpdNSetStmt);


      // Records the original-to-new pair that the later cascade updates look up.
      if (getHasConstraints())
      {

        stCurrent.addInLn("INSERT INTO XS_MTRKDUMMY_JOB_ID (orig_val, new_val) ");
        stCurrent.addInd("VALUES (").add(VS.x_Orig_Col_Value.accessSQL()).add(", ");
        stCurrent.add(VS.x_New_Col_Value.accessSQL()).addln(");");
      }
      endif_stmt();

      stCurrent.addln();

      VS.i_Current_Row_Num.assignValueExpression(stCurrent, VS.i_Current_Row_Num.accessSQL()+" + 1 ");
      closeCursorLoopCommitCloseCursor(scriptCursorMaskRun,
              arrListCursorOutputVar);

      // Cascades only in a real run. A database consistency gets a plain new_val update over its
      // whole table. A manual consistency uses its join condition and expression, then gives plain
      // updates to that column's own cascade columns.
      if(getHasConstraints())
      {
        commentTillEndOfLine("Starting cascading of updates of Rule Number : " + getRuleOrderNum());
        if_stmt(VS.i_Simulate_Rate.accessSQL() + " = 0");

        for(SecureRuleConsistency srConsisObj : lRuleConsistencies)
        {
          Column dependentColumn = srConsisObj.getColumn();
          if(srConsisObj.isDatabaseConsistency())
          { cascadeUpdateToCol(dependentColumn, null,null); }
          else
          { 
            cascadeUpdateToCol(dependentColumn, 
            		srConsisObj.getJoinCondition(), srConsisObj.getExpression());
            List<ColumnConstraint> lManualConsistencyAutoDepCols =
                    oSecConstraintColTree.getCascadeColumns(dependentColumn);
            for(ColumnConstraint colConstObj : lManualConsistencyAutoDepCols)
            { cascadeUpdateToCol(colConstObj.getColumn(),null,null); }
          }
        }
        commentTillEndOfLine("Finished cascading of updates of Rule Number: " + getRuleOrderNum());
        stCurrent.addln();
        endif_stmt();
      }

      // Closes the block and emits the statement that executes it.
      blockEnd();
      
      blockExec();

      stCurrent.addln();
      commentTillEndOfLine("Finished processing of Rule Number: " + getRuleOrderNum());

      return stCurrent;
    }


    /**
     * Runs the same dictionary query as disableUniqueIndex and emits ALTER INDEX ... ENABLE with
     * an execute for each unique index found.
     */
    private ScriptText enableUniqueIndex(Column col)
    {
      try
      {
        Connection con = DatabaseConnection.getAmHomeConn().getConnection();

        String sGetUniqueIndicesByColSQL = new String("SELECT b.INDEX_NAME " +
                "FROM user_indexes a, user_ind_columns b " +
                "WHERE a.table_name = b.table_name AND " +
                "a.index_name = b.index_name AND " +
                "b.table_name = ? " +
                "AND b.column_name = ? " +
                "AND a.uniqueness = 'UNIQUE'");

        PreparedStatement psGetUniqueIndexNameByCol =
                con.prepareStatement(sGetUniqueIndicesByColSQL);
        psGetUniqueIndexNameByCol.setString(1, col.getParentTable().getName().toUpperCase());
        psGetUniqueIndexNameByCol.setString(2, col.getName().toUpperCase());


        ResultSet rsUniqueIndexNames = psGetUniqueIndexNameByCol.executeQuery();

        ArrayList<String> alUIndexNames = new ArrayList<String>();
        while (rsUniqueIndexNames.next())
        { alUIndexNames.add(rsUniqueIndexNames.getString(1)); }

        rsUniqueIndexNames.close();
        psGetUniqueIndexNameByCol.close();

        for (String sIndexName: alUIndexNames)
        {
          stCurrent.addInd("ALTER INDEX ").add(sIndexName).addln(" ENABLE;");
          blockExec();
        }
      }
      catch(AMConnectionException eAMCE)
      {
        throw new RuntimeException(eAMCE);
      }
      catch(SQLException eSE)
      {
        throw new RuntimeException(eSE);
      }
      return stCurrent;
    }

    /**
     * Re-enables in the reverse order of disabling: first the column's keys and unique indexes,
     * then each cascade entry in list order. Entries in state ON_BOUNDARY get their indexes
     * enabled but not their constraint.
     */
    private ScriptText enableConstraintTreeForColumn(Column col)
    {
      enablePKnUKforColumn(col);
      enableUniqueIndex(col);
      List<ColumnConstraint> lConstraintsForColumn =
                      oSecConstraintColTree.getCascadeColumns(col);
      for (ColumnConstraint colConstObj : lConstraintsForColumn)
      {
        enableUniqueIndex(colConstObj.getColumn());

        if(colConstObj.getState() != ConstraintState.ON_BOUNDARY)
        { enableConstraint(colConstObj.getConstraint()); }
      }
      return stCurrent;
    }

    /**
     * Reverses rule setup. It re-enables constraint trees or keys, runs the mask option's cleanup,
     * and with constraints empties and drops the mapping table.
     */
    @Override
    public ScriptText getRuleCleanupSQL(ScriptText stNewScriptText)
    {
      setScriptTextObj(stNewScriptText);

      if(getHasConstraints())
      {


        // Re-Enable the Constraints or the Unique indexes that were disabled in the rule setup.
        commentTillEndOfLine("Re-Enabling constraints for Rule Number: "
                                                      + getRuleOrderNum());

        enableConstraintTreeForColumn(maskColumn);

        for(SecureRuleConsistency srConsisObj : lRuleConsistencies)
        {
          if(srConsisObj.isDatabaseConsistency())
          { continue; } // If user Defined enable columns and corresponding unique indexes
          Column dependentColumn = srConsisObj.getColumn();
          enableConstraintTreeForColumn(dependentColumn);
        }

         commentTillEndOfLine("Finished re-enabling constraints for Rule Number: "
                                                      + getRuleOrderNum());

        stCurrent.addln();
      }
      else
      { enablePKnUKforColumn(maskColumn); }
      
      

      commentTillEndOfLine("Starting clean-up for rule number : " + getRuleOrderNum());

      // Cleanup is guarded by hasRuleSetup, the same flag used for the rule's setup SQL.
      if (scriptMaskOption.hasRuleSetup())
      { 
        scriptMaskOption.getRuleCleanupSQL(stCurrent);
      }

      // if constraints are present then drop the temporary table
      if(getHasConstraints())
      {
        // Truncating first empties this session's preserved rows; Oracle refuses to drop a global
        // temporary table while the session still holds rows in it.
        stCurrent.addInLn("TRUNCATE TABLE XS_MTRKDUMMY_JOB_ID;");
        blockExec();

        stCurrent.addInLn("DROP TABLE XS_MTRKDUMMY_JOB_ID;");
        blockExec();
        stCurrent.addln();
      }
      commentTillEndOfLine("Finished clean-up for rule : " + getRuleOrderNum());

      return stCurrent;
    }

    
    /**
     * Sets stCurrent and lets the mask option add its run cleanup when it has run setup; otherwise
     * the text is returned unchanged.
     */
    @Override
    public ScriptText getRunCleanupSQL(ScriptText stNewScriptText)
    {
      setScriptTextObj(stNewScriptText);

      if (scriptMaskOption != null && scriptMaskOption.hasRunSetup())
      { return scriptMaskOption.getRunCleanupSQL(stCurrent); }

      return stCurrent;

    }


    /**
     * The model object is always the SecureRule given to the constructor, so the cast holds.
     */
    public SecureRule getSecureRule()
    { return (SecureRule) getModelObject(); }

    Column getMaskColumn()
    { return maskColumn; }
    
    SecureTable getMaskTable()
    { return maskTable; }

    ScriptMaskOption getScriptMaskOption()
    { return scriptMaskOption; }

    String getSRowQualifier()
    { return sRowQualifier; }

    int getRuleOrderNum()
    { return iRuleOrderNum; }

    String getMaskTableName()
    { return sMaskTableName; }

    String getMaskColumnName()
    { return sMaskColumnName; }

    String getMaskColumnDataType()
    { return sMaskColDataType; }

    int getMaskColFieldLen()
    { return iMaskColFieldLen; }
    
    int getMaskColPrecisionLen()
    { return iMaskColPrecisionLen; }

    /**
     * Decides between the mapping-table path and the keys-only path in setup, process and cleanup.
     * Both lists are set only in the constructor, so all phases see the same answer.
     */
    boolean getHasConstraints()
    { return (lAutoGenConstraints.size() > 0 || lRuleConsistencies.size() > 0); }
}
