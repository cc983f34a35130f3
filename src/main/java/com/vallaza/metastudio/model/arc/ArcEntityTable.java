/*
 * Models a database table managed by an arc entity: a link to the meta model Table, an optional
 * interim, the select-count, insert-archive and delete statements, an enabled flag, a delete
 * order, the table's xa id, and a list of external columns. Constructors register the table with
 * its parent entity, or with an interim in one case. clone copies the table into another entity,
 * possibly in another product family version, by finding the same-named Table there, copying
 * constraints it lacks and cloning the external columns. save2Db first looks up the xa id of the
 * matching schema table, then writes itself and its changed and deleted external columns. Helpers
 * build default insert and delete statements, add columns to them, and rename interim references.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbEntityTable;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This corresponds to entity table
 *
 */
public class ArcEntityTable extends OrderedChangeableObject
{

   /**
    * Shared by all entity tables; created on first call to getArcDbEntityTable.
    */
   private static ArcDbEntityTable gobjDb = null;
   /**
    * Zero means not yet known: setTable and clone reset it to 0, and save2Db refills it from the
    * matching schema table's id.
    */
   private long xaTableId ;

   private Table metaTable;
   /**
    * Id as given at load time; getInterimId prefers the interim object's id whenever one is set.
    */
   private Long interimId;
   private ArcInterim interim;
   private String selectCountStmt;
   private String insertArchiveStmt;
   private String deleteAppsStmt;

   private Boolean enabledFlag;
   /**
    * When true, isCreated reports false even if created is set.
    */
   private Boolean updated = false; 
   private Integer deleteOrder;

   private ArrayList<ArcEntityTableExtColumn> extColumns;
   /**
    * Columns taken out by removeExtColumn wait here, flagged deleted, for save2Db to write.
    */
   private ArrayList<ArcEntityTableExtColumn> delExtColumns;

   /**
    * Set once loadDependents has loaded the external columns; isDependentsLoaded reports it.
    */
   private boolean isExtColAPIsLoaded ;

   public ArcEntityTable(ArcInterim connectedInterim, int order) {
      // The interim's parent entity becomes the owner, but the table is registered with the
      // interim rather than with the entity.
      super(connectedInterim.getParentArcEntity(), order);

      extColumns = new ArrayList<ArcEntityTableExtColumn>();
      delExtColumns = new ArrayList<ArcEntityTableExtColumn>();

      isExtColAPIsLoaded = false;

      System.out.println(" id:  " + getId());
      System.out.println(" xa table id: " + getXaTableId());

      connectedInterim.addEntityTable(this);
      // Marking the table changed makes it eligible for the next save.
      setChangedItself(true);
   }
   
   public ArcEntityTable(ArcEntity parentEntity, Table table)
           throws MetaException
   {
      super(parentEntity, 0); 

      extColumns = new ArrayList<ArcEntityTableExtColumn>();
      delExtColumns = new ArrayList<ArcEntityTableExtColumn>();

      isExtColAPIsLoaded = false;

      // setTable names this object after the table and flags the table as arc managed.
      setTable(table);
      parentEntity.addEntityTable(this);
   }

    public ArcEntityTable(ArcEntity parent, long id, String tableName, int order,
    Long interimId, long xaTableId, String schemaName, String selectCountStmt, String insertArchiveStmt,
    String deleteAppsStmt, Boolean enabledFlag)
    {
        super(parent, id, tableName, order);
        
        extColumns = new ArrayList<ArcEntityTableExtColumn>();
        delExtColumns = new ArrayList<ArcEntityTableExtColumn>();

        isExtColAPIsLoaded = false;
        
        this.interimId = interimId;
        this.xaTableId = xaTableId;
        // The meta table is found by name and schema in the entity's product family version; clone
        // reports and skips any table whose metaTable is null.
        this.metaTable = parent.getSuperParentProductFamilyVersion().
           getTableByName(tableName, schemaName);
        this.selectCountStmt = selectCountStmt;
        this.insertArchiveStmt = insertArchiveStmt;
        this.deleteAppsStmt = deleteAppsStmt;
        this.enabledFlag = enabledFlag;
        parent.addEntityTable(this);
    }
 
