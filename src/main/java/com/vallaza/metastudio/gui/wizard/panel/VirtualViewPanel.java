/*
 * Collects the name and description of a new virtual view on the first wizard page. Every page
 * change copies both texts into the owning VirtualViewWizard, so later pages read them from the
 * wizard rather than from this panel. createObject builds the ArcVirtualView under a
 * ProductFamilyVersion parent, cancel is passed to the wizard, and the schema picker page locks
 * the name field once the view has been validated.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.VirtualViewWizard;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.ArcVirtualView;
import com.vallaza.metastudio.util.MetaException;

/**
 * First page of the virtual view wizard: collects the view name and description.
 */
public class VirtualViewPanel extends ObjectPanel	{

	private static final long serialVersionUID = 1L;
	protected static final String OBJECT_TYPE_NAME = "Virtual View";
	protected WizardFrame wizardDlg;
	private VirtualViewWizard wizard;

	public VirtualViewPanel (IWizardMgr wMgr, ProductFamilyVersion pfv) {
		super(wMgr, pfv);
		// The manager is cast to VirtualViewWizard, so any other IWizardMgr fails here with a
		// ClassCastException.
		this.wizard = (VirtualViewWizard)wMgr;
	}

	public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
		// The parent object is cast, so callers must pass a ProductFamilyVersion.
		return new ArcVirtualView((ProductFamilyVersion)parentObj, getNameText(), getDescriptionText());
	}

	protected String getObjectTypeName() {
		return OBJECT_TYPE_NAME;
	}

	/**
	 * Passes the entered name and description on to the wizard before changing page.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		// The texts are copied before the base handling, whatever the command or direction, so the
		// wizard holds the latest values even if the base method refuses the change.
		wizard.setViewName(getNameText());
		wizard.setViewDesc(getDescriptionText());
		return super.pageChange(command, direction, curPageNumber, totalPages);
	}

	public String getName() {
		return getNameText();
	}
	public String getDescription() {
		return getDescriptionText();
	}

	public void globalCancel() {
		wizard.wizardCancel();
	}

	public void initialize() {
		super.initialize();
	}

	/**
	 * Once disabled, the name cannot drift from the Table the schema page has already built under
	 * that name.
	 */
	public void disableNameField() {
		tName.setEnabled(false);
	}

}
