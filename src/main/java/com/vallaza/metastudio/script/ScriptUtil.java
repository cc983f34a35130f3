package com.vallaza.metastudio.script;

public class ScriptUtil {
	
	/**
	 * 
	 * @param sSourceString
	 * @return StringBuilder containing regex that is case insensitive for sSourceString
	 */
	public static StringBuilder getCaseInsensitiveRegex(String sSourceString){
		return getCaseInsensitiveRegex(new StringBuilder(sSourceString));
	}
	
	public static StringBuilder getCaseInsensitiveRegex(StringBuilder sbSourceString){
		
		// Null or whitespace-only input yields an empty builder.
		if((sbSourceString == null) || sbSourceString.toString().trim().equals("")) return new StringBuilder("");
		
		// Only an initial capacity: each letter expands to four characters, so the builder grows
		// as needed.
		StringBuilder sbIgnoreCaseFQCNRegex = new StringBuilder(2+2*sbSourceString.length());
		
		for(int i=0; i<sbSourceString.length(); i++) {
			// Example: "ab1" becomes "[Aa][Bb]1"; non-letters are copied unescaped, so characters
			// such as '.' keep their regex meaning.
			if(Character.isLetter(sbSourceString.charAt(i)))
				sbIgnoreCaseFQCNRegex.append("[").append(Character.toUpperCase(sbSourceString.charAt(i))).append(Character.toLowerCase(sbSourceString.charAt(i))).append("]");
			else
				sbIgnoreCaseFQCNRegex.append(sbSourceString.charAt(i));
		}
		return sbIgnoreCaseFQCNRegex;
	}
	
}