    /**
     * Same as the load constructor above, but also sets the delete order.
     */
    public ArcEntityTable(ArcEntity parent, long id, String tableName, int order,
    Integer deleteOrder, Long interimId, long xaTableId, String schemaName, 
    String selectCountStmt, String insertArchiveStmt, String deleteAppsStmt, Boolean enabledFlag)
    {
        super(parent, id, tableName, order);
        
        extColumns = new ArrayList<ArcEntityTableExtColumn>();
        delExtColumns = new ArrayList<ArcEntityTableExtColumn>();

        isExtColAPIsLoaded = false;
            
        this.deleteOrder = deleteOrder;
        this.interimId = interimId;
        this.xaTableId = xaTableId;
        this.metaTable = parent.getSuperParentProductFamilyVersion().
           getTableByName(tableName, schemaName);
        this.selectCountStmt = selectCountStmt;
        this.insertArchiveStmt = insertArchiveStmt;
        this.deleteAppsStmt = deleteAppsStmt;
        this.enabledFlag = enabledFlag;
        parent.addEntityTable(this);
    }
   
   public ArcEntityTable(ArcEntity parentEntity,
      String name, String description, int order, 
      Table metaTable)
   {
      super(parentEntity, name, description, order);
      // The given table is stored directly, not through setTable, so this object's name is not
      // changed and the table is not flagged arc managed.
      this.metaTable = metaTable;

      extColumns = new ArrayList<ArcEntityTableExtColumn>();
      delExtColumns = new ArrayList<ArcEntityTableExtColumn>();

      isExtColAPIsLoaded = false;

      parentEntity.addEntityTable(this);
   }

   /**
    * Clone this object so that the clone is nearly identical and belongs
    * to the parent provided.
    *
    * NOTE: All children are cloned as well.
    * 
    */
   public ArcEntityTable clone(
      ArcEntity parent, ArcInterim pInterim)
           throws MetaException
   {
      ProductFamilyVersion origPfv =
         getParentArcEntity().getSuperParentProductFamilyVersion();
      ProductFamilyVersion clonePfv = parent.getSuperParentProductFamilyVersion();

      // With no meta table there is nothing to resolve in the target version, so the table is
      // reported as skipped and null is returned; callers must handle null.
      if (metaTable == null)
      {
         MetaReport.skippedTable(getName() + " for entity " + parent.getName() +
            ". Table not found in pfv " + origPfv.getName());
         return null;
      }

      // Make sure meta_table exist in meta model clone pfv.
      Table table = null;
      // Object identity check: when the target entity sits in a different product family version,
      // the table with the same name and schema must exist there.
      if (origPfv != clonePfv)
      {
         table = clonePfv.getTableByName(metaTable.getName(),
            metaTable.getParentSchema().getName());

         if (table == null)
         {
            MetaReport.skippedTable(metaTable.getName() + " for entity " + parent.getName() +
               ". Table not found in pfv " + clonePfv.getName());
            return null;
         }

         // Ensuring dependents are loaded on both source and destination tables before cloning constraints
         if(!metaTable.isDependentsLoaded())
         {
             metaTable.loadDependents();
         }

         if(!table.isDependentsLoaded())
         {
             table.loadDependents();
         }

         // Ensure the changed meta table has all the constraints
         // of the original meta table. If any are missing they
         // will be cloned here.
         Iterator<Constraint> i = metaTable.getConstraints().iterator();
         while(i.hasNext())
         {
            Constraint con = i.next();
            // Constraints are matched by name only; each one the target table lacks is cloned into
            // it.
            if (table.getConstraintByName(con.getName()) == null)
            {
               con.clone(table);
            }
         }
      }
      else
      {
         table = metaTable;
      }
     
      // This constructor registers the clone with the target parent entity.
      ArcEntityTable clonedEntityTable = new ArcEntityTable(parent, getName(),
         getDescription(), getOrder(), table);
         
      // The interim is taken from the argument, not copied, and its id is null when no interim is
      // given.
      clonedEntityTable.interimId = (pInterim != null ? pInterim.getId() : null);
         
      clonedEntityTable.interim = pInterim;
      // The xa id belongs to the source table, so it is reset and looked up again when the clone
      // is saved.
      clonedEntityTable.xaTableId = 0L;
      clonedEntityTable.selectCountStmt = selectCountStmt;
      clonedEntityTable.insertArchiveStmt = insertArchiveStmt;
      clonedEntityTable.deleteAppsStmt = deleteAppsStmt;
      clonedEntityTable.enabledFlag = enabledFlag;
      clonedEntityTable.deleteOrder = deleteOrder;

      // Marking the clone changed makes sure it is written; through the override below it also
      // flags the interim when the clone is valid.
      clonedEntityTable.setChangedItself(true);
      
      Iterator i = extColumns.iterator();

      while (i.hasNext())
      {
         ((ArcEntityTableExtColumn) i.next()).clone(clonedEntityTable);
      }

      return clonedEntityTable;
   }
   
