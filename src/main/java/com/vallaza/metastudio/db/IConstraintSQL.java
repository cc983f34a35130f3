/*
 * Holds SQL text constants that read constraint, table-list and child-table metadata from the data
 * dictionaries of Oracle, DB2, SQL Server, MySQL and Teradata. Most constraint queries alias their
 * columns to OWNER, TABLE_NAME, CONSTRAINT_NAME, CONSTRAINT_TYPE, COLUMN_NAME, POSITION, R_OWNER,
 * R_CONSTRAINT_NAME, R_TABLE_NAME, R_COLUMN_NAME and STATUS, so a caller can read rows by name
 * whatever the database. The exceptions are the Teradata query, which names its position column
 * ORDINAL_POSITION, and the MySQL query, which has no R_CONSTRAINT_NAME or STATUS column. Each
 * query repeats its owner and table placeholders once per UNION branch, so callers must bind every
 * ? in order.
 */
package com.vallaza.metastudio.db;

/**
 * Declares only constants, so code can reach the queries as IConstraintSQL fields or by
 * implementing the interface; there are no methods to implement.
 */
public interface IConstraintSQL {
	
	/**
	 * Takes one parameter, the owner, and returns only tables; the tables-and-views query that
	 * follows unions views and needs the owner bound twice.
	 */
	public static final String ORACLE_TABLES_SQL = "select a.table_name from all_tables a where owner = ?";
	
	//Tables and views for Oracle
	public static final String ORACLE_TABLES_AND_VIEWS_SQL =  " select a.table_name from all_tables a where owner = ? " +
	 															" union all" +
	 															" select a.view_name from all_views a where owner = ? ";
	
	/**
	 * Three branches, each with an owner and a table placeholder, so six values are bound as
	 * owner, table, owner, table, owner, table. The first branch lists P and U key columns with
	 * null reference fields. The second lists R foreign keys; it finds R_TABLE_NAME by looking up
	 * the referenced P or U constraint, but R_COLUMN_NAME repeats the foreign key's own column.
	 * The third lists O and V constraints with null column and position, and the final sort uses
	 * position.
	 */
	public static final String ORACLE_CONSTRNT_SQL = "select a.owner, a.table_name,"+
													" a.constraint_name, a.constraint_type,b.column_name, b.position,"+
													" a.r_owner,a.r_constraint_name,"+
													" a.status, to_char(null)  r_table_name,"+
													" to_char(null)   r_column_name"+
													" from ALL_CONSTRAINTS a, ALL_CONS_COLUMNS b"+
													" where a.owner =  ? and a.table_name = ?"+
													" and a.owner = b.owner"+
													" and a.constraint_name = b.constraint_name"+
													" and a.constraint_type in ('P','U')"+
	
											" union all"+ 

											" select a.owner, a.table_name,"+
													" a.constraint_name, a.constraint_type," +
													"b.column_name, b.position," +
													" a.r_owner, a.r_constraint_name,"+
													" a.status,"+
	
													" (select c.table_name from ALL_CONSTRAINTS c "+
													" where c.owner = a.r_owner"+
													" and c.constraint_name = a.r_constraint_name"+
													" and c.constraint_type IN ( 'P','U' ))  r_table_name,"+
	
													" b.column_name   r_column_name"+
	
													" from ALL_CONSTRAINTS a, ALL_CONS_COLUMNS b"+
													" where a.owner = ? and a.table_name = ?"+
													" and a.owner = b.owner"+
													" and a.constraint_name = b.constraint_name"+
													" and a.constraint_type = 'R'"+
	
												" union all"+ //view constraints
													" select a.owner, a.table_name,"+
													" a.constraint_name, a.constraint_type," +
													" to_char(null) column_name," +
													" to_number(null) position,"+
													" a.r_owner, a.r_constraint_name,"+
													" a.status,"+
	
													" to_char(null)  r_table_name,"+
	
													" to_char(null)  r_column_name"+
	
