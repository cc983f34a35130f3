/*
 * Backs a two-column Swing table whose rows are XmlLookupColumn objects: column 0 shows the bound
 * metadata Column and column 1 whether that column is referenced. Editing column 0 rebinds the
 * row's Column. Ticking column 1 creates an XmlLookup from the row's Column to currentColumn.
 * Unticking it removes the child lookup's lookup columns and a run of lookups held by
 * currentColumn, and asks for confirmation first when a constraint or where clause is set.
 * checkValues checks names before saving, and deleteFromParent removes rows through each row's
 * parent lookup.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionTableDetailView;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * TableModel for table containing columns of a De-reference.
 *
 */
public class TableLookupColumnsModel extends MetaTableModel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shown when column 1 is unticked on a row whose child lookup has a constraint or a where
	 * clause.
	 */
	private static final String CONFIRM_LOOKUPS_DELETE = "Unchecking Translation would delete all the Translation mappings defined" +
    " for this column. \nAre you sure you want to remove Translation information?";
	
	/**
	 * Column that new lookups are created against, and whose lookup list is cut back when a
	 * translation is removed.
	 */
	private Column currentColumn;
    private ArchiveTableDetailView detailView;
    private PartitionTableDetailView partitionDetailView;
	
	public TableLookupColumnsModel(ModelObject parentObject,List data,Column currentColumn,
    			String[] columnNames,int[] nonEditableColumns,ArchiveTableDetailView view){
		super(parentObject,data,columnNames,nonEditableColumns);
        this.currentColumn=currentColumn;
        this.detailView=view;
	}
    
    public TableLookupColumnsModel(ModelObject parentObject,List data,Column currentColumn,
    			String[] columnNames,int[] nonEditableColumns,PartitionTableDetailView view){
		super(parentObject,data,columnNames,nonEditableColumns);
        this.currentColumn=currentColumn;
        this.partitionDetailView=view;
	}

	
    
    /**
     * Checks every row and throws on the first row whose column name is null; a null data list
     * passes with no check. The message names the parent lookup's parent metadata column.
     */
    public void checkValues() throws EmptyMandatoryFieldException{
    	XmlLookupColumn lookupColumn = null;
        for(int i=0;data!=null && i<data.size();i++){
            lookupColumn = (XmlLookupColumn)data.get(i);         
            
            if(lookupColumn.getColumnName()==null){
                throw new EmptyMandatoryFieldException("Name","Translate To of \""+
                        lookupColumn.getParentLookup().getParentMetaColumn()+
                        "\" Column cannot be null");
            }
        }
    }

    /**
     * The same index reads the row from data and is the position removed from the parent lookup,
     * so table row order must match the parent lookup's column order.
     */
    protected void deleteFromParent(int objIndex){
        XmlLookupColumn lookupColumn=(XmlLookupColumn)data.get(objIndex);
        lookupColumn.getParentLookup().removeLookupColumn(objIndex);   
    }
    
    /**
     * Any index other than 0 or 1 gets null.
     */
    public Class<?> getColumnClass(int c){
		switch(c){
            case 0:            
				return Column.class;
            case 1:            
				return Boolean.class;
            default:
                return null;
		}
	}

	/**
	 * A MetaException from getMetaColumn is printed and the cell shows null; column 1 shows false
	 * when no Column is bound.
	 */
	public Object getValueAt(int rowIndex, int columnIndex){
		try{
			XmlLookupColumn lookupColumn = (XmlLookupColumn)data.get(rowIndex);
			Column entry = lookupColumn.getMetaColumn();

			switch(columnIndex){
				case 0: return entry;
                case 1: return entry != null ? entry.isReferenced():false;
				default: return null;
			}
		}catch(MetaException e){
			e.printStackTrace();
		}
		return null;
	}

	public void setValueAt(Object value,int row,int col){
		try{
            // Returns on an empty list before data.get can throw.
            if(data.size()==0)  return;
			XmlLookupColumn selectedLookupColumn = (XmlLookupColumn)data.get(row);
            if(selectedLookupColumn==null) return;
			switch(col){
    			case 0:
                    // Values that are not a Column, null included, leave the current binding
                    // unchanged.
                    if(value instanceof Column){
        				Column column = (Column)value;            					
        				selectedLookupColumn.setMetaColumn(column);
                        selectedLookupColumn.setChangedItself(true);
                    }
					break;
                case 1:
                    if(col==1){
                        Column entry = selectedLookupColumn.getMetaColumn();
                        if(entry==null){
                            MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
                            mainFrame.showErrorMessage("Select a Column before choosing De-reference Option");
                        }
                        else{
                            // The value goes through String.valueOf, so Boolean.TRUE and "true"
                            // both count as ticked, and null becomes "null", which parses as false
                            // and takes the unticking path.
                            if(Boolean.valueOf(String.valueOf(value)).booleanValue()){
                                // Creates a lookup only when the Column has none, so ticking twice
                                // does not add a second one.
                                if(entry.getIlmLookups()==null || entry.getIlmLookups().size()==0){
                                    new XmlLookup(entry,currentColumn);
                                }
                            }else{
                                MetaMainFrame parentFrame = MetaMainFrame.getRootFrame();
                                XmlLookup lookup = entry.getChildLookup();
                                boolean isDeleteOk = true;
                                // Confirmation is asked only when the lookup carries a constraint
                                // or where clause; otherwise removal goes ahead without a prompt,
                                // and a declined dialog leaves everything as it was.
                                if((lookup!=null) && (lookup.getMetaConstraint()!=null || lookup.getWhereClause()!=null)){
                                    isDeleteOk = parentFrame.showConfirmDialog(CONFIRM_LOOKUPS_DELETE);
                                }
                                if(isDeleteOk){
                                    // The first lookup column's parent lookup clears all of its
                                    // lookup columns in one call.
                                    if(entry.getIlmLookupColumns() != null && entry.getIlmLookupColumns().size() != 0){
                                        XmlLookupColumn lookupColumn = entry.getIlmLookupColumns().get(0);
                                        lookupColumn.getParentLookup().removeLookupcolumns();
                                    }
                                    
                                    ArrayList<XmlLookup> list = currentColumn.getIlmLookups();
                                    XmlLookup currentLookup;                            
                                    int i=-1;
                                    int size = list.size();
                                    // Finds the first lookup in currentColumn's list with the same
                                    // parent as the child lookup; with no match, or a null lookup,
                                    // the loop ends with i equal to the list size.
                                    for( i=0; i < list.size(); i++) {
                                        currentLookup = list.get(i);
                                        if(lookup!=null && currentLookup.getParent() == lookup.getParent()){
                                            break;
                                        }
                                    }
                                    if(i!=-1){
                                        // Removes at index i, size minus i times, which drops that
                                        // lookup and every one after it; for example, size 5 and a
                                        // match at 2 means three removals at index 2, leaving
                                        // entries 0 and 1. With no match, i equals size and
                                        // nothing is removed. The entry's child lookup is then set
                                        // to null.
                                        for(int j=i;j<size;j++)
                                            currentColumn.removeIlmLookup(i);
                                        entry.setChildLookup(null);
                                    }
                                    
                                }
                            }
                        }
                    }
                    break;                	            
  			}                       					
		}catch(MetaException e){
			// A MetaException stops the edit where it occurred; steps already done are kept.
			e.printStackTrace();
		}
	}
}
