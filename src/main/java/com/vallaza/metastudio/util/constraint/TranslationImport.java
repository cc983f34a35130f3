/*
 * Imports reference-column definitions from the first sheet of an .xls workbook into the
 * XA_REF_COLUMNS and XA_REF_DISPLAY_COLUMNS tables. loadMetaData walks the sheet row by row. Each
 * "APPLICATION START" marker is followed by a detail row whose cells name a table, a column, a
 * related table with its display columns, a constraint, two aliases and an optional where clause.
 * The names are resolved to ids with string-built queries run through executeSql against the
 * AM_META_* tables for one product family version. insertRefColumns then writes the parent row,
 * reads back its generated id and writes one display row per listed column. The amConn field is
 * set by loadMetaData and used by every database method, so loadMetaData must run before any of
 * them.
 */
package com.vallaza.metastudio.util.constraint;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.am.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TranslationImport
{
	/**
	 * Runs a single import of a fixed workbook path for product family version 8; any failure is
	 * only printed.
	 */
	public static void main(String[] args) 
	{
		TranslationImport tst = new TranslationImport();
		 File file = new File("D:\\temp\\XML_MetaData.xls");
		 try 
		 {
			tst.loadMetaData(file, 8L);
		 } 
		 catch (Exception e) 
		 {
			e.printStackTrace();
		 }
	}

	/**
	 * Set at the start of loadMetaData and used by every query and insert, so it is null on a
	 * fresh instance until loadMetaData has run.
	 */
	private AMConnection amConn = null;

	/**
	 * Blocks are processed in sheet order, and each one is written before the next is read. When a
	 * later block throws, earlier blocks have already been inserted, and nothing here rolls them
	 * back.
	 */
	public void loadMetaData(File file, long pfv) throws Exception 
	{
		amConn = DatabaseConnection.getAmHomeConn();

		List xrefDetailsList = new ArrayList();
		 String sql = null;
		 ResultSet rs = null;
		 String metaTableName = null;
		 String constraintName = null;
		 String columnNameToTranslate = null;
		 long  metaColumnIdToTranslate = 0;
		 String refTableName = null;
		 String parentTableAlias = null;
		 long metaConstraintIdToTranslate=0;
		 Integer metaTableId = null;
		 String  refTableAlias = null;
		 String relTableName = null;
		 String whereClause = null;
		 String strDisplayColumns  = null;
		 Object returnedObj = null;
		 PreparedStatement pstmt = null;
		 int refId = 0;
		 // Replaced for each block from cell 4; maps display column names to their meta column ids
		 // in the order they were listed.
		 HashMap<String, Long> map = new HashMap<String, Long>();
		 try
		 {
			 // HSSFWorkbook reads the whole stream in its constructor, so the stream can be closed
			 // right after.
			 InputStream myxls = new FileInputStream(file.getAbsolutePath());		
			HSSFWorkbook wb = new HSSFWorkbook(myxls);
			myxls.close();
			  HSSFSheet sheet = wb.getSheetAt(0);
			   // Scans row indexes 0 to 65534; sheet.getRow returns null for rows never written,
			   // and those rows are skipped.
			   rowIterator: 
			  for(int i = 0; i< 65535;i++)
			  {
				  HSSFRow row = sheet.getRow(i);
				  if(row != null) 
				  {
					  HSSFCell cell = row.getCell((short)0);			  	  	
				  
					  // Only a text cell in the first column can act as a marker; numeric or blank
					  // first cells are ignored.
					  if(cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
					  {
						// skip the header block
						if("HEADER START".equals(cell.getRichStringCellValue().toString().trim()))
						{
							// Together with the loop's i++, this moves on to row i+6 and skips the
							// five rows after the marker; for example, a marker at index 0 resumes
							// the scan at index 6.
							i =i+5;
						}
						if("END".equalsIgnoreCase(cell.getRichStringCellValue().toString().trim()))
						{
							// A first cell reading END in any letter case stops the scan, so rows
							// below it are never read.
							break rowIterator;
						}
						// The detail row is i+1. Error messages report row i+2 because sheet rows
						// are shown 1-based, and cell (short)n is reported as cell number n+1. For
						// example, a marker at index 9 with a blank table-name cell fails with row
						// 11, cell number 2.
						if("APPLICATION START".equals(cell.getRichStringCellValue().toString().trim()))
						{
							
							if(sheet.getRow(i+1) == null)
							{
								throw new Exception("Table Name details not found at row "+(i+2));
							}
							if(sheet.getRow(i+1).getCell((short) 1) == null)
							   {
								   throw new Exception("Table Name details not found at row "+(i+2)+" and cell number 2");
							   }
							   else if(sheet.getRow(i+1).getCell((short) 1).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 1).getRichStringCellValue().toString().trim()))
							   {
								   throw new Exception("Table Name not found at row "+(i+2)+" and cell number 2");
							   }
							else
							  {
									metaTableName = sheet.getRow(i+1).getCell((short) 1).getRichStringCellValue().toString().trim();
									// Lookups are scoped to the product family version pfv, and
									// escapeSql doubles any quotes in the names before they go
									// into the literals.
									sql = new String ( "SELECT META_TABLE_ID FROM AM_META_TABLES WHERE META_TABLE_NAME = '"
											+ escapeSql(metaTableName)  + "' AND "
											+ " PRODUCT_FAMILY_VERSION_ID = "
											+ pfv + "");
								    returnedObj = executeSql(sql, "int");
									if( returnedObj != null)
									{
										Integer value = (new Integer(returnedObj.toString())).intValue();
									}
								    
							  }
							
							
							 if(sheet.getRow(i+1)!=  null)
							 {
								 if(sheet.getRow(i+1).getCell((short) 2) == null)
								 {
									   throw new Exception("foreign key name details not found at row "+(i+2)+" and cell number 3");
								 }
								 else if(sheet.getRow(i+1).getCell((short) 2).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 2).getRichStringCellValue().toString().trim()))
								 {
									 throw new Exception("foreign key name not found at row "+(i+2)+" and cell number 3");
								   }
								 else
								 {
									 columnNameToTranslate =   sheet.getRow(i+1).getCell((short) 2).getRichStringCellValue().toString().trim();
									  // Finds the column to translate by table and column name. If
									  // no row matches, metaColumnIdToTranslate keeps the 0 it got
									  // from the reset at the end of the previous block, or its
									  // initial value, and the check after the cells rejects it.
									  sql = "SELECT META_COLUMN_ID FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID ="+pfv+"  AND META_TABLE_NAME = '" 
			                                     + escapeSql(metaTableName) + "' AND META_COLUMN_NAME = '"
					                             + escapeSql(columnNameToTranslate) + "' ";
									  returnedObj = executeSql(sql,"long");
									  
									  if(returnedObj != null)
									  {
										  metaColumnIdToTranslate = (new Long(returnedObj.toString())).longValue();
									  }
								   }
							   }
							   
							  if(sheet.getRow(i+1)!= null ) 
							  {
								  if(sheet.getRow(i+1).getCell((short) 3) == null)
								     {
										  throw new Exception("primaryKeyName details not found at row "+(i+2)+" and cell number 4");
									 }
								  	else if(sheet.getRow(i+1).getCell((short) 3).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 3).getRichStringCellValue().toString().trim()))
								  	{
								  			throw new Exception("primaryKeyName not found at row "+(i+2)+" and cell number 4");
								  	}
								  	else
								  	{
								  			// This table must be read before cell 4, because
								  			// getDisplayColumnsAndId looks up the display names in
								  			// it.
								  			relTableName =   sheet.getRow(i+1).getCell((short) 3).getRichStringCellValue().toString().trim();
	                                }
							  }	
							  
							  if(sheet.getRow(i+1)!= null ) 
							  {
								  if(sheet.getRow(i+1).getCell((short) 4) == null)
								     {
									  throw new Exception("refTableName details not found at row "+(i+2)+" and cell number 5");
									 }
								  	else  if(sheet.getRow(i+1).getCell((short) 4).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 4).getRichStringCellValue().toString().trim()))
								  	{
								  		throw new Exception("refTableName not found at row "+(i+2)+" and cell number 5");
								  	}
								  	else
								  	{
								  		strDisplayColumns  =  sheet.getRow(i+1).getCell((short) 4).getRichStringCellValue().toString().trim();
								  		// Looks up every listed display column now, before the
								  		// validation checks further down, so these queries run
								  		// even for a block that is later rejected.
								  		map = getDisplayColumnsAndId(strDisplayColumns, pfv, relTableName);
								  	}
								  
							  }
							
							  if(sheet.getRow(i+1)!= null ) 
							  {
								  if(sheet.getRow(i+1).getCell((short) 5) == null)
								     {
															  throw new Exception("owner details not found at row "+(i+2)+" and cell number 6");
									}
								  	else  if(sheet.getRow(i+1).getCell((short) 5).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 5).getRichStringCellValue().toString().trim()))
								  	{
								  			
								  		throw new Exception("owner not found at row "+(i+2)+" and cell number 6");
								  	}
								  	else
								  	{
								  		  constraintName = sheet.getRow(i+1).getCell((short) 5).getRichStringCellValue().toString().trim();
								  		  // The constraint is looked up on the table from cell 1,
								  		  // not on the related table from cell 3.
								  		  sql = "SELECT META_CONSTRAINT_ID FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID ="+pfv+" "
							                    +" AND META_TABLE_NAME = '"+escapeSql(metaTableName)+"' AND META_CONSTRAINT_NAME = '"+escapeSql(constraintName)+"'";
								  		  returnedObj = executeSql(sql, "long");
			                                 if(returnedObj != null)
			                                 {
			                                	 metaConstraintIdToTranslate =  (new Long(returnedObj.toString())).longValue();
			                                 }
								  	}
							  }
							  
							  if(sheet.getRow(i+1)!= null ) 
							  {
								  if(sheet.getRow(i+1).getCell((short) 6) == null)
								     {
									  throw new Exception("rowner details not found at row "+(i+2)+" and cell number 7" );
									}
								  	else  if(sheet.getRow(i+1).getCell((short) 6).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 6).getRichStringCellValue().toString().trim()))
								  	{
								  		throw new Exception("rowner not found at row "+(i+2)+" and cell number 7");
								  	}
								  	else
								  	{
								  		 parentTableAlias = sheet.getRow(i+1).getCell((short) 6).getRichStringCellValue().toString().trim();
								  	}
							  }
							  if(sheet.getRow(i+1)!= null )	  
							  {
								  if(sheet.getRow(i+1).getCell((short) 7) == null)
								     {
									  throw new Exception("rowner details not found at row "+(i+2)+" and cell number 8");
									}
								 else if(sheet.getRow(i+1).getCell((short) 7).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 7).getRichStringCellValue().toString().trim()))
								 {
									  throw new Exception("rowner not found at row "+(i+2)+" and cell number 8");
								 }
								 else
								 {
									 refTableAlias = sheet.getRow(i+1).getCell((short) 7).getRichStringCellValue().toString().trim();
								 }
							  }
							  
							  // Cell 8 is optional: a missing or blank cell leaves whereClause
							  // null, and insertRefColumnDetails then binds it as SQL NULL.
							  if(sheet.getRow(i+1)!= null )	  
							  {
								  if(sheet.getRow(i+1).getCell((short) 8) == null)
								  {
								  }
								  else  if( sheet.getRow(i+1).getCell((short) 8).getRichStringCellValue() == null || "".equals(sheet.getRow(i+1).getCell((short) 8).getRichStringCellValue().toString().trim()))
								  {
								  }
								  else
								  {
									  whereClause = sheet.getRow(i+1).getCell((short) 8).getRichStringCellValue().toString().trim();
								  }
							  }
							  // A column id of 0 means the lookup found no row, or found a NULL
							  // id, which getLong returns as 0. A column that already has an
							  // XA_REF_COLUMNS row is refused, so it is never translated twice.
							  if(metaColumnIdToTranslate > 0)
							  {
								   refId =  getRefColumnId(metaColumnIdToTranslate);
								  if(refId > 0)
								  {
									  throw new Exception("Column '"+columnNameToTranslate +"' has been already translated");
								  }
							  }
							  else
							  {
								 	  throw new Exception("Column '"+columnNameToTranslate +"' not having properId,Plz check the entries in Wxcell sheet.");
							  }
							  if(metaConstraintIdToTranslate <= 0)
							  {
								  throw new Exception("Constraint '"+constraintName +"' was not properly defined");
							  }
							   // Writes this block before scanning on, so the next block's
							   // already-translated check sees this row.
							   insertRefColumns(metaColumnIdToTranslate ,metaConstraintIdToTranslate , whereClause,parentTableAlias ,refTableAlias ,map);
							   // Reset both ids so that in the next block a lookup that finds no
							   // row leaves 0, which the checks below reject, instead of reusing
							   // this block's ids; the next block has no where clause unless its
							   // cell 8 gives one.
							   metaColumnIdToTranslate = 0;
							   metaConstraintIdToTranslate = 0;
							   whereClause = null;
							   int p = 0;
							   
						}
					  } 
				  }
			  }
		 }
		 catch (FileNotFoundException e) 
		 {
			 // Only a missing file is printed here; it and every other exception still propagate
			 // to the caller.
			 e.printStackTrace();
			 throw e;
		 }	 	
	}
	
	/**
	 * The parent row must exist before its REF_COLUMN_ID can be read back and used in each display
	 * row. The id comes from a sequence inside the INSERT and is not returned, so getRefColumnId
	 * re-reads it by meta column id. loadMetaData only calls this method for columns with no
	 * existing row, so the row found is the one just inserted.
	 */
	public void insertRefColumns(long metaColumnIdToTranslate ,long metaConstraintIdToTranslate , String whereClause,String parentTableAlias ,String refTableAlias, HashMap<String, Long> map) throws Exception
	{
		Timestamp timeStamp = getTimeStamp();
		User userObj = User.getInstance();
		// The int id is widened to long for the AMUID bind parameters.
		long userId = userObj.getIdAsInt();
		insertRefColumnDetails(metaColumnIdToTranslate ,metaConstraintIdToTranslate ,whereClause ,parentTableAlias ,refTableAlias, timeStamp ,userId);
		long refColumnId = getRefColumnId(metaColumnIdToTranslate);
		System.out.println("refColumnId "+refColumnId);
		insertRefDisplayColumnDetails(map, refColumnId, userId);
	}
	
	/**
	 * Reads only the first column of the first row and ignores any extra rows. Returns null when
	 * there is no row or when returnType matches none of String, int and long, compared without
	 * regard to case. JDBC getInt and getLong return 0 for SQL NULL, so a NULL value comes back as
	 * 0 rather than null. The connection taken from amConn is not closed here.
	 */
	public Object executeSql(String sql, String returnType) throws Exception
	{
		Connection con = amConn.getConnection();
		PreparedStatement pstmt = con.prepareStatement(sql);
		ResultSet rs = pstmt.executeQuery();
		Object returnObj = null;
		if (rs.next()) 
		{
			if("String".equalsIgnoreCase(returnType))
			{
				returnObj = rs.getString(1);
			}
			if("int".equalsIgnoreCase(returnType))
			{
				int metaTableIdValue = rs.getInt(1);
				returnObj = new Integer(metaTableIdValue);
			}
			if("long".equalsIgnoreCase(returnType))
			{
				long metaTableIdValue = rs.getLong(1);
				returnObj = new Long (metaTableIdValue);
			}
		}
		rs.close();
		pstmt.close();
		return returnObj;
	}
	
	/**
	 * Only the two ids are inlined as numbers; the where clause and the aliases are bound as
	 * parameters, so they need no escaping. Any failure, including a SQL error, is rethrown as a
	 * RuntimeException that wraps it.
	 */
	public void insertRefColumnDetails(long metaColumnIdToTranslate ,long metaConstraintIdToTranslate , String whereClause,String parentTableAlias ,String refTableAlias, Timestamp timeStamp,long userId)
	{
		PreparedStatement pstmt = null;
		try
		{
			Connection con = amConn.getConnection();
			String insertSql = new StringBuilder()
				    .append("INSERT INTO XA_REF_COLUMNS(")
				    .append("REF_COLUMN_ID, ")
				    .append("META_COLUMN_ID, ")
				    .append("META_CONSTRAINT_ID, ")
				    .append(" WHERE_CLAUSE, ")
				    .append("CREATION_DATE, ")
				    .append("CREATED_BY_AMUID, ")
				    .append("LAST_UPDATE_DATE, ")
				    .append("LAST_UPDATED_BY_AMUID,")
				    .append("PARENT_TABLE_ALIAS, ")
				    .append("REF_TABLE_ALIAS")
				    .append(")")
				    .append("VALUES(")
				    .append(" MASTER_SEQ.XA_REF_COLUMNS_S.NEXTVAL,")
				    .append(metaColumnIdToTranslate)
				    .append(",")
				    .append(metaConstraintIdToTranslate)
				    .append(",?,? ,?,? ,? ,?,?")
				    .append(")")
				    .toString();
			
			pstmt = con.prepareStatement(insertSql);
			if(whereClause != null)
			{
				pstmt.setString(1, whereClause);
			}
			else
			{
				// An explicit VARCHAR-typed NULL is bound when the optional where clause is
				// absent.
				pstmt.setNull(1,  Types.VARCHAR);
			}
			// Parameters 2 to 5 put the same timestamp and user on both the creation and
			// last-update columns.
			pstmt.setTimestamp(2, timeStamp);
			pstmt.setLong(3, userId);
			pstmt.setTimestamp(4, timeStamp);
			pstmt.setLong(5, userId);
			pstmt.setString(6, parentTableAlias);
			pstmt.setString(7, refTableAlias);
			pstmt.executeUpdate();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if(pstmt != null)
			{
				try
				{
					pstmt.close();
				}
				catch(Exception ignore)
				{
				}
			}
			
		}
	}
	
	/**
	 * Inserts one row per map entry. COLUMN_POSITION starts at 1 and rises by one in the order the
	 * names were listed. For example, three names get positions 1, 2 and 3.
	 */
	public void insertRefDisplayColumnDetails(HashMap<String, Long> map,long refColumnId,long userId) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		String insertSql = null;
		try
		{
			// The connection obtained here is closed in the finally block.
			con = amConn.getConnection();
			// One timestamp is shared by all display rows of this call. It is taken separately
			// from the one in insertRefColumns, so the two can differ slightly.
			Timestamp timeStamp = getTimeStamp();
			String displayColName = null;
			long displayMetaColumnId=0;
			Set keySet = map.keySet();
			Iterator ite = keySet.iterator();
			int colPosition = 1;
			while(ite.hasNext())
			{
				displayColName = (String)ite.next();
				// Each value must be non-null. getDisplayColumnsAndId stores null for a name with
				// no matching column, and unboxing that null here throws NullPointerException,
				// which stops the loop after the rows already inserted.
				displayMetaColumnId =  map.get(displayColName).longValue();
				insertSql = "INSERT INTO "+
								 "XA_REF_DISPLAY_COLUMNS("+
								 "REF_DISPLAY_COLUMN_ID, REF_COLUMN_ID,"+
								 "META_COLUMN_ID, "+
								 "COLUMN_NAME, "+
								 "COLUMN_POSITION, "+
								 "CREATION_DATE, "+
								 "CREATED_BY_AMUID, "+
								 "LAST_UPDATE_DATE, "+
								 "LAST_UPDATED_BY_AMUID "+
								 ") "+
								 "VALUES("+
								 "MASTER_SEQ.XA_REF_DISPLAY_COLUMNS_S.NEXTVAL,"+refColumnId+","+displayMetaColumnId+","+
								 "?,"+
								 colPosition+","+
								 "?,?,?,? "+
								 ")";
				pstmt = con.prepareStatement(insertSql);
				pstmt.setString(1, displayColName);
				pstmt.setTimestamp(2, timeStamp);
				pstmt.setLong(3, userId);
				pstmt.setTimestamp(4, timeStamp);
				pstmt.setLong(5, userId);
				pstmt.executeUpdate();
				pstmt.close();
				// Cleared after closing so the finally block does not close the same statement
				// again.
				pstmt = null;
				colPosition++;
				
			
			}
		}
		finally
		{
			if(pstmt != null)
			{
				try
				{
					pstmt.close();
				}
				catch(Exception ignore)
				{
					
				}
				
			}
			if(con != null)
			{
				try
				{
					con.close();
				}
				catch(Exception ignore)
				{
					
				}
				
			}
		}
	}
	
	
	/**
	 * Splits on commas without trimming, so "CODE,NAME" queries CODE and NAME, while "CODE, NAME"
	 * queries " NAME" with its leading space. split drops trailing empty pieces, so "A,B," gives
	 * two entries. The LinkedHashMap keeps the listed order, which insertRefDisplayColumnDetails
	 * uses for COLUMN_POSITION. A repeated name keeps its first position and yields one entry, and
	 * a name with no match maps to null.
	 */
	public HashMap<String, Long> getDisplayColumnsAndId(String displayColumns,long pfv, String tableName) throws Exception
	{
		String sql=null;
		String[] strArray = displayColumns.split(",");
		Long columnId = null;
		Object returnObj = null;
		String colName = null;
		HashMap<String, Long> map = new LinkedHashMap<String, Long>();
		for(int i=0;i<strArray.length ;i++)
		{
			colName  = strArray[i];
				sql = "SELECT META_COLUMN_ID FROM  AM_META_COLUMNS WHERE META_COLUMN_NAME = '"
						  + escapeSql(colName) + "' AND PRODUCT_FAMILY_VERSION_ID =" + pfv + " AND META_TABLE_NAME = '" + escapeSql(tableName) + "'";
				
				returnObj = executeSql(sql, "long");
				columnId = null;
				if (returnObj != null) {
					columnId = new Long(returnObj.toString());
				
				}
			map.put(colName, columnId);
		}
		
		return map;
	}
	
	
	
	/**
	 * Returns the REF_COLUMN_ID of the last row read for this meta column, or 0 when there is
	 * none; loadMetaData treats any positive value as already translated. The id is read with
	 * getInt, so it is held as an int. The connection is closed in the finally block.
	 */
	public int getRefColumnId(long metaColumnIdToTranslate) throws Exception
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int refColId = 0;
		try
		{
			con = amConn.getConnection();
			String sql = "SELECT REF_COLUMN_ID FROM XA_REF_COLUMNS WHERE META_COLUMN_ID = ?";
			ps = con.prepareStatement(sql);
			ps.setLong(1, metaColumnIdToTranslate);
			rs = ps.executeQuery();
			if(rs != null)
			{
				 while(rs.next())
				 {
					 refColId = rs.getInt(1);
				 }
			}
		}
		finally
		{
			if(ps != null)
			{
				try
				{
					ps.close();
				}
				catch(Exception  e)
				{
					e.printStackTrace();
				}
			
			}
			if(con != null)
			{
				try
				{
					con.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			
			}
		}
		return refColId;
	}
	
	/**
	 * Wall-clock time at millisecond precision, taken from System.currentTimeMillis.
	 */
	public Timestamp getTimeStamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// For example, it's becomes it''s, and null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

}
