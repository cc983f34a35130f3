package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * A Wizard panel allowing user to name the new List of Values in Product in
 * Version
 */
public class LovPanel extends ObjectPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Object type name passed to MetaUtil.checkName for its messages.
   */
  protected static final String OBJECT_TYPE_NAME = "List Of Values";


  /**
   * Creates the panel for the given product in version
   */
  public LovPanel(IWizardMgr wizardMgr, ProductInVersion parentObj) {
    super(wizardMgr, parentObj);
  }

  /**
   * Creates a new ChangeableObject from the user input
   */
  public ChangeableObject createObject(ModelObject parentObj)
      throws MetaException {
    // The parent must be a ProductInVersion; name and description come from the inherited fields.
    return new Lov((ProductInVersion) parentObj, getNameText(),
        getDescriptionText());
  }

  protected String getObjectTypeName() {
    return OBJECT_TYPE_NAME;
  }

  /**
   * Perform local name validation
   */
  protected boolean nameCheck() {

    /*
     * Make sure an non-blank/null name was given if name field is null or blank
     * alert user
     */
    String nameText = getNameText();
    // An empty name is rejected before the duplicate check, with false returned.
    if (nameText.length() == 0) {
      JOptionPane.showMessageDialog(null,
          "The name field can not be empty or blank.", "Alert!",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The name is then checked against the LOVs already in the product in version;
    // MetaUtil.checkName returns false when it refuses the name.
    List<Lov> list = ((ProductInVersion) parentObj).getLovs();
    if (!MetaUtil
        .checkName(nameText, list, getObjectTypeName(), wizardDlg)) {
      return false;
    }

    return true;
  }
}
