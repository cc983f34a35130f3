package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Writes the data model metadata of a product family version in the shared format: one
 * &lt;table&gt; block a table, its key columns, its column names and one &lt;r&gt; line a row.
 * The product family, the version and the security element types come first, so that the loader
 * recognises the file as a combined one.
 */
public class AMMetaDataExtractor extends AbstractExtractor
{
	/** 1 standard rows (id &gt;= 0), 2 custom rows (negative ids), 3 all */
	protected int gintOrigin;
	private StringBuilder gobjBuffer = new StringBuilder();
	/** table name → ids of the rows written, for the annotations */
	private HashMap<String, List<?>> gobjWrittenIds = new HashMap<String, List<?>>();

	public AMMetaDataExtractor(String istrFileName, int iintOrigin, AMLogging iobjLogger, AMConnection iobjAMConn, String istrDirectory)
	{
		super(toXmlPath(istrDirectory, istrFileName), iobjLogger, iobjAMConn);
		gintOrigin = iintOrigin;
	}

	private static String toXmlPath(String istrDirectory, String istrFileName)
	{
		String lstrPath = (istrDirectory == null ? "" : istrDirectory) + istrFileName;
		// Import takes only .xml files
		return lstrPath.toLowerCase(Locale.US).endsWith(".xml") ? lstrPath : lstrPath + ".xml";
	}

	/**
	 * The filter on the id column that the origin selects, starting with AND.
	 */
	protected String getOriginClause(String istrIdColumn)
	{
		if (gintOrigin == 1)
			return " AND " + istrIdColumn + " >= 0";
		if (gintOrigin == 2)
			return " AND " + istrIdColumn + " < 0";
		return "";
	}

	public boolean extractMetaData(long iintPfvId)
	{
		if (!openFile())
		{
			return false;
		}
		Locale defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try
		{
			Long pfv = Long.valueOf(iintPfvId);
			String lovs = "SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("LOV_ID");
			printTablesTagStart();
			printRows("AM_PRODUCT_FAMILY", "PRODUCT_FAMILY_ID", "WHERE PRODUCT_FAMILY_ID IN (SELECT PRODUCT_FAMILY_ID FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = ?)", pfv);
			printRows("AM_PRODUCT_FAMILY_VERSIONS", "PRODUCT_FAMILY_VERSION_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?", pfv);
			printRows("AM_SECURITY_ELEMENT_TYPES", null, "");
			printRows("AM_META_APPLICATIONS", "META_APPLICATION_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_APPLICATION_ID"), pfv);
			printRows("AM_META_SCHEMAS", "META_SCHEMA_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_SCHEMA_ID"), pfv);
			printRows("AM_META_TABLES", "META_TABLE_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_TABLE_ID"), pfv);
			printRows("AM_META_APPLICATION_TABLES", "META_APPLICATION_ID,META_TABLE_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_APPLICATION_ID"), pfv);
			printRows("AM_META_COLUMNS", "META_COLUMN_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_COLUMN_ID"), pfv);
			printRows("AM_META_CONSTRAINTS", "META_CONSTRAINT_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_CONSTRAINT_ID"), pfv);
			printRows("AM_META_CONSTRAINT_PRODUCTS", "META_CONSTRAINT_PRODUCT_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_CONSTRAINT_PRODUCT_ID"), pfv);
			printRows("AM_META_CONS_COLUMNS", "META_CONS_COLUMN_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_CONS_COLUMN_ID"), pfv);
			printRows("AM_META_SQL_STATEMENTS", "META_SQL_STATEMENT_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("META_SQL_STATEMENT_ID"), pfv);
			printRows("AM_LOVS", "LOV_ID", "WHERE PRODUCT_FAMILY_VERSION_ID = ?" + getOriginClause("LOV_ID"), pfv);
			printRows("AM_LOV_TABLES", null, "WHERE LOV_ID IN (" + lovs + ")", pfv);
			printRows("AM_LOV_COLUMNS", null, "WHERE LOV_ID IN (" + lovs + ")", pfv);
			List lobjAnnotations = new AMEntityExtractor(bw, gobjLogger, gobjAMConn).getAllAnnotations(gobjWrittenIds);
			printTable("AM_ANNOTATIONS", "ANNOTATION_ID", lobjAnnotations);
			printTablesTagEnd();
			flushBuffer();
			return true;
		}
		catch (Exception e)
		{
			gobjLogger.error("Export of the metadata of product family version " + iintPfvId + " failed: " + e.getMessage(), e);
			return false;
		}
		finally
		{
			closeFile();
			closeStatement();
			Locale.setDefault(defaultLocale);
		}
	}

	/**
	 * Writes the rows of a table chosen by the where clause; with no key columns the first
	 * column is the key.
	 */
	private void printRows(String istrTable, String istrKeyColumns, String istrWhereClause, Object... iarrParams) throws Exception
	{
		List lobjRows = getEntries(ExportSQLLib.getStatement(istrTable.toLowerCase(Locale.US)) + istrWhereClause, iarrParams);
		printTable(istrTable, istrKeyColumns, lobjRows);
	}

	protected void printTable(String istrTable, String istrKeyColumns, List iobjRows)
	{
		ArrayList<String> lobjIds = new ArrayList<String>();
		gobjWrittenIds.put(istrTable, lobjIds);
		if (iobjRows.isEmpty())
		{
			return;
		}
		Column[] larrFirst = (Column[]) iobjRows.get(0);
		println("<table>");
		println("<tnam>" + istrTable + "</tnam>");
		println("<key_columns>" + (istrKeyColumns != null ? istrKeyColumns : larrFirst[0].getName().toUpperCase(Locale.US)) + "</key_columns>");
		StringBuilder lobjLine = new StringBuilder();
		for (Column lobjColumn : larrFirst)
		{
			lobjLine.append("<cnam>").append(lobjColumn.getName().toUpperCase(Locale.US)).append("</cnam>");
		}
		println(lobjLine.toString());
		for (Object lobjRow : iobjRows)
		{
			Column[] larrRow = (Column[]) lobjRow;
			lobjIds.add(larrRow[0].getValue());
			lobjLine = new StringBuilder("<r>");
			for (Column lobjColumn : larrRow)
			{
				lobjLine.append("<c>").append(lobjColumn.getValue()).append("</c>");
			}
			println(lobjLine.append("</r>").toString());
		}
		println("</table>");
	}

	public void printTablesTagStart()
	{
		println("<tables>");
	}

	public void printTablesTagEnd()
	{
		println("</tables>");
	}

	protected void println(String istrLine)
	{
		gobjBuffer.append(istrLine).append('\n');
	}

	/**
	 * Writes the buffered lines to the file.
	 */
	public void flushBuffer()
	{
		if (gobjBuffer.length() > 0)
		{
			String lstrLines = gobjBuffer.toString();
			gobjBuffer.setLength(0);
			fprintln(lstrLines.substring(0, lstrLines.length() - 1));
		}
	}
}
