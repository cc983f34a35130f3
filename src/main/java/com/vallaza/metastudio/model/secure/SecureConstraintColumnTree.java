/*
 * Computes, for a column of a secured entity, every column that references it through a
 * constraint, directly or through further references. Each result is tagged with where its
 * constraint lies relative to the entity's diagram tables. getCascadeColumns queries the inner
 * DbConstraint4Cascade for constraint and position rows, resolves each row to a column and
 * recurses on the resolved columns. isRoot reports whether a column belongs to any referential
 * constraint of its own table. Both memoize per column in instance maps, and a cascade list is
 * cached before its recursion starts.
 */
package com.vallaza.metastudio.model.secure;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudioVersion;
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

public class SecureConstraintColumnTree {
	
	/**
	 * Placement of a constraint relative to the entity's diagram tables, chosen in
	 * getCascadeColumns: both of its tables are among them, exactly one is, or neither is.
	 */
	public enum ConstraintState {
		IN_ENTITY,
		ON_BOUNDARY,
		OUT_OF_BOUNDARY;
	}
	
	/**
	 * Held per tree so that its prepared statement can be reused across every column looked up.
	 */
	private DbConstraint4Cascade dbConstraint4Cascade = new DbConstraint4Cascade();
	public static boolean entityIsBoundary = false;

	SecureEntity entity;
	
	/**
	 * Cascade results keyed by column; an entry is stored before recursing into child columns and
	 * stored again at the end.
	 */
	Map<Column, ArrayList<ColumnConstraint>> cascadeMap = new HashMap<Column, ArrayList<ColumnConstraint>>();
	
	/**
	 * isRoot answers keyed by column, including the root answer given after a loading failure.
	 */
	Map<Column, Boolean> colIsRootMap = new HashMap<Column, Boolean>(); 
	
	public SecureConstraintColumnTree(SecureEntity entity){
		this.entity = entity;
	}
	
	/**
	 * Returns false once the column's name matches a column of any referential constraint on its
	 * parent table, and true otherwise. A loading failure is logged, and the column then counts as
	 * root, cached like any other answer.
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
						tableConstraint.loadDependents();
						for(ConstraintColumn concol: tableConstraint.getColumns()){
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
	 * Returns the direct pairs for the column, followed by each resolved child column's list in
	 * order. A cache hit returns the stored list itself, while a miss returns a copy of what was
	 * stored.
	 */
	public ArrayList<ColumnConstraint> getCascadeColumns(Column column) {

		ArrayList<ColumnConstraint> cascades = null;

		if ((cascades = cascadeMap.get(column)) != null) {
			return cascades;
		} else {
			cascades = new ArrayList<ColumnConstraint>();
			try {
				Table table = column.getParentTable();
				ProductFamilyVersion pfv = table.getParentSchema().getParentProductFamilyVersion();
				// The rows are not limited to pfv or to enabled constraints; pfv is used only to
				// resolve each constraint's table by name and owner.
				ArrayList<PositionConstraint> constraints = dbConstraint4Cascade
						.getConstraints4Cascade(table.getName(), column.getIdAsInt(), pfv);

				ArrayList<Column> alValidChildColulmns = new ArrayList<Column>();
				
				if (!constraints.isEmpty()) {
					for (PositionConstraint posConst : constraints) {

						Constraint constraint = posConst.getConstraint();

						ConstraintState state = null;

						// A null lookup means the table is not among the entity's diagram tables;
						// for example, a parent table present with a referenced table absent gives
						// ON_BOUNDARY.
						ModelObject moIsParentOutsideBoundary = ModelObject
								.getObjectById(constraint.getParentTable().getIdAsInt(), entity.getDiagramTables());
						ModelObject moIsRefOutsideBoundary = ModelObject.getObjectById(constraint.getRefTable().getIdAsInt(),
								entity.getDiagramTables());

						if (moIsParentOutsideBoundary == null && moIsRefOutsideBoundary == null) {
							state = ConstraintState.OUT_OF_BOUNDARY;
						} else if (moIsParentOutsideBoundary != null && moIsRefOutsideBoundary != null) {
							state = ConstraintState.IN_ENTITY;
						} else {
							state = ConstraintState.ON_BOUNDARY;
						}

						int position = posConst.getPosition();
						constraint.loadDependents();
						// POSITION is 1-based, so position 1 is index 0. An out-of-range position
						// throws into the catch below and stops this column's scan.
						ConstraintColumn concol = constraint.getColumns().get(position - 1);

						if (concol != null && concol.getName() != null) {
							Table concolTable = constraint.getParentTable();
							// Diagram columns are loaded only when the running version has
							// diagrams enabled; otherwise the name lookup uses the table as it is.
							if(MetaStudioVersion.getInstance().isDiagramEnabled()){
								concolTable.loadDependentsForDiagram(entity.getDiagramTables());
							}
							Column col = concolTable.getColumnByName(concol.getName());
							if (col != null) {
								cascades.add(new ColumnConstraint(col, constraint, state));
								alValidChildColulmns.add(col);
							}
						}
					}

				}

				// Because the entry is cached before recursing, a column reached again through a
				// cycle of references finds it and does not query again.
				cascadeMap.put(column, cascades);
				if (!alValidChildColulmns.isEmpty()) {
					for (Column childColumn : alValidChildColulmns) {
						cascades.addAll(getCascadeColumns(childColumn));
					}
				}

			} catch (Exception e) {
				// Failures are logged, not rethrown; the pairs gathered so far are cached and
				// returned.
				e.printStackTrace();
				MetaLogging.error(this.getClass().getName(), "getCascadeColumns","error while fetching constraints", e);
			}
			cascadeMap.put(column, cascades);
			// The copy keeps a caller's changes to the returned list from reaching the cached
			// entry.
			ArrayList<ColumnConstraint> copy = new ArrayList<ColumnConstraint>();
			copy.addAll(cascades);
			return copy;
		}
	}
	
