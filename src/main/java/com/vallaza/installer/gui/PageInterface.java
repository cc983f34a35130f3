package com.vallaza.installer.gui;

import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.exceptions.FormValidateException;

/**
 * Contract for work pages. InstallerConsole calls BuildWorkPage and then validateFormData, and any
 * exception from either makes it ask the same page again.
 */
public interface PageInterface
{

    public void BuildWorkPage( Page page ) throws Exception;

    /**
     * builds an error window showing the given problem
     * @param errormsg
     */
    public void buildProblemPage( String errormsg );

    /**
     * validateFormData - compares the input values to the actual field
     * parameters and throws a FormValidateException if they do not match.
     */
    public void validateFormData() throws FormValidateException;
    
    /**
     * The field with the highest priority should be set as the initial cursor placement
     */
    public void setCursorPlacement();
    
} // interface PageInterface
