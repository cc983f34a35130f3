package com.vallaza.metastudio.util;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.secure.SecureEntity;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class MetaUtil 
{
	public static boolean getPrimitiveBoolean(Boolean value)
	{
		// Null counts as false.
		return value != null && value.equals(Boolean.TRUE);
	}
	
	public static Boolean getBoolean(boolean value)
	{
		return value ? Boolean.TRUE:Boolean.FALSE;
	}
	
	public static String getNotNullTrimmedString(Object object)
	{
		if (object == null)
		{
			return "";
		}
		return object.toString().trim();
	}
	
	/**
	 * Throws NumberFormatException for any non-integer, including null, which becomes "null".
	 */
	public static int getIntFromString(Object object)
	{
		return Integer.parseInt(String.valueOf(object));
	}
	
	public static boolean equals(int x, Object y)
	{
		return (x == getIntFromString(y));
	}
	
	public static boolean equals(Object x, Object y)
	{
		if (x == null) {
			if (y == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return x.equals(y);
		}		
	}
	
	/**
	 * Null and the empty string count as equal to each other. Otherwise the comparison is exact.
	 */
	public static boolean equals(String x, String y) {
		if ((x == null || x.length() == 0) && (y == null || y.length() == 0)) {
			return true;			
		} else if (x == null) {
			return false;
		} else {
			return x.equals(y);
		}	
	}
	
	public static boolean equalsIgnoreCase(String x, String y) {
		if ((x == null || x.length() == 0) && (y == null || y.length() == 0)) {
			return true;			
		} else if (x == null) {
			return false;
		} else {
			return x.equalsIgnoreCase(y);
		}	
	}
	
	
	public static boolean checkName(String name, Collection<? extends ModelObject> modelObjects, String msgObjectType, Component parentFrame)
	{
		return checkName(name, null, modelObjects, msgObjectType, parentFrame);
	}
	
	/**
	 * The object must have a parent, because its siblings are read from the parent's children.
	 */
	public static boolean checkName(String name, ModelObject modelObject, String msgObjectType, Component parentFrame)
	{
		return checkName(name, modelObject, modelObject.getParent().getChildren(), msgObjectType, parentFrame);
	}
	
	/**
	 * The original object is skipped, so keeping the current name passes. Names are trimmed and
	 * compared case-sensitively. A null msgObjectType suppresses every dialog.
	 */
	public static boolean checkName(String name, ModelObject origObject, Collection<? extends ModelObject> modelObjects, String msgObjectType, Component parentFrame)
	{
		if (!checkMandatoryField(name, msgObjectType != null ? "Name":null, parentFrame))
			return false;
		else if (modelObjects != null)
		{
			name = MetaUtil.getNotNullTrimmedString(name);
			for (ModelObject sibling:modelObjects)
			{
				if (sibling == origObject)
				{
					continue;
				}
				else if (MetaUtil.equals(MetaUtil.getNotNullTrimmedString(sibling.getName()), name))
				{
					if (msgObjectType != null){
						JOptionPane.showMessageDialog(parentFrame,
								"A " + msgObjectType + " with name " + name + " already exists.",
								"Informatica Enterprise Data Manager",
								JOptionPane.ERROR_MESSAGE);
					}
					return false;
				}
			}
		}
		return true;
	}

	public static boolean checkMandatoryField(String text, String msgFieldType, Component parentFrame)
	{
		text = getNotNullTrimmedString(text);
		
		if (text.length() == 0)
		{
			if (msgFieldType != null)
				JOptionPane.showMessageDialog(parentFrame,
						"The " + msgFieldType + " cannot be empty.",
						"Informatica Enterprise Data Manager",
						JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public static String createCloneName(ModelObject cloneParent, ModelObject obj, int maxLength)
	throws MetaException
	{
		final String PREFIX = "Copy Of ";
		
		String cloneName; 
		
		// A name that already starts with "Copy Of " is not prefixed again. The number suffix from
		// createUniqueName keeps it unique.
		if (obj.getName().length() >= PREFIX.length()
				&& obj.getName().substring(0, PREFIX.length()).equals(PREFIX))
			cloneName = obj.getName();
		else
			cloneName = PREFIX + obj.getName();
		
		// Dependents are loaded first so the sibling list is complete before uniqueness is
		// checked.
		if (!cloneParent.isDependentsLoaded())
			cloneParent.loadDependents();		
		
		List<? extends ModelObject> childList = cloneParent.getChildren();
		if (cloneParent instanceof SecureEntity)
			childList=((SecureEntity)cloneParent).getRulesets();
		// This cast assumes the parent of a partition entity is an Application. Any other parent
		// throws ClassCastException.
		if (obj instanceof PartitionEntity)
			childList = ((Application) cloneParent).getPartitionEntities();
		return createUniqueName(cloneName, null, false, childList, maxLength);
	}

	/**
	 * The first numbered attempt uses 1. For example, "Copy Of Orders" taken, then "Copy Of
	 * Orders1" taken, gives "Copy Of Orders2".
	 */
	public static String createUniqueName(String baseName, String suffix, boolean numberRequired, Collection<? extends ModelObject> siblings, int maxLength)
	{	
		StringBuilder preName = new StringBuilder(baseName);
		
		// If suffix is null, set it to empty so we can do the following length checks
		if (suffix == null)
			suffix = "";
		
		// initialize name
		// if there is a suffix, always make sure the name is cropped to make
		// room for the suffix
		if (preName.length() + suffix.length() > maxLength)
			preName.delete(maxLength - suffix.length(), preName.length());
		String name = preName.toString() + suffix;
		
		int counter = 0;
				
		if (numberRequired)
		{
			// if required to have an associated number,
			// delete 1 character if there is not room for the suffix and a number
			if (name.length() + 1 > maxLength)
			{
				preName.delete(preName.length() - 1, preName.length());
				name = preName.toString() + suffix;
			}
			
			name = name + 1;
			counter++;
		}
	
		while (!(checkName(name, siblings, null, null)))
		{			
			counter++;
			
			// replace/remove characters as necessary
			int newNameSize = preName.length() + suffix.length() + String.valueOf(counter).length();
			// Trims the base from its end so base, suffix and counter fit maxLength. For example,
			// base "ABCDEFGHI", max 10, counter 10 gives "ABCDEFGH10".
			if (newNameSize > maxLength)
				preName.delete(preName.length() - (newNameSize - maxLength), preName.length());
				
			name = preName.toString() + suffix + counter;
		}
		return name;
	}

	
	/**
	 * maxLength must be positive. The last chunk may be shorter, e.g. "abcdefg" with 3 gives
	 * "abc", "def", "g". An empty string gives an empty list.
	 */
	public static ArrayList<String> parseString(String string,int maxLength)
	{
		int index   = 0;
		int index2  = 0;
		int strLength = string.length();
		
		ArrayList<String> stringList = new ArrayList<String>();
		
		while(index < strLength)
		{
			index2 = index + maxLength;		
			if (index2 > strLength)
			{
				index2 = strLength;
			}
			stringList.add(string.substring(index,index2));
			index = index2;
		}
		return stringList;
	}
	
	public static String replaceAll(String source, String oldPart, String newPart)
	{
		if (source == null || oldPart == null)
		{
			return source;
		}
		else 
		{
			if (newPart == null)
			{
				newPart = "";
			}
			// oldPart is a regular expression, and $ and \ in newPart are special. A null newPart
			// deletes the matches.
			return source.replaceAll(oldPart, newPart);
		}
	}
	
	public static String replaceAllIgnoreCase(String str, String oldText, String newText) 
    {
    	if ( str == null || str.trim().length() == 0) {
    		return str;
    	}
    	
    	// Positions found in the lowercase copy are applied to the original, so both are cut by
    	// the same amount on each pass.
    	String strLower = str.toLowerCase();
    	String oldTextLower = oldText.toLowerCase();
    	
    	if (strLower.indexOf(oldTextLower) == -1) {
    		return str;
    	}
    	
        StringBuffer newStringBuffer = new StringBuffer();

         // replace each occurrence of the old text with the new text
         while (strLower.indexOf(oldTextLower) != -1) {

        	 newStringBuffer.append(str.substring(0, strLower.indexOf(oldTextLower)) + newText);
        	 
     		 // cut the part that is already in StringBuffer
        	 str = str.substring(strLower.indexOf(oldTextLower)+oldText.length());
        	 
        	// cut the part in the strLower
        	 strLower = strLower.substring(strLower.indexOf(oldTextLower)+oldText.length());
         }

         // if any characters are left, place them at the end
         newStringBuffer.append( str );
    
         return newStringBuffer.toString();
    }
	
	/*
	 * Replaces identifier with replacement string ensuring complete word.
	 * replaceAll : replace every occurrence or only the first identifier
	 */
	
	public static String replaceIdentifier(String text, String identifier, String replacement, boolean ignoreCase, boolean replaceAll){
		String regex = "";
		String x;
		Pattern p;
		Matcher s;
		StringBuffer buf;
		int from = 0;
		// The identifier is matched literally. A delimiter is required on both sides,
		// which is why the text is padded with spaces and the padding is stripped at the end.
		regex = "[ \t\n\r.,()\\-+*:/<>=!\"'](" + Pattern.quote(identifier) + ")[ \t\n\r.,()\\-+*:/<>=!\"']";

		// Null, blank or literal "null" text returns "".
		if((text == null) || text.trim().equals("null") || text.trim().equals("")){
			return "";
		}
		x=" "+text+" ";

		// when the replacement would match the identifier again, go through a placeholder first
		if (identifier.trim().equalsIgnoreCase(replacement))
		{
			String magicStr = "ZQOQOQOZ";
			do
			{
				p = Pattern.compile(regex, Pattern.MULTILINE | (ignoreCase?Pattern.CASE_INSENSITIVE : 0));
				s = p.matcher(x);
				if (s.find() && s.groupCount() > 0)
				{
					buf = new StringBuffer(x.substring(0, s.start(1)));
					buf.append (magicStr);
					buf.append(x.substring(s.end(1)));
					x = buf.toString();
				}
				else
					break;

			} while (replaceAll);			
			identifier = magicStr;
			regex = "[ \t\n\r.,()\\-+*:/<>=!\"'](" + identifier + ")[ \t\n\r.,()\\-+*:/<>=!\"']";
		}
		
		do {
			
			// Each pass recompiles and searches from the end of the previous replacement. A delimiter
			// shared by two adjacent occurrences is therefore still matched on the next pass.
			p = Pattern.compile(regex, Pattern.MULTILINE | (ignoreCase?Pattern.CASE_INSENSITIVE : 0));
			s = p.matcher(x);
			if (s.find(from) && s.groupCount() > 0){
				    buf = new StringBuffer(x.substring(0, s.start(1)));
				    buf.append (replacement);
				    from = buf.length();
				    buf.append(x.substring(s.end(1)));
				    x = buf.toString();
			}else
				break;
			
		} while (replaceAll);
		x = x.substring(1);
		x = x.substring(0, x.length() -1);
		return x;		
	}
	
	public static String getShortName(Class<?> c) {
		String className = c.getName();
		// Without a dot, lastIndexOf gives -1, so pos becomes 0 and the whole name is returned.
		int pos = className.lastIndexOf('.') + 1;
		if (pos == -1)
			pos=0;
		return className.substring(pos);		
	}

	
}
