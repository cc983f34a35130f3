/*
 * Represents one typed parameter of a mask option, with a type string and a length, attached as a
 * child of its option when constructed. Its name is always passed as empty, and params are ordered
 * by id.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbMaskParam;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

public class SecureMaskParam extends ModelObject {
	
	private static SecureDbMaskParam gobjSecureDbMaskParam = null;
	
	private String type;
	private int length;

	public SecureMaskParam(SecureMaskOption parent, long id, String description, String type, int length) {
		super(parent, id, "", description);
		this.type = type;
		this.length = length;
		parent.addMaskParam(this);
	}

	public DbObject getDbObject() {
		return null;
	}
	
	public static SecureDbMaskParam getSecureDbMaskParam() {
		if(gobjSecureDbMaskParam == null) {
			gobjSecureDbMaskParam = new SecureDbMaskParam();
		}
		return gobjSecureDbMaskParam;
	}

	public void loadDependents() throws MetaException {
	}

	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	public int compareTo(Object mObj) {
	     // The argument must be a SecureMaskParam, or the cast throws ClassCastException.
	     SecureMaskParam tObj = (SecureMaskParam) mObj;
	     // A param with no id sorts before the other; otherwise the ids are compared, so ids 3 and
	     // 7 give a negative result.
	     if(getId() == null)
	        return -1;
	     else
	        return getId().compareTo(tObj.getId());
	}

}
