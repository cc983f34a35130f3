package com.vallaza.visualization.schema.xml;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityRefTable;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.visualization.schema.elements.Column;
import com.vallaza.visualization.schema.elements.Joiner;
import com.vallaza.visualization.schema.elements.Table;
import com.valmeto.jasper.dao.PublishEntityDAO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * The SchemaXMLBuilder class generates the XML and serialises it to the save location
 * 
 * 
 *
 */
public class SchemaXMLBuilder {

	// Connection used to read the repository metadata
	protected AMConnection amConnection;

	protected int homePlatformId = 1;

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	// This is the prefix used for datasources
	private static final String DEFAULT_DS_PARENT = "/organizations/organization_1/datasources";

	private static final String DEFAULT_SCHEMA_NAME = "dbo";
	/** entity id for which schema is to be generated*/
	private long entityId;

	/** entity name for which schema is to be generated*/
	private String entityName;

	/** data source id (path) for which schema is to be generated*/
	private String dataSourceId;

	/** data source name for which schema is to be generated*/
	private String dataSourceName;

	//flag for checking the entity has joiners
	private boolean hasJoiners;

	// This contains all the joiners this entity has
	private List<Joiner> joinersForEntity;

	private PublishEntityDAO publishEntityDao;

	private ArcEntity arcEntity;

	private String saveLocation;

	private boolean supportSourceStructure;

	private JdbcTable joinerRootJdbcTable;

	/**
	 * getResources fills this list and nothing in this class clears it. Tables from earlier build
	 * calls on the same instance stay in the join.
	 */
	private List<JdbcTable> joinedTablesList = new ArrayList<JdbcTable>();

	/**
	 * This method generate the XML file for entity based on driving table and its child tables
	 * @param entityId the entityId
	 * @param entityName the name of the entity for which xml has to be generated 
	 * @param dataSourceId the data source
	 * @param amJdbc for template connection provider
	 * @param saveLocation the file location where xml is to be saved 
	 * @return
	 * @throws Exception
	 */
	public String build(long entityId, String entityName, String dataSourceId, AMConnection amJdbc, ArcEntity arcEntity, String saveLocation, int repId) throws Exception {

		this.entityId = entityId;
		this.dataSourceName = replaceSpecialCharacters(dataSourceId);
		// For example, "My DS" gives "/organizations/organization_1/datasources/My_DS".
		this.dataSourceId = DEFAULT_DS_PARENT + "/" + replaceSpecialCharacters(dataSourceId);
		this.amConnection = amJdbc;
		this.entityName = entityName;
		this.arcEntity = arcEntity;
		this.saveLocation = saveLocation;
		// This needs amConnection, so it must run after amConnection is assigned above.
		this.supportSourceStructure = isSourceStructureSupported(repId);
		String domainXML = null;

		domainXML = generateSchemaXML();

		return domainXML;
	}

