/*
 * Writes the data subset metadata of one meta application and its product family version to a
 * file. subsetUnload opens the file, writes the product family, version and application as open
 * elements, then the application's driving tables with their driving columns and process flags,
 * then the version's filter columns, truncate tables and disabled constraints, and closes the open
 * elements by hand. The private writeRows keeps only rows whose first column passes isIdValid, so
 * the origin setting filters every table by the id it selects first. A failure is logged and
 * reported as false; the file and statement are closed in every case.
 */
package com.vallaza.metadata.exp.subset;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Exports the data subset metadata of a meta application (its driving tables with their driving
 * columns and process flags) and of its product family version (default filter columns,
 * truncate tables, excluded constraints) in the component format that XAEntityLoader reads back
 * after SubsetRemover has removed the same ids. It writes no entities container, which is how
 * the loader tells a subset file.
 */
public class SubSetExtractor extends AbstractExtractor
{
	/** 1 = standard rows, 2 = custom rows, 3 = both (as in PartitionEntityExtractor). */
	protected int gintOrigin;
	/** Only the component data (2) is written; the dialog offers no other choice. */
	private int gintComponent;

	public SubSetExtractor(String istrFileDir, AMLogging iobjLogger, int iintOrigin, int iintComponent, AMConnection iobjAMConn)
	{
		super(istrFileDir, iobjLogger, iobjAMConn);
		gintOrigin = iintOrigin;
		gintComponent = iintComponent;
	}

	private boolean isIdValid(String istrId)
	{
		// Long.parseLong throws on a non-numeric or null id, which ends subsetUnload with false.
		// Example: origin 1 accepts 12 and rejects 6001 and -3; origin 2 accepts 6001 and -3 and
		// rejects 12; origin 3 accepts all.
		long id = Long.parseLong(istrId);
		return gintOrigin == 3 || (gintOrigin == 1 && !(id >= 6000 && id <= 9999) && id > 0)
				|| (gintOrigin == 2 && ((id > 5999 && id < 10000) || id < 0));
	}

	private void writeRows(String istrOuterTagName, String istrTableName, String istrTagName, List<?> iobjData)
	{
		writeHeader(istrOuterTagName, istrTableName);
		for (Object row : iobjData)
		{
			// The first column differs by table: DRIVING_META_TABLE_ID for driving tables and
			// process flags, DRIVING_META_COLUMN_ID for driving columns, and the row's own id for
			// filter columns, truncate tables and constraints.
			if (isIdValid(((Column[]) row)[0].getValue()))
			{
				writeRow(istrTagName, (Column[]) row, true);
			}
		}
		fprintln("</" + istrOuterTagName + ">");
	}

