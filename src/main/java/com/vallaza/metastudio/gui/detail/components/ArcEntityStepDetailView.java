/*
 * Opens a window that lists the parameters of one ArcEntityStep in an editable seven-column table,
 * with combo boxes for data type and interim column and a vertical strip of insert, move and
 * remove buttons on the right. The constructor builds the table from the step's parameter list,
 * sets up its editors and shows a separate JDialog. The button renderer receives this object and
 * insert type 19, which createModelObject answers with a new ArcEntityStepParam. Every change to
 * the table model rebuilds the model from the step's current list. applyValues commits any open
 * edit before validating mandatory fields.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityStepsDetailModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.detail.components.util.TableCellStringEditor;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.arc.ArcEntityParameter;
import com.vallaza.metastudio.model.arc.ArcEntityStep;
import com.vallaza.metastudio.model.arc.ArcEntityStepParam;
import com.vallaza.metastudio.model.arc.ArcInterim;
import com.vallaza.metastudio.model.arc.ArcInterimDefaultColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The window on screen is the separate dialog built in the constructor; this object holds the
 * step, the table and the blocking flag and is the component handed to the button renderer.
 */
public class ArcEntityStepDetailView extends JDialog{
    
	private static final long serialVersionUID = 1L;

	private static final String TITLE="CALL API Parameter Details";
	
	// actual object model
	protected ArcEntityStep step;
	/**
	 * Read once from the step in the constructor and never refreshed; when true, the button
	 * renderer is not attached as a row-selection listener.
	 */
	protected boolean isBlocking;
	
	//tables
	private MetaTable tblDetailSteps;

    /**
     * The step's parameters are read once here to seed the table; later changes reach the table
     * through the model listener.
     */
    public ArcEntityStepDetailView( MetaMainFrame parentFrame, ArcEntityStep step ){

    	this.step = step;
        
        ModelObject modelObject = step;
        	// The blocked state is read through the ModelObject view of the step.
        	this.isBlocking = modelObject.isBlocked();
      
        	JDialog tabDialog = new JDialog();
        tabDialog.setTitle(TITLE);
        
        //center frame on screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        ArrayList<ArcEntityStepParam> paramList = step.getStepEntityParams();
        
        // atributes
        MetaTableModel model;
        // Header order fixes the column indices used below: 1 Name, 2 Description, 3 Data Type, 5
        // Default Value, 6 Interim Column; the listener rebuilds with the same headers.
        model = new ArcEntityStepsDetailModel(step,  paramList , new String[]{"Order", "Name", "Description", "Data Type", "Type", "Default Value", "Interim Column"}, new int[]{});
        
        tblDetailSteps = new MetaTable(model);                                                         
        // Registered on this first model only; the listener adds itself to every model it creates,
        // so later edits keep triggering rebuilds.
        tblDetailSteps.getModel().addTableModelListener( new ArcEntityStepDetailTableModelListener());
                
        //set cell editors
        tblDetailSteps.getColumnModel().getColumn(1).setCellEditor(new TableCellStringEditor(50));
        tblDetailSteps.getColumnModel().getColumn(2).setCellEditor(new TableCellStringEditor(50));
        // Column 5 is Default Value; with columns 1 and 2 above, the free-text columns are Name,
        // Description and Default Value, while Order (0) and Type (4) get no editor here.
        tblDetailSteps.getColumnModel().getColumn(5).setCellEditor(new TableCellStringEditor(50));
 
        List<Lookup> allDataTypes = ArcEntityParameter.getAllDataTypes();
        // Column 3 (Data Type) offers the lookups from ArcEntityParameter.getAllDataTypes.
        BuildJComponentHelper.buildComboBoxInTable(tblDetailSteps, 3, allDataTypes);
        
        ArcInterim interim = step.getInterim();
        List<ArcInterimDefaultColumn> columnNames = new ArrayList<>();
  		
      	// A step without an interim keeps the empty list, so column 6 gets a combo box with no
      	// choices instead of failing on null.
      	if( interim != null ) {
      		columnNames = interim.getDefaultColumns();
      	}
      	
    	BuildJComponentHelper.buildComboBoxInTable(tblDetailSteps, 6, columnNames);
        
        JScrollPane tabscrollPane = new JScrollPane(tblDetailSteps);  // attributes
        tabDialog.add(tabscrollPane, BorderLayout.CENTER);
        tabDialog.setSize(new Dimension(500, 200));
        // Centers the 500 by 200 window: on a 1920 by 1080 screen it lands at x = (1920 - 500) / 2
        // = 710 and y = (1080 - 200) / 2 = 440.
        tabDialog.setLocation((screenSize.width - tabDialog.getSize().width) / 2, (screenSize.height - tabDialog.getSize().height) / 2);
        // Insert type 19 is the one createModelObject recognises; the button panel goes on the
        // dialog's LINE_END side.
        addActionBtnComponent(tblDetailSteps, ButtonEditor.INSERT_UP_DOWN_REMOVE, tabDialog, 19, this);
        
        // A JDialog created without modality is modeless, so this returns at once and the
        // constructor ends while the window stays open.
        tabDialog.setVisible(true);
        tabDialog.toFront();

    }
    