	/**
	 * it checks whether source structure support is enabled on the datasource for schema generation
	 * @param repId
	 * @return
	 * @throws Exception
	 */
	private boolean isSourceStructureSupported(int repId) throws Exception {		
		PreparedStatement pstmt = null;
		ResultSet rs = null;		
		boolean isSupported = false;
		try {			

			// Only the statement and the result set are closed here. The connection stays with
			// amConnection.
			Connection connection = amConnection.getConnection();				
			pstmt = connection.prepareStatement("SELECT ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE ATTR_ID=1344 AND REP_ID = ?");
			pstmt.setInt(1, repId);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String checkBoxVal =rs.getString("ATTR_VALUE");
				// Any row holding "Y", in either case, turns support on. Other values and missing
				// rows leave it off.
				if (checkBoxVal!=null && checkBoxVal.length()>0 && "Y".equalsIgnoreCase(checkBoxVal)) {
					isSupported =  true;
				}
			}

		} catch (Exception ex) {			
			throw ex;			
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}			

		}
		return isSupported;
	}

	/**
	 * The generateSchemaXML() method generates the xml content as an input of auto generation of Schema method
	 * @return
	 * @throws Exception
	 */
	private String generateSchemaXML() throws Exception {

		Schema schema = new Schema();
		schema.setVersion("1.0");
		schema.setXmlns("http://www.jaspersoft.com/2007/SL/XMLSchema");

		joinersForEntity = getJoinersForEntity(entityId);
		// getResources reads hasJoiners, so the joiners must be loaded first. getJoinersForEntity
		// returns a list even when it is empty, and never null, so every entity gets the
		// "entity_join" resource that all item groups name.
		hasJoiners = joinersForEntity != null;

		Resources resources = getResources();		
		schema.setResources(resources);

		ItemGroups igs = new ItemGroups();
		// Item groups are built from the table resources, so they must come after getResources.
		igs.setItemGroups(getItemgroups(resources));
		schema.setItemGroups(igs);

		return serializeResource(schema);

	}

	/**
	 * This method gets the reference joiners between the tables of the entityId passed
	 * @param entityId
	 * @return
	 * @throws Exception
	 */
	private List<Joiner> getJoinersForEntity(long entityId) throws Exception
	{

		// This list is returned even when the query fails, because exceptions below are printed
		// rather than thrown. Callers then get the rows read so far, or an empty list.
		List<Joiner> joiner = new ArrayList<Joiner>();	
		PreparedStatement pstmt = null;
		ResultSet joinerRs = null;

		try {

			Connection connection = amConnection.getConnection();				
			pstmt = connection.prepareStatement("SELECT AMC.OWNER, AMC.META_TABLE_NAME, AMC.R_TABLE_NAME, AMC.R_CONCAT_CONS_COLS, AMC.CONCAT_CONS_COLS "
					+ "FROM XA_ENTITY_CONSTRAINTS XAC, AM_META_CONSTRAINTS AMC, AM_META_TABLES AMT,XA_ENTITY_TABLES XAT "
					+ "WHERE XAC.ENTITY_ID=XAT.ENTITY_ID AND XAT.META_TABLE_ID=AMT.META_TABLE_ID AND AMC.META_TABLE_ID=AMT.META_TABLE_ID AND XAC.ENTITY_ID = ? AND "
					+ "XAC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID  "
					+ "  AND  AMC.META_CONSTRAINT_TYPE = 'R'");

			pstmt.setLong(1, entityId);
			joinerRs = pstmt.executeQuery();

			while(joinerRs.next()){

				// The child and the parent both take the owner from column 1, so a joiner always
				// links two tables of the same owner.
				Table child = new Table(joinerRs.getString(1));
				child.setName(joinerRs.getString(2));

				Table parent = new Table(joinerRs.getString(1));
				parent.setName(joinerRs.getString(3));

				Column parCol = new Column();
				// The constraint columns come as one string joined by '#', and only the first one
				// is kept. For example, "ORDER_ID#LINE_NO" becomes "ORDER_ID", so a multi-column
				// key joins on its first column only.
				parCol.setName(joinerRs.getString(4).split("#")[0]);
				Column chCol = new Column();
				chCol.setName(joinerRs.getString(5).split("#")[0]);

				Joiner ref = new Joiner();
				ref.setParentTable(parent);
				ref.setChildTable(child);
				ref.addParentConstraint(parCol);
				ref.addChildConstraint(chCol);
				joiner.add(ref);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(joinerRs != null){
				joinerRs.close();
			}if(pstmt != null)
			{
				pstmt.close();
			}
		}

		return joiner;
	}

	/**
	 * This method builds the item groups for the tables for which schema is to be generated
	 * @param resources
	 * @return
	 */
	private List<ItemGroup> getItemgroups(Resources resources) {
		List<JdbcTable> jdbcTables = resources.getJdbcTable();
		List<ItemGroup> itemsGroups = new ArrayList<ItemGroup>();

		for (JdbcTable jdbcTable : jdbcTables) {
			// Only the join resource carries a joined data set list, so every plain table gets an
			// item group and the join resource does not.
			if (jdbcTable.getJoinedDataSetList() == null) {
				ItemGroup ig = new ItemGroup();
				ig.setDescription(jdbcTable.getId());
				ig.setId(jdbcTable.getId());
				ig.setResourceId("entity_join");

				List<Item> items = new ArrayList<Item>();

				List<Field> fieldList = jdbcTable.getFieldList().getFields();

				for (Field field : fieldList) {
					Item item = new Item();
					item.setDescription(field.getId());
					item.setId(replaceSpecialCharacters(jdbcTable.getTableName())+"_" + field.getId());
					item.setLabel(field.getId());
					// This has the form "entity_join.<tableId>.<fieldId>". It must match the field
					// ids that createJoinTree builds as "<tableId>.<fieldId>" inside the
					// "entity_join" resource.
					item.setResourceId(ig.getResourceId() + "." + ig.getId()	+ "." + field.getId());

					items.add(item);
				}

				Items its = new Items();
				its.setItems(items);
				ig.setItems(its);
				itemsGroups.add(ig);

			}
		}

		return itemsGroups;

	}

	public String replaceSpecialCharacters(String label){
		// Each run of characters other than letters, digits and '/' becomes one underscore, along
		// with any whitespace after it. For example, "Sales DB-01" becomes "Sales_DB_01". Slashes
		// are kept, so path segments survive. A null label throws.
		return label.replaceAll("[^a-zA-Z0-9/]+\\s*", "_");
	}


	/**
	 * This method creates resources for entity based on drving table and its child tables
	 * @return
	 * @throws Exception
	 */
	private Resources getResources() throws Exception {

		List<com.vallaza.metastudio.model.am.Table> tablesForEntity = (List) arcEntity.getAllEntityTables();
		List<JdbcTable> jdbcTables  = new ArrayList<JdbcTable>();
		boolean isDrivingTable = false;

		for (com.vallaza.metastudio.model.am.Table table : tablesForEntity) {
			ArcEntityTable entityTbl = table.getEntityTbl();
			if(entityTbl.getMetaTable().getId().equals(arcEntity.getEntityDrivingTableId()))
			{
				isDrivingTable = true;
			}
			else
			{
				isDrivingTable = false;
			}
			JdbcTable jdbcTable = new JdbcTable();
			jdbcTable.setDatasourceId(dataSourceId);
			// The id always uses the table's own schema name, even when the table name below falls
			// back to the default schema. For example, schema "sales" and table "Orders" give the
			// id "sales_Orders" but the table name "dbo.Orders".
			jdbcTable.setId(replaceSpecialCharacters(entityTbl.getSchemaName() + "_" +entityTbl.getName()));
			//Verify source structure support for schema generation
			if (supportSourceStructure) {
				jdbcTable.setTableName(entityTbl.getSchemaName() + "." +entityTbl.getName());
			} else {
				jdbcTable.setTableName(DEFAULT_SCHEMA_NAME + "." +entityTbl.getName());
			}

			PreparedStatement pStmtForDataRepCol = null; 
			ResultSet rsForColumn = null;
			Column columnBean;	

			List<Column> columns = new ArrayList<Column>();

			try{

				Connection connection = amConnection.getConnection();				
				pStmtForDataRepCol = connection.prepareStatement("SELECT DATA_TYPE,META_COLUMN_NAME from AM_REP_TABLE_COLUMNS where meta_table_id= ?");	
				pStmtForDataRepCol.setLong(1, entityTbl.getMetaTable().getId());

				rsForColumn = pStmtForDataRepCol.executeQuery();

				while(rsForColumn.next())
				{
					String dataType = rsForColumn.getString("DATA_TYPE");
					columnBean = new Column();	
					columnBean.setColumnType(dataType);				
					columnBean.setName(rsForColumn.getString("META_COLUMN_NAME"));
					columnBean.setJavaType(getJavaType(dataType));
					columns.add(columnBean);	


				}
			} catch(SQLException se)
			{
				throw se;
			}
			finally
			{
				if(rsForColumn != null){
					rsForColumn.close();
				}if(pStmtForDataRepCol != null)
				{
					pStmtForDataRepCol.close();
				}
			}

			List<Field> fields = new ArrayList<Field>(columns.size());


			for (Column col : columns) {
				Field field = new Field();
				field.setId(replaceSpecialCharacters(col.getName()));

				field.setType(col.getJavaType());

				fields.add(field);
			}


			FieldList fieldList = new FieldList();
			fieldList.setFields(fields);
			jdbcTable.setFieldList(fieldList);
			if(hasJoiners)
			{
				if(isDrivingTable)
				{
					joinerRootJdbcTable = jdbcTable;
				}

				joinedTablesList.add(jdbcTable);
			}

			jdbcTables.add(jdbcTable);
		}
		
		
		//add the reference tables to schema
		
		if (arcEntity.getEntityRefTables() != null) {
			isDrivingTable = false;

			for (ArcEntityRefTable refTable : arcEntity.getEntityRefTables()) {
				JdbcTable jdbcTable = new JdbcTable();
				// Reference tables always use the default schema, so both branches below give the
				// same table name.
				String refTableSchemaName = DEFAULT_SCHEMA_NAME;
				
				jdbcTable.setDatasourceId(dataSourceId);
				jdbcTable.setId(replaceSpecialCharacters(refTableSchemaName + "_" + refTable.getName()));
				
				//Verify source structure support for schema generation
				if (supportSourceStructure) {					
					jdbcTable.setTableName(refTableSchemaName + "." + refTable.getName());
				} else {
					jdbcTable.setTableName(DEFAULT_SCHEMA_NAME + "." + refTable.getName());
				}

				PreparedStatement pStmtForDataRepCol = null; 
				ResultSet rsForColumn = null;
				Column columnBean;	

				List<Column> columns = new ArrayList<Column>();

				try{

					Connection connection = amConnection.getConnection();				
					pStmtForDataRepCol = connection.prepareStatement("SELECT DATA_TYPE,META_COLUMN_NAME from AM_REP_TABLE_COLUMNS where meta_table_id= ?");	
					pStmtForDataRepCol.setLong(1, refTable.getMetaTableId());

					rsForColumn = pStmtForDataRepCol.executeQuery();

					while(rsForColumn.next())
					{
						String dataType = rsForColumn.getString("DATA_TYPE");
						columnBean = new Column();	
						columnBean.setColumnType(dataType);				
						columnBean.setName(rsForColumn.getString("META_COLUMN_NAME"));
						columnBean.setJavaType(getJavaType(dataType));
						columns.add(columnBean);	


					}
				} catch(SQLException se)
				{
					throw se;
				}
				finally
				{
					if(rsForColumn != null){
						rsForColumn.close();
					}if(pStmtForDataRepCol != null)
					{
						pStmtForDataRepCol.close();
					}
				}

				List<Field> fields = new ArrayList<Field>(columns.size());


				for (Column col : columns) {
					Field field = new Field();
					field.setId(replaceSpecialCharacters(col.getName()));

					field.setType(col.getJavaType());

					fields.add(field);
				}


				FieldList fieldList = new FieldList();
				fieldList.setFields(fields);
				jdbcTable.setFieldList(fieldList);
				if(hasJoiners)
				{
					if(isDrivingTable)
					{
						joinerRootJdbcTable = jdbcTable;
					}

					joinedTablesList.add(jdbcTable);
				}

				jdbcTables.add(jdbcTable);
			}
		}

		Resources resources = new Resources();
		resources.setJdbcTable(jdbcTables);		
		
		if(hasJoiners)
		{
			// The join resource is added after every table has been processed, so createJoinTree
			// sees the full joinedTablesList.
			resources.getJdbcTable().add(createJoinTree());
		}

		return resources;
	}

	/**
	 * This method return the java type for the database type passed as parameter
	 * @param dataType
	 * @return
	 */
	private static String getJavaType(final String dataType) {

		Map<String, String> dbToJavaTypeMap = new HashMap<String, String>();
		dbToJavaTypeMap.put("BIT", "java.lang.Boolean");
		dbToJavaTypeMap.put("TINYINT", "java.lang.Byte");
		dbToJavaTypeMap.put("SMALLINT", "java.lang.Short");
		dbToJavaTypeMap.put("INTEGER", "java.lang.Integer");
		dbToJavaTypeMap.put("INT", "java.lang.Integer");
		dbToJavaTypeMap.put("DECIMAL", "java.math.BigDecimal");
		dbToJavaTypeMap.put("BIGINT", "java.lang.Long");
		dbToJavaTypeMap.put("REAL", "java.lang.Float");
		dbToJavaTypeMap.put("FLOAT", "java.lang.Double");
		dbToJavaTypeMap.put("DOUBLE", "java.lang.Double");
		dbToJavaTypeMap.put("DATE", "java.sql.Date");
		dbToJavaTypeMap.put("TIME", "java.sql.Time");
		dbToJavaTypeMap.put("TIMESTAMP", "java.sql.Timestamp");
		dbToJavaTypeMap.put("VARCHAR", "java.lang.String");
		dbToJavaTypeMap.put("VARCHAR2", "java.lang.String");
		dbToJavaTypeMap.put("CHAR", "java.lang.String");
		dbToJavaTypeMap.put("BLOB", "java.sql.Blob");
		dbToJavaTypeMap.put("CLOB", "java.sql.Clob");

		// The lookup is an exact, case-sensitive match. "varchar" or "VARCHAR(20)" finds no entry
		// and falls back to String.
		String javaType = dbToJavaTypeMap.get(dataType);

		// Unknown database types default to java.lang.String
		if (javaType == null) {
			javaType = "java.lang.String";
		}

		return javaType;

	}





	/**
	 * This builds the "entity_join" resource. Every field of every joined table is prefixed with
	 * its table id, and there is one join string per joiner. It requires getResources to have
	 * found the driving table; otherwise joinerRootJdbcTable is null and this throws.
	 */
	private JdbcTable createJoinTree() {

		JdbcTable joinjdbcTable = null;

		List<Field> joinFields = new ArrayList<Field>();
		FieldList joinedFieldList = new FieldList();

		joinjdbcTable = new JdbcTable();
		joinjdbcTable.setId("entity_join");
		joinjdbcTable.setDatasourceId(dataSourceId);
		joinjdbcTable.setTableName(joinerRootJdbcTable.getTableName());

		for (JdbcTable listTable : joinedTablesList)
		{
			List<Field> fields = listTable.getFieldList().getFields();
			for (Field field : fields) {
				Field joinField = new Field();
				// For example, table id "dbo_ORDERS" and field "ORDER_ID" give
				// "dbo_ORDERS.ORDER_ID".
				joinField.setId(listTable.getId() + "." + field.getId());
				joinField.setType(field.getType());
				joinFields.add(joinField);
			}
		}

		joinedFieldList.setFields(joinFields);
		JoinInfo joinInfo = new JoinInfo();
		joinInfo.setAlias(joinerRootJdbcTable.getId());
		joinInfo.setReferenceId(joinerRootJdbcTable.getId());
		joinjdbcTable.setJoinInfo(joinInfo);
		joinjdbcTable.setFieldList(joinedFieldList);		

		List<JoinedDataSetRef> datasets=new ArrayList<JoinedDataSetRef>();


		// The join strings follow the order in which the constraint query returned the rows.
		for (Joiner joiner : joinersForEntity) {
			JoinedDataSetRef dataset = new JoinedDataSetRef();
			dataset.setJoinString(joiner.getJoinString());
			datasets.add(dataset);

		}

		JoinedDataSetList joindatasetList = new JoinedDataSetList();
		joindatasetList.setJoinedDataSetRefs(datasets);

		joinjdbcTable.setJoinedDataSetList(joindatasetList);

		return joinjdbcTable;

	}


	/**
	 * Marshall the schema to an output stream and publish it to a file
	 *
	 * @param schema The schema to be serialised and published
	 * @return the name of the written file
	 * @throws Exception 
	 */
	private String serializeResource(Schema schema) throws Exception {

		// The context is built from the package of Schema, so every element class it marshals must
		// sit in that package.
		JAXBContext jc = JAXBContext.newInstance(schema.getClass().getPackage()
				.getName());
		Marshaller m = jc.createMarshaller();
		m.setProperty("jaxb.formatted.output", Boolean.TRUE);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		m.marshal(schema, bos);

		return publishToFile(bos);

	}

	/**
	 * Publish the resource to a file
	 * @throws Exception 
	 */
	private String publishToFile(ByteArrayOutputStream bos) throws Exception {

		// Only the data source name was passed through replaceSpecialCharacters, and the entity
		// name is used as given. For example, "/tmp", "Orders" and "My_DS" give
		// "/tmp/Orders_My_DS.xml". An existing file of that name is overwritten.
		String fileName = saveLocation + "/" + entityName + "_"
		+ dataSourceName + ".xml";

		FileOutputStream output = new FileOutputStream(
				new File(fileName));

		try {
			output.write(bos.toByteArray());
		} finally {
			output.close();
		}
		bos.close();
		return fileName;

	}

}
