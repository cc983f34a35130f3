/*
 * Shows a modal choice between submitting the metadata export as a background job and continuing
 * it through EDM, and asks for a directory only when the background job is picked. The constructor
 * builds the radio-button panel, adds the OK and Cancel buttons, and then calls setVisible.
 * Because the dialog is modal, that call does not return until the dialog is disposed, so callers
 * read isCanceled, getSharedOption and getFolderLocation after construction returns. The radio
 * listeners and the OK handler share sharedOption, text and label: picking EDM hides the directory
 * field, and OK turns the typed text into a folder path ending in a separator.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ExportSharedSubmitOptionDlg 
{
	protected static final Dimension SIZE		= new Dimension( 400, 600 );
	protected static final String TITLE			= "Export Database Metadata Options";
	protected static final String SHARED_OPTIONS = "Pick metadata options";
	
	/**
	 * These values are stored in sharedOption and returned by getSharedOption, so callers compare
	 * against them to learn which choice was made.
	 */
	protected static final int BACK_GROUND_JOB_OPTION = 1;
	protected static final int EDM_OPTION = 2;	
	
    protected JDialog optionDlg;
    protected int sharedOption;
    protected String folderLocation;
    protected String fileName;
    /**
     * Stays false unless the close box or Cancel ends the dialog; OK leaves it false.
     */
    protected boolean canceled 		= false;  
	
    /**
     * Field initializers run before the constructor body, so createOptionsPanel and the OK handler
     * can already use this field and label. The OK handler reads this text to build the folder
     * location.
     */
    JTextField text =  new JTextField(10);
    JLabel label = new JLabel("Directory location");
    	
    public ExportSharedSubmitOptionDlg( MetaMainFrame parentFrame )
    {
    	this( parentFrame, TITLE, SHARED_OPTIONS, SIZE );
    }
	
    
    protected ExportSharedSubmitOptionDlg( MetaMainFrame parentFrame, String title, String options, Dimension size )
    {
    	optionDlg = new JDialog( parentFrame, title );
    	optionDlg.setModal( true );
    	   
    	optionDlg.getContentPane().add(createOptionsPanel(options), BorderLayout.NORTH );
    	initButtons();		
    	
    	optionDlg.addWindowListener( new WindowListener()
    			{
					@Override	public void windowActivated(WindowEvent e) 	{}
					@Override	public void windowClosed(WindowEvent e) 	{}
					@Override	public void windowDeactivated(WindowEvent e) 	{}
					@Override	public void windowDeiconified(WindowEvent e) 	{}
					@Override	public void windowIconified(WindowEvent e) 	{}
					@Override	public void windowOpened(WindowEvent e) 	{}

					@Override
					public void windowClosing(WindowEvent e) 
					{
						// JDialog's default close operation hides the modal dialog and so ends the
						// wait in the constructor. The flag lets the caller tell this case apart
						// from OK.
						canceled = true;
					}
    		
    			} );
    	    	
    	optionDlg.setSize( size );
    	optionDlg.setLocationRelativeTo( parentFrame );
    	    	    	
    	// Must come last: with the dialog modal, this call returns only after OK, Cancel or the
    	// close box ends the dialog, so every component and listener must already be in place.
    	optionDlg.setVisible( true );
    }
    
    public boolean isCanceled()
    {
    	return canceled;
    }
    
    public int getSharedOption()
    {
    	return sharedOption;
    }
    public String getFolderLocation()
    {
    	return folderLocation;
    }
    public void setFolderLocation(String folderLocation)
    {
    	this.folderLocation = folderLocation;
    }

    public String getFileName()
    {
    	return fileName;
    }
    
    public void setFileName(String fileName)
    {
    	this.fileName = fileName;
    }
    
    protected JPanel createOptionsPanel( String title )
    {
    	// Matches the first radio button, which is created selected, so pressing OK without
    	// touching the buttons means background job.
    	sharedOption = BACK_GROUND_JOB_OPTION;
    	JPanel optionsPanel = null;
        JRadioButton optBoth;
        
        optBoth = new JRadioButton( "Submit export metadata as a background job", true );
        
        text.setSize(50,30);

    	optBoth.addActionListener( new ActionListener()
    									{
    										@Override
    										public void actionPerformed(ActionEvent e) 
    										{
    											sharedOption = BACK_GROUND_JOB_OPTION;
    											label.setVisible(true);
    											text.setVisible(true);
    										}} );
    	
        JRadioButton optCustom= new JRadioButton( "Continue export through EDM" );
        optCustom.addActionListener( new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e) 
                    {
                        sharedOption = EDM_OPTION;
                        label.setVisible(false);
                        text.setVisible(false);
                    }} );
    	
        ButtonGroup group = new ButtonGroup();
    	group.add( optBoth );
        group.add( optCustom );
    	   	
    	// With five rows fixed, GridLayout computes (4 + 5 - 1) / 5 = 1 column. The four
    	// components therefore stack in one column (background option, label, field, EDM option),
    	// and the fifth row stays empty.
    	optionsPanel = new JPanel( new GridLayout( 5, 2 ) );
    	optionsPanel.setBorder( new CompoundBorder( new EmptyBorder( 4, 4, 4, 4 ),  new TitledBorder( title ) ) );
    	optionsPanel.add( optBoth );
    	optionsPanel.add(label);
    	optionsPanel.add(text);
		optionsPanel.add( optCustom );
    	    	
    	return optionsPanel;
    }
        
    protected void initButtons()
    {
    	JButton btnOk = new JButton( "OK" );
    	btnOk.addActionListener( new ActionListener()
    									{
    										@Override
    										public void actionPerformed(ActionEvent e) 
    										{
    										    // Only the background job requires a directory. With
    										    // EDM selected and an empty field, no branch below
    										    // matches, so folderLocation keeps its previous
    										    // value.
    										    if(sharedOption == BACK_GROUND_JOB_OPTION && (text.getText() == null || text.getText().equals("")))
    										    {
    										        JOptionPane.showMessageDialog(null, "The Directory location cannot be empty ",
                                                            "Error", JOptionPane.ERROR_MESSAGE);
    										        return;
    										    }    										    
    										    else if(text.getText().indexOf('\\') >= 0)
    										    {
    										        // A backslash anywhere in the text makes the path
    										        // end with one, e.g. "C:\exports" becomes
    										        // "C:\exports\". This applies to either option
    										        // whenever text is present.
    										        setFolderLocation(text.getText() + '\\');
    										    }
    										    else if(text.getText().indexOf('/') >= 0)
    										    {
                                                    // Checked only when no backslash is present, so
                                                    // "/data/out" becomes "/data/out/".
                                                    setFolderLocation(text.getText() + '/');
    										    }
    										    else if(sharedOption == BACK_GROUND_JOB_OPTION)
    										    {
    										        // No separator typed, so a forward slash is appended; the
    										        // directory is the server's, which takes '/' on any platform.
    										        setFolderLocation(text.getText() + '/');
    										    }
    										    // Reached for either option once the checks pass;
    										    // disposing ends the modal wait in the constructor.
    										    optionDlg.dispose();	 
    										}} );
    	
    	JButton btnCancel = new JButton( "Cancel" );
    	btnCancel.addActionListener( new ActionListener()
									{
										@Override
										public void actionPerformed(ActionEvent e) 
										{										    
											// The flag is set before disposing, so the caller sees
											// it as soon as the constructor returns.
											canceled = true;
											optionDlg.dispose();	 
										}} );
    	
    	JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
    	buttonPanel.add( btnOk );
    	buttonPanel.add( btnCancel );
    	
    	optionDlg.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
    }
    
    public static String getVersion() throws Exception
    {
    	return "2";
    }

}
