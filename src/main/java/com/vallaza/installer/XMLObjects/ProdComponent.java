/*
 * Describes one installable component from the manifest. Attributes arrive by index through
 * setAttribute and are stored, translated or parsed into fields, after which isComplete checks
 * that the combination is usable for the chosen install type. The inherited manifest reference
 * serves both description name resolution and condition evaluation. Install type defaults to a
 * normal install, and an unrecognised type string becomes -1, which isComplete rejects. isComplete
 * also clears the force-reinstall flag when it conflicts with a plain install, so it changes state
 * as well as reporting it.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.processors.ConditionEval;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ProdComponent extends ProgramBlk
{
   private boolean bCanReinstall;
   private int     iiOnFailCode;
   private int     iiInstallType;
   /**
    * Stays -1 until setDBProductId is called.
    */
   private int     product_id; 
   
   private String name;
   private String alias;
   private String release;
   private String buildnum;
   private String patchname;
   private String patchsetname;
   private String patchObjects;
   private String description;
   private String resource;
   private String schema;
   private String condition;
   private String[] requirements;
   private static final String[] iProductAttrs;

   public ProdComponent()
   {
      bCanReinstall = false;
      iiOnFailCode  = 0;
      iiInstallType = Manifest.INSTALL_TYPE_INSTALL;  // Default is an install
      product_id = -1;
   }

   @Override
   public void setAttribute(int iiNum, String lstrValue)
   {
      // Case numbers match positions in iProductAttrs. Index 3 reaches setPatchlevel, which only
      // logs, and other indexes are ignored.
      switch(iiNum)
      {
         case 0:   // Component Name
            setName(lstrValue);
            break;
         case 1:   // Release #
            setRelease(lstrValue);
            break;
         case 2:   // Build #
            setBuildnum(lstrValue);
            break;
         case 3:   // Patch Level
            setPatchlevel(lstrValue);
            break;
         case 4:   // Description
            setDescription(lstrValue);
            break;
         case 5:   //  Resource
            setResource(lstrValue);
            break;
         case 6:   //  onFail
            setOnFailCode(ProdComponent.TranslateOnFailCode(lstrValue));
            break;
         case 7:  // installschema
            setInstallSchema(lstrValue);
            break;
         case 8:  // alias
            setAlias(lstrValue);
            break;
         case 9:  // condition
            setCondition(lstrValue);
            break;
         case 10:  // InstallType
            setInstallType(lstrValue);
            break;
         case 11:  // Requirements
            setRequirements(lstrValue);
            break;
         case 12:  // PatchSet Name
            setPatchSet(lstrValue);
            break;
         case 13:  // Patch Name (CQRxxxxxx)
            setPatch(lstrValue);
            break;
         case 14:  // objects list
            setPatchObjects(lstrValue);
            break;
         case 15:  // Force ReInstall
            // Only yes, in any case, turns force on; any other value turns it off.
            setForceReInstall(lstrValue.equalsIgnoreCase("yes"));
            break;
      }
   }

   @Override
   public String[] getValidAttributes()
   {
      return( iProductAttrs );
   }

   @Override
   public boolean isComplete()
   {
      AMLogging log = AMLogManager.getLogger("Installer");
      // name, release and description must all be non-empty whatever the install type.
      if( (name == null) || (name.length() <= 0) ||
          (release == null) || (release.length() <= 0) ||
          (description == null) || (description.length() <= 0) )
      {
         log.error("ProdComponent: name, release and description are required attributes");
         log.error("ProdComponent: One or more of the required attributes are missing");
         return( false );
      }
      if( iiInstallType == -1 )
      {
         log.error("ProdComponent: Invalid install type specified in manifest for \"" +
                   name + "\" component");
         return( false );
      }

      // Force is accepted only for the patch and patchset types, so here it is switched off with a
      // logged error instead of failing validation.
      if( bCanReinstall && (iiInstallType == Manifest.INSTALL_TYPE_INSTALL) )
      {
         log.error("ProdComponent: Force attribute not valid with type \"Install\".  Resetting...");
         bCanReinstall = false;
      }

      if( iiInstallType == Manifest.INSTALL_TYPE_PATCH )
      {
         // A patch must name a patch starting with CQR and supply an objects list, which may be
         // empty but not absent.
         if( (patchname == null) || !patchname.startsWith("CQR") )
         {
            log.error("ProdComponent: Required attribute \"patch\" is missing or malformed");
            return( false );
         }
         if( patchObjects == null )
         {
            log.error("ProdComponent: Required attribute \"objects\" is missing");
            return( false );
         }
      }
      if( iiInstallType == Manifest.INSTALL_TYPE_PATCHSET )
      {
         if( (patchsetname == null) || !patchsetname.startsWith("PS") )
         {
            log.error("ProdComponent: Required attribute \"patchset\" is missing or malformed");
            return( false );
         }
         try
         {
            // The text after PS must be an integer. PS12 passes, while PS alone gives an empty
            // string and PS1a fails to parse, and both are rejected.
            Integer.parseInt(patchsetname.substring(2));
         }
         catch( Exception iobjException )
         {
            log.error("ProdComponent: Required attribute \"patchset\" is missing or malformed");
            return( false );
         }
         // requirements is only set when setRequirements found at least one non-blank entry.
         if( requirements != null )
         {
            log.error("ProdComponent: Can not specify prerequisites for a patchset");
            return( false );
         }
      }      
      return( true );
   }

   @Override
   public boolean shouldRegister()
   {
      return( true );
   }

   @Override
   public boolean shouldDisplay()
   {
      return( true );
   }

   public String getBuildnum()
   {
      return buildnum;
   }

   public void setBuildnum( String buildnum )
   {
      this.buildnum = buildnum;
   }

   @Override
   public String getName()
   {
      return name;
   }

   public void setName( String name )
   {
      this.name = name;
   }

   public void setAlias( String alias )
   {
      this.alias = alias;
   }

   public String getAlias()
   {
      return( this.alias );
   }

   public void setPatchlevel( String patchlevel )
   {
      AMLogging log = AMLogManager.getLogger("Installer");
      log.info("ProdComponent: patchlevel attribute has been deprecated.  Please remove from manifest");
   }

   public void setPatchSet( String lstrValue )
   {
      patchsetname = lstrValue;
   }

   public String getPatchSet()
   {
      return( patchsetname );
   }

   public void setPatch( String lstrValue )
   {
      patchname = lstrValue;
   }

   public String getPatch()
   {
      return( patchname );
   }

   @Override
   public String getDescription()
   {
      // The manifest reference comes from ProgramBlk. Any resolution error falls through and
      // returns the raw description instead.
      if( iobjManifest != null )
      {
         try
         {
            NameResolver nr = iobjManifest.getNameResolver();
            return( nr.Resolve(description) );
         }
         catch( Exception iobjException )
         {
         }
      }
      return( description );
   }

   public void setDescription( String desc )
   {
      this.description = desc;
   }

   public String getRelease()
   {
      return release;
   }

   public void setRelease( String release )
   {
      this.release = release;
   }

   public void setResource( String resource )
   {
      this.resource = resource;
   }

   public String getResource()
   {
      return( resource );
   }

   public void setInstallSchema( String schema )
   {
      this.schema = schema;
   }

   public String getInstallSchema()
   {
      return( schema );
   }

   public void setRequirements(String lstrValue)
   {
      ArrayList   values    = new ArrayList();
      String      curVal    = null;
      // Splitting on commas and trimming turns "a, ,b " into a and b, with the blank entry
      // dropped.
      StringTokenizer strTok = new StringTokenizer(lstrValue, ",");
      while( strTok.hasMoreTokens() )
      {
         curVal = strTok.nextToken().trim();
         if( (curVal != null) && (curVal.length() > 0))
            values.add(curVal);
      }

      // If no entry survives, requirements keeps its earlier value, null by default, so an
      // all-blank list counts as no prerequisites.
      if( values.size() > 0 )
      {
         /* Create the array and populate it */
         requirements = new String[ values.size() ];
         // The array is presized to the list, so toArray fills and returns that same array.
         requirements = (String[]) values.toArray(requirements);
      }
   }

   public String[] getRequirements()
   {
      return( requirements );
   }

   public static int TranslateOnFailCode(String lstrValue)
   {
      // Matching ignores case; null or any other text gives STEP_FAIL_UNDEFINED.
      if( lstrValue != null )
      {
         if( lstrValue.compareToIgnoreCase("ignore") == 0)
            return( Manifest.STEP_FAIL_IGNORE );
   
         if( lstrValue.compareToIgnoreCase("log") == 0)
            return( Manifest.STEP_FAIL_LOG );
   
         if( lstrValue.compareToIgnoreCase("stop") == 0)
            return( Manifest.STEP_FAIL_STOP );

         if( lstrValue.compareToIgnoreCase("retry") == 0)
             return( Manifest.STEP_FAIL_RETRY );
      }

      return( Manifest.STEP_FAIL_UNDEFINED );
   }

   @Override
   public int getOnFailCode()
   {
      return( iiOnFailCode );
   }

   public void setOnFailCode(int iiOnFailCode)
   {
      this.iiOnFailCode = iiOnFailCode;
   }

   public void setCondition(String lstrValue)
   {
      condition = lstrValue;
   }

   public void setInstallType(String lstrValue)
   {
      // Any string other than install, patch or patchset, in any case, stores -1, which isComplete
      // reports as an invalid type.
      if( lstrValue.compareToIgnoreCase("install") == 0 )
         iiInstallType = Manifest.INSTALL_TYPE_INSTALL;
      else if( lstrValue.compareToIgnoreCase("patch") == 0 )
         iiInstallType = Manifest.INSTALL_TYPE_PATCH;
      else if( lstrValue.compareToIgnoreCase("patchset") == 0 )
         iiInstallType = Manifest.INSTALL_TYPE_PATCHSET;
      else
         iiInstallType = -1;
   }

   public int getInstallType()
   {
      return( iiInstallType );
   }

   public void setForceReInstall(boolean bReinstall)
   {
      bCanReinstall = bReinstall;
   }

   public boolean canReinstall()
   {
      return( bCanReinstall );
   }

   public void setPatchObjects(String lstrValue)
   {
      patchObjects = lstrValue;
   }

   public String getPatchObjects()
   {
      return( patchObjects );
   }

   public boolean evaluateCondition()
   {
      // An absent or empty condition always includes the component, while a condition that fails
      // to parse excludes it.
      if( (condition == null) || (condition.length() == 0) )
         return( true );

      ConditionEval condProcessor = new ConditionEval(iobjManifest);
      if( condProcessor.parseCondition(condition) )
         return( condProcessor.evaluateCondition() );
      else
         return( false );
   }

   /* No-op */
   @Override
   public void ProcessData(String lstrData) {}

   public void setDBProductId( int id )
   {
      product_id = id;
   }

   public int getDBProductId()
   {
      return product_id;
   }

   private String getClassName()
   {
      return( this.getClass().getName() );
   }

   public static String getVersion() throws Exception
   {
      return("26");
   }
   static
   {
      iProductAttrs = (new String[]
      {
          "name", "release", "buildnum", "patchlevel", "description",
          "resource", "onfail", "installschema", "alias", "condition",
          "type", "reqs", "patchset", "patch", "objects", "force"
      });
   }
}
