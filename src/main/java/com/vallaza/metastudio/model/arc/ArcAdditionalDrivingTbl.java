package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbAdditionalDrivingTbl;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * This class is used to create object by loading
 * object of model from db
 *
 */
public class ArcAdditionalDrivingTbl extends OrderedChangeableObject
{
	/**
	 * One shared db object for all instances; created on first call to getArcDbAddnlDrivingTable
	 * and never replaced.
	 */
	private static ArcDbAdditionalDrivingTbl gobjDb = null;
	private Long entityId;
	private Long extMetaTableId;
	private String metaTableName;
	private String toDrvTblWhereClause;
	private String fromDrvTblWhereClause;
	private Boolean updated = false;
	private boolean isModified = false;
	private boolean visited = false;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            : parent entity
	 * @param order
	 *            : order
	 */
	public ArcAdditionalDrivingTbl( ArcEntity parent , int order )
	{
		super( parent, order );

		// The entity id is copied from the parent once, here; it is not re-read if the parent's id
		// changes later.
		this.setEntityId( parent.getIdAsInt() );
		// Constructing an instance registers it with the parent, so callers must not add it to the
		// parent again.
		parent.addAddtnlDrivingTable( this );
	}

	/**
	 * @param parent
	 * @param id
	 * @param entityId
	 * @param extMetaTableId
	 * @param toDrvTblWhereClause
	 * @param fromDrvTblWhereClause
	 * @param metaTblName
	 */
	public ArcAdditionalDrivingTbl( ArcEntity parent, long id, long entityId, long extMetaTableId, String toDrvTblWhereClause, String fromDrvTblWhereClause, String metaTblName )
	{
		// Loaded rows get a null name and order 0; the entity id comes from the argument, not from
		// the parent.
		super( parent, id, null, 0 );
		this.entityId = Long.valueOf( entityId );
		this.extMetaTableId = Long.valueOf( extMetaTableId );
		this.toDrvTblWhereClause = toDrvTblWhereClause;
		this.fromDrvTblWhereClause = fromDrvTblWhereClause;
		this.metaTableName = metaTblName;

		parent.addAddtnlDrivingTable( this );
	}

	/* (non-Javadoc)
	 * @see com.vallaza.metastudio.model.ChangeableObject#loadDependents()
	 */
	public void loadDependents() throws MetaException
	{
		// No dependents
	}

	/**
	 * @return the entityId
	 */
	public Long getEntityId()
	{
		return entityId;
	}

	/**
	 * @param entityId
	 *            the entityId to set
	 */
	public void setEntityId( Long entityId )
	{
		this.entityId = entityId;
	}

	/**
	 * @return : returns the database object
	 */
	public DbObject getDbObject()
	{
		return ArcAdditionalDrivingTbl.getArcDbAddnlDrivingTable();
	}

	/**
	 * returns the additional driving table db object
	 * 
	 * @return
	 */
	public static ArcDbAdditionalDrivingTbl getArcDbAddnlDrivingTable()
	{
		if( gobjDb == null )
			gobjDb = new ArcDbAdditionalDrivingTbl();

		return gobjDb;
	}

	/**
	 * returns arcEntity
	 * 
	 * @return
	 */
	public ArcEntity getParentArcEntity()
	{
		return (ArcEntity) getParent();
	}

	/**
	 * sets as deleted
	 */
	public void setDeleted()
	{
		super.setDeleted();
	}

	/**
	 * @param modifiedFlag : the isModified to set
	 */
	public void setModified( boolean modifiedFlag )
	{
		this.isModified = modifiedFlag;
	}

	/**
	 * @return the isModified
	 */
	public boolean isModified()
	{
		return isModified;
	}

	/**
	 * @param clonedEntity
	 * @return : return cloned object
	 */
	public ArcAdditionalDrivingTbl clone( ArcEntity clonedEntity )
	{
		// The constructor already registers the copy with clonedEntity, so the copy joins the
		// cloned entity's list before its fields are filled in.
		ArcAdditionalDrivingTbl addnlDrvTable = new ArcAdditionalDrivingTbl( clonedEntity, 0 );

		addnlDrvTable.entityId = clonedEntity.getIdAsInt();
		addnlDrvTable.extMetaTableId = this.extMetaTableId;
		addnlDrvTable.toDrvTblWhereClause = this.toDrvTblWhereClause;
		addnlDrvTable.fromDrvTblWhereClause = this.fromDrvTblWhereClause;
		addnlDrvTable.metaTableName = this.metaTableName;
		// Flagged as changed so the copy is treated as a pending change of its own.
		addnlDrvTable.setChangedItself( true );

		return addnlDrvTable;
	}

	/**
	 * @return the visited
	 */
	public boolean isVisited()
	{
		return visited;
	}

	/**
	 * @param visitedFlag
	 *            : the visited to set
	 */
	public void setVisited( boolean visitedFlag )
	{
		this.visited = visitedFlag;
	}

	/**
	 * @return the fromDrvTblWhereClause
	 */
	public String getFromDrvTblWhereClause()
	{
		return fromDrvTblWhereClause;
	}

	/**
	 * @param fromDrvTblWhereClause
	 *            the fromDrvTblWhereClause to set
	 */
	public void setFromDrvTblWhereClause( String fromDrvTblWhereClause )
	{
		this.fromDrvTblWhereClause = fromDrvTblWhereClause;
	}

	/**
	 * @return the toDrvTblWhereClause
	 */
	public String getToDrvTblWhereClause()
	{
		return toDrvTblWhereClause;
	}

	/**
	 * @param toDrvTblWhereClause
	 *            the toDrvTblWhereClause to set
	 */
	public void setToDrvTblWhereClause( String toDrvTblWhereClause )
	{
		this.toDrvTblWhereClause = toDrvTblWhereClause;
	}

	/**
	 * @return the extMetaTableId
	 */
	public Long getExtMetaTableId()
	{
		return extMetaTableId;
	}

	/**
	 * @param extMetaTableId
	 *            the extMetaTableId to set
	 */
	public void setExtMetaTableId( Long extMetaTableId )
	{
		this.extMetaTableId = extMetaTableId;
	}

	/**
	 * @return the metaTableName
	 */
	public String getMetaTableName()
	{
		return metaTableName;
	}

	/**
	 * @param metaTableName
	 *            the metaTableName to set
	 */
	public void setMetaTableName( String metaTableName )
	{
		this.metaTableName = metaTableName;
	}
}
