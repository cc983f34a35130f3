package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Modal dialog with one text area per listed model column of a single row. OK writes the trimmed
 * texts back into that row of the model.
 */
public class DialogPopUp extends JDialog {
  
	private static final long serialVersionUID = 1L;
	/** the default maximun lenth */
	public static final int DEFAULT_MAX_LENGTH = 4000;

	/** <code>JFrame</code> parent frame */
	private JFrame parentFrame;

	/** <code>MetaTableModel</code> table model that contains the information */
	private MetaTableModel tableModel;

	/** <code>String[]</code> titles */
	private String[] titles;

	/** <code>int[]</code> column indexes */
	private int[] columnIndexes;

	/** <code>int</code> editing row */
	private int editingRow;

	/** <code>JTextArea[]</code> text areas */
	private JTextArea[] textAreas;

	/**
	 * Constructor
	 * @param frame                JFrame parent frame
	 * @param dataTable            JTable that contains the information
	 * @param textTitles           String[] titles
	 * @param columnIndexes        int[] column indexes
	 * @param blocked              boolean indicating if the parent table is enabled or not
	 * @param row                  int editing row
	 * @param column               int editing column
	 */
	public DialogPopUp(JFrame frame, JTable dataTable, String[] textTitles,
			int[] columnIndexes, boolean blocked, int row, int column) {
		super(frame, "Edit statements");
		// jbInit calls setVisible(true) on this modal dialog, so the constructor returns only
		// after the dialog is closed.
		setModal(true);

		// Initializes the variables
		this.parentFrame = frame;
		this.tableModel = (MetaTableModel) dataTable.getModel();
		this.titles = textTitles;
		this.columnIndexes = columnIndexes;
		this.editingRow = row;
		int editingIndex = 0;
		// The text areas are sized by textTitles but filled by looping over columnIndexes, so both
		// arrays must have the same length.
		JPanel stmtPanel = new JPanel(new GridLayout(textTitles.length, 1));
		this.textAreas = new JTextArea[textTitles.length];
		for (int i = 0; i < columnIndexes.length; i++) {
			addTextArea(i, stmtPanel, blocked, row);
			// editingIndex picks the text area that gets focus. It stays 0 when the given column
			// is not among columnIndexes.
			if (columnIndexes[i] == column)
				editingIndex = i;
		}
		jbInit(stmtPanel, blocked, editingIndex);
	}
	
	/**
	 * Same as the other constructor, but the caller supplies the dialog title.
	 */
	public DialogPopUp(JFrame frame, String title, JTable dataTable, String[] textTitles,
			int[] columnIndexes, boolean blocked, int row, int column) {
		super(frame, title);
		setModal(true);

		// Initializes the variables
		this.parentFrame = frame;
		this.tableModel = (MetaTableModel) dataTable.getModel();
		this.titles = textTitles;
		this.columnIndexes = columnIndexes;
		this.editingRow = row;
		int editingIndex = 0;
		JPanel stmtPanel = new JPanel(new GridLayout(textTitles.length, 1));
		this.textAreas = new JTextArea[textTitles.length];
		for (int i = 0; i < columnIndexes.length; i++) {
			addTextArea(i, stmtPanel, blocked, row);
			if (columnIndexes[i] == column)
				editingIndex = i;
		}
		jbInit(stmtPanel, blocked, editingIndex);
	}

	/**
	 * Builds a JtextArea and adds it to the panel
	 * @param index                int text area index
	 * @param stmtPanel            JPanel panel that contains the scroll pane and title
	 * @param blocked              boolean indicating if the parent table is enabled or not
	 * @param row                  int the editing row
	 * @return                     JTextArea built text area
	 */
	private JTextArea addTextArea(int index, JPanel stmtPanel, boolean blocked,
			int row) {
		this.textAreas[index] = BuildJComponentHelper.buildTextArea(blocked);
		// A null cell is shown as empty text.
		this.textAreas[index]
				.setText(tableModel.getValueAt(row, columnIndexes[index]) == null ? ""
						: tableModel.getValueAt(row, columnIndexes[index])
								.toString());
		stmtPanel.add(BuildJComponentHelper.buildScrollPane(textAreas[index],
				titles[index]));
		return textAreas[index];
	}

	/**
	 * Initializes the dialog components
	 * 
	 * @param centerComponent      Component panel that contains all the textareas
	 * @param blocked              boolean indicating if the parent table is enabled or not
	 * @param editingIndex         int editing column
	 */
	private void jbInit(Component centerComponent, boolean blocked,
			int editingIndex) {
		this.getContentPane().setLayout(new BorderLayout());
		JButton okBtn = new JButton("OK");
		// When blocked, OK is disabled so nothing is written back; Cancel still closes the dialog.
		okBtn.setEnabled(!blocked); // disable the button if it is blocked
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonAction();
			}
		});
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		getContentPane().add(centerComponent, BorderLayout.CENTER);
		getContentPane().add(btnPanel, BorderLayout.PAGE_END);
		pack();
		this.setLocationRelativeTo(parentFrame);
		this.textAreas[editingIndex].requestFocusInWindow();
		// Because the dialog is modal, this call blocks until the dialog is disposed.
		setVisible(true);
	}

	/**
	 * This method closes the dialog when the ok button is pressed 
	 * updating the values in the parent table 
	 */
	private void okButtonAction() {
		// Verifies the number of characters entered
		boolean valid = true;
		for (int i = 0; i < this.columnIndexes.length; i++) {
			// Values are trimmed before both the length check and the write. For example, "  abc "
			// is stored as "abc".
			String value = this.textAreas[i].getText().trim();
			// A value longer than 4000 characters after trimming is reported and not stored. The
			// loop still goes on to the remaining fields.
			if (value.length() > DEFAULT_MAX_LENGTH) {

				JOptionPane.showMessageDialog(this,
						"The value entered for " + this.titles[i]
								+ " can only have a maximum length of "
								+ DEFAULT_MAX_LENGTH + " \n",
						"Informatica Enterprise Data Manager",
						JOptionPane.ERROR_MESSAGE);
				valid = false;
			} else {

				// A value that passes is written to the model at once, in the editing row.
				this.tableModel
						.setValueAt(value, editingRow, columnIndexes[i]);
			}
		}
		// The dialog stays open while any field is too long, so it can be corrected.
		if (valid)
			this.dispose();
	}
}
