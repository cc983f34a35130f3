/*
 * Copies a product family version into another product family on a background thread, then saves
 * that family. The copy takes in its schemas, tables and applications, and also its subset filter
 * columns and excluded constraints when the subset tree is shown. While it runs, the main frame
 * shows a wait cursor and is disabled, and the progress dialog gets step text for each item
 * copied. A second pass over the copied schemas rewrites constraint and constraint-column ids
 * before anything is saved. Both the success path and the error path end by marking the dialog
 * complete.
 */
package com.vallaza.metastudio.gui.util;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.CloneProgressDialog;
import com.vallaza.metastudio.gui.tree.secure.SecureTree;
import com.vallaza.metastudio.gui.tree.subset.SubsetTree;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Schema;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.subset.SubExcludeConstraints;
import com.vallaza.metastudio.model.subset.SubFilterColumn;

public class ClonePfvThread extends Thread {
	private ProductFamilyVersion pfv;
	private ProductFamily clonePFamily;
	private CloneProgressDialog progressDialog;
	private MetaMainFrame mainFrame;

	/**
	 * The main frame is read from the dialog, so the dialog must not be null.
	 */
	public ClonePfvThread(ProductFamilyVersion pfv, ProductFamily clonePFamily, CloneProgressDialog progressDialog) {
		this.pfv = pfv;
		this.progressDialog = progressDialog;
		mainFrame = progressDialog.getMainFrame();
		this.clonePFamily = clonePFamily;
	}

	@Override
	public void run() {
		try {
			mainFrame.setWaitCursor();
			mainFrame.getStatusBar().setMsg("Product Family Version Cloning in progress...");
			mainFrame.setEnabled(false);
			progressDialog.setStepInfo("Cloning the Product Family Version "+pfv.getName()+"...");
			// The version copy is made under clonePFamily. Later loops read from the source pfv
			// and attach each copy to clonedPfv or clonedSchema.
			ProductFamilyVersion clonedPfv = pfv.clone(clonePFamily);
			
			for (Schema schema : pfv.getSchemas()) {
				progressDialog.setStepInfo("Cloning Schema "+schema.getName()+"...");
				Schema clonedSchema = schema.clone(clonedPfv);
				
				for (Table table : schema.getTables())  {
					progressDialog.setStepInfo("Cloning Table "+table.getName()+"...");
					table.clone(clonedSchema);
					// The dialog advances once per source table and once more after the save, so a
					// version with 12 tables takes 13 steps.
					progressDialog.setNextStep();
				}
			}
			
			// This runs only after every table is copied, so each constraint can be resolved
			// against tables that already exist in the copy. It walks the copied schemas, not the
			// source ones.
			for (Schema schema : clonedPfv.getSchemas()) {
				progressDialog.setStepInfo("Updating Referring Constraints ...");
				
				for (Table table : schema.getTables())  {
					for (Constraint constraint : table.getConstraints()) {
						
						if (constraint.isReferential()) {
							Constraint refConstraint = constraint.getRefConstraint();
							constraint.setRefConstraintId(refConstraint.getId());
							constraint.setChangedItself(true);
						}
						
						for (ConstraintColumn  consColumn : constraint.getColumns()) {
							// The column is found by name in the constraint's own table. If no
							// column has that name, getId throws and the catch below reports the
							// error.
							Column column = constraint.getParentTable().getColumnByName(consColumn.getColumnName());
							consColumn.setColumnId(column.getId());
							
							if (constraint.isReferential() && consColumn.getRefConstColmName() != null) {
								ConstraintColumn refConstraintColumn = constraint.getRefConstraint().getConstraintColumnByName(consColumn.getRefConstColmName());
								// A referenced column that cannot be found leaves the existing id
								// as it was.
								if (refConstraintColumn != null) consColumn.setRefConsColumnId(refConstraintColumn.getId());
							}
							
							
							consColumn.setChangedItself(true);
						}
					}
				}
			}
			
			
			for (Application application : pfv.getApplications()) {
				progressDialog.setStepInfo("Cloning Application "+application.getName()+"...");
				application.clone(clonedPfv);
			}
			
			if (mainFrame.getCurrentTree() instanceof SubsetTree) {
				progressDialog.setStepInfo("Cloning Subset Metadata ...");
				
				// Filter columns and exclude constraints are loaded on the source version before
				// they are read and copied.
				pfv.loadFilterColumns(); pfv.loadExcludeConstraints();
				
				for (SubFilterColumn filterColumn : pfv.getFilterColumns())  filterColumn.clone(clonedPfv);
				for (SubExcludeConstraints constraints : pfv.getSubExcludeConstraints()) constraints.clone(clonedPfv);
				pfv.setClonableDrivingClasses(null);
				
			} else if (mainFrame.getCurrentTree() instanceof SecureTree) {
				progressDialog.setStepInfo("Cloning Secure Metadata ...");
				
			}
			
			
			clonedPfv.setChangedItself(true);
			// Saving the family writes the copied version, which was flagged as changed just
			// above.
			clonePFamily.save2Db();
			progressDialog.setNextStep();
			progressDialog.setComplete();
			
        } catch (Exception me) {
            // The user sees only the exception message, while the full stack trace goes to the
            // log.
            mainFrame.showExceptionMessage("Error Clone Product Family: " + me.getMessage());
            MetaLogging.error(AMException.getStackTrace(me));
            progressDialog.setComplete();
        }

	}

}
