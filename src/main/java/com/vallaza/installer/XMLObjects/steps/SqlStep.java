package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.db.ExecSQL;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/********************************************************************************
 * 	Module Name:	com.vallaza.installer.XMLObjects.steps.SqlStep.java
 *	Purpose:		This class encapsulates the XML object defined by the Sql
 *					tag.  This class supports the interface definition required 
 *					for XMLObjects.
 ********************************************************************************/
public class SqlStep extends Step
{
   private String istrResource;
   private String istrQuery;
   private String istrFile;
   private String istrDescription;
   private String istrAsis;

   /**
    * Array order must match the case numbers in setAttribute, 0 to 7.
    */
   static final private String[] iStepAttrs = new String[]
   { "resource", "query", "file", "description", "onfail", "condition",
         "errtext", "asis" };

   /**
    * This class encapsulates the XML object defined by the Sql tag. This class
    * supports the interface definition required for XMLObjects.
    */
   public SqlStep()
   {
   } // SqlStep
   
   

   /**
    * This class sets the attribute.
    * @param iiNum attribute
    * @param lstrValue value of the attribute
    */
   public void setAttribute( int iiNum, String lstrValue )
   {
      switch( iiNum )
      {
         case 0:
            setResource( lstrValue );
            return;
         case 1:
            setQuery( lstrValue );
            return;
         case 2:
            setFile( lstrValue );
            return;
         case 3:
            setDescription( lstrValue );
            return;
         case 4:
            setOnFailCode( TranslateOnFailCode( lstrValue ) );
            return;
         case 5:
            setCondition( lstrValue );
            return;
         case 6:
            setManifestErrorText( lstrValue );
            return;
         case 7:
            setIstrAsis( lstrValue );
            return;
      }
   } // setAttribute()

   /**
    * This method returns the array of valid attributes for this
    * object
    * @return Array of valid attributes
    */
   @Override
   public String[] getValidAttributes()
   {
      return (iStepAttrs);
   }

   /**
    * This method checks to see if the object is a complete.  It returns
    * true if it is and false for any other value
    * @return true -if the object is complete; false - else
    */
   public boolean isComplete()
   {
      // Complete only when exactly one of query and file is non-empty; neither or both is
      // incomplete.
      boolean bQuery = false;
      boolean bFile = false;

      if( istrQuery != null && istrQuery.length() > 0 )
         bQuery = true;
      if( istrFile != null && istrFile.length() > 0 )
         bFile = true;

      // we need one query. Not multiple
      if( (bQuery == false && bFile == false)
            || (bFile == true && bQuery == true) )
         return (false);
      return (true);
   }

   public String getQuery()
   {
      return (istrQuery);
   }

   public void setQuery( String istrQuery )
   {
      this.istrQuery = istrQuery;
   }

   private void setFile( String istrFile )
   {
      this.istrFile = istrFile;
   }

   private String getFile()
   {
      return (istrFile);
   }

   private void setResource( String istrResource )
   {
      this.istrResource = istrResource;
   }

   private String getResource()
   {
      return (istrResource);
   }

   @Override
   public String getDescription()
   {
      return (istrDescription);
   }

   @Override
   public void setDescription( String istrDescription )
   {
      this.istrDescription = istrDescription;
   }

   /**
    * Splits on ';' outside single quotes. Tokens are trimmed and, outside quotes, followed by a
    * space. Example: "values('a;b'); commit" gives "values( 'a;b')" and "commit". Consecutive ';'
    * give an empty entry; a trailing ';' adds nothing.
    */
   private ArrayList parseSQLStatements( String lquery )
   {
      ArrayList arraySQL = new ArrayList();
      boolean bInQuote = false;

      StringTokenizer strTok = new StringTokenizer( lquery, ";'", true );
      // get the first query
      String sqlQuery = "";
      int tokenCount = strTok.countTokens();
      for( int i = 0; i < tokenCount; i++ )
      {
         String token = strTok.nextToken().trim();
         if( token.equals( ";" ) && !bInQuote )
         {
            arraySQL.add( sqlQuery.trim() );
            sqlQuery = "";
         }
         else
         {
            if( token.equals( "'" ) )
            {
               bInQuote = !bInQuote;
               sqlQuery += token;
            }
            else
            {
               sqlQuery += token;
               if( !bInQuote )
                  sqlQuery += " "; // add a space for tokenizing
            }
         }
      }
      // add the last out
      if( sqlQuery.trim().length() > 0 )
         arraySQL.add( sqlQuery.trim() );

      return (arraySQL);
   }

