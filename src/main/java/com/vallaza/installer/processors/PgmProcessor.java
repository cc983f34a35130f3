package com.vallaza.installer.processors;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.amplatform.util.AMOsExecute;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.processors.helpers.RemoteHostConnectInfo;
import com.vallaza.installer.scp.ScpTransfer;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class PgmProcessor {

    private Manifest iobjManifest = null; 
    private String		istrErrText;
    private int			rc;

    
    public PgmProcessor(Manifest cManifest)
    {
        iobjManifest = cManifest;
    }

    /*
    ** FUNCTION:	callRemotePgm
    **
    ** INPUTS:
    **		String istrName
    **			Name of program to be executed
    **		String istrArgs
    **			Arguments for this method.
    **		RemoteHostConnectInfo connectInfo
    **			User, password and host of the remote machine.
    **		boolean bConsole
    **			Passed on to the remote execution.
    **   
    ** RETURNS:
    **          SUCCESS - int representing the return code of the pgm called.
    **          FAILURE - int representing the return code (-1) of the pgm called.
    */
    private int callRemotePgm(String istrName,
    			 String istrArgs,
    			 RemoteHostConnectInfo connectInfo,
    			 boolean bConsole)
    {
        ScpTransfer		remoteExec = null;	
        AMLogging log = AMLogManager.createLogger("Installer");
		
		String			password = null;
		try {
			NameResolver	nr = iobjManifest.getNameResolver();

			password = connectInfo.getPassword();
			// The password is resolved only when present; user and host are always resolved.
			if (password != null)
				password = nr.Resolve(password);
			remoteExec = new ScpTransfer(nr.Resolve(connectInfo.getUser()),
						     password,
			 			     nr.Resolve(connectInfo.getHost()));
			remoteExec.connect();
			try {
				// Determine the command to execute.
				if (istrArgs != null && istrArgs.length() > 0) {
					istrArgs = nr.Resolve(istrArgs);
				}
				return(remoteExec.rexec(nr.Resolve(istrName), istrArgs,
							bConsole));
			} finally {
				// The session is closed whether the program ran or not.
				remoteExec.disconnect();
			}
		} catch (Exception e) {
	    	// Only failures record error text and a return code. A success leaves getRC() and the
	    	// error text as they were.
	    	log.error(e.getMessage());
    		setErrorText(e.getMessage());
    		setRC(-1);
		}
		return(-1);
    }

    /*
    ** FUNCTION:	callPgm
    **
    ** INPUTS:
    **		String istrName
    **			Name of program to be executed
    **		String istrArgs
    **			Arguments for this method.
    **		RemoteHostConnectInfo connectInfo
    **			Remote host to run the program on, or null to run it locally.
    **		boolean bConsole
    **			Passed on to the program execution.
    **   
    ** RETURNS:
    **          SUCCESS - int representing the return code of the pgm called.
    **          FAILURE - int representing the return code (-1) of the pgm called.
    **
    */

    
    public int callPgm(String istrName, String istrArgs, 
    		   RemoteHostConnectInfo connectInfo, boolean bConsole)
    {	
        AMLogging log = AMLogManager.createLogger("Installer");
        NameResolver nr = iobjManifest.getNameResolver();
		String[] program1 = null;
		String[] response1 = new String[2];
            
			int		state = 0;
			log.debug("PgmProcessor: Calling:" + istrName);
        
        //First determine the method of call.
        //  Attempt to process the remote request.
        if (connectInfo != null) {
        	// A remote host takes precedence; the local path below runs only without one.
        	return(callRemotePgm(istrName, istrArgs, connectInfo,
        			     bConsole));
        }

        if (connectInfo == null) {
        	// Build the argument list and execute the program directly.
        	try {
            	ArrayList args = new ArrayList();
            	args.add(nr.Resolve(istrName));
                if (istrArgs != null && istrArgs.length() > 0) {
                	// Space, comma and quote come back as tokens. Outside quotes, a space or comma
                	// ends an argument; inside quotes they are kept, as are the quotes themselves.
                	// For example, a "b c",d gives a, "b c" and d.
                	StringTokenizer parsedArgs = new StringTokenizer(istrArgs, " ,\"",true);
                    String parmValue = "";
                    String token 	 = null;
                    boolean bQuoteStart = false;
                    int len 		 =  parsedArgs.countTokens();
                    for(int i = 1; i<= len;i++){
                    	token = parsedArgs.nextToken();
                        // On the last token the condition appends it to parmValue as a side effect
                        // and then fails. The else branch then flushes the final argument.
                        if( (!token.matches("^[ ,]$") || bQuoteStart) && !(len == i && ((parmValue += token) != null)) ) {                           
                        	parmValue += token;
							if(token.equals("\"")){
								if(!bQuoteStart) bQuoteStart = true;
								else bQuoteStart = false;
							}
                        } else {
							// Each argument is resolved on its own. Empty results are dropped, so
							// repeated delimiters add no empty arguments.
							token = nr.Resolve(parmValue);
                        	if(token != null && token.length() > 0){
								log.debug("PgmProcessor: Parameter: " + token);
                        		args.add(token);
							}
                       		parmValue = "";
                        }
                    }
                    log.debug("PgmProcessor: " + args.size() + " arguments to program");
				}
				program1 = (String[]) args.toArray(new String[args.size()]);
				// A failed check only warns; execution is still attempted.
				if(!AMIoHelper.checkFileExists(program1[0])){
					log.warn("PgmProcessor: **** WARNING **** Check for program failed.  Read priviledges may not be set.  Attempting to execute pgm.");
				}
			} catch (Exception error) {
				setErrorText("PgmProcessor: Argument error.  Unable to process.");
				setRC(-1);
				return -1;
			}
			AMOsExecute fe = new AMOsExecute();
			state = fe.executeCommand(program1, response1, bConsole);
			if(response1[0].length() > 0)
				log.info(response1[0]);
			// A non-zero exit code is stored as the return code and also returned.
			if(state != 0){
				setErrorText("PgmProcessor: Error returned from external program.\n" + "return code=" + state);
				setRC(state);
			}
		}
       
        return(state);
    }

    /*
    	Set the error message
    */
    private void setErrorText(String istrErrText)
    {
            this.istrErrText = istrErrText;
    }

    /*
    	Return the error message
    */
    public String getErrorTextt()
    {
            // Null until a failure has recorded text.
            return(this.istrErrText);
    }
    
    private void setRC(int rc){
    	this.rc = rc;
    }
    
    public int getRC(){
    	return rc;
    }
    
    private String getClassName()
    {
        return this.getClass().getName();
    }

    /*
    **  FUNCTION:	getVersion
    **
    **  INPUTS:	
    **		None.	
    **
    **  RETURNS:
    **		String - the version number of this class.
    */
    public static String getVersion() throws Exception
    {
        return "8";
    }
}
