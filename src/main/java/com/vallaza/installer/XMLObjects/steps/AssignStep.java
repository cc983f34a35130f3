/*
 * A manifest step that stores a variable in the manifest's variable table. setAttribute fills the
 * name and value by attribute index, and isComplete accepts the step only when both are non-empty.
 * Execute resolves both strings through the inherited manifest's NameResolver and then passes them
 * to updateVariable. Description, onfail, condition and error text go to Step's own setters.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.installer.XML.NameResolver;

/**
 *
 * Assign step contains configuration for assign step.
 */
public class  AssignStep extends Step
{   
    private String              istrName = null;
    private String              istrValue = null;
 
    /**
     * Attribute names in index order; setAttribute's case numbers are positions in this array, so
     * a change to one needs the same change in the other.
     */
    private static final String[] iStepAttrs = {
    	"name",
    	"value",
    	"description",
    	"onfail",
    	"condition",
    	"errtext"
    };

    // public API

    @Override
    public void setAttribute(int iiNum, String lstrValue) {
        // Indexes outside 0 to 5 match no case and are ignored.
        switch(iiNum) {

        case 0: setName(lstrValue); break;
        case 1: setNewValue(lstrValue); break;
        case 2: setDescription(lstrValue); break;
        case 3: setOnFailCode(TranslateOnFailCode(lstrValue)); break;
        case 4: setCondition(lstrValue); break;
        case 5: setManifestErrorText(lstrValue); break;
        }
    }
	
    @Override
    public String[] getValidAttributes() {
    	return(iStepAttrs);
    	}
    	
    @Override
    public boolean isComplete()
    {
        return 
            (istrName != null && istrName.length() > 0)
            &&
            (istrValue != null && istrValue.length() > 0)
            ;
    }

    public String getValue()
    {
        return istrValue;
    }
    
    public void setNewValue(String istrValue)
    {
        this.istrValue = istrValue;
    }

    public String getName() {
        return istrName;
    }

    public void setName(String istrName) {
        this.istrName = istrName;
    }

    @Override
    public String reportConfig()
    {
    	return(null);
    }


    @Override
    public int Execute(String lstrPayloadDir)
    {
        
        int lintReturnCode = 0;

        // Create a new Variable entry(specified by the install manifest) for
        // the manifest variable table.
        try
        {
            NameResolver r = iobjManifest.getNameResolver();
    		// The resolved text replaces the stored fields, so a later Execute resolves the
    		// already-resolved name and value.
    		istrName = r.Resolve(istrName); 
    		istrValue = r.Resolve(istrValue); 
            iobjManifest.updateVariable(istrName, istrValue);
        }
        catch (Exception ex)
        {
            // This failure sets RC and error text, then returns 1.
            setRC(1);
            // A failure in either resolve call or in the update is reported the same way, with RC
            // 1 and the exception text.
            setErrorText("Exception caught processing step.  Error Text = " + ex.toString());
            lintReturnCode = 1;
        }

        return lintReturnCode;
    }
    
    @Override
    public void ProcessData(String lstrData)
    {
    }
    
	@SuppressWarnings( "unused" )
	public static String getVersion() throws Exception
	{
		return ("5");
	}
}
