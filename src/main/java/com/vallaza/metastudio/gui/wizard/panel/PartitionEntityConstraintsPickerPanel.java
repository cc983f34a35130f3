/*
 * Wizard page that lets the user pick referential constraints for a partition entity, built on the
 * generic object picker. In the table-driven mode (first constructor), initialize reads the tables
 * chosen on an earlier page from the dialog's "TablePickerPanel_SelectedList" client property. It
 * asks entityConstraints for their constraints and reloads the picker only when the table names
 * differ from the previous run. In the constraints-wizard mode (second constructor), the list is
 * given up front and the superclass is initialized once. That mode also adds a checkbox whose
 * clicks become page-change callbacks rather than a kept state.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.partition.ImportPartitionEntityConstraints;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Panel for selecting the referential constraints of a partition entity.
 */
public class PartitionEntityConstraintsPickerPanel extends ObjectPickerPanel {
    private static final long serialVersionUID = 1L;
    public static final String RESULT_LIST_PROPERTY_NAME = "XMLConstraintsPickerPanel_SelectedList";

    /**
     * Table names used for the last constraint lookup; null until the first table-driven
     * initialize, so that first call always loads.
     */
    private List<String> oldTablesList;
    private ImportPartitionEntityConstraints entityConstraints;
    /**
     * True only in the constraints-wizard mode; gates the checkbox and the extra custom-button
     * changes.
     */
    private boolean showCheckBox;
    private JCheckBox cbShowConstraintsWithinEntity;
    /**
     * Fixed at construction, and the checkbox is always forced back to it, so this flag alone
     * picks the branch in setButtonStates and in the checkbox listener.
     */
    private boolean constraintsWithinEntity;
    /**
     * Set only by the second constructor; selects which branch initialize takes.
     */
    private boolean constraintsWizardFlow;

    public PartitionEntityConstraintsPickerPanel(IWizardMgr wizardMgr, ImportPartitionEntityConstraints entityConstraints) {
        super(wizardMgr, "Step 3: Referential Constraints", new ArrayList());
        this.entityConstraints = entityConstraints;
        this.resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
    }

    public PartitionEntityConstraintsPickerPanel(IWizardMgr wizardMgr, ImportPartitionEntityConstraints entityConstraints,
            List<String> constraintsList, boolean constraintsWithinEntity) {
        super(wizardMgr, "Referential Constraints", constraintsList);
        this.entityConstraints = entityConstraints;
        this.constraintsWizardFlow = true;
        this.showCheckBox = true;
        this.resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
        this.constraintsWithinEntity = constraintsWithinEntity;
    }

    @Override
    protected void setButtonStates(boolean emptySelection) {
        super.setButtonStates(emptySelection);
        // The superclass sets its button states first, and the calls below adjust them afterwards.
        if (this.constraintsWithinEntity) {
            if (showCheckBox) {
            	wizardDlg.setCustomButtonStatus(4, false);
            }
        } else {
            if (emptySelection) {
                // With nothing selected outside the within-entity mode, state code 3 is passed to
                // the dialog; a non-empty selection only disables custom button 2, and only when
                // the checkbox is shown.
                wizardDlg.setStateCallback(3);
            } else if (showCheckBox) {
            	wizardDlg.setCustomButtonStatus(2, false);
            }
        }
    }

    @Override
    public void initialize() {
        if (!this.constraintsWizardFlow) {
            List<Table> tableObjs = (List<Table>)wizardDlg
                    .getClientProperty("TablePickerPanel_SelectedList");
            List<String> tableNames = new ArrayList<String>();
            // Null tables and tables without names are skipped, so a partial selection yields a
            // shorter name list rather than an error.
            for (Table tab : tableObjs) {
                if (tab != null && tab.getName() != null) {
                    tableNames.add(tab.getName());
                }
            }
            // List.equals compares element by element in order, so the same tables picked in a
            // different order still trigger a new lookup.
            if (!tableNames.equals(oldTablesList)) {
                List<String> constraints = null;
                constraints = entityConstraints.getConstraintsForTables(tableNames);
                super.setObjectList(constraints);
                super.initialize();
                // Stored only after the reload succeeds, so if the lookup throws, the old names
                // remain and the next initialize tries again.
                this.oldTablesList = tableNames;
            }
        } else {
            // The given list never changes in this mode, so the picker is built only while
            // bInitialized is false.
            if (!bInitialized) {

                super.initialize();
            }
        }
    }

    @Override
    protected void addOptionalComponent() {
        if (showCheckBox) {
            cbShowConstraintsWithinEntity = new JCheckBox("Show constraints within the entity");
            cbShowConstraintsWithinEntity.setSelected(constraintsWithinEntity);
            cbShowConstraintsWithinEntity.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Unchecking in the within-entity mode asks for page change 4 and re-checks
                    // the box; checking in the other mode asks for page change 2 and clears it.
                    // The event fired by setSelected then finds the box already matching and does
                    // nothing more.
                    if (constraintsWithinEntity) {
                        if (!cbShowConstraintsWithinEntity.isSelected()) {
                            wizardDlg.pageChangeCallback(4);
                        }
                        cbShowConstraintsWithinEntity.setSelected(true);
                    } else {
                        if (cbShowConstraintsWithinEntity.isSelected()) {
                            wizardDlg.pageChangeCallback(2);
                            cbShowConstraintsWithinEntity.setSelected(false);
                        }
                    }
                }
            });
            add(cbShowConstraintsWithinEntity, GridBagFactory.getTextConstraints());
        }
    }

    protected void addFindLabel(final GridBagConstraints cText) {
        // Puts the find label and the tFind field in one row, using the caller's constraints for
        // the field.
        JLabel lFind = new JLabel(findLabel);
        add(lFind, GridBagFactory.getLabelConstraints());
        add(tFind, cText);

    }

    @Override
    public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
        MetaLogging.info("Table Picker .... ");
        // remember the current page number
        wizardDlg.putClientProperty("PAGE_NUM", curPageNumber);
        // call the parent class
        MetaLogging.info("super pageChange");

        super.pageChange(command, direction, curPageNumber, totalPages);
        return true;
    }
}
