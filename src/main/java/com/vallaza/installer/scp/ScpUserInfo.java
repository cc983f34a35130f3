/*
 * Answers JSch's authentication prompts, using Swing dialogs only when no answer is preset. If
 * setPassword was given a non-empty value, promptPassword returns true without a dialog. Otherwise
 * it shows a password field and takes the typed text on OK. setKnownHost(true) makes promptYesNo
 * answer yes without asking.
 */
package com.vallaza.installer.scp;

import com.jcraft.jsch.UserInfo;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ScpUserInfo implements UserInfo
{
	private boolean bKnownHost = false;
	String passwd;
	JTextField passwordField = new JPasswordField(20);

	public ScpUserInfo()
	{

	}

	public String getPassphrase()
	{ return null; }
	public String getPassword()
	{ return passwd; }
	public void setPassword(String password) {passwd = password; }

	public boolean promptYesNo(String message)
	{
		Object[] options={ "yes", "no" };
		if(bKnownHost==true)
		{
			return true;
		}
		int choice=JOptionPane.showOptionDialog(null, 
				message,
				"Warning", 
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.WARNING_MESSAGE,
				null, options, options[0]);
		// Option 0 is "yes"; choosing "no" or closing the dialog returns false.
		return choice==0;
	}

	public void setKnownHost(boolean bKnown) 
	{bKnownHost = bKnown; }
  
	public boolean promptPassphrase(String message)
	{
   
		return true;
	}

	public boolean promptPassword(String message)
	{
		Object[] ob={passwordField};

		if(passwd != null && passwd.length() > 0 )return true;

		int result = JOptionPane.showConfirmDialog( null,
				ob,
				message,
				JOptionPane.OK_CANCEL_OPTION );
		// Cancel or closing the dialog returns false, and the stored password stays unchanged.
		if (result == JOptionPane.OK_OPTION) {
			passwd = passwordField.getText();
			return true;
		}
		else  return false;
	}
	public void showMessage(String message)
	{
		JOptionPane.showMessageDialog(null, message);
	}
	private String getClassName()
	{
		return this.getClass().getName();
	}
	public static String getVersion() throws Exception
	{
		return "26";
	}

}
