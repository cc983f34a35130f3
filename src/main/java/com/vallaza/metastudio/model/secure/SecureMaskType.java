/*
 * Describes a kind of secure mask, with its options as children and each option's params below
 * them. All mask types are read once from the database into a static list, with their options and
 * params loaded right after. Later lookups by name or id search that cached list.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbMaskType;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.List;

public class SecureMaskType extends ModelObject {
	
	private static SecureDbMaskType gobjSecureDbMaskType = null;
	private static List<SecureMaskType> MASK_TYPES;

	public SecureMaskType(ModelObject parent, long id, String name,  String description) {
		super(parent, id, name, description);
	}

	public DbObject getDbObject() {
		return null;
	}
	
	public static SecureDbMaskType getSecureDbMaskType() {
		if(gobjSecureDbMaskType == null) {
			gobjSecureDbMaskType = new SecureDbMaskType();
		}
		return gobjSecureDbMaskType;
	}

	public void addMaskOption(SecureMaskOption maskOption) {
		addChild(maskOption);
	}
	
	public SecureMaskOption getMaskOption(String maskOptionName) {
		return (SecureMaskOption) getObjectByName(maskOptionName, getChildren());
	}

	public SecureMaskOption getMaskOption(long maskOptionId) {
		return (SecureMaskOption) getObjectById(maskOptionId, getChildren());
	}
	
	public void loadDependents() throws MetaException {
		SecureMaskOption.getSecureDbMaskOption().load(this);
		// The children here are the mask options added by the load above, so the list is cast to
		// that type and each option then loads its params.
		for(SecureMaskOption maskOption : (List<SecureMaskOption>) (List) getChildren()) {
			maskOption.loadDependents();
		}
	}
	
	public static List<SecureMaskType> getAllMaskTypes () {
		if(MASK_TYPES == null) {
			try {
				// If getAll throws, the list stays null and the next call retries; if a later
				// loadDependents throws, the list stays cached even though the remaining types
				// were not loaded.
				MASK_TYPES = getSecureDbMaskType().getAll();
				for(SecureMaskType maskType : MASK_TYPES) {
					maskType.loadDependents();
				}
			} catch (MetaException e) {
				MetaLogging.error(SecureMaskType.class, "getAllMaskTypes", "Error loading masktypes: " + e.getClass() + ": " + e.getMessage());
			}
		}
		return MASK_TYPES;
	}

	public static SecureMaskType getMaskType(String maskTypeName) {
		if(MASK_TYPES == null) {
			// Filling the cache first lets lookups work before any caller has asked for the full
			// list.
			getAllMaskTypes();
		}
		return getObjectByName(maskTypeName, MASK_TYPES);
	}

	public static SecureMaskType getMaskType(long maskTypeId) {
		if(MASK_TYPES == null) {
			getAllMaskTypes();
		}
		return getObjectById(maskTypeId, MASK_TYPES);
	}		
	
}
