/*
 * Models one parameter of an extended column: a column reference or a quoted constant, with its
 * position. Each instance attaches itself to its parent column through addParam when constructed.
 * A stored value is classified by whether it starts with a single quote. Persistence goes through
 * one shared database helper.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.partition.PartitionDbExtColParam;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class PartitionEntityTblExtColParam extends OrderedChangeableObject {


    private String paramName;

    private int paramOrder;

    private String colName;

    private String constValue;

    private long extColId;

    private String type;

    private static PartitionDbExtColParam gobjDbExtColParam;

    public static final String COLUMN_TYPE = "Column";

    public static final String CONSTANT_TYPE = "Constant";

    public long getExtColId() {
        return extColId;
    }

    public void setExtColId(long extColId) {
        this.extColId = extColId;
    }

    /**
     * Uses order as both the inherited order and paramOrder, and takes extColId from the parent.
     * It marks the parent's children changed so the parent's save2Db writes this parameter.
     */
    public PartitionEntityTblExtColParam(PartitionEntityTableExtColumn parent, int order)
    {
        super(parent, order);
        this.paramOrder = order;
        this.extColId = parent.getIdAsInt();
        parent.addParam(this);
        parent.setChangedChildren(true);
    }
    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public int getParamOrder() {
        return paramOrder;
    }

    public void setParamOrder(int paramOrder) {
        this.paramOrder = paramOrder;
    }

    /**
     * A value starting with a quote becomes a constant with the quotes stripped; for example 'ABC'
     * gives constValue ABC and type Constant. Anything else is kept as a column name. value must
     * be non-null. Unlike the other constructor, this one does not flag the parent as changed.
     */
    public PartitionEntityTblExtColParam(PartitionEntityTableExtColumn parent, long id, int paramOrder, String paramName, String value)
    {
        super(parent, id, "", 0);
        this.paramName = paramName;
        this.paramOrder = paramOrder;

        if(checkColOrConstant(value)) {
            this.constValue =  removeQuotes(value);
            this.colName = null;
            this.type = CONSTANT_TYPE;
        }
        else {
            this.colName = value;
            this.constValue= null;
            this.type = COLUMN_TYPE;
        }

        this.extColId = parent.getIdAsInt();
        parent.addParam(this);
    }

    public static PartitionDbExtColParam getPartitionDbEntityTblExtColParam()
    {
        if (gobjDbExtColParam == null)
            gobjDbExtColParam = new PartitionDbExtColParam();
        return gobjDbExtColParam;
    }

    public DbObject getDbObject() {
        return getPartitionDbEntityTblExtColParam();
    }

    public void loadDependents() throws MetaException {
    }

    /**
     * An unset type reads as Column.
     */
    public String getType() {
        return (this.type != null)?this.type:COLUMN_TYPE;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConstValue() {
        return constValue;
    }

    public void setConstValue(String constValue) {
        this.constValue = constValue;
    }

    /**
     * True only when a quote is the first character; a quote elsewhere, as in a'b, leaves the
     * value treated as a column.
     */
    private boolean checkColOrConstant(String value) {
        if(value.indexOf("'") == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Keeps the text between the first character and the last quote; for example 'x'y' gives x'y.
     * A value whose only quote is the first character makes subSequence throw.
     */
    private String removeQuotes(String value) {
        return (String) value.subSequence(1, value.lastIndexOf("'"));
    }


    /**
     * The constructor registers the copy with extCol and flags extCol changed. paramOrder and type
     * are then copied over the defaults, type raw, so a null type stays null.
     */
    public PartitionEntityTblExtColParam clone(PartitionEntityTableExtColumn extCol) {
        PartitionEntityTblExtColParam newParam = new PartitionEntityTblExtColParam(extCol, 0);
        newParam.colName = this.colName;
        newParam.paramName = this.paramName;
        newParam.paramOrder = this.paramOrder;
        newParam.extColId = extCol.getIdAsInt();
        newParam.constValue = this.constValue;
        newParam.type = this.type;
        newParam.setChangedItself(true);
        return newParam;
    }
}