													" from ALL_CONSTRAINTS a"+
													" where a.owner = ? and a.table_name = ? "+
													" and a.constraint_type in ('O','V')" +
												   "order by owner, table_name, constraint_name, position";
	
	/**
	 * Reads the SYSCAT catalog with two branches and four values: schema, table, schema, table.
	 * The first branch joins REFERENCES, TABCONST and KEYCOLUSE on constraint name for TYPE 'F'
	 * rows, which keep type F where Oracle rows use R. The second branch fills the reference
	 * columns of P and U keys with a single space rather than null. STATUS comes from ENFORCED,
	 * and there is no ORDER BY.
	 */
	public static final String DB2_8_CONSTRNT_SQL = "select A.TABSCHEMA as OWNER, A.TABNAME as TABLE_NAME,"+
	  										" B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE,"+
											" COL.COLNAME AS COLUMN_NAME, COL.COLSEQ as POSITION,"+
											" A.REFTABSCHEMA as R_OWNER, A.REFKEYNAME as R_CONSTRAINT_NAME,"+
											" A.REFTABNAME as R_TABLE_NAME, COL.COLNAME as R_COLUMN_NAME,"+
											" B.ENFORCED as STATUS"+
											" from SYSCAT.REFERENCES A, SYSCAT.TABCONST B, SYSCAT.KEYCOLUSE COL"+
											" where B.CONSTNAME = COL.CONSTNAME"+
											" and A.TABSCHEMA = ? and B.TABNAME = ?"+
											" and B.TABNAME = A.TABNAME and B.TYPE = 'F'"+
										" union all"+
											" select B.TABSCHEMA as OWNER, B.TABNAME as TABLE_NAME,"+
											" B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE,"+
											" COL.COLNAME AS COLUMN_NAME, COL.COLSEQ as POSITION, "+
											" ' ' as R_OWNER, ' ' as R_CONSTRAINT_NAME,"+
											" ' ' as R_TABLE_NAME, ' ' as R_COLUMN_NAME,"+
											" B.ENFORCED as STATUS"+
											" from SYSCAT.TABCONST B, SYSCAT.KEYCOLUSE COL"+
											" where B.CONSTNAME = COL.CONSTNAME"+
											" and B.TABSCHEMA = ? and B.TABNAME = ?"+
											" and B.TYPE in ('P','U')";	
	
	/**
	 * Same two-branch shape and binding order as the query above, but over the SYSIBM catalog,
	 * keyed by creator and with STATUS fixed at 'Y'. The second branch applies no TYPE filter, so
	 * it takes key columns of any constraint type in SYSTABCONST.
	 */
	public static final String DB2_7_CONSTRNT_SQL = "select A.creator as OWNER, A.TBNAME as TABLE_NAME,"+
		" B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE,"+
		" COL.COLNAME as COLUMN_NAME, COL.COLSEQ as POSITION,"+
		" A.REFTBCREATOR as R_OWNER, A.RELNAME as R_CONSTRAINT_NAME,"+
		" A.REFTBNAME as R_TABLE_NAME, COL.COLNAME as R_COLUMN_NAME,"+
		" 'Y' as STATUS"+
		" from SYSIBM.SYSRELS A, SYSIBM.SYSTABCONST B, SYSIBM.SYSKEYCOLUSE COL"+
		" where B.CONSTNAME = COL.CONSTNAME"+
		" and A.creator = ? and B.TBNAME = ?"+
		" and B.TBNAME = A.TBNAME and B.TYPE = 'F'"+
	" union all"+
		" select B.creator as OWNER, B.TBNAME as TABLE_NAME,"+
		" B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE,"+
		" COL.COLNAME as COLUMN_NAME, COL.COLSEQ as POSITION, "+
		" ' ' as R_OWNER, ' ' as R_CONSTRAINT_NAME,"+
		" ' ' as R_TABLE_NAME, ' ' as R_COLUMN_NAME,"+
		" 'Y' as STATUS"+
		" from SYSIBM.SYSTABCONST B, SYSIBM.sysKEYCOLUSE COL"+
		" where B.CONSTNAME = COL.CONSTNAME"+
		" and B.CREATOR = ? and B.TBNAME = ?";	
	
