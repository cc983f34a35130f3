package com.vallaza.installer.XML;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XMLObjects.ConstantDef;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.XMLObjects.VariableDef;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.util.ArrayList;

/**
 * Expands $name, ${name} and %name references in strings, using the definitions held by a
 * Manifest.
 */
public class NameResolver
{
  private Manifest iobjPkgManifest;

  public NameResolver (Manifest pm)
  {
      iobjPkgManifest = pm;
  }

  // Returns the index where the name ends, or -1 for a '}' outside a function reference.
  // if bFunction is true, '}' ends the name and the other delimiters are allowed
  private int getNameEnd(String s, boolean bFunction)
  {
      int i;
      char cNextChar;

      // In variable mode "abc.txt" gives 3. In function mode "f(1)}" gives 4, because only '}'
      // ends the name.
      for (i = 0; i < s.length(); i++)
      {
        cNextChar = s.charAt(i);

        if (cNextChar == '}')
        {
          if (!bFunction)
            return -1;
          else
            return i;
        }

        // Don't allow names with these characters
        if ((cNextChar == '.' || cNextChar == ' ' || cNextChar == '\\' ||
             cNextChar == '/' || cNextChar == ',' || cNextChar == '%' ||
             cNextChar == '$' || cNextChar == '@' || cNextChar == '\'' ||
             cNextChar == '\"'|| cNextChar == '(' || cNextChar == ')' ||
             cNextChar == ':' || cNextChar == '\n'|| cNextChar == '\r') &&
             !bFunction)
          return i;
      }

      //Just got to the end of the string
      return i;
  }

  /**
   * An undefined constant is logged as an error and raised with type 1.
   */
  private String getConstantValue (String name) throws UnknownConstantException
  {
    ConstantDef constantValue;

    if ((constantValue = getConstantDef(name)) != null)
      return constantValue.getData();
    else
    {
      AMLogging log = AMLogManager.getLogger("Installer");  
      String errText = "Referenced constant '" + name + "' undefined in manifest";
      log.error(errText);

      throw new UnknownConstantException(UnknownConstantException.TYPE_CONSTANT, name, errText);
    }
  }

  public ConstantDef getConstantDef (String name)
  {
      ConstantDef constantValue;
      ArrayList constantList = iobjPkgManifest.getConstants();
      for (int i = 0; i < constantList.size(); i++)
      {
          constantValue = (ConstantDef)constantList.get(i);

          if (constantValue.getName().equals(name))
              return constantValue;
      }

      return null;
  }

  /**
   * Public so callers can reach the definition's flags. An undefined variable is logged only as a
   * warning but still throws, with type 2.
   */
  public VariableDef getVariableDef (String name) throws UnknownConstantException
  {
      VariableDef varValue;

      if ((varValue = iobjPkgManifest.getVariableDef(name)) != null)
          return varValue;
      else
      {
          AMLogging log = AMLogManager.getLogger("Installer");
          String errText = "Referenced variable '" + name + "' undefined in manifest";
          log.warn(errText);

          throw new UnknownConstantException(UnknownConstantException.TYPE_VARIABLE, name, errText);
      }
  }

  /**
   * The function is processed again on every reference, with the manifest directory as its
   * argument. Results are not cached.
   */
  private String getFncValue (String fnc) throws UnknownConstantException
  {
      FunctionDef fncValue;

      if ((fncValue = iobjPkgManifest.getFunctionDef(fnc)) != null)
          return fncValue.Process(iobjPkgManifest.getManifestDir());
      else
      {
          AMLogging log = AMLogManager.getLogger("Installer");
          String errText = "Referenced function '" + fnc + "' undefined in manifest";
          log.error(errText);

          throw new UnknownConstantException(UnknownConstantException.TYPE_FUNCTION, fnc, errText);
      }
  }

