/*
 * Reads the displayable platforms from AM_PLATFORMS as Platform objects, sorted by description.
 * getAll runs the inherited select with no parent object and collects one Platform per row.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.am.Platform;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbPlatform extends DbObject
{
	@Override
	public String getTableName()
	{
		return "AM_PLATFORMS";
	}

	@Override
	protected String getSelectStmtSQLString()
	{
		return "select PLATFORM_ID, DESCRIPTION from AM_PLATFORMS where DISPLAY_FLAG = 'Y' order by DESCRIPTION";
	}

	/**
	 * Left empty because the select has no placeholders to bind.
	 */
	@Override
	protected void setSelectStmtParams(Object aobjParentObject, PreparedStatement astmtPreparedStatement) throws SQLException
	{
	}

	public List<Platform> getAll() throws MetaException
	{
		ResultSet lrsetPlatforms = null;
		try
		{
			lrsetPlatforms = this.selectObjects(null);
			// 15 is only an initial capacity; the list grows past it as needed.
			ArrayList<Platform> lcolEntities = new ArrayList<Platform>(15);
			while (lrsetPlatforms.next())
			{
				Platform lobjPlatform = new Platform(lrsetPlatforms.getInt("PLATFORM_ID"), 
														   lrsetPlatforms.getString("DESCRIPTION"));
				lcolEntities.add(lobjPlatform);
			}
			// The list is returned from inside try, and the finally block still closes the result
			// set.
			return lcolEntities;
		}
		catch (SQLException aobjException)
		{
			throw new MetaException(aobjException, "Error loading all platform objects");
		}
		finally
		{
			this.closeRS(lrsetPlatforms);
		}
	}
	
	public static String getVersion() throws Exception
	{
		return "1";
	}
}
