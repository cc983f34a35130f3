/*
 * Drives an installer run from a parsed manifest, either on a background thread behind the GUI
 * window or synchronously from a console. Both entry points run the same shared phases in order:
 * connect the auto-connect databases, validate the manifest's requirements, and, only when the
 * front end reports an install rather than an analysis, run each component's steps. Any failure
 * surfaces as an exception that the entry point catches, logs as fatal, and reports to the window
 * or to standard output. The manifest, window and console are set by the constructors; mainWnd
 * stays null in console mode, which is why the shared phases test it before each panel update.
 * Per-component progress is recorded through the ProcessMonitor singleton so that a partly
 * finished component can be resumed on a later run.
 */
package com.vallaza.installer.gui;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.CompErrorBlock;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.ProdComponent;
import com.vallaza.installer.XMLObjects.ProgramBlk;
import com.vallaza.installer.XMLObjects.Reqs.InstReq;
import com.vallaza.installer.XMLObjects.StealthBlk;
import com.vallaza.installer.XMLObjects.steps.Step;
import com.vallaza.installer.exceptions.ProcessingException;
import com.vallaza.installer.processors.ProcessMonitor;
import com.vallaza.installer.processors.Registrar;
import com.vallaza.installer.processors.StepProcessor;
import com.vallaza.installer.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements Runnable so that startInstallManager can hand the whole GUI flow in run() to its own
 * thread.
 */
public class PanelManager implements Runnable {
	/**
	 * Banner written above and below each component heading in the log.
	 */
	private static final String hashmarks = "#####################################";
	private AMLogging		log = AMLogManager.createLogger("Installer");
	private InstallerWnd	mainWnd;
	private Manifest 		pkgManifest;
	private Thread			execThread;
	private InstallerConsole installerCons;
	
	/**
	 * GUI constructor; installerCons stays null, so the window's state decides whether
	 * installation steps run.
	 */
	public PanelManager(InstallerWnd mainWnd, Manifest manifest) {
		this.mainWnd = mainWnd;
		this.pkgManifest = manifest;
	}
	
	/**
	 * Starts run() on a new thread and returns at once without waiting for it to finish.
	 */
	public void startInstallManager() {
		this.execThread = new Thread(this);
		execThread.start();		
	}

	/**
	 * Console constructor; mainWnd stays null, so every null-guarded window update in the shared
	 * phases is skipped.
	 */
	public PanelManager(Manifest manifest,InstallerConsole installerCons)
	{
		this.installerCons=installerCons;
		this.pkgManifest = manifest;	
	}
	
	private void BuildInitPanel() {
		mainWnd.setInfoPanel("Initializing");
	}

	/**
	 * Walks the manifest's database definitions and, for each one flagged auto-connect, reports
	 * the resolved type and host, then treats a null connection as fatal; entries not flagged
	 * auto-connect are skipped entirely.
	 */
	private void ConnectResources() throws Exception {
		String connectHeading = "Connecting to required resources....";
		
		if (mainWnd != null) {
			mainWnd.setWaitCursor();
		}

		ArrayList iobjDbList = pkgManifest.getDatabases();
		NameResolver nr = pkgManifest.getNameResolver();
		for (int i = 0; i < iobjDbList.size(); i++) {
			DatabaseDef lobjDatabase = (DatabaseDef)iobjDbList.get(i);
			if (lobjDatabase.getAutoConnect()) {
				// Type and host pass through the manifest's NameResolver before they are shown or
				// printed.
				String connectInfo = "Connecting to " + nr.Resolve(lobjDatabase.getType()) +
									" on " + nr.Resolve(lobjDatabase.getHost());
				
				if (mainWnd != null) {
					mainWnd.updateProgressPanel(connectHeading,connectInfo,0,0,false);
				}
				System.out.println(connectInfo);
				// Only a null return counts as failure, and the exception carries the database's
				// list index in the step-number slot.
				if (lobjDatabase.getConnection() == null) {
					throw new ProcessingException("Connect to resources",this.getClass().getName(),
							"Failed to connect to resource: " + nr.Resolve(lobjDatabase.getName()) + 
							" on host: " + nr.Resolve(lobjDatabase.getHost()),i);
					 
				}
			}
		}
		
		if (mainWnd != null) {
			mainWnd.setNormalCursor();
		}
		
		return;
	}	
	
