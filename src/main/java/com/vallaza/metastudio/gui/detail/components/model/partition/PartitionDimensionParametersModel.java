/*
 * Backs an editable two-column grid of a dimension's parameters, with one DimensionParameters per
 * row showing its name and type. Edits are trimmed into the row and mark it changed, and deleting
 * a row removes it from the parent Dimension by index. The PartitionDimensionDetailView passed in
 * is stored and exposed through a getter and setter.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionDimensionDetailView;
import com.vallaza.metastudio.model.partition.Dimension;
import com.vallaza.metastudio.model.partition.DimensionParameters;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class PartitionDimensionParametersModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	public PartitionDimensionParametersModel(final PartitionDimensionDetailView dimensionDetailView,
			Dimension dimension, List<?> data, String[] columnNames, int[] nonEditableColumns) {
		super(dimension, data, columnNames, nonEditableColumns);
		this.dimensionDetailView = dimensionDetailView;
	}

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	/**
	 * -1 matches neither of the two columns.
	 */
	public int getOrderColumnIndex() {
		return -1;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		DimensionParameters entry = (DimensionParameters) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.getParameterName();
		case 1:
			return entry.getParameterType();
		default:
			return null;
		}
	}

	/**
	 * An unchanged value returns early with no event. A changed value is cast to String and
	 * trimmed, so it must be non-null, and the row is marked changed. An index other than 0 or 1
	 * edits nothing but still fires the update.
	 */
	public void setValueAt(Object value, int row, int col) {
		DimensionParameters entry = (DimensionParameters) data.get(row);
		switch (col) {
		case 0: // Parameter Name
			if (MetaUtil.equals(entry.getParameterName(), value)) {
				return;
			} else {
				entry.setParameterName(((String) value).trim());
				entry.setChangedItself(true);
			}
			break;

		case 1: // Parameter Type
			if (MetaUtil.equals(entry.getParameterType(), value)) {
				return;
			} else {
				entry.setParameterType(((String) value).trim());
				entry.setChangedItself(true);
			}
			break;
		}

		fireTableCellUpdated(row, col);
	}

	/**
	 * The row index is passed on unchanged, so it must match the parent Dimension's parameter
	 * list.
	 */
	@Override
	protected void deleteFromParent(int objIndex) {
		((Dimension) parentObject).removeDimensionParameters(objIndex);

	}

	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
		}
	}

	private PartitionDimensionDetailView dimensionDetailView;

	public PartitionDimensionDetailView getDimensionDetailView() {
		return dimensionDetailView;
	}

	public void setDimensionDetailView(PartitionDimensionDetailView dimensionDetailView) {
		this.dimensionDetailView = dimensionDetailView;
	}

}
