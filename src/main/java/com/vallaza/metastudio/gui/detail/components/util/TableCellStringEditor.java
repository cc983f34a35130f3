package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.util.MetaUtil;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TableCellStringEditor extends DefaultCellEditor {

   private static final long serialVersionUID = 1L;
   private int stringLength = 0;
   private boolean isNullAllowed = true;

   /**
    * Creates a TextField Cell editor
    */
   public TableCellStringEditor(int length, boolean nullable) {
      super(new JTextField());
      this.stringLength = length;
      this.isNullAllowed = nullable;
   }
   
   /**
    * Creates a TextField Cell editor that allows null or empty strings.
    */
   public TableCellStringEditor(int length) {
      this(length, true);
   }

   /**
    * Checks that the value is not empty (unless allowed) and not too long, and
    * if not, it prevents leaving this cell until a valid value has been
    * entered
    * 
    * @return is the value valid to exit the edit mode of this cell
    */
   public boolean stopCellEditing() {
      JTextField tf = (JTextField) getComponent();
      // Checks run on the value from getNotNullTrimmedString, and that same value is
      // written back to the field before DefaultCellEditor commits it.
      String value = MetaUtil
            .getNotNullTrimmedString(tf.getText());
      if (!isNullAllowed && value.length() == 0) {
         JOptionPane.showMessageDialog(null,
               "The value entered can not be blank or empty.",
               "Alert!", JOptionPane.ERROR_MESSAGE);
         tf.selectAll();
         return false;
      }
      // The limit is inclusive: with stringLength 10, ten characters pass and eleven are rejected.
      if (value.length() > stringLength) {
         JOptionPane.showMessageDialog(null,
               "The value entered can only have a maximum length of "
                     + stringLength + " \n", "Alert!",
               JOptionPane.ERROR_MESSAGE);
         tf.selectAll();
         return false;
      }
      tf.setText(value);
      return super.stopCellEditing();
   }
   
   public static String getVersion() throws Exception { 
       return "4"; 
   }
}
