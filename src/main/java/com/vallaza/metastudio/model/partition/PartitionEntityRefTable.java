package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityRefTable;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Model Entity Ref Table represents one referenced Meta Table  
 * defined for the current Partition Entity.
 */
public class PartitionEntityRefTable extends OrderedChangeableObject
{
    /**
     * Set only through its setter. Neither constructor nor clone fills it.
     */
    private Table metaTable;
    
    /**
     * Boxed but read as long by getEntityId, so for an object from the first constructor it must
     * be set before it is read.
     */
    private Long entityId;
    
    /** The meta table Id. **/
    private long metaTableId ;
    
    /** The meta table name. **/
    private String metaTableName;    
    
    /** The meta where Clause. **/
    private String whereClause;
    
    /** List of PartitionEntityConstraints XML of current Table. **/
    private ArrayList<PartitionEntityConstraint> partitionEntityConstraints = new ArrayList<PartitionEntityConstraint>();        
 
    /** List of deleted PartitionEntityConstraints XML of current Table. **/
    private ArrayList<PartitionEntityConstraint> deletedPartitionEntityConstraints = new ArrayList<PartitionEntityConstraint>();    
    
    private Boolean updated = false;        
    
    private boolean isModified = false;
    
    /**
     * This flag is an intermediate property that indicates that the object has been visited.
     */
    private boolean visited = false;
    

    /** Static reference to the data base linkage object. **/
    private static PartitionDbEntityRefTable gobjDb = null;    
    
    /**
     * PartitionEntityRefTable constructor for a new object.
     * @param parent Hierarchical parent object of the current Partition Entity Ref Table.
     * @param order The order number of the Partition Ref Table.
     */
    public PartitionEntityRefTable(PartitionEntity parent, int order)
    {
        super(parent, order);
        parent.addEntityRefTable(this);
    }
    

    /**
     * PartitionEntityRefTable constructor loading attributes from the database.
     * @param parent Hierarchical parent object of the current Partition Entity Ref Table.
     * @param id Primary unique ID identifying this object in the DB.
     * @param entityId Entity Id of the current Partition Entity Ref Table.
     * @param metaTableId Meta Table Id of the current Partition Entity Ref Table. 
     * @param metaTableName Meta Table name of the current Partition Entity Ref Table.
     * @param whereClause Where clause of the current Partition Entity Ref Table.
     */
    public PartitionEntityRefTable(PartitionEntity parent, long id, long entityId, long metaTableId,
    						String metaTableName, String whereClause)
    {
        // The meta table name doubles as the object name, and the order is always 0.
        super(parent, id, metaTableName, 0);
        this.entityId  = entityId ;       
        this.metaTableId = metaTableId;
        this.metaTableName = metaTableName;
        this.whereClause = whereClause;
        parent.addEntityRefTable(this);
    }       

    
    
    /**
	 * @return the entityId
	 */
	public long getEntityId() {
		return entityId;
	}


	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the metaTable
	 */
	public Table getMetaTable() {
		return metaTable;
	}


	/**
	 * @param metaTable the metaTable to set
	 */
	public void setMetaTable(Table metaTable) {
		this.metaTable = metaTable;
	}



	/**
	 * @return the whereClause
	 */
	public String getWhereClause() {
		return whereClause;
	}


