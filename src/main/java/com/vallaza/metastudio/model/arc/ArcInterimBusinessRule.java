/*
 * The business rule holds a subset number, a condition type lookup, a purgeable clause, an exclude
 * flag and a condition statement, and every constructor registers the rule with its parent interim
 * table. Condition type codes are resolved against a lookup list loaded once and cached in a
 * static field for later calls. When an interim table is renamed, replaceInterimName rewrites the
 * old name in both SQL text fields. clone copies the values into a new rule under another interim
 * table.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbInterimBusinessRule;
import com.vallaza.metastudio.model.IColumn;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Object that represents a interim business rule.  Business rules are simply a
 * set of <code>WHERE</code> clause columns and conditions to control
 * how data is copied over to the holding area to be archived and purged.</p>
 *
 */
public class ArcInterimBusinessRule extends OrderedChangeableObject implements IColumn
{
  /**
   * Shared DB helper for every business rule, created on the first getArcDbBusinessRule call.
   */
  private static ArcDbInterimBusinessRule gobjDb = null;

  public static final String CONDITION_TYPE_LOOKUP_TYPE = "CONDITION_TYPE";
  /**
   * Filled on the first getAllConditionTypes call and never reset in this class, so later lookup
   * changes in the database are not picked up.
   */
  private static ArrayList<Lookup> CONDITION_TYPES = null;

  private int updateSubSet;
  private Lookup conditionType;
  private String purgeableClause;
  /**
   * A Boolean object, so the loading constructor can store null, while the setter only accepts a
   * primitive value.
   */
  private Boolean excludeFromFlag;
  private String conditionStatement;

  public ArcInterimBusinessRule(ArcInterim parent, int columnOrder)
  {
    super(parent, columnOrder);
    // Registering here means a new rule is already part of the parent's list before any fields are
    // set.
    parent.addBusinessRule(this);
  }

  public ArcInterimBusinessRule(ArcInterim parent, long id, String name,
                      String description, int columnOrder,
                      int updateSubSet, String conditionType,
                      String purgeableClause, Boolean excludeFromFlag,
                      String conditionStatement)
  {
    super(parent, id, name, description, columnOrder);
    this.updateSubSet = updateSubSet;
    // The stored code is turned into a Lookup from the cached condition type list.
    this.conditionType = getConditionTypeLookup(conditionType);
    this.purgeableClause = purgeableClause;
    this.excludeFromFlag = excludeFromFlag;
    this.conditionStatement = conditionStatement;
    parent.addBusinessRule(this);
  }

  public ArcInterimBusinessRule clone(ArcInterim cloneParent)
  {
    // The copy keeps the same order and registers with cloneParent; the id is not copied, and the
    // conditionType Lookup object is shared with the original, not duplicated.
    ArcInterimBusinessRule clonedBusinessRule = new ArcInterimBusinessRule(cloneParent, this.getOrder());
    clonedBusinessRule.setName(this.getName());
    clonedBusinessRule.setDescription(this.getDescription());
    clonedBusinessRule.updateSubSet = this.updateSubSet;
    clonedBusinessRule.conditionType = this.conditionType;
    clonedBusinessRule.purgeableClause = this.purgeableClause;
    clonedBusinessRule.excludeFromFlag = this.excludeFromFlag;
    clonedBusinessRule.conditionStatement = this.conditionStatement;
    return clonedBusinessRule;
  }

  public ArcInterim getParentArcInterim()
  {
    return (ArcInterim) getParent();
  }

  /**
   * Get the DB class for business rules.
   *
   * @return object of type ArcDbInterimBusinessRule
   */
  public static ArcDbInterimBusinessRule getArcDbBusinessRule()
  {
    if (gobjDb == null)
    {
      gobjDb = new ArcDbInterimBusinessRule();
    }
    return gobjDb;
  }

  @Override
  public DbObject getDbObject()
  {
    return getArcDbBusinessRule();
  }
  
  public Lookup getConditionTypeLookup(String conditionTypeCode)
  {
    // Matches the code against the cached list, which is loaded from the database on the first
    // call.
    return Lookup.getLookupByCode(conditionTypeCode, getAllConditionTypes());
  }

  public Lookup getConditionType()
  {
    return conditionType;
  }

  public void setConditionType(Lookup conditionType)
  {
    this.conditionType = conditionType;
  }

  public Boolean getExcludeFromFlag()
  {
    return excludeFromFlag;
  }

  public void setExcludeFromFlag(boolean excludeFromFlag)
  {
    // The primitive argument is boxed, so this setter never stores null.
    this.excludeFromFlag = excludeFromFlag;
  }

  public String getPurgeableClause()
  {
    return purgeableClause;
  }

  public void setPurgeableClause(String purgeableClause)
  {
    this.purgeableClause = purgeableClause;
  }

  public int getUpdateSubSet()
  {
    return updateSubSet;
  }

  public void setUpdateSubSet(int updateSubSet)
  {
    this.updateSubSet = updateSubSet;
  }

  public String getConditionStatement()
  {
    return conditionStatement;
  }

  public void setConditionStatement(String conditionStatement)
  {
    this.conditionStatement = conditionStatement;
  }

  public void loadDependents() throws MetaException
  {
  }

  /**
   * Replace the table name in the condition and purgeable clauses.
   *
   * @param oldTableName existing table name
   * @param tableName new table name
   */
  public void replaceInterimName(String oldTableName, String tableName)
  {
    String METHOD_NAME = "replaceInterimName";
    String PARAMETERS = oldTableName + ", " + tableName;

    // The condition statement is rewritten first; the field is replaced and a debug line logged
    // only when MetaUtil.equals reports a difference.
    String stmt = MetaUtil.replaceIdentifier(conditionStatement, oldTableName, tableName, true, true);
    if (!MetaUtil.equals(stmt, conditionStatement))
    {
      MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-updated condition clause from: " + conditionStatement + " to: " + stmt + " for business rule id=" + getIdAsInt());
      conditionStatement = stmt;
    }
    // The purgeable clause is handled separately, so a change to one field does not depend on a
    // change to the other.
    stmt = MetaUtil.replaceIdentifier(purgeableClause, oldTableName, tableName, true, true);
    if (!MetaUtil.equals(stmt, purgeableClause))
    {
      MetaLogging.debug(getClass(), METHOD_NAME, PARAMETERS, "auto-updated purgeable clause from: " + purgeableClause + " to: " + stmt + " for business rule id=" + getIdAsInt());
      purgeableClause = stmt;
    }
  }

  public static List<Lookup> getAllConditionTypes()
  {
    if (CONDITION_TYPES == null)
    {
      // Loads all lookups of type CONDITION_TYPE in one call; later calls return the same list.
      CONDITION_TYPES = Lookup.getDbLookup().getAll(CONDITION_TYPE_LOOKUP_TYPE);
    }
    return CONDITION_TYPES;
  }
}
