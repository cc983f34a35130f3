/*
 * Runs the graphical installer as a modal Swing dialog with a banner panel at the top, a button
 * panel at the bottom and a centre work area that holds one panel at a time: the info panel, a
 * prompt page, the progress panel, the error panel or the completion panel. Button presses reach
 * actionPerformed, which turns the command into a direction for BuildPromptPage; that method
 * validates the current page on forward moves and asks DynamicPageManager for the next page. When
 * no page is left, it sets the done flag and wakes any thread blocked in waitPromptPages. Callers
 * off the event dispatch thread then drive progress, errors and results through the methods that
 * hand their work to that thread with invokeAndWait.
 */
package com.vallaza.installer.gui;

import com.vallaza.installer.InstallOptions;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.exceptions.FormValidateException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class handles the editing and display of the work pages (pages which request information)
 * and the control of the installation steps after the work pages have been processed.
 */
public class InstallerWnd extends JDialog implements ActionListener
{

    private static final int DLG_WIDTH = 560;
    private static final int DLG_HEIGHT = 420;
    private static final int DLG_BANNER_HEIGHT = 70;
    private static final int DLG_COPYRIGHT_HEIGHT = 0;
    private static final int DLG_INFO_WIDTH = 0;
    private static final int DLG_BUTTON_HEIGHT = 30;
    private static final int DLG_WORKAREA_HEIGHT = 320;
    private static final int DLG_WORKAREA_WIDTH = 560;
    private static final int DLG_PROGRESSBAR_BORDER = 20;
    private static final int DLG_PROGRESSBAR_HEIGHT = 10;

    /**
     * Public work area size, with the same values as the private DLG_WORKAREA sizes.
     */
    public static final int WORKAREA_HEIGHT = 320;
    public static final int WORKAREA_WIDTH = 560;    
    
    // page navigation directions
    private static final int BACKWARD = 1;
    /**
     * Passed as the direction to pageMgr.moveDirection; only FORWARD causes the current page to be
     * validated before it is left.
     */
    private static final int FORWARD = 256;

    
    private boolean bAnalyzeOnly; // set to TRUE if only running the Analyze step

    private ButtonPanel buttonpanel;

    private DynamicPageManager pageMgr;

    private GridBagConstraints progressConstraints = new GridBagConstraints();

    /**
     * The first panel shown in the work area; BuildPromptPage removes it and nulls it on its first
     * call, and buildInstallCompletePage creates a fresh one.
     */
    private InfoPanel infopanel = null;
   
    private JPanel mainpanel;

    private JPanel workpanel;

    private JPanel currSubPanel;
    
    private LogoPanel logopanel = null;

    private Manifest pkgManifest;

    /**
     * Created by showProgressPanel; the error and completion pages remove it only when no prompt
     * page is present.
     */
    private ProgressPanel progress = null;

    private PanelManager wfManager;

    /**
     * The prompt page now in the work area, as returned by pageMgr.moveDirection; null before the
     * first page is built and again once the pages run out.
     */
    private JPanel workpage = null;

    /**
     * Read and written only inside the synchronized waitPromptPages and stopPromptPages, so both
     * use the monitor of this window.
     */
    private boolean bPromptPagesDone = false; // set by stopPromptPages, which may run before the wait

