/*
 * Models one process entry of a driving class: a process id, the driving table id and a supported
 * flag. Each entry registers itself with its driving class on construction. SubDrivingClass builds
 * two of these for a new class and removes them on deletion.
 */
package com.vallaza.metastudio.model.subset;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.subset.SubDbProcessDrivingTable;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class SubProcessDrivingTable extends ChangeableObject
{
	
	/**
	 * Database object shared by all process entries, created on the first call to
	 * getSubDbProcessDrivingTable.
	 */
	private static SubDbProcessDrivingTable gobjDb = null;
	private long drivingTableId;
	private int processId;
	private boolean supportedFlag;
	
	/**
	 * The driving table id is also passed as the id argument of the super constructor.
	 */
	public SubProcessDrivingTable(SubDrivingClass dc,long drivingTableId,int process_id, boolean supportedFlag)
	{
		super(dc,drivingTableId,null);
		setChildren(null);
		this.drivingTableId = drivingTableId;
		this.processId = process_id;
		this.supportedFlag = supportedFlag;
		dc.addMetaProcessDrivingTbl(this);
	}
	
	/**
	 * Takes the driving table id from the class's table id.
	 */
	public SubProcessDrivingTable(SubDrivingClass dc,int process_id, boolean supportedFlag)
	{
		super(dc,dc.getTableId(),null);
		setChildren(null);
		this.drivingTableId = dc.getTableId();
		this.processId = process_id;
		this.supportedFlag = supportedFlag;
		dc.addMetaProcessDrivingTbl(this);
	}
	
	public static SubDbProcessDrivingTable getSubDbProcessDrivingTable()
	{
		if(gobjDb ==null)
			gobjDb = new SubDbProcessDrivingTable();
		return gobjDb;
	}
	
	public DbObject getDbObject()
	{
		return getSubDbProcessDrivingTable();
	}

	@Override
	public void loadDependents() throws MetaException
	{
		
	}
	
	public boolean getSupportedFlag()
	{
		return supportedFlag;
	}
	
	public void setSupportedFlag(boolean supportedFlag)
	{
		this.supportedFlag = supportedFlag;
	}
	
	public long getDrivingTableId()
	{
		return drivingTableId;
	}

	public long getDrivingTableIdAsLong()
	{
		return this.drivingTableId;
	}
	public void setDrivingTableId(long drivingTableId)
	{
		this.drivingTableId = drivingTableId;
	}

	public int getProcessId()
	{
		return processId;
	}
	
	public void setProcessId(int processId)
	{
		this.processId = processId;
	}
	
	/**
	 * Sets the inherited created flag; SubDrivingClass calls this on the entries it builds.
	 */
	public void setCreated()
	{
		created = true;
	}
	
}
