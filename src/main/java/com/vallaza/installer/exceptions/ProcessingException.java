/*
 * Exception that locates a failure by phase, process and step number, the same three details
 * ErrorPanel has setters to display beside the message text.
 */
package com.vallaza.installer.exceptions;

public class ProcessingException extends Exception
{
	int stepNum;
	String istrPhase;
	String istrProcess;
	
	public ProcessingException(String phase, String process, String exceptionText, int step)
	{
		super( exceptionText );
		stepNum = step;
		istrPhase = phase;
		istrProcess = process;
	}
	public int getStepNumber()
	{
		return (stepNum);
	}
	public String getPhase()
	{
		return (istrPhase);
	}
	public String getProcess()
	{
		return( istrProcess );
	}
		private String getClassName() {
		return getClass().getName();
	}
	
	/**
	 * Returns a fixed string and never throws, despite the declared Exception.
	 */
	public static String getVersion() throws Exception {
		return("26");
	}

}
