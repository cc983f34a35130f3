/*
 * Runs the XML data files from one directory through an XMLFileRunner bound to a named resource.
 * Manifest attributes arrive through setAttribute by index. setDir and setParamList resolve their
 * values through the manifest's NameResolver when they are set, and the other values are stored as
 * given. Execute asks getFilesToExecute for the matching files, each wrapped in an
 * XMLFileParserBean that carries the parser, method name and parameter list, and passes that list
 * to the runner, returning the runner's code. Any exception, including the one thrown for a
 * missing parser, method name or parameter list, is logged and becomes return code 1.
 */
package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.XMLFileParserBean;
import com.vallaza.installer.util.XMLFileRunner;

import java.io.File;
import java.util.ArrayList;

public class XMLProcessor extends Step
{
   /**
    * The case number in setAttribute is the index into this array, so 0 is type and 7 is
    * paramlist.
    */
   private static final String iStepAttrs[] = { "type", "dir", "prefix", "resource", "condition", "parser", "methodname", "paramlist" } ;

   
   private String gstrPrefix;
   private String gstrDir;
   private String gstrType;
   private String gstrResource;
   private String gstrParser;
   private String gstrMethodName;
   private String gstrParamList;
   
	/**
	 * Each index maps to the attribute at the same position in iStepAttrs. Condition is handed to
	 * the Step base class, and unknown indexes are ignored.
	 */
	public void setAttribute(int iiNum, String lstrValue)
	{
		switch (iiNum)
		{   
		   case 0:
		   	setType(lstrValue);
		   	break;
        case 1:
       	setDir( lstrValue);
        	break;
        case 2:
        setPrefix(lstrValue);
        	break;
        case 3:
	       	setResource(lstrValue);        	  
	       	break;
        case 4:
        	setCondition(lstrValue);
        	break;
        case 5:
        	setParser (lstrValue);
           	break;
        case 6:
        	setMethodName (lstrValue);
           	break;
        case 7:
        	setParamList (lstrValue);
           	break;
		}
	}
	

   public String[] getValidAttributes() {
       return iStepAttrs;
   }
   

   /**
    * Only prefix, dir, type and resource are required here. Parser, method name and parameter list
    * are checked later, in getFilesToExecute, which throws if any of them is blank.
    */
   public boolean isComplete()
	{
	  return gstrPrefix != null &&
             gstrPrefix.length() > 0 && 
             gstrDir != null &&
             gstrDir.length() > 0 && 
             gstrType != null &&
             gstrType.length() > 0 && 
             gstrResource != null &&
             gstrResource.length() > 0; 
	}

   public String reportConfig()
   {
      return null;
   }


   public int Execute(String lstrPayloadDir)
      {
      
  	   AMLogging log = AMLogManager.getLogger("Installer");
  	   iobjManifest.getNameResolver();
  	   int returnCode;
       
       try
       {	
			ArrayList listFilenames	= getFilesToExecute();
		
			// The runner is given the resource name and the fixed value 2000, and its return code
			// becomes the step's result unless something throws.
			XMLFileRunner xmlRunner	= new XMLFileRunner(getResource(), 2000);
			returnCode = xmlRunner.ExecuteXMLFile(listFilenames);		
		
	   }
	   catch (Exception e)
	   {
          log.error("caught exception in XMLProcessor: " + e.getMessage());     
          // Failures from listing, validation or the runner all map to 1, and the exception
          // message is only logged.
          returnCode = 1;
       }
       
       return returnCode;
   }
   
   
	/**
	 * Builds the list from the entries of the directory resolved by setDir. It returns null when
	 * File.list gives null, which happens when the path is missing or is not a directory.
	 */
	private ArrayList getFilesToExecute() throws Exception
	{
		AMLogging log = AMLogManager.getLogger("Installer");
		ArrayList 	lobjFiles		= new ArrayList();
		XMLFileParserBean bean 		= new XMLFileParserBean();
		File 		lobjDir			= new File(getDir()); // Step's directory
		String 		larrDirList[]	= lobjDir.list();
		
		String larrSuffixList[] = {};
		
		// no listing if the directory is missing or unreadable
		if (larrDirList == null)
		{
			return null;
		}
		
		for (int i = 0; i < larrDirList.length; i++)
		{
			String filename = larrDirList[i];
			String parserName = getParser();
			String methodName = getMethodName();
            String paramList = getParamList();
            // This check runs once per directory entry, so an empty directory yields an empty list
            // without being checked. A blank or missing parser, method name or parameter list
            // throws on the first entry.
            if (parserName == null || methodName == null || parserName.trim().length() == 0 || methodName.trim().length() == 0 || paramList == null || paramList.trim().length() == 0)
            {
            	log.error("Incomplete element : xmlproc. One or more attributes is empty or missing.");
				throw new Exception("Incomplete element : xmlproc. One or more attributes is empty or missing.");	
            }
			else
			{
				log.info ("Null checking complete.");
			}
			File lobjFile; 
            lobjFile = null;
	        for (int j = 0; j < larrSuffixList.length; j++)
	        {
		        if ( filename.startsWith(getPrefix() + "_" + larrSuffixList[j]))  // start of data file names.
		        {		            
		            lobjFile = new File(getDir() + File.separatorChar + filename);  // filename is just the name of XML file
		            if (!lobjFile.isDirectory() )
		            {		              
		              bean.setParser(getParser());
                      bean.setXmlFile(lobjFile);
                      bean.setMethodName(getMethodName());
                      bean.setParamList(getParamList());
                        	
                      lobjFiles.add(bean);
		            }
		        }
	        }
			 // The prefix plus .xml is matched ignoring case: prefix setup accepts setup.xml and
			 // SETUP.XML but not setup_1.xml.
			 if( filename.equalsIgnoreCase(getPrefix() + ".xml"))
	         {
                 lobjFile = new File(getDir() + File.separatorChar + filename);  // filename is just the name of XML file
                 // An entry with the matching name that is a directory is skipped.
                 if (!lobjFile.isDirectory() )
                 {              
                     bean.setParser(getParser());
                     bean.setXmlFile(lobjFile);
                     bean.setMethodName(getMethodName());
                     bean.setParamList(getParamList());
                            
                     lobjFiles.add(bean);
                 }
	        	        	 
	         }
		}
			
		return lobjFiles;
	}
   
	
   /** The ProcessData method is provided to receive data from the XML data file reader.
   */
   public void ProcessData(String lstrData)
   {
      /* We stub this out because we're not concerned about data in the XML in this package type */
   }
   



