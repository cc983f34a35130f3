package com.vallaza.metastudio.script;

/**
 * Builds script text. The indentation level is written only by indent, addInd, addInLn and addErr;
 * add and addln write at the current position.
 */
public class ScriptText{

	protected StringBuilder sb = null; 
	protected int indentCount = 0;
	/**
	 * Every line ends with a bare "\n" on any platform.
	 */
	protected static final String sNL = "\n";
	
	/**
	 * ScriptText - extendeble wrapper for StringBuilder() with Indent counter<br>
	 */
	public ScriptText(){
		sb = new StringBuilder("");
	}

	@Override
	public String toString(){
		return sb.toString();
	}
	
	
	/**
	 * Increments inner indentation level.
	 * @return current inner indentation level
	 */
	public int incIndentCount(){
		return ++indentCount;
	}
	
	/**
	 * Decrements inner indentation level.
	 * @return current inner indentation level
	 */
	public int decIndentCount(){
		// There is no lower bound here. A negative level makes indent() write no tabs.
		return --indentCount;
	}

	
	// Insert text to output member - sb
	
	/**
	 * Append to inner buffer appropriate number of '\t' corresponding to current indentation<br>
	 * level.
	 * @return reference to this object
	 */
	public ScriptText indent(){
		// One tab per level, so level 2 prefixes "\t\t".
		for(int i=0; i<indentCount;i++)
			sb.append("\t");
		return this;
	}
	
	/**
	 * Append sbI to inner buffer whiteout predefined indent<br>
	 * @param stringBuilder to append
	 * @return reference to this object
	 */
	public ScriptText add(StringBuilder sbI){
		sb.append(sbI);
		return this;
	}

	/**
	 * Append sbI to inner buffer whiteout predefined indent<br>
	 * @param stringBuffer to append
	 * @return reference to this object
	 */
	public ScriptText add(StringBuffer sbI) {
		sb.append(sbI);
		return this;
	}

	/**
	 * Append sbI to inner buffer whiteout predefined indent<br>
	 * @param string to append
	 * @return reference to this object
	 */
	public ScriptText add(String s) {
		sb.append(s);
		return this;
	}

	/**
	 * Append sbI to inner buffer whiteout predefined indent<br>
	 * @param integer to append
	 * @return reference to this object
	 */
	public ScriptText add(int i) {
		sb.append(i);
		return this;
	}
	/**
	 * Indent current position of buffer and append sbI<br>
	 * @param sbI 
	 * @return reference to this object
	 */
	public ScriptText addInd(StringBuilder sbI){
		indent();
		add(sbI);
		return this;
	}
	
	/**
	 * Indent current position of buffer and append sbI<br>
	 * @param sbI 
	 * @return reference to this object
	 */
	public ScriptText addInd(StringBuffer sbI) {
		indent();
		sb.append(sbI);
		return this;
	}

	/**
	 * Indent current position of buffer and append s<br>
	 * @param s String
	 * @return reference to this object
	 */
	public ScriptText addInd(String s) {
		indent();
		add(s);
		return this;
	}

	/**
	 * Append sbI and new line feed (\n) to current position of buffer<br>
	 * @param sbI StringBuilder 
	 * @return reference to this object
	 */
	public ScriptText addln(StringBuilder sbI) {
		// The text goes first, then "\n". The next line's indentation is written only by the next
		// indenting call.
		sb.append(sbI).append(sNL);
		return this;
	}
	
	/**
	 * Append sbI and new line feed (\n) to current position of buffer<br>
	 * @param sbI StringBuffer 
	 * @return reference to this object
	 */
	public ScriptText addln(StringBuffer sbI) {
		sb.append(sbI).append(sNL);
		return this;
	}

	/**
	 * Append s and new line feed (\n) to current position of buffer<br>
	 * @param s String 
	 * @return reference to this object
	 */
	public ScriptText addln(String s) {
		sb.append(s).append(sNL);
		return this;
	}

	/**
	 * Append and new line feed (\n) to current position of buffer<br>
	 * @return reference to this object
	 */
	public ScriptText addln() {
		sb.append(sNL);
		return this;
	}

	/**
	 * Indent current position of buffer and append sbI
	 * and new line feed (\n) to current position of buffer<br>
	 * @param sbI StringBuilder 
	 * @return reference to this object
	 */
	public ScriptText addInLn(StringBuilder sbI) {
		indent();
		addln(sbI);
		return this;
	}
	
	/**
	 * Indent current position of buffer and append sbI
	 * and new line feed (\n) to current position of buffer<br>
	 * @param sbI StringBuffer 
	 * @return reference to this object
	 */
	public ScriptText addInLn(StringBuffer sbI) {
		indent();
		addln(sbI);
		return this;
	}

	/**
	 * Indent current position of buffer and append s
	 * and new line feed (\n) to current position of buffer<br>
	 * @param s String 
	 * @return reference to this object
	 */
	public ScriptText addInLn(String s) {
		indent();
		addln(s);
		return this;
	}

	/**
	 * Appends an error in script generation to current<br>
	 * position of buffer and with new line feed (\n)<br>
	 * Append "errorTag" + sbEmsg and new line feed (\n) to current position of buffer<br>
	 * @param sbEmsg StringBuilder 
	 * @return reference to this object
	 */
	public ScriptText addErr(StringBuilder sbEmsg) {
		indent();
		// An error becomes one indented line: the fixed marker followed by the message. Nothing is
		// thrown, so script generation goes on.
		add("ERROR ERROR ERROR - ").addln(sbEmsg);		
		return this;
	}
	
	/**
	 * Appends an error in script generation to current<br>
	 * position of buffer and with new line feed (\n)<br>
	 * Append "errorTag" + sbEmsg and new line feed (\n) to current position of buffer<br>
	 * @param sbEMsg  StringBuffer
	 * @return reference to this object
	 */
	public ScriptText addErr(StringBuffer sbEMsg) {
		indent();
		add("ERROR ERROR ERROR - ").addln(sbEMsg);
		return this;
	}	
	/**
	 * Appends an error in script generation to current<br>
	 * position of buffer and with new line feed (\n)<br>
	 * Append "errorTag" + sbEmsg and new line feed (\n) to current position of buffer<br>
	 * @param emsg  String 
	 * @return reference to this object
	 */
	public ScriptText addErr(String emsg) {
		indent();
		addln("ERROR ERROR ERROR - " + emsg);
		return this;
	}
	
	/**
	 * @return the indentCount.
	 */
	protected int getIndentCount() {
		return indentCount;
	}
	
	protected int setIndentCount( int setUpIndentCount){
		// A negative value leaves the level unchanged and is returned as is. A negative result
		// therefore means the value was rejected.
		if(setUpIndentCount<0) return setUpIndentCount;
		this.indentCount = setUpIndentCount;
		return indentCount;
	}
	
	

}
