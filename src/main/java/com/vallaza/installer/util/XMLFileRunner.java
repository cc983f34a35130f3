/*
 * Runs a list of file-processing steps over one database connection taken from the manifest's
 * definition for a resource. For each entry it loads the named class by reflection, fills its
 * constructor from a table of values keyed by type token, and calls a no-argument method. The
 * table keeps the row limit, logger and connection for the whole run, and swaps in each entry's
 * file and path. The method's Boolean or Integer result decides whether the run goes on, and the
 * connection is closed when the call ends.
 */
package com.vallaza.installer.util;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.XMLFileParserBean;
import com.vallaza.metadata.imp.arc.XAEntityRemover;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class XMLFileRunner {

  private final AMLogging gobjLogger = AMLogManager.getLogger("Installer");
  private String gstrfn = "temp";

  private Manifest gobjManifest = Manifest.getInstance();
  private DatabaseDef gobjDB;
  private String gstrResource;
  private int gintMaxRows;

  /**
   * Construction fails when the manifest has no database definition for the resource, so gobjDB is
   * non-null in ExecuteXMLFile.
   */
  public XMLFileRunner(String istrResource, int iintMaxRows) throws SQLException {
    gstrResource = istrResource;
    gintMaxRows = iintMaxRows;
    
    gobjDB = gobjManifest.getDatabaseDef(istrResource);
    if (gobjDB == null)
      throw new SQLException("Missing or invalid Database definition in Manifest");
  }


  /**
   * Returns 0 for a null or empty list, 1 when an entry reports failure or a BatchUpdateException
   * arrives, and otherwise the last entry's result; other errors are logged and rethrown.
   */
  public int ExecuteXMLFile(ArrayList iobjFileList) throws Exception {
  
    int lintResult = 0;
    Connection conn = null;
    Statement stmtSchema = null;    
    Hashtable paramsAvailable = new Hashtable();  
    XMLFileParserBean bean = null;
    String parserName = null;
    String token = "";
    Class parserClass = null;
    Method parserMethod = null;
    Object parserObject = null;
    Integer result = null;
    StringTokenizer st = null;    
    int numOfTokens = 0;
    Constructor cons = null;
    String path = null;
       
    try {
      conn = gobjDB.getConnection();
        
      conn.setAutoCommit(false);
      stmtSchema = conn.createStatement();
   
        
           
      Class[] params = null;       
      
  
      // For DB2 only, the schema name is resolved and set on the session, then committed before
      // any parser runs.
      if (gobjDB.getType().equalsIgnoreCase("DB2")) {
        // set Database Schema name for DB2            
        String lstrSchema = gobjDB.getSchema(); 
        lstrSchema = gobjManifest.getNameResolver().Resolve(lstrSchema);         
        gobjLogger.info("in " + this.getClass() + " schema name is " + lstrSchema);
        stmtSchema.executeUpdate("set schema " + lstrSchema);
        conn.commit();
      } 
      
      // add the default parameters in case there are any needed
      paramsAvailable.put ("int", new Integer(gintMaxRows));
      // These keys, with "int" above, match tokens a bean's parameter list may name.
      paramsAvailable.put ("com.vallaza.amplatform.logging.AMLogging", gobjLogger);
      paramsAvailable.put ("java.sql.Connection", conn);
      
      for (int i = 0; iobjFileList != null && i < iobjFileList.size(); i++) {
        bean = (XMLFileParserBean) iobjFileList.get(i);
        parserName = bean.getParser();

        // The file and path entries are replaced for each bean, so each parser is given its own
        // file.
        paramsAvailable.put ("java.io.File", bean.getXmlFile());
   
        // the file path is offered as the "string" constructor parameter
        path = new String(bean.getXmlFile().getPath());  
        paramsAvailable.put ("string", path);
        gobjLogger.info ("Processing " + i + " : " + bean.getXmlFile().getName());              
        gobjLogger.info ("Processing  " + i + " : " + bean.getParser());              
        gobjLogger.info ("Processing  " + i + " : " + bean.getMethodName());              
        gobjLogger.info ("Processing  " + i + " : " + bean.getParamList());              
        gobjLogger.info ("Processing " + i + " : " + bean.getXmlFile().getPath());
           
                                       
        try {       
      
          // load the parser class named in the bean
          parserClass = Class.forName(parserName, true , Thread.currentThread().getContextClassLoader());
            
            
          //get the parameter list for the parser through string tokenizer
          st = new StringTokenizer(bean.getParamList(), ",");
          // Each comma-separated token names one constructor parameter in order;
          // "java.sql.Connection,int" picks a (Connection, int) constructor filled with the shared
          // connection and gintMaxRows.
          numOfTokens = st.countTokens();
          params = new Class[numOfTokens];
          Object[] paramsForCons = new Object[numOfTokens];
          
            
          // loop through the  parameter list creating an Class[] with the string name and the object from the paramaterLIst.
          for (int j = 0; j < numOfTokens; j++) {
            token = st.nextToken();
            // Only the lowercase tokens "int" and "string" are mapped by hand; "string" is bound
            // to the current file path.
            if (token.equals("int")) {
            	params[j] = int.class;					

            }else if (token.equals("string")) { 
            	params[j] = String.class;
            }					
            else {  
	            // Any other token must be a fully qualified class name, or ClassNotFoundException
	            // is thrown and rethrown below.
	            params[j] = Class.forName(token);
	        }                                   
            // A token with no table entry gives a null argument, which newInstance rejects for an
            // int parameter.
            paramsForCons[j] = paramsAvailable.get(token);
            gobjLogger.info ("Parameters for constructor = " + paramsForCons[j]);

          } //End of Token loop                 
              
              
          // Needs a public constructor declaring exactly these parameter types, or
          // NoSuchMethodException is thrown.
          cons = parserClass.getConstructor(params);
          parserObject = cons.newInstance(paramsForCons);
          parserMethod = parserClass.getMethod (bean.getMethodName());
          
          // For the XAEntityLoader parser, XAEntityRemover runs first on the same file over the
          // shared connection.
          if (bean.getParser().equalsIgnoreCase("com.vallaza.metadata.imp.arc.XAEntityLoader")){
        	  // run the XAEntityRemover on the file before the loader processes it
        	  XAEntityRemover xer = new XAEntityRemover(bean.getXmlFile().getPath(), gobjLogger, new AMConnection(conn));
        	  xer.xaEntityRemove();
        	  
          }
          
          // invoke the method
          Object resultObj = parserMethod.invoke(parserObject, null);

          // A Boolean maps true to 0 and false to 1; any other result is cast to Integer, and a
          // null result ends in NullPointerException.
          if (resultObj instanceof Boolean) {
            if (((Boolean) resultObj).booleanValue()) {
              // Success !
              lintResult = 0;
            } else {
              // Failed
              lintResult = 1;
            }
          } else {
            result = (Integer) resultObj;
            lintResult = result.intValue();
          }
            
          // Only exactly 1 stops the loop; other values let the next entry run.
          if (lintResult == 1)  {
            return lintResult;
          }
                 
        } catch (ClassNotFoundException cnfex) {
          gobjLogger.error ("ERROR: The file " + parserName + " was not found at this specified location");
          cnfex.printStackTrace();
          throw cnfex;
        } catch (NullPointerException ne) {
          gobjLogger.error ("ERROR:" + ne.getMessage());
          ne.printStackTrace();
          throw ne;
        } catch (NoSuchMethodException nse) {
          gobjLogger.error ("ERROR:" + nse.getMessage());
          nse.printStackTrace();
          throw nse;
        } catch (Exception e) {
          // Also catches errors that reflection wraps, such as an exception thrown inside the
          // invoked method.
          lintResult = 1;
          gobjLogger.error ("Error in " + getClass().getName() + ".ExecuteXMLFile()", e);
          e.printStackTrace();
          throw e;
        }

      }

      return lintResult;  
    } catch (BatchUpdateException buex) {
      buex.printStackTrace();
       gobjLogger.error (buex.getNextException());
      lintResult = 1;
      gobjLogger.error ("Contents of BatchUpdateException:");
      gobjLogger.error (" Update counts: ");
      int[] updateCounts = buex.getUpdateCounts ();
      for (int i = 0; i < updateCounts.length; i++)
        gobjLogger.error ("  Statement " + i + ":"  + updateCounts[i]);
      gobjLogger.error (" Message: " + buex.getMessage () );
      gobjLogger.error (" SQLSTATE: " + buex.getSQLState ());
      gobjLogger.error(" Error code: " + buex.getErrorCode());
      
      for (SQLException ex = buex.getNextException(); ex != null; ex = ex.getNextException()) {
        gobjLogger.error ("SQL exception:");
        gobjLogger.error(" Message: " + ex.getMessage());
        gobjLogger.error(" SQLSTATE: " + ex.getSQLState());
        gobjLogger.error(" Error code: " + ex.getErrorCode()); 
      }
      
      return lintResult;  
    } catch (Exception e) {
      // log and rethrow; the connection is closed in finally
      
      lintResult = 1;
      gobjLogger.error ("Error in " + getClass().getName() + ".ExecuteXMLFile()", e);
      throw e;
      
    }finally {
      // Runs on every exit, including early return and rethrow, so parsers can use the connection
      // only during this call.
      if (conn != null) {
        conn.close();
      }
    }
 
  }


  /**
   * Sends the statements queued on iobjStmt as one batch, then commits on iobjConn.
   */
  private void commitBatchStatement(Statement iobjStmt, Connection iobjConn) throws SQLException {
    iobjStmt.executeBatch(); 
    iobjConn.commit();
    

  }
    
   
}
