/*
 * Deletes subset metadata rows whose ids are read from an export file, inside one transaction that
 * is rolled back on the first failure. xaEntityRemove registers element names and their id
 * attributes with a FileScanner and parses the file. It then hands each element's id list to
 * executeDeleteStatement, which chunks the ids with getWhereClauses and issues one DELETE per
 * chunk through executeDelete. The dd_ tables are cleared first, then the am_ constraint, column,
 * table and schema tables. Several element kinds feed the same am_ table.
 */
package com.vallaza.metadata.imp.subset;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.FileScanner;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public class SubsetRemover {

	private AMLogging logger;
	private String filePath;
	private AMConnection amConnection;
	private Statement statement = null;

	/**
	 * Only stores its arguments; the file is parsed when xaEntityRemove runs.
	 */
	public SubsetRemover(String filePath, AMLogging logger, AMConnection amConnection) {
		this.filePath = filePath;
		this.logger = logger;
		this.amConnection = amConnection;

	}

	// Joins the ids into comma-separated lists of at most 1000 entries each.
	private ArrayList getWhereClauses(ArrayList elements, boolean isNumbers) {
		Iterator iterator = elements.iterator();
		ArrayList result = new ArrayList();
		String whereClause = "";
		String divider = "";
		// executeDeleteStatement always passes true, so single quotes are never added in this
		// class.
		if (!isNumbers)
			divider = "'";
		int counter = 0;
		while (iterator.hasNext()) {
			counter++;
			String element = (String) iterator.next();
			if (isNumbers)
				element = String.valueOf(Long.parseLong(element));
			if (whereClause.equals(""))
				whereClause = divider + element + divider;
			else
				whereClause += "," + divider + element + divider;
			// The thousandth element triggers the flush, so 1001 ids give one list of 1000 and one
			// of 1. Resetting the counter keeps each IN list at 1000 entries or fewer.
			if (counter > 999) {
				result.add(whereClause);
				whereClause = "";
				counter = 0;
			}
		}
		// Adds the trailing partial list; with no elements, nothing is added and the result is
		// empty.
		if (!whereClause.equals(""))
			result.add(whereClause);
		return result;
	}

	private void executeDeleteStatement(ArrayList elementIds, String tableName, String tableIdColumn)
			throws Exception {
		// A null or empty id list issues no SQL, so element kinds missing from the file are
		// skipped.
		if ((elementIds == null) || (elementIds.size() == 0))
			return;
		else {
			ArrayList whereClauses = getWhereClauses(elementIds, true);
			for (int i = 0; i < whereClauses.size(); i++) {
				// The table and column names come from the caller and are uppercased. Ids are
				// joined unquoted, and every chunk is a separate DELETE in the same transaction.
				String deleteSql = "delete from " + tableName.toUpperCase() + " where " + tableIdColumn.toUpperCase()
						+ " in (" + (String) whereClauses.get(i) + ")";
				logger.info("DELETE SQL: " + deleteSql);
				executeDelete(deleteSql);
			}
		}
	}

	private void closeStatement() {
		try {
			if (statement != null)
				statement.close();
		} catch (Exception e) {
			// Failure to close is logged and swallowed, so it cannot change the return value.
			logger.error("Error closing Statement: " + e.getMessage());
		}
	}

	/**
	 * Returns true when every DELETE succeeded. Any exception is logged, a rollback is attempted
	 * and false is returned.
	 */
	public boolean xaEntityRemove() {
		try {
			logger.info("processing file: " + filePath);
			String deleteSql = null;
			// Autocommit is switched off so all deletes of this call belong to one transaction
			// that the rollback below can undo.
			if (amConnection.getConnection().getAutoCommit()) {
				amConnection.getConnection().setAutoCommit(false);
			}
			FileScanner fileScanner = new FileScanner(filePath, logger);
			fileScanner.addElementToMonitor("productFamily", "product_family_id");
			fileScanner.addElementToMonitor("productFamilyVersion", "product_family_version_id");
			fileScanner.addElementToMonitor("metaApplication", "meta_application_id");
			fileScanner.addElementToMonitor("metaTable", "meta_table_id");
			fileScanner.addElementToMonitor("metaProcessDrivingTable", "driving_meta_table_id");
			fileScanner.addElementToMonitor("metaTableColumn", "meta_column_id");
			fileScanner.addElementToMonitor("metaTableConstraint", "meta_constraint_id");
			fileScanner.addElementToMonitor("metaTableConstraintColumn", "meta_cons_column_id");
			fileScanner.addElementToMonitor("metaTableConstraintProduct", "meta_constraint_product_id");
			fileScanner.addElementToMonitor("metaApplicationTable", "meta_application_id");
			fileScanner.addElementToMonitor("metaFilterColumn", "meta_filter_column_id");
			fileScanner.addElementToMonitor("metaTruncateTable", "meta_truncate_table_id");
			fileScanner.addElementToMonitor("metaDisableConstraint", "disable_constraint_id");
			fileScanner.addElementToMonitor("drivingMetaTable", "driving_meta_table_id");
			fileScanner.addElementToMonitor("metaDrivingColumn", "driving_meta_column_id");
			fileScanner.addElementToMonitor("referenceTable", "meta_table_id");
			fileScanner.addElementToMonitor("referenceTableColumn", "meta_column_id");
			fileScanner.addElementToMonitor("referenceTableConstraint", "meta_constraint_id");
			fileScanner.addElementToMonitor("referenceTableConstraintColumn", "meta_cons_column_id");
			fileScanner.addElementToMonitor("metaSchema", "meta_schema_id");

			// All addElementToMonitor calls come before parsing, and values are read only after
			// it.
			fileScanner.parseDocument();
			// The dd_ tables are deleted first, then the am_ tables from constraint products down
			// to schemas. Each call must succeed before the next runs.
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaFilterColumn"), "dd_meta_filter_columns",
					"meta_filter_column_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTruncateTable"), "dd_meta_truncate_tables",
					"meta_truncate_table_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaDisableConstraint"), "dd_meta_disable_constraints",
					"disable_constraint_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("drivingMetaTable"), "dd_meta_driving_tables",
					"driving_meta_table_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaDrivingColumn"), "dd_meta_driving_columns",
					"driving_meta_column_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaProcessDrivingTable"), "dd_meta_process_driving_tables",
					"driving_meta_table_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableConstraintProduct"), "am_meta_constraint_products",
					"meta_constraint_product_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableConstraintColumn"), "am_meta_cons_columns",
					"meta_cons_column_id");
			// Reference constraint columns, constraints, columns and tables go to the same am_
			// tables as their meta counterparts. Each pair runs back to back, one after the other.
			executeDeleteStatement(fileScanner.getElementAttributeValues("referenceTableConstraintColumn"), "am_meta_cons_columns",
					"meta_cons_column_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableConstraint"), "am_meta_constraints",
					"meta_constraint_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("referenceTableConstraint"), "am_meta_constraints",
					"meta_constraint_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableColumn"), "am_meta_columns",
					"meta_column_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("referenceTableColumn"), "am_meta_columns",
					"meta_column_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTable"), "am_meta_tables",
					"meta_table_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("referenceTable"), "am_meta_tables",
					"meta_table_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaSchema"), "am_meta_schemas",
					"meta_schema_id");
		} catch (Exception e) {
			logger.error("Remove failed. " + e.getMessage());
			try {
				// If rollback also fails, that error is logged and false is still returned.
				amConnection.rollback();
			} catch (Exception ex) {
				logger.error("Rollback failed in XAEntityRemover. " + ex.getMessage());

			}
			return false;
		}
		closeStatement();
		return true;
	}

	private void executeDelete(String sql) throws Exception {
		Statement stmt = null;
		try {
			// A new statement is created for each SQL string and always closed in finally.
			stmt = amConnection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			logger.error("Error executing delete: " + e.getMessage());
			logger.error("Executed statement: " + sql);
			logger.error("in file " + filePath);
			// The SQL and file path are logged before rethrowing, so the caller's rollback follows
			// a logged cause.
			throw e;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				logger.error("Error closing Statement: " + e.getMessage());
				// Throwing from finally discards any exception already raised in the try block.
				throw e;
			}
		}
	}
}
