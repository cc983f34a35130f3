/*
 * Builds repository rows from an accelerator CSV one row at a time. It keeps a cursor of the
 * current entity, rule set and rule, which later rows attach to when they give no parent id. The
 * constructor seeds that cursor from the selection. startImport sends each row, by the kind in
 * column 0, to an import method that replaces the given id, checks parent and name, inserts and
 * moves the cursor. Rows must therefore come parent first, and everything is committed once at the
 * end.
 */
package com.vallaza.metastudio.util.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.util.StringTokenizer;

/**
 * Imports the accelerator CSV written by SecureExportAcceleratorToCSV into an Oracle repository:
 * entities, rule sets, rules with their parameter values, and cascades. New ids come from the
 * sequences; a given id replaces the row that has it. A row with no parent id goes under the
 * object selected when the import started, or under the row of the level above read last.
 */
public class SecureImportAcceleratorFromCSV {

	protected Connection con;
	protected CsvParser parser;
	protected String fileName;
	protected int userid;
	/**
	 * Cursor of the last imported, or initially selected, object per level; null where nothing is
	 * known yet. Each id is set only after its row's insert succeeds.
	 */
	protected Long curAppId, curEntId, curRSetId, curRuleId;
	protected String curEntName, curRSetName, curRuleName;
	protected long pfvId;
	/**
	 * Positions written into the rule and cascade rows; ruleorder restarts at 1 for each rule set
	 * and cascorder for each rule.
	 */
	protected int ruleorder = 1, cascorder = 1;
	private ProductFamilyVersion pfv;

	/**
	 * Walks up from the selection, since obj is reassigned: a rule set also fills its entity and
	 * application, and an entity fills its application. Anything else leaves all ids null and
	 * pfvId 0.
	 */
	public SecureImportAcceleratorFromCSV(String fileName, AMConnection amcon, ModelObject obj) throws Exception {
		this.fileName = fileName;
		con = amcon.getConnection();
		// With auto-commit off, every row stays pending until the single commit in startImport,
		// and the per-row savepoints can be rolled back.
		con.setAutoCommit(false);
		userid = Model.getUserId().intValue();
		if (obj instanceof SecureRuleSet) {
			curRSetId = obj.getId();
			obj = ((SecureRuleSet) obj).getSecureEntity();
		}
		if (obj instanceof SecureEntity) {
			curEntId = obj.getId();
			obj = ((SecureEntity) obj).getApplication();
		}
		if (obj instanceof Application) {
			curAppId = obj.getId();
			pfv = ((Application) obj).getParentProductFamilyVersion();
			pfvId = pfv.getId();
		}
	}

	public ProductFamilyVersion getPfv() {
		return pfv;
	}

	/**
	 * Reads the file after its 10 heading rows. A row that fails is logged and the rest go on;
	 * log.txt beside the file lists the failures. Returns true when any row failed.
	 */
	public boolean startImport() throws Exception {
		StringBuilder errors = new StringBuilder();
		parser = new CsvParser(new FileReader(fileName));
		try {
			// Skips the heading rows; the loop stops early when the file has fewer than ten.
			for (int i = 0; i < 10 && parser.next(); i++) {
			}
			while (parser.next()) {
				String kind = parser.get(0).trim();
				// A savepoint per row means a failure undoes only that row's delete and inserts; a
				// row of unknown kind does nothing.
				Savepoint sp = con.setSavepoint();
				try {
					if (kind.equals("ENTITY")) {
						importEntity();
					} else if (kind.equals("RULESET")) {
						importRuleSet();
					} else if (kind.equals("RULE")) {
						importRule();
					} else if (kind.equals("CASCADE")) {
						importRuleConsitencies();
					}
				} catch (Exception e) {
					con.rollback(sp);
					MetaLogging.info(getClass(), "Error importing " + kind + " " + parser.get(2) + ": " + e.getMessage());
					// Failures are joined with ### as separator, each given as kind, id column and
					// message.
					errors.append(kind).append(" ").append(parser.get(2)).append(": ").append(e.getMessage()).append("###");
				}
			}
		} finally {
			parser.close();
		}
		// The log is written even with no failures, and the commit comes only after it, so an
		// error while writing it leaves nothing committed.
		AcceleratorUtil.createLogFile(fileName, errors.toString());
		con.commit();
		return errors.length() > 0;
	}

