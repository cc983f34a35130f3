/*
 * Persists a partition entity's business rules in XP_ENTITY_BUSINESS_RULES by supplying
 * table-specific SQL text and parameter binding to the DbChangeableObject base class, which runs
 * the statements. Create, update and delete each pair an SQL string with a matching parameter
 * setter, so the placeholder positions in each pair must stay in step. load resets the entity's
 * rule list and then builds one PartitionEntityBusinessRule per selected row. It reads rows
 * through selectObjects, which uses getSelectStmtSQLString and setSelectStmtParams.
 */
package com.vallaza.metastudio.dbobjects.partition;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.partition.PartitionEntityBusinessRule;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PartitionDbEntityBusinessRule extends DbChangeableObject {

	/**
	 * @return the name of the entity business rules table
	 */
	public String getTableName() {
		// Table that the insert and identity column below refer to.
		return "XP_ENTITY_BUSINESS_RULES";
	}

	/**
	 * Primary key column of a rule; update and delete match rows on it through their last
	 * placeholder.
	 */
	protected String getIdentityColumnName() {		
		return "DRIVING_BUSINESS_RULE_ID";
	}

	
	/**
	 * @return The INSERT list of column names for the INSERT SQL
	 *         statement.
	 */
	
	protected String getInsertColumnNames() {
		
		StringBuilder lstrStringBuf = new StringBuilder();

		System.out.println("INSERTING BUSINESS RULES");
		
		// Create the column list of the SQL insert statement.
		//
		lstrStringBuf.append(" ENTITY_ID,    ");
		lstrStringBuf.append("DRIVING_ENTITY_TABLE_ID,");	
		lstrStringBuf.append(" BUSINESS_RULE_NAME,    ");
		lstrStringBuf.append(" BUSINESS_RULE_CLAUSE,             ");
		lstrStringBuf.append(" SEQUENCE,  ");
		lstrStringBuf.append(" CREATION_DATE,          ");
		lstrStringBuf.append(" CREATED_BY_AMUID,       ");
		lstrStringBuf.append(" LAST_UPDATE_DATE,       ");
		lstrStringBuf.append(" LAST_UPDATED_BY_AMUID   ");

		return lstrStringBuf.toString();
	}
	
	protected String getInsertValues() {
		// Nine columns but seven placeholders: CREATION_DATE and LAST_UPDATE_DATE take the
		// getDateKeyword() text directly, so they are never bound.
		return " ?, ?, ?, ?, ?, "+getDateKeyword()+", ?, "+getDateKeyword()+", ? ";
	}

	/**
	 * Binds the seven placeholders in column order; positions 6 and 7 both get the current user,
	 * for CREATED_BY_AMUID and LAST_UPDATED_BY_AMUID.
	 */
	protected void setCreateStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		PartitionEntityBusinessRule lobjBusinessRule = (PartitionEntityBusinessRule) object;
		
		// Clear previous parameters and set new ones
		// for the business rule.
		//
		stmt.clearParameters();

		// The rule's ENTITY_ID is its parent partition entity's id, so the parent must be set
		// before a rule is inserted or updated.
		stmt.setLong(1, lobjBusinessRule.getParentPartitionEntity()
				.getIdAsInt());
		stmt.setLong(2, lobjBusinessRule.getEntityTableId());
		stmt.setString(3, lobjBusinessRule.getBusinessRuleName());
		stmt.setString(4, lobjBusinessRule.getBusinessRuleClause());
		stmt.setInt(5, lobjBusinessRule.getOrder());
		stmt.setLong(6, Model.getUserId());
		stmt.setLong(7, Model.getUserId());
	}

	/**
	 * The SET order here differs from the insert, with BUSINESS_RULE_NAME before
	 * DRIVING_ENTITY_TABLE_ID, and setUpdateStmtParams follows this order.
	 */
	protected String getUpdateStmtSQLString() {

		StringBuilder lstrStringBuf = new StringBuilder();
		
		System.out.println("UPDATING BUSINESS RULES");

		// Create the SQL UPDATE statement.
		//
		lstrStringBuf.append(" UPDATE XP_ENTITY_BUSINESS_RULES   ");
		lstrStringBuf.append(" SET                             ");
		lstrStringBuf.append("     ENTITY_ID               = ?,    ");
		lstrStringBuf.append("     BUSINESS_RULE_NAME            = ?,    ");
		lstrStringBuf.append("DRIVING_ENTITY_TABLE_ID  = ?,    ");
		lstrStringBuf.append("     BUSINESS_RULE_CLAUSE          = ?,             ");
		lstrStringBuf.append("     \"SEQUENCE\"                     = ?,           ");
		lstrStringBuf.append("     LAST_UPDATE_DATE = " +getDateKeyword() + ", ");
		lstrStringBuf.append("     LAST_UPDATED_BY_AMUID = ?   ");
		lstrStringBuf.append(" WHERE                           ");
		lstrStringBuf.append("     DRIVING_BUSINESS_RULE_ID = ?       ");
		
		System.out.println("Update stmt BR:"+lstrStringBuf.toString());

		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object object, PreparedStatement stmt) throws SQLException {

		PartitionEntityBusinessRule lobjBusinessRule = (PartitionEntityBusinessRule) object;

		// Clear previous parameters and set new ones
		// for the business rule.
		//
		stmt.clearParameters();

		stmt.setLong(1, lobjBusinessRule.getParentPartitionEntity()
				.getIdAsInt());
		// Position 2 is the name and position 3 the table id, matching the SET list rather than
		// the insert column list.
		stmt.setString(2, lobjBusinessRule.getBusinessRuleName());
		stmt.setLong(3, lobjBusinessRule.getEntityTableId());
		stmt.setString(4, lobjBusinessRule.getBusinessRuleClause());
		stmt.setInt(5, lobjBusinessRule.getOrder());
		
		stmt.setLong(6, Model.getUserId());
		// Position 7 fills the WHERE on DRIVING_BUSINESS_RULE_ID; position 6 is the
		// last-updated-by user.
		stmt.setLong(7, lobjBusinessRule.getIdAsInt());
	}

	
	/**
	 * The single placeholder is the rule's identity column value.
	 */
	protected String getDeleteStmtSQLString() {
		// Create the DELETE statement.
		//
		return "DELETE FROM XP_ENTITY_BUSINESS_RULES  WHERE DRIVING_BUSINESS_RULE_ID = ?";
	}

	
	/**
	 * Load the business rules of the partition entity
	 * <p>
	 * 
	 * @param iobjPartitionEntity
	 *            The partition entity whose business rules are loaded.
	 * @exception MetaException
	 *                On error.
	 */
	
	public void load(PartitionEntity iobjPartitionEntity)
			throws MetaException {
		// Replaces any rules already held with an empty list, so calling load again does not
		// duplicate entries.
		iobjPartitionEntity.setBusinessRules(new ArrayList() );

		ResultSet rs = null;
		try {
			rs = selectObjects(iobjPartitionEntity);

			while (rs.next()) {
				// The new rule gets the parent entity, but this method does not keep the
				// constructed object. ENTITY_TABLE_ID comes from ET and equals
				// BR.DRIVING_ENTITY_TABLE_ID through the join.
				new PartitionEntityBusinessRule(iobjPartitionEntity, rs
						.getLong("DRIVING_BUSINESS_RULE_ID"), rs
						.getString("BUSINESS_RULE_NAME"), rs
						.getString("META_TABLE_ALIAS"), rs
						.getString("BUSINESS_RULE_CLAUSE"), rs
						.getInt("SEQUENCE"), rs
						.getLong("ENTITY_TABLE_ID"));
			}

		} catch (Exception e) {
			// Any failure, including a missing column name in the result set, is rethrown as a
			// MetaException.
			throw new MetaException(e, getClass(), "Error loading business rules");
		}finally
		{
			// Runs on success and failure alike, so the result set is always closed.
			closeRS(rs);
		}
	}
	
	/**
	 * Joins each rule to its entity table and meta table, so a rule whose DRIVING_ENTITY_TABLE_ID
	 * has no XP_ENTITY_TABLES row is not returned.
	 */
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder();

		lstrStringBuf.append(" SELECT                            ");
		lstrStringBuf.append("        BR.DRIVING_BUSINESS_RULE_ID,      ");

		lstrStringBuf.append("        BR.BUSINESS_RULE_NAME,    ");
		lstrStringBuf.append("        BR.BUSINESS_RULE_CLAUSE,    ");
		// SEQUENCE is double-quoted as an identifier here and in the update.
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
		lstrStringBuf.append(" WHERE BR.ENTITY_ID = ? AND BR.ENTITY_ID=ET.ENTITY_ID AND ET.META_TABLE_ID = T.META_TABLE_ID AND BR.DRIVING_ENTITY_TABLE_ID = ET.ENTITY_TABLE_ID ");

		// Only rules on the driving table or an extra driving table of the entity
		lstrStringBuf.append("AND ET.META_TABLE_ID  IN   (SELECT E.DRIVING_META_TABLE_ID FROM XP_ENTITIES E WHERE E.ENTITY_ID= ? UNION SELECT XEDTE.META_TABLE_ID FROM XP_ENTITY_DRIVING_TABLES_EXT XEDTE WHERE ENTITY_ID=?) ");
		return lstrStringBuf.toString();
	}
	
	
	/**
	 * All three placeholders, BR.ENTITY_ID and both subquery ENTITY_IDs, receive the same entity
	 * id. For example, entity 42 binds 42, 42, 42.
	 */
	protected void setSelectStmtParams(Object object, PreparedStatement stmt) throws SQLException {
		PartitionEntity lobjBusinessRule = (PartitionEntity) object;

		// Clear previous parameters and set new ones
		// for the entity table.
		//
		stmt.clearParameters();

		stmt.setLong(1, lobjBusinessRule.getIdAsInt());
		stmt.setLong(2, lobjBusinessRule.getIdAsInt());
		stmt.setLong(3, lobjBusinessRule.getIdAsInt());

	}
}
