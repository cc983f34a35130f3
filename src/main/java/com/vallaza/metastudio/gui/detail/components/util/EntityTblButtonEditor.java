/*
 * Edits a cell through one shared button. getTableCellEditorComponent records the edited row. A
 * press on the button stops editing, takes that row's virtual column from the MetaTableModel's
 * data list and builds the parameter dialog for it, which stays available through
 * getParamDetailView. The check box exists only to satisfy the DefaultCellEditor constructor.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.ArcExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.model.arc.ArcEntityTable;
import com.vallaza.metastudio.model.arc.ArcEntityTableExtColumn;

/**
 * Cell editor of the "Parameters" column of a virtual column table: a pop-up button that
 * opens the parameter dialog of the virtual column in the edited row.
 */
public class EntityTblButtonEditor extends DefaultCellEditor implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final JButton button;
	private final MetaTable table;
	private final MetaMainFrame frame;
	/**
	 * This is null until the first press, and each press replaces it.
	 */
	private ArcExtColumnParamDetailView paramDetailView;
	private int row;

	public EntityTblButtonEditor(JCheckBox checkBox, MetaTable table, MetaMainFrame frame, ArcEntityTable entityTable) {
		super(checkBox);
		this.table = table;
		this.frame = frame;
		button = new JButton(ImageLoader.getImageIcon("popup.gif"));
		button.setToolTipText("Click to Add API Parameters");
		button.addActionListener(this);
		// A single click starts editing, so the button appears under the pointer at once.
		setClickCountToStart(1);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.row = row;
		return button;
	}

	public Object getCellEditorValue() {
		// The editor holds no value of its own, so null is reported as the edited value.
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		// Listeners are told that editing has stopped before the dialog is built, so the table
		// stops showing the button.
		fireEditingStopped();
		// The stored row is checked against the model's current row count before it is used as an
		// index into getData. The row's entry is cast to ArcEntityTableExtColumn.
		if (row >= 0 && row < table.getModel().getRowCount()) {
			ArcEntityTableExtColumn extColumn = (ArcEntityTableExtColumn) ((MetaTableModel) table.getModel()).getData().get(row);
			paramDetailView = new ArcExtColumnParamDetailView(frame, extColumn);
		}
	}

	public ArcExtColumnParamDetailView getParamDetailView() {
		return paramDetailView;
	}
}
