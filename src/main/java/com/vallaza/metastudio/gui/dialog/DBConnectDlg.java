package com.vallaza.metastudio.gui.dialog;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.ConnectionProfile;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.gui.util.GridBagFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog for entering database connection details or choosing a saved connection profile.
 */
public class DBConnectDlg extends JDialog implements ActionListener, ItemListener {

	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	// Main Constants
	protected final static String COMMAND_OK = "OK";
	protected final static String COMMAND_CANCEL = "Cancel";

	protected final static String NEW_ITEM_TEXT = "  -- New connection --  ";

	protected final static String DB_VERSIONS_KEY = "versions";
	protected final static String DB_PORT_KEY = "port";
	protected final static String DB_NAME_KEY = "name";

	protected final static int WINDOW_WIDTH = 380;
	protected final static int WINDOW_HEIGHT = 360;

	protected final static int CONNPROFILE_EXISTING = 0;
	protected final static int CONNPROFILE_NEW = 1;
	protected final static int CONNPROFILE_MODIFIED = 2;
	protected int profileType = CONNPROFILE_EXISTING;

	protected ConnectionProfile origParams = null;
	protected Map<String, Map<String, String>> dbMap = null;

	// Connection to the database
	protected AMConnection amConn = null;

	// Is connect profile created for new connection
	protected boolean newProfile = false;

	// Is connection canceled by user
	protected boolean cancel = false;
	protected boolean hasInvalidEntries = false;

	protected String profileName;

	// JDBC details
	protected JLabel lblProfile = new JLabel("Connection Name:");
	protected JLabel lblDbType = new JLabel("Database Type:");
	protected JLabel lblDbHost = new JLabel("Database Host:");
	protected JLabel lblDbPort = new JLabel("Database Port:");
	protected JLabel lblDbSID = new JLabel("Service Name:");
	protected JLabel lblDbUser = new JLabel("Username:");
	protected JLabel lblDbPswd = new JLabel("Password:");
	protected JLabel lblDbSchema = new JLabel("Database Schema:");
	protected JLabel lblPhysical = new JLabel("Include Physical Files?");
	protected JLabel lblLogical = new JLabel("Include Logical Files?");
	protected JComboBox cbProfileList;
	protected JComboBox cbDbTypeList;
	protected JTextField txtDbHost;
	protected JTextField txtDbPort;
	protected JTextField txtDbSID;
	protected JTextField txtDbUser;
	protected JTextField txtDbSchema;
	protected JPasswordField tpfDbPswd;
	protected JCheckBox cbShowPhysicalFiles;
	protected boolean showPhysicalFiles = false;
	protected JCheckBox cbShowLogicalFiles;
	protected boolean showLogicalFiles = false;

	// Dialog
	protected JPanel mainPanel = new JPanel(new GridBagLayout());

	/* DBKnowledgeBase details */
	protected HashMap<String, ConnectionProfile> connectionProfiles;
	// array of database types available
	protected AMDatabaseType[] dbTypes;
	protected AMDBKnowledgeBase dbKnowledge;

	protected ConnectionParams connectionParameters;

	/**
	 * Creates GUI objects for the connection dialog and shows it.
	 * 
	 * @param owner
	 *            parent frame of this dialog
	 */
	public DBConnectDlg(JFrame owner, HashMap<String, ConnectionProfile> connProfiles, String topLabel,
			ConnectionProfile connectedProfile) {

		// The dialog is modal, so setVisible(true) at the end of this constructor blocks until the
		// dialog is hidden. Callers read the results through the getters after the constructor
		// returns.
		super(owner, topLabel, true);

		if (connProfiles == null) {
			connectionProfiles = new HashMap<String, ConnectionProfile>();

		} else {
			// The dialog works on its own copy of the map, so the caller's map is not changed by
			// this dialog. The profile objects inside it are shared.
			connectionProfiles = new HashMap<String, ConnectionProfile>(connProfiles);
		}

		initialise("Connection Information");

		// Populate fields for the currently selected profile entry.
		setProfileValues();
		// Size is set before centring, because setLocationRelativeTo uses the current size to
		// place the dialog.
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setLocationRelativeTo(owner);

		if (connectedProfile != null) {
			// This runs after setProfileValues() has reset the fields, so the connected profile's
			// values win over the blank new-connection form.
			populateValues(connectedProfile);
		}

		setVisible(true);
	}

