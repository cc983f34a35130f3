/*
 * Builds a one-sheet XLS workbook that lists every table of a product family version with its data
 * level code, in the marker layout that DataLevelCodeImport reads back. xlsCreation writes a fixed
 * header block, then one TABLE row per table, then the closing markers, and saves the workbook to
 * the given path. DataLevelCodeName calls it from the export thread.
 */
package com.vallaza.metastudio.util.datalevelcode;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.am.Table;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class DataLevelCodeExport extends AbstractExtractor {
	
	private AMConnection amConn = null;

	public DataLevelCodeExport(String istrFileDir,
							 AMLogging iobjLogger,
							 AMConnection iobjAMConn) {
		super(istrFileDir, iobjLogger, iobjAMConn);
	}

	
	/**
	 * Writes the data level codes of all tables of a product family version
	 * into an XLS file.
	 * 
	 * @param pfv
	 *            the product family version whose tables are exported
	 * @param istrFileDir
	 *            the path of the XLS file to write
	 * @return true when the file has been written
	 * @throws Exception
	 */
	public boolean xlsCreation(ProductFamilyVersion pfv, String istrFileDir) throws Exception {
	
		amConn = DatabaseConnection.getAmHomeConn();

		Connection xConn = null;
		xConn = amConn.getConnection();
		xConn.setAutoCommit(false);

		FileOutputStream fileOut;
		
	    HSSFWorkbook wb = new HSSFWorkbook();
	    HSSFSheet sheet = wb.createSheet("new sheet");
	    // Create a row and put some cells in it. Rows are 0 based.
	    HSSFRow row = sheet.createRow((short)1);
	    // Row 0 is left empty. The header block takes rows 1 to 5, and the importer skips it by
	    // jumping ahead from its HEADER START marker.
	    HSSFCell cell = row.createCell((short) 0);
	    cell.setCellValue("HEADER START");
	    
	    
	    HSSFRow row2 = sheet.createRow((short)2);
	    HSSFCell cell2 = row2.createCell((short) 0);
	    cell2.setCellValue("APPLICATION START");
	    
	    
	    HSSFRow row3 = sheet.createRow((short)3);
	    HSSFCell cell3 = row3.createCell((short) 0);
	    cell3.setCellValue("TABLE");
	    
	    row3.createCell((short)1).setCellValue("TABLE NAME");
	    row3.createCell((short)2).setCellValue("DATA LEVEL CODE");
	    
	    
	    HSSFRow row5 = sheet.createRow((short)4);
	    HSSFCell cell5 = row5.createCell((short) 0);
	    cell5.setCellValue("APPLICATION END");
	    
	    
	    HSSFRow row6 = sheet.createRow((short)5);
	    HSSFCell cell6 = row6.createCell((short) 0);
	    cell6.setCellValue("HEADER END");
	    
	    
	    // Row 6 stays empty, and the data block starts at row 7.
	    HSSFRow row7 = sheet.createRow((short)7);
	    HSSFCell cell7 = row7.createCell((short) 0);
	    cell7.setCellValue("START");
	    
	    
	    HSSFRow row8 = sheet.createRow((short)8);
	    HSSFCell cell8 = row8.createCell((short) 0);
	    cell8.setCellValue("APPLICATION START");
	    
	    List<Table> tables = pfv.getTables();
		Iterator i = tables.iterator();
		// tem holds the index of the last row written. It starts at the APPLICATION START row (8)
		// and is pre-incremented, so the first table lands on row 9.
		int tem = 8;
		while (i.hasNext()) {
			Table table = (Table) i.next();
		
		    // Each TABLE row holds the marker in column 0, the table name in column 1 and the data
		    // level code in column 2, which are the cells the importer reads.
		    HSSFRow row9 = sheet.createRow((short)++tem);
		    HSSFCell cell9 = row9.createCell((short) 0);
		    cell9.setCellValue("TABLE");
		    
		    row9.createCell((short)1).setCellValue(table.getName());
		    row9.createCell((short)2).setCellValue(table.getDataLevelCode());
		}
	    
	    // With three tables, rows 9 to 11 hold them, APPLICATION END goes to row 12 and END to row
	    // 13. With no tables these two land on rows 9 and 10.
	    HSSFRow rowend1 = sheet.createRow((short)tem+1);
	    HSSFCell cellend1 = rowend1.createCell((short) 0);
	    cellend1.setCellValue("APPLICATION END");
	    
	    
	    HSSFRow rowend2 = sheet.createRow((short)tem+2);
	    HSSFCell cellend2 = rowend2.createCell((short) 0);
	    cellend2.setCellValue("END");
		
	    // The stream is closed even when writing fails. The exception then reaches callExport,
	    // which turns it into false.
	    fileOut = new FileOutputStream(istrFileDir);
	    try {
	        wb.write(fileOut);
	    } finally {
	        fileOut.close();
	    }
	            
	   
	    return true;
	}

	
	
}
