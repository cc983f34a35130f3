package com.vallaza.metastudio.gui.wizard.subset;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.subset.TreeAndDetailLevelWizardPanel;

import java.awt.Dimension;

import javax.swing.JPanel;

public class TreeAndDetailLevelWizard implements IWizardMgr
{
  private static final String WIZARD_TITLE = "Table And Detail Level Wizard";
  private static final Dimension WIZARD_SIZE = new Dimension(200, 200);
  private JPanel[] wfPanels;
  private int treeLevel;
  private String detailLevel;
  /**
   * Initializes the wizard for a given tree level
   * and detail level
   *
   * @param parentFrame MetaMainFrame
   * @param treeLevel int
   * @param detailLevel String
   */
  public TreeAndDetailLevelWizard(MetaMainFrame parentFrame, int treeLevel,
                                  String detailLevel)
  {
    this.treeLevel = treeLevel;
    this.detailLevel = detailLevel;
    this.wfPanels = new JPanel[1];

    // The wizard has one page, so finishAction only works with currentPage 0.
    this.wfPanels[0] = new TreeAndDetailLevelWizardPanel(this,
        this.treeLevel, this.detailLevel);

    WizardFrame dlg = new WizardFrame(this.wfPanels, 0, 1,
                                      WIZARD_TITLE, WIZARD_SIZE,
                                      1, false, parentFrame);
    dlg.setResizable(true);
    dlg.setVisible(true);
  }

  /**
   * Hanlder that's invoked when the finish action is invoked
   *
   * @param currentPage int
   */
  @Override
  public void finishAction(int currentPage)
  {
    TreeAndDetailLevelWizardPanel panelDetails =
        (TreeAndDetailLevelWizardPanel) this.wfPanels[currentPage];

    // Only a panel found on the finished page replaces the stored levels.
    if (panelDetails != null)
    {
      this.treeLevel = panelDetails.getTreeLevel();
      this.detailLevel = panelDetails.getDetailLevel();
    }
  }

  /**
   * Returns the user selected detail level
   *
   * @return String
   */
  public String getDetailLevel()
  {
    return detailLevel;
  }

  /**
   * Returns the user selected tree level
   *
   * @return int
   */
  public int getTreeLevel()
  {
    return treeLevel;
  }
}
