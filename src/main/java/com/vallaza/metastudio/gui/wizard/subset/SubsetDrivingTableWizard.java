/*
 * Adds tables of an application to its subset as driving tables. One constructor only switches the
 * main frame to the subset view and selects a tree path. The other loads the application's tables
 * for four data level codes, builds three pages (table picker, schema picker, second table picker)
 * and shows them. On finish, each selected table gets an ApplicationTable created in the database
 * if the application lacks one, and then a driving class unless one with that table name already
 * exists.
 */
package com.vallaza.metastudio.gui.wizard.subset;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaActions;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.SchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ApplicationTable;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.subset.SubDrivingClass;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * <p>Title: SubsetDrivingTableWizard.java</p>
 * <p>Description: Wizard framework to display subset panels.</p>
 */




public class SubsetDrivingTableWizard implements IWizardMgr
{
  private static final String WIZARD_TITLE = "Subset Driving Table Wizard";
  private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
  private JPanel[] wfPanels;
  /**
   * Set only by the constructor that builds the pages; the path-selecting constructor leaves it
   * null.
   */
  private Application parentObject;

  public SubsetDrivingTableWizard(final MetaMainFrame mainFrame, final Application app, final Object[] path)
  {
    // Opens the subset view and selects the given tree path; app is not used
    MetaActions actions=new MetaActions(mainFrame);
    actions.viewSubset();
    mainFrame.selectSubsetTreePath(path);
  }

  public SubsetDrivingTableWizard(MetaMainFrame parentFrame, Application app)
  {
    List applicationTables;
    try
    {
      this.parentObject = app;
      String[] dataLevelCodes =
      {
        "S", "T",
        "I", "P"
      };

      applicationTables = this.parentObject.getTablesByApplication(dataLevelCodes);
    }
    catch (MetaException ae)
    {
      // When loading fails, the first page gets an empty list, so the wizard still opens with
      // nothing to pick.
      applicationTables = new ArrayList();
      MetaLogging.error(this.getClass(), "init", "Could not load application tables: " + ae);
    }

    this.wfPanels = new JPanel[3];

    // finishAction casts the finishing page to TablePickerPanel; pages 0 and 2 are of that type,
    // while page 1 is a SchemaPickerPanel.
    this.wfPanels[0] = new TablePickerPanel(this, applicationTables, "Select Table(s)");
    this.wfPanels[1] = new SchemaPickerPanel(this, app.getParentProductFamilyVersion(), false, true);
    this.wfPanels[2] = new TablePickerPanel(this, false);

    WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1,  false, parentFrame);
    dlg.setResizable(true);
    dlg.setVisible(true);
  }

  @Override
  public void finishAction(int currentPage)
  {
      List selectedTableList = ((TablePickerPanel) this.wfPanels[currentPage]).getSelectedObjects() ;
      for(int i=0;i<selectedTableList.size();i++){
          // Every selected object must be a Table, or the cast fails.
          Table table = (Table) selectedTableList.get(i);
          // create the ApplicationTable only if it does not exist yet
          if (this.parentObject.getApplicationTableById(table.getIdAsInt()) == null){
            ApplicationTable appTable = new ApplicationTable(this.parentObject, table);
                try
                {
                  appTable.singleCreateInDb();
                }
                catch (MetaException ae)
                {
                  // A failed create is logged and no driving class is added for that table.
                  MetaLogging.error("Could not create Application Table. " + "Stack Trace:\n" +
                      AMException.getStackTrace(ae));
                  continue;
                }
            }
          // Tables that already had an ApplicationTable also reach this call; duplicates are
          // filtered in addDrivingClass.
          addDrivingClass(this.parentObject, table.getIdAsInt(), this.parentObject.getName(),table.getName(),true);
    }
  }

    /**
     * Gathers the table names of the application's current driving classes and creates a
     * SubDrivingClass only when tableName is not among them. The check is by name, not by id, so a
     * second table named like an existing driving class is skipped even when its id differs.
     */
    public void addDrivingClass(Application app, long tableId, String appName, String tableName, boolean setChanged ) {

        java.util.ArrayList drivingclassNames = new java.util.ArrayList();
        // A null driving class list counts as empty, so the new class is always created.
        if (app.getDrivingClasses() != null) {
            for (int i = 0; i < app.getDrivingClasses().size(); i++) {
                drivingclassNames.add( app.getDrivingClasses().get(i).getTableName());
            }
        }

        if (!drivingclassNames.contains(tableName)) {
            // The new object is not kept in this method.
            new SubDrivingClass(app, tableId, appName, tableName, setChanged);
        }
    }

}