    /**
     * Constructor<br>
     * Creates the components needed for the installer application window.
     * 
     * @param pkgManifest the package manifest describing the pages
     * @param installOpts the install options (analyze mode)
     */
    public InstallerWnd(Manifest pkgManifest, InstallOptions installOpts)
    {
		this.pkgManifest = pkgManifest;
		bAnalyzeOnly = installOpts.getAnalyzeMode();

		pageMgr = new DynamicPageManager( this.pkgManifest );

		// The manager gets this window, which gives it a path to call back into the methods below.
		wfManager = new PanelManager( this, this.pkgManifest );

        try
        {
            // If the system look and feel can't be set, the empty catch keeps Swing's default
            // look.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch (Exception e)
        {
        }

        this.setResizable( false );
        this.setTitle( "Northwind Installer" );
        this.setSize( DLG_WIDTH, DLG_HEIGHT );

        mainpanel = new JPanel();
        mainpanel.setLayout( new BorderLayout() );
        mainpanel.setSize( DLG_WIDTH, DLG_HEIGHT );
        mainpanel.setBounds( 0, 0, DLG_WIDTH, DLG_HEIGHT );

        
        logopanel = new LogoPanel();
        logopanel.setPreferredSize( new Dimension( DLG_WIDTH, DLG_BANNER_HEIGHT ) );
        logopanel.setHeading( "Welcome" );
        logopanel.setText( "This installer will guide you through the installation of an Northwind Product." );
        
        mainpanel.add( logopanel, BorderLayout.NORTH );

        buttonpanel = new ButtonPanel( this );
        mainpanel.add( buttonpanel, BorderLayout.SOUTH );
        // Buttons start in the INIT state with page 0 of 0, before any prompt page exists.
        buttonpanel.ActivateButtons( ButtonPanel.BUTTONSTATE_INIT, 0, 0 );

        workpanel = new JPanel();
        workpanel.setLayout( new BorderLayout() );
        workpanel.setPreferredSize( new Dimension( DLG_WORKAREA_WIDTH, 
         DLG_WORKAREA_HEIGHT ) );
        mainpanel.add( workpanel, BorderLayout.CENTER );

        infopanel = new InfoPanel();
        currSubPanel = infopanel;
        workpanel.add( infopanel );
        
        
        // The close box does nothing by itself; the WindowCloser listener handles closing, as the
        // Quit button does.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowCloser() );
        setContentPane( mainpanel );
        // The wait cursor stays until BuildPromptPage or a later page resets it.
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        wfManager.startInstallManager();
        // Being modal, the dialog blocks the thread that shows it until it is hidden or disposed,
        // for example by the Finished button.
        setModal( true );
        pack();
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
    
    /**
     * Shows a MessageBox with one Ok button and returns the index of the pressed button: 0 for Ok,
     * or -1 if the box is closed without a choice.
     */
    public int DisplayErrorMsg(String lstrErrText)
    {
        MessageBox mb = new MessageBox( this, lstrErrText, MessageBox.MB_OK );
        return mb.show();
    }

    /**
     * This method will delete the old page and build the next page.
     * It uses the pagemanager to move forwards and backwards depending
     * on the direction passed as a parameter. 
     * <p>
     *  If the direction is forward 
     *  then it will first validate the current page and display 
     *  an error dialogbox if there is a problem otherwise it will
     * move forward. 
     * 
     * <p><b>Pre condition</b>
     *  The "workpage" variable must reference the WorkPage to
     *  use to get the page data.
     * 
     */
    public void BuildPromptPage( int direction )
    {
    	try
    	{	
	        NameResolver nr = pkgManifest.getNameResolver(); 
	
	        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ); 
	
	        // The info panel is removed only on the first call; nulling it marks it as gone so
	        // later calls skip this step.
	        if (infopanel != null)
	        {
	            workpanel.remove( infopanel );
	            infopanel = null;
	        } // if
	
	        if (workpage != null) //remove the prompt page set by pagemanager
	            {
    			// A failed validation shows the message and returns before the page is removed and
    			// before moveDirection, so the user stays on the same page with its input intact.
    			if (direction == FORWARD) // validate on forward
    			{
    				try
    				{
    					pageMgr.validateFormData( workpage );
    				}
    				catch ( FormValidateException fve )
    				{
    					DisplayErrorMsg( fve.getMessage() );
    					setCursor( Cursor.getDefaultCursor() );
    					return;
    				}
    			} // if forward
    			workpanel.remove( workpage ); // remove current first
            } // if (workpage != null)

        
      
        // A null result is taken as the end of the prompt pages.
        workpage = pageMgr.moveDirection( direction );
        buttonpanel.ActivateButtons( ButtonPanel.BUTTONSTATE_COLLECTDATA, 
													pageMgr.getCurrentPageNumber(), pageMgr.getPageCount() );

        // After the last page the buttons switch to the installing state, the wait cursor stays,
        // and stopPromptPages releases any thread waiting to start the install steps.
        if (workpage == null)
        {
            buttonpanel.ActivateButtons( ButtonPanel.BUTTONSTATE_INSTALLING, 0, 0 );
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ); 
            stopPromptPages();
            return;
        }
        // Empty or null headings and banner texts leave the previous banner content in place; the
        // others are first passed through the manifest's NameResolver.
        String logoText = pageMgr.getCurrentPageHeading();
        if ((logoText != null) && (logoText.length() != 0))
        {
	        logoText = nr.Resolve(logoText);
            setLogoPanelHeading( logoText );
        } // if
        logoText = pageMgr.getCurrentPageBannerText();
        if ((logoText != null) && (logoText.length() != 0))
        {
	        logoText = nr.Resolve(logoText);

	          // The two-word name is replaced first; if the single-word replacements ran first,
	          // that name would come out as the replacement word twice.
	          logoText = logoText.replace("Acmesoft Datavue", "Northwind");
	          logoText = logoText.replace("Acmesoft", "Northwind");
	          logoText = logoText.replace("Datavue", "Northwind");

            setLogoPanelText( logoText );
        } // if
    
        // Added at NORTH, the page takes its preferred height at the top of the work area.
        workpanel.add( workpage, BorderLayout.NORTH );
        workpage.setVisible( true );
        // The page manager chooses which field of the new page gets the cursor.
        pageMgr.setCursorPlacement( workpage );
        workpanel.setVisible( true );
        // Components were added and removed after the dialog was laid out, so revalidate is needed
        // to lay them out again.
        workpanel.revalidate();
        repaint();
        setCursor( Cursor.getDefaultCursor() );
    	} catch (Exception ex)
    	{
    		System.out.println( ex.getMessage() );
    		ex.printStackTrace();
    	}
    } // BuildPromptPage()