	/**
	 * Three branches joined by UNION with SELECT DISTINCT, so duplicate rows are removed; six
	 * values are bound as catalog and table for each branch, and OWNER is the catalog name. The
	 * CASE maps xtype PK to P, UQ to U, F to R, and keeps C and D; any other xtype gives null. The
	 * first branch requires a REFERENTIAL_CONSTRAINTS row and takes R_COLUMN_NAME from syscolumns
	 * by matching column order. The second branch covers types other than F, PK and UQ with null
	 * position. The third covers PK and UQ, with position from KEY_COLUMN_USAGE.
	 */
	public static final String SQLSERVER_CONSTRNT_SQL = "select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME,"+
	" 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P'"+
	" WHEN 'UQ' THEN 'U'  WHEN 'F'  THEN 'R'"+
	" WHEN 'C'  THEN 'C'"+
	" WHEN 'D'  THEN 'D'  END,"+
	" c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION', rc.CONSTRAINT_CATALOG as 'R_OWNER',"+
	" rc.UNIQUE_CONSTRAINT_NAME as 'R_CONSTRAINT_NAME',"+
	"'Y' as 'STATUS', tc.TABLE_NAME as 'R_TABLE_NAME', col.name AS 'R_COLUMN_NAME' "+
	" from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj,"+
	" INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc,"+
	"INFORMATION_SCHEMA.COLUMNS sc,"+
	" INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc,"+
	" dbo.syscolumns col, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc"+
	" where c.TABLE_CATALOG = ? and c.TABLE_NAME = ?"+
	" and c.CONSTRAINT_NAME = obj.name"+
	" and sc.COLUMN_NAME = c.COLUMN_NAME"+
	" and sc.TABLE_NAME = c.TABLE_NAME"+
	" and rc.CONSTRAINT_NAME = c.CONSTRAINT_NAME"+
	" and rc.UNIQUE_CONSTRAINT_NAME = tc.CONSTRAINT_NAME"+
	" and col.id = obj.parent_obj"+
	" and col.colorder = sc.ORDINAL_POSITION"+
	" and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME"+
	" and kc.TABLE_NAME = c.TABLE_NAME"+
	" and kc.COLUMN_NAME = c.COLUMN_NAME "+

	" union"+
	" select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME,"+
	" 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P'"+
	" WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R'"+
	" WHEN 'C'  THEN 'C'"+
	" WHEN 'D'  THEN 'D' END,"+
	" c.COLUMN_NAME, null as 'POSITION',null as 'R_OWNER', "+
	" null as 'R_CONSTRAINT_NAME',"+
	" 'Y' as 'STATUS', null as 'R_TABLE_NAME',  null AS 'R_COLUMN_NAME'"+
	" from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj,"+
	" INFORMATION_SCHEMA.COLUMNS sc"+
	" where c.TABLE_CATALOG = ? and c.TABLE_NAME = ?"+
	" and c.CONSTRAINT_NAME = obj.name"+
	" and sc.COLUMN_NAME = c.COLUMN_NAME"+
	" and sc.TABLE_NAME = c.TABLE_NAME"+
	" and obj.xtype not in ('F','PK','UQ')  "+

