/*
 * A manifest step that copies one file into a destination directory under the same base name.
 * setAttribute fills the source, destination and the mkdir, replace and backup flags; isComplete
 * requires only source and destination, and reportConfig summarizes them. Execute resolves both
 * paths through the manifest's NameResolver and anchors a relative source under the payload
 * directory. It builds any missing destination directories when allowed. It then checks for an
 * existing target, which it refuses, backs up or overwrites before calling AMIoHelper.copyFile,
 * and failures set RC 1 and error text and return 1.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.installer.XML.NameResolver;

import java.io.File;
import java.util.StringTokenizer;

/**
 *
 * CopyStep contains configuration for copy step.
 */
public class CopyStep extends Step
{
    /**
     * Defaults are no backup, overwrite allowed and no directory creation; each setter turns its
     * flag on only for the word yes, in any case.
     */
    private boolean bBackup = false;
    private boolean bReplace = true;
    private String              istrSource;
    private String              istrDestination;
    private boolean				bCreateDir			= false;

    private static final String[] iStepAttrs = {
    	"src",
    	"dest",
    	"description",
    	"mkdir",
    	"replace",
    	"backup",
    	"onfail",
    	"condition",
    	"errtext"
    };

    // public API

    @Override
    public void setAttribute(int iiNum, String lstrValue) {
        // Case numbers are the positions of the names in iStepAttrs, and unknown indexes are
        // ignored.
        switch(iiNum) {

        case 0: setSource(lstrValue); break;
        case 1: setDestination(lstrValue); break;
        case 2: setDescription(lstrValue); break;
        case 3: setCreateDir(lstrValue); break;
        case 4: setReplaceFlag(lstrValue); break;
        case 5: setBackupFlag(lstrValue); break;
        case 6: setOnFailCode(TranslateOnFailCode(lstrValue)); break;
        case 7: setCondition(lstrValue); break;
        case 8: setManifestErrorText(lstrValue); break;
        }
    }
	
    @Override
    public String[] getValidAttributes() {
    	return(iStepAttrs);
    	}
    
    @Override
    public boolean isComplete()
    {
        // Only nulls fail; empty strings pass this check, unlike steps that also test the length.
        return
            istrSource != null
            &&
            istrDestination != null
            ;
    }
    
    public String getDestination() {
        return istrDestination;
    }


    public void setDestination(String istrDestination) {
        this.istrDestination = istrDestination;
    }

    public void setCreateDir(String lstrValue) {
        bCreateDir = lstrValue.compareToIgnoreCase("yes") == 0;
    }

    public void setReplaceFlag(String lstrValue) {
        bReplace = lstrValue.compareToIgnoreCase("yes") == 0;
    }

    public void setBackupFlag(String lstrValue) {
        bBackup = lstrValue.compareToIgnoreCase("yes") == 0;
    }

    
    public String getSource() {
        return istrSource;
    }

    public void setSource(String istrSource) {
        this.istrSource = istrSource;
    }

    @Override
    public String reportConfig()
    {
        // With only replace on, the text is a newline, Copy Step, Src= and the source, Dest= and
        // the destination, then Overwrite existing; each flag that is on adds its own line.
        return "\nCopy Step\n" +
                "Src=   " + istrSource + "\n" +
                "Dest=  " + istrDestination +
                (
                    bBackup
                    ?
                    "\nBackup"
                        :
                    ""
                 ) +
                 (
                    bReplace
                    ?
                    "\nOverwrite existing"
                        :
                    ""
                 ) +
                 (
                    bCreateDir
                    ?
                    "\nCreate destination directory if needed"
                        :
                    ""
                 )
        ;
    }
    

