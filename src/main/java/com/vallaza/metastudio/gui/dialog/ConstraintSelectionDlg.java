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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog offering the options as radio buttons. The constructor blocks until OK or Cancel
 * disposes the dialog, so results can be read as soon as it returns.
 */
public class ConstraintSelectionDlg {
    // the size for this dialog
    protected static final Dimension SIZE = new Dimension(700, 400);

    // the title for this dialog
    protected static final String TITLE = "Constraint For Where Clause Creation";

    // If this dialog is canceled
    protected boolean canceled = false;

    // Dialog
    protected JDialog optionDlg;

    protected int sharedOption;

    // Options to be displayed.
    protected String[] options;
    
    // selected option
    protected String singleOption;

    JCheckBox[] constraintChkBoxes;

    JRadioButton[] constraintRadioBtns;

    /**
     *
     * @param parentFrame
     * @param title
     * @param options, String array, the labels of the options.
     */
    public ConstraintSelectionDlg(final MetaMainFrame parentFrame, String title, String[] options) {
        // Create the dialog.
        this.optionDlg = new JDialog(parentFrame, title);
        this.optionDlg.setModal(true);
        this.optionDlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                canceled = true;
            }
        });

        // the array that contains the labels of the options.
        this.options = options;

        // add scroll bar.
        this.optionDlg.getContentPane().add(new JScrollPane(createRadioBtnOptionsPanel(title)), BorderLayout.CENTER);
        // Add buttons.
        this.initButtons();
        // full height only when there are more than three options
        this.optionDlg.setSize((options != null && options.length> 3) ? SIZE : new Dimension(SIZE.width, 200));
        this.optionDlg.setLocationRelativeTo(parentFrame);
        // Because the dialog is modal, this call returns only after OK or Cancel disposes it.
        this.optionDlg.setVisible(true);
    }

    // return true if the dialog is canceled.
    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * return the option that has been selected by the user.
     * if there is no option selected, return null.
     * @return
     */
    public String[] getSelectedOption() {
        // Check boxes exist only if createOptionsPanel has been called. The constructor builds
        // radio buttons, so this branch is the normal path.
        if (constraintChkBoxes == null) { //single option
            if (this.canceled) {
                return null;
            } else {
//convert single option selection to  a String array
                if (this.singleOption == null) {
                    // If no radio click was recorded, the initial selection is kept, which is the
                    // first option (see createRadioBtnOptionsPanel). That option is reported here.
                    this.singleOption = this.options[0];
                }
                return new String[] { this.singleOption };
                
            }
        }
        
        //multiple option selection
        String[] selectedOptions = null;
        // Two passes: first count the checked boxes to size the array exactly, then copy their
        // labels in display order. With none checked the method returns null.
        int selectedCount = 0;
        for (int i = 0; i < constraintChkBoxes.length; i++) {
            if (constraintChkBoxes[i].isSelected()) {
                selectedCount++;
            }
        }
        if (selectedCount > 0) {
            selectedOptions = new String[selectedCount];
            for (int i = 0, j = 0 ; i < constraintChkBoxes.length; i++) {
                if (constraintChkBoxes[i].isSelected()) {
                    selectedOptions[j] = constraintChkBoxes[i].getText();
                    j++;
                }
            }
        }

        return selectedOptions;
    }

    // to create panel that contains all the check boxes that defined in options attributes.
    protected JPanel createOptionsPanel(String title) {
        this.constraintChkBoxes = new JCheckBox[this.options.length];
        JPanel optionsPanel = new JPanel(new GridLayout(this.options.length, 1));
        optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(4, 4, 4, 4), new TitledBorder(title)));
        for (int i = 0; i < this.options.length; i++) {
            this.constraintChkBoxes[i] = new JCheckBox(this.options[i], true);
            optionsPanel.add(this.constraintChkBoxes[i]);	
        }
        return optionsPanel;
    }

    protected JPanel createRadioBtnOptionsPanel(String title) {
        ButtonGroup group = new ButtonGroup();
        this.constraintRadioBtns = new JRadioButton[this.options.length];
        JPanel optionsPanel = new JPanel(new GridLayout(this.options.length, 1));
        optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(4, 4, 4, 4), new TitledBorder(title)));
        for (int i = 0; i < this.options.length; i++) {
            // Every button is created selected, but a ButtonGroup deselects any selected button
            // added after the first. So only the first option starts selected.
            this.constraintRadioBtns[i] = new JRadioButton(this.options[i], true);
            group.add(this.constraintRadioBtns[i]);
            optionsPanel.add(this.constraintRadioBtns[i]);
            final int j = i;
            this.constraintRadioBtns[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The action command defaults to the button label, so this stores the option
                    // text itself.
                    singleOption = e.getActionCommand();
                }
            });
        }
        return optionsPanel;
    }
    protected void initButtons() {
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionDlg.dispose();
            }
        });

        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canceled = true;
                optionDlg.dispose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        this.optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    public static String getVersion() throws Exception {
        return "2";
    }
}
