/*
 * Models a secure entity under an application: its secure tables, a parallel list of their meta
 * tables used for diagrams, its rule sets, and two tree nodes that group rule sets and tables.
 * Removals move children to deleted lists, which save2Db writes before the entity row and then
 * clears. Loading happens in stages: loadDependents builds and loads the nodes, loadSecureTables
 * loads each table and sets the loaded flag, and loadDependentsForDiagram checks that flag.
 * Pasting a rule set clones it onto this entity and logs source and target to a report.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbEntity;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SecureEntity extends ChangeableObject {
	private static SecureDbEntity gobjSecureDbEntity = null;

	/**
	 * Meta tables of the secure tables, kept in step with secureTables by addSecureTable and
	 * removeSecureTable and used to skip duplicates.
	 */
	private ArrayList<Table> tables;
	private ArrayList<SecureTable> secureTables;
	private ArrayList<SecureTable> deletedTables;
	private ArrayList<SecureRuleSet> rulesets;
	private ArrayList<SecureRuleSet> deletedRulesets;
	private ArrayList<ModelObject> childNodes;
	private SecureRuleSetsObject ruleSetsNode;
	private SecureTablesObject tablesNode;
	/**
	 * Set only by loadSecureTables, not by loadDependents.
	 */
	private boolean isDependentsLoaded = false;

	public SecureEntity(Application parent, String name, String description) {
		super(parent, name, description);
		init();
		try {
			// A new entity is written at once; a failure is only printed, and the entity is still
			// registered with the application.
			singleCreateInDb();
		} catch (MetaException e) {
			e.printStackTrace();
		}
		parent.addSecureEntity(this);
	}

	private void init() {
		this.secureTables = new ArrayList<SecureTable>();
		this.tables = new ArrayList<Table>();
		this.rulesets = new ArrayList<SecureRuleSet>();
	}

	public SecureEntity(Application parent, long id, String name, String description) {
		super(parent, id, name, description);
		init();
		parent.addSecureEntity(this);
	}

	public Application getApplication() {
		return (Application) getParent();
	}

	public ProductFamilyVersion getSuperParentProductFamilyVersion() {
		return getApplication().getParentProductFamilyVersion();		
	}

	public DbObject getDbObject() {
		return getSecureDbEntity();
	}
	
	public static SecureDbEntity getSecureDbEntity() {
		if(gobjSecureDbEntity == null) {
			gobjSecureDbEntity = new SecureDbEntity();
		}
		return gobjSecureDbEntity;
	}
	
	public SecureRuleSet pasteRuleSet(SecureRuleSet ruleSet) throws MetaException
	{
		MetaReport.createStaticReport("MetaStudio_CopyPaste_");
		try {
			MetaReport.info("");
			MetaReport.info("Started pasting of Secure RuleSet <name=" + ruleSet.getName() + ", id=" + ruleSet.getIdAsInt() + ">");
			MetaReport.info("From pfv <" + ruleSet.getSecureEntity().getApplication().getParentProductFamilyVersion().getName()
					+ ", " + ruleSet.getSecureEntity().getApplication().getParentProductFamilyVersion().getIdAsInt() 
					+ ">, application <" + ruleSet.getSecureEntity().getApplication().getName() + ", " +
					ruleSet.getSecureEntity().getApplication().getIdAsInt() + ", " +
					ruleSet.getIdAsInt() + ">");
			Application pApp = getApplication();
			MetaReport.info("To pfv <" + pApp.getParentProductFamilyVersion().getName()
					+ ", " + pApp.getParentProductFamilyVersion().getIdAsInt() 
					+ ">, application <" + pApp.getName() + ", " +
					pApp.getIdAsInt() + ">.");
			// The clone is attached to this entity. Any exception on the way is rethrown as a
			// MetaException carrying only its message, and the report is shut down in every case.
			return ruleSet.clone(this);
		} catch (Exception e) {
			throw new MetaException(e.getMessage());
		} finally {
			MetaReport.shutdown();
		}
	}

	public void addRuleSet(SecureRuleSet ruleset) {
		if(rulesets == null) {
			rulesets = new ArrayList<SecureRuleSet>();
		}
		rulesets.add(ruleset);
	}
	
	public void removeRuleSet(SecureRuleSet ruleset) {
		if(deletedRulesets == null) {
			deletedRulesets = new ArrayList<SecureRuleSet>();
		}
		deletedRulesets.add(ruleset);
		rulesets.remove(ruleset);
		ruleset.setDeleted();
	}
	
	public boolean isDependentsLoaded() {
		return isDependentsLoaded;
	}

    @Override
	public void loadDependents() throws MetaException {
		if(ruleSetsNode == null) {
			// Both nodes use this entity's id and fixed orders, 0 for rule sets and 1 for tables;
			// each is created once and reused on later calls.
			ruleSetsNode = new SecureRuleSetsObject(this, getIdAsInt(), "Rulesets", "Rule Set List", 0);
		}
		ruleSetsNode.loadDependents();
		// The tree children are replaced by the rule set list that the rule set node's load has
		// filled.
		setChildren(getRulesets());
		if(tablesNode == null) {
			tablesNode = new SecureTablesObject(this, getIdAsInt(), "Tables", "Table List", 1);
		}
		tablesNode.loadDependents();
	}
	
	public void loadSecureTables() throws MetaException {
		if(secureTables != null) {
			for(SecureTable table : secureTables) {
				table.loadDependents();
			}		
		}
		// Set even when there are no secure tables to load.
		isDependentsLoaded = true;
	}

	public void addSecureTable(SecureTable secureTable) {
		if(this.secureTables == null) {
			this.secureTables = new ArrayList<SecureTable>();
		}
		// A null table is ignored, and a second secure table whose meta table is already listed is
		// not added, so each meta table appears at most once.
		if(secureTable != null && !tables.contains(secureTable.getMetaTable())) {
			secureTables.add(secureTable);
			tables.add(secureTable.getMetaTable());
		}
	}
	
	/**
	 * remove object from the secure entity but don't delete it physically
	 */
	public void removeSecureTable(SecureTable iobjTable) {
		if(deletedTables == null) {
			deletedTables = new ArrayList<SecureTable>();
		}
		// The table moves to deletedTables and its meta table leaves the diagram list; it is then
		// marked deleted for the next save.
		this.secureTables.remove(iobjTable);
		deletedTables.add(iobjTable);
		this.tables.remove(iobjTable.getMetaTable());
		iobjTable.setDeleted();
	}

	public void setSecureTables(ArrayList<SecureTable> secureTables) {
        this.secureTables = secureTables;
	}

    /**
     * @return the secureTables (not physically deleted)
     */
    public List<SecureTable> getSecureTables() {
        return secureTables;
    }
	
	public Collection<Table> getDiagramTables () {
		return tables;
	}

	public void loadDependentsForDiagram() throws MetaException {
		if(!this.isDependentsLoaded()) {
			// Loads the nodes unless loadSecureTables has already set the flag.
			this.loadDependents();
		}
		for(Table table : getDiagramTables()) {
			if(!table.isDependentsLoaded()) {
				// Each meta table that is not yet loaded gets the whole diagram list passed along.
				table.loadDependentsForDiagram(getDiagramTables());
			}
		}				
	}
	
	public void addTable (Table table) {
		// tablesNode exists only after loadDependents or setTablesNode, so one of them must run
		// first.
		tablesNode.addTable(table);
	}
	
	public void removeChild(ChangeableObject object) {
		if(object instanceof SecureTable) {
			removeSecureTable((SecureTable)object);
		} else if(object instanceof SecureRuleSet) {
			removeRuleSet((SecureRuleSet)object);
		}
	}

	public void save2Db() throws MetaException {
		if(!isValid()) 
			return;

		// Deleted rule sets and tables are written before the entity row. Child nodes and live rule
		// sets are written after it.
		saveChangedObjects(deletedRulesets);
		// Cleared after writing so a later save does not write the same deletions again.
		deletedRulesets = null;
		saveChangedObjects(deletedTables);
		deletedTables = null;
		super.save2Db();
		saveChangedObjects(getChildNodes());
		saveChangedObjects(rulesets);
	}

	public void setDeleted() {
		super.setDeleted();
		if(this.rulesets != null) {
			// Each removeRuleSet call drops index 0 from the list, so the loop ends; a for-each
			// loop over the list while removing would throw ConcurrentModificationException.
			while(this.rulesets.size() > 0) {
				this.removeRuleSet(this.rulesets.get(0));
			}
		}
		List<SecureTable> lTables = getSecureTables();
		if(lTables != null) {
			while(lTables.size() > 0) {
				this.removeSecureTable(lTables.get(0));
			}
		}
	}

	public SecureTable getSecureTable(long tableId) {
		for(SecureTable table : secureTables) {
			// Matches on the meta table id and returns the first match, or null when none matches.
			if(table.getMetaTable().getIdAsInt() == tableId) {
				return table;
			}
		}
		return null;
	}
	
	public SecureTable getSecureTable(String tableName) {
		for(SecureTable table : secureTables) {
			if(table.getMetaTable().getName().equals(tableName)) {
				return table;
			}
		}
		return null;
	}

	public ArrayList<ModelObject> getChildNodes() {
		return childNodes;
	}

	public void loadChildNodes() {
		// Rebuilt on each call and holds only the rule sets node; the tables node is not in it.
		this.childNodes = new ArrayList<ModelObject>();
		if(ruleSetsNode == null) {
			ruleSetsNode = new SecureRuleSetsObject(this, getIdAsInt(), "Rulesets", "Rule Set List", 0);
		}
		childNodes.add(ruleSetsNode);
	}

	public SecureRuleSetsObject getRuleSetsObject() {
		if(ruleSetsNode == null) {
			loadChildNodes();
		}
		return ruleSetsNode;
	}

	public int getNextRuleSetID() {
		// With three rule sets this gives 4; with no list at all it gives 0.
		return rulesets == null ? 0 : (rulesets.size()+1);
	}

	/**
	 * @return the rulesets
	 */
    public ArrayList<SecureRuleSet> getRulesets() {
	    return rulesets;
    }

	public SecureTablesObject getTablesNode() {
		return tablesNode;
	}

	public void setTablesNode(SecureTablesObject tablesNode) {
		this.tablesNode = tablesNode;
	}
	
	public boolean isBlocked() {
	    if(super.isBlocked()) 
	    	return super.isBlocked();
	    // When the base check does not block, the database object decides from this entity's id
	    // whether a deterministic run has been executed.
	    return getSecureDbEntity().isDeterministicExecuted(getIdAsInt());
	}
}
