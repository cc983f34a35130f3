package com.vallaza.installer.util;

public class LogicalOps {
      /**
       * Integer constants which hold the value of the operator.
       */
      public static final int OP_UNKNOWN = 0;
      public static final int OP_EQ = 1;
      public static final int OP_NE = 2;
      public static final int OP_LT = 3;
      public static final int OP_LE = 4;
      public static final int OP_GT = 5;
      public static final int OP_GE = 6;       

      /**
       * Private fields which hold the text value of the operator and the
       * integer value of the operator.      
       */
      private static final String[] cmpOps = {"EQ", "NE", "LT", "LE", "GT", "GE"};      
      /**
       * Parallel to cmpOps by index, and each code equals its index plus one. getOpCodeText relies
       * on that.
       */
      private static final int[] cmpOpsIntVals = {OP_EQ, OP_NE, OP_LT, OP_LE, OP_GT, OP_GE};      
           

      /**
       * This method takes in a text value of the operator and returns its 
       * respective integer value.
       * 
       * @param istrOp (String) - Text value of the operator
       * @return int - Integer value of the operator
       */      
      public static int getOpCode(String istrOp) {
        // Matching ignores case, so "eq" gives OP_EQ. Unmatched text returns OP_UNKNOWN, and a
        // null istrOp throws NullPointerException.
        int lintOpCode = OP_UNKNOWN;
        for(int i=0; i<cmpOps.length; i++)
          if(istrOp.compareToIgnoreCase(cmpOps[i]) == 0) {
            lintOpCode = cmpOpsIntVals[i];
            break;
          }
        return lintOpCode;
      }
      
      /**
       * This method takes in a integer value of the operator and returns its 
       * respective text value.
       * 
       * @param iintOp (int) - Integer value of the operator
       * @return String - Text value of the operator
       */          
      public static String getOpCodeText(int iintOp) {
         // Codes outside 0..6 throw ArrayIndexOutOfBoundsException. For example, OP_GE (6) reads
         // cmpOps[5], "GE".
         if(iintOp == OP_UNKNOWN)
            return null;
         else
            return cmpOps[iintOp-1];
      }
      
    private String getClassName() {
        return getClass().getName();
    }

    public static String getVersion() throws Exception {
        return "26";
    }
}
