/*
 * Represents the archive product as a Product node with fixed id 3, short name "ARC" and ArcModule
 * children. The no-arg constructor stores the object in a public static field that getInstance
 * creates on demand. Static helpers report whether product 3 is among the tool products, whether a
 * row in the repository product-platform table marks an enterprise edition, and whether access to
 * an object id should be blocked for the current user.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for Archive Product
 */
public class ArchiveProduct extends Product {

    /**
     * Set by the no-arg constructor, so the most recent such construction is the one getInstance
     * returns.
     */
    public static ArchiveProduct instance;
    
    public ArchiveProduct(Application parent, long id, String shortName, String displayName) {
        super(parent, id, shortName, displayName);
    }

    public ArchiveProduct() {
        this(null, 3L, "ARC", "Informia Archive");
        instance = this;

    }

    /**
     * The clone keeps this object's id, name and description. It gets a new empty children list
     * only when the parent application is already created; otherwise it keeps the list the Product
     * constructor gives it.
     */
    public Product cloneForParent(Application parent) {
        ArchiveProduct clone = new ArchiveProduct(parent, this.getIdAsInt(), this.getName(), this.getDescription());
        if (parent.isCreated()) {
            clone.setChildren(new ArrayList<>());
        }
        return clone;
    }

    public static ArchiveProduct getInstance() {
        if (instance == null) {
            // The result of new is not kept because the no-arg constructor assigns instance
            // itself.
            new ArchiveProduct();
        }
        return instance;
    }

    public static boolean isEnabled() {
        // Enabled exactly when an object with id 3 is found in the model's tool products.
        return ModelObject.getObjectById(3L, Model.getInstance().getToolProducts()) != null;
    }
    
    /**
     * Counts rows for product 3, platform 10 and repository type 2 on the AM home connection and
     * returns true when the count is above zero. Any exception is printed and the method returns
     * false.
     */
    public static boolean isEDMEnterpriseEdition( ) {
        boolean flag = false;
        String CHECK_IF_ENTERPRISE_EDITION = "SELECT COUNT(*) AS COUNT FROM AM_PRODUCT_PLATFORMS WHERE PRODUCT_ID = 3 AND  PLATFORM_ID = 10 AND REP_TYPE_ID = 2 ";
        int count= 0;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = DatabaseConnection.getAmHomeConn().getConnection().prepareStatement(CHECK_IF_ENTERPRISE_EDITION);
            rs= null;
            rs = stmt.executeQuery();
            // COUNT(*) yields a single row; if there were more, the last value read would be used.
            while (rs.next()) {
                count = rs.getInt("COUNT");              
                
            }
            flag = count>0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //Close the database statement
        	try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return flag;
    }
    
    public Application getParentApplication() {
        return (Application) getParent();
    }

    public void addModule(ArcModule module) {
        addChild(module);
    }

    public ArcModule getModuleByName(String name) {
        // The children are cast unchecked to ArcModule, so a child of another type makes the loop
        // throw ClassCastException. The first exact name match is returned, or null when none
        // matches.
        for (ArcModule module : ( List<ArcModule> ) ( List ) getChildren()) {
            if (module.getName().equals(name)) {
                return module;
            }
        }

        return null;
    }

    public void loadDependents() throws MetaException {
        ArcModule.getArcDbModule().load(this);
    }

	/**
	 * Ids that are null, negative or from 1,000,000,000 to 1,999,999,999 are unblocked for an
	 * admin or for a user the id is assigned to. Every other case is blocked unless this is the
	 * internal version. For example, 1500000000 for an admin gives false, and 5 on a non-internal
	 * build gives true. This overload compares the id's int value.
	 */
	public static boolean checkBlockCondition( Long objectId ) {
		if ( (objectId == null) ||
			 (objectId.intValue() < 0) || 
			 ( (objectId.intValue() > 999999999) && (objectId.intValue() < 2000000000) ) ) {

			if ( User.getInstance().isAdmin() )
				return false;
			else if ( (objectId != null) && User.getInstance().isEntityAssignedToUser( objectId.longValue() ) )
				return false;
		}
		return MetaStudio.isInternalVersion() ? false : true;
	}
  
  	/**
  	 * Uses the same id ranges as the other overload but compares full long values, and checks
  	 * assignment against the given ArcEntity instead of the id.
  	 */
  	public static boolean checkBlockCondition( Long objectId, ArcEntity entity ) {
  		if ( (objectId == null) ||
  			 (objectId < 0L) || 
  			 ( (objectId > 999999999L) && (objectId < 2000000000L) ) ) {
  
  			if ( User.getInstance().isAdmin() )
  				return false;
  			else if ( User.getInstance().isEntityAssignedToUser( entity ) )
  				return false;
  		}
  		return MetaStudio.isInternalVersion() ? false : true;
  	}
}
