/*
 * Turns manifest call text such as "$r = pkg.f($a IN VARCHAR2, $b OUT NUMBER)" into a JDBC escape
 * call, runs it, and writes results back into manifest variables. ParseStatement splits the text
 * into a ParsedProcStmt holding the call prototype and one ProcParm per argument. execute prepares
 * the call, registers outputs, binds inputs and runs it. rebindOutParams then copies OUT values
 * into manifest variables that already exist, and the result is stored when the return name began
 * with '$'. The Manifest given to the constructor supplies the name resolver and the variable
 * store that both steps share.
 */
package com.vallaza.installer.processors;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.VariableDef;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StoredProcProcessor
{
	/**
	 * One parsed argument: name holds the resolved text for '$' arguments and the literal text
	 * otherwise, variableName the name without '$', and jdbcBindType the IN/OUT bit mask.
	 */
	private class ProcParm
	{
		// Bind direction flags; INOUT is IN | OUT.
		public static final int IN = 0x0001;
		public static final int OUT = 0x0010;

		public String name;
		public String strVarBind;
		public String datatype;
		/**
		 * A java.sql.Types code from getJavaType.
		 */
		public int javaType;
		public int jdbcBindType;
		public boolean bVariable;
		public String variableName;

		public ProcParm()
		{
			javaType = 0;
			jdbcBindType = 0;
			bVariable = false;
		}
	}

	/**
	 * Parameters are kept in call order, which matches placeholder order after the optional
	 * leading result placeholder.
	 */
	private class ParsedProcStmt
	{
		private ParsedProcStmt()
		{
			iobjParms = new ArrayList();
			bFunc = false;
			bReturnVar = false;
		}

		public void addParam(ProcParm lobjParm)
		{
			iobjParms.add(lobjParm);
		}

		public ProcParm getParam(int i)
		{
			return (ProcParm)iobjParms.get(i);
		}

		public int getParamCount()
		{
			return iobjParms.size();
		}

		public String getFunctionProto()
		{
			return istrFuncProto;
		}

		public void setFunctionProto(String proto)
		{
			istrFuncProto = proto;
		}

		public void setReturnVariableName(String name)
		{
			// A leading '$' marks a result to store in the manifest after the call, and the stored
			// name drops it, so "$r" becomes "r"; an empty name throws, as charAt(0) has nothing
			// to read.
			if (name.charAt(0) == '$')
			{
				bReturnVar = true;
				name = name.substring(1);
			}
			istrReturnVarName = name;
		}

		public String getReturnVariableName()
		{
			return istrReturnVarName;
		}

		public void setReturnVariableValue(String returnVar)
		{
			// Updates the variable in place when the manifest has it, otherwise adds a new one
			// under that name.
			VariableDef var = iobjPkgManifest.getVariableDef(istrReturnVarName);
			if (var != null)
			{
				var.setValue(returnVar);
			}
			else
			{
				var = new VariableDef(istrReturnVarName, returnVar);
				iobjPkgManifest.addVariable(var);
			}
		}

		public void setFunctionName(String name)
		{
			NameResolver nr = iobjPkgManifest.getNameResolver();
			// A '$' name is replaced by its resolved value; if resolution fails, the name is kept
			// as written, '$' included.
			if (name.charAt(0) == '$')
			{
				try
				{
					name = nr.Resolve(name);
				}
				catch (UnknownConstantException uce)
				{

				}
			}
			istrFunctionName = name;
		}

		public String getFunctionName()
		{
			return istrFunctionName;
		}

		public boolean isFunction()
		{
			return bFunc;
		}

		public void setFunction(boolean bFunc)
		{
			this.bFunc = bFunc;
		}

		private String istrFuncProto;
		private ArrayList iobjParms;
		private String istrFunctionName;
		private String istrReturnVarName;
		private String istrReturnVarType;
		private boolean bFunc;
		private boolean bReturnVar;
	}

	public StoredProcProcessor(Manifest lobjManifest, String lstrQuery)
	{
		iobjPkgManifest = lobjManifest;
		istrQuery = lstrQuery;
	}

	/**
	 * Matches type names case-insensitively; any other name, e.g. "VARCHAR" or "INTEGER", yields
	 * Types.NULL, so the parameter is registered with that code and gets no input value in
	 * execute.
	 */
	private int getJavaType(String datatype)
	{
		if (datatype.compareToIgnoreCase("char") == 0)
			return Types.CHAR;
		if (datatype.compareToIgnoreCase("varchar2") == 0)
			return Types.VARCHAR;
		if (datatype.compareToIgnoreCase("LONG") == 0)
			return Types.LONGVARCHAR;
		if (datatype.compareToIgnoreCase("NUMBER") == 0)
			return Types.NUMERIC;
		if (datatype.compareToIgnoreCase("RAW") == 0)
			return Types.BINARY;
		if (datatype.compareToIgnoreCase("LONG RAW") == 0)
			return Types.LONGVARBINARY;
		if (datatype.compareToIgnoreCase("DATE") == 0)
			return Types.DATE;
		if (datatype.compareToIgnoreCase("BLOB") == 0)
			return Types.BLOB;
		if (datatype.compareToIgnoreCase("CLOB") == 0)
			return Types.CLOB;

		return Types.NULL;

	}

	private boolean isVariable(String s)
	{
		return (s.charAt(0) == '$');
	}

	private ParsedProcStmt ParseStatement() throws Exception
	{
		int startLocation = 0;
		ParsedProcStmt pps = new ParsedProcStmt();
		String tempName;
		String errText = "Invalid Stored Proc call in manifest";
		NameResolver nr = iobjPkgManifest.getNameResolver();
		istrQuery = istrQuery.trim();
		// "result = proc(...)" denotes a function call with a return value
		if (istrQuery.matches("^[a-zA-Z0-9]*.*=.*[a-zA-Z0-9]*.*"))
		{
			pps.setFunction(true);
			// Text before the first '=' becomes the return name and parsing resumes after it; for
			// "$r = f()", '=' is at index 3, so startLocation is 4.
			pps.setReturnVariableName(istrQuery.substring(0, istrQuery
					.indexOf('=')).trim());
			startLocation = istrQuery.indexOf('=') + 1;
		}
		// The name runs from startLocation to the first '('; with no '(' indexOf gives -1 and
		// substring throws.
		pps.setFunctionName(istrQuery.substring(startLocation,
				istrQuery.indexOf('(')).trim());

		// The argument list is the text between the first '(' and the first ')'.
		String params = istrQuery.substring(istrQuery.indexOf('(') + 1,
				istrQuery.indexOf(')'));

		if (params != null && params.length() > 0)
		{

			StringTokenizer lobjSTCP = new StringTokenizer(params, ",");
			// Builds JDBC escape syntax, e.g. "{ ? = call f( ?, ? ) }" for a function with two
			// arguments.
			StringBuffer proto = new StringBuffer("{ ");
			proto.append((pps.isFunction()) ? "? = " : "");
			proto.append("call ");
			proto.append(pps.getFunctionName());
			proto.append("( ");
			// Counted once before the loop, because countTokens only counts tokens not yet taken
			// by nextToken.
			int tokenCount = lobjSTCP.countTokens();
			for (int i = 0; i < tokenCount; i++)
			{
				// Each parameter is "name direction datatype"
				StringTokenizer lobjSTParam = new StringTokenizer(lobjSTCP
						.nextToken(), " ");
				// Each parameter needs three space-separated tokens, or four when the type has two
				// words (LONG RAW).
				if (lobjSTParam.countTokens() != 3 && lobjSTParam.countTokens() != 4)
				{
					throw new Exception(errText);
				}
				ProcParm param = new ProcParm();
				tempName = lobjSTParam.nextToken();
				param.name = tempName;
				// Every name goes through the resolver, but only '$' names keep the result; an
				// UnknownConstantException is not caught here and leaves ParseStatement, unlike in
				// setFunctionName.
				tempName = nr.Resolve(tempName);
				param.bVariable = isVariable(param.name);
				if (param.bVariable == true)
				{
					param.variableName = param.name.substring(1);
					param.name = tempName;
				}
				param.strVarBind = lobjSTParam.nextToken();
				param.datatype = lobjSTParam.nextToken();
				// A fourth token is joined to the type, giving e.g. "LONG RAW".
				if (lobjSTParam.hasMoreTokens())
				{
					param.datatype += " " + lobjSTParam.nextToken();
				}
				if (param.strVarBind.compareToIgnoreCase("IN") == 0)
				{
					param.jdbcBindType = ProcParm.IN;
				}
				else if (param.strVarBind.compareToIgnoreCase("OUT") == 0)
				{
					param.jdbcBindType = ProcParm.OUT;
				}
				else if (param.strVarBind.compareToIgnoreCase("INOUT") == 0)
				{
					// INOUT sets both bits, 0x0011, so both the OUT and the IN tests in execute
					// pass.
					param.jdbcBindType = (ProcParm.IN | ProcParm.OUT);
				}
				else
				{
					throw new Exception(errText);
				}
				param.javaType = getJavaType(param.datatype);
				// Only placeholders after the first get a leading separator.
				if (i != 0)
				{
					proto.append(", ");
				}
				proto.append("?");
				pps.addParam(param);
			}
			proto.append(" ) }");
			pps.setFunctionProto(proto.toString());
		}
		else
		{
			// With no arguments the prototype is "{ call f( ) }", or "{ ? = call f( ) }" for a
			// function.
			pps.setFunctionProto("{ " + ((pps.isFunction()) ? "? = " : "")
					+ "call " + pps.getFunctionName() + "( ) }");
		}
		return pps;
	}

	private void rebindOutParams(CallableStatement stmt, ParsedProcStmt pps)
	{
		// Placeholder 1 holds the function result, so argument i sits at position i+2 for a
		// function and i+1 otherwise, as in execute.
		int position = ((pps.isFunction()) ? 2 : 1);
		String value = null;
		ProcParm param;
		VariableDef var;
		iobjPkgManifest.getVariables();
		for (int i = 0; i < pps.getParamCount(); i++, position++)
		{
			// A SQLException while reading one argument skips only that argument's update, and the
			// loop goes on.
			try
			{

				param = pps.getParam(i);
				// Only '$' arguments with the OUT bit are copied back, each converted to a string
				// according to javaType.
				if (((param.jdbcBindType & ProcParm.OUT) != 0)
						&& (param.bVariable == true))
				{
					switch (param.javaType)
					{
						case Types.INTEGER:
						{
							int ivalue = stmt.getInt(position);
							Integer ivalobj = new Integer(ivalue);
							value = ivalobj.toString();
							break;
						}
						case Types.NUMERIC:
						{
							BigDecimal bd = stmt.getBigDecimal(position);
							value = (bd != null) ? bd.toString() : null;
							break;
						}
						case Types.LONGVARCHAR:
						case Types.VARCHAR:
						case Types.CHAR:
						{
							value = stmt.getString(position);
							break;
						}
						case Types.LONGVARBINARY:
						case Types.VARBINARY:
						case Types.BINARY:
						{
							byte[] bva = null;
							bva = stmt.getBytes(position);
							// Bytes become a String in the platform default charset.
							value = (bva != null) ? new String(bva) : null;
							break;
						}
						case Types.BLOB:
						{
							Blob b = stmt.getBlob(position);
							// The whole LOB is read from position 1, JDBC LOB positions being
							// 1-based; the length is cast to int.
							value = (b != null) ? new String(b.getBytes(1, (int) b.length())) : null;
							break;
						}
						case Types.CLOB:
						{
							Clob c = stmt.getClob(position);
							value = (c != null) ? c.getSubString(1, (int) c.length()) : null;
							break;
						}
						case Types.DATE:
						{
							java.sql.Date date = stmt.getDate(position);
							value = (date != null) ? date.toString() : null;
							break;
						}
					}
					// Only variables the manifest already holds are updated; an unknown name is
					// skipped.
					var = iobjPkgManifest.getVariableDef(param.variableName);
					if (var != null)
					{
						iobjPkgManifest.updateVariable(param.variableName,
								value);
					}
				}

			}
			catch (SQLException se)
			{

			}
		}
	}

	/**
	 * Returns the function result read as a string, or "" for a procedure call.
	 */
	public String execute(Connection con) throws SQLException, Exception
	{
		CallableStatement stmt = null;
		ParsedProcStmt pps = ParseStatement();
		String returnVar;
		if (pps != null)
		{
			// The statement is closed in the finally block, even when binding or execution throws.
			stmt = con.prepareCall(pps.getFunctionProto());
			try
			{
			int position = 1;
			if (pps.isFunction())
			{
				// The function result is registered as VARCHAR whatever the function returns, and
				// read back with getString.
				stmt.registerOutParameter(1, Types.VARCHAR);
				position++;
			}
			for (int i = 0; i < pps.getParamCount(); i++, position++)
			{
				ProcParm param = pps.getParam(i);
				if ((param.jdbcBindType & ProcParm.OUT) != 0)
				{
					// VARCHAR2 and DATE outputs register without a scale; all other types pass a
					// scale of 2, which JDBC applies to NUMERIC and DECIMAL outputs.
					if (((param.datatype.compareToIgnoreCase("VARCHAR2") == 0) || (param.datatype
							.compareToIgnoreCase("DATE") == 0)))
					{
						stmt.registerOutParameter(position, param.javaType);
					}
					else
					{
						stmt.registerOutParameter(position, param.javaType,
								2);
					}
				}
				// VARCHAR, CHAR, NUMBER and DATE inputs receive a value, the parameter's name text,
				// which is the resolved value for "$" parameters.
				if ((param.jdbcBindType & ProcParm.IN) != 0)
				{
					// Types with no case here, such as LONG, RAW and the LOB types, get no input
					// value.
					switch (param.javaType)
					{
					    case Types.CHAR:
					    case Types.VARCHAR:
					    {
						    stmt.setString(position, param.name);
						    break;
					    }
					    case Types.NUMERIC:
					    case Types.DATE:
					    {
						    // The text is passed with its target type, leaving the conversion to
						    // the driver.
						    stmt.setObject(position, param.name, param.javaType);
						    break;
					    }
					}
				}
			}
			stmt.execute();
			if (pps.isFunction())
			{
				returnVar = stmt.getString(1);
			}
			else
			{
				returnVar = "";
			}
			// OUT values are copied back first, then the result is stored only when the return
			// name began with '$'.
			rebindOutParams(stmt, pps);
			if (pps.bReturnVar == true)
				pps.setReturnVariableValue(returnVar);
			}
			finally
			{
				stmt.close();
			}
		}
		else
		{
			returnVar = "";
		}
		return returnVar;
	}

	/**
	 * Supplies the name resolver and the variable store for parsing and write-back.
	 */
	private Manifest iobjPkgManifest;

	/**
	 * Raw call text; ParseStatement replaces it with its trimmed form.
	 */
	private String istrQuery;
}