	/**
	 * One result item: a referencing column, the constraint that links it, and that constraint's
	 * boundary state.
	 */
	public class ColumnConstraint {
		Column column;
		Constraint constraint;
		ConstraintState state;
		
		public ColumnConstraint(Column column, Constraint constraint, ConstraintState state){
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
	 * One raw query row: a constraint and the 1-based position of its referencing column.
	 */
	public class PositionConstraint {
		Constraint constraint;
		int position;
		PositionConstraint(Constraint constraint, int position){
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
	 * Loads the constraints whose columns reference a given column, together
	 * with the matching column position.
	 */

	public class DbConstraint4Cascade extends DbConstraint {

		private PreparedStatement selectConstraint4Cascade;

		/**
		 * Builds a Constraint per row, resolving its table in pfv by name and owner. Because the
		 * query does not filter on STATUS, the enabled flag reflects each row, and a null STATUS
		 * throws and is wrapped in MetaException like every other failure. The result set is
		 * closed in every case.
		 */
		public ArrayList<PositionConstraint> getConstraints4Cascade(
				String tableName, long columnId, ProductFamilyVersion pfv)
				throws MetaException {

			ArrayList<PositionConstraint> constraints = new ArrayList<PositionConstraint>();

			Constraint constraint = null;
			ResultSet rs = null;

			try {
				rs = selectConstraints4Cascade(columnId);
				while (rs.next()) {
					String conTableName = rs.getString("META_TABLE_NAME");
					String schema = rs.getString("OWNER");
					Table conTable = pfv.getTableByName(conTableName, schema);

					constraint = new Constraint(
							conTable,
							rs.getLong("META_CONSTRAINT_ID"),
							rs.getString("META_CONSTRAINT_NAME"),
							rs.getString("META_CONSTRAINT_TYPE"),
							rs.getString("STATUS").equalsIgnoreCase("ENABLED") ? true
									: false, rs.getString("R_OWNER"),
							rs.getString("R_TABLE_NAME"),
							rs.getString("R_META_CONSTRAINT_NAME"),
							DbUtil.convertToLong(rs
									.getLong("R_META_CONSTRAINT_ID")));
					int position = rs.getInt("POSITION");
					constraints.add(new PositionConstraint(constraint, position));
				}

			} catch (Exception e) {
				throw new MetaException(e, this.getClass(),
						"Error loading Constraint");
			} finally {
				closeRS(rs);
			}
			return constraints;
		}

		/**
		 * Prepares the statement on first use, or when the inherited isValid check rejects it,
		 * then binds the column id and executes; the caller closes the returned ResultSet.
		 */
		protected ResultSet selectConstraints4Cascade(long columnId)
				throws MetaException {

			ResultSet rs = null;

			try {

				if (!isValid(selectConstraint4Cascade)) {
					// doesn't exist yet, so create it
					String sql = getConstraint4CascadeSQLString();
					selectConstraint4Cascade = getConnection().prepareStatement(sql);
				}
				setConstraint4CascadeStmtParams(columnId,
						selectConstraint4Cascade);
				rs = selectConstraint4Cascade.executeQuery();

			} catch (SQLException e) {
				throw new MetaException(e, this.getClass(),
						"Error loading constraint info <" + columnId + ">");
			}
			return rs;
		}

		/**
		 * A single select: constraints MC owning a column B that references the given column A,
		 * returned with B's position in MC. There is no version or status filter, and A's own
		 * position is not compared with B's.
		 */
		private String getConstraint4CascadeSQLString() {

			StringBuilder builder = new StringBuilder();
			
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
			builder.append("   MC.META_CONSTRAINT_ID = B.META_CONSTRAINT_ID AND ");
			builder.append(" \t A.META_CONS_COLUMN_ID = B.R_META_CONS_COLUMN_ID AND ");
			builder.append(" \t A.META_COLUMN_ID = ? ");

			
			return builder.toString();
		}

		private void setConstraint4CascadeStmtParams(long columnId,
				PreparedStatement stmt) throws MetaException {

			try {
				stmt.clearParameters();
				// The only placeholder is the column id.
				stmt.setLong(1, columnId);

			} catch (Exception e) {
				System.out.println(e.getMessage());
				throw new MetaException(e,
						"Error setting params in select stmt for Constraint");
			}
		}
	}
}
