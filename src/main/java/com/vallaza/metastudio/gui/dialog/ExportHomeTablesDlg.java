/*
 * Asks in a modal dialog whether to export product specific tables or other tables, storing 1 or 2
 * in homeTablesOption. The public constructor delegates to the protected one, which builds the
 * options panel, adds the buttons and the close listener, and then shows the dialog, so it returns
 * only after the user is done. Callers then read isCanceled and getHomeTablesOption.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ExportHomeTablesDlg {
    /**
     * Values stored in homeTablesOption and returned by getHomeTablesOption: 1 for product
     * specific tables, 2 for other tables.
     */
    public static final int PRODUCT_SPECIFIC_TABLES_OPTION = 1;
    public static final int OTHER_TABLES_OPTION = 2;
    protected static final Dimension SIZE = new Dimension(300, 200);
    protected static final String TITLE = "Export Home Tables Options";
    protected static final String HOME_TABLES_OPTIONS = "Product Specific/Other Tables";
    protected static final String PRODUCT_SPECIFIC_TABLES = "Product Specific Tables";
    protected static final String OTHER_TABLES = "Other tables";
    protected int homeTablesOption;
    protected boolean canceled = false;
    protected JDialog optionDlg;

    private MetaMainFrame parentFrame;

    public ExportHomeTablesDlg(MetaMainFrame parentFrame) {
        this(parentFrame, TITLE, HOME_TABLES_OPTIONS, SIZE);
    }

    /**
     * createOptionsPanel runs before initButtons, and an overriding version runs before any field
     * initializers of a subclass.
     */
    protected ExportHomeTablesDlg(MetaMainFrame parentFrame, String title, String options,
                                  Dimension size) {
        this.parentFrame = parentFrame;
        optionDlg = new JDialog(parentFrame, title);
        optionDlg.setModal(true);
        optionDlg.getContentPane().add(createOptionsPanel(options), BorderLayout.NORTH);
        initButtons();
        optionDlg.setSize(size);
        optionDlg.setLocationRelativeTo(parentFrame);
        // Modal, so this blocks until OK, Cancel or the title bar closes the dialog.
        optionDlg.setVisible(true);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getHomeTablesOption() {
        return homeTablesOption;
    }

    protected JPanel createOptionsPanel(String title) {
        // Matches the preselected radio button, so the option is 1 if the user clicks nothing.
        homeTablesOption = PRODUCT_SPECIFIC_TABLES_OPTION;

        final JRadioButton optProductSpec = new JRadioButton(PRODUCT_SPECIFIC_TABLES, true);
        optProductSpec.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                homeTablesOption = PRODUCT_SPECIFIC_TABLES_OPTION;
            }
        });
        final JRadioButton optOthers = new JRadioButton(OTHER_TABLES);
        optOthers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                homeTablesOption = OTHER_TABLES_OPTION;

            }
        });

        // The group makes the two buttons mutually exclusive, so only the most recently clicked
        // listener's value stands.
        final ButtonGroup group = new ButtonGroup();
        group.add(optProductSpec);
        group.add(optOthers);

        final JPanel optionsPanel = new JPanel(new GridLayout(3, 1));
        optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(4, 4, 4, 4), new TitledBorder(title)));
        optionsPanel.add(optProductSpec);
        optionsPanel.add(optOthers);

        return optionsPanel;
    }

    protected void initButtons() {
        final JButton btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // OK leaves canceled false. Closing from the title bar sets it true, like Cancel.
                optionDlg.dispose();
            }
        });
        final JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                canceled = true;
                optionDlg.dispose();
            }
        });

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // JDialog hides on close by default, so the modal call in the constructor returns after
        // this marks the dialog canceled.
        optionDlg.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                canceled = true;
            }
        });

    }

    public static String getVersion() throws Exception {
        return "2";
    }
}
