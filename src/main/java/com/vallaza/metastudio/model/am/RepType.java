/*
 * Holds an id and a name with no parent and no dependents, and gives access to one lazily created
 * database manager shared by every instance.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DBRepType;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

public class RepType extends ModelObject {
	private static DBRepType dbRepType;
	
	public RepType(int id, String name) {
		super(null, id, name, null);
	}

	public static DBRepType getDbRepType() {
		if (dbRepType == null) {
			dbRepType = new DBRepType();
		}
		return dbRepType;
	}
	
	@Override
	public DbObject getDbObject() {
		return getDbRepType();
	}

	@Override
	public void loadDependents() throws MetaException {
	}

}
