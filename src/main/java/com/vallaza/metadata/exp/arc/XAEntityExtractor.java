/*
 * Writes archive entities and their child rows to the export file by running the inherited list
 * export once and, when xmlArchiveEntity is set, a second time with fileArchivePass true. The
 * overridden hooks read that flag: openFile switches to the companion file, writeRows drops
 * annotation rows, and the per-entity method writes reference tables, constraints and XML lookup
 * rows instead of the interim, table, parameter and step rows. Every child query goes through
 * rows(), which joins the table's base SELECT from ExportSQLLib to a WHERE clause with one
 * placeholder. LOV and statement ids already written are kept in inherited lists, so each is
 * exported once.
 */
package com.vallaza.metadata.exp.arc;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AMEntityExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metadata.exp.partition.PartitionEntityExtractor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports archive entities (XA_*) in the component format. The product family, version, meta
 * application and annotation frame is the one of PartitionEntityExtractor; this class writes the
 * archive entity rows. For a File Archive entity a second file (xmlFileName) holds the entities'
 * reference tables and constraints.
 */
public class XAEntityExtractor extends PartitionEntityExtractor
{
	/**
	 * Subquery placed inside IN (...) clauses; it holds the only placeholder, so the outer query
	 * still binds just the entity id.
	 */
	private static final String INTERIMS_OF_ENTITY = "SELECT INTERIM_ID FROM XA_INTERIMS WHERE ENTITY_ID = ?";

	/**
	 * Component value given to the constructor; when it is 3, each entity table row also gets its
	 * meta table's metadata nested inside it.
	 */
	private int gintComp;
	/** true while the File Archive companion file is written */
	private boolean fileArchivePass = false;

	public XAEntityExtractor(String istrFilePath, AMLogging iobjLogger, int iintOrigin, int iintComponent,
			AMConnection iobjAMConn, boolean xmlArchiveEntity, String xmlFileName)
	{
		super(istrFilePath, iobjLogger, iintOrigin, iintComponent, iobjAMConn, xmlArchiveEntity, xmlFileName);
		gintComp = iintComponent;
	}

	public boolean xaEntityUnload(String istrApplicationId, List<Long> entities)
	{
		// The second pass runs only if the first one succeeded, and its result then replaces the
		// first one's.
		boolean lblnResult = super.xaEntityUnload(istrApplicationId, entities);
		if (lblnResult && xmlArchiveEntity)
		{
			// The flag is set before the call and reset in finally, so an exception cannot leave
			// later exports writing to the companion file.
			fileArchivePass = true;
			try
			{
				lblnResult = super.xaEntityUnload(istrApplicationId, entities);
			}
			finally
			{
				fileArchivePass = false;
			}
		}
		return lblnResult;
	}

	protected boolean openFile()
	{
		return fileArchivePass ? openXMlEntityFile() : super.openFile();
	}

	protected String getEntitiesTableName()
	{
		return "xa_entities";
	}

	protected void writeEntitiesEnd(List<Long> entities)
	{
	}

	/**
	 * The annotations go to the main file only.
	 */
	protected void writeRows(String istrOuterTagName, String istrTableName, String istrTagName, List iobjData)
	{
		// An empty list replaces the am_annotations rows during the companion pass, so the
		// superclass is still called but gets no rows for that table.
		super.writeRows(istrOuterTagName, istrTableName, istrTagName,
				fileArchivePass && "am_annotations".equals(istrTableName) ? new ArrayList() : iobjData);
	}

