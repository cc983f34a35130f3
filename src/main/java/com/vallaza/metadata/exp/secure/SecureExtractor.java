/*
 * Writes the privacy entities of one meta application to a file, inside product family, product
 * family version and meta application elements. secureApplicationUnload opens the file, looks up
 * the application, then its version (column 1 of the application row) and product family (column 2
 * of the version row), writes those three as open elements and then each selected entity.
 * ruleSetsUnload nests rule sets, rules, parameter values and cascades under each entity, and
 * every opened element is closed by an explicit fprintln in reverse order. A failure is logged and
 * reported as false; the file and statement are closed in every case.
 */
package com.vallaza.metadata.exp.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;

import java.util.List;
import java.util.Locale;

/**
 * Exports the privacy entities of a meta application with their rule sets, rules, parameter
 * values and cascades, nested in the application's product family, version and application, in
 * the component format that XAEntityLoader reads back after XsEntityRemover has removed the same
 * ids.
 */
public class SecureExtractor extends AbstractExtractor
{
	/** 1 = standard entities, 2 = custom entities, 3 = both (as in PartitionEntityExtractor). */
	protected int gintOrigin;
	/** Only the component data (2) is written; the dialog offers no other choice. */
	private int gintComponent;

	public SecureExtractor(String istrFileDir, AMLogging iobjLogger, int iintOrigin, int iintComponent, AMConnection iobjAMConn)
	{
		super(istrFileDir, iobjLogger, iobjAMConn);
		gintOrigin = iintOrigin;
		gintComponent = iintComponent;
	}

	private boolean isEntityIdValid(long entityId)
	{
		// Example: with origin 1, id 42 passes while 6500, 0 and -4 fail; with origin 2, 6500 and
		// -4 pass while 42 fails; origin 3 passes every id, and any other origin value passes
		// none.
		return gintOrigin == 3 || (gintOrigin == 1 && !(entityId >= 6000 && entityId <= 9999) && entityId > 0)
				|| (gintOrigin == 2 && ((entityId > 5999 && entityId < 10000) || entityId < 0));
	}

	private void writeRows(String istrOuterTagName, String istrTableName, String istrTagName, List<?> iobjData)
	{
		// An empty list still yields the wrapper element, with no rows in it.
		writeHeader(istrOuterTagName, istrTableName);
		for (Object row : iobjData)
		{
			// Rows are written with true and get no closing fprintln here, unlike the parent rows
			// written with false.
			writeRow(istrTagName, (Column[]) row, true);
		}
		fprintln("</" + istrOuterTagName + ">");
	}

	/**
	 * Writes the given privacy entities of the application to the file.
	 *
	 * @return true if the export succeeded
	 */
	public boolean secureApplicationUnload(long appId, List<Long> secureEntityIds)
	{
		// When the file cannot be opened, false is returned before the locale is touched.
		if (!openFile())
		{
			return false;
		}
		Locale defaultLocale = Locale.getDefault();
		// The JVM-wide default locale is US for the whole export and is restored in finally, also
		// on failure; other threads see US meanwhile.
		Locale.setDefault(Locale.US);
		try
		{
			List<?> larrApp = getEntries(ExportSQLLib.getStatement("am_meta_applications") + " WHERE ama.META_APPLICATION_ID = ?", appId);
			// get(0) throws when no application matches the id; the catch below turns that into
			// false.
			String lstrPfvId = ((Column[]) larrApp.get(0))[1].getValue();
			List<?> larrPfv = getEntries(ExportSQLLib.getStatement("am_product_family_versions") + " WHERE PRODUCT_FAMILY_VERSION_ID = ?", Long.valueOf(lstrPfvId));
			String lstrPfId = ((Column[]) larrPfv.get(0))[2].getValue();
			writeHeader("productFamilies", "am_product_family");
			writeRow("productFamily", (Column[]) getEntries(ExportSQLLib.getStatement("am_product_family") + " WHERE PRODUCT_FAMILY_ID = ?", Long.valueOf(lstrPfId)).get(0), false);
			writeHeader("productFamilyVersions", "am_product_family_versions");
			writeRow("productFamilyVersion", (Column[]) larrPfv.get(0), false);
			writeHeader("metaApplications", "am_meta_applications");
			writeRow("metaApplication", (Column[]) larrApp.get(0), false);

			writeHeader("entities", "xs_entities");
			for (Long entityId : secureEntityIds)
			{
				// A rejected id writes nothing, not even an empty entity element.
				if (!isEntityIdValid(entityId))
				{
					continue;
				}
				// The APPLICATION_ID condition means an id belonging to another application
				// returns no row and writes nothing.
				List<?> larrEntity = getEntries("SELECT ENTITY_ID, ENTITY_NAME, ENTITY_DESC, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, "
						+ "LAST_UPDATE_BY_AMUID, APPLICATION_ID FROM XS_ENTITIES WHERE ENTITY_ID = ? AND APPLICATION_ID = ?", entityId, appId);
				for (Object entity : larrEntity)
				{
					writeRow("entity", (Column[]) entity, false);
					ruleSetsUnload(((Column[]) entity)[0].getValue());
					fprintln("</entity>");
				}
			}
			fprintln("</entities>");
			fprintln("</metaApplication>");
			fprintln("</metaApplications>");
			fprintln("</productFamilyVersion>");
			fprintln("</productFamilyVersions>");
			fprintln("</productFamily>");
			fprintln("</productFamilies>");
			return true;
		}
		catch (Exception leException)
		{
			// Only the message is logged; the partly written file is still closed in finally.
			gobjLogger.error("Export of privacy entities for META_APPLICATION with id = " + appId + " failed: " + leException.getMessage());
			return false;
		}
		finally
		{
			closeFile();
			closeStatement();
			Locale.setDefault(defaultLocale);
		}
	}

