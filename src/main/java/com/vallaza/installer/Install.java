/*
 * Starts the installer from the command line and runs one whole install. main builds an Install
 * and calls run, which prints a banner and attaches a temporary log file. It then parses the
 * options and unpacks the payload. Next it reads manifest.xml into the shared Manifest singleton
 * and either lists the payload's components or shows the GUI or console front end. Last it deletes
 * the unpacked directory and saves or removes the properties file. The logger created in the
 * constructor is shared by name with JarSpecs and OptionParser, and the same Manifest instance is
 * passed to the parser and the front ends.
 */
package com.vallaza.installer;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMEnvVar;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.amplatform.util.AMRuntimeEnv;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.installer.XML.FileParser;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.ProdComponent;
import com.vallaza.installer.XMLObjects.ProgramBlk;
import com.vallaza.installer.XMLObjects.VariableDef;
import com.vallaza.installer.gui.InstallerConsole;
import com.vallaza.installer.gui.InstallerWnd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

public class Install {

	public static final String loggerName = "Installer";
	/**
	 * Created under loggerName; JarSpecs and OptionParser look up a logger by that same name
	 * rather than receiving this field.
	 */
	AMLogging log;

	public Install() {
		log = AMLogManager.createLogger(loggerName);
	}

	/**
	 * Exit code is 0 whenever run returns, including after help, bad options or a caught failure,
	 * and 1 only for a throwable that escapes run. Since run catches Exception inside its main
	 * block, these handlers mostly see failures from the objects built before that block, or
	 * Errors.
	 */
	static public void main(String argv[]) {
		try {
			Install main = new Install();
			main.run(argv);
			// explicitly shut down so no lingering threads keep the JVM alive
			System.exit(0);
		}
		catch (IOException e) {
			// I/O problems are reported on stderr without a stack trace
			System.err.println("" + e.getMessage());
			System.exit(1);
		}
		catch (Throwable e) {
			// anything else is reported on stderr together with its stack trace
			System.err.println("internal error: " + e.getMessage());
			e.printStackTrace();
			System.err.println("Use -s option to run installer in command line mode");
			System.exit(1);
		}
		return;
	}