	/**
	 * Writes one archive entity with its child rows.
	 */
	public boolean xaEntityUnload(String entityId, String metaAppId)
	{
		try
		{
			// A non-numeric id throws here and is rethrown below as a RuntimeException naming the
			// id; if no row matches, nothing is written and the method still returns true.
			BigDecimal lobjEntityId = new BigDecimal(entityId.trim());
			List lobjEntities = rows("xa_entities", "WHERE ENTITY_ID = ?", lobjEntityId);
			for (int i = 0; i < lobjEntities.size(); i++)
			{
				Column[] larrEntity = (Column[]) lobjEntities.get(i);
				// Column 0 of the entity row is added to the inherited id list before the row is
				// written.
				lobjXAEntityIds.add(larrEntity[0].getValue());
				// Written with false and closed by the fprintln after the child rows, so those
				// rows nest inside the entity element.
				writeRow("entity", larrEntity, false);
				if (fileArchivePass)
				{
					writeFileArchiveRows(lobjEntityId);
				}
				else
				{
					writeEntityRows(lobjEntityId);
				}
				fprintln("</entity>");
			}
			return true;
		}
		catch (Exception e)
		{
			// Checked failures from queries and writers reach the caller as an unchecked
			// exception, not as a false result.
			throw new RuntimeException("Export of entity " + entityId + " failed: " + e.getMessage(), e);
		}
	}

	private void writeEntityRows(BigDecimal iobjEntityId) throws Exception
	{
		// LOVs and SQL statements are written ahead of the interims and parameters that refer to
		// them.
		writeLovsAndStatements(iobjEntityId);
		writeRows("interims", "xa_interims", "interim", rows("xa_interims", "WHERE ENTITY_ID = ? ORDER BY INTERIM_ID", iobjEntityId));
		// The interim child tables below filter through INTERIMS_OF_ENTITY, so one query per table
		// covers every interim of this entity.
		writeRows("interimColumns", "xa_interim_columns", "interimColumn",
				rows("xa_interim_columns", "WHERE INTERIM_ID IN (" + INTERIMS_OF_ENTITY + ") ORDER BY INTERIM_COLUMN_ID", iobjEntityId));
		writeRows("interimDefaultColumns", "xa_interim_default_columns", "interimDefaultColumn",
				rows("xa_interim_default_columns", "WHERE INTERIM_ID IN (" + INTERIMS_OF_ENTITY + ") ORDER BY DEFAULT_COLUMN_ID", iobjEntityId));
		writeRows("interimIndexes", "xa_interim_indexes", "interimIndex",
				rows("xa_interim_indexes", "WHERE INTERIM_ID IN (" + INTERIMS_OF_ENTITY + ") ORDER BY INTERIM_INDEX_ID", iobjEntityId));
		writeRows("interimSqlXrefMappings", "xa_sql_xref_mappings", "interimSqlXrefMapping",
				rows("xa_sql_xref_mappings", "WHERE INTERIM_ID IN (" + INTERIMS_OF_ENTITY + ") ORDER BY SQL_XREF_MAPPING_ID", iobjEntityId));
		writeRows("interimSqlParamMappings", "xa_sql_param_mapping", "interimSqlParamMapping",
				rows("xa_sql_param_mapping", "WHERE INTERIM_ID IN (" + INTERIMS_OF_ENTITY + ") ORDER BY SQL_PARAM_MAPPING_ID", iobjEntityId));

		// Entity tables are written row by row rather than through writeRows, so that nested
		// content can go between each row and its closing tag.
		List lobjEntityTables = rows("xa_entity_tables", "WHERE ENTITY_ID = ? ORDER BY ENTITY_TABLE_ID", iobjEntityId);
		writeHeader("entityTables", "xa_entity_tables");
		for (int i = 0; i < lobjEntityTables.size(); i++)
		{
			writeRow("entityTable", lobjEntityTables, i);
			if (gintComp == 3)
			{
				// the table's metadata is written inside the open entityTable element
				String metaTableId = ((Column[]) lobjEntityTables.get(i))[2].getValue();
				// Column 2 of the entity table row is read as the meta table id, and column 1 of
				// the first meta table row as the schema id; an empty result throws
				// IndexOutOfBoundsException, which the caller wraps.
				String schemaId = ((Column[]) getMetaTables(metaTableId).get(0))[1].getValue();
				// The metadata extractor gets the same writer bw, so its output lands inside the
				// open entityTable element.
				new AMEntityExtractor(bw, gobjLogger, gobjAMConn).extractMetaData(lstrProductFamilyVersionId, schemaId, applicationId);
			}
			fprintln("</entityTable>");
		}
		fprintln("</entityTables>");

		writeRows("parameters", "xa_entity_params", "parameter", rows("xa_entity_params", "WHERE ENTITY_ID = ? ORDER BY ENTITY_PARAM_ID", iobjEntityId));
		// Security types and step API parameters are selected through subqueries on their parent
		// table, so each table is written for all of the entity's parameters or steps at once,
		// ordered by its own id.
		writeRows("securityTypes", "xa_security_parameter_xref", "securityType",
				rows("xa_security_parameter_xref", "WHERE ENTITY_PARAM_ID IN (SELECT ENTITY_PARAM_ID FROM XA_ENTITY_PARAMS WHERE ENTITY_ID = ?) ORDER BY XREF_ID", iobjEntityId));
		writeRows("steps", "xa_entity_steps", "step", rows("xa_entity_steps", "WHERE ENTITY_ID = ? ORDER BY ENTITY_STEP_ID", iobjEntityId));
		writeRows("stepApiParams", "xa_entity_step_api_params", "stepApiParam",
				rows("xa_entity_step_api_params", "WHERE ENTITY_STEP_ID IN (SELECT ENTITY_STEP_ID FROM XA_ENTITY_STEPS WHERE ENTITY_ID = ?) ORDER BY ENTITY_STEP_API_ID", iobjEntityId));
		writeRows("externalCols", "xa_entity_table_ext_cols", "externalCol",
				rows("xa_entity_table_ext_cols", "WHERE ENTITY_ID = ? ORDER BY EXT_COL_ID", iobjEntityId));
		writeRows("externalColsParams", "xa_entity_table_ext_col_par", "externalColsParam",
				rows("xa_entity_table_ext_col_par", "WHERE EXT_COL_ID IN (SELECT EXT_COL_ID FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = ?) ORDER BY EXT_COL_PAR_ID", iobjEntityId));
		writeRows("additionalDrivingTables", "xa_entity_driving_tables_ext", "additionalDrivingTable",
				rows("xa_entity_driving_tables_ext", "WHERE ENTITY_ID = ? ORDER BY DRIVING_TABLE_EXT_ID", iobjEntityId));
	}

