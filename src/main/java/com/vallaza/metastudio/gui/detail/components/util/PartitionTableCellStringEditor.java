/*
 * Checks a cell's text-field value when editing stops, with rules picked by a tab name set at
 * construction, and lets the default editor end the edit only when they pass. Each refusal shows
 * an error dialog, empties the field and keeps editing open by returning false.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This class is used to perform the data constraints over the input values of a cell editor 
 */
public class PartitionTableCellStringEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = 1L;
	private int stringLength = 0;
	private boolean isNullAllowed = true;
	private String tabName;
	private PartitionEntity parent;

	
	
	public PartitionTableCellStringEditor (int stringLength, boolean isNullAllowed) {
		super(new JTextField());
		this.stringLength = stringLength;
		this.isNullAllowed = isNullAllowed;
	}

	public PartitionTableCellStringEditor (int stringLength, boolean isNullAllowed, String tabName, PartitionEntity parent) {
		super(new JTextField());
		this.stringLength = stringLength;
		this.isNullAllowed = isNullAllowed;
		this.tabName = tabName;
		this.parent = parent;
	}
	
	/**
	 * This constructor enables stringLength as parameter
	 * @param stringLength int
	 */
	public PartitionTableCellStringEditor (int stringLength) {
		// Delegates with nulls allowed and no tab name, so none of the tab rules in
		// stopCellEditing apply.
		this (stringLength, true);
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultCellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing() {
		JTextField tf = (JTextField) getComponent();
		String value = MetaUtil.getNotNullTrimmedString(tf.getText());
		// tabName stays null for the two shorter constructors, so each equalsIgnoreCase test is
		// false and only the default stop runs.
		if("Constraint".equalsIgnoreCase(tabName) && !isNullAllowed && value.length() == 0) {
			JOptionPane.showMessageDialog(null, "The value entered can not be changed unless you select the constraint name.",
			 		"Alert!", JOptionPane.ERROR_MESSAGE);
			tf.setText("");
			tf.selectAll();
			return false;
		}
		
		// On a Table tab a non-empty value goes with the parent's id to the alias check; its
		// return value is not used here, so this branch never refuses the edit, and parent must be
		// set.
		if("Table".equalsIgnoreCase(this.tabName) && value.length() > 0) {
			EntityObjectsSQL.doesAliasAlreadyExistForAnEntity(this.parent.getIdAsInt(), value);
		} else if("Dimensionrule".equalsIgnoreCase(tabName) || "Businessrule".equalsIgnoreCase(tabName)) {
			if(value.length()==0)
			 {
				JOptionPane.showMessageDialog(null, "Name cannot be empty.",
				 		"Alert!", JOptionPane.ERROR_MESSAGE);
				tf.setText("");
				tf.selectAll();
				return false;
			 }
			// Name should not contain special characters
			if(value.length() > 0 && Pattern.compile("[^A-Za-z0-9_-]").matcher(value).find())	        
			{
				// The pattern finds any character outside letters, digits, underscore and hyphen:
				// "rule-1" passes, while "rule.1" fails on its dot.
				JOptionPane.showMessageDialog(null, "Name should not contain special characters.",
				 		"Alert!", JOptionPane.ERROR_MESSAGE);
				tf.setText("");
				tf.selectAll();
				return false;
			}
		}
		
		return super.stopCellEditing();
	}

	
	
	/**
	 * Returns the version string of this file.
	 * @return version string of this file
	 */
	public static String getVersion() throws Exception {
		return "4";
	}

}
