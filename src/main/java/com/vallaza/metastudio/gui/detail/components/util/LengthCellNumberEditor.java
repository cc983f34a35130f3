/*
 * Edits the length cell of a column row, accepting a positive whole number only when the data type
 * in the cell to its left allows a length. getTableCellEditorComponent stores that type's Lookup
 * in text, and stopCellEditing reads it, so editing must start through the table before it can
 * stop. Each failure shows a dialog, selects the text and returns false to keep the cell in edit
 * mode.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LengthCellNumberEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 1L;

    // variables
    private int maxLength = 0;
    private boolean isCommaAllowed = false;
    /**
     * Type of the row being edited, replaced each time editing starts.
     */
    Lookup text = null;

    public LengthCellNumberEditor( int length, boolean nullable, boolean useComma )
    {
        super( new JFormattedTextField() );
        maxLength = length;
        isCommaAllowed = useComma;
    }

    @Override
    public Component getTableCellEditorComponent( JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  int row,
                                                  int column )
    {
        JTextField tf = (JTextField) super.getTableCellEditorComponent( table,
            value,
            isSelected,
            row,
            column );
        MetaTableModel tableModel = (MetaTableModel) table.getModel();
        // The cell left of the edited one must hold a Lookup, or this cast fails.
        text = (Lookup) tableModel.getValueAt( row, column - 1 );

        return tf;
    }

    @Override
    public Object getCellEditorValue()
    {
        JTextField tf = (JTextField) getComponent();
        // Returns the text as typed; the comma removal in stopCellEditing works on a copy and does
        // not change it.
        return tf.getText();
    }

    @Override
    public boolean stopCellEditing()
    {
        JTextField tf = (JTextField) getComponent();
        String value = MetaUtil.getNotNullTrimmedString( tf.getText() );
        // Because && binds tighter than ||, the block runs when the type is none of the listed
        // lengthless types, or when the value is empty. For example VARCHAR with "20" enters, DATE
        // with "" enters and reaches super.stopCellEditing, and DATE with "10" skips to the error
        // below. INT is matched ignoring case, the rest exactly or by prefix.
        if ( !(text.getLookupCode().equals( "DATE" ))
            && !(text.getLookupCode().equalsIgnoreCase( "INT" ))
            && !(text.getLookupCode().equals( "INTEGER" ))
            && !(text.getLookupCode().equals( "TIMESTAMP" ))
            && !(text.getLookupCode().startsWith( "TIMESTAMP" ))
            && !(text.getLookupCode().startsWith( "DATETIME" ))
            && !(text.getLookupCode().startsWith( "BIGINT" )) || value.equals( "" ) )
        {
            // Length is measured on the trimmed text before any comma is removed, so "1,000"
            // counts as five characters.
            if ( value.length() > maxLength )
            {
                JOptionPane.showMessageDialog( null,
                    "The value entered can only have a maximum length of "
                        + maxLength + " and must be a number.",
                    "Alert!",
                    JOptionPane.ERROR_MESSAGE );
                tf.selectAll();

                return false;
            }
            if ( isCommaAllowed )
            {
                // Only the first comma is removed: "1,000" becomes "1000", while "1,000,000"
                // becomes "1000,000" and fails parsing below.
                int index = value.indexOf( "," );
                if ( index != -1 )
                {
                    String v = value.substring( 0, index );
                    if ( value.length() > index )
                        v += value.substring( index + 1 );
                    value = v;
                }
            }
            try
            {
                if ( !value.equals( "" ) )
                {
                    Integer
                        .valueOf( value );
            
                    // Zero and negative numbers are rejected here; numbers beyond the int range
                    // throw and get the not-a-number message instead.
                    if ( Integer.parseInt( value ) < 1 )
                    {
                        JOptionPane.showMessageDialog( null,
                            "The value entered can not be zero  or a negative number.",
                            "Alert!",
                            JOptionPane.ERROR_MESSAGE );
                        tf.selectAll();
            
                        return false;
                    }
                }
            }
            catch ( NumberFormatException ex )
            {
                JOptionPane.showMessageDialog( null,
                    "The value entered can only be a number.",
                    "Alert!",
                    JOptionPane.ERROR_MESSAGE );
                tf.selectAll();
                return false;
            }

            return super.stopCellEditing();
        }

        // Reached only for a lengthless type with non-empty text.
        JOptionPane
            .showMessageDialog( null,
                "The type " + text.getLookupCode() + " cannot have a length.",
                "Alert!",
                JOptionPane.ERROR_MESSAGE );
        tf.selectAll();

        return false;
    }

    public static String getVersion() throws Exception
    {
        return "7";
    }

}