	/**
	 *  Run through the requirements\dependencies defined in the manifest
	 *  @return	true once all requirements have been checked; a failed
	 *  	requirement throws a ProcessingException instead.
	 *  
	 *  @implNotes If the requirement is flagged as being conditional, then
	 *  	prior to actually verifying the requirement, we check the 
	 *  	conditions. 
	 */
	private boolean CheckDependencies() throws ProcessingException {
		// depInfo gains one dot per requirement, so with three requirements the panel shows ".",
		// "..", "..." while the bar moves 1/3, 2/3, 3/3.
		String depHeading = "Checking for required dependencies....";
		String depInfo = "";
		if (mainWnd != null) {
			mainWnd.setWaitCursor();
		}

		ArrayList lobjReqs = pkgManifest.getReqs();
		String lstrPayloadDir = pkgManifest.getManifestDir();
		for (int i = 0;i<lobjReqs.size();i++) {
			InstReq lobjRequirement = (InstReq)lobjReqs.get(i);
			depInfo += ".";
			
			if (mainWnd != null) {
				mainWnd.updateProgressPanel(depHeading,depInfo,i+1,lobjReqs.size(),true);
			}
			
			// A requirement whose condition evaluates false is logged and skipped, never treated
			// as a failure.
			if (lobjRequirement.evaluateCondition()) {
				log.debug("Check Dependencies: " + lobjRequirement.getClass());
				int lintRC = lobjRequirement.Validate(lstrPayloadDir);
				// Any nonzero Validate result stops the whole check; later requirements are not
				// evaluated.
				if (lintRC != 0)  {
					throw new ProcessingException("Dependency Checking",lobjRequirement.getClass().getName(),
							lobjRequirement.getErrorText(),i);
				}			
			} else {
				log.debug("Check Dependencies: Skipping " + lobjRequirement.getClass() + " because condition check failed.");
			}
		}
		
		if (mainWnd != null) {
			mainWnd.setNormalCursor();
		}
		return true;
	}
	
	/**
	 * Appends tab-indented component and release lines to msg, plus a patch line for patch
	 * installs or a patchset line for patchset installs; other install types get only the two
	 * lines.
	 */
	private String addReleaseInfoToMsg(ProdComponent lobjComponent,String msg) {
		StringBuffer buf = new StringBuffer(msg);
		
		buf.append("\n\tComponent: ");
		buf.append(lobjComponent.getName());
		buf.append("\n\tRelease:   ");
		buf.append(lobjComponent.getRelease());
		if (lobjComponent.getInstallType() == Manifest.INSTALL_TYPE_PATCH) {
			buf.append("\n\tPatch:     ");
			buf.append(lobjComponent.getPatch());
		}
		else if (lobjComponent.getInstallType() == Manifest.INSTALL_TYPE_PATCHSET) {
			buf.append("\n\tPatchSet:  ");
			buf.append(lobjComponent.getPatchSet());
		}

		return buf.toString();
		
	}
	
