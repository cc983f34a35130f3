/*
 * Loads a text file into a table of the home repository database, one row per accepted line, as
 * (ID, VALUE) pairs with running IDs. loadDataSet derives and checks the table name and reads the
 * home platform into homePlatform, which every later step uses to choose SQL Server or Oracle
 * syntax. It then either creates and registers a new table (createAndProceed) or disables the key
 * and empties an existing one (deleteAndProceed) before populateData inserts the rows.
 * populateData commits the rows and then restores or builds the primary key. On failure it rolls
 * back, removes a new data set's registration and table, and rethrows. amConn, homePlatform and
 * the tablespace names are instance state carried between these steps, and the static
 * datasetUploaded flag records a finished load.
 */
package com.vallaza.metastudio.util.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DatabaseConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instance fields carry state from one step of a load to the next, so one instance serves one load
 * at a time.
 */
public class SecureLoadCustomDataSet  {

	/**
	 * Home repository connection, opened by loadDataSet and closed either in its catch block or in
	 * populateData's finally block; it is set to null after each close.
	 */
	private AMConnection amConn = null;
	/**
	 * Data type names that loadDataSet accepts, always compared case-insensitively, so "varchar2"
	 * matches VARCHAR2.
	 */
	public static String VARCHAR2 ="VARCHAR2"; 
	public static String DATE ="DATE"; 
	public static String NUMERIC= "NUMERIC"; 
	public static String INTEGER= "INTEGER";  
	public static String MULTI_BYTE ="MULTI BYTE";
	public static String BINARY_DATA ="BINARY DATA";
	/**
	 * Static, so it is shared by every instance; populateData sets it to true only after it
	 * finishes without an exception.
	 */
	private static boolean datasetUploaded=false;
	
	Connection tempCon=null;
	/**
	 * Driver class loaded by main; loadDataSet takes its connection from DatabaseConnection
	 * instead.
	 */
	static String driverClass = "oracle.jdbc.driver.OracleDriver";
	static String connectionURL="jdbc:oracle:thin:@203.0.113.86:1521:pl9205";
	/**
	 * Filled by createAndProceed from the repository attributes and read again by populateData
	 * when it builds the index and key, which happens only on the new-table path.
	 */
	String dataTableSpaceName=null;
    String indexTableSpaceName=null;
    /**
     * Reads the platform of repository 0, the home repository; loadDataSet needs at least one row
     * and uses the first.
     */
    public static final String GET_PLATFORM_NAME="SELECT PLATFORM_NAME FROM AM_PLATFORMS WHERE PLATFORM_ID IN (select PLATFORM_ID from AM_DATA_REPOSITORY where REP_ID=0)";
    /**
     * Any value other than MICROSOFT_SQL_SERVER (compared case-insensitively) selects the
     * Oracle-style SQL in every method.
     */
    private String homePlatform="ORACLE";
    
