/*
 * Turns the command-line arguments into an InstallOptions in one left-to-right pass. Parse returns
 * null after printing help, a missing-payload notice or an error with usage, and Install.run stops
 * when it gets null. The option constants are also used by InstallOptions to name the option in
 * its errors.
 */
package com.vallaza.installer;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.exceptions.ParamException;

public class OptionParser {


	public static final String analyzeOnlyOption = "-a";
	public static final String consoleLoggingOption = "-c";
	public static final String DebugOption = "-d";
	public static final String ConsoleOption = "-s";
	public static final String PayloadLocalOption = "-f";
	public static final String ListPayloadCmpsOption = "-l";
	public static final String PropertiesFileOption = "-p";
	public static final String DisplayPackagesOption = "-q";
	public static final String PayloadWebOption = "-w";
	public static final String DelPropFileOption = "-x";
	public static final String HelpOption = "-h";

	public static InstallOptions
	Parse(String args[])
	{
		AMLogging log = AMLogManager.getLogger(Install.loggerName);
		InstallOptions options;

		options = new InstallOptions();

		try {
			for(int i = 0; i < args.length; i++)
			{
				String arg = args[i];
				log.debug("Arg " + (i+1) + ": " + arg);
				// -d is matched as a prefix so its value is attached, as in "-d3", which passes
				// "3". Any argument beginning with -d lands here, including ones that merely start
				// with those characters.
				if (arg.startsWith(DebugOption)) {
					options.setDebugLevel(arg.substring(DebugOption.length()));
				} else if (arg.equals(analyzeOnlyOption)) {
					options.setAnalyzeMode(true);
				}
				else if (arg.equals(PropertiesFileOption)) {
					options.setPropertiesFile(true);
				}
				else if (arg.equals(ListPayloadCmpsOption)) {
					options.setListPayloadComponentsFlag(true);
				}
				else if (arg.equals(DisplayPackagesOption)) {
					options.setDisplayPackagesFlag(true);
				}
				else if (arg.equals(DelPropFileOption)) {
					options.setDeletePropertiesFileFlag(true);
				}
				else if (arg.equals(consoleLoggingOption)) {
					options.setConsoleLoggingFlag(true);
				}
				else if (arg.equals(ConsoleOption)) {
					options.setPDisplayOnConsole(true);
				}
				else if (arg.equals(PayloadLocalOption) ||
						arg.equals(PayloadWebOption)) {
					// -f and -w consume the next argument as the location. If either is the last
					// argument, the error below is raised instead of reading past the end.
					if (++i != args.length) {
						options.setPayloadLocation(
								args[i],
								(arg.equals(PayloadWebOption)) ? true : false);
					}
					else {
						throw (new ParamException(
								arg,
								"Installation payload specification",
								null,
								false,
								"Required payload location associated with " +
								arg + " not specified"));
					}
				}
				else if (arg.equals(HelpOption)) {
					// Help returns at once: later arguments are never examined and the
					// required-payload check is skipped.
					printUsage();
					return null;
				}
				else {
					// Anything that matches no option, including bare values not preceded by -f or
					// -w, is rejected here.
					throw (new ParamException(
							arg,
							null,
							null,
							false,
							"Unknown option"));
				}

			}

			// make sure required options were supplied
			if (!options.isComplete()) {
				printMissingParm();
				return(null);
			}

		} catch (ParamException pe) {
			// isBadValue separates a bad value for a known option, raised by the InstallOptions
			// setters, from an unknown option or a missing payload value, which are built here
			// with that flag false.
			System.out.println("\nError: " + pe.getMessage());
			if (pe.isBadValue()) {
				System.out.println("Invalid value specified for " + pe.getParamPurpose());
				System.out.println(" Option: " + pe.getParameter());
				System.out.println(" Value:  " + pe.getSuppliedValue());
			} else {
				System.out.println("The " + pe.getParameter() + " is unknown.");
			}
			printUsage();
			return (null);
		}

		return options;
	}

	/**
	 * Prints the option summary to standard output; it is shown for -h and after every parse
	 * error.
	 */
	public static void printUsage() {

		System.out.println("\n" +
				"  java -jar install.jar [-dx] [-s] [-a] [-c] [-l] [-h] [-p] [-x]\n" +
				"\t\t\t[-f | -w] PayloadLocation");
		System.out.println("\n  Where:");
		System.out.println("\td\t- Sets the debug level where x is 0-5");
		System.out.println("\ts\t- Runs the installation in the command line mode");
		System.out.println("\ta\t- Puts the installer in analyze mode. Checks\n" +
				"\t\t  environment, without installing");
		System.out.println("\tc\t- Log to console as well as log file");
		System.out.println("\th\t- Causes this help to print");
		System.out.println("\tl\t- When specified, the installer lists the \n" +
				"\t\t  components in the payload");
		System.out.println("\tp\t- When specified the installer reads/write\n" +
				"\t\t  variables to a file for reuse in subsequent runs");
		System.out.println("\tx\t- When specified the installer will delete\n" +
				"\t\t  variable file created using the -p option upon\n" +
				"\t\t  completion of the installation.");

		System.out.println("\tf\t- Used to specify the location of a payload\n" +
				"\t\t  (i.e Package to install)");
		System.out.println("\tw\t- Used to specify a URL where the payload can be found");
		return;
	}

	/**
	 * Used when all arguments parsed but no payload location was given.
	 */
	public static void printMissingParm() {

		System.out.println("Required Payload Location parameter missing.");
		printUsage();

		return;
	}
}
