/*
 * Lets the user edit profiling parameters for primary key and relationship discovery, then writes
 * them back into the wizard's parameter map. The dialog is modal and shown at the end of
 * construction, so the constructor returns only after a successful Save or Cancel. Each editable
 * control is registered in the components map under its parameter name. The panel builders fill
 * text fields from paramValueMap, and validateAndSetValues walks the map to turn each control into
 * a string. actionPerformed serves every button: it keeps two pairs of ungrouped radio buttons
 * exclusive, closes on Cancel, and on Save either hands the map to the wizard or reports missing
 * values.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.MetadataImportWizard;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This dialog is used for Advanced IDE(Integrated Data Exploration) options
 * 
 */
public class IDEAdvancedOptionsDlg extends JDialog
	implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Instance of MetadataImportWizard
	 */
	private MetadataImportWizard wizard;
	/** Stores the name and instances of components in the Dialog */
	private Map<String, JComponent> components = new HashMap<String, JComponent>();
	/** Stores the Parameter Name and Parameter Value used in the Dialog */
	private Map<String,String> paramValueMap;
	/** GridBagContraint for Label Components */
	private static final GridBagConstraints LABEL = GridBagFactory.getLabelConstraints();
	/** GridBagContraint for Text Components */
	private static final GridBagConstraints TEXT = GridBagFactory.getTextConstraints();
	/** GridBagContraint for Full panel Components */
	private static final GridBagConstraints FULL = GridBagFactory.getFullConstraints();
	/** Radio Button for minimum percentage */
	private JRadioButton minPercent;
	/** Radio Button for maximum violation rows */
	private JRadioButton maxViolationRows;
	/** Radio Button for case sensitive */
	private JRadioButton sensitive;
	/** Radio Button for insensitive */
	private JRadioButton insensitive;
	/** Save Button */
	private JButton btnSave;
	/** Cancel Button */
	private JButton btnCancel;

	/**
	 * This is the Constructor method for this class.
	 * @param wizard - The parent import wizard
	 * @param owner - Dialog which opened the Advanced Options Dialog
	 */
	public IDEAdvancedOptionsDlg (MetadataImportWizard wizard, JDialog owner)
	{
		// The owner is the calling dialog and the title is the wizard frame's title. Passing true
		// makes the dialog modal, which is why initialize's setVisible blocks.
		super(owner, wizard.getParentFrame().getTitle(), true);
		this.wizard = wizard;
		// Whatever map the wizard returns here is filled by validateAndSetValues and then passed
		// back through setParamValueMap on Save.
		this.paramValueMap = wizard.getParamValueMap();

		// initialize ends with setVisible(true), so this call returns only once the dialog is
		// disposed.
		initialize();
	}

	/**
	 * This method will initialize and place all the components in the panel
	 */
	private void initialize()
	{
		setSize(new Dimension(650 , 475));
		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		// Each section appears only when its profiling type is chosen in the wizard. If neither
		// type is chosen, components stays empty, so validateAndSetValues returns true and Save
		// always succeeds.
		if(wizard.getProfilingTypes().contains(ILMProfilingType.PRIMARYKEY_DISCOVERY))
		{
			JPanel panel = createPrimaryKeyParamsPanel();
			// FULL, LABEL and TEXT are shared static constraints. GridBagLayout copies constraints
			// when a component is added, so reusing them across panels does not link the
			// components.
			contentPanel.add(panel, FULL);
		}

		if(wizard.getProfilingTypes().contains(ILMProfilingType.RELATIONSHIP_DISCOVERY))
		{
			JPanel panel = createForeignKeyParamsPanel();
			contentPanel.add(panel, FULL);
		}

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
				EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.title")));
		// PAGE_START keeps the sections at the top instead of stretching them over the centre
		// area.
		panel.add(contentPanel, BorderLayout.PAGE_START);
		container.add(panel, BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridBagLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnSave = new JButton(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.btnSave"));
		btnSave.addActionListener(this);
		btnCancel = new JButton(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.btnCancel"));
		btnCancel.addActionListener(this);
		innerPanel.add(btnSave);
		innerPanel.add(btnCancel);
		// The empty label fills the first cell, so the Save/Cancel row goes in the second cell
		// using the text constraints.
		buttonsPanel.add(new JLabel(), LABEL);
		buttonsPanel.add(innerPanel, TEXT);
		container.add(buttonsPanel, BorderLayout.PAGE_END);

		// Placed before setVisible because, with the dialog modal, nothing after setVisible runs
		// until the dialog is closed.
		setLocationRelativeTo( getOwner() );
		this.setVisible(true);
	}

	/**
	 * Creates Panel for Primary key Parameters
	 * @return paramsPanel - This Panel contains primary key parameters
	 */
	private JPanel createPrimaryKeyParamsPanel()
	{
		JPanel paramsPanel = new JPanel();
		paramsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
				EdmResourceBundle.getMessage("MetadataImportMiscParamsPanel.pkeyHeader")));
		paramsPanel.setLayout(new GridBagLayout());

		paramsPanel.add(new JLabel(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.maxKeycolumns")
				+ ":"), LABEL);
		// A key missing from paramValueMap gives an empty field, and Save then fails until the
		// user fills it in.
		JTextField txtFld = new JTextField(paramValueMap.get(ILMStringConstants.IDE_MAX_KEY_COLUMNS));
		components.put(ILMStringConstants.IDE_MAX_KEY_COLUMNS, txtFld);
		paramsPanel.add(txtFld, TEXT);

		paramsPanel.add(new JLabel(	EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.maxRows")
				+ ":"), LABEL);
		txtFld = new JTextField(paramValueMap.get(ILMStringConstants.IDE_MAXIMUM_ROWS));
		components.put(ILMStringConstants.IDE_MAXIMUM_ROWS, txtFld);
		paramsPanel.add(txtFld, TEXT);

		paramsPanel.add(new JLabel(	EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.conformanceCriteria")
				+ ":"), LABEL);
		JPanel conformancePanel = new JPanel();
		conformancePanel.setLayout(new GridBagLayout());
		minPercent = new JRadioButton(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.minPercent"));
		// minPercent and maxViolationRows share no ButtonGroup, so actionPerformed clears the
		// other one on each click. Neither button is put in components, so the choice itself is
		// not written to paramValueMap. Both text fields are written and validated whichever
		// button is selected.
		minPercent.setSelected(true);
		conformancePanel.add(minPercent, LABEL);
		minPercent.addActionListener(this);
		txtFld = new JTextField(paramValueMap.get(ILMStringConstants.IDE_MIN_CONFIDENCE_PERCENT));
		components.put(ILMStringConstants.IDE_MIN_CONFIDENCE_PERCENT, txtFld);
		conformancePanel.add(txtFld, TEXT);
		maxViolationRows = new JRadioButton(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.maxViolationRows"));
		conformancePanel.add(maxViolationRows, LABEL);
		maxViolationRows.addActionListener(this);
		// This key is a literal string rather than an ILMStringConstants entry. Reading and
		// writing use the same literal, so the value round-trips.
		txtFld = new JTextField(paramValueMap.get("IDE_MAX_VIOLATION_ROWS"));
		components.put("IDE_MAX_VIOLATION_ROWS", txtFld);
		conformancePanel.add(txtFld, TEXT);
		paramsPanel.add(conformancePanel, TEXT);

		return paramsPanel;
	}

	/**
	 * Creates panel for Foreign Key Parameters
	 * @return paramsPanel - This Panel contains foreign key parameters
	 */
	private JPanel createForeignKeyParamsPanel()
	{
		JPanel paramsPanel = new JPanel();
		paramsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
				EdmResourceBundle.getMessage("MetadataImportMiscParamsPanel.fkeyHeader")));
		paramsPanel.setLayout(new GridBagLayout());

		paramsPanel.add(new JLabel(
				EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.dataTypesUsedInComparison")
				+ ":"), LABEL);
		JPanel datatypesPanel = new JPanel();
		datatypesPanel.setLayout(new GridBagLayout());
		JRadioButton inferredTypes = new JRadioButton(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.inferredDatatypes"));
		inferredTypes.setSelected(false);
		inferredTypes.addActionListener(this);
		// This pair is in a ButtonGroup, so one is selected and each is written as "true" or
		// "false" under its own key. By default the inferred key gets "false" and the doc-type key
		// gets "true".
		components.put(ILMStringConstants.IDE_INFERRED_DATATYPE, inferredTypes);
		datatypesPanel.add(inferredTypes, LABEL);

		JRadioButton metadata = new JRadioButton(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.metadata"));
		metadata.setSelected(true);
		metadata.addActionListener(this);
		components.put(ILMStringConstants.IDE_KEY_DOC_TYPE, metadata);
		ButtonGroup datatypeGroup = new ButtonGroup();
		datatypeGroup.add(inferredTypes);
		datatypeGroup.add(metadata);
		datatypesPanel.add(metadata, TEXT);
		paramsPanel.add(datatypesPanel, TEXT);

		paramsPanel.add(new JLabel(	EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.comparisonCaseSensitivity")
				+ ":"), LABEL);
		JPanel caseSensitivityPanel = new JPanel();
		caseSensitivityPanel.setLayout(new GridBagLayout());
		sensitive = new JRadioButton(
				EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.caseSensitive"));
		sensitive.setSelected(false);
		sensitive.addActionListener(this);
		// Only sensitive is registered, so the case choice reaches paramValueMap as
		// IDE_CASE_SENSITIVE "true" or "false". The insensitive button is how the user switches it
		// off.
		components.put(ILMStringConstants.IDE_CASE_SENSITIVE, sensitive);
		caseSensitivityPanel.add(sensitive, LABEL);

		insensitive = new JRadioButton(
				EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.nonCaseSensitive"));
		insensitive.setSelected(true);
		insensitive.addActionListener(this);
		caseSensitivityPanel.add(insensitive, TEXT);
		paramsPanel.add(caseSensitivityPanel, TEXT);

		paramsPanel.add(new JLabel(	EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.trimSpaces")
				+ ":"), LABEL);
		// The box always starts on its first item, "None", rather than on the value held in
		// paramValueMap.
		JComboBox trimBox = createTrimTypes();
		components.put(ILMStringConstants.IDE_TRIM_VALUE, trimBox);
		paramsPanel.add(trimBox, TEXT);

		paramsPanel.add(new JLabel(	EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.maxFKeysReturned")
				+ ":"), LABEL);
		JTextField txtFld = new JTextField(paramValueMap.get(ILMStringConstants.IDE_MAX_KEYS_RETURNED));
		components.put(ILMStringConstants.IDE_MAX_KEYS_RETURNED, txtFld);
		paramsPanel.add(txtFld, TEXT);

		paramsPanel.add(new JLabel(	EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.minConfPercent")
				+ ":"), LABEL);
		txtFld = new JTextField(paramValueMap.get(ILMStringConstants.IDE_MIN_CONF_PERCENT));
		components.put(ILMStringConstants.IDE_MIN_CONF_PERCENT, txtFld);
		paramsPanel.add(txtFld, TEXT);

		// Starts unchecked each time the dialog opens and is written as "true" or "false".
		JCheckBox regenSign = new JCheckBox(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.regenSignatures"));
		components.put(ILMStringConstants.IDE_REGEN_SIGNATURES, regenSign);
		paramsPanel.add(regenSign, FULL);

		return paramsPanel;
	}

	/**
	 * Creates Trim type ComboBox
	 * @return cmbBox - Trim JCombobox
	 */
	private JComboBox createTrimTypes()
	{
		// Items are TrimType objects, so the box shows localized text while validateAndSetValues
		// stores the plain type name.
		JComboBox cmbBox = new JComboBox();
		cmbBox.addItem(new TrimType("None"));
		cmbBox.addItem(new TrimType("Both"));
		cmbBox.addItem(new TrimType("Leading"));
		cmbBox.addItem(new TrimType("Trailing"));

		return cmbBox;
	}

	/**
	 * This class is used to display ComboBox trim values
	 *
	 */
	private class TrimType
	{
		private String type;

		public TrimType(String type)
		{
			this.type = type;
		}

		public String getType()
		{
			return type;
		}

		@Override
		public String toString()
		{
			// Display text is looked up by "IDEAdvancedOptionsDlg." plus the type, e.g.
			// "IDEAdvancedOptionsDlg.Leading", while getType returns "Leading" for storage.
			return EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg."+type);
		}
	}

	/**
	 * This method sets the profiler parameter values from the dialog components
	 * @return true if no text field or combo box value is empty,
	 *         otherwise false.
	 */
	private boolean validateAndSetValues()
	{
		// Every registered component is written to paramValueMap even after an empty value is
		// found, so a failed Save still leaves the edits in the map. The result only reports
		// whether all text fields and combo selections were non-empty.
		boolean returnValue = true;

		for(Map.Entry<String, JComponent> entry : components.entrySet())
		{
			String value = "";
			JComponent component = entry.getValue();
			if(component instanceof JTextField)
			{
				value = ((JTextField)component).getText();
				if(value == null || value.isEmpty())
					returnValue = false;
			}
			else if(component instanceof JComboBox)
			{
				Object selObj = ((JComboBox)component).getSelectedItem();
				// Items from createTrimTypes are TrimType, so a name such as "Both" is stored. Any
				// other item would be stored by its string form.
				if(selObj instanceof TrimType)
					value = ((TrimType)selObj).getType();
				else
					value = String.valueOf(((JComboBox)component).getSelectedItem());

				if(value == null || value.isEmpty())
					returnValue = false;
			}
			else if(component instanceof JCheckBox || component instanceof JRadioButton)
			{
				// JCheckBox and JRadioButton both extend JToggleButton, so one cast covers both.
				boolean checked = ((JToggleButton)component).isSelected();
				value = Boolean.toString(checked);
			}

			// A component of any other type would be stored as "".
			paramValueMap.put(entry.getKey(), value);
		}

		return returnValue;
	}

	/**
	 * This method is implementation of ActionListener
	 * @param e - the action event
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Each event comes from one component, so of these separate tests at most one branch acts.
		if(minPercent == e.getSource())
		{
			maxViolationRows.setSelected(false);
		}

		if(maxViolationRows == e.getSource())
		{
			minPercent.setSelected(false);
		}

		if(sensitive == e.getSource())
		{
			insensitive.setSelected(false);
		}

		if(insensitive == e.getSource())
		{
			sensitive.setSelected(false);
		}

		if(btnCancel == e.getSource())
		{
			this.dispose();
		}

		if(btnSave == e.getSource())
		{
			// On failure the dialog stays open and the error is shown through the wizard's parent
			// frame. By then the map has already been updated by the failed call.
			if(validateAndSetValues())
			{
				// dispose ends the modal wait, so the constructor then returns to its caller.
				wizard.setParamValueMap(paramValueMap);
				this.dispose();
			}
			else
				wizard.getParentFrame().showErrorMessage(EdmResourceBundle.getMessage("IDEAdvancedOptionsDlg.allValuesAreMandatory") );
		}
	}
}
