package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.installer.XML.NameResolver;

/**
 * A step that resolves its name through the manifest's name resolver and stores the result in the
 * manifest variable named by "variable".
 */
public class FuncStep extends Step
{
	private String                    istrName = null;
	private String                    istrVariableName = null;
	private static final String[]     iStepAttrs = {"name", "description", "variable", "onfail", "condition", "errtext"};

    /**
     * Each index is a position in iStepAttrs, so the switch and the array must keep the same
     * order; an index outside 0-5 is ignored.
     */
    public void setAttribute(int iiNum, String lstrValue)
    {
        switch (iiNum)
        {
            case 0:
                    setName(lstrValue);
                    break;
            case 1:
                    setDescription(lstrValue);
                    break;
            case 2:
                    setVariableName(lstrValue);
                    break;
            case 3:
                    setOnFailCode(TranslateOnFailCode(lstrValue));
                    break;
            case 4:
                    setCondition(lstrValue);
                    break;
            case 5:
                    setManifestErrorText(lstrValue);
                    break;
        }
    }

    public String[] getValidAttributes()
    {
        return iStepAttrs;
    }

	/**
	 * Function         : isComplete
	 *
	 * Description      : A Step Element is considered complete
	 *                  : when essential fields are populated.
	 *
	 * Notes            : None
	 *
	 * Parameters       :
	 *
	 * Calls to         :
	 *
	 * Return           : true, the step element is complete
	 *                  : false, the step element is not complete
	 */

	public boolean isComplete()
	{

		// Validate the source's existence
		if ((istrName == null) || (istrName.length() <= 0))
			return false;

		// Validate the variable name's existence
		if ((istrVariableName == null) || (istrVariableName.length() <= 0))
			return false;

		// Both the expression to resolve and the target variable name must be non-empty before the
		// step can run.
		return true;

	}

	/*-- Access Methods --*/

	/**
	 * Function        : getName
	 *
	 * Description     : This function returns the Step Element's
	 *				   : Source member.
	 *
	 * Notes           :
	 *
	 * Parameters      :
	 *
	 * Calls to        :
	 *
	 * Returns         : the Step Element's Source String
	 */
	public String getName() {
		return istrName;
	}

	/**
	 * Function        : setName
	 *
	 * Description     : This function updates the Step Element's
	 *				   : Source member.
	 *
	 * Notes           :
	 *
	 * Parameters      : Value = Source string
	 *
	 * Calls to        :
	 *
	 * Returns         : None
	 */
	public void setName(String Value) {
		istrName = Value;
	}
	
	public void setVariableName(String Value)
	{
		istrVariableName = Value;
	}
	
	public String getVariableName()
	{
		return istrVariableName;
	}

	public String reportConfig() {return null;}

	public int Execute(String lstrPayloadDir)
	{
		// Any failure, in resolution or in the variable update, returns 1 with RC and error text
		// set.
		int lintMethodRetVal = 0;
		
		try {
			NameResolver nr = iobjManifest.getNameResolver();
			String istrReturnValue = nr.Resolve(istrName);
			iobjManifest.updateVariable(getVariableName(), istrReturnValue);			
		} catch (Exception ex) {
			setRC(1);
			setErrorText("Exception caught processing step.  Error Text = " + ex.toString());
			lintMethodRetVal = 1;
		}
		
		return lintMethodRetVal;
	}

	public void ProcessData(String lstrData){}
	public static String getVersion() throws Exception { return("5"); }
}
