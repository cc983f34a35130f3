/*
 * Reads an XLS sheet in the layout DataLevelCodeExport writes and copies each TABLE row's data
 * level code into am_meta_tables for the given product family version id. loadMetaData scans the
 * first sheet row by row, looks up each named table's id, updates its DATA_LEVEL_CODE and commits.
 * It stops at the first APPLICATION END or END marker.
 */
package com.vallaza.metastudio.util.datalevelcode;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.db.DatabaseConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class DataLevelCodeImport {
	
	private AMConnection amConn = null;
	
	public void loadMetaData(long pfv, File file) throws Exception {
	
		amConn = DatabaseConnection.getAmHomeConn();
		
		
		Connection xConn = null;

		try {
			xConn = amConn.getConnection();
			
			amConn.setAutoCommit(false);
		String metaTableName=null;
		String dataLevelCode=null;
		String sql = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		Integer metaTableId = null;
		
		InputStream myxls = new FileInputStream(file.getAbsolutePath());
	    HSSFWorkbook wb = new HSSFWorkbook(myxls);
	    HSSFSheet sheet = wb.getSheetAt(0);
	    HSSFRow row;
	    HSSFCell cell;

	    // rows are read until an "APPLICATION END" or "END" marker is found
		    int r = 0;
		    // Apart from an exception, the loop ends at an "APPLICATION END" or "END" marker
		    // in column 0, or after the last row. Missing rows are skipped.
		    while (r <= sheet.getLastRowNum()) {
		    	
		        row = sheet.getRow(r);
		        if (row != null) {
		          cell = row.getCell((short)0);
		          if (cell == null) { r++; continue; }
		          if("HEADER START".equals(cell.getRichStringCellValue().toString())){
		        	  // This skips the header block. With the exported layout, HEADER START is on
		        	  // row 1, so r becomes 6 here and 7 after the loop's increment, and the
		        	  // header's column-title TABLE row is never processed. The checks below still
		        	  // test the HEADER START cell, so they do nothing on this pass.
		        	  r = r+5;
		          }
		        	  
		          if("TABLE".equals(cell.getRichStringCellValue().toString())){
		        	  
		         
		        	  if(sheet.getRow(r) != null){
		        	    // sheet.getRow(r) is the current TABLE row, so column 1 gives the table
		        	    // name.
		        	    metaTableName = sheet.getRow(r).getCell((short)1).getRichStringCellValue().toString().trim();
		        	  }
		        	  
		        	      sql = "select meta_table_id from am_meta_tables where meta_table_name = ? and " +
		        	      		" product_family_version_id = ? ";
		      		
		        	      pstmt = xConn.prepareStatement(sql);
		        	      pstmt.setString(1, metaTableName);
		        	      pstmt.setLong(2, pfv);
		        	      rs = pstmt.executeQuery();
		        	      // Reset for each row, so a table not found in this product family
		        	      // version leaves metaTableId null. The update then binds NULL, and
		        	      // meta_table_id = NULL is never true in SQL, so no row changes.
		        	      metaTableId = null;
		        	      if(rs.next())
		        	      {
		        	    	int metaTableIdValue = rs.getInt(1);
		        	    	metaTableId = new Integer(metaTableIdValue);
		        	      }	
		        	      rs.close();
		        	      pstmt.close();
		                  
		                  	if(sheet.getRow(r) != null){
			        	    dataLevelCode = sheet.getRow(r).getCell((short)2).getRichStringCellValue().toString().trim();
			        	    }
		                	
		                	sql = "update am_meta_tables set DATA_LEVEL_CODE = ? where meta_table_id = ? ";
		                	
		     	            pstmt=xConn.prepareStatement(sql);
		     	            pstmt.setString(1, dataLevelCode);
		     	            pstmt.setObject(2, metaTableId, Types.INTEGER);
		     	            pstmt.executeUpdate();
		     	            pstmt.close();
		     	            
		     
		        	  }
		        	  // Stops before this row's commit. With the exported layout this is the
		        	  // APPLICATION END row after the last table, so the trailing END row is never
		        	  // reached.
		        	  if("APPLICATION END".equals(cell.getRichStringCellValue().toString()) || "END".equals(cell.getRichStringCellValue().toString())){
		        		  break;
		        	  }
		        	  // Commits after every row that has a column-0 cell, so updates from earlier
		        	  // TABLE rows stay committed if a later row throws.
		        	  xConn.commit();
		        }
		        r++;
		      } 
		    } catch (Exception e) {
		      // The exception is printed and rethrown, and the connection is still closed in
		      // finally.
		      e.printStackTrace();
		      throw e;
		    }
		    finally {
				if (xConn != null) xConn.close();
		}
	}
}
