/*
 * Holds one lazily created instance with two switches: the internal-build flag that main sets, and
 * a diagram flag. It also reads build details from the JAR manifest, loading it the first time
 * getBuildNumber asks for it. getJarVersion reads version data from the package metadata instead
 * of the manifest. The class also keeps fixed version constants.
 */
package com.vallaza.metastudio;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/** 
 * Provides a central place to obtain information about MetaStudio application
 * version.
 * 
 */
public class MetaStudioVersion
{
	// TODO this version number should come from the MANIFEST file in the
	// MetaStudio JAR file

    public static final String VERSION = "1.2";
    public static final String PLATFORM_VERSION = "4.9";
    public static final String YEAR = "2003-2013";
 
    // Switch that configurates MetaStudio
    // for Internal or production versions

    private boolean internalVersion = false;
    /**
     * Starts false and changes only through setDiagramEnabled.
     */
    private boolean diagramEnabled = false;

    /**
     * Stays null if loading fails, so each later getBuildNumber call tries to load it again.
     */
    private Manifest manifest = null;

    private static MetaStudioVersion metaStudioVersion = null;

    private MetaStudioVersion(){}

    public static MetaStudioVersion getInstance(){
    	// The instance is created on the first call and shared after that.
    	if(metaStudioVersion == null){
    		metaStudioVersion = new MetaStudioVersion();
    	}
    	return metaStudioVersion;
    }


    public boolean isInternalVersion()
    {
        return internalVersion;
    }

    public void setInternalVersion(boolean internal){
   	   this.internalVersion = internal;
   }
    
    
    
    private void loadManifest()
    {
        try
        {
            URL jarURL = getClass().getResource( "/com/vallaza/metastudio/MetaStudio.class" );
            

            // The cast only works when the class was loaded from a JAR. In any other case the
            // exception is logged at debug level and manifest stays null.
            JarURLConnection jurlConn = (JarURLConnection) jarURL.openConnection();
            manifest = jurlConn.getManifest();
        }
        catch ( Exception ex )
        {
            MetaLogging.debug( getClass(), "loadManifest", ex.getMessage() );
        }
    }

    public String getBuildNumber()
    {
        if ( manifest == null )
            loadManifest();

        if ( manifest != null )
        {
            Attributes attr = manifest.getMainAttributes();
            // Returns null when the manifest has no Build-Number attribute. "?" is only returned
            // when no manifest could be loaded.
            return attr.getValue( "Build-Number" );
        }
        else
            return "?";
    }

    public String getJarVersion()
    {
        Package p = getClass().getPackage();
        // getPackage can be null, depending on the class loader.
        if ( p == null )
            return "(unkown)";
        else
            return p.getSpecificationVersion() + " (" + p.getImplementationVersion() + ")";
    }

    public static String getVersion() throws Exception
    {
        return "2";
    }

    /**
     * @return Returns the diagramEnabled.
     */
    public boolean isDiagramEnabled()
    {
        return diagramEnabled;
    }

    /**
     * @param diagramEnabled The diagramEnabled to set.
     */
    public void setDiagramEnabled( boolean diagramEnabled )
    {
        this.diagramEnabled = diagramEnabled;
    }
}
