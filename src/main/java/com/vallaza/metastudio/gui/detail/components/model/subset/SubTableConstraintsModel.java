/*
 * Shows a table's constraints as name, type, condition and enabled columns, and guards edits and
 * deletions against the AM home database. Unticking the enabled box asks XA_REF_COLUMNS whether
 * the constraint is used in an XML translation. Deleting a row asks the same, and for a primary
 * key it also asks AM_META_CONSTRAINTS for constraints that reference it. A positive answer shows
 * an error dialog and keeps the constraint. deleteRow skips enabled constraints, calls
 * deleteFromParent for each approved row, clears the detail view's column models and then
 * refreshes the whole table.
 */
package com.vallaza.metastudio.gui.detail.components.model.subset;

import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.gui.detail.components.TableDetailView;
import com.vallaza.metastudio.gui.detail.components.model.TableConstraintsModel;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This class is a table model for the constraints tab.
 * Each row represents one constraint.
 *  
 */
public class SubTableConstraintsModel extends TableConstraintsModel {

	private static final long serialVersionUID = 1L; 
	/**
	 * Detail view whose column models are cleared after each deleted constraint.
	 */
	private TableDetailView view;
	
	public SubTableConstraintsModel(Table table, List data, String[] columnNames, int[] nonEditableColumns, TableDetailView view) {
		// The superclass receives null as its last argument; this class keeps the view itself.
		super(table, data, columnNames, nonEditableColumns, null);
		this.view = view;
	}
	
	/**
	 * Column 1 edits a Lookup type, and column 3 is rendered as a checkbox.
	 */
	public Class<?> getColumnClass(int c) 
	{
	
	    switch(c)
	    {
	        case 1:
	            return Lookup.class;
	            
	        case 3:
	            return Boolean.class;
	            
	        default:
	            return String.class;
	    }
	
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
	    Constraint constraint = (Constraint)data.get(rowIndex); //ModelObject in the current row
	    
	    switch(columnIndex)
	    {
	        case 0:
	            return constraint.getName();
	        case 1:
	            return constraint.getType();
	        
	        case 2:
	            return constraint.getConstraintCondition();
	    
	        case 3:
	            return new Boolean(constraint.isEnabled());
	        
	        default:
	            return null;
	    }   
	}
	
	private String appendColNames(Constraint entry, List<ConstraintColumn> columnNames) {
	    StringBuilder resultStrBuf = new StringBuilder();
	
	    if (columnNames == null)
	        return "";
	        
	    for (ConstraintColumn element : columnNames) {
	        if (element.getName() != null)
	            resultStrBuf.append(", " + element.getName());
	    }
	    
	    
	    if (resultStrBuf.length() > 0)
	        resultStrBuf.delete(0, 1);

		if ((entry != null) && entry.isReferential())
		{
			resultStrBuf.append(" ----- ");
			if (entry.getRefConstraintName() != null)
				resultStrBuf.append(entry.getRefConstraintName());
		}
			
	    return resultStrBuf.toString();
	} 
	
