/*
 * Models an archive schema under a ProductFamilyVersion whose children are ArcTable objects, and
 * both constructors register the schema through the parent's addXaSchema. Tables are read through
 * the ArcDbTable singleton held by ArcTable. loadDependents always loads them, while getTables
 * loads them only when no child list exists yet.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbSchema;
import com.vallaza.metastudio.dbobjects.arc.ArcDbTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class ArcSchema extends ChangeableObject {
    

    /**
     * Object for accessing the database objects.
     */
    private static ArcDbSchema gobjArcDbSchema = null;
    
    
    public ArcSchema(ProductFamilyVersion parent, String name) {
        
        super( parent, name, null);

        // Registration happens in both constructors, so creating a schema is enough to attach it
        // to its product family version.
        parent.addXaSchema( this);
    }

    public ArcSchema( ProductFamilyVersion parent, long id, String name) {
        
        super( parent, id, name);

        parent.addXaSchema( this);
    }
    
    /**
    * Provides a reference to an ArcDbSchema which is a static
    * object (i.e. singleton).
    * Note: the gobjArcDbSchema is initiated just once, the first time that
    * this method is called.
    */
    public static ArcDbSchema getArcDbSchema() {
        
        if (gobjArcDbSchema == null) {
            gobjArcDbSchema = new ArcDbSchema();
        }
        
        return gobjArcDbSchema;
    }
    
    public DbObject getDbObject() {

        return getArcDbSchema();
    }


    public void loadDependents() throws MetaException {

        ArcDbTable dbTable = ArcTable.getArcDbTables();

        dbTable.load( this);
    }

	public void addTable( ArcTable table) {
		
		this.addChild( table);
	}
	
	
	public List<ArcTable> getTables() throws MetaException {
		
		// A null children list means the tables were never loaded; an empty list is returned as it
		// is, without a reload.
		if (this.getChildren() == null) {
			
			ArcDbTable dbTable = ArcTable.getArcDbTables();
			dbTable.load( this);
		}
		
		// Unchecked cast: children arrive through addTable, which the ArcTable constructors call
		// themselves.
		return (List<ArcTable>)this.getChildren();
	}
	
	public void setTables( ArrayList<ArcTable> tables) {
		
		this.setChildren( tables);
	}
	
	public void removeTable( int index) {
		
		this.removeChild( index);
	}
	
    public ProductFamilyVersion getParentProductFamilyVersion() {

        return (ProductFamilyVersion)this.getParent();
    }
}
