package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.util.ArrayList;

public abstract class UIComponent extends InstXMLObject
{
    protected String istrVariableName;

    private boolean  isLateBinding   = false;
    
    /**
     * Taken from the manifest singleton when the component is constructed.
     */
    protected Manifest iobjPkgManifest = Manifest.getInstance();
    
    protected String   istrToolTip;
    protected String   istrLabel;
    
	public UIComponent() 
	{
		super();
	}

	/***********************************************************************
     * Get the variable name associated with this field.
     */

    public String getVariableName ()
    {
        return istrVariableName;
    }

    /***********************************************************************
     * Set the variable name associated with this field.
     */

    public void setVariableName (String lstrName)
    {
        istrVariableName = lstrName;
    }

    /***********************************************************************
     * Get the tool tip for this field.
     */

    public String getToolTip ()
    {
        // Constants are resolved on every call. Any failure returns the raw tool tip, and a null
        // tool tip returns null.
        if (iobjPkgManifest != null)
        {
            try
            {
                NameResolver lobjResolver = iobjPkgManifest.getNameResolver();
                
                if (istrToolTip != null)
                    return lobjResolver.Resolve(istrToolTip);
            }
            catch (Exception ex) {}// Ignore it, return the unresolved tool tip.
        }

        return istrToolTip;
    }

	public void setToolTip (String toolTip)
    {
        istrToolTip = toolTip;
    }

	/***********************************************************************
     * Get the Label for this field.
     */

    public String getLabel ()
    {
        return istrLabel;
    }

    /***********************************************************************
     * Set the Label for this field.
     */

    public void setLabel (String istrLabel)
    {
        this.istrLabel = istrLabel;
    }

    protected abstract String getDefaultValue();

	protected abstract void setDefaultValue(String value);
	
	/***********************************************************************
     * Bind any manifest-defined data to this field.
     */

    public boolean bindData()
    {
        // The default value is resolved through the manifest's name resolver and handed back to
        // the subclass. Returns false only for an unknown constant; a null default value counts as
        // success.
        try
        {
            NameResolver lobjResolver    = iobjPkgManifest.getNameResolver();
            String       lstrReturnValue;

			String defaultValue = getDefaultValue();
			
            if (defaultValue != null)
            {
                lstrReturnValue = lobjResolver.Resolve (defaultValue);
                setDefaultValue(lstrReturnValue);
            }

            return true;
        }
        catch (UnknownConstantException uce)
        {
            return false;
        }
    }

		/***********************************************************************
     * Add this to the list of fields for the current page.
     */

    public void addToList () throws UnknownConstantException
    {
        String     istrName    = getVariableName();
        VariableDef var;
        
        // A variable that is already defined keeps its value; a new one starts with an empty
        // string. A null or empty name defines nothing.
        if (istrName != null && istrName.length() > 0)
        {
            // check if this variable is already defined.  If not, define it.
            
            var = iobjPkgManifest.getVariableDef(istrName);
            
            if (var == null)
            {
            	var = new VariableDef(istrName, "");
                
                iobjPkgManifest.addVariable(var);
            }
        }
                
        ArrayList pages = iobjPkgManifest.getPages();
        // The field goes on the last page read so far; with no page yet, get throws
        // IndexOutOfBoundsException.
        Page      page  = (Page) pages.get(pages.size()-1);
        
        page.AddPageField(this);
    }

    /***********************************************************************
     * Return the current version of this class.
     */

    public static String getVersion() throws Exception
    {
        return "6";
    }


}
