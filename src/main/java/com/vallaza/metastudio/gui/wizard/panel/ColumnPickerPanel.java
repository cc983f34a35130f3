/*
 * Lets a secure-rule wizard pick one column of a table chosen on an earlier page. All data passes
 * through the wizard dialog's client properties. initialize reads the table list under a key that
 * depends on the wizard type and page, loads that table's columns, sorts them and shows them in a
 * single-selection list. In an EditRuleWizard it also places the rule's current column in the
 * selected list. pageChange writes the chosen columns back under keys that later pages read, walks
 * extra pages back in an AddRuleWizard, and on command 1 closes the dialog and undoes rule
 * changes. initialize needs wizardDlg to be set first by initialize(WizardFrame).
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.tree.secure.SecureTree;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.secure.AddRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.EditRuleWizard;
import com.vallaza.metastudio.gui.wizard.secure.SecureManualCascadesWizard;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleSet;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * ColumnPickerPanel for selecting columns.
 */
public class ColumnPickerPanel extends ObjectPickerPanel {
    private static final long serialVersionUID = 1L;
    public static final String RESULT_LIST_PROPERTY_NAME = "ColumnPickerPanel_SelectedList";
    /**
     * Key that pageChange writes the current page number under after command 4 in an
     * AddRuleWizard. It is separate from the PAGE_NUM key, which is written on every call.
     */
    public static final String PAGE_NO = "PAGE_NO";


    /**
     * Read in initialize: the column list is filled only while this frame's current tree is a
     * SecureTree.
     */
    MetaMainFrame mainFrame;

    // set after jumping back over extra pages, so the next BACK is passed through
    boolean skipFirst = false;

    /**
     * Панель выбора колонок.<br/>
     * @param wizardMgr
     * @param lblListName String
     * @param table List
     * @param mainFrame MetaMainFrame 
     */
    public ColumnPickerPanel(IWizardMgr wizardMgr, String lblListName, List<String> table, MetaMainFrame mainFrame) {
    	// The list of table names goes to the inherited picker as its initial content; initialize
    	// replaces it later for secure trees.
    	super(wizardMgr, lblListName, table);
        this.mainFrame = mainFrame;
        
    }

    /**
     * Панель выбора колонок.<br/>
     * @param wizardMgr
     * @param lblListName String
     * @param mainFrame MetaMainFrame 
     */
    public ColumnPickerPanel(IWizardMgr wizardMgr, String lblListName, MetaMainFrame mainFrame) {
        // The cast to Column picks the ObjectPickerPanel constructor overload whose third
        // parameter takes a Column.
        super(wizardMgr, lblListName, (Column)null);
        this.mainFrame = mainFrame;
        
    }

