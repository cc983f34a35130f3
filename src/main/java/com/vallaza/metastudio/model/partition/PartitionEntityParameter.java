package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbEntityParameter;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lookup;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.SecurityElementType;
import com.vallaza.metastudio.util.MessageBuffer;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * PartitionEntityParameter represents one parameter defined for the current entity.
 *
 */
public class PartitionEntityParameter extends OrderedChangeableObject
{
	/** Database object for an entity parameter. **/
    private static PartitionDbEntityParameter gobjPartitionDbParameter = null;
    
    /** Lookup type code of parameter data types in lookups table. **/
	public static final String DATA_TYPE_LOOKUP_TYPE = "PARAM_DATA_TYPE";
	
	/** The cached list of data types available at this stage. **/	
	private static ArrayList<Lookup> DATA_TYPES = null;
	
	/** Data type of a parameter. **/
    private Lookup dataType;
    
    /**
     * Security type of this parameter; set when the parameter is secured.
     */
    private SecurityElementType securityType;
    
    /** Whether this parameter is mandatory or optional. **/
    private Boolean isMandatory;
    
    /** DB linkage from the List of Values lov_id column. The real id is found by searching Lov objects. **/
    private Long lovId;
    
    /** The List of Values object used to select allowed values for a parameter. **/
    private Lov lov;

    /** Cross-reference to the related security type. **/
    private PartitionSecurityParameterXRef securityXRef;
    
	/**
	 * PartitionEntityParameter constructor for a new object.
	 * @param parent Hierarchical parent entity of the current parameter.
	 * @param order The order number of the normalized parameter list.
	 */
    public PartitionEntityParameter(PartitionEntity parent, int order)
    {
        // Registered with the parent only after the base constructor has run. Data type, LOV and
        // security are all left unset here.
        super(parent, order);
        parent.addParameter(this);
    }
    
    /**
     * PartitionEntityParameter constructor loading attributes from the database.
     * @param parent Hierarchical parent entity of the current parameter.
     * @param id Primary unique ID identifying this object in the DB.
     * @param name Parameter name.
     * @param prompt Application prompt.
     * @param order Order number of this parameter.
     * @param dataType Data type code of the parameter (to be retrieved from the lookup).  
     * @param isMandatory Is the parameter mandatory or optional.
     * @param lovId Optional id of the list of values to choose from.
     */
    public PartitionEntityParameter(PartitionEntity parent, long id, String name, String prompt, int order,
    		String dataType, Boolean isMandatory, Long lovId)
    {
        super(parent, id, name, prompt, order);
        // The first call anywhere reads the data type lookup from the database; later calls use
        // the static cache.
        this.dataType = getDataTypeLookup(dataType);
        this.isMandatory = isMandatory;
        // Uses the setter so the LOV object is resolved too. An unknown id is reported but still
        // kept, with lov left null.
        setLovId(lovId);
        // Registered last, so the parent receives a parameter whose fields are already set.
        parent.addParameter(this);        
    }
    
    /**
     * @return the parent entity.
     */
    public PartitionEntity getParentPartitionEntity()
    {
        return (PartitionEntity) getParent();
    }
    
