package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.am.DbLookup;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.DataLevelCodesDlg;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * this class generates WHERE clause for adding child tables to an entity. 
 * We generate WHERE clause for child tables by
 * using WHERE clause of the associated parent table and constraint information from the child table.
 * The WHERE clause contains IN statement.
 *
 */
public class WhereClauseGenerator {

	/* Main frame object */
	private MetaMainFrame mainFrame = null;
	
	/* ArcEntity object */
	private ArcEntity arcEntity = null;

	/**
	 * 
	 * Constructor for WhereClauseGenerator class
	 */
	public WhereClauseGenerator(MetaMainFrame mainFrame, ArcEntity arcEntity) {
		this.mainFrame = mainFrame;
		this.arcEntity = arcEntity;
	}
	

	
	/**
	 * This method is responsible for generating WHERE clause for child tables of the selected parent table.
	 * The WHERE clause is generated on the basis of WHERE clause of parent and constraints of the child tables.
	 * Then it adds the child tables along with the WHERE clause to the currently associated interim. 
	 * 
	 */
	public void addChildTables(ModelObject currentObject) throws MetaException {

		List<Table>  tableChildrenList  = null;  // to store child tables
		int  insertOrder = 0;  // for generating order 
		WhereClause whereClauseObj = null; // holds the parsed WHERE clause of the parent table
	
		boolean globalcontinue  = false; // ask only once whether to continue after a WHERE clause failure
		
		
		/* 
		 * Add data level code for scoping which child tables will be added 
		 */	
	
		/* data level code meanings shown to the user */
		ArrayList<String> dataLevelCodeMeaningsList = new ArrayList<String>();
		
		/* get lookups from DbLookup */
		DbLookup dbLookup = Lookup.getDbLookup();
		ArrayList<Lookup> dataLevelCodeLookupsList = dbLookup.getAll("DATA_LEVEL_CODE");
		
		/* for holding the data level codes selected by the user */
		List<String> selectedDataLevelCodesList = new ArrayList<String>();
			
		/* adding All to list for which no filter on data level code is needed */
		dataLevelCodeMeaningsList.add("All");
		Iterator<Lookup> lIter = dataLevelCodeLookupsList.iterator();
		while (lIter.hasNext() ) {
			Lookup l = lIter.next();
			dataLevelCodeMeaningsList.add(l.getMeaning());
		}
		
		/* show DataLevelCodes form for selections */
		DataLevelCodesDlg dataLevelCodesDlg = new DataLevelCodesDlg(mainFrame,dataLevelCodeMeaningsList);
		// Nothing selected ends the operation before any database work.
		if(dataLevelCodesDlg.getSelectedObjects().size() == 0) {
			return;
		}
		
		// Now logic to add childs for the selected data level codes
		// Get the selected data level code meanings from the dialog and form the list of codes
		int  i = 0;
		List<String>  selectedDataLevelCodeMeanings =  dataLevelCodesDlg.getSelectedObjects();
		Iterator<String> selectedCodeItr = selectedDataLevelCodeMeanings.iterator();
		while(selectedCodeItr.hasNext() ) {
			String  meaning = selectedCodeItr.next();
			// indexOf returns the first match, so if two lookups share a meaning, the first one's
			// code is used. A selection not in the list is skipped.
			i = dataLevelCodeMeaningsList.indexOf(meaning);
			if (i == -1) {
				continue;
			} else {

				// "All" is stored as the literal meaning rather than a code; the filter below
				// tests for it with contains("All") to turn off data level filtering.
				if(meaning.equalsIgnoreCase("All") ) {
					selectedDataLevelCodesList.add(meaning);
					continue;
				}
				
				// The meanings list has "All" at index 0 and the lookups list does not, so meaning
				// index n maps to lookup index n-1. For example, with meanings ["All", M1, M2],
				// picking M2 (index 2) takes the code of lookup 1.
				i = i-1;  /* since we introduce All in list */
				selectedDataLevelCodesList.add(dataLevelCodeLookupsList.get(i).getLookupCode());
			}
		}

		
		int option =  JOptionPane.showConfirmDialog(mainFrame,"Do you want to include child tables from other modules", "Child Tables Across Modules", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);          

		boolean acrossModulesFlag = false;
		 
		if(option == JOptionPane.YES_OPTION) {
			acrossModulesFlag = true;
		}
		 
		Table parentTable = (Table)currentObject;

			/* Now get all the child tables */

	       tableChildrenList =  new ArrayList<Table>(); 
		   List<Table> tablesList = new ArrayList<Table>();
		   tablesList.add(parentTable);
	      
	       // The wait cursor is set here, and every later exit resets it.
	       mainFrame.setWaitCursor();
	       try {
	     	Table.getDbTable().initChildTablesList(tablesList);
		   	tableChildrenList = Table.getDbTable().getChildTables(tablesList, null);
	       }catch( Exception e) {
	     	  // The cursor is reset before rethrowing so the UI is not left busy.
	     	  mainFrame.setDefaultCursor();
	     	  e.printStackTrace();
	     	  throw  new MetaException("There was an error while fetching child tables");
	       }

      System.out.println("Fetched child tables:" +tableChildrenList); 
     
      if(   (tableChildrenList == null) || (tableChildrenList.size() == 0) ) {
     	  JOptionPane.showMessageDialog(mainFrame, "There are no child tables for the selected parent table", "Add Child Tables", JOptionPane.INFORMATION_MESSAGE);
     	  mainFrame.setDefaultCursor();
     	  return;
      }
      
      /* again filter child tables based on selected data level codes and selected module */
		List<Table> finalTablesList = new ArrayList<Table>();
		Iterator<Table> tabItr = tableChildrenList.iterator();
		Table tab = null;
		while(tabItr.hasNext() ) {
			tab = tabItr.next();
			if (tab == null) 
				continue;
			
			// "All" turns off the data level filter. Otherwise the table's code must be one of the
			// selected codes.
			if( (selectedDataLevelCodesList.contains("All") ) || (selectedDataLevelCodesList.contains(tab.getDataLevelCode() ) ) ) {
				if(acrossModulesFlag) {
					finalTablesList.add(tab);
				} else {
					// Without across-module inclusion, a child is kept only if its schema name
					// matches the parent's, ignoring case.
					if(tab.getParentSchema().getName().equalsIgnoreCase(parentTable.getParentSchema().getName() ) )
						finalTablesList.add(tab);
				}
			} 
		}
      
      System.out.println("Fetched child tables:" +tableChildrenList); 
      if(   (finalTablesList == null) || (finalTablesList.size() == 0) ) {
     	  JOptionPane.showMessageDialog(mainFrame, "There are no child tables for the selected parent table", "Add Child Tables", JOptionPane.INFORMATION_MESSAGE);
     	  mainFrame.setDefaultCursor();
     	  return;
      }

      //Filter out Tables already add to the archive entity.
      ArrayList<Table> existingTablesInEntity  = new ArrayList<Table>();
      // Null entries in the entity's table list are ignored.
      Iterator<Table> tTablesItr = arcEntity.getTables().iterator();
      while(tTablesItr.hasNext() ) {
    	  Table t = tTablesItr.next();
    	  if(t == null) {
    		  continue;
    	  }
    	  existingTablesInEntity.add(t);
      }
      Iterator<Table> tablesItr =  existingTablesInEntity.iterator();
      while( tablesItr.hasNext() ) {
    	  Table t = tablesItr.next();
    	  // This relies on Table's equals. remove(Object) drops only the first equal entry.
    	  if(finalTablesList.contains(t)) {
    		  finalTablesList.remove(t);
    	  }
      }
      
      /* getting arc statement for all the children tables  */
	  System.out.println(" Number of child tables:"+finalTablesList.size());
	   // Every candidate is already in the entity.
	   if( (finalTablesList == null) || (finalTablesList.size() == 0) ) {
		   JOptionPane.showMessageDialog(mainFrame, 
				   "There are no child tables to be added to the selected parent table"
				   , "Add Child Tables", JOptionPane.INFORMATION_MESSAGE);
		   mainFrame.setDefaultCursor();
		   return;
		 }
	
	   ArcInterim   associatedInterimForParentTable = null;
	   ArcEntityTable associatArcEntityTableForParentTable = null;
	   
	   boolean interimFound = false;
	   
	   // Now find the parent table interim in ARC_ Tables lists
	   for( ArcInterim interim: arcEntity.getInterims() ) {
		  ArrayList<ArcEntityTable> entityTablesList = interim.getEntityTables();
		   
		  for( ArcEntityTable arcEntityTable : entityTablesList){
			  // Matching is by numeric id. Interims are searched in order, and the first one
			  // holding the parent wins.
			  if( arcEntityTable.getMetaTable().getIdAsInt() == parentTable.getIdAsInt() ) {
				  interimFound = true; 
				  associatArcEntityTableForParentTable = arcEntityTable;
				  break;
			  }
		   }

		  if(interimFound) {
			  associatedInterimForParentTable = interim;
			  break;
		  }
	   } // end of for loop over interims
	   
		   // The parent is in no interim, so children go straight onto the entity with no interim
		   // id and no statements.
		   if( !interimFound){
			  
			  System.out.println("The selected parent table is not associated with any interim");
			  JOptionPane.showMessageDialog(mainFrame, 
			  "The selected parent table is not associated with any interim, \n child tables will be added to the entity.", 
			  "Add Child Tables", JOptionPane.INFORMATION_MESSAGE);

			   ArrayList<ArcEntityTable> entityTablesList = arcEntity.getEntityTables();
			   
			   for( ArcEntityTable arcEntityTable : entityTablesList){
					  if( arcEntityTable.getMetaTable().getIdAsInt() == parentTable.getIdAsInt() ) {
						  associatArcEntityTableForParentTable = arcEntityTable;
						  break;
					  }
				   }
				   /* we are now at order of first child, set order for next child to get inserted
					*/
				    insertOrder = associatArcEntityTableForParentTable.getOrder() + 1;
			   
				   Iterator<Table> childTabItr = finalTablesList.iterator();
				   Table childTable = null;
				   while(childTabItr.hasNext()) {
						childTable = childTabItr.next(); 
						/* exclude parent itself */
						if(childTable.getIdAsInt() ==  parentTable.getIdAsInt() )
							continue;
						   
						// now add each child retrieved to arcEntityTables list of Entity
						ArcEntityTable arcEntityTable = new ArcEntityTable(arcEntity,childTable);
						arcEntityTable.setInterimId(null);
						// Children are numbered consecutively after the parent's order, in
						// child-list order.
						arcEntityTable.setOrder(insertOrder++);
						arcEntityTable.setInsertArchiveStmt(null);
						arcEntityTable.setDeleteAppsStmt(null);
						arcEntityTable.setXaTableId(childTable.getIdAsInt()); // set the id 
						// the constructor has added it to the entity's tables
						arcEntityTable.setChangedItself(true); 
						   
				   }
				   mainFrame.setDefaultCursor();
			   return;
		   }
		   
		   
	   
	   // just assume that all the child tables will support the single where clause of the parent.
	   // Else we need to generate on a per child basis.
	   // ASSUME that  second part of the SELECT WHERE statement is interim table
	   
	   // asumme that we have single where clause 
	   if( ( associatArcEntityTableForParentTable.getInsertArchiveStmt() != null) &&
		   !associatArcEntityTableForParentTable.getInsertArchiveStmt().trim().equals("") ) {
			   try {
				   // The parent's statement is parsed once, and every child reuses the result.
				   whereClauseObj = parseParentWhereClause(associatArcEntityTableForParentTable.getInsertArchiveStmt());
				   whereClauseObj.setParentTableName(parentTable.getName());
				   
			   }catch(Exception  ex) {
				   ex.printStackTrace();
				   
				  // The user is asked at most once. After a Yes, later failures go on silently and
				  // the affected children get no WHERE clause.
				  if(! globalcontinue ) {// ask only once
					  option =  JOptionPane.showConfirmDialog(mainFrame,"Unable to parse parent table's WHERE clause, \nFailed to create WHERE clause for child table,  \nDo you want to continue adding child tables? ", "WHERE Clause Generation", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					  
					  // Only an explicit No aborts. Closing the dialog counts as continuing.
					  if(option ==  JOptionPane.NO_OPTION) {
						 mainFrame.setDefaultCursor();
						 throw new MetaException("Unable to parse parent table's WHERE clause. Failed to create WHERE clause for child table");
					  } else {
						  /* in this case just continue without creating WHERE clause */
						   globalcontinue = true;
					  }
				  }
				  
				   
			   }
			   
	   } else {
			  System.out.println("Parent table's where clause is null, hence can't create WHERE clause for child tables  ");
			  // On Yes, the generation step below is skipped for every child, so children are
			  // added with null statements. Only an explicit No stops here.
			  option =  JOptionPane.showConfirmDialog(mainFrame,"Parent Table does not have WHERE clause, \nUnable to generate WHERE clause for child tables,  \nDo you want to continue? ", "WHERE Clause Generation", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			  
			  if(option ==  JOptionPane.NO_OPTION) {
				 mainFrame.setDefaultCursor();
				 return;
			  }
	   }
	   
	   ArrayList<String> childConsColumns = new ArrayList<String>();
	   ArrayList<String> parentConsColumns = new ArrayList<String>();

	   /* we are now at order of first child, set order for next child to get inserted
	    */
	   insertOrder = associatArcEntityTableForParentTable.getOrder() + 1;
	   
	   Iterator<Table> childTabItr = finalTablesList.iterator();
	   Table childTable = null;
	   while(childTabItr.hasNext()) {
			childTable = childTabItr.next(); 
			/* exclude parent itself */
			if(childTable.getIdAsInt() ==  parentTable.getIdAsInt() )
				continue;
			
			   try{
				  // A load failure is only logged, and the child is processed with whatever
				  // constraints it already has.
				  childTable.loadDependents();
			   }catch(Exception ex) {
				   ex.printStackTrace();
				   MetaException metaEx = new MetaException(ex.getMessage());
			   }
			
				ArrayList<Constraint> constraintList = childTable.getConstraints();
			
				// A child with no constraints at all gets no entry. A child whose constraints
				// never reference the parent still gets an entry, with null statements.
				if(constraintList.size() == 0) {
					System.out.println("No constraints present in Table:"+childTable.getName());
					continue;
				}
				
			    i=0;
			    String whereClauseStr = null;
			   for(Constraint constraint : constraintList ) {
					  
				   
				   // Only referential ("R") constraints whose referenced table is this parent take
				   // part. If a child has several such constraints, their clauses are ANDed
				   // together.
				   if(!constraint.getType().getLookupCode().equals("R") || constraint.getRefTable() == null) {
					   continue;
				   }
				   if(constraint.getRefTable().getIdAsInt() !=  parentTable.getIdAsInt() ) {
					   continue;
				   }

				   System.out.println("Table:"+childTable.getName()+ " constraint Name:"+constraint.getName());
				   
				   // here on extract constraint columns for all the constraints that refer to the 
				   // parent table and appropriately formulate the sql stmt by joining the child columns with parent columns...
				   
				   String childConsColsStr = constraint.getConcatColumns();
				   if(childConsColsStr == null || childConsColsStr.trim().length() == 0) {
				    continue;
				   }
				   childConsColumns = getConsColumnNames(childConsColsStr);
				   
				   String parentConsColsStr = constraint.getConcatRefColumns();
				   if(parentConsColsStr == null || parentConsColsStr.trim().length() == 0) {
					   continue;
				   }
				   
				   parentConsColumns = getConsColumnNames(parentConsColsStr);
				   
				   // number of columns must match
				   if(childConsColumns.size() != parentConsColumns.size()  ) {
					   continue;
				  }

				   // now generate the WHERE clause...
			       try {
			    	   
			    	   i++;
			    	   String whereClauseForConstraint = null;
			    	   
				  try {
					  
					  if(  (associatArcEntityTableForParentTable.getInsertArchiveStmt() != null) &&
								   !associatArcEntityTableForParentTable.getInsertArchiveStmt().trim().equals("") ) {
						  
					  
					  HashMap<String,String> parentToInterimColumnsMap = createParentToInterimColumnsMap(associatArcEntityTableForParentTable.getInsertArchiveStmt());
					  HashMap<String,String> childToParentColumnsMap= createChildToParentColumnsMap(childConsColumns,parentConsColumns);
					  
					  
					  // The optimized form matches the child against the interim table alone. It
					  // is only allowed when every parent column of the foreign key appears in the
					  // parent statement's IN list. Otherwise the parent table must be joined in
					  // to reach the interim keys.
					  boolean optimizeQueryFlag  = canGenerateOptimizedQuery(parentToInterimColumnsMap,childToParentColumnsMap);
					  if(optimizeQueryFlag) {
						  whereClauseForConstraint = generateOptimizedWhereClauseForChildTable(whereClauseObj, childToParentColumnsMap,parentToInterimColumnsMap);
					  } else {
						  whereClauseForConstraint = formWhereClause(whereClauseObj,childConsColumns, parentConsColumns, constraint.getConstraintCondition());
					  }
					  }
				  }catch (Exception x) {
					     x.printStackTrace();
					  
					  if(! globalcontinue ) {// ask only once
						  option =  JOptionPane.showConfirmDialog(mainFrame,"Unable to parse parent table's WHERE clause, \nFailed to create WHERE clause for child table,  \nDo you want to continue adding child tables? ", "WHERE Clause Generation", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
						  
						  if(option ==  JOptionPane.NO_OPTION) {
							 throw new MetaException("Unable to parse parent table's WHERE clause. Failed to create WHERE clause for child table");
						  } else {
							  /* in this case just continue without creating WHERE clause for this one */
							   globalcontinue = true;
						  }
					  }
						
				  }
			      
                  /* combine various where statements... */
			    if(  (whereClauseStr!= null) && (whereClauseStr.trim().length() > 0)) {
					   // Empty per-constraint clauses are skipped, so the result never begins or
					   // ends with AND.
					   if( (whereClauseForConstraint != null) && (whereClauseForConstraint.trim().length() > 0)) {
						   whereClauseStr = whereClauseStr + " AND " + whereClauseForConstraint;
					   }
			      } else {
					   if( (whereClauseForConstraint != null) && (whereClauseForConstraint.trim().length() > 0)) {
					     
						   whereClauseStr = whereClauseForConstraint;
					   }
			    	  
			      }
			    } catch(Exception x) {
			    	 // This aborts the whole call. Children already added to the interim in this
			    	 // call stay there.
			    	 x.printStackTrace();
			    	 mainFrame.setDefaultCursor(); 
					  throw new MetaException("Failed to create WHERE clause"+
							  " for child table");
			    }
			    
				}  // end of for for constraintList iterator
				
				/* now create arcEntityTable associated with this child table */
				ArcEntityTable arcEntityTable = new ArcEntityTable(arcEntity,childTable);
				// The child is tied to the parent's interim, and one clause serves as both the
				// insert-archive and the delete statement.
				arcEntityTable.setInterimId(associatedInterimForParentTable.getId());
				// Post-increment: the first child gets the parent's order + 1. For example, parent
				// order 5 gives children 6, 7, 8.
				arcEntityTable.setOrder(insertOrder++);
				arcEntityTable.setInsertArchiveStmt(whereClauseStr);
				arcEntityTable.setDeleteAppsStmt(whereClauseStr);
				arcEntityTable.setXaTableId(childTable.getIdAsInt());
				//add to list of table objects held by the  interim this child table is for.
				associatedInterimForParentTable.addEntityTable(arcEntityTable);  
				// set changed..
				arcEntityTable.setChangedItself(true);
				
		   } // end of while loop iterating through child table Iterator
	   mainFrame.setDefaultCursor();  
  }

	/**
	 * 
	 * @param childConsCols
	 * @return  ArrayList containing child Columns
	 */
	private   ArrayList<String> getConsColumnNames(String childConsCols) {
		   ArrayList<String> consColumns = new ArrayList<String>();
		   // Constraint.getConcatColumns writes "COL@##@1@##@COL@##@2", the xls imports "COL#1#COL#2".
		   Pattern pattern = Pattern.compile("@##@|#");
		   String[] elements = pattern.split(childConsCols);
		   if(elements == null) {
			   return consColumns;
		   }
		   
		   // pick only the even elements
		   for(int i = 0; i < elements.length; i++) {
			   // Keeps the even-indexed '#'-separated elements and drops the odd ones. For
			   // example, "A#x#B#y" gives [A, B]. Pattern.split drops trailing empty strings.
			   if(i % 2 == 0) {
				   consColumns.add(elements[i]);
			   }
		   }
		   
		   return consColumns;
	}


   /*
    * generate hashmap that holds mapping of parent  columns to interim columns 
    * from parent table that has been associated with the specified interim 
    */
   HashMap<String, String>  createParentToInterimColumnsMap( String insertArchiveStmt) throws Exception{
	   
	   HashMap<String, String> parentInterimColumnsMap = null;

	   ArrayList<String> keysOnLeftOfParentIN = new ArrayList<String>();
	   ArrayList<String> keysOnRightOfParentIN = new ArrayList<String>();
	   
	   if(  insertArchiveStmt  == null) {
		   System.out.println("WHERE clause of parent table is null");
		   MetaException me = new MetaException("WHERE clause of parent table is null");
	   }
	   
	   // On the assumption that all will be contained in one line ...lets split first on IN
	   Pattern pattern = Pattern.compile(" IN ");
	   // The statement must contain " IN " in upper case with spaces on both sides. Element 1 is
	   // only the text up to a second " IN ", if there is one. A statement without " IN " makes
	   // the index 1 lookup throw, which the caller catches.
	   String[] inSplit = pattern.split(insertArchiveStmt);
	   
	   String leftOfParentIN = inSplit[0];
	   String rightOfParentIN = inSplit[1];
	   
	   // remove brackets 
	   
	   leftOfParentIN = leftOfParentIN.replaceAll("\\(", "");
	   // Parentheses are stripped so that "(P.A, P.B)" becomes "P.A, P.B" before it is split on
	   // commas.
	   leftOfParentIN = leftOfParentIN.replaceAll("\\)", "");
	   
	   // Extract keys each separated by comma
	   keysOnLeftOfParentIN  = extractKeys(leftOfParentIN);
	   
	   // split to get SELECT CLAUSE
	   pattern = Pattern.compile(" FROM ");
	   String[] rightOfParentINSplitElements = pattern.split(rightOfParentIN);
	   String leftOfFROM = rightOfParentINSplitElements[0];
	   String rightOfFROM = rightOfParentINSplitElements[1];
	   
	   
	   // remove the SELECT word from the beginning
	   pattern = Pattern.compile("SELECT");
	   // Splitting on "SELECT" leaves any text before the keyword in element 0, so the column list
	   // is element 1.
	   String[] leftOfFROMSplitElements = pattern.split(leftOfFROM);

	   // get the interim table name
	   pattern = Pattern.compile(" WHERE ");
	   String[] rightOfFROMSplitElements = pattern.split(rightOfFROM);
	   
	   String leftOfWhere = rightOfFROMSplitElements[0];
	   
	   pattern = Pattern.compile("\\s"); // any white space
	   // The interim name and alias are the first two whitespace-split tokens after FROM. A
	   // leading space or a doubled space produces an empty token in their place.
	   String[] leftOfWhereSplitElements = pattern.split(rightOfFROM);
	   
	   String interimName = leftOfWhereSplitElements[0].trim();
	   String interimAlias = leftOfWhereSplitElements[1].trim();
	   
	   keysOnRightOfParentIN = extractKeys(leftOfFROMSplitElements[1]);
	   
	   if(keysOnLeftOfParentIN == null  || keysOnRightOfParentIN == null ) {
		   throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
	   } else if(keysOnLeftOfParentIN.size() != keysOnRightOfParentIN.size()) {
		   throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
	   }
	   
	   parentInterimColumnsMap = new HashMap<String,String>();
	   // Keys are paired by position on each side of IN, alias prefixes already stripped by
	   // extractKeys. For example, "(P.ID, P.ORG) IN (SELECT X.PID, X.OID FROM T X WHERE ...)"
	   // gives {ID=PID, ORG=OID}.
	   for( int i = 0;  i < keysOnLeftOfParentIN.size(); i++) {
		   String parentColumn = keysOnLeftOfParentIN.get(i);
		   String interimColumn = keysOnRightOfParentIN.get(i);
		   parentInterimColumnsMap.put(parentColumn, interimColumn);
	   }
	   
	   return parentInterimColumnsMap;
   }
   
   /*
    * generate HashMap that holds mapping of  child columns to parent columns 
    */
  HashMap<String,String>  createChildToParentColumnsMap(ArrayList<String>  childConsColumns,ArrayList<String> parentConsColumns) throws Exception{
	  
	  HashMap<String,String> childToParentColumnsMap =  new HashMap<String,String>();
	  
	  // The caller checks that both lists have the same size. A repeated child column keeps only
	  // its last pairing.
	  for( int i = 0;  i < childConsColumns.size(); i++) {
		   String childColumn = childConsColumns.get(i);
		   String parentColumn = parentConsColumns.get(i);
		   
		   childToParentColumnsMap.put(childColumn, parentColumn);
	   }
	   return childToParentColumnsMap;
   }
   
  boolean canGenerateOptimizedQuery(HashMap<String, String>  parentToInterimColumnsMap, HashMap<String,String>  childToParentColumnsMap) {
	  
	  // An empty child map passes vacuously and returns true.
	  for(String childColumn :childToParentColumnsMap.keySet() ) {
		  String parentColumn = childToParentColumnsMap.get(childColumn);
		  String interimColumn = parentToInterimColumnsMap.get(parentColumn);
		  
		  if (interimColumn == null )
			  return false;
		  	  
	  }
	  
	  return true;
	  
  }
  
   /*
    * generate WHERE clause by transforming parent table Where clause stored in WhereClause object to child WHERE clause
    */
   private String formWhereClause(WhereClause whereClauseObj,ArrayList<String>  childConsColumns, 
		  ArrayList<String>  parentConsColumns,String constraintCondition) throws Exception{

	   ArrayList<String> keysOnLeftOfParentIN = whereClauseObj.getKeysOnLeftOfIN();
	   ArrayList<String> keysOnRightOfParentIN = whereClauseObj.getKeysOnRightOfParentIN();
	   String interimName = whereClauseObj.getInterimName();
	   String interimAlias = whereClauseObj.getInterimAlias();
		   
	   String whereClauseStr = createWhereClause(keysOnLeftOfParentIN,keysOnRightOfParentIN,interimAlias,"P",constraintCondition);
	   String selectClause = createSelectClause("P", parentConsColumns);
	   String fromClause = createFromClause(interimName,interimAlias,whereClauseObj.getParentTableName(),"P");
	   String leftOfIN = createLeftOfIN("A",childConsColumns);
	   
	   // The child alias is A and the parent alias is P. For example, child [C1], parent [ID],
	   // interim T X, parent table PT and keys ID=PID give "(A.C1) IN ( SELECT P.ID FROM T X , PT
	   // P WHERE X.PURGEABLE_FLAG = 'Y' AND X.PID = P.ID )", with spaces collapsed.
	   String fullSql = leftOfIN + " IN   "+" ( "+selectClause+ " "+fromClause+"  "+whereClauseStr+" ) ";
	   
	   System.out.println(" WHERE clause : "+fullSql);
	   return fullSql;
   }
   
   
   /*
    * extract keys from parent Where clause 
    */
   private ArrayList<String> extractKeys(String keysStr) {
	   // before doing anything else remove all hints.. text '/*+' and till corresponding '*/'
	   
	   ArrayList<String> keysInLeftOfParentIN = new ArrayList<String>();
	   ArrayList<String> revisedKeysInLeftOfParentIN = new ArrayList<String>();

	   // Hints are removed first so that commas inside a hint are not taken as key separators.
	   // Only the first hint is removed.
	   keysStr = removeHints(keysStr);
	   
	   Pattern pattern = Pattern.compile(",");
       String[] keyElements = pattern.split(keysStr);
       for(int i = 0 ; i < keyElements.length; i++) {
    	   keysInLeftOfParentIN.add(keyElements[i].trim());
       }
       
       String[] keySplitElements = null;
       
       for(String key: keysInLeftOfParentIN) {
    	   
    	   // Each key is expected in alias.column form, and the part after the first dot is kept.
    	   // For example, "P.ID" gives "ID".
    	   if(key.indexOf(".") != -1 ){
    		      pattern = Pattern.compile("\\."); // contains a . 
    		      keySplitElements = pattern.split(key); 
			       	
    	   } else {
    		      keySplitElements = new String[] { key, key };
    	   }
    	   revisedKeysInLeftOfParentIN.add(keySplitElements[1]);
       }
       
	   return revisedKeysInLeftOfParentIN;
   }
   
   /* 
    * create WHERE clause 
    */
   private String createWhereClause(ArrayList<String> keysInLeftOfParentIN, ArrayList<String> keysInRightOfParentIN,String interimAlias,String parentTableAlias, String constraintCondition) {
	   
	   int i;
	   StringBuffer whereClauseBuf = new StringBuffer( " WHERE " + interimAlias + ".PURGEABLE_FLAG = 'Y' AND ");
	   // Every pair but the last is written with a trailing AND, and the last is written after the
	   // loop. The key lists must not be empty.
	   for(i = 0; i < keysInLeftOfParentIN.size() - 1; i++) {
		   whereClauseBuf.append(interimAlias +"."+ keysInRightOfParentIN.get(i) + " = ");
		   whereClauseBuf.append(parentTableAlias+"."+keysInLeftOfParentIN.get(i) + " AND ");
	   }
	   
	   whereClauseBuf.append(interimAlias +"."+ keysInRightOfParentIN.get(i) + " = ");
	   whereClauseBuf.append(parentTableAlias +"."+ keysInLeftOfParentIN.get(i) );
	   
	   // The constraint condition is appended verbatim as one more AND term.
	   if(constraintCondition != null && !constraintCondition.trim().equals("") ) {
		   whereClauseBuf.append(" AND " + constraintCondition);
	   }
	   
	   return whereClauseBuf.toString();
   }
   
   /*
    * create select clause
    */
   private String createSelectClause(String parentTableAlias, ArrayList<String> parentConsColumns) {
	   int i;
	   StringBuffer selectClauseBuf = new StringBuffer();
	   selectClauseBuf.append(" SELECT ");
       // All but the last column take a trailing comma. The list must not be empty.
       for( i = 0; i < parentConsColumns.size() - 1; i++) {
    	   selectClauseBuf.append(parentTableAlias+"."+parentConsColumns.get(i)+ " , ");
       }
	   
       selectClauseBuf.append(parentTableAlias+"."+parentConsColumns.get(i) );
       
       return selectClauseBuf.toString();
   }
   
   /*
    * create from clause
    */
   private String createFromClause(String interimName, String interimAlias, String ParentTableName,String parentTableAlias) {
	   
	   StringBuffer fromClauseBuf = new StringBuffer(" FROM  ");
	   fromClauseBuf.append(interimName+" "+interimAlias+" , " );
	   fromClauseBuf.append(ParentTableName+" "+parentTableAlias);
	   return fromClauseBuf.toString();
   }
   
      /*
    * create left of of IN
    */
   private String createLeftOfIN(String childTableAlias, ArrayList<String> childConsColumns) {
	   
	   int i;
	   StringBuffer leftOfInBuf = new StringBuffer();
	   leftOfInBuf.append("(");
	   // All but the last column take a trailing comma, and the parentheses wrap the whole list.
	   // The list must not be empty.
	   for(i = 0; i < childConsColumns.size() - 1 ; i++) {
		   leftOfInBuf.append(childTableAlias +"."+ childConsColumns.get(i) + " , ");
	   }

	   leftOfInBuf.append(childTableAlias +"."+ childConsColumns.get(i));
	   leftOfInBuf.append(")");
	   
	   return leftOfInBuf.toString();
	   
   }
   
   /*
    * description: Method for removing hints from where clause. Hints start with '/*+' and
    * end with '*\/'
    * @param keysStr
    * @return String
    */
   private String removeHints( String keysStr) {
	   
	   int hintStartIndex =0, hintEndIndex = 0, i;

	   String tempStr = keysStr;
	   
	   hintStartIndex =  tempStr.indexOf("/*+");
	   
	   if(hintStartIndex == -1) {
		   return keysStr;
	   }
	   
	   i = hintStartIndex; 
	   
	   hintEndIndex = tempStr.indexOf("*/",hintStartIndex);
	   hintEndIndex = hintEndIndex+2;  // since next to remove is index + 2;
	   
	   StringBuffer buf  =  new StringBuffer(tempStr);
	   buf =  buf.delete(hintStartIndex, hintEndIndex);
	   
	   return buf.toString();
   }
   
   /*
    * parse the parent  table where clause and store the information in WhereClause object.
    * 
    */
   private WhereClause parseParentWhereClause(String insertArchiveStmt) throws Exception {

	   ArrayList<String> keysOnLeftOfParentIN = new ArrayList<String>();
	   ArrayList<String> keysOnRightOfParentIN = new ArrayList<String>();

	   WhereClause   whereClause = null;
	   
	   if (insertArchiveStmt  == null) {
		   System.out.println("WHERE clause of parent table is null");
		   MetaException me = new MetaException("WHERE clause of parent table is null");
	   }
	   
	   // On the assumption that stmt is single line string, lets split first on IN
	   Pattern pattern = Pattern.compile(" IN ");
	   String[] inSplit = pattern.split(insertArchiveStmt);
	   
	   String leftOfParentIN = inSplit[0];
	   String rightOfParentIN = inSplit[1];
	   
	   // remove brackets 
	   
	   leftOfParentIN = leftOfParentIN.replaceAll("\\(", "");
	   leftOfParentIN = leftOfParentIN.replaceAll("\\)", "");
	   
	   // Extract keys each separated by comma
	   keysOnLeftOfParentIN  = extractKeys(leftOfParentIN);
	   
	   // split to get SELECT CLAUSE
	   pattern = Pattern.compile(" FROM ");
	   String[] rightOfParentINSplitElements = pattern.split(rightOfParentIN);
	   String leftOfFROM = rightOfParentINSplitElements[0];
	   String rightOfFROM = rightOfParentINSplitElements[1];
	   
	   // remove the SELECT word from the beginning
	   pattern = Pattern.compile("SELECT");
	   String[] leftOfFROMSplitElements = pattern.split(leftOfFROM);

	   // get the interim table name
	   pattern = Pattern.compile(" WHERE ");
	   String[] rightOfFROMSplitElements = pattern.split(rightOfFROM);
	   
	   String leftOfWhere = rightOfFROMSplitElements[0];
	   
	   pattern = Pattern.compile("\\s"); // any white space
	   String[] leftOfWhereSplitElements = pattern.split(rightOfFROM);
	   
	   String interimName = leftOfWhereSplitElements[0].trim();
	   String interimAlias = leftOfWhereSplitElements[1].trim();
	   
	   keysOnRightOfParentIN = extractKeys(leftOfFROMSplitElements[1]);
	   
	   
	   if(keysOnLeftOfParentIN == null  || keysOnRightOfParentIN == null ) {
		   throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
	   } else if(keysOnLeftOfParentIN.size() != keysOnRightOfParentIN.size()) {
		   throw new Exception(" Invalid sql, inequal number of keys on both sides of IN operator ");
	   }
	   
	   // The parent table name is not set here; addChildTables sets it after parsing.
	   whereClause =  new WhereClause();
	   whereClause.setParentTableAlias("P");
	   whereClause.setInterimName(interimName);
	   whereClause.setInterimAlias(interimAlias);
	   whereClause.setKeysOnLeftOfParentIN(keysOnLeftOfParentIN);
	   whereClause.setKeysOnRightOfIN(keysOnRightOfParentIN);
	   
	   return whereClause;
   }
   
   /*
    * Generates optimized where clause for the child table. 
    */
   String generateOptimizedWhereClauseForChildTable( WhereClause whereClauseObj, HashMap<String,String>  childToParentColumnsMap,
		                                               HashMap<String,String>  parentToInterimColumnsMap) {
	  
       StringBuffer   optimizedSql = new StringBuffer("");
       String leftOfIN="(";
       String selectColumns = "";
       String childKey = null;
       String parentKey = null;
       String interimKey = null;
	   // HashMap iteration order sets the column order. The child columns and interim columns are
	   // appended in the same pass, so they stay paired position by position.
	   for(String childKeyIter :childToParentColumnsMap.keySet() ) {
		  childKey = childKeyIter;
		  parentKey = childToParentColumnsMap.get(childKey);
		  interimKey = parentToInterimColumnsMap.get(parentKey);
		  
		  leftOfIN = leftOfIN+"A."+childKey+",";
		  selectColumns = selectColumns + "X."+interimKey+",";
		  
	   }
	   // Removes the trailing comma from each list.
	   int index = leftOfIN.lastIndexOf(",");
	   leftOfIN = leftOfIN.substring(0, index);
	   
	   index = selectColumns.lastIndexOf(",");
	   selectColumns = selectColumns.substring(0, index);
	   
	   optimizedSql.append(leftOfIN);
	   optimizedSql.append(" ) IN ( SELECT ");
	   optimizedSql.append(selectColumns+" FROM ");
	   optimizedSql.append(whereClauseObj.getInterimName()+" "); 
	   optimizedSql.append(whereClauseObj.getInterimAlias()+" "); 
	   // For example, child {C1=ID}, parent to interim {ID=PID} and interim T X give "(A.C1 ) IN (
	   // SELECT X.PID FROM T X  WHERE X.PURGEABLE_FLAG = 'Y' )".
	   optimizedSql.append(" WHERE ").append(whereClauseObj.getInterimAlias()).append(".PURGEABLE_FLAG = 'Y' )");
	   
	   
	   return optimizedSql.toString();
	   
   }
   
   /* 
    * This class is  data structure used to hold parsed values extracted from Main statement  
    * belonging to parent table
    */
   class WhereClause {
	   
	   String  parentTableName;
	   String parentTableAlias; // Parent is assumed to have the alias P 
	   String interimName;
	   String interimAlias;
	   
	   ArrayList<String> keysOnLeftOfParentIN = new ArrayList<String>();
	   ArrayList<String> keysOnRightOfParentIN = new ArrayList<String>();
	   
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
	
   }





void addChildTables(ArcEntity parentEntity, ModelObject tableObject) {
}
}
