package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;

/**
 * Named variable from the manifest, saveable and not encrypted by default.
 */
public class VariableDef extends InstXMLObject
{
    private String      istrName;
    private String      istrValue;
    private boolean     bSaveable  = true;
    private boolean     bEncrypt   = false;

	public VariableDef ()
	{
	}

	/**
	 * Used by UIComponent.addToList to define a variable with an empty value.
	 */
	public VariableDef (String name,
                        String value)
	{
		istrName  = name;
		istrValue = value;
	}

	/***********************************************************************
     * Process an attribute of this element.
     */

	public void setAttribute (int    iiNum,
                              String lstrValue)
	{
		// Each index is the position of the attribute name in iVariableAttrs: name, value, save.
		switch (iiNum)
        {
            case 0:  setName(lstrValue);
                     break;
            case 1:  setValue(lstrValue);
                     break;
            // For "save", "no" turns saving off and "encrypt" turns encryption on while the
            // variable stays saveable. Any other value leaves both flags unchanged.
            case 2:	 if (lstrValue.compareToIgnoreCase("no") == 0) // Special handling for save attribute.
                        setCanSave(false);
					 else if (lstrValue.compareToIgnoreCase("encrypt") == 0) {
						 setEncrypt(true);
					 }
        }
	}

	/***********************************************************************
     * Provide a list of valid attributes for this element.
     */

    public String [] getValidAttributes ()
    {
        return iVariableAttrs;
    }

	/***********************************************************************
     * Indicates whether this element is "active".
     */

    public boolean isComplete ()
    {
        // Only a name is needed; the value may stay null.
        return (istrName != null);
    }

	/***********************************************************************
     * Add this to the list of variables for the current manifest.
     */

    public void addToList ()
	{
		Manifest          lobjManifest  = Manifest.getInstance();
        
		// Registered with the manifest singleton, not a page.
		lobjManifest.addVariable(this);
	}

	/***********************************************************************
     * Set the name of this Variable.
     */

    private void setName (String lstrName)
    {
        istrName = lstrName;
    }

	/***********************************************************************
     * Get the name of this Variable.
     */

    public String getName ()
    {
        return istrName;
    }

    /***********************************************************************
     * Set the Value of this Variable.
     */

    public void setValue (String lstrValue)
    {
        istrValue = lstrValue;
    }

	/***********************************************************************
     * Get the Value of this Variable.
     */

    public String getValue ()
    {
        return istrValue;
    }

    /***********************************************************************
     * Indicate whether this variable should be saved.
     */

    public void setCanSave (boolean bSave)
    {
        bSaveable = bSave;
    }

	/***********************************************************************
     * Return TRUE if this variable should be saved.
     */

    public boolean canSave ()
    {
        return bSaveable;
    }

	/***********************************************************************
     * Return TRUE if this variable should be encrypted.
     */
    
    public boolean shouldEncrypt ()
    {
    	return bEncrypt;
    }
    
    public void setEncrypt (boolean bValue)
    {
    	bEncrypt = bValue;
    }
    
    /***********************************************************************
     * Process data for this field.
     */

    public void ProcessData (String lstrData)
    {
    }

    private final static String [] iVariableAttrs = {
                                                    "name",
                                                    "value",
                                                    "save"};

	/***********************************************************************
     * Return the current version of this class.
     */

    public static String getVersion() throws Exception
    {
        return "5";
    }

}
