package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.util.MetaUtil;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Cell editor for non-negative whole numbers that refuses to stop editing until the text passes
 * every check, so the table never receives an invalid value.
 */
public class TableCellNumberEditor extends DefaultCellEditor {

   private static final long serialVersionUID = 1L;
   private int maxLength = 0;
   private boolean isNullAllowed = true;
   private boolean isCommaAllowed = false;

   /**
    * Creates a TextField Cell editor
    */
   public TableCellNumberEditor(int length, boolean nullable,
         boolean useComma) {
      super(new JFormattedTextField());
      this.maxLength = length;
      this.isNullAllowed = nullable;
      this.isCommaAllowed = useComma;
   }

   /**
    * Initialize the Text Field with the current value being edited. This value
    * will be shown when the user starts to type a new value.
    * */
   public Component getTableCellEditorComponent(JTable table, Object value,
         boolean isSelected, int row, int column) {
      // The cast holds because the delegate built in the constructor is a JFormattedTextField,
      // which is a JTextField.
      JTextField tf = (JTextField) super.getTableCellEditorComponent(table, value,
            isSelected, row, column);
      return tf;
   }

   /**
    * Returns the text of the editor field as the edited value.
    */
   public Object getCellEditorValue() {
      // The raw field text is returned untrimmed and with any comma still in it; the comma
      // stripping below only affects validation.
      JTextField tf = (JTextField) getComponent();
      return tf.getText();
   }
   /**
    * Checks that the value is not empty (unless allowed), not too long and a
    * non-negative number, and if not, it prevents leaving this cell until a
    * valid value has been entered
    * 
    * @return is the value valid to exit the edit mode of this cell
    */
   public boolean stopCellEditing() {
      JTextField tf = (JTextField) getComponent();
      String value = MetaUtil
            .getNotNullTrimmedString(tf.getText());
      if (!isNullAllowed && value.length() == 0) {
         JOptionPane.showMessageDialog(null,
               "The value entered can not be blank or empty.",
               "Alert!", JOptionPane.ERROR_MESSAGE);
         tf.selectAll();
         return false;
      }
      // Length is checked before the comma is removed, so the comma counts: with maxLength 4,
      // "1,234" (five characters) is rejected.
      if (value.length() > maxLength) {
         JOptionPane.showMessageDialog(null,
               "The value entered can only have a maximum length of "
                     + maxLength + " and must be a number.",
               "Alert!", JOptionPane.ERROR_MESSAGE);
         tf.selectAll();
         return false;
      }
      if (this.isCommaAllowed) {
         // Only the first comma is removed: "12,345" becomes "12345", while "1,2,3" keeps a comma
         // and fails parsing.
         int index = value.indexOf(",");
         if (index != -1) {
            String v = value.substring(0, index);
            if (value.length() > index) {
               v += value.substring(index + 1);
            }
            value = v;
         }
      }
      if (value.length() == 0) {
         return super.stopCellEditing();
      }
      try {
         // Text outside the int range, such as "2147483648", also throws here and gets the "only
         // be a number" dialog.
         Integer.valueOf(value);
         // "-0" parses to 0 and is accepted.
         if (Integer.parseInt(value) < 0) {
            JOptionPane.showMessageDialog(null,
                  "The value entered can not be  a negative number.",
                  "Alert!", JOptionPane.ERROR_MESSAGE);
            tf.selectAll();
            return false;
         }
      } catch (NumberFormatException ex) {
         JOptionPane.showMessageDialog(null,
               "The value entered can only be a number.",
               "Alert!", JOptionPane.ERROR_MESSAGE);
         tf.selectAll();
         return false;
      }
      // Only reached when every check passed; super commits the value and ends editing.
      return super.stopCellEditing();
   }
   
   public static String getVersion() throws Exception { 
       return "8"; 
   }
}
