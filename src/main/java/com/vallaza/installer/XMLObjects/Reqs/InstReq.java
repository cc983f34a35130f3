package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.InstXMLObject;
import com.vallaza.installer.processors.ConditionEval;

/**
 * abstract class for all installer requirements
 */
public abstract class InstReq extends InstXMLObject {
    /**
     * No error result from validation
     */
    public static final int REQ_VALIDATE_OK = 0;

    /**
     * Error result from validation
     */
    public static final int REQ_VALIDATE_FAILED = 0xffff;
    
    /**
     * Greater than check
     */
    public static final int REQ_VALIDATE_GT = 0x0001;
    
    /**
     * Greater than or equals check
     */
    public static final int REQ_VALIDATE_GE = 0x0002;
 
    /**
     * Less than check
     */
    public static final int REQ_VALIDATE_LT = 0x0004;
   
    /**
     * Less than or equals check
     */
    public static final int REQ_VALIDATE_LE = 0x0008;
    
    /**
     * stores requirement error text when an error occurrs
     */
    private String istrErrorText = null;
    
    /**
     * stores condition (if any)
     */
    private String istrCondition = null;
    
    /**
     * this instance of the manifest
     */
    protected Manifest pkgManifest;

    /**
     * performs validation of requirement. Classes implementing this
     * interface need to override this abstract method to perform their 
     * requirement specific function.
     * @param lstrPayloadDir base directory for install.jar that requirement
     * can use if needed.
     * @return return code indicating success or failure of requirement
     */
    public abstract int Validate (String lstrPayloadDir);

    /**
     * pkgManifest is set here, and evaluateCondition and most subclass Validate methods use it. A
     * requirement must therefore be added to the list before it is validated.
     */
    public void addToList () {
        this.pkgManifest = Manifest.getInstance();
        this.pkgManifest.addRequirement(this);
    }

    /**
     * Sets error text
     * @param lstrErrorText
     */
    protected void setErrorText (String lstrErrorText) {
    	// Each call logs the text at error level as well as storing it. A later call replaces the
    	// stored text.
    	AMLogging log = AMLogManager.getLogger("Installer");
    	log.error(lstrErrorText);

        this.istrErrorText = lstrErrorText;
    }

    /**
     * Returns error text set from requirement validation
     * @return error text
     */
    public String getErrorText () {
        return this.istrErrorText;
    }

   
    
    @Override
    public String toString() {
        // Reports the concrete subclass name, e.g.
        // com.vallaza.installer.XMLObjects.Reqs.FileReq, not the requirement's settings.
        return this.getClass().getName();
    }
    
    /**
     * Sets conditional expression string for evaluation
     * if expression is false, requirement is not validated
     * @param lstrCondition
     */
    public void setCondition (String lstrCondition) {
        istrCondition = lstrCondition;
    }
    
    /**
     * returns condition set for this requirement
     * @return condition string
     */
    public String getCondition () {
        return istrCondition;
    }

    /**
     * Returns result of evaluation of condition expression
     * @return true if evaluation returns true, or if no condition exists,
     * false otherwise (also when the condition cannot be parsed).
     */
    public boolean evaluateCondition () {
        if (istrCondition == null || istrCondition.length() == 0) {
            return true;
        }

        // The evaluator is built per call from pkgManifest, so a condition sees the manifest state
        // at the time it is evaluated.
        ConditionEval condProcessor = new ConditionEval(this.pkgManifest);
        boolean bRV = false;

        if (condProcessor.parseCondition(istrCondition)) {
            bRV = condProcessor.evaluateCondition();
        }

        return bRV;
    }
}
