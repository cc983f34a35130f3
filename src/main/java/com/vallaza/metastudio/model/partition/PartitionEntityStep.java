package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityStep;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * PartitionEntityStep represents one step used by a partition entity.
 *
 */
public class PartitionEntityStep extends OrderedChangeableObject
{
	/** Flag indicating whether dependent objects for this object are loaded. */
	private boolean areDependentsLoaded = false;

	/** Partition DB entity step object. */
	private static PartitionDbEntityStep gobjPartitionDbStep = null;

	/** List of all Entity step parameters linked to current entity step .*/
	private ArrayList<PartitionEntityStepParam> stepParams;

	/**
	 * Holds removed params until the next save, which sets it back to null. removeStepEntityParams
	 * recreates it when needed.
	 */
	private ArrayList<PartitionEntityStepParam> deletedPartitionEntityStepParams;

	/**
	 * ID of the step for which this Entity Step represents a usage.
	 */
	private long stepId;

	/**
	 * Interim used for this step.
	 */
	private PartitionInterim interim;

	/** ID of the subset. **/
	private Integer updateSubsetId;

	/**
	 * Is the step enabled for maintenance (as opposed to disabled).
	 */
	private Boolean enabled;

	/**
	 * Name of the fully qualified PL/SQL package, procedure or function.
	 */
	private String executableName;

	/**
	 * Resolved pointer to the entity table for which the current package is used.
	 */
	private PartitionEntityTable entityTable;

	/**
	 * PartitionEntityStep constructor for a new object.
	 * @param parent Hierarchical parent object of the current Model Step. 
	 * @param stepOrder The order number of the normalized Model Step list.
	 */
	public PartitionEntityStep(PartitionEntity parent, int stepOrder)
	{
		super(parent, stepOrder);
		// New steps start enabled. The database constructor takes enabled as given, including
		// null.
		this.enabled = true;
		parent.addStep(this);
	}

	/**
	 * PartitionEntityStep constructor loading attributes from the database.
	 * Load the database fields of the current Partition Entity Step from database.
	 * @param parent Hierarchical parent object of the current Model Step.
	 * @param id Primary unique ID identifying this object in the DB.
	 * @param name Name set by an user ("step alias name" in database).
	 * @param stepOrder Order number of the Model Step.
	 * @param stepId ID of the step for which this Entity Step represents a usage.
	 * @param interimId ID of the interim which this Entity Step is linked to.
	 * @param updateSubsetId The subset ID.
	 * @param enabled Is the step enabled for maintenance (as opposed to disabled).
	 * @param executableName Name of the fully qualified PL/SQL package, procedure or function.
	 * @param entityTableId The id of this entity table.
	 */
	public PartitionEntityStep(PartitionEntity parent, long id, String name, int stepOrder,
			long stepId, Long interimId, Integer updateSubsetId, Boolean enabled, String executableName, Long entityTableId)
	{
		super(parent, id, name, stepOrder);
		this.stepId = stepId;
		if (interimId != null)
		{
			// Resolved among the parent's interims, so those must already be known to the parent.
			interim = getObjectById(interimId, parent.getInterims());
		}
		if (entityTableId != null)
		{
			// Resolved among all tables connected to the parent entity.
			entityTable = 
			    getObjectById(entityTableId, parent.getAllConnectedEntityTables());
		}
		this.updateSubsetId = updateSubsetId;
		this.enabled = enabled;
		this.executableName = executableName;
		parent.addStep(this);
	}

	/**
	 * @return The parent Partition entity.
	 */
	public PartitionEntity getParentPartitionEntity()
	{
		return (PartitionEntity) getParent();
	}