   public ArcEntity getParentArcEntity()
   {
      return (ArcEntity) getParent();
   }

   public void setTable(Table table)
   {
      
      // Setting the same table again does nothing, so the name, the arc-managed flag and the xa id
      // stay as they are.
      if (metaTable != table)
      {
         // Redo the check.
         if (metaTable != null)
            metaTable.getSuperParentProductFamilyVersion().
               addCheckArcManagedTables(metaTable);

         this.metaTable = table;

         // If there is a table then set this object's name
         // and flag the table as arc managed.
         if (table != null)
         {
            setName(table.getName());

            table.setArcManagedFlag(true);   
         }
         else
         {
            // Clearing the table also clears this object's name to an empty string.
            setName("");
         }

         // Reset the xa_table_id.
         // It is not known (null) or zero until the meta studio
         // adhoc api is called.
         xaTableId = 0;
      }
   }

   public Table getMetaTable()
   {
      return metaTable;
   }

   public String getDeleteAppsStmt()
   {
      return deleteAppsStmt;
   }

   public void setDeleteAppsStmt(String deleteAppsStmt)
   {
      this.deleteAppsStmt = deleteAppsStmt;
   }

   public Boolean getEnabledFlag()
   {
      return enabledFlag;
   }

   public void setEnabledFlag(boolean enabledFlag)
   {
      this.enabledFlag = enabledFlag;
   }

   public Long getInterimId()
   {
      // Example: with interim set to an object whose id is 7, the result is 7 whatever the stored
      // interimId; after setInterim(null) the result is null.
      if (interim != null)
         return interim.getId();
   
      return interimId;
   }

   public void setInterimId(Long interimId)
   {
      this.interimId = interimId;
   }

   public ArcInterim getInterim()
   {
      return interim;
   }

   public void setInterim(ArcInterim interim)
   {
      this.interim = interim;

      // Do this so we know the ID has been set straight from the
      // interim object instead of the id passed in from the db
      // load. That way we do not need to sort them again.
      interimId = null;
   }

   public String getInsertArchiveStmt()
   {
      return insertArchiveStmt;
   }

   public void setInsertArchiveStmt(String insertArchiveStmt)
   {
      this.insertArchiveStmt = insertArchiveStmt;
   }

   public String getSelectCountStmt()
   {
      return selectCountStmt;
   }

   public void setSelectCountStmt(String selectCountStmt)
   {
      this.selectCountStmt = selectCountStmt;
   }

   public long getXaTableId()
   {
      return xaTableId;
   }

   public String getSchemaName()
   {
      // Schema comes from the meta table's parent schema; null when there is no meta table.
      return (metaTable != null ? metaTable.getParentSchema().getName() : null);
   }

