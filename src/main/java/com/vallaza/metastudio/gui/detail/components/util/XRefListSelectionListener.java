/*
 * Keeps a detail view's SQL statement text and parameters table in step with the row selected in
 * an SQL cross-reference list. Each constructor binds either an archive interim view or a
 * partition interim view, and every step of valueChanged picks the matching branch by testing
 * whether the archive view is set. A selected row rebuilds the parameters model from its
 * cross-reference and shows its statement. An empty selection clears the text and disables a
 * parameter button.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.ArcInterimDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionInterimDetailView;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.model.arc.ArcInterimSqlXRef;
import com.vallaza.metastudio.model.partition.PartitionInterimSqlXRef;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class XRefListSelectionListener implements ListSelectionListener {

   /**
    * Indexed directly by the selection model's indices, so it must stay in the same order as the
    * rows shown.
    */
   ArrayList xRefList;
   ArcInterimDetailView detailView;
   PartitionInterimDetailView partitionDetailView;

   public XRefListSelectionListener(ArrayList xRefList, ArcInterimDetailView detailView) {
      this.xRefList = xRefList;
      this.detailView = detailView;
   }

   public XRefListSelectionListener(ArrayList xRefList,
         PartitionInterimDetailView partitionDetailView) {
      this.xRefList = xRefList;
      this.partitionDetailView = partitionDetailView;
   }

   public void valueChanged(ListSelectionEvent e) {
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      // Only the view given to the constructor is set; the other one stays null.
      JTable table = detailView != null ? detailView.getStmtParametersTable() : partitionDetailView.getStmtParametersTable();
      String stmtText = null;
      if (!lsm.isSelectionEmpty()) {
         // With several rows selected, only the lowest index is used.
         int selectedRow = lsm.getMinSelectionIndex();
         Object sqlXRef = xRefList.get(selectedRow);
         // The cast follows the bound view: ArcInterimSqlXRef entries for archive views,
         // PartitionInterimSqlXRef entries for partition views.
         SqlStatement sqlStmt = detailView != null ? ((ArcInterimSqlXRef) sqlXRef).getSqlStmt() : ((PartitionInterimSqlXRef) sqlXRef).getSqlStmt();
         // A cross-reference without a statement leaves stmtText null, and the view is then given
         // null text.
         if (sqlStmt != null) {
            stmtText = sqlStmt.getSqlStatement();
         }
         if (table != null) {
            // Commits an open parameter edit to the old model before that model is replaced.
            if (table.isEditing()) {
               table.getCellEditor().stopCellEditing();
            }
            table.setModel(detailView != null ? detailView.createSqlParamsModel((ArcInterimSqlXRef) sqlXRef) : partitionDetailView.createSqlParamsModel((PartitionInterimSqlXRef) sqlXRef));
         }
         // Button 1 is enabled only when the view is not blocking; otherwise its state stays as it
         // was.
         if (!(detailView != null ? detailView.isBlocking() : partitionDetailView.isBlocking())) {
            (detailView != null ? detailView.getParamBtnRndrer() : partitionDetailView.getParamBtnRndrer()).enDisableBtn(1, true);
         }
      } else {
         (detailView != null ? detailView.getParamBtnRndrer() : partitionDetailView.getParamBtnRndrer()).enDisableBtn(1, false);
      }
      // On an empty selection stmtText is still null here, so this call clears the shown
      // statement.
      if (detailView != null) {
         detailView.setStatementText(stmtText);
      } else {
         partitionDetailView.setStatementText(stmtText);
      }
   }
   
   /**
    * Returns a fixed version string.
    */
   public static String getVersion() throws Exception { 
       return "8"; 
   }
}
