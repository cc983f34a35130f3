/*
 * Swing panel that reports an installation failure: a heading, support contact details taken from
 * the manifest when it has them, and rows for phase, process, step and the error message. The
 * constructor creates every component and places each on its own row of a GridBagLayout;
 * afterwards the setters only change the text of the phase, process, step and message components,
 * so the layout is fixed once built.
 */
package com.vallaza.installer.gui;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.SupportInfo;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class ErrorPanel extends JPanel
{
	/**
	 * Row numbers for gridy; rows 3, 4 and 9 hold nothing, and GridBagLayout gives empty rows no
	 * height, so these gaps add no space.
	 */
	private static final int EP_ERROR_OCCURRED_LINE = 1; 
	private static final int EP_SUPTCONTACT_LINE = 2;
	private static final int EP_HEADING_LINE = 5;
	private static final int EP_PHASE_LINE = 6;
	private static final int EP_PROCESS_LINE = 7;
	private static final int EP_STEP_LINE = 8;
	private static final int EP_ERROR_LINE = 10;
		
  /**
   * Opening of the contact text; the team name follows, then the email and phone lines.
   */
  private static final String suptStrPrefix = "An error has occurred during installation.  " +
  	"Please contact ";
  	
  private static final String suptStrEmail = "\n\n\tEmail: ";
  private static final String suptStrPhone = "\n\tPhone: ";
  	
  /**
   * One constraints object serves every add; GridBagLayout copies it at each add, so changing
   * gridy affects only the components added after.
   */
  private GridBagConstraints panelConstraints;
  
  private JLabel errorHeading;
  private JLabel errorTitle;
  private JLabel errorPhase;
  private JLabel errorProcess;
  private JLabel errorStep;
  private JTextArea errorContact;
  private JTextArea errorText;
  
  private Manifest pkgManifest;
	
	public ErrorPanel(Manifest manifest) {

		pkgManifest = manifest;

		SupportInfo suptInfo = pkgManifest.getSupportInfo();

		// Delegate the GridBagLayout manager to maintain component layout
		setLayout(new GridBagLayout());

		// One-pixel empty margin around the whole panel.
		setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));

		// Construct the contraints structure
		panelConstraints = new GridBagConstraints();
		// With gridx 0, width 6 and fill BOTH, each component spans the full row width.
		panelConstraints.anchor = GridBagConstraints.WEST;
		panelConstraints.fill = GridBagConstraints.BOTH;
		panelConstraints.insets = new Insets(3, 3, 3, 3); // top, left, bottom,
															// right

		// Set the Grid unit height to 1
		panelConstraints.gridheight = 1;

		// Set the Grid unit width to the full Column extent
		panelConstraints.gridwidth = 6;

		// Initialize the GridX unit to 0 initially
		panelConstraints.gridx = 0;

		// Construct the Heading labels for the panel
		errorHeading = new JLabel("Error in Processing");
		errorHeading.setFont(new Font("monospaced", Font.BOLD, 14));

		// Create the wrapping support contact text area
		if (suptInfo != null) {
			// Built only when the manifest supplies support information; otherwise row 2 stays
			// empty.
			errorContact = new JTextArea();
			// Matching the panel background and disabling editing makes the text area read like a
			// wrapping label.
			errorContact.setBackground(getBackground());
			errorContact.setEditable(false);

			errorContact.setLineWrap(true);
			errorContact.setWrapStyleWord(true);
			// Reads as "... Please contact <team> at", a blank line, then tab-indented Email and
			// Phone lines.
			errorContact.setText(suptStrPrefix + suptInfo.getTeam() + " at "
					+ suptStrEmail + suptInfo.getEmail() + suptStrPhone
					+ suptInfo.getPhone());
		}

		errorTitle = new JLabel("Error Details");
		errorTitle.setFont(new Font("monospaced", Font.BOLD, 14));
		errorPhase = new JLabel();
		errorPhase.setFont(new Font("Arial", Font.PLAIN, 12));
		errorProcess = new JLabel();
		errorProcess.setFont(new Font("Arial", Font.PLAIN, 12));
		errorStep = new JLabel();
		errorStep.setFont(new Font("Arial", Font.PLAIN, 12));

		// Create the wrapping error details area
		errorText = new JTextArea("", 0, 70);
		// The 70 columns set the preferred width of the message area; word wrapping keeps longer
		// messages inside it.
		errorText.setBackground(getBackground());
		errorText.setFont(new Font("monospaced", Font.PLAIN, 12));
		errorText.setEditable(false);
		errorText.setLineWrap(true);
		errorText.setWrapStyleWord(true);

		// Add the components to the panel
		panelConstraints.gridy = EP_ERROR_OCCURRED_LINE;
		add(errorHeading, panelConstraints);

		panelConstraints.gridy = EP_SUPTCONTACT_LINE;
		if (errorContact != null) {
			add(errorContact, panelConstraints);
		}

		panelConstraints.gridy = EP_HEADING_LINE;
		add(errorTitle, panelConstraints);

		panelConstraints.gridy = EP_PHASE_LINE;
		add(errorPhase, panelConstraints);

		panelConstraints.gridy = EP_PROCESS_LINE;
		add(errorProcess, panelConstraints);

		panelConstraints.gridy = EP_STEP_LINE;
		add(errorStep, panelConstraints);

		panelConstraints.gridy = EP_ERROR_LINE;
		// Set just before the last add, so only the message area spans four rows.
		panelConstraints.gridheight = 4;
		add(errorText, panelConstraints);

	}
		
	public void setPhaseText( String lstrPhase )
	{
		errorPhase.setText( lstrPhase );
	}
	
	public void setProcessText( String lstrText )
	{
		errorProcess.setText( lstrText );
	}
	
	public void setStepNumber( int step )
	{		
		// The step is shown as plain decimal text, so 12 displays "12".
		Integer stepNum = new Integer( step );
		errorStep.setText(stepNum.toString() );
	}
	
	public void setErrorText(String lstrText )
	{
		errorText.setText( lstrText );
	}
	private String getClassName() {
		return getClass().getName();
	}
	
	public static String getVersion() throws Exception {
		return("3");
	}
	
	
}
