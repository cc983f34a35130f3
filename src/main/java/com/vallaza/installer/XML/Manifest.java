/*
 * Holds the single, process-wide model of an installer manifest: product, support and window
 * settings, constants, variables, functions, databases, requirements, pages, install components
 * and per-component error blocks. Objects are appended through the add methods and read back
 * through getters, which return the live lists rather than copies. Variables are looked up and
 * updated by exact name, and updating an unknown name creates it. The NameResolver is bound to
 * this instance, so the references it expands read whatever the lists hold at that moment.
 */
package com.vallaza.installer.XML;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMGuiUtil;
import com.vallaza.installer.XMLObjects.CompErrorBlock;
import com.vallaza.installer.XMLObjects.ConstantDef;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.XMLObjects.Product;
import com.vallaza.installer.XMLObjects.ProgramBlk;
import com.vallaza.installer.XMLObjects.ProgressImageContainer;
import com.vallaza.installer.XMLObjects.Reqs.InstReq;
import com.vallaza.installer.XMLObjects.SupportInfo;
import com.vallaza.installer.XMLObjects.VariableDef;
import com.vallaza.installer.XMLObjects.WindowPos;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;

public class Manifest
{
  /**
   * Built eagerly when the class loads; getInstance always returns this one object, so every
   * caller shares the same lists and variables.
   */
  private static Manifest   manifest = new Manifest();

  public static final int   INSTALL_TYPE_INSTALL   = 0;
  public static final int   INSTALL_TYPE_PATCH     = 1;
  public static final int   INSTALL_TYPE_PATCHSET  = 2;

  /**
   * Each nonzero step-failure value is a separate bit.
   */
  public static final int   STEP_FAIL_UNDEFINED    = 0;
  public static final int   STEP_FAIL_IGNORE       = 1;
  public static final int   STEP_FAIL_LOG          = 2 ;
  public static final int   STEP_FAIL_RETRY        = 4;
  public static final int   STEP_FAIL_STOP         = 8;

  /**
   * Passed to getInstallComponent in place of an index to mean the most recently added component.
   */
  public static final int   CURRENT_PKG            = -1;

  /**
   * Names of the four built-in variables that the constructor seeds and isInternalVariable
   * recognises.
   */
  public static final String RC_VARIABLE_NAME     = "RC";
  public static final String RC_ERROR_VARIABLE_NAME = "RC_ERROR";
  public static final String RC_SUCCESS_VARIABLE_NAME = "RC_SUCCESS";

  public static final String SQL_ROWS_NAME = "SQL_ROWS";

  private AMLogging  log = null;

  private ArrayList iobjInstallComponents = new ArrayList();
  private ArrayList iobjDatabases         = new ArrayList();
  private ArrayList iobjFunctions         = new ArrayList();
  private ArrayList iobjConstants         = new ArrayList();
  private ArrayList iobjVariables         = new ArrayList();
  private ArrayList iobjRequirements      = new ArrayList();
  private ArrayList iobjPages             = new ArrayList();
  /**
   * Keyed by block name; adding a block whose name is already present replaces the earlier one.
   */
  private Hashtable iobjComponentErrorBlks = new Hashtable();
  /**
   * Untyped holder that is stored and returned as is; nothing here inspects its contents.
   */
  private Object    iobjDbQueryResults    = null;
                                          
  private Product iobjProduct = null;
  private ProgressImageContainer iobjImageContainer = null;
  private NameResolver    iobjNameResolver;
  private String istrManifestDirectory = null;
  private String istrManifestName = null;

  private SupportInfo iobjSuptInfo = null;
  private WindowPos   iobjWindowPos = null;

  /**
   * Recorded by updateVariable only when the name being updated is am_home_sqlsrvr_db.
   */
  private String sqlname  = null;
  private String sqlvalue = null;

