/*
 * Validation error that carries the form component whose value failed, or null when the whole form
 * failed, as ConsoleWorkPage throws it.
 */
package com.vallaza.installer.exceptions;

import com.vallaza.installer.XMLObjects.UIComponent;

public class FormValidateException extends Exception 
{
	private UIComponent iobjField = null;
	public FormValidateException(UIComponent lobjField, String lstrText)
	{
		super(lstrText);	
		
		iobjField = lobjField;
	}
	
	public UIComponent getField()
	{
		return iobjField;
	}
}
