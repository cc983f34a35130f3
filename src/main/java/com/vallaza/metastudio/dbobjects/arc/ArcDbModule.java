/*
 * Maps ArcModule objects to rows of XA_APPLICATIONS, pairing each SQL string with a method that
 * binds its placeholders in the same order. A module's row links, through AM_META_APPLICATION_ID,
 * to the application that owns its ArchiveProduct, and also to that application's product family
 * version. Both ids are read from the parent chain at write time. The select is keyed by the same
 * application id, which setSelectStmtParams takes from an ArchiveProduct, and load turns each row
 * into an ArcModule under the product it was given.
 */
package com.vallaza.metastudio.dbobjects.arc;

import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.arc.ArcModule;
import com.vallaza.metastudio.model.arc.ArchiveProduct;
import com.vallaza.metastudio.util.MetaException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArcDbModule extends DbChangeableObject {
	public ArcDbModule() {
	}

	public String getTableName() {

		return "XA_APPLICATIONS";
	}

	protected String getIdentityColumnName() {

		return "APPLICATION_ID";
	}

	protected String getInsertColumnNames() {
		StringBuilder lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " APPLICATION_NAME,          " );
		lstrStringBuf.append( " APPLICATION_DESCR,         " );
		lstrStringBuf.append( " PRODUCT_FAMILY_VERSION_ID, " );
		lstrStringBuf.append( " AM_META_APPLICATION_ID,    " );
		lstrStringBuf.append( " CREATION_DATE,             " );
		lstrStringBuf.append( " CREATED_BY_AMUID,          " );
		lstrStringBuf.append( " LAST_UPDATE_DATE,          " );
		lstrStringBuf.append( " LAST_UPDATED_BY_AMUID      " );

		return lstrStringBuf.toString();
	}

	protected String getInsertValues() {

		// Eight columns but six placeholders: the two dates come from the spliced date keyword, so
		// the creator binds at position 5 and the updater at 6, matching the order in
		// getInsertColumnNames.
		return " ?, ?, ?, ?, " + getDateKeyword() + ", ?, " + getDateKeyword() + ", ? ";
	}

	protected void setCreateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int			lintIndex;
		ArcModule		lobjModule;

		lintIndex = 1;
		lobjModule = (ArcModule) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setString(lintIndex++, lobjModule.getName());
		istmtPreparedStatement.setString(lintIndex++, lobjModule.getDescription());
		// The version id is reached through the archive product and its parent application, so
		// that whole chain must be set before an insert or update.
		istmtPreparedStatement.setLong(lintIndex++, lobjModule.getParentArchiveProduct().getParentApplication().
				getParentProductFamilyVersion().getIdAsInt());
		DbUtil.setLong(istmtPreparedStatement, lintIndex++, lobjModule.getParentArchiveProduct().getParentApplication().
				getId());
		
		// Both audit user columns receive the current Model user, narrowed here to an int with
		// intValue.
		istmtPreparedStatement.setInt(lintIndex++, Model.getUserId().intValue());

		istmtPreparedStatement.setInt(lintIndex++, Model.getUserId().intValue());
	}

	protected String getUpdateStmtSQLString() {
		StringBuilder lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " UPDATE XA_APPLICATIONS              " );
		lstrStringBuf.append( " SET                                 " );
		lstrStringBuf.append( "     APPLICATION_NAME = ?,           " );
		lstrStringBuf.append( "     APPLICATION_DESCR = ?,          " );
		lstrStringBuf.append( "     PRODUCT_FAMILY_VERSION_ID = ?,  " );
		lstrStringBuf.append( "     AM_META_APPLICATION_ID = ?,     " );
		lstrStringBuf.append( "     LAST_UPDATED_BY_AMUID = ?,      " );
		// The date keyword ends the SET list with no trailing comma, and the next fragment starts
		// with a space, so WHERE stays a separate token; six placeholders remain.
		lstrStringBuf.append( "     LAST_UPDATE_DATE = " + getDateKeyword() );
		lstrStringBuf.append( " WHERE                               " );
		lstrStringBuf.append( "     APPLICATION_ID = ?              " );

		return lstrStringBuf.toString();
	}

	protected void setUpdateStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int			lintIndex;
		ArcModule		lobjModule;

		lintIndex = 1;
		lobjModule = (ArcModule) iobjObj;

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setString(lintIndex++, lobjModule.getName());
		istmtPreparedStatement.setString(lintIndex++, lobjModule.getDescription());
		istmtPreparedStatement.setLong(lintIndex++, lobjModule.getParentArchiveProduct().getParentApplication().
				getParentProductFamilyVersion().getIdAsInt());
		DbUtil.setLong(istmtPreparedStatement, lintIndex++, lobjModule.getParentArchiveProduct().getParentApplication().
				getId());
		istmtPreparedStatement.setLong(lintIndex++, Model.getUserId());

		// Position 6 is the WHERE key; positions 1 to 5 follow the SET list: name 1, description
		// 2, version 3, application 4, updater 5.
		istmtPreparedStatement.setLong(lintIndex++, lobjModule.getIdAsInt());
	}

	protected String getDeleteStmtSQLString() {

		return "DELETE FROM XA_APPLICATIONS WHERE APPLICATION_ID = ?";
	}

	protected String getSelectStmtSQLString() {
		StringBuilder lstrStringBuf;
		
		lstrStringBuf = new StringBuilder();
		lstrStringBuf.append( " SELECT                         " );
		lstrStringBuf.append( "     APPLICATION_ID,            " );
		lstrStringBuf.append( "     APPLICATION_NAME,          " );
		lstrStringBuf.append( "     APPLICATION_DESCR          " );
		lstrStringBuf.append( " FROM                           " );
		lstrStringBuf.append( "     XA_APPLICATIONS            " );
		lstrStringBuf.append( " WHERE                          " );
		// Rows are matched on the owning application, not on an archive product column, so archive
		// products under the same application select the same modules.
		lstrStringBuf.append( "     AM_META_APPLICATION_ID = ? " );

		return lstrStringBuf.toString();
	}

	protected void setSelectStmtParams(Object iobjObj, PreparedStatement istmtPreparedStatement) throws SQLException {
		int				lintIndex;
		ArchiveProduct	lobjArchiveProduct;
		Application		lobjApp;

		lintIndex = 1;
		// The select argument is an ArchiveProduct, the type load hands to selectObjects, not an
		// ArcModule.
		lobjArchiveProduct = (ArchiveProduct) iobjObj;
		lobjApp = lobjArchiveProduct.getParentApplication();

		istmtPreparedStatement.clearParameters();
		istmtPreparedStatement.setLong(lintIndex++, lobjApp.getIdAsInt());
	}

	public void load(ArchiveProduct iobjArcArc) throws MetaException {
		ResultSet	lrs;
		ArcModule		lobjModule;

		lrs = null;
		// The children list is replaced first, so a reload starts empty and stays empty if no row
		// matches.
		iobjArcArc.setChildren(new ArrayList<>());
		try {
			lrs = selectObjects(iobjArcArc);
			while (lrs.next()) {
				// the constructor registers the module with its parent
				lobjModule = new ArcModule(	iobjArcArc, lrs.getInt("APPLICATION_ID"),
						lrs.getString("APPLICATION_NAME"),
						lrs.getString("APPLICATION_DESCR"));
			}
		}
		catch (SQLException e) {
			// Only SQLException is wrapped; any other exception leaves load unwrapped, though the
			// finally block still closes the result set.
			throw new MetaException(e,getClass(),"Error loading modules");
		}
		finally {
			closeRS(lrs);
		}
	}
}