	/**
	 * Writes the subset metadata of the application and its product family version to the file.
	 *
	 * @return true if the export succeeded
	 */
	public boolean subsetUnload(String istrAppId, String istrPfvId)
	{
		if (!openFile())
		{
			return false;
		}
		Locale defaultLocale = Locale.getDefault();
		// The JVM-wide default locale is US for the export and restored in finally, also on
		// failure.
		Locale.setDefault(Locale.US);
		try
		{
			Long appId = Long.valueOf(istrAppId.trim());
			// Both ids are trimmed before parsing; a null or non-numeric value throws and the
			// catch below returns false.
			Long pfvId = Long.valueOf(istrPfvId.trim());
			List<?> larrPfv = getEntries(ExportSQLLib.getStatement("am_product_family_versions") + " WHERE PRODUCT_FAMILY_VERSION_ID = ?", pfvId);
			// Column 2 of the version row is used as the product family id; get(0) throws when the
			// version does not exist.
			String lstrPfId = ((Column[]) larrPfv.get(0))[2].getValue();
			writeHeader("productFamilies", "am_product_family");
			writeRow("productFamily", (Column[]) getEntries(ExportSQLLib.getStatement("am_product_family") + " WHERE PRODUCT_FAMILY_ID = ?", Long.valueOf(lstrPfId)).get(0), false);
			writeHeader("productFamilyVersions", "am_product_family_versions");
			writeRow("productFamilyVersion", (Column[]) larrPfv.get(0), false);
			writeHeader("metaApplications", "am_meta_applications");
			writeRow("metaApplication", (Column[]) getEntries(ExportSQLLib.getStatement("am_meta_applications") + " WHERE ama.META_APPLICATION_ID = ?", appId).get(0), false);

			// the driving tables that SubDbDrivingClass loads for this application
			List<?> larrDriving = getEntries("SELECT A.DRIVING_META_TABLE_ID, A.PRODUCT_FAMILY_VERSION_ID, A.META_TABLE_OWNER, A.META_TABLE_NAME "
					+ "FROM DD_META_DRIVING_TABLES A, AM_META_APPLICATION_TABLES B, AM_META_APPLICATIONS C "
					+ "WHERE A.DRIVING_META_TABLE_ID = B.META_TABLE_ID AND A.PRODUCT_FAMILY_VERSION_ID = B.PRODUCT_FAMILY_VERSION_ID "
					+ "AND B.META_APPLICATION_ID = ? AND C.META_APPLICATION_ID = B.META_APPLICATION_ID "
					+ "AND A.META_TABLE_OWNER = C.META_APPLICATION_NAME ORDER BY A.DRIVING_META_TABLE_ID", appId);
			// These rows are filtered inside writeRows; the loop below repeats the test so that
			// children of a rejected table are not even queried.
			writeRows("drivingMetaTables", "dd_meta_driving_tables", "drivingMetaTable", larrDriving);
			List<Object> larrColumns = new ArrayList<Object>();
			List<Object> larrProcesses = new ArrayList<Object>();
			for (Object table : larrDriving)
			{
				// Children of all accepted tables go into one list per kind, so each kind forms a
				// single element; writeRows then filters them again by their own first column.
				Long tableId = Long.valueOf(((Column[]) table)[0].getValue());
				if (isIdValid(tableId.toString()))
				{
					larrColumns.addAll(getEntries("SELECT DRIVING_META_COLUMN_ID, DRIVING_META_TABLE_ID, META_COLUMN_NAME, DATA_TYPE, LOV_ID "
							+ "FROM DD_META_DRIVING_COLUMNS WHERE DRIVING_META_TABLE_ID = ? ORDER BY DRIVING_META_COLUMN_ID", tableId));
					larrProcesses.addAll(getEntries("SELECT DRIVING_META_TABLE_ID, PROCESS_ID, SUPPORTED_FLAG "
							+ "FROM DD_META_PROCESS_DRIVING_TABLES WHERE DRIVING_META_TABLE_ID = ? ORDER BY PROCESS_ID", tableId));
				}
			}
			writeRows("metaDrivingColumns", "dd_meta_driving_columns", "metaDrivingColumn", larrColumns);
			writeRows("metaProcessDrivingTables", "dd_meta_process_driving_tables", "metaProcessDrivingTable", larrProcesses);
			// Filter columns, truncate tables and disabled constraints are selected by product
			// family version only, so they cover the version, not just this application.
			writeRows("metaFilterColumns", "dd_meta_filter_columns", "metaFilterColumn", getEntries("SELECT META_FILTER_COLUMN_ID, "
					+ "PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID, COLUMN_NAME FROM DD_META_FILTER_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? "
					+ "ORDER BY META_FILTER_COLUMN_ID", pfvId));
			writeRows("metaTruncateTables", "dd_meta_truncate_tables", "metaTruncateTable", getEntries("SELECT META_TRUNCATE_TABLE_ID, "
					+ "PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID FROM DD_META_TRUNCATE_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? "
					+ "ORDER BY META_TRUNCATE_TABLE_ID", pfvId));
			writeRows("metaDisableConstraints", "dd_meta_disable_constraints", "metaDisableConstraint", getEntries("SELECT "
					+ "DISABLE_CONSTRAINT_ID, PRODUCT_FAMILY_VERSION_ID, PARENT_META_TABLE_ID, CHILD_META_TABLE_ID FROM "
					+ "DD_META_DISABLE_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ? ORDER BY DISABLE_CONSTRAINT_ID", pfvId));
			fprintln("</metaApplication>");
			fprintln("</metaApplications>");
			fprintln("</productFamilyVersion>");
			fprintln("</productFamilyVersions>");
			fprintln("</productFamily>");
			fprintln("</productFamilies>");
			return true;
		}
		catch (Exception leException)
		{
			// Only the message is logged; the partly written file is still closed in finally.
			gobjLogger.error("Export of subset metadata for META_APPLICATION with id = " + istrAppId + " failed: " + leException.getMessage());
			return false;
		}
		finally
		{
			closeFile();
			closeStatement();
			Locale.setDefault(defaultLocale);
		}
	}
}
