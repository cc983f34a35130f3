/*
 * Moves constraint metadata for a product family version between the AM_META_CONSTRAINTS and
 * AM_META_CONS_COLUMNS tables and an .xls sheet, using Apache POI for the workbook and JDBC over
 * the connection from DatabaseConnection.getAmHomeConn(). The export writes a header block, then
 * for each primary, check or unique constraint of an entity's tables three rows (APPLICATION
 * START, a detail row, APPLICATION END), and a closing END row. The import reads that layout back:
 * it skips the header, takes the row after each APPLICATION START as the constraint details, and
 * stops at END. Both methods store their connection in the shared amConn field, which each call
 * overwrites.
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

/**
 * Constraint MetaData's import/export
 * 
 */
public class PartitionConstraintPrimaryMetaData {
	/**
	 * Home-database connection, reassigned at the start of each method call; the JDBC Connection
	 * taken from it carries every query and insert.
	 */
	private AMConnection amConn = null;

	/**
	 * Set only by loadMetaData; its database user id becomes the schema prefix of the
	 * am_meta_constraints_S and am_meta_cons_columns_S sequences.
	 */
	private AMConnection idServConn = null;

	/**
	 * Imports constraint definitions for product family version pfv from the first sheet of an
	 * .xls file, one constraint per APPLICATION START block, together with one column row per
	 * listed column. A missing file is printed; every failure is thrown to the caller.
	 */
	public void loadMetaData(File file, long pfv) throws Exception {
		amConn = DatabaseConnection.getAmHomeConn();
		idServConn = DatabaseConnection.getAmIdServerConn();
		String idSourceDbUser = idServConn.getDBParamsBean().getDBUserid();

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
		Integer metaColConstraintId = null;
		Integer columnId = null;
		PreparedStatement pstmt = null;
		// Names that already exist for pfv, filled once from the database and extended with each
		// imported name, so a name repeated later in the same file is rejected too.
		List<String> metaConstraintNames=new ArrayList<String>();
		// Limits the existing-name query to the first APPLICATION START block of the call.
		boolean constraintsAddedFlag=false;
		

		try {

			xConn = amConn.getConnection();
			// With auto-commit off, the commit after each row decides when inserts become
			// permanent; rows committed before an exception stay committed.
			xConn.setAutoCommit(false);
			InputStream myxls = new FileInputStream(file.getAbsolutePath());
			HSSFWorkbook wb = new HSSFWorkbook(myxls);
			// The HSSFWorkbook constructor reads the whole stream into memory, so the stream can
			// be closed before the sheet is used.
			myxls.close();
			HSSFSheet sheet = wb.getSheetAt(0);

			// Scans at most 65535 rows of the first sheet; missing rows and rows whose first cell
			// is absent or not text are skipped.
			for (int i = 0; i < 65535; i++) {
				HSSFRow row = sheet.getRow(i);
				if (row != null) {
					HSSFCell cell = row.getCell((short) 0);
					if (cell == null || cell.getCellType() != HSSFCell.CELL_TYPE_STRING) {
						continue;
					}

					if ("HEADER START".equals(cell.getRichStringCellValue().toString())) {
						// Together with the loop's i++ this jumps six rows: with HEADER START on
						// row 1, as the export writes it, the next row read is 7, so the header's
						// own APPLICATION START on row 2 is never treated as a constraint.
						i += 5;
					}
					// Only a cell equal to END after trimming and ignoring case stops the import;
					// APPLICATION END and HEADER END do not match. Earlier rows were committed as
					// they were read.
					if ("END".equalsIgnoreCase(cell.getRichStringCellValue().toString().trim())) {
						return;
					}
					if ("APPLICATION START".equals(cell.getRichStringCellValue().toString())) {
						// The details sit on the row after APPLICATION START: cell 1 table name, 2
						// constraint name, 3 column list, 4 owner, 5 type, 6 status, the same
						// order the export writes.
						if (sheet.getRow(i + 1) == null) {
							throw new Exception("Table Name details not found at row " + (i + 2));
						} else {
							if (sheet.getRow(i + 1).getCell((short) 1) == null) {
								throw new Exception("Table Name details not found at row " + (i + 2)
										+ " and cell number 2");
							} else {
								if (sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue() == null
										|| "".equals(sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue()
												.toString().trim())) {
									throw new Exception("Table Name not found at row " + (i + 2) + " and cell number 2");
								} else {
									metaTableName = sheet.getRow(i + 1).getCell((short) 1).getRichStringCellValue()
											.toString().trim();

									sql = "select meta_table_id from am_meta_tables where meta_table_name = ? and "
											+ " product_family_version_id = " + pfv + " ";
									pstmt = xConn.prepareStatement(sql);
									pstmt.setString(1, metaTableName);
									rs = pstmt.executeQuery();
									// Reset so that a table not found for this pfv leaves null,
									// which the insert below writes as SQL NULL instead of the
									// previous block's id.
									metaTableId = null;
									if (rs.next()) {
										int metaTableIdValue = rs.getInt(1);
										metaTableId = new Integer(metaTableIdValue);
									}
									rs.close();
									pstmt.close();
								}
							}
						}
						if (sheet.getRow(i + 1) != null) {
							if (sheet.getRow(i + 1).getCell((short) 2) == null) {
								throw new Exception("primary key name details not found at row " + (i + 3)
										+ " and cell number 3");
							} else {
								if (sheet.getRow(i + 1).getCell((short) 2).getRichStringCellValue() == null
										|| "".equals(sheet.getRow(i + 1).getCell((short) 2).getRichStringCellValue()
												.toString().trim())) {
									throw new Exception("primary key name not found at row " + (i + 3)
											+ " and cell number 3");
								} else {
									primaryKeyName = sheet.getRow(i + 1).getCell((short) 2).getRichStringCellValue()
											.toString().trim();
								}
							}
						}

						 if (sheet.getRow(i + 1) != null) {
							if (sheet.getRow(i + 1).getCell((short) 4) == null) {
								throw new Exception("owner details not found at row " + (i + 5) + " and cell number 5");
							} else {
								if (sheet.getRow(i + 1).getCell((short) 4).getRichStringCellValue() == null
										|| "".equals(sheet.getRow(i + 1).getCell((short) 4).getRichStringCellValue()
												.toString().trim())) {
									throw new Exception("owner not found at row " + (i + 5) + " and cell number 5");
								} else {
									owner = sheet.getRow(i + 1).getCell((short) 4).getRichStringCellValue().toString()
											.trim();
								}
							}
						} 
						if (sheet.getRow(i + 1) != null) {
							if (sheet.getRow(i + 1).getCell((short) 5) == null) {
								throw new Exception("constraintType details not found at row " + (i + 6)
										+ " and cell number 6");
							} else {
								if (sheet.getRow(i + 1).getCell((short) 5).getRichStringCellValue() == null
										|| "".equals(sheet.getRow(i + 1).getCell((short) 5).getRichStringCellValue()
												.toString().trim())) {
									throw new Exception("constraintType not found at row " + (i + 6)
											+ " and cell number 6");
								} else {
									constraintType = sheet.getRow(i + 1).getCell((short) 5).getRichStringCellValue()
											.toString().trim();
								}
							}
						}
						if (sheet.getRow(i + 1) != null) {
							if (sheet.getRow(i + 1).getCell((short) 6) == null) {
								throw new Exception("status details not found at row " + (i + 7) + " and cell number 7");
							} else {
								if (sheet.getRow(i + 1).getCell((short) 6).getRichStringCellValue() == null
										|| "".equals(sheet.getRow(i + 1).getCell((short) 6).getRichStringCellValue()
												.toString().trim())) {
									throw new Exception("status not found at row " + (i + 7) + " and cell number 7");
								} else {
									status = sheet.getRow(i + 1).getCell((short) 6).getRichStringCellValue()
											.toString().trim();
								}
							}
						}
						// Reserves the new constraint id before the duplicate check, so a rejected
						// duplicate still consumes a sequence value.
						sql = "select " + idSourceDbUser + ".am_meta_constraints_S.nextval from dual";
						pstmt = xConn.prepareStatement(sql);
						rs = pstmt.executeQuery(sql);
						if (rs.next()) {
							int metaConstraintIdValue = rs.getInt(1);
							metaConstraintId = new Integer(metaConstraintIdValue);
						}
						rs.close();
						pstmt.close();
						if(!constraintsAddedFlag){
						// Runs once per call; the second column of each am_meta_constraints row is
						// taken as the constraint name.
						sql = "select * from am_meta_constraints where Product_Family_Version_id = " + pfv + "";
						pstmt = xConn.prepareStatement(sql);
						rs = pstmt.executeQuery(sql);
						while (rs.next()) {
							String metaConstraintName = rs.getString(2);
							metaConstraintNames.add(metaConstraintName);

						}
						constraintsAddedFlag=true;
						rs.close();
						pstmt.close();
						}

						if (sheet.getRow(i + 1) != null) {
							if (sheet.getRow(i + 1).getCell((short) 3) == null) {
								throw new Exception("constraintColumn details not found at row " + (i + 4)
										+ " and cell number 4");
							} else {
								if (sheet.getRow(i + 1).getCell((short) 3).getRichStringCellValue() == null
										|| "".equals(sheet.getRow(i + 1).getCell((short) 3).getRichStringCellValue()
												.toString().trim())) {
									throw new Exception("constraintColumn not found at row " + (i + 4)
											+ " and cell number 4");
								} else {
									constraintColumn = sheet.getRow(i + 1).getCell((short) 3).getRichStringCellValue()
											.toString().trim();
								}
							}
						}
			/// Creating an String which contains columnname#position of each column
			String concatColumns = "";
			// Splits on commas without trimming, so 'ID, CODE' yields ' CODE', with its leading
			// space, as the second column name.
			String[] cColumn = constraintColumn.split(",");
			for (int k = 0; k < cColumn.length; k++) {
				// Builds name#position pairs joined by #: 'ID,CODE' becomes ID#1#CODE#2, the form
				// the export splits apart again.
				if(k+1<cColumn.length){
				concatColumns = concatColumns + cColumn[k] + "#" + (k + 1) + "#";
				}else{
					concatColumns = concatColumns + cColumn[k] + "#" + (k + 1);				}
			}
            
			// Throws before any insert for this block; blocks committed earlier remain in the
			// database.
			if(metaConstraintNames.contains(primaryKeyName))
				throw new Exception(" Constraint '"+primaryKeyName+"' already exists in the data base") ;				

			sql = "INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS,CONCAT_CONS_COLS) " + "VALUES ("
					+ metaConstraintId.intValue() + ", ?, ?, ?, ?, " + metaTableId + ", " + pfv + ", ?, ?)";
			pstmt = xConn.prepareStatement(sql);
			pstmt.setString(1, primaryKeyName);
			pstmt.setString(2, constraintType);
			pstmt.setString(3, owner);
			pstmt.setString(4, metaTableName);
			pstmt.setString(5, status);
			pstmt.setString(6, concatColumns);
			pstmt.executeQuery();
			pstmt.close();

			// One AM_META_CONS_COLUMNS row per listed column, whose 1-based POSITION matches its
			// place in the list.
			for (int j = 0; j < cColumn.length; j++){
				System.out.println(cColumn[j]);
				
				sql = "select meta_column_id from am_meta_columns where meta_column_name = ? and meta_table_id = ? and "	+ " product_family_version_id = "
						+ pfv + " ";
				pstmt = xConn.prepareStatement(sql);
				pstmt.setString(1, cColumn[j]);
				pstmt.setObject(2, metaTableId);
				rs = pstmt.executeQuery();
				// Reset per column; a name not found in am_meta_columns for this table gives
				// META_COLUMN_ID NULL.
				columnId = null;
				if (rs.next()) {
					int metaColumnIdValue = rs.getInt(1);
					columnId = new Integer(metaColumnIdValue);
				}
				rs.close();
				pstmt.close();
				
			// The row id comes from the sequence inside the INSERT itself, and
			// R_META_CONS_COLUMN_ID and ROW_SYNC_ID are both written as 0.
			sql = "INSERT INTO AM_META_CONS_COLUMNS(META_CONS_COLUMN_ID, META_COLUMN_NAME, POSITION, CONSTANT_VALUE, META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, R_META_CONS_COLUMN_ID, ROW_SYNC_ID) "
					+ "VALUES (" + idSourceDbUser + ".am_meta_cons_columns_S.nextval, ?, " + (j+1) + ", '', " + columnId
					+ ", " + metaConstraintId.intValue() + ", ?, ?, "
					+ pfv + ", 0, 0)";
			pstmt = xConn.prepareStatement(sql);
			pstmt.setString(1, cColumn[j]);
			pstmt.setString(2, owner);
			pstmt.setString(3, metaTableName);
			pstmt.executeQuery();
			pstmt.close();
			}//End of for for columns
					}
				// Runs for every text row read, not only for constraint blocks, so each block's
				// inserts are committed before the next row is examined.
				xConn.commit();
				// Also runs for rows that are not constraint blocks, re-adding the last name;
				// repeated entries do not change the contains check.
				metaConstraintNames.add(primaryKeyName);
				}
			}
		}catch (FileNotFoundException e) {
			// A missing file is printed and rethrown; other exceptions are not caught here and
			// leave through the throws clause.
			e.printStackTrace();
			throw e;
		} 
	}
	
	
	
	
	/**
	 * Writes an .xls file at exportFilePath listing the primary, check and unique constraints of
	 * the tables that belong to entityId and to the schemas of pfvId, in the layout loadMetaData
	 * reads. Every exception is printed and swallowed, so the caller gets no signal, and the file
	 * is written only if all queries succeed.
	 */
	public void loadMetaExportPKData(long entityId,long pfvId,String exportFilePath){
		
		amConn = DatabaseConnection.getAmHomeConn();
		Connection xConn = null;
		String sql = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet=null;
		PreparedStatement preparedStmt=null;
		 
		HSSFWorkbook wb=new HSSFWorkbook();
		HSSFSheet sheet=wb.createSheet("new sheet");

		// Header block on rows 1 to 5 and START on row 7; row 6 stays empty, and the importer's
		// six-row jump from HEADER START lands on row 7.
		HSSFRow row= sheet.createRow((short)1);row.createCell((short)0).setCellValue("HEADER START");	
		HSSFRow row1= sheet.createRow((short)2);row1.createCell((short)0).setCellValue("APPLICATION START");	
		HSSFRow row2 = sheet.createRow((short)3);
		row2.createCell((short)0).setCellValue("Constraint");
		row2.createCell((short)1).setCellValue("Table Name");
		row2.createCell((short)2).setCellValue("Constraint Name");
		row2.createCell((short)3).setCellValue("Constraint Column");
		row2.createCell((short)4).setCellValue("Owner");
		row2.createCell((short)5).setCellValue("Constraint Type");
		row2.createCell((short)6).setCellValue("Status");
		HSSFRow row3= sheet.createRow((short)4);row3.createCell((short)0).setCellValue("APPLICATION END");	
		HSSFRow row4= sheet.createRow((short)5);row4.createCell((short)0).setCellValue("HEADER END");	
		HSSFRow row5= sheet.createRow((short)7);row5.createCell((short)0).setCellValue("START");	
		
		
		try{
			xConn = amConn.getConnection();
			// Selects the entity's tables whose schema belongs to the product family version; both
			// ids are concatenated into the SQL text.
			sql="select meta_table_id from xp_entity_tables where ENTITY_ID="+entityId+"and meta_table_id in " +
					"(select meta_table_id from am_meta_tables where META_SCHEMA_ID in " +
					"(select meta_schema_id  from AM_META_SCHEMAS where PRODUCT_FAMILY_VERSION_ID="+pfvId+"))";
						
			pstmt = xConn.prepareStatement(sql);
			rs = pstmt.executeQuery(sql);

			
			// Constraint blocks start at row 9, leaving row 8 empty; i is the next free row and j
			// the next cell in the detail row.
			int i=9,j;
			String sql1;

			while (rs.next()) {
			
				int metaTableIdValue = rs.getInt(1);	
					
					sql1="SELECT META_TABLE_NAME,META_CONSTRAINT_NAME,CONCAT_CONS_COLS,OWNER,META_CONSTRAINT_TYPE,STATUS FROM AM_META_CONSTRAINTS " +
						"WHERE META_TABLE_ID="+metaTableIdValue+" AND META_CONSTRAINT_TYPE IN ('P','C','U')";
					// Closes the previous table's statement before it is replaced; the last one is
					// closed after the loop.
					if (preparedStmt != null) {
						preparedStmt.close();
					}
					preparedStmt=xConn.prepareStatement(sql1);
					resultSet=preparedStmt.executeQuery(sql1);
					
					while(resultSet.next()){
					j=0;
					
					// Each constraint takes three rows, so the n-th constraint's APPLICATION START
					// lands on row 9 + 3(n-1), e.g. row 15 for the third.
					HSSFRow row6= sheet.createRow((short)i++);row6.createCell((short)j).setCellValue("APPLICATION START");
					HSSFRow row7= sheet.createRow((short)i++);
					row7.createCell((short)j++).setCellValue("Constraint");
					row7.createCell((short)j++).setCellValue(resultSet.getString(1));
					row7.createCell((short)j++).setCellValue(resultSet.getString(2));
					String finalConcatCols="";
					String concatCols=resultSet.getString(3);
					// Splits on @##@ or #; 'ID#1#CODE#2' gives ID, 1, CODE, 2, and keeping the
					// even indices leaves only the column names.
					String []concatColsArray=concatCols.split("@##@|#"); // mined rows use "@##@"
					for(int counter=0;counter<concatColsArray.length;counter++){
					if(counter%2==0)
						finalConcatCols =finalConcatCols+concatColsArray[counter]+",";	 
					}
					// Drops the trailing comma, turning 'ID,CODE,' into 'ID,CODE', the comma list
					// the importer splits.
					if(finalConcatCols.trim().length()>0&&finalConcatCols.endsWith(","))
						finalConcatCols=finalConcatCols.substring(0,finalConcatCols.length() - 1) ;
					row7.createCell((short)j++).setCellValue(finalConcatCols);
					row7.createCell((short)j++).setCellValue(resultSet.getString(4));
					row7.createCell((short)j++).setCellValue(resultSet.getString(5));
					row7.createCell((short)j++).setCellValue(resultSet.getString(6));
					HSSFRow row8= sheet.createRow((short)i++);row8.createCell((short)0).setCellValue("APPLICATION END");
					
					}
			}
			
			if (preparedStmt != null) {
				preparedStmt.close();
			}
			rs.close();
			pstmt.close();
			// END goes one row below the next free row, leaving a blank row; the importer stops
			// when it reaches it.
			HSSFRow row9= sheet.createRow((short)i+1);
			row9.createCell((short)0).setCellValue("END");
			
			FileOutputStream fileOut =new FileOutputStream (exportFilePath);
			// The stream is closed even when writing fails.
			try {
			 wb.write(fileOut);
			} finally {
				fileOut.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		
		}
		
	}

}