	/**
	 * The LOVs of the entity's parameters and the statements of its interims, each written once
	 * in an export.
	 */
	private void writeLovsAndStatements(BigDecimal iobjEntityId) throws Exception
	{
		// Filtering against lobjLovIds means an LOV shared by two entities of one export is
		// written only with the first; its tables and columns follow only for LOVs written here.
		List lobjNewLovIds = newIds(rows("xa_entity_params", "WHERE ENTITY_ID = ? AND LOV_ID IS NOT NULL", iobjEntityId), "lov_id", lobjLovIds);
		List lobjLovs = getLOVs(lobjNewLovIds);
		writeRows("lovs", "am_lovs", "lov", lobjLovs);
		List lobjLovTables = new ArrayList();
		List lobjLovColumns = new ArrayList();
		for (int i = 0; i < lobjLovs.size(); i++)
		{
			// Column 0 of each LOV row is taken as the id for the table and column lookups.
			String lstrLovId = ((Column[]) lobjLovs.get(i))[0].getValue();
			lobjLovTables.addAll(getLOVTables(lstrLovId));
			lobjLovColumns.addAll(getLOVColumns(lstrLovId));
		}
		writeRows("lovTables", "am_lov_tables", "lovTable", lobjLovTables);
		writeRows("lovColumns", "am_lov_columns", "lovColumn", lobjLovColumns);
		// Statement ids get the same once-per-export filtering, against lobjStatementIds.
		List lobjNewStatementIds = newIds(rows("xa_sql_xref_mappings", "WHERE INTERIM_ID IN (" + INTERIMS_OF_ENTITY + ") AND META_SQL_STATEMENT_ID IS NOT NULL", iobjEntityId),
				"meta_sql_statement_id", lobjStatementIds);
		writeRows("statements", "am_meta_sql_statements", "metaSqlStatement", getStatements(lobjNewStatementIds));
	}

