/*
 * Keeps one process-wide list of host and user pairs with their host keys, filled by registerHost
 * and searched by isKnownHost, with the single instance reached through getInstance.
 */
package com.vallaza.installer.scp;

import com.jcraft.jsch.HostKey;

import java.util.ArrayList;

public class ScpKnownHosts
{
	private class HostDef
	{
		public String hostname;
		public String user;
		public HostKey key;
	}
	
	private static ScpKnownHosts skh = new ScpKnownHosts();
	private ArrayList hosts;
	
	private ScpKnownHosts()
	{
		hosts = new ArrayList();
	}
	
	public static ScpKnownHosts getInstance()
	{
		return skh;
	}
	
	/**
	 * Matches host name and user case-insensitively; the stored key is not compared.
	 */
	public boolean isKnownHost(String hostname, String user)
	{
		for(int i = 0; i< hosts.size(); i++)
		{
			HostDef testHost = (HostDef)hosts.get(i);
			if(testHost.hostname.equalsIgnoreCase(hostname) && testHost.user.equalsIgnoreCase(user))
				return(true);
		}
		return false;
	}
	
	/**
	 * Adds an entry without checking for duplicates, so the same pair can be listed twice.
	 */
	public void registerHost(HostKey hk, String hostname, String user)
	{
		HostDef hd = new HostDef();
		hd.hostname = hostname;
		hd.user = user;
		hd.key = hk;
		hosts.add(hd);
	}
	
	private String getClassName()
	{
		return(this.getClass().getName());
	}	
	/**
	 * Retrieve the version number of this class.
	 */
	public static String getVersion() throws Exception
	{
		return "26";
	}	

}
