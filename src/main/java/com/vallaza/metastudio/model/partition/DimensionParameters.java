/*
 * Represents one ordered parameter of a Dimension, holding its name, type and the owning dimension
 * id. Every constructor registers the new object with its parent through addDimensionParameters,
 * so constructing one is enough to attach it. Persistence goes through one lazily created
 * DbDimensionParameters shared by all instances, and setDeleted calls its deleteObject right away.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.DbDimensionParameters;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class DimensionParameters extends OrderedChangeableObject {
	private boolean loadedDependents = false;

	private static DbDimensionParameters dbDimensionParameters;

	private long dimensionId;

	private String parameterName;

	private String parameterType;

	public DimensionParameters(Dimension parent, int order) {
		super(parent, order);
		parent.addDimensionParameters(this);
	}

	public DimensionParameters(Dimension parent, int order, String parameterName) {
		super(parent, order);
		this.parameterName = parameterName;
		parent.addDimensionParameters(this);
	}

	public DimensionParameters(Dimension parent, long id, long dimensionId, String parameterName, int order) {
		super(parent, id, parameterName, order);
		this.dimensionId = dimensionId;
		this.parameterName = parameterName;
		parent.addDimensionParameters(this);
	}

	/**
	 * Passes order 0 to the base class, so parameters built this way do not take an order from the
	 * caller.
	 */
	public DimensionParameters(Dimension parent, long id, long dimensionId, String parameterName, String parameterType) {
		super(parent, id, parameterName, 0);
		this.dimensionId = dimensionId;
		this.parameterName = parameterName;
		this.parameterType = parameterType;
		parent.addDimensionParameters(this);
	}

	public static DbDimensionParameters getDbDimensionParameters() {
		if (dbDimensionParameters == null) {
			dbDimensionParameters = new DbDimensionParameters();
		}

		return dbDimensionParameters;
	}

	@Override
	public DbObject getDbObject() {
		return getDbDimensionParameters();
	}

	@Override
	public boolean isDependentsLoaded() {
		return loadedDependents;
	}

	@Override
	public void loadDependents() throws MetaException {

	}

	@Override
	public void setDeleted() {
		super.setDeleted();
		try {
			// A MetaException from the delete is printed and not rethrown, so the object stays
			// marked deleted even when the delete call failed.
			getDbDimensionParameters().deleteObject(this);
		} catch (MetaException e) {
			e.printStackTrace();
		}
	}

	public long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}
}
