package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.exceptions.UnknownConstantException;

public class WindowPos extends InstXMLObject
{
	private int intX = 0;
	private int intY = 0;
	
	private boolean bCenter = false;
	
	/*************************************************************************
	 * Process an attribute of this element.
	 */

	public void setAttribute (int    iiNum, 
			                  String lstrValue)
	{
		switch (iiNum)
		{
			// Indexes follow iWindowPosAttrs: x, y, center.
			case 0:  setCoordinate(0, lstrValue); break; 
			case 1:  setCoordinate(1, lstrValue); break; 
			// Only "yes", in any case, turns centering on; any other value turns it off.
			case 2:  setCenter(lstrValue.compareToIgnoreCase("yes") == 0); break;
		}	 
	}
	/*************************************************************************
	 * Provide a list of valid attributes for this element.
	 */

	public String [] getValidAttributes ()
	{
		return iWindowPosAttrs;
	}

	/*************************************************************************
	 * Indicates whether this element is "active".
	 */

	public boolean isComplete () 
	{
		// Always complete, since every attribute is optional; the defaults are 0, 0 and not
		// centered.
		return true;
	}

	/*************************************************************************
	 * Register this as the window positioner of the current manifest.
	 */

	public void addToList () 
	throws UnknownConstantException
	{
		Manifest lobjListMgr = Manifest.getInstance();

		lobjListMgr.addWindowPositioner(this);
	}

	
	/**
	 * Values must lie in 0..1200 inclusive; e.g. 1500 or -5 is logged and stored as 0. Text that
	 * is not an integer throws NumberFormatException. A coord other than 0 or 1 stores nothing.
	 */
	public void setCoordinate(int coord, String lstrValue) {
		// get the logger
		AMLogging log = AMLogManager.getLogger("Installer");
		// convert the coordinate to an integer
		int value = Integer.parseInt(lstrValue);
		// is the coordinate out of bounds ?
		if (value < 0 || value > 1200) {
			// log an error and override it to Zero
			log.error("Invalid window coordinate supplied in manifest -- setting to zero.");
			value = 0;	
		}
		// save the coordinate
		switch (coord) {
		case 0 : intX = value; break;
		case 1 : intY = value; break;
		}
		
	}
	
	public void setCenter(boolean bValue) {
		bCenter = bValue;
	}
	
	public boolean isCentered() {
		return bCenter;
	}
	
	public int getX() {
		return intX;
	}
	public int getY() {
		return intY;
	}
	
	/*************************************************************************
	 * Process data for this field.
	 */

	public void ProcessData (String lstrData)
	{
	}

	/*************************************************************************
	 * Return  the class name of this object.
	 */

	private String getClassName ()
	{
		return (this.getClass().getName());
	}

	/*************************************************************************
	 * Return the current version of the XML.
	 */

	public static String getVersion() throws Exception
	{
		return "26";
	}

	private final static String [] iWindowPosAttrs = {
		"x", "y", "center"};


}
