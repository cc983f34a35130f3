/*
 * Moves foreign-key constraint metadata between the metadata tables and an .xls sheet.
 * loadMetaExportData writes the 'R' constraints of one entity's tables as marker-delimited blocks.
 * loadMetaData reads that same block layout back. For each block it resolves the table, column and
 * referenced-key ids by name within one product family version, then inserts new rows into
 * AM_META_CONSTRAINTS and AM_META_CONS_COLUMNS. Both methods take their JDBC connection from the
 * shared amConn field, which each call reassigns from DatabaseConnection.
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

public class ConstraintMetaData 
{
	
	/**
	 * Home connection, reassigned at the start of both methods; every query in this class runs on
	 * the JDBC connection it supplies.
	 */
	private AMConnection amConn = null;
	/**
	 * Set only by loadMetaData; its database user id is used as the schema prefix of the sequences
	 * that generate new ids.
	 */
	private AMConnection idServConn = null;
	
	/**
	 * Reads constraint blocks from the first sheet of an .xls file and inserts them into
	 * AM_META_CONSTRAINTS and AM_META_CONS_COLUMNS for version pfv. Each block has a marker row
	 * followed by a data row laid out like the export's header row: 1 table, 2 constraint name, 3
	 * columns, 4 referenced key, 5 referenced table, 6 owner, 7 referenced owner, 8 type, 9
	 * status. A missing file is printed and thrown to the caller.
	 */
	public void loadMetaData(File file, long pfv) throws Exception 
	{

		amConn = DatabaseConnection.getAmHomeConn();
		idServConn = DatabaseConnection.getAmIdServerConn();
		// Qualifies am_meta_constraints_S and am_meta_cons_columns_S, so sequence values come from
		// this user's schema while the tables stay unqualified on the home connection.
		String idSourceDbUser = idServConn.getDBParamsBean().getDBUserid();
		
		// Names of constraints already stored for pfv. It is filled once, on the first block, and
		// then extended with each inserted name, so a duplicate is rejected whether it already
		// exists in the database or appears earlier in the same file.
		ArrayList metaConstraintNames = new ArrayList();
		boolean constraintsAddedFlag = false;
		
		Connection xConn = null ;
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
		// Ids of the referenced key's columns in POSITION order. Entry j becomes
		// R_META_CONS_COLUMN_ID of the j-th column inserted, so columns pair with the referenced
		// key by position.
		Integer [] rMetaConstraintColId = new Integer [20];
		Integer metaColConstraintId = null;
		Integer columnId = null;
		
		List metaColName = new ArrayList();
		Integer metaConstId = null;
		
		
		PreparedStatement pstmt = null;
		try 
		{
			xConn = amConn.getConnection() ;
			// With auto-commit off, a block's constraint row and its column rows are committed
			// together at the commit further down. Blocks committed before a later exception stay
			// in the database.
			xConn.setAutoCommit(false);
			InputStream myxls = new FileInputStream(file.getAbsolutePath());
			HSSFWorkbook wb = new HSSFWorkbook(myxls);
			myxls.close();
			HSSFSheet sheet = wb.getSheetAt(0);

			// Scans row indexes 0 to 65534; an END cell returns sooner. Null rows and rows whose
			// first cell is not text are passed over.
			for (int i = 0; i < 65535; i++) 
			{
				HSSFRow row = sheet.getRow(i);
                
				if (row != null)
				{
					HSSFCell cell = row.getCell((short) 0);
					if (cell == null || cell.getCellType() != HSSFCell.CELL_TYPE_STRING)
						continue;
					// skip the header block
					if ("HEADER START".equals(cell.getRichStringCellValue().toString())){
						// Jumps past the five rows after HEADER START. With the export layout
						// (HEADER START at index 1) the loop resumes at index 7, so the header's
						// own APPLICATION START and column-title rows are never read as a block.
						i=i + 5;
					}   
					if ("END".equalsIgnoreCase(cell.getRichStringCellValue().toString().trim()))
					{
						// Returning on END needs no further commit, since each block was committed
						// when its marker row was handled.
						return;
					}   
					// A block's values come from the next row (i+1). That row's first cell reads
					// 'Constraint' in the export, which matches no marker, so the loop passes over
					// it on the following step.
					if ("APPLICATION START".equals(cell.getRichStringCellValue().toString())) 
					{
						
						if ((sheet.getRow((i + 1))) == null)
							throw new Exception("Table Name details not found at row " + ((i + 1) + 1));
						else if ((sheet.getRow((i + 1))).getCell((short) 1) == null)
							throw new Exception("Table Name details not found at row " + ((i + 1) + 1) + " and cell number 2");
						else if (((sheet.getRow((i + 1))).getCell((short) 1).getRichStringCellValue()) == null || ("".equals(((sheet.getRow((i + 1))).getCell((short) 1).getRichStringCellValue()).toString().trim())))
							throw new Exception("Table Name not found at row " + ((i + 1) + 1) + " and cell number 2");
						// Table name comes from cell 1. A missing or blank value aborts the load,
						// citing the 1-based sheet row: a marker at index 9 reports row 11.
						metaTableName = ((sheet.getRow((i + 1))).getCell((short) 1).getRichStringCellValue()).toString().trim();
						
						
						// An unknown table leaves metaTableId null, which is concatenated as the
						// text null into the inserts below.
						sql = "select meta_table_id from am_meta_tables where meta_table_name = ? and "
						                + " product_family_version_id = " + pfv + " ";
						pstmt = xConn.prepareStatement(sql);
						pstmt.setString(1, metaTableName);
						rs = pstmt.executeQuery();
						if (rs.next()) 
						{
							int metaTableIdValue = rs.getInt(1);
							metaTableId = new Integer(metaTableIdValue);
						}
						else
							metaTableId = null;
						rs.close();
						pstmt.close();
						
						
						if(sheet.getRow((i + 1)) != null)
						{
						if ((sheet.getRow((i + 1))).getCell((short) 2) == null)
							throw new Exception("foreign key name details not found at row " + ((i + 1) + 2 ) + " and cell number 3");
						else if (((sheet.getRow((i + 1))).getCell((short) 2).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i + 1))).getCell((short) 2).getRichStringCellValue().toString().trim())))
							throw new Exception("foreign key name not found at row " + ((i + 1) + 2) + " and cell number 3");
						foreignKeyName = (sheet.getRow((i + 1))).getCell((short) 2).getRichStringCellValue().toString().trim();
						} 
						
						if(sheet.getRow((i + 1)) != null)
						{
						if ((sheet.getRow((i + 1))).getCell((short) 4) == null)
						    throw new Exception("primaryKeyName details not found at row " + ((i + 1) + 4) + " and cell number 5");
						else if (((sheet.getRow((i + 1))).getCell((short) 4).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i + 1))).getCell((short) 4).getRichStringCellValue().toString().trim())))
						    throw new Exception("primaryKeyName not found at row " + ((i + 1) + 4) + " and cell number 5");
						primaryKeyName = (sheet.getRow((i + 1))).getCell((short) 4).getRichStringCellValue().toString().trim();
						} 
						
						
						// The referenced key is looked up by name within pfv. When it is absent,
						// rMetaConstraintId is null, the next query's 'meta_constraint_id = null'
						// matches no rows, and every referenced column id stays null.
						sql = "select meta_constraint_id from am_meta_constraints where meta_constraint_name = ? and "
                                + " product_family_version_id = " + pfv + " ";
		                pstmt = xConn.prepareStatement(sql);
		                pstmt.setString(1, primaryKeyName);
		                rs = pstmt.executeQuery();
		                if (rs.next()) 
		                {
			                int rMetaConstraintIdValue = rs.getInt(1);
			                rMetaConstraintId = new Integer(rMetaConstraintIdValue);
		                }
		                else
			                rMetaConstraintId = null;
		                rs.close();
		                pstmt.close();
		
		                sql = "select META_CONS_COLUMN_ID from AM_META_CONS_COLUMNS where meta_constraint_id = " + rMetaConstraintId + " and "
                              + " product_family_version_id = " + pfv + " ORDER BY POSITION";
		                 pstmt = xConn.prepareStatement(sql);
		                 rs = pstmt.executeQuery(sql);
		
		                // Reset for each block so that ids from an earlier block's referenced key
		                // do not carry over.
		                rMetaConstraintColId = new Integer [20];
		                int countOfConsCols = 0;
                        while (rs.next()) 
                        {
                           rMetaConstraintColId[countOfConsCols] = new Integer(rs.getInt(1));
                           countOfConsCols++;
                        }
                         rs.close();
                         pstmt.close();
		                
		                
						if(sheet.getRow((i + 1)) != null)
						{
						if ((sheet.getRow((i + 1))).getCell((short) 5) == null)
						    throw new Exception("refTableName details not found at row " + ((i + 1) + 5) + " and cell number 6");
						else if (((sheet.getRow((i + 1))).getCell((short) 5).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i + 1))).getCell((short) 5).getRichStringCellValue().toString().trim())))
						    throw new Exception("refTableName not found at row " + ((i + 1) + 5) + " and cell number 6");
						refTableName = (sheet.getRow((i + 1))).getCell((short) 5).getRichStringCellValue().toString().trim();
						}
						
						sql = "select meta_table_id from am_meta_tables where meta_table_name = ? and "
                                + " product_family_version_id = " + pfv + " ";
		                pstmt = xConn.prepareStatement(sql);
		                pstmt.setString(1, refTableName);
		                rs = pstmt.executeQuery();
		                if (rs.next()) 
		                {
			               int refTableIdValue = rs.getInt(1);
			               refTableId = new Integer(refTableIdValue);
		                }
		                rs.close();
		                pstmt.close();
		
		                
						if(sheet.getRow((i + 1))!=null)
						{
						if ((sheet.getRow((i+1))).getCell((short) 6) == null)
						   throw new Exception("owner details not found at row " + ((i+1) + 6) + " and cell number 7");
						else if (((sheet.getRow((i+1))).getCell((short) 6).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i+1))).getCell((short) 6).getRichStringCellValue().toString().trim())))
						   throw new Exception("owner not found at row " + ((i+1) + 6) + " and cell number 7");
						owner = (sheet.getRow((i+1))).getCell((short) 6).getRichStringCellValue().toString().trim();
						} 
						
						if(sheet.getRow((i+1))!=null)
						{
						if ((sheet.getRow((i+1))).getCell((short) 7) == null)
						   throw new Exception("rowner details not found at row " + ((i+1) + 7) + " and cell number 8");
						else if (((sheet.getRow((i+1))).getCell((short) 7).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i+1))).getCell((short) 7).getRichStringCellValue().toString().trim())))
						   throw new Exception("rowner not found at row " + ((i+1) + 7) + " and cell number 8");
						rowner = (sheet.getRow((i+1))).getCell((short) 7).getRichStringCellValue().toString().trim();
						} 
						

						if(sheet.getRow((i+1))!=null)
						{
						if ((sheet.getRow((i+1))).getCell((short) 8) == null)
						   throw new Exception("rowner details not found at row " + ((i+1) + 8) + " and cell number 10");
						else if (((sheet.getRow((i+1))).getCell((short) 8).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i+1))).getCell((short) 8).getRichStringCellValue().toString().trim())))
						   throw new Exception("rowner not found at row " + ((i+1) + 8) + " and cell number 10");
						constraintType = (sheet.getRow((i+1))).getCell((short) 8).getRichStringCellValue().toString().trim();
						} 

						if(sheet.getRow((i+1))!=null)
                        {
						if ((sheet.getRow((i+1))).getCell((short) 9) == null)
			               throw new Exception("status details not found at row " + ((i+1) + 9) + " and cell number 10");
						else if (((sheet.getRow((i+1))).getCell((short) 9).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i+1))).getCell((short) 9).getRichStringCellValue().toString().trim())))
						   throw new Exception("status not found at row " + ((i+1) + 9) + " and cell number 10");
						status = (sheet.getRow((i+1))).getCell((short) 9).getRichStringCellValue().toString().trim();
                        }
						
						
						// The new constraint id is drawn from the sequence before the duplicate
						// check, so a rejected block still consumes one value.
						sql = "select " + idSourceDbUser + ".am_meta_constraints_S.nextval from dual";
						pstmt = xConn.prepareStatement(sql);
						rs = pstmt.executeQuery(sql);
						if (rs.next()) 
						{
							int metaConstraintIdValue = rs.getInt(1);
							metaConstraintId = new Integer(metaConstraintIdValue);
						}
						rs.close();
						pstmt.close();
						        
						if (!constraintsAddedFlag)
						{
							metaConstraintNames = new ArrayList();
							sql = "select * from am_meta_constraints where Product_Family_Version_id = " + pfv + "";
							pstmt = xConn.prepareStatement(sql);
							rs = pstmt.executeQuery(sql);
							while (rs.next()) 
							{
								// Column 2 of am_meta_constraints is read as the constraint name.
								String metaConstraintName = rs.getString(2);
								metaConstraintNames.add(metaConstraintName);
						    }
							constraintsAddedFlag = true;
							rs.close();
							pstmt.close();
						}
						 
						
						if(sheet.getRow((i+1)) != null)
						{
						if ((sheet.getRow((i+1))).getCell((short) 3) == null)
							throw new Exception("constraintColumn details not found at row " + ((i+1) + 3)+ " and cell number 4");
						else if (((sheet.getRow((i+1))).getCell((short) 3).getRichStringCellValue()) == null || ("".equals((sheet.getRow((i+1))).getCell((short) 3).getRichStringCellValue().toString().trim())))
							throw new Exception("constraintColumn not found at row " + ((i+1) + 3) + " and cell number 4");
						constraintColumn = (sheet.getRow((i+1))).getCell((short) 3).getRichStringCellValue().toString().trim();
						}
						String concatColumns = "";
						// Splits the comma list as it stands, without trimming: 'A,B' gives A and
						// B, while 'A, B' keeps a leading space on the second name.
						String cColumn[] = constraintColumn.split(",");
						
						
						
						// Repeats the earlier lookup by primaryKeyName, this time to fetch the
						// referenced key's column names for R_CONCAT_CONS_COLS.
						sql = "select meta_constraint_id from am_meta_constraints where META_CONSTRAINT_NAME =? and Product_Family_Version_id="+pfv;
						pstmt = xConn.prepareStatement(sql);
						pstmt.setString(1, primaryKeyName);
						rs = pstmt.executeQuery();
						if (rs.next()) 
						{
							int metaColConstraintIdValue = rs.getInt(1);
							metaConstId = new Integer(metaColConstraintIdValue);
						}
						else
							metaConstId = null;
						rs.close();
						pstmt.close();
						
						sql = "select meta_column_name from AM_META_CONS_COLUMNS where meta_constraint_id ="+metaConstId+" and Product_Family_Version_id="+pfv+" ORDER BY POSITION";
						pstmt = xConn.prepareStatement(sql);
						rs = pstmt.executeQuery(sql);
						metaColName = new ArrayList();
						
						while (rs.next()) 
                        {
							String metaColumnName = rs.getString(1);
							metaColName.add(metaColumnName);
                        }
						rs.close();
						pstmt.close();
						
						// column lists are stored as "name#position#name#position..."
						String rConcatConsCols="";
						// Example: referenced names X and Y give 'X#1#Y#2'; a key with no columns
						// gives an empty string.
						for(int l=0;l<metaColName.size();l++){
							if(l+1<metaColName.size()){
								rConcatConsCols	=rConcatConsCols+metaColName.get(l)+"#"+(l+1)+"#";
							}
							else
								rConcatConsCols	=rConcatConsCols+metaColName.get(l)+"#"+(l+1);
						}
						
						// Uses the same encoding for this constraint's own columns: 'A,B' becomes
						// 'A#1#B#2', with positions counted from 1.
						for (int k = 0; k < cColumn.length; k++)  
						{	
						
							if(k+1 < cColumn.length)
							{
								concatColumns =concatColumns+cColumn[k]+"#"+(k+1)+"#" ;
							}
							else
								concatColumns =concatColumns+cColumn[k]+"#"+(k+1) ;
							
						}
						// Exact, case-sensitive match against the names collected for pfv plus
						// those inserted earlier in this run.
						if(metaConstraintNames.contains(foreignKeyName))
							throw new Exception(" Constraint '" + foreignKeyName + "' already exists in the data base");
						else
						{
							// Ids and pfv are concatenated into the SQL, and the text values are
							// bound as parameters. SOURCE_TYPE_CODE, both conditions, the subtype
							// and COMMENTS are written as empty strings, and ROW_SYNC_ID as 0.
							sql = "INSERT INTO AM_META_CONSTRAINTS(META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, " +
								  "META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, R_OWNER, R_TABLE_NAME, R_META_CONSTRAINT_NAME, R_META_CONSTRAINT_ID, " +
								  "R_CONCAT_CONS_COLS, SOURCE_TYPE_CODE, CONSTRAINT_CONDITION, SEARCH_CONDITION, CONCAT_CONS_COLS, " +
								  "META_CONSTRAINT_SUBTYPE_CODE, ROW_SYNC_ID, COMMENTS) " +
								  "VALUES ("+metaConstraintId.intValue()+", ?, ?, ?, " +
								  "?, " +metaTableId+ ", "+pfv+", ?, ?, " +
								  "?, ?, "+rMetaConstraintId+", ?, '', '', " +
								  "'', ?, '', 0, '')";
								 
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
							pstmt.executeQuery();
							pstmt.close();
							
			                // Writes one AM_META_CONS_COLUMNS row per listed column, with POSITION
			                // j+1 and the column id looked up by name in this block's table.
			                for (int j = 0; j < cColumn.length; j++) 
			                {
			                	
			                	sql = "select meta_column_id from am_meta_columns where meta_column_name = ? and meta_table_id = ? and "
                                      + " product_family_version_id = " + pfv + " ";
				                pstmt = xConn.prepareStatement(sql);
				                pstmt.setString(1, cColumn[j]);
				                // Bound with setObject because metaTableId may be null when the
				                // table name was not found.
				                pstmt.setObject(2, metaTableId);
				                rs = pstmt.executeQuery();
				                if (rs.next()) 
				                {
					                int metaColumnIdValue = rs.getInt(1);
					                columnId= new Integer(metaColumnIdValue);
				                }
				                else
					                columnId = null;
				               
				                rs.close();
				                pstmt.close();
			                	
			                	sql = "INSERT INTO AM_META_CONS_COLUMNS(META_CONS_COLUMN_ID, META_COLUMN_NAME, POSITION, CONSTANT_VALUE, " +
			                			"META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, " +
			                			"R_META_CONS_COLUMN_ID, ROW_SYNC_ID) " +
			                			"VALUES ("+idSourceDbUser+".am_meta_cons_columns_S.nextval, ?, "+(j+1)+", '', " +
			                			columnId+", "+metaConstraintId.intValue()+", ?, ?, "+pfv+", " +
			                			rMetaConstraintColId[j]+", 0)"; 
			                	pstmt = xConn.prepareStatement(sql);
			                	pstmt.setString(1, cColumn[j]);
			                	pstmt.setString(2, owner);
			                	pstmt.setString(3, metaTableName);
			                	pstmt.executeQuery();
				                pstmt.close();
			                }
						}
						
					}
					
					xConn.commit();
					// Recording the name after the commit makes a later block in this file with
					// the same name fail the duplicate check.
					metaConstraintNames.add(foreignKeyName);
				}
			}
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			// Only a missing file is caught, printed and rethrown; every other exception reaches
			// the caller without being printed here.
			throw e;
		}
	}
	
	
	/**
	 * Writes every constraint of type 'R' on the tables linked to entityId, limited to schemas of
	 * version pfvId, into a new .xls file at exportFilePath. Any failure, including a write error,
	 * is printed and not thrown, so the caller gets no signal of it.
	 */
	public void loadMetaExportData(long entityId,long pfvId,String exportFilePath) 
	{
		amConn = DatabaseConnection.getAmHomeConn();
		
		Connection xConn = null ;
		
		String sql = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		ResultSet resultSet = null;
		PreparedStatement preparedStmt = null;
		
		HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("new sheet");
       
        // Fixed header layout: HEADER START at row 1, column titles at row 3, START at row 7.
        // loadMetaData skips rows 2 to 6 through its HEADER START jump and ignores START.
        HSSFRow row = sheet.createRow((short) 1);
        row.createCell((short) 0).setCellValue("HEADER START");
        
        HSSFRow row1 = sheet.createRow((short) 2);
        row1.createCell((short) 0).setCellValue("APPLICATION START");
        
        HSSFRow row2 = sheet.createRow((short) 3);
        row2.createCell((short) 0).setCellValue("Constraint");
        row2.createCell((short) 1).setCellValue("Table Name");
        row2.createCell((short) 2).setCellValue("Constraint Name");
        row2.createCell((short) 3).setCellValue("Constraint Column");
        row2.createCell((short) 4).setCellValue("Primary Key Name");
        row2.createCell((short) 5).setCellValue("Ref Table");
        row2.createCell((short) 6).setCellValue("Owner");
        row2.createCell((short) 7).setCellValue("Ref Owner");
        row2.createCell((short) 8).setCellValue("Constraint Type");
        row2.createCell((short) 9).setCellValue("Status");
        
        HSSFRow row3 = sheet.createRow((short) 4);
        row3.createCell((short) 0).setCellValue("APPLICATION END");
        
        HSSFRow row4 = sheet.createRow((short) 5);
        row4.createCell((short) 0).setCellValue("HEADER END");
        
        HSSFRow row5 = sheet.createRow((short) 7);
        row5.createCell((short) 0).setCellValue("START");
        
		try{
			xConn = amConn.getConnection();
			// Entity and version ids are concatenated into the SQL. The nested subqueries keep
			// only those entity tables whose schema belongs to pfvId.
			sql = "select meta_table_id from xa_entity_tables where ENTITY_ID="+entityId+"and meta_table_id in " +
			      "(select meta_table_id from am_meta_tables where META_SCHEMA_ID in " +
			      "(select meta_schema_id  from AM_META_SCHEMAS where PRODUCT_FAMILY_VERSION_ID="+pfvId+"))";
			pstmt = xConn.prepareStatement(sql);
			rs = pstmt.executeQuery(sql);
			// i is the next free row, starting at 9 below START; j is the cell index within the
			// data row.
			int i=9,j=0;
    	    while(rs.next()){
    	        int metaTableIdValue = rs.getInt(1);
    	        String sql1="SELECT META_TABLE_NAME,META_CONSTRAINT_NAME,CONCAT_CONS_COLS,R_META_CONSTRAINT_NAME,R_TABLE_NAME,OWNER,R_OWNER,META_CONSTRAINT_TYPE,STATUS FROM AM_META_CONSTRAINTS WHERE META_TABLE_ID="+metaTableIdValue+" AND META_CONSTRAINT_TYPE ='R'";
    	        preparedStmt = xConn.prepareStatement(sql1);
    	        
    	        resultSet = preparedStmt.executeQuery(sql1);
    	        
    	        while(resultSet.next()){
    	        	j=0;
    	        	 // Each constraint takes three rows: a start marker, a data row and an end
    	        	 // marker. The first lands at rows 9, 10 and 11, and the next begins at 12.
    	        	 HSSFRow row6 = sheet.createRow((short)i++);
    	             row6.createCell((short) j).setCellValue("APPLICATION START");
    	              
    	             HSSFRow row7 = sheet.createRow((short) i++);
    	             // Cell order matches the column titles, so loadMetaData reads cell 1 as the
    	             // table name, cell 2 as the constraint name, and so on through status in cell
    	             // 9.
    	             row7.createCell((short) j++).setCellValue("Constraint");
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(1));
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(2));
    	        
    	        
    	             // keep only the column names from "name#position#..."
    	             String finalrefConcatCols="";
    	             String concatrefCols = resultSet.getString(3);
    	             // Example: 'A#1#B#2' splits into A, 1, B, 2, and the even indexes give 'A,B',
    	             // the comma form that loadMetaData splits.
    	             String[] concatColsArray = concatrefCols.split("@##@|#"); // mined rows use "@##@"
    	       
    	             for(int counter=0;counter<concatColsArray.length;counter++)
    	    	     {
    	            	 if(counter%2==0)
    	            	 {
    	            		 finalrefConcatCols = finalrefConcatCols+concatColsArray[counter] + ",";
    	            	 }
    	             }
    	             // Drops the trailing comma, so 'A,B,' becomes 'A,B'.
    	             if(finalrefConcatCols.trim().length()>0 && finalrefConcatCols.endsWith(","))
    	            	 finalrefConcatCols = finalrefConcatCols.substring(0,finalrefConcatCols.length()-1); 
    	             row7.createCell((short) j++).setCellValue(finalrefConcatCols);
    	             
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(4));
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(5));
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(6));
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(7));
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(8));
    	             row7.createCell((short) j++).setCellValue(resultSet.getString(9));

    	             
    	             HSSFRow row8 = sheet.createRow((short)i++);
    	             row8.createCell((short) 0).setCellValue("APPLICATION END");
    	        }          
    	        resultSet.close();
    	        preparedStmt.close();
    	      }
    	      rs.close();
    	      pstmt.close();
    	      // END goes at i+1, one row past the last block, which leaves a blank row before it.
    	      // With no constraints, END lands at row 10.
    	      HSSFRow row9 = sheet.createRow((short) i+1);
    	      row9.createCell((short) 0).setCellValue("END");
    	      
    	      // The workbook is written only after all rows are built, so a query failure leaves
    	      // no file; the stream is closed in finally even when the write fails.
    	      FileOutputStream fileOut = new FileOutputStream(exportFilePath);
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
