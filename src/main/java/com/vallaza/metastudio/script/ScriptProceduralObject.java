/*
 * Generates procedural SQL script text for several database types, selected by the integer
 * idbType, into the shared ScriptText buffer stCurrent. Statement emitters append to stCurrent and
 * return it; expression helpers return a StringBuilder fragment for callers to embed. Openers
 * (blockDeclare, if_stmt, else_stmt, elseif_stmt, openCursorAndLoop) raise the indent count and
 * their closers lower it, so calls must be made in nested pairs. Package variables live in one
 * name-keyed map that is declared, logged and reloaded as a group, with n_Tmp as scratch storage
 * for counts and loaded values. For an unsupported type, an emitter appends an error through
 * addErr rather than throwing.
 */
package com.vallaza.metastudio.script;

import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.script.SQLObject.ScriptCursor;
import com.vallaza.metastudio.script.SQLObject.ScriptVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class ScriptProceduralObject extends ScriptObject
{
	/**
	 * Holds the scratch variable's name; it matches the literal "n_tmp" used in the constructor.
	 */
	protected static class VNG
	{
		public static final String N_TMP   = "n_tmp";
	}

	/**
	 * Column names of the variable status table; they match the literal var_name and var_value
	 * text built into the SQL below.
	 */
	protected static class TG
	{
		public static final class VAR_STATUS_TABLE
		{
			public static final String VAR_NAME  = "var_name";
			public static final String VAR_VALUE = "var_value";
		}
	}


	/**
	 * Output buffer for every emitter. It is null here, so it must be assigned before any emitting
	 * method is called.
	 */
	protected ScriptText             stCurrent        = null;
	/**
	 * Scratch variable that receives row counts and loaded values; it is registered in
	 * hmPackageVariables like any other package variable.
	 */
	protected ScriptVariable         n_Tmp;
	protected HashMap<String,ScriptVariable> hmPackageVariables = null;


	/**
	 * A map passed in is used directly rather than copied, so variables registered here become
	 * visible to whoever else holds that map.
	 */
	public ScriptProceduralObject(String consSDBType, HashMap<String,ScriptVariable> hmVariables) throws Exception
	{
		super(consSDBType);

		if( hmVariables == null )
		{
			hmPackageVariables = new HashMap<String,ScriptVariable>();
		}
		else
		{
			hmPackageVariables = hmVariables;
		}

		// The 30 and 10 fill the length and precision parameters. The constructor throws if the
		// map already holds a different "n_tmp" variable.
		n_Tmp          = inheritInitialize( n_Tmp , "n_tmp" , 101 , "0" , 30 , 10 );
	}


	/**
	 * Same as safeInitialize, but it fails when the map entry under sSVName does not equal the
	 * variable returned. This can only happen when a non-null svO is passed and the map already
	 * held a different variable under that name.
	 */
	protected     ScriptVariable inheritInitialize(ScriptVariable svO , String sSVName , int iVarType , String sDefValue , int iLen , int iPrecision ) throws Exception
	{
		svO = safeInitialize( svO , sSVName , iVarType , sDefValue , iLen , iPrecision );
		if( ! hmPackageVariables.get(sSVName).equals( svO ) )
		{
			throw new Exception("hmPackageVariables and " + sSVName + " have two different values.");
		}
		return svO;
	}
	

	/**
	 * Resolves a variable against the package map. With svO null, it reuses the map entry or
	 * creates and registers a new one. With svO set, it registers svO only if the name is free; an
	 * existing entry is left unchanged and svO is still returned.
	 */
	protected     ScriptVariable safeInitialize(ScriptVariable svO , String sSVName , int iVarType , String sDefValue , int iLen , int iPrecision ) throws Exception
	{
		if( svO == null )
		{
			if( hmPackageVariables.get(sSVName) == null )
			{
				svO = new ScriptVariable( sSVName , iVarType , sDefValue , iLen , iPrecision , getDBStringName() );
				hmPackageVariables.put( sSVName , svO);
			}
			else
			{
				svO = hmPackageVariables.get( sSVName );
			}
		}
		else
		{
			if( hmPackageVariables.get( sSVName ) == null )
			{
				hmPackageVariables.put( sSVName , svO );
			}
		}

		return svO;
	}


	/**
	 * Writes an indented "-- INSERTLOG <msg>" line for types 1, 2 and 4.
	 */
	protected  ScriptText commentTillEndOfLine(String msg)
	{
		switch ( idbType )
		{
			case 1:
			case 2:
			case 4:
				stCurrent.addInd("-- INSERTLOG ");
				stCurrent.addln(msg);
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "commentTillEndOfLine(msg) - Invalid DBType - " + idbType );
		} // switch

		return stCurrent;
	} // _commentTillEndOfLine(msg)


	protected  ScriptText blockBeginComment()
	{
		return commentTillEndOfLine("SOB");
	}
	protected  ScriptText blockEndComment()
	{
		return commentTillEndOfLine("EOB");
	}


	/**
	 * Emits the batch separator line: "#" for type 1, "GO" for types 2 and 4. The constraint
	 * toggles call this after each ALTER TABLE.
	 */
	protected  ScriptText blockExec()
	{
		switch (idbType)
		{
			case 1:
				return stCurrent.addInLn("#");

			case 2:
			case 4:
				return   stCurrent.addInLn("GO");

			default:
				return stCurrent.addErr( this.getClass().getName() +  "blockExec() - Invalid DBType - " + idbType );
		} // switch
	} // _blockExec()


	/**
	 * Opens a block: a marker comment, then DECLARE for type 1 or BEGIN for types 2 and 4, and
	 * raises the indent. blockEnd must close it.
	 */
	protected  ScriptText blockDeclare()
	{
		blockBeginComment();

		switch (idbType)
		{
			case 1:
				{
					stCurrent.addInLn("DECLARE");
				}
				break;

			case 2:
			case 4:
				{
					stCurrent.addInLn("BEGIN");
				}
				break;

			default:
				return stCurrent.addErr( ""  + this.getClass().getName() + " blockDeclare() invalid DBType - " + idbType );
		} // switch

		stCurrent.incIndentCount();

		return stCurrent;
	} // _blockDeclare()


	/**
	 * Type 1 steps back one indent level so BEGIN lines up with the DECLARE written by
	 * blockDeclare, then restores the indent. Types 2 and 4 already opened with BEGIN, so nothing
	 * is written.
	 */
	protected  ScriptText blockBegin()
	{
		switch (idbType)
		{
			case 1:
				{
					stCurrent.decIndentCount();
					stCurrent.addInLn("BEGIN");
					stCurrent.incIndentCount();
				}
				break;

			case 2:
			case 4:
				break;

			default:
				stCurrent.addErr( this.getClass().getName() + "blockBegin() Invalid DBType - " + idbType );
		} // switch

		return stCurrent;
	} // _blockBegin()


	/**
	 * Lowers the indent raised by blockDeclare before writing END. Type 1 writes "END;" and types
	 * 2 and 4 write "END" and ";" on separate lines.
	 */
	protected  ScriptText blockEnd()
	{
		stCurrent.decIndentCount();

		switch (idbType)
		{
			case 1:
				{
					stCurrent.addInLn("END;");
				}
				break;

			case 2:
			case 4:
				{
					stCurrent.addInLn("END");
					stCurrent.addInLn(";");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "blockEnd() - Invalid DBType - " + idbType );
		} // switch

		// The closing marker comment follows END, so the result is whatever commentTillEndOfLine
		// returns.
		return blockEndComment();
	} // _blockEnd()


	protected  ScriptText if_stmt(String sCondExpr)
	{
		return if_stmt( new StringBuilder(sCondExpr) );
	}
	/**
	 * Type 2 has no THEN, so the body is wrapped in BEGIN. else_stmt, elseif_stmt and endif_stmt
	 * close that wrapper with END.
	 */
	protected  ScriptText if_stmt(StringBuilder sbCondExpr)
	{
		switch ( idbType )
		{
			case 1:
			case 4:
				{
					stCurrent.addInd("IF (").add(sbCondExpr).addln(") THEN");
				}
				break;

			case 2:
				{
					stCurrent.addInd("IF (").add(sbCondExpr).addln(")");
					stCurrent.addInLn("BEGIN");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "if_stmt(CondExpr) - invalid DBType - " + idbType );
		} // switch()

		stCurrent.incIndentCount();

		return stCurrent;
	} // _if_stmt(StringBuilder)


	/**
	 * Lowers the indent so ELSE sits at the IF's level, then raises it for the else body. Type 2
	 * first closes the preceding BEGIN.
	 */
	protected  ScriptText else_stmt()
	{
		stCurrent.decIndentCount();

		switch ( idbType )
		{
			case 1:
			case 4:
				{
					stCurrent.addInLn("ELSE");
				}
				break;

			case 2:
				{
					stCurrent.addInLn("END");
					stCurrent.addInLn("ELSE");
					stCurrent.addInLn("BEGIN");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "else_stmt() - Invalid DBType - " + idbType );
		} // switch

		stCurrent.incIndentCount();

		return stCurrent;
	} // _else_stmt

	/**
	 * Closes the if chain and lowers the indent. Types 2 and 4 both write a bare END.
	 */
	protected  ScriptText endif_stmt()
	{
		stCurrent.decIndentCount();

		switch ( idbType )
		{
			case 1:
				return stCurrent.addInLn("END IF;");

			case 2:
			case 4:
				return stCurrent.addInLn("END");

			default:
				return stCurrent.addErr( this.getClass().getName() + "endif_stmt() - Invalid DBType - " + idbType );
		} // switch
	} // _endif_stmt


	/**
	 * Spelling differs by type: ELSIF for type 1, "ELSE IF" plus BEGIN/END wrapping for type 2,
	 * and ELSEIF for type 4.
	 */
	protected  ScriptText elseif_stmt(StringBuilder sbCondExpr)
	{
		stCurrent.decIndentCount();

		switch ( idbType )
		{
			case 1:
				{
					stCurrent.addInd("ELSIF (").add(sbCondExpr).addln(") THEN");
				}
				break;

			case 2:
				{
					stCurrent.addInLn("END");
					stCurrent.addInd("ELSE IF (" ).add(sbCondExpr).addln(")");
					stCurrent.addInLn("BEGIN");
				}
				break;

			case 4:
				{
					stCurrent.addInd("ELSEIF (" ).add(sbCondExpr).addln(") THEN");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "elseif_stmt(condExpr) - Invalid DBType - " + idbType );
		} // switch

		stCurrent.incIndentCount();

		return stCurrent;
	} // _elseif_stmt


	/**
	 * Type 1 writes "RETURN;". Other types go through exitScript(""), which writes RETURN for type
	 * 2, QUIT for type 4, and an error otherwise.
	 */
	protected  ScriptText exitScript()
	{
		switch ( idbType )
		{
			case 1:
				return stCurrent.addInLn("RETURN;");

			default:
				return exitScript("");
		}
	} // _exitScript()

	/**
	 * retCode is used only by type 1, as in "EXIT 3;". Types 2 and 4 ignore it.
	 */
	protected  ScriptText exitScript(String retCode)
	{
		switch ( idbType )
		{
			case 1:
				{
					stCurrent.addInd("EXIT ").add(retCode).addln(";");
				}
				break;

			case 2:
				{
					stCurrent.addInLn("RETURN");
				}
				break;

			case 4:
				{
					stCurrent.addInLn("QUIT");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "exit(retCode) - Invalid DBType - " + idbType );
		} // switch

		return stCurrent;
	} // _exitScript(retCode)


	/**
	 * Only type 1 ends COMMIT with a semicolon. Every other idbType, including unsupported ones,
	 * gets a bare COMMIT with no error.
	 */
	protected  ScriptText commit()
	{
		stCurrent.addInd("COMMIT");

		switch ( idbType )
		{
			case 1:
				return stCurrent.addln(";");

			default:
				return stCurrent.addln();
		}
	} // _commit

	/**
	 * Writes "COMMIT;--" for every idbType, with no switch.
	 */
	protected  ScriptText commitEndOfDML()
	{
		return stCurrent.addInLn("COMMIT;--");
	}


	/**
	 * Leaves a row count in n_Tmp, so a caller can follow it with if_stmt on n_Tmp. The name is
	 * trimmed and upper-cased, so "  orders " is compared as 'ORDERS'. Only type 1 is supported.
	 */
	protected  ScriptText checkIfTableExists(String sTableName)
	{
		switch ( idbType )
		{
			case 1:
				{
					n_Tmp.selectInto(  stCurrent
					,			new StringBuilder( "SELECT COUNT(*) "                  )
					,			new StringBuilder( "FROM USER_TABLES WHERE TABLE_NAME ='" ).append( sTableName.trim().toUpperCase() ).append( "';" )
					);
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "checkIfTableExits(sTN) - Invalid DBType - " + idbType );
		} // switch()

		return stCurrent;
	}



	/**
	 * The argument is placed between single quotes unchanged, so it must already be written as the
	 * inside of a SQL string literal.
	 */
	protected  ScriptText execDynSQLstringLiteral(StringBuilder sbDynamicSQLstringLiteral)
	{
		switch (idbType)
		{
			case 1:
			case 4:
				{
					stCurrent.addInd("EXECUTE IMMEDIATE '").add(sbDynamicSQLstringLiteral).addln("';");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "execDynSQLstringLiteral(sb) - Invalid DBType - "+ idbType );
		} // switch()

		return stCurrent;
	} // _execDynSQLstringLiteral(sb)


	/**
	 * A null or empty list drops its INTO or USING clause. Each clause is written on its own line,
	 * one indent deeper, with the variables' accessSQL() text joined by ", ".
	 */
	protected  ScriptText execDynSQLIntoVarUsingVar(StringBuilder sbSelStmt, ArrayList<ScriptVariable>alIntoVar, ArrayList<ScriptVariable>alUsingVar)
	{
		switch (idbType)
		{
			case 1:
			case 4:
				{
					stCurrent.addInd("EXECUTE IMMEDIATE '").add(sbSelStmt).add("'");

					if( alIntoVar != null && alIntoVar.size() > 0 )
					{
						stCurrent.addln();
						stCurrent.incIndentCount();
						stCurrent.addInd("INTO ");

						for(Iterator<ScriptVariable> iterSV = alIntoVar.iterator(); iterSV.hasNext(); )
						{
							stCurrent.add( iterSV.next().accessSQL() );
							if( iterSV.hasNext() )
							{
								stCurrent.add(", ");
							}
						}

						stCurrent.decIndentCount();
					}

					if( alUsingVar != null && alUsingVar.size() > 0 )
					{
						stCurrent.addln();
						stCurrent.incIndentCount();
						stCurrent.addInd("USING ");

						for(Iterator<ScriptVariable> iterSV = alUsingVar.iterator(); iterSV.hasNext(); )
						{
							stCurrent.add( iterSV.next().accessSQL() );

							if( iterSV.hasNext() )
							{
								stCurrent.add(", ");
							} // if
						} // for

						stCurrent.decIndentCount();
					}

					// The terminator is written after both optional clauses, so a statement with
					// neither clause still ends with ';' on the EXECUTE line.
					stCurrent.addln(";");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "execDynSQLstringLiteral(sb) - Invalid DBType - "+ idbType );
		} // switch()

		return stCurrent;
	} // _execDynSQLIntoVarUsingVar(sbSelStmt,alIntoVar,alUsingVar)


	/**
	 * Types 2 and 4 write the label with no terminator. The label is not trimmed here, unlike in
	 * label_Stmt.
	 */
	protected  ScriptText goto_Stmt(String sLabelName)
	{
		switch (idbType)
		{
			case 1:
				{
					return stCurrent.addInd("GOTO ").add(sLabelName).addln(";");
				}

			case 2:
			case 4:
				return stCurrent.addInd("GOTO ").addln(sLabelName);

			default:
				return stCurrent.addErr( this.getClass().getName() + "goto_Stmt(s) - Invalid DBType - "+ idbType );
		} // switch()
	} // _goto_Stmt(s)


	/**
	 * Trims the label. Type 1 writes "<<name>>" and types 2 and 4 write "name:".
	 */
	protected  ScriptText label_Stmt(String sLabelName)
	{
		switch (idbType)
		{
			case 1:
				return stCurrent.addInd("<<").add(sLabelName.trim()).addln(">>");

			case 2:
			case 4:
				return stCurrent.addInd(sLabelName.trim()).addln(":");

			default:
				return stCurrent.addErr( this.getClass().getName() + "label_Stmt(s) - Invalid DBType - "+ idbType );
		} // switch()
	} // _label_Stmt()


	// Loads the number of rows holding this variable into n_Tmp
	public ScriptText   checkExistanceInVarHoldingTable(ScriptVariable svVarToVerify,String varHoldingTableName)
	{
		StringBuilder selectPart   = new StringBuilder("SELECT count(*) ");

		// The variable's SQL name is quoted as a string literal and matched against the var_name
		// column.
		StringBuilder restOfSelectTerminated = new StringBuilder("FROM ");
		restOfSelectTerminated.append(varHoldingTableName).append(" WHERE var_name = '");
		restOfSelectTerminated.append(svVarToVerify.getSQLName()).append("';");


		return n_Tmp.selectInto(stCurrent,selectPart,restOfSelectTerminated);
	}

	/**
	 * Upserts one variable's current value into the status table by counting matching rows into
	 * n_Tmp and branching. A count above 0 produces an UPDATE; otherwise it produces an INSERT. No
	 * COMMIT is written.
	 */
	public ScriptText   logToVarStatusTableNotCommit(ScriptVariable svVarToLog, String varStatusTableName)
	{
		checkExistanceInVarHoldingTable(svVarToLog,varStatusTableName);

		if_stmt( n_Tmp.accessSQL() + " > 0");

		stCurrent.addInd  ("UPDATE ").add(varStatusTableName).add(" SET var_value = ").addln(svVarToLog.accessSQL());
		stCurrent.addInd  ("WHERE var_name = '").add(svVarToLog.getSQLName()).addln("';");

		else_stmt();

		stCurrent.addInd  ("INSERT INTO ").add(varStatusTableName).addln  (" (var_name, var_value) ");
		stCurrent.addInd  ("VALUES ('").add(svVarToLog.getSQLName()).add("', ").add(svVarToLog.accessSQL()).addln  (");");

		endif_stmt();

		return stCurrent.addln();
	}



	/**
	 * After the IF, the variable is always assigned from n_Tmp. If a row exists, n_Tmp holds
	 * var_value; if none does, n_Tmp still holds the count 0, so the variable is set to 0.
	 */
	public ScriptText loadFromVarHoldingTable(ScriptVariable svVarToLoad,String varHoldingTableName)
	{
		checkExistanceInVarHoldingTable(svVarToLoad,varHoldingTableName);

		if_stmt( n_Tmp.accessSQL() + " > 0");

		StringBuilder selectPart   = new StringBuilder("SELECT var_value ");

		StringBuilder restOfSelectTerminated = new StringBuilder("FROM ");
		restOfSelectTerminated.append(varHoldingTableName).append(" WHERE var_name = '");
		restOfSelectTerminated.append(svVarToLoad.getSQLName()).append("';");
		

		// Overwrites the count in n_Tmp with the stored value, but only inside the IF branch.
		n_Tmp.selectInto(stCurrent,selectPart,restOfSelectTerminated);

		endif_stmt();

		svVarToLoad.assignValueExpression( stCurrent , n_Tmp.accessSQL() );

		return stCurrent.addln();
	}

	/**
	 * Writes the declaration of every package variable, in HashMap order, which is unspecified.
	 * The block stays open with the indent raised, so blockBegin and blockEnd are still needed.
	 */
	protected  ScriptText declareBlockWithGlobalVariables()
	{
		blockDeclare();
		for(ScriptVariable scriptVariable : hmPackageVariables.values() )
		{
			scriptVariable.declarationSQL(stCurrent);
		}

	return stCurrent;
	}
	
	/**
	 * Emits one existence check plus UPDATE or INSERT for each package variable, including n_Tmp
	 * itself, followed by a single COMMIT at the end.
	 */
	protected  ScriptText commitLogAllGlobalVarToVarStatusDB(String varStatusHoldingTable)
	{
		commentTillEndOfLine("LOG ALL GLOBAL VARIABLES TO DB" );

		for(ScriptVariable scriptVariable : hmPackageVariables.values() )
		{
			logToVarStatusTableNotCommit(  scriptVariable ,varStatusHoldingTable );
		}
		stCurrent.addln();

		return commit();
	}// _commitLogAllGlobalVarToVarStatusDB()


	/**
	 * Opens the cursor and starts a fetch loop whose body the caller writes next. It must be
	 * closed with closeCursorLoopCommitCloseCursor, passing the same variables in the same order.
	 * Type 4 is not supported.
	 */
	protected  ScriptText openCursorAndLoop(ScriptCursor scCurToBeLooped, ArrayList<ScriptVariable> arrOrderedVarToBeLoaded)
	{
		switch (idbType)
		{
			case 1:
				{
					stCurrent.addInd  ("OPEN ").add(scCurToBeLooped.getSQLName()).addln(";");
					stCurrent.addInLn ("LOOP");
					stCurrent.incIndentCount();

					stCurrent.addInd ("FETCH ").add (scCurToBeLooped.getSQLName()).add (" INTO ");

					for(Iterator<ScriptVariable> iter = arrOrderedVarToBeLoaded.iterator() ; iter.hasNext() ; )
					{
						ScriptVariable svO = iter.next();
						stCurrent.add(svO.accessSQL());
						if( iter.hasNext() )
						{
							stCurrent.add(", ");
						}
					}
					stCurrent.addln(";");
					// The loop exits when the last fetch found no row, or when %NOTFOUND is NULL.
					stCurrent.addInd ("EXIT WHEN ").add (scCurToBeLooped.getSQLName()).add ("%NOTFOUND OR ");
					stCurrent.add (scCurToBeLooped.getSQLName()).addln ("%NOTFOUND IS NULL;");
				}
				break;

			case 2:
				{
					stCurrent.addInd("OPEN ").addln(scCurToBeLooped.getSQLName());

					// The first fetch happens before the WHILE so that @@FETCH_STATUS is set when
					// the condition is first checked. The closing method writes the next fetch at
					// the end of the loop body.
					stCurrent.addInd("FETCH NEXT FROM ").add(scCurToBeLooped.getSQLName()).add(" INTO ");
					for(Iterator<ScriptVariable> iter = arrOrderedVarToBeLoaded.iterator() ; iter.hasNext() ; )
					{
						ScriptVariable svO = iter.next();
						stCurrent.add(svO.accessSQL());
						if( iter.hasNext() )
						{
							stCurrent.add(", ");
						}
					}
					stCurrent.addln();

					// A status of -1 ends the loop. The if_stmt below skips the body when the
					// status is -2, while the loop keeps going.
					stCurrent.addInLn("WHILE (@@FETCH_STATUS <> -1)");
					stCurrent.addInLn("BEGIN");

					stCurrent.incIndentCount();

					if_stmt("@@FETCH_STATUS <> -2");
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "openCursorAndLoop(sc, al) - Invalid DBType - " + idbType );
		} // switch()

		return stCurrent;
	} // _openCursorAndLoop(ScriptCursor,ArrayList<ScriptVariable>)


	/**
	 * The caller supplies the UPDATE and SET text. This method adds the WHERE CURRENT OF clause
	 * and the type-specific terminator.
	 */
	protected  ScriptText updateWithCurrent(ScriptCursor scTableCur, StringBuilder sbUpdateAndSetPartStmt)
	{
		stCurrent.addInLn(sbUpdateAndSetPartStmt);
		stCurrent.addInd("WHERE CURRENT OF ").add(scTableCur.getSQLName());

		switch (idbType)
		{
			case 1:
				{
					stCurrent.addln(";");
				}
				break;

			case 2:
			case 4:
				{
					stCurrent.addln();
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "updateWithCurrent(sc, sb) - Invalid DBType - " + idbType );
		} // switch

		return stCurrent;

	} // _updateWithCurrent()


	/**
	 * Undoes the indent and structure opened by openCursorAndLoop. The COMMIT is emitted once
	 * after the loop, not once per row.
	 */
	protected  ScriptText closeCursorLoopCommitCloseCursor(ScriptCursor scCurInLooped, ArrayList<ScriptVariable>arrOrderedVarInLoop)
	{
		switch (idbType)
		{
			case 1:
				{
					stCurrent.decIndentCount();

					stCurrent.addInLn("END LOOP;");
					commit();

					stCurrent.addInd ("CLOSE ").add(scCurInLooped.getSQLName()).addln(";");
				}
				break;

			case 2:
				{
					// Type 2 closes the -2 status check first, then fetches the next row as the
					// last step of the WHILE body, then lowers the indent raised after BEGIN.
					endif_stmt();

					stCurrent.addInd("FETCH NEXT FROM ").add(scCurInLooped.getSQLName()).add(" INTO ");

					for(Iterator<ScriptVariable> iterSV = arrOrderedVarInLoop.iterator() ; iterSV.hasNext() ; )
					{
						stCurrent.add(iterSV.next().accessSQL());
						if( iterSV.hasNext() )
						{
							stCurrent.add(", ");
						}
					}
					stCurrent.addln();

					stCurrent.decIndentCount();
					stCurrent.addInLn("END");
					commit();
					stCurrent.addInd("CLOSE ").addln(scCurInLooped.getSQLName());
					// DEALLOCATE follows CLOSE only for type 2.
					stCurrent.addInd("DEALLOCATE ").addln(scCurInLooped.getSQLName());
				}
				break;

			default:
				return stCurrent.addErr( this.getClass().getName() + "label_Stmt(s) - Invalid DBType - "+ idbType );
		} // switch()

		return stCurrent;
	} // closeCursorLoopCommitCloseCursor(ScriptCursor, ArrayList<ScriptVariable>)



	/**
	 * Reads the constraint name and its parent table name, then writes ALTER TABLE ... DISABLE
	 * CONSTRAINT with a ';' for every type, followed by the batch separator from blockExec.
	 */
	protected  ScriptText disableConstraint(Constraint constObj)
	{
		String sConstraintName = constObj.getName();
		String sTableName      = constObj.getParentTable().getName();

		stCurrent.addInd("ALTER TABLE ").add(sTableName);
		stCurrent.add(" DISABLE CONSTRAINT ").add(sConstraintName).addln(";");
		blockExec();

		return stCurrent;
	} // _disableConstraint(constObj)


	protected  ScriptText enableConstraint(Constraint constObj)
	{
		String sConstraintName = constObj.getName();
		String sTableName      = constObj.getParentTable().getName();

		stCurrent.addInd("ALTER TABLE ").add(sTableName);
		stCurrent.add(" ENABLE CONSTRAINT ").add(sConstraintName).addln(";");
		blockExec();

		return stCurrent;
	} // _enableConstraint(constObj)


	/**
	 * Scans all constraints of the column's table. It disables those that list this column by name
	 * and are a primary key, unique or referential constraint. Each match gets its own ALTER TABLE
	 * and separator.
	 */
	protected  ScriptText disablePKnUKforColumn(Column col)
	{
		ArrayList<Constraint> alConstraintsByTableForColumn;

		alConstraintsByTableForColumn = col.getParentTable().getConstraints();

		for( Constraint constByTable : alConstraintsByTableForColumn )
		{
			if(     constByTable.getConstraintColumnByName( col.getName() ) != null 
				&&  ( 
					         ( constByTable.isPrimaryKey() )  
						 ||  ( constByTable.isUnique()     )
						 ||  ( constByTable.isReferential())
					)
			)
			{
				disableConstraint(constByTable);
			}
		}
		return stCurrent;
	} // End of disablePKnUKforColumn(col)


	/**
	 * Mirrors disablePKnUKforColumn with the same selection, so the constraints disabled for a
	 * column are the same ones re-enabled here.
	 */
	protected  ScriptText enablePKnUKforColumn(Column col)
	{
		ArrayList<Constraint> alConstraintsByTableForColumn;

		alConstraintsByTableForColumn = col.getParentTable().getConstraints();

		for( Constraint constByTable : alConstraintsByTableForColumn )
		{
			if(    constByTable.getConstraintColumnByName( col.getName() ) != null 
					&&  (
						        ( constByTable.isPrimaryKey() ) 
							||  ( constByTable.isUnique()     )
							||  ( constByTable.isReferential())
					)
			)
			{
				enableConstraint(constByTable);
			}
		}

		return stCurrent;
	} // End of enablePKnUKforColumn(s)



	/**
	 * Writes a seeding call for the type's random generator: DBMS_RANDOM.seed for type 1, RAND for
	 * types 2 and 4, with a trailing ';' only for type 4.
	 */
	protected  ScriptText setRandSeed(String sbIntRandSeed)
	{
		switch (idbType)
		{
			case 1:
				{
					stCurrent.addInd("DBMS_RANDOM.seed(").add(sbIntRandSeed).addln(");");
				}
				break;

			case 2:
				{
					stCurrent.addInd  ("RAND(").add(sbIntRandSeed).addln(")");
				}
				break;

			case 4:
				{
					stCurrent.addInd("RAND(").add(sbIntRandSeed).addln(");");
				}
				break;

			default:
				stCurrent.addErr("setRandSeed(sb) - unsupported DB - " + idbType );
				break;
		}

		return stCurrent;
	}

	/**
	 * For an unsupported type, the returned fragment is an error text, which is embedded into the
	 * script like a normal expression.
	 */
	protected StringBuilder   randFN()
	{
		StringBuilder sbFn = new StringBuilder("");

		switch (idbType)
		{
			case 1:
				return sbFn.append("DBMS_RANDOM.value()");

			case 2:
			case 4:
				return sbFn.append("RAND()");

			default:

				return  new StringBuilder("ERROR ERROR ERROR - randFN unsupported DB - " + idbType );
		} // switch()

	}



	protected StringBuilder   randNumericFN(String sNLowerBound,String sNUpperBound)
	{
		return randNumericFN( new StringBuilder(sNLowerBound) , new StringBuilder(sNUpperBound) );
	}
	/**
	 * Builds a linear scaling of the random value. For bounds "1" and "6" under type 2, the result
	 * is "1 + (6 - 1) * RAND()". The lower bound is appended twice.
	 */
	protected StringBuilder   randNumericFN(StringBuilder  sbNLowerBound,StringBuilder  sbNUpperBound)
	{
		StringBuilder sbAssignExp = new StringBuilder("");
		sbAssignExp.append(sbNLowerBound ).append(" + (");
		sbAssignExp.append(sbNUpperBound ).append(" - ").append(sbNLowerBound).append(") * ");
		sbAssignExp.append(randFN());

		return sbAssignExp;
	}


	protected StringBuilder   randIntFN(String    sILowerBound,String   sIUpperBound)
	{
		return randIntFN( new StringBuilder(sILowerBound),new StringBuilder(sIUpperBound) );
	}

	/**
	 * Rounds the scaled value to zero places. For bounds "1" and "6" under type 2, the result is
	 * "ROUND(1 + (6 - 1) * RAND(), 0) ".
	 */
	protected StringBuilder   randIntFN(StringBuilder  sbILowerBound,StringBuilder  sbIUpperBound)
	{
		return roundFN( randNumericFN(sbILowerBound,sbIUpperBound) );
	}


	protected StringBuilder   roundFN  (String sRange)
	{
		return roundFN   (  new StringBuilder(sRange) );
	}
	/**
	 * Defaults the second ROUND argument to "0". The sRange text is the expression being rounded,
	 * because it is written first inside ROUND.
	 */
	protected StringBuilder   roundFN  (StringBuilder sbRange)
	{
		return roundFN   (  sbRange  ,  new StringBuilder( "0" ));
	}


	protected StringBuilder   roundFN  (String sRange,String   sValueToBeRounded)
	{
		return roundFN( new StringBuilder(sRange),new StringBuilder(sValueToBeRounded) );
	}

	/**
	 * Writes ROUND(first, second) with a trailing space. Types 1, 2 and 4 produce the same text;
	 * other types return an error text instead.
	 */
	protected StringBuilder   roundFN  (StringBuilder sbRange,StringBuilder   sbValueToBeRounded)
	{
		StringBuilder sbFn = new StringBuilder("ROUND(") ;

		switch(idbType)
		{
			case 1:
				sbFn.append(sbRange).append(", ").append(sbValueToBeRounded);
				break;

			case 2:
			case 4:
				sbFn.append(sbRange).append(", ").append(sbValueToBeRounded);
				break;

			default:
				return  new StringBuilder("ERROR ERROR ERROR - roundFN - unsupported DB - " + idbType );
		}

		return sbFn.append(") ");
	}//   roundFN()


	protected StringBuilder   modFN(String sValueToBeModuloed,String sModulo)
	{
		return modFN(  new StringBuilder(sValueToBeModuloed) , new StringBuilder(sModulo)   );
	}
	/**
	 * For "x" and "3", type 1 or 4 gives "MOD(x, 3) " and type 2 gives "(x % 3) ". Any other type
	 * returns an empty builder with no error text.
	 */
	protected StringBuilder   modFN(StringBuilder sbValueToBeModuloed,StringBuilder sbModulo)
	{
		StringBuilder sbModFN = new StringBuilder("");

		switch (idbType)
		{
			case 1:
			case 4:
				// FALLTHROUGH
				sbModFN.append("MOD(").append(sbValueToBeModuloed).append(", ").append(sbModulo).append(") ");
				break;

			case 2:
				{
					sbModFN.append("(").append(sbValueToBeModuloed).append(" % ").append(sbModulo).append(") ");
				}
				break;

			default:
				break;
		}

		return sbModFN;
	}
	
	/**
	 * Converts the code to its decimal text first, so 65 becomes "65" before it is wrapped by the
	 * StringBuilder overload.
	 */
	protected StringBuilder    ASCIIintToChar(int    iASCII) 
	{
		return ASCIIintToChar(  new StringBuilder(String.valueOf(iASCII))   );
	}
	protected StringBuilder    ASCCIintToChar(String sASCII)
	{
		return ASCIIintToChar(  new StringBuilder(sASCII)   );
	}
	
	/**
	 * Wraps the argument as chr(...) for types 1 and 4 and as char(...) for type 2. For 65 under
	 * type 2, the result is "char(65)".
	 */
	protected StringBuilder    ASCIIintToChar(StringBuilder sASCII)
	{
		StringBuilder sbFn = new StringBuilder(""); 

		switch (idbType)
		{
			case 1:
				// FALLTHROUGH
			case 4:
				{
					sbFn.append("chr(").append(sASCII).append(")");
				}
				break;

			case 2:
				{
					sbFn.append("char(").append(sASCII).append(")");
				}
				break;

			default:
				return new StringBuilder("ERROR ERROR ERROR - unsupported DB for ASCIIintoToChar - " + idbType );
		}
		
		return sbFn;
	}// ASCIIintToChar


}