  /**
   * Returns the position of the first pattern character that occurs anywhere, not the earliest
   * match of any of them. With "$%", the text "%a $b" gives 3, not 0. A character preceded by a
   * backslash is escaped and skipped.
   */
  private int stringContains (String lstrText, String lstrPattern)
  {
    for (int j = 0; j < lstrPattern.length(); j++)
      for (int i = 0; i < lstrText.length(); i++)
        if (lstrText.charAt(i) == lstrPattern.charAt(j) && (i == 0 || lstrText.charAt(i-1) != '\\'))
          return i;
    return -1;
  }

  // Reference types: 1=Constant value, 2=Variable value, 4=Function result, 8='@' reference
  public String Resolve (String sInput) throws UnknownConstantException
  {
      AMLogging log = AMLogManager.getLogger("Installer");  
      boolean contentsSensitive = false;

      int i = 0, newLocation = 0;
      String sOutput = "";
      String sTmp = sInput;

      log.debug("NameResolver: Resolving \"" + sInput + "\"");
      // Each pass replaces one reference and rescans the whole result, so a value that itself
      // contains references is expanded too. Markers preceded by a backslash are left as they are.
      while ((i = stringContains(sTmp, "$%")) >= 0)
      {
          
          // Found either %name, $name or ${name}
          boolean bIsFunc = false;
          int type = 0, offset = 1;

          if (sTmp.charAt(i) == '$' && i + 1 < sTmp.length() && sTmp.charAt(i+1) == '{')
          {
              bIsFunc = true;
              offset = 2;
          }

          // For "x ${f}y", i is 2, offset is 2 and endpos is 1, so newLocation is 5, the index of
          // '}'.
          int endpos = getNameEnd(sTmp.substring(i + offset), bIsFunc);

          if (endpos < 0 || (bIsFunc && i + offset + endpos >= sTmp.length()))
          {
              throw new UnknownConstantException (type, "******", "Unable to parse variable/constant defined in manifest");
          }
          else
              newLocation = i + endpos + offset;

          String value = null;
          if (bIsFunc)
          {
              type = 4; // 4=Function
              value = getFncValue(sTmp.substring(i + offset, newLocation));
          }
          else if (sTmp.charAt(i) == '%')
          {
              type = 1; // 1=Constant value
              value = getConstantValue(sTmp.substring(i + offset, newLocation));
          }
          else if(sTmp.charAt(i) == '@') {
              type = 8;
          }
          else
          {
              VariableDef varDef;
              type = 2; // 2=Variable value
              varDef = getVariableDef(sTmp.substring(i + offset, newLocation));
              value = varDef.getValue();
              // Once any sensitive variable is substituted, the whole result is masked in the log.
              contentsSensitive |= !varDef.canSave() | varDef.shouldEncrypt();
          }

          if (value == null)
          {
              throw new UnknownConstantException (type, sTmp.substring(i + offset, newLocation), "Unable to locate requested variable/constant in cache");
          }
                    
          // Replace the matched sequence with its resolved value

          if (bIsFunc)
              newLocation++;
          
          // For function references the index was advanced past '}', so the closing brace is
          // dropped along with the name.
          value = sTmp.substring(0, i) + value + sTmp.substring(newLocation);

          sTmp = value;
      }

      // Strip the escaping backslash from "\@" and "\$" sequences
      sOutput += sTmp;
      // Removes only the backslash, one escape per pass: "a\$b" becomes "a$b".
      while ( ((i=sOutput.indexOf( "\\@" )) >= 0 ) || ((i = sOutput.indexOf("\\$")) >= 0 )){          
          sTmp = sOutput.substring(i+1);
          if( i > 0 ){
              sOutput = sOutput.substring( 0, i );
          }else{
              sOutput = "";
          }
          sOutput += sTmp;          
      }
      log.debug("NameResolver: Returning \"" + (contentsSensitive ? "********************  <== Protected data" : sOutput.toString()) + "\"");      
      return sOutput.toString();                                           
  }
}
