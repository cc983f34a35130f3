package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * This Class presents the value in a editable mode for a cell editor in the jtable
 */
public class TableCellInputEditor extends DefaultCellEditor 
	implements KeyListener
{
	private static final long serialVersionUID = 1L;
	JTextField textField = new JTextField();
	boolean isSelected;
	int maxLength;
	String dataType;
	public static final String INTEGER_DATA_TYPE = "INTEGER";
	public static final String ALPHA_NUMERIC_DATA_TYPE = "STRING";
	
	
	/**
	 * Does nothing.
	 * @param e KeyEvent
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Appends the released key to the edited cell value if the result is valid.
	 * @param e KeyEvent
	 */	
	public void keyReleased(KeyEvent e) {
		
		JTable table = (JTable) e.getSource();
		System.out.println("Key Released");
		if (table.isEditing()) {
		    MetaTableModel model = (MetaTableModel) table.getModel();
		    int row = table.getEditingRow();
		    int col = table.getEditingColumn();
		    fireEditingStopped();
		    // String.valueOf turns a null cell into "null", which findNull maps back to "".
		    String output = findNull( String.valueOf(model.getValueAt( row, col)));
			String input = output+ String.valueOf(e.getKeyChar());
		    //if valid, update value
		    if (isValid(input)) {
		    	model.setValueAt(input, row, col);
		    }
		    else{
		    	model.setValueAt(output, row, col);
		    }
		}
	}
	
	public String findNull(String source) {
		// A literal "null" in any case is treated as empty too, so a typed "NULL" becomes "".
		if (source == null || source.equalsIgnoreCase("null") || source.length() <=0){
     		source = "";
     	}
     	return source;
	}

	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * This constructor uses the dataType also 
	 * @param comp JComponent
	 * @param maxLength int
	 * @param dataType String
	 */
	public TableCellInputEditor (final JTextField comp,int maxLength,
			String dataType) {
		// The text field given here backs DefaultCellEditor, but the one returned for editing is
		// the separate textField field.
		super(comp);
		this.maxLength = maxLength;
		this.dataType = dataType;
		textField.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireEditingStopped();
				}
			});
	}


	/**Returns the text field value once after editing started, otherwise an empty string */
	public Object getCellEditorValue() {
		// isSelected is set when editing starts, so the text is returned only once per edit. Later
		// calls give "".
		if (!isSelected) {
			return "";
		}
		isSelected = false;
		return textField.getText();
	}

	/**Checks the input against the maximum length and, for integer data, the number format. */
	public boolean isValid(String input) {
		
		boolean isValid = true;
		// Empty input is always valid. With maxLength 3 and INTEGER, "-12" passes, "1234" fails on
		// length and "1.5" fails on parsing.
		if (input.length() <= 0) {
			return true;
		}
		if (input.length() > maxLength) {
			isValid = false;
		}
		if (INTEGER_DATA_TYPE.equalsIgnoreCase(dataType)) {
			try {
				Integer.parseInt(input);
			}
			catch (NumberFormatException numE) {
				isValid = false;
			}
		}
		return isValid;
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
		MetaTableModel model = (MetaTableModel) table.getModel();
		this.isSelected = true;
		String val = findNull(String.valueOf(value));
		// The normalised value is written back before editing starts. An invalid one leaves the
		// model as it is.
		if (isValid(val)) {
			model.setValueAt(val, row, column);
		}	
		textField.setText(val);
		return textField;
	}
	
}
