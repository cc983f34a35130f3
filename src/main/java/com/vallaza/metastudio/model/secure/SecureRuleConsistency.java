/*
 * Models one consistency entry of a secure rule: a secure table and column, a join condition, a
 * database flag, expression or value text, and a cascade type. The constructors differ in which of
 * the rule's three lists the entry joins. The choice follows the cascade type where one is given,
 * follows which of expression and value is non-null in the four-argument form, and is always the
 * expression list in the form ending in a boolean. The three-, four- and five-argument
 * constructors mark the parent rule changed, and all constructors except the one taking an int
 * cascade type mark the new entry changed.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.secure.SecureDbRuleConsistency;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class SecureRuleConsistency extends OrderedChangeableObject {
	
	private static SecureDbRuleConsistency gobjSecureDbRuleConsistency = null;
	
	private SecureTable table;
	private Column column;

	private String joinCondition;
	
	private boolean isDatabase = false;
	private String expression;
	
	private String value;
	private CascadeType cascType;
	
	/**
	 * Always joins the rule's auto list, and marks only itself changed, not the rule.
	 */
	public SecureRuleConsistency(SecureRule aRule, int order) {
		super(aRule, order);
		aRule.addRuleConsistency(this);
		setChangedItself(true);
	}
	
	/**
	 * When both or neither of expression and value are non-null, the entry joins no list but is
	 * still marked changed.
	 */
	public SecureRuleConsistency(SecureRule aRule, int order, String expression, String value){
		super(aRule, order);
		if(expression != null && value == null){
			this.expression = expression;
			aRule.addRuleExprConsistency(this);
		}
		// The value form stores the value in both expression and value and sets the join condition
		// to an empty string.
		if(value != null && expression == null){
			this.expression = value;
			aRule.addRuleValueConsistency(this);
			this.setValue(value);
			this.setJoinCondition("");
		}
		setChangedItself(true);
		aRule.setChangedChildren(true);
		aRule.setChangedItself(true);
		
	}
	
	/**
	 * Any other cascade type, such as AUTO_CASCADE or null, joins no list and leaves cascType
	 * null.
	 */
	public SecureRuleConsistency(SecureRule aRule, int order, String expression, String value, CascadeType cascadeType){
		super(aRule, order);
		if(cascadeType == CascadeType.EXPRESSION_CASCADE){
			this.cascType = cascadeType;
			this.expression = expression;
			aRule.addRuleExprConsistency(this);
		}
		if(cascadeType == CascadeType.VALUE_CASCADE){
			this.cascType = cascadeType;
			this.expression = value;
			aRule.addRuleValueConsistency(this);
			this.setValue(value);
			this.setJoinCondition("");
		}
		setChangedItself(true);
		aRule.setChangedChildren(true);
		aRule.setChangedItself(true);
		
	}
	
	/**
	 * The table is set before the column, since setColumn(long) searches that table's columns.
	 */
	public SecureRuleConsistency(SecureRule parent, long aId,
			long aTableId, long aColumnId, String aJoinCondition, int order,
			boolean aIsDatabase, String expression, boolean isExpression) {

		super(parent,order);
				
		setId(aId);
		setSecureTable(aTableId);
		setColumn(aColumnId);
		setJoinCondition(aJoinCondition);
		setDatabaseConsistency(aIsDatabase);
		setExpression(expression);
		
		this.setChangedItself(true);
		
		parent.addRuleExprConsistency(this);
		
		parent.setChangedChildren(true);
		parent.setChangedItself(true);
	}
	
	/**
	 * Loader form: casType 1 joins the auto list, 2 stores the text in value (expression stays
	 * null) and joins the value list, and 3 stores it in expression and joins the expression list.
	 * Any other number leaves cascType null and joins no list.
	 */
	public SecureRuleConsistency(SecureRule parent, long aId, long aTableId, long aColumnId, String aJoinCondition, int order,
			boolean aIsDatabase, String expression, int casType) {
		super(parent, aId, "", "", order);
		this.table = this.getSecureRule().getSecureEntity().getSecureTable(aTableId);
		setColumn(aColumnId);
		this.joinCondition = aJoinCondition;
		this.isDatabase = aIsDatabase;
		switch(casType){
			case 1:	this.cascType = CascadeType.AUTO_CASCADE;
					break;
			case 2:	this.cascType = CascadeType.VALUE_CASCADE;
					break;
			case 3:	this.cascType = CascadeType.EXPRESSION_CASCADE;
					break;
		}
		if(casType == 1)
			parent.addRuleConsistency(this);
		else if(casType == 2){
			this.value = expression;
			parent.addRuleValueConsistency(this);
		}
		else if(casType == 3){
			this.expression = expression;
			parent.addRuleExprConsistency(this);
		}
	}

	@Override
	public DbObject getDbObject() { return getSecureDbRuleConsistency(); }
	public SecureRule getSecureRule() {
		return (SecureRule) getParent();
	}

	public void loadDependents() throws MetaException {
		
	}
	
	public static SecureDbRuleConsistency getSecureDbRuleConsistency() {
		if (gobjSecureDbRuleConsistency == null)
			gobjSecureDbRuleConsistency = new SecureDbRuleConsistency();
		
		return gobjSecureDbRuleConsistency;
	}
	
	public String getJoinCondition() { 
		return this.joinCondition;
	}
	
	public void setJoinCondition(String aJoinCondition) {
		this.joinCondition = aJoinCondition;
	}
	
	public long getMetaTableId() { 
		return table.getMetaTable().getIdAsInt(); 
	}
	
	public Table getMetaTable() {
		return table.getMetaTable();
	}
	
	/**
	 * Looks the table up among the application's tables, then in the parent product family
	 * version, and wraps the result in a new SecureTable under the entity's tables node; a
	 * MetaException is printed rather than thrown.
	 */
	public void setSecureTable(long aTableId) {
		try {
			ArrayList<Table> tableList = this.getSecureRule().getSecureEntity().getApplication().getTablesByApplication();
			Table tab = Table.getObjectById(aTableId, tableList);
			// Fall back to the tables of the parent product family version
			if(tab == null)
				tab = this.getSecureRule().getSecureEntity().getApplication().getParentProductFamilyVersion().getTableById(aTableId);
			SecureRule rule = (SecureRule)this.getParent();
			table = new SecureTable(rule.getSecureEntity().getTablesNode(),tab);
		} catch (MetaException me) {
			me.printStackTrace();
		}
	}
	
	public void setSecureTable(Table tab) {
		SecureRule rule = (SecureRule)this.getParent();
		table = new SecureTable(rule.getSecureEntity().getTablesNode(),tab);
	}
	
	public void setSecureTable(SecureTable table) {
		this.table = table;
	}
	
	public SecureTable getSecureTable() { return table; }
	
	/**
	 * With no table, the column is set to null without logging.
	 */
	public void setColumn(long aColumnId) {
		if (table == null) {
			column = null;
			return;
		}
		
		column = ModelObject.getObjectById(aColumnId,table.getMetaTable().getColumns());
	}

	public void setColumn(Column column) {
		this.column = column;
	}
	
	public Column getColumn() { return column; }
	public long getColumnId() { 
		return getColumn().getIdAsInt(); 
	}

	public boolean isDatabaseConsistency() {
		return this.isDatabase;
	}

	public void setDatabaseConsistency(boolean aIsDatabase) {
		this.isDatabase = aIsDatabase;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
		
	public CascadeType getCascType() {
		return cascType;
	}

	public void setCascType(CascadeType cascType) {
		this.cascType = cascType;
	}
	
}