    /**
     * Returns a new row object bound to the step at the given row index for type 19, and null for
     * any other type.
     */
    public OrderedChangeableObject createModelObject( int dataType, int row ){

        switch( dataType ){
        case 19: {
            return new ArcEntityStepParam(step,row);
        }
        default:
            return null;
        }
    }
    
    /**
     * A pending cell edit is committed first so the model holds the typed value. The result is
     * false when that edit cannot be stopped or a mandatory value is missing.
     */
    public boolean applyValues() {

        if (!stopCellEditing(new JTable[] {tblDetailSteps})) return false;

        if (!checkValues(new JTable[] {tblDetailSteps})) return false;

        return true;
    }
    
    /**
     * Null entries are skipped. The result is false when a table misses a mandatory value.
     */
    protected boolean checkValues(JTable[] tables) {

        for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null) {
                // The cast holds for the first model and for each ArcEntityStepsDetailModel the
                // listener installs, since both are used as MetaTableModel.
                MetaTableModel tableModel = (MetaTableModel)tables[i].getModel();
                try {
                    tableModel.checkValues(); }
                catch (EmptyMandatoryFieldException e) {
                    // missing mandatory values are not reported here
                    return false;
                }

            }
        }
        return true;
    }
    
    /**
     * Stops open editors so typed text reaches the model; the first editor that refuses ends the
     * loop with false and later tables are left untouched. getCellEditor is only called while the
     * table is editing, when it is non-null.
     */
    protected boolean stopCellEditing(JTable[] tables) {
       
        for (JTable table : tables) {
            if (table != null) {
                if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Convenience overload that leaves every button enabled.
     */
    protected ButtonRenderer addActionBtnComponent( MetaTable table, int[] indices, JDialog container,  int insertType, ArcEntityStepDetailView comp ){
        return addActionBtnComponent(table, indices, container, insertType, comp, true);
    }
    
    protected ButtonRenderer addActionBtnComponent( MetaTable table, int[] indices, JDialog container,  int insertType, ArcEntityStepDetailView comp, boolean enable ){
        
        JPanel btnPanel = getButtonPanel();
        ButtonRenderer btnRenderer = new ButtonRenderer(table, indices, insertType, comp);
        
        // Each button is centered in the vertical box and enabled or disabled together with the
        // others.
        JButton[] btns = btnRenderer.getTableBtns();
        for(int i=0; i < btns.length; i++){
            btns[i].setAlignmentX(0.5f);
            btns[i].setEnabled(enable);
            btnPanel.add(btns[i]);
        }
        
        //fix size of the button panel
        Dimension buttonSize = btns[0].getMaximumSize();
        // Width is the first button's maximum width plus 10 pixels, so at least one button is
        // required. The height read here is the panel's current height, zero before layout;
        // BorderLayout uses only the preferred width at LINE_END and stretches the height.
        Dimension dim = new Dimension(buttonSize.width + 10, btnPanel.getHeight());
        btnPanel.setPreferredSize(dim);
        
        container.add( btnPanel, BorderLayout.LINE_END);
        // The flag is read from comp, not this; when it is set, the renderer never hears about row
        // selection changes.
        if( !comp.isBlocking ){
            ListSelectionModel rowSM = table.getSelectionModel();
            rowSM.addListSelectionListener( btnRenderer );
        }
        
        return btnRenderer;
    }
    
    /**
     * Returns an empty panel whose BoxLayout stacks the buttons top to bottom.
     */
    private JPanel getButtonPanel(){
    	
        GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
        cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
        cButtonPanel.weightx = 0;
        
        JPanel btnPanel = new JPanel();
        
        btnPanel.setLayout( new BoxLayout(btnPanel, BoxLayout.Y_AXIS) );
        
        return btnPanel;
    }
    
    public boolean isBlocking(){
        return this.isBlocking;
    }

    class ArcEntityStepDetailTableModelListener implements TableModelListener {

        /**
         * The listener is registered on the initial model and on each replacement model set here.
         */
        public void tableChanged(TableModelEvent e) {
        	// Rebuilds from the step's current parameter list with the same headers as the
        	// constructor, so rows added, moved or removed on the step show up.
        	ArcEntityStepsDetailModel model = new ArcEntityStepsDetailModel( ArcEntityStepDetailView.this.step, ArcEntityStepDetailView.this.step.getStepEntityParams(), new String[]{"Order", "Name", "Description", "Data Type", "Type", "Default Value", "Interim Column"}, new int[]{});
        	// Registered before the model is set, so the next change to the new model triggers
        	// another rebuild.
        	model.addTableModelListener(this);
        	tblDetailSteps.setModel(model);
        }
    }
}
