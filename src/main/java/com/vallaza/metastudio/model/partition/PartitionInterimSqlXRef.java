/*
 * Links a partition interim to a SqlStatement of its ProductFamilyVersion and owns ordered
 * PartitionInterimSqlParameter children. The statement is held both as a raw id and as a resolved
 * object. setSqlStmtId resolves the id through interim, entity and product family version, and
 * setSqlStmt copies the object's id back. loadDependents loads the parameters, clone copies them
 * one by one, and persistence goes through one shared PartitionDbInterimSqlXRef.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbInterimSqlXRef;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SqlStatement;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class PartitionInterimSqlXRef extends OrderedChangeableObject
{
	private static PartitionDbInterimSqlXRef gobjDbSqlXRef = null;

	public static String getVersion() throws Exception
	{
		return "16";
	}

	private Long id;
	private int origin;

	private int group;
	/**
	 * Keeps the requested id even when no statement object is found for it.
	 */
	private long sqlStmtId; // to support loading
	private SqlStatement sqlStmt;

	public PartitionInterimSqlXRef(PartitionInterim parent, long id, int origin, String literal, int orderNo, int primarySecondaryFlag, long sqlStmtId)
	{
		super(parent, 0L, literal, null, orderNo);
		this.id = new Long(id);
		this.origin = origin;

		// The group stores the primary/secondary flag passed in.
		this.group = primarySecondaryFlag;

		// setSqlStmtId walks up getParentPartitionInterim to the product family version, so the
		// parent must already be linked to an entity.
		setSqlStmtId(sqlStmtId);

		parent.addSqlXRef(this);
	}

	public PartitionInterimSqlXRef(PartitionInterim parent, int order)
	{
		super(parent, order);
		
		this.origin = getOriginCode();
		
		parent.addSqlXRef(this);
	}

	@Override
	protected boolean checkBlockCondition()
	{
		return checkBlockCondition(origin);
	}

	/**
	 * The clone shares this object's SqlStatement reference and copies group and id. Each
	 * parameter's clone call registers its copy with clonedXRef, so the loop needs no add.
	 */
	public PartitionInterimSqlXRef clone(PartitionInterim cloneParent)
	{
		PartitionInterimSqlXRef clonedXRef = new PartitionInterimSqlXRef(cloneParent, this.getOrder());
		clonedXRef.setName(this.getName());
		
		clonedXRef.group = this.group;
		clonedXRef.sqlStmtId = this.sqlStmtId;
		clonedXRef.sqlStmt = this.sqlStmt;
		
		for (PartitionInterimSqlParameter clonedSqlParam : this.getPartitionInterimSqlParameters())
		{
			clonedSqlParam.clone(clonedXRef);
		}
		
		return clonedXRef;
	}
	
	public PartitionInterim getParentPartitionInterim()
	{
		return (PartitionInterim) getParent();
	}
	
	public PartitionEntity getSuperParentEntity()
	{
		return getParentPartitionInterim().getParentPartitionEntity();
	}
	
	public ProductFamilyVersion getSuperParentProductFamilyVersion()
	{
		return getSuperParentEntity().getSuperParentProductFamilyVersion();
	}

	public DbObject getDbObject()
	{
		return getPartitionDbInterimSqlXRef();
	}

	public static PartitionDbInterimSqlXRef getPartitionDbInterimSqlXRef()
	{
		if (gobjDbSqlXRef == null)
		{
			gobjDbSqlXRef = new PartitionDbInterimSqlXRef();
		}
		return gobjDbSqlXRef;
	}

	public void loadDependents() throws MetaException
	{
		PartitionInterimSqlParameter.getPartitionDbInterimSqlParameter().load(this);
	}

	public Long getIdLong()
	{
		return id;
	}

	public long getIdAsLong()
	{
		return (id == null ? 0 : id.longValue());
	}

	@Override
	public void setId(long id)
	{
		this.id = new Long(id);
	}

	/**
	 * Sets both the superclass id and the local Long id.
	 */
	public void setId(int id)
	{
		super.setId(id);

		setId((long) id);
	}

	public int getOrigin()
	{
		return origin;
	}

	public void addPartitionInterimSqlParameter(PartitionInterimSqlParameter iobjSqlParam)
	{
		addChild(iobjSqlParam);
	}

	@SuppressWarnings("unchecked")
	public List<PartitionInterimSqlParameter> getPartitionInterimSqlParameters()
	{
		return (List<PartitionInterimSqlParameter>) getChildren();
	}

	public void setPartitionInterimSqlParameters(ArrayList<PartitionInterimSqlParameter> sqlParameters)
	{
		setChildren(sqlParameters);
	}

	public void removeInterimSqlParameter(int index)
	{
		removeChild(index);
	}

	public int getGroup()
	{
		return group;
	}

	public void setGroup(int group)
	{
		this.group = group;
	}

	/**
	 * @return the sqlStmtId
	 */
	public long getSqlStmtId()
	{
		// Prefers the resolved statement's id. If lookup of 77 failed, sqlStmt is null and 77 is
		// returned.
		return (sqlStmt != null ? sqlStmt.getIdAsLong() : sqlStmtId);
	}

	/**
	 * @param sqlStmtId the sqlStmtId to set
	 */
	public void setSqlStmtId(long sqlStmtId)
	{
		this.sqlStmtId = sqlStmtId;
		
		// A miss is reported three ways: error log, status event and message buffer. sqlStmtId
		// keeps the requested value.
		sqlStmt = getSuperParentProductFamilyVersion().getSqlStatementById(sqlStmtId);
		
		if (sqlStmt == null)
		{
			final String msg = "Could not find SQL Statement object for interim " + getParentPartitionInterim().getName() + " (sqlStmtId=" + sqlStmtId
					+ ").";
			MetaLogging.error(msg);
			EventManager.fireEvent(new StatusEvent(msg));
			MessageBuffer.getInstance().addMsg(msg);
		}
	}

	/**
	 * @return the sqlStmt
	 */
	public SqlStatement getSqlStmt()
	{
		return sqlStmt;
	}

	/**
	 * @param sqlStmt the sqlStmt to set
	 */
	public void setSqlStmt(SqlStatement sqlStmt)
	{
		this.sqlStmt = sqlStmt;
		// The id is copied only if the statement has one. A null argument clears sqlStmt but keeps
		// the old sqlStmtId, which getSqlStmtId then returns.
		if ((sqlStmt != null) && (sqlStmt.getIdLong() != null))
			this.sqlStmtId = sqlStmt.getIdAsLong();
	}

}
