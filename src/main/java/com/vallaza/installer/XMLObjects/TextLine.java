package com.vallaza.installer.XMLObjects;

import java.util.ArrayList;

public class TextLine extends UIComponent
{
	
	protected String istrText  = null;
	
	/***********************************************************************
	 * Process an attribute of this element.
	 */

	public void setAttribute (int    iiNum,
			String lstrValue)
	{
		// Index 0 is the only attribute, "text"; other indexes are ignored.
		switch (iiNum)
		{
		case 0:  setText (lstrValue);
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
		return (istrText != null);
	}

	public void addToList ()
	{
		ArrayList pages = iobjPkgManifest.getPages();
		// The line goes on the last page read so far, so a page must already exist. No variable is
		// defined here.
		Page      page  = (Page) pages.get(pages.size()-1);
		
		page.AddPageField(this);
	}
	
	/***********************************************************************
	 * Get the Text value, with the old product names replaced by the
	 * current one.
	 */

	public String getValue ()
	{
		// The two-word name must be replaced before its single words; otherwise each word would be
		// replaced on its own and the new name would appear twice. The replacement holds neither
		// old word, so repeated calls leave the text unchanged.
		istrText = istrText.replace("Acmesoft Archivo", "Datacorp");
		istrText = istrText.replace("Acmesoft", "Datacorp");
		istrText = istrText.replace("Archivo", "Datacorp");
		return istrText;
	}

	private void setText(String lstrValue)
	{
		istrText = lstrValue;
	}
	
	protected String getDefaultValue()
	{
		// bindData resolves this text, but setDefaultValue discards the result, so istrText keeps
		// its unresolved form.
		return istrText;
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
                                                "text"};
		
	/***********************************************************************
	 * Return the class name of this object.
	 */

	@SuppressWarnings("unused")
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
