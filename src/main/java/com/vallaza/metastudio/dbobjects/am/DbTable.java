/*
 * Maps Table model objects to rows of AM_META_TABLES and runs metadata queries about them. The SQL
 * text and parameter binding for create, update and delete go to the inherited DbChangeableObject
 * logic, while the two load methods rebuild Table objects for a whole schema or for one named
 * table. Other queries find tables whose column metadata matches given column names. Further
 * queries follow enabled foreign-key constraints in AM_META_CONSTRAINTS to collect child tables
 * recursively, filtered by data level code and by application if asked. The recursive walks share
 * childTableList, entityConstraintsList and currentLevel; initChildTablesList and
 * initEntityConstraintsList reset the first two before a walk.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <br>
 *
 * <b>DbTable Description: </b> Manages persistence for instances of the
 * Table class.<br>
 */
public class DbTable extends DbChangeableObject {

    /**
     * Prepared once on first use by selectTable and reused by later single-table loads while
     * isValid accepts it.
     */
    private PreparedStatement selectTableStmt;
    /**
     * Cached like selectTableStmt, but prepared through prepareStmt in updateArcManagedFlag.
     */
    private PreparedStatement updateArcManagedFlagStmt;
    /**
     * Filled by loadChildTables with the direct children of one table and handed out by
     * getTableList.
     */
    private ArrayList<Table> tableList;

    /**
     * Holds the tables found by the recursive child walks, plus any seeds from
     * initChildTablesList, and doubles as the visited set that stops a table from being expanded
     * twice.
     */
    private ArrayList<Table> childTableList = new ArrayList<Table>();

    /**
     * Returns the name of the table in which persistent data for the Table class
     * is stored.
     *
     * @return the name of the database table.
     *
     */
    @Override
    public String getTableName() {
        return "AM_META_TABLES";
    }

    /**
     * Returns the name of the column in the database table which stores the
     * unique identifier of each table in the meta model.
     *
     * @return the name of the database column.
     *
     */
    @Override
    protected String getIdentityColumnName() {
        return "META_TABLE_ID";
    }

    /**
     * Returns the list of database columns to be populated during execution of a
     * "insert" statement. This list is used in constructing the SQL statement
     * text for the "insert" statement.
     *
     * @return the list of database columns to be populated as a
     * String.
     *
     */
    @Override
    protected String getInsertColumnNames() {
        // The column order here fixes the parameter positions that setCreateStmtParams binds.
        // SEEDED_ROWS_RULE and DATA_LEVEL_CODE are not in the list, so an insert leaves them to
        // the database and only an update writes them.
        StringBuilder lstrStringBuf = new StringBuilder();
        lstrStringBuf.append(" META_SCHEMA_ID,            ");
        lstrStringBuf.append(" META_TABLE_NAME,           ");
        lstrStringBuf.append(" META_TABLE_DESC,           ");
        lstrStringBuf.append(" TABLE_TYPE_CODE,           ");
        lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
        lstrStringBuf.append(" ARC_MANAGED_FLAG,          ");
        lstrStringBuf.append(" SUB_MANAGED_FLAG           ");

        return lstrStringBuf.toString();
    }

    /**
     * Returns values to be set into the database columns during the execution of
     * a "insert" statement. This list is used in constructing the SQL statement
     * text for the "insert" statement.
     *
     * @return list of values to be set into the database columns.
     *
     */
    @Override
    protected String getInsertValues() {
        // Seven placeholders, one for each column in getInsertColumnNames and in the same order.
        return " ?, ?, ?, ?, ?, ?, ?";
    }

    /**
     * Sets the values to be stored in a database row corresponding to an
     * instance of the Table class. This method is called before a "insert"
     * statement is executed.
     *
     * @param iobjPerst
     * Object whose state needs to be set in the database row.
     * @param iobjStmt
     * PreparedStatement used for updating the database.
     * @exception SQLException
     *
     */
    @Override
    protected void setCreateStmtParams(Object iobjPerst,
	    PreparedStatement iobjStmt) throws SQLException {
	// Parameter indexes 1 to 7 follow the column order of getInsertColumnNames, and
	// clearParameters drops any values left from an earlier row on the reused statement.
	Table lobjTable = (Table) iobjPerst;
	iobjStmt.clearParameters();
	// The int ids from getIdAsInt widen to long for setLong.
	iobjStmt.setLong(1, lobjTable.getParentSchema().getIdAsInt());
	iobjStmt.setString(2, lobjTable.getName());
	iobjStmt.setString(3, lobjTable.getDescription());
	iobjStmt.setString(4, lobjTable.getTableType());
	iobjStmt.setLong(5, lobjTable.getSuperParentProductFamilyVersion()
		.getIdAsInt());
	iobjStmt.setInt(6, lobjTable.getArcManagedFlag());
	iobjStmt.setInt(7, lobjTable.getSubManagedFlag());
    }

    /**
     * Returns the text required for preparing a "delete" statement.
     *
     * @return the SQL string used to prepare a delete statement.
     *
     */
    @Override
    protected String getDeleteStmtSQLString() {
	return "DELETE FROM AM_META_TABLES WHERE META_TABLE_ID = ?";
    }