   public static ArcDbEntityTable getArcDbEntityTable()
   {
      if (gobjDb == null)
         gobjDb = new ArcDbEntityTable();

      return gobjDb;
   }
   
   @Override
   public void save2Db() throws MetaException
   {

      // Invalid tables are neither looked up nor written, and neither are their external columns.
      if (!isValid())
      {
         return;
      }
      
      boolean isSchemaValid = false;
      boolean isTableValid  = false;

      Schema acrossLoopSchema = null;
      // Schemas come from the product family version of the parent entity's module.
      ArrayList<Schema> schemaList = this.getParentArcEntity().
        getParentModule().getParentProductFamilyVersion().getSchemas();
      
      // Look up the xa table id of the matching table in the matching schema.
      for(Schema schema:schemaList)
      {
         acrossLoopSchema = schema;
         // Only the first schema whose name equals this table's schema name is searched; the outer
         // loop stops after it. Example: schema "S" holding table "T" sets xaTableId to T's int
         // id. When no table name matches, xaTableId keeps its previous value.
         if(schema.getName()!=null && (schema.getName()).equals(this.getSchemaName()))
         {
             isSchemaValid = true;
             Iterator i = schema.getTables().iterator();
             while(i.hasNext())
             {
                 Table table  = (Table)i.next();
                 if(table.getName().equals(this.getName()))
                 {
                     this.xaTableId= table.getIdAsInt();
                     isTableValid = true;
                     break;
                 }
             }
             
             break; // out of the outer loop
         }
      }

      // Read before the table itself is saved; this value alone decides whether the external
      // column lists are written.
      boolean hasChangedChildren = hasChangedChildren();
      super.save2Db();
      if (hasChangedChildren)
      {
         saveChangedObjects(extColumns);
         // Deleted columns are written after the changed ones.
         saveChangedObjects(delExtColumns);
      }
   }
   
    @Override
    public void setChangedItself(boolean changed)
    {

        // Turning the flag on for a valid table with an interim also marks the interim as having
        // changed children, so the interim's save includes this table.
        if (changed && isValid() && getInterim() != null)
        {
            getInterim().setChangedChildren(true);
        }

        super.setChangedItself(changed);
    }

   @Override
   public DbObject getDbObject()
   {
      return getArcDbEntityTable();
   }

   @Override
   public void loadDependents() throws MetaException
   {
      // External columns are loaded from the database once, then each loaded column loads its own
      // dependents.
      if(!(this.isExtColAPIsLoaded))
         {
            ArcEntityTableExtColumn.getDbExtColumn().load(this);
            this.isExtColAPIsLoaded = true;

            List<ArcEntityTableExtColumn> externalCols = getExtColumns();
            Iterator<ArcEntityTableExtColumn> i;
            i = externalCols.iterator();

            while (i.hasNext())
            {
               i.next().loadDependents();
            }
         }
   }

   @Override
   public boolean isDependentsLoaded()
   {
      return(this.isExtColAPIsLoaded);
   }

   // setting defaults of insert and delete stmts for the table
   public void setDefaultStatements(String tableColumnName, IColumn interimColumn)
   {
      // Example: tableColumnName "ID" and interim column "TXN_ID" whose parent is named "INT1"
      // give (A."ID") IN ( SELECT X."TXN_ID"  FROM INT1 X WHERE X.PURGEABLE_FLAG = 'Y' ), and both
      // statements get this same text.
      String stmt = " (A.\"" + tableColumnName + "\") " + "IN ( " +
               "SELECT X.\"" + interimColumn.getName() +"\"  FROM " +
               interimColumn.getParent().getName() + " X " +
               "WHERE X.PURGEABLE_FLAG = 'Y' )" ;

      setInsertArchiveStmt( stmt );
      setDeleteAppsStmt( stmt );
   }

