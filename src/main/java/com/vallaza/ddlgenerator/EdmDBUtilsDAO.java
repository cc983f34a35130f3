/*
 * Declares the contract for reading Oracle-style schema metadata over a JDBC Connection and
 * appending generated DDL to an output file, along with the SQL fragments the scripts are built
 * from. Each object kind has a pair of methods: a get...Details reader returns beans or lists, and
 * the matching create...Script consumes that result and appends statements to outputFile. Every
 * emitted statement is preceded by a --* SKIP_FOUND# marker line and followed by the [EOS]
 * separator, so the file can be split back into statements.
 */
package com.vallaza.ddlgenerator;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface EdmDBUtilsDAO {

	public static final String BEAN_NAME = "dbUtilsDAO";

	// Constants for source connection
	public static final String HOST = "HOST";
	public static final String PORT = "PORT";
	public static final String SID = "SID";
	public static final String DRIVER = "DRIVER";
	public static final String USERNAME = "USERNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String DATABASE = "DATABASE";
	public static final String ORACLE = "ORACLE";
	public static final String SQLSERVER = "SQLSERVER";
	public static final String DB2 = "DB2";

	// Constants for source DDL creation
	public static final String CREATETABLE = "CREATE TABLE ";
	public static final String CREATEUNIQUEINDEX = "CREATE UNIQUE INDEX ";
	public static final String CREATEINDEX = "CREATE INDEX ";
	public static final String CREATESEQ = "CREATE SEQUENCE ";
	public static final String STARTWITH = " START WITH ";
	public static final String INCREMENTBY = " INCREMENT BY ";
	public static final String FUNCTION = "FUNCTION";
	public static final String PROCEDURE = "PROCEDURE";
	public static final String PACKAGE = "PACKAGE";
	public static final String PACKAGEBODY = "PACKAGE BODY";
	public static final int TWO_GIGABYTE = 2147483647;

	/**
	 * The four AM_STATEMENTS_QUERY pieces are joined as QUERY1 + id + QUERY2 + id + QUERY3 + id +
	 * QUERY4, so their spacing and parentheses only line up in that exact order.
	 */
	public static final String AM_STATEMENTS_QUERY1 = "select text from am_statement_text where statement_id in "
			+ "(select statement_id from am_statements where statement_label like 'Platform#Install#%' and platform_id =";
	public static final String AM_STATEMENTS_QUERY2 = ")union "
			+ "select text from am_statement_text where statement_id in "
			+ "(select statement_id from am_statements where statement_label like 'Platform#Install#%' and platform_id = ";
	public static final String AM_STATEMENTS_QUERY3 = "and statement_label not in "
			+ "(select statement_label from am_statements where platform_id =";
	public static final String AM_STATEMENTS_QUERY4 = " and statement_label like 'Platform#Install#%')";

	public static final String ON = " ON ";
	public static final String SPACE = " ";
	public static final String OPENBRACE = "(";
	public static final String CLOSEBRACE = ")";
	public static final String COMMA = ",";
	public static final String NEWLINE = "\n";
	/**
	 * Written after every generated statement, and after each stored-code row, so consumers split
	 * the file on [EOS] lines.
	 */
	public static final String LINESEPERATOR = "[EOS]" + NEWLINE;
	public static final String DOT = ".";

	public static final String NOT_NULL = "NOT NULL";

	// Consants for index tablespace settings
	public static final String INDEXTABLESPACE1 = NEWLINE
			+ "TABLESPACE &index_tablespace_name PCTFREE 10 INITRANS 2 MAXTRANS 255 ";
	public static final String INDEXTABLESPACE2 = "STORAGE( INITIAL 1048576 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645 PCTINCREASE 0 ) ";
	public static final String INDEXTABLESPACE3 = "PARALLEL( DEGREE 1 ) ";
	public static final String INDEXTABLESPACE4 = "LOGGING ";

	// Constants for data tablespace settings
	public static final String DATATABLESPACE1 = NEWLINE
			+ "TABLESPACE &data_tablespace_name PCTFREE 10 INITRANS 1 MAXTRANS 255 ";
	public static final String DATATABLESPACE2 = "STORAGE( INITIAL 65536 MINEXTENTS 1 MAXEXTENTS 2147483645 )";
	public static final String DATATABLESPACE3 = "PARALLEL( DEGREE 1 ) ";
	public static final String DATATABLESPACE4 = "LOGGING NOCACHE MONITORING ";

	// Source data type constants
	public static final String DECIMAL = "decimal";
	public static final String NUMERIC = "numeric";
	public static final String VARBINARY = "varbinary";
	public static final String BINARY = "binary";
	public static final String CHAR = "char";
	public static final String VARCHAR = "varchar";
	public static final String NVARCHAR = "nvarchar";
	public static final String NCHAR = "nchar";

	/**
	 * Table, index and sequence markers are followed by the object name, e.g. --*
	 * SKIP_FOUND#TABLE#EMP, while STARTOBJECT is followed by the object type only.
	 */
	public static final String STARTTABLE = "--* SKIP_FOUND#TABLE#";
	public static final String STARTINDEX = "--* SKIP_FOUND#INDEX#";
	public static final String STARTSEQ = "--* SKIP_FOUND#SEQUENCE#";
	public static final String STARTOBJECT = "--* SKIP_FOUND#";

	// Required elements in source table (includes nullable info)

	public List<DdlGeneratorBean> getTableDetails(String tableName, String dbOwner, Connection conn) throws Exception;

	public void createTableScript(String tableName, String dbOwner, List<DdlGeneratorBean> columnList, String outputFile)
			throws Exception;

	/**
	 * The returned map keys an index name to its column names, which is the input
	 * createIndexScript iterates.
	 */
	public Map<String, List> getIndexDetails(String tableName, String dbOwner, String indexName, Connection conn)
			throws Exception;

	public void createIndexScript(String tableName, String dbOwner, Map<String, List> indexColumnList, Connection conn,
			String outputFile) throws Exception;

	/**
	 * Declared as a raw List; createSeqScript casts each element back to DdlGeneratorBean.
	 */
	public List getSequenceDetails(String dbOwner, String seqName, Connection conn) throws Exception;

	public void createSeqScript(List seqList, Connection conn, String outputFile) throws Exception;

	public List getCreateObjectDetails(String dbOwner, String objectType, Connection conn) throws Exception;

	public void createObjectScript(List objNamesList, String pkgSource, String objectType, Connection conn,
			String outputFile) throws Exception;

}
