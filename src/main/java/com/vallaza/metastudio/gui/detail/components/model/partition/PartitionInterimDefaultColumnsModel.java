/*
 * Serves as the Swing table model for the default columns of a PartitionInterim, with one
 * PartitionInterimDefaultColumn per row. Reads map columns 0 to 5 onto order, name, type, length,
 * primary key flag and source select. Edits write back only values that changed, then flag the
 * entry as changed and notify listeners. checkValues enforces the mandatory fields.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.partition.PartitionInterim;
import com.vallaza.metastudio.model.partition.PartitionInterimDefaultColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.List;

public class PartitionInterimDefaultColumnsModel extends MetaTableModel {

	private static final long	serialVersionUID	= 1L;

	public PartitionInterimDefaultColumnsModel(PartitionInterim parentObject, List data, String[] columnNames, int[] nonEditableColumns, int[] unblockedColumns) {
		super(parentObject, data, columnNames, nonEditableColumns, unblockedColumns);
	}
	
	/**
	 * Integer for order and Boolean for primary key let JTable use numeric and checkbox rendering;
	 * every other column is text.
	 */
	@Override
	public Class<?> getColumnClass(int c) {
		switch(c) {
			case 0: return Integer.class;
			case 4: return Boolean.class;
			default: return String.class; 
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionInterimDefaultColumn entry = (PartitionInterimDefaultColumn) data.get(rowIndex);
		switch(columnIndex) {
		case 0:	// Order
			return new Integer( entry.getOrder() );
		case 1:	// Name
			return entry.getName();
		case 2:	// Type
			return entry.getColumnType();
		case 3:	// Length
			return entry.getLength();
		case 4: // Primary Key
			return entry.isPrimaryKey();
		case 5: // Source Select
			return entry.getSourceSelect();
		default:
			return null;
		}
	}
	
	/**
	 * Each case returns early when the value is unchanged, so no change flag or update event
	 * follows. Order edits go to stopAfterSetOrder, which can also end the call.
	 */
	public void setValueAt(Object value, int row, int col) {
		PartitionInterimDefaultColumn entry = (PartitionInterimDefaultColumn) data.get(row);
		switch(col) {
			case 0:
				if (stopAfterSetOrder(entry, value)) { return; }
				break;
			case 1:
				if (MetaUtil.equals(entry.getName(), value)) { return; }
				entry.setName(((String)value).trim());
				break;
			case 2:
				if (MetaUtil.equals(entry.getColumnType(), value)) { return; }
				entry.setColumnType((Lookup)value);
				break;
			case 3:
				if (MetaUtil.equals(entry.getLength(), value)) { return; }
				entry.setLength( String.valueOf(value) );
				break;
			case 4:
				if (MetaUtil.equals(entry.isPrimaryKey(), value)) { return; }
				entry.setPrimaryKey((Boolean)value);
				break;
			case 5:
				if (MetaUtil.equals(entry.getSourceSelect(), value)) { return; }
				entry.setSourceSelect(String.valueOf(value));
				break;
		}
		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);
	}
	
	@Override
	protected void deleteFromParent(int objIndex) {
		((PartitionInterim) parentObject).removeDefaultColumn(objIndex);
	}
	
	/**
	 * Scans rows in order and throws on the first problem, so later rows are not checked. For
	 * example, a Char row with an empty length fails on Length before its name is looked at, and a
	 * named row with no type skips the length rule and fails on Type.
	 */
	@Override
	public void checkValues() throws EmptyMandatoryFieldException{
		for(int i = 0; i < data.size(); i++) {
			PartitionInterimDefaultColumn entry = (PartitionInterimDefaultColumn) data.get(i);
			Lookup colDesc = entry.getColumnType();
			// Length is required only for these three type descriptions; both null and an empty
			// string count as missing.
			if(colDesc != null && (colDesc.getDescription().equals("VPartitionhar2") || 
					colDesc.getDescription().equals("VPartitionhar") || 
							colDesc.getDescription().equals("Char")) 
								 && (entry.getLength()==null || entry.getLength().equals("") ) ) {
				throw new EmptyMandatoryFieldException("Length","Data type "+colDesc.getDescription());
			}
			if(entry.getName() == null) { 
				throw new EmptyMandatoryFieldException("Name", "Default Columns"); 
			} 
			else if(entry.getColumnType() == null) {
				throw new EmptyMandatoryFieldException("Type", "Default Columns");
			}
		}
	}
	
} // e.o.f. class
