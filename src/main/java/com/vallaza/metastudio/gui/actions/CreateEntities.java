/*
 * Drives creation of archive entities from one table or from whole schemas of a product family
 * version. The constructor loads the DATA_LEVEL_CODE lookups into a list of meanings plus "All"
 * and a map from meaning to code. It records either a Table or a ProductFamilyVersion with its
 * schemas, then opens CreateMultipleEntityWizard and passes this object to it. getTopTable and
 * createEntities rely on that constructor state. For a table, createEntities runs
 * AutomaticEntityCreator directly; for a version it starts CreateEntityThread, which works through
 * each schema's tables, updates a progress dialog and checks a stop flag between tables.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.db.MetaData;
import com.vallaza.metastudio.dbobjects.am.DbLookup;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.MultipleEntityCreationProgressDlg;
import com.vallaza.metastudio.gui.wizard.CreateMultipleEntityWizard;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.AutomaticEntityCreator;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class CreateEntities
{
	/**
	 * The constructor sets at most one of pfv and currentTable, and createEntities branches on
	 * whichever is non-null.
	 */
	private ProductFamilyVersion						pfv;
	private Table										currentTable;
	private MetaMainFrame								mainFrame;
	/**
	 * params and schemas are set only for a ProductFamilyVersion, and getTopTable depends on both.
	 */
	private ConnectionParams							params;
	private List<Schema>								schemas;
	/**
	 * The meanings are shown to the user, and codesMeanings turns a chosen meaning back into its
	 * lookup code.
	 */
	private List<String>								dataLevelCodeMeaningsList;
	private HashMap<String, String>						codesMeanings;
	private AutomaticEntityCreator						autoEntityCreator;

	public CreateEntities(ModelObject currentObject, MetaMainFrame mainFrame, AutomaticEntityCreator autoEntityCreator)
	{
		this.mainFrame = mainFrame;
		this.autoEntityCreator = autoEntityCreator;
		List<String> schemaNames = null;
		// This runs outside the try, so a lookup failure leaves the constructor instead of showing
		// the error dialog.
		getDataLevelCodes();
		try
		{
			if (currentObject instanceof Table)
			{
				currentTable = (Table) currentObject;

			}
			else if (currentObject instanceof ProductFamilyVersion)
			{
				pfv = (ProductFamilyVersion) currentObject;
				// The instance is discarded; only the construction's side effect is used before
				// the static home params are read.
				new DatabaseConnection();
				params = DatabaseConnection.getHomeParams();
				schemas = pfv.getSchemas();

				schemaNames = new ArrayList<String>();

				for (Schema schema : schemas)
				{

					schemaNames.add(schema.getName());
				}
			}
			List<String> acrossModules = new ArrayList<String>();
			acrossModules.add("Yes - Within Module");
			acrossModules.add("Yes - Across Module");
			acrossModules.add("No");
			new CreateMultipleEntityWizard(mainFrame, schemaNames, dataLevelCodeMeaningsList, this, acrossModules,
					currentObject);
		}
		catch (Exception e)
		{
			MetaLogging.error(getClass(), "Exception during creation of multiple entities: " + e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(mainFrame, "Error occurred while creation of multiple entities.",
					"Archive Workbench", JOptionPane.ERROR_MESSAGE);

		}

	}

	/**
	 * Finds the schema by name and converts only the first selected meaning to its code. For
	 * ["Header","Detail"] only the code for "Header" is used. "All" has no map entry, so it passes
	 * a null code. Any exception, such as one from an empty list, is logged and the method returns
	 * null.
	 */
	public List<String> getTopTable(String schemaName, List<String> dataCodes)
	{
		String paramCodes = "";
		List<String> topTableNames = null;
		try
		{
			Schema schema = ModelObject.getObjectByName(schemaName, schemas);
			topTableNames = EntityObjectsSQL.loadTopTablesForEntity(params, schema.getId(), codesMeanings
					.get(dataCodes.get(0)));
		}
		catch (Exception e)
		{
			MetaLogging.error(getClass(), "Exception during mining: " + e.getMessage());
			e.printStackTrace();
		}
		return topTableNames;
	}

	public void createEntities(HashMap<String, List<String>> schemaTables, List<String> childTableFlag,
			List<String> dataCodes)
	{
		List<String> codes = new ArrayList<String>();
		// If "All" appears anywhere, codes holds only "All"; otherwise each meaning is mapped to
		// its code. A null or empty selection leaves codes empty.
		if (dataCodes != null && dataCodes.size() > 0)
		{
			if (dataCodes.contains("All"))
			{
				codes.add("All");
			}
			else
			{
				for (String tabletype : dataCodes)
				{
					codes.add(codesMeanings.get(tabletype));
				}
			}
		}
		if (currentTable != null)
		{
			try
			{
				// Only the first child-table flag is used, and the call runs on the calling
				// thread.
				autoEntityCreator.addChildTables(currentTable, childTableFlag.get(0), codes, false);
				// The success message appears only if the creator actually produced an entity.
				if (autoEntityCreator.getArcEntity() != null)
				{
					JOptionPane.showMessageDialog(mainFrame, "Entity " + autoEntityCreator.getArcEntity().getName()
							+ " has been created successfully.", "Entity Created", JOptionPane.INFORMATION_MESSAGE);
					System.err.println("Entity " + autoEntityCreator.getArcEntity().getName() + " created ");
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				mainFrame.setDefaultCursor();
				JOptionPane.showMessageDialog(mainFrame, "Error occurred while creation of entity: " + ex.getMessage(),
						"Archive Workbench", JOptionPane.ERROR_MESSAGE);
				return;
			}
			System.err.println("entity created ");
		}
		else if (pfv != null)
		{
			// progress dialog for multiple entity creation
			int countTables = 0;
			for (List<String> lSchemaTableNames : schemaTables.values())
			{
				// The total table count across all schemas sizes the progress dialog, and the
				// thread advances it one step per table.
				countTables += lSchemaTableNames.size();
			}
			MultipleEntityCreationProgressDlg progressDlg = new MultipleEntityCreationProgressDlg(mainFrame, countTables);

			CreateEntityThread entityProcess = new CreateEntityThread(schemaTables, progressDlg, childTableFlag, codes);

			// The dialog receives the thread before start, so the reference exists before any
			// progress updates arrive.
			progressDlg.setCreateEntityThread(entityProcess);
			entityProcess.start();

		}

	}

	/*
	 * extracting data Level Codes from lookup tables
	 *
	 */
	private void getDataLevelCodes()
	{
		// For a lookup with meaning "Header" and code "H", the list gains "Header" and the map
		// gains Header→H. "All" goes only into the list, which is why createEntities handles it
		// separately.
		ArrayList<String> dataLevelCodeMeaningsList = new ArrayList<String>();
		DbLookup dbLookup = Lookup.getDbLookup();
		ArrayList<Lookup> dataLevelCodeLookupsList = dbLookup.getAll("DATA_LEVEL_CODE");
		HashMap<String, String> codesMeanings = new HashMap<String, String>();
		for (Lookup lookup : dataLevelCodeLookupsList)
		{
			dataLevelCodeMeaningsList.add(lookup.getMeaning());
			codesMeanings.put(lookup.getMeaning(), lookup.getLookupCode());
		}
		dataLevelCodeMeaningsList.add("All");
		this.dataLevelCodeMeaningsList = dataLevelCodeMeaningsList;
		this.codesMeanings = codesMeanings;
	}

	public class CreateEntityThread extends Thread
	{
		Map<String, List<String>>			schemaTables;
		List<String>						childTblsFlag;

		List<String>						dataCodes;

		MultipleEntityCreationProgressDlg	progressDlg;
		/**
		 * Marked volatile so a call to stopAfterTable from another thread is seen by the running
		 * loop.
		 */
		volatile boolean					stopAfterTable	= false;

		CreateEntityThread(Map<String, List<String>> schemaTables, MultipleEntityCreationProgressDlg progressDlg,
				List<String> childTblsFlag, List<String> dataCodeMeanings)
		{
			this.schemaTables = schemaTables;
			this.progressDlg = progressDlg;
			this.childTblsFlag = childTblsFlag;
			dataCodes = dataCodeMeanings;

		}

		
		/**
		 * This method will stop the entity creation process.
		 */
		public void stopAfterTable()
		{
			// Takes effect at the next per-table check, after the table being processed finishes.
			stopAfterTable = true;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			try
			{
				mainFrame.setWaitCursor();
				mainFrame.getStatusBar().setMsg("Entity Creation in progress...");
				// The frame stays disabled for the whole run; the finally block re-enables it.
				mainFrame.setEnabled(false);
				for (String schemaName : schemaTables.keySet())
				{
					progressDlg.setStepInfo("Checking schema " + schemaName + "...");
					ProductFamilyVersion version = pfv;
					Schema schemaObject = ProductFamilyVersion.getObjectByName(schemaName, schemas);

					List<String> tableList = schemaTables.get(schemaName);

				

					for (String sTableName : tableList)
					{
						Table tableObject = schemaObject.getTableByName(sTableName);

						// A failure to load dependents is printed, and a MetaException is built
						// but not thrown, so the table is still processed.
						try
						{
							tableObject.loadDependents();

						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							new MetaException(ex.getMessage());

						}

						progressDlg.setStepInfo("Creating Entity for table.." + sTableName);
						// The stop check runs before each table's creation, and the return still
						// passes through the finally block.
						if (stopAfterTable)
						{
							progressDlg.setStepInfo("Entity Creation stopped by user.");
							mainFrame.getStatusBar().setMsg("Entity Creation stopped by user.");

							return;
						}

						// The entity is cleared first so each table starts a new entity instead of
						// extending the previous one.
						autoEntityCreator.setArcEntity(null);
						autoEntityCreator.addChildTables(tableObject, childTblsFlag.get(0), dataCodes, true);
						progressDlg.setNextStep();

					}


				}
				progressDlg.setStepInfo("Done.");

				// Entities created here exist only in memory until the user saves.
				mainFrame
						.showInfoMessage("The created data has not been saved yet. \nSelect File > Save from the menu bar to save.");
			}
			catch (OutOfMemoryError e)
			{
				// Dropping the map reference lets its table lists be collected before the error
				// message is shown.
				schemaTables = null;
				mainFrame
						.showExceptionMessage("MetaStudio cannot complete this entity creation operation \nbecause there is not enough memory available. \nEither increase the memory available (by changing Java's -Xmx setting), or create fewer entities");

				return;
			}
			catch (Exception e)
			{
				MetaLogging.error(getClass(), "run", e.getMessage() + "\n" + AMException.getStackTrace(e));
				e.printStackTrace();
				mainFrame
						.showExceptionMessage("Exception occurred during entity creation: \n" + e.getMessage());

				return;
			}
			finally
			{
				// On completion, stop or error, the dialog is completed, the frame is re-enabled
				// and its cursor restored, and the MetaData database is closed.
				progressDlg.setComplete();
				mainFrame.setEnabled(true);
				mainFrame.setDefaultCursor();
				MetaData.closeDB();
			}
		}

	}
}