	" union select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME,"+
	" 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P'"+
	" WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R'"+
	" WHEN 'C'  THEN 'C'"+
	" WHEN 'D'  THEN 'D' END,"+
	" c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION',null as 'R_OWNER', "+
	" null as 'R_CONSTRAINT_NAME',"+
	" 'Y' as 'STATUS', null as 'R_TABLE_NAME',  null AS 'R_COLUMN_NAME'"+
	" from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj,"+
	" INFORMATION_SCHEMA.COLUMNS sc, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc"+
	" where c.TABLE_CATALOG = ? and c.TABLE_NAME = ?"+
	" and c.CONSTRAINT_NAME = obj.name"+
	" and sc.COLUMN_NAME = c.COLUMN_NAME"+
	" and sc.TABLE_NAME = c.TABLE_NAME"+
	" and obj.xtype in ('PK','UQ')"+
	" and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME"+
	" and kc.TABLE_NAME = c.TABLE_NAME"+
	" and kc.COLUMN_NAME = c.COLUMN_NAME"+
	" order by c.CONSTRAINT_NAME, POSITION";



	/**
		*  Data Dictionary SQL for MySql Server.
		*/
	public static final String MYSQL_CONSTRNT_SQL = "select"+
	" a.table_schema as OWNER,"+
	" a.table_name as TABLE_NAME,"+
	" a.constraint_name AS CONSTRAINT_NAME,"+
	" a.constraint_type as CONSTRAINT_TYPE,"+
	" b.column_name as COLUMN_NAME,"+
	" b.ordinal_position as POSITION, b.referenced_table_schema as R_OWNER,"+
	" b.referenced_table_name as R_TABLE_NAME,"+
	" b.referenced_column_name AS R_COLUMN_NAME from information_schema.table_constraints a,"+
	" information_schema.key_column_usage b where a.table_schema = ? and a.table_name = ?"+
	" and a.table_schema = b.table_schema"+
	" and a.table_name = b.table_name"+
	" and a.constraint_name = b.constraint_name";
	 	
	/**
	*  Data Dictionary SQL for Teradata.
	*/
	public static final String TERADATA_CONSTRAINT_SQL = "SELECT B.DATABASENAME AS OWNER, B.TABLENAME AS TABLE_NAME, "+ 
	" trim(b.tablename)||trim(B.ColumnName) AS CONSTRAINT_NAME,"+
	"	B.ColumnName AS COLUMN_NAME, 1 AS ORDINAL_POSITION, CAST(NULL AS VARCHAR(100))"+
	" AS R_OWNER,"+
	"	CAST(NULL AS VARCHAR(100)) AS R_TABLE_NAME, CAST(NULL AS VARCHAR(100)) AS R_COLUMN_NAME,"+ 
	" 'P' AS CONSTRAINT_TYPE,"+
	"	CAST(NULL AS VARCHAR(100)) AS R_CONSTRAINT_NAME, 'Y' AS STATUS"+
	"	FROM DBC.INDEXES A, DBC.COLUMNS B, DBC.TABLES2 C, DBC.DATABASES2 D"+
	"	WHERE A.TABLEID = C.TVMId"+
	"	AND A.DatabaseId = D.DatabaseId"+
	"	AND B.TableName = C.TVMName"+
	"	AND B.DatabaseName = D.DatabaseName"+
	"	AND C.DatabaseId = D.DatabaseId"+
	"	AND A.FieldId = B.ColumnId"+
	"	AND A.IndexType = 'K'"+
	"	AND UPPER(B.DatabaseName) = ?"+
	"	AND UPPER(B.TableName) = ?"+
	"	UNION "+
	"	SELECT CHILDDB AS OWNER, CHILDTABLE AS TABLE_NAME,"+
	" trim(a.childtable)||trim(a.childkeycolumn)||trim(indexid) AS CONSTRAINT_NAME,"+
	"	CHILDKEYCOLUMN AS COLUMN_NAME, 1 AS ORDINAL_POSITION, PARENTDB AS R_OWNER, " +
	"	PARENTTABLE AS R_TABLE_NAME,"+
	"PARENTKEYCOLUMN AS R_COLUMN_NAME, 'F' AS CONSTRAINT_TYPE,"+
	"	trim(a.parenttable)||trim(a.Parentkeycolumn) AS R_CONSTRAINT_NAME, 'Y' AS STATUS "+
	"	FROM DBC.ALL_RI_PARENTSV A, DBC.INDEXES B, DBC.TABLES2 C, DBC.DATABASES2 D "+
	"	WHERE B.TABLEID = C.TVMID AND B.DATABASEID = D.DATABASEID AND C.TVMNAME = A.PARENTTABLE"+
	" AND D.DATABASENAME = A.PARENTDB AND B.INDEXTYPE = 'K'"+
	"	AND UPPER(CHILDDB) = ?  AND UPPER(CHILDTABLE) = ?";
	
