/*
 * Reads the list of repository types (id and name pairs) from AM_DATA_REP_TYPE and turns them into
 * RepType objects. Nothing is ever written back to that table.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.am.RepType;
import com.vallaza.metastudio.util.MetaException;

import java.sql.ResultSet;
import java.util.ArrayList;

public class DBRepType 
extends DbObject
{
    
    protected String getSelectStmtSQLString()
    {
        return "SELECT REP_TYPE_ID, REP_TYPE_NAME FROM AM_DATA_REP_TYPE";
    }
    
    public String getTableName()
    {
        return "AM_DATA_REP_TYPE";
    }

    
    /**
     * Returns a new list on each call. Rows arrive in whatever order the database gives, because
     * the select has no ORDER BY, and an empty table gives an empty list. Any failure is wrapped
     * in a MetaException, and the result set is closed in finally on both paths.
     */
    public ArrayList<RepType> load()
    throws MetaException
    {
        ArrayList<RepType> repTypeList = new ArrayList<RepType>();
        ResultSet rs = null;
        try
        {
            prepareSelectStmt();
            rs = selectStmt.executeQuery();
            while (rs.next())
            {
                repTypeList.add(new RepType(rs.getInt("REP_TYPE_ID"), rs.getString("REP_TYPE_NAME")));
            }
        }
        catch (Exception e)
        {
            throw new MetaException(e, "Error loading Repository Types");
        }
        finally
        {
            closeRS(rs);
        }
        
        return repTypeList;
    }

}
