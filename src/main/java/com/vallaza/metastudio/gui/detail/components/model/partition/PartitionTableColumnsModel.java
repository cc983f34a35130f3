/*
 * Extends the generic table columns model to show a Table's Column rows: name, description, data
 * type, length, and the primary key, nullable and translation flags. Toggling the translation flag
 * creates or removes the column's XmlLookup data before the edit is handed to the superclass. The
 * user is asked first when the lookup holds a constraint or where clause. checkValues is empty, so
 * no mandatory fields are enforced here.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.TableColumnsModel;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

public class PartitionTableColumnsModel extends TableColumnsModel {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Confirmation text shown when unchecking translation would discard a lookup that has a
	 * constraint or where clause.
	 */
	private static final String CONFIRM_LOOKUPS_DELETE = "Unchecking Translation would delete all the Translation mappings defined for this column. \nAre you sure you want to remove Translation information?";

	public PartitionTableColumnsModel(Table parentObject, List data, String[] columnNames, int[] nonEditableColumns) {
		super(parentObject, data, columnNames, nonEditableColumns);
	}
	
	@Override
	public Class<?> getColumnClass(int c) {
		switch(c) {
			case 4: return Boolean.class;
			case 5: return Boolean.class;
			case 6: return Boolean.class;
			default: return String.class; 
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Column entry = (Column) data.get(rowIndex);
		switch(columnIndex) {
		case 0:
			return entry.getName();
		case 1:
			return entry.getDescription();
		case 2:
			return entry.getDataType();
		case 3:
			// BLOB, CLOB, DATE and RAW columns show an empty string instead of their stored
			// length.
			if(entry.getDataType().equals("BLOB") || entry.getDataType().equals("CLOB") || entry.getDataType().equals("DATE") || entry.getDataType().equals("RAW"))
				return "";
			else return entry.getDataLength();
		case 4:
			return entry.isPrimaryKey();
		case 5:
			return entry.isNullAllowed();
		case 6: 
			if (entry!=null)
			return entry.isTranslated();
			else
				return false;
		default:
			return null;
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		Column entry = (Column) data.get(row);
		boolean isDeleteOk = true;
		if (col==6)
		{
			// Parsing the text form accepts both Boolean values and the strings true and false.
			// Checking the flag creates a new XmlLookup only when the column has none yet.
			if (Boolean.valueOf(String.valueOf(value)) ) {
				if (entry.getIlmLookups()==null 
						|| entry.getIlmLookups().size()==0 ) {
					new XmlLookup(entry);
				}
			} else {
				MetaMainFrame parentFrame = MetaMainFrame.getRootFrame();
				XmlLookup lookup = entry.getChildLookup();
				if (lookup != null 
						&& (lookup.getMetaConstraint() != null || lookup.getWhereClause() != null) ) {
					isDeleteOk = parentFrame.showConfirmDialog(CONFIRM_LOOKUPS_DELETE);
				}
				
				// Removal happens only when the user confirmed or no confirmation was needed; the
				// lookup columns are removed through the parent lookup of the first mapped column.
				if (isDeleteOk) {
					if (entry.getIlmLookupColumns()!= null && entry.getIlmLookupColumns().size()!=0)
					{
						XmlLookupColumn lookupColumn = entry.getIlmLookupColumns().get(0);
						lookupColumn.getParentLookup().removeLookupcolumns();
					}
					entry.removeIlmLookups();
				}
			}
		}
		if (col==1 && value!=null) {
			entry.setDescription(String.valueOf(value));
			entry.setChangedItself(true);
		}
		// Every column, including 1 and 6, is still passed to the superclass after the handling
		// above.
		super.setValueAt(value, row, col);
	}

	@Override
	public void checkValues() throws EmptyMandatoryFieldException{}
} // e.o.f. class