    public void initialize() {

    	List<Column> colsForSelection = null;

        // In the manual cascades wizard, custom button 2 is re-enabled every time the page is
        // initialized.
        if (wizardMgr instanceof SecureManualCascadesWizard) {
            this.wizardDlg.setCustomButtonStatus(2, true);
	    }

        // The page can be initialized again when it is revisited, so the old components are
        // removed before the list is rebuilt.
        this.removeAll();
        MetaLogging.info("Intialize column picker ....." + (this.wizardDlg == null));
       	Table selectedTable = null ;

        if (mainFrame.getCurrentTree() instanceof SecureTree) {
	        if (this.wizardDlg != null) {
	            MetaLogging.info("instanceof SecureTree  ... ");
	            List<Table> selTables = new ArrayList<Table>();
	            if (wizardMgr instanceof AddRuleWizard) {
	               // In an AddRuleWizard, page 8 takes its table from the cascade table list, and
	               // every other page uses the rule's own table list.
	               if (this.wizardDlg.getPageNumber() ==  8) {
	            	   selTables = (List<Table>)this.wizardDlg.getClientProperty("SEC_CASC_TABLE_NAME");
	               } else {
		               selTables = (List<Table>)this.wizardDlg.getClientProperty("SEC_TABLE_NAME");
	               }
	            } else if (wizardMgr instanceof SecureManualCascadesWizard) {
	            	selTables = (List<Table>)this.wizardDlg.getClientProperty("SEC_CASC_TABLE_NAME");
	            } else if (wizardMgr instanceof EditRuleWizard) {
		            selTables = (List<Table>)this.wizardDlg.getClientProperty("SEC_TABLE_NAME");
	            }

	            if (selTables != null && selTables.size() > 0) {
	            	// Only the first table in the list supplies columns. An empty or missing list
	            	// leaves colsForSelection null.
	            	selectedTable = selTables.get(0);
	            	try {
						// If loading dependents fails, the stack trace is printed and the columns
						// already held by the table are still read below.
						selectedTable.loadDependents();
					} catch (MetaException me) {
						me.printStackTrace();
					}
	            	MetaLogging.info("Selected Table from Page 2 : " + selectedTable);
	            	// The columns are copied so that the sort and removal below change only this
	            	// panel's list.
	            	colsForSelection = new ArrayList<Column>(selectedTable.getColumns());
	            }
	        }
           	List<Column> colLst = null;
	        if (wizardMgr instanceof EditRuleWizard) {
	        	SecureRule rule = ((EditRuleWizard)wizardMgr).getRule();
		        // With no columns from the client properties, an EditRuleWizard falls back to the
		        // columns of the rule's own table.
		        if (colsForSelection == null  || colsForSelection.size() == 0) {
		        	colLst = rule.getSecureTable().getMetaTable().getColumns();
		        	colsForSelection = new ArrayList<Column>(colLst);
		        }
		       	// When the table shown is the rule's own table, its current column leaves the
		       	// choices. It is added to the selected list further down instead.
		       	if(selectedTable != null && selectedTable.getIdAsInt() == rule.getSecureTable().getMetaTable().getIdAsInt())
		        	colsForSelection.remove(rule.getColumn());
	        }

	        if (colsForSelection != null) {
	        	// Columns are ordered by their natural ordering before the inherited list is
	        	// replaced.
	        	Collections.sort(colsForSelection);
	        	super.setObjectList(colsForSelection);
	        }
	        super.initialize();
	        // Single selection, together with the source list being disabled after each move,
	        // keeps the pick to one column at a time.
	        this.getLstObjects().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        // Custom button 4 starts disabled and is enabled only once a column is in the selected
        // list.
        this.wizardDlg.setCustomButtonStatus(4, false);
        if (wizardMgr instanceof EditRuleWizard) {
        	SecureRule rule = ((EditRuleWizard)wizardMgr).getRule();
        	// For an EditRuleWizard this expects SEC_TABLE_NAME to hold a non-empty list of
        	// tables.
        	Table selTable = ((List<Table>)this.wizardDlg.getClientProperty("SEC_TABLE_NAME")).get(0);
        	if(selTable.getIdAsInt() == rule.getSecureTable().getMetaTable().getIdAsInt()){
        		// When the table is the rule's own table, its current column is shown as already
        		// chosen. The source list is locked and button 4 is enabled, so the user can go on
        		// without picking again.
        		lstSelected.addElement(rule.getColumn());
        		this.getLstObjects().setEnabled(false);
        		this.getLstObjects().clearSelection();
        		this.wizardDlg.setCustomButtonStatus(4, true);
        	}
        }
        
        // Custom button 8 is always disabled when this page is shown.
        this.wizardDlg.setCustomButtonStatus(8, false);
    }
    /**
     * Этот метод обрабатывает все события WizardFrame.<br/>
     */
    public boolean pageChange(int command, int direction, int curPageNumber, int totalPages) {
    	MetaLogging.info("Column Picker .... ");

    	List selectedColumn ;

       	// The flag is consumed once. The first command 2 after it is set returns true at once,
       	// without recording the page number or changing any property.
       	if(skipFirst == true &&  command == 2){
       		skipFirst = false;
        	return true;
    	}

        this.wizardDlg.putClientProperty("PAGE_NUM", curPageNumber );

    	// In an EditRuleWizard, command 4 publishes the selected columns under SEC_COLUMN_NAME for
    	// later pages.
    	if (((wizardMgr instanceof EditRuleWizard))&&  command == 4) {

    		selectedColumn = this.getSelectedObjects();
            Iterator iterator = selectedColumn.iterator();
            while (iterator.hasNext()) {
            	Object s = iterator.next();
            	MetaLogging.info("Column Picker table ::   " + s.toString());
            }
            this.wizardDlg.putClientProperty("SEC_COLUMN_NAME", selectedColumn);
        }

        if (wizardMgr instanceof AddRuleWizard) {
	        // A missing SEC_THROUGH_SCHEMA property counts the same as FALSE.
	        Boolean throughSchema = (Boolean)this.wizardDlg.getClientProperty("SEC_THROUGH_SCHEMA");
	        if (command == 2) {
	            // если не через схему, то возвращаемся ещё на 2 страницы назад
	            if ((wizardMgr instanceof AddRuleWizard) && (throughSchema == null || throughSchema == Boolean.FALSE)) {
		            this.skipFirst = true;
		            // pageChangeCallback(2) is invoked twice here. skipFirst is set first, so the
		            // next command 2 seen by this page is let through.
		            for (int i = 0; i < 2; i++) {
		               	this.wizardDlg.pageChangeCallback(2);
		            }
	            } 
	            // Command 2 in an AddRuleWizard returns true whether or not the extra pages were
	            // skipped.
	            return true;
	        } else if (command == 4) {

	        	selectedColumn = this.getSelectedObjects();

		        Iterator iterator = selectedColumn.iterator();
		        while (iterator.hasNext()) {
		        	Object s = iterator.next();
		        	MetaLogging.info("Column Picker table ::   " + s.toString());
	                }

		        // The page number decides the key. For example, page 8 stores the list under both
		        // PREVIOUS_CASC_COL and CASC_COL_LIST, while page 3 stores it under
		        // SEC_COLUMN_NAME.
		        if (curPageNumber > 7)  {
		        	this.wizardDlg.putClientProperty("PREVIOUS_CASC_COL", selectedColumn);
		        	this.wizardDlg.putClientProperty("CASC_COL_LIST", selectedColumn);
	            } else {
		            this.wizardDlg.putClientProperty("SEC_COLUMN_NAME", selectedColumn);
	            }
	            this.wizardDlg.putClientProperty("PAGE_NO", curPageNumber );

	        }
    	} 

        if (wizardMgr instanceof SecureManualCascadesWizard) {
        	// In the manual cascades wizard the selection is published only for command 4 on page
        	// 2.
        	if ( command == 4 && curPageNumber == 2) {
        		
        		selectedColumn = this.getSelectedObjects();
        		
        		for(Object s:selectedColumn){
        			System.out.println("column class: "+s.getClass());
        				MetaLogging.info("Column Picker table ::   " + s.toString());
        			}

        			this.wizardDlg.putClientProperty("CASC_COL_LIST", selectedColumn);

        			}
        }

        // Command 1 closes the dialog first, then reverts the rule. Any exception is logged and
        // printed, and the method still returns true.
        if (command == 1) {
                try {
                    this.wizardDlg.dispose();

                    if (wizardMgr instanceof AddRuleWizard){
                         // For a new rule, the rule is removed from its rule set and the set is
                         // saved.
                         SecureRule rule = ((AddRuleWizard)wizardMgr).getRule();
                         if (rule != null) {
                             SecureRuleSet parent = rule.getSecureRuleSet();
                             parent.removeRule(rule);
                             parent.save2Db();
                             }

                    } else if (wizardMgr instanceof EditRuleWizard){
                        SecureRule rule = ((EditRuleWizard)wizardMgr).getRule();

                        // For an edited rule, the mask parameter values are cleared and then
                        // rebuilt from the rule's duplicate list.
                        rule.removeAllMaskParamValues();

                        ArrayList<SecureMaskParamValue> vals = rule.getDupParamValues();
                        ArrayList<SecureMaskParamValue> dupvals = null ;
                        if(vals != null && vals.size() != 0){
                                dupvals = new ArrayList<SecureMaskParamValue>();

                            // Each duplicate gives a new SecureMaskParamValue for the rule with
                            // the same order and value, and is removed from the duplicate list as
                            // it is read.
                            for (Iterator<SecureMaskParamValue> itvals = vals.iterator(); itvals.hasNext();) {
                                SecureMaskParamValue val = itvals.next();
                                SecureMaskParamValue cval = new SecureMaskParamValue(rule, val.getOrder());
                                cval.setValue(val.getValue());
                                itvals.remove();
                            }

                        }else {
                                // With no duplicates stored, the method returns false after
                                // closing the dialog, without resetting or saving the rule.
                                return false;
                        }
                        // The duplicate list is replaced with an empty one before the rule is
                        // saved.
                        rule.setDupParamValues(new ArrayList<SecureMaskParamValue>());
                        rule.save2Db();
                    }

                } catch (Exception e) {
                    MetaLogging.info("Column Picker cancel failed ::   " + e);
                    e.printStackTrace();
                }
               return true;
        }

        // Every other command, and every command not handled above, is allowed.
        return true;
    }


    /**
     *
     * @param isNull boolean
     */
    protected void setButtonStates(boolean isNull) {
        // ничего не выполняется
    }

    protected void moveDownAction() {
        // When the source list is not a data list, the moved elements are also taken out of the
        // data list.
        if (lstObjects.isDataList() == false) {
            this.delFromDataList(lstObjects.getElements(lstObjects.getSelectedIndices()));
        }

        // A restrict length of 0 means no limit. For example, a limit of 1 with one column already
        // selected skips the move.
        int restrictSize = this.lstSelected.getListModel().getRestrictLength();
        int selectedObjectsSize = this.lstSelected.getListModel().getSize();

        if (restrictSize == 0 || (restrictSize > 0 && selectedObjectsSize < restrictSize)) {
            this.moveAction(lstObjects, lstSelected);

            this.btnDown.setEnabled(false);

        } else {
            this.btnDown.setEnabled(false);
        }
        // After a move attempt the source list is locked and custom button 4 is enabled, so only
        // one column can be picked per round.
        lstObjects.setEnabled(false);        
        wizardDlg.setCustomButtonStatus(4, true);
    }
    
    
    protected void moveUpAction() {
        if (lstObjects.isDataList() == false) {
            // This mirrors moveDownAction: when the source list is not a data list, the elements
            // going back are added to the data list.
            this.addToDataList(lstSelected.getElements(lstSelected.getSelectedIndices()));
        }

        this.moveAction(lstSelected, lstObjects);

        this.btnUp.setEnabled(false);
        // Unlocking the source list and disabling button 4 forces a new column to be picked before
        // going on.
        lstObjects.setEnabled(true);
        this.wizardDlg.setCustomButtonStatus(4, false);
    }

}
