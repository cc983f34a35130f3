/*
 * Checks an Oracle database against package demands in two stages: enabled options, then the
 * database release. setAttribute records which options are required, plus an optional release
 * number with a comparison operator. Validate opens the named database from the manifest and reads
 * v$option into one flag per option. It fails on the first required option that is off, then
 * compares the production version from product_component_version against the release. Each failure
 * stores error text and returns REQ_VALIDATE_FAILED. All queries share one Statement, which is
 * closed on every exit.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMTypeUtil;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.util.LogicalOps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Requirement checking enabled Oracle database options and the database release.
 */
public class OracleReq extends InstReq {
    /** allowed attributes */
    private static final String[] iDBAttrs =
    {
        "name", "release", "relcomp", "partitions", "java","JobQ","ParallelSrvr",
        "FunctionIndexes", "BitMapIndexes", "ConnectionMultiplexing", "ConnectionPooling",
        "DBQueuing","InsteadOfTriggers", "ParallelExecution",
        "ExportTransportableTblSpaces", "condition"
    };

    private static final int PARTITIONS = 0;
    private static final int JAVA = 1; 
    private static final int JOBQ = 2;
    private static final int PARALLELSVR = 3;
    private static final int FNCINDEXES = 4;
    private static final int BITMAPINDEXES = 5;
    private static final int CONNMULTIPLEXING = 6;
    private static final int CONNPOOLING = 7;
    private static final int DBQ = 8;
    private static final int INSTEADTRIGGERS = 9;
    private static final int PARALLELEXEC = 10;
    private static final int TRANSPORTTBLSPACE = 11;
    
    /**
     * bValues holds what the database reports for each option slot and bReqs what the package
     * demands. Both are indexed by the constants above and start all false, so an option the
     * package never names is not required, and one absent from v$option counts as disabled.
     */
    private boolean[] bValues = new boolean[12];
    private boolean[] bReqs = new boolean[12];

    /**
     * Stays OP_UNKNOWN until a relcomp attribute is parsed; isComplete rejects that state only
     * when a release number is also set.
     */
    private int iiReleaseOp = LogicalOps.OP_UNKNOWN;

    /** connection name component */
    private String istrName = null;

    /**
     * Null means no release check is made; Validate then passes once the option checks succeed.
     */
    private String istrReleaseNumber = null;

    @Override
    public void setAttribute (int iiNum, String lstrValue) {
        switch (iiNum) {
        /** name attribute */
        case 0:
            setName(lstrValue);
            break;
            
        case 1:
            setRelease(lstrValue);
            break;
            
        case 2:
            setRelComparisonOp(lstrValue);
            break;
            
        case 15:
            setCondition(lstrValue);
            break;
            
        case 3: case 4: case 5: case 6: case 7:
        case 8: case 9: case 10: case 11: case 12:
        case 13: case 14:
            // Attribute indexes 3 to 14 map to option slots 0 to 11 by subtracting 3, because
            // iDBAttrs lists the options in the same order as the constants: "java" at index 4
            // lands in slot 1 (JAVA), "ExportTransportableTblSpaces" at 14 in slot 11.
            setBooleanValue(iiNum - 3, lstrValue);
            break;
            
        default:
            break;
        }
    }

    private void setBooleanValue (int position, String lstrValue) {
        // Only "yes" in any letter case marks the option required; "no", "true" or any other text
        // leaves it not required.
        bReqs[position] = (lstrValue.compareToIgnoreCase("yes") == 0);
    }

    @Override
    public String[] getValidAttributes() {
        return iDBAttrs;
    }

    public boolean isComplete () {
        boolean bValue = true;
        
        if (istrReleaseNumber != null) {
            // A release set through setRelease may be the empty string, since its pattern allows
            // that; this branch then reports incomplete, as it does for a release with no known
            // operator.
            if (istrReleaseNumber.length() <= 0 ||
                    iiReleaseOp == LogicalOps.OP_UNKNOWN) {
                    bValue = false;
            } 
        }
       
        return bValue;
    }

