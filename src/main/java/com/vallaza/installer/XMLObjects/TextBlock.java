/*
 * Describes a text display field on an installer page, configured from manifest attributes whose
 * indexes follow iFieldAttrs. Its content is either inline text or a file; addToList resolves the
 * file path through the manifest's name resolver, checks that the file exists and attaches the
 * block to the most recently added page. getValue reads the file again on every call while a file
 * is set, and a missing file turns the block into inline error text. The type, lines and look
 * attributes become fields that callers query.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TextBlock extends UIComponent
{
	
	protected String istrText  = null;

	private String  istrFile   = null;
	private String  istrToolTip   = null;
	
	/**
	 * Holds an index into iTextTypes; it stays plain unless setType matches a name.
	 */
	private int     textType = TEXT_PLAIN;
	
	/**
	 * -1 means no line count was given or the value did not parse.
	 */
	private int     lineCount = -1;
	
	private boolean bStaticLook = false;
	
	/***********************************************************************
	 * Process an attribute of this element.
	 */

	public void setAttribute (int    iiNum,
			String lstrValue)
	{
		// Each case number is the position of the attribute name in iFieldAttrs, so both must keep
		// the same order; an index with no case is ignored.
		switch (iiNum)
		{
		case 0:  setLabel        (lstrValue);     break;
		case 1:  setToolTip      (lstrValue);     break;
		case 2:  setVariableName (lstrValue);     break;
		case 3: setText        (lstrValue);     break;
		case 4: setFile        (lstrValue);     break;
		case 5: setType        (lstrValue);     break;
		case 6: setLines       (lstrValue); 	 break;
		case 7: setLook        (lstrValue); 	 break;
		}
	}

	/***********************************************************************
	 * Provide a list of valid attributes for this element.
	 */

	public String [] getValidAttributes ()
	{
		return iFieldAttrs;
	}
	
	/***********************************************************************
	 * Indicates whether this element is "active".
	 */

	public boolean isComplete ()
	{
		// The block counts as complete with either source, so a file-only block passes even before
		// its path is resolved.
		return ((istrText != null) || (istrFile != null));
	}

	/***********************************************************************
	 * Add this to the list of fields for the current page.
	 */

	public void addToList ()
	{
		try {
			// If resolution throws UnknownConstantException, the catch below skips the existence
			// check and istrFile keeps its unresolved value.
			if (istrFile != null)
	        {
	            NameResolver nr = iobjPkgManifest.getNameResolver();
	            istrFile = nr.Resolve(istrFile);
	            
	            if (!AMIoHelper.checkFileExists(istrFile))
	                indicateNoFile();
	           
	        }
		}
		catch (UnknownConstantException uce) {}
		
		ArrayList pages = iobjPkgManifest.getPages();
        // Needs at least one page already in the manifest, since an empty list gives get(-1).
        Page      page  = (Page) pages.get(pages.size()-1);
        page.AddPageField(this);
    }

	private void indicateNoFile()
	{
		// indicate that the file cannot be found,
		// by setting Text to an error string
		
		istrFile = null;
		// Clearing istrFile makes getValue return this message instead of reading a file.
		istrText = "File specified in manifest does not exist.";
	}
	
	/**
	 * readLine drops line terminators and each line is followed by "\n", so "a\r\nb"
	 * yields "a\nb\n". FileReader decodes with the platform default charset.
	 */
	private String getTextFromFile()
	{
		StringBuffer lsbText = new StringBuffer("");
			
		try
		{
			BufferedReader br = new
			    BufferedReader(new FileReader(istrFile));
			
			String str;
			
			// A read failure other than a missing file stops the loop, and the text read so far is
			// returned.
			while ((str = br.readLine()) != null)
	            lsbText.append(str).append('\n');
		
			br.close();
		}
		catch (FileNotFoundException fne)
		{
			// Besides returning null now, this switches later getValue calls to the error message.
			indicateNoFile();
			return null;
		}
		catch (IOException ioe) {}
		
		return lsbText.toString();
	}
	
	/***********************************************************************
	 * Get the Text value, reading it from the file if one is set.
	 */

	public String getValue ()
	{
		if (istrFile != null)
			return getTextFromFile();
		else
			return istrText;
	}
	
	private void setText(String lstrValue)
	{
		istrText = lstrValue;
	}
	
	public String getFileUrl()
	{
		if (istrFile == null)
			return null;
		
		File f = new File(istrFile);
		
		// A relative path is made absolute against the working directory, e.g. "docs/a.txt" under
		// "/opt/inst" gives "file:/opt/inst/docs/a.txt".
		return "file:" + f.getAbsolutePath();
	}
	
	public void setFile(String istrFile)
	{
		this.istrFile = istrFile;
	}

	public void setType(String lstrType)
	{
		for (int i = 0; i < iTextTypes.length; i++)
		{
			// The match is case-insensitive, e.g. "HTML" is at index 2 and sets TEXT_HTML; a name
			// that matches nothing leaves the previous type.
			if (lstrType.compareToIgnoreCase(iTextTypes[i]) == 0)
				textType = i;
		}
	}

	public void setLines(String lstrValue)
	{
		try
        {
			// "12" gives 12; text that does not parse, such as "abc", falls back to -1.
			lineCount = Integer.parseInt(lstrValue);
        }
        catch (Exception ex) {lineCount = -1;}
	}
	public int getLineCount()
	{
		return lineCount;
	}
	public void setLook(String lstrValue)
	{
		// Only "static", in any case, turns this on; any other value turns it off.
		bStaticLook = (lstrValue.compareToIgnoreCase("static") == 0);
	}
	public boolean isStaticLook()
	{
		return bStaticLook;
	}
	
	public boolean isPlainText()
	{
		return (textType == TEXT_PLAIN);
	}

	public boolean isHtmlText()
	{
		return (textType == TEXT_HTML);
	}

	public boolean isRtfText()
	{
		return (textType == TEXT_RTF);
	}
	
	protected String getDefaultValue()
	{
		return null;
	}

	protected void setDefaultValue(String value)
	{
	}
	
	/***********************************************************************
	 * Process data for this field.
	 */

	public void ProcessData (String lstrData)
	{
	}
	
	private final static String [] iFieldAttrs = {
                                                "label",
                                                "tooltip",
                                                "variable",
                                                "text",
                                                "file",
                                                "type",
                                                "lines",
                                                "look"};
	
	private final static int    TEXT_PLAIN = 0;
	private final static int    TEXT_RTF  = 1;
	private final static int    TEXT_HTML = 2;
	
	/**
	 * setType stores the array index, so this order must match TEXT_PLAIN, TEXT_RTF and TEXT_HTML.
	 */
	private final static String iTextTypes [] = {"plain", "rtf", "html"};
	
	/***********************************************************************
	 * Return the class name of this object.
	 */

	private String getClassName ()
	{
		return (this.getClass().getName());
	}

	/***********************************************************************
	 * Return the current version of the XML.
	 */

	public static String getVersion() throws Exception
	{
		return "26";
	}
}
