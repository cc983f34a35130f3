/*
 * Collects the settings for importing a custom dataset through a modal, fixed-size Swing dialog:
 * name, description, data type, precision, date format, source text file and a replace flag. The
 * one-argument constructor builds and shows the dialog. Because the dialog is modal, that call
 * blocks until the user closes it, and showDialog relies on this to read isOkSelected afterwards.
 * The data-type combo decides which of the precision and date-format inputs is enabled. The button
 * handler runs validateData before accepting Ok, and the getters let the caller read the entered
 * values after the dialog has been disposed.
 */
package com.vallaza.metastudio.gui.dialog.secure;

import com.vallaza.metastudio.gui.MetaMainFrame;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * This class can be used to import Custom data
 */
public class CustomDataSetDialog extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	// UI components
	private JTextField dsNameTxt = new JTextField();
	private JTextArea dsDescTxt = new JTextArea();
	private JComboBox dataTypesCmb = new JComboBox();
	private JTextField precTxt = new JTextField();
	private JComboBox dateFormatsCmb = new JComboBox();
	private JTextField dsFileTxt = new JTextField();
	private JButton fileBtn = new JButton();
	private JCheckBox replaceChk = new JCheckBox();
	private JButton cancelBtn = new JButton();
	private JButton okBtn = new JButton();
	private JLabel dsNameLbl = new JLabel();
	private JLabel descLbl = new JLabel();
	private JScrollPane descScrollPane = new JScrollPane();
	private JLabel dataTypeLbl = new JLabel();
	private JLabel precLbl = new JLabel();
	private JLabel dateFormatLbl = new JLabel();
	private JLabel fileLbl = new JLabel();
	private JLabel replaceLbl = new JLabel();

	/**
	 * Set to true only after validateData succeeds on Ok; Cancel and closing the window leave it
	 * false, which makes showDialog return null.
	 */
	boolean isOkSelected = false;
	// Combo box data
	private static String[] dataTypes = { "Numeric", "Integer", "Varchar2",
			"Date", "Multi Byte", "Binary Data" };
	/**
	 * Date patterns shown in the date-format combo; getDateFormat returns the chosen one as text.
	 */
	private static String[] dateFormats = { "MM/dd/yyyy", "dd/MM/yyyy",
			"dd-MM-yyyy", "dd-MMM-yyyy" };

	/**
	 * Set only by the file chooser in actionPerformed, together with the path shown in dsFileTxt;
	 * stays null until a file is chosen.
	 */
	private File selectedFile;

	/** Parent of this dialog */
	MetaMainFrame mainFrame;

	/**
	 * Constructor for this class
	 * 
	 * @param _parent
	 */
	public CustomDataSetDialog(MetaMainFrame _parent) {
		super(_parent);
		setModal(true);
		mainFrame = _parent;

		try {
			initComponents();
			// setVisible(true) on a modal dialog blocks until dispose is called, so this
			// constructor returns only after Ok or Cancel; setModal must come before it.
			setVisible(true);
		} catch (Exception e) {
			// Failures while building or showing the dialog are only printed; the object is still
			// returned, with isOkSelected false.
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor for this class
	 * 
	 * @param parent
	 * @param title
	 * @param modal
	 */
	public CustomDataSetDialog(MetaMainFrame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			this.mainFrame = parent;
			// Unlike the one-argument constructor, this one does not show the dialog; the caller
			// must call setVisible itself.
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the modal dialog
	 * 
	 * @param frame parent frame
	 * @return the dialog if the user confirmed with Ok, otherwise <code>null</code>
	 */
	public static CustomDataSetDialog showDialog(MetaMainFrame frame) {
		// Returns only after the user closes the dialog, because the constructor shows it modally.
		CustomDataSetDialog dialog = new CustomDataSetDialog(frame);
		if (dialog.isOkSelected) {
			return dialog;
		} else {
			return null;
		}
	}

	/**
	 * Initiates all components 
	 * @throws Exception
	 */
	private void initComponents() throws Exception {
		// With a null layout every component relies on the bounds set below; the size is set
		// before setLocationRelativeTo so the centering uses the final dimensions.
		setSize(new Dimension(557, 279));
		getContentPane().setLayout(null);
		setLocationRelativeTo(mainFrame);
		setTitle("Import Custom Dataset");
		setResizable(false);
		dsNameTxt.setBounds(new Rectangle(110, 5, 255, 20));
		// Replaces the empty combo created at the field declaration with one filled from
		// dataTypes; the item listener must be added to this new instance.
		dataTypesCmb = new JComboBox(dataTypes);
		dataTypesCmb.setBounds(new Rectangle(110, 110, 145, 20));
		dataTypesCmb.addItemListener(this);
		precTxt.setBounds(new Rectangle(410, 110, 55, 20));
		dateFormatsCmb = new JComboBox(dateFormats);
		dateFormatsCmb.setBounds(new Rectangle(410, 135, 135, 20));
		dsFileTxt.setBounds(new Rectangle(110, 160, 380, 20));
		dsFileTxt.setEnabled(false);
		fileBtn.setText("...");
		fileBtn.setBounds(new Rectangle(495, 160, 50, 20));
		fileBtn.addActionListener(this);
		replaceChk.setText("jCheckBox1");
		replaceChk.setBounds(new Rectangle(105, 185, 20, 15));
		cancelBtn.setText("Cancel");
		cancelBtn.setBounds(new Rectangle(460, 215, 85, 25));
		cancelBtn.setMnemonic('C');
		cancelBtn.addActionListener(this);
		okBtn.setText("Ok");
		okBtn.setBounds(new Rectangle(365, 215, 90, 25));
		okBtn.setMnemonic('O');
		okBtn.addActionListener(this);
		dsNameLbl.setText("Dataset Name :");
		dsNameLbl.setBounds(new Rectangle(10, 5, 75, 20));
		descLbl.setText("Description :");
		descLbl.setBounds(new Rectangle(10, 30, 80, 20));
		descScrollPane.setBounds(new Rectangle(110, 30, 435, 75));
		dataTypeLbl.setText("Data Type :");
		dataTypeLbl.setBounds(new Rectangle(10, 110, 85, 20));
		precLbl.setText("Precision :");
		precLbl.setBounds(new Rectangle(325, 110, 75, 20));
		precLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		dateFormatLbl.setText("Date Format :");
		dateFormatLbl.setBounds(new Rectangle(320, 135, 80, 20));
		dateFormatLbl.setHorizontalAlignment(SwingConstants.RIGHT);
		fileLbl.setText("File Location :");
		fileLbl.setBounds(new Rectangle(10, 160, 95, 20));
		replaceLbl.setText("Replace If exists");
		replaceLbl.setBounds(new Rectangle(130, 185, 115, 20));
		// The description area scrolls inside descScrollPane; only the scroll pane is added to the
		// content pane.
		descScrollPane.getViewport().add(dsDescTxt, null);
		
		// Initial enablement mirrors itemStateChanged: "Numeric" is the first data type and is
		// selected by default, so precision starts enabled and the date format disabled.
		precTxt.setEnabled(false);
		dateFormatsCmb.setEnabled(false);
		
		if (dataTypesCmb.getSelectedItem().toString().equalsIgnoreCase("Date")) {
			dateFormatsCmb.setEnabled(true);
		}
		if (dataTypesCmb.getSelectedItem().toString().equalsIgnoreCase("Numeric")) {
			precTxt.setEnabled(true);
		}
		
		getContentPane().add(replaceLbl, null);
		getContentPane().add(fileLbl, null);
		getContentPane().add(dateFormatLbl, null);
		getContentPane().add(precLbl, null);
		getContentPane().add(dataTypeLbl, null);
		getContentPane().add(descScrollPane, null);
		getContentPane().add(descLbl, null);
		getContentPane().add(dsNameLbl, null);
		getContentPane().add(okBtn, null);
		getContentPane().add(cancelBtn, null);
		getContentPane().add(replaceChk, null);
		getContentPane().add(fileBtn, null);
		getContentPane().add(dsFileTxt, null);
		getContentPane().add(dateFormatsCmb, null);
		getContentPane().add(precTxt, null);
		getContentPane().add(dataTypesCmb, null);
		getContentPane().add(dsNameTxt, null);
	}

	 /**
	  * Returns the Dataset name enetered by user
	 * @return DS Name
	 */
	public String getDataSetName() {
		String datasetName = null;
		if (dsNameTxt != null) {
			datasetName = dsNameTxt.getText();
		}
		return datasetName;
	}

	 /**
	  * Returns the description enetered by user
	 * @return description
	 */
	public String getDescription() {
		String description = null;
		if (dsDescTxt != null) {
			description = dsDescTxt.getText();
		}
		return description;
	}

	 /**
	  * Returns the data type of ds enetered by user
	 * @return Data Type 
	 */
	public String getDataType() {
		String dataType = null;
		if (dataTypesCmb != null) {
			// The combo is built from a non-empty array, so a selection exists and toString gives
			// the data type name.
			dataType = dataTypesCmb.getSelectedItem().toString();
		}
		return dataType;
	}

	 /**
	  * Returns the date format (if datatype is date) enetered by user 
	 * @return Date Format
	 */
	public String getDateFormat() {
		String dateFormat = null;
		if (dateFormatsCmb != null) {
			// The selected pattern is returned whether or not the combo is enabled.
			dateFormat = dateFormatsCmb.getSelectedItem().toString();
		}
		return dateFormat;
	}

	 /**
	  * Returns the FILE selected by user 
	 * @return selectedFile
	 */
	public File getFile() {
		return selectedFile;
	}

	 /**
	  * returns if replace or not
	 * @return <code>true</code> if want to replace, else otherwise
	 */
	public boolean isReplaceSelected() {
		boolean replace = false;
		if (replaceChk != null) {
			replace = replaceChk.isSelected();
		}
		return replace;
	}

	 /**
	  * returns the precision entered by user (if data type is numeric)  
	 * @return Precision
	 */
	public Integer getPrecision() {
		// Empty text yields 0; otherwise the text must be a whole number, e.g. "12" gives 12,
		// while "12.5" or "abc" makes Integer.parseInt throw NumberFormatException.
		Integer precision = 0;
		if (precTxt.getText() != null && precTxt.getText().length() > 0) {
			precision = Integer.parseInt(precTxt.getText());
		}
		return precision;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	/**
	 * Handles Ok, Cancel and file selection actions
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// Buttons are told apart by action command, which defaults to the button text: "Cancel",
		// "Ok" or "...".
		if (e.getActionCommand().equalsIgnoreCase("Cancel")) {
			isOkSelected = false;
			dispose();
			return;
		} else if (e.getActionCommand().equalsIgnoreCase("Ok")) {
			// If validation throws, the message is shown and the dialog stays open with
			// isOkSelected unchanged, so the user can correct the input.
			try {
				validateData();
				isOkSelected = true;
				dispose();
			} catch (Exception e1) {
				mainFrame.showErrorMessage(e1.getMessage());
			}
			return;
		} else if (e.getActionCommand().equals("...")) {
			JFileChooser fileChooser = new JFileChooser();
			// Directories must be accepted so the user can navigate; files match only when the
			// name ends with ".txt", compared case-sensitively.
			fileChooser.setFileFilter(new FileFilter() {
				public boolean accept(File file) {
					if (file.isDirectory() || file.getName().endsWith(".txt")) {
						return true;
					} else {
						return false;
					}
				}

				public String getDescription() {
					return "Text Document (*.txt)";
				}
			});
			int i = fileChooser.showOpenDialog(this);
			// Any result other than CANCEL_OPTION goes on to read the selected file.
			if (i == JFileChooser.CANCEL_OPTION) {
				return;
			}
			selectedFile = fileChooser.getSelectedFile();
			dsFileTxt.setText(fileChooser.getSelectedFile().getAbsolutePath());
			return;
		}
	}

	 /**
	  * Enables or disables Date Format, precision fields
	 */
	public void itemStateChanged(ItemEvent e) {

		// Called for both the deselected and the selected item on each change; it reads the
		// current selection every time, so repeated calls give the same enabled state.
		if (dataTypesCmb.getSelectedItem().toString().equalsIgnoreCase("Date")) {
			dateFormatsCmb.setEnabled(true);
		} else {
			dateFormatsCmb.setSelectedItem("");
			dateFormatsCmb.setEnabled(false);
		}
		if (dataTypesCmb.getSelectedItem().toString().equalsIgnoreCase("Numeric")) {
			precTxt.setEnabled(true);
		} else {
			precTxt.setEnabled(false);
		}
	}

	 /**
	  * validates all the data  
	 * @throws Exception
	 */
	public void validateData() throws Exception {
		
		// Checks run in a fixed order (name, description, data type, date format, file); the first
		// failing one throws with its message, which actionPerformed shows to the user. Because of
		// trim, text made only of spaces counts as empty.
		if (getDataSetName() != null && !"".equals(getDataSetName().trim())) {
			
			if (getDescription() != null && !"".equals(getDescription().trim())) {
				
				if (getDataType() != null && !"".equals(getDataType().trim())) {
					
					System.out.println("Data Type: " + getDataType());
					
					// Since && binds tighter than ||, the test reads as the first pair, or a date
					// format that is present and non-empty; the file is checked only when it
					// holds.
					if ((getDataType() == null && !"Date".equals(getDataType().trim()))
							|| getDateFormat() != null && !"".equals(getDateFormat())) {
						
						// A missing file is reported here; the path test also covers a File whose
						// absolute path trims to nothing.
						if (selectedFile == null || "".equals(getFile().getAbsolutePath().trim())) {
							throw new Exception("Please select a file to upload");
						}
						
					} else {
						throw new Exception("Please enter Date format");
					}
				} else {
					throw new Exception("Please enter Data Type");
				}
				
			} else {
				throw new Exception("Please enter Data Set Description");
			}
			
		} else {
			throw new Exception("Please enter Data Set Name");
		}
	}
}
