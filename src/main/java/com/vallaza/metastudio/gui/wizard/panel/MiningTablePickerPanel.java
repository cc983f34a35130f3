package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.MetaData;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.MineDatabase;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * With this wizard panel the user can select a set of physical tables to be mined into the Metadata Store. 
 * <p>
 * The tables of the schemas selected on the schema picker page are listed. Views can optionally be included.
 */
public class MiningTablePickerPanel extends ObjectPickerPanel {
	
   /***************************************************************************
    *
    * Members
    *
    **************************************************************************/

	private static final long serialVersionUID = 1L;
   	
   	/**
   	 * Name identifying the List Object for wizard client properties.
   	 */
   	public static final String RESULT_LIST_PROPERTY_NAME = "MiningTablePickerPanel_SelectedList";
   	
   	public static final String PS_TARGET = "PEOPLESOFT";
   	public static final String SBL_TARGET = "SIEBEL";
   	
   	/**
   	 * Buffer for the old schema list.
   	 */
   	private List<String> oldSchemaList;
   	private ConnectionParams params;
   	private boolean isPeopleSoft = false;
   	private boolean isSiebel = false;
   	private JCheckBox cbShowViews;
   	private boolean showViews;
   	 
  
   	/***************************************************************************
   	 *
   	 * Constructor
   	 * 
   	 * @param wizardMgr manager for display.
   	 * 
   	 * @param params connection parameters
   	 * 
   	 * @param parentFrame MetaStudio Main window Frame
   	 *
   	 **************************************************************************/
   	public MiningTablePickerPanel(final IWizardMgr wizardMgr, ConnectionParams params,
   			                              final MetaMainFrame parentFrame) {
   		super(wizardMgr, 
   			  EdmResourceBundle.getMessage("select_table_to_mine"), 
   			  new ArrayList<String>());
   		this.params = params;
   		resultListPropertyName = RESULT_LIST_PROPERTY_NAME;
   	}
   	
    /***************************************************************************
	    * 
	    * @param wizardMgr manager for display.
	    * @param params connection parameters
	    * @param target
	    * @param showViews
	    * @param parentFrame MetaStudio Main window Frame
	    * 
	    * Constructor with a target and a showViews boolean pass in
	    * 
	    **************************************************************************/
   	    
   	public MiningTablePickerPanel(final IWizardMgr wizardMgr, ConnectionParams params, 
   			                      String target, boolean showViews, final MetaMainFrame parentFrame) { 		
   		this(wizardMgr, params, parentFrame);
   		this.showViews = showViews;
   		
   		// PeopleSoft is matched as a substring of target and Siebel only as an exact value. A null
   		// target throws here.
   		if (target.contains(PS_TARGET)) {
   			isPeopleSoft = true;
   		}
   		if (target.equals(SBL_TARGET)) {
   			isSiebel = true;
   		}
   	}
   	
