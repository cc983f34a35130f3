/*
 * Shows an editing window for the parameters of one PartitionEntityStep. The table has seven
 * columns: string editors on three, combo boxes on the Data Type and Interim Column columns, and a
 * side column of buttons from ButtonEditor.INSERT_UP_DOWN_REMOVE. The constructor builds and shows
 * a separate JDialog rather than this instance. It also wires a table model listener that rebuilds
 * the model from the step's parameter list after every change. The button column is built by
 * ButtonRenderer with this view and insert type 19, the only type createModelObject turns into a
 * new PartitionEntityStepParam. applyValues commits any open cell edit, then runs the model's
 * mandatory-field check and reports failure as false.
 */
package com.vallaza.metastudio.gui.detail.components.partition;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.model.partition.PartitionEntityStepsDetailModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.detail.components.util.TableCellStringEditor;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.partition.PartitionEntityParameter;
import com.vallaza.metastudio.model.partition.PartitionEntityStep;
import com.vallaza.metastudio.model.partition.PartitionEntityStepParam;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimDefaultColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.awt.BorderLayout;
import java.awt.Component;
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

public class PartitionEntityStepDetailView extends JDialog  {

	private static final long serialVersionUID = 1L;
	
	private static final String TITLE = "CALL API Parameter Details";

	/**
	 * The step whose parameters are edited; its getStepEntityParams list is read at construction
	 * and again on every rebuild in the table model listener.
	 */
	protected PartitionEntityStep step;
	protected boolean isBlocking;
	private MetaTable tblDetailSteps;

	public PartitionEntityStepDetailView(MetaMainFrame parentFrame, PartitionEntityStep step) {

		this.step = step;				
		// Read once here, so later changes to the step's blocked state don't reach this view; when
		// true, the button renderer is not attached as a selection listener.
		this.isBlocking = step.isBlocked();

		// The window actually shown is this new dialog with no owner; the enclosing JDialog
		// instance itself is never sized or made visible.
		final JDialog tabDialog = new JDialog();
		tabDialog.setTitle(TITLE);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
		
		ArrayList<PartitionEntityStepParam> paramList = step.getStepEntityParams();
		MetaTableModel model = new PartitionEntityStepsDetailModel(step, paramList,
				new String[] {"Order", "Name", "Description", "Data Type", "Type", "Default Value", "Interim Column"}, new int[0]);
				
		
		tblDetailSteps = new MetaTable(model);
		// Any change the model reports makes the listener replace the model with a fresh one built
		// from the step's current parameter list.
		tblDetailSteps.getModel().addTableModelListener(new PartitionEntityStepDetailTableModelListener());
		
		// Columns 1, 2 and 5 (Name, Description, Default Value) use a string editor constructed
		// with 50.
		tblDetailSteps.getColumnModel().getColumn(1).setCellEditor(new TableCellStringEditor(50));
		tblDetailSteps.getColumnModel().getColumn(2).setCellEditor(new TableCellStringEditor(50));
		tblDetailSteps.getColumnModel().getColumn(5).setCellEditor(new TableCellStringEditor(50));
		
		List<Lookup> allDataTypes = PartitionEntityParameter.getAllDataTypes();
		// Column 3 (Data Type) becomes a combo box over all data type lookups.
		BuildJComponentHelper.buildComboBoxInTable(tblDetailSteps, 3, allDataTypes);
		
		PartitionInterim interim = step.getInterim();
		List<PartitionInterimDefaultColumn> columnNames = new ArrayList<>();	
		
		// Without an interim the list stays empty, so the Interim Column combo at index 6 offers
		// no choices.
		if (interim != null) {
			columnNames = interim.getDefaultColumns();
		}
		
		BuildJComponentHelper.buildComboBoxInTable(tblDetailSteps, 6, columnNames);
		
		JScrollPane tabscrollPane = new JScrollPane(tblDetailSteps);
		tabDialog.add(tabscrollPane, BorderLayout.CENTER);
		
      	
		tabDialog.setSize(new Dimension(500, 200));
		// Centres the dialog on screen: with a 1920x1080 screen and the 500x200 size set above, it
		// lands at (710, 440); setSize must run first because getSize feeds this.
		tabDialog.setLocation((screenSize.width - tabDialog.getSize().width) / 2, (screenSize.height - tabDialog.getSize().height) / 2); 
		
		// Insert type 19 is the value createModelObject recognises for new step parameters.
		addActionBtnComponent(tblDetailSteps, ButtonEditor.INSERT_UP_DOWN_REMOVE, tabDialog, 19, this);
		
		tabDialog.setVisible(true);
		tabDialog.toFront();
		
	}
	
	
	/**
	 * Returns a new parameter bound to the step at the given row for type 19, and null for any
	 * other type.
	 */
	public OrderedChangeableObject createModelObject(int dataType, int row) {
	
		OrderedChangeableObject modelObject = null;
			
		switch (dataType) {
		case 19:
			modelObject = new PartitionEntityStepParam(step, row);
			break;
		}
	
		return modelObject;
	}
	
	/**
	 * Stopping edits first pushes any value still held by an open editor into the model so
	 * checkValues sees it; false means an editor rejected its value or a mandatory field is empty.
	 */
	public boolean applyValues() {
		// Stop editing for all cells
		if (!stopCellEditing(new JTable[] { tblDetailSteps })) {
			return false;
		}

		if (!checkValues(new JTable[] { tblDetailSteps })) {
			return false;
		}

		return true;
	}

	/**
	 * Null table entries are skipped; the first model that throws EmptyMandatoryFieldException
	 * ends the loop with false, and the exception is not passed on.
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
			
					// stopCellEditing returns false when the editor refuses its current value; any
					// tables after this one are then left unvisited.
					if (!table.getCellEditor().stopCellEditing()) {	
						return false;
					}	
				}
			}
		}
		
		return true;
	}
	
	protected ButtonRenderer addActionBtnComponent(MetaTable table, int indices[], JDialog container, int insertType, PartitionEntityStepDetailView comp)  {
		return addActionBtnComponent(table, indices, container, insertType, comp, true);
	}
	
	/**
	 * The buttons are stacked in a vertical panel at the dialog's right edge, all given the same
	 * enabled state.
	 */
	protected ButtonRenderer addActionBtnComponent(MetaTable table, int indices[], JDialog container, int insertType, PartitionEntityStepDetailView comp, boolean enable)  {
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
		// Only the width matters: BorderLayout at LINE_END honours the preferred width but
		// stretches the height to the container, so the panel is as wide as the first button's
		// maximum width plus 10 pixels.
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
	 * Returns a fresh panel with a vertical BoxLayout so the buttons, centred by their alignment,
	 * stack top to bottom.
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
	 * Keeps the table in step with the model objects: each change event discards the current table
	 * model for a new one over step.getStepEntityParams, and the listener moves itself onto the
	 * new model so later changes are caught too.
	 */
	class PartitionEntityStepDetailTableModelListener implements TableModelListener  {

		public void tableChanged(TableModelEvent e) {
			
			PartitionEntityStepsDetailModel model = new PartitionEntityStepsDetailModel(step, step.getStepEntityParams(),
					new String[] {"Order", "Name", "Description", "Data Type", "Type", "Default Value", "Interim Column"}, new int[0]);
			model.addTableModelListener(this);
			tblDetailSteps.setModel(model);
			
		}
		

	}
	


}