	/**
	 * Maps the registrar's lookup code for the component to a log/panel message and a continue
	 * flag. Codes 1, 256 and 16 only set text and continue; 2 and 512 continue with empty text; 32
	 * skips the component; 4 skips it unless the install type is nonzero and canReinstall is true;
	 * 1024 and any code not listed throw.
	 */
	private boolean checkRegistrar(Registrar lobjReg,ProdComponent lobjComponent) throws Exception {
		boolean bContinueInstall = true;
		String  registrarText = "";
		
		switch(lobjReg.getRegistrationInfo(lobjComponent)) {
			case 1:
			case 256:
				registrarText = "Component registration infrastructure missing.  Appears to be a new installation"; 
				break;
			case 2:
			case 512:
				break; // do nothing
			case 4:
				bContinueInstall = false;
				if (lobjComponent.getInstallType() != 0 
						&& lobjComponent.canReinstall()) {
					if (lobjComponent.canReinstall()) {
						registrarText = addReleaseInfoToMsg(lobjComponent,"\nRe-applying maintenance");
						log.info("Path/Patchset already installed, but force attribute indicates we should reinstall");
						bContinueInstall = true;
					}
				}
				else {
					registrarText = addReleaseInfoToMsg(lobjComponent,"\nComponent already installed");
					registrarText += "\nSkipping this component install\n"; 
				}
				break;  
			case 16:
				registrarText = "\nDetected a prior version of \'" + lobjComponent.getName() + "\' component installed";
				break;
			case 32:
				registrarText = addReleaseInfoToMsg(lobjComponent,"\nNewer version of component already installed");
				registrarText += "\nSkipping this component install\n";
				bContinueInstall = false; 
				break;
			case 1024:
				log.error("*** Error *** Multiple records exist in AM_PRODUCTS for " + lobjComponent.getName());
				throw new Exception("Data corruption in AM_PRODUCTS.\nTerminating");
			default:
				throw new ProcessingException("Registrar - Component lookup","Internal Registrar Error","",-1);
		}
		
		if (registrarText != null)
			log.info(registrarText);
		
		// The panel is refreshed even when the text is empty (codes 2 and 512), which blanks the
		// previous info line.
		if (mainWnd != null)
			mainWnd.updateProgressPanel(lobjComponent.getDescription() + " installation",
					registrarText,0,0,false);
		
		return bContinueInstall;
	}
	
	/**
	 * Runs the error block's recovery steps in order, skipping any whose condition is false. A
	 * step that throws does not stop the loop; its RC is set to 1 and the exception text is stored
	 * on the step. Return codes are not checked here, and the caller still raises the original
	 * failure afterwards.
	 */
	private void processRecoverySteps(CompErrorBlock c) {
	    ArrayList recoverySteps = c.getErrorSteps();
     	for (int i = 0; i < recoverySteps.size(); i++) {
   		    Step lobjStep = (Step)recoverySteps.get(i);
   		    StringBuffer lsbRCLog = new StringBuffer();
   		 
   		    if (lobjStep.evaluateCondition()) {
   		   	    lsbRCLog.delete(0,lsbRCLog.length());
   		        lsbRCLog.append("Starting Recovery Step : " + (i+1) );
   		        log.info(lsbRCLog.toString());
   		     
   		        try {
   		     	   lobjStep.Execute(pkgManifest.getManifestDir());
   		        }
   		        catch (Exception ex) {
   		     	   lobjStep.setRC(1);
   		     	   lobjStep.setErrorText(ex.toString());
   		        }
   		    }
     	}
	}
		
	/**
	 * Binds the ProcessMonitor singleton to the component's resource; a false result becomes a
	 * plain Exception, which run() reports through its generic branch with step -1.
	 */
	private void initializeProcessMonitor(ProdComponent cmp) throws Exception {
		ProcessMonitor procMon = ProcessMonitor.getInstance();
		
		if (!procMon.initialize(cmp.getResource())) {
			throw new Exception("Unable to initialize ProcessMonitor");
		}
	}
	
