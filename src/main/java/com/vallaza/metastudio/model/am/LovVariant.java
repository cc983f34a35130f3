/*
 * A LOV whose parent is another Lov, the base LOV; both constructors register it in that parent's
 * variant list, and the base Lov's setName and setDescription push renames and new descriptions to
 * every variant. Product-in-version lookups go through the base LOV.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.am.DbLovVariant;
import com.vallaza.metastudio.model.ProductInVersion;

public class LovVariant extends Lov {

	private static DbLovVariant dbLovVariant;

	public LovVariant(Lov parentLov, long id, String name, String description,
			String comments, String whereClause, int dbPlatformId) {
		// The protected super constructor skips addLov, so the variant is listed only under its
		// base LOV, not the product.
		super(parentLov, id, name, description, comments, whereClause,
				dbPlatformId, null);
		parentLov.addLovVariant(this);
	}

	/**
	 * Constructor
	 * 
	 * @param parentLov
	 * @param name
	 * @param description
	 */
	public LovVariant(Lov parentLov, String name, String description) {
		super(parentLov, name, description, null);
		parentLov.addLovVariant(this);
	}

	public static DbLovVariant getDbLovVariant() {
		if (dbLovVariant == null)
			dbLovVariant = new DbLovVariant();

		return dbLovVariant;
	}

	@Override
	public Lov getBaseLov() {
		return (Lov) getParent();
	}

	/** Returns parent LOV. It is the same as baseLov. */
	public Lov getParentLov() {
		return (Lov) getParent();
	}

	@Override
	public ProductInVersion getParentProductInVersion() {
		// The parent here is a Lov, so the inherited cast to ProductInVersion would fail.
		return getBaseLov().getParentProductInVersion();
	}

	@Override
	public String getMetaTreeName() {
		// Appends the platform name, for example platform P gives "... (P)", or "?" when platform
		// is null, as createVariant sets it.
		return super.getMetaTreeName()
				+ " ("
				+ (getPlatform() != null ? getPlatform().getName() : "?")
				+ ")";
	}

	public static String getVersion() throws Exception {
		return "1";
	}
}
