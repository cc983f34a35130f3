/*
 * Backs the detail view's grid of table aliases for one partition entity: each row is a
 * PartitionEntityTable from the inherited data list, shown in six columns (table, alias, row-count
 * flag, hint, insert/update hint, index marker). Edits write straight into the row object and mark
 * it changed. A row may only switch its table to one that another alias of the same entity already
 * uses. Deleting a row first asks EntityObjectsSQL whether the alias is a driving table or a
 * constraint leaf. A successful delete reloads the partition tree and refetches the entity's
 * constraints through getAllEntityConstriants, so the constraints grid of the same detail view
 * follows the database. checkValues requires a table and a non-blank, unique alias on every row
 * before saving.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityDetailView;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityConstraint;
import com.vallaza.metastudio.model.partition.PartitionEntityTable;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

/**
 * TableModel implementation for the entity tables of a partition entity in the DetailView.
 *
 */
public class PartitionEntityTablesModel extends MetaTableModel {

	/**
	 * The owning entity, also passed to the superclass as parent; deleteFromParent and
	 * getAllEntityConstriants read and change it directly.
	 */
	private PartitionEntity entity = null;
	public PartitionEntityTablesModel(PartitionEntityDetailView entityDetailView, PartitionEntity entity, List data,
			String columnNames[], int nonEditableColumns[],int [] unblockedColumns) {
		super(entity, data, columnNames, nonEditableColumns,unblockedColumns);
		this.entityDetailView = entityDetailView;
		this.entity = entity;
	}

	/**
     * @see MetaTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int c) {
    	// Column 2 is the row-count flag and reports Boolean so the JTable renders and edits it as
    	// a check box; every other column is text.
    	switch (c) {
    	case 2:
    		return Boolean.class;
		default:
			return String.class;
    	}
    }

    /**
     * @see MetaTableModel#getValueAt(int,int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        PartitionEntityTable entry = (PartitionEntityTable) data.get(rowIndex);

        switch (columnIndex) {
        case 0:
            //Table
            return (entry.getMetaTable() != null ? entry.getMetaTable().getName() : null);
        case 1:
        	//Alias
        	if(entry.getTableAlias() == null){
        		// Reading the alias cell has a side effect: a missing alias is stored as the meta
        		// table's toString text, or as an empty string when no table is set, before the
        		// alias is returned.
        		entry.setTableAlias(entry.getMetaTable() == null ? "" : entry.getMetaTable().toString());
        	}
        	return (entry.getTableAlias() != null ? entry.getTableAlias() : entry.getMetaTable());
        case 2:
        	//Use row count for space allocation
           	return entry.getUseRowCountForSpaceAllocation();
        case 3:
            //Hint
        	return entry.getHintText();
		case 4:
			//Insert/update hint
			return entry.getInsertUpdateHintText();
		case 5:
			// Shows "Yes" only when the entity table has at least one index entry; a null or empty
			// index list gives an empty cell.
			return entry.getEntityTableIndexList () != null && entry.getEntityTableIndexList().size()>0 ?"Yes" : "";
        default:
            return null;
        }
    }

    /**
     * @see MetaTableModel#getOrderColumnIndex()
     */
    @Override
    public int getOrderColumnIndex() {
        return -1;
    }