	/**
	 * The values of a column that are not in iobjSeen yet; they are added to it.
	 */
	private List newIds(List iobjRows, String istrColumn, List iobjSeen)
	{
		// Example: with iobjSeen holding "5" and rows whose lov_id values are "5", "7", "7", the
		// result is ["7"] and iobjSeen becomes ["5", "7"].
		List<String> lobjIds = new ArrayList<String>();
		for (Object lobjRow : iobjRows)
		{
			for (Column lobjColumn : (Column[]) lobjRow)
			{
				// The column name must match exactly, case included; a value that is not a number
				// throws NumberFormatException in the BigDecimal step.
				if (lobjColumn.getName().equals(istrColumn) && !iobjSeen.contains(lobjColumn.getValue()))
				{
					iobjSeen.add(lobjColumn.getValue());
					// iobjSeen stores the raw value while the result gets the plain form, so
					// "1E+3" is returned as "1000".
					lobjIds.add(new BigDecimal(lobjColumn.getValue()).toPlainString());
				}
			}
		}
		return lobjIds;
	}

	private void writeFileArchiveRows(BigDecimal iobjEntityId) throws Exception
	{
		writeRows("entityRefTables", "xa_entity_ref_tables", "entityRefTable",
				rows("xa_entity_ref_tables", "WHERE ENTITY_ID = ? ORDER BY ENTITY_REF_ID", iobjEntityId));
		writeRows("entityConstraints", "xa_entity_constraints", "entityConstraint",
				rows("xa_entity_constraints", "WHERE ENTITY_ID = ? ORDER BY ENTITY_CONS_ID", iobjEntityId));
		// XML entity, parameter, lookup and display column rows are written only when the XML
		// extractor reports ILM as enabled.
		if (xmlExtractor.isIlmEnabled())
		{
			String lstrEntityId = iobjEntityId.toPlainString();
			writeRows("xmlEntities", "xml_entities", "xmlEntity", xmlExtractor.getXmlEntity(lstrEntityId));
			writeRows("xmlEntityParams", "xml_entity_params", "xmlEntityParam", xmlExtractor.getEntityParams(lstrEntityId));
			List lobjLookups = new ArrayList();
			// Lookups are gathered for every meta column of the entity's tables, and display
			// columns for every lookup, with column 0 as the id each time; both lists are complete
			// before either is written.
			List lobjColumns = rows("am_meta_columns", "WHERE META_TABLE_ID IN (SELECT META_TABLE_ID FROM XA_ENTITY_TABLES WHERE ENTITY_ID = ?) ORDER BY META_COLUMN_ID", iobjEntityId);
			for (int i = 0; i < lobjColumns.size(); i++)
			{
				lobjLookups.addAll(xmlExtractor.getXMLLkps(((Column[]) lobjColumns.get(i))[0].getValue()));
			}
			List lobjDisplayColumns = new ArrayList();
			for (int i = 0; i < lobjLookups.size(); i++)
			{
				lobjDisplayColumns.addAll(xmlExtractor.getXMLLDCs(((Column[]) lobjLookups.get(i))[0].getValue()));
			}
			writeRows("xmlLookups", "xml_lookups", "xmlLookup", lobjLookups);
			writeRows("xmlLookupDisplayColumns", "xml_lookup_display_columns", "xmlLookupDisplayColumn", lobjDisplayColumns);
		}
	}

	private List rows(String istrTable, String istrWhereClause, Object... iarrParams) throws Exception
	{
		// The table's base SELECT is joined directly to the where clause and passed to getEntries
		// together with iarrParams.
		return getEntries(ExportSQLLib.getStatement(istrTable) + istrWhereClause, iarrParams);
	}
}
