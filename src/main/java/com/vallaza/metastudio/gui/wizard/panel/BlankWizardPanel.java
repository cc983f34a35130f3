/*
 * Placeholder wizard page with no content and no initialization work.
 */
package com.vallaza.metastudio.gui.wizard.panel;

public class BlankWizardPanel extends AbstractWizardPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns false for every command, whatever the page numbers are.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
        return false;
    }
	
	public void initialize() {
        ;
    }
}
