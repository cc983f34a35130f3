/*
 * Defines a parameter of an XmlEntity, ordered among its siblings and persisted through a shared
 * DbXmlEntityParam. The create constructor writes a row with default values at once, while the
 * load constructor only rebuilds the object from stored values. Both constructors add the
 * parameter to its parent's list. save2Db writes only when isValid holds, which needs a reference
 * interim column id and, unless the parameter is deleted, a description.
 */
package com.vallaza.metastudio.model.xml;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.xml.DbXmlEntityParam;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class XmlEntityParam extends OrderedChangeableObject {

    /**
     * Shared accessor, created lazily by getDbXmlParam.
     */
    private static DbXmlEntityParam gobjDbXmlParameter = null;

    private String dataType;

    private Long lovId;

    private boolean isMandatory;

    private Long dependentParamId;

    /**
     * Neither constructor nor clone sets this, so it stays null until setRefInterimColumnId is
     * called, and the parameter is invalid until then.
     */
    private Long refInterimColumnId;

    /**
     * Create constructor
     * 
     * @param parent
     * @param order
     */
    public XmlEntityParam(XmlEntity parent, int order) throws MetaException {
        // The defaults are name p_date, data type T and mandatory. The database row is created
        // with these values before the parameter joins the parent's list.
        super(parent, order);

        setName("p_date");
        setDataType("T");
        setMandatory(true);
        singleCreateInDb();
        parent.addParameter(this);
    }

    /**
     * Load
     * 
     * @param parent
     * @param id
     * @param name
     * @param prompt
     * @param order
     * @param dataType
     * @param isMandatory
     * @param dependentParamId
     * @param lovId
     */
    public XmlEntityParam(XmlEntity parent, long id, String name, String prompt, int order, String dataType,
            boolean isMandatory, Long dependentParamId, Long lovId) {

        // Load path: nothing is written to the database here.
        super(parent, id, name, prompt, order);
        this.dataType = dataType;
        this.isMandatory = isMandatory;
        this.dependentParamId = dependentParamId;
        this.lovId = lovId;
        parent.addParameter(this);
    }

    public XmlEntity getParentIlmEntity() {
        return (XmlEntity) getParent();
    }

    /**
     * The target's stored parameters are loaded before the copy is created. The create constructor
     * writes a row with the default values; the copied name, description, dataType, lovId,
     * mandatory flag and dependentParamId are set afterwards in memory only.
     */
    public XmlEntityParam clone(XmlEntity cloneParent) throws MetaException {

        if (!cloneParent.isDependentsLoaded()) {
            cloneParent.loadDependents();
        }

        XmlEntityParam clonedParameter = new XmlEntityParam(cloneParent, this.getOrder());
        clonedParameter.setName(this.getName());
        clonedParameter.setDescription(this.getDescription());
        clonedParameter.dataType = this.dataType;
        clonedParameter.lovId = this.lovId;
        clonedParameter.isMandatory = this.isMandatory;
        clonedParameter.dependentParamId = this.dependentParamId;

        return clonedParameter;
    }

    public static DbXmlEntityParam getDbXmlParam() {
        if (gobjDbXmlParameter == null) {
            gobjDbXmlParameter = new DbXmlEntityParam();
        }
        return gobjDbXmlParameter;
    }

    @Override
    public DbObject getDbObject() {
        return getDbXmlParam();
    }

    @Override
    public void loadDependents() throws MetaException {
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Long getDependentParamId() {
        return dependentParamId;
    }

    public void setDependentParamId(Long dependentParamId) {
        this.dependentParamId = dependentParamId;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public Long getLovId() {
        return lovId;
    }

    public void setLovId(Long lovId) {
        this.lovId = lovId;
    }

    @Override
    public void save2Db() throws MetaException {
        if (!isValid())
            return;
        super.save2Db();
    }

    /**@return the refInterimColumnId*/
    public Long getRefInterimColumnId() {
        return refInterimColumnId;
    }

    /**@param refInterimColumnId the refInterimColumnId to set*/
    public void setRefInterimColumnId(Long refInterimColumnId) {
        this.refInterimColumnId = refInterimColumnId;
    }

    @Override
    public boolean isValid() {
        // Example: a new parameter from the create constructor has no reference column id, so it
        // is invalid and save2Db skips it. Once that id is set, a null description is still
        // invalid unless the parameter is deleted.
        if(getRefInterimColumnId() == null){
            return false;
        }
        
        // a missing description is only accepted for deleted parameters
        if(getDescription() == null){
            return isDeleted();
        }
        
        return true;
    }
}
