/*
 * Install requirement that passes only when a named database object exists. The manifest reader
 * fills it through setAttribute by position in iReqAttrs; Validate then finds the DatabaseDef by
 * resource name, checks that the fields it needs are set, and runs one count query: DBA_USERS for
 * a schema, DBA_TABLESPACES for a tablespace, DBA_OBJECTS for anything else. The result is 0 on
 * success or 65535 with error text on failure. It issues its own SQL rather than going through the
 * AbstractDBObjReqQuery classes.
 */
package com.vallaza.installer.XMLObjects.Reqs;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBObjReq extends InstReq
{

    /**
     * Position in this array is the index setAttribute switches on, so the two must change
     * together.
     */
    private  static final String[] iReqAttrs =
    {
        "resource", "type", "name","schema", "condition"
    };

    private String istrName    = null;
    private String istrResource   = null;
    private String istrSchema     = null;
    private String istrObjectType = null;

    /**
     * An index outside 0 to 4 is ignored.
     */
    public void setAttribute(int iiNum, String lstrValue)
    {
        switch (iiNum)
        {
        case 0: setResource (lstrValue); break;
        case 1: setType (lstrValue); break;
        case 2: setName (lstrValue); break;
        case 3: setSchema (lstrValue); break;
        case 4: setCondition(lstrValue); break;
        }
    }

    public String[] getValidAttributes()
    {
        return iReqAttrs;
    }

    /**
     * Always true; the field checks happen in Validate.
     */
    public boolean isComplete()
    {
        return true;
    }
    public void setName(String lstrValue)
    {
        istrName = lstrValue;
    }

    public void setResource(String lstrResource)
    {
        istrResource = lstrResource;
    }

    public void setSchema(String lstrSchema)
    {
        istrSchema = lstrSchema;
    }

    /**
     * Matches the value against the options ignoring case and stores the entry at the same
     * position in lstrDBObjName, so "dblink" becomes DATABASE LINK. The two arrays must stay the
     * same length and order. An unknown value leaves the previous type in place, null if none was
     * set, which Validate rejects.
     */
    public void setType(String lstrValue)
    {
    	String [] lstrValidOptions = { "TABLE", "INDEX", "SCHEMA", "TABLESPACE", "DBLINK", "FUNCTION", "PROCEDURE",
    			                       "PACKAGE", "SEQUENCE", "SYNONYM", "TRIGGER", "VIEW"
    	                             };
    	String [] lstrDBObjName = { "TABLE", "INDEX", "SCHEMA", "TABLESPACE", "DATABASE LINK", "FUNCTION", "PROCEDURE",
                						   "PACKAGE", "SEQUENCE", "SYNONYM", "TRIGGER", "VIEW"
    	};
    	for (int i=0; i < lstrValidOptions.length; i++) {
    		if (lstrValidOptions[i].compareToIgnoreCase(lstrValue) == 0) {
    			istrObjectType = lstrDBObjName[i];
    		}
    	}
    }

    private int validateDbObject(DatabaseDef lobjDatabase) {
		AMLogging log = AMLogManager.getLogger("Installer");
		int     lintRC = 0;
		NameResolver nr = pkgManifest.getNameResolver();
		ResultSet rset = null;
		PreparedStatement stmt = null;
		try {
			Connection lobjConn = lobjDatabase.getConnection();
			// A missing connection fails without setting error text.
			if (lobjConn == null) return 65535;
			String lstrQuery = null;
			if (istrObjectType.compareTo("SCHEMA") == 0) {
				lstrQuery = "select count(*) from DBA_USERS where username =?";
				stmt = lobjConn.prepareStatement(lstrQuery);
				// Schema names are upper-cased before comparing with username; tablespace and
				// object names are bound as resolved, with their case kept.
				stmt.setString(1, nr.Resolve(istrName).toUpperCase());
			} else
			if (istrObjectType.compareTo("TABLESPACE") == 0) {
				lstrQuery = "select count(*) from DBA_TABLESPACES where tablespace_name=?";
				stmt = lobjConn.prepareStatement(lstrQuery);
				stmt.setString(1, nr.Resolve(istrName));
			} else {
				// Covers every kind except SCHEMA and TABLESPACE, binding the stored type word as
				// object_type.
				lstrQuery = "select count(*) from DBA_OBJECTS where object_type = ? and object_name=? and owner =?";
				stmt = lobjConn.prepareStatement(lstrQuery);
				stmt.setString(1, nr.Resolve(istrObjectType));
				stmt.setString(2, nr.Resolve(istrName));
				stmt.setString(3, nr.Resolve(istrSchema));
			}

			log.debug("DBObjReq: Query= " + lstrQuery);
			rset = stmt.executeQuery();

			if (!rset.next()) {
				String errText = "Error retrieving Oracle database version";
				setErrorText(errText);
				return 65535;
			}
			lintRC = rset.getInt(1);
			if (lintRC == 0) {
				// A zero count means the object doesn't exist.
				String errText = "Required object not found.\n  Object =" + istrName +"\n  Schema=" +istrSchema;
				setErrorText(errText);
				return 65535;
			}
		}
		catch (Exception ex)
		{
			// An exception is logged and its message is stored as the error text.
			log.error("DBObjReq: Exception thrown: msg=" + ex.getMessage());
			setErrorText("DBObjReq: Exception thrown: " + ex.getMessage());
			return 65535;
		}
		finally
		{
			try { if (rset != null) rset.close(); } catch (Exception e) { }
			try { if (stmt != null) stmt.close(); } catch (Exception e) { }
		}
		return 0;
    }
    /**
     * Looks up the resource first, so an unknown resource is reported before the type, name and
     * schema are checked.
     */
    public int Validate(String lstrPayloadDir) {
		AMLogging log = AMLogManager.getLogger("Installer");
		DatabaseDef lobjDatabase = pkgManifest.getDatabaseDef(istrResource);
		if (lobjDatabase == null) {
        	String errText = "Invalid resource requested on a <requirements> statement in the manifest";
        	setErrorText(errText);
        	return 65535;
		}
		log.info("DBObjReq: Validating: " + istrObjectType  + " Objects");
		// Type and name are always required; schema is required except for SCHEMA and TABLESPACE.
		// Example: type TABLESPACE, name USERS, no schema passes; type TABLE with no schema
		// returns 65535.
		if (istrObjectType == null || istrObjectType.length() == 0 || istrName == null || istrName.length() == 0 ||
			((istrSchema == null || istrSchema.length() == 0) && istrObjectType.compareTo("SCHEMA") != 0 && istrObjectType.compareTo("TABLESPACE") != 0) ) {
        	String errText = "Invalid requirement specification <requirements> section of manifest";
        	setErrorText(errText);
        	return 65535;
		}
		return validateDbObject(lobjDatabase);
    }
    public void ProcessData(String lstrData)
    {
    }
	 public static String getVersion() throws Exception
	 {
		 return "8";
	 }
}
