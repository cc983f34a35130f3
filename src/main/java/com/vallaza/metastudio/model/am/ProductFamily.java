package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbProductFamily;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * The main class for product families.
 * 
 */
public class ProductFamily extends ChangeableObject {
	// Ids of known product families
	public static final int PLATFORM_ID = 0;
	public static final int ORACLE_ID = 1;
	public static final int SIEBEL_ID = 3;
	public static final int PEOPLESOFT_ID = 5;
	private static DbProductFamily dbProductFamily;

	/**
	 * Boxed so it can be unset: the new-object constructor never assigns it, so isProtected and
	 * getProtectedFlag return null there, and unboxing that throws NullPointerException.
	 */
	private Boolean protectedFlag;
	
	// The security element types used for column level security
	private ArrayList<SecurityElementType> securityElementTypes;
	// Those removed before save
	private ArrayList<SecurityElementType> deletedSecurityElementTypes;

	/**
	 * Constructor for new object from model.
	 *
	 * @param model The model whcih contains the product family
	 * @param name The name of the product family
	 * @param description A description of the product family.
	 */
	public ProductFamily(Model model, String name, String description) {
		// No id is passed here, so getId may be null; isPlatform checks for that.
		super(model, name, description);
		// The list is created first so it is non-null, and getSecurityElementTypes will not reload
		// from the database for this new family.
		securityElementTypes = new ArrayList<SecurityElementType>();
		new SecurityElementType(this);
		model.addProductFamily(this);
	}

	/**
	 * Constructor for existing object from database.
	 *
	 * @param model The model whcih contains the product family
	 * @param id The id of the product family
	 * @param name The name of the product family
	 * @param description A description of the product family.
	 * @param protectedFlag
	 */
	public ProductFamily(Model model, long id, String name, String description, Boolean protectedFlag) {
		// A loaded family starts with no element type list; getSecurityElementTypes loads it on
		// first access.
		super(model, id, name, description);
		this.protectedFlag = protectedFlag;
		model.addProductFamily(this);
	}
	
