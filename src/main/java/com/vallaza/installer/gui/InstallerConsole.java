package com.vallaza.installer.gui;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.InstallOptions;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.exceptions.FormValidateException;

import java.io.BufferedReader;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * This class handles the editing and display of the work pages (pages which request information)
 * and the control of the installation steps after the work pages have been processed.
 */
public class InstallerConsole
{
    /**
     * Package manifest whose page list drives the console prompts.
     */
    private Manifest pkgManifest;

    private DynamicPageManager pageMgr;

    private ProgressPanel progress = null;

    private JPanel workpanel;

    private PanelManager wfManager;

    private boolean bAnalyzeOnly; // set to TRUE if only running the Analyze step

    private Page pageRef;

    private ConsoleWorkPage workpage = null;

    // Names of PUBLIC fields used for the logging mechanism
    public static final String loggerName = "Installer";
    // the logger for the program
    AMLogging log = AMLogManager.createLogger( loggerName );

    
    /**
     * Constructor<br>
     * Sets up the page and panel managers and runs the console installer.
     * 
     * @param pkgManifest the package manifest describing the pages
     * @param installOpts the install options (analyze mode)
     */
    public InstallerConsole(Manifest pkgManifest, InstallOptions installOpts)
    {
        this.pkgManifest = pkgManifest;
        pageMgr = new DynamicPageManager( this.pkgManifest );
        wfManager = new PanelManager( this.pkgManifest, this );

        this.bAnalyzeOnly = installOpts.getAnalyzeMode();

        startApplication();
    } // constructor

    /**
     * This goes through each and every page in the xml file.
     */
    private void startApplication()
    {
        
        BufferedReader in = ConsoleWorkPage.consoleIn;
        
        String input = "";
        
        ArrayList pages = this.pkgManifest.getPages();
        
        try
        {
            System.out.println("This installer will guide you through the installation of the Northwind Product," +
                    "Do you want to continue -Y/N?");
            
            // Any answer other than Y or y, or the end of input, ends the installer before any
            // page is shown.
            input = in.readLine();
            
            if(!"Y".equalsIgnoreCase(input)){
                return;
            }
            
            for(int i = 0; i < pages.size(); i++)
            {
                int currentPage = i;
                
                // repeat the same page until it validates
                if(!buildPageForConsole(currentPage)){
                    
                    // Setting i to one less cancels the loop's increment, so the same page is
                    // asked again. The loop only moves on once buildPageForConsole returns true.
                    i = currentPage - 1;
                    
                }
                
            }
            
            // Runs only after every page has been accepted.
            wfManager.runInstallerForConsoleMode();
        }catch(Exception e){
            System.out.println("Exception occured in running installer in console mode--"+e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * This method will take the details of a page and will prompt the
     * user to enter required parameters of the page , some of which could be optional
     * 
    */
    public boolean buildPageForConsole(int pageNumber) {
        
        // pageNumber indexes the manifest's page list, starting at 0.
        Page page = (Page) this.pkgManifest.getPages().get(pageNumber);
        
        // A page whose condition is false is skipped and counts as accepted.
        if ( page.evaluateCondition())
        {
            if (!page.isSplashScreen())
            {
               
                // Only non-splash pages get a fresh ConsoleWorkPage. The null check below skips
                // building while no work page exists yet.
                workpage = new ConsoleWorkPage();
            }
            
            try
            {
                if(workpage != null){
                workpage.BuildWorkPage(page);
                workpage.validateFormData();
                }
                
            } catch (FormValidateException ex) {
                
                System.out.println(ex.getMessage());
                // Returning false makes startApplication show this page again, after printing the
                // reason.
                return false;
            
            }catch(Exception e){
                
                System.out.println(e.getMessage());
                return false;
                    
            }
        }
        return true;
    }

    /**
 * Return the analyze/install mode of this wizard.
 * 
 * @return true for install mode, false for analyze mode
 */
    public boolean isInstall()
    {
        return (!bAnalyzeOnly);
    } // isInstall()



} // class InstallerConsole
