/*
 * Holds one input field's settings, read from attribute strings, and copies entered values into
 * the package manifest's variables. A parser passes each attribute by its index in the attribute
 * name array to setAttribute, which hands it to the matching setter. isComplete then checks the
 * settings and may clear the regex, so it should run before regexMatch is used. setValue and
 * getVariableContents dereference the inherited iobjPkgManifest, which has to be set first.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

/**
 * 
 * Objects of this class represent input fields.
 *
 */

public class Field extends UIComponent
{
  /* Specific formatting types for fields */
  public static final int FIELD_CASE_MIXED = 0;
  public static final int FIELD_CASE_UPPER = 1;
  public static final int FIELD_CASE_LOWER = -1;

  private boolean isRequired;
  private int iiMaxLength = 0;
  private int iiCase = 0;
  private String istrType;
  private String istrValue;
  private String istrDefault;
  private boolean isRemoteFile = false;
  /** For remote file fields, the intended OS of the <b>remote</b> system */
  private String istrRemoteOS;
  /** An (optional) regular expression. If present, the field's value will be evaluated against this regex. */
  private String istrRegEx;

  private static final String[] iFieldAttrs =
  { "label", "type", "variable", "default", "case", "req", "tooltip", "maxlength", "remote", "remoteos", "regex" };
  private static final String[] iFieldTypes =
  { "directory", "string", "integer", "password", "email", "decimal" };

  private static final int ENTRY_DIRECTORY = 0;
  private static final int ENTRY_STRING = 1;


  public Field()
  {
  }

  /**
   * iiNum is a position in iFieldAttrs, so 7 ("maxlength") reaches setMaxLength. Indexes outside 0
   * to 10 are ignored. Cases 5 and 8 call compareToIgnoreCase on the value, so a null value
   * throws, and anything but "yes" in any case gives false.
   */
  public void setAttribute(int iiNum, String lstrValue)
  {
    switch (iiNum)
    {
    case 0:
      setLabel(lstrValue);
      break;
    case 1:
      setType(lstrValue);
      break;
    case 2:
      setVariableName(lstrValue);
      break;
    case 3:
      setDefaultValue(lstrValue);
      break;
    case 4:
      setTextCase(lstrValue);
      break;
    case 5:
      setRequired(lstrValue.compareToIgnoreCase("yes") == 0);
      break;
    case 6:
      // Replace older product names in the tooltip text
      if (lstrValue != null)
      {
        // The two-word name is replaced before its single words; otherwise each word would be
        // replaced on its own and the new name would appear twice.
        lstrValue = lstrValue.replace("Vallaza Informia", "Informatica");
        lstrValue = lstrValue.replace("Vallaza", "Informatica");
        lstrValue = lstrValue.replace("Informia", "Informatica");
      }
      setToolTip(lstrValue);
      break;
    case 7:
      this.setMaxLength(lstrValue);
      break;
    case 8:
      setRemote((lstrValue.compareToIgnoreCase("yes") == 0) ? true : false);
    break;
    case 9:
      setRemoteOs(lstrValue);
      break;
    case 10:
      setRegEx(lstrValue);
      break;
    }
  }

  public String[] getValidAttributes()
  {
    return iFieldAttrs;
  }

  public boolean isComplete()
  {
    // setType stores only a known type, so a field whose type was unknown still has a null type
    // and fails here.
    boolean returnValue = ((istrLabel != null) && (istrLabel.length() > 0) && (istrVariableName != null) && (istrVariableName
        .length() > 0))
        && ((istrType != null) && (istrType.length() > 0));

    if (returnValue)
    {
      // Check for remote field that is not a directory
      if (istrType.compareToIgnoreCase(iFieldTypes[ENTRY_DIRECTORY]) != 0 && isRemoteFile)
      {
        returnValue = false;
      }

      // A regex on any other type is dropped here, not rejected. isComplete therefore changes the
      // field as well as testing it.
      if(istrType.compareToIgnoreCase(iFieldTypes[ENTRY_STRING]) != 0 && istrRegEx != null )
      {
        // not a string with a regex defined
        // this could be regarded as a forgivable mistake, so don't abort the data
        // entry file parsing, but log a warning and override the unreachable regex
        AMLogging log = AMLogManager.getLogger("Installer");
        log.warn("A regular expression was supplied for a non-String type field (" + istrLabel + "). Ignoring regular expression.");
        istrRegEx = null;
      }

    }
    // A field must contain data for a returnValue value of true to be returned
    return returnValue;
  }

