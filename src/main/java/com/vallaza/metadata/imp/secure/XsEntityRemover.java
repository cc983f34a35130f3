/*
 * Deletes the metadata rows whose ids are listed in an export file, inside one transaction that is
 * rolled back on the first failure. xaEntityRemove registers element names with a FileScanner,
 * parses the file and reads back the id values per element. It first deletes the option parameter
 * values for each rule, then passes each id list through executeDeleteStatement. That method
 * splits the list into chunks with getWhereClauses and sends one DELETE per chunk through
 * executeDelete.
 */
package com.vallaza.metadata.imp.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.FileScanner;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public class XsEntityRemover {

	private AMLogging logger;
	private String filePath;
	private AMConnection amConnection;
	private Statement statement = null;

	/**
	 * Nothing is read or opened here; the file is parsed only when xaEntityRemove runs.
	 */
	public XsEntityRemover(String filePath, AMLogging logger, AMConnection amConnection) {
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
		// The only caller in this class passes true, so ids are never quoted.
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
			// The counter reaches 1000 on the thousandth element, so 2500 ids give three lists of
			// 1000, 1000 and 500 entries. Resetting the counter keeps every IN list within that
			// bound.
			if (counter > 999) {
				result.add(whereClause);
				whereClause = "";
				counter = 0;
			}
		}
		// Adds the last partial list; an empty input gives an empty result.
		if (!whereClause.equals(""))
			result.add(whereClause);
		return result;
	}

	private void executeDeleteStatement(ArrayList elementIds, String tableName, String tableIdColumn)
			throws Exception {
		// Null or empty lists issue no SQL, so element types absent from the file are skipped.
		if ((elementIds == null) || (elementIds.size() == 0))
			return;
		else {
			ArrayList whereClauses = getWhereClauses(elementIds, true);
			for (int i = 0; i < whereClauses.size(); i++) {
				// Table and column names are uppercased and concatenated into the SQL. Each chunk
				// becomes its own DELETE on the shared connection.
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
			// A close failure is logged and not rethrown.
			logger.error("Error closing Statement: " + e.getMessage());
		}
	}

	/**
	 * Returns true when every delete ran. On the first exception it logs it, attempts a rollback
	 * and returns false.
	 */
	public boolean xaEntityRemove() {
		try {
			logger.info("processing file: " + filePath);
			ArrayList ruleIds = null;
			String deleteSql = null;
			// With autocommit off, all deletes of this call share one transaction, so the rollback
			// below can undo the earlier ones.
			if (amConnection.getConnection().getAutoCommit()) {
				amConnection.getConnection().setAutoCommit(false);
			}
			FileScanner fileScanner = new FileScanner(filePath, logger);
			fileScanner.addElementToMonitor("entity", "entity_id");
			fileScanner.addElementToMonitor("ruleSet", "mask_rule_set_id");
			fileScanner.addElementToMonitor("rule", "mask_rule_id");
			fileScanner.addElementToMonitor("maskCascade", "mask_cascade_id");
			fileScanner.addElementToMonitor("metaTable", "meta_table_id");
			fileScanner.addElementToMonitor("metaTableColumn", "meta_column_id");
			fileScanner.addElementToMonitor("metaTableConstraint", "meta_constraint_id");
			fileScanner.addElementToMonitor("metaTableConstraintColumn", "meta_cons_column_id");
			fileScanner.addElementToMonitor("metaTableConstraintProduct", "meta_constraint_product_id");
			fileScanner.addElementToMonitor("productFamily", "product_family_id");
			fileScanner.addElementToMonitor("productFamilyVersion", "product_family_version_id");
			fileScanner.addElementToMonitor("metaApplication", "meta_application_id");
			// Parsing comes after all elements are registered and before any values are read.
			fileScanner.parseDocument();
			fileScanner.getElementAttributeValues("entity");
			ruleIds = fileScanner.getElementAttributeValues("rule");
			// Option parameter values are removed with one DELETE per rule, before the rules
			// themselves. A non-numeric rule id throws here and leads to the rollback.
			for (int i = 0; i < ruleIds.size(); i++) {
				long ruleId = Long.parseLong((String) ruleIds.get(i));
				deleteSql = "delete from XS_MASK_OPTION_PARAM_VALUES where MASK_RULE_ID = " + ruleId;
				executeDelete(deleteSql);

			}
			// Deletes run in this fixed sequence, and the first failure stops the rest.
			executeDeleteStatement(fileScanner.getElementAttributeValues("maskCascade"), "xs_mask_cascades", "mask_cascade_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("rule"), "xs_mask_rules", "mask_rule_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("ruleSet"), "xs_mask_rule_sets", "mask_rule_set_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("entity"), "xs_entities", "entity_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableConstraintProduct"), "am_meta_constraint_products",
					"meta_constraint_product_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableConstraintColumn"), "am_meta_cons_columns",
					"meta_cons_column_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableConstraint"), "am_meta_constraints",
					"meta_constraint_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTableColumn"), "am_meta_columns",
					"meta_column_id");
			executeDeleteStatement(fileScanner.getElementAttributeValues("metaTable"), "am_meta_tables",
					"meta_table_id");
		} catch (Exception e) {
			logger.error("Remove failed. " + e.getMessage());
			try {
				// A rollback failure is only logged, so the method still returns false.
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
			// Each SQL string gets a fresh statement, which is closed in finally.
			stmt = amConnection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			logger.error("Error executing delete: " + e.getMessage());
			logger.error("Executed statement: " + sql);
			logger.error("in file " + filePath);
			// Rethrowing lets xaEntityRemove catch the failure and roll back.
			throw e;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				logger.error("Error closing Statement: " + e.getMessage());
				// An exception thrown here replaces any exception from the try block.
				throw e;
			}
		}
	}
}