    /**
     * Builds the error page and must run on the event dispatch thread, as reportTerminalError
     * does. For example, phase "Setup" gives the banner text "Installation aborting.  Error
     * occurred in the Setup".
     */
    public void buildErrorPage( String lstrPhase, String lstrProcess,
            String lstrErrText, int step )
    {
        if (infopanel != null)
        {
            workpanel.remove( infopanel );
        }
        // The progress panel is removed only when no prompt page is present, as in
        // buildInstallCompletePage.
        if (workpage != null)
        {
            workpanel.remove( workpage );
        }
        else
        {
            if (progress != null)
            {
                workpanel.remove( progress );
            }
            
        }

        // set up the logo panel
        logopanel.setHeading( "Installation Error" );
        String bannerText;
        bannerText = "Installation aborting.";

        if (lstrPhase != null && lstrPhase.length() > 0)
        {
            bannerText += "  Error occurred in the " + lstrPhase;
        }
        logopanel.setText( bannerText );
        
        /* 
		*   The following set the Error Panel with phase, category and 
		*   description of error;
		*/
        ErrorPanel errorpanel = new ErrorPanel(pkgManifest);
        errorpanel.setPhaseText( lstrPhase );
        errorpanel.setProcessText( lstrProcess );
        errorpanel.setErrorText( lstrErrText );
        errorpanel.setStepNumber( step );


        errorpanel.setVisible( true );
        workpanel.add( errorpanel );
        
        // The INIT button state is reused here after an error.
        buttonpanel.ActivateButtons( ButtonPanel.BUTTONSTATE_INIT, 0, 0 ); 
        setCursor( Cursor.getDefaultCursor() );           
           
        workpanel.setVisible( true );
        workpanel.revalidate(); // displays its components
        repaint();
    }

