/*
 * Backs an editable grid of a partition entity's additional driving tables. Each row is a
 * PartitionAdditionalDrivingTbl with four columns: table name, alias, the Use Interim Processing
 * flag and the primary key constraint name. Cell edits are written straight into the row object.
 * An alias edit resolves entity and meta table ids through EntityObjectsSQL, and turning interim
 * processing on writes generated interim names into both the row and the
 * PartitionEntityDetailView. Deleting a row removes it from the parent entity, fires a
 * ModelChangeEvent, refreshes the view's rule tables and re-reads business and dimension rules
 * from the database.
 */
package com.vallaza.metastudio.gui.detail.components.model.partition;

import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityDetailView;
import com.vallaza.metastudio.model.partition.PartitionAdditionalDrivingTbl;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityBusinessRule;
import com.vallaza.metastudio.model.partition.PartitionEntityDimensions;
import com.vallaza.metastudio.model.partition.PartitionEntityDrivingTblConstraint;
import com.vallaza.metastudio.util.EmptyMandatoryFieldException;
import com.vallaza.metastudio.util.MetaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public class PartitionAddnlDrivingTblModel extends MetaTableModel {

	private static final long serialVersionUID = 1L;

	private Map<String, Long[]> entityMetaIdMap = new HashMap<String, Long[]>();

	private PartitionEntityDetailView entityDetailView;

	private PartitionEntity entity;

	@SuppressWarnings("rawtypes")
	public PartitionAddnlDrivingTblModel(final PartitionEntityDetailView entityDetailView, MetaMainFrame parentFrame,
			PartitionEntity entity, List data, Map<String, Long[]> entityMetaIdMap, String[] columnNames,
			int[] nonEditableColumns) {
		super(entity, data, columnNames, nonEditableColumns);
		this.currentEntity = entity;
		this.parentFrame = parentFrame;
		this.entityMetaIdMap = entityMetaIdMap;
		this.entityDetailView = entityDetailView;
		this.entity = entity;
	}

	private PartitionEntity currentEntity;
	private MetaMainFrame parentFrame;

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	/**
	 * Column 2 yields a Boolean, which isCellEditable unboxes; any index outside 0 to 3 yields
	 * null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		PartitionAdditionalDrivingTbl entry = (PartitionAdditionalDrivingTbl) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return entry.getMetaTableName();
		case 1:
			return entry.getMetaTableAlias();
		case 2:
			return entry.isUseInterimProcessing();
		case 3:
			return entry.getPrimaryKeyConstraintName();
		default:
			return null;
		}
	}

	/**
	 * -1 matches none of the four columns, and startOrder below is empty to match.
	 */
	@Override
	public int getOrderColumnIndex() {
		return -1;
	}

	/**
	 * Each case returns early when the new value equals the current one, so an unchanged cell
	 * neither marks the row changed nor fires an update. A real change ends at the shared tail,
	 * which sets the changed flag and fires fireTableCellUpdated for this cell. Cases 1 and 2
	 * return before that tail when their work throws.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		PartitionAdditionalDrivingTbl entry = (PartitionAdditionalDrivingTbl) data.get(row);
		long entityId = entry.getParent().getIdAsInt();

		switch (col) {
		case 0: // metaTableName
			if (MetaUtil.equals(entry.getMetaTableName(), value)) {
				return;
			} else {
				// A changed value is cast to String and trimmed, so it must be a non-null String
				// here. The name is kept equal to the table name because case 2 passes it to
				// getAllInterimTableName.
				entry.setMetaTableName(((String) value).trim());
				entry.setName(entry.getMetaTableName());
			}
			break;
		case 1: // metaTableAlias
			if (MetaUtil.equals(entry.getMetaTableAlias(), value)) {
				return;
			} else {
				try {
					// A null alias skips the lookup and leaves alias and ids as they were, yet
					// still reaches the shared tail, which marks the row changed and fires the
					// update.
					if (value != null) {
						// Index 0 is the entity table id and index 1 the meta table id. The alias
						// is set only after the lookup succeeds, so if the lookup throws, the
						// entry keeps its previous alias and ids.
						Long[] entityMetaTableIdArr = EntityObjectsSQL.getEntityTableIdMetaTableIdForAlias(entityId,
								value.toString());
						entry.setEntityTableId(entityMetaTableIdArr[0]);
						entry.setMetaTableId(entityMetaTableIdArr[1]);
						entry.setMetaTableAlias(((String) value).trim());
						entry.setChangedItself(true);
					}
				} catch (Exception e) {
					// A failed lookup prints its trace and returns before the shared tail, so no
					// update is fired.
					e.printStackTrace();
					return;
				}
			}

			break;
		case 2: // Use Interim Processing
			// The value is unboxed here, outside the try, so it must be a non-null Boolean. The
			// flag is stored before either branch runs, and the No path below relies on that.
			if (entry.isUseInterimProcessing() == ((Boolean) value).booleanValue()) {
				return;
			} else {
				try {
					entry.setUseInterimProcessing((Boolean) value);
					if ((boolean) (Boolean) value == true)// Create Interim
															// table name here;
					{
						// The names are used by position: 0 is the interim table, 1 the dimension
						// interim table, 2 the business rule interim table and 3 the preview
						// report. Fewer than four names throws into the catch below. The tables'
						// owner is the schema of the meta table id that case 1 set.
						List<String> names = getEntityDetailView()
								.getAllInterimTableName(entry.getName(), entry.getEntityTableId());
						String metaSchemaName = EntityObjectsSQL.getSchemaForMetaTableId(entry.getMetaTableId());

						entry.setInterimTableName(names.get(0));
						entry.setInterimTableOwner(metaSchemaName);

						entry.setDimInterimTableName(names.get(1));
						entry.setDimInterimTableOwner(metaSchemaName);

						entry.setBusinessRuleInterimTableName(names.get(2));
						entry.setBusinessRuleInterimTableOwner(metaSchemaName);

						entry.setInterimPreviewReportName(names.get(3));

						getEntityDetailView().tInterimTableText.setText(names.get(0));
						getEntityDetailView().tDateInterimTableText.setText(names.get(1));
						getEntityDetailView().tBusinessRuleInterimTable.setText(names.get(2));
						getEntityDetailView().tInterimPreviewReportText.setText(names.get(3));
					}

					else if ((boolean) (Boolean) value == false) {
						int n = JOptionPane.showConfirmDialog(null,
								"Are you sure you don't want to use Interim Processing for this Driving table?",
								"Alert!", JOptionPane.YES_NO_OPTION);
						// Yes clears the primary key and resets every interim name and owner
						// to an empty string.
						if (n == JOptionPane.YES_OPTION) {
							// This re-enters with column 3 and null. Because
							// equalsIgnoreCase(null) is false, the primary key name becomes null,
							// no constraint matches, and that call marks the row and fires an
							// update for column 3. The constraint id is left as it was by that
							// call, so it is cleared on the next line.
							setValueAt(null, row, 3); // Where Constraint is
														// PrimaryKey constraint
														// column
							entry.setMetaConstraintId(null);
							entry.setPrimaryKeyConstraintName(null);
							entry.setInterimTableName("");
							entry.setDimInterimTableName("");
							entry.setBusinessRuleInterimTableName("");
							entry.setInterimTableOwner("");
							entry.setDimInterimTableOwner("");
							entry.setBusinessRuleInterimTableOwner("");
							entry.setInterimPreviewReportName("");
						} else {
							// On No, the flag (already stored as false) is turned back on by
							// re-entering with true. That call regenerates the interim names and
							// fires its own update, and this call then reaches the shared tail and
							// fires a second update for the same cell.
							setValueAt(true, row, col);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Setting the opposite of the requested value restores the flag as it was
					// before the edit. The method then returns without firing.
					entry.setUseInterimProcessing(!((Boolean) value).booleanValue());
					return;
				}
			}
			break;
		case 3: // Primary Key Constraint Name
			// The comparison ignores case, so changing only letter case counts as no change. A
			// null current name always lets the edit through.
			if ((entry.getPrimaryKeyConstraintName() != null)
					&& entry.getPrimaryKeyConstraintName().equalsIgnoreCase((String) value)) {
				return;
			} else {
				entry.setPrimaryKeyConstraintName(((String) value));
				// If several constraints match ignoring case, the last one wins. If none match,
				// the row keeps its previous constraint id.
				for (PartitionEntityDrivingTblConstraint constraint : entry.getListPartitionEntityDrivingTblConstraint()) {
					if (constraint.getMetaConstraintName().equalsIgnoreCase((String) value)) {
						entry.setMetaConstraintId(constraint.getMetaConstraintId());
					}
				}
			}
		}

		entry.setChangedItself(true);
		fireTableCellUpdated(row, col);

	}

	/**
	 * All steps run only on Yes; No or a closed dialog changes nothing. The row is removed from
	 * the parent by index, a TYPE_ACTIVATE event is fired for the entity, and the view refreshes
	 * driving table aliases in its business and dimension rule tables before both rule lists are
	 * re-read. Any exception prints only its message, and steps already done stay in effect.
	 */
	@Override
	protected void deleteFromParent(int objIndex) {

		List<PartitionEntityBusinessRule> tableBrData = new ArrayList<PartitionEntityBusinessRule>();
		List<PartitionEntityDimensions> tableDimData = new ArrayList<PartitionEntityDimensions>();
		try {
			int dialogButton = JOptionPane.YES_NO_OPTION;
			int dialogResult = JOptionPane.showConfirmDialog(null,
					"DrivingTable may contain business/dimension rules." + "Would you like to delete ?",
					"Informatica Enterprise Data Manager", dialogButton);
			// TreeSet keeps elements in natural order and drops duplicates, so a rule matched by
			// several driving tables is held once.
			Set<PartitionEntityBusinessRule> remainingBrList = new TreeSet<PartitionEntityBusinessRule>();
			Set<PartitionEntityDimensions> remainingDimList = new TreeSet<PartitionEntityDimensions>();

			if (dialogResult == JOptionPane.YES_OPTION) {
				System.out.println("Yes option");
				((PartitionEntity) parentObject).removePartitionAddtnlDrivingTable(objIndex);
				EventManager.fireEvent(new ModelChangeEvent(entity, ModelChangeEvent.TYPE_ACTIVATE));
				List<PartitionAdditionalDrivingTbl> drivingtblList = ((PartitionEntity) parentObject)
						.getPartitionAdditionalDrivingTbls();
				((PartitionEntity) parentObject).getBusinessRules();
				((PartitionEntity) parentObject).getPartitionEntityDimensions();
				getEntityDetailView().refreshDrivingTableAliasForBR();
				getEntityDetailView().refreshDrivingTableAliasForDR();

				tableBrData = getEntityDetailView().getBusinessRuleTabModel().getData();
				tableDimData = getEntityDetailView().getPartitionEntityDimensions().getData();

				for (PartitionAdditionalDrivingTbl drivingTbl : drivingtblList) {
					for (PartitionEntityBusinessRule businessRule : tableBrData) {
						if (drivingTbl.getEntityTableId() == businessRule.getEntityTableId()) {
							remainingBrList.add(businessRule);
						}
					}
				}

				for (PartitionAdditionalDrivingTbl drivingTbl : drivingtblList) {
					for (PartitionEntityDimensions dimRule : tableDimData) {

						if (drivingTbl.getEntityTableId() == dimRule.getEntityTableId()) {
							remainingDimList.add(dimRule);
						} else {
							remainingDimList.add(dimRule);
						}
					}

				}

				// Each reload also clears the matching list held on the entity itself.
				tableBrData = new ArrayList<>(getAllBusinessRules(entity.getId()));
				tableDimData = new ArrayList<>(getAllDimensionRules(entity.getId()));

				getEntityDetailView().getTblBusinessRules().revalidate();
				getEntityDetailView().getTblEntityDimensions().revalidate();

			} else {
				System.out.println("No Option");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Rows are checked in order, and the first problem throws: an empty table name, then an empty
	 * alias, then a missing primary key when interim processing is on. Whitespace-only names count
	 * as empty. The primary key name is compared with the empty string without trimming.
	 */
	public void checkValues() throws EmptyMandatoryFieldException {
		for (int i = 0; i < data.size(); i++) {
			PartitionAdditionalDrivingTbl entry = (PartitionAdditionalDrivingTbl) data.get(i);

			if (entry.getMetaTableName() == null || entry.getMetaTableName().trim().equals("")) {
				throw new EmptyMandatoryFieldException("The ", " DrivingTableName cannot be empty");
			}
			if (entry.getMetaTableAlias() == null || entry.getMetaTableAlias().trim().equals("")) {
				throw new EmptyMandatoryFieldException("The", " DrivingTableAlias Alias cannot be empty");
			}
			if (entry.isUseInterimProcessing()) {
				if (entry.getPrimaryKeyConstraintName() == null
						|| entry.getPrimaryKeyConstraintName().equalsIgnoreCase("")) {
					throw new EmptyMandatoryFieldException("Error: ",
							"Primary Key is mandatory if Use Interim Processing is checked");
				}
			}
		}
	}

	@Override
	protected void startOrder() {
	}

	public PartitionEntityDetailView getEntityDetailView() {
		return entityDetailView;
	}

	public void setEntityDetailView(PartitionEntityDetailView entityDetailView) {
		this.entityDetailView = entityDetailView;
	}

	/**
	 * The entity id is bound to all three placeholders of the business rule query, and each result
	 * row becomes one rule owned by this model's entity. Try-with-resources closes the statement
	 * and result set, but not the connection. On any exception the trace is printed and the rules
	 * read so far are returned, possibly none.
	 */
	public List<PartitionEntityBusinessRule> getAllBusinessRules(long entityId) {
		List<PartitionEntityBusinessRule> businessRulesList = new ArrayList<>();

		String sql = getSelectStmtSQLStringForBR();

		try {
			Connection con = DatabaseConnection.getAmHomeConn().getConnection();
			try (PreparedStatement stmt = con.prepareStatement(sql)) {
			stmt.setLong(1, entityId);
			stmt.setLong(2, entityId);
			stmt.setLong(3, entityId);
			try (ResultSet rs = stmt.executeQuery()) {
			// The entity's own list is emptied, and rows go only into the returned list, not back
			// onto the entity.
			entity.getBusinessRules().clear();

			while (rs.next()) {
				PartitionEntityBusinessRule br = new PartitionEntityBusinessRule(entity,
						rs.getLong("DRIVING_BUSINESS_RULE_ID"), rs.getString("BUSINESS_RULE_NAME"),
						rs.getString("META_TABLE_ALIAS"), rs.getString("BUSINESS_RULE_CLAUSE"), rs.getInt("SEQUENCE"),
						rs.getLong("ENTITY_TABLE_ID"));

				businessRulesList.add(br);
			}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return businessRulesList;
	}

	/**
	 * Works like getAllBusinessRules, for dimension rules. It clears the entity's dimension list
	 * in the same way.
	 */
	public List<PartitionEntityDimensions> getAllDimensionRules(long entityId) {
		List<PartitionEntityDimensions> dimRulesList = new ArrayList<>();

		String sql = getSelectStmtSQLStringForDR();

		try {
			Connection con = DatabaseConnection.getAmHomeConn().getConnection();
			try (PreparedStatement stmt = con.prepareStatement(sql)) {
			stmt.setLong(1, entityId);
			stmt.setLong(2, entityId);
			stmt.setLong(3, entityId);
			try (ResultSet rs = stmt.executeQuery()) {
			entity.getPartitionEntityDimensions().clear();

			while (rs.next()) {
				PartitionEntityDimensions dr = new PartitionEntityDimensions(entity,
						rs.getLong("DRIVING_DIMENSION_RULE_ID"), rs.getString("META_TABLE_ALIAS"),
						rs.getString("DIMENSION_NAME"), rs.getString("DATA_TYPE"), rs.getString("DIMENSION_PARAMETERS"),
						rs.getInt("SEQUENCE"), rs.getString("DIMENSION_RULE"), rs.getString("DIMENSION_RULE_NAME"),
						rs.getLong("DRIVING_ENTITY_TABLE_ID"));

				dimRulesList.add(dr);
			}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dimRulesList;
	}

	/**
	 * Selects each rule of the entity whose driving entity table points at the entity's main
	 * driving meta table or at one listed in XP_ENTITY_DRIVING_TABLES_EXT. All three placeholders
	 * take the same entity id, and DISTINCT drops repeated join rows.
	 */
	protected String getSelectStmtSQLStringForBR() {
		StringBuilder lstrStringBuf = new StringBuilder();
		lstrStringBuf.append(" SELECT   DISTINCT                         ");
		lstrStringBuf.append("        BR.DRIVING_BUSINESS_RULE_ID,      ");
		lstrStringBuf.append("        BR.BUSINESS_RULE_NAME,    ");
		lstrStringBuf.append("        BR.BUSINESS_RULE_CLAUSE,    ");
		lstrStringBuf.append("        BR.\"SEQUENCE\",             ");
		lstrStringBuf.append("        T.META_TABLE_NAME, ET.META_TABLE_ALIAS ,      ");
		lstrStringBuf.append("        T.META_TABLE_ID,   ET.ENTITY_TABLE_ID,      ");
		lstrStringBuf.append("        ET.ENTITY_ID,       ");
		lstrStringBuf.append("        BR.CREATION_DATE,          ");
		lstrStringBuf.append("        BR.CREATED_BY_AMUID,       ");
		lstrStringBuf.append("        BR.LAST_UPDATE_DATE,       ");
		lstrStringBuf.append("        BR.LAST_UPDATED_BY_AMUID   ");
		lstrStringBuf.append(" FROM                              ");
		lstrStringBuf.append("        XP_ENTITY_BUSINESS_RULES  BR,XP_ENTITY_TABLES ET, AM_META_TABLES T      ");
		lstrStringBuf.append(" WHERE BR.ENTITY_ID = ? AND BR.ENTITY_ID=ET.ENTITY_ID AND ET.META_TABLE_ID = T.META_TABLE_ID AND BR.DRIVING_ENTITY_TABLE_ID = ET.ENTITY_TABLE_ID AND ET.META_TABLE_ID  IN   (SELECT E.DRIVING_META_TABLE_ID FROM XP_ENTITIES E WHERE E.ENTITY_ID= ? UNION SELECT XEDTE.META_TABLE_ID FROM XP_ENTITY_DRIVING_TABLES_EXT XEDTE WHERE ENTITY_ID=?) ");
		return (lstrStringBuf.toString());

	}

	/**
	 * Grouping yields one row per dimension rule, collapsing the dimension's parameter rows into
	 * DIMENSION_PARAMETERS. The first two placeholders feed the driving table subquery, and the
	 * third filters B.ENTITY_ID.
	 */
	protected String getSelectStmtSQLStringForDR() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append("SELECT A.DATA_TYPE,B.DRIVING_DIMENSION_RULE_ID,XET.META_TABLE_ALIAS, "
				+ "A.DIMENSION_ID,A.DIMENSION_NAME, " + "B.DIMENSION_RULE_NAME, B.DRIVING_ENTITY_TABLE_ID, ");
		// For DATE and NUMBER types, the smallest and largest parameter names are joined by a
		// comma: parameters A, B and C give A,C. Any other type gives only A.
		lstrStringBuf.append(" CASE  WHEN A.DATA_TYPE IN ('DATE', 'NUMBER')  ");
		lstrStringBuf.append(
				" THEN  MIN(C.PARAMETER_NAME)||','||MAX(C.PARAMETER_NAME)" + " ELSE  MIN(C.PARAMETER_NAME)  END ");
		lstrStringBuf.append("DIMENSION_PARAMETERS  , B.DIMENSION_RULE, B.\"SEQUENCE\" ");
		lstrStringBuf.append(
				" FROM XP_DIMENSIONS A , XP_ENTITY_DIMENSION_RULES B, XP_DIMENSION_PARAMETERS C,XP_ENTITY_TABLES XET, AM_META_TABLES AMT  "
						+ " WHERE A.DIMENSION_ID = C.DIMENSION_ID AND A.DIMENSION_ID = B.DIMENSION_ID AND  B.ENTITY_ID=XET.ENTITY_ID "
						+ "AND XET.META_TABLE_ID = AMT.META_TABLE_ID "
						+ "AND B.DRIVING_ENTITY_TABLE_ID=XET.ENTITY_TABLE_ID "
						+ "AND XET.META_TABLE_ID  IN  (SELECT E.DRIVING_META_TABLE_ID " + "FROM XP_ENTITIES E "
						+ "WHERE E.ENTITY_ID=? "
						+ "UNION SELECT XEDTE.META_TABLE_ID       "
						+ "FROM XP_ENTITY_DRIVING_TABLES_EXT XEDTE WHERE ENTITY_ID=?)"
						+ "AND B.ENTITY_ID = ? ");
		lstrStringBuf.append(
				"GROUP BY B.\"SEQUENCE\",XET.META_TABLE_ALIAS,B.DRIVING_DIMENSION_RULE_ID,A.DIMENSION_ID,A.DIMENSION_NAME, B.DIMENSION_RULE, A.DATA_TYPE, B.DIMENSION_RULE_NAME , B.DRIVING_ENTITY_TABLE_ID ");

		return (lstrStringBuf.toString());

	}

	/**
	 * Column 3 is locked while the row's interim flag is false; every other cell follows the base
	 * class rule.
	 */
	public boolean isCellEditable(int row, int col) {
		Boolean valueUseInterimProcessing = (Boolean) getValueAt(row, 2);
		if (valueUseInterimProcessing == false && col == 3) {
			return false;
		}
		return super.isCellEditable(row, col);
	}

}
