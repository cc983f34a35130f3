/*
 * Describes one column of a constraint: the owning constraint's id, the column's own id, name,
 * data type, position within the constraint and an optional constant value, all set by the
 * constructor and changeable through setters.
 */
package com.vallaza.metastudio.model.arc;

public class XMLConstraintColumn
{
   //owning constraint's id
   long metaConstraintId;
   /**
    * Id of the column itself, distinct from metaConstraintId, which identifies the owning
    * constraint.
    */
   long columnId;
   //column's data type
   String dataType;
   //column's name
   String columnName;
   //column's position in constraint
   int position;
   //column's constant value
   String constantValue;
   
   /**
    * Takes the constant value first and the owning constraint id third, an order that differs from
    * the field order, so arguments must follow this parameter list.
    */
   public XMLConstraintColumn(String constVal, long columnId, long metaConstraintId, String dataType, String columnName, int position)
   {
      this.constantValue = constVal;
      this.columnId = columnId;
      this.metaConstraintId = metaConstraintId;
      this.dataType = dataType;
      this.columnName = columnName;
      this.position = position;
   }
   
   public String getConstantValue()
   {
      return constantValue;
   }

   public void setConstantValue(String constantValue)
   {
      this.constantValue = constantValue;
   }

   public void setColumnId(long columnId) {
       this.columnId = columnId;
   }

   public long getMetaConstraintId() {
       return metaConstraintId;
   }

   public void setMetaConstraintId(long ownerConstraintId) {
       this.metaConstraintId = ownerConstraintId;
   }

   public long getColumnId() {
       return columnId;
   }

   public String getDataType() {
      return dataType;
   }

   public void setDataType(String dataType) {
      this.dataType = dataType;
   }

   public String getColumnName() {
      return columnName;
   }

   public void setColumnName(String columnName) {
      this.columnName = columnName;
   }

   public int getPosition() {
      return position;
   }

   public void setPosition(int position) {
      this.position = position;
   }
}