    /**
     * Returns the text required for preparing a "update" statement.
     *
     * @return the text required to create a prepared statement used in updating
     * the underlying row.
     *
     */
    @Override
    protected String getUpdateStmtSQLString() {
	// TABLE_TYPE_CODE is not in the SET list, so an update keeps the type stored at insert. The
	// row is found by META_TABLE_ID, which is the last parameter (9).
	StringBuilder stmtStringBuf = new StringBuilder();

	stmtStringBuf.append(" UPDATE AM_META_TABLES            ");
	stmtStringBuf.append(" SET                              ");
	stmtStringBuf.append("   META_SCHEMA_ID = ?,            ");
	stmtStringBuf.append("   META_TABLE_NAME = ?,           ");
	stmtStringBuf.append("   META_TABLE_DESC = ?,           ");
	stmtStringBuf.append("   PRODUCT_FAMILY_VERSION_ID = ?, ");
	stmtStringBuf.append("   ARC_MANAGED_FLAG = ?,          ");
	stmtStringBuf.append("   SUB_MANAGED_FLAG = ?,          ");
	stmtStringBuf.append("   SEEDED_ROWS_RULE = ?,          ");
	stmtStringBuf.append("   DATA_LEVEL_CODE = ?            ");
	stmtStringBuf.append(" WHERE                            ");
	stmtStringBuf.append("   META_TABLE_ID = ?              ");

	return stmtStringBuf.toString();
    }

    /**
     * Sets the parameters in the prepared statement used for updating the row.
     *
     * @param iobjPerst
     * Object whose state is being persisted.
     * @param iobjStmt
     * PreparedStatement used for updating the database.
     * @exception SQLException
     *
     */
    @Override
    protected void setUpdateStmtParams(Object iobjPerst,
	    PreparedStatement iobjStmt) throws SQLException {
	// Indexes 1 to 8 follow the SET list of getUpdateStmtSQLString, and index 9 binds the table's
	// own id for the WHERE clause.
	Table lobjTable = (Table) iobjPerst;

	iobjStmt.clearParameters();
	iobjStmt.setLong(1, lobjTable.getParentSchema().getIdAsInt());
	iobjStmt.setString(2, lobjTable.getName());
	iobjStmt.setString(3, lobjTable.getDescription());
	iobjStmt.setLong(4, lobjTable.getSuperParentProductFamilyVersion()
		.getIdAsInt());
	iobjStmt.setInt(5, lobjTable.getArcManagedFlag());
	iobjStmt.setInt(6, lobjTable.getSubManagedFlag());
	iobjStmt.setString(7, lobjTable.getSeededRowsRule());
	iobjStmt.setString(8, lobjTable.getDataLevelCode());
	iobjStmt.setLong(9, lobjTable.getIdAsInt());
    }

    /**
     * Clears ARC_MANAGED_FLAG only when no XA_ENTITY_TABLES row references the table. Both
     * placeholders take the same table id.
     */
    private String getUpdateArcManagedFlagStmtSQLString() {
	StringBuilder lstrStmt = new StringBuilder();

	lstrStmt.append(" update AM_META_TABLES ");
	lstrStmt.append(" set ARC_MANAGED_FLAG = 0 ");
	lstrStmt.append(" where META_TABLE_ID = ? ");
	lstrStmt.append("   and not exists ( ");
	lstrStmt.append("     select META_TABLE_ID from XA_ENTITY_TABLES ");
	lstrStmt.append("     where META_TABLE_ID = ? ) ");

	return lstrStmt.toString();
    }

    /**
     * Resets the flag in the database and then mirrors the outcome in the in-memory Table. The
     * statement is prepared lazily on the first call, or again when isValid rejects the cached
     * one.
     */
    public void updateArcManagedFlag(Table iobjTable) throws MetaException {
	long lngTblId = iobjTable.getIdAsInt();

	if (!isValid(updateArcManagedFlagStmt)) {
	    String sql = getUpdateArcManagedFlagStmtSQLString();

	    updateArcManagedFlagStmt = prepareStmt(sql);
	}

	try {
	    updateArcManagedFlagStmt.clearParameters();
	    // Both positions get the same id: the first picks the row to update and the second feeds
	    // the NOT EXISTS check.
	    updateArcManagedFlagStmt.setLong(1, lngTblId);
	    updateArcManagedFlagStmt.setLong(2, lngTblId);
	} catch (Exception e) {
	    MetaLogging.error(getClass(), "updateArcManagedFlag", e.getMessage());

	    throw new MetaException(e, "Error setting params in "
		    + "ARC_MANAGED_FLAG update stmt for table <id=" + lngTblId + ">");
	}

	try {
	    int result = updateArcManagedFlagStmt.executeUpdate();
	    // An update count of 0 also happens when no row has this id, and then the in-memory flag
	    // stays as it was.
	    if (result == 0) {
		// didn't set ARC_MANAGED_FLAG to 0 because it is still an
		// entity table
		MetaLogging.debug(getClass(), "updateArcManagedFlag",
			"didn't set ARC_MANAGED_FLAG to 0 for table <id=" + lngTblId
				+ "> because it is still used as entity table");
	    } else {
		// The model object changes only after the database row did, so the two stay in step.
		iobjTable.setArcManagedFlag(0);
		MetaLogging
			.debug(getClass(), "updateArcManagedFlag",
				"set ARC_MANAGED_FLAG to 0 for table <id="
					+ lngTblId + ">");
	    }
	} catch (SQLException e) {
	    MetaLogging.error(getClass(), "updateArcManagedFlag", e.getMessage());

	    throw new MetaException(e, "Error updating "
		    + "ARC_MANAGED_FLAG for table <id=" + lngTblId + ">");
	}
    }

