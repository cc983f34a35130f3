/*
 * Base for SAX loaders that read a metadata XML file into a database through a JDBC connection.
 * The constructor detects the database type from the driver name; runInsertParsing builds a parser
 * with external entities off, attaches the schema named by getSchemaFilePath when it can be found,
 * and hands the parser to the subclass's parseDocument. As the SAX handler it gathers element text
 * into tempVal and turns schema errors into failures. Helpers fill column types from result set
 * metadata and, on SQL Server, switch IDENTITY_INSERT on and off, which needs
 * createSQLIdentityStatement first and ON/OFF calls paired per table.
 */
package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogging;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the metadata loaders (the SAX loading of installer.util.XMLSAXFileParser, generalised):
 * the subclass parses the file in parseDocument and names the schema the file is checked against.
 */
public abstract class AbstractLoader extends DefaultHandler
{
	/** Directory of shared_format.xsd and component_format.xsd; the class path's xsd/ folder is used when it is missing. */
	protected static final String SCHEMA_DIR = System.getProperty("metadata.schema.dir", "xsd");
	protected static final String DBTYPE_ORACLE = "ORACLE";
	protected static final String DBTYPE_SQLSERVER = "SQLSERVER";

	protected String gstrFilePath;
	protected File lobjXMLFile;
	protected AMLogging gobjLogger;
	protected Connection conn;
	/**
	 * One of ORACLE, SQLSERVER or OTHER, set once while constructing.
	 */
	protected String gstrDBType;
	/**
	 * Must name the target table before getTableColumnData runs, since that method queries it.
	 */
	protected String gstrTableName = "";
	/**
	 * Text of the current element; tagOpen decides whether characters appends to it or replaces
	 * it.
	 */
	protected String tempVal = "";
	protected boolean tagOpen = false;
	/** used for turning identity explicit inserts on/off on sql server */
	protected Statement stmt = null;
	/**
	 * Result of the last ON check, read by OFF to decide whether there is anything to switch off.
	 */
	private boolean hasIdentity = false;

	public AbstractLoader(String istrFilePath, AMLogging iobjLogger, Connection conn)
	{
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
		this.conn = conn;
		// gobjLogger is assigned before this call because a failure here logs through it.
		getDBType(conn);
	}

	public AbstractLoader(File iobjXMLFile, AMLogging iobjLogger, Connection conn)
	{
		this(iobjXMLFile.getPath(), iobjLogger, conn);
		// Assigned after this(...), so the database type is already known by then.
		lobjXMLFile = iobjXMLFile;
	}

	protected abstract String getSchemaFilePath();

	protected abstract boolean parseDocument(SAXParser sp);

	private void getDBType(Connection conn)
	{
		gstrDBType = "OTHER";
		try
		{
			DatabaseMetaData dbmd = conn.getMetaData();
			// The upper-cased driver name decides: containing ORACLE gives ORACLE, containing "SQL
			// SERVER" gives SQLSERVER, and anything else, or a metadata failure, leaves OTHER.
			if (dbmd.getDriverName().toUpperCase().indexOf(DBTYPE_ORACLE) != -1)
			{
				gstrDBType = DBTYPE_ORACLE;
			}
			else if (dbmd.getDriverName().toUpperCase().indexOf("SQL SERVER") != -1)
			{
				gstrDBType = DBTYPE_SQLSERVER;
			}
		}
		catch (Exception e)
		{
			gobjLogger.error("Error in " + this.getClass().getName() + "getDBType() failed to get DB Type: " + e.getMessage(), e);
		}
	}

