/*
 * A manifest step that changes the owner and group of one file through AMIoHelper.chown.
 * setAttribute stores the file, owner and group strings by index, and isComplete accepts any
 * configuration. Execute resolves each non-null string through the manifest's NameResolver before
 * the call. It returns 0 on success, or -1 with RC and error text set.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;

/**
 *
 * A simple utility class to do file chown and chgroup operations.
 *
 */
public class ChgFileOwner extends Step
{

    private String istrFileName      = null;
    private String istrOwnerName     = null;
    private String istrGroupName     = null;
	
    /**
     * Attribute names in index order; setAttribute's case numbers are positions here, so a change
     * to one needs the same change in the other.
     */
    private static final String[] iStepAttrs = {
    	"file",
    	"owner",
        "group",
    	"description",
    	"onfail",
    	"condition",
    	"errtext"
    };

    // public API

    @Override
    public void setAttribute(int iiNum, String lstrValue) {
        switch(iiNum) {

        case 0: setFile(lstrValue); break;
        case 1: setOwner(lstrValue); break;
        case 2: setGroup(lstrValue); break;
        case 3: setDescription(lstrValue); break;
        case 4: setOnFailCode(TranslateOnFailCode(lstrValue)); break;
        case 5: setCondition(lstrValue); break;
        case 6: setManifestErrorText(lstrValue); break;
        }
    }
	
    @Override
    public String[] getValidAttributes() {
    	return(iStepAttrs);
    	}
    	
    @Override
    public boolean isComplete()
    {
        // No attribute is required, so a step with no file, owner or group still passes this
        // check.
        return true;
    }
    
    public void setFile(String value) {
        istrFileName = value;
    }

    public void setOwner(String value) {
        istrOwnerName = value;
    }
    
    public void setGroup(String value) {
        istrGroupName = value;
    }

    @Override
    public String reportConfig()
    {
    	return(null);
    }


    @Override
    public int Execute(String lstrPayloadDir)
    {
        try
        {
            // Execute the chown and/or chgroup on the requested Files
            NameResolver nr = iobjManifest.getNameResolver();
            // Unset attributes are passed as null without resolving; only values that were given
            // go through the resolver.
            AMIoHelper.chown(istrFileName == null ? null : nr.Resolve(istrFileName),
                    istrOwnerName == null ? null : nr.Resolve(istrOwnerName),
                    istrGroupName == null ? null : nr.Resolve(istrGroupName));
            return 0;
        }

        catch(Exception ex)
        {
            setErrorText(ex.getMessage());
            setRC(-1);
            return -1;
        }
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