	/**
	 * The log file is attached, at level 0, before OptionParser.Parse runs, so the parser's
	 * per-argument debug lines can reach the file before the user's chosen level is applied.
	 */
	public void run(String argv[]) throws IOException {
		String lstrVallazaBanner = "";
		String lstrFileLoc = null;
		String installLogFile = null;
		InstallerRelease instRel = InstallerRelease.getInstance();
		JarSpecs js = new JarSpecs();
		PropertiesManager pm = new PropertiesManager();
		// Any Exception from here on prints only its message. It also removes the unpacked payload
		// directory if unpacking had already produced one.
		try {
			lstrVallazaBanner = "Acmesoft Installer"
					+ " -- Version" + instRel.getRelease();

			// The build number is appended only when the jar manifest could be read; when the
			// classes are not loaded from a jar, the banner shows just the release.
			if (js.loadSpecs()) {
				lstrVallazaBanner += " Build(" + js.getBuildNumber()
				+ ")";
			}

			System.out.println(lstrVallazaBanner);
			System.out.println("Copyright 2005-2006, Acmesoft, Inc.  All " +
			"rights reserved.");

			try {
				String classPath = AMEnvVar.getenv("CLASSPATH");
				if (classPath != null && classPath.length() > 0){
					// reload the classpath from the CLASSPATH environment
					// variable
					AMRuntimeEnv.reloadClassPath();
				}
			} catch (Exception ex) {
				// not ready yet to output to log file ; catch and just ignore
			}

			// Path of the log file; it is printed to the user at the end of a successful run.
			installLogFile = AMIoHelper.makeTmpFileName("Log");
			log.addLogFileWriter(installLogFile);
			log.setLevel(0);

			InstallOptions installParameters;

			// A null result means help was shown, the payload was missing, or an option was bad.
			// The parser has already printed the reason, so run simply returns.
			if ((installParameters = OptionParser.Parse(argv)) == null) {
				return;
			}

			System.out.println("\n\nInitializing.  Please wait...");

			// Replaces the level 0 set above with the value from -d, which defaults to 0 when -d
			// is absent.
			log.setLevel(installParameters.getDebugLevel());

			if (installParameters.getConsoleLoggingFlag()) {
				log.addConsoleWriter();
			}

			WriteLogFileHeader();

			if (installParameters.getDisplayPackagesFlag()) {
				js.dumpPackages();
			}

			ProdPack zipMgr = new ProdPack(
					installParameters.getPayloadLocation(),
					installParameters.isWebPayload());

			// A null result skips the whole install block below, so run returns without printing
			// anything further.
			lstrFileLoc = zipMgr.UnpackPayload();

			if (lstrFileLoc != null) {
				Manifest pkgManifest = Manifest.getInstance();
				pkgManifest.setManifestDir(lstrFileLoc);
				// The manifest name is the payload location exactly as given on the command line,
				// local path or URL.
				pkgManifest.setManifestName(installParameters.getPayloadLocation());

				LogEnvData();
				LogEnvVariables();

				// add unpacked payload location to end of classpath
				AMRuntimeEnv.addToClassPath(lstrFileLoc);

				String manifestFile = lstrFileLoc + File.separator
				+ "manifest.xml";
				FileParser xmlParser = new FileParser(pkgManifest);
				File payloadFile = new File (manifestFile);
				xmlParser.parse(payloadFile);

				// An incomplete manifest ends the program with status 0 right after the message.
				if (!pkgManifest.isComplete()) {
					BadManifest();
					System.exit(0);
				}

				// List mode only: lines are numbered by manifest index plus one, and entries that
				// are hidden or are not ProdComponent are skipped. If entry 2 is hidden, the
				// output shows 1 and 3. The unpacked files are then deleted and the program exits
				// without installing.
				if (installParameters.getListPayloadComponentsFlag()) {
					System.out.println("Payload Components:");
					for(int i =0; i < pkgManifest.getInstallPackageCount(); i++)
					{
						ProgramBlk pgmBlk = pkgManifest.getInstallComponent(i);
						if ((pgmBlk.shouldDisplay() == true) &&
								(pgmBlk instanceof ProdComponent)) {
							ProdComponent comp = (ProdComponent)pgmBlk;
							System.out.println("" + (i+1) + ": " +
									comp.getName() + ": " +
									comp.getRelease() +  ": " +
									comp.getDescription());
						}
					}
					AMIoHelper.delDir(lstrFileLoc);
					System.exit(0);
				}

				// Saved variables are pushed into the manifest before the front end is built, so
				// the UI starts from the values of an earlier run.
				if (installParameters.usePropertiesFile()) {
					VariableDef[] vars = pm.getVariables();
					if (vars != null && vars.length > 0) {
						for (int i = 0; i < vars.length; ++i) {
							pkgManifest.updateVariable(vars[i]);
						}
					}
				}

				// The GUI is the default; -s selects the console front end.
				if (!installParameters.getPDisplayOnConsole())
				{
					InstallerWnd dlgWnd = new InstallerWnd(
							pkgManifest,
							installParameters);

					pkgManifest.positionWindow(dlgWnd);
					dlgWnd.show();
				}
				else {
					System.out.println("You are about to view display in " +
					"console mode");
					new InstallerConsole(pkgManifest, installParameters);
				}

				// The unpacked payload is removed once the front end returns. The variables saved
				// next are read back from the manifest, so they include any changes made during
				// the install.
				AMIoHelper.delDir(lstrFileLoc);

				if (installParameters.usePropertiesFile()) {
					ArrayList vars = pkgManifest.getVariables();

					// The manifest's raw list is copied into a typed array; an element that is not
					// a VariableDef would raise an exception caught by the outer handler.
					pm.saveVariables((VariableDef[])
							vars.toArray(new VariableDef[vars.size()]));

				}

				// Remove props file if we are asked
				if (installParameters.getDeletePropertiesFileFlag()) {
					// This runs whether or not -p was given, because the two flags are checked
					// independently.
					pm.deletePropertiesFile();
				}

				log.debug("That's all folks!");
				System.out.println("Installation Log File: " + installLogFile);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			if (lstrFileLoc != null) {
				try {
					AMIoHelper.delDir(lstrFileLoc);
				} catch (Exception ex) {}
			}
		}

		return;
	}

	/**
	 * Both parts come from the package's jar manifest attributes; a missing attribute appears as
	 * the text "null".
	 */
	public String       getJarVersion() {
	    Package        p = getClass().getPackage();

	    if (p != null)
	        return (p.getSpecificationVersion() + " (" +
	                p.getImplementationVersion() + ")");
	    else
	        return "(unkown)";
	}
	private void BadManifest() {
		System.out.println(
				"\nCorrupt Manifest file in payload.\n" +
				"Please contact Acmesoft Support\n\n");
		return;
	}


	/******************************************************************************
	 * Occasionally errors occur, in order to help out the poor soul who wind
	 * up diagnosing them later on this function will log to a log file the
	 * users' environment
	 *****************************************************************************/
	private void LogEnvData() {
		// Any exception stops the dump silently, so the log may hold only the first part of this
		// block.
		try {
			log.info("Operating System Details");
			log.info("Name:\t\t" + AMSysProperties.getOSName());
			log.info("ShortName:\t" + AMSysProperties.getOSShortName());
			log.info("Arch:\t\t" + AMSysProperties.getCPUInfo());
			log.info("Release:\t" + AMSysProperties.getOSVersion());
			log.info("Patch:  \t" + AMSysProperties.getOSPatchLevel() + "\n");
			log.info("Java Details");
			log.info("Vendor: \t" + AMSysProperties.getJVMVendor());
			log.info("Name:\t\t" + AMSysProperties.getJavaVMName());
			log.info("Release:\t" + AMSysProperties.getJavaVersion());
			log.info("JRE:\t\t" + AMSysProperties.getJREName());
			log.info("JRE Rel:\t" + AMSysProperties.getJREVersion());
			log.info("ClassPath:\t" + AMSysProperties.getClassPath() + "\n");
			log.info("Environment Settings");
			log.info("Lib Path:\t" + AMSysProperties.getLibPath());
			log.info("PWD:\t\t" + AMIoHelper.getCurrentDirectory() + "\n");
			log.info("User Data");
			log.info("Userid:  \t" + AMSysProperties.getUserName());
			log.info("Language:\t" + AMSysProperties.getUserLanguage());
			log.info("Country:\t" + AMSysProperties.getUserCountry());
			log.info("TimeZone:\t" + AMSysProperties.getUserTimeZone());
			log.info("Home Dir:\t" + AMSysProperties.getUserHome() + "\n") ;
			log.info("Host information");
			log.info("Hostname:\t" + AMRuntimeEnv.getHostName());
			log.info("Ip Addr: \t" + AMRuntimeEnv.getIpAddr());
			log.info("*************************************************************************");
		} catch (Exception ex ) {}
		return;
	}

	private void LogEnvVariables()
	{
		// One log line per variable; the keys come from a Properties hash table, so their order is
		// not defined.
		Properties envVars = AMEnvVar.getEnvVariables();
		Enumeration vars = envVars.keys();
		String varname;
		while (vars.hasMoreElements()) {
			varname =(String)vars.nextElement();
			if (envVars.getProperty(varname) != null) {
				log.info("Env-vars:\t" + varname + "=" + envVars.getProperty(varname));
			}
		}
	}

	/******************************************************************************
	 * Writes the banner and the install date to the log file
	 *****************************************************************************/
	private void WriteLogFileHeader() {
		// Writes a boxed header with the local date and time, formatted as month/day/year
		// hour:minute.
		String lstrBannerSep =
				"*************************************************************************";
		StringBuffer lsbDateLine = new StringBuffer("* Install Date: ");
		int month;

		try {

			Calendar now = Calendar.getInstance();

			log.info(lstrBannerSep);
			log.info("*");
			log.info("* Acmesoft Installer");
			log.info("* Copyright 1998-2006, Acmesoft, Inc.");
			log.info("*");

			// month is zero based.  so add one
			month = now.get(Calendar.MONTH)+1;
			// Fields are appended without zero padding, so 9:05 is logged as 9:5 and January is
			// written as 1.
			lsbDateLine.append(
					month);
			lsbDateLine.append("/");
			lsbDateLine.append(
					now.get(Calendar.DAY_OF_MONTH));
			lsbDateLine.append("/");
			lsbDateLine.append(
					now.get(Calendar.YEAR));
			lsbDateLine.append("  ");
			lsbDateLine.append(
					now.get(Calendar.HOUR_OF_DAY));
			lsbDateLine.append(":");
			lsbDateLine.append(
					now.get(Calendar.MINUTE));

			log.info(lsbDateLine.toString());
			log.info("*");
			log.info(lstrBannerSep);
		} catch ( Exception ex) {}
		return;
	}

	/**
	 * Returns a fixed constant string.
	 */
	public static String getVersion() throws Exception {
		return "16";
	}
} // end Install
