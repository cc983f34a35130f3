package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.am.ProductFamily;
import com.vallaza.metastudio.model.am.SecurityElementType;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <pre>
 *  Class:          DbSecurityElementType.
 *
 *  Purpose:        Customer specific security element types.
 *
 *  Module:         Repository Administration/Administer Repository
 *
 */
public class DbSecurityElementType extends DbChangeableObject
{
    /**
     * <pre>
     * Method:      getTableName().
     * Arguments:   None.
     * Returns:     Name of table for this object.
     * Description: Get the name of the table that this object is built from.
     */
    @Override
    public String getTableName()
    {
        return "AM_SECURITY_ELEMENT_TYPES";
    }

    /**
     * <pre>
     * Method:      getIdentityColumnName().
     * Arguments:   None.
     * Returns:     Name of identity column.
     * Description: Name of the identity used to manage objects of this type.
     */
    @Override
    protected String getIdentityColumnName()
    {
        return "SECURITY_ELEMENT_TYPE_ID";
    }

    /**
     * <pre>
     * Method:      getInsertColumnNames().
     * Arguments:   None.
     * Returns:     String.
     * Description: Return a string of column names to insert into.
     */
    @Override
    protected String getInsertColumnNames()
    {
        StringBuilder lstrStringBuf = new StringBuilder();

        // Column order here must match the placeholders in getInsertValues and the indexes 1 to 4
        // in setCreateStmtParams. Reordering one of the three without the others writes values
        // into the wrong columns.
        lstrStringBuf.append(" SECURITY_ELEMENT_TYPE, ");
        lstrStringBuf.append(" SECURITY_ELEMENT_DESC, ");
        lstrStringBuf.append(" LOV_ID,                ");
        lstrStringBuf.append(" PRODUCT_FAMILY_ID      ");

        return(lstrStringBuf.toString());
    }


    /**
     * <pre>
     * Method:      getInsertValues().
     * Arguments:   None.
     * Returns:     String.
     * Description: Return a string of values place holders (?) corresponding
     *              to the column names inserted to.
     */
    @Override
    protected String getInsertValues()
    {
        // One placeholder per column in getInsertColumnNames. A new column needs a "?" here and a
        // setter in setCreateStmtParams.
        return(" ?, ?, ?, ? ");
    }

    /**
     * <pre>
     * Method:      setCreateStmtParams().
     * Arguments:   iobjObject  - Object to set parms from.
     *              ioCreateStmt- Statement being processed.
     * Returns:     Nothing.
     * Description: Set parameters for the creation of a record.
     *
     * Exceptions:  SQLException - if a DB error occurs.
     */
    @Override
    protected void setCreateStmtParams(Object iobjObject,
                                       PreparedStatement ioCreateStmt)
        throws SQLException
    {
        SecurityElementType lobjSecElemType = (SecurityElementType)iobjObject;
        // The statement is handed in and may carry values from an earlier object, so it is cleared
        // before binding.
        ioCreateStmt.clearParameters();

        ioCreateStmt.setString(1, lobjSecElemType.getName());
        ioCreateStmt.setString(2, lobjSecElemType.getDescription());
        ioCreateStmt.setLong(3,   lobjSecElemType.getLovId());
        // The parent's id fills PRODUCT_FAMILY_ID, the same column load filters on. The parent
        // must be set, or the call fails before the insert.
        ioCreateStmt.setLong(4,   lobjSecElemType.getParent().getIdAsInt());

    }

    /**
     * <pre>
     * Method:      getDeleteStmtSQLString().
     * Arguments:   none.
     * Returns:     SQL statement.
     * Description: Return a string with the SQL to delete a record base on the
     *              identity. The table's identity colum is assumed.
     */
    @Override
    protected String getDeleteStmtSQLString()
    {
        // The WHERE column must stay the one named by getIdentityColumnName. The only placeholder
        // is that identity value.
        return("DELETE FROM AM_SECURITY_ELEMENT_TYPES WHERE " +
               "SECURITY_ELEMENT_TYPE_ID = ?");
    }

