/*
 * Writes an XML export of chosen entities of one meta application: its product family, an optional
 * product family version, the meta application row, each entity with its tables, rules,
 * constraints and indexes, then the dimensions and the annotations of every exported row. The
 * public xaEntityUnload(appId, entities) opens the output, writes the nested headers and calls the
 * per-entity xaEntityUnload for each accepted id. Elements opened by writeHeader and by writeRow
 * with false are closed by the closing tags printed here, so the order of calls fixes the XML
 * nesting. As rows are written, their ids go into id lists and into lobjAnnotationTables, keyed by
 * table name; AMEntityExtractor uses that map at the end to fetch annotations. Each query helper
 * adds a WHERE or AND clause to a base statement from ExportSQLLib, and getEntries returns the
 * rows as Column arrays.
 */
package com.vallaza.metadata.exp.partition;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;
import com.vallaza.metadata.exp.AMEntityExtractor;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;
import com.vallaza.metadata.exp.xml.XMLEntityExtractor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds the export state for one run: the id lists and the table map fill up as rows are written,
 * so one instance serves one export.
 */
public class PartitionEntityExtractor extends AbstractExtractor
{
	/**
	 * Chooses which entity ids isEntityIdValid accepts. Values 1, 2 and 3 each have a rule; any
	 * other value rejects every id.
	 */
	protected int gintOrigin;
	/**
	 * When 3, the map of annotation tables from AMEntityExtractor is merged in, and metadata is
	 * extracted for each entity table.
	 */
	private int gintComponent;

	/**
	 * Maps a table name to the ids of its exported rows. writeRows appends to the list already
	 * stored for a table, so ids from several calls on the same table add up.
	 */
	private HashMap<String, List<?>> lobjAnnotationTables;
	private List<String> lobjPfIds = new ArrayList<String>();

	private List<String> lobjPFVIds = new ArrayList<String>();

	private List<String> lobjAppIds = new ArrayList<String>();

	private List<String> lobjXAAppIds = new ArrayList<String>();
	/**
	 * Gets the first column of each exported entity row and is stored under getEntitiesTableName()
	 * for the annotation lookup.
	 */
	protected ArrayList<String> lobjXAEntityIds = new ArrayList<String>();
	private List lobjInterimIds = new ArrayList();
	protected List lobjXTIds = new ArrayList();

	private ArrayList lobjEntityRefTblIds = new ArrayList();
	private List lobjEntityConsIds = new ArrayList();
	private ArrayList lobjRefIds = new ArrayList();
	private List<String> lobjEntityIds = new ArrayList<String>();
	private List lobjRefDisplayIds = new ArrayList();

	private List lobjXASchemaIds = new ArrayList();

	/**
	 * A copy of this list is stored under am_lov_tables before the annotations are fetched.
	 */
	protected List lobjLovIds = new ArrayList();
	protected List lobjStatementIds = new ArrayList();
	private List larrAPP = new ArrayList();
	private List<String> metaTableIds = new ArrayList<String>();

  /**
   * Built in the constructor with the same output directory, logger and connection as this
   * extractor.
   */
  protected XMLEntityExtractor xmlExtractor;

	protected String lobjSchemaId;
	protected String lstrProductFamilyVersionId;
	protected String applicationId;
	 protected boolean xmlArchiveEntity;
	 /**
	  * The path that openXMlEntityFile opens as a UTF-8 writer.
	  */
	 protected String xmlFileName;

