package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbProduct;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * Archive Modeler products.
 * 
 * An abstract class extended by cross continent archives, subsets and XML archives.
 * 
 */
public abstract class Product extends ModelObject {
	/**
	 * One manager, created on first use, is shared by every Product subclass.
	 */
	private static DbProduct dbProduct; // The database manager
	
	/**
	 * Ids are not contiguous; isPlatformProduct compares getIdAsInt() against ID_PLATFORM.
	 */
	public static final int ID_PLATFORM = 0; 	// The id for a platform product
	public static final int ID_ARCHIVE = 3;	// The id for a compound archive
	public static final int ID_ILM = 18; // The id for an XML archive
	public static final int ID_SUBSET = 4; // The id for a subset
	public static final int ID_PARTITION = 30;
	public static final int ID_SECURE = 20;
	
	public static final String NAME_PLATFORM = "Platform";	//  The name for a platform product
	public static final String NAME_ARCHIVE = "Informia Archive"; //  The name for an cross continent archive
	public static final String NAME_ILM = "Informia XML"; //  The name for an XML archive
	public static final String NAME_SUBSET = "Informia Subset"; //  The name for a subset
	public static final String NAME_SECURE = "Informia Secure";
	public static final String NAME_PARTITION = "Informia Partition";
	
	public static final String SHORT_PLATFORM = "AM"; // The name for a platform product
	public static final String SHORT_ARCHIVE = "ARC"; //  The name for an cross continent archive
	public static final String SHORT_ILM = "XML"; //  The name for an XML archive
	public static final String SHORT_SUBSET = "SUB"; //  The name for a subset
	public static final String SHORT_SECURE = "SEC";
	public static final String SHORT_PARTITION = "PAR"; 
	
	/**
	 * Separate from NAME_ILM and SHORT_ILM: "Informia XML" and "Informia XML Archive" do not match
	 * each other.
	 */
	public static final String NAME_XML_ARCHIVE = "Informia XML Archive"; //  The name for an XML archive
	public static final String SHORT_XML_ARCHIVE = "XMLARC"; //  The name for an XML archive

	/**
	 * Constructor.
	 * @param parent Model which contains all product families 
	 * @param id Id of the product
	 * @param name The name of the product
	 * @param shortName A short name for the product
	 */
	public Product (ModelObject parent, long id, String name, String shortName) {
		// The short name fills the description slot of ModelObject, so getDescription, toString
		// and getMetaTreeName all show it, for example "ARC".
		super(parent, id, name, shortName);
	}

	/**
	 * Constructor.
	 * @param id Id of the product
	 * @param name The name of the product
	 * @param shortName A short name for the product
	 */
	public Product (long id, String name, String shortName) {
		// Builds a product with no parent.
		this(null, id, name, shortName);
	}
	
	/**
	 * Get the database manager for the product.
	 * @return Product database manager
	 */
	public static DbProduct getDbProduct() {
		if (dbProduct == null) {
			dbProduct = new DbProduct();
		}
		return dbProduct;
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#getDbObject()
	 */
	@Override
	public DbObject getDbObject() {
		return getDbProduct();
	}
	
	/**
	 * Create a clone of this product for a new parent application.
	 * @param application Application for the clone
	 * @return Clone of this product
	 */
	public abstract Product cloneForParent(Application application);
	
	/**
	 * Determine whether this product is a platform product.
	 * @return: Whether this product is a platform product
	 */
	public boolean isPlatformProduct() {
		// Check whether the product id is the id for a platform product
		return (getIdAsInt() == ID_PLATFORM);
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException {
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#getMetaTreeName()
	 */
	@Override
	public String getMetaTreeName() {
		// A changed product gets a leading marker, for example "* ARC"; an unchanged one shows as
		// "ARC".
		String pre = isChanged() ? "* " : "";
		return pre + getDescription();
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#toString()
	 */
	@Override
	public String toString() {
		// Shows the short name passed to the constructor, not the full name.
		return getDescription();
	}
}
