/*
 * Runs a wizard that creates a chain of model objects, with each page building a child of the
 * object the previous page created. The constructor, chosen by the type of the starting object,
 * picks the first panel and the page count. That count runs from five under a Model down to one
 * under an ArcEntity, and addPanels fills in the lower levels. finishAction walks the pages in
 * order and passes each created object on to the next page's panel.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.wizard.panel.ApplicationPanel;
import com.vallaza.metastudio.gui.wizard.panel.EntityPanel;
import com.vallaza.metastudio.gui.wizard.panel.InterimPanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyVersionPanel;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ModelWizard implements IWizardMgr {
	/**
	 * Static, so each constructor overwrites the one value shared by every ModelWizard; callWizard
	 * reads it right after, within the same constructor.
	 */
	private static String WIZARD_TITLE;
	private static final Dimension WIZARD_SIZE = new Dimension(350, 180);

	private JPanel[] wfPanels;
	private ModelObject parentObject;

	public ModelWizard(Model obj, JFrame parentFrame, String wizardTitle) {
		WIZARD_TITLE = wizardTitle;
		initModelWizard(obj, new ProductFamilyPanel(this, obj), 5, parentFrame);
	}
	
	public ModelWizard(ProductFamily obj, JFrame parentFrame, String wizardTitle) {
		WIZARD_TITLE = wizardTitle;
		initModelWizard(obj, new ProductFamilyVersionPanel(this, obj), 4, parentFrame);
	}

	public ModelWizard(ProductFamilyVersion obj, JFrame parentFrame, String wizardTitle) {
		WIZARD_TITLE = wizardTitle;
		initModelWizard(obj, new ApplicationPanel(this, obj), 3, parentFrame);
	}

	public ModelWizard(Application obj, JFrame parentFrame, String wizardTitle) {
		WIZARD_TITLE = wizardTitle;
		initModelWizard(obj, new EntityPanel(this, obj), 2, parentFrame);
	}

	public ModelWizard(ArcEntity obj, JFrame parentFrame, String wizardTitle) {
		WIZARD_TITLE = wizardTitle;
		initModelWizard(obj, new InterimPanel(this, obj), 1, parentFrame);
	}

	private void initModelWizard(ModelObject parentObject,
			ObjectPanel firstPanel, int panelNumber, JFrame parentFrame) {
		this.parentObject = parentObject;
		this.wfPanels = new JPanel[panelNumber];
		int panelIndex = 0;
		this.wfPanels[panelIndex++] = firstPanel;
		addPanels(panelNumber, panelIndex, this.wfPanels);
		callWizard(this.wfPanels, parentFrame);
	}

	private void addPanels(int panelNumber, int panelIndex, JPanel[] wfPanels) {
		// Example: under a ProductFamily, panelNumber is 4 and panelIndex is 1. The switch
		// therefore enters at case 3 and adds the application, entity and interim panels in slots
		// 1 to 3.
		int panelsToAdd = panelNumber - panelIndex;
		// intentional fall-through: each level adds all the panels below it
		switch (panelsToAdd) {
			case 5:
				wfPanels[panelIndex++] = new ProductFamilyPanel(this);
			case 4:
				wfPanels[panelIndex++] = new ProductFamilyVersionPanel(this);
			case 3:
				wfPanels[panelIndex++] = new ApplicationPanel(this);
			case 2:
				wfPanels[panelIndex++] = new EntityPanel(this);
			case 1:
				wfPanels[panelIndex++] = new InterimPanel(this);
				break;
			default:
				break;
		}		
	}

	private void callWizard(JPanel[] wfPanels, JFrame parentFrame) {
		WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, 
				WIZARD_TITLE, WIZARD_SIZE,
				1, false, parentFrame);		
		dlg.setVisible(true);
	}

	@Override
	public void finishAction(int currentPage) {
		ModelObject parentObject = this.parentObject;
		try {
			// Only pages up to and including currentPage create objects. Each created object
			// becomes the parent for the next page and gets its own activate event.
			for (int i = 0; i < currentPage + 1; i++) {
				ObjectPanel panel = (ObjectPanel)wfPanels[i];
				parentObject = panel.createObject(parentObject);
				EventManager.fireEvent(new ModelChangeEvent(parentObject, ModelChangeEvent.TYPE_ACTIVATE));
				if (parentObject instanceof Application) {
					// Application objects get their dependents loaded before the next page builds
					// on them.
					parentObject.loadDependents();
				}
			}
		}catch(MetaException e) {
			// A failing page stops the loop. The event below then goes to the last object created,
			// or to the starting object if the first page failed.
			MetaLogging.error(getClass(), "finishAction", e);
		}
		EventManager.fireEvent(new ModelChangeEvent(parentObject, ModelChangeEvent.TYPE_ACTIVATE));
	}

	public static String getVersion() throws Exception {
		return "14";
	}
	
}
