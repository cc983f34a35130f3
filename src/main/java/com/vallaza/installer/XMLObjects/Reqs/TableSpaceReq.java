/*
 * Checks that an Oracle tablespace exists and, optionally, that its data files total at least a
 * minimum size in megabytes. The resource attribute selects the database definition in the
 * manifest. The tablespace name is resolved through the manifest's NameResolver before it is
 * queried. minsize defaults to 0, which reduces the check to existence alone.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * requirement class for tablespaces that must exist for feature presence prior to installation
 */
public class TableSpaceReq extends InstReq {
    /**
     * Minimum total data file size in MB; 0 means only existence is checked.
     */
    private int minSize = 0;

    /** tablespace name */
    private String istrName = null;
    private String istrResource = null;
    
    /** allowed attributes */
    private static final String[] iTSAttrs =
    { "resource", "name", "minsize", "condition" }; 
    
    @Override
    public void setAttribute (int iiNum, String lstrValue) {
        switch (iiNum) {
        case 0:
            setResource(lstrValue);
            break;
            
        case 1:
            setName(lstrValue);
            break;
            
        case 2:
            setMinSize(lstrValue);
            break;
            
        case 3:
            setCondition(lstrValue);
            break;

        default:
            break;
        }

    }

    /**
     * sets tablespace name
     * @param lstrValue tablespace name
     */
    public void setName (String lstrValue) {
        istrName = lstrValue;
    }
    
    /**
     * Sets name of resource/database
     * @param lstrResource
     */
    public void setResource (String lstrResource) {
        istrResource = lstrResource;
    }

    /**
     * sets minimum size of tablespace in MB
     * @param lstrResource size of tablespace in Mega bytes
     */
    public void setMinSize (String lstrResource) {
        try {
            // A non-numeric value such as "500M" throws NumberFormatException, which is swallowed,
            // so minSize keeps its previous value, 0 if never set.
            minSize = Integer.parseInt(lstrResource);
        }
        catch (Exception ex) {
        }
    }

    @Override
    public String[] getValidAttributes() {
        return iTSAttrs;
    }

    public boolean isComplete () {
        // Resource and name are required; minsize and condition are optional.
        return (istrResource != null && istrResource.length() > 0 &&
                istrName != null && istrName.length() > 0);
    }

    public int Validate (String lstrPayloadDir) {
        int lintRC = 0;
        AMLogging log = AMLogManager.getLogger("Installer");
        NameResolver nr = this.pkgManifest.getNameResolver();
        
        log.info("TableSpaceReq: Validating: " + istrName + " Tablespace");
        
        ResultSet rset = null;
        PreparedStatement stmt = null;
        try {
            DatabaseDef lobjDatabase = this.pkgManifest.getDatabaseDef(istrResource);

            Connection lobjConn = lobjDatabase.getConnection();

            String lstrUsedSpaceQuery = "select (sum(BYTES)/1024)/1024 " +
    		"from dba_extents where tablespace_name = '" + nr.Resolve(istrName) + "'";

            
            // The byte total is divided by 1024 twice to give megabytes, e.g. 524288000 bytes
            // gives 500.
            String lstrQuery = "select (sum(bytes)/1024)/1024 " +
            "from dba_data_files where tablespace_name = ?";

            stmt = lobjConn.prepareStatement(lstrQuery);
            // The resolved name is bound as a query parameter rather than joined into the SQL
            // text.
            stmt.setString(1, nr.Resolve(istrName));
            rset = stmt.executeQuery();
            
            // Guards against an empty result set before the first column is read.
            if (!rset.next()) {
                setErrorText("TableSpacReq: Error retrieving Oracle tablespace information");
                return REQ_VALIDATE_FAILED;
            }


            // SUM over no matching rows yields one row holding SQL NULL, and getInt returns 0 for
            // NULL. An unknown tablespace therefore reaches the not-found branch below, not the
            // branch above.
            lintRC = rset.getInt(1);

            if (lintRC == 0) {
                // The message shows the tablespace name as written in the package, not the
                // resolved one.
                setErrorText("TableSpacReq: Required tablespace not found.\n" +
                             "tablespace =" + istrName);
                return REQ_VALIDATE_FAILED;
            }
            else if (lintRC < minSize) {
                // With minsize 600 and data files totalling 500 MB, 500 < 600 fails; a total of
                // exactly 600 passes.
                setErrorText("TableSpacReq: Tablespace does not meet minimum space requirements.\n" +
                             "tablespace =" + istrName);
                return REQ_VALIDATE_FAILED;
            }
            
        }
        catch (Exception ex) {
            setErrorText("TableSpacReq: Exception thrown: " +
                    ex.getMessage());
            return REQ_VALIDATE_FAILED;
        }
        finally {
            // Runs on every path, including the early returns, and closes the result set before
            // its statement; close errors are ignored.
            try { if (rset != null) rset.close(); } catch (Exception ex) { }
            try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
        }
        
        return REQ_VALIDATE_OK;
    }

    /**
     * Only present to satisfy Requirement abstract interface.
     */
    public void ProcessData (String lstrData) {
        // Nothing to process;
    }

    public static String getVersion () throws Exception {
        return "7";
    }


}
