/*
 * Builds a wizard page that collects source database connection settings for a profiling adapter,
 * saves them as named connection profiles, and hands the resulting values to the wizard. The
 * constructor decides from the adapter's parameter names whether connection fields are needed and
 * loads stored profiles. initialize then builds the controls once, registering each input in the
 * components map under its parameter key. Both combo boxes share itemStateChanged to show or hide
 * fields, and choosing a profile fills the fields from it. pageChange validates the fields, offers
 * to save a profile, and copies every control's value, including a URL assembled from host, port
 * and SID, into the wizard's parameter map.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.ConnectionProfile;
import com.vallaza.metastudio.db.ProfileManager;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.IDEAdvancedOptionsDlg;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.MetadataImportWizard;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MISSamplingType;
import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;
import com.valmeto.ilm.mis.ide95.ILMProfilingFactory;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own ItemListener for both combo boxes, so a selection change in either one runs
 * itemStateChanged.
 */
public class MetadataImportConnectionPanel extends AbstractWizardPanel implements ItemListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once at class load for release 6.1.1; isFASSelected and the host focus listener
	 * compare the selected display text with this type's display text exactly.
	 */
	private static final AMDatabaseType FAS_DBTYPE = AMDBKnowledgeBase.getDatabaseType("FILE_ARCHIVE_SERVICE", "6.1.1");
	/**
	 * Every known type whose database name is MICROSOFT_SQL_SERVER, ignoring case, filled by the
	 * static block so that isSqlServerSelected matches any release.
	 */
	private static List<AMDatabaseType> msSqlServerTypes = new ArrayList<AMDatabaseType>();
	/**
	 * Maps a parameter key to its input control; pageChange reads values from it and
	 * validateFields checks it, so a control not registered here is neither validated nor passed
	 * to the wizard.
	 */
	private Map<String, JComponent> components = new HashMap<String, JComponent>();
	private static final String DB_PORT_KEY = "port";
	private static final String DB_NAME_KEY = "name";
	private static final String DB_VERSIONS_KEY = "versions";
	private static final String SELECT_PROFILE = "-- Select Connection --";
	private JComboBox cbProfileList = null;
	private JComboBox cbDbTypeList = null;
	private JTextField txtDbHost = null;
	private JTextField txtDbPort = null;
	private JTextField txtDbSID = null;
	private JTextField txtTableOwner = null;

	private JLabel lblDbHost;
	private JLabel lblDbPort;
	private JLabel lblDbSID;
	private JLabel lblTableOwner;
	/**
	 * Parameters of the profile last loaded or saved; pageChange prompts to save only when the
	 * current fields differ from these.
	 */
	private ConnectionParams origParams;
	private JCheckBox chkAlternateSchema;
	/**
	 * Keyed by database display text; each entry holds the database name, the default port as a
	 * string and the release, built by getDB.
	 */
	private Map<String, Map<String, String>> dbMap = null;
	/**
	 * After createDBList this holds only the five supported types, in the same order as the type
	 * combo's items, so a combo index indexes it directly.
	 */
	private AMDatabaseType[] dbTypes = null;
	private static final GridBagConstraints LABEL, TEXT, FULL;
	private List<String> parameters;
	/**
	 * Stored profiles keyed by their position as a string, "0" up to size minus one, which is how
	 * createProfileList and getExistingProfile walk it.
	 */
	private HashMap<String, ConnectionProfile> connectionProfiles;
	/**
	 * Set when an adapter parameter names a source and is not an ILM one; without it no connection
	 * controls exist and validateFields accepts everything.
	 */
	private boolean showConnectionInfo = false;
	private MetaMainFrame mainFrame;
	private Map<String, String> paramValueMap;
	private ILMAdapterVariants adapter;
	/**
	 * Keeps initialize from building the controls a second time when the page is shown again.
	 */
	private boolean initialized = false;
	
	/**
	 * Fills the SQL Server list and fetches the label, text and full-width grid-bag constraints
	 * shared by every row of the form.
	 */
	static
	{
		for (AMDatabaseType dbType : AMDBKnowledgeBase.getAllDatabaseTypes()) {
			if ("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType.getDatabaseName())) {
				msSqlServerTypes.add(dbType);
			}
		}
		LABEL = GridBagFactory.getLabelConstraints();
		TEXT = GridBagFactory.getTextConstraints();
		FULL = GridBagFactory.getFullConstraints();
	}
	
	/**
	 * The parameter map comes from the wizard itself, so values this panel writes into it are
	 * visible to the wizard.
	 */
	public MetadataImportConnectionPanel(ILMAdapterVariants adapter, MetadataImportWizard wizard) {
		this.wizardMgr = wizard;
		mainFrame = MetaMainFrame.getRootFrame();
		this.adapter = adapter;
		this.paramValueMap = wizard.getParamValueMap();
		// May be null or empty, in which case no source parameter is found and showConnectionInfo
		// stays false.
		this.parameters = ILMProfilingFactory.getService().getAvailableProfilingAdapters().get(adapter.name());
		if ((parameters != null) && (!parameters.isEmpty())) {
			// With no EDM URL configured, the page must ask for one, so APP_URL is appended to the
			// parameter list that initialize walks.
			if ((MetaStudio.EDM_URL == null) || (MetaStudio.EDM_URL.isEmpty())) {
				parameters.add("APP_URL");
			}
			for (String parameter : parameters) {
				// The match on SOURCE ignores case, but the ILM exclusion is case-sensitive.
				// Profiles are loaded again for each matching parameter.
				if ((parameter.toUpperCase().contains("SOURCE")) && (!parameter.contains("ILM")))
				{
					showConnectionInfo = true;
					ProfileManager profManager = ProfileManager.getProfileManager();
					this.connectionProfiles = profManager.getConnectionProfiles();
				}
			}
		}
	}

	/**
	 * Returns whether the wizard may leave the page. Moving back with command 2 also skips all
	 * checks. Any other move must pass validateFields, after which the profile may be saved and
	 * every field value is published to the wizard. Invalid input shows an error and keeps the
	 * page.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		// Command 1 leaves the page without validation or saving a profile.
		if (command == 1) {
			return true;
		}
		if ((command == 2) && (direction == -1)) {
			return true;
		}
		if (validateFields()) {
			String name;
			int overwriteProfile;
			String curProfileName = "";
			ProfileManager pManager = ProfileManager.getProfileManager();
			// No stored profile is chosen, so the user is asked to name and save the new settings.
			// A name that is blank after trimming is not saved.
			if ("-- Select Connection --".equals(cbProfileList.getSelectedItem())) {
				do {
					overwriteProfile = -1;
					// The previous name is offered again as the
					// initial value, and Cancel returns null, which skips saving.
					name = (String)JOptionPane.showInputDialog(this, "Enter a name for this profile:", "Save connection profile?", JOptionPane.PLAIN_MESSAGE, null, null, curProfileName);
					if (name != null) {
						name = name.trim();
						if (getExistingProfile(name) != null) {
							// Yes overwrites, No repeats the name prompt, and Cancel skips saving.
							// Closing this dialog returns CLOSED_OPTION, which leaves the loop and
							// saves like Yes.
							overwriteProfile = JOptionPane.showConfirmDialog(this, "Profile with this name already exists.\nDo you want to overwrite it?", "Save connection profile", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						}
					}
				}
				while (overwriteProfile == JOptionPane.NO_OPTION);
				// Saving needs a non-empty name and no Cancel in the overwrite dialog. The type's
				// description, name, release and driver are looked up from the combo's display
				// text.
				if ((name != null) && (name.length() > 0) && (overwriteProfile != JOptionPane.CANCEL_OPTION)) {
					String username = ((JTextField)this.components.get(ILMStringConstants.IDE_SOURCE_USER)).getText();
					String password = ((JTextField)this.components.get(ILMStringConstants.IDE_SOURCE_PWD)).getText();
					String connString = ((JTextField)this.components.get(ILMStringConstants.IDE_SOURCE_CONNECT_STRING)).getText();
					AMDatabaseType dbType = AMDBKnowledgeBase.getDatabaseType(this.cbDbTypeList.getSelectedItem().toString());
					ConnectionParams connParams = new ConnectionParams(dbType.getDatabaseDescription(), dbType.getDatabaseName(),
							dbType.getDatabaseRelease(), dbType.getDatabaseDriverType(), this.txtDbHost.getText(),
							this.txtDbPort.getText(), this.txtDbSID.getText(), username, password, connString, name);

					pManager.addProfile(name, connParams, ConnectionProfile.REGULAR_PROFILE);
					pManager.serialize();
				}
				// Becomes the connection name published below; it is null when the name prompt was
				// cancelled.
				curProfileName = name;
			}
			else {
				// A stored profile is selected. The current fields are built into params under
				// that profile's name and compared with what was loaded, and the save prompt
				// appears only if something changed.
				curProfileName = cbProfileList.getSelectedItem().toString();
				name = null;

				String username = ((JTextField) components.get(ILMStringConstants.IDE_SOURCE_USER)).getText();
				String password = ((JTextField) components.get(ILMStringConstants.IDE_SOURCE_PWD)).getText();
				String connString = ((JTextField) components.get(ILMStringConstants.IDE_SOURCE_CONNECT_STRING)).getText();

				AMDatabaseType dbType = AMDBKnowledgeBase.getDatabaseType(cbDbTypeList.getSelectedItem().toString());

				ConnectionParams connParams = new ConnectionParams(dbType.getDatabaseDescription(), dbType.getDatabaseName(),
						dbType.getDatabaseRelease(), dbType.getDatabaseDriverType(), txtDbHost.getText(),
						txtDbPort.getText(), txtDbSID.getText(), username, password, connString, curProfileName);
				if ((this.origParams == null) || (!this.origParams.equals(connParams))) {
					do {
						overwriteProfile = -1;
						name = (String)JOptionPane.showInputDialog(this, "Enter a name for this profile:", "Save connection profile?", JOptionPane.PLAIN_MESSAGE, null, null, curProfileName);
						if (name != null) {
							name = name.trim();
							if (getExistingProfile(name) != null) {
								overwriteProfile = JOptionPane.showConfirmDialog(this, "Profile with this name already exists.\nDo you want to overwrite it?", "Save connection profile", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							}
						}
					}
					while (overwriteProfile == JOptionPane.NO_OPTION);
					// After a save, origParams is updated, so leaving again with the same values
					// does not prompt.
					if ((name != null) && (name.length() > 0) && (overwriteProfile != JOptionPane.CANCEL_OPTION)) {
						pManager.addProfile(name, connParams, ConnectionProfile.REGULAR_PROFILE);
						pManager.serialize();
						this.origParams = connParams;
					}
				}
				// A cancelled prompt keeps the selected profile's name as the connection name.
				curProfileName = name != null ? name : curProfileName;
			}
			// The URL key gets no control. When the key contains SOURCE_URL, getComponentValue
			// builds its value from the host, port and SID fields.
			this.components.put(ILMStringConstants.IDE_SOURCE_URL, null);
			// Every registered control, including the owner field and the type combo, is copied
			// into the wizard map, replacing earlier values under the same keys.
			for (Map.Entry<String,JComponent> entry : this.components.entrySet()) {
				this.paramValueMap.put(entry.getKey(), getComponentValue(entry.getKey(), entry.getValue()));
			}
			// The owner value is kept only for SQL Server and the File Archive Service.
			if ((!isSqlServerSelected()) && (!isFASSelected())) {
				this.paramValueMap.remove("IDE_SOURCE_OWNER");
			}
			if (isFASSelected()) {
				// For the File Archive Service, the type sent onward is ODBC rather than the
				// database name read from the type combo.
				this.paramValueMap.put(ILMStringConstants.IDE_SOURCE_DB_TYPE, "ODBC");
			}
			this.paramValueMap.put("IDE_PC_CON_NAME", curProfileName);
			((MetadataImportWizard) this.wizardMgr).setParamValueMap(this.paramValueMap);
			return true;
		}
		this.mainFrame.showErrorMessage(EdmResourceBundle.getMessage("valuesInvalid"));
		return false;
	}


	/**
	 * Turns one control into the string passed to the wizard. The result is trimmed, and a control
	 * that matches no branch yields an empty string.
	 */
	private String getComponentValue(String parameter, JComponent component)
	{
		String value = "";
		if ((parameter.contains("SOURCE_URL")) && (!parameter.contains("ILM")))
		{
			int selectedIndex = this.cbDbTypeList.getSelectedIndex();

			// The combo index is valid here because dbTypes lists the same types in the same order
			// as the combo's items.
			AMDatabaseType dbType = dbTypes[selectedIndex];

			String url = null;
			url = dbType.getDatabaseUrlFormat();
			if ("ORACLE".equalsIgnoreCase(dbType.getDatabaseName())) {
				url = "jdbc:informatica:oracle://$HOST:$PORT;SID=$SID";
			}
			String host = txtDbHost.getText();
			String port = txtDbPort.getText();
			String sid = txtDbSID.getText();
			// For the File Archive Service the host field holds the whole target
			if (isFASSelected()) {
				sid = host;
			}
			url = url.replace("$HOST", host);
			url = url.replace("$PORT", port);
			url = url.replace("$SID", sid);
			url = url.replace("$databaseName", sid);

			value = url;
		}
		else if ((component instanceof JTextField))
		{
			value = ((JTextField)component).getText();
		}
		else if ((component instanceof JComboBox))
		{
			Object obj = ((JComboBox)component).getSelectedItem();
			// Sampling choices are passed by enum constant name rather than by display text.
			if ((obj instanceof MISSamplingType))
			{
				value = ((MISSamplingType)obj).name();
			}
			else
			{
				value = String.valueOf(((JComboBox)component).getSelectedItem());
				// The type combo shows display text, but the wizard needs the database name, which
				// is looked up in dbMap.
				if ((parameter.contains("SOURCE_DB_TYPE")) )
				{
					String db = cbDbTypeList.getSelectedItem().toString();
					value = (String)dbMap.get(db).get(DB_NAME_KEY);
				}
			}
		}
		// For the File Archive Service without an alternate schema, the owner is the user name;
		// the recursive call reads and trims the user field.
		if (parameter.equals("IDE_SOURCE_OWNER")) {
			if (isFASSelected() && !chkAlternateSchema.isSelected()) {
				value = getComponentValue("IDE_SOURCE_USER", getComponent(ILMStringConstants.IDE_SOURCE_USER));
			}
		}
		return value.trim();
	}
	
	/**
	 * Sets the wizard's custom button states on every call, then builds the form only once.
	 * Controls are laid out in grid-bag rows of label and field, and connection controls exist
	 * only when showConnectionInfo is set.
	 */
	public void initialize() {
		wizardDlg.setCustomButtonStatus(2, false);
		wizardDlg.setCustomButtonStatus(4, true);
		wizardDlg.setCustomButtonStatus(8, false);
		if (initialized)
			return;
		this.setLayout(new BorderLayout(10, 10));

		JPanel headerPanel = new JPanel();

		headerPanel.setLayout(new GridBagLayout());
		String headerText = EdmResourceBundle.getMessage(adapter.name()) + " : Select Connection Parameters";

		setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), headerText)));

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		// createDBList must run before any profile is chosen, because selecting a profile drives
		// the type combo and reads dbMap.
		if (showConnectionInfo) {
			createProfileList();
			contentPanel.add(new JLabel(EdmResourceBundle.getMessage("connectionName") + ":"), LABEL);
			contentPanel.add(cbProfileList, TEXT);

			createDBList();
			contentPanel.add(new JLabel(EdmResourceBundle.getMessage("IDE_SOURCE_DB_TYPE") + ":"), LABEL);
			contentPanel.add(cbDbTypeList, TEXT);

			lblDbHost = new JLabel(EdmResourceBundle.getMessage("lblHost") + ":");
			contentPanel.add(lblDbHost, LABEL);
			txtDbHost = new JTextField();
			contentPanel.add(txtDbHost, TEXT);

			// The host text is copied into the connection string field when the host field loses
			// focus.
			this.txtDbHost.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					String driverType = MetadataImportConnectionPanel.this.cbDbTypeList.getSelectedItem().toString();
					if (driverType.equals(FAS_DBTYPE.getDatabaseDisplayText())) {
						((JTextField) MetadataImportConnectionPanel.this.components.get(ILMStringConstants.IDE_SOURCE_CONNECT_STRING)).setText(MetadataImportConnectionPanel.this.txtDbHost.getText());
					}
				}
			});
			lblDbPort = new JLabel(EdmResourceBundle.getMessage("lblPort") + ":");
			contentPanel.add(lblDbPort, LABEL);
			txtDbPort = new JTextField();
			contentPanel.add(txtDbPort, TEXT);

			lblDbSID = new JLabel(EdmResourceBundle.getMessage("lblSid") + ":");
			contentPanel.add(lblDbSID, LABEL);
			txtDbSID = new JTextField();
			contentPanel.add(txtDbSID, TEXT);

			
			// Hidden until the File Archive Service is chosen; itemStateChanged shows it, and
			// unticks it for other types.
			this.chkAlternateSchema = new JCheckBox(EdmResourceBundle.getMessage("chkAlternateSchema"));
			contentPanel.add(this.chkAlternateSchema, FULL);

			this.chkAlternateSchema.setSelected(false);
			this.chkAlternateSchema.setVisible(false);

			
			lblTableOwner = new JLabel(EdmResourceBundle.getMessage("lblTableOwner"));
			contentPanel.add(lblTableOwner, LABEL);
			// Registered as IDE_SOURCE_OWNER with a default of dbo and shown only for SQL Server.
			// For the File Archive Service, its value is used when the alternate schema box is
			// ticked.
			txtTableOwner = new JTextField("dbo");
			this.components.put("IDE_SOURCE_OWNER", txtTableOwner);
			contentPanel.add(txtTableOwner, TEXT);
			lblTableOwner.setVisible(false);
			txtTableOwner.setVisible(false);
		}

		// Only non-ILM user, connect string and password parameters get fields, keyed by the
		// parameter name so that pageChange and validateFields can find them.
		for (String parameter : parameters)
		{
			if (showConnectionInfo) {
				if (((parameter.contains("SOURCE_USER")) && (!parameter.contains("ILM"))) || ((parameter.contains("CONNECT_STRING")) && (!parameter.contains("ILM"))))
				{
					contentPanel.add(new JLabel(EdmResourceBundle.getMessage(parameter) + ":"), LABEL);
					JTextField txtUser = new JTextField();
					components.put(parameter, txtUser);
					contentPanel.add(txtUser, TEXT);
				}
				if ((parameter.contains("SOURCE_PWD")) && (!parameter.contains("ILM")))
				{
					contentPanel.add(new JLabel(EdmResourceBundle.getMessage(parameter) + ":"), LABEL);
					JPasswordField txtPasswd = new JPasswordField();
					components.put(parameter, txtPasswd);
					contentPanel.add(txtPasswd, TEXT);
				}
			}
		}
		// Matches the APP_URL parameter the constructor appended; validateFields requires it to be
		// non-empty.
		if ((MetaStudio.EDM_URL == null) || (MetaStudio.EDM_URL.isEmpty())) {
			contentPanel.add(new JLabel(EdmResourceBundle.getMessage("APP_URL")), LABEL);
			JTextField txtFld = new JTextField();
			this.components.put("APP_URL", txtFld);
			contentPanel.add(txtFld, TEXT);
		}
		JPanel buttonPanel = new JPanel();

		// The Advanced Options button sits at the right.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton advancedOptions = new JButton(EdmResourceBundle.getMessage("IDE.AdvancedOptions"));

		buttonPanel.add(advancedOptions);
		// The dialog is given the wizard and its dialog; nothing in this panel reads anything back
		// from it.
		advancedOptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MetadataImportWizard wizard = (MetadataImportWizard) MetadataImportConnectionPanel.this.wizardMgr;

				new IDEAdvancedOptionsDlg(wizard, wizardDlg);
			}
		});
		// "Last" is BorderLayout's page-end position, which puts the button row below the form
		// placed at North.
		add(buttonPanel, "Last");

		add(contentPanel, "North");

		initialized = true;
	}

	/**
	 * Returns false when a required connection value is empty; with no connection info shown, it
	 * returns true without checks. Host is required, and port is required except for the File
	 * Archive Service.
	 */
	private boolean validateFields()
	{
		boolean hasValidValues = true;
		if (showConnectionInfo)
		{
			String driverType = this.cbDbTypeList.getSelectedItem().toString();
			if (this.txtDbHost.getText() == null || this.txtDbHost.getText().isEmpty()) {
				hasValidValues = false;
			}

			if (this.txtDbSID.getText() == null || this.txtDbPort.getText() == null
					|| this.txtDbPort.getText().isEmpty()) {

				if (!isFASSelected())
					hasValidValues = false;
			}
			// Ticking the alternate schema box also records dbo as the owner in the wizard's map.
			if ((this.chkAlternateSchema != null) && (this.chkAlternateSchema.isSelected())) {
				this.paramValueMap.put("IDE_SOURCE_OWNER", "dbo");
			}
			// Stops at the first missing value. User and password must be non-empty, the
			// connection string may be empty only when the selected display text is CUSTOM_JDBC,
			// and APP_URL must be non-empty.
			for (Map.Entry<String,JComponent> entry : this.components.entrySet())
			{
				String parameter = entry.getKey();
				JComponent component = entry.getValue();

				if (((parameter.equals(ILMStringConstants.IDE_SOURCE_USER)) || (parameter.equals(ILMStringConstants.IDE_SOURCE_PWD))) && 
						((getComponentValue(parameter, component) == null) || (getComponentValue(parameter, component).isEmpty())))
				{
					hasValidValues = false;
					break;
				}
				if ((parameter.equals(ILMStringConstants.IDE_SOURCE_CONNECT_STRING)) && (!driverType.equals("CUSTOM_JDBC")) && 
						((getComponentValue(parameter, component) == null) || (getComponentValue(parameter, component).isEmpty())))
				{
					hasValidValues = false;
					break;
				}
				if (("APP_URL".equals(parameter)) && (getComponentValue(parameter, component).isEmpty()))
				{
					hasValidValues = false;
					break;
				}
			}
		}
		return hasValidValues;
	}

	/**
	 * Starts with the placeholder entry, then adds, in key order, the names of stored profiles
	 * whose database type is one of the five supported here. Choosing an entry fires both the
	 * action listener, which fills the fields, and itemStateChanged.
	 */
	protected void createProfileList()
	{
		this.cbProfileList = new JComboBox();
		this.cbProfileList.addItem(SELECT_PROFILE);
		if (this.connectionProfiles != null)
		{
			for (int i = 0; i < this.connectionProfiles.size(); i++)
			{
				// Relies on the keys being "0" up to size minus one.
				ConnectionProfile profile = this.connectionProfiles.get(Integer.toString(i));
				if (("ORACLE".equals(profile.getDbType())) || ("MICROSOFT_SQL_SERVER".equals(profile.getDbType())) || ("DB2_ADAPTER".equals(profile.getDbType())) || ("DB2_AS400_ADAPTER"
						.equals(profile.getDbType())) || ("FILE_ARCHIVE_SERVICE".equals(profile.getDbType()))) {
					this.cbProfileList.addItem(profile.getName());
				}
			}
		}
		this.cbProfileList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MetadataImportConnectionPanel.this.setProfileValues();
			}
		});
		this.cbProfileList.addItemListener(this);
	}

	/**
	 * Returns the first non-ILM parameter naming SOURCE_DB_TYPE, or null when there is none; the
	 * type combo is registered under this name.
	 */
	private String getSourceDBTypeParameter()
	{
		for (String parameter : parameters)
			if ((parameter.contains("SOURCE_DB_TYPE")) && (!parameter.contains("ILM")))
				return parameter;
		return null;
	}

	private JComponent getComponent(String parameter)
	{
		return this.components.get(parameter);
	}

	/**
	 * Narrows dbTypes to the five supported databases and builds the display names and dbMap from
	 * that list. It then reuses a combo already registered under the type parameter, or creates
	 * and registers a new one.
	 */
	private void createDBList()
	{
		this.dbTypes = AMDBKnowledgeBase.getAllDatabaseTypes();
		List<AMDatabaseType> lstDbTypes = new ArrayList<AMDatabaseType> ();
		for (int i = 0; i < this.dbTypes.length; i++) {
			if ((("ORACLE".equals(this.dbTypes[i].getDatabaseName())) ||
					("MICROSOFT_SQL_SERVER".equals(this.dbTypes[i].getDatabaseName())) || 
					("DB2_ADAPTER".equals(this.dbTypes[i].getDatabaseName())) || 
					("DB2_AS400_ADAPTER".equals(this.dbTypes[i].getDatabaseName())) || 
					("FILE_ARCHIVE_SERVICE".equals(this.dbTypes[i].getDatabaseName())))) {
				lstDbTypes.add(this.dbTypes[i]);
			}
		}
		String[] dbTypeNames = new String[lstDbTypes.size()];
		this.dbTypes = new AMDatabaseType[lstDbTypes.size()];
		for (int i = 0; i < lstDbTypes.size(); i++) {
			dbTypeNames[i] = lstDbTypes.get(i).getDatabaseDisplayText();
			this.dbTypes[i] = lstDbTypes.get(i);
		}
		// Runs after dbTypes is narrowed, so dbMap holds exactly the types the combo can show.
		getDB();
		this.cbDbTypeList = ((JComboBox)getComponent(getSourceDBTypeParameter()));
		if (this.cbDbTypeList == null)
		{
			this.cbDbTypeList = new JComboBox(dbTypeNames);
			this.cbDbTypeList.addItemListener(this);
			this.components.put(getSourceDBTypeParameter(), this.cbDbTypeList);
		}
	}

	/**
	 * Fills the form from the profile named by the selection. The placeholder or an unknown name
	 * matches no profile and changes nothing.
	 */
	private void setProfileValues()
	{
		String profileName = (String)this.cbProfileList.getSelectedItem();

		populateValues(getExistingProfile(profileName));
	}

	/**
	 * Searches the stored profiles by exact name and returns the first match, or null when none
	 * match or no profiles were loaded. pageChange also uses it to detect name clashes.
	 */
	private ConnectionProfile getExistingProfile(String profileName)
	{
		if (this.connectionProfiles != null)
		{
			for (int i = 0; i < this.connectionProfiles.size(); i++)
			{
				ConnectionProfile profile = this.connectionProfiles.get(Integer.toString(i));
				if (profile.getName().equals(profileName))
					return profile;
			}
		}
		return null;
	}

	/**
	 * Remembers the profile's params for change detection and selects its database type, which
	 * runs itemStateChanged for field visibility. It then clears every non-ILM source field and
	 * writes host, port, SID, user, password and connection string.
	 */
	private void populateValues(ConnectionProfile profile)
	{
		if (profile != null)
		{
			this.origParams = profile.getParams();
			this.cbProfileList.setSelectedItem(profile.getName());
			AMDatabaseType dbType = AMDBKnowledgeBase.getDatabaseType(this.origParams.getType(),this.origParams.getRelease(), this.origParams.getDriverType());
			this.cbDbTypeList.setSelectedItem(dbType.getDatabaseDisplayText());

			// The default port is written first and then replaced by the profile's own port.
			setDefaultPort();
			for (String parameter : parameters)
			{
				if ((parameter.contains("SOURCE")) && (!parameter.contains("ILM")))
					setParameterValue(parameter, "");
			}
			this.txtDbSID.setText(profile.getDbName());
			this.txtDbPort.setText(profile.getPort());
			this.txtDbHost.setText(profile.getHost());
			for (String parameter : parameters)
			{
				if (parameter.equals(ILMStringConstants.IDE_SOURCE_USER)) {
					setParameterValue(parameter, profile.getUser());
				}
				if (parameter.equals(ILMStringConstants.IDE_SOURCE_PWD)) {
					setParameterValue(parameter, profile.getPassword());
				}
				if (parameter.equals(ILMStringConstants.IDE_SOURCE_CONNECT_STRING)) {
					setParameterValue(parameter, profile.getConnectionString());
				}
			}
		}
	}

	/**
	 * Sets a control by parameter key. Unknown keys are ignored, password fields take the text
	 * branch, and a non-editable combo keeps its selection if the value is not among its items.
	 */
	public void setParameterValue(String parameter, String value)
	{
		JComponent component = this.components.get(parameter);
		if (component == null) {
			return;
		}
		if ((component instanceof JTextField))
			((JTextField)component).setText(value);
		else if ((component instanceof JComboBox)) {
			JComboBox cmbBox = (JComboBox)component;
			cmbBox.setSelectedItem(value);
		}
	}

	/**
	 * Writes the selected type's default port from dbMap into the port field. The combo used is
	 * the one registered under the type parameter, which is normally cbDbTypeList.
	 */
	private void setDefaultPort()
	{
		JComboBox cbDbTypeList = (JComboBox)getComponent(getSourceDBTypeParameter());
		String db = cbDbTypeList.getSelectedItem().toString();
		this.txtDbPort.setText(((String)this.dbMap.get(db).get( "port")));
	}

	/**
	 * Rebuilds dbMap from the current dbTypes, keyed by display text; if two types share a display
	 * text, the later one wins.
	 */
	protected void getDB() {
		this.dbMap = new HashMap<String, Map<String, String>>();
		for (int i = 0; i < this.dbTypes.length; i++) {
			Map<String, String> dbDetailMap = new HashMap<String, String>();
			dbDetailMap.put(DB_NAME_KEY, this.dbTypes[i].getDatabaseName());
			dbDetailMap.put(DB_PORT_KEY, Integer.toString(this.dbTypes[i].getDatabaseDefaultPortNumber()));
			dbDetailMap.put( "versions", this.dbTypes[i].getDatabaseRelease());
			this.dbMap.put(this.dbTypes[i].getDatabaseDisplayText(), dbDetailMap);
		}
	}

	/**
	 * Returns the map object shared with the wizard itself.
	 */
	public Map<String, String> getParamValueMap()
	{
		return this.paramValueMap;
	}

	/**
	 * With changeBack false, the host label asks for a JDBC URL and the SID and port are cleared.
	 * With true, the host and SID labels are restored and the default port is refilled.
	 */
	void changeLabels(boolean changeBack) {
		if (!changeBack) {
			this.lblDbHost.setText(EdmResourceBundle.getMessage("jdbcURL") + ":");
			this.txtDbSID.setText("");
			this.txtDbPort.setText("");
		} else {
			this.lblDbHost.setText(EdmResourceBundle.getMessage("lblHost") + ":");
			this.lblDbSID.setText(EdmResourceBundle.getMessage("lblSid") + ":");
			setDefaultPort();
		}
	}

	/**
	 * Shows or hides fields for the selected type. While the placeholder profile is selected, it
	 * also clears host, SID, user and password and restores the default port. Swing fires this for
	 * both the deselected and the selected item, so it can run twice per change, and each run
	 * gives the same result.
	 */
	public void itemStateChanged(ItemEvent e) {
		String profileName = this.cbProfileList.getSelectedItem().toString();

		// File Archive Service: only the host field, relabelled as a JDBC URL, is used, and the
		// alternate schema box is offered.
		if (isFASSelected()) {
			changeLabels(false);
			this.lblDbSID.setVisible(false);
			this.txtDbSID.setVisible(false);
			this.lblDbPort.setVisible(false);
			this.txtDbPort.setVisible(false);
			this.chkAlternateSchema.setVisible(true);
		} else {
			changeLabels(true);
			this.lblDbSID.setVisible(true);
			this.txtDbSID.setVisible(true);
			this.lblDbPort.setVisible(true);
			this.txtDbPort.setVisible(true);
			this.chkAlternateSchema.setVisible(false);
			// Unticked when leaving the File Archive Service so that a hidden selection cannot
			// make validateFields record dbo as the owner.
			this.chkAlternateSchema.setSelected(false);
		}
		if (isSqlServerSelected()) {
			this.lblTableOwner.setVisible(true);
			this.txtTableOwner.setVisible(true);
		} else {
			this.lblTableOwner.setVisible(false);
			this.txtTableOwner.setVisible(false);
		}
		// The placeholder is selected, so values left by a previously loaded profile are cleared;
		// the connection string field is not cleared here.
		if (profileName.equals("-- Select Connection --")) {
			this.txtDbSID.setText("");
			this.txtDbHost.setText("");
			for (String parameter : parameters)
			{
				if ((parameter.contains("SOURCE_USER")) && (!parameter.contains("ILM"))) {
					setParameterValue(parameter, "");
				}
				if ((parameter.contains("SOURCE_PWD")) && (!parameter.contains("ILM"))) {
					setParameterValue(parameter, "");
				}
			}
			setDefaultPort();
		}
	}

	/**
	 * Matches the selected display text, ignoring case, against every SQL Server type found at
	 * class load, so any release counts.
	 */
	private boolean isSqlServerSelected() {
		String driverType = this.cbDbTypeList.getSelectedItem().toString();
		for (AMDatabaseType dbType : msSqlServerTypes) {
			if (driverType.equalsIgnoreCase(dbType.getDatabaseDisplayText())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact match against the display text of the single File Archive Service type resolved at
	 * class load.
	 */
	private boolean isFASSelected() {
		String driverType = this.cbDbTypeList.getSelectedItem().toString();
		if (driverType.equals(FAS_DBTYPE.getDatabaseDisplayText())) {
			return true;
		}
		return false;
	}
}
