package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbEntityParameter;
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
 * This class represents a Parameter for an ArcEntity.
 * 
 * 
 * 
 */
public class ArcEntityParameter extends OrderedChangeableObject
{
	private Lookup dataType;
	private Boolean isMandatory;
	private Long lovId;
	private Lov lov;
	private ArcSecurityParameterXRef securityXRef;
	private SecurityElementType securityType;

	/**
	 * Shared by all parameters and created lazily in getArcDbParameter.
	 */
	private static ArcDbEntityParameter gobjArcDbParameter = null;

	/**
	 * Look up type for Parameter's data type
	 */
	public static final String DATA_TYPE_LOOKUP_TYPE = "PARAM_DATA_TYPE";

	/**
	 * Reference to data type lookup cache
	 */
	private static ArrayList< Lookup > DATA_TYPES = null;

	/**
	 * 
	 * Constructor
	 * 
	 * @param parent
	 * @param order
	 */
	public ArcEntityParameter( ArcEntity parent , int order )
	{
		super( parent, order );

		parent.addParameter( this );
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent element for inheritance
	 * @param id
	 *            ParameterId
	 * @param name
	 *            Name of parameter
	 * @param prompt
	 *            Prompt
	 * @param order
	 *            Order
	 * @param dataTypeCode
	 *            Data Type
	 * @param isMandatory
	 *            Is Mandatory flag
	 * @param lovId
	 *            Id of the lov
	 */
	public ArcEntityParameter( ArcEntity parent , long id , String name , String prompt , int order , String dataTypeCode , Boolean isMandatory , Long lovId )
	{
		super( parent , id , name , prompt , order );

		// The code is resolved against the cached data type list, not read from the database on
		// each call.
		this.dataType = getDataTypeLookup( dataTypeCode );
		this.isMandatory = isMandatory;
		// This needs the parent already set by super, because setLovId looks the LOV up among the
		// parent entity's LOVs.
		this.setLovId( lovId );

		parent.addParameter( this );
	}

	/**
	 * Returns the parent entity
	 * 
	 * @return
	 */
	public ArcEntity getParentArcEntity()
	{
		return( (ArcEntity) this.getParent() );
	}

	/**
	 * Clones the object, making a deep clone also (for XREFs etc).
	 * 
	 * @param cloneParent
	 *            Clone parent
	 * @return The clone parameter
	 * @throws MetaException
	 */
	public ArcEntityParameter clone( ArcEntity cloneParent ) throws MetaException
	{
		final String methodname = "clone";
		ProductFamily pf = getParentArcEntity().getSuperParentProductFamilyVersion().getParentProductFamily();
		ProductFamily clonePF = cloneParent.getSuperParentProductFamilyVersion().getParentProductFamily();
		ProductFamilyVersion clonePFV = cloneParent.getSuperParentProductFamilyVersion();

		// Dependents are loaded on both sides so securityXRef is populated before it is copied.
		if( !this.isDependentsLoaded() )
			this.loadDependents();
		if( !cloneParent.isDependentsLoaded() )
			cloneParent.loadDependents();

		// The copy keeps the same order and is registered with cloneParent by the constructor.
		ArcEntityParameter clonedParameter = new ArcEntityParameter( cloneParent, this.getOrder() );
		clonedParameter.setName( this.getName() );
		clonedParameter.setDescription( this.getDescription() );
		clonedParameter.dataType = this.dataType;
		clonedParameter.isMandatory = this.isMandatory;
		if( this.lov != null )
		{	// Set the lov and lovid only if they are from the current version
			ProductFamilyVersion lovPFV = this.lov.getParentProductInVersion().getParentProductFamilyVersion();
			// Versions are compared by reference. The LOV is kept only when it belongs to the
			// clone's version, or to a version whose id is 0; otherwise both id and object are
			// cleared.
			if( clonePFV != lovPFV && lovPFV.getIdAsInt() != 0 )
			{
				clonedParameter.lovId = null;
				clonedParameter.lov = null;
				MetaLogging.debug( getClass(), methodname, "lovId and lov set to null." );
			}
			else
			{
				clonedParameter.lovId = this.lovId;
				clonedParameter.lov = this.lov;
			}
		}
		else
		{
			// With no resolved LOV only the id is copied; the copy's lov stays null.
			clonedParameter.lovId = this.lovId;
			clonedParameter.lov = null;
		}
		clonedParameter.securityType = this.securityType;
		// The security xref is deep-cloned only within the same product family (reference
		// comparison). Otherwise it is dropped, while securityType above is still copied.
		if( pf == clonePF )
			clonedParameter.securityXRef = this.securityXRef == null ? null : this.securityXRef.clone( clonedParameter );
		else
		{
			clonedParameter.securityXRef = null;
			MetaLogging.debug( getClass(), methodname, "securityXRef set to null" );
		}
		return( clonedParameter );
	}

	/**
	 * Returns the static database interface.
	 * 
	 * @return The database interface
	 */
	public static ArcDbEntityParameter getArcDbParameter()
	{
		if( gobjArcDbParameter == null )
			gobjArcDbParameter = new ArcDbEntityParameter();

		return( gobjArcDbParameter );
	}

	/**
	 * Returns the base database interface
	 * 
	 * @return
	 */
	public DbObject getDbObject()
	{
		return( ArcEntityParameter.getArcDbParameter() );
	}

	/**
	 * Loads the children into the object. Children are security type XREF.
	 * 
	 * @throws MetaException
	 */
	public void loadDependents() throws MetaException
	{
		// load Security Group/Parameter XREF object
		ArcSecurityParameterXRef.getArcDbParamSecurityType().load( this );
	}

	/**
	 * Saves the object into database, and saves the children also.
	 */
	public void save2Db() throws MetaException
	{
		// An invalid parameter saves nothing, including its xref.
		if( !isValid() )
			return;

		// Save the current object
		super.save2Db();

		// Save the child objects
		if( this.securityXRef != null && this.securityXRef.isChanged() )
			this.securityXRef.save2Db();
	}

	/**
	 * Mark the current object deleted and cascade this status for its
	 * dependents.
	 */
	public void setDeleted()
	{
		super.setDeleted();
		if( this.securityXRef != null )
			this.securityXRef.setDeleted();
	}

	/**
	 * Returns the data type
	 * 
	 * @param iAbbr
	 * @return
	 */
	public Lookup getDataTypeLookup( String iAbbr )
	{
		return( Lookup.getLookupByCode( iAbbr , getAllDataTypes() ) );
	}

	/**
	 * Returns list Id
	 * 
	 * @return
	 */
	public Long getLovId()
	{
		return lovId;
	}

	/**
	 * Sets list id
	 * 
	 * @param lovId
	 */
	public void setLovId( Long lovId )
	{
		this.lovId = lovId;

		if( this.lovId != null )
		{
			// The Long id is narrowed to int for the lookup. If no LOV matches, the error is
			// logged, shown as a status event and buffered, while lovId is kept and lov stays
			// null.
			this.lov = ModelObject.getObjectById( this.lovId.intValue() , getParentArcEntity().getAllLovs() );
			if( lov == null )
			{
				final String msg = "Could not find LOV object for entity " + getParentArcEntity().getName() + " parameter " + getName() + " (lovId=" + lovId + ").";
				MetaLogging.error( msg );
				EventManager.fireEvent( new StatusEvent( msg ) );
				MessageBuffer.getInstance().addMsg( msg );
			}
		}
		else
			lov = null;
	}

	/**
	 * Returns the list object for the parameter
	 * 
	 * @return
	 */
	public Lov getLov()
	{
		return lov;
	}

	/**
	 * Sets the LOV object for the parameter
	 * 
	 * @param lov
	 */
	public void setLov( Lov lov )
	{
		this.lov = lov;
		// lovId follows the object; passing null clears both.
		if( lov != null )
			this.lovId = lov.getId();
		else
			this.lovId = null;
	}

	/**
	 * @return the dataType
	 */
	public Lookup getDataType()
	{
		return dataType;
	}

	/**
	 * @param dataType
	 *            the dataType to set
	 */
	public void setDataType( Lookup dataType )
	{
		this.dataType = dataType;
	}

	/**
	 * @return the isMandatory
	 */
	public Boolean isMandatory()
	{
		return( this.isMandatory );
	}

	/**
	 * @param isMandatory
	 *            : the isMandatory flag to set
	 */
	public void setMandatory( boolean isMandatory )
	{
		this.isMandatory = isMandatory;
	}

	/**
	 * Returns the mapping object associated with the security element group
	 * 
	 * @return
	 */
	public ArcSecurityParameterXRef getSecurityXRef()
	{
		return securityXRef;
	}

	/**
	 * Sets the security group to the parameter and maps the group the parameter
	 * 
	 * @param iPram
	 */
	public void setSecurityXRef( ArcSecurityParameterXRef iPram )
	{
		this.securityXRef = iPram;
		// iPram must not be null. securityType is taken from the parent entity's security groups
		// by the xref's type id.
		securityType = ModelObject.getObjectById( this.securityXRef.getSecurityElementTypeId() , getParentArcEntity().getAllSecurityGroups() );

	}

	/**
	 * Returns the security element group for this entity parameter.
	 * 
	 * @return
	 */
	public SecurityElementType getSecurityType()
	{
		return( securityType );
	}

	/**
	 * Sets the security element group for this entity parameter
	 * 
	 * @param securityType
	 */
	public void setSecurityType( SecurityElementType securityType )
	{
		this.securityType = securityType;
		// A null type marks the existing xref deleted instead of discarding it. A non-null type
		// reuses the xref, undeleting it if needed, or creates one, and then flags it changed so
		// it is saved.
		if( securityType == null && this.securityXRef != null )
			this.securityXRef.setDeleted();
		else if( securityType != null )
		{
			if( this.securityXRef == null )
				this.securityXRef = new ArcSecurityParameterXRef( this );
			else if( this.securityXRef.isDeleted() )
				this.securityXRef.setUndeleted();
			this.securityXRef.setSecurityElementTypeId( securityType.getIdAsInt() );
			this.securityXRef.setChangedItself( true );
		}
	}

	/**
	 * Returns all data types for the parameter
	 * 
	 * @return
	 */
	public static List< Lookup > getAllDataTypes()
	{
		if( DATA_TYPES == null )
			DATA_TYPES = Lookup.getDbLookup().getAll( DATA_TYPE_LOOKUP_TYPE );
		return( DATA_TYPES );
	}
}
