/*
 * Checks an ArcEntity's XML entity definition and throws an Exception describing the first failing
 * check. validateEntity collects the entity's own and interim tables and asks the association tree
 * for the tables reachable from the driving table, limited to those tables. Every entity table
 * must be reachable, and each child table must be joined by one of the entity's stored XML
 * constraints. Constraints not used for those joins are then checked against the entity's
 * referenced tables. The table lists are built once per instance and reused on later calls.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.thinkmap.model.AssnTreeForEntityCreation;
import com.vallaza.thinkmap.model.AssnTreeTableBeanForXMLEntity;
import com.vallaza.thinkmap.model.ConstraintBeanForXMLEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ValidateXMLEntity {
	private ArcEntity parentEntity;
	private MetaMainFrame parentFrame;
	/**
	 * Parallel lists in which index i of the names and of the meta table ids describe the same
	 * table.
	 */
	private List<String> entityTblNames;
	private List<Long> entityMetaTblIds;
	private ProductFamilyVersion pfv;
	
	public ValidateXMLEntity(MetaMainFrame mainFrame,ArcEntity entity) {
		this.parentFrame = mainFrame;
		this.parentEntity = entity;
	}
	
	
	public void validateEntity() throws Exception {
		// pfv must be set before the child-table lookup, which resolves the driving table through
		// it.
		pfv = parentEntity.getSuperParentProductFamilyVersion();
		this.getEntityTablesList();
		
		/**
		 * Step 1: To get the driving table and check if all tables in the driving tables tree are assigned to the entity
		 */
		try {
			List<AssnTreeTableBeanForXMLEntity> childTbls = this.getChildTablesForTopEntityTbl(parentEntity.getEntityDrivingTableId());
			if(childTbls != null) {
				// The driving table is not among the children, so 4 entity tables need exactly 3
				// reachable child tables. A null child list skips every check without error.
				if (this.entityTblNames.size() != (childTbls.size() + 1)) {// To include the driving table itself
					throw new Exception("Invalid Entity Definition:All entity tables are not reachable from the driving table");
				}
				
				// Matched constraints are removed from this map, so only constraints not used to
				// join a child table reach the referenced-table check.
				HashMap<Long,XMLConstraint> xmlConstraints = EntityObjectsSQL.getConstraintsForAnEntity(parentEntity.getIdAsInt());
				
				List<String> unConnectedTables = new ArrayList<String>();
				
				for (AssnTreeTableBeanForXMLEntity childTable : childTbls) {
					List<ConstraintBeanForXMLEntity> constraintsList = childTable.getConstraintBeanList();
					boolean constraintFound = false;
					// The loop does not stop at the first match: every matching constraint of the
					// child table is removed from the map.
					for (ConstraintBeanForXMLEntity constraint : constraintsList) {
						if(xmlConstraints.keySet().contains(new Long(constraint.getConstraintId()))) {
							constraintFound = true;
							xmlConstraints.remove(new Long(constraint.getConstraintId()));
						}
					}
					
					if(!constraintFound) {
						unConnectedTables.add(childTable.getTableName());
					}
					
				}
				
				if(unConnectedTables.size() > 0 ) {
					String tablesList = "";
					for (String unconnTable : unConnectedTables) {
						tablesList += unconnTable + ",";
					}
					// Drops the trailing comma, so "A,B," becomes "A,B".
					tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
					throw new Exception("XML Entity Constraints for the following list of tables are undefined:::" +  tablesList);
				}
				
				/**
				 * Validate the constraint outside the entity 
				 */
				if(this.validateEntityReferencedTables(xmlConstraints)) {
					MetaLogging.info(getClass(), "Entity Is Valid");
				}
				
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Runs its body only when the lists are not built yet. Interim tables are added only if their
	 * name is not already listed, while the entity's own tables are added without that check.
	 */
	private void getEntityTablesList(){
		if (entityTblNames == null){
			 List<ArcEntityTable> eTablesList = parentEntity.getEntityTables();
			 List<ArcInterim> interims = parentEntity.getInterims();
			 entityTblNames = new ArrayList<String>();
			 entityMetaTblIds = new ArrayList<Long>();
			  for (ArcEntityTable entTab : eTablesList) {
				  entityTblNames.add(entTab.getName());
				  entityMetaTblIds.add(entTab.getMetaTable().getId());
			  }
			  
			  //add for all the interim tables 
			  if(interims != null){
				  for (ArcInterim interim : interims) {
					  for (ArcEntityTable entTab : interim.getEntityTables()) {
						  if (!entityTblNames.contains(entTab.getName())){
							  entityTblNames.add(entTab.getName());
							  entityMetaTblIds.add(entTab.getMetaTable().getId());
						  }
					  }  
				  }
			  
			  }
		}
	}
	
	private List<AssnTreeTableBeanForXMLEntity> getChildTablesForTopEntityTbl(long drivingTblId) throws Exception{
		String metaTblIds = "";
		for (Long i : entityMetaTblIds) {
			metaTblIds = metaTblIds + i.longValue() + ',';
		}
		// With ids 11 and 12 this gives "11,12". An entity with no tables leaves no comma, so
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		metaTblIds = metaTblIds.substring(0,metaTblIds.lastIndexOf(","));
		List<AssnTreeTableBeanForXMLEntity> tablesList = null;
		try {
			Table drivingTbl = pfv.getTableById(drivingTblId);
			if(drivingTbl == null) {
				MetaLogging.info(getClass(), "Driving Table Id is not set in the entity.Please set it first");
				throw new Exception("Driving Table Id needs to be set");
				
			}
			
			AssnTreeForEntityCreation assnTree = new AssnTreeForEntityCreation(
					DatabaseConnection.getAmHomeConn().getConnection());
			
			// The comma-separated meta table ids limit the hierarchy returned from the driving
			// table to the entity's own tables.
			tablesList = assnTree.getChildHierarchy(pfv.getIdAsInt(), drivingTbl.getName(), 0, 0
					, drivingTbl.getIdAsInt(), true, 0L, "ALLOW_DISABLED_CONSTRAINTS",metaTblIds);
			System.out.println(tablesList);
			return tablesList;
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * A leftover constraint passes when its referenced table is one of the entity's ref tables
	 * with a where clause, and its meta table is either such a ref table or one of the entity
	 * tables. All failing constraint ids are gathered and thrown together. Ref tables are keyed by
	 * meta table id, so a later table with the same id replaces an earlier one.
	 */
	private boolean validateEntityReferencedTables(HashMap<Long, XMLConstraint> constraintsOutSideEntity) throws Exception {
		List<ArcEntityRefTable> refTables = parentEntity.getEntityRefTables();
		HashMap<Long, String> refTblWhereClMap = new HashMap<Long, String>();
		HashMap<Long, String> refTblIdNameMap = new HashMap<Long, String>();
		for (ArcEntityRefTable table : refTables) {
			refTblWhereClMap.put(table.getMetaTableId(), table.getWhereClause());
			refTblIdNameMap.put(table.getMetaTableId(), table.getName());
		}
		List<String> unConnectedTables = new ArrayList<String>();
		for (Long constraintId : constraintsOutSideEntity.keySet()) {
			XMLConstraint constraint = constraintsOutSideEntity.get(constraintId);
			String wc  = refTblWhereClMap.get(new Long(constraint.getRefTableId()));
			// This test passes only when the where clause is non-null and not blank; a clause of "
			// " fails.
			if( (wc != null) && ((wc == null) || (wc.trim().length() > 0))) {
				String wc2  = refTblWhereClMap.get(new Long(constraint.getMetaTableId()));
				// The empty branch means the constraint passes.
				if( ((wc2 != null) && ((wc2 == null) || (wc2.trim().length() > 0))) || entityMetaTblIds.contains(constraint.getMetaTableId()) ) {
					
				} else {

					unConnectedTables.add(constraint.getConstraintId()+"");
				}

			} else {
				unConnectedTables.add(constraint.getConstraintId()+"");
				
			}
			
		}
		if(unConnectedTables.size() > 0) {
			String consList = "";
			for (String constraintId : unConnectedTables) {
				consList = consList + constraintId +",";
			}
			
			consList = consList.substring(0,consList.lastIndexOf(","));
			throw new Exception("The following XML Entity Constraints are not reachable through the entity:::"+consList);
		}
		return true;
	}
	
}
