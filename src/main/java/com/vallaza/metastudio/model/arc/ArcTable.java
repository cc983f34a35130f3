/*
 * Models one archive table that belongs to an ArcSchema, carrying synonym names, storage sizes and
 * one extra attribute as plain strings. Both constructors add the table to its schema, so
 * construction alone attaches it. ArcTable also owns the ArcDbTable singleton that ArcSchema uses
 * to load its tables, while the table itself has no dependents to load.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class ArcTable extends ChangeableObject {


	   /**
     * Object for accessing the database objects.
     */
	private static ArcDbTable gobjArcDbTables = null;
	
   /**
    * These six values are set only by the full constructor or by the setters; the name-only
    * constructor leaves all of them null.
    */
   private String derivedFromSynonym;
   private String srcSynonymName;
   private String desSynonymName;
   /**
    * The sizes are kept as strings and are never parsed in this class.
    */
   private String initialSize;
   private String nextSize;
   private String attribute1;


    
    public ArcTable(ArcSchema parent, String name) {
        
        super(parent, name, null);
        // Runs after super so that the schema receives an already initialised object.
        parent.addTable( this);
    
    }
    
    
    public ArcTable(ArcSchema parent, long id, String name, String tableDesc, 
    		                   String derivedFromSynonym, String srcSynonymName, String desSynonymName, 
                             String initialSize, String nextSize, String attribute1) {
        
        super(parent, id, name, tableDesc);

        this.derivedFromSynonym = derivedFromSynonym;
        this.srcSynonymName = srcSynonymName;
        this.desSynonymName = desSynonymName;
        this.initialSize = initialSize;
        this.nextSize = nextSize;
        this.attribute1 = attribute1;
        
        // The fields are assigned before the table is added, so the schema is never handed a table
        // whose synonym or size values are still unset.
        parent.addTable( this);
    }
    
    public ArcSchema getParentArcSchema() {

        return (ArcSchema)this.getParent();
    }
    
    /**
     * Provides a reference to an ArcDbTable which is a static
     * object (i.e. singleton).
     * Note: the gobjArcDbTables is initiated just once, the first time that
     * this method is called.
     */
    public static ArcDbTable getArcDbTables() {
        
        if (gobjArcDbTables == null) {
            gobjArcDbTables = new ArcDbTable();
        }
        
        return gobjArcDbTables;
    }
    
    public DbObject getDbObject() {

        return getArcDbTables();
    }


    /**
     * Empty, because a table has no child objects in this model.
     */
    public void loadDependents() throws MetaException {

        
    }
    
	public String getAttribute1() {
		return attribute1;
	}


	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}


	public String getDerivedFromSynonym() {
		return derivedFromSynonym;
	}


	public void setDerivedFromSynonym(String derivedFromSynonym) {
		this.derivedFromSynonym = derivedFromSynonym;
	}


	public String getDesSynonymName() {
		return desSynonymName;
	}


	public void setDesSynonymName(String desSynonymName) {
		this.desSynonymName = desSynonymName;
	}


	public String getInitialSize() {
		return initialSize;
	}


	public void setInitialSize(String initialSize) {
		this.initialSize = initialSize;
	}


	public String getNextSize() {
		return nextSize;
	}


	public void setNextSize(String nextSize) {
		this.nextSize = nextSize;
	}


	public String getSrcSynonymName() {
		return srcSynonymName;
	}


	public void setSrcSynonymName(String srcSynonymName) {
		this.srcSynonymName = srcSynonymName;
	}


	
}
