/*
 * Shows the profiles of a product family version as rows of a single-selection table on one tab,
 * with a details/remove button column added through the superclass. The constructor builds the tab
 * once the superclass constructor has run. showDetails then reads the selected row's Profile back
 * from the table model and opens the relationship or unique-column suggestion dialog that matches
 * its profiling type. createModelObject returns null and applyValues returns false without
 * applying anything.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.ProfileResultsModel;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.dialog.SuggestedRelationshipsDlg;
import com.vallaza.metastudio.gui.dialog.SuggestedUniqueColumnsDlg;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ProfileResultsDetailView extends AbstractDetailView{
	private static final long serialVersionUID = 1L;
	private ProfileResultsModel profileTableModel;
	private MetaTable profilesTable;
	public ProfileResultsDetailView(MetaMainFrame parentFrame,
			ModelObject modelObject) {
		super(parentFrame, modelObject);
		buildTabs(parentFrame);
	}

	@Override
	protected void buildTabs(MetaMainFrame parentFrame) {
		// The view's model object must be a ProductFamilyVersion, or this cast throws
		// ClassCastException.
		ProductFamilyVersion pfv = (ProductFamilyVersion)modelObject;
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		// The rows are the version's profiles; showDetails indexes this model's data by the
		// selected table row to get one back.
		profileTableModel = new ProfileResultsModel(pfv, pfv.getProfiles(),new String[] {"#" , "Name", "Type", "Start Time", "End time", "Status"}, new int[] {1,2,3,4,5});
		profilesTable = new MetaTable(profileTableModel);
		// Single selection gives showDetails exactly one row to act on.
		profilesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		profilesTable.setColumnSize(new int[]{0});
		JScrollPane scrollPane = new JScrollPane(profilesTable);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		addActionBtnComponent(profilesTable, ButtonEditor.DETAILS_REMOVE, contentPanel);
		add(EdmResourceBundle.getMessage("ProfileResults.Title"), contentPanel);
		
	}

	@Override
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		return null;
	}

	@Override
	public boolean applyValues() {
		return false;
	}
	/**
	 * Opens the suggestion dialog matching the type of the selected profile.
	 */
	@Override
	public void showDetails() {
		Profile selectedProfile = (Profile) profileTableModel.getData().get(profilesTable.getSelectedRow());
		// The type string is matched case-insensitively against the enum constant names. Both
		// checks run independently, and a profile of any other type opens no dialog.
		if(ILMProfilingType.RELATIONSHIP_DISCOVERY.name().equalsIgnoreCase(selectedProfile.getProfileType())){
			new SuggestedRelationshipsDlg(parentFrame, selectedProfile);
		}
		if(ILMProfilingType.PRIMARYKEY_DISCOVERY.name().equalsIgnoreCase(selectedProfile.getProfileType())){
			new SuggestedUniqueColumnsDlg(parentFrame, selectedProfile);
		}
		
	}
	
	
}
