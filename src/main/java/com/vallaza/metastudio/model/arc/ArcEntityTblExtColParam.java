/*
 * Represents one parameter of an extended column: either a column reference or a quoted constant,
 * together with its order and the owning column's id. Both constructors call parent.addParam, so
 * building an instance also attaches it to its column. The loading constructor sorts a raw stored
 * value into the constant or column form, and getType falls back to the column type when none is
 * set.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbExtColParam;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.util.MetaException;

public class ArcEntityTblExtColParam extends OrderedChangeableObject
{
  private static ArcDbExtColParam gobjDbExtColParam = null;

  private String paramName; //long_val
  private int paramOrder;
  private String colName; //column_name
  private String constValue; //const_value
  private long extColId;
  private String type; //value_cd
  /**
   * Possible values of type; getType returns COLUMN_TYPE when type is null.
   */
  public static final String COLUMN_TYPE = "Column";
  public static final String CONSTANT_TYPE= "Constant";

   public long getExtColId()
  {
    return extColId;
  }

  public void setExtColId(long extColId)
  {
    this.extColId = extColId;
  }



public ArcEntityTblExtColParam(ArcEntityTableExtColumn parent, int order)
  {
    super(parent, order);
    this.paramOrder = order;    
    // The parent's int id is widened into the long field.
    this.extColId = parent.getIdAsInt();
    parent.addParam(this);
    // Only newly built parameters flag the parent, so loading stored rows does not mark the column
    // as changed.
    parent.setChangedChildren(true);
  }

  public String getColName()
  {
    return colName;
  }

    public void setColName(String colName)
  {
    this.colName = colName;
  }


  public String getParamName()
  {
    return paramName;
  }

  public void setParamName(String paramName)
  {
    this.paramName = paramName;
  }

  public int getParamOrder()
  {
    return paramOrder;
  }

  public void setParamOrder(int paramOrder)
  {
    this.paramOrder = paramOrder;
  }

  public ArcEntityTblExtColParam(ArcEntityTableExtColumn parent, long id, int paramOrder, String paramName, String value)
  {
    super(parent, id,"",0);
    this.paramName = paramName;
    this.paramOrder = paramOrder;
    // A value starting with a single quote becomes a constant; for example 'N' gives constValue N
    // and a null colName. A null value throws NullPointerException in checkColOrConstant.
    if(checkColOrConstant(value))
    {
      this.constValue = removeQuotes(value);
      this.colName = null;
      this.type = ArcEntityTblExtColParam.CONSTANT_TYPE;
    }
    else
    {
      // Any other value is treated as a column name and stored unchanged.
      this.colName = value;
      this.constValue = null;
      this.type = ArcEntityTblExtColParam.COLUMN_TYPE;
    }
    this.extColId = parent.getIdAsInt();
    parent.addParam(this);
  }

  public static ArcDbExtColParam getArcDbEntityTblExtColParam()
  {
    if (gobjDbExtColParam == null)
      gobjDbExtColParam = new ArcDbExtColParam();
    return gobjDbExtColParam;
  }

  @Override
  public DbObject getDbObject()
  {
    return getArcDbEntityTblExtColParam();
  }

  /**
   * Parameters have no dependent objects to load.
   */
  public void loadDependents() throws MetaException
  {}

  /**
   * @return the type
   */
  public String getType()
  {
    return type != null ? type : ArcEntityTblExtColParam.COLUMN_TYPE;
  }

  /**
   * @param type the type to set
   */
  public void setType(String type)
  {
    this.type = type;
  }

  public String getConstValue()
  {
    return constValue;
  }

  public void setConstValue(String constValue)
  {
    this.constValue = constValue;
  }

  private boolean checkColOrConstant(String value)
  {
    if(value.indexOf("'") == 0)
      return true;
    return false;
  }

  private String removeQuotes(String value)
  {
    // Drops the first character and everything from the last quote onward, so 'a'b' gives a'b. A
    // value holding only one quote makes substring(1, 0) throw StringIndexOutOfBoundsException.
    return value.substring(1, value.lastIndexOf("'"));
  }

  public ArcEntityTblExtColParam clone(ArcEntityTableExtColumn extCol)
  {
    // The constructor attaches the copy to extCol and flags its changed children; the order of 0
    // passed here is then overwritten with this parameter's order.
    ArcEntityTblExtColParam newParam = new ArcEntityTblExtColParam(extCol, 0);
    newParam.colName = this.colName;
    newParam.paramName = this.paramName;
    newParam.paramOrder = paramOrder;
    newParam.extColId = extCol.getIdAsInt();
    newParam.constValue = this.constValue;
    newParam.type = this.type;
    // Marked changed so the copied fields are written on the next save.
    newParam.setChangedItself(true);
    return newParam;
  }
}
