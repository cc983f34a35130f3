/*
 * Collects the options for creating several entities at once and hands them to a CreateEntities
 * action. The panel set depends on the current model object. A ProductFamilyVersion gets five
 * panels: schemas, table types, tables, the child-table option and table types again. A Table gets
 * only the child-table option and table types. finishAction tells the two layouts apart by array
 * length and passes the selections to createEntities, with null schema tables in the Table case,
 * and getNoOfPanels reports how many panels were built.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.CreateEntities;
import com.vallaza.metastudio.gui.wizard.panel.EntityCreationTablePickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.EntityCreatorValuePickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.MiningSchemaPickerPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

public class CreateMultipleEntityWizard implements IWizardMgr {
    private static final String WIZARD_TITLE = "Multiple Entity Creation Wizard";
    private static final Dimension WIZARD_SIZE = new Dimension(650, 650);

    private JPanel[] wfPanels;
    private CreateEntities createEntityAction;
    /**
     * Left at 0 when the current object is neither a ProductFamilyVersion nor a Table, because
     * neither branch below runs.
     */
    private int noOfPanels;
    
    public CreateMultipleEntityWizard(MetaMainFrame parentFrame,                           
                            List<String> schemaNames,
                            List<String> dataLevelCodes,
                            CreateEntities createEntityAction,
                            List<String> acrossModuleFlags,
                            ModelObject currentObject)
                            {
    	this.createEntityAction = createEntityAction;    	
    	
    	if(currentObject instanceof ProductFamilyVersion)
    	{
        wfPanels = new JPanel[5];
        wfPanels[0] = new MiningSchemaPickerPanel(this, schemaNames, "Select Schema(s)");
        wfPanels[1] = new EntityCreatorValuePickerPanel(this, dataLevelCodes,"Select Table Type(s)", "DataCodesPickerPanel_SelectedList");
        // The table panel is handed the action itself, unlike the other panels, which receive only
        // lists of values.
        wfPanels[2] = new EntityCreationTablePickerPanel(this, createEntityAction);
        wfPanels[3] = new EntityCreatorValuePickerPanel(this, acrossModuleFlags,"Select if child table(s) need to be included", "ChildOptionsPickerPanel_SelectedList");
        wfPanels[4] = new EntityCreatorValuePickerPanel(this, dataLevelCodes,"Select Table Type(s)", "DataCodesPickerPanel_SelectedList");
        noOfPanels = 5;
    	}
    	else if(currentObject instanceof Table){
    		 wfPanels = new JPanel[2];             
             wfPanels[0] = new EntityCreatorValuePickerPanel(this, acrossModuleFlags,"Select if child table(s) need to be included", "ChildOptionsPickerPanel_SelectedList");        
             wfPanels[1] = new EntityCreatorValuePickerPanel(this, dataLevelCodes,"Select Table Type(s)", "DataCodesPickerPanel_SelectedList");
             noOfPanels = 2;
    	}         
        
        WizardFrame dlg =
            new WizardFrame(wfPanels, 0, 25, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        dlg.setResizable(true);
        dlg.setVisible(true);
    }

    /**
     * currentPage is not read; the panel layout alone decides which panels are read.
     */
    public void finishAction(int currentPage) {
    	// A length above 2 holds only for the five-panel ProductFamilyVersion layout, and only
    	// panels 2 to 4 are read from it, so the table types chosen on panel 1 do not reach
    	// createEntities.
    	if(wfPanels.length > 2){
    	 HashMap<String, List<String>> schematables = ((EntityCreationTablePickerPanel)wfPanels[2]).getSelectedSchemaTables();
    	 List<String> childTablesFlag = (List<String>)((EntityCreatorValuePickerPanel)wfPanels[3]).getSelectedObjects();
    	 List<String> dataLevelCodes = (List<String>)((EntityCreatorValuePickerPanel)wfPanels[4]).getSelectedObjects();    	 
         createEntityAction.createEntities(schematables, childTablesFlag, dataLevelCodes);
    	}
    	else
    	{
    		// The two-panel Table layout has no schema or table selection, so createEntities
    		// receives null for the schema-to-tables map.
    		List<String> childTablesFlag = (List<String>)((EntityCreatorValuePickerPanel)wfPanels[0]).getSelectedObjects();
       	 	List<String> dataLevelCodes = (List<String>)((EntityCreatorValuePickerPanel)wfPanels[1]).getSelectedObjects();    	 
            createEntityAction.createEntities(null,childTablesFlag,dataLevelCodes);
    	}
    }
    
    public int getNoOfPanels(){
    	return noOfPanels;
    }    
}