    /**
     * Clones the this entity parameter.
     * @param cloneParent the new parent of the entity parameter.
     * @return the cloned EntityParameter.
     * @throws MetaException issues.
     */
    public PartitionEntityParameter clone(PartitionEntity cloneParent)
        throws MetaException
    {
        String methodname = "clone";
        ProductFamily pf = 
            getParentPartitionEntity().getSuperParentProductFamilyVersion().getParentProductFamily();
        ProductFamily clonePF = cloneParent.getSuperParentProductFamilyVersion().getParentProductFamily();
        ProductFamilyVersion clonePFV = cloneParent.getSuperParentProductFamilyVersion();
        
        // Dependents are loaded on both sides first, because loadDependents is what fills the
        // security x-ref that is copied below.
        if(!isDependentsLoaded())
        {
        	loadDependents();
        }
        if(!cloneParent.isDependentsLoaded())
        {
        	cloneParent.loadDependents();
        }
        PartitionEntityParameter clonedParameter = new PartitionEntityParameter(cloneParent, getOrder());
        clonedParameter.setName(getName());
        clonedParameter.setDescription(getDescription());
        clonedParameter.dataType = this.dataType;
        clonedParameter.isMandatory = this.isMandatory;
        // The LOV is kept only when it belongs to the clone's product family version, or to a
        // version with id 0. Otherwise both lovId and lov are dropped. The versions are compared
        // by reference.
        if (lov != null)
        {
            ProductFamilyVersion lovPFV = 
                lov.getParentProductInVersion().getParentProductFamilyVersion();
            //If the lov PFV differs from the clone's PFV and its id is not 0
            if (clonePFV != lovPFV && lovPFV.getIdAsInt() != 0L)
                //Lov doesn't exist in this PFV, so don't clone it.
            {
                clonedParameter.lovId = null;
                clonedParameter.lov = null;
                MetaLogging.debug(getClass(), methodname, 
                    "lovId and lov set to null.");
            }
            else
            {
                clonedParameter.lovId = this.lovId;
                clonedParameter.lov = this.lov;
            }
        }
        else
        {
            // With no resolved LOV, the id is copied unchanged and is not looked up again for the
            // clone.
            clonedParameter.lovId = this.lovId;
            clonedParameter.lov = null;
        }
        clonedParameter.securityType = this.securityType;

        // The security type is always copied, but the x-ref is cloned only within the same product
        // family (compared by reference).
        if (pf == clonePF)
        {
            clonedParameter.securityXRef = 
                this.securityXRef == null ? null : securityXRef.clone(clonedParameter);
        }
            else
        {
            clonedParameter.securityXRef = null;
                MetaLogging.debug(getClass(), methodname, 
                    "securityXRef set to null");
        }        
        return clonedParameter;
    }

    /**
     * Property getter for {@link PartitionDbEntityParameter}.
     * @return the gobjPartitionDbParameter
     */
    public static PartitionDbEntityParameter getPartitionDbParameter()
    {
        // Created on first use and shared by every parameter.
        if (gobjPartitionDbParameter == null)
        {
            gobjPartitionDbParameter = new PartitionDbEntityParameter();
        }
        return gobjPartitionDbParameter;
    }        

    /** {@inheritDoc} */
    @Override
    public DbObject getDbObject()
    {
        return getPartitionDbParameter();
    }

    /** {@inheritDoc} */
    @Override
    public void loadDependents() throws MetaException
    {
    	// Load security type into the security XREF object.
    	PartitionSecurityParameterXRef.getPartitionDbParamSecurityType().load(this);
    }

    /** {@inheritDoc} */
    @Override
    public void save2Db() throws MetaException
    {
        // If the object is not valid. Return;
        if(!isValid())
        {
            // Invalid objects are skipped silently, and neither the parameter nor its x-ref is
            // written.
            return;
        }

        super.save2Db();
        // Save the security x-ref if it changed.
        if(securityXRef != null && securityXRef.isChanged())
        {   
            // The x-ref is saved only after the parameter's own row.
            securityXRef.save2Db();
        }
    }   

    /** The current entity parameter is deleted. Do the same to the security x-ref if it exist. */
    @Override
    public void setDeleted()    
    {
        // Deleting the parameter also marks its security x-ref deleted.
        super.setDeleted();
        if(securityXRef != null)
        {
            securityXRef.setDeleted();
        }        
    }
    
    /**
     * Convenience method returning a data type Lookup based on code stored in the database.
     * @param dataTypeCode Data type used to search the Lookup.
     * @return the data type Lookup object if found.
     */
    public Lookup getDataTypeLookup(String dataTypeCode)
    {
    	return Lookup.getLookupByCode(dataTypeCode, getAllDataTypes());
    }

    /**
     * @return the lovId
     */
    public Long getLovId()
    {
        return lovId;
    }

