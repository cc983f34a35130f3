package com.vallaza.metadata;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AMMetaDataExtractor;
import com.vallaza.metadata.exp.arc.XAEntityExtractor;
import com.vallaza.metadata.exp.partition.PartitionEntityExtractor;
import com.vallaza.metadata.exp.secure.SecureExtractor;
import com.vallaza.metadata.exp.subset.SubSetExtractor;
import com.vallaza.metadata.imp.AMMetaDataLoader;
import com.vallaza.metadata.imp.arc.XAEntityLoader;
import com.vallaza.metadata.imp.arc.XAEntityRemover;
import com.vallaza.metadata.imp.partition.XPEntityLoader;
import com.vallaza.metadata.imp.partition.XPEntityRemover;
import com.vallaza.metadata.imp.secure.XsEntityRemover;
import com.vallaza.metadata.imp.subset.SubsetRemover;

import java.util.List;

/**
 * All the methods of Import\Export functionalities are stored here. 
 */
public class MetaDataMover {

	/**
	 * The int origin codes are 1 for standard, 2 for custom and 3 for all. They are passed as
	 * originOption to the extractors.
	 */
	public static final int ORIGIN_STANDARD = 1;
	public static final int ORIGIN_CUSTOM = 2;
	public static final int ORIGIN_ALL = 3;
	public static final int COMP_ARCHIVE = 2;
	public static final int COMP_ALL = 3;
	
	/**
	 * This is a String "0", not the int ORIGIN_STANDARD (1). The two are not interchangeable.
	 */
	public static final String STANDARD_ORIGIN = "0";
	
	/**
	 * This function is used to invoke the XA unloading.
	 * 
	 * @param iintApplicationId : Long
	 * @param arcEntities : List
	 * @param istrFilePath : String
	 * @param originOption : int
	 * @param compOption : int
	 * @param iobjLogger : AMLogging
	 * @param iobjConn : AMConnection
	 * @param xmlArchiveEntity : boolean
	 * @param xmlFilePath : String
	 * @return boolean
	 */
	public static boolean exportEntities(long iintApplicationId, List arcEntities, 
			 String istrFilePath, int originOption, int compOption,
			 AMLogging iobjLogger, AMConnection iobjConn,
			 boolean xmlArchiveEntity, String xmlFilePath)
	{
	    boolean blnRet = false;
	    XAEntityExtractor xa = new XAEntityExtractor(istrFilePath, iobjLogger, 
	    		originOption, compOption, iobjConn, xmlArchiveEntity, xmlFilePath);
	    // The numeric id is passed on in decimal text form, so 42 becomes "42". Exceptions from
	    // the extractor are not caught here.
	    blnRet = xa.xaEntityUnload(String.valueOf(iintApplicationId), arcEntities);
	    return blnRet;
	}

	/**
	 * This function is used to invoke the Partition unloading.
	 * 
	 * @param iintApplicationId : Long
	 * @param arcEntities : List
	 * @param istrFilePath : String
	 * @param originOption : int
	 * @param compOption : int
	 * @param iobjLogger : AMLogging
	 * @param iobjConn : AMConnection
	 * @param xmlArchiveEntity : boolean
	 * @param xmlFilePath : String
	 * @return boolean
	 */
	public static boolean exportPartitionEntities(long iintApplicationId, List arcEntities, 
			 String istrFilePath, int originOption, int compOption,
			 AMLogging iobjLogger, AMConnection iobjConn,
			 boolean xmlArchiveEntity, String xmlFilePath)
	{
	    boolean blnRet = false;
	    PartitionEntityExtractor xa = new PartitionEntityExtractor(istrFilePath, iobjLogger, 
	    		originOption, compOption, iobjConn, xmlArchiveEntity, xmlFilePath);
	    // Same call shape as exportEntities, but it goes through the partition extractor.
	    // Exceptions propagate to the caller.
	    blnRet = xa.xaEntityUnload(String.valueOf(iintApplicationId), arcEntities);
	    return blnRet;
	}
	
	/**
	 * This function is used to invoke the XA loading.
	 * @param istrFilePath
	 * @param iobjLogger
	 * @param iobjConn
	 * @return boolean
	 */
	public static boolean importEntities(String istrFilePath, AMLogging iobjLogger, AMConnection iobjConn)
	{
		boolean blnRet = false;
		try
		{	
			// The loader is built before the remover runs. If building it throws, nothing has been
			// removed yet.
			XAEntityLoader parser =
				new XAEntityLoader(istrFilePath, iobjLogger, iobjConn.getConnection());
			
			// Remove them before parser loads them.
			XAEntityRemover xer = 
				new XAEntityRemover(istrFilePath, iobjLogger, iobjConn);
			
			// Removal must succeed before any insert runs. On false the method returns at once and
			// nothing from the file is loaded, so a failed remove never leaves old and new entries
			// mixed.
			blnRet = xer.xaEntityRemove();
			if(!blnRet)
				return blnRet;
			blnRet = false;
			
			blnRet = parser.runInsertParsing();
		}
		catch (Exception ex)
		{
		    // Exceptions are logged by message only and not rethrown. The caller gets whatever
		    // blnRet held when the exception happened.
		    iobjLogger.error("importEntities failed in MetaDataMover class. " + ex.getMessage());
		}
		return blnRet;
	}
	