	/**
	 * Create an instance of EntityExtractor
	 *
	 * @param istrFileDir
	 *          The target directory/file for output
	 * @param iobjLogger
	 *          A logger to record events during processing
	 * @param iobjAMConn
	 *          The database connection
	 */
	public PartitionEntityExtractor(String istrFileDir, AMLogging iobjLogger, int iintOrigin, int iintComponent,
			AMConnection iobjAMConn, boolean xmlArchiveEntity, String xmlFileName)
	{
		// The base class gets the output location, logger and connection that openFile, gobjLogger
		// and getEntries use.
		super(istrFileDir, iobjLogger, iobjAMConn);
		this.xmlArchiveEntity=xmlArchiveEntity;
		this.xmlFileName =xmlFileName;
		xmlExtractor =new XMLEntityExtractor(istrFileDir,iobjLogger,iobjAMConn);

		gintOrigin = iintOrigin;
		gintComponent = iintComponent;
		lobjAnnotationTables = new HashMap<String, List<?>>();
		lobjPfIds = new ArrayList<String>();
		lobjPFVIds = new ArrayList<String>();
		lobjAppIds = new ArrayList<String>();
		lobjXAAppIds = new ArrayList<String>();
		lobjXAEntityIds = new ArrayList<String>();
		lobjInterimIds = new ArrayList();
		lobjXASchemaIds = new ArrayList();
		lobjXTIds = new ArrayList();
		lobjEntityRefTblIds = new ArrayList();
		lobjEntityConsIds = new ArrayList();

	}
	
