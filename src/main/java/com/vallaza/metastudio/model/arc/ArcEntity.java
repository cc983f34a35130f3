/*
 * ArcEntity models one archive entity inside an Application, keeping its parameters, steps, entity
 * tables, reference tables, XML constraints and additional driving tables, with interims held as
 * the base class's tree children. Each removal moves a child into a matching deleted list and
 * marks it deleted, and save2Db later persists the live and deleted lists together and then clears
 * most deleted lists. Dependents are loaded on demand through shared database-access singletons in
 * loadDependents, which also builds the cached table collection. clone and
 * loadDependentsForDiagram load dependents first when needed. Whether the entity is blocked is
 * worked out from its id range, the current user's admin flag and the user's assignment to the
 * entity.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbEntity;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MessageEvent;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Entity;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SecurityElementType;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Every add method creates its list when it is still null, because the constructor used for
 * loading leaves several lists unset until data arrives.
 */
public class ArcEntity extends Entity {
	/**
	 * Shared by every instance and created on the first call to getArcDbEntity.
	 */
	private static ArcDbEntity gobjArcDbEntity = null;

	private Boolean excludeFromRestore;
	/**
	 * Zero means no driving table has been chosen, and validateObject warns about it when the
	 * entity has tables.
	 */
	private long entityDrivingTableId;

	private ArrayList<ArcEntityParameter> parameters;
	private ArrayList<ArcEntityStep> steps;
	private ArrayList<ArcInterim> interims;
	/**
	 * Created by removeInterim the first time an interim is removed.
	 */
	private ArrayList<ArcInterim> deletedInterims;
	private ArrayList<ArcEntityTable> entityTables;
	/**
	 * Stays null after the loading constructor until addEntityRefTable or setEntityRefTables sets
	 * it, unlike the two constraint lists below, which are created at once.
	 */
	private ArrayList<ArcEntityRefTable> entityRefTables = null;
	private ArrayList<ArcXMLConstraint> xmlConstraints = new ArrayList<ArcXMLConstraint>();
	private ArrayList<ArcXMLConstraint> deletedXmlConstraints = new ArrayList<ArcXMLConstraint>();

	private ArrayList<ArcEntityParameter> deletedParameters;
	private ArrayList<ArcEntityStep> deletedSteps;

	private ArrayList<ArcEntityTable> deletedEntityTables;
	private ArrayList<ArcEntityRefTable> deletedEntityRefTables;
	/**
	 * Entity type codes; getTables fires table create events only for ARCHIVE_ONLY_ENTITY or a
	 * null type.
	 */
	public static final String XML_ENTITY = "X";
	public static final String ARCHIVE_ONLY_ENTITY = "A";
	public static final String XML_ARCHIVE_ENTITY = "B";
	/**
	 * Filled by getTables with the tables of every interim and by addInterimEntityTable, then
	 * saved in save2Db and counted by validateObject. It is a list, so the same table can appear
	 * more than once.
	 */
	public ArrayList<ArcEntityTable> interimEntityTables = new ArrayList<ArcEntityTable>();
	private String entityType;
	/**
	 * Only stored and returned here, with no rule applied.
	 */
	private Integer legalHoldCount;
	
	private ArrayList<ArcAdditionalDrivingTbl> additionalDrivingTbls = new ArrayList<ArcAdditionalDrivingTbl>();
	/**
	 * Driving tables removed with removeAddtnlDrivingTable or setDeleted wait here until save2Db
	 * persists them and resets the list to null.
	 */
	private ArrayList<ArcAdditionalDrivingTbl> delAdditionalDrivingTbls = new ArrayList<ArcAdditionalDrivingTbl>();

	/**
	 * Used for a brand-new entity. The database row and id are created before the child lists
	 * exist and before the parent registers the entity. setBlocked runs last because the block
	 * check reads the id.
	 */
	public ArcEntity(Application parent, String name, String description, String entityType) throws MetaException {
		super(parent, name, description);
		this.entityType = entityType;
		// Create, save to database, and assign unique (new) Id
		singleCreateInDb();
		parameters = new ArrayList<ArcEntityParameter>();
		steps = new ArrayList<ArcEntityStep>();
		entityRefTables = new ArrayList<ArcEntityRefTable>();
		entityTables = new ArrayList<ArcEntityTable>();
		parent.addEntity(this);
		setBlocked(checkBlockCondition());
	}

	/**
	 * Used for an entity that already has a row. Parameters, steps and entity tables stay null
	 * until the add methods or setters fill them.
	 */
	public ArcEntity(Application parent, long id, String name, String description, Boolean excludeFromRestore, long entityDrivingTableId,
			long applicationId) {
		super(parent, id, name, description);
		this.excludeFromRestore = excludeFromRestore;
		this.entityDrivingTableId = entityDrivingTableId;
		parent.addEntity(this);

		setBlocked(checkBlockCondition());
	}

