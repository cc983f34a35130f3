/*
 * Button listener that lets the user pick a directory in a file chooser and writes its absolute
 * path into both a form field definition and its text box. Both targets come from client
 * properties on the clicked button, "FieldDef" and "FieldCtl", which must be set for the copy to
 * happen.
 */
package com.vallaza.installer.gui;

import com.vallaza.installer.XMLObjects.Field;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileListener implements ActionListener
{
	private File selectedFile = null;
	private JPanel panelWnd = null;
	private WorkPage workpage = null;
	
	FileListener(JPanel dlgWnd )
	{
		panelWnd = dlgWnd;
	}

	
	@Override
	public void actionPerformed(ActionEvent evt) {
				
		JButton button;
		
		// The event source must be a JButton, since the target field and text box are read from
		// its client properties.
		button = (JButton)evt.getSource();
    
    try
    {
    	//Code to get the file
    	selectedFile = null;
			JFileChooser chooser = new JFileChooser();
			
			chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			// The chooser opens in the process's working directory and offers directories only.
			chooser.setCurrentDirectory(new File("."));
	
			if ( chooser.showDialog(panelWnd, "Select") ==  JFileChooser.APPROVE_OPTION)
			{
				selectedFile = chooser.getSelectedFile();
				
				// The field definition and the text box it displays receive the same path, so the
				// form and the stored value agree.
				Field formField = (Field)button.getClientProperty("FieldDef");
		  	JTextField fieldCtl = (JTextField)button.getClientProperty("FieldCtl");
		  	 				
		  	formField.setValue( selectedFile.getAbsolutePath() );    	
				fieldCtl.setText( selectedFile.getAbsolutePath() );    	
				
				panelWnd.repaint();
							
			}
    }
    catch ( Exception ex )
    {    	
    	// Any failure, including a missing client property, ends the click without a message and
    	// leaves both targets unchanged.
    	return;
    }
	}
}
