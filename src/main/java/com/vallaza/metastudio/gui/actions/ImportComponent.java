/*
 * Imports component entities through MetaDataMover, providing plain, secure and subset variants of
 * Import's callImport, callSecureImport and callSubsetImport hooks.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;

import java.sql.CallableStatement;

public class ImportComponent extends Import {


  public ImportComponent(MetaMainFrame mainFrame) {
    super(mainFrame);
  }

  
  protected boolean callImport(String filePath, AMLogging logger, AMConnection dbConnection) {
    return MetaDataMover.importEntities(filePath,logger,dbConnection);
  }
  
  protected boolean callSecureImport(String filePath, AMLogging logger, AMConnection dbConnection) {
    // The secure import's result is what gets returned; the stored procedure then runs for three
    // parameter names whether or not the import succeeded, and try-with-resources closes the
    // statement.
    boolean importStatus = MetaDataMover.importSecureEntities(filePath,logger,dbConnection);    
    try (CallableStatement cs = dbConnection.getConnection().
           prepareCall("{call XS_PARAMS_VALUE_ADDITION(?)}")) {
    	cs.setString(1,"Is Deterministic");
    	cs.execute();
    	cs.setString(1,"Is Random");
    	cs.execute();
    	cs.setString(1,"Value Formatter");
    	cs.execute();
    } catch (Exception e) {
    	// Procedure failures are only logged at info level and never change the returned status.
    	MetaLogging.info(e);
    }
    return importStatus;
  }

  
  protected boolean callSubsetImport(String filePath, AMLogging logger, AMConnection dbConnection) {
    return MetaDataMover.importSubsetEntities(filePath,logger,dbConnection);
  }


  public static String getVersion() throws Exception
  {
    return "2";
  }

}