	/**
	 * @param whereClause the whereClause to set
	 */
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}


	/**
     * {@inheritDoc}
     */
    @Override
    public DbObject getDbObject()
    {
        return getPartitionDbEntityRefTable();
    }
    
    /**
     * Property getter for the standard {@link PartitionDbEntityRefTable}.
     * @return The Partition DB entity object.
     */
    public static PartitionDbEntityRefTable getPartitionDbEntityRefTable()
    {
        if (gobjDb == null)
        {
            gobjDb = new PartitionDbEntityRefTable();
        }
        return gobjDb;
    }
    /** {@inheritDoc} */
	@Override
	public void loadDependents() throws MetaException	{}
    
    /**
     * Gets the parent entity of the current Partition Entity Ref Table.
     * @return The parent entity.
     */
    public PartitionEntity getParentPartitionEntity()
    {
        return (PartitionEntity) getParent();
    }


	/**
	 * Gets the meta Table Id.
	 * @return the meta table Id.
	 **/
	 public long getMetaTableId()
	 {
	     return metaTableId;
	 }


	 
	 /**
	  * Sets the meta Table Id.
	  * @param metaTableId meta table Id.
	  **/
	 public void setMetaTableId(long metaTableId)
	 {
	     this.metaTableId = metaTableId;
	 }
	 
	 /**
	  * Gets the meta Table Name.
	  * @return the meta table Name.
	  **/
	  public String getMetaTableName()
	  {
	      return metaTableName;
	  }


	  
	  /**
	   * Sets the meta Table Name.
	   * @param metaTableName meta table Name.
	   **/
	  public void setMetaTableName(String metaTableName)
	  {
	      this.metaTableName = metaTableName;
	  }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void save2Db() throws MetaException
	{
	    if (!isValid())
	    {
	        return;
	    }
	    
	    // Read before super.save2Db() runs, and the constraint lists are saved according to this
	    // value.
	    boolean hasChangedChildren = hasChangedChildren();
	    // The check runs only for rows that are kept. Null, empty and whitespace-only clauses all
	    // throw, so a deleted row can still be saved without one.
	    if (! isDeleted())
	    {
            // The where clause is mandatory for a ref table that is kept
            if (getWhereClause() == null ||
                getWhereClause().trim().length() <= 0)
            {
                throw new MetaException("WhereClause is mandatory");
            }
            System.out.println("validation passed");
	    }
	    super.save2Db();
	    if (hasChangedChildren)
	    {
	        saveChangedObjects(partitionEntityConstraints);
	        // The deleted list is also written, and it is kept after saving.
	        saveChangedObjects(deletedPartitionEntityConstraints);
	        setChangedChildren(false);
	    }
	}
	/** {@inheritDoc} */
	@Override
	public void setDeleted()
	{
	    super.setDeleted();
	}
	
    /**
     * Add a new XMLconstraint to this Partition ref table.
     * @param iobjPartitionXMLConstraint The XML Partition Constraint to be added to the ref table.
     */
    public void addPartitionEntityConstraints(PartitionEntityConstraint iobjPartitionXMLConstraint)
    {
        // Recreated because the setter may have stored null.
        if(partitionEntityConstraints == null)
        {
            partitionEntityConstraints = new ArrayList<PartitionEntityConstraint>();
        }
        partitionEntityConstraints.add(iobjPartitionXMLConstraint);
    }    
    
    /**
     * Gets the list of all Entity Ref Table's Partition constraints.
     * @return The list of all PartitionEntity constraints.
     */
    public ArrayList<PartitionEntityConstraint> getPartitionEntityConstraints()
    {
        return partitionEntityConstraints;
    }

    /**
     * Sets the list of all PartitionEntityConstraints.
     * @param partitionEntityConstraints The list of all PartitionEntityConstraints.
     */
    public void setPartitionEntityConstraints(ArrayList<PartitionEntityConstraint> partitionEntityConstraints)
    {
        this.partitionEntityConstraints = partitionEntityConstraints;
    }    
    
    /**
     * Gets the list of all PartitionEntityConstraints to be deleted.
     * @return The list of all deleted PartitionEntityConstraints.
     */
    public ArrayList<PartitionEntityConstraint> getDeletedPartitionEntityConstraints()
    {
        return deletedPartitionEntityConstraints;
    }

    /**
     * Sets the list of all deleted PartitionEntityConstraints.
     * @param deletedPartitionEntityConstraints The list of all deleted PartitionEntityConstraints.
     */
    public void setDeletedPartitionEntityConstraints(ArrayList<PartitionEntityConstraint> deletedPartitionEntityConstraints)
    {
        this.deletedPartitionEntityConstraints = deletedPartitionEntityConstraints;
    }        

    /**
     * This method remove all the XMLConstraints.
     */
    public void removeAllXMLConstraints()
    {
        if(deletedPartitionEntityConstraints == null)
        {
            deletedPartitionEntityConstraints = 
                new ArrayList<PartitionEntityConstraint>();
        }
        // Each constraint is marked deleted, queued in the deleted list and dropped from the
        // parent entity's XML constraints. Removal from the live list waits for the second loop,
        // because removing here without itr.remove() would throw ConcurrentModificationException.
        for(Iterator<PartitionEntityConstraint> itr= partitionEntityConstraints.iterator(); itr.hasNext();)
        {
            PartitionEntityConstraint xmlCons = itr.next();
            xmlCons.setDeleted();
            // Mark the removed xml constraint.
            deletedPartitionEntityConstraints.add(xmlCons);
            getParentPartitionEntity().getXmlConstraints().remove(xmlCons);
        }
        // Remove all the marked constraints.
        for(PartitionEntityConstraint PartitionXMLConstraint : deletedPartitionEntityConstraints)
        {
            partitionEntityConstraints.remove(PartitionXMLConstraint);
        }
    }
    
    /**
     * This method removes XMLConstraint object.
     * @param index integer index of XMLConstraint object.
     */
    public void removeXMLConstraint(int index)
    {
        if(deletedPartitionEntityConstraints == null)
        {
            deletedPartitionEntityConstraints = 
                new ArrayList<PartitionEntityConstraint>();
        }
        // The index must be from 0 to size-1, or this throws IndexOutOfBoundsException. Unlike
        // removeAllXMLConstraints, the constraint stays in the parent entity's XML constraints.
        PartitionEntityConstraint constraint = partitionEntityConstraints.remove(index);
        deletedPartitionEntityConstraints.add(constraint);
        constraint.setDeleted();
    }
    
    /**
     * Sets the isModified flag.
     * @param modifiedFlag The isModified flag.
     */
    public void setModified(boolean modifiedFlag)
    {
        isModified = modifiedFlag;
    }
    
    /**
     * Gets the value of isModified flag.
     * @return boolean type.
     */
    public boolean isModified()
    {
        return isModified;
    }        


    /**
     * Clone the PartitionEntityRefTable.
     * @param newParent the new parent entity.
     * @return the new PartitionEntityRefTable.
     */
    public PartitionEntityRefTable clone(PartitionEntity newParent)
    {
    	// The constructor registers the copy with newParent, always at order 0.
    	PartitionEntityRefTable refTable = new PartitionEntityRefTable(newParent, 0);
    	refTable.metaTableId = metaTableId;
    	refTable.metaTableName = metaTableName;
    	// Points at the new parent rather than copying the old entity id.
    	refTable.entityId = newParent.getId();
    	refTable.whereClause = whereClause; 
        for(PartitionEntityConstraint xmlConstraint : partitionEntityConstraints)
        {
        	// The returned copy is discarded, so linking it to refTable depends on the clone call
        	// itself.
        	xmlConstraint.clone(refTable);
        }        
        // Marked changed so the copy is written on the next save.
        refTable.setChangedItself(true);
        return refTable;
    }     

    /**
     * Returns true if the object is marked as visited.
     * @return the value of visited flag.
     */
    public boolean isVisited()
    {
        return visited;
    }
    
    /**
     * Sets the visited flag.
     * @param visitedFlag new value of visited flag.
     */
    public void setVisited(boolean visitedFlag)
    {
        // Traversal marker. The caller must reset it before another pass.
        visited = visitedFlag;
    }    
}
