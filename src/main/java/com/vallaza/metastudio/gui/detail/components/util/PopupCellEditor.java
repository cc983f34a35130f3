package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * This class extends the abstract Cell Editor and opens a 
 * separate window called popup window for every cell
 */
public class PopupCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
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
	
	public  PopupCellEditor(JFrame parentFrame, boolean blocked, String[] textTitles, int[] columnIndexes) {
		super();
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
	public PopupCellEditor(JFrame parentFrame, String title, boolean blocked, String[] textTitles, int[] columnIndexes) {
		super();
		this.parentFrame = parentFrame;
		this.isBlocked = blocked; 
		this.textTitles = textTitles;
		this.columnIndexes = columnIndexes;
		this.title = title;
	}
	
	/**
	 * When this is registered as an action listener, any action ends the current edit.
	 */
	public void actionPerformed(ActionEvent e) {
		//If poped a popup window, then stop the cell editing
		this.fireEditingStopped();
	}

	public Object getCellEditorValue() {
		
		// This is always null. The editor itself carries no value back to the table.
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
		// The DialogPopUp is given the table, row and column. Returning null gives JTable no
		// editor component, so it ends the edit at once.
		new DialogPopUp(parentFrame, title, table, textTitles, columnIndexes, isBlocked, row, column);
		return null;
	}

}
