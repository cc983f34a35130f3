/*
 * Modal login dialog that checks a username and password against the database through
 * User.validateLogin and accepts only the SYSADMIN, DEVELOPER and OPERATOR roles. The OK button
 * and Enter in either text field all call authenticate, while Cancel just disposes the dialog. A
 * successful login can save or clear the credentials in the home connection profile, loads
 * accessible objects, may reload the main frame, and then disposes the dialog. Because the dialog
 * is modal, the caller reads getValidUser after the constructor returns, and null means no
 * accepted login. authenticateJNLP checks credentials passed in directly, with no fields and no
 * saved credentials.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.ConnectionProfile;
import com.vallaza.metastudio.db.ProfileManager;
import com.vallaza.metastudio.gui.MetaActions;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.ChangeHome;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.am.User;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Connection;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

///
///   The Application Login Dialog
///
/// This is used for simple application security.
public class ApplicationLoginDlg
extends JDialog
implements ActionListener
{
    private static final long serialVersionUID = 1;

    private static final String WINDOW_TITLE     = "Enterprise Data Manager Login";
	
    private static final String COMMAND_OK       = "OK";
    private static final String COMMAND_CANCEL   = "Cancel";

    private static final int    WINDOW_WIDTH     = 350;
    private static final int    WINDOW_HEIGHT    = 180;
    /**
     * Column count for the password field only. The username field keeps the default width.
     */
    private static final int    FIELD_WIDTH      = 20;
    /**
     * Only ID_ILM is read in this class, by getVersion.
     */
    public static final int 	ID_ARCHIVE 	= 3;
    public static final int 	ID_ILM 		= 18;
    public static final int 	ID_SUBSET 	= 4;
    public static final int 	ID_SECURE 	= 20;
    
    /// The username and password fields
    private JTextField       txtUsername;
    private JPasswordField   txtPassword;

    private JCheckBox		 cbRemember;

    /// Is the user valid
    private Connection connection;
    /**
     * Stays null until a login with an accepted role succeeds. It is reset to null when the role
     * is rejected.
     */
    private User validUser;

    /**
     * Used only by reloadEDM.
     */
    private MetaMainFrame parentWindow;

    /// Constructor
    ///
    /// It is assumed that this frame will be used
    /// in a modal sense, which means user interaction
    /// is blocked on the parent window.
    public ApplicationLoginDlg(JFrame owner, Connection connection)
    {

        // The dialog is modal, so setVisible(true) at the end blocks until dispose is called. The
        // constructor therefore returns only after the dialog has closed.
        super(owner, WINDOW_TITLE, true);

        // The owner must be a MetaMainFrame, or this cast throws ClassCastException.
        this.parentWindow = (MetaMainFrame) owner;
        this.connection = connection;

        // Build the GUI.
        init();

        // Center window on screen.
        Toolkit theKit = super.getToolkit();
        Dimension screenSize = theKit.getScreenSize();
        setBounds(screenSize.width/4, screenSize.height/4,
                  screenSize.width/2, screenSize.height/2);
        // setSize overrides the size set by setBounds but keeps its origin. On a 1920×1080 screen
        // the dialog sits at (480,270) with a size of 350×180.
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);

        setVisible(true);
    }

    /**
     * Builds no fields and sets no connection. Only authenticateJNLP, getValidUser and reloadEDM
     * can be used on an instance made this way.
     */
    public ApplicationLoginDlg(MetaMainFrame parentFrame) {
        parentWindow = parentFrame;
    }

    /// Generates the double panel interface
    private void init() {
        JLabel           lUsername;
        JLabel           lPassword;

        // Set up username panel.
        lUsername = new JLabel("Username:");
        txtUsername = new JTextField();

        // Set up password panel.
        lPassword = new JLabel("Password:");
        txtPassword = new JPasswordField(FIELD_WIDTH);
        txtPassword.setEchoChar('*');

        // Set up remember me
        cbRemember = new JCheckBox("Remember Me");

        // Add fields to control panel.
        JPanel controlPanel = new JPanel(new GridBagLayout());
        controlPanel.add(lUsername, GridBagFactory.getLabelConstraints());
        controlPanel.add(txtUsername, GridBagFactory.getTextConstraints());
        controlPanel.add(lPassword, GridBagFactory.getLabelConstraints());
        controlPanel.add(txtPassword, GridBagFactory.getTextConstraints());
        controlPanel.add(cbRemember, GridBagFactory.getLabelConstraints());

        // Set up command buttons.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(COMMAND_OK);
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(COMMAND_CANCEL);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // Add control panel to window.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(controlPanel, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Add Enter Key Override
        txtUsername.getInputMap().put(KeyStroke.getKeyStroke
        		   (KeyEvent.VK_ENTER, 0), "unenter");
        // Enter in the username field is rebound to authenticate instead of the text field's own
        // action, so pressing Enter anywhere submits the form.
        txtUsername.getActionMap().put("unenter", new AbstractAction(){

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
        		authenticate();
        	}
        });

        txtPassword.getInputMap().put(KeyStroke.getKeyStroke
    		   (KeyEvent.VK_ENTER, 0), "pwenter");
        // Same Enter binding for the password field.
        txtPassword.getActionMap().put("pwenter", new AbstractAction(){

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
        		authenticate();
        	}
        });

        txtUsername.requestFocusInWindow();

    }

    /// ActionListener Handler
    public void actionPerformed(ActionEvent actionEvent) {

        // Any command other than Cancel, meaning the OK button, goes to authenticate.
        if (actionEvent.getActionCommand().equals(COMMAND_CANCEL)) {
            dispose();
        } else {

            authenticate();

        }
    }

    private boolean validateFields() {
        // Only an exactly empty string is rejected here. The warning has a null parent, so it
        // shows independently of this dialog.
        if(txtUsername.getText().equals("")) {
            JOptionPane.showMessageDialog(null,
                    "The Username field cannot be empty or blank.",
                    "Sample Enterprise Data Manager",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if(String.valueOf(txtPassword.getPassword()).equals("")) {
            JOptionPane.showMessageDialog(null,
                    "The Password field cannot be empty or blank.",
                    "Sample Enterprise Data Manager",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    private void authenticate() {
        if (!validateFields())
            return;

        String user = txtUsername.getText();
        String passwd = new String(txtPassword.getPassword());

        // A null result means the credentials did not match, which is reported below.
        validUser = User.validateLogin(connection, user, passwd);

        if (validUser != null) {
            // SYSADMIN is compared ignoring case, but the other two roles are compared exactly.
            // For example, "sysadmin" passes and "developer" is rejected.
            if (!"SYSADMIN".equalsIgnoreCase(validUser.getRole())
                    && !"DEVELOPER".equals(validUser.getRole())
                    && !"OPERATOR".equals(validUser.getRole())	) {
                JOptionPane.showMessageDialog(this, "Selected User Role is neither the Developer nor Operator", "Sample Enterprise Data Manager",
                		JOptionPane.ERROR_MESSAGE);
                validUser = null;
                return;
            }

            // Remember the credentials only if requested
            if (cbRemember.isSelected()){
            	setUserParameters(user, passwd);
            }
            else{
            	// Leaving the box unchecked writes nulls, which clears any previously saved
            	// credentials.
            	setUserParameters(null, null);
            }
            // Secure Models
            User.loadAccessibleObjects();
            // reload EDM based on login
            if (MetaActions.CHANGE_LOGIN_INVOKED)
            	reloadEDM();

            // Disposing ends the modal wait in the constructor. A failed attempt leaves the dialog
            // open for another try.
            dispose();
        }
        else
            JOptionPane.showMessageDialog(this, "Invalid username or password.", "Sample Enterprise Data Manager",
                    JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Unlike authenticate, this skips field validation, always clears saved credentials, and never
     * calls reloadEDM.
     */
    public void authenticateJNLP(Connection connection, String userName, String password) {

        String user = userName;
        // A null password throws NullPointerException here.
        String passwd = new String(password);
        MetaLogging.info("In authenticateJNLP USER"+user);
        validUser = User.validateLogin(connection, user, passwd);
        MetaLogging.info("In authenticateJNLP---validUser"+validUser);

        if (validUser != null) {
            MetaLogging.info("In authenticateJNLP---validUser.getRole()"+validUser.getRole());
            MetaLogging.info("In authenticateJNLP---User.VIEWER_ROLE)OPERATOR");
            // All three role names are compared exactly on this path.
            if (!"SYSADMIN".equals(validUser.getRole()) 
            		&& !"DEVELOPER".equals(validUser.getRole())
            		&& !"OPERATOR".equals(validUser.getRole())) {
                JOptionPane.showMessageDialog(this, "Selected User Role is neither the Developer nor Operator", "Sample Enterprise Data Manager",
                		JOptionPane.ERROR_MESSAGE);
                validUser = null;
                return;
            }

            setUserParameters(null, null);

            // Secure Models
            User.loadAccessibleObjects();

            dispose();
        }
        else
            JOptionPane.showMessageDialog(this, "Invalid username or password.", "Sample Enterprise Data Manager",
                    JOptionPane.ERROR_MESSAGE);

    }

	/**
	 * Writes the given pair into the home profile's parameters. Passing nulls clears them.
	 */
	private void setUserParameters(String user, String passwd) {
		// If the home profile or its params are missing, nothing is stored or cleared.
		ConnectionProfile homeProfile = ProfileManager.getProfileManager().
				getConnectionProfile(ConnectionProfile.HOME_PROFILE);

		ConnectionParams homeParams = homeProfile == null ?
				null : homeProfile.getParams();

		if (homeParams != null){
			homeParams.setAppUserName(user);
			homeParams.setAppPasswd(passwd);
		}
	}


    public User getValidUser() {
        return validUser;
    }
    
    // get version 
	public static String getVersion() throws Exception {
			// Returns ID_ILM as text, which is "18".
			return ""+ID_ILM;
	}

	/**
	 * Requires a non-null parentWindow. It builds a ChangeHome for the logged-in user, then
	 * refreshes the role-based menus.
	 */
	public void reloadEDM() {
		// ChangeHome
		new ChangeHome(parentWindow.getActions(), parentWindow, validUser);
		parentWindow.getMetaMenuBar().setRoleBasedMenuForSecGrps();
	}

}
