package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * The Class SecureRuleSetsObject - it is a list management object.
 */
public class SecureRuleSetsObject extends OrderedChangeableObject
{
	/** The is dependents loaded. */
	private boolean isDependentsLoaded = false;
	
	/**
	 * Instantiates a new secure rule sets object.
	 * @param parent the parent which is a SecureEntity itself
	 * @param id the id of SecureRuleSetObject
	 * @param name the name of SecureRuleSetObject
	 * @param description the description of SecureRuleSetObject
	 * @param order the order of SecureRuleSetObject
	 */
	public SecureRuleSetsObject(SecureEntity parent, long id, String name, String description, int order)
	{
		// Groups an entity's rule sets. It has no DB row of its own, which is why getDbObject
		// returns null.
		super(parent, id, name, description, order);
	}

	/**
	 * Gets the db object.
	 * @return the db object
	 */
	@Override
	public DbObject getDbObject() 
	{
		return null;
	}

	/**
	 * Save2 db.
	 * @throws MetaException the meta exception
	 */
	@Override
	public void save2Db() throws MetaException 
	{
		if (!isValid()) return;
		setChangedItself(false); // Because this object is not going to exist in the DB
		// The flag is cleared first so super.save2Db does not treat this container as changed.
		super.save2Db();
	}

	/**
	 * Gets the secure entity.
	 * @return the secure entity
	 */
	public SecureEntity getSecureEntity()
	{
		return (SecureEntity)getParent();
	}
	
	/**
	 * Adds the rule set.
	 * @param ruleSet the new rule set
	 */
	public void addRuleSet(SecureRuleSet ruleSet)
	{
		// The list of rule sets lives on the SecureEntity. This object only forwards the call and
		// fires TYPE_CREATE on add and TYPE_DELETE on removal.
		getSecureEntity().addRuleSet(ruleSet);		
		EventManager.fireEvent(new ModelChangeEvent(ruleSet, ModelChangeEvent.TYPE_CREATE));
	}
	
	/**
	 * Removes the rule set.
	 * @param ruleSet the rule set
	 */
	public void removeRuleSet(SecureRuleSet ruleSet)
	{
		getSecureEntity().removeRuleSet(ruleSet);		
		EventManager.fireEvent(new ModelChangeEvent(ruleSet, ModelChangeEvent.TYPE_DELETE));
	}
	
	/**
	 * Load dependents.
	 * @throws MetaException the meta exception
	 */
	@Override
	public void loadDependents() throws MetaException
	{
		// Loads once. The flag is set only after the load succeeds, so a MetaException leaves it
		// false for a retry.
		if (!this.isDependentsLoaded)
		{
			SecureRuleSet.getSecureDbRuleSet().load(this);
			this.isDependentsLoaded = true;
		}
	}

	/**
	 * Checks if is dependents loaded.
	 * @return true, if is dependents loaded
	 */
	@Override
	public boolean isDependentsLoaded()
	{
		return this.isDependentsLoaded;
	}

	/** The Constant NAME. */
	public static final String NAME = "Rulesets";
	
	/** The Constant DESCRIPTION. */
	public static final String DESCRIPTION = "Rule Set List";
}
