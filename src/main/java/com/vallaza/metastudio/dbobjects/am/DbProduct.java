/*
 * Reads licensed products from AM_PRODUCTS in PRODUCT_ID order and turns each row into a
 * GenericProduct. getAll returns them as a standalone list, while load builds them with a Model as
 * parent. Both methods use the same parameterless select.
 */
package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class DbProduct extends DbObject
{

	@Override
	public String getTableName()
	{
		return "AM_PRODUCTS";
	}

	public Collection<Product> getAll() throws MetaException
	{
		ResultSet lrsetProducts = null;
		try
		{
			lrsetProducts = selectObjects(null);
			ArrayList<Product> lcolEntities = new ArrayList<Product>(10);
			while (lrsetProducts.next())
			{
				// A short name equal to AM in any case, such as am, becomes AM_HOME. Any other
				// short name, such as AMX, is used as read.
				Product lobjProduct = new GenericProduct(lrsetProducts.getLong("PRODUCT_ID"), 
				        lrsetProducts.getString("SHORT_NAME").equalsIgnoreCase("AM") ? "AM_HOME" : lrsetProducts.getString("SHORT_NAME"),
				        lrsetProducts.getString("DISPLAYED_NAME"));
				lcolEntities.add(lobjProduct);
			}
			return lcolEntities;
		}
		catch (SQLException aobjException)
		{
			throw new MetaException(aobjException, "Error loading all products");
		}
		finally
		{
			closeRS(lrsetProducts);
		}
	}
	
	public void load(Model aobjModel) throws MetaException
	{
		ResultSet lrsetProducts = null;
		try
		{
			lrsetProducts = this.selectObjects(aobjModel);
			while (lrsetProducts.next())
			{
				// Applies the same renaming as getAll. The product gets the model as parent and is
				// not kept here.
				new GenericProduct(aobjModel, 
				        lrsetProducts.getLong("PRODUCT_ID"), 
				        lrsetProducts.getString("SHORT_NAME").equalsIgnoreCase("AM") ? "AM_HOME" : lrsetProducts.getString("SHORT_NAME"),
				        lrsetProducts.getString("DISPLAYED_NAME"));
			}

		}
		catch (SQLException aobjException)
		{
			throw new MetaException(aobjException, "Error loading all products");
		}
		finally
		{
			closeRS(lrsetProducts);
		}
	}
	
	@Override
	protected String getSelectStmtSQLString()
	{
		return "select PRODUCT_ID, DISPLAYED_NAME, SHORT_NAME from AM_PRODUCTS where LICENSED_FLAG = 'Y' order by PRODUCT_ID";
	}

	/**
	 * Empty because the select has no placeholders, so the Model passed to load does not filter
	 * the rows.
	 */
	@Override
	protected void setSelectStmtParams(Object aobjParentObject, PreparedStatement astmtPreparedStatement) throws SQLException
	{
	}
}
