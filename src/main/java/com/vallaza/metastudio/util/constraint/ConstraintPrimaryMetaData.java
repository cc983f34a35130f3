/*
 * Imports constraint metadata from the first sheet of an xls workbook into AM_META_CONSTRAINTS and
 * AM_META_CONS_COLUMNS, and exports constraints back to an xls sheet in the same block layout.
 * loadMetaData scans rows, resolves table and column ids by name within one product family
 * version, draws constraint ids from sequences owned by the id-server database user, and commits
 * after every non-skipped row. loadMetaExportPKData writes a header, then one APPLICATION START /
 * Constraint / APPLICATION END row triple per P, C or U constraint of an entity's tables, then
 * END. Both methods reassign the shared amConn field before using it.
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

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ConstraintPrimaryMetaData
{
	/**
	 * Reassigned at the start of each method, so it always holds the home connection fetched by
	 * the latest call.
	 */
	private AMConnection amConn = null;
	/**
	 * Only its database user id is read, to qualify the sequence names used in the import.
	 */
	private AMConnection idServConn = null;

	/**
	 * Reads only the first sheet. Each "APPLICATION START" row is followed by a details row whose
	 * cells 1 to 6 hold table name, constraint name, comma-separated columns, owner, type and
	 * status. FileNotFoundException is printed here; every exception goes to the caller.
	 */
	public void loadMetaData(File file, long pfv) throws Exception
	{
		amConn = DatabaseConnection.getAmHomeConn();
		idServConn = DatabaseConnection.getAmIdServerConn();
		// Prefixes am_meta_constraints_S and am_meta_cons_columns_S in the SQL below, so both
		// sequences are read from this user's schema.
		String idSourceDbUser = idServConn.getDBParamsBean().getDBUserid();

		Connection xConn = null;
		String sql = null;
		ResultSet rs = null;

		String metaTableName = null, foreignKeyName = null, constraintColumn = null, primaryKeyName = null, refTableName = null, primaryKeyColumn  = null;
		Integer metaConstraintId=null, metaTableId=null;
		String owner=null, rowner=null, constraintType=null, status=null, keyColumn=null;
		Integer refTableId=null, rMetaConstraintId=null, metaColConstraintId=null, columnId=null;
		PreparedStatement pstmt = null;
		// Constraint names already present for this version, loaded once on the first APPLICATION
		// START block and grown as rows are committed; used to reject duplicates.
		ArrayList metaConstraintNames = new ArrayList();
		boolean constraintsAddedFlag = false;

		try
		{
			xConn = amConn.getConnection();
			// With auto-commit off, the inserts of a block become durable only at the commit near
			// the end of the row loop.
			xConn.setAutoCommit(false);
			InputStream myxls = new FileInputStream(file.getAbsolutePath());
			HSSFWorkbook wb = new HSSFWorkbook(myxls);
			myxls.close();
			HSSFSheet sheet = wb.getSheetAt(0);
			// Rows are visited by index from 0 to 65534; missing rows are skipped, and an END cell
			// stops the scan early.
			for(int i = 0; i < 65535; i++)
			{
				HSSFRow row = sheet.getRow(i);
				if(row != null)
				{
					// A row whose first cell is missing or not a string is skipped.
					HSSFCell cell = row.getCell((short) 0);
					if (cell == null || cell.getCellType() != HSSFCell.CELL_TYPE_STRING)
						continue;
					// Advancing by five plus the loop's own increment moves on six rows. In the
					// export layout HEADER START sits at row 1, so the scan resumes at row 7 and
					// never sees the header's own APPLICATION START at row 2. The same cell is
					// still tested against END and APPLICATION START below, which both fail.
					if ("HEADER START".equals(cell.getRichStringCellValue().toString()))
					{
						// skip the header block
						i = i + 5;
					}
					if ("END".equalsIgnoreCase(cell.getRichStringCellValue().toString().trim()))
					{
						// Returns straight away, so nothing read for this row is committed;
						// earlier rows were already committed.
						return;
					}
					if ("APPLICATION START".equals(cell.getRichStringCellValue().toString()))
					{
						if(sheet.getRow(i+1) == null)
						{
							throw new Exception("Table Name details not found at row " + (i + 2));
						}
						if(sheet.getRow(i+1).getCell((short)1) == null)
						{
							throw new Exception("Table Name details not found at row " + (i + 2) + " and cell number 2");
						}
						if(sheet.getRow(i+1).getCell((short)1).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short)1).getRichStringCellValue().toString().trim()))
						{
							throw new Exception("Table Name not found at row " + (i + 2) + " and cell number 2");
						}
						metaTableName = sheet.getRow(i+1).getCell((short)1).getRichStringCellValue().toString().trim();

						// If no table of this name exists for the version, metaTableId stays null
						// and is concatenated as the literal null into the inserts below.
						sql = "select meta_table_id from am_meta_tables where meta_table_name = ? and "
								+ " product_family_version_id = " + pfv + " ";
						pstmt = xConn.prepareStatement(sql);
						pstmt.setString(1, metaTableName);
						metaTableId = null;
						rs = pstmt.executeQuery();
						if(rs.next())
						{
							int metaTableIdValue = rs.getInt(1);
							metaTableId = new Integer(metaTableIdValue);
						}
						rs.close();
						pstmt.close();

						if(sheet.getRow(i+1) != null)
						{
							if(sheet.getRow(i+1).getCell((short)2) == null)
							{
								throw new Exception("primary key name details not found at row " + (i + 3) + " and cell number 3");
							}
							if(sheet.getRow(i+1).getCell((short)2).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short)2).getRichStringCellValue().toString().trim()))
							{
								throw new Exception("primary key name not found at row " + (i + 3) + " and cell number 3");
							}
							primaryKeyName	= sheet.getRow(i+1).getCell((short)2).getRichStringCellValue().toString().trim();
						}
						if(sheet.getRow(i+1) != null)
						{
							if(sheet.getRow(i+1).getCell((short)4) == null)
							{
								throw new Exception("owner details not found at row " + (i + 5) + " and cell number 5");
							}
							if(sheet.getRow(i+1).getCell((short)4).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short)4).getRichStringCellValue().toString().trim()))
							{
								throw new Exception("owner not found at row " + (i + 5) + " and cell number 5");
							}
							owner = sheet.getRow(i+1).getCell((short)4).getRichStringCellValue().toString().trim();
						}
						if(sheet.getRow(i+1) != null)
						{
							if(sheet.getRow(i+1).getCell((short)5) == null)
							{
								throw new Exception("constraintType details not found at row " + (i + 6) + " and cell number 6");
							}
							if(sheet.getRow(i+1).getCell((short)5).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short)5).getRichStringCellValue().toString().trim()))
							{
								throw new Exception("constraintType not found at row " + (i + 6) + " and cell number 6");
							}
							constraintType = sheet.getRow(i+1).getCell((short)5).getRichStringCellValue().toString().trim();
						}
						if(sheet.getRow(i+1) != null)
						{
							
							if(sheet.getRow(i+1).getCell((short)6) == null)
							{
								throw new Exception("status details not found at row " + (i + 7) + " and cell number 7");
							}
							if(sheet.getRow(i+1).getCell((short)6).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short)6).getRichStringCellValue().toString().trim()))
							{
								throw new Exception("status not found at row " + (i + 7) + " and cell number 7");
							}
							status = sheet.getRow(i+1).getCell((short)6).getRichStringCellValue().toString().trim();
						}
						
						// Fetches the next id for the new constraint before any insert, so the
						// parent row and its column rows share the same id.
						sql = "select " + idSourceDbUser + ".am_meta_constraints_S.nextval from dual";
						pstmt = xConn.prepareStatement(sql);
						rs = pstmt.executeQuery(sql);
						if(rs.next())
						{
							int metaConstraintIdValue = rs.getInt(1);
							metaConstraintId = new Integer(metaConstraintIdValue);
						}
						rs.close();
						pstmt.close();

						// The flag makes this full read of existing constraints happen once per
						// call, not once per block.
						if(!constraintsAddedFlag)
						{
							sql = "select * from am_meta_constraints where Product_Family_Version_id = " + pfv +  "";
							pstmt = xConn.prepareStatement(sql);
							rs = pstmt.executeQuery(sql);

							while(rs.next())
							{
								String metaConstraintName = rs.getString(2);
								metaConstraintNames.add(metaConstraintName);
							}
							constraintsAddedFlag = true;
							rs.close();
							pstmt.close();
						}

						if(sheet.getRow(i+1) != null)
						{
							
							if(sheet.getRow(i+1).getCell((short)3) == null)
							{
								throw new Exception("constraintColumn details not found at row " + (i + 4) + " and cell number 4");
							}
							if(sheet.getRow(i+1).getCell((short)3).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short)3).getRichStringCellValue().toString().trim()))
							{
								throw new Exception("constraintColumn not found at row " + (i + 4) + " and cell number 4");
							}
							constraintColumn = (sheet.getRow(i+1).getCell((short)3).getRichStringCellValue().toString().trim());
						}
						// columns are stored as "col#1#col#2#...#colN#N"
						String concatColumns = "";
						// Each comma-separated name is kept untrimmed. For "A,B,C" the loop builds
						// "A#1#B#2#C#3": every name but the last is followed by "#position#", the
						// last only by "#position".
						String[] cColumn = constraintColumn.split(",");
						for(int k = 0; k < cColumn.length; k++)
						{

							if((k+1) < cColumn.length)
							{
								concatColumns = concatColumns + cColumn[k] + "#" + (k+1) + "#";
							}
							else
								concatColumns = concatColumns + cColumn[k] + "#" + (k+1);
						}

						// Also catches a repeat of a name within the same sheet, since committed
						// names are added to the list below.
						if(metaConstraintNames.contains(primaryKeyName))
						{
							throw  new Exception(" Constraint '" + primaryKeyName +"' already exists in the data base");
						}

						// The id, table id and version are concatenated into the SQL; the name,
						// type, owner, table name, status and encoded columns are bound in that
						// order.
						sql = "INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS,CONCAT_CONS_COLS) VALUES (" + metaConstraintId.intValue() + ", ?, ?, ?, ?, " + metaTableId + ", " + pfv + ", ?, ?)";
						pstmt = xConn.prepareStatement(sql);
						pstmt.setString(1, primaryKeyName);
						pstmt.setString(2, constraintType);
						pstmt.setString(3, owner);
						pstmt.setString(4, metaTableName);
						pstmt.setString(5, status);
						pstmt.setString(6, concatColumns);
						pstmt.executeQuery();
						pstmt.close();

						// One AM_META_CONS_COLUMNS row per listed column, with POSITION j+1 in
						// sheet order. A column name with no match for this table and version
						// leaves columnId null, written as the literal null.
						for(int j=0; j < cColumn.length; j++)
						{
							System.out.println(cColumn[j]);
							columnId = null;
							sql = "select meta_column_id from am_meta_columns where meta_column_name = ? and meta_table_id = ? and "
									+ " product_family_version_id = " + pfv + " ";
							pstmt = xConn.prepareStatement(sql);
							pstmt.setString(1, cColumn[j]);
							pstmt.setObject(2, metaTableId);
							rs = pstmt.executeQuery();
							if(rs.next())
							{
								int metaColumnIdValue = rs.getInt(1);
								columnId = new Integer(metaColumnIdValue);
							}
							rs.close();
							pstmt.close();
							// The row id comes from the sequence inside the insert itself.
							// R_META_CONS_COLUMN_ID and ROW_SYNC_ID are written as 0.
							sql = "INSERT INTO AM_META_CONS_COLUMNS(META_CONS_COLUMN_ID, META_COLUMN_NAME, POSITION, CONSTANT_VALUE, META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, R_META_CONS_COLUMN_ID, ROW_SYNC_ID) VALUES (" + idSourceDbUser + ".am_meta_cons_columns_S.nextval, ?, " + (j + 1) + ", '', " + columnId + ", " + metaConstraintId.intValue() + ", ?, ?, " + pfv + ", 0, 0)";
							pstmt = xConn.prepareStatement(sql);
							pstmt.setString(1, cColumn[j]);
							pstmt.setString(2, owner);
							pstmt.setString(3, metaTableName);
							pstmt.executeQuery();
							pstmt.close();
						}

					}

					// Runs for every row whose first cell is a string, not only APPLICATION START
					// rows, so each block is committed before the next row is read.
					xConn.commit();
					// Adds the most recent constraint name, so a later block using the same name
					// fails the duplicate check above.
					metaConstraintNames.add(primaryKeyName);

				}
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Builds a workbook with rows 1 to 5 as the header block, START on row 7 and constraint blocks
	 * from row 9, which loadMetaData can read back. Any exception is printed and not passed on, so
	 * the caller cannot tell whether the file was written.
	 */
	public void loadMetaExportPKData(long entityId, long pfvId, String exportFilePath)
	{
		amConn = DatabaseConnection.getAmHomeConn();
		Connection xConn = null;
		String sql = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		PreparedStatement preparedStmt = null;
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("new sheet");
		HSSFRow row = sheet.createRow((short) 1);
		row.createCell((short) 0).setCellValue("HEADER START");
		HSSFRow row1 = sheet.createRow((short) 2);
		row1.createCell((short) 0).setCellValue("APPLICATION START");
		HSSFRow row2 = sheet.createRow((short) 3);
		row2.createCell((short) 0).setCellValue("Constraint");
		row2.createCell((short) 1).setCellValue("Table Name");
		row2.createCell((short) 2).setCellValue("Constraint Name");
		row2.createCell((short) 3).setCellValue("Constraint Column");
		row2.createCell((short) 4).setCellValue("Owner");
		row2.createCell((short) 5).setCellValue("Constraint Type");
		row2.createCell((short) 6).setCellValue("Status");
		HSSFRow row3 = sheet.createRow((short) 4);
		row3.createCell((short) 0).setCellValue("APPLICATION END");
		HSSFRow row4 = sheet.createRow((short) 5);
		row4.createCell((short) 0).setCellValue("HEADER END");
		HSSFRow row5 = sheet.createRow((short) 7);
		row5.createCell((short) 0).setCellValue("START");
		try {
			xConn = amConn.getConnection();
			// Selects the entity's tables that belong to a schema of the given product family
			// version.
			sql = "select meta_table_id from xa_entity_tables where ENTITY_ID="
					+ entityId
					+ "and meta_table_id in "
					+ "(select meta_table_id from am_meta_tables where META_SCHEMA_ID in "
					+ "(select meta_schema_id  from AM_META_SCHEMAS where PRODUCT_FAMILY_VERSION_ID="
					+ pfvId + "))";
			pstmt = xConn.prepareStatement(sql);
			rs = pstmt.executeQuery(sql);
			// Next free row index. Each constraint consumes three rows, so with two constraints
			// the blocks fill rows 9 to 14.
			int i = 9;
			while (rs.next()) {
				int metaTableIdValue = rs.getInt(1);
				// Only types P, C and U are exported, each as a details row whose cells 1 to 6
				// match the order loadMetaData reads.
				String sql1 = "SELECT META_TABLE_NAME,META_CONSTRAINT_NAME,CONCAT_CONS_COLS,OWNER,META_CONSTRAINT_TYPE,STATUS FROM AM_META_CONSTRAINTS WHERE META_TABLE_ID="
						+ metaTableIdValue + " AND META_CONSTRAINT_TYPE IN ('P','C','U')";
				preparedStmt = xConn.prepareStatement(sql1);
				resultSet = preparedStmt.executeQuery(sql1);
				while (resultSet.next()) {
					int j = 0;
					HSSFRow row6 = sheet.createRow((short) i++);
					row6.createCell((short) j).setCellValue("APPLICATION START");
					HSSFRow row7 = sheet.createRow((short) i++);
					row7.createCell((short) j++).setCellValue("Constraint");
					row7.createCell((short) j++).setCellValue(
							resultSet.getString(1));
					row7.createCell((short) j++).setCellValue(
							resultSet.getString(2));
					// keep only the column names from "col#pos#col#pos..."
					String finalConcatCols = "";
					// A null value here makes split throw, ending the export in the catch below
					// before any file is written.
					String concatCols = resultSet.getString(3);
					// "A#1#B#2" (xls import) and "A@##@1@##@B@##@2" (mined) split into A, 1, B, 2.
					// The even indexes keep A and B, giving "A,B", the comma list the importer
					// expects in cell 3.
					String[] concatColsArray = concatCols.split("@##@|#");
					for (int counter = 0; counter < concatColsArray.length; counter++) {
						if (counter % 2 == 0) {
							finalConcatCols += concatColsArray[counter] + ",";
						}
					}
					// Removes the comma after the last name, so "A,B," becomes "A,B". An empty
					// stored value splits to one empty element, gives ",", and ends up as the
					// empty string.
					if (finalConcatCols.trim().length() > 0
							&& finalConcatCols.endsWith(",")) {
						finalConcatCols = finalConcatCols.substring(0,
								finalConcatCols.length() - 1);
					}
					row7.createCell((short) j++).setCellValue(finalConcatCols);
					row7.createCell((short) j++).setCellValue(
							resultSet.getString(4));
					row7.createCell((short) j++).setCellValue(
							resultSet.getString(5));
					row7.createCell((short) j++).setCellValue(
							resultSet.getString(6));
					HSSFRow row8 = sheet.createRow((short) i++);
					row8.createCell((short) 0).setCellValue("APPLICATION END");

				}
				resultSet.close();
				preparedStmt.close();
			}
			rs.close();
			pstmt.close();

			// Leaves one blank row after the last block. With one constraint, i ends at 12 and END
			// goes on row 13.
			HSSFRow row9 = sheet.createRow((short) i + 1);
			row9.createCell((short) 0).setCellValue("END");
			// The finally block closes the stream whether or not the write succeeds.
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