	/**
	 * Takes no parameters and returns each distinct OBJECTOWNERID that is not a single space.
	 */
	public static final String PS_SCHEMA_QUERY = "SELECT DISTINCT OBJECTOWNERID FROM PSRECDEFN WHERE OBJECTOWNERID <> ' '";
	/**
	 * Takes one owner id and prefixes every RECNAME with PS_ using the || operator; unlike the two
	 * queries below, it neither filters by RECTYPE nor checks that the table exists.
	 */
	public static final String PS_TABLE_QUERY_OLD = "SELECT 'PS_'||A.RECNAME TNAME FROM PSRECDEFN A WHERE A.OBJECTOWNERID = ? ";
	/**
	 * Binds three values: owner id, owner id, then the schema owner checked in ALL_TABLES. For
	 * RECTYPE 0 records the name is PS_ plus RECNAME when SQLTABLENAME is null or blank (COALESCE
	 * turns null into a space), otherwise SQLTABLENAME itself. For example, RECNAME JOB with a
	 * blank SQLTABLENAME yields PS_JOB, which is kept only if ALL_TABLES has PS_JOB under the
	 * bound owner.
	 */
	public static final String PS_TABLE_QUERY_ORACLE = " SELECT TNAME " + 
										 " FROM " +
										 " ( SELECT 'PS_' || A.RECNAME AS TNAME" +
										   " FROM PSRECDEFN A"+
										   " WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ? " +
										   " AND COALESCE(A.SQLTABLENAME,' ') = ' '" +
										   " UNION "+
										   " SELECT SQLTABLENAME TNAME"+
										   " FROM PSRECDEFN A"+
										   " WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ? " +
										   " AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) "+
										   "  WHERE  EXISTS" +
										   " (SELECT 1 FROM ALL_TABLES WHERE TABLE_NAME = TNAME" +
										   " AND OWNER = ?)";
	
	/**
	 * Same derivation as the Oracle query above, but it joins text with + and names the derived
	 * table PS_REC_DEFINITIONS. It binds only two owner ids, because the existence check against
	 * INFORMATION_SCHEMA.TABLES matches by table name alone.
	 */
	public static final String PS_TABLE_QUERY_SQLSERVER = " SELECT TNAME " + 
										 " FROM " +
										 " ( SELECT 'PS_' + A.RECNAME AS TNAME" +
										   " FROM PSRECDEFN A"+
										   " WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ? " +
										   " AND COALESCE(A.SQLTABLENAME,' ') = ' '" +
										   " UNION "+
										   " SELECT SQLTABLENAME TNAME"+
										   " FROM PSRECDEFN A"+
										   " WHERE A.RECTYPE = 0 AND "+
										   " A.OBJECTOWNERID = ? " +
										   " AND COALESCE(A.SQLTABLENAME,' ') <> ' ' )"+
										   " AS PS_REC_DEFINITIONS" +
										   " WHERE EXISTS" +
										   " (SELECT 1 FROM INFORMATION_SCHEMA.TABLES" +
										   " WHERE TABLE_NAME = TNAME)";
	
	
	/**
	 * Binds table name first, then owner. It returns tables whose R constraint names one of the
	 * table's P constraints, so tables that reference only a unique key are not listed.
	 */
	public static final String ORACLE_CHILD_TABLE_SQL = "SELECT TABLE_NAME, OWNER AS SCHEMA from ALL_CONSTRAINTS where"+
	" CONSTRAINT_TYPE = 'R' and R_CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME from ALL_CONSTRAINTS where"+
	" CONSTRAINT_TYPE = 'P' and TABLE_NAME = ? and OWNER = ? " +
	" )";
	
