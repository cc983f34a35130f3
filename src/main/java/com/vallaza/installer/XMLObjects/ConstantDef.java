package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;

public class ConstantDef extends InstXMLObject {

    private String constantName;
    private String lstrDataValue;

    /**
     * The index of each name is the number setAttribute receives.
     */
    private static final String[] iConstantAttrs =
            { "name" };

    /**
     * Constructor
     */
    public ConstantDef() {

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
            setName(lstrValue);
            break;
        }
    }

    /**
     * Get a list (array) of valid attributes
     *
     */
    public String[] getValidAttributes() {
        return iConstantAttrs;
    }

    /**
     * Is this constant complete?
     *
     * @return True if complete
     */
    public boolean isComplete() {
        // Only the name is required. The value may still be null if no data was supplied.
        return (constantName != null);
    }

    /**
     * Add the constant to the list
     */
    public void addToList() {
        // Registers this constant with the shared manifest instance.
        Manifest lobjManifest = Manifest.getInstance();
        lobjManifest.addConstant(this);
    }

    /**
     * Store the constant value
     *
     * @param lstrData
     *            Contains the constant value
     */
    public void ProcessData(String lstrData) {
        // The element text becomes the constant's value. A later call replaces an earlier one.
        setData(lstrData);
    }

    /**
     * Get the name of the constant
     *
     * @return name of the constant
     */
    public String getName() {
        return constantName;
    }

    /**
     * Set the name of the constant value
     *
     * @param name
     *            name of the constant value
     */
    public void setName(String name) {
        constantName = name;
    }

    /**
     * Set the constant's value
     *
     * @param lstrData
     *            constant's value
     */
    public void setData(String lstrData) {
        lstrDataValue = lstrData;
    }

    /**
     * Get the constant's value
     *
     * @return the constant's value
     */
    public String getData() {
        return lstrDataValue;
    }

    /**
     * Get the error text of the constant value
     *
     * @return always null
     */
    public String getErrorText() {
        // Constants carry no error text.
        return null;

    }
}
