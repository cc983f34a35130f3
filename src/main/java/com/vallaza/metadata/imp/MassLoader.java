/*
 * Works out what kind of export a file holds by reading its lines, then loads it on the given JDBC
 * connection with the loader for that kind. loadFiles is the entry point: getFileKind returns the
 * kind and fills a list of table names, load picks the loader from the kind (and, for shared
 * files, from those tables' column types), and any false result or exception ends in a rollback.
 * Nothing here commits, so the caller decides when the loaded rows become permanent.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metadata.imp.arc.XAEntityLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one export file into the repository with the loader its content calls for. It does not
 * commit; when it returns false the connection has been rolled back.
 */
public class MassLoader
{
	protected static final String SHARED = "shared";
	protected static final String ARCHIVE = "archive";
	protected static final String FILE_ARCHIVE = "fileArchive";
	protected static final String PRIVACY = "privacy";
	protected static final String SUBSET = "subset";
	protected static final String PARTITION = "partition";

	public static boolean loadFiles(File iobjFile, Connection conn, AMLogging iobjLogger)
	{
		boolean lblnResult = false;
		try
		{
			List<String> lobjTables = new ArrayList<String>();
			// getFileKind also fills lobjTables, which load needs for the CLOB check. A null kind
			// (neither shared nor component) still reaches load, which logs an error and returns
			// false.
			String lstrKind = getFileKind(iobjFile, lobjTables);
			iobjLogger.info("Loading " + lstrKind + " file " + iobjFile.getPath());
			lblnResult = load(lstrKind, iobjFile, lobjTables, conn, iobjLogger);
		}
		catch (Exception e)
		{
			iobjLogger.error("Load of " + iobjFile.getPath() + " failed: " + e.getMessage(), e);
			lblnResult = false;
		}
		// A false result and a caught exception both end here, so a partial load is rolled back
		// either way. A failing rollback is only logged, and false is still returned.
		if (!lblnResult)
		{
			try
			{
				conn.rollback();
			}
			catch (Exception e)
			{
				iobjLogger.error("Rollback failed: " + e.getMessage());
			}
		}
		return lblnResult;
	}

	protected static boolean load(String istrKind, File iobjFile, List<String> iobjTables, Connection conn, AMLogging iobjLogger) throws Exception
	{
		String lstrPath = iobjFile.getPath();
		AMConnection lobjAMConn = new AMConnection(conn);
		if (SHARED.equals(istrKind))
		{
			// If any listed table has a CLOB column, the whole file goes through AMClobDataLoader;
			// otherwise it goes through importMetaData.
			if (hasClobColumn(iobjTables, conn))
			{
				return new AMClobDataLoader(lstrPath, 500, iobjLogger, conn).runInsertParsing();
			}
			return MetaDataMover.importMetaData(lstrPath, iobjLogger, lobjAMConn);
		}
		if (ARCHIVE.equals(istrKind))
		{
			return MetaDataMover.importEntities(lstrPath, iobjLogger, lobjAMConn);
		}
		if (PRIVACY.equals(istrKind))
		{
			return MetaDataMover.importSecureEntities(lstrPath, iobjLogger, lobjAMConn);
		}
		if (SUBSET.equals(istrKind))
		{
			return MetaDataMover.importSubsetEntities(lstrPath, iobjLogger, lobjAMConn);
		}
		if (PARTITION.equals(istrKind))
		{
			return MetaDataMover.importPartitionEntities(lstrPath, iobjLogger, lobjAMConn);
		}
		if (FILE_ARCHIVE.equals(istrKind))
		{
			// the loader's constructor removes the entities' reference tables and constraints
			return new XAEntityLoader(lstrPath, iobjLogger, conn).runInsertParsing();
		}
		iobjLogger.error("File " + lstrPath + " is neither a shared nor a component export.");
		return false;
	}

	/**
	 * What an export file holds, read off its lines; the tables of a shared file are added to
	 * iobjTables.
	 */
	protected static String getFileKind(File iobjFile, List<String> iobjTables) throws Exception
	{
		boolean lblnComponent = false;
		String lstrEntities = null;
		boolean lblnFileArchive = false;
		BufferedReader lobjReader = new BufferedReader(new FileReader(iobjFile));
		try
		{
			String lstrLine;
			while ((lstrLine = lobjReader.readLine()) != null)
			{
				// Tags are matched only at the very start of a line, so indented markup is not
				// recognised. For example, "<tnam>T_A</tnam>" adds T_A, because 6 is the length of
				// "<tnam>".
				if (lstrLine.startsWith("<tnam>"))
				{
					iobjTables.add(lstrLine.substring(6, lstrLine.indexOf("</tnam>")));
				}
				else if (lstrLine.startsWith("<productFamilies"))
				{
					lblnComponent = true;
				}
				else if (lstrEntities == null && lstrLine.startsWith("<entities db_table_name=\""))
				{
					// 25 is the length of the text <entities db_table_name=" so the value runs up
					// to the next quote. The null guard keeps only the first such line.
					lstrEntities = lstrLine.substring(25, lstrLine.indexOf('"', 25));
				}
				else if (lstrLine.startsWith("<entityRefTables"))
				{
					lblnFileArchive = true;
				}
			}
		}
		finally
		{
			lobjReader.close();
		}
		// The checks run in order of precedence. Any table name makes the file shared, even if
		// component markers are present. A file without productFamilies gives null. xp and xs are
		// tested before entityRefTables, so those files stay partition or privacy. A component
		// file with xa_entities and entityRefTables is a file archive. Any file not matched by an
		// earlier check, including one with no entities line, is a subset.
		if (!iobjTables.isEmpty())
			return SHARED;
		if (!lblnComponent)
			return null;
		if ("xp_entities".equalsIgnoreCase(lstrEntities))
			return PARTITION;
		if ("xs_entities".equalsIgnoreCase(lstrEntities))
			return PRIVACY;
		if (lblnFileArchive)
			return FILE_ARCHIVE;
		if ("xa_entities".equalsIgnoreCase(lstrEntities))
			return ARCHIVE;
		return SUBSET;
	}

	private static boolean hasClobColumn(List<String> iobjTables, Connection conn) throws Exception
	{
		Statement lobjStmt = conn.createStatement();
		try
		{
			for (String lstrTable : iobjTables)
			{
				// The WHERE 1 > 2 clause returns no rows, so only the column metadata is read. The
				// first CLOB found returns true, and finally closes the statement.
				ResultSet rs = lobjStmt.executeQuery("SELECT * FROM " + lstrTable + " WHERE 1 > 2");
				ResultSetMetaData rsmd = rs.getMetaData();
				for (int i = 1; i <= rsmd.getColumnCount(); i++)
				{
					if (rsmd.getColumnType(i) == Types.CLOB)
					{
						rs.close();
						return true;
					}
				}
				rs.close();
			}
			return false;
		}
		finally
		{
			lobjStmt.close();
		}
	}
}
