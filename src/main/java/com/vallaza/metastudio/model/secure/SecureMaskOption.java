/*
 * Represents one option of a secure mask type, read from the database and attached as a child of
 * its mask type, with its mask params as its own children. It returns no database object of its
 * own; a shared, lazily created one loads options and params.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbMaskOption;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.Collection;

public class SecureMaskOption extends ModelObject {
	
	private static SecureDbMaskOption gobjSecureDbMaskOption = null;
	
	public SecureMaskOption(SecureMaskType parent, long id, String name, String description) {
		super(parent, id, name, description);
		parent.addMaskOption(this);
	}

	public DbObject getDbObject() {
		return null;
	}
	
	public static SecureDbMaskOption getSecureDbMaskOption() {
		if(gobjSecureDbMaskOption == null) {
			gobjSecureDbMaskOption = new SecureDbMaskOption();
		}
		return gobjSecureDbMaskOption;
	}

	public void addMaskParam(SecureMaskParam maskParam) {
		addChild(maskParam);
	}
	
	public void loadDependents() throws MetaException {
		SecureMaskParam.getSecureDbMaskParam().load(this);
	}

	public static SecureMaskOption getMaskOption(String maskOptionName, Collection<SecureMaskOption> securemaskoptions) {
		// Looks up by name in the collection the caller passes, not among this option's children.
		return getObjectByName(maskOptionName, securemaskoptions);
	}
}