    /**
     * Replaces the work area content with a new info panel; in analyze mode the text reads
     * "Analysis complete.  Press the Finished button to end.", and the Finished command then
     * disposes the dialog.
     */
    public void buildInstallCompletePage()
    {

        // remove workpanel and info panel

        if (infopanel != null)
            workpanel.remove( infopanel );

        if (workpage != null)
            workpanel.remove( workpage );
        else if (progress != null)
            workpanel.remove( progress );

        // setup the info panel with an appropriate message
        infopanel = new InfoPanel();        

        String text;
        
        text = isInstall()?"Installation ":"Analysis ";

        
        text += "complete.  Press the Finished button to end.";
        infopanel.setInfoText( text );

        workpanel.add( infopanel );
        
        buttonpanel.ActivateButtons( ButtonPanel.BUTTONSTATE_INIT, 0, 0 ); 
        setCursor( Cursor.getDefaultCursor() );

        workpanel.setVisible( true );
        workpanel.revalidate(); // displays its components
        repaint();
    }

    /**
     * This wrapper and the similar ones below run their work on the event dispatch thread and
     * block the caller until it is done; an interrupt or an exception thrown inside the task is
     * swallowed by the empty catch.
     */
    public void setWaitCursor()
    {
        try
        {
	        SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
	            }
	        } );
        }
        catch(Exception ex)
        {
        }
        
    }

    public void setNormalCursor()
    {
        try
        {
	        SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	                setCursor( Cursor.getDefaultCursor() );
	            }
	        } );
        }
        catch(Exception ex)
        {
        }
        
    }

    /**
     * Sets the info panel text and puts the buttons back in the INIT state, all on the event
     * dispatch thread.
     */
    public void setInfoPanel( final String lstrText )
    {
        try
        {
	        SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	         
	                infopanel.setInfoText( lstrText );
                    buttonpanel.ActivateButtons( ButtonPanel.BUTTONSTATE_INIT, 0, 0 ); 
                    mainpanel.repaint();
	            }
	        } );
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Blocks the caller until stopPromptPages has run after the last prompt page, at once if it
     * already has (no page to show). An interrupt also ends the wait, without any notice.
     */
    public synchronized void waitPromptPages()
    {
        try
        {
        	// The loop returns at once when the flag is already set, and it waits again after any
        	// wakeup that finds the flag still false.
        	while (!bPromptPagesDone)
        		wait();
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Private, and called only from BuildPromptPage when the pages run out; notifyAll wakes every
     * waiting thread, not just one.
     */
    private synchronized void stopPromptPages()
    {
        bPromptPagesDone = true;
        notifyAll();
    }

    /**
     * Builds the first page; on the event dispatch thread it calls BuildPromptPage directly,
     * because invokeAndWait can't be called from that thread.
     */
    public void startPromptPages()
    {
        
        if ( SwingUtilities.isEventDispatchThread() )
        {
            BuildPromptPage( FORWARD );
        }
        else
        {
            try
            {
		        SwingUtilities.invokeAndWait( new Runnable()
		        {
		            public void run()
		            {
		                BuildPromptPage( FORWARD );
		            }
		        } );
            }
            catch(Exception ex)
            {
            }
        } 
    }

    /**
     * Must run before updateProgressPanel, which uses the progress field without a null check.
     */
    public void showProgressPanel()
    {
        try
        {
	        SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	                progress = new ProgressPanel();
	                workpanel.add( progress );
	
	            }
	        } );
        }
        catch(Exception ex)
        {
        }
    }


    /**
     * Sets the heading, step text, progress bar visibility, current position and maximum, all in
     * one task on the event dispatch thread.
     */
    public void updateProgressPanel(final String lstrHeading, final String lstrText, 
    								final int curPos, final int maxValue,
    		 						final boolean bShowProgressBar ) 
    {
        try
        {
        	SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	                // update the text now since the panel now exists
	                progress.setHeading( lstrHeading );
	                progress.setStepInfo( lstrText );
	
	                progress.showProgressBar( bShowProgressBar );
	                progress.setCurrentStep( curPos );
	                progress.setNumberSteps( maxValue );
	                progress.revalidate();
	            }
	        } );
	    }
	    catch(Exception ex)
	    {
	    }
    }


    /**
     * Runs buildErrorPage on the event dispatch thread and blocks the caller until the page is
     * built.
     */
    public void reportTerminalError( final String lstrPhase, final String lstrProcess,
                                     final String lstrMessage, final int step )
    {
        try
        {
	        SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	                buildErrorPage( lstrPhase, lstrProcess, lstrMessage, step );
	            }
	        } );
	    }
	    catch(Exception ex)
	    {
	    }

    }

    /**
     * Runs buildInstallCompletePage on the event dispatch thread and blocks the caller until the
     * page is shown.
     */
    public void reportResults()
    {
        try
        {
	        SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	                buildInstallCompletePage();
	            }
	        } );
	    }
	    catch(Exception ex)
	    {
	    }
    }
    
    /**
     * BuildPromptPage calls this on the event dispatch thread, so the direct branch is taken
     * there; other threads go through invokeAndWait.
     */
    public void setLogoPanelHeading( final String lstrHeading )
    {

        if ( SwingUtilities.isEventDispatchThread() )
        {
            logopanel.setHeading( lstrHeading );
        }
        else 
        {
            try
            {
		        SwingUtilities.invokeAndWait( new Runnable()
		        {
		            public void run()
		            {
		                logopanel.setHeading( lstrHeading );
		            }
		        } );
            }
            catch(Exception ex)
            {
            }
        } 

    }

    public void setLogoPanelText( final String lstrText )
    {

        if ( SwingUtilities.isEventDispatchThread() )
        {
            logopanel.setText( lstrText );
        }
        else
        {
            try
            {
		        SwingUtilities.invokeAndWait( new Runnable()
		        {
		            public void run()
		            {
		                logopanel.setText( lstrText );
		            }
		        } );
	        }
            catch(Exception ex)
            {
            }
        } 

    }


    /**
     * Changes only the cancel button's label, on the event dispatch thread.
     */
    public void setCancelButtonText( final String lstrText )
    {
        try
        {
	        SwingUtilities.invokeAndWait( new Runnable()
	        {
	            public void run()
	            {
	                buttonpanel.setCancelButtonText( lstrText );
	            }
	        } );
        }
        catch(Exception ex)
        {
        }

    }


    /**
     * Quit closes through WindowCloser, the same handler as the close box, and Finished disposes
     * the dialog; any other command is treated as a page move. Any exception here ends the JVM
     * with status 0.
     */
    public void actionPerformed( ActionEvent evt )
    {
        try
        {
        	String cmd = evt.getActionCommand();
    	
	        if (cmd.equals( "Quit" ))
	        {
		        WindowCloser wc = new WindowCloser();
		        wc.handleWindowClose( this );
	        }
	        else if (cmd.equals( "Finished" ))
	        {
		        dispose();
	        } // Finished
		        
	        else
	        {
		        // The match ignores case, so "forward" gives FORWARD and "BACK" gives BACKWARD;
		        // any other command such as "Help" passes 0, which skips validation.
		        int direction = (cmd.compareToIgnoreCase( "Forward" ) == 0)?FORWARD:
		            	                ((cmd.compareToIgnoreCase( "Back" ) == 0)?BACKWARD:0);
			            BuildPromptPage( direction );
	        }
	    }
	    catch(Exception ex)
	    { 
            System.exit( 0 );
	    }

    } // ActionPerformed()

} // class InstallerWnd
