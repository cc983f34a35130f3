package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog for choosing whether PeopleSoft mining runs by applications or by schemas; the
 * constructor returns once OK or Cancel disposes it.
 */
public class MiningForPeopleSoftOptionsDlg {
    protected static final Dimension SIZE = new Dimension(400, 200);
    protected static final String TITLE = "Mining Of PeopleSoft Source";
    
    /** The title shown in the border of the options panel */
    protected static final String SHARED_OPTIONS = "Mining Options";
    
    public static final int PS_MINING_BY_APPS = 1;
    public static final int PS_MINING_BY_SCHEMAS = 2;
    /**
     * Set only by the Cancel button; closing with the X leaves canceled false and sharedOption at
     * the last choice.
     */
    public static final int PS_MINING_CANCEL = 0;
    
    /** The mining options dialog */
    protected JDialog optionDlg;

    /** Which mining option is used - by applications or by schemas */
    protected int sharedOption;    

    /** Whether or not the user pressed the Cancel button */
    protected boolean canceled = false;
    
    /**
     * Constructor
     * 
     * @param parentFrame the main gui
     */
    public MiningForPeopleSoftOptionsDlg(MetaMainFrame parentFrame) {
        this(parentFrame, TITLE, SHARED_OPTIONS, SIZE);
    }

    
    /**
     * Constructor
     * 
     * @param parentFrame
     * @param title
     * @param options
     * @param size
     */
    protected MiningForPeopleSoftOptionsDlg(MetaMainFrame parentFrame, String title, String options,
            Dimension size) {
        optionDlg = new JDialog(parentFrame, title);
        optionDlg.setModal(true);

        // create options panel
        optionDlg.getContentPane().add((createOptionsPanel(options)), BorderLayout.NORTH);

        // init buttons
        initButtons();
        
        // display dialog
        optionDlg.setSize(size);
        optionDlg.setLocationRelativeTo(parentFrame);
        // Blocks here until the dialog is disposed or hidden, because it is modal.
        optionDlg.setVisible(true);
    }

    /**
     * Unless the user pressed OK, mining will not continue
     * 
     * @return whether the user canceled mining 
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Which option is selected. 
     *  1 = PS_MINING_BY_APPS
     *  2 = PS_MINING_BY_SCHEMAS
     *  
     * @return the selected value
     */
    public int getSharedOption() {
        return sharedOption;
    }
    
    
    /**
     * Sets the value of <code>sharedOption</code> based on which option 
     * radio button is selected when the user pressed OK in the dialog box  
     *          
     * @param title which value appears in border of option panel
     * @return  the sharedOption selection panel
     */
    protected JPanel createOptionsPanel(String title) {
        // Must agree with the button selected below, because setSelected does not fire an
        // ActionListener.
        sharedOption = PS_MINING_BY_APPS;
        
        JRadioButton optByApp = new JRadioButton("By Applications");
        optByApp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sharedOption = PS_MINING_BY_APPS;
            }
        });
        optByApp.setSelected(true);
        
        JRadioButton optBySchema = new JRadioButton("By Schemas");        
        optBySchema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sharedOption = PS_MINING_BY_SCHEMAS;
            }
        });
        

        ButtonGroup group = new ButtonGroup();
        group.add(optByApp);
        group.add(optBySchema);        
    
        // add everything to a panel
        JPanel optionsPanel = new JPanel(new GridLayout(2, 1));
        optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(4, 4, 4, 4), 
                new TitledBorder(title)));
        optionsPanel.add(optByApp);
        optionsPanel.add(optBySchema);        
        
            
        return optionsPanel;
    }

    /**
     * Creates and adds buttons that are used to set the sharedOption and 
     * canceled variables.
     */
    protected void initButtons() {
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionDlg.dispose();
            }
        });
        
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canceled = true;
                // Cancel sets both the flag and the option so that callers checking either one see
                // it.
                sharedOption = PS_MINING_CANCEL;
                optionDlg.dispose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);

        optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    
    public static String getVersion() throws Exception {
        return "2";
    }
}
