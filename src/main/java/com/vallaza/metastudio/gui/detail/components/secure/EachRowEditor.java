package com.vallaza.metastudio.gui.detail.components.secure;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor for one column that edits each row with the editor registered for that row by
 * setEditorAt, and rows without one with a plain text field.
 */
public class EachRowEditor implements TableCellEditor {

	private final JTable table;
	private final Map<Integer, TableCellEditor> editors = new HashMap<Integer, TableCellEditor>();
	private final TableCellEditor defaultEditor;
	private TableCellEditor editor;

	public EachRowEditor(JTable table) {
		this.table = table;
		defaultEditor = new DefaultCellEditor(new JTextField());
		editor = defaultEditor;
	}

	public void setEditorAt(int row, TableCellEditor editor) {
		editors.put(row, editor);
	}

	private void selectEditor(int row) {
		TableCellEditor rowEditor = editors.get(row);
		editor = rowEditor != null ? rowEditor : defaultEditor;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		selectEditor(row);
		return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	public Object getCellEditorValue() {
		return editor.getCellEditorValue();
	}

	public boolean stopCellEditing() {
		return editor.stopCellEditing();
	}

	public void cancelCellEditing() {
		editor.cancelCellEditing();
	}

	/**
	 * A mouse event picks the editor of the row under the pointer; other events keep the editor
	 * of the table's selected row.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		int row = anEvent instanceof MouseEvent ? table.rowAtPoint(((MouseEvent) anEvent).getPoint()) : table.getSelectedRow();
		selectEditor(row);
		return editor.isCellEditable(anEvent);
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return editor.shouldSelectCell(anEvent);
	}

	public void addCellEditorListener(CellEditorListener l) {
		editor.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		editor.removeCellEditorListener(l);
	}
}
