/*
 * Shows a two-page wizard over a given list of tables and records the name of the first table
 * chosen when the wizard finishes. The constructor builds the panels and shows a WizardFrame;
 * finishAction stores the choice, and callers read it afterwards through getSelectedTable.
 */
package com.vallaza.metastudio.gui.wizard.subset;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.subset.AssociationTreeWizardPanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * <p>Title: AssociationTreeWizard.java</p>
 * <p>Description: Wizard framework to display Table picker panel.</p>
 */




public class AssociationTreeWizard implements IWizardMgr
{
  private static final String WIZARD_TITLE = "Association Panel Wizard";
  private static final Dimension WIZARD_SIZE = new Dimension(300, 300);
  private JPanel[] wfPanels;
  private List tables;
  private String selectedTableName;
  
  public AssociationTreeWizard(MetaMainFrame parentFrame, List parObject)
  {
    
    try
    {
       // The caller's list is used as given, so a null list is passed on to the first panel
       // unchanged.
       tables = parObject;
    }
    catch (Exception ae)
    {
      tables = new ArrayList();
      MetaLogging.error(this.getClass(), "init", "Could not load tables: " + ae);
    }

    this.wfPanels = new JPanel[2];

    this.wfPanels[0] = new AssociationTreeWizardPanel(this, tables);
    this.wfPanels[1] = new AssociationTreeWizardPanel(this, false);

    WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1,  false, parentFrame);
    dlg.setResizable(true);
    dlg.setVisible(true);
  }

  @Override
  public void finishAction(int currentPage)
  {
    // The panel at the finishing page is read as a TablePickerPanel. Only the first selected
    // object counts. A null or empty selection leaves the stored name as it was.
    List selectedTableList = ((TablePickerPanel) this.wfPanels[currentPage]).getSelectedObjects();
    if(selectedTableList != null && selectedTableList.size() > 0)
    {
      // The name is the toString of the selected object, whatever its type.
      String tableName = (selectedTableList.get(0)).toString();
        System.out.println("selected tabel Name = "+tableName);
      selectedTableName = tableName;
    }

  }
    
    /**
     * Returns null until a finish with at least one selected table has happened.
     */
    public String getSelectedTable()
    {
        return  selectedTableName;
    }
    
}
