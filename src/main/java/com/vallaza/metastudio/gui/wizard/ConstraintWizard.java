/*
 * Lets the user pick a table, either from a supplied list or by first choosing a schema, and
 * writes it into a caller's text field as schema.table. The constructor builds three picker
 * panels, each given this manager, and shows them in a WizardFrame. finishAction then reads the
 * selection from the panel at the index it receives and sets the text field. It also raises a flag
 * that callers can check through isFinishSelected.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConstraintWizard implements IWizardMgr {
    private static final String WIZARD_TITLE = "Find Table";
    private static final Dimension WIZARD_SIZE = new Dimension(360, 600);

    /**
     * Stays false until finishAction has run, so a caller can tell whether a selection was written
     * to the field.
     */
    private boolean isFinishSelected = false;
    private JPanel[] wfPanels;
    private MetaMainFrame parentFrame;

    JTextField cmbParent;
    ProductFamilyVersion pfv;

    public ConstraintWizard(MetaMainFrame parentFrame,
                            List<Table> tables,
                            ProductFamilyVersion pfv,
                            JTextField cmbParent) {
        this.cmbParent = cmbParent;
        this.parentFrame = parentFrame;
        this.pfv = pfv;
        isFinishSelected = false;

        wfPanels = new JPanel[3];
        wfPanels[0] = new TablePickerPanel(this, tables, 1);
        wfPanels[1] = new SchemaPickerPanel(this, pfv, false, true, 1);
        wfPanels[2] = new TablePickerPanel(this, false, 1);
        WizardFrame dlg =
            new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        dlg.setResizable(true);
        dlg.setVisible(true);
    }

    public void finishAction(int currentPage) {
        // currentPage is used directly as an index into wfPanels, so it must point at a
        // TablePickerPanel: page 0 or 2.
        List selectedTableList = ((TablePickerPanel)wfPanels[currentPage]).getSelectedObjects();

        for (int i = 0; i < selectedTableList.size(); i++) {

            Table table = (Table)selectedTableList.get(i);
            // Each pass overwrites the field, so with several selections only the last table
            // remains; an empty selection leaves the text unchanged but still sets the flag.
            cmbParent.setText(table.getParentSchema() + "." + table.toString());
        }
        isFinishSelected = true;
    }

    public boolean isFinishSelected() {
        return isFinishSelected;
    }
}