	public void setValueAt(Object value, int row, int col) 
	{
	    Constraint constraint = (Constraint)data.get(row); // ModelObject in the current row
	    
	    switch (col)
	    {
	        case 0:
				try {
					// A value that parses as an int is ignored, so a name made only of digits is
					// never stored.
					Integer.parseInt(String.valueOf(value));	
					//a numeric value is not taken as a name
					break;
			
				} catch (NumberFormatException nfe) {
					//value seems to be constraintname, save it
			        
		            if (!constraint.getName().equals(value)) {
	      	            // The row is flagged changed only when the new name differs from the
	      	            // current one.
	      	            constraint.setName((String)value);
		                constraint.setChangedItself(true);
	                }
	            }
	            break;
	             
	        case 1:
	            // Type and condition edits have no same-value check, so reselecting the current
	            // value still marks the row changed.
	            constraint.setType((Lookup)value);
	            constraint.setChangedItself(true);
	            break;
	            
	        case 2: // constraint condition
	            constraint.setConstraintCondition(value.toString()); 
	            constraint.setChangedItself(true); 
	            break;
	            
	        case 3:
	            boolean cbValue = ((Boolean)value).booleanValue(); // the CheckBox's value
	            // The new value is stored first; for a disable, the XML-translation check below
	            // may set it back to enabled.
	            constraint.setEnabled(cbValue);
	         	if(!cbValue) {
		           	//A key used in an XML translation must stay enabled
		          	long constraintId = constraint.getId();
		           	// Check if constraint is associated with XA_REF_COLUMNS
		           	try {
			           	// The lookup answers true when its query fails, so a database error also
			           	// keeps the constraint enabled.
			           	boolean result = isConstraintAssociatedWithXMLTranslation(constraintId);
			           	if(result) {
			               	JOptionPane.showMessageDialog(null, "The selected constraint can't be disabled as it is used in XML translation", "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
				           	constraint.setEnabled(true);
				        } else {
			            	constraint.setEnabled(false);
				        }
			        } catch(Exception e) {
					     // If anything here throws, the trace is printed and the constraint keeps
					     // the disabled value set above.
					     e.printStackTrace();
			        }
		        }
	        	// Every checkbox edit flags the row, including one that was reverted to enabled.
	        	constraint.setChangedItself(true);	
		    default:  	
	    }
	}
	
	public void deleteRow(int[] rowInt) {
	
	    // Walks the indices from last to first; with ascending indices, removing one row never
	    // shifts the rows still to be handled.
	    for (int i = rowInt.length-1; i >= 0; i--) {
	        Constraint constraint = (Constraint)data.get(rowInt[i]);
	        
	        // An enabled constraint is never deleted; it must be unticked first.
	        if (constraint.isEnabled()){ //A enabled constraint can't be deleted.
	            JOptionPane.showMessageDialog(null, "Constraint is in use and can not be deleted. \n Disable Constraint and try again", "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
	       } else {
		        // if it is used in an XML translation, it can't be deleted
		        long constraintId = constraint.getId();
		        try {
			        boolean result = isConstraintAssociatedWithXMLTranslation(constraintId);
			        if(result) {
	            		JOptionPane.showMessageDialog(null, "The selected constraint can't be deleted as it is used in XML translation", "Informatica Enterprise Data Manager",     JOptionPane.ERROR_MESSAGE);
	            		// A deletion blocked by an XML translation still flags the row changed.
	            		constraint.setChangedItself(true);
	            	} else {
	            		boolean deleteCons = true;
	            		
	            		// if it is a referenced constraint, it can't be deleted.
	            		if(constraint.getType().getLookupCode().equals("P")) {
	           				// Only primary keys (lookup code P) are checked for referencing
	           				// constraints. For example, names FK_A and FK_B build the string
	           				// "FK_A,FK_B,", and the trailing comma is then cut.
	           				List<String> refConstraints = isConstraintUsedInRefKey(constraintId);
							if(refConstraints != null && refConstraints.size() > 0) {
								String constraintList = "";
								for(String constraintName : refConstraints) {
									constraintList = constraintList + constraintName + ",";
								}
								constraintList = constraintList.substring(0, constraintList.lastIndexOf(","));
	            				JOptionPane.showMessageDialog(null, "The selected constraint can't be deleted as it is referenced by the following constraints::::" + 	
																							constraintList, "Informatica Enterprise Data Manager",     JOptionPane.ERROR_MESSAGE);
	            				deleteCons = false;
							}	
	            		}
	            		
	            		if(deleteCons) {
			        		deleteFromParent(rowInt[i]);
			        		view.clearColumnModels();
		            	}
		            }
		       } catch(Exception e) {
				    e.printStackTrace();
				    // A failed check reports its message and leaves that constraint in place, and
				    // the loop moves on to the next index.
				    JOptionPane.showMessageDialog(null, "The selected constraint could not be checked or deleted: " + e.getMessage(), "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
		        }
	        }
	    }
	    // Runs once after all indices, whether or not any row was removed, and then repaints every
	    // row.
	    startOrder();
	    fireTableDataChanged();
	   	
	}
	
	protected void deleteFromParent(int objIndex) {
	      // The rows may be a Find result, a copy of the table's list: the row's own constraint goes.
	      Constraint constraint = (Constraint)data.get(objIndex);
	      ((Table)parentObject).removeConstraint(constraint);
	      data.remove(constraint);
	}
	
	public void checkValues() throws EmptyMandatoryFieldException {
	    // nothing to do here
	}
	
	/**
	 * Counts XA_REF_COLUMNS rows whose META_CONSTRAINT_ID equals the id; any count above zero
	 * means the constraint is in use. A failure inside the query is printed and answered with
	 * true. Only the close calls in finally can still throw.
	 */
	private boolean isConstraintAssociatedWithXMLTranslation(Long constraintId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Boolean result = false;
		try {
			Connection con = DatabaseConnection.getAmHomeConn().getConnection();
			String sql = "select count(*) from XA_REF_COLUMNS where META_CONSTRAINT_ID = " + constraintId;

			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();

			// count(*) yields one row, so the final false is reached only when the driver returns
			// no row.
			if(rs.next()) {
				int count = rs.getInt(1);
				if(count > 0 )
					return true;
				else
					return false;
			}
			return false;
		}
		catch(Exception e) {
			System.out.println(e);
			return true;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}

	}
	
	/**
	 * Returns the names of constraints whose R_META_CONSTRAINT_ID points at this one. On error it
	 * prints and rethrows the exception.
	 */
	private List<String> isConstraintUsedInRefKey(long constraintId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> refTables = new ArrayList<String>();
		try {
			Connection con = DatabaseConnection.getAmHomeConn().getConnection();
			String sql = "SELECT META_CONSTRAINT_NAME FROM AM_META_CONSTRAINTS WHERE R_META_CONSTRAINT_ID = " + constraintId;

			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();

			// Each referencing constraint adds its name. With none, the list is empty, and
			// deleteRow treats that as free to delete.
			while(rs.next()) {
				refTables.add(rs.getString(1));
			}
		}
		catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
		return refTables;

	}
}