    /**
     * Returns the tables of the given product family version that have a column named after every
     * entry in selectedColumns. The database returns table names, and each name is resolved
     * against pfv.getTables().
     */
    public List<Table> getTablesContainingColumns(ProductFamilyVersion pfv,
	    List<Column> selectedColumns) throws MetaException {
	List<String> primaryColumnNames = new ArrayList<String>();
	// Duplicate names are dropped here. prepareTablesContainingColumnsSQL numbers aliases by
	// indexOf, and a repeated name would reuse an earlier alias number.
	for (Column col : selectedColumns) {
	    if (!primaryColumnNames.contains(col.getName()))
		primaryColumnNames.add(col.getName());
	}
	List<Table> tableNames = new ArrayList<Table>();

	// A HashSet collapses repeated result rows that resolve to equal Table objects, so the order
	// of the returned list follows the set and not the query.
	Set<Table> tables = new HashSet<Table>();

	ResultSet rs = null;

	String sql = prepareTablesContainingColumnsSQL(primaryColumnNames);
	List<Table> pfvTables = pfv.getTables();

	try {
	    // Uses the inherited selectStmt field for a one-off statement. It is closed and set to
	    // null in finally so it is not reused.
	    selectStmt = getConnection().prepareStatement(sql);
	    selectStmt.setLong(1, pfv.getIdAsInt());
	    rs = selectStmt.executeQuery();

	    String tblName = "";
	    while (rs.next()) {
		tblName = rs.getString(1);

		Table tab = Table.getObjectByName(tblName, pfvTables);
		tables.add(tab);
	    }

	    tableNames = new ArrayList<Table>(tables);
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	    throw new MetaException(sqle, getClass(),
		    "Exception while fetching Child Tables");
	} finally {
	    closeRS(rs);
	    closeStmt(selectStmt);
	    selectStmt = null;
	    tables = null;
	}
	return tableNames;
    }

    /**
     * Builds one alias per name, chained by equal table names, so only tables that have every name
     * match. Example for [A, B]: FROM AM_META_COLUMNS AMC0,AM_META_COLUMNS AMC1 WHERE
     * AMC0.META_COLUMN_NAME='A' AND AMC1.META_COLUMN_NAME='B' AND
     * AMC0.META_TABLE_NAME=AMC1.META_TABLE_NAME AND
     * AMC0.PRODUCT_FAMILY_VERSION_ID=AMC1.PRODUCT_FAMILY_VERSION_ID AND
     * AMC0.PRODUCT_FAMILY_VERSION_ID=?. At least one
     * name is needed, because AMC0 is selected and is the alias filtered by version.
     */
    private String prepareTablesContainingColumnsSQL(
	    List<String> selectedColumns) {
	MetaLogging.info("preparing SQL to get Tables Containing selected Columns ..");
	String selectMetaTable = "SELECT ";
	String fetchTablesSQL = "";
	String fromStr = "FROM ";
	String whereStr = " WHERE ";
	String amMetaColumn = "AM_META_COLUMNS AMC";
	String joinStr = "";

	for (String col : selectedColumns) {
	    System.out.println("retrieving selected Columns ..");

	    // Each name gets its own alias AMC<n> in the FROM list, and the trailing comma is trimmed
	    // after the loop.
	    fromStr += amMetaColumn + selectedColumns.indexOf(col) + ",";

	    // quotes are doubled so the name stays inside the SQL literal
	    whereStr += "AMC" + selectedColumns.indexOf(col)
		    + ".META_COLUMN_NAME='" + String.valueOf(col).replace("'", "''") + "' ";
	    whereStr += " AND ";

	    // Only positions with a next name add a join, so n names give n-1 links that chain AMC0 to
	    // AMC1, AMC1 to AMC2, and so on.
	    if (selectedColumns.indexOf(col) + 1 < selectedColumns.size()) {
		joinStr += "AMC" + selectedColumns.indexOf(col)
			+ ".META_TABLE_NAME=" + "AMC"
			+ (selectedColumns.indexOf(col) + 1) + ".META_TABLE_NAME ";
		joinStr += " AND AMC" + selectedColumns.indexOf(col)
			+ ".PRODUCT_FAMILY_VERSION_ID=AMC"
			+ (selectedColumns.indexOf(col) + 1) + ".PRODUCT_FAMILY_VERSION_ID ";
		joinStr += " AND ";
	    }
	}

	// AMC0 is selected because every other alias is linked to it through the join chain.
	if (selectedColumns.size() > 0)
	    selectMetaTable += " AMC0.META_TABLE_NAME ";

	if (fromStr.lastIndexOf(",") != -1) {
	    fromStr = fromStr.substring(0, fromStr.lastIndexOf(","));
	}

	// lastIndexOf("AND") finds the connector appended after the last name, because that connector
	// always comes after any text taken from a name.
	if (whereStr.lastIndexOf("AND") != -1)
	    whereStr = whereStr.substring(0, whereStr.lastIndexOf("AND"));

	// joinStr is non-empty only for two or more names. For one name X the SQL becomes SELECT
	// AMC0.META_TABLE_NAME FROM AM_META_COLUMNS AMC0 WHERE AMC0.META_COLUMN_NAME='X' AND
	// AMC0.PRODUCT_FAMILY_VERSION_ID=?.
	if (joinStr.length() > 1) {
	    joinStr = joinStr.substring(0, joinStr.lastIndexOf("AND"));
	    fetchTablesSQL = selectMetaTable + " " + fromStr + " " + whereStr
		    + " AND " + joinStr
		    + " AND AMC0.PRODUCT_FAMILY_VERSION_ID=?";

	} else {
	    fetchTablesSQL = selectMetaTable + " " + fromStr + " " + whereStr
		    + " AND AMC0.PRODUCT_FAMILY_VERSION_ID=?";
	}

	MetaLogging.info("SQL to get Tables Containing selected Columns : " + fetchTablesSQL);
	return fetchTablesSQL;
    }

