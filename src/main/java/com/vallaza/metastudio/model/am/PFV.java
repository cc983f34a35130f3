package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbPFV;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * Associate a product with a product family version and define its product type.
 * 
 */
public class PFV extends ChangeableObject {
	// The database manager
	private static DbPFV gobjDb = null;

	// Whether this is a new object or it is loaded from the database
	private boolean created = false;

	long productId;	 // The id of the product supported
	long typeId;	// The type of the product in the product family
	
	/**
	 * Constructor for new objects. 
	 * @param pfv Parent product family version
	 * @param productId The id of the related product
	 * @param typeId The type of support for the product in the product family
	 * @throws MetaException
	 */
	public PFV(ProductFamilyVersion pfv, long productId, long typeId) throws MetaException {
		// No id or description is passed; only the parent is set through the superclass.
		super(pfv, null, null);
		this.productId = productId;
		this.typeId = typeId;
		// Marks the object as new, which isCreated reports. This constructor is the only place the
		// flag is set.
		created = true;
		// Registered with the parent last, after both ids are set; pfv must be non-null.
		pfv.addPFVersion(this);
	}

	/**
	 * Get the database manager for product family versions.
	 * @return Database manager for versions
	 */
	public static DbPFV getArcDbPfv() {
		// Created on first call, then shared by every PFV instance.
		if (gobjDb == null) {
			gobjDb = new DbPFV();
		}
		return gobjDb;
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#getDbObject()
	 */
	@Override
	public DbObject getDbObject() {
		return getArcDbPfv();
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException {
	}

	/**
	 * Get the parent product family version that this product belongs to.
	 * @return parent product family version
	 */
	public ProductFamilyVersion getParentProductFamilyVersion() {
		// Get the parent by casting the parent object as a product family version
		return (ProductFamilyVersion) getParent();
	}
	
	/**
	 * Get the id of the related product.
	 * @return  id of the related product
	 */
	public long getProductId() {
		return productId;
	}

	/**
	 * Set the id of the related product.
	 * @param productId id of the related product
	 */
	public void setProductId(long productId) {
		this.productId = productId;
	}

	/**
	 * Get the id of the type of this product.
	 * @return  id of the type of this product.
	 */
	public long getTypeId() {
		return typeId;
	}

	/**
	 * Set the id of the type of this product.
	 * @param typeId id of the type of this product.
	 */
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#isCreated()
	 */
	@Override
	public boolean isCreated() {
		return created;
	}

}
