package com.vallaza.metastudio.dbobjects.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.ProductInVersion;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persists AM_LOVS rows. load reads only base LOVs, meaning rows whose LOV_ID equals BASE_LOV_ID,
 * for one product and family version.
 */
public class DbLov extends DbChangeableObject {

	/**
    @return Name of the table within the database that will be accessed
	<br>This table name should not include the name of the schema
	*/
		@Override
	public String getTableName() {
		return "AM_LOVS";
	} 

	/**
	@return The name of the column which has the sequence which is used as the 
			primary key identifier for the table
	*/
		@Override
	protected String getIdentityColumnName() {
		return "LOV_ID";
	} 

	/**
	@return A comma separated list of column names to use in an INSERT
		instruction
	*/
		@Override
	protected String getInsertColumnNames() {
		// The order must match the eight placeholders and parameter indices 1 to 8 in
		// setCreateStmtParams. LOV_ID is the identity column and is not inserted.
		StringBuilder lstrStringBuf = new StringBuilder( "");
		// NOTE: identity column should not be inserted
	
		lstrStringBuf.append( " LOV_NAME,                 ");
		lstrStringBuf.append( " LOV_TITLE,                ");
		lstrStringBuf.append( " PRODUCT_ID,               ");
		lstrStringBuf.append( " COMMENTS,                 ");
		lstrStringBuf.append( " WHERE_CLAUSE,             ");
		lstrStringBuf.append( " DB_PLATFORM_ID,           ");
		lstrStringBuf.append( " BASE_LOV_ID,              ");
		lstrStringBuf.append( " PRODUCT_FAMILY_VERSION_ID ");
	
		return lstrStringBuf.toString();
	}

	/**
	@return A comma separated list of values for the INSERT VALUES clause 
			of an INSERT instruction
	*/
		@Override
	protected String getInsertValues() {
		// Eight placeholders, one for each name in getInsertColumnNames.
		return " ?, ?, ?, ?, ?, ?, ?, ? ";
	}

	/**
	@param pobjLov				This lov value object should contain the data that wants to be inserted into the database
	@param pCreatePStmt			This is the prepared statement that needs to have its values set
	@throws SQLException		If there is an error setting the preparedStatement an SQLException will be thrown
	*/
		@Override
	protected void setCreateStmtParams(Object pobjLov, PreparedStatement pCreatePStmt)
	throws SQLException {
		Lov lobjLov = (Lov)pobjLov;
		PreparedStatement lobjPreparedStmt = pCreatePStmt;

		lobjPreparedStmt.clearParameters();
	
		lobjPreparedStmt.setString( 1, lobjLov.getName()	); 
		lobjPreparedStmt.setString( 2, lobjLov.getDescription() ); 
		// PRODUCT_ID is the id of the parent ProductInVersion, and PRODUCT_FAMILY_VERSION_ID in
		// parameter 8 is the id of that product's family version.
		lobjPreparedStmt.setLong  ( 3, lobjLov.getParentProductInVersion().getIdAsInt()); 
		lobjPreparedStmt.setString( 4, lobjLov.getComments());
		lobjPreparedStmt.setString( 5, lobjLov.getWhereClause());
		lobjPreparedStmt.setLong  ( 6, lobjLov.getPlatformId()	);
		// getBaseLov must be non-null, or a NullPointerException is thrown here. For a LOV that
		// load would return, the base id equals its own id.
		lobjPreparedStmt.setLong  ( 7, lobjLov.getBaseLov().getIdAsInt()	);
		lobjPreparedStmt.setLong  ( 8, lobjLov.getParentProductInVersion().getParentProductFamilyVersion().getIdAsInt()	);
	}
 
	/**
	@return A method to return a String instruction to be used when doing an
			UPDATE instruction with the database
	*/
		@Override
	protected String getUpdateStmtSQLString() {
		StringBuilder stmtStringBuf = new StringBuilder( "");

		stmtStringBuf.append( " UPDATE AM_LOVS                  ");
		stmtStringBuf.append( " SET                             ");
		// The SET order differs from the insert: PRODUCT_ID moves to seventh, after BASE_LOV_ID.
		// setUpdateStmtParams binds in this order, with the row id as parameter 9.
		stmtStringBuf.append( "   LOV_NAME = ?,                 ");
		stmtStringBuf.append( "   LOV_TITLE = ?,                ");
		stmtStringBuf.append( "   COMMENTS = ?,                 ");
		stmtStringBuf.append( "   WHERE_CLAUSE = ?,             ");
		stmtStringBuf.append( "   DB_PLATFORM_ID = ?,           ");
		stmtStringBuf.append( "   BASE_LOV_ID = ?,              ");
		stmtStringBuf.append( "   PRODUCT_ID = ?,               ");
		stmtStringBuf.append( "   PRODUCT_FAMILY_VERSION_ID = ? ");
		stmtStringBuf.append( " WHERE                           ");
		stmtStringBuf.append( "   LOV_ID = ?                    ");

		return stmtStringBuf.toString();
	} 

