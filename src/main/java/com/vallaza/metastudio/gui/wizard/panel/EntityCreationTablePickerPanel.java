/*
 * Lists the top tables for the schemas and data-level codes chosen on earlier entity-creation
 * pages, so the user can pick tables. initialize reads both choices from the wizard dialog's
 * client properties and rebuilds the list only when either one changed. getTopSchemaTables asks
 * CreateEntities for each schema's top tables, and getSelectedSchemaTables groups the picked
 * entries back by schema. initialize expects both client properties to hold non-null lists.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.actions.CreateEntities;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EntityCreationTablePickerPanel extends ObjectPickerPanel {

    private static final long serialVersionUID = 1L;
    public static final String RESULT_LIST_PROPERTY_NAME = "EntityCreationTablePickerPanel_SelectedList";
    private List<String> oldSchemaList;
    private List<String> oldDataCodes;
    private CreateEntities entityAction = null;
    
    protected static final ImageIcon METRO3 = ImageLoader.getImageIcon("metro", "auto_ent_metro_3.jpg");

    public EntityCreationTablePickerPanel(IWizardMgr wizardMgr, CreateEntities entityAction) {
        super(wizardMgr, "Select Table(s)", new ArrayList<String>());
        this.entityAction = entityAction;
        // Replaces the inherited result property key with this class's own key.
        this.resultListPropertyName = RESULT_LIST_PROPERTY_NAME;

    }

    public void initialize() {
        List<String> schemaNames = (List<String>) this.wizardDlg.getClientProperty("MiningSchemaPickerPanel_SelectedList");
        List<String> dataCodes = (List<String>) this.wizardDlg
                .getClientProperty(EntityCreatorValuePickerPanel.RESULT_LIST_PROPERTY_NAME);
        // On the first call both stored lists are null, so equals fails and the list is built.
        // Later calls with equal lists keep the list as it is.
        if (!schemaNames.equals(this.oldSchemaList) || !dataCodes.equals(this.oldDataCodes)) {
            List<SchemaTable> tableNames = null;
            tableNames = this.getTopSchemaTables(schemaNames, dataCodes);

            this.setObjectList(tableNames);
            super.initialize();
            // The inputs are remembered only after a rebuild, for the comparison on the next
            // visit.
            this.oldSchemaList = schemaNames;
            this.oldDataCodes = dataCodes;
        }
        
    }

    
    /**
     * Adds a header row holding the METRO3 image, using the header grid-bag constraints. Only the
     * first of the two grid rows is filled.
     */
    protected void createMetro()
    {
     JPanel metro = new JPanel(); 
     metro.setLayout(new GridLayout(2, 1));
     
     JPanel metro2 = new JPanel();
     metro2.setLayout(new FlowLayout());
     
     JLabel label2=new JLabel(METRO3);
     

     metro2.add(label2);
     
     
      GridBagConstraints cFull = GridBagFactory.getHeaderConstraints();
     
     metro.add(metro2);
     
     add(metro,cFull);    
 }
 
    /**
     * Each schema is queried separately. A failure for one schema is logged, and the loop goes on
     * to the next schema. For example, if schema A returns T1 and T2 and schema B throws, the
     * result is A/T1 and A/T2.
     */
    public List<SchemaTable> getTopSchemaTables(List<String> schemaNames, List<String> dataLevelCodes) {

        HashMap<String, String[]> tabColumns = new HashMap<String, String[]>();
        List<String> allTopTables = null;
        List<SchemaTable> tableNames = new ArrayList<SchemaTable>();

        for (String sSchema : schemaNames) {

            try {
                allTopTables = entityAction.getTopTable(sSchema, dataLevelCodes);
                if (allTopTables != null) {
                    for (String sTableName : allTopTables) {
                        if (allTopTables != null) {

                            tableNames.add(new SchemaTable(sSchema, sTableName));
                        }
                    }
                }
            } catch (Exception e) {
                MetaLogging.error(this.getClass(), "initialize", "Exception while mining tables: " + e);
            }
        }

        return tableNames;
    }

    /**
     * Groups the selection by schema, keeping selection order within each schema. For example,
     * S1/T1, S2/T2 and S1/T3 give S1 mapped to T1 and T3, and S2 mapped to T2.
     */
    public HashMap<String, List<String>> getSelectedSchemaTables() {

        HashMap<String, List<String>> schemaTablesMap = new HashMap<String, List<String>>();

        // The cast expects the selected objects to be the SchemaTable entries set by initialize.
        List<SchemaTable> selTables = (List<SchemaTable>) this.getSelectedObjects();
        for (SchemaTable schemaTable : selTables) {
            List<String> tables = schemaTablesMap.get(schemaTable.schema);
            if (tables == null) {
                tables = new ArrayList<String>();
                schemaTablesMap.put(schemaTable.schema, tables);
            }
            tables.add(schemaTable.table);
        }

        return schemaTablesMap;
    }
    
    /**
     * Pairs a table with its schema so that the grouping above can recover the schema.
     */
    private static class SchemaTable {
        String schema;
        String table;

        SchemaTable(String schema, String table) {
            this.schema = schema;
            this.table = table;
        }

        /**
         * Only the table name is displayed, so the same table name in two schemas shows up as two
         * identical entries.
         */
        public String toString() {
            return this.table;
        }
    }
}
