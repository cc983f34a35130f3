/*
 * Collects a name, description and platform for a new MetaApi under a MetaApiType. initialize
 * builds the form once: it loads platform names and their ids from the database into platFormsMap
 * to fill the combo box, and it attaches a listener that changes the dialog button state as the
 * name field becomes empty or filled. On command 8 pageChange validates the name and calls
 * wizardMgr.finishAction. createObject then builds the MetaApi from the trimmed field text and the
 * id mapped to the selected platform.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.arc.MetaApiType;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * API Wizard Panel. Used to supply a name, description and platform for a new
 * API
 */
public class MetaApiPanel extends AbstractWizardPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Held as a ModelObject but cast to MetaApiType when sibling names are checked; when it is
	 * null the duplicate check is skipped.
	 */
	protected ModelObject parentObj;

	/** Grid Bag Constraints */
	private final static GridBagConstraints cLabel = GridBagFactory
			.getLabelConstraints();
	private final static GridBagConstraints cText = GridBagFactory
			.getTextConstraints();
	private final static GridBagConstraints cFull = GridBagFactory
			.getFullConstraints();

	private int maxLabelLength = 50;
	private int maxDescriptionLength = 240;

	private JTextField tpackageName;
	private JTextField tpackageDesc;
	private JComboBox cmbPlatForm;
	/**
	 * Maps platform name to id; its key set fills cmbPlatForm, and getPlatFormId maps the chosen
	 * name back to its id.
	 */
	private HashMap<String, Integer> platFormsMap;

	private MandatoryTextField labelListener;

	/**
	 * Creates the panel for the given API type
	 */
	public MetaApiPanel(IWizardMgr wizardMgr, MetaApiType parentObj) {
		this.wizardMgr = wizardMgr;
		this.parentObj = parentObj;
	}

	/**
	 * Initializes the panel
	 */
	public void initialize() {
		if (bInitialized) {
			return;
		}

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridBagLayout());

		JLabel lName = new JLabel("Name");
		controlPanel.add(lName, cLabel);
		tpackageName = new JTextField();
		controlPanel.add(tpackageName, cText);

		JLabel lDescription = new JLabel("Description");
		controlPanel.add(lDescription, cLabel);
		tpackageDesc = new JTextField();
		controlPanel.add(tpackageDesc, cText);
		
		JLabel lPlatformName = new JLabel("Platform");
		controlPanel.add(lPlatformName, cLabel);
		
		//create Platform combo box
		try {
			// On any exception the message is printed and platFormsMap stays null, so no combo box
			// is created.
			platFormsMap = EntityObjectsSQL.loadPlatForms();
		} catch(Exception e) {
			System.out.println("Error obtaining platforms:" + e.getMessage());
		}
		List<Object> platforms = null;
		
		if(platFormsMap != null) {
			// HashMap key order is unspecified, so the platforms are listed in no particular
			// order.
			platforms = new ArrayList(platFormsMap.keySet());
			cmbPlatForm = new JComboBox(platforms.toArray());
			// For a non-editable combo box, selecting an item that is absent from the list leaves
			// the first item selected.
			cmbPlatForm.setSelectedItem("ANY");
		}

		controlPanel.add(cmbPlatForm, cText);

		setLayout(new BorderLayout());
		add(controlPanel, BorderLayout.NORTH);

		labelListener = new MandatoryTextField(tpackageName);
		tpackageName.getDocument().addDocumentListener(labelListener);

		// The name document gets a validation filter built from maxLabelLength (50), and the
		// description gets one built from maxDescriptionLength (240).
		AbstractDocument labelDocument = ComponentsUtils
				.createAbstractDocument(tpackageName);
		labelDocument.setDocumentFilter(new DocumentValidationFilter(
				maxLabelLength));

		AbstractDocument descDocument = ComponentsUtils
				.createAbstractDocument(tpackageDesc);
		descDocument.setDocumentFilter(new DocumentValidationFilter(
				maxDescriptionLength));

		

	}


	private boolean labelCheck() {
		/*
		 * Make sure an non-blank/null name was given if name field is null or
		 * blank alert user
		 */
		String labelText = getApiName();
		// getApiName trims the text, so a name made only of spaces is rejected here as well.
		if (labelText.length() == 0) {
			JOptionPane
					.showMessageDialog(wizardDlg,
							"The API name can not be empty or blank.",
							"Informatica Enterprise Data Manager",
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Duplicates are checked only against the APIs already under the parent type, through
		// MetaUtil.checkName with the dialog as owner.
		if (parentObj != null) {
			List<MetaApi> siblings = ((MetaApiType) parentObj).getApis();
			if (!MetaUtil.checkName(labelText, siblings,
					"ApiName", wizardDlg)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validate the API name and finish the wizard
	 */
	public boolean pageChange(int command, int direction, int curPageNumber,
			int totalPages) {

		if (command == 8) {
			if (!labelCheck()) {
				// Focus goes back to the name field, and returning false keeps the wizard on this
				// page.
				tpackageName.requestFocusInWindow();
				return false;
			}
			wizardMgr.finishAction(curPageNumber);
		}

		return true;
	}

	/**
	 * Creates a new ChangeableObject from the user input
	 */
	public ChangeableObject createObject(ModelObject parentObj)
			throws MetaException {
		// The platform id and the platform name are both taken from the same selected combo item.
		MetaApi api = new MetaApi((MetaApiType) parentObj, getApiName(),
				getApiDesc(), getPlatFormId(cmbPlatForm.getSelectedItem()),cmbPlatForm.getSelectedItem().toString());
		return api;
	}
		
	private int getPlatFormId(Object platformname) {
		// The item must be a key of platFormsMap: a missing key yields null, and unboxing it to
		// int throws NullPointerException.
		return platFormsMap.get(platformname);		
	}

	/**
	 * A class to insure that mandatory fields are populated.
	 */
	protected class MandatoryTextField implements DocumentListener {
		JTextField textField;

		public MandatoryTextField(JTextField textField) {
			this.textField = textField;
		}

		/**
		 * Attribute changes do not alter the text, so nothing is checked.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		/**
		 * An insert can only make the text non-empty, so only the filled state is checked; a
		 * removal can only empty it, so there only the empty state is checked.
		 */
		public void insertUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(false, true);
		}

		public void removeUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(true, false);
		}

		public void switchButtonsOnTextLength(boolean checkEmpty,
				boolean checkFilled) {
			// Trimming makes whitespace-only text count as empty, and the dialog state is switched
			// only on these two transitions.
			if (checkEmpty && textField.getText().trim().length() == 0) {
				wizardDlg.setStateCallback(17);
			} else if (checkFilled && textField.getText().trim().length() > 0) {
				wizardDlg.setStateCallback(21);
			}
		}
	}

	/**
	 * A class to insure that mandatory fields are populated.
	 */
	protected class MandatoryTextArea implements DocumentListener {
		JTextArea textArea;

		public MandatoryTextArea(JTextArea textArea) {
			this.textArea = textArea;
		}

		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(false, true);
		}

		public void removeUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(true, false);
		}

		public void switchButtonsOnTextLength(boolean checkEmpty,
				boolean checkFilled) {
			// Applies the same rule as MandatoryTextField, but to a text area.
			if (checkEmpty && textArea.getText().trim().length() == 0) {
				wizardDlg.setStateCallback(17);
			} else if (checkFilled && textArea.getText().trim().length() > 0) {
				wizardDlg.setStateCallback(21);
			}
		}
	}

	/* Getters */

	public String getApiName() {
		return tpackageName.getText().trim();
	}

	public String getApiDesc() {
		// Returns the trimmed description, which is an empty string when nothing was typed.
		if (tpackageDesc.getText() != null) {
			return tpackageDesc.getText().trim();
		}
		return null;
	}

}
