package com.vallaza.installer.XMLObjects;

/**
 * Extends UIComponent and implements information relevant to the UI CheckBox
 * component
 *
 */

public class CheckBox extends UIComponent {

    private boolean ibChecked = false;

    /**
     * Attribute names are positional. The index of a name here is the number setAttribute
     * receives, so reordering this array changes which setter each name reaches.
     */
    private static final String[] iCkBoxFieldAttrs =
            { "label", "variable", "checked", "tooltip" };

    public CheckBox() {
        super();
    }

    /**
     * Set the value of a specific attribute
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
            break;
        case 2:
            setChecked(lstrValue);
            break;
        case 3:
            setToolTip(lstrValue);
            break;
        }
    }

    /**
     * Get a list (array) of valid attributes
     *
     */
    public String[] getValidAttributes() {
        return iCkBoxFieldAttrs;
    }

    /**
     * Is this CheckBox complete?
     *
     * @return True if complete
     */
    public boolean isComplete() {
        // Only label and variable are required. The checked state and tooltip are optional.
        if (istrLabel == null || istrVariableName == null) {
            return false;
        }
        return true;
    }

    /**
     * Set initial check state of the check box
     *
     * @param lstrValue
     *            "yes" if checked, anything else if not
     */
    public void setChecked(String lstrValue) {
        // The value must not be null. "yes" in any case, such as "YES" or "Yes", checks the box,
        // and every other value clears it.
        ibChecked = (lstrValue.compareToIgnoreCase("yes") == 0);
    }

    private void refreshCheckedState() {
        String lstrVarName = getVariableName();
        if (lstrVarName != null)  {
            VariableDef var = iobjPkgManifest.getVariableDef(lstrVarName);
            if (var == null) {
                return;
            }

            String value = var.getValue();
            // Only "1" or "0" in the bound variable overrides the cached state. Any other value, a
            // missing variable, or no variable name leaves the last state in place.
            if (value.equals("1") || value.equals("0") ) {
                ibChecked = (Integer.parseInt(value) == 1) ? true : false;
            }

        }
    }

    public boolean isSelected() {
        // The bound variable is read first, so a value set on it elsewhere takes precedence over
        // the state cached here.
        refreshCheckedState();
        return ibChecked;
    }

    public void setSelected(boolean lbValue) {

        ibChecked = lbValue;
        String lstrVarName = getVariableName();

        if (lstrVarName != null) {
            VariableDef var = iobjPkgManifest.getVariableDef(lstrVarName);
            if (var == null) {
                return;
            }

            // Writes "1" or "0", the same form refreshCheckedState reads back. The cached state
            // changes even when no variable exists.
            var.setValue(ibChecked ? "1" : "0");
        }
    }

    public void setDefaultValue(String newDefaultValue) {

    }

    public String getDefaultValue() {
        return null;
    }

    /**
     * Not used by this component
     *
     * @param lstrData
     *            ignored
     */
    public void ProcessData(String lstrData) {
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Get the version number of this class
     */
    public static String getVersion() throws Exception {
        return "6";
    }

}