	/**
	 * Processes the manifest's install packages in index order: skips components whose condition
	 * is false and out-of-band blocks without a valid key, consults the registrar and process
	 * monitor for registering components, runs the steps from startingStep, then registers the
	 * component and closes its process-monitor record. Returns true or throws.
	 */
	private boolean runInstallations() throws Exception {
		
		if (mainWnd != null) {
			mainWnd.setWaitCursor();
		}
		
		ProcessMonitor procMon = ProcessMonitor.getInstance();
		Registrar lobjReg = new Registrar(pkgManifest);
		for (int index = 0;index<pkgManifest.getInstallPackageCount();index++) {
			ProgramBlk lobjComponent = pkgManifest.getInstallComponent(index);
			// Only ProdComponent conditions are evaluated here; other block types always go on.
			if (lobjComponent instanceof ProdComponent && !((ProdComponent)lobjComponent).evaluateCondition()) {
				log.info("Skipping component " + lobjComponent.getName() + " because component condition evaluated to false");
				continue;
			}
			boolean bContinueInstall = true;
			ArrayList lobjInstSteps = lobjComponent.getSteps();
			int lintStepCount = lobjInstSteps.size();
			int startingStep = 0;
			StepProcessor lobjStepProc = new StepProcessor(lobjInstSteps,pkgManifest,lobjComponent.getOnFailCode());
			
			if (lobjComponent instanceof ProdComponent) {				
				// Runs for every ProdComponent before the registrar check, including components
				// the registrar later skips.
				initializeProcessMonitor((ProdComponent)lobjComponent);
			}
			
			if (lobjComponent != null) {
				log.info(hashmarks);
				log.info("Installing: " + lobjComponent.getDescription());            
				log.info(hashmarks);
			
				if (lobjComponent instanceof ProdComponent) {
					String dlgText = addReleaseInfoToMsg((ProdComponent)lobjComponent,"");
				
					if (mainWnd != null) {
						mainWnd.updateProgressPanel("Beginning the installation of " + lobjComponent.getDescription(), 
							dlgText.toString(), 0, 0, false);
					}
				} else {
					if (lobjComponent instanceof StealthBlk) {
						if (!((StealthBlk)lobjComponent).hasValidKey()) {
							log.error("Unable to grant permission to OutofBand process due to invalid key");
							log.error("Skipping OutofBand request");
							continue;
						}
					}		
					if (mainWnd != null) {
						mainWnd.updateProgressPanel("","Please wait...", 0, 0, false);
					}
				}

				try {
					// This pause, and the 10-second one after the registrar check, are added to
					// every component; an interrupt is swallowed and the install continues.
					Thread.sleep(2000); // pause for 2 seconds before installing
				} catch(java.lang.InterruptedException ex) {}        
          
				//Ensure the component is in fact not installed...
				if (lobjComponent.shouldRegister()) {
					//This should only be run for 'ProdComponents'
					bContinueInstall = checkRegistrar(lobjReg,(ProdComponent)lobjComponent);
					
					//Check Process Monitor to see if this component was previously started.  That would indicate
					//that an installation previously failed
					if (bContinueInstall) {
						// A component recorded as started but not finished triggers a prompt.
						// Result 0 resumes: startingStep becomes the zero-based loop index, and
						// the panel reports it as step startingStep + 1, so a value of 3 resumes
						// at the fourth step. Result 1 restarts from the first step after
						// resetting the monitor. Result 2 aborts, and any other value falls
						// through with startingStep still 0.
						if (procMon.wasPreviouslyStarted((ProdComponent)lobjComponent)) {
							MessageBox mb = new MessageBox(mainWnd,
								"Previously failed installation of the " + lobjComponent.getName() + " component found.  Continue previous install?",
								MessageBox.MB_YESNOCANCEL | MessageBox.MB_ICONQUESTION);
							int rc = mb.show();
							
							switch(rc) {
							case 0:
								//Continue at failing step
								startingStep = procMon.getLastCompletedStep();
								procMon.cleanUpIncompleteSteps((ProdComponent)lobjComponent);
								log.info("Prior installation of component failed.  Restarting at step:" + startingStep);
								break;
							case 1:
								procMon.restartComponent((ProdComponent)lobjComponent);
								log.info("Restarting installation of component");
								break;
							case 2:
								throw new Exception("Installation cancelled by user request.");
							}
						
							if (mainWnd != null) {
								mainWnd.updateProgressPanel(lobjComponent.getDescription() + " installation", 
									"Prior install attempt failed.  Restarting at step " + (startingStep + 1), 
										startingStep, lintStepCount, true);
							}
						}
					}
					
					try {
						Thread.sleep(10000); // pause for 10 seconds
					} catch(java.lang.InterruptedException ex) {}        
				}
			
				if (bContinueInstall) {
					// Requests a garbage collection before each component's steps; the JVM may
					// ignore the request.
					Runtime.getRuntime().gc();
					Step lobjStep = null;

					if (lobjComponent.shouldRegister()) {
						procMon.startComponent((ProdComponent)lobjComponent);
					}
					
					for (int i = startingStep; i < lintStepCount; i++) {
						try {
							int stepno = i+1;
							lobjStep = (Step)lobjInstSteps.get(i);  
						
							//Log the progress in process monitor
							if (lobjComponent.shouldRegister()) {
								// The process monitor receives one-based step numbers (stepno),
								// while doStep and the exceptions use the zero-based index i.
								procMon.startStep((ProdComponent)lobjComponent, stepno);
							}
						
							if (lobjComponent.shouldDisplay() && (mainWnd != null)) {
								mainWnd.updateProgressPanel(lobjComponent.getDescription() + " installation", 
									lobjStep.getDescription(), stepno, lintStepCount, true);
							}
						
							//If the step returns non-zero, a fail code of 1 ignores the failure, a fail code
							//of 2 just logs it, and any other fail code terminates the installation.
							if ((lobjStepProc.doStep(i)) != 0) {
								if (lobjStep.getOnFailCode() != Manifest.STEP_FAIL_IGNORE ) {
									if (lobjStep.getOnFailCode() != Manifest.STEP_FAIL_LOG) {
										// Only fail codes other than ignore and log reach here.
										// The step is marked with status 2, recovery steps run,
										// and then the message is built from the manifest's error
										// text when present, or else from the step's runtime error
										// text.
										StringBuffer lsbMsg = new StringBuffer("Critical step failed.  Step: ");
									
										lsbMsg.append(stepno);
										lsbMsg.append(" failed with RC = ");
										lsbMsg.append(lobjStep.getRC());
										lsbMsg.append(".  Error Text = ");
									
										if (lobjComponent.shouldRegister()) {
											procMon.updateStep((ProdComponent)lobjComponent, stepno, 2);
										}
									
										/*Run Recovery Step */  
										CompErrorBlock c = pkgManifest.getComponentErrorBlk(lobjComponent.getName());
										if (c != null) {
											processRecoverySteps(c);
										}
		
										if (lobjStep.getManifestErrorText() != null) {
											lsbMsg.append(lobjStep.getManifestErrorText());
											// When the manifest text goes into the message, the
											// runtime error text is still written to the log here.
											log.error(lobjStep.getErrorText());
										}
										else {
											lsbMsg.append(lobjStep.getErrorText());
										}
									
										log.error(lsbMsg.toString());
									
										throw new ProcessingException("Run install step",
											lobjStep.getDescription(),lsbMsg.toString(),i);
									}
								StringBuffer lsbLogLine = new StringBuffer("Step: ");
							
								lsbLogLine.append(stepno);
								lsbLogLine.append(" failed.");
							
								log.error(lsbLogLine.toString());
							}
						}
					
						//Update process monitor to note that this step has completed		
						if (lobjComponent.shouldRegister()) {
							// Reached only when the step succeeded or its failure was ignored or
							// logged, so status 3 is recorded just for steps that did not abort.
							procMon.updateStep((ProdComponent)lobjComponent, stepno, 3);
						}
					} catch(Exception ex) {
						// Any exception during a step is rewrapped with the current step's
						// description and zero-based index, so run() logs it as index plus one.
						throw new ProcessingException("Run install step",lobjStep.getDescription(),ex.getMessage(),i);
					}
				}
				
				if (lobjComponent.shouldRegister()) {
					//If all steps completed, register this component
					if (!lobjReg.RegisterComponent((ProdComponent)lobjComponent)) {
						// A false result from RegisterComponent aborts the install, with the
						// component's package index in the step-number slot.
						throw new ProcessingException("Component Registration",lobjComponent.getName(),
							"Unable to register the \'" + lobjComponent.getName() + "\' component",index);
					}
					
					//Finish process monitor for this component
					procMon.finishComponent((ProdComponent)lobjComponent);
				}
			}
		}
		}
		
		return true;
	}
	
