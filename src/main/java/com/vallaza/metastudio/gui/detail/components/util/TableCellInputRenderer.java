package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * This Class presents the value in a editable mode for a cell renderer in the jtable
 */
public class TableCellInputRenderer
	    extends JTextField implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;
    int maxLength;
    String dataType;
    public static String INTEGER_DATA_TYPE = "INTEGER";
    public static String ALPHA_NUMERIC_DATA_TYPE = "STRING";

    /**
     * This constructor takes the maxlength and datatype of the component
     * @param maxLen int
     * @param dataType String
     */
    public TableCellInputRenderer ( int maxLen,
                                    String dataType )
    {
        this.maxLength = maxLen;
        this.dataType = dataType;
    }

    /**
     * Checks the field text against the maximum length and, for integer data, the number format.
     * @param input JTextField
     */
    public boolean validateInput(JTextField input)
    {
        // Empty text is always valid. Text longer than maxLength is invalid, and so is text
        // Integer.parseInt rejects for INTEGER, such as "3000000000".
        boolean isValid = true;
        if (input.getText().length () <= 0)
        {
            return true;
        }
        if (input.getText().length () > maxLength)
        {
            isValid = false;
        }
        if (INTEGER_DATA_TYPE.equalsIgnoreCase(dataType))
        {
            try
            {
                Integer.parseInt (input.getText());
            }
            catch (NumberFormatException numE)
            {
                isValid = false;
            }
        }
        return (isValid);
    }

	/**
	 * This method returns a component that will be used in the start of rendering
	 * of a cell
	 * 
	 * @param table JTable
	 * @param value Object
	 * @param isSelected boolean
	 * @param hasFocus boolean
	 * @param row int
	 * @param column int
	 * @see JTable
	 * @see TableCellRenderer
     * @return Component */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                    boolean isSelected, boolean hasFocus, int row, int column) 
    {

        System.out.println("In renderer");
        MetaTableModel model = (MetaTableModel) table.getModel();
        // row and column are used as model indexes, so view and model order must match. A null
        // value shows as the text "null".
        setText(String.valueOf(model.getValueAt( row, column)));
        // The same rules apply as in TableCellInputEditor.isValid. With INTEGER, the text "null"
        // from a null cell gets a red border.
        if (!validateInput(this))
        {
            setBorder(BorderFactory.createLineBorder( Color.RED));
        }
        else
        {
            setBorder(BorderFactory.createEmptyBorder());
        }
        // One shared field paints every cell, so the border must be reset on each call, as the
        // else branch does.
        return this;
    }

}
