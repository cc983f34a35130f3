/*
 * Shows the profiles of a product family version as rows, one Profile each, with a running number,
 * description, localized profiling type, start and end dates and status. Only the description and
 * the profile type are written back. The type is stored as the enum name whose localized message
 * matches the chosen text. Deleting a row removes the profile from the parent ProductFamilyVersion
 * and then saves that profile, reporting any MetaException in an error dialog.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Profile;
import com.vallaza.metastudio.util.EdmResourceBundle;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;

import java.util.Date;
import java.util.List;

public class ProfileResultsModel extends MetaTableModel {

    private static final long serialVersionUID = 1L;
    private int id=0;

    public ProfileResultsModel(ModelObject parentObject, List<?> data,
            String[] columnNames, int[] nonEditableColumns) {
        super(parentObject, data, columnNames, nonEditableColumns);
    }

    /**
     * Integer for the number and Date for both date columns let the table pick its renderers by
     * type instead of treating them as text.
     */
    @Override
    public Class<?> getColumnClass(int c) {
        switch (c) {
        case 0:
            return Integer.class;
        case 3:
            return Date.class;
        case 4:
            return Date.class;
        default:
            return String.class;
        }

    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Profile profile = (Profile) data.get(rowIndex);

        switch (columnIndex) {
        case 0:
            // The number comes from the row position, not from the profile, so the first row
            // always shows 1.
            return rowIndex + 1;
        case 1:
            return  profile.getDescription();
        case 2:
            return EdmResourceBundle.getMessage(profile.getProfileType());
        case 3:
            return profile.getStartDate();
        case 4:
            return profile.getEndDate();
        case 5:
            return profile.getStatus();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Profile profile = (Profile) data.get(row);
        // Column 0 is not handled, so the numbering pass that the base constructor runs through
        // setValueAt changes nothing on the profiles.
        switch (col) {
        case 1:
            profile.setDescription((String) value);
            break;
        case 2:
            // The shown text is compared with the localized message of each supported type; text
            // that matches neither leaves the stored type as it was.
            if(EdmResourceBundle.getMessage(ILMProfilingType.PRIMARYKEY_DISCOVERY.name()).equals(value)){
                profile.setProfileType(ILMProfilingType.PRIMARYKEY_DISCOVERY.name());
            }
            if(EdmResourceBundle.getMessage(ILMProfilingType.RELATIONSHIP_DISCOVERY.name()).equals(value)){
                profile.setProfileType(ILMProfilingType.RELATIONSHIP_DISCOVERY.name());
            }
        default:
            break;
        }

    }

    @Override
    protected void deleteFromParent(int objIndex) {
        ProductFamilyVersion pfv = (ProductFamilyVersion) this.parentObject;
        // The row index is used directly on the parent's profile list, so the rows must be in the
        // same order as that list.
        Profile profile = pfv.getProfiles().get(objIndex);
        pfv.removeProfile(profile);

        try {
            // A failed save is only reported; the profile stays removed from the parent in memory.
            profile.save2Db();
        } catch (MetaException e) {
            MetaMainFrame.getRootFrame().showErrorMessage(
                    "Error Deleting Profile: " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
    }


}
