package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbLookup;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.List;

/**
 * The lookup class created to describe the lookup table. This class contains a
 * list of lookup type groups each of which contains lookup codes specific for
 * the type only. The classo construct the lookup and make it available for use
 * by all other components in the system. The main constant data in the system
 * would be code and there meaning.
 */
public class Lookup extends ModelObject {

	/**
	 * The reference to DB lookup class which is responisible for DB operations
	 * on Lookup.
	 */
	private static DbLookup gobjDb = null;

	/** Main indexing field and the lookupType */
	String lookupType;

	/** Code of the constant strored (used by the system) */
	String lookupCode;

	/** The product id */
	long productId;

	/** Meaning tied to the constant */
	String meaning;

	/** Description of the same */
	String description;

	/**
	 * Creates a new lookup instance with supplied meta model data.
	 * 
	 * @param lookupType
	 *            The type
	 * @param lookupCode
	 *            The code
	 * @param productId
	 *            The product id (application id in client/server DB charge) to
	 *            which this belongs.
	 * @param meaning
	 *            The meaning tied to the lookup.
	 * @param description
	 *            Desc.
	 */
	public Lookup(String lookupType, String lookupCode, long productId,
			String meaning, String description) {
		// The base object gets no parent, id, name or description. The description is kept in this
		// class's own field.
		super(null, null, null, null);
		this.lookupType = lookupType;
		this.lookupCode = lookupCode;
		this.productId = productId;
		this.meaning = meaning;
		this.description = description;
	}

	/*
	 * returns the corresponding dbtable class (non-Javadoc)
	 * 
	 * @see com.vallaza.metastudio.model.ModelObject#getDbObject()
	 */
	public DbObject getDbObject() {
		return getDbLookup();
	}

	/**
	 * Lazy getter for db instance.
	 * 
	 * @return
	 */
	public static DbLookup getDbLookup() {
		if (gobjDb == null)
			gobjDb = new DbLookup();

		return gobjDb;
	}

	/*
	 * Does nothing (non-Javadoc)
	 * 
	 * @see com.vallaza.metastudio.model.ModelObject#loadDependents()
	 */
	public void loadDependents() throws MetaException {
		// NOOP

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vallaza.metastudio.model.ModelObject#getDescription()
	 */

	public String getDescription() {
		return description;
	}

	/** Getter for lookup code */
	public String getLookupCode() {
		return lookupCode;
	}

	/** Getter for lookup type */
	public String getLookupType() {
		return lookupType;
	}

	/** Getter for the meaning of the lookup */
	public String getMeaning() {
		return meaning;
	}

	/** Getter for the product id */
	public long getProductId() {
		return productId;
	}

	/**
	 * A fixed value, independent of any loaded lookup.
	 */
	public static String getVersion() throws Exception {
		return "0";
	}

	/*
	 * Nicer formatting for JCombo (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// This can be null if the lookup was built with a null meaning.
		return meaning;
	}

	/**
	 * Returns the lookup object from a list with specified lookup code.
	 * 
	 * @param code
	 * @param lookupList
	 * @return lookup object or null.
	 */
	public static Lookup getLookupByCode(String code, List<Lookup> lookupList) {
		// Exact matches are checked first, so when two codes differ only in case, the exact one is
		// returned. A null code matches nothing.
		if (lookupList != null) {
			for (Lookup lookup : lookupList)
				if (lookup.lookupCode.equals(code))
					return lookup;
			for (Lookup lookup : lookupList)
				if (lookup.lookupCode.equalsIgnoreCase(code))
					return lookup;
		}

		// This is also logged when the list itself is null.
		MetaLogging.warn(Lookup.class, "getLookupByCode",
				"Could not find matching lookup for code: " + code);

		return null;
	}

	/**
	 * Returns the lookup object from a list with specified lookup meaning.
	 * 
	 * @param code
	 * @param lookupList
	 * @return lookup object or null.
	 */
	public static Lookup getLookupByMeaning(String code, List<Lookup> lookupList) {
		if (lookupList != null) {
			// Meanings are compared case-sensitively only, with no case-insensitive second pass.
			for (Lookup lookup : lookupList)
				if (lookup.meaning != null && lookup.meaning.equals(code))
					return lookup;
		}

		MetaLogging.warn(Lookup.class, "getLookupByCode",
				"Could not find matching lookup for code: " + code);

		return null;
	}

	/** Returns the code of the given lookup, or null if there is none */
	public static String getLookupCode(Lookup lookup) {
		return lookup == null ? null : lookup.getLookupCode();
	}
	
}
