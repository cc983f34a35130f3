/*
 * Plugs data level code export into the DataLevelCode flow for a product family version: it
 * proposes the file name for the save dialog and, on the export thread, delegates to
 * DataLevelCodeExport.
 */
package com.vallaza.metastudio.util.datalevelcode;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;

public class DataLevelCodeName extends DataLevelCode {
	
	public DataLevelCodeName(ProductFamilyVersion pfv, MetaMainFrame mainFrame) {
		super(pfv, mainFrame);
	}

	@Override
	protected String getFileName() {
		ProductFamilyVersion pfv = (ProductFamilyVersion)modelObject;
		// Example: family Core with version 1.0 gives Core_1.0.xls.
		return pfv.getParentProductFamily().getName() + "_" + pfv.getName() + ".xls"; 
	}

	@Override
	protected boolean callExport(String filePath, AMLogging logger, AMConnection dbConnection) {
		boolean b= true;
		try{
			DataLevelCodeExport dCodeExport = new DataLevelCodeExport(filePath, logger, dbConnection);
			b = dCodeExport.xlsCreation((ProductFamilyVersion)modelObject, filePath) ;
		} catch (Exception e){
			e.printStackTrace();
			// Failures become false, so the export thread shows its error message.
			b = false;
		}
		return b ;
	}
	
	public static String getVersion() throws Exception {
    	return "2";
    }

}
