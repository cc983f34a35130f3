/*
 * Stand-in (stubs/): replaces the Oracle thin JDBC driver, which cannot be had here. It accepts the
 * jdbc:oracle:thin: URLs the knowledge base and AMConnectionManager build
 * ((DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(HOST=..)(PORT=..)))(CONNECT_DATA=(SERVICE_NAME=..))),
 * @host:port:sid and @//host:port/service) and hands the connection on to the H2 TCP server of
 * com.vallaza.stubs.oracle.RepositoryServer at that host and port, database = service name / SID.
 * Connections, statements and metadata are forwarded through proxies that give the few Oracle
 * driver answers the code relies on and H2 gives otherwise (see forward).
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

public class OracleDriver implements Driver {
	public static final String PREFIX = "jdbc:oracle:thin:";
	/** H2 settings that make H2 answer like the Oracle repository the code was written for. */
	public static final String H2_SETTINGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE"
			+ ";INIT=CREATE ALIAS IF NOT EXISTS PUBLIC.ORA_STANDIN_OPEN FOR"
			+ " 'com.vallaza.stubs.oracle.RepositoryServer.open'\\;CALL PUBLIC.ORA_STANDIN_OPEN()";
	private static final Pattern ALTER_SCHEMA = Pattern.compile(
			"\\s*ALTER\\s+SESSION\\s+SET\\s+CURRENT_SCHEMA\\s*=\\s*(\\S+)\\s*", Pattern.CASE_INSENSITIVE);

	private static final Pattern DDL = Pattern.compile("\\s*(CREATE|ALTER)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern PHYSICAL_ATTRIBUTES = Pattern.compile("\\bSTORAGE\\s*\\([^)]*\\)|\\bPARALLEL\\s*\\([^)]*\\)"
			+ "|\\bUSING\\s+INDEX\\b|\\bTABLESPACE\\s+\\S+|\\b(PCTUSED|PCTFREE|INITRANS|MAXTRANS)\\s+\\d+"
			+ "|\\b(NOLOGGING|LOGGING|NOCACHE|NOPARALLEL|MONITORING|NOMONITORING)\\b", Pattern.CASE_INSENSITIVE);

	/** UPDATE t ... SET ... = (SELECT x - t.c FROM ...): the updated table's own column beside an
	 * aggregate in a subquery of the SET clause, which Oracle takes and H2 refuses (must be in the
	 * GROUP BY list). It is moved out of the subquery: ((SELECT x FROM ...) - t.c). */
	private static final Pattern UPDATED_TABLE = Pattern.compile("\\s*UPDATE\\s+(\\w+)\\s+SET\\b", Pattern.CASE_INSENSITIVE);
	private static final String OUTER_COLUMN_TERM = "\\(\\s*SELECT\\b((?:(?!\\bFROM\\b).)+?)([+-])\\s*(%s\\.\\w+)\\s+(FROM\\b(?:[^()]|\\([^()]*\\))*)\\)";

	/** An anonymous block whose body is plain DML statements only (SecureImportMetaData's delete of a
	 * version's masking rows): its statements are handed on to H2, which runs several in one call. */
	private static final Pattern PLAIN_BLOCK = Pattern.compile(
			"\\s*BEGIN\\s+((?:(?:INSERT|UPDATE|DELETE|MERGE)\\b[^;]*;\\s*)+)END\\s*;?\\s*", Pattern.CASE_INSENSITIVE);

	/** A date as text in Oracle's default format (SecureImportMetaData's creation dates), which Oracle
	 * turns into a DATE and H2 refuses: it is handed to TO_DATE. */
	private static final Pattern ORACLE_DATE = Pattern.compile("'(\\d{1,2}-[A-Za-z]{3}-\\d{4})'");

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** @return the H2 URL for an Oracle thin URL, or null when the URL is not one. */
	public static String toH2Url(String url) {
		if (url == null || !url.startsWith(PREFIX))
			return null;
		String rest = url.substring(PREFIX.length());
		int at = rest.indexOf('@');
		rest = at < 0 ? rest : rest.substring(at + 1);
		String host, port, db;
		if (rest.trim().startsWith("(")) {
			host = attribute(rest, "HOST");
			port = attribute(rest, "PORT");
			db = attribute(rest, "SERVICE_NAME");
			if (db == null)
				db = attribute(rest, "SID");
		} else {
			Matcher m = Pattern.compile("(?://)?([^:/]+)(?::(\\d+))?[:/](.+)").matcher(rest.trim());
			if (!m.matches())
				return null;
			host = m.group(1);
			port = m.group(2);
			db = m.group(3);
		}
		if (host == null || db == null)
			return null;
		return "jdbc:h2:tcp://" + host + ":" + (port == null ? "1521" : port) + "/" + db + H2_SETTINGS;
	}

	private static String attribute(String descriptor, String name) {
		Matcher m = Pattern.compile("\\(\\s*" + name + "\\s*=\\s*([^)]*?)\\s*\\)", Pattern.CASE_INSENSITIVE)
				.matcher(descriptor);
		return m.find() ? m.group(1) : null;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		String h2Url = toH2Url(url);
		if (h2Url == null)
			return null;
		Connection conn = new org.h2.Driver().connect(h2Url, info);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, forward(conn));
	}

	/**
	 * Forwards every call (statements are wrapped the same way). SQL handed to prepareStatement or to
	 * a statement gets the Oracle-only parts H2 does not parse rewritten: ALTER SESSION SET CURRENT_SCHEMA
	 * (AMConnectionManager, when a schema is configured) becomes SET SCHEMA, the physical
	 * attributes of CREATE/ALTER (TABLESPACE, STORAGE, PCTFREE, LOGGING...) are dropped, a
	 * column of the updated table is moved out of a subquery of an UPDATE's SET clause, the
	 * statements of an anonymous block of plain DML are handed on without BEGIN/END, and a date
	 * literal in Oracle's default format goes through TO_DATE. Errors,
	 * executeQuery of DML, getClob and close() answer as Oracle's driver does, and column type names (result
	 * set metadata; the TYPE_NAME of DatabaseMetaData.getColumns, marked by columns) are Oracle's.
	 */
	private static InvocationHandler forward(Object target) {
		return forward(target, false);
	}

	private static InvocationHandler forward(Object target, boolean columns) {
		return (proxy, method, args) -> {
			String name = method.getName();
			boolean sqlGiven = args != null && args.length > 0 && args[0] instanceof String
					&& (target instanceof Statement ? name.startsWith("execute") || name.equals("addBatch")
							: name.startsWith("prepare"));
			if (sqlGiven)
				args[0] = toH2Sql((String) args[0]);
			// Oracle's driver runs SQL handed to a prepared statement's execute methods; H2 refuses
			Object on = sqlGiven && target instanceof PreparedStatement
					? ((Statement) target).getConnection().createStatement() : target;
			// Oracle's driver commits an open transaction when the connection is closed; H2 rolls back
			if (target instanceof Connection && name.equals("close") && !((Connection) target).isClosed()
					&& !((Connection) target).getAutoCommit())
				((Connection) target).commit();
			try {
				Object result = method.invoke(on, args);
				// Oracle's driver gives a CLOB that can be written (SecureScriptGenerator); H2's is read-only
				if (target instanceof ResultSet && name.equals("getClob") && result != null)
					return writableClob((Clob) result, ((ResultSet) target).getStatement().getConnection());
				if (target instanceof ResultSetMetaData && name.equals("getColumnTypeName"))
					return oracleType((String) result, ((ResultSetMetaData) target).getScale((Integer) args[0]));
				if (columns && name.equals("getString") && ("TYPE_NAME".equals(args[0]) || Integer.valueOf(6).equals(args[0])))
					return oracleType((String) result, ((ResultSet) target).getInt("DECIMAL_DIGITS"));
				if (columns && name.matches("get(String|Int)") && ("COLUMN_SIZE".equals(args[0]) || Integer.valueOf(7).equals(args[0]))
						&& "DATE".equals(oracleType(((ResultSet) target).getString("TYPE_NAME"), ((ResultSet) target).getInt("DECIMAL_DIGITS"))))
					return name.equals("getInt") ? (Object) 7 : "7"; // Oracle's DATE is 7 bytes
				if (method.getReturnType().isInterface() && (result instanceof Statement || result instanceof ResultSet
						|| result instanceof DatabaseMetaData || result instanceof ResultSetMetaData))
					return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] { method.getReturnType() },
							forward(result, target instanceof DatabaseMetaData && name.equals("getColumns")));
				return result;
			} catch (InvocationTargetException e) {
				// Oracle runs DML handed to executeQuery and returns an empty result; H2 refuses (90002)
				if (name.equals("executeQuery") && e.getCause() instanceof SQLException
						&& ((SQLException) e.getCause()).getErrorCode() == 90002) {
					on.getClass().getMethod("execute", method.getParameterTypes()).invoke(on, args);
					return new SimpleResultSet();
				}
				// Oracle reports a duplicate key as ORA-00001 (the code looks for "unique" in the text)
				if (e.getCause() instanceof SQLException && "23505".equals(((SQLException) e.getCause()).getSQLState()))
					throw new SQLException("ORA-00001: unique constraint violated: " + e.getCause().getMessage(), "23000", 1,
							e.getCause());
				throw e.getCause();
			}
		};
	}

	/** A CLOB holding the given one's value; setString(pos, str) writes over that value from pos, as
	 * Oracle's does, into a new H2 CLOB, to which every other call is handed on. */
	private static Clob writableClob(Clob value, Connection conn) {
		Clob[] current = { value };
		return (Clob) Proxy.newProxyInstance(Clob.class.getClassLoader(), new Class<?>[] { Clob.class }, (proxy, method, args) -> {
			if (method.getName().equals("setString") && args.length == 2) {
				String old = current[0].getSubString(1, (int) current[0].length()), str = (String) args[1];
				int from = Math.min((int) (long) (Long) args[0] - 1, old.length());
				Clob written = conn.createClob();
				written.setString(1, old.substring(0, from) + str + old.substring(Math.min(from + str.length(), old.length())));
				current[0] = written;
				return str.length();
			}
			try {
				return method.invoke(current[0], args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	/** Oracle's name of an H2 column type (H2 keeps Oracle's DATE as TIMESTAMP(0)). */
	static String oracleType(String h2Type, int scale) {
		if (h2Type == null)
			return null;
		switch (h2Type) {
		case "CHARACTER VARYING":
			return "VARCHAR2";
		case "CHARACTER":
			return "CHAR";
		case "NUMERIC": case "DECIMAL": case "DECFLOAT": case "INTEGER": case "BIGINT": case "SMALLINT": case "TINYINT":
			return "NUMBER";
		case "DOUBLE PRECISION": case "REAL":
			return "FLOAT";
		case "CHARACTER LARGE OBJECT":
			return "CLOB";
		case "BINARY LARGE OBJECT":
			return "BLOB";
		case "BINARY VARYING":
			return "RAW";
		case "TIMESTAMP":
			return scale == 0 ? "DATE" : "TIMESTAMP";
		default:
			return h2Type;
		}
	}

	static String toH2Sql(String sql) {
		Matcher b = PLAIN_BLOCK.matcher(sql);
		sql = ORACLE_DATE.matcher(b.matches() ? b.group(1) : sql).replaceAll("TO_DATE('$1', 'DD-MON-YYYY')");
		Matcher m = ALTER_SCHEMA.matcher(sql);
		if (m.matches())
			return "SET SCHEMA " + m.group(1);
		Matcher u = UPDATED_TABLE.matcher(sql);
		if (u.lookingAt())
			return Pattern.compile(String.format(OUTER_COLUMN_TERM, u.group(1)), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(sql)
					.replaceAll("((SELECT $1 $4) $2 $3)");
		return DDL.matcher(sql).lookingAt() ? PHYSICAL_ATTRIBUTES.matcher(sql).replaceAll(" ") : sql;
	}

	public boolean acceptsURL(String url) {
		return toH2Url(url) != null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 11;
	}

	public int getMinorVersion() {
		return 2;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
