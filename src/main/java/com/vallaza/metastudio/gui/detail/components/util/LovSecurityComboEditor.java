/*
 * Combo box cell editor for a value that depends on a Lov column name in the cell to its left.
 * Each item event re-checks that cell, records the result in isValid and then ends the edit at
 * once. If the name cell is empty the choice is stored as null, because getCellEditorValue returns
 * null while isValid is false.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**                                                               
  * Combo box cell editor that rejects a value when the Lov column name in the previous column is empty.
  *
  **/

public class LovSecurityComboEditor extends DefaultCellEditor implements ItemListener {
	private static final long serialVersionUID = 1L;
	private JTable table;
	boolean isValid = true;
	


	public LovSecurityComboEditor(JTable table, Object[] items) {
		super(new JComboBox(items));
		this.table = table;
		JComboBox combo = (JComboBox) getComponent();
    	combo.addItemListener(this);
	}

	public void itemStateChanged(ItemEvent e) {          
		// Reset at the start of each event, so only the latest selection decides what
		// getCellEditorValue returns.
		if(!isValid){
			isValid = true;
		}
    	JComboBox cb = (JComboBox)e.getSource();          
        Object type = cb.getSelectedItem();                               
        if(type != null) {                              
			MetaTableModel tableModel = (MetaTableModel)table.getModel();
			// The check runs when either the editing row or the editing column is set, and reads
			// the cell one column to the left.
			if(table.getEditingRow() != -1 || table.getEditingColumn() != -1) {
				Object dependentValue = tableModel.getValueAt(table.getEditingRow(),table.getEditingColumn() - 1);
				if(dependentValue == null) {
					JOptionPane.showMessageDialog(null, "The Lov column name can not be empty.",
			    			  "Alert!", JOptionPane.ERROR_MESSAGE);
					isValid = false;
				}	
			}    	
    	}
    	// Runs for every item event, including the deselect that comes before a select, so the
    	// edit ends as soon as the selection changes.
    	super.stopCellEditing();
	}

    
	public Object getCellEditorValue() {
		JComboBox combo = (JComboBox) getComponent();
		if(isValid) {
			return combo.getSelectedItem();
		}else{
			return null;	
		}
	}


	/**
	 * The cell's current value is loaded into the combo before editing starts.
	 */
	public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
		JComboBox combo = (JComboBox) getComponent();
		// When the value differs from the current selection, this fires item events, so
		// itemStateChanged runs while the editor is being set up.
		combo.setSelectedItem(value);
		return combo;
	}

	public static String getVersion() throws Exception {
		return "2";
	}

}
