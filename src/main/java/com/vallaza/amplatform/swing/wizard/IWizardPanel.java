package com.vallaza.amplatform.swing.wizard;

/**
 * A page of a WizardFrame. Commands are the button codes of WizardFrame (CANCEL 1, BACK 2, NEXT 4,
 * FINISH 8); direction is -1 for Back, 1 for Next and 0 otherwise.
 */
public interface IWizardPanel {
	/** Called each time the page is shown. */
	int initialize(WizardFrame frame);

	/** Sets the button state of the page; called after initialize. */
	void display();

	int preRun();

	/** Called last when the page is shown. */
	int run();

	/** Called when the wizard is cancelled or closed by the window. */
	void globalCancel();

	/** A button was pressed on this page; false keeps the wizard where it is. */
	boolean pageChange(int command, int direction, int curPageNumber, int totalPages);
}
