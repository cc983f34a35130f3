/*
 * Models one masking rule inside a rule set: the secure table and column it targets, its mask type
 * and option, a row qualifier, group-by text, and four child lists (mask parameter values plus
 * auto, value and expression consistencies). Each child list has a deleted list that is created
 * when first needed; the remove methods move items there and mark them deleted. save2Db writes the
 * deleted lists first, then the rule itself through the superclass, then the live lists. Child
 * rows from the database are read only by loadDependents, at most once per rule, and both
 * constructors register the rule with its rule set.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbRule;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SecureRule extends OrderedChangeableObject {
	
	/**
	 * Shared persistence object for every rule, built on the first call to getSecureDbRule and
	 * reused after that.
	 */
	private static SecureDbRule gobjSecureDbRule = null;
	
	private SecureTable table;
	private Column column;
	private SecureMaskType maskType;
	private SecureMaskOption maskOption;
	private boolean unique;
	private String rowQualifier;
	private String groupBy;
	/**
	 * getParamterValue matches each value to a parameter by comparing the value's order with the
	 * parameter's id, while clone copies values by position.
	 */
	private ArrayList<SecureMaskParamValue> maskParamValues =
		new ArrayList<SecureMaskParamValue>();
	private ArrayList<SecureMaskParamValue> dupParamValues =
		new ArrayList<SecureMaskParamValue>();
	/**
	 * Holds removed values until save2Db writes them and resets this field to null.
	 */
	private ArrayList<SecureMaskParamValue> deletedMaskParamValues;  // Created if needed
	/**
	 * Auto-cascade consistencies; the loading constructor of SecureRuleConsistency puts cascade
	 * type 1 here.
	 */
	private ArrayList<SecureRuleConsistency> ruleConsistencies =
		new ArrayList<SecureRuleConsistency>();
	private ArrayList<SecureRuleConsistency> deletedRuleConsistencies;  // Created if needed
	/**
	 * False only for rules built from database rows, so loadDependents reads child rows at most
	 * once and never for new rules.
	 */
	private boolean isDependentsLoaded = false;
	/**
	 * Value-cascade consistencies (cascade type 2), with their deleted list below.
	 */
	private ArrayList<SecureRuleConsistency> ruleValueConsistencies = new ArrayList<SecureRuleConsistency>();
	private ArrayList<SecureRuleConsistency> deletedRuleValueConsistencies;
	/**
	 * Expression-cascade consistencies (cascade type 3), with their deleted list below.
	 */
	private ArrayList<SecureRuleConsistency> ruleExprConsistencies = new ArrayList<SecureRuleConsistency>();
	private ArrayList<SecureRuleConsistency> deletedRuleExprConsistencies;
	
	boolean isConsSync = false; 
	
	/**
	 * Constructor for a new rule. It adds itself to the rule set before the caller sets the table,
	 * column or mask. groupBy starts as an empty string, not null. A new rule has nothing in the
	 * database to load, so its dependents count as loaded.
	 */
	public SecureRule(SecureRuleSet aRuleSet, String aName, String aDescription, int aOrder) {
		super(aRuleSet, aName, aDescription, aOrder);
		
		if (!isConsSync) {
			Collections.synchronizedList(ruleConsistencies);
			Collections.synchronizedList(ruleValueConsistencies);
			Collections.synchronizedList(ruleExprConsistencies);
			isConsSync = true;
		}
		
		groupBy = "";
		isDependentsLoaded = true;
		
        aRuleSet.addRule(this);
	}
	
	/**
	 * Constructor for a rule read from the database; the ids passed in are resolved to model
	 * objects here.
	 */
	public SecureRule(SecureRuleSet parent,long aId, String aName, String aDescription, int aOrder,
			long aTableId, long aColumnId, int aMaskTypeId, int aMaskOptionId,
			boolean aIsUnique, String aQualifier, String aGroupBy) {
		super(parent, aId, aName, aDescription,aOrder);
		
		if (!isConsSync) {
			Collections.synchronizedList(ruleConsistencies);
			Collections.synchronizedList(ruleValueConsistencies);
			Collections.synchronizedList(ruleExprConsistencies);
			isConsSync = true;
		}
		
		
        // Set before setColumn, which searches this table's columns; a null table leaves the
        // column null and logs an error.
        table = getSecureEntity().getSecureTable(aTableId);
		setColumn(aColumnId);
		unique = aIsUnique;
		rowQualifier = aQualifier;
		groupBy = aGroupBy;
		
		// Type before option: setMaskOption(long) looks the option up through getMaskType(), so
		// the type must already be set.
		setMaskType(aMaskTypeId);
		setMaskOption(aMaskOptionId);
		
		parent.addRule(this);
	}
	
	@Override
	public DbObject getDbObject() { return getSecureDbRule(); }
	/**
	 * Builds the shared persistence object on first use and returns that same instance afterwards.
	 */
	public static SecureDbRule getSecureDbRule() {
		if (gobjSecureDbRule == null)
			gobjSecureDbRule = new SecureDbRule();
		
		return gobjSecureDbRule;
	}
	public SecureRuleSet getSecureRuleSet() {
		return (SecureRuleSet) getParent();
	}
	public SecureEntity getSecureEntity() {
		return getSecureRuleSet().getSecureEntity();
	}
	
	/**
	 * Reads the consistencies first and then the mask parameter values through their shared
	 * loaders, passing this rule; the flag is set only after both loads return.
	 */
	public void loadDependents() throws MetaException {
		if (!isDependentsLoaded) {
			SecureRuleConsistency.getSecureDbRuleConsistency().load(this);
			
			SecureMaskParamValue.getSecureDbMaskParamValue().load(this);
			isDependentsLoaded = true;
			
		}
	}
	
	/**
	 * Validation is skipped for a deleted rule, so a rule without a table can still be removed.
	 */
	public void save2Db() throws MetaException {

		if (isDeleted() == false && isValid() == false)		// Only if not being Deleted
			throw new MetaException("Table Name in Secure Rule (" + getName() + ") cannot be Null");
		
		
		// Each deleted list is written and then set to null, so the next save does not write those
		// items again.
		saveChangedObjects(deletedMaskParamValues);
		deletedMaskParamValues = null;
		
		saveChangedObjects(deletedRuleConsistencies);
	    deletedRuleConsistencies = null;
		
	    saveChangedObjects(deletedRuleValueConsistencies);
	    deletedRuleValueConsistencies = null;
	    
	    saveChangedObjects(deletedRuleExprConsistencies);
	    deletedRuleExprConsistencies = null;
		
		// The rule row is written after child deletions and before the live children.
		super.save2Db();
		MetaLogging.info(this.getClass()," : Save to DB - rule param values");
		saveChangedObjects(maskParamValues);
		saveChangedObjects(ruleConsistencies);
		
		saveChangedObjects(ruleValueConsistencies);
		saveChangedObjects(ruleExprConsistencies);
	}
	
	/**
	 * Appends without a duplicate check; the two-argument and auto-type constructors of
	 * SecureRuleConsistency call this.
	 */
	public void addRuleConsistency(SecureRuleConsistency aConsistency) { 
		ruleConsistencies.add(aConsistency); 
	}
	
	/**
	 * Replaces the list reference; the old list and its contents are no longer saved by this rule.
	 */
	public void setRuleConsistencies(
			ArrayList<SecureRuleConsistency> ruleConsistencies) {
		this.ruleConsistencies = ruleConsistencies;
	}


	/**
	 * Returns the live list, not a copy, so a caller's changes change the rule.
	 */
	public List<SecureRuleConsistency> getRuleConsistencies() { 
    	return ruleConsistencies;
    }
	
	public void addRuleExprConsistency(SecureRuleConsistency aConsistency) { 
		ruleExprConsistencies.add(aConsistency); 
	}
	
	public void setRuleExprConsistencies(
			ArrayList<SecureRuleConsistency> ruleExprConsistencies) {
		this.ruleExprConsistencies = ruleExprConsistencies;
	}


	public List<SecureRuleConsistency> getRuleExprConsistencies() { 
    	return ruleExprConsistencies;
    }

	
	public void addRuleValueConsistency(SecureRuleConsistency aConsistency) { 
		MetaLogging.info("Value Cascade added ... ");
		ruleValueConsistencies.add(aConsistency); 
	}
	
	public void setRuleValueConsistencies(
			ArrayList<SecureRuleConsistency> ruleValueConsistencies) {
		this.ruleValueConsistencies = ruleValueConsistencies;
	}


	public List<SecureRuleConsistency> getRuleValueConsistencies() { 
    	return ruleValueConsistencies;
    }
   
    public void addMaskParamValue(SecureMaskParamValue maskParamValue) { 
    	maskParamValues.add(maskParamValue); 
    }
    
    public void setMaskParamValues(ArrayList<SecureMaskParamValue> maskParamValues) {
		this.maskParamValues = maskParamValues;
	}

	public ArrayList<SecureMaskParamValue> getMaskParamValues() { 
    	return maskParamValues;
    }
    
	/**
	 * Moves the value at aIndex to the deleted list and marks it deleted so save2Db will delete
	 * it; an index out of range throws from ArrayList.remove before anything is recorded.
	 */
	public void removeMaskParamValue(int aIndex) {  
        if (deletedMaskParamValues == null)
        	deletedMaskParamValues = new ArrayList<SecureMaskParamValue>();

        SecureMaskParamValue maskParamValue = maskParamValues.remove(aIndex);
        deletedMaskParamValues.add(maskParamValue);
        maskParamValue.setDeleted();
   }
	
	 /**
	  * Always removes index 0 until the list is empty, so indexes never shift under the loop; with
	  * three values each call takes the current first one.
	  */
	 public void removeAllMaskParamValues( ) {
    	
    	List<SecureMaskParamValue> params = getMaskParamValues();
    	if (params != null)
		{
			while(params.size() > 0)
			{
				removeMaskParamValue(0);
			}
		}
    }
	
	/**
	 * Takes the consistency at aIndex out of the auto list, records it for deletion and marks it
	 * deleted.
	 */
	public void removeRuleConsistency(int aIndex) {  
        if (deletedRuleConsistencies == null){
        	deletedRuleConsistencies = new ArrayList<SecureRuleConsistency>();
        	Collections.synchronizedList(deletedRuleConsistencies);
        }
        SecureRuleConsistency ruleConsistency = ruleConsistencies.remove(aIndex);
        deletedRuleConsistencies.add(ruleConsistency);
        ruleConsistency.setDeleted();
        ruleConsistencies.remove(ruleConsistency);
	}

	/**
	 * Does nothing to the lists if the consistency is not in the auto list, though the deleted
	 * list is still created.
	 */
	public void removeRuleConsistency(SecureRuleConsistency tobeDeleted){
		if (deletedRuleConsistencies == null)
        	deletedRuleConsistencies = new ArrayList<SecureRuleConsistency>();
		if(this.ruleConsistencies.contains(tobeDeleted)){
			deletedRuleConsistencies.add(tobeDeleted);
			tobeDeleted.setDeleted();
			this.ruleConsistencies.remove(tobeDeleted);
		}
		
	}
	
	/**
	 * Empties the auto list by removing index 0 each time.
	 */
	public void removeAllRuleConsistencies() {
    	List<SecureRuleConsistency> list = getRuleConsistencies();
    	if (list != null)
		{
			while(list.size() > 0)
			{
				removeRuleConsistency(0);
			}
		}
    }
	
	/**
	 * Takes the consistency at aIndex out of the expression list, records it for deletion and
	 * marks it deleted.
	 */
	public void removeRuleExprConsistency(int aIndex) {  
        if (deletedRuleExprConsistencies == null){
        	deletedRuleExprConsistencies = new ArrayList<SecureRuleConsistency>();
        	Collections.synchronizedList(deletedRuleExprConsistencies);
        }
        SecureRuleConsistency ruleConsistency = ruleExprConsistencies.remove(aIndex);
        deletedRuleExprConsistencies.add(ruleConsistency);
        ruleConsistency.setDeleted();
        ruleExprConsistencies.remove(ruleConsistency);
	}

	/**
	 * Only acts when the consistency is in the expression list.
	 */
	public void removeRuleExprConsistency(SecureRuleConsistency tobeDeleted){
		if (deletedRuleExprConsistencies == null)
        	deletedRuleExprConsistencies = new ArrayList<SecureRuleConsistency>();
		if(this.ruleExprConsistencies.contains(tobeDeleted)){
			deletedRuleExprConsistencies.add(tobeDeleted);
			tobeDeleted.setDeleted();
			this.ruleExprConsistencies.remove(tobeDeleted);
		}
		
	}
	
	/**
	 * Empties the expression list by removing index 0 each time.
	 */
	public void removeAllRuleExprConsistencies() {
    	List<SecureRuleConsistency> list = getRuleExprConsistencies();
    	if (list != null)
		{
			while(list.size() > 0)
			{
				removeRuleExprConsistency(0);
			}
		}
    }
	
	/**
	 * Takes the consistency at aIndex out of the value list, records it in the deleted value list
	 * and marks it deleted.
	 */
	public void removeRuleValueConsistency(int aIndex) {  
        if (deletedRuleValueConsistencies == null){
        	deletedRuleValueConsistencies = new ArrayList<SecureRuleConsistency>();
        	Collections.synchronizedList(deletedRuleValueConsistencies);
        }
        SecureRuleConsistency ruleConsistency = ruleValueConsistencies.remove(aIndex);
        deletedRuleValueConsistencies.add(ruleConsistency);
        ruleConsistency.setDeleted();
        ruleExprConsistencies.remove(ruleConsistency);
	}

	/**
	 * Only acts when the consistency is in the value list.
	 */
	public void removeRuleValueConsistency(SecureRuleConsistency tobeDeleted){
		if (deletedRuleValueConsistencies == null)
        	deletedRuleValueConsistencies = new ArrayList<SecureRuleConsistency>();
		if(this.ruleValueConsistencies.contains(tobeDeleted)){
			deletedRuleValueConsistencies.add(tobeDeleted);
			tobeDeleted.setDeleted();
			this.ruleValueConsistencies.remove(tobeDeleted);
		}
		
	}
	
	/**
	 * Empties the value list by removing index 0 each time.
	 */
	public void removeAllRuleValueConsistencies() {
    	List<SecureRuleConsistency> list = getRuleValueConsistencies();
    	if (list != null)
		{
			while(list.size() > 0)
			{
				removeRuleValueConsistency(0);
			}
		}
    }
	
	/**
	 * Besides marking the rule, the mask parameter values and the auto, value and expression
	 * consistencies are moved to their deleted lists here.
	 */
	public void setDeleted() {
		// The rule is marked first, so isDeleted is already true when save2Db runs and validation
		// is skipped.
		super.setDeleted();
		
		List<SecureMaskParamValue> params = getMaskParamValues();
    	if (params != null)
		{
			while(params.size() > 0)
			{
				removeMaskParamValue(0);
			}
		}
    		
    	List<SecureRuleConsistency> consistencies = getRuleConsistencies();
    	if (consistencies != null)
		{
			while(consistencies.size() > 0)
			{
				removeRuleConsistency(0);
			}
		}	
    	removeAllRuleValueConsistencies();
    	removeAllRuleExprConsistencies();
    }
	
	public SecureMaskOption getMaskOption() {
		return maskOption;
	}
	/**
	 * The mask type must be set first, because the option is looked up in that type.
	 */
	public void setMaskOption(long aMaskOptionId) {
		maskOption = getMaskType().getMaskOption(aMaskOptionId);
	}

	
	public void setMaskOption(SecureMaskOption aMaskOption) {
		this.maskOption = aMaskOption;
	}
	

	public SecureMaskType getMaskType() {
		return maskType;
	}
	
	/**
	 * Looks the type up by id through SecureMaskType's static lookup.
	 */
	public void setMaskType(long aMaskTypeId) {
		maskType = SecureMaskType.getMaskType(aMaskTypeId);
	}
	
	public void setMaskType(SecureMaskType maskType) {
		this.maskType = maskType;
	}
	
	/**
	 * Throws NullPointerException when no table is set.
	 */
	public long getMetaTableId() { 
		return table.getMetaTable().getIdAsInt(); 
	}
	
	public void setSecureTable(long aTableId) {
		table = getSecureEntity().getSecureTable(aTableId);
	}
	
	public void setSecureTable(SecureTable table) {
		this.table = table;
	}
	
	public SecureTable getSecureTable() { return table; }
	
	/**
	 * Unlike the consistency version, a missing table is logged here, with a new Exception
	 * supplying the stack trace.
	 */
	public void setColumn(long aColumnId) {
		if (table == null) {
			MetaLogging.error(this.getClass().getName(),
				"SetColumn(int colID)","Table is null!",new Exception());
			column = null;
			return;
		}
		
		column = ModelObject.getObjectById(aColumnId,table.getMetaTable().getColumns());
	}

	public void setColumn(Column column) {
		this.column = column;
	}
	
	public Column getColumn() { return column; }
	/**
	 * Throws NullPointerException when no column is set.
	 */
	public long getColumnId() { 
		return getColumn().getIdAsInt(); 
	}
	
	public String getRowQualifier() {
		return rowQualifier;
	}
	public void setRowQualifier(String qualifier) {
		rowQualifier = qualifier;
	}

	public boolean isUnique() {
		return unique;
	}
	public void setUnique(boolean isUnique) {
		unique = isUnique;
	}

	/**
	 * Only the table is checked; the column and mask may still be null.
	 */
	public boolean isValid() {
		if (table == null) return false;
		
		return true;
	}
	
	/**
	 * Builds a copy under aParent with a generated name used as both name and description. Fields
	 * are copied by reference, and child objects are recreated with the clone as their parent.
	 */
	public SecureRule clone(SecureRuleSet aParent)throws MetaException{        
		String cloneName = MetaUtil.createCloneName(aParent,this,250);
        MetaLogging.info("Cloning Rule : " + getName() + " with name : " + cloneName);
        // The order is read before the constructor adds the clone: a parent with 3 rules gives the
        // clone order 3.
        SecureRule clonedRule = new SecureRule(aParent,
        									   cloneName,
        									   cloneName,
        									   aParent.getRules().size());
        // A null or empty description gives null; otherwise it is prefixed, so "Mask SSN" becomes
        // "Copy Of Mask SSN".
        if ((getDescription() == null)
			||(getDescription().length() < 1))
		{
			clonedRule.setDescription(null);
		}
		else
		{
			clonedRule.setDescription("Copy Of " + getDescription());
		}
        clonedRule.setSecureTable(getSecureTable());
        clonedRule.setColumn(getColumn());
        clonedRule.setUnique(unique);
        clonedRule.setRowQualifier(rowQualifier);
        clonedRule.setMaskType(getMaskType());
        clonedRule.setMaskOption(getMaskOption());
        
        clonedRule.setGroupBy(groupBy);
        
        // Loads this rule's children so that ones held only in the database are copied too.
        loadDependents();
        
        //Mask Param values
        if(maskParamValues != null)
        {
        	// Copies as many values as both the option's parameter count and this rule's value
        	// count allow: with 3 parameters and 5 values, values 0 to 2 are copied, each keeping
        	// its order.
        	for(int i = 0; i < getMaskOption().getChildren().size() && i < maskParamValues.size();i++)
        	{
        		SecureMaskParamValue paramValue = maskParamValues.get(i);
        		SecureMaskParamValue clonedValue = new SecureMaskParamValue(clonedRule,paramValue.getOrder());
				clonedValue.setValue(paramValue.getValue());
        	}
        }
        
        //Rule Consistency
        if(ruleConsistencies != null)
        {
        	for(int i=0; i < ruleConsistencies.size(); i++)
        	{
        		SecureRuleConsistency oldCons = ruleConsistencies.get(i);
        		// Auto copies are renumbered from 1 in list order, and the two-argument
        		// constructor adds each one to the clone's auto list.
        		SecureRuleConsistency newCons = new SecureRuleConsistency(clonedRule,i+1);
        		newCons.setSecureTable(oldCons.getSecureTable());
        		newCons.setColumn(oldCons.getColumn());
        		newCons.setDatabaseConsistency(oldCons.isDatabaseConsistency());
        		newCons.setJoinCondition(oldCons.getJoinCondition());
        		newCons.setExpression(oldCons.getExpression());
        		newCons.setCascType(oldCons.getCascType());
        	}
        }
        
        //Rule Expression Consistency
        if(ruleExprConsistencies != null)
        {
        	int order = 0;
        	for(SecureRuleConsistency oldCons : ruleExprConsistencies)
        	{
        		// Copies are numbered from 2 upward (the first gets 2, the second 3); the
        		// five-argument constructor files each copy by its cascade type, not by the list
        		// it came from.
        		SecureRuleConsistency newCons = new SecureRuleConsistency(clonedRule, order+2,
        				oldCons.getExpression(), oldCons.getValue(), oldCons.getCascType());
        		newCons.setSecureTable(oldCons.getSecureTable());
            	newCons.setColumn(oldCons.getColumn());
            	newCons.setJoinCondition(oldCons.getJoinCondition());
            	newCons.setCascType(oldCons.getCascType());
            	order++;
        	}
        }
        
        //Rule Value Consistency
        if(ruleValueConsistencies != null)
        {
        	int order = 0;
        	for(SecureRuleConsistency oldCons : ruleValueConsistencies)
        	{
        		// Numbered from 2 upward like the expression copies, and filed by cascade type.
        		SecureRuleConsistency newCons = new SecureRuleConsistency(clonedRule, order+2,
        				oldCons.getExpression(), oldCons.getValue(), oldCons.getCascType());
        		newCons.setSecureTable(oldCons.getSecureTable());
            	newCons.setColumn(oldCons.getColumn());
            	newCons.setJoinCondition(oldCons.getJoinCondition());
            	newCons.setCascType(oldCons.getCascType());
            	order++;
        	}
        }
        
        // Marks the clone changed so that it is saved.
        clonedRule.setChangedItself(true);
        return clonedRule;
		
	}
	public String getGroupBy() {
		return groupBy;
	}
	public void setGroupBy(String _groupBy) {
		this.groupBy = _groupBy;
	}

	public ArrayList<SecureMaskParamValue> getDeletedMaskParamValues() {
		return deletedMaskParamValues;
	}

	public void setDeletedMaskParamValues(
			ArrayList<SecureMaskParamValue> deletedMaskParamValues) {
		this.deletedMaskParamValues = deletedMaskParamValues;
	}

	public ArrayList<SecureMaskParamValue> getDupParamValues() {
		return dupParamValues;
	}

	public void setDupParamValues(ArrayList<SecureMaskParamValue> dupParamValues) {
		this.dupParamValues = dupParamValues;
	}

	@Override
	/*
	 * Checks if the current rule is blocked
	 * 1. If the rule itself is blocked, return true
	 * 2. If rule is not blocked and 
	 * 	  2.1 if property is Deterministic, then use SecureDbRule.isDeterministicExecuted()
	 * 
	 */
	public boolean isBlocked(){
		// The base blocked state wins. Otherwise a rule whose "Is Deterministic" parameter is Y,
		// in any case, is blocked when the database layer reports deterministic execution for its
		// id; a missing option or parameter means not blocked.
		if(super.isBlocked())
			return super.isBlocked();
		String determProp = "Is Deterministic";
		String determValue = this.getParamterValue(determProp);
		if(determValue != null){
			if(determValue.equalsIgnoreCase("Y")){
				return getSecureDbRule().isDeterministicExecuted(this.getIdAsInt());
			}
		}
		return false;
	}
	
	/*
	 * Get the value of the mask param with the given description
	 */
	private String getParamterValue(String paramName) {

		SecureMaskParamValue custExpr = null;
		String custString = null;
		try {
			if(maskOption == null){
				return null;
			}
			maskOption.loadDependents();

			List<SecureMaskParam> params = (List<SecureMaskParam>) this.getMaskOption().getChildren();
			List<SecureMaskParamValue> paramVals = this.getMaskParamValues();

			if (paramVals != null) {
				for (SecureMaskParamValue val : paramVals) {
					if (params != null) {
						for (SecureMaskParam param : params) {
							// The value's order refers to the id of its param
							if (val.getOrder() == param.getIdAsInt())
							{
								if (param.getDescription().equalsIgnoreCase(paramName)) {
									custExpr = val;
									custString = custExpr.getName();
									return custString;
								}
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return custString;

	}


}
