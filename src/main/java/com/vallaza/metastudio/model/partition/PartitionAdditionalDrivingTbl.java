/*
 * Represents one additional driving table of a partition entity: the meta table it refers to, its
 * alias and entity table id, interim table names and owners for three kinds of interim processing,
 * a primary key constraint name, and a list of driving table constraints. Constructors attach the
 * object to the parent entity, except the one taking isMainDrivingTable. Persistence goes through
 * one lazily created PartitionDbAdditionalDrivingTbl shared by all instances, and setDeleted calls
 * its delete at once. clone copies the table into another entity, and equality is decided only by
 * metaTableId.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbAdditionalDrivingTbl;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.List;

public class PartitionAdditionalDrivingTbl extends OrderedChangeableObject {
	/**
	 * Shared by every instance; created on the first call to getPartitionDbAddnlDrivingTable.
	 */
	private static PartitionDbAdditionalDrivingTbl gobjDb = null;

	/**
	 * Boxed, so it could hold null, but every constructor here sets it from the parent or the
	 * given value.
	 */
	private Long entityId;

	private long entityTableId;

	private long metaTableId;

	private String metaTableName;

	private String metaTableAlias;

	private boolean isModified = false;

	private boolean visited = false;

	private long drivingTableId;

	/**
	 * Kept in step with useInterimProcessingYesNo by setUseInterimProcessing and by the full
	 * constructor; calling setUseInterimProcessingYesNo alone does not update this flag.
	 */
	private boolean useInterimProcessing;

	private String useInterimProcessingYesNo;

	private String primaryKeyConstraintName;

	private String interimTableName;

	private String interimTableOwner;

	private String dimInterimTableName;

	private String dimInterimTableOwner;

	private String businessRuleInterimTableName;

	private String businessRuleInterimTableOwner;

	/**
	 * Nullable, unlike the primitive id fields, so an absent constraint id stays null instead of
	 * becoming 0.
	 */
	private Long metaConstraintId;

	//Constraints on Partition Entity Driving Table

	private List<PartitionEntityDrivingTblConstraint> listPartitionEntityDrivingTblConstraint;

	private String interimPreviewReportName;

	public String getInterimPreviewReportName() {
		return interimPreviewReportName;
	}

	public void setInterimPreviewReportName(String interimPreviewReportName) {
		this.interimPreviewReportName = interimPreviewReportName;
	}

	public String getInterimTableOwner() {
		return interimTableOwner;
	}

	public void setInterimTableOwner(String interimTableOwner) {
		this.interimTableOwner = interimTableOwner;
	}

	public String getDimInterimTableOwner() {
		return dimInterimTableOwner;
	}

	public void setDimInterimTableOwner(String dimInterimTableOwner) {
		this.dimInterimTableOwner = dimInterimTableOwner;
	}

	public String getBusinessRuleInterimTableOwner() {
		return businessRuleInterimTableOwner;
	}

	public void setBusinessRuleInterimTableOwner(String businessRuleInterimTableOwner) {
		this.businessRuleInterimTableOwner = businessRuleInterimTableOwner;
	}

	public long getDrivingTableId() {
		return drivingTableId;
	}

	public void setDrivingTableId(long drivingTableId) {
		this.drivingTableId = drivingTableId;
	}

	public Long getMetaConstraintId() {
		return metaConstraintId;
	}

	public void setMetaConstraintId(Long metaConstraintId) {
		this.metaConstraintId = metaConstraintId;
	}

	public List<PartitionEntityDrivingTblConstraint> getListPartitionEntityDrivingTblConstraint() {
		return listPartitionEntityDrivingTblConstraint;
	}

	public void setListPartitionEntityDrivingTblConstraint(
			List<PartitionEntityDrivingTblConstraint> listPartitionEntityDrivingTblConstraint) {
		this.listPartitionEntityDrivingTblConstraint = listPartitionEntityDrivingTblConstraint;
	}

	public String getUseInterimProcessingYesNo() {
		return useInterimProcessingYesNo;
	}

	public void setUseInterimProcessingYesNo(String useInterimProcessingYesNo) {
		this.useInterimProcessingYesNo = useInterimProcessingYesNo;
	}

	public String getInterimTableName() {
		return interimTableName;
	}

	public void setInterimTableName(String interimTableName) {
		this.interimTableName = interimTableName;
	}

	public String getDimInterimTableName() {
		return dimInterimTableName;
	}

	public void setDimInterimTableName(String dimInterimTableName) {
		this.dimInterimTableName = dimInterimTableName;
	}

	public String getBusinessRuleInterimTableName() {
		return businessRuleInterimTableName;
	}

	public void setBusinessRuleInterimTableName(String businessRuleInterimTableName) {
		this.businessRuleInterimTableName = businessRuleInterimTableName;
	}

	public String getPrimaryKeyConstraintName() {
		return primaryKeyConstraintName;
	}

	public void setPrimaryKeyConstraintName(String primaryKeyConstraintName) {
		this.primaryKeyConstraintName = primaryKeyConstraintName;
	}

	public boolean isUseInterimProcessing() {
		return useInterimProcessing;
	}

	/**
	 * Writes Y for true and N for false into the string form, so both representations agree after
	 * this call.
	 */
	public void setUseInterimProcessing(boolean useInterimProcessing) {
		this.useInterimProcessing = useInterimProcessing;
		if (useInterimProcessing == true) {
			setUseInterimProcessingYesNo("Y");
		} else {
			setUseInterimProcessingYesNo("N");
		}
	}

	/**
	 * Sets the entity id from the parent but never calls addPartitionAddtnlDrivingTable, so the
	 * parent's collection does not contain this object.
	 */
	public PartitionAdditionalDrivingTbl(PartitionEntity parent, int order, boolean isMainDrivingTable) {
		super(parent, order);
		setEntityId(parent.getIdAsInt());
	}

	public PartitionAdditionalDrivingTbl(PartitionEntity parent, int order) {
		super(parent, order);
		setEntityId(parent.getIdAsInt());
		parent.addPartitionAddtnlDrivingTable(this);
	}

	/**
	 * Registers with the parent but does not store metaTableName in the field or set the other
	 * table fields; clone fills those in after calling this constructor.
	 */
	public PartitionAdditionalDrivingTbl(PartitionEntity parent, int id, String metaTableName, int orderNo) {
		super(parent, metaTableName, "", 0);
		setEntityId(parent.getIdAsInt());
		parent.addPartitionAddtnlDrivingTable(this);
	}

	public PartitionAdditionalDrivingTbl(PartitionEntity parent, long id, long entityId, long entityTableId,
			long metaTableId, String metaTableName, String metaTableAlias, String interimTableName,
			String interimTableOwner, String dimInterimTableName, String dimInterimTableOwner,
			String businessRuleInterimTableName, String businessRuleInterimTableOwner,
			String useInterimProcessingYesNo, String interimPreviewReportName, Long metaConstraintId,
			String primaryKeyConstraintName,
			List<PartitionEntityDrivingTblConstraint> listPartitionEntityDrivingTblConstraint) {
		// The order passed to the base class is always 0, and drivingTableId mirrors the same id
		// given to the base class.
		super(parent, id, metaTableName, 0);
		this.entityId = entityId;
		this.drivingTableId = id;
		this.entityTableId = entityTableId;
		this.metaTableId = metaTableId;
		this.metaTableName = metaTableName;
		this.metaTableAlias = metaTableAlias;
		this.interimTableName = interimTableName;
		this.interimTableOwner = interimTableOwner;
		this.dimInterimTableName = dimInterimTableName;
		this.dimInterimTableOwner = dimInterimTableOwner;
		this.businessRuleInterimTableName = businessRuleInterimTableName;
		this.businessRuleInterimTableOwner = businessRuleInterimTableOwner;
		this.useInterimProcessingYesNo = useInterimProcessingYesNo;
		this.metaConstraintId = metaConstraintId;
		this.primaryKeyConstraintName = primaryKeyConstraintName;
		// Any case of Y enables interim processing; null, N or any other text disables it, so "y"
		// gives true and "Yes" gives false.
		if (useInterimProcessingYesNo != null && useInterimProcessingYesNo.equalsIgnoreCase("Y")) {
			useInterimProcessing = true;
		} else {
			useInterimProcessing = false;
		}

		this.listPartitionEntityDrivingTblConstraint = listPartitionEntityDrivingTblConstraint;
		this.interimPreviewReportName = interimPreviewReportName;

		// Registration with the parent happens last, after every field has been set.
		parent.addPartitionAddtnlDrivingTable(this);
	}

	@Override
	public void loadDependents() throws MetaException {

	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	@Override
	public DbObject getDbObject() {
		return getPartitionDbAddnlDrivingTable();
	}

	public static PartitionDbAdditionalDrivingTbl getPartitionDbAddnlDrivingTable() {
		if (gobjDb == null) {
			gobjDb = new PartitionDbAdditionalDrivingTbl();
		}

		return gobjDb;
	}

	/**
	 * All constructors take a PartitionEntity parent, so the cast holds for objects built by this
	 * class.
	 */
	public PartitionEntity getParentPartitionEntity() {
		return (PartitionEntity) getParent();
	}

	@Override
	public void setDeleted() {
		super.setDeleted();
		try {
			// A MetaException from the delete is printed and swallowed, leaving the object marked
			// deleted.
			getPartitionDbAddnlDrivingTable().deleteObject(this);
		} catch (MetaException e) {
			e.printStackTrace();
		}
	}

	public void setModified(boolean modifiedFlag) {
		isModified = modifiedFlag;
	}

	public boolean isModified() {
		return isModified;
	}

	public PartitionAdditionalDrivingTbl clone(PartitionEntity clonedEntity) {
		// The four-argument constructor attaches the copy to clonedEntity, so the cloned entity
		// already contains it when this method returns.
		PartitionAdditionalDrivingTbl addnlDrvTable = new PartitionAdditionalDrivingTbl(clonedEntity, 0, metaTableName,
				0);
		addnlDrvTable.entityId = clonedEntity.getIdAsInt();
		addnlDrvTable.metaTableId = this.metaTableId;
		addnlDrvTable.metaTableName = this.metaTableName;
		addnlDrvTable.metaTableAlias = this.metaTableAlias;

		// The entity table id is looked up from the cloned entity's id and this table's alias
		// instead of being copied, so the copy refers to the cloned entity's table with the same
		// alias.
		addnlDrvTable.entityTableId = EntityObjectsSQL.getEntityTableIdForMetaAliasName(clonedEntity.getIdAsInt(),
				metaTableAlias);

		addnlDrvTable.useInterimProcessing = this.useInterimProcessing;
		addnlDrvTable.useInterimProcessingYesNo = this.useInterimProcessingYesNo;

		addnlDrvTable.interimTableName = this.interimTableName;
		addnlDrvTable.interimTableOwner = this.interimTableOwner;

		addnlDrvTable.dimInterimTableName = this.dimInterimTableName;
		addnlDrvTable.dimInterimTableOwner = this.dimInterimTableOwner;

		addnlDrvTable.businessRuleInterimTableName = this.businessRuleInterimTableName;
		addnlDrvTable.businessRuleInterimTableOwner = this.businessRuleInterimTableOwner;
		addnlDrvTable.interimPreviewReportName = this.interimPreviewReportName;

		addnlDrvTable.metaConstraintId = this.metaConstraintId;
		addnlDrvTable.primaryKeyConstraintName = this.primaryKeyConstraintName;

		// Marks the copy itself as changed so that it counts as modified for a later save.
		addnlDrvTable.setChangedItself(true);
		return addnlDrvTable;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visitedFlag) {
		visited = visitedFlag;
	}

	public long getEntityTableId() {
		return entityTableId;
	}

	public void setEntityTableId(long entityTableId) {
		this.entityTableId = entityTableId;
	}

	public long getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(long metaTableId) {
		this.metaTableId = metaTableId;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public String getMetaTableAlias() {
		return metaTableAlias;
	}

	public void setMetaTableAlias(String metaTableAlias) {
		this.metaTableAlias = metaTableAlias;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		PartitionAdditionalDrivingTbl other = (PartitionAdditionalDrivingTbl) obj;
		// Only metaTableId is compared, so two driving tables of different entities that use the
		// same meta table are equal, and list lookups or removals by equals treat them as one.
		if (this.metaTableId != other.metaTableId) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
		// consistent with equals; for metaTableId 5 the result is 31 * 1 + 5 = 36.
		result = prime * result + (int) (this.metaTableId ^ (this.metaTableId >>> 32));
		return result;
	}
}
