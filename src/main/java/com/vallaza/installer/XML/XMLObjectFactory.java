/*
 * Turns one manifest element into its model object. The tag name, compared without regard to case,
 * selects an entry in validTags, and the class name at the same index in classNames is loaded by
 * reflection from the XMLObjects package. The new object then receives the attribute list and any
 * text data, has its completeness checked, and finally registers itself through addToList. Unknown
 * tags and incomplete definitions stop processing with an exception.
 */
package com.vallaza.installer.XML;

import com.vallaza.installer.XMLObjects.InstXMLObject;

import java.util.List;

import org.xml.sax.SAXException;

public class XMLObjectFactory
{
  /**
   * Must stay index-aligned with classNames: a tag at position i is built from the class at
   * position i, so adding or reordering one table requires the same change in the other.
   */
  private static final String[] validTags = {

      // Section: Base Variables
      /* 0 */ "support",
      /* 1 */ "product",
      /* 2 */ "Component",
      /* 3 */ "window",
      /* 4 */ "onerror",
      /* 5 */ "OutofBand",
      /* 6 */ "Fncdef",
      /* 7 */ "constant",
      /* 8 */ "variable",

      /* 9 */ "Page",
      /* 10 */ "Field",
      /* 11 */ "Checkbox",
      /* 12 */ "TextArea",
      /* 13 */ "SelectList",
      /* 14 */ "textline",

      /* 15 */ "splashimage",
      /* 16 */ "database",

      // Section: Requirements
      /* 17 */ "Oracle",
      /* 18 */ "installed",
      /* 19 */ "dbobj",
      /* 20 */ "jvm",
      /* 21 */ "file",
      /* 22 */ "directory",
      /* 23 */ "tblspace",
      /* 24 */ "initora",

      // Section: The MAIN Event
      /* 25 */ "progress",
      /* 26 */ "reference",
      /* 27 */ "Copy",
      /* 28 */ "copydir",
      /* 29 */ "program",
      /* 30 */ "sql",
      /* 31 */ "javaclass",
      /* 32 */ "mkdir",
      /* 33 */ "function",
      /* 34 */ "assign",
      /* 35 */ "classpath",
      /* 36 */ "sproc",
      /* 37 */ "unpack",
      /* 38 */ "chown",
      /* 39 */ "chmod",
      /* 40 */ "scp",
      /* 41 */ "metamerge",
      /* 42 */ "filemod",
      /* 43 */ "xmlmerge",
      /* 44 */ "xmlproc",
      /* 45 */ "rmdir"
  };

  /**
   * Names are relative to com.vallaza.installer.XMLObjects. Entries containing a dot live in
   * subpackages.
   */
  private static final String[] classNames = {
      /* 0 */ "SupportInfo",
      /* 1 */ "Product",
      /* 2 */ "ProdComponent",
      /* 3 */ "WindowPos",
      /* 4 */ "CompErrorBlock",
      /* 5 */ "StealthBlk",
      /* 6 */ "FunctionDef",
      /* 7 */ "ConstantDef",
      /* 8 */ "VariableDef",

      /* 9 */ "Page",
      /* 10 */ "Field",
      /* 11 */ "CheckBox",
      /* 12 */ "TextBlock",
      /* 13 */ "DropDownList",
      /* 14 */ "TextLine",

      /* 15 */ "SplashImage",
      /* 16 */ "DatabaseDef",

      // Section: Requirements
      /* 17 */ "Reqs.OracleReq",
      /* 18 */ "Reqs.ProdChkReq",
      /* 19 */ "Reqs.DBObjReq",
      /* 20 */ "Reqs.JvmReq",
      /* 21 */ "Reqs.FileReq",
      /* 22 */ "Reqs.DirReq",
      /* 23 */ "Reqs.TableSpaceReq",
      /* 24 */ "Reqs.InitOra",

      // Section: The MAIN Event
      /* 25 */ "ProgressImageContainer",
      /* 26 */ "ImageReference",
      /* 27 */ "steps.CopyStep",
      /* 28 */ "steps.CopyDirStep",
      /* 29 */ "steps.PgmStep",
      /* 30 */ "steps.SqlStep",
      /* 31 */ "steps.JavaStep",
      /* 32 */ "steps.MkdirStep",
      /* 33 */ "steps.FuncStep",
      /* 34 */ "steps.AssignStep",
      /* 35 */ "steps.ClassPathStep",
      /* 36 */ "steps.SprocStep",
      /* 37 */ "steps.Unzip",
      /* 38 */ "steps.ChgFileOwner",
      /* 39 */ "steps.ChgFilePerm",
      /* 40 */ "steps.ScpStep",
      /* 41 */ "steps.MetaMerge",
      /* 42 */ "steps.FileMod",
      /* 43 */ "steps.XMLMerge",
      /* 44 */ "steps.XMLProcessor",
      /* 45 */ "steps.RmdirStep"
  };

  /**
   * Only the first matching tag is used, since the loop returns or throws on that match; for
   * example "copy" matches "Copy" at index 27 and loads
   * com.vallaza.installer.XMLObjects.steps.CopyStep.
   */
  public static InstXMLObject ProcessTag(String lstrTag, List attrs, String lstrData)
    throws Exception
  {
    InstXMLObject lobj;
      

    // Tags map to class names by index in the two tables above
    for (int i = 0; i < validTags.length; i++)
      if (lstrTag.compareToIgnoreCase(validTags[i]) == 0)
        try
        {
          // Needs an accessible no-argument constructor; a class that cannot be found or is not an
          // InstXMLObject fails here and is handled by the catch below.
          lobj = (InstXMLObject)Class.forName("com.vallaza.installer.XMLObjects." + classNames[i]).newInstance();
          lobj.ProcessAttrList(attrs);

          // Text content is optional; null skips ProcessData, but the completeness check still
          // runs.
          if (lstrData != null)
          {
            lobj.ProcessData(lstrData);
          }

          if (!lobj.isComplete())
              throw new SAXException("Incomplete tag defintiion in manifest");

          // Registration happens only after the object has passed its completeness check.
          lobj.addToList();
          return lobj;
        } catch (Exception e) {

            // Every failure, including the SAXException thrown above for an incomplete tag, is
            // rethrown as a plain Exception carrying only the message, so the original type and
            // stack trace are lost; a NullPointerException instead gets a message naming the
            // class.
            if (e instanceof NullPointerException) {
                String classname = classNames[i];
                throw new Exception("Error trying to instantiate internal class: com.vallaza.applinst.XMLObjects."
                                    +classname);
            } else {
                throw new Exception(e.getMessage());
            }

        }

    // Reached only when no entry in validTags matches the tag.
    throw new SAXException("Parsing Error: Tag \"" + lstrTag + "\" is invalid.  Manifest corrupted - Unable to continue.");
  }
}
