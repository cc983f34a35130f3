/*
 * Asks in a modal dialog whether to export standard objects, custom objects or both, stored as 1,
 * 2 or 3 in sharedOption. The protected constructor builds the panel through the overridable
 * createOptionsPanel, then the buttons, then a close listener, and finally shows the dialog,
 * blocking until it is closed. ExportComponentOptionDlg relies on this order to add its own group.
 * Callers read isCanceled and getSharedOption afterwards.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ExportSharedOptionDlg
{
   protected static final Dimension SIZE         = new Dimension(300, 200);
   protected static final String    TITLE        = "Export Database Metadata Options";
   protected static final String    SHARED_OPTIONS    = "Export Standard or Custom Objects";
   
   protected JDialog optionDlg;
   /**
    * 1 means standard only, 2 custom only, 3 both; the radio listeners set it as the user clicks.
    */
   protected int     sharedOption;
   
   protected boolean canceled = false;

   public ExportSharedOptionDlg(MetaMainFrame parentFrame)
   {
      this(parentFrame, TITLE, SHARED_OPTIONS, SIZE);
   }

   protected ExportSharedOptionDlg(MetaMainFrame parentFrame, String title, String options, Dimension size)
   {
      optionDlg = new JDialog(parentFrame, title);
      optionDlg.setModal(true);
      optionDlg.getContentPane().add(createOptionsPanel(options), BorderLayout.NORTH);
      initButtons();
      
      // Only windowClosing acts: closing from the title bar counts as cancel. dispose from OK
      // fires windowClosed, not windowClosing, so canceled stays false after OK.
      optionDlg.addWindowListener(new WindowListener() {
         public void windowClosed(WindowEvent e) {
            }
         public void windowActivated(WindowEvent e) {
            }
         public void windowOpened(WindowEvent e) {
            }
         public void windowClosing(WindowEvent e) {
            canceled = true;
         }
         public void windowIconified(WindowEvent e) {
         }
         public void windowDeiconified(WindowEvent e) {
         }
         public void windowDeactivated(WindowEvent e) {
         }
      });
      
      optionDlg.setSize(size);
      optionDlg.setLocationRelativeTo(parentFrame);
      // Modal, so the constructor does not return until the dialog is closed or disposed.
      optionDlg.setVisible(true);
   }

   public boolean isCanceled()
   {
      return canceled;
   }

   public int getSharedOption()
   {
      return this.sharedOption;
   }
   
   protected JPanel createOptionsPanel(String title)
   {
      // Defaults to 3, matching Both, which is the preselected button.
      sharedOption = 3;
      final JRadioButton optBoth = new JRadioButton("Both", true);
      optBoth.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            sharedOption = 3;   
         }
      });
      final JRadioButton optCustom = new JRadioButton("Custom only");
      optCustom.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            sharedOption = 2;   
         }
      });
      final JRadioButton optStandard = new JRadioButton("Standard only");
      optStandard.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            sharedOption = 1;   
         }
      });

      // Makes the three buttons exclusive; the panel below lists them as Both, Standard only and
      // Custom only, in the order they are added.
      final ButtonGroup group = new ButtonGroup();
      group.add(optBoth);
      group.add(optStandard);
      group.add(optCustom);
      
      final JPanel optionsPanel = new JPanel(new GridLayout(3,1));
      optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(4, 4, 4, 4), new TitledBorder(title)));
      optionsPanel.add(optBoth);
      optionsPanel.add(optStandard);
      optionsPanel.add(optCustom);
      
      return optionsPanel;
   }

   protected void initButtons()
   {
      final JButton btnOk = new JButton("OK");
      btnOk.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            // OK only closes the dialog; sharedOption already holds the value from the last radio
            // click, or 3 if none was clicked.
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
      
   }
   
   public static String getVersion()
   throws Exception
   {
      return "2";
   }

}
