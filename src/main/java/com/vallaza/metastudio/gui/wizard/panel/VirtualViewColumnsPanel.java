/*
 * Wizard page for editing the column list of the virtual view held by VirtualViewWizard, shown as
 * a table with Order, Name, Type, Length, Scale and PK columns. initialize wraps the view's
 * columns in a VirtualViewColumnsModel and fills the Type column's combo box from the
 * DEF_COLUMN_DATA_TYPE lookup. It also adds insert, up, down and remove buttons, with insert type
 * 24 matching the case in createModelObject. pageChange blocks Next until at least one column
 * exists and each column has a name and a type.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.VirtualViewColumnsModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.ButtonRenderer;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.VirtualViewWizard;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EdmResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class VirtualViewColumnsPanel extends AbstractWizardPanel {
	private VirtualViewWizard wizard;
	private MetaTable columnsTable;
	private VirtualViewColumnsModel columnsModel;
	private ProductFamilyVersion pfv;
	/**
	 * Lookup values shared by all instances; getAllColumnTypes loads them on first use and never
	 * refreshes them afterwards.
	 */
	private static ArrayList<Lookup> COLUMN_TYPES = null;
	public static final String COLUMN_TYPE_LOOKUP_TYPE = "DEF_COLUMN_DATA_TYPE";

	public VirtualViewColumnsPanel(VirtualViewWizard wizard, ProductFamilyVersion pfv) {
		this.wizard = wizard;
		this.pfv = pfv;
	}

	/**
	 * Only command 4 is checked; the empty-list test runs first so that case gets its own message
	 * before per-column validation.
	 */
	public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
		if (command == 4) {// next
			// virtualview's columns should not be empty
			if (columnsModel.getData().size() <= 0) {
				MetaStudio.getMetaMainFrame().showInfoMessage(EdmResourceBundle.getMessage("virtualView.cannot.empty"));
				return false;
			}
			if (!validateColumnsModel()) {
				MetaStudio.getMetaMainFrame()
						.showInfoMessage(EdmResourceBundle.getMessage("virtualView.columns.cannot.empty"));
				return false;
			}
			wizardDlg.setCustomButtonStatus(4, true);
		}
		return true;
	}

	public void initialize() {
		String columnNames[] = new String[] { "Order", "Name", "Type", "Length", "Scale", "PK" };
		Table view = wizard.getView();
		// Ensures the model is never given a null column list.
		if (view.getColumns() == null) {
			view.setColumns(new ArrayList<Column>());
		}
		columnsModel = new VirtualViewColumnsModel(view, view.getColumns(), columnNames, new int[] { 0 });
		columnsTable = new MetaTable(columnsModel);
		columnsTable.getColumnModel().getColumn(2).setPreferredWidth(150);// this is to give enough room to show the
		// updated type
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(columnsTable);
		BuildJComponentHelper.buildComboBoxInTable(columnsTable, 2, getAllColumnTypes());
		add(scrollPane, BorderLayout.CENTER);
		// Insert type 24 matches the case in createModelObject, so inserted rows become Columns of
		// the view.
		addActionBtnComponent(columnsTable, ButtonEditor.INSERT_UP_DOWN_REMOVE,
				this, 24, this, true);
		wizardDlg.setCustomButtonStatus(4, true);
		wizardDlg.setCustomButtonStatus(8, false);
	}

	/**
	 * Builds a vertical button column at the table's right edge, with each button centred and
	 * enabled according to enable. The panel width is the first button's maximum width plus 10, so
	 * at least one button is required. The renderer listens to row selection.
	 */
	protected ButtonRenderer addActionBtnComponent(MetaTable table, int[] indices, 
			JPanel container, int insertType, VirtualViewColumnsPanel comp,
			boolean enable) {
		// button panel
		JPanel btnPanel = getButtonPanel();

		// button renderer
		ButtonRenderer btnRenderer = new ButtonRenderer(table, indices, insertType, comp);

		// buttons
		JButton btns[] = btnRenderer.getTableBtns();
		for (int i = 0; i < btns.length; i++) {
			btns[i].setAlignmentX(Component.CENTER_ALIGNMENT); // set buttons
			// alignment x
			// to 0.5
			btns[i].setEnabled(enable);
			btnPanel.add(btns[i]);
		}
		Dimension buttonSize = btns[0].getMaximumSize();

		// append button panel at table's right side
		Dimension dim = new Dimension(buttonSize.width + 10, btnPanel.getHeight());
		btnPanel.setPreferredSize(dim);
		container.add(btnPanel, BorderLayout.AFTER_LINE_ENDS);
		ListSelectionModel rowSM = table.getSelectionModel();
		rowSM.addListSelectionListener(btnRenderer);

		return btnRenderer;
	}

	private JPanel getButtonPanel() {
		GridBagConstraints cButtonPanel = GridBagFactory.getTextConstraints();
		cButtonPanel.gridwidth = GridBagConstraints.REMAINDER;
		cButtonPanel.weightx = 0;
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		return btnPanel;
	}

	/**
	 * Row factory: data type 24 yields a Column of the view at the given row, and any other type
	 * yields null.
	 */
	public OrderedChangeableObject createModelObject(int dataType, int row) {
		switch (dataType) {
		case 24: {
			return new Column(wizard.getView(), row);
		}
		default:
			return null;
		}
	}

	/**
	 * If the lookup load returns null, the field stays null and the next call loads again.
	 */
	public static List<Lookup> getAllColumnTypes() {
		if (COLUMN_TYPES == null) {
			COLUMN_TYPES = Lookup.getDbLookup().getAll(COLUMN_TYPE_LOOKUP_TYPE);
		}
		return COLUMN_TYPES;
	}

	/**
	 * Fails at the first column with a null or empty name or data type; an empty model passes.
	 */
	public boolean validateColumnsModel() {
		// virtualview's columns' name and type should not be empty
		for (int i = 0; i < columnsModel.getData().size(); i++) {
			Column column = (Column) columnsModel.getData().get(i);
			if (column.getName() == null || column.getName().isEmpty()) {
				return false;
			}
			if (column.getDataType() == null || column.getDataType().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wizard Cancel
	 */
	public void globalCancel() {
		wizard.wizardCancel();
	}
}
