package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ConstraintProduct;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class loads constraint products by constraint
 */
public class DbConstraintProduct extends DbChangeableObject {

	/**
	 * @return Name of the table within the database that will be accessed
	 *         <br>
	 *         This table name should not include the name of the schema
	 */
	@Override
	public String getTableName() {
		return "AM_META_CONSTRAINT_PRODUCTS";
	}

	/**
	 * @return The name of the column which has the sequence which is used as
	 *         the primary key identifier for the table
	 */
	@Override
	protected String getIdentityColumnName() {
		return "META_CONSTRAINT_PRODUCT_ID";
	}

	/**
	 * @return A comma separated list of column names to use in an INSERT
	 *         instruction
	 */
	@Override
	protected String getInsertColumnNames() {
		// NOTE: identity column should not be inserted
		StringBuilder lstrStringBuf = new StringBuilder();

		// The order must match the four placeholders and parameter indices 1 to 4 in
		// setCreateStmtParams. The identity column is left out.
		lstrStringBuf.append(" PRODUCT_ID,                ");
		lstrStringBuf.append(" META_CONSTRAINT_ID,        ");
		lstrStringBuf.append(" PRODUCT_FAMILY_VERSION_ID, ");
		lstrStringBuf.append(" ENTITY_ID                  ");

		return lstrStringBuf.toString();
	}

	/**
	 * @return A comma separated list of values for the INSERT VALUES clause of
	 *         an INSERT instruction
	 */
	@Override
	protected String getInsertValues() {
		// Four placeholders, one for each name in getInsertColumnNames.
		return " ?, ?, ?, ? ";
	}

	/**
	 * @param pConstraintProduct
	 *            This constraint value object should contain the data that
	 *            wants to be inserted into the database
	 * @param pCreatePStmt
	 *            This is the prepared statement that needs to have its values
	 *            set
	 * @throws SQLException
	 *             If there is an error setting the preparedStatement an
	 *             SQLException will be thrown
	 */
	@Override
	protected void setCreateStmtParams(Object pConstraintProduct, PreparedStatement pCreatePStmt) throws SQLException {
		ConstraintProduct lobjCP = (ConstraintProduct) pConstraintProduct;
		PreparedStatement lobjPreparedStmt = pCreatePStmt;

		lobjPreparedStmt.clearParameters();
		lobjPreparedStmt.setLong(1, lobjCP.getProductId());
		lobjPreparedStmt.setLong(2, lobjCP.getParentConstraint().getIdAsInt());
		// The family version comes from the parent constraint's super parent, not from the product
		// itself.
		lobjPreparedStmt.setLong(3, lobjCP.getParentConstraint().getSuperParentProductFamilyVersion().getIdAsInt());
		DbUtil.setLong(lobjPreparedStmt, 4, lobjCP.getEntityId());
	}

	/**
	 * @return The string to be used if the delete instruction is set on for the
	 *         table and the developer wants to clean out some data before doing
	 *         a delete
	 */
	@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_META_CONSTRAINT_PRODUCTS WHERE META_CONSTRAINT_PRODUCT_ID = ?";
	}

	/**
	 * @return A method to return a String instruction to be used when doing an
	 *         UPDATE instruction with the database
	 */
	@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		// The SET order differs from the insert: ENTITY_ID is third and PRODUCT_FAMILY_VERSION_ID
		// is fourth. setUpdateStmtParams binds in this order.
		lstrStringBuf.append(" UPDATE AM_META_CONSTRAINT_PRODUCTS   ");
		lstrStringBuf.append(" SET                                  ");
		lstrStringBuf.append("     PRODUCT_ID = ?,                  ");
		lstrStringBuf.append("     META_CONSTRAINT_ID = ?,          ");
		lstrStringBuf.append("     ENTITY_ID = ?,                   ");
		lstrStringBuf.append("     PRODUCT_FAMILY_VERSION_ID  = ?   ");
		lstrStringBuf.append(" WHERE                                ");
		lstrStringBuf.append("     META_CONSTRAINT_PRODUCT_ID = ?   ");

		return lstrStringBuf.toString();
	}

	/**
	 * @param iobjConstraintProduct
	 *            The value object that has the data to be written to the
	 *            database
	 * @param ipstmtUpdate
	 *            The prepared statement to have the update values set
	 * @throws SQLException
	 *             if there is an error setting the prepStatement
	 */
	@Override
	protected void setUpdateStmtParams(Object iobjConstraintProduct, PreparedStatement ipstmtUpdate)
			throws SQLException {
		ConstraintProduct lobjCP = (ConstraintProduct) iobjConstraintProduct;

		ipstmtUpdate.clearParameters();

		ipstmtUpdate.setLong(1, lobjCP.getProductId());
		// The update takes the constraint id from getParent(), whereas the insert uses
		// getParentConstraint().
		ipstmtUpdate.setLong(2, lobjCP.getParent().getIdAsInt());
		DbUtil.setLong(ipstmtUpdate, 3, lobjCP.getEntityId());
		ipstmtUpdate.setLong(4, lobjCP.getParentConstraint().getSuperParentProductFamilyVersion().getIdAsInt());
		// Parameter 5 fills the WHERE clause after the four SET values.
		ipstmtUpdate.setLong(5, lobjCP.getIdAsInt()); // id for the WHERE clause
	}

	public void load(Constraint parentConstraint) throws MetaException {
		// The product list is replaced before reading, so a reload does not keep earlier entries.
		parentConstraint.setConstraintProducts(new ArrayList<ConstraintProduct>());

		ResultSet lrs = null;
		try {
			lrs = selectObjects(parentConstraint);

			// Only the row id and ENTITY_ID reach the constructor. getLong returns 0 for a NULL
			// ENTITY_ID, so convertToLong receives 0.
			while (lrs.next()) {
				// the constructor attaches the product to the constraint
				new ConstraintProduct(parentConstraint,
						lrs.getLong("META_CONSTRAINT_PRODUCT_ID"), DbUtil.convertToLong(lrs.getLong("ENTITY_ID")));
			}
		} catch (Exception ex) {
			// The message is logged before wrapping, and the result set is closed in finally
			// either way.
			MetaLogging.error(getClass(), "load", ex.getMessage());
			throw new MetaException(ex, "Error while loading Constraint Products");
		} finally {
			closeRS(lrs);
		}
	}

	/**
	 * @return A method to return a String instruction to be used when doing a
	 *         SELECT instruction with the database
	 */
	@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                               ");
		lstrStringBuf.append("   MCP.META_CONSTRAINT_PRODUCT_ID,    ");
		lstrStringBuf.append("   MCP.PRODUCT_ID,                    ");
		lstrStringBuf.append("   MCP.ENTITY_ID,                     ");
		lstrStringBuf.append("   MCP.PRODUCT_FAMILY_VERSION_ID      ");
		lstrStringBuf.append(" FROM                                 ");
		lstrStringBuf.append("   AM_META_CONSTRAINT_PRODUCTS MCP    ");
		lstrStringBuf.append(" WHERE                                ");
		// With no ORDER BY, products come back in whatever order the database returns them.
		lstrStringBuf.append("    MCP.META_CONSTRAINT_ID = ?        ");

		return lstrStringBuf.toString();
	}
}
