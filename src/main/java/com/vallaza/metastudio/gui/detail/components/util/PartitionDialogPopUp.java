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
 * This class pops up a small window attached to the cell editor when clicked on the editor
 */
public class PartitionDialogPopUp extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the upper limit, in characters, for each trimmed value checked on OK.
	 */
	public final static int DEFAULT_MAX_LENGTH = 4000;
	
	private JFrame parentFrame;
	private MetaTableModel tableModel;
	
	private String[] titles;
	private int[] columnIndexes;
	private int editingRow;
	private boolean isNullAllowed = false; 
	private JTextArea[] textAreas;
	
	/**
	 * Constructor
	 * @param parentFrame Parent frame
	 * @param dataTable Table object
	 * @param textTitles title names
	 * @param columnIndexes Column indexes
	 * @param isBlocked whether blocked or not
	 * @param row Row number
	 * @param column Column number
	 * @param isNullAllowed whether allowed null or not
	 */
	public PartitionDialogPopUp (JFrame parentFrame, JTable dataTable, String[] textTitles, int[] columnIndexes, boolean isBlocked, int row, int column, boolean isNullAllowed) {
		super(parentFrame, "Edit statements");
		// The dialog is modal, so setVisible in jbInit blocks this constructor until the dialog is
		// disposed.
		this.setModal(true);		
		this.parentFrame = parentFrame;
		this.tableModel = (MetaTableModel) dataTable.getModel();
		this.titles = textTitles;
		this.columnIndexes = columnIndexes;
		this.editingRow =  row;
		this.isNullAllowed = isNullAllowed;
		
		int k=0;
		
		// textTitles and columnIndexes must have the same length, since both are indexed by i.
		JPanel stmtPanel = new JPanel(new GridLayout(textTitles.length, 1));
		
		textAreas = new JTextArea[textTitles.length];
		for(int i = 0; i < columnIndexes.length; i++) {
			this.addTextArea(i, stmtPanel, isBlocked, row);
			// k marks the text area of the clicked column for first focus. It stays 0 if the
			// column is not listed.
			if(columnIndexes[i] == column) {
				k=i;
			}
		}
		
		this.jbInit(stmtPanel, isBlocked, k);
	}
	
	/**
	 * The constructor to open the pop up window with attached to it. 
	 * @param parentFrame JFrame
	 * @param title String
	 * @param dataTable JTable
	 * @param textTitles String[]
	 * @param columnIndexes int[]
	 * @param isBlocked boolean
	 * @param row int
	 * @param column int
	 */
	public PartitionDialogPopUp (JFrame parentFrame, String title, JTable dataTable, String[] textTitles, int[] columnIndexes, boolean isBlocked, int row, int column) {
		super(parentFrame, title);
		this.setModal(true);
		this.parentFrame = parentFrame;
		this.tableModel = (MetaTableModel) dataTable.getModel();
		this.titles = textTitles;
		this.columnIndexes = columnIndexes;
		this.editingRow =  row;
		
		int k=0;
		
		JPanel stmtPanel = new JPanel(new GridLayout(textTitles.length, 1));
		
		textAreas = new JTextArea[textTitles.length];
		for(int i = 0; i < columnIndexes.length; i++) {
			this.addTextArea(i, stmtPanel, isBlocked, row);
			if(columnIndexes[i] == column) {
				k=i;
			}
		}
		
		this.jbInit(stmtPanel, isBlocked, k);
	}
	
	private JTextArea addTextArea(int index, JPanel stmtPanel, boolean isBlocked, int row) {
		this.textAreas[index] = BuildJComponentHelper.buildTextArea(isBlocked);
		
		// A null model value is shown as empty text.
		this.textAreas[index].setText(this.tableModel.getValueAt(row, this.columnIndexes[index]) != null ? this.tableModel.getValueAt(row, this.columnIndexes[index]).toString() : "");
		stmtPanel.add(BuildJComponentHelper.buildScrollPane(textAreas[index], titles[index]));	
		
		return textAreas[index];
	}
	
	private void jbInit(Component centerComponent, boolean isBlocked, int k) {
		this.getContentPane().setLayout(new BorderLayout());
	
		JButton okBtn = new JButton("OK");
		// When blocked, the values can be read but not saved. Cancel stays enabled.
		okBtn.setEnabled(!isBlocked);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonAction();
			}
		});

		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);

		this.getContentPane().add(centerComponent, java.awt.BorderLayout.CENTER);
		this.getContentPane().add(btnPanel, java.awt.BorderLayout.PAGE_END);

		this.pack();
		this.setLocationRelativeTo(this.parentFrame);
		// Focus is requested before setVisible, since for a modal dialog that call returns only
		// after the dialog closes.
		this.textAreas[k].requestFocusInWindow();
		this.setVisible(true);
	}
	
	private void okButtonAction() {
		
		for(int i = 0; i < this.columnIndexes.length; i++) {
			// Values are trimmed, so whitespace-only text counts as empty and the limit applies to
			// the trimmed length.
			String value = textAreas[i].getText().trim();
			if(value.length() > DEFAULT_MAX_LENGTH) {
				JOptionPane.showMessageDialog(this, "The value entered for "+titles[i]+" can only have a maximum length of "+DEFAULT_MAX_LENGTH+" \n",
						"Sample Workbench", JOptionPane.ERROR_MESSAGE);
				return;
			} else if(!this.isNullAllowed && (value.length() <=0 || value == null)) {
				JOptionPane.showMessageDialog(null, "The value entered can not be blank or empty.",
						"Alert!", JOptionPane.ERROR_MESSAGE);	
				textAreas[i].selectAll();
				return;
			}
		}
		for(int i = 0; i < this.columnIndexes.length; i++) {
			// Each valid value goes into the model at its row and column.
			this.tableModel.setValueAt(textAreas[i].getText().trim(), this.editingRow, columnIndexes[i]);
		}
		this.dispose();
	}
}
