/*
 * Reads rows of XML metadata tables by appending a WHERE clause to a base query fetched from
 * ExportSQLLib by key and running it through the inherited getEntries. Each lookup method
 * concatenates its id argument into that clause exactly as given. isIlmEnabled queries product 18
 * once and keeps the answer in a static field shared by all instances.
 */
package com.vallaza.metadata.exp.xml;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;

import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class XMLEntityExtractor extends AbstractExtractor
{
    /**
     * Null means not yet checked; once set, every later call on any instance returns the same
     * value.
     */
    private static Boolean ilmEnabled;
      public XMLEntityExtractor(String istrFileDir, AMLogging iobjLogger,AMConnection iobjAMConn)
        {
          super(istrFileDir,iobjLogger,iobjAMConn);
        }
        
        public XMLEntityExtractor(OutputStreamWriter iobjBWriter, AMLogging iobjLogger,AMConnection iobjConn)
        {
            super(iobjBWriter,iobjLogger,iobjConn);
        }
        
        public boolean isIlmEnabled() throws Exception
        {
            String lstrSql = null;
            
            // Only the first call runs the query.
            if(ilmEnabled == null)
            {
                lstrSql = ExportSQLLib.getStatement("am_products") + " WHERE PRODUCT_ID = 18";
                
                ArrayList entries = getEntries(lstrSql);
                // A null or empty result means no row for product 18, so false; one or more rows
                // give true.
                if(entries == null || entries.size() == 0)
                    ilmEnabled = new Boolean(false);
                else
                    ilmEnabled = new Boolean(true);
            }
            
            return ilmEnabled;
        }
        
        public ArrayList getXmlEntity(String entityId) throws Exception 
        {
            // For entityId "7" the query becomes the base statement followed by " WHERE ENTITY_ID
            // = 7".
            String lstrSql = ExportSQLLib.getStatement("xml_entities") +
                  " WHERE ENTITY_ID = " + entityId;
            return getEntries(lstrSql);
        }
        
        public ArrayList getEntityParams(String entityId) throws Exception 
        {
             String lstrSql = ExportSQLLib.getStatement("xml_entity_params") +
                   " WHERE ENTITY_ID = " + entityId;
             return getEntries(lstrSql);
        }
        
        public ArrayList getXMLLkps(String istrColumnsId) throws Exception 
        {
            String lstrSql = ExportSQLLib.getStatement("xml_lookups") +
                   " WHERE META_COLUMN_ID = " + istrColumnsId;
            return getEntries(lstrSql);
        }
        
        public ArrayList getXMLLDCs(String istrLkpId) throws Exception 
        {
            String lstrSql = ExportSQLLib.getStatement("xml_lookup_display_columns") +
                   " WHERE LOOKUP_ID = " + istrLkpId;
            return getEntries(lstrSql);
        }
}
