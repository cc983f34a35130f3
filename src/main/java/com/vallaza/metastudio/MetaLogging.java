/*
 * Writes the application's log to a console writer and to a dated file, behind static methods that
 * add a one-letter level tag to each message. The static initializer runs once, when the class is
 * first used. It reads MetaStudio.LAUNCH_TYPE to decide whether the file goes under the user's
 * home directory, so LAUNCH_TYPE must already be set by then. The overloads that take a class,
 * method or parameter build a prefix through getLogString and then call the plain tagged method.
 */
package com.vallaza.metastudio;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metastudio.util.MetaUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Used for all general logging: debug,info, error, fatal, etc.
 * 
 *
 */
public class MetaLogging {

	private static final String NAME_BASE = "EDM_";
	private static final String NAME_DATE_FORMAT = "MMddyy";
	/**
	 * Built once when the class loads, as two-digit month, day and year, so one file name covers
	 * every message from a run even if the run crosses midnight.
	 */
	private static final String NAME_DATE = new SimpleDateFormat(NAME_DATE_FORMAT).format(Calendar.getInstance().getTime());;
	private static final String NAME_EXT = ".log";
	/**
	 * Not final, because the initializer prefixes it with the home directory for any launch type
	 * other than DEV.
	 */
	public static String LOG_FILE_NAME = NAME_BASE + NAME_DATE + NAME_EXT;	
	private static AMLogging log;

	static {
		// A DEV launch keeps the bare name, so the file is created relative to the working
		// directory.
		if(!MetaStudio.LAUNCH_TYPE.equalsIgnoreCase("DEV")){
			LOG_FILE_NAME = System.getProperty("user.home") + File.separatorChar +MetaLogging.LOG_FILE_NAME; // log file name includes user home path
		}

		// The same string is the logger's name and its file path.
		log = AMLogManager.createLogger(LOG_FILE_NAME);
		log.addLogFileWriter(LOG_FILE_NAME);
		log.addConsoleWriter();

		try{
			// If setting the level fails, only a line on standard error is written, and logging
			// goes on at the logger's existing level.
			log.setLevel(5);

		}catch(Exception ex){
			System.err.println("error in setting log level");
		}
		// Goes straight to the logger, so this blank line gets no "[I] " tag.
		log.info("");															// add blank information
		info("Enterprsie Data Manager started: "+Calendar.getInstance().getTime());	// app is running
	}//end of block
	public static void shutdown()
	{
		// Logged before log.shutdown, because the file writer may no longer accept messages once
		// it has shut down.
		info("Enterprsie Data Manager stopped: "+Calendar.getInstance().getTime() ); 	// app is not running
		log.shutdown();
	}
	public static void debug(Object msg)
	{
		log.debug("[D] "+msg);
	}

	public static void debug(String className, String methodName, Object paramater, Object msg)
	{
		debug(getLogString(className, methodName, paramater, msg));
	}

	public static void debug(Class<?> klass, String methodName, Object paramater, Object msg)
	{
		debug(getLogString(klass, methodName, paramater, msg ));
	}
	public static void debug(Class<?> klass, String methodName, Object msg)
	{
		debug(getLogString(klass, methodName,  msg ));
	}

	public static void info(Object msg)
	{
		log.info("[I] "+msg);
	}

	public static void info(Class<?> klass, Object msg)
	{
		info(getLogString(klass, msg));
	}

	public static void warn(Object msg)
	{
		log.warn("[W] "+msg);
	}

	public static void warn(Class<?> klass, String methodName, Object msg)
	{
		warn(getLogString(klass, methodName, msg ));
	}

	public static void error(Object msg)
	{
		log.error("[E] "+msg);
	}

	public static void error(String className, String methodName, Object paramater, Object msg)
	{
		error(getLogString(className, methodName, paramater, msg ));
	}

	public static void error(String className, String methodName, Object paramater, Exception ex)
	{
		// Only ex.getMessage() is kept, so the stack trace is lost. For an exception with no
		// message, the text ends in "null".
		error(getLogString(className, methodName, paramater,"Failed with exception: " + ex.getMessage()));
	}

	public static void error(Class<?> klass, String methodName, Object paramater, Object msg)
	{
		// An Exception passed here as msg is appended through its toString, so its class name is
		// kept, unlike the String-based overload that takes an Exception.
		error(getLogString(klass, methodName, paramater, msg ));
	}

	public static void error(Class<?> klass, String methodName, Object msg)
	{
		error(getLogString(klass, methodName, msg ));
	}

	public static void error(Class<?> klass, Object msg)
	{
		error(getLogString(klass, msg ));
	}
	public static void fatal(Object msg){
		log.fatal("[F] "+msg);
	}

	private static String getLogString(String className, String methodName, Object paramater, Object msg)
	{
		// Example: ("MetaStudio", "decrypt", "x", "failed") gives "MetaStudio.decrypt(x) failed".
		// A null parameter prints as "null".
		return className+"."+methodName+"("+paramater+") "+msg;
	}

	private static String getLogString(Class<?> klass, String methodName, Object paramater, Object msg)
	{
		// The class part is whatever MetaUtil.getShortName returns for klass.
		return MetaUtil.getShortName(klass)+"."+methodName+"("+paramater+") "+msg;
	}

	private static String getLogString(Class<?> klass, String methodName, Object msg)
	{
		// Writes empty parentheses, to mark a method call logged without a parameter.
		return MetaUtil.getShortName(klass)+"."+methodName+"() "+msg;
	}

	private static String getLogString(Class<?> klass, Object msg)
	{
		return MetaUtil.getShortName(klass)+" "+msg;
	}

	public static String getVersion() throws Exception{
		return "10";
	}

}//end of class