    /**
     * Same flow as getTablesContainingColumns, but with one name matched as a prefix. A mask
     * column name M finds tables with any column whose name starts with M.
     */
    public List<Table> getTablesForColumns(ProductFamilyVersion pfv,
	    String maskColumnName) throws MetaException {
	List<String> primaryColumnNames = new ArrayList<String>();
	// The list always holds exactly one name, so the generated SQL has a single alias AMC0 and no
	// join.
	primaryColumnNames.add(maskColumnName);
	List<Table> tableNames = new ArrayList<Table>();

	Set<Table> tables = new HashSet<Table>();

	ResultSet rs = null;

	String sql = prepareTablesForColumnsSQL(primaryColumnNames);
	List<Table> pfvTables = pfv.getTables();

	try {
	    selectStmt = getConnection().prepareStatement(sql);
	    selectStmt.setLong(1, pfv.getIdAsInt());
	    rs = selectStmt.executeQuery();

	    String tblName = "";
	    while (rs.next()) {
		tblName = rs.getString(1);

		Table tab = Table.getObjectByName(tblName, pfvTables);
		tables.add(tab);
	    }

	    tableNames = new ArrayList<Table>(tables);
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	    throw new MetaException(sqle, getClass(),
		    "Exception while fetching Child Tables");
	} finally {
	    closeRS(rs);
	    closeStmt(selectStmt);
	    selectStmt = null;
	    tables = null;
	}
	return tableNames;
    }

    /*
     * Generate SQL Query to get Tables having columns whose names start with
     * the selected column names
     */
    private String prepareTablesForColumnsSQL(List<String> selectedColumns) {
	MetaLogging.info("preparing SQL to get Tables Containing selected Columns ..");
	String selectMetaTable = "SELECT ";
	String fetchTablesSQL = "";
	String fromStr = "FROM ";
	String whereStr = " WHERE ";
	String amMetaColumn = "AM_META_COLUMNS AMC";
	String joinStr = "";

	for (String col : selectedColumns) {
	    System.out.println("retrieving selected Columns ..");

	    // The alias scheme and the trimming below follow prepareTablesContainingColumnsSQL. Only
	    // the LIKE match differs, and here the join links META_TABLE_NAME alone.
	    fromStr += amMetaColumn + selectedColumns.indexOf(col) + ",";

	    // quotes are doubled so the name stays inside the SQL literal
	    whereStr += "AMC" + selectedColumns.indexOf(col)
		    + ".META_COLUMN_NAME LIKE '" + String.valueOf(col).replace("'", "''") + "%' ";
	    whereStr += " AND ";

	    if (selectedColumns.indexOf(col) + 1 < selectedColumns.size()) {
		joinStr += "AMC" + selectedColumns.indexOf(col)
			+ ".META_TABLE_NAME=" + "AMC"
			+ (selectedColumns.indexOf(col) + 1) + ".META_TABLE_NAME ";
		joinStr += " AND ";
	    }
	}

	if (selectedColumns.size() > 0)
	    selectMetaTable += " AMC0.META_TABLE_NAME ";

	if (fromStr.lastIndexOf(",") != -1) {
	    fromStr = fromStr.substring(0, fromStr.lastIndexOf(","));
	}

	if (whereStr.lastIndexOf("AND") != -1)
	    whereStr = whereStr.substring(0, whereStr.lastIndexOf("AND"));

	if (joinStr.length() > 1) {
	    joinStr = joinStr.substring(0, joinStr.lastIndexOf("AND"));
	    fetchTablesSQL = selectMetaTable + " " + fromStr + " " + whereStr
		    + " AND " + joinStr
		    + " AND AMC0.PRODUCT_FAMILY_VERSION_ID=?";

	} else {
	    fetchTablesSQL = selectMetaTable + " " + fromStr + " " + whereStr
		    + " AND AMC0.PRODUCT_FAMILY_VERSION_ID=?";
	}

	MetaLogging.info("SQL to get Tables Containing selected Columns : " + fetchTablesSQL);
	return fetchTablesSQL;
    }

    /**
     * Loads a single table of the schema by exact name. It returns null when no row matches, and
     * when several rows match the last one read wins.
     */
    public Table load(Schema iobjParent, String strTblnm) throws MetaException {
	ResultSet rs = null;
	Table table = null;

	try {
	    rs = selectTable(iobjParent, strTblnm);

	    while (rs.next()) {
		// The name comes from the argument and not from the row, because the WHERE clause already
		// requires them to be equal.
		table = new Table(iobjParent, rs.getLong("META_TABLE_ID"),
			strTblnm, rs.getString("META_TABLE_DESC"),
			rs.getInt("ARC_MANAGED_FLAG"), rs
				.getInt("SUB_MANAGED_FLAG"), rs
				.getString("SEEDED_ROWS_RULE"), rs
				.getString("DATA_LEVEL_CODE"));
	    }
	} catch (Exception e) {
	    // Any failure, including a SQLException from selectTable wrapped as MetaException, is
	    // wrapped again here with a generic message.
	    throw new MetaException(e, getClass(), "Error loading tables");
	} finally {
	    closeRS(rs);
	}

	return table;
    }

    /**
     * Returns an open ResultSet on the cached selectTableStmt, and the caller must close it. A new
     * call re-binds and re-executes that same statement.
     */
    private ResultSet selectTable(Schema iobjParent, String strTblnm)
	    throws MetaException {
	ResultSet rs = null;

	try {

	    if (!isValid(selectTableStmt)) {
		String sql = getSelectTableStmtSQLString();
		selectTableStmt = getConnection().prepareStatement(sql);
	    }

	    setSelectTableStmtParams(iobjParent, strTblnm,
		    selectTableStmt);
	    rs = selectTableStmt.executeQuery();
	} catch (SQLException e) {
	    throw new MetaException(e, getClass(), "Error loading table <"
		    + strTblnm + ">");
	}

	return rs;
    }

    /**
     * Selects by schema id and exact table name, in that parameter order.
     */
    private String getSelectTableStmtSQLString() {
	StringBuilder lstrStringBuf = new StringBuilder();
	lstrStringBuf.append(" SELECT                    ");
	lstrStringBuf.append("   META_TABLE_ID,          ");
	lstrStringBuf.append("   META_TABLE_DESC,        ");
	lstrStringBuf.append("   ARC_MANAGED_FLAG,       ");
	lstrStringBuf.append("   SUB_MANAGED_FLAG,       ");
	lstrStringBuf.append("   SEEDED_ROWS_RULE,       ");
	lstrStringBuf.append("   DATA_LEVEL_CODE,        ");
	lstrStringBuf.append("   TABLE_TYPE_CODE         ");
	lstrStringBuf.append(" FROM                      ");
	lstrStringBuf.append("   AM_META_TABLES          ");
	lstrStringBuf.append(" WHERE                     ");
	lstrStringBuf.append("   META_SCHEMA_ID = ? AND  ");
	lstrStringBuf.append("   META_TABLE_NAME = ?     ");

	return lstrStringBuf.toString();
    }

