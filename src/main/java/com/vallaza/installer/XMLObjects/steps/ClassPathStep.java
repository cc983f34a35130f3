/*
 * A manifest step that adds a resolved path to the runtime class path. The work happens during
 * isComplete: after checking that a name was given, it resolves the name through the Manifest
 * singleton's NameResolver. It then calls AMRuntimeEnv.addToClassPath unless isOnClassPath already
 * reports the path. Execute itself only returns 0.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMRuntimeEnv;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;

/**
 *
 * classPath step contains configuration for classPath step.
 */
public class  ClassPathStep extends Step
{
    private String              istrName = null;    
    private static final String[] iStepAttrs = {
    	"name",
    	"description",
    	"onfail",
    	"condition",
    	"errtext"
    };

    // public API

    @Override
    public void setAttribute(int iiNum, String lstrValue) {
        switch(iiNum) {

        case 0: setName(lstrValue); break;
        case 1: setDescription(lstrValue); break;
        case 2: setOnFailCode(TranslateOnFailCode(lstrValue)); break;
        case 3: setCondition(lstrValue); break;
        case 4: setManifestErrorText(lstrValue); break;
        }
    }
	
    @Override
    public String[] getValidAttributes() {
    	return(iStepAttrs);
    	}
    	
    @Override
    public boolean isComplete()
    {
        // A null or empty name fails validation before any resolving.
        if (istrName == null || istrName.length() <= 0) { return false; }
        try
	{
		Manifest manifest = Manifest.getInstance();
		NameResolver r = manifest.getNameResolver();
		// The resolved path replaces the stored name, so getName afterwards returns the resolved
		// form.
		istrName = r.Resolve(istrName);

		// just add if it isn't already on the classpath
		if (!AMRuntimeEnv.isOnClassPath(istrName))
		{
			AMRuntimeEnv.addToClassPath(istrName);
		}
	}
	catch (Exception ex)
	{
		// Any exception from resolving or from class path access becomes a failed completeness
		// check rather than an error text.
		return(false);
	}
        return true;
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
        return 0;
    }
    
    @Override
    public void ProcessData(String lstrData)
    {
    }
    
	@SuppressWarnings( "unused" )
	public static String getVersion() throws Exception
	{
		return ("6");
	}
}
