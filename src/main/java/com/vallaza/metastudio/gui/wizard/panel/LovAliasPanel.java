/*
 * Lets the user give an alias to each table chosen on an earlier wizard page, which is read from
 * the dialog client property TablePickerPanel_SelectedList. initialize builds one label and text
 * field per table, pre-filled by createAlias, and rebuilds only when the selected list has changed
 * since the last build. Pressing Enter in any field calls wizardDlg.pageChangeCallback(1).
 * Afterwards setAliases copies the field text onto LovTable objects by position, while
 * setDefaultAliases assigns generated aliases without any fields.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.am.LovTable;
import com.vallaza.metastudio.model.am.Table;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

/**
 * Define Alias(es) Wizard Panel. Used to define aliases for tables in LOV query
 */
public class LovAliasPanel extends AbstractWizardPanel {

  private static final long serialVersionUID = 1L;

  /** Panel title and text. */
  private static final String TITLE = "Define Alias(es)";
  private static final String TEXT = "Enter an alias for each table, and then click Finish:";

  /** Grid Bag Constraints */
  private final static GridBagConstraints cLabel = GridBagFactory
      .getLabelConstraints();
  private final static GridBagConstraints cText = GridBagFactory
      .getTextConstraints();
  private final static GridBagConstraints cFull = GridBagFactory
      .getFullConstraints();

  /** local list of text fields */
  private JTextField[] aliasField;

  /**
   * Selection the fields were built from; it is null until the first initialize.
   */
  private List<Table> oldTableList;

  public LovAliasPanel(IWizardMgr wizardMgr) {
    this.wizardMgr = wizardMgr;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void initialize() {

    List<Table> tableList = (List<Table>)wizardDlg.getClientProperty("TablePickerPanel_SelectedList");
    // List.equals compares element by element, so coming back with the same selection keeps the
    // aliases already typed, while any change discards them and rebuilds the form.
    if (tableList.equals(oldTableList)) {
      return;
    } else {
      removeAll();
    }

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridBagLayout());
    JLabel lText = new JLabel(TEXT);
    controlPanel.add(lText, cText);

    aliasField = new JTextField[tableList.size()];
    for (int i = 0; i < tableList.size(); i++) {
      String tableName = tableList.get(i).getName();
      JLabel label = new JLabel(tableName);
      aliasField[i] = new JTextField(createAlias(tableName));
      aliasField[i].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
      aliasField[i].getActionMap().put("enter", new AbstractAction() {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent e) {
          wizardDlg.pageChangeCallback(1);
        }
      });
      AbstractDocument aliasDocument = ComponentsUtils.createAbstractDocument(aliasField[i]);
      aliasDocument.setDocumentFilter(new DocumentValidationFilter(2));
      controlPanel.add(label, cLabel);
      controlPanel.add(aliasField[i], cText);
    }
    controlPanel.add(new JLabel(), cFull);

    JScrollPane scrollPane = new JScrollPane(controlPanel);
    scrollPane.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2),
        new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), TITLE)));

    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);

    oldTableList = tableList;
  }

  /**
   * Sets the dialog button state.
   */
  @Override
  public void display() {
    wizardDlg.setStateCallback(21);
  }

  /**
   * Finishes the wizard when the finish command is given.
   */
  @Override
  public boolean pageChange(int command, int direction, int curPageNumber,
      int totalPages) {

    if (command == 8) {
      wizardMgr.finishAction(curPageNumber);
    }
    // Every command returns true, so this panel never keeps the wizard on its page.
    return true;
  }

  /**
   * Pairs lovTables with aliasField by index, so lovTables must be in the selected-table order and
   * no longer than aliasField, or an ArrayIndexOutOfBoundsException is thrown; extra fields are
   * ignored.
   */
  public void setAliases(List<LovTable> lovTables) {
    for (int i = 0; i < lovTables.size(); i++) {
      JTextField textField = aliasField[i];
      LovTable lovTable = lovTables.get(i);
      lovTable.setAlias(textField.getText());
    }
  }


  /**
   * Takes the first letter of up to two underscore- or space-separated words: ORDER_LINE_ITEMS
   * gives OL, CUSTOMERS gives C because the missing space breaks the loop, and an empty name gives
   * an empty alias.
   */
  private static String createAlias(String tableName) {
    String alias = "";
    String local = tableName.replace('_', ' ').trim();
    int index;
    while (local.length() > 0 && alias.length() < 2) {
      alias += local.substring(0, 1);
      index = local.indexOf(' ');
      if (index == -1) {
        break;
      }
      // Trimming after the cut skips runs of separators, so A__B yields AB instead of picking up a
      // blank.
      local = local.substring(index + 1).trim();
    }
    return alias;
  }

  public static void setDefaultAliases(List<LovTable> lovTables) {
    for (LovTable lovTable : lovTables) {
      lovTable.setAlias(createAlias(lovTable.getName()));
    }
  }
}