    /**
     * <pre>
     * Method:      getUpdateStmtSQLString().
     * Arguments:   none
     * Returns:     SQL statement.
     * Description: Updates are not supported for this object, so no SQL
     *              is returned.
     */
    @Override
    protected String getUpdateStmtSQLString()
    {
        return null;
    }

    /**
     * <pre>
     * Method:      setUpdateStmtParams().
     * Arguments:   iobjObject  - Object to set parms from.
     *              ioUpdateStmt- Statement being processed.
     * Returns:     Nothing.
     * Description: Updates are not supported, so no parameters are set.
     *
     * Exceptions:  SQLException - if a DB error occurs.
     */
    @Override
    protected void setUpdateStmtParams(Object iobjObject,
                                       PreparedStatement ioUpdateStmt)
        throws SQLException
    {
    }

    /**
     * <pre>
     * Method:      getSelectStmtSQLString().
     * Arguments:   none
     * Returns:     SQL statement.
     * Description: Return a string with the SQL to select the objects from the
     *              database when loading the object from there.
     */
    @Override
    protected String getSelectStmtSQLString()
    {
        StringBuilder lstrStringBuf = new StringBuilder();

        // The single placeholder is PRODUCT_FAMILY_ID, filled from the object load passes to
        // selectObjects. The selected column names must match the labels load reads. With no ORDER
        // BY, rows come back in database order.
        lstrStringBuf.append(" SELECT                      "); // NO-NLS
        lstrStringBuf.append("  SECURITY_ELEMENT_TYPE_ID,  "); // NO-NLS
        lstrStringBuf.append("  SECURITY_ELEMENT_TYPE,     "); // NO-NLS
        lstrStringBuf.append("  SECURITY_ELEMENT_DESC,     "); // NO-NLS
        lstrStringBuf.append("  LOV_ID                     "); // NO-NLS
        lstrStringBuf.append(" FROM                        "); // NO-NLS
        lstrStringBuf.append("  AM_SECURITY_ELEMENT_TYPES  "); // NO-NLS
        lstrStringBuf.append(" WHERE                       "); // NO-NLS
        lstrStringBuf.append("  PRODUCT_FAMILY_ID = ?      "); // NO-NLS

        return lstrStringBuf.toString();
    }

    /**
     * <pre>
     * Method:      load()
     * Arguments:   iobjPF      : Parent product family
     * Returns:     N/A
     * Description: load constructs new security element type objects
     *              for the passed parent product family.
     *
     * Exceptions:  MetaException   - if any errors occur.
     *
     */
    public void load(ProductFamily iobjPF)
        throws MetaException
    {
        SecurityElementType lobjSecElemType;

        long llngId;
        String lstrTypeName;
        String lstrDescription;
        long llngLovId;
        ResultSet lResultSet = null;

        try
        {
            lResultSet = selectObjects(iobjPF);

            // One SecurityElementType is built per row, with iobjPF as its parent. No rows means
            // nothing is built, and that is not an error.
            while (lResultSet.next())
            {
                llngId            = lResultSet.getLong("SECURITY_ELEMENT_TYPE_ID");
                lstrTypeName      = lResultSet.getString("SECURITY_ELEMENT_TYPE");
                lstrDescription   = lResultSet.getString("SECURITY_ELEMENT_DESC");
                // getLong returns 0 when LOV_ID is SQL NULL, so a missing list of values arrives
                // as 0.
                llngLovId         = lResultSet.getLong("LOV_ID");

                lobjSecElemType = new SecurityElementType(iobjPF, llngId, lstrTypeName,
                                                          lstrDescription, llngLovId);
            }
        }
        catch (Exception aobjEx)
        {
            // Any failure, including a null parent or a bad column label, is turned into a
            // MetaException. The finally block still runs.
            throw new MetaException(aobjEx, getClass(),
                "Error loading security element types");
        }
        finally
        {
            // Runs on both success and failure, so the result set is closed either way.
            closeRS(lResultSet);
        }
    }
}