	/**
	 * Manual entry point: it loads the driver and then reloads an existing binary data set from a
	 * fixed local file, only printing any error.
	 */
	public static void main(String args[]) {		
		SecureLoadCustomDataSet ds = new SecureLoadCustomDataSet() ;
		
		try {
			Class.forName(driverClass).newInstance();
			ds.loadDataSet("myimage", "Emp No dataset", BINARY_DATA, 0, "",new File("D:/img_dataset.txt"),true);
			
		}catch(Exception e) {
			e.printStackTrace();		
		}
	}
	/**
	 * replace=true requires the table to exist and reloads it, while replace=false requires it to
	 * be absent and creates it. precision is used only for NUMERIC. dateFormat must be a pattern
	 * SimpleDateFormat accepts whatever the type, because populateData builds a formatter from it
	 * before it looks at the type.
	 */
	public void loadDataSet(String dataSetName,String description,String dataType,Integer precision,String dateFormat,File file,boolean replace)  throws Exception {
		amConn = DatabaseConnection.getAmHomeConn();
		Connection xConn = null;	
		PreparedStatement pstmt = null;
		String tableName = null;
		boolean tableCreated =false;
		try {
			xConn = amConn.getConnection();
			// Commits are manual, so the inserted rows can be rolled back together if any line
			// fails.
			xConn.setAutoCommit(false);
			
			tableName = getDataSetTableName(dataSetName);
			log(tableName);
			// The name is concatenated into SQL text rather than bound, so only letters, digits,
			// _, $ and # may pass. The check runs on the derived name, after spaces have become
			// underscores.
			if (!isPlainIdentifier(tableName)) {
				throw new Exception("Data Set name may only contain letters, digits, spaces and the characters _ $ #");
			}
			// The platform must be read before tableExists and createAndProceed, because both
			// branch on homePlatform.
			pstmt = xConn.prepareStatement(GET_PLATFORM_NAME);
			ResultSet rs =pstmt.executeQuery();
			if(rs.next()){
				homePlatform=rs.getString(1);
				
			}else{
				throw new Exception("Not able to get Home Platform Name");
			}
			if(pstmt !=null){pstmt.close();pstmt=null;}
			boolean tableExists=tableExists(tableName,xConn);
			if(!replace){
				if (tableExists) {
					throw new Exception("Data Set  already exists, Please select replace to proceed.");
				}
				// createAndProceed catches its own exceptions and returns false on any failure.
				// populateData still runs and uses the flag to decide whether to drop the table if
				// it fails.
				tableCreated=createAndProceed(tableName, xConn, dataType, precision);
			}else{
				if(!tableExists) {
					throw new Exception("Data Set  doesnt  exists, Please select New to proceed.");
				}
				// Failures come back as a RuntimeException and reach the catch below.
				deleteAndProceed(tableName,xConn);
			}
			populateData(tableName,file,dateFormat,xConn,dataType,tableExists,replace,tableCreated);
		}catch(Exception e) {
			// If populateData has already closed the connection in its finally block, amConn is
			// null here and it is not closed twice.
			if(amConn != null) {
				amConn.closeConnection();
				amConn = null;
			}
			throw e;
		}
	}
	