  public String getDefaultValue()
  {
    return istrDefault;
  }

  public void setDefaultValue(String istrDefault)
  {
    this.istrDefault = istrDefault;
  }

  public String getType()
  {
    return this.istrType;
  }

  public void setType(String istrType)
  {
    // The match ignores case but keeps the text as given, so "Directory" is stored as "Directory".
    // An unknown type leaves the earlier value, and a null argument throws.
    for (int i = 0; i < Field.iFieldTypes.length; i++)
    {
      if (istrType.compareToIgnoreCase(Field.iFieldTypes[i]) == 0)
      {
        this.istrType = istrType;
        break;
      }
    }
  }

  public String getValue()
  {
    return istrValue;
  }

  public void setValue(String istrValue)
  {

    // The value is also written to the manifest variable named by this field, when it has a
    // variable name.
    this.istrValue = istrValue;

    String lstrVarName = getVariableName();
    if (lstrVarName != null)
    {
      iobjPkgManifest.updateVariable(lstrVarName, istrValue);
    }
  }

  public String getVariableContents()
  {
    if (getVariableName() == null)
    {
      return null;
    }
    // Reads the manifest's copy, not istrValue, so it gives null when the variable is not defined
    // there.
    VariableDef variableDef = iobjPkgManifest.getVariableDef(getVariableName());
    if (variableDef == null)
    {
      return null;
    }
    return variableDef.getValue();
  }

  public int getTextCase()
  {
    return iiCase;
  }

  public void setTextCase(String istrProperties)
  {
    // "upper" gives 1 and "LOWER" gives -1. Any other text, such as "mixed", gives 0. A null
    // argument throws.
    if (istrProperties.compareToIgnoreCase("UPPER") == 0)
    {
      iiCase = Field.FIELD_CASE_UPPER;
    }
    else if (istrProperties.compareToIgnoreCase("lower") == 0)
    {
      iiCase = Field.FIELD_CASE_LOWER;
    }
    else
    {
      iiCase = Field.FIELD_CASE_MIXED;
    }

  }

  public boolean isRequired()
  {
    return isRequired;
  }

  public void setRequired(boolean bRequired)
  {
    isRequired = bRequired;
  }

  public int getMaxLength()
  {
    return iiMaxLength;
  }

  public void setMaxLength(String istrLength)
  {
    try
    {
      // Both "abc" and null land in the catch, so the old length is kept, and that is 0 before any
      // successful set.
      iiMaxLength = Integer.parseInt(istrLength);
    }
    catch (Exception e)
    {
      // If cannot parse int value, keep the current value
    }
  }

  public void setRemote(boolean bValue)
  {
    isRemoteFile = bValue;
  }

  public boolean isRemote()
  {
    return isRemoteFile;
  }

  public void setRemoteOs(String lstrValue)
  {
    // Only "windows" or "unix", in any case, is stored. Other values keep the previous OS, and
    // null throws.
    if ((lstrValue.compareToIgnoreCase("windows") == 0) || (lstrValue.compareToIgnoreCase("unix") == 0))
    {
      istrRemoteOS = lstrValue;
    }
  }

  public String getRemoteOs()
  {
    return istrRemoteOS;
  }
  public void ProcessData(String lstrData)
  {
    return;
  }

  public String getRegEx()
  {
    return istrRegEx;
  }

  public void setRegEx(String regex)
  {
    istrRegEx = regex;
  }

  public boolean regexMatch(String value)
  {
    // With no regex or an empty one, every value passes. Otherwise String.matches must match the
    // whole value, so "ab" fails against "a". A null value throws here.
    if (istrRegEx == null || 0 == istrRegEx.length())
      return true;
    else
      return value.matches(istrRegEx);    
  }



  public static String getVersion()
  {
    return "7";
  }
}
