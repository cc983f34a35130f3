/*
 * Stand-in (stubs/) for the Oracle server that holds the repository: runs H2 (MODE=Oracle) as a TCP
 * server on loopback. Usage: java -cp <class path> com.vallaza.stubs.oracle.RepositoryServer
 * [-port N (1521)] [-baseDir DIR (./repository-db)]. Clients connect through the stand-in driver
 * oracle.jdbc.OracleDriver, whose H2 URL runs open() on every connect: when the connecting user has
 * no schema yet (a new database, or a new user of it), the repository is created in a schema named
 * after the user (Oracle: user = schema) from schema/repository.sql on the class path, the first
 * repository user gets its password through the project's Encryptor, and the Oracle dictionary
 * views the code reads are created in schema SYS over H2's INFORMATION_SCHEMA.
 */
package com.vallaza.stubs.oracle;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;

import com.vallaza.amplatform.encrypt.Encryptor;

public class RepositoryServer {
	/** The first repository user of schema/repository.sql and the password it gets. */
	public static final String FIRST_USER = "ADMIN";
	public static final String FIRST_PASSWORD = "admin";

	/** Oracle dictionary views read by the code (mining, DDL generation, installer checks). */
	private static final String DICTIONARY = """
			CREATE SCHEMA IF NOT EXISTS SYS;
			CREATE VIEW SYS.ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES
			  WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'SYS');
			CREATE VIEW SYS.ALL_VIEWS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME VIEW_NAME FROM INFORMATION_SCHEMA.TABLES
			  WHERE TABLE_TYPE = 'VIEW' AND TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'SYS');
			CREATE VIEW SYS.ALL_CONSTRAINTS AS SELECT C.CONSTRAINT_SCHEMA OWNER, C.CONSTRAINT_NAME,
			  CASE C.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END CONSTRAINT_TYPE,
			  C.TABLE_NAME, R.UNIQUE_CONSTRAINT_SCHEMA R_OWNER, R.UNIQUE_CONSTRAINT_NAME R_CONSTRAINT_NAME, 'ENABLED' STATUS
			  FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R
			  ON R.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = C.CONSTRAINT_NAME;
			CREATE VIEW SYS.ALL_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME,
			  ORDINAL_POSITION POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE;
			CREATE VIEW SYS.ALL_SEQUENCES AS SELECT SEQUENCE_SCHEMA SEQUENCE_OWNER, SEQUENCE_NAME, MINIMUM_VALUE MIN_VALUE,
			  MAXIMUM_VALUE MAX_VALUE, INCREMENT INCREMENT_BY, BASE_VALUE LAST_NUMBER FROM INFORMATION_SCHEMA.SEQUENCES;
			CREATE VIEW SYS.USER_INDEXES AS SELECT INDEX_NAME, TABLE_NAME,
			  CASE WHEN INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END UNIQUENESS
			  FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_SCHEMA = CURRENT_USER;
			CREATE VIEW SYS.USER_IND_COLUMNS AS SELECT INDEX_NAME, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION COLUMN_POSITION
			  FROM INFORMATION_SCHEMA.INDEX_COLUMNS WHERE INDEX_SCHEMA = CURRENT_USER;
			CREATE VIEW SYS.ALL_IND_COLUMNS AS SELECT INDEX_SCHEMA INDEX_OWNER, INDEX_NAME, TABLE_SCHEMA TABLE_OWNER,
			  TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION COLUMN_POSITION FROM INFORMATION_SCHEMA.INDEX_COLUMNS;
			CREATE VIEW SYS.ALL_SOURCE AS SELECT ROUTINE_SCHEMA OWNER, ROUTINE_NAME NAME, ROUTINE_TYPE TYPE, 1 LINE,
			  COALESCE(ROUTINE_DEFINITION, EXTERNAL_NAME) TEXT FROM INFORMATION_SCHEMA.ROUTINES;
			CREATE VIEW SYS.ALL_OBJECTS AS
			  SELECT TABLE_SCHEMA OWNER, TABLE_NAME OBJECT_NAME, CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END OBJECT_TYPE
			    FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'
			  UNION ALL SELECT SEQUENCE_SCHEMA, SEQUENCE_NAME, 'SEQUENCE' FROM INFORMATION_SCHEMA.SEQUENCES
			  UNION ALL SELECT INDEX_SCHEMA, INDEX_NAME, 'INDEX' FROM INFORMATION_SCHEMA.INDEXES
			  UNION ALL SELECT ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_TYPE FROM INFORMATION_SCHEMA.ROUTINES
			  UNION ALL SELECT TRIGGER_SCHEMA, TRIGGER_NAME, 'TRIGGER' FROM INFORMATION_SCHEMA.TRIGGERS
			  UNION ALL SELECT SYNONYM_SCHEMA, SYNONYM_NAME, 'SYNONYM' FROM INFORMATION_SCHEMA.SYNONYMS;
			CREATE VIEW SYS.DBA_OBJECTS AS SELECT * FROM SYS.ALL_OBJECTS;
			CREATE VIEW SYS.DBA_USERS AS SELECT USER_NAME USERNAME FROM INFORMATION_SCHEMA.USERS;
			CREATE ALIAS SYS.TO_NUMBER FOR 'com.vallaza.stubs.oracle.RepositoryServer.toNumber';
			CREATE ALIAS SYS.DATA_FILE_BYTES FOR 'com.vallaza.stubs.oracle.RepositoryServer.dataFileBytes';
			CREATE VIEW SYS.DBA_TABLESPACES AS SELECT 'USERS' TABLESPACE_NAME FROM DUAL;
			CREATE VIEW SYS.DBA_DATA_FILES AS SELECT 'USERS' TABLESPACE_NAME, DATABASE_PATH() FILE_NAME,
			  SYS.DATA_FILE_BYTES(DATABASE_PATH()) BYTES FROM DUAL;
			CREATE VIEW SYS.V$PARAMETER AS SELECT LOWER(SETTING_NAME) NAME,
			  CASE WHEN REGEXP_LIKE(SETTING_VALUE, '^[0-9]+$') THEN 3 ELSE 2 END TYPE, SETTING_VALUE "VALUE"
			  FROM INFORMATION_SCHEMA.SETTINGS;
			CREATE TABLE SYS.V$OPTION(PARAMETER VARCHAR(64), "VALUE" VARCHAR(5));
			INSERT INTO SYS.V$OPTION VALUES ('Partitioning', 'FALSE'), ('Java', 'TRUE'), ('Parallel Server', 'FALSE'),
			  ('Function-based indexes', 'FALSE'), ('Bit-mapped indexes', 'FALSE'), ('Connection multiplexing', 'FALSE'),
			  ('Connection pooling', 'FALSE'), ('Database queuing', 'FALSE'), ('Instead-of triggers', 'TRUE'),
			  ('Parallel execution', 'FALSE'), ('Export transportable tablespaces', 'FALSE');
			CREATE VIEW SYS.PRODUCT_COMPONENT_VERSION AS SELECT 'Oracle Database 11g stand-in (H2 ' || H2VERSION() || ')' PRODUCT,
			  '11.2.0.1.0' VERSION, 'Production' STATUS FROM DUAL;
			""";

