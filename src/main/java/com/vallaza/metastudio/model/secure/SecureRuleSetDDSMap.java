package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbRuleSetDDSMap;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * The Class SecureRuleSetDDSMap. It is not a direct 1 to 1 mapping of any tables but used to associate rulset with a dds selected. 
 */
public class SecureRuleSetDDSMap extends ChangeableObject 
{
	/**
	 * One DB helper shared by every mapping, created on the first call to
	 * getSecureDbRuleSetDDSMap.
	 */
	private static SecureDbRuleSetDDSMap gobjSecureDbRuleSetDDSMap = null;
	private SecureDynamicDataSet dds;

	/**
	 * Instantiates a new secure rule set dds map.
	 *
	 * @param parent parent of this ruleSet dds mapping
	 * @param dds the mapped secure dynamic data set
	 */
	public SecureRuleSetDDSMap(SecureRuleSet parent, SecureDynamicDataSet dds)
	{
		// The mapping takes the dds's id as its own. A null dds throws NullPointerException here.
		super(parent, dds.getIdAsInt(), "", "");
		this.dds = dds;
		// When the dds id is 0, the mapping is flagged as created and changed itself.
		if (dds.getIdAsInt() == 0)
		{
			this.created = true;
			setChangedItself(true);
		}
	}

	/**
	 * Gets the db object.
	 *
	 * @return db object
	 * 
	 * @see com.vallaza.metastudio.model.ChangeableObject#getDbObject()
	 */
	@Override
	public DbObject getDbObject() 
	{
		return getSecureDbRuleSetDDSMap();
	}
	
	/**
	 * Gets the secure rule.
	 *
	 * @return secure rule
	 */
	public SecureRule getSecureRule()
	{
		return (SecureRule)getParent();
	}
	
	/**
	 * Load dependents.
	 *
	 * @throws MetaException
	 *             the meta exception
	 * @see com.vallaza.metastudio.model.ChangeableObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException
	{
	}
	
	/**
	 * Gets the secure db rule set dds map.
	 *
	 * @return the secure db rule set dds map
	 */
	public static SecureDbRuleSetDDSMap getSecureDbRuleSetDDSMap()
	{
		if (gobjSecureDbRuleSetDDSMap == null)
		{
			gobjSecureDbRuleSetDDSMap = new SecureDbRuleSetDDSMap();
		}
		return gobjSecureDbRuleSetDDSMap;
	}

	/**
	 * Gets the dds.
	 *
	 * @return the dds
	 */
	public SecureDynamicDataSet getSecureDynamicDataSet()
	{
		return dds;
	}

	/**
	 * Sets the dds.
	 *
	 * @param dds
	 *            the new dds
	 */
	public void setSecureDynamicDataSet(SecureDynamicDataSet dds)
	{
		// Replacing the dds does not change the id taken at construction.
		this.dds = dds;
	}
	
}