  private Manifest ()
  {
      // The logger must exist before the addVariable calls below, since addVariable logs each
      // entry it adds.
      log = AMLogManager.getLogger("Installer");

      // Add our internal variables
      log.debug ("Adding internal variables");
      // Seeds RC, RC_ERROR, RC_SUCCESS and SQL_ROWS with empty values, so they sit at the front of
      // the list ahead of any variable added later.
      VariableDef returnCodeVar;
      returnCodeVar = new VariableDef (RC_VARIABLE_NAME, "");
      addVariable(returnCodeVar);
      returnCodeVar = new VariableDef (RC_ERROR_VARIABLE_NAME, "");
      addVariable(returnCodeVar);
      returnCodeVar = new VariableDef (RC_SUCCESS_VARIABLE_NAME, "");
      addVariable(returnCodeVar);
      returnCodeVar = new VariableDef (SQL_ROWS_NAME, "" );
      addVariable( returnCodeVar );
      // Created last and bound to this instance; it asks the manifest for its lists on each lookup
      // rather than keeping a snapshot.
      iobjNameResolver = new NameResolver(this);
  }

  public static Manifest getInstance ()
  {
      return manifest;
  }

  public boolean isComplete ()
  {

      // True only once at least one install component has been added; the other sections do not
      // count.
      return iobjInstallComponents != null && iobjInstallComponents.size() != 0;
  }

  public boolean isInternalVariable( String lstrVariable )
  {
    // Exact, case-sensitive match against the four built-in names; a null argument throws
    // NullPointerException.
    return lstrVariable.equals(RC_VARIABLE_NAME)         ||
           lstrVariable.equals(RC_ERROR_VARIABLE_NAME)   ||
           lstrVariable.equals(RC_SUCCESS_VARIABLE_NAME) ||
           lstrVariable.equals(SQL_ROWS_NAME);
  }

  public void addSupportInfo (SupportInfo suptInfo)
  {
      iobjSuptInfo = suptInfo;
  }

  public SupportInfo getSupportInfo()
  {
      return iobjSuptInfo;
  }

  public void    addWindowPositioner (WindowPos windPos)
  {
      iobjWindowPos = windPos;
  }

  public void    positionWindow (Window w) 
  {

      // With no positioner the window is left where it is.
      if (iobjWindowPos == null) {
          return;
      }

      // Centering takes precedence, so the stored X and Y are ignored when the positioner is
      // centered.
      if (iobjWindowPos.isCentered()) {
          AMGuiUtil.center(w);
      }
      else {
          AMGuiUtil.positionWindow (w, iobjWindowPos.getX(), iobjWindowPos.getY());
      }
  }

  public void    addProduct (Product prdDef)
  {
      iobjProduct = prdDef;
  }

  public Product getProduct ()
  {
    return iobjProduct;
  }

  public void setDBQueryResults( Object obj )
      {
          iobjDbQueryResults = obj;
      }

  public Object getDBQueryResults()
      {
          return iobjDbQueryResults;
      }

  public ArrayList getConstants ()
  {
      return iobjConstants;
  }

  public void    addConstant(ConstantDef constant)
  {
      iobjConstants.add(constant);
      log.debug("Manifest: Added constant - " + constant.getName());
  }

  public ArrayList getDatabases()
  {
      return iobjDatabases;
  }

  public void    addDatabase(DatabaseDef dbDef)
  {
      iobjDatabases.add(dbDef);
      log.debug("Manifest: Added database definition - " + dbDef.getName());
  }

  public DatabaseDef getDatabaseDef (String dbDefName)
  {
      // Linear search by exact name; with duplicate names the first one added wins, and null means
      // there was no match.
      for (int i = 0; i < iobjDatabases.size(); i++)
      {
          if (((DatabaseDef)iobjDatabases.get(i)).getName().equals(dbDefName))
              return (DatabaseDef)iobjDatabases.get(i);
      }

      return null;
  }

  public ArrayList getFunctions()
  {
      return iobjFunctions;
  }

  public void    addFunction(FunctionDef funcDef)
  {
      iobjFunctions.add(funcDef);
      log.debug("Manifest: Added function definition - " + funcDef.getName());
  }

  public FunctionDef getFunctionDef (String fName)
  {
    // Also accepts the reference form: "${setup}" is reduced to "setup" before the search, while
    // "${setup" with no closing brace returns null at once.
    if (fName.startsWith("${")) {
        if (!fName.endsWith("}"))
          return null;
        fName = fName.substring(2, fName.length()-1);
    }

    for (int i = 0; i < iobjFunctions.size(); i++)
    {
      if (((FunctionDef)iobjFunctions.get(i)).getName().equals(fName))
          return (FunctionDef)iobjFunctions.get(i);
    }
    return null;
  }

  public ArrayList getPages ()
  {
    return iobjPages;
  }