	/**
	 * Reads a sequence value: the first column of the query's first row.
	 */
	private long nextId(String sql) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		rs.next();
		long id = rs.getLong(1);
		rs.close();
		ps.close();
		return id;
	}

	private void deleteById(String sql, long id) throws Exception {
		PreparedStatement dps = con.prepareStatement(sql);
		dps.setLong(1, id);
		dps.executeUpdate();
		dps.close();
	}

	public void importEntity() throws Exception {
		// Entity columns are 2 id, 3 name, 4 description and 5 parent application id.
		Long entId = AcceleratorUtil.getNullableLong(parser, 2);
		curEntName = AcceleratorUtil.getNullableString(parser, 3);
		if (entId != null) {
			// Deleting before the name check lets a row re-import an entity under its own id
			// without clashing with its old name. The delete is undone with the savepoint if the
			// row fails later.
			deleteById(SQLConstants.DELETE_ENTITY, entId);
		}
		Long parentId = AcceleratorUtil.getNullableLong(parser, 5);
		if (parentId == null) {
			// parentId can stay null here when nothing was selected; setLong below then fails the
			// row when unboxing it.
			parentId = curAppId;
		} else {
			AcceleratorUtil.hasValidParent(con, SQLConstants.GET_APP_BY_ID, parentId);
		}
		if (!AcceleratorUtil.isValidEntityName(con, SQLConstants.GET_ENTITY_NAME, curEntName, parentId)) {
			throw new Exception("Duplicate Entity Name for Application");
		}
		if (entId == null) {
			entId = nextId(SQLConstants.GET_ENT_SEQUENCE);
		}
		PreparedStatement ps = con.prepareStatement(SQLConstants.INSERT_ENTITIES);
		try {
			ps.setLong(1, entId);
			DbUtil.setNullableString(ps, 2, curEntName);
			DbUtil.setNullableString(ps, 3, AcceleratorUtil.getNullableString(parser, 4));
			ps.setInt(4, userid);
			ps.setInt(5, userid);
			ps.setLong(6, parentId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// Later RULESET rows without a parent id go under this entity; after a failed ENTITY row
		// they go under the one before it.
		curEntId = entId;
	}

	public void importRuleSet() throws Exception {
		Long rsetId = AcceleratorUtil.getNullableLong(parser, 2);
		curRSetName = AcceleratorUtil.getNullableString(parser, 3);
		if (rsetId != null) {
			deleteById(SQLConstants.DELETE_RULE_SET, rsetId);
		}
		Long parentId = AcceleratorUtil.getNullableLong(parser, 5);
		if (parentId == null) {
			parentId = curEntId;
		} else {
			AcceleratorUtil.hasValidParent(con, SQLConstants.GET_ENTITY_BY_ID, parentId);
		}
		if (!AcceleratorUtil.isValidEntityName(con, SQLConstants.GET_RULE_SET_NAME, curRSetName, parentId)) {
			throw new Exception("Duplicate Ruleset Name for Entity");
		}
		if (rsetId == null) {
			rsetId = nextId(SQLConstants.GET_RULE_SET_SEQUENCE);
		}
		PreparedStatement ps = con.prepareStatement(SQLConstants.INSERT_RULE_SETS);
		try {
			ps.setLong(1, rsetId);
			DbUtil.setNullableString(ps, 2, curRSetName);
			DbUtil.setNullableString(ps, 3, AcceleratorUtil.getNullableString(parser, 4));
			ps.setInt(4, userid);
			ps.setInt(5, userid);
			ps.setLong(6, parentId);
			ps.setString(7, "N");
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		curRSetId = rsetId;
		// Rules of this rule set are numbered from 1.
		ruleorder = 1;
	}

	public void importRule() throws Exception {
		Long ruleId = AcceleratorUtil.getNullableLong(parser, 2);
		curRuleName = AcceleratorUtil.getNullableString(parser, 3);
		if (ruleId != null) {
			deleteById(SQLConstants.DELETE_RULE, ruleId);
		}
		// Rule columns are 2 id, 3 name, 4 description, 5 table, 6 column, 7 mask type, 8 mask
		// option, 11 parameter values and 12 parent rule set id.
		Long parentId = AcceleratorUtil.getNullableLong(parser, 12);
		if (parentId == null) {
			parentId = curRSetId;
		} else {
			AcceleratorUtil.hasValidParent(con, SQLConstants.GET_RULE_SET_BY_ID, parentId);
		}
		if (!AcceleratorUtil.isValidEntityName(con, SQLConstants.GET_RULE_NAME, curRuleName, parentId)) {
			throw new Exception("Duplicate Rule Name for RuleSet");
		}
		// Type and option names are turned into ids; if either is missing, the row fails before
		// any insert.
		Long typeId = AcceleratorUtil.getMaskingId(con, AcceleratorUtil.getNullableString(parser, 7), "TYPE");
		Long optId = AcceleratorUtil.getMaskingId(con, AcceleratorUtil.getNullableString(parser, 8), "OPTION");
		if (typeId == null || optId == null) {
			throw new Exception("Mask Option or Type Not Found");
		}
		// The table is looked up by name within the selected application's product family version,
		// and the column within that table.
		Long tabId = AcceleratorUtil.getTableId(con, AcceleratorUtil.getNullableString(parser, 5), pfvId);
		if (tabId == null) {
			throw new Exception("Table Not Found");
		}
		Long colId = AcceleratorUtil.getColumnId(con, tabId, AcceleratorUtil.getNullableString(parser, 6));
		if (colId == null) {
			throw new Exception("Column Not Found");
		}
		if (ruleId == null) {
			ruleId = nextId(SQLConstants.GET_RULE_SEQUENCE);
		}
		PreparedStatement ps = con.prepareStatement(SQLConstants.INSERT_RULE);
		try {
			ps.setLong(1, ruleId);
			DbUtil.setNullableString(ps, 2, curRuleName);
			DbUtil.setNullableString(ps, 3, AcceleratorUtil.getNullableString(parser, 4));
			DbUtil.setNullableString(ps, 4, AcceleratorUtil.getNullableString(parser, 9));
			ps.setString(5, "N");
			ps.setInt(6, userid);
			ps.setInt(7, userid);
			ps.setLong(8, optId);
			ps.setLong(9, typeId);
			ps.setLong(10, parentId);
			ps.setLong(11, tabId);
			ps.setLong(12, colId);
			// Post-increment: the first rule of a rule set is stored with 1, the next with 2.
			ps.setInt(13, ruleorder++);
			DbUtil.setNullableString(ps, 14, AcceleratorUtil.getNullableString(parser, 10));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		curRuleId = ruleId;
		// Parameter values go in only after the rule row exists, with the ids passed as int.
		importRuleParamVals(AcceleratorUtil.getNullableString(parser, 11), ruleId.intValue(), optId.intValue());
		// Cascades of this rule are numbered from 1.
		cascorder = 1;
	}

	/**
	 * Replaces the rule's parameter values; paramVals holds them "~"-separated in the order of the
	 * option's parameter ids, and the text "null" stands for NULL.
	 */
	public void importRuleParamVals(String paramVals, int ruleId, int optId) throws Exception {
		// A missing value becomes the single token null, so the option's first parameter gets NULL
		// and the rest get no row.
		if (paramVals == null) {
			paramVals = "null";
		}
		// Existing values for the rule are deleted first, so a re-imported rule keeps only the new
		// set.
		PreparedStatement dps = con.prepareStatement(SQLConstants.DELETE_PARAM_VALUE);
		dps.setInt(1, ruleId);
		dps.executeUpdate();
		dps.close();

		PreparedStatement ips = con.prepareStatement(SQLConstants.GET_MASK_OPTION_PARAM_IDS);
		ips.setInt(1, optId);
		ResultSet rs = ips.executeQuery();
		PreparedStatement ps = con.prepareStatement(SQLConstants.INSERT_PARAM_VALUE);
		StringTokenizer st = new StringTokenizer(paramVals, "~");
		try {
			// Pairs tokens with parameter ids in query order and stops at whichever runs out
			// first: "5~abc" against three ids fills two. StringTokenizer drops empty tokens, so
			// "a~~b" gives two values, not three.
			while (rs.next() && st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				DbUtil.setNullableString(ps, 1, token.equals("null") ? null : token);
				ps.setInt(2, ruleId);
				ps.setInt(3, rs.getInt(1));
				ps.executeUpdate();
			}
		} finally {
			ps.close();
			rs.close();
			ips.close();
		}
	}

	public void importRuleConsitencies() throws Exception {
		// Cascade columns are 2 id, 3 table, 4 column, 5 join condition and 7 parent rule id.
		String cascTable = AcceleratorUtil.getNullableString(parser, 3);
		String cascColumn = AcceleratorUtil.getNullableString(parser, 4);
		Long casId = AcceleratorUtil.getNullableLong(parser, 2);
		if (casId != null) {
			deleteById(SQLConstants.DELETE_CASCADE, casId);
		}
		Long parentId = AcceleratorUtil.getNullableLong(parser, 7);
		if (parentId == null) {
			// A cascade without a parent id goes under the last rule imported successfully, or the
			// one before that if the latest rule row failed.
			parentId = curRuleId;
		}
		Long tabId = AcceleratorUtil.getTableId(con, cascTable, pfvId);
		if (tabId == null) {
			throw new Exception("Table Not Found");
		}
		Long colId = AcceleratorUtil.getColumnId(con, tabId, cascColumn);
		if (colId == null) {
			throw new Exception("Column Not Found");
		}
		if (casId == null) {
			casId = nextId(SQLConstants.GET_CASCADE_SEQUENCE);
		}
		String joinCond = AcceleratorUtil.getNullableString(parser, 5);
		// Without a join condition the cascade is by value: it stores TABLE.COLUMN, such as
		// EMP.DEPT_ID, with kind 2; otherwise it stores the join condition with kind 3.
		boolean valueCascade = joinCond == null;
		PreparedStatement ps = con.prepareStatement(SQLConstants.INSERT_CASCADE);
		try {
			ps.setLong(1, casId);
			ps.setLong(2, parentId);
			ps.setLong(3, tabId);
			ps.setLong(4, colId);
			DbUtil.setNullableString(ps, 5, valueCascade ? cascTable + "." + cascColumn : joinCond);
			// Cascades of one rule get positions 1, 2, 3 in file order.
			ps.setInt(6, cascorder++);
			ps.setString(7, "N");
			DbUtil.setNullableString(ps, 8, AcceleratorUtil.getNullableString(parser, 6));
			ps.setInt(9, valueCascade ? 2 : 3);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
