/*
 * Extends the shared-options export dialog with a second radio group for component or shared data.
 * It passes its own title, group label and 300 by 300 size to the superclass constructor, which
 * calls the overridden createOptionsPanel while building. The override places the superclass's
 * radio panel above a component panel. Because the superclass shows the modal dialog inside its
 * constructor, componentOption and getSharedOption hold their final values once this constructor
 * returns.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.GridBagFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ExportComponentOptionDlg extends ExportSharedOptionDlg {

    protected static final Dimension SIZE               = new Dimension(300, 300);
    protected static final String    TITLE              = "Export Component Options";
    protected static final String    SHARED_OPTIONS     = "Custom/Standard Entities";
    protected static final String    COMPONENT_OPTIONS  = "Component/Shared Data";
    /**
     * Has no initializer: createOptionsPanel sets it while the superclass constructor runs, and an
     * initializer here would run afterwards and overwrite that value.
     */
    protected              int       componentOption;

    public ExportComponentOptionDlg(MetaMainFrame parentFrame) {
        super(parentFrame, TITLE, SHARED_OPTIONS, SIZE);
    }

    public int getComponentOption() {
        return componentOption;
    }

    protected JPanel createOptionsPanel(String title) {
        // Builds the Both/Custom/Standard group first, which also sets sharedOption to its default
        // of 3.
        final JPanel sharedOptionsPanel = super.createOptionsPanel(title);

        // Defaults to 2, the value the Component only button also sets.
        componentOption = 2;
        final JRadioButton optArc = new JRadioButton("Component only");
        optArc.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                componentOption = 2;
            }
        });

        final ButtonGroup group = new ButtonGroup();
        group.add(optArc);

        final JPanel compOptionsPanel = new JPanel(new GridLayout(2, 1));
        compOptionsPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 4, 4, 4), new TitledBorder(COMPONENT_OPTIONS)));

        compOptionsPanel.add(optArc);

        final JPanel optionsPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints cText = GridBagFactory.getFillRightSpace();

        // Both panels use the same constraints, so the shared group appears first and the
        // component group after it.
        optionsPanel.add(sharedOptionsPanel, cText);
        optionsPanel.add(compOptionsPanel, cText);

        return optionsPanel;
    }

    public static String getVersion() throws Exception {
        return "2";
    }
}
