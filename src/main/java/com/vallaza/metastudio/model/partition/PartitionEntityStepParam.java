/*
 * Holds one parameter of a partition entity step: its data type, parameter type, default value and
 * interim column name, plus the name, description and position kept by the ordered base class.
 * Both constructors add the new object to the parent step straight away. Persistence goes through
 * one PartitionDbEntityStepParam that all instances share.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityStepParam;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

public class PartitionEntityStepParam extends OrderedChangeableObject {
	
	 
     private String paramDataType;

     private String paramType;

     private String paramDefaultValue;

     private String interimColumnName;
	 
	/**
	 * Rebuilds a stored parameter; the paramOrder argument becomes the inherited order that
	 * getParamOrder reads back.
	 */
	public PartitionEntityStepParam(PartitionEntityStep parent, int id, String name, String description, int paramOrder, String dataType, String paramType, String defaultValue, String interimColumn)
	{
		super(parent, id, name, description, paramOrder);
		this.paramDataType = dataType;
		this.paramType     = paramType;
		this.paramDefaultValue = defaultValue;
		this.interimColumnName = interimColumn;
		parent.addStepEntityParam(this);
	}

		/**
		 * Builds a new, unnamed parameter at the given position, registers it with the parent
		 * step, and then marks it as created.
		 */
		public PartitionEntityStepParam(PartitionEntityStep parent, int stepOrder)
		{
			super(parent, null, null, stepOrder);
			parent.addStepEntityParam(this);
			created = true;
			
		}
	


	/**
	 * Created lazily on the first call to getPartitionDbEntityStepParam and reused on every later
	 * call.
	 */
	private static PartitionDbEntityStepParam gobjDb = null;

	public static PartitionDbEntityStepParam  getPartitionDbEntityStepParam() {
		
		
		if (gobjDb==null)
		{
			gobjDb = new PartitionDbEntityStepParam ();
		}
		
		return gobjDb;
		
	}
	
	@Override
	public DbObject getDbObject() {
		return  getPartitionDbEntityStepParam();
	}
	
	/**
	 * A step parameter has no dependents to load, so this does nothing.
	 */
	@Override
	public void loadDependents() throws MetaException {
	}

	
	private static ArrayList <PartitionEntityStepParam>   stepParams;

	public String getInterimColumnName() {
		return interimColumnName;
	}

	public void setInterimColumnName(String interimColumnName) {
		this.interimColumnName = interimColumnName;
	}

	/**
	 * @return the paramDataType
	 */
	public String getParamDataType() {
		return paramDataType;
	}

	/**
	 * @param paramDataType the paramDataType to set
	 */
	public void setParamDataType(String paramDataType) {
		this.paramDataType = paramDataType;
	}

	/**
	 * @return the paramDefaultValue
	 */
	public String getParamDefaultValue() {
		return paramDefaultValue;
	}

	/**
	 * @param paramDefaultValue the paramDefaultValue to set
	 */
	public void setParamDefaultValue(String paramDefaultValue) {
		this.paramDefaultValue = paramDefaultValue;
	}

	/**
	 * @return the paramType
	 */
	public String getParamType() {
		return paramType;
	}

	/**
	 * @param paramType the paramType to set
	 */
	public void setParamType(String paramType) {
		this.paramType = paramType;
	}


	/**
	 * Parameter order is stored as the inherited order, and these two methods only forward to it.
	 */
	public void setParamOrder(int iintOrder) {
		setOrder(iintOrder);
		}
		
	public int getParamOrder() {
		return 
		getOrder()
		;
	}

	// retrieve parent step
	public PartitionEntityStep getParentPartitionEntityStep() {
		// Casts the base-class parent, which both constructors set to a PartitionEntityStep.
		return (PartitionEntityStep) getParent();
	}

}
