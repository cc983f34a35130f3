/*
 * Gathers what to mine from a database (schemas, options, and either tables or stand-alone
 * parameters) and passes it to a MineDatabase action. The constructor reads the product family
 * name from the action, builds four or five panels, and keeps the WizardFrame so finishAction can
 * read the panels back from it. finishAction takes one of three paths, chosen by the page index.
 * It mines the tables found for the selected schemas, mines the tables picked on a table panel, or
 * runs stand-alone mining with an argument map built from a MiningStandAloneParamsPanel.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.MineDatabase;
import com.vallaza.metastudio.gui.wizard.panel.MiningOptionsPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.MiningSchemaPickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.MiningStandAloneParamsPanel;
import com.vallaza.metastudio.gui.wizard.panel.MiningTablePickerPanel;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class DatabaseMiningWizard implements IWizardMgr {
    private static final String WIZARD_TITLE = EdmResourceBundle.getMessage("Database_Mining_Wizard");
    private static final Dimension WIZARD_SIZE = new Dimension(360, 600);
    public static final String PS_TARGET= EdmResourceBundle.getMessage("PS_TARGET");
    public JPanel[] wfPanels;
    private MineDatabase mineAction;
    private MetaMainFrame mainFrame;
    private WizardFrame dlg;

    public DatabaseMiningWizard(MetaMainFrame parentFrame, List<String> schemas, MineDatabase mineAction) {
        this.mineAction = mineAction;
        this.mainFrame = parentFrame;
        String pfName = mineAction.getPfv().getParentProductFamily().getName();
        // A product family whose name contains the PS_TARGET text gets four panels: the second
        // table picker, built with true, is left out, and the stand-alone panel moves to index 3.
        if(!pfName.contains(PS_TARGET))
        {
	        wfPanels = new JPanel[5];
	        wfPanels[0] = new MiningSchemaPickerPanel(this, schemas, EdmResourceBundle.getMessage("select_Schema_to_mine"));
	        wfPanels[1] = new MiningOptionsPickerPanel(this, pfName);
	        wfPanels[2] = new MiningTablePickerPanel(this, mineAction.getConnectionParams(), pfName, false, parentFrame);
	        wfPanels[3] = new MiningTablePickerPanel(this, mineAction.getConnectionParams(), pfName, true, parentFrame);
	        wfPanels[4] = new MiningStandAloneParamsPanel(this);
        }
        else
        {
        	wfPanels = new JPanel[4];
        	wfPanels[0] = new MiningSchemaPickerPanel(this, schemas, EdmResourceBundle.getMessage("select_Schema_to_mine"));
	        wfPanels[1] = new MiningOptionsPickerPanel(this, pfName);
	        wfPanels[2] = new MiningTablePickerPanel(this, mineAction.getConnectionParams(), pfName, false, parentFrame);
	        wfPanels[3] = new MiningStandAloneParamsPanel(this);
        }
        WizardFrame dlg =
            new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        // Stored so finishAction reads the frame's panel array through getWfPanels rather than the
        // wfPanels field.
        this.dlg=dlg;
        dlg.setResizable(true);
        dlg.setVisible(true);

    }

    public void finishAction(int currentPage) {
    	JPanel[] localPanels=dlg.getWfPanels();
    	if (currentPage == 0) {
           
            List<String> selSchemas = (List<String>)((MiningSchemaPickerPanel)localPanels[0]).getSelectedObjects();
            // On page 0 only the schema choice is used: panel 2 is asked for the mined tables of
            // those schemas, with null as the second argument.
            mineAction.mineDatabase(((MiningTablePickerPanel)localPanels[2]).getMinedSchemaTables(selSchemas, null));
        } else {
            if (currentPage == 2) { //if Stand alone is selected we need to get it from the Standalone panel
                            	
                // The type of the frame's panel at index 2, not the page number alone, decides
                // between stand-alone mining and mining the tables selected on that panel.
                if (localPanels[2] instanceof MiningStandAloneParamsPanel) {                	
                	List<String> selSchemas = (List<String>)((MiningSchemaPickerPanel)localPanels[0]).getSelectedObjects();
                    MiningStandAloneParamsPanel panel = (MiningStandAloneParamsPanel)localPanels[2];
                    // The keys are fixed strings handed to mineDatabaseStandAlone; the physical
                    // and logical flags come from the action's connection parameters and are
                    // turned into strings with String.valueOf.
                    Map<String, Object> args = new HashMap<String, Object>();
                    
                    ConnectionParams params = mineAction.getConnectionParams();
                                       
                    args.put("SCHEMAS_TO_MINE",selSchemas);
                    args.put("INCLUDE_TABLES", panel.getIncludeTblsPattern());
                    args.put("EXCLUDE_TABLES", panel.getExcludeTblsPattern());
                    args.put("MINE_CHILD_TABLES", panel.getMineChildTbls());
                    args.put("RE_MINE", panel.getReMineTbls());
                    args.put("CONNECTION_URL", panel.getHomeURL());
                    args.put("INCLUDE_VIEWS", panel.getIncludeView());
                    args.put("SAP_MINING", panel.getSapMining());
                    args.put("PHYSICAL", String.valueOf(params.getPhysical()));
                    args.put("LOGICAL", String.valueOf(params.getLogical()));
                    mineAction.mineDatabaseStandAlone(args);
                } else {
                    
                    mineAction.mineDatabase(((MiningTablePickerPanel)localPanels[2]).getSelectedSchemaTables());
                }
            } else {
                // Any page other than 0 and 2 reads its table selection from panel 3.
                mineAction.mineDatabase(((MiningTablePickerPanel)localPanels[3]).getSelectedSchemaTables());
            }
        }
    }
}
