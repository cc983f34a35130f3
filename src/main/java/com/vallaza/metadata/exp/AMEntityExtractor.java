/*
 * Writes one schema's metadata rows to a writer that another extractor has already opened, and
 * looks up annotations for rows that have been written. writeList runs each query through the
 * inherited getEntries. For each table it writes an outer tag with one self-closing element per
 * row, whose attributes are that row's columns. It also records each row's first column under the
 * table name in gobjAnnotationTables. getAllAnnotations takes a map of the same shape and queries
 * AM_ANNOTATIONS for those ids.
 */
package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;

import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes the data model metadata of an entity table's schema (schemas, tables, columns,
 * constraints, application tables) into the writer of the entity export that uses it, and reads
 * the annotations of the rows an export has written.
 */
public class AMEntityExtractor extends AbstractExtractor
{
	/**
	 * This subquery selects the table ids of one schema in one product family version. Each use
	 * binds the schema id first and then the version id.
	 */
	private static final String TABLES_OF_SCHEMA = "SELECT META_TABLE_ID FROM AM_META_TABLES WHERE META_SCHEMA_ID = ? AND PRODUCT_FAMILY_VERSION_ID = ?";
	/**
	 * Nests TABLES_OF_SCHEMA, so it also takes the schema id and the version id, in that order.
	 */
	private static final String CONSTRAINTS_OF_SCHEMA = "SELECT META_CONSTRAINT_ID FROM AM_META_CONSTRAINTS WHERE META_TABLE_ID IN (" + TABLES_OF_SCHEMA + ")";

	/** table name → ids of the rows written so far */
	private HashMap<String, List<?>> gobjAnnotationTables = new HashMap<String, List<?>>();

	public AMEntityExtractor(OutputStreamWriter iobjWriter, AMLogging iobjLogger, AMConnection iobjAMConn)
	{
		super(iobjWriter, iobjLogger, iobjAMConn);
	}

	/**
	 * Returns the live map rather than a copy. Ids accumulate across every extractMetaData call on
	 * this instance.
	 */
	public HashMap<String, List<?>> getAnnotationTables()
	{
		return gobjAnnotationTables;
	}

	/**
	 * Writes the metadata of a schema of a product family version, with the application tables
	 * of the meta application.
	 */
	public void extractMetaData(String istrPfvId, String istrSchemaId, String istrMetaAppId) throws Exception
	{
		// Ids are trimmed and parsed as BigDecimal. A non-numeric id throws NumberFormatException
		// before anything is written.
		BigDecimal pfv = new BigDecimal(istrPfvId.trim());
		BigDecimal schema = new BigDecimal(istrSchemaId.trim());
		BigDecimal app = new BigDecimal(istrMetaAppId.trim());
		writeList("metaSchemas", "am_meta_schemas", "metaSchema",
				ExportSQLLib.getStatement("am_meta_schemas") + "WHERE META_SCHEMA_ID = ?", schema);
		writeList("metaTables", "am_meta_tables", "metaTable",
				ExportSQLLib.getStatement("am_meta_tables") + "WHERE META_SCHEMA_ID = ? AND PRODUCT_FAMILY_VERSION_ID = ? ORDER BY META_TABLE_ID", schema, pfv);
		writeList("metaTableColumns", "am_meta_columns", "metaTableColumn",
				ExportSQLLib.getStatement("am_meta_columns") + "WHERE META_TABLE_ID IN (" + TABLES_OF_SCHEMA + ") ORDER BY META_COLUMN_ID", schema, pfv);
		writeList("metaTableConstraints", "am_meta_constraints", "metaTableConstraint",
				ExportSQLLib.getStatement("am_meta_constraints") + "WHERE META_TABLE_ID IN (" + TABLES_OF_SCHEMA + ") ORDER BY META_CONSTRAINT_ID", schema, pfv);
		writeList("metaTableConstraintColumns", "am_meta_cons_columns", "metaTableConstraintColumn",
				ExportSQLLib.getStatement("am_meta_cons_columns") + "WHERE META_CONSTRAINT_ID IN (" + CONSTRAINTS_OF_SCHEMA + ") ORDER BY META_CONS_COLUMN_ID", schema, pfv);
		writeList("metaTableConstraintProducts", "am_meta_constraint_products", "metaTableConstraintProduct",
				ExportSQLLib.getStatement("am_meta_constraint_products") + "WHERE META_CONSTRAINT_ID IN (" + CONSTRAINTS_OF_SCHEMA + ") ORDER BY META_CONSTRAINT_PRODUCT_ID", schema, pfv);
		// The application id binds first because its placeholder comes before the two placeholders
		// of the subquery.
		writeList("metaApplicationTables", "am_meta_application_tables", "metaApplicationTable",
				ExportSQLLib.getStatement("am_meta_application_tables") + "WHERE META_APPLICATION_ID = ? AND META_TABLE_ID IN (" + TABLES_OF_SCHEMA + ") ORDER BY META_TABLE_ID", app, schema, pfv);
	}

