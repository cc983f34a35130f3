/*
 * A manifest step that applies a mode to one file through AMIoHelper.chmod. setAttribute stores
 * the file and mode by index, and isComplete accepts any configuration. Execute resolves the
 * non-null values through the manifest's NameResolver, returning 0 on success or -1 with RC and
 * the exception message set.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;

/**
 *
 * A simple utility class to do file chmod operations.
 *
 */
public class ChgFilePerm extends Step
{

    private String istrFileName      = null;
    private String istrMode          = null;
	
    /**
     * Attribute names in index order, matching setAttribute's case numbers.
     */
    private static final String[] iStepAttrs = {
    	"file",
    	"mode",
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
        case 1: setMode(lstrValue); break;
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
        // Neither file nor mode is required here.
        return true;
    }
    
    public void setFile(String value) {
        istrFileName = value;
    }

    public void setMode(String value) {
        istrMode = value;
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
            // Execute the chmod on the requested Files
            NameResolver nr = iobjManifest.getNameResolver();
            // A null file or mode is passed through as null; only given values are resolved.
            AMIoHelper.chmod(istrFileName == null ? null : nr.Resolve(istrFileName),
                    istrMode == null ? null : nr.Resolve(istrMode));
            return 0;
        }

        catch(Exception ex)
        {
            setErrorText(ex.getMessage());
            setRC(-1);
            // Errors from resolving and from chmod share this path, and the error text is the
            // exception's message.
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
