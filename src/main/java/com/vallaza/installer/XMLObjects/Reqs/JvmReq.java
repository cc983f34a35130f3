/*
 * Checks that the running JVM's release meets a required release number. setRelease filters the
 * release attribute and isComplete demands that it be non-empty. Validate then compares the system
 * Java version against it with AMTypeUtil.releaseCompare and returns REQ_VALIDATE_OK, or
 * REQ_VALIDATE_FAILED after storing error text.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.amplatform.util.AMTypeUtil;

/**
 * Requirement testing the release of the installed JVM
 */
public class JvmReq extends InstReq {
    /** allowed attributes */
    private static final String[] iReqAttrs = {  "release", "condition" };

    /**
     * Stays null when the release attribute is missing or rejected by setRelease, and isComplete
     * then returns false.
     */
    private String istrReleaseNumber = null;
 
    @Override
    public void setAttribute (int iiNum, String lstrValue) {
        switch (iiNum) {
        case 0:
            setRelease(lstrValue);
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

    public boolean isComplete () {
        return (istrReleaseNumber != null && istrReleaseNumber.length() > 0);
    }

    /**
     * Sets Release Number
     * @param lstrRelNum Release number
     */
    public void setRelease (String lstrRelNum) {
    	// Accepts only digit groups separated by single dots, such as "1.8" or "11.0.2", or the
    	// empty string; other text such as "1.8+" is ignored and the previous value is kept.
    	if (lstrRelNum.matches("([0-9]+(\\.[0-9]+)*)?")) {
    		this.istrReleaseNumber = lstrRelNum;
    	}
    };

    /**
     * Checks that the installed JVM release is at least the required one.
     * @return validation status
     */
    public int Validate (String lstrPayloadDir) {
        String lstrErrorMsg = "JVM Version Error.\nRelease " + this.istrReleaseNumber +
                              " required.\n" +
                              "System has release " + AMSysProperties.getJavaVersion() +
                              " installed";

        AMLogging log = AMLogManager.getLogger("Installer");
        String lstrSysJvm = AMSysProperties.getJavaVersion().replace('_','.');
        
        try {
            log.info("JvmReq: Validating: JVM Release");
            
            // Passes when releaseCompare, given the system release first and the required release
            // second, returns zero or more.
            boolean bValue = (AMTypeUtil.releaseCompare(lstrSysJvm,this.istrReleaseNumber) >= 0);
            
            if (bValue) {
                return REQ_VALIDATE_OK;
            }
            setErrorText(lstrErrorMsg);
        }
        catch (Exception ex) {
            String errText = new String("JvmReq: Exception raised while trying to determine " +
                                        "JVM release installed.\nUnable to continue.");
            setErrorText(errText);
        }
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