    /**
     * Binds the schema id at 1 and the table name at 2. The parameter named iobjColName carries
     * the table name.
     */
    private void setSelectTableStmtParams(Schema iobjParent,
	    String iobjColName, PreparedStatement iobjStmt) throws MetaException {
	try {
	    iobjStmt.clearParameters();
	    iobjStmt.setLong(1, iobjParent.getIdAsInt());
	    iobjStmt.setString(2, iobjColName);
	} catch (Exception e) {
	    throw new MetaException(e, "Error setting params in select "
		    + "stmt for Table");
	}
    }

    /**
     * Loads table objects into the parent schema object, using the Schema
     * parent object, based on criteria defined in the bind variables.
     *
     * @param iobjParent
     * Schema for which the tables have to be loaded.
     *
     */
    public void load(Schema iobjParent) throws MetaException {
	// The schema's table list is replaced by an empty list before reading, so each call starts
	// from no tables.
	iobjParent.setTables(new ArrayList());
	ResultSet rs = null;
	Table table = null;

	try {
	    // selectObjects runs the query from getSelectStmtSQLString with the schema as the
	    // parameter source, so rows arrive ordered by table name.
	    rs = selectObjects(iobjParent);

	    while (rs.next()) {
		table = new Table(iobjParent, rs.getLong("META_TABLE_ID"), rs
			.getString("META_TABLE_NAME"), rs
			.getString("META_TABLE_DESC"), rs
			.getInt("ARC_MANAGED_FLAG"), rs
			.getInt("SUB_MANAGED_FLAG"), rs
			.getString("SEEDED_ROWS_RULE"), rs
			.getString("DATA_LEVEL_CODE"));
		// The table type is set after construction because the constructor shown takes no type
		// argument.
		table.setTableType(rs.getString("TABLE_TYPE_CODE"));
	    }
	} catch (Exception e) {
	    throw new MetaException(e, getClass(), "Error loading tables");
	} finally {
	    closeRS(rs);
	}

    }

    /**
     * Returns the query text for the "select" statement to be used in loading a
     * collection of instances of the Table class for a given schema.
     *
     * @return the text required for preparing the statement to load Table
     * objects.
     *
     */
    @Override
    protected String getSelectStmtSQLString() {
	// Its one placeholder is the schema id, and ORDER BY fixes the order in which load(Schema)
	// builds the tables.
	StringBuilder lstrStringBuf = new StringBuilder();
	lstrStringBuf.append(" SELECT                ");
	lstrStringBuf.append("   META_TABLE_ID,      ");
	lstrStringBuf.append("   META_TABLE_NAME,    ");
	lstrStringBuf.append("   META_TABLE_DESC,    ");
	lstrStringBuf.append("   ARC_MANAGED_FLAG,   ");
	lstrStringBuf.append("   SUB_MANAGED_FLAG,   ");
	lstrStringBuf.append("   SEEDED_ROWS_RULE,   ");
	lstrStringBuf.append("   DATA_LEVEL_CODE,    ");
	lstrStringBuf.append("   TABLE_TYPE_CODE     ");
	lstrStringBuf.append(" FROM                  ");
	lstrStringBuf.append("   AM_META_TABLES      ");
	lstrStringBuf.append(" WHERE                 ");
	lstrStringBuf.append("   META_SCHEMA_ID = ?  ");
	lstrStringBuf.append(" ORDER BY META_TABLE_NAME ");

	return lstrStringBuf.toString();
    }

    /**
     * Generate SQL Query to Fetch Child Tables
     */
    private String getChildTablesSQLString() {
        // Finds constraints that reference an enabled primary or unique key of the given table and
        // are enabled themselves. Column 1 is the referring (child) table id, and a child with
        // several such foreign keys appears once per constraint.
        StringBuilder lstrSql = new StringBuilder();

        lstrSql.append("SELECT \t\t\t\t\t\t\t\t ");
        lstrSql.append("\tMETA_TABLE_ID,META_CONSTRAINT_ID,META_CONSTRAINT_NAME ");
        lstrSql.append("FROM \t\t\t\t\t\t\t\t ");
        lstrSql.append("\tAM_META_CONSTRAINTS\t\t\t\t ");
        lstrSql.append("WHERE\t\t\t\t\t\t\t\t ");
        lstrSql.append("\tR_META_CONSTRAINT_ID IS NOT NULL ");
        lstrSql.append("\tAND R_META_CONSTRAINT_ID IN (\t ");
        lstrSql.append("\t\tSELECT META_CONSTRAINT_ID\t ");
        lstrSql.append("\t\tFROM AM_META_CONSTRAINTS\t ");
        lstrSql.append("\t\tWHERE META_TABLE_ID= ?\t\t ");
        lstrSql.append("\t\tAND META_CONSTRAINT_TYPE\t ");
        lstrSql.append("\t\t\tIN ('P','U')\t\t\t ");
        lstrSql.append("\t\tAND STATUS='ENABLED'\t\t ");
        lstrSql.append("\t)\t\t\t\t\t\t\t\t ");
        lstrSql.append("\tAND STATUS = 'ENABLED'\t\t\t\t ");


        return lstrSql.toString();
    }

