/*
 * Imports shared metadata within the ImportForPartitioning flow. As in ImportShared, every import
 * hook passes its arguments unchanged to MetaDataMover.importMetaData, so plain, secure and subset
 * imports make the same call.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metastudio.gui.MetaMainFrame;

public class ImportSharedForPartitioning extends ImportForPartitioning {

  public ImportSharedForPartitioning(MetaMainFrame mainFrame) {
    super(mainFrame);
  }

  protected boolean callImport(String filePath, AMLogging logger, AMConnection dbConnection) {
    return MetaDataMover.importMetaData(filePath,logger,dbConnection);
  }
  
  /**
   * Secure and subset modes reuse the plain import unchanged.
   */
  protected boolean callSecureImport(String filePath, AMLogging logger, AMConnection dbConnection) {
    return MetaDataMover.importMetaData(filePath,logger,dbConnection);
  }
  
  protected boolean callSubsetImport(String filePath, AMLogging logger, AMConnection dbConnection) {
    return MetaDataMover.importMetaData(filePath,logger,dbConnection);
  }
  
  public static String getVersion() throws Exception {
    return "2";
  }

}
