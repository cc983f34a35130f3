/*
 * Expand-state codes for tables, with helpers that store and read them in an attribute map under
 * one key.
 */
package com.vallaza.metastudio.gui.diagram.graph;

import java.util.Map;

public class MetaConstants {

	public static final int STATE_EXPANDED = 0;
	public static final int STATE_PARTIAL = 1;
	public static final int STATE_COLLAPSED = 2;
	
	public static final String EXPAND_STATE = "expandState";
	
	public static final void setExpandState(Map map, int state)
	{
		map.put(EXPAND_STATE, new Integer(state));
	}
	
	public static final int getExpandState(Map map)
	{
		// A missing key reads as expanded.
		Integer intObj = (Integer)map.get(EXPAND_STATE);
		
		if (intObj != null) {
			return intObj.intValue();
		} else {
			return STATE_EXPANDED;
		}
	}
	
	public static String getVersion() throws Exception
	{
		return "1";
	}
}
