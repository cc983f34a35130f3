package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * This class uses the array list of JScrollPanes and shows one per row as the table cell editor
 */
public class NestedTableEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	JScrollPane[] pane;
	ArrayList<JScrollPane> paneList;
	
	/**
	 * Constructor
	 * @param paneList scroll panes, one per row
	 */
	public NestedTableEditor (ArrayList<JScrollPane> paneList) {
		super(new JTextField());
		this.paneList = paneList;
	}

	/**
	 * This method returns a component that will be used in the start of editing
	 * of cell
	 * 
	 * @param table JTable
	 * @param value Object
	 * @param isSelected boolean
	 * @param row int
	 * @param column int
	 * @return Component
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) 
	{
		//Get the JScrollPane from List using row number
		pane = new JScrollPane[paneList.size()];
		// The list is copied on every call and indexed by the row JTable passes, so it must hold
		// one pane per row, in row order. A row past its end throws
		// ArrayIndexOutOfBoundsException.
		paneList.toArray(pane);
		JScrollPane c = pane[row]; 
		// Replacing the inherited editor component is what makes the later casts to JScrollPane
		// hold.
		editorComponent = c;
		return editorComponent;
	}
	
	public Object getCellEditorValue() {
		return (JScrollPane) editorComponent;
	}
	
	public boolean stopCellEditing() {
		JScrollPane c = (JScrollPane) editorComponent;
		// The pane's viewport must hold a JTable. The nested table's own edit is ended first, and
		// the outer edit stops only when that succeeds.
		JTable table = (JTable) c.getViewport().getView();
		if (table.isEditing()) {
			if (editorComponent != null && !table.getCellEditor().stopCellEditing())
				return false;
		}
		fireEditingStopped();
		return true;
	}
	
	public void cancelCellEditing() {
		JScrollPane c = (JScrollPane) editorComponent;
		JTable table = (JTable) c.getViewport().getView();
		if (editorComponent != null && table.isEditing())
			table.getCellEditor().cancelCellEditing();
		fireEditingCanceled();
	}
	/**
	 * Returns the version string of this file.
	 * @return version string of this file
	 */
	public static String getVersion() throws Exception {
		return "3";
	}
}
