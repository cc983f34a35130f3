package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * This cell editor opens a separate popup window for every cell it edits
 */
public class PartitionPopupCellEditor extends DefaultCellEditor implements TableCellEditor, ActionListener {
	private static final long serialVersionUID = 1L;
	private JFrame parentFrame;
	private boolean isBlocked;
	private String[] textTitles;
	private int[] columnIndexes;
	/**
	 * The title stays empty unless the title constructor is used.
	 */
	private String title = ""; 
	
	/**
	 * Simple constructor 
	 * @param parentFrame
	 * @param blocked
	 * @param textTitles
	 * @param columnIndexes
	 */
	
	public  PartitionPopupCellEditor(JFrame parentFrame, boolean blocked, String[] textTitles, int[] columnIndexes) {
		
		// DefaultCellEditor needs a component, but this text field is never shown, since no editor
		// component is returned.
		super(new JTextField());
		this.parentFrame = parentFrame;
		this.isBlocked = blocked; 
		this.textTitles = textTitles;
		this.columnIndexes = columnIndexes;
	}
	
	/** 
	 * This contructor sets the title to the small pop window 
	 * @param parentFrame
	 * @param title
	 * @param blocked
	 * @param textTitles
	 * @param columnIndexes
	 */
	public PartitionPopupCellEditor(JFrame parentFrame, String title, boolean blocked, String[] textTitles, int[] columnIndexes) {
		
		super(new JTextField());
		this.parentFrame = parentFrame;
		this.isBlocked = blocked; 
		this.textTitles = textTitles;
		this.columnIndexes = columnIndexes;
		this.title = title;
	}
	
	public void actionPerformed(ActionEvent e) {
		//If poped a popup window, then stop the cell editing
		this.fireEditingStopped();
	}

	public Object getCellEditorValue() {
		
		// Values reach the model through the dialog, not through this editor.
		return null;
	}

	/**
	 * This method opens the popup window for the cell; no editor component is returned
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
		// The dialog is modal, so this call returns only after it closes. The null result then
		// makes JTable end the edit at once.
		new PartitionDialogPopUp(parentFrame, title, table, textTitles, columnIndexes, isBlocked, row, column);
		return null;
	}

}
