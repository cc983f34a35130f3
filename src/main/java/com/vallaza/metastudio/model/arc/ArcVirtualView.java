/*
 * Models an archive virtual view under a ProductFamilyVersion that can hold ArcTable children.
 * Neither constructor registers the view with the product. Database access goes through a lazily
 * created ArcDbSchema that this class holds for itself, separate from the one ArcSchema holds.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbSchema;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class ArcVirtualView extends ChangeableObject {
    

    /**
     * Object for accessing the database objects.
     */
    private static ArcDbSchema gobjArcDbSchema = null;
    
   
    public ArcVirtualView(ProductFamilyVersion product, String name, String description) throws MetaException {
        super(product, name, description);
        // Starts with no child list at all, not an empty one.
        this.setChildren(null);
    }

    public ArcVirtualView(ProductFamilyVersion product, long id, String name, String description,
            int oaApplicationId, String metaApplicationVersion, Boolean enabledFlag,
            int rowSyncId) {
        super(product, id, name, description);

        // Only an explicit FALSE flag blocks the view; TRUE or null leaves the inherited blocked
        // state as it is, and a view that is already blocked stays blocked.
        this.setBlocked(this.isBlocked() || Boolean.FALSE.equals(enabledFlag));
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


    /**
     * Loads nothing; tables arrive only through addTable or setTables.
     */
    public void loadDependents() throws MetaException {
    }

	public void addTable( ArcTable table) {
		
		this.addChild( table);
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