	public void reportResults() {
		
	}
	
	/**
	 * Writes a blank line and a banner naming the phase and the current time from TimeUtil,
	 * marking where each phase begins in the log.
	 */
	private void recordProcessStartTime(String phase) {
		AMLogging log = AMLogManager.createLogger("Installer");        
		Calendar date = Calendar.getInstance();
		String stepSeparator = "*************************************************************************************";
		StringBuffer lsbStartInfo = new StringBuffer();
		
		log.info("");
		log.info(stepSeparator);
		lsbStartInfo.append("     Beginning " + phase + " at ");
		lsbStartInfo.append(TimeUtil.getDateTime());
		log.info(lsbStartInfo.toString());
		log.info(stepSeparator);

	}
	
	@Override
	public void run() {
		AMLogging log = AMLogManager.createLogger("Installer");         
		try {
			recordProcessStartTime("Initialization");
			mainWnd.setWaitCursor();
			BuildInitPanel();
			mainWnd.setLogoPanelHeading("Installing");
			mainWnd.setLogoPanelText(pkgManifest.getProduct().getDescription());
			log.info("Initialization complete. Begin building prompt pages.");
		
			recordProcessStartTime("Prompt Pages");
			mainWnd.startPromptPages();
			// Runs right after startPromptPages and before any resource is touched, so the
			// connection and install phases see the data the prompt pages gather.
			mainWnd.waitPromptPages();
			log.info("User data gathered.  Begin processing...");

			mainWnd.showProgressPanel();
			recordProcessStartTime("resource connection phase");
			log.info("Connect to database resources.");
			ConnectResources();
			recordProcessStartTime("dependency checks");
			log.info("Check for dependencies and requirements");
			CheckDependencies();
		
			// When isInstall is false, only connection and dependency checks run, and the logo
			// text reads "Analysis complete."
			if (mainWnd.isInstall()) {
				recordProcessStartTime("Installation");
				log.info("Begin installation steps");
				mainWnd.setLogoPanelHeading("Installation in progress...");
				runInstallations();
				log.info("Installation complete");
			}            
           
			mainWnd.setLogoPanelHeading("Congratulations");
			mainWnd.setLogoPanelText(mainWnd.isInstall()?"Installation complete.":"Analysis complete.");
			mainWnd.setCancelButtonText("Finished");
			mainWnd.reportResults();
			mainWnd.setNormalCursor();
		} catch(ProcessingException pex) {         
			log.fatal("*** Fatal Processing Error ***");
			log.fatal("Phase  : " + pex.getPhase());
			log.fatal("Process: " + pex.getProcess());
			log.fatal("Message: " + pex.getMessage());
			// The log shows the step number plus one, while reportTerminalError receives the raw
			// zero-based value; a -1 from a non-step failure is logged as 0.
			log.fatal("Step   : " + (pex.getStepNumber() + 1));
			mainWnd.reportTerminalError(pex.getPhase(),pex.getProcess(),pex.getMessage(),
					pex.getStepNumber());
		} catch(Exception ex) {
			log.fatal("*** Fatal Processing Error ***");
			log.fatal("Error in Installation thread");
			log.fatal("Message: " + ex.getMessage());
			mainWnd.reportTerminalError("","Install thread",ex.getMessage(),-1);
		}
	}