    @Override
    public int Execute(String lstrPayloadDir)
    {
        // The method works on local copies, so the configured source and destination stay
        // unresolved between runs.
        String lstrSrcFile = getSource();
        String lstrDestFile = getDestination();
        String lstrFileName = null;

        // First, resolve any variable information.
        try {
        	NameResolver r = iobjManifest.getNameResolver();
        	lstrSrcFile = r.Resolve(lstrSrcFile);
            lstrDestFile = r.Resolve(lstrDestFile);

			File normalizeFile = new File(lstrDestFile);
			// Only the destination is made absolute here; the source is normalized after payload
			// anchoring.
			lstrDestFile = normalizeFile.getAbsolutePath();
        }
        catch (Exception e)
        {
        	// A resolver failure sets RC and error text, then returns 1.
        	setRC(1);
        	setErrorText("Exception caught processing step.  Error Text = " + e.toString());
        	return 1;
        }

        // A path is absolute when it has a leading separator, or on Windows a drive colon at index
        // 1; anything else is joined to the payload directory.
        int lintColonPos = lstrSrcFile.indexOf(':');
        int lintSlashPos = lstrSrcFile.indexOf(File.separatorChar);
        int lintWindows = AMSysProperties.getOSName().indexOf("Windows");


        // If the filename has a relative path, prepend the base payloadDir.
        if ((lintWindows != -1 && lintColonPos == 1) || lintSlashPos == 0)
        {
            // Do nothing. File already has full path.
        }
        else
        {
            // A leading .. fails the step; a single dot is swapped for the payload directory, and
            // a bare name like lib becomes payload/lib.
            if (lstrSrcFile.charAt(0) == '.')
            {
                if (lstrSrcFile.charAt(1) == '.')
                {
                        // Don't allow relative directory pathing in the xml
                        // basedir string.
                        setRC(1);
                        setErrorText("Relative directory pathing not allowed in manifest. "
                                        + "File =" + lstrSrcFile);
                        return 1;
                }
                else
                {
                    // Convert "./dirname" to "<payloadDir>/dirname"
                    lstrSrcFile = lstrPayloadDir + lstrSrcFile.substring(1);
                }
            }
            else
            {
                // Convert "dirname" to "<payloadDir>/dirname"
                lstrSrcFile = lstrPayloadDir + File.separator + lstrSrcFile;
            }
        }
		// Normalizing before the lastIndexOf search keeps the base name extraction working on an
		// absolute path.
		lstrSrcFile = new File(lstrSrcFile).getAbsolutePath();

		// The copied file keeps the source's base name, so /p/lib/a.jar gives a.jar.
		int lintLastSlash = lstrSrcFile.lastIndexOf(File.separatorChar);
		
		lstrFileName = lstrSrcFile.substring(lintLastSlash + 1);
		
		try
        {
            // Make sure the destination directory exists, then copy the file.
			if (AMIoHelper.isDir(lstrDestFile) == false)
            {

                // Destination doesn't exist, but option is set to not create
                if (bCreateDir == false)
                {
                    // When mkdir is not yes, a missing destination is an error rather than being
                    // created.
                    setRC(1);
                    setErrorText("Manifest indicates directory should already "
                                    + "exist and will not be created.  Directory = "
                                    + lstrDestFile);
                    return 1;
                }

                // Else, create the directory.  Since OS File.mkdir does not
                // do full directory path creation, step thru the whole workdir
                // string, making each directory along the way.
                String lstrDirMaker = "";

                if (lintWindows != -1)
                {
                    // Get drive spec for windows.
                    lstrDirMaker = lstrDestFile.substring(0,2);
                }
                
                boolean bFirst = true;
                // Creates the path level by level: /opt/app/lib is checked as /opt, /opt/app and
                // /opt/app/lib, making whichever is missing.
                StringTokenizer strTok = new StringTokenizer(lstrDestFile, File.separator);
                while (strTok.hasMoreTokens())
                {
                    String lstrNextLevel = strTok.nextToken();

                    // On Windows the first token is the drive already placed in the builder, so it
                    // is skipped.
                    if (lintWindows != -1 && bFirst)
                    {
                        // First level is just the drive spec in windows
                        bFirst = false;
                        continue;
                    }

                    lstrDirMaker += File.separator + lstrNextLevel;
                    
                    if (AMIoHelper.isDir(lstrDirMaker) == false)
                    {
						AMIoHelper.makeDirectory(lstrDirMaker);
                    }
                }
            }

			// Appends a separator and the base name, so destination /opt/app and a.jar target
			// /opt/app/a.jar.
			int lintEndDest = lstrDestFile.lastIndexOf(File.separatorChar);
			if (lintEndDest != lstrDestFile.length())
			{
				lstrDestFile += File.separator;
			}
			lstrDestFile += lstrFileName;

			// An existing target with replace off fails the step; with replace on it is backed up
			// first when backup is yes, and then copyFile is called on the same path.
			if (AMIoHelper.checkFileExists(lstrDestFile))
			{
				if (bReplace == false)
				{
					setRC(1);
					setErrorText("Manifest indicates existing file " + lstrFileName +
												" should not be replaced");
					return 1;
				}

				if (bBackup)
				{
					// There is already a file with the specified filename.
					// Create a backup first.
					AMIoHelper.backupFile(lstrDestFile);
				}
			}

			// The backup, if any, is taken before copyFile touches the target.
			AMIoHelper.copyFile(lstrSrcFile, lstrDestFile);
            return 0;
        }
        catch (Exception ex)
        {
            // Errors from directory creation, backup or copying all report RC 1 with the exception
            // text.
            setRC(1);
            setErrorText("Exception caught processing step.  Error Text = " + ex.toString());
            return 1;
        }
    }

    @Override
    public void ProcessData(String lstrData)
    {
    }
	
	@SuppressWarnings( "unused" )
	public static String getVersion() throws Exception
	{
		return ("7");
	}
}
