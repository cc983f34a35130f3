/*
 * Runs one install step at a time from a list supplied at construction. It decides the step's fail
 * action, retries when asked, and logs start, duration and errors. It then publishes the result
 * code to the manifest variables RC, RC_ERROR and RC_SUCCESS. doStep is the entry point;
 * recordStartTime and logStepError only write log entries.
 */
package com.vallaza.installer.processors;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.steps.Step;
import com.vallaza.installer.util.TimeUtil;

import java.util.ArrayList;

public class StepProcessor {

	/**
	 * Holds Step objects indexed from 0; doStep casts each element it reads to Step.
	 */
	private ArrayList iobjInstallSteps;
	/**
	 * Fail action for steps that leave theirs undefined; if this is undefined too, such steps stop
	 * on failure.
	 */
	private int defaultFailCode;
	private Manifest pkgManifest;
	
	public StepProcessor(ArrayList lobjInstSteps, Manifest pkgManifest, int defaultFailCode) {
		this.iobjInstallSteps = lobjInstSteps;
		this.pkgManifest = pkgManifest;
		this.defaultFailCode = defaultFailCode;
	}
	
	private void recordStartTime(int stepNum, Step lobjStep) {
		AMLogging log = AMLogManager.getLogger("Installer");
		String stepSeparator = "----------------------------------------"; //$NON-NLS-1$
		StringBuffer lsbStartInfo = new StringBuffer();	
		
		log.info(""); //$NON-NLS-1$
		log.info(stepSeparator);
		lsbStartInfo.append("Starting Step "); 	//$NON-NLS-1$
		lsbStartInfo.append(stepNum);
		lsbStartInfo.append(" at "); 				//$NON-NLS-1$
		lsbStartInfo.append(TimeUtil.getDateTime());
		log.info(lsbStartInfo.toString());
		
		String configInfo = lobjStep.reportConfig();
		if (configInfo != null) {
			log.debug(configInfo);
		}
		log.info(stepSeparator);
	}
	
	public void logStepError(int step, Step lobjStep) {
		AMLogging log = AMLogManager.getLogger("Installer");
		StringBuffer lsbRCLog = new StringBuffer();
		lsbRCLog.append("Step "); 		//$NON-NLS-1$
		lsbRCLog.append(step);
		lsbRCLog.append(": Return code ="); 	//$NON-NLS-1$
		lsbRCLog.append(lobjStep.getRC());
		lsbRCLog.append("\n\t\tError Text: " + lobjStep.getErrorText());
		
		log.error(lsbRCLog.toString());
	}

	/**
	 * Runs the step at the given 0-based index, which is logged as index + 1. It returns 0 for the
	 * IGNORE and LOG actions and otherwise the step's final result code. The index must lie inside
	 * the list.
	 */
	public int doStep(int lintStep) throws Exception {
        AMLogging log = AMLogManager.getLogger("Installer");
		Step lobjStep = (Step)iobjInstallSteps.get(lintStep);
        int lintFailAction = lobjStep.getOnFailCode();
        
        // Fail actions: 1 = ignore, 2 = continue, 4 = retry
        if (lintFailAction == Manifest.STEP_FAIL_UNDEFINED) {
           if (defaultFailCode != Manifest.STEP_FAIL_UNDEFINED) {
        	   lintFailAction = defaultFailCode;
           }
           else {
        	   lintFailAction = Manifest.STEP_FAIL_STOP;
           }
        }
        // A step whose condition is false is not run and counts as successful with result code 0.
        if (lobjStep.evaluateCondition()) {
	        // The loop makes up to three attempts, but only the RETRY action goes past the first;
	        // a zero result code breaks out at once.
	        for (int i = 0; i < 3; i++) {
	        	// Set start time
	        	long startTime  = System.currentTimeMillis();
	        	int lintRC = -1;
	        	
	        	try {
		        	recordStartTime(lintStep + 1, lobjStep);
		            lintRC = lobjStep.Execute(pkgManifest.getManifestDir());
		            
		            String duration = TimeUtil.getElapsedInHours(startTime, System.currentTimeMillis());
		            log.info("Step " + (lintStep + 1) + ": Duration =" + duration);
		            if (lintRC == 0) {
		            	lobjStep.setRC(0);
		            	break;
		            }
		            lobjStep.setRC(lintRC);
	        	}
	        	catch (Exception ex) {
	                // An exception from Execute counts as result code 1, with the exception's text
	                // as the error text.
	                lobjStep.setRC(1);
	                lobjStep.setErrorText(ex.toString());
	                lintRC = 1;
	        	}
	        	// Failures are logged as errors on every attempt unless the action is IGNORE,
	        	// which logs them at debug level.
	        	if ((lintFailAction != Manifest.STEP_FAIL_IGNORE) && (lobjStep.getRC() != 0)) {
	                logStepError(lintStep + 1, lobjStep);
	                if (lobjStep.getManifestErrorText() != null) {
	                	log.error(lobjStep.getManifestErrorText());
	                }
	        	}
	        	else if ((lintFailAction == Manifest.STEP_FAIL_IGNORE) && (lobjStep.getRC() != 0)) {
	        		log.debug("Step " + (lintStep + 1) + " failed, but onfail code set to ignore in manifest"); //$NON-NLS-1$ //$NON-NLS-2$
	        		if (lobjStep.getManifestErrorText() != null) {
	        			log.debug(lobjStep.getManifestErrorText());
	        		}
	        		
	        	}
	        	if (lintFailAction != Manifest.STEP_FAIL_RETRY) {
	        		break;
	        	}
	            // Runs only between retry attempts, since every other action has already left the
	            // loop.
	            Runtime.getRuntime().gc();
	        }
        }
        else {
    		lobjStep.setRC(0);
    		log.info("Skipping step " + (lintStep + 1) + " because step condition evaluated to false"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
		// Save last step RC to manifest variables
		String lstrRC = Integer.toString(lobjStep.getRC());
		pkgManifest.updateVariable("RC", lstrRC); //$NON-NLS-1$
		pkgManifest.updateVariable("RC_ERROR", (lobjStep.getRC()  == 0)?"":lstrRC); //$NON-NLS-1$ //$NON-NLS-2$
		pkgManifest.updateVariable("RC_SUCCESS", (lobjStep.getRC() == 0)?"0":""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// IGNORE and LOG hide a failure from the caller, though the variables above still hold the
		// real code.
		if ((lintFailAction == Manifest.STEP_FAIL_IGNORE)||(lintFailAction == Manifest.STEP_FAIL_LOG)) {
			return 0;
		}
		else {
			return lobjStep.getRC();
		}
	}

    /**
     * Returns a fixed version string for this class.
     */
    public static String getVersion()throws Exception
    {
        return "11";
    }
}
