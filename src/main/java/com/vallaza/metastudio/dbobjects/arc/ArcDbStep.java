/*
 * Reads every row of XA_STEPS into a list of ArcStep objects through the inherited selectObjects
 * and closeRS helpers. The select has no WHERE clause and no placeholders, so the parameter hook
 * below is empty and getAll hands selectObjects a bare Object.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.arc.ArcStep;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbStep extends DbObject {

    public String getTableName() {
        return "XA_STEPS";
    }// getTableName

    public ArrayList<ArcStep> getAll() throws MetaException {
        ArrayList<ArcStep> larrSteps = new ArrayList<ArcStep>();
        ResultSet rs = null;
        ArcStep lobjStep = null;
        try {
            // The argument carries nothing because the SQL has nothing to bind; an empty table
            // yields an empty list, not null.
            rs = selectObjects(new Object());
            while (rs.next()) {
                lobjStep = new ArcStep(rs.getInt("STEP_ID"), rs
                        .getString("STEP_NAME"), rs.getString("STEP_DESC"));
                larrSteps.add(lobjStep);
            }

            return larrSteps;
        } catch (Exception e) {
            // Any failure, SQL or not, is wrapped, and rows already read are dropped with the
            // local list.
            throw new MetaException(e, this.getClass(), "Error loading step templates");
        } finally {
            closeRS(rs);
        }
    }// getAll

    protected String getSelectStmtSQLString() {
        return "SELECT STEP_ID, STEP_NAME, STEP_DESC FROM XA_STEPS";
    }// getSelectStmtSQLString

    protected void setSelectStmtParams(Object object, PreparedStatement stmt)
            throws SQLException {

    }// setSelectStmtParams

}// ArcDbStep
