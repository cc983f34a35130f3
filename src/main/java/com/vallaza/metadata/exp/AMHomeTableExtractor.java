package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;

import java.util.List;
import java.util.Locale;

/**
 * Writes home tables, each read by a query of the caller's, in the shared format.
 */
public class AMHomeTableExtractor extends AMMetaDataExtractor
{
	public AMHomeTableExtractor(String istrFileName, int iintOrigin, AMLogging iobjLogger, AMConnection iobjAMConn)
	{
		super(istrFileName, iintOrigin, iobjLogger, iobjAMConn, null);
	}

	public boolean openFile(String istrFileName)
	{
		gstrFileDir = istrFileName.toLowerCase(Locale.US).endsWith(".xml") ? istrFileName : istrFileName + ".xml";
		return openFile();
	}

	/**
	 * Writes one table block from the rows of the query (and where clause, when given).
	 *
	 * @return the table name, or null when the query failed
	 */
	public String printTable(String istrTable, String istrKeyColumns, String istrSql, String istrWhereClause)
	{
		try
		{
			List lobjRows = getEntries(istrWhereClause == null ? istrSql : istrSql + " " + istrWhereClause);
			printTable(istrTable.toUpperCase(Locale.US), istrKeyColumns == null || istrKeyColumns.trim().length() == 0 ? null : istrKeyColumns, lobjRows);
			return istrTable;
		}
		catch (Exception e)
		{
			gobjLogger.error("Export of home table " + istrTable + " failed: " + e.getMessage(), e);
			return null;
		}
	}

	public void closeFile()
	{
		flushBuffer();
		closeStatement();
		super.closeFile();
	}
}
