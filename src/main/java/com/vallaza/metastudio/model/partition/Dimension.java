/*
 * Models one partition dimension with its name, type, data type, description and column name, and
 * owns an ordered list of parameter objects plus a list of parameters removed since the last save.
 * Every constructor registers the new dimension with its parent product. loadDependents fetches
 * the parameters once through the shared DbDimensionParameters object and reports collected
 * messages as an error event. save2Db writes the dimension, then the current and removed
 * parameters when children changed, and setDeleted cascades to every parameter.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.DbDimension;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MessageEvent;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.PartitionDimensionProduct;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class Dimension extends ChangeableObject {
	private boolean loadedDependents = false;

	/**
	 * Created lazily by getDbDimension and shared by every Dimension instance.
	 */
	private static DbDimension dbDimension;

	private String dimensionName;

	private String description;

	private String dataType;

	private String dimensionType;

	private String dimensionColumnName;

	private static final String DEFAULT_COLUMN_FOR_DATE = "MAX_DATE";

	private static final String DATA_TYPE_FOR_DATE = "DATE";

	private List<DimensionParameters> dimensionParameters = new ArrayList<DimensionParameters>();
	private List<DimensionParameters> deletedDimensionParameters = new ArrayList<DimensionParameters>();

	public Dimension(PartitionDimensionProduct parent, long id, String dimensionName, String dimensionType,
			String dataType, String description, String dimensionColumnName) {
		super(parent, id, dimensionName, dataType);
		this.dimensionName = dimensionName;
		this.dimensionType = dimensionType;
		this.dataType = dataType;
		this.description = description;
		// A null column name defaults to MAX_DATE only for a DATE data type, compared
		// case-insensitively: (null, "date") gives MAX_DATE, (null, "NUMBER") stays null, ("X",
		// "DATE") keeps X. When the column name is null, dataType must be non-null or
		// equalsIgnoreCase throws.
		this.dimensionColumnName = dimensionColumnName == null && dataType.equalsIgnoreCase(DATA_TYPE_FOR_DATE) ? DEFAULT_COLUMN_FOR_DATE
				: dimensionColumnName;
		parent.addDimension(this);
	}

	/**
	 * Leaves dataType, dimensionType and dimensionColumnName null and does not apply the MAX_DATE
	 * default.
	 */
	public Dimension(PartitionDimensionProduct parent, String dimensionName, String description, String entityType)
			throws MetaException {
		super(parent, dimensionName, description);
		this.dimensionName = dimensionName;
		this.description = description;
		parent.addDimension(this);
	}

	public static DbDimension getDbDimension() {
		if (dbDimension == null) {
			dbDimension = new DbDimension();
		}

		return dbDimension;
	}

	@Override
	public DbObject getDbObject() {
		return getDbDimension();
	}

	@Override
	public boolean isDependentsLoaded() {
		return loadedDependents;
	}

	@Override
	public void loadDependents() throws MetaException {
		MessageBuffer msgBuffer = MessageBuffer.getInstance();
		// Clears the shared message buffer first so that only messages produced by this load are
		// reported below.
		msgBuffer.clear();
		if (!loadedDependents) {
			// load dimension parameter objects
			DimensionParameters.getDbDimensionParameters().load(this);

		}
		if (!msgBuffer.isEmpty()) {
			EventManager
					.fireEvent(new MessageEvent("Error(s) occurred while loading Dimension " + getName() + ":\n\n"
							+ msgBuffer.getMsg(), MessageEvent.ERROR));
		}
		// Set even when messages were reported, so later calls do not retry the parameter load.
		loadedDependents = true;
	}

	@Override
	public void save2Db() throws MetaException {
		// Read before super.save2Db() so the decision to save children reflects the state before
		// the base save runs.
		boolean hasChangedChildren = hasChangedChildren();
		super.save2Db();
		if (hasChangedChildren) {
			// dimension parameter objects
			saveChangedObjects(dimensionParameters);
			saveChangedObjects(deletedDimensionParameters);
			// The removed list is dropped after saving; removeDimensionParameters recreates it on
			// the next removal.
			deletedDimensionParameters = null;
			setChangedChildren(false);
		}
	}

	@Override
	public void setDeleted() {
		super.setDeleted();
		List<DimensionParameters> dimParameters = getDimensionParameters();
		if (dimParameters != null) {
			// Always takes index 0 until the list is empty, since each removal shifts the rest
			// down; every removed parameter moves to the removed list and is marked deleted.
			while (dimParameters.size() > 0) {
				DimensionParameters dimParameter = dimParameters.get(0);

				removeDimensionParameters(0);
			}
		}
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDimensionType() {
		return dimensionType;
	}

	public void setDimensionType(String dimensionType) {
		this.dimensionType = dimensionType;
	}

	public List<DimensionParameters> getDimensionParameters() {
		return dimensionParameters;
	}

	public void setDimensionParameters(List<DimensionParameters> dimensionParameters) {
		this.dimensionParameters = dimensionParameters;
	}

	public void addDimensionParameters(DimensionParameters dimParameters) {
		if (dimensionParameters == null) {
			dimensionParameters = new ArrayList<DimensionParameters>();
		}
		dimensionParameters.add(dimParameters);
	}

	/**
	 * Throws IndexOutOfBoundsException for an invalid index. The removed parameter's setDeleted
	 * runs here at once, calling its database object's deleteObject rather than waiting for
	 * save2Db.
	 */
	public void removeDimensionParameters(int index) {
		if (deletedDimensionParameters == null) {
			deletedDimensionParameters = new ArrayList<DimensionParameters>();
		}
		DimensionParameters dimParameters = dimensionParameters.remove(index);
		deletedDimensionParameters.add(dimParameters);
		dimParameters.setDeleted();
	}

	public String getDimensionColumnName() {
		return dimensionColumnName;
	}

	public void setDimensionColumnName(String dimensionColumnName) {
		this.dimensionColumnName = dimensionColumnName;
	}
}
