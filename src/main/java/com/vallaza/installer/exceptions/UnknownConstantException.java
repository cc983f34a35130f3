/*
 * Exception for a specification that could not be resolved, recording what kind of item it was and
 * the specification text, readable through getType and getSpec.
 */
package com.vallaza.installer.exceptions;

public class UnknownConstantException extends Exception
{
	/**
	 * The non-zero type codes are distinct single bits, with 0 meaning the kind is not known.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_CONSTANT = 1;
	public static final int TYPE_VARIABLE = 2;
	public static final int TYPE_FUNCTION = 4;
	public static final int TYPE_DATABASE = 8;
	
	public static final int REASON_UNDEFINED = 1;
	public static final int REASON_NO_VALUE = 2;
	
	private int iintType = TYPE_UNKNOWN;
	private String dynSpec = null;
		
	public UnknownConstantException(int type, String dynSpec, String text)
	{
		super(text);
		this.iintType = type;
		this.dynSpec = dynSpec;
		
	}
	
	public int getType()
	{
		return iintType;
	}
	
	public String getSpec()
	{
		return dynSpec;
	}
}
