/*
 * Holds the settings for one XML file parse: a parser name, the file, a parameter list and a
 * method name. Each setter only stores its value without checks, and each getter returns it as
 * stored, or null if it was never set.
 */
package com.vallaza.installer.XMLObjects;

import java.io.File;

public class XMLFileParserBean 
{
	private String  parser;

	private File xmlfile;

	private String paramlist;

	private String methodname;

	public XMLFileParserBean()
	{
	}

	public void setParser(String parser)
	{
		this.parser = parser;
	}

	public String getParser()
	{
		return this.parser;
	}

	public void setXmlFile(File xmlfile)
	{
		this.xmlfile = xmlfile;
	}

	public File getXmlFile()
	{
		return this.xmlfile;
	}

	public void setParamList(String paramlist)
	{
		this.paramlist = paramlist;
	}

	public String getParamList()
	{
		return this.paramlist;
	}

	public void setMethodName(String methodname)
	{
		this.methodname = methodname;
	}

	public String getMethodName()
	{
		return this.methodname;
	}
}
