package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbPlatform;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * Define the platform product for cross continent archives.
 * 
 */
public class Platform extends ModelObject {
	/**
	 * This is 1, unlike Product.ID_PLATFORM and ProductFamily.PLATFORM_ID, which are both 0, so
	 * these constants are not interchangeable.
	 */
	public static final int BASE_PLATFORM_ID = 1;	// The id for the base platform
	
	// The database manager
	private static DbPlatform dbPlatform;
	
	/**
	 * Constructor.
	 * @param id The id of the platform product
	 * @param name The name for the platform product
	 */
	public Platform(int id, String name) {
		// A platform has no parent and no description.
		super(null, id, name, null);
	}

	/**
	 * Get the database manager for platform products
	 * @return database manager for platform products
	 */
	public static DbPlatform getDbPlatform() {
		if (dbPlatform == null) {
			dbPlatform = new DbPlatform();
		}
		return dbPlatform;
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#getDbObject()
	 */
	@Override
	public DbObject getDbObject() {
		return getDbPlatform();
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ModelObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException {
	}

	/**
	 * Get the version of cross continent Archive supplied.
	 * @return Version of cross continent Archive supplied
	 * @throws Exception
	 */
	public static String getVersion() throws Exception {
		// Fixed at "1", yet the throws clause still forces callers to handle Exception.
		return "1";
	}
}
