/*
 * Holds one relationship found by profiling between a parent table and a child table, each named
 * by schema and table. It also keeps the matching columns, the relationship type, the overlap
 * percentage and the unmatched counts. The column fields hold '#'-separated text that the two
 * ColumnsString methods turn into a comma-separated list of names for display.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbProfilingRelationships;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.StringTokenizer;

public class ProfiledRelationship extends ChangeableObject {
	private static DbProfilingRelationships gobjDb;

	private String parentTable;
	private String parentTableSchema;
	/**
	 * Stored as '#'-separated tokens in which each column name is followed by one more token; see
	 * getParentColumnsString.
	 */
	private String parentColumns;
	private String childTable;
	private String childTableSchema;
	private String childColumns;
	private String relationshipType;
	private int overlapPercentage;
	private int parentUnmatched;
	private int childUnmatched;
	private boolean selected = false;

	/**
	 * Registers with the profile through addRelationship, so the profile's list and its save2Db
	 * include this object.
	 */
	public ProfiledRelationship(Profile profile) {
		super(profile, 1L, null, null);
		profile.addRelationship(this);
	}
	
	/**
	 * One database manager is created on the first call and shared by every relationship.
	 */
	public static DbProfilingRelationships getDbProfilingRelationships() {
		if (gobjDb == null) {
			gobjDb = new DbProfilingRelationships();
		}
		return gobjDb;
	}
	
	@Override
	public DbObject getDbObject() {
		return getDbProfilingRelationships();
	}

	@Override
	public void loadDependents() throws MetaException {
	}

	
	public String getParentTable() {
		return parentTable;
	}


	public void setParentTable(String parentTable) {
		this.parentTable = parentTable;
	}


	public String getParentTableSchema() {
		return parentTableSchema;
	}


	public void setParentTableSchema(String parentTableSchema) {
		this.parentTableSchema = parentTableSchema;
	}


	public String getParentColumns() {
		return parentColumns;
	}


	public void setParentColumns(String parentColumns) {
		this.parentColumns = parentColumns;
	}


	public String getChildTable() {
		return childTable;
	}


	public void setChildTable(String childTable) {
		this.childTable = childTable;
	}


	public String getChildTableSchema() {
		return childTableSchema;
	}


	public void setChildTableSchema(String childTableSchema) {
		this.childTableSchema = childTableSchema;
	}


	public String getChildColumns() {
		return childColumns;
	}


	public void setChildColumns(String childColumns) {
		this.childColumns = childColumns;
	}


	public String getRelationshipType() {
		return relationshipType;
	}


	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}


	public int getOverlapPercentage() {
		return overlapPercentage;
	}


	public void setOverlapPercentage(int overlapPercentage) {
		this.overlapPercentage = overlapPercentage;
	}


	public int getParentUnmatched() {
		return parentUnmatched;
	}


	public void setParentUnmatched(int parentUnmatched) {
		this.parentUnmatched = parentUnmatched;
	}


	public int getChildUnmatched() {
		return childUnmatched;
	}


	public void setChildUnmatched(int childUnmatched) {
		this.childUnmatched = childUnmatched;
	}


	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Keeps the first, third, fifth and later odd-position tokens and drops each token after a
	 * name; for example "ID#x#CODE#y" gives "ID, CODE". Null or empty input is returned unchanged.
	 * The value must hold an even number of tokens, since with an odd count the skip call throws
	 * NoSuchElementException.
	 */
	public String getParentColumnsString() {
		if (getParentColumns() == null || getParentColumns().isEmpty())
			return getParentColumns();
		StringTokenizer tokenizer = new StringTokenizer(getParentColumns(), "#");
		StringBuffer columnNamesString = new StringBuffer("");
		while (tokenizer.hasMoreTokens()) {
			// Checking the buffer for content puts the separator only between names, never before
			// the first.
			if (!columnNamesString.toString().isEmpty())
				columnNamesString.append(", ");
			columnNamesString.append(tokenizer.nextToken());
			// Skip the token that follows each column name
			tokenizer.nextToken();
		}
		return columnNamesString.toString();
	}

	/**
	 * Same parsing as getParentColumnsString, applied to the child columns, with the same even
	 * token count rule.
	 */
	public String getChildColumnsString() {
		if (getChildColumns() == null || getChildColumns().isEmpty())
			return getChildColumns();
		StringTokenizer tokenizer = new StringTokenizer(getChildColumns(), "#");
		StringBuffer columnNamesString = new StringBuffer("");
		while (tokenizer.hasMoreTokens()) {
			if (!columnNamesString.toString().isEmpty())
				columnNamesString.append(", ");
			columnNamesString.append(tokenizer.nextToken());
			// Skip the token that follows each column name
			tokenizer.nextToken();
		}
		return columnNamesString.toString();
	}

}
