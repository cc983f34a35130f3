/*
 * String cell editor that refuses a name already used by an object in objectList, ignoring case.
 * getTableCellEditorComponent records the starting value. hasDuplicateName compares the typed text
 * with every object's name unless it still equals that starting value. stopCellEditing hands over
 * to the superclass only when no duplicate is found.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class NameAndStringEditor extends TableCellStringEditor
{
    private static final long serialVersionUID = 1L;
    private ArrayList<? extends ModelObject> objectList;

    /**
     * Static, so it is shared by every instance: starting an edit in any editor of this class
     * replaces it.
     */
    private static String lastValue;

    public NameAndStringEditor( int length,
                                ArrayList<? extends ModelObject> objectList,
                                boolean nullable )
    {
        super( length, nullable );
        this.objectList = objectList;
    }

    private boolean
        hasDuplicateName()
    {
        JTextField tf = (JTextField) getComponent();
        String value = MetaUtil.getNotNullTrimmedString( tf.getText() );

        // Keeping the starting value skips the check. The comparison ignores case and
        // surrounding spaces, so changing "abc" to "ABC" does not match the row's own entry.
        if ( !value.equalsIgnoreCase( MetaUtil.getNotNullTrimmedString( lastValue ) ) )
        {
            for ( ModelObject obj: objectList )
            {
                if ( obj.getName() != null)
                {
                    // Stored names are upper-cased but not trimmed, so a stored " ID" does not
                    // match a typed "id".
                    String name = obj.getName().toUpperCase();

                    // For example, with names ID and NAME, typing "id" into a cell that started as
                    // "code" counts as a duplicate.
                    if ( name.equals( value.toUpperCase() ) )
                        return true;
                }
            }
        }

        return false;
    }

    
    @Override
    public Component getTableCellEditorComponent( JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  int rowIndex,
                                                  int vColIndex )
    {
        JTextField tf = (JTextField) getComponent();
        // The superclass method is not called; value must be a String or null, or the cast fails.
        tf.setText( (String) value );
        lastValue = (String) value;
        return tf;
    }

    @Override
    public Object getCellEditorValue()
    {
        JTextField tf = (JTextField) getComponent();
        return tf.getText();
    }

    @Override
    public boolean stopCellEditing()
    {
        if ( !hasDuplicateName() )
            return super.stopCellEditing();

        JOptionPane.showMessageDialog( null,
            "There is already a column with that name.",
            "Alert!",
            JOptionPane.ERROR_MESSAGE );
        ((JTextField) getComponent()).selectAll();

        return false;
    }

    
    public static String getVersion() throws Exception
    {
        return "10";
    }

}
