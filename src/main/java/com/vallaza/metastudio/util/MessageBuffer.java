/*
 * Gathers messages as newline-joined text in one shared instance that is created lazily; clear
 * discards the gathered text.
 */
package com.vallaza.metastudio.util;

public class MessageBuffer {

	private static MessageBuffer instance = null;
	
	private StringBuilder msgList;
	
	private MessageBuffer() {
	
	}
	
	public static synchronized MessageBuffer getInstance() {
		if (instance==null)
			instance=new MessageBuffer();
		return instance;
	}
	
	public void clear() {
		msgList=null;
	}
	
	public void addMsg(String msg) {
		if (msgList == null)
			msgList = new StringBuilder ();
		// A newline goes only between messages, so adding "a" then "b" gives "a\nb", with no
		// trailing newline.
		if (msgList.length () > 0)
			msgList.append ("\n");
		msgList.append (msg);
	}
	
	public boolean isEmpty ()  {
		return msgList == null || msgList.length () == 0;
	}
	
	/**
	 * Throws NullPointerException if nothing has been added since creation or clear, so check
	 * isEmpty first.
	 */
	public String getMsg() {
		return msgList.toString();
	}
	
	public static String getVersion() throws Exception
	   {	   
		   	return "1";
	   }

	
}
