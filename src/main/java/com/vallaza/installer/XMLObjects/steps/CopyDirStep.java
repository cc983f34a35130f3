/*
 * A manifest step that copies a whole directory tree from the payload into a destination
 * directory. setAttribute fills the source, destination, flags and an optional semicolon-separated
 * filter, and isComplete requires only source and destination. Execute resolves both paths through
 * the manifest's NameResolver and anchors a relative source under the payload directory. It
 * optionally appends the source's last directory name to the destination and creates missing
 * destination levels when mkdir is yes. It then hands off to AMIoHelper.copyDir with or without
 * the filter, and each failure sets RC 1 and error text and returns 1.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMIoFileFilter;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.installer.XML.NameResolver;

import java.io.File;
import java.util.StringTokenizer;

public class CopyDirStep extends Step
{   
    private String              istrSource;
    private String              istrDestination;
    private AMIoFileFilter      iobjFileFilter;
	/**
	 * Only the exact word yes, in any case, sets this; it allows creating the destination path and
	 * is also passed to copyDir.
	 */
	private boolean				bCreateDir			= false;
	/**
	 * Defaults to true, and is passed to the filter's setSubdirFiltering only when a filter
	 * exists.
	 */
	private boolean				bSubDirFilter		= true;
	/**
	 * When true, the source's final directory name is appended to the destination path before
	 * creation and copying.
	 */
	private boolean				bLastDirFlag 		= false;

    private static final String[] iStepAttrs = {
    	"src",
    	"dest",
    	"description",
    	"mkdir",
    	"onfail",
    	"condition",
    	"errtext",
    	"filter",
    	"subdirfilter",
    	"lastdir"
    };

    // public API

    @Override
    public void setAttribute(int iiNum, String lstrValue) {
        switch(iiNum) {

        case 0: setSource(lstrValue); break;
        case 1: setDestination(lstrValue); break;
        case 2: setDescription(lstrValue); break;
        case 3: setCreateDir(lstrValue); break;
        case 4: setOnFailCode(TranslateOnFailCode(lstrValue)); break;
        case 5: setCondition(lstrValue); break;
        case 6: setManifestErrorText(lstrValue); break;
        case 7: setFilter(lstrValue); break;
        // Any value other than yes, case ignored, gives false.
        case 8: setSubdirFilter(lstrValue.compareToIgnoreCase("yes") == 0); break;
        case 9: setLastDirFlag(lstrValue.compareToIgnoreCase("yes") == 0); break;
        }
    }
	
    @Override
    public String[] getValidAttributes() {
    	return(iStepAttrs);
    	}
    	
    @Override
    public boolean isComplete()
    {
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


    public String getSource() {
        return istrSource;
    }

    public void setSource(String istrSource) {
        this.istrSource = istrSource;
    }


    public void setFilter(String istrFilter) {
        // Splits on semicolons and skips empty pieces, so a;;b gives the two types a and b, and an
        // empty value leaves the filter unset.
        StringTokenizer strTok = new StringTokenizer(istrFilter, ";");
        int tokenCount = strTok.countTokens();

        if (tokenCount > 0) {
            String[] filterTypes = new String [tokenCount];
            for (int i=0; i<tokenCount; i++) {
                filterTypes[i] = strTok.nextToken();
            }

            iobjFileFilter = new AMIoFileFilter(filterTypes);
        }
    }

	public void setSubdirFilter(boolean bSubdirs) {
		bSubDirFilter = bSubdirs;
	}
	
	public void setLastDirFlag(boolean bValue) {
		bLastDirFlag = bValue;
	}
	
    @Override
    public String reportConfig()
    {
    	return(null);
    }


    @Override
    public int Execute(String lstrPayloadDir)
    {
        String lstrSrcFile = getSource();
        String lstrDestFile = getDestination();

        // First, resolve any variable information.
        try {
        	NameResolver r = iobjManifest.getNameResolver();
        	lstrSrcFile = r.Resolve(lstrSrcFile);
            lstrDestFile = r.Resolve(lstrDestFile);

			File normalizeFile = new File(lstrDestFile);
			// Only the destination is made absolute here; the source is first anchored against the
			// payload directory.
			lstrDestFile = normalizeFile.getAbsolutePath();
        }
        catch (Exception e)
        {
        	// A resolver failure returns 1 with RC and error text set.
        	setRC(1);
        	setErrorText("Exception caught resolving names.  Error Text = " + e.toString());
        	return 1;
        }

        // A source counts as absolute when it starts with the separator, or on Windows when a
        // drive colon sits at index 1, as in C:\data.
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
            if (lstrSrcFile.charAt(0) == '.')
            {
                // A leading .. is rejected; a single leading dot is replaced by the payload
                // directory, so ./lib under payload /p becomes /p/lib.
                if (lstrSrcFile.length() > 1 && lstrSrcFile.charAt(1) == '.')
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
		// Normalizes the joined path so the later separator searches work on an absolute form.
		lstrSrcFile = new File(lstrSrcFile).getAbsolutePath();

        try
        {
            // Make sure the source directory really is a directory.
            if (AMIoHelper.isDir(lstrSrcFile) == false)
            {
                // The source must already exist as a directory; a missing or plain-file source
                // stops the step before anything is created.
                setRC(1);
                setErrorText("Source specified in manifest is not a directory. "
                                + "Directory specified =" + lstrSrcFile);
                return 1;
            }

			// if we're copying the last directory as well...
			int lintLastSlash = lstrSrcFile.lastIndexOf(File.separatorChar);
			// For source /p/conf the last separator is at index 2, giving conf; with lastdir yes
			// and destination /etc/app the target becomes /etc/app/conf.
			String lstrLastSubDir = lstrSrcFile.substring(lintLastSlash + 1);
			if (bLastDirFlag)
			{
				lstrDestFile += File.separatorChar + lstrLastSubDir;
			}

			// now make sure the destination dir exists. If our
			// DIR COPY tag says we create it, then...create it.
            if (AMIoHelper.isDir(lstrDestFile) == false)
            {

                // Destination doesn't exist, but option is set to not create
                if (bCreateDir == false)
                {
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

                // Because the destination is absolute, on Windows it starts with the drive, such
                // as C:, which seeds the path being built.
                if (lintWindows != -1)
                {
                    // Get drive spec for windows.
                    lstrDirMaker = lstrDestFile.substring(0,2);
                }
                
                boolean bFirst = true;
                // The path is built up one token at a time, so /a/b/c yields /a, /a/b and /a/b/c,
                // and each is created only if isDir reports it missing.
                StringTokenizer strTok = new StringTokenizer(lstrDestFile, File.separator);
                while (strTok.hasMoreTokens())
                {
                    String lstrNextLevel = strTok.nextToken();

                    // The first Windows token is the drive already copied into the builder above,
                    // so adding it again would double it.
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

            // With no filter the plain copyDir overload is used; otherwise the subdirfilter
            // setting is pushed into the filter first.
            if (iobjFileFilter == null) {
                AMIoHelper.copyDir(lstrSrcFile, lstrDestFile, bCreateDir);
            }
            else {
            	iobjFileFilter.setSubdirFiltering(bSubDirFilter);
                AMIoHelper.copyDir(lstrSrcFile, lstrDestFile, iobjFileFilter, bCreateDir);
            }
            return 0;
        }
        catch (Exception ex)
        {
            setRC(1);
            // Errors from directory creation or copying land here, and directories already made
            // are left in place.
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
		return ("8");
	}
}
