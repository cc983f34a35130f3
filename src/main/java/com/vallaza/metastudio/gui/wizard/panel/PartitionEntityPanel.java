/*
 * Wizard page that collects a name and description for a new partition entity under an application
 * and creates it. pageChange validates on commands 4 and 8, returning false and focusing the
 * failing field to keep the wizard on the page; on command 8 it also calls finishAction. Name
 * checks run in order: non-empty; then, only when the parent is an Application, uniqueness among
 * its partition entities, at most 13 characters, and letters, digits and underscores only.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class PartitionEntityPanel extends ObjectPanel {
    private static final long serialVersionUID = 1L;
    protected static final String OBJECT_TYPE_NAME = "Entity";

    public PartitionEntityPanel(IWizardMgr wizardMgr) {
        super(wizardMgr, null);
    }

    public PartitionEntityPanel(IWizardMgr wizardMgr, Application parentObj) {
        super(wizardMgr, parentObj);
        // Only this constructor sets maxNameLength to 50; the one-argument constructor leaves it
        // as the superclass sets it.
        this.maxNameLength = 50;
    }
    

    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
        return new PartitionEntity((Application) parentObj, getNameText(), getDescriptionText(),"C");
    }

    protected String getObjectTypeName() {
        return OBJECT_TYPE_NAME;
    }

    public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
        if (command == 4 || command == 8) {
            if (!entityNameCheck()) {
                tName.requestFocusInWindow();
                return false;
            }
            if (!descriptionCheck()) {
                tDescription.requestFocusInWindow();
                return false;
            }
            if (command == 8) {
                // Finishing happens only after both the name and description checks pass.
                wizardMgr.finishAction(curPageNumber);
            }
        }
        return true;
    }

    protected boolean entityNameCheck() {
        String nameText = getNameText();
        if (nameText.length() == 0) {
            JOptionPane.showMessageDialog(wizardDlg, "The name field can not be empty or blank.",
                    "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Without an Application parent only the empty check applies, so the uniqueness, length
        // and character rules are skipped.
        if (parentObj != null) {
            if(parentObj instanceof Application) {
        	Application app = (Application) parentObj;
        	List<? extends ModelObject> siblings = app.getPartitionEntities();
        
        	if (!MetaUtil.checkName(nameText, siblings, getObjectTypeName(), wizardDlg)) {
        	    return false;
        	}
        	
        	// Example: "SALES_REGION_1" has 14 characters and is rejected here even when it is
        	// unique.
        	if(nameText != null && nameText.length()>(13)){
        		JOptionPane.showMessageDialog(wizardDlg, "The name cannot exceed 13 characters.",
        	                    "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        		
        		 // The pattern matches any character outside A-Z, a-z, 0-9 and underscore, so
        		 // find() succeeds on the first such character; for example "ORD-1" fails on the
        		 // hyphen.
        		 String regex = "[^A-Za-z0-9_]";
  	             Pattern pattern = Pattern.compile(regex);
  	             Matcher matcher = pattern.matcher(nameText);
        	if(nameText != null && matcher.find()){
          		JOptionPane.showMessageDialog(wizardDlg, "The name should not contain special characters.",
          	                    "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
          		return false;
          	}
            }
        }
        return true;
    }
}
