/*
 * Builds archive entity definitions from a table chosen in the model tree. When no entity is set,
 * addChildTables creates one around the table, with an interim, key columns and default
 * statements. It can then pull in child tables found through referential constraints and give each
 * one an SQL condition derived from its parent's stored insert statement. parseParentWhereClause
 * splits the parent's "(keys) IN (SELECT ... FROM ... WHERE ...)" text into a WhereClause holder,
 * and formWhereClause or generateOptimizedWhereClauseForChildTable builds the child condition from
 * it. The consColumns field is set for each constraint before those builders run, and they read it
 * to tell constants from columns. Most paths end by generating steps, selecting the entity tree
 * and firing an activate event.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.CreateEntities;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class AutomaticEntityCreator {
    
    /**
     * Frame used for dialogs, cursors and the model tree; it stays null when the no-argument
     * constructor is used.
     */
    private MetaMainFrame mainFrame;
    /**
     * Entity being built or extended. When it is null on entry to addChildTables, a new entity is
     * created and kept here, so later calls add to that same entity.
     */
    private ArcEntity arcEntity;
    /**
     * Constraint columns of the referential constraint currently being processed. addChildTables
     * sets this before calling the condition builders, which pass it to checkIfConstant so that
     * constant values are written without a table alias.
     */
    private List<ConstraintColumn> consColumns;
    
    /**
     * Keeps the frame and the entity to extend; passing a null entity makes addChildTables create
     * a fresh one.
     */
    public AutomaticEntityCreator(MetaMainFrame mainFrame, ArcEntity arcEntity, ModelObject tableObject) {
        super();
        this.mainFrame = mainFrame;
        this.arcEntity = arcEntity;
        
    }
    
    /**
     * Leaves both fields null; setArcEntity can supply the entity afterwards.
     */
    public AutomaticEntityCreator() {
        
    }
    
    
    /**
     * Seeds the search with the parent alone, asks the table DAO for its children filtered by data
     * level, and turns any entity-level constraints the DAO collected into XML constraints on the
     * current entity. The returned list may include the parent itself, which callers skip by id.
     */
    private List<Table> getChildTables(Table parentTable, boolean acrossModFlag,List<String>dataLevelCodes,String applicationName) throws MetaException {
        List<Table> tablesList = new ArrayList<Table>();
        tablesList.add(parentTable);
        List<Table> childTablesList = null;
        // On success the wait cursor is left on for the caller; it is reset here only when a
        // failure occurs.
        mainFrame.setWaitCursor();      
        try {
            
            // Both init calls come before the queries: the second fills the list that
            // getEntityConstraintsList returns further down.
            Table.getDbTable().initChildTablesList(tablesList);
            Table.getDbTable().initEntityConstraintsList();
            
            // Builds a quoted, comma-separated list, e.g. ["T","V"] gives "'T','V'". If the first
            // code is "ALL" (any case), the string "ALL" is used and the rest are ignored. An
            // empty list fails on get(0), and that failure surfaces as the MetaException below.
            StringBuffer dataLevelCode=new StringBuffer("");
            if(dataLevelCodes.get(0).equalsIgnoreCase("ALL"))
                dataLevelCode=new StringBuffer("ALL");
            else{  
                for(String tableType:dataLevelCodes){
                    dataLevelCode.append("'"+tableType+"',");
                }
                // Cuts everything from the last comma, removing the trailing separator.
                dataLevelCode=new StringBuffer(dataLevelCode.substring(0,dataLevelCode.lastIndexOf(",")));
            }

            MetaLogging.info(this.getClass(), "In getChildTables,dataLevelCodes are-"+dataLevelCode);

            // The across-module query ignores the application; the within-module one limits
            // children to applicationName.
            if(acrossModFlag)
                childTablesList = Table.getDbTable().getChildTables(tablesList, dataLevelCode.toString());
            else
                childTablesList = Table.getDbTable().getChildTablesWithinModule(tablesList,dataLevelCode.toString(),applicationName);                               
            
            List<String> entityConstraints = Table.getDbTable().getEntityConstraintsList();
            // Constraint rows are scoped by the product family version id of the parent's
            // top-level owner.
            if(entityConstraints!=null && entityConstraints.size() >0) {
                createXMLConstraintsForEntity(entityConstraints,parentTable.getSuperParentProductFamilyVersion().getIdAsInt());
            }
            
        } catch(Exception ex) {
            mainFrame.setDefaultCursor();
            ex.printStackTrace();
            throw new MetaException("There was an error while fetching child tables");
        }
        return childTablesList;
    }
    
    
    /*
     * Add the child tables to the entity 
     * 
     * @param currentObject
     * @param childTblsFlag
     * @throws MetaException
     */        
    
    public void addChildTables(ModelObject currentObject, String childTblsFlag,List<String> dataLevelCodes,boolean expressEntityCreation) throws MetaException {
        WhereClause whereClauseObj = null;
        boolean globalcontinue=false;
        int insertOrder=0;
        int option=0;
        boolean includeChildTablesFlag=false;
        
        // Any flag value other than "NO" (any case) turns on child tables; "Yes - Across Module"
        // additionally widens the child search to every module.
        if(!childTblsFlag.equalsIgnoreCase("NO"))
            includeChildTablesFlag=true;
        
        Table parentTable = (Table)currentObject;
        String tabType=parentTable.getTableType();
        // An existing entity supplies its module; otherwise the application is resolved from the
        // tree below.
        Application parentApplication=arcEntity == null ? null : arcEntity.getParentModule();
        
        if(arcEntity == null) {
            HashMap<ModelObject, DefaultMutableTreeNode> nodesByModelObjects = mainFrame.getModelTree().getNodesByModelObjects();
            // The product family version is found by looking up the schema's parent in the tree's
            // node map. The application is matched first by schema name, then by the single id the
            // database reports for the table.
            DefaultMutableTreeNode pfvNode = nodesByModelObjects.get(parentTable.getParentSchema().getParent());
            String appName = parentTable.getParentSchema().getName();
            ProductFamilyVersion pfv = (ProductFamilyVersion)pfvNode.getUserObject();
            parentApplication = pfv.getApplicationByName(appName);
            if(parentApplication == null) {
                // getApplicationId gives 0 unless exactly one id is found.
                long applicationId  = getApplicationId(parentTable);
                parentApplication = pfv.getApplicationById(applicationId);
            }

            if(parentApplication == null) {
                // In express mode the user is not told; the method simply returns without creating
                // anything.
                if(!expressEntityCreation)
                    JOptionPane.showMessageDialog(mainFrame, "The selected table has no valid application associated with it", "Create Entity", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Children are loaded so that generateArcEntityName counts the application's existing
            // entities.
            if(parentApplication.getChildren() == null)       
                parentApplication.loadDependents();
            
            long time = System.currentTimeMillis();
            time = time % 10000;
                        
            // For example, a table EMP in an application with 4 entities gives "EMP_005".
            String entityName = generateArcEntityName(parentApplication, parentTable.getName());
            arcEntity = new ArcEntity(parentApplication, entityName, "", "A");
            //create a new ArcInterim for the parent table
            ArcInterim arcInterim = new ArcInterim(arcEntity, ArcInterim.generateInterimName(arcEntity), "", 0, true);
            // A view ("V") gets the placeholder "1=1" as its source. Otherwise the source is the
            // quoted table aliased A, qualified by schema when there is one, e.g. schema HR and
            // table EMP give HR."EMP" A.
            if(null!= tabType && tabType.equalsIgnoreCase("V"))
                arcInterim.setSourceFromClause("1=1");
            else{
                if(null!=appName && appName.trim().length()>0)
                    arcInterim.setSourceFromClause(appName + ".\""+ parentTable.getName() + "\" A");
                else
                    arcInterim.setSourceFromClause("\""+ parentTable.getName() + "\" A"); 
            }
            arcInterim.setSourceWhereClause("1=1");      
            // The driving table sits at order 0 with null statements until setDefaultStatements
            // fills them from the key columns.
            ArcEntityTable arcEntityTable = new ArcEntityTable(arcEntity, parentTable);
            arcEntityTable.setOrder(0);
            arcEntityTable.setInsertArchiveStmt(null);
            arcEntityTable.setDeleteAppsStmt(null);
            arcEntityTable.setXaTableId(parentTable.getIdAsInt());
            arcEntityTable.setChangedItself(true);
            arcInterim.addEntityTable(arcEntityTable);
            
            // key columns come from the primary key, or from unique constraints when there is no primary key
            ArrayList<Constraint> constraintList = parentTable.getConstraints();
            List<ConstraintColumn> pkConstraintColumns = new ArrayList<ConstraintColumn>();
            boolean hasPK = false;
            Constraint uniqueConstraint = null;
            // The columns of the first unique constraint are used only when the table has no
            // primary key.
            for (Constraint constraint : constraintList) {
                // Lookup code "P" marks primary key constraints and "U" unique ones. Columns of
                // every primary key constraint are collected, but only the first unique constraint
                // that has columns is remembered.
                if(constraint.getType().getLookupCode().equals("P")) {
                    if(constraint.getColumns()!=null)
                        pkConstraintColumns.addAll(constraint.getColumns());
                    hasPK = true;
                } else if(constraint.getType().getLookupCode().equals("U") && uniqueConstraint == null) {
                    if(constraint.getColumns()!=null)
                        uniqueConstraint = constraint;
                }
            }
            if(!hasPK && uniqueConstraint != null)
                pkConstraintColumns.addAll(uniqueConstraint.getColumns());
            if(pkConstraintColumns.size()>0) {
                // Key columns are numbered after whatever default columns the interim already
                // holds, e.g. 2 existing columns give orders 2, 3, ...
                int order = arcInterim.getAllColumnNames().size();
                for (ConstraintColumn constraintColumn : pkConstraintColumns) {
                    
                    Column column = parentTable.getColumnByName(constraintColumn.getColumnName());
                    // The column may be absent only because the table's dependents were never
                    // loaded; they are loaded once and the lookup repeated.
                    if(column == null && !parentTable.isDependentsLoaded()) {
                        parentTable.loadDependents();
                        column = parentTable.getColumnByName(constraintColumn.getColumnName());
                    }
                    // Each key becomes a primary-key default column, named in upper case and
                    // selected from the source as A."column".
                    ArcInterimDefaultColumn.createDefaultColumn(arcInterim, constraintColumn.getColumnName() == null ? "" : constraintColumn.getColumnName().toUpperCase(), order++, column.getDataType(),column.getDataLength()+"", true,"A.\""+constraintColumn.getColumnName()+"\"");                    
                }
            }
            
            // Scans the interim's default columns: a non-key PURGEABLE_FLAG column is set to
            // select the constant 'Y', and key columns are gathered in the order the interim lists
            // them.
            List<ArcInterimDefaultColumn> arcInterimAllColumsList= arcInterim.getDefaultColumns();
            int k=0;
            List<ArcInterimDefaultColumn> arcInterimPrimaryKeyColumsList= new ArrayList<ArcInterimDefaultColumn>();
            Iterator<ArcInterimDefaultColumn> colItr = arcInterimAllColumsList.iterator();
           
            
            while(colItr.hasNext()){
                ArcInterimDefaultColumn column = colItr.next();
                if(column instanceof ArcInterimDefaultColumn){
                    if(!column.isPrimaryKey()){
                        if(column.getName().equalsIgnoreCase("PURGEABLE_FLAG"))
                            column.setSourceSelect("'Y'");
                        
                    }else
                        arcInterimPrimaryKeyColumsList.add(column);
                }
            }
            // Key columns are paired with constraint columns by position. The first pair sets the
            // driving table's default statements and each later pair extends them, so both lists
            // must hold the keys in the same order.
            for(k=0;k<arcInterimPrimaryKeyColumsList.size();k++){
                if(k==0)
                    arcEntityTable.setDefaultStatements(pkConstraintColumns.get(k).getColumnName(), arcInterimPrimaryKeyColumsList.get(k));
                else
                    arcEntityTable.updateDefaultStatements(pkConstraintColumns.get(k).getColumnName(), arcInterimPrimaryKeyColumsList.get(k).getName());
            }
            
            
            arcEntity.setEntityDrivingTableId(parentTable.getId());
            arcEntity.setChangedItself(true);
            arcEntity.setChangedChildren(true);
            // A view gets virtual-view steps and stops here, as does a table when child tables
            // were not requested; neither goes on to look for children.
            if("V".equalsIgnoreCase(tabType)){  
                arcEntity.generateStepsForVirtualView();
                mainFrame.selectEntityTree();
                EventManager.fireEvent(new ModelChangeEvent(arcEntity, ModelChangeEvent.TYPE_ACTIVATE));
                return;
            } else if(!includeChildTablesFlag) {
                arcEntity.generateSteps();
                mainFrame.selectEntityTree();
                EventManager.fireEvent(new ModelChangeEvent(arcEntity, ModelChangeEvent.TYPE_ACTIVATE));
                return;
            }
        }
         
        boolean acrossModulesFlag = false;
        if(childTblsFlag!=null && childTblsFlag.equalsIgnoreCase("Yes - Across Module"))
            acrossModulesFlag = true;
        System.out.println("Fetched child tables:");
        // Reached both after creating a new entity and when extending an existing one; in the
        // latter case the selected table may be any table already in the entity.
        List<Table> childTablesList = getChildTables(parentTable, acrossModulesFlag,dataLevelCodes,parentApplication.getName());
        // In express mode these notice dialogs are skipped and processing continues.
        if(!expressEntityCreation && (childTablesList == null || childTablesList.size() == 0)) {
            JOptionPane.showMessageDialog(mainFrame, "There are no child tables for the selected parent table", "Add Child Tables", JOptionPane.INFORMATION_MESSAGE);
            arcEntity.generateSteps();
            mainFrame.selectEntityTree();
            EventManager.fireEvent(new ModelChangeEvent(arcEntity, ModelChangeEvent.TYPE_ACTIVATE));
            return;
        }
        
        // This is the same list the DAO returned, so the removals below change it directly.
        List<Table> finalTablesList = childTablesList;
        
        // Snapshot of the entity's non-null tables; contains and remove compare through
        // Table.equals.
        ArrayList<Table> existingTablesInEntity = new ArrayList<Table>();
        Iterator<Table> tablesItr = arcEntity.getTables().iterator();
        while(tablesItr.hasNext()) {
            Table t = tablesItr.next();
            if(t != null) {
                existingTablesInEntity.add(t);    
            }
        }
        // drop the tables that are already part of the entity
        for (Table table : existingTablesInEntity) {
            if(finalTablesList.contains(table)) {
                finalTablesList.remove(table);
            }
        }
        
        if(!expressEntityCreation && (finalTablesList == null || finalTablesList.size() == 0)) {
            JOptionPane.showMessageDialog(mainFrame, "There are no child tables to be added for  - " + parentTable.getName(), "Add Child Tables", JOptionPane.INFORMATION_MESSAGE);
            arcEntity.generateSteps();
            mainFrame.selectEntityTree();
            EventManager.fireEvent(new ModelChangeEvent(arcEntity, ModelChangeEvent.TYPE_ACTIVATE));
            return;
        }
        //for the parent table, find out the interim it is associated with, if no then not part of entity
        ArcInterim associatedInterimForParentTable=null;
        ArcEntityTable associatArcEntityTableForParentTable = null;
        boolean interimFound = false;
        // Finds the first interim holding an entity table whose metadata table id equals the
        // parent's, recording both that interim and that entity table.
        for (ArcInterim interim : arcEntity.getInterims()) {
            ArrayList<ArcEntityTable> entityTablesList = interim.getEntityTables();
            for (ArcEntityTable arcEntityTable : entityTablesList) {
                if(arcEntityTable.getMetaTable().getIdAsInt() == parentTable.getIdAsInt()) {
                    interimFound = true;
                    associatArcEntityTableForParentTable= arcEntityTable;
                    break;
                }                    
            }
            if(interimFound) {
                associatedInterimForParentTable = interim;
                break;
            }
        }
        
        if(!interimFound) {
            // the child tables are added to the entity without an interim and without WHERE clauses
            System.out.println("The selected parent table is not associated with any interim");
            JOptionPane.showMessageDialog(mainFrame, "The selected parent table is not associated with any interim, \n child tables will be added to the entity.", "Add Child Tables", JOptionPane.INFORMATION_MESSAGE);
            // The parent's entity-level entry supplies its order, and children are numbered
            // consecutively after it in list order. This path resets the cursor and returns
            // without generating steps or firing an event.
            ArrayList<ArcEntityTable> entityTablesList = arcEntity.getEntityTables();
            for (ArcEntityTable arcEntityTable : entityTablesList) {
                if(arcEntityTable.getMetaTable().getIdAsInt() == parentTable.getIdAsInt()) {
                    associatArcEntityTableForParentTable= arcEntityTable;
                    break;
                }                    
            }
            insertOrder=associatArcEntityTableForParentTable.getOrder()+1;
            for(Table table : finalTablesList) {
                // The fetched list can contain the parent, so it is skipped by id.
                if(table.getIdAsInt() == parentTable.getIdAsInt()) {
                    continue;
                }
                ArcEntityTable arcEntityTable = new ArcEntityTable(arcEntity, table);
                arcEntityTable.setInterimId(null);
                arcEntityTable.setOrder(insertOrder++);
                arcEntityTable.setInsertArchiveStmt(null);
                arcEntityTable.setDeleteAppsStmt(null);
                arcEntityTable.setXaTableId(table.getIdAsInt());
                arcEntityTable.setChangedItself(true);
                arcEntity.addEntityTable(arcEntityTable);
                
            }
            mainFrame.setDefaultCursor();
            return;
        }
        
        // With no stored statement there is nothing to derive child conditions from. No ends here
        // with the steps generated; Yes continues, and each constraint below tries its own parse.
        if(associatArcEntityTableForParentTable.getInsertArchiveStmt()==null || associatArcEntityTableForParentTable.getInsertArchiveStmt().trim().equals("")){
            System.out.println("Parent table's where clause is null, hence can't create WHERE clause for child tables  ");
            option=JOptionPane.showConfirmDialog(mainFrame, "Parent Table does not have WHERE clause, \nUnable to generate WHERE clause for child tables,  \nDo you want to continue? ", "WHERE Clause Generation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if(option==JOptionPane.NO_OPTION){
                arcEntity.generateSteps();
                mainFrame.selectEntityTree();
                EventManager.fireEvent(new ModelChangeEvent(arcEntity, ModelChangeEvent.TYPE_ACTIVATE));
                return;
                
            }
                
        }
        else{
            try{
                // The parent name is set unquoted here; the per-constraint parse below sets a
                // quoted name instead.
                whereClauseObj = parseParentWhereClause(associatArcEntityTableForParentTable.getInsertArchiveStmt(),parentTable);
                whereClauseObj.setParentTableName(parentTable.getParentSchema().getName()+"."+parentTable.getName());
            }catch(Exception ex){
                ex.printStackTrace();
                // Once the user chooses to continue, globalcontinue suppresses the same question
                // for later failures in this call.
                if(!globalcontinue){
                    option=JOptionPane.showConfirmDialog(mainFrame, "Unable to parse parent table's WHERE clause, \nFailed to create WHERE clause for child table,  \nDo you want to continue adding child tables? ", "WHERE Clause Generation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if(option==JOptionPane.NO_OPTION)
                        throw new MetaException("Unable to parse parent table's WHERE clause. Failed to create WHERE clause for child table");
                    globalcontinue=true;
                }
                
            }
        } 
        
        ArrayList<String> childConsColumns=new ArrayList<String>();
        ArrayList<String> parentConsColumns=new ArrayList<String>();
        // child tables are inserted right after the parent table
        insertOrder=associatArcEntityTableForParentTable.getOrder()+1;
        String whereClauseStr=null;
        // Sorting puts referenced tables ahead of the tables that reference them, so their entity
        // tables exist in the interim by the time a child needs them.
        finalTablesList=sortTables(finalTablesList);
        
        // parentTable is reassigned per constraint inside the loop, so the originally selected
        // table and its entity table are kept here.
        Table topTable = parentTable;
        ArcEntityTable topArcEntityTable = associatArcEntityTableForParentTable;
        
        for(Table table : finalTablesList) {
            if(table.getIdAsInt() == parentTable.getIdAsInt()) {
                continue;
            }
            
            try {
                // A child whose dependents cannot be loaded aborts the whole operation.
                table.loadDependents();
            } catch(Exception ex) {
                MetaLogging.error("AutomaticEntityCreator", "addChildTables", "ModelObject, String, List<String>, boolean", ex);
                throw new MetaException(ex.getMessage());
            }
            
            ArrayList<Constraint> constraintList = table.getConstraints();
            if(constraintList.size()==0) {
                System.out.println("No constraints present in Table:"+ table.getName());
                continue;
            }
            whereClauseStr=null;
            for (Constraint constraint : constraintList) {
                // Only referential ("R") constraints with a known referenced table produce entity
                // tables.
                if(constraint.getType().getLookupCode().equals("R")) {
                    if(constraint.getRefTable()!=null){
                        List<ArcEntityTable> associatedArcEntityParentTables = new ArrayList<ArcEntityTable>();
                        boolean optimizeQueryFlag = false;
                        // The referenced table is either an earlier table in the sorted list,
                        // which yields every matching entity table in the parent's interim, or the
                        // originally selected table. Only the latter starts with the optimized
                        // form allowed. If it is neither, the list stays empty and the constraint
                        // adds nothing.
                        int index=finalTablesList.indexOf(constraint.getRefTable());
                        if(index!=-1){
                            parentTable = finalTablesList.get(index);
                            associatedArcEntityParentTables = findAssociatedEntityTable(parentTable, associatedInterimForParentTable);
                        } else if(topTable.getIdAsInt() == constraint.getRefTable().getIdAsInt()) {
                            parentTable = topTable;
                            associatedArcEntityParentTables.add(topArcEntityTable);
                            optimizeQueryFlag = true;
                        }
                        
                        for(int num=0;num<associatedArcEntityParentTables.size();num++){
                            // Set before any builder runs, because formWhereClause and
                            // generateOptimizedWhereClauseForChildTable read the field rather than
                            // a parameter.
                            consColumns = null;
                            consColumns = constraint.getConstraintColumns();
                            associatArcEntityTableForParentTable = associatedArcEntityParentTables.get(num);
                            try{
                                // A parse failure is printed and clears whereClauseObj.
                                whereClauseObj = parseParentWhereClause(associatArcEntityTableForParentTable.getInsertArchiveStmt(),parentTable);
                                whereClauseObj.setParentTableName(parentTable.getParentSchema().getName()+".\""+parentTable.getName()+"\"");
                            }catch(Exception e){
                                e.printStackTrace();
                                whereClauseObj = null;
                            }
                            if(constraint.getRefTable().getIdAsInt() == parentTable.getIdAsInt()){ 
                                // Both sides are parsed from their concatenated form; a constraint
                                // whose child and parent column counts differ is skipped without
                                // notice.
                                String childConsColsStr=constraint.getConcatColumns();
                                if(childConsColsStr!=null && childConsColsStr.trim().length()!=0){
                                    childConsColumns=getConsColumnNames(childConsColsStr);
                                    String parentConsColsStr=constraint.getConcatRefColumns();
                                    if(parentConsColsStr!=null && parentConsColsStr.trim().length()!=0){
                                        parentConsColumns=getConsColumnNames(parentConsColsStr);
                                        if(childConsColumns.size()==parentConsColumns.size()){
                                            try{
                                                String whereClauseForConstraint = null;
                                                try{
                                                    if(associatArcEntityTableForParentTable.getInsertArchiveStmt()!=null &&  !associatArcEntityTableForParentTable.getInsertArchiveStmt().trim().equals("")){
                                                    	
                                                        // The optimized form is tried for level-1 tables or
                                                        // when the referenced table is the original parent.
                                                        // It is used only if every parent column of the
                                                        // constraint appears among the parent statement's IN
                                                        // keys; otherwise formWhereClause builds the full
                                                        // subquery.
                                                        if(table.getLevel() == 1 || optimizeQueryFlag) {
                                                            // e.g. the parent statement (A.ID) IN (SELECT X.ID
                                                            // FROM INTERIM X WHERE ...) gives {ID=ID}; a
                                                            // constraint DEPT_ID -> ID gives {DEPT_ID=ID}. Every
                                                            // parent column is found, so the optimized query is
                                                            // produced.
                                                            HashMap<String, String> parentToInterimColumnsMap = createParentToInterimColumnsMap(associatArcEntityTableForParentTable.getInsertArchiveStmt());
                                                            HashMap<String, String> childToParentColumnsMap = createChildToParentColumnsMap(childConsColumns, parentConsColumns);
                                                            optimizeQueryFlag  = canGenerateOptimizedQuery(parentToInterimColumnsMap, childToParentColumnsMap);
                                                            if(optimizeQueryFlag) {
																whereClauseForConstraint = generateOptimizedWhereClauseForChildTable(whereClauseObj, childToParentColumnsMap, parentToInterimColumnsMap, constraint.getConstraintCondition());                                                            
															}
                                                        }
															if(!optimizeQueryFlag)
																whereClauseForConstraint=formWhereClause(whereClauseObj, childConsColumns, parentConsColumns, constraint.getConstraintCondition());
                                                        
                                                    }
                                                    
                                                    if(whereClauseStr!=null && whereClauseStr.trim().length()>0) {
                                                        if(whereClauseForConstraint!=null &&  whereClauseForConstraint.trim().length()>0)
                                                            whereClauseStr=whereClauseStr+" AND "+whereClauseForConstraint;
                                                    }else if(whereClauseForConstraint != null && whereClauseForConstraint.trim().length()>0)
                                                        whereClauseStr = whereClauseForConstraint;
                                                }catch(Exception x){
                                                    x.printStackTrace();
                                                    if(!globalcontinue){
                                                        option=JOptionPane.showConfirmDialog(mainFrame, "Unable to parse parent table's WHERE clause, \nFailed to create WHERE clause for child table,  \nDo you want to continue adding child tables? ", "WHERE Clause Generation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                                        if(option==JOptionPane.NO_OPTION)
                                                            throw new MetaException("Unable to parse parent table's WHERE clause. Failed to create WHERE clause for child table");
                                                        globalcontinue=true;
                                                    }
                                                    
                                                }
                                                
                                            }catch(Exception x){
                                                x.printStackTrace();
                                                mainFrame.setDefaultCursor();
                                                throw new MetaException("Failed to create WHERE clause for child table");
                                            }
                                            
                                            // Each matching parent entity table yields its own
                                            // child entry in the parent's interim. The generated
                                            // condition, possibly null, serves as both the insert
                                            // and the delete statement.
                                            ArcEntityTable arcEntityTable=null;
                                            arcEntityTable = new ArcEntityTable(arcEntity, table);
                                            arcEntityTable.setInterimId(associatedInterimForParentTable.getId());
                                            arcEntityTable.setOrder(insertOrder);
                                            arcEntityTable.setInsertArchiveStmt(whereClauseStr);
                                            arcEntityTable.setDeleteAppsStmt(whereClauseStr);
                                            arcEntityTable.setXaTableId(table.getIdAsInt());
                                            associatedInterimForParentTable.addEntityTable(arcEntityTable);
                                            arcEntity.setChangedItself(true);
                                            arcEntity.setChangedChildren(true);
                                            whereClauseStr=null;    
                                            
                                        }
                                    }
                                    
                                }
                                
                            }
                            
                        }
                    }
                }
            }
        }
        // Steps are regenerated once, after all children have been added.
        arcEntity.generateSteps();
        mainFrame.selectEntityTree();
        EventManager.fireEvent(new ModelChangeEvent(arcEntity, ModelChangeEvent.TYPE_ACTIVATE));
    }
    
    /**
     * Repeats passes over a snapshot of the starting order until no table moves, at most one pass
     * per table. A table placed before a table it
     * references is moved to just after that table. Example: [B, A], where B references A, becomes
     * [A, B]. The given list is reordered in place and returned. A table whose dependents fail to
     * load is still checked against whatever constraints it has.
     */
    protected List<Table> sortTables(List<Table> tablesList){
        List<Table> copy=new ArrayList<Table>(tablesList);
        // Each pass walks a snapshot of the starting order while moving entries in the live list;
        // the loop stops at the first pass that moves nothing.
        for(int pass=0;pass<copy.size();pass++){
        boolean moved=false;
        for(Table tempTable:copy){
            try{
                tempTable.loadDependents();
            }catch(Exception e){
                e.printStackTrace();
            }
            
            // move a table behind the table it references
            List<Constraint> constraintsList=tempTable.getReferentialConstraints();
            for(Constraint tempCons : constraintsList){
                // Self-references are ignored, so a table that references itself is never moved.
                if(tempCons.getRefTable()!=tempTable){
                    if(tablesList.contains(tempCons.getRefTable())){
                        int baseTableIndex=tablesList.indexOf(tempTable);
                        int refTableIndex1=tablesList.indexOf(tempCons.getRefTable());
                        if(baseTableIndex<refTableIndex1){
                            // Removing the table shifts later positions, so the referenced table's
                            // index is looked up again before inserting. Example: [B, C, A] where
                            // B references A becomes [C, A, B].
                            tablesList.remove(baseTableIndex);
                            int refTableIndex2=tablesList.indexOf(tempCons.getRefTable());
                            tablesList.add(refTableIndex2+1,tempTable);
                            moved=true;
                        }
                        
                    }
                }
                    
                
            }
        }
        if(!moved)
            break;
        }
        return tablesList;
    }
    
    protected ArrayList<String> getConsColumnNames(String childConsCols){
        ArrayList<String> consColumns=new ArrayList<String>();
        Pattern pattern=Pattern.compile("@##@");
        String []elements=pattern.split(childConsCols);
        if(elements==null)
            return consColumns;
        // column names are at the even positions of the concatenated string
        for(int i=0;i<elements.length;i++){
            if(i%2==0)
                consColumns.add(elements[i]);
        }
        return consColumns;
    }
    
    
    /**
     * Pairs each key on the left of the parent's " IN " with the column at the same position in
     * its subquery's SELECT list, with alias prefixes removed. Example: (A.ID) IN (SELECT X.ID
     * FROM ...) gives {ID=ID}. The keywords must appear in upper case and, except SELECT, with
     * surrounding spaces; otherwise indexing the split pieces throws.
     */
    HashMap<String, String> createParentToInterimColumnsMap (String insertArchiveStmt) throws Exception{
		ArrayList<String> keysOnLeftOfParentIN=null;
		ArrayList<String> keysOnRightOfParentIN=null;
		
		if(insertArchiveStmt==null){
			MetaLogging.error("WHERE clause of parent table is null");
			throw new MetaException("WHERE clause of parent table is null");
		}
	
		Pattern pattern=Pattern.compile(" IN ");
		String []inSplit=pattern.split(insertArchiveStmt);
	
		String leftOfParentIN=inSplit[0];
		String rightOfParentIN=inSplit[1];
	
		// Parentheses are removed so that "(A.ID, A.SEQ)" splits into plain keys.
		leftOfParentIN=leftOfParentIN.replaceAll("\\(","");
		leftOfParentIN=leftOfParentIN.replaceAll("\\)","");
		keysOnLeftOfParentIN=extractKeys(leftOfParentIN);
	
		pattern=Pattern.compile(" FROM ");
		String []rightOfParentINSplitElements=pattern.split(rightOfParentIN);
	
		String leftOfFROM=rightOfParentINSplitElements[0];
	
		pattern=Pattern.compile("SELECT");
		String []leftOfFROMSplitElements=pattern.split(leftOfFROM);
	
		pattern=Pattern.compile(" WHERE ");
	
		pattern=Pattern.compile("\\s");
		keysOnRightOfParentIN=extractKeys(leftOfFROMSplitElements[1]);
	
		// Lists of different lengths cannot be paired, so they are rejected.
		if(keysOnLeftOfParentIN==null || keysOnRightOfParentIN==null)
			throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
		else{
			if(keysOnLeftOfParentIN.size()!=keysOnRightOfParentIN.size())
				throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
		}
		HashMap<String , String> parentInterimColumnsMap = new HashMap<String , String>();
		for(int i=0;i<keysOnLeftOfParentIN.size();i++) {
			String parentColumn = keysOnLeftOfParentIN.get(i);
			String interimColumn = keysOnRightOfParentIN.get(i);
			parentInterimColumnsMap.put(parentColumn, interimColumn);
		}
	
		return parentInterimColumnsMap;
		
	}
    
    
    /**
     * Pairs child and parent columns by position; the parent list must be at least as long.
     * Duplicate child names keep the last pairing.
     */
    HashMap<String, String> createChildToParentColumnsMap(ArrayList<String> childConsColumns, ArrayList<String> parentConsColumns) throws Exception {
		HashMap<String, String> childToParentColumnsMap = new HashMap<String, String>();
			
		for(int i=0;i<childConsColumns.size();i++) {
			String childColumn = childConsColumns.get(i);
			String parentColumn = parentConsColumns.get(i);
			childToParentColumnsMap.put(childColumn, parentColumn);
		}
		return childToParentColumnsMap;
	}
    
    
    /**
     * True when every parent column named in the constraint is a key of the parent's IN list,
     * including when the constraint map is empty. Lookups are exact and case-sensitive.
     */
    boolean canGenerateOptimizedQuery(HashMap<String, String> parentToInterimColumnsMap, HashMap<String, String> childToParentColumnsMap) {
		for (Map.Entry<String,String> childColumn : childToParentColumnsMap.entrySet()) {
    		String parentColumn = childColumn.getValue();
			String interimColumn = parentToInterimColumnsMap.get(parentColumn);
			if(interimColumn == null){
				return false;
			}
		}
		return true;
	}
    
    
    /**
     * Builds "(child keys) IN (SELECT P.parent keys FROM interim, parent P WHERE parent's join and
     * filter)". Example: the parsed text " P.ID=X.ID AND X.PURGEABLE_FLAG = 'Y')" with DEPT_ID ->
     * ID gives (A."DEPT_ID") IN ( SELECT P."ID" FROM INTERIM X , HR."DEPT" P WHERE P.ID=X.ID AND
     * X.PURGEABLE_FLAG = 'Y' ).
     */
    private String formWhereClause(WhereClause whereClauseObj,ArrayList<String> childConsColumns,ArrayList<String> parentConsColumns, String constraintCondition) throws Exception{
		String whereClauseStr= " WHERE "+whereClauseObj.getWhereClause();
		
		if(constraintCondition != null && !constraintCondition.trim().equals("")){
			// The parsed WHERE text ends with the closing parenthesis of the parent's own
			// subquery. That last ")" is removed so that the new subquery is closed only once, at the
			// end.
			whereClauseStr = whereClauseStr.replaceAll("\\)\\s*$","");
			whereClauseStr = whereClauseStr + " AND "+constraintCondition;
			whereClauseStr = whereClauseStr+")";
		}
		// One trailing parenthesis is always stripped, including one re-added after a constraint
		// condition, because the IN list closes the subquery itself.
		whereClauseStr  =  whereClauseStr.replaceAll("\\)\\s*$","");
		String selectClause=createSelectClause("P",parentConsColumns);
		String fromClause=createFromClause(whereClauseObj.getFromClause(),whereClauseObj.getParentTableName(),"P");
		String leftOfIN=createLeftOfIN("A",childConsColumns, consColumns);
		
		String fullSql=leftOfIN+" IN   "+" ( "+selectClause+" "+fromClause+"  "+whereClauseStr+" ) ";
	
		System.out.println(" WHERE clause : "+fullSql);
		return fullSql;
	}
    
    
    /**
     * Like extractKeys but keeps the alias prefix, e.g. " X.ID, X.SEQ" gives [X.ID, X.SEQ]; an
     * optimizer hint is removed first.
     */
    private ArrayList<String> extractKeysWithAliases(String keysStr) {
		ArrayList<String> keysInLeftOfParentIN=new ArrayList<String>();
		String []keyElements=null;
	
		keysStr=removeHints(keysStr);
	
		Pattern pattern=Pattern.compile(",");
		keyElements=pattern.split(keysStr);
	
		for(int i=0;i<keyElements.length;i++){
			keysInLeftOfParentIN.add(keyElements[i].trim());
		}
		
		return keysInLeftOfParentIN;	
	}
    
    
    /**
     * Drops hints, splits on commas and keeps the text after the first dot, e.g. "A.ID, SEQ" gives
     * [ID, SEQ]. A key with two dots, such as S.T.C, keeps only T.
     */
    private ArrayList<String> extractKeys(String keysStr) {
		ArrayList<String> keysInLeftOfParentIN=new ArrayList<String>();
		ArrayList<String> revisedKeysInLeftOfParentIN=new ArrayList<String>();
		String []keyElements=null;
		String []keySplitElements=null;
	
		keysStr=removeHints(keysStr);
	
		Pattern pattern=Pattern.compile(",");
		keyElements=pattern.split(keysStr);
	
		for(int i=0;i<keyElements.length;i++){
			keysInLeftOfParentIN.add(keyElements[i].trim());
		}
	
		// strip the alias prefix from qualified keys
		for(String key:keysInLeftOfParentIN){
			if(key.indexOf(".")!=-1){
				pattern=Pattern.compile("\\.");
				keySplitElements=pattern.split(key);
				revisedKeysInLeftOfParentIN.add(keySplitElements[1]);
			}
			else
				revisedKeysInLeftOfParentIN.add(key);
		}
		return revisedKeysInLeftOfParentIN;	
	}

    
    private String createWhereClause(ArrayList<String> keysInLeftOfParentIN,ArrayList<String> keysInRightOfParentIN, String interimAlias,String parentTableAlias,String whereClause, String constraintCondition){
		StringBuffer whereClauseBuf = new StringBuffer(" WHERE X.PURGEABLE_FLAG = 'Y' AND ");
		int i;
	
		for (i=0;i<keysInLeftOfParentIN.size()-1;i++){
			whereClauseBuf.append(interimAlias+"."+keysInRightOfParentIN.get(i)+" = ");
			whereClauseBuf.append(parentTableAlias+"."+keysInLeftOfParentIN.get(i)+" AND ");
		}
		whereClauseBuf.append(interimAlias+"."+keysInRightOfParentIN.get(i)+" = ");
		whereClauseBuf.append(parentTableAlias+"."+keysInLeftOfParentIN.get(i));
	
		if(constraintCondition != null && !constraintCondition.trim().equals("")){
			whereClauseBuf.append(" AND "+constraintCondition);
		}
		
		return whereClause;
	}
	
	/**
	 * e.g. "P" with [ID, SEQ] gives " SELECT P."ID" , P."SEQ"". The last column is added outside
	 * the loop, so the list must not be empty.
	 */
	private String createSelectClause(String parentTableAlias,ArrayList<String> parentConsColumns){
		StringBuffer selectClauseBuf=new StringBuffer();
		selectClauseBuf.append(" SELECT ");
		int i;
		for (i=0;i<parentConsColumns.size()-1;i++)
			selectClauseBuf.append(parentTableAlias+"."+"\""+parentConsColumns.get(i)+"\" , ");
		
		selectClauseBuf.append(parentTableAlias+"."+"\""+parentConsColumns.get(i)+"\"");	
		return selectClauseBuf.toString();
	}
	
	/**
	 * e.g. " INTERIM X " with HR."DEPT" and P gives " FROM   INTERIM X  , HR."DEPT" P".
	 */
	private String createFromClause(String fromClause,String ParentTableName,String parentTableAlias){
		StringBuffer fromClauseBuf=new StringBuffer(" FROM  ");
		fromClauseBuf.append(fromClause+" , ");
		fromClauseBuf.append(ParentTableName+" "+parentTableAlias);
		return fromClauseBuf.toString();
	}
	
	
    /**
     * Columns are written as alias."name" and constant values bare. The text is cut at its last
     * comma and closed with ")". Example: [DEPT_ID, SEQ] with alias A gives (A."DEPT_ID" ,
     * A."SEQ").
     */
    protected String createLeftOfIN(String childTableAlias, ArrayList<String> childConsColumns, List<ConstraintColumn> consColumns){
		StringBuffer leftOfInBuf=new StringBuffer();
		leftOfInBuf.append("(");
		int numChildCols = childConsColumns.size();
		
	    boolean isConstant = false;
	    for(int i=0;i<numChildCols;i++) {
	    	isConstant = checkIfConstant(consColumns,  childConsColumns.get(i));
	    	if(isConstant)  {
	    		if(numChildCols == 1)
	    			leftOfInBuf.append(childConsColumns.get(i));
	    		else 
	    			leftOfInBuf.append(childConsColumns.get(i)+" , ");
	    	} else {
	    		if(numChildCols == 1)
	    			leftOfInBuf.append(childTableAlias+"."+ "\""+childConsColumns.get(i)+"\"");
	    		else 
	    			leftOfInBuf.append(childTableAlias+"."+ "\""+childConsColumns.get(i)+"\" , ");
	    	}
	    }
		
		String retValue = leftOfInBuf.toString();
		if(retValue.lastIndexOf(",") > -1)
			retValue = retValue.substring(0 , retValue.lastIndexOf(","));
		retValue = retValue +")";
		return retValue;
	}
	
	private String removeHints(String keysStr) {
		String tempStr = keysStr;
		int hintStartIndex =  tempStr.indexOf("/*+");
		if(hintStartIndex == -1)
			return keysStr;
		int hintEndIndex = tempStr.indexOf("*/",hintStartIndex);
		hintEndIndex = hintEndIndex + 2;
		StringBuffer buf = new StringBuffer(tempStr);
		buf = buf.delete(hintStartIndex , hintEndIndex);
		
		return buf.toString();
	}
    
    /**
     * Splits the parent's stored "(keys) IN (SELECT keys FROM interim alias ... WHERE filter)"
     * around the upper-case keywords and records the interim name, alias, FROM text and a
     * rewritten WHERE text. Example: (A.ID) IN (SELECT X.ID FROM INTERIM X WHERE X.PURGEABLE_FLAG
     * = 'Y') gives interim INTERIM, alias X and WHERE " P.ID=X.ID  AND  X.PURGEABLE_FLAG  =  'Y')
     * ". Missing keywords make indexing the split pieces throw, which callers catch.
     */
    private WhereClause parseParentWhereClause(String insertArchiveStmt, Table parentTable) throws Exception {
		ArrayList<String> keysOnLeftOfParentIN = null;
		ArrayList<String> keysOnRightOfParentIN = null;
		if(insertArchiveStmt == null)
			throw new MetaException("WHERE clause of parent table is null");
	
		Pattern pattern=Pattern.compile(" IN ");
	
		String []inSplit=pattern.split(insertArchiveStmt);
	
		String leftOfParentIN=inSplit[0];
		String rightOfParentIN=inSplit[1];
	
		leftOfParentIN=leftOfParentIN.replaceAll("\\(","");
		leftOfParentIN=leftOfParentIN.replaceAll("\\)","");
		keysOnLeftOfParentIN=extractKeys(leftOfParentIN);
	
	
		pattern=Pattern.compile(" FROM ");
		String []rightOfParentINSplitElements=pattern.split(rightOfParentIN);
	
		String leftOfFROM=rightOfParentINSplitElements[0];
		String rightOfFROM=rightOfParentINSplitElements[1];
	
		pattern=Pattern.compile("SELECT");
		String []leftOfFROMSplitElements=pattern.split(leftOfFROM);
	
	
		pattern=Pattern.compile("\\s");
		// The text after FROM is tokenized on single whitespace characters, so consecutive spaces
		// yield empty tokens that replaceAliases drops.
		String []leftOfWhereSplitElements=pattern.split(rightOfFROM);
		
		// Aliases must be rewritten before the WHERE split, because the rebuilt text is what gets
		// split.
		List<Object> tempAL = replaceAliases(leftOfWhereSplitElements,leftOfFROMSplitElements);
		leftOfFROMSplitElements=(String[])tempAL.get(0);
		StringBuffer sb = (StringBuffer)tempAL.get(1);
		rightOfFROM=sb.toString();
		
		pattern=Pattern.compile(" WHERE ");
		String []rightOfFROMSplitElements=pattern.split(rightOfFROM);
	
		String leftOfWhere=rightOfFROMSplitElements[0];
		String rightOfWhere=rightOfFROMSplitElements[1];
	
		// The first two tokens after FROM are taken as interim name and alias, so the FROM text
		// must begin with "name alias".
		String interimName=leftOfWhereSplitElements[0].trim();
		String interimAlias=leftOfWhereSplitElements[1].trim();
	
		keysOnRightOfParentIN=extractKeysWithAliases(leftOfFROMSplitElements[1]);
	
		if(keysOnLeftOfParentIN==null || keysOnRightOfParentIN==null)
			throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
		else{
			if(keysOnLeftOfParentIN.size()!=keysOnRightOfParentIN.size())
				throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
		}
	
		StringBuffer whrClause = new StringBuffer("");
		// Each parent key is joined to the subquery column at the same position: constant values
		// bare, columns prefixed with P., e.g. " P.ID=X.ID AND ".
		for(int i=0;i<keysOnLeftOfParentIN.size();i++){
			if(checkIfConstant(parentTable,keysOnLeftOfParentIN.get(i)))
				whrClause.append(" "+keysOnLeftOfParentIN.get(i)+"="+keysOnRightOfParentIN.get(i)+" AND ");
			else
				whrClause.append(" P."+keysOnLeftOfParentIN.get(i)+"="+keysOnRightOfParentIN.get(i)+" AND ");
		}
		// Cutting at the last "AND " removes the trailing connector but keeps the space before it.
		int lastIndex= whrClause.lastIndexOf("AND ");
		whrClause=new StringBuffer(whrClause.substring(0,lastIndex));
		WhereClause whereClause = new WhereClause();
		whereClause.setParentTableAlias("P");
		whereClause.setInterimName(interimName);
		whereClause.setInterimAlias(interimAlias);
		whereClause.setKeysOnLeftOfParentIN(keysOnLeftOfParentIN);
		whereClause.setKeysOnRightOfIN(keysOnRightOfParentIN);
		whereClause.setFromClause(leftOfWhere);
		whereClause.setWhereClause(whrClause.toString()+" AND "+rightOfWhere);
	
		return whereClause;
	}
    
    
    /**
     * Builds "(child keys ) IN ( SELECT X.interim keys FROM interim alias WHERE
     * alias.PURGEABLE_FLAG = 'Y' [AND condition] )", skipping a join to the parent table. Example:
     * {DEPT_ID=ID} with {ID=ID} gives (A.DEPT_ID ) IN ( SELECT X.ID FROM INTERIM X  WHERE
     * X.PURGEABLE_FLAG = 'Y' ).
     */
    String generateOptimizedWhereClauseForChildTable(WhereClause whereClauseObj,HashMap<String, String> childToParentColumnsMap,HashMap<String,String> parentToInterimColumnsMap, String constraintCondition) {
		
		StringBuffer optimizedSql = new StringBuffer("");
		
		StringBuffer leftOfIN = new StringBuffer("(");
		
		StringBuffer selectColumns = new StringBuffer("");
		
		// Both lists are filled in one pass over the map, so their entries stay paired even though
		// the map's iteration order is unspecified.
		for (Map.Entry<String,String> childEntry : childToParentColumnsMap.entrySet()) {
			String parentKey = childEntry.getValue();
			String interimKey = parentToInterimColumnsMap.get(parentKey);
			if(checkIfConstant(consColumns, childEntry.getKey())){
				leftOfIN.append(childEntry.getKey() + ",");
			} else {
				leftOfIN.append("A."+childEntry.getKey() + ",");
			}
			selectColumns.append("X." + interimKey + ",");
		}
		
		// Cuts at the last comma of each list, removing the trailing separator; an empty map
		// leaves no comma to find, and substring then throws.
		int index = leftOfIN.lastIndexOf(",");
		leftOfIN = new StringBuffer(leftOfIN.substring(0,index));
		index = selectColumns.lastIndexOf(",");
		selectColumns = new StringBuffer(selectColumns.substring(0,index));
		
		optimizedSql.append(leftOfIN);
		
		optimizedSql.append(" ) IN ( SELECT ");
		
		optimizedSql.append(selectColumns + " FROM ");
		
		optimizedSql.append(whereClauseObj.getInterimName()+" ");
		
		optimizedSql.append(whereClauseObj.getInterimAlias() + " ");
		
		optimizedSql.append(" WHERE ").append(whereClauseObj.getInterimAlias()).append(".PURGEABLE_FLAG = 'Y'");
		
		if(constraintCondition != null && !constraintCondition.trim().equals("")){
			optimizedSql.append(" AND "+constraintCondition);
		}
		
		optimizedSql.append(" )" );
		return optimizedSql.toString();
	}
    
    
    /**
     * Parsed form of a parent's stored statement, filled by parseParentWhereClause. It is read by
     * formWhereClause for the FROM and WHERE text and parent name, and by
     * generateOptimizedWhereClauseForChildTable for the interim name and alias.
     */
    private static class WhereClause {
		String parentTableName;
		String parentTableAlias;
		String interimName;
		String interimAlias;
		String whereClause;
		String fromClause;
		ArrayList<String> keysOnLeftOfParentIN=new ArrayList<String>();
		ArrayList<String> keysOnRightOfParentIN=new ArrayList<String>();
	
		public String getInterimAlias() {
			return interimAlias;
		}
	
		public void setInterimAlias(String interimAlias) {
			this.interimAlias = interimAlias;
		}
	
		public String getInterimName() {
			return interimName;
		}
	
		public void setInterimName(String interimName) {
			this.interimName = interimName;
		}
	
		public ArrayList<String> getKeysOnLeftOfIN() {
			return keysOnLeftOfParentIN;
		}
	
		public void setKeysOnLeftOfParentIN(ArrayList<String> keysOnLeftOfParentIN) {
			this.keysOnLeftOfParentIN = keysOnLeftOfParentIN;
		}
	
		public ArrayList<String> getKeysOnRightOfParentIN() {
			return keysOnRightOfParentIN;
		}
	
		public void setKeysOnRightOfIN(ArrayList<String> keysOnRightOfParentIN) {
			this.keysOnRightOfParentIN = keysOnRightOfParentIN;
		}
	
		public String getParentTableAlias() {
			return parentTableAlias;
		}
	
		public void setParentTableAlias(String parentTableAlias) {
			this.parentTableAlias = parentTableAlias;
		}
	
		public String getParentTableName() {
			return parentTableName;
		}
	
		public void setParentTableName(String parentTableName) {
			this.parentTableName = parentTableName;
		}
	
		public String getWhereClause() {
			return whereClause;
		}
	
		public void setWhereClause(String whereClause) {
			this.whereClause = whereClause;
		}
	
	
		public String getFromClause() {
			return fromClause;
		}
	
		public void setFromClause(String fromClause) {
			this.fromClause = fromClause;
		}
	}
    
    /**
     * Returns every entity table in the interim whose metadata table id equals the table's; each
     * one later gets its own child entry.
     */
    private List<ArcEntityTable> findAssociatedEntityTable(Table table, ArcInterim interim) {
        List<ArcEntityTable> entityTbls = new ArrayList<ArcEntityTable>();
        ArrayList<ArcEntityTable> entityTablesList = interim.getEntityTables();
        for (ArcEntityTable arcEntityTable : entityTablesList) {
            if(arcEntityTable.getMetaTable().getIdAsInt() == table.getIdAsInt()) {
                entityTbls.add(arcEntityTable);
            }                    
        }
        return entityTbls;
    }
    
    // replaces the parent alias "P" with a quoted name derived from the preceding table name
    private List<Object> replaceAliases(String[] rightOfFrom,String[] leftOfFrom){
		String tableName = null;
		StringBuffer sb=new StringBuffer();
		List<Object> returnList = new ArrayList<Object>();
		StringTokenizer st = null;
		String alias = "";
		for(int i=0;i<rightOfFrom.length;i++){
			if(rightOfFrom[i].equalsIgnoreCase("P")){
				alias = rightOfFrom[i-1];
				alias = alias.replace(".", "_");
				alias = alias.replace("\"", "");
				alias = "\""+alias+"\"";
				rightOfFrom[i] = alias;
				tableName = alias;
			}
			else if(rightOfFrom[i].startsWith("P.")){
				// The substring starts at the dot, so the replacement name is followed by
				// ".column".
				String str = rightOfFrom[i].substring(rightOfFrom[i].indexOf("P.")+1 , rightOfFrom[i].length());
				str = tableName + str;
				rightOfFrom[i]=str;
			}
			// Empty tokens are dropped, and each kept token is surrounded by spaces, so " WHERE "
			// can still be found afterwards.
			if(rightOfFrom[i].trim().length()>0)
				sb.append(" "+rightOfFrom[i]+" ");
			System.out.println(sb.toString());
		}
		
		for(int i=0;i<leftOfFrom.length;i++){
			// Comma-separated SELECT items containing "P." are rewritten to name.lastpart; the
			// tokenizer loop leaves item built from the last dot-separated part, e.g. " P.ID"
			// gives "HR_DEPT".ID.
			if(leftOfFrom[i].indexOf("P.") > -1){
				String[] items = leftOfFrom[i].split(",");
				StringBuffer rewritten = new StringBuffer();
				for(int j=0;j<items.length;j++){
					String item = items[j];
					if(item.indexOf("P.") > -1){
						st = new StringTokenizer(item , ".");
						while(st.hasMoreTokens()){
							item = tableName+"."+st.nextToken(".");
						}
					}
					if(j>0)
						rewritten.append(",");
					rewritten.append(item);
				}
				leftOfFrom[i] = rewritten.toString();
			}
		}
		returnList.add(leftOfFrom);
		returnList.add(sb);
		return returnList;
	}
    
    
    
    /**
     * A constraint column counts as a constant when it has no column id (0 for the XML variant);
     * the value matches its constant value regardless of case. A null list gives false.
     */
    protected boolean checkIfConstant(List<ConstraintColumn> consColumns, String value) {
		Object col = null;
		if( consColumns != null) {
			for(int i=0;i < consColumns.size() ; i++) {
				col = consColumns.get(i);
				if(col instanceof ConstraintColumn){
					if(((ConstraintColumn)col).getColumnId() == null) {
						if(value.equalsIgnoreCase(((ConstraintColumn)col).getConstantValue()))
							return true;
					}
				}
				else if(col instanceof XMLConstraintColumn) {
					if(((XMLConstraintColumn)col).getColumnId() == 0) {
						if(value.equalsIgnoreCase(((XMLConstraintColumn)col).getConstantValue()))
							return true;
					}
				}
			}
		}
		
		return false;
	}
    
    
    /**
     * Returns true when the value matches a constant entry, false when it names a column in the
     * list and matches no constant, and true otherwise, including for a null list. Example:
     * columns [ID] with value "ID" gives false; value "SEQ" gives true.
     */
    protected boolean checkIfIsConstant(List<ConstraintColumn> consColumns, String value) {
        Object col = null;
        boolean isColFound = false;
        
        if( consColumns != null) {
            for(int i=0;i < consColumns.size() ; i++) {
                col = consColumns.get(i);
                if(col instanceof ConstraintColumn){
                    if(((ConstraintColumn)col).getColumnName().equalsIgnoreCase(value)) 
                        isColFound = true;
                    if(((ConstraintColumn)col).getColumnId() == null) {
                        
                        if(value.equalsIgnoreCase(((ConstraintColumn)col).getConstantValue()))
                            return true;
                    }
                } else if(col instanceof XMLConstraintColumn) {
                    if(((XMLConstraintColumn)col).getColumnName().equalsIgnoreCase(value)) 
                        isColFound = true;
                    if(((XMLConstraintColumn)col).getColumnId() == 0) {
                        if(value.equalsIgnoreCase(((XMLConstraintColumn)col).getConstantValue()))
                            return true;
                    }
                }
            }
        }
        if(isColFound)
            return false;
        else
            return true;
    }
    
    
    /**
     * True if the value is a constant in any of the table's constraints; parseParentWhereClause
     * uses it to decide whether to prefix a key with P.
     */
    private boolean checkIfConstant(Table parentTable, String value){
        List<Constraint> constraints = parentTable.getConstraints();
        for(Constraint constrt : constraints) {
            if(checkIfConstant(constrt.getConstraintColumns(), value))
                return true;
        }
        return false;
    }
    
    /**
     * method to create entities
     */
    public void createEntity(ModelObject currentObject) throws MetaException {
        new CreateEntities(currentObject, mainFrame, this);
    }
    
    public ArcEntity getArcEntity() {
        return arcEntity;
    }
    public void setArcEntity(ArcEntity arcEntity) {
        this.arcEntity = arcEntity;
    }
    
    // entity name is the table name (cut to 47 characters) followed by a zero-padded sequence number
    private String generateArcEntityName(Application parentApplication, String parentTable) {
        // A null child list is counted as 1, so the suffix becomes "_002".
        int entityCount = parentApplication.getChildren() == null ? 1 : parentApplication.getChildren().size();
        // Digit count of the next number: 4 entities give log10(5) = 0.69, so 1 digit padded to
        // "005"; 99 give log10(100) = 2, so 3 digits and "100" with no padding.
        int digitCount = (int)Math.log10(entityCount+1)+1;
        StringBuffer entityCountStr = new StringBuffer("");
        // An empty list is forced to one digit, which gives
        // "001".
        if (entityCount ==0) digitCount =1;
        while((3-digitCount) > 0) {
            entityCountStr.append("0");
            digitCount++;
        }
        entityCountStr.append(String.valueOf(entityCount+1));
        String entityName = parentTable;
        // Truncating to 47 characters keeps the name at most 51 characters while the suffix stays
        // at three digits.
        if(entityName.length() > 47) {
            entityName = entityName.substring(0,47);
            entityName = entityName+"_"+entityCountStr;
        }
        else 
            entityName = entityName+"_"+entityCountStr;
        return entityName;
    }
    
    /**
     * Returns the application id only when the database reports exactly one for the table; none or
     * several give 0, which the caller then looks up by id.
     */
    private long getApplicationId(Table parentTable) throws MetaException{
        List<Long> applicationIds = null;
        long applicationId = 0;
        try {
            applicationIds = Table.getDbTable().getApplicationId(parentTable.getIdAsInt());
        } catch (Exception ex) {
            mainFrame.setDefaultCursor();
            ex.printStackTrace();
            throw new MetaException("There was an error querying Application Id");
        }
        if(applicationIds.size()==1)
            applicationId = applicationIds.get(0).longValue();
        return applicationId;
    }
    
    /**
     * Quotes and joins the names into an SQL list, e.g. [C1, C2] gives 'C1','C2'. Each loaded
     * constraint is added to the current entity as a new XML constraint with id 0 and the entity
     * marked changed. Any failure is logged and otherwise ignored.
     */
    private void createXMLConstraintsForEntity(List<String> entityConstraintNames,long pfvId) {
        StringBuffer sql=new StringBuffer("");
        for(String constraintName : entityConstraintNames){
            sql.append("'"+ constraintName + "',");
        }
        if(sql.toString().endsWith(",")) {
            sql=new StringBuffer(sql.substring(0,sql.lastIndexOf(",")));
        }
        try {
            List<XMLConstraint> constraintsList = EntityObjectsSQL.loadConstraintsData(sql.toString(),pfvId);
            for (XMLConstraint constraint : constraintsList) {
                ArcXMLConstraint constr = new ArcXMLConstraint(arcEntity, 0);
                constr.setEntityId(arcEntity.getIdAsInt());
                constr.setConstraintId(constraint.getConstraintId());
                constr.setConstraintName(constraint.getConstraintName());
                constr.setMetaTableName(constraint.getMetaTableName());
                constr.setRTableName(constraint.getRTableName());
                constr.setId(0L);
                arcEntity.addXMLEntityConstraint(constr);
                arcEntity.setChangedChildren(true);
            }
        }catch(Exception e){
            MetaLogging.error(this.getClass(), "run", e.getMessage()+"\n"+AMException.getStackTrace(e));
        }
        
    }
}
