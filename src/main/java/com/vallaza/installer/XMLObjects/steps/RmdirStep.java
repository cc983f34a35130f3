package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;

/**
 * A step that deletes the directory given by its resolved name.
 */
public class RmdirStep extends Step
{
	private String                    istrName = null;
	private static final String[]     iStepAttrs = {"name", "description", "onfail", "condition", "errtext"};

    /**
     * Each index is a position in iStepAttrs, so the switch and the array must keep the same
     * order.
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
                    setOnFailCode(TranslateOnFailCode(lstrValue));
                    break;
            case 3:
                    setCondition(lstrValue);
                    break;
            case 4:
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

	public String reportConfig() {return null;}

	public int Execute(String lstrPayloadDir)
	{
		try {
			NameResolver nr = iobjManifest.getNameResolver();

			// The resolved path overwrites istrName. A later Execute therefore resolves the
			// already resolved value.
			istrName = nr.Resolve(istrName);

			// A false result gives RC -1 with fixed text. An exception also gives RC -1, but with
			// its own message as the error text.
			if (!AMIoHelper.delDir(istrName))
			{
				setErrorText("Rmdir Step: Unable to delete directory");
                setRC(-1);
                return -1;
			}

			return 0;

		} catch (Exception ex) {
			setErrorText(ex.getMessage());
			setRC(-1);
			return -1;
		}
	}

	public void ProcessData(String lstrData){}
	public static String getVersion() throws Exception { return("3"); }
}
