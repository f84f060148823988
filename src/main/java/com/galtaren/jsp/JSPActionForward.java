package com.galtaren.jsp;

/**
 * Simple wrapper for a forward path and its redirect attribute.
 * By default it sets redirect=false.
 *
 */
public class JSPActionForward
{
	/**
	 * Stays null until setPath is called, so callers that concatenate it can get the text "null".
	 */
	String path;
	boolean redirect=false;
	
	/**
	 * Message property name under which the forward is stored.
	 */
	public static final String PROPERTY = "jspActionForward";
	
	public String getPath()
	{
		return this.path;
	}
	
	public void setPath(String uri)
	{
		this.path = uri;
	}
	
	public void setRedirect(boolean flag)
	{
		this.redirect = flag;
	}
	
	public boolean getRedirect()
	{
		return this.redirect;
	}
}
