package com.vallaza.metastudio.gui.actions;

import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.ProfiledRelationship;
import com.vallaza.metastudio.model.am.ProfiledUniqueness;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Turns selected profiling results into unique ("U") and referential ("R") constraints on the
 * tables of a product family version, then saves the whole version.
 */
public class ProfilingResultsImporter {

	private static ProfilingResultsImporter instance;

	private ProfilingResultsImporter(){}
	
	/**
	 * A single shared instance, created on the first call.
	 */
	public static ProfilingResultsImporter getInstance(){
		if(instance==null){
			instance = new ProfilingResultsImporter();
		}
		return instance;
	}
	
	/**
	 * A null or empty list returns before anything is loaded. For each result, an existing unique
	 * or primary key constraint with the same concatenated columns (ignoring case) is reused, and
	 * otherwise a new "U" constraint is built. Throws MetaException when the table is not in the
	 * schema.
	 */
	public void importUniquenessResults(List<ProfiledUniqueness> selectedUniquenessResults,ProductFamilyVersion pfv) throws MetaException{

		//load the Schemas from the DB
		if(selectedUniquenessResults==null || selectedUniquenessResults.isEmpty()){
			return;
		}
		// Schemas must be loaded before getSchemaByName can find them.
		pfv.loadSchemas();
		for(ProfiledUniqueness uniqueness:selectedUniquenessResults){

			//now, get a Schema object where the Constraint would be imported
			Schema schema = pfv.getSchemaByName(uniqueness.getSchemaName());
			schema.loadDependents();
			//find the appropriate table where the constraint is to be imported and load the table dependents
			Table table = schema.getTableByName(uniqueness.getTableName());
			if(table==null){
				throw new MetaException("Table "+uniqueness.getTableName()+" not imported into "+schema.getName()+" Schema");
			}
			table.loadDependents();
			
			Constraint constraint=null;
			// The column string holds name#position pairs, e.g. "ID#1#CODE#2"; getConcatColumns
			// writes the same pairs with "@##@" between them.
			String concatColumnString = uniqueness.getColumnNames();
			for(Constraint constr:table.getConstraints()){
				//we need to check if this constraint was already imported. it may have been imported via some other profiling process
				//if its already there, we won't add the same constraint again
				if(concatColumnString.replace("#", "@##@").equalsIgnoreCase(constr.getConcatColumns()) && (constr.isUnique() || constr.isPrimaryKey())){
					constraint = constr;
				}
			}
			if(constraint==null){
				//then create a new constraint in this table and add the columns
				int noOfConstraints = table.getConstraints().size();
				// The count is taken before the new constraint is created, so a table with 3
				// constraints gets PROF_<table>4.
				String constraintName = "PROF_"+table.getName()+(noOfConstraints+1);
				constraint = new Constraint(table, constraintName, "U",true);
				List<String> columnNames = new ArrayList<String>();
				StringTokenizer tokenizer = new StringTokenizer(concatColumnString,"#");
				while(tokenizer.hasMoreTokens()){
					String columnName = tokenizer.nextToken();
					//skip the position token that follows each column name
					tokenizer.nextToken();
					columnNames.add(columnName);
				}
				// Positions are renumbered from 0 in token order. For "ID#1#CODE#2", ID gets 0 and
				// CODE gets 1.
				int position=0;
				for(String columnName:columnNames){
					ConstraintColumn consColumn = new ConstraintColumn(constraint, columnName, position++);
					Column column = table.getColumnByName(columnName);
					consColumn.setColumnId(column.getId());
					consColumn.setColumnName(columnName);
					consColumn.setChangedItself(true);
					consColumn.save2Db();
				}
				constraint.setChangedItself(true);
				table.setChangedItself(true);
			}
		}
		// One save for all results, after the loop. A MetaException thrown earlier means this save
		// is never reached.
		pfv.save2Db();
	}