	/**
	 * Get the database manager for product families
	 * @return Database manager for product families
	 */
	public static DbProductFamily getDbProductFamily() {
		if (dbProductFamily == null) {
			dbProductFamily = new DbProductFamily();
		}
		return dbProductFamily;
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#getDbObject()
	 */
	@Override
	public DbObject getDbObject() {
		return getDbProductFamily();
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException {
		// Load the product family versions
		ProductFamilyVersion.getDbProductFamilyVersion().load(this);
		loadSecurityElementTypes();
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ChangeableObject#save2Db()
	 */
	@Override
	public void save2Db() throws MetaException {
		// Read before the parent save, so the decision reflects the state before this object is
		// stored.
		boolean hasChangedChildren = hasChangedChildren(); 
		// Save this object before the security element types
		super.save2Db();
		
		// Element types are saved only after the family itself and only when a child changed.
		// Setting the deleted list to null lets removeSecurityElementType start a fresh one.
		if (hasChangedChildren) {
			// Save the new or updated element types
			saveChangedObjects(securityElementTypes);
			// Save the element types to delete
			saveChangedObjects(deletedSecurityElementTypes);
			// Clear the deleted objects
			deletedSecurityElementTypes = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ChangeableObject#validateObject()
	 */
	@Override
	public boolean validateObject() throws MetaException {
		// With no changed children there is nothing to check, so the family counts as valid.
		boolean process = true;
		if (hasChangedChildren()) {
		// Validate the product version hierarchy
			process = doValidateObject(getProductFamilyVersions());
		}
		return process;
	}
	
	/**
	 * Get the parent model which contains all product families.
	 * @return parent model
	 */
	public Model getParentModel() {
		// Get the parent model by casting the parent object
		return (Model) getParent();
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ChangeableObject#setDeleted()
	 */
	@Override
	public void setDeleted() {
		super.setDeleted();
		// Getting the list loads it if needed, so stored element types are marked deleted too.
		List<SecurityElementType> securityElementTypesList = getSecurityElementTypes();
		while (securityElementTypesList.size() > 0) {
			// Always removes index 0. Each call shrinks the list by one and moves the element into
			// the deleted list, until the list is empty.
			removeSecurityElementType(0);
		}
	}

	/**
	 * Add a product family version to the product family.
	 * @param version Added product family version
	 */
	public void addProductFamilyVersion(ProductFamilyVersion version) {
		addChild(version);
	}
	
	public Boolean isProtected() {
		return protectedFlag;
	}
	
	public void setProtected(Boolean protectedFlag) {
		this.protectedFlag = protectedFlag;
	}
	
	/**
	 * Get a list of product family versions available for the product family.
	 * @return List of product family versions
	 */
	public List<ProductFamilyVersion> getProductFamilyVersions() {
		return (List<ProductFamilyVersion>) getChildren();
	}
	
	/**
	 * Set the list of product family versions available for the product family.
	 * @param productFamilyVersions List of product family versions
	 */
	public void setProductFamilyVersions(ArrayList<ProductFamilyVersion> productFamilyVersions) {
		setChildren(productFamilyVersions);
	}
	
	/**
	 * Get whether the product family has been password protected.
	 * @return Whether the product family has been password protected
	 */
	public Boolean getProtectedFlag() {
		return protectedFlag;
	}

	/**
	 * Set whether the product family has been password protected.
	 * @param protectedFlag Whether the product family has been password protected
	 */
	public void setProtectedFlag(Boolean protectedFlag) {
		this.protectedFlag = protectedFlag;
	}

	/**
	 * Load the security element types from the database manager.
	 */
	public void loadSecurityElementTypes() {
		// Replaces the current list and drops unsaved additions. On a MetaException the error is
		// logged, the list is reset so the next access loads again, and the failure is thrown on.
		securityElementTypes = new ArrayList<SecurityElementType>();
		try {
			SecurityElementType.getDbSecurityElementType().load(this);
		} catch (MetaException e) {
			MetaLogging.error(getClass(), "loadSecurityElementTypes", e);
			securityElementTypes = null;
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Add a new security element type.
	 * @param iobjSET The security element type to be added.
	 */
	public void addSecurityElementType(SecurityElementType iobjSET)
	{
		// Duplicates are not checked, so the same element type can be added twice.
		if (securityElementTypes == null) {
			// If none have been loaded from the database, create the list to prepare for new ones
			securityElementTypes = new ArrayList<SecurityElementType>();
		}
		// Add the new one to the current list
		securityElementTypes.add(iobjSET);
	}

	/**
	 * Remove the designated security element type from this product family.
	 * @param index Index of element type to remove
	 */
	public void removeSecurityElementType(int index)
	{
		// An index outside the list makes List.remove throw before anything is recorded as
		// deleted.
		if (deletedSecurityElementTypes == null) {
			// Create the list of removed element types on first use
			deletedSecurityElementTypes = new ArrayList<SecurityElementType>();
		}
		// Remove the designated one from the current list
		SecurityElementType lobjSecurityElementType =  securityElementTypes.remove(index);
		// And include in the list to be deleted
		deletedSecurityElementTypes.add(lobjSecurityElementType);
		lobjSecurityElementType.setDeleted();
	}


	/**
	 * Get the list of security element types used by for column level security access rules.
	 * @return List of security element types
	 */
	public ArrayList<SecurityElementType> getSecurityElementTypes() {
		if (securityElementTypes == null) {
			loadSecurityElementTypes();
		}
		return securityElementTypes;
	}

	/**
	 * Check whether this is the product family for the base platform, needed for cross architecture archives.
	 * @return Whether this is the product family for the base platform, needed for cross architecture archives
	 */
	public boolean isPlatform() {
		// The null check comes first because a new family has no id.
		return getId() != null && getIdAsInt() == PLATFORM_ID;
	}

	@Override
	public String getMetaTreeName() {
		// Falls back to the name when there is no description.
		return getDescription() != null ? getDescription() : getName();
	}
}
