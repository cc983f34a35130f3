/*
 * Runs a four-page wizard for building a cascade on a secure rule and saves that cascade when the
 * wizard finishes on page index 2. The constructor takes the product family version from the
 * rule's entity, creates the pages in order (table search, object picker seeded with the rule's
 * column, column picker, cascade details) and shows them in a WizardFrame. The frame reports the
 * finishing page to finishAction, which acts only for index 2. The ruleCascade field holds the
 * cascade taken from the details panel at the last such finish.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ColumnPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPickerPanel;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>
 * Title: SecureManualCascadesWizard.java
 * </p>
 * <p>
 * Description: Wizard framework to display steps (4 panels) for creating
 * Secure Rule cascades.
 * </p>
 */

public class SecureManualCascadesWizard implements IWizardMgr {
    private static final String WIZARD_TITLE = "Secure Rule Manual Cascade Wizard";
    private static final Dimension WIZARD_SIZE = new Dimension(400, 600);
    private JPanel[] wfPanels;
    private SecureRule parentRule;
    private ProductFamilyVersion pfv;
    SecureRuleConsistency ruleCascade = null;
    MetaMainFrame mainFrame;

    /**
     * Builds the pages and shows the frame; the rule must already be linked to a secure entity, a
     * secure table and an application, since each is dereferenced here.
     */
    public SecureManualCascadesWizard(MetaMainFrame parentFrame,
            SecureRule rule) {
        mainFrame = parentFrame;
        Column curColumn;
        parentRule = rule;
        rule.getSecureEntity().getSecureTables();
        pfv = rule.getSecureEntity().getApplication()
                .getParentProductFamilyVersion();

        List parentTableColumns = rule.getSecureTable().getMetaTable()
                .getColumns();
        List filteredColumns = new ArrayList();

        try {

            // Columns are copied one by one in order, so if an exception occurs part-way, the
            // columns already copied are kept, the error is logged and the wizard still opens.
            for (Iterator it = parentTableColumns.iterator(); it.hasNext();) {

                curColumn = (Column) it.next();

                filteredColumns.add(curColumn);

            }
        } catch (Exception e) {
            MetaLogging.error(this.getClass(), "init",
                    "Could not load Column Details: " + e);
        }

        this.wfPanels = new JPanel[4];

        // The array index is the page order; finishAction reads index 3 with a cast, so the
        // CascadeDetailsPanel has to stay in that slot.
        this.wfPanels[0] = new SearchTablesPanel(this, parentRule, parentFrame);
        
        this.wfPanels[1] = new ObjectPickerPanel(this, "Product Family Tables",
                parentRule.getColumn(), parentFrame);

        this.wfPanels[2] = new ColumnPickerPanel(this, "Columns", parentFrame);

        this.wfPanels[3] = new CascadeDetailsPanel(this, rule, parentFrame);

        WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 3, WIZARD_TITLE,
                WIZARD_SIZE, 1, false, parentFrame);

        dlg.setResizable(true);

        dlg.setVisible(true);
    }

    @Override
    public void finishAction(int currentPage) {
        this.parentRule.getColumn();

        // Any page index other than 2 falls through the switch, so finishing there saves nothing.
        switch (currentPage) {
            case 2:
                // Any failure while getting or saving the cascade is logged and reported to the
                // user, and not rethrown, so finishAction returns normally.
                try {
                    // The cascade comes from the details panel at index 3 although the finish is
                    // on page 2, so whatever that panel holds at that moment is saved. A null
                    // cascade or a wrong panel type raises an exception that the catch below logs
                    // and reports.
                    CascadeDetailsPanel panel = (CascadeDetailsPanel) this.wfPanels[3];
                    this.ruleCascade = panel.getRuleCascade();
                    this.ruleCascade.setChangedItself(true);
                    this.ruleCascade.save2Db();
                    MetaLogging.info("Saving the rule details");
                } catch (Exception e) {
                    MetaLogging.error(this.getClass(), "finishAction",
                            "Could not save the rule cascade: " + e);
                    JOptionPane.showMessageDialog(mainFrame,
                            "Could not save the rule cascade: " + e.getMessage(),
                            WIZARD_TITLE, JOptionPane.ERROR_MESSAGE);
                }

                break;

        }
    }

}
