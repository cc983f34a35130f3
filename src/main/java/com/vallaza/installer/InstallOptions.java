/*
 * Holds the settings parsed from the command line: OptionParser.Parse fills an instance through
 * the setters and Install.run reads it through the getters. The payload location is the only
 * required value, and isComplete checks that it is set. The two validating setters throw
 * ParamException, which Parse turns into an error message and a null result.
 */
package com.vallaza.installer;

import com.vallaza.installer.exceptions.ParamException;

import java.io.File;

public class InstallOptions {

	private boolean bAnalyzeMode  = false;
	private boolean bDisplayPackages  = false;
	private boolean bDisplayPayloadComponents  = false;
	private boolean bDeletePropertiesFile  = false;
	private boolean bUsePropertiesFile= false;
	private boolean bLogToConsole = false;
	private boolean bWebPayload = false;
	/**
	 * Accepted range is 0 to 5; 0 is used when -d is not given.
	 */
	private int debugLevel = 0;
	private String payloadLocation;
	/**
	 * When true, Install.run uses InstallerConsole instead of the GUI window.
	 */
	private boolean pDisplayOnConsole = false;

	private static final String DebugOptionPurpose =
		"Debugging Level";
	private static final String PayloadOptionsPurpose =
		"Payload/Package specification";

	public void setDebugLevel(String strLevel)
	throws ParamException
	{
		try {
			// With "-d7" the field is first set to 7, and then the range check throws "Value out
			// of range". With "-d" or "-dx" parsing fails and "Integer expected" is thrown
			// instead.
			debugLevel = Integer.parseInt(strLevel);
			if (debugLevel < 0 || debugLevel > 5) {
				throw (new ParamException(OptionParser.DebugOption,
						DebugOptionPurpose,
						strLevel,
						true,
						"Value out of range"));
			}
		}
		catch (java.lang.NumberFormatException nbe) {
			throw (new ParamException(OptionParser.DebugOption,
					DebugOptionPurpose,
					strLevel,
					true,
					"Integer expected"));
		}
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public void setAnalyzeMode(boolean bOption) {
		bAnalyzeMode = bOption;
	}

	public boolean getAnalyzeMode() {
		return bAnalyzeMode;
	}

	public void setPropertiesFile(boolean bOption) {
		bUsePropertiesFile = bOption;
	}

	public void setDeletePropertiesFileFlag(boolean bOption) {
		bDeletePropertiesFile = bOption;
	}

	public boolean getDeletePropertiesFileFlag() {
		return bDeletePropertiesFile;
	}

	public void setListPayloadComponentsFlag(boolean bOption) {
		bDisplayPayloadComponents = bOption;
	}

	public boolean getListPayloadComponentsFlag() {
		return bDisplayPayloadComponents;
	}

	public void setDisplayPackagesFlag(boolean bOption) {
		bDisplayPackages = bOption;
	}

	public boolean getDisplayPackagesFlag() {
		return bDisplayPackages;
	}

	public void setPayloadLocation(String location, boolean bURL)
		throws ParamException
	{
		// A second -f or -w is rejected even if it names the same location. The option reported in
		// the error is the one from this second call.
		if (payloadLocation != null) {
			throw new ParamException(
					(bURL ? OptionParser.PayloadWebOption :
						OptionParser.PayloadLocalOption),
					PayloadOptionsPurpose,
					location,
					true,
					"Conflicting or multiple locations specified for " +
					"payload.\nA payload was " +
					"already specified.\nPrior specification: " +
					payloadLocation);
		}

		// The location and its kind are stored before validation, so a failed file check still
		// leaves them set. Parse aborts on the exception anyway.
		payloadLocation = location;
		bWebPayload = bURL;

		// Validate local file name
		if (!bURL) {
			// Local payloads must name an existing regular file, so a directory is rejected; web
			// locations are not checked here.
			File file = new File(payloadLocation);
			if (!file.isFile()) {
				throw new ParamException(
					OptionParser.PayloadLocalOption,
					PayloadOptionsPurpose,
					location,
					true,
					"Specified location for package is invalid.");
			}
		}
	}

	public String getPayloadLocation() {
		return payloadLocation;
	}

	public boolean isWebPayload() {
		return bWebPayload;
	}

	public boolean usePropertiesFile() {
		return bUsePropertiesFile;
	}

	public void setConsoleLoggingFlag(boolean bOption) {
		bLogToConsole = bOption;
	}

	public boolean getConsoleLoggingFlag() {
		return bLogToConsole;
	}

	public boolean isComplete() {
		// Well, we need an installation payload
		return (payloadLocation != null);
	}

	public boolean getPDisplayOnConsole() {
		return pDisplayOnConsole;
	}

	public void setPDisplayOnConsole(boolean displayOnConsole) {
		pDisplayOnConsole = displayOnConsole;
	}
}
