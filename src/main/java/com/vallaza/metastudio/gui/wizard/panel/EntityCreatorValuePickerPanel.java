/*
 * Value picker for the multiple-entity creation wizard, with each instance configured by its
 * title, values and result property key. Every constructor also writes that key into a static
 * field, so other panels read the key of the most recently constructed instance. initialize builds
 * the list only once. When the key is ChildOptionsPickerPanel_SelectedList, the list is locked
 * after one pick, and a "NO" pick swaps which of custom buttons 4 and 8 is enabled. createMetro
 * adds a page-specific header image when the wizard has more than two panels.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.CreateMultipleEntityWizard;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * EntityCreatorValuePickerPanel class for selecting values in the entity creation wizard.
 */

public class EntityCreatorValuePickerPanel extends ObjectPickerPanel {
    private static final long serialVersionUID = 1L;
    
  protected static final ImageIcon METRO2 = ImageLoader.getImageIcon("metro", "auto_ent_metro_2.jpg");
  protected static final ImageIcon METRO4 = ImageLoader.getImageIcon("metro", "auto_ent_metro_4.jpg");
  protected static final ImageIcon METRO5 = ImageLoader.getImageIcon("metro", "auto_ent_metro_5.jpg");
  

  /**
   * Shared by all instances and overwritten by each constructor. EntityCreationTablePickerPanel
   * reads its data codes through this field.
   */
  public static String RESULT_LIST_PROPERTY_NAME;

    /**
     * EntityCreatorValuePickerPanel constructor.
     * 
     * @param wizardMgr
     *            com.vallaza.metastudio.gui.wizard.IWizardMgr
     * @param codes
     *            values offered for selection
     * @param title
     *            list title
     * @param propertyName
     *            result list property name
     */
    public EntityCreatorValuePickerPanel(IWizardMgr wizardMgr, List<String> codes, String title, String propertyName) {
        super(wizardMgr, title, codes);
        this.resultListPropertyName = propertyName;   
        RESULT_LIST_PROPERTY_NAME = propertyName;
    }

    public void initialize() {
        // bInitialized is set only after initialize() returns, so the first call builds the list
        // and later calls do nothing.
        if (this.bInitialized == false) {
            super.initialize();
        }
    }

    protected void moveDownAction() {
        super.moveDownAction();
        if (this.resultListPropertyName.equalsIgnoreCase("ChildOptionsPickerPanel_SelectedList")) {
            this.lstObjects.setEnabled(false);
            // The first selected value is cast to String and compared ignoring case. "NO" disables
            // custom button 4 and enables custom button 8.
            if (((String) this.lstSelected.get(0)).equalsIgnoreCase("NO")) {
                this.wizardDlg.setCustomButtonStatus(4, false);
                this.wizardDlg.setCustomButtonStatus(8, true);
            }
        }
    }

    protected void moveUpAction() {
        super.moveUpAction();
        if (this.resultListPropertyName.equalsIgnoreCase("ChildOptionsPickerPanel_SelectedList")) {
            // Unlocks the source list so that another option can be picked.
            this.lstObjects.setEnabled(true);
        }
    }
    
    protected void createMetro()
    {
    	// Expects the wizard manager to be a CreateMultipleEntityWizard. With two panels or fewer,
    	// no header is added.
    	if(((CreateMultipleEntityWizard)wizardMgr).getNoOfPanels() > 2)
    	{
         JPanel metro = new JPanel(); 
         metro.setLayout(new GridLayout(2, 1));
         
         JPanel metro2 = new JPanel();
         metro2.setLayout(new FlowLayout());
         
         JLabel label2=null;
         // Page 1 gets METRO2, page 3 gets METRO4 and page 4 gets METRO5.
         if(this.wizardDlg.getPageNumber() == (1))
         {
            label2=new JLabel(METRO2);
         }
         else if(this.wizardDlg.getPageNumber() == (3))
         {
        	 label2=new JLabel(METRO4);
         }
         else if(this.wizardDlg.getPageNumber() == (4))
         {
        	label2=new JLabel(METRO5);
         } 
         
         metro2.add(label2);
                  
           metro.add(metro2);
          GridBagConstraints cFull = GridBagFactory.getHeaderConstraints();
         
         
         add(metro,cFull);   
    	}
     }
    
}
