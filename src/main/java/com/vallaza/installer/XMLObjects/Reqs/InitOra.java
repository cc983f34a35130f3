package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.db.OracleParams;
import com.vallaza.installer.util.LogicalOps;

/**
 * Class to hold Oracle init.ora parameter comparison requirement
 */
public class InitOra extends InstReq {

    /** allowed attributes */
    private static final String[] iDBAttrs =
    { 
        "resource", "param", "op", "value", "condition"
    };

    /** connection name component */
    private String resource, param;
    private int op;
    private String value;

    @Override
    public void setAttribute (int iiNum, String lstrValue) {
        // Indexes follow the order of iDBAttrs, so keep the two in step when adding attributes.
        switch (iiNum) {
        /** resource attribute */
        case 0:
            setResource(lstrValue);
            break;
            
        /** param attribute */
        case 1:
            setParam(lstrValue);
            break;
            
        /** op attribute */
        case 2:
            setOp(lstrValue);
            break;
            
        /** value attribute */
        case 3:
            setValue(lstrValue);
            break;
            
        case 4:
            setCondition(lstrValue);
            break;

        default:
            break;
        }
    }

    @Override
    public String[] getValidAttributes() {
        return iDBAttrs;
    }

    public boolean isComplete () {
        // op stays 0 until setOp stores a nonzero code, and a zero code leaves the requirement
        // incomplete. Resource, param, op and value must all be set and non-empty.
        return (resource != null && resource.length() > 0 &&
                param != null && param.length() > 0 &&
                op != 0 &&
                value != null && value.length() > 0);
    }

    /**
     * Sets name of resource/database
     * @param lstrValue
     */
    public void setResource (String lstrValue) {
        resource = lstrValue;
    };

    /**
     * Sets Oracle init.ora parameter name
     * @param lstrValue parameter name
     */
    public void setParam (String lstrValue) {
    	param = lstrValue;
    };

    /**
     * Set operator for evaluation
     * @param lstrValue operator as string (ne,eq,le,lt,ge,gt)
     */
    public void setOp (String lstrValue) {
        op = LogicalOps.getOpCode(lstrValue);
    }

    /**
     * Sets value to compare
     * @param lstrValue value to compare with
     */
    public void setValue (String lstrValue) {
    	value = lstrValue;
    }

    public int Validate(String lstrPayloadDir) {
        AMLogging log = AMLogManager.getLogger("Installer");

        try {
            log.info("InitOra: Validating: " + param + " init.ora parameter");
            NameResolver nr = this.pkgManifest.getNameResolver();
            // The expected value may hold names for the NameResolver, so it is resolved before
            // comparing. param and resource are used as given.
            String currValue = nr.Resolve(value);
            OracleParams oraParm = new OracleParams(pkgManifest, resource);
            // op decides how the database value must relate to currValue. A false result becomes
            // the failure text below.
            boolean bRet = oraParm.compareValue(param, op, currValue);
            
            if (bRet) {
                return REQ_VALIDATE_OK;
            }
            
            // The message shows the resolved expected value, not the raw attribute.
            String errText = new String(
                    "Comparison of " + param + " init.ora parameter failed.\n" +
                    "Value is not " + LogicalOps.getOpCodeText(op) +
                    " " + nr.Resolve(this.value));
            
            setErrorText(errText);
        }
        catch (Exception ex) {
            // An exception is logged and its message is stored as the error text.
            log.error("InitOra: Exception thrown: msg=" + ex.getMessage());
            setErrorText("Validation of " + param + " init.ora parameter failed: " + ex.getMessage());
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
