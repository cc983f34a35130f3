/*
 * Swing panel showing one centred line of information text that callers replace through
 * setInfoText.
 */
package com.vallaza.installer.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InfoPanel extends JPanel
{
	private JLabel staticText;
	
	public InfoPanel()
	{
		setLayout( new BorderLayout() );
		
		staticText = new JLabel();
		
		staticText.setHorizontalAlignment( SwingConstants.CENTER );
		
		add( staticText, BorderLayout.CENTER );

	}
	
	public void setInfoText( String infoText)
	{
		staticText.setText( infoText );
		// Revalidating lets the layout adjust to the size of the new text.
		revalidate();	
	}
}
