/*
 * Exports rows from the home database's configured tables to an XML file, either once per chosen
 * product or as a single plain set. doExport runs on the UI thread and fills shared fields in a
 * fixed order: initializeData, getExportOption, initializeTableLists, getTablesForExport,
 * buildQueryMap. ExportThread then reads those fields in the background. Table groups, table names
 * and extra WHERE clauses come from AM_EXPORT_HOME_CONFIG, and primary keys from JDBC metadata.
 * Each table's rows are written through AMHomeTableExtractor, ordered by primary key when the
 * table has one.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AMHomeTableExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.MetaData;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MetaMenuEvent;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.ExportHomeTablesDlg;
import com.vallaza.metastudio.gui.dialog.ProductsListDlg;
import com.vallaza.metastudio.gui.wizard.ExportHomeTablesWizard;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Product;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExportHomeTables {
	/**
	 * Shared by every instance and guarded by the ExportHomeTables class lock. It counts export
	 * threads still running, so the GROUP_DB_CRITICAL menu group is disabled by the first thread
	 * and re-enabled only when the last one ends.
	 */
	private static int runningExportsCounter = 0;

	/**
	 * Sorted group names offered by the product wizard: every configured group, except OTHER when
	 * the non-product option was chosen.
	 */
	private ArrayList<String> productSpecificGroups = new ArrayList<String>();

	/**
	 * Sorted table names of the OTHER group, filled only when the non-product option is chosen.
	 */
	private ArrayList<String> otherTables = new ArrayList<String>();

	/**
	 * Keys are the distinct TABLE_GROUP values; the lists stay empty because getTables queries
	 * each group's tables on demand.
	 */
	private HashMap<String, ArrayList<String>> tableGroupMap = new HashMap<String, ArrayList<String>>();

	private HashMap<String, String> whereClauseMap = new HashMap<String, String>();

	private ArrayList<String> selectedGroups = new ArrayList<String>();

	private ArrayList<String> tablesToExport = new ArrayList<String>();

	/**
	 * Table name to SELECT text (WHERE clause and ORDER BY included), read only by the product
	 * path, where every "$" is replaced by a product id.
	 */
	private HashMap<String, String> queryMap = new HashMap<String, String>();

	private ExportHomeTablesDlg homeOptDlg;

	private String exportFileName;

	/**
	 * 1 means product-specific export; any other value takes the OTHER-tables path.
	 */
	private int selectedOption;

	/**
	 * Product display name to PRODUCT_ID, kept as a string and parsed back when products are
	 * picked.
	 */
	private HashMap<String, String> productsMap = new HashMap<String, String>();

	/**
	 * Stays null unless products were picked; export uses null to choose the non-product path.
	 */
	private int[] selectedProducts;

	private List<String> selectedTables = new ArrayList<String>();

	/**
	 * Set to false when building an AM connection or loading primary keys fails.
	 */
	private boolean exportStatus = true;

	private List productNames;

	private MetaMainFrame mainFrame;

	private ModelObject modelObject;

	public ExportHomeTables(MetaMainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public void doExport() {
		initializeData();

		// initializeData swallows its exceptions, so an empty map is how a failed or empty config
		// query shows up here.
		if (tableGroupMap == null || tableGroupMap.size() == 0) {
			MetaLogging.error(getClass(), "Error while initializing data");
			mainFrame.showErrorMessage("Error while initializing data");
			return;
		}
		getExportOption();
		if (homeOptDlg.isCanceled()) {
			return;
		}
		// Built only for the log line; for products 3 and 7 it becomes "3,7".
		String selectedProductIds = "";
		if (selectedProducts != null && selectedProducts.length > 0) {
			for (int selectedProduct : selectedProducts) {
				if (selectedProductIds.length() > 0) {
					selectedProductIds += ",";
				}
				selectedProductIds += selectedProduct;
			}
		}
		MetaLogging.info(" Product selected for export:" + selectedProductIds);
		// Must follow getExportOption, because the OTHER group is split out only when
		// selectedOption is not 1.
		initializeTableLists();
		getTablesForExport();
		MetaLogging.info(" Tables selected for export:" + selectedTables);
		// Set to null when the product list dialog is canceled, or when the non-product wizard
		// returns no list. Otherwise the product path keeps the initial empty list.
		if (selectedTables == null) {
			return;
		}
		// Runs after the wizard so that WHERE clauses and keys are looked up only for the tables
		// actually chosen.
		buildQueryMap();
		new ExportThread().start();
	}

	private void getExportOption() {
		homeOptDlg = callOptionDlg(mainFrame);
		if (homeOptDlg.isCanceled()) {
			return;
		}
		selectedOption = homeOptDlg.getHomeTablesOption();
		// Only the product option needs the product picker; selectedTables is set to null on
		// cancel so doExport stops later.
		if (selectedOption == 1) {
			ArrayList<Object> objList = new ArrayList<Object>();
			objList.addAll(productsMap.keySet());

			ProductsListDlg productsListDlg = new ProductsListDlg(mainFrame, objList);
			if (productsListDlg.isCanceled()) {
				selectedTables = null;
				return;
			}

			productNames = productsListDlg.getSelectedObjects();
			if (productNames != null && productNames.size() > 0) {
				selectedProducts = new int[productNames.size()];
			}
			// The array exists only when at least one name was picked, so an empty selection
			// leaves selectedProducts null.
			if (selectedProducts != null && selectedProducts.length > 0) {
				for (int i = 0; i < productNames.size(); i++) {
					selectedProducts[i] = Integer
							.parseInt(productsMap.get(productNames.get(i)));
				}
			}
		}
	}

	/**
	 * For the product option it adds the tables of each chosen group to selectedTables; otherwise
	 * it replaces selectedTables with the wizard's own list. A null result from the wizard ends
	 * the export.
	 */
	private void getTablesForExport() {
		int option = getSelectedOption();
		if (homeOptDlg.isCanceled()) {
			return;
		}
		// With the product option but no products picked, no wizard is shown, selectedTables stays
		// empty and buildQueryMap does nothing.
		if (option == 1) {
			int[] productId = getSelectedProducts();
			if (productId != null && productId.length > 0) {
				ExportHomeTablesWizard exportHomeWizard = new ExportHomeTablesWizard(
						mainFrame, productSpecificGroups);
				selectedGroups = exportHomeWizard.getSelectedTableList();
				// Returning here leaves selectedTables as the initial empty list, not null, so
				// doExport still goes on.
				if (selectedGroups == null)
					return;
				exportFileName = exportHomeWizard.getExportFilePath();
				for (String grpName : selectedGroups) {
					selectedTables.addAll(getTables(grpName));
				}
			}
		} else {
			ExportHomeTablesWizard exportHomeWizard = new ExportHomeTablesWizard(
					mainFrame, otherTables);
			selectedTables = exportHomeWizard.getSelectedTableList();
			exportFileName = exportHomeWizard.getExportFilePath();
		}
	}

	/**
	 * Splits the configured groups according to the option already chosen; both lists are sorted
	 * for display.
	 */
	private void initializeTableLists() {
		Iterator<String> itr = tableGroupMap.keySet().iterator();
		while (itr.hasNext()) {
			String grpName = itr.next();
			if ("OTHER".equals(grpName)
					&& selectedOption != 1) {
				otherTables.addAll(getTables(grpName));
			} else {
				productSpecificGroups.add(grpName);
			}
		}
		Collections.sort(otherTables);
		Collections.sort(productSpecificGroups);
	}

	/**
	 * A null product array selects the plain export. Both branches write to the exportFileName
	 * field.
	 */
	private boolean export(String fileName, List<String> tablesList,
			int[] productId) {
		if (productId == null) {
			return exportOtherTables(exportFileName, tablesList);
		}

		return exportProductSpecificTables(exportFileName, tablesList,
				productId);
	}

	/**
	 * Writes every selected table once per product, products in the outer loop: for products [3,7]
	 * and tables [A,B] the order is A(3), B(3), A(7), B(7). Any missing query or failed table
	 * closes the file and returns false, leaving a partial file.
	 */
	private boolean exportProductSpecificTables(String fileName,
			List<String> tablesList, int[] productId) {
		AMConnection amConn = getAMConnection();
		if (amConn == null) {
			return false;
		}
		AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
		lobjLogger.addConsoleWriter();
		AMHomeTableExtractor extractor = new AMHomeTableExtractor(fileName,
				2, lobjLogger, amConn);

		if (productId == null || productId.length == 0) {
			return false;
		}
		if (tablesList == null || tablesList.size() == 0) {
			return false;
		}

		ArrayList<String> tablesListCopy = new ArrayList<String>();
		tablesListCopy.addAll(tablesList);
		if (!extractor.openFile(fileName)) {
			return false;
		}

		extractor.printTablesTagStart();

		// Keys are loaded here only to pass to printTable and to add ORDER BY; the queries already
		// have ORDER BY from buildQueryMap.
		HashMap<String, String> pkMap = loadPrimaryKeys(tablesListCopy);
		for (int i = 0; i < productId.length; i++) {
			for (int j = 0; j < tablesListCopy.size(); j++) {
				String pkStr = pkMap.get(tablesListCopy.get(j));
				String lstrSql = queryMap.get(tablesListCopy.get(j));
				if (lstrSql == null) {
					extractor.closeFile();
					return false;
				}
				// Every "$" in the stored query becomes the product id. The replacement holds only
				// digits, so no regex group references arise.
				lstrSql = lstrSql.replaceAll("\\$", "" + productId[i]);
				if (pkStr != null && !"".equals(pkStr)
						&& !lstrSql.contains(" ORDER BY ")) {
					lstrSql += " ORDER BY " + pkStr;
				}
				MetaLogging.info("table : " + tablesListCopy.get(j) + " SQL: "
						+ lstrSql);
				String value = extractor
						.printTable(tablesListCopy.get(j), pkStr, lstrSql, null);
				// printTable reports failure with null, which ends the whole export rather than
				// skipping the table.
				if (value == null) {
					extractor.closeFile();
					return false;
				}
				extractor.flushBuffer();
			}
		}
		extractor.printTablesTagEnd();
		extractor.closeFile();
		return true;
	}

	/**
	 * Unlike the product path, this does not use queryMap: each table's statement is fetched
	 * fresh, with no configured WHERE clause and no product substitution.
	 */
	private boolean exportOtherTables(String fileName, List<String> tablesList) {
		AMConnection amConn = getAMConnection();
		if (amConn == null) {
			return false;
		}
		AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
		lobjLogger.addConsoleWriter();
		AMHomeTableExtractor extractor = new AMHomeTableExtractor(fileName,
				2, lobjLogger, amConn);
		if (tablesList == null || tablesList.size() == 0) {
			MetaLogging.info(" no tables are selected");
			return false;
		}
		MetaLogging.info(" tables selected" + tablesList);
		HashMap<String, String> pkMap = loadPrimaryKeys(tablesList);
		if (!extractor.openFile(fileName)) {
			MetaLogging.info("failed to open file " + fileName);
			return false;
		}
		extractor.printTablesTagStart();
		String lstrSql = null;
		for (int j = 0; j < tablesList.size(); j++) {
			String pkStr = pkMap.get(tablesList.get(j));
			lstrSql = null;
			String value = null;
			try {
				// Any exception here leaves value null, so the check below turns it into a failed
				// export.
				lstrSql = ExportSQLLib.getStatement(tablesList.get(j), amConn);
				if (pkStr != null && !"".equals(pkStr)
						&& !lstrSql.contains(" ORDER BY ")) {
					lstrSql += " ORDER BY " + pkStr;
				}
				MetaLogging.info(" table=" + tablesList.get(j) + "lstrSql="
						+ lstrSql);
				value = extractor.printTable(tablesList.get(j), pkStr, lstrSql,
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (value == null) {
				MetaLogging.info(" There was an error with sql for table:"
						+ tablesList.get(j) + "  SQL:" + lstrSql);
				extractor.closeFile();
				return false;
			}
			extractor.flushBuffer();
		}

		extractor.printTablesTagEnd();
		extractor.closeFile();

		return true;
	}

	/**
	 * Builds a new AM connection from the home parameters on each call. It returns null on any
	 * failure, and callers must check for that.
	 */
	private AMConnection getAMConnection() {
		ConnectionParams connParams;
		AMConnection amConn = null;
		try {
			connParams = DatabaseConnection.getHomeParams();
			DBParamsAbstractBean lobjDBpb = new DBParamsBean(connParams
					.getType(), connParams.getRelease(), connParams.getUser(),
					connParams.getPassword(), connParams.getHost(), connParams
							.getPort(), connParams.getDbName(), connParams
							.getDriverType());
			amConn = new AMConnection(lobjDBpb);
		} catch (Exception e) {
			exportStatus = false;
			e.printStackTrace();
		} finally {
			// The return inside finally also ends any Throwable that the catch does not cover.
			return amConn;
		}
	}

	/**
	 * Sorts selectedTables in place, which fixes the order in which tables are written.
	 */
	private void buildQueryMap() {
		if (selectedTables == null || selectedTables.size() == 0) {
			return;
		}
		Collections.sort(selectedTables);
		HashMap<String, String> pkMap = loadPrimaryKeys(selectedTables);
		for (int j = 0; j < selectedTables.size(); j++) {
			String query = getQuery(selectedTables.get(j),
					getWhereClause(selectedTables.get(j)));
			String keyColumns = pkMap.get(selectedTables.get(j));
			// Key columns are added only when the table has a key. The check in
			// exportProductSpecificTables then skips adding a second ORDER BY.
			if (query != null && keyColumns != null && !"".equals(keyColumns)) {
				query += " ORDER BY " + keyColumns;
			}
			queryMap.put(selectedTables.get(j), query);
		}
	}

	/**
	 * Reloads the group keys and product map from the home database; its errors are only printed,
	 * leaving the maps partly or wholly empty.
	 */
	private void initializeData() {
		String sql = "SELECT DISTINCT TABLE_GROUP FROM AM_EXPORT_HOME_CONFIG";
		System.out.println(" initialize data called");
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Both maps are replaced on each call, but productsMap is not, so repeated calls add to
		// it.
		tableGroupMap = new HashMap<String, ArrayList<String>>();
		whereClauseMap = new HashMap<String, String>();
		try {
			con = DatabaseConnection.getAmHomeConn().getConnection();
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String tabGroup = rs.getString("TABLE_GROUP");
				tableGroupMap.put(tabGroup, new ArrayList<String>());
			}
			rs.close();
			stmt.close();
			// The product list query comes from ExportSQLLib; its rows must contain DISPLAYED_NAME
			// and PRODUCT_ID.
			sql = ExportSQLLib
					.getStatement("am_products");
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String productName = rs.getString("DISPLAYED_NAME");
				int productId = rs.getInt("PRODUCT_ID");
				productsMap.put(productName, "" + productId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns null when the table is null or the statement lookup throws; buildQueryMap then
	 * stores null and the product export fails on that table.
	 */
	private String getQuery(String table, String whereClause) {
		String query = null;
		try {
			AMConnection amConn = getAMConnection();
			if (table != null) {
				query = ExportSQLLib.getStatement(table, amConn);
				if (query != null && whereClause != null) {
					// The configured clause is appended as raw SQL text, separated by two spaces.
					query += "  " + whereClause;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * Protected so that a subclass can supply a different option dialog.
	 */
	protected ExportHomeTablesDlg callOptionDlg(MetaMainFrame mainFrame) {
		return new ExportHomeTablesDlg(mainFrame);
	}

	protected String getFileName() {
		Product prod = (Product) modelObject;
		return prod.getName() + ".xml";
	}

	/**
	 * 
	 * @return The Repository version, always "2".
	 */
	public static String getVersion() throws Exception {
		return "2";
	}

	public int[] getSelectedProducts() {
		return selectedProducts;
	}

	public int getSelectedOption() {
		return selectedOption;
	}

	/**
	 * load primary keys of the given tables into a map of table name to
	 * comma-separated key columns
	 */
	public HashMap<String, String> loadPrimaryKeys(List<String> tables) {
		Connection con = null;
		HashMap<String, String> primaryKeyMap = new HashMap<String, String>();
		try {
			con = DatabaseConnection.getAmHomeConn().getConnection();
			DatabaseMetaData metaData = con.getMetaData();
			String schema = DatabaseConnection.getHomeParams().getUser();
			ResultSet rs = metaData.getSchemas();
			int i = 0;
			while (rs.next()) {
				i++;
				String sch = rs.getString("TABLE_SCHEM");
				// The configured user name is matched to a schema ignoring case and replaced by
				// the spelling the database reports; if no schema matches, the name is used as
				// given.
				if (schema.equalsIgnoreCase(sch)) {
					schema = sch;
					break;
				}
			}
			rs.close();
			Iterator<String> tableItr = tables.iterator();
			while (tableItr.hasNext()) {
				String tab = tableItr.next();

				// Keys are read through MetaData with the home parameters, not through the
				// connection opened above.
				List<String> pkList = MetaData.loadPk(DatabaseConnection.getHomeParams(), schema, tab);
				String pkStr = getPkStr(pkList);
				primaryKeyMap.put(tab, pkStr);
			}
		} catch (Exception e) {
			exportStatus = false;
			e.printStackTrace();
		} finally {
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Returning from finally means a failure returns the map filled so far; tables missing
			// from it get no ORDER BY and a null key string.
			return primaryKeyMap;
		}
	}

	/**
	 * Joins key columns with commas: ["ID","LANG"] gives "ID,LANG" and an empty list gives "",
	 * which callers treat as having no key.
	 */
	private String getPkStr(List<String> pkList) {
		Iterator<String> pkItr = pkList.listIterator();
		StringBuffer pkStr = new StringBuffer();
		while (pkItr.hasNext()) {
			String pk = pkItr.next();
			pkStr.append(pk + ",");
		}
		if (pkStr.toString().length() > 0) {
			pkStr.deleteCharAt(pkStr.toString().length() - 1);
		}
		return pkStr.toString();
	}

	/**
	 * Reads the fields filled by doExport, so it must only be started after buildQueryMap.
	 */
	protected class ExportThread extends Thread {
		@Override
		public void run() {
			synchronized (ExportHomeTables.class) {
				if (runningExportsCounter == 0) {
					EventManager.fireEvent(new MetaMenuEvent("GROUP_DB_CRITICAL",
							false));
				}
				runningExportsCounter++;
			}
			EventManager.fireEvent(new StatusEvent(
					"Started export of data into file:\n" + exportFileName));
			try {
				MetaLogging.info("Thread started exporting");
				// A false result covers a null connection, empty lists, a missing query and table
				// write failures alike.
				if (export(exportFileName, selectedTables, selectedProducts)) {
					MetaLogging.info("Thread finished exporting");
					mainFrame
							.showInfoMessage("Successfully exported data into file:\n"
									+ exportFileName);
				} else {
					MetaLogging.error("Error occurred while exporting to file");
					mainFrame
							.showErrorMessage("Error occurred while exporting to file.\n"
									+ "See export log file for details.");
				}
			} catch (Exception e) {
				MetaLogging.error(getClass(), e);
				mainFrame
						.showErrorMessage("Error occurred while exporting file.\n"
								+ "See export log file for details.");
			} finally {
				// Runs on every exit, so the menu group is re-enabled even when export throws.
				synchronized (ExportHomeTables.class) {
					runningExportsCounter--;
					if (runningExportsCounter == 0) {
						EventManager.fireEvent(new MetaMenuEvent(
								"GROUP_DB_CRITICAL", true));
					}
				}
			}
		}
	}

	/**
	 * Opens a new AM connection and closes it per call; any failure, including a null connection,
	 * yields an empty list.
	 */
	private List<String> getTables(String tabGroup) {
		String sql = "SELECT TABLE_NAME FROM AM_EXPORT_HOME_CONFIG WHERE TABLE_GROUP = ?";
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		ArrayList<String> tableList = new ArrayList<String>();
		try {
			con = getAMConnection().getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, tabGroup);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				tableList.add(rset.getString("TABLE_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return tableList;
	}

	private String getWhereClause(String tableName) {
		String sql = "SELECT WHERE_CLAUSE FROM AM_EXPORT_HOME_CONFIG WHERE TABLE_NAME = ?";
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			con = getAMConnection().getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, tableName);
			rset = pstmt.executeQuery();
			// Only the first matching row's clause is used; with no row, or on error, the result
			// is null and no clause is appended.
			if (rset.next()) {
				return rset.getString("WHERE_CLAUSE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
