/*
 * Shows a modal dialog that collects import settings and keeps them for the caller to read once
 * the constructor returns. The user chooses a background job or EDM. For a background job, the
 * user either types a folder (server location) or picks files with a chooser (client location),
 * and OK checks this before closing. Picked files are ordered so plain files come before their
 * _FileArchive.xml companions, and OK refuses the choice unless each companion's matching .xml
 * file was also picked. Two check boxes set the commit-per-file and continue-on-error flags, and
 * canceled records a Cancel press or the window X.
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
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ImportSubmitOptionsDlg {
    protected static final Dimension SIZE = new Dimension(400, 600);
    protected static final String TITLE = "Import Metadata Options";
    
    /** The title shown in the border of the options panel */
    protected static final String SHARED_OPTIONS = "";
    
    /**
     * These values are stored in sharedOption, and the OK handler compares against them to decide
     * whether a location is required.
     */
    protected static final int BACK_GROUND_JOB_OPTION = 1;
    protected static final int EDM_OPTION = 2;
    
    
    /** The import options dialog */
    protected JDialog optionDlg;

    /** Which import option is used - background job or EDM */
    protected int sharedOption;    

    /** The folder selected as the source location */
    protected String folderLocation;
    
    /** the file name where the metadata is stored*/
    protected String fileName;

    /** the list of files to import*/
    protected List<File> filesToImport;

    /** Whether or not the user pressed the Cancel button */
    protected boolean canceled = false;
    
    // hold ref so we can disable or enable checkbox
    JTextField text = new JTextField(20);
    /**
     * label and buttonPanel are fields so the radio listeners can hide them when EDM is chosen and
     * show them again for a background job.
     */
    JLabel label = null;
    JButton chooseFile = null;
    JComboBox cbMineChildTbls = null;
    JPanel buttonPanel = null;
    /**
     * Holds the files picked in the chooser, or null when none were picked or after switching back
     * to the server location; OK uses these in preference to the typed text.
     */
    File[] selectedFiles = null;
    JCheckBox chkSingleFileCommit = null;
    JCheckBox chkProceedAfterError = null;
    
    /**
     * Both flags start true to match the initial state of their check boxes, and change only
     * through the check box listeners or the setters.
     */
    protected boolean singleFileCommit = true;
    protected boolean proceedAfterError = true;
    
    /**
     * Constructor
     * 
     * @param parentFrame the main gui
     */
    public ImportSubmitOptionsDlg(MetaMainFrame parentFrame) {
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
    protected ImportSubmitOptionsDlg(MetaMainFrame parentFrame, String title, String options,
            Dimension size) {
        // The options panel goes in the NORTH and the OK/Cancel row in the SOUTH of the content
        // pane's BorderLayout, so both must be added before the dialog is shown below.
        optionDlg = new JDialog(parentFrame, title);
        optionDlg.setModal(true);

        // create options panel
        optionDlg.getContentPane().add((createOptionsPanel(options)), BorderLayout.NORTH);

        // init buttons
        initButtons();
        
        // need to know if the window was closed with an X
        optionDlg.addWindowListener(new WindowListener() {
            // Only closing through the title bar sets canceled here; OK disposes without touching
            // it, so canceled stays false after OK.
            public void windowClosing(WindowEvent e) {
                canceled = true;
            }
            public void windowClosed(WindowEvent e) {}
            public void windowActivated(WindowEvent e) {}
            public void windowOpened(WindowEvent e) {}
            public void windowIconified(WindowEvent e) {}
            public void windowDeiconified(WindowEvent e) {}
            public void windowDeactivated(WindowEvent e) {}
        });
        
        // display dialog
        optionDlg.setSize(size);
        optionDlg.setLocationRelativeTo(parentFrame);
        // Because the dialog is modal, this call blocks until OK, Cancel or the X closes it, so
        // the getters hold the final choices once the constructor returns.
        optionDlg.setVisible(true);
    }

    /**
     * Unless the user pressed OK, the import will not continue
     * 
     * @return whether the user canceled the import 
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Which import option was selected. 
     *  1 = BACK_GROUND_JOB_OPTION
     *  2 = EDM_OPTION
     *  
     * @return the selected value
     */
    public int getSharedOption() {
        return sharedOption;
    }
    
    public String getFolderLocation() {
        return folderLocation;
    }

    public void setFolderLocation(String folderLocation) {
        this.folderLocation = folderLocation;
    }
    
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }    
    
    /**
     * Sets the value of <code>sharedOption</code> based on which option 
     * radio button is selected when the user pressed OK in the dialog box  
     *          
     * @param title which value appears in border of option panel
     * @return  the sharedOption selection panel
     */
    protected JPanel createOptionsPanel(String title) {
        // The background job is the starting choice, which matches optBackGround being created
        // already selected.
        sharedOption = BACK_GROUND_JOB_OPTION;
        
        label = new JLabel("  Enter the folder location of the files to be imported:");
        JRadioButton optBackGround = new JRadioButton("Submit Import metadata as a background job", true);
        optBackGround.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sharedOption = BACK_GROUND_JOB_OPTION;
                label.setVisible(true);
                buttonPanel.setVisible(true);
            }
        });
        
        JRadioButton optEDM = new JRadioButton("Continue Import through EDM");        
        optEDM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sharedOption = EDM_OPTION;
                // With EDM no location is needed, so the prompt and the location row are hidden,
                // and OK then skips every location check.
                label.setVisible(false);
                buttonPanel.setVisible(false);                
            }
        });
        

        // The group lets only one of the two radio buttons be selected at a time, so their
        // listeners never fight over sharedOption.
        ButtonGroup group = new ButtonGroup();
        group.add(optBackGround);
        group.add(optEDM);        
      
        
        cbMineChildTbls = new JComboBox();        
        cbMineChildTbls.addItem("Location on Server");
        cbMineChildTbls.addItem("Location on Client");
        cbMineChildTbls.setSelectedItem(0);

        // The location row has the location type on the left, the path text field in the center
        // and Browse on the right. Browse starts disabled because the server location is listed
        // first.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(cbMineChildTbls, BorderLayout.WEST);
        buttonPanel.add(text);        
        chooseFile = new JButton("Browse");
        buttonPanel.add(chooseFile, BorderLayout.EAST);
        chooseFile.setEnabled(false);        
        
        cbMineChildTbls.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {                
                // Switching to the server location enables typing and clears any picked files, so
                // OK falls back to the text. Switching to the client location enables Browse and
                // locks the text field, which Browse then fills with the picked files' folder.
                if( cbMineChildTbls.getSelectedItem().equals("Location on Server") ) {
                    chooseFile.setEnabled(false);
                    text.setEnabled(true);
                    setSelectedFiles(null);
                    
                } else {
                    chooseFile.setEnabled(true);
                    text.setEnabled(false);                    
                                     
                }
            }
        });
        
        chooseFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle("Select files to be imported");
                // Several files can be picked at once; they are all handed to processSelectedFiles
                // when OK is pressed.
                fc.setMultiSelectionEnabled(true);
                System.gc();
                try{
                    int returnVal = fc.showOpenDialog(null);        
                    if (returnVal == JFileChooser.APPROVE_OPTION) {                            
                        selectedFiles = fc.getSelectedFiles();
                        // read parent directory of selected files and put it on texfield
                        String parentDirectory = selectedFiles[0].getParent();
                        // The folder shown is the parent of the first picked file; for example,
                        // picking C:\data\a.xml and C:\data\b.xml shows C:\data. folderLocation is
                        // set here without a trailing separator, because OK adds one only when no
                        // files were picked.
                        text.setText(parentDirectory);
                        folderLocation = parentDirectory;
                    }                
                }catch(OutOfMemoryError oe){
                    String msg = " EDM cannot complete this operation because there is not enough memory available.\n Enter the full path or Increase the memory available (by changing Java's Xmx setting) and try again";
                    JOptionPane.showMessageDialog(optionDlg,msg,"ILM Data Growth Analyzer",JOptionPane.ERROR_MESSAGE);   
                }catch(Exception oe){
                    String msg = " EDM cannot complete this operation because there is not enough memory available.\n Enter the full path or Increase the memory available (by changing Java's Xmx setting) and try again";
                    JOptionPane.showMessageDialog(optionDlg,msg,"ILM Data Growth Analyzer",JOptionPane.ERROR_MESSAGE);                                       
                }
                
            }
        });

        
        chkSingleFileCommit = new JCheckBox("Commit after each file", true);
        chkProceedAfterError = new JCheckBox("Continue processing on error", true);
        chkSingleFileCommit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                singleFileCommit = chkSingleFileCommit.isSelected();
                // Unchecking commit-per-file disables the continue-on-error box but leaves
                // proceedAfterError at its last value, so the getter still reports that value.
                if(!singleFileCommit) {
                    chkProceedAfterError.setEnabled(false);
                } else {
                    chkProceedAfterError.setEnabled(true);
                }
            }
        });
        
        chkProceedAfterError.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                proceedAfterError = chkProceedAfterError.isSelected();
            }
        });
     
        
        // add everything to a panel
        JPanel optionsPanel = new JPanel(new GridLayout(6, 2));
        // GridLayout ignores the column count when the row count is nonzero, so the six components
        // below stack in a single column of six rows.
        optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(4, 4, 4, 4), 
                new TitledBorder(title)));
        optionsPanel.add(optBackGround);
        optionsPanel.add(label);
        optionsPanel.add(buttonPanel);
        optionsPanel.add(optEDM);
        optionsPanel.add(chkSingleFileCommit);
        optionsPanel.add(chkProceedAfterError);        
        
            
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
                // Picked files take priority: the typed text is used only when none were picked,
                // and the empty check fails only when both the text and the picked files are
                // missing.
                File[] pickedFiles = getSelectedFiles();
                if (sharedOption == BACK_GROUND_JOB_OPTION) {
                    if((text.getText() == null || text.getText().trim().length() <= 0) && (pickedFiles == null || pickedFiles.length <= 0)) {
                        JOptionPane.showMessageDialog(null, "The file location cannot be empty ", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    } 
                    
                    if(pickedFiles != null && pickedFiles.length > 0) {
                        // processSelectedFiles returns null when some _FileArchive.xml has no
                        // matching .xml among the picked files; the dialog then stays open with
                        // filesToImport set to null.
                        setFilesToImport(processSelectedFiles(pickedFiles));
                        if(getFilesToImport() == null) {
                            JOptionPane.showMessageDialog(null, "Each selected _FileArchive.xml file must be selected together with its matching .xml file", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } else {
                        // A trailing separator of the kind already in the path is appended, e.g.
                        // "C:\data" becomes "C:\data\"; a backslash wins when both kinds appear,
                        // and text with neither gets a forward slash, which the server takes on any
                        // platform.
                        if(text.getText().indexOf('\\') >= 0) {
                            setFolderLocation(text.getText() + "\\");
                        } else {
                            setFolderLocation(text.getText() + "/");
                        }
                    }
                }
                // For EDM the dialog closes without any location check, leaving folderLocation,
                // fileName and filesToImport as they were.
                optionDlg.dispose();
            }
        });
        
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel sets canceled but leaves sharedOption at the last radio choice, so
                // callers need to check isCanceled before reading the option.
                canceled = true;
                optionDlg.dispose();
            }
        });

        // This local buttonPanel hides the location-row field of the same name only inside this
        // method; the field itself is not changed.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);

        optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    
    public static String getVersion() throws Exception {
        return "2";
    }
    
    /**
     * Splits the picked files into _FileArchive.xml companions and all other files, and maps each
     * companion to the .xml name it needs; for example, orders_FileArchive.xml needs orders.xml.
     * The result lists the other files first and the companions after them, or is null when a
     * needed name is absent. With no companions, the result is the input in its original order.
     */
    private List<File> processSelectedFiles(File[] files) {
        List<File> filesList = new ArrayList<File>();
        List<File> xmlEntityFiles = new ArrayList<File>();
        List<String> xmlEntityFileNames = new ArrayList<String>();
        List<String> onlineArchiveFileNames = new ArrayList<String>();
        
        for(File f : files) {
            String fileName = f.getName();
            if(fileName.endsWith("_FileArchive.xml")) {
                xmlEntityFiles.add(f);
                String tempFileName = f.getName().substring(0, f.getName().lastIndexOf("_FileArchive.xml"));
                tempFileName += ".xml";
                xmlEntityFileNames.add(tempFileName);
            } else {
                onlineArchiveFileNames.add(f.getName());
                filesList.add(f);
            }
        }
        
        if(xmlEntityFiles.size() > 0) {
            String retValue = null;
            // validateFileArchiveFiles runs only when some needed name is missing, so any call
            // here returns a non-empty list of missing names and the method returns null.
            if(!onlineArchiveFileNames.containsAll(xmlEntityFileNames)) {
                retValue = validateFileArchiveFiles(onlineArchiveFileNames, xmlEntityFileNames);
            }
            if(retValue != null) {
                return null;
            } else {
                filesList.addAll(filesList.size(), xmlEntityFiles);
            }
        }
        
        return filesList;
    }
    
    /**
     * Collects the needed .xml names that are absent from entityFiles into a comma-joined string.
     * For example, if orders.xml and items.xml are needed and only orders.xml is present, the
     * result is "items.xml".
     */
    private String validateFileArchiveFiles(List<String> entityFiles, List<String> xmlEntityFiles) {
        String retValue = "";

        for(String fileName : xmlEntityFiles) {
            if(!entityFiles.contains(fileName)) {
                retValue += fileName + ",";
            }
        }
        
        if(retValue  != null && retValue.trim().length() > 0) {
            // Cutting at the last comma drops the separator that was added after the final name.
            retValue = retValue.substring(0, retValue.lastIndexOf(","));
        }
        
        return retValue;
    }

    public File[] getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(File[] selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public List<File> getFilesToImport() {
        return filesToImport;
    }

    public void setFilesToImport(List<File> filesToImport) {
        this.filesToImport = filesToImport;
    }

    public boolean isProceedAfterError() {
        return proceedAfterError;
    }

    public void setProceedAfterError(boolean proceedAfterError) {
        this.proceedAfterError = proceedAfterError;
    }

    public boolean isSingleFileCommit() {
        return singleFileCommit;
    }

    public void setSingleFileCommit(boolean singleFileCommit) {
        this.singleFileCommit = singleFileCommit;
    }    
}
