/*
 * Table model for the lookup columns of one XmlLookup, its parentObject, showing each row's bound
 * Column and whether it is referenced. Ticking the flag creates an XmlLookup from that Column to
 * currentColumn; unticking does nothing here. Rows carry an order that is not displayed. insertRow
 * shifts orders through setValueAt with column -1, creates a new lookup column and sorts data.
 * deleteRow removes rows through the parent lookup and then calls startOrder.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.model.xml.XmlLookupColumn;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaException;

import java.util.Collections;
import java.util.List;

public class XmlLookupColumnsModel extends MetaTableModel{
	private static final long serialVersionUID = 1L;
    
	private static final String CONFIRM_LOOKUPS_DELETE = "Unchecking Translation would delete all the Translation mappings defined" +
    " for this column. \nAre you sure you want to remove Translation information?";

    /**
     * Column that each new XmlLookup is attached to when a row is ticked.
     */
    private Column currentColumn;
    		
	public XmlLookupColumnsModel(ModelObject parentObject,List data,Column currentColumn,
    			String[] columnNames,int[] nonEditableColumns){
		super(parentObject,data,columnNames,nonEditableColumns);
        this.currentColumn=currentColumn;
	}
    
    

    
    /**
     * Throws on the first row whose column name is null; a null data list passes.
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
     * objIndex is both the data index and the position removed from the parent lookup, so the two
     * orders must match.
     */
    protected void deleteFromParent(int objIndex){
        XmlLookupColumn lookupColumn=(XmlLookupColumn)data.get(objIndex);
        lookupColumn.getParentLookup().removeLookupColumn(objIndex);
       
    }
    
    /**
     * The order is not shown, so order changes arrive in setValueAt as column -1.
     */
    public int getOrderColumnIndex(){
        return -1;
    }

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

	public Object getValueAt(int rowIndex, int columnIndex){
		try{
			XmlLookupColumn lookupColumn = (XmlLookupColumn)data.get(rowIndex);
			Column entry = lookupColumn.getMetaColumn();

			switch(columnIndex){
				case 0: return entry;
                // With no bound Column, column 1 yields null rather than false.
                case 1: if (entry != null){
                                  return entry.isReferenced() ? true:false;
                        }
                        return null;
				default: return null;
			}
		}catch(MetaException e){
			e.printStackTrace();
		}
		return null;
	}

	public void setValueAt(Object value,int row,int col){
		try{
            if(data.size()==0) return;
			XmlLookupColumn selectedLookupColumn = (XmlLookupColumn)data.get(row);
            if(selectedLookupColumn==null) return;
			switch(col){
    			// Order updates sent by insertRow arrive here; if stopAfterSetOrder returns true
    			// the method returns without marking the row changed.
    			case -1:
                    if(stopAfterSetOrder(selectedLookupColumn,value)) return;
                    selectedLookupColumn.setChangedItself(true);
                    break;
    			case 0:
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
                        } else if(Boolean.valueOf(String.valueOf(value)).booleanValue() && (entry.getIlmLookups()==null || entry.getIlmLookups().size()==0)){
                            new XmlLookup(entry,currentColumn);
                        } 
                    }
                    break;                	            
  			}                        
		}catch(MetaException e){
			e.printStackTrace();
		}
	}
    
     /**
      * Deletes from the last array entry to the first, so for ascending indexes such as {1,3}, row
      * 3 goes before row 1 and index 1 still points at the right row.
      */
     public void deleteRow(int[] rowInt){
     for(int i=rowInt.length-1;i>=0;i--)
		deleteFromParent(rowInt[i]);

	 startOrder();
	 fireTableDataChanged();
    }
    /**
     * From insertRow onward each row's order is set to i+2, its 1-based position plus one. For
     * example, inserting at 1 among three rows gives rows 1 and 2 orders 3 and 4, which frees
     * order 2 for the new column created with insertRow+1.
     */
    public void insertRow(int insertRow,AbstractDetailView component,int datatype){ 
     /*
       Ordering of columns
       */
     for(int i=insertRow;i<getRowCount();i++)
		   setValueAt(String.valueOf(i+2),i,getOrderColumnIndex());

      new XmlLookupColumn((XmlLookup)parentObject,insertRow+1);
      // Sorts data by the elements' natural ordering before the table is refreshed.
      Collections.sort(data);
	 
     fireTableDataChanged();

	}
    
}
