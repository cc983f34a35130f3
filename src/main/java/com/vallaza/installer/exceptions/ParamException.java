/*
 * Exception describing a problem with a named parameter: what the parameter is for, the value
 * supplied, and whether the fault was a bad value; the message goes to Exception.
 */
package com.vallaza.installer.exceptions;

public class ParamException extends Exception {
   
	/**
	 * The constructor always assigns this, so the true default never survives construction.
	 */
	private boolean badValue = true;	//not supplied, bad value, etc
	private String parameter;
	private String purpose;
	private String suppliedValue;
	
    public ParamException(String parameter, String purpose, String value, boolean badValue, String msg) {

        super(msg);
        this.badValue = badValue;
        this.parameter = parameter;
        this.purpose = purpose;
        this.suppliedValue = value;
        
    }


    public boolean isBadValue() {
    	return badValue;
    }
    
    public String getParameter() {
    	return parameter;
    }
    
    public String getParamPurpose() {
    	return purpose;
    }
    
    public String getSuppliedValue() {
    	return suppliedValue;
    }

}
