/*
 * Builds a wizard page of extra import parameters for the adapter chosen earlier in the import
 * wizard, and copies the entered values back into the wizard's parameter map. The constructor
 * fixes the parameter list from the profiling service plus two conditional extras. initialize
 * turns that list into labelled controls once and records each control in the components map by
 * parameter name. pageChange then validates the required entries, converts every recorded control
 * to a string, stores it in the shared map and, on command 8, runs the wizard's finish action.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.MetadataImportWizard;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MISParameterFiller;
import com.vallaza.metastudio.util.MISSamplingType;
import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;
import com.valmeto.ilm.mis.ide95.ILMProfilingFactory;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MetadataImportMiscParamsPanel extends AbstractWizardPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Control for each parameter shown on the page, keyed by parameter name. It is filled once in
	 * initialize and read back in pageChange, so a parameter with no control here is never written
	 * to the parameter map.
	 */
	Map<String, JComponent> components = new HashMap<String, JComponent>();

	private ILMAdapterVariants adapterVariant;
	/**
	 * Map obtained from the wizard; pageChange adds or overwrites one entry per control and then
	 * hands the same map back to the wizard.
	 */
	private Map<String, String> paramValueMap;

	/**
	 * One constraint object can serve every add because GridBagLayout copies the constraints it is
	 * given for each component.
	 */
	private final static GridBagConstraints LABEL = GridBagFactory.getLabelConstraints();
	private final static GridBagConstraints TEXT = GridBagFactory.getTextConstraints();

	private List<String> parameters;
	private MetaMainFrame mainFrame = null;
	private boolean initialized = false;
	private boolean allowBack;

	public MetadataImportMiscParamsPanel(MetadataImportWizard wizardMgr, List<ILMProfilingType> profilingTypes, boolean allowBack)
	{
		adapterVariant = wizardMgr.getAdapter();
		mainFrame = MetaMainFrame.getRootFrame();
		this.wizardMgr = wizardMgr;
		this.paramValueMap = wizardMgr.getParamValueMap();
		this.allowBack = allowBack;

		parameters = ILMProfilingFactory.getService().getMiscParamsForAdapter(adapterVariant);
		if (adapterVariant.equals(ILMAdapterVariants.IDE_IMPORT))
		{
			parameters.add("ILM_PROFILING_TYPE");
		}
		// APP_URL is requested only when there are other parameters and MetaStudio.EDM_URL is null
		// or empty; it must then be typed on this page, and validateFields rejects it if left
		// empty.
		if (parameters != null && !parameters.isEmpty() &&
				(MetaStudio.EDM_URL == null || MetaStudio.EDM_URL.isEmpty()))
		{
			parameters.add("APP_URL");
		}
	}

	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages)
	{
		// Commands 1 and 2 leave the page without validating or saving; command 2 is the button
		// that initialize enables only when allowBack is set.
		if (command == 1 || command == 2)
		{
			return true;
		}

		// Values are copied only after every required field passes; otherwise the error message is
		// shown and returning false keeps the wizard on this page.
		if (validateFields())
		{
			for (Map.Entry<String, JComponent> entry : components.entrySet())
			{
				String value = "";
				JComponent component = entry.getValue();

				if (component instanceof JTextField)
				{
					value = ((JTextField) component).getText();
				}
				else if (component instanceof JComboBox)
				{
					Object obj = ((JComboBox) component).getSelectedItem();
					if (obj instanceof MISSamplingType)
					{
						value = ((MISSamplingType) obj).name();
					}
					else if (obj instanceof ProfilingType)
					{
						// Profiling choices store their key, not the label shown: picking
						// Relationships stores the name of RELATIONSHIP_DISCOVERY.
						value = ((ProfilingType) obj).getKey();
					}
					else
					{
						value = String.valueOf(((JComboBox) component).getSelectedItem());
					}
				}
				else if (component instanceof JCheckBox || component instanceof JRadioButton)
				{
					// Check boxes and radio buttons are saved as the text true or false.
					boolean checked = ((JToggleButton) component).isSelected();
					value = Boolean.toString(checked);
				}
				paramValueMap.put(entry.getKey(), value);

			}
			((MetadataImportWizard) wizardMgr).setParamValueMap(paramValueMap);

			// If this has been the Finish Command, then Call Finish on the Wizard
			if (command == 8)
			{
				// Run the Wizards Finish Action
				wizardMgr.finishAction(curPageNumber);
			}
		}
		else
		{
			mainFrame.showErrorMessage(EdmResourceBundle.getMessage("valuesInvalid"));
			return false;
		}

		return true;
	}

	public void initialize()
	{
		// Button states are set before the early return so they apply on every visit, including
		// revisits that skip the build below; button 2 follows allowBack and button 4 is always
		// disabled here.
		wizardDlg.setCustomButtonStatus(8, true);
		if (allowBack)
		{
			wizardDlg.setCustomButtonStatus(2, true);
		}
		else
		{
			wizardDlg.setCustomButtonStatus(2, false);
		}
		wizardDlg.setCustomButtonStatus(4, false);

		// Controls are built only on the first call; later visits keep the existing components and
		// their typed values.
		if (initialized)
		{
			return;
		}

		String headerText = EdmResourceBundle.getMessage(adapterVariant.name()) + " : Select Miscellaneous Parameters";
		setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), headerText)));
		setLayout(new BorderLayout(10, 10));

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		// For the INFORMATICA adapter no listed parameter gets a control in this loop; only
		// APP_URL, handled after this block, can appear.
		if (!ILMAdapterVariants.INFORMATICA.equals(adapterVariant))
		{
			for (String parameter : parameters)
			{

				// The profiling type is shown as a combo box instead of a text field; the next
				// test excludes it so it is not added twice.
				if("ILM_PROFILING_TYPE".equalsIgnoreCase(parameter)){
					contentPanel.add(new JLabel(EdmResourceBundle.getMessage(parameter) + ":"), LABEL);
					JComboBox cmbBox = createProfilingTypes();
					components.put(parameter, cmbBox);
					contentPanel.add(cmbBox, TEXT);

				}

				// CLIENT_COMPONENT_ID gets no control, so pageChange never writes it; APP_URL is
				// skipped here because the block after the loop builds it.
				if(!ILMStringConstants.CLIENT_COMPONENT_ID.equalsIgnoreCase(parameter) && !"ILM_PROFILING_TYPE".equalsIgnoreCase(parameter)
						&& !"APP_URL".equalsIgnoreCase(parameter) )
				{
					String labelText = EdmResourceBundle.getMessage(parameter);

					// if message isn't available, just use the original parameter
					if (labelText == null) labelText = parameter;
					contentPanel.add(new JLabel(labelText + ":"), LABEL);

					// The field starts with MISParameterFiller's default for this parameter, and
					// the tooltip falls back to the parameter name when the bundle has no matching
					// _Tooltip entry.
					JTextField txtFld = new JTextField(MISParameterFiller.getDefaultValue(parameter));

					String toolTipText = EdmResourceBundle.getMessage(parameter + "_Tooltip");

					if (toolTipText == null) toolTipText = parameter;
					txtFld.setToolTipText(toolTipText);

					components.put(parameter, txtFld);
					contentPanel.add(txtFld, TEXT);
				}

			}
		}

		// APP_URL is added here for every adapter, including those whose parameters are skipped above
		if(parameters.contains("APP_URL")){

			String labelText = EdmResourceBundle.getMessage("APP_URL");
			if (labelText == null) labelText = "APP_URL";
			contentPanel.add(new JLabel(labelText + ":"), LABEL);

			JTextField txtFld = new JTextField(MISParameterFiller.getDefaultValue("APP_URL"));
			String toolTipText = EdmResourceBundle.getMessage("APP_URL" + "_Tooltip");

			if (toolTipText == null) toolTipText = "APP_URL";
			txtFld.setToolTipText(toolTipText);
			components.put("APP_URL", txtFld);
			contentPanel.add(txtFld, TEXT);

		}

		// The grid is placed at NORTH so the rows keep their preferred height instead of
		// stretching over the page.
		add(contentPanel, BorderLayout.NORTH);
		initialized = true;
	}

	/**
	 * Builds the two profiling choices; a JComboBox selects its first added item, so primary key
	 * discovery is the default.
	 */
	private JComboBox createProfilingTypes()
	{
		JComboBox cmbBox = new JComboBox();
		cmbBox.addItem(new ProfilingType(ILMProfilingType.PRIMARYKEY_DISCOVERY.name(), "Keys"));
		cmbBox.addItem(new ProfilingType(ILMProfilingType.RELATIONSHIP_DISCOVERY.name(), "Relationships"));
		return cmbBox;
	}

	/**
	 * Pairs a stored key with a display label; toString returns the label, which is what the combo
	 * box renders.
	 */
	private class ProfilingType{
		private String key;
		private String value;

		public ProfilingType(String key, String value){
			this.setKey(key);
			this.setValue(value);
		}
		public String getKey()
		{
			return key;
		}
		public void setKey(String key)
		{
			this.key = key;
		}
		public String getValue()
		{
			return value;
		}
		public void setValue(String value)
		{
			this.value = value;
		}
		public String toString(){
			return getValue();
		}
	}



	/**
	 * Reads one parameter's current value the same way pageChange does, returning the empty string
	 * when no control exists for the name. A ProfilingType selection comes back as its label
	 * through toString.
	 */
	private String getParameterValue(String parameter)
	{
		JComponent component = components.get(parameter);
		String value = "";

		if (component instanceof JTextField)
		{
			value = ((JTextField) component).getText();
		}
		else if (component instanceof JComboBox)
		{
			Object obj = ((JComboBox) component).getSelectedItem();
			if (obj instanceof MISSamplingType)
			{
				value = ((MISSamplingType) obj).name();
			}
			else
			{
				value = String.valueOf(((JComboBox) component).getSelectedItem());
			}
		}
		else if (component instanceof JCheckBox || component instanceof JRadioButton)
		{
			boolean checked = ((JToggleButton) component).isSelected();
			value = Boolean.toString(checked);
		}
		return value;
	}

	/**
	 * A parameter whose name contains CSV_FILE, ERWIN_FILE or APP_URL is required, and an empty
	 * value for any of them makes the result false. Only emptiness is checked, so a value of
	 * spaces passes.
	 */
	private boolean validateFields()
	{
		boolean hasValidValues = true;
		for (String parameter : parameters)
		{
			if ((parameter.contains("CSV_FILE") || parameter.contains("ERWIN_FILE")||
					parameter.contains("APP_URL")) && (getParameterValue(parameter) == null
							|| getParameterValue(parameter).isEmpty()))
			{
				hasValidValues = false;
			}
		}
		return hasValidValues;
	}
}
