package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.util.List;

import org.jdom.Attribute;

/**
 * Base class for objects built from manifest elements. Each subclass maps attribute names to
 * indexes through getValidAttributes.
 */
public abstract class InstXMLObject {
    /*
     * setAttribute - Sets the attribute for the data object.
     *                It is the callers responsibility to determine
     *                which attribute a numerical index represents.
     *
     * @param iiNum of the attribute definition (external caller
     * should use the getValidAttributes to determine that.
     */
    public abstract void setAttribute(int iiNum, String lstrValue);

    /*
     * getValidAttributes - Returns the list of valid attributes.
     *
     * @return an array of type String of all valid attributes.
     */
    public abstract String[] getValidAttributes();

    /*
     * isComplete - Used to determine if all required data is available.
     *
     * @return a boolean set to true if all required data has been
     * collected; false otherwise.
     */
    public abstract boolean isComplete();

    /*
     * addToList - Adds a reference of the object to its list.
     */
    public abstract void addToList()
            throws UnknownConstantException;

    /*
     * ProcessData - Manipulation of the data that goes with the element
     *
     * @param lstrData the element's text
     *
     */
    public abstract void ProcessData(String lstrData);


    /*
     * ProcessAttrList
     *
     * @param Attribute List
     *
     */
    public void ProcessAttrList(List attrs) {
        // Matches each attribute name, ignoring case, against getValidAttributes and passes the
        // matching index and the value to setAttribute. Names not in the list are logged as
        // warnings and skipped.
        AMLogging log = AMLogManager.getLogger("Installer");
        Attribute attr;
        String[] iFieldAttrs = getValidAttributes();
        String value = null;
        int countPossibleAttr = iFieldAttrs.length;
        int attrCount = attrs.size();
        int foundAttrs = 0;

        for (int i = 0; i < attrs.size(); i++) {
            attr = (Attribute) attrs.get(i);
            // First find out which constant we are
            value = attr.getName();
            int fieldIndex;
            for (fieldIndex = 0; fieldIndex < countPossibleAttr; fieldIndex++) {
                // The first matching name wins. If getValidAttributes lists a name twice, the
                // later index is never set.
                if (value.compareToIgnoreCase(iFieldAttrs[fieldIndex]) == 0) {
                    setAttribute(fieldIndex, attr.getValue());
                    foundAttrs++;

                    // We got our assignment, stop looking.
                    break;
                }
            }
            if (fieldIndex >= countPossibleAttr) {
                log.warn("Invalid \"" + value + "\""
                        + " attribute on " + this.getClass().getName() + " tag");
            }

            // Okay, quit the loop if we got them all.
            if (foundAttrs == attrCount) {
                break;
            }
        }
    }

    public static String getVersion() throws Exception {
        return "6";
    }


}
