/*
 * Cell editor for a constraint that shows the given items in a combo box. When a change selects
 * "Column" while a cell is being edited, the name in the next column is looked up in the
 * constraint's parent table. If that name is not found, an alert is shown and the editor then
 * returns the second item instead of the selection.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.Table;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ConstColumnComboEditor extends DefaultCellEditor implements ItemListener {
	private static final long serialVersionUID = 1L;
	private Constraint constraint;
	private JTable table;
	/**
	 * Set after a DESELECTED event is handled, so the SELECTED event that follows in the same
	 * change is skipped; that skip clears it again.
	 */
	boolean hasChanged = false;
	/**
	 * Set when the name check fails, and cleared each time editing starts in
	 * getTableCellEditorComponent.
	 */
	boolean isConstant = false;
	
	public ConstColumnComboEditor( Constraint cnst, JTable table,
			String[] items ) {
		super(new JComboBox( items ));
		this.constraint = cnst;
		this.table = table;
		
		JComboBox combo = (JComboBox)getComponent();
		combo.addItemListener( this );
	}
	
	public void itemStateChanged( ItemEvent e  ) {
		// only need to handle the change once
		if ( hasChanged ) {
			hasChanged = false;
			return;
		}
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			JComboBox cb = (JComboBox)e.getSource();
			String type = (String)cb.getSelectedItem();
			if ( type.equals( "Column" )) {
				MetaTableModel tableModel = (MetaTableModel)table.getModel();
				// only check the name while a cell is being edited
				if ( table.getEditingRow() != -1 || table.getEditingColumn() != -1 ) {
					String nameValue = (String)tableModel.getValueAt(
							table.getEditingRow(), table.getEditingColumn()+1 );
					Table parentTable = constraint.getParentTable();
					Column col = parentTable.getColumnByName( nameValue );
					if ( col == null ) {
						JOptionPane.showMessageDialog(null,
							    "The Column name is not valid.",
							    "Alert!",
							    JOptionPane.ERROR_MESSAGE);
						isConstant = true;
					} 
				}
			}
			hasChanged = true;
		}
	}
	
	public Object getCellEditorValue() {
		JComboBox combo = (JComboBox)getComponent();
		if ( isConstant ) {
			// Index 1 is the second entry of the items array passed to the constructor, so a
			// failed check forces that value whatever the combo shows.
			return combo.getItemAt( 1 );
		} else {
			return combo.getSelectedItem();
		}
	}

	// set the combo to display the value passed in and clear the constant flag
	public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
		JComboBox combo = (JComboBox)getComponent();
		isConstant = false;
		combo.setSelectedItem( value );
		return combo;
	}
	
	
	public static String getVersion() throws Exception {
		return "10";
	}
}
