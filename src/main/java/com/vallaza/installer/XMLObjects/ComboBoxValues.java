package com.vallaza.installer.XMLObjects;

public class ComboBoxValues {

    private String value = null;
    private String display = null;
    private String variable = null;

    /**
     * value and display must not be null because both are trimmed. A null variable stays null.
     */
    public ComboBoxValues(String value, String display, String variable) {
        this.value = value.trim();
        this.display = display.trim();
        if (variable != null)
            this.variable = variable.trim();
    }

    /**
     * Supports display of the object
     */
    public String toString() {
        // Returns the display text, so list widgets show it rather than the value.
        return this.display;
    }

    /**
     * Get the value associated with this ComboBox value
     *
     * @return - value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Get the variable associated with this ComboBox value
     *
     * @return - variable name
     */
    public String getVariable() {
        return this.variable;
    }

    private String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Get the version number of this class
     */
    public static String getVersion() throws Exception {
        return "26";
    }
}
