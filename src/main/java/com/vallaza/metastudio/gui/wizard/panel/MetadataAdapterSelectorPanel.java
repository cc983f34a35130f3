/*
 * First page of the metadata import wizard: the user picks one import adapter from radio buttons
 * and, for one adapter variant, may also tick key discovery and relationship discovery. On command
 * 4 pageChange stores the chosen adapter on the wizard and rewrites the wizard's shared panel
 * array and parameter map, so the pages that follow depend on this choice. The radio buttons are
 * not grouped. Instead, actionPerformed keeps exactly one selected by comparing each button's
 * label with the clicked button's action command, and it enables the two check boxes only for the
 * profiling variant. initialize must run before pageChange, because it creates the buttons and
 * check boxes.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.MetadataImportWizard;
import com.vallaza.metastudio.model.am.MetadataTable;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MISParameterFiller;
import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;
import com.valmeto.ilm.mis.ide95.ILMProfilingFactory;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;
import com.valmeto.ilm.mis.ide95.IProfileService;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MetadataAdapterSelectorPanel extends AbstractWizardPanel implements
    ActionListener {

  private static final long serialVersionUID = 1L;

  /**
   * Guards initialize so the buttons and their selection are built only once.
   */
  private boolean initialized = false;

  /**
   * Keyed by the adapter enum name, not by the localized label shown on the button.
   */
  private Map<String, JRadioButton> optionsMap = new HashMap<String, JRadioButton>();

  private JCheckBox pkeyProfile, fkeyProfile;

  private static final GridBagConstraints FULL = GridBagFactory.getFullConstraints();


  public MetadataAdapterSelectorPanel(MetadataImportWizard wizard) {
    wizardMgr = wizard;
  }

  @Override
  public boolean pageChange(int command, int direction, int curPageNumber,
      int totalPages) {
    MetadataImportWizard wizard = (MetadataImportWizard) wizardMgr;

    // Command 1 is accepted with no changes to the wizard.
    if (command == 1) {
      return true;
    }

    if (command == 4) {
      String adapterName = getSelectedAdapter();
      ILMAdapterVariants adapter = ILMAdapterVariants.getAdapterByName(adapterName);
      wizard.setAdapter(adapter);

      // Every variant except the profiling one goes straight to a miscellaneous-parameters panel
      // in slot 1, and slot 2 is left as it was.
      if (!adapter.equals(ILMAdapterVariants.INFORMATICA)) {
        MetadataImportMiscParamsPanel nextPanel = new MetadataImportMiscParamsPanel(
            wizard, null, false);
        wizard.getWfPanels()[1] = nextPanel;
      } else {
        List<ILMProfilingType> profilingTypes = new ArrayList<ILMProfilingType>();
        // The map belongs to the wizard, so values put here are seen by later pages.
        Map<String, String> paramValueMap = wizard.getParamValueMap();
        // Key discovery fills its parameters with default values from MISParameterFiller.
        if (pkeyProfile.isSelected()) {
          profilingTypes.add(ILMProfilingType.PRIMARYKEY_DISCOVERY);
          // Put the default values of the key profiling parameters into paramValueMap.
          paramValueMap.put(ILMStringConstants.IDE_MAX_KEY_COLUMNS, MISParameterFiller.getDefaultValue(ILMStringConstants.IDE_MAX_KEY_COLUMNS));
          paramValueMap.put(ILMStringConstants.IDE_MAXIMUM_ROWS, MISParameterFiller.getDefaultValue(ILMStringConstants.IDE_MAXIMUM_ROWS));
          paramValueMap.put(ILMStringConstants.IDE_MIN_CONFIDENCE_PERCENT, MISParameterFiller.getDefaultValue(ILMStringConstants.IDE_MIN_CONFIDENCE_PERCENT));
          paramValueMap.put("IDE_MAX_VIOLATION_ROWS", MISParameterFiller.getDefaultValue("IDE_MAX_VIOLATION_ROWS"));
        }
        // Relationship discovery mixes fixed values with defaults; ticking both boxes puts both
        // sets of parameters into the map.
        if (fkeyProfile.isSelected()) {
          profilingTypes.add(ILMProfilingType.RELATIONSHIP_DISCOVERY);
          // Put the default and fixed values of the relationship parameters into paramValueMap.
          paramValueMap.put(ILMStringConstants.IDE_INFERRED_DATATYPE, String.valueOf(false));
          paramValueMap.put(ILMStringConstants.IDE_KEY_DOC_TYPE, String.valueOf(true));
          paramValueMap.put(ILMStringConstants.IDE_CASE_SENSITIVE, String.valueOf(false));
          paramValueMap.put(ILMStringConstants.IDE_TRIM_VALUE, "None");
          paramValueMap.put(ILMStringConstants.IDE_MAX_KEYS_RETURNED, MISParameterFiller.getDefaultValue(ILMStringConstants.IDE_MAX_KEYS_RETURNED));
          paramValueMap.put(ILMStringConstants.IDE_MIN_CONF_PERCENT, MISParameterFiller.getDefaultValue(ILMStringConstants.IDE_MIN_CONF_PERCENT));
          paramValueMap.put(ILMStringConstants.IDE_REGEN_SIGNATURES, String.valueOf(false));
        }
        // With neither box ticked, the user is asked to pick one and the page does not change.
        if (profilingTypes.size() == 0) {
          wizard.getParentFrame().showErrorMessage(
              "Select an option to be used with Informatica Data Explorer");
          return false;
        }

        wizard.setProfilingTypes(profilingTypes);
        // Builds a colon-separated list in braces: both boxes give
        // {PRIMARYKEY_DISCOVERY:RELATIONSHIP_DISCOVERY}, and one box gives just its name. A colon
        // goes before every name except the first, because the buffer equals { only before the
        // first name is added.
        StringBuffer strProfilingTypes = new StringBuffer("{");
        for (ILMProfilingType type : profilingTypes) {
          if (!"{".equalsIgnoreCase(strProfilingTypes.toString()))
            strProfilingTypes.append(":");
          strProfilingTypes.append(type.name());
        }
        strProfilingTypes.append("}");
        paramValueMap.put("IDE_PROFILE_TYPE", strProfilingTypes.toString());

        // Slots 1 and 2 are replaced on every pass, so going back and choosing again rebuilds the
        // connection and table-picker pages.
        MetadataImportConnectionPanel nextPanel = new MetadataImportConnectionPanel(
            adapter, wizard);
        wizard.getWfPanels()[1] = nextPanel;

        String headerText = EdmResourceBundle.getMessage(adapter.name())
            + " : Select Tables";
        MetadataTablePickerPanel tablePickerPanel = new MetadataTablePickerPanel(
            wizard, "Select Tables: ", MetadataTable.getMetadataTables(wizard
                .getTables()), headerText);
        wizard.getWfPanels()[2] = tablePickerPanel;
      }
      return true;
    }
    // Commands other than 1 and 4 are refused.
    return false;
  }

  @Override
  public void initialize() {
    if (initialized) {
      return;
    }

    // These button states are set only on the first call, because of the guard above.
    wizardDlg.setCustomButtonStatus(2, false);
    wizardDlg.setCustomButtonStatus(4, true);
    wizardDlg.setCustomButtonStatus(8, false);
    wizardDlg.setCustomButtonStatus(1, true);

    String headerText = EdmResourceBundle
        .getMessage("MetadataAdapterSelectorPanel.Title");
    setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(
        new EtchedBorder(EtchedBorder.LOWERED), headerText)));

    setLayout(new BorderLayout(10, 10));

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridBagLayout());

    JRadioButton option;

    // The four adapters offered are fixed here, in this order, regardless of what getAdapterLabels
    // reports.
    List<String> adapters = new ArrayList<String>();
    adapters.add(ILMAdapterVariants.INFORMATICA.name());
    adapters.add(ILMAdapterVariants.ERWIN.name());
    adapters.add(ILMAdapterVariants.IDE_IMPORT.name());
    adapters.add(ILMAdapterVariants.CSV.name());

    for (String adapter : adapters) {
      option = new JRadioButton(EdmResourceBundle.getMessage(adapter));
      option.addActionListener(this);
      optionsMap.put(adapter, option);
      mainPanel.add(option, MetadataAdapterSelectorPanel.FULL);

      // The profiling variant starts selected, with both check boxes unticked and enabled, and the
      // boxes sit directly below its button.
      if (ILMAdapterVariants.INFORMATICA.name().equals(adapter)) {
        option.setSelected(true);
        JPanel ideOptionsPanel = new JPanel();
        ideOptionsPanel.setBorder(new EmptyBorder(FULL.insets));
        ideOptionsPanel.setLayout(new GridBagLayout());
        pkeyProfile = new JCheckBox("Discover Key Columns");
        pkeyProfile.setSelected(false);
        ideOptionsPanel.add(pkeyProfile, FULL);
        fkeyProfile = new JCheckBox("Discover Table Relationships");
        fkeyProfile.setSelected(false);
        ideOptionsPanel.add(fkeyProfile, FULL);
        mainPanel.add(ideOptionsPanel, FULL);
      }
    }

    add(mainPanel, BorderLayout.NORTH);

    initialized = true;
  }

  /**
   * Asks the profiling service for its available adapters and returns their localized labels in
   * the map's key order; initialize does not use it.
   */
  public static List<String> getAdapterLabels() {
    List<String> adapterLabels = new ArrayList<String>();

    IProfileService profilingService = ILMProfilingFactory.getService();
    Map<String, List<String>> profilingAdapters = profilingService
        .getAvailableProfilingAdapters();
    for (String adapter : profilingAdapters.keySet()) {
      adapterLabels.add(EdmResourceBundle.getMessage(adapter));
    }

    return adapterLabels;
  }

  /**
   * Returns the enum name of the selected button, or null when no button is selected.
   */
  private String getSelectedAdapter() {
    for (Map.Entry<String, JRadioButton> entry : optionsMap.entrySet()) {
      if (entry.getValue().isSelected()) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * A JRadioButton's action command defaults to its label text, so labels rather than enum names
   * are compared here; this relies on the labels being distinct.
   */
  public void actionPerformed(ActionEvent e) {
    JRadioButton option;
    for (Map.Entry<String, JRadioButton> entry : optionsMap.entrySet()) {
      option = entry.getValue();
      // This test does not depend on the loop entry, so each pass sets the same state. Disabled
      // boxes keep their ticks, but pageChange reads them only for the profiling variant.
      if (EdmResourceBundle.getMessage(ILMAdapterVariants.INFORMATICA.name())
          .equals(e.getActionCommand())) {
        pkeyProfile.setEnabled(true);
        fkeyProfile.setEnabled(true);
      } else {
        pkeyProfile.setEnabled(false);
        fkeyProfile.setEnabled(false);
      }
      // Selects the clicked button and clears all the others, doing the work a ButtonGroup would.
      if (option.getText().equals(e.getActionCommand())) {
        option.setSelected(true);
      } else {
        option.setSelected(false);
      }
    }
  }
}
