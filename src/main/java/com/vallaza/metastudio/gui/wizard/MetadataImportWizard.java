/*
 * Runs a wizard that submits a metadata import job for a ProductFamilyVersion, taking its tables
 * from the whole version or from a single schema. Only the adapter selector page is built up
 * front; pages 1 and 2 start as blank panels. The panel array, parameter map and adapter are
 * exposed through getters and setters, and the pages can fill them in. finishAction reads that
 * shared state, passes it to MetadataImporterAction.importMetadata and reports the job id or the
 * error to the user.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.MetadataImporterAction;
import com.vallaza.metastudio.gui.wizard.panel.BlankWizardPanel;
import com.vallaza.metastudio.gui.wizard.panel.MetadataAdapterSelectorPanel;
import com.vallaza.metastudio.gui.wizard.panel.MetadataTablePickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPickerPanel;
import com.vallaza.metastudio.model.am.MetadataTable;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.MetaException;
import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * @Description This wizard is being used to import metadata from Data Source.
 * 
 */
public class MetadataImportWizard implements IWizardMgr {

	private static final String WIZARD_TITLE = EdmResourceBundle.getMessage("Metadata_Import_Wizard");
	private static final Dimension WIZARD_SIZE = new Dimension(650, 475);

	private JPanel[] wfPanels;
	/**
	 * @Descritpion The paramValueMap (key->paramId, value-> String
	 *              representation of the value) will be populated by the
	 *              panels.
	 */
	private Map<String, String> paramValueMap = new HashMap<String, String>();
	private ProductFamilyVersion pfv;
	private List<Table> tables;
	private ILMAdapterVariants adapter;
	private MetaMainFrame parentFrame;
	private List<MetadataTable> selectedMetadataTables; 
	private List<ILMProfilingType> profilingTypes;

	public MetadataImportWizard(MetaMainFrame parentFrame,
			ProductFamilyVersion pfv) throws MetaException {
		this.pfv = pfv;
		// The tables offered come from the version as a whole; the Schema constructor takes only
		// that schema's tables but still uses the schema's parent version.
		this.tables = pfv.getTables();
		this.parentFrame = parentFrame;
		initialize();
	}

	public MetadataImportWizard(MetaMainFrame parentFrame, Schema schema)
			throws MetaException {
		this.pfv = schema.getParentProductFamilyVersion();
		this.tables = schema.getTables();
		this.parentFrame = parentFrame;
		initialize();
	}

	private void initialize() {
		wfPanels = new JPanel[3];
		wfPanels[0] = new MetadataAdapterSelectorPanel(this);
		// Slots 1 and 2 hold placeholders; finishAction reads slot 2 only if it has since been
		// replaced by a MetadataTablePickerPanel.
		for (int i = 1; i < 3; i++) {
			wfPanels[i] = new BlankWizardPanel();
		}

		WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE,
				1, false, parentFrame);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void finishAction(int currentPage) {
		MetaLogging.info(paramValueMap);
		// The version id is added under CLIENT_COMPONENT_ID after logging, so the log shows only
		// what the pages supplied.
		paramValueMap.put(ILMStringConstants.CLIENT_COMPONENT_ID, String
				.valueOf(this.pfv.getId()));

		// Stays an empty list when slot 2 is not a table picker, and the import then gets no
		// selected tables.
		List<? extends Object> selectedTables = new ArrayList<Object>();
		if (wfPanels[2] instanceof MetadataTablePickerPanel) {
			@SuppressWarnings("rawtypes")
			ObjectPickerPanel tablesPanel = (ObjectPickerPanel) wfPanels[2];
			selectedTables = tablesPanel.getSelectedObjects();
		}
		try {
			// adapter must have been set through setAdapter before finishing; if it is null, the
			// NullPointerException is caught below and shown like any other failure.
			int jobId = MetadataImporterAction.importMetadata(pfv.getId(), pfv.getName(), adapter.name(), 
					paramValueMap, selectedTables);
			// Only a positive job id is appended to the success message; zero or a negative value
			// gives the message without an id.
			if (jobId > 0) {
				parentFrame.showInfoMessage(EdmResourceBundle.getMessage("profilingJobSubmissionSuccessWithJobId") + jobId);
			} else  {
				parentFrame.showInfoMessage(EdmResourceBundle.getMessage("profilingJobSubmissionSuccessWithoutJobId"));
			}
		} catch (Exception e) {
			// The log entry holds the exception text, then one line per stack frame of the caught exception.
			StringBuffer stackTrace = new StringBuffer(e.toString() + "\n");
			for (StackTraceElement element : e.getStackTrace()) {
				stackTrace.append(element + "\n");
			}
			MetaLogging.error("MetaActions", "fileProfile", null, stackTrace.toString());
			JOptionPane.showMessageDialog(null, e.toString(), WIZARD_TITLE, JOptionPane.ERROR_MESSAGE);
		}
	}

	public Map<String, String> getParamValueMap() {
		return paramValueMap;
	}

	public void setParamValueMap(Map<String, String> paramValueMap) {
		this.paramValueMap = paramValueMap;
	}

	public List<MetadataTable> getSelectedMetadataTables() {
		return selectedMetadataTables;
	}

	public void setSelectedMetadataTables(List<MetadataTable> selectedMetadataTables) {
		this.selectedMetadataTables = selectedMetadataTables;
	}

	public ILMAdapterVariants getAdapter() {
		return adapter;
	}

	public void setAdapter(ILMAdapterVariants adapter) {
		this.adapter = adapter;
	}

	public List<Table> getTables() {
		return tables;
	}

	/**
	 * Returns the live array, so a page that stores a panel in a slot changes what finishAction
	 * reads.
	 */
	public JPanel[] getWfPanels() {
		return wfPanels;
	}

	public MetaMainFrame getParentFrame() {
		return parentFrame;
	}
	public List<ILMProfilingType> getProfilingTypes() {
		return profilingTypes;
	}
	public void setProfilingTypes(List<ILMProfilingType> profilingTypes) {
		this.profilingTypes = profilingTypes;
	}
}
