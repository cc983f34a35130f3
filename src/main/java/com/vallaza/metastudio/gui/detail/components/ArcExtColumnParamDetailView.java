/*
 * Opens a window that edits the parameters of one external column of an entity table in a
 * four-column table of order, name, type and value, with type chosen from Column or Constant. The
 * constructor reads the parent table's column names and passes them to the model along with the
 * column's parameter list. The button renderer receives this object and insert type 22, which
 * createModelObject answers with a new parameter while flagging the parent's meta table as
 * changed. Each model change rebuilds the model with freshly read column names. applyValues
 * commits any open edit before checking mandatory values.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityTblExtColParamModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.model.arc.ArcEntityTblExtColParam;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.util.Arrays;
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
 * The window on screen is the separate dialog built in the constructor and owned by the parent
 * frame; this object holds the column, the table and the blocking flag and is handed to the button
 * renderer.
 */
public class ArcExtColumnParamDetailView extends JDialog{
    
	private static final long serialVersionUID = 1L;

	private static final String TITLE="API Parameter Details";
	
	/**
	 * The two choices offered in the Type column, index 2.
	 */
	private static final String[] TYPE_VALUES = new String[]{ 	"Column",
																"Constant"};
	
	// actual object model
	protected ArcEntityTableExtColumn extColumn;
	/**
	 * Read once at construction and never refreshed; when true, the renderer is not attached as a
	 * row-selection listener.
	 */
	protected boolean isBlocking;
	
	//tables
	private MetaTable tblDetailParams;

    public ArcExtColumnParamDetailView( MetaMainFrame parentFrame, ArcEntityTableExtColumn extColumn ){

    	this.extColumn = extColumn;
    	
        ModelObject modelObject = extColumn;
        
        	this.isBlocking = modelObject.isBlocked();

        JDialog tabDialog = new JDialog(parentFrame);
        tabDialog.setTitle(TITLE);
        
        //center frame on screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        // The column's parent must be an ArcEntityTable, or the cast throws ClassCastException;
        // the names go to the model unchanged.
        List<String> columnNames = ((ArcEntityTable)extColumn.getParent()).getMetaTable().getColumnNames();
        
        // atributes
        MetaTableModel model;
        // Headers fix the indices: 0 Order, 1 Param Name, 2 Type, 3 Value; the listener rebuilds
        // with the same headers.
        model = new ArcEntityTblExtColParamModel(extColumn,
        										extColumn.getExtColParams(), 
        										new String[]{"Order", "Param Name", "Type", "Value"}, 
        										new int[]{},
        										columnNames);
        
        tblDetailParams = new MetaTable(model);
        // Only one row can be selected at a time.
        tblDetailParams.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        tblDetailParams.setColumnSize(new int[] {0});
                                                                    
        // The listener adds itself to each replacement model, so rebuilding continues after the
        // first change.
        tblDetailParams.getModel().addTableModelListener( new ArcExtColParamlListener());
        
        BuildJComponentHelper.buildComboBoxInTable(tblDetailParams, 2, Arrays.asList(TYPE_VALUES));
        
        JScrollPane tabscrollPane = new JScrollPane(tblDetailParams);  // attributes
        tabDialog.add(tabscrollPane, BorderLayout.CENTER);
        tabDialog.setSize(new Dimension(500, 200));
        // Centers the 500 by 200 window: on a 1280 by 800 screen it lands at x = (1280 - 500) / 2
        // = 390 and y = (800 - 200) / 2 = 300.
        tabDialog.setLocation((screenSize.width - tabDialog.getSize().width) / 2, (screenSize.height - tabDialog.getSize().height) / 2);
        // Insert type 22 is the one createModelObject recognises; the button panel goes on the
        // LINE_END side.
        addActionBtnComponent(tblDetailParams, ButtonEditor.INSERT_UP_DOWN_REMOVE, tabDialog, 22, this);
        
        // A dialog built with only an owner frame is modeless, so the constructor returns while
        // the window stays open.
        tabDialog.setVisible(true);
        tabDialog.toFront();

    }
    
