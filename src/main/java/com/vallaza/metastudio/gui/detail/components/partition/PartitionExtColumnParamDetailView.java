/*
 * Shows an editing window for the parameters of one ArcEntityTableExtColumn. It has a four-column
 * table (order, parameter name, type, value) whose Type column offers Column or Constant, beside a
 * column of action buttons. The constructor reads the column names of the meta table belonging to
 * the ext column's parent ArcEntityTable, passes them to the table model, and shows a new dialog
 * owned by the main frame. A table model listener rebuilds the model from the ext column's
 * parameter list after every change. The button renderer uses insert type 22, which
 * createModelObject turns into a new ArcEntityTblExtColParam while marking the meta table's
 * children changed.
 */
package com.vallaza.metastudio.gui.detail.components.partition;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.ArcEntityTblExtColParamModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;
import com.vallaza.metastudio.model.arc.ArcEntityTblExtColParam;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.awt.BorderLayout;
import java.awt.Component;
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

public class PartitionExtColumnParamDetailView extends JDialog  {

	private static final long serialVersionUID = 1L;
	
	private static final String TITLE = "API Parameter Details";
	private static final String[] TYPE_VALUES = {"Column", "Constant"};

	/**
	 * The column whose parameters are edited; its parent must be an ArcEntityTable, since the
	 * constructor, createModelObject and the listener all cast it to one.
	 */
	protected ArcEntityTableExtColumn extColumn;
	protected boolean isBlocking;
	private MetaTable tblDetailParams;

	public PartitionExtColumnParamDetailView(MetaMainFrame parentFrame, ArcEntityTableExtColumn extColumn) {

		this.extColumn = extColumn;				
		// Captured once; when true, the button renderer is not attached to row selection.
		this.isBlocking = extColumn.isBlocked();

		// This dialog, owned by the main frame, is the window shown, not the enclosing instance.
		final JDialog tabDialog = new JDialog(parentFrame);
		tabDialog.setTitle(TITLE);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
		// These names are handed to the model here and reread on every rebuild in the listener.
		List<String> columnNames = ((ArcEntityTable) extColumn.getParent()).getMetaTable().getColumnNames();
		MetaTableModel model = new ArcEntityTblExtColParamModel(extColumn, extColumn.getExtColParams(),
				new String[] {"Order", "Param Name", "Type", "Value" }, new int[0], columnNames);
		
		tblDetailParams = new MetaTable(model);
		// Only one row can be selected at a time.
		tblDetailParams.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblDetailParams.setColumnSize(new int[] {0});
        tblDetailParams.getModel().addTableModelListener(new ArcExtColParamlListener());            
		
		// Column 2 (Type) is edited through a combo box limited to Column and Constant.
		BuildJComponentHelper.buildComboBoxInTable(tblDetailParams, 2, Arrays.asList(TYPE_VALUES));
		
		JScrollPane tabscrollPane = new JScrollPane(tblDetailParams);
		tabDialog.add(tabscrollPane, BorderLayout.CENTER);
		
      	
		tabDialog.setSize(new Dimension(500, 200));
		// Centres the 500x200 window; on a 1280x800 screen it lands at (390, 300).
		tabDialog.setLocation((screenSize.width - tabDialog.getSize().width) / 2, (screenSize.height - tabDialog.getSize().height) / 2); 
	
		// Type 22 is the one value createModelObject accepts.
		addActionBtnComponent(tblDetailParams, ButtonEditor.INSERT_UP_DOWN_REMOVE, tabDialog, 22, this);

		tabDialog.setVisible(true);
		tabDialog.toFront();
		
	}
	
	
	/**
	 * Any type other than 22 yields null and leaves the meta table's changed flag untouched.
	 */
	public OrderedChangeableObject createModelObject(int dataType, int row) {
	
		OrderedChangeableObject modelObject = null;
			
		switch (dataType) {
		case 22:
			modelObject = new ArcEntityTblExtColParam(extColumn, row);

			// flag the meta table's children as changed
			((ArcEntityTable) extColumn.getParent()).getMetaTable().setChangedChildren(true);
			break;
		}
	
		return modelObject;
	}
	
