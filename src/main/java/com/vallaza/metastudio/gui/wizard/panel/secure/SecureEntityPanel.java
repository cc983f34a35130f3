/*
 * Wizard page for a secure entity under an Application. It relies on ObjectPanel's name and
 * description fields, raises the name limit to 100 and adds its own name validation. Command 8
 * validates the name and then calls finishAction, and command 4 validates only. createObject
 * builds the SecureEntity from the entered text.
 */
package com.vallaza.metastudio.gui.wizard.panel.secure;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JOptionPane;

public class SecureEntityPanel extends ObjectPanel {

	private static final long serialVersionUID = 1L;

	protected static final String OBJECT_TYPE_NAME = "Entity";

	public SecureEntityPanel(IWizardMgr wizardMgr) {
		this(wizardMgr, (Application) null);
	}

	public SecureEntityPanel(IWizardMgr wizardMgr, Application parentObj) {
		super(wizardMgr, parentObj);
		maxNameLength = 100;
	}

	public ChangeableObject createObject(ModelObject moParentObj) throws MetaException {
		return new SecureEntity((Application) moParentObj, getNameText(), getDescriptionText());
	}

	protected String getObjectTypeName() {
		return OBJECT_TYPE_NAME;
	}

	/**
	 * Commands 8 and 4 both run nameCheck and stop on failure, but only command 8 goes on to call
	 * finishAction; any other command returns true.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		boolean isValid = true;

		// If Finish, check name and finish the wizard.
		if (command == 8) {
			isValid = nameCheck();
			if (!isValid)
				return false;
			wizardMgr.finishAction(curPageNumber);
		}

		// Do name validation before moving to the next page
		if (command == 4) {
			isValid = nameCheck();
			if (!isValid)
				return false;

		}
		return isValid;
	}

	/**
	 * Rejects an empty name with an error dialog. Uniqueness among the Application's secure
	 * entities is checked only when the parent is an Application, so with a null or other parent
	 * any non-empty name passes.
	 */
	protected boolean nameCheck() {
		String nameText = getNameText();
		if (nameText.length() == 0) {
			JOptionPane.showMessageDialog(wizardDlg, "The name field can not be empty or blank.",
					"Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (parentObj != null) {
			if (parentObj instanceof Application) {
				@SuppressWarnings("unchecked")
				List<SecureEntity> siblings = ((Application) parentObj).getSecureEntities();
				if (!MetaUtil.checkName(nameText, siblings, getObjectTypeName(), wizardDlg))
					return false;
			}
		}

		return true;
	}
}
