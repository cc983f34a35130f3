/*
 * Copies files over SCP between the local machine and a remote host. Either the file or the dest
 * attribute may carry a user@host:path form, and the first one parsed sets the user and node. When
 * the source is remote, the file is downloaded with recvFile. Otherwise the local source, a single
 * file or the filtered contents of a directory, is uploaded file by file. Execute overwrites
 * istrSrc, istrDest and istrPswd with their resolved values.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.scp.ScpTransfer;

public class ScpStep extends Step
{
    /**
     * Upload is the default; Execute clears this when the source turns out to name the remote
     * host.
     */
    private boolean bCopyToRemote = true;
    private String istrSrc;
    private String istrDest;
    private String istrUser;
    private String istrNode;
    private String istrPswd;
    private String istrFileFilter;

    private static final String[] iStepAttrs = {"file", "dest", "password", "description", "onfail", "condition", "errtext",
                                                "filter"};

    public void setAttribute(int iiNum, String lstrValue)
    {
        switch (iiNum)
        {
            case 0:
                    setFile(lstrValue);
                    break;
            case 1:
                    setDestination(lstrValue);
                    break;
            case 2:
                    setPassword(lstrValue);
                    break;
            case 3:
                    setDescription(lstrValue);
                    break;
            case 4:
                    setOnFailCode(TranslateOnFailCode(lstrValue));
                    break;
            case 5:
                    setCondition(lstrValue);
                    break;
            case 6:
                    setManifestErrorText(lstrValue);
                    break;
            case 7:
                    setFilter(lstrValue);
                    break;
        }
    }

    public String[] getValidAttributes()
    {
        return iStepAttrs;
    }

    public boolean isComplete()
    {
        // Validate the sources existence
        if ((istrSrc == null) || (istrSrc.length() <= 0))
            return false;

        if ((istrDest == null) || (istrDest.length() <= 0))
            return false;

        return true;

    }

    public void setPassword(String lstrValue)
    {
        istrPswd = lstrValue;
    }

    /**
     * Parses only while user and node are both unset. Once either is set it returns null, which is
     * why Execute resolves dest directly after a remote source.
     */
    private String parseRemoteNodeDetails(String lstrValue)
    {
        AMLogging log = AMLogManager.getLogger("Installer");

        if ((istrUser == null) && (istrNode == null)) {

            // A null value passes through without resolution.
            if (lstrValue == null)
                return lstrValue;

            try {
                NameResolver nr = iobjManifest.getNameResolver();
                lstrValue = nr.Resolve(lstrValue);
            } catch (Exception ex) {
                    log.error("Scp: "+ ex.getMessage());
                    // A resolution failure is logged and yields null, which Execute then turns
                    // into an invalid-definition error.
                    return null;
            }

            // Example: "bob@host1:/tmp/a" gives user "bob", node "host1" and returns "/tmp/a". The
            // split uses the first '@' and the first ':' after it. A value with '@' but no ':'
            // throws, and Execute catches that as a -1 failure.
            if ((lstrValue != null) && (lstrValue.lastIndexOf('@') >= 0))
            {
                // Parse out the user, host and file details
                istrUser = lstrValue.substring(0, lstrValue.indexOf('@'));
                lstrValue = lstrValue.substring(lstrValue.indexOf('@') + 1);
                istrNode = lstrValue.substring(0, lstrValue.indexOf(':'));
                String file = lstrValue.substring(lstrValue.indexOf(':') + 1);

                return file;

            }
            else {
                // A value without '@' is a local path and is returned resolved, leaving user and
                // node unset.
                return lstrValue;
            }
        } else {
            return null;
        }

    }

    public void setFilter(String istrFilter)
    {
        istrFileFilter = istrFilter;
    }

    public void setFile(String lstrValue)
    {
        istrSrc = lstrValue;
    }

    public void setDestination(String lstrValue)
    {
        istrDest = lstrValue;
    }

    /**
     * A path that is not a directory is returned as a one-entry list without checking that it
     * exists. A directory is expanded with the file filter. Any exception is logged at debug level
     * and yields null.
     */
    private String[] getLocalFileList(String istrDirectory)
    {
        AMLogging log = AMLogManager.getLogger("Installer");
        String[] fileList = null;

        try {
            if (AMIoHelper.isDir(istrDirectory) == false)
            {
                log.debug("ScpStep: Transferring a single file: "+ istrDirectory);

                // Transferring a single file
                fileList = new String[1];
                fileList[0] = istrDirectory;
            } else {
                log.debug("ScpStep: Transferring files fom a directory: "+ istrDirectory);

                // Transferring directory
                fileList = AMIoHelper.getDirFiles(istrDirectory, istrFileFilter, true);
                log.debug("ScpStep: Found "+ fileList.length + " files to send");
            }

            return fileList;
        } catch (Exception ex) {
            log.debug("ScpStep: Exception raised: "+ ex.getMessage());
        }

        return null;
    }

    public String reportConfig() {return null;}

    public int Execute(String lstrPayloadDir)
    {

        try {
            AMLogging log = AMLogManager.getLogger("Installer");

            NameResolver nr = iobjManifest.getNameResolver();

            // The source is parsed first, so when both sides carry user@host only the source's
            // remote details are used.
            istrSrc = parseRemoteNodeDetails(istrSrc);
            if (istrUser != null)
            {
                bCopyToRemote = false;
                istrDest = nr.Resolve(istrDest);
            }
            else
                istrDest = parseRemoteNodeDetails(istrDest);

            if (istrPswd != null)
                istrPswd = nr.Resolve(istrPswd);

            // If neither side named a remote user and host, the step fails with -1 through the
            // catch below.
            if ((istrUser == null) || (istrNode == null))
                throw new Exception("Invalid SCP defintion in manifest. Unable to process step");
            
            ScpTransfer scp = new ScpTransfer(istrUser, istrPswd, istrNode);
            scp.connect();
            
            if (bCopyToRemote)
            {
                // Determine if the source is a single file or a directory
                String[] filenames = getLocalFileList(istrSrc);
                if (filenames == null)
                {
                    String errText = "ScpStep: no files found";
                    log.debug(errText);
                    setErrorText(errText);
                    setRC(-1);
                    
                    return -1;
                }
                
                // Files are sent in list order and the loop stops at the first nonzero code,
                // returning it without setting RC or error text. Files already sent stay on the
                // remote host.
                for (int i = 0; i < filenames.length ; i++)
                {
                    log.debug("Copying " + filenames[i] + " to " + istrNode);
                    int rc = scp.sendFile(filenames[i], istrDest);
                    if (rc != 0)
	                {		
	                	return rc;
	                }
                }
                
                return 0;
            } else {
                // recvFile takes the local destination first and the remote source second.
                return scp.recvFile(istrDest, istrSrc);
            } 
        } catch (Exception ex) {
            // Any failure, including parsing, resolution, connection or transfer exceptions, is
            // recorded with the exception message and RC -1.
            setErrorText(ex.getMessage());
            setRC(-1);
            return -1;
        }
    }
    
    public void ProcessData(String lstrData){}
    public static String getVersion() throws Exception { return("8"); }
}
