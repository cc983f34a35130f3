/*
 * Opens a one-page wizard for adding a MetaApi of a given MetaApiType, titled after that type's
 * name. On finish the page creates the object and an activate event is fired for it. A
 * MetaException is logged and shown in an error dialog instead.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.ApiChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.MetaApiPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.arc.MetaApiType;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MetaAPIWizard implements IWizardMgr {
	/**
	 * Set per instance from the type name, so each dialog gets its own title.
	 */
	private String WIZARD_TITLE;
	private static final Dimension WIZARD_SIZE = new Dimension(350, 180);
	private JPanel[] wfPanels;

	private ModelObject parentObject;

	public MetaAPIWizard(MetaMainFrame parentFrame, MetaApiType apiType) {
		this.parentObject = apiType;
		WIZARD_TITLE = "Add " + apiType.getName();
		this.wfPanels = new JPanel[1];
		this.wfPanels[0] = new MetaApiPanel(this, apiType);
		initApiWizard(parentFrame, apiType, 1, 0);
	}

	private void initApiWizard(MetaMainFrame parentFrame, MetaApiType apiType,
			int panelIndex, int tableIndex) {
		callWizard(this.wfPanels, parentFrame);
	}

	private void callWizard(JPanel[] wfPanels, MetaMainFrame parentFrame) {
		WizardFrame dlg = new WizardFrame(wfPanels, 0,
				3, WIZARD_TITLE, WIZARD_SIZE,
				1, false, parentFrame);
		dlg.setResizable(true);
		dlg.setAutoResize(true);
		dlg.setVisible(true);
	}

	@Override
	public void finishAction(int currentPage) {
		MetaApi parentApi = null;
		try {
			// The constructor always stores a MetaApiType, so this branch is the one taken.
			if (parentObject instanceof MetaApiType) {
				parentApi = (MetaApi) ((MetaApiPanel) wfPanels[0])
						.createObject(parentObject);
			}
		} catch (MetaException e) {
			MetaLogging.error(getClass(), "finishAction", e);
			// The error dialog is placed relative to the page panel, and the early return keeps
			// the event from firing with a null MetaApi.
			JOptionPane.showMessageDialog(wfPanels[0], e.getMessage(), WIZARD_TITLE,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// This fires only when createObject did not throw.
		EventManager.fireEvent(new ApiChangeEvent(parentApi, ModelChangeEvent.TYPE_ACTIVATE));
	}
}
