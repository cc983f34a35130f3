/*
 * Requirement that a named directory exists: Validate resolves the name through the manifest's
 * NameResolver and passes with 0 only when the path exists and is a directory; otherwise it sets
 * error text and returns 65535.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.NameResolver;

import java.io.File;

public class DirReq extends InstReq
{

    /**
     * Order matches the setAttribute cases.
     */
    private  static final String[] iReqAttrs =
    {
        "name", "condition"
    };

    private String istrName    = null;

    public void setAttribute(int iiNum, String lstrValue)
    {
        switch (iiNum)
        {
        case 0: setName (lstrValue); break;
        case 1: setCondition(lstrValue); break;
        }
    }

    public String[] getValidAttributes()
    {
        return iReqAttrs;
    }
    public boolean isComplete()
    {
        // Complete only with a non-empty name.
        return istrName != null && istrName.length() > 0;
    }
    public void setName(String lstrValue)
    {
        istrName = lstrValue;
    }
    public int Validate(String lstrPayloadDir) {
		AMLogging log = AMLogManager.getLogger("Installer");
		File lobjFile = null;
		try {
			log.info("DirReq: Validating: " + istrName  + " Directory");
			NameResolver nr = pkgManifest.getNameResolver();
			// Overwrites istrName with the resolved value, so the error text shows the resolved
			// path and a second Validate resolves it again.
			istrName = nr.Resolve(istrName);
			lobjFile = new File(istrName);
			if (lobjFile.exists() && lobjFile.isDirectory() ) {
				return 0;
			}
		}
		catch (Exception ex)
		{
			// An exception falls through to the same not-found result.
			log.error("DirReq: Exception thrown: msg=" + ex.getMessage());
		}
    	String errText = "Required Directory (" + istrName + ") does not exist.";
    	setErrorText(errText);
    	return 65535;
    }
    public void ProcessData(String lstrData)
    {
    }
	public static String getVersion() throws Exception
	{
		return "7";
	}
}
