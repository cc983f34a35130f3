/*
 * Limits what can be typed into a text field. verify accepts text no longer than maxLength, and
 * isCorrectDataType accepts only integers when the data type is INTEGER. keyReleased drops the
 * last character whenever either check fails, calling verify through the component's installed
 * InputVerifier, so one must be set. Data-type failures are appended to errorMsg, which
 * generateArrayList must create before the first addError.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class InputTextFieldVerifier extends InputVerifier implements KeyListener {
    

        int maxLength;
        int minLength;
        boolean required ;
        String defaultVal;
        String dataType;
        String source ;// field in which verification is taking place
        ArrayList errorMsg; 
        public final static String  INTEGER_DATA_TYPE = "INTEGER";
        public final static String  ALPHA_NUMERIC_DATA_TYPE = "STRING";
        

        public InputTextFieldVerifier(String source, int minLength,
            int maxLength, boolean required, String defaultVal,String dataType) {
            this.maxLength = maxLength;
            this.minLength = minLength;
            this.required = required;
            this.defaultVal = defaultVal;
            this.dataType= dataType;
            this.source = source;
        }

        /**
         * Unlike the other constructor, this one leaves required at its default of false.
         */
        public InputTextFieldVerifier(String source,int minLength, int maxLength, String defaultVal, String dataType) {
            this.maxLength = maxLength;
            this.minLength = minLength;
            this.defaultVal = defaultVal;
            this.dataType= dataType;
            this.source = source;
        }
        
        public ArrayList generateArrayList()
        {
        	// Creates the list on first call and returns that same list on later calls.
        	if (this.errorMsg == null)
            errorMsg = new ArrayList();    
            return this.errorMsg;
        }
        
        public void addError(String source, String error)    
        {    
            errorMsg.add(error);            
        }
        
        public Object getError(int key)
        {
            return errorMsg.get(key);
        }

        public boolean isCorrectDataType(String str) {
            // Empty text is valid for every data type, so a field can be cleared.
            if (str.length() <= 0)    {    
                return true;
            }

            // The type match ignores case; any type other than INTEGER accepts all text, so "12a"
            // fails for "integer" but passes for "STRING".
            if(INTEGER_DATA_TYPE.equalsIgnoreCase(this.dataType)){
              try{
                // parseInt also rejects values outside the int range, such as "3000000000", and a
                // lone sign such as "-".
                Integer.parseInt(str);          
                return true;                 
              }catch(NumberFormatException num){    
                addError(this.source,"Incorrect data type, only numeric value can be entered");
                return false;                 
              }
            }

       
            return true;
         }

        public boolean verify(JComponent input) {
       
          JTextField tf = (JTextField)input;
          String str = tf.getText();

          // Only the upper bound is checked: with maxLength 5, "12345" passes and "123456" fails.
          if (str.length() <= this.maxLength) return true;
          return false;
        }


	public void keyPressed(KeyEvent e) {
		
	}
	/** Removes the last character when the text is too long or of the wrong data type. */
	public void keyReleased(KeyEvent e) {
		JTextComponent text = (JTextComponent) e.getSource();
		if ( !text.getInputVerifier().verify(text) || !isCorrectDataType(text.getText())  ){					
			// This removes the final character of the whole text, not necessarily the one just
			// typed: with maxLength 3, "abc" and the caret at the start, typing "x" gives "xabc",
			// which becomes "xab".
			text.setText(text.getText().substring(0, text.getText().length() -1 ));
		}
	}
	
	public void keyTyped(KeyEvent e) {
		
	}	

}