	/**
	 * Registers the table in XS_STATIC_DATASETS_DEFN, loads both tablespace names, maps the data
	 * type to a column type for the home platform and creates the ID/VALUE table. The outer catch
	 * prints and swallows every exception, so the result is true only if CREATE TABLE ran.
	 */
	private boolean createAndProceed(String tableName,Connection xConn,String dataType, Integer precision)
	{

		// Written into the SQL text as DATA_SET_ID; only the table name is bound.
		String maskOptionId = "-1";
	    String createDataType=null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    boolean tableCreated =false;
	    try {
			String sql = "INSERT INTO XS_STATIC_DATASETS_DEFN (DATA_SET_ID, DATA_SET_TABLE_NAME) "
						+" VALUES ("
						+ maskOptionId
						+ " ,?)";

				pstmt = xConn.prepareStatement(sql);
				pstmt.setString(1, tableName);
				pstmt.execute();
				if(pstmt !=null){pstmt.close();pstmt=null;}
				         // Reads both tablespace attributes of repository 0; each row is told
				         // apart by ATTR_NAME, and its value is taken from the first column.
				         sql="select ATTR_VALUE, ATTR_NAME from " +
								"AM_DATA_REP_ATTR_VALUES a , AM_DATA_REP_ATTR B where A.ATTR_ID = B.ATTR_ID" +
								" AND  ATTR_NAME in ('DATA_TABLESPACE', 'INDEX_TABLESPACE')" +
								" AND REP_ID=0";

				   try {
				        pstmt = xConn.prepareStatement(sql);
				        rs = pstmt.executeQuery();
				       while(rs.next()){
				    	   // Any other name is taken as the data tablespace, which the IN filter
				    	   // limits to DATA_TABLESPACE.
				    	   if(rs.getString("ATTR_NAME").equals("INDEX_TABLESPACE")){
				    		   indexTableSpaceName=rs.getString(1);
				    	   }else{
				    		   dataTableSpaceName=rs.getString(1);
				    	   }
				    	}
				        rs.close();
				        
					}catch(Exception sqle){
				sqle.printStackTrace();
				}finally{
					if(pstmt !=null){pstmt.close();pstmt=null;}
					// Thrown from finally, this replaces any exception from the query. The outer
					// catch then swallows it, so the method returns false.
					if(indexTableSpaceName==null || dataTableSpaceName==null){
						throw new Exception("Not able to get Data or Index TableSpace name for Home from AM_DATA_REP_ATTR_VALUES");
					}
				}
			
				
			    // Map the data set type to the column type of the home platform
			    if (homePlatform.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) { 
						if (VARCHAR2.equalsIgnoreCase(dataType)) {
						createDataType = "VARCHAR(8000)";

				    } else if (DATE.equalsIgnoreCase(dataType)) {
						createDataType = "DATETIME";

				    } else if (MULTI_BYTE.equalsIgnoreCase(dataType)) {
						createDataType = "NVARCHAR (4000)";

				    } else if (NUMERIC.equalsIgnoreCase(dataType)) {
						// Example: precision 2 gives NUMERIC(10,2), ten digits in all with two
						// after the point.
						createDataType = dataType.toUpperCase() + "(10," + precision + ")";

				    } else if (INTEGER.equalsIgnoreCase(dataType)) {
						createDataType = "INT";

				    } else if (BINARY_DATA.equalsIgnoreCase(dataType)) {
					    createDataType = "IMAGE";

				    }else{
				    	throw new Exception("Data Type Supplied is not matching with the Existing Data Types");
				    }

			    }else {
					if (VARCHAR2.equalsIgnoreCase(dataType)) {

						// The Oracle mapping keeps the type name where it fits: VARCHAR2 becomes
						// VARCHAR2(4000 BYTE), while DATE and INTEGER stay as they are.
						createDataType = dataType.toUpperCase() + "(4000 BYTE)";

					} else if (DATE.equalsIgnoreCase(dataType)) {
						createDataType = dataType.toUpperCase();

					} else if (MULTI_BYTE.equalsIgnoreCase(dataType)) {
						createDataType = "NVARCHAR2 (2000)";

					} else if (NUMERIC.equalsIgnoreCase(dataType)) {
						createDataType = dataType.toUpperCase() + "(10," + precision + ")";

					} else if (INTEGER.equalsIgnoreCase(dataType)) {
						createDataType = dataType.toUpperCase();

					} else if (BINARY_DATA.equalsIgnoreCase(dataType)) {
						createDataType = "BLOB";
				    }else{
				    	throw new Exception("Data Type Supplied is not matching with the Existing Data Types");
				    }

	             }
					
					// The ID column gets no key here; populateData adds the unique index and
					// primary key once the rows are in. On SQL Server the data tablespace name is
					// used as the filegroup after ON.
					sql = "CREATE TABLE ";
					if(homePlatform.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
						sql += tableName
					      + "("
					      + "\t  ID          NUMERIC(10)   NOT NULL,"
					      + "\t  VALUE       "
					      + createDataType
					      + ")"
					      + " ON "
					      +dataTableSpaceName
					      +" ";
					}else{
						sql += tableName
						      + "("
						      + "\t  ID          NUMBER(10)               NOT NULL,"
						      + "\t  VALUE       "
						      + createDataType
						      + ")"
						      + "TABLESPACE "
						      +dataTableSpaceName
						      +" "
						      + "PCTUSED    40 "
						      + "PCTFREE    10 "
						      + "INITRANS   1 "
						      + "MAXTRANS   255 "
						      + "STORAGE    ("
						      + "           INITIAL          1M"
						      + "           NEXT             1M"
						      + "           MINEXTENTS       1"
						      + "           MAXEXTENTS       2147483645"
						      + "           PCTINCREASE      0"
						      + "           FREELISTS        1"
						      + "           FREELIST GROUPS  1"
						      + "           BUFFER_POOL      DEFAULT"
						      + "           ) "
						      + "LOGGING "
						      + "NOCACHE "
						      + "NOPARALLEL";
						}
			
					log(sql);
					Statement stmt=xConn.createStatement();
					stmt.execute(sql);
					if(stmt !=null){stmt.close();stmt=null;}
					// Set only after CREATE TABLE returns, so any earlier failure leaves it false.
					tableCreated = true;
					if(pstmt !=null){pstmt.close();pstmt=null;}
					if(pstmt !=null){pstmt.close();pstmt=null;}
		
			}catch(Exception e) {
				e.printStackTrace();
			}
	         return tableCreated;
	}
	