   private ArrayList getSQL() throws Exception
   {
      try
      {
         // No query use the file.
         NameResolver nr = iobjManifest.getNameResolver();

         // The file is read only when the query is empty; the resolved path and file text replace
         // istrFile and istrQuery, so a later call reuses the loaded text.
         if( istrQuery == null || istrQuery.length() <= 0 )
         {
            istrFile = nr.Resolve( istrFile );

            // check file exists
            if( !AMIoHelper.checkFileExists( istrFile ) )
               throw new SQLException(
                     "Files specified on the SQL step in manifest does not exist." );

            // file exists load the query
            BufferedReader br = new BufferedReader( new FileReader( istrFile ) );
            String str;
            istrQuery = "";
            // readLine drops line ends; they are put back as "\n", or as " \n" with asis "Y".
            try
            {
               while( (str = br.readLine()) != null )
               {
                  // preserve new line characters if storing as is
                  istrQuery += str;
                  if( "Y".equals( istrAsis ) )
                  {
                     istrQuery += " \n";
                  }
                  else
                  {
                     istrQuery += "\n";
                  }
               }
            }
            finally
            {
               br.close();
            }
         }
      }
      catch( Exception ex )
      {
         throw (ex);
      }

      // The string has been collected either from file or the query
      // parse the string here into parts
      // account for any quoted strings
      if( "Y".equals( istrAsis ) )
      {
         ArrayList arraySQL = new ArrayList();
         arraySQL.add( istrQuery );
         return arraySQL;
      }
      else
      {
         return (parseSQLStatements( istrQuery ));
      }
   } // getSQL()

   /**
    * This method returns a string describing this step in the manifest
    */
   @Override
   public String reportConfig()
   {
      return null;
   } // end of reportConfig()

   /**
    * This method uses ExecSQL to execute SQL
    * @param lstrPayloadDir
    */
   @Override
   public int Execute( String lstrPayloadDir )
   {
      try
      {
         ExecSQL sqlProcessor = new ExecSQL();

         ArrayList queries = getSQL();

         // Only the exact string "Y" turns off resolution; any other value, or none, resolves.
         boolean resolve;
         // Require that the user set this to activate all the needed steps to
         // remove substitution
         if( "Y".equals( istrAsis ) )
         {
            resolve = false;
         }
         else
         {
            resolve = true;
         }

         // Statements run in order; the first exception stops the loop, and earlier statements are
         // not undone.
         for( int i = 0; i < queries.size(); i++ )
         {
            sqlProcessor.ProcessSQLStatement( getResource(),
                  (String) queries.get( i ), true, true, resolve );
         }
      }
      catch( Exception e )
      {
         setErrorText( e.getMessage() );
         setRC( -1 );
         return (-1);
      }

      return (0);

   } // end of Execute()

   /**
    * This method does nothing for this step
    */
   @Override
   public void ProcessData( String lstrData )
   {
      return;
   } // end of ProcessData

   /**
    * This method returns the version number of the class implementation
    * @return version of the class impl
    * @throws Exception if there is an "issue"
    */
   public static String getVersion() throws Exception
   {
      return ("8");
   }

   public String getIstrAsis()
   {
      return this.istrAsis;
   }

   public void setIstrAsis( String istrAsis )
   {
      this.istrAsis = istrAsis;
   }

} // End SqlStep class
