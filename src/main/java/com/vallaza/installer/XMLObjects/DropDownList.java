package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.db.ExecSQL;
import com.vallaza.installer.util.DataListValues;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extends UIComponent and implements information relevant to the UI DropDown
 * component
 *
 */

public class DropDownList extends UIComponent {

    private boolean isRequired = false;
    private boolean useSQL = false;
    /**
     * -1 means no item is selected or the variable's value matched no entry.
     */
    private int selectedItem = -1;

    private String  dropdownChoices,
                    resource,
                    sqlQuery;

    private Vector dropdown = null;

    /**
     * Index i here is the number setAttribute receives. Reordering this array changes which setter
     * each name reaches.
     */
    private static final String[] iDropDownFieldAttrs =
            { "label", "variable", "values", "tooltip", "req", "sql", "resource" };

    /**
     * Constructor
     */
    public DropDownList() {
    }

    /**
     * Set the value of a particular attribute
     *
     * @param iiNum -
     *            Attribute number to assign
     * @param lstrValue -
     *            Value to assign
     */
    public void setAttribute(int iiNum, String lstrValue) {
        switch (iiNum) {
        case 0:
            setLabel(lstrValue);
            break;
        case 1:
            setVariableName(lstrValue);
            // Now that the variable name is set, set the current
            // value of the combobox (if possible).
            selectedItem = findValueInList();
            break;
        case 2:
            setDropDownChoices(lstrValue);
            break;
        case 3:
            setToolTip(lstrValue);
            break;
        case 4:
            setRequired(lstrValue.compareToIgnoreCase("yes") == 0);
            break;
        case 5:
            setSQL(lstrValue);
            break;
        case 6:
            setResource(lstrValue);
            break;
        }
    }

    /**
     * Get a list (array) of valid attributes
     *
     */
    public String[] getValidAttributes() {
        return iDropDownFieldAttrs;
    }

    /**
     * Is this DropDownField complete?
     *
     * @return True if complete
     */
    public boolean isComplete() {

        boolean bResource = (resource != null && resource.length() > 0);
        boolean bQuery = (sqlQuery != null && sqlQuery.length() > 0);

        // Can't have one and not the other
        if (bResource == bQuery) {
            if (bQuery == true) {
                useSQL = true;
            }
        }

        // values, label and variable are required even in SQL mode.
        if ((bResource != bQuery) || (
                (dropdownChoices == null || dropdownChoices.length() <= 0) ||
                (istrLabel == null || istrLabel.length() <= 0) ||
                (istrVariableName == null || istrVariableName.length() <= 0))) {

            return false;
        }

        return true;
    }

    /**
     * Set the strings that are used for the values of the drop down list
     *
     * @param lstrValue -
     *            expression that contains the values
     *            each value is represented by an expression of the form
     *            "value:display value;"
     */
    public void setDropDownChoices(String lstrValue) {
        dropdownChoices = lstrValue;
    }

    /*
     * Parse the list of possible values for the drop list field. The format
     * is:  value:display[:variable]
     * An example:
     * Value1:This is Value 1;Value2:This is value 2;
     * Value1:This is Value 1:EnableButton;Value2:This is value 2:DisableButton
     */
    public void parseDropDownChoices(String lstrValue) {
        AMLogging log = AMLogManager.getLogger("Installer");

        // Without a manifest nothing is parsed, and the previous list, possibly null, is kept.
        if (iobjPkgManifest == null)
            return;

        NameResolver nr = iobjPkgManifest.getNameResolver();

        try {
            dropdown = new Vector();

            // The list always comes from dropdownChoices after constant resolution. The argument's
            // own value is not used.
            lstrValue = nr.Resolve(dropdownChoices);

            // Break into multiple possible choices
            StringTokenizer strTokExpr = new StringTokenizer(lstrValue, ";");
            while ((strTokExpr.hasMoreTokens())) {
                StringTokenizer strTokParts =
                        new StringTokenizer(strTokExpr.nextToken(), ":");
                int tokenCount = strTokParts.countTokens();

                // Entries with fewer than two or more than three parts are skipped.
                // StringTokenizer drops empty parts, so "A:Alpha:F;B;C::Gamma" gives two entries:
                // (A, Alpha, F) and (C, Gamma).
                if (tokenCount > 3 || tokenCount < 2)
                    continue;

                String  value = strTokParts.nextToken(),
                        display = strTokParts.nextToken(),
                        variable = (tokenCount == 3) ? strTokParts.nextToken() : null;
                // Add object to the combo list
                dropdown.addElement(new DataListValues(value, display, variable));
            }
        } catch (Exception ex) {
            // On error, the entries parsed before the failure remain in the list.
            log.error("DropDownList: processValueList: " + ex.getMessage());
        }

        // If the variable name is set, attempt to set the current
        // selection.
        if (istrVariableName != null && istrVariableName.length() > 0)
        {
            selectedItem = findValueInList();
        }
    }

