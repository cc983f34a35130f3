/*
 * Builds, for a column of a secured entity, the list of columns in other constraints that cascade
 * from it, and tags each with where its constraint lies relative to the entity's diagram tables.
 * getCascadeColumns asks the inner DbConstraint_LU_ByColID for constraint and position rows from
 * the metadata tables, then resolves each row to a column. It then recurses on every resolved
 * column and appends those results. isRoot separately decides whether a column takes part in any
 * referential constraint of its own table. Both methods memoize per column in maps held by the
 * instance, so one tree object shares its lookups across calls.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.am.DbConstraint;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintColumn;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecureColumnToConstraintTree {
	
	/**
	 * Where a constraint sits relative to the entity's diagram tables, as chosen in
	 * getCascadeColumns: its parent and referenced tables are both among them, exactly one of them
	 * is, or neither is.
	 */
	public enum ConstraintState {
		IN_ENTITY,
		ON_BOUNDARY,
		OUT_OF_BOUNDARY;
	}
	
	/**
	 * One lookup object per tree, so its prepared statement can be created once and reused for
	 * every column queried.
	 */
	private DbConstraint_LU_ByColID dbConstraints_byColId = new DbConstraint_LU_ByColID();
	public static boolean entityIsBoundary = false;

	SecureEntity entity;
	
	/**
	 * Cascade results keyed by column; an entry is written only after the column's whole recursive
	 * expansion has finished.
	 */
	Map<Column, ArrayList<Column_Constraint_Pair>> cascadeMap = new HashMap<Column, ArrayList<Column_Constraint_Pair>>();
	
	/**
	 * isRoot answers keyed by column, so a column's table constraints are scanned at most once per
	 * tree, whether the answer came from a match, no match or a failure.
	 */
	Map<Column, Boolean> colIsRootMap = new HashMap<Column, Boolean>(); 
	
	public SecureColumnToConstraintTree(SecureEntity entity){
		this.entity = entity;
	}
	
	/**
	 * Returns false as soon as the column's name matches a column of any referential constraint on
	 * its parent table, and true otherwise. A failure while loading constraints is logged, and the
	 * column is then treated as root; that answer is cached like any other.
	 */
	public boolean isRoot(Column column) {
		Boolean colIsRoot = null;
		if((colIsRoot = colIsRootMap.get(column)) != null){
			return colIsRoot;
		}else{
			try{
				Table table = column.getParentTable();
				for(Constraint tableConstraint: table.getConstraints()){
					if(tableConstraint.isReferential()){
						// A constraint's columns are only available after its dependents are
						// loaded.
						tableConstraint.loadDependents();
						for(ConstraintColumn concol: tableConstraint.getColumns()){
							// Matching is by name at any position, so the second column of a
							// two-column foreign key also makes the column non-root.
							if(concol.getColumnName()!= null && (concol.getColumnName().equals(column.getName()))) {
								colIsRoot = new Boolean(false);
								colIsRootMap.put(column, colIsRoot);
								return colIsRoot;
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				MetaLogging.error(this.getClass().getName(), "isRoot", "error while loading table constraints", e);
				
			}
		}
		colIsRoot = new Boolean(true);
		colIsRootMap.put(column, colIsRoot);
		return colIsRoot;
	}

	/**
	 * Returns the pairs in depth-first order: first the direct pairs found for this column, then
	 * the full list of each resolved child column in turn. A cache hit returns the stored list
	 * itself, while a freshly computed result is returned as a copy of what was stored.
	 */
	public ArrayList<Column_Constraint_Pair> getCascadeColumns(Column column) {

		ArrayList<Column_Constraint_Pair> cascades = null;

		if ((cascades = cascadeMap.get(column)) != null) {
			return cascades;
		} else {
			cascades = new ArrayList<Column_Constraint_Pair>();
			try {
				Table table = column.getParentTable();
				ProductFamilyVersion pfv = table.getParentSchema().getParentProductFamilyVersion();
				// Each row pairs a constraint with the 1-based position of the matching column
				// inside it.
				ArrayList<SecureColumnToConstraintTree.ColPosition_Constraint_Pair> constraints = dbConstraints_byColId
						.getConstraints_ByColId(table.getName(), column.getIdAsInt(), pfv);

				ArrayList<Column> alValidChildColulmns = new ArrayList<Column>();
				if (!constraints.isEmpty()) {
					for (SecureColumnToConstraintTree.ColPosition_Constraint_Pair colpos_const_pair : constraints) {

						Constraint constraint = colpos_const_pair.getConstraint();

						ConstraintState state = null;

						// A lookup by id among the entity's diagram tables; a null result means
						// that table is outside the entity.
						Table tIsParentOutsideBoundary = ModelObject.getObjectById(
								constraint.getParentTable().getIdAsInt(), entity.getDiagramTables());
						Table tIsRefOutsideBoundary = ModelObject.getObjectById(constraint.getRefTable().getIdAsInt(),
								entity.getDiagramTables());

						// Example: a parent table in the diagram with a referenced table outside
						// it gives ON_BOUNDARY, and both present gives IN_ENTITY.
						if (tIsParentOutsideBoundary == null && tIsRefOutsideBoundary == null) {
							state = ConstraintState.OUT_OF_BOUNDARY;
						} else {
							if (tIsParentOutsideBoundary != null && tIsRefOutsideBoundary != null) {
								state = ConstraintState.IN_ENTITY;
							} else {
								state = ConstraintState.ON_BOUNDARY;
							}
						}

						int position = colpos_const_pair.getPosition();
						constraint.loadDependents();
						// POSITION is 1-based, so position 2 selects index 1. A position beyond
						// the loaded columns throws, which lands in the catch below and ends the
						// scan for this column.
						ConstraintColumn concol = constraint.getColumns().get(position - 1);

						if (concol != null && concol.getName() != null) {
							Table constTable = constraint.getParentTable();
							// The parent table's columns are loaded in the diagram context before
							// the name lookup. A name not found there yields no pair and no
							// recursion.
							constTable.loadDependentsForDiagram(entity.getDiagramTables());
							Column col = constTable.getColumnByName(concol.getName());
							if (col != null) {
								cascades.add(new Column_Constraint_Pair(col, constraint, state));
								alValidChildColulmns.add(col);
							}
						}
					}

				}

				// Child expansions are appended only after every direct pair, and a child that has
				// already been expanded comes straight from the cache.
				if (!alValidChildColulmns.isEmpty()) {
					for (Column childColumn : alValidChildColulmns) {
						cascades.addAll(getCascadeColumns(childColumn));
					}
				}

			} catch (Exception e) {
				// Errors are logged, not rethrown; the pairs collected before the failure are
				// still cached and returned.
				e.printStackTrace();
				MetaLogging.error(this.getClass().getName(), "getCascadeColumns",
						"error while fetching constraints", e);
			}
			cascadeMap.put(column, cascades);
			// The copy keeps a caller's changes to the returned list from altering the cached
			// entry.
			ArrayList<Column_Constraint_Pair> copy = new ArrayList<Column_Constraint_Pair>();
			copy.addAll(cascades);
			return copy;
		}
	}
	
	/**
	 * One result item: a cascaded column, the constraint that links it, and that constraint's
	 * boundary state.
	 */
	public class Column_Constraint_Pair{
		Column column;
		Constraint constraint;
		ConstraintState state;
		
		public Column_Constraint_Pair(Column column, Constraint constraint, ConstraintState state){
			this.column = column;
			this.constraint = constraint;
			this.state = state;
		}

		public Column getColumn() {
			return column;
		}

		public void setColumn(Column column) {
			this.column = column;
		}

		public Constraint getConstraint() {
			return constraint;
		}

		public void setConstraint(Constraint constraint) {
			this.constraint = constraint;
		}

		public ConstraintState getState() {
			return state;
		}

	}
	
	/**
	 * One raw query row: a constraint plus the 1-based position of the matched column within it.
	 */
	public class ColPosition_Constraint_Pair{
		Constraint constraint;
		int position;
		ColPosition_Constraint_Pair(Constraint constraint, int position){
			this.constraint = constraint;
			this.position = position;
		}
		public Constraint getConstraint() {
			return constraint;
		}
		public void setConstraint(Constraint constraint) {
			this.constraint = constraint;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		
	}
	
	/**
	 * Loads the enabled constraints that reference a column or are referenced
	 * by it, together with the matching column position.
	 */

	public class DbConstraint_LU_ByColID extends DbConstraint {

		private PreparedStatement psSelectConstraint_ByColId;

		/**
		 * Runs the lookup for one column within the product family version pfv and builds a
		 * Constraint for each row, resolving the row's table in pfv by name and owner. Any failure
		 * is wrapped in MetaException, and the result set is closed in every case.
		 */
		public ArrayList<ColPosition_Constraint_Pair> getConstraints_ByColId(
				String tableName, long columnId, ProductFamilyVersion pfv) throws MetaException {

			ArrayList<ColPosition_Constraint_Pair> constraints = new ArrayList<ColPosition_Constraint_Pair>();

			Constraint constraint = null;
			ResultSet rs = null;

			try {
				rs = selectConstraints_ByColId(columnId, pfv.getIdAsInt());
				while (rs.next()) {
					String conTableName = rs.getString("META_TABLE_NAME");
					String schema = rs.getString("OWNER");
					Table conTable = pfv.getTableByName(conTableName, schema);

					// The query keeps only rows with STATUS 'ENABLED', so the enabled flag built
					// here comes out true.
					constraint = new Constraint(conTable, rs.getLong("META_CONSTRAINT_ID"),
							rs.getString("META_CONSTRAINT_NAME"), rs.getString("META_CONSTRAINT_TYPE"),
							rs.getString("STATUS").equalsIgnoreCase("ENABLED") ? true : false, rs.getString("R_OWNER"),
							rs.getString("R_TABLE_NAME"), rs.getString("R_META_CONSTRAINT_NAME"),
							DbUtil.convertToLong(rs.getLong("R_META_CONSTRAINT_ID")));
					int position = rs.getInt("POSITION");
					constraints.add(new ColPosition_Constraint_Pair(constraint, position));
				}

			} catch (Exception e) {
				throw new MetaException(e, this.getClass(), "Error loading Constraint");
			} finally {
				closeRS(rs);
			}
			return constraints;
		}

		/**
		 * Prepares the statement on first use, or again when the inherited isValid check rejects
		 * the cached one, then binds the parameters and executes it. The caller reads and closes
		 * the returned ResultSet.
		 */
		protected ResultSet selectConstraints_ByColId(long columnId, long pfvId) throws MetaException {

			ResultSet rs = null;

			try {

				if (!isValid(psSelectConstraint_ByColId)) {
					// doesn't exist yet, so create it
					String sql = getConstraint_By_ColID_SQLString();
					psSelectConstraint_ByColId = getConnection().prepareStatement(sql);
				}
				setConstraint_ByColID_StmtParams(columnId, pfvId, psSelectConstraint_ByColId);
				rs = psSelectConstraint_ByColId.executeQuery();

			} catch (SQLException e) {
				throw new MetaException(e, this.getClass(), "Error loading constraint info <" + columnId + ">");
			}
			return rs;
		}

		/**
		 * Two branches joined by UNION, which also drops rows that appear in both. The first
		 * branch finds enabled constraints whose column B references the given column A at the
		 * same position. The second finds enabled constraints MC that reference the constraint
		 * containing A, and takes MC's column B at A's position. Both branches are limited to one
		 * product family version.
		 */
		private String getConstraint_By_ColID_SQLString() {

			StringBuilder builder = new StringBuilder();
			// constraints where column is reffered from
			builder.append(" SELECT                    ");
			builder.append("   MC.META_TABLE_NAME,     ");
			builder.append("   MC.OWNER,               ");
			builder.append("   MC.META_CONSTRAINT_ID,     ");
			builder.append("   MC.META_CONSTRAINT_NAME,   ");
			builder.append("   MC.META_CONSTRAINT_TYPE,   ");
			builder.append("   MC.STATUS,                 ");
			builder.append("   MC.R_OWNER,                ");
			builder.append("   MC.R_TABLE_NAME,           ");
			builder.append("   MC.R_META_CONSTRAINT_NAME, ");
			builder.append("   MC.R_META_CONSTRAINT_ID,   ");
			builder.append("   B.POSITION                 ");
			builder.append(" FROM                      ");
			builder.append("   AM_META_CONSTRAINTS MC, ");
			builder.append("   AM_META_CONS_COLUMNS A, ");
			builder.append("   AM_META_CONS_COLUMNS B  ");
			builder.append(" WHERE                     ");
			// In each branch the version placeholder comes before the column placeholder, which is
			// the order used by the four bindings in setConstraint_ByColID_StmtParams.
			builder.append("   MC.PRODUCT_FAMILY_VERSION_ID = ? AND ");
			builder.append("   MC.META_CONSTRAINT_ID = B.META_CONSTRAINT_ID AND ");
			builder.append("   A.META_CONS_COLUMN_ID = B.R_META_CONS_COLUMN_ID AND ");
			builder.append("   A.META_COLUMN_ID = ?  AND MC.STATUS= 'ENABLED' AND A.POSITION = B.POSITION");

			builder.append(" UNION ");			
			
			//Constraints where column is parent
			builder.append(" SELECT                       ");
			builder.append("   MC.META_TABLE_NAME,        ");
			builder.append("   MC.OWNER,                  ");
			builder.append("   MC.META_CONSTRAINT_ID,     ");
			builder.append("   MC.META_CONSTRAINT_NAME,   ");
			builder.append("   MC.META_CONSTRAINT_TYPE,   ");
			builder.append("   MC.STATUS,                 ");
			builder.append("   MC.R_OWNER,                ");
			builder.append("   MC.R_TABLE_NAME,           ");
			builder.append("   MC.R_META_CONSTRAINT_NAME, ");
			builder.append("   MC.R_META_CONSTRAINT_ID,   ");
			builder.append("   B.POSITION                 ");
			builder.append(" FROM                         ");
			builder.append("   AM_META_CONS_COLUMNS A,    ");
			builder.append("   AM_META_CONS_COLUMNS B,    ");
			builder.append("   AM_META_CONSTRAINTS MC     ");
			builder.append(" WHERE                        ");
			builder.append("   MC.PRODUCT_FAMILY_VERSION_ID = ? AND ");
			builder.append("   A.META_COLUMN_ID = ? AND   ");
			builder.append("   A.META_CONSTRAINT_ID = MC.R_META_CONSTRAINT_ID AND ");
			builder.append("   MC.META_CONSTRAINT_ID = B.META_CONSTRAINT_ID AND MC.STATUS= 'ENABLED' AND A.POSITION = B.POSITION");

			return builder.toString();
		}

		/**
		 * Binds the version and the column twice, once for each UNION branch; for example, column
		 * 42 in version 7 binds 7, 42, 7, 42.
		 */
		private void setConstraint_ByColID_StmtParams(long columnId, long pfvId, PreparedStatement stmt) throws MetaException {

			try {
				stmt.clearParameters();
				stmt.setLong(1, pfvId);
				stmt.setLong(2, columnId);
				
				stmt.setLong(3, pfvId);
				stmt.setLong(4, columnId);

			} catch (Exception e) {
				System.out.println(e.getMessage());
				throw new MetaException(e, "Error setting params in select stmt for Constraint");
			}
		}
	}


}