	/**
	 * The AM_ANNOTATIONS rows whose parent is one of the given rows (table name → ids).
	 */
	public List getAllAnnotations(Map<String, ? extends List<?>> iobjTables) throws Exception
	{
		ArrayList lobjAnnotations = new ArrayList();
		for (Map.Entry<String, ? extends List<?>> lobjTable : iobjTables.entrySet())
		{
			List<?> lobjIds = lobjTable.getValue();
			// Ids are queried in slices of at most 1000 placeholders. For 2500 ids the slices are
			// 0-999, 1000-1999 and 2000-2499, which gives three queries. A null id list is
			// skipped.
			for (int lintStart = 0; lobjIds != null && lintStart < lobjIds.size(); lintStart += 1000)
			{
				List<?> lobjPart = lobjIds.subList(lintStart, Math.min(lintStart + 1000, lobjIds.size()));
				Object[] larrParams = new Object[lobjPart.size() + 1];
				StringBuilder lobjMarks = new StringBuilder();
				// Parameter 0 is the table name in upper case, compared with
				// UPPER(PARENT_TABLE_NAME), so map keys match whatever their case.
				larrParams[0] = lobjTable.getKey().toUpperCase(Locale.US);
				for (int i = 0; i < lobjPart.size(); i++)
				{
					lobjMarks.append(i > 0 ? "," : "").append("?");
					// Each id is turned to text and parsed again. An empty id, which toText
					// produces for a NULL first column, throws NumberFormatException.
					larrParams[i + 1] = new BigDecimal(String.valueOf(lobjPart.get(i)).trim());
				}
				lobjAnnotations.addAll(getEntries(ExportSQLLib.getStatement("am_annotations")
						+ "WHERE UPPER(PARENT_TABLE_NAME) = ? AND PARENT_ID IN (" + lobjMarks + ") ORDER BY ANNOTATION_ID", larrParams));
			}
		}
		return lobjAnnotations;
	}

	private void writeList(String istrOuterTagName, String istrTableName, String istrTagName, String istrSql, Object... iarrParams) throws Exception
	{
		List lobjRows = getEntries(istrSql, iarrParams);
		fprintln("<" + istrOuterTagName + " db_table_name=\"" + istrTableName + "\">");
		// Reuses the list from an earlier call for the same table, so the ids from several calls
		// add up under one key.
		ArrayList lobjIds = (ArrayList) gobjAnnotationTables.get(istrTableName);
		if (lobjIds == null)
		{
			lobjIds = new ArrayList();
			gobjAnnotationTables.put(istrTableName, lobjIds);
		}
		for (Object lobjRow : lobjRows)
		{
			Column[] larrRow = (Column[]) lobjRow;
			// The first column is taken as the row id, because the export queries select their id
			// column first.
			lobjIds.add(larrRow[0].getValue());
			StringBuilder lobjRecord = new StringBuilder("<" + istrTagName + " ");
			for (Column lobjColumn : larrRow)
			{
				// Values are already escaped for attributes by toText, so they are appended as
				// they are.
				lobjRecord.append(lobjColumn.getName()).append("=\"").append(lobjColumn.getValue()).append("\" ");
			}
			fprintln(lobjRecord.append("/>").toString());
		}
		fprintln("</" + istrOuterTagName + ">");
	}
}
