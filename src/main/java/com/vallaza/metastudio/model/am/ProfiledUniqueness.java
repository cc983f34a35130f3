/*
 * Holds one uniqueness result from profiling: a table named by schema and table, a '#'-separated
 * column list and a unique percentage. The profile owns it through its uniqueness list, and
 * getColumnNamesString turns the column text into a comma-separated list of names.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbProfiledUniqueness;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.StringTokenizer;

public class ProfiledUniqueness extends ChangeableObject {
	private static DbProfiledUniqueness gobjDb;

	private String tableName;
	private String schemaName;
	/**
	 * Raw text as stored; read it through getColumnNamesString for display.
	 */
	private String columnNames;
	private int uniquePercentage;	
	private boolean selected = false;

	/**
	 * Adds itself to the profile's uniqueness results, which the profile's save2Db writes.
	 */
	public ProfiledUniqueness(Profile profile) {
		super(profile, 1L, null, null);
		profile.addUniqueness(this);
	}

	public static DbProfiledUniqueness getDbProfiledUniqueness() {
		if (gobjDb == null) {
			gobjDb = new DbProfiledUniqueness();
		}
		return gobjDb;
	}
	
	@Override
	public DbObject getDbObject() {
		return getDbProfiledUniqueness();
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getColumnNames() {
		return columnNames;
	}

	/**
	 * Keeps every other token starting with the first, so "A#1#B#2" gives "A, B". Null or empty is
	 * returned as is, and an odd token count makes the skip throw NoSuchElementException.
	 */
	public String getColumnNamesString() {
		if (getColumnNames() == null || getColumnNames().isEmpty())
			return getColumnNames();
		StringTokenizer tokenizer = new StringTokenizer(getColumnNames(), "#");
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

	public void setColumnNames(String columnNames) {
		this.columnNames = columnNames;
	}

	public int getUniquePercentage() {
		return uniquePercentage;
	}

	public void setUniquePercentage(int uniquePercentage) {
		this.uniquePercentage = uniquePercentage;
	}

	@Override
	public void loadDependents() throws MetaException {
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