    private String getClassName() {
        return this.getClass().getName();
    }
    
    public static String getVersion() throws Exception {
        return "21";
    }

	/**
	 * This is method is invoked when the installer is executed in console mode
	 */
	public void runInstallerForConsoleMode()
	{
		AMLogging log = AMLogManager.createLogger("Installer"); 
		
		try
		{
		  
		    recordProcessStartTime("resource connection phase");
			log.info("Connect to database resources.");
			ConnectResources();
			recordProcessStartTime("dependency checks");
			log.info("Check for dependencies and requirements");
			CheckDependencies();
		
			if (installerCons.isInstall()) {
				recordProcessStartTime("Installation");
				log.info("Begin installation steps");
				runInstallations();
				log.info("Installation complete");
			}            
			
		} 
		catch(ProcessingException pex)
		{         
			log.fatal("*** Fatal Processing Error ***");
			log.fatal("Phase  : " + pex.getPhase());
			log.fatal("Process: " + pex.getProcess());
			log.fatal("Message: " + pex.getMessage());
			log.fatal("Step   : " + (pex.getStepNumber() + 1));
			
			System.out.println("Error occured in installation" + pex.getMessage());
			
		} 
		catch(Exception ex)
		{
			log.fatal("*** Fatal Processing Error ***");
			log.fatal("Error in Installation thread");
			log.fatal("Message: " + ex.getMessage());
			
			// The printed text joins the prefix and the exception message with no separator.
			System.out.println("Error occured in installation" + ex.getMessage());
		}
	}
    
}
