/*
 * Holds the query text for a view-type table as a change-tracked child object. Both constructors
 * attach themselves to the parent Table through setVirtualViewText, replacing any earlier text,
 * and database access goes through one shared, lazily created loader.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbVirtualViewQryText;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.IVirtualVewQryText;
import com.vallaza.metastudio.util.MetaException;

public class VirtualViewQryText extends ChangeableObject implements IVirtualVewQryText {

	private static DbVirtualViewQryText gobjDb=null;
	private String qryText;
	private Table table;
	
	/**
	 * @param qryText the qryText to set
	 */
	public void setQryText(String qryText) {
		this.qryText = qryText;
	}

	public VirtualViewQryText(Table parent, String qryText) throws MetaException{
		super(parent);
		// Only this constructor keeps the table field; getParentTable reads the inherited parent
		// instead, so it works for both.
		this.table = parent;
		this.qryText = qryText;
		parent.setVirtualViewText(this);
	}
	public VirtualViewQryText(Table parent, long id, String qryText){
		// Builds an already-stored text from its id with no name.
		super(parent,id, null);
		this.qryText = qryText;
		parent.setVirtualViewText(this);
	}
	
	public void loadDependents() throws MetaException {
		
	}
	@Override
	public DbObject getDbObject() {
		return getDbVirtualVewQryText();
	}
	
	public static DbVirtualViewQryText getDbVirtualVewQryText(){
		// Created on first use and shared by every instance.
		if(gobjDb ==null){
			gobjDb = new DbVirtualViewQryText();
		}
		return gobjDb;
	}
	
	public Table getParentTable(){
		return (Table)getParent();
	}
	/**returns the super parent product family version*/
	public ProductFamilyVersion getSuperParentProductFamilyVersion() {
		return getParentTable().getSuperParentProductFamilyVersion();
	}
	/**
	 * @return the qryText
	 */
	public String getQryText() {
		return qryText;
	}
}
