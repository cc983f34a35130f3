/*
 * Wizard first step that lists the schemas of one application version for selection, built on the
 * generic object picker. Each constructor loads pfv.getSchemas() into the picker at construction;
 * if that throws MetaException, the error is logged and the empty list passed to the superclass
 * stays. The three constructors differ only in step title, an optional main frame and a maximum
 * selection count. initialize builds the picker once, and setButtonStates drives the dialog's
 * state and custom buttons from the selection, the checkbox flag and whether a main frame was
 * supplied.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.util.MetaException;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * The schema picker panel. The selectable schemas are those of the given
 * application version.
 */
public class SchemaPickerPanel extends ObjectPickerPanel {
    private static final long serialVersionUID = 1L;
    public static final String RESULT_LIST_PROPERTY_NAME = "SchemaPickerPanel_SelectedList";

    /**
     * When true, addOptionalComponent adds the checkbox and setButtonStates sets custom button 2.
     */
    private boolean showCheckBox;
    private JCheckBox cbShowApplicationTables;
    /**
     * Set only by the second constructor; only its presence is checked, to decide whether custom
     * button 2 is enabled.
     */
    private MetaMainFrame mainFrame;

    /**
     * We pass the Product Family version, so we can fetch its schemas
     * 
     * @param wizardMgr
     * @param pfv
     */
    public SchemaPickerPanel(IWizardMgr wizardMgr, ProductFamilyVersion pfv, boolean showTitle, boolean showCheckBox) {
        super(wizardMgr, "Step 1: Select Schema(s)", new ArrayList());
        this.showCheckBox = showCheckBox;
        // titleLabel is overridden only on request; otherwise the superclass value stays.
        if (showTitle) {
            this.titleLabel = "Add Schema(s)";
        }

        try {
            // A failure here is logged and swallowed, so the panel still builds with no schemas to
            // pick.
            ArrayList<Schema> schemaList = pfv.getSchemas();
            // Set the object list
            super.setObjectList(schemaList);
        } catch (MetaException e) {
            MetaLogging.error(this.getClass(), "init", e);
        }
        this.resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
    }

    public SchemaPickerPanel(IWizardMgr wizardMgr, ProductFamilyVersion pfv, boolean showTitle, boolean showCheckBox,
            MetaMainFrame mainFrame) {
        super(wizardMgr, "Step 1: Schemas", new ArrayList());
        this.showCheckBox = showCheckBox;
        this.mainFrame = mainFrame;
        if (showTitle) {
            this.titleLabel = "Add Schema(s)";
        }

        try {
            ArrayList<Schema> schemaList = pfv.getSchemas();
            // Set the object list
            super.setObjectList(schemaList);
        } catch (MetaException e) {
            MetaLogging.error(this.getClass(), "init", e);
        }
        this.resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
    }

    public SchemaPickerPanel(IWizardMgr wizardMgr, ProductFamilyVersion pfv, boolean showTitle, boolean showCheckBox,
            int maxSelectableObjects) {
        super(wizardMgr, "Step 1: Select Schema(s)", new ArrayList());
        // The selection cap is applied through the superclass before the schemas are loaded.
        super.setMaxSelectableObjects(maxSelectableObjects);
        this.showCheckBox = showCheckBox;
        if (showTitle) {
            this.titleLabel = "Add Schema(s)";
        }

        try {
        	ArrayList<Schema> schemaList = pfv.getSchemas();
            // Set the object list
            super.setObjectList(schemaList);
        } catch (MetaException e) {
            MetaLogging.error(this.getClass(), "init", e);
        }
        this.resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
    }

    public void initialize() {
        // Builds only while bInitialized is false, so a revisited page keeps its components and
        // selection once that flag is set.
        if (!bInitialized) {
            super.initialize();
        }
    }

    @Override
    protected void addFindLabel(final GridBagConstraints cText) {
        JLabel lFind = new JLabel(this.findLabel);
        add(lFind, GridBagFactory.getLabelConstraints());
        add(tFind, cText);
    }

    @Override
    protected void addOptionalComponent() {
        if (showCheckBox) {
            cbShowApplicationTables = new JCheckBox("Show only application's tables");
            // The box starts cleared; checking it asks the dialog for page change 2 and clears it
            // again, and the event fired by that clear finds it unselected and does nothing.
            cbShowApplicationTables.setSelected(false);
            cbShowApplicationTables.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (cbShowApplicationTables.isSelected()) {
                        wizardDlg.pageChangeCallback(2);
                        cbShowApplicationTables.setSelected(false);
                    }
                }
            });
            add(cbShowApplicationTables, GridBagFactory.getTextConstraints());
        }
    }
    
    /**
     * Does not call the superclass version: it passes state code 3 with no selection and 7
     * otherwise, enables custom button 2 only when a main frame was given, and always disables
     * custom button 8.
     */
    protected void setButtonStates(boolean noSelection) {
		if (noSelection) {
			wizardDlg.setStateCallback(3);
		} else {
			wizardDlg.setStateCallback(7);
		}
		if(showCheckBox) {
			if(mainFrame != null){
				wizardDlg.setCustomButtonStatus(2,
						true);
			}else{
				wizardDlg.setCustomButtonStatus(2,
						false);
			}
			
		}
		
		wizardDlg.setCustomButtonStatus(8,
				false);
	}
}
