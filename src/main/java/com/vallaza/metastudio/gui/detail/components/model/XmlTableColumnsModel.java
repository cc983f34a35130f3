/*
 * Extends TableColumnsModel for XML tables, showing name, data type and three flags: primary key,
 * nulls allowed and translated. Reading column 4 for a referenced row asks the detail view to
 * build its translations model. Writing column 4 creates or removes the Column's lookups, and
 * every edit is then passed on to the superclass setValueAt. checkValues rejects translated
 * columns that have no translate-to columns.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.XmlTableDetailView;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

/**
 * TableModel for table containing columns in a table.
 * It models rows with five cols in a JTable.
 * Whenever changes are made to the table's cell, these changes are
 * incorporated in the underlying object.
 *
 */
public class XmlTableColumnsModel extends TableColumnsModel {
	private static final long serialVersionUID = 1L;
	
	private static final String CONFIRM_LOOKUPS_DELETE = "Unchecking Translation would delete all the Translation mappings defined" +
    " for this column. \nAre you sure you want to remove Translation information?";

    /**
     * Detail view asked to build the translations model for referenced columns.
     */
    private XmlTableDetailView view;

	public XmlTableColumnsModel(Table table,List data,String[] columnNames,int[] nonEditableColumns,XmlTableDetailView view){
		super(table,data,columnNames,nonEditableColumns);
        this.view=view;
	}

    public Class<?> getColumnClass(int c){
		switch(c){
			case 2: return Boolean.class;
            case 3: return Boolean.class;
			case 4: return Boolean.class;
			default: return String.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex){
		Column entry = (Column)data.get(rowIndex);
		switch(columnIndex){
			case 0: return entry.getName();
			case 1: return entry.getDataType();
			case 2:	return entry.isPrimaryKey();
            case 3: return entry.isNullAllowed();
			case 4: {
                        if(entry!=null){
							if(entry.isReferenced()){
								// Runs each time JTable reads this cell for a referenced Column,
								// not just once.
								view.createTranslationsModel(entry);								
							}
							return entry.isReferenced() ? true:false;
						 }
                        return false;
                    }
			default: return null;
		}
	}

	public void setValueAt(Object value, int row, int col){
      if(col == 4){
        Column entry = (Column)data.get(row);
        // Ticking creates a lookup only when the Column has none.
        if(Boolean.valueOf(String.valueOf(value)).booleanValue()){
          if(entry.getIlmLookups()==null || entry.getIlmLookups().size()==0)
            new XmlLookup(entry);
        }else{
       
                MetaMainFrame parentFrame = MetaMainFrame.getRootFrame();
                XmlLookup lookup = entry.getChildLookup();
                boolean isDeleteOk = true;
                // Confirmation is asked only when the child lookup has a constraint or where
                // clause; a declined dialog leaves the lookups as they were.
                if((lookup!=null) && (lookup.getMetaConstraint()!=null || lookup.getWhereClause()!=null)){
                    isDeleteOk = parentFrame.showConfirmDialog(CONFIRM_LOOKUPS_DELETE);
                }
                if(isDeleteOk){
                    if(entry.getIlmLookupColumns() != null && entry.getIlmLookupColumns().size() != 0){
                        XmlLookupColumn lookupColumn = entry.getIlmLookupColumns().get(0);
                        lookupColumn.getParentLookup().removeLookupcolumns();
                    }
                    // After the lookup columns are cleared, all of the Column's lookups are
                    // removed.
                    entry.removeIlmLookups();
        }
      }
      }
      // Every edit, column 4 included, still goes to the superclass.
      super.setValueAt(value,row,col);
    }
   
	public void checkValues() throws EmptyMandatoryFieldException{
	   for(int i=0;i<data.size();i++) {
		 //get column
		 Column col = (Column)data.get(i);
		 // Each Column is reset to not valid before the check.
		 col.setValid(false);
		 //a translated column needs translate-to columns
		 if(col.isTranslated()){
		    // Only a null translate-to list fails; an empty list passes.
		    if(col.getIlmLookupColumns()==null)
			  throw new EmptyMandatoryFieldException("Translate-To Columns","Column \""+col.getName()+"\"");
		}
	  }
	}
	
}
