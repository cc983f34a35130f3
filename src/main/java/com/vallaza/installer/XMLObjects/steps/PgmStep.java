/*
 * Runs an external program, locally or on a remote host, by delegating to a new PgmProcessor on
 * each execution. The dest and password attributes both create the shared RemoteHostConnectInfo on
 * first use, so whichever arrives first creates it and the other fills the same object. If neither
 * is given, connectInfo stays null. Execute copies the processor's error text and RC onto the step
 * only when the call returns a nonzero state.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.installer.processors.PgmProcessor;
import com.vallaza.installer.processors.helpers.RemoteHostConnectInfo;

public class PgmStep extends Step
{
    /**
     * Set from the console attribute, which is on only for "yes" in any letter case.
     */
    private boolean bConsole = false;


    private String istrName;
    private String istrArgs;
    private RemoteHostConnectInfo connectInfo = null;


    /**
     * The position of each name matches the case number in setAttribute.
     */
    private static final String[] iStepAttrs = {"name", "args", "description", "onfail", "condition", "console", "errtext", "dest",
    											"password"};

    public void setAttribute(int iiNum, String lstrValue)
    {
        switch (iiNum)
        {
            case 0:
                    setName(lstrValue);
                    break;
            case 1:
                    setArgs(lstrValue);
                    break;
            case 2:
                    setDescription(lstrValue);
                    break;
            case 3:
                    setOnFailCode(TranslateOnFailCode(lstrValue));
                    break;
            case 4:
                    setCondition(lstrValue);
                    break;
            case 5:
                    setConsole((lstrValue.compareToIgnoreCase("yes") == 0));
                    break;
            case 6:
                    setManifestErrorText(lstrValue);
                    break;
            case 7:
	                setRemoteInfo(lstrValue);
	                break;
	        case 8:
                    setPassword(lstrValue);
                    break;

        }
    }

    public String[] getValidAttributes()
    {
        return iStepAttrs;
    }

    public boolean isComplete()
    {

    	// The program name is always required; user and host are checked only when remote
    	// connection info was created.
    	boolean bRemoteOk = true;

       	// Validate the remote connection info
       	if (connectInfo != null)
       	{
            String param = connectInfo.getUser();
            if ((param == null) || (param.length() <= 0))
                bRemoteOk = false;

            param = connectInfo.getHost();
            if ((param == null) || (param.length() <= 0))
                bRemoteOk = false;

       	}

        // Validate the source's existence
        if ((istrName == null) || (istrName.length() <= 0))
            bRemoteOk = false;

        return bRemoteOk;
    }



    public void setName(String lstrValue)
    {
        istrName = lstrValue;
    }

    public void setArgs(String lstrValue)
    {
        istrArgs = lstrValue;
    }

    public void setConsole(boolean bConsole)
    {
        this.bConsole = bConsole;
    }
    
    public void setRemoteInfo(String remoteInfo)
	{
		// Created lazily so that dest and password can arrive in either order.
		if (connectInfo == null)
		{
			connectInfo = new RemoteHostConnectInfo();
		}
		
		connectInfo.parseConnectString(remoteInfo);
	}
	
	public void setPassword(String lstrValue)
	{
		if (connectInfo == null)
		{
			connectInfo = new RemoteHostConnectInfo();
		}
		
		connectInfo.setPassword(lstrValue);
	}

	public String reportConfig() {return null;}

	public int Execute(String lstrPayloadDir)
	{
		
		PgmProcessor proc = new PgmProcessor(iobjManifest);	
		int state = proc.callPgm(istrName, istrArgs, connectInfo, bConsole);
		// On success the step's RC and error text are left untouched, and the processor's state is
		// returned unchanged.
		if (state != 0)
		{
			setErrorText(proc.getErrorTextt());
			setRC(proc.getRC());
		}	
		return state;
	}
	
	public void ProcessData(String lstrData){}
    public static String getVersion() throws Exception { return("9"); }
}