    /*
     * Generate SQL Query to Fetch Child Tables for a dataLevelCode
     */
    private String getChildTablesForaDataCodeSQL() {
        // Same child query joined to AM_META_TABLES. The DATA_LEVEL_CODE_CLAUSE token is not valid
        // SQL; getChildTables replaces it with an IN list on AMT.DATA_LEVEL_CODE before preparing.
        StringBuilder lstrSql = new StringBuilder();

        lstrSql.append("SELECT \t\t\t\t\t\t\t\t         ");
        lstrSql.append("\tAMC.META_TABLE_ID,AMC.META_CONSTRAINT_ID,AMC.META_CONSTRAINT_NAME ");
        lstrSql.append("FROM \t\t\t\t\t\t\t\t         ");
        lstrSql.append("\tAM_META_CONSTRAINTS\tAMC,                 ");
        lstrSql.append("\tAM_META_TABLES AMT\t\t\t             ");
        lstrSql.append("WHERE\t\t\t\t\t\t\t\t         ");
        lstrSql.append("\tR_META_CONSTRAINT_ID IS NOT NULL      \t ");
        lstrSql.append("\tAND R_META_CONSTRAINT_ID IN (\t      \t ");
        lstrSql.append("\t\tSELECT META_CONSTRAINT_ID\t      \t ");
        lstrSql.append("\t\tFROM AM_META_CONSTRAINTS\t      \t ");
        lstrSql.append("\t\tWHERE META_TABLE_ID= ?\t\t      \t ");
        lstrSql.append("\t\tAND META_CONSTRAINT_TYPE\t      \t ");
        lstrSql.append("\t\t\tIN ('P','U')\t\t\t      \t ");
        lstrSql.append("\t\tAND STATUS='ENABLED'\t\t      \t ");
        lstrSql.append("\t)\t\t\t\t\t\t\t\t      \t ");
        lstrSql.append(" AND  AMC.STATUS = 'ENABLED'\t\t\t\t ");
        lstrSql.append(" AND  AMT.META_TABLE_ID=AMC.META_TABLE_ID \t ");
        lstrSql.append(" DATA_LEVEL_CODE_CLAUSE\t\t  \t             ");



        return lstrSql.toString();
    }

    /**
     * Adds the application tables so that only children in the named application are returned.
     * Parameter 1 is the parent table id, then any data level codes that replace
     * DATA_LEVEL_CODE_CLAUSE, and the application name comes last.
     */
    private String getChildTablesWithinModuleSQL() {
        StringBuilder lstrSql = new StringBuilder();

        lstrSql.append("SELECT                                             ");
        lstrSql.append("AMC.META_TABLE_ID,AMC.META_CONSTRAINT_ID,AMC.META_CONSTRAINT_NAME,  ");
        lstrSql.append("AMAP.META_APPLICATION_NAME                 ");
        lstrSql.append("FROM                                               ");
        lstrSql.append("AM_META_CONSTRAINTS   AMC,                 ");
        lstrSql.append("AM_META_TABLES AMT  ,                      ");
        lstrSql.append("AM_META_APPLICATION_TABLES AMAT ,             ");
        lstrSql.append("AM_META_APPLICATIONS AMAP                          ");
        lstrSql.append("WHERE\t\t\t\t\t\t\t\t               ");
        lstrSql.append("\tR_META_CONSTRAINT_ID IS NOT NULL               ");
        lstrSql.append("\tAND R_META_CONSTRAINT_ID IN (\t               ");
        lstrSql.append("\t\tSELECT META_CONSTRAINT_ID\t               ");
        lstrSql.append("\t\tFROM AM_META_CONSTRAINTS\t               ");
        lstrSql.append("\t\tWHERE META_TABLE_ID= ?\t\t               ");
        lstrSql.append("\t\tAND META_CONSTRAINT_TYPE\t      \t\t   ");
        lstrSql.append("\t\t\tIN ('P','U')\t\t\t               ");
        lstrSql.append("\t\tAND STATUS='ENABLED'\t\t               ");
        lstrSql.append("\t)\t\t\t\t\t\t\t\t               ");
        lstrSql.append("AND AMC.STATUS='ENABLED'\t\t\t\t\t\t\t\t ");
        lstrSql.append("AND  AMT.META_TABLE_ID = AMC.META_TABLE_ID               ");
        lstrSql.append("DATA_LEVEL_CODE_CLAUSE                                   ");
        lstrSql.append("AND  AMAT.META_TABLE_ID = AMT.META_TABLE_ID              ");
        lstrSql.append("AND AMAP.META_APPLICATION_ID = AMAT.META_APPLICATION_ID\t ");
        lstrSql.append("AND\tAMAP.META_APPLICATION_NAME = ?\t                     ");

        return lstrSql.toString();
    }

    /**
     * Returns SQL text and no id. The overload getApplicationId(long) runs it with the table id as
     * the one parameter.
     */
    protected String getApplicationId() {
	StringBuilder lstrStringBuf = new StringBuilder();
	lstrStringBuf.append(" SELECT                       ");
	lstrStringBuf.append("   APPTAB.META_APPLICATION_ID        ");
	lstrStringBuf.append(" FROM                         ");
	lstrStringBuf.append("   AM_META_APPLICATION_TABLES APPTAB, AM_META_APPLICATIONS APP");
	lstrStringBuf.append(" WHERE                 ");
	lstrStringBuf.append("   META_TABLE_ID = ?  AND  APPTAB.META_APPLICATION_ID = APP.META_APPLICATION_ID");

	return lstrStringBuf.toString();
    }