	/**
	 * Open edits are committed first so the check sees them; false means an editor refused its
	 * value or a mandatory field is empty.
	 */
	public boolean applyValues() {
		// Stop editing for all cells
		if (!stopCellEditing(new JTable[] { tblDetailParams })) {
			return false;
		}

		if (!checkValues(new JTable[] { tblDetailParams })) {
			return false;
		}

		return true;
	}

	/**
	 * Skips null entries and returns false at the first model that throws
	 * EmptyMandatoryFieldException, without passing the exception on.
	 */
	protected boolean checkValues(JTable[] tables) {
		for (int i = 0; i < tables.length; i++) {
			if (tables[i] != null) {
				MetaTableModel tableModel = (MetaTableModel) tables[i].getModel();
				try {
					tableModel.checkValues();
				} catch (EmptyMandatoryFieldException e) {
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Finish cell editing for all cells
	 */
	protected boolean stopCellEditing(JTable[] tables) {

		for (JTable table: tables) {
	
			if (table != null) {
		
				// Make sure editing is stopped and the value entered get's committed to the model
				if (table.isEditing()) {
			
					// A false return means the editor kept its invalid value; the remaining tables
					// are not visited.
					if (!table.getCellEditor().stopCellEditing()) {	
						return false;
					}	
				}
			}
		}
		
		return true;
	}
	
	protected ButtonRenderer addActionBtnComponent(MetaTable table, int indices[], JDialog container, int insertType, PartitionExtColumnParamDetailView comp)  {
		return addActionBtnComponent(table, indices, container, insertType, comp, true);
	}
	
	/**
	 * The panel's preferred width is the first button's maximum width plus 10; at
	 * BorderLayout.LINE_END only that width is used, and the height follows the dialog.
	 */
	protected ButtonRenderer addActionBtnComponent(MetaTable table, int indices[], JDialog container, int insertType, PartitionExtColumnParamDetailView comp, boolean enable)  {
		JPanel btnPanel = getButtonPanel();

		ButtonRenderer btnRenderer = new ButtonRenderer(table, indices, insertType, comp);
		JButton[] btns = btnRenderer.getTableBtns();
		for (int i=0; i<btns.length; i++) {
			btns[i].setAlignmentX(Component.CENTER_ALIGNMENT);
			btns[i].setEnabled(enable);
			btnPanel.add(btns[i]);
		}
		
		Dimension dim;
		Dimension buttonSize = btns[0].getMaximumSize();
		dim = new Dimension(buttonSize.width + 10
				, btnPanel.getHeight());
		btnPanel.setPreferredSize(dim);
		container.add(btnPanel, BorderLayout.LINE_END);
		
		// Add selection listener - not for viewer
		if (!comp.isBlocking) {
			ListSelectionModel rowSM = table.getSelectionModel();
			rowSM.addListSelectionListener(btnRenderer);		
		}
		
		return btnRenderer;
	}
	
	/**
	 * Builds a fresh vertical BoxLayout panel so the buttons stack top to bottom.
	 */
	private JPanel getButtonPanel() {
		
		GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
		cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
		cButtonPanel.weightx = 0;
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		
		
		return btnPanel;
	}
	
	public boolean isBlocking() {
		return isBlocking;
	}
	

	/**
	 * Each change replaces the table's model with one rebuilt from extColumn.getExtColParams and
	 * the current column names, then reattaches this listener so the new model is watched as well.
	 */
	class ArcExtColParamlListener implements TableModelListener  {

		public void tableChanged(TableModelEvent e) {

			List<String> columnNames = ((ArcEntityTable) extColumn.getParent()).getMetaTable().getColumnNames();	
			ArcEntityTblExtColParamModel model = new ArcEntityTblExtColParamModel(extColumn, extColumn.getExtColParams(),
					new String[] {"Order", "Param Name", "Type", "Value" }, new int[0], columnNames);
			tblDetailParams.setModel(model);
			model.addTableModelListener(this);
			
		}
		

	}


	public MetaTable getTblDetailParams() {
		return tblDetailParams;
	}


	/**
	 * Replaces the table that applyValues checks and the listener updates; the scroll pane in the
	 * dialog keeps showing the table created in the constructor.
	 */
	public void setTblDetailParams(MetaTable tblDetailParams) {
		this.tblDetailParams = tblDetailParams;
	}
	


}
