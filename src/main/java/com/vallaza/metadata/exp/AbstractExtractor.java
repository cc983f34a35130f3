package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Base of the metadata extractors: owns the output file (UTF-8, one element a line, two comment
 * lines at the top) and reads query results as rows of name/value columns ready for XML.
 */
public abstract class AbstractExtractor
{
	protected String gstrFileDir;
	protected AMLogging gobjLogger;
	protected AMConnection gobjAMConn;
	protected OutputStreamWriter bw;
	private Statement gobjStmt;

	public AbstractExtractor(String istrFileDir, AMLogging iobjLogger, AMConnection iobjAMConn)
	{
		gstrFileDir = istrFileDir;
		gobjLogger = iobjLogger;
		gobjAMConn = iobjAMConn;
	}

	/**
	 * Shares a writer that another extractor has opened.
	 */
	public AbstractExtractor(OutputStreamWriter iobjWriter, AMLogging iobjLogger, AMConnection iobjAMConn)
	{
		bw = iobjWriter;
		gobjLogger = iobjLogger;
		gobjAMConn = iobjAMConn;
	}

	/**
	 * Open the file and write the header
	 *
	 * @return true if operation succeeds
	 */
	protected boolean openFile()
	{
		try
		{
			bw = new OutputStreamWriter(new FileOutputStream(gstrFileDir), "UTF-8");
			Date curDate = new Date();
			fprintln("<!-- (c) Copyright " + AMUtil.getFormattedDate("yyyy", curDate) + " Example Software, Inc. All rights reserved. -->");
			fprintln("<!-- File Created " + AMUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", curDate) + " -->");
			return true;
		}
		catch (Exception leException)
		{
			gobjLogger.error("error opening file < " + gstrFileDir + " >: " + leException.getMessage());
			return false;
		}
	}

	public void closeFile()
	{
		try
		{
			if (bw != null)
			{
				bw.close();
			}
		}
		catch (IOException e)
		{
			gobjLogger.error("error closing file < " + gstrFileDir + " >: " + e.getMessage());
		}
	}

	protected void fprintln(String istrLine)
	{
		try
		{
			bw.write(istrLine);
			bw.write("\n");
		}
		catch (IOException e)
		{
			throw new RuntimeException("error writing file < " + gstrFileDir + " >: " + e.getMessage(), e);
		}
	}

	/**
	 * Runs a query; each row is a Column[] in select order. A column selected twice (as in
	 * "SELECT t.ID, t.*") is kept once, at its first place.
	 */
	protected ArrayList getEntries(String istrSql) throws Exception
	{
		if (gobjStmt == null)
		{
			gobjStmt = gobjAMConn.getConnection().createStatement();
		}
		return readRows(gobjStmt.executeQuery(istrSql));
	}

	/**
	 * getEntries with the values bound to the statement's parameters.
	 */
	protected ArrayList getEntries(String istrSql, Object... iarrParams) throws Exception
	{
		PreparedStatement lobjPstmt = gobjAMConn.getConnection().prepareStatement(istrSql);
		try
		{
			for (int i = 0; i < iarrParams.length; i++)
			{
				lobjPstmt.setObject(i + 1, iarrParams[i]);
			}
			return readRows(lobjPstmt.executeQuery());
		}
		finally
		{
			lobjPstmt.close();
		}
	}

	private ArrayList readRows(ResultSet rs) throws Exception
	{
		ArrayList lobjRows = new ArrayList();
		try
		{
			ResultSetMetaData rsmd = rs.getMetaData();
			LinkedHashMap<String, Integer> lobjColumns = new LinkedHashMap<String, Integer>();
			for (int i = 1; i <= rsmd.getColumnCount(); i++)
			{
				String lstrName = rsmd.getColumnLabel(i).toLowerCase(Locale.US);
				if (!lobjColumns.containsKey(lstrName))
				{
					lobjColumns.put(lstrName, i);
				}
			}
			while (rs.next())
			{
				Column[] larrRow = new Column[lobjColumns.size()];
				int lintIndex = 0;
				for (String lstrName : lobjColumns.keySet())
				{
					larrRow[lintIndex++] = new Column(lstrName, toText(rs.getObject(lobjColumns.get(lstrName))));
				}
				lobjRows.add(larrRow);
			}
		}
		finally
		{
			rs.close();
		}
		return lobjRows;
	}

	protected void writeHeader(String istrOuterTagName, String istrTableName)
	{
		fprintln("<" + istrOuterTagName + " db_table_name=\"" + istrTableName + "\">");
	}

	/**
	 * Write a single record for a tag
	 *
	 * @param istrTagName
	 * @param iarrRow
	 * @param iblnEndTag
	 */
	protected void writeRow(String istrTagName, Column[] iarrRow, boolean iblnEndTag)
	{
		String lstrRecord = "<" + istrTagName + " ";
		for (int rowIndex = 0; rowIndex < iarrRow.length; rowIndex++)
		{
			lstrRecord += iarrRow[rowIndex].getName() + "=" + "\"" + iarrRow[rowIndex].getValue() + "\" ";
		}
		// A true value makes the element self-closing. A false value leaves the element open, and
		// the caller must write the matching closing tag.
		lstrRecord += (iblnEndTag ? "/>" : ">");
		// write the record
		fprintln(lstrRecord);
	}

	protected void closeStatement()
	{
		try
		{
			if (gobjStmt != null)
			{
				gobjStmt.close();
			}
		}
		catch (Exception e)
		{
			gobjLogger.error("Error closing Statement: " + e.getMessage());
		}
		gobjStmt = null;
	}

	/**
	 * NULL gives "", dates dd-MMM-yyyy, numbers plain, text escaped for an XML attribute.
	 */
	static String toText(Object iobjValue) throws Exception
	{
		if (iobjValue == null)
		{
			return "";
		}
		if (iobjValue instanceof java.util.Date)
		{
			return AMUtil.getFormattedDate("dd-MMM-yyyy", (java.util.Date) iobjValue);
		}
		if (iobjValue instanceof BigDecimal)
		{
			return ((BigDecimal) iobjValue).toPlainString();
		}
		String lstrText;
		if (iobjValue instanceof java.sql.Clob)
		{
			java.sql.Clob lobjClob = (java.sql.Clob) iobjValue;
			lstrText = lobjClob.getSubString(1, (int) lobjClob.length());
		}
		else
		{
			lstrText = iobjValue.toString();
		}
		StringBuilder lobjText = new StringBuilder(lstrText.length());
		for (char c : lstrText.toCharArray())
		{
			switch (c)
			{
				case '&': lobjText.append("&amp;"); break;
				case '<': lobjText.append("&lt;"); break;
				case '>': lobjText.append("&gt;"); break;
				case '"': lobjText.append("&quot;"); break;
				case '\'': lobjText.append("&apos;"); break;
				case '\n': lobjText.append("&#10;"); break;
				case '\r': lobjText.append("&#13;"); break;
				case '\t': lobjText.append("&#9;"); break;
				default: lobjText.append(c);
			}
		}
		return lobjText.toString();
	}

	/**
	 * One column of a result row: the lower-case column label and its text for XML.
	 */
	public static class Column
	{
		private String gstrName;
		private String gstrValue;

		public Column(String istrName, String istrValue)
		{
			gstrName = istrName;
			gstrValue = istrValue;
		}

		public String getName()
		{
			return gstrName;
		}

		public String getValue()
		{
			return gstrValue;
		}
	}
}
