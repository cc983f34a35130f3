package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XMLObjects.steps.Step;

import java.util.ArrayList;

/*
 * Extends ProgramBlk and holds the steps of a component error block
 *
 */

public class CompErrorBlock extends ProgramBlk {

    /**
     * Steps keep the order in which addStep was called. getErrorSteps returns this list itself, so
     * changes made by callers affect the block.
     */
    private ArrayList compErrorSteps = new ArrayList();
    private String name;

    // The possible attributes for this component are:
    private static final String[] iBlockAttrs =
            { "name" };

    public CompErrorBlock() {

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
        return iBlockAttrs;
    }

    /**
     * Is this object complete?
     *
     * @return True if complete
     */
    public boolean isComplete() {
        // A null or empty name makes the block incomplete.
        if (name == null || name.length() <= 0) {
            return false;
        } else
            return true;
    }

    /**
     * Should this program block be registered?
     *
     * @return always false
     */
    public boolean shouldRegister() {
        // Error blocks are never registered and, per shouldDisplay, never displayed.
        return false;
    }

    public boolean shouldDisplay() {
        return false;
    }

    public String getDescription() {
        return null;
    }

    public int getOnFailCode() {
        // The fail code is always 1, whatever the steps do.
        return 1;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addStep(Step installStep) {
        compErrorSteps.add(installStep);
    }

    public ArrayList getErrorSteps() {
        return compErrorSteps;
    }

    public void ProcessData(String lstrData) {
    }

    private String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Get the version number of this class
     */
    public static String getVersion() throws Exception {
        return "3";
    }
}