	/**
	 * Parses the id as a long, so a non-numeric id throws NumberFormatException. Origin 3 accepts
	 * every id. Origin 1 accepts positive ids outside 6000 to 9999, and origin 2 accepts ids from
	 * 6000 to 9999 or below zero. For example, 7000 fails under origin 1 and passes under origin
	 * 2; 0 fails under both.
	 */
	private boolean isEntityIdValid(String istrEntityId)
	{
		long entityId = Long.parseLong(istrEntityId);
		if(gintOrigin == 3) {
			return true;
		}
		if(gintOrigin == 1  && !(entityId >= 6000 && entityId <= 9999) && entityId > 0) {
			return true;
		}
		if(gintOrigin == 2 && ( (entityId > 5999 &&  entityId < 10000) || entityId < 0)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Write a group of records for each outer xml tag
	 *
	 * @param istrOuterTagName
	 * @param istrTableName
	 * @param istrTagName
	 * @param iobjData
	 */
	protected void writeRows(String istrOuterTagName, String istrTableName, String istrTagName, List iobjData)
	{

		// Writes the outer header, then each row as a complete element (true), adding its first
		// column to the id list of the table. With no data, only the header and the closing tag
		// appear, and the table still gets an entry, which may be empty.
		writeHeader(istrOuterTagName, istrTableName);
		ArrayList lobjIds = null;
		// Reuses the list stored for this table so earlier ids are kept.
		if (lobjAnnotationTables.containsKey(istrTableName))
		{
			lobjIds = (ArrayList) lobjAnnotationTables.get(istrTableName);
		}
		else
		{
			lobjIds = new ArrayList<String>();
		}
		for (int lintIndex = 0; lintIndex < iobjData.size(); lintIndex++)
		{
			Column[] larrRow = (Column[]) iobjData.get(lintIndex);
			lobjIds.add(larrRow[0].getValue());
			writeRow(istrTagName, larrRow, true);
		}

		// add id to list of tables for annotations
		lobjAnnotationTables.put(istrTableName, lobjIds);
		fprintln("</" + istrOuterTagName + ">");
	}

	/**
	 * Write a single record for a tag
	 *
	 * @param istrTagName
	 * @param iobjData
	 * @param iintIndex
	 */
	protected void writeRow(String istrTagName, List iobjData, int iintIndex)
	{
		// Checks the index first; a missing row writes nothing and only logs a warning, so the
		// caller goes on.
		if (iobjData.size() > iintIndex)
		{
			writeRow(istrTagName, (Column[]) iobjData.get(iintIndex), false);
		}
		else
		{
			gobjLogger.warn("Couldn't write row for " + istrTagName + ": data list doesn't have index " + iintIndex);
		}
	}



	/**
	 * Unload the provided entities of the given meta application
	 *
	 * @param istrApplicationId
	 *          The id of the parent application
	 * @return true if execution succeeded
	 */
	public boolean xaEntityUnload(String istrApplicationId, List<Long> entities)
	{
		// Returns false at once if openFile fails; then nothing is written and the locale is not
		// changed.
		if (openFile())
		{
			Locale defaultLocale = Locale.getDefault();
			// Sets US as the default locale for the whole export so that locale-dependent
			// formatting is the same on every host. The finally block puts the previous default
			// back.
			Locale.setDefault(Locale.US);
			try
			{
			       // Column 0 of this row is the meta application id and column 1 is the product
			       // family version id. If no row comes back, get(0) throws, and the catch below
			       // logs it and returns false.
			       ArrayList lobjXAApps = getAMMetaApplication(istrApplicationId);
        			lstrProductFamilyVersionId = ((Column[]) lobjXAApps.get(0))[1].getValue();
        			String metaAppId = ((Column[]) lobjXAApps.get(0))[0].getValue();;
				ArrayList larrPFV = null;
				// A version id of "0" means there is no version. The family id then stays "0" and
				// the version elements are skipped, both here and when closing.
				String lobjPfId = "0";
				if(!(lstrProductFamilyVersionId).equals("0")){
				    larrPFV  = getAMPFV(lstrProductFamilyVersionId);
						// Column 2 of the version row holds the product family id.
						lobjPfId = ((Column[]) larrPFV.get(0))[2].getValue();
				}
				lobjPfIds.add(lobjPfId);
				lobjPFVIds.add(lstrProductFamilyVersionId);
				lobjAppIds.add(istrApplicationId);

  ArrayList larrPF = getAMPF(lobjPfId);
  // The productFamily element opened here is closed only after all entities, just before the
  // annotations.
  writeHeader("productFamilies","am_product_family");
	                writeRow("productFamily", larrPF, 0);


				if(!(lstrProductFamilyVersionId).equals("0")){
				  writeHeader("productFamilyVersions","am_product_family_versions");
				  writeRow("productFamilyVersion", larrPFV, 0);
				}

				// Runs the same query again. The result sets applicationId, which the per-entity
				// export passes to metadata extraction, so this must come before the entity loop.
				larrAPP  = getAMMetaApplication(istrApplicationId);
					 					writeHeader("metaApplications","am_meta_applications");

	                  writeRow("metaApplication", larrAPP, 0);
				applicationId = ((Column[]) larrAPP.get(0))[0].getValue();

				Column[] larrXAAPPRow = (Column[]) lobjXAApps.get(0);
				lobjXAAppIds.add(larrXAAPPRow[0].getValue());

				HashMap larrXTRow = new HashMap();
				ArrayList larrXATRow = new ArrayList();
				// The element is named "entities", but the table comes from getEntitiesTableName,
				// so a subclass can change the table while the element name stays the same.
				writeHeader("entities", getEntitiesTableName());
				Iterator i = entities.iterator();
				while (i.hasNext()) {
				    String lstrEntityId = String.valueOf(i.next());
		            // Ids outside the range for gintOrigin are skipped without a log entry. Each
		            // accepted id gives one entity element per matching row.
		            if (isEntityIdValid(lstrEntityId)) {
		                  xaEntityUnload(lstrEntityId, metaAppId);
		            }
				}
				// Gets the full given list, so dimensions also cover ids that isEntityIdValid
				// rejected.
				writeEntitiesEnd(entities);
				fprintln("</entities>");
				fprintln("</metaApplication>");
					fprintln("</metaApplications>");
				// Shares this writer, so anything it writes goes into the same file at the current
				// position.
				AMEntityExtractor aex = new AMEntityExtractor(this.bw, this.gobjLogger,this.gobjAMConn);
				if (gintComponent == 3)
				{
					// Merged before the fixed entries below, so those entries replace any
					// same-named tables from this map.
					HashMap map = aex.getAnnotationTables();
		    	lobjAnnotationTables.putAll(map);
				}
				lobjAnnotationTables.put("am_product_family", lobjPfIds);
				lobjAnnotationTables.put("am_product_family_versions", lobjPFVIds);
					lobjAnnotationTables.put("am_meta_applications", lobjAppIds);
				lobjAnnotationTables.put("xa_applications", lobjXAAppIds);
				lobjAnnotationTables.put(getEntitiesTableName(), lobjXAEntityIds);
				lobjAnnotationTables.put("xp_entity_constraints", lobjEntityConsIds);
				lobjAnnotationTables.put("xa_tables", lobjXTIds);
				// Stores a copy, so later changes to lobjLovIds do not change this entry.
				lobjAnnotationTables.put("am_lov_tables", new ArrayList(lobjLovIds));
			// Closing tags follow the opening order in reverse: version first, then family.
			if(!(lstrProductFamilyVersionId).equals("0")){
				fprintln("</productFamilyVersion>");
				fprintln("</productFamilyVersions>");
			}
				fprintln("</productFamily>");
		   // Fetches annotations for every collected id and writes them inside productFamilies.
		   // writeRows also records their ids under am_annotations.
		   writeRows("annotations", "am_annotations", "annotation", aex.getAllAnnotations(lobjAnnotationTables));
		   fprintln("</productFamilies>");
				return true;
			}
			catch (Exception leException)
			{
				// Any failure in the steps above ends here. Output written before the failure
				// stays in the file.
				gobjLogger.error("Export of entities for XA_APPLICATION with id = " + istrApplicationId + " failed: "
						+ leException.getMessage());
				return false;
			}
			finally
			{
				// Runs on success and on failure: closes the output and the statements, then
				// restores the locale saved above.
				closeFile();
				// close the statements.
				closeStatement();
				Locale.setDefault(defaultLocale);
			}
		}
		else
		{
			return false;
		}

	}
	/**
	 * The table of the entity rows that this export writes.
	 */
	protected String getEntitiesTableName()
	{
		// The name also keys the entity ids in lobjAnnotationTables, so a subclass override
		// changes both.
		return "xp_entities";
	}

	/**
	 * Writes what follows the entity rows inside the entities element: the dimensions of the
	 * exported entities.
	 */
	protected void writeEntitiesEnd(List<Long> entities)
	{
				// Joins the ids with commas; for example, [5, 12, 40] becomes "5,12,40", and count
				// only detects the first element. An empty list gives "", which makes
				// toNumericIdList throw inside xpDimensionUnload, so the dimensions element comes
				// out empty.
				writeHeader("dimensions","xp_dimensions");
                StringBuffer commaSepEntityIds = new StringBuffer();
                int count = 1;
                for (Long entityId : entities) {
                	 if(count>1) {
                		 commaSepEntityIds.append(",");
                	 }
                	 commaSepEntityIds.append(entityId.toString());
                	 count++;                	 
                }
                xpDimensionUnload(commaSepEntityIds.toString());// Only extracts dimensions for the entities being extracted
                fprintln("</dimensions>");		
	}

	/**
	 * For each dimension row it opens an xpdimension element, writes its parameters through
	 * writeRows (which records their ids under xp_dimension_parameters) and closes it. On any
	 * exception it returns false, and dimensions already written stay.
	 */
	public boolean xpDimensionUnload(String commaSepEntityIds){
		try{
			List<?> larrXPDimensions = getXPDimensions(commaSepEntityIds);
			for(int intDimIndex = 0; intDimIndex< larrXPDimensions.size();intDimIndex++){
				String lstrDimId = ((Column[]) larrXPDimensions.get(intDimIndex))[0].getValue();
				Column[] larrDimRow = (Column[]) larrXPDimensions.get(intDimIndex);
	                        writeRow("xpdimension", larrDimRow, false);
	                        writeRows("xpdimensionParams", "xp_dimension_parameters", "xpdimensionParam",getXPDimensionParams(lstrDimId));
	                        fprintln("</xpdimension>");
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}



	/**
	 * Needs lstrProductFamilyVersionId and applicationId to be set by the caller first, since
	 * metadata extraction uses them. Each matching entity row is written with its tables and its
	 * child collections, and its id is recorded in lobjXAEntityIds.
	 */
	public boolean xaEntityUnload(String entityId, String metaAppId)
	{
		  try
			{
				List<?> lobjXAEntities = getXPEntitiesNew(entityId);
				for (int intXEIndex = 0; intXEIndex < lobjXAEntities.size(); intXEIndex++)
				{
					String lstrEntityId = ((Column[]) lobjXAEntities.get(intXEIndex))[0].getValue();
					lobjXAEntityIds.add(lstrEntityId);
					Column[] larrEntityRow = (Column[]) lobjXAEntities.get(intXEIndex);

					writeRow("entity", larrEntityRow, false);
					// export entity child tables:
					ArrayList larrEntityTables = getXPEntityTables(lstrEntityId);
                                        writeHeader("entityTables","xp_entity_tables");
					for (int intEntityIndex = 0; intEntityIndex < larrEntityTables.size(); intEntityIndex++)
					{
						// Column 2 of an entity table row is its meta table id; column 0 is its
						// own id.
						String metaTableId = ((Column[]) larrEntityTables.get(intEntityIndex))[2].getValue();
						String entityTableId = ((Column[]) larrEntityTables.get(intEntityIndex))[0].getValue();
					       lobjEntityIds.add(entityTableId);
					    	 writeRow("entityTable", larrEntityTables, intEntityIndex);

		

                                                ArrayList larrMetaTable = getMetaTables(metaTableId);
                                                 // Column 1 of the meta table row is the schema id.
                                                 // If no meta table is found, get(0) throws, and the
                                                 // catch returns false.
                                                 lobjSchemaId = ((Column[]) larrMetaTable.get(0))[1].getValue();

		        				// A new extractor per entity table, writing through the shared
		        				// writer. Its output therefore lands inside the current
		        				// entityTable element, before its closing tag.
		        				AMEntityExtractor aex = new AMEntityExtractor(this.bw, this.gobjLogger,this.gobjAMConn);
							if (gintComponent == 3)
							{	
	        				 	        aex.extractMetaData( lstrProductFamilyVersionId,lobjSchemaId, applicationId);
							}

							ArrayList lobjRefCols = null;
					                fprintln("</entityTable>");
					}
					fprintln( "</entityTables>");

					// export entity tables children
					writeRows("businessRules", "xp_entity_business_rules", "businessRule", getXPBusinessRules(lstrEntityId));
					writeRows("entityConstraints", "xp_entity_constraints", "entityConstraint", getXPEntityConstraints(lstrEntityId));
					writeRows("entityDimensions", "xp_entity_dimension_rules", "entityDimension", getXPEntityDimension(lstrEntityId));
					writeRows("additionalDrivingTables", "xp_entity_driving_tables_ext", "additionalDrivingTable", getXPDrivingTables(lstrEntityId));
					writeRows("entityOptimizationIndexes", "xp_entity_optimization_idx", "entityOptimizationIndexes", getXPOptimizationIndexes(lstrEntityId));

                                      fprintln("</entity>");
					
				}
			}catch(Exception e)
			      {
			                e.printStackTrace();
			                return false;
			      }
			return true;
	}



	/**
	 * Get a list of am_meta_sql_statements matching provided ids
	 *
	 * @param iobjStatementIds
	 * @return
	 * @throws Exception
	 */
	protected ArrayList getStatements(Collection iobjStatementIds) throws Exception
	{
		// bypass db call if there are no ids
		if(iobjStatementIds.size() == 0)
		{
			return new ArrayList();
		}
		// Joins the ids into one IN list; for example, ["3","8"] gives "IN (3,8)". Each element is
		// cast to String, so other types throw ClassCastException.
		String lstrStmtIds = "";
		Iterator lobjStmtIds = iobjStatementIds.iterator();
		while(lobjStmtIds.hasNext())
		{
			if(lstrStmtIds.length() > 0)
				lstrStmtIds += ",";
			lstrStmtIds += (String) lobjStmtIds.next();
		}
		String lstrSql = ExportSQLLib.getStatement("am_meta_sql_statements") + "WHERE META_SQL_STATEMENT_ID IN ("
				+ lstrStmtIds + ")";
		return getEntries(lstrSql);
	}

	/**
	 * Get a list of am_lovs matching provided ids
	 *
	 * @param iobjLovIds
	 * @return
	 * @throws Exception
	 */
	protected ArrayList getLOVs(Collection iobjLovIds) throws Exception
	{
		// bypass db call if there are no ids
		if(iobjLovIds.size() == 0)
		{
			return new ArrayList();
		}
		// Same joining as getStatements, keyed on BASE_LOV_ID.
		String lstrLovIds = "";
		Iterator lobjLovIds = iobjLovIds.iterator();
		while(lobjLovIds.hasNext())
		{
			if(lstrLovIds.length() > 0)
				lstrLovIds += ",";
			lstrLovIds += (String) lobjLovIds.next();
		}
		String lstrSql = ExportSQLLib.getStatement("am_lovs") + "WHERE BASE_LOV_ID IN (" + lstrLovIds + ")";
		return getEntries(lstrSql);
	}

	/**
	 * Get an array of LOV columns associated with an LOV
	 *
	 * @param istrLovId
	 * @return
	 * @throws Exception
	 */
	protected ArrayList getLOVColumns(String istrLovId) throws Exception
	{
		// The filter uses the alias alc, so it relies on the base am_lov_columns statement
		// defining that alias.
		String lstrSql = ExportSQLLib.getStatement("am_lov_columns") + " where alc.LOV_ID = " + istrLovId;
		return getEntries(lstrSql);
	}

	/**
	 * Get an array of lov tables associated with an LOV
	 *
	 * @param istrLovId
	 * @return
	 * @throws Exception
	 */
	protected ArrayList getLOVTables(String istrLovId) throws Exception
	{
		String lstrSql = ExportSQLLib.getStatement("am_lov_tables") + " WHERE alt.LOV_ID = " + istrLovId;
		return getEntries(lstrSql);
	}

        /**
         * Returns the schema's tables that are linked to any of the given entities, ordered by
         * table id. An empty id list returns an empty list without a query.
         */
        private ArrayList getXATables(String istrSchemaId,ArrayList iobjEntityIds) throws Exception
        {
		//bypass db call if there are no entity ids
		if(iobjEntityIds.size() == 0)
		{
			return new ArrayList();
		}

		//flatten entity ids
		String lstrEntityIds = "";
		Iterator lobjEntityIds = iobjEntityIds.iterator();
		while(lobjEntityIds.hasNext())
		{
			// An empty result string marks the first element, so no comma is put before it.
			if(lstrEntityIds.equals(""))
			{
				lstrEntityIds += (String) lobjEntityIds.next();
			}
			else
			{
				lstrEntityIds += ("," + (String) lobjEntityIds.next());
			}
		}

                String lstrSql = ExportSQLLib.getStatement("xa_tables") + " WHERE xt.SCHEMA_ID = " + istrSchemaId + " AND xet.table_id = xt.table_id " +
                                 " AND xet.entity_id IN (" + lstrEntityIds + ") "+" order by xt.table_id";
                 return  getEntries(lstrSql);
        }
        private ArrayList getXASchemas(String istrSchemaId) throws Exception
        {
                String lstrSql =ExportSQLLib.getStatement("xa_schemas")+" WHERE xs.SCHEMA_id = " + istrSchemaId +" order by schema_id";
                return getEntries(lstrSql);
        }

        /**
         * Finds schemas by joining entity tables, tables, schemas, entities and applications,
         * limited to the given entities in one application.
         */
        private ArrayList getSchemas(String istrAppId,ArrayList iobjEntityIds) throws Exception
        {
		//bypass db call if there are no entity ids
		if(iobjEntityIds.size() == 0)
		{
			return new ArrayList();
		}

		//flatten entity ids
		String lstrEntityIds = "";
		Iterator lobjEntityIds = iobjEntityIds.iterator();
		while(lobjEntityIds.hasNext())
		{
			if(lstrEntityIds.equals(""))
			{
				lstrEntityIds += (String) lobjEntityIds.next();
			}
			else
			{
				lstrEntityIds += ("," + (String) lobjEntityIds.next());
			}
		}

                String lstrSql = ExportSQLLib.getStatement("xa_schema_id") + " WHERE xet.table_id = xt.table_id "+
                                 "AND xt.schema_id = xs.schema_id "+
                                 "AND xet.entity_id = xe.entity_id "+
                                 "AND xet.entity_id IN (" + lstrEntityIds + ") " +
                                 "AND xe.application_id = xa.application_id "+
                                 "AND xa.application_id  = "+ istrAppId;
                 return  getEntries(lstrSql);
        }



	/**
	 * Get a list of constraints associated with an entity
	 *
	 * @param istrEntityId
	 * @return
	 * @throws Exception
	 */
	     private ArrayList getXPEntityConstraints(String istrEntityId) throws Exception
	     {
	             // Returns the constraints in entity_cons_id order and also prints the SQL to
	             // standard output.
	             String lstrSql = ExportSQLLib.getStatement("xp_entity_constraints")+" WHERE xec.ENTITY_ID = " + istrEntityId +" order by entity_cons_id";
		System.out.println("Constraint sql:"+lstrSql);
	   return getEntries(lstrSql);
	  }

      private ArrayList getXPEntityTables(String istrEntityId) throws Exception
      {
              String lstrSql = ExportSQLLib.getStatement("xp_entity_tables")+" WHERE xet.ENTITY_ID = " + istrEntityId+" order by entity_table_id";
           return getEntries(lstrSql);
      }

      private List getXPDrivingTables(String istrEntityId) throws Exception
      {
              String lstrSql = ExportSQLLib.getStatement("xp_entity_driving_tables_ext")+" WHERE ENTITY_ID = " + istrEntityId+" order by driving_table_ext_id";
           return getEntries(lstrSql);
      }

       private List getXPBusinessRules(String istrEntityId) throws Exception
       {
                String lstrSql = ExportSQLLib.getStatement("xp_entity_business_rules")+" WHERE ENTITY_ID = " + istrEntityId+" order by driving_business_rule_id";
             return  getEntries(lstrSql);
       }

       private List getXPEntityDimension(String istrEntityId) throws Exception
       {
               String lstrSql = ExportSQLLib.getStatement("xp_entity_dimension_rules")+" WHERE ENTITY_ID = " + istrEntityId+" order by driving_dimension_rule_id";
            return getEntries(lstrSql);
       }

       private List getXPOptimizationIndexes(String istrEntityId) throws Exception
       {
               String lstrSql = ExportSQLLib.getStatement("xp_entity_optimization_idx")+" WHERE ENTITY_ID = " + istrEntityId+" order by ENTITY_INDEX_ID";
           return getEntries(lstrSql);
        }

        private List getXPDimensions(String istrEntityIdsCommaSeparated) throws Exception
         {
                 // Appends with AND, so the base xp_dimensions statement must already end in a
                 // WHERE clause. The ids are first normalized by toNumericIdList.
                 String lstrSql = ExportSQLLib.getStatement("xp_dimensions")+" AND ENTITY_ID in (" + toNumericIdList(istrEntityIdsCommaSeparated) +") order by DIMENSION_ID";
         return getEntries(lstrSql);
          }

        private List getXPDimensionParams(String istrDimId) throws Exception
         {
                 // Also appends with AND to a base statement that already has a WHERE clause;
                 // parameters are ordered by PARAMETER_ID.
                 String lstrSql = ExportSQLLib.getStatement("xp_dimension_parameters")+" AND  XDP.DIMENSION_ID = " + istrDimId+" order by PARAMETER_ID";
         return getEntries(lstrSql);
          }
	/**
	 * Get an array of the xp_entities belonging to an application
	 *
	 * @param istrAppId
	 *          The desired application
	 * @return
	 * @throws Exception
	 */
	private ArrayList getXPEntities(String istrAppId) throws Exception
	{
		String lstrSql = ExportSQLLib.getStatement("xp_entities") + " WHERE xe.application_id = "+ istrAppId+ " order by entity_id";
		return getEntries(lstrSql);
	}

	private ArrayList getXAApps(String istrApplicationId) throws Exception
	{
		String lstrSql = ExportSQLLib.getStatement("xa_applications") + " WHERE xa.application_id = "
				+ istrApplicationId;
		return getEntries(lstrSql);
	}

	private ArrayList getAMMetaApplication(String istrXaAppId) throws Exception
	{
          // Trims and parses the id before building the SQL. For example, " 42 " becomes 42; a
          // non-numeric id throws before any query.
          String lstrSql = ExportSQLLib.getStatement("am_meta_applications") + " WHERE " + "ama.META_APPLICATION_ID = " + Long.parseLong(istrXaAppId.trim());
		return getEntries(lstrSql);
	}

	private ArrayList getAMMetaApplicationTable(String metaAppId) throws Exception
	{
		String lstrSql = ExportSQLLib.getStatement("am_meta_application_tables") + " WHERE " + "META_APPLICATION_ID = " + metaAppId;
		return getEntries(lstrSql);
	}

	protected ArrayList getMetaTables(String metaTableId) throws Exception
	{
		String lstrSql = ExportSQLLib.getStatement("am_meta_tables") + " WHERE " + "META_TABLE_ID = " + metaTableId;
		return getEntries(lstrSql);
	}

	private ArrayList getAMPFV(String istrPfvId) throws Exception
	{
				String lstrSql = ExportSQLLib.getStatement("am_product_family_versions")+" WHERE " + "PRODUCT_FAMILY_VERSION_ID = " + istrPfvId;
		return getEntries(lstrSql);
	}

  private ArrayList getAMPF(String istrPfId) throws Exception
  {
    String lstrSql = ExportSQLLib.getStatement("am_product_family")+" WHERE " + "PRODUCT_FAMILY_ID = " + istrPfId;
    return getEntries(lstrSql);
  }

  private ArrayList getXPEntitiesNew(String entityId) throws Exception
  {
    // Parses the entity id the same way, so only a numeric value reaches the SQL.
    String lstrSql = ExportSQLLib.getStatement("xp_entities")+" where " + "entity_id = " + Long.parseLong(entityId.trim());
    return getEntries(lstrSql);
  }

  /**
   * Rebuilds the list from parsed longs; for example, "5, 12" becomes "5,12". An empty or
   * non-numeric part throws NumberFormatException.
   */
  private static String toNumericIdList(String istrIds)
  {
    StringBuilder lobjIds = new StringBuilder();
    for (String lstrPart : istrIds.split(","))
    {
      if (lobjIds.length() > 0)
        lobjIds.append(",");
      lobjIds.append(Long.parseLong(lstrPart.trim()));
    }
    return lobjIds.toString();
  }


	/**
	 * Open the file and write the header
	 *
	 * @return true if operation succeeds
	 */
	protected boolean openXMlEntityFile()
	{
		try
		{
			// Points bw at xmlFileName as UTF-8, so later fprintln calls write there, then writes
			// two comment lines carrying the current year and timestamp.
			bw = new OutputStreamWriter(new FileOutputStream(xmlFileName), "UTF-8");
			Date curDate = new Date();

			fprintln("<!-- (c) Copyright " + AMUtil.getFormattedDate("yyyy", curDate) + " Example Software, Inc. All rights reserved. -->");
			fprintln("<!-- File Created " + AMUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", curDate) + " -->");

			return true;
		}
		catch (IOException ioeFileException)
		{
			// Open or write errors are logged and give false; bw may already refer to the new
			// stream.
			gobjLogger.error("error opening file < " + gstrFileDir + " >: " + ioeFileException.getMessage());
			return false;
		}
		catch (Exception leException)
		{
			gobjLogger.error("error writing header to file < " + gstrFileDir + " >: " + leException.getMessage());
			return false;
		}
	}


}
