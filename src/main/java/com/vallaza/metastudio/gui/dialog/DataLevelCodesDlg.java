/*
 * Shows a modal list of entries, lets the user select several, and on OK copies the chosen entries
 * into a result list. The constructor builds the list panel, then the OK and Cancel buttons, then
 * the selection listeners, and finally shows the dialog. Because the dialog is modal, setVisible
 * blocks, so the constructor returns only after the dialog is closed; the caller then reads
 * getSelectedObjects and isCanceled. Both listeners keep OK enabled while the list has a selection
 * and disabled while it has none.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.JListPrototype;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** DataLevelCodesDlg is a small modal dialog which displays a list of data level
 * codes and lets the user pick one or more of them. The OK button is only enabled
 * while something is selected.
 *
 */
public class DataLevelCodesDlg
{
   private static final long serialVersionUID = 1L;

   protected static final int             MIN_WIDTH  = 200;
   protected static final int             MIN_HEIGHT = 250;
   /**
    * Starting size of the dialog, 200 by 250 pixels, applied in the constructor just before it is
    * shown.
    */
   protected static final Dimension       SIZE       = new Dimension(MIN_WIDTH, MIN_HEIGHT);

   protected static final String DATA_LEVEL_CODES_LIST = "Data Level Codes";
   protected static final String TITLE = "Select Data Level Codes";

   protected String titleLabel = null;
   protected String findLabel = "Find";
   protected String objectsLabel;

   protected JTextField   tFind;
   protected JListPrototype lstObjects;

   protected JListPrototype lstSelected;

   protected JButton btnOK;
   protected JButton btnCancel;
   protected JPanel  buttonPanel;

   protected JDialog optionDlg;
   /**
    * Set only by the Cancel button; closing from the title bar leaves it false, and the selection
    * list then stays empty.
    */
   protected boolean canceled = false;
   protected List<? extends Object> objectList = new ArrayList<Object>();
   /**
    * Starts empty and is filled only by the OK handler through addToDataList; getSelectedObjects
    * returns this same list object.
    */
   protected List<? extends Object> selectedObjectList = new ArrayList<Object>();

   /**
    * objectList must be assigned before createPanel, which builds the list from it, and
    * initActionHandling must come after both createPanel and initButtons, since it attaches to
    * lstObjects and toggles btnOK.
    */
   public DataLevelCodesDlg(MetaMainFrame parentFrame, List<? extends Object> listElements) {

      objectList = listElements;
      optionDlg = new JDialog(parentFrame, TITLE);
      optionDlg.setModal(true);

      optionDlg.getContentPane().add(createPanel(), BorderLayout.NORTH);
      initButtons();
      initActionHandling();

      optionDlg.setSize(SIZE);
      optionDlg.setLocationRelativeTo(parentFrame);
      // The dialog is modal, so this call blocks until OK or Cancel disposes it, and the selection
      // is complete once the constructor returns.
      optionDlg.setVisible(true);
   }

   public void setObjectList(List<? extends Object> list) {
      // The cast requires an ArrayList; any other List type throws ClassCastException.
      // ArrayList.clone is shallow, so the elements themselves are shared.
      objectList = (List) ((ArrayList<? extends Object>) list).clone();
   }

   public List getSelectedObjects() {
      return this.selectedObjectList;
   }

   protected void initButtons()
   {
      btnOK = new JButton("OK");
      // Starts disabled because createPanel clears the selection; the listeners enable it once
      // something is picked.
      btnOK.setEnabled(false);

      btnOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The result of lstObjects.getElements for the selected indices is appended to
            // selectedObjectList before disposing, so it is ready when the blocked constructor
            // returns.
            addToDataList(lstObjects.getElements(lstObjects.getSelectedIndices()));
            optionDlg.dispose();
         }
      });

      btnCancel = new JButton("Cancel");
      btnCancel.setEnabled(true);
      btnCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            canceled = true;
            optionDlg.dispose();
         }
      });

      buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttonPanel.add(btnOK);
      buttonPanel.add(btnCancel);

      optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
   }

   private JPanel createPanel() {

    JPanel panel = new JPanel();

    panel.setLayout(new GridBagLayout());
    // titleLabel is null unless set elsewhere, in which case only the 2-pixel empty margin is
    // used; otherwise an etched titled border sits inside that margin.
    if (titleLabel != null)
    {
       panel.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), titleLabel) ) );
    }
    else
    {
       panel.setBorder(new EmptyBorder(2, 2, 2, 2) );
    }

    GridBagConstraints cHeader = GridBagFactory.getHeaderConstraints();
    GridBagConstraints cText = GridBagFactory.getTextConstraints();
    GridBagConstraints cFull = GridBagFactory.getFullConstraints();

    // list of available data level codes

    JLabel lProdList = new JLabel(DATA_LEVEL_CODES_LIST);
    panel.add(lProdList, cText);

    JLabel lObjects = new JLabel(objectsLabel);
    panel.add(lObjects, cHeader);
    lstObjects = new JListPrototype((List) objectList, true);
    lstObjects.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Clearing the selection keeps the list consistent with the disabled OK button at start.
    lstObjects.clearSelection();
    // Six rows are visible; longer lists scroll inside the JScrollPane.
    lstObjects.setVisibleRowCount(6);
    JScrollPane scrollObjects = new JScrollPane(lstObjects);
    panel.add(scrollObjects, cFull);

    return (panel);
   }

  protected void addOptionalComponent() {
  }

  protected void initActionHandling() {

    // Re-checks the selection on every click, applying the same enable rule as the selection
    // listener below.
    lstObjects.addMouseListener(new MouseAdapter(){

      public void mouseClicked(MouseEvent e) {

        if (lstObjects.isSelectionEmpty()) {
          btnOK.setEnabled(false);
        } else {
          btnOK.setEnabled(true);
        }
      }
    });

    // Fires on any selection change, including keyboard changes, so OK follows the selection even
    // without a click.
    lstObjects.addListSelectionListener(new ListSelectionListener() {
       public void valueChanged(ListSelectionEvent e) {

        if (lstObjects.isSelectionEmpty()) {
          btnOK.setEnabled(false);
        } else {
          btnOK.setEnabled(true);
        }
       }
    });

 }

  public boolean isCanceled() {
     return canceled;
  }

  private void addToDataList(List objects) {
     this.selectedObjectList.addAll(objects);
  }
}
