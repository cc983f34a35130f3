/*
 * A manifest step that rewrites one file with its manifest variables resolved. Execute resolves
 * and normalizes the configured path, optionally backs the file up, and reads the whole text into
 * memory. It runs that text once through the manifest's NameResolver and writes the result to a
 * temporary file beside the original. It then deletes the original and renames the temporary file
 * into its place. isComplete requires a non-empty file name.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 *
 * A simple utility class for doing variable substitutions across a file.
 *
 */
public class FileMod extends Step
{
    private static final String[] iStepAttrs = {
    	"file",
    	"backup",
    	"description",
    	"onfail",
    	"condition",
    	"errtext"
    };

    private boolean bFileBackup = false;
    private String istrFile = null;

    // public API

    @Override
    public void setAttribute(int iiNum, String lstrValue) {
        switch(iiNum) {

        case 0: setFileName(lstrValue); break;
        // Only the word yes, case ignored, turns the backup on.
        case 1: setFileBackup(lstrValue.compareToIgnoreCase("yes") == 0); break;
        case 2: setDescription(lstrValue); break;
        case 3: setOnFailCode(TranslateOnFailCode(lstrValue)); break;
        case 4: setCondition(lstrValue); break;
        case 5: setManifestErrorText(lstrValue); break;
        }
     }
	
    @Override
    public String[] getValidAttributes() {
    	return(iStepAttrs);
    	}
    
    private void setFileName(String lstrValue) {
        istrFile = lstrValue;
    }

    private void setFileBackup(boolean bValue) {
        bFileBackup = bValue;
    }


    @Override
    public boolean isComplete()
    {
        return istrFile != null && istrFile.length() > 0;
    }

    @Override
    public String reportConfig()
    {
    	return(null);
    }

    @Override
    public int Execute(String lstrPayloadDir)
    {
		AMLogging log = AMLogManager.getLogger("Installer");
        int rc = 0;
        String directory = null;
        String filename = null;

        NameResolver r;

        // First, resolve any variable information and normalize.
        try {
        	log.debug("FileMod: Normalizing files...");
        	r = iobjManifest.getNameResolver();
        	
        	// The resolved absolute path overwrites the stored name, and everything below works on
        	// it.
        	istrFile = r.Resolve(istrFile);

			File normalizeFile = new File(istrFile);
			istrFile = normalizeFile.getAbsolutePath();

			int lastSlash = istrFile.lastIndexOf(File.separatorChar);
			// A missing file fails the step with RC 1; the directory and name split below needs a
			// separator, as in /opt/app.conf giving /opt and app.conf.
			if ((AMIoHelper.checkFileExists(istrFile) == false) || (lastSlash == -1))
			{
				String errText = "FileMod: Error encountered in processing input file.";
				log.error(errText);
				setErrorText(errText);
				setRC(1);
				return 1;
			}
			directory = istrFile.substring(0, lastSlash);
			filename = istrFile.substring(lastSlash + 1);
        }
        catch (Exception ex)
        {
        	log.error("FileMod: " + ex.getMessage());
			setErrorText("FileMod: " + ex.getLocalizedMessage());
			setRC(1);
			return 1;
        }

        // A failed backup stops the step before any temporary file exists, leaving the original
        // untouched.
        if (bFileBackup)
        {
        	try {
        		AMIoHelper.backupFile(istrFile);
        	}
        	catch (Exception ex)
        	{
        		String errText = "FileMod: Backup required, but error encountered performing backup";
				log.error(errText);
				setErrorText(errText);
				setRC(1);
				return 1;
			}
        }

		String lstrFileMod = AMIoHelper.makeTmpFileName("FileMod");
		// The temporary file sits in the same directory as the original, so the final rename stays
		// within that directory.
		String outputFileName = directory + File.separator + lstrFileMod;

		FileOutputStream fs = null;
		BufferedReader br = null;
		try
		{
			fs = new FileOutputStream(outputFileName);
			BufferedOutputStream obs = new BufferedOutputStream(fs);
			br = new BufferedReader(new FileReader(istrFile));
			String outString = null;
			// The file is read in 2048-character chunks until read returns -1, so a 5000-character
			// file takes three reads plus the end check.
			char[] inString = new char[2048];
			
			StringBuffer sb = new StringBuffer();

			// Read the whole input file into the buffer.
			while (true)
			{
				int in = br.read(inString);
				if (in == -1) {
					break;
				}
				sb.append(inString, 0, in);
			}

			// NOW it's time to resolve the file...
			outString = r.Resolve(sb.toString());
			
			// getBytes uses the platform default charset for the output.
			obs.write(outString.getBytes());
			obs.close();
			br.close();

			// Replace the original file with the resolved copy.
			AMIoHelper.delFile(istrFile);
			AMIoHelper.renameFile(outputFileName, istrFile);

			return rc;
		}
		catch (Exception ex)
		{
			// Cleanup closes both streams and removes the temporary file only while the original
			// still exists, so if the original was already deleted the resolved copy is kept on
			// disk.
			try { if (fs != null) fs.close(); } catch (Exception e) { }
			try { if (br != null) br.close(); } catch (Exception e) { }
			File tmpFile = new File(outputFileName);
			if (new File(istrFile).exists() && tmpFile.exists()) {
				tmpFile.delete();
			}
			return -1;
		}
    }
    
    @Override
    public void ProcessData(String lstrData)
    {
    }
	
	@SuppressWarnings( "unused" )
	public static String getVersion() throws Exception
	{
		return ("5");
	}	
}