   public void updateDefaultStatements(String tableColumnName, String interimColumnName) {
      setInsertArchiveStmt(addColumnToDefaultStatement(getInsertArchiveStmt(), tableColumnName, interimColumnName));
      // The delete statement is copied from the new insert statement, so any separate edits to the
      // delete statement are replaced.
      setDeleteAppsStmt(getInsertArchiveStmt());
   }

   private String addColumnToDefaultStatement(String defStmt, String tableColumnName, String interimColumnName) {
      // A null statement is treated as empty.
      StringBuilder updStmt = new StringBuilder(defStmt == null?"":defStmt);

      // For an empty statement, a default is built from the interim column whose name matches
      // interimColumnName ignoring case; with no interim, or no matching column, the result is "".
      if(updStmt.toString().equals("")) {
         if(getInterim() == null) {
            return "";
         }
         List<IColumn> iColumnsList = getInterim().getColumns();
         IColumn matchingIColumn = null;

         for(IColumn iColumn:iColumnsList) {
            if(iColumn.getName().equalsIgnoreCase(interimColumnName)) {
               matchingIColumn = iColumn;
               break;
            }
         }

         if(matchingIColumn == null) {
            return "";
         }
         // setDefaultStatements already assigns both statements here; the caller then assigns the
         // same text again.
         setDefaultStatements(tableColumnName, matchingIColumn);
         updStmt = new StringBuilder(getInsertArchiveStmt());

         return updStmt.toString();
      }
      // A non-empty statement must contain ") " and " FROM "; otherwise indexOf returns -1 and
      // insert throws. The table column is added before the first ") ", and the interim column
      // before the first " FROM ".
      String insertKeyword = ") ";
      int index = updStmt.indexOf(insertKeyword);
      updStmt.insert(index, ", A.\"" + tableColumnName + "\"");

      insertKeyword = " FROM ";
      index =  updStmt.indexOf(insertKeyword);
      // Example: adding "CODE" and "TXN_CODE" to the default statement above gives (A."ID",
      // A."CODE") IN ( SELECT X."TXN_ID" , X."TXN_CODE" FROM INT1 X ...
      updStmt.insert(index, ", X.\"" + interimColumnName + "\"");

      return updStmt.toString() ;
   }


   /**
    * Replaces the old name with the new name in the import and delete
    * statements where the name exists.
    *
    * @param oldTableName is the name to replace
    * @param tableName is the name to set
    */
   public void replaceInterimName(String oldTableName, String tableName)
   {
      String METHOD_NAME = "replaceInterimName";
      String PARAMETERS = oldTableName + ", " + tableName;

      // Each of the three statements is rewritten the same way, and it is assigned and logged only
      // when the rewritten text differs.
      String stmt = MetaUtil.replaceIdentifier(insertArchiveStmt,
         oldTableName, tableName, true, true);

      if (!MetaUtil.equals(stmt, insertArchiveStmt))
      {
         MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS,
            "auto-update insert statement from: " + insertArchiveStmt +
            " to: " + stmt + " for entity table id=" + getIdAsInt());

         this.insertArchiveStmt = stmt;
      }

      stmt = MetaUtil.replaceIdentifier(deleteAppsStmt,
         oldTableName, tableName, true, true);

      if (!MetaUtil.equals(stmt, deleteAppsStmt))
      {
         MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS,
            "auto-update delete statement from: " + deleteAppsStmt +
            " to: " + stmt + " for entity table id=" + getIdAsInt());