    /**
     * Sets name of resource/database
     * @param lstrValue
     */
    public void setName (String lstrValue) {
        istrName = lstrValue;
    };

    /**
     * Sets Release Number
     * @param lstrRelNum Release number
     */
    public void setRelease (String lstrRelNum) {
    	// Accepts only digit groups separated by single dots, or the empty string; rejected text
    	// leaves any earlier value in place.
    	if (lstrRelNum.matches("([0-9]+(\\.[0-9]+)*)?")) {
    	    istrReleaseNumber = lstrRelNum;
    	}
    };

    /**
     * Sets comparison operation for evaluation of release numbers
     * @param lstrValue operator as string (ne,eq,le,lt,ge,gt)
     */
    public void setRelComparisonOp (String lstrValue) {
        iiReleaseOp = LogicalOps.getOpCode(lstrValue);
    }

    /**
     * Validates enabled Oracle options and the database release
     */
    public int Validate(String lstrPayloadDir) {
        AMLogging log = AMLogManager.getLogger("Installer");

        Statement stmt = null;
        try {
            log.info("OracleReq: Validating: Oracle Settings");
            // The name attribute selects which database definition in the manifest supplies the
            // connection.
            DatabaseDef lobjDatabase = pkgManifest.getDatabaseDef(istrName);
            ResultSet rset = null;

            Connection lobjConn = lobjDatabase.getConnection();
            stmt = lobjConn.createStatement();
            rset = stmt.executeQuery("select parameter, value from v$option");

            String name=null, value=null;
            
            // Each row is matched by parameter name, ignoring case; rows with names not listed
            // below are only logged.
            while (rset.next()) {
            	name = rset.getString(1);
            	value = rset.getString(2);
            
            	if (name.compareToIgnoreCase("parallel server") == 0) {
            		// A slot becomes true only when the reported value reads TRUE, ignoring case;
            		// any other value sets it false.
            		bValues[PARALLELSVR] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("partitioning") == 0) {
            		bValues[PARTITIONS] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("job_queue_processes") == 0) {
            		bValues[JOBQ] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("java") == 0) {
            		bValues[JAVA] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Function-based indexes") == 0) {
            		bValues[FNCINDEXES] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Export transportable tablespaces") == 0) {
            		bValues[TRANSPORTTBLSPACE] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Bit-mapped indexes") == 0) {
            		bValues[BITMAPINDEXES] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Connection multiplexing") == 0) {
            		bValues[CONNMULTIPLEXING] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Connection pooling") == 0) {
            		bValues[CONNPOOLING] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Database queuing") == 0) {
            		bValues[DBQ] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Instead-of triggers") == 0) {
            		bValues[INSTEADTRIGGERS] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
            	else if (name.compareToIgnoreCase("Parallel execution") == 0) {
            		bValues[PARALLELEXEC] = (value.compareToIgnoreCase("TRUE") == 0);
            	}
                
                log.debug("OracleReq: Oracle settings: " + name + "=" + value);
            }

            // Executing another query on the same Statement closes the v$option result set, which
            // is why every option row is consumed first.
            rset = stmt.executeQuery(
            		"select product, version " +
            		" from product_component_version " +
            		"where product like 'Oracle%' and status like '%Production%'");

            // No production Oracle row means the version is unknown, so validation fails before
            // any option or release check.
            if (!rset.next()) {
            	String errText = new String("Error retrieving Oracle database version");
            	setErrorText(errText);
            	return REQ_VALIDATE_FAILED;
            }

            // The version must be read here, before the Java check below runs a further query on
            // the same Statement and closes this result set.
            String lstrOracleDBVersion = rset.getString(2);

            String lstrReqButNotFound =
                new String(" is required, but not enabled in the Oracle databse");
            
            // Options are checked in slot order, and the first one required but disabled stops
            // validation.
            for (int i=0; i < bReqs.length; i++) {
            	if (bReqs[i] && !bValues[i]) {
                    // java option may be off while Java classes are still loaded
                    if (i == JAVA) {
                        // A Java requirement is still met when at least one JAVA CLASS object
                        // exists, even though v$option reports the option off.
                        ResultSet rsJavaObjs = stmt.executeQuery(
                                "select * from dba_objects where object_type = 'JAVA CLASS'");

                        if (rsJavaObjs.next()) {
                            continue;
                        }
                    }
                    
                    // Adding 3 turns the slot back into its attribute index, so the message names
                    // the package attribute; slot 2, for example, gives "JobQ".
                    setErrorText("OracleReq: " + this.iDBAttrs[i+3] + lstrReqButNotFound);
                    return REQ_VALIDATE_FAILED;
                }
            }

            if (istrReleaseNumber == null || istrReleaseNumber.length() <= 0) {
                return REQ_VALIDATE_OK;
            }
            
            // Only the sign of this result is used below, with the database version as the first
            // argument. eq needs 0, ne nonzero, lt negative, le zero or negative, gt positive, and
            // ge zero or positive.
            int lintRelCompRC =
                AMTypeUtil.releaseCompare(lstrOracleDBVersion, istrReleaseNumber);

            String errTextPhrase = "Installation requires a database version ";

            // operator codes from LogicalOps
            switch (this.iiReleaseOp) {
            case LogicalOps.OP_EQ: // eq
                if (lintRelCompRC != 0) {
                    String errText = "Version " + istrReleaseNumber + " of the database is required for this installation";
                    setErrorText(errText);
                    return REQ_VALIDATE_FAILED;
                }
                break;

            case LogicalOps.OP_NE: // ne
                if (lintRelCompRC == 0) {
                    String errText = "Version " + istrReleaseNumber + " of the database is incompatible with this installation script";
                    setErrorText(errText);
                    return REQ_VALIDATE_FAILED;
                }
                break;

            case LogicalOps.OP_LT: // lt
                if (lintRelCompRC >= 0) {
                    String errText = errTextPhrase + "prior to " + istrReleaseNumber;
                    setErrorText(errText);
                    return REQ_VALIDATE_FAILED;
                }
                break;
                
            case LogicalOps.OP_LE: // le
                if (lintRelCompRC > 0) {
                    String errText = errTextPhrase + " of " + istrReleaseNumber + " or older";
                    setErrorText(errText);
            		return REQ_VALIDATE_FAILED;
                }
                break;

            case LogicalOps.OP_GT: // gt
                if (lintRelCompRC <= 0) {
                    String errText = errTextPhrase + "greater than " + istrReleaseNumber;
                    setErrorText(errText);
                    return REQ_VALIDATE_FAILED;
                }
                break;
                
            case LogicalOps.OP_GE: // ge
                if (lintRelCompRC < 0) {
                    String errText = errTextPhrase + " of " + istrReleaseNumber + " or greater";
                    setErrorText(errText);
                    return REQ_VALIDATE_FAILED;
                }
                break;

            // An unrecognized operator skips the release comparison and passes; isComplete rejects
            // this combination whenever a release is set.
            default: 
                break;
            }
        }
        catch (Exception ex) {
            // Any exception raised from fetching the database definition through the last query
            // becomes the error text and fails validation.
            setErrorText("OracleReq: Exception thrown: " + ex.getMessage());
            return REQ_VALIDATE_FAILED;
        }
        finally {
            // closing the statement also closes its result sets
            if (stmt != null) {
                // This runs after every return in the try, including the early failures, so the
                // statement is closed on all paths; a failed close is only logged.
                try {
                    stmt.close();
                } catch (Exception ex) {
                    log.debug("OracleReq: could not close statement: " + ex.getMessage());
                }
            }
        }
        
        return REQ_VALIDATE_OK;
        
    }

    /**
     * not implemented
     */
    public void ProcessData (String lstrData) {
        // requirement execution does not use a data file
    }

    public static String getVersion () throws Exception {
        return "8";
    }
}