    /**
     * @param lovId the lovId to set
     */
    public void setLovId(Long lovId)
    {
        this.lovId = lovId;
        if (lovId != null)
        {
            // The id is narrowed to int and searched among the parent entity's LOVs, so the parent
            // must be set before this runs.
            lov = ModelObject.getObjectById(lovId.intValue(), getParentPartitionEntity().getAllLovs());
            // A missing LOV is not an error. It is logged, sent as a status event and buffered,
            // and lovId keeps the unmatched value.
            if (lov == null)
            {
                String msg  = "Could not find LOV object for entity " + getParentPartitionEntity().getName()
                                                                      + " parameter " + getName() + 
                          " (lovId=" + lovId + ").";
                MetaLogging.error(msg);
                EventManager.fireEvent(new StatusEvent(msg));
                MessageBuffer.getInstance().addMsg(msg);
            }
        }
        else
        {
            lov = null;
        }            
    }

    /**
     * @return the lov
     */
    public Lov getLov()
    {
        return lov;
    }

    /**
     * @param lov the lov to set
     */
    public void setLov(Lov lov)
    {
        // Keeps lovId in step with the object. Null clears both fields.
        this.lov = lov;
        if (lov != null)
        {
            this.lovId = lov.getId();
        }
        else
        {
            this.lovId = null;
        }
    }


    /**
     * @return the dataType
     */
    public Lookup getDataType()
    {
        return dataType;
    }

    /**
     * @param dataType the dataType to set
     */
    public void setDataType(Lookup dataType)
    {
        this.dataType = dataType;
    }

    /**
     * @return the isMandatory
     */
    public Boolean isMandatory()
    {
        return isMandatory;
    }

    /**
     * @param isMandatory the isMandatory to set
     */
    public void setMandatory(boolean isMandatory)
    {
        this.isMandatory = isMandatory;
    }

    /**
     * @return the securityXRef
     */
    public PartitionSecurityParameterXRef getSecurityXRef()
    {
        return securityXRef;
    }

    /**
     * @param securityXRef the securityXRef to set
     */
    public void setSecurityXRef(PartitionSecurityParameterXRef securityXRef)
    {
        this.securityXRef = securityXRef; 
        // securityXRef must be non-null. The type is resolved among the parent entity's security
        // groups.
        securityType = ModelObject.getObjectById(securityXRef.getSecurityElementTypeId(), getParentPartitionEntity().getAllSecurityGroups());
    }
    
    /**
     * Sets the security type.
     * @param securityType the security type to set.
     */
    public void setSecurityType(SecurityElementType securityType)
    {
        this.securityType = securityType;
        
        // Clearing the type only marks an existing x-ref deleted and keeps it, so a later non-null
        // type can revive it. With no x-ref, nothing else changes.
        if(securityType == null && securityXRef != null )
        {
            this.securityXRef.setDeleted();
        }
        else if(securityType != null)
        {
            if(securityXRef == null)
            {
                // The first non-null type creates the x-ref. A deleted one is undeleted instead of
                // replaced.
                securityXRef = new PartitionSecurityParameterXRef(this);
            }
            else if(securityXRef.isDeleted())
            {
                securityXRef.setUndeleted();
            }
            
            securityXRef.setSecurityElementTypeId(securityType.getIdAsInt());
            // Flagged as changed so save2Db writes it.
            securityXRef.setChangedItself(true);
        }
    }

    /**
     * Returns the current set security type.
     * @return the securityType
     */
    public SecurityElementType getSecurityType()
    {
        return securityType;
    }
    
    /**
     * Convenience method returning the list of data types defined for a parameter. The data types
     * are first looked for in a cached list and if not present, read from the  applicable database lookup.
     * @return The list of data types available.
     */
	public static List<Lookup> getAllDataTypes()
	{
		// Static cache shared by all parameters. It is loaded once and never refreshed here.
		if (DATA_TYPES == null)
		{
			DATA_TYPES = Lookup.getDbLookup().getAll(DATA_TYPE_LOOKUP_TYPE);
		}
		return DATA_TYPES;
	}
}