	public boolean runInsertParsing()
	{
		long startTime = new Date().getTime();
		boolean lblnResult;
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			//do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// When the schema is neither a file nor on the class path the URL is null and the file
			// is parsed without validation.
			URL lobjSchema = getSchemaURL();
			if (lobjSchema != null)
			{
				spf.setNamespaceAware(true);
				// With a schema set the parser validates while parsing and reports violations to
				// error(), which throws.
				spf.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(lobjSchema));
			}
			// parseDocument's result is returned; exceptions from factory, schema or parser setup
			// are logged and give false, and the elapsed time is logged either way.
			lblnResult = parseDocument(spf.newSAXParser());
		}
		catch (Exception e)
		{
			gobjLogger.error("Error in " + this.getClass().getName() + ".runInsertParsing(): " + e.getMessage(), e);
			lblnResult = false;
		}
		long endTime = new Date().getTime();
		gobjLogger.debug("File processed. Time elapsed: " + (endTime - startTime) + " milliseconds.");
		return lblnResult;
	}

	private URL getSchemaURL() throws Exception
	{
		File lobjSchemaFile = new File(getSchemaFilePath());
		if (lobjSchemaFile.isFile())
		{
			return lobjSchemaFile.toURI().toURL();
		}
		// Only the file name of the configured path is used here, so "xsd/component_format.xsd" is
		// looked up as "/xsd/component_format.xsd"; getResource returns null when it is absent.
		return AbstractLoader.class.getResource("/xsd/" + lobjSchemaFile.getName());
	}

	/** A file that breaks its schema is not loaded. */
	public void error(SAXParseException e) throws SAXException
	{
		// DefaultHandler's own error() ignores recoverable errors, and schema violations arrive as
		// such, so rethrowing is what stops the parse.
		throw e;
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may deliver one text node in several calls; example: "ab" then "cd" gives "abcd"
		// while tagOpen is true, but just "cd" when it is false.
		String midVal = new String(ch, start, length);
		if (tagOpen)
		{
			tempVal = tempVal + midVal;
		}
		else
		{
			tempVal = midVal;
		}
	}

	/**
	 * creates a sql server statement used for turning identity explicit inserts on/off
	 */
	protected void createSQLIdentityStatement()
	{
		// On other databases stmt keeps its value, so while it is null the ON and OFF methods
		// throw.
		if (gstrDBType.equalsIgnoreCase(DBTYPE_SQLSERVER))
		{
			try
			{
				stmt = conn.createStatement();
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error in " + this.getClass().getName() + " createSQLIdentityStatement() failed to create statement for sql server used to set table identity columns to accept explicit values: " + e.getMessage(), e);
				stmt = null;
			}
		}
	}

	/**
	 * closes the sql server statement used for turning identity explicit inserts on/off
	 */
	protected void closeSQLIdentityStatement()
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error in " + this.getClass().getName() + " closeSQLIdentityStatement() failed to close statement for sql server used to set table identity columns to accept explicit values: " + e.getMessage(), e);
			}
			// Reset to null even when close fails, so later ON/OFF calls see no statement.
			stmt = null;
		}
	}

	protected void setExplicitIdentityInsertON(String istrTableName) throws SQLException
	{
		if (stmt == null)
			throw new SQLException("Error in setExplicitIdentityInsertON - Statement is null");
		try
		{
			// Reset first so OFF does nothing for a table without an identity column; ON for one
			// table must be followed by OFF for it before ON for another, since SQL Server allows
			// IDENTITY_INSERT on only one table per session.
			hasIdentity = false;
			// OBJECTPROPERTY with TableHasIdentity gives 1 only for a table that has an identity
			// column, and only then is IDENTITY_INSERT switched on.
			ResultSet rs = stmt.executeQuery("Select OBJECTPROPERTY(OBJECT_ID('" + istrTableName + "'), 'TableHasIdentity')");
			if (rs.next() && rs.getInt(1) == 1)
			{
				hasIdentity = true;
			}
			rs.close();
			if (hasIdentity)
			{
				stmt.execute("SET IDENTITY_INSERT " + istrTableName + " ON");
			}
		}
		catch (SQLException e)
		{
			gobjLogger.error("Error in setExplicitIdentityInsertON. Failed to set identity column explicit insert to on for table: " + istrTableName);
			throw e;
		}
	}

	protected void setExplicitIdentityInsertOFF(String istrTableName) throws SQLException
	{
		if (stmt == null)
			throw new SQLException("Error in setExplicitIdentityInsertOFF - Statement is null");
		try
		{
			if (hasIdentity)
			{
				stmt.execute("SET IDENTITY_INSERT " + istrTableName + " OFF");
			}
		}
		catch (SQLException e)
		{
			gobjLogger.error("Error in setExplicitIdentityInsertOFF. Failed to set identity column explicit insert to off for table: " + istrTableName);
			throw e;
		}
	}

	/**
	 * Fills class, type and scale of the given columns from the table gstrTableName. Names match
	 * whatever their case; the caller's spelling is kept.
	 */
	protected void getTableColumnData(List<? extends TableColumn> iobjColumnList) throws SQLException
	{
		// The condition 1 > 2 is never true, so the query returns no rows but still yields the
		// table's column metadata.
		PreparedStatement lobjPS = conn.prepareStatement("SELECT * FROM " + gstrTableName + " WHERE 1 > 2");
		try
		{
			ResultSet rs = lobjPS.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			for (TableColumn tableColumn : iobjColumnList)
			{
				boolean foundColumn = false;
				for (int j = 1; j <= rsmd.getColumnCount() && !foundColumn; j++)
				{
					// The first column whose name matches ignoring case wins, so "entity_id"
					// matches ENTITY_ID and keeps the caller's spelling; a name with no match
					// throws below after earlier columns are already filled.
					if (tableColumn.getColumnName().equalsIgnoreCase(rsmd.getColumnName(j)))
					{
						//on oracle, timestamp columns are bound as java.sql.Date
						if (gstrDBType.equals(DBTYPE_ORACLE) && "java.sql.Timestamp".equals(rsmd.getColumnClassName(j)))
						{
							tableColumn.setColumnClassName("java.sql.Date");
						}
						else
						{
							tableColumn.setColumnClassName(rsmd.getColumnClassName(j));
						}
						// getColumnType gives a java.sql.Types code, and the scale also comes from
						// the result set metadata.
						tableColumn.setColumnDataType(rsmd.getColumnType(j));
						tableColumn.setScale(rsmd.getScale(j));
						foundColumn = true;
					}
				}
				if (!foundColumn)
				{
					throw new SQLException("column name '" + tableColumn.getColumnName() + "' not found in the table '" + gstrTableName + "'.");
				}
			}
			rs.close();
		}
		finally
		{
			// The prepared statement is closed even when a column name is not found.
			lobjPS.close();
		}
	}

	/**
	 * One column name with the class name, type code and scale that getTableColumnData fills in;
	 * until then the class name is empty and type and scale are 0.
	 */
	protected static class TableColumn
	{
		private String columnName;
		private String columnClassName;
		private int columnDataType;
		private int scale;

		public TableColumn(String columnName)
		{
			this.columnName = columnName;
			this.columnClassName = "";
		}

		public String getColumnClassName()
		{
			return columnClassName;
		}

		public void setColumnClassName(String columnClassName)
		{
			this.columnClassName = columnClassName;
		}

		public int getColumnDataType()
		{
			return columnDataType;
		}

		public void setColumnDataType(int columnDataType)
		{
			this.columnDataType = columnDataType;
		}

		public String getColumnName()
		{
			return columnName;
		}

		public void setColumnName(String columnName)
		{
			this.columnName = columnName;
		}

		public int getScale()
		{
			return scale;
		}

		public void setScale(int scale)
		{
			this.scale = scale;
		}

		public String toString()
		{
			return getColumnName();
		}
	}
}
