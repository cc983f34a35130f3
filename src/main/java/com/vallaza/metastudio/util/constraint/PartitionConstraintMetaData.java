/*
 * Moves referential constraint metadata between an .xls sheet and the AM_META_CONSTRAINTS and
 * AM_META_CONS_COLUMNS tables for one product family version. loadMetaData walks the first sheet's
 * rows. For each "APPLICATION START" block it reads the constraint row beneath it, resolves table,
 * referenced-constraint and column ids by name, and inserts one constraint row plus one row per
 * listed column. loadMetaExportData writes the reverse layout: a header block, then three rows per
 * 'R' constraint of an entity's tables, then END, in the shape the loader either skips or reads.
 * Each method reassigns the shared amConn field before use, so neither has to be called first.
 */
package com.vallaza.metastudio.util.constraint;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.db.DatabaseConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PartitionConstraintMetaData {

	/**
	 * Home connection that runs every query and insert in both methods; each call reassigns it.
	 */
	private AMConnection amConn = null;
	/**
	 * Used only for its database user id, which qualifies the sequence names in loadMetaData's
	 * nextval calls.
	 */
	private AMConnection idServConn = null;
	
	
	/**
	 * Each "APPLICATION START" row opens a block, and the row right below it holds one constraint
	 * in cells 1 to 9: table, constraint name, columns, referenced key, referenced table, owner,
	 * referenced owner, type and status. pfv scopes every lookup and insert. A missing file is
	 * printed, and it, validation failures and SQL errors go to the caller.
	 */
	public void loadMetaData(File file, long pfv) throws Exception {
		amConn = DatabaseConnection.getAmHomeConn();
		 idServConn = DatabaseConnection.getAmIdServerConn();
		// This user names the schema owning am_meta_constraints_S and am_meta_cons_columns_S; for
		// a user X the id query becomes "select X.am_meta_constraints_S.nextval from dual".
		String idSourceDbUser = idServConn.getDBParamsBean().getDBUserid();
		// Cache of constraint names already stored for pfv, filled once on the first block
		// (constraintsAddedFlag) and extended after each commit so that a name repeated later in
		// the same sheet also fails the duplicate check.
		List<String> metaConstraintNames = new ArrayList<String>();
		boolean constraintsAddedFlag = false;
		Connection xConn = null;
		String sql = null;
		ResultSet rs = null;
		String metaTableName = null;
		String foreignKeyName = null;
		String constraintColumn = null;
		String primaryKeyName = null;
		String refTableName = null;
		String primaryKeyColumn = null;
		Integer metaConstraintId = null;
		Integer metaTableId = null;
		String owner = null;
		String rowner = null;
		String constraintType = null;
		String status = null;
		String keyColumn = null;
		Integer refTableId = null;
		Integer rMetaConstraintId = null;
		// Referenced key column ids in POSITION order, indexed by position minus one; a referenced
		// key with more than 20 columns raises ArrayIndexOutOfBoundsException, and slots past the
		// current key's count keep values from earlier blocks.
		Integer[] rMetaConstraintColId = new Integer[20];
		Integer metaColConstraintId = null;
		Integer columnId = null;
		List<String> metaColName = new ArrayList<String>();
		Integer metaConstId = null;
		
		
		PreparedStatement pstmt = null;

		try {
			xConn = amConn.getConnection();
			// With auto-commit off, a block's inserts stay pending until the commit at the end of
			// the same loop pass; an exception thrown mid-block leaves them uncommitted on this
			// connection.
			xConn.setAutoCommit(false);

			InputStream myxls = new FileInputStream(file.getAbsolutePath());

			HSSFWorkbook wb;
			try {
				// The constructor reads the whole workbook, so the stream can be closed right
				// after, whether parsing succeeded or not.
				wb = new HSSFWorkbook(myxls);
			} finally {
				myxls.close();
			}
			
			HSSFSheet sheet = wb.getSheetAt(0);

			// Scans zero-based rows 0 to 65534 unless an END row stops it earlier; rows that do
			// not exist come back null and are skipped.
			for (int i = 0; i < 65535; i++) {
				HSSFRow row = sheet.getRow(i);
				if (row != null) {

					HSSFCell cell = row.getCell((short) 0);
					// Rows whose first cell is missing or not text are skipped before any commit;
					// only text in cell 0 drives the parse.
					if (cell == null || cell.getCellType() != HSSFCell.CELL_TYPE_STRING) {
						continue;
					}
					// Skips the header template: with HEADER START at row 1 as the export writes
					// it, i becomes 6 and the loop's i++ moves to 7, so the template's own
					// APPLICATION START at row 2 and its label row 3 are never read as data.
					if("HEADER START".equals(cell.getRichStringCellValue().toString())){
						i= i+5;
					}
					// Matched case-insensitively after trimming, whereas the other two markers
					// must match exactly.
					if("END".equalsIgnoreCase(cell.getRichStringCellValue().toString().trim()))
							{
						break;
							}
					
					// Everything in a block is read from row i+1; the marker row carries nothing
					// else. The loop later visits row i+1 as well, but its first cell (the export
					// writes "Constraint") matches no marker.
					if("APPLICATION START".equals(cell.getRichStringCellValue().toString()))
					{
					

					// The table name in cell 1 is required; a missing row, a missing cell or blank
					// text aborts the whole load with an exception naming the 1-based row i+2.
					if (sheet.getRow(i + 1) == null) {
						throw new Exception("Table Name details not found at row " + (i + 2));
					} else if (sheet.getRow(i + 1).getCell((short) 1) == null) {
						throw new Exception("Table Name details not found at row " + (i + 2) + " and cell number 2");
					} else if (sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue() == null
							|| "".equals(sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue().toString().trim())) {
						throw new Exception("Table Name not found at row " + (i + 2) + " and cell number 2");
					} else {
						metaTableName = sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue().toString().trim();
						
						sql = "select meta_table_id from am_meta_tables where meta_table_name = ? and "
								+ " product_family_version_id = " + pfv+ " ";
						pstmt = xConn.prepareStatement(sql);
						pstmt.setString(1, metaTableName);
						rs = pstmt.executeQuery();
						// Reset per block so an unknown table name yields null, which the
						// concatenated INSERT writes as NULL into META_TABLE_ID and which also
						// filters the column-id lookups below.
						metaTableId = null;
						if (rs.next()) {
							int metaTableIdValue = rs.getInt(1);
							metaTableId = new Integer(metaTableIdValue);

						}
						rs.close();
						pstmt.close();

					}
					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 2) == null) {
							throw new Exception("foreign key name details not found at row " + (i + 3) + " and cell number 3");
						} else if (sheet.getRow(i + 1).getCell((short) 2).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 2).getRichStringCellValue().toString().trim())) {
							throw new Exception("foreign key name not found at row " + (i + 3) + " and cell number 3");
						} else {
							foreignKeyName = sheet.getRow(i + 1).getCell((short) 2).getRichStringCellValue().toString().trim();
						}
					}

					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 4) == null) {
							throw new Exception("primaryKeyName details not found at row " + (i + 5) + " and cell number 5");
						} else if (sheet.getRow(i + 1).getCell((short) 4).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 4).getRichStringCellValue().toString().trim())) {
							throw new Exception("primaryKeyName not found at row " + (i + 5) + " and cell number 5");
						} else {
							primaryKeyName = sheet.getRow(i + 1).getCell((short) 4).getRichStringCellValue().toString().trim();
						}
					}
					
					// Cell 4 holds the referenced constraint's name; its id fills
					// R_META_CONSTRAINT_ID and selects the referenced columns in the next query.
					sql = "select meta_constraint_id from am_meta_constraints where meta_constraint_name = ? and "
							+ " product_family_version_id = " + pfv+ " ";
					pstmt = xConn.prepareStatement(sql);
					pstmt.setString(1, primaryKeyName);
					rs = pstmt.executeQuery();
					rMetaConstraintId = null;
					if (rs.next()) {
						int rMetaConstraintIdValue = rs.getInt(1);
						rMetaConstraintId = new Integer(rMetaConstraintIdValue);

					}
					rs.close();
					pstmt.close();
					
					// When the referenced constraint is unknown, rMetaConstraintId is null, the
					// text reads "meta_constraint_id = null", no row matches, and countOfConsCols
					// stays 0.
					sql = "select META_CONS_COLUMN_ID from AM_META_CONS_COLUMNS where meta_constraint_id = "+rMetaConstraintId+" and "
							+ " product_family_version_id = " + pfv+ " ORDER BY POSITION";
					pstmt = xConn.prepareStatement(sql);
					rs = pstmt.executeQuery(sql);
					int countOfConsCols = 0;
					while (rs.next()) {
						rMetaConstraintColId[countOfConsCols] = new Integer(rs.getInt(1));
						countOfConsCols++;

					}
					rs.close();
					pstmt.close();

					
					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 5) == null) {
							throw new Exception("refTableName details not found at row " + (i + 6) + " and cell number 6");
						} else if (sheet.getRow(i + 1).getCell((short) 5).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 5).getRichStringCellValue().toString().trim())) {
							throw new Exception("refTableName not found at row " + (i + 6) + " and cell number 6");
						} else {
							refTableName = sheet.getRow(i + 1).getCell((short) 5).getRichStringCellValue().toString().trim();
						}
					}
					
					sql = "select meta_table_id from am_meta_tables where meta_table_name = ? and "
							+ " product_family_version_id = " + pfv+ " ";
					pstmt = xConn.prepareStatement(sql);
					pstmt.setString(1, refTableName);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						int refTableIdValue = rs.getInt(1);
						refTableId = new Integer(refTableIdValue);

					}
					rs.close();
					pstmt.close();
					
					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 6) == null) {
							throw new Exception("owner details not found at row " + (i + 7) + " and cell number 7");
						} else if (sheet.getRow(i + 1).getCell((short) 6).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 6).getRichStringCellValue().toString().trim())) {
							throw new Exception("owner not found at row " + (i + 7) + " and cell number 7");
						} else {
							owner = sheet.getRow(i + 1).getCell((short) 6).getRichStringCellValue().toString().trim();
						}
					}

					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 7) == null) {
							throw new Exception("rowner details not found at row " + (i + 8) + " and cell number 8");
						} else if (sheet.getRow(i + 1).getCell((short) 7).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 7).getRichStringCellValue().toString().trim())) {
							throw new Exception("rowner not found at row " + (i + 8) + " and cell number 8");
						} else {
							rowner = sheet.getRow(i + 1).getCell((short) 7).getRichStringCellValue().toString().trim();
						}
					}

					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 8) == null) {
							throw new Exception("rowner details not found at row " + (i + 9) + " and cell number 10");
						} else if (sheet.getRow(i + 1).getCell((short) 8).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 8).getRichStringCellValue().toString().trim())) {
							throw new Exception("rowner not found at row " + (i + 9) + " and cell number 10");
						} else {
							constraintType = sheet.getRow(i + 1).getCell((short) 8).getRichStringCellValue().toString().trim();
						}
					}
					
					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 9) == null) {
							throw new Exception("status details not found at row " + (i + 10) + " and cell number 10");
						} else if (sheet.getRow(i + 1).getCell((short) 9).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 9).getRichStringCellValue().toString().trim())) {
							throw new Exception("status not found at row " + (i + 10) + " and cell number 10");
						} else {
							status = sheet.getRow(i + 1).getCell((short) 9).getRichStringCellValue().toString().trim();
						}
					}

					
					// Draws the new constraint id before the duplicate check, so a block rejected
					// as a duplicate still consumes one sequence value.
					sql= "select "+idSourceDbUser+".am_meta_constraints_S.nextval from dual";
					pstmt = xConn.prepareStatement(sql);
					rs = pstmt.executeQuery(sql);
					if (rs.next()) {
						int metaConstraintIdValue = rs.getInt(1);
						metaConstraintId = new Integer(metaConstraintIdValue);

					}
					rs.close();
					pstmt.close();
					
					// Runs only on the first block of this call and takes the second column of
					// select * as the constraint name.
					if (!constraintsAddedFlag) {
						metaConstraintNames = new ArrayList<String>();				
						sql = "select * from am_meta_constraints where Product_Family_Version_id = " + pfv + "";
						pstmt = xConn.prepareStatement(sql);
						rs = pstmt.executeQuery(sql);
						while (rs.next()) {
							String metaConstraintName = rs.getString(2);
							metaConstraintNames.add(metaConstraintName);
						}
						constraintsAddedFlag = true;
						rs.close();
						pstmt.close();
					}
		
					
					
					if (sheet.getRow(i + 1) != null) {
						if (sheet.getRow(i + 1).getCell((short) 3) == null) {
							throw new Exception("constraintColumn details not found at row " + (i + 4) + " and cell number 4");
						} else if (sheet.getRow(i + 1).getCell((short) 3).getRichStringCellValue() == null
								|| "".equals(sheet.getRow(i + 1).getCell((short) 3).getRichStringCellValue().toString().trim())) {
							throw new Exception("constraintColumn not found at row " + (i + 4) + " and cell number 4");
						} else {
							constraintColumn = sheet.getRow(i + 1).getCell((short) 3).getRichStringCellValue().toString().trim();
						}
					}
					
					String concatColumns = "";
					
					// Split on commas without trimming, so "A, B" yields "A" and " B"; the space
					// stays in the stored names and in the column-id lookup.
					String[] cColumn = constraintColumn.split(",");
					
					// Same lookup as rMetaConstraintId above, but metaConstId is assigned only on
					// a hit, so an unknown name leaves the previous block's id in place.
					sql = "select meta_constraint_id from am_meta_constraints where META_CONSTRAINT_NAME = ? and Product_Family_Version_id="+pfv;
					pstmt = xConn.prepareStatement(sql);
					pstmt.setString(1, primaryKeyName);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						int metaColConstraintIdValue = rs.getInt(1);
						metaConstId = new Integer(metaColConstraintIdValue);
						
					}
					rs.close();
					pstmt.close();
					
					// The referenced key's column names in POSITION order feed R_CONCAT_CONS_COLS.
					sql = "select meta_column_name from AM_META_CONS_COLUMNS where meta_constraint_id ="+metaConstId+" and Product_Family_Version_id="+pfv+" ORDER BY POSITION";
					pstmt = xConn.prepareStatement(sql);
					rs = pstmt.executeQuery(sql);
					metaColName = new ArrayList<String>();
					while (rs.next()) 
					{
						String metaColumnName = rs.getString(1);
						metaColName.add(metaColumnName);
					}
					rs.close();
					pstmt.close();
					
					String rConcatConsCols = "";
					
					// Builds name#position pairs joined by #: columns ID and CODE give
					// "ID#1#CODE#2", a single column X gives "X#1", and no columns give an empty
					// string.
					for(int l=0;l<metaColName.size();l++)
					{
						if((l+1) < metaColName.size())
						{
							rConcatConsCols = rConcatConsCols+metaColName.get(l)+"#"+(l+1)+"#";
						}else
						{
							rConcatConsCols = rConcatConsCols+metaColName.get(l)+"#"+(l+1);
						}
						
					}
			
					
				
					// Same encoding for the sheet's own columns, stored as CONCAT_CONS_COLS; the
					// export reverses it by splitting on # and keeping the even-indexed parts.
					for(int k=0;k<cColumn.length;k++)
					{
						if((k+1) < cColumn.length)
						{
							concatColumns = concatColumns+cColumn[k]+"#"+(k+1)+"#";
						}else
						{
							concatColumns = concatColumns+cColumn[k]+"#"+(k+1);
						}
						
					}
				
					// Compares against the names stored for pfv before this call and the names
					// loaded earlier in this sheet; a match aborts the whole load.
					if(metaConstraintNames.contains(foreignKeyName))
					{
						throw new Exception(" Constraint '" + foreignKeyName
								+ "' already exists in the data base");
					}
					
					// The ids and pfv are concatenated into the text while the ten strings are
					// bound; a null metaTableId or rMetaConstraintId becomes NULL in the VALUES
					// list.
					sql = "INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, R_OWNER, R_TABLE_NAME, R_META_CONSTRAINT_NAME, R_META_CONSTRAINT_ID, R_CONCAT_CONS_COLS, SOURCE_TYPE_CODE, CONSTRAINT_CONDITION, SEARCH_CONDITION, CONCAT_CONS_COLS, META_CONSTRAINT_SUBTYPE_CODE, ROW_SYNC_ID, COMMENTS) VALUES ("+metaConstraintId.intValue()+", ?, ?, ?, ?, "+metaTableId+", "+pfv+", ?, ?, ?, ?, "+rMetaConstraintId+", ?, '', '', '', ?, '', 0, '')";
					
					pstmt = xConn.prepareStatement(sql);
					pstmt.setString(1, foreignKeyName);
					pstmt.setString(2, constraintType);
					pstmt.setString(3, owner);
					pstmt.setString(4, metaTableName);
					pstmt.setString(5, status);
					pstmt.setString(6, rowner);
					pstmt.setString(7, refTableName);
					pstmt.setString(8, primaryKeyName);
					pstmt.setString(9, rConcatConsCols);
					pstmt.setString(10, concatColumns);
					pstmt.executeUpdate();
					pstmt.close();
					
				
					// Adds one AM_META_CONS_COLUMNS row per listed column with POSITION j+1. Its
					// R_META_CONS_COLUMN_ID is the referenced key's column at the same index, so
					// the sheet's column order pairs with the referenced key's POSITION order.
					for(int j=0;j<cColumn.length;j++)
					{
					
						sql = "select meta_column_id from am_meta_columns where meta_column_name = ? and meta_table_id = ? and "
								+ " product_family_version_id = " + pfv+ " ";
						pstmt = xConn.prepareStatement(sql);
						pstmt.setString(1, cColumn[j]);
						pstmt.setObject(2, metaTableId);
						rs = pstmt.executeQuery();
						// Reset per column so an unknown column name gets a NULL META_COLUMN_ID
						// instead of the previous column's id.
						columnId = null;
						if (rs.next()) {
							int metaColumnIdValue = rs.getInt(1);
							columnId = new Integer(metaColumnIdValue);

						}
						rs.close();
						pstmt.close();
					
						sql = "INSERT INTO AM_META_CONS_COLUMNS(META_CONS_COLUMN_ID, META_COLUMN_NAME, POSITION, CONSTANT_VALUE, META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, R_META_CONS_COLUMN_ID, ROW_SYNC_ID) VALUES ("+idSourceDbUser+".am_meta_cons_columns_S.nextval, ?, "+(j+1)+", '', "+columnId+", "+metaConstraintId.intValue()+", ?, ?, "+pfv+", "+rMetaConstraintColId[j]+", 0)";
					
						pstmt = xConn.prepareStatement(sql);
						pstmt.setString(1, cColumn[j]);
						pstmt.setString(2, owner);
						pstmt.setString(3, metaTableName);
						pstmt.executeUpdate();
						pstmt.close();
					 }
					}
				
				// Runs for every text row that reaches this point, not just block rows, so each
				// block's inserts are committed at the end of the pass that read them.
				xConn.commit();
				// Recording the name after the commit makes a later block with the same name fail
				// the duplicate check; on other rows this re-adds the last name, or null before
				// any block, which does not change the contains test.
				metaConstraintNames.add(foreignKeyName);
			}
		}
			
			
		} catch (FileNotFoundException e) {
			// Only a missing file is printed; it is rethrown, and every other exception reaches
			// the caller without being printed here.
			e.printStackTrace();
			throw e;
		}
		
		

	}
	
	
	public void loadMetaExportData(long entityId, long pfvId,String exportFilePath) 
	{
		amConn = DatabaseConnection.getAmHomeConn();
		Connection xConn = null;

		String sql = null;

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		PreparedStatement preparedStmt = null;
		
		// Template rows 1 to 5 are the header the loader jumps over via HEADER START, and START at
		// row 7 matches no loader marker, so data begins at row 9.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("new sheet");

		HSSFRow headerStartRow = sheet.createRow(1);
		headerStartRow.createCell((short) 0).setCellValue("HEADER START");

		HSSFRow appStartRow = sheet.createRow(2);
		appStartRow.createCell((short) 0).setCellValue("APPLICATION START");

		HSSFRow columnHeaderRow = sheet.createRow(3);
		columnHeaderRow.createCell((short) 0).setCellValue("Constraint");
		columnHeaderRow.createCell((short) 1).setCellValue("Table Name");
		columnHeaderRow.createCell((short) 2).setCellValue("Constraint Name");
		columnHeaderRow.createCell((short) 3).setCellValue("Constraint Column");
		columnHeaderRow.createCell((short) 4).setCellValue("Primary Key Name");
		columnHeaderRow.createCell((short) 5).setCellValue("Ref Table");
		columnHeaderRow.createCell((short) 6).setCellValue("Owner");
		columnHeaderRow.createCell((short) 7).setCellValue("Ref Owner");
		columnHeaderRow.createCell((short) 8).setCellValue("Constraint Type");
		columnHeaderRow.createCell((short) 9).setCellValue("Status");

		HSSFRow appEndRow = sheet.createRow(4);
		appEndRow.createCell((short) 0).setCellValue("APPLICATION END");

		HSSFRow headerEndRow = sheet.createRow(5);
		headerEndRow.createCell((short) 0).setCellValue("HEADER END");

		HSSFRow startRow = sheet.createRow(7);
		startRow.createCell((short) 0).setCellValue("START");

	
		
		try{
			xConn = amConn.getConnection();
			// Picks the entity's tables whose schema belongs to pfvId; each table then gets its
			// own constraint query.
			sql = "select meta_table_id from xp_entity_tables where ENTITY_ID="+entityId
			+"and meta_table_id in " 
            +"(select meta_table_id from am_meta_tables where META_SCHEMA_ID in "
            +"(select meta_schema_id  from AM_META_SCHEMAS where PRODUCT_FAMILY_VERSION_ID="+pfvId+"))";
			pstmt = xConn.prepareStatement(sql);
			rs =  pstmt.executeQuery(sql);
			// Next free row. Each constraint takes three rows, so the first occupies rows 9 to 11
			// and the second rows 12 to 14.
			int rowIndex = 9;
			while(rs.next())
			{
				int metaTableIdValue = rs.getInt(1);
				
				// Closes the previous table's constraint statement before preparing the next; the
				// last one is closed after the loop.
				if (preparedStmt != null) {
					preparedStmt.close();
				}
				String sql1 = "SELECT META_TABLE_NAME,META_CONSTRAINT_NAME,CONCAT_CONS_COLS,R_META_CONSTRAINT_NAME,R_TABLE_NAME,OWNER,R_OWNER,META_CONSTRAINT_TYPE,STATUS FROM AM_META_CONSTRAINTS WHERE META_TABLE_ID="+metaTableIdValue + " AND META_CONSTRAINT_TYPE ='R'";
				preparedStmt = xConn.prepareStatement(sql1);
				resultSet =  preparedStmt.executeQuery(sql1);

				while(resultSet.next())
				{
					
					int cellIndex=0;
					
					HSSFRow tableStartRow = sheet.createRow((short) rowIndex++);
					tableStartRow.createCell((short) cellIndex).setCellValue("APPLICATION START");

					// Same cell layout the loader reads from the row after APPLICATION START: a
					// label in cell 0, then table, name, columns, referenced key, referenced
					// table, owner, referenced owner, type and status in cells 1 to 9.
					HSSFRow constraintRow = sheet.createRow((short) rowIndex++);
					constraintRow.createCell((short) cellIndex++).setCellValue("Constraint");
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(1)); //Table name
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(2)); //Constraint name
					
					
					// To get ref columns
					String finalrefConcatCols = "";
					String concatrefCols = resultSet.getString(3);
					// The regex splits on "@##@" or on a single "#", so "ID#1#CODE#2" becomes ID,
					// 1, CODE, 2, and the even indexes give "ID,CODE". A null CONCAT_CONS_COLS
					// throws here; the exception ends in the catch below and no file is written.
					String[] concatColsArray =  concatrefCols.split("@##@|#"); // mined rows use "@##@"
					
					
					
					for(int counter=0;counter<concatColsArray.length;counter++)
					{
							if((counter%2)==0)
								{
								finalrefConcatCols = finalrefConcatCols+concatColsArray[counter]+",";
								
								}
						}
					// Strips the trailing comma left by the loop; an empty value stays empty.
					if(finalrefConcatCols.trim().length() >0)
					{
						if (finalrefConcatCols.endsWith(",")) {
							finalrefConcatCols = finalrefConcatCols.substring(0, finalrefConcatCols.length()-1);
						}
					}
					
				
					constraintRow.createCell((short) cellIndex++).setCellValue(finalrefConcatCols); //Constraint column
									
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(4)); //Primary key name
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(5)); //ref Table
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(6)); //owner
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(7)); // ref Owner
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(8)); //constraint type
					constraintRow.createCell((short) cellIndex++).setCellValue(resultSet.getString(9)); //status
								
					// Matches no marker in loadMetaData, so the loader passes over it as a plain
					// text row.
					HSSFRow tableEndRow = sheet.createRow((short) rowIndex++);
					tableEndRow.createCell((short) 0).setCellValue("APPLICATION END");

										
				}

			}
			if (preparedStmt != null) {
				preparedStmt.close();
			}
			rs.close();
			pstmt.close();
			// END goes one row past the next free row, leaving a blank row that the loader skips
			// as null before it stops at END.
			HSSFRow endRow = sheet.createRow((short) rowIndex+1);
			endRow.createCell((short) 0).setCellValue("END");
			
			// The file is created only after all queries have succeeded; an exception before this
			// point is printed by the catch, and the method returns normally without writing a
			// file.
			FileOutputStream fileOut = new FileOutputStream(exportFilePath);
			
			try {
				wb.write(fileOut);
			} finally {
				fileOut.close();
			}
		
			
			
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
