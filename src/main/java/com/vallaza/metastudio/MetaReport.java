package com.vallaza.metastudio;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes report logs for copy/paste and XML import/export operations.
 */

public class MetaReport {

	public static final String COPY_PASTE = "MetaStudio_CopyPaste_";
	public static final String XML_EXPORT = "MetaStudio_XMLExport_";
	public static final String XML_IMPORT = "MetaStudio_XMLImport_";

	private static final String NAME_DATE_FORMAT = "MMddyy";
	private static final String NAME_DATE = new SimpleDateFormat(NAME_DATE_FORMAT).format(Calendar.getInstance().getTime());;
	private static final String NAME_EXT = ".log";

	private static AMLogging report;
	private static String logFileName;
	private static int skippedApplicationCount;
	private static int skippedTableCount;


	public static synchronized  AMLogging createExternalReport(String reportName){
		String lStrLogFileName = reportName + NAME_DATE + NAME_EXT; // name of file
		AMLogging lObjReport = null;
		if(AMLogManager.exists(lStrLogFileName)){						// reuse the existing logger for this file
			lObjReport = AMLogManager.getLogger(lStrLogFileName);
		}else{
			lObjReport = AMLogManager.createLogger(lStrLogFileName);
			lObjReport.addLogFileWriter(lStrLogFileName);
			lObjReport.addConsoleWriter();
			try{
				lObjReport.setLevel(5);
			}catch(Exception ex){
				System.err.println("error in setting log level");
			}
		}
		return lObjReport;
	}

	public  static void  createStaticReport(String reportName){
		report = createExternalReport( reportName);
		logFileName = report.getLoggerName();
		skippedApplicationCount =0;
		skippedTableCount =0;
	}

	public static void info(Object msg){
		report.info(msg);
	}

	public static void cloneApplication(Object name){
		report.info("Clone application: " + name);
		skippedApplicationCount ++ ;
	}

	public static void skippedApplication(Object name){
		report.info("Skipped application: " + name);
		skippedApplicationCount ++ ;
	}

	public static void skippedTable(Object name){
		report.info("Skipped table: " + name);
		skippedTableCount ++;
	}

	public static void shutdown(){
		AMLogManager.removeLogger(report.getLoggerName());
	}

	public static String getLogFileName(){
		return logFileName;
	}

	public static int getSkippedApplicationCount(){
		return skippedApplicationCount;
	}

	public static int getSkippedTableCount(){
		return skippedTableCount;
	}

	public static String getVersion()  throws Exception
    {
		return "5";

    }

}//end of class