	/**
	 * Binds only the table name and walks three levels: the table's constraints, the referential
	 * constraints whose unique constraint is one of those, and then the rows of those referencing
	 * constraints, whose TABLE_NAME is the child and whose TABLE_CATALOG is returned as SCHEMA.
	 */
	public static final String SQLSERVER_CHILD_TABLE_SQL = "SELECT TABLE_NAME, TABLE_CATALOG AS 'SCHEMA' FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS WHERE UNIQUE_CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = ? " +
	" ) )";	
	
	/**
	 * Binds table name, then creator. It returns SCHEMA before TABLE_NAME, the reverse of the
	 * Oracle and SQL Server child queries, so callers should read by column name. A child is any
	 * SYSRELS row whose REFTBNAME has an index with UNIQUERULE 'P'.
	 */
	public static final String DB2ADAPTER_CHILD_TABLE_SQL = "SELECT DISTINCT CREATOR AS SCHEMA, TBNAME AS TABLE_NAME FROM SYSIBM.SYSRELS WHERE REFTBNAME IN (SELECT TBNAME from SYSIBM.SYSINDEXES WHERE UNIQUERULE = 'P' and TBNAME = ? AND TBCREATOR = ?)";
	
	/**
	 * Binds creator, table, creator, table. The first branch returns every SYSTABCONST constraint
	 * with its key columns, null references and STATUS 'ENABLED'. The second returns SYSRELS
	 * relationships as type R, taking the child column from SYSFOREIGNKEYS and the parent column
	 * from SYSKEYCOLUSE at the same COLSEQ. R_CONSTRAINT_NAME comes from the parent's key row.
	 * UNION removes duplicate rows.
	 */
	public static final String CUSTOM_JDBC_DB2_SQL = "SELECT A.tbCREATOR AS OWNER,A.TBNAME AS  TABLE_NAME, " +
												   "   A.CONSTNAME AS CONSTRAINT_NAME , A.TYPE AS CONSTRAINT_TYPE , B.COLNAME AS COLUMN_NAME, B.COLSEQ AS POSITION, CAST(NULL AS CHAR) AS R_OWNER, CAST(NULL AS CHAR) AS R_CONSTRAINT_NAME , 'ENABLED' AS STATUS, CAST(NULL AS CHAR) AS R_TABLE_NAME, CAST(NULL AS CHAR) AS R_COLUMN_NAME" +
												   " FROM  SYSIBM.SYSKEYCOLUSE B, SYSIBM.SYSTABCONST A WHERE A.CONSTNAME = B.CONSTNAME AND A.TBCREATOR = B.TBCREATOR "+
												   " AND A.TBNAME = B.TBNAME AND A.TBCREATOR = ? AND  A.TBNAME = ?" +
												" UNION " +
												   " SELECT  A.CREATOR AS OWNER," + 
												   "     A.TBNAME AS  TABLE_NAME,   "+
												   " A.RELNAME AS CONSTRAINT_NAME , 'R' AS CONSTRAINT_TYPE ," +
												   " B.COLNAME AS COLUMN_NAME,"+
												   " B.COLSEQ AS POSITION,"+
												   "A.REFTBCREATOR AS R_OWNER, C.CONSTNAME AS R_CONSTRAINT_NAME , 'ENABLED' AS STATUS,"+
												   " REFTBNAME AS R_TABLE_NAME,"+
												   " C.COLNAME AS R_COLUMN_NAME"+
												   " FROM SYSIBM.SYSRELS a, SYSIBM.SYSFOREIGNKEYS B, SYSIBM.SYSKEYCOLUSE C WHERE"+  
												   " A.RELNAME = B.RELNAME AND C.TBNAME = A.REFTBNAME AND C.COLSEQ = B.COLSEQ AND"+ 
												   " A.CREATOR = ? AND  A.TBNAME = ?";
	
}
