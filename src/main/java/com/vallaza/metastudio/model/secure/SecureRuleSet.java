package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbRuleSet;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SecureRuleSet models a rule set of a secure entity.
 * SecureRuleSet carries all the properties of Rules Set Object and 1 more property which tells if a rule is enabled/disabled during execution of model
 *
 * @see ModelObject
 * @see OrderedChangeableObject
 */
public class SecureRuleSet extends OrderedChangeableObject
{
	/**
	 * One DB helper shared by every rule set, created on the first call to getSecureDbRuleSet.
	 */
	private static SecureDbRuleSet gobjSecureDbRuleSet = null;
	
	/** List of associated Rules that tells what type of data should be created while generating data */
	ArrayList<SecureRule> rules = new ArrayList<SecureRule>();
	
	/** All the associated rules to this are stored for the remove operation when a rule is deleted from model */	
	ArrayList<SecureRule> deletedRules;
	
	/** Tells if dependents are loaded or not */ 
	boolean dependentsLoaded = false;
	
	/** An option to tells whether Rule set id can be Published or not */	
	private String publish;
	
	/** Tells if a rule is enabled or disabled while generating data for model */
	private boolean enable = true;
	
	/**
	 * Instantiates a new secure rule set.
	 *  
	 * @param parent Parent object of this entity
	 * @param name Name of the Rule Set
	 * @param description Description for this Rule set
	 * @param order Order of Rule set amongst other objects
	 * @param publish Tells if Rule set can be published or not
	 * 
	 */
	public SecureRuleSet(SecureRuleSetsObject parent, String name, String description, int order, String publish)
	{
		super(parent, name, description, order);
		// Registers with the parent before publish is set, so listeners notified during addRuleSet
		// see publish still null.
		parent.addRuleSet(this);
		// A null publish becomes "N" and any other value is upper-cased, e.g. "y" is stored as
		// "Y".
		this.publish = publish == null ? "N" : publish.toUpperCase();
	}
	
	/**
	 * Instantiates a new secure rule set.
	 *
	 * @param parent Parent object of this entity
	 * @param id Id of the Rule set
	 * @param name Name of the Rule set
	 * @param description Description for the Rule set
	 * @param order Order of the Rule Set
	 * @param publish Tells if Rule set can be published or not
	 * @param executeCount the execute count (not used)
	 */
	public SecureRuleSet(SecureRuleSetsObject parent, long id, String name, String description, int order, String publish, int executeCount)
	{
		// The executeCount argument is ignored.
		super(parent, id, name, description, order);
		parent.addRuleSet(this);
		this.publish = publish == null ? "N" : publish.toUpperCase();
		// enable already starts as true, so this leaves it unchanged.
		this.enable=true;
	}

	/**
	 * Getter method which returns SecureDbRuleSet instances which is useful to to do DB related operations for this entity.
	 * @return DB object of SecureRuleSet 
	 */
	@Override
	public DbObject getDbObject()
	{
		return getSecureDbRuleSet();
	}

	/**
	 * Save2 db.
	 *
	 * @throws MetaException 
	 * 			the meta exception
	 *
	 * @see ChangeableObject#save2Db()
	 */
	@Override
	public void save2Db() throws MetaException 
	{
		// An invalid rule set writes nothing, not even rules waiting in deletedRules.
		if (!isValid()) return;

		// Removed rules are written before this rule set's own row. The list is then cleared so
		// the same rules are not written again on the next save.
		saveChangedObjects(this.deletedRules); 
		this.deletedRules = null;
		
		if (isDeleted())
		{
		}

		// This rule set's row is saved before its remaining rules.
		super.save2Db();

		saveChangedObjects(rules);
	}
	
	/**
	 * Gets the secure db rule set.
	 *
	 * @return DbOobject of this entity 
	 */
	public static SecureDbRuleSet getSecureDbRuleSet()
	{
		if (gobjSecureDbRuleSet == null)
		{
			gobjSecureDbRuleSet = new SecureDbRuleSet();
		}
		return gobjSecureDbRuleSet;
	}
	
	/**
	 * Gets the secure entity.
	 *  
	 * @return SecureEntity that is a parent of SecureRuleSet  
	 */
	public SecureEntity getSecureEntity()
	{
		// Parent chain is rule set to SecureRuleSetsObject to SecureEntity. Any other chain throws
		// ClassCastException.
		return (SecureEntity)((SecureRuleSetsObject)this.getParent()).getParent();
	}
	
	/**
	 * Adds a secureRule to the secureRuleSet.	
	 *
	 * @param rule Rule that is intended to add to this 
	 */
	public void addRule(SecureRule rule)
	{
		this.rules.add(rule);
		// The same TYPE_CREATE event is fired when a rule set is added to SecureRuleSetsObject.
		EventManager.fireEvent(new ModelChangeEvent(rule, ModelChangeEvent.TYPE_CREATE));
	}
	
	/**
	 * Removes a SecureRule to the secureRuleSet.
	 *
	 * @param rule Rule theat is intended to remove from this
	 */
	public void removeRule(SecureRule rule)
	{
		// Created on first removal. Removed rules are held here until save2Db writes them.
		if (this.deletedRules  == null)
		{
			this.deletedRules = new ArrayList<SecureRule>();
		}  
		// A rule not in the list is still queued in deletedRules and marked deleted.
		this.rules.remove(rule);
		this.deletedRules.add(rule);
		rule.setDeleted();
	}
	
	/**
	 * Removes the rule.
	 *
	 * @param index The index of the rule which needs to removed 
	 */
	public void removeRule(int index) 
	{
		if (this.deletedRules == null)
		{
			this.deletedRules = new ArrayList<SecureRule>();
		}  
		// An index out of range throws before anything is queued, but deletedRules has already
		// been created.
		SecureRule rule = this.rules.remove(index);
		this.deletedRules.add(rule); 
		rule.setDeleted();
	}
	