	@Override
	protected boolean checkBlockCondition(int originCode) {
		// Blocked whenever the base rule blocks and the id is below 6000, or 10000 or higher.
		// Ids 6000 to 9999 go on to the user checks below.
		if (super.checkBlockCondition(originCode) && (getIdAsInt() < 6000 || getIdAsInt() >= 10000)) {
			return true;
		}
		// Admins are never blocked once the base rule and id range above have not already blocked
		// the entity.
		if (User.getInstance().isAdmin()) {
			return false;
		}

		// A non-admin who is not assigned to this entity is blocked. For example, id 7000 skips
		// the first check and is blocked here for such a user.
		if (!User.getInstance().isEntityAssignedToUser(this)) {
			return true;
		}
		
		// The entity is assigned to the current user, so unblock all changeable children
		for (ModelObject object: this.getChildren()) { 
			if (object instanceof ChangeableObject) {
				ChangeableObject table = (ChangeableObject) object;
				table.setBlocked(false);
			}
		}

		return false;
	}

	public Application getParentModule() {
		return (Application) getParent();
	}
	
	@Override
	public Application getSuperParentApplication() {
		return getParentModule();
	}
	
	public ProductFamilyVersion getSuperParentProductFamilyVersion() {
		return getParentModule().getParentProductFamilyVersion();
	}
	
	@Override
	protected boolean checkBlockCondition() {
		if (getId() == null || getIdAsInt() < 0 || (getIdAsInt() > 5999 && getIdAsInt() < 10000)) {
			if (User.getInstance().isAdmin()) {
				return false;
			}

			if (User.getInstance().isEntityAssignedToUser(this)) {
				return false;
			}
		}
		return !MetaStudio.isInternalVersion();
	}

	/**
	 * @param cloneParent
	 *            Application
	 * @return a copy of this object
	 * @throws MetaException
	 */
	public ArcEntity clone(Application cloneParent) throws MetaException {
		// The two product family versions decide below whether the clone may keep the original
		// name.
		ProductFamilyVersion origPFV = getSuperParentProductFamilyVersion();
		ProductFamilyVersion clonePFV = cloneParent.getParentProductFamilyVersion();

		// Both sides are loaded so that every child list is full before copying and the name
		// lookup on the target sees its existing entities.
		if (!isDependentsLoaded()) {
			loadDependents();
		}

		if (!cloneParent.isDependentsLoaded()) {
			cloneParent.loadDependents();
		}

		String cloneName = null;

		// A generated name is used inside the same product family version, or whenever the target
		// already has an entity with this name. Otherwise the name is kept.
		if (origPFV == clonePFV || cloneParent.getEntityByName(getName()) != null) {
			cloneName = MetaUtil.createCloneName(cloneParent, this, 50);
		} else {
			cloneName = getName();
		}
		// The constructor creates the database row, gives the clone a new id and adds the clone to
		// cloneParent.
		ArcEntity clonedEntity = new ArcEntity(cloneParent, cloneName, getDescription(), getEntityType());
		clonedEntity.excludeFromRestore = excludeFromRestore;
		clonedEntity.entityDrivingTableId = entityDrivingTableId;

		// Interims are cloned before the tables, so the tables that belong to an interim come with
		// it and only top-level tables are copied next.
		for (ArcInterim interim : getInterims()) {
			interim.clone(clonedEntity);
		}

		// The clone's entity table list starts empty before the top-level tables are cloned into
		// it.
		clonedEntity.entityTables = new ArrayList<ArcEntityTable>();
		for (ArcEntityTable table : entityTables) {
			// the tables of an interim came with its clone above
			if (table.getInterim() == null) {
				table.clone(clonedEntity, null);
			}
		}

		for (ArcEntityParameter param : parameters) {
			param.clone(clonedEntity);
		}

		for (ArcEntityStep step : steps) {
			step.clone(clonedEntity);
		}

		// Each cloned interim is renamed. When generateInterimCloneName returns null, the interim
		// is set aside and given a default name after this loop.
		List<ArcInterim> clonedInterims = clonedEntity.getInterims();
		List<ArcInterim> defNameInterims = new ArrayList<ArcInterim>();
		for (ArcInterim interim : clonedInterims) {
			String oldName = interim.getName();
			String name = interim.generateInterimCloneName(interim.getName());
			if (name != null) {
				interim.setName(name);
			} else {
				defNameInterims.add(interim);
			}
			
			if (interim.getDescription() != null) {
				// replaceAll reads both arguments as regular expressions. The second call swaps
				// the absolute value of the old entity id for the new one, so for ids -123 and
				// -456 every "123" in the description becomes "456".
				interim.setDescription(interim.getDescription().replaceAll(oldName, interim.getName()));
				interim.setDescription(interim.getDescription().replaceAll(Math.abs(getId()) + "", Math.abs(clonedEntity.getId()) + ""));

				// changing interim category name in description
				if (interim.getName().indexOf("XC") == 0) {
					interim.setDescription(interim.getDescription().replaceAll("Xa", "Xc"));
				}
			}
		}

		// Default names are only given once every other cloned interim has been renamed.
		for (ArcInterim interim : defNameInterims) {
			interim.setName(ArcInterim.generateInterimName(interim.getParentArcEntity()));
		}

		for (ArcEntityRefTable refTable : entityRefTables) {
			refTable.clone(clonedEntity);
		}
		for (ArcXMLConstraint constraint : xmlConstraints) {
			constraint.clone(clonedEntity);
		}
		
		// Clone the additional driving tables
		for (ArcAdditionalDrivingTbl addnlDrvTable : additionalDrivingTbls) {
			addnlDrvTable.clone(clonedEntity);
		}

		// Marking the clone and its children as changed makes the next save persist the whole
		// copied tree.
		clonedEntity.setChangedItself(true);
		clonedEntity.setChangedChildren(true);
		return clonedEntity;
	}

