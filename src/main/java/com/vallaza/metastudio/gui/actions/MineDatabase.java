/*
 * Mines table, column and constraint metadata from a database into the in-memory model of a
 * product family version (pfv). The three-argument constructor picks a mining connection, loads
 * candidate schema names for the platform and opens a DatabaseMiningWizard, handing it this
 * instance so the wizard can call mineDatabase with the chosen tables per schema. mineDatabase
 * sizes a progress dialog and starts MineDatabaseThread, which resolves or creates Application,
 * Schema and Table objects, reads columns and constraints through MetaData, then links referential
 * ids across every touched schema. mineDatabaseStandAlone posts the choices as a form to a server
 * endpoint and reports the returned job id. pfv, params and the static psMiningByApps are set by
 * the constructor and read by both paths.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.ConnectionManager;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.db.MetaData;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.MiningProgressDlg;
import com.vallaza.metastudio.gui.tree.secure.SecureTree;
import com.vallaza.metastudio.gui.wizard.DatabaseMiningWizard;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.NameValuePair;

public class MineDatabase {

	/**
	 * Creator label given to every Application, Schema and Table that mining creates because no
	 * object of that name exists yet.
	 */
	private static final String CREATED_BY_METASTUDIO = "Created by EDM";
	/**
	 * Product family names that isPeoplesoft matches case-insensitively against the pfv's parent
	 * product family name.
	 */
	private static final String[] PS_PRODUCT_FAMILIES = {"PEOPLESOFT", "PEOPLESOFT_HRMS", "PEOPLESOFT_CS", "PEOPLESOFT_CRM", "PEOPLESOFT_FSCM", "PEOPLESOFT_EL", "PEOPLESOFT_EP"};
	/**
	 * Matched by isSiebel with a case-sensitive equals, unlike the PeopleSoft names.
	 */
	private static final String SBL_PRODUCT_FAMILY_NAME = "SIEBEL";
	private ProductFamilyVersion pfv;
	private MetaMainFrame mainFrame;
	private ConnectionParams params;
	/**
	 * Static, so the most recently constructed MineDatabase decides this flag for every instance,
	 * for the mining thread when it runs and for getPsMiningByApps.
	 */
	private static boolean psMiningByApps;
	/**
	 * Filled by loadDbDriverList with database display text mapped to driver class name;
	 * mineDatabaseStandAlone looks drivers up by params.getDescription().
	 */
	private HashMap<String, String> dbDriverList = new HashMap<String, String>();
	/**
	 * Profile name of the connection chosen in the constructor; stays null when no connection was
	 * chosen.
	 */
	private String miningProfileName;	
	

	/**
	 * Builds the interactive mining flow. When the connection manager returns no connection,
	 * params stays null and no wizard opens. Otherwise the schema list depends on the platform:
	 * PeopleSoft mined by applications uses loadPSSchemas, SQL Server offers only the connected
	 * database name, and all other cases use loadSchemas. Any exception while loading schemas or
	 * building the wizard is logged and shown in an error dialog; nothing is rethrown to the
	 * caller.
	 */
	public MineDatabase(ProductFamilyVersion pfvObject, MetaMainFrame mainFrame, boolean mineByApps) {
		pfv = pfvObject;
		this.mainFrame = mainFrame;
		// Written before the connection is chosen, so the static flag changes even when the user
		// cancels.
		MineDatabase.psMiningByApps = mineByApps;
		ConnectionManager connMgr = ConnectionManager.getConnectionManager();
		ConnectionManager.ParameterAndConnection paramsConn = connMgr.getMiningConnection(mainFrame);
		// A null result means no mining connection was selected; the constructor then returns with
		// params and miningProfileName unset.
		if (paramsConn != null) {
			params = paramsConn.getParameter();
			miningProfileName = paramsConn.getProfileName();
			try {
				if (isPeoplesoft()) {
					if (mineByApps){
						List<String>schemas =MetaData.loadPSSchemas(params);
						new DatabaseMiningWizard(mainFrame,schemas,this);
					}
					else{
						List<String>schemas =MetaData.loadSchemas(params);
						new DatabaseMiningWizard(mainFrame,schemas,this);
					}
				} else if (params.getType().equals("MICROSOFT_SQL_SERVER")){//users schema
					List<String> schemas = new ArrayList<String>();
					schemas.add(params.getDbName());
					new DatabaseMiningWizard(mainFrame,schemas,this);
				} else{
					List<String>schemas =MetaData.loadSchemas(params);
					new DatabaseMiningWizard(mainFrame,schemas,this);
				}
			}catch (Exception e) {
				MetaLogging.error(getClass(), "Exception during mining: "+ e.getMessage());
				e.printStackTrace();
				// give the user some indication to check the log
				JOptionPane.showMessageDialog(mainFrame, "Error occurred while database mining.", 
						"Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
			} 
			
		}
		
	}

	/**
	 * Delegates to a newly built instance with mineByApps false, which also resets the static
	 * psMiningByApps to false for all instances.
	 */
	public MineDatabase(ProductFamilyVersion pfvObject,MetaMainFrame mainFrame){
		new MineDatabase(pfvObject,mainFrame,false);
	}
	
	/**
	 * This method controls the actual mining of the DB, in a separate thread. 
	 * @param schemaTables table names to mine, keyed by schema name
	 */
	public void mineDatabase(Map<String, List<String>> schemaTables)
	{
		// Initial progress total is the sum of the list sizes, e.g. {HR:[EMP, DEPT], FIN:[GL]}
		// gives 3; child tables found later are added by updateProgressBarForChild.
		int countTables = 0;
		for (List<String> lSchemaTableNames : schemaTables.values())
		{
			countTables += lSchemaTableNames.size();
		}
		//For progress bar
		MiningProgressDlg progressDlg = new MiningProgressDlg(mainFrame, countTables);
		MineDatabaseThread miningProcess = new MineDatabaseThread(schemaTables, progressDlg);
		// The dialog keeps the thread so that its stop control can call stopAfterTable on it.
		progressDlg.setMiningThread(miningProcess);
		miningProcess.start();

	}
	/**
	 * Separate thread that does the actual mining to avoid tying up the GUI.
	 */

	public class MineDatabaseThread extends Thread
	{
		/**
		 * Table names keyed by schema name as passed to mineDatabase; nulled on OutOfMemoryError
		 * so the lists can be collected.
		 */
		Map <String, List<String>> schemaTables;
		MiningProgressDlg progressDlg;
		/**
		 * Volatile because the stop request is set from the GUI thread and read by this mining
		 * thread before each table.
		 */
		volatile boolean stopAfterTable = false;

		MineDatabaseThread (Map<String, List<String>> schemaTables, MiningProgressDlg progressDlg)
		{
			this.schemaTables = schemaTables;
			this.progressDlg = progressDlg;
		}

		/**
		 * Requests a stop; the flag is checked before each table, so the table in progress still
		 * finishes and referential ids are then not updated.
		 */
		public void stopAfterTable()
		{
			stopAfterTable  = true;
		}

		/**
		 * Runs the whole mining pass off the GUI thread. For each schema it resolves the
		 * application and schema, optionally expands the selection to child tables, mines columns
		 * and constraints table by table, and then resolves referential ids for every schema
		 * touched. The finally block restores the frame, re-enables events and closes the MetaData
		 * database on success, stop and error alike.
		 */
		public void run()
		{
			try 
			{					
				mainFrame.setWaitCursor();
				mainFrame.getStatusBar().setMsg("Database mining in progress...");
				// The frame stays disabled for the whole pass and is re-enabled only in the
				// finally block.
				mainFrame.setEnabled(false);
				List<Schema> schemasToUpdate = new ArrayList();
				Application app = null;
				Schema schema = null;
				// Loading pfv dependents first lets getObjectByName find existing schemas and
				// applications instead of creating duplicates.
				if (!pfv.isDependentsLoaded()) {pfv.loadDependents();} //Need this to see cascade of what schema applications exist.
				// Model events are switched off for the bulk changes;
				// getInitializedAppBySchemaName briefly turns them on for a single create, and
				// they are turned back on at the end and in finally.
				EventManager.enableEvents(false);
				for (String schemaName : schemaTables.keySet())
				{
					progressDlg.setStepInfo("Mining schema " + schemaName + "...");
					//app - either is PS app with user name, or is non-PS whereby schema name = app name
					app = getInitializedAppBySchemaName(schemaName);
					//schema-Either Schema or PS Application.
					String schemaNameToUse = null;
					// For PeopleSoft or Siebel mined by applications, the owning schema is the
					// connected user upper-cased, e.g. user "hr" gives schema "HR", while the
					// application keeps the wizard's name.
					if (isPeoplesoft() || isSiebel()) {//PS or Siebel
						if (psMiningByApps) {
							//schema owner is the connected user
							schemaNameToUse = params.getUser().toUpperCase();
							schema = getInitializedSchemaByNameApp(schemaNameToUse, app);
						}
						else {
							schemaNameToUse = schemaName;
							schema = getInitializedSchemaByNameApp(schemaNameToUse, app);
						}
					} else {
						schema = getInitializedSchemaByNameApp(schemaName, app);
					}
					// Added before the empty-list check, so a schema with no selected tables still
					// goes through referential id resolution at the end.
					schemasToUpdate.add(schema);
					//schema tables
					List<String>tableList = schemaTables.get(schemaName);
					// An empty selection for a schema skips it without asking about child tables.
					if (tableList.size() == 0)
					{
						progressDlg.setStepInfo("No tables to mine.");
						continue;
					}
					int option = JOptionPane.YES_OPTION;
					// The child-table question is asked only when the current tree is not a
					// SecureTree and the connection type is not LEGACY_ADAPTER; otherwise child
					// tables are always included. If the dialog is closed without an answer,
					// neither branch below runs and no tables of this schema are mined.
					if (!((mainFrame.getCurrentTree()) instanceof SecureTree) && !(params.getType().equalsIgnoreCase("LEGACY_ADAPTER")))
					{
						option = JOptionPane.showConfirmDialog(mainFrame,
								"Do you want to extract the metadata for child tables of these tables",
								mainFrame.getDialogTitle(),
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					}
					else
					{
						option = JOptionPane.YES_OPTION;
					}
					if(option==JOptionPane.YES_OPTION){
						progressDlg.setStepInfo("Getting information for child (may take sometime)...");
						// Count of the selected tables, kept to work out how many extra child
						// tables loadChildTables adds.
						int initialCount=tableList.size();
						MetaData.initChildTablesList(tableList);
						// Each returned entry is a {schema, table} pair; the difference from the
						// selected count is taken as the number of extra child tables, e.g. 3
						// selected and 5 returned adds 2 to the progress total.
						List<String[]> list = MetaData.loadChildTables(params, tableList, schemaName); // may include Schemaname.
						int numberOfChilds = list.size() - initialCount;
						progressDlg.updateProgressBarForChild(numberOfChilds); // change total count of progress to include Child tables
						Iterator<String[]> childTablesList = list.iterator();
						progressDlg.setStepInfo("Mining tables...");
						// A stop requested while child tables were being loaded ends the pass
						// before any table of this schema is mined; finally still restores the
						// frame.
						if (stopAfterTable)
						{
							progressDlg.setStepInfo("Mining stopped by user.");
							mainFrame.getStatusBar().setMsg("Mining stopped by user.");
							return;
						}

						while (childTablesList.hasNext())
						{
							if (stopAfterTable)
							{
								progressDlg.setStepInfo("Mining stopped by user.");
								mainFrame.getStatusBar().setMsg("Mining stopped by user.");
								return;
							}
							String[] schTable = childTablesList.next();
							// Index 1 holds the table name and index 0 its owning schema, which
							// can be null; a null owner falls back to the current schema.
							String tableName = schTable[1];
							System.out.println(tableName);
							String schName = schTable[0];
							//try to set schema owner.
							Schema childTableSchema = schema;
							// A child table owned by another schema is placed in that schema,
							// created under the same application if needed, and that schema is
							// added to schemasToUpdate once.
							if (schName!=null && !schName.equals(schema.getName())){
								childTableSchema =getInitializedSchemaByNameApp(schName,app);
								if(!schemasToUpdate.contains(childTableSchema)){
									schemasToUpdate.add(childTableSchema);
								}
							}
							Table childTable = getInitializedTableBySchemaApp(childTableSchema, app, tableName);					
							// Columns and constraints are read from the table's actual owner so
							// that the catalog queries match the right schema.
							if(null!=schName && !schName.equals(schema.getName())){									
								mineColumnsForTableinSchema(schName,childTable);
								mineConstraintsForTableInSchema(schName, childTable);
							}else{
								mineColumnsForTableinSchema(schema.getName(),childTable);
								mineConstraintsForTableInSchema(schema.getName(), childTable);	
							}								
							// One progress step per mined table, matching the total adjusted
							// above.
							progressDlg.setNextStep();
						}
					}else if (option==JOptionPane.NO_OPTION) {
						System.out.println("In MineDatabase...tableList"+tableList);
						for (String sTableName : tableList)
						{

							progressDlg.setStepInfo("Mining tables...");
							if (stopAfterTable)
							{
								progressDlg.setStepInfo("Mining stopped by user.");
								mainFrame.getStatusBar().setMsg("Mining stopped by user.");
								return;
							}
							Table table = getInitializedTableBySchemaApp(schema, app, sTableName);
							mineColumnsForTableinSchema(schema.getName(),table);
							mineConstraintsForTableInSchema(schema.getName(), table);
							progressDlg.setNextStep();
						}
					}
				}

				// Referential ids are resolved only after every schema has been mined, so a
				// constraint can point to a table mined later or in another schema.
				progressDlg.setStepInfo("Updating referential constraints...");
				// Each schema in schemasToUpdate is processed here once, including schemas pulled
				// in only by child tables.
				for (Schema schemaToSave: schemasToUpdate){
					updateReferentialIdsInConstraints(schemaToSave);
				}
				// Events are back on before the activate event is fired so listeners receive it;
				// app is the application of the last schema processed.
				EventManager.enableEvents(true);
				if (app !=null) {EventManager.fireEvent(new ModelChangeEvent(app, ModelChangeEvent.TYPE_ACTIVATE));}
				progressDlg.setStepInfo("Done.");
				mainFrame.showInfoMessage("The mined data has not been saved yet. \nSelect File > Save from the menu bar to save.");
			}
			catch (OutOfMemoryError e)
			{
				schemaTables = null;
				mainFrame.showExceptionMessage("MetaStudio cannot complete this mining operation \nbecause there is not enough memory available. " +
						"\nEither increase the memory available (by changing Java's Xmx setting), or mine fewer tables.");
				return;
			}
			catch (Exception e)
			{
				MetaLogging.error(getClass(), "run", e.getMessage() + "\n" + AMException.getStackTrace(e));
				e.printStackTrace();
				mainFrame.showExceptionMessage("Exception occurred during mining: " + "\n" + e.getMessage());
				return;
			}
			finally
			{
				// Runs after normal completion, a user stop and either caught error, so the
				// progress dialog is always completed and the frame re-enabled.
				progressDlg.setComplete();
				EventManager.enableEvents(true);
				mainFrame.setEnabled(true);
				mainFrame.setDefaultCursor();
				MetaData.closeDB();
			}
		}

		/**
		 * Returns the pfv schema with this name, or a new one created with the mining label and
		 * attached to app when none exists; its dependents are loaded so its existing tables can
		 * be found by name.
		 */
		private Schema getInitializedSchemaByNameApp(String schemaName,	Application app)
				throws MetaException {
			Schema schema = ProductFamilyVersion.getObjectByName(schemaName, pfv.getSchemas());
			if (schema == null) // not previously created, could be springing from mining.
			{
				schema = new Schema(pfv, schemaName, CREATED_BY_METASTUDIO);
				schema.setMetaApplication(app);
			}

			if (!schema.isDependentsLoaded())
			{
				schema.loadDependents();
			}
			pfv.setTables(null); // clear table cache.
			return schema;
		}

		/**
		 * Finds the application by name or creates one and writes it to the database at once;
		 * events are enabled only around that single create and then switched off again, as run
		 * expects.
		 */
		private Application getInitializedAppBySchemaName(String schemaName) throws MetaException {
			Application app = ProductFamilyVersion.getObjectByName(schemaName, pfv.getApplications());
			if (app == null) // not previously created, could be springing from mining.
			{
				EventManager.enableEvents(true); // for single create
				app = new Application(pfv, schemaName, CREATED_BY_METASTUDIO);
				app.singleCreateInDb();
				EventManager.enableEvents(false);
			}

			if (!app.isDependentsLoaded())
			{
				app.loadDependents();
			}
			return app;
		}

		/**
		 * Finds the table by name in the schema or creates it, links it to the application with a
		 * new ApplicationTable written at once when the application has none for the table's id,
		 * and loads its dependents so existing columns and constraints are matched rather than
		 * duplicated.
		 */
		private Table getInitializedTableBySchemaApp(Schema schema,
				Application app, String sTableName) throws MetaException {
			Table table = Schema.getObjectByName(sTableName, schema.getTables());
			if (table == null)
			{
				table = new Table(schema, sTableName, CREATED_BY_METASTUDIO);
			}
			// The table name is shown as the current step so that the dialog names the table being
			// mined.
			progressDlg.setStepInfo(table.getName());
			if (app.getApplicationTableById(table.getIdAsInt()) == null){
				ApplicationTable appTable = new ApplicationTable(app, table);
				appTable.singleCreateInDb();
			}
			if (!table.isDependentsLoaded())
			{
				table.loadDependents();
			}
			return table;
		}

		/**
		 * Compares each catalog column with the model. An existing column is updated when its type
		 * differs ignoring case, its length differs or its precision differs from DECIMAL_DIGITS,
		 * and is then flagged as changed along with its table. A missing column is created from
		 * the catalog row. Columns in the model but absent from the catalog are left untouched.
		 */
		private void mineColumnsForTableinSchema(String schemaName,Table table) throws  AMConnectionException, MetaException, SQLException, ClassNotFoundException
		{
			AMConnection amConn;
			MetaLogging.info(getClass() + "Begin mineColumnsForTableinSchema");
			List <HashMap<String,String>> columns = MetaData.loadColumns(params, schemaName,table.getName());
			String sDecimalDigits ="";
			Integer oIDecimalDigits;

			for (Map<String, String> colmnTable : columns)
			{
				Column column = Table.getObjectByName(colmnTable.get("COLUMN_NAME"), table.getColumns());
				if (column != null) // Column exists, but may be altered. Need to update
				{
					MetaLogging.info(getClass(), "Column already exists: " + colmnTable.get("COLUMN_NAME"));
					boolean columnAltered = false;

					//DecimalDigit stuff
					sDecimalDigits =colmnTable.get("DECIMAL_DIGITS");
					System.out.println("When column not null;sDecimalDigits"+sDecimalDigits);
					oIDecimalDigits =null;
					try{
						// Decimal digits of null, the text "null" or blank all count as 0; "2"
						// gives 2; other non-numeric text is logged and leaves the value null.
						oIDecimalDigits = (sDecimalDigits==null|| "null".equals(sDecimalDigits) || sDecimalDigits.trim().length()<=0)? new Integer(0):new Integer(sDecimalDigits);
					}catch(NumberFormatException n){
						System.out.println("Error in sDecimalDigits conversion"+n.getMessage());
						n.printStackTrace();
					}
					if (!column.getDataType().equalsIgnoreCase(colmnTable.get("TYPE_NAME")))
					{
						column.setDataType(colmnTable.get("TYPE_NAME"));
						columnAltered = true;
					}
					// COLUMN_SIZE is parsed with new Integer, so a missing or non-numeric size
					// throws NumberFormatException out of this method.
					if (column.getDataLength().compareTo(new Integer(colmnTable.get("COLUMN_SIZE"))) != 0)
					{
						column.setDataLength(new Integer(colmnTable.get("COLUMN_SIZE")));
						columnAltered = true;
					}

					Integer colPrecision = column.getDataPrecision();
					// A stored precision of null is treated as 0, so a column without precision
					// and without decimal digits is not marked as altered.
					if(colPrecision==null)
						colPrecision = new Integer(0);
					if(oIDecimalDigits.compareTo(colPrecision) != 0)
					{
						column.setDataPrecision(oIDecimalDigits);
						columnAltered = true;
					}

					if (columnAltered)
					{
						System.out.println("In MineDataBase:mineColumnsForTableinSchema:Column has been altered-"+colmnTable.get("COLUMN_NAME"));
						// Both the column and its table are flagged, so the change is visible from
						// the table as well as from the column.
						column.setChangedItself(true);
						table.setChangedChildren(true);
						MetaLogging.info(getClass(), "Column has been altered: " + colmnTable.get("COLUMN_NAME"));
					}
				}
				else
				{
					String sIsNullable1 = colmnTable.get("NULLABLE");
					// Boolean.valueOf yields true only for "true" in any case; "Y", "1" or a
					// missing value all give false.
					Boolean obIsNullable = (sIsNullable1==null)?Boolean.valueOf(Boolean.FALSE.booleanValue()):Boolean.valueOf(sIsNullable1);
					sDecimalDigits = null;

					//DB2 TIMESTAMP scale is read from the catalog
					String typeName =colmnTable.get("TYPE_NAME"); 
					String db_sqlStr=null;
					// For DB2 TIMESTAMP columns the scale comes from SYSIBM.SYSCOLUMNS over a
					// separate connection; if several rows match, the last one's SCALE is kept,
					// and on any query error the value stays null and becomes 0 below.
					if(typeName.equals("TIMESTAMP") && params.getType().equalsIgnoreCase("DB2_ADAPTER")){
						amConn = DatabaseConnection.makeConnection(params);
						java.sql.Connection con = null;
						PreparedStatement pstmt = null;
						try {
							con = amConn.getConnection();
							// The column name, trimmed, is bound as the LIKE pattern, so it only
							// matches names as the pattern allows.
							db_sqlStr = "select SCALE FROM SYSIBM.SYSCOLUMNS where TBNAME=? AND TBCREATOR=? AND TYPENAME=? AND NAME LIKE ? ORDER BY COLNO";
							pstmt = con.prepareStatement(db_sqlStr);
							pstmt.setString(1, String.valueOf(table));
							pstmt.setString(2, schemaName);
							pstmt.setString(3, typeName);
							pstmt.setString(4, colmnTable.get("COLUMN_NAME").trim());
							ResultSet result = pstmt.executeQuery();
							while(result.next()) {	
								sDecimalDigits = Integer.toString(result.getInt("SCALE"));
							}
						} catch (Exception e) {
							MetaLogging.error(getClass(), "mineColumnsForTableinSchema", db_sqlStr + "\n" + e.getMessage());
						} finally {
							// Statement and connection are closed in finally so that a failed
							// catalog query does not leave them open.
							try {
								if (pstmt != null)
									pstmt.close();
								if (con != null)
									con.close();
							} catch (SQLException se) {
								MetaLogging.error("Error closing statements");
							}
						}
					}else{
						sDecimalDigits = colmnTable.get("DECIMAL_DIGITS");
					}

					System.out.println("New Column;sDecimalDigits"+sDecimalDigits);
					oIDecimalDigits = null;
					try{
						oIDecimalDigits = (sDecimalDigits==null || "null".equals(sDecimalDigits) || sDecimalDigits.trim().length()<=0) ? new Integer(0):new Integer(sDecimalDigits);
					}catch(NumberFormatException n){
						System.out.println("Error in sDecimalDigits conversion"+n.getMessage());
						n.printStackTrace();
					}
					// ORDINAL_POSITION is parsed with parseInt and PK goes through
					// DbUtil.convertToboolean; the new Column is built against the table it
					// belongs to.
					column = new Column(table,colmnTable.get("COLUMN_NAME"),colmnTable.get("REMARKS"),Integer.parseInt(colmnTable.get("ORDINAL_POSITION")),com.vallaza.metastudio.db.DbUtil.convertToboolean(colmnTable.get("PK")),colmnTable.get("TYPE_NAME"),new Integer(colmnTable.get("COLUMN_SIZE")),oIDecimalDigits,obIsNullable,Boolean.valueOf(false));
				}
			}
		}
		/**
		 * Catalog rows come one per constraint column. The first row seen for a constraint name
		 * creates the Constraint with its STATUS and referenced constraint, table and schema,
		 * using an empty string for each missing value; every row then adds its column unless the
		 * constraint already has one of that name. Any exception is logged and reported in the
		 * progress dialog, and mining moves on to the next table.
		 */
		private void mineConstraintsForTableInSchema(String schemaName,Table table)
		{
			MetaLogging.info(getClass() + "Begin mineConstraintsForTableInSchema");
			MetaLogging.info(getClass() + "name of table"+ table.getName());
			try
			{
				List <HashMap<String, String>>constraints = MetaData.loadConstraints(params, schemaName, table.getName());
				for (Map<String, String> constrtTable : constraints)
				{
					MetaLogging.info(getClass() + "Begin conatraint--" + constrtTable.get("CONSTRAINT_NAME"));
					Constraint constrt = Table.getObjectByName(constrtTable.get("CONSTRAINT_NAME"), table.getConstraints());
					if (constrt == null)
					{
						constrt = new Constraint(table, constrtTable.get("CONSTRAINT_NAME"), constrtTable.get("CONSTRAINT_TYPE"));
						constrt.setEnabled(DbUtil.convertToboolean(constrtTable.get("STATUS")));
						//Referential info for the constraint
						if (null != constrtTable.get("R_CONSTRAINT_NAME")){
							constrt.setRefConstraintName(constrtTable.get("R_CONSTRAINT_NAME"));
						}
						else
							constrt.setRefConstraintName("");
						if (null != constrtTable.get("R_TABLE_NAME"))
							constrt.setRefTableName(constrtTable.get("R_TABLE_NAME"));
						else
							constrt.setRefTableName("");
						if (null != constrtTable.get("R_OWNER"))
							constrt.setRefSchemaName(constrtTable.get("R_OWNER"));
						else
							constrt.setRefSchemaName("");
					}
					// A column already on the constraint is skipped, so mining the same table
					// again adds no duplicate constraint columns.
					if (constrt.getConstraintColumnByName(constrtTable.get("COLUMN_NAME")) == null)
					{
						MetaLogging.info(getClass() + "column name----" + constrtTable.get("COLUMN_NAME"));
						// A missing POSITION makes parseInt throw, and the catch below then skips
						// the rest of this table's constraints.
						ConstraintColumn constrCol = new ConstraintColumn(constrt, constrtTable.get("COLUMN_NAME"), Integer.parseInt(constrtTable.get("POSITION")));
						//Referential info for Constraint column
						if (null != constrtTable.get("R_COLUMN_NAME")){
							constrCol.setRefConstColmName(constrtTable.get("R_COLUMN_NAME"));
						}
						else
							constrCol.setRefConstColmName("");
					}
					MetaLogging.info(getClass() +  "END constraint--" + constrtTable.get("CONSTRAINT_NAME"));
				}
			}
			catch (Exception ex)
			{
				progressDlg.setStepInfo("Could not mine constraints for table " + table.getName() + ", see log for details.");
				MetaLogging.error(getClass(), "run", "exception while mining constraints: " + ex.getMessage());
			}
		}

		/**
		 * Resolves ids for every constraint in the schema. The schema holding the referenced table
		 * is the pfv schema named by getRefSchemaName when that name differs, even after trimming,
		 * from the current one; if that lookup fails and the names match ignoring case, the
		 * current schema is used. For example, schema "HR" with reference "hr" first looks up "hr"
		 * and falls back to "HR". Each constraint and its columns are then flagged as changed.
		 */
		private void updateReferentialIdsInConstraints(Schema schema) throws MetaException {
			Schema origSchema = schema;
			for (Table table : schema.getTables()) {
				List<Constraint> constList = table.getConstraints();
				if(constList ==null ) continue;
				MetaLogging.info(getClass() + "Table--constList" + table.getName() + "--" +  constList);
				for (Constraint constraint : constList) {
					// Reset for each constraint because the previous one may have switched to
					// another schema.
					schema = origSchema;
					String constTableSchema = constraint.getRefSchemaName();
					//Get schema for referenced table.
					if (constTableSchema != null && constTableSchema.length() != 0 &&
							!schema.getName().equals(constTableSchema) && 
							!schema.getName().trim().equals(constTableSchema.trim()))
					{
						schema = pfv.getSchemaByName(constTableSchema);
					}
					
					
					if (schema == null
							&& constTableSchema != null
							&& constTableSchema.length() != 0
							&& origSchema.getName().equalsIgnoreCase(constTableSchema)
							&& origSchema.getName().trim().equalsIgnoreCase(constTableSchema.trim())) {
						schema = origSchema;
					}
					// schema can be null when the referenced schema is not in the pfv;
					// updateRefContraintIds then leaves the id unset.
					updateRefContraintIds(constraint, schema);
					if (constraint!=null && constraint.getColumns()!=null) {
						for (ConstraintColumn constrColumn : constraint.getColumns()){
							// Column ids come from this table, while referenced column ids come
							// from the referenced constraint; the referenced constraint id is
							// resolved first in the line above.
							updateConstraintColumnIds(constrColumn, table);
							updateRefConstraintColumnIds(constrColumn, constraint, schema);
							constrColumn.setChangedItself(true);	//Needed to set to persist ids.
						}
					}
					constraint.setChangedItself(true);	//Needed to set to persist ids.
					
				}
			}
		}
		
		/**
		 * Resolves the id of the referenced constraint by table and constraint name.
		 * @param constraint
		 * @param schema
		 */

		private void updateRefContraintIds(Constraint constraint,Schema schema)
		{
			MetaLogging.info(getClass() + "Begin updateRefContraintIds");
			// Runs only when a referenced name exists and no id is set yet, so ids resolved
			// earlier are kept; a missing table or constraint returns without setting anything.
			if ((null != constraint.getRefConstraintName()) && constraint.getRefConstraintId()==null)
			{
				String constName = constraint.getRefConstraintName();
				String constTable = constraint.getRefTableName();
				Table rTable = schema == null ? null : schema.getTableByName(constTable);
				if (rTable==null) return;
				Constraint rConstraint =rTable.getConstraintByName(constName);
				if (rConstraint==null) return;
				constraint.setRefConstraintId(rConstraint.getId());
				MetaLogging.info(getClass() + "End updateRefContraintIds");

			}
		}
		/**
		 * Sets the column id by looking the column name up in the constraint's own table; an id
		 * already set is kept, and an unknown name leaves it null.
		 */
		private void updateConstraintColumnIds(ConstraintColumn constrColumn, Table table) {
			MetaLogging.info(getClass() + "Begin updateConstraintColumnIds");
			if (constrColumn.getColumnId()!=null){ //already set
				return;
			}
			String colmName = constrColumn.getColumnName();
			Column col = table.getColumnByName(colmName);
			if(col!=null)
				constrColumn.setColumnId(col.getId());
			MetaLogging.info(getClass() + "End updateConstraintColumnIds");
		}
		/**
		 * Resolves the id of the referenced constraint column by matching position.
		 * @param constrColumn
		 * @param constraint
		 * @param schema
		 */
		private void updateRefConstraintColumnIds(ConstraintColumn constrColumn,Constraint constraint,Schema schema) {
			MetaLogging.info(getClass() + "Begin updateRefConstraintColumnIds");
			String rconstColName = constrColumn.getRefConstColmName();
			// Resolves only an unset id, pairing columns by position: a foreign key column at
			// position 2 takes the id of the referenced constraint's column at position 2, and the
			// first match wins.
			if ((null != rconstColName) && constrColumn.getRefConsColumnId()==null){//Need to resolve it.
				Constraint refConstraint = constraint.getRefConstraint();
				// Without a referenced constraint, e.g. when its id could not be resolved, the
				// column keeps a null id.
				if (refConstraint == null) return ;
				@SuppressWarnings("unchecked")
				List<ConstraintColumn> consCols = (List<ConstraintColumn>) refConstraint.getChildren();
				for(ConstraintColumn consColumn:consCols){
					//match by position
					if (consColumn.getPosition().intValue() ==constrColumn.getPosition().intValue()){
						constrColumn.setRefConsColumnId(consColumn.getId());
						break;
					}
				}
				MetaLogging.info(getClass() + "End updateRefConstraintColumnIds");
			}
		}
	}
	public ConnectionParams getConnectionParams()
	{
		return params;
	}
	/**
	 * @return the pfv
	 */
	public ProductFamilyVersion getPfv() {
		return pfv;
	}
	/**
	 * @param pfv the pfv to set
	 */
	public void setPfv(ProductFamilyVersion pfv) {
		this.pfv = pfv;
	}

	public static String getVersion() throws Exception {
		return "9";

	}

	/**
	 * Checks case-insensitively whether the parent product family is one of the
	 * PeopleSoft product families.
	 * 
	 * @return true for a PeopleSoft product family
	 */
	public boolean isPeoplesoft()
	{
		boolean found = false;
		if (pfv != null)
		{
			for (String PS_PRODUCT_FAMILY : PS_PRODUCT_FAMILIES)
			{
				if (pfv.getParentProductFamily().getName().equalsIgnoreCase(PS_PRODUCT_FAMILY))
				{
					found = true;
					break;
				}
			}
		}
		return found;			
	}
	/**
	 * Exact-case comparison, so a parent family named "siebel" is not recognised, and a null pfv
	 * gives false.
	 */
	public boolean isSiebel()
	{
		if(pfv != null
				&& pfv.getParentProductFamily().getName().equals(SBL_PRODUCT_FAMILY_NAME)){
			return true;
		}
	
		return false;
	}
	/**
	 * Reports the flag set by the most recent constructor call.
	 */
	public static boolean getPsMiningByApps() {
		return  MineDatabase.psMiningByApps;
	}
	
	/**
	 * Submits an Import Metadata from Database job to the server and shows the resulting job id.
	 * @param args
	 */
	@SuppressWarnings("unchecked")
	public void mineDatabaseStandAlone(Map<String, Object> args) {
		//Perform conditional checks
		if(checkIfMiningJobRunning(this.pfv.getIdAsInt())){
			//jobs are already processing for this PFV. Cannot process for this PFV at this time
			String mesg = "A Import Metadata from Database job is already running for this PFV. Multiple Import Metadata from Database jobs cannot be processed at the same time.\nPlease terminate the previous job or wait until it completes before executing another job.";
			mainFrame.showExceptionMessage(mesg);
			return;
		}
		ConnectionParams idConnParams = DatabaseConnection.getIdServerParams();
		ConnectionParams homeConnParams = DatabaseConnection.getHomeParams();
		// Refuses when the id and home repositories differ and are also of different database
		// types.
		if(!homeConnParams.equals(idConnParams) && !(homeConnParams.getType().equalsIgnoreCase(idConnParams.getType()))){
			String mesg = "Import Metadata from Database is not supported when Id repository and ILM repository are of different platform types.";			
			mainFrame.showExceptionMessage(mesg);
			return;
		}
		// Differing repositories are also refused when the home repository is SQL Server, even if
		// both have the same type.
		if(!homeConnParams.equals(idConnParams) && homeConnParams.getType().equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
			String mesg = "Import Metadata from Database is not supported for Sql Server when the Id repository is different from ILM repository.";
			mainFrame.showExceptionMessage(mesg);
			return;
		}
		
		List<String> schemasToMine = (List<String>) args.get("SCHEMAS_TO_MINE");		
		// Every optional argument that is missing becomes an empty string, so the form always
		// carries each key.
		String includeTbls = args.get("INCLUDE_TABLES") != null ? args.get("INCLUDE_TABLES").toString() : "";
		String excludeTbls = args.get("EXCLUDE_TABLES") != null ? args.get("EXCLUDE_TABLES").toString() : "";
		String mineChildTbls = args.get("MINE_CHILD_TABLES") != null ? args.get("MINE_CHILD_TABLES").toString() : "";
		String reMine = args.get("RE_MINE") != null ? args.get("RE_MINE").toString() : "" ;
		String connectionUrl = args.get("CONNECTION_URL") != null ? args.get("CONNECTION_URL").toString() : "";
		String includeViews = args.get("INCLUDE_VIEWS") != null ? args.get("INCLUDE_VIEWS").toString() : "";
		String physical = args.get("PHYSICAL") != null ? args.get("PHYSICAL").toString() : "";
		String logical = args.get("LOGICAL") != null ? args.get("LOGICAL").toString() : "";
		String sapMining = args.get("SAP_MINING") != null ? args.get("SAP_MINING").toString() : "";
		try {
			loadDbDriverList();
			// Built from params of the connection chosen in the constructor, so this method needs
			// that connection to have been selected.
			String miningURL = getMiningURL(params);
			String mineByApps = psMiningByApps ? "Y" : "N";
			String schemasToPass = "";
			// Joins schema names with commas and drops the trailing one, e.g. [HR, FIN] gives
			// "HR,FIN"; an empty list gives "".
			for(String schema : schemasToMine) {
				schemasToPass += (schema + ",");
			}
			if(schemasToPass.endsWith(",")) {
				schemasToPass = schemasToPass.substring(0, schemasToPass.lastIndexOf(","));
			}
			String driver = "";
			// For CUSTOM_JDBC the database name field holds the driver class; otherwise the driver
			// is looked up by the connection's display text and is null when no database type has
			// that text.
			if(params.getType().equalsIgnoreCase("CUSTOM_JDBC")){
				driver = params.getDbName();
			} else {
				driver = dbDriverList.get(params.getDescription());
			}
			Map<String,String> idDbMap = Import.getIDDetailsMap();			
			String idURL = idDbMap.get("ID_DB_URL");
			String idDisplay = idDbMap.get("ID_DISPLAY");
			String idDriver = idDbMap.get("ID_DB_DRIVER");
			String idDriverDisplay = idDbMap.get("ID_DRIVER_DISPLAY");
			String idDbType = idDbMap.get("ID_DBTYPE");
			String idUser = idDbMap.get("ID_DB_USERNAME");
			String idPwd = idDbMap.get("ID_PASSWORD");
			// When both repositories are the same, the id URL is sent as "INTERNAL" instead of the
			// stored one.
			if(homeConnParams.equals(idConnParams)) { //Id repository and ILM repository are the same when ID params equal home params
				idURL = "INTERNAL";
			}

			MetaLogging.debug("ID URL" + idURL);
			MetaLogging.debug("params.getProfileName()" + params.getProfileName());
			MetaLogging.debug("pfv.getId()" + pfv.getId());
			MetaLogging.debug("schemasToPass" + schemasToPass);
			MetaLogging.debug("includeTbls" + includeTbls);
			MetaLogging.debug("excludeTbls" + excludeTbls);
			MetaLogging.debug("mineByApps" + mineByApps);
			// mineChildTbls must be non-empty here; an empty value makes charAt(0) throw, which
			// ends in the generic error message below.
			MetaLogging.debug("mineChildTbls.charAt(0)" + mineChildTbls.charAt(0));
			MetaLogging.debug("reMine" + reMine);
			MetaLogging.debug("includeViews" +includeViews);
			MetaLogging.debug("SAP_MINING" + sapMining);
			MetaLogging.debug("physical: " + physical);
			MetaLogging.debug("logical: " + logical);
			MetaLogging.debug("params.getType()" + params.getType());
			MetaLogging.debug("params.getRelease()" + params.getRelease());
			MetaLogging.debug("driver" + driver);
			MetaLogging.debug("params.getDescription()" + params.getDescription());
			MetaLogging.debug("params.getUser()" + params.getUser());
			MetaLogging.debug("params.getPassword()" + "****");			
			MetaLogging.debug("idConnParams.getProfileName" + idConnParams.getProfileName());
			MetaLogging.debug("pfv.getName()" + pfv.getName());
			MetaLogging.debug("idDriver)" + idDriver);
			MetaLogging.debug("idConnParams.getDescription()" + idConnParams.getDescription());
			MetaLogging.debug("idConnParams.getType()" + idConnParams.getType());
			MetaLogging.debug("idConnParams.getUser()" + idConnParams.getUser());
			MetaLogging.debug("idConnParams.getPassword()" + "****");
			
			// Builds an application/x-www-form-urlencoded body with each key and value encoded as
			// UTF-8 and joined by "&". MINING_DISPLAY falls back to the host when the connection
			// has no profile name, and MINE_CHILD_TBLS carries only the first character of the
			// argument, e.g. "Yes" sends "Y".
			String data = URLEncoder.encode("MINING_URL", "UTF-8") + "=" + URLEncoder.encode(miningURL, "UTF-8") + "&" + 
					URLEncoder.encode("MINING_DISPLAY", "UTF-8") + "=" + URLEncoder.encode(params.getProfileName() != null? params.getProfileName() : params.getHost(), "UTF-8") + "&" +					
					URLEncoder.encode("PFVID", "UTF-8") + "=" + URLEncoder.encode(pfv.getId() + "", "UTF-8") + "&" + 
					URLEncoder.encode("SCHEMAS", "UTF-8") + "=" + URLEncoder.encode(schemasToPass, "UTF-8") + "&" + 
					URLEncoder.encode("INLUDE_TBLS_FORMAT", "UTF-8") +"=" + URLEncoder.encode(includeTbls, "UTF-8") + "&" +
					URLEncoder.encode("EXCLUDE_TBLS_FORMAT", "UTF-8") + "=" + URLEncoder.encode(excludeTbls, "UTF-8") + "&" + 
					URLEncoder.encode("MINE_APPS", "UTF-8") + "=" + URLEncoder.encode(mineByApps, "UTF-8") + "&" +
					URLEncoder.encode("MINE_CHILD_TBLS", "UTF-8") + "=" + URLEncoder.encode(mineChildTbls.charAt(0) + "".trim(), "UTF-8") + "&" +
					URLEncoder.encode("MINE_EXISTING_TBLS", "UTF-8") + "=" + URLEncoder.encode(reMine, "UTF-8") + "&" +
					URLEncoder.encode("INCLUDE_VIEWS", "UTF-8") + "=" + URLEncoder.encode(includeViews, "UTF-8") + "&" +
					URLEncoder.encode("SAP_MINING", "UTF-8") + "=" + URLEncoder.encode(sapMining, "UTF-8") + "&" +
					URLEncoder.encode("DBTYPE", "UTF-8") + "=" + URLEncoder.encode(params.getType(), "UTF-8") + "&" +
					URLEncoder.encode("RELEASE", "UTF-8") +"=" + URLEncoder.encode(params.getRelease(), "UTF-8") + "&" +
					URLEncoder.encode("DRIVER", "UTF-8") +"=" + URLEncoder.encode(driver, "UTF-8") + "&" +
					URLEncoder.encode("DRIVER_DISPLAY", "UTF-8") +"=" + URLEncoder.encode(params.getDescription(), "UTF-8") + "&" +
					URLEncoder.encode("USERNAME", "UTF-8") +"=" + URLEncoder.encode(params.getUser(), "UTF-8") + "&" +
					URLEncoder.encode("PASSWORD", "UTF-8") +"=" + URLEncoder.encode(params.getPassword(), "UTF-8") + "&" +
					URLEncoder.encode("PFVNAME", "UTF-8") + "=" + URLEncoder.encode(pfv.getName(), "UTF-8") + "&" +	
					URLEncoder.encode("PHYSICAL", "UTF-8") + "=" + URLEncoder.encode(physical, "UTF-8") + "&" +	
					URLEncoder.encode("LOGICAL", "UTF-8") + "=" + URLEncoder.encode(logical, "UTF-8") + "&" +	
					URLEncoder.encode("ID_URL", "UTF-8") + "=" + URLEncoder.encode(idURL, "UTF-8") + "&" + 
					URLEncoder.encode("ID_DISPLAY", "UTF-8") + "=" + URLEncoder.encode(idDisplay, "UTF-8") + "&" +
					URLEncoder.encode("ID_DRIVER", "UTF-8") + "=" + URLEncoder.encode(idDriver, "UTF-8") + "&" +
					URLEncoder.encode("ID_DRIVER_DISPLAY", "UTF-8") + "=" + URLEncoder.encode(idDriverDisplay, "UTF-8") + "&" +					
					URLEncoder.encode("ID_DBTYPE", "UTF-8") + "=" + URLEncoder.encode(idDbType, "UTF-8") + "&" + 					
					URLEncoder.encode("ID_USER", "UTF-8") + "=" + URLEncoder.encode(idUser, "UTF-8") + "&" + 
					URLEncoder.encode("ID_PASSWORD", "UTF-8") + "=" + URLEncoder.encode(idPwd, "UTF-8");		        		        
			        
			// The regex masks everything up to the next "&" after "PASSWORD=", which also covers
			// ID_PASSWORD because that key ends with the same text.
			System.out.println("In minedatabase,data = " + data.replaceAll("PASSWORD=[^&]*", "PASSWORD=****"));
			System.out.println("In minedatabase,connectionUrl = " + connectionUrl);
			// The endpoint name is appended directly, so connectionUrl must already end with its
			// path separator.
			URL url = new URL(connectionUrl + "testMining.htm");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");			
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.connect();
			// The writer is closed in finally so the request stream is released even when writing
			// fails.
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			try {
				writer.write(data);
				writer.flush();
			} finally {
				writer.close();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			int jobId = 0;
			try {
			// A response line containing JOBID is split on ":" and its second token parsed, e.g.
			// "JOBID:42" gives 42; "JOBID: 42" fails to parse because of the space and is only
			// logged. A later JOBID line overwrites an earlier one, and lines without it are
			// printed.
			while((line=in.readLine()) != null){
				if(line.contains("JOBID")) {
					try {
						System.out.println("In Minedatabase,miningstandaline,line contains jobid--" + line);
						StringTokenizer st= new StringTokenizer(line,":");
						if(st.hasMoreTokens()){						
							st.nextToken();
							if(st.hasMoreTokens()) {
								String jobNumber = st.nextToken();
								if(jobNumber != null) {
									jobId = Integer.parseInt(jobNumber);
								}
							}
						}					
					} catch(NumberFormatException ne) {
						System.out.println(ne.getMessage());
					} catch(NoSuchElementException nsuche) {
						System.out.println(nsuche.getMessage());
					}
					
				} else {
					System.out.println(line);	
				}
			}
			} finally {
				in.close();
			}
			String mesg = "The Import Metadata from Database job has been submitted, but we are unable to retrieve the job id. Please view log for additional information.";
			// A job id of 0 means none was read, so the message says the job was submitted without
			// a known id.
			if(jobId > 0) {
				mesg = "Import Metadata from Database job " + jobId + " has been submitted successfully. Please view log for additional information.";
			}
			JOptionPane.showMessageDialog(mainFrame, mesg);			
		} catch(MalformedURLException me) {
			me.printStackTrace();
			mainFrame.showExceptionMessage("Could not submit the Import Metadata from Database job: " + me.getMessage());
		} catch(IOException ie) {
			ie.printStackTrace();
			mainFrame.showExceptionMessage("Could not submit the Import Metadata from Database job: " + ie.getMessage());
		} catch(Exception e) {
			e.printStackTrace();
			mainFrame.showExceptionMessage("Could not submit the Import Metadata from Database job: " + e.getMessage());
		}		
	}
	/**
	 * Standalone check that opens a SQL Server connection through DriverManager, runs a constraint
	 * query and prints each CONSTRAINT_NAME it returns.
	 */
	public static void main(String[] args)
	{
		Connection con = null;
		try {
			String username = "sa";
			String password = "<password>";
            String driver = "com.valmeto.jdbc.sqlserver.SQLServerDriver";
            String url = "jdbc:informatica:sqlserver://203.0.113.10:1433;databaseName=LOYALTY";
            Class.forName(driver);
            
            con = DriverManager.getConnection(url, username, password);
            System.out.println("ASD");
            // The three union branches read foreign keys with their referenced constraint, table
            // and column; constraint types other than foreign, primary and unique keys without
            // positions; and primary and unique keys with positions. Each branch takes a catalog
            // and table name pair.
            PreparedStatement ps = con.prepareStatement("select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' WHEN 'UQ' THEN 'U'  WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D'  END, c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION', rc.CONSTRAINT_CATALOG as 'R_OWNER', rc.UNIQUE_CONSTRAINT_NAME as 'R_CONSTRAINT_NAME','Y' as 'STATUS', tc.TABLE_NAME as 'R_TABLE_NAME', col.name AS 'R_COLUMN_NAME'  from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj, INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc,INFORMATION_SCHEMA.COLUMNS sc, INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc, dbo.syscolumns col, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? and c.CONSTRAINT_NAME = obj.name and sc.COLUMN_NAME = c.COLUMN_NAME and sc.TABLE_NAME = c.TABLE_NAME and rc.CONSTRAINT_NAME = c.CONSTRAINT_NAME and rc.UNIQUE_CONSTRAINT_NAME = tc.CONSTRAINT_NAME and col.id = obj.parent_obj and col.colorder = sc.ORDINAL_POSITION and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME and kc.TABLE_NAME = c.TABLE_NAME and kc.COLUMN_NAME = c.COLUMN_NAME  union select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D' END, c.COLUMN_NAME, null as 'POSITION',null as 'R_OWNER',  null as 'R_CONSTRAINT_NAME', 'Y' as 'STATUS', null as 'R_TABLE_NAME',  null AS 'R_COLUMN_NAME' from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj, INFORMATION_SCHEMA.COLUMNS sc where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? and c.CONSTRAINT_NAME = obj.name and sc.COLUMN_NAME = c.COLUMN_NAME and sc.TABLE_NAME = c.TABLE_NAME and obj.xtype not in ('F','PK','UQ')   union select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D' END, c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION',null as 'R_OWNER',  null as 'R_CONSTRAINT_NAME', 'Y' as 'STATUS', null as 'R_TABLE_NAME',  null AS 'R_COLUMN_NAME' from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj, INFORMATION_SCHEMA.COLUMNS sc, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? and c.CONSTRAINT_NAME = obj.name and sc.COLUMN_NAME = c.COLUMN_NAME and sc.TABLE_NAME = c.TABLE_NAME and obj.xtype in ('PK','UQ') and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME and kc.TABLE_NAME = c.TABLE_NAME and kc.COLUMN_NAME = c.COLUMN_NAME order by c.CONSTRAINT_NAME, POSITION");
            // Six parameters, a catalog and table pair for each of the three union branches, in
            // order.
            ps.setString(1, "LOYALTY");
            ps.setString(2, "EMPLOYEE");
            ps.setString(3, "LOYALTY");
            ps.setString(4, "EMPLOYEE");
            ps.setString(5, "LOYALTY");
            ps.setString(6, "EMPLOYEE");
            ResultSet rs = ps.executeQuery();
            while(rs.next()){
                System.out.println( rs.getString("CONSTRAINT_NAME"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.err.println("Exception: "+ e.getMessage());
        }
	}
	
	/**
	 * Converts a map with String[] values to an array of NameValuePair, using the first value of each entry
	 * @param map
	 */
	private NameValuePair[] getParams(Map map) {
		// The array is sized to the map and filled in the map's iteration order, taking only the
		// first element of each String[] value.
		NameValuePair[] pairs = new NameValuePair[map.size()];
		Iterator iter = map.entrySet().iterator();
		int i = 0;
		while(iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			pairs[i] = new NameValuePair((String)me.getKey(),(((String[])me.getValue()))[0]);
			i++;
		}
		return pairs;
	}
	
	private String getMiningURL(ConnectionParams inputParams) {
		AMDatabaseType[] databases = AMDBKnowledgeBase.getAllDatabaseTypes();
		String host = inputParams.getHost();
		String port = inputParams.getPort();
		String SID = inputParams.getDbName();
		
		String newURL = "";
		if (!inputParams.getType().equals("CUSTOM_JDBC"))
		{
			for (AMDatabaseType db : databases)
			{	
				if (db.getDatabaseName().equalsIgnoreCase(inputParams.getType())
						&& db.getDatabaseRelease().equalsIgnoreCase(inputParams.getRelease())
						&& db.getDatabaseDriverType().equalsIgnoreCase(inputParams.getDriverType()))
				{
					newURL = db.getDatabaseUrlFormat();
					String[] tokens = new String[]{"$HOST", "$PORT","$SID","$databaseName"};
					String[] values = new String[] {host,port,SID,SID};

					for (int i=0;i<tokens.length;i++)
					{
						int index;
						// Replaces occurrences one at a time until indexOf finds none, so a token
						// used twice in the format is replaced both times.
						while ((index = newURL.indexOf(tokens[i])) != -1)
						{
							newURL = newURL.substring(0, index)
							+ values[i]
							           + newURL.substring(index +tokens[i].length());
						}			
					}
					MetaLogging.info("Returning from getMiningURL newURL="+newURL);
					return newURL;
				}
			}
		} else {
			newURL = host;
			return newURL;
		}
		return newURL;
	}
	
	/**
	 * An instance of the knowledge base is created before the static lookup; entries with the same
	 * display text overwrite earlier ones in dbDriverList.
	 */
	private void loadDbDriverList() {
		new AMDBKnowledgeBase();
		AMDatabaseType[] dbTypes = AMDBKnowledgeBase.getAllDatabaseTypes();
		for(AMDatabaseType dbtype : dbTypes) {			
			dbDriverList.put(dbtype.getDatabaseDisplayText(), dbtype.getDatabaseDriverName());
		}
	}
	
	/**
	 * Returns true when the home repository holds at least one job of this name whose program
	 * parameter value equals the pfv id and whose status is E, P or R. Rows after the first are
	 * only logged. A connection or SQL error is logged and gives false, so the caller proceeds
	 * with the submission.
	 */
	private boolean checkIfMiningJobRunning(long PFVID) {
		 	
		String sql = "SELECT JOB_ID FROM AM_JOBS JOBS," +
				"AM_PGM_DEFN_PARAMS PARAMS " +
				" WHERE JOBS .JOB_NAME='Import Metadata from Database' " +
				" AND PARAMS.DEFN_id = JOBS.DEFN_ID" +
				" AND PARAMS.PROGRAM_PARAM_ID = 2379" +
				" AND PARAMS.PGM_DEFN_PARAM_VALUE = ?" +
				" AND JOBS.STATUS_CODE IN ('E','P','R')";

		boolean donotprocess=false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			Connection conn=DatabaseConnection.getAmHomeConn().getConnection();
			ps=conn.prepareStatement(sql);
			ps.setLong(1,PFVID);
			rs=ps.executeQuery();

			if(rs.next()) {
				donotprocess=true;

				while (rs.next()) {
					MetaLogging.info("Job with jobid "+rs.getInt(1)+" is in process");

				}	
			}
		}catch(AMConnectionException se){
			MetaLogging.error("Error fetching home connection"+se.getMessage());
		} catch (SQLException se) {
			MetaLogging.error("Error fetching existing mining jobs"+se.getMessage());
		}
		finally{
			try{
				if(rs!=null)
					rs.close();
				if(ps!=null)
					ps.close();
			}catch(Exception e){
				MetaLogging.error("Error closing statements");
			}
		}
		return donotprocess;
	
	}
}
