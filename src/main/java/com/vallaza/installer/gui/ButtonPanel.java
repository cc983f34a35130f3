/*
 * Swing row of installer navigation buttons. The constructor lays out Quit, an empty spacer, Back
 * and Forward left to right, and sends all three buttons' clicks to the one listener it is given.
 * ActivateButtons then enables Back and Forward from the installer state and page position and
 * chooses which button Enter triggers.
 */
package com.vallaza.installer.gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class ButtonPanel extends JPanel
{
	/**
	 * Preferred height and width given to the spacer panel between Quit and Back.
	 */
	private static final int DLG_BUTTON_HEIGHT = 30;
	private static final int DLG_BUTTON_SPACER_WIDTH = 30;
				
	/**
	 * State codes compared in ActivateButtons; only BUTTONSTATE_COLLECTDATA enables Back or
	 * Forward.
	 */
	public static final int BUTTONSTATE_INIT = 1;
	public static final int BUTTONSTATE_COLLECTDATA = 2;
	public static final int BUTTONSTATE_INSTALLING = 3;
	
	private JButton backButton = null;
	private JButton fwdButton = null;
	private JButton cancelButton = null;
	
	public ButtonPanel( ActionListener btnListener )
	{				
		super();
		
		// Layout the GridLayout manager with one row and four columns, filled
		// left to right
		setLayout( new GridLayout(1,4));
		
		// Create the "Quit" button and add it to Panel
		cancelButton = new JButton("Quit");
		// Quit can be the Enter default; ActivateButtons chooses it whenever Forward is inactive.
		cancelButton.setDefaultCapable( true );
		cancelButton.addActionListener( btnListener );
		cancelButton.setMnemonic( KeyEvent.VK_C);
		add( cancelButton );
										
		// Add an empty panel that acts as a spacer between components 		 
		JPanel lobjSpacerPanel;
		
		// The spacer holds one grid cell, so Quit sits apart from the Back and Forward pair.
		lobjSpacerPanel = new JPanel();
		lobjSpacerPanel.setPreferredSize( new Dimension(DLG_BUTTON_SPACER_WIDTH,
    					  					 								 DLG_BUTTON_HEIGHT));
		add( lobjSpacerPanel );
										
		backButton = new JButton("Back");
		backButton.addActionListener( btnListener );
		backButton.setMnemonic( KeyEvent.VK_B);
		add( backButton );
		
		// Create the "Forward" button and add it to panel
		fwdButton = new JButton("Forward");
		
		fwdButton.setDefaultCapable( true );
		fwdButton.addActionListener( btnListener );
		fwdButton.setMnemonic( KeyEvent.VK_F);
		add( fwdButton );
		
	}	
	
	/**
	 * Example: state COLLECTDATA, curpage 0, totalpages 5 disables Back, enables Forward and makes
	 * Forward the default; in any other state both are disabled and Quit becomes the default.
	 */
	public void ActivateButtons( int state, int curpage, int totalpages )
	{
	 	boolean bActiveFwd = (state == ButtonPanel.BUTTONSTATE_COLLECTDATA) &&
	 											 (curpage <= totalpages); 
	 											 
	 	backButton.setEnabled( (state == BUTTONSTATE_COLLECTDATA) && 
	 										    (curpage > 0 ) );
	 		 											 											 
	 	fwdButton.setEnabled(  (state == BUTTONSTATE_COLLECTDATA) &&
					 										(curpage <= totalpages));
		
	 	JRootPane lobjRootPane = null;
	 	
	 	// A panel not yet placed in a window has no root pane, so the default button is set only
	 	// once it is shown.
	 	if ( (lobjRootPane = getRootPane())!= null)
	 		lobjRootPane.setDefaultButton( bActiveFwd ? fwdButton : cancelButton );
	 										
	}
	
	public void setCancelButtonText( String lstrText )
	{
		cancelButton.setText(lstrText);
	}
	
}