         this.deleteAppsStmt = stmt;
      }

      stmt = MetaUtil.replaceIdentifier(selectCountStmt,
         oldTableName, tableName, true, true);

      if (!MetaUtil.equals(stmt, selectCountStmt))
      {
         MetaLogging.debug(this.getClass(), METHOD_NAME, PARAMETERS,
            "auto-update update statement from: " + selectCountStmt +
            " to: " + stmt + " for entity table id=" + getIdAsInt());

         this.selectCountStmt = stmt;
      }
   }

   /**
    * Returns the ArcEntityTable in the provided list with the given
    * name and schema. Returns null if it could not be found.
    *
    * @param tableName is the name to match.
    * @param schemaName is the name to match.
    * @param entityTables is the list of ArcEntityTables to search
    */
   public static ArcEntityTable getEntityTableByName(String tableName,
      String schemaName, List<ArcEntityTable> entityTables)
   {
      if (entityTables != null)
      {
         for (ArcEntityTable tbl : entityTables)
         {
            // Names and schemas are compared exactly, so case matters; the first match wins, and a
            // null list gives null.
            if (tbl.getName() != null && tbl.getName().equals(tableName) &&
                tbl.getSchemaName() != null && tbl.getSchemaName().equals(schemaName))
            {
               return tbl;
            }
         }
      }

      return null;
   }

   /**
    * Returns the ArcEntityTable in the provided list with the same name, schema
    * and order. Returns the first found or null if nothing looking like it is found.
    *
    * @param entityTableObj is the entity table object to match.
    * @param entityTables is the list of ArcEntityTables to search
    */
   public static ArcEntityTable getEntityTableByObj(ArcEntityTable entityTableObj,
      String schemaName, List<ArcEntityTable> entityTables)
   {
      if (entityTables != null)
      {
         for (ArcEntityTable tbl : entityTables)
         {
            // The schema name is the argument, not the one taken from entityTableObj; order must
            // also be equal.
            if (tbl.getName() != null && tbl.getName().equals(entityTableObj.getName()) &&
                tbl.getSchemaName() != null && tbl.getSchemaName().equals(schemaName) &&
                tbl.getOrder() == entityTableObj.getOrder())
            {
               return tbl;
            }
         }
      }

      return null;
   }

    @Override
    public boolean isCreated()
    {
        // Marking the table updated makes it report as not created, regardless of the created
        // flag.
        if (updated)
        {
            return false;
        }
        return created;
    }

  public void setXaTableId(long xaTableId)
  {
      this.xaTableId = xaTableId;
  }

    public Boolean getUpdated()
    {
        return updated;
    }

    public void setUpdated(Boolean updated)
    {
        this.updated = updated;
    }

    public void changeCreatedStatus(Boolean createdFlag)
    {
        // Sets the inherited created flag directly, with no other side effects.
        super.created=createdFlag;
    }

    public Integer getDeleteOrder()
    {
        return deleteOrder;
    }
    
    public void setDeleteOrder(Integer deleteOrder)
    {
        this.deleteOrder=deleteOrder;
    }


    /**
     * Used in adding External Column
     */
    public void addExtColumn (ArcEntityTableExtColumn iobjColumn)
    {
       if(this.extColumns==null)
       {
           this.extColumns = new ArrayList<ArcEntityTableExtColumn>();
       }
        extColumns.add(iobjColumn);

    }

    /**
     * Requires a valid index; later columns shift down by one.
     */
    public void removeExtColumn(int index)
    {
        if (delExtColumns == null)
        {
           delExtColumns = new ArrayList<ArcEntityTableExtColumn>();
        }

        // Requires an index within range. When there is a meta table, its children are flagged
        // changed.
        ArcEntityTableExtColumn deletedCol = extColumns.remove(index);
        delExtColumns.add(deletedCol);
        deletedCol.setDeleted();
        if (this.getMetaTable() != null)
            this.getMetaTable().setChangedChildren(true);
    }

    public ArrayList<ArcEntityTableExtColumn> getExtColumns()
    {
        return extColumns;
    }

    public void setExtColumns(ArrayList<ArcEntityTableExtColumn> extColumns)
    {
        this.extColumns = extColumns;
    }

    @Override
    public void setDeleted()
    {
        super.setDeleted();

        // Handle to clean any children
        List<ArcEntityTableExtColumn> processExtColsList = this.getExtColumns();

        // getExtColumns returns the live list, so removing index 0 until it is empty moves every
        // external column into delExtColumns, each flagged deleted.
        while (processExtColsList.size() > 0)
        {
            removeExtColumn(0);
        }
    }
}