    /**
     * @see MetaTableModel#setValueAt(Object,int,int)
     */
    public void setValueAt(Object value, int row, int col) {
        PartitionEntityTable entry = (PartitionEntityTable) data.get(row);
        // Any edit through this grid clears the parent entity's from-partition-tree flag before
        // the per-column handling; the null test covers only this line.
        if(entry!= null)
        	 entry.getParentPartitionEntity().setFromPartitionTree(false);
        switch (col) {
        case 0:
            // Picking the name already shown returns at once, so no change flag is set and no
            // update event fires.
            if (entry.getMetaTable() != null && MetaUtil.equals(entry.getMetaTable().getName(), (String) value)) {
                return;
			}
			// Counts how many aliases of the entity point at each meta table id. Example: aliases
			// A1 and A2 on table 7 and B1 on table 9 give {7=2, 9=1}. A row with no meta table
			// sets newTableAdded instead of being counted.
			Map<Integer, Integer> lstOfMetaTblIds = new HashMap<Integer, Integer>();
			long metaTblIdOfSelectedTbl = 0;
			boolean newTableAdded = false;
			int count = 0;
			//Check if the meta table is added one more time.
			for (PartitionEntityTable tbl : entry.getParentPartitionEntity().getEntityTables()) {
				if (tbl.getMetaTable() != null) {
					if (null != lstOfMetaTblIds.get((int)tbl.getMetaTable().getIdAsInt())) {
						count = lstOfMetaTblIds.get((int)tbl.getMetaTable().getIdAsInt());
					} else {
						count = 0;
					}
					lstOfMetaTblIds.put( (int)tbl.getMetaTable().getIdAsInt(), count + 1);
					if (tbl.getEntityTableName().equals((String) value)) {
						metaTblIdOfSelectedTbl = tbl.getMetaTable().getIdAsInt();
					}
				} else {
					newTableAdded = true;
				}
			}

			// The current table may be switched only if another alias also uses it, or if some row
			// still has no table. With {7=2, 9=1} and no empty row, a change on the table-9 row is
			// refused here; the break still reaches the cell-updated event.
			if (!newTableAdded && lstOfMetaTblIds.get((int) entry.getMetaTable().getIdAsInt()) == 1) {
				JOptionPane.showMessageDialog(null, "Since this table has only one alias, modification in table name is not allowed",
						"Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE);
				break;
			}
			// The edited row copies the meta table and name of every row whose entity-table name
			// equals the chosen value, so it takes on an existing alias's table; when several rows
			// match, the last one wins.
			for (PartitionEntityTable tbl : entry.getParentPartitionEntity().getEntityTables()) {
				if (tbl.getEntityTableName().equals((String) value)) {
					entry.setTable(tbl.getMetaTable());
					entry.setName((String) value);
					entry.setEntityTableName((String) value);
				}
			}
			entry.setChangedItself(true);
            break;
        case 1:
        	System.out.println("table Alias:" );
        	// An unchanged alias returns early, without marking the row changed or firing an
        	// update.
        	if (MetaUtil.equals(entry.getTableAlias(), value)) {
                return;
            }
        	String tableAlias = (String) (value != null ? value : entry.getMetaTable().getName());
            // The value is stored as given, null included; getValueAt refills a null alias from
            // the meta table on the next read.
            entry.setTableAlias((String) value);
        	System.out.println("table Alias:" + entry.getTableAlias() );
        	 entry.setChangedItself(true);
            break;
        case 2:
        	// Relies on getColumnClass reporting Boolean for this column, so the check-box editor
        	// hands back a Boolean.
        	entry.setUseRowCountForSpaceAllocation((Boolean) value);
        	entry.setChangedItself(true);
            break;
        case 3:
            entry.setHintText((String) value);
            entry.setChangedItself(true);
            break;
        case 4:
			entry.setInsertUpdateHintText((String) value);
			entry.setChangedItself(true);
			break;
        default:
            break;
        }
        // Fires for every column that did not return early, including a refused table change and
        // column 5, which has no setter branch.
        fireTableCellUpdated(row, col);
    }

    /**
     * @see MetaTableModel#deleteFromParent(int)
     */
    @Override
    protected void deleteFromParent(int objIndex) {
    	boolean aliasIsDrivingTable = false;
		boolean aliasIsLeaf = false;
		long entityId = entity.getId();
		String tableAlias = "";
		PartitionEntityTable currentAliasObj = null;

		// The alias is quoted before the SQL helpers see it, e.g. SALES becomes 'SALES' and S.T
		// becomes "S"."T"; a null alias stays null.
		currentAliasObj = entity.getEntityTables().get(objIndex);
		if (null != currentAliasObj)
			tableAlias = surroundWithQuotes(currentAliasObj.getTableAlias());
		System.out.println("Alias NAME:" + tableAlias);
		aliasIsDrivingTable = EntityObjectsSQL.WhetherAliasIsDrivingTbl(entityId, tableAlias);

		// A non-zero entity table id from the leaf lookup marks the alias as a leaf; zero is read
		// as not a leaf.
		long leafEntityTblId = EntityObjectsSQL.getEntityTblIdForLeaf(entityId, tableAlias);
		if (leafEntityTblId != 0)
			aliasIsLeaf = true;
		else
			aliasIsLeaf = false;

		System.out.println("Alias is leaf:" + leafEntityTblId + " " + aliasIsLeaf);

		// Outcomes in order: a driving-table alias is refused; a non-null alias that is not a leaf
		// is refused as a constraint parent; a leaf alias is deleted together with its
		// constraints. A null alias that is neither driving nor leaf is only removed from the
		// entity, with no database call.
		if (aliasIsDrivingTable) {
			JOptionPane.showMessageDialog(null, "Driving table exists for this alias.", "Alert!",
					JOptionPane.ERROR_MESSAGE);
		} else if (null != tableAlias && !aliasIsDrivingTable && !aliasIsLeaf) {
			JOptionPane.showMessageDialog(null, "This alias is a parent in a constraint.", "Alert!",
					JOptionPane.ERROR_MESSAGE);
		} else if (!aliasIsDrivingTable && aliasIsLeaf) {
			// Foreign-key constraints of the alias are deleted in the database before the row
			// leaves the entity. The partition tree is then reloaded and an activate event fired
			// for the entity.
			EntityObjectsSQL.deleteFKConstraintsForAlias(entityId, tableAlias);
			entity.removeEntityTable(objIndex);
			PartitionTree tree = MetaMainFrame.getRootFrame().getPartitionTree();
			DefaultTreeModel model = ((DefaultTreeModel) tree.getModel());
			model.reload();
			EventManager.fireEvent(new ModelChangeEvent(entity, ModelChangeEvent.TYPE_ACTIVATE));
			// The constraints grid's list is cleared and refilled in place from a fresh database
			// read, after which its model and table are told to refresh.
			List<PartitionEntityConstraint> entConstList = getEntityDetailView().getEntityConstraintsModel().getData();
			List<PartitionEntityConstraint> reloadedConstList = new ArrayList<PartitionEntityConstraint>(getAllEntityConstriants(entityId));
			entConstList.clear();
			entConstList.addAll(reloadedConstList);
			getEntityDetailView().getEntityConstraintsModel().fireTableDataChanged();
			getEntityDetailView().getTblEntityConstraints().revalidate();
			entity.setChangedItself(true);
		} else if (null == tableAlias) {
			entity.removeEntityTable(objIndex);
		}

    }
    /**
     * @see MetaTableModel#checkValues()
     */
    @Override
    public void checkValues() throws EmptyMandatoryFieldException {
    	// Aliases are compared after trimming, so "A" and "A " count as duplicates. The
    	// missing-table check comes first for each row, and the first failing row ends the check
    	// with an exception.
    	Set<String> tableAliasNamesSet = new HashSet<String>();
    	for (int i = 0; i < data.size(); i++) {

            PartitionEntityTable entry = (PartitionEntityTable) data.get(i);

            if (entry.getMetaTable() == null) {
                throw new EmptyMandatoryFieldException("", " Table cannot be empty");
            }
            if (entry.getTableAlias() == null || entry.getTableAlias().trim().equals("")) {
                throw new EmptyMandatoryFieldException("", "\"Table Alias Name\" cannot be empty");
            }
            if (!tableAliasNamesSet.add(entry.getTableAlias().trim()))
            	throw new EmptyMandatoryFieldException("", "\"Table Alias Name\" should be unique");
        }
    }

	@Override
	public boolean isCellEditable(int row, int col) {

		return super.isCellEditable(row, col);
	}



		/**
		 * View whose constraints grid deleteFromParent refreshes; set by the constructor and
		 * replaceable through the setter.
		 */
		private PartitionEntityDetailView entityDetailView;
		private static final long serialVersionUID = 1l;

		public PartitionEntityDetailView getEntityDetailView() {
			return entityDetailView;
		}



		public void setEntityDetailView(PartitionEntityDetailView entityDetailView) {
			this.entityDetailView = entityDetailView;
		}



	/**
	 * Runs the query from getSelectStmtSQLString with the entity id bound to its only parameter
	 * and builds one PartitionEntityConstraint per result row. Any exception is printed, and the
	 * rows read so far are returned, so a failure yields a partial or empty list rather than an
	 * error.
	 */
	public List<PartitionEntityConstraint> getAllEntityConstriants (long entityId){

			List<PartitionEntityConstraint> entityConstList = new ArrayList<PartitionEntityConstraint>();

			String sql = getSelectStmtSQLString();
			PreparedStatement stmt = null;
			ResultSet rs = null;

			try {

				Connection con = DatabaseConnection.getAmHomeConn().getConnection();
			    stmt = con.prepareStatement(sql);
                stmt.setLong(1, entityId);
			    rs = stmt.executeQuery();
			    // The entity's own constraint list is cleared only after the query has executed,
			    // so a failure while preparing or running it leaves that list untouched.
			    entity.getPartitionEntityConstraints().clear();
			    while(rs.next()){
			    	PartitionEntityConstraint entConst = new PartitionEntityConstraint(entity,
			    			rs.getLong("ENTITY_CONS_ID"),
			    			rs.getLong("META_CONSTRAINT_ID"),
			    			rs.getLong("CHILD_ENTITY_TABLE_ID"),
			    		    rs.getLong("PARENT_ENTITY_TABLE_ID"),
			    			rs.getString("META_CONSTRAINT_NAME"),
			    			rs.getString("CHILD_TABLE_ALIAS"),
			    			rs.getString("PARENT_TABLE_ALIAS"),
			    			rs.getString("CHILD_TABLE_NAME"),
			    			rs.getString("PARENT_TABLE_NAME"),
			    			rs.getString("EXPRESSION"));
			    	entityConstList.add(entConst);


			    }
			}catch (Exception e) {
				e.printStackTrace();

			} finally {
				// The result set and the statement are closed in separate try blocks, so a failure
				// closing one still lets the other close.
				try {
					if (rs != null) rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (stmt != null) stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return entityConstList;
		}

		/**
		 * Joins each entity constraint to its meta constraint and to the child and parent entity
		 * tables of the same entity, and each of those tables to its meta table. The column
		 * aliases here match the names read in getAllEntityConstriants.
		 */
		protected String getSelectStmtSQLString() {

			StringBuilder lstrStringBuf = new StringBuilder();

			lstrStringBuf.append(" SELECT XEC.ENTITY_CONS_ID,");
			lstrStringBuf.append(" XEC.ENTITY_ID,");
			lstrStringBuf.append(" XEC.META_CONSTRAINT_ID,");
			lstrStringBuf.append(" XEC.CHILD_ENTITY_TABLE_ID,");
			lstrStringBuf.append(" XEC.PARENT_ENTITY_TABLE_ID,");
			lstrStringBuf.append(" AMC.META_CONSTRAINT_NAME ,");
			lstrStringBuf.append(" XET.META_TABLE_ALIAS CHILD_TABLE_ALIAS,");
			lstrStringBuf.append(" XETA.META_TABLE_ALIAS PARENT_TABLE_ALIAS,");
			lstrStringBuf.append(" AMT.META_TABLE_NAME CHILD_TABLE_NAME,");
			lstrStringBuf.append("  AMTA.META_TABLE_NAME PARENT_TABLE_NAME,XEC.EXPRESSION ");
			lstrStringBuf.append("  FROM AM_META_TABLES AMT,");
			lstrStringBuf.append(" XP_ENTITY_CONSTRAINTS XEC,");
			lstrStringBuf.append(" AM_META_CONSTRAINTS AMC ,");
			lstrStringBuf.append("  XP_ENTITY_TABLES XET ,");
			lstrStringBuf.append("  XP_ENTITY_TABLES XETA,");
			lstrStringBuf.append("  AM_META_TABLES AMTA");
			lstrStringBuf.append(" WHERE XETA.META_TABLE_ID = AMTA.META_TABLE_ID");
			lstrStringBuf.append(" AND XET.META_TABLE_ID = AMT.META_TABLE_ID");
			lstrStringBuf.append(" AND XEC.META_CONSTRAINT_ID = AMC.META_CONSTRAINT_ID");
			lstrStringBuf.append(" AND XEC.ENTITY_ID = ? ");
			lstrStringBuf.append(" AND XEC.ENTITY_ID = XET.ENTITY_ID");
			lstrStringBuf.append(" AND XEC.CHILD_ENTITY_TABLE_ID = XET.ENTITY_TABLE_ID");
			lstrStringBuf.append(" AND XEC.ENTITY_ID = XETA.ENTITY_ID");
			lstrStringBuf.append("  AND XEC.PARENT_ENTITY_TABLE_ID = XETA.ENTITY_TABLE_ID ");


			return lstrStringBuf.toString();
		}

		/**
		 * Null, blank or already quote-terminated strings come back unchanged. A dotted value is
		 * split on dots and each part wrapped in double quotes, e.g. S.T gives "S"."T". A value
		 * with no dot is wrapped in single quotes, e.g. T gives 'T'. Since split drops trailing
		 * empty parts, "A." has one part and becomes 'A.'.
		 */
		public static String surroundWithQuotes(String str) {
			if(null!=str && str.trim().length() > 0) {
				if(!str.endsWith("'")){// Quote is not present
					 StringBuffer result = new StringBuffer();
						String[] input = str.split("\\.");
						if(input.length!=1){
							for (int i = 0; i < input.length; i++) {
								result.append("\""+input[i]+"\"");
								if(i+1<input.length){
									result.append(".");
								}
							}
							return result.toString();
						}else{
					 str = "'"+str+"'";
				}
			}
			}
			return str;
		}
}
