package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcInterim;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Use this table cell editor for text fields holding the name of a table of
 * the interim's parent entity. Editing can only be stopped when the entered
 * name is the current name or the name of one of the entity's tables.
 */
public class TableSameNameEditor extends AbstractCellEditor implements
		TableCellEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * One text field is reused for every row; getTableCellEditorComponent refills it each time.
	 */
	JComponent component = new JTextField();
	private ArcEntity entity;
	private ArcInterim interim;
	private ArcEntityTable newEntityTable;

	/**
	 * Constructor. Initialize the field editor
	 * 
	 * @param interim
	 *            interim whose entity tables are edited
	 */
	public TableSameNameEditor(ArcInterim interim) {
		// The entity is taken once here, so later changes to the interim's parent are not seen by
		// this editor.
		this.entity = interim.getParentArcEntity();
		this.interim = interim;
	}

	/**
	 * Returns the text entered in the text field
	 * 
	 * @return Entered value in the textField
	 */
	public Object getCellEditorValue() {
		return ((JTextField) component).getText();
	}

	/**
	 * Overidden. Resets the textfield with value of the object before showing
	 * the editor and remembers the entity table of the edited row
	 * 
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param row
	 * @param column
	 * @return The JTextfield used for editing
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		((JTextField) component).setText((String) value);
		// The view row is used directly as an index into getEntityTables, so row order in the
		// table must match that list.
		newEntityTable = this.interim.getEntityTables().get(
				row);
		return component;
	}

	/**
	 * Overriden. To stop editing the entered name must be the current name or
	 * the name of one of the entity's tables, which is then set on the edited
	 * entity table.
	 * 
	 * @return true if the cell editing could be stopped, false otherwise with
	 *         appropriate error dialogs
	 */
	public boolean stopCellEditing() {
		String value = ((JTextField) component).getText();
		// An unchanged name is accepted without rebinding; a null current name falls through to
		// the lookup.
		if (newEntityTable.getName() != null
				&& newEntityTable.getName().equals(value)) {
			return super.stopCellEditing();
		}
		// Case-sensitive match; the first table with an equal name wins.
		for (Table table : entity.getTables()) {
			if (table.getName().equals(value)) {
				// The entity table is rebound before editing stops, so the model sees the new
				// table when it reads the value.
				newEntityTable.setTable(table);
				return super.stopCellEditing();
			}
		}
		validateDialog();
		return false;
	}

	/**
	 * Use within stopCellEditing(). Beeps and shows an error dialog when the
	 * entered table name is not valid.
	 */
	protected void validateDialog() {
		Toolkit.getDefaultToolkit().beep();
		((JTextField) component).selectAll();
		// The field's window is the dialog parent, so the dialog appears over the editor.
		JOptionPane.showMessageDialog(SwingUtilities
				.getWindowAncestor(component),
				"The table name you entered was not valid. "
						+ "Please enter a valid table name.",
				"Invalid Table Entered", JOptionPane.ERROR_MESSAGE);
	}

}