    /**
     * Load Child Tables
     */
    public void loadChildTables(Table table) throws MetaException {
	// Collects only the direct children, with no recursion. It looks them up in the table's own
	// schema, while the recursive walks look them up in the whole product family version.
	ResultSet rs = null;
	tableList = new ArrayList<Table>();

	try {
	    // Resets the depth counter shared with the recursive walks, which they move up and down
	    // around each level.
	    this.currentLevel = 0;
	    this.selectStmt = getConnection().prepareStatement(
		    getChildTablesSQLString());
	    this.selectStmt.setLong(1, table.getIdAsInt());
	    rs = this.selectStmt.executeQuery();

	    long tblId = 0;
	    while (rs.next()) {
		tblId = rs.getLong(1);
		System.out.println(tblId);
		tableList.add(table.getParentSchema().getTableById(tblId));
	    }
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	    throw new MetaException(sqle, getClass(),
		    "Exception while fetching Child Tables");
	} finally {
	    closeRS(rs);
	    closeStmt(this.selectStmt);
	    this.selectStmt = null;
	    // setChildTables runs in finally, so a failed query still leaves the table with whatever
	    // children were read before the error.
	    table.setChildTables(tableList);
	}
    }

    /**
     * Init Child Table List
     */
    public void initChildTablesList(List<Table> tbleList) {
	// Seeds the visited list. Tables passed here are never added again or expanded further by
	// getChildTables or getChildTablesWithinModule.
	childTableList = new ArrayList<Table>();
	childTableList.addAll(tbleList);
    }

    public void initEntityConstraintsList() {
	// Empties the constraint names gathered by the walks. Call it before a walk, because the walks
	// only append.
	entityConstraintsList = new ArrayList<String>();
    }

    /**
     * Depth of the current recursive call. Each walk raises it on entry and lowers it in finally,
     * so tables found by a call get that call's depth.
     */
    int currentLevel = 0;

    /**
     * Get Child Tables (Recursively).
     */
    public List<Table> getChildTables(List<Table> tableArr,
	    String dataLevelCodes) throws MetaException {
	ResultSet rs = null;
	// The local statement hides the inherited selectStmt field, so each recursive call keeps its
	// own statement and result set open while deeper calls run.
	PreparedStatement selectStmt = null;
	List<Table> localTablesList = new ArrayList<Table>();
	Table t = null;

	try {
	    Table table = null;
	    currentLevel++;
	    for (int i = 0; i < tableArr.size(); i++) {
		table = tableArr.get(i);
		// A null code or "ALL" in any case uses the unfiltered query. Otherwise, for "'A','B'" the
		// codes become [A, B], the clause becomes AND AMT.DATA_LEVEL_CODE in (?, ?), and A and B
		// bind at 2 and 3.
		if ((dataLevelCodes != null) && (dataLevelCodes == null || !dataLevelCodes.equalsIgnoreCase("ALL"))) {

		    List<String> codes = splitDataLevelCodes(dataLevelCodes);
		    String query = this.getChildTablesForaDataCodeSQL()
			    .replaceAll(
				    "DATA_LEVEL_CODE_CLAUSE",
				    "AND  AMT.DATA_LEVEL_CODE in ("
					    + placeholders(codes.size()) + ")");
		    MetaLogging.info(getClass(),"In getChildTables,query for children across module -"+query);
		    selectStmt = getConnection().prepareStatement(query);
		    selectStmt.setLong(1, table.getIdAsInt());
		    for (int j = 0; j < codes.size(); j++) {
			selectStmt.setString(2 + j, codes.get(j));
		    }
		} else {
		    selectStmt = getConnection().prepareStatement(
			    getChildTablesSQLString());
		    selectStmt.setLong(1, table.getIdAsInt());
		}

		rs = selectStmt.executeQuery();
		long tblId = 0;
		while (rs.next()) {
		    List tempTableList = new ArrayList<Table>();
		    tblId = rs.getLong(1);
		    // Every result row records its constraint name, even when the child was already
		    // visited, so the list can hold more names than there are tables found.
		    entityConstraintsList.add(rs.getString(3));

		    // The visited check stops the walk from looping on constraints that form a cycle, and
		    // keeps a table reached by two paths at the level of its first visit.
		    if (!isTablePresent(childTableList, tblId)) {
			t = table.getParentSchema()
				.getParentProductFamilyVersion().getTableById(
					tblId);
			// The table is added before the recursion, so deeper calls already see it as visited.
			childTableList.add(t);
			t.setLevel(currentLevel);
			System.out.println("currentlevel" + currentLevel);
			tempTableList.add(t);
			localTablesList.addAll(getChildTables(tempTableList,
				dataLevelCodes));
		    }
		}
	    // Closed after each parent table so only one statement per call stays open, and the
	    // finally block closes the last one again.
	    closeRS(rs);
	    closeStmt(selectStmt);
	    }
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	    throw new MetaException(sqle, getClass(),
		    "Exception while fetching Child Tables");
	} finally {
	    closeRS(rs);
	    closeStmt(selectStmt);
	    selectStmt = null;
	    currentLevel--;
	}
	return childTableList;
    }

    List<String> entityConstraintsList = new ArrayList<String>();