   	/***************************************************************************
   	 *
   	 * Initialize the Wizard Panel.
   	 *
   	 **************************************************************************/
   	public void initialize() {
   		
   		// Custom button 8 is enabled here only when the panel was built with views shown; it is
   		// never disabled here.
   		if (showViews) {
   			wizardDlg.setCustomButtonStatus(8, true);   		
   		}

   		// The schema list comes from the schema picker page's client property. It must be
   		// non-null, because equals is called on it.
   		final List<String> schemaNames = (List)wizardDlg.getClientProperty
   		     ("MiningSchemaPickerPanel_SelectedList");
   		// Tables are reloaded only when the schema selection differs from the one last loaded. The
   		// first call always loads, because oldSchemaList starts null.
   		if (! schemaNames.equals(oldSchemaList)) {
	    	List<SchemaTable> tables = new ArrayList<SchemaTable>();
	    	// Mine tables for display
	    	getMinedSchemaTables(schemaNames, tables);
            // The new list has to be set before super.initialize() so the base picker builds from
            // these tables.
            super.setObjectList(tables);
	    	super.initialize();
	    	// Keeps the loaded selection so that returning to this page with the same schemas
	    	// skips both the reload and super.initialize().
	    	oldSchemaList = schemaNames;
   		}
   	}
        	
    
   	/***************************************************************************
   	 *
   	 * Load the tables of the given schemas.
   	 * @param schemaNames 
   	 * @param tableNames receives the loaded tables, may be null
   	 * @return Map of loaded tables by schema name
   	 *
   	 **************************************************************************/
   	public HashMap<String, List<String>> getMinedSchemaTables(List<String> schemaNames, List<SchemaTable> tableNames) {
   		HashMap<String, List<String>> schemaTables = new HashMap<String, List<String>> ();
		
		List<String> minedTables = null;
		// Select all tables of every schema 
		for (String sSchema : schemaNames) {
			// Each schema is mined on its own. A failing schema is logged and left out of the map,
			// and the remaining schemas still load.
			try {
				// PeopleSoft never includes views. It passes false, or uses loadPSTables when
				// mining by apps, whatever showViews says.
				if (isPeopleSoft) {
					if (MineDatabase.getPsMiningByApps()) {
					   minedTables = MetaData.loadPSTables(params, sSchema);
					}
					else {
					   minedTables = MetaData.loadTables(params, sSchema, false);	
					}
				}
				else {
				   minedTables = MetaData.loadTables(params, sSchema, showViews);
				}

				// The map keeps the list as loaded, while tableNames gets only the non-null names.
				schemaTables.put(sSchema, minedTables);
				
				// Callers wanting just the map may pass null for tableNames.
				if (tableNames != null) {
					for (String sMinedTableName : minedTables) {
						if (sMinedTableName != null)
						   tableNames.add(new SchemaTable(sSchema, sMinedTableName));
					}
				}
			} 
			catch (Exception e) {
				MetaLogging.error(getClass(), "initialize", "Exception while mining tables: " + e);
			}
		}
   		return schemaTables;
   	}
   	/***************************************************************************
   	 * 
   	 * Get schema table map for the selected tables
   	 * 
   	 * @return Map of selected tables by schema name
   	 * 
   	 **************************************************************************/
   	public HashMap<String, List<String>> getSelectedSchemaTables() {

   		HashMap<String, List<String>> schemaTablesMap = new HashMap<String, List<String>>();
    	// The cast relies on the picker's objects being the SchemaTable entries set in
    	// initialize().
    	List <SchemaTable> selTables = (List <SchemaTable>)getSelectedObjects();
    	
    	// Groups the selection by schema and keeps selection order within each schema. Schemas
    	// with nothing selected get no entry.
    	for (SchemaTable schemaTable : selTables) {
     		List <String> tables = schemaTablesMap.get(schemaTable.schema);
     		if (tables == null) {
     			tables = new ArrayList<String>();
     			schemaTablesMap.put(schemaTable.schema, tables);
     		}
    		tables.add(schemaTable.table);
     	}
    	return schemaTablesMap;
   	}

    /***************************************************************************
     * 
     * Inner class for Schema and Table
     *
     **************************************************************************/
	private static class SchemaTable {
		String schema;
		String table;
		
		SchemaTable(String schema, String table) {
			this.schema = schema;
			this.table = table;
		}
		
		/**
		 * The picker shows only the table name, so equal names from two schemas look alike in the
		 * list.
		 */
		public String toString() {
			return table;
		}
	}
	
	@Override
	public boolean pageChange (int command, int direction, int curPageNumber, int totalPages) {
	    	MetaLogging.info("Table Picker .... ");
	    	// The current page number is stored under "PAGE_NUM" before the base handles the
	    	// change.
	    	this.wizardDlg.putClientProperty("PAGE_NUM", curPageNumber);
	    	MetaLogging.info("super pageChange");
	    	super.pageChange(command, direction, curPageNumber, totalPages);
	    	// Always true, so this page never vetoes a page change.
	    	return true;
    	
	}

	/***************************************************************************
	 * 
	 * Add optional components listener for the checkbox
	 * 
	 **************************************************************************/
	protected void addOptionalComponent() {
		
		// No checkbox for PeopleSoft, since views are never mined there.
		if (! isPeopleSoft) {
			cbShowViews = new JCheckBox("Include Views");
			
			cbShowViews.setSelected(showViews);
			cbShowViews.addItemListener(new ItemListener() {

				// The box never keeps a user toggle. It is set back to showViews, and the change
				// goes to the dialog as callback 4 (include) or 2 (exclude). The reset fires this
				// listener again, but then isSelected equals showViews, so no second callback is
				// made.
				public void itemStateChanged(ItemEvent e) {
					if (! showViews) {
                        if (cbShowViews.isSelected()) {
							wizardDlg.pageChangeCallback(4);
                        }
                        cbShowViews.setSelected(false);
					} 
					else {
						if (!cbShowViews.isSelected()) {
							wizardDlg.pageChangeCallback(2);
							// Reset the checkbox
							cbShowViews.setSelected(true);
						}
					}
				}
			});

			add(cbShowViews, GridBagFactory.getTextConstraints());
		}
	}

	@Override
	protected void setButtonStates(boolean emptySelection) {
		super.setButtonStates(emptySelection);
		// Non-PeopleSoft without views, and PeopleSoft, both disable custom button 4. With views,
		// an empty selection sends state 3, otherwise custom button 2 is disabled.
		if (!isPeopleSoft) {
			if (!showViews) {
				wizardDlg.setCustomButtonStatus(4, false);
			}
			else {
				if (emptySelection) {
					wizardDlg.setStateCallback(3);
                }
				else {
					wizardDlg.setCustomButtonStatus(2, false);
				}
			}
	    }
		else {
			wizardDlg.setCustomButtonStatus(4, false);
		}
	}

}