    /**
     * Returns null for any type other than 22.
     */
    public OrderedChangeableObject createModelObject( int dataType, int row ){

        switch( dataType ){
        case 22:{
			// Besides creating the parameter at the given row, marks the parent table's meta table
			// as having changed children; the same ArcEntityTable cast as in the constructor
			// applies.
			ArcEntityTblExtColParam param = new ArcEntityTblExtColParam( extColumn, row );
			
			((ArcEntityTable) extColumn.getParent()).getMetaTable().setChangedChildren(true);
			
            return param;
        }
        default:
            return null;
        }
    }
    
    /**
     * A pending cell edit is committed first. The result is false when that edit cannot be
     * stopped or a mandatory value is missing.
     */
    public boolean applyValues() {

        if (!stopCellEditing(new JTable[] {tblDetailParams})) return false;

        if (!checkValues(new JTable[] {tblDetailParams})) return false;

        return true;
    }
    
    /**
     * Null entries are skipped. The result is false when a table misses a mandatory value.
     */
    protected boolean checkValues(JTable[] tables) {

        for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null) {
                // The cast holds for the first model and for every ArcEntityTblExtColParamModel
                // the listener installs.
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
     * The first editor that refuses to stop ends the loop with false; null entries and tables not
     * being edited are passed over.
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
    
    protected ButtonRenderer addActionBtnComponent( MetaTable table, int[] indices, JDialog container,  int insertType, ArcExtColumnParamDetailView comp ){
        // Convenience overload that leaves every button enabled.
        return addActionBtnComponent(table, indices, container, insertType, comp, true);
    }
    
    protected ButtonRenderer addActionBtnComponent( MetaTable table, int[] indices, JDialog container,  int insertType, ArcExtColumnParamDetailView comp, boolean enable ){
        
        JPanel btnPanel = getButtonPanel();
        ButtonRenderer btnRenderer = new ButtonRenderer(table, indices, insertType, comp);
        
        JButton[] btns = btnRenderer.getTableBtns();
        for(int i=0; i < btns.length; i++){
            btns[i].setAlignmentX(0.5f);
            btns[i].setEnabled(enable);
            btnPanel.add(btns[i]);
        }
        
        //fix size of the button panel
        Dimension buttonSize = btns[0].getMaximumSize();
        // Width is the first button's maximum width plus 10, so at least one button is required;
        // the height is zero before layout, and BorderLayout stretches the height at LINE_END
        // anyway.
        Dimension dim = new Dimension(buttonSize.width + 10, btnPanel.getHeight());
        btnPanel.setPreferredSize(dim);
        
        container.add( btnPanel, BorderLayout.LINE_END);
        // The flag is read from comp, not this; a blocked column gets no selection wiring for its
        // buttons.
        if( !comp.isBlocking ){
            ListSelectionModel rowSM = table.getSelectionModel();
            rowSM.addListSelectionListener( btnRenderer );
        }
        
        return btnRenderer;
    }
    
    /**
     * Returns an empty panel whose BoxLayout stacks the buttons vertically.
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

    class ArcExtColParamlListener implements TableModelListener {

        public void tableChanged(TableModelEvent e) {
        	// Column names are fetched again so the rebuilt model sees the parent table's current
        	// columns. The new model gets this listener too.
        	List<String> columnNames = ((ArcEntityTable)extColumn.getParent()).getMetaTable().getColumnNames();
            ArcEntityTblExtColParamModel model = new ArcEntityTblExtColParamModel(extColumn,
					extColumn.getExtColParams(), 
					new String[]{"Order", "Param Name", "Type", "Value"}, 
					new int[]{},
					columnNames);
        	// The same table object stays in the scroll pane and only its model is swapped; the
        	// listener is added right after.
        	tblDetailParams.setModel(model);
        	model.addTableModelListener(this);
        }
    }

	/**
	 * Exposes the table that applyValues and the listener act on.
	 */
	public MetaTable getTblDetailParams() {
		return tblDetailParams;
	}

	/**
	 * Replacing the reference changes which table applyValues and the listener use; the scroll
	 * pane and button renderer keep the table they were built with.
	 */
	public void setTblDetailParams(MetaTable tblDetailParams) {
		this.tblDetailParams = tblDetailParams;
	}
	
}
