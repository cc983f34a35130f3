/*
 * Supplies a table picker for wizard pages, built on ObjectPickerPanel, with two modes chosen at
 * runtime by whether the main frame's current tree is a SecureTree. In secure mode, used with
 * AddRuleWizard and EditRuleWizard, initialize loads the tables of an application or product
 * family version, forces single selection and keeps custom button 4 disabled until a table is
 * moved into the selected list. In that mode pageChange publishes the choice through the wizard
 * dialog's client properties SEC_TABLE_NAME, SEC_COLUMN_NAME and SEC_SKIP_PAGE. In non-secure mode
 * the tables come from the schemas stored by an earlier page under SchemaPickerPanel_SelectedList,
 * and page changes go to the superclass. Those client properties are the state this panel shares
 * with other pages, so the order in which pages set and clear them matters.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.tree.secure.SecureTree;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.ImportXMLConstraintsWizard;
import com.vallaza.metastudio.gui.wizard.secure.AddRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.EditRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.SecureManualCascadesWizard;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

public class TablePickerPanel extends ObjectPickerPanel {
  private static final long serialVersionUID = 1L;
  public static final String RESULT_LIST_PROPERTY_NAME = "TablePickerPanel_SelectedList";
  /**
   * Schema list last used to fill the picker; initialize rebuilds the table list only when the
   * current schema selection differs from it.
   */
  private List<Schema> oldSchemaList;
  /**
   * Fixed table list from a constructor. When null, initialize derives the list from schemas, the
   * application or the product family version. The AddRuleWizard path may replace it with the
   * first selected schema's tables, and EditRuleWizard resets it to null.
   */
  private List tables;
  /**
   * True only for the constructors that take an explicit table list; it adds the
   * application-tables check box and makes setButtonStates keep custom button 4 disabled.
   */
  private boolean showCheckBox;
  private JCheckBox cbShowApplicationTables;
  /**
   * Table chosen at the previous Next; choosing a different one clears SEC_COLUMN_NAME, so a
   * column picked for the old table is dropped.
   */
  private Table prevSelTable;
  /**
   * Null for constructors that do not take a frame, which forces non-secure behaviour in
   * initialize, the check box listener and pageChange.
   */
  MetaMainFrame mainFrame;

  public TablePickerPanel(IWizardMgr wizardMgr, boolean showTitle) {
    this(wizardMgr, "Step 2: Select Table(s)", (showTitle) ? "Add Table(s)" : null, null, false);
  }

  public TablePickerPanel(IWizardMgr wizardMgr, boolean showTitle, int maxSelectableObjects) {
    this(wizardMgr, "Step 2: Select Table(s)", (showTitle) ? "Add Table(s)" : null, null, false);
    // The private constructor takes no limit, so the limit is applied to the superclass after
    // delegation.
    super.setMaxSelectableObjects(maxSelectableObjects);
  }

  public TablePickerPanel(IWizardMgr wizardMgr, List tables, String display) {
    this(wizardMgr, display, null, tables, true);
  }

  public TablePickerPanel(IWizardMgr wizardMgr, List tables, int maxSelectableObjects) {
    this(wizardMgr, "Select Table(s)", null, tables, true);
    super.setMaxSelectableObjects(maxSelectableObjects);
  }

  /**
   * Common constructor: the superclass starts with an empty list because the real list is set in
   * initialize, and the selection is reported under RESULT_LIST_PROPERTY_NAME.
   */
  private TablePickerPanel(IWizardMgr wizardMgr, String objectsLabel, String titleLabel,
                           List tables, boolean showCheckBox) {
    super(wizardMgr, objectsLabel, new ArrayList());

    MetaLogging.info("TablePickerPanel  : Object Label " + objectsLabel);
    this.titleLabel = titleLabel;
    this.tables = tables;
    this.showCheckBox = showCheckBox;

    resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
  }

  /**
   * Hands the product family version to the superclass; when no table list is given, initialize
   * reads the inherited pfv and app fields to load tables.
   */
  public TablePickerPanel(IWizardMgr wizardMgr, String objectsLabel, ProductFamilyVersion pfv, MetaMainFrame mainFrame) {
    super(wizardMgr, objectsLabel, pfv);
    MetaLogging.info("TablePickerPanel : " + pfv.getIdAsInt());
    this.mainFrame = mainFrame;
  }

  public TablePickerPanel(IWizardMgr wizardMgr, String objectsLabel, Application app, MetaMainFrame mainFrame) {
    super(wizardMgr, objectsLabel, app);
    MetaLogging.info("TablePickerPanel : " + app.getIdAsInt());
    this.mainFrame = mainFrame;
  }

  @Override
  protected void addFindLabel(GridBagConstraints cText) {
    JLabel lFind = new JLabel(findLabel);
    add(lFind, GridBagFactory.getLabelConstraints());
    add(tFind, cText);
  }

  public TablePickerPanel(IWizardMgr wizardMgr, List tables, MetaMainFrame mainFrame) {
    this(wizardMgr, "Select Table(s)", null, tables, true);
    this.mainFrame = mainFrame;
  }

  public TablePickerPanel(IWizardMgr wizardMgr, boolean showTitle, MetaMainFrame mainFrame) {
    this(wizardMgr, "Step 2: Select Table(s)", (showTitle) ? "Add Table(s)" : null, null, false);
    this.mainFrame = mainFrame;
  }

  /**
   * Chooses the table source and fills the picker. In secure mode, AddRuleWizard clears
   * SEC_THROUGH_SCHEMA on page 1 and takes tables from the first selected schema on page 3. When
   * SEC_SKIP_PAGE is set it only initialises the superclass and issues command 4 again.
   * EditRuleWizard finds the rule's application instead. In non-secure mode the list is rebuilt
   * from the selected schemas.
   */
  public void initialize() {
    ArrayList<Table> tableList = null;
    if ((mainFrame != null) && (mainFrame.getCurrentTree() instanceof SecureTree)) {
      MetaLogging.info(" Secure Tree Identified.. " + TablePickerPanel.class.getName());
      MetaLogging.info("Page TablePickerPanel Rule Name : " + wizardDlg.getClientProperty("RULE_NAME"));
      MetaLogging.info("Rule Desc : " + wizardDlg.getClientProperty("RULE_DESC"));

      if ((wizardMgr instanceof AddRuleWizard)) {

        int pageNo = wizardDlg.getPageNumber();
        // Page 1 starts without the schema-route flag; the check box listener sets it again when
        // the user unchecks the box.
        if (pageNo == 1) {
          wizardDlg.putClientProperty("SEC_THROUGH_SCHEMA", null);
        }
        // pageChange sets this flag on page 1 after a table is chosen; here the page does no
        // loading and advances at once through pageChangeCallback.
        Boolean skip = (Boolean) wizardDlg.getClientProperty("SEC_SKIP_PAGE");
        if ((skip != null) && skip) {
          super.initialize();
          wizardDlg.pageChangeCallback(4);
          return;
        }

        // Only the first selected schema is used: with schemas [A, B] the list holds A's tables.
        // If reading them throws, tables keeps its earlier value.
        if (wizardDlg.getPageNumber() == 3) {
          List<Schema> schemas = (List<Schema>) wizardDlg.getClientProperty("SchemaPickerPanel_SelectedList");
          if ((schemas != null) && (schemas.size() > 0)) {
            Schema selSchema = schemas.get(0);
            try {
              tables = selSchema.getTables();
            } catch (Exception e) {
            }
          }
        }
      } else if (((wizardMgr instanceof EditRuleWizard))) {
        // Derives pfv from the rule's entity, and app from the first application id linked to the
        // rule's meta table. On any failure the stack trace is printed and the earlier pfv and app
        // are kept.
        try {
          SecureRule rule = ((EditRuleWizard) wizardMgr).getRule();
          pfv = rule.getSecureEntity().getApplication().getParentProductFamilyVersion();
          long metaTableId = rule.getSecureTable().getMetaTable().getIdAsInt();
          List<Long> appids = Table.getDbTable().getApplicationId(metaTableId);
          if ((appids != null) && (appids.size() > 0)) {
            app = this.pfv.getApplicationById(appids.get(0).longValue());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Forces the rebuild below from app or pfv, which also fills tableList so the rule's table
        // can be looked up in it.
        tables = null;
      }

      // Application tables take priority; all tables of the product family version are used only
      // when app is null.
      if (tables == null) {
        if (app != null) {
          try {
            tableList = Application.getDbApplication().getTablesForApp(app);
          } catch (Exception e) {
            MetaLogging.error(e);
          }
        } else try {
          tableList = new ArrayList(pfv.getTables());
        } catch (Exception e) {
          MetaLogging.error(e);
        }
        if (tableList != null) {
          // Sorted by Table's natural order. If loading failed, tableList stays null and the
          // superclass list is left as it was.
          Collections.sort(tableList);
          super.setObjectList(tableList);
        }

        super.initialize();
      } else {
        super.setObjectList(this.tables);
        super.initialize();
      }
      // Single selection, one table per rule. Next (4) stays disabled until a
      // table is moved down.
      getLstObjects().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      wizardDlg.setCustomButtonStatus(4, false);

      // Edit mode places the rule's table in the selected list and disables the source list. Next
      // is enabled at once, so the table can only be changed by moving it back up.
      if ((wizardMgr instanceof EditRuleWizard)) {
        SecureRule rule = ((EditRuleWizard) wizardMgr).getRule();
        lstSelected.addElement(rule.getSecureTable().getMetaTable());
        getLstObjects().setEnabled(false);
        getLstObjects().clearSelection();
        if (tableList != null)
          lstObjects.removeElement(tableList.indexOf(rule.getSecureTable().getMetaTable()));
        wizardDlg.setCustomButtonStatus(4, true);
      }
    } else {
      MetaLogging.info("Non Secure .. ");

      if (tables == null) {
        List<Schema> schemaList = (List<Schema>) wizardDlg.getClientProperty("SchemaPickerPanel_SelectedList");
        // List.equals compares the lists element by element, so returning with the same schemas
        // keeps the current list. schemaList must be non-null here.
        if (!schemaList.equals(oldSchemaList)) {

          List<Table> tablesList = new ArrayList();

          try {
            for (Schema schema : schemaList) {
              tablesList.addAll(schema.getTables());
            }
            // Tables the import wizard already holds as entity tables are left out of the list.
            if ((this.wizardMgr instanceof ImportXMLConstraintsWizard)) {
              List<Table> entityTbls = ((ImportXMLConstraintsWizard) this.wizardMgr).getEntityTbls();
              tablesList.removeAll(entityTbls);
            }
          } catch (MetaException e) {
            MetaLogging.error(getClass(),"initialize",e);
          }
          super.setObjectList(tablesList);
          super.initialize();
          oldSchemaList = schemaList;
        }
      } else if (!bInitialized) {
        wizardDlg.setCustomButtonStatus(8, true);
        super.setObjectList(this.tables);
        super.initialize();
      }
    }
  }

  /**
   * Adds the check box only when showCheckBox is set. Unchecking it on page 1 of a secure wizard
   * sets SEC_THROUGH_SCHEMA and then issues command 4, while checking it on page 1 clears the
   * flag. The listener re-checks the box after every change, which fires the listener again with
   * the box selected.
   */
  protected void addOptionalComponent() {
    if (showCheckBox) {
    {
      cbShowApplicationTables = new JCheckBox("Show only application's tables");
      cbShowApplicationTables.setSelected(true);
      cbShowApplicationTables.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          int pageNo = wizardDlg.getPageNumber();
          if (!cbShowApplicationTables.isSelected()) {
            if ((mainFrame != null) && ((mainFrame.getCurrentTree() instanceof SecureTree)) && (pageNo == 1)) {
              wizardDlg.putClientProperty("SEC_THROUGH_SCHEMA", Boolean.valueOf(true));
            }
            wizardDlg.pageChangeCallback(4);
          } else {
            if ((mainFrame != null) && ((mainFrame.getCurrentTree() instanceof SecureTree)) && (pageNo == 1)) {
              wizardDlg.putClientProperty("SEC_THROUGH_SCHEMA", null);
            }
          }
          cbShowApplicationTables.setSelected(true);
        }
      });
      add(cbShowApplicationTables, GridBagFactory.getTextConstraints());
    }
    }
  }

  /**
   * With the check box shown, Next stays disabled whatever the superclass decided; moveDownAction
   * enables it again for rule wizards.
   */
  protected void setButtonStates(boolean emptySelection) {
    super.setButtonStates(emptySelection);
    if (showCheckBox)
      wizardDlg.setCustomButtonStatus(4, false);
  }

  /**
   * Records the current page as PAGE_NUM. In secure mode, Next (command 4) stores the selected
   * tables as SEC_TABLE_NAME, and Quit (command 1) undoes rule changes. Otherwise it defers to the
   * superclass but ignores its answer. The result is true in every case except an EditRuleWizard
   * quit when the rule has no duplicate parameter values.
   */
  public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
    MetaLogging.info("Table Picker .... ");
    wizardDlg.putClientProperty("PAGE_NUM", Integer.valueOf(curPageNumber));
    if ((mainFrame != null) && ((mainFrame.getCurrentTree() instanceof SecureTree))) {

      Boolean throughSchema = (Boolean) wizardDlg.getClientProperty("SEC_THROUGH_SCHEMA");

      if ((wizardMgr instanceof AddRuleWizard)) {
        Boolean skip = (Boolean) wizardDlg.getClientProperty("SEC_SKIP_PAGE");
        // On page 1 or earlier the flag stays set, and past page 1 it is cleared; either way the
        // change is allowed without reading the selection.
        if ((skip != null) && skip) {
          if (curPageNumber <= 1) ;
          else
            wizardDlg.putClientProperty("SEC_SKIP_PAGE", null);
          return true;
        }

        Table curSelTable = null;
        if (command == 4) {
          List selectedTable = getSelectedObjects();
          // Single selection means at most one element, and with nothing selected curSelTable
          // stays null.
          for (Object s : selectedTable) {
            curSelTable = (Table) s;
            MetaLogging.info("table ::   " + s.toString());
          }
          // On the schema route from page 1, the selection is not published and the change goes
          // ahead.
          if ((throughSchema != null) && (throughSchema == Boolean.TRUE) && (curPageNumber == 1)) {
            return true;
          }
          wizardDlg.putClientProperty("SEC_TABLE_NAME", selectedTable);
          if ((prevSelTable != null) && (!prevSelTable.equals(curSelTable)))
            wizardDlg.putClientProperty("SEC_COLUMN_NAME", null);
          prevSelTable = curSelTable;
          // A table chosen on page 1 sets SEC_SKIP_PAGE and issues another Next; initialize and
          // this method then advance without work while the flag is set.
          if (curPageNumber == 1) {
            wizardDlg.putClientProperty("SEC_SKIP_PAGE", Boolean.valueOf(true));
            wizardDlg.pageChangeCallback(4);
          }
        }
      } else if ((wizardMgr instanceof EditRuleWizard)) {
        Table curSelTable = null;
        if (command == 4) {
          List selectedTable = getSelectedObjects();
          for (Object s : selectedTable) {
            curSelTable = (Table) s;
            MetaLogging.info("table ::   " + s.toString());
          }
          wizardDlg.putClientProperty("SEC_TABLE_NAME", selectedTable);
          if ((prevSelTable != null) && (!prevSelTable.equals(curSelTable))) {
            wizardDlg.putClientProperty("SEC_COLUMN_NAME", null);
          }
          prevSelTable = curSelTable;
        }
      }
      if (command == 1) {
        MetaLogging.info("Quit .. ");
        try {
          wizardDlg.dispose();
          // Cancelling an add removes the rule being created from its rule set and saves the set.
          if ((wizardMgr instanceof AddRuleWizard)) {
            SecureRule rule = ((AddRuleWizard) wizardMgr).getRule();
            if (rule != null) {
              SecureRuleSet parent = rule.getSecureRuleSet();
              parent.removeRule(rule);
              parent.save2Db();
            }
            return true;
          }
          // Cancelling an edit clears the rule's mask parameter values and empties its duplicate
          // list before saving. With no duplicates, nothing is saved and false is returned.
          if ((wizardMgr instanceof EditRuleWizard)) {
            SecureRule rule = ((EditRuleWizard) wizardMgr).getRule();
            rule.removeAllMaskParamValues();
            ArrayList<SecureMaskParamValue> vals = rule.getDupParamValues();
            ArrayList<SecureMaskParamValue> dupvals = null;
            if ((vals != null) && (vals.size() != 0)) {
              dupvals = new ArrayList();
              for (Iterator<SecureMaskParamValue> itvals = vals.iterator(); itvals.hasNext(); ) {
                SecureMaskParamValue val = itvals.next();
                SecureMaskParamValue cval = new SecureMaskParamValue(rule, val.getOrder());
                cval.setValue(val.getValue());
                itvals.remove();
              }
              rule.setDupParamValues(new ArrayList());
              rule.save2Db();
              return true;
            }
            return false;
          }
        } catch (Exception e) {
          e.printStackTrace();
          return true;
        }
      }
    } else {
      MetaLogging.info("super pageChange");
      super.pageChange(command, direction, curPageNumber, totalPages);
    }
    return true;
  }

  /**
   * For rule and cascade wizards, the move respects the selected list's restrict length, where 0
   * means no limit. For example, with length 1 and one table already selected, nothing moves. The
   * source list and Down button are then disabled and Next is enabled.
   */
  protected void moveDownAction() {
    if (((wizardMgr instanceof AddRuleWizard)) || ((wizardMgr instanceof EditRuleWizard)) || ((wizardMgr instanceof SecureManualCascadesWizard)))
    {

      // When the source list is not the data list itself, the moved items are also taken out of
      // the backing data.
      if (!lstObjects.isDataList()) {
        delFromDataList(lstObjects.getElements(lstObjects.getSelectedIndices()));
      }
      int restrictSize = lstSelected.getListModel().getRestrictLength();
      int selectedObjectsSize = lstSelected.getListModel().getSize();
      if ((restrictSize == 0) || ((restrictSize > 0) && (selectedObjectsSize < restrictSize))) {
        moveAction(lstObjects, lstSelected);
        btnDown.setEnabled(false);
      } else {
        btnDown.setEnabled(false);
      }
      lstObjects.setEnabled(false);

      wizardDlg.setCustomButtonStatus(4, true);

      wizardDlg.setCustomButtonStatus(8, false);
    } else {
      super.moveDownAction();
    }
  }

  /**
   * Reverses moveDownAction: items return to the re-enabled source list, and Next stays disabled
   * until a table is moved down again.
   */
  protected void moveUpAction() {
    if (((wizardMgr instanceof AddRuleWizard)) || ((wizardMgr instanceof EditRuleWizard)) || ((wizardMgr instanceof SecureManualCascadesWizard)))
    {

      if (!lstObjects.isDataList()) {
        addToDataList(lstSelected.getElements(lstSelected.getSelectedIndices()));
      }
      moveAction(lstSelected, lstObjects);
      btnUp.setEnabled(false);
      lstObjects.setEnabled(true);

      wizardDlg.setCustomButtonStatus(4, false);

      wizardDlg.setCustomButtonStatus(8, false);
    } else {
      super.moveUpAction();
    }
  }
}
