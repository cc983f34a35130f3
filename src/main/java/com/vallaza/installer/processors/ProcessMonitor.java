/*
 * Tracks install progress for product components through one shared instance, built when the class
 * loads, which reads the manifest name from the Manifest singleton. Public step and component
 * calls forward to private record methods with empty bodies. The status queries return fixed
 * answers, and stepInfo is the only state they consult.
 */
package com.vallaza.installer.processors;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.ProdComponent;
import com.vallaza.installer.db.ExecSQL;
import com.vallaza.installer.processors.helpers.InstallProgressStepInfo;

public class ProcessMonitor {
	
	/**
	 * Built eagerly at class load, so Manifest.getInstance() must already work when ProcessMonitor
	 * is first used.
	 */
	private static ProcessMonitor pm = new ProcessMonitor();
	
	/**
	 * Status codes meant for the status argument of updateStep.
	 */
	public static final int PM_STATUS_STARTED=1;
	public static final int PM_STATUS_FAILED=2;
	public static final int PM_STATUS_COMPLETE=3;
	
	private static final String [] TABLE_TYPES = {"TABLE"};
		
	private ExecSQL sqlProcessor;
	private String istrResource;
	private String istrManifestName;
	private String queryPrefix="";
	
	private InstallProgressStepInfo stepInfo;
	
	private ProcessMonitor() {
		Manifest manifest = Manifest.getInstance();
		
		sqlProcessor= new ExecSQL();
		istrManifestName = manifest.getManifestName();
	};
	
	public static ProcessMonitor getInstance(){
		return pm;
	}

	public boolean initialize(String resource) {
		return true;
	};

	public boolean createProcessStepsTable() {
		return true;
	};
	
	private void insertRecord(ProdComponent comp, int stepnumber){
	};
	
	private void updateRecord(ProdComponent comp, int stepNumber, int status){
	};
		
	private void deleteRecord(ProdComponent comp, boolean status){
	};
	

	public boolean wasPreviouslyStarted(ProdComponent comp) throws Exception{
		return false;
	};

	public void updateStep(ProdComponent comp, int stepNumber, int status){
		updateRecord(comp, stepNumber, status);
	};
	
	public void cleanUpIncompleteSteps(ProdComponent comp){
		deleteRecord(comp, true);
	};
	
	public void startStep(ProdComponent comp, int stepNumber){
		insertRecord(comp, stepNumber);
	};
	
	public boolean startComponent(ProdComponent comp) {
		stepInfo=null;
		return true;
	};
	
	public void restartComponent(ProdComponent comp){
		deleteRecord(comp, false);
	};
	
	public void finishComponent(ProdComponent comp){
		deleteRecord(comp, false);
	};
	
	/**
	 * Returns -1 while stepInfo is null; startComponent resets it to null and nothing shown here
	 * assigns another value.
	 */
	public int getLastCompletedStep(){
		if(stepInfo != null){
			return stepInfo.getStepNumber();
		} else {
			return -1;
		}
	};

	public static String getVersion() throws Exception {
		return "17";
	}

}