	public static boolean importPartitionEntities(String istrFilePath, AMLogging iobjLogger, AMConnection iobjConn)
	{
		boolean blnRet = false;
		try
		{	
			XPEntityLoader parser =
				new XPEntityLoader(istrFilePath, iobjLogger, iobjConn.getConnection());
			
			// Remove them before parser loads them.
			XPEntityRemover xer = 
				new XPEntityRemover(istrFilePath, iobjLogger, iobjConn);
			
			// Same order as importEntities: remove first, then load only if removal returned true.
			blnRet = xer.xaEntityRemove();
			if(!blnRet)
				return blnRet;
			blnRet = false;
			
			blnRet = parser.runInsertParsing();
		}
		catch (Exception ex)
		{
		    iobjLogger.error("importEntities failed in MetaDataMover class. " + ex.getMessage());
		}
		return blnRet;
	}
	
	/**
	 * This function is used to invoke the loading.
	 * @param istrFilePath
	 * @param iobjLogger
	 * @param iobjConn
	 * @return
	 */
	public static boolean importSecureEntities(String istrFilePath, AMLogging iobjLogger, AMConnection iobjConn)
	{
		boolean blnRet = false;
		try
		{	
			XAEntityLoader parser =
				new XAEntityLoader(istrFilePath, iobjLogger, iobjConn.getConnection());
			
			// Remove them before parser loads them.
			XsEntityRemover xs = 
				new XsEntityRemover(istrFilePath, iobjLogger, iobjConn);
			
			// The secure remover clears the entries before the shared loader reinserts them. A
			// false result skips the load.
			blnRet = xs.xaEntityRemove();
			if(!blnRet)
				return blnRet;
			blnRet = false;
			
			blnRet = parser.runInsertParsing();
		}
		catch (Exception ex)
		{
		    iobjLogger.error("importEntities failed in MetaDataMover class. " + ex.getMessage());
		}
		return blnRet;
	}
	
	/**
	 * This function is used to invoke the loading.
	 * @param istrFilePath
	 * @param iobjLogger
	 * @param iobjConn
	 * @return
	 */
	public static boolean importSubsetEntities(String istrFilePath, AMLogging iobjLogger, AMConnection iobjConn)
	{
		boolean blnRet = false;
		try
		{	
			XAEntityLoader parser =
				new XAEntityLoader(istrFilePath, iobjLogger, iobjConn.getConnection());
			
			// Remove them before parser loads them.
			SubsetRemover sRemover = 
				new SubsetRemover(istrFilePath, iobjLogger, iobjConn);
			
			// The subset remover must succeed before the loader runs, or the method returns false
			// without loading.
			blnRet = sRemover.xaEntityRemove();
			if(!blnRet)
				return blnRet;
			blnRet = false;
			
			blnRet = parser.runInsertParsing();
		}
		catch (Exception ex)
		{
		    iobjLogger.error("importEntities failed in MetaDataMover class. " + ex.getMessage());
		}
		return blnRet;
	}
	
	/**
	 * This functions is used to invoke the Metadata export.
	 * @param iintProductFamilyVersionId
	 * @param istrFilePath
	 * @param originOption
	 * @param iobjLogger
	 * @param iobjConn
	 * @return
	 */
	public static boolean exportMetaData(long iintProductFamilyVersionId, 
				String istrFilePath, int originOption, AMLogging iobjLogger,
				 AMConnection iobjConn, String directoryName)
	{
	    boolean blnRet = false;
	    AMMetaDataExtractor mde =
	    	new AMMetaDataExtractor(istrFilePath, originOption, iobjLogger, iobjConn, 
	    			directoryName);
	    // The result comes straight from the extractor, and exceptions are not caught here.
	    blnRet = mde.extractMetaData(iintProductFamilyVersionId);
	    return blnRet;
	}
	
	public static boolean importMetaData(String istrFilePath, 
								AMLogging iobjLogger, AMConnection iobjConn)
	{
		// Defaults the maximum row number to 500 when the caller gives none.
		return importMetaData(istrFilePath, 500, iobjLogger, iobjConn);
	}

	/**
	 * This functions is used to invoke the Metadata import.
	 * @param istrFilePath
	 * @param iintMaxRowNumber
	 * @param iobjLogger
	 * @param iobjConn
	 * @return
	 */
	public static boolean importMetaData(String istrFilePath, int iintMaxRowNumber, 
								AMLogging iobjLogger, AMConnection iobjConn)
	{
	    boolean blnRet = false;
	    try
	    {    	
	    	AMMetaDataLoader mdLoader = 
	    		new AMMetaDataLoader(istrFilePath, iintMaxRowNumber, iobjLogger, iobjConn.getConnection());
	    	// Unlike the entity imports, metadata import runs no removal step and only inserts
	    	// from the file.
	    	blnRet = mdLoader.runInsertParsing();
	    }
	    catch (Exception ex)
	    {
	        iobjLogger.error("importMetaData failed in MetaDataMover class. " + ex.getMessage());
	    }
	    return blnRet;
	}
	
	public static boolean exportSubsetComponent(String istrApplicationId, String pfv, 
			String istrFilePath, int originOption, int compOption, AMLogging iobjLogger, AMConnection iobjConn)
	{
		// Export takes the application id and pfv as strings and passes them on unchanged.
		SubSetExtractor extractor = new SubSetExtractor(istrFilePath, iobjLogger, originOption, compOption, iobjConn);
		return extractor.subsetUnload(istrApplicationId, pfv);
	}
	
	public static boolean exportSecureComponent(String appId, List<Long> secureEntities, String istrFilePath, int originOption, int compOption, AMLogging iobjLogger, AMConnection iobjConn)
	{
		SecureExtractor extractor = new SecureExtractor(istrFilePath, iobjLogger, originOption, compOption, iobjConn);
		// This parse is outside any try. A null or non-numeric appId throws NumberFormatException
		// to the caller, and no extractor call is made.
		long longAppId = Long.parseLong(appId);
		return extractor.secureApplicationUnload(longAppId, secureEntities);
	}
}