	@Override
	public DbObject getDbObject() {
		return getArcDbEntity();
	}

	/**
	 * The interim goes into both the base children and the local interims list. getInterims reads
	 * the children, not this list.
	 */
	public void addInterim(ArcInterim iobjArcInterim) {
		addChild(iobjArcInterim);
		if (interims == null) {
			interims = new ArrayList<ArcInterim>();
		}
		interims.add(iobjArcInterim);
	}

	/**
	 * Needs interims to be non-null, which means addInterim must have run before. Unlike
	 * removeInterim(int), this removes the interim only from the local list, records it as deleted
	 * and flags it.
	 */
	public void removeInterim(ArcInterim interim) {
		if (deletedInterims == null) {
			deletedInterims = new ArrayList<ArcInterim>();
		}
		interims.remove(interim);
		deletedInterims.add(interim);
		interim.setDeleted();
	}

	/**
	 * Removes only the child at this index, without recording a deletion.
	 */
	public void removeInterim(int index) {
		removeChild(index);
	}

	public void addParameter(ArcEntityParameter iobjParameter) {
		if (parameters == null) {
			parameters = new ArrayList<ArcEntityParameter>();
		}
		parameters.add(iobjParameter);
	}

	/**
	 * The index must be valid for parameters. The removed parameter is kept in deletedParameters
	 * and flagged, so save2Db can persist the deletion.
	 */
	public void removeParameter(int index) {
		if (deletedParameters == null) {
			deletedParameters = new ArrayList<ArcEntityParameter>();
		}
		ArcEntityParameter lobjParameter = parameters.remove(index);
		deletedParameters.add(lobjParameter);
		lobjParameter.setDeleted();
	}

	public void addStep(ArcEntityStep iobjStep) {
		if (steps == null) {
			steps = new ArrayList<ArcEntityStep>();
		}
		steps.add(iobjStep);
	}

	/**
	 * Same pattern as removeParameter: the step is moved to deletedSteps and flagged. setDeleted
	 * and generateSteps clear all steps this way.
	 */
	public void removeStep(int index) {
		if (deletedSteps == null) {
			deletedSteps = new ArrayList<ArcEntityStep>();
		}
		ArcEntityStep lobjStep = steps.remove(index);
		deletedSteps.add(lobjStep);
		lobjStep.setDeleted();
	}

	/**
	 * @return the excludeFromRestore
	 */
	public Boolean isExcludeFromRestore() {
		return excludeFromRestore;
	}

	/**
	 * @return the excludeFromRestore
	 */
	public Boolean getExcludeFromRestore() {
		return excludeFromRestore;
	}

	/**
	 * @param excludeFromRestore
	 *            the excludeFromRestore to set
	 */
	public void setExcludeFromRestore(Boolean excludeFromRestore) {
		this.excludeFromRestore = excludeFromRestore;
	}

	/**
	 * @return the entityDrivingTableId
	 */
	public long getEntityDrivingTableId() {
		return entityDrivingTableId;
	}

	/**
	 * @param entityDrivingTableId
	 *            the entityDrivingTableId to set
	 */
	public void setEntityDrivingTableId(long entityDrivingTableId) {
		this.entityDrivingTableId = entityDrivingTableId;
	}

	/**
	 * @return the interims
	 */
	public List<ArcInterim> getInterims() {
		// The base children are cast to interims, so every child of an ArcEntity must be an
		// ArcInterim.
		return (List<ArcInterim>) getChildren();
	}

	/**
	 * @param interims
	 *            the interims to set
	 */
	public void setInterims(ArrayList<ArcInterim> interims) {
		setChildren(interims);
	}

