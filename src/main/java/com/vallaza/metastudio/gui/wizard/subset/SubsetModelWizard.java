/*
 * Creates a chain of model objects, one per wizard page, from a starting object down to the
 * application level. Each constructor picks the first page from the starting type (Model,
 * ProductFamily or ProductFamilyVersion) and the page count (3, 2 or 1). That first page is bound
 * to the parent, and the lower pages are added unbound. On finish, each page up to the current one
 * creates its object under the one made by the page before, and an activate event is fired for the
 * last object created.
 */
package com.vallaza.metastudio.gui.wizard.subset;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ApplicationPanel;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyPanel;
import com.vallaza.metastudio.gui.wizard.panel.ProductFamilyVersionPanel;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * <p>Title: SubsetModelWizard.java</p>
 * <p>Description: Wizard framework to display subset panels.</p>
 */




public class SubsetModelWizard implements IWizardMgr
{
  private static final String WIZARD_TITLE = "Examplesoft MetaStudio Subset Wizard";
  private static final Dimension WIZARD_SIZE = new Dimension(350, 180);
  private JPanel[] wfPanels;
  private ModelObject parentObject;

  public SubsetModelWizard(Model obj, JFrame parentFrame)
  {
    initModelWizard(obj, new ProductFamilyPanel(this, obj), 3, parentFrame);
  }

  public SubsetModelWizard(ProductFamily obj, JFrame parentFrame)
  {
    initModelWizard(obj, new ProductFamilyVersionPanel(this, obj), 2, parentFrame);
  }

  public SubsetModelWizard(ProductFamilyVersion obj, JFrame parentFrame)
  {
    initModelWizard(obj, new ApplicationPanel(this, obj), 1, parentFrame);
  }

  private void initModelWizard(ModelObject parentObject, ObjectPanel firstPanel, int panelNumber, JFrame parentFrame)
  {
    this.parentObject = parentObject;
    // The panel count fixes the array size, and addPanels fills every slot after the first.
    this.wfPanels = new JPanel[panelNumber];
    int panelIndex = 0;

    this.wfPanels[panelIndex++] = firstPanel;
    addPanels(panelNumber, panelIndex, this.wfPanels);
    callWizard(this.wfPanels, parentFrame);
  }

  private void addPanels(int panelNumber, int panelIndex, JPanel[] wfPanels)
  {
    // This will add the panels beneath the first panel
    int panelsToAdd = panelNumber - panelIndex;

    switch (panelsToAdd)
    {
      // This case has no break, so it falls through to case 1 and adds both panels.
      case 2:
        wfPanels[panelIndex++] = new ProductFamilyVersionPanel(this);

      case 1:
        wfPanels[panelIndex++] = new ApplicationPanel(this);
    }
  }

  private void callWizard(JPanel[] wfPanels, JFrame parentFrame)
  {
    WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
    dlg.setVisible(true);
  }

  @Override
  public void finishAction(int currentPage)
  {
    ObjectPanel panel;
    ModelObject parentObject = this.parentObject;
    try
    {
      // Finishing on page 1 of a three-page wizard creates only the family and its version; pages
      // after currentPage are ignored.
      for (int i = 0; i < currentPage + 1; i++)
      {
        panel = (ObjectPanel) this.wfPanels[i];
        parentObject = panel.createObject(parentObject);
      }
    }
    catch (MetaException ge)
    {
      // A failure stops the chain, and the event below is still fired for the last object created
      // successfully, or for the starting object if none was.
      MetaLogging.error(this.getClass(), "finishAction", ge);
    }
    EventManager.fireEvent(new ModelChangeEvent(parentObject, ModelChangeEvent.TYPE_ACTIVATE));
  }

  public static String getVersion() throws Exception
  {
    return "1";
  }
}