  public void    addPage(Page pageDef)
  {
      iobjPages.add(pageDef);
      log.debug("Manifest: Added Page");
  }

  /**
   * Returns the live list, built-in variables included; changes made through it affect every later
   * lookup and updateVariable call.
   */
  public ArrayList getVariables()
  {
      return iobjVariables;
  }

  public void    addVariable(VariableDef varDef)
  {
      iobjVariables.add(varDef);
      log.debug("Manifest: Added variable - " + varDef.getName());
  }

  public void    updateVariable(VariableDef varDef)
  {
      updateVariable(varDef.getName(), varDef.getValue());
  }

  public void    updateVariable(String name, String value)
  {
      VariableDef var = null;
      // The built-in variables sit at the front of the list, so for an unknown name the loop
      // visits every entry before falling through to create one.
      for (int i = 0; i < iobjVariables.size(); i++)
      {
          var = (VariableDef)iobjVariables.get(i);

          if( var == null )
              var = null;
          else if (var.getName().equals(name))
          {
            var.setValue(value);
            // The value is masked in the log when the variable cannot be saved or must be
            // encrypted; the non-short-circuit | evaluates both calls.
            log.debug("Manifest: Updated variable - " + name + " - New value =" + (!var.canSave()|var.shouldEncrypt() ? "********************  <== Protected data" : value));
            return;
          }
          else if( name.equals( "am_home_sqlsrvr_db" ) )
          {
            setSqlName( "am_home_sqlsrvr_db" );
            setSqlValue( value );
          }

      }
      // No entry matched, so the name is added as a new variable instead of being rejected.
      var = new VariableDef(name, value);
      addVariable(var);
      log.debug("Manifest: Request to update non-existing variable - Variable dynamically created - " + name);
  }
  public void setSqlName( String sqlname )
  {
    this.sqlname = sqlname;
  }
  public void setSqlValue( String sqlvalue )
  {
      this.sqlvalue = sqlvalue;
  }
  public String getSqlValue()
  {
    return sqlvalue;
  }
  public String getSqlName( )
  {
    return sqlname;
  }
  public VariableDef getVariableDef(String name)
  {
      for (int i = 0; i < iobjVariables.size(); i++)
      {
          VariableDef varValue = (VariableDef)iobjVariables.get(i);

          if (varValue.getName().equals(name))
              return varValue;
      }

      return null;
  }

  public void    addRequirement(InstReq reqDef)
  {
      iobjRequirements.add(reqDef);
      log.debug("Manifest: Added requirement - " + reqDef.toString());
  }

  public ArrayList getReqs()
  {
      return iobjRequirements;
  }

  public ProgramBlk    getInstallComponent(int index)
  {
      // CURRENT_PKG selects the last component added; with no components this becomes index -1 and
      // ArrayList.get throws IndexOutOfBoundsException, as it does for any other out-of-range
      // index.
      if ( index == CURRENT_PKG )
      index = iobjInstallComponents.size()-1;
      return (ProgramBlk)iobjInstallComponents.get(index);
  }

  public int getInstallPackageCount()
  {
      return (iobjInstallComponents.size());
  }

  public void    addInstallComponent(ProgramBlk c)
  {
      iobjInstallComponents.add(c);
      log.debug("Manifest: Added component - " + c.getName());
  }

  public void addComponentErrorBlk (CompErrorBlock c)
  {
      // Hashtable rejects null keys, so a block whose getName returns null throws
      // NullPointerException.
      iobjComponentErrorBlks.put(c.getName(), c);
  }

  public CompErrorBlock getComponentErrorBlk (String name)
  {
      return (CompErrorBlock) iobjComponentErrorBlks.get (name);
  }

  public void    setManifestDir(String lstrDir)
  {
      istrManifestDirectory = lstrDir;
  }

  public String getManifestDir()
  {
      return istrManifestDirectory;
  }

  public void  setManifestName( String manifestname )
  {
    istrManifestName = manifestname;
  }
  public String getManifestName( )
  {
    return istrManifestName;
  }

  public NameResolver getNameResolver ()
  {
      return iobjNameResolver;
  }

  public AMLogging getLogger ()
  {
      return log;
  }

  public ProgressImageContainer getImageContainer()
  {
      return iobjImageContainer;
  }

  public void    setImageContainer(ProgressImageContainer iobjImageContainer)
  {
      this.iobjImageContainer = iobjImageContainer;
  }
}