	protected void getDB() {

		// The map is keyed by display text, the same strings shown in the type dropdown.
		// getRelease(), getTxtDbSID() and setDefaultPort() look up the selected item here, so
		// display texts must be unique.
		dbMap = new Hashtable<String, Map<String, String>>();

		for (int i = 0; i < dbTypes.length; i++) {

			// Holds DB details
			Map<String, String> dbDetailMap = new Hashtable<>();

			dbDetailMap.put(DB_NAME_KEY, dbTypes[i].getDatabaseName());
			// Ports are stored as strings so they can go straight into the port text field.
			dbDetailMap.put(DB_PORT_KEY, Integer.toString(dbTypes[i].getDatabaseDefaultPortNumber()));
			dbDetailMap.put(DB_VERSIONS_KEY, dbTypes[i].getDatabaseRelease());

			// Add DB details keyed by display text
			dbMap.put(dbTypes[i].getDatabaseDisplayText(), dbDetailMap);
		}
	}

	protected void initialise(String header) {

		GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
		GridBagConstraints cText = GridBagFactory.getTextConstraints();
		// The same constraints object is reused for every field added below. Setting weighty here
		// therefore applies to all of them, not just the header.
		cText.weighty = 1;
		mainPanel.add(new JLabel(header), cText);

		// Show all database types except FILE_ARCHIVE_SERVICE
		dbTypes = AMDBKnowledgeBase.getAllDatabaseTypes();
		List<String> lstDbTypes = new ArrayList<String>();
		for (int i = 0; i < dbTypes.length; i++) {
			// This type is left out of the dropdown, but getDB() still adds it to dbMap.
			if ("FILE_ARCHIVE_SERVICE".equals(dbTypes[i].getDatabaseName())) {
				continue;
			}

			lstDbTypes.add(dbTypes[i].getDatabaseDisplayText());
		}
		String[] dbTypeNames = new String[lstDbTypes.size()];
		for (int i = 0; i < lstDbTypes.size(); i++) {
			dbTypeNames[i] = lstDbTypes.get(i);
		}

		// Build the map of database details
		getDB();

		// Create the connection profile combo box
		mainPanel.add(lblProfile, cLabel);
		createProfileList();
		mainPanel.add(cbProfileList, cText);

		// Create the database type dropdown
		mainPanel.add(lblDbType, cLabel);
		cbDbTypeList = new JComboBox<String>(dbTypeNames);
		cbDbTypeList.addItemListener(this);
		mainPanel.add(cbDbTypeList, cText);

		// Create the host & port fields
		mainPanel.add(lblDbHost, cLabel);
		txtDbHost = new JTextField();
		mainPanel.add(txtDbHost, cText);

		mainPanel.add(lblDbPort, cLabel);
		txtDbPort = new JTextField(5);
		mainPanel.add(txtDbPort, cText);

		// Create the SID field
		mainPanel.add(lblDbSID, cLabel);
		txtDbSID = new JTextField();
		mainPanel.add(txtDbSID, cText);

		// Create the username field
		mainPanel.add(lblDbUser, cLabel);
		txtDbUser = new JTextField();
		mainPanel.add(txtDbUser, cText);

		// Create the password field
		mainPanel.add(lblDbPswd, cLabel);
		tpfDbPswd = new JPasswordField();
		tpfDbPswd.setEchoChar('*');
		mainPanel.add(tpfDbPswd, cText);

		// Create the schema field
		mainPanel.add(lblDbSchema, cLabel);
		txtDbSchema = new JTextField();
		mainPanel.add(txtDbSchema, cText);

		// Select to include physical files
		mainPanel.add(lblPhysical, cLabel);
		cbShowPhysicalFiles = new JCheckBox();
		mainPanel.add(cbShowPhysicalFiles, cText);

		// Select to include logical files
		mainPanel.add(lblLogical, cLabel);
		cbShowLogicalFiles = new JCheckBox();
		mainPanel.add(cbShowLogicalFiles, cText);

		// Parent panel for OK and Cancel buttons
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		JPanel buttonPanel = new JPanel(flowLayout);

		JButton okButton = new JButton(COMMAND_OK);
		okButton.addActionListener(this);
		JButton cancelButton = new JButton(COMMAND_CANCEL);
		cancelButton.addActionListener(this);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Add the elements to dialog pane
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(mainPanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(panel);

		/*
		 * Ensure that fields are toggled to the default values when the dialog first shows
		 */
		toggleFields();
	}

	/**
	 * Creates and initialises dropdown containing list of connection profiles.
	 */
	protected void createProfileList() {

		cbProfileList = new JComboBox<String>();

		// Index 0 is always the new-connection entry. setProfileValues() relies on this to tell a
		// new connection from a saved one.
		cbProfileList.addItem(NEW_ITEM_TEXT);

		if (connectionProfiles != null) {
			// The profiles are looked up under the keys "0" to size()-1. A gap in those keys gives
			// a null profile, and getName() then throws.
			for (int i = 0; i < connectionProfiles.size(); i++) {
				cbProfileList.addItem(connectionProfiles.get(Integer.toString(i)).getName());
			}
		}

		cbProfileList.addActionListener(new ActionListener() {

			// Populate form for the connection that is selected
			@Override
			public void actionPerformed(ActionEvent e) {
				setProfileValues();
			}
		});
	}

	/**
	 * Populate fields with values from selected connection profile.
	 */
	private void setProfileValues() {

		// Index 0 (new connection) clears the form. The port is not cleared here; it is set from
		// the selected type's default.
		if (cbProfileList != null && cbProfileList.getSelectedIndex() != 0) {

			String profileName = (String) cbProfileList.getSelectedItem();
			profileType = CONNPROFILE_EXISTING;
			populateValues(getExistingProfile(profileName));

		} else {

			profileType = CONNPROFILE_NEW;

			origParams = null;
			// If the type index actually changes, itemStateChanged() runs and refreshes the
			// visible fields and the default port.
			cbDbTypeList.setSelectedIndex(0);
			txtDbSID.setText("");
			txtDbHost.setText("");
			txtDbUser.setText("");
			tpfDbPswd.setText("");
			txtDbSchema.setText("");
			cbShowPhysicalFiles.setSelected(showPhysicalFiles);
			cbShowLogicalFiles.setSelected(showLogicalFiles);
		}
	}

	/**
	 * Returns connection params for profile with given name from list of connection profiles.
	 * 
	 * @return connection params for "profileName" or null if profile not found.
	 */
	private ConnectionProfile getExistingProfile(String profileName) {

		if (connectionProfiles != null) {
			for (int i = 0; i < connectionProfiles.size(); i++) {
				// This uses the same "0".."n-1" key scheme as createProfileList(). It returns null
				// when no profile has the given name.
				ConnectionProfile profile = connectionProfiles.get(Integer.toString(i));
				if (profile.getName().equals(profileName)) {
					return profile;
				}
			}
		}
		return null;
	}

	/*
	 * Sets values of JDBC details with values borrowed from profile.
	 * 
	 * @param profile ConnectionProfile to display
	 */
	private void populateValues(ConnectionProfile profile) {

		origParams = profile;

		if (profile != null) {

			cbProfileList.setSelectedItem(profile.getName());
			// Selecting the type fires itemStateChanged(). toggleFields() then writes the default
			// port, so the profile's own port must be set after it.
			cbDbTypeList.setSelectedItem(profile.getDescription());
			toggleFields();
			txtDbSID.setText(profile.getDbName());
			txtDbPort.setText(profile.getPort());
			txtDbHost.setText(profile.getHost());
			txtDbUser.setText(profile.getUser());
			tpfDbPswd.setText(profile.getPassword());
			txtDbSchema.setText(profile.getSchema());
			cbShowPhysicalFiles.setSelected(profile.getPhysical());
			cbShowLogicalFiles.setSelected(profile.getLogical());
		}
	}

	/*
	 * Performs action in response to OK and Cancel button press.
	 * 
	 * @param actionEvent Information about action
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {

		// If Cancel then just close dialog
		if (actionEvent.getActionCommand().equals(COMMAND_CANCEL)) {

			cancel = true;
			setVisible(false);

			// If OK then try to connect
		} else {

			ConnectionParams params = getConnectionParams();

			// getConnectionParams() sets this flag and returns null when a required field is
			// empty.
			if (hasInvalidEntries) {
				// Inform user that he missed mandatory entries.
				JOptionPane.showMessageDialog(null, "One or more values are not valid.",
						"Informatica Enterprise Data Manager", JOptionPane.PLAIN_MESSAGE);

			} else {

				if (origParams != null) {
					// A saved profile whose settings were edited is treated like a new one, so the
					// user is offered to save it.
					if (!origParams.isSameConnection(getConnectionParams())) {
						profileType = CONNPROFILE_MODIFIED;
					}
				}

				// Try to connect to database.
				try {

					connectionParameters = params;
					connect();

					// If connecting to new profile...
					if (profileType == CONNPROFILE_NEW || profileType == CONNPROFILE_MODIFIED) {

						String curProfileName = origParams != null ? origParams.getName() : "";
						int overwriteProfile = JOptionPane.CLOSED_OPTION;
						String name;
						// Ask again for a name while the user declines to overwrite an existing profile
						do {

							// Reset on every pass, so an earlier "No" does not keep the loop going
							// once a name that does not clash is entered.
							overwriteProfile = JOptionPane.CLOSED_OPTION;

							name = (String) JOptionPane.showInputDialog(this, "Enter a name for this profile:",
									"Save connection profile?", JOptionPane.PLAIN_MESSAGE, null, null, curProfileName);
							if (name != null) {
								name = name.trim();
								// check if its existing connectionParameters name
								if (getExistingProfile(name) != null) {

									overwriteProfile = JOptionPane.showConfirmDialog(this,
											"Profile with this name already exists.\n"
													+ "Do you want to overwrite it?",
											"Save connection profile", JOptionPane.YES_NO_CANCEL_OPTION,
											JOptionPane.QUESTION_MESSAGE);
								}
							}
						} while (overwriteProfile == JOptionPane.NO_OPTION);
						// The connection is kept even when nothing is saved. A blank name, a
						// cancelled prompt or a cancelled overwrite leaves newProfile false.
						if (name != null && name.length() > 0 && overwriteProfile != JOptionPane.CANCEL_OPTION) {
							profileName = name;
							newProfile = true;
						}
					} else {

						profileName = cbProfileList.getSelectedItem().toString();
					}

					// This is reached only if connect() succeeded. On failure the dialog stays
					// open so the user can correct the values.
					setVisible(false);

				} catch (Exception e) {

					MetaLogging.error(e.getMessage());

					// If exception, inform user
					JOptionPane.showMessageDialog(this, "Cannot connect to database.",
							"Informatica Enterprise Data Manager", JOptionPane.PLAIN_MESSAGE);

				}

			}
		}
	}

	private void connect() throws Exception {

		// Uses the parameters stored by actionPerformed(). amConn is replaced only when a live
		// connection was made, so a failed attempt keeps the previous one.
		AMConnection newAMConn = DatabaseConnection.makeConnection(getConnectionParameters());
		if (newAMConn.getConnection() == null) {
			throw new Exception();
		}
		amConn = newAMConn;
	}

	/**
	 * This does the same as connect(), but with the parameters passed in rather than the stored
	 * ones.
	 */
	private void connectWithJnlpConnectParams(ConnectionParams connParams) throws Exception {
		AMConnection newAMConn = DatabaseConnection.makeConnection(connParams);
		if (newAMConn.getConnection() == null) {
			throw new Exception();
		}
		amConn = newAMConn;
	}

	/*
	 * Returns JDBC details of user in object.
	 * 
	 * @return ConnectionParams object with user's connection details
	 */
	protected ConnectionParams getConnectionParams() {

		String decodedPasswd;

		decodedPasswd = new String(tpfDbPswd.getPassword());
		// The flag is cleared on every call, so it reflects only the latest validation.
		hasInvalidEntries = false;
		// Required fields depend on the selected database type
		String driverType = cbDbTypeList.getSelectedItem().toString();
		// For CUSTOM_JDBC the host field holds the JDBC URL and the service-name field holds the
		// driver (see changeLabels()). The port is not required.
		if ("CUSTOM_JDBC".equalsIgnoreCase(driverType)) {
			if (getTxtDbSID().equals("") || getRelease().equals("") || txtDbHost.getText().equals("")
					|| txtDbSID.getText().equals("")) {
				hasInvalidEntries = true;
				return null;
			}
		} else {
			// For this adapter only the data source name, entered in the host field, is required.
			if ("POWER_EXCHANGE_ADAPTER".equalsIgnoreCase(driverType)) {
				if (txtDbHost.getText().equals("")) {
					hasInvalidEntries = true;
					return null;
				}
			} else {
				// Host, port, service name and password are all required
				if (getTxtDbSID().equals("") || getRelease().equals("") || txtDbHost.getText().equals("")
						|| txtDbPort.getText().equals("") || txtDbSID.getText().equals("") || decodedPasswd.equals("")) {
					hasInvalidEntries = true;
					return null;
				}
			}
		}
		return new ConnectionParams(cbDbTypeList.getSelectedItem().toString(), getTxtDbSID(), getRelease(),
				getDriverType(), txtDbHost.getText(), txtDbPort.getText(), txtDbSID.getText(), txtDbUser.getText(),
				decodedPasswd, cbShowPhysicalFiles.isSelected(), cbShowLogicalFiles.isSelected());
	}

	/*
	 * Responds to change in value of the Database Type dropdown
	 * 
	 * @param itemEvent Event that has occurred
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {

		String profileName = cbProfileList.getSelectedItem().toString();
		String driverType = cbDbTypeList.getSelectedItem().toString();

		if (profileName.equals(NEW_ITEM_TEXT)) {
			// Typing a new connection discards the entered credentials when the type changes.
			// Schema and check boxes are kept.
			toggleFields();
			txtDbSID.setText("");
			txtDbHost.setText("");
			txtDbUser.setText("");
			tpfDbPswd.setText("");
		} else {
			toggleFields();
		}

		// These label changes run after toggleFields(), so the port that setDefaultPort() just
		// filled in is cleared again for CUSTOM_JDBC.
		lblDbSID.setVisible(true);
		txtDbSID.setVisible(true);
		if (driverType.equals("CUSTOM_JDBC")) {
			changeLabels();
			lblDbPort.setVisible(false);
			txtDbPort.setVisible(false);
		} else if (driverType.equals("POWER_EXCHANGE_ADAPTER")) {
			changeLabelsPwx();
			lblDbPort.setVisible(false);
			txtDbPort.setVisible(false);
			lblDbSID.setVisible(false);
			txtDbSID.setVisible(false);
		} else {

			resetLabels();
			lblDbPort.setVisible(true);
			txtDbPort.setVisible(true);
		}

	}

	private String getRelease() {

		String db = cbDbTypeList.getSelectedItem().toString();
		return dbMap.get(db).get(DB_VERSIONS_KEY);

	}

	private String getDriverType() {
		int selectedItem = cbDbTypeList.getSelectedIndex();
		if (selectedItem != -1) {
			// The combo index is used directly as an index into dbTypes.
			AMDatabaseType dbTypeObj = dbTypes[selectedItem];
			return dbTypeObj.getDatabaseDriverType();
		}
		return null;

	}

	private String getTxtDbSID() {

		String db = cbDbTypeList.getSelectedItem().toString();
		return dbMap.get(db).get(DB_NAME_KEY);
	}

	/*
	 * Hide or un-hide various elements depending on database type selected in by user.
	 */
	protected void toggleFields() {

		int selectedItem = cbDbTypeList.getSelectedIndex();
		if (selectedItem != -1) {
			AMDatabaseType dbTypeObj = dbTypes[selectedItem];
			// Bit 0x20 controls the schema field, and bit 0x40 controls both the physical and
			// logical check boxes.
			int flags = dbTypeObj.getDatabaseRequiredFields();
			toggleSchemaVisible(flags);
			togglePhysicalVisible(flags);
			toggleLogicalVisible(flags);

		}

		// The port is filled in even when the selected index is -1, from the selected item's text.
		setDefaultPort();

	}

	/*
	 * During a database type change, update the default port
	 */
	private void setDefaultPort() {

		String db = cbDbTypeList.getSelectedItem().toString();
		txtDbPort.setText(dbMap.get(db).get(DB_PORT_KEY));
	}

	@SuppressWarnings("unused")
	private void toggleHostVisible(int flags) {
		// Bit 2 controls the host field, bit 1 the port field and bit 4 the service-name field in
		// these toggles.
		lblDbHost.setVisible((flags & 2) != 0);
		txtDbHost.setVisible((flags & 2) != 0);
	}

	@SuppressWarnings("unused")
	private void togglePortVisible(int flags) {
		lblDbPort.setVisible((flags & 1) != 0);
		txtDbPort.setVisible((flags & 1) != 0);
	}

	@SuppressWarnings("unused")
	private void toggleSIDVisible(int flags) {
		lblDbSID.setVisible((flags & 4) != 0);
		txtDbSID.setVisible((flags & 4) != 0);
	}

	private void toggleSchemaVisible(int flags) {
		lblDbSchema.setVisible((flags & 0x20) != 0);
		txtDbSchema.setVisible((flags & 0x20) != 0);
	}

	private void togglePhysicalVisible(int flags) {
		lblPhysical.setVisible((flags & 0x40) != 0);
		cbShowPhysicalFiles.setVisible((flags & 0x40) != 0);
	}

	private void toggleLogicalVisible(int flags) {
		lblLogical.setVisible((flags & 0x40) != 0);
		cbShowLogicalFiles.setVisible((flags & 0x40) != 0);
	}

	/*
	 * Returns name of profile set by user.
	 * 
	 * @return New profile name
	 */
	public String getProfileName() {
		return profileName;
	}

	/*
	 * Returns whether a new profile has been set by user.
	 * 
	 * @return True if a new profile is being created
	 */
	public boolean isNewProfile() {
		return newProfile;
	}

	public ConnectionParams getConnectionParameters() {
		return connectionParameters;
	}

	/*
	 * Return the AMConn object created when user clicks on "OK" button
	 */
	public AMConnection getConn() {
		return amConn;
	}

	/*
	 * Returns whether user has cancelled the dialog.
	 * 
	 * @return True if user has cancelled dialog
	 */
	public boolean isCancel() {
		return cancel;
	}

	// For CUSTOM_JDBC change labels accordingly
	void changeLabels() {
		lblDbHost.setText("JDBC URL:");
		lblDbSID.setText("Driver:");
		// CUSTOM_JDBC has no port, so any default port is cleared.
		txtDbPort.setText("");
	}

	void resetLabels() {
		// For other drivers switch back to the database host and service name labels.
		lblDbHost.setText("Database Host:");
		lblDbSID.setText("Service Name:");
	}

	// For POWER_EXCHANGE_ADAPTER change labels accordingly
	void changeLabelsPwx() {
		// The service-name label is not changed, because that field is hidden for this adapter.
		lblDbHost.setText("Data Source Name:");
	}

}
