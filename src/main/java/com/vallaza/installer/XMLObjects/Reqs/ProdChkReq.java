package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.processors.Registrar;
import com.vallaza.installer.util.LogicalOps;

/**
 * Requirement testing for previous installation of a pre-requisite product
 */
public class ProdChkReq extends InstReq {
    /** allowed attributes */
    private static final String[] iPageAttrs = {  "resource", "product", "release", 
        "op", "patchlevel", "installschema", "condition", "alias"};

    /**
     * Stays 0 when no op attribute is given, which makes statuses 4, 16 and 32 below fail.
     */
    private int op = 0;

    private String istrResource = null;
    private String istrProduct = null;
    private String istrReleaseNumber = null;
    private String istrPatchLevel = null;
    private String istrSchema = null;
    private String istrAlias = null;


    @Override
    public void setAttribute (int iiNum, String lstrValue) {
        // Indexes follow iPageAttrs. "alias" comes last at 7, after "condition" at 6.
        switch (iiNum) {
        case 0:
            setResource(lstrValue);
            break;

        case 1:
            setProduct(lstrValue);
            break;
            
        case 2:
            setRelease(lstrValue);
            break;

        case 3:
            setOp(lstrValue);
            break;
            
        case 4:
            setPatchLevel(lstrValue);
            break;

        case 5:
            setInstallSchema(lstrValue);
            break;
            
        case 6:
            setCondition(lstrValue);
            break;

        case 7:
            setAlias(lstrValue);
            break;

        default:
            break;
        }
    }

    @Override
    public String[] getValidAttributes() {
        return iPageAttrs;
    }

    /**
     * Always complete, because every attribute is optional here. Unset values reach
     * getRegistrationInfo as null.
     */
    public boolean isComplete () {
        return true;
        
    }

    /**
     * Sets name of resource/database
     * @param lstrValue
     */
    public void setResource (String lstrValue) {
        istrResource = lstrValue;
    }

    /**
     * Sets Release Number
     * @param lstrRelNum Release number
     */
    public void setRelease (String lstrRelNum) {
    	// A value that fails the pattern is dropped, and the earlier release, or null, stays.
    	if (lstrRelNum.matches("[0-9.]*")) {
    		this.istrReleaseNumber = lstrRelNum;
    	}
    }

    /**
     * Sets Product Name
     * @param lstrProduct Product name
     */
    public void setProduct (String lstrProduct) {
        this.istrProduct = lstrProduct;
    }
    
    /**
     * Sets Comparison operator
     * @param lstrReq
     */
    public void setOp (String lstrReq) {
        this.op = LogicalOps.getOpCode(lstrReq);
    }

    /**
     * sets patch level for product comparison
     * @param lstrPatch patch to compare against
     */
    public void setPatchLevel (String lstrPatch) {
        // As with release, a patch level that fails the pattern is dropped.
        if (lstrPatch.matches("[0-9.]*")) {
            istrPatchLevel = lstrPatch;
        }
    }

    /**
     * set Schema name for AMHOME
     * @param lstrValue schema owner name for AMHOME
     */
    public void setInstallSchema (String lstrValue) {
        istrSchema = lstrValue;
    }

    /**
     * sets alias for component (if applicable)
     * @param lstrValue alias for component
     */
    public void setAlias (String lstrValue) {
        istrAlias = lstrValue;
    }

    /**
     * Returns name of AMHOME schema owner (if set in the XML package)
     * @return schema name
     */
    public String getInstallSchema () {
        return istrSchema;
    }

    /**
     * Checks the registration state of the product against the comparison operator.
     */
    public int Validate (String lstrPayloadDir) {
        AMLogging log = AMLogManager.getLogger("Installer");
        String errText = null;
        
        log.info("ProdChkReq: Validating: " + istrProduct + " Component");

        Registrar lobjProdReg = new Registrar(pkgManifest);
        
        // The returned status picks the branch below. Only the listed statuses are recognised.
        int lintProdStat = lobjProdReg.getRegistrationInfo(istrResource, istrSchema,
                istrProduct, istrAlias, istrReleaseNumber, istrPatchLevel);

        // operator codes from LogicalOps: 1 eq, 2 ne, 3 lt, 4 le, 5 gt, 6 ge
        switch (lintProdStat) {
        case 1: // registration infrastructure not found
            errText = new String("Internal Registrar error: " +
            		                 " Unable to locate component registration infrastructure.\n" +
            		                 "AMHOME schema name specified may be incorrect");
            
            setErrorText(errText);
            // Failures here return -1, not REQ_VALIDATE_FAILED.
            return -1;

        case 2: // product not installed
            errText = new String("Required Examplesoft Product not installed");
            setErrorText(errText);
            return -1;

        case 4: // product already installed
            // An existing installation passes only for ge, le or eq.
            if  ((op == 6) || (op == 4) ||
                            ( op == 1)) {
                return REQ_VALIDATE_OK;
            }
            setErrorText(istrProduct + " component already installed.");
            return -1;

        case 16:
            // Status 16 passes only for lt, le or ne.
            if  ((op == 3) || (op == 4) ||
                            ( op == 2)) {
                return REQ_VALIDATE_OK;
            }
            
            errText = new String("This installation requires version " + istrReleaseNumber +
            		                     " of the " + istrProduct + " component.  " +
            		                     "Please contact Examplesoft Product support");
            setErrorText(errText);
            return -1;

        case 32:
            // Status 32 passes only for ge, gt or ne.
            if  ((op == 6) || (op == 5) ||
                            ( op == 2)) {
                return REQ_VALIDATE_OK;
            }

            setErrorText("This installation requires version " + istrReleaseNumber +
                    " of the " + istrProduct + " component.  " +
                    "Please contact Examplesoft Product support");
            return -1;

        case 256: // product not defined in repository
            setErrorText("Required Examplesoft Product not defined in AMHOME repository.");
            return -1;

        case 512:
            // Status 512 passes whatever op is.
            return REQ_VALIDATE_OK;

        case 4096: // database error
            errText = new String("Database error occurred, while retrieving product information.");
            setErrorText(errText);
            return -1;

        default:
            // An unlisted status fails with -1 and sets no error text, so getErrorText keeps any
            // earlier text.
            return -1;
        }
    }

    /**
     * Not used for this requirement.
     */
    public void ProcessData (String lstrData) {
        // Nothing to process; no file required
    }

    public static String getVersion () throws Exception {
        return "11";
    }
}
