package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaReport;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbEntityRefTable;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is used to create object by loading object of model from db
 * 
 * 
 */
public class ArcEntityRefTable extends OrderedChangeableObject
{
	private Table metaTable;
	private Long entityId;
	private String metaTableName;
	private long metaTableId;
	private String whereClause;
	/**
	 * Constraints removed from the live list move to deletedXmlConstraints, so the deletions are
	 * still written on save.
	 */
	private ArrayList< ArcXMLConstraint > xmlConstraints = new ArrayList< ArcXMLConstraint >();
	private ArrayList< ArcXMLConstraint > deletedXmlConstraints = new ArrayList< ArcXMLConstraint >();
	private static ArcDbEntityRefTable gobjDb = null;
	private Boolean updated = false;
	private boolean isModified = false;
	private boolean visited = false;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param order
	 */
	public ArcEntityRefTable( ArcEntity parent , int order )
	{
		super( parent, order );

		parent.addEntityRefTable( this );
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param id
	 * @param entityId
	 * @param tableId
	 * @param tableName
	 * @param whereClause
	 */
	public ArcEntityRefTable( ArcEntity parent , long id , long entityId , long tableId ,
			String tableName , String whereClause )
	{
		// The table name also serves as this object's name; loaded rows get order 0.
		super( parent , id , tableName , 0 );
		this.entityId = entityId;
		this.metaTableId = tableId;
		this.metaTableName = tableName;
		this.whereClause = whereClause;

		parent.addEntityRefTable( this );
	}

	/**
	 * returns entity id
	 * 
	 * @return the entityId
	 */
	public long getEntityId()
	{
		// The Long field is unboxed here, so entityId must be set first; the order-only
		// constructor does not set it.
		return entityId;
	}

	/**
	 * sets entity for the reference table
	 * 
	 * @param entityId
	 *            the entityId to set
	 */
	public void setEntityId( long entityId )
	{
		this.entityId = entityId;
	}

	/**
	 * returns the meta table
	 * 
	 * @return the metaTable
	 */
	public Table getMetaTable()
	{
		return metaTable;
	}

	/**
	 * @param metaTable
	 *            the metaTable to set
	 */
	public void setMetaTable( Table metaTable )
	{
		this.metaTable = metaTable;
	}

	/**
	 * returns Where Clause
	 * 
	 * @return the whereClause
	 */
	public String getWhereClause()
	{
		return whereClause;
	}

	/**
	 * sets where clause for the table
	 * 
	 * @param whereClause
	 *            the whereClause to set
	 */
	public void setWhereClause( String whereClause )
	{
		this.whereClause = whereClause;
	}

	/**
	 * returns data base object
	 * 
	 * @return
	 */
	public DbObject getDbObject()
	{
		return ArcEntityRefTable.getArcDbEntityRefTable();
	}

	/**
	 * returns data base object for entity
	 * 
	 * @return
	 */
	public static ArcDbEntityRefTable getArcDbEntityRefTable()
	{
		if( gobjDb == null )
			gobjDb = new ArcDbEntityRefTable();

		return gobjDb;
	}

	/**
	 * returns entity
	 * 
	 * @return
	 */
	public ArcEntity getParentArcEntity()
	{
		return (ArcEntity) getParent();
	}

	/**
	 * returns Table Id
	 * 
	 * @return the metaTableId
	 */
	public long getMetaTableId()
	{
		return metaTableId;
	}

	/**
	 * @param metaTableId
	 *            the metaTableId to set
	 */
	public void setMetaTableId( long metaTableId )
	{
		this.metaTableId = metaTableId;
	}

	/**
	 * Return table name
	 * 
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

	/**
	 * inserts or updates reference table given where clause should not be null.
	 */
	public void save2Db() throws MetaException
	{

		if( !isValid() )
			return;

		// Read before the parent save so the child step uses the state as it was on entry.
		boolean hasChangedChildren = hasChangedChildren();

		if( !isDeleted() )
		{
			// A where clause is required unless the row is being deleted; a null or all-whitespace
			// clause is rejected before anything is written.
			if( getWhereClause() == null || getWhereClause().trim().length() <= 0 )
				throw new MetaException( "WhereClause is mandatory" );

			System.out.println( "validation passed" );
		}

		// Save the current object
		super.save2Db();

		// If there are children, save them
		if( hasChangedChildren )
		{
			// Removed constraints are saved as well so their deletions reach the database. The
			// changed-children flag is cleared only after both lists are saved.
			saveChangedObjects( xmlConstraints );
			saveChangedObjects( deletedXmlConstraints );

			this.setChangedChildren( false );
		}

	}

	/**
	 * sets as deleted
	 */
	public void setDeleted()
	{
		super.setDeleted();
	}

	/**
	 * Loads the XML constraints of this reference table
	 */
	public void loadDependents() throws MetaException
	{
		ArcXMLConstraint.getArcXMLDbConstraint().load( this );
	}

	/**
	 * @param iobjArcXMLConstraint
	 */
	public void addXMLConstraints( ArcXMLConstraint iobjArcXMLConstraint )
	{
		if( this.xmlConstraints == null )
			this.xmlConstraints = new ArrayList< ArcXMLConstraint >();
		this.xmlConstraints.add( iobjArcXMLConstraint );
	}

	/**
	 * returns xml constraints
	 * 
	 * @return
	 */
	public ArrayList< ArcXMLConstraint > getXmlConstraints()
	{
		return xmlConstraints;
	}

	/**
	 * sets XML contarints for the reference table
	 * 
	 * @param xmlConstraints
	 */
	public void setXmlConstraintsList( ArrayList< ArcXMLConstraint > xmlConstraints )
	{
		this.xmlConstraints = xmlConstraints;
	}

	/**
	 * Removes all of the XML Constraints from the list
	 */
	public void removeAllXMLConstraints()
	{
		if( this.deletedXmlConstraints == null )
			this.deletedXmlConstraints = new ArrayList< ArcXMLConstraint >();

		// The live list is not modified while it is iterated. Each constraint is marked deleted,
		// queued, and dropped from the parent entity's list, and the second loop then removes the
		// queued ones.
		for( Iterator< ArcXMLConstraint > itr = this.xmlConstraints.iterator() ; itr.hasNext() ; )
		{
			ArcXMLConstraint xmlCons = itr.next();
			xmlCons.setDeleted();
			this.deletedXmlConstraints.add( xmlCons );
			this.getParentArcEntity().getXmlConstraints().remove( xmlCons );
		}
		for( ArcXMLConstraint arcXMLConstraint : this.deletedXmlConstraints )
			this.xmlConstraints.remove( arcXMLConstraint );
	}

	/**
	 * Removes the XML Constraint at the specified index from the list
	 * 
	 * @param index
	 */
	public void removeXMLConstraint( int index )
	{
		if( this.deletedXmlConstraints == null )
			this.deletedXmlConstraints = new ArrayList< ArcXMLConstraint >();

		// index must be within the live list, or remove throws IndexOutOfBoundsException.
		ArcXMLConstraint constraint = this.xmlConstraints.remove( index );
		this.deletedXmlConstraints.add( constraint );
		constraint.setDeleted();
		this.getParentArcEntity().getXmlConstraints().remove( constraint );
	}

	/**
	 * @param modifiedFlag
	 *            : the isModified to set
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
	 * @return the deletedXmlConstraints
	 */
	public ArrayList< ArcXMLConstraint > getDeletedXmlConstraints()
	{
		return deletedXmlConstraints;
	}

	/**
	 * @param deletedXmlConstraints
	 *            the deletedXmlConstraints to set
	 */
	public void setDeletedXmlConstraints( ArrayList< ArcXMLConstraint > deletedXmlConstraints )
	{
		this.deletedXmlConstraints = deletedXmlConstraints;
	}

	/**
	 * clones an reference table with XML constraints for target entity
	 * 
	 * @param arcEntity
	 * @return cloned refTable
	 */
	public ArcEntityRefTable clone( ArcEntity arcEntity ) throws MetaException
	{
		ProductFamilyVersion clonePfv = arcEntity.getSuperParentProductFamilyVersion();
		ProductFamilyVersion origPfv = getParentArcEntity().getSuperParentProductFamilyVersion();
		Table table = null;
		// For a different version, the table is found by name in the same schema of the target
		// version. Constraints that the target table lacks are cloned onto it.
		if( origPfv != clonePfv )
		{
			try
			{
				// This also sets metaTable on the source object, not only on the copy.
				this.metaTable = origPfv.getTableById( metaTableId );
				if( this.metaTable == null )
					return null;
				String schema = this.metaTable.getParentSchema().getName();
				table = clonePfv.getTableByName( this.metaTableName , schema );
			} catch( Exception e )
			{
				// The exception is printed and table stays null, so the table is reported as
				// skipped below.
				e.printStackTrace();
			}
			if( table == null )
			{
				MetaReport.skippedTable( metaTableName + " for entity " + arcEntity.getName() + ". Table not found in pfv " + clonePfv.getName() );
				return null;

			}
			if( this.metaTable != null && this.metaTable.getConstraints() != null )
			{
				for( Constraint con : this.metaTable.getConstraints() )
				{
					Constraint constraint = table.getConstraintByName( con.getName() );

					if( constraint == null )
					{
						con.clone( table );
					}
				}
			}
		}
		else
		{
			this.metaTable = origPfv.getTableById( metaTableId );
			if( this.metaTable == null )
				return null;
			table = this.metaTable;
		}

		// The constructor registers the new reference table with arcEntity, so it runs only after
		// the checks above.
		ArcEntityRefTable refTable = new ArcEntityRefTable( arcEntity, 0 );
		refTable.entityId = arcEntity.getId();
		refTable.whereClause = whereClause;

		// The id comes from the table in the clone's version; the name matches because that table
		// was found by name.
		refTable.metaTableId = table.getId();
		refTable.metaTableName = metaTable.getName();
		refTable.metaTable = table;

		for( ArcXMLConstraint xmlConstraint : xmlConstraints )
		{
			// Each XML constraint is cloned against the new reference table.
			xmlConstraint.clone( refTable );
		}

		refTable.setChangedItself( true );

		return refTable;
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

}
