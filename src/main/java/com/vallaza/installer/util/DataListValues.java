/*
 * Holds one list entry with a trimmed value, a trimmed display text that toString returns, and an
 * optional trimmed variable.
 */
package com.vallaza.installer.util;

public class DataListValues {
   private String value = null;
   private String display = null;
   private String variable = null;

   public DataListValues(String istrPk, String istrDisp,String istrVar) {
      super();
      // Value and display must be non-null because trim is called on them directly; a null
      // variable leaves the field null.
      value = istrPk.trim();
      display = istrDisp.trim();
      if (istrVar != null)
              variable = istrVar.trim(); 
   }
   
   public String toString()
   {
      return display;
   }
   
   public String getValue()
   {
      return value;
   }
   
   public String getVariable()
   {
      return variable;
   }
 
   public static String getVersion() throws Exception {
       return "1";
   }
   
}
