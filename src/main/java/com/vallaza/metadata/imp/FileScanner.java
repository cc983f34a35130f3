package com.vallaza.metadata.imp;

import com.vallaza.amplatform.logging.AMLogging;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects, in document order, the value of one attribute of each monitored element of an XML
 * file (the removers read the ids of the rows a component file holds this way).
 */
public class FileScanner extends DefaultHandler
{
	private String gstrFilePath;
	private AMLogging gobjLogger;
	private HashMap<String, String> gobjMonitored = new HashMap<String, String>();
	private HashMap<String, ArrayList<String>> gobjValues = new HashMap<String, ArrayList<String>>();
	private boolean gblnParsed = false;

	public FileScanner(String istrFilePath, AMLogging iobjLogger)
	{
		gstrFilePath = istrFilePath;
		gobjLogger = iobjLogger;
	}

	public void addElementToMonitor(String istrElement, String istrAttribute)
	{
		gobjMonitored.put(istrElement, istrAttribute);
		gobjValues.put(istrElement, new ArrayList<String>());
		gblnParsed = false;
	}

	public void parseDocument() throws Exception
	{
		for (ArrayList<String> lobjValues : gobjValues.values())
		{
			lobjValues.clear();
		}
		SAXParserFactory spf = SAXParserFactory.newInstance();
		//do not resolve external entities
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		gobjLogger.debug("scanning file: " + gstrFilePath);
		spf.newSAXParser().parse(new File(gstrFilePath), this);
		gblnParsed = true;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String lstrAttribute = gobjMonitored.get(qName);
		if (lstrAttribute != null)
		{
			String lstrValue = attributes.getValue(lstrAttribute);
			if (lstrValue != null)
			{
				gobjValues.get(qName).add(lstrValue);
			}
		}
	}

	/**
	 * The values of a monitored element's attribute; the file is read on first use.
	 */
	public ArrayList getElementAttributeValues(String istrElement) throws Exception
	{
		if (!gblnParsed)
		{
			parseDocument();
		}
		ArrayList<String> lobjValues = gobjValues.get(istrElement);
		return lobjValues != null ? lobjValues : new ArrayList<String>();
	}
}