	public static void main(String[] args) throws Exception {
		String port = "1521", baseDir = "repository-db";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-port"))
				port = args[i + 1];
			else if (args[i].equals("-baseDir"))
				baseDir = args[i + 1];
		}
		System.setProperty("h2.bindAddress", "127.0.0.1");
		Server server = Server.createTcpServer("-tcpPort", port, "-baseDir", baseDir, "-ifNotExists").start();
		System.out.println("Repository stand-in (H2 " + org.h2.engine.Constants.FULL_VERSION + ") on "
				+ server.getURL() + ", databases in " + new File(baseDir).getAbsolutePath());
	}

	/** Called on every connect of the stand-in driver (H2 INIT): creates what is missing, then
	 * makes the user's schema current with SYS (the dictionary) and MASTER_SEQ on the search path. */
	public static void open(Connection conn) throws Exception {
		String user = conn.getMetaData().getUserName().toUpperCase();
		try (Statement st = conn.createStatement()) {
			if (!exists(conn, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", user)) {
				st.execute("CREATE SCHEMA " + quote(user));
				st.execute("SET SCHEMA " + quote(user));
				try {
					st.execute("RUNSCRIPT FROM 'classpath:/schema/repository.sql' CHARSET 'UTF-8'");
					PreparedStatement ps = conn.prepareStatement("UPDATE AM_USERS SET ENCRYPTED_PASSWORD = ? WHERE USER_NAME = ?");
					ps.setString(1, new Encryptor(conn).encrypt(FIRST_PASSWORD));
					ps.setString(2, FIRST_USER);
					ps.executeUpdate();
					ps.close();
				} catch (Exception e) { // a half-made repository is dropped, so that the next connect tries again
					st.execute("DROP SCHEMA " + quote(user) + " CASCADE");
					throw e;
				}
			}
			if (!exists(conn, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", "SYS"))
				for (String sql : DICTIONARY.split(";\\s*\\n"))
					if (!sql.isBlank())
						st.execute(sql);
			st.execute("SET SCHEMA " + quote(user));
			st.execute("SET SCHEMA_SEARCH_PATH " + quote(user) + ", SYS, MASTER_SEQ");
		}
	}

	/** Oracle's TO_NUMBER(text), which H2's Oracle mode lacks. */
	public static java.math.BigDecimal toNumber(String text) {
		return text == null ? null : new java.math.BigDecimal(text.trim());
	}

	/** Size a data file of this database can reach: its present size plus the free disk space. */
	public static long dataFileBytes(String databasePath) {
		File file = new File(databasePath + ".mv.db");
		return file.length() + file.getAbsoluteFile().getParentFile().getUsableSpace();
	}

	private static boolean exists(Connection conn, String sql, String value) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}
}
