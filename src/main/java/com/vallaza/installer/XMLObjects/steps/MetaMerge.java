/*
 * Merges metadata tables inside the database named by the resource attribute, using
 * MetaDataPartition. Attributes arrive by index through setAttribute. Execute looks up the
 * database definition in the manifest, opens its connection and hands it to the partition object.
 * It then merges either the one table named by the table attribute or all product tables. Each
 * failure path logs the text, records it with RC -1 and returns -1.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.metadata.partition.MetaDataPartition;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.util.Vector;

public class MetaMerge extends Step
{
	/**
	 * The position of each name matches the case number in setAttribute.
	 */
	private static final String[]     iStepAttrs = {"resource", "srcprefix", "destprefix", "update", "table", "condition", "errtext", "onfail", "description"};
    
	private String istrResource;
	private String istrSrcPrefix;
	private String istrDestPrefix;
	private boolean bUpdateMode;
	private String istrTable;
	
	public void setAttribute(int iiNum, String lstrValue)
	{
		switch (iiNum)
		{
		case 0:
			setResource(lstrValue);
			break;
		case 1:
			setSrcPrefix(lstrValue);
			break;
		case 2:
			setDestPrefix(lstrValue);
			break;
		case 3:
			// Update mode is on only for "yes" in any letter case; every other value turns it off.
			setUpdateMode((lstrValue.compareToIgnoreCase("yes") == 0));
			break;
		case 4:
			setTable(lstrValue);
			break;
			
		case 5:
			setCondition(lstrValue);
			break;
		case 6:
			setManifestErrorText(lstrValue);
			break;
		case 7:
			setOnFailCode(TranslateOnFailCode(lstrValue));
			break;
		case 8:
			setDescription(lstrValue);
			break;
		}
	}
	
	public String[] getValidAttributes()
	{
		return iStepAttrs;
	}
	
	/*
	 * A Step Element is considered complete
	 * when essential fields are populated.
	 */
	
	public boolean isComplete()
	{
        // Only the resource is required; the prefixes and the table may be left unset.
        if ((istrResource == null) || (istrResource.length() <= 0))
            return false;
        
        return true;
	}
	
	public void setResource(String lstrValue)
	{
		istrResource = lstrValue;
	}
	
	public void setSrcPrefix(String lstrValue)
	{
		istrSrcPrefix = lstrValue;
	}
	
	public void setDestPrefix(String lstrValue)
	{
		istrDestPrefix = lstrValue;
	}
	
	public void setUpdateMode(boolean bValue)
	{
		bUpdateMode = bValue;
	}
	
	public void setTable(String lstrValue)
	{
		istrTable = lstrValue;
	}
	
	public String reportConfig() {return null;}

	public int Execute(String lstrPayloadDir)
	{	
		AMLogging log = AMLogManager.getLogger("Installer");
		
		// A null result means no database definition carries the resource name, which is reported
		// as a failure below.
		DatabaseDef dbDef = iobjManifest.getDatabaseDef(istrResource);
		if (dbDef != null)
		{
			Connection conn = dbDef.getConnection();
			if (conn == null)
			{
				String errText = "MetaMerge: Unable to connect to repository to merge metadata";
				log.error(errText);
				setRC(-1);
				setErrorText(errText);				
				return -1;
			}
			
			MetaDataPartition mdp = new MetaDataPartition();
			mdp.PrepareConnection(conn);
			
			if ((istrTable != null) && (istrTable.length() > 0))
			{
				// ProcessTable takes the destination prefix before the source prefix, the reverse
				// of the attribute order.
				if (mdp.ProcessTable(istrTable, istrDestPrefix, istrSrcPrefix, bUpdateMode) == false)
				{
					String errText = "MetaMerge: Failed to merge table - " + istrTable;
					log.error(errText);
					setRC(-1);
					setErrorText(errText);
					return -1;
				}
				
				return 0;
			}
			else
			{
				// Without a table name, every product table is moved and the returned vector lists
				// each merged table.
				Vector v = mdp.moveProductTablesToPlatform(istrDestPrefix, istrSrcPrefix, bUpdateMode);
				int i;
				for (i = 0; i < v.size(); i++)
				{
					log.info("MetaMerge: Merged: "+v.get(i));
				}
				
				// After the loop, i equals the vector size, so merging no tables at all counts as
				// a failure.
				if (i == 0)
				{
					String errText = "MetaMerge: Failed to merge one or more tables.";
					log.error(errText);
					setRC(-1);
					setErrorText(errText);
					return -1;
				}
				return 0;
			}
		}
		else
		{
			String errText = "Unable to find the specified database definition";
			log.error(errText);
			setErrorText(errText);
			setRC(-1);
			return -1;
		}
	}
	
	
	
	public void ProcessData(String lstrData){}
	public static String getVersion() throws Exception { return("9"); }
}
