package com.vallaza.installer.util;

public class MetaDataWhereClauseFormatter {  
    
    /**
    * Node of a doubly linked list built from the parts of a where clause
    * split on the string "in".
    */
    private static class Element{
    	String left;
    	String right;
    	Element prev;
    	Element next;

    	/**
    	 * Sets the default values for the node's fields.  
    	 */
    	public Element(){
    		left = "";
    		right= "";
    		prev = null;
    		next = null;
    	}
    }
    /**
    * Reformats a where clause of the form (columns) in ((select ... from dual) ...)
    * into column = value conditions.
    * 
    * @param istrWhere 				The non-formatted where clause
    * @return 						The formatted where clause
    */
    public static String StringParser(String istrWhere){

    	// split the string based on the string in and calls the split function with 'in' 
    	String[] node = istrWhere.split("\\bin\\b");
    	// Splits only where "in" stands as a whole word, not inside longer words.
    	Element head = new Element();
    	Element tail = new Element();
    	Element tmp = new Element();

    	// Builds the abstract nodes from the where clause.  
    	for(int x=0; x<node.length; x++){
    		tmp  = new Element();
    		tmp.right = node[x];
    		// While head is still empty, each part replaces head, so leading empty parts are
    		// dropped before linking starts.
    		if(head.right.length()>0){
    			tmp.prev = tail;
    			tail.next = tmp;
    			tail = tmp;
    		}else{
    			head = tmp;
    			tail = tmp;
    		}
    	}

    	tmp = tail;

    	// goes through all the nodes starting at the tail and goes down to 
    	//the head, and calls processToken() on each node, using the previous 
    	//node of the parsing node to pull the tokens.   
    	
    	while(tmp.prev!=null){	
    		// Each part is folded into its predecessor from tail to head. A part mentioning "dual"
    		// becomes column = value pairs; any other part gets " in " restored and a ")"
    		// appended.
    		if(tmp.right.indexOf("dual")>=0){
    			String temp = "(" + processToken(tmp.prev.right,getTokens(tmp.right))+")";
    			tmp.prev.right = temp;
    		}else{
    			tmp.prev.right += " in " + tmp.right+")"; 	
    		}
    		tmp = tmp.prev;
    	}

    	String strreturn = head.right.trim();
    	// clean up the beginning and ending of the string.
    	return stripOff(strreturn);
    }

    /**
     *  Pairs the column tokens from the where part of left with the value tokens in right.
     *   
     * @param left				The left side of the abstract node, containing the where clause  
     * @param right			The tokens on the right side of the element where clause				
     * @return  formatted String		A formatted String using the left and the right side of the where clause
     */
    private static String processToken(String left,String[] right)
    {
    String wheres = "where ";
    String head = "";
    // left must contain "where", or substring throws. Without "select", only the where part is
    // built.
    int tmp1 = left.lastIndexOf("select");
    int tmp2 = left.lastIndexOf("where");
    if (tmp1 >= 0)
    head = left.substring(tmp1,tmp2);
    String[] tokens = getTokens(left.substring(tmp2));
    // Pairs by position, so tokens needs at least as many entries as right. For example, columns
    // "a, b" with values "1, 2" give "where a = 1 and b = 2".
    for(int i=0 ; i < right.length;i++)
    {
     wheres += tokens[i]+" = "+right[i]+" and ";  
    }
     // With an empty right, wheres is just "where ", and the result is head alone.
     return head + wheres.substring(0,wheres.length()-6);
    }
     
    /**
     * This method will take a substring of an abstract Elements and return the string of the 
     * tokens as an array of strings, where inbetween tokens a comma , is used as the 
     * delimiter.
     * 
     * @param str all the tokens in the element grouped together in one string
     * @return the tokens in a string array
     */
     private static String[] getTokens(String str)
     {
     // Keywords are removed as whole words and then every parenthesis is removed. Trimming happens
     // before the parentheses go, so split tokens can keep inner spaces.
     str  = str .replaceAll ("\\bwhere\\b|\\bselect\\b|\\bfrom\\b|\\bdual\\b","").trim();
     str = str.replaceAll("\\)+|\\(+","");
     return str.split(",");
     }
     
     
      /**
	    * Strips the enclosing parentheses from the string, or cuts it at
	    * the last closing parenthesis.
	    * @param string the string to be stripped	  
	    * @return the stripped string      
	    */
    
    private static String stripOff(String string){
	    	// The string must be non-empty or charAt throws. Without a leading "(", the string is
	    	// cut at its last ")" when that is past index 0.
	    	if(string.charAt(0)=='('){
	    		int pos = string.lastIndexOf(")");
	    		return string.substring(1,pos);
	    	}else{
	    		 int pos = string.lastIndexOf(")");
	    		 if(pos>0)
	    			 return string.substring(0,pos);
	    		 else
	    		 return string;
	    	}
    
    }

    public static String getVersion() throws Exception {
        return "1";
    }
 

}
