/*
 * Saves installer variables as name/value pairs and rebuilds VariableDef objects from them.
 * saveVariables replaces the whole file in one pass. Read and write failures are logged under the
 * installer's logger, not thrown.
 */
package com.vallaza.installer;

import com.vallaza.amplatform.encrypt.AMEncryption;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XMLObjects.VariableDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The saved variables of the -p option: a properties file in the current directory. Variables
 * marked save="no" are not written; those marked save="encrypt" are written encrypted, with the
 * ENCRYPTED_PREFIX in front, and decrypted when read back.
 */
public class PropertiesManager
{
    public static final String PROPERTIES_FILE = "installer.properties";
    private static final String ENCRYPTED_PREFIX = "{enc}";

    /**
     * The path is relative, so the file is resolved against the working directory of the process
     * on each access.
     */
    private File propsFile = new File(PROPERTIES_FILE);

    /**
     * @return the saved variables, or null when there is no file to read
     */
    public VariableDef[] getVariables()
    {
        if (!propsFile.isFile())
            return null;
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(propsFile)) {
            props.load(in);
            ArrayList vars = new ArrayList();
            for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                String value = props.getProperty(name);
                // Only values that start with the prefix go through
                // AMEncryption.unrestrictedAccess; all other values are taken as plain text.
                if (value.startsWith(ENCRYPTED_PREFIX))
                    value = AMEncryption.unrestrictedAccess(value.substring(ENCRYPTED_PREFIX.length()));
                vars.add(new VariableDef(name, value));
            }
            return (VariableDef[]) vars.toArray(new VariableDef[vars.size()]);
        } catch (Exception ex) {
            // Any failure, including one in unrestrictedAccess, discards the partly read set and
            // returns null, the same result as a missing file.
            getLog().error("Unable to read " + propsFile.getAbsolutePath() + ": " + ex.getMessage());
            return null;
        }
    }

    public void saveVariables(VariableDef[] vars)
    {
        Properties props = new Properties();
        try {
            for (int i = 0; i < vars.length; i++) {
                // Variables whose canSave is false or whose value is null are left out, and
                // because the file is rewritten they also disappear from an earlier save.
                if (!vars[i].canSave() || vars[i].getValue() == null)
                    continue;
                String value = vars[i].getValue();
                if (vars[i].shouldEncrypt())
                    value = ENCRYPTED_PREFIX + AMEncryption.restrictedAccess(value);
                props.setProperty(vars[i].getName(), value);
            }
            // The file is opened only after every value is prepared, so a failure in
            // restrictedAccess leaves the previous file untouched.
            try (OutputStream out = new FileOutputStream(propsFile)) {
                props.store(out, "Installer variables");
            }
        } catch (Exception ex) {
            getLog().error("Unable to save " + propsFile.getAbsolutePath() + ": " + ex.getMessage());
        }
    }

    public void deletePropertiesFile()
    {
        // The boolean result of delete is ignored, so a missing file is not an error.
        propsFile.delete();
    }

    private AMLogging getLog()
    {
        return AMLogManager.getLogger(Install.loggerName);
    }
}
