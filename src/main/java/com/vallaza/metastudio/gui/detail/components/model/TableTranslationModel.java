/*
 * Table model for rows of XmlLookup translations, showing the parent metadata column, the referral
 * constraint, a where clause and the parent and referenced table aliases. Column 1 is edited
 * through a combo box filled, row by row, with that lookup's referral constraints. Edits to
 * columns 1 to 4 set the lookup's changed flag only when the new value differs from the old one.
 * checkValues and deleteFromParent have empty bodies, so this model neither checks rows nor
 * removes them.
 */
package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.detail.components.ArchiveTableDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionTableDetailView;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.xml.XmlLookup;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.util.List;

import javax.swing.table.TableCellEditor;

public class TableTranslationModel extends MetaTableModel{
	private static final long serialVersionUID = 1L;
	
	private static final String CHAIN_WITHOUT_CONSTRAINT = "Please define the constraint in first column before trying chain";
	private static final String DROP_CHAIN = "Unchecking chain would delete all the translations defined below this Translation. \n" +
	"Are you sure you want to remove chain?";
	
	private ArchiveTableDetailView detailView;
    private PartitionTableDetailView partitionDetailView;
	
	public TableTranslationModel(ModelObject parentObject,List data,String[] columnNames,int[] nonEditableColumns,ArchiveTableDetailView view){
		super(parentObject,data,columnNames,nonEditableColumns);
        this.detailView=view;
	}
    
    /**
     * Same as the first constructor, but also forwards unblockedColumns to MetaTableModel.
     */
    public TableTranslationModel(ModelObject parentObject,List data,String[] columnNames,int[] nonEditableColumns,int[] unblockedColumns,ArchiveTableDetailView view){
		super(parentObject,data,columnNames,nonEditableColumns,unblockedColumns);
        this.detailView=view;
	}
    
    public TableTranslationModel(ModelObject parentObject,List data,String[] columnNames,int[] nonEditableColumns,PartitionTableDetailView view) {
    	super(parentObject,data,columnNames,nonEditableColumns);
        this.partitionDetailView=view;
	}
    
    public TableTranslationModel(ModelObject parentObject,List data,String[] columnNames,int[] nonEditableColumns,int[] unblockedColumns,PartitionTableDetailView view){
		super(parentObject,data,columnNames,nonEditableColumns,unblockedColumns);
        this.partitionDetailView=view;
	}
	
    public void checkValues() throws EmptyMandatoryFieldException{
       
    }

    protected void deleteFromParent(int objIndex) {
       
    }
    
    /**
     * Columns 2 and above report String.
     */
    public Class<?> getColumnClass(int c){
		switch(c){
			case 0: return Column.class;
			case 1: return Constraint.class;            
			default: return String.class;
		}
	}

	/**
	 * A null row yields null in every column, as does any index above 4.
	 */
	public Object getValueAt(int rowIndex, int columnIndex){
		XmlLookup entry = (XmlLookup)data.get(rowIndex);
        if(entry!=null){
            switch(columnIndex){
                case 0: return entry.getParentMetaColumn();
                case 1: return entry.getMetaConstraint();
                case 2: return entry.getWhereClause();
                case 3: return entry.getParentTableAlias();
                case 4: return entry.getRefTableAlias();
                default: break;
            }
        }
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
        if(data.size()==0) return;
        XmlLookup entry = (XmlLookup)data.get(row);
		
        // Edits to column 0 are ignored.
        switch(col){
			case 0:
				break;
    		case 1:				  
				  // The constraint stays unchanged while the lookup has a chain successor.
				  if(!entry.hasChainSuccessor()){
					// A null value fails instanceof, so the constraint cannot be cleared from this
					// cell.
					if(value instanceof Constraint){
					  	// The first test handles an unset constraint and the second a different
					  	// one; after the first sets it, the second compares the new constraint
					  	// with the same value and finds them equal, so it is set once. An equal
					  	// value sets nothing.
					  	if(entry.getMetaConstraint()==null && value!=null){
						  entry.setChangedItself(true);
						  entry.setMetaConstraint((Constraint)value);
						}
						if(entry.getMetaConstraint()!=null && !entry.getMetaConstraint().equals(value)){
						  entry.setChangedItself(true);
						  entry.setMetaConstraint((Constraint) value);
						}					
					}
				  }
				  break;
			case 2:
			  	  // The flag is set on a change from null to non-null or to a different value. The
			  	  // write below always happens, and String.valueOf turns a null value into the
			  	  // text "null".
			  	  if(entry.getWhereClause()==null && value!=null)
				    entry.setChangedItself(true);				  					  					  
				  if(entry.getWhereClause()!=null && !entry.getWhereClause().equals(value))
				    entry.setChangedItself(true);
				  entry.setWhereClause(String.valueOf(value));
					break;
			case 3:
			 	  // Same change test as the where clause, applied to the parent table alias.
			 	  if(entry.getParentTableAlias()==null && value!=null)
				    entry.setChangedItself(true);				  					  					  
				  if(entry.getParentTableAlias()!=null && !entry.getParentTableAlias().equals(value))
				    entry.setChangedItself(true);
				  entry.setTableAlias(String.valueOf(value));
				  
				break;			
			case 4:
			  	  // Same change test, applied to the referenced table alias.
			  	  if(entry.getRefTableAlias()==null && value!=null)
				    entry.setChangedItself(true);				  					  					  
				  if(entry.getRefTableAlias()!=null && !entry.getRefTableAlias().equals(value))
				    entry.setChangedItself(true);
				  entry.setRefTableAlias(String.valueOf(value));
				break;
    	}                       
	}

	/**
	 * Each row's column 1 gets its own combo box built from that lookup's referral constraints;
	 * other columns use the inherited editor.
	 */
	public TableCellEditor getDynamicCellEditor(int row,int column){
		XmlLookup entry = (XmlLookup)data.get(row);
		switch(column){
			case 1: return createComboBoxEditor(entry.getReferralConstraints());
			default: return super.getDynamicCellEditor(row,column);
		}
	}
}
