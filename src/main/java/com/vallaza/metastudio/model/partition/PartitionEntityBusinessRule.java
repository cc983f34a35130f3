/*
 * Models one business rule of a partition entity: its condition type, clauses, driving table name
 * and sequence, held in memory under a parent entity. Both constructors set the entity id from the
 * parent and then pass the rule to the parent's addBusinessRule, so every rule built here joins
 * its parent's list. Persistence goes through one database object shared by all rules, and the
 * condition-type lookups are read from the database once and cached. clone rebuilds a rule under
 * another entity and looks up that entity's table id for the rule's driving table name.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityBusinessRule;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class PartitionEntityBusinessRule extends OrderedChangeableObject {
    /**
     * Created on the first call to getPartitionDbBusinessRule and then shared by every rule
     * instance.
     */
    private static PartitionDbEntityBusinessRule gobjDb = null;
    public static final String      CONDITION_TYPE_LOOKUP_TYPE  = "CONDITION_TYPE";
    
    /**
     * Filled by the first call to getAllConditionTypes and kept for the life of the class; nothing
     * shown here clears or reloads it.
     */
    private static ArrayList<Lookup> CONDITION_TYPES = null;
    
    private Lookup                  conditionType;
    private int                     updateSubSet;
    private String                  purgeableClause;
    private String                  conditionStatement;
    private Boolean                 excludeFromFlag;
    private long entityId;
    private long                    entityTableId;
    private String                  drivingTableName;
    private String                  businessRuleName;
    /**
     * Stays 1 for rules made with the short constructor until set; the full constructor and clone
     * overwrite it.
     */
    private int                     sequence = 1;
    private String                  businessRuleClause;
    private String useInterim;

    /**
     * Short form used by clone: only the entity id comes from the parent, and every other field
     * keeps its default until set.
     */
    public PartitionEntityBusinessRule(PartitionEntity parent, int columnOrder) {
        super(parent, columnOrder);
        setEntityId(parent.getIdAsInt());
        parent.addBusinessRule(this);
        
    }

    /**
     * The order is stored twice, as the inherited order and as sequence; entityTableId is unboxed
     * on assignment, so a null value throws NullPointerException.
     */
    public PartitionEntityBusinessRule(PartitionEntity parent, long id, String businessRuleName, String drivingTableName, String businessRuleClause, int order, Long  entityTableId) {
        super(parent, id, businessRuleName, drivingTableName, order);
        setEntityId(parent.getIdAsInt());
        this.businessRuleName = businessRuleName;
        this.drivingTableName = drivingTableName;
        
        this.businessRuleClause = businessRuleClause;
        
        this.entityTableId = entityTableId;
        
        this.sequence   = order;
                
        parent.addBusinessRule(this);
    }

    public PartitionEntityBusinessRule clone(PartitionEntity cloneParent) {
        // Building through the registering constructor adds the copy to cloneParent's rule list at
        // the same order as the source.
        PartitionEntityBusinessRule clonedBusinessRule = new PartitionEntityBusinessRule(cloneParent, getOrder());
        clonedBusinessRule.entityId = cloneParent.getIdAsInt();
        clonedBusinessRule.setName(getName());
        clonedBusinessRule.setDescription(getDescription());
        clonedBusinessRule.updateSubSet = updateSubSet;
        clonedBusinessRule.conditionType = conditionType;
        clonedBusinessRule.purgeableClause = purgeableClause;
        clonedBusinessRule.excludeFromFlag = excludeFromFlag;
        clonedBusinessRule.conditionStatement = conditionStatement;
        clonedBusinessRule.businessRuleName = businessRuleName;
        clonedBusinessRule.drivingTableName = drivingTableName;
        
        clonedBusinessRule.businessRuleClause = businessRuleClause;
        
        clonedBusinessRule.sequence = this.sequence;
        System.out.println("outside for loops" +cloneParent.getEntityTables() + cloneParent.getPartitionAdditionalDrivingTbls());
        try {
             // The source's entityTableId belongs to the old entity, so the copy looks up the id
             // for drivingTableName within cloneParent; if that throws, the trace is printed and
             // the copy keeps entityTableId 0.
             clonedBusinessRule. entityTableId  = EntityObjectsSQL.getEntityTableIdForMetaAliasName(cloneParent.getIdAsInt(), drivingTableName);
          } catch (Exception e) {
             e.printStackTrace();
          }
        
         
        return clonedBusinessRule;
    }

    public PartitionEntity getParentPartitionEntity() { 
    
        return ( PartitionEntity ) getParent();
    }
    
    public static PartitionDbEntityBusinessRule getPartitionDbBusinessRule() {
        if (gobjDb == null) {
             gobjDb = new PartitionDbEntityBusinessRule();
        }

        return gobjDb;
    }

    public void setDeleted() {
        super.setDeleted();
    }

    @Override
    public DbObject getDbObject() {
        // Every rule returns the same shared database object, creating it on first use.
        return getPartitionDbBusinessRule();
    }

    @Override
    public void loadDependents() throws MetaException {
    }

    /**
     * Finds the lookup with the given code among the cached condition types, loading them first if
     * the cache is empty.
     */
    public Lookup getConditionTypeLookup(String conditionTypeCode) {
        return Lookup.getLookupByCode(conditionTypeCode, getAllConditionTypes());
    }

    public Lookup getConditionType() {
        return conditionType;
    }

    public void setConditionType(Lookup conditionType) {
        this.conditionType = conditionType;
    }
    
    public Boolean getExcludeFromFlag() {
        return excludeFromFlag;
    }

    public void setExcludeFromFlag(boolean excludeFromFlag) {
        this.excludeFromFlag = excludeFromFlag;
    }
    
    public String getPurgeableClause() {
        return purgeableClause;
    }

    public void setPurgeableClause(String purgeableClause) {
        this.purgeableClause = purgeableClause;
    }
    
    public int getUpdateSubSet() {
        return updateSubSet;
    }

    public void setUpdateSubSet(int updateSubSet) {
        this.updateSubSet = updateSubSet;
    }
    
    public String getConditionStatement() {
        return conditionStatement;
    }
    
    public void setConditionStatement(String conditionStatement) {
        this.conditionStatement = conditionStatement;
    }
     
    public void replaceInterimName(String oldTableName, String tableName) {
    }

    public static List<Lookup> getAllConditionTypes() {
        if (CONDITION_TYPES == null)
        {
            // The database query runs at most once; every later call returns this same list
            // object.
            CONDITION_TYPES = Lookup.getDbLookup().getAll(CONDITION_TYPE_LOOKUP_TYPE);
        }
        return CONDITION_TYPES;
    }

    public long getEntityTableId() {
        return entityTableId;
    }

    public void setEntityTableId(long entityTableId) {
        this.entityTableId = entityTableId;
    }


    public String getBusinessRuleName() {
        return businessRuleName;
    }

    public void setBusinessRuleName(String businessRuleName) {
        this.businessRuleName = businessRuleName;
    }

    public String getBusinessRuleClause() {
        return businessRuleClause;
    }

    public void setBusinessRuleClause(String businessRuleClause) {
        this.businessRuleClause = businessRuleClause;
    }
    

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getDrivingTableName() {
        return drivingTableName;
    }

    public void setDrivingTableName(String drivingTableName) {
        this.drivingTableName = drivingTableName;
    }
    
    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getUseInterim() {
        return useInterim;
    }

    public void setUseInterim(String useInterim) {
        this.useInterim = useInterim;
    }

}
