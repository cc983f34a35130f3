/*
 * Shows a modal 800×600 dialog, titled from the resource bundle, that reloads the profiles of a
 * product family version and displays them in a ProfileResultsDetailView. The constructor calls
 * initialize. Because the dialog is modal, setVisible there blocks until the user closes it. If
 * any step before setVisible throws, the error message is shown and the dialog is never displayed.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.ProfileResultsDetailView;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JDialog;

public class ProfileResults extends JDialog {

	private static final long serialVersionUID = 1L;
	private ProductFamilyVersion pfv;
	private MetaMainFrame parentFrame;
	private boolean initialized = false;

	public ProfileResults(MetaMainFrame parentFrame, ProductFamilyVersion pfv) {
		super(parentFrame, EdmResourceBundle.getMessage("showProfileResults"),
				true);
		this.pfv = pfv;
		this.parentFrame = parentFrame;
		if (!initialized) {
			try {
				initialize();
			} catch (Exception e) {
				// The exception stops initialize before setVisible, so the user sees only this
				// message.
				parentFrame.showErrorMessage("Error loading Profiled Results");
			}

		}
	}

	private void initialize() throws Exception {
		getContentPane().setLayout(new BorderLayout());
		// Empties the profiles already held before loadProfiles runs, so the view is built after a
		// fresh load.
		pfv.getProfiles().clear();
		pfv.loadProfiles();
		ProfileResultsDetailView view = new ProfileResultsDetailView(
				parentFrame, pfv);

		getContentPane().add(view, BorderLayout.CENTER);
		// Marked only after the view has been added, just before the dialog is sized and shown.
		initialized = true;
		setSize(800, 600);
		setLocationRelativeTo(parentFrame);
		setVisible(true);
	}

}
