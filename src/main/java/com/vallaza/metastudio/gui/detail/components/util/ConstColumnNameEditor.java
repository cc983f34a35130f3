/*
 * Checks a constraint's column-name cell when a table edit is committed, showing an error dialog
 * and keeping the editor open on failure. stopCellEditing runs three checks in order: the name
 * must exist in the parent table when the row's type reads "Column", the trimmed text must not be
 * blank, and it must fit the length limit.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaUtil;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class ConstColumnNameEditor extends DefaultCellEditor {
   
	private static final long serialVersionUID = 1L;
	
	private Constraint constraint;
    private JTable table;
    private int stringLength;
    /**
     * Set false in the constructor and never changed in this class, so blank text is always
     * rejected.
     */
    private boolean isNullAllowed;

    public ConstColumnNameEditor(Constraint cnst, JTable table, int length) {
        super(new JTextField());
        this.constraint = cnst;
        this.table = table;
        this.stringLength = length;
        this.isNullAllowed = false;
    }

    @Override
    public boolean stopCellEditing() {
        JTextField tf = (JTextField) getComponent();
        String value = MetaUtil.getNotNullTrimmedString(tf.getText());
        if (!validateColumnName()) { 
            JOptionPane.showMessageDialog(null, "The Column name is not valid.", "Alert!", JOptionPane.ERROR_MESSAGE);
            // Selecting the text and returning false keeps the cell in edit mode so the user can
            // retype; the two checks below end the same way.
            tf.selectAll();
            return false;
        }        
        if (!isNullAllowed && value.length() == 0) {
            JOptionPane.showMessageDialog(null, "The value entered can not be blank or empty.", "Alert!", JOptionPane.ERROR_MESSAGE);
            tf.selectAll();
            return false;
        }
        if (value.length() > stringLength) {
            JOptionPane.showMessageDialog(null, "The value entered can only have a maximum length of " + this.stringLength + " \n", "Alert!", JOptionPane.ERROR_MESSAGE);
            tf.selectAll();
            return false;
        }
        // The superclass takes the committed value from the field, so writing the trimmed text
        // back makes the stored value the trimmed one.
        tf.setText(value);
        return super.stopCellEditing();
    }

    private boolean validateColumnName() {
        TableModel tableModel = table.getModel();
        if (table.getEditingRow() != -1) {
            // The type is read from the cell just left of the one being edited, so the type column
            // must directly precede the name column; any other type, or no active edit, passes.
            String typeValue = (String) tableModel.getValueAt(table.getEditingRow(), table.getEditingColumn() - 1);
            if (typeValue.equals("Column")) {
                Table parentTable = constraint.getParentTable();
                // This is the text as typed, because trimming is written back only after every
                // check has passed.
                String name = getCellEditorValue().toString();
                Column col = parentTable.getColumnByName(name);
                if (col == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getVersion() throws Exception {
        return "8";
    }
}
