/*
 * Mutable holder for a constraint between a child table and the parent table it references: the
 * constraint's id and name, the table ids, names and schemas on both sides, a condition or where
 * clause, and the concatenated column strings for each side. Child-side columns gather in
 * consColumnsList, either one at a time through setConsColumn or all at once through
 * setConsColumnsList; parent-side columns are set as a whole list. All other members are plain
 * getters and setters.
 */
package com.vallaza.metastudio.model.partition;

import java.util.ArrayList;

public class XPConstraint {

    private String constraintName;
    private long metaTableId;
    private String metaTableName;
    /**
     * Name of the referenced (parent) table; getRTableName and setRTableName read and write it.
     */
    private String rTableName;
    private String constraintCondition;
    /**
     * The child-side columns as one string; rConcatCols holds the referenced side the same way.
     */
    private String concatCols;
    private String rConcatCols;
    private long constraintId;
    private long refTableId;
    private String whereClause;
    private XPConstraintColumn consColumn;
    /**
     * Raw list of child-side columns; it stays null until setConsColumn or setConsColumnsList is
     * called.
     */
    private ArrayList consColumnsList;
    private ArrayList parentConsColumnsList;
    private String childSchemaName;
    private String parentSchemaName;
    private long childEntityTableId;
    private long parentEntityTableId;

    public String getConcatCols() {
        return concatCols;
    }

    public void setConcatCols(String concatCols) {
        this.concatCols = concatCols;
    }

    public String getConstraintCondition() {
        return constraintCondition;
    }

    public void setConstraintCondition(String constraintCondition) {
        this.constraintCondition = constraintCondition;
    }

    
    public String getConstraintName() {
        return constraintName;
    }

    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }

    public long getConstraintId() {
        return constraintId;
    }

    public void setConstraintId(long constraintId) {
        this.constraintId = constraintId;
    }

    public long getMetaTableId() {
        return metaTableId;
    }

    public void setMetaTableId(long metaTableId) {
        this.metaTableId = metaTableId;
    }

    public String getMetaTableName() {
        return metaTableName;
    }

    public void setMetaTableName(String metaTableName) {
        this.metaTableName = metaTableName;
    }

    public String getRConcatCols() {
        return rConcatCols;
    }

    public void setRConcatCols(String concatCols) {
        this.rConcatCols = concatCols;
    }

    public String getRTableName() {
        return rTableName;
    }

    public void setRTableName(String tableName) {
        this.rTableName = tableName;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public long getRefTableId() {
        return refTableId;
    }

    public void setRefTableId(long refTableId) {
        this.refTableId = refTableId;
    }

    public XPConstraintColumn getConsColumn() {
        return consColumn;
    }

    /**
     * Appends the column to consColumnsList, creating the list on the first call, so repeated
     * calls add columns in call order; the consColumn field is left unchanged.
     */
    public void setConsColumn(XPConstraintColumn consColumn) {

        if (consColumnsList == null) {
            consColumnsList = new ArrayList();
        }
        consColumnsList.add(consColumn);
    }

    public ArrayList getConsColumnsList() {
        return consColumnsList;
    }

    /**
     * Replaces the whole list, including any columns added earlier through setConsColumn.
     */
    public void setConsColumnsList(ArrayList consColumnsList) {
        this.consColumnsList = consColumnsList;
    }

    public String getChildSchemaName() {
        return childSchemaName;
    }

    public void setChildSchemaName(String childSchemaName) {
        this.childSchemaName = childSchemaName;
    }

    public ArrayList getParentConsColumnsList() {
        return parentConsColumnsList;
    }

    public void setParentConsColumnsList(ArrayList parentConsColumnsList) {
        this.parentConsColumnsList = parentConsColumnsList;
    }

    public String getParentSchemaName() {
        return parentSchemaName;
    }

    public void setParentSchemaName(String parentSchemaName) {
        this.parentSchemaName = parentSchemaName;
    }

    public long getChildEntityTableId() {
        return childEntityTableId;
    }

    public void setChildEntityTableId(long childEntityTableId) {
        this.childEntityTableId = childEntityTableId;
    }

    public long getParentEntityTableId() {
        return parentEntityTableId;
    }

    public void setParentEntityTableId(long parentEntityTableId) {
        this.parentEntityTableId = parentEntityTableId;
    }
}