    /**
     * Get Child Tables (Recursively) within the given application module.
     */
    public List<Table> getChildTablesWithinModule(List<Table> tableArr,
	    String dataLevelCode, String appName) throws MetaException {
	ResultSet rs = null;
	PreparedStatement selectStmt = null;
	List<Table> localTablesList = new ArrayList<Table>();
	String query = "";
	Table t = null;

	try {
	    Table table = null;
	    currentLevel++;
	    for (int i = 0; i < tableArr.size(); i++) {
		table = tableArr.get(i);
		if ((dataLevelCode != null) && (dataLevelCode != null)
			&& !dataLevelCode.equalsIgnoreCase("ALL")) {
		    List<String> codes = splitDataLevelCodes(dataLevelCode);
		    query = this.getChildTablesWithinModuleSQL().replaceAll(
			    "DATA_LEVEL_CODE_CLAUSE",
			    "AND  AMT.DATA_LEVEL_CODE in ("
				    + placeholders(codes.size()) + ")");
		    MetaLogging.info(getClass(),"In getChildTables,query for children within module -"+query);
		    selectStmt = getConnection().prepareStatement(query);
		    selectStmt.setLong(1, table.getIdAsInt());
		    for (int j = 0; j < codes.size(); j++) {
			selectStmt.setString(2 + j, codes.get(j));
		    }
		    // The application name follows the codes, so with two codes it binds at index 4.
		    selectStmt.setString(2 + codes.size(), appName);
		} else {
		    query = this.getChildTablesWithinModuleSQL().replaceAll(
			    "DATA_LEVEL_CODE_CLAUSE", " ");
		    selectStmt = getConnection().prepareStatement(query);
		    selectStmt.setLong(1, table.getIdAsInt());
		    selectStmt.setString(2, appName);
		}

		rs = selectStmt.executeQuery();
		long tblId = 0;
		String appLicationName = "";
		while (rs.next()) {
		    List tempTableList = new ArrayList<Table>();
		    tblId = rs.getLong(1);
		    entityConstraintsList.add(rs.getString(3));
		    // Column 4 always equals the bound appName because of the WHERE filter, so the
		    // recursion stays inside the same application.
		    appLicationName = rs.getString(4);
		    if (!isTablePresent(childTableList, tblId)) {
			t = table.getParentSchema()
				.getParentProductFamilyVersion().getTableById(
					tblId);
			childTableList.add(t);
			t.setLevel(currentLevel);
			tempTableList.add(t);
			localTablesList.addAll(getChildTablesWithinModule(
				tempTableList, dataLevelCode, appLicationName));
		    }
		}
		closeRS(rs);
		closeStmt(selectStmt);
	    }
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	    throw new MetaException(sqle, getClass(),
		    "Exception while fetching Child Tables");
	} finally {
	    closeRS(rs);
	    closeStmt(selectStmt);
	    selectStmt = null;
	    currentLevel--;
	}
	return childTableList;
    }

    /**
     * Get Application ids of the applications the table belongs to
     */
    public List<Long> getApplicationId(long metaTableId) throws MetaException {

	ResultSet rs = null;
	PreparedStatement selectStmt = null;
	List<Long> appids = new ArrayList<Long>();

	try {

	    selectStmt = getConnection().prepareStatement(getApplicationId());
	    selectStmt.setLong(1, metaTableId);
	    rs = selectStmt.executeQuery();
	    while (rs.next()) {
		appids.add(rs.getLong(1));
	    }
	    closeRS(rs);
	    closeStmt(selectStmt);

	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	    throw new MetaException(sqle, getClass(),
		    "Exception fetching Application Id");
	} finally {
	    closeRS(rs);
	    closeStmt(selectStmt);
	    selectStmt = null;
	}

	return appids;
    }

    /*
     * Splits a comma separated list of data level codes, where each code may
     * be written as a quoted SQL literal, into the individual code values.
     */
    private static List<String> splitDataLevelCodes(String codes) {
	List<String> values = new ArrayList<String>();
	StringBuilder current = new StringBuilder();
	boolean quoted = false;
	for (int i = 0; i < codes.length(); i++) {
	    char c = codes.charAt(i);
	    if (c == '\'') {
		// Inside a quoted value, two quotes in a row stand for one literal quote. The index skips
		// the second quote so it does not close the value.
		if (quoted && i + 1 < codes.length() && codes.charAt(i + 1) == '\'') {
		    current.append(c);
		    i++;
		} else {
		    quoted = !quoted;
		}
	    } else if (!quoted && c == ',') {
		values.add(current.toString());
		current.setLength(0);
	    } else if (quoted || !Character.isWhitespace(c)) {
		current.append(c);
	    }
	}
	// The last code has no comma after it, so it is added once the loop ends.
	values.add(current.toString());
	return values;
    }

    /**
     * Builds the body of an IN list. For 3 it gives "?, ?, ?" and for 0 an empty string.
     */
    private static String placeholders(int count) {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < count; i++) {
	    sb.append(i == 0 ? "?" : ", ?");
	}
	return sb.toString();
    }

    /**
     * Linear scan by id that skips null entries. The int id is widened to long for the comparison.
     */
    boolean isTablePresent(List<Table> tableList, long tableId) {
	Table table = null;
	for (Iterator<Table> iterator = tableList.iterator(); iterator.hasNext();) {
	    table = iterator.next();
	    if (table != null) {
		if (table.getIdAsInt() == tableId) {
		    return true;
		}
	    }
	}
	return false;
    }

    public ArrayList<Table> getTableList() {
	return tableList;
    }
    
    /**
     * Lists the column names of one table in one product family version, in no set order. Errors
     * are printed and not thrown, so a failure returns the names read so far, which may be none.
     */
    public List<String> getBelongingColumns(Long pfvId, String tableName){
    	List<String> columnsFor = new ArrayList<String>();
    	StringBuffer fetchCols = new StringBuffer();
    	fetchCols.append("SELECT META_COLUMN_NAME FROM AM_META_COLUMNS WHERE " +
    			"PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ?");
    	ResultSet rs = null; 
    	PreparedStatement allColumns = null;
    	try{
    		allColumns = getConnection().prepareStatement(fetchCols.toString());
    		allColumns.setLong(1, pfvId);
    		allColumns.setString(2, tableName);
    		rs = allColumns.executeQuery();
    		while(rs.next()){
    			columnsFor.add(rs.getString("META_COLUMN_NAME"));
    		}
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		closeRS(rs);
    		closeStmt(allColumns);
    	}
    	return columnsFor;
    }

    /**
     * Returns the live list that the recursive walks append to, not a copy.
     */
    public List<String> getEntityConstraintsList() {
	return entityConstraintsList;
    }

    public void setEntityConstraintsList(List<String> entityConstraintsList) {
	this.entityConstraintsList = entityConstraintsList;
    }

}
