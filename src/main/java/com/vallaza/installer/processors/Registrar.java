/*
 * Checks and records a product component's installation state in the AM_PRODUCTS and
 * AM_PRODUCT_PATCHES tables of the database the manifest names for it. getRegistrationInfo
 * resolves the schema, probes the product table and finds the product row by name or alias. It
 * stores the row's id on the component and turns release and patch numbers into one status
 * constant, calling checkPreReqs for single patches. RegisterComponent calls getRegistrationInfo
 * first, then by install type updates the product row, inserts a completed patch row, or both,
 * committing when the connection is not in auto-commit mode. Table names get a dbo. prefix on
 * Microsoft SQL Server.
 */
package com.vallaza.installer.processors;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMRuntimeEnv;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.amplatform.util.AMTypeUtil;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.ProdComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Registrar
{
   /**
    * Status codes are distinct bit values, but each method here returns exactly one of them, never
    * a combination.
    */
   public static final int REGISTRAR_STATUS_UNKNOWN                  = 0x01;
   public static final int REGISTRAR_STATUS_NOT_INSTALLED            = 0x02;
   public static final int REGISTRAR_STATUS_INSTALLED                = 0x04;
   public static final int REGISTRAR_STATUS_OLDER_VERSION_INSTALLED  = 0x10;
   public static final int REGISTRAR_STATUS_NEWER_VERSION_INSTALLED  = 0x20;
   public static final int REGISTRAR_STATUS_NO_PRODUCT_DEFINITION    = 0x100;
   public static final int REGISTRAR_STATUS_UNDETERMINED_RELEASE_INSTALLED    = 0x200;
   public static final int REGISTRAR_STATUS_TOO_MANY_RECORDS         = 0x400;
   public static final int REGISTRAR_STATUS_FAILED_REQ_CHECK         = 0x800;
   public static final int REGISTRAR_STATUS_NO_DATABASE_SPECIFIED    = 0x1000;
   public static final int REGISTRAR_STATUS_DB_CONNECTION_FAILED     = 0x8000;

   /**
    * Shared logger for the instance methods; RegisterComponent fetches its own logger under the
    * same name.
    */
   private static AMLogging log = AMLogManager.getLogger("Installer");


   /**
    * Supplies the name resolver for schema names and the DatabaseDef for each component's
    * resource; it is set once in the constructor.
    */
   private Manifest iobjManifest = null;

   public Registrar(Manifest pkgManifest)
   {
      iobjManifest = pkgManifest;
   }


   /**
    * Returns the schema name resolved through the manifest, or an empty string when the input is
    * null or resolution throws; callers treat an empty result as leaving table names unqualified.
    */
   private String buildSchemaName(String pstrUserSchema)
   {
      // Resolve the schema name through the manifest's name resolver
      String lstrUserSchema = "";

      if (pstrUserSchema==null)
      {
    	  lstrUserSchema="";
      }
      else
      {
         try
         {
        	  NameResolver nr = iobjManifest.getNameResolver();
        	  lstrUserSchema = nr.Resolve(pstrUserSchema);
         }
         catch (Exception ex)
         {
            return "";
         }
      }
      return lstrUserSchema;
   }

   private String constructRegistrationQuery(DatabaseDef dbDef, String pstrUserSchema, String pstrPkgName)
   {
      String lstrQuery = "";

      pstrUserSchema = buildSchemaName(pstrUserSchema);

      // If the schema resolves to APP, SQL Server gets FROM APP.dbo.AM_PRODUCTS; an empty schema
      // gives FROM dbo.AM_PRODUCTS, and on other databases FROM am_products.
      String hasDot = pstrUserSchema.length()>0?".":"";

      // Only the Microsoft SQL Server type gets upper-case names and the dbo owner; every other
      // type takes the lower-case branch. Both queries return the same eight columns in the same
      // order, which getRegistrationInfo reads by position, and the single ? is bound to the short
      // name by the caller.
      if (dbDef.getType().equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
      {
         lstrQuery = " SELECT PRODUCT_ID, SHORT_NAME, " +
                     "       UI_INSTALLABLE_FLAG, LICENSED_FLAG, RELEASE_NUMBER, PATCH_NUMBER, " +
                     "       METADATA_RELEASE_NUMBER, METADATA_PATCH_NUMBER " +
                     "FROM "+pstrUserSchema+hasDot+"dbo.AM_PRODUCTS " +
                     "WHERE  SHORT_NAME = ?";
      }
      else
      {
         lstrQuery = "select product_id, short_name, " +
                     "       ui_installable_flag, licensed_flag, release_number, patch_number, " +
                     "       metadata_release_number, metadata_patch_number " +
                     "from   " + pstrUserSchema + hasDot+"am_products " +
                     "where  short_name = ?";
      }

      return lstrQuery;
   }

   /**
    * Deletes the product row whose short name equals the alias; an update count other than one and
    * any SQLException are only logged, so callers never see a failure.
    */
   private void deleteAliasRecord(Connection dbConn, String pstrAlias)
   {
      log.debug("Registrar: deleteAliasRecord: Deleting record with short_name="+pstrAlias);

      try
      {
         int iiUpdateCount;
         String  lstrQuery = "DELETE FROM AM_PRODUCTS WHERE SHORT_NAME=?";

         PreparedStatement stmt = dbConn.prepareStatement(lstrQuery);
         try
         {
         stmt.setString(1, pstrAlias);

         boolean isResultSet = stmt.execute();
         if(!isResultSet)
         {
             iiUpdateCount = stmt.getUpdateCount();
             if(iiUpdateCount!=1)
                log.error("Registrar: deleteAliasRecord: Error deleting alias record.  UpdateCount="+iiUpdateCount);
         }
         }
         finally
         {
            stmt.close();
         }
      }
      catch(SQLException sqe)
      {
         log.error("Registrar: deleteAliasRecord: SQLException:"+sqe.getMessage());
      }
   }
   /**
    * Returns -1 when a prerequisite is missing and 0 when the component's patch is already
    * recorded as complete for this product. It returns 1 otherwise, including when any exception
    * is raised. patchNumFromDB is the product row's PATCH_NUMBER and is read as the installed
    * patch-set level.
    */
   private int checkPreReqs(Connection dbConn, ProdComponent c, String patchNumFromDB)
   {
      int reqCQRS=0;
      String schema = buildSchemaName(c.getInstallSchema());
      String hasDot = schema.length()>0?".":"";
      String dbo = iobjManifest.getDatabaseDef(c.getResource()).getType().equalsIgnoreCase("MICROSOFT_SQL_SERVER") ? "dbo." : "";

      String[] reqs = c.getRequirements();
      
      // The base query joins patch rows to the product by id and keeps only those with status flag
      // C, the value insertPatchRecord writes; its first parameter is the product short name.
      String lstrQuery = "SELECT A.PATCH_NUMBER FROM   "+schema+hasDot+dbo+"AM_PRODUCT_PATCHES A, " +schema+hasDot+dbo+"AM_PRODUCTS B " +
                         "WHERE  A.PRODUCT_ID = B.PRODUCT_ID "+
                         "aND    A.PATCH_STATUS_FLAG='C' "+
                         "AND    B.SHORT_NAME=?";

      try 
      {
    	  ResultSet rset = null;
         PreparedStatement  stmt  = null;
         
         if(reqs!=null)
         {
        	int installedPatchSet = 0;
        	// A null or empty patch number counts as level 0; a non-numeric one throws and ends in
        	// the catch below with 1.
        	if(patchNumFromDB!=null && patchNumFromDB.length()>0)
        	   installedPatchSet = Integer.parseInt(patchNumFromDB);
        	 
            StringBuffer inClause = new StringBuffer();

            // Requirements starting with PS are patch-set levels, checked at once against the
            // installed level; every other requirement becomes one ? in an IN list and is counted
            // in reqCQRS. For example, with reqs PS3, P100, P200 and installed level 5, PS3 passes
            // and the list becomes ?, ? with reqCQRS 2; with installed level 2 the method returns
            // -1 immediately.
            for(int i=0;i<reqs.length;i++)
            {
            	if(!reqs[i].startsWith("PS"))
            	{
            		if (inClause.length() > 0)
            			inClause.append(", ");
            		inClause.append("?");
            		reqCQRS++;
            	}
            	else
            	{
            		// The text after the PS prefix must be numeric, otherwise the exception path
            		// returns 1.
            		String numPart = reqs[i].substring(2);
            		int newValue = Integer.parseInt(numPart);
            		if(newValue>installedPatchSet)
            		{
            			log.error("Registrar: Prerequisite PatchSet has not been installed.");
            			log.error("Registrar: Please apply PatchSet "+newValue+" and retry this installation");
            			return -1;
            		}
            	}
            }
            if (inClause.length() > 0)
            {
            	inClause.insert(0, " and A.PATCH_NUMBER in (");
            	inClause.append(")");
            }
            // With no non-PS requirements the IN clause is empty, so the query only looks for any
            // completed patch, and reqCQRS stays 0 so the count test below passes.
            String reqCheck = lstrQuery + " " + inClause;
            stmt = dbConn.prepareStatement(reqCheck, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            // Parameter 1 is the short name; the IN placeholders follow from 2 in the order they
            // were built, so both loops must skip the same PS entries.
            stmt.setString(1, c.getName());
            int paramIndex = 2;
            for(int i=0;i<reqs.length;i++)
            {
            	if(!reqs[i].startsWith("PS"))
            		stmt.setString(paramIndex++, reqs[i].trim());
            }
            rset = stmt.executeQuery();

            int rowCount=0;
            // The scroll-insensitive type chosen when preparing is what allows first() here.
            if (rset.first())
            {
               do
               {
	               String patch_number = rset.getString(1);
                   log.info("Registrar: Prereq: Found required patch: "+patch_number);
                   rowCount++;
               } while(rset.next());
            }

            rset.close();
            stmt.close();
            // Fewer completed rows than non-PS requirements means at least one required patch was
            // not found.
            if(rowCount<reqCQRS)
            	return -1;
         }
         // Runs for every component, with or without requirements: a completed row for the
         // component's own patch returns 0, and no match falls through to 1.
         stmt = dbConn.prepareStatement(lstrQuery + " and A.PATCH_NUMBER = ?",
                 ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         try
         {
         stmt.setString(1, c.getName());
         stmt.setString(2, c.getPatch());
         rset = stmt.executeQuery();
         if(rset.next())
         {
        	rset.close();
        	stmt.close();
        	return 0;
         }
         }
         finally
         {
            stmt.close();
         }
      } 
      catch (Exception ex)
      {
         log.error("Registrar: Prereq check: Exception raised");
         log.error(ex.getMessage());
         return 1;
      }

      return 1;
   }

   /**
    * Runs the registration query with an empty short name only to see whether it executes, which
    * shows the product table is reachable under the resolved schema; any rows are ignored. It logs
    * and returns false on any exception.
    */
   private boolean testForInfrastructure(Connection dbConn, String lstrQuery) {
		ResultSet rset = null;
		PreparedStatement stmt = null;
		try {
			stmt = dbConn.prepareStatement(lstrQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, "");
			rset = stmt.executeQuery();
			log.debug("Got the resultset"); //$NON-NLS-1$
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("Error in fetching Product information", ex); //$NON-NLS-1$
			return false;
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				log.error("Error Closing Connection", ex); //$NON-NLS-1$
			}
		}
		return true;
	}
   
   /**
    * Determines one status for the component. A missing resource, an unknown DatabaseDef or no
    * connection return early; query failures and unmatched names return REGISTRAR_STATUS_UNKNOWN;
    * otherwise the product row's licensed flag, release and patch numbers decide. It also stores
    * the row's product id on the component, which insertPatchRecord later needs.
    */
   public int getRegistrationInfo(ProdComponent c)
   {
	   if(c.getResource()==null)
		   return REGISTRAR_STATUS_NO_DATABASE_SPECIFIED;

	   Connection dbConn=null;

	   log.debug("Registrar: Looking up information for "+c.getName()+" in "+c.getResource());

	   DatabaseDef dbDef =  iobjManifest.getDatabaseDef(c.getResource());
	   if(dbDef==null)
	   {
		   log.error("Registrar: Resource \""+c.getResource()+"\" not found.  Unable to check registration");
		   // An unknown resource is reported with the same code as a null connection.
		   return REGISTRAR_STATUS_DB_CONNECTION_FAILED;
	   }

	   dbConn = dbDef.getConnection();

	   if(dbConn==null)
	   {
		   return REGISTRAR_STATUS_DB_CONNECTION_FAILED;
	   }

	   try 
	   {
		   ResultSet rset = null;

		   String lstrQuery = constructRegistrationQuery(dbDef, c.getInstallSchema(),c.getName());
		   
		   
		   log.debug("Registrar Query: "+lstrQuery);
		   if (!testForInfrastructure(dbConn, lstrQuery)) {
				return REGISTRAR_STATUS_UNKNOWN;
			}
		   log.debug("Testing Infrastructure complete");
		   PreparedStatement  stmt  = dbConn.prepareStatement(lstrQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,
				   											  ResultSet.CONCUR_READ_ONLY);
		   String lstrPkgName = c.getName();
		   // Look up the product by name, then by its alias
		   for(int i=0;i<2;i++)
		   {
			   // The first pass binds the component name; if nothing matches, the loop binds the
			   // alias and runs once more. A missing alias, or no row under the alias either,
			   // returns REGISTRAR_STATUS_UNKNOWN, so after the loop rset is positioned on a row.
			   stmt.setString(1, lstrPkgName);
			   rset = stmt.executeQuery();
			   if(rset.first())
			   {
				   break;
			   }

			   String alias = c.getAlias();
			   log.debug("Expected Alias: "+alias);

			   if(alias==null || alias.length()<=0)
				   return REGISTRAR_STATUS_UNKNOWN;

			   if(i==1)
				   return REGISTRAR_STATUS_UNKNOWN;

			   lstrPkgName = alias;
		   }
		   log.debug("Got the Product alias");
		   int rowCount=0;

		   int product_id = 0;
		   boolean license_flag = false;
		   String prodname = null;
		   String ui_install_flag = null;
		   String release_nbr = null;
		   String patch_nbr = null;
		   String md_release_nbr = null;
		   String md_patch_nbr = null;

		   // The do-while reads the row that first() positioned on; reaching the top a second time
		   // means a second matching row, which returns REGISTRAR_STATUS_TOO_MANY_RECORDS.
		   do
		   {
			   if(rowCount>=1)
				   return REGISTRAR_STATUS_TOO_MANY_RECORDS;

			   product_id = rset.getInt(1);
			   prodname = rset.getString(2);
			   ui_install_flag = rset.getString(3);
			   // Only a licensed flag equal to y, in either case, counts as licensed; a null flag
			   // throws and gives REGISTRAR_STATUS_UNKNOWN.
			   license_flag = rset.getString(4).compareToIgnoreCase("y")==0;
			   release_nbr = rset.getString(5);
			   patch_nbr = rset.getString(6);
			   md_release_nbr = rset.getString(7);
			   md_patch_nbr = rset.getString(8);

			   rowCount++;
		   } while(rset.next());

		   if(rowCount==0)
			   return REGISTRAR_STATUS_NO_PRODUCT_DEFINITION;
		   if(rowCount>1)
			   return REGISTRAR_STATUS_TOO_MANY_RECORDS;
		   
		   stmt.close();
		   // Stored before any status is returned, so RegisterComponent can insert patch rows
		   // against this id.
		   c.setDBProductId(product_id);

		   // An unlicensed product skips all comparisons and falls through to
		   // REGISTRAR_STATUS_NOT_INSTALLED at the end.
		   if(license_flag)
		   {
			   String release = c.getRelease();

			   if(release_nbr==null)
				   return REGISTRAR_STATUS_UNDETERMINED_RELEASE_INSTALLED;
			   // Compares the manifest release with the registered one: a negative result is
			   // treated as a newer release already installed, zero as the same release, and a
			   // positive one as an older release installed.
			   int relComp = AMTypeUtil.releaseCompare(release, release_nbr);
			   if(relComp<0)
				   return REGISTRAR_STATUS_NEWER_VERSION_INSTALLED;

			   if(relComp==0)
			   {
				   // Install type 0 means the same release counts as installed.
				   if(c.getInstallType() == 0)
					   return REGISTRAR_STATUS_INSTALLED;
				   
				   // Single patch: check prerequisites and whether the patch is registered
				   if(c.getInstallType() == 1)
				   {
					   // Maps the prerequisite result: -1 fails the check and 1 means the patch is
					   // not yet recorded. 0 means it is recorded, and it is reported as not
					   // installed only when the component allows reinstalling.
					   int rcReqs = checkPreReqs(dbConn, c, patch_nbr);
					   if(rcReqs<0)
						   return REGISTRAR_STATUS_FAILED_REQ_CHECK;
					   if(rcReqs>0)
						   return REGISTRAR_STATUS_NOT_INSTALLED;
					   else
					   {
						   if(c.canReinstall())
							   return REGISTRAR_STATUS_NOT_INSTALLED;
					   }
					   return REGISTRAR_STATUS_INSTALLED;
				   }

				   // Patchset: compare the numeric patchset levels
				   if(c.getInstallType() == 2)
				   {
					   // The patch set is expected as PS followed by digits. Manifest PS7 against
					   // a registered 5 gives REGISTRAR_STATUS_OLDER_VERSION_INSTALLED, PS5 gives
					   // REGISTRAR_STATUS_INSTALLED, and PS3 gives
					   // REGISTRAR_STATUS_NEWER_VERSION_INSTALLED.
					   String patchsetlevel = c.getPatchSet().substring(2);
					   log.debug("Registrar: Comparing Patchset versions");
					   log.debug("Registrar: Manifest indicates Patchset: "+c.getPatchSet()+" : "+patchsetlevel);
					   log.debug("Registrar: Last Patchset registered: "+patch_nbr);

					   int levelInDb=0;
					   int levelInManifest=0;
					   
					   if(patch_nbr !=null && patch_nbr.length()>0){
						   // A registered patch number that is not all digits is read as level 0,
						   // so any positive manifest level compares as higher.
						   if (!patch_nbr.matches("[0-9]+")) patch_nbr="0";
						   levelInDb = Integer.parseInt(patch_nbr);
					   }
					   if(patchsetlevel !=null && patchsetlevel.length()>0)
						   levelInManifest = Integer.parseInt(patchsetlevel);
					   
					   if(levelInManifest>levelInDb)
						   return REGISTRAR_STATUS_OLDER_VERSION_INSTALLED; //has NOT been installed
					   if(levelInManifest==levelInDb)
						   return REGISTRAR_STATUS_INSTALLED;
					   
					   return REGISTRAR_STATUS_NEWER_VERSION_INSTALLED;
					   
				   }
				   // Any other install type with the same release is reported as installed.
				   return REGISTRAR_STATUS_INSTALLED;
			   }
			   return REGISTRAR_STATUS_OLDER_VERSION_INSTALLED;
		   }
	   } catch(SQLException sqlEx) {
		   // SQL errors and any other exception both map to REGISTRAR_STATUS_UNKNOWN, which
		   // RegisterComponent rejects.
		   log.error("Registrar SQLException thrown. ", sqlEx); //$NON-NLS-1$
		   return REGISTRAR_STATUS_UNKNOWN;
	   } catch(Exception ex) {
		  log.error("Registrar: Exception thrown. ", ex); //$NON-NLS-1$
		  return REGISTRAR_STATUS_UNKNOWN;
	   }
	   
	   // Reached only for an unlicensed product row; every licensed path returns above.
	   return REGISTRAR_STATUS_NOT_INSTALLED;
   }
   

   /**
    * Builds a ProdComponent from plain strings for callers without one; fields not set here, such
    * as the install type, keep ProdComponent's defaults.
    */
   public int getRegistrationInfo(String resource, String InstallSchema, String PkgName, String PkgAlias, String PkgRelease, String PkgPatchLevel)
   {
	   ProdComponent c = new ProdComponent();
	   c.setResource(resource);
	   c.setInstallSchema(InstallSchema);
	   c.setName(PkgName);
	   c.setAlias(PkgAlias);
	   c.setRelease(PkgRelease);
	   c.setPatchlevel(PkgPatchLevel);
	   
	   return getRegistrationInfo(c);
   }
   
   /**
    * Marks the product row licensed, writes the manifest release into both release columns and
    * writes the patch-set digits into both patch columns; psNumber stays empty without a patch
    * set. pstrUserSchema must be empty or already end with a dot. One updated row removes the
    * alias row, commits and returns true; zero rows returns false, and more than one throws before
    * any commit.
    */
   private boolean updateProductRecord(ProdComponent c, Connection dbConn, String pstrUserSchema) throws Exception
   {
      boolean bReturn = false;
      DatabaseDef dbDef = iobjManifest.getDatabaseDef(c.getResource());
      String psNumber = "";
      String productTable = null;

      if(c.getPatchSet()!=null)
    	  psNumber = c.getPatchSet().substring(2);

      productTable = dbDef.getType().equalsIgnoreCase("MICROSOFT_SQL_SERVER") ? "dbo.AM_PRODUCTS ":"AM_PRODUCTS ";
      
      String lstrSQL ="UPDATE "+pstrUserSchema+productTable+
                      "SET    LICENSED_FLAG='Y' "+
                      "      ,RELEASE_NUMBER=?"+
                      "      ,PATCH_NUMBER=?"+
                      "      ,METADATA_RELEASE_NUMBER=?"+
                      "      ,METADATA_PATCH_NUMBER=? "+
                      "WHERE  SHORT_NAME=?";

      PreparedStatement stmt = dbConn.prepareStatement(lstrSQL);
      try
      {
      stmt.setString(1, c.getRelease());
      stmt.setString(2, psNumber);
      stmt.setString(3, c.getRelease());
      stmt.setString(4, psNumber);
      stmt.setString(5, c.getName());

      boolean isResultSet = stmt.execute();
      if (!isResultSet)
      {
         int iiUpdateCount = stmt.getUpdateCount();
         if(iiUpdateCount==1)
         {
            // Remove the alias record for this product
            if(c.getAlias()!=null && c.getAlias().length()>0)
               deleteAliasRecord(dbConn, c.getAlias());

            // connections opened through AMConnection are not in auto-commit mode
            if (!dbConn.getAutoCommit())
               dbConn.commit();
            bReturn = true;
         }
         if(iiUpdateCount>1)
            throw new Exception("Invalid update on product registration");
      }
      }
      finally
      {
         stmt.close();
      }
      return bReturn;
   }

   
   /**
    * Adds a completed patch row (status C, type RELEASE_PATCH) for the product id that
    * getRegistrationInfo stored on the component, so that method must run first. The patch number
    * is the component's patch, replaced by the patch-set digits when a patch set is given.
    */
   private boolean insertPatchRecord(ProdComponent c, Connection dbConn, String pstrUserSchema) throws Exception
   {
      DatabaseDef dbDef = iobjManifest.getDatabaseDef(c.getResource());
      String patchNumber = c.getPatch();
      String productTable = null;

      if(c.getPatchSet()!=null)
    	  patchNumber = c.getPatchSet().substring(2);

      productTable = dbDef.getType().equalsIgnoreCase("MICROSOFT_SQL_SERVER") ? "dbo.AM_PRODUCT_PATCHES ":"AM_PRODUCT_PATCHES ";
      
      // Picks the current-time expression used for both the start and end dates from the database
      // type.
      String sysDateField = "";
      if("ORACLE".equalsIgnoreCase(dbDef.getType()))
          sysDateField = "SYSDATE";
      else if(dbDef.getType().startsWith("DB2"))
          sysDateField = "CURRENT TIMESTAMP";
      else if ("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbDef.getType()))
          sysDateField = "getDate()";
           
      String lstrSQL ="insert INTO "+pstrUserSchema+productTable+
                      "      (PRODUCT_ID, PATCH_NUMBER, PATCH_VERSION, PATCH_TYPE, "+
                      "       PATCH_DESC, PATCH_START_DATE, "+
                      "       APPLIED_BY, PATCH_OBJECTS,PATCH_STATUS_FLAG,  PATCH_END_DATE) "+
                      "values("+c.getDBProductId()+", ?" +
                      ", ?, 'RELEASE_PATCH'" +
                      ", ?, "+sysDateField+ 
                      ", ?" +
                      ", ?, 'C', "+sysDateField+")";

      PreparedStatement stmt = dbConn.prepareStatement(lstrSQL);
      try
      {
      stmt.setString(1, patchNumber);
      stmt.setString(2, c.getRelease());
      stmt.setString(3, c.getDescription());
      // APPLIED_BY records the local user name and host as user@host.
      stmt.setString(4, AMSysProperties.getUserName()+"@"+AMRuntimeEnv.getHostName());
      stmt.setString(5, c.getPatchObjects());

      boolean isResultSet = stmt.execute();
      if (!isResultSet)
      {
         // execute returns false for an insert, so this path commits and returns true whenever no
         // exception occurs.
         if (!dbConn.getAutoCommit())
            dbConn.commit();
         return true;
      }
      return false;
      }
      finally
      {
         stmt.close();
      }
   }

   
   
   /**
    * A component without a resource needs no registration and counts as success; a missing
    * DatabaseDef or connection returns false. Only the four statuses below allow registration; any
    * other status throws. An SQLException returns false while other exceptions propagate to the
    * caller.
    */
   public boolean RegisterComponent(ProdComponent c)
			throws Exception {
		AMLogging log = AMLogManager
				.getLogger("Installer");
		if (c.getResource() == null)
			return true;

		Connection dbConn = null;
		DatabaseDef dbDef = iobjManifest.getDatabaseDef(c.getResource());
		dbConn = dbDef == null ? null : dbDef.getConnection();

		if (dbConn != null) {
			log.debug("Registrar: Trying to register "
					+ c.getDescription());
			
			try {
				int iiProdStat = getRegistrationInfo(c);

				log.debug("Registrar: getRegistrationInfo returned: "
								+ iiProdStat);
				switch (iiProdStat) {
				case REGISTRAR_STATUS_NOT_INSTALLED:
				case REGISTRAR_STATUS_INSTALLED:
				case REGISTRAR_STATUS_OLDER_VERSION_INSTALLED:
				case REGISTRAR_STATUS_UNDETERMINED_RELEASE_INSTALLED:
					// The trailing dot is added here because updateProductRecord and
					// insertPatchRecord put the schema directly in front of the table name.
					String lstrUserSchema = buildSchemaName(c
							.getInstallSchema());
					if (lstrUserSchema.length() > 0)
						lstrUserSchema += ".";

					// Install types 0 and 2 update the product record
					if ((c.getInstallType() == 0) ||
							(c.getInstallType() == 2))
					{
						// A failed product update stops here, so type 2 never inserts a patch row
						// without an updated product row.
						if (!updateProductRecord(c, dbConn,
								lstrUserSchema))
							return false;
					}
					// Install types 2 and 1 add a patch record
					if ((c.getInstallType() == 2) ||
						  (c.getInstallType() == 1))
					{
						// Type 2 therefore writes both records and type 1 only the patch row;
						// install types other than 0, 1 or 2 write nothing and return true below.
						return insertPatchRecord(c, dbConn, lstrUserSchema);
					}
					return true;
				}
				throw new Exception(
						"Can not register invalid component");
			} catch (SQLException e) {
				return false;
			}
		} else
			return false;
	}
   
   
   
   /**
    * Returns a fixed version string for this class.
    */
   public static String getVersion() throws Exception
   {
      return "32";
   }
}
