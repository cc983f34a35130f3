/*
 * Represents a splash image field inside a page, with a single src attribute. The path is resolved
 * through the manifest's name resolver and kept only if a file exists there. isComplete therefore
 * fails when the attribute was missing or unresolvable, or pointed at a nonexistent file. The
 * field carries no default value.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;

import java.io.File;

public class SplashImage extends UIComponent
{
    private static final String[] iAttrs;
    private String fileName;
 
    @Override
    protected String getDefaultValue()
    {
        return( null );
    }

    @Override
    protected void setDefaultValue(String value) {}
 
    public SplashImage()
     {
       super();
    }
 
    @Override
    public void setAttribute(int iiNum, String lstrValue)
    {
        switch(iiNum)
        {
            case 0:
                setFileName(lstrValue);
                break;
        }
    }

    @Override
    public String[] getValidAttributes()
    {
        return( iAttrs );
    }
 
    @Override
    public boolean isComplete()
    {
        return( fileName != null && fileName.length() > 0 );
    }

    private void setFileName(String lstrValue)
    {
         Manifest manifest = Manifest.getInstance();
        NameResolver nr = manifest.getNameResolver();
       try
       {
          // Any exception from resolving or checking the path is swallowed, leaving fileName
          // unchanged.
          String resolvedFileName = nr.Resolve(lstrValue);
          File file = new File(resolvedFileName);
          // A path to a missing file is dropped rather than stored.
          if( file.exists() )
             fileName = resolvedFileName;
     }
    catch(Exception iobjException)
    {
    }
    }

    public String getFileName()
    {
       return( fileName );
    }

    @Override
    public void ProcessData(String lstrData){}

    public static String getVersion() throws Exception
    {
        return("1");
    }
    static
    {
        iAttrs = (new String[] {
                  "src" } );
    }
 }
