/*
 * Holds the description of one database constraint as plain mutable state: its name, id and
 * condition, the meta table it belongs to, the referenced table and its concatenated columns, a
 * where clause, the child and parent schema names, and lists of constraint columns for the child
 * and parent side. Callers fill it through setters and read it back. No method validates or
 * derives a value, except that setConsColumn appends to the column list rather than replacing a
 * field.
 */
package com.vallaza.metastudio.model.arc;

import java.util.ArrayList;

public class XMLConstraint
{
   private String constraintName;
   private String constraintCondition;
   private long constraintId;
   private long metaTableId;
   private String metaTableName;
   private long refTableId;
   private String whereClause;
   private String concatCols;
   private String rTableName;
   private String rConcatCols; 
   
   private XMLConstraintColumn consColumn;
   /**
    * Raw list whose elements are the XMLConstraintColumn objects added by setConsColumn; it stays
    * null until the first setConsColumn or setConsColumnsList call.
    */
   private ArrayList consColumnsList;
   
   private String childSchemaName;

   private ArrayList parentConsColumnsList;
   private String parentSchemaName;
   
   public  String getConcatCols() {
      return concatCols;
   }

   public  void setConcatCols(String concatCols) {
      this.concatCols = concatCols;
   }

   public  String getConstraintCondition() {
      return constraintCondition;
   }

   public  void setConstraintCondition(String constraintCondition) {
      this.constraintCondition = constraintCondition;
   }

   public  String getConstraintName() {
      return constraintName;
   }

   public  void setConstraintName(String constraintName) {
      this.constraintName = constraintName;
   }

   public  long getConstraintId() {
      return constraintId;
   }

   public  void setConstraintId(long constraintId) {
      this.constraintId = constraintId;
   }

   public  long getMetaTableId() {
      return metaTableId;
   }

   public  void setMetaTableId(long metaTableId) {
      this.metaTableId = metaTableId;
   }

   public  String getMetaTableName() {
      return metaTableName;
   }

   public  void setMetaTableName(String metaTableName) {
      this.metaTableName = metaTableName;
   }
   
   public String getRConcatCols() {
      return rConcatCols;
   }

   /**
    * Stores into rConcatCols despite the parameter name, so concatCols is left untouched.
    */
   public void setRConcatCols(String concatCols) {
      rConcatCols = concatCols;
   }

   public  String getRTableName() {
      return rTableName;
   }

   public  void setRTableName(String tableName) {
      rTableName = tableName;
   }
   
   public  String getWhereClause() {
      return whereClause;
   }

   public  void setWhereClause(String whereClause) {
      this.whereClause = whereClause;
   }

   public  long getRefTableId() {
      return refTableId;
   }

   public  void setRefTableId(long refTableId) {
      this.refTableId = refTableId;
   }

   public XMLConstraintColumn getConsColumn()
   {
      return consColumn;
   }

   /**
    * Appends the given column to consColumnsList, creating the list on first use, so repeated
    * calls collect columns in call order; passing null adds a null entry.
    */
   public void setConsColumn(XMLConstraintColumn consColumn)
   {
      if(consColumnsList == null) {
         consColumnsList = new ArrayList();
      }
      consColumnsList.add(consColumn);
   }

   public ArrayList getConsColumnsList()
   {
      return consColumnsList;
   }

   /**
    * Replaces the whole list, dropping whatever setConsColumn collected; later setConsColumn calls
    * append to the list passed in here, which the caller also holds.
    */
   public void setConsColumnsList(ArrayList consColumnsList)
   {
      this.consColumnsList = consColumnsList;
   }

   public String getChildSchemaName()
   {
      return childSchemaName;
   }

   public void setChildSchemaName(String schemaName)
   {
      this.childSchemaName = schemaName;
   }


   public ArrayList getParentConsColumnsList()
   {
      return parentConsColumnsList;
   }

   public void setParentConsColumnsList(ArrayList parentConsColumnsList)
   {
      this.parentConsColumnsList = parentConsColumnsList;
   }

   public String getParentSchemaName()
   {
      return parentSchemaName;
   }

   public void setParentSchemaName(String parentSchemaName)
   {
      this.parentSchemaName = parentSchemaName;
   }
}
