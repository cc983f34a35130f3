package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.NameResolver;

import java.io.File;

/**
 * Requirement for file existence prior to installation
 */
public class FileReq extends InstReq {
    /** allowed attributes */
    private static final String[] iReqAttrs =
    { "name", "condition" };

    /** file name */
    private String istrName = null;

    @Override
    public void setAttribute (int iiNum, String lstrValue) {
        // Attribute indexes follow iReqAttrs: 0 is "name" and 1 is "condition". Any other index
        // is ignored.
        switch (iiNum) {
        /** name attribute */
        case 0:
            setName(lstrValue);
            break;
            
        case 1:
            setCondition(lstrValue);
            break;

        default:
            break;
        }
    }

    @Override
    public String[] getValidAttributes() {
        return iReqAttrs;
    }

    /**
     * Only the file name is mandatory. The condition may be absent.
     */
    public boolean isComplete () {
        return (istrName != null && istrName.length() > 0);
    }

    /**
     * Sets name of the required file
     * @param lstrValue
     */
    public void setName (String lstrValue) {
        istrName = lstrValue;
    };

    public int Validate (String lstrPayloadDir) {
        AMLogging log = AMLogManager.getLogger("Installer");
        File lobjFile = null;
        
        try {
            log.info("FileReq: Validating: " + istrName + " File");
            NameResolver nr = this.pkgManifest.getNameResolver();
            // The resolved name replaces the stored one, so the error text and any later call
            // start from the resolved path.
            istrName = nr.Resolve(istrName);
            lobjFile = new File(istrName);
            
            // A directory at the path does not satisfy the requirement. It must be a regular file.
            if (lobjFile.exists() && lobjFile.isFile()) {
                return REQ_VALIDATE_OK;
            }
        }
        catch (Exception ex) {
            // An exception falls through to the same failure result and error text as a missing
            // file.
            log.error("FileReq: Exception thrown: msg=" + ex.getMessage());
        }
        
        setErrorText("Required File (" + istrName +
                ") does not exist.");
        
        return REQ_VALIDATE_FAILED;
    }
    /**
     * No datafile required for this requirement
     */
    public void ProcessData (String lstrData) {
        // Nothing to process;
    }

    public static String getVersion () throws Exception {
        return "7";
    }

}
