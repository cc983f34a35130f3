/*
 * Wizard page that collects a name and description for a new partition dimension and turns them
 * into a Dimension under a PartitionDimensionProduct. initialize builds the two text fields, caps
 * their lengths with document filters and hooks a listener on the name field that calls
 * wizardDlg.setStateCallback as text is typed or deleted. pageChange validates the trimmed name
 * when the command is 8, checking that it is not empty and that no sibling dimension already uses
 * it, and only then calls wizardMgr.finishAction. initialize must run before the getters,
 * pageChange or createObject, because the fields are created there.
 */
package com.vallaza.metastudio.gui.wizard.panel.partition;

import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.AbstractWizardPanel;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PartitionDimensionPanel extends AbstractWizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Parent product whose dimensions are the siblings for the uniqueness check; when null that
	 * check is skipped and only the empty-name test applies.
	 */
	protected ModelObject parentObj;

	/**
	 * Created once and shared by every instance; GridBagLayout copies the constraints on each add,
	 * so reusing them across rows is harmless.
	 */
	private static final GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
	private static final GridBagConstraints cText = GridBagFactory.getTextConstraints();
	private static final GridBagConstraints cFull = GridBagFactory.getFullConstraints();

	/**
	 * Passed to the DocumentValidationFilter on the name field; the description field gets
	 * maxDescriptionLength.
	 */
	private int maxLabelLength = 50;
	private int maxDescriptionLength = 240;

	private JTextField tDimensionName;
	private JTextField tDimensionDesc;

	private PartitionDimensionPanel.MandatoryTextField labelListener;
	private PartitionDimensionPanel.MandatoryComboBox cmbBoxListener;

	public PartitionDimensionPanel(IWizardMgr wizardMgr, PartitionDimensionProduct parentObj) {
		this.wizardMgr = wizardMgr;
		this.parentObj = parentObj;
	}

	public void initialize() {
		// Builds the components only while bInitialized is false, so repeated calls do not add a
		// second set of fields.
		if (!bInitialized) {
			JPanel controlPanel = new JPanel();
			controlPanel.setLayout(new GridBagLayout());
			JLabel lName = new JLabel("Dimension Name");
			controlPanel.add(lName, cLabel);
			tDimensionName = new JTextField();
			controlPanel.add(tDimensionName, cText);
			JLabel lDescription = new JLabel("Description");
			controlPanel.add(lDescription, cLabel);
			tDimensionDesc = new JTextField();
			controlPanel.add(tDimensionDesc, cText);

			setLayout(new BorderLayout());
			// Placing the grid at North keeps it at its preferred height instead of stretching it
			// over the page.
			add(controlPanel, "North");

			// Add listener to name field to enable or disable Next button as
			// needed
			labelListener = new MandatoryTextField(tDimensionName);
			tDimensionName.getDocument().addDocumentListener(labelListener);

			ComponentsUtils.createAbstractDocument(tDimensionName)
					.setDocumentFilter(new DocumentValidationFilter(maxLabelLength));
			ComponentsUtils.createAbstractDocument(tDimensionDesc)
					.setDocumentFilter(new DocumentValidationFilter(maxDescriptionLength));

		}
	}

	/**
	 * Uses the trimmed name, so input of only spaces, such as "   ", becomes "" and fails the
	 * empty test. A false result from MetaUtil.checkName against the parent's dimensions also
	 * rejects the name.
	 */
	private boolean labelCheck() {
		String labelText = getDimensionName();
		if (labelText.length() == 0) {
			JOptionPane.showMessageDialog(wizardDlg, "The Dimension name can not be empty or blank.",
					"Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Check name against sibling dimension names
		if (parentObj != null) {
			@SuppressWarnings("unchecked")
			List<Dimension> siblings = ((PartitionDimensionProduct) parentObj).getDimensions();
			if (!MetaUtil.checkName(labelText, siblings, "DimensionName", wizardDlg)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * When user clicks buttons, validate values entered and ensure name is
	 * unique.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {

		// Only command 8 is validated; every other command returns true without checks. On a bad
		// name, focus goes back to the name field and the page change is refused.
		if (command == 8) {
			if (!labelCheck()) {
				tDimensionName.requestFocusInWindow();
				return false;
			}
			wizardMgr.finishAction(curPageNumber);
		}

		return true;
	}

	public ChangeableObject createObject(ModelObject parentObj) throws MetaException {

		// The Dimension gets the trimmed name and description and an empty string as its last
		// argument.
		Dimension dimension = new Dimension((PartitionDimensionProduct) parentObj, getDimensionName(),
				getDimensionDesc(), "");
		return dimension;
	}

	/**
	 * Insertions can only fill the field and removals can only empty it, so each event checks just
	 * one direction. Example: deleting the last character of "a" leaves trimmed length 0 and sends
	 * 17; typing a single space into an empty field also leaves trimmed length 0, so nothing is
	 * sent.
	 */
	protected class MandatoryTextField implements DocumentListener {
		JTextField textField;

		public MandatoryTextField(JTextField textField) {
			this.textField = textField;
		}

		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(false, true);
		}

		public void removeUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(true, false);
		}

		public void switchButtonsOnTextLength(boolean checkEmpty, boolean checkFilled) {
			if (checkEmpty && textField.getText().trim().length() == 0)
				// handle empty name field
				wizardDlg.setStateCallback(17);
			else if (checkFilled && textField.getText().trim().length() > 0) {
				wizardDlg.setStateCallback(21);
			}
		}
	}

	protected class MandatoryComboBox implements DocumentListener {
		JComboBox comboBox;

		public MandatoryComboBox(JComboBox comboBox) {
			this.comboBox = comboBox;
		}

		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(false, true);
		}

		public void removeUpdate(DocumentEvent e) {
			switchButtonsOnTextLength(true, false);
		}

		public void switchButtonsOnTextLength(boolean checkEmpty, boolean checkFilled) {
			if (checkEmpty && comboBox.getSelectedItem().toString() != null)
				wizardDlg.setStateCallback(17);
			else if (checkFilled && comboBox.getSelectedItem().toString() != null) {
				wizardDlg.setStateCallback(21);
			}
		}
	}

	/**
	 * Trimmed, so surrounding spaces never reach the duplicate check or the new Dimension.
	 */
	public String getDimensionName() {
		return tDimensionName.getText().trim();
	}

	public String getDimensionDesc() {
		if (tDimensionDesc.getText() != null)
			return tDimensionDesc.getText().trim();
		else
			return null;
	}

}