	private String getDir()
	{
		return gstrDir;
	}
	
	/**
	 * Tokens are resolved as soon as the attribute is set, through the Manifest singleton. A
	 * resolve failure stores an empty string, which then fails isComplete.
	 */
	private void setDir(String istrDir)
	{
		try
		{
	      gstrDir = Manifest.getInstance().getNameResolver().Resolve(istrDir);
	    }
	    catch (Exception e)
	    {
	        gstrDir = "";
	    }
	}
	
	/**
	 * @return Returns the gstrType.
	 */
	private String getType() {
		return gstrType;
	} 	
	/**
	 * @param gstrType The gstrType to set.
	 */
	private void setType(String gstrType) {
		this.gstrType = gstrType;
	}
  
    public static String getVersion() throws Exception
    {
      return "9";
    }
    
    /**
     * @return Returns the gstrPrefix.
     */
    private String getPrefix() {
        return gstrPrefix;
    }
    /**
     * @param gstrPrefix The gstrPrefix to set.
     */
    private void setPrefix(String gstrPrefix) {
        this.gstrPrefix = gstrPrefix;
    }
    /**
     * @return Returns the gstrResource.
     */
    private String getResource() {
        return gstrResource;
    }
    /**
     * @param istrResource The resource to set.
     */
    private void setResource(String istrResource) 
	{
	try
	{
		gstrResource = istrResource;
	}
	catch (Exception e)
	{
		gstrResource = "";
	} 
		 
	    }
    /**
     * @return Returns the gstrParser.
     */
    private String getParser() {
        return gstrParser;
    }
    /**
     * @param gstrParser The gstrParser to set.
     */
    private void setParser(String gstrParser) {
        this.gstrParser = gstrParser;
    }
    /**
     * @return Returns the gstrMethodName.
     */
    private String getMethodName() {
        return gstrMethodName;
    }
    /**
     * @param gstrMethodName The gstrMethodName to set.
     */
    private void setMethodName(String gstrMethodName) {
        this.gstrMethodName = gstrMethodName;
    }
    /**
     * @return Returns the gstrParamList.
     */
    private String getParamList() {
        return gstrParamList;
    }
    /**
     * @param gstrParamList The gstrParamList to set.
     */
    private void setParamList(String gstrParamList) {
    	
    	// Tokens are resolved when the attribute is set. A resolve failure stores an empty string,
    	// which getFilesToExecute then rejects as blank.
    	try
      {
	      this.gstrParamList = Manifest.getInstance().getNameResolver().Resolve(gstrParamList);
	    }
	    catch (Exception e)
	    {
	    	this.gstrParamList = "";
	    }

    }
   
}/* End Class  XMLProcessor */