	/**
	 * Skips a relationship when a referential constraint in the child table already has the child
	 * columns, ignoring case. Otherwise it finds or creates a unique parent constraint
	 * and adds an "R" constraint in the child table that refers to it.
	 */
	public void importForeignKeyRelationships(List<ProfiledRelationship> selectedRelationships,ProductFamilyVersion pfv) throws MetaException{

		//load the Schemas from the DB
		if(selectedRelationships==null || selectedRelationships.isEmpty()){
			return;
		}
		pfv.loadSchemas();
		for(ProfiledRelationship relationship:selectedRelationships){

			//now, get a Schema object where the Constraint would be imported
			Schema childSchema = pfv.getSchemaByName(relationship.getChildTableSchema());
			childSchema.loadDependents();
			Schema parentSchema = pfv.getSchemaByName(relationship.getParentTableSchema());
			parentSchema.loadDependents();
			
			//find the appropriate table where the constraint is to be imported and load the table dependents
			Table childTable = childSchema.getTableByName(relationship.getChildTable());
			if(childTable==null){
				throw new MetaException("Child table "+relationship.getChildTable()+" not imported into "+childSchema+" Schema");
			}
			childTable.loadDependents();
			
			//let's first check if there is already a referential constraint in the child table referring to the particular column
			childTable.getConstraints();
			boolean constraintAlreadyExists = false;
			// The child columns come as name#position pairs, as the parent columns below; a single
			// name is matched as name#1.
			String childColumns = relationship.getChildColumns().contains("#") ? relationship.getChildColumns() : relationship.getChildColumns() + "#1";
			for(Constraint constraint:childTable.getReferentialConstraints()){
				if(childColumns.replace("#", "@##@").equalsIgnoreCase(constraint.getConcatColumns())){
					constraintAlreadyExists = true;
				}
			}
			if(constraintAlreadyExists){
				continue;
			}

			Table parentTable = parentSchema.getTableByName(relationship.getParentTable());
			if(parentTable==null){
				throw new MetaException("Parent table "+relationship.getParentTable()+" not imported into "+parentSchema+" Schema");
			}
			parentTable.loadDependents();

			//find the parent constraint corresponding to the child referential constraint
			Constraint parentConstraint = null;
			for(Constraint constraint:parentTable.getConstraints()){
				// A parent string with "#" is already in name#position form. A single name gets
				// "#1" appended before comparing, so "ID" is matched as "ID#1".
				if(relationship.getParentColumns().contains("#")){
					//then multiple columns
					if(relationship.getParentColumns().replace("#", "@##@").equalsIgnoreCase(constraint.getConcatColumns()) && (constraint.isUnique() || constraint.isPrimaryKey())){
						parentConstraint = constraint;
					}
				}
				else{
					//then only single column
					if((relationship.getParentColumns()+"#1").replace("#", "@##@").equalsIgnoreCase(constraint.getConcatColumns()) && (constraint.isUnique() || constraint.isPrimaryKey())){
						parentConstraint = constraint;
					}
				}
			}
			if(parentConstraint==null){
				//then create a new simpleUnique constraint
				int noOfConstraints = parentTable.getConstraints().size();
				// The name is built from the parent table's constraint count before the new one
				// exists, e.g. 2 constraints give PROF_<table>3.
				String constraintName = "PROF_"+parentTable.getName()+(noOfConstraints+1);
				parentConstraint = new Constraint(parentTable, constraintName, "U",true);

				//now, add the parent constraint column
				if(relationship.getParentColumns().contains("#")){
					//add multiple constraint columns
					Map<String,Integer> parentConstColumnNames = new HashMap<String,Integer>();
					StringTokenizer tokenizer = new StringTokenizer(relationship.getParentColumns(),"#");
					while(tokenizer.hasMoreTokens()){
						String columnName = tokenizer.nextToken();
						// Each name must be followed by a position token. A missing one throws
						// NoSuchElementException, and a non-numeric one throws
						// NumberFormatException.
						int position = (new Integer(tokenizer.nextToken())).intValue();
						parentConstColumnNames.put(columnName, position);
					}
					
					for(Map.Entry<String, Integer> parentConstColumn:parentConstColumnNames.entrySet()){
						int position = parentConstColumnNames.get(parentConstColumn.getKey()).intValue();
						ConstraintColumn consColumn = new ConstraintColumn(parentConstraint, parentConstColumn.getKey(), position);
						Column column = parentTable.getColumnByName(parentConstColumn.getKey());
						consColumn.setColumnId(column.getId());
						consColumn.setColumnName(parentConstColumn.getKey());
					}
				}
				else{
					//add single constraint column
					ConstraintColumn consColumn = new ConstraintColumn(parentConstraint, relationship.getParentColumns(), 0);
					Column column = parentTable.getColumnByName(relationship.getParentColumns());
					consColumn.setColumnId(column.getId());
					consColumn.setColumnName(relationship.getParentColumns());
				}
				
				
				parentConstraint.setChangedItself(true);
				parentTable.setChangedItself(true);
			}
			
			//now, create the referential constraint in the child table
			int noOfConstraints = childTable.getConstraints().size();
			String constraintName = "PROF_"+childTable.getName()+(noOfConstraints+1);
			Constraint constraint = new Constraint(childTable, constraintName, "R",true);
			//set the parent constraint
			constraint.setRefConstraint(parentConstraint);

			//set the child constraint columns
			if(relationship.getChildColumns().contains("#")){
				Map<String,Integer> childConstraintColumns = new HashMap<String, Integer>();
				StringTokenizer tokenizer = new StringTokenizer(relationship.getChildColumns(),"#");
				while(tokenizer.hasMoreTokens()){
					String columnName = tokenizer.nextToken();
					int position = (new Integer(tokenizer.nextToken())).intValue();
					childConstraintColumns.put(columnName,position);
				}
				for(Map.Entry<String, Integer> childConstraintColumn:childConstraintColumns.entrySet()){
					int position = childConstraintColumns.get(childConstraintColumn.getKey()).intValue();
					ConstraintColumn consColumn = new ConstraintColumn(constraint, childConstraintColumn.getKey(), position);
					Column column = childTable.getColumnByName(childConstraintColumn.getKey());
					consColumn.setColumnId(column.getId());
					consColumn.setColumnName(childConstraintColumn.getKey());
				}
			}
			else{
				ConstraintColumn consColumn = new ConstraintColumn(constraint, relationship.getChildColumns(), 0);
				Column column = childTable.getColumnByName(relationship.getChildColumns());
				consColumn.setColumnId(column.getId());
				consColumn.setColumnName(relationship.getChildColumns());
				consColumn.setChangedItself(true);
			}
			constraint.setChangedItself(true);
			childTable.setChangedItself(true);
		}
		// The version is marked changed and saved once, after all relationships are processed.
		pfv.setChangedItself(true);
		pfv.save2Db();
	}
}