	/**
	 * Clone the current Partition Entity Step.
	 * @param cloneParent the new parent of the Partition Entity Step.
	 * @return the cloned PartitionEntityStep.
	 * @throws MetaException issues. 
	 */
	public PartitionEntityStep clone(PartitionEntity cloneParent) throws MetaException
	{
		PartitionEntityStep clonedStep = new PartitionEntityStep(cloneParent, getOrder());
		clonedStep.setName(getName());
		clonedStep.setDescription(getDescription());
		clonedStep.stepId = stepId;
		clonedStep.updateSubsetId = updateSubsetId;
		clonedStep.enabled = enabled;
		clonedStep.executableName = executableName;
		// The interim is matched by name and description when a description exists, and by name
		// only otherwise. It may resolve to null if the clone parent has no match.
		if (interim != null && interim.getDescription() != null)
		{
			clonedStep.interim = (interim == null) ? null :
			                     ModelObject.getObjectByNameDesc(interim.getName(), 
										 interim.getDescription(), 
										 cloneParent.getInterims());
		}
		else
		{
			clonedStep.interim = (interim == null) ? null :
			                     ModelObject.getObjectByName(interim.getName(), 
										 cloneParent.getInterims());
		}
		if (entityTable == null)
		{
			clonedStep.entityTable = null;
		}
		else
		{
			// The interim is resolved first, because the fallback below looks in the cloned
			// interim's tables. The local lookup uses the table and its schema name.
			clonedStep.entityTable = cloneParent.getEntityTableByObjLocal(entityTable,
					entityTable.getSchemaName());
			/* If the table is not found locally, try looking it up in the interim's entity tables. */
			if (clonedStep.entityTable == null && clonedStep.interim != null)
			{
				clonedStep.entityTable = PartitionEntityTable.getEntityTableByObj(entityTable,
						entityTable.getSchemaName(),
						clonedStep.interim.getEntityTables());
			}
		}
		// Step params and the loaded flag are not copied.
		return clonedStep;
	}

	/**
	 * Property getter for {@link PartitionDbEntityStep}.
	 * @return the gobjPartitionDbStep
	 */
	public static PartitionDbEntityStep getPartitionDbStep()
	{
		if (gobjPartitionDbStep == null)
		{
			gobjPartitionDbStep = new PartitionDbEntityStep();
		}
		return gobjPartitionDbStep;
	}

	/** {@inheritDoc} */
	@Override
	public DbObject getDbObject()
	{
		return getPartitionDbStep();
	}

	/** {@inheritDoc} */
	@Override
	public void loadDependents() throws MetaException
	{
		// Loads once per object. The flag is never reset here.
		if (!areDependentsLoaded)
		{
			PartitionEntityStepParam.getPartitionDbEntityStepParam().load(this);
			areDependentsLoaded = true;
		}
	}

	/**
	 * Gets a PartitionStep replacement object associated with the current entity step.
	 * @return The replacement PartitionStep object.
	 * @throws MetaException Issues encountered looking up the object.
	 */
	public PartitionStep getStep() throws MetaException
	{
		return PartitionStep.getStepById(stepId);
	}

	/**
	 * Sets the referenced standard step.
	 * @param step The new PartitionStep for the current entity step.
	 */
	public void setStep(PartitionStep step)
	{
		// Also renames this step to the standard step's name. step must be non-null.
		this.stepId = step.getIdAsInt();
		this.setName(step.getName());
	}

	/**
	 * Gets the Id of the step for which current Entity step represents a usage.
	 * @return The id of the standard step object.
	 */
	public long getStepId()
	{
		return stepId;
	}
	
	/**
	 * Returns the entity table pointed to by this step.
	 * @return The Partition Entity Table associated with the step.
	 */
	public PartitionEntityTable getEntityTable()
	{
		return entityTable;
	}
	/**
	 * Sets the Entity table to which this step will be applied.
	 * @param entityTable The Partition Entity Table associated with the step.
	 */
	public void setEntityTable(PartitionEntityTable entityTable)
	{
		this.entityTable = entityTable;
	}

	/**
	 * Indicates if the step is enabled for maintenance.
	 * @return Is the step enabled?
	 */
	public Boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Sets the enabled flag for this Partition entity step.
	 * @param enabled Is the step enabled ?
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Gets the name of the executable (package, procedure, function) used in this step.
	 * @return the name.
	 */
	public String getExecutableName()
	{
		return executableName;
	}
	/**
	 * Sets the name of the executable (package, procedure, function) used in this step.
	 * @param executableName the name to set.
	 */
	public void setExecutableName(String executableName)
	{
		this.executableName = executableName;
	}

