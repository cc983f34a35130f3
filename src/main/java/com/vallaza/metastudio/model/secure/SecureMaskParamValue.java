/*
 * Holds one value supplied for a mask parameter within a secure rule, stored in the inherited name
 * and ordered by position. Each instance adds itself to its rule when constructed, and all
 * instances share one lazily created database object.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbMaskParamValue;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class SecureMaskParamValue extends OrderedChangeableObject {
	
	private static SecureDbMaskParamValue gobjSecureDbMaskParamValue = null;
	
	public SecureMaskParamValue(SecureRule parent, int order) {
		super(parent, order);
		parent.addMaskParamValue(this);
		// A value created without an id has no stored row yet, so it is marked changed for the
		// next save.
		setChangedItself(true);
	}

    public SecureMaskParamValue(SecureRule parent, long id, String name, String description, int order) {
        super(parent, id, name, description, order);
        parent.addMaskParamValue(this);
    }

    public SecureRule getSecureRule() {
        return (SecureRule) getParent();
    }

	public DbObject getDbObject() {
		return getSecureDbMaskParamValue();
	}
	
	public static SecureDbMaskParamValue getSecureDbMaskParamValue() {
		if(gobjSecureDbMaskParamValue == null) {
			gobjSecureDbMaskParamValue = new SecureDbMaskParamValue();
		}
		return gobjSecureDbMaskParamValue;
	}

	public void setValue(String value) {
		// The value lives in the name field, so renaming and setting the value are the same
		// change.
		this.setName(value);
	}

	public String getValue() {
		return this.getName();
	}

	public void loadDependents() throws MetaException {
	}
	
    public int compareTo(Object mObj) {
         SecureMaskParamValue tObj = (SecureMaskParamValue) mObj;
         if(getId() == null)
            return -1;
         else
            return (this.getOrder() - tObj.getOrder());
	}
}
