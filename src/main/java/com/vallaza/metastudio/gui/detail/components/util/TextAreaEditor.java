package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.util.MetaUtil;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Use this tableCell editor to show a scrolling text area when a user hits the
 * edit mode of the table cell.
 */
public class TextAreaEditor extends DefaultCellEditor implements
		TableCellEditor, KeyListener {
	private static final long serialVersionUID = 1L;
	private JTextArea textArea = BuildJComponentHelper.buildTextArea();
	private JScrollPane scrollPane = new JScrollPane(textArea,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	private boolean isNullAllowed = true;
	private int maxLength;

	/**
	 * Constructor. Initialize the field editor. The DefaultCellEditor is given
	 * a text field which is not shown, as getTableCellEditorComponent is
	 * overridden to return the text area.
	 * 
	 * @param maxLen maximum length of the entered text
	 * @param nullable whether an empty value is allowed
	 */
	public TextAreaEditor(int maxLen, boolean nullable) {
		// This field only satisfies the DefaultCellEditor constructor; its text is never read,
		// since the value comes from the text area.
		super(new JTextField());
		this.maxLength = maxLen;
		this.isNullAllowed = nullable;
		this.textArea.addKeyListener(this);
	}

	/**
	 * Returns the text entered in the text area
	 * 
	 * @return Entered value in the text area
	 */
	public Object getCellEditorValue() {
		// Raw, untrimmed text of the area is what the model receives.
		return textArea.getText();
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * After each key release, invalid content calls stopCellEditing, which shows its error dialog
	 * while the user is still typing, such as on the first character past maxLength.
	 */
	public void keyReleased(KeyEvent e) {
		String value = MetaUtil.getNotNullTrimmedString(textArea
				.getText());
		if (!isNullAllowed && value.length() == 0) {
			stopCellEditing();
		}
		if (value.length() > maxLength) {
			stopCellEditing();
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Overidden. Resets the text area with the value of the cell before showing
	 * the editor
	 * 
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param row
	 * @param column
	 * @return The scroll pane holding the text area used for editing
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The value passed in by the table is shown; a null cell becomes empty text.
		String rowVal = value == null ? "" : String.valueOf(value);
		this.textArea.setText(rowVal);
		// The scroll pane, not the delegate field, is what the table displays.
		return this.scrollPane;
	}

	/**
	 * Overriden. Editing can only be stopped when the value is not empty
	 * (unless allowed) and not longer than the maximum length.
	 * 
	 * @return true if the cell editing could be stopped, false otherwise with
	 *         appropriate error dialogs
	 */
	public boolean stopCellEditing() {
		String value = MetaUtil.getNotNullTrimmedString(textArea
				.getText());
		if (!isNullAllowed && value.length() == 0) {
			JOptionPane.showMessageDialog(null,
					"The value entered can not be blank or empty.", "Alert!",
					JOptionPane.ERROR_MESSAGE);
			textArea.selectAll();
			return false;
		}
		if (value.length() > maxLength) {
			JOptionPane.showMessageDialog(null,
					"The value entered can only have a maximum length of "
							+ maxLength + " \n", "Alert!",
					JOptionPane.ERROR_MESSAGE);
			textArea.selectAll();
			return false;
		}
		// super ends editing; listeners then read the value through the overridden
		// getCellEditorValue.
		return super.stopCellEditing();
	}
}
