/*
 * Lets the user pick from a list of table names shown under the label Tables, and reports the
 * picks under the TablesForXMLEntityPickerPanel_SelectedList property.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;

public class ValuePickerPanel extends ObjectPickerPanel {
	private static final long serialVersionUID = 1L;
	public static final String RESULT_LIST_PROPERTY_NAME = "TablesForXMLEntityPickerPanel_SelectedList";
	
	public ValuePickerPanel(IWizardMgr wizardMgr, List<String> tableNames) {
		super(wizardMgr, "Tables", tableNames);
		resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
	}
	
	/**
	 * Builds the picker only on the first call, guarded by bInitialized, so later calls do not
	 * rebuild it.
	 */
	public void initialize() {
      if (!bInitialized) {
          super.initialize();
      }
    }
	
	@Override
    protected void addFindLabel(GridBagConstraints cText)
    {
	  JLabel lFind = new JLabel(findLabel);
	  add(lFind, GridBagFactory.getLabelConstraints());
	  add(tFind, cText);
    }
}
