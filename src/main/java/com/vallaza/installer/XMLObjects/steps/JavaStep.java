/*
 * Runs a Java class named by the manifest as one install step. Attributes arrive by index through
 * setAttribute, and the classpath attribute is resolved and added to the runtime class path as
 * soon as it is set. Execute resolves the class name and each comma-separated argument through the
 * manifest's NameResolver, loads the class with the thread's context class loader and creates an
 * instance with its no-argument constructor. A StepPlugin is started with Run, an InstallerProcess
 * with RunInstall, and any other object has its main(String[]) method invoked, with an Integer
 * result used as the return code.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMRuntimeEnv;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.installer.PgmInterface.InstallerProcess;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;

import java.io.File;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class JavaStep extends Step
{
    private String istrName;
    private String istrArgs;
    private String istrDescription;
    private String istrClassPath;

    /**
     * The position of each name matches the case number in setAttribute, so reordering this array
     * means renumbering the switch.
     */
    private static final String[] iStepAttrs = {"name", "args", "description", "onfail", "condition", "errtext", "classpath"};

    /**
     * Indices outside 0 to 6 fall through the switch and are ignored.
     */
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
                    setManifestErrorText(lstrValue);
                    break;
            case 6:
                    setClassPath(lstrValue);
                    break;
        }
    }

    public String[] getValidAttributes()
    {
        return iStepAttrs;
    }

    /**
     * Only the class name is required; args and classpath may be absent.
     */
    public boolean isComplete()
    {
        String lstrName = getName();
        if ((lstrName == null) || (lstrName.length() <= 0))
            return false;

        return true;
    }

    public String getArgs()
    {
        return istrArgs;
    }

    public void setArgs(String Value) {

        istrArgs = Value;
    }

    public String getDescription()
    {
        return istrDescription;
    }

    public void setDescription(String Value) {
        istrDescription = Value;
    }
    
    /**
     * The value is resolved and placed on the class path here, while the attribute is being set,
     * so the class is already reachable when Execute loads it.
     */
    public void setClassPath(String lstrValue)
    {
    	// Uses the Manifest singleton rather than the step's iobjManifest field.
    	Manifest lobjInstaller = Manifest.getInstance();
    	NameResolver nr = lobjInstaller.getNameResolver();
    	
    	try {
			lstrValue = nr.Resolve(lstrValue);
			// The entry is added only when it is not already on the class path, so repeating the
			// same classpath on several steps does not add it twice.
			if (AMRuntimeEnv.isOnClassPath(lstrValue) == false)
			{
				AMRuntimeEnv.addToClassPath(lstrValue);
			}
			
			// If resolution or the class path update throws, the exception is swallowed and
			// istrClassPath keeps its previous value.
			istrClassPath = lstrValue;
    	} catch (Exception ex) {
        		// Do nothing - we are ignoring resolution errors
    		}

    }

    public String getName() {
        return istrName;
    }

    public void setName(String Value) {
        istrName = Value;
    }


    public String reportConfig() {return null;}

    public int Execute(String lstrPayloadDir)
    {
        String lstrSrcFile = getName();

        NameResolver nr = iobjManifest.getNameResolver();

        try {
                lstrSrcFile = nr.Resolve(lstrSrcFile);
        } catch (Exception ex) {
                setRC(1);
                setErrorText("Exception caught resolving names.  Error Text = "+ ex.toString());
                return 1;
        }

        // The name counts as absolute when it starts with the separator, or on Windows when the
        // colon is the second character, as in a drive letter like C:.
        int lintColonPos   = lstrSrcFile.indexOf(':');
        int lintSlashPos   = lstrSrcFile.indexOf(File.separatorChar);
        int lintWindows    = AMSysProperties.getOSName().indexOf("Windows");

        // Add the application offset if it is missing
        if (!(((lintWindows != -1) && (lintColonPos == 1)) || (lintSlashPos == 0)))
        {
            // A non-absolute name starting with '.' is rebased on the payload directory: payload
            // "/opt/pay" with "./lib" becomes "/opt/pay/lib". A leading ".." is rejected with RC
            // 1, and other names are left unchanged.
            if (lstrSrcFile.charAt(0)=='.')
            {
                if (lstrSrcFile.charAt(1) == '.')
                {
                    setRC(1);
                    setErrorText("Relative directory pathing not allowed in manifest. File ="+ lstrSrcFile);
                    return 1;
                }

                lstrSrcFile = lstrPayloadDir + lstrSrcFile.substring(1);
            }
        }

        try {
                // A null args value gives an empty array. StringTokenizer skips empty tokens, so
                // "a,,b" yields two arguments, each resolved separately.
                StringTokenizer lstokArgs = new StringTokenizer(istrArgs == null ? "" : istrArgs, ",");
                int arraySize = lstokArgs.countTokens();
                String[] lstrCmdArgs = new String[arraySize];

                int i = 0;
                while(lstokArgs.hasMoreTokens())
                {
                        lstrCmdArgs[i] = nr.Resolve(lstokArgs.nextToken());
                        i++;
                }
                
                
                // Passing true runs the class's static initializers on load; a missing class
                // throws ClassNotFoundException, which the general catch below handles.
                Class loadClass = Class.forName(lstrSrcFile, true, Thread.currentThread().getContextClassLoader());	
                if (loadClass == null)
                {
                	return 0;
                }
                
                Class lobjClass = loadClass;                
                Object lobj = lobjClass.newInstance();
                // The interface checks are ordered, so an object implementing both interfaces runs
                // as a StepPlugin. In both cases the plugin's value is returned as is, without
                // setting RC or error text.
                if (lobj instanceof StepPlugin)
                {
                	StepPlugin lobjInstProc = (StepPlugin)lobj;
                	return lobjInstProc.Run(lstrCmdArgs);
                }
                else if (lobj instanceof InstallerProcess)
                {
                	InstallerProcess lobjInstProc = (InstallerProcess)lobj;
                	return lobjInstProc.RunInstall(lstrCmdArgs);
                }
                
                // main must be a public method taking String[]; a void main returns null from
                // invoke and the step reports 0.
                Class argTypes[] = { String[].class };
                Object args[] = { lstrCmdArgs };

                Method lobjMethod = lobj.getClass().getMethod("main", argTypes);
                Object lobjReturn =  lobjMethod.invoke(lobj, args);
                if (lobjReturn == null || !(lobjReturn instanceof Integer))
                {
                	return 0;
                } else {
                	Integer li = (Integer)lobjReturn;
                	return li.intValue();
                }
        } catch (NoClassDefFoundError nfe) {
        		setRC(2);
        		setErrorText(nfe.getMessage());
        		return 1;
        } catch (Exception e) {
                setRC(1);
                setErrorText("Exception caught processing step.  Error Text = "+ e.toString());
                return 1;
        }
	}

    public void ProcessData(String lstrData){}
    public static String getVersion() throws Exception { return("8"); }
}