    /**
     * Set the selected item of the drop down list
     *
     * @param itemIndex the index of the item
     */
    public void setSelectedItem(int itemIndex) {

        selectedItem = itemIndex;

        // itemIndex must lie within the current list. The item's value is written to the item's
        // own variable, if it has one, and to this component's variable.
        DataListValues item = (DataListValues)dropdown.get(itemIndex);
        if (item.getVariable() != null) {
            iobjPkgManifest.updateVariable(item.getVariable(), item.getValue());
        }

        // Also store the selected value in this component's own variable.
        if (getVariableName() != null) {
            iobjPkgManifest.updateVariable(getVariableName(), item.getValue());
        }

        setDefaultValue(item.getValue());
    }

    /**
     * Get the selected item of the drop down list
     *
     * @return int the index of the item
     */
    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSQL(String lstrValue) {
        sqlQuery = lstrValue;
    }

    public void setResource(String lstrValue) {
        resource = lstrValue;
    }

    private int findValueInList() {

        if (dropdown == null)
            return -1;

        try {
            // Any exception, such as a null variable value, results in -1.
            VariableDef def = iobjPkgManifest.getVariableDef(getVariableName());

            if (def != null)
            {
                for (int i = 0; i < dropdown.size(); i++) {
                    DataListValues v = (DataListValues)dropdown.get(i);

                    // Matching uses exact string equality on the value, and the first matching
                    // index wins.
                    if (v.getValue().equals(def.getValue())) {
                        return i;
                    }
                }
            } else {
                return -1;
            }

        } catch (Exception ex) {
            return -1;
        }

        return -1;
    }

    /**
     * Get the values to display in the drop down
     *
     * @return - Vector containing valid values for display
     */
    public Vector getDisplayValues() {
        if (useSQL == true) {
            try {
                ExecSQL sqlProcessor = new ExecSQL();

                // The list is rebuilt only when the query returns code 0 and at least one row.
                // Otherwise the previous list is kept.
                int rc = sqlProcessor.ProcessSQLStatement(resource, sqlQuery);
                if (rc == 0 && sqlProcessor.getRowCount() > 0) {
                    ResultSet rs = sqlProcessor.getResultSet();
                    if (rs != null) {
                        ResultSetMetaData meta = rs.getMetaData();

                        int cols = meta.getColumnCount();
                        // Column 1 is the value, column 2 the display text, and an optional column
                        // 3 the variable. Any other column count returns null.
                        if (cols > 3 || cols < 2) {
                            return null;
                        }

                        dropdown = new Vector();

                        // ExecSQL leaves the cursor on the first row
                        rs.beforeFirst();
                        while (rs.next()) {
                            String  value, display, variable;
                            value = rs.getString(1);
                            display = rs.getString(2);
                            variable = null;

                            if (cols == 3) {
                                variable = rs.getString(3);
                            }

                            dropdown.addElement(new DataListValues(value, display, variable));
                        }
                    }
                }

            } catch (Exception ex){
                // Any database or parsing error returns null rather than the previous list.
                AMLogManager.getLogger("Installer").error("DropDownList: getDisplayValues: " + ex.getMessage());
                return null;
            }
        } else {
            parseDropDownChoices(dropdownChoices);
        }

        // Determine the value that should be selected based upon the value
        // of associated variable
        selectedItem = findValueInList();

        return dropdown;
    }

    /**
     * Is the required flag set for this field?  That is,
     * when this combo is displayed, it must have a value selected.
     *
     * @return - True if set, false otherwise.
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Set the state of the required flag.
     *
     * @param bRequired sets the required flag.
     */
    public void setRequired(boolean bRequired) {
        isRequired = bRequired;
    }

    /**
     * Not used by this component
     *
     * @param lstrData
     *            ignored
     */
    public void ProcessData(String lstrData) {
    }

    /**
     * Get the version number of this class
     */
    public static String getVersion() throws Exception {
        return "7";
    }

    public void setDefaultValue(String newDefaultValue) {
    }

    public String getDefaultValue() {
        return null;
    }

}