	/**
	@param iobjLov				The value object that has the data to be written to the database
	@param ipstmtUpdate			The prepared statement to have the update values set
	@throws SQLException		if there is an error setting the prepStatement
	*/
		@Override
	protected void setUpdateStmtParams(  Object			iobjLov,
								PreparedStatement ipstmtUpdate)
	throws SQLException {
		Lov     lobjLov               = (Lov)iobjLov;

		ipstmtUpdate.clearParameters();
 
		ipstmtUpdate.setString (1, lobjLov.getName());
		ipstmtUpdate.setString (2, lobjLov.getDescription());
		ipstmtUpdate.setString (3, lobjLov.getComments());
		ipstmtUpdate.setString (4, lobjLov.getWhereClause());
		ipstmtUpdate.setLong(5, lobjLov.getPlatformId());
		ipstmtUpdate.setLong(6, lobjLov.getBaseLov().getIdAsInt());
		// Parameter 7 is PRODUCT_ID, matching its position in the UPDATE rather than the INSERT.
		ipstmtUpdate.setLong(7, lobjLov.getParentProductInVersion().getIdAsInt());
		ipstmtUpdate.setLong(8, lobjLov.getParentProductInVersion().getParentProductFamilyVersion().getIdAsInt());
		// id for the WHERE clause
		ipstmtUpdate.setLong (9, lobjLov.getIdAsInt());
 	}

	/**
	@return The string to be used if the delete instruction is set on for the 
			table and the developer wants to clean out some data before doing a delete
	*/
		@Override
	protected String getDeleteStmtSQLString() {
		return "DELETE FROM AM_LOVS WHERE LOV_ID = ?";
	}

	////////////////////////////////////////////////////////////////////////////
	//////                   BUSINESS RELATED METHODS                       ////
	////////////////////////////////////////////////////////////////////////////
	/**
	@return A method to return a String instruction to be used when doing a
			SELECT instruction with the database
	*/
		@Override
	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf = new StringBuilder( "");

		lstrStringBuf.append( " SELECT           ");
		lstrStringBuf.append( "   LOV_ID,        ");
		lstrStringBuf.append( "   LOV_NAME,      ");
		lstrStringBuf.append( "   LOV_TITLE,     ");
		lstrStringBuf.append( "   COMMENTS,      ");
		lstrStringBuf.append( "   WHERE_CLAUSE,  ");
		lstrStringBuf.append( "   DB_PLATFORM_ID ");
		lstrStringBuf.append( " FROM             ");
		lstrStringBuf.append( "   AM_LOVS        ");
		lstrStringBuf.append( " WHERE            ");
		lstrStringBuf.append( "   PRODUCT_ID = ? ");
		lstrStringBuf.append( "   AND PRODUCT_FAMILY_VERSION_ID = ? ");
		// This restricts the result to base LOVs; LOVs pointing to another base are not returned.
		lstrStringBuf.append( "   AND LOV_ID = BASE_LOV_ID ");
		lstrStringBuf.append( " ORDER BY         ");
		lstrStringBuf.append( "   LOV_NAME       ");
		
		return lstrStringBuf.toString();
	}	
	
	@Override
	protected void setSelectStmtParams(  Object          piObject, 
			  PreparedStatement ipStmt)
				throws SQLException {
		// piObject must be a ProductInVersion. Parameter 1 is the product id and parameter 2 is
		// its family version id, matching the two WHERE placeholders in order.
		ProductInVersion lobjProd = (ProductInVersion)piObject;
				
		ipStmt.clearParameters();
		ipStmt.setLong( 1, lobjProd.getIdAsInt() );
		ipStmt.setLong( 2, lobjProd.getParentProductFamilyVersion().getIdAsInt() ); 
	}	
	
	/**
	@param pobjProd				This product value object will have all of the base lovs loaded into it for get set maintenance
	@throws MetaException		Handle any SQL exception through a MetaException
	*/
	public void load(ProductInVersion pobjProd)
	throws MetaException {
		// Unlike the constraint loaders, nothing here clears LOVs already held by the product
		// before the rows are read.
		ResultSet lrs       = null;

		try {
			lrs = selectObjects(pobjProd);

			while( lrs.next()) {
				new Lov (	pobjProd, 
				                      lrs.getLong("LOV_ID"),
				                      lrs.getString("LOV_NAME"),
				                      lrs.getString("LOV_TITLE"),
				                      lrs.getString("COMMENTS"),
				                      lrs.getString("WHERE_CLAUSE"),
				                      lrs.getInt("DB_PLATFORM_ID"));
		 	}		// END while( lrs.next())
		} catch( SQLException pobjEx) {
		    // Only SQLException is wrapped. Runtime exceptions, such as one from the Lov
		    // constructor, propagate unwrapped, though finally still closes the result set.
		    MetaLogging.error (getClass(), "load", pobjEx );
		    throw new MetaException (pobjEx, "Error loading base LOVs");
		} finally {
		   closeRS(lrs);
		}					// END try
	}
}