	/**
	 * @return the parameters
	 */
	public ArrayList<ArcEntityParameter> getParameters() {
		return parameters;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(ArrayList<ArcEntityParameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return the steps
	 */
	public ArrayList<ArcEntityStep> getSteps() {
		return steps;
	}

	/**
	 * @param steps
	 *            the steps to set
	 */
	public void setSteps(ArrayList<ArcEntityStep> steps) {
		this.steps = steps;
	}

	public ArcEntityTable getEntityTableByNameLocal(String tableName, String schemaName) {
		return ArcEntityTable.getEntityTableByName(tableName, schemaName, entityTables);
	}

	public ArcEntityTable getEntityTableByObjLocal(ArcEntityTable entityTableObj, String schemaName) {
		return ArcEntityTable.getEntityTableByObj(entityTableObj, schemaName, entityTables);
	}

	/**
	 * Looks in the top-level entity tables first, then in each interim in list order, and returns
	 * the first match or null.
	 */
	public ArcEntityTable getEntityTableByNameAll(String tableName, String schemaName) {
		ArcEntityTable foundEntityTable = getEntityTableByNameLocal(tableName, schemaName);
		if (foundEntityTable != null) {
			return foundEntityTable;
		}
		for (ArcInterim interim : getInterims()) {
			foundEntityTable = ArcEntityTable.getEntityTableByName(tableName, schemaName, interim.getEntityTables());
			if (foundEntityTable != null) {
				return foundEntityTable;
			}
		}
		return null;
	}

	@Override
	public void addTable(Table table) {
		try {
			new ArcEntityTable(this, table).setChangedItself(true);
		} catch (MetaException e) {
			MetaLogging.error(getClass(), "addTable", e);
			e.printStackTrace();
		}
	}

	/**
	 * Unnamed entity tables are ignored. Named ones are also offered to the cached table
	 * collection through updateTableList.
	 */
	public void addEntityTable(ArcEntityTable iobjEntityTable) {
		if (iobjEntityTable.getName() == null) {
			return;
		}
		if (entityTables == null) {
			entityTables = new ArrayList<ArcEntityTable>();
		}

		entityTables.add(iobjEntityTable);
		updateTableList(iobjEntityTable);
	}

	public void addInterimEntityTable(ArcEntityTable iobjEntityTable) {
		if (interimEntityTables == null) {
			interimEntityTables = new ArrayList<ArcEntityTable>();
		}
		interimEntityTables.add(iobjEntityTable);

	}

	public void removeInterimEntityTable(ArcEntityTable iobjEntityTable) {
		if (interimEntityTables != null) {
			interimEntityTables.remove(iobjEntityTable);

		}

	}

	/**
	 * Unlike addEntityRefTable, this skips a reference table that has no id yet.
	 */
	public void addEntityRefTableOld(ArcEntityRefTable iobjEntityRefTable) {
		if (iobjEntityRefTable.getId() == null) {
			return;
		}
		if (entityRefTables == null) {
			entityRefTables = new ArrayList<ArcEntityRefTable>();
		}
		entityRefTables.add(iobjEntityRefTable);
	}
	
	public void addEntityRefTable(ArcEntityRefTable iobjEntityRefTable) {
		if (entityRefTables == null) {
			entityRefTables = new ArrayList<ArcEntityRefTable>();
		}
		entityRefTables.add(iobjEntityRefTable);
	}
	
	public void addAddtnlDrivingTable(ArcAdditionalDrivingTbl iobjAddDrvngTable) {
		if (additionalDrivingTbls == null) {
			additionalDrivingTbls = new ArrayList<ArcAdditionalDrivingTbl>();
		}
		additionalDrivingTbls.add(iobjAddDrvngTable);
	}
	
	public void removeAddtnlDrivingTable(int index) {
		if (delAdditionalDrivingTbls == null) {
			delAdditionalDrivingTbls = new ArrayList<ArcAdditionalDrivingTbl>();
		}
		ArcAdditionalDrivingTbl lobjDrivingTable = additionalDrivingTbls.remove(index);
		delAdditionalDrivingTbls.add(lobjDrivingTable);
		lobjDrivingTable.setDeleted();
	}

	/**
	 * The index must be valid. Its XML constraints are cleared before the reference table itself
	 * is recorded as deleted.
	 */
	public void removeEntityRefTable(int index) {
		if (deletedEntityRefTables == null) {
			deletedEntityRefTables = new ArrayList<ArcEntityRefTable>();
		}
		ArcEntityRefTable lobjRefTable = entityRefTables.remove(index);
		lobjRefTable.removeAllXMLConstraints();
		deletedEntityRefTables.add(lobjRefTable);
		lobjRefTable.setDeleted();
	}

	/**
	 * With removeAsTable set, the matching meta table is also removed through the base
	 * removeTable. setDeleted uses true and entityTableDisconnected uses false.
	 */
	public void removeEntityTable(ArcEntityTable iobjEntityTable, boolean removeAsTable) {
		if (deletedEntityTables == null) {
			deletedEntityTables = new ArrayList<ArcEntityTable>();
		}
		entityTables.remove(iobjEntityTable);
		deletedEntityTables.add(iobjEntityTable);
		iobjEntityTable.setDeleted();
		if (removeAsTable) {
			removeTable(iobjEntityTable.getMetaTable());
		}
	}

	/**
	 * Drops the table from the top-level list without recording a deletion or flagging it.
	 */
	public void entityTableConnected(ArcEntityTable iobjEntityTable) {
		entityTables.remove(iobjEntityTable);
	}

	public void entityTableDisconnected(ArcEntityTable iobjEntityTable) {
		// The entity table is deleted when it has no meta table or when a table with the same name
		// and schema can still be found at top level or in an interim. Otherwise it is added back
		// as a top-level table.
		if (iobjEntityTable.getMetaTable() == null
				|| getEntityTableByNameAll(iobjEntityTable.getName(), iobjEntityTable.getSchemaName()) != null) {
			removeEntityTable(iobjEntityTable, false);
		} else {
			addEntityTable(iobjEntityTable);
		}
	}

	/**
	 * @return the entityTables
	 */
	public ArrayList<ArcEntityTable> getEntityTables() {
		return entityTables;
	}

	/**
	 * @param entityTables
	 *            the entityTables to set
	 */
	public void setEntityTables(ArrayList<ArcEntityTable> entityTables) {
		this.entityTables = entityTables;
	}

	/**
	 * @return the shared ArcDbEntity instance
	 */
	public static ArcDbEntity getArcDbEntity() {
		if (gobjArcDbEntity == null) {
			gobjArcDbEntity = new ArcDbEntity();
		}
		return gobjArcDbEntity;
	}

	@Override
	public void loadDependents() throws MetaException {
		MessageBuffer msgBuffer = MessageBuffer.getInstance();
		msgBuffer.clear();
		ArcEntityTable.getArcDbEntityTable().load(this);
		// Interims are loaded after the top-level entity tables, and each interim then loads its
		// own dependents before the entity's steps and parameters.
		ArcInterim.getArcDbInterim().load(this);

		for (ArcInterim interim : getInterims()) {

			interim.loadDependents();
		}
		ArcEntityStep.getArcDbStep().load(this);
		ArcEntityParameter.getArcDbParameter().load(this);
		// Called once entity and interim tables are in place, so the cached table collection can
		// be built from them.
		getTables();

		ArcEntityRefTable.getArcDbEntityRefTable().load(this);
		for (ArcEntityRefTable arcEntityRefTable : getEntityRefTables()) {
			arcEntityRefTable.loadDependents();
		}
		ArcXMLConstraint.getArcXMLDbConstraint().load(this);
		
		//Loading ArcAdditionalDrivingTbl children
		ArcAdditionalDrivingTbl.getArcDbAddnlDrivingTable().load(this);

		if (!msgBuffer.isEmpty()) {
			EventManager.fireEvent(new MessageEvent("Error(s) occurred while loading entity " + getName() + ":\n\n" + msgBuffer.getMsg(),
					MessageEvent.ERROR));
		}
	}

	public void loadDependentsForDiagram() throws MetaException {
		if (!isDependentsLoaded()) {
			loadDependents();
		}
		// getTables is passed on so each table can load its diagram data against the entity's full
		// table set.
		for (Table table : getTables()) {
			if (!table.isDependentsLoaded()) {
				table.loadDependentsForDiagram(getTables());
			}
		}
	}

	@Override
	public boolean validateObject() throws MetaException {
		int option = JOptionPane.OK_OPTION;

		// This is the same as isCreated() || !isDeleted(), so an entity that is deleted but not
		// newly created skips the prompt.
		if (isCreated() || (!isCreated() && !isDeleted())) {
			boolean entityTblsExist = entityTables != null && entityTables.size() > 0;
			boolean interimEntityTblsExist = interimEntityTables != null && interimEntityTables.size() > 0;

			// The prompt appears only when there is at least one top-level or interim entity table
			// and entityDrivingTableId is still 0.
			if ((entityTblsExist || interimEntityTblsExist) && entityDrivingTableId == 0) {
				option = JOptionPane
						.showConfirmDialog(
								null,
								"The driving table for the entity has not been selected.\nYou will not be able to search, view, and manage the retention of this entity properly.\nPlease select the driving table for the entity from the Online Archive tab. Do you want to continue?.",
								"Informatica Enterprise Data Manager", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			}
		}

		if (option == JOptionPane.NO_OPTION) {
			return false;
		}
		return true;
	}

	@Override
	public void save2Db() throws MetaException {
		// An invalid entity is skipped entirely, children included.
		if (!isValid()) {
			return;
		}
		// The flag is read before the base save, so the children are saved according to the state
		// on entry.
		boolean hasChangedChildren = hasChangedChildren();
		super.save2Db();

		if (hasChangedChildren) {
			// Live lists are saved before their deleted counterparts. Each deleted list is then
			// set to null so the same deletions are not written again.
			saveChangedObjects(entityTables);
			saveChangedObjects(interimEntityTables);
			saveChangedObjects(deletedEntityTables);
			deletedEntityTables = null;

			saveChangedObjects(parameters);
			saveChangedObjects(deletedParameters);
			deletedParameters = null;
			saveChangedObjects(entityRefTables);
			saveChangedObjects(deletedEntityRefTables);
			deletedEntityRefTables = null;
			saveChangedObjects(xmlConstraints);
			saveChangedObjects(deletedXmlConstraints);
			saveChangedObjects(steps);
			saveChangedObjects(deletedSteps);
			deletedSteps = null;
			saveChangedObjects(additionalDrivingTbls);
			saveChangedObjects(delAdditionalDrivingTbls);
			delAdditionalDrivingTbls = null;
		}
	}

	/**
	 * sets this entity and all its objects to deleted
	 */
	@Override
	public void setDeleted() {
		// Each child list is drained from the front through the same removal paths used elsewhere,
		// so every child ends up in a deleted list and flagged for save2Db.
		super.setDeleted();

		List<ArcEntityParameter> paramList = getParameters();
		if (paramList != null) {
			while (paramList.size() > 0) {
				removeParameter(0);
			}
		}

		List<ArcEntityStep> stepList = getSteps();
		if (stepList != null) {
			while (stepList.size() > 0) {
				removeStep(0);
			}
		}

		List<ArcEntityTable> entTableList = getEntityTables();

		if (entTableList != null) {
			while (entTableList.size() > 0) {
				ArcEntityTable entTable = entTableList.get(0);
				// removeAsTable is true here, so the meta tables also leave the base table list.
				removeEntityTable(entTable, true);

			}
		}
		ArrayList<ArcEntityRefTable> arcEntRefTables = getEntityRefTables();
		if (arcEntRefTables != null) {
			while (arcEntRefTables.size() > 0) {
				ArcEntityRefTable refTable = arcEntRefTables.get(0);
				if (refTable == null) {
					continue;
				}
				// The reference table's constraints are moved by hand into its own deleted list
				// before the reference table is moved into deletedEntityRefTables.
				ArrayList<ArcXMLConstraint> arcXMLConsList = refTable.getXmlConstraints();
				if (arcXMLConsList != null) {
					while (arcXMLConsList.size() > 0) {
						ArcXMLConstraint xmlCons = arcXMLConsList.get(0);
						if (xmlCons == null) {
							continue;
						}
						arcXMLConsList.remove(0);
						refTable.getDeletedXmlConstraints().add(xmlCons);
						xmlCons.setDeleted();
					}
				}
				arcEntRefTables.remove(0);
				if (deletedEntityRefTables == null) {
					deletedEntityRefTables = new ArrayList<ArcEntityRefTable>();
				}
				deletedEntityRefTables.add(refTable);
				refTable.setDeleted();
			}
		}

		ArrayList<ArcXMLConstraint> entityConstraints = getXmlConstraints();
		if (entityConstraints != null) {
			while (entityConstraints.size() > 0) {
				ArcXMLConstraint xmlConstraint = entityConstraints.get(0);
				if (xmlConstraint == null) {
					continue;
				}
				xmlConstraints.remove(0);
				deletedXmlConstraints.add(xmlConstraint);
				xmlConstraint.setDeleted();
			}
		}
		
		ArrayList<ArcAdditionalDrivingTbl> drivingTbls = getAdditionalDrivingTbls();
		if (drivingTbls != null) {
			while (drivingTbls.size() > 0) {
				ArcAdditionalDrivingTbl additionalDrvTbl = drivingTbls.get(0);
				if (additionalDrvTbl == null) {
					continue;
				}
				additionalDrivingTbls.remove(0);
				if (delAdditionalDrivingTbls == null) {
					delAdditionalDrivingTbls = new ArrayList<ArcAdditionalDrivingTbl>();
				}
				delAdditionalDrivingTbls.add(additionalDrvTbl);
				additionalDrvTbl.setDeleted();
			}
		}
	}
	
	/**
	 * Each entity table loads its dependents first. A load failure is only printed, and that table
	 * is then added only if its meta table is set. The TreeSet sorts tables by their natural order
	 * and drops duplicates.
	 */
	private void extractTablesToSet(Collection<ArcEntityTable> collEntityTables, TreeSet<Table> tableSet) {
		if (collEntityTables != null) {
			for (ArcEntityTable entityTable : collEntityTables) {
				try {
					entityTable.loadDependents();
				} catch (MetaException e) {
					e.printStackTrace();
				}

				if (entityTable.getMetaTable() != null) {
					Table tempTbl = entityTable.getMetaTable();
					// Links the meta table back to the entity table that brought it in.
					tempTbl.setEntityTbl(entityTable);
					tableSet.add(entityTable.getMetaTable());
				}
			}
		}
	}

	@Override
	public Collection<Table> getTables() {
		if (tables == null) {
			TreeSet<Table> tableSet = new TreeSet<Table>();

			extractTablesToSet(entityTables, tableSet);

			if (getInterims() != null) {
				for (ArcInterim interim : getInterims()) {
					extractTablesToSet(interim.getEntityTables(), tableSet);
					if (interim.getEntityTables() != null && interim.getEntityTables().size() > 0) {
						interimEntityTables.addAll(interim.getEntityTables());
					}
				}
			}

			tables = new ArrayList<Table>(tableSet);
			// Create events are fired only for archive-only entities or when no type is set, one
			// event per table in sorted order.
			if (entityType == null || entityType.equals(ARCHIVE_ONLY_ENTITY)) {
				for (Table table : tableSet) {
					EventManager.fireEvent(new ModelChangeEvent(table, this, ModelChangeEvent.TYPE_CREATE));
				}
			}
		}

		return tables;
	}

	/**
	 * Returns the cache as it stands, which can be null if getTables has not run yet.
	 */
	public Collection<Table> getAllEntityTables() {
		return tables;
	}

	/**
	 * Names can repeat when several tables share a name. entityTables must be non-null.
	 */
	public List<String> getTableNamesInEntity() {
		List<String> tableNames = new ArrayList<String>();
		for (ArcEntityTable entTab : entityTables) {
			tableNames.add(entTab.getName());
		}
		if (getInterims() != null) {
			for (ArcInterim interim : getInterims()) {
				for (ArcEntityTable entTab : interim.getEntityTables()) {
					tableNames.add(entTab.getName());
				}
			}
		}
		return tableNames;
	}

	public void updateTableList(ArcEntityTable entityTable) {
		// Uses the base class list, so the entity's table set is not rebuilt here. Nothing happens
		// until that list exists. The added table is linked back to its entity table, as the load
		// does.
		Collection<Table> tableList = super.getTables();
		if (tableList != null) {
			Table table = getSuperParentProductFamilyVersion().getTableByName(entityTable.getName(), entityTable.getSchemaName());
			if (table != null && !tableList.contains(table)) {
				table.setEntityTbl(entityTable);
				tableList.add(table);
				EventManager.fireEvent(new ModelChangeEvent(table, this, ModelChangeEvent.TYPE_CREATE));
			}
		}
	}

	/**
	 * Despite the name, only the interims' tables are collected here. Top-level entity tables are
	 * not included.
	 */
	public Collection<ArcEntityTable> getAllConnectedEntityTables() {
		ArrayList<ArcEntityTable> allEntityTables = new ArrayList<ArcEntityTable>();
		if (getInterims() != null) {
			for (ArcInterim interim : getInterims()) {
				if (interim.getEntityTables() != null) {
					allEntityTables.addAll(interim.getEntityTables());
				}
			}
		}
		return allEntityTables;
	}

	/**
	 * Old steps are removed and recorded as deleted, then new steps are numbered from 1 across all
	 * groups. Example with interims A and B, where only A has update subsets s1 and s2: id 10
	 * gives A=1 and B=2, id 20 gives A=3 and B=4, id 30 gives A=5, then s1=6 and s2=7 under id 40,
	 * then B=8. After that, the id 100 steps follow forward and the id 110 steps follow in
	 * reverse.
	 */
	public void generateSteps() throws MetaException {
		if (steps == null) {
			steps = new ArrayList<ArcEntityStep>();
		}

		while (steps.size() > 0) {
			removeStep(0);
		}
		// Sort interims before generating steps
		Collections.sort(getInterims());

		int stepNr = 1;
		// Each helper skips a step type that is null and returns the next free step number, which
		// the following group continues from.
		ArcStep stepType = ArcStep.getStepById(10L);
		stepNr = addInterimsSteps(stepType, stepNr, null);
		stepType = ArcStep.getStepById(20L);
		stepNr = addInterimsSteps(stepType, stepNr, null);
		stepType = ArcStep.getStepById(30L);
		stepNr = addInterimsSteps(stepType, stepNr, ArcStep.getStepById(40L));
		stepType = ArcStep.getStepById(100L);
		stepNr = addInterimsEntityTablesSteps(stepType, stepNr, false);
		stepType = ArcStep.getStepById(110L);
		stepNr = addInterimsEntityTablesSteps(stepType, stepNr, true);

	}

	/**
	 * Same clearing as generateSteps, but only the id 100 group is built, and interims are not
	 * sorted first.
	 */
	public void generateStepsForVirtualView() throws MetaException {
		if (steps == null) {
			steps = new ArrayList<ArcEntityStep>();
		}

		while (steps.size() > 0) {
			removeStep(0);
		}

		int stepNr = 1;
		ArcStep stepType = ArcStep.getStepById(100L);
		stepNr = addInterimsEntityTablesSteps(stepType, stepNr, false);

	}

	private ArcEntityStep createStepWithDefaultAttributes(int order, ArcStep stepType, ArcInterim interim) {
		// The step is created with this entity as its owner and the given order, and is enabled by
		// default.
		ArcEntityStep step = new ArcEntityStep(this, order);
		step.setStep(stepType);
		step.setInterim(interim);
		step.setEnabled(true);
		return step;
	}

	/**
	 * Each interim gets one step. When nestedStepType is set, that interim's update-subset steps
	 * follow straight after it.
	 */
	private int addInterimsSteps(ArcStep stepType, int stepNr, ArcStep nestedStepType) {
		if (stepType != null && getInterims() != null) {
			for (ArcInterim interim : getInterims()) {
				createStepWithDefaultAttributes(stepNr++, stepType, interim);

				if (nestedStepType != null) {
					stepNr = addBusinessRulesSteps(nestedStepType, stepNr, interim);
				}
			}
		}
		return stepNr;
	}

	private int addBusinessRulesSteps(ArcStep stepType, int stepNr, ArcInterim interim) {
		// Nothing is added unless the interim has business rules. Then there is one step per
		// ordered update subset, each carrying its subset id.
		if (stepType != null && interim.getBusinessRules() != null) {
			for (Integer oIntSubsetId : interim.getOrderedUpdateSubsets()) {
				ArcEntityStep step = createStepWithDefaultAttributes(stepNr++, stepType, interim);
				step.setUpdateSubsetId(oIntSubsetId);
			}
		}
		return stepNr;
	}

	private int addInterimsEntityTablesSteps(ArcStep stepType, int stepNr, boolean reverse) {
		if (stepType != null && getInterims() != null) {
			for (int i = 0; i < getInterims().size(); i++) {
				// With reverse set, both interims and tables are walked from last to first. With 3
				// interims, i=0 picks index 2.
				int interimIndex = reverse ? getInterims().size() - 1 - i : i;
				ArcInterim interim = getInterims().get(interimIndex);
				if (interim.getEntityTables() != null) {
					// This sorts the interim's table list in place, which is a visible change for
					// other callers. Every table must have a meta table, or getTableType fails.
					Collections.sort(interim.getEntityTables());
					for (int j = 0; j < interim.getEntityTables().size(); j++) {
						int entityTableIndex = reverse ? interim.getEntityTables().size() - 1 - j : j;
						ArcEntityTable entityTable = interim.getEntityTables().get(entityTableIndex);
						String tableType = entityTable.getMetaTable().getTableType();

						try {
							// Views only get the insert step
							ArcStep insertStepType = ArcStep.getStepById(100L);
							if ("V".equalsIgnoreCase(tableType) && !insertStepType.equals(stepType)) {
								continue;
							}
						} catch (MetaException e) {
							// If the insert step cannot be looked up, the error is logged and the
							// step is still created, whatever the table type.
							MetaLogging.error(ArcEntity.class, "addInterimsEntityTablesSteps", "ArcStep, int, boolean", e);
							e.printStackTrace();
						}

						ArcEntityStep step = createStepWithDefaultAttributes(stepNr++, stepType, interim);
						step.setEntityTable(entityTable);
					}
				}
			}
		}
		return stepNr;
	}

	public ArrayList<Lov> getAllLovs() {
		ArrayList<Lov> lovs = new ArrayList<Lov>();
		// The first entry is always null, followed by the parent version's LOVs for products 3 and
		// 0, then the same pair from the platform version when one exists.
		lovs.add(null);
		ProductFamilyVersion parentVersion = getSuperParentProductFamilyVersion();
		lovs.addAll(parentVersion.getLovsForProduct(3));
		lovs.addAll(parentVersion.getLovsForProduct(0));

		Model pModel = parentVersion.getParentProductFamily().getParentModel();
		ProductFamilyVersion platformVersion = ProductFamilyVersion.getPlatformProductFamilyVersion(pModel);
		if (platformVersion != null) {
			lovs.addAll(platformVersion.getLovsForProduct(3));
			lovs.addAll(platformVersion.getLovsForProduct(0));
		}

		return lovs;

	}

	public List<SecurityElementType> getAllSecurityGroups() {
		// The product family's list is cloned before a null is inserted at index 0, so the null
		// goes into the copy.
		List<SecurityElementType> securityElementTypes = (List<SecurityElementType>) getSuperParentProductFamilyVersion()
				.getParentProductFamily().getSecurityElementTypes().clone();
		securityElementTypes.add(0, (SecurityElementType) null);

		return securityElementTypes;
	}

	/**
	 * Gets the interim by the given name
	 */
	public ArcInterim getInterimByName(String interimName) {
		// Returns the first interim whose name equals interimName. Every interim name must be
		// non-null, or equals fails.
		if (getInterims() == null) {
			return null;
		} else {
			for (ArcInterim arcInterim : getInterims()) {
				if (arcInterim.getName().equals(interimName)) {
					return arcInterim;
				}
			}
		}

		return null;

	}

	/**
	 * @return the entityType
	 */
	public String getEntityType() {
		return entityType;
	}

	/**
	 * @param entityType
	 *            the entityType to set
	 */
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	@Override
	public void setChangedItself(boolean changed) {
		super.setChangedItself(changed);
		ArrayList<XmlEntity> xmlEntities = getSuperParentApplication().getXmlEntities();
		XmlEntity xmlEntity = XmlEntity.getObjectById(getIdAsInt(), xmlEntities);
		if (xmlEntity != null) {
			xmlEntity.setChangedItself(true);
		}
	}

	public ArrayList<ArcEntityRefTable> getEntityRefTables() {
		return entityRefTables;
	}

	public void setEntityRefTables(ArrayList<ArcEntityRefTable> entityRefTables) {
		this.entityRefTables = entityRefTables;
	}

	public void addXMLEntityConstraint(ArcXMLConstraint iobjEntityConstraint) {
		if (xmlConstraints == null) {
			xmlConstraints = new ArrayList<ArcXMLConstraint>();
		}
		xmlConstraints.add(iobjEntityConstraint);

	}

	public void removeXMLEntityConstraint(int index) {
		if (deletedXmlConstraints == null) {
			deletedXmlConstraints = new ArrayList<ArcXMLConstraint>();
		}
		ArcXMLConstraint iobjEntityConstraint = xmlConstraints.remove(index);
		deletedXmlConstraints.add(iobjEntityConstraint);
		iobjEntityConstraint.setDeleted();
	}

	public ArrayList<ArcXMLConstraint> getXmlConstraints() {
		return xmlConstraints;
	}

	public void setXmlConstraints(ArrayList<ArcXMLConstraint> xmlConstraints) {
		this.xmlConstraints = xmlConstraints;
	}

	//Getters and setter for entity-specific additional driving tables
	public ArrayList<ArcAdditionalDrivingTbl> getAdditionalDrivingTbls() {
		return additionalDrivingTbls;
	}

	public void setAdditionalDrivingTbls(
			ArrayList<ArcAdditionalDrivingTbl> additionalDrivingTbls) {
		this.additionalDrivingTbls = additionalDrivingTbls;
	}

	public ArrayList<ArcAdditionalDrivingTbl> getDelAdditionalDrivingTbls() {
		return delAdditionalDrivingTbls;
	}

	public void setDelAdditionalDrivingTbls(
			ArrayList<ArcAdditionalDrivingTbl> delAdditionalDrivingTbls) {
		this.delAdditionalDrivingTbls = delAdditionalDrivingTbls;
	}

	/**
	 * Returns the first reference table whose constraints contain this one, or null.
	 * entityRefTables must be non-null.
	 */
	public ArcEntityRefTable hasEntityRefTable(ArcXMLConstraint constraint) {
		for (ArcEntityRefTable refTbl : entityRefTables) {
			if (refTbl.getXmlConstraints().contains(constraint)) {
				return refTbl;
			}
		}
		return null;
	}

	public void deleteRefTblConstraint(ArcEntityRefTable refTable, ArcXMLConstraint constraint) {
		// The constraint is removed from the reference table by its index there, then dropped from
		// this entity's list without being added to deletedXmlConstraints.
		ArrayList<ArcXMLConstraint> constraints = refTable.getXmlConstraints();
		refTable.removeXMLConstraint(constraints.indexOf(constraint));
		xmlConstraints.remove(constraint);
	}

	public void setLegalHoldCount(Integer legalHoldCount) {
		this.legalHoldCount = legalHoldCount;
	}

	public Integer getLegalHoldCount() {
		return legalHoldCount;
	}
}