	/**
	 * Gets the Partition Interim linked to this entity step.
	 * @return the interim. Returns null if an interim is not linked.
	 */
	public PartitionInterim getInterim()
	{
		return interim;
	}
	/**
	 * Sets the Partition Interim linked to this step.
	 * @param interim the interim to set.
	 */
	public void setInterim(PartitionInterim interim)
	{
		this.interim = interim;
	}
	
	/**
	 * Gets the real time update subset to which this step is linked.
	 * @return the real time update subset ID.
	 */
	public Integer getUpdateSubsetId()
	{
		return updateSubsetId;
	}
	
	/**
	 * Sets the real time update subset ID to which this step is linked.
	 * @param subsetId the real time update subset ID to set.
	 */
	public void setUpdateSubsetId(Integer subsetId)
	{
		this.updateSubsetId = subsetId;
	}
	
	public List<PartitionInterim> getAllInterimTables() throws MetaException
	{
		return this.getParentPartitionEntity().getInterims();
	}
	
	/**
	 * Returns the list of entity table names; currently always empty.
	 * @return an empty list.
	 */
	public ArrayList<String> getAllEntityTableNames()
	{
		// Always a new empty list.
		return new ArrayList<String>();
	}
	

	/**
	 * 
	 * Sets step order.
	 * @param iintOrder step order.
	 */
	public void setStepOrder(int iintOrder)
	{
		this.setOrder(iintOrder);
	}

	/**
	 * Gets step order. 
	 * @return int stepOrder.
	 */
	public int getStepOrder()
	{
		return this.getOrder();
	}

	/**
	 * Add new Partition Entity step param.
	 * @param lobjStep param.
	 */
	public void addStepEntityParam(PartitionEntityStepParam lobjStep)
	{
		// Created on first add.
		if(stepParams == null)
		{
			stepParams = new ArrayList<PartitionEntityStepParam>();
		}
		stepParams.add(lobjStep);
	}    

	/**
	 * Gets the list of Partition Entity Step params.
	 * @return The list of PartitionEntityStepParam.
	 */
	public ArrayList<PartitionEntityStepParam> getStepEntityParams()
	{
		return stepParams;
	}

	/**
	 * Sets the list of all parameters.
	 * @param stepParams The list of all parameters.
	 */
	public void setStepEntityParams(ArrayList<PartitionEntityStepParam> stepParams)
	{
		this.stepParams = stepParams;
	}

	/**
	 * This method removes the step param.
	 * @param index integer index of step param.
	 */
	public void removeStepEntityParams(int index)
	{
		if(deletedPartitionEntityStepParams == null)
		{
			deletedPartitionEntityStepParams = 
				new ArrayList<PartitionEntityStepParam>();
		}
		// stepParams must be non-null, and the index must be from 0 to size-1.
		PartitionEntityStepParam lobjStepParam = this.stepParams.remove(index);
		deletedPartitionEntityStepParams .add(lobjStepParam);
		lobjStepParam.setDeleted();
	}    

	/**
	 * @return The parent Partition Entity.
	 */
	public PartitionEntity getParentPartitionEnity()
	{
		return (PartitionEntity) getParent();
	}

	/** {@inheritDoc} */
	@Override
	public void save2Db() throws MetaException
	{
		// If the object is not valid. Return;
		if(!isValid())
		{
			return;
		}
		// Read before super.save2Db() runs, and the params are saved according to this value.
		boolean hasChangedChildren = hasChangedChildren();
		super.save2Db();

		// Save all the changed stepParams.
		if(hasChangedChildren)
		{
			saveChangedObjects(stepParams);

			// After saving, the deleted list is dropped, so each deletion is written only once.
			saveChangedObjects(deletedPartitionEntityStepParams);
			// Clear the list of deleted params.
			deletedPartitionEntityStepParams = null;
		}
	}
}