	private void ruleSetsUnload(String istrEntityId) throws Exception
	{
		writeHeader("ruleSets", "xs_mask_rule_sets");
		List<?> larrRuleSets = getEntries("SELECT MASK_RULE_SET_ID, MASK_RULE_SET_NAME, MASK_RULE_SET_DESC, CREATION_DATE, CREATED_BY_AMUID, "
				+ "LAST_UPDATE_DATE, LAST_UPDATE_BY_AMUID, ENTITY_ID, PUBLISHED_FLAG FROM XS_MASK_RULE_SETS WHERE ENTITY_ID = ? "
				+ "ORDER BY MASK_RULE_SET_ID", Long.valueOf(istrEntityId));
		for (Object ruleSet : larrRuleSets)
		{
			writeRow("ruleSet", (Column[]) ruleSet, false);
			writeHeader("rules", "xs_mask_rules");
			List<?> larrRules = getEntries("SELECT MASK_RULE_ID, MASK_RULE_NAME, MASK_RULE_DESC, ROW_QUALIFIER, COL_IS_UNIQUE, CREATION_DATE, "
					+ "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATE_BY_AMUID, MASK_OPTION_ID, MASK_TYPE_ID, MASK_RULE_SET_ID, META_TABLE_ID, "
					+ "META_COLUMN_ID, MASK_RULE_ORDER_NUM, GROUP_BY FROM XS_MASK_RULES WHERE MASK_RULE_SET_ID = ? ORDER BY MASK_RULE_ID",
					Long.valueOf(((Column[]) ruleSet)[0].getValue()));
			for (Object rule : larrRules)
			{
				// The rule id is parsed once and used for both child queries.
				Long ruleId = Long.valueOf(((Column[]) rule)[0].getValue());
				writeRow("rule", (Column[]) rule, false);
				writeRows("paramValues", "xs_mask_option_param_values", "paramValue", getEntries("SELECT MASK_RULE_ID, "
						+ "MASK_OPTION_PARAM_ID, PARAM_VALUE FROM XS_MASK_OPTION_PARAM_VALUES WHERE MASK_RULE_ID = ? "
						+ "ORDER BY MASK_OPTION_PARAM_ID", ruleId));
				writeRows("maskCascades", "xs_mask_cascades", "maskCascade", getEntries("SELECT MASK_CASCADE_ID, MASK_RULE_ID, "
						+ "META_TABLE_ID, META_COLUMN_ID, JOIN_CONDITION, CASCADE_ORDER, IS_DATABASE_CASCADE, VALUE_FORMATTER, CASCADE_TYPE "
						+ "FROM XS_MASK_CASCADES WHERE MASK_RULE_ID = ? ORDER BY MASK_CASCADE_ID", ruleId));
				fprintln("</rule>");
			}
			fprintln("</rules>");
			fprintln("</ruleSet>");
		}
		fprintln("</ruleSets>");
	}
}