	/**
	 * Returns all List of Secure rules.
	 *
	 * @return list of all rules of this SecureRuleSet
	 */
	public List<SecureRule> getRules()
	{
		if (this.rules == null)
		{
			this.rules = new ArrayList<SecureRule>();
		}
		return rules;
	}

	/**
	 * Sets the deleted.
	 */
	@Override
	public void setDeleted()
	{
		super.setDeleted();
		List<SecureRule> lRules = getRules();
		if (lRules != null)
		{
			// Taking index 0 shrinks the list by one on each pass, so the loop ends. Every rule is
			// moved to deletedRules and marked deleted.
			while (lRules.size() > 0)
			{
				removeRule(0);
			}
		}
	}	
	
	/**
	 * Returns Children of SecureRuleSet.
	 * Secure Rule will be only children of SecureRuleSet
	 *
	 * @return list Model object of secure Rule
	 */
	@Override
	public List<ModelObject> getChildren()
	{
		// Returns a fresh list, so callers can change it without touching rules.
		ArrayList<ModelObject> list = new ArrayList<ModelObject>();
		list.addAll(rules);
		return list;
	}

	/**
	 * Load dependents.
	 *
	 * @throws MetaException 
	 * 			the meta exception
	 *  
	 * @see ChangeableObject#loadDependents()
	 */
	@Override
	public void loadDependents() throws MetaException
	{
		// Loads once. The entity's diagram dependents load before the rules. The flag is set only
		// after both succeed, so a MetaException leaves it false and a later call tries again.
		if (!this.dependentsLoaded)
		{
			this.getSecureEntity().loadDependentsForDiagram();
			SecureRule.getSecureDbRule().load(this);
			this.dependentsLoaded = true;
		}
	}	
 	
	/**
	 * Removes a child rule.
	 * 
	 * @param object Object that is to be removed from this SecureRuleSet 
	 * 
	 * @see ChangeableObject#removeChild(ChangeableObject)
	 */
	@Override
	public void removeChild(ChangeableObject object)
	{
		this.removeRule((SecureRule)object);
	}

	/**
	 * Gets the publish.
	 *
	 * @return the publish option of this secureRuleset
	 */
	public String getPublish()
	{
		return publish;
	}

	/**
	 * Sets the publish.
	 *
	 * @param publish the new publish option of this secureRuleset
	 */
	public void setPublish(String publish)
	{
		// Stored as given, with no null default or upper-casing as the constructors apply.
		this.publish = publish;
	}
	
	/**
	 * clones the secureRuleSet and returns the cloned SecureRuleset if the passed sEntity is same as the current one.
	 *
	 * @param sEntity sEntity to which the ruleset to clone
	 * @return cloned Secure Rule set
	 * @throws MetaException the meta exception
	 */
	public SecureRuleSet clone(SecureEntity sEntity) throws MetaException
	{
		SecureEntity thisSE = this.getSecureEntity();
		// Copying is allowed only within the owning entity. Any other entity gets a MetaException.
		if (thisSE.equals(sEntity))
		{
			System.out.println("Secure Entities are same.");
			String cloneName = MetaUtil.createCloneName(sEntity, this, 250);
			// The new rule set registers itself with the entity's rule set list through its
			// constructor. It takes the clone name as its initial description and publish "N".
			SecureRuleSet clonedRuleSet = new SecureRuleSet(sEntity.getRuleSetsObject(), cloneName, cloneName, sEntity.getNextRuleSetID(), "N");
			String clonedDescription = null;
			// A non-empty description gets a prefix, e.g. "Masks" becomes "Copy Of Masks". A null
			// or empty description leaves the copy's description null.
			if(this.getDescription() != null && this.getDescription().length() >=1)
			{
				clonedRuleSet.setDescription("Copy Of "+this.getDescription());
			}
			else
			{
				clonedRuleSet.setDescription(clonedDescription);
			}
			
			clonedRuleSet.setChangedItself(true);
			
			List<SecureRule> rulesToBeCloned = this.getRules();
			for (int i =0; i < rulesToBeCloned.size(); ++i)
			{
				SecureRule rule = rulesToBeCloned.get(i);
				MetaLogging.info("Params List before cloning : "+rule.getMaskParamValues().size());
				// Each rule is copied into clonedRuleSet by SecureRule.clone.
				rule.clone(clonedRuleSet);
			
			}
			clonedRuleSet.setChangedItself(true);	
			
			return clonedRuleSet; 
			
		}
		else 
		{
			throw new MetaException("Only Copying Secure Rule Set is allowed with in the Secure Entity.");
		}

	}

	/**
	 * Checks if is dependents loaded.
	 *
	 * @return true, if is dependents loaded
	 */
	@Override
	public boolean isDependentsLoaded()
	{
		return this.dependentsLoaded;
	}
	
	/**
	 * Checks if is enable.
	 *
	 * @return the enable
	 */
	public boolean isEnable()
	{
		return enable;
	}

	/**
	 * Sets the enable.
	 *
	 * @param enable the enable to set
	 */
	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}

	/**
	 * Checks if is blocked.
	 *
	 * @return true, if is blocked
	 */
	@Override
	public boolean isBlocked()
	{
		// If super reports blocked, that result is used. Otherwise the DB is asked on every call,
		// keyed by this rule set's int id.
		if (super.isBlocked())
		{
			return super.isBlocked();
		}
		else
		{
			return getSecureDbRuleSet().isDeterministicExecuted(this.getIdAsInt());
		}
	}

}