	/**
	 * Prepares a reload: it disables constraint PK_<table> and deletes every row, and nothing is
	 * committed here. Because the DELETE joins the transaction of the new inserts, a rollback in
	 * populateData brings the old rows back.
	 */
	private void deleteAndProceed(String tableName,Connection xConn) {
		try {
			String indexDisableSQL = "ALTER TABLE "+tableName+" DISABLE  CONSTRAINT PK_"+tableName;
			MetaLogging.info(indexDisableSQL);	
			PreparedStatement pstmt = xConn.prepareStatement(indexDisableSQL);
			pstmt.execute();
			pstmt.close();
			MetaLogging.info("Found Table : "+tableName);
			String sql="";
			sql = "DELETE FROM "+tableName;
			pstmt = xConn.prepareStatement(sql);
			pstmt.execute();
			if(pstmt !=null){pstmt.close();pstmt=null;}
		}catch(Exception e) {
			
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/* Reads the data file as UTF-8 */
	private void populateData(String tableName,File file,String dateFormat,Connection xConn,String dataType,boolean tableExists,boolean replace,boolean tableCreated)  throws Exception{
      	String sql =""; 
      	PreparedStatement pstmt=null;
      	BufferedReader in = null;
		
      	try {
      	  InputStream fis  = new FileInputStream(file); 
      	  Reader rd = new InputStreamReader(fis, "UTF-8");
      	  in = new BufferedReader(rd);
      	  
            // i is both the row ID and the count of accepted lines; skipped blank lines take no
            // ID, so IDs stay consecutive from 1.
            int i = 1;
            int lineCnt = 0;
            // countLines reads the whole file once beforehand; the loop stops once i passes this
            // count.
            lineCnt = countLines(file);
            MetaLogging.info("Line counts : "+lineCnt);
            sql = "INSERT INTO " + tableName
                  + " (ID, VALUE) VALUES (?, ?)";
            pstmt = xConn.prepareStatement(sql);
            // Built for every type but used only by the DATE branch.
            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            Collator collator = Collator.getInstance();
            int comparison = collator.compare(BINARY_DATA,dataType);
            System.out.println(" ---- "+comparison);
            while (true) {
                  String line = in.readLine();
                  if (line == null) {
                    break;
                  } else if (line.trim().equals("") && !VARCHAR2.equalsIgnoreCase(dataType)) {
                    // blank lines are skipped except for VARCHAR2 data sets
                    continue;
                  }  else if (i>lineCnt) {
                   break;
                  }
                      if (VARCHAR2.equalsIgnoreCase(dataType)) {
                            pstmt.setInt(1, i);
                            // VARCHAR2 stores the line untrimmed, whereas MULTI_BYTE below trims
                            // it.
                            pstmt.setString(2, line);
                            pstmt.execute();
                      } else if (DATE.equalsIgnoreCase(dataType)) {
                            
                            try {
                               // Only a ParseException from these steps is turned into the
                               // data-format message. The value is stored as a java.sql.Date built
                               // from the parsed milliseconds.
                               ValidateDateUtil.validateDate(line, dateFormat);
                               Date dt = df.parse(line.trim());    
                               log("Date given: " + getStringDate(dt, dateFormat));
                               pstmt.setInt(1, i);
                               pstmt.setDate(2, new java.sql.Date(dt.getTime()));
                               pstmt.execute();

                           } catch (ParseException e) {
                               e.printStackTrace();
                               throw new Exception("There is some problem with the data which is inside the file. Data is not matching with the date format given");
                               

                            }

                      }
                      else if (MULTI_BYTE.equalsIgnoreCase(dataType)) {
                            pstmt.setInt(1, i);
                            pstmt.setString(2, line.trim());
                            pstmt.execute();
                      }
                      else if (NUMERIC.equalsIgnoreCase(dataType)) {
                    	  Double num = null;
                    	  try {
                      		if(line.length()>0) {
                      		// The catch below prints a NumberFormatException from this parse and
                      		// rethrows it unchanged.
                      		num = new Double(line.trim());
        						pstmt.setInt(1, i);
        						pstmt.setDouble(2, num);
                      		}
        					pstmt.execute();
        				} 
              			  catch(Exception e) {
        					e.printStackTrace();
        					throw e;
        				}
                      } else if (INTEGER.equalsIgnoreCase(dataType)) {
                    	Integer num = null;  
                    	try {	
    						// Any parse failure, including values outside the int range such as
    						// 3000000000, becomes the non-numeric message; the value is then bound
    						// as a long.
    						num = new Integer(line.trim());
        				} catch (Exception e) {
        					throw new Exception("Data inside the file contains non numeric values");
        				}
                          
                          pstmt.setInt(1, i);
                          pstmt.setLong(2, num.longValue());
                          pstmt.execute();
                          
                      }else if(BINARY_DATA.equalsIgnoreCase(dataType)){
                    	  // each line names a binary file next to the data file
                    	  MetaLogging.info("Inserting binary Data Set .. "+line);
                    	  File imageFile =null;
                    	  FileInputStream imageFIS =null;
                    	  try{
                    	  // The line is used untrimmed as a name relative to the data file's
                    	  // directory; for example dir/list.txt and the line a.png give dir/a.png.
                    	  imageFile =new File(file.getParent(),line);
                    	  MetaLogging.info("Img Path : "+imageFile.getParent());
                    	  if(!imageFile.exists()){
                    		  throw new Exception("Binary file not found : "+imageFile.getName());
                    	  }
                    	  if(imageFile.exists()){
                    		  MetaLogging.info("binary file exists .. ");
                    		  imageFIS =new FileInputStream(imageFile);
                    		  pstmt.setInt(1, i);
                              // The driver reads the stream during execute, so the stream is
                              // closed only after execute returns.
                              pstmt.setBinaryStream(2, imageFIS, (int)imageFile.length());
                              pstmt.execute();
                    	  }
                          
                    	  if(imageFIS !=null){imageFIS.close();}
                          MetaLogging.info("Inserted binary Data Set .. ");
                    	  }catch(Exception e){
                    	  e.printStackTrace();
                    	  throw e;
                    	  }finally{
                    		  try{
                    			  if(imageFIS !=null){imageFIS.close();imageFIS=null;}
                    			  }catch(RuntimeException e)
                    			  {
                    				  e.printStackTrace();
                    			  }
                    	  }
                              
                          }

                    i++;
            }     
            
            if(pstmt !=null){pstmt.close();pstmt=null;}
            // Rows are committed before the key step. A later failure therefore leaves them in
            // place on the reload path, while on the new-table path the catch drops the table.
            xConn.commit();

            

			String indexEnableSQL="";
			if(tableExists){
				
				// Re-enables the constraint that deleteAndProceed disabled.
				indexEnableSQL ="ALTER TABLE "+tableName+" ENABLE CONSTRAINT PK_"+tableName;
				pstmt = xConn.prepareStatement(indexEnableSQL);
				pstmt.execute();
			} else {
				// A new table gets unique index PK_U_<table> and then primary key PK_<table>; for
				// XS_STATIC_MYIMAGE these are PK_U_XS_STATIC_MYIMAGE and PK_XS_STATIC_MYIMAGE.
				// Later reloads rely on the PK_ name in deleteAndProceed and in the enable step
				// above.
				if (homePlatform.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
					sql = "CREATE UNIQUE INDEX PK_U_"+ tableName+ " ON "+tableName
							
							+" "
							+"(ID) "
							
							+" ON "
							+indexTableSpaceName+" ";

				}else {
				sql = "CREATE UNIQUE INDEX PK_U_"
						+ tableName
						+ " ON "
						+tableName
						+" "
						+"(ID) "
						+"LOGGING "
						+"TABLESPACE "
						+indexTableSpaceName
						+" "
						+"PCTFREE 10 "
						+"INITRANS 2 "
						+"MAXTRANS 255 "
						+"STORAGE ("
						+" INITIAL 1M"
						+" NEXT 1M"
						+"  MINEXTENTS 1"
						+" MAXEXTENTS 2147483645"
						+" PCTINCREASE 0"
						+"  FREELISTS 1"
						+" FREELIST GROUPS 1"
						+" BUFFER_POOL DEFAULT"
						+" ) "
						+"NOPARALLEL" ;
				
				}
				log(sql);
				pstmt  =xConn.prepareStatement(sql);
				pstmt.execute();
				
				if (homePlatform.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
					sql = "ALTER TABLE " + tableName+ " ADD CONSTRAINT\tPK_" + tableName 
									+" PRIMARY KEY (ID) ON " + indexTableSpaceName;
				}
				else{
					sql =  "ALTER TABLE " + tableName+ " ADD ("+  
										"CONSTRAINT\t  PK_"+ tableName+" PRIMARY KEY (ID) "+ "USING INDEX " +
										"TABLESPACE " + indexTableSpaceName + " " +
										"PCTFREE 10 " + "INITRANS 2 " + "MAXTRANS 255 "  +
										"STORAGE (" +" INITIAL 1M"+"  NEXT 1M"+" MINEXTENTS 1"+" MAXEXTENTS 2147483645"+	   "\t  PCTINCREASE 0"+" FREELISTS 1"+ 	" FREELIST GROUPS 1 " +"))";
				}
									 
				
				log(sql);
				pstmt  =xConn.prepareStatement(sql);
				pstmt.execute();
				if(pstmt !=null){pstmt.close();pstmt=null;}

				xConn.commit();
				MetaLogging.info("Created Indexes/Constraints ");
			}

      }catch(Exception e) {
    	  e.printStackTrace();
    	  try {
    		  
    		  // The rollback discards uncommitted work first; the cleanup below applies only to
    		  // new data sets.
    		  xConn.rollback();
    		  if(!replace) {
	   			if(xConn !=null) {
	   				// A false tableCreated means createAndProceed failed somewhere, possibly after
	   				// its registry insert, so only that row is deleted.
	   				if(tableCreated) {
	   					sql = "DROP TABLE "+tableName;
	    				log(sql);
	    				pstmt = xConn.prepareStatement(sql);
	    				pstmt.execute();
	    				sql = "DELETE FROM XS_STATIC_DATASETS_DEFN WHERE DATA_SET_TABLE_NAME=?";
	    				log(sql);
	    				pstmt = xConn.prepareStatement(sql);
	    				pstmt.setString(1, tableName);
	    				pstmt.execute();
	    				} else {
	    					sql = "DELETE FROM XS_STATIC_DATASETS_DEFN WHERE DATA_SET_TABLE_NAME=?";
	    					pstmt = xConn.prepareStatement(sql);
	    					pstmt.setString(1, tableName);
	    					pstmt.execute();
	    				}
	    				if(pstmt !=null){pstmt.close();pstmt=null;}
	    		}
    		  }
    		  // Rethrows the original exception; the inner catch prints whatever reaches it,
    		  // including a cleanup failure, and passes it on.
    		  throw e;
    	  } catch(Exception conClose) {
    		  conClose.printStackTrace();
    		  throw conClose;
    	  }
      } finally {
    	  // Runs on success and failure alike, and nulls amConn so that loadDataSet's catch does
    	  // not close it again.
    	  if(amConn != null) {
    		  amConn.closeConnection();
    		  amConn = null;
    	  }
    	  if(in != null) {
    		  in.close();
    	  }
      }
      // Reached only without an exception, since every path through the catch throws.
      datasetUploaded = true;
      
}
	/**
	 * Keeps at most the first 15 characters, upper-cases them, turns spaces into underscores and
	 * adds the prefix. For example, "Emp No dataset list" keeps "Emp No dataset " and gives
	 * XS_STATIC_EMP_NO_DATASET_, at most 25 characters. dataSetName must not be null, because the
	 * else branch calls toUpperCase on it.
	 */
	public static String getDataSetTableName(String dataSetName) {
		String tableName = "";
	    
	    if(dataSetName!=null && dataSetName.length()>15) {
			
			tableName = "XS_STATIC_"+dataSetName.substring(0, 15).toUpperCase().replaceAll(" ", "_");			
		} else {
			tableName = "XS_STATIC_"+dataSetName.toUpperCase().replaceAll(" ", "_");			
		}			
		if (tableName.lastIndexOf("_") > 0) {
			tableName = tableName.substring(0, tableName.length());
		}		
	return tableName;
	}
	
	
	/**
	 * Doubles single quotes, so O'Neil becomes O''Neil, the form a quote takes inside an SQL
	 * string literal.
	 */
	String processData(String data) {
		return data.replaceAll("'", "''");
	}
	
	/**
	 * Null or empty gives false. Character.isLetter and isLetterOrDigit also accept non-ASCII
	 * letters and digits. Names from getDataSetTableName always start with X, so they pass the
	 * first-character test.
	 */
	private static boolean isPlainIdentifier(String name) {
		if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0))) {
			return false;
		}
		for (int k = 0; k < name.length(); k++) {
			char c = name.charAt(k);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a new formatter on each call; it is used only to log the parsed date.
	 */
	private static String getStringDate(Date date,String dateFormat) {
       	SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		return df.format(date);
	}
	
	public void log(String pMessage) {
		MetaLogging.debug(pMessage);
	}
	

	public static boolean isDatasetUploaded() {
		return datasetUploaded;
	}


	public static void setDatasetUploaded(boolean datasetUploaded) {
		SecureLoadCustomDataSet.datasetUploaded = datasetUploaded;
	}
	
	/**
	 * The SQL Server path matches sys.tables by name. The Oracle path matches ALL_OBJECTS by name
	 * and by the connection's user name upper-cased, so an object of any type with that name
	 * counts. Errors are printed and reported as false, which on the reload path leads to the
	 * does-not-exist message.
	 */
	private boolean tableExists(String tableName,Connection xConn) {
		try {
			String checkTblSQL = "";
			PreparedStatement pstmt = null;
			if(homePlatform.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
				checkTblSQL = "SELECT name FROM sys.tables WHERE name=?";
				pstmt = xConn.prepareStatement(checkTblSQL);
				pstmt.setString(1, tableName);
			}else{
				checkTblSQL = "SELECT object_name FROM ALL_OBJECTS WHERE OBJECT_NAME=? AND OWNER=?";
				pstmt = xConn.prepareStatement(checkTblSQL);
				pstmt.setString(1, tableName);
				pstmt.setString(2, xConn.getMetaData().getUserName().toUpperCase());
			}
			
			ResultSet rs = pstmt.executeQuery();
			if (countResults(rs) <1) {

				return false;
			} else {
				MetaLogging.info("Table exists .. .");
				return true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
		/**
		 * Counts every row and logs each first column; after an error it returns the count reached
		 * so far.
		 */
		private int countResults(ResultSet rs) {
		
		Integer count = 0;
		
		try {
			while (rs.next()) {
				count++;
				MetaLogging.info("Counting : "+count+" name : "+rs.getString(1));			
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return count;	
	}	

	/**
	 * Counts lines as readLine splits them at \n, \r or \r\n, so a final line without a line break
	 * still counts and an empty file gives 0. After a read error it prints the error and returns
	 * the count so far.
	 */
	private int countLines(File _file) throws IOException {
	
	  InputStream fis  = new FileInputStream(_file); 
	  Reader rd = new InputStreamReader(fis, "UTF-8");
	  BufferedReader in = new BufferedReader(rd);
		
	  int numLines=0; 
	  try {
		 String line;
			// Reads from the file and increments the number of lines
			do {
				line = in.readLine();
			if (line != null) {
			numLines++;	
		}		
	} while (line != null);
	  
	   in.close();
		return numLines;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return numLines;
  
	}

}
