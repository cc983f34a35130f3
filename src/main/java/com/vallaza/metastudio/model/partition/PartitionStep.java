/*
 * Holds the partition steps, read once from PartitionDbStep into a static list shared by
 * getAllSteps and getStepById. Steps have no parent, and toString shows the description, for
 * example in selection lists.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbStep;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class PartitionStep extends ModelObject
{
	private static PartitionDbStep gobjDb = null;

	/**
	 * Null until the first lookup; this class never reloads it afterwards.
	 */
	private static ArrayList<PartitionStep> steps;

	public PartitionStep(long id, String name, String description)
	{
		super(null, id, name, description);
	}

	public static PartitionDbStep getPartitionDbStep()
	{
		if (gobjDb == null)
		{
			gobjDb = new PartitionDbStep();
		}
		return gobjDb;
	}

	public DbObject getDbObject()
	{
		return getPartitionDbStep();
	}

	public void loadDependents() throws MetaException
	{

	}

	public static ArrayList<PartitionStep> getAllSteps() throws MetaException
	{
		if (steps == null)
			steps = PartitionStep.getPartitionDbStep().getAll();
		return steps;
	}

	public String toString()
	{
		return getDescription();
	}

	public static PartitionStep getStepById(long id) throws MetaException
	{
		if (steps == null)
			steps = PartitionStep.getPartitionDbStep().getAll();
		// Searches the cached list; what a missing id returns is decided by
		// ModelObject.getObjectById.
		return getObjectById(id, steps);
	}

}
